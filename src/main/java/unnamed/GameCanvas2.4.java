package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2
    extends MainCanvas
    implements CommandListener
{
    private static final String[] imagePaths;
    public static final byte[][] dataTable;
    private static short[] keyHoldTimers;
    private static short[] keyPressedFlags;
    private static int lastTouchIndex;
    private static int activeTouchIndex;
    private static boolean inputLocked;
    private static boolean animating;
    private static boolean fadeOut;
    private static int pendingArg;
    private static int levelCount;
    private static StateNode activeAnimation;
    private static int bossHealth;
    private static int comboCount;
    private static int bonusTimer;
    private static int itemCount;
    private static int flashTimer;
    private static int fadeLevel;
    private static int ballRadius;
    private static int[] columnHeights;
    private static int highlightId;
    private static int frameCounter;
    private static int rowEnd;
    private static Image[] digitImages;
    private static boolean fireRequested;
    private static boolean cancelRequested;
    private static boolean endRequested;
    private static boolean flagD;
    private static int eventCount;
    private static Image[] images;
    private static int[] hudX;
    private static int[] hudY;
    private static boolean[] activeFlags;
    private static int animStep;
    private static int animDelay;
    private static int animFrame;
    private static int animX;
    private static int animY;
    private static int animSpeed;
    private static boolean animLoop;
    private static boolean animDone;
    private static String statusText;
    private static boolean hintVisible;
    private static int keyRepeat;
    private static int faceX;
    private static boolean exitConfirm;
    public static int gameMode;
    public static boolean started;
    public static int pressCount;
    public static int angle;
    public static int[] ballValues;
    public static int difficulty;
    public static int phase;
    public static Actor[] actors;
    public static int activeCount;
    public static boolean paused;
    public static long startTime;
    public static long lastTime;
    public static int totalBalls;
    public static int activeBallCount;
    public static Ball[] balls;
    public static Ball currentBall;
    public static float[] floatBuffer = new float[20];
    public static int tickCount = 0;
    public static int subTickCount = 0;
    public static Vec3[] cushions;
    public static boolean enabled;
    public static boolean visible;
    public static boolean ready;
    public static Vec3 position;
    public static Vec3 direction;
    public static boolean finished;
    public static int frameCount;
    public static int idleFrames;
    public static int centerX;
    public static int centerY;
    public static int highScore;
    public static int[] allowed;
    public static boolean fadeIn;
    public static int[] delays;
    public static int gameState;
    public static int inPlay;
    public static boolean flag;
    public static float zoom;
    public static float tilt;
    public static int colorIndex;
    public static Vec3[] vertices;

    public final void paint(Graphics scratchpadViewer_g)
    {
        if(exitConfirm)
        {
            scratchpadViewer_g.setColor(0);
            scratchpadViewer_g.fillRect(0, 0, frameCount, idleFrames);
            TextRenderer.setHighlight(true);
            TextRenderer.drawChunkWithFlags(scratchpadViewer_g, 134, centerX, centerY, 3);
        }
    }

    public static void initSlots()
    {
        cushions = new Vec3[17];
        for(int i = 16; i >= 0; i--)
            cushions[i] = new Vec3(false);
    }

    public static final void drawWedge(Graphics graphics, int tipX, int tipY, int direction, int size, int color)
    {
        graphics.setColor(color);
        graphics.setClip(0, 0, frameCount, idleFrames);
        int stepX = 1;
        int vertical = 0;
        int stepY = 1;
        switch(direction)
        {
        case 1:
            stepY = -1;
            break;

        case 2:
            stepX = -1;
            break;

        case 3:
        case 4:
            stepY = -1;
            stepX = -1;
            break;
        }
        if(direction == 1 || direction == 3)
        {
            vertical = 1;
            // Directions 1 and 3 shift the tip sideways by keyRepeat and draw vertical lines; the
            // others shift it vertically and draw horizontal ones.
            tipX += keyRepeat * stepX;
        } else
        {
            tipY += keyRepeat * stepY;
        }
        // Each row widens by one pixel per side, so a size of 5 gives a wedge 9 pixels across at
        // its base.
        for(int row = 0; row < size; row++)
            if(vertical == 0)
                graphics.drawLine(tipX + row * stepX, tipY + row * stepY, tipX - row * stepX, tipY + row * stepY);
            else
                graphics.drawLine(tipX + row * stepX, tipY + row * stepY, tipX + row * stepX, tipY - row * stepY);


        TextRenderer.restoreClip(graphics);
    }

    private static final void resetSlots()
    {
        if(keyPressedFlags == null || keyHoldTimers == null)
            return;
        for(int i = 19; i >= 0; i--)
        {
            keyPressedFlags[i] = 0;
            keyHoldTimers[i] = 0;
        }

        pressCount = 0;
        flagD = false;
        cancelRequested = false;
        fireRequested = false;
    }

    public static final void clearCount(int index)
    {
        // Indexes 0 to 10 clear one delay; any other value, e.g. -1, clears all eleven.
        if(index >= 0 && index < 11)
            delays[index] = 0;
        else
            for(int j = 0; j < 11; j++)
                delays[j] = 0;

    }

    public static final void markUnlocked(int index)
    {
        // In state 1 nothing is marked when the primary level is 1, the primary value has reached
        // angle, or skill B is set.
        if(gameState == 1 && (CharacterScreen.getPrimaryLevel() == 1 || CharacterScreen.getPrimaryOrZero() >= angle || CharacterScreen.isSkillB()))
            return;
        if(!CharacterScreen.isUnlocked(index))
            activeFlags[index] = true;
        // In state 0 the mark is reported at once; in other states it waits in activeFlags until
        // notifyDirty runs.
        if(gameState == 0)
            notifyDirty(null);
    }

    public static final int getValue(int table, int index)
    {
        // In state 1 at primary level 1 every lookup returns 50, whatever table and index are
        // asked for.
        if(gameState == 1 && CharacterScreen.getPrimaryLevel() == 1)
            return 50;
        // Table 31 is served from the character stat levels instead of dataTable.
        if(table == 31)
            return CharacterScreen.statLevels[index];
        else
            return dataTable[table][index];
    }

    private static final void showPendingScreen(int screen, boolean locked)
    {
        if(locked)
        {
            inputLocked = true;
            fadeOut = false;
            // A locked request only records the screen and sets levelCount to 2; it is opened
            // later from that stored value.
            pendingArg = screen;
            levelCount = 2;
        } else
        {
            inPlay = 1;
            startScreen(screen, false, activeAnimation, bossHealth);
        }
    }

    private static final void showPendingOrReturn(boolean locked, int level)
    {
        // With no pending touch index, a locked call just holds input with the given level and an
        // unlocked one drops the state added for the active node; either way the soft keys are
        // refreshed.
        if(lastTouchIndex == -1)
        {
            if(locked)
            {
                inputLocked = true;
                fadeOut = false;
                levelCount = level;
            } else
            if(activeAnimation != null)
                activeAnimation.removeState(bossHealth);
            lastTouchIndex = -1;
            selectMenuCommand();
        } else
        {
            showPendingScreen(lastTouchIndex, locked);
            // The pending index is cleared after it is shown so the same screen is not opened
            // twice.
            lastTouchIndex = -1;
        }
    }

    public final void onShow()
    {
        showTitle();
    }

    public final void onHide()
    {
        showQuitPromptScreen();
    }

    public final void onKeyEvent(int i)
    {
        showStartMessage();
    }

    public final void onItemSelected(int i, int j, StateNode selected)
    {
        String modeKey;
        // Challenge keys are built from the primary limit minus 5; e.g. a limit of 7 gives
        // "CHALLENGE2".
        if(CharacterScreen.getPrimaryLevel() == 2)
            modeKey = (new StringBuffer()).append("CHALLENGE").append(Integer.toString((CharacterScreen.getPrimaryLimit() + 1) - 6)).toString();
        else
            modeKey = "SURVIVAL";
        int globalIndex = -1;
        int modeIndex = -1;
        for(int k = 0; k < selected.count; k++)
        {
            if(modeKey.compareTo(selected.keys[k]) == 0)
            {
                modeIndex = k;
                (new StringBuffer()).append("Have found score for this game mode: ").append(selected.indices[k]).toString();
            }
            if(selected.keys[k].compareTo("GLOBAL") == 0)
                globalIndex = k;
        }

        // With no key for the current mode the first entry is used, so selected must hold at least
        // one entry.
        if(modeIndex == -1)
            modeIndex = 0;
        WCP20083D.netState = 5;
        if(selected.indices[modeIndex] >= 0)
            pushMessage(selected.labels[modeIndex], 4, -1, -1, true, 32768, CharacterScreen.getCurrentSlot(), false);
        else
            pushMessage(TextRenderer.getChunkText(339), 4, -1, -1, true, 32768, CharacterScreen.getCurrentSlot(), false);
        if(globalIndex != -1 && selected.indices[globalIndex] >= 0)
            pushMessage(selected.labels[globalIndex], 4, -1, -1, true, 32768, CharacterScreen.getCurrentSlot(), false);
        for(int k = 0; k < selected.count; k++)
        {
            for(int mode = 0; mode < 9; mode++)
                if(selected.keys[k].compareTo(StateNode.modeNames[mode]) == 0 && selected.indices[k] >= 0)
                    ScoreManager.setSlot(mode, 0, 0);

        }

        ScoreManager.clearSpecialFlag();
        WCP20083D.finishRequest();
    }

    public final void onIndexChanged(int i)
    {
        showMessage(i);
    }

    public final void onStringSelected(int i, int j, String s)
    {
        WCP20083D.netState = 5;
        statusText = s;
        drawMessage(4, -1, -1, true, 0, 32768, CharacterScreen.getCurrentSlot(), false);
        ScoreManager.clearSpecialFlag();
        WCP20083D.finishRequest();
    }

    public final void onListLoaded(Vector vector)
    {
        WCP20083D.netState = 9;
        StringBuffer stringbuffer = new StringBuffer();
        Enumeration enumeration = vector.elements();
        if(enumeration.hasMoreElements())
        {
            stringbuffer.append((String)enumeration.nextElement());
            while(enumeration.hasMoreElements())
                stringbuffer.append(", ").append((String)enumeration.nextElement());
        } else
        {
            stringbuffer.append("Your buddy list is empty");
        }
        pushMessage(TextRenderer.getChunkText(336), 26, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    public final void onMessage(String s)
    {
        WCP20083D.loginAttempted = true;
        // Names over 10 chars keep their first 7 chars followed by "..."; e.g. "ABCDEFGHIJKL"
        // becomes "ABCDEFG...".
        if(s.length() > 10)
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(s);
            stringbuffer.insert(7, "...");
            stringbuffer.setLength(10);
            ScoreManager.playerName = stringbuffer.toString();
        } else
        {
            ScoreManager.playerName = s;
        }
        ScoreManager.nickname = new String(ScoreManager.playerName);
        ScoreManager.fxEnabled = true;
        ScoreManager.saveState();
        WCP20083D.netState = 2;
        nextMessage();
        CharacterScreen.startScreen(39, frameCount, idleFrames);
    }

    public final void onPairEvent(String s, String message)
    {
        nextMessage();
        ScoreManager.playerName = new String(s);
        ScoreManager.nickname = new String(s);
        ScoreManager.fxEnabled = true;
        ScoreManager.saveState();
        WCP20083D.netState = 0;
        int args[] = new int[1];
        args[0] = WCP20083D.serviceId;
        pushMessage(message, 26, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    public final void onTimerTick(int i)
    {
        WCP20083D.netState = 7;
        int args[] = new int[1];
        // i counts back from the end of the key code table, so it must lie between 1 and the table
        // length.
        if(WCP20083D.serviceId == 353)
            args[0] = NameInputScreen.optionKeyCodes[NameInputScreen.optionKeyCodes.length - i];
        else
            args[0] = NameInputScreen.digitKeyCodes[NameInputScreen.digitKeyCodes.length - i];
        pushMessage(TextRenderer.formatText(338, args), 26, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
        CharacterScreen.subState = 16;
    }

    public static final void showNetworkError(String message, int code)
    {
        if(message == null)
            message = TextRenderer.formatText(327, new int[] {
                WCP20083D.serviceId
            });
        // Codes above -40 replace any given message with text 328 and set net state 11; -40 and
        // below keep the message and set state 1.
        if(code > -40)
        {
            message = TextRenderer.formatText(328, new int[] {
                WCP20083D.serviceId
            });
            WCP20083D.netState = 11;
        } else
        {
            WCP20083D.netState = 1;
        }
        pushMessage(message, 27, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    public static final void showLoadError(int code)
    {
        WCP20083D.loginAttempted = true;
        WCP20083D.finishRequest();
        WCP20083D.showGame();
        nextMessage();
        // A code of exactly -40 shows no message.
        if(code != -40)
        {
            WCP20083D.netState = 11;
            pushMessage(TextRenderer.formatText(327, new int[] {
                WCP20083D.serviceId
            }), 27, 0, -1, true, -1, null, false);
        }
    }

    public static final void showTitle()
    {
        WCP20083D.netState = 8;
        pushMessage(TextRenderer.getChunkText(369), 27, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    public static final void showQuitPromptScreen()
    {
        WCP20083D.netState = 10;
        pushMessage(TextRenderer.getChunkText(337), 27, 0, -1, true, -1, null, false);
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    private static void showStartMessage()
    {
        WCP20083D.netState = 6;
        statusText = TextRenderer.getChunkText(339);
        pushMessage(TextRenderer.getChunkText(339), 4, -1, -1, true, 32768, CharacterScreen.getCurrentSlot(), false);
        ScoreManager.startSession(ScoreManager.getCurrentLevel(), 1, ScoreManager.getRoundScore());
        WCP20083D.finishRequest();
        WCP20083D.showGame();
    }

    public final void onPointerEvent(int i)
    {
        showLoadError(i);
    }

    public static final void startGame()
    {
        setGameState(1);
    }

    private static final void handlePhase(int i)
    {
        switch(phase)
        {
        case 122:
        case 123:
        case 124:
            placePiece(i);
            break;
        }
    }

    private static final void openScreen(int screen)
    {
        activeTouchIndex = 23;
        inPlay = screen;
        CharacterScreen.subState = 0;
        ShotController.endAnimation();
        switch(inPlay)
        {
        case 5:
            break;

        case 8:
            if(difficulty == 2)
            {
                if(CharacterScreen.getPrimaryLimit() >= 5)
                    CharacterScreen.subState = 12;
                else
                    CharacterScreen.subState = 32;
            } else
            if(difficulty == 3)
                CharacterScreen.subState = 25;
            if(!WCP20083D.offlineMode && ScoreManager.hasScoreWaiting())
                CharacterScreen.subState = 38;
            break;

        case 19:
            CharacterScreen.subState = 17;
            break;

        default:
            CharacterScreen.subState = 0;
            break;
        }
        startScreen(22, true, null, -1);
    }

    public final void registerListener()
    {
        ScoreManager.setMatchState(this);
    }

    private final void updateLayout()
    {
        frameCount = getWidth();
        idleFrames = getHeight();
        centerX = frameCount >> 1;
        centerY = idleFrames >> 1;
        int quarterHeight = idleFrames / 4;
        // e.g. a width of 240 gives colorIndex 7.
        colorIndex = frameCount / 35 + 1;
        TextRenderer.setSize(frameCount, idleFrames);
    }

    public final void sizeChanged(int width, int height)
    {
        try
        {
            frameCount = width;
            idleFrames = height;
            hintVisible = true;
            int fifthHeight = idleFrames / 5;
            Projection.resetPerspective();
            TextRenderer.setSize(width, height);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public static final void updateAudio()
    {
        try
        {
            if(CharacterScreen.hasSaved && !WCP20083D.interrupted)
                ScoreManager.queueSound();
        }
        catch(Throwable throwable) { }
    }

    private static final boolean canPlaceItem(int index)
    {
        // Balls whose state has bits 1 to 3 all set (state & 0xe equal to 14) are ignored, as is
        // the ball being tested.
        for(int j = activeBallCount - 1; j >= 0; j--)
            if((balls[j].state & 0xe) != 14 && j != index && balls[j].checkOverlap(balls[index]) != 0)
                return false;

        return true;
    }

    private static final boolean isAllowed(int value, int index)
    {
        switch(index)
        {
        // For index -1 any of the first highScore allowed values matches; when none does, it falls
        // through and fails the range check.
        case -1: 
            for(int k = 0; k < highScore; k++)
                if(allowed[k] == value)
                    return true;

            // fall through

        default:
            if(index < 0 || index >= highScore || allowed[index] != value)
                return false;
            break;
        }
        return true;
    }

    private static int sumCosts(int chunkIds[], int count)
    {
        int total = 0;
        for(int k = 0; k < count; k++)
            total += TextRenderer.measureChunk(chunkIds[k], TextRenderer.maxLineWidth);

        return total;
    }

    private static int costOf(int chunkId)
    {
        // A chunk costs its measured lines plus one spacing line; -1 means no chunk and costs 0.
        return chunkId == -1 ? 0 : 0 + TextRenderer.measureChunk(chunkId, TextRenderer.maxLineWidth) + 1;
    }

    private static final void loadFaceImage()
    {
        System.gc();
        try
        {
            digitImages = null;
            digitImages = new Image[2];
            for(int i = 0; i < 2; i++)
            {
                System.gc();
                // A failed load leaves later faces null and skips the fontHeight update.
                digitImages[i] = Image.createImage(getFacePath(ballValues[i]));
                System.gc();
            }

            CharacterScreen.fontHeight = digitImages[0].getHeight();
        }
        catch(IOException ioexception) { }
    }

    private static final void notifyDirty(StateNode node)
    {
        // Each set flag is cleared before it is reported, so a flag produces one message only.
        for(int i = 0; i < 14; i++)
            if(activeFlags[i])
            {
                activeFlags[i] = false;
                CharacterScreen.markUnlocked(i);
                drawMessage(15, CharacterScreen.getPrimaryOrZero(), -1, true, i, 8192, node, false);
            }

    }

    // The first char at offset gives the count, the following chars are the values.
    public static int[] readIntArray(int offset, String s)
    {
        // The char at offset is read as the element count and offset then advances past it; e.g.
        // chars {3,10,20,30} give [10,20,30]. The string must hold at least count chars after
        // offset or charAt throws.
        char c = s.charAt(offset++);
        int values[] = new int[c];
        for(int j = 0; j < c; j++)
            values[j] = s.charAt(offset++);

        return values;
    }

    public static byte[] readByteArray(int offset, String s)
    {
        // Same layout as readIntArray, but each char is narrowed to a byte, so only the low 8 bits
        // of each value survive; a char of 300 becomes 44.
        char c = s.charAt(offset++);
        byte bytes[] = new byte[c];
        for(int j = 0; j < c; j++)
            bytes[j] = (byte)s.charAt(offset++);

        return bytes;
    }

    public static final boolean loadNextImage()
    {
        if(images == null)
        {
            images = new Image[15];
            hudX = new int[15];
            hudY = new int[15];
        }
        try
        {
            System.gc();
            // Slots 9 and 14 are skipped and stay null, so code that draws from images must not
            // touch those indexes.
            if(eventCount != (int) (-1) && eventCount != (int) (-1) && eventCount != 9 && eventCount != 14)
            {
                // A failed load is swallowed by the catch below, and eventCount is then not
                // advanced, so the same slot is retried on the next call.
                images[eventCount] = Image.createImage(imagePaths[eventCount]);
                hudX[eventCount] = images[eventCount].getWidth();
                hudY[eventCount] = images[eventCount].getHeight();
                System.gc();
            }
            eventCount++;
        }
        catch(Throwable throwable) { }
        // Returns true once all 15 slots have been walked; eventCount is pulled back to 14 so a
        // further call reloads only that skipped slot and keeps returning true.
        if(eventCount == 15)
        {
            eventCount--;
            return true;
        } else
        {
            return false;
        }
    }

    private static final void selectMenuCommand()
    {
        if(gameState == 0)
        {
            CharacterScreen.refreshSoftKeys();
            return;
        }
        if(inPlay != 0)
        {
            if(paused)
            {
                switch(allowed[0])
                {
                case 28:
                    TextRenderer.setSoftKeys(-1, -1);
                    return;

                case 24:
                    TextRenderer.setSoftKeys(-1, 15);
                    return;
                }
                TextRenderer.setSoftKeys(21, -1);
                return;
            }
            // Always true, so the switch on 0 below is never reached.
            if(0 == 0)
            {
                switch(gameMode)
                {
                case 2:
                    TextRenderer.setSoftKeys(12, 44);
                    return;

                case 0:
                    if(CharacterScreen.getPrimaryOrZero() < angle)
                    {
                        if(activeCount != 2)
                        {
                            TextRenderer.setSoftKeys(12, 9);
                            return;
                        } else
                        {
                            TextRenderer.setSoftKeys(12, -1);
                            return;
                        }
                    }
                    break;

                case 4:
                case 5:
                    if(CharacterScreen.getPrimaryOrZero() < angle || flag)
                    {
                        TextRenderer.setSoftKeys(12, -1);
                        return;
                    } else
                    {
                        TextRenderer.setSoftKeys(12, 44);
                        return;
                    }

                case 1:
                case 3:
                case 7:
                case 9:
                    TextRenderer.setSoftKeys(12, 9);
                    return;

                case 6:
                    TextRenderer.setSoftKeys(12, -1);
                    return;
                }
                TextRenderer.setSoftKeys(12, -1);
                return;
            }
            switch(0)
            {
            case 0:
                TextRenderer.setSoftKeys(21, -15);
                return;

            case 1:
                TextRenderer.setSoftKeys(21, 30);
                return;

            case 2:
                TextRenderer.setSoftKeys(21, -9);
                return;
            }
            return;
        }
        if(inputLocked)
        {
            TextRenderer.setSoftKeys(-1, -1);
            return;
        }
        switch(activeTouchIndex)
        {
        case 22:
        case 23:
            TextRenderer.setSoftKeys(-1, -1);
            return;

        case 20:
        case 21:
        case 25:
        case 29:
        case 30:
        case 33:
        case 34:
        case 35:
            TextRenderer.setSoftKeys(11, -1);
            return;

        case 24:
            TextRenderer.setSoftKeys(21, -1);
            return;

        case 28:
            TextRenderer.setSoftKeys(21, -1);
            return;
        }
    }

    private static final void startScreen(int screen, boolean locked, StateNode node, int nodeIndex)
    {
        activeAnimation = node;
        bossHealth = nodeIndex;
        if(activeAnimation != null)
            activeAnimation.addState(bossHealth);
        // While a screen is already shown (inPlay 0) the request goes through showPendingScreen,
        // which queues it when locked rather than replacing the current screen.
        if(inPlay == 0)
        {
            showPendingScreen(screen, locked);
            return;
        }
        if(!locked)
        {
            inputLocked = false;
            // An unlocked screen gets a 500 delay in slot 8; a locked one clears that slot so no
            // delay is pending while input is held.
            delays[8] = 500;
        } else
        {
            inputLocked = true;
            fadeOut = true;
            clearCount(8);
        }
        int items[] = new int[8];
        int titleId = -1;
        int bodyLines = 0;
        boolean animate = true;
        int itemTotal = 0;
        endRequested = false;
        // images[7] must already be loaded by loadNextImage before any screen opens, or this
        // dereferences null.
        ballRadius = images[7].getWidth();
        resetSlots();
        CameraDirector.shotTimer = 0;
        switch(screen)
        {
        default:
            break;

        case 37:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            titleId = 209;
            break;

        case 21:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            titleId = 47;
            break;

        case 20:
        {
            titleId = 190;
            items[itemTotal++] = 21;
            items[itemTotal++] = 117;

            if(difficulty == 2 || difficulty == 3)
            {
                items[itemTotal++] = 5;
            }

            if(CharacterScreen.hasSaved)
                items[itemTotal++] = 18;
            else
                items[itemTotal++] = 19;

            if(!CharacterScreen.soundOn)
                items[itemTotal++] = 250;
            else
                items[itemTotal++] = 249;

            if(CharacterScreen.musicOn)
                items[itemTotal++] = 128;
            else
                items[itemTotal++] = 129;

            items[itemTotal++] = 188;

            fadeIn = true;
            break;
        }

        case 22:
            titleId = 49;
            break;

        case 24:
            loadFaceImage();
            faceX = frameCount;
            bodyLines = (CharacterScreen.fontHeight << 1) / images[7].getHeight() + 3;
            animate = false;
            break;

        case 25:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            bodyLines = 0 + TextRenderer.measureChunk(48, TextRenderer.maxLineWidth) + 1
                    + TextRenderer.measureText(TextRenderer.formatText(352, new int[] {
                        WCP20083D.serviceId
                    }), TextRenderer.maxLineWidth);
            break;

        case 28:
        {
            // frameCounter and rowEnd both start one below the current team, then rowEnd is moved
            // up to the team value itself.
            frameCounter = rowEnd = ScoreManager.getCurrentTeam() - 1;
            rowEnd++;
            animLoop = true;
            animDone = false;
            clearCount(7);
            animDelay = 0;
            animSpeed = 0;
            animStep = 0;
            animY = ballRadius;
            // animFrame is four fifths of the row image width; e.g. a width of 20 gives 16.
            animFrame = animY * 4 / 5;
            int headerHeight = TextRenderer.getHeaderHeight(animFrame);
            // Splits the lines left after the header and 2 spare lines into three equal rows; e.g.
            // 20 lines and a header of 5 give animX 4 and 17 body lines.
            animX = (idleFrames / TextRenderer.lineHeight - headerHeight - 2) / 3;
            bodyLines = headerHeight + animX * 3;
            break;
        }

        case 29:
            items[itemTotal++] = 21;
            items[itemTotal++] = 209;
            titleId = 232;
            break;

        case 30:
            items[itemTotal++] = 21;
            items[itemTotal++] = 231;
            titleId = 232;
            break;

        case 33:
            items[itemTotal++] = 21;
            items[itemTotal++] = 228;
            titleId = 229;
            break;

        case 34:
            titleId = 230;
            if(activeCount == 2)
                items[itemTotal++] = 21;
            items[itemTotal++] = 228;
            items[itemTotal++] = 211;
            break;

        case 35:
            items[itemTotal++] = 21;
            items[itemTotal++] = 211;
            items[itemTotal++] = 231;
            titleId = 230;
            break;

        case 36:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            titleId = 219;
            break;

        case 38:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            titleId = 226;
            break;
        }
        int titleLines = costOf(titleId);
        int itemLines = 0 + sumCosts(items, itemTotal);
        int totalLines = bodyLines + titleLines + itemLines;
        // Drop the title when everything would not fit on the screen
        if(idleFrames / TextRenderer.lineHeight - 3 < totalLines && titleId != -1)
        {
            titleId = -1;
            totalLines -= titleLines;
        }
        inPlay = 0;
        activeTouchIndex = screen;
        highlightId = titleId;
        flashTimer = totalLines;
        columnHeights = items;
        bonusTimer = itemTotal;
        itemCount = itemLines;
        comboCount = 0;
        animating = animate;
        // Centers the menu block vertically: half its pixel height, from line count times the row
        // image height, is taken off centerY.
        fadeLevel = centerY - (flashTimer * images[7].getHeight() >> 1);
        selectMenuCommand();
    }

    public static final void playSoundEffect(int sound, int flags)
    {
        if(CharacterScreen.hasSaved)
            ScoreManager.playSound(sound);
    }

    private static void resumeIfNeeded()
    {
        // Any positive count is cut to 1 before a message is popped.
        if(highScore > 0)
        {
            highScore = 1;
            popMessage();
        }
    }

    public static final String getFacePath(int i)
    {
        if(i != 31)
            return (new StringBuffer()).append("/face").append(i).append(".png").toString();
        else
            return "/face31.png";
    }

    public static final String getLocalizedText(int i)
    {
        if(i == 31)
        {
            new String(ScoreManager.nickname);
            if(TextRenderer.measureString(ScoreManager.nickname) > (frameCount * 3) / 5)
            {
                // Over three fifths of the screen width, the last 4 chars are replaced by "..."; a
                // nickname shorter than 4 chars would make substring throw.
                String shortened = ScoreManager.nickname.substring(0, ScoreManager.nickname.length() - 4);
                StringBuffer stringbuffer = new StringBuffer(shortened);
                stringbuffer.append("...");
                return new String(stringbuffer.toString());
            } else
            {
                return new String(ScoreManager.nickname);
            }
        } else
        {
            // Other indexes map to every second chunk from 54; e.g. 2 reads chunk 58.
            return TextRenderer.getChunkText(53 + i * 2 + 1);
        }
    }
}
