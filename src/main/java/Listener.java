// 菜单选择的回调，由GameCanvas实现
public interface Listener {
    /**
     * Menu calls this on a select key with itself as source, status 0 and the selected index.
     */
    void handleEvent(Object source, int status, int index);
}
