/*
 * The phone calls startApp on each start or resume. A GameCanvas is made only when none exists for
 * this MIDlet instance, so a resume keeps the running game. destroyApp stops the canvas's timer
 * before telling the phone the MIDlet has ended.
 */
package jalrania;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it makes the one GameCanvas and shows it.
 */
public class ww_Main extends MIDlet {

    /** gameMode values: menus and screens, or a stage being played. */
    static final int modeMenu = 0;
    static final int modePlay = 1;
    /** The screenState of play; no other screen uses this number. */
    static final int screenPlay = 3;

    /**
     * GameTest polls this to find the running canvas.
     */
    static GameCanvas canvas;

    public ww_Main() {
    }

    protected void startApp() {
        // A canvas left in the static by an earlier MIDlet instance, as after a restart in the
        // tests, is replaced.
        if (canvas == null || canvas.midlet != this)
            canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stopTimer();
        notifyDestroyed();
    }
}
