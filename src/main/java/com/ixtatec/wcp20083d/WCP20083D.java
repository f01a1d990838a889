package com.ixtatec.wcp20083d;

import java.io.DataInputStream;
import java.io.InputStream;

import unnamed.CharacterScreen;
import unnamed.GameCanvas2;
import unnamed.MainCanvas;
import unnamed.NameInputScreen;
import unnamed.ScoreManager;
import unnamed.SceneBase;
import unnamed.StateNode;

/**
 * MIDlet whose own thread runs the main loop; startApp creates the engine and that thread only on
 * the first call that finds them missing.
 */
public class WCP20083D extends javax.microedition.midlet.MIDlet implements Runnable {
	public static final String[] LANG_CODES = {
		"en", "fr", "it", "de", "es" };
	/** Upper-case labels matching LANG_CODES */
	public static final String[] LANG_LABELS = {
		"EN", "FR", "IT", "DE", "ES" };
	private static ScoreManager requests;
	private static boolean readyForRequest = true;
	private static MainCanvas requestTarget;
	/**
	* Main loop runs while set
	*/
	private static boolean running = true;
	/**
	* Available languages, one entry per LANG_CODES element.
	*/
	private static boolean[] langAvailable;
	/** Thread holding the gameplay to run inside */
	private static Thread engineThread;
	/** Startup progress */
	public static int startupPhase;
	/** The community request to send next (-1: none) */
	public static int pendingRequest = -1;
	/** Selected scene sub id */
	public static int sceneSlot;
	/** Set when a known operator or community is configured */
	public static boolean restricted;
	public static boolean isDemo;
	public static int[] tableIndices;
	public static String registrationCode;
	/** The rating to send with the rate request */
	public static int rating;
	/** Main game status */
	// volatile: host limit, the JVM under MicroEmulator hoists this read out of run()'s busy wait, so a resume set by the event thread was never seen.
	public static volatile boolean isPaused;
	public static boolean menuActive;
	/** A request worker is running */
	public static boolean requestActive;
	/** Current application's name */
	public static String appName;
	/** Current application's vendor */
	public static String vendor;
	/** Current application's version */
	public static String version;
	/** The catalogue URL (UNITYGAMECATALOGURL) that More games opens */
	public static String catalogUrl;
	/** Operator and/or community we're bound too */
	public static int operatorId;
	public static boolean saveEnabled = true;
	public static boolean canRun;
	/** Cleared while the URL is being opened */
	public static boolean isUrlSafe = true;
	/** Several languages are available */
	public static boolean multiLanguage;
	/** Selected item language index */
	public static int uiLangIndex = -1;
	/** Selected game language index */
	public static int languageIndex = -1;
	/** Engine handle */
	public static GameCanvas2 engine;
	/** Set by requestPartialRefresh, cleared by the main loop */
	public static boolean partialRefresh;
	/** The MIDlet itself, set when it starts */
	public static WCP20083D instance;
	/** Set when writing the save record failed */
	public static boolean saveFailed;
	/** Outcome of the last network request, read when its message is closed */
	public static int netState;
	public static int continueState;
	public static boolean resetPending;
	/** Error code shown by the failed request message */
	public static int errorCode;
	public static boolean closing;
	public static boolean resumeAllowed;
	public static boolean pendingLaunch;
	public static boolean loginAttempted;
	public static boolean keepSelection;
	public static boolean locked;
	public static boolean shiftHud;
	public static boolean altTextMode;
	public static boolean pauseShown;
	public static int focusState;
	public static boolean interrupted;
	public static boolean isInterrupted;
	/** Set when the app is shown again, so that the music restarts */
	public static boolean resumed;
	/**
	* Allow partial screen refresh
	*/
	public static void requestPartialRefresh(){
		partialRefresh = true;
		return;
	}
	/**
	* Clear the pending request
	*/
	public static final void clearPendingRequest(){
		pendingRequest = -1;
		return;
	}
	/**
	* Cancel the running request
	*/
	public static final void releaseRequest(){
		// Cancels the current request worker and sets readyForRequest again, which lets the main
		// loop start the next pending request.
		if (requests != null) {
			requests.cancelRequests();
			requests = null;
		}
		readyForRequest = true;
		requestActive = false;
		return;
	}
	/**
	* Send a new request
	*/
	public static final void startRequest(int p_Request){
		// A repeated request for the one already pending is ignored. Otherwise the old request is
		// released first, so the loop can start the new one.
		if (p_Request != pendingRequest) {
			releaseRequest();
			requestTarget = MainCanvas.getInstance();
			pendingRequest = p_Request;
			sceneSlot = -1;
		}
		return;
	}
	/**
	* Put the game canvas back in front after a network request
	*/
	public static final void showGame(){
		// Only when it is not in front: MicroEmulator's setCurrent of the current canvas calls hideNotify, which pauses (host limit).
		if (!engine.isShown())
			engine.show(instance);
		return;
	}
	/**
	* Options item 329 (never shown)
	*/
	public static final void handleMenuCommand(){
		return;
	}

