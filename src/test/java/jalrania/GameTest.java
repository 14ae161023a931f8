/*
 * Starts the real MIDlet once in MicroEmulator's headless host and drives GameCanvas through
 * keyPressed and keyReleased on the display's event thread, as a phone would. Every call into the
 * canvas goes through onEventThread, and settle and waitFor poll, because the game advances on its
 * own timer and not in step with the test. The tests share one canvas and its static state, so
 * each starts from the main menu and restores any setting it changes. drawn records the strings a
 * draw method produces, without a real screen.
 */
package jalrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator's headless host runs it, driven by key codes as a player drives it,
 * one test for each thing a player does, then the rules those rest on.
 */
public class GameTest {

    /**
     * Negative codes for the arrows, FIRE and the soft keys, as the emulator sends them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * The character codes of '5' and '#'.
     */
    static final int KEY5 = 53, POUND = 35;

    static GameCanvas canvas;
    /**
     * Each distinct screenState seen while the game starts, in order.
     */
    static List<Integer> startScreens = new ArrayList<Integer>();
    /**
     * Set if splashCounter went above 1 at any poll during start-up.
     */
    static boolean loadingShown;

    @BeforeClass
    public static void startGame() throws Exception {
        // Launches the MIDlet by class name with an in-memory record store, so records from
        // earlier runs are not read.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "jalrania.ww_Main"});
        long end = System.currentTimeMillis() + 20000;
        startScreens.clear();
        while (System.currentTimeMillis() < end) {
            GameCanvas c = ww_Main.canvas;
            // After exitEndsTheMidlet calls startGame again, only the new canvas is watched.
            if (c != null && c != canvas) {
                // A screen is added only when it changes. The Integer from the list is unboxed, so
                // the comparison is by value.
                if (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != c.screenState)
                    startScreens.add(c.screenState);
                loadingShown |= c.splashCounter > 1;
                // Start-up ends on the main menu, screen 4; after 20 s the loop gives up and
                // settle fails.
                if (c.screenState == 4)
                    break;
            }
            Thread.sleep(5);
        }
        canvas = ww_Main.canvas;
        settle();
    }

    /** Each test begins on the main menu, first item, with nothing open. */
    @Before
    public void toMainMenu() throws Exception {
        // Closing the menu first keeps a purchase menu left open by one test from reaching the
        // next.
        onEventThread(() -> {
            canvas.closeMenu();
            canvas.gotoScreen(4);
            canvas.selectedItem = 1;
            // Difficulty 1 is what the enemy counts and scores in the tests assume.
            GameCanvas.difficulty = 1;
        });
        settle();
    }

    static void onEventThread(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs r on the event thread. The latch holds the test until r has run, and
        // the 10 s limit fails the test instead of hanging it.
        Display.getDisplay(canvas.midlet).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue("event thread", done.await(10, TimeUnit.SECONDS));
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms and fails with the name of what it was waiting for once millis have
        // passed.
        while (!condition.call()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the heading slide to end, or for play to begin. */
    static void settle() throws Exception {
        // needsRedraw 0 with slideX back at centre means the heading has slid out and back in.
        waitFor("the slide", 10000, () -> canvas.gameMode == ww_Main.modePlay
                || canvas.needsRedraw == 0 && canvas.slideX == canvas.screenWidth / 2);
    }

    static void key(int code, boolean down) throws Exception {
        onEventThread(() -> {
            if (down)
                canvas.keyPressed(code);
            else
                canvas.keyReleased(code);
        });
    }

    /**
     * Each key goes down, then up, then the test settles, so the next key meets a screen that has
     * stopped moving.
     */
    static void press(int... codes) throws Exception {
        for (int code : codes) {
            key(code, true);
            key(code, false);
            settle();
        }
    }

    /** The strings that one of the canvas's drawing methods draws. */
    static List<String> drawn(Consumer<Graphics> screen) throws Exception {
        List<String> strings = new ArrayList<String>();
        // setColor and drawImage do nothing and drawString keeps the text, so a screen is checked
        // by its strings alone.
        Graphics g = new Graphics() {
            public void setColor(int rgb) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                strings.add(s);
            }
        };
        onEventThread(() -> screen.accept(g));
        return strings;
    }

    /**
     * Returns record n's int, or 0 when the record is missing.
     */
    static int record(int n) {
        canvas.saveStore.readRecord(n);
        return canvas.saveStore.readValue();
    }

    /**
     * Writes the value at position 0, where readRecord looks.
     */
    static void store(int n, int value) {
        canvas.saveStore.prepareWrite(n);
        canvas.saveStore.writeValue(value, 0);
    }

    static Player player() {
        return canvas.gameData.players[GameData.currentPlayer];
    }

    /** From the main menu: the item chosen, then its briefing left with a key, into play. */
    static void play(int item) throws Exception {
        // Item 1 is the top one; item 2 takes one DOWN.
        for (int i = 1; i < item; i++)
            press(DOWN);
        press(FIRE);
        // Choosing the item leads to the briefing, screen 5.
        assertEquals(5, canvas.screenState);
        press(FIRE);
        // Play is only under way once the intro line has finished rising.
        waitFor("the intro line", 10000, () -> canvas.introDone == 1);
    }

    /** Plays as a player would: steps under the nearest enemy and fires, until play ends. */
    static void clearStage() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (canvas.gameMode == ww_Main.modePlay && System.currentTimeMillis() < end) {
            int[] target = null;
            for (int[] enemy : canvas.enemySlots)
                if (enemy[1] > 0 && (target == null || enemy[2] > target[2]))
                    target = enemy;
            int dx = target == null ? 0 : target[0] - player().x;
            // A press or release is sent on every pass, so the held direction always follows the
            // latest dx.
            key(LEFT, dx < -3);
            key(RIGHT, dx > 3);
            if (target != null && Math.abs(dx) <= 3) {
                key(KEY5, true);
                key(KEY5, false);
            }
            Thread.sleep(50);
        }
        key(LEFT, false);
        key(RIGHT, false);
    }

