package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.Random;

/**
 * Declared final, so no subclass can change this canvas. As a CommandListener it receives softkey
 * commands through commandAction, either declared here or inherited from MainCanvas.
 */
public final class GameCanvas2
  extends MainCanvas
  implements CommandListener
{
  /**
   * These table references are static final, so each is assigned once when the class loads and
   * then never changes. The array contents can still be written.
   */
  private static final int[][] cheatSequences;
  private static final int[][] hintTable;
  private static final int[] hintIds;
  private static final String[] imagePaths;
  private static final int[] rackRows;
  private static final int[] rackColumns;
  private static final int[] eightBallRackOrder;
  private static final int[] nineBallRackOrder;
  private static final int[] bonusPoints;
  public static final int[] ballColors;
  public static final byte[][] characterStats;
  /**
   * Every field below is static, so all GameCanvas2 instances share the same state. Nothing here
   * is held per canvas.
   */
  private static int simulatedSteps;
  private static short[] keyHoldTimers;
  private static short[] keyPressedFlags;
  private static int frameTimeMs;
  private static int fps;
  private static int pauseTicks;
  private static int cursorIndex;
  private static int[] keyHistory;
  private static int queuedKeyCode;
  private static int cursorX;
  private static int bonusScore;
  private static boolean dragging;
  private static int debugFlags;
  private static int maxDistance;
  private static int menuSelection;
  private static int previousGameState;
  private static int returnScreen;
  private static int menuScreen;
  private static boolean transitionActive;
  private static boolean panelVisible;
  private static boolean panelOpening;
  private static int pendingScreenId;
  private static StateNode pendingStep;
  private static int pendingStepFlags;
  private static int bossPhase;
  private static int menuItemCount;
  private static int menuItemsHeight;
  private static int menuHeight;
  private static int menuTop;
  private static int panelWidth;
  private static int menuTitleId;
  private static Image[] faceImages;
  private static boolean menuRequested;
  private static int[] shotCounts;
  private static int messageBoxTop;
  private static int panelTopHeight;
  private static String[] messageTexts;
  private static boolean[] messageBoxed;
  private static boolean[] flagsB;
  private static int[] messageStepFlags;
  private static StateNode[] messageSteps;
  private static int[] messagePlayers;
  private static boolean ballHitFlag;
  private static boolean flagD;
  private static int nextImageSlot;
  private static Image[] images;
  private static int[] imageWidths;
  private static int[] imageHeights;
  private static int columnWidth;
  private static int visibleRows;
  private static int listWidth;
  private static String statusText;
  private static boolean hintVisible;
  private static int shotEventCount;
  private static int powerBarHeight;
  private static int powerMarkerHeight;
  private static int lastKey2;
  private static int keyRepeat;
  private static int keyRepeatDelay;
  private static int faceX;
  private static boolean resumePrompt;
  private static boolean[] pendingTrophies;
  public static int gameMode;
  public static int playerTurn;
  public static int roundNumber;
  public static int winner;
  public static boolean messageShowing;
  /**
   * Float fields on MIDP need a CLDC 1.1 or later configuration, since CLDC 1.0 has no floating
   * point.
   */
  public static float cameraYaw;
  public static float cameraPitch;

  public static int shotState;
  public static int foulType;
  public static int scoreP1;
  public static int scoreP2;
  public static int[] pocketedCounts;
  public static int selectedMenuItem;
  public static int menuCount;
  public static int timer;
  public static int loadProgress;
  public static int loadStep;
  public static int[] ballOrder;
  public static DigitCounter[] digitCounters;



  public static int viewX;
  public static int viewY;
  public static boolean soundEnabled;
  /**
   * This is null until assigned, like every static reference without an initializer. Any access
   * before assignment throws NullPointerException.
   */
  public static WCP20083D midlet;
  public static long startTime;
  public static long lastFrameTime;
  public static int elapsedMs;
  public static int frameDelta;
  public static BilliardBall[] balls;
  public static BilliardBall[] activeBalls;
  public static BilliardBall cueBall;
  public static BilliardBall[] pocketedBalls;
  /**
   * Starts at zero, so no sound events are queued when the class loads.
   */
  public static int soundEventCount = 0;
  /**
   * Starts at zero when the class loads. Being static, it keeps its value across canvases unless
   * code resets it.
   */
  public static int pocketedCount = 0;

  public static boolean ballsMoving;
  public static boolean shotTaken;
  public static boolean firstContactMade;


  public static boolean aimVisible;
  public static float cueAngle;
  public static int spinX;
  public static int spinY;
  public static int aimTargetX;
  public static int aimTargetY;
  public static short[] vertexData;
  public static float[] ballRotation;
  public static boolean replayMode;
  public static int railCount;
  public static int[] railX;
  public static int[] railY;
  public static int[][] pocketPositions;
  public static int[][] railSegments;
  public static StateNode[] stateNodes;

  public static int[] ballNumbers;
  public static int targetBall;
  public static int ballGroup;
  public static boolean groupsAssigned;
  public static int pocketedThisShot;
  public static int[] playerGroups;
  public static boolean breakShot;
  public static int aiLevel;
  public static int aiDelay;
  public static boolean aiThinking;
  public static float[] cameraPosition;

  public static float cameraHeight;
  public static int cameraMode;

  public static boolean commandStarted;

  /**
   * Allocates the message queue, the trophy flags, the key history, the score popups
   * and the aim markers; initialize calls it before anything else.
   */
  private static final void allocateArrays()
  {
    messageTexts = new String[6];
    messageTypes = new int[6];
    messageDurations = new int[6];
    messagePlayers = new int[6];
    messageSteps = new StateNode[6];
    messageStepFlags = new int[6];
    messageBoxed = new boolean[6];
    flagsB = new boolean[6];
    pendingTrophies = new boolean[14];
    keyHistory = new int[5];
    pendingPoints = new int[10][2];
    floatingPoints = new int[10][3];
    floatingPointWidths = new int[10];
    aimTarget = new Vec3();
    focusPoint = new Vec3();
  }

  /**
   * Clears the scores, the score popups and the clock step of the last run before a match, a
   * challenge or a time attack starts.
   */
  private static final void prepareRound()
  {
    playerScores[0].reset();
    playerScores[1].reset();
    pendingPointCount = 0;
    floatingPointCount = 0;
    clearTimer(10);
  }

  /** Drops the players' face images when the match hands back to the menu. */
  private static final void freeFaceImages()
  {
    faceImages = null;
  }

  public static final void requestRepaint()
  {
    WCP20083D.engine.repaint();
  }
    private static int[] slotValues;
    private static boolean imagesLoaded;
    public static int matchType;
    private static String[] playerNames;
    private static boolean[] slotActive;
    private static boolean[] slotVisible;
    private static int[] slotScores;

    private static int[] slotTimers;
    private static boolean slotsReady;
    private static int historyIndex;
    private static boolean[] unlockedFlags;
    private static int scrollX;
    private static int scrollY;
    private static int scrollTargetX;
    private static int scrollTargetY;
    private static int scrollSpeed;
    private static int scrollTimer;
    private static boolean scrollLocked;
    private static boolean scrollActive;
    private static int barTarget;
    private static int keyRepeatTimer;
    public static boolean aimAssist;
    public static int hitIndex;
    public static int targetIcon;
    public static int[] playerCharacters;
    public static int offsetX;
    public static int offsetY;
    public static int tickCount = 0;
    public static boolean gameOver;
    public static boolean firstRun;


    public static boolean stateChanged;
    public static float elapsed;
    public static float[] curveValues;
    public static int selectedSlot;
    public static int[] slotColors;
    public static int[] slotOffsets;
    public static int[][] trailPoints;
    public static int[][] trailTargets;
    public static int[] trailTimes;
    public static int trailHead;
    public static int trailCount;
    public static int trailStep;
    public static int[] digitBuffer;
    public static boolean menuOpen;
    public static int menuTimeout;
    public static int inPlay;
    public static float velocityX;
    public static float velocityY;
    public static int holdTicks;

    static {
        simulatedSteps = 0;
        messageShowing = false;
        gameOver = false;
        firstRun = true;


        stateChanged = false;
        elapsed = 0.0F;
        slotValues = new int[5];
        // keyPressed writes timers[3], and a key may come before initialize() has run.
        timers = new int[11];
        cheatSequences = new int[][]{{48, 48, 48, 48},
                {48, 48, 48, 49},
                {48, 48, 48, 50},
                {48, 48, 48, 51},
                {48, 48, 48, 52},
                {48, 48, 48, 53},
                {48, 48, 48, 54},
                {48, 48, 48, 55},
                {48, 48, 48, 56},
                {48, 48, 48, 57},
                {48, 48, 49, 48},
                {48, 48, 49, 49},
                {48, 48, 49, 50},
                {48, 48, 49, 51},
                {48, 48, 49, 52},
                {48, 48, 49, 53}};
        hintTable = new int[][]{{162, 0},
                {180, 6},
                {181, 0},
                {187, 3},
                {193, 0},
                {205, 0},
                {206, 3},
                {212, 4},
                {221, 0},
                {222, 0},
                {223, 0},
                {224, 0},
                {225, 0},
                {229, 0},
                {232, 3},
                {235, 0},
                {237, 0},
                {241, 3},
                {242, 0},
                {244, 0},
                {246, 3},
                {248, 3}};
        hintIds = new int[]{274, 275, 276, 277, 278, 279, 166, 167, 168, 122, 123, 124, 213, 214, 215, 216, 226, 233, 234, 122, 123, 124, 125, 126, 127, 118, 119, 120};
        debugMode = -1;
        queuedKeyCode = Integer.MAX_VALUE;
        cursorX = 0;
        bonusScore = 0;
        aimAssist = false;
        dragging = false;
        debugFlags = 0;
        powerDirection = 1;
        hitIndex = 0;
        targetIcon = -1;
        queuedScreenKey = Integer.MAX_VALUE;
        playerCharacters = new int[2];
        images = null;
        imagesLoaded = false;
        shotCounts = new int[2];
        framesWon = new int[2];
        offsetX = 0;
        offsetY = 0;
        messageBoxTop = 0;
        matchType = 2;
        playerNames = new String[5];
        selectedSlot = 0;
        slotActive = new boolean[5];
        slotVisible = new boolean[5];
        slotColors = new int[5];
        slotScores = new int[5];

        slotTimers = new int[5];
        slotOffsets = new int[5];
        slotsReady = false;
        trailPoints = new int[10][3];
        trailTargets = new int[10][3];
        trailTimes = new int[10];
        trailHead = 0;
        trailCount = 0;
        trailStep = 1;
        digitBuffer = new int[11];
        historyIndex = 0;
        imagePaths = new String[]{"", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                ""};
        menuSelection = 0;
        menuOpen = false;
        menuTimeout = 15;
        returnScreen = -1;
        menuScreen = -1;
        inPlay = 1;
        transitionActive = false;
        panelVisible = false;
        panelOpening = false;
        pendingScreenId = -1;
        pendingStepFlags = 0;
        bossPhase = 0;
        menuItemCount = 0;
        menuItemsHeight = 0;
        menuHeight = 0;
        menuTop = 0;
        panelWidth = 0;
        menuItems = new int[8];
        scrollX = 0;
        scrollY = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        scrollSpeed = 0;
        scrollTimer = 0;
        scrollLocked = false;
        scrollActive = false;
        statusText = null;
        rackRows = new int[]{0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4};
        rackColumns = new int[]{0, 0, 1, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 4};
        eightBallRackOrder = new int[]{1, 9, 2, 10, 8, 3, 11, 7, 14, 4, 5, 13, 15, 6, 12};
        nineBallRackOrder = new int[]{1, 2, 3, 4, 9, 5, 10, 6, 7, 11, 12, 13, 8, 14, 15};
        ballColors = new int[]{0xFFFFFF, 0xFFD000, 0x0030C0, 0xE00000, 0x600080, 0xFF7000, 0x008030, 0x800010, 0x000000, 0xFFD000};
        soundEnabled = true;
        characterStats = new byte[][]{{30, 15, 15},
                {17, 32, 17},
                {19, 19, 34},
                {36, 21, 21},
                {23, 38, 23},
                {25, 25, 40},
                {42, 27, 27},
                {29, 44, 29},
                {31, 31, 46},
                {48, 33, 33},
                {35, 50, 35},
                {37, 37, 52},
                {54, 39, 39},
                {41, 56, 41},
                {43, 43, 58},
                {60, 45, 45},
                {47, 62, 47},
                {49, 49, 64},
                {66, 51, 51},
                {53, 68, 53},
                {55, 55, 70},
                {72, 57, 57},
                {59, 74, 59},
                {61, 61, 76},
                {78, 63, 63},
                {65, 80, 65},
                {67, 67, 82},
                {84, 69, 69},
                {71, 86, 71},
                {73, 73, 88},
                {90, 75, 75},
                {10, 10, 10}};
        velocityX = 0.0F;
        velocityY = 0.0F;
        bonusPoints = new int[]{150, 100, 100, 150, 200, 50};
        pauseTicks = 0;
        powerBarHeight = 0;
        barTarget = 0;
        holdTicks = 0;
        keyRepeat = 0;
        keyRepeatTimer = 0;
        keyRepeatDelay = 1;
        curveValues = null;
        faceX = 0;
        replayMode = false;
        resumePrompt = false;
        unlockedFlags = new boolean[14];
    }

    /**
     * Draws the current frame: the exit confirmation, the startup screen (state 0)
     * or the game screen (state 1) with its HUD or menu, then the message box,
     * the debug readouts, and flushes the off-screen buffer.
     */
    private void drawFrame(Graphics g) {
        TextRenderer.beginFrame(g, screenWidth, screenHeight);
        try {
            if (resumePrompt) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                TextRenderer.setHighlight(true);
                TextRenderer.drawChunkWithFlags(g, 0x86, centerX, centerY, 3);
                // The debug readouts are skipped for this frame; the buffer is flushed here.
                flushGraphics();
                return;
            }
            if (gameState == 1) {
                if (!ScoreManager.isLoading()) {
                    content: {
                        if (!simulating) {
                            ShotController.render(g);
                            Vec3 screenPos = new Vec3();
                            if (inPlay != 0) {
                                int radius = screenWidth;
                                if (radius > screenHeight) {
                                    radius = screenHeight;
                                }

                                // The radius is a quarter of the shorter screen side.
                                radius >>= 2;
                                int originX = centerX;
                                int originY = centerY;
                                switch (gameMode) {
                                    case 1: {
                                        g.drawImage(images[0], originX, originY, 3);
                                        int knobScale = images[0].getHeight() * 2 / 5;
                                        // The knob offset is spinX * knobScale / 768, so a spin
                                        // value of 768 moves the knob by knobScale, which is 2/5
                                        // of the pad image height. For example, with a pad height
                                        // of 100 and spinX 384, the knob moves 20 pixels right.
                                        // Screen y grows downward, so spinY is subtracted.
                                        g.drawImage(images[2], originX + spinX * knobScale / 768, originY - spinY * knobScale / 768, 3);
                                        // The angle in radians is spinMode * 42 * pi / 2048, and
                                        // sin and cos are scaled to fixed point by 256. For
                                        // example, spinMode 0 gives sin 0 and cos 256.
                                        int sin = (int)(Math.sin(spinMode * 42 * 3.141592653589793 / 2048.0) * 256.0);
                                        int cos = (int)(Math.cos(spinMode * 42 * 3.141592653589793 / 2048.0) * 256.0);
                                        int perpY = -cos * 15;
                                        int perpX = sin * 15;
                                        g.setColor(0xFFC000);

                                        // five parallel lines, the outer ones drawn first in the light colour
                                        for (int offset = -2; offset <= 2; ++offset) {
                                            // Dividing by 2048 removes the 256 scale and leaves
                                            // 5/8 of the radius. The guide line therefore runs
                                            // from 5/8 to 12/8 of radius from the origin: on a
                                            // 240x320 screen the radius is 240 >> 2 = 60, so the
                                            // line spans about 37 to 90 pixels. Each offset step
                                            // shifts the line sideways by about 15/8 pixel along
                                            // the perpendicular.
                                            int startX = originX - (cos * radius * 5 + offset * perpX) / 2048;
                                            int endY = originY - (sin * radius * 12 + offset * perpY) / 2048;
                                            int endX = originX - (cos * radius * 12 + offset * perpX) / 2048;
                                            int startY = originY - (sin * radius * 5 + offset * perpY) / 2048;
                                            g.drawLine(startX, startY, endX, endY);
                                            // Each line is drawn twice, one pixel apart
                                            // vertically, to make it thicker.
                                            g.drawLine(startX, startY + 1, endX, endY + 1);
                                            // The colour changes after the middle line, so offsets
                                            // -2 to 0 use the first colour and 1 to 2 use the
                                            // second.
                                            if (offset == 0) {
                                                g.setColor(0x806000);
                                            }
                                        }
                                        break;
                                    }
                                    case 3:
                                    case 7: {
                                        int width = images[13].getWidth();
                                        g.drawImage(images[1], screenWidth - width, centerY, 3);
                                        // The clip reveals only the bottom powerBarHeight pixels of the
                                        // bar image, so the filled part grows upward as powerBarHeight
                                        // grows.
                                        TextRenderer.pushClipRect(g, screenWidth - width - (width >> 1), centerY + (images[5].getHeight() >> 1) - powerBarHeight, width, powerBarHeight);
                                        g.drawImage(images[5], screenWidth - width, centerY, 3);
                                        TextRenderer.popClip(g);
                                        if (CharacterScreen.assistOn) {
                                            g.drawImage(images[13], screenWidth - width, centerY + (images[5].getHeight() >> 1) - powerMarkerHeight, 3);
                                        }
                                        break;
                                    }
                                    case 5: {
                                        Vec3 worldPos = Vec3.obtain();
                                        Vec3 labelPos = new Vec3();

                                        for (int index = 0; index < floatingPointCount; ++index) {
                                            worldPos.set(floatingPointPositions[index]);
                                            Projection.toScreen(worldPos, labelPos, centerX, centerY);
                                            String label = new StringBuffer().append("+").append(Integer.toString(floatingPoints[index][0])).toString();
                                            // keep the label inside the screen
                                            if (labelPos.screenX - (floatingPointWidths[index] >> 1) < 0) {
                                                labelPos.screenX = floatingPointWidths[index] >> 1;
                                            } else if (labelPos.screenX + (floatingPointWidths[index] >> 1) > screenWidth) {
                                                labelPos.screenX = screenWidth - (floatingPointWidths[index] >> 1);
                                            }

                                            // Two text lines are kept above the label position,
                                            // for the optional chunk and the "+n" text.
                                            if (labelPos.screenY - (TextRenderer.lineHeight << 1) < 0) {
                                                labelPos.screenY = TextRenderer.lineHeight << 1;
                                            } else if (labelPos.screenY + TextRenderer.lineHeight > screenHeight) {
                                                labelPos.screenY = screenHeight - TextRenderer.lineHeight;
                                            }

                                            // A value of -1 in the second column means there is no
                                            // chunk to draw above the label.
                                            if (floatingPoints[index][1] != -1) {
                                                TextRenderer.drawChunkWithFlags(g, floatingPoints[index][1], labelPos.screenX, labelPos.screenY - (TextRenderer.lineHeight << 1), 1);
                                            }

                                            TextRenderer.drawStringAt(g, label, labelPos.screenX, labelPos.screenY - TextRenderer.lineHeight, 1);
                                        }

                                        // worldPos came from Vec3.obtain and is handed back here;
                                        // labelPos was created with new and is not released.
                                        Vec3.release(worldPos);
                                        // Bit 256 of elapsedTotal toggles the image on and off
                                        // while play is slowed below normal speed, making it
                                        // blink.
                                        if (ShotController.timeScale < 1.0f && (ShotController.elapsedTotal & 256) == 0) {
                                            g.drawImage(images[12], screenWidth, 0, 24);
                                        }
                                        break;
                                    }
                                    case 6: {
                                        Projection.toScreen(balls[0].position, screenPos, centerX, centerY);
                                        int ballX = screenPos.screenX;
                                        int ballY = screenPos.screenY;
                                        g.drawImage(images[3], ballX, ballY, 3);
                                        break;
                                    }
                                    case 8:
                                        switch (debugMode) {
                                            case 1:
                                                TextRenderer.drawStringAt(g, "2 - WIN", 0, TextRenderer.lineHeight, 0);
                                                TextRenderer.drawStringAt(g, "8 - LOSE", 0, TextRenderer.lineHeight * 2, 0);
                                                break;
                                            case 2:
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("Ball ").append(selectedBall).toString(), 0, TextRenderer.lineHeight, 0);
                                                TextRenderer.drawStringAt(g, "MOVE - 2,4,6,8", 0, TextRenderer.lineHeight * 2, 0);
                                                TextRenderer.drawStringAt(g, "CYCLE - 5", 0, TextRenderer.lineHeight * 3, 0);
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("X: ").append(balls[selectedBall].position.x).toString(), 0, TextRenderer.lineHeight * 4, 0);
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("Y: ").append(balls[selectedBall].position.y).toString(), 0, TextRenderer.lineHeight * 5, 0);
                                                break;
                                            case 3:
                                                TextRenderer.drawStringAt(g, "2 - INCREASE", 0, TextRenderer.lineHeight, 0);
                                                TextRenderer.drawStringAt(g, "8 - DECREASE", 0, TextRenderer.lineHeight * 2, 0);
                                                TextRenderer.drawStringAt(g, Integer.toString(playerScores[0].value), 10, TextRenderer.lineHeight * 4, 4);
                                                break;
                                            case 5:
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("mod ").append(tableDimIndex).toString(), centerX, centerY, 1);
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("- ").append(tableDims[tableDimIndex]).toString(), centerX, centerY + TextRenderer.lineHeight, 1);
                                                break;
                                            case 6:
                                                // Mode 8 with debugMode 6 leaves the labelled block
                                                // early, so the aim-assist line and the score digits
                                                // are not drawn, but the soft keys below still are.
                                                break content;
                                            case 13:
                                                TextRenderer.drawStringAt(g, ScoreManager.sampleNames[debugFlags], centerX, centerY, 1);
                                                break;
                                            case 14:
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("nTheta ").append(aimAngle).toString(), 0, 0, 4);
                                                TextRenderer.drawStringAt(g, new StringBuffer().append("nThetaX ").append(cameraDistance).toString(), 0, TextRenderer.lineHeight, 4);
                                                break;
                                            default:
                                                break;
                                        }

                                        break;
                                    default:
                                        break;
                                }

                                if (aimAssist) {
                                    TextRenderer.drawStringAt(g, new StringBuffer().append("Stepping shot, paused? ").append(!stepRequested).toString(), 0, 0, 4);
                                }

                                // Match type 1 shows two digit counters. Match type 2, or game
                                // mode 3, shows the challenge score counter instead. Any other
                                // match type shows neither.
                                if (matchType != 2 && CharacterScreen.getGameMode() != 3) {
                                    if (matchType == 1) {
                                        // With shiftHud set, both corner counters move 20 pixels
                                        // inward.
                                        if (!WCP20083D.shiftHud) {
                                            playerScores[0].draw(g, 0, 0, 0);
                                        } else {
                                            playerScores[0].draw(g, 20, 0, 0);
                                        }

                                        if (WCP20083D.shiftHud) {
                                            playerScores[1].draw(g, screenWidth - 20, 0, 8);
                                        } else {
                                            playerScores[1].draw(g, screenWidth, 0, 8);
                                        }
                                    }
                                } else {
                                    if (!WCP20083D.shiftHud) {
                                        challengeScore.draw(g, 0, 0, 0);
                                    } else {
                                        challengeScore.draw(g, 20, 0, 0);
                                    }

                                    if (CharacterScreen.getRunningNode() != null) {
                                        TextRenderer.drawStringAt(g, new StringBuffer().append("x ").append(Integer.toString(comboPots + 1)).toString(), 0, TextRenderer.lineHeight, 4);
                                    }

                                    if (timerRunning) {
                                        // The anchor is the right edge, offset by half the total
                                        // digit width, so the counter sits centred.
                                        timeCounter.draw(g, centerX + (timeCounter.digitCount * DigitCounter.getDigitWidth() >> 1), 0, 8);
                                    }
                                }

                            } else {
                                int rowY = menuTop;
                                // inset is the half height of the opened panel. When timers[8]
                                // reaches 500, the panel spans the full distance from menuTop to
                                // centerY. For example, centerY 160, menuTop 40 and timers[8]
                                // 250 give an inset of 60.
                                int inset = (centerY - menuTop) * timers[8] / 500;
                                if (panelVisible) {
                                    g.drawImage(images[6], centerX, centerY - inset, 33);
                                    g.drawImage(images[8], centerX, centerY + inset, 17);
                                }

                                int row = 0;
                                // All menu rows and items below are clipped to the currently
                                // opened band, so the content is revealed as the panel opens.
                                TextRenderer.pushClipRect(g, 0, centerY - inset, screenWidth, inset << 1);
                                int rowHeight = imageHeights[7];
                                // This draws menuHeight middle rows, each rowHeight tall. rowY
                                // ends just below the last row, where the bar in case 22 is drawn.
                                while (row < menuHeight) {
                                    if (panelVisible) {
                                        g.drawImage(images[7], centerX, rowY, 17);
                                    }

                                    ++row;
                                    rowY += rowHeight;
                                }

                                int top = menuTop;
                                if (menuTitleId != -1) {
                                    TextRenderer.drawChunkWithFlags(g, menuTitleId, centerX, menuTop, 1);
                                }

                                switch (menuScreen) {
                                    case 21: {
                                        TextRenderer.drawChunkWithFlags(g, 47, centerX, top, 1);
                                        break;
                                    }
                                    case 22: {
                                        // barWidth is the fraction progressDone / progressTotal of
                                        // the panel width. For example, 3 of 4 done on a 120-pixel
                                        // panel gives 90 pixels. A progressTotal of 0 throws,
                                        // which is caught below and ends drawing of this frame's
                                        // content.
                                        int barWidth = ScoreManager.loadProgress * images[6].getWidth() / ScoreManager.loadTotal;
                                        TextRenderer.pushClipRect(g, centerX - images[6].getWidth() / 2, rowY, barWidth, images[6].getHeight());
                                        g.drawImage(images[8], centerX, rowY, 17);
                                        TextRenderer.popClip(g);
                                        break;
                                    }
                                    case 24: {
                                        int leftX = screenWidth / 10 - slideOffset;
                                        int rowTop = centerY;
                                        TextRenderer.drawChunkWithFlags(g, 23, centerX - slideOffset, centerY, 3);
                                        g.drawImage(faceImages[0], leftX, rowTop, 20);
                                        TextRenderer.drawStringAt(g, getCharacterName(playerCharacters[0]), leftX, rowTop + CharacterScreen.faceHeight, 0);
                                        int rightX = screenWidth - screenWidth / 10 + slideOffset;
                                        g.drawImage(faceImages[1], rightX, rowTop, 40);
                                        TextRenderer.drawStringAt(g, getCharacterName(playerCharacters[1]), rightX, rowTop - CharacterScreen.faceHeight, 40);
                                        break;
                                    }
                                    case 25: {
                                        int scoreY = top + rowHeight;
                                        TextRenderer.drawChunkWithFlags(g, 48, centerX, top, 1);
                                        TextRenderer.drawStringAt(g, Integer.toString(ScoreManager.getTableScore()), centerX, scoreY, 1);
                                        int[] args = {WCP20083D.operatorId};
                                        TextRenderer.drawFormatted(g, 0x160, centerX, scoreY + rowHeight, 1, args);
                                        break;
                                    }
                                    case 28: {
                                        int rowDelta = recordPage - nextRecordPage;
                                        int itemX = centerX;
                                        int baseY = menuTop;
                                        if (pageChanging) {
                                            // While the page changes, the list slides sideways by rowDelta
                                            // whole widths, scaled by timers[7] / 750.
                                            itemX += rowDelta * panelWidth * timers[7] / 750;
                                        }

                                        int itemY = baseY + scrollFrom;
                                        if (scrolling) {
                                            // While scrolling, itemY moves from scrollFrom
                                            // toward scrollOffset as timers[7] approaches scrollDuration.
                                            itemY += (scrollOffset - scrollFrom) * timers[7] / scrollDuration;
                                        }

                                        TextRenderer.drawItemList(g, recordPage, itemX, itemY, menuTop, panelWidth, columnWidth, rowY);
                                        if (pageChanging) {
                                            int otherTop = menuTop;
                                            int otherX;
                                            // The neighbouring list is placed one width to the
                                            // side the list came from, so both are visible during
                                            // the slide.
                                            if (rowDelta < 0) {
                                                otherX = itemX + panelWidth;
                                            } else {
                                                otherX = itemX - panelWidth;
                                            }

                                            TextRenderer.drawItemList(g, nextRecordPage, otherX, otherTop, menuTop, panelWidth, columnWidth, rowY);
                                        }

                                        TextRenderer.drawScrollArrows(g, menuTop - panelTopHeight, rowY + panelTopHeight, scrollFrom, visibleRows, recordPage, ScoreManager.getCurrentRound(), 3);
                                        break;
                                    }
                                    default:
                                        break;
                                }

                                // The first text line starts below the rows already covered by
                                // items: menuHeight minus menuItemsHeight rows down from menuTop.
                                int lineY = menuTop + (menuHeight - menuItemsHeight) * rowHeight;

                                for (int line = 0; line < menuItemCount; ++line) {
                                    if (line == menuCursor) {
                                        // Highlighting is switched on at menuCursor and is not
                                        // switched off inside the loop, so every later line is
                                        // drawn highlighted too.
                                        TextRenderer.setHighlight(true);
                                    }

                                    // drawChunkAt returns the number of lines it drew, so
                                    // multi-line entries push the next entry down by that many
                                    // rows.
                                    lineY += rowHeight * TextRenderer.drawChunkWithFlags(g, menuItems[line], centerX, lineY, 1);
                                }

                                TextRenderer.popClip(g);
                            }
                        }
                    }

                    TextRenderer.drawSoftKeys(g);
                }
            } else {
                // Any state other than 0 or 1 returns straight away, again skipping the debug
                // readouts and the flush.
                if (gameState != 0) {
                    return;
                }
                CharacterScreen.paintScreen(g);
            }

            if (messageShowing && inPlay != 0) {
                TextRenderer.pushClipRect(g, 0, 0, screenWidth, screenHeight);
                panelTopHeight = imageHeights[6];
                // messageBoxTop is the top of the message box, chosen so that messageLines rows of
                // images[7] sit centred on centerY.
                messageBoxTop = centerY - (messageLines * images[7].getHeight() >> 1);
                if (messageBoxed[0]) {
                    g.drawImage(images[6], centerX, messageBoxTop, 33);
                }

                int extraRows = 0;
                if (messageTypes[0] == 9) {
                    // When messageTypes[0] is 9, extra rows are added until the box is tall enough for
                    // one font line plus two rows. The count is never negative.
                    extraRows = CharacterScreen.faceHeight / images[7].getHeight() - messageLines + 2;
                    if (extraRows < 0) {
                        extraRows = 0;
                    }
                }

                int row;
                for (row = 0; row < messageLines + extraRows; ++row) {
                    if (messageBoxed[0]) {
                        g.drawImage(images[7], centerX, messageBoxTop + row * images[7].getHeight(), 17);
                        if (gameState == 0) {
                            g.drawImage(images[7], centerX, messageBoxTop + row * images[7].getHeight(), 17);
                        }
                    }
                }

                if (messageBoxed[0]) {
                    // After the loop, row equals the number of rows drawn, so the bottom cap goes
                    // directly beneath them.
                    g.drawImage(images[8], centerX, messageBoxTop + row * images[7].getHeight(), 17);
                }

                if (messageTypes[0] == 9) {
                    g.drawImage(faceImages[0], 5, messageBoxTop + 10, 20);
                }

                if (messageTypes[0] == 9) {
                    TextRenderer.drawWrappedRows(g, 5 + CharacterScreen.faceHeight + 5, messageBoxTop, 4);
                } else {
                    TextRenderer.drawCentered(g, messageBoxTop);
                }

                TextRenderer.popClip(g);
            }
        } catch (Throwable ignored) {
        }

        // debugFlags is a bit mask: 1 shows FPS, 2 frame time, 4 the aim angle and 16 total
        // memory, each on its own line.
        if ((debugFlags & 1) != 0) {
            TextRenderer.drawStringAt(g, new StringBuffer().append("FPS: ").append(fps).toString(), 0, TextRenderer.lineHeight, 20);
        }

        if ((debugFlags & 2) != 0) {
            TextRenderer.drawStringAt(g, new StringBuffer().append("MSPF: ").append(frameCostMs).toString(), 0, TextRenderer.lineHeight * 2, 20);
        }

        if ((debugFlags & 4) != 0) {
            TextRenderer.drawStringAt(g, new StringBuffer().append("nTheta: ").append(aimAngle).toString(), 0, TextRenderer.lineHeight * 3, 20);
        }

        if ((debugFlags & 16) != 0) {
            TextRenderer.drawStringAt(g, new StringBuffer().append("Memory Usage: ").append(Runtime.getRuntime().totalMemory()).toString(), 0, TextRenderer.lineHeight * 4, 20);
        }

        if (0 != 0) {
            long memory = Runtime.getRuntime().freeMemory();
            StringBuffer buffer = new StringBuffer();
            TextRenderer.drawStringAt(g, buffer.append(":").append(memory).toString(), 0, screenHeight - TextRenderer.lineHeight, 36);
            memory = Runtime.getRuntime().totalMemory();
            buffer = new StringBuffer();
            TextRenderer.drawStringAt(g, buffer.append(":").append(memory).toString(), 0, screenHeight - TextRenderer.lineHeight * 2, 36);
        }

        flushGraphics();
    }

    /** Builds the text for a message type and shows it as a dialog. */
    private static void showMessageBox(int type, int player, int duration, boolean boxed, int arg, int stepFlags, StateNode step, boolean urgent) {
        int[] intArgs = new int[2];
        String[] textArgs = new String[1];
        String text;
        switch(type) {
        case 3:
            text = "";
            break;
        case 4:
            text = statusText;
            break;
        case 6:
            // arg indexes playerCharacters here, so it must be 0 or 1.
            textArgs[0] = getCharacterName(playerCharacters[arg]);
            text = TextRenderer.formatStrings(240, textArgs);
            break;
        case 7:
            textArgs[0] = getCharacterName(playerCharacters[CharacterScreen.getTurnPlayer()]);
            if (CharacterScreen.isBreak()) {
                // The frame number shown is the sum of both frame scores plus one, out of
                // totalFrames.
                intArgs[0] = (framesWon[0] + framesWon[1]) + 1;
                intArgs[1] = totalFrames;
                text = TextRenderer.formatText(133, intArgs) + "\n" + TextRenderer.formatStrings(192, textArgs);
                break;
            } else {
                text = TextRenderer.formatStrings(191, textArgs);
                break;
            }
        case 9:
            text = TextRenderer.getChunkText(arg + 194);
            break;
        case 11:
            text = TextRenderer.getChunkText(162);
            break;
        case 12:
            text = TextRenderer.getChunkText(arg + 281);
            break;
        case 14:
            intArgs[0] = arg;
            text = TextRenderer.formatText(212, intArgs);
            break;
        case 15:
            intArgs[0] = arg + 289;
            text = TextRenderer.formatText(288, intArgs);
            break;
        case 18:
            text = TextRenderer.getChunkText(arg);
            break;
        case 20:
            text = TextRenderer.getChunkText(205);
            break;
        case 22:
            textArgs[0] = getCharacterName(playerCharacters[arg]);
            text = TextRenderer.formatStrings(239, textArgs);
            break;
        case 24:
            // Type 24 picks its text by the pending request and shows the dialog directly,
            // returning before the shared call at the end.
            switch(WCP20083D.pendingRequest) {
            case 2:
            case 3:
                text = TextRenderer.getChunkText(367);
                pushMessage(text, type, player, duration, boxed, stepFlags, step, urgent);
                return;
            default:
                text = TextRenderer.getChunkText(49);
                pushMessage(text, type, player, duration, boxed, stepFlags, step, urgent);
                return;
            }
        default:
            text = new StringBuffer().append(TextRenderer.getChunkText(0)).append(": ").append(type).append("").toString();
            break;
        }

        pushMessage(text, type, player, duration, boxed, stepFlags, step, urgent);
    }

    public static final boolean isLicensed() {
        return WCP20083D.isDemoMode(midlet);
    }

    public static final boolean stopSound() {
        return ScoreManager.stopSound();
    }

    public static final int getArrowOffset() {
        return 3 + arrowSize;
    }

    private static final void startRack() {
        // This resets the skip request, ball in hand, power, aim and scores, enters mode 11, racks
        // the balls and then rebuilds the pocket setup from 6 pockets with ball radius 6.640625.
        skipRequested = false;
        ballInHandMode = 0;
        shotPower = 7.5f;
        aimAngle = 0;
        playerScores[0].reset();
        playerScores[1].reset();
        setGameMode(11);
        rackBalls();
        CharacterScreen.setupPockets(
                activeBallCount, 6,
                pocketMouths, pocketDirections, balls,
                6.640625f);
    }

    public static final void startMenuSounds() {
        ScoreManager.initSounds();
        ScoreManager.loadMusic();
    }

    public static final void startGameSounds() {
        ScoreManager.initSounds();
        ScoreManager.loadGameSounds();
    }

    public static final void freeSounds() {
        ScoreManager.stopAllSounds();
        ScoreManager.freeAllSounds();
    }

    public final void commandAction(Command c, Displayable d) {
    }

    public GameCanvas2(boolean suppressKeyEvents, WCP20083D app) {
        super(suppressKeyEvents);
        midlet = app;
        updateLayout();
    }

    public final void onTextEvent(String text, int code) {
        showErrorText(text, code);
    }

    public static final float applyPowerStat(float value) {
        // The power stat is treated as a percentage and divided by 3. For example, a stat of 30
        // gives 10%, turning 2.0 into 2.2.
        return value + value * getStat(playerCharacters[CharacterScreen.getTurnPlayer()], 2) / 3.0F / 100.0F;
    }

    /** Maps a table position to one of six zones: 0-2 on the near half, 3-5 on the far half. */
    public static final int classifyPosition(Vec3 v) {
        // x greater than 0 is the far half and x of 0 or less is the near half. A y of exactly
        // ±84.6875 falls in the middle zone of either half.
        if (v.x > 0.0F) {
            if (v.y < -84.6875F)
                return 3;
            if (v.y > 84.6875F)
                return 5;
            return 4;
        }
        if (v.y < -84.6875F)
            return 0;
        if (v.y > 84.6875F)
            return 2;
        return 1;
    }

    /**
     * The checks run in priority order. Flag 0x400 overrides everything and gives -1, and -1 is
     * also returned when no bit matches.
     */
    private static int getBonusTextId(StateNode node) {
        if ((node.flags & 0x400) != 0)
            return -1;
        if (node.hasBit4())
            return 221;
        if (node.hasBit8())
            return 222;
        if (node.hasBit1())
            return 224;
        if (node.hasBit2())
            return 223;
        if (node.hasBit16())
            return 225;
        return -1;
    }

    /**
     * This copies position, velocity and state of each active ball into simBalls, resets both
     * copies, and forces the copy radius to 6.640625.
     */
    private static void copyBallsToSim() {
        for (int i = activeBallCount - 1; i >= 0; i--) {
            simBalls[i].position.set(balls[i].position);
            simBalls[i].velocity.set(balls[i].velocity);
            simBalls[i].state = balls[i].state;
            simBalls[i].reset();
            balls[i].reset();
            simBalls[i].radius = 6.640625F;
        }
    }

    /** Advances the balls by one time step, resolving collisions inside it; returns how many are still moving. */
    private static final int simulateStep(
            BilliardBall[] bodies, int ballCount) {
        int movingCount = 0;
        int index;
        bodies[0].updateSpin();
        for (int body = (activeBallCount - 1); body >= 0; body--)
            bodies[body].updatePocketState(body);
        // The unit time step is split at each collision. Balls advance only up to the next
        // collision time, the collision is resolved, and the rest of the step is simulated again.
        // The loop ends once remaining reaches 0.
        float remaining = 1.0F;
        while (remaining > 0.0F) {
            Collisions.begin(remaining);
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].motion.start(body, bodies[body], remaining);
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].simulate(bodies, body, remaining);
            boolean hit = Collisions.resolveEvents(bodies, ShotController.physicsAccum, remaining);
            float step;
            if (hit)
                step = Collisions.latestStepTime() - ShotController.physicsAccum;
            else
                step = remaining;
            for (int body = (activeBallCount - 1); body >= 0; body--)
                bodies[body].advance(step);
            ShotController.physicsAccum += step;
            remaining -= step;
            if (hit)
                Collisions.commitStep(bodies);
        }
        int ballIndex = ballCount - 1;
        for (; ballIndex >= 0; --ballIndex) {
            BilliardBall ball = bodies[ballIndex];
            if (ball.isMoving()) {
                ++movingCount;
                // Balls with state bit 2 are counted as moving but are not damped.
                if ((ball.state & (1 << 2)) != 0)
                    continue;
                ball.dampenVelocity();
            }
        }
        // simulatedSteps increases once per call. Moving, unpocketed balls with no queued items get
        // a fresh target.
        for (index = ballCount - 1, ++simulatedSteps; index >= 0; --index)
            if (bodies[index].isMoving() && !bodies[index].isPocketed())
                if (CharacterScreen.findPrediction(index) == -1)
                    CharacterScreen.refreshTarget(index);
        return movingCount;
    }
    public static int aimAngle;
    public static float shotPower;
    public static int totalFrames;
    public static int roundIndex;
    public static int[] framesWon;
    public static DigitCounter[] playerScores;
    public static Vec3[] pocketDirections;
    public static Vec3[] ballSnapshots;
    public static int ballInHandMode;
    public static int messageLines;
    public static long timestamp;
    public static int particleCount;
    public static int activeBallCount;

    public static int keysDown = 0;
    public static Vec3[] pocketMouths;
    public static boolean renderSuspended;
    public static float cameraShake;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static short[] pocketCodes;
    public static int frameCount;
    public static Vec3[] floatingPointPositions;
    public static int[] floatingPointWidths;
    public static int gameState;
    public static boolean skipRequested;
    public static int arrowSize;
    public static boolean started;
    public static int pressCount;
    public static int humanPlayers;
    public static int gameType;
    public static long lastTime;
    public static int totalBalls;
    public static BilliardBall currentBall;
    public static float[] floatBuffer = new float[20];
    public static int subTickCount = 0;
    public static boolean enabled;
    public static boolean visible;
    public static boolean ready;
    public static Vec3 position;
    public static Vec3 direction;
    public static int idleFrames;
    public static boolean pauseMenuOpen;
    public static float zoom;
    public static float tilt;
    public static Vec3[] vertices;

    public final void paint(Graphics g)
    {
        if(resumePrompt)
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            TextRenderer.setHighlight(true);
            TextRenderer.drawChunkWithFlags(g, 134, centerX, centerY, 3);
        }
        // A host whose flushGraphics repaints through paint gets the off-screen buffer here.
        else
            super.paint(g);
    }

    public static void initSnapshots()
    {
        ballSnapshots = new Vec3[17];
        for(int i = 16; i >= 0; i--)
            ballSnapshots[i] = new Vec3(false);
    }

    public static final void drawWedge(Graphics graphics, int tipX, int tipY, int direction, int size, int color)
    {
        graphics.setColor(color);
        graphics.setClip(0, 0, screenWidth, screenHeight);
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

    private static final void resetInput()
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
        selectPressed = false;
        backPressed = false;
    }

    public static final void clearTimer(int index)
    {
        // Indexes 0 to 10 clear one timer; any other value, e.g. -1, clears all eleven.
        if(index >= 0 && index < 11)
            timers[index] = 0;
        else
            for(int j = 0; j < 11; j++)
                timers[j] = 0;

    }

    public static final void awardTrophy(int trophy)
    {
        // In state 1 nothing is marked when the game mode is 1, the turn player has reached
        // humanPlayers, or isBreak holds.
        if(gameState == 1 && (CharacterScreen.getGameMode() == 1 || CharacterScreen.getTurnPlayer() >= humanPlayers || CharacterScreen.isBreak()))
            return;
        if(!CharacterScreen.isUnlocked(trophy))
            pendingTrophies[trophy] = true;
        // In state 0 the mark is reported at once; in other states it waits in pendingTrophies until
        // reportTrophies runs.
        if(gameState == 0)
            reportTrophies(null);
    }

    public static final int getStat(int character, int stat)
    {
        // In state 1 in game mode 1 every lookup returns 50, whatever character and stat are
        // asked for.
        if(gameState == 1 && CharacterScreen.getGameMode() == 1)
            return 50;
        // Character 31 is served from the character stat levels instead of characterStats.
        if(character == 31)
            return CharacterScreen.statLevels[stat];
        else
            return characterStats[character][stat];
    }

    private static final void openMenu(int screen, boolean locked)
    {
        if(locked)
        {
            transitionActive = true;
            panelOpening = false;
            // A locked request only records the screen and sets fadeActions to 2; it is opened
            // later from that stored value.
            pendingScreenId = screen;
            fadeActions = 2;
        } else
        {
            inPlay = 1;
            startScreen(screen, false, pendingStep, pendingStepFlags);
        }
    }

    private static final void closeMenu(boolean locked, int actions)
    {
        // With no screen to return to, a locked call just holds input with the given fade actions
        // and an unlocked one drops the state added for the pending step; either way the soft keys
        // are refreshed.
        if(returnScreen == -1)
        {
            if(locked)
            {
                transitionActive = true;
                panelOpening = false;
                fadeActions = actions;
            } else
            if(pendingStep != null)
                pendingStep.removeState(pendingStepFlags);
            returnScreen = -1;
            updateSoftKeys();
        } else
        {
            openMenu(returnScreen, locked);
            // The return screen is cleared after it is shown so the same screen is not opened
            // twice.
            returnScreen = -1;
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
        // Challenge keys are built from the challenge number minus 5; e.g. challenge 7 gives
        // "CHALLENGE2".
        if(CharacterScreen.getGameMode() == 2)
            modeKey = (new StringBuffer()).append("CHALLENGE").append(Integer.toString((CharacterScreen.getChallengeNumber() + 1) - 6)).toString();
        else
            modeKey = "SURVIVAL";
        int globalIndex = -1;
        int modeIndex = -1;
        for(int k = 0; k < selected.count; k++)
        {
            if(modeKey.compareTo(selected.keys[k]) == 0)
            {
                modeIndex = k;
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
            pushMessage(selected.labels[modeIndex], 4, -1, -1, true, 32768, CharacterScreen.getCurrentCommand(), false);
        else
            pushMessage(TextRenderer.getChunkText(339), 4, -1, -1, true, 32768, CharacterScreen.getCurrentCommand(), false);
        if(globalIndex != -1 && selected.indices[globalIndex] >= 0)
            pushMessage(selected.labels[globalIndex], 4, -1, -1, true, 32768, CharacterScreen.getCurrentCommand(), false);
        for(int k = 0; k < selected.count; k++)
        {
            for(int mode = 0; mode < 9; mode++)
                if(selected.keys[k].compareTo(StateNode.modeNames[mode]) == 0 && selected.indices[k] >= 0)
                    ScoreManager.setPendingScore(mode, 0, 0);

        }

        ScoreManager.clearTableScore();
        WCP20083D.clearPendingRequest();
    }

    public final void onIndexChanged(int code)
    {
        showMessage(code);
    }

    public final void onStringSelected(int i, int j, String text)
    {
        WCP20083D.netState = 5;
        statusText = text;
        showMessageBox(4, -1, -1, true, 0, 32768, CharacterScreen.getCurrentCommand(), false);
        ScoreManager.clearTableScore();
        WCP20083D.clearPendingRequest();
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
        pushMessage(TextRenderer.getChunkText(336) + "\n" + stringbuffer.toString(), 26, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    public final void onMessage(String nickname)
    {
        WCP20083D.loginAttempted = true;
        // Names over 10 chars keep their first 7 chars followed by "..."; e.g. "ABCDEFGHIJKL"
        // becomes "ABCDEFG...".
        if(nickname.length() > 10)
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(nickname);
            stringbuffer.insert(7, "...");
            stringbuffer.setLength(10);
            ScoreManager.playerName = stringbuffer.toString();
        } else
        {
            ScoreManager.playerName = nickname;
        }
        ScoreManager.nickname = new String(ScoreManager.playerName);
        ScoreManager.hasName = true;
        ScoreManager.save();
        WCP20083D.netState = 2;
        dismissMessage();
        CharacterScreen.startScreen(39, screenWidth, screenHeight);
    }

    public final void onPairEvent(String nickname, String message)
    {
        dismissMessage();
        ScoreManager.playerName = new String(nickname);
        ScoreManager.nickname = new String(nickname);
        ScoreManager.hasName = true;
        ScoreManager.save();
        WCP20083D.netState = 0;
        pushMessage(message, 26, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    public final void onTimerTick(int i)
    {
        WCP20083D.netState = 7;
        int args[] = new int[1];
        // i counts back from the end of the key code table, so it must lie between 1 and the table
        // length.
        if(WCP20083D.operatorId == 353)
            args[0] = NameInputScreen.fiveRatingTextIds[NameInputScreen.fiveRatingTextIds.length - i];
        else
            args[0] = NameInputScreen.tenRatingTextIds[NameInputScreen.tenRatingTextIds.length - i];
        pushMessage(TextRenderer.formatText(338, args), 26, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
        CharacterScreen.screenAfterLoad = 16;
    }

    public static final void showErrorText(String message, int code)
    {
        if(message == null)
            message = TextRenderer.formatText(327, new int[] {
                WCP20083D.operatorId
            });
        // Codes above -40 replace any given message with text 328 and set net state 11; -40 and
        // below keep the message and set state 1.
        if(code > -40)
        {
            message = TextRenderer.formatText(328, new int[] {
                WCP20083D.operatorId
            });
            WCP20083D.netState = 11;
        } else
        {
            WCP20083D.netState = 1;
        }
        pushMessage(message, 27, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    public static final void showLoadError(int code)
    {
        WCP20083D.loginAttempted = true;
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
        dismissMessage();
        // A code of exactly -40 shows no message.
        if(code != -40)
        {
            WCP20083D.netState = 11;
            pushMessage(TextRenderer.formatText(327, new int[] {
                WCP20083D.operatorId
            }), 27, 0, -1, true, -1, null, false);
        }
    }

    public static final void showTitle()
    {
        WCP20083D.netState = 8;
        pushMessage(TextRenderer.getChunkText(369), 27, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    public static final void showQuitPromptScreen()
    {
        WCP20083D.netState = 10;
        pushMessage(TextRenderer.getChunkText(337), 27, 0, -1, true, -1, null, false);
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    private static void showStartMessage()
    {
        WCP20083D.netState = 6;
        statusText = TextRenderer.getChunkText(339);
        pushMessage(TextRenderer.getChunkText(339), 4, -1, -1, true, 32768, CharacterScreen.getCurrentCommand(), false);
        ScoreManager.setPendingScore(ScoreManager.getCurrentTable(), 1, ScoreManager.getTableScore());
        WCP20083D.clearPendingRequest();
        WCP20083D.showGame();
    }

    public final void onPointerEvent(int code)
    {
        showLoadError(code);
    }

    public static final void startGame()
    {
        setGameState(1);
    }

    private static final void respotBall(int ball)
    {
        switch(gameType)
        {
        case 122:
        case 123:
        case 124:
            spotBall(ball);
            break;
        }
    }

    private static final void leaveMatch(int screen)
    {
        menuScreen = 23;
        inPlay = screen;
        CharacterScreen.screenAfterLoad = 0;
        ShotController.endAnimation();
        switch(inPlay)
        {
        case 5:
            break;

        case 8:
            if(matchType == 2)
            {
                if(CharacterScreen.getChallengeNumber() >= 5)
                    CharacterScreen.screenAfterLoad = 12;
                else
                    CharacterScreen.screenAfterLoad = 32;
            } else
            if(matchType == 3)
                CharacterScreen.screenAfterLoad = 25;
            if(!WCP20083D.restricted && ScoreManager.hasScoreWaiting())
                CharacterScreen.screenAfterLoad = 38;
            break;

        case 19:
            CharacterScreen.screenAfterLoad = 17;
            break;

        default:
            CharacterScreen.screenAfterLoad = 0;
            break;
        }
        startScreen(22, true, null, -1);
    }

    public final void registerListener()
    {
        ScoreManager.setGameCanvas(this);
    }

    private final void updateLayout()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        // e.g. a width of 240 gives arrowSize 7.
        arrowSize = screenWidth / 35 + 1;
        TextRenderer.setSize(screenWidth, screenHeight);
    }

    public final void sizeChanged(int width, int height)
    {
        try
        {
            screenWidth = width;
            screenHeight = height;
            centerX = screenWidth >> 1;
            centerY = screenHeight >> 1;
            hintVisible = true;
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
            if(CharacterScreen.soundEnabled && !WCP20083D.interrupted)
                ScoreManager.playMusic();
        }
        catch(Throwable throwable) { }
    }

    private static final boolean ballFits(int ball)
    {
        // Balls whose state has bits 1 to 3 all set (state & 0xe equal to 14) are ignored, as is
        // the ball being tested.
        for(int j = activeBallCount - 1; j >= 0; j--)
            if((balls[j].state & 0xe) != 14 && j != ball && balls[j].checkOverlap(balls[ball]) != 0)
                return false;

        return true;
    }

    private static final boolean hasMessage(int type, int slot)
    {
        switch(slot)
        {
        // For slot -1 any of the first messageCount queued types matches; when none does, it falls
        // through and fails the range check.
        case -1: 
            for(int k = 0; k < messageCount; k++)
                if(messageTypes[k] == type)
                    return true;

            // fall through

        default:
            if(slot < 0 || slot >= messageCount || messageTypes[slot] != type)
                return false;
            break;
        }
        return true;
    }

    private static int measureItems(int chunkIds[], int count)
    {
        int total = 0;
        for(int k = 0; k < count; k++)
            total += TextRenderer.measureChunk(chunkIds[k], TextRenderer.maxLineWidth);

        return total;
    }

    private static int measureTitle(int chunkId)
    {
        // A chunk costs its measured lines plus one spacing line; -1 means no chunk and costs 0.
        return chunkId == -1 ? 0 : TextRenderer.measureChunk(chunkId, TextRenderer.maxLineWidth) + 1;
    }

    private static final void loadFaceImages()
    {
        System.gc();
        try
        {
            faceImages = null;
            faceImages = new Image[2];
            for(int i = 0; i < 2; i++)
            {
                System.gc();
                // A failed load leaves later faces null and skips the faceHeight update.
                faceImages[i] = Image.createImage(getFacePath(playerCharacters[i]));
                System.gc();
            }

            CharacterScreen.faceHeight = faceImages[0].getHeight();
        }
        catch(IOException ioexception) { }
    }

    private static final void reportTrophies(StateNode node)
    {
        // Each set flag is cleared before it is reported, so a flag produces one message only.
        for(int i = 0; i < 14; i++)
            if(pendingTrophies[i])
            {
                pendingTrophies[i] = false;
                CharacterScreen.markUnlocked(i);
                showMessageBox(15, CharacterScreen.getTurnPlayer(), -1, true, i, 8192, node, false);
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
            imageWidths = new int[15];
            imageHeights = new int[15];
        }
        try
        {
            System.gc();
            // Slots 9 and 14 are skipped and stay null, so code that draws from images must not
            // touch those indexes.
            if(nextImageSlot != -1 && nextImageSlot != 9 && nextImageSlot != 14)
            {
                // A failed load (the image names are hidden, so every load fails) is caught below,
                // where the slot gets a blank placeholder and nextImageSlot moves on.
                images[nextImageSlot] = Image.createImage(imagePaths[nextImageSlot]);
                imageWidths[nextImageSlot] = images[nextImageSlot].getWidth();
                imageHeights[nextImageSlot] = images[nextImageSlot].getHeight();
                System.gc();
            }
            nextImageSlot++;
        }
        catch(Throwable throwable)
        {
            images[nextImageSlot] = blankImage(nextImageSlot);
            imageWidths[nextImageSlot] = images[nextImageSlot].getWidth();
            imageHeights[nextImageSlot] = images[nextImageSlot].getHeight();
            nextImageSlot++;
        }
        // Returns true once all 15 slots have been walked; nextImageSlot is pulled back to 14 so a
        // further call reloads only that skipped slot and keeps returning true.
        if(nextImageSlot == 15)
        {
            nextImageSlot--;
            return true;
        } else
        {
            return false;
        }
    }

    // A transparent image standing in for a HUD image whose art is missing, sized for the code
    // that draws or measures it: 0 spin pad and 2 its knob, 1/5/13 power bar, fill and marker,
    // 3 ball-in-hand marker, 6/7/8 panel top, row (one 16-pixel text line) and bottom, 12
    // slow-motion icon; 4, 10 and 11 are drawn nowhere.
    private static final Image blankImage(int slot)
    {
        int[] widths = {48, 16, 8, 16, 16, 16, 224, 224, 224, 16, 16, 16, 16, 16, 16};
        int[] heights = {48, 120, 8, 16, 16, 120, 8, 16, 8, 16, 16, 16, 16, 4, 16};
        return Image.createRGBImage(new int[widths[slot] * heights[slot]], widths[slot], heights[slot], true);
    }

    private static final void updateSoftKeys()
    {
        if(gameState == 0)
        {
            CharacterScreen.refreshSoftKeys();
            return;
        }
        if(inPlay != 0)
        {
            if(messageShowing)
            {
                switch(messageTypes[0])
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
                    if(CharacterScreen.getTurnPlayer() < humanPlayers)
                    {
                        if(ballInHandMode != 2)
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
                    if(CharacterScreen.getTurnPlayer() < humanPlayers || skipRequested)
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
        if(transitionActive)
        {
            TextRenderer.setSoftKeys(-1, -1);
            return;
        }
        switch(menuScreen)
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

    private static final void startScreen(int screen, boolean locked, StateNode step, int stepFlags)
    {
        pendingStep = step;
        pendingStepFlags = stepFlags;
        if(pendingStep != null)
            pendingStep.addState(pendingStepFlags);
        // While a screen is already shown (inPlay 0) the request goes through openMenu,
        // which queues it when locked rather than replacing the current screen.
        if(inPlay == 0)
        {
            openMenu(screen, locked);
            return;
        }
        if(!locked)
        {
            transitionActive = false;
            // An unlocked screen gets a 500 delay in slot 8; a locked one clears that slot so no
            // delay is pending while input is held.
            timers[8] = 500;
        } else
        {
            transitionActive = true;
            panelOpening = true;
            clearTimer(8);
        }
        int items[] = new int[8];
        int titleId = -1;
        int bodyLines = 0;
        boolean withPanel = true;
        int itemTotal = 0;
        menuRequested = false;
        // images[7] must already be loaded by loadNextImage before any screen opens, or this
        // dereferences null.
        panelWidth = images[7].getWidth();
        resetInput();
        CameraDirector.menuTimer = 0;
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

            if(matchType == 2 || matchType == 3)
            {
                items[itemTotal++] = 5;
            }

            if(CharacterScreen.soundEnabled)
                items[itemTotal++] = 18;
            else
                items[itemTotal++] = 19;

            if(!CharacterScreen.guidesOn)
                items[itemTotal++] = 250;
            else
                items[itemTotal++] = 249;

            if(CharacterScreen.assistOn)
                items[itemTotal++] = 128;
            else
                items[itemTotal++] = 129;

            items[itemTotal++] = 188;

            pauseMenuOpen = true;
            break;
        }

        case 22:
            titleId = 49;
            break;

        case 24:
            loadFaceImages();
            slideOffset = screenWidth;
            bodyLines = (CharacterScreen.faceHeight << 1) / images[7].getHeight() + 3;
            withPanel = false;
            break;

        case 25:
            items[itemTotal++] = 6;
            items[itemTotal++] = 7;
            bodyLines = TextRenderer.measureChunk(48, TextRenderer.maxLineWidth) + 1
                    + TextRenderer.measureWrappedString(TextRenderer.formatText(352, new int[] {
                        WCP20083D.operatorId
                    }), TextRenderer.maxLineWidth);
            break;

        case 28:
        {
            // recordPage and nextRecordPage both start one below the current round, then
            // nextRecordPage is moved up to the round itself.
            recordPage = nextRecordPage = ScoreManager.getCurrentRound() - 1;
            nextRecordPage++;
            pageChanging = true;
            scrolling = false;
            clearTimer(7);
            scrollOffset = 0;
            scrollDuration = 0;
            scrollFrom = 0;
            listWidth = panelWidth;
            // columnWidth is four fifths of the row image width; e.g. a width of 20 gives 16.
            columnWidth = listWidth * 4 / 5;
            int headerHeight = TextRenderer.getHeaderHeight(columnWidth);
            // Splits the lines left after the header and 2 spare lines into three equal rows; e.g.
            // 20 lines and a header of 5 give visibleRows 4 and 17 body lines.
            visibleRows = (screenHeight / TextRenderer.lineHeight - headerHeight - 2) / 3;
            bodyLines = headerHeight + visibleRows * 3;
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
            if(ballInHandMode == 2)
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
        int titleLines = measureTitle(titleId);
        int itemLines = measureItems(items, itemTotal);
        int totalLines = bodyLines + titleLines + itemLines;
        // Drop the title when everything would not fit on the screen
        if(screenHeight / TextRenderer.lineHeight - 3 < totalLines && titleId != -1)
        {
            titleId = -1;
            totalLines -= titleLines;
        }
        inPlay = 0;
        menuScreen = screen;
        menuTitleId = titleId;
        menuHeight = totalLines;
        menuItems = items;
        menuItemCount = itemTotal;
        menuItemsHeight = itemLines;
        menuCursor = 0;
        panelVisible = withPanel;
        // Centers the menu block vertically: half its pixel height, from line count times the row
        // image height, is taken off centerY.
        menuTop = centerY - (menuHeight * images[7].getHeight() >> 1);
        updateSoftKeys();
    }

    public static final void playSound(int sound, int flags)
    {
        if(CharacterScreen.soundEnabled)
            ScoreManager.playSound(sound + flags);
    }

    private static void dropMessages()
    {
        // Any positive count is cut to 1 before a message is popped, so the whole queue goes.
        if(messageCount > 0)
        {
            messageCount = 1;
            dismissMessage();
        }
    }

    public static final String getFacePath(int character)
    {
        if(character != 31)
            return (new StringBuffer()).append("/face").append(character).append(".png").toString();
        else
            return "/face31.png";
    }

    public static final String getCharacterName(int character)
    {
        if(character == 31)
        {
            if(TextRenderer.measureString(ScoreManager.nickname) > (screenWidth * 3) / 5)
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
            return TextRenderer.getChunkText(53 + character * 2 + 1);
        }
    }
	public static int challengeIndex;
	public static Vec3[] pocketCentres;
	public static long elapsedTime;
	public static BilliardBall aimBall;
	public static int[] soundEvents = new int[20];
	public static float[] soundEventTimes = new float[20];
	public static int nextSoundEvent = 0;
	public static boolean scoringEnabled;
	public static boolean ballInHand;
	public static boolean shotPending;
	public static Vec3 aimStart;
	public static Vec3 aimEnd;
	public static boolean shotStarted;
	public static float power;
	public static int tick;
	public static float[] tableDims;
	public static int messageCount;
	public static int[] messageDurations;
	public static int[] messageTypes;
	public static boolean inMenu;
	public static int[] timers;
	public static float[] layoutPoints;
	public static int viewMode;
	public static Vec3[] cushionPoints;

	public static final void showMessage(int code)
	{
	    WCP20083D.netState = 4;
	    if(WCP20083D.pendingRequest == 9)
	    {
	        WCP20083D.netState = 11;
	        ScoreManager.requestPending = false;
	        pushMessage(TextRenderer.formatText(327, new int[] {
	            WCP20083D.errorCode
	        }), 27, 0, -1, true, -1, null, false);
	        WCP20083D.errorCode = 0;
	    } else
	    {
	        pushMessage(TextRenderer.getText(368), 27, 0, -1, true, -1, null, false);
	    }
	    WCP20083D.releaseRequest();
	    WCP20083D.clearPendingRequest();
	}

	public static final void dismissMessage()
	{
	    messageShowing = false;
	    timers[5] = 0;
	    int type = messageTypes[0];
	    resetInput();
	    if(type == 24)
	    {
	        WCP20083D.releaseRequest();
	        WCP20083D.clearPendingRequest();
	    }
	    if(messageSteps[0] != null)
	        messageSteps[0].removeState(messageStepFlags[0]);
	    shiftMessages();
	    updateSoftKeys();
	    requestRepaint();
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
	    // guide messages leave room for the icon
	    if(messageTypes[0] == 9)
	        messageLines = TextRenderer.setWrappedText(messageTexts[0], TextRenderer.maxLineWidth - CharacterScreen.faceHeight - 20, maxLines);
	    else
	        messageLines = TextRenderer.setWrappedText(messageTexts[0], TextRenderer.maxLineWidth, maxLines);
	    // setWrappedText can return more lines than the limit, so the count is clamped again here.
	    if(messageLines > maxLines)
	        messageLines = maxLines;
	    if(messageSteps[0] != null)
	        messageSteps[0].addState(messageStepFlags[0]);
	    messageHold = true;
	}

	private static final void showGuide(int guide, StateNode step, int stepFlags, boolean force)
	{
	    // Shows a guide only when its index is in 0..10, it is still pending or forced, and
	    // hasMessage(9, -1) does not block it.
	    if(CharacterScreen.getTurnPlayer() < humanPlayers && guide >= 0 && guide < 11 && CharacterScreen.hintsOn && (CharacterScreen.hintsPending[guide] || force) && !hasMessage(9, -1))
	    {
	        showMessageBox(9, CharacterScreen.getTurnPlayer(), -1, true, guide, stepFlags, step, false);
	        // Each guide is shown once; showing 7 also clears pending guide 4.
	        CharacterScreen.hintsPending[guide] = false;
	        if(guide == 7)
	            CharacterScreen.hintsPending[4] = false;
	    }
	}

	public final void showNotify()
	{
	    if(gameState == 1)
	        requestRepaint();
	    if(!resumePrompt && WCP20083D.resumeAllowed)
	        WCP20083D.isPaused = false;
	    visible = true;
	    if(!ScoreManager.isPlaying(0))
	        WCP20083D.resumed = true;
	}

	public final void hideNotify()
	{
	    visible = false;
	    if(!WCP20083D.closing)
	        resumePrompt = true;
	    ScoreManager.stopAllSounds();
	    WCP20083D.isPaused = true;
	    // When the app is hidden in game, it moves to screen 20 and remembers the screen it left
	    // so it can come back; screens 20 and 21 are not stored.
	    if(gameState == 1 && WCP20083D.pendingRequest == -1 && (inPlay != 0 || menuScreen != 22))
	    {
	        if(inPlay == 0 && menuScreen != 20 && menuScreen != 21)
	            returnScreen = menuScreen;
	        startScreen(20, false, pendingStep, pendingStepFlags);
	    }
	    resetInput();
	}

	public final void initialize()
	{
	    try
	    {
	        allocateArrays();
	        TextRenderer.setSize(screenWidth, screenHeight);
	        TextRenderer.setSoftKeys(-1, -1);
	        // Both clocks start at the same instant, so elapsed time measures from zero.
	        startTime = elapsedTime = System.currentTimeMillis();
	        playerCharacters = new int[2];
	        menuSelection = TextRenderer.lineHeight;
	        // keep the value odd
	        if((menuSelection & 1) == 0)
	            menuSelection++;
	        TextRenderer.measureString("0");
	        TextRenderer.measureString("(");
	        TextRenderer.measureString("0");
	        playerScores = new DigitCounter[2];
	        frameScores = new DigitCounter[2];
	        playerScores[0] = new DigitCounter(5, true);
	        frameScores[0] = new DigitCounter(5, true);
	        playerScores[1] = new DigitCounter(5, true);
	        frameScores[1] = new DigitCounter(5, true);
	        challengeScore = new DigitCounter(5, true);
	        timeCounter = new DigitCounter(3, true);
	        Vec3.initPool();
	        keyHoldTimers = new short[20];
	        keyPressedFlags = new short[20];
	        previousKeyHoldTimers = new short[20];
	        keysDown = 0;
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
	    if(WCP20083D.pendingRequest != 2 && WCP20083D.pendingRequest != 3)
	    {
	        WCP20083D.releaseRequest();
	        WCP20083D.clearPendingRequest();
	        for(int index = 0; index < states.length; index++)
	        {
	            if(states[index].name.compareTo("GLOBAL") != 0)
	            {
	                if(states[index].name.compareTo("SURVIVAL") != 0)
	                {
	                    if(states[index].revision >= 0)
	                        ScoreManager.submitModeScore(index - 1 + 6, states[index].values[states[index].revision]);
	                } else
	                if(states[index].revision >= 0)
	                    ScoreManager.submitSurvivalScore(states[index].values[states[index].revision]);
	            } else
	            if(states[index].revision >= 0)
	                ScoreManager.setBestTotal(states[index].values[states[index].revision]);
	        }
	        WCP20083D.netState = 2;
	        ScoreManager.save();
	        dismissMessage();
	        CharacterScreen.startScreen(39, screenWidth, screenHeight);
	        return;
	    }
	    boolean incomplete = false;
	    WCP20083D.netState = 3;
	    for(int index = 0; index < states.length; index++)
	    {
	        int slot = 0;
	        // Matches each entry to one of the nine known names; entries with unknown names are
	        // skipped.
	        while(slot < 9)
	        {
	            if(states[index].name.compareTo(StateNode.modeNames[slot]) != 0)
	            {
	                slot++;
	                continue;
	            }
	            // Mode 0 replaces the board; any other mode merges into the existing entry, which
	            // must already be set.
	            if(mode == 0)
	            {
	                NameInputScreen.tables[slot] = states[index];
	                if(NameInputScreen.tables[slot].count > 0)
	                    hasEntries = true;
	                // A list that reports a total but has no best index is treated as a failed
	                // fetch.
	                if(states[index].revision == -1 && states[index].bits > 0)
	                    incomplete = true;
	            } else
	            if(states[index].revision != -1)
	            {
	                NameInputScreen.tables[slot].setNext(states[index]);
	            }
	            break;
	        }
	    }
	    if(incomplete)
	    {
	        startNetRequest(3);
	        return;
	    }
	    WCP20083D.releaseRequest();
	    dismissMessage();
	    if(!hasEntries && mode == 0)
	    {
	        WCP20083D.netState = 4;
	        pushMessage(TextRenderer.getText(371), 26, 0, -1, true, -1, null, false);
	        return;
	    }
	    CharacterScreen.switchScreen(34);
	}

	public static final void addSoundEvent(int type, int priority, float time)
	{
	    if(soundEventCount >= soundEvents.length)
	    {
	        // When full, both parallel arrays grow by exactly one slot together; soundEvents and
	        // soundEventTimes must always keep the same length.
	        int[] keys = new int[soundEvents.length + 1];
	        System.arraycopy(soundEvents, 0, keys, 0, soundEvents.length);
	        soundEvents = keys;
	        float[] times = new float[soundEventTimes.length + 1];
	        System.arraycopy(soundEventTimes, 0, times, 0, soundEventTimes.length);
	        soundEventTimes = times;
	    }
	    int pos;
	    // Events stay sorted by time: scan to the first queued event later than the new one, so
	    // equal times keep arrival order.
	    for(pos = 0; pos < soundEventCount && !(time < soundEventTimes[pos]); pos++) { }
	    if(pos > 0 || soundEventCount > 0)
	    {
	        // events closer than 5 apart share one slot
	        if(pos > 0 && time < soundEventTimes[pos - 1] + 5.0F)
	        {
	            // Within the 5-unit window the new event replaces the earlier one unless it is
	            // outranked and its priority is not higher than the stored one (the bits above 8).
	            if(!ScoreManager.hasHigherPriority(type, soundEvents[pos - 1] & 0xff))
	            {
	                if(priority <= soundEvents[pos - 1] >> 8)
	                    return;
	                pos--;
	            } else
	            {
	                pos--;
	            }
	        } else
	        {
	            // Shift later events up one slot to open pos; the arrays have room for one more.
	            for(int moved = soundEventCount - 1; moved >= pos; moved--)
	            {
	                soundEvents[moved + 1] = soundEvents[moved];
	                soundEventTimes[moved + 1] = soundEventTimes[moved];
	            }
	            soundEventCount++;
	        }
	        // Key layout: priority in the high bits, type in the low 8 bits, e.g. priority 3 and
	        // type 5 give 3 << 8 | 5 = 773.
	        soundEvents[pos] = priority << 8;
	        soundEvents[pos] |= type;
	        soundEventTimes[pos] = time;
	        return;
	    }
	    // Reached only when nothing is queued: the event is written at the end slot, slot 0.
	    soundEventTimes[soundEventCount] = time;
	    soundEvents[soundEventCount] = priority << 8;
	    soundEvents[soundEventCount] |= type;
	    soundEventCount++;
	}

	public static final void pushMessage(String text, int type, int player, int duration, boolean boxed, int stepFlags, StateNode step, boolean urgent)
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
	                    messagePlayers[index] = messagePlayers[previous];
	                    messageSteps[index] = messageSteps[previous];
	                    messageStepFlags[index] = messageStepFlags[previous];
	                    messageBoxed[index] = messageBoxed[previous];
	                    flagsB[index] = flagsB[previous];
	                }
	            }
	            slot = 0;
	        }
	        messageTexts[slot] = text;
	        messageTypes[slot] = type;
	        messagePlayers[slot] = player;
	        messageBoxed[slot] = boxed;
	        messageDurations[slot] = duration;
	        messageSteps[slot] = step;
	        messageStepFlags[slot] = stepFlags;
	        // Only the message in slot 0 is on screen, so only it resets the display timer and
	        // gets laid out.
	        if(slot == 0)
	        {
	            messageHold = true;
	            timers[5] = 0;
	            layoutMessage();
	        }
	        messageCount++;
	        messageShowing = true;
	        // Error and notice types are closed at once when hasMessage(24, -1) holds, yet they are
	        // still counted and shown first.
	        if((type == 27 || type == 26 || type == 4) && hasMessage(24, -1))
	            dismissMessage();
	        requestRepaint();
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
	            messagePlayers[index] = messagePlayers[next];
	            messageSteps[index] = messageSteps[next];
	            messageStepFlags[index] = messageStepFlags[next];
	            messageBoxed[index] = messageBoxed[next];
	            flagsB[index] = flagsB[next];
	        }
	        messageShowing = true;
	        layoutMessage();
	    } else
	    {
	        messageShowing = false;
	    }
	    // Clamped at zero so dismissing with an empty queue cannot leave a negative count.
	    messageCount--;
	    if(messageCount < 0)
	        messageCount = 0;
	}

	public static final void setGameState(int state)
	{
	    // State changes are ignored while the previous state is 2.
	    if(gameState != state && previousGameState != 2)
	    {
	        resetInput();
	        if(state == 13)
	        {
	            if(0 != 0)
	            {
	                for(int index = 14; index >= 0; index--)
	                {
	                    if(images[index] != null)
	                        images[index] = null;
	                }
	                if(faceImages != null)
	                {
	                    System.gc();
	                    faceImages = null;
	                    System.gc();
	                }
	                ScoreManager.freeAllSounds();
	                System.gc();
	            }
	            CharacterScreen.clearImageCache();
	            System.gc();
	        }
	        if(state != 1)
	        {
	            if(state == 0)
	            {
	                queuedScreenKey = Integer.MAX_VALUE;
	                Projection.resetPerspective();
	                inPlay = 1;
	                inMenu = true;
	                // Leaving for the menu drops the queued messages only when the state before
	                // the current one was 1.
	                if(previousGameState == 1)
	                    dropMessages();
	                System.gc();
	            } else
	            if(state == 14)
	            {
	                inMenu = false;
	            }
	        } else
	        {
	            Projection.resetPerspective();
	            inMenu = false;
	            inPlay = 1;
	            // A pending launch returns early, so previousGameState and gameState are not updated on
	            // this path.
	            if(WCP20083D.pendingLaunch)
	            {
	                WCP20083D.pendingLaunch = false;
	                ScoreManager.scheduleTasks(67239952);
	                return;
	            }
	            TextRenderer.setSoftKeys(-1, -1);
	            ScoreManager.stopMusic();
	        }
	        // previousGameState keeps the state being left.
	        previousGameState = gameState;
	        gameState = state;
	    }
	}

	public static final void initTable()
	{
	    elapsedTime = 0L;
	    startTime = 0L;
	    int index = 16;
	    CharacterScreen.initSlots();
	    balls = new BilliardBall[17];
	    simBalls = new BilliardBall[17];
	    ghostBalls = new BilliardBall[17];
	    // All 17 balls start parked at z 13.28125, which is above the table and twice the ball
	    // radius of 6.640625, with flags 0xe set.
	    for(; index >= 0; index--)
	    {
	        balls[index] = new BilliardBall(0);
	        balls[index].state |= 0xe;
	        balls[index].setPosition(0.0F, 0.0F, 13.28125F);
	        simBalls[index] = new BilliardBall(0);
	        simBalls[index].state |= 0xe;
	        if(index > 0)
	            ghostBalls[index] = balls[index];
	    }
	    int resetIndex = 16;
	    aimBall = new BilliardBall(0);
	    aimBall.radius = 6.640625F;
	    // Slot 0 of ghostBalls is a separate ghost ball; slots 1 to 16 share objects with balls.
	    ghostBalls[0] = aimBall;
	    for(; resetIndex >= 0; resetIndex--)
	    {
	        balls[resetIndex].motion.ensureBuffers();
	        simBalls[resetIndex].motion.ensureBuffers();
	    }
	    aimBall.motion.ensureBuffers();
	    aimBall.active = true;
	    resetScene();
	    ShotController.setBalls(balls);
	    soundEventCount = 0;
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
	    pocketMouths = new Vec3[6];
	    pocketDirections = new Vec3[6];
	    pocketCentres = new Vec3[6];
	    // Six pocket positions: four corners at ±80.71875, ±169.375 and two side pockets at x
	    // ±tableDims[7].
	    pocketMouths[0] = new Vec3(-80.71875F, -169.375F, -6.640625F);
	    pocketMouths[1] = new Vec3(-tableDims[7], 0.0F, -6.640625F);
	    pocketMouths[2] = new Vec3(-80.71875F, 169.375F, -6.640625F);
	    pocketMouths[3] = new Vec3(80.71875F, -169.375F, -6.640625F);
	    pocketMouths[4] = new Vec3(tableDims[7], 0.0F, -6.640625F);
	    pocketMouths[5] = new Vec3(80.71875F, 169.375F, -6.640625F);
	    pocketCentres[0] = new Vec3(-tableDims[5], -tableDims[6], -6.640625F);
	    pocketCentres[1] = new Vec3(-tableDims[7], 0.0F, -6.640625F);
	    pocketCentres[2] = new Vec3(-tableDims[5], tableDims[6], -6.640625F);
	    pocketCentres[3] = new Vec3(tableDims[5], -tableDims[6], -6.640625F);
	    pocketCentres[5] = new Vec3(tableDims[5], tableDims[6], -6.640625F);
	    pocketCentres[4] = new Vec3(tableDims[7], 0.0F, -6.640625F);
	    // These become unit vectors at 45 degrees; 1.4140625 is close to √2, so the normalized
	    // value is about 0.707.
	    pocketDirections[0] = new Vec3(1.4140625F, 1.4140625F, 0.0F);
	    pocketDirections[0].normalize();
	    pocketDirections[1] = new Vec3(1.0F, 0.0F, 0.0F);
	    pocketDirections[1].normalize();
	    pocketDirections[2] = new Vec3(1.4140625F, -1.4140625F, 0.0F);
	    pocketDirections[2].normalize();
	    pocketDirections[3] = new Vec3(-1.4140625F, 1.4140625F, 0.0F);
	    pocketDirections[3].normalize();
	    pocketDirections[4] = new Vec3(-1.0F, 0.0F, 0.0F);
	    pocketDirections[4].normalize();
	    pocketDirections[5] = new Vec3(-1.4140625F, -1.4140625F, 0.0F);
	    pocketDirections[5].normalize();
	    if(cushionPoints == null)
	        cushionPoints = new Vec3[43];
	    buildCushions();
	    ShotController.resetView();
	    DigitCounter.initMetrics();
	    playerScores[0].reset();
	    playerScores[1].reset();
	    clearTimer(-1);
	    System.gc();
	    messageCount = 0;
	    // The message queue is emptied before the game mode changes.
	    setGameMode(11);
	    shotPower = 7.5F;
	    savedPower = shotPower;
	    targetIcon = -1;
	    ShotController.playerVisible = false;
	    ShotController.aimGuideVisible = false;
	    shotStarted = false;
	}

	private static void rackBalls()
	{
	    gameType = CharacterScreen.getRootNode().getValue(2);
	    respotBall(0);
	    balls[0].setVelocity(0.0F, 0.0F, 0.0F);
	    balls[0].setSpin(0.0F, 0.0F);
	    balls[0].radius = 6.640625F;
	    balls[0].setColorIndex(0);
	    balls[0].state = 0;
	    // Game types 123 and 124 rack all 15 balls; 122 racks only balls 1 to 9; any other type
	    // places nothing.
	    if(gameType != 124 && gameType != 123)
	    {
	        if(gameType == 122)
	        {
	            for(int slot = 1; slot < 16; slot++)
	            {
	                int number = nineBallRackOrder[slot - 1];
	                if(number < 10)
	                {
	                    // The rack is a triangle: each row is offset by half a ball width, and row
	                    // spacing is the diameter times about 0.867, close to √3/2.
	                    balls[number].setPosition(13.294532F * rackColumns[slot - 1] - 6.647266F * rackRows[slot - 1],
	                            56.458332F + rackRows[slot - 1] * 6.647266F * 2.0F * 0.8671875F, -6.640625F);
	                    balls[number].setVelocity(0.0F, 0.0F, 0.0F);
	                    balls[number].radius = 6.640625F;
	                    balls[number].setColorIndex(number);
	                    balls[number].state = 0;
	                    // In game type 122 ball 9 joins group 1 and is shown as number 1.
	                    if(number == 9)
	                    {
	                        balls[number].ballId = 1;
	                        balls[number].setColorIndex(number - 8);
	                    } else
	                    {
	                        balls[number].ballId = 2;
	                    }
	                } else
	                {
	                    // balls not used in this game are parked off the table
	                    balls[number].setPosition(0.0F, 0.0F, 13.28125F);
	                    balls[number].state |= 0xe;
	                    balls[number].ballId = 0;
	                }
	            }
	            ballGroupMask = 2;
	            targetIcon = 1;
	            activeBallCount = 10;
	        }
	    } else
	    {
	        int slot = 1;
	        while(slot < 16)
	        {
	            int row = slot - 1;
	            int number = eightBallRackOrder[row];
	            balls[number].setPosition(13.294532F * rackColumns[row] - 6.647266F * rackRows[row], 56.458332F + rackRows[row] * 6.640625F * 2.0F * 0.8671875F,
	                    -6.640625F);
	            balls[number].setVelocity(0.0F, 0.0F, 0.0F);
	            balls[number].radius = 6.640625F;
	            balls[number].ballId = 0;
	            if(number != 8)
	            {
	                if(number < 8)
	                {
	                    // Game type 124 shows generic numbers instead of real ones: 3 for low balls, 1
	                    // for high balls and 8 for ball 8, all in group 0.
	                    if(gameType != 124)
	                    {
	                        balls[number].setColorIndex(number);
	                        balls[number].ballId = 2;
	                    } else
	                    {
	                        balls[number].setColorIndex(3);
	                    }
	                } else
	                if(gameType != 124)
	                {
	                    balls[number].setColorIndex(number - 8);
	                    balls[number].ballId = 1;
	                } else
	                {
	                    balls[number].setColorIndex(1);
	                }
	            } else
	            if(gameType != 124)
	            {
	                balls[number].setColorIndex(number);
	                balls[number].ballId = 2;
	            } else
	            {
	                balls[number].setColorIndex(8);
	            }
	            slot++;
	            balls[number].state = 0;
	        }
	        ballGroupMask = 1610678014;
	        activeBallCount = 16;
	    }
	    shotCounts[0] = 0;
	    shotCounts[1] = 0;
	}

	private static final void placeCueBallAlone()
	{
	    activeBallCount = 1;
	    balls[0].setVelocity(0.0F, 0.0F, 0.0F);
	    balls[0].setSpin(0.0F, 0.0F);
	    balls[0].radius = 6.640625F;
	    balls[0].setColorIndex(0);
	    balls[0].state = 0;
	    balls[0].setPosition(layoutPoints[6], layoutPoints[7], -6.640625F);
	    for(int index = 1; index < 17; index++)
	    {
	        // Only z is changed, so parked balls keep their x and y.
	        balls[index].position.z = 13.28125F;
	        balls[index].state |= 0xe;
	        simBalls[index].position.z = 13.28125F;
	        simBalls[index].state |= 0xe;
	    }
	    ballInHandMode = 2;
	    CharacterScreen.setupPockets(activeBallCount, 6, pocketMouths, pocketDirections, balls, 6.640625F);
	    aimAngle = 0;
	}

	public static final void loadSavedMatch()
	{
	    gameType = CharacterScreen.savedGameType;
	    CharacterScreen.setCurrentCommand(CharacterScreen.createTournamentRoot(gameType));
	    rackBalls();
	    playerScores[0].setValue(CharacterScreen.savedScores[0]);
	    playerScores[1].setValue(CharacterScreen.savedScores[1]);
	    frameScores[0].setValue(CharacterScreen.savedFrameScores[0]);
	    frameScores[1].setValue(CharacterScreen.savedFrameScores[1]);
	    ScoreManager data = ScoreManager.getMatch(ScoreManager.getCurrentRound(), 0);
	    totalFrames = ScoreManager.framesPerRound[ScoreManager.getCurrentRound()];
	    framesWon[0] = data.framesWon[0];
	    framesWon[1] = data.framesWon[1];
	    playerCharacters[0] = data.playerIds[0];
	    playerCharacters[1] = data.playerIds[1];
	    CharacterScreen.getRootNode().markStarted();
	    CharacterScreen.getRootNode().append(CharacterScreen.createMatchNode(data.playerIds[0], data.playerIds[1], ScoreManager.framesPerRound[ScoreManager.getCurrentRound()]));
	    // Bit 0x8000000 keeps the player states; bit 0x40000 reloads only the player's own state.
	    if((CharacterScreen.savedShotFlags & 0x8000000) == 0)
	    {
	        if((CharacterScreen.savedShotFlags & 0x40000) == 0)
	        {
	            CharacterScreen.getMatchNode().markStarted();
	            CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.savedPlayer));
	            CharacterScreen.getFrameNode().markStarted();
	            CharacterScreen.getFrameNode().append(CharacterScreen.createTurnNode(CharacterScreen.savedPlayer));
	            CharacterScreen.getTurnNode().flags = CharacterScreen.savedShotFlags;
	        } else
	        {
	            CharacterScreen.getMatchNode().markStarted();
	            CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.savedPlayer));
	        }
	    }
	    ballInHandMode = CharacterScreen.savedBallInHand;
	    ballGroupMask = CharacterScreen.savedGroups;
	    if(!CharacterScreen.isBreak())
	    {
	        // In two-player games both sides start with one shot; in single player the other side
	        // gets none.
	        shotCounts[CharacterScreen.savedPlayer] = 1;
	        shotCounts[CharacterScreen.savedPlayer ^ 1] = 1;
	    } else
	    {
	        shotCounts[CharacterScreen.savedPlayer ^ 1] = 0;
	    }
	    CharacterScreen.setupPockets(activeBallCount, 6, pocketMouths, pocketDirections, balls, 6.640625F);
	    for(int index = 0; index < 17; index++)
	    {
	        float x;
	        float y;
	        float z;
	        // savedOffTable[] is true for a ball saved off the table (z past -6.64, into a pocket).
	        if(!CharacterScreen.savedOffTable[index])
	        {
	            // stored positions are in 1/128 units
	            x = CharacterScreen.posX[index] / 128.0F;
	            y = CharacterScreen.posY[index] / 128.0F;
	            z = -6.640625F;
	        } else
	        {
	            z = 13.28125F;
	            y = 0.0F;
	            x = 0.0F;
	            balls[index].state |= 0xe;
	        }
	        balls[index].setPosition(x, y, z);
	    }
	    copyBallsToSim();
	    // A negative value in either cell resets both to zero.
	    if(framesWon[0] < 0 || framesWon[1] < 0)
	    {
	        framesWon[1] = 0;
	        framesWon[0] = 0;
	    }
	    setGameState(1);
	}

	public static final void onSlotAdded(StateNode shot)
	{
	    int points = 0;
	    if(simulating)
	    {
	        StateNode record = new StateNode(1);
	        record.setTime(shot.getTime());
	        record.setData(shot.getData());
	        // Flag 0x400 gives a fixed 50 points, plus bonusPoints[5] when the streak is above 1.
	        if((shot.flags & 0x400) != 0)
	        {
	            points = 50;
	            if(CharacterScreen.countPots() > 1)
	            {
	                CharacterScreen.getTurnNode().setFlag(1024);
	                points = 50 + bonusPoints[5];
	            }
	            if(CharacterScreen.countPots() > 2)
	                awardTrophy(3);
	            record.setFlag(0x400 | shot.flags & 0xf);
	        }
	        // Bonus bits count only in two-player games and only when flag 0x400 is not set.
	        if(!CharacterScreen.isBreak() && (shot.flags & 0x400) == 0)
	        {
	            shotEventCount++;
	            if(shot.hasBit4())
	            {
	                points += bonusPoints[0];
	                CharacterScreen.getTurnNode().setFlag(4);
	                record.setFlag(4);
	            }
	            if(shot.hasBit8())
	            {
	                points += bonusPoints[3];
	                CharacterScreen.getTurnNode().setFlag(8);
	                record.setFlag(8);
	            }
	            if(shot.hasBit1())
	            {
	                points += bonusPoints[1];
	                CharacterScreen.getTurnNode().setFlag(1);
	                record.setFlag(1);
	            }
	            if(shot.hasBit2())
	            {
	                points += bonusPoints[2];
	                CharacterScreen.getTurnNode().setFlag(2);
	                record.setFlag(2);
	            }
	            if(shot.hasBit16())
	            {
	                points += bonusPoints[4];
	                CharacterScreen.getTurnNode().setFlag(16);
	                record.setFlag(16);
	            }
	        }
	        // comboPots multiplies the points, e.g. 50 points at 2 gives 150 points.
	        int total = points + points * comboPots;
	        // At most ten popups are kept; once they are full, score display is dropped.
	        if(total != 0 && pendingPointCount < 10)
	        {
	            pendingPoints[pendingPointCount][0] = total;
	            pendingPoints[pendingPointCount][1] = getBonusTextId(record);
	            pendingPointSteps[pendingPointCount].copyFrom(record);
	            pendingPointCount++;
	        }
	        if(shotEventCount >= 3)
	            awardTrophy(4);
	        if(shotEventCount >= 6)
	            awardTrophy(5);
	    }
	}
    private static int previousMode;
    private static int stateBeforeDebug;
    private static int lastMenuKey;
    private static boolean keyHeld;
    public static int keysTapped;
    public static int ballGroupMask;
    public static boolean aimChanged;
    public static Vec3 focusPoint;
    public static StateNode[] animationList;
    public static int activeCount2;
    public static float[] angleParams;
    public static float hardShotFactor;
    public static Vec3[] pocketCircle;

    // Puts every ball back to the state saved before the last shot.
    public static final void restoreBalls() {
        for (int i = 0; i < activeBallCount; i++) {
            balls[i].position.set(ballSnapshots[i].scratchA);
            balls[i].velocity.set(ballSnapshots[i].scratchB);
            balls[i].state = ballSnapshots[i].screenX;
            balls[i].sideSpin = ballSnapshots[i].z;
            balls[i].perpendicularSpin = ballSnapshots[i].y;
            balls[i].topSpin = ballSnapshots[i].x;
            // lastContact -1 clears the last contact, so a replayed shot starts with no contact
            // recorded.
            balls[i].pocketIndex = -1;
        }
        Collisions.rewind(simBalls, activeBallCount);
        // Physics timing is reset as well, so the restored shot starts from a fresh step instead
        // of a leftover fraction.
        ShotController.physicsAccum = 0.0f;
        ShotController.stepPending = true;
        ShotController.physicsTicks = 0;
        nextSoundEvent = 0;
    }

    /**
     * Builds the 43 cushion points in cushionPoints from an 8-point circle of radius tableDims[8] -
     * 6.640625, moved to each pocket in turn and joined by straight edge points.
     */
    private static final void buildCushions() {

        int SEGMENTS = 8;

        int i = 0;
        // Collects garbage before and after the many small allocations to keep heap use low.
        System.gc();
        pocketCircle = new Vec3[SEGMENTS + 1];
        while (i < (SEGMENTS)) {
            float angle = (((float) i) * 3.1415927f) * 2.0f / ((float) SEGMENTS);
            pocketCircle[i] = new Vec3(((float) Math.sin((double) angle)) * (tableDims[8] - 6.640625f), ((float) Math.cos((double) angle)) * (tableDims[8] - 6.640625f), 0.0f);
            i++;
        }
        // The ninth point repeats the first so that indices up to 8 can be read when closing the
        // circle.
        pocketCircle[SEGMENTS] = new Vec3(pocketCircle[0].x, pocketCircle[0].y, pocketCircle[0].z);
        // Each addOffset moves the circle to one pocket and must be paired with the same subOffset
        // before the next pocket, or the offsets pile up.
        ShotController.addOffset(pocketCircle, 2);
        cushionPoints[0] = new Vec3(pocketCircle[1].x, pocketCircle[1].y, 0.0f);
        ShotController.subOffset(pocketCircle, 2);
        cushionPoints[1] = new Vec3((-tableDims[0]) + tableDims[2], tableDims[1], 0.0f);
        cushionPoints[2] = new Vec3(tableDims[0] - tableDims[2], tableDims[1], 0.0f);
        ShotController.addOffset(pocketCircle, 5);
        cushionPoints[3] = new Vec3(pocketCircle[7].x, pocketCircle[7].y, 0.0f);
        cushionPoints[4] = new Vec3(pocketCircle[0].x, pocketCircle[0].y, 0.0f);
        cushionPoints[5] = new Vec3(pocketCircle[1].x, pocketCircle[1].y, 0.0f);
        cushionPoints[6] = new Vec3(pocketCircle[2].x, pocketCircle[2].y, 0.0f);
        cushionPoints[7] = new Vec3(pocketCircle[3].x, pocketCircle[3].y, 0.0f);
        cushionPoints[8] = new Vec3(tableDims[0], cushionPoints[1].y - tableDims[3], 0.0f);
        ShotController.subOffset(pocketCircle, 5);
        ShotController.addOffset(pocketCircle, 4);
        cushionPoints[9] = new Vec3(tableDims[0], tableDims[4], 0.0f);
        cushionPoints[10] = new Vec3(pocketCircle[0].x, pocketCircle[0].y, 0.0f);
        cushionPoints[11] = new Vec3(pocketCircle[1].x, pocketCircle[1].y, 0.0f);
        cushionPoints[12] = new Vec3(pocketCircle[2].x, pocketCircle[2].y, 0.0f);
        cushionPoints[13] = new Vec3(pocketCircle[3].x, pocketCircle[3].y, 0.0f);
        cushionPoints[14] = new Vec3(pocketCircle[4].x, pocketCircle[4].y, 0.0f);
        cushionPoints[15] = new Vec3(tableDims[0], -tableDims[4], 0.0f);
        ShotController.subOffset(pocketCircle, 4);
        ShotController.addOffset(pocketCircle, 3);
        cushionPoints[16] = new Vec3(cushionPoints[8].x, -cushionPoints[8].y, 0.0f);
        cushionPoints[17] = new Vec3(pocketCircle[1].x, pocketCircle[1].y, 0.0f);
        cushionPoints[18] = new Vec3(pocketCircle[2].x, pocketCircle[2].y, 0.0f);
        cushionPoints[19] = new Vec3(pocketCircle[3].x, pocketCircle[3].y, 0.0f);
        cushionPoints[20] = new Vec3(pocketCircle[4].x, pocketCircle[4].y, 0.0f);
        cushionPoints[21] = new Vec3(pocketCircle[5].x, pocketCircle[5].y, 0.0f);
        cushionPoints[22] = new Vec3(cushionPoints[2].x, -cushionPoints[2].y, 0.0f);
        ShotController.subOffset(pocketCircle, 3);
        ShotController.addOffset(pocketCircle, 0);
        cushionPoints[23] = new Vec3(-cushionPoints[22].x, cushionPoints[22].y, 0.0f);
        cushionPoints[24] = new Vec3(pocketCircle[3].x, pocketCircle[3].y, 0.0f);
        cushionPoints[25] = new Vec3(pocketCircle[4].x, pocketCircle[4].y, 0.0f);
        cushionPoints[26] = new Vec3(pocketCircle[5].x, pocketCircle[5].y, 0.0f);
        cushionPoints[27] = new Vec3(pocketCircle[6].x, pocketCircle[6].y, 0.0f);
        cushionPoints[28] = new Vec3(pocketCircle[7].x, pocketCircle[7].y, 0.0f);
        cushionPoints[29] = new Vec3(-cushionPoints[16].x, cushionPoints[16].y, 0.0f);
        ShotController.subOffset(pocketCircle, 0);
        ShotController.addOffset(pocketCircle, 1);
        cushionPoints[30] = new Vec3(-cushionPoints[15].x, cushionPoints[15].y, 0.0f);
        cushionPoints[31] = new Vec3(pocketCircle[4].x, pocketCircle[4].y, 0.0f);
        cushionPoints[32] = new Vec3(pocketCircle[5].x, pocketCircle[5].y, 0.0f);
        cushionPoints[33] = new Vec3(pocketCircle[6].x, pocketCircle[6].y, 0.0f);
        cushionPoints[34] = new Vec3(pocketCircle[7].x, pocketCircle[7].y, 0.0f);
        cushionPoints[35] = new Vec3(pocketCircle[8].x, pocketCircle[8].y, 0.0f);
        cushionPoints[36] = new Vec3(-cushionPoints[9].x, cushionPoints[9].y, 0.0f);
        ShotController.subOffset(pocketCircle, 1);
        ShotController.addOffset(pocketCircle, 2);
        cushionPoints[37] = new Vec3(-cushionPoints[8].x, cushionPoints[8].y, 0.0f);
        cushionPoints[38] = new Vec3(pocketCircle[5].x, pocketCircle[5].y, 0.0f);
        cushionPoints[39] = new Vec3(pocketCircle[6].x, pocketCircle[6].y, 0.0f);
        cushionPoints[40] = new Vec3(pocketCircle[7].x, pocketCircle[7].y, 0.0f);
        cushionPoints[41] = new Vec3(pocketCircle[0].x, pocketCircle[0].y, 0.0f);
        cushionPoints[42] = new Vec3(pocketCircle[1].x, pocketCircle[1].y, 0.0f);
        ShotController.subOffset(pocketCircle, 2);
        GameRenderer.buildRing(8);
        BilliardBall.setTables(cushionPoints, pocketCircle, pocketCentres);
        System.gc();
    }

    private static void resetScene() {
        ShotController.physicsAccum = 0.0f;
        simulatedSteps = 0;
        shotEventCount = 0;
        soundEventCount = 0;
        CharacterScreen.clearSlots();
        // The actor and animation pools are created only once and then reused across resets.
        if (floatingPointPositions == null) {
            floatingPointPositions = new Vec3[10];
            pendingPointSteps = new StateNode[10];
            for (int i = 0; i < 10; i++) {
                floatingPointPositions[i] = new Vec3(false, false);
                pendingPointSteps[i] = new StateNode(1);
            }
        }
        floatingPointCount = 0;
        pendingPointCount = 0;
        Collisions.resetReplay();
    }

    public final void keyReleased(int keyCode) {
        // keyHeld is cleared for every release, even for codes that own no bit.
        keyHeld = false;
        switch (keyCode) {
            case -5:
            case 53:
                // Each key owns one bit in keysDown; releasing clears it with the complement mask,
                // e.g. -33 is ~32, so only bit 5 set by keyPressed for key 53 or -5 is dropped.
                keysDown &= -33;
                return;
            case -4:
                keysDown &= -16385;
                return;
            case -3:
                keysDown &= -8193;
                return;
            case -2:
                keysDown &= -4097;
                return;
            case -1:
                keysDown &= -2049;
                break;
            case 9:
            case 35:
                keysDown &= -65537;
                return;
            case 10:
            case 42:
                keysDown &= -131073;
                return;
            case 11:
                keysDown &= -262145;
                return;
            case 12:
                keysDown &= -524289;
                return;
            case 48:
                keysDown &= -1025;
                return;
            case 49:
                keysDown &= -65;
                return;
            case 50:
                keysDown &= -3;
                return;
            case 51:
                keysDown &= -129;
                return;
            case 52:
                keysDown &= -9;
                return;
            case 54:
                keysDown &= -17;
                return;
            case 55:
                keysDown &= -257;
                return;
            case 56:
                keysDown &= -5;
                return;
            case 57:
                keysDown &= -513;
                return;
            default:
                break;
        }
    }

    public static final void startNetRequest(int request) {
        String messageSource = null;
        switch (request) {
            case 1:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 2:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 3:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 4:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 5:
                // Event 5 sends no message and is not reported to WCP20083D once a lookup has
                // been answered (loginAttempted, set by its callbacks onMessage/showLoadError).
                if (request == 5 && WCP20083D.loginAttempted) {
                    return;
                }
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 7:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 8:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 9:
                messageSource = TextRenderer.getChunkText(49);
                break;
            case 10:
                messageSource = TextRenderer.getChunkText(49);
                break;
            default:
                break;
        }
        // An entry already present in slot 24 is moved on before the new message is pushed.
        if (hasMessage(24, -1)) {
            dismissMessage();
        }

        pushMessage(messageSource, 24, 0, 60000,
                true, 32768, CharacterScreen.getCurrentCommand(), false);

        WCP20083D.startRequest(request);
    }

    private static final void nudgeBall(int ball, int direction) {
        float step;
        // Match type 2 nudges by 6.640625 per step, four times the 1.6601562 used otherwise.
        if (matchType == 2) {
            step = 6.640625f;
        } else {
            step = 1.6601562f;
        }
        switch (direction) {
            case 1:
                balls[ball].position.x -= step;
                // The last position moves too, so the nudge is not read as travel between frames.
                balls[ball].offsetX -= step;
                break;
            case 2:
                balls[ball].position.y -= step;
                balls[ball].offsetY -= step;
                break;
            case 3:
                balls[ball].position.x += step;
                balls[ball].offsetX += step;
                break;
            case 4:
                balls[ball].position.y += step;
                balls[ball].offsetY += step;
                break;
            default:
                break;
        }
        // A small nonzero velocity is set so the moved ball counts as moving.
        balls[ball].velocity.x = 0.01f;
        balls[ball].velocity.y = 0.01f;
    }

    private static final void spotBall(int ball) {
        // -15 is ~14, so bits 1..3 are cleared and the ball is back on the table.
        balls[ball].state &= -15;
        balls[ball].setPosition(0.0f, 112.916664f, -6.640625f);
        balls[ball].setVelocity(0.0f, 0.0f, 0.0f);
        // Ball 0 gets a random x in the range ±tableDims[0] and is not checked for overlap.
        if (ball == 0) {
            Random random = new Random();
            float x = random.nextFloat() * tableDims[0];
            if (random.nextFloat() < 0.5f) {
                x = -x;
            }
            balls[ball].setPosition(x, layoutPoints[1], -6.640625f);
            return;
        }
        // Slide the ball along y until it no longer overlaps another one
        int stepSign = 1;
        // Steps of 19.921875 run upward first; past y 156.09375 they restart from 112.916664 and
        // run downward. This loops until a free spot is found.
        while (!ballFits(ball)) {
            balls[ball].position.y += 19.921875f * stepSign;
            if (balls[ball].position.y > 156.09375f) {
                stepSign = -1;
                balls[ball].position.y = 112.916664f;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // While the resume prompt is up, only key 53 is handled; with CharacterScreen.soundEnabled set
        // and the game not in state 1 it also asks for a save through saveRequested.
        if (resumePrompt && keyCode == 53) {
            resumePrompt = false;
            WCP20083D.isPaused = false;
            if (CharacterScreen.soundEnabled && gameState != 1) {
                saveRequested = true;
                return;
            }
        } else if (gameState != 15 && 0 == 0 && !WCP20083D.isPaused) {
            int screenKey = keyCode;
            keyHeld = true;
            timers[3] = 0;
            queuedKeyCode = keyCode;
            // screenKey maps soft and direction keys onto menu codes (up 1, left 2, right 5, down 6,
            // fire 8); other keys pass through unchanged and are stored in queuedScreenKey only
            // while gameState is 0.
            switch (keyCode) {
                case -7:
                    if (gameState == 1) {
                        // In mode 5, a press of the -7 key while no message shows, with the turn player
                        // at or above humanPlayers, also raises skipRequested alongside backPressed.
                        if (gameMode == 5 && !messageShowing && CharacterScreen.getTurnPlayer() >= humanPlayers) {
                            skipRequested = true;
                        }
                        backPressed = true;
                    }
                    screenKey = -7;
                    break;
                case -6:
                    if (gameState == 1) {
                        // The -6 key asks for the pause menu only when balls are in play, no
                        // message shows and timers[0] has run out; otherwise it is treated as a select.
                        if (inPlay != 0 && !messageShowing && timers[0] == 0) {
                            menuRequested = true;
                        } else {
                            selectPressed = true;
                        }
                        screenKey = -6;
                    }
                    break;
                case -5:
                    // keysTapped receives the same bits as keysDown but is never cleared in
                    // keyReleased, so it keeps every key pressed since whoever last reset it.
                    keysDown |= 32;
                    keysTapped |= 32;
                    screenKey = 8;
                    break;
                case -4:
                    screenKey = 5;
                    keysDown |= 16384;
                    keysTapped |= 16384;
                    break;
                case -3:
                    keysDown |= 8192;
                    keysTapped |= 8192;
                    screenKey = 2;
                    break;
                case -2:
                    screenKey = 6;
                    keysDown |= 4096;
                    keysTapped |= 4096;
                    break;
                case -1:
                    screenKey = 1;
                    keysDown |= 2048;
                    keysTapped |= 2048;
                    break;
                case 9:
                case 35:
                    keysDown |= 65536;
                    keysTapped |= 65536;
                    break;
                case 10:
                case 42:
                    keysDown |= 131072;
                    keysTapped |= 131072;
                    break;
                case 11:
                    keysDown |= 262144;
                    keysTapped |= 262144;
                    break;
                case 12:
                    keysDown |= 524288;
                    keysTapped |= 524288;
                    break;
                case 48:
                    keysDown |= 1024;
                    keysTapped |= 1024;
                    break;
                case 49:
                    keysDown |= 64;
                    keysTapped |= 64;
                    break;
                case 50:
                    keysDown |= 2;
                    keysTapped |= 2;
                    break;
                case 51:
                    keysDown |= 128;
                    keysTapped |= 128;
                    break;
                case 52:
                    keysDown |= 8;
                    keysTapped |= 8;
                    break;
                case 53:
                    keysDown |= 32;
                    keysTapped |= 32;
                    break;
                case 54:
                    keysDown |= 16;
                    keysTapped |= 16;
                    break;
                case 55:
                    keysDown |= 256;
                    keysTapped |= 256;
                    break;
                case 56:
                    keysDown |= 4;
                    keysTapped |= 4;
                    break;
                case 57:
                    keysDown |= 512;
                    keysTapped |= 512;
                    break;
                default:
                    break;
            }
            if (gameState == 0) {
                queuedScreenKey = screenKey;
            }
        }
    }

    private static final void setTargetBalls(int mask) {
        int groupBalls;
        // In game type 122 the legal target is the single lowest ball from 1 to 9 whose flags have
        // none of bits 1..3 set; if all are gone ballGroupMask is left unchanged.
        if (gameType == 122) {
            for (int ball = 1; ball <= 9; ball++) {
                if ((simBalls[ball].state & 14) == 0) {
                    ballGroupMask = 1 << ball;
                    return;
                }
            }
            return;
        }
        // Bits 29 and 30 of ballGroupMask encode the group: 0x20000000 gives balls 1..7 (mask 0xFE),
        // 0x40000000 gives 9..15 (0xFE00), and both together give all of 1..15 (0xFEFE).
        if ((ballGroupMask & 0x60000000) != 1610612736 && CharacterScreen.getGameMode() != 3 && CharacterScreen.getGameMode() != 2) {
            if (CharacterScreen.passesTurn()) {
                // Toggling both group bits when the cue is active swaps the low and high groups,
                // since a value with exactly one bit set flips to the other.
                ballGroupMask ^= 0x60000000;
            }
            if ((ballGroupMask & 0x20000000) == 0) {
                ballGroupMask = 1073806848;
            } else {
                ballGroupMask = 536871166;
            }
        } else {
            ballGroupMask = 1610678014;
        }
        groupBalls = 65278;
        if ((ballGroupMask & 0x60000000) != 536870912) {
            if ((ballGroupMask & 0x60000000) == 1073741824) {
                groupBalls = 65024;
            }
        } else {
            groupBalls = 254;
        }
        // If none of the group's balls are set in mask, bit 8 is added, marking ball 8 as the
        // legal target.
        if ((mask & groupBalls) == 0) {
            ballGroupMask |= 0x100;
        }
    }

    public static final void selectTarget(int kind) {
        if (CharacterScreen.getLagNode() == null) {
            if (kind == -1) {
                int target = 0;
                // Bit i of target is set for every ball still on the table, skipping the cue ball
                // at index 0.
                for (int i = activeBallCount - 1; i > 0; i--) {
                    if ((balls[i].state & 14) == 0) {
                        target |= 1 << i;
                    }
                }
                // Group 17 picks the low balls and 18 the high ones; either falls back to 20 once
                // its group is empty, 19 is used when both group bits are set, and game type 123
                // shifts all of these up by 4.
                if ((ballGroupMask & 0x60000000) != 1610612736 && 0 == 0) {
                    if ((ballGroupMask & 0x60000000) != 536870912) {
                        if ((ballGroupMask & 0x60000000) == 1073741824) {
                            kind = 18;
                            if ((0xfe00 & target) == 0) {
                                kind = 20;
                            }
                        }
                    } else {
                        kind = 17;
                        if ((0xfe & target) == 0) {
                            kind = 20;
                        }
                    }
                } else {
                    kind = 19;
                }
                if (gameType == 123) {
                    kind += 4;
                }
            }
            if (gameType != 122) {
                targetIcon = kind;
                aimAtBall(-1);
                return;
            }
            targetIcon = 1;
            // Scans up to index 10 for the first ball still on the table; if none is found
            // targetIcon wraps back to 1.
            while ((balls[targetIcon].state & 14) != 0) {
                targetIcon++;
                if (targetIcon > 10) {
                    targetIcon = 1;
                    break;
                }
            }
            aimAtBall(targetIcon);
            return;
        }
        // A lag node disables target selection by leaving targetIcon at -1.
        targetIcon = -1;
    }

    // Aims the cue ball at the given ball, or at the nearest allowed one when index <= 0.
    private static final int aimAtBall(int index) {
        int result = 0;
        Vec3 delta = Vec3.obtain();
        Vec3 from = Vec3.obtain();
        Vec3 to = Vec3.obtain();
        int first = 1;
        int last = 16;
        float nearest = Float.MAX_VALUE;
        if (index <= 0) {
            int group = targetIcon;
            if (gameType == 123) {
                // Game type 123 stores icon codes 4 higher, so they are shifted back before choosing
                // the range.
                group -= 4;
            }
            index = 0;
            // Group 17 searches balls 1..7, group 18 searches 9..16, and any other group searches
            // 1..16, filtered by the bits allowed in ballGroupMask.
            if (group != 17) {
                if (group == 18) {
                    first = 9;
                }
            } else {
                last = 7;
            }
            for (; first <= last; first++) {
                if ((balls[first].state & 14) == 0 && (ballGroupMask & (1 << first)) != 0) {
                    from.set(balls[0].position);
                    // Both points are halved before taking the distance; the ranking is unchanged
                    // because every distance is scaled by the same 0.5.
                    from.x /= 2.0f;
                    from.y /= 2.0f;
                    to.set(balls[first].position);
                    to.x /= 2.0f;
                    to.y /= 2.0f;
                    from.subtract(to, delta);
                    float dist = (float) Math.sqrt((delta.x * delta.x) + (delta.y * delta.y));
                    if (dist < nearest) {
                        nearest = dist;
                        index = first;
                    }
                }
            }
            // Returns 0 and leaves aimAngle unchanged when no allowed ball remains; the pooled
            // vectors are released on this path too.
            if (index == 0) {
                Vec3.release(from);
                Vec3.release(to);
                Vec3.release(delta);
                return 0;
            }
            // result is the loop counter after the search, which is last + 1, not the index of the
            // chosen ball.
            result = first;
        }
        from.set(balls[0].position);
        from.x /= 2.0f;
        from.y /= 2.0f;
        to.set(balls[index].position);
        to.x /= 2.0f;
        to.y /= 2.0f;
        from.subtract(to, delta);
        // The second subtract overwrites delta with to - from, the direction from the cue ball
        // towards the target.
        to.subtract(from, delta);
        // 651.8986469044033 is 4096 / (2π), so the angle in radians is turned into 4096 steps per
        // turn; for example π/2 gives about 1024.
        aimAngle = (int) (ScoreManager.atan2(delta.x, delta.y) * 651.8986469044033d);
        Vec3.release(from);
        Vec3.release(to);
        Vec3.release(delta);
        return result;
    }

    private static final boolean strikeShot() {
        ShotController.aimGuideVisible = false;
        resetScene();
        // Below the humanPlayers threshold the shot uses the player's power and spin; at or above
        // it the shot is solved by CharacterScreen, or aimed as a lag shot in the lag.
        boolean computerShoots = CharacterScreen.getTurnPlayer() >= humanPlayers;
        if (!computerShoots) {
            float strikePower = applyPowerStat(shotPower);
            copyBallsToSim();
            simBalls[0].strikeFromAngle(strikePower, aimAngle, spinX, spinY, spinMode);
        } else {
            if (CharacterScreen.getLagNode() == null) {
                if (ballInHandMode != 2 && !CharacterScreen.isBreak()) {
                    CharacterScreen.solveBallInHand(ballGroupMask, matchType, ballInHandMode, getStat(playerCharacters[CharacterScreen.getTurnPlayer()], 0), getStat(playerCharacters[CharacterScreen.getTurnPlayer()], 2));
                } else {
                    CharacterScreen.solveAngles(ballGroupMask, getStat(playerCharacters[CharacterScreen.getTurnPlayer()], 0));
                }
                CharacterScreen.copyAimVectors(ShotController.cueBallPosition(), ShotController.cueBallVelocity());
                aimAngle = (int) (ScoreManager.atan2(ShotController.cueBallVelocity().x, ShotController.cueBallVelocity().y) * 651.8986469044033d);
            } else {
                CharacterScreen.aimLagShot();
            }
            copyBallsToSim();
            CharacterScreen.applyAimedShot(simBalls[0]);
            CameraDirector.setShot(CharacterScreen.cameraShot, 0);
        }
        setGameMode(4);
        CharacterScreen.getRunningNode().markFinished();
        return true;
    }

    private static void setGameMode(int mode) {
        // Changing to the current mode does nothing, so no input is reset and no mode setup runs
        // again.
        if (gameMode != mode) {
            previousMode = gameMode;
            gameMode = mode;
            resetInput();
            if (gameMode == 8) {
                // Mode 8 is an overlay: the mode it covers is saved, and leaving 8 restores that
                // mode and the default view and returns before any setup below runs.
                stateBeforeDebug = previousMode;
                CameraDirector.setMode(3);
            }
            if (previousMode == 8) {
                gameMode = stateBeforeDebug;
                CameraDirector.setMode(CameraDirector.prevMode);
                return;
            }
            if (previousMode == 6) {
                ShotController.cueVisible = true;
            }
            switch (gameMode) {
                case 0:
                    if (previousMode == 6) {
                        CameraDirector.setShot(CharacterScreen.cameraShot, 500);
                    }
                    CameraDirector.resetDrag();
                    previewReady = false;
                    aimChanged = true;
                    break;
                case 2:
                    CameraDirector.setShot(4, 500);
                    timerRunning = true;
                    timers[10] = 0;
                    timeCounter.setValue(10);
                    timeCounter.setBlinkMode(0, 0);
                    break;
                case 4:
                    break;
                case 5:
                    if (CharacterScreen.getTurnPlayer() < humanPlayers) {
                        float strikePower = applyPowerStat(shotPower);
                        balls[0].strikeFromAngle(strikePower, aimAngle, spinX, spinY, spinMode);
                    } else {
                        CharacterScreen.applyAimedShot(balls[0]);
                    }
                    CharacterScreen.getRunningNode().addState(8192);
                    CharacterScreen.getRunningNode().addState(256);
                    CameraDirector.addIntroCamera();
                    nextSoundEvent = 0;
                    ShotController.physicsAccum = 0.0f;
                    // Above a power of 10, hardShotFactor grows linearly with power, e.g. 12 gives 0.8; at
                    // 10 or less it is zero.
                    if (shotPower > 10.0f) {
                        hardShotFactor = shotPower / 15.0f;
                    } else {
                        hardShotFactor = 0.0f;
                    }
                    // Keep a snapshot of every ball so the shot can be undone
                    for (int i = 0; i < activeBallCount; i++) {
                        ballSnapshots[i].scratchA.set(balls[i].position);
                        ballSnapshots[i].scratchB.set(balls[i].velocity);
                        ballSnapshots[i].screenX = balls[i].state;
                        ballSnapshots[i].z = balls[i].sideSpin;
                        ballSnapshots[i].y = balls[i].perpendicularSpin;
                        ballSnapshots[i].x = balls[i].topSpin;
                    }
                    spinX = 0;
                    spinY = 0;
                    spinMode = 0;
                    // Reports the shot strength band: under 5 is 0, under 10 is 1, otherwise 2.
                    if (shotPower < 5.0f) {
                        playSound(9, 0);
                        break;
                    } else if (shotPower < 10.0f) {
                        playSound(9, 1);
                        break;
                    } else {
                        playSound(9, 2);
                        break;
                    }
                case 7:
                    showGuide(2, null, -1, false);
                    savedPower = 7.5f;
                    shotPower = savedPower;
                    // The bar height scales the image height by power over 15, e.g. power 7.5 fills
                    // half of it.
                    powerBarHeight = (int) (images[5].getHeight() * shotPower / 15.0f);
                    break;
                case 3:
                    showGuide(3, null, -1, false);
                    shotPower = 0.0f;
                    powerOscillation = 0;
                    powerDirection = 1;
                    powerBarHeight = (int) (images[5].getHeight() * shotPower / 15.0f);
                    break;
                case 9:
                    break;
                case 6:
                    if (CameraDirector.getShot() != 3) {
                        CameraDirector.setShot(3, 500);
                    }
                    ShotController.cueVisible = false;
                    break;
                case 1:
                    showGuide(7, null, -1, false);
                    break;
                default:
                    break;
            }
            updateSoftKeys();
        }
    }
    private static int frameCostMs;
    private static int hintIndex;
    private static int hintParamIndex;
    private static boolean stepRequested;
    private static int powerOscillation;
    private static int powerDirection;
    private static int spinMode;
    private static int queuedScreenKey;
    private static DigitCounter timeCounter;
    private static int resumeState;
    private static boolean transitionAborted;
    private static int fadeActions;
    private static int menuCursor;
    private static int[] menuItems;
    private static int recordPage;
    private static int nextRecordPage;
    private static boolean backPressed;
    private static boolean selectPressed;
    private static int comboPots;
    private static DigitCounter[] frameScores;
    private static DigitCounter challengeScore;
    private static boolean messageHold;
    private static boolean previewAborted;
    private static int scrollFrom;
    private static int scrollOffset;
    private static int scrollDuration;
    private static boolean pageChanging;
    private static boolean scrolling;
    private static boolean exitOnResume;
    private static int blinkStep;
    private static int blinkCounter;
    private static int blinkDirection;
    private static int tableDimIndex;
    private static int slideOffset;
    private static boolean saveRequested;
    public static int cameraDistance;
    public static int debugMode;
    public static boolean stepMode;
    public static float savedPower;
    public static long frameStart;
    public static long lastFrameStart;
    public static BilliardBall[] ghostBalls;
    public static BilliardBall[] simBalls;
    public static boolean simulating;
    public static boolean previewReady;
    public static Vec3 aimTarget;
    public static boolean focusActive;
    public static float aimError;
    public static int viewLeft;
    public static int viewTop;
    public static int viewWidth;
    public static int viewHeight;
    public static short[] previousKeyHoldTimers;
    public static int[][] pendingPoints;
    public static int[][] floatingPoints;
    public static StateNode[] pendingPointSteps;
    public static int pendingPointCount;
    public static int floatingPointCount;
    public static int selectedBall;
    public static boolean timerRunning;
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
        blinkStep += blinkDirection;
        if (blinkStep > 1 || blinkStep < -1) {
            blinkStep = blinkDirection;
            blinkDirection *= -1;
        }
        blinkCounter += blinkStep;
        // While scores are loading or busy, only the loading branch at the bottom runs; input,
        // game logic and the frame pacing are skipped entirely.
        if (!ScoreManager.isLoading() && !ScoreManager.isWaitingForKey()) {
            if (WCP20083D.resumed) {
                if (!ScoreManager.isPlaying(0)) {
                    ScoreManager.resumeMusic();
                }
                WCP20083D.resumed = false;
            }
            // queuedKeyCode holds one queued key; Integer.MAX_VALUE marks it empty, and it is cleared
            // before any handling so a key is consumed exactly once.
            if (queuedKeyCode != Integer.MAX_VALUE) {
                int index = 0;
                int key = queuedKeyCode;
                queuedKeyCode = Integer.MAX_VALUE;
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
                                hintText = TextRenderer.formatText(hintTable[hintIndex][0], numbers);
                            } else {
                                hintText = TextRenderer.getText(hintTable[hintIndex][0]);
                            }
                            dismissMessage();
                            pushMessage(hintText, 19, CharacterScreen.getTurnPlayer(), -1, true, -1, null, false);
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
                                    ScoreManager.clearNegativeScores();
                                    break;
                                case 1:
                                    if (inGame) {
                                        debugMode = 1;
                                        setGameMode(8);
                                    }
                                    break;
                                case 2:
                                    if (inGame) {
                                        debugMode = 2;
                                        setGameMode(8);
                                    }
                                    break;
                                case 3:
                                    if (inGame) {
                                        debugMode = 3;
                                        setGameMode(8);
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
                                        setGameMode(8);
                                        CameraDirector.setShot(13, 0);
                                    }
                                    break;
                                case 6:
                                    if (inGame) {
                                        debugMode = 6;
                                        hintIndex = 0;
                                        hintParamIndex = 0;
                                        String hintText = TextRenderer.getText(hintTable[hintIndex][0]);
                                        dismissMessage();
                                        pushMessage(hintText, 19, CharacterScreen.getTurnPlayer(), -1, true, -1, null, false);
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
                                    ScoreManager.hasName = false;
                                    ScoreManager.playerName = new String("Player");
                                    ScoreManager.nickname = new String("Player");
                                    ScoreManager.save();
                                    break;
                                case 10:
                                    aimAssist = !aimAssist;
                                    stepRequested = false;
                                    break;
                                case 11:
                                    // The match is saved only in mode 0 with an active shot node;
                                    // the settings save below happens in every case.
                                    if (gameState == 1 && matchType == 0 && CharacterScreen.getTurnNode() != null) {
                                        CharacterScreen.saveTableState(balls, CharacterScreen.getTurnPlayer(), playerScores, frameScores,
                                                ballInHandMode, CharacterScreen.getTurnNode(), ballGroupMask, gameType);
                                    }
                                    ScoreManager.save();
                                    break;
                                case 12:
                                    CharacterScreen.gold += 100;
                                    break;
                                case 13:
                                    if (inGame) {
                                        debugFlags = 1;
                                        debugMode = 13;
                                        setGameMode(8);
                                    }
                                    break;
                                case 14:
                                    if (inGame) {
                                        debugMode = 14;
                                        setGameMode(8);
                                        CameraDirector.setShot(8, 0);
                                    }
                                    break;
                                case 15:
                                    GameRenderer.toggleDepthTest();
                                    break;
                                default:
                                    break;
                            }
                        } else if (cheat == debugMode) {
                            if (debugMode == 7) {
                                humanPlayers = 1;
                            }
                            if (debugMode == 6) {
                                dismissMessage();
                            } else {
                                setGameMode(stateBeforeDebug);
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
                        if (CharacterScreen.currentState == 6) {
                            CharacterScreen.screenHeight = getHeight();
                        }
                        if (queuedScreenKey != Integer.MAX_VALUE) {
                            CharacterScreen.dispatchKey(queuedScreenKey);
                            queuedScreenKey = Integer.MAX_VALUE;
                        }
                        if (saveRequested) {
                            ScoreManager.save();
                            saveRequested = false;
                        }
                        CharacterScreen.updateState();
                        if (gameState == 17) {
                            return 17;
                        }
                        break;
                    case 1:
                        if (!WCP20083D.isPaused) {
                            int keyIndex = 19;
                            matchType = CharacterScreen.getGameMode();
                            ShotController.aimGuideVisible = false;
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
                                    // i is not stepped back after a removal, so the label moved
                                    // into slot i is not aged this frame.
                                    for (int next = i + 1; next < floatingPointCount; next++) {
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
                                                            switch (CharacterScreen.confirmTextId) {
                                                                case 3:
                                                                    action = 55;
                                                                    CharacterScreen.nextState = 2;
                                                                    break messageKey;
                                                                case 156:
                                                                    action = 55;
                                                                    ScoreManager.createSaveData();
                                                                    ScoreManager.loadAll();
                                                                    break messageKey;
                                                                case 157:
                                                                    if (CharacterScreen.tournamentInProgress) {
                                                                        CharacterScreen.tournamentInProgress = false;
                                                                        CharacterScreen.resetGameState();
                                                                        ScoreManager.newTournament();
                                                                    }
                                                                    action = 20;
                                                                    // The gameLoadTasks value is a packed bit set whose
                                                                    // meaning lives in CharacterScreen.
                                                                    CharacterScreen.gameLoadTasks = 16843776;
                                                                    break messageKey;
                                                                case 324:
                                                                    if (CharacterScreen.languageId != CharacterScreen.pendingLanguageId) {
                                                                        CharacterScreen.languageId = CharacterScreen.pendingLanguageId;
                                                                        ScoreManager.scheduleTasks(2);
                                                                    }
                                                                    action = 3;
                                                                    ScoreManager.save();
                                                                    break messageKey;
                                                                case 325:
                                                                    action = 55;
                                                                    CharacterScreen.nextState = 17;
                                                                    CharacterScreen.currentState = 0;
                                                                    break messageKey;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        action = 55;
                                                        break;
                                                    }
                                                    dismissMessage();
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
                                                dismissMessage();
                                            }
                                            if (messageLines > 7) {
                                                messageLines = 7;
                                            }
                                            if (action != 4) {
                                                if (action != 2) {
                                                    if (0 != 0 && messageTypes[0] == 9 && !messageHold) {
                                                        dismissMessage();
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
                                        StateNode node = CharacterScreen.getRunningNode();
                                        // Bit 32768 makes the node wait for a blocking screen, so
                                        // it is not advanced at all.
                                        if (!node.isWaiting(32768)) {
                                            switch (node.flags & 0xf8000000) {
                                                case -2147483648:
                                                    switch (CharacterScreen.getGameMode()) {
                                                        case 0:
                                                            if (node.isStarted()) {
                                                                if (!node.isFinished()) {
                                                                    // isDone/addStateBits bits make each one-time action run
                                                                    // on the first frame only, while isWaiting(8192)
                                                                    // holds the node until the screen it opened closes.
                                                                    if (!node.isWaiting(2048) && !node.isDone(8)) {
                                                                        node.addStateBits(8);
                                                                        startScreen(28, true, node, 8192);
                                                                    }
                                                                    if (!node.isWaiting(8192)) {
                                                                        // For a resumed match the characters come from the
                                                                        // newest stored record, then the match node is
                                                                        // rebuilt and this node runs again.
                                                                        ScoreManager record = ScoreManager.getMatch(ScoreManager.getCurrentRound(), 0);
                                                                        playerCharacters[0] = record.playerIds[0];
                                                                        playerCharacters[1] = record.playerIds[1];
                                                                        CharacterScreen.getRootNode().append(CharacterScreen.createMatchNode(playerCharacters[0], playerCharacters[1], totalFrames));
                                                                        node.markRedirected();
                                                                    }
                                                                }
                                                            } else {
                                                                if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    placeCueBallAlone();
                                                                }
                                                                ShotController.startIntro(node);
                                                                if (!node.isWaiting(8192)) {
                                                                    CharacterScreen.getRootNode().append(CharacterScreen.createMatchNode(playerCharacters[0], playerCharacters[1], totalFrames));
                                                                    node.markStarted();
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (!node.isWaiting(4096) && !node.isDone(16)) {
                                                                    node.addStateBits(16);
                                                                    if ((node.flags & 0x200000) != 0) {
                                                                        pushMessage(TextRenderer.formatText(206, new int[]{gameType}), 1, 0, -1, true, 8192,
                                                                                node, false);
                                                                        playSound(23, 0);
                                                                    } else {
                                                                        pushMessage(TextRenderer.formatText(241, new int[]{gameType}), 1, 0, -1, true, 8192,
                                                                                node, false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    CharacterScreen.resetGameState();
                                                                    ScoreManager.newTournament();
                                                                    leaveMatch(19);
                                                                }
                                                            }
                                                            break;
                                                        case 1:
                                                            if (!node.isStarted()) {
                                                                if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    placeCueBallAlone();
                                                                }
                                                                ShotController.startIntro(node);
                                                                if (!node.isWaiting(8192)) {
                                                                    CharacterScreen.getRootNode().append(CharacterScreen.createMatchNode(playerCharacters[0], playerCharacters[1], 1));
                                                                    node.markStarted();
                                                                }
                                                            }
                                                            if (node.isFinished() && !node.isWaiting(8192)) {
                                                                leaveMatch(5);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (!node.isStarted()) {
                                                                ShotController.startIntro(node);
                                                                if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    comboPots = 0;
                                                                    challengeIndex = CharacterScreen.getChallengeNumber();
                                                                    gameType = Collisions.challengeGameTypes[challengeIndex];
                                                                    startRack();
                                                                    activeBallCount = Collisions.layoutPieces(balls, challengeIndex);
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
                                                                    if (CharacterScreen.getChallengeNumber() >= 6) {
                                                                        showGuide(6, node, 8192, false);
                                                                        pushMessage(TextRenderer.formatText(187, new int[]{166 + (gameType - 122)}), 12, 0,
                                                                                -1, true, 8192, node, false);
                                                                    } else {
                                                                        showMessageBox(12, -1, -1, true, CharacterScreen.getChallengeNumber(), 8192, node, false);
                                                                    }
                                                                    // A time limit of -1 means the challenge has no
                                                                    // clock.
                                                                    if (Collisions.challengeTimeLimits[CharacterScreen.getChallengeNumber()] != -1) {
                                                                        setGameMode(2);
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
                                                                    if (!timerRunning || skipRequested) {
                                                                        skipRequested = false;
                                                                        node.append(CharacterScreen.createTurnNode(0));
                                                                        node.markStarted();
                                                                        challengeScore.reset();
                                                                        if (Collisions.challengeTimeLimits[CharacterScreen.getChallengeNumber()] != -1) {
                                                                            timerRunning = true;
                                                                            timeCounter.setValue(Collisions.challengeTimeLimits[CharacterScreen.getChallengeNumber()]);
                                                                            timeCounter.setBlinkMode(2, 10);
                                                                        } else {
                                                                            timerRunning = false;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (CharacterScreen.getChallengeNumber() >= 6) {
                                                                    if (!node.isDone(16)) {
                                                                        node.addStateBits(16);
                                                                        // Leftover seconds become score at 10 points each,
                                                                        // and the clock is drained to zero.
                                                                        challengeScore.increment(timeCounter.value * 10);
                                                                        timeCounter.increment(-timeCounter.value);
                                                                    }
                                                                    if (!node.isDone(32)) {
                                                                        node.addStateBits(32);
                                                                        int oldRank = ScoreManager.progressTier(CharacterScreen.getChallengeNumber());
                                                                        ScoreManager.submitModeScore(CharacterScreen.getChallengeNumber(), challengeScore.value);
                                                                        // Rank -1 and below do not count as earned; -2 on
                                                                        // the next challenge means locked, so a new higher
                                                                        // rank unlocks it.
                                                                        if (ScoreManager.progressTier(CharacterScreen.getChallengeNumber()) > -1
                                                                                && ScoreManager.progressTier(CharacterScreen.getChallengeNumber()) > oldRank) {
                                                                            pushMessage(TextRenderer.formatText(246,
                                                                                    new int[]{ScoreManager.progressTier(CharacterScreen.getChallengeNumber()) + 125}), 0,
                                                                                    0, -1, true, 10240, node, false);
                                                                            if (CharacterScreen.getChallengeNumber() < 12
                                                                                    && ScoreManager.progressTier(CharacterScreen.getChallengeNumber() + 1) == -2) {
                                                                                ScoreManager.setModeScore(CharacterScreen.getChallengeNumber() + 1, 0);
                                                                            }
                                                                        }
                                                                    }
                                                                    if (WCP20083D.operatorId != 0 && !node.isWaiting(2048) && !node.isDone(8)) {
                                                                        node.addStateBits(8);
                                                                        if (ScoreManager.hasScoreWaiting()) {
                                                                            if (WCP20083D.operatorId != 353) {
                                                                                if (WCP20083D.operatorId != 0) {
                                                                                    WCP20083D.startRequest(1);
                                                                                }
                                                                            } else {
                                                                                startScreen(25, true, node, 8192);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    if ((node.flags & 0x200000) != 0) {
                                                                        pushMessage(TextRenderer.getText(244), 0, 0, -1, true, 8192, node, false);
                                                                        if (ScoreManager.progressTier(CharacterScreen.getChallengeNumber() + 1) == -2) {
                                                                            ScoreManager.setModeScore(CharacterScreen.getChallengeNumber() + 1, 0);
                                                                            pushMessage(TextRenderer.getText(242), 0, 0, -1, true, 8192, node, false);
                                                                        }
                                                                    } else {
                                                                        pushMessage(TextRenderer.getText(193), 0, 0, -1, true, 8192, node, false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    // In the first six challenges a failure replays the
                                                                    // intro; a pass or any later challenge goes to
                                                                    // screen 8.
                                                                    if (CharacterScreen.getChallengeNumber() < 6 && (node.flags & 0x200000) == 0) {
                                                                        CharacterScreen.setCurrentCommand(CharacterScreen.createChallengeRoot(CharacterScreen.getChallengeNumber()));
                                                                    } else {
                                                                        leaveMatch(8);
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case 3:
                                                            if (!node.isStarted()) {
                                                                if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    comboPots = 0;
                                                                    timerRunning = true;
                                                                    // Time attack always starts with 60 seconds and game
                                                                    // type 122.
                                                                    gameType = 122;
                                                                    timeCounter.setValue(60);
                                                                    timeCounter.setBlinkMode(2, 10);
                                                                    challengeScore.reset();
                                                                    prepareRound();
                                                                    startRack();
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    CharacterScreen.getRootNode().append(CharacterScreen.createFrameNode(0));
                                                                    node.markStarted();
                                                                }
                                                            }
                                                            if (node.isFinished()) {
                                                                if (!node.isDone(32)) {
                                                                    node.addStateBits(32);
                                                                    int[] rank = new int[1];
                                                                    rank[0] = ScoreManager.survivalTier();
                                                                    ScoreManager.submitSurvivalScore(challengeScore.value);
                                                                    // The rank is shown only when it improved; 125 is
                                                                    // added as a text offset for the rank name.
                                                                    if (ScoreManager.survivalTier() > rank[0]) {
                                                                        rank[0] = ScoreManager.survivalTier() + 125;
                                                                        pushMessage(TextRenderer.formatText(246, rank), 0, 0, -1, true, 10240, node,
                                                                                false);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(2048) && !node.isDone(8)) {
                                                                    node.addStateBits(8);
                                                                    if (ScoreManager.hasScoreWaiting() && WCP20083D.operatorId == 353) {
                                                                        startScreen(25, true, node, 8192);
                                                                    } else if (ScoreManager.hasScoreWaiting() && WCP20083D.operatorId != 0) {
                                                                        startNetRequest(1);
                                                                    }
                                                                }
                                                                if (!node.isWaiting(8192)) {
                                                                    leaveMatch(8);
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
                                                            node.addStateBits(32);
                                                            placeCueBallAlone();
                                                            pushMessage(TextRenderer.getText(237), 23, CharacterScreen.getTurnPlayer(), -1, true, 8192, node, false);
                                                            showGuide(10, node, 8192, false);
                                                        }
                                                        if (!node.isWaiting(8192)) {
                                                            CharacterScreen.passTurn(0);
                                                            placeCueBallAlone();
                                                            node.markStarted();
                                                        }
                                                    }
                                                    if (node.isFinished()) {
                                                        if (!node.isDone(32)) {
                                                            node.addStateBits(32);
                                                            pushMessage(TextRenderer.formatStrings(236,
                                                                    new String[]{getCharacterName(playerCharacters[CharacterScreen.getLagWinner()])}), 23,
                                                                    CharacterScreen.getTurnPlayer(), -1, true, -1, null, false);
                                                        }
                                                        if (!node.isWaiting(8192)) {
                                                            CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getLagWinner()));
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
                                                            ShotController.startAim(node);
                                                            if (!node.isDone(8)) {
                                                                node.addStateBits(8);
                                                                // Param 2 carries the foul flags left by the
                                                                // previous shot, and only human players are offered
                                                                // the foul choice screens; it is cleared after one
                                                                // use.
                                                                if (node.getValue(2) != 0 && CharacterScreen.getTurnPlayer() < humanPlayers) {
                                                                    if ((node.getValue(2) & 0x40000) != 0) {
                                                                        if (CharacterScreen.getRules() != 124) {
                                                                            if ((node.getValue(2) & 0x10000) != 0) {
                                                                                startScreen(38, true, node, 24576);
                                                                            } else {
                                                                                startScreen(35, true, node, 24576);
                                                                            }
                                                                        } else {
                                                                            startScreen(34, true, node, 24576);
                                                                        }
                                                                    } else if (CharacterScreen.getRules() == 124) {
                                                                        startScreen(33, true, node, 24576);
                                                                    }
                                                                }
                                                                node.setValue(2, 0);
                                                            }
                                                            if (!node.isWaiting(16384) && !node.isDone(32)) {
                                                                node.addStateBits(32);
                                                                if ((CharacterScreen.passesTurn() || CharacterScreen.isBreak()) && CharacterScreen.getGameMode() != 3) {
                                                                    showMessageBox(7, CharacterScreen.getTurnPlayer(), 3000, true, -1, 8192, node, false);
                                                                    node.clearFlag(524288);
                                                                    skipRequested = false;
                                                                }
                                                                if ((node.flags & 0x200) != 0) {
                                                                    node.clearFlag(512);
                                                                    // group keeps only bits 29-30 of ballGroupMask,
                                                                    // which hold the assigned group.
                                                                    int group = ballGroupMask & 0x60000000;
                                                                    if (CharacterScreen.getGameMode() != 3 && CharacterScreen.getGameMode() != 2) {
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
                                                                            if (CharacterScreen.getTurnPlayer() < humanPlayers ? group == 536870912
                                                                                    : group != 536870912) {
                                                                                groupText = otherText;
                                                                            }
                                                                        } else if (group == 536870912) {
                                                                            groupText = otherText;
                                                                        }
                                                                        showMessageBox(14, CharacterScreen.getTurnPlayer(), -1, true, groupText, 8192, CharacterScreen.getTurnNode(), false);
                                                                    }
                                                                }
                                                                if (CharacterScreen.getTurnPlayer() < humanPlayers && CharacterScreen.hintsOn) {
                                                                    // This test is always true, so the later else branch
                                                                    // never runs.
                                                                    if (-1 == -1) {
                                                                        switch (gameMode) {
                                                                            case 0:
                                                                                if (!CharacterScreen.hintsPending[1]) {
                                                                                    if (!CharacterScreen.hintsPending[4]) {
                                                                                        if (CharacterScreen.hintsPending[5]) {
                                                                                            showGuide(5, null, -1, false);
                                                                                        }
                                                                                        break;
                                                                                    }
                                                                                    showGuide(4, null, -1, false);
                                                                                    break;
                                                                                }
                                                                                showGuide(1, null, -1, false);
                                                                                break;
                                                                            case 6:
                                                                                if (CharacterScreen.hintsPending[0] && CharacterScreen.isBreak()) {
                                                                                    showGuide(0, null, -1, false);
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        showGuide(-1, null, -1, false);
                                                                    } else if (CharacterScreen.hintsPending[-1]) {
                                                                        showGuide(-1, null, -1, false);
                                                                    }
                                                                }
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                if (CharacterScreen.isCueBallPotted()) {
                                                                    respotBall(0);
                                                                }
                                                                if (CharacterScreen.getGameMode() == 0) {
                                                                    CharacterScreen.saveTableState(balls, CharacterScreen.getTurnPlayer(), playerScores, frameScores,
                                                                            ballInHandMode, CharacterScreen.getTurnNode(), ballGroupMask, gameType);
                                                                }
                                                                if (ballInHandMode != 2 && CharacterScreen.getTurnPlayer() < humanPlayers) {
                                                                    setGameMode(6);
                                                                } else {
                                                                    setGameMode(0);
                                                                }
                                                                if (CharacterScreen.getTurnPlayer() < humanPlayers) {
                                                                    skipRequested = false;
                                                                }
                                                                // 255583 clears the foul and status bits of the
                                                                // finished aim phase before the shot is taken.
                                                                node.clearFlag(255583);
                                                                node.markStarted();
                                                                if (CharacterScreen.getTurnPlayer() < humanPlayers) {
                                                                    ShotController.aimGuideVisible = true;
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
                                                                    CharacterScreen.getRootNode().markFinished();
                                                                }
                                                            }
                                                            if (gameMode != 6) {
                                                                // Trace the aiming line to find the first ball hit
                                                                ShotController.aimGuideVisible = true;
                                                                // A ghost copy of the cue ball travels ten times the
                                                                // aim direction for one 100-step trace, and the
                                                                // first contact gives the object ball and cut angle
                                                                // for the guide.
                                                                float dirX = ShotController.sinAngle(aimAngle);
                                                                float dirY = ShotController.cosAngle(aimAngle);
                                                                ghostBalls[0].reset();
                                                                ghostBalls[0].setVelocity(dirX, dirY, 0.0F);
                                                                ghostBalls[0].setPosition(balls[0].position);
                                                                ghostBalls[0].velocity.scale(10.0F);
                                                                Collisions.begin(100.0F);
                                                                for (int i = activeBallCount - 1; i >= 0; i--) {
                                                                    ghostBalls[i].reset();
                                                                    ghostBalls[i].motion.start(i, ghostBalls[i], 100.0F);
                                                                }
                                                                aimBall.simulate(ghostBalls, activeBallCount, 100.0F);
                                                                Collisions.resolveEvents(ghostBalls, 0.0F, 100.0F);
                                                                int contacts = aimBall.motion.firstKind();
                                                                aimBall.setPosition(Collisions.getContactPoint());
                                                                boolean refocus;
                                                                // The focus camera retargets only when the ball
                                                                // being hit changed.
                                                                if (CameraDirector.getShot() == 14 && (contacts == 1 && hitIndex != aimBall.motion.firstId()
                                                                        || contacts == 0 && hitIndex != -1)) {
                                                                    refocus = true;
                                                                } else {
                                                                    refocus = false;
                                                                }
                                                                if (contacts == 1) {
                                                                    hitIndex = aimBall.motion.firstId();
                                                                    aimBall.motion.reflectOff(balls[hitIndex].position, balls[hitIndex].velocity);
                                                                    aimBall.velocity.normalize();
                                                                } else {
                                                                    hitIndex = -1;
                                                                }
                                                                aimBall.motion.applyContacts(ghostBalls);
                                                                if (hitIndex != -1) {
                                                                    balls[hitIndex].motion.tmpVelocity.normalize();
                                                                    // cutFactor is the cosine between the cue direction
                                                                    // and the contact normal: 1 is a full hit, lower
                                                                    // values are thinner cuts.
                                                                    cutFactor = aimBall.velocity.dot(balls[hitIndex].motion.tmpVelocity);
                                                                }
                                                                aimBall.state = 0;
                                                                if (CameraDirector.getShot() == 5 && CameraDirector.overheadTargetY != ShotController.clampedAimBallY()) {
                                                                    CameraDirector.setShot(5, 500);
                                                                } else if (refocus) {
                                                                    CameraDirector.setShot(14, 500);
                                                                }
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            CharacterScreen.holdTurn();
                                                        }
                                                    }
                                                    if ((node.flags & 0x200000) != 0) {
                                                        if (node.isStarted()) {
                                                            if (!node.isFinished()) {
                                                                // In step mode the replay advances only when a step
                                                                // is requested.
                                                                if (!node.isWaiting(16384) && (!aimAssist || stepRequested)) {
                                                                    ShotController.advancePhysics();
                                                                    float elapsed = ShotController.physicsAccum;
                                                                    for (int i = 0; i < pendingPointCount; i++) {
                                                                        // Point events are released when the replay reaches
                                                                        // their time; param 2 is in 1/256 ms units of
                                                                        // elapsed, so 512 is ready once elapsed reaches 2.
                                                                        if (pendingPointSteps[i].getValue(2) / 256.0F <= elapsed) {
                                                                            StateNode pointStep = pendingPointSteps[i];
                                                                            int points = pendingPoints[i][0];
                                                                            if (!CharacterScreen.isFoul()) {
                                                                                if (CharacterScreen.getGameMode() != 3 && CharacterScreen.getGameMode() != 2) {
                                                                                    playerScores[CharacterScreen.getTurnPlayer()].increment(points);
                                                                                } else {
                                                                                    challengeScore.increment(points);
                                                                                    if ((pointStep.flags & 0x400) != 0) {
                                                                                        comboPots++;
                                                                                        if (CharacterScreen.getGameMode() != 3) {
                                                                                            if (CharacterScreen.getGameMode() == 2) {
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
                                                                                if (CharacterScreen.getGameMode() != 0 && floatingPointCount < 10) {
                                                                                    floatingPoints[floatingPointCount][0] = points;
                                                                                    floatingPoints[floatingPointCount][1] = getBonusTextId(pointStep);
                                                                                    floatingPoints[floatingPointCount][2] = 0;
                                                                                    floatingPointPositions[floatingPointCount].set(pointStep.getData());
                                                                                    int textId = getBonusTextId(pointStep);
                                                                                    if (textId == -1) {
                                                                                        floatingPointWidths[floatingPointCount] = TextRenderer.measureString("+" + Integer.toString(points));
                                                                                    } else {
                                                                                        floatingPointWidths[floatingPointCount] = TextRenderer.getChunkWidth(textId);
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
                                                                    for (int i = activeBallCount - 1; i >= 0; i--) {
                                                                        balls[i].state = simBalls[i].state;
                                                                        balls[i].position.x = simBalls[i].position.x;
                                                                        balls[i].position.y = simBalls[i].position.y;
                                                                        balls[i].position.z = simBalls[i].position.z;
                                                                    }
                                                                    node.markFinished();
                                                                    ballInHandMode = 2;
                                                                    // Ball in hand mode 2 is none; 0 is kitchen only
                                                                    // under rules 124 and 1 is anywhere.
                                                                    if (CharacterScreen.isCueBallPotted()) {
                                                                        if (CharacterScreen.getRules() == 124) {
                                                                            ballInHandMode = 0;
                                                                        } else {
                                                                            ballInHandMode = 1;
                                                                        }
                                                                    }
                                                                    if (CharacterScreen.passesTurn()) {
                                                                        comboPots = 0;
                                                                    }
                                                                    if (!CharacterScreen.isLag()) {
                                                                        int nextFlags = 0;
                                                                        if (CharacterScreen.isFoul()) {
                                                                            if (CharacterScreen.isBreak() && gameType != 122) {
                                                                                nextFlags = 0x40000;
                                                                                if (CharacterScreen.isEightPotted() && CharacterScreen.getRules() == 123) {
                                                                                    nextFlags |= 0x10000;
                                                                                }
                                                                            } else {
                                                                                if (gameType != 124) {
                                                                                    ballInHandMode = 1;
                                                                                }
                                                                                if (!CharacterScreen.isEightPotted()) {
                                                                                    if (CharacterScreen.getRules() == 124 && !CharacterScreen.isCueBallPotted()) {
                                                                                        nextFlags = 64;
                                                                                    }
                                                                                } else {
                                                                                    // Potting the eight on a foul gives the frame to the
                                                                                    // opponent.
                                                                                    CharacterScreen.setFrameWinner(CharacterScreen.getTurnPlayer() ^ 1);
                                                                                }
                                                                                if (CharacterScreen.isNinePotted()) {
                                                                                    respotBall(9);
                                                                                }
                                                                            }
                                                                            int message = 229;
                                                                            if (!CharacterScreen.isCueBallPotted()) {
                                                                                if (!CharacterScreen.isEightPotted()) {
                                                                                    if (!CharacterScreen.isBadContact()) {
                                                                                        if (CharacterScreen.isNoCushion()) {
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
                                                                                    args[0] = TextRenderer.formatStrings(218, new String[]{getCharacterName(playerCharacters[CharacterScreen.getTurnPlayer()])});
                                                                                } else {
                                                                                    args[0] = TextRenderer.getText(message);
                                                                                }
                                                                                pushMessage(TextRenderer.formatStrings(232, args), 18, CharacterScreen.getTurnPlayer(), -1, true, 32768,
                                                                                        node, false);
                                                                            } else {
                                                                                pushMessage(TextRenderer.getText(message), 18, CharacterScreen.getTurnPlayer(), -1, true, 32768, node,
                                                                                        false);
                                                                            }
                                                                        } else {
                                                                            if (CharacterScreen.isBreak()) {
                                                                                if (gameType != 122 && CharacterScreen.isEightPotted()) {
                                                                                    if (CharacterScreen.getRules() == 124) {
                                                                                        CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getTurnPlayer()));
                                                                                    } else {
                                                                                        nextFlags = 0x40000;
                                                                                        respotBall(8);
                                                                                    }
                                                                                }
                                                                            } else if (CharacterScreen.isEightPotted()) {
                                                                                CharacterScreen.setFrameWinner(CharacterScreen.getTurnPlayer());
                                                                            }
                                                                            if (CharacterScreen.isNinePotted()) {
                                                                                CharacterScreen.setFrameWinner(CharacterScreen.getTurnPlayer());
                                                                            }
                                                                        }
                                                                        if (CharacterScreen.isBreak()) {
                                                                            node.clearFlag(262144);
                                                                        }
                                                                        node.setValue(2, nextFlags);
                                                                        if (CharacterScreen.getGameMode() == 0 && CharacterScreen.getTurnPlayer() < humanPlayers && !CharacterScreen.passesTurn()) {
                                                                            int[] args = new int[1];
                                                                            // Stats grow with a hard shot (up to 30), cut thinness
                                                                            // (up to 50) and a flat 20; maxed stats unlock
                                                                            // trophies when no further gain happens.
                                                                            if (CharacterScreen.addStatPoints(2, (int) (hardShotFactor * 30.0F))) {
                                                                                args[0] = 120;
                                                                                pushMessage(TextRenderer.formatText(248, args), 0, 0, 3000, true, 8192, CharacterScreen.getRunningNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 2) == 100) {
                                                                                awardTrophy(11);
                                                                            }
                                                                            if (CharacterScreen.addStatPoints(0, (int) ((1.0F - cutFactor) * 50.0F))) {
                                                                                args[0] = 118;
                                                                                pushMessage(TextRenderer.formatText(248, args), 0, 0, 3000, true, 8192, CharacterScreen.getRunningNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 0) == 100) {
                                                                                awardTrophy(12);
                                                                            }
                                                                            if (CharacterScreen.addStatPoints(1, 20)) {
                                                                                args[0] = 119;
                                                                                pushMessage(TextRenderer.formatText(248, args), 0, 0, 3000, true, 8192, CharacterScreen.getRunningNode(),
                                                                                        false);
                                                                            } else if (getStat(31, 1) == 100) {
                                                                                awardTrophy(13);
                                                                            }
                                                                        }
                                                                        if (matchType == 2) {
                                                                            if (CharacterScreen.getChallengeNumber() < 6) {
                                                                                if ((node.flags & Collisions.challengeGoalFlags[CharacterScreen.getChallengeNumber()]) == Collisions.challengeGoalFlags[CharacterScreen.getChallengeNumber()]
                                                                                        && !CharacterScreen.isFoul()) {
                                                                                    CharacterScreen.getRootNode().setFlag(2097152);
                                                                                } else {
                                                                                    CharacterScreen.getRootNode().setFlag(1048576);
                                                                                }
                                                                                CharacterScreen.getRootNode().markFinished();
                                                                            } else {
                                                                                int remaining = 0;
                                                                                // z of -6.640625 marks balls still on the table;
                                                                                // once none remain the challenge ends.
                                                                                for (int i = 1; i < activeBallCount; i++) {
                                                                                    if (balls[i].position.z == -6.640625F) {
                                                                                        remaining++;
                                                                                    }
                                                                                }
                                                                                if (remaining == 0) {
                                                                                    CharacterScreen.getRootNode().markFinished();
                                                                                }
                                                                            }
                                                                            if (CharacterScreen.passesTurn()) {
                                                                                node.clearFlag(524288);
                                                                            }
                                                                        } else if (CharacterScreen.getGameMode() == 3 && CharacterScreen.passesTurn()) {
                                                                            node.clearFlag(524288);
                                                                        }
                                                                        if (comboPots > 5) {
                                                                            awardTrophy(8);
                                                                        }
                                                                        if (comboPots > 15) {
                                                                            awardTrophy(9);
                                                                        }
                                                                        reportTrophies(CharacterScreen.getRunningNode());
                                                                    } else {
                                                                        if (CharacterScreen.isFoul()) {
                                                                            pushMessage(TextRenderer.getText(235), 18, CharacterScreen.getTurnPlayer(), -1, true, 8192, CharacterScreen.getLagNode(),
                                                                                    false);
                                                                        }
                                                                        if ((node.flags & 0x40) == 0) {
                                                                            if (CharacterScreen.getTurnPlayer() == 0) {
                                                                                focusPoint.set(balls[0].position);
                                                                                // After player 0's lag, the camera focuses at a
                                                                                // fixed x so the second player can see the cue ball;
                                                                                // the winner is decided after player 1.
                                                                                focusPoint.x = 53.8125F;
                                                                                focusActive = true;
                                                                                node.setFlag(524288);
                                                                                placeCueBallAlone();
                                                                            } else if (CharacterScreen.getLagDistance(0) < CharacterScreen.getLagDistance(1)) {
                                                                                CharacterScreen.setLagWinner(0);
                                                                            } else {
                                                                                CharacterScreen.setLagWinner(1);
                                                                            }
                                                                        } else {
                                                                            CharacterScreen.setLagWinner(CharacterScreen.getTurnPlayer() ^ 1);
                                                                        }
                                                                        reportTrophies(CharacterScreen.getRunningNode());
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
                                                                    while (simulateStep(simBalls, activeBallCount) != 0) {}
                                                                } catch (Throwable ignored) {}
                                                                ShotController.stepPending = true;
                                                                ShotController.physicsTicks = 0;
                                                                simulating = false;
                                                                if (CharacterScreen.getLagNode() == null) {
                                                                    int type = gameType;
                                                                    shotCounts[CharacterScreen.getTurnPlayer()]++;
                                                                    switch (type) {
                                                                        case 122:
                                                                            {
                                                                                StateNode shot = CharacterScreen.getTurnNode();
                                                                                int pottedMask = CharacterScreen.getPottedMask();
                                                                                // A legal nine-ball shot must pot or reach one
                                                                                // cushion, four on the break; a push needs none.
                                                                                int requiredCushions = 1;
                                                                                if (CharacterScreen.isBreak()) {
                                                                                    requiredCushions = 4;
                                                                                }
                                                                                if (CharacterScreen.isPushOut()) {
                                                                                    requiredCushions = 0;
                                                                                }
                                                                                boolean badContact;
                                                                                if (!CharacterScreen.hitNoBall() && !CharacterScreen.hitWrongBall() || CharacterScreen.isPushOut()) {
                                                                                    badContact = false;
                                                                                } else {
                                                                                    badContact = true;
                                                                                }
                                                                                boolean cuePotted = CharacterScreen.findPot(0, 0) != -1;
                                                                                boolean ninePotted = CharacterScreen.findPot(0, 9) != -1;
                                                                                // A potted nine is not won if the contact was bad or
                                                                                // the cue ball was also potted.
                                                                                boolean nineLost = ninePotted && (badContact || cuePotted);
                                                                                boolean noCushion = CharacterScreen.countCushionHits() < requiredCushions && !CharacterScreen.isPushOut() && pottedMask == 0;
                                                                                if (!badContact && !cuePotted && !nineLost && !noCushion) {
                                                                                    if (!CharacterScreen.isPushOut()) {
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
                                                                                StateNode shot = CharacterScreen.getTurnNode();
                                                                                int group = ballGroupMask;
                                                                                int pottedMask = CharacterScreen.getPottedMask();
                                                                                int pottedMaskAgain = CharacterScreen.getPottedMask();
                                                                                int ball = activeBallCount - 1;
                                                                                int onTable = 0;
                                                                                for (; ball > 0; ball--) {
                                                                                    // A ball is on the table when state bits 1-3 are
                                                                                    // clear; onTable gets one bit per ball index.
                                                                                    if ((simBalls[ball].state & 0xe) == 0) {
                                                                                        onTable |= 1 << ball;
                                                                                    }
                                                                                }
                                                                                int requiredCushions = 1;
                                                                                if (CharacterScreen.isBreak()) {
                                                                                    requiredCushions = 4;
                                                                                }
                                                                                int pottedCount = CharacterScreen.countOwnPots();
                                                                                boolean wrongBall = CharacterScreen.hitWrongBall();
                                                                                boolean cuePotted = CharacterScreen.findPot(0, 0) != -1;
                                                                                boolean eightPotted = CharacterScreen.findPot(0, 8) != -1;
                                                                                boolean eightLost = eightPotted
                                                                                        && (CharacterScreen.findForeignPot(0, 8) != -1 || wrongBall || cuePotted);
                                                                                boolean noCushion = CharacterScreen.countCushionHits() < requiredCushions && pottedMask == 0;
                                                                                if (eightPotted) {
                                                                                    shot.setFlag(65536);
                                                                                }
                                                                                if (!wrongBall && !cuePotted && !eightLost && !noCushion) {
                                                                                    if (pottedCount > 0) {
                                                                                        // Groups are assigned only after the break and while
                                                                                        // undecided (both bits 29 and 30 set): potting only
                                                                                        // balls 1-7 gives one group, only 9-15 the other.
                                                                                        if (!CharacterScreen.isBreak() && (group & 0x60000000) == 1610612736) {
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
                                                                                    if (eightLost && CharacterScreen.isBreak() && !cuePotted) {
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
                                                                                StateNode shot = CharacterScreen.getTurnNode();
                                                                                int pottedMask = CharacterScreen.getPottedMask();
                                                                                int ball = activeBallCount - 1;
                                                                                int onTable = 0;
                                                                                for (; ball > 0; ball--) {
                                                                                    if ((simBalls[ball].state & 0xe) == 0) {
                                                                                        onTable |= 1 << ball;
                                                                                    }
                                                                                }
                                                                                int requiredCushions = 1;
                                                                                int ownOnTable = onTable & group;
                                                                                if (CharacterScreen.isBreak() || 0 != 0) {
                                                                                    requiredCushions = 0;
                                                                                }
                                                                                int pottedCount = CharacterScreen.countOwnPots();
                                                                                boolean noCushion = CharacterScreen.countCushionHits() < requiredCushions && pottedMask == 0;
                                                                                boolean badContact = CharacterScreen.hitWrongBall() && 0 == 0 || CharacterScreen.hitNoBall();
                                                                                boolean cuePotted = CharacterScreen.findPot(0, 0) != -1;
                                                                                boolean eightPotted = CharacterScreen.findPot(0, 8) != -1;
                                                                                boolean eightLost = eightPotted
                                                                                        && (badContact || ownOnTable != 0 || cuePotted);
                                                                                if (eightPotted) {
                                                                                    shot.setFlag(65536);
                                                                                }
                                                                                if (!badContact && !cuePotted && !eightLost && !noCushion) {
                                                                                    if (pottedCount <= 0 && 0 == 0) {
                                                                                        shot.setFlag(524288);
                                                                                    } else if (!CharacterScreen.isBreak() && 0 == 0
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
                                                                                    if (eightLost && CharacterScreen.isBreak()) {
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
                                                                        default:
                                                                            break;
                                                                    }
                                                                } else {
                                                                    // Lag shot: measure how close the cue ball stopped to the head rail
                                                                    StateNode shot = CharacterScreen.getTurnNode();
                                                                    int contact = CharacterScreen.findPairForward(0, 0, 512);
                                                                    if (contact != -1) {
                                                                        if (CharacterScreen.getSlotPartner(contact) != 3) {
                                                                            shot.flags |= 0x40;
                                                                        }
                                                                    } else {
                                                                        shot.flags |= 0x40;
                                                                    }
                                                                    if (CharacterScreen.findPairForward(contact + 1, 0, 512) != -1) {
                                                                        shot.flags |= 0x40;
                                                                    }
                                                                    // Lag distance is how far the cue ball stopped from
                                                                    // y = -169.375; it is stored times 128 as an int.
                                                                    float distance = simBalls[0].position.y + 169.375F;
                                                                    if (distance < 0.0F) {
                                                                        distance = -distance;
                                                                    }
                                                                    if (distance < 21.171875F && (shot.flags & 0x40) == 0) {
                                                                        awardTrophy(0);
                                                                    }
                                                                    CharacterScreen.setLagDistance(CharacterScreen.getTurnPlayer(), (int) (distance * 128.0F));
                                                                }
                                                                int totalPoints = 0;
                                                                for (int i = 0; i < pendingPointCount; i++) {
                                                                    totalPoints += pendingPoints[i][0];
                                                                }
                                                                if (totalPoints > 2000) {
                                                                    awardTrophy(6);
                                                                }
                                                                if (totalPoints > 4000) {
                                                                    awardTrophy(7);
                                                                }
                                                                ShotController.aimGuideVisible = false;
                                                                node.addStateBits(32);
                                                                if (hasMessage(28, -1)) {
                                                                    dismissMessage();
                                                                }
                                                                for (int i = activeBallCount - 1; i >= 0; i--) {
                                                                    balls[i].pocketIndex = -1;
                                                                }
                                                                ShotController.physicsAccum = 0.0F;
                                                            }
                                                            ShotController.updateShot(node);
                                                            if (!node.isWaiting(8192)) {
                                                                node.markStarted();
                                                                setGameMode(5);
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            ShotController.resetState();
                                                            if (!node.isWaiting(8192)) {
                                                                if ((CharacterScreen.getGameMode() == 2 || CharacterScreen.getGameMode() == 3) && CharacterScreen.isFoul()) {
                                                                    CharacterScreen.getRootNode().markFinished();
                                                                    timeCounter.setValue(0);
                                                                }
                                                                CharacterScreen.passTurn(CharacterScreen.getTurnPlayer());
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 536870912:
                                                    if (!node.isWaiting(32768)) {
                                                        if (!node.isStarted()) {
                                                            if (!node.isDone(32)) {
                                                                startRack();
                                                                node.addStateBits(32);
                                                            }
                                                            ShotController.startAimCamera(node);
                                                            if (!node.isWaiting(8192)) {
                                                                node.append(CharacterScreen.createTurnNode(CharacterScreen.getBreaker()));
                                                                CharacterScreen.getTurnNode().setFlag(262144);
                                                                node.markStarted();
                                                            }
                                                        }
                                                        if (node.isFinished()) {
                                                            if (!node.isDone(32)) {
                                                                node.addStateBits(32);
                                                                for (int i = 0; i < activeBallCount; i++) {
                                                                    // Clearing the table hides each ball and parks it at
                                                                    // a common point above the bed.
                                                                    balls[i].state |= 0xe;
                                                                    balls[i].setPosition(0.0F, 0.0F, 13.28125F);
                                                                }
                                                                if (CharacterScreen.getGameMode() != 3) {
                                                                    int frameWinner = CharacterScreen.getFrameWinner();
                                                                    framesWon[CharacterScreen.getFrameWinner()]++;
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
                                                                        CharacterScreen.setMatchWinner(matchWinner);
                                                                    }
                                                                    if (matchType == 0) {
                                                                        ScoreManager.setMatch(ScoreManager.getCurrentRound(), 0,
                                                                                new ScoreManager((byte) playerCharacters[0], (byte) playerCharacters[1],
                                                                                (byte) framesWon[0], (byte) framesWon[1]));
                                                                        if (matchWinner != -1) {
                                                                            if (CharacterScreen.getGameMode() != 0) {
                                                                                CharacterScreen.getRootNode().markFinished();
                                                                            } else {
                                                                                ScoreManager.advanceRound();
                                                                            }
                                                                        }
                                                                    }
                                                                    if (CharacterScreen.getMatchWinner() == -1) {
                                                                        String[] args = {getCharacterName(playerCharacters[frameWinner])};
                                                                        pushMessage(new StringBuffer().append(TextRenderer.formatStrings(240, args))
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
                                                                    StateNode firstTurn = CharacterScreen.createFrameNode(0);
                                                                    CharacterScreen.getRootNode().append(firstTurn);
                                                                    // Time attack rotates the game type 122, 123, 124
                                                                    // and back, and adds 20 seconds for each cleared
                                                                    // rack.
                                                                    int nextType = CharacterScreen.getRootNode().getValue(2) + 1;
                                                                    if (nextType > 124) {
                                                                        nextType = 122;
                                                                    }
                                                                    timeCounter.increment(20);
                                                                    CharacterScreen.getRootNode().setValue(2, nextType);
                                                                }
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                if (CharacterScreen.getMatchWinner() != -1) {
                                                                    CharacterScreen.getMatchNode().markFinished();
                                                                }
                                                                node.endFrame();
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 1073741824:
                                                    if (!node.isWaiting(32768)) {
                                                        if (!node.isStarted()) {
                                                            ShotController.startShowcaseCamera(node);
                                                            if (!node.isDone(8)) {
                                                                prepareRound();
                                                                frameScores[0].reset();
                                                                frameScores[1].reset();
                                                                framesWon[1] = 0;
                                                                framesWon[0] = 0;
                                                                startScreen(24, true, node, 8192);
                                                                node.addStateBits(8);
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                placeCueBallAlone();
                                                                node.append(CharacterScreen.createLagNode());
                                                                node.markStarted();
                                                            }
                                                        } else if (!node.isFinished()) {
                                                            // While the match runs, every new frame is broken by
                                                            // the other player from the previous breaker.
                                                            CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getBreaker() ^ 1));
                                                        }
                                                        if (node.isFinished()) {
                                                            if (!node.isDone(16)) {
                                                                node.addStateBits(16);
                                                                int winner = CharacterScreen.getMatchWinner();
                                                                if (winner < humanPlayers) {
                                                                    playSound(19, 0);
                                                                }
                                                                showMessageBox(22, winner, -1, true, winner, 8192, node, false);
                                                            }
                                                            if (!node.isWaiting(8192)) {
                                                                // Mode 1 always ends here; mode 0 ends when player 1
                                                                // won or the match was flagged finished.
                                                                if (CharacterScreen.getGameMode() == 1 || CharacterScreen.getGameMode() == 0
                                                                        && (CharacterScreen.getMatchWinner() == 1 || (CharacterScreen.getRootNode().flags & 0x200000) != 0)) {
                                                                    CharacterScreen.getRootNode().markFinished();
                                                                }
                                                                node.endFrame();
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
                                                CameraDirector.startTransition();
                                            }
                                            if (backPressed) {
                                                input = -1;
                                                if (TextRenderer.rightKeyId == 44) {
                                                    CameraDirector.removeShotsOfType(10);
                                                    skipRequested = true;
                                                    requestRepaint();
                                                }
                                                backPressed = false;
                                            }
                                        } else {
                                            input = 0;
                                        }
                                        boolean computerTurn;
                                        if (CharacterScreen.getTurnPlayer() < humanPlayers) {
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
                                                        int rotation = (keyHoldTimers[16] - keyHoldTimers[18]) + (keyHoldTimers[3] - keyHoldTimers[4] >> 2);
                                                        if (rotation != 0) {
                                                            aimChanged = true;
                                                        }
                                                        CameraDirector.steerCamera(rotation);
                                                        if (CameraDirector.getShot() != 0 && CameraDirector.getShot() != 1) {
                                                            if (CameraDirector.getShot() == 5) {
                                                                // The orbit camera angle is clamped to plus or minus
                                                                // 80 degrees; the other shots change zoom within
                                                                // 2400 to 2800.
                                                                CameraDirector.overheadTargetY += (float) (keyHoldTimers[19] - keyHoldTimers[17] << 1);
                                                                if (!(CameraDirector.overheadTargetY > 80.0F)) {
                                                                    if (CameraDirector.overheadTargetY < -80.0F) {
                                                                        CameraDirector.overheadTargetY = -80.0F;
                                                                    }
                                                                } else {
                                                                    CameraDirector.overheadTargetY = 80.0F;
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
                                                                        int group = targetIcon;
                                                                        // group is taken down by 4 for type 123, and
                                                                        // 17 and 18 then limit cycling to balls 1-7 or 9-15.
                                                                        if (gameType == 123) {
                                                                            group -= 4;
                                                                        }
                                                                        int candidate = selectedBall + 1;
                                                                        int lastBall = activeBallCount - 1;
                                                                        int firstBall = 1;
                                                                        if (group != 17) {
                                                                            if (group == 18) {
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
                                                                setGameMode(1);
                                                            }
                                                        } else if (!CharacterScreen.assistOn) {
                                                            setGameMode(3);
                                                        } else {
                                                            setGameMode(7);
                                                        }
                                                        if (input == -1 && ballInHandMode != 2 && TextRenderer.rightKeyId == 9) {
                                                            setGameMode(6);
                                                        }
                                                        break;
                                                    }
                                                    strikeShot();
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
                                                    setGameMode(0);
                                                    break;
                                                }
                                                if (!CharacterScreen.assistOn) {
                                                    setGameMode(3);
                                                    break;
                                                }
                                                setGameMode(7);
                                                break;
                                            case 3:
                                                if (input == 1 && shotPower > 0.0F) {
                                                    strikeShot();
                                                    break;
                                                }
                                                if (powerDirection > 0) {
                                                    // The power meter swings 0 to 2000 ms and back,
                                                    // mapped linearly onto power 0 to 15.
                                                    powerOscillation += frameDelta;
                                                } else {
                                                    powerOscillation -= frameDelta;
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
                                                    if (!CharacterScreen.assistOn) {
                                                        setGameMode(0);
                                                        break;
                                                    }
                                                    setGameMode(7);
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
                                                        balls[0].setPosition(position.x + dx, position.y + dy, position.z);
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
                                                        ballFits(0);
                                                    }
                                                    if (input == 1 && ballFits(0)) {
                                                        setGameMode(0);
                                                    }
                                                    break;
                                                }
                                                setGameMode(0);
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
                                                    powerMarkerHeight = powerBarHeight;
                                                    if (input == 1 && shotPower > 0.0F) {
                                                        savedPower = shotPower;
                                                        setGameMode(3);
                                                    }
                                                    if (input < 0) {
                                                        setGameMode(0);
                                                    }
                                                    break;
                                                }
                                            case 8:
                                                switch (debugMode) {
                                                    case 1:
                                                        if ((keysDown & 2) != 0) {
                                                            if (matchType == 2) {
                                                                if (CharacterScreen.getChallengeNumber() >= 6) {
                                                                    if (ScoreManager.progressTier(CharacterScreen.getChallengeNumber()) == 2) {
                                                                        // The debug win sets the score to the next rank's
                                                                        // threshold, or the top threshold if rank 2 is
                                                                        // already reached.
                                                                        challengeScore.setValue(Collisions.modeThresholds[CharacterScreen.getChallengeNumber()][ScoreManager.progressTier(CharacterScreen.getChallengeNumber())]);
                                                                    } else {
                                                                        challengeScore.setValue(Collisions.modeThresholds[CharacterScreen.getChallengeNumber()][ScoreManager.progressTier(CharacterScreen.getChallengeNumber()) + 1]);
                                                                    }
                                                                    timeCounter.setValue(0);
                                                                    CharacterScreen.getRootNode().markFinished();
                                                                } else {
                                                                    CharacterScreen.getRootNode().setFlag(2097152);
                                                                    CharacterScreen.getRootNode().markFinished();
                                                                }
                                                            } else if (matchType == 3) {
                                                                if (ScoreManager.survivalTier() == 2) {
                                                                    challengeScore.setValue(Collisions.tierThresholds[ScoreManager.survivalTier()]);
                                                                } else {
                                                                    challengeScore.setValue(Collisions.tierThresholds[ScoreManager.survivalTier() + 1]);
                                                                }
                                                                timeCounter.setValue(0);
                                                                CharacterScreen.getRootNode().markFinished();
                                                            } else if (CharacterScreen.getLagNode() == null) {
                                                                CharacterScreen.getTurnNode().endFrame();
                                                                CharacterScreen.setFrameWinner(0);
                                                            } else {
                                                                CharacterScreen.setLagWinner(0);
                                                            }
                                                            setGameMode(stateBeforeDebug);
                                                            debugMode = -1;
                                                        }
                                                        if ((keysDown & 4) != 0) {
                                                            if (matchType != 2 && matchType != 3) {
                                                                if (CharacterScreen.getLagNode() == null) {
                                                                    CharacterScreen.getTurnNode().endFrame();
                                                                    CharacterScreen.setFrameWinner(1);
                                                                } else {
                                                                    CharacterScreen.setLagWinner(1);
                                                                }
                                                            } else {
                                                                timeCounter.setValue(0);
                                                                CharacterScreen.getRootNode().markFinished();
                                                            }
                                                            setGameMode(stateBeforeDebug);
                                                            debugMode = -1;
                                                        }
                                                        break modeInput;
                                                    case 2:
                                                        if (input == 1) {
                                                            selectedBall++;
                                                            if (selectedBall >= activeBallCount) {
                                                                selectedBall = 0;
                                                            }
                                                        }
                                                        if (input == -1) {
                                                            selectedBall--;
                                                            if (selectedBall < 0) {
                                                                selectedBall = activeBallCount - 1;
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
                                                                tableDimIndex++;
                                                                if (tableDimIndex >= 9) {
                                                                    tableDimIndex = 0;
                                                                }
                                                            }
                                                            if ((keysDown & 2) != 0) {
                                                                changed = true;
                                                                tableDims[tableDimIndex] += 16.0F;
                                                            }
                                                            if ((keysDown & 4) != 0) {
                                                                tableDims[tableDimIndex] -= 16.0F;
                                                                changed = true;
                                                            }
                                                            if (changed) {
                                                                buildCushions();
                                                            }
                                                            if ((keysDown & 0x40) != 0) {
                                                                CameraDirector.presetDistance += 4.0F;
                                                            }
                                                            if ((keysDown & 0x80) != 0) {
                                                                CameraDirector.presetDistance -= 4.0F;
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
                                                    if (selectedBall >= activeBallCount) {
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
                                                    CameraDirector.presetDistance += 4.0F;
                                                }
                                                if ((keysDown & 0x80) != 0) {
                                                    CameraDirector.presetDistance -= 4.0F;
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
                                                    setGameMode(0);
                                                    break;
                                                }
                                                setGameMode(0);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (CharacterScreen.assistOn) {
                                            try {
                                                // Predict where the cue ball will end up once the player has stopped aiming for a second
                                                if (!messageShowing && (gameMode == 0 || gameMode == 7) && timers[3] >= 1000 && !previewReady && CharacterScreen.getTurnPlayer() < humanPlayers) {
                                                    preview: {
                                                        if (aimChanged) {
                                                            soundEventCount = 0;
                                                            for (int i = activeBallCount - 1; i >= 0; i--) {
                                                                // Only the cue ball and the aimed ball take part;
                                                                // the others are parked off the table so the preview
                                                                // stays cheap.
                                                                if (i != 0 && (i != hitIndex || hitIndex <= 0)) {
                                                                    simBalls[i].velocity.set(0.0F, 0.0F, 0.0F);
                                                                    simBalls[i].position.z = 13.28125F;
                                                                    simBalls[i].state = 14;
                                                                } else {
                                                                    simBalls[i].position.set(balls[i].position);
                                                                    simBalls[i].velocity.set(balls[i].velocity);
                                                                    simBalls[i].state = balls[i].state;
                                                                    simBalls[i].reset();
                                                                    simBalls[i].radius = 6.640625F;
                                                                }
                                                            }
                                                            resetScene();
                                                            float speed = applyPowerStat(shotPower);
                                                            simBalls[0].strikeFromAngle(speed, aimAngle, spinX, spinY, spinMode);
                                                            do {
                                                                if (simulateStep(simBalls, activeBallCount) == 0) {
                                                                    aimTarget.set(simBalls[0].position);
                                                                    aimError = 1.0F;
                                                                    // The error radius grows with shot power and shrinks
                                                                    // with stat 1, but never drops below 0.175 of a ball
                                                                    // radius.
                                                                    aimError = (1.0F - getStat(playerCharacters[CharacterScreen.getTurnPlayer()], 1) / 100.0F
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
                                                                    GameRenderer.buildStopDisc();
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
                                                clearTimer(3);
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
                                                                    if (!hasMessage(12, -1)) {
                                                                        if (matchType == 2) {
                                                                            if (CharacterScreen.getChallengeNumber() >= 6) {
                                                                                pushMessage(TextRenderer.formatText(187, new int[]{166 + (gameType - 122)}), 12, 0,
                                                                                        -1, true, 32768, CharacterScreen.getRunningNode(), true);
                                                                            } else {
                                                                                showMessageBox(12, -1, -1, true, CharacterScreen.getChallengeNumber(), 32768, CharacterScreen.getRunningNode(), true);
                                                                            }
                                                                        } else {
                                                                            showGuide(8, CharacterScreen.getRunningNode(), 32768, true);
                                                                        }
                                                                    }
                                                                    closeMenu(true, 0);
                                                                    break;
                                                                case 18:
                                                                    CharacterScreen.soundEnabled = !CharacterScreen.soundEnabled;
                                                                    menuItems[menuCursor] = 19;
                                                                    break;
                                                                case 19:
                                                                    CharacterScreen.soundEnabled = !CharacterScreen.soundEnabled;
                                                                    menuItems[menuCursor] = 18;
                                                                    playSound(1, 0);
                                                                    break;
                                                                case 21:
                                                                    closeMenu(true, 0);
                                                                    break frameUpdate;
                                                                case 117:
                                                                    if (!hasMessage(11, -1)) {
                                                                        showMessageBox(11, -1, -1, true, 0, -1, null, true);
                                                                    }
                                                                    closeMenu(true, 0);
                                                                    break;
                                                                case 128:
                                                                    CharacterScreen.assistOn = !CharacterScreen.assistOn;
                                                                    menuItems[menuCursor] = 129;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 129:
                                                                    CharacterScreen.assistOn = !CharacterScreen.assistOn;
                                                                    menuItems[menuCursor] = 128;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 188:
                                                                    openMenu(21, true);
                                                                    break frameUpdate;
                                                                case 249:
                                                                    CharacterScreen.guidesOn = !CharacterScreen.guidesOn;
                                                                    menuItems[menuCursor] = 250;
                                                                    menuHeight = measureTitle(menuTitleId);
                                                                    menuItemsHeight = measureItems(menuItems, menuItemCount);
                                                                    menuHeight += menuItemsHeight;
                                                                    break;
                                                                case 250:
                                                                    CharacterScreen.guidesOn = !CharacterScreen.guidesOn;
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
                                                            leaveMatch(-1);
                                                            break frameUpdate;
                                                        }
                                                        openMenu(20, true);
                                                        break frameUpdate;
                                                    }
                                                    break menuInput;
                                                case 22:
                                                    if (!ScoreManager.isLoading()) {
                                                        freeFaceImages();
                                                        ScoreManager.unloadResources(33620992);
                                                        ScoreManager.scheduleTasks(67239952);
                                                    }
                                                    // Resources are freed and a collection is asked for
                                                    // before the menu returns to screen 20.
                                                    System.gc();
                                                    menuScreen = 20;
                                                    break menuInput;
                                                case 24:
                                                    // The slide-in offset drops by about 20 per 50 ms of
                                                    // frame time, never below 0.
                                                    if (slideOffset > 0) {
                                                        slideOffset -= 20 * frameDelta / 50 + 1;
                                                    }
                                                    if (slideOffset < 0) {
                                                        slideOffset = 0;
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
                                                            ScoreManager.clearTableScore();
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
                                                            clearTimer(7);
                                                            scrollFrom = scrollOffset;
                                                            scrolling = false;
                                                            scrollDuration = 0;
                                                        }
                                                        if (pageChanging && timers[7] >= 750) {
                                                            clearTimer(7);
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
                                                            if (!pageChanging && scrollOffset > -(ScoreManager.matchesPerRound[recordPage] - visibleRows) * 3 * TextRenderer.lineHeight) {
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
                                                            if (recordPage < ScoreManager.getCurrentRound() && !scrolling && !pageChanging) {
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
                                                                        CharacterScreen.getTurnNode().setValue(0, CharacterScreen.getTurnNode().getValue(0) ^ 1);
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
                                                                        CharacterScreen.getTurnNode().setValue(0, CharacterScreen.getTurnNode().getValue(0) ^ 1);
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
                                                                    CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getTurnPlayer()));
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
                                                                    CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getTurnPlayer()));
                                                                    break;
                                                                case 231:
                                                                    CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getTurnPlayer() ^ 1));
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
                                                                    CharacterScreen.getTurnNode().flags = CharacterScreen.getTurnNode().flags | 0x1000;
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
                                                                    CharacterScreen.getTurnNode().setValue(0, CharacterScreen.getTurnNode().getValue(0) ^ 1);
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
                                                                    CharacterScreen.getMatchNode().append(CharacterScreen.createFrameNode(CharacterScreen.getTurnPlayer()));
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
                                        if (!panelOpening) {
                                            // Fading in counts timers[8] down; on reaching zero
                                            // play resumes, the waiting step is released and any
                                            // queued follow-up screen or event runs once.
                                            timers[8] -= frameDelta;
                                            if (timers[8] < 0) {
                                                transitionActive = false;
                                                timers[8] = 0;
                                                if (0 == 0) {
                                                    inPlay = 1;
                                                    pauseMenuOpen = false;
                                                    if (pendingStep != null) {
                                                        pendingStep.removeState(pendingStepFlags);
                                                    }
                                                    if ((fadeActions & 2) == 0) {
                                                        if ((fadeActions & 4) != 0) {
                                                            leaveMatch(0);
                                                        }
                                                    } else {
                                                        startScreen(pendingScreenId, true, pendingStep, pendingStepFlags);
                                                    }
                                                    if ((fadeActions & 0x20) != 0) {
                                                        startNetRequest(1);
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
                            if (!pauseMenuOpen) {
                                ShotController.updateAnimation();
                                // Active debug modes other than 10 force state 8 each frame,
                                // except hint mode 6, which leaves the current state in place.
                                if (debugMode != -1 && debugMode != 10) {
                                    if (gameMode != 8 && debugMode != 6) {
                                        setGameMode(8);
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
                            ScoreManager.scheduleTasks(67239952);
                            return 1;
                        }
                        break;
                    case 14:
                        setGameState(previousGameState);
                        return 1;
                    case 15:
                        if (exitOnResume && WCP20083D.focusState != 0) {
                            ScoreManager.scheduleTasks(67239952);
                        }
                        break;
                    case 17:
                        if (WCP20083D.isUrlSafe) {
                            ScoreManager.scheduleTasks(67239952);
                            return 1;
                        }
                        return 1;
                    default:
                        break;
                }
                drawFrame(getGraphics());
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
            if (queuedScreenKey != Integer.MAX_VALUE) {
                ScoreManager.handleKey(queuedScreenKey);
                queuedScreenKey = Integer.MAX_VALUE;
            }
            if (ScoreManager.isLoading()) {
                ScoreManager.loadStep();
            }
            drawFrame(getGraphics());
            try {
                Thread.sleep(1L);
                return 1;
            } catch (Exception ignored) {}
        }
        return 1;
    }
}
