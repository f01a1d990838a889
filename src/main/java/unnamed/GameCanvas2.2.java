package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class GameCanvas2
extends MainCanvas
implements CommandListener {
    private static final int[][] cheatSequences;
    private static final int[][] hintTable;
    private static final int[] hintIds;
    private static final String[] imagePaths;
    private static final int[] iconIndexTable;
    private static final int[] cosTable;
    private static final int[] musicIndexTable;
    private static final int[] effectIndexTable;
    private static final int[] colorTable;
    public static final int[] emptyIntArray;
    public static final byte[][] dataTable;
    private static int currentStage;
    private static int[] slotValues;
    private static int keyCode;
    private static int cursorX;
    private static int bonusScore;
    private static boolean dragging;
    private static int debugFlags;
    private static int keyState;
    private static int lastKey;
    private static int maxDistance;
    private static int menuSelection;
    private static int lastTouchIndex;
    private static int activeTouchIndex;
    private static boolean inputLocked;
    private static boolean animating;
    private static boolean fadeOut;
    private static int pendingArg;
    private static int levelCount;
    private static int bossHealth;
    private static int bossPhase;
    private static int comboCount;
    private static int bonusTimer;
    private static int itemCount;
    private static int flashTimer;
    private static int fadeLevel;
    private static int ballRadius;
    private static int[] columnHeights;
    private static int frameCounter;
    private static int rowEnd;
    private static Image[] images;
    private static boolean imagesLoaded;
    private static int[] shotCounts;
    private static int lifeCount;
    private static int difficulty;
    private static String[] playerNames;
    private static boolean[] slotActive;
    private static boolean[] slotVisible;
    private static int[] slotScores;
    private static Entity[] slotObjects;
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
    private static String statusText;
    private static boolean soundEnabled;
    private static int pauseTicks;
    private static int barHeight;
    private static int barTarget;
    private static int keyRepeat;
    private static int keyRepeatTimer;
    private static int keyRepeatDelay;
    private static int comboTimer;
    private static int faceX;
    private static boolean exitConfirm;
    private static boolean exitPending;
    public static int cameraY;
    public static boolean aimAssist;
    public static int hitIndex;
    public static int focusIndex;
    public static int[] ballValues;
    public static int[] cellStates;
    public static int offsetX;
    public static int offsetY;
    public static int tickCount = 0;
    public static boolean paused;
    public static boolean gameOver;
    public static boolean firstRun;
    public static FlagPair primaryState;
    public static FlagPair secondaryState;
    public static boolean stateChanged;
    public static float elapsed;
    public static float[] curveValues;
    public static boolean replayMode;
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
        currentStage = 0;
        paused = false;
        gameOver = false;
        firstRun = true;
        primaryState = new FlagPair(false, false);
        secondaryState = new FlagPair(false, false);
        stateChanged = false;
        elapsed = 0.0F;
        slotValues = new int[5];
        cheatSequences = new int[][]{readIntArray(185,
                ""),
                readIntArray(210,
                ""),
                readIntArray(143,
                ""),
                readIntArray(231,
                ""),
                readIntArray(195,
                ""),
                readIntArray(262,
                ""),
                readIntArray(257,
                ""),
                readIntArray(133,
                ""),
                readIntArray(200,
                ""),
                readIntArray(128,
                ""),
                readIntArray(138,
                ""),
                readIntArray(148,
                ""),
                readIntArray(267,
                ""),
                readIntArray(190,
                ""),
                readIntArray(205,
                ""),
                readIntArray(252,
                "")};
        hintTable = new int[][]{readIntArray(288,
                ""),
                readIntArray(336,
                ""),
                readIntArray(272,
                ""),
                readIntArray(312,
                ""),
                readIntArray(282,
                ""),
                readIntArray(291,
                ""),
                readIntArray(327,
                ""),
                readIntArray(321,
                ""),
                readIntArray(315,
                ""),
                readIntArray(300,
                ""),
                readIntArray(371,
                ""),
                readIntArray(324,
                ""),
                readIntArray(339,
                ""),
                readIntArray(330,
                ""),
                readIntArray(309,
                ""),
                readIntArray(318,
                ""),
                readIntArray(306,
                ""),
                readIntArray(333,
                ""),
                readIntArray(303,
                ""),
                readIntArray(297,
                ""),
                readIntArray(285,
                ""),
                readIntArray(294,
                "")};
        hintIds = readIntArray(342,
                "");
        cameraY = -1;
        keyCode = Integer.MAX_VALUE;
        cursorX = 0;
        bonusScore = 0;
        aimAssist = false;
        dragging = false;
        debugFlags = 0;
        keyState = 0;
        lastKey = 1;
        hitIndex = 0;
        focusIndex = -1;
        maxDistance = Integer.MAX_VALUE;
        ballValues = new int[2];
        images = null;
        imagesLoaded = false;
        shotCounts = new int[2];
        cellStates = new int[2];
        offsetX = 0;
        offsetY = 0;
        lifeCount = 0;
        difficulty = 2;
        playerNames = new String[5];
        selectedSlot = 0;
        slotActive = new boolean[5];
        slotVisible = new boolean[5];
        slotColors = new int[5];
        slotScores = new int[5];
        slotObjects = new Entity[5];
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
        lastTouchIndex = -1;
        activeTouchIndex = -1;
        inPlay = 1;
        inputLocked = false;
        animating = false;
        fadeOut = false;
        pendingArg = -1;
        levelCount = 0;
        bossHealth = 0;
        bossPhase = 0;
        comboCount = 0;
        bonusTimer = 0;
        itemCount = 0;
        flashTimer = 0;
        fadeLevel = 0;
        ballRadius = 0;
        columnHeights = new int[8];
        frameCounter = 0;
        rowEnd = 0;
        scrollX = 0;
        scrollY = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        scrollSpeed = 0;
        scrollTimer = 0;
        scrollLocked = false;
        scrollActive = false;
        statusText = null;
        iconIndexTable = readIntArray(215,
                "");
        cosTable = readIntArray(153,
                "");
        musicIndexTable = readIntArray(169,
                "");
        effectIndexTable = readIntArray(236,
                "");
        int[] emptyTable = {};
        emptyIntArray = new int[]{};
        soundEnabled = true;
        dataTable = new byte[][]{readByteArray(80,
                ""),
                readByteArray(20,
                ""),
                readByteArray(68,
                ""),
                readByteArray(120,
                ""),
                readByteArray(4,
                ""),
                readByteArray(48,
                ""),
                readByteArray(40,
                ""),
                readByteArray(36,
                ""),
                readByteArray(76,
                ""),
                readByteArray(72,
                ""),
                readByteArray(44,
                ""),
                readByteArray(0,
                ""),
                readByteArray(64,
                ""),
                readByteArray(104,
                ""),
                readByteArray(32,
                ""),
                readByteArray(116,
                ""),
                readByteArray(100,
                ""),
                readByteArray(24,
                ""),
                readByteArray(112,
                ""),
                readByteArray(12,
                ""),
                readByteArray(84,
                ""),
                readByteArray(96,
                ""),
                readByteArray(52,
                ""),
                readByteArray(16,
                ""),
                readByteArray(124,
                ""),
                readByteArray(56,
                ""),
                readByteArray(28,
                ""),
                readByteArray(8,
                ""),
                readByteArray(88,
                ""),
                readByteArray(108,
                ""),
                readByteArray(92,
                ""),
                readByteArray(60,
                "")};
        velocityX = 0.0F;
        velocityY = 0.0F;
        colorTable = readIntArray(275,
                "");
        pauseTicks = 0;
        barHeight = 0;
        barTarget = 0;
        holdTicks = 0;
        keyRepeat = 0;
        keyRepeatTimer = 0;
        keyRepeatDelay = 1;
        curveValues = null;
        comboTimer = 0;
        faceX = 0;
        replayMode = false;
        exitConfirm = false;
        exitPending = false;
        unlockedFlags = new boolean[14];
    }
}
