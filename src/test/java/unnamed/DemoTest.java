package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * The demo JAD (UNITYDEMOMODE=Y) goes from the title straight into a tournament
 * 8-ball match and drops the operator community; in that match '#' and four keys switch a cheat
 * or a debug mode.
 */
public class DemoTest {
	@BeforeClass
	public static void start() {
		// An operator community in the JAD too: the demo flag must drop it.
		Phone.start("wcp20083d-demo.jad", "OPERATORCOMMUNITY: IPC");
		// On this first run the language choice comes first, since the record stores start empty.
		// FIRE is sent only once the menu has slid in and nothing is loading, so the key is not
		// lost.
		Phone.waitFor("language choice", () -> CharacterScreen.currentState == 24 && SceneBase.slidePhase != 0
				&& !ScoreManager.isLoading(), 30000);
		Phone.key(Phone.FIRE);
		Phone.waitFor("sound prompt", () -> CharacterScreen.currentState == 13 && !ScoreManager.isLoading(), 30000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("title", () -> CharacterScreen.currentState == 7 && TextRenderer.leftKeyId == 134, 30000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("loaded, press a key", ScoreManager::isWaitingForKey, 30000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("a match", () -> GameCanvas2.gameState == 1, 30000);
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	@Test
	public void titleLeadsToTournamentEightBallWithoutCommunity() {
		assertEquals("operator dropped", 0, WCP20083D.operatorId);
		assertEquals("tournament", 0, GameCanvas2.matchType);
		assertEquals("US 8-ball", 123, CharacterScreen.getRules());
	}

	@Test
	public void cheatSwitchesDebugModeOnAndOffAndBlocksOthersMeanwhile() {
		// Read before any cheat, so the +100 checked at the end is measured from this match's
		// start.
		int gold = CharacterScreen.gold;
		Phone.keys(Phone.POUND, Phone.NUM0, Phone.NUM0, Phone.NUM0, Phone.NUM1); // 1: debug win/lose
		assertEquals(1, GameCanvas2.debugMode);
		assertEquals(8, GameCanvas2.gameMode);
		boolean step = GameCanvas2.aimAssist;
		// While debug mode is on, this code must leave aimAssist as it was.
		Phone.keys(Phone.POUND, Phone.NUM0, Phone.NUM0, Phone.NUM1, Phone.NUM0); // 10: step mode, not taken now
		assertEquals(step, GameCanvas2.aimAssist);
		assertEquals(1, GameCanvas2.debugMode);
		// The same code a second time switches debug off. Off reads -1, not 0.
		Phone.keys(Phone.POUND, Phone.NUM0, Phone.NUM0, Phone.NUM0, Phone.NUM1);
		assertEquals(-1, GameCanvas2.debugMode);
		assertNotEquals("back to the mode under the debug overlay", 8, GameCanvas2.gameMode);
		Phone.keys(Phone.POUND, Phone.NUM0, Phone.NUM0, Phone.NUM1, Phone.NUM2); // 12: +100 gold
		assertEquals(gold + 100, CharacterScreen.gold);
	}
}
