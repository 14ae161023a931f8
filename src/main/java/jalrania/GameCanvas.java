/*
 * Runs the game's one full-screen canvas. The constructor reads settings, the saved stage and the
 * text table before any drawing. The first paint starts a 50 ms timer, and every paint after that
 * either draws the play scene through GameData or, in menu mode, draws the screen chosen by
 * screenState through paintFrame. Key presses in play set the static held/pressed flags in
 * GameData, while menu screens drive a state machine over screenState and selectedItem that only
 * accepts keys once slideX has passed its threshold. A pause overlay can charge for items by text
 * message, and settings, stage and best scores go to SaveStore records 1 to 8.
 */
package jalrania;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class GameCanvas extends FullCanvas {

    /**
     * Initialisation order matters: SaveStore must be opened before the records are read, and the
     * text table is loaded last. The canvas starts in menu mode on screen 12, so the first thing
     * painted is that screen.
     */
    public GameCanvas(ww_Main mymidlet) {
        shadowColor = 0;
        dimColor = 4473924;
        highlightColor = 0xdddddd;
        textColor = 0xffffff;
        lineHeight = 12;
        selectedItem = 1;
        screenState = 12;
        slideX = 0;
        continueFlag = 0;
        splashCounter = 0;
        introDone = 0;
        lastTick = 0L;
        midlet = mymidlet;
        gameData = new GameData(this);
        soundPlayer = new SoundPlayer(this);
        saveStore = new SaveStore();
        display = Display.getDisplay(mymidlet);
        elapsedTicks = 0;
        // Records 5, 6 and 7 hold difficulty, sound and vibration, and record 8 holds the stage.
        // readValue returns whatever the last successful readRecord fetched.
        saveStore.open();
        if (saveStore.readRecord(5))
            difficulty = saveStore.readValue();
        // Forces difficulty into 1..3. For example, a stored 0, 7 or -2 all become 1, because
        // records 1 to 3 are the per-difficulty best scores indexed by this value.
        if (difficulty == 0 || difficulty > 3 || difficulty < 0)
            difficulty = 1;
        if (saveStore.readRecord(6))
            soundOn = saveStore.readValue();
        if (saveStore.readRecord(7))
            vibrationOn = saveStore.readValue();
        slideStart = -60;
        // The result of readRecord is not checked here. Any stage above 5 falls back to 0, so the
        // main menu's continue entry shows at most stage 6.
        saveStore.readRecord(8);
        GameData.savedStage = saveStore.readValue();
        if (GameData.savedStage > 5)
            GameData.savedStage = 0;
        // Forty rows of four ints. Column 1 of each row is zeroed below.
        enemySlots = new int[40][4];
        try {
            // 加载开机logo
            gameData.titleImage = Image.createImage("/logo_monternet.png");
            // introEnd is set only if the logo loads. The empty catch leaves titleImage unchanged
            // and introEnd at 0 when it fails.
            introEnd = System.currentTimeMillis() + 3000L;
        } catch(Exception exception) { }
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Menu rows are spaced by the font height, but never closer than 14 pixels. For example, a
        // 12-pixel font still gets 14-pixel rows.
        lineHeight = font.getHeight();
        if (lineHeight < 14)
            lineHeight = 14;
        for (int i = 0; i < 40; i++)
            enemySlots[i][1] = 0;

        // loadText fills at most 121 of its 122 slots.
        texts = loadText("/text.txt", 121);

    }
    /**
     * 停止并释放重绘定时器
     */
    public void stopTimer() {
        // Clearing the reference as well as cancelling lets paint() create and schedule a fresh
        // Timer the next time it runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Decodes one-, two- and three-byte UTF-8 sequences by hand. A lead byte below 0x80 is copied,
     * one below 0xE0 pulls one continuation byte, and anything higher pulls two. For example, C3
     * A9 gives ((0x03)<<6)|0x29 = 0xE9, and E4 B8 AD gives 0x4000|0xE00|0x2D = 0x4E2D.
     */
    String decodeUtf8(byte tmpb[]) {
        int len = tmpb.length;
        // Each output char consumes at least one byte, so the output can never be longer than the
        // input.
        char tmpc[] = new char[len];
        int nc = 0;
        for (int i = 0; i < len; i++) {
            int c = tmpb[i] & 0xff;
            if (c < 128) {
                // 0xxxxxxx
            } else if (c < 224) {
                // 110xxxxx 10xxxxxx
                c = ((c & 0x1f) << 6) | (tmpb[++i] & 0x3f);
            } else {
                // 1110xxxx 10xxxxxx 10xxxxxx
                c = ((c & 0x0f) << 12) | ((tmpb[++i] & 0x3f) << 6);
                c |= tmpb[++i] & 0x3f;
            }
            // 不添加 空白字符、utf-8 BOM标志
            if (c != 0xfeff && c != 0) {
                // Zero chars are dropped, so the zero padding that loadText leaves after a line in
                // its fixed buffer never reaches the string.
                tmpc[nc++] = (char) c;
            }
        }
        return new String(tmpc, 0, nc);
    }    

    /**
     * Splits a resource into lines one byte at a time. CR, LF or NUL ends a line, the whole
     * 80-byte buffer is decoded, and the buffer is then zeroed for the next line.
     */
    public String[] loadText(String file, int maxLine) {
        int bufLen = 80;
        // The array always has 122 slots whatever maxLine is. Slots past the last stored line stay
        // null.
        String tmpstrings[] = new String[122];
        byte tmpbs[] = new byte[bufLen];
        int k = 0;
        int tmppos = 0;
        for (int i = 0; i < bufLen; i++)
            tmpbs[i] = 0;
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(file);
            int c;
            // Reading stops at end of stream or once maxLine non-empty lines are stored. A last
            // line with no terminator is never decoded, because decoding only happens on a
            // terminator byte.
            while ((c = is.read()) != -1 && k < maxLine) {
                if (c==10 || c ==0 || c == 13) {
                    tmpbs[tmppos] = 0;
                    tmpstrings[k] = decodeUtf8(tmpbs);
                    for (int i = 0; i < bufLen; i++)
                        tmpbs[i] = 0;
                    // k advances only for non-empty lines. A CR LF pair therefore decodes an empty
                    // string into the next slot, and the following line overwrites it, so blank
                    // lines take no index.
                    if (tmpstrings[k].length()>0)
                    {
                        k++;
                    }
                    tmppos = 0;
                } else {
                    tmpbs[tmppos] = (byte) c;
                    tmppos++;
                }
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch(Exception exception) {
            }
        }
        return tmpstrings;
    }

    /**
     * Acts on the shared ww_Main.canvas rather than on this instance. It drops out of play mode
     * into menu mode and selects the given screen, which paintFrame and keyPressed then use.
     */
    void gotoScreen(int screento) {
        ww_Main.canvas.gameMode = ww_Main.modeMenu;
        ww_Main.canvas.screenState = screento;
    }

    /**
     * Clears the held flag of the released key. Only 0 and # also raise a released flag. Releasing
     * -7 (the key that opens the pause menu) changes nothing.
     */
    protected void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch(keyCode) {
        case -7: 
        default:
            break;

        case 53: // '5'
            GameData.key5Held = false;
            break;

        case 54: // '6'
            GameData.key6Held = false;
            break;

        case 56: // '8'
            GameData.key8Held = false;
            break;

        case 52: // '4'
            GameData.key4Held = false;
            break;

        case 50: // '2'
            GameData.key2Held = false;
            break;

        case 55: // '7'
            GameData.key7Held = false;
            break;

        case 57: // '9'
            GameData.key9Held = false;
            break;

        case 51: // '3'
            GameData.key3Held = false;
            break;

        case 49: // '1'
            GameData.key1Held = false;
            break;

        case 48: // '0'
            GameData.key0Held = false;
            GameData.key0Released = true;
            break;

        case -1: 
            GameData.upHeld = false;
            break;

        case -2: 
            GameData.downHeld = false;
            break;

        case -3: 
            GameData.leftHeld = false;
            break;

        case -4: 
            GameData.rightHeld = false;
            break;

        case 42: // '*'
            GameData.starHeld = false;
            break;

        case 35: // '#'
            GameData.poundHeld = false;
            GameData.poundReleased = true;
            break;
        }
        // Releasing FIRE clears fireHeld no matter which physical key carried it.
        switch(gameAction) {
        case FIRE:
        case 53: // '5'
            GameData.fireHeld = false;
            break;

        default:
            break;
        }
    }

    protected void keyRepeated(int keyCode) {
        // Auto-repeat is treated as a fresh press, so pressed flags are set again and menu cursors
        // keep stepping while a key is held.
        keyPressed(keyCode);
    }

    protected final void paintMenuOverlay(Graphics graphics) {
        // Drawn last in the play branch of paint(), so the overlay covers the scene.
        if (!menuOpen)
        {
            return;
        }
        int menuWidth = getWidth();
        // Each item takes 20 pixels, plus 10 pixels of margin. With five items that is 110 pixels,
        // and on a 208-pixel-high screen menuY comes out as (208-110)/2 = 49.
        int menuHeight = menuItems.length * 20 + 10;
        int menuX = 0;
        int menuY = (getHeight() - menuHeight) / 2;
        graphics.setColor(0x000000);
        graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
        if (confirmOpen) {
            graphics.setColor(0xffffff);
            // Anchor 65 is HCENTER|BASELINE. The confirm prompt sits at mid-height, and the two
            // answer labels sit on the bottom edge, centred 8 pixels in from each side.
            graphics.drawString("\u8D44\u8D392\u5143,\u662F\u5426\u53D1\u9001?", getWidth() / 2, menuY + menuHeight / 2, 65);
            graphics.drawString("\u662F", 8, menuY + menuHeight, 65);
            graphics.drawString("\u5426", getWidth() - 8, menuY + menuHeight, 65);
        } else  {
            for (int i = 0; i < menuItems.length; i++) {
                // The selected item is red only on even menuTick values. Since menuTick advances
                // once per paint, the selection blinks red and white on alternate frames.
                if (menuCursor == i && menuTick % 2 == 0)
                {
                    graphics.setColor(0xff0000);
                }
                else
                {
                    graphics.setColor(0xffffff);
                }
                // Item i has its baseline at menuY + 20 + i*20, so the last of five items sits at
                // menuY + 100, 10 pixels above the black box's bottom.
                graphics.drawString(menuItems[i], getWidth() / 2, menuY + 20 + i * 20, 65);
            }

            menuTick++;
        }
    }

    /**
     * Does nothing unless the pause overlay is open. With the list showing, -6, 5 or -5 selects.
     * Cursor 4 closes the menu, and any other item opens the confirm prompt. Game actions UP (1)
     * and DOWN (6) move the cursor with wrap-around.
     */
    protected final void handleMenuKey(int keyCode) {
        if (!menuOpen)
            return;
        int gameAction = getGameAction(keyCode);
        if (!confirmOpen) {
            if (keyCode == -6 || keyCode == 53 || keyCode == -5)
                if (menuCursor == 4) {
                    closeMenu();
                    // Restores the tick count taken when the menu opened, undoing the ticks
                    // paint() added while the menu was open. The purchase paths below do not
                    // restore it.
                    elapsedTicks = ticksAtMenuOpen;
                } else  {
                    confirmOpen = true;
                }
            else
            if (gameAction == 1) {
                // Wraps from the first item to the last. For example, with five items, 0 goes to
                // 4.
                if (--menuCursor < 0)
                    menuCursor = menuItems.length - 1;
            } else
            if (gameAction == 6)
                if (++menuCursor == menuItems.length)
                    menuCursor = 0;
        } else
        if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
            if (menuCursor == 0) {
                if (sendSms("<FEE_CODE_1>")) {
                    // Buying the next stage leaves play mode for screen 11, whose next key press
                    // advances and saves the stage.
                    gotoScreen(11);
                    closeMenu();
                    return;
                }
            } else if (menuCursor == 1) {
                if (sendSms("<FEE_CODE_2>")) {
                    // Refills the current player's life to its maximum. Items 2 and 3 instead
                    // grant a weapon and switch the player to it, as weapon 2 and weapon 1.
                    gameData.players[GameData.currentPlayer].life = gameData.players[GameData.currentPlayer].maxLife;
                    closeMenu();
                    return;
                }
            } else if (menuCursor == 2) {
                if (sendSms("<FEE_CODE_3>")) {
                    gameData.players[GameData.currentPlayer].rocketLauncher = 1;
                    gameData.players[GameData.currentPlayer].weapon = 2;
                    closeMenu();
                    return;
                }
            } else if (menuCursor == 3) {
                if (sendSms("<FEE_CODE_4>")) {
                    gameData.players[GameData.currentPlayer].machineGun = 1;
                    gameData.players[GameData.currentPlayer].weapon = 1;
                    closeMenu();
                    return;
                }
            }
            confirmOpen = false;
        } else
        if (keyCode == -7) {
            // -7 backs out of the confirm prompt to the item list without sending anything.
            confirmOpen = false;
        }
    }

    /**
     * Opens a message connection to a fixed SMS URL, then sends one text message to the same
     * address with s as its body. It returns true only if every step finished without an
     * exception.
     */
    protected final boolean sendSms(String s) {
        String s1 = "sms://5550100";
        MessageConnection messageconnection = null;
        TextMessage textmessage = null;
        boolean flag = false;
        try {
            messageconnection = (MessageConnection) Connector.open(s1);
            textmessage = (TextMessage) messageconnection.newMessage("text");
            textmessage.setAddress(s1);
            textmessage.setPayloadText(s);
            messageconnection.send(textmessage);
            messageconnection.close();
            messageconnection = null;
            flag = true;
        } catch(Exception exception) {
            flag = false;
        }
        return flag;
    }

    protected final void closeMenu() {
        // Resetting menuCursor makes the next time the menu opens start on the first item.
        menuOpen = false;
        confirmOpen = false;
        menuCursor = 0;
    }

    /**
     * A game action of FIRE also sets the fire flags in addition to any key flag set above.
     */
    protected void handleKeyDown(int keyCode, int gameAction) {
        // -7 opens the pause overlay and records the current tick count so handleMenuKey can
        // restore it. Because keyPressed calls handleMenuKey before this, the same press is not
        // also taken as a menu key.
        switch(keyCode) {
        case -7: 
            menuOpen = true;
            menuTick = 0;
            ticksAtMenuOpen = elapsedTicks;
            break;

        case -6: 
            // -6 during play leaves for screen 1 with its first item preselected.
            gotoScreen(1);
            selectedItem = 1;
            break;

        case 42: // '*'
            GameData.starHeld = true;
            // Each key sets a held flag, cleared by keyReleased, and a pressed flag, which nothing
            // in this class clears except showNotify and hideNotify.
            GameData.starPressed = true;
            break;

        case 53: // '5'
            GameData.key5Held = true;
            GameData.key5Pressed = true;
            break;

        case 54: // '6'
            GameData.key6Held = true;
            GameData.key6Pressed = true;
            break;          

        case 56: // '8'
            GameData.key8Held = true;
            GameData.key8Pressed = true;
            break;

        case 52: // '4'
            GameData.key4Held = true;
            GameData.key4Pressed = true;
            break;

        case 50: // '2'
            GameData.key2Held = true;
            GameData.key2Pressed = true;
            break;

        case 55: // '7'
            GameData.key7Held = true;
            GameData.key7Pressed = true;
            break;

        case 51: // '3'
            GameData.key3Held = true;
            GameData.key3Pressed = true;
            break;

        case 49: // '1'
            GameData.key1Held = true;
            GameData.key1Pressed = true;
            break;

        case 48: // '0'
            GameData.key0Held = true;
            GameData.key0Pressed = true;
            break;

        case 57: // '9'
            GameData.key9Held = true;
            GameData.key9Pressed = true;
            break;

        case 35: // '#'
            GameData.poundHeld = true;
            GameData.poundPressed = true;
            break;

        case -1: 
            GameData.upHeld = true;
            GameData.upPressed = true;
            break;

        case -2: 
            GameData.downHeld = true;
            GameData.downPressed = true;
            break;

        case -3: 
            GameData.leftHeld = true;
            GameData.leftPressed = true;
            break;

        case -4: 
            GameData.rightHeld = true;
            GameData.rightPressed = true;
            break;

        default:
            break;
        }
        switch(gameAction) {
        case FIRE:
        case 53: // '5'
            GameData.fireHeld = true;
            GameData.firePressed = true;
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        // The game action is computed before the menu handling, so the remapping to FIRE below
        // only affects this local copy.
        int gameAction = getGameAction(keyCode);
        // A confirm key that closes the overlay leaves menuOpen false, so the same key then
        // carries on below. In play mode that means it also reaches handleKeyDown, where -6 leaves
        // for screen 1.
        handleMenuKey(keyCode);
        if (menuOpen)
            return;
        if (gameMode == ww_Main.modePlay) {
            handleKeyDown(keyCode, gameAction);
        } else
        if (slideX > screenWidth / 2 - 5)
            switch(screenState) {
            case 4:
                // On the menu screens, * and # and -6 all count as FIRE in addition to the
                // platform's own fire mapping.
                if (keyCode == 42 || keyCode == 35 || keyCode == -6)
                    gameAction = FIRE;
                switch(gameAction) {
                case UP:
                    soundPlayer.play(9);
                    selectedItem--;
                    // Six items with wrap-around: moving up from 1 gives 6, and moving down from 6
                    // gives 1.
                    if (selectedItem < 1)
                        selectedItem = 6;
                    break;

                case DOWN:
                    soundPlayer.play(9);
                    selectedItem++;
                    if (selectedItem > 6)
                        selectedItem = 1;
                    break;

                case FIRE:
                    switch(selectedItem) {
                    case 1:
                        soundPlayer.play(10);
                        screenState = 5;
                        // A new game starts at stage 0 with continueFlag 0, so screen 5 skips
                        // reloading the saved stage. elapsedTicks is zeroed so the stage timer
                        // starts fresh.
                        continueFlag = 0;
                        GameData.stage = 0;
                        gameData.loadStage();
                        needsRedraw = 1;
                        slideX -= 5;
                        elapsedTicks = 0;
                        break;

                    case 2:
                        soundPlayer.play(10);
                        screenState = 5;
                        continueFlag = 1;
                        // Continue starts from the stored stage. continueFlag = 1 makes screen 5
                        // reload the stage from record 8 before starting.
                        GameData.stage = GameData.savedStage;
                        gameData.loadStage();
                        needsRedraw = 1;
                        slideX -= 5;
                        elapsedTicks = 0;
                        break;

                    case 3:
                        soundPlayer.play(10);
                        screenState = 8;
                        needsRedraw = 1;
                        slideX -= 5;
                        break;

                    case 4:
                        soundPlayer.play(10);
                        screenState = 15;
                        needsRedraw = 1;
                        slideX -= 5;
                        break;

                    case 5:
                        soundPlayer.play(10);
                        screenState = 9;
                        needsRedraw = 1;
                        slideX -= 5;
                        break;

                    case 6:
                        // The sixth item ends the application through the midlet.
                        midlet.destroyApp(false);
                        break;
                    }
                    break;
                }
                break;

            case 15:
                if (keyCode == 42 || keyCode == 35 || keyCode == -6)
                    gameAction = FIRE;
                switch(gameAction) {
                case UP:
                    soundPlayer.play(9);
                    selectedItem--;
                    if (selectedItem < 1)
                        selectedItem = 4;
                    break;

                case DOWN:
                    soundPlayer.play(9);
                    selectedItem++;
                    if (selectedItem > 4)
                        selectedItem = 1;
                    break;

                case FIRE:
                    // selectedItem is not reset on entering this screen. Arriving from main menu
                    // item 4 leaves item 4 selected here.
                    switch(selectedItem) {
                    case 1:
                        // Cycles 1, 2, 3 and back to 1. Changing difficulty also writes stage 0 to
                        // record 8 and reads it back, so saved progress restarts. The new
                        // difficulty itself is stored only when item 4 calls saveSettings.
                        difficulty++;
                        if (difficulty > 3)
                            difficulty = 1;
                        GameData.stage = 0;
                        saveStage();
                        saveStore.readRecord(8);
                        GameData.savedStage = saveStore.readValue();
                        soundPlayer.play(10);
                        break;

                    case 2:
                        // The confirm sound is played only when turning sound on.
                        if (soundOn == 0) {
                            soundOn = 1;
                            soundPlayer.play(10);
                        } else {
                            soundOn = 0;
                        }
                        break;          

                    case 3:
                        soundPlayer.play(10);
                        if (vibrationOn == 0) {
                            vibrationOn = 1;
                            // When vibration is turned on, vibrate() runs once at once.
                            gameData.vibrate();
                        } else {
                            vibrationOn = 0;
                        }
                        break;

                    case 4:
                        soundPlayer.play(10);
                        // Leaving this screen persists difficulty, sound and vibration to records
                        // 5 to 7 before returning to screen 4.
                        saveSettings();
                        screenState = 4;
                        needsRedraw = 1;
                        slideX -= 5;
                        break;
                    }
                    break;
                }
                break;

            case 8:
                // Screens 8 and 9 return to screen 4 on any key that passes the slide threshold.
                needsRedraw = 1;
                slideX -= 5;
                screenState = 4;
                break;

            case 9:
                needsRedraw = 1;
                slideX -= 5;
                screenState = 4;
                break;

            case 2:
                // Leaving screen 2 first stores the score if it beats the best for the current
                // difficulty.
                saveBestScore();
                needsRedraw = 1;
                slideX -= 2;
                screenState = 4;
                break;

            case 12:
                // Screen 12 ignores keys.
                break;

            case 1:
                if (keyCode == 42 || keyCode == 35 || keyCode == -6)
                    gameAction = FIRE;
                switch(gameAction) {
                case UP:
                    soundPlayer.play(9);
                    selectedItem--;
                    if (selectedItem < 1)
                        selectedItem = 4;
                    break;

                case DOWN:
                    soundPlayer.play(9);
                    selectedItem++;
                    if (selectedItem > 4)
                        selectedItem = 1;
                    break;

                case FIRE:
                    switch(selectedItem) {
                    case 1:
                        // Settings are saved before play resumes, so sound or vibration changes
                        // made here persist.
                        saveSettings();
                        soundPlayer.play(10);
                        screenState = ww_Main.screenPlay;
                        needsRedraw = 1;
                        slideX -= 2;
                        break;

                    case 2:
                        if (soundOn == 0) {
                            soundOn = 1;
                            soundPlayer.play(10);
                        } else {
                            soundOn = 0;
                        }
                        break;          

                    case 3:
                        soundPlayer.play(10);
                        if (vibrationOn == 0) {
                            gameData.vibrate();
                            vibrationOn = 1;
                        } else {
                            vibrationOn = 0;
                        }
                        break;

                    case 4:
                        soundPlayer.play(10);
                        saveSettings();
                        screenState = 4;
                        needsRedraw = 1;
                        slideX -= 5;
                        // Only this exit resets selectedItem, so the main menu reopens on its
                        // first item.
                        selectedItem = 1;
                        break;
                    }
                    break;
                }
                break;

            case 5:
                needsRedraw = 1;
                slideX -= 5;
                // If the stage counter is already past 5, there is nothing left to play, so the
                // final result screen 2 is shown instead.
                saveBestScore();
                if (GameData.stage > 5) {
                    saveBestScore();
                    System.out.println("UpdatedScore");
                    screenState = 2;
                    return;
                }
                screenState = ww_Main.screenPlay;
                soundPlayer.play(1);
                // When continuing, the saved stage is reread from record 8 before startStage runs.
                // Afterwards loadSavedStage overrides GameData.stage with the stored value, but
                // only if that value is in 1..5.
                if (continueFlag == 1) {
                    saveStore.readRecord(8);
                    GameData.savedStage = saveStore.readValue();
                }
                gameData.startStage();
                if (continueFlag == 1)
                    loadSavedStage();
                continueFlag = 0;
                // Clearing introDone makes the next play frames run drawIntroText until its
                // animation ends.
                introDone = 0;
                break;

            case 11:
                needsRedraw = 1;
                slideX -= 4;
                // The stage number is taken before incrementing. For example, stage 3 goes to
                // screen 5 with stage 4, stage 5 goes to screen 2 with stage 6, and drawResult
                // then sees a stage above 5. The incremented stage is written to record 8 and
                // mirrored in savedStage.
                tmpLevel = GameData.stage;
                if (tmpLevel < 5)
                    screenState = 5;
                else
                    screenState = 2;
                GameData.stage++;
                saveStage();
                GameData.savedStage = GameData.stage;
                if (tmpLevel > 5) {
                    saveBestScore();
                    System.out.println("UpdatedScore");
                    screenState = 2;
                    return;
                }
                break;
            }
    }

    protected void paint(Graphics g) {
        // The repaint timer is created lazily on the first paint and fires every 50 ms after a 50
        // ms delay. stopTimer nulls it so the next paint creates a new one.
        if (timer == null) {
            timer = new Timer();
            timerTask = new RepaintTask(this);
            timer.schedule(timerTask, 50L, 50L);
        }
        // Screen size is copied every frame into both GameData's statics and these fields.
        // keyPressed uses screenWidth for its slide threshold, so until the first paint that
        // threshold is -5.
        GameData.screenWidth = getWidth();
        GameData.screenHeight = getHeight();
        screenHeight = getHeight();
        screenWidth = getWidth();
        g.setFont(font);
        if (gameMode == ww_Main.modePlay) {
            gameData.frameCount++;
            if (introDone == 1) {
                // Play time advances by 8 ticks per frame, but only once the intro text has
                // finished.
                elapsedTicks += 8;
                gameData.drawScene(g);
                gameData.drawOverlay(g);
            }
            // Later calls paint over earlier ones. The order is background layer 0, effects, unit
            // layer 0, players, unit layer 1, background layer 1, projectiles and HUD, with the
            // intro text and the pause overlay on top.
            gameData.update(0);
            gameData.drawBackground(g, 0);
            // The effect layers are drawn only while vibrationOn is 1.
            if (vibrationOn == 1) {
                gameData.drawEffects(g);
                gameData.drawEffectOverlay(g);
            }
            gameData.drawUnits(g, 0);
            gameData.drawPlayers(g);
            gameData.drawUnits(g, 1);
            gameData.drawBackground(g, 1);
            gameData.drawProjectiles(g);
            gameData.drawHud(g);
            if (introDone != 1)
                drawIntroText(g);
            paintMenuOverlay(g);
        } else {
            paintFrame(g);
        }
    }

    /**
     * The shadow is drawn first at +1,+1 so the main colour lands on top.
     */
    void drawShadowText(Graphics graphics, String string, int x, int y, int anchor, int shadowEnabled, int shadowColor, int mainColor) {
        // The shadow is offset one pixel right and down, and it is drawn only when shadowEnabled
        // is exactly 1.
        if (shadowEnabled == 1) {
            graphics.setColor(shadowColor);
            graphics.drawString(string, x + 1, y + 1, anchor);
        }
        graphics.setColor(mainColor);
        graphics.drawString(string, x, y, anchor);
    }

    void drawIntroText(Graphics g) {
        // The counter rises by 2 per frame, lifting the text 2 pixels each time. When it first
        // exceeds 30, after 16 frames (at a value of 32), the intro is marked done and the counter
        // resets.
        animCounter++;
        animCounter++;
        text = texts[0];
        textWidth = font.stringWidth(text);
        // Anchor 24 is TOP|RIGHT. Putting the right edge at center + width/2 centres the text
        // horizontally, and the same pattern centres text throughout this class.
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - animCounter, 24, 1, shadowColor, textColor);
        if (animCounter > 30) {
            introDone = 1;
            animCounter = 0;
        }
    }

    protected void saveBestScore() {
        // Records 1 to 3 hold one best score per difficulty. For example, at difficulty 2 with 500
        // stored and a score of 800, 800 is written to record 2. A stored 0 is always replaced.
        saveStore.readRecord(difficulty);
        int storedScore = saveStore.readValue();
        if (storedScore < GameData.score || storedScore == 0) {
            saveStore.prepareWrite(difficulty);
            saveStore.writeValue(GameData.score, 0);
        }
    }

    protected void saveSettings() {
        // Each record is prepared with prepareWrite before its value is written. Records 5, 6 and
        // 7 are the ones the constructor reads back.
        saveStore.prepareWrite(5);
        saveStore.writeValue(difficulty, 0);
        saveStore.prepareWrite(6);
        saveStore.writeValue(soundOn, 0);
        saveStore.prepareWrite(7);
        saveStore.writeValue(vibrationOn, 0);
    }

    protected void saveStage() {
        // Record 8 holds the stage number. The constructor reads it at startup and resets values
        // above 5 to 0.
        saveStore.prepareWrite(8);
        saveStore.writeValue(GameData.stage, 0);
    }

    /**
     * Sets GameData.stage from record 8, and only when the stored value is 1 to 5.
     */
    protected void loadSavedStage() {
        System.out.println("hello");
        saveStore.readRecord(8);
        if (saveStore.readValue() > 0 && saveStore.readValue() < 6) {
            saveStore.readRecord(8);
            GameData.stage = saveStore.readValue();
        }
    }

    void drawHelpText(Graphics g) {
        // texts[1] is the centred heading. texts[2] to texts[17] are eight rows of pairs, the
        // first of each pair left-aligned at x=5 (anchor TOP|LEFT) and the second right-aligned 5
        // pixels from the right edge. The rows run from three line heights above the middle down
        // to five below, all raised 32 pixels.
        text = texts[1];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3 - 32, 24, 1, shadowColor, textColor);
        text = texts[2];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 - lineHeight * 2 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[3];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 - lineHeight * 2 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[4];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 - lineHeight * 1 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[5];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 - lineHeight * 1 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[6];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 - lineHeight * 0 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[7];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 - lineHeight * 0 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[8];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 + lineHeight * 1 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[9];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 + lineHeight * 1 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[10];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 + lineHeight * 2 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[11];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 + lineHeight * 2 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[12];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 + lineHeight * 3 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[13];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 + lineHeight * 3 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[14];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 + lineHeight * 4 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[15];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 + lineHeight * 4 - 32, 24, 1, shadowColor, highlightColor);
        text = texts[16];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 5, screenHeight / 2 + lineHeight * 5 - 32, 20, 1, shadowColor, highlightColor);
        text = texts[17];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth - 5, screenHeight / 2 + lineHeight * 5 - 32, 24, 1, shadowColor, highlightColor);
    }

    void drawOptionsMenu(Graphics g) {
        String string = "";
        // Any difficulty other than 1 or 2 shows the third label. texts[99] and texts[100] are the
        // labels for a setting being 1 or not 1.
        if (difficulty == 1)
            string = texts[96];
        else
        if (difficulty == 2)
            string = texts[97];
        else
            string = texts[98];
        text = texts[18] + " " + string;
        textWidth = font.stringWidth(text);
        // The selected row is drawn one pixel lower and in the highlight colour.
        if (selectedItem == 1)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1, 20, 1, shadowColor, textColor);
        String string1 = "";
        if (soundOn == 1)
            string1 = texts[99];
        else
            string1 = texts[100];
        text = texts[19] + " " + string1;
        textWidth = font.stringWidth(text);
        if (selectedItem == 2)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 0 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 0, 20, 1, shadowColor, textColor);
        String string2 = "";
        if (vibrationOn == 1)
            string2 = texts[99];
        else
            string2 = texts[100];
        text = texts[20] + " " + string2;
        textWidth = font.stringWidth(text);
        if (selectedItem == 3)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1, 20, 1, shadowColor, textColor);
        text = texts[21];
        textWidth = font.stringWidth(text);
        if (selectedItem == 4)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2, 20, 1, shadowColor, textColor);
        // The cursor centre lands 7 pixels below the top of the selected row. For example, with
        // lineHeight 14 and a 208-pixel-high screen, item 1's row starts at y=90 and the cursor is
        // centred at 104 - 28 + 14 + 7 = 97.
        g.drawImage(gameData.cursorImage, screenWidth / 2 - 38, screenHeight / 2 - lineHeight * 2 + selectedItem * lineHeight + 7, 3);
    }

    void drawMainMenu(Graphics g) {
        text = texts[22];
        textWidth = font.stringWidth(text);
        if (selectedItem == 1)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2, 20, 1, shadowColor, textColor);
        // The stage is stored counting from 0 and shown counting from 1. For example, savedStage 2
        // is shown as 3.
        text = texts[23] + " " + (GameData.savedStage + 1);
        textWidth = font.stringWidth(text);
        if (selectedItem == 2)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 1, 20, 1, shadowColor, textColor);
        text = texts[24];
        textWidth = font.stringWidth(text);
        if (selectedItem == 3)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 0 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 0, 20, 1, shadowColor, textColor);
        text = texts[25];
        textWidth = font.stringWidth(text);
        if (selectedItem == 4)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1, 20, 1, shadowColor, textColor);
        text = texts[26];
        textWidth = font.stringWidth(text);
        if (selectedItem == 5)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2, 20, 1, shadowColor, textColor);
        text = texts[27];
        textWidth = font.stringWidth(text);
        if (selectedItem == 6)
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 3 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 3, 20, 1, shadowColor, textColor);
        // Rows here start two line heights above the middle, so the cursor formula subtracts three
        // line heights to line item 1 up with the first row.
        g.drawImage(gameData.cursorImage, screenWidth / 2 - 38, screenHeight / 2 - lineHeight * 3 + selectedItem * lineHeight + 7, 3);
    }

    void drawLevelInfo(Graphics g) {
        text = texts[28];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
        // Stage 0 shows five lines and stages 1 to 5 show six each. Any other stage shows only the
        // heading.
        switch(GameData.stage) {
        case 0:
            text = texts[29];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[30];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[31];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[32];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[33];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            break;

        case 1:
            text = texts[34];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[35];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[36];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[37];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[38];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[39];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5 - 8, 24, 1, shadowColor, highlightColor);
            break;

        case 2:
            text = texts[40];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[41];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[42];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[43];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[44];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[45];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5 - 8, 24, 1, shadowColor, highlightColor);
            break;

        case 3:
            text = texts[46];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[47];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[48];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[49];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[50];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[51];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5 - 8, 24, 1, shadowColor, highlightColor);
            break;

        case 4:
            text = texts[52];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[53];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[54];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[55];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[56];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[57];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5 - 8, 24, 1, shadowColor, highlightColor);
            break;

        case 5:
            text = texts[58];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[59];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[60];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[61];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[62];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 - 8, 24, 1, shadowColor, highlightColor);
            text = texts[63];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 5 - 8, 24, 1, shadowColor, highlightColor);
            break;
        }
    }

    void drawStats(Graphics g) {
        text = texts[64];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
        // The three best scores are reread from records 1 to 3 on every paint of this screen.
        saveStore.readRecord(1);
        text = texts[65] + saveStore.readValue();
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, 24, 1, shadowColor, highlightColor);
        saveStore.readRecord(2);
        text = texts[66] + saveStore.readValue();
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, 24, 1, shadowColor, highlightColor);
        saveStore.readRecord(3);
        text = texts[67] + saveStore.readValue();
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24, 1, shadowColor, highlightColor);
    }

    void drawConfigMenu(Graphics g) {
        text = texts[68];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
        text = texts[69];
        textWidth = font.stringWidth(text);
        if (selectedItem == 1)
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 1, 20, 1, shadowColor, textColor);
        String string = "";
        if (soundOn == 1)
            string = texts[99];
        else
            string = texts[100];
        text = texts[70] + " " + string;
        textWidth = font.stringWidth(text);
        if (selectedItem == 2)
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 0 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 - lineHeight * 0, 20, 1, shadowColor, textColor);
        String string1 = "";
        if (vibrationOn == 1)
            string1 = texts[99];
        else
            string1 = texts[100];
        text = texts[71] + " " + string1;
        textWidth = font.stringWidth(text);
        if (selectedItem == 3)
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 1 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 1, 20, 1, shadowColor, textColor);
        text = texts[72];
        textWidth = font.stringWidth(text);
        if (selectedItem == 4)
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 2 + 1, 20, 1, shadowColor, highlightColor);
        else
            drawShadowText(g, text, screenWidth / 2 - 25, screenHeight / 2 + lineHeight * 2, 20, 1, shadowColor, textColor);
        // Same layout as the options screen, moved 5 pixels right, with the cursor 33 pixels left
        // of centre.
        g.drawImage(gameData.cursorImage, screenWidth / 2 - 33, screenHeight / 2 - lineHeight * 2 + selectedItem * lineHeight + 7, 3);
    }

    void drawResult(Graphics g) {
        // Once the stage counter is past 5, this screen also resets savedStage to 0 in memory on
        // every paint. It does not write record 8.
        if (GameData.stage > 5) {
            GameData.savedStage = 0;
            text = texts[73];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
            text = texts[74];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, 24, 1, shadowColor, highlightColor);
            text = texts[75];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24, 1, shadowColor, highlightColor);
        } else {
            text = texts[76];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
            text = texts[77];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 0, 24, 1, shadowColor, highlightColor);
            text = texts[78];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24, 1, shadowColor, highlightColor);
        }
    }

    void drawStageResult(Graphics g) {
        g.setColor(highlightColor);
        // Screen 11 is painted before keyPressed increments the stage, so tmpLevel is the 1-based
        // number of the stage just finished.
        tmpLevel = GameData.stage + 1;
        text = texts[79];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, textColor);
        text = texts[80] + GameData.shotCount;
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 30, screenHeight / 2 + lineHeight * 0, 20, 1, shadowColor, highlightColor);
        text = texts[81] + GameData.hitCount;
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 30, screenHeight / 2 + lineHeight * 1, 20, 1, shadowColor, highlightColor);
        // Takes 600 ticks to a minute and 10 ticks to a second. For example, 1234 ticks gives 2
        // minutes and (1234-1200)/10 = 3 seconds, shown as 2:03. Seconds below 10 use the other
        // label and a padded zero.
        int minutes = elapsedTicks / 600;
        int seconds = (elapsedTicks - minutes * 600) / 10;
        if (seconds < 10)
            text = texts[82] + minutes + ":0" + seconds;
        else
            text = texts[83] + minutes + ":" + seconds;
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 30, screenHeight / 2 + lineHeight * 2, 20, 1, shadowColor, highlightColor);
        // Integer division happens before the multiply by 100. For example, 12 hits over 20 shots
        // gives 120/(5+1) = 20, then 2000. The +1 keeps the divisor at least 1 when there are no
        // shots.
        int bonus = (GameData.hitCount * 10) / (GameData.shotCount / 4 + 1) * 100;
        text = texts[84] + bonus;
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, 30, screenHeight / 2 + lineHeight * 3, 20, 1, shadowColor, highlightColor);
        // The next-stage line appears only while the stage is 0 to 4 and shows stage+2. For
        // example, finishing stage 0 announces 2.
        if (tmpLevel + 1 < 7) {
            text = texts[85] + (tmpLevel + 1);
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4 + 5, 24, 1, shadowColor, highlightColor);
        }
    }

    void drawLogo(Graphics g) {
        g.drawImage(gameData.titleImage, screenWidth / 2, screenHeight / 2, 3);
    }

    void drawCredits(Graphics g) {
        text = texts[86];
        textWidth = font.stringWidth(text);
        // The credits use dimColor rather than black as the shadow colour.
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 6 + 32, 24, 1, dimColor, textColor);
        text = texts[87];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 5 + 32, 24, 1, dimColor, textColor);
        text = texts[88];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3 + 16, 24, 1, dimColor, textColor);
        text = texts[89];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 1, 24, 1, dimColor, textColor);
        text = texts[90];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 0, 24, 1, dimColor, textColor);
        text = texts[91];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, 24, 1, dimColor, textColor);
        text = texts[92];
        textWidth = font.stringWidth(text);
        drawShadowText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24, 1, dimColor, textColor);
    }

    void paintFrame(Graphics g) {
        // The frame is cleared to black, or white on screen 13. The fill is 16 pixels taller than
        // the reported height.
        g.setColor(0);
        if (screenState == 13)
            g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight + 16);
        if (screenState != 12 && screenState != 14 && screenState != 13)
            g.drawImage(gameData.titleImage, screenWidth / 2, screenHeight / 2, 3);
        // The background image is swapped only while slideX is far enough left, so the change
        // happens while it is off-screen. Screen 5 gets the briefing image and every other screen
        // the heading image.
        if (screenState == 5 && slideX < -(screenWidth / 2) + 3)
            background = gameData.briefingImage;
        if (screenState != 5 && slideX < -(screenWidth / 2) + 3)
            background = gameData.headingImage;
        if (screenState != 12 && screenState != 13 && screenState != 14)
            g.drawImage(background, slideX, 34, 3);
        if (screenState == 0)
        {
            g.setColor(0xeeeeee);
        }
        // Screen contents appear only once slideX has passed the same threshold keyPressed uses
        // for accepting keys.
        if (slideX > screenWidth / 2 - 5) {
            switch(screenState) {
            case 2:
                drawResult(g);
                break;

            case 11:
                drawStageResult(g);
                break;

            case 9:
                drawStats(g);
                break;

            case 8:
                drawHelpText(g);
                break;

            case 1:
                drawConfigMenu(g);
                break;

            case 15:
                drawOptionsMenu(g);
                break;

            case 4:
                drawMainMenu(g);
                break;

            case 5:
                drawLevelInfo(g);
                break;

            case 13:
            case 14:
                drawLogo(g);
                break;

            case 12:
                drawCredits(g);
                break;

            default:
                break;
            } 
            // 提示文字只测量宽度，不绘制
            if (screenState != 4 && screenState != 1) {
                if (tipTimer > 20) {
                    text = texts[93];
                    textWidth = font.stringWidth(text);
                }
            }
            else if (tipTimer > 20) {
                text = texts[94];
                textWidth = font.stringWidth(text);
            }
        }
        // The counter advances only after something sets it above 1. Starting from 2, nine paints
        // later it reaches 11, and then the title images load, the screen moves to 0, GameData is
        // loaded, initialised and reset, and the counter returns to 0, which stops this branch.
        if (splashCounter > 1) {
            splashCounter++;
            text = texts[95];
            textWidth = font.stringWidth(text);
            drawShadowText(g, text, screenWidth / 2 + textWidth / 2, 4 + screenHeight / 2 - lineHeight * 2, 24, 1, shadowColor, highlightColor);
            if (splashCounter > 10) {
                try {
                    gameData.titleImage = Image.createImage("/titlechar2.png");
                    gameData.headingImage = Image.createImage("/titleheading.png");
                }
               	catch(Exception exception) { }
                background = gameData.headingImage;
                screenState = 0;
                gameData.loadResources();
                gameData.initialize();
                gameData.reset();
                soundPlayer.play(6);
                splashCounter = 0;
            }
        }
    }

    protected void showNotify() {
        // Clearing every held and pressed flag whenever the canvas is shown or hidden keeps a key
        // released while the canvas was not visible from staying held. The released flags for 0
        // and # are left as they are.
        GameData.key0Held = false;
        GameData.key0Pressed = false;
        GameData.key1Held = false;
        GameData.key1Pressed = false;
        GameData.key2Held = false;
        GameData.key2Pressed = false;
        GameData.key3Held = false;
        GameData.key3Pressed = false;
        GameData.key4Held = false;
        GameData.key4Pressed = false;
        GameData.key5Held = false;
        GameData.key5Pressed = false;
        GameData.key6Held = false;
        GameData.key6Pressed = false;
        GameData.key7Held = false;
        GameData.key7Pressed = false;
        GameData.key8Held = false;
        GameData.key8Pressed = false;
        GameData.key9Held = false;
        GameData.key9Pressed = false;
        GameData.downHeld = false;
        GameData.downPressed = false;
        GameData.fireHeld = false;
        GameData.firePressed = false;
        GameData.leftHeld = false;
        GameData.leftPressed = false;
        GameData.poundHeld = false;
        GameData.poundPressed = false;
        GameData.upHeld = false;
        GameData.upPressed = false;
        GameData.rightHeld = false;
        GameData.rightPressed = false;
        GameData.starHeld = false;
        GameData.starPressed = false;
    }

    protected void hideNotify() {
        // Same reset as showNotify, for when the canvas stops being visible.
        GameData.key0Held = false;
        GameData.key0Pressed = false;
        GameData.key1Held = false;
        GameData.key1Pressed = false;
        GameData.key2Held = false;
        GameData.key2Pressed = false;
        GameData.key3Held = false;
        GameData.key3Pressed = false;
        GameData.key4Held = false;
        GameData.key4Pressed = false;
        GameData.key5Held = false;
        GameData.key5Pressed = false;
        GameData.key6Held = false;
        GameData.key6Pressed = false;
        GameData.key7Held = false;
        GameData.key7Pressed = false;
        GameData.key8Held = false;
        GameData.key8Pressed = false;
        GameData.key9Held = false;
        GameData.key9Pressed = false;
        GameData.downHeld = false;
        GameData.downPressed = false;
        GameData.fireHeld = false;
        GameData.firePressed = false;
        GameData.leftHeld = false;
        GameData.leftPressed = false;
        GameData.poundHeld = false;
        GameData.poundPressed = false;
        GameData.upHeld = false;
        GameData.upPressed = false;
        GameData.rightHeld = false;
        GameData.rightPressed = false;
        GameData.starHeld = false;
        GameData.starPressed = false;
    }

    int shadowColor;
    int dimColor;
    int highlightColor;
    int textColor;
    private int lineHeight;
    public int screenWidth;
    public int screenHeight;
    public int selectedItem;
    public int screenState;
    byte needsRedraw;
    /**
     * A byte, so slideX only ranges from -128 to 127. Transitions lower it by 2 to 5 at a time.
     */
    byte slideX;
    byte slideStart;
    byte menuFlag;
    public static int soundOn = 1;
    public static int musicOn = 1;
    /**
     * Kept in 1..3 and used as the record number for that difficulty's best score.
     */
    public static int difficulty = 1;
    /**
     * paintFrame reads this only against 20 and never changes it.
     */
    public static int tipTimer;
    public static int vibrationOn = 1;
    int continueFlag;
    int splashCounter;
    /**
     * Raised by 8 per play frame once the intro has finished. It is zeroed when a new or continued
     * game starts, and restored when the pause menu's last item closes the menu.
     */
    int elapsedTicks;
    String text;
    Image background;
    int textWidth;
    int animCounter;
    int introDone;
    public long lastTick;
    /**
     * Compared with ww_Main.modePlay to choose between the play scene and the menu screens for
     * both paint and keys.
     */
    public int gameMode;
    int enemySlots[][];
    /**
     * Filled by loadText with non-blank lines in file order. The drawing code uses indexes 0 to
     * 100.
     */
    String[] texts;

    public Font font;
    public ww_Main midlet;
    public SaveStore saveStore;
    private Display display;
    public Timer timer;
    private TimerTask timerTask;
    public GameData gameData;
    public SoundPlayer soundPlayer;
    int tmpLevel;
    long introEnd;
    Random random = new Random();
    /**
     * Static, so the pause overlay state is shared by every instance. gotoScreen likewise works
     * through the static ww_Main.canvas.
     */
    static boolean menuOpen;
    static boolean confirmOpen;

    /**
     * Five entries. handleMenuKey treats index 4 as the entry that closes the menu, and indexes 0
     * to 3 as paid items.
     */
    String[] menuItems = {
        "\u8FDB\u5165\u4E0B\u4E00\u5173", "\u751F\u547D\u5168\u6EE1", "\u8D2D\u4E70\u706B\u7BAD\u70AE", "\u8D2D\u4E70\u673A\u5173\u67AA", "\u9000\u51FA"
    };

    int menuCursor;
    int menuTick;
    /**
     * Snapshot of elapsedTicks taken when -7 opens the overlay.
     */
    int ticksAtMenuOpen;
}