    @Test
    public void startShowsFirstScreenLogoTitleThenMainMenu() {
        // First screen 12, then logo 13, title 0 and main menu 4, each seen once.
        assertEquals("[12, 13, 0, 4]", startScreens.toString());
        assertTrue(loadingShown);
        assertNotNull(canvas.gameData.cursorImage);
    }

    @Test
    public void mainMenuCursorWrapsBothWays() throws Exception {
        // UP from the first of six items wraps to the sixth.
        press(UP);
        assertEquals(6, canvas.selectedItem);
        press(DOWN);
        assertEquals(1, canvas.selectedItem);
        press(DOWN);
        assertEquals(2, canvas.selectedItem);
    }

    @Test
    public void newGameBriefsStageOneThenPlays() throws Exception {
        press(FIRE);
        assertEquals(5, canvas.screenState);
        assertEquals(0, GameData.stage);
        assertTrue(drawn(canvas::drawLevelInfo).contains(canvas.texts[29]));
        press(FIRE);
        assertEquals(ww_Main.modePlay, canvas.gameMode);
        // animCounter above 0 shows the intro line has started to rise.
        waitFor("the line to rise", 5000, () -> canvas.animCounter > 0);
        waitFor("an enemy", 10000, () -> Arrays.stream(canvas.enemySlots).anyMatch(enemy -> enemy[1] > 0));
    }

    @Test
    public void continueOffersAndPlaysTheStoredStage() throws Exception {
        store(8, 2);
        GameData.savedStage = 2;
        // The stored stage 2 is offered as stage 3, counting from 1.
        assertTrue(drawn(canvas::drawMainMenu).contains(canvas.texts[23] + " 3"));
        play(2);
        assertEquals(2, GameData.stage);
        assertEquals(ww_Main.screenPlay, canvas.screenState);
    }

    @Test
    public void helpShowsTheKeysAndGoesBack() throws Exception {
        press(DOWN, DOWN, FIRE);
        assertEquals(8, canvas.screenState);
        List<String> help = drawn(canvas::drawHelpText);
        // Help texts 1 to 17 are every second string drawn: positions 1, 3, 5 up to 33.
        for (int i = 1; i <= 17; i++)
            assertEquals(canvas.texts[i], help.get(2 * i - 1));
        press(KEY5);
        assertEquals(4, canvas.screenState);
    }

