package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * Per-frame driver of the game: runFrame advances timers, key state, the match step tree, menus
 * and rendering once per call, all through static state shared with the rest of the game.
 */
public final class GameCanvas2 extends MainCanvas implements CommandListener {
    private static final int[][] cheatSequences;
    private static final int[][] hintTable;
    private static final int[] hintIds;
    private static short[] keyHoldTimers;
    private static short[] keyPressedFlags;
    private static int frameCostMs;
    private static int fps;
    private static int stateBeforeDebug;
    private static int[] keyHistory;
    private static int keyCode;
    private static int hintIndex;
    private static int hintParamIndex;
    private static boolean stepRequested;
    private static int debugFlags;
    private static int powerOscillation;
    private static int powerDirection;
    private static int spinX;
    private static int spinY;
    private static int spinMode;
    private static int pendingScreen;
    private static Counter timeCounter;
    private static int resumeState;
    private static int menuScreen;
    private static boolean transitionActive;
    private static boolean transitionAborted;
    private static boolean fadeOut;
    private static int pendingScreenId;
    private static int fadeActions;
    private static GameStep pendingStep;
    private static int pendingStepFlags;
    private static int lastMenuKey;
    private static int menuCursor;
    private static int menuItemCount;
    private static int menuItemsHeight;
    private static int menuHeight;
    private static int[] menuItems;
    private static int menuTitleId;
    private static int recordPage;
    private static int nextRecordPage;
    private static boolean backPressed;
    private static boolean selectPressed;
    private static boolean menuRequested;
    private static int comboPots;
    private static int[] shotCounts;
    private static Counter[] frameScores;
    private static Counter challengeScore;
    private static boolean messageHold;
    private static boolean previewAborted;
    private static Image[] images;
    private static int scrollFrom;
    private static int scrollOffset;
    private static int visibleRows;
    private static int scrollDuration;
    private static boolean pageChanging;
    private static boolean scrolling;
    private static boolean exitOnResume;
    private static int powerBarHeight;
    private static int shownPowerBarHeight;
    private static int blinkStep;
    private static int blinkCounter;
    private static int blinkDirection;
    private static int cameraParamIndex;
    private static int fadeOffset;
    private static boolean saveRequested;
    public static int aimAngle;
    public static int cameraDistance;
    public static int gameMode;
    public static int debugMode;
    public static boolean stepMode;
    public static float shotPower;
    public static float savedPower;
    public static int focusedBall;
    public static int ruleVariant;
    public static int keysDown;
    public static int keysTapped;
    public static int humanPlayers;
    public static int[] playerCharacters;
    public static int totalFrames;
    public static int matchType;
    public static int gameType;
    public static int challengeIndex;
    public static int ballGroupMask;
    public static int[] framesWon;
    public static Counter[] playerScores;
    public static int ballInHandMode;
    public static int messageLines;
    public static boolean messageShowing;
    public static WCP20083D midlet;
    public static long frameStart;
    public static long lastFrameStart;
    public static int frameDelta;
    public static int ballCount;
    public static Ball[] balls;
    public static Ball[] ghostBalls;
    public static Ball aimBall;
    public static Ball[] simBalls;
    public static float[] tempValues = new float[20];
    public static int previewStep = 0;
    public static int pendingEvents = 0;
    public static Vec3[] tablePoints;
    public static boolean simulating;
    public static boolean previewReady;
    public static boolean aimChanged;
    public static Vec3 aimTarget;
    public static Vec3 focusPoint;
    public static boolean focusActive;
    public static float aimError;
    public static int viewLeft;
    public static int viewTop;
    public static int viewWidth;
    public static int viewHeight;
    public static short[] previousKeyHoldTimers;
    public static float[] cameraParams;
    public static int messageCount;
    public static int[] messageDurations;
    public static int[] messageTypes;
    public static int[][] pendingPoints;
    public static int[][] floatingPoints;
    public static GameStep[] pendingPointSteps;
    public static Vec3[] floatingPointPositions;
    public static int[] floatingPointWidths;
    public static int pendingPointCount;
    public static int floatingPointCount;
    public static boolean fadeIn;
    public static int selectedBall;
    public static int[] timers;
    public static boolean timerRunning;
    public static int gameState;
    public static int inPlay;
    public static boolean restartRequested;
    public static float cutFactor;
    public static float spinFactor;
    public static Vec3[] guidePoints;

