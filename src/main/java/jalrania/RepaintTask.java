/*
 * Each tick switches gameMode to play once screenState shows play, or else advances the menu
 * timers, and then repaints. serviceRepaints makes the tick wait until the paint is done, so
 * paints do not pile up. The fields it moves (screenState, slideX, needsRedraw, splashCounter)
 * belong to GameCanvas and are shared with its key handling.
 */
package jalrania;

import java.util.TimerTask;

/**
 * Runs every 50 ms: repaints the canvas and, in menu mode, moves what GameCanvas leaves to it:
 * the intro, the title, the heading slide between screens and the start of play.
 */
class RepaintTask extends TimerTask {

    /** Pixels the heading image moves a tick while it slides. */
    static final int slideStep = 16;
    /** Ticks the title screen stays before the main menu. */
    static final int titleTicks = 20;

    private final GameCanvas canvas;
    /**
     * Ticks spent on the title screen; 20 ticks at 50 ms is about one second.
     */
    private int titleTick;

    RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (canvas.gameMode == ww_Main.modeMenu) {
            if (canvas.screenState == ww_Main.screenPlay)
                canvas.gameMode = ww_Main.modePlay;
            else
                advanceMenu();
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private void advanceMenu() {
        int centre = canvas.screenWidth / 2;
        if (canvas.screenState == 12 && System.currentTimeMillis() > canvas.introEnd) {
            canvas.screenState = 13;
            canvas.splashCounter = 2;
        }
        if (canvas.screenState == 0 && ++titleTick > titleTicks) {
            titleTick = 0;
            canvas.screenState = 4;
        }
        // Out to the left while a new screen is due; the image is swapped there, then back in.
        if (canvas.needsRedraw == 1) {
            // With a centre of 120 and steps of 16, the image is past -117 after 15 ticks.
            // needsRedraw is then cleared, which starts the slide back in.
            if (canvas.slideX < -centre + 3)
                canvas.needsRedraw = 0;
            else
                canvas.slideX -= slideStep;
        } else if (canvas.slideX < centre) {
            // The min stops the slide exactly on centre, which is the state settle in the tests
            // waits for.
            canvas.slideX = (byte) Math.min(centre, canvas.slideX + slideStep);
        }
    }
}