    @Test
    public void optionsCycleAndStoreOnBack() throws Exception {
        // A nonzero stored stage makes its reset visible.
        store(8, 3);
        int sound = GameCanvas.soundOn;
        int vibration = GameCanvas.vibrationOn;
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(15, canvas.screenState);
        // The cursor stays on the fourth row, Back, and wraps to the first.
        press(DOWN, FIRE, FIRE, FIRE);
        // Three presses step the difficulty through 2 and 3 and back to 1.
        assertEquals(1, GameCanvas.difficulty);
        // Changing the difficulty resets the stored stage.
        assertEquals(0, record(8));
        assertEquals(0, GameData.savedStage);
        // DOWN and FIRE toggle sound, then DOWN and FIRE toggle vibration.
        press(DOWN, FIRE, DOWN, FIRE);
        assertEquals(1 - sound, GameCanvas.soundOn);
        assertEquals(1 - vibration, GameCanvas.vibrationOn);
        // Back stores difficulty, sound and vibration in records 5, 6 and 7.
        press(DOWN, FIRE);
        assertEquals(4, canvas.screenState);
        assertEquals(1, record(5));
        assertEquals(1 - sound, record(6));
        assertEquals(1 - vibration, record(7));
        // Restored so later tests run with the settings they started with.
        GameCanvas.soundOn = sound;
        GameCanvas.vibrationOn = vibration;
    }

    @Test
    public void highScoresShowEachDifficulty() throws Exception {
        store(1, 100);
        store(2, 200);
        store(3, 300);
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(9, canvas.screenState);
        List<String> stats = drawn(canvas::drawStats);
        // Each best score follows its difficulty's label.
        assertTrue(stats.contains(canvas.texts[65] + 100));
        assertTrue(stats.contains(canvas.texts[66] + 200));
        assertTrue(stats.contains(canvas.texts[67] + 300));
        press(FIRE);
        assertEquals(4, canvas.screenState);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // UP wraps to the last item, exit, and only the key down is sent.
        press(UP);
        key(FIRE, true);
        // Exiting stops the timer and removes the MIDlet's context.
        assertNull(canvas.timer);
        assertNull(MIDletBridge.getMIDletContext(canvas.midlet));
        // A fresh MIDlet is started so the remaining tests have a game to drive.
        startGame();
    }

    @Test
    public void playAStageToItsResultAndTheNextBriefing() throws Exception {
        play(1);
        int x = player().x;
        key(RIGHT, true);
        waitFor("the player to move", 5000, () -> player().x > x);
        key(RIGHT, false);
        // With the machine gun given and no rocket launcher, # cycles the weapon 0, 1, 0.
        player().machineGun = 1;
        press(POUND);
        waitFor("the machine gun", 5000, () -> player().weapon == 1);
        press(POUND);
        waitFor("the starting gun", 5000, () -> player().weapon == 0);
        clearStage();
        assertEquals(11, canvas.screenState);
        // Stage 0 at difficulty 1 has 5 enemies with 1 life each, so at least 5 hits and 500
        // points.
        assertTrue(GameData.hitCount >= 5 && GameData.shotCount >= GameData.hitCount);
        assertTrue(GameData.score >= 500);
        settle();
        press(FIRE);
        assertEquals(5, canvas.screenState);
        assertEquals(1, GameData.stage);
        // Clearing stage 0 stores stage 1 in record 8.
        assertEquals(1, record(8));
    }

    @Test
    public void gameOverStoresTheBestScore() throws Exception {
        // A stored best of 1000 must be replaced by 1234.
        store(1, 1000);
        play(1);
        GameData.score = 1234;
        // With one life left, the next enemy shot that lands ends the run.
        player().life = 1;
        waitFor("the player to fall", 60000, () -> canvas.screenState == 2);
        settle();
        List<String> result = drawn(canvas::drawResult);
        assertEquals(canvas.texts[76], result.get(0));
        press(FIRE);
        assertEquals(4, canvas.screenState);
        assertEquals(1234, record(1));
    }

    @Test
    public void victoryAfterTheSixthStageThenStartOver() throws Exception {
        store(8, 5);
        GameData.savedStage = 5;
        play(2);
        assertEquals(5, GameData.stage);
        // So much life that no enemy can end the run before the stage is cleared.
        player().life = 1000;
        clearStage();
        assertEquals(11, canvas.screenState);
        settle();
        press(FIRE);
        // After the sixth stage, FIRE leads to screen 2 with text 73 instead of a seventh
        // briefing.
        assertEquals(2, canvas.screenState);
        List<String> result = drawn(canvas::drawResult);
        assertEquals(canvas.texts[73], result.get(0));
        press(FIRE);
        // Victory resets the stage to continue from back to 0.
        assertEquals(0, GameData.savedStage);
        press(FIRE);
        assertEquals(5, canvas.screenState);
        assertEquals(0, GameData.stage);
    }

