/*
 * Shows a text page as an LCDUI Form in place of the game: help or about text under a main-menu
 * title, or, for page 9, a slice of the about text. The Form carries the shared back command, and
 * any command on it goes back to the main screen through GameCanvas2.showMainScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 文字页面：0 游戏帮助，1 关于游戏，9 论坛。返回键回到游戏画布。
public class GameScreen implements CommandListener {

    Display display;

    // shows the page at once (help 0 or about 1, from the title menu)
    public GameScreen(int page) {
        this(MainMidlet.display);
        open(page);
    }

    public GameScreen(Display display) {
        this.display = display;
    }

    public void open(int page) {
        Form form;
        if (page == 9) {
            // the forum lines of the about text
            String about = GameCanvas.introTexts[1];
            form = new Form(GameCanvas.optionMenuItems[2]);
            form.append(about.substring(GameCanvas2.segmentStart(about, 2, "\n"),
                    GameCanvas2.segmentEnd(about, 3, "\n")));
        } else {
            // Pages 0 and 1 take their title two entries further on in the main menu, so page 0
            // uses item 2 and page 1 uses item 3.
            form = new Form(GameCanvas.mainMenuItems[page + 2]);
            form.append(GameCanvas.introTexts[page]);
        }
        form.addCommand(MainMidlet.screen.backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        GameCanvas2.showMainScreen();
    }
}
