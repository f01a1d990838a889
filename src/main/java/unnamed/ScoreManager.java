/*
 * Keeps the game's persistent state in one record-store record, drives staged resource loading,
 * runs a 31-match knockout tournament, tracks local high score tables and per-mode bests, plays
 * sounds through a single media player, and sends requests to a score server from a background
 * thread. Saving and loading share the saveData buffer and the saveDataIndex cursor: the init
 * methods size the sections, save writes them, and the read helpers consume them in the order
 * settings, bracket, unlocks, game state, stats. Loading is a bitmask of tasks set by
 * scheduleTasks and worked off one step per loadStep call, while loadedMask remembers what is
 * already resident. Plain instances are bracket matches holding two player ids and their frame
 * counts; the instance built with a MIDlet owns two request queues and the worker thread that
 * serves them. Arctangent and arccosine approximations built on a rational series complete the
 * class.
 */
package unnamed;

import com.ixtatec.wcp20083d.WCP20083D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreManager implements Runnable
{
    /**
     * Set by cancelRequests so the worker skips the callback of the request it is running; the
     * worker clears it when it takes the next request and after each request finishes. It is
     * volatile because the UI thread writes it while the worker reads it outside the monitor.
     */
    private volatile boolean stopRequested;
    public static final int[] sampleQueue;
    /**
     * Resource base names indexed by sample number; loadSound builds the path as "/" + name +
     * extension, so sample 1 becomes "/ballsoft.mid". Only the first 17 names can be loaded,
     * because the sample arrays made by initSounds have 17 slots.
     */
    public static final String[] sampleNames;
    /**
     * Only ".mid" is tried, so loadSound gives every sample it loads the type "audio/midi".
     */
    public static final String[] extensions;
    /**
     * Priority per sample index, compared by hasHigherPriority; it has one entry for each of the
     * 24 names in sampleNames, so the other argument there may be any of those indices.
     */
    public static final int[] samplePriorities;
    /**
     * Frames played per match in each of the five rounds; a match is won by taking more than half,
     * so a best of three needs 1 + ((3 - 1) >> 1) = 2 frames, as advanceRound computes.
     */
    public static final int[] framesPerRound;
    private static String[] sampleTypes;
    /**
     * Volume level per sample set by loadSound: 80 for the music sample 0 and 100 for every other
     * sample; playSample applies it through the player's VolumeControl.
     */
    private static int[] s_volumes;
    /**
     * Raw bytes of each loaded sample, null until loadSound reads the resource; isSoundMissing and
     * soundsMissing test these slots, and playSample wraps them in a stream for the player.
     */
    private static byte[][] m_sampleData;
    /**
     * Raised by openStore before it opens the store and lowered by closeStore, so openStore
     * reports false while a store is already open.
     */
    private static boolean storeOpened;
    private static RecordStore m_recordStore;
    private static int barRight;
    /**
     * The 31 tournament matches stored round after round in blocks of 16, 8, 4, 2 and 1, so round
     * r begins at the sum of matchesPerRound before it; round 2 begins at 16 + 8 = 24.
     */
    private static ScoreManager[] bracket;
    private static int lastSample;
    private static int[] s_sampleLoops;
    /**
     * Serialized save buffer shared by every write and read helper; the writers grow it when an
     * entry does not fit, and the readers return a default value instead of reading past its end.
     */
    private static byte[] saveData;
    /**
     * Nine local tables of five names: table 0 holds the overall total, tables 1 to 7 belong to
     * modes 6 to 12, and table 8 to survival, matching the mapping in initStats, submitModeScore
     * and submitSurvivalScore.
     */
    private static String[][] highscoreNames;
    /**
     * The single media player; playSample replaces it whenever a different sample is requested, so
     * at most one sample plays at a time.
     */
    private static Player m_MIDIplayer;
    /**
     * Index of the sample loaded into m_MIDIplayer, or -1 after freeSound; playSample compares it
     * to decide whether a new player must be built.
     */
    private static int m_currentSampleIdx;
    /**
     * Scores parallel to highscoreNames, row 0 being the best; the insert loops shift lower rows
     * down to keep each table in descending order.
     */
    private static int[][] highscoreScores;
    private static GameCanvas2 gameCanvas;
    /**
     * Ten scores waiting to be sent online; bit i of pendingScoreFlags marks slot i as filled, and
     * slot 9 holds the score for currentTable, marked by bit 0x200.
     */
    private static int[] pendingScores;
    /**
     * Time the current sample was started; stopSound leaves the player alone during the first 300
     * ms after this.
     */
    private static long playStart;
    /**
     * Incremented for every queued request and stored as its id, which the worker hands back in
     * callbacks so callers can match replies to requests.
     */
    private static int m_requestCounter;
    /**
     * Best score for each mode index 0 to 12; -1 marks a mode never played (getModeScore reports
     * it as 0), except mode 0, which initStats starts at 0.
     */
    private static int[] modeHighscores;
    /**
     * Bit set of load steps still to run, worked off by loadStep; scheduleTasks always sets bit
     * 31, which loadStep requires before the 0x1000, 0x10 and 0x600 steps do their loading work,
     * and bits 0x7000000 name the actions handleKey runs after loading.
     */
    private static int loadTasks;
    private static int survivalBest;
    /**
     * Highest sum of survivalBest and the positive mode bests seen so far, maintained by
     * updateBestTotal.
     */
    private static int bestTotal;
    private static int pendingScoreFlags;
    private static int statsSize;
    /**
     * Set by loadStep when no counted task bit remains; handleKey acts on the confirm key only
     * once it is set, and isLoading reports its inverse.
     */
    private static boolean loadFinished;
    /**
     * Set when a loading hint is shown, so the player must press confirm before the after-load
     * actions run.
     */
    private static boolean waitForKey;
    private static int barBottom;
    private static int barTop;
    /**
     * Bits of resources already resident; scheduleTasks skips any task whose bit is set here,
     * loadStep sets bits as tasks complete, and unloadResources clears them as it frees.
     */
    private static int loadedMask;
    private static int barLeft;
    /**
     * Tournament round being played, 0 to 4; advanceRound moves it on and resets it after the
     * final.
     */
    private static int currentRound;
    private static int bracketSize;
    /**
     * Id of the single record holding the save data, set by openStore when it opens or creates the
     * store.
     */
    private static int recordId = 1;
    private static int saveDataSize;
    public static MIDlet midlet;
    public static boolean hasName;
    public static String playerName;
    /**
     * 0 after freeAllSounds, 1 after loadMusic, 2 after loadGameSounds; reloadSounds and
     * soundsMissing branch on it.
     */
    public static int soundMode;
    /**
     * Values read from /misc.bin during the shot data load step in loadStep.
     */
    public static short[] miscPrimary;
    /**
     * Local table that the waiting score in pending slot 9 belongs to; saved with the stats and
     * used by commitTableScore and fillPendingTable.
     */
    public static int currentTable;
    public static short[] miscSecondary;
    public static String languageCode;
    public static String nickname;
    public static String messageText;
    /**
     * Matches in each tournament round; the five entries sum to 31, the length of bracket, and
     * getMatch and setMatch add them up to find a round's first entry.
     */
    public static int[] matchesPerRound = { 16, 8, 4, 2, 1 };
    public static int messageValue;
    public static int loadProgress;
    public static int loadTotal;
    public static int messageType;
    /**
     * Write and read position in saveData; save and the load methods reset it to 0 before a full
     * pass so every section lands at the same offset each time.
     */
    public static int saveDataIndex;
    public static boolean requestPending;
    /**
     * First-in first-out queue of ShotInfo requests served by the worker thread; it is only
     * touched while holding this object's monitor.
     */
    private Vector pendingRequests;
    /**
     * Requests the worker serves before any in pendingRequests; submitTable and rateGame add to it
     * while deferring is set.
     */
    private Vector urgentRequests;
    private boolean deferring;
    private boolean urgentWaiting;
    /**
     * The two player ids of a bracket match; -1 means the slot is not decided yet.
     */
    public byte[] playerIds;
    /**
     * Frames each player won in this match; -1 marks a match not yet played.
     */
    public byte[] framesWon;

    static
    {
        framesPerRound = new int[] { 1, 1, 3, 3, 5 };
        String[] allExtensions = { ".mid", ".wav", "" };
        sampleQueue = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        extensions = new String[] { ".mid" };
        m_currentSampleIdx = -1;
        sampleNames = new String[] { "music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft", "potmedium", "pothard",
                "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium", "cushhard",
                "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2", "crowdooh",
                "standingovation" };
        samplePriorities = new int[] { 0, 6, 7, 8, 5, 14, 15, 16, 13, 10, 11, 12, 9, 2, 3, 4, 1, 17, 18, 19, 17, 17, 17, 20 };
        lastSample = -1;
        languageCode = "";
    }

    // True when the sounds of the current sound mode still have to be loaded
    public static boolean soundsMissing()
    {
        // In mode 2 all three game samples 1, 9 and 5 must be present and in mode 1 the music
        // sample 0; mode 0 always reports the sounds as missing.
        if ( soundMode == 2 ? !isSoundMissing( 1 ) && !isSoundMissing( 9 ) && !isSoundMissing( 5 ) : soundMode == 1 && !isSoundMissing( 0 ) )
        {
            return false;
        }
        return true;
    }

    public static boolean stopSound()
    {
        // Calls within 300 ms of the last start leave the player running; every path reports true,
        // and errors raised by the player are ignored.
        if ( m_MIDIplayer != null && System.currentTimeMillis() - playStart >= 300 && m_MIDIplayer != null )
        {
            try
            {
                m_MIDIplayer.stop();
                // Rewinding to the start makes the next start of the same sample play from the
                // beginning.
                m_MIDIplayer.setMediaTime( 0L );
                return true;
            }
            catch ( Throwable t )
            {
            }
        }
        return true;
    }

    public byte winnerId()
    {
        // A tie in frames returns the second player's id.
        if ( framesWon[ 0 ] > framesWon[ 1 ] )
        {
            return playerIds[ 0 ];
        }
        return playerIds[ 1 ];
    }

    // Tier of the best survival score: 2, 1, 0, -1 below the lowest threshold, -2 when negative
    public static int survivalTier()
    {
        // Thresholds are checked from the top down, so with thresholds 100, 200 and 300 a best of
        // 250 gives 1, a best of 50 gives -1 and a best of -1 gives -2.
        return ( survivalBest < Collisions.tierThresholds[ 2 ] ? ( survivalBest < Collisions.tierThresholds[ 1 ]
                ? ( survivalBest < Collisions.tierThresholds[ 0 ] ? ( survivalBest >= 0 ? -1 : -2 )
                        : 0 )
                : 1 ) : 2 );
    }

    /**
     * Errors while closing are ignored, and storeOpened is lowered in the finally block so
     * openStore can run again even after a failed close.
     */
    private static void closeStore()
    {
        try
        {
            try
            {
                ScoreManager.m_recordStore.closeRecordStore();
            }
            catch ( RecordStoreException ex )
            {
            }
        }
        finally
        {
            ScoreManager.storeOpened = false;
        }
    }

    // Opens the record store, creating it with default data when it does not exist
    private static synchronized boolean openStore()
    {
        // A true result means this call opened the store and the caller must close it; when the
        // store is already open the result is false and nothing is opened.
        if ( !ScoreManager.storeOpened )
        {
            try
            {
                ScoreManager.storeOpened = true;
                // Opening without the create flag throws when the store does not exist yet, which
                // sends control into the creation path below.
                ScoreManager.m_recordStore = RecordStore.openRecordStore( "", false );
                // The save lives in the most recently added record, whose id is one below the next
                // id the store would assign.
                ScoreManager.recordId = ScoreManager.m_recordStore.getNextRecordID() - 1;
            }
            catch ( RecordStoreException ex )
            {
                ScoreManager.storeOpened = false;
                boolean created;
                try
                {
                    ScoreManager.storeOpened = true;
                    // Creates the store and adds an empty record, whose id becomes the save
                    // record.
                    ScoreManager.m_recordStore = RecordStore.openRecordStore( "", true );
                    ScoreManager.recordId = ScoreManager.m_recordStore.addRecord( null, 0, 0 );
                    // Builds the default save buffer for the new store.
                    createSaveData();
                    created = true;
                }
                catch ( RecordStoreException ex2 )
                {
                    created = false;
                    ScoreManager.storeOpened = false;
                }
                if ( !created )
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the request header shared by every server command: a fixed protocol int, the user id
     * read from the property named by UNITYUSERTAG, the device id, the game id (-1 when absent or
     * not a number), the language code, a zero, and count, the number of commands the body will
     * hold. Any failure, such as a missing UNITYDEVICEID property, is passed on unchecked through
     * rethrow.
     */
    public static DataOutputStream openPostStream( final HttpConnection connection, final int count )
    {
        try
        {
            connection.setRequestMethod( "POST" );
            String contentType = ScoreManager.midlet.getAppProperty( "UNITYCONTENTTYPE" );
            if ( contentType != null )
            {
                if ( "NONE".equals( contentType ) )
                {
                    contentType = null;
                }
            }
            else
            {
                contentType = "*/*";
            }
            if ( contentType != null )
            {
                connection.setRequestProperty( "content-type", contentType );
            }
            connection.setRequestProperty( "accept", "*/*" );
            DataOutputStream dataOutputStream = new DataOutputStream( connection.openOutputStream() );
            String userTag;
            // UNITYUSERTAG names the application property that holds the user id; without it the
            // UNITYUSERID property is read.
            if ( ScoreManager.midlet.getAppProperty( "UNITYUSERTAG" ) != null )
            {
                userTag = ScoreManager.midlet.getAppProperty( "UNITYUSERTAG" ).trim();
            }
            else
            {
                userTag = "UNITYUSERID";
            }
            dataOutputStream.writeInt( 100001 );
            dataOutputStream.writeUTF( ScoreManager.midlet.getAppProperty( userTag ).trim() );
            int gameId = -1;
            dataOutputStream.writeInt( Integer.parseInt( ScoreManager.midlet.getAppProperty( "UNITYDEVICEID" ).trim() ) );
            // Only the game id is optional: a missing or malformed UNITYGAMEID falls back to -1
            // instead of failing the request.
            try
            {
                final String appProperty = ScoreManager.midlet.getAppProperty( "UNITYGAMEID" );
                if ( appProperty != null )
                {
                    gameId = Integer.parseInt( appProperty.trim() );
                }
            }
            catch ( Exception ex )
            {
                gameId = -1;
            }
            dataOutputStream.writeInt( gameId );
            dataOutputStream.writeUTF( languageCode );
            dataOutputStream.writeInt( 0 );
            dataOutputStream.writeInt( count );
            return dataOutputStream;
        }
        catch ( Throwable t )
        {
            throw rethrow( t );
        }
    }

    // Remembers a score for its high score table (local, or online in a community build) when it qualifies
    private static void markTableScore( final int table, final int score )
    {
        // When WCP20083D.restricted is false, the score must at least equal the fifth row of its
        // table; when it is true, any positive score qualifies. A qualifying score goes to slot 9
        // with flag 0x200, replacing any earlier waiting score.
        if ( ( WCP20083D.restricted || score >= highscoreScores[ table ][ 4 ] ) && ( !WCP20083D.restricted || score > 0 ) )
        {
            pendingScores[ 9 ] = score;
            pendingScoreFlags |= 0x200;
        }
    }

    /**
     * Mode 1 stores the score in slot index and sets that slot's flag; any other mode empties the
     * slot and clears its flag. In both cases the waiting table score in slot 9 and its 0x200 flag
     * are cleared before saving.
     */
    public static void setPendingScore( final int index, final int mode, final int score )
    {
        if ( mode != 1 )
        {
            pendingScores[ index ] = 0;
            ScoreManager.pendingScoreFlags &= ~( 1 << index );
        }
        else
        {
            pendingScores[ index ] = score;
            ScoreManager.pendingScoreFlags |= 1 << index;
            ScoreManager.pendingScoreFlags &= ~0x200;
        }
        pendingScores[ 9 ] = 0;
        ScoreManager.pendingScoreFlags &= ~0x200;
        save();
    }

    /**
     * Drops the 0x200 flag but keeps the value in slot 9, so hasScoreWaiting reports false and
     * commitTableScore does nothing until a new score is marked.
     */
    public static void clearTableScore()
    {
        ScoreManager.pendingScoreFlags &= ~0x200;
        save();
    }

    // Allocates a save buffer filled with default data and stores it
    public static void createSaveData()
    {
        // Each init method resets its section to defaults and returns its size in bytes; the sum
        // sizes a new buffer that save then fills from the start. Strings can take more room than
        // these sizes allow, which the write helpers handle by growing the buffer.
        ScoreManager.saveDataSize = 0;
        ScoreManager.saveDataSize += CharacterScreen.resetSettings();
        ScoreManager.saveDataSize += initBracket();
        ScoreManager.saveDataSize += CharacterScreen.resetUnlocks();
        ScoreManager.saveDataSize += CharacterScreen.measureGameState();
        ScoreManager.saveDataSize += initStats();
        ScoreManager.saveData = new byte[ ScoreManager.saveDataSize ];
        save();
    }

    public static void loadAll()
    {
        // Every section is reset first so the arrays the read helpers fill exist before the stored
        // record is read.
        ScoreManager.saveDataSize = 0;
        ScoreManager.saveDataSize += CharacterScreen.resetSettings();
        ScoreManager.saveDataSize += initBracket();
        ScoreManager.saveDataSize += CharacterScreen.resetUnlocks();
        ScoreManager.saveDataSize += CharacterScreen.measureGameState();
        ScoreManager.saveDataSize += initStats();
        if ( openStore() )
        {
            try
            {
                // getRecord returns null for a record without data, such as the empty one
                // openStore adds, so a new store falls through to createSaveData.
                ScoreManager.saveData = ScoreManager.m_recordStore.getRecord( ScoreManager.recordId );
                if ( ScoreManager.saveData != null )
                {
                    // The size follows the stored record, which can differ from the sum of the
                    // default section sizes.
                    ScoreManager.saveDataSize = ScoreManager.saveData.length;
                    ScoreManager.saveDataIndex = 0;
                    // Sections are read back in the same order save writes them.
                    CharacterScreen.loadSettings();
                    readBracket();
                    CharacterScreen.loadUnlocks();
                    CharacterScreen.loadGameState();
                    readStats();
                    return;
                }
                createSaveData();
            }
            catch ( Exception ex )
            {
                // A record that cannot be read is replaced by defaults.
                createSaveData();
            }
            finally
            {
                // The finally block closes the store on every path, including the early return
                // after a good read.
                closeStore();
            }
        }
    }

    // Uses load flags to read parts of the record store
    public static void loadSave( final int flags )
    {
        // Reads the record and restores only the sections whose flag is set: 0x2 settings, 0x4
        // bracket, 0x10 unlocks, 0x1 game state and 0x8 stats, taken in record order. It does
        // nothing while the store is already open, and an empty or unreadable record is replaced
        // by defaults.
        if ( !ScoreManager.storeOpened )
        {
            openStore();
            try
            {
                ScoreManager.saveData = ScoreManager.m_recordStore.getRecord( ScoreManager.recordId );
                if ( ScoreManager.saveData != null )
                {
                    ScoreManager.saveDataIndex = 0;
                    if ( ( flags & 0x2 ) != 0x0 )
                    {
                        CharacterScreen.loadSettings();
                    }
                    if ( ( flags & 0x4 ) != 0x0 )
                    {
                        readBracket();
                    }
                    if ( ( flags & 0x10 ) != 0x0 )
                    {
                        CharacterScreen.loadUnlocks();
                    }
                    if ( ( flags & 0x1 ) != 0x0 )
                    {
                        CharacterScreen.loadGameState();
                    }
                    if ( ( flags & 0x8 ) != 0x0 )
                    {
                        readStats();
                    }
                    return;
                }
                createSaveData();
            }
            catch ( Exception ex )
            {
                createSaveData();
                return;
            }
            finally
            {
                closeStore();
            }
        }
    }

    /**
     * Frees only what is both requested and resident: 0x10 clears the image cache and 0x400 resets
     * the ShotController flags. It also resets the load state, so isLoading reports true until the
     * next loading run completes.
     */
    public static void unloadResources( final int flags )
    {
        loadTotal = 0;
        waitForKey = false;
        loadFinished = false;
        if ( ( flags & 0x10 ) != 0 && ( loadedMask & 0x10 ) != 0 )
        {
            loadedMask &= ~0x10;
            CharacterScreen.clearImageCache();
        }
        if ( ( flags & 0x400 ) != 0 && ( loadedMask & 0x400 ) != 0 )
        {
            loadedMask &= ~0x400;
            ShotController.resetFlags();
        }
    }

    // Queues the resources to load and counts the steps for the progress bar
    public static void scheduleTasks( final int flags )
    {
        waitForKey = false;
        loadFinished = false;
        loadTotal = 0;
        // Bit 31 starts set and stays set, which loadStep checks before the steps that do real
        // loading work.
        int task = Integer.MIN_VALUE;
        loadProgress = 0;
        // Text group 1 is queued only when not resident, while group 2 is queued on every request;
        // beginLoad returns how many steps the chosen groups take.
        if ( ( flags & 1 ) != 0 || ( flags & 2 ) != 0 )
        {
            int groups = 0;
            if ( ( flags & 1 ) != 0 && ( loadedMask & 1 ) == 0 )
            {
                task = 0x80000000 | 1;
                groups = 1;
            }
            if ( ( flags & 2 ) != 0 )
            {
                task |= 2;
                groups |= 2;
            }
            loadTotal += TextRenderer.beginLoad( groups );
        }
        // Message wrapping (text group 8) is queued every time, since showMessage supplies new
        // text; isWrappingMessage reports whether this task is still running.
        if ( ( flags & 4 ) != 0 )
        {
            loadTotal += TextRenderer.beginLoad( 8 );
            task |= 4;
        }
        // Each remaining resource is queued only when loadedMask shows it is not resident, and its
        // step count is added to loadTotal for the progress bar.
        if ( ( flags & 0x1000 ) != 0 && ( loadedMask & 0x1000 ) == 0 )
        {
            task |= 0x1000;
            loadTotal++;
        }
        if ( ( flags & 0x20000 ) != 0 && ( loadedMask & 0x20000 ) == 0 )
        {
            loadTotal++;
            task |= 0x20000;
        }
        if ( ( flags & 0x10000 ) != 0 && ( loadedMask & 0x10000 ) == 0 )
        {
            task |= 0x10000;
            loadTotal++;
        }
        if ( ( flags & 0x10 ) != 0 && ( loadedMask & 0x10 ) == 0 )
        {
            task |= 0x10;
            loadTotal += CharacterScreen.getDefaultMode();
        }
        if ( ( flags & 0x100 ) != 0 && ( loadedMask & 0x100 ) == 0 )
        {
            // Image loading counts as 15 steps of the progress bar.
            loadTotal += 15;
            task |= 0x100;
        }
        if ( ( flags & 0x200 ) != 0 && ( loadedMask & 0x200 ) == 0 )
        {
            task |= 0x200;
            loadTotal += ShotController.queueFlags( -2147483647 );
        }
        if ( ( flags & 0x400 ) != 0 && ( loadedMask & 0x400 ) == 0 )
        {
            loadTotal += ShotController.queueFlags( -2147483394 );
            task |= 0x400;
        }
        loadTasks = task;
        // Bits 0x1000000, 0x2000000 and 0x4000000 are actions handleKey runs after loading: start
        // a game, resume a saved match, or save and open the screen held in
        // CharacterScreen.screenAfterLoad.
        if ( ( 0x7000000 & flags ) != 0 )
        {
            loadTasks |= 0x7000000 & flags;
        }
        // Starting or resuming a game shows a random hint and waits for a key press, unless the
        // loading hints are turned off.
        if ( !CharacterScreen.skipLoadingHints && ( loadTasks & 0x3000000 ) != 0 )
        {
            waitForKey = true;
            TextRenderer.setWrappedText( TextRenderer.getChunkText( CharacterScreen.randomHintId() ), TextRenderer.maxLineWidth, TextRenderer.visibleLines );
        }
    }

    public static void handleKey( int key )
    {
        // Keys 8, 53 and -6 all act as confirm; keys 1 and 50 page the hint text up, and keys 6
        // and 56 page it down.
        if ( key == 8 || key == 53 || key == -6 )
        {
            key = -6;
        }
        switch ( key )
        {
            case -6:
                // Confirm has no effect until loadStep marks loading finished.
                if ( loadFinished )
                {
                    waitForKey = false;
                    final int tasks = loadTasks & 0x7000000;
                    // The after-load actions are copied out and loadTasks cleared before they run,
                    // so a second confirm cannot run them again.
                    loadTasks = 0;
                    if ( ( tasks & 0x1000000 ) != 0 )
                    {
                        GameCanvas2.initTable();
                        GameCanvas2.startGame();
                    }
                    if ( ( tasks & 0x2000000 ) != 0 )
                    {
                        GameCanvas2.initTable();
                        GameCanvas2.loadSavedMatch();
                    }
                    if ( ( tasks & 0x4000000 ) != 0 )
                    {
                        save();
                        CharacterScreen.startScreen( CharacterScreen.screenAfterLoad, GameCanvas2.screenWidth, GameCanvas2.screenHeight );
                    }
                    // Screen 14 is the one loadStep opens while loading text; when it is still
                    // current only its soft keys are refreshed.
                    if ( CharacterScreen.currentState == 14 )
                    {
                        CharacterScreen.refreshSoftKeys();
                        return;
                    }
                }
                break;
            case 1:
            case 50:
                TextRenderer.pageUp();
                return;
            case 6:
            case 56:
                TextRenderer.pageDown();
                break;
            default:
                break;
        }
    }

    // Performs one step of the queued loading task
    public static void loadStep()
    {
        // Each call does at most one unit of work and counts it in loadProgress, taking tasks in a
        // fixed order. When no counted task bit (mask 0x31717) remains, loading is marked finished
        // and either the continue soft key is shown or handleKey(-6) confirms at once. An
        // exception ends the step silently, leaving the task bit set so the step is tried again on
        // the next call.
        try
        {
            if ( ( loadTasks & 1 ) != 0 )
            {
                TextRenderer.stepLoad();
                if ( ( TextRenderer.getLoadFlags() & 1 ) == 0 )
                {
                    loadTasks &= ~1;
                    loadedMask |= 1;
                }
                // Shows the loading screen once the first text group starts arriving.
                CharacterScreen.startScreen( 14, GameCanvas2.screenWidth, GameCanvas2.screenHeight );
                loadProgress++;
                return;
            }
            if ( ( loadTasks & 2 ) != 0 )
            {
                TextRenderer.stepLoad();
                if ( ( TextRenderer.getLoadFlags() & 2 ) == 0 )
                {
                    // initStats leaves names empty while strings are not loaded, so they are
                    // filled here: when WCP20083D.restricted is false, table 0 always gets the
                    // character names, tables 1 to 8 get them only when no player name is stored,
                    // and the overall best is then entered again.
                    if ( !WCP20083D.restricted )
                    {
                        if ( !hasName )
                        {
                            for ( int table = 8; table >= 1; table-- )
                            {
                                for ( int row = 0; row < 5; row++ )
                                {
                                    highscoreNames[ table ][ row ] = new String( GameCanvas2.getCharacterName( row ) );
                                }
                            }
                        }
                        for ( int row = 0; row < 5; row++ )
                        {
                            highscoreNames[ 0 ][ row ] = new String( GameCanvas2.getCharacterName( row ) );
                        }
                        updateBestTotal();
                    }
                    loadTasks &= ~2;
                    loadedMask |= 2;
                }
                loadProgress++;
                return;
            }
            if ( ( loadTasks & 4 ) != 0 )
            {
                TextRenderer.stepLoad();
                if ( ( TextRenderer.getLoadFlags() & 8 ) == 0 )
                {
                    loadTasks &= ~4;
                    loadedMask |= 4;
                }
                loadProgress++;
                return;
            }
            // The game canvas is initialized in one step and marked resident.
            if ( ( loadTasks & 0x1000 ) != 0 )
            {
                if ( ( loadTasks & 0x80000000 ) != 0 )
                {
                    gameCanvas.initialize();
                    loadTasks &= ~0x1000;
                    loadedMask |= 0x1000;
                }
                loadProgress++;
                return;
            }
            // The step is counted on every attempt; loadMenuBackground returning false means more
            // work remains and the step is tried again, while true falls through to the next check
            // in the same call.
            if ( ( loadTasks & 0x10 ) != 0 )
            {
                loadProgress++;
                if ( ( loadTasks & 0x80000000 ) == 0 )
                {
                    CharacterScreen.clearImageCache();
                    loadTasks &= ~0x10;
                    loadedMask &= ~0x10;
                    return;
                }
                if ( !CharacterScreen.loadMenuBackground() )
                {
                    return;
                }
                loadTasks &= ~0x10;
                loadedMask |= 0x10;
            }
            // The 0x200 and 0x400 shot data tasks share one step: /misc.bin is read on each call,
            // then ShotController.stepFlags advances the shot data and, once it reports done, both
            // queued bits are marked resident.
            if ( ( loadTasks & 0x600 ) != 0 )
            {
                if ( ( loadTasks & 0x80000000 ) != 0 )
                {
                    final Class owner = WCP20083D.instance.getClass();
                    InputStream stream = null;
                    try
                    {
                        int i = 0;
                        stream = owner.getResourceAsStream( "/misc.bin" );
                        final DataInputStream dataInputStream = new DataInputStream( stream );
                        // Layout of /misc.bin: an int that is skipped, a short count followed by
                        // that many shorts for miscPrimary, then a second count and its shorts for
                        // miscSecondary.
                        dataInputStream.readInt();
                        final short primaryCount = dataInputStream.readShort();
                        miscPrimary = new short[ primaryCount ];
                        for ( ; i < primaryCount; i++ )
                        {
                            miscPrimary[ i ] = dataInputStream.readShort();
                        }
                        int j = 0;
                        final short secondaryCount = dataInputStream.readShort();
                        miscSecondary = new short[ secondaryCount ];
                        for ( ; j < secondaryCount; j++ )
                        {
                            miscSecondary[ j ] = dataInputStream.readShort();
                        }
                    }
                    catch ( IOException ex )
                    {
                    }
                    catch ( NullPointerException ex )
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            stream.close();
                        }
                        catch ( IOException ex )
                        {
                        }
                    }
                    // Requests a collection after reading the file, before the shot data work
                    // allocates more.
                    System.gc();
                    if ( ShotController.stepFlags() )
                    {
                        if ( ( loadTasks & 0x200 ) != 0 )
                        {
                            loadTasks &= ~0x200;
                            loadedMask |= 0x200;
                        }
                        if ( ( loadTasks & 0x400 ) != 0 )
                        {
                            loadTasks &= ~0x400;
                            loadedMask |= 0x400;
                        }
                    }
                }
                loadProgress++;
                return;
            }
            // One image is loaded per call until GameCanvas2.loadNextImage reports that all are
            // done.
            if ( ( loadTasks & 0x100 ) != 0 )
            {
                if ( GameCanvas2.loadNextImage() )
                {
                    loadTasks &= ~0x100;
                    loadedMask |= 0x100;
                }
                loadProgress++;
                return;
            }
            // Swaps the loaded sounds for the menu set; loadedMask is not updated, so
            // scheduleTasks queues this step every time it is asked for it.
            if ( ( loadTasks & 0x20000 ) != 0 )
            {
                loadProgress++;
                GameCanvas2.freeSounds();
                GameCanvas2.startMenuSounds();
                loadTasks &= ~0x20000;
                return;
            }
            if ( ( loadTasks & 0x10000 ) == 0 )
            {
                // Loading finishes only once, guarded by loadFinished, even though the method
                // keeps being called.
                if ( ( loadTasks & 0x31717 ) == 0 && !loadFinished )
                {
                    loadFinished = true;
                    if ( waitForKey && !CharacterScreen.skipLoadingHints )
                    {
                        CharacterScreen.setSoftKeyIds( 21, -1 );
                        return;
                    }
                    handleKey( -6 );
                    return;
                }
            }
            else
            {
                // Swaps the loaded sounds for the in-game set, queued on every request in the same
                // way as the menu sounds.
                loadProgress++;
                GameCanvas2.freeSounds();
                GameCanvas2.startGameSounds();
                loadTasks &= ~0x10000;
            }
            return;
        }
        catch ( Throwable t )
        {
            return;
        }
    }

    // Resets the highscore tables and statistics and returns their size in the save data
    public static int initStats()
    {
        // Default rows descend from the top threshold in four equal steps; with thresholds 100 and
        // 500 the rows are 500, 400, 300, 200 and 100, integer division rounding the step down.
        statsSize = 0;
        highscoreNames = new String[ 9 ][ 5 ];
        highscoreScores = new int[ 9 ][ 5 ];
        statsSize += 180;
        currentTable = 0;
        statsSize += 4;
        int low = 0;
        int high = 0;
        // Runs from table 8 down so that high and low hold the sums over tables 1 to 8 when table
        // 0, the overall table, is filled last.
        for ( int table = 8; table >= 0; table-- )
        {
            if ( table != 0 )
            {
                if ( table < 8 )
                {
                    final int mode = 6 + ( table - 1 );
                    high += Collisions.modeThresholds[ mode ][ 2 ];
                    low += Collisions.modeThresholds[ mode ][ 0 ];
                }
                else
                {
                    high += Collisions.tierThresholds[ 2 ];
                    low += Collisions.tierThresholds[ 0 ];
                }
            }
            for ( int row = 0; row < 5; row++ )
            {
                // Character names are used only once the strings are loaded; otherwise names stay
                // empty and loadStep fills them later.
                if ( stringsLoaded() )
                {
                    highscoreNames[ table ][ row ] = new String( GameCanvas2.getCharacterName( row ) );
                }
                else
                {
                    highscoreNames[ table ][ row ] = new String( "" );
                }
                if ( table != 0 )
                {
                    if ( table < 8 )
                    {
                        final int mode = 6 + ( table - 1 );
                        highscoreScores[ table ][ row ] = Collisions.modeThresholds[ mode ][ 2 ] - row * ( ( Collisions.modeThresholds[ mode ][ 2 ] - Collisions.modeThresholds[ mode ][ 0 ] ) / 4 );
                    }
                    else
                    {
                        highscoreScores[ table ][ row ] = Collisions.tierThresholds[ 2 ] - row * ( ( Collisions.tierThresholds[ 2 ] - Collisions.tierThresholds[ 0 ] ) / 4 );
                    }
                }
                else
                {
                    highscoreScores[ table ][ row ] = high - row * ( ( high - low ) / 4 );
                }
            }
        }
        // Mode 0 starts at 0 and modes 1 to 12 at -1, the value for a mode never played.
        modeHighscores = new int[ 13 ];
        int mode = 0;
        while ( mode < 13 )
        {
            if ( mode == 0 )
            {
                modeHighscores[ mode ] = 0;
            }
            else
            {
                modeHighscores[ mode ] = -1;
            }
            mode++;
            statsSize += 4;
        }
        pendingScores = new int[ 10 ];
        int index = 0;
        while ( index < 10 )
        {
            pendingScores[ index ] = 0;
            index++;
            statsSize += 4;
        }
        ScoreManager.survivalBest = 0;
        statsSize += 4;
        bestTotal = 0;
        statsSize += 4;
        pendingScoreFlags = 0;
        statsSize += 4;
        // One byte for the hasName flag written by save.
        statsSize++;
        // The player name survives a reset only when a name is stored and WCP20083D.restricted is
        // set; otherwise it returns to an empty name with the nickname "Player".
        if ( !hasName || !WCP20083D.restricted )
        {
            playerName = "";
            nickname = "Player";
            hasName = false;
        }
        return statsSize;
    }

    // Writes all game data into the record store
    public static synchronized boolean save()
    {
        // Writes only when saving is enabled and this call opened the store; otherwise it returns
        // false without writing.
        if ( WCP20083D.saveEnabled && openStore() )
        {
            try
            {
                // The write order must mirror the readers: settings, the round byte and 31 bracket
                // entries of four bytes, unlocks, game state, then tables 1 to 8, mode bests,
                // pending scores, survival and overall bests, current table, flags, hasName and
                // player name. Table 0 is not stored; updateBestTotal rebuilds it.
                saveDataIndex = 0;
                CharacterScreen.saveSettings();
                writeByte( (byte)currentRound, false );
                for ( int i = 0; i < 31; i++ )
                {
                    writeByte( bracket[ i ].playerIds[ 0 ], false );
                    writeByte( bracket[ i ].playerIds[ 1 ], false );
                    writeByte( bracket[ i ].framesWon[ 0 ], false );
                    writeByte( bracket[ i ].framesWon[ 1 ], false );
                }
                CharacterScreen.saveUnlocks();
                CharacterScreen.saveGameState();
                for ( int table = 1; table < 9; table++ )
                {
                    for ( int row = 0; row < 5; row++ )
                    {
                        writeString( highscoreNames[ table ][ row ] );
                        writeInt( highscoreScores[ table ][ row ], false );
                    }
                }
                for ( int i = 0; i < 13; i++ )
                {
                    writeInt( modeHighscores[ i ], false );
                }
                for ( int i = 0; i < 10; i++ )
                {
                    writeInt( pendingScores[ i ], false );
                }
                writeInt( ScoreManager.survivalBest, false );
                writeInt( bestTotal, false );
                writeInt( currentTable, false );
                writeInt( pendingScoreFlags, false );
                writeBoolean( hasName, false );
                writeString( playerName );
            }
            catch ( Exception ex )
            {
                return true;
            }
            try
            {
                // Writes the whole buffer as the save record, replacing its previous contents.
                m_recordStore.setRecord( recordId, ScoreManager.saveData, 0, ScoreManager.saveData.length );
            }
            catch ( Throwable t )
            {
                try
                {
                    closeStore();
                    // A failed record write raises WCP20083D.saveFailed and reports false.
                    WCP20083D.saveFailed = true;
                    storeOpened = false;
                }
                finally
                {
                    closeStore();
                }
                return false;
            }
            closeStore();
            return true;
        }
        return false;
    }

    // Shuffles the players into a new knockout tournament
    public static void newTournament()
    {
        // Fresh entries replace the old bracket so no previous frame counts remain.
        for ( int i = 0; i < 31; i++ )
        {
            bracket[ i ] = new ScoreManager();
        }
        final int[] order = new int[ 32 ];
        final int[] seeds = new int[ 32 ];
        final Random random = new Random();
        final int[] shuffled = new int[ 32 ];
        for ( int i = 0; i < 32; i++ )
        {
            order[ i ] = i;
        }
        for ( int i = 0; i < 32; i++ )
        {
            shuffled[ i ] = order[ i ];
        }
        int swaps = 0;
        int remaining = 32;
        // Shuffles the 32 ids: each pass picks an index below remaining, folding a negative
        // remainder to positive, and swaps it into the last slot not yet fixed.
        while ( swaps < 32 )
        {
            int pick = random.nextInt() % remaining;
            if ( pick < 0 )
            {
                pick = -pick;
            }
            remaining--;
            final int swap = shuffled[ remaining ];
            shuffled[ remaining ] = shuffled[ pick ];
            swaps++;
            shuffled[ pick ] = swap;
        }
        // Id 31 always takes the first seed, so it plays match 0 of round 0, whose two seeds also
        // become GameCanvas2.playerCharacters below.
        seeds[ 0 ] = 31;
        for ( int i = 1; i < 32; i++ )
        {
            int id;
            if ( shuffled[ i ] == 31 )
            {
                id = shuffled[ 31 ];
            }
            else
            {
                id = shuffled[ i ];
            }
            seeds[ i ] = id;
        }
        int source = 0;
        // Fills the other 31 seeds from the shuffled order, skipping id 31 because it is already
        // seeded.
        for ( int i = 1; i < 32; i++ )
        {
            if ( shuffled[ source ] == 31 )
            {
                source++;
            }
            seeds[ i ] = shuffled[ source ];
            source++;
        }
        // Round 0 pairs consecutive seeds, 0 with 1, 2 with 3 and so on; later rounds start with
        // undecided players and unplayed frames.
        for ( int i = 0; i < matchesPerRound[ 0 ]; i++ )
        {
            setMatch( 0, i, new ScoreManager( (byte)seeds[ i * 2 ], (byte)seeds[ i * 2 + 1 ], (byte)-1, (byte)-1 ) );
        }
        for ( int round = 1; round < 5; round++ )
        {
            for ( int i = 0; i < matchesPerRound[ round ]; i++ )
            {
                setMatch( round, i, new ScoreManager( (byte)-1, (byte)-1, (byte)-1, (byte)-1 ) );
            }
        }
        currentRound = 0;
        GameCanvas2.totalFrames = framesPerRound[ 0 ];
        GameCanvas2.playerCharacters[ 0 ] = seeds[ 0 ];
        GameCanvas2.playerCharacters[ 1 ] = seeds[ 1 ];
        save();
    }

    // Stores the played match, simulates the others and fills the next round
    public static void advanceRound()
    {
        final int round = ScoreManager.currentRound;
        // A match winner of 0 earns 5 gold for every match won.
        if ( CharacterScreen.getMatchWinner() == 0 )
        {
            CharacterScreen.gold += 5;
        }
        // The played match is always match 0 of its round and is stored with the frames counted by
        // GameCanvas2.
        setMatch( round, 0, new ScoreManager( (byte)GameCanvas2.playerCharacters[ 0 ], (byte)GameCanvas2.playerCharacters[ 1 ], (byte)GameCanvas2.framesWon[ 0 ], (byte)GameCanvas2.framesWon[ 1 ] ) );
        ScoreManager.currentRound++;
        if ( ScoreManager.currentRound != 5 )
        {
            final Random random = new Random();
            for ( int i = 1; i < matchesPerRound[ round ]; i++ )
            {
                final ScoreManager match = getMatch( round, i );
                // Frames needed to win the round's match: 1 for a single frame, 2 for three
                // frames, 3 for five.
                final int framesToWin = 1 + ( framesPerRound[ round ] - 1 >> 1 );
                final byte first = match.playerIds[ 0 ];
                final byte second = match.playerIds[ 1 ];
                // The left side is (150 + stat difference) doubled, because << binds after +, and
                // the roll is 0 to 300; a difference of -100 gives 100, so the first player wins
                // about one roll in three.
                if ( 150 + ( GameCanvas2.getStat( first, 2 ) + GameCanvas2.getStat( first, 0 ) + GameCanvas2.getStat( first, 1 ) - ( GameCanvas2.getStat( second, 2 ) + GameCanvas2.getStat( second, 0 ) + GameCanvas2.getStat( second, 1 ) ) << 1 )
                        > Math.abs( random.nextInt() % 301 ) )
                {
                    match.framesWon[ 0 ] = (byte)framesToWin;
                    // The loser gets a random count below the winning count, so a simulated match
                    // never ends in a tie.
                    match.framesWon[ 1 ] = (byte)Math.abs( random.nextInt() % framesToWin );
                }
                else
                {
                    match.framesWon[ 1 ] = (byte)framesToWin;
                    match.framesWon[ 0 ] = (byte)Math.abs( random.nextInt() % framesToWin );
                }
            }
            // The next round is filled only when getMatchWinner is below GameCanvas2.humanPlayers;
            // next match i takes the winners of matches 2i and 2i + 1, so next match 3 is fed by
            // matches 6 and 7.
            if ( round != ScoreManager.currentRound && CharacterScreen.getMatchWinner() < GameCanvas2.humanPlayers )
            {
                for ( int i = 0; i < matchesPerRound[ ScoreManager.currentRound ]; i++ )
                {
                    final ScoreManager left = getMatch( round, i << 1 );
                    final ScoreManager right = getMatch( round, ( i << 1 ) + 1 );
                    final ScoreManager next = getMatch( ScoreManager.currentRound, i );
                    next.framesWon[ 1 ] = -1;
                    next.framesWon[ 0 ] = -1;
                    next.playerIds[ 0 ] = left.winnerId();
                    next.playerIds[ 1 ] = right.winnerId();
                }
                // The frame count for the coming round's matches.
                GameCanvas2.totalFrames = framesPerRound[ ScoreManager.currentRound ];
            }
        }
        else
        {
            // After the final a new tournament is drawn; a winner of 0 also sets flag 2097152 on
            // the root node and earns 10 gold.
            newTournament();
            CharacterScreen.tournamentInProgress = false;
            ScoreManager.currentRound = 0;
            if ( CharacterScreen.getMatchWinner() == 0 )
            {
                CharacterScreen.getRootNode().setFlag( 2097152 );
                CharacterScreen.gold += 10;
                return;
            }
        }
    }

    public static void readStats()
    {
        // Reads in the order save writes; table 0 is not stored and is rebuilt below from the
        // bests.
        for ( int table = 1; table < 9; table++ )
        {
            for ( int row = 0; row < 5; row++ )
            {
                highscoreNames[ table ][ row ] = readString();
                highscoreScores[ table ][ row ] = readInt();
            }
        }
        for ( int i = 0; i < 13; i++ )
        {
            modeHighscores[ i ] = readInt();
        }
        for ( int i = 0; i < 10; i++ )
        {
            pendingScores[ i ] = readInt();
        }
        ScoreManager.survivalBest = readInt();
        bestTotal = readInt();
        // Called after bestTotal is read so the overall best is entered into table 0 again.
        updateBestTotal();
        currentTable = readInt();
        pendingScoreFlags = readInt();
        hasName = readBoolean();
        playerName = readString();
        // nickname starts as a copy of the stored player name.
        nickname = new String( playerName );
    }

    // Sums the survival and mode scores and enters a new best into the overall table
    private static void updateBestTotal()
    {
        int total = ScoreManager.survivalBest;
        for ( int mode = 6; mode < 13; mode++ )
        {
            // Modes without a positive best, including -1 for never played, add nothing to the
            // sum.
            if ( modeHighscores[ mode ] > 0 )
            {
                total += modeHighscores[ mode ];
            }
        }
        if ( total > bestTotal )
        {
            bestTotal = total;
            // When WCP20083D.restricted is set, a new overall best is queued in pending slot 0 for
            // sending online.
            if ( WCP20083D.restricted )
            {
                pendingScores[ 0 ] = total;
                pendingScoreFlags |= 1;
            }
        }
        // Otherwise a best that at least equals the fifth row is inserted into table 0, moving
        // lower rows down one place.
        if ( !WCP20083D.restricted && bestTotal >= highscoreScores[ 0 ][ 4 ] )
        {
            int row;
            for ( row = 4; row > 0 && highscoreScores[ 0 ][ row - 1 ] < bestTotal; row-- )
            {
                if ( highscoreNames[ 0 ][ row - 1 ].compareTo( playerName ) != 0 )
                {
                    highscoreScores[ 0 ][ row ] = highscoreScores[ 0 ][ row - 1 ];
                    highscoreNames[ 0 ][ row ] = new String( highscoreNames[ 0 ][ row - 1 ] );
                }
            }
            highscoreScores[ 0 ][ row ] = bestTotal;
            highscoreNames[ 0 ][ row ] = new String( playerName );
        }
    }

    /**
     * Builds a submission table with one row for each set flag, in slot order: the key is the mode
     * name for that slot, or the current table's mode name for slot 9, and the score goes into
     * indices. Flags 0x201 give two rows, slot 0 and then slot 9; labels are allocated but left
     * empty.
     */
    public static void fillPendingTable( final StateNode table )
    {
        int i = 0;
        table.count = 0;
        for ( ; i < 10; i++ )
        {
            if ( ( 1 << i & pendingScoreFlags ) != 0 )
            {
                table.count++;
            }
        }
        int index = 0;
        int row = 0;
        table.keys = new String[ table.count ];
        table.indices = new int[ table.count ];
        table.labels = new String[ table.count ];
        for ( ; index < 10; index++ )
        {
            if ( ( 1 << index & pendingScoreFlags ) != 0 )
            {
                if ( index != 9 )
                {
                    table.keys[ row ] = new String( StateNode.modeNames[ index ] );
                }
                else
                {
                    table.keys[ row ] = new String( StateNode.modeNames[ currentTable ] );
                }
                table.indices[ row ] = pendingScores[ index ];
                row++;
            }
        }
    }

    /**
     * Copies local tables into the given nodes, node i taking table i with ranks 1 to 5 in values.
     * Each node's values, keys and indices arrays must hold at least five entries, and there may
     * be at most nine nodes.
     */
    public static void fillLocalTables( final StateNode[] tables )
    {
        for ( int i = 0; i < tables.length; i++ )
        {
            tables[ i ].flags = 5;
            tables[ i ].count = 5;
            for ( int row = 0; row < 5; row++ )
            {
                tables[ i ].values[ row ] = row + 1;
                tables[ i ].keys[ row ] = new String( highscoreNames[ i ][ row ] );
                tables[ i ].indices[ row ] = highscoreScores[ i ][ row ];
            }
        }
    }

    /**
     * Stores one length byte followed by one byte per character, keeping only the low 8 bits of
     * each character; a null string is written as length 0.
     */
    public static void writeString( final String s )
    {
        int length = 0;
        if ( s != null )
        {
            length = s.length();
        }
        if ( saveData.length < saveDataIndex + length + 1 )
        {
            growBuffer( length + 1 );
        }
        saveData[ saveDataIndex++ ] = (byte)length;
        for ( int i = 0; i < length; i++ )
        {
            saveData[ saveDataIndex++ ] = (byte)s.charAt( i );
        }
    }

    /**
     * Returns an empty string at the end of the buffer or for an empty string; when the stated
     * length runs past the end, only the length byte is consumed.
     */
    public static String readString()
    {
        if ( saveData.length > saveDataIndex )
        {
            final byte length = saveData[ saveDataIndex++ ];
            if ( saveData.length >= saveDataIndex + length )
            {
                final StringBuffer buffer = new StringBuffer();
                buffer.setLength( 0 );
                for ( int i = 0; i < length; i++ )
                {
                    buffer.append( (char)saveData[ saveDataIndex ] );
                    saveDataIndex++;
                }
                if ( buffer.length() != 0 )
                {
                    return buffer.toString();
                }
            }
        }
        return "";
    }

    /**
     * When skip is true the cursor moves past the byte without writing, leaving the old value in
     * place; writeByte and writeInt treat skip the same way.
     */
    public static void writeBoolean( final boolean value, final boolean skip )
    {
        if ( saveData.length <= saveDataIndex )
        {
            growBuffer( 1 );
        }
        if ( !skip )
        {
            if ( !value )
            {
                saveData[ saveDataIndex++ ] = 0;
                return;
            }
            saveData[ saveDataIndex++ ] = 1;
            return;
        }
        saveDataIndex++;
    }

    public static void writeByte( final byte value, final boolean skip )
    {
        if ( saveData.length <= saveDataIndex )
        {
            growBuffer( 1 );
        }
        if ( !skip )
        {
            saveData[ saveDataIndex++ ] = value;
            return;
        }
        saveDataIndex++;
    }

    /**
     * Writes four bytes high byte first, so 258 becomes 00 00 01 02.
     */
    public static void writeInt( final int value, final boolean skip )
    {
        if ( saveData.length < saveDataIndex + 4 )
        {
            growBuffer( 4 );
        }
        if ( !skip )
        {
            saveData[ saveDataIndex++ ] = (byte)( value >> 24 & 0xff );
            saveData[ saveDataIndex++ ] = (byte)( value >> 16 & 0xff );
            saveData[ saveDataIndex++ ] = (byte)( value >> 8 & 0xff );
            saveData[ saveDataIndex++ ] = (byte)( value & 0xff );
            return;
        }
        saveDataIndex += 4;
    }

    /**
     * Reads the four bytes high byte first; with fewer than four bytes left it returns 0 without
     * moving the cursor.
     */
    public static int readInt()
    {
        if ( saveData.length >= saveDataIndex + 4 )
        {
            return ( saveData[ saveDataIndex++ ] & 0xff ) << 24 | ( saveData[ saveDataIndex++ ] & 0xff ) << 16 | ( saveData[ saveDataIndex++ ] & 0xff ) << 8 | saveData[ saveDataIndex++ ] & 0xff;
        }
        return 0;
    }

    /**
     * Only a byte of exactly 1 reads as true; at the end of the buffer the result is false and the
     * cursor stays put.
     */
    public static boolean readBoolean()
    {
        if ( saveData.length > saveDataIndex && saveData[ saveDataIndex++ ] == 1 )
        {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 at the end of the buffer without moving the cursor.
     */
    public static byte readByte()
    {
        if ( saveData.length > saveDataIndex )
        {
            return saveData[ saveDataIndex++ ];
        }
        return 0;
    }

    public static boolean isPlaying( final int sample )
    {
        // State 400 is Player.STARTED, so this reports true only while the given sample is the
        // loaded one and is playing.
        if ( m_MIDIplayer != null && sample >= 0 && m_MIDIplayer.getState() == 400 && sample == m_currentSampleIdx )
        {
            return true;
        }
        return false;
    }

    public static boolean isWaitingForKey()
    {
        if ( loadFinished && waitForKey )
        {
            return true;
        }
        return false;
    }

    public static boolean isWrappingMessage()
    {
        if ( ( loadTasks & 4 ) != 0 )
        {
            return true;
        }
        return false;
    }

    public static boolean stringsLoaded()
    {
        if ( ( loadedMask & 2 ) == 0 )
        {
            return false;
        }
        return true;
    }

    /**
     * Requires initSounds to have run; sample must be 0 to 16.
     */
    public static boolean isSoundMissing( final int sample )
    {
        if ( m_sampleData[ sample ] != null )
        {
            return false;
        }
        return true;
    }

    public static boolean isLoading()
    {
        if ( loadFinished )
        {
            return false;
        }
        return true;
    }

    public static int progressTier( final int mode )
    {
        // Works like survivalTier for one mode's thresholds, giving -2 for a best that is below
        // the lowest threshold and negative.
        if ( modeHighscores[ mode ] < Collisions.modeThresholds[ mode ][ 2 ] )
        {
            if ( modeHighscores[ mode ] < Collisions.modeThresholds[ mode ][ 1 ] )
            {
                if ( modeHighscores[ mode ] < Collisions.modeThresholds[ mode ][ 0 ] )
                {
                    if ( modeHighscores[ mode ] < 0 )
                    {
                        return -2;
                    }
                    return -1;
                }
                return 0;
            }
            return 1;
        }
        return 2;
    }

    public static ScoreManager getMatch( final int round, final int match )
    {
        // Maps a round and match to the flat bracket index; round 3, match 1 is 16 + 8 + 4 + 1 =
        // 29. Arguments out of range give null.
        if ( round >= 0 && round < 5 && match >= 0 && match < matchesPerRound[ round ] )
        {
            int offset = 0;
            for ( int i = 0; i < round; i++ )
            {
                offset += matchesPerRound[ i ];
            }
            return bracket[ offset + match ];
        }
        return null;
    }

    public static void setMatch( final int round, final int match, final ScoreManager entry )
    {
        // Uses the same index mapping as getMatch; arguments out of range are ignored.
        if ( round >= 0 && round < 5 && match >= 0 && match < matchesPerRound[ round ] )
        {
            int offset = 0;
            for ( int i = 0; i < round; i++ )
            {
                offset += matchesPerRound[ i ];
            }
            bracket[ offset + match ] = entry;
        }
    }

    // Reads a length-prefixed list of values stored as characters
    public static int[] decodeTable( int offset, final String data )
    {
        final char count = data.charAt( offset );
        offset++;
        int i = 0;
        final int[] values = new int[ count ];
        while ( i < count )
        {
            values[ i ] = data.charAt( offset );
            i++;
            offset++;
        }
        return values;
    }

    public static int getTableScore()
    {
        return pendingScores[ 9 ];
    }

    public static void setBestTotal( final int bestTotal )
    {
        ScoreManager.bestTotal = bestTotal;
    }

    public static void setSurvivalBest( final int survivalBest )
    {
        ScoreManager.survivalBest = survivalBest;
    }

    public static void setGameCanvas( final GameCanvas2 gameCanvas )
    {
        ScoreManager.gameCanvas = gameCanvas;
    }

    public static void showMessage( final String messageText, final int messageType, final int messageValue )
    {
        ScoreManager.messageText = messageText;
        ScoreManager.messageType = messageType;
        ScoreManager.messageValue = messageValue;
        // Queues only the message wrapping task, which TextRenderer uses to lay out the new text.
        scheduleTasks( 4 );
    }

    public static void setModeScore( final int mode, final int score )
    {
        modeHighscores[ mode ] = score;
    }

    public static void setModeScoreAndSave( final int mode, final int score )
    {
        modeHighscores[ mode ] = score;
        save();
    }

    public static void initSounds()
    {
        // Seventeen slots matching the first 17 names in sampleNames; this must run before any
        // loadSound or isSoundMissing call.
        m_sampleData = new byte[ 17 ][];
        sampleTypes = new String[ 17 ];
        s_volumes = new int[ 17 ];
        s_sampleLoops = new int[ 17 ];
    }

    public static void loadGameSounds()
    {
        loadSound( 1 );
        loadSound( 9 );
        loadSound( 5 );
        // The mode is set even when a sample fails to load; soundsMissing reports such a failure.
        soundMode = 2;
    }

    public static void loadMusic()
    {
        loadSound( 0 );
        soundMode = 1;
    }

    public static void resumeMusic()
    {
        // Restarts the music only when it was the last sample played.
        if ( lastSample == 0 )
        {
            playMusic();
        }
    }

    public static int getSurvivalBest()
    {
        return survivalBest;
    }

    public static int getCurrentTable()
    {
        return currentTable;
    }

    public static int getCurrentRound()
    {
        return currentRound;
    }

    public static HttpConnection openConnection()
    {
        try
        {
            // The server address comes from the UNITYENTRYPOINT application property; an
            // IOException is passed on unchecked through rethrow.
            return (HttpConnection)Connector.open( ScoreManager.midlet.getAppProperty( "UNITYENTRYPOINT" ).trim() );
        }
        catch ( IOException ex )
        {
            throw rethrow( ex );
        }
    }

    // Rational approximation of atan for small arguments
    private static double atanSeries( final double value )
    {
        // Accurate for arguments up to tan(π/8); atanPositive reduces larger arguments into that
        // range.
        final double square = value * value;
        return ( ( ( ( 16.15364129822302 * square + 268.42548195503974 ) * square + 1153.029351540485 ) * square + 1780.406316433197 ) * square
                + 896.7859740366387 ) / ( ( ( ( ( square + 58.95697050844462 ) * square + 536.2653740312153 ) * square + 1666.7838148816338 )
                * square + 2079.33497444541 ) * square + 896.7859740366387 ) * value;
    }

    public static void reloadSounds()
    {
        // The mode is captured first because freeAllSounds resets it to 0.
        final int mode = ScoreManager.soundMode;
        freeAllSounds();
        if ( mode != 2 )
        {
            if ( mode == 1 )
            {
                loadMusic();
            }
            return;
        }
        loadGameSounds();
    }

    /**
     * A bracket entry whose ids and frame counts start at 0 until set.
     */
    public ScoreManager()
    {
        this.playerIds = new byte[ 2 ];
        this.framesWon = new byte[ 2 ];
    }

    public ScoreManager( final byte firstPlayer, final byte secondPlayer, final byte firstFrames, final byte secondFrames )
    {
        this.playerIds = new byte[ 2 ];
        this.framesWon = new byte[ 2 ];
        this.playerIds[ 0 ] = firstPlayer;
        this.playerIds[ 1 ] = secondPlayer;
        this.framesWon[ 0 ] = firstFrames;
        this.framesWon[ 1 ] = secondFrames;
    }

    /**
     * Each instance built this way starts its own worker thread, which runs run() for the life of
     * the application.
     */
    public ScoreManager( final MIDlet midlet, final String languageCode )
    {
        pendingRequests = new Vector();
        urgentRequests = new Vector();
        stopRequested = false;
        deferring = false;
        urgentWaiting = false;
        ScoreManager.midlet = midlet;
        ScoreManager.languageCode = languageCode;
        new Thread( this ).start();
    }

    public void cancelRequests()
    {
        // Empties both queues and marks the request in progress so its callback is skipped; the
        // worker thread keeps running and waits for new requests.
        stopRequested = true;
        synchronized ( this )
        {
            pendingRequests.removeAllElements();
            urgentRequests.removeAllElements();
            urgentWaiting = false;
            notify();
        }
    }

    private static void growBuffer( final int n )
    {
        try
        {
            // Extends the buffer by n bytes, keeping its contents; when allocation fails the
            // buffer stays as it was.
            final byte[] grown = new byte[ ScoreManager.saveData.length + n ];
            System.arraycopy( ScoreManager.saveData, 0, grown, 0, ScoreManager.saveData.length );
            ScoreManager.saveData = grown;
        }
        catch ( Throwable t )
        {
        }
        ScoreManager.saveDataSize = ScoreManager.saveData.length;
    }

    // Creates empty tournament entries and returns their size in the save data
    public static int initBracket()
    {
        // 31 entries of 4 bytes plus the round byte give 125 bytes.
        int n = 0;
        ScoreManager.bracketSize = 0;
        ScoreManager.bracket = new ScoreManager[ 31 ];
        while ( n < 31 )
        {
            ScoreManager.bracket[ n ] = new ScoreManager();
            n++;
            ScoreManager.bracketSize += 4;
        }
        ScoreManager.currentRound = 0;
        ScoreManager.bracketSize++;
        return ScoreManager.bracketSize;
    }

    public static void readBracket()
    {
        // Reads the round byte and then four bytes per match, in the order save writes them.
        currentRound = readByte();
        for ( int i = 0; i < 31; i++ )
        {
            bracket[ i ].playerIds[ 0 ] = readByte();
            bracket[ i ].playerIds[ 1 ] = readByte();
            bracket[ i ].framesWon[ 0 ] = readByte();
            bracket[ i ].framesWon[ 1 ] = readByte();
        }
    }

    public static void clearNegativeScores()
    {
        // Turns -1 (never played) into 0 for every mode, then unlocks everything.
        for ( int i = 0; i < 13; i++ )
        {
            if ( modeHighscores[ i ] < 0 )
            {
                modeHighscores[ i ] = 0;
            }
        }
        CharacterScreen.unlockAll();
    }

    public static void freeAllSounds()
    {
        // Only the first freeSound call finds a player to release, since the player is set to null
        // after that call.
        for ( int i = 16; i >= 0; i-- )
        {
            if ( m_MIDIplayer != null && i >= 0 )
            {
                freeSound();
            }
        }
        // The mode drops to 0, so soundsMissing reports missing sounds until something is loaded
        // again.
        lastSample = -1;
        soundMode = 0;
    }

    public static void stopAllSounds()
    {
        for ( int i = 16; i >= 0; i-- )
        {
            stopSound();
        }
        lastSample = -1;
    }

    public static void stopMusic()
    {
        // Music that has already stopped only clears lastSample, while playing music is stopped
        // first.
        if ( lastSample == 0 )
        {
            if ( !isPlaying( 0 ) )
            {
                lastSample = -1;
                return;
            }
            stopSound();
            lastSample = -1;
        }
        else if ( lastSample != -1 )
        {
            stopSound();
            lastSample = -1;
            return;
        }
    }

    public static void playMusic()
    {
        // Music that is already playing keeps playing instead of restarting.
        if ( !isPlaying( 0 ) )
        {
            lastSample = playSample( 0 );
        }
    }

    public static void playSound( final int sample )
    {
        // Plays only while sound is enabled; sample 13 and indices above 16 are ignored.
        if ( CharacterScreen.soundEnabled && sample != 13 && sample < 17 )
        {
            lastSample = playSample( sample );
        }
    }

    private void checkDeferred( final MainCanvas target, final boolean deferred )
    {
        if ( !deferred && !urgentWaiting )
        {
            deferring = true;
            deferring = false;
        }
    }

    public static boolean hasHigherPriority( final int sample, final int other )
    {
        // sample must be below 17 for true; other must be one of the 24 valid indices.
        if ( sample < 17 && samplePriorities[ sample ] > samplePriorities[ other ] )
        {
            return true;
        }
        return false;
    }

    private static double atan( final double value )
    {
        // Negative arguments use the odd symmetry atan(-x) = -atan(x).
        if ( !( value > 0.0 ) )
        {
            return -atanPositive( -value );
        }
        return atanPositive( value );
    }

    private static double atanPositive( final double value )
    {
        // Three ranges: below tan(π/8) the series is used directly; up to tan(3π/8) it uses
        // atan(x) = π/4 + atan((x - 1)/(x + 1)), so x = 1 gives exactly π/4; above that π/2 -
        // atan(1/x).
        if ( value < 0.41421356237309503 )
        {
            return atanSeries( value );
        }
        if ( !( value > 2.414213562373095 ) )
        {
            return 0.7853981633974483 + atanSeries( ( value - 1.0 ) / ( value + 1.0 ) );
        }
        return 1.5707963267948966 - atanSeries( 1.0 / value );
    }

    public static double atan2( final double y, final double x )
    {
        // When x is negligible next to y (y + x == y, which includes x = 0) the angle is taken as
        // ±π/2 by the sign of y.
        if ( y + x == y )
        {
            if ( y >= 0.0 )
            {
                return 1.5707963267948966;
            }
            return -1.5707963267948966;
        }
        final double angle = atan( y / x );
        // For negative x the quotient's angle is shifted by π into the left half plane: y = 1, x =
        // -1 gives -π/4 + π = 3π/4, and y = -1, x = -1 gives π/4 - π = -3π/4.
        if ( x < 0.0 )
        {
            if ( !( angle <= 0.0 ) )
            {
                return angle - 3.141592653589793;
            }
            return angle + 3.141592653589793;
        }
        return angle;
    }

    public static double acos( double value )
    {
        // Inputs outside -1 to 1 give NaN.
        if ( !( value > 1.0 ) && !( value < -1.0 ) )
        {
            int negative = 0;
            if ( value < 0.0 )
            {
                negative = 1;
                value = -value;
            }
            double arcSine;
            if ( !( value > 1.0 ) )
            {
                // The arcsine of |value| comes from atan(v / root); above 0.7, where that quotient
                // grows large, it uses π/2 - atan(root / v). With 0.5, root ≈ 0.866 and
                // atan(0.577) = π/6, so the result is π/2 - π/6 = π/3.
                final double root = Math.sqrt( 1.0 - value * value );
                if ( value > 0.7 )
                {
                    arcSine = 1.5707963267948966 - atan( root / value );
                }
                else
                {
                    arcSine = atan( value / root );
                }
                if ( negative > 0 )
                {
                    arcSine = -arcSine;
                }
            }
            else
            {
                arcSine = Double.NaN;
            }
            return 1.5707963267948966 - arcSine;
        }
        return Double.NaN;
    }

    public static double asin( final double value )
    {
        // Uses asin(x) = π/2 - acos(x).
        return 1.5707963267948966 - acos( value );
    }

    public static DataInputStream openResponseStream( final HttpConnection httpConnection )
    {
        try
        {
            int responseCode;
            try
            {
                // A failure to get the status is treated as status 0, which returns null below.
                responseCode = httpConnection.getResponseCode();
            }
            catch ( IOException ex )
            {
                responseCode = 0;
            }
            if ( responseCode == 200 )
            {
                // On status 200 the reply header (a long, an int, a string and an int) is read
                // past, leaving the stream at the first command's result.
                final DataInputStream dataInputStream = httpConnection.openDataInputStream();
                dataInputStream.readLong();
                dataInputStream.readInt();
                dataInputStream.readUTF();
                dataInputStream.readInt();
                return dataInputStream;
            }
            return null;
        }
        catch ( Throwable t )
        {
            throw rethrow( t );
        }
    }

    public static void closeAll( final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final HttpConnection httpConnection )
    {
        // Closes output, then input, then the connection; null arguments are skipped and close
        // errors ignored.
        if ( dataOutputStream != null )
        {
            try
            {
                dataOutputStream.close();
            }
            catch ( IOException ex )
            {
            }
        }
        if ( dataInputStream != null )
        {
            try
            {
                dataInputStream.close();
            }
            catch ( IOException ex2 )
            {
            }
        }
        if ( httpConnection != null )
        {
            try
            {
                httpConnection.close();
                return;
            }
            catch ( IOException ex3 )
            {
                return;
            }
        }
    }

    public static void freeSound()
    {
        if ( ScoreManager.m_MIDIplayer != null && ScoreManager.m_MIDIplayer != null )
        {
            try
            {
                // Releases the player's resources before closing it and forgets the loaded sample
                // index, so the next playSample builds a new player.
                ScoreManager.m_MIDIplayer.deallocate();
                ScoreManager.m_MIDIplayer.close();
                ScoreManager.m_MIDIplayer = null;
                ScoreManager.m_currentSampleIdx = -1;
                return;
            }
            catch ( Throwable t )
            {
            }
        }
    }

    public static boolean hasScoreWaiting()
    {
        // True while a table score waits in slot 9 for commitTableScore or submission.
        if ( ( ScoreManager.pendingScoreFlags & 0x200 ) == 0x0 )
        {
            return false;
        }
        return true;
    }

    public static int getModeScore( final int mode )
    {
        final int score = modeHighscores[ mode ];
        // Reports a never-played mode (-1) as 0.
        if ( score == -1 )
        {
            return 0;
        }
        return score;
    }

    public static boolean submitModeScore( final int mode, final int score )
    {
        boolean improved = false;
        // Modes 6 to 12 map to tables 1 to 7, so mode 9 gives table 4.
        currentTable = 1 + ( mode - 6 );
        // The result tells only whether the mode's best rose; the score can still enter its table
        // through markTableScore when it does not.
        if ( score > modeHighscores[ mode ] )
        {
            modeHighscores[ mode ] = score;
            improved = true;
        }
        markTableScore( currentTable, score );
        updateBestTotal();
        save();
        return improved;
    }

    public static boolean submitSurvivalScore( final int score )
    {
        boolean improved = false;
        // Survival scores always belong to table 8.
        currentTable = 8;
        if ( score > ScoreManager.survivalBest )
        {
            improved = true;
            ScoreManager.survivalBest = score;
        }
        markTableScore( 8, score );
        updateBestTotal();
        save();
        return improved;
    }

    public static boolean loadSound( final int sample )
    {
        String type = null;
        int i = 0;
        while ( i < ScoreManager.extensions.length )
        {
            ByteArrayOutputStream os = null;
            byte[] data = null;
            InputStream stream = null;
            // Every extension is tried in order and the loop stops at the first resource that can
            // be read; a missing resource leaves the stream null, the read throws, and the slot
            // stays null.
            final String path = new StringBuffer().append( "/" ).append( ScoreManager.sampleNames[ sample ] ).append( ScoreManager.extensions[ i ] ).toString();
            try
            {
                stream = "".getClass().getResourceAsStream( path );
                os = new ByteArrayOutputStream();
                for ( int b = stream.read(); b >= 0; b = stream.read() )
                {
                    os.write( b );
                }
                data = os.toByteArray();
            }
            catch ( Exception ex )
            {
            }
            finally
            {
                try
                {
                    if ( stream != null )
                    {
                        stream.close();
                    }
                    if ( os != null )
                    {
                        os.close();
                    }
                }
                catch ( IOException ex2 )
                {
                }
            }
            ScoreManager.m_sampleData[ sample ] = data;
            if ( ScoreManager.m_sampleData[ sample ] != null )
            {
                break;
            }
            i++;
        }
        if ( ScoreManager.m_sampleData[ sample ] != null )
        {
            // The type follows the extension that matched: wav, mid, or no extension for
            // audio/amr.
            if ( !ScoreManager.extensions[ i ].endsWith( "wav" ) )
            {
                if ( !ScoreManager.extensions[ i ].endsWith( "mid" ) )
                {
                    if ( ScoreManager.extensions[ i ].endsWith( "" ) )
                    {
                        type = "audio/amr";
                    }
                }
                else
                {
                    type = "audio/midi";
                }
            }
            else
            {
                type = "audio/x-wav";
            }
            System.out.println( new StringBuffer().append( "type: " ).append( type ).toString() );
            ScoreManager.sampleTypes[ sample ] = type;
            try
            {
                int volume = 80;
                ScoreManager.s_sampleLoops[ sample ] = 1;
                // Sample 0, the music, plays at volume 80 and every other sample at 100.
                if ( sample > 0 )
                {
                    volume = 100;
                }
                ScoreManager.s_volumes[ sample ] = volume;
            }
            catch ( Exception ex4 )
            {
                System.out.println( new StringBuffer().append( "err " ).append( ex4.toString() ).toString() );
            }
            System.gc();
            return true;
        }
        return false;
    }

    // Worker thread: takes queued requests (urgent ones first) and runs them against the server
    public void run()
    {
        while ( true )
        {
            ShotInfo request;
            int type;
            MainCanvas target;
            int requestId;
            synchronized ( this )
            {
                // Waits on this object's monitor; every request method adds to a queue and then
                // calls notify.
                while ( pendingRequests.size() == 0 && urgentRequests.size() == 0 )
                {
                    try
                    {
                        wait();
                    }
                    catch ( InterruptedException ex )
                    {
                    }
                }
                if ( urgentRequests.size() != 0 )
                {
                    request = (ShotInfo)urgentRequests.elementAt( 0 );
                    type = request.type;
                    target = request.target;
                    requestId = request.id;
                    urgentRequests.removeElementAt( 0 );
                }
                else
                {
                    // urgentWaiting is lowered only when the urgent queue is empty and a normal
                    // request is taken.
                    urgentWaiting = false;
                    request = (ShotInfo)pendingRequests.elementAt( 0 );
                    type = request.type;
                    target = request.target;
                    requestId = request.id;
                    pendingRequests.removeElementAt( 0 );
                }
                // A cancel made while idle does not hold for a request queued after it.
                stopRequested = false;
            }
            switch ( type )
            {
                // Fetches 5 rows of one table starting at request.value for request.name; a
                // negative first reply int discards the response, and a negative readFrom result
                // is passed to onIndexChanged.
                case -1:
                {
                    HttpConnection httpConnection = null;
                    final String name = request.name;
                    DataInputStream dataInputStream = null;
                    final int start = request.value;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream response = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "getHighScore" );
                        dataOutputStream.writeInt( start );
                        dataOutputStream.writeInt( 5 );
                        dataOutputStream.writeUTF( name != null ? name : "" );
                        response = openResponseStream( httpConnection );
                        dataInputStream = response;
                        if ( response.readInt() < 0 )
                        {
                            response.close();
                            response = null;
                        }
                    }
                    catch ( Exception ex )
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                        response = null;
                        dataOutputStream = null;
                        httpConnection = null;
                    }
                    finally
                    {
                        // The output stream and connection are closed once the reply stream is
                        // open, since the reply is read from its own stream afterwards.
                        closeAll( null, dataOutputStream, httpConnection );
                    }
                    try
                    {
                        if ( !stopRequested )
                        {
                            final int result = new StateNode().readFrom( response, name );
                            response.readUTF();
                            if ( result <= -1 )
                            {
                                target.onIndexChanged( result );
                            }
                        }
                    }
                    catch ( Throwable t )
                    {
                    }
                    finally
                    {
                        try
                        {
                            response.close();
                        }
                        catch ( Throwable t2 )
                        {
                        }
                    }
                    break;
                }
                // Sends one getHighScore command per table name in a single request and then reads
                // one result per table, each preceded by an int; the first failure goes to
                // onIndexChanged and stops, otherwise all tables go to onScoresReceived with the
                // start row.
                case -9:
                {
                    final int start = request.value;
                    final int rows = request.rows;
                    final String[] tableNames = request.tableNames;
                    final int length = request.tableNames.length;
                    HttpConnection httpConnection = null;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, length );
                        for ( int i = 0; i < length; ++i )
                        {
                            dataOutputStream.writeUTF( "getHighScore" );
                            dataOutputStream.writeInt( start );
                            dataOutputStream.writeInt( rows );
                            final String scoreName = tableNames[ i ] == null ? "" : tableNames[ i ];
                            dataOutputStream.writeUTF( scoreName );
                        }
                        dataInputStream = openResponseStream( httpConnection );
                    }
                    catch ( Exception ex5 )
                    {
                        dataInputStream = null;
                    }
                    finally
                    {
                        // Host limit: MicroEmulator's close() disconnects, so the connection is closed after the reply is read.
                        closeAll( null, dataOutputStream, null );
                    }
                    try
                    {
                        if ( !stopRequested )
                        {
                            final StateNode[] tables = new StateNode[ request.tableNames.length ];
                            boolean failed = false;
                            for ( int i = 0; i < request.tableNames.length && !failed; i++ )
                            {
                                tables[ i ] = new StateNode();
                                int result = -1;
                                if ( dataInputStream != null )
                                {
                                    dataInputStream.readInt();
                                    result = tables[ i ].readFrom( dataInputStream, request.tableNames[ i ] );
                                }
                                if ( dataInputStream == null || result <= -1 )
                                {
                                    target.onIndexChanged( result );
                                    failed = true;
                                }
                            }
                            if ( !failed )
                            {
                                target.onScoresReceived( tables, start );
                            }
                        }
                    }
                    catch ( Throwable t2 )
                    {
                    }
                    finally
                    {
                        try
                        {
                            closeAll( dataInputStream, null, httpConnection );
                        }
                        catch ( Throwable t3 )
                        {
                        }
                    }
                    break;
                }
                // Looks up the stored nickname: a positive result passes it to onMessage, anything
                // else passes the code to onPointerEvent, which gets 0 when the request failed
                // before a reply.
                case -2:
                {
                    final StringBuffer buffer = new StringBuffer();
                    int result = 0;
                    HttpConnection httpConnection = null;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "LookupUserProp" );
                        dataOutputStream.writeUTF( "nickname" );
                        dataInputStream = openResponseStream( httpConnection );
                        result = dataInputStream.readInt();
                        buffer.append( dataInputStream.readUTF() );
                    }
                    catch ( Exception e )
                    {
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        if ( result > 0 )
                        {
                            target.onMessage( buffer.toString() );
                        }
                        else
                        {
                            target.onPointerEvent( result );
                        }
                    }
                    break;
                }
                // Stores a new nickname on the server; the reply code is read but not reported to
                // the target.
                case -3:
                {
                    final String name = request.name;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    HttpConnection httpConnection = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "SetUserProp" );
                        dataOutputStream.writeUTF( "nickname" );
                        dataOutputStream.writeUTF( name );
                        dataInputStream = openResponseStream( httpConnection );
                        dataInputStream.readInt();
                    }
                    catch ( Exception e )
                    {
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    break;
                }
                // Asks for recommendations: a positive reply carries a count and that many strings
                // for onListLoaded, while any failure or non-positive reply calls onShow.
                case -5:
                {
                    DataInputStream dataInputStream = null;
                    DataOutputStream dataOutputStream = null;
                    HttpConnection httpConnection = null;
                    Vector vector = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "M7RecommendGame" );
                        dataInputStream = openResponseStream( httpConnection );
                        if ( dataInputStream.readInt() > 0 )
                        {
                            final int count = dataInputStream.readInt();
                            vector = new Vector( count );
                            for ( int i = 0; i < count; ++i )
                            {
                                vector.addElement( dataInputStream.readUTF() );
                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        vector = null;
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        if ( vector != null )
                        {
                            target.onListLoaded( vector );
                        }
                        else
                        {
                            target.onShow();
                        }
                    }
                    break;
                }
                // A positive reply carries a count followed by that many key and value string
                // pairs, read into a hashtable.
                case -7:
                {
                    final String name = request.name;
                    Hashtable table = null;
                    HttpConnection httpConnection = null;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "M7GetUserStats" );
                        dataOutputStream.writeUTF( name );
                        dataInputStream = openResponseStream( httpConnection );
                        if ( dataInputStream.readInt() > 0 )
                        {
                            int j = 0;
                            final int count = dataInputStream.readInt();
                            table = new Hashtable( count );
                            while ( j < count )
                            {
                                ++j;
                                table.put( dataInputStream.readUTF(), dataInputStream.readUTF() );
                            }
                        }
                    }
                    catch ( Exception ex3 )
                    {
                        table = null;
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    break;
                }
                // Submits one score with a name and label; a non-negative reply code and its
                // message go to onStringSelected with the request id, and a failure, whose code
                // stays -1, goes to onKeyEvent.
                case -8:
                {
                    final StringBuffer reply = new StringBuffer();
                    final int bestScore = request.value;
                    String entryName = request.name;
                    String label = request.label;
                    HttpConnection httpConnection = null;
                    DataOutputStream os = null;
                    DataInputStream inputStream = null;
                    int returnCode = -1;
                    try
                    {
                        httpConnection = openConnection();
                        os = openPostStream( httpConnection, 1 );
                        os.writeUTF( "addHighScore" );
                        os.writeInt( bestScore );
                        if ( entryName == null )
                        {
                            entryName = "";
                        }
                        os.writeUTF( entryName );
                        if ( label == null )
                        {
                            label = "";
                        }
                        os.writeUTF( label );
                        inputStream = openResponseStream( httpConnection );
                        returnCode = inputStream.readInt();
                        reply.append( inputStream.readUTF() );
                    }
                    catch ( Exception e )
                    {
                    }
                    finally
                    {
                        closeAll( inputStream, os, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        if ( returnCode >= 0 )
                        {
                            target.onStringSelected( requestId, returnCode, reply.toString() );
                        }
                        else
                        {
                            target.onKeyEvent( requestId );
                        }
                    }
                    break;
                }
                // Sends one addHighScore per table row; each reply gives a rank that replaces that
                // row's score in indices, followed by a label string only when the rank is
                // non-negative. The last non-negative rank decides between onItemSelected and
                // onKeyEvent.
                case -10:
                {
                    final StateNode table = request.table;
                    int lastRank = -1;
                    HttpConnection httpConnection = null;
                    DataOutputStream os = null;
                    DataInputStream inputStream = null;
                    try
                    {
                        httpConnection = openConnection();
                        os = openPostStream( httpConnection, table.count );
                        for ( int k = 0; k < table.count; ++k )
                        {
                            os.writeUTF( "addHighScore" );
                            os.writeInt( table.indices[ k ] );
                            os.writeUTF( table.keys[ k ] != null ? table.keys[ k ] : "" );
                            os.writeUTF( table.labels[ k ] != null ? table.labels[ k ] : "" );
                        }
                        inputStream = openResponseStream( httpConnection );
                        for ( int i = 0; i < table.count; ++i )
                        {
                            final int rank = inputStream.readInt();
                            table.indices[ i ] = rank;
                            if ( rank >= 0 )
                            {
                                lastRank = rank;
                                table.labels[ i ] = inputStream.readUTF();
                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        closeAll( inputStream, os, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        if ( lastRank >= 0 )
                        {
                            target.onItemSelected( requestId, lastRank, table );
                        }
                        else
                        {
                            target.onKeyEvent( requestId );
                        }
                    }
                    break;
                }
                // Registers a user name with an optional label; a reply code of 0 or less,
                // including a failed request, goes to onTextEvent with the message, and a positive
                // code to onPairEvent with the name.
                case -6:
                {
                    final String name = request.name;
                    final String label = request.label;
                    final StringBuffer status = new StringBuffer();
                    HttpConnection httpConnection = null;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    int returnCode = 0;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "REGISTERUSER" );
                        dataOutputStream.writeUTF( name );
                        if ( label != null )
                        {
                            dataOutputStream.writeUTF( label );
                        }
                        dataInputStream = openResponseStream( httpConnection );
                        returnCode = dataInputStream.readInt();
                        status.append( dataInputStream.readUTF() );
                    }
                    catch ( Exception e )
                    {
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        final String statusMsg = status.toString();
                        if ( returnCode <= 0 )
                        {
                            target.onTextEvent( statusMsg, returnCode );
                        }
                        else
                        {
                            target.onPairEvent( name, statusMsg );
                        }
                    }
                    break;
                }
                // Sends a rating with an optional name; a positive reply goes to onTimerTick and
                // anything else, including failure, to onHide.
                case -4:
                {
                    int result = 0;
                    final int rating = request.value;
                    final String name = request.name;
                    DataOutputStream dataOutputStream = null;
                    DataInputStream dataInputStream = null;
                    HttpConnection httpConnection = null;
                    try
                    {
                        httpConnection = openConnection();
                        dataOutputStream = openPostStream( httpConnection, 1 );
                        dataOutputStream.writeUTF( "RATEGAME" );
                        dataOutputStream.writeInt( rating );
                        if ( name != null )
                        {
                            dataOutputStream.writeUTF( name );
                        }
                        dataInputStream = openResponseStream( httpConnection );
                        result = dataInputStream.readInt();
                    }
                    catch ( Exception ex )
                    {
                        result = 0;
                    }
                    finally
                    {
                        closeAll( dataInputStream, dataOutputStream, httpConnection );
                    }
                    if ( !stopRequested )
                    {
                        if ( result > 0 )
                        {
                            target.onTimerTick( result );
                        }
                        else
                        {
                            target.onHide();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Cleared after every request so a cancel does not carry over to the next one.
            stopRequested = false;
        }
    }

    // Draws the loading progress bar and the key prompt
    public static void drawLoading( final Graphics graphics, final int width, final int height )
    {
        // Progress is clamped to loadTotal and jumps to full once no counted task bit remains.
        if ( loadProgress > loadTotal || ( loadTasks & 0x31717 ) == 0 )
        {
            loadProgress = loadTotal;
        }
        if ( !isWaitingForKey() )
        {
            TextRenderer.pushClipRect( graphics, barLeft, barTop, barRight, barBottom );
            // The bar spans the middle 80% of the width near the bottom: width 240 gives left 24
            // and right 216.
            barLeft = width / 10;
            barRight = width - barLeft;
            barTop = height * 95 / 100;
            barBottom = barTop + height * 4 / 100;
            graphics.setColor( 811858 );
            graphics.fillRect( barLeft, barTop, barRight - barLeft, barBottom - barTop );
            // Progress is scaled to the bar's inner width; with the 192-pixel bar above (190
            // inner), 3 of 12 steps gives 3 * 190 / 12 = 47 pixels.
            final int filled = loadProgress * ( barRight - barLeft - 2 ) / loadTotal;
            graphics.setColor( 10168874 );
            graphics.fillRect( barLeft + 1, barTop + 1, filled, barBottom - ( barTop + 2 ) );
            TextRenderer.popClip( graphics );
        }
        // Text is drawn only once the strings are loaded: the wrapped hint while a hint is shown,
        // and chunk 0 at the bar's top edge while not waiting for a key.
        if ( stringsLoaded() )
        {
            if ( waitForKey )
            {
                TextRenderer.drawWrappedRows( graphics, width >> 1, CharacterScreen.centerY, 1 );
            }
            if ( !isWaitingForKey() && CharacterScreen.splashIndex != 0 )
            {
                TextRenderer.drawChunk( graphics, 0, width >> 1, barTop, 0, 33 );
            }
        }
    }

    public static int playSample( final int sample )
    {
        if ( CharacterScreen.soundEnabled )
        {
            try
            {
                // A different sample stops and frees the current player, then builds a new one
                // from the stored bytes, type and volume; a sample never loaded fails here and
                // yields -1, with the old player already released.
                if ( ScoreManager.m_currentSampleIdx != sample )
                {
                    stopSound();
                    freeSound();
                    final ByteArrayInputStream stream = new ByteArrayInputStream( m_sampleData[ sample ] );
                    m_MIDIplayer = Manager.createPlayer( stream, ScoreManager.sampleTypes[ sample ] );
                    m_MIDIplayer.realize();
                    m_MIDIplayer.prefetch();
                    ( (VolumeControl)m_MIDIplayer.getControl( "VolumeControl" ) ).setLevel( s_volumes[ sample ] );
                    stream.close();
                }
                else if ( isPlaying( sample ) )
                {
                    return sample;
                }
                ScoreManager.playStart = System.currentTimeMillis();
                m_MIDIplayer.start();
                // The index is recorded only after start succeeds, so isPlaying reflects the
                // player that is actually running.
                ScoreManager.m_currentSampleIdx = sample;
                return sample;
            }
            catch ( Throwable t )
            {
            }
        }
        return -1;
    }

    // Enters the waiting table score into the local table of the current mode
    public static int commitTableScore()
    {
        // Inserts the waiting score into currentTable, placing it above equal scores: with rows
        // 500, 400, 300, 200, 100 a score of 300 lands in row 2 and the old 300 moves to row 3.
        // The row is handed to NameInputScreen.newScoreRow, and the result is the table, or 0 when
        // nothing is waiting.
        if ( hasScoreWaiting() )
        {
            int n;
            for ( n = 4; n > 0 && highscoreScores[ currentTable ][ n - 1 ] <= pendingScores[ 9 ]; --n )
            {
                highscoreScores[ currentTable ][ n ] = highscoreScores[ currentTable ][ n - 1 ];
                highscoreNames[ currentTable ][ n ] = new String( highscoreNames[ currentTable ][ n - 1 ] );
            }
            highscoreScores[ currentTable ][ n ] = pendingScores[ 9 ];
            highscoreNames[ currentTable ][ n ] = new String( nickname );
            NameInputScreen.newScoreRow = n;
            save();
            return currentTable;
        }
        return 0;
    }

    public synchronized void requestRecommendations( final MainCanvas target )
    {
        checkDeferred( target, deferring );
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -5;
        request.target = target;
        request.id = ++m_requestCounter;
        // Recommendation requests always join the normal queue.
        pendingRequests.addElement( request );
        notify();
    }

    public synchronized void requestNickname( final MainCanvas target )
    {
        // Like the other request methods this runs under the monitor that run() waits on, so queue
        // and notify happen together.
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -2;
        request.target = target;
        request.id = ++m_requestCounter;
        pendingRequests.addElement( request );
        notify();
    }

    public synchronized void setNickname( final String name, final MainCanvas target )
    {
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -3;
        request.target = target;
        request.name = name;
        request.id = ++m_requestCounter;
        pendingRequests.addElement( request );
        notify();
    }

    public synchronized void queueRegister( final String name, final String label, final MainCanvas target )
    {
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -6;
        request.target = target;
        request.name = name;
        request.label = label;
        request.id = ++m_requestCounter;
        pendingRequests.addElement( request );
        notify();
    }

    public synchronized int submitTable( final StateNode table, final MainCanvas target )
    {
        checkDeferred( target, deferring );
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -10;
        request.target = target;
        request.table = table;
        request.id = ++m_requestCounter;
        // While deferring is set the request goes to the urgent queue, which the worker serves
        // first; the returned id matches the requestId of the later onItemSelected or onKeyEvent.
        if ( !deferring )
        {
            pendingRequests.addElement( request );
        }
        else
        {
            urgentWaiting = true;
            urgentRequests.addElement( request );
        }
        notify();
        return m_requestCounter;
    }

    public synchronized void queueFetchScores( final int start, final int rows, final MainCanvas target, final int[] tables )
    {
        checkDeferred( target, deferring );
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -9;
        request.target = target;
        // Table indices become mode names here, so indices {0, 8} fetch the tables named by
        // StateNode.modeNames[0] and [8].
        request.tableNames = new String[ tables.length ];
        for ( int i = 0; i < tables.length; i++ )
        {
            request.tableNames[ i ] = StateNode.modeNames[ tables[ i ] ];
        }
        request.value = start;
        request.rows = rows;
        request.id = ++m_requestCounter;
        pendingRequests.addElement( request );
        notify();
    }

    public synchronized void rateGame( final int rating, final String name, final MainCanvas target )
    {
        checkDeferred( target, deferring );
        final ShotInfo request = new ShotInfo( this, null );
        request.type = -4;
        request.target = target;
        request.value = rating;
        request.name = name;
        request.id = ++m_requestCounter;
        // Follows the same queue choice as submitTable.
        if ( !deferring )
        {
            pendingRequests.addElement( request );
        }
        else
        {
            urgentWaiting = true;
            urgentRequests.addElement( request );
        }
        notify();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow( final Throwable thrown ) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged;
        // callers write throw rethrow(t) so their own flow analysis sees the method end there.
        throw (T)thrown;
    }
}
