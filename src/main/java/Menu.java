/*
 * Draws and drives a boxed grid menu whose items fill each row left to right, columns to a row,
 * with only visibleRows rows shown from topRow. handleKey moves the selection with wrap-around and
 * scrolls topRow to keep it in view. On a select key it reports the chosen index to the shared
 * static owner. paint draws that same window of items, and both do nothing while the menu is
 * hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 列表菜单：可选标题，visibleRows行 x columns列，每列宽width，选中项高亮
public class Menu {

    static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final int lineHeight = font.getHeight() + 2;
    public static Listener owner;
    public String[] items;
    // 1 is the plain list, which every caller asks for and the only look there is
    public int mode;
    String title;
    int x;
    int y;
    int rows;
    int columns;
    int width;
    int height;
    int selected;
    // first visible row
    int topRow;
    boolean visible = true;

    public Menu(String title, String[] items, int x, int y, int visibleRows, int columns, int width) {
        this.title = title;
        this.items = items;
        this.x = x;
        this.y = y;
        this.rows = visibleRows;
        this.columns = columns;
        this.width = width;
        prepare();
    }

    public void prepare() {
        // The box is one line per visible row, plus one for a title, plus 4 pixels of margin; 3
        // rows with a title give 4 * lineHeight + 4. Call this again after changing title or rows.
        height = (title == null ? rows : rows + 1) * lineHeight + 4;
    }

    public void centerHorizontally() {
        x = (GameCanvas2.screenWidth - columns * width) / 2;
    }

    public void reset() {
        selected = 0;
        topRow = 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void show() {
        visible = true;
    }

    public int getSelectedIndex() {
        return selected;
    }

    // Motorola codes up 1, down 6, left 2, right 5, select 20 and right soft 22, and the number keys
    // 2, 8, 4, 6 and 5 for the same
    public void handleKey(int key) {
        if (!visible) {
            return;
        }
        int count = items.length;
        switch (key) {
        case 1:
        case Canvas.KEY_NUM2:
            selected -= columns;
            if (selected < 0) {
                // Moving up from the top row wraps to the same column in the last row. With 5
                // items in 2 columns, index 1 becomes -1, adding 6 (the count rounded up to full
                // rows) gives 5, which is past the end, so it steps up one row to 3.
                selected += (count + columns - 1) / columns * columns;
                if (selected >= count) {
                    selected -= columns;
                }
            }
            break;
        case 6:
        case Canvas.KEY_NUM8:
            selected += columns;
            // Moving down past the end wraps to the top row of the same column; with 5 items in 2
            // columns, index 3 + 2 = 5 becomes 5 % 2 = 1.
            if (selected >= count) {
                selected %= columns;
            }
            break;
        case 2:
        case Canvas.KEY_NUM4:
            selected = (selected + count - 1) % count;
            break;
        case 5:
        case Canvas.KEY_NUM6:
            selected = (selected + 1) % count;
            break;
        case 20:
        case Canvas.KEY_NUM5:
        case 22:
            // A select returns at once, so the scroll step below is skipped; owner must be set
            // before any visible menu gets a select key.
            owner.handleEvent(this, 0, selected);
            return;
        }
        // scroll so that the selected row is shown
        int row = selected / columns;
        if (row < topRow) {
            topRow = row;
        } else if (row >= topRow + rows) {
            topRow = row - rows + 1;
        }
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setFont(font);
        g.setColor(0);
        g.fillRect(x, y, columns * width, height);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, columns * width - 1, height - 1);
        int top = y + 2;
        if (title != null) {
            g.setColor(0xFFFF00);
            g.drawString(title, x + 4, top, Graphics.TOP | Graphics.LEFT);
            top += lineHeight;
        }
        // Draws only the visible window, from the first item of topRow up to the first item after
        // the last shown row, and never past items.length.
        for (int i = topRow * columns; i < items.length && i < (topRow + rows) * columns; i++) {
            int itemX = x + i % columns * width;
            int itemY = top + (i / columns - topRow) * lineHeight;
            if (i == selected) {
                g.setColor(0xFFFF00);
                g.fillRect(itemX + 2, itemY, width - 4, lineHeight);
                g.setColor(0);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawString(items[i], itemX + 4, itemY + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
