import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
    MIDlet from which the game starts.
    A MIDlet is then notified the system's way to start or exit the application.
 */
public class MainMidlet extends MIDlet {
    
    /**
     * These are static so that showMainScreen and quit can reach them without holding a reference.
     */
    public static GameCanvas screen;
    public static Display display;
    public static MainMidlet instance;
    
    public MainMidlet() {
        // save this MIDlet's instance to know which one to exit
        instance = this;
        // The canvas is built here so that it already exists when startApp first shows it.
        screen = new GameCanvas();
        // the calling MIDlet object must be a parameter, 'this' is used
        display = Display.getDisplay(this);
    }
    
    /*
        starts up the application and transfers its runtime control to
        the game canvas screen
     */
    protected void startApp() {
        display.setCurrent(screen);
    }
    
    /**
        not used.
     */
    protected void pauseApp() { }
    
    /*
        stops playing music when exiting the application.
     */
    protected void destroyApp(boolean unconditional) {
        screen.stopMusic();
    }
    
    /*
        stops the music and ends the MIDlet (the title menu's quit entry)
     */
    public static void quit() {
        // destroyApp is called by hand first because notifyDestroyed does not call it, and the
        // music has to be stopped before the MIDlet goes away.
        instance.destroyApp(true);
        // request the system's destruction
        instance.notifyDestroyed();
        instance = null;
    }
}