	public static final boolean isDemoMode(javax.microedition.midlet.MIDlet p_MIDlet)
	{
		boolean retVal = false;
		// Only the exact value "Y" enables demo mode. A missing property or any other value means
		// false.
		String demoValue = p_MIDlet.getAppProperty( "UNITYDEMOMODE" );
		if( demoValue !=  null && demoValue.compareTo( "Y" ) == 0 )
			retVal = true;

		return retVal;
	}
	/**
	 * Destroy the MIDlet
	 */
	public void destroyApp(boolean p_Unused) {
		// The main loop ends once running is cleared.
		running = false;
		isPaused = true;

		engine = null;

		System.gc();

		notifyDestroyed();
		return;
	}

	/**
	 * Pause the MIDlet
	 */
	public void pauseApp() {
		isPaused = true;
		System.gc();
		return;
	}

	/**
	 * Start the MIDlet
	 */
	public void startApp() {
		// Any failure while starting is swallowed, so startApp never throws to the platform.
		try {
			/* A. Initialisation */
			instance = this;
			/* 1. Management object */
			if (engine == null) {
				engine = new GameCanvas2(false, this);
				engine.registerListener();
				engine.show(this);
			}

			/* 2. Engine execution thread */
			if (engineThread == null) {
				engineThread = new Thread(this);
				engineThread.start();
			}
		} catch (Throwable startThrowable) {
			/* Simply does nothing */
		}
		return;
	}

