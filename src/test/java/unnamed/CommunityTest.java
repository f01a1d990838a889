/*
 * Plays the community build from its start screen through Phone, pressing keys and choosing texts
 * by id, and waits on the game's static state at each step. Every test gets its own
 * CommunityServer, started before the test and stopped after it together with the phone, so
 * registrations never carry over from one test to the next. The text asserts rely on the generated
 * "en" strings, where an id shows as "en<id>" with its placeholders filled in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

import server.CommunityServer;

/**
 * The community build (IPC JAD) against the server stand-in. After the sound prompt the
 * welcome screen 39 looks the nickname up; registration 42 sends the typed name and shows the
 * server's answer; the community menu rates the game (the rating comes back), recommends it and
 * shows the top scores of the nine tables. A CNG build registers with a code in a second field.
 */
public class CommunityTest {
	private CommunityServer server;

	@Before
	public void start() throws Exception {
		server = new CommunityServer(0);
		server.start();
	}

	@After
	public void stop() {
		Phone.stop();
		server.stop();
	}

	private String entryPoint() {
		return "UNITYENTRYPOINT: http://127.0.0.1:" + server.getPort() + "/";
	}

	/** The message on top, as laid out. */
	private static String shown() {
		// Joins the wrapped lines, trimmed, with single spaces, so a message spread over several
		// lines compares as one sentence.
		StringBuffer text = new StringBuffer();
		for (char[] line : TextRenderer.wrappedText) {
			text.append(text.length() > 0 ? " " : "").append(new String(line).trim());
		}
		return text.toString();
	}

	private static void waitForMessage(int type) {
		// Waits until exactly one message of this type is up and pendingRequest is -1, meaning the
		// reply has been handled.
		Phone.waitFor("message of type " + type, () -> GameCanvas2.messageCount == 1
				&& GameCanvas2.messageTypes[0] == type && WCP20083D.pendingRequest == -1, 10000);
	}

	@Test
	public void registersRatesAndListsTopScores() {
		Phone.start("wcp20083d-ipc.jad", entryPoint());
		Phone.waitFor("language choice (scene 24)", () -> CharacterScreen.currentState == 24, 15000);
		Phone.choose(319);
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("welcome (scene 39), nickname looked up", () -> CharacterScreen.currentState == 39
				&& WCP20083D.loginAttempted && GameCanvas2.messageCount == 0, 10000);
		assertEquals(11, TextRenderer.leftKeyId);

		Phone.choose(332);
		Phone.waitFor("registration (scene 42)", () -> CharacterScreen.currentState == 42, 5000);
		// This key sequence types the name the server confirms as "AL", and the left soft key
		// sends it.
		Phone.keys(Phone.NUM2, Phone.NUM5, Phone.NUM5, Phone.NUM5, Phone.STAR, Phone.SOFT_LEFT);
		waitForMessage(26);
		assertEquals("Registered as AL.", shown());
		assertEquals("AL", ScoreManager.nickname);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("title splash (scene 7)", () -> CharacterScreen.currentState == 7, 10000);
		Phone.waitFor("key prompt on the title", () -> TextRenderer.leftKeyId == 134, 20000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("main menu (scene 0)", () -> CharacterScreen.currentState == 0, 5000);

		Phone.choose(353);
		Phone.choose(335);
		Phone.choose(382);
		Phone.key(Phone.SOFT_LEFT);
		waitForMessage(26);
		// Text 338 has a $S0 placeholder, which is filled with the chosen rating label 382, giving
		// "en338 en382".
		assertEquals("en338 en382", shown());
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(16, CharacterScreen.currentState);

		StateNode pending = new StateNode();
		// A score of 70 for table 8 is submitted through a separate ScoreManager. The wait ends
		// once the reply has filled in the label.
		ScoreManager.setPendingScore(8, 1, 70);
		ScoreManager.fillPendingTable(pending);
		new ScoreManager(Phone.midlet(), "en").submitTable(pending, new MainCanvas(false));
		Phone.waitFor("time-attack score submitted", () -> pending.labels[0] != null, 5000);
		Phone.choose(366);
		Phone.waitFor("top scores (scene 34)", () -> CharacterScreen.currentState == 34, 10000);
		Phone.choose(176);
		assertEquals(36, CharacterScreen.currentState);
		StateNode survival = NameInputScreen.tables[8];
		assertEquals(1, survival.count);
		assertEquals("AL", survival.keys[0]);
		assertEquals(70, survival.indices[0]);
		assertEquals(0, survival.revision);

		GameCanvas2.startNetRequest(8); // Recommend, which no menu item raises
		waitForMessage(26);
		assertEquals("en336 Your buddy list is empty", shown());
	}

	@Test
	public void registersWithTheCode() {
		// The extra JAD line turns on the code field for registration. In this test the flow goes
		// straight to the sound prompt, with no language choice waited for.
		Phone.start("wcp20083d-ipc.jad", entryPoint(), "OPERATORCOMMUNITY: CNG");
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("welcome (scene 39), nickname looked up", () -> CharacterScreen.currentState == 39
				&& WCP20083D.loginAttempted && GameCanvas2.messageCount == 0, 10000);
		Phone.choose(332);
		Phone.waitFor("registration (scene 42)", () -> CharacterScreen.currentState == 42, 5000);
		// DOWN moves to the second field, where 1 and 2 make up the code that is later read back
		// as "12".
		Phone.keys(Phone.NUM2, Phone.DOWN, Phone.NUM1, Phone.NUM2, Phone.SOFT_LEFT);
		waitForMessage(26);
		assertEquals("Registered as A.", shown());
		assertEquals("12", WCP20083D.registrationCode);
	}
}
