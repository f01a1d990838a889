// A plain stand-in for the game's online community server, which is not part of this project.
// It speaks the wire format the client writes and reads (ScoreManager.openPostStream,
// openResponseStream and the request cases of ScoreManager.run),
// listens on 127.0.0.1 only, and keeps users, nicknames, scores and ratings in memory while it
// runs. Start it with: java -cp target/classes server.CommunityServer [port]   (default 8642)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommunityServer {
    public static final int DEFAULT_PORT = 8642;
    /** First int of every request body. */
    public static final int MAGIC = 100001;
    /** The table names the client uses (StateNode.modeNames). */
    public static final String[] TABLES = {"GLOBAL", "CHALLENGE1", "CHALLENGE2", "CHALLENGE3",
            "CHALLENGE4", "CHALLENGE5", "CHALLENGE6", "CHALLENGE7", "SURVIVAL"};
    /** LookupUserProp result for a property that was never set: the client shows no error. */
    public static final int NOT_FOUND = -40;

    /** One row of a table: a user's best score. */
    private static final class Entry {
        final String userId;
        int score;
        String label;

        Entry(String userId) {
            this.userId = userId;
        }
    }

    private final HttpServer http;
    /** Per table, best first; equal scores keep the order in which they were reached. */
    private final Map<String, List<Entry>> tables = new HashMap<String, List<Entry>>();
    /** Per user id, its properties ("nickname" among them). */
    private final Map<String, Map<String, String>> props = new HashMap<String, Map<String, String>>();
    /** Per user id, the last rating given. */
    private final Map<String, Integer> ratings = new LinkedHashMap<String, Integer>();

    public CommunityServer(int port) throws IOException {
        for (int i = 0; i < TABLES.length; i++) {
            tables.put(TABLES[i], new ArrayList<Entry>());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CommunityServer server = new CommunityServer(port);
        server.start();
        System.out.println("Community server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                reply = answer(readAll(exchange.getRequestBody()));
            } catch (IOException e) {
                System.out.println("bad request: " + e);
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Answers one POST body; throws IOException for a body the client would not send. */
    synchronized byte[] answer(byte[] body) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(body);
        DataInputStream in = new DataInputStream(bytes);
        if (in.readInt() != MAGIC) {
            throw new IOException("not a community request");
        }
        String user = in.readUTF();
        int device = in.readInt();
        int game = in.readInt();
        String lang = in.readUTF();
        in.readInt();
        int count = in.readInt();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // Header: read and ignored by the client.
        out.writeLong(System.currentTimeMillis());
        out.writeInt(MAGIC);
        out.writeUTF(lang);
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            String command = in.readUTF();
            boolean last = i == count - 1;
            String log = "user " + user + " (device " + device + ", game " + game + "): " + command;
            if ("addHighScore".equals(command)) {
                int score = in.readInt();
                String table = in.readUTF();
                log += " " + table + " " + score;
                addHighScore(user, score, table, in.readUTF(), out);
            } else if ("getHighScore".equals(command)) {
                int start = in.readInt();
                int rows = in.readInt();
                String table = in.readUTF();
                log += " " + table + " start " + start + " count " + rows;
                getHighScore(user, start, rows, table, out);
            } else if ("REGISTERUSER".equals(command)) {
                String name = in.readUTF();
                log += " " + name;
                // An optional second field (a code) follows only when the client has one.
                if (last && bytes.available() > 0) {
                    log += " code " + in.readUTF();
                }
                register(user, name, out);
            } else if ("LookupUserProp".equals(command)) {
                String key = in.readUTF();
                String value = prop(user, key);
                log += " " + key + " -> " + value;
                out.writeInt(value != null ? 1 : NOT_FOUND);
                out.writeUTF(value != null ? value : "");
            } else if ("SetUserProp".equals(command)) {
                String key = in.readUTF();
                String value = in.readUTF();
                log += " " + key + " " + value;
                setProp(user, key, value);
                out.writeInt(1);
            } else if ("RATEGAME".equals(command)) {
                int rating = in.readInt();
                log += " " + rating;
                if (last && bytes.available() > 0) {
                    in.readUTF();
                }
                // The client shows the rating it gets back (1..10, 1..5 for IPC); 0 is a refusal.
                if (rating >= 1 && rating <= 10) {
                    ratings.put(user, rating);
                    out.writeInt(rating);
                } else {
                    out.writeInt(0);
                }
            } else if ("M7RecommendGame".equals(command)) {
                // The players the game can be recommended to: everyone else with a nickname.
                List<String> others = new ArrayList<String>();
                for (Map.Entry<String, Map<String, String>> e : props.entrySet()) {
                    if (!e.getKey().equals(user) && e.getValue().get("nickname") != null) {
                        others.add(e.getValue().get("nickname"));
                    }
                }
                out.writeInt(1);
                out.writeInt(others.size());
                for (String name : others) {
                    out.writeUTF(name);
                }
            } else if ("M7GetUserStats".equals(command)) {
                in.readUTF();
                userStats(user, out);
            } else {
                throw new IOException("unknown command " + command);
            }
            System.out.println(log);
        }
        out.flush();
        return reply.toByteArray();
    }

    /** Reply: int rank (1 = best; -1 for an unknown table), then, if ranked, UTF message. */
    private void addHighScore(String user, int score, String table, String label, DataOutputStream out)
            throws IOException {
        List<Entry> rows = tables.get(table);
        if (rows == null) {
            out.writeInt(-1);
            return;
        }
        Entry entry = find(rows, user);
        boolean better = entry == null || score > entry.score;
        if (entry == null) {
            entry = new Entry(user);
            rows.add(entry);
        }
        if (better) {
            entry.score = score;
            entry.label = label;
            rows.remove(entry);
            int at = 0;
            while (at < rows.size() && rows.get(at).score >= score) {
                at++;
            }
            rows.add(at, entry);
        }
        int rank = rows.indexOf(entry) + 1;
        out.writeInt(rank);
        out.writeUTF(table + ": " + score + (better ? "" : " (best " + entry.score + ")")
                + ", rank " + rank + " of " + rows.size());
    }

    /**
     * Reply (StateNode.readFrom after an int): int status, UTF table, int total, int the user's
     * rank (0 = none), int the user's row in this page (-1 = none), int n, n x {int rank, UTF name,
     * int score, UTF label}. start is the first row (0 = top); -1 asks for the page of count rows
     * around the user. An unknown table gets n = -1, which readFrom returns as a failure.
     */
    private void getHighScore(String user, int start, int count, String table, DataOutputStream out)
            throws IOException {
        List<Entry> rows = tables.get(table);
        if (rows == null || count < 0) {
            out.writeInt(-1);
            out.writeUTF(table);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(-1);
            out.writeInt(-1);
            return;
        }
        int own = rows.indexOf(find(rows, user));
        int first = start;
        int n = count;
        if (start == -1) {
            first = Math.max(0, Math.min(own - count / 2, rows.size() - count));
            if (own < 0) {
                n = 0;
            }
        }
        first = Math.max(0, Math.min(first, rows.size()));
        n = Math.min(n, rows.size() - first);
        out.writeInt(1);
        out.writeUTF(table);
        out.writeInt(rows.size());
        out.writeInt(own + 1);
        out.writeInt(own >= first && own < first + n ? own - first : -1);
        out.writeInt(n);
        for (int i = first; i < first + n; i++) {
            Entry e = rows.get(i);
            String name = prop(e.userId, "nickname");
            out.writeInt(i + 1);
            out.writeUTF(name != null ? name : e.userId);
            out.writeInt(e.score);
            out.writeUTF(e.label != null ? e.label : "");
        }
    }

    /** Reply: int code (1 = registered; -40 name taken, -41 empty name), UTF text shown. */
    private void register(String user, String name, DataOutputStream out) throws IOException {
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            out.writeInt(-41);
            out.writeUTF("Please enter a name.");
            return;
        }
        for (Map.Entry<String, Map<String, String>> e : props.entrySet()) {
            if (!e.getKey().equals(user) && trimmed.equalsIgnoreCase(e.getValue().get("nickname"))) {
                out.writeInt(-40);
                out.writeUTF("The name " + trimmed + " is already taken.");
                return;
            }
        }
        setProp(user, "nickname", trimmed);
        out.writeInt(1);
        out.writeUTF("Registered as " + trimmed + ".");
    }

    /** Reply: int 1, int k, k x {UTF key, UTF value}: the user's best per table, nickname, rating. */
    private void userStats(String user, DataOutputStream out) throws IOException {
        Map<String, String> stats = new LinkedHashMap<String, String>();
        if (prop(user, "nickname") != null) {
            stats.put("nickname", prop(user, "nickname"));
        }
        for (int i = 0; i < TABLES.length; i++) {
            Entry e = find(tables.get(TABLES[i]), user);
            if (e != null) {
                stats.put(TABLES[i], Integer.toString(e.score));
            }
        }
        if (ratings.containsKey(user)) {
            stats.put("rating", ratings.get(user).toString());
        }
        out.writeInt(1);
        out.writeInt(stats.size());
        for (Map.Entry<String, String> e : stats.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue());
        }
    }

    private static Entry find(List<Entry> rows, String user) {
        for (Entry e : rows) {
            if (e.userId.equals(user)) {
                return e;
            }
        }
        return null;
    }

    private String prop(String user, String key) {
        Map<String, String> map = props.get(user);
        return map != null ? map.get(key) : null;
    }

    private void setProp(String user, String key, String value) {
        Map<String, String> map = props.get(user);
        if (map == null) {
            map = new HashMap<String, String>();
            props.put(user, map);
        }
        map.put(key, value);
    }
}
