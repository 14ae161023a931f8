/*
 * Holds the run's state and advances it one frame at a time. update moves the player, spawns and
 * moves enemies, moves shots and resolves hits, then clears the one-frame key flags; the draw
 * methods paint the result in layers. Enemies live in canvas.enemySlots as x, life, y and fire
 * countdown. Shots and blasts live in fixed pools here, and a slot is free when its life, power or
 * frames field is 0. initialize must run before reset, startStage or update, because those index
 * the arrays it allocates. startStage derives the enemy count, toughness and fire rate from stage
 * and GameCanvas.difficulty.
 */
package jalrania;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game itself: a run of six stages on a field seen from behind the player. Enemy soldiers
 * walk in from the horizon and shoot at him; he moves over the field and fires up at them. The
 * stage is cleared when its last enemy falls, and the run ends when his life is gone.
 */
class GameData {

    // Keys: GameCanvas sets them, play reads them and clears the Pressed and Released flags.
    static boolean key0Held, key0Pressed, key0Released, key1Held, key1Pressed, key2Held, key2Pressed;
    static boolean key3Held, key3Pressed, key4Held, key4Pressed, key5Held, key5Pressed;
    static boolean key6Held, key6Pressed, key7Held, key7Pressed, key8Held, key8Pressed;
    static boolean key9Held, key9Pressed, upHeld, upPressed, downHeld, downPressed;
    static boolean leftHeld, leftPressed, rightHeld, rightPressed, fireHeld, firePressed;
    static boolean starHeld, starPressed, poundHeld, poundPressed, poundReleased;

    /** The stage played, 0 to 5, and 6 once the last is cleared; the stage to continue from. */
    static int stage;
    static int savedStage;
    /**
     * Points of the run. Each kill adds 100 times the difficulty, so clearing stage 0 at
     * difficulty 1 (5 enemies) gives 500.
     */
    static int score;
    /**
     * Index into players; initialize makes a one-element array, so any other value would fall
     * outside it.
     */
    static int currentPlayer;
    /**
     * Canvas size in pixels; the horizon, the spawn range and every clamp below are derived from
     * these.
     */
    static int screenWidth;
    static int screenHeight;
    /** Shots fired and shots that hit in the stage. */
    static int shotCount;
    static int hitCount;

    /** Shot power and frames between shots of the starting gun, machine gun and rocket launcher. */
    static final int[] weaponPower = {1, 1, 4};
    static final int[] weaponDelay = {6, 3, 12};
    /** The sky colour of each stage. */
    static final int[] skies = {0x6699cc, 0x88aadd, 0x557799, 0xcc8855, 0x664466, 0x332244};
    /**
     * Pixels per frame on either axis.
     */
    static final int playerSpeed = 3;
    /**
     * Pixels per frame an enemy walks down and side-steps.
     */
    static final int enemySpeed = 1;
    /** Shots and positions of shots are kept in sixteenths of a pixel. */
    static final int fix = 16;

    Image titleImage;
    Image headingImage;
    Image briefingImage;
    Image cursorImage;
    Player[] players;
    /**
     * Never changed in this class; spawning, the enemies' side-steps and the cloud drift are all
     * timed by it.
     */
    int frameCount;

    /**
     * enemySlots, random, soundPlayer and the screen switch are all reached through it.
     */
    private final GameCanvas canvas;
    /** Each shot: x, y, dx, dy (sixteenths), power: above 0 the player's, below 0 an enemy's, 0 free. */
    private int[][] shots;
    /** Each explosion: x, y, frames left (0 free). */
    private int[][] blasts;
    /**
     * Enemies in the stage; the stage is won when enemyKilled reaches it.
     */
    private int enemyTotal;
    /**
     * Spawning stops once this reaches enemyTotal.
     */
    private int enemySpawned;
    private int enemyKilled;
    /**
     * Life each new enemy starts with.
     */
    private int enemyLife;
    /**
     * Most enemies alive at once.
     */
    private int enemyMax;
    /**
     * Mean frames between an enemy's shots; each countdown is drawn from half of it to just under
     * one and a half times it.
     */
    private int enemyFireDelay;
    /**
     * Frames until the player may fire again.
     */
    private int reloadFrames;
    /**
     * Frames left of the hit blink and the red edge.
     */
    private int hurtFrames;