    @Test
    public void pauseMenuStoresSettingsAndReturnsToPlay() throws Exception {
        play(1);
        int sound = GameCanvas.soundOn;
        // The left soft key opens the pause screen, screen 1.
        press(LEFT_SOFT);
        assertEquals(1, canvas.screenState);
        // DOWN and FIRE toggle sound, then UP and FIRE return to play.
        press(DOWN, FIRE, UP, FIRE);
        assertEquals(ww_Main.modePlay, canvas.gameMode);
        assertEquals(1 - sound, record(6));
        GameCanvas.soundOn = sound;
        // The fourth pause item leaves for the main menu.
        press(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, canvas.screenState);
    }

    @Test
    public void purchasesAreRefusedAndTheLastItemResumes() throws Exception {
        play(1);
        // A known life shows that no purchase took effect.
        int life = player().life = 3;
        press(RIGHT_SOFT);
        assertTrue(GameCanvas.menuOpen);
        int clock = canvas.elapsedTicks;
        // Each of the four items asks a question; the second FIRE answers it, and the cursor stays
        // on the item.
        for (int item = 0; item < 4; item++) {
            press(FIRE);
            assertTrue(GameCanvas.confirmOpen);
            press(FIRE);
            assertFalse(GameCanvas.confirmOpen);
            assertEquals(item, canvas.menuCursor);
            press(DOWN);
        }
        assertEquals(life, player().life);
        assertEquals(0, player().machineGun);
        assertEquals(0, player().rocketLauncher);
        assertEquals(ww_Main.screenPlay, canvas.screenState);
        // UP returns to the fourth item, FIRE asks, and the right soft key cancels.
        press(UP, FIRE, RIGHT_SOFT);
        assertFalse("the right soft key cancels the question", GameCanvas.confirmOpen);
        // The clock keeps counting while the menu is open.
        waitFor("the clock to run on", 5000, () -> canvas.elapsedTicks > clock + 80);
        press(DOWN, FIRE);
        assertFalse(GameCanvas.menuOpen);
        // Leaving the menu puts the clock back to within 16 ticks of where it stood when the menu
        // opened.
        assertTrue("the play clock is put back", canvas.elapsedTicks <= clock + 16);
    }

    @Test
    public void settingsScoresAndProgressSurviveARestart() throws Exception {
        store(5, 3);
        store(6, 0);
        store(7, 0);
        store(8, 4);
        // Constructing a canvas reads records 5 to 8 into the static settings.
        new GameCanvas(canvas.midlet);
        assertEquals(3, GameCanvas.difficulty);
        assertEquals(0, GameCanvas.soundOn);
        assertEquals(0, GameCanvas.vibrationOn);
        assertEquals(4, GameData.savedStage);
        // Out of range: the difficulty falls back to 1 and the stage to 0.
        store(5, 7);
        store(8, 9);
        new GameCanvas(canvas.midlet);
        assertEquals(1, GameCanvas.difficulty);
        assertEquals(0, GameData.savedStage);
        // Restored so later tests run with sound and vibration on.
        GameCanvas.soundOn = 1;
        GameCanvas.vibrationOn = 1;
    }

    @Test
    public void missingRecordReadsAsZero() {
        // Record 4 is never written, and record 40 is beyond every record added.
        assertFalse(canvas.saveStore.readRecord(4));
        assertEquals(0, canvas.saveStore.readValue());
        assertFalse(canvas.saveStore.readRecord(40));
        assertEquals(0, canvas.saveStore.readValue());
    }

    @Test
    public void aLowerScoreKeepsTheBest() throws Exception {
        store(1, 500);
        GameData.score = 300;
        // A score of 300 is below the stored 500, so record 1 keeps 500.
        canvas.saveBestScore();
        assertEquals(500, record(1));
    }

    @Test
    public void stageResultShowsTimeAndBonus() throws Exception {
        GameData.stage = 0;
        GameData.shotCount = 20;
        GameData.hitCount = 5;
        canvas.elapsedTicks = 1234;
        List<String> hud = drawn(canvas::drawStageResult);
        // The time text reads 1234 ticks as 123 seconds, shown as 2:03.
        assertTrue(hud.contains(canvas.texts[82] + "2:03"));
        assertTrue(hud.contains(canvas.texts[84] + 800));
        assertTrue(hud.contains(canvas.texts[85] + 2));
    }
}
