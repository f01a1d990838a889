package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A new tournament, its bracket (scene 2), the player's first match, the round's results. */
public class TournamentTest {
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@After
	public void stop() {
		Phone.stop();
	}

	private static int activeScreen() {
		return privateInt("menuScreen");
	}

	/**
	 * Reads a static int of GameCanvas2 by name; getInt(null) works only for static fields, and a
	 * missing field fails the test.
	 */
	private static int privateInt(String name) {
		try {
			Field f = GameCanvas2.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstMatchDecidesTheWholeRound() {
		StatsTest.toCareer();
		Phone.choose(146);
		StatsTest.at(1);
		Phone.choose(149);
		StatsTest.at(20);
		Phone.choose(122);
		StatsTest.at(2);
		// Round 0 has 16 matches, so 32 distinct ids in this set prove that no player is seeded
		// twice.
		Set<Integer> seeded = new HashSet<Integer>();
		for (int i = 0; i < 16; i++) {
			ScoreManager m = ScoreManager.getMatch(0, i);
			seeded.add((int) m.playerIds[0]);
			seeded.add((int) m.playerIds[1]);
			assertEquals(-1, m.framesWon[0]);
		}
		assertEquals("32 players, each once", 32, seeded.size());
		assertEquals(31, ScoreManager.getMatch(0, 0).playerIds[0]);
		Phone.keys(Phone.DOWN, Phone.RIGHT, Phone.UP);
		assertEquals(2, CharacterScreen.currentState);

		Phone.key(Phone.FIRE); // plays the next match
		int gold = CharacterScreen.gold;
		// The lag is shot (5 for power, 5 to shoot); the frame is won by the debug cheat '#'0001
		// then 2, typed at once in its first turn, whoever's it is; messages and in-game screens
		// (inPlay 0) take 5.
		for (long end = System.currentTimeMillis() + 120000; activeScreen() != 28
				|| GameCanvas2.inPlay != 0 || GameCanvas2.gameState != 1;) {
			// After 120 seconds a stuck match fails, and the message reports where it stopped.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the match did not end: gameState " + GameCanvas2.gameState + " mode "
						+ GameCanvas2.gameMode + " screen " + activeScreen() + " node "
						+ Integer.toHexString(CharacterScreen.currentCommand.flags));
			}
			boolean turn = GameCanvas2.gameState == 1 && CharacterScreen.getTurnNode() != null;
			boolean lag = turn && CharacterScreen.getLagNode() != null;
			// Messages and key waits are handled first, so they are never taken for a turn.
			if (ScoreManager.isWaitingForKey() || GameCanvas2.messageCount != 0 || GameCanvas2.inPlay == 0) {
				Phone.key(Phone.NUM5);
			} else if (lag && GameCanvas2.gameMode == 0 && CharacterScreen.getTurnPlayer() < GameCanvas2.humanPlayers) {
				Phone.key(Phone.NUM5);
				Phone.sleep(700);
				Phone.key(Phone.NUM5);
			} else if (turn && !lag && GameCanvas2.debugMode == -1) {
				Phone.keys(Phone.POUND, Phone.NUM0, Phone.NUM0, Phone.NUM0, Phone.NUM1);
			} else if (GameCanvas2.debugMode == 1) {
				Phone.key(Phone.NUM2);
			} else {
				Phone.frames(1);
			}
		}
		// The bracket between matches: round 0 decided in full, its winners in round 1.
		assertEquals(1, ScoreManager.getCurrentRound());
		// Gold is read just before play, so this checks only this match's award.
		assertEquals(gold + 5, CharacterScreen.gold);
		ScoreManager mine = ScoreManager.getMatch(0, 0);
		assertEquals(31, mine.playerIds[0]);
		assertEquals(1, mine.framesWon[0]);
		assertEquals(0, mine.framesWon[1]);
		// Match i of round 0 feeds slot i & 1 of round-1 match i >> 1, so matches 6 and 7 fill
		// match 3.
		for (int i = 0; i < 16; i++) {
			ScoreManager m = ScoreManager.getMatch(0, i);
			assertTrue("match " + i + " decided", m.framesWon[0] + m.framesWon[1] == 1);
			byte winner = m.playerIds[m.framesWon[0] > m.framesWon[1] ? 0 : 1];
			assertEquals("winner of match " + i + " moves on", winner, ScoreManager.getMatch(1, i >> 1).playerIds[i & 1]);
		}
		// The bracket slides to round 1; left shows round 0 again; 5 plays the next match.
		Phone.sleep(1000);
		// The one-second pause lets the bracket finish sliding before LEFT.
		Phone.key(Phone.LEFT);
		Phone.waitFor("round 0's page", () -> privateInt("recordPage") == 0, 2000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("the match of round 1", () -> GameCanvas2.playerCharacters[1] == ScoreManager.getMatch(1, 0).playerIds[1]
				&& GameCanvas2.totalFrames == ScoreManager.framesPerRound[1] && CharacterScreen.getMatchWinner() == -1, 5000);
	}
}