	/* Runnable interface implementation */
	/**
	* Applications' main loop (Game's Engine)
	*/
	public final void run() {
		try {
			/* A. Initialisation */
			if (startupPhase == 0) {
				String l_Names;
				InputStream l_InStream = null;
				// One entry per LANG_CODES element, in the same order.
				langAvailable = new boolean[5];
				l_Names = new String();
				try {
					l_InStream = getClass().getResourceAsStream("/langs.utf8");
					DataInputStream l_DIS = new DataInputStream(l_InStream);
					// The leading short is read and discarded before the UTF string of language
					// codes.
					l_DIS.readShort();
					l_Names = l_DIS.readUTF();
				} catch (Exception l_IOEx) {
					uiLangIndex = 0;
					languageIndex = 0;
				} finally {
					// The finally block closes whatever stream was opened. An exception from close
					// is ignored.
					try {
						l_InStream.close();
					} catch (Exception l_Unused) {
					}
				}
				int l_Avail = 0;
				int l_DefaultLang = -1;
				int l_LastLang = 0;
				int l_I;
				int l_StrIdx;
				// A code is available when it appears anywhere in the names string. If the
				// resource could not be read, index 0 is used.
				for (l_I = 0; l_I < LANG_CODES.length; l_I++) {
					l_StrIdx = l_Names.indexOf(LANG_CODES[l_I]);
					if (l_StrIdx != -1) {
						langAvailable[l_I] = true;
						// The first code found becomes the fallback default. The last one found is
						// kept for the single-language case.
						if (l_Avail == 0) {
							l_DefaultLang = l_I;
						}
						l_Avail++;
						l_LastLang = l_I;
					}
				}
				if (l_Avail == 1) {
					uiLangIndex = l_LastLang;
					// The stored value is 319 plus the language index, so index 2 stores 321.
					CharacterScreen.languageId = 319 + uiLangIndex;
				} else if (l_Avail > 1) {
					multiLanguage = true;
					uiLangIndex = 0;
					for (l_I = 0; l_I < 5; l_I++) {
						if (langAvailable[l_I]) {
							SceneBase.setItemFlag(24, 319 + l_I, false);
						}
					}
					// Expects languageId to be 0 or 319..323. A stored language that is no
					// longer available is replaced by the first available one and saved.
					if (CharacterScreen.languageId != 0 && !langAvailable[CharacterScreen.languageId - 319]) {
						uiLangIndex = l_DefaultLang;
						ScoreManager.loadSave(2);
						CharacterScreen.languageId = (uiLangIndex + 319);
						ScoreManager.save();
					}
				} else {
					uiLangIndex = 0;
				}
				// The game language always follows the UI language.
				languageIndex = uiLangIndex;
				/* 1. Management object */
				if (engine == null)
					engine = new GameCanvas2(false, this);
				try {
					appName = getAppProperty( "MIDlet-Name" );
					vendor = getAppProperty( "MIDlet-Vendor" );
					version = getAppProperty( "MIDlet-Version" );
					try {
						catalogUrl = getAppProperty( "UNITYGAMECATALOGURL" );
						String l_Deployed = getAppProperty( "UNITYDEPLOYED" );
						String l_Operator = getAppProperty( "OPERATORCOMMUNITY" );
						if (l_Operator != null) {
							if (l_Operator.compareTo("IPC") == 0) {
								operatorId = 353;
								restricted = true;
							} else if (l_Operator.compareTo("CNG") == 0) {
								operatorId = 351;
								restricted = true;
								// CNG and SPR also turn off language choice, even when several
								// languages were found.
								multiLanguage = false;
							} else if (l_Operator.compareTo("SPR") == 0) {
								operatorId = 330;
								restricted = true;
								multiLanguage = false;
							} else {
								operatorId = 0;
							}
						} else {
							operatorId = 0;
						}

						// A licensed engine drops any operator binding.
						if( GameCanvas2.isLicensed() )
							operatorId = 0;

						if( l_Deployed != null )
							Integer.parseInt( l_Deployed );

					} catch (NullPointerException e) {
						catalogUrl = null;
					}
					/* 3. Scores & stored statuses */
					ScoreManager.loadAll();

					running = true;
				} catch (OutOfMemoryError e) {
				}
				isPaused = false;
				running = true;

				ScoreManager.scheduleTasks( 135955 );

				// Phase 1 makes a later call to run skip initialisation.
				startupPhase = 1;
			}
			while (running) {
				// Spins while paused, until destroyApp ends the loop. startTime is refreshed on every
				// pass, so timing restarts from the moment of resume.
				while (isPaused && running) {
					GameCanvas2.frameDelta = 0;
					GameCanvas2.startTime = System.currentTimeMillis();
				}
				if (partialRefresh) {
					partialRefresh = false;
				}
				/* Start the pending request */
				if (pendingRequest != -1 &&
						readyForRequest) {
					readyForRequest = false;
					requests = new ScoreManager(
							this, LANG_CODES[languageIndex]);
					requestActive = true;
					// Values without a case, such as 6, still create a worker and set requestActive,
					// but queue nothing.
					switch (pendingRequest) {
						case 1: {
							StateNode l_Node = new StateNode();
							ScoreManager.fillPendingTable(l_Node);
							requests.submitTable(l_Node, requestTarget);
						}
						break;
						case 2:
							tableIndices = NameInputScreen.collectIndices(null);
							requests.queueFetchScores(0, 5, requestTarget, tableIndices);
							break;
						case 3:
							tableIndices = NameInputScreen.collectIndices(NameInputScreen.tables);
							requests.queueFetchScores(-1, 5, requestTarget, tableIndices);
							break;
						case 4:
							// Operator 353 registers without the code.
							if (operatorId == 353) {
								requests.queueRegister(NameInputScreen.playerName, null, requestTarget);
							} else {
								requests.queueRegister(NameInputScreen.playerName, registrationCode, requestTarget);
							}
							break;
						case 5:
							requests.requestNickname(requestTarget);
							break;
						case 7:
							requests.rateGame(rating, null, requestTarget);
							break;
						case 8:
							requests.requestRecommendations(requestTarget);
							break;
						case 9:
							tableIndices = NameInputScreen.collectIndices(null);
							requests.queueFetchScores(-1, 1, requestTarget, tableIndices);
							break;
						case 10:
							requests.setNickname(NameInputScreen.playerName, requestTarget);
							break;
					}
				}
				// A status of 17 pauses and opens the catalog URL. Any other non-zero status just
				// continues.
				int m_GameStatus = engine.runFrame();
				/* A zero status ends the main loop */
				if (m_GameStatus != 0) {
					if (m_GameStatus == 17) { /* Pause, then open the catalog URL if any */
						pauseApp();
						if (catalogUrl != null) {
							GameCanvas2.stopSound();
							System.gc();
							synchronized (this) {
								// isUrlSafe is cleared under the MIDlet's lock while openUrl runs.
								// It is restored on both the normal and the failing path.
								isUrlSafe = false;
							}
							boolean l_URLres = false;
							try {
								l_URLres = MainCanvas.openUrl(this);
							} catch (Throwable l_thr) {
								synchronized (this) {
									isUrlSafe = true;
								}
								continue;
							}
							synchronized (this) {
								isUrlSafe = true;
							}
							// A true result ends the loop, so the app exits.
							if (l_URLres) {
								running = false;
							}
							// Host limit: MicroEmulator answers false with the canvas still shown, so no showNotify or "press 5" would end this pause.
							if (engine.isShown())
								isPaused = false;
						}
					}
					continue;
				}
				running = false;
			}
		} catch (Throwable startThrowable) {
		}
		// Reached on normal exit or after any Throwable; state is saved before destroying.
		ScoreManager.save();
		destroyApp(true);
	}
}