    GameData(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The exception is swallowed, so a missing image leaves its field null; if the first load
     * fails, the second is not tried.
     */
    void loadResources() {
        try {
            briefingImage = Image.createImage("/briefing.png");
            cursorImage = Image.createImage("/cursor.png");
        } catch (Exception exception) { }
    }

    /**
     * Creates the one player with 10 life, a pool of 32 shots of 5 ints and a pool of 16 blasts of
     * 3.
     */
    void initialize() {
        players = new Player[1];
        players[0] = new Player();
        players[0].maxLife = 10;
        shots = new int[32][5];
        blasts = new int[16][3];
    }

    /** Clears the game: score 0, the player at full life with the starting gun only. */
    void reset() {
        score = 0;
        Player player = players[currentPlayer];
        player.life = player.maxLife;
        player.weapon = 0;
        player.machineGun = 0;
        player.rocketLauncher = 0;
        // Empties enemies, shots and blasts so nothing from an earlier run is left on the field.
        clearField();
    }

    /** Begins a run from the stage that the main menu has set. */
    void loadStage() {
        reset();
    }

    /** Sets up stage `stage`: more and tougher enemies with the stage and the difficulty. */
    void startStage() {
        Player player = players[currentPlayer];
        // He starts centred, 20 pixels above the bottom edge.
        player.x = screenWidth / 2;
        player.y = screenHeight - 20;
        // Clears whatever the previous stage left on the field.
        clearField();
        // Stage 0 at difficulty 1 gives 5 enemies; stage 5 at difficulty 3 gives 12.
        enemyTotal = 4 + stage + GameCanvas.difficulty;
        enemySpawned = 0;
        enemyKilled = 0;
        // Stage 0 at difficulty 1 gives 1 life; stage 5 at difficulty 3 gives 1 + 1 + 1 = 3, so a
        // rocket (power 4) still kills in one hit.
        enemyLife = 1 + stage / 3 + GameCanvas.difficulty / 3;
        // Stage 0 at difficulty 1 gives 2 at once (1 / 2 is 0); stage 5 at difficulty 3 gives 2 +
        // 2 + 1 = 5.
        enemyMax = 2 + stage / 2 + GameCanvas.difficulty / 2;
        // Stage 0 at difficulty 1 gives 62 frames; stage 5 at difficulty 3 gives 70 - 30 - 24 =
        // 16. It must stay above 0, because Random.nextInt throws on a bound of 0 or less.
        enemyFireDelay = 70 - stage * 6 - GameCanvas.difficulty * 8;
        shotCount = 0;
        hitCount = 0;
        reloadFrames = 0;
        hurtFrames = 0;
    }

    /**
     * Frees every slot by zeroing only its life, power or frames field; the other fields are
     * overwritten when the slot is reused.
     */
    private void clearField() {
        for (int i = 0; i < canvas.enemySlots.length; i++)
            canvas.enemySlots[i][1] = 0;
        for (int i = 0; i < shots.length; i++)
            shots[i][4] = 0;
        for (int i = 0; i < blasts.length; i++)
            blasts[i][2] = 0;
    }

    /**
     * The top quarter is sky: a height of 320 puts the horizon at 80. Enemies spawn on this line,
     * and shots more than 10 pixels above it are dropped.
     */
    private int horizon() {
        return screenHeight / 4;
    }

    /**
     * One play frame. The world stands still while the intro line rises and while the purchase
     * menu is open.
     */
    void update(int playerIndex) {
        Player player = players[playerIndex];
        if (canvas.introDone == 1 && !GameCanvas.menuOpen) {
            movePlayer(player);
            spawnEnemy();
            moveEnemies(player);
            // Shots move after the player and enemies have fired, so a shot takes its first step
            // in the frame it is fired.
            moveShots(player);
            for (int i = 0; i < blasts.length; i++)
                if (blasts[i][2] > 0)
                    blasts[i][2]--;
            if (hurtFrames > 0)
                hurtFrames--;
            // Losing is tested first: if the player's life reaches 0 in the same frame the last
            // enemy falls, screen 2 is chosen, not 11.
            if (player.life <= 0)
                canvas.gotoScreen(2);
            else if (enemyKilled == enemyTotal)
                canvas.gotoScreen(11);
        }
        // These flags last one frame. They are cleared even while the world stands still, so a
        // press during the intro or the purchase menu is not carried into play.
        key0Pressed = key1Pressed = key2Pressed = key3Pressed = key4Pressed = false;
        key5Pressed = key6Pressed = key7Pressed = key8Pressed = key9Pressed = false;
        upPressed = downPressed = leftPressed = rightPressed = firePressed = false;
        starPressed = poundPressed = key0Released = poundReleased = false;
    }

    /**
     * The arrows and the number keys 4, 6, 2 and 8 move him. He is kept 8 pixels from the sides
     * and the bottom and at least 30 pixels below the horizon.
     */
    private void movePlayer(Player player) {
        if (leftHeld || key4Held)
            player.x = Math.max(8, player.x - playerSpeed);
        if (rightHeld || key6Held)
            player.x = Math.min(screenWidth - 8, player.x + playerSpeed);
        if (upHeld || key2Held)
            player.y = Math.max(horizon() + 30, player.y - playerSpeed);
        if (downHeld || key8Held)
            player.y = Math.min(screenHeight - 8, player.y + playerSpeed);
        if (poundPressed) {
            // The next weapon owned; the starting gun is always owned.
            do {
                // With the machine gun but no rocket launcher, # goes 1 to 2, which is skipped,
                // and then to 0.
                player.weapon = (player.weapon + 1) % 3;
            } while (player.weapon == 1 && player.machineGun != 1
                    || player.weapon == 2 && player.rocketLauncher != 1);
        }
        // The countdown runs before the fire test, so a delay of 6 allows one shot every sixth
        // frame.
        if (reloadFrames > 0)
            reloadFrames--;
        // Key 5 has no game action in the emulator, so it fires as well as FIRE does.
        boolean fire = player.weapon == 1 ? fireHeld || key5Held : firePressed || key5Pressed;
        if (fire && reloadFrames == 0) {
            // The shot starts 18 pixels above his feet and climbs 8 pixels a frame, stored as 128
            // sixteenths.
            addShot(player.x, player.y - 18, 0, -8 * fix, weaponPower[player.weapon]);
            shotCount++;
            reloadFrames = weaponDelay[player.weapon];
            canvas.soundPlayer.play(4);
        }
    }

    /**
     * Counts the living enemies and finds the first free slot in one pass. A new enemy enters at
     * most every 20th frame, and only while some are left to spawn, fewer than enemyMax are alive
     * and a slot is free.
     */
    private void spawnEnemy() {
        int active = 0;
        int free = -1;
        for (int i = 0; i < canvas.enemySlots.length; i++) {
            if (canvas.enemySlots[i][1] > 0)
                active++;
            else if (free < 0)
                free = i;
        }
        if (enemySpawned == enemyTotal || active >= enemyMax || frameCount % 20 != 0 || free < 0)
            return;
        int[] enemy = canvas.enemySlots[free];
        // Gives an x from 12 to screenWidth - 13. screenWidth must exceed 24, or nextInt rejects
        // the bound.
        enemy[0] = 12 + canvas.random.nextInt(screenWidth - 24);
        enemy[1] = enemyLife;
        enemy[2] = horizon();
        // His first shot comes after a random countdown in the same range later shots use.
        enemy[3] = enemyFireDelay / 2 + canvas.random.nextInt(enemyFireDelay);
        enemySpawned++;
    }

    private void moveEnemies(Player player) {
        for (int i = 0; i < canvas.enemySlots.length; i++) {
            int[] enemy = canvas.enemySlots[i];
            if (enemy[1] == 0)
                continue;
            // Each walks down to a line of its own, then keeps side-stepping there.
            int line = horizon() + 20 + i * 23 % (screenHeight / 3);
            if (enemy[2] < line)
                enemy[2] += enemySpeed;
            // The direction flips every 24 frames, and neighbouring slots always step opposite
            // ways.
            enemy[0] += (frameCount / 24 + i) % 2 == 0 ? enemySpeed : -enemySpeed;
            enemy[0] = Math.max(8, Math.min(screenWidth - 8, enemy[0]));
            // The countdown is decremented before the test, so a count of 1 fires in this frame.
            if (--enemy[3] <= 0) {
                // Aimed at where the player stands now, about 3 pixels a frame.
                int dx = player.x - enemy[0];
                int dy = player.y - 10 - enemy[2];
                // The longer axis sets the number of frames, and the + 1 keeps steps above 0 when
                // the enemy stands on the player. For dx 30 and dy 90 that gives 31 steps and a
                // velocity of 480 / 31 = 15 and 1440 / 31 = 46 sixteenths.
                int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 3 + 1;
                // Power -1 marks it as an enemy shot; it leaves 10 pixels above his feet.
                addShot(enemy[0], enemy[2] - 10, dx * fix / steps, dy * fix / steps, -1);
                enemy[3] = enemyFireDelay / 2 + canvas.random.nextInt(enemyFireDelay);
            }
        }
    }

    private void moveShots(Player player) {
        for (int i = 0; i < shots.length; i++) {
            int[] shot = shots[i];
            if (shot[4] == 0)
                continue;
            shot[0] += shot[2];
            shot[1] += shot[3];
            // Division truncates toward zero, so a shot just left of 0 still maps to x 0 and is
            // dropped one step later.
            int x = shot[0] / fix;
            int y = shot[1] / fix;
            if (x < 0 || x > screenWidth || y < horizon() - 10 || y > screenHeight) {
                shot[4] = 0;
            } else if (shot[4] < 0) {
                // The player's hit box is 11 by 19 pixels, centred 10 pixels above his feet; an
                // enemy's is 13 by 19.
                if (Math.abs(x - player.x) < 6 && Math.abs(y - (player.y - 10)) < 10) {
                    shot[4] = 0;
                    hitPlayer(player);
                }
            } else {
                // The loop stops once hitEnemy zeroes the shot's power, so one shot hurts at most
                // one enemy: the lowest-numbered slot it overlaps.
                for (int j = 0; j < canvas.enemySlots.length && shot[4] > 0; j++) {
                    int[] enemy = canvas.enemySlots[j];
                    if (enemy[1] > 0 && Math.abs(x - enemy[0]) < 7 && Math.abs(y - (enemy[2] - 10)) < 10)
                        hitEnemy(enemy, shot);
                }
            }
        }
    }

    /**
     * The shot's whole power is spent on this one enemy, even when he has less life.
     */
    private void hitEnemy(int[] enemy, int[] shot) {
        hitCount++;
        // Without the max, an enemy overkilled below 0 would leave his slot without being counted,
        // and enemyKilled could never reach enemyTotal.
        enemy[1] = Math.max(0, enemy[1] - shot[4]);
        shot[4] = 0;
        if (enemy[1] == 0) {
            enemyKilled++;
            score += 100 * GameCanvas.difficulty;
            addBlast(enemy[0], enemy[2] - 8);
            canvas.soundPlayer.play(5);
        }
    }

    private void hitPlayer(Player player) {
        player.life--;
        // Six frames drive the blink in drawPlayers and the red edge in drawEffectOverlay.
        hurtFrames = 6;
        addBlast(player.x, player.y - 10);
        canvas.soundPlayer.play(5);
        if (GameCanvas.vibrationOn == 1)
            vibrate();
    }

    /**
     * Takes the first free slot; when all 32 are in use, the new shot is dropped. Positions arrive
     * in pixels and are stored in sixteenths, while velocities arrive already in sixteenths, so x
     * 40 is kept as 640.
     */
    private void addShot(int x, int y, int dx, int dy, int power) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i][4] == 0) {
                shots[i][0] = x * fix;
                shots[i][1] = y * fix;
                shots[i][2] = dx;
                shots[i][3] = dy;
                shots[i][4] = power;
                return;
            }
        }
    }

    /**
     * Each blast lasts 8 frames; when all 16 slots are in use, the new one is dropped.
     */
    private void addBlast(int x, int y) {
        for (int i = 0; i < blasts.length; i++) {
            if (blasts[i][2] == 0) {
                blasts[i][0] = x;
                blasts[i][1] = y;
                blasts[i][2] = 8;
                return;
            }
        }
    }

    void vibrate() {
        // Vibrates for 200 ms through the Display of the game's MIDlet.
        Display.getDisplay(canvas.midlet).vibrate(200);
    }

    /** The sky of the stage; drawBackground paints it while the intro line rises. */
    private void drawSky(Graphics g) {
        // The min keeps stage 6, set once the last stage is cleared, on the last sky.
        g.setColor(skies[Math.min(stage, 5)]);
        g.fillRect(0, 0, screenWidth, horizon());
    }

    /** The sky and the hills on the horizon. */
    void drawScene(Graphics g) {
        drawSky(g);
        g.setColor(0x445533);
        for (int x = 0; x < screenWidth; x += 44)
            g.fillTriangle(x - 10, horizon(), x + 22, horizon() - 14 - x % 3 * 4, x + 54, horizon());
    }

    /** Clouds drifting over the sky. */
    void drawOverlay(Graphics g) {
        g.setColor(0xeeeeee);
        for (int i = 0; i < 3; i++) {
            // Each cloud moves one pixel every 4 frames and wraps over screenWidth + 40 pixels. It
            // starts 40 pixels left of the edge, so it slides in rather than appearing; the three
            // are 70 apart.
            int x = (frameCount / 4 + i * 70) % (screenWidth + 40) - 40;
            g.fillArc(x, 18 + i * 9, 36, 10, 0, 360);
        }
    }

    /** Layer 0: the field the soldiers walk on; layer 1: the grass in front of them. */
    void drawBackground(Graphics g, int layer) {
        if (layer == 0) {
            if (canvas.introDone != 1)
                drawSky(g);
            g.setColor(0x557733);
            g.fillRect(0, horizon(), screenWidth, screenHeight - horizon());
            g.setColor(0x4a6a2c);
            // The gap between furrows grows by 4 each line (6, 10, 14 ...), so they spread out
            // toward the viewer.
            for (int y = horizon() + 6, gap = 6; y < screenHeight; y += gap, gap += 4)
                g.drawLine(0, y, screenWidth, y);
        } else {
            g.setColor(0x335522);
            // A grass tuft 6 wide and 6 high every 9 pixels along the bottom edge.
            for (int x = 2; x < screenWidth; x += 9)
                g.fillTriangle(x, screenHeight, x + 3, screenHeight - 6, x + 6, screenHeight);
        }
    }

    /** Explosions on the field. */
    void drawEffects(Graphics g) {
        for (int i = 0; i < blasts.length; i++) {
            // The radius is twice the frames left, so a blast shrinks from 16 to 2; a free slot
            // gives 0 and is skipped.
            int r = blasts[i][2] * 2;
            if (r > 0) {
                g.setColor(0xff8800);
                g.fillArc(blasts[i][0] - r, blasts[i][1] - r, r * 2, r * 2, 0, 360);
                g.setColor(0xffee44);
                g.fillArc(blasts[i][0] - r / 2, blasts[i][1] - r / 2, r, r, 0, 360);
            }
        }
    }

    /** A red edge round the screen while the player has just been hit. */
    void drawEffectOverlay(Graphics g) {
        if (hurtFrames > 0) {
            g.setColor(0xff0000);
            g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            // Two nested rectangles make the edge two pixels thick.
            g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        }
    }

    /** Layer 0: the enemies behind the player; layer 1: those in front of him. */
    void drawUnits(Graphics g, int layer) {
        int playerY = players[currentPlayer].y;
        for (int i = 0; i < canvas.enemySlots.length; i++) {
            int[] enemy = canvas.enemySlots[i];
            // An enemy whose feet are above the player's goes in layer 0 and is drawn before him;
            // one level with him or lower goes in layer 1.
            if (enemy[1] > 0 && (enemy[2] < playerY) == (layer == 0))
                drawSoldier(g, enemy[0], enemy[2], 0x883322, 1);
        }
    }

    void drawPlayers(Graphics g) {
        Player player = players[currentPlayer];
        // He blinks while hit.
        if (hurtFrames % 2 == 0)
            drawSoldier(g, player.x, player.y, 0x2255aa, -1);
    }

    /** A soldier standing at x, y (his feet), his gun pointing down (1) or up (-1). */
    private void drawSoldier(Graphics g, int x, int y, int color, int facing) {
        // A body 8 by 10 pixels, two legs 3 wide, a head 7 across, and a gun on his right side 10
        // pixels long.
        g.setColor(color);
        g.fillRect(x - 4, y - 16, 8, 10);
        g.fillRect(x - 4, y - 6, 3, 6);
        g.fillRect(x + 1, y - 6, 3, 6);
        g.setColor(0xeebb99);
        g.fillArc(x - 3, y - 22, 7, 7, 0, 360);
        g.setColor(0x222222);
        g.fillRect(x + 3, facing < 0 ? y - 24 : y - 14, 2, 10);
    }

    void drawProjectiles(Graphics g) {
        for (int i = 0; i < shots.length; i++) {
            // A free slot has power 0 and matches no branch, so nothing is drawn for it; power
            // above 1 is only ever the rocket.
            int power = shots[i][4];
            int x = shots[i][0] / fix;
            int y = shots[i][1] / fix;
            if (power < 0) {
                g.setColor(0xff3333);
                g.fillRect(x - 1, y - 1, 3, 3);
            } else if (power > 1) {
                g.setColor(0xff8800);
                g.fillRect(x - 2, y - 4, 4, 8);
            } else if (power == 1) {
                g.setColor(0xffff66);
                g.fillRect(x, y - 2, 2, 5);
            }
        }
    }

    /** Life, the weapons (owned ones outlined, the one in hand filled) and the score. */
    void drawHud(Graphics g) {
        Player player = players[currentPlayer];
        g.setColor(0x000000);
        // A black strip the height of the font lies behind the whole HUD.
        g.fillRect(0, 0, screenWidth, g.getFont().getHeight());
        g.setColor(0x660000);
        g.fillRect(3, 4, 50, 6);
        g.setColor(0x00cc00);
        // The bar is 50 pixels at full life: 7 of 10 gives 35. The max keeps a negative life from
        // giving a negative width.
        g.fillRect(3, 4, 50 * Math.max(0, player.life) / player.maxLife, 6);
        // Indexed by the weapon number; the starting gun always counts as owned.
        int[] owned = {1, player.machineGun, player.rocketLauncher};
        for (int i = 0; i < 3; i++) {
            g.setColor(0xffffff);
            if (player.weapon == i)
                g.fillRect(60 + i * 12, 3, 9, 8);
            else if (owned[i] == 1)
                g.drawRect(60 + i * 12, 3, 8, 7);
        }
        // The score is right-aligned against the top-right corner.
        g.drawString(String.valueOf(score), screenWidth - 3, 0, Graphics.TOP | Graphics.RIGHT);
    }
}