    /**
     * Runs one frame and returns a status code: 17 when the menu logic switched to state 17, 0 in
     * state 2, otherwise 1.
     */
    public final int runFrame() {
        lastFrameStart = frameStart;
        frameStart = System.currentTimeMillis();
        // frameDelta is clamped to 1..1000 ms so a clock jump or a long stall cannot push timers
        // or physics by more than one second, and a zero or negative delta never stops them.
        frameDelta = (int) (frameStart - lastFrameStart);
        if (frameDelta <= 1000) {
            if (frameDelta <= 0) {
                frameDelta = 1;
            }
        } else {
            frameDelta = 1000;
        }
        // blinkStep walks -1, 0, 1 and flips direction at the ends, so blinkCounter rises and
        // falls smoothly for blinking effects.
        blinkStep += 1 * blinkDirection;
        if (blinkStep > 1 || blinkStep < -1) {
            blinkStep = 1 * blinkDirection;
            blinkDirection *= -1;
        }
        blinkCounter += blinkStep;
        // While scores are loading or busy, only the loading branch at the bottom runs; input,
        // game logic and the frame pacing are skipped entirely.
        if (!ScoreManager.isLoading() && !ScoreManager.isBusy()) {
            if (WCP20083D.resumed) {
                if (!ScoreManager.isMusicPlaying()) {
                    ScoreManager.resumeMusic();
                }
                WCP20083D.resumed = false;
            }
            // keyCode holds one queued key; Integer.MAX_VALUE marks it empty, and it is cleared
            // before any handling so a key is consumed exactly once.
            if (keyCode != Integer.MAX_VALUE) {
                int index = 0;
                int key = keyCode;
                keyCode = Integer.MAX_VALUE;
                switch (debugMode) {
                    case 6:
                        // In hint-browse mode key 53 steps through hintTable; rows with a positive
                        // count in column 1 first cycle through that many parameters before moving
                        // to the next row.
                        if (key == 53) {
                            if (hintTable[hintIndex][1] > 0 && hintParamIndex < hintTable[hintIndex][1] - 1) {
                                hintParamIndex++;
                            } else {
                                hintParamIndex = 0;
                                if (hintIndex < hintTable.length - 1) {
                                    hintIndex++;
                                } else {
                                    hintIndex = 0;
                                }
                            }
                            String hintText;
                            if (hintTable[hintIndex][1] > 0) {
                                int offset = 0;
                                // Parameters of all rows are packed one after another in hintIds,
                                // so the start of this row is the sum of the counts of the rows
                                // before it.
                                for (index = 0; index < hintIndex; index++) {
                                    offset += hintTable[index][1];
                                }
                                int[] numbers = {hintIds[offset + hintParamIndex]};
                                hintText = TextRenderer.formatNumbers(hintTable[hintIndex][0], numbers);
                            } else {
                                hintText = TextRenderer.getText(hintTable[hintIndex][0]);
                            }
                            nextMessage();
                            showText(hintText, 19, MatchState.currentPlayer(), -1, true, -1, null, false);
                        }
                        break;
                    default:
                        break;
                }
                // Cheat codes: '#' followed by four keys
                int[] shifted = new int[5];
                // keyHistory keeps the last five keys, oldest first; copying through a temporary
                // array shifts it left by one before the new key goes into slot 4.
                System.arraycopy(keyHistory, 1, shifted, 0, 4);
                System.arraycopy(shifted, 0, keyHistory, 0, 4);
                keyHistory[4] = key;
                // A cheat needs '#' (35) as the oldest key and the four following keys to equal
                // one of the 16 rows of cheatSequences.
                if (keyHistory[0] == 35) {
                    boolean found = false;
                    int cheat = -1;
                    // index is still 0 here unless the hint loop above changed it, so the scan can
                    // start past row 0 after a hint press.
                    while (!found && index < 16) {
                        int pos = 0;
                        while (pos < 4) {
                            if (keyHistory[pos + 1] == cheatSequences[index][pos]) {
                                if (pos != 3) {
                                    pos++;
                                    continue;
                                }
                                cheat = index;
                                found = true;
                                break;
                            }
                            // On the first mismatching key the scan gives up on this row and moves
                            // to the next one.
                            index++;
                            break;
                        }
                    }
                    if (cheat != -1) {
                        // New cheats are accepted only while no debug mode is active; entering the
                        // same cheat again switches that mode back off.
                        if (debugMode == -1) {
                            boolean inGame = false;
                            // Any state other than 0 counts as in game; the debug modes that take
                            // over controls need a match in progress.
                            if (gameState != 0) {
                                inGame = true;
                            }
                            switch (cheat) {
                                case 0:
                                    ScoreManager.unlockAll();
                                    break;
                                case 1:
                                    if (inGame) {
                                        debugMode = 1;
                                        changeState(8);
                                    }
                                    break;
                                case 2:
                                    if (inGame) {
                                        debugMode = 2;
                                        changeState(8);
                                    }
                                    break;
                                case 3:
                                    if (inGame) {
                                        debugMode = 3;
                                        changeState(8);
                                    }
                                    break;
                                case 4:
                                    // Cheat 4 toggles the low four bits of debugFlags as a group:
                                    // clears them if any is set, otherwise sets all four.
                                    if ((debugFlags & 0xf) != 0) {
                                        debugFlags &= ~0xf;
                                        break;
                                    }
                                    debugFlags |= 0xf;
                                    break;
                                case 5:
                                    if (inGame) {
                                        debugMode = 5;
                                        changeState(8);
                                        CameraDirector.setShot(13, 0);
                                    }
                                    break;
                                case 6:
                                    if (inGame) {
                                        debugMode = 6;
                                        hintIndex = 0;
                                        hintParamIndex = 0;
                                        String hintText = TextRenderer.getText(hintTable[hintIndex][0]);
                                        nextMessage();
                                        showText(hintText, 19, MatchState.currentPlayer(), -1, true, -1, null, false);
                                    }
                                    break;
                                case 7:
                                    if (inGame) {
                                        humanPlayers = 2;
                                    }
                                    break;
                                case 8:
                                    if ((debugFlags & 0x10) == 0) {
                                        debugFlags |= 0x10;
                                        break;
                                    }
                                    debugFlags &= ~0x10;
                                    break;
                                case 9:
                                    ScoreManager.nameSet = false;
                                    ScoreManager.playerName = new String("Player");
                                    ScoreManager.savedName = new String("Player");
                                    ScoreManager.save();
                                    break;
                                case 10:
                                    stepMode = !stepMode;
                                    stepRequested = false;
                                    break;
                                case 11:
                                    // The match is saved only in mode 0 with an active shot node;
                                    // the settings save below happens in every case.
                                    if (gameState == 1 && matchType == 0 && MatchState.currentShotNode() != null) {
                                        MatchState.saveGame(balls, MatchState.currentPlayer(), playerScores, frameScores,
                                                ballInHandMode, MatchState.currentShotNode(), ballGroupMask, gameType);
                                    }
                                    ScoreManager.save();
                                    break;
                                case 12:
                                    MatchState.money += 100;
                                    break;
                                case 13:
                                    if (inGame) {
                                        debugFlags = 1;
                                        debugMode = 13;
                                        changeState(8);
                                    }
                                    break;
                                case 14:
                                    if (inGame) {
                                        debugMode = 14;
                                        changeState(8);
                                        CameraDirector.setShot(8, 0);
                                    }
                                    break;
                                case 15:
                                    GameRenderer.toggleDebugInfo();
                                    break;
                                default:
                                    break;
                            }
                        } else if (cheat == debugMode) {
                            if (debugMode == 7) {
                                humanPlayers = 1;
                            }
                            if (debugMode == 6) {
                                nextMessage();
                            } else {
                                changeState(stateBeforeDebug);
                            }
                            debugMode = -1;
                        }
                    }
                }
            }
            // Any Throwable in the frame logic or rendering is swallowed and the frame returns 1,
            // so one bad frame does not end the loop.
            try {
                switch (gameState) {
                    case 0:
                        if (MatchState.menuMode == 6) {
                            MatchState.screenHeight = getHeight();
                        }
                        // pendingScreen uses Integer.MAX_VALUE as empty here, but the loading
                        // branch below uses -1, so the two paths read different markers.
                        if (pendingScreen != Integer.MAX_VALUE) {
                            MatchState.showScreen(pendingScreen);
                            pendingScreen = Integer.MAX_VALUE;
                        }
                        if (saveRequested) {
                            ScoreManager.saveSettings();
                            saveRequested = false;
                        }
                        MatchState.update();
                        if (gameState == 17) {
                            return 17;
                        }
                        break;
                    case 1:
                        if (!WCP20083D.paused) {
                            int keyIndex = 19;
                            matchType = MatchState.getMode();
                            ShotController.aimVisible = false;
                            // timers[3] counts idle time and is reset below whenever any mapped
                            // key is held; the aim preview waits for 1000 ms of it.
                            timers[3] += frameDelta;
                            for (; keyIndex >= 0; keyIndex--) {
                                previousKeyHoldTimers[keyIndex] = keyHoldTimers[keyIndex];
                            }
                            // The hold step grows with frame time: 5 per 100 ms, and at least 1,
                            // so a 50 ms frame adds 2 per frame to a held key's timer.
                            int holdStep = 5 * frameDelta / 100;
                            if (holdStep < 1) {
                                holdStep = 1;
                            }
                            // Each direction reads two key bits and both the held and the tapped
                            // masks, so a tap shorter than a frame still registers.
                            if ((keysDown & 8) != 0 || (keysDown & 0x2000) != 0 || (keysTapped & 8) != 0 || (keysTapped & 0x2000) != 0) {
                                keyHoldTimers[16] += holdStep;
                            } else {
                                keyHoldTimers[16] = 0;
                            }
                            if ((keysDown & 0x10) != 0 || (keysDown & 0x4000) != 0 || (keysTapped & 0x10) != 0 || (keysTapped & 0x4000) != 0) {
                                keyHoldTimers[18] += holdStep;
                            } else {
                                keyHoldTimers[18] = 0;
                            }
                            if ((keysDown & 2) != 0 || (keysDown & 0x800) != 0 || (keysTapped & 2) != 0 || (keysTapped & 0x800) != 0) {
                                keyHoldTimers[17] += holdStep;
                            } else {
                                keyHoldTimers[17] = 0;
                            }
                            if ((keysDown & 4) != 0 || (keysDown & 0x1000) != 0 || (keysTapped & 4) != 0 || (keysTapped & 0x1000) != 0) {
                                keyHoldTimers[19] += holdStep;
                            } else {
                                keyHoldTimers[19] = 0;
                            }
                            if ((keysDown & 0x20) != 0 || (keysTapped & 0x20) != 0) {
                                keyHoldTimers[0] += holdStep;
                            } else {
                                keyHoldTimers[0] = 0;
                            }
                            if ((keysDown & 0x40) != 0 || (keysTapped & 0x40) != 0) {
                                keyHoldTimers[1] += holdStep;
                            } else {
                                keyHoldTimers[1] = 0;
                            }
                            if ((keysDown & 0x80) != 0 || (keysTapped & 0x80) != 0) {
                                keyHoldTimers[2] += holdStep;
                            } else {
                                keyHoldTimers[2] = 0;
                            }
                            if ((keysDown & 0x100) != 0 || (keysTapped & 0x100) != 0) {
                                keyHoldTimers[3] += holdStep;
                            } else {
                                keyHoldTimers[3] = 0;
                            }
                            if ((keysDown & 0x200) != 0 || (keysTapped & 0x200) != 0) {
                                keyHoldTimers[4] += holdStep;
                            } else {
                                keyHoldTimers[4] = 0;
                            }
                            if ((keysDown & 0x10000) != 0 || (keysTapped & 0x10000) != 0) {
                                keyHoldTimers[5] += holdStep;
                            } else {
                                keyHoldTimers[5] = 0;
                            }
                            if ((keysDown & 0x20000) != 0 || (keysTapped & 0x20000) != 0) {
                                keyHoldTimers[6] += holdStep;
                            } else {
                                keyHoldTimers[6] = 0;
                            }
                            if ((keysDown & 0x400) != 0 || (keysTapped & 0x400) != 0) {
                                keyHoldTimers[7] += holdStep;
                            } else {
                                keyHoldTimers[7] = 0;
                            }
                            for (int i = 19; i >= 0; i--) {
                                // keyPressedFlags is set only on the first frame a timer goes from
                                // zero to non-zero, which gives edge-triggered presses.
                                if (keyHoldTimers[i] != 0 && previousKeyHoldTimers[i] == 0) {
                                    keyPressedFlags[i] = keyHoldTimers[i];
                                } else {
                                    keyPressedFlags[i] = 0;
                                }
                                if (keyHoldTimers[i] != 0) {
                                    // Hold timers cap at 100, which also caps how fast aim and
                                    // camera speeds grow.
                                    if (keyHoldTimers[i] > 100) {
                                        keyHoldTimers[i] = 100;
                                    }
                                    timers[3] = 0;
                                }
                            }
                            // Taps are consumed here, so each one counts for a single frame.
                            keysTapped = 0;
                            for (int i = 0; i < floatingPointCount; i++) {
                                floatingPoints[i][2] += frameDelta;
                                // Floating score labels rise in z for 1500 ms and are removed
                                // afterwards.
                                floatingPointPositions[i].z -= frameDelta * 33.203125F / 1500.0F;
                                if (floatingPoints[i][2] >= 1500) {
                                    // The compaction loop is bounded by pendingPointCount rather
                                    // than floatingPointCount, and i is not stepped back after a
                                    // removal, so the label moved into slot i is not aged this
                                    // frame.
                                    for (int next = i + 1; next < pendingPointCount; next++) {
                                        int prev = next - 1;
                                        floatingPoints[prev][0] = floatingPoints[next][0];
                                        floatingPoints[prev][1] = floatingPoints[next][1];
                                        floatingPoints[prev][2] = floatingPoints[next][2];
                                        floatingPointPositions[prev].set(floatingPointPositions[next]);
                                    }
                                    floatingPointCount--;
                                }
                            }
                            playerScores[0].tick(frameDelta);
                            playerScores[1].tick(frameDelta);
                            frameScores[0].tick(frameDelta);
                            frameScores[1].tick(frameDelta);
                            challengeScore.tick(frameDelta);
                            if (timerRunning) {
                                timeCounter.tick(frameDelta);
                            }
                            frameUpdate: {
                                if (inPlay != 0) {
                                    // Message type 28 does not block the game; any other queued
                                    // message takes input until it is dismissed.
                                    if (messageCount != 0 && messageTypes[0] != 28) {
                                        if (messageShowing) {
                                            int action;
                                            // action is 55 for no input, 32 to dismiss, 2 to
                                            // scroll up and 4 to scroll down.
                                            messageKey: switch (messageTypes[0]) {
                                                case 24:
                                                    if (backPressed) {
                                                        dismissMessage();
                                                        backPressed = false;
                                                    }
                                                    action = 55;
                                                    break;
                                                case 25:
                                                    if (!backPressed) {
                                                        if (selectPressed) {
                                                            selectPressed = false;
                                                            switch (MatchState.selectedAction) {
                                                                case 3:
                                                                    action = 55;
                                                                    MatchState.nextMenu = 2;
                                                                    break messageKey;
                                                                case 156:
                                                                    action = 55;
                                                                    ScoreManager.resetProgress();
                                                                    ScoreManager.reloadProgress();
                                                                    break messageKey;
                                                                case 157:
                                                                    if (MatchState.sessionState == 1) {
                                                                        MatchState.running = false;
                                                                        MatchState.endMatch();
                                                                        ScoreManager.saveMatch();
                                                                    }
                                                                    action = 20;
                                                                    // The menuFlags value is a packed bit set whose
                                                                    // meaning lives in MatchState.
                                                                    MatchState.menuFlags = 16843776;
                                                                    break messageKey;
                                                                case 324:
                                                                    if (MatchState.appliedOption != MatchState.chosenOption) {
                                                                        MatchState.appliedOption = MatchState.chosenOption;
                                                                        ScoreManager.postEvent(2);
                                                                    }
                                                                    action = 3;
                                                                    ScoreManager.save();
                                                                    break messageKey;
                                                                case 325:
                                                                    action = 55;
                                                                    MatchState.nextMenu = 17;
                                                                    MatchState.menuMode = 0;
                                                                    break messageKey;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        action = 55;
                                                        break;
                                                    }
                                                    nextMessage();
                                                    backPressed = false;
                                                    action = 55;
                                                    break;
                                                case 28:
                                                    action = 55;
                                                    break;
                                                default:
                                                    if (keyPressedFlags[17] == 0) {
                                                        if (keyPressedFlags[19] == 0) {
                                                            if (!selectPressed && (keysDown & 0x20) == 0 && (keysDown & 0x8000) == 0) {
                                                                action = 55;
                                                                break;
                                                            }
                                                            selectPressed = false;
                                                            action = 32;
                                                            break;
                                                        }
                                                        action = 4;
                                                        break;
                                                    }
                                                    action = 2;
                                                    break;
                                            }
                                            timers[5] += frameDelta;
                                            // A message closes when its duration runs out, unless
                                            // the duration is -1 meaning untimed, or when the
                                            // player dismisses it.
                                            if (timers[5] > messageDurations[0] && messageDurations[0] != -1 || action == 32) {
                                                nextMessage();
                                            }
                                            if (messageLines > 7) {
                                                messageLines = 7;
                                            }
                                            if (action != 4) {
                                                if (action != 2) {
                                                    if (0 != 0 && messageTypes[0] == 9 && !messageHold) {
                                                        nextMessage();
                                                    }
                                                } else {
                                                    TextRenderer.scrollUp();
                                                }
                                            } else {
                                                TextRenderer.scrollDown();
                                            }
                                            if (messageHold && !previewAborted) {
                                                messageHold = false;
                                            }
                                        }
                                    } else {
                                        // The step tree is driven by bits 27-31 of node.flags:
                                        // match mode root, lag, shot, frame and match nodes each
                                        // get their own branch.
                                        GameStep node = MatchState.currentNode();
                                        // Bit 32768 makes the node wait for a blocking screen, so
                                        // it is not advanced at all.
                                        if (!node.isWaiting(32768)) {
                                            switch (node.flags & 0xf8000000) {
                                                case -2147483648:
                                                    switch (MatchState.getMode()) {
                                                        case 0:
                                                            if (node.isStarted()) {
                                                                if (!node.isFinished()) {
                                                                    // isDone/markDone bits make each one-time action run
                                                                    // on the first frame only, while isWaiting(8192)
                                                                    // holds the node until the screen it opened closes.
                                                                    if (!node.isWaiting(2048) && !node.isDone(8)) {
                                                                        node.markDone(8);
                                                                        startScreen(28, true, node, 8192);
                                                                    }
                                                                    if (!node.isWaiting(8192)) {
                                                                        // For a resumed match the characters come from the
                                                                        // newest stored record, then the match node is
                                                                        // rebuilt and this node runs again.
                                                                        ScoreManager record = ScoreManager.getRecord(ScoreManager.getRecordCount(), 0);
                                                                        playerCharacters[0] = record.characters[0];
                                                                        playerCharacters[1] = record.characters[1];
                                                                        MatchState.matchNode().setNext(MatchState.createMatchNode(playerCharacters[0], playerCharacters[1], totalFrames));
                                                                        node.repeat();
                                                                    }
                                                                }
                                                            } else {
                                                                if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    resetView();
                                                                }
                                                                ShotController.updateIntro(node);
                                                                if (!node.isWaiting(8192)) {
                                                                    MatchState.matchNode().setNext(MatchState.createMatchNode(playerCharacters[0], playerCharacters[1], totalFrames));
                                                                    node.complete();
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (!node.isWaiting(4096) && !node.isDone(16)) {
                                                                    node.markDone(16);
                                                                    if ((node.flags & 0x200000) != 0) {
                                                                        showText(TextRenderer.formatNumbers(206, new int[]{gameType}), 1, 0, -1, true, 8192,
                                                                                node, false);
                                                                        playSound(23, 0);
                                                                    } else {
                                                                        showText(TextRenderer.formatNumbers(241, new int[]{gameType}), 1, 0, -1, true, 8192,
                                                                                node, false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    MatchState.endMatch();
                                                                    ScoreManager.saveMatch();
                                                                    openScreen(19);
                                                                }
                                                            }
                                                            break;
                                                        case 1:
                                                            if (!node.isStarted()) {
                                                                if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    resetView();
                                                                }
                                                                ShotController.updateIntro(node);
                                                                if (!node.isWaiting(8192)) {
                                                                    MatchState.matchNode().setNext(MatchState.createMatchNode(playerCharacters[0], playerCharacters[1], 1));
                                                                    node.complete();
                                                                }
                                                            }
                                                            if (node.isFinished() && !node.isWaiting(8192)) {
                                                                openScreen(5);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (!node.isStarted()) {
                                                                ShotController.updateIntro(node);
                                                                if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    comboPots = 0;
                                                                    // The string is built and discarded, so it has no
                                                                    // effect.
                                                                    new StringBuffer().append("Loading challenge: ")
                                                                            .append(MatchState.challengeNumber()).toString();
                                                                    challengeIndex = MatchState.challengeNumber();
                                                                    gameType = Collisions.challengeGameTypes[challengeIndex];
                                                                    loadChallengeLayout();
                                                                    ballCount = Collisions.setupChallengeBalls(balls, challengeIndex);
                                                                    // Game type 122 sets bit 1 of the group mask; other
                                                                    // types target balls 1-15 (65534 sets bits 1 to 15).
                                                                    if (gameType == 122) {
                                                                        ballGroupMask |= 2;
                                                                    } else {
                                                                        setTargetBalls(65534);
                                                                    }
                                                                    ballInHandMode = 2;
                                                                    challengeScore.reset();
                                                                    prepareRound();
                                                                    if (MatchState.challengeNumber() >= 6) {
                                                                        showInfoScreen(6, node, 8192, false);
                                                                        showText(TextRenderer.formatNumbers(187, new int[]{166 + (gameType - 122)}), 12, 0,
                                                                                -1, true, 8192, node, false);
                                                                    } else {
                                                                        showMessageBox(12, -1, -1, true, MatchState.challengeNumber(), 8192, node, false);
                                                                    }
                                                                    // A time limit of -1 means the challenge has no
                                                                    // clock.
                                                                    if (Collisions.challengeTimeLimits[MatchState.challengeNumber()] != -1) {
                                                                        changeState(2);
                                                                    } else {
                                                                        timerRunning = false;
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    if (timerRunning) {
                                                                        // Each frame adds at most 50 ms of clock time,
                                                                        // scaled by timeScale; every 1000 ms removes one
                                                                        // second from timeCounter.
                                                                        if (frameDelta <= 50) {
                                                                            timers[10] = (int) (timers[10] + frameDelta * ShotController.timeScale);
                                                                        } else {
                                                                            timers[10] = (int) (timers[10] + 50.0F * ShotController.timeScale);
                                                                        }
                                                                        if (timers[10] > 1000) {
                                                                            timers[10] -= 1000;
                                                                            timeCounter.increment(-1);
                                                                        }
                                                                        if (timeCounter.value <= 0) {
                                                                            timerRunning = false;
                                                                        }
                                                                    }
                                                                    // Running out of time or asking to restart resets
                                                                    // the rack and score, and the clock restarts from
                                                                    // the limit.
                                                                    if (!timerRunning || restartRequested) {
                                                                        restartRequested = false;
                                                                        node.setNext(MatchState.createRackNode(0));
                                                                        node.complete();
                                                                        challengeScore.reset();
                                                                        if (Collisions.challengeTimeLimits[MatchState.challengeNumber()] != -1) {
                                                                            timerRunning = true;
                                                                            timeCounter.setValue(Collisions.challengeTimeLimits[MatchState.challengeNumber()]);
                                                                            timeCounter.setMode(2, 10);
                                                                        } else {
                                                                            timerRunning = false;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (MatchState.challengeNumber() >= 6) {
                                                                    if (!node.isDone(16)) {
                                                                        node.markDone(16);
                                                                        // Leftover seconds become score at 10 points each,
                                                                        // and the clock is drained to zero.
                                                                        challengeScore.increment(timeCounter.value * 10);
                                                                        timeCounter.increment(-timeCounter.value);
                                                                    }
                                                                    if (!node.isDone(32)) {
                                                                        node.markDone(32);
                                                                        int oldRank = ScoreManager.getChallengeRank(MatchState.challengeNumber());
                                                                        ScoreManager.setChallengeScore(MatchState.challengeNumber(), challengeScore.value);
                                                                        // Rank -1 and below do not count as earned; -2 on
                                                                        // the next challenge means locked, so a new higher
                                                                        // rank unlocks it.
                                                                        if (ScoreManager.getChallengeRank(MatchState.challengeNumber()) > -1
                                                                                && ScoreManager.getChallengeRank(MatchState.challengeNumber()) > oldRank) {
                                                                            showText(TextRenderer.formatNumbers(246,
                                                                                    new int[]{ScoreManager.getChallengeRank(MatchState.challengeNumber()) + 125}), 0,
                                                                                    0, -1, true, 10240, node, false);
                                                                            if (MatchState.challengeNumber() < 12
                                                                                    && ScoreManager.getChallengeRank(MatchState.challengeNumber() + 1) == -2) {
                                                                                ScoreManager.setChallengeRank(MatchState.challengeNumber() + 1, 0);
                                                                            }
                                                                        }
                                                                    }
                                                                    if (WCP20083D.distributorCode != 0 && !node.isWaiting(2048) && !node.isDone(8)) {
                                                                        node.markDone(8);
                                                                        if (ScoreManager.isDemo()) {
                                                                            if (WCP20083D.distributorCode != 353) {
                                                                                if (WCP20083D.distributorCode != 0) {
                                                                                    WCP20083D.showUpsell(1);
                                                                                }
                                                                            } else {
                                                                                startScreen(25, true, node, 8192);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    if ((node.flags & 0x200000) != 0) {
                                                                        showText(TextRenderer.getText(244), 0, 0, -1, true, 8192, node, false);
                                                                        if (ScoreManager.getChallengeRank(MatchState.challengeNumber() + 1) == -2) {
                                                                            ScoreManager.setChallengeRank(MatchState.challengeNumber() + 1, 0);
                                                                            showText(TextRenderer.getText(242), 0, 0, -1, true, 8192, node, false);
                                                                        }
                                                                    } else {
                                                                        showText(TextRenderer.getText(193), 0, 0, -1, true, 8192, node, false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    // In the first six challenges a failure replays the
                                                                    // intro; a pass or any later challenge goes to
                                                                    // screen 8.
                                                                    if (MatchState.challengeNumber() < 6 && (node.flags & 0x200000) == 0) {
                                                                        MatchState.startNode(MatchState.challengeIntro(MatchState.challengeNumber()));
                                                                    } else {
                                                                        openScreen(8);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case 3:
                                                            if (!node.isStarted()) {
                                                                if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    comboPots = 0;
                                                                    timerRunning = true;
                                                                    // Time attack always starts with 60 seconds and game
                                                                    // type 122.
                                                                    gameType = 122;
                                                                    timeCounter.setValue(60);
                                                                    timeCounter.setMode(2, 10);
                                                                    challengeScore.reset();
                                                                    prepareRound();
                                                                    resetGame();
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    MatchState.matchNode().setNext(MatchState.createPlayerTurn(0));
                                                                    node.complete();
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (!node.isDone(32)) {
                                                                    node.markDone(32);
                                                                    int[] rank = new int[1];
                                                                    rank[0] = ScoreManager.getTimeAttackRank();
                                                                    ScoreManager.submitTimeAttackScore(challengeScore.value);
                                                                    // The rank is shown only when it improved; 125 is
                                                                    // added as a text offset for the rank name.
                                                                    if (ScoreManager.getTimeAttackRank() > rank[0]) {
                                                                        rank[0] = ScoreManager.getTimeAttackRank() + 125;
                                                                        showText(TextRenderer.formatNumbers(246, rank), 0, 0, -1, true, 10240, node,
                                                                                false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(2048) && !node.isDone(8)) {
                                                                    node.markDone(8);
                                                                    if (ScoreManager.isDemo() && WCP20083D.distributorCode == 353) {
                                                                        startScreen(25, true, node, 8192);
                                                                    } else if (ScoreManager.isDemo() && WCP20083D.distributorCode != 0) {
                                                                        notifyEvent(1);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    openScreen(8);
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 134217728:
                                                    if (!node.isStarted()) {
                                                        if (!node.isDone(32)) {
                                                            node.markDone(32);
                                                            resetView();
                                                            showText(TextRenderer.getText(237), 23, MatchState.currentPlayer(), -1, true, 8192, node, false);
                                                            showInfoScreen(10, node, 8192, false);
                                                        }
                                                        if (!node.isWaiting(8192)) {
                                                            MatchState.beginTurn(0);
                                                            resetView();
                                                            node.complete();
                                                        }
                                                    }
                                                    if (node.isFinished()) {
                                                        if (!node.isDone(32)) {
                                                            node.markDone(32);
                                                            showText(TextRenderer.formatStrings(236,
                                                                    new String[]{getCharacterName(playerCharacters[MatchState.getLagWinner()])}), 23,
                                                                    MatchState.currentPlayer(), -1, true, -1, null, false);
                                                        }
                                                        if (!node.isWaiting(8192)) {
                                                            MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.getLagWinner()));
                                                            focusActive = false;
                                                        }
                                                    }
                                                    break;
                                                case 268435456:
                                                    // Bit 0x100000 marks the aiming phase of a shot; bit
                                                    // 0x200000 below marks the phase after the shot is
                                                    // struck.
                                                    if ((node.flags & 0x100000) != 0) {
                                                        if (!node.isStarted()) {
                                                            ShotController.updateAim(node);
                                                            if (!node.isDone(8)) {
                                                                node.markDone(8);
                                                                // Param 2 carries the foul flags left by the
                                                                // previous shot, and only human players are offered
                                                                // the foul choice screens; it is cleared after one
                                                                // use.
                                                                if (node.getParam(2) != 0 && MatchState.currentPlayer() < humanPlayers) {
                                                                    if ((node.getParam(2) & 0x40000) != 0) {
                                                                        if (MatchState.getRules() != 124) {
                                                                            if ((node.getParam(2) & 0x10000) != 0) {
                                                                                startScreen(38, true, node, 24576);
                                                                            } else {
                                                                                startScreen(35, true, node, 24576);
                                                                            }
                                                                        } else {
                                                                            startScreen(34, true, node, 24576);
                                                                        }
                                                                    } else if (MatchState.getRules() == 124) {
                                                                        startScreen(33, true, node, 24576);
                                                                    }
                                                                }
                                                                node.setParam(2, 0);
                                                            }
                                                            if (!node.isWaiting(16384) && !node.isDone(32)) {
                                                                node.markDone(32);
                                                                if ((MatchState.isOpeningShot() || MatchState.isBreak()) && MatchState.getMode() != 3) {
                                                                    showMessageBox(7, MatchState.currentPlayer(), 3000, true, -1, 8192, node, false);
                                                                    node.clearFlag(524288);
                                                                    restartRequested = false;
                                                                }
                                                                if ((node.flags & 0x200) != 0) {
                                                                    node.clearFlag(512);
                                                                    // group keeps only bits 29-30 of ballGroupMask,
                                                                    // which hold the assigned group.
                                                                    int group = ballGroupMask & 0x60000000;
                                                                    if (MatchState.getMode() != 3 && MatchState.getMode() != 2) {
                                                                        int otherText = 0;
                                                                        int groupText = 0;
                                                                        if (gameType != 124) {
                                                                            if (gameType == 123) {
                                                                                otherText = 216;
                                                                                groupText = 215;
                                                                            }
                                                                        } else {
                                                                            groupText = 214;
                                                                            otherText = 213;
                                                                        }
                                                                        if (humanPlayers == 1) {
                                                                            // With one human the message shows the group from
                                                                            // that human's side, so the text is flipped when the
                                                                            // computer is shooting.
                                                                            if (MatchState.currentPlayer() < humanPlayers ? group == 536870912
                                                                                    : group != 536870912) {
                                                                                groupText = otherText;
                                                                            }
                                                                        } else if (group == 536870912) {
                                                                            groupText = otherText;
                                                                        }
                                                                        showMessageBox(14, MatchState.currentPlayer(), -1, true, groupText, 8192, MatchState.currentShotNode(), false);
                                                                    }
                                                                }
                                                                if (MatchState.currentPlayer() < humanPlayers && MatchState.tutorialOn) {
                                                                    // This test is always true, so the later else branch
                                                                    // never runs.
                                                                    if (-1 == -1) {
                                                                        switch (gameMode) {
                                                                            case 0:
                                                                                if (!MatchState.tutorialFlags[1]) {
                                                                                    if (!MatchState.tutorialFlags[4]) {
                                                                                        if (MatchState.tutorialFlags[5]) {
                                                                                            showInfoScreen(5, null, -1, false);
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    showInfoScreen(4, null, -1, false);
                                                                                    break;
                                                                                }
                                                                                showInfoScreen(1, null, -1, false);
                                                                                break;
                                                                            case 6:
                                                                                if (MatchState.tutorialFlags[0] && MatchState.isBreak()) {
                                                                                    showInfoScreen(0, null, -1, false);
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        showInfoScreen(-1, null, -1, false);
                                                                    } else if (MatchState.tutorialFlags[-1]) {
                                                                        showInfoScreen(-1, null, -1, false);
                                                                    }
                                                                }
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                if (MatchState.hasBallInHand()) {
                                                                    setHudMode(0);
                                                                }
                                                                if (MatchState.getMode() == 0) {
                                                                    MatchState.saveGame(balls, MatchState.currentPlayer(), playerScores, frameScores,
                                                                            ballInHandMode, MatchState.currentShotNode(), ballGroupMask, gameType);
                                                                }
                                                                if (ballInHandMode != 2 && MatchState.currentPlayer() < humanPlayers) {
                                                                    changeState(6);
                                                                } else {
                                                                    changeState(0);
                                                                }
                                                                if (MatchState.currentPlayer() < humanPlayers) {
                                                                    restartRequested = false;
                                                                }
                                                                // 255583 clears the foul and status bits of the
                                                                // finished aim phase before the shot is taken.
                                                                node.clearFlag(255583);
                                                                node.complete();
                                                                if (MatchState.currentPlayer() < humanPlayers) {
                                                                    ShotController.aimVisible = true;
                                                                }
                                                            }
                                                        }
                                                        if (!node.isFinished()) {
                                                            if (timerRunning) {
                                                                // Time only runs out on the aiming phase; at zero
                                                                // the whole match ends.
                                                                if (timeCounter.value > 0) {
                                                                    if (frameDelta > 50) {
                                                                        timers[10] = (int) (timers[10] + 50.0F * ShotController.timeScale);
                                                                    } else {
                                                                        timers[10] = (int) (timers[10] + frameDelta * ShotController.timeScale);
                                                                    }
                                                                    if (timers[10] > 1000) {
                                                                        timers[10] -= 1000;
                                                                        timeCounter.increment(-1);
                                                                    }
                                                                } else {
                                                                    timeCounter.setValue(0);
                                                                    MatchState.matchNode().finish();
                                                                }
                                                            }
                                                            if (gameMode != 6) {
                                                                // Trace the aiming line to find the first ball hit
                                                                ShotController.aimVisible = true;
                                                                // A ghost copy of the cue ball travels ten times the
                                                                // aim direction for one 100-step trace, and the
                                                                // first contact gives the object ball and cut angle
                                                                // for the guide.
                                                                float dirX = ShotController.directionX(aimAngle);
                                                                float dirY = ShotController.directionY(aimAngle);
                                                                ghostBalls[0].resetMotion();
                                                                ghostBalls[0].setVelocity(dirX, dirY, 0.0F);
                                                                ghostBalls[0].setPosition(balls[0].position);
                                                                ghostBalls[0].velocity.scale(10.0F);
                                                                Collisions.beginStep(100.0F);
                                                                for (int i = ballCount - 1; i >= 0; i--) {
                                                                    ghostBalls[i].resetMotion();
                                                                    ghostBalls[i].motion.step(i, ghostBalls[i], 100.0F);
                                                                }
                                                                aimBall.trace(ghostBalls, ballCount, 100.0F);
                                                                Collisions.resolveCollisions(ghostBalls, 0.0F, 100.0F);
                                                                int contacts = aimBall.motion.getContactCount();
                                                                aimBall.setPosition(Collisions.getContactPoint());
                                                                boolean refocus;
                                                                // The focus camera retargets only when the ball
                                                                // being hit changed.
                                                                if (CameraDirector.getShot() == 14 && (contacts == 1 && focusedBall != aimBall.motion.getContactIndex()
                                                                        || contacts == 0 && focusedBall != -1)) {
                                                                    refocus = true;
                                                                } else {
                                                                    refocus = false;
                                                                }
                                                                if (contacts == 1) {
                                                                    focusedBall = aimBall.motion.getContactIndex();
                                                                    aimBall.motion.setContact(balls[focusedBall].position, balls[focusedBall].velocity);
                                                                    aimBall.velocity.normalize();
                                                                } else {
                                                                    focusedBall = -1;
                                                                }
                                                                aimBall.motion.collectContacts(ghostBalls);
                                                                if (focusedBall != -1) {
                                                                    balls[focusedBall].motion.contactNormal.normalize();
                                                                    // cutFactor is the cosine between the cue direction
                                                                    // and the contact normal: 1 is a full hit, lower
                                                                    // values are thinner cuts.
                                                                    cutFactor = aimBall.velocity.dot(balls[focusedBall].motion.contactNormal);
                                                                }
                                                                aimBall.state = 0;
                                                                if (CameraDirector.getShot() == 5 && CameraDirector.orbitAngle != ShotController.getViewAngle()) {
                                                                    CameraDirector.setShot(5, 500);
                                                                } else if (refocus) {
                                                                    CameraDirector.setShot(14, 500);
                                                                }
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            MatchState.finishShot();
                                                        }
                                                    }
                                                    if ((node.flags & 0x200000) != 0) {
                                                        if (node.isStarted()) {
                                                            if (!node.isFinished()) {
                                                                // In step mode the replay advances only when a step
                                                                // is requested.
                                                                if (!node.isWaiting(16384) && (!stepMode || stepRequested)) {
                                                                    ShotController.advance();
                                                                    float elapsed = ShotController.elapsed;
                                                                    for (int i = 0; i < pendingPointCount; i++) {
                                                                        // Point events are released when the replay reaches
                                                                        // their time; param 2 is in 1/256 ms units of
                                                                        // elapsed, so 512 is ready once elapsed reaches 2.
                                                                        if (pendingPointSteps[i].getParam(2) / 256.0F <= elapsed) {
                                                                            GameStep pointStep = pendingPointSteps[i];
                                                                            int points = pendingPoints[i][0];
                                                                            if (!MatchState.isFoul()) {
                                                                                if (MatchState.getMode() != 3 && MatchState.getMode() != 2) {
                                                                                    playerScores[MatchState.currentPlayer()].increment(points);
                                                                                } else {
                                                                                    challengeScore.increment(points);
                                                                                    if ((pointStep.flags & 0x400) != 0) {
                                                                                        comboPots++;
                                                                                        if (MatchState.getMode() != 3) {
                                                                                            if (MatchState.getMode() == 2) {
                                                                                                if (pointStep.isBonus()) {
                                                                                                    timeCounter.increment(15);
                                                                                                } else {
                                                                                                    timeCounter.increment(3);
                                                                                                }
                                                                                            }
                                                                                        } else if (!pointStep.isBonus()) {
                                                                                            timeCounter.increment(3);
                                                                                        } else {
                                                                                            timeCounter.increment(10);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // At most 10 floating labels exist; extra points
                                                                                // still count but show no label.
                                                                                if (MatchState.getMode() != 0 && floatingPointCount < 10) {
                                                                                    floatingPoints[floatingPointCount][0] = points;
                                                                                    floatingPoints[floatingPointCount][1] = getBonusTextId(pointStep);
                                                                                    floatingPoints[floatingPointCount][2] = 0;
                                                                                    floatingPointPositions[floatingPointCount].set(pointStep.getPosition());
                                                                                    int textId = getBonusTextId(pointStep);
                                                                                    if (textId == -1) {
                                                                                        floatingPointWidths[floatingPointCount] = TextRenderer.stringWidth("+" + Integer.toString(points));
                                                                                    } else {
                                                                                        floatingPointWidths[floatingPointCount] = TextRenderer.textWidth(textId);
                                                                                    }
                                                                                    floatingPointCount++;
                                                                                }
                                                                            }
                                                                            // The released entry is removed by shifting later
                                                                            // ones down; i is not stepped back, so the next
                                                                            // entry is checked next frame.
                                                                            for (int next = i + 1; next < pendingPointCount; next++) {
                                                                                pendingPoints[next - 1][0] = pendingPoints[next][0];
                                                                                pendingPoints[next - 1][1] = pendingPoints[next][1];
                                                                                pendingPointSteps[next - 1].copyFrom(pendingPointSteps[next]);
                                                                            }
                                                                            pendingPointCount--;
                                                                        }
                                                                    }
                                                                }
                                                                // When the replay and its messages finish, the final
                                                                // simulated positions are copied to the live balls.
                                                                if (!node.isWaiting(8192) && !node.isWaiting(256)) {
                                                                    for (int i = ballCount - 1; i >= 0; i--) {
                                                                        balls[i].state = simBalls[i].state;
                                                                        balls[i].position.x = simBalls[i].position.x;
                                                                        balls[i].position.y = simBalls[i].position.y;
                                                                        balls[i].position.z = simBalls[i].position.z;
                                                                    }
                                                                    node.finish();
                                                                    ballInHandMode = 2;
                                                                    // Ball in hand mode 2 is none; 0 is kitchen only
                                                                    // under rules 124 and 1 is anywhere.
                                                                    if (MatchState.hasBallInHand()) {
                                                                        if (MatchState.getRules() == 124) {
                                                                            ballInHandMode = 0;
                                                                        } else {
                                                                            ballInHandMode = 1;
                                                                        }
                                                                    }
                                                                    if (MatchState.isOpeningShot()) {
                                                                        comboPots = 0;
                                                                    }
                                                                    if (!MatchState.isLagShot()) {
                                                                        int nextFlags = 0;
                                                                        if (MatchState.isFoul()) {
                                                                            if (MatchState.isGroupShot() && gameType != 122) {
                                                                                nextFlags = 0 | 0x40000;
                                                                                if (MatchState.pottedEightBall() && MatchState.getRules() == 123) {
                                                                                    nextFlags |= 0x10000;
                                                                                }
                                                                            } else {
                                                                                if (gameType != 124) {
                                                                                    ballInHandMode = 1;
                                                                                }
                                                                                if (!MatchState.pottedEightBall()) {
                                                                                    if (MatchState.getRules() == 124 && !MatchState.hasBallInHand()) {
                                                                                        nextFlags = 64;
                                                                                    }
                                                                                } else {
                                                                                    // Potting the eight on a foul gives the frame to the
                                                                                    // opponent.
                                                                                    MatchState.setFrameWinner(MatchState.currentPlayer() ^ 1);
                                                                                }
                                                                                if (MatchState.pottedLastBall()) {
                                                                                    showEffect(9);
                                                                                }
                                                                            }
                                                                            int message = 229;
                                                                            if (!MatchState.hasBallInHand()) {
                                                                                if (!MatchState.pottedEightBall()) {
                                                                                    if (!MatchState.noBallHit()) {
                                                                                        if (MatchState.missedRail()) {
                                                                                            message = 234;
                                                                                        }
                                                                                    } else {
                                                                                        message = 233;
                                                                                    }
                                                                                } else {
                                                                                    message = 226;
                                                                                }
                                                                            } else {
                                                                                message = 218;
                                                                            }
                                                                            if (message != 229) {
                                                                                String[] args = new String[1];
                                                                                if (message == 218) {
                                                                                    args[0] = TextRenderer.formatStrings(218, new String[]{getCharacterName(playerCharacters[MatchState.currentPlayer()])});
                                                                                } else {
                                                                                    args[0] = TextRenderer.getText(message);
                                                                                }
                                                                                showText(TextRenderer.formatStrings(232, args), 18, MatchState.currentPlayer(), -1, true, 32768,
                                                                                        node, false);
                                                                            } else {
                                                                                showText(TextRenderer.getText(message), 18, MatchState.currentPlayer(), -1, true, 32768, node,
                                                                                        false);
                                                                            }
                                                                        } else {
                                                                            if (MatchState.isGroupShot()) {
                                                                                if (gameType != 122 && MatchState.pottedEightBall()) {
                                                                                    if (MatchState.getRules() == 124) {
                                                                                        MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.currentPlayer()));
                                                                                    } else {
                                                                                        nextFlags = 0 | 0x40000;
                                                                                        setHudMode(8);
                                                                                    }
                                                                                }
                                                                            } else if (MatchState.pottedEightBall()) {
                                                                                MatchState.setFrameWinner(MatchState.currentPlayer());
                                                                            }
                                                                            if (MatchState.pottedLastBall()) {
                                                                                MatchState.setFrameWinner(MatchState.currentPlayer());
                                                                            }
                                                                        }
                                                                        if (MatchState.isBreak()) {
                                                                            node.clearFlag(262144);
                                                                        }
                                                                        node.setParam(2, nextFlags);
                                                                        if (MatchState.getMode() == 0 && MatchState.currentPlayer() < humanPlayers && !MatchState.isOpeningShot()) {
                                                                            int[] args = new int[1];
                                                                            // Stats grow with spin (up to 30), cut thinness (up
                                                                            // to 50) and a flat 20; maxed stats unlock
                                                                            // achievements when no further gain happens.
                                                                            if (MatchState.improveStat(2, (int) (spinFactor * 30.0F))) {
                                                                                args[0] = 120;
                                                                                showText(TextRenderer.formatNumbers(248, args), 0, 0, 3000, true, 8192, MatchState.currentNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 2) == 100) {
                                                                                unlockAchievement(11);
                                                                            }
                                                                            if (MatchState.improveStat(0, (int) ((1.0F - cutFactor) * 50.0F))) {
                                                                                args[0] = 118;
                                                                                showText(TextRenderer.formatNumbers(248, args), 0, 0, 3000, true, 8192, MatchState.currentNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 0) == 100) {
                                                                                unlockAchievement(12);
                                                                            }
                                                                            if (MatchState.improveStat(1, 20)) {
                                                                                args[0] = 119;
                                                                                showText(TextRenderer.formatNumbers(248, args), 0, 0, 3000, true, 8192, MatchState.currentNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 1) == 100) {
                                                                                unlockAchievement(13);
                                                                            }
                                                                        }
                                                                        if (matchType == 2) {
                                                                            if (MatchState.challengeNumber() < 6) {
                                                                                if ((node.flags & Collisions.challengeGoalFlags[MatchState.challengeNumber()]) == Collisions.challengeGoalFlags[MatchState.challengeNumber()]
                                                                                        && !MatchState.isFoul()) {
                                                                                    MatchState.matchNode().setFlag(2097152);
                                                                                } else {
                                                                                    MatchState.matchNode().setFlag(1048576);
                                                                                }
                                                                                MatchState.matchNode().finish();
                                                                            } else {
                                                                                int remaining = 0;
                                                                                // z of -6.640625 marks balls still on the table;
                                                                                // once none remain the challenge ends.
                                                                                for (int i = 1; i < ballCount; i++) {
                                                                                    if (balls[i].position.z == -6.640625F) {
                                                                                        remaining++;
                                                                                        new StringBuffer().append("ball: ").append(i)
                                                                                                .append(" not potted").toString();
                                                                                    }
                                                                                }
                                                                                if (remaining == 0) {
                                                                                    MatchState.matchNode().finish();
                                                                                }
                                                                            }
                                                                            if (MatchState.isOpeningShot()) {
                                                                                node.clearFlag(524288);
                                                                            }
                                                                        } else if (MatchState.getMode() == 3 && MatchState.isOpeningShot()) {
                                                                            node.clearFlag(524288);
                                                                        }
                                                                        if (comboPots > 5) {
                                                                            unlockAchievement(8);
                                                                        }
                                                                        if (comboPots > 15) {
                                                                            unlockAchievement(9);
                                                                        }
                                                                        refreshTurn(MatchState.currentNode());
                                                                    } else {
                                                                        if (MatchState.isFoul()) {
                                                                            showText(TextRenderer.getText(235), 18, MatchState.currentPlayer(), -1, true, 8192, MatchState.lagNode(),
                                                                                    false);
                                                                        }
                                                                        if ((node.flags & 0x40) == 0) {
                                                                            if (MatchState.currentPlayer() == 0) {
                                                                                focusPoint.set(balls[0].position);
                                                                                // After player 0's lag, the camera focuses at a
                                                                                // fixed x so the second player can see the cue ball;
                                                                                // the winner is decided after player 1.
                                                                                focusPoint.x = 53.8125F;
                                                                                focusActive = true;
                                                                                node.setFlag(524288);
                                                                                resetView();
                                                                            } else if (MatchState.getLagDistance(0) < MatchState.getLagDistance(1)) {
                                                                                MatchState.setLagWinner(0);
                                                                            } else {
                                                                                MatchState.setLagWinner(1);
                                                                            }
                                                                        } else {
                                                                            MatchState.setLagWinner(MatchState.currentPlayer() ^ 1);
                                                                        }
                                                                        refreshTurn(MatchState.currentNode());
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            if (!node.isDone(32)) {
                                                                // Run the whole shot ahead of time, then judge it
                                                                simulating = true;
                                                                try {
                                                                    // The whole shot runs at once on simBalls before the
                                                                    // replay; any Throwable just stops the simulation.
                                                                    while (simulateStep(simBalls, ballCount) != 0) {}
                                                                } catch (Throwable ignored) {}
                                                                ShotController.resetRequested = true;
                                                                ShotController.stepIndex = 0;
                                                                simulating = false;
                                                                if (MatchState.lagNode() == null) {
                                                                    int type = gameType;
                                                                    shotCounts[MatchState.currentPlayer()]++;
                                                                    switch (type) {
                                                                        case 122:
                                                                            {
                                                                                GameStep shot = MatchState.currentShotNode();
                                                                                int pottedMask = MatchState.getPottedMask();
                                                                                // A legal nine-ball shot must pot or reach one
                                                                                // cushion, four on the break; a push needs none.
                                                                                int requiredCushions = 1;
                                                                                if (MatchState.isBreak()) {
                                                                                    requiredCushions = 4;
                                                                                }
                                                                                if (MatchState.isPush()) {
                                                                                    requiredCushions = 0;
                                                                                }
                                                                                boolean badContact;
                                                                                if (!MatchState.hitNoBall() && !MatchState.hitWrongBall() || MatchState.isPush()) {
                                                                                    badContact = false;
                                                                                } else {
                                                                                    badContact = true;
                                                                                }
                                                                                boolean cuePotted = MatchState.findPottedBall(0, 0) != -1;
                                                                                boolean ninePotted = MatchState.findPottedBall(0, 9) != -1;
                                                                                // A potted nine is not won if the contact was bad or
                                                                                // the cue ball was also potted.
                                                                                boolean nineLost = ninePotted && (badContact || cuePotted);
                                                                                boolean noCushion = MatchState.cushionHits() < requiredCushions && !MatchState.isPush() && pottedMask == 0;
                                                                                if (!badContact && !cuePotted && !nineLost && !noCushion) {
                                                                                    if (!MatchState.isPush()) {
                                                                                        if (pottedMask != 0) {
                                                                                            if (ninePotted) {
                                                                                                shot.setFlag(8192);
                                                                                            }
                                                                                            shot.clearFlag(524288);
                                                                                        } else {
                                                                                            shot.setFlag(524288);
                                                                                        }
                                                                                    } else {
                                                                                        shot.clearFlag(4096);
                                                                                        shot.setFlag(2048);
                                                                                    }
                                                                                } else {
                                                                                    shot.setFlag(64);
                                                                                    shot.setFlag(524288);
                                                                                    if (badContact) {
                                                                                        shot.setFlag(32768);
                                                                                    }
                                                                                    if (cuePotted) {
                                                                                        shot.setFlag(131072);
                                                                                    }
                                                                                    if (noCushion) {
                                                                                        shot.setFlag(16384);
                                                                                    }
                                                                                    if (ninePotted) {
                                                                                        shot.setFlag(8192);
                                                                                    }
                                                                                }
                                                                                setTargetBalls(0);
                                                                                break;
                                                                            }
                                                                        case 123:
                                                                            {
                                                                                GameStep shot = MatchState.currentShotNode();
                                                                                int group = ballGroupMask;
                                                                                int pottedMask = MatchState.getPottedMask();
                                                                                int pottedMaskAgain = MatchState.getPottedMask();
                                                                                int ball = ballCount - 1;
                                                                                int onTable = 0;
                                                                                for (; ball > 0; ball--) {
                                                                                    // A ball is on the table when state bits 1-3 are
                                                                                    // clear; onTable gets one bit per ball index.
                                                                                    if ((simBalls[ball].state & 0xe) == 0) {
                                                                                        onTable |= 1 << ball;
                                                                                    }
                                                                                }
                                                                                int requiredCushions = 1;
                                                                                if (MatchState.isBreak()) {
                                                                                    requiredCushions = 4;
                                                                                }
                                                                                int pottedCount = MatchState.getPottedCount();
                                                                                boolean wrongBall = MatchState.hitWrongBall();
                                                                                boolean cuePotted = MatchState.findPottedBall(0, 0) != -1;
                                                                                boolean eightPotted = MatchState.findPottedBall(0, 8) != -1;
                                                                                boolean eightLost = eightPotted
                                                                                        && (MatchState.findEarlyPot(0, 8) != -1 || wrongBall || cuePotted);
                                                                                boolean noCushion = MatchState.cushionHits() < requiredCushions && pottedMask == 0;
                                                                                if (eightPotted) {
                                                                                    shot.setFlag(65536);
                                                                                }
                                                                                if (!wrongBall && !cuePotted && !eightLost && !noCushion) {
                                                                                    if (pottedCount > 0) {
                                                                                        // Groups are assigned only after the break and while
                                                                                        // undecided (both bits 29 and 30 set): potting only
                                                                                        // balls 1-7 gives one group, only 9-15 the other.
                                                                                        if (!MatchState.isBreak() && (group & 0x60000000) == 1610612736) {
                                                                                            if ((pottedMaskAgain & 0xfe) != 0 && (pottedMaskAgain & 0xfe00) == 0) {
                                                                                                shot.setFlag(512);
                                                                                                ballGroupMask = 536870912;
                                                                                            } else if ((pottedMaskAgain & 0xfe00) != 0
                                                                                                    && (pottedMaskAgain & 0xfe) == 0) {
                                                                                                shot.setFlag(512);
                                                                                                ballGroupMask = 1073741824;
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        shot.setFlag(524288);
                                                                                    }
                                                                                } else {
                                                                                    shot.setFlag(64);
                                                                                    shot.setFlag(524288);
                                                                                    if (wrongBall) {
                                                                                        shot.setFlag(32768);
                                                                                    }
                                                                                    if (cuePotted) {
                                                                                        shot.setFlag(131072);
                                                                                    }
                                                                                    // A lost eight on the break without a cue pot is not
                                                                                    // treated as a foul.
                                                                                    if (eightLost && MatchState.isBreak() && !cuePotted) {
                                                                                        shot.clearFlag(64);
                                                                                        shot.clearFlag(524288);
                                                                                    }
                                                                                    if (noCushion) {
                                                                                        shot.setFlag(16384);
                                                                                    }
                                                                                }
                                                                                setTargetBalls(onTable);
                                                                                break;
                                                                            }
                                                                        case 124:
                                                                            {
                                                                                int group = ballGroupMask;
                                                                                GameStep shot = MatchState.currentShotNode();
                                                                                int pottedMask = MatchState.getPottedMask();
                                                                                int ball = ballCount - 1;
                                                                                int onTable = 0;
                                                                                for (; ball > 0; ball--) {
                                                                                    if ((simBalls[ball].state & 0xe) == 0) {
                                                                                        onTable |= 1 << ball;
                                                                                    }
                                                                                }
                                                                                int requiredCushions = 1;
                                                                                int ownOnTable = onTable & group;
                                                                                if (MatchState.isBreak() || 0 != 0) {
                                                                                    requiredCushions = 0;
                                                                                }
                                                                                int pottedCount = MatchState.getPottedCount();
                                                                                boolean noCushion = MatchState.cushionHits() < requiredCushions && pottedMask == 0;
                                                                                boolean badContact = MatchState.hitWrongBall() && 0 == 0 || MatchState.hitNoBall();
                                                                                boolean cuePotted = MatchState.findPottedBall(0, 0) != -1;
                                                                                boolean eightPotted = MatchState.findPottedBall(0, 8) != -1;
                                                                                boolean eightLost = eightPotted
                                                                                        && (badContact || ownOnTable != 0 || cuePotted);
                                                                                if (eightPotted) {
                                                                                    shot.setFlag(65536);
                                                                                }
                                                                                if (!badContact && !cuePotted && !eightLost && !noCushion) {
                                                                                    if (pottedCount <= 0 && 0 == 0) {
                                                                                        shot.setFlag(524288);
                                                                                    } else if (!MatchState.isBreak() && 0 == 0
                                                                                            && (group & 0x60000000) == 1610612736) {
                                                                                        if ((pottedMask & 0xfe) != 0 && (pottedMask & 0xfe00) == 0) {
                                                                                            ballGroupMask = 536870912;
                                                                                            shot.setFlag(512);
                                                                                        } else if ((pottedMask & 0xfe00) != 0
                                                                                                && (pottedMask & 0xfe) == 0) {
                                                                                            ballGroupMask = 1073741824;
                                                                                            shot.setFlag(512);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    shot.setFlag(64);
                                                                                    shot.setFlag(524288);
                                                                                    if (badContact) {
                                                                                        shot.setFlag(32768);
                                                                                    }
                                                                                    if (cuePotted) {
                                                                                        shot.setFlag(131072);
                                                                                    }
                                                                                    if (eightLost && MatchState.isBreak()) {
                                                                                        // These calls pass the inverse masks, not the bits
                                                                                        // themselves.
                                                                                        shot.clearFlag(-65);
                                                                                        shot.clearFlag(-524289);
                                                                                    }
                                                                                    if (noCushion) {
                                                                                        shot.setFlag(16384);
                                                                                    }
                                                                                }
                                                                                setTargetBalls(onTable);
                                                                                break;
                                                                            }
                                                                        default:
                                                                            break;
                                                                    }
                                                                } else {
                                                                    // Lag shot: measure how close the cue ball stopped to the head rail
                                                                    GameStep shot = MatchState.currentShotNode();
                                                                    int contact = MatchState.findContact(0, 0, 512);
                                                                    if (contact != -1) {
                                                                        if (MatchState.getContactKind(contact) != 3) {
                                                                            shot.flags |= 0x40;
                                                                        }
                                                                    } else {
                                                                        shot.flags |= 0x40;
                                                                    }
                                                                    if (MatchState.findContact(contact + 1, 0, 512) != -1) {
                                                                        shot.flags |= 0x40;
                                                                    }
                                                                    // Lag distance is how far the cue ball stopped from
                                                                    // y = -169.375; it is stored times 128 as an int.
                                                                    float distance = simBalls[0].position.y + 169.375F;
                                                                    if (distance < 0.0F) {
                                                                        distance = -distance;
                                                                    }
                                                                    if (distance < 21.171875F && (shot.flags & 0x40) == 0) {
                                                                        unlockAchievement(0);
                                                                    }
                                                                    MatchState.setLagDistance(MatchState.currentPlayer(), (int) (distance * 128.0F));
                                                                }
                                                                int totalPoints = 0;
                                                                for (int i = 0; i < pendingPointCount; i++) {
                                                                    totalPoints += pendingPoints[i][0];
                                                                }
                                                                if (totalPoints > 2000) {
                                                                    unlockAchievement(6);
                                                                }
                                                                if (totalPoints > 4000) {
                                                                    unlockAchievement(7);
                                                                }
                                                                ShotController.aimVisible = false;
                                                                node.markDone(32);
                                                                if (isScreenOpen(28, -1)) {
                                                                    nextMessage();
                                                                }
                                                                for (int i = ballCount - 1; i >= 0; i--) {
                                                                    balls[i].lastPocket = -1;
                                                                }
                                                                ShotController.elapsed = 0.0F;
                                                            }
                                                            ShotController.updateRolling(node);
                                                            if (!node.isWaiting(8192)) {
                                                                node.complete();
                                                                changeState(5);
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            ShotController.stopRolling();
                                                            if (!node.isWaiting(8192)) {
                                                                if ((MatchState.getMode() == 2 || MatchState.getMode() == 3) && MatchState.isFoul()) {
                                                                    MatchState.matchNode().finish();
                                                                    timeCounter.setValue(0);
                                                                }
                                                                MatchState.beginTurn(MatchState.currentPlayer());
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 536870912:
                                                    if (!node.isWaiting(32768)) {
                                                        if (!node.isStarted()) {
                                                            if (!node.isDone(32)) {
                                                                resetGame();
                                                                node.markDone(32);
                                                            }
                                                            ShotController.updateFrameEnd(node);
                                                            if (!node.isWaiting(8192)) {
                                                                node.setNext(MatchState.createRackNode(MatchState.getBreaker()));
                                                                MatchState.currentShotNode().setFlag(262144);
                                                                node.complete();
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            if (!node.isDone(32)) {
                                                                node.markDone(32);
                                                                for (int i = 0; i < ballCount; i++) {
                                                                    // Clearing the table hides each ball and parks it at
                                                                    // a common point above the bed.
                                                                    balls[i].state |= 0xe;
                                                                    balls[i].placeAt(0.0F, 0.0F, 13.28125F);
                                                                }
                                                                if (MatchState.getMode() != 3) {
                                                                    int frameWinner = MatchState.getFrameWinner();
                                                                    framesWon[MatchState.getFrameWinner()]++;
                                                                    int matchWinner = -1;
                                                                    // A winner is settled as soon as the other player
                                                                    // cannot catch up even by winning every remaining
                                                                    // frame: 3 of 5 frames played at 2-1 leaves 2, so
                                                                    // 0+2<3 is false while 3-0 decides it.
                                                                    int remaining = totalFrames - (framesWon[0] + framesWon[1]);
                                                                    if (framesWon[0] + remaining < framesWon[1]) {
                                                                        matchWinner = 1;
                                                                    }
                                                                    if (framesWon[1] + remaining < framesWon[0]) {
                                                                        matchWinner = 0;
                                                                    }
                                                                    if (matchWinner != -1) {
                                                                        MatchState.setMatchWinner(matchWinner);
                                                                    }
                                                                    if (matchType == 0) {
                                                                        ScoreManager.setRecord(ScoreManager.getRecordCount(), 0,
                                                                                new ScoreManager((byte) playerCharacters[0], (byte) playerCharacters[1],
                                                                                (byte) framesWon[0], (byte) framesWon[1]));
                                                                        if (matchWinner != -1) {
                                                                            if (MatchState.getMode() != 0) {
                                                                                MatchState.matchNode().finish();
                                                                            } else {
                                                                                ScoreManager.addMatchWin();
                                                                            }
                                                                        }
                                                                    }
                                                                    if (MatchState.getMatchWinner() == -1) {
                                                                        (new String[1])[0] = getCharacterName(playerCharacters[0]);
                                                                        (new String[1])[0] = getCharacterName(playerCharacters[1]);
                                                                        String[] args = {getCharacterName(playerCharacters[frameWinner])};
                                                                        showText(new StringBuffer().append(TextRenderer.formatStrings(240, args))
                                                                                .append("\n").append(getCharacterName(playerCharacters[0]))
                                                                                .append(": ").append(framesWon[0]).append("\n")
                                                                                .append(getCharacterName(playerCharacters[1])).append(": ")
                                                                                .append(framesWon[1]).toString(), 0, 0, -1,
                                                                                true, 8192, node, false);
                                                                        if (frameWinner < humanPlayers) {
                                                                            playSound(18, 0);
                                                                        }
                                                                    }
                                                                } else {
                                                                    GameStep firstTurn = MatchState.createPlayerTurn(0);
                                                                    MatchState.matchNode().setNext(firstTurn);
                                                                    // Time attack rotates the game type 122, 123, 124
                                                                    // and back, and adds 20 seconds for each cleared
                                                                    // rack.
                                                                    int nextType = MatchState.matchNode().getParam(2) + 1;
                                                                    if (nextType > 124) {
                                                                        nextType = 122;
                                                                    }
                                                                    timeCounter.increment(20);
                                                                    MatchState.matchNode().setParam(2, nextType);
                                                                }
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                if (MatchState.getMatchWinner() != -1) {
                                                                    MatchState.frameNode().finish();
                                                                }
                                                                node.endFrame();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 1073741824:
                                                    if (!node.isWaiting(32768)) {
                                                        if (!node.isStarted()) {
                                                            ShotController.updateMatchStart(node);
                                                            if (!node.isDone(8)) {
                                                                prepareRound();
                                                                frameScores[0].reset();
                                                                frameScores[1].reset();
                                                                framesWon[1] = 0;
                                                                framesWon[0] = 0;
                                                                startScreen(24, true, node, 8192);
                                                                node.markDone(8);
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                resetView();
                                                                node.setNext(MatchState.createLagNode());
                                                                node.complete();
                                                            }
                                                        } else if (!node.isFinished()) {
                                                            // While the match runs, every new frame is broken by
                                                            // the other player from the previous breaker.
                                                            MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.getBreaker() ^ 1));
                                                        }
                                                        if (node.isFinished()) {
                                                            if (!node.isDone(16)) {
                                                                node.markDone(16);
                                                                int winner = MatchState.getMatchWinner();
                                                                if (winner < humanPlayers) {
                                                                    playSound(19, 0);
                                                                }
                                                                showMessageBox(22, winner, -1, true, winner, 8192, node, false);
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                // Mode 1 always ends here; mode 0 ends when player 1
                                                                // won or the match was flagged finished.
                                                                if (MatchState.getMode() == 1 || MatchState.getMode() == 0
                                                                        && (MatchState.getMatchWinner() == 1 || (MatchState.matchNode().flags & 0x200000) != 0)) {
                                                                    MatchState.matchNode().finish();
                                                                }
                                                                node.endMatch();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        int input = 0;
                                        if (!messageShowing) {
                                            // Only one edge press counts per frame, checked in the
                                            // order 0, 5, 6, 7, 1; back overrides all of them with
                                            // -1.
                                            if (keyPressedFlags[0] == 0) {
                                                if (keyPressedFlags[5] == 0) {
                                                    if (keyPressedFlags[6] == 0) {
                                                        if (keyPressedFlags[7] == 0) {
                                                            if (keyPressedFlags[1] != 0) {
                                                                input = 5;
                                                            }
                                                        } else {
                                                            input = 4;
                                                        }
                                                    } else {
                                                        input = 2;
                                                    }
                                                }
                                            } else {
                                                input = 1;
                                            }
                                            if (keyPressedFlags[2] != 0 && (gameMode == 0 || gameMode == 1 || gameMode == 3 || gameMode == 7)) {
                                                CameraDirector.nextShot();
                                            }
                                            if (backPressed) {
                                                input = -1;
                                                if (TextRenderer.currentMessageId == 44) {
                                                    CameraDirector.cutTo(10);
                                                    restartRequested = true;
                                                    requestRepaint();
                                                }
                                                backPressed = false;
                                            }
                                        } else {
                                            input = 0;
                                        }
                                        boolean computerTurn;
                                        if (MatchState.currentPlayer() < humanPlayers) {
                                            computerTurn = false;
                                        } else {
                                            computerTurn = true;
                                        }
                                        modeInput: switch (gameMode) {
                                            case 0:
                                                {
                                                    if (!computerTurn) {
                                                        // Rotation combines the two direction timers at full
                                                        // speed with a second pair at a quarter speed for
                                                        // fine aiming.
                                                        int rotation = 0 + (keyHoldTimers[16] - keyHoldTimers[18]) + (keyHoldTimers[3] - keyHoldTimers[4] >> 2);
                                                        if (rotation != 0) {
                                                            aimChanged = true;
                                                        }
                                                        CameraDirector.rotate(rotation);
                                                        if (CameraDirector.getShot() != 0 && CameraDirector.getShot() != 1) {
                                                            if (CameraDirector.getShot() == 5) {
                                                                // The orbit camera angle is clamped to plus or minus
                                                                // 80 degrees; the other shots change zoom within
                                                                // 2400 to 2800.
                                                                CameraDirector.orbitAngle += (float) (keyHoldTimers[19] - keyHoldTimers[17] << 1);
                                                                if (!(CameraDirector.orbitAngle > 80.0F)) {
                                                                    if (CameraDirector.orbitAngle < -80.0F) {
                                                                        CameraDirector.orbitAngle = -80.0F;
                                                                    }
                                                                } else {
                                                                    CameraDirector.orbitAngle = 80.0F;
                                                                }
                                                            }
                                                        } else {
                                                            cameraDistance += keyHoldTimers[19] - keyHoldTimers[17];
                                                            if (cameraDistance > 2800) {
                                                                cameraDistance = 2800;
                                                            }
                                                            if (cameraDistance < 2400) {
                                                                cameraDistance = 2400;
                                                            }
                                                        }
                                                        if (input != 1) {
                                                            if (input != 2) {
                                                                if (input == 4) {
                                                                    if (gameType != 122) {
                                                                        int variant = ruleVariant;
                                                                        // ruleVariant is taken down by 4 for type 123, and
                                                                        // 17 and 18 then limit cycling to balls 1-7 or 9-15.
                                                                        if (gameType == 123) {
                                                                            variant -= 4;
                                                                        }
                                                                        int candidate = selectedBall + 1;
                                                                        int lastBall = ballCount - 1;
                                                                        int firstBall = 1;
                                                                        if (variant != 17) {
                                                                            if (variant == 18) {
                                                                                firstBall = 9;
                                                                            }
                                                                        } else {
                                                                            lastBall = 7;
                                                                        }
                                                                        if (selectedBall > lastBall || selectedBall < firstBall) {
                                                                            candidate = firstBall + 1;
                                                                            selectedBall = firstBall;
                                                                        }
                                                                        int ball;
                                                                        if (candidate <= lastBall) {
                                                                            ball = candidate;
                                                                        } else {
                                                                            ball = firstBall;
                                                                        }
                                                                        // Cycle to the next ball of the player's group still on the table
                                                                        while (true) {
                                                                            // The loop skips balls that are off the table or
                                                                            // outside the group mask; if none qualifies it ends
                                                                            // back on the current ball.
                                                                            if (ball != selectedBall) {
                                                                                if ((balls[ball].state & 0xe) != 0
                                                                                        || (ballGroupMask & 1 << ball) == 0) {
                                                                                    if (++ball > lastBall) {
                                                                                        ball = firstBall;
                                                                                    }
                                                                                    continue;
                                                                                }
                                                                                selectedBall = ball;
                                                                            } else {
                                                                                selectedBall = ball;
                                                                            }
                                                                            aimAtBall(ball);
                                                                            break;
                                                                        }
                                                                    } else {
                                                                        aimAtBall(-1);
                                                                        if (CameraDirector.getShot() == 0) {
                                                                            CameraDirector.setShot(0, 500);
                                                                        }
                                                                    }
                                                                    if (CameraDirector.getShot() == 0) {
                                                                        CameraDirector.setShot(0, 500);
                                                                    }
                                                                    aimChanged = true;
                                                                }
                                                            } else {
                                                                changeState(1);
                                                            }
                                                        } else if (!MatchState.assistMode) {
                                                            changeState(3);
                                                        } else {
                                                            changeState(7);
                                                        }
                                                        if (input == -1 && ballInHandMode != 2 && TextRenderer.currentMessageId == 9) {
                                                            changeState(6);
                                                        }
                                                        break;
                                                    }
                                                    takeShot();
                                                    break;
                                                }
                                            case 1:
                                                if (keyHoldTimers[16] != 0) {
                                                    spinX -= keyHoldTimers[16] << 3;
                                                    if (spinX < -768) {
                                                        spinX = -768;
                                                    }
                                                    // Spin stays within a disc of radius 768 (589824 is
                                                    // 768 squared); going past the edge keeps the moved
                                                    // axis and fits the other to the circle.
                                                    if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0) {
                                                        int sign;
                                                        if (spinY >= 0) {
                                                            sign = 1;
                                                        } else {
                                                            sign = -1;
                                                        }
                                                        spinY = sign * (int) Math.sqrt(589824 - spinX * spinX);
                                                    }
                                                }
                                                if (keyHoldTimers[18] != 0) {
                                                    spinX += keyHoldTimers[18] << 3;
                                                    if (spinX > 768) {
                                                        spinX = 768;
                                                    }
                                                    if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0) {
                                                        int sign;
                                                        if (spinY < 0) {
                                                            sign = -1;
                                                        } else {
                                                            sign = 1;
                                                        }
                                                        spinY = sign * (int) Math.sqrt(589824 - spinX * spinX);
                                                    }
                                                }
                                                if (keyHoldTimers[19] != 0) {
                                                    spinY -= keyHoldTimers[19] << 3;
                                                    if (spinY < -768) {
                                                        spinY = -768;
                                                    }
                                                    if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0) {
                                                        int sign;
                                                        if (spinX < 0) {
                                                            sign = -1;
                                                        } else {
                                                            sign = 1;
                                                        }
                                                        spinX = sign * (int) Math.sqrt(589824 - spinY * spinY);
                                                    }
                                                }
                                                if (keyHoldTimers[17] != 0) {
                                                    spinY += keyHoldTimers[17] << 3;
                                                    if (spinY > 768) {
                                                        spinY = 768;
                                                    }
                                                    if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0) {
                                                        int sign;
                                                        if (spinX < 0) {
                                                            sign = -1;
                                                        } else {
                                                            sign = 1;
                                                        }
                                                        spinX = sign * (int) Math.sqrt(589824 - spinY * spinY);
                                                    }
                                                }
                                                if (keyPressedFlags[7] != 0) {
                                                    if (spinMode != 0) {
                                                        spinMode = 0;
                                                    } else {
                                                        spinMode = 6;
                                                    }
                                                }
                                                if (input != 1) {
                                                    if (input != -1 && input != 2) {
                                                        break;
                                                    }
                                                    spinY = 0;
                                                    spinX = 0;
                                                    changeState(0);
                                                    break;
                                                }
                                                if (!MatchState.assistMode) {
                                                    changeState(3);
                                                    break;
                                                }
                                                changeState(7);
                                                break;
                                            case 3:
                                                if (input == 1 && shotPower > 0.0F) {
                                                    takeShot();
                                                    break;
                                                }
                                                if (powerDirection > 0) {
                                                    // The power meter swings 0 to 2000 ms and back,
                                                    // mapped linearly onto power 0 to 15.
                                                    powerOscillation += 1 * frameDelta / 1;
                                                } else {
                                                    powerOscillation -= 1 * frameDelta / 1;
                                                }
                                                if (powerOscillation >= 0) {
                                                    if (powerOscillation > 2000) {
                                                        powerOscillation = 2000;
                                                        powerDirection = -1;
                                                    }
                                                } else {
                                                    powerOscillation = 0;
                                                    powerDirection = 1;
                                                }
                                                shotPower = powerOscillation * 15.0F / 2000.0F;
                                                powerBarHeight = (int) (images[5].getHeight() * shotPower / 15.0F);
                                                if (input == -1) {
                                                    if (!MatchState.assistMode) {
                                                        changeState(0);
                                                        break;
                                                    }
                                                    changeState(7);
                                                }
                                                break;
                                            case 5:
                                                stepRequested = false;
                                                if (input == 1) {
                                                    stepRequested = true;
                                                }
                                                break;
                                            case 6:
                                                if (!computerTurn) {
                                                    Vec3 position = balls[0].position;
                                                    boolean moved = false;
                                                    float dx = (keyHoldTimers[16] - keyHoldTimers[18]) * 0.1F;
                                                    float dy = (keyHoldTimers[17] - keyHoldTimers[19]) * 0.1F;
                                                    if (dx != 0.0F) {
                                                        moved = true;
                                                    }
                                                    if (dy != 0.0F) {
                                                        moved = true;
                                                    }
                                                    if (moved) {
                                                        balls[0].placeAt(position.x + dx, position.y + dy, position.z);
                                                        float maxY;
                                                        // The cue ball may be placed anywhere in mode 1 but
                                                        // only behind y -91.33 in mode 0, always inside the
                                                        // cushions.
                                                        if (ballInHandMode != 0) {
                                                            maxY = 168.875F;
                                                        } else {
                                                            maxY = -91.328125F;
                                                        }
                                                        float y = balls[0].position.y;
                                                        float x = balls[0].position.x;
                                                        if (!(y < -168.875F)) {
                                                            if (y > maxY) {
                                                                balls[0].position.y = maxY;
                                                            }
                                                        } else {
                                                            balls[0].position.y = -168.875F;
                                                        }
                                                        if (!(x > 80.21875F)) {
                                                            if (x < -80.21875F) {
                                                                balls[0].position.x = -80.21875F;
                                                            }
                                                        } else {
                                                            balls[0].position.x = 80.21875F;
                                                        }
                                                        checkCueBallPlacement(0);
                                                    }
                                                    if (input == 1 && checkCueBallPlacement(0)) {
                                                        changeState(0);
                                                    }
                                                    break;
                                                }
                                                changeState(0);
                                                break;
                                            case 7:
                                                {
                                                    float previousPower = savedPower;
                                                    if (keyHoldTimers[19] != 0) {
                                                        // Hold timers up to 100 move power by at most about
                                                        // 0.78 per frame, kept within 0 to 15.
                                                        savedPower -= keyHoldTimers[19] / 128.0F;
                                                    }
                                                    if (keyHoldTimers[17] != 0) {
                                                        savedPower += keyHoldTimers[17] / 128.0F;
                                                    }
                                                    if (previousPower != savedPower) {
                                                        aimChanged = true;
                                                        if (savedPower > 15.0F) {
                                                            savedPower = 15.0F;
                                                        }
                                                        if (savedPower < 0.0F) {
                                                            savedPower = 0.0F;
                                                        }
                                                    }
                                                    shotPower = savedPower;
                                                    powerBarHeight = (int) (images[5].getHeight() * shotPower / 15.0F);
                                                    shownPowerBarHeight = powerBarHeight;
                                                    if (input == 1 && shotPower > 0.0F) {
                                                        savedPower = shotPower;
                                                        changeState(3);
                                                    }
                                                    if (input < 0) {
                                                        changeState(0);
                                                    }
                                                    break;
                                                }
                                            case 8:
                                                switch (debugMode) {
                                                    case 1:
                                                        if ((keysDown & 2) != 0) {
                                                            if (matchType == 2) {
                                                                if (MatchState.challengeNumber() >= 6) {
                                                                    if (ScoreManager.getChallengeRank(MatchState.challengeNumber()) == 2) {
                                                                        // The debug win sets the score to the next rank's
                                                                        // threshold, or the top threshold if rank 2 is
                                                                        // already reached.
                                                                        challengeScore.setValue(Collisions.challengeRankScores[MatchState.challengeNumber()][ScoreManager.getChallengeRank(MatchState.challengeNumber())]);
                                                                    } else {
                                                                        challengeScore.setValue(Collisions.challengeRankScores[MatchState.challengeNumber()][ScoreManager.getChallengeRank(MatchState.challengeNumber()) + 1]);
                                                                    }
                                                                    timeCounter.setValue(0);
                                                                    MatchState.matchNode().finish();
                                                                } else {
                                                                    MatchState.matchNode().setFlag(2097152);
                                                                    MatchState.matchNode().finish();
                                                                }
                                                            } else if (matchType == 3) {
                                                                if (ScoreManager.getTimeAttackRank() == 2) {
                                                                    challengeScore.setValue(Collisions.timeAttackRankScores[ScoreManager.getTimeAttackRank()]);
                                                                } else {
                                                                    challengeScore.setValue(Collisions.timeAttackRankScores[ScoreManager.getTimeAttackRank() + 1]);
                                                                }
                                                                timeCounter.setValue(0);
                                                                MatchState.matchNode().finish();
                                                            } else if (MatchState.lagNode() == null) {
                                                                MatchState.endFrame();
                                                                MatchState.setFrameWinner(0);
                                                            } else {
                                                                MatchState.setLagWinner(0);
                                                            }
                                                            changeState(stateBeforeDebug);
                                                            debugMode = -1;
                                                        }
                                                        if ((keysDown & 4) != 0) {
                                                            if (matchType != 2 && matchType != 3) {
                                                                if (MatchState.lagNode() == null) {
                                                                    MatchState.endFrame();
                                                                    MatchState.setFrameWinner(1);
                                                                } else {
                                                                    MatchState.setLagWinner(1);
                                                                }
                                                            } else {
                                                                timeCounter.setValue(0);
                                                                MatchState.matchNode().finish();
                                                            }
                                                            changeState(stateBeforeDebug);
                                                            debugMode = -1;
                                                        }
                                                        break modeInput;
                                                    case 2:
                                                        if (input == 1) {
                                                            selectedBall++;
                                                            if (selectedBall >= ballCount) {
                                                                selectedBall = 0;
                                                            }
                                                        }
                                                        if (input == -1) {
                                                            selectedBall--;
                                                            if (selectedBall < 0) {
                                                                selectedBall = ballCount - 1;
                                                            }
                                                        }
                                                        if ((keysDown & 8) != 0) {
                                                            nudgeBall(selectedBall, 1);
                                                        }
                                                        if ((keysDown & 2) != 0) {
                                                            nudgeBall(selectedBall, 2);
                                                        }
                                                        if ((keysDown & 0x10) != 0) {
                                                            nudgeBall(selectedBall, 3);
                                                        }
                                                        if ((keysDown & 4) != 0) {
                                                            nudgeBall(selectedBall, 4);
                                                        }
                                                        break modeInput;
                                                    case 3:
                                                        if ((keysDown & 2) != 0) {
                                                            playerScores[0].increment(5);
                                                        }
                                                        if ((keysDown & 4) != 0) {
                                                            playerScores[0].increment(-5);
                                                        }
                                                        break modeInput;
                                                    case 5:
                                                        {
                                                            boolean changed = false;
                                                            if (keyPressedFlags[0] != 0) {
                                                                cameraParamIndex++;
                                                                if (cameraParamIndex >= 9) {
                                                                    cameraParamIndex = 0;
                                                                }
                                                            }
                                                            if ((keysDown & 2) != 0) {
                                                                changed = true;
                                                                cameraParams[cameraParamIndex] += 16.0F;
                                                            }
                                                            if ((keysDown & 4) != 0) {
                                                                cameraParams[cameraParamIndex] -= 16.0F;
                                                                changed = true;
                                                            }
                                                            if (changed) {
                                                                applyCameraParams();
                                                            }
                                                            if ((keysDown & 0x40) != 0) {
                                                                CameraDirector.height += 4.0F;
                                                            }
                                                            if ((keysDown & 0x80) != 0) {
                                                                CameraDirector.height -= 4.0F;
                                                            }
                                                            break;
                                                        }
                                                    case 13:
                                                        if (keyPressedFlags[16] != 0) {
                                                            debugFlags--;
                                                        }
                                                        if (keyPressedFlags[18] != 0) {
                                                            debugFlags++;
                                                        }
                                                        if (debugFlags < 1) {
                                                            debugFlags = 23;
                                                        }
                                                        if (debugFlags > 23) {
                                                            debugFlags = 1;
                                                        }
                                                        if (keyPressedFlags[0] != 0) {
                                                            playSound(debugFlags, 0);
                                                        }
                                                        break modeInput;
                                                    case 14:
                                                        break;
                                                    default:
                                                        break modeInput;
                                                }
                                                if (keyPressedFlags[0] != 0) {
                                                    selectedBall++;
                                                    if (selectedBall >= ballCount) {
                                                        selectedBall = 0;
                                                    }
                                                }
                                                if ((keysDown & 8) != 0) {
                                                    balls[selectedBall].offsetX -= 2.0F;
                                                }
                                                if ((keysDown & 2) != 0) {
                                                    balls[selectedBall].offsetY += 2.0F;
                                                }
                                                if ((keysDown & 0x10) != 0) {
                                                    balls[selectedBall].offsetX += 2.0F;
                                                }
                                                if ((keysDown & 4) != 0) {
                                                    balls[selectedBall].offsetY -= 2.0F;
                                                }
                                                if ((keysDown & 0x40) != 0) {
                                                    CameraDirector.height += 4.0F;
                                                }
                                                if ((keysDown & 0x80) != 0) {
                                                    CameraDirector.height -= 4.0F;
                                                }
                                                break;
                                            case 9:
                                                // Mode 9 cycles through balls still on the table,
                                                // skipping the eight (or the nine in type 122); it
                                                // assumes at least one such ball, or the loop never
                                                // ends.
                                                if (input != -1 && input != 1) {
                                                    int excludedBall = 8;
                                                    int lastBall = 15;
                                                    if (gameType == 122) {
                                                        excludedBall = 9;
                                                        lastBall = 8;
                                                    }
                                                    if (keyPressedFlags[17] != 0) {
                                                        selectedBall--;
                                                        if (selectedBall < 1) {
                                                            selectedBall = lastBall;
                                                        }
                                                        while ((balls[selectedBall].state & 0xe) != 0 || selectedBall == excludedBall) {
                                                            selectedBall--;
                                                            if (selectedBall < 1) {
                                                                selectedBall = lastBall;
                                                            }
                                                        }
                                                    } else if (keyPressedFlags[19] != 0) {
                                                        selectedBall++;
                                                        if (selectedBall > lastBall) {
                                                            selectedBall = 1;
                                                        }
                                                        while ((balls[selectedBall].state & 0xe) != 0 || selectedBall == excludedBall) {
                                                            selectedBall++;
                                                            if (selectedBall > lastBall) {
                                                                selectedBall = 1;
                                                            }
                                                        }
                                                    }
                                                    if (keyHoldTimers[4] == 0) {
                                                        aimAtBall(selectedBall);
                                                        if (CameraDirector.getShot() == 0) {
                                                            CameraDirector.setShot(0, 500);
                                                        }
                                                        break;
                                                    }
                                                    changeState(0);
                                                    break;
                                                }
                                                changeState(0);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (MatchState.assistMode) {
                                            try {
                                                // Predict where the cue ball will end up once the player has stopped aiming for a second
                                                if (!messageShowing && (gameMode == 0 || gameMode == 7) && timers[3] >= 1000 && !previewReady && MatchState.currentPlayer() < humanPlayers) {
                                                    preview: {
                                                        if (aimChanged) {
                                                            previewStep = 0;
                                                            for (int i = ballCount - 1; i >= 0; i--) {
                                                                // Only the cue ball and the aimed ball take part;
                                                                // the others are parked off the table so the preview
                                                                // stays cheap.
                                                                if (i != 0 && (i != focusedBall || focusedBall <= 0)) {
                                                                    simBalls[i].velocity.set(0.0F, 0.0F, 0.0F);
                                                                    simBalls[i].position.z = 13.28125F;
                                                                    simBalls[i].state = 14;
                                                                } else {
                                                                    simBalls[i].position.set(balls[i].position);
                                                                    simBalls[i].velocity.set(balls[i].velocity);
                                                                    simBalls[i].state = balls[i].state;
                                                                    simBalls[i].resetMotion();
                                                                    simBalls[i].radius = 6.640625F;
                                                                }
                                                            }
                                                            resetPreview();
                                                            float speed = powerToSpeed(shotPower);
                                                            simBalls[0].strike(speed, aimAngle, spinX, spinY, spinMode);
                                                            do {
                                                                if (simulateStep(simBalls, ballCount) == 0) {
                                                                    aimTarget.set(simBalls[0].position);
                                                                    aimError = 1.0F;
                                                                    // The error radius grows with shot power and shrinks
                                                                    // with stat 1, but never drops below 0.175 of a ball
                                                                    // radius.
                                                                    aimError = (1.0F - getStat(playerCharacters[MatchState.currentPlayer()], 1) / 100.0F
                                                                            + shotPower / 15.0F * 0.5F) / 2.0F;
                                                                    if (aimError < 0.175F) {
                                                                        aimError = 0.175F;
                                                                    }
                                                                    Random random = new Random();
                                                                    // A random angle in plus or minus 2π and a random
                                                                    // distance nudge the predicted stop point, kept
                                                                    // inside the table.
                                                                    float direction = random.nextInt() % 4096 / 2048.0F
                                                                            * 3.1415927F;
                                                                    float distance = random.nextFloat();
                                                                    aimTarget.x += (float) Math.sin(direction) * 6.640625F * aimError
                                                                            * distance;
                                                                    aimTarget.y += (float) Math.cos(direction) * 6.640625F * aimError
                                                                            * distance;
                                                                    if (!(aimTarget.x < -80.71875F)) {
                                                                        if (aimTarget.x > 80.71875F) {
                                                                            aimTarget.x = 80.71875F;
                                                                        }
                                                                    } else {
                                                                        aimTarget.x = -80.71875F;
                                                                    }
                                                                    if (!(aimTarget.y < -169.375F)) {
                                                                        if (aimTarget.y > 169.375F) {
                                                                            aimTarget.y = 169.375F;
                                                                        }
                                                                    } else {
                                                                        aimTarget.y = -169.375F;
                                                                    }
                                                                    GameRenderer.invalidatePreview();
                                                                    break preview;
                                                                }
                                                            } while (!previewAborted);
                                                            previewReady = false;
                                                            break frameUpdate;
                                                        }
                                                    }
                                                    aimChanged = false;
                                                    previewReady = true;
                                                } else if (timers[3] < 1000 || gameMode != 0 && gameMode != 7) {
                                                    previewReady = false;
                                                }
                                            } catch (Throwable ignored) {
                                                resetTimer(3);
                                                previewReady = false;
                                            }
                                        }
                                    }
                                } else {
                                    if (!transitionActive) {
                                        int menuKey = 0;
                                        if (!backPressed) {
                                            if (!selectPressed) {
                                                int keys = keysDown;
                                                if ((keys & 0x20) == 0 && (keys & 0x8000) == 0) {
                                                    if ((keys & 4) == 0 && (keys & 0x1000) == 0) {
                                                        if ((keys & 2) == 0 && (keys & 0x800) == 0) {
                                                            if ((keys & 8) == 0 && (keys & 0x2000) == 0) {
                                                                if ((keys & 0x10) != 0 || (keys & 0x4000) != 0) {
                                                                    menuKey = 16;
                                                                }
                                                            } else {
                                                                menuKey = 8;
                                                            }
                                                        } else {
                                                            menuKey = 2;
                                                        }
                                                    } else {
                                                        menuKey = 4;
                                                    }
                                                } else {
                                                    selectPressed = false;
                                                    menuKey = 32;
                                                }
                                            } else {
                                                selectPressed = false;
                                                menuKey = 32;
                                            }
                                        } else {
                                            menuKey = -7;
                                            backPressed = false;
                                        }
                                        // Menu keys act on press only: a key that is still held
                                        // from the last frame becomes 0.
                                        if (menuKey != lastMenuKey) {
                                            if (menuKey != 4) {
                                                if (menuKey == 2) {
                                                    menuCursor--;
                                                }
                                            } else {
                                                menuCursor++;
                                            }
                                            lastMenuKey = menuKey;
                                        } else {
                                            lastMenuKey = menuKey;
                                            menuKey = 0;
                                        }
                                        menuInput: {
                                            switch (menuScreen) {
                                                case 20:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 5:
                                                                    if (!isScreenOpen(12, -1)) {
                                                                        if (matchType == 2) {
                                                                            if (MatchState.challengeNumber() >= 6) {
                                                                                showText(TextRenderer.formatNumbers(187, new int[]{166 + (gameType - 122)}), 12, 0,
                                                                                        -1, true, 32768, MatchState.currentNode(), true);
                                                                            } else {
                                                                                showMessageBox(12, -1, -1, true, MatchState.challengeNumber(), 32768, MatchState.currentNode(), true);
                                                                            }
                                                                        } else {
                                                                            showInfoScreen(8, MatchState.currentNode(), 32768, true);
                                                                        }
                                                                    }
                                                                    closeMenu(true, 0);
                                                                    break;
                                                                case 18:
                                                                    MatchState.soundOn = !MatchState.soundOn;
                                                                    menuItems[menuCursor] = 19;
                                                                    break;
                                                                case 19:
                                                                    MatchState.soundOn = !MatchState.soundOn;
                                                                    menuItems[menuCursor] = 18;
                                                                    playSound(1, 0);
                                                                    break;
                                                                case 21:
                                                                    closeMenu(true, 0);
                                                                    break frameUpdate;
                                                                case 117:
                                                                    if (!isScreenOpen(11, -1)) {
                                                                        showMessageBox(11, -1, -1, true, 0, -1, null, true);
                                                                    }
                                                                    closeMenu(true, 0);
                                                                    break;
                                                                case 128:
                                                                    MatchState.assistMode = !MatchState.assistMode;
                                                                    menuItems[menuCursor] = 129;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 129:
                                                                    MatchState.assistMode = !MatchState.assistMode;
                                                                    menuItems[menuCursor] = 128;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 188:
                                                                    openMenu(21, true);
                                                                    break frameUpdate;
                                                                case 249:
                                                                    MatchState.showGuides = !MatchState.showGuides;
                                                                    menuItems[menuCursor] = 250;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 250:
                                                                    MatchState.showGuides = !MatchState.showGuides;
                                                                    menuItems[menuCursor] = 249;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 21:
                                                    if (menuKey == 32) {
                                                        if (menuItems[menuCursor] == 6) {
                                                            openScreen(-1);
                                                            break frameUpdate;
                                                        }
                                                        openMenu(20, true);
                                                        break frameUpdate;
                                                    }
                                                    break menuInput;
                                                case 22:
                                                    if (!ScoreManager.isLoading()) {
                                                        freeResources();
                                                        ScoreManager.postSetting(33620992);
                                                        ScoreManager.postEvent(67239952);
                                                    }
                                                    // Resources are freed and a collection is asked for
                                                    // before the menu returns to screen 20.
                                                    System.gc();
                                                    menuScreen = 20;
                                                    break menuInput;
                                                case 24:
                                                    // The slide-in offset drops by about 20 per 50 ms of
                                                    // frame time, never below 0.
                                                    if (fadeOffset > 0) {
                                                        fadeOffset -= 20 * frameDelta / 50 + 1;
                                                    }
                                                    if (fadeOffset < 0) {
                                                        fadeOffset = 0;
                                                    }
                                                    switch (menuKey) {
                                                        case 32:
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 25:
                                                    if (menuKey == 32) {
                                                        if (menuItems[menuCursor] != 6) {
                                                            ScoreManager.confirmLoad();
                                                            break;
                                                        }
                                                        closeMenu(true, 32);
                                                    }
                                                    break menuInput;
                                                case 28:
                                                    if (scrolling || pageChanging) {
                                                        timers[7] += frameDelta;
                                                        // Scroll and page animations share timers[7]; a page
                                                        // turn takes 750 ms and resets the scroll.
                                                        if (scrolling && timers[7] >= scrollDuration) {
                                                            resetTimer(7);
                                                            scrollFrom = scrollOffset;
                                                            scrolling = false;
                                                            scrollDuration = 0;
                                                        }
                                                        if (pageChanging && timers[7] >= 750) {
                                                            resetTimer(7);
                                                            recordPage = nextRecordPage;
                                                            scrollOffset = 0;
                                                            scrollFrom = 0;
                                                            pageChanging = false;
                                                        }
                                                    }
                                                    switch (menuKey) {
                                                        case 2:
                                                            if (!pageChanging && scrollOffset < 0) {
                                                                scrollOffset += 3 * TextRenderer.lineHeight;
                                                                scrolling = true;
                                                                if (scrollOffset <= scrollFrom) {
                                                                    scrollDuration -= 500;
                                                                } else {
                                                                    scrollDuration += 500;
                                                                }
                                                            }
                                                            break;
                                                        case 4:
                                                            // Scrolling down stops once the last rows fit; each
                                                            // step moves three lines.
                                                            if (!pageChanging && scrollOffset > -(ScoreManager.recordRowCounts[recordPage] - visibleRows) * 3 * TextRenderer.lineHeight) {
                                                                scrollOffset -= 3 * TextRenderer.lineHeight;
                                                                if (scrollOffset < scrollFrom) {
                                                                    scrollDuration += 500;
                                                                } else {
                                                                    scrollDuration -= 500;
                                                                }
                                                                scrolling = true;
                                                            }
                                                            break;
                                                        case 8:
                                                            if (recordPage > 0 && !scrolling && !pageChanging) {
                                                                nextRecordPage = recordPage - 1;
                                                                pageChanging = true;
                                                            }
                                                            break;
                                                        case 16:
                                                            if (recordPage < ScoreManager.getRecordCount() && !scrolling && !pageChanging) {
                                                                nextRecordPage = recordPage + 1;
                                                                pageChanging = true;
                                                            }
                                                            break;
                                                        case 32:
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 29:
                                                    switch (menuKey) {
                                                        case 32:
                                                            if (0 == 0) {
                                                                switch (menuItems[menuCursor]) {
                                                                    case 209:
                                                                        MatchState.currentShotNode().setParam(0, MatchState.currentShotNode().getParam(0) ^ 1);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                closeMenu(true, 0);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 30:
                                                    switch (menuKey) {
                                                        case 32:
                                                            if (0 == 0) {
                                                                switch (menuItems[menuCursor]) {
                                                                    case 231:
                                                                        MatchState.currentShotNode().setParam(0, MatchState.currentShotNode().getParam(0) ^ 1);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                closeMenu(true, 0);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 33:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 21:
                                                                    ballInHandMode = 2;
                                                                    break;
                                                                case 228:
                                                                    ballInHandMode = 0;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 34:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 211:
                                                                    MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.currentPlayer()));
                                                                    break;
                                                                case 228:
                                                                    ballInHandMode = 0;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 35:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 211:
                                                                    MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.currentPlayer()));
                                                                    break;
                                                                case 231:
                                                                    MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.currentPlayer() ^ 1));
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 36:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 6:
                                                                    MatchState.currentShotNode().flags = MatchState.currentShotNode().flags | 0x1000;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            ballInHandMode = 2;
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                case 37:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 7:
                                                                    MatchState.currentShotNode().setParam(0, MatchState.currentShotNode().getParam(0) ^ 1);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        default:
                                                            break menuInput;
                                                    }
                                                    break;
                                                case 38:
                                                    switch (menuKey) {
                                                        case 32:
                                                            switch (menuItems[menuCursor]) {
                                                                case 6:
                                                                    MatchState.frameNode().setNext(MatchState.createPlayerTurn(MatchState.currentPlayer()));
                                                                    break;
                                                                case 7:
                                                                    ballInHandMode = 2;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            closeMenu(true, 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break menuInput;
                                                default:
                                                    break menuInput;
                                            }
                                            closeMenu(true, 0);
                                        }
                                        // The cursor wraps at both ends of the item list.
                                        if (menuCursor >= 0) {
                                            if (menuCursor >= menuItemCount) {
                                                menuCursor = 0;
                                            }
                                        } else {
                                            menuCursor = menuItemCount - 1;
                                        }
                                    }
                                    if (transitionActive) {
                                        if (!fadeOut) {
                                            // Fading in counts timers[8] down; on reaching zero
                                            // play resumes, the waiting step is released and any
                                            // queued follow-up screen or event runs once.
                                            timers[8] -= frameDelta;
                                            if (timers[8] < 0) {
                                                transitionActive = false;
                                                timers[8] = 0;
                                                if (0 == 0) {
                                                    inPlay = 1;
                                                    fadeIn = false;
                                                    if (pendingStep != null) {
                                                        pendingStep.resume(pendingStepFlags);
                                                    }
                                                    if ((fadeActions & 2) == 0) {
                                                        if ((fadeActions & 4) != 0) {
                                                            openScreen(0);
                                                        }
                                                    } else {
                                                        startScreen(pendingScreenId, true, pendingStep, pendingStepFlags);
                                                    }
                                                    if ((fadeActions & 0x20) != 0) {
                                                        notifyEvent(1);
                                                    }
                                                    fadeActions = 0;
                                                    requestRepaint();
                                                } else {
                                                    transitionAborted = false;
                                                }
                                            }
                                        } else {
                                            // Fading out counts up to 500 ms and holds there.
                                            timers[8] += frameDelta;
                                            if (timers[8] > 500) {
                                                transitionActive = false;
                                                timers[8] = 500;
                                            }
                                            requestRepaint();
                                        }
                                    }
                                }
                            }
                            if (!fadeIn) {
                                ShotController.updateIdle();
                                // Active debug modes other than 10 force state 8 each frame,
                                // except hint mode 6, which leaves the current state in place.
                                if (debugMode != -1 && debugMode != 10) {
                                    if (gameMode != 8 && debugMode != 6) {
                                        changeState(8);
                                    }
                                    break;
                                }
                                if (menuRequested) {
                                    startScreen(20, true, null, -1);
                                }
                            }
                            break;
                        }
                        WCP20083D.pauseShown = false;
                        break;
                    case 2:
                        return 0;
                    case 13:
                        if (isShown()) {
                            ScoreManager.postEvent(67239952);
                            return 1;
                        }
                        break;
                    case 14:
                        restoreState(resumeState);
                        return 1;
                    case 15:
                        if (exitOnResume && WCP20083D.focusState != 0) {
                            ScoreManager.postEvent(67239952);
                        }
                        break;
                    case 17:
                        if (WCP20083D.exitRequested) {
                            ScoreManager.postEvent(67239952);
                            return 1;
                        }
                        return 1;
                    default:
                        break;
                }
                render(getGraphics());
                frameCostMs = (int) (System.currentTimeMillis() - frameStart);
                // The loop aims at about 50 ms a frame and always sleeps at least 6 ms so other
                // threads get time.
                int sleepMs = 50 - frameCostMs;
                if (sleepMs < 6 || sleepMs > 1000) {
                    sleepMs = 6;
                }
                if (sleepMs > 0) {
                    try {
                        Thread.sleep(sleepMs);
                    } catch (Exception ignored) {}
                }
                frameCostMs += sleepMs;
                // frameCostMs includes the sleep, so it is at least 6 and the division never
                // fails.
                fps = 1000 / frameCostMs;
                if (fps <= 0) {
                    fps = 1;
                    return 1;
                }
            } catch (Throwable ignored) {
                return 1;
            }
        } else {
            // While loading, the queued screen is handed to ScoreManager and loading continues one
            // step per frame.
            if (pendingScreen != -1) {
                ScoreManager.queueScreen(pendingScreen);
                pendingScreen = -1;
            }
            if (ScoreManager.isLoading()) {
                ScoreManager.continueLoading();
            }
            render(getGraphics());
            try {
                Thread.sleep(1L);
                return 1;
            } catch (Exception ignored) {}
        }
        return 1;
    }
}
