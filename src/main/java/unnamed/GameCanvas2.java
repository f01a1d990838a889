package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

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
  private static final int[] iconIndexTable;
  private static final int[] cosTable;
  private static final int[] musicIndexTable;
  private static final int[] effectIndexTable;
  private static final int[] colorTable;
  public static final int[] emptyIntArray;
  public static final byte[][] dataTable;
  /**
   * Every field below is static, so all GameCanvas2 instances share the same state. Nothing here
   * is held per canvas.
   */
  private static int currentStage;
  private static short[] keyHoldTimers;
  private static short[] keyPressedFlags;
  private static int frameTimeMs;
  private static int fps;
  private static int pauseTicks;
  private static int cursorIndex;
  private static int[] keyHistory;
  private static int keyCode;
  private static int cursorX;
  private static int bonusScore;
  private static boolean dragging;
  private static int debugFlags;
  private static int keyState;
  private static int lastKey;
  private static int aimX;
  private static int aimY;
  private static int angleIndex;
  private static int maxDistance;
  private static int menuSelection;
  private static DigitCounter activeSprite;
  private static int hitCount;
  private static int lastTouchIndex;
  private static int activeTouchIndex;
  private static boolean inputLocked;
  private static boolean animating;
  private static boolean fadeOut;
  private static int pendingArg;
  private static int levelCount;
  private static StateNode activeAnimation;
  private static int bossHealth;
  private static int bossPhase;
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
  private static int bonusPercent;
  private static int[] shotCounts;
  private static DigitCounter[] enemySprites;
  private static DigitCounter ballSprite;
  private static int lifeCount;
  private static int difficulty2;
  private static String[] messageTexts;
  private static boolean[] flagsA;
  private static boolean[] flagsB;
  private static int[] counters;
  private static StateNode[] animations;
  private static int[] delays2;
  private static boolean ballHitFlag;
  private static boolean flagD;
  private static int eventCount;
  private static Image[] images;
  private static int[] hudX;
  private static int[] hudY;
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
  private static int pauseTicks2;
  private static int barHeight;
  private static int difficulty3;
  private static int lastKey2;
  private static int keyRepeat;
  private static int keyRepeatDelay;
  private static int comboTimer;
  private static int faceX;
  private static boolean exitConfirm;
  private static boolean exitPending;
  private static boolean[] activeFlags;
  public static int gameMode;
  public static int playerTurn;
  public static int roundNumber;
  public static int winner;
  public static boolean paused;
  /**
   * Float fields on MIDP need a CLDC 1.1 or later configuration, since CLDC 1.0 has no floating
   * point.
   */
  public static float cameraYaw;
  public static float cameraPitch;
  public static int shotPower;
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
  public static SceneObject[] tableObjects;
  public static SceneObject[] cueObjects;
  public static SceneObject[] pocketObjects;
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
   * Fixed at 20 entries. Code that records collisions must keep collisionCount at 20 or below, or
   * writing the next entry throws ArrayIndexOutOfBoundsException.
   */
  public static int[] collisionPairs = new int[20];
  /**
   * Sized to match collisionPairs, so a single index up to collisionCount can address both arrays.
   */
  public static float[] collisionTimes = new float[20];
  /**
   * Starts at zero, so no collision entries count as valid when the class loads.
   */
  public static int collisionCount = 0;
  /**
   * Starts at zero when the class loads. Being static, it keeps its value across canvases unless
   * code resets it.
   */
  public static int pocketedCount = 0;
  public static SceneObject[] ballModels;
  public static boolean ballsMoving;
  public static boolean shotTaken;
  public static boolean firstContactMade;
  public static SceneObject cueModel;
  public static SceneObject aimModel;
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
  public static SceneObject[] shadowModels;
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
  public static float cameraDistance;
  public static float cameraHeight;
  public static int cameraMode;
  public static SceneObject[] markerModels;
  public static SceneObject[] highlightModels;
}
