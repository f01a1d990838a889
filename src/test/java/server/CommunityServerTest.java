/*
 * Drives ScoreManager's network requests through a live MIDlet against a CommunityServer on a
 * local port, and checks which MainCanvas callback each request ends in and what it carries. The
 * anonymous MainCanvas puts each callback into a queue as its name followed by its arguments, and
 * next() takes them off one at a time, in the order they arrived. The tests build on each other's
 * server state. Test a registers user2 as Bob and user1 as Alice2, test b posts scores for users
 * 2..7, test c reads those rankings, and test h stops the server, so it has to run last.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainCanvas;
import unnamed.Phone;
import unnamed.ScoreManager;
import unnamed.StateNode;

/**
 * ScoreManager's own requests (its worker thread, openPostStream, openResponseStream and the reply
 * parsing of each case) against the stand-in, in the phone: the MIDlet runs on the community JAD
 * src/main/jad/wcp20083d-ipc.jad (user "user1"), with the entry point moved to the port the test
 * server got, and ScoreManager reads the JAD properties through it. The callbacks land on a
 * MainCanvas that records them. Other players post straight to the server, in the same format.
 * The tests share one server and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityServerTest {
    /**
     * The table ids 0..8, used to ask for all nine tables at once.
     */
    private static final int[] ALL = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Unbounded, so callbacks from the worker thread are kept in order until the test thread polls
     * for them.
     */
    private static final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    private static CommunityServer server;
    private static ScoreManager requests;
    private static MainCanvas target;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads it back through getPort(), so
        // the phone can only be started after the server.
        server = new CommunityServer(0);
        server.start();
        // This extra JAD property line points the entry point at the test server in place of the
        // JAD's own URL.
        Phone.start("wcp20083d-ipc.jad", "UNITYENTRYPOINT: " + url());
        // Each override records its callback name as element 0 and its arguments after it, which
        // is the layout next() and the tests index into.
        target = new MainCanvas(false) {
            public void onItemSelected(int id, int rank, StateNode table) { events.add(new Object[] {"onItemSelected", rank, table}); }
            public void onScoresReceived(StateNode[] tables, int start) { events.add(new Object[] {"onScoresReceived", tables, start}); }
            public void onMessage(String name) { events.add(new Object[] {"onMessage", name}); }
            public void onTextEvent(String text, int code) { events.add(new Object[] {"onTextEvent", text, code}); }
            public void onPairEvent(String name, String text) { events.add(new Object[] {"onPairEvent", name, text}); }
            public void onIndexChanged(int result) { events.add(new Object[] {"onIndexChanged", result}); }
            public void onKeyEvent(int id) { events.add(new Object[] {"onKeyEvent", id}); }
            public void onPointerEvent(int result) { events.add(new Object[] {"onPointerEvent", result}); }
            public void onTimerTick(int rating) { events.add(new Object[] {"onTimerTick", rating}); }
            public void onShow() { events.add(new Object[] {"onShow"}); }
            public void onHide() { events.add(new Object[] {"onHide"}); }
            public void onListLoaded(Vector list) { events.add(new Object[] {"onListLoaded", list}); }
        };
        // Created after Phone.start, because ScoreManager reads the JAD properties through the
        // running MIDlet.
        requests = new ScoreManager(Phone.midlet(), "en");
    }

    @AfterClass
    public static void stop() {
        Phone.stop();
        server.stop();
    }

    private static String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** The next callback, which must be the one named. */
    private static Object[] next(String callback) throws InterruptedException {
        // If nothing arrives within 10 seconds, poll returns null, and the assertion after it
        // fails with the name of the callback that was expected.
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no callback, expected " + callback, event != null);
        assertEquals(callback, event[0]);
        return event;
    }

    /** Sends the phone's pending scores, as fillPendingTable lays them out: table names and scores. */
    private static StateNode submit(Object... tablesAndScores) throws InterruptedException {
        // Pairs are read as name then score: submit("CHALLENGE1", 150, "GLOBAL", 900) gives count
        // 2, keys {CHALLENGE1, GLOBAL} and indices {150, 900}. The reply then replaces those
        // indices with ranks and fills in labels. With an odd number of arguments the last one is
        // dropped by the integer division.
        StateNode pending = new StateNode();
        pending.count = tablesAndScores.length / 2;
        pending.keys = new String[pending.count];
        pending.indices = new int[pending.count];
        pending.labels = new String[pending.count];
        for (int i = 0; i < pending.count; i++) {
            pending.keys[i] = (String)tablesAndScores[2 * i];
            pending.indices[i] = (Integer)tablesAndScores[2 * i + 1];
        }
        requests.submitTable(pending, target);
        StateNode result = (StateNode)next("onItemSelected")[2];
        // The reply is written into the node that was sent, not into a new one, so the callback
        // must pass back that very object.
        assertTrue(result == pending);
        return result;
    }

    /**
     * Another player's request, written as openPostStream and the request cases write it; returns
     * the reply after its header.
     */
    private static DataInputStream post(String user, Object... command) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)new URL(url()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // Fixed request header values, then the user, then the language, written in the same order
        // openPostStream writes them. The command's own fields follow.
        out.writeInt(100001);
        out.writeUTF(user);
        out.writeInt(2);
        out.writeInt(1);
        out.writeUTF("en");
        out.writeInt(0);
        out.writeInt(1);
        // Strings go out as writeUTF and everything else is cast to Integer, so only String and
        // Integer fields can be used here.
        for (Object field : command) {
            if (field instanceof String) {
                out.writeUTF((String)field);
            } else {
                out.writeInt((Integer)field);
            }
        }
        // Closing the output ends the request body, which must happen before the response code is
        // read.
        out.close();
        assertEquals(200, connection.getResponseCode());
        DataInputStream in = new DataInputStream(connection.getInputStream());
        // Skips the reply header (a long, an int, a UTF string and an int), leaving the stream at
        // the first field of the command's reply.
        in.readLong();
        in.readInt();
        in.readUTF();
        in.readInt();
        return in;
    }

    /** The pages of the given tables, through ScoreManager's case -9 (start -1: around the player). */
    private static StateNode[] fetch(int start, int count, int... tables) throws InterruptedException {
        // The third element of the callback echoes start. The array holds one page per requested
        // table, in the order the tables were asked for.
        requests.queueFetchScores(start, count, target, tables);
        Object[] event = next("onScoresReceived");
        assertEquals(start, event[2]);
        StateNode[] result = (StateNode[])event[1];
        assertEquals(tables.length, result.length);
        return result;
    }

    @Test
    public void a_registersAndLooksUpTheNickname() throws Exception {
        requests.requestNickname(target);
        // Before user1 registers, the lookup reports NOT_FOUND through onPointerEvent and not
        // through onMessage.
        assertEquals(CommunityServer.NOT_FOUND, next("onPointerEvent")[1]);

        // user2 registers "Bob" directly. The request for "bob" below is then refused with code
        // -40, which shows that names clash regardless of case.
        assertEquals(1, post("user2", "REGISTERUSER", "Bob").readInt());
        requests.queueRegister("bob", null, target);
        Object[] taken = next("onTextEvent");
        assertEquals("The name bob is already taken.", taken[1]);
        assertEquals(-40, taken[2]);

        requests.queueRegister("Alice", null, target);
        Object[] registered = next("onPairEvent");
        assertEquals("Alice", registered[1]);
        assertEquals("Registered as Alice.", registered[2]);
        requests.requestNickname(target);
        assertEquals("Alice", next("onMessage")[1]);

        requests.setNickname("Alice2", target);
        requests.requestNickname(target);
        assertEquals("Alice2", next("onMessage")[1]);
    }

    @Test
    public void b_ranksSubmittedScores() throws Exception {
        // Users 2..7 post CHALLENGE1 scores 200..700 and GLOBAL scores 20..70. With user1 there
        // are 7 players, so 150 ranks 7th of 7 and 900 ranks 1st of 7.
        for (int i = 2; i <= 7; i++) {
            post("user" + i, "addHighScore", 100 * i, "CHALLENGE1", "");
            post("user" + i, "addHighScore", 10 * i, "GLOBAL", "");
        }
        StateNode result = submit("CHALLENGE1", 150, "GLOBAL", 900);
        assertEquals(7, result.indices[0]);
        assertEquals("CHALLENGE1: 150, rank 7 of 7", result.labels[0]);
        assertEquals(1, result.indices[1]);
        assertEquals("GLOBAL: 900, rank 1 of 7", result.labels[1]);
        // A lower score keeps the best.
        result = submit("CHALLENGE1", 120);
        assertEquals(7, result.indices[0]);
        assertEquals("CHALLENGE1: 120 (best 150), rank 7 of 7", result.labels[0]);
    }

    @Test
    public void c_listsTopAndAroundPages() throws Exception {
        // In a top page, values holds ranks 1..5 (users 7..3, scoring 700..300), flags and bits
        // hold the player count 7, and revision is -1. Table 2 has no entries, so its count and
        // bits are 0.
        StateNode[] tables = fetch(0, 5, ALL);
        StateNode challenge1 = tables[1];
        assertEquals("CHALLENGE1", challenge1.name);
        assertEquals(5, challenge1.count);
        assertEquals(7, challenge1.flags);
        assertEquals(7, challenge1.bits);
        assertEquals(-1, challenge1.revision);
        assertEquals(1, challenge1.values[0]);
        assertEquals("user7", challenge1.keys[0]);
        assertEquals(700, challenge1.indices[0]);
        assertEquals(5, challenge1.values[4]);
        assertEquals("user3", challenge1.keys[4]);
        assertEquals(300, challenge1.indices[4]);
        assertEquals(0, tables[0].revision);
        assertEquals("Alice2", tables[0].keys[0]);
        assertEquals(0, tables[2].count);
        assertEquals(0, tables[2].bits);
        assertEquals(-1, tables[2].revision);

        // A page around the player covers ranks 3..7: user5, user4, user3, Bob (user2, 200) and
        // Alice2 (150). revision 4 is the player's slot in that page. Players without a nickname
        // are listed under their user name.
        StateNode around = fetch(-1, 5, 1)[0];
        assertEquals(5, around.count);
        assertEquals(7, around.bits);
        assertEquals(4, around.revision);
        assertEquals(3, around.values[0]);
        assertEquals("Bob", around.keys[3]);
        assertEquals(7, around.values[4]);
        assertEquals("Alice2", around.keys[4]);
        assertEquals(150, around.indices[4]);

        // A higher score moves the player up.
        assertEquals(2, submit("CHALLENGE1", 650).indices[0]);
        // After 650 the player is 2nd, behind 700. A one-entry page around the player is just that
        // entry, with revision 0.
        StateNode own = fetch(-1, 1, 1)[0];
        assertEquals(1, own.count);
        assertEquals(0, own.revision);
        assertEquals(2, own.values[0]);
        assertEquals(650, own.indices[0]);
    }

    @Test
    public void e_echoesTheRating() throws Exception {
        // A rating of 4 is echoed back through onTimerTick, while 11 ends in onHide with no echo.
        requests.rateGame(4, null, target);
        assertEquals(4, next("onTimerTick")[1]);
        requests.rateGame(11, null, target);
        next("onHide");
    }

    @Test
    public void f_recommendsToTheOtherPlayers() throws Exception {
        requests.requestRecommendations(target);
        // Of the other players only user2 has a nickname, and the list holds just "Bob".
        Vector others = (Vector)next("onListLoaded")[1];
        assertEquals(1, others.size());
        assertEquals("Bob", others.elementAt(0));
    }

    @Test
    public void h_failsWhenTheServerIsDown() throws Exception {
        // With the server down, each request ends in its own failure callback: a fetch gives
        // onIndexChanged(-1), a lookup gives onPointerEvent(0), a registration gives onTextEvent
        // with code 0, a submission gives onKeyEvent, a rating gives onHide, and recommendations
        // give onShow.
        server.stop();
        requests.queueFetchScores(0, 5, target, ALL);
        assertEquals(-1, next("onIndexChanged")[1]);
        requests.requestNickname(target);
        assertEquals(0, next("onPointerEvent")[1]);
        requests.queueRegister("Carol", null, target);
        assertEquals(0, next("onTextEvent")[2]);
        requests.submitTable(new StateNode(), target);
        next("onKeyEvent");
        requests.rateGame(4, null, target);
        next("onHide");
        requests.requestRecommendations(target);
        next("onShow");
    }
}
