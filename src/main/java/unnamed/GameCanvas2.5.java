package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends MainCanvas implements CommandListener
{
	private static final int[] iconIndexTable;
	private static final int[] cosTable;
	private static final int[] musicIndexTable;
	private static final int[] effectIndexTable;
	private static final int[] colorTable;
	private static short[] keyHoldTimers;
	private static short[] keyPressedFlags;
	private static int maxDistance;
	private static int menuSelection;
	private static DigitCounter activeSprite;
	private static int hitCount;
	private static int lastTouchIndex;
	private static int activeTouchIndex;
	private static StateNode activeAnimation;
	private static int bossHealth;
	private static Image[] digitImages;
	private static int bonusPercent;
	private static int[] shotCounts;
	private static DigitCounter[] enemySprites;
	private static DigitCounter ballSprite;
	private static String[] messageTexts;
	private static boolean[] flagsA;
	private static boolean[] flagsB;
	private static int[] counters;
	private static StateNode[] animations;
	private static int[] delays2;
	private static boolean ballHitFlag;
	private static Image[] images;
	private static int pauseTicks2;
	private static boolean exitConfirm;
	public static int aimAngle;
	public static int cameraY;
	public static boolean aimAssist;
	public static float cameraZoom;
	public static float cameraZoomTarget;
	public static int focusIndex;

	public static int counter;
	public static int angle;
	public static int[] ballValues;
	public static int currentTeam;
	public static int phase;
	public static int challengeIndex;
	public static int layoutMode;
	public static int[] cellStates;

	public static DigitCounter[] digitSprites;
	public static Vec3[] effectList;
	public static Vec3[] particleList;
	public static Vec3[] itemList;

	public static int activeCount;
	public static int comboLevel;


	public static boolean paused;
	public static long startTime;
	public static long elapsedTime;
	public static int coinCount;
	public static int activeBallCount;
	public static BilliardBall[] balls;
	public static BilliardBall[] ballViews;
	public static BilliardBall ballSprite2;
	public static BilliardBall[] ballsPrev;
	public static int[] eventKeys = new int[20];
	public static float[] aimBuffer = new float[20];
	public static int collisionCount = 0;
	public static int colIndex = 0;
	public static Vec3[] markers;
	public static boolean scoringEnabled;
	public static boolean ballInHand;
	public static boolean shotPending;
	public static Vec3 aimStart;
	public static Vec3 aimEnd;
	public static boolean shotStarted;
	public static float power;
	public static int screenWidth;
	public static int screenHeight;
	public static int tick;
	public static short[] keyCodes;
	public static float[] tableDims;
	public static boolean visible;
	public static int messageCount;
	public static int[] messageDurations;
	public static int[] messageTypes;
	public static int[][] scorePopups;
	public static StateNode[] popupStates;
	public static int popupCount;
	public static boolean inMenu;
	public static int[] timers;
	public static int currentScreen;
	public static int loadStage;
	public static float[] layoutPoints;
	public static float viewX;
	public static float viewY;
	public static int viewMode;
	public static Vec3[] bumpers;

	public static final void onRequestError(int code)
	{
	    new StringBuffer().append("code: ").append(code).toString();
	    WCP20083D.requestState = 4;
	    if(WCP20083D.requestType == 9)
	    {
	        WCP20083D.requestState = 11;
	        GameData.requestPending = false;
	        pushMessage(TextRenderer.formatText(327, new int[] {
	            WCP20083D.errorCode
	        }), 27, 0, -1, true, -1, null, false);
	        WCP20083D.errorCode = 0;
	    } else
	    {
	        pushMessage(TextRenderer.getLocalizedText(368), 27, 0, -1, true, -1, null, false);
	    }
	    WCP20083D.stopRequest();
	    WCP20083D.closeConnection();
	}

	public static final void dismissMessage()
	{
	    paused = false;
	    timers[5] = 0;
	    int type = messageTypes[0];
	    resetInput();
	    if(type == 24)
	    {
	        WCP20083D.stopRequest();
	        WCP20083D.closeConnection();
	    }
	    if(animations[0] != null)
	        animations[0].onClosed(counters[0]);
	    shiftMessages();
	    requestRedraw();
	}

	private static final void layoutMessage()
	{
	    int maxLines;
	    // Caps the message at seven lines, or fewer when the screen is short, e.g. height 160 with
	    // line height 16 gives 160 / 16 - 3 = 7.
	    if(screenHeight / TextRenderer.lineHeight - 3 <= 7)
	        maxLines = screenHeight / TextRenderer.lineHeight - 3;
	    else
	        maxLines = 7;
	    // achievement messages leave room for the icon
	    if(messageTypes[0] == 9)
	        comboLevel = TextRenderer.countLines(messageTexts[0], TextRenderer.maxWidth - CharacterScreen.iconWidth - 20, maxLines);
	    else
	        comboLevel = TextRenderer.countLines(messageTexts[0], TextRenderer.maxWidth, maxLines);
	    // countLines can return more lines than the limit, so the count is clamped again here.
	    if(comboLevel > maxLines)
	        comboLevel = maxLines;
	    if(animations[0] != null)
	        animations[0].onShown(counters[0]);
	    ballHitFlag = true;
	}

	private static final void showAchievement(int achievement, StateNode state, int param, boolean force)
	{
	    // Shows an achievement only when its index is in 0..10, it is still pending or forced, and
	    // isAllowed(9, -1) does not block it.
	    if(CharacterScreen.getPrimaryOrZero() < angle && achievement >= 0 && achievement < 11 && CharacterScreen.achievementsEnabled && (CharacterScreen.achievements[achievement] || force) && !isAllowed(9, -1))
	    {
	        pushTypedMessage(9, CharacterScreen.getPrimaryOrZero(), -1, true, achievement, param, state, false);
	        // Each achievement is shown once; showing 7 also clears pending achievement 4.
	        CharacterScreen.achievements[achievement] = false;
	        if(achievement == 7)
	            CharacterScreen.achievements[4] = false;
	    }
	}

	public final void showNotify()
	{
	    if(currentScreen == 1)
	        requestRedraw();
	    if(!exitConfirm && WCP20083D.resumeAllowed)
	        WCP20083D.suspended = false;
	    visible = true;
	    if(!GameData.isAudioReady())
	        WCP20083D.refreshNeeded = true;
	}

	public final void hideNotify()
	{
	    visible = false;
	    if(!WCP20083D.closing)
	        exitConfirm = true;
	    GameData.pauseAudio();
	    WCP20083D.suspended = true;
	    // When the app is hidden in game, it moves to screen 20 and remembers the screen it left
	    // so it can come back; screens 20 and 21 are not stored.
	    if(currentScreen == 1 && WCP20083D.requestType == -1 && (loadStage != 0 || activeTouchIndex != 22))
	    {
	        if(loadStage == 0 && activeTouchIndex != 20 && activeTouchIndex != 21)
	            lastTouchIndex = activeTouchIndex;
	        startScreen(20, false, activeAnimation, bossHealth);
	    }
	    resetInput();
	}

	public final void initialize()
	{
	    try
	    {
	        loadResources();
	        TextRenderer.setSize(screenWidth, screenHeight);
	        TextRenderer.setSoftKeys(-1, -1);
	        // Both clocks start at the same instant, so elapsed time measures from zero.
	        startTime = elapsedTime = System.currentTimeMillis();
	        ballValues = new int[2];
	        menuSelection = TextRenderer.lineHeight;
	        // keep the value odd
	        if((menuSelection & 1) == 0)
	            menuSelection++;
	        TextRenderer.cacheGlyphs("0");
	        TextRenderer.cacheGlyphs("(");
	        TextRenderer.cacheGlyphs("0");
	        digitSprites = new DigitCounter[2];
	        enemySprites = new DigitCounter[2];
	        digitSprites[0] = new DigitCounter(5, true);
	        enemySprites[0] = new DigitCounter(5, true);
	        digitSprites[1] = new DigitCounter(5, true);
	        enemySprites[1] = new DigitCounter(5, true);
	        ballSprite = new DigitCounter(5, true);
	        activeSprite = new DigitCounter(3, true);
	        Vec3.initPool();
	        keyHoldTimers = new short[20];
	        keyPressedFlags = new short[20];
	        keyCodes = new short[20];
	        counter = 0;
	        layoutPoints = new float[14];
	        layoutPoints[0] = -20.179688F;
	        layoutPoints[1] = -96.78571F;
	        layoutPoints[2] = -29.596874F;
	        layoutPoints[3] = -96.78571F;
	        layoutPoints[4] = 29.596874F;
	        layoutPoints[5] = layoutPoints[3];
	        layoutPoints[6] = 0.0F;
	        layoutPoints[7] = layoutPoints[3];
	        layoutPoints[8] = 0.0F;
	        layoutPoints[9] = 0.0F;
	        layoutPoints[10] = 0.0F;
	        layoutPoints[11] = 84.6875F;
	        layoutPoints[12] = 0.0F;
	        layoutPoints[13] = 141.14583F;
	        // Any failure during setup is caught and setup stops at that point, leaving later
	        // fields unset.
	        return;
	    }
	    catch(Throwable throwable)
	    {
	        return;
	    }
	}

	public final void onScoresReceived(StateNode[] states, int mode)
	{
	    boolean hasEntries = false;
	    // Request types 2 and 3 fill the leaderboard; any other type stores the best scores
	    // locally and opens screen 39.
	    if(WCP20083D.requestType != 2 && WCP20083D.requestType != 3)
	    {
	        WCP20083D.stopRequest();
	        WCP20083D.closeConnection();
	        for(int index = 0; index < states.length; index++)
	        {
	            if(states[index].name.compareTo("GLOBAL") != 0)
	            {
	                if(states[index].name.compareTo("SURVIVAL") != 0)
	                {
	                    if(states[index].bestIndex >= 0)
	                        GameData.submitScore(index - 1 + 6, states[index].values[states[index].bestIndex]);
	                } else
	                if(states[index].bestIndex >= 0)
	                    GameData.submitSurvivalScore(states[index].values[states[index].bestIndex]);
	            } else
	            if(states[index].bestIndex >= 0)
	                GameData.submitGlobalScore(states[index].values[states[index].bestIndex]);
	        }
	        WCP20083D.requestState = 2;
	        GameData.saveScores();
	        dismissMessage();
	        CharacterScreen.openScreen(39, screenWidth, screenHeight);
	        return;
	    }
	    boolean incomplete = false;
	    WCP20083D.requestState = 3;
	    for(int index = 0; index < states.length; index++)
	    {
	        int slot = 0;
	        // Matches each entry to one of the nine known names; entries with unknown names are
	        // skipped.
	        while(slot < 9)
	        {
	            if(states[index].name.compareTo(StateNode.NAMES[slot]) != 0)
	            {
	                slot++;
	                continue;
	            }
	            // Mode 0 replaces the board; any other mode merges into the existing entry, which
	            // must already be set.
	            if(mode == 0)
	            {
	                Leaderboard.entries[slot] = states[index];
	                if(Leaderboard.entries[slot].count > 0)
	                    hasEntries = true;
	                // A list that reports a total but has no best index is treated as a failed
	                // fetch.
	                if(states[index].bestIndex == -1 && states[index].total > 0)
	                    incomplete = true;
	            } else
	            if(states[index].bestIndex != -1)
	            {
	                Leaderboard.entries[slot].merge(states[index]);
	            }
	            break;
	        }
	    }
	    if(incomplete)
	    {
	        showFailure(3);
	        return;
	    }
	    WCP20083D.stopRequest();
	    dismissMessage();
	    if(!hasEntries && mode == 0)
	    {
	        WCP20083D.requestState = 4;
	        pushMessage(TextRenderer.getLocalizedText(371), 26, 0, -1, true, -1, null, false);
	        return;
	    }
	    CharacterScreen.showScreen(34);
	}

	public static final void queueEvent(int type, int priority, float time)
	{
	    if(collisionCount >= eventKeys.length)
	    {
	        // When full, both parallel arrays grow by exactly one slot together; eventKeys and
	        // aimBuffer must always keep the same length.
	        int[] keys = new int[eventKeys.length + 1];
	        System.arraycopy(eventKeys, 0, keys, 0, eventKeys.length);
	        eventKeys = keys;
	        float[] times = new float[aimBuffer.length + 1];
	        System.arraycopy(aimBuffer, 0, times, 0, aimBuffer.length);
	        aimBuffer = times;
	    }
	    int pos;
	    // Events stay sorted by time: scan to the first queued event later than the new one, so
	    // equal times keep arrival order.
	    for(pos = 0; pos < collisionCount && !(time < aimBuffer[pos]); pos++) { }
	    if(pos > 0)
	    {
	        // events closer than 5 apart share one slot
	        if(time < aimBuffer[pos - 1] + 5.0F)
	        {
	            // Within the 5-unit window the new event replaces the earlier one unless it is
	            // outranked and its priority is not higher than the stored one (the bits above 8).
	            if(!GameData.outranks(type, eventKeys[pos - 1] & 0xff))
	            {
	                if(priority <= eventKeys[pos - 1] >> 8)
	                    return;
	                pos--;
	            } else
	            {
	                pos--;
	            }
	        } else
	        {
	            // Shift later events up one slot to open pos; the Math.min with 19 caps the move
	            // so index moved + 1 stays within the starting 20 entries.
	            for(int moved = Math.min(collisionCount, 19) - 1; moved >= pos; moved--)
	            {
	                eventKeys[moved + 1] = eventKeys[moved];
	                aimBuffer[moved + 1] = aimBuffer[moved];
	            }
	            collisionCount++;
	        }
	        // Key layout: priority in the high bits, type in the low 8 bits, e.g. priority 3 and
	        // type 5 give 3 << 8 | 5 = 773.
	        eventKeys[pos] = priority << 8;
	        eventKeys[pos] |= type;
	        aimBuffer[pos] = time;
	        return;
	    }
	    // Reached only when pos is 0: the event is either the first queued or earlier than every
	    // queued one, and it is written at the end slot.
	    aimBuffer[collisionCount] = time;
	    eventKeys[collisionCount] = priority << 8;
	    eventKeys[collisionCount] |= type;
	    collisionCount++;
	}

	public static final void pushMessage(String text, int type, int value, int duration, boolean flag, int param, StateNode state, boolean urgent)
	{
	    // At most five messages are queued; further messages are dropped without notice.
	    if(messageCount < 5)
	    {
	        int slot = messageCount;
	        // urgent messages go to the front of the queue
	        if(messageCount > 0 && urgent)
	        {
	            // Shifts every queued message back one slot so the urgent one can take slot 0;
	            // messageDurations is not shifted along with the others.
	            for(int index = messageCount; index > 0; index--)
	            {
	                if(index != 5)
	                {
	                    int previous = index - 1;
	                    messageTexts[index] = messageTexts[previous];
	                    messageTypes[index] = messageTypes[previous];
	                    delays2[index] = delays2[previous];
	                    animations[index] = animations[previous];
	                    counters[index] = counters[previous];
	                    flagsA[index] = flagsA[previous];
	                    flagsB[index] = flagsB[previous];
	                }
	            }
	            slot = 0;
	        }
	        messageTexts[slot] = text;
	        messageTypes[slot] = type;
	        delays2[slot] = value;
	        flagsA[slot] = flag;
	        messageDurations[slot] = duration;
	        animations[slot] = state;
	        counters[slot] = param;
	        // Only the message in slot 0 is on screen, so only it resets the display timer and
	        // gets laid out.
	        if(slot == 0)
	        {
	            ballHitFlag = true;
	            timers[5] = 0;
	            layoutMessage();
	        }
	        messageCount++;
	        paused = true;
	        // Error and notice types are closed at once when isAllowed(24, -1) holds, yet they are
	        // still counted and paused first.
	        if((type == 27 || type == 26 || type == 4) && isAllowed(24, -1))
	            dismissMessage();
	        requestRedraw();
	    }
	}

	private static final void shiftMessages()
	{
	    if(messageCount > 1)
	    {
	        int next;
	        // Moves each queued message down one slot so the next one becomes slot 0; the final
	        // pass reads the slot just past the last queued message.
	        for(int index = 0; index < messageCount; index = next)
	        {
	            next = index + 1;
	            messageTexts[index] = messageTexts[next];
	            messageTypes[index] = messageTypes[next];
	            delays2[index] = delays2[next];
	            animations[index] = animations[next];
	            counters[index] = counters[next];
	            flagsA[index] = flagsA[next];
	            flagsB[index] = flagsB[next];
	        }
	        paused = true;
	        layoutMessage();
	    } else
	    {
	        paused = false;
	    }
	    // Clamped at zero so dismissing with an empty queue cannot leave a negative count.
	    messageCount--;
	    if(messageCount < 0)
	        messageCount = 0;
	}

	public static final void setScreen(int screen)
	{
	    // Screen changes are ignored while the previous screen is 2.
	    if(currentScreen != screen && hitCount != 2)
	    {
	        resetInput();
	        if(screen == 13)
	        {
	            if(0 != 0)
	            {
	                for(int index = 14; index >= 0; index--)
	                {
	                    if(images[index] != null)
	                        images[index] = null;
	                }
	                if(digitImages != null)
	                {
	                    System.gc();
	                    digitImages = null;
	                    System.gc();
	                }
	                GameData.releaseSounds();
	                System.gc();
	            }
	            CharacterScreen.freeImages();
	            System.gc();
	        }
	        if(screen != 1)
	        {
	            if(screen == 0)
	            {
	                maxDistance = Integer.MAX_VALUE;
	                resetCamera();
	                loadStage = 1;
	                inMenu = true;
	                // Leaving for the menu suspends the game only when the screen before the
	                // current one was 1.
	                if(hitCount == 1)
	                    suspendGame();
	                System.gc();
	            } else
	            if(screen == 14)
	            {
	                inMenu = false;
	            }
	        } else
	        {
	            resetCamera();
	            inMenu = false;
	            loadStage = 1;
	            // A pending launch returns early, so hitCount and currentScreen are not updated on
	            // this path.
	            if(WCP20083D.pendingLaunch)
	            {
	                WCP20083D.pendingLaunch = false;
	                GameData.play(67239952);
	                return;
	            }
	            TextRenderer.setSoftKeys(-1, -1);
	            GameData.playMenuMusic();
	        }
	        // hitCount keeps the screen being left.
	        hitCount = currentScreen;
	        currentScreen = screen;
	    }
	}

	public static final void initTable()
	{
	    elapsedTime = 0L;
	    startTime = 0L;
	    int index = 16;
	    CharacterScreen.resetBalls();
	    balls = new BilliardBall[17];
	    ballsPrev = new BilliardBall[17];
	    ballViews = new BilliardBall[17];
	    // All 17 balls start parked at z 13.28125, which is above the table and twice the ball
	    // radius of 6.640625, with flags 0xe set.
	    for(; index >= 0; index--)
	    {
	        balls[index] = new BilliardBall(0);
	        balls[index].flags |= 0xe;
	        balls[index].setPosition(0.0F, 0.0F, 13.28125F);
	        ballsPrev[index] = new BilliardBall(0);
	        ballsPrev[index].flags |= 0xe;
	        if(index > 0)
	            ballViews[index] = balls[index];
	    }
	    int resetIndex = 16;
	    ballSprite2 = new BilliardBall(0);
	    ballSprite2.radius = 6.640625F;
	    // Slot 0 of ballViews is a separate ghost ball; slots 1 to 16 share objects with balls.
	    ballViews[0] = ballSprite2;
	    for(; resetIndex >= 0; resetIndex--)
	    {
	        balls[resetIndex].motion.reset();
	        ballsPrev[resetIndex].motion.reset();
	    }
	    ballSprite2.motion.reset();
	    ballSprite2.ghost = true;
	    resetRound();
	    TableState.setBalls(balls);
	    collisionCount = 0;
	    if(tableDims == null)
	        tableDims = new float[9];
	    tableDims[0] = 80.71875F;
	    tableDims[1] = 169.375F;
	    tableDims[2] = 6.375F;
	    tableDims[3] = 7.0F;
	    tableDims[4] = 18.375F;
	    tableDims[5] = 93.8125F;
	    tableDims[6] = 181.5F;
	    tableDims[7] = 100.703125F;
	    tableDims[8] = 16.0F;
	    effectList = new Vec3[6];
	    particleList = new Vec3[6];
	    itemList = new Vec3[6];
	    // Six pocket positions: four corners at ±80.71875, ±169.375 and two side pockets at x
	    // ±tableDims[7].
	    effectList[0] = new Vec3(-80.71875F, -169.375F, -6.640625F);
	    effectList[1] = new Vec3(-tableDims[7], 0.0F, -6.640625F);
	    effectList[2] = new Vec3(-80.71875F, 169.375F, -6.640625F);
	    effectList[3] = new Vec3(80.71875F, -169.375F, -6.640625F);
	    effectList[4] = new Vec3(tableDims[7], 0.0F, -6.640625F);
	    effectList[5] = new Vec3(80.71875F, 169.375F, -6.640625F);
	    itemList[0] = new Vec3(-tableDims[5], -tableDims[6], -6.640625F);
	    itemList[1] = new Vec3(-tableDims[7], 0.0F, -6.640625F);
	    itemList[2] = new Vec3(-tableDims[5], tableDims[6], -6.640625F);
	    itemList[3] = new Vec3(tableDims[5], -tableDims[6], -6.640625F);
	    itemList[5] = new Vec3(tableDims[5], tableDims[6], -6.640625F);
	    itemList[4] = new Vec3(tableDims[7], 0.0F, -6.640625F);
	    // These become unit vectors at 45 degrees; 1.4140625 is close to √2, so the normalized
	    // value is about 0.707.
	    particleList[0] = new Vec3(1.4140625F, 1.4140625F, 0.0F);
	    particleList[0].normalize();
	    particleList[1] = new Vec3(1.0F, 0.0F, 0.0F);
	    particleList[1].normalize();
	    particleList[2] = new Vec3(1.4140625F, -1.4140625F, 0.0F);
	    particleList[2].normalize();
	    particleList[3] = new Vec3(-1.4140625F, 1.4140625F, 0.0F);
	    particleList[3].normalize();
	    particleList[4] = new Vec3(-1.0F, 0.0F, 0.0F);
	    particleList[4].normalize();
	    particleList[5] = new Vec3(-1.4140625F, -1.4140625F, 0.0F);
	    particleList[5].normalize();
	    if(bumpers == null)
	        bumpers = new Vec3[43];
	    buildTrajectories();
	    TableState.reset();
	    DigitCounter.resetAll();
	    digitSprites[0].reset();
	    digitSprites[1].reset();
	    setFocus(-1);
	    System.gc();
	    messageCount = 0;
	    // The message queue is emptied before the game state changes.
	    setGameState(11);
	    cameraZoom = 7.5F;
	    cameraZoomTarget = cameraZoom;
	    focusIndex = -1;
	    TableState.moving = false;
	    TableState.settled = false;
	    shotStarted = false;
	}

	private static void rackBalls()
	{
	    phase = CharacterScreen.matchState().getStat(2);
	    setTurn(0);
	    balls[0].setVelocity(0.0F, 0.0F, 0.0F);
	    balls[0].setSpin(0.0F, 0.0F);
	    balls[0].radius = 6.640625F;
	    balls[0].setNumber(0);
	    balls[0].flags = 0;
	    // Phases 123 and 124 rack all 15 balls; phase 122 racks only balls 1 to 9; any other phase
	    // places nothing.
	    if(phase != 124 && phase != 123)
	    {
	        if(phase == 122)
	        {
	            for(int slot = 1; slot < 16; slot++)
	            {
	                int number = effectIndexTable[slot - 1];
	                if(number < 10)
	                {
	                    // The rack is a triangle: each row is offset by half a ball width, and row
	                    // spacing is the diameter times about 0.867, close to √3/2.
	                    balls[number].setPosition(13.294532F * cosTable[slot - 1] - 6.647266F * iconIndexTable[slot - 1],
	                            56.458332F + iconIndexTable[slot - 1] * 6.647266F * 2.0F * 0.8671875F, -6.640625F);
	                    balls[number].setVelocity(0.0F, 0.0F, 0.0F);
	                    balls[number].radius = 6.640625F;
	                    balls[number].setNumber(number);
	                    balls[number].flags = 0;
	                    // In phase 122 ball 9 joins group 1 and is shown as number 1.
	                    if(number == 9)
	                    {
	                        balls[number].group = 1;
	                        balls[number].setNumber(number - 8);
	                    } else
	                    {
	                        balls[number].group = 2;
	                    }
	                } else
	                {
	                    // balls not used in this game are parked off the table
	                    balls[number].setPosition(0.0F, 0.0F, 13.28125F);
	                    balls[number].flags |= 0xe;
	                    balls[number].group = 0;
	                }
	            }
	            layoutMode = 2;
	            focusIndex = 1;
	            activeBallCount = 10;
	        }
	    } else
	    {
	        int slot = 1;
	        while(slot < 16)
	        {
	            int row = slot - 1;
	            int number = musicIndexTable[row];
	            balls[number].setPosition(13.294532F * cosTable[row] - 6.647266F * iconIndexTable[row], 56.458332F + iconIndexTable[row] * 6.640625F * 2.0F * 0.8671875F,
	                    -6.640625F);
	            balls[number].setVelocity(0.0F, 0.0F, 0.0F);
	            balls[number].radius = 6.640625F;
	            balls[number].group = 0;
	            if(number != 8)
	            {
	                if(number < 8)
	                {
	                    // Phase 124 shows generic numbers instead of real ones: 3 for low balls, 1
	                    // for high balls and 8 for ball 8, all in group 0.
	                    if(phase != 124)
	                    {
	                        balls[number].setNumber(number);
	                        balls[number].group = 2;
	                    } else
	                    {
	                        balls[number].setNumber(3);
	                    }
	                } else
	                if(phase != 124)
	                {
	                    balls[number].setNumber(number - 8);
	                    balls[number].group = 1;
	                } else
	                {
	                    balls[number].setNumber(1);
	                }
	            } else
	            if(phase != 124)
	            {
	                balls[number].setNumber(number);
	                balls[number].group = 2;
	            } else
	            {
	                balls[number].setNumber(8);
	            }
	            slot++;
	            balls[number].flags = 0;
	        }
	        layoutMode = 1610678014;
	        activeBallCount = 16;
	    }
	    shotCounts[0] = 0;
	    shotCounts[1] = 0;
	}

	private static final void setupPractice()
	{
	    activeBallCount = 1;
	    balls[0].setVelocity(0.0F, 0.0F, 0.0F);
	    balls[0].setSpin(0.0F, 0.0F);
	    balls[0].radius = 6.640625F;
	    balls[0].setNumber(0);
	    balls[0].flags = 0;
	    balls[0].setPosition(layoutPoints[6], layoutPoints[7], -6.640625F);
	    for(int index = 1; index < 17; index++)
	    {
	        // Only z is changed, so parked balls keep their x and y.
	        balls[index].position.z = 13.28125F;
	        balls[index].flags |= 0xe;
	        ballsPrev[index].position.z = 13.28125F;
	        ballsPrev[index].flags |= 0xe;
	    }
	    activeCount = 2;
	    CharacterScreen.setupPockets(activeBallCount, 6, effectList, particleList, balls, 6.640625F);
	    aimAngle = 0;
	}

	public static final void startMatch()
	{
	    phase = CharacterScreen.gameType;
	    CharacterScreen.applyRules(CharacterScreen.rulesFor(phase));
	    rackBalls();
	    digitSprites[0].setValue(CharacterScreen.frameScores[0]);
	    digitSprites[1].setValue(CharacterScreen.frameScores[1]);
	    enemySprites[0].setValue(CharacterScreen.breakScores[0]);
	    enemySprites[1].setValue(CharacterScreen.breakScores[1]);
	    GameData data = GameData.get(GameData.selectedIndex(), 0);
	    currentTeam = GameData.teamIds[GameData.selectedIndex()];
	    cellStates[0] = data.cellSetup[0];
	    cellStates[1] = data.cellSetup[1];
	    ballValues[0] = data.ballSetup[0];
	    ballValues[1] = data.ballSetup[1];
	    CharacterScreen.matchState().clear();
	    CharacterScreen.matchState().load(CharacterScreen.createMatch(data.ballSetup[0], data.ballSetup[1], GameData.teamIds[GameData.selectedIndex()]));
	    // Bit 0x8000000 keeps the player states; bit 0x40000 reloads only the player's own state.
	    if((CharacterScreen.matchFlags & 0x8000000) == 0)
	    {
	        if((CharacterScreen.matchFlags & 0x40000) == 0)
	        {
	            CharacterScreen.playerState().clear();
	            CharacterScreen.playerState().load(CharacterScreen.playerRules(CharacterScreen.currentPlayer));
	            CharacterScreen.opponentState().clear();
	            CharacterScreen.opponentState().load(CharacterScreen.opponentRules(CharacterScreen.currentPlayer));
	            CharacterScreen.shotState().flags = CharacterScreen.matchFlags;
	        } else
	        {
	            CharacterScreen.playerState().clear();
	            CharacterScreen.playerState().load(CharacterScreen.playerRules(CharacterScreen.currentPlayer));
	        }
	    }
	    activeCount = CharacterScreen.activeBalls;
	    layoutMode = CharacterScreen.layout;
	    if(!CharacterScreen.isSinglePlayer())
	    {
	        // In two-player games both sides start with one shot; in single player the other side
	        // gets none.
	        shotCounts[CharacterScreen.currentPlayer] = 1;
	        shotCounts[CharacterScreen.currentPlayer ^ 1] = 1;
	    } else
	    {
	        shotCounts[CharacterScreen.currentPlayer ^ 1] = 0;
	    }
	    CharacterScreen.setupPockets(activeBallCount, 6, effectList, particleList, balls, 6.640625F);
	    for(int index = 0; index < 17; index++)
	    {
	        float x;
	        float y;
	        float z;
	        if(!CharacterScreen.pocketed[index])
	        {
	            // stored positions are in 1/128 units
	            x = CharacterScreen.ballX[index] / 128.0F;
	            y = CharacterScreen.ballY[index] / 128.0F;
	            z = -6.640625F;
	        } else
	        {
	            z = 13.28125F;
	            y = 0.0F;
	            x = 0.0F;
	            balls[index].flags |= 0xe;
	        }
	        balls[index].setPosition(x, y, z);
	    }
	    syncBalls();
	    // A negative value in either cell resets both to zero.
	    if(cellStates[0] < 0 || cellStates[1] < 0)
	    {
	        cellStates[1] = 0;
	        cellStates[0] = 0;
	    }
	    setScreen(1);
	}

	public static final void scoreShot(StateNode shot)
	{
	    int points = 0;
	    if(scoringEnabled)
	    {
	        StateNode record = new StateNode(1);
	        record.add(shot.firstPart());
	        record.add(shot.secondPart());
	        // Flag 0x400 gives a fixed 50 points, plus colorTable[5] when the streak is above 1.
	        if((shot.flags & 0x400) != 0)
	        {
	            points = 50;
	            if(CharacterScreen.streak() > 1)
	            {
	                CharacterScreen.shotState().setFlag(1024);
	                points = 50 + colorTable[5];
	            }
	            if(CharacterScreen.streak() > 2)
	                markUnlocked(3);
	            record.setFlag(0x400 | shot.flags & 0xf);
	        }
	        // Bonus bits count only in two-player games and only when flag 0x400 is not set.
	        if(!CharacterScreen.isSinglePlayer() && (shot.flags & 0x400) == 0)
	        {
	            pauseTicks2++;
	            if(shot.hasBit4())
	            {
	                points += colorTable[0];
	                CharacterScreen.shotState().setFlag(4);
	                record.setFlag(4);
	            }
	            if(shot.hasBit8())
	            {
	                points += colorTable[3];
	                CharacterScreen.shotState().setFlag(8);
	                record.setFlag(8);
	            }
	            if(shot.hasBit1())
	            {
	                points += colorTable[1];
	                CharacterScreen.shotState().setFlag(1);
	                record.setFlag(1);
	            }
	            if(shot.hasBit2())
	            {
	                points += colorTable[2];
	                CharacterScreen.shotState().setFlag(2);
	                record.setFlag(2);
	            }
	            if(shot.hasBit16())
	            {
	                points += colorTable[4];
	                CharacterScreen.shotState().setFlag(16);
	                record.setFlag(16);
	            }
	        }
	        // bonusPercent multiplies the points, e.g. 50 points at 2 gives 150 points.
	        int total = points + points * bonusPercent;
	        // At most ten popups are kept; once they are full, score display is dropped.
	        if(total != 0 && popupCount < 10)
	        {
	            scorePopups[popupCount][0] = total;
	            scorePopups[popupCount][1] = getStateCode(record);
	            popupStates[popupCount].copyFrom(record);
	            popupCount++;
	        }
	        if(pauseTicks2 >= 3)
	            markUnlocked(4);
	        if(pauseTicks2 >= 6)
	            markUnlocked(5);
	    }
	}
}
