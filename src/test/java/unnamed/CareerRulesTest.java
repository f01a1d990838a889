package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * The tournament's rules (ScoreManager.advanceRound), as the match's end calls it: the player's
 * match recorded, the others decided from the stats, the winners into the next round, the gold.
 * And the player's stats in play.
 */
public class CareerRulesTest {
	private StateNode root;

	@Before
	public void newTournament() {
		WCP20083D.saveEnabled = false; // no phone: no record store
		ScoreManager.initPlayers();
		ScoreManager.newTournament();
		CharacterScreen.gold = 0;
	}

	/** The player's match of the current round ends: winner 0 (the player) or 1. */
	private void endMatch(int winner) {
		int round = ScoreManager.getCurrentTeam();
		ScoreManager mine = ScoreManager.getPlayer(round, 0);
		int toWin = 1 + (ScoreManager.teamSizes[round] - 1) / 2;
		root = CharacterScreen.createIntroSlot(122);
		CharacterScreen.setCurrentCommand(root);
		root.append(CharacterScreen.createTripleSlot(mine.primaryValues[0], mine.primaryValues[1], ScoreManager.teamSizes[round]));
		CharacterScreen.setTertiarySlotValue(winner);
		GameCanvas2.playerCharacters[0] = mine.primaryValues[0];
		GameCanvas2.playerCharacters[1] = mine.primaryValues[1];
		GameCanvas2.framesWon[winner] = toWin;
		GameCanvas2.framesWon[winner ^ 1] = 0;
		ScoreManager.advanceRound();
	}

	private static void assertRoundDecided(int round, boolean winnersMoveOn) {
		int toWin = 1 + (ScoreManager.teamSizes[round] - 1) / 2;
		for (int i = 0; i < ScoreManager.tableSizes[round]; i++) {
			ScoreManager m = ScoreManager.getPlayer(round, i);
			int won = m.secondaryValues[0] > m.secondaryValues[1] ? 0 : 1;
			assertEquals("round " + round + " match " + i, toWin, m.secondaryValues[won]);
			assertTrue(m.secondaryValues[won ^ 1] >= 0 && m.secondaryValues[won ^ 1] < toWin);
			if (winnersMoveOn) {
				assertEquals(m.primaryValues[won], ScoreManager.getPlayer(round + 1, i >> 1).primaryValues[i & 1]);
			}
		}
	}

	@Test
	public void theWinnerGoesThroughFiveRoundsAndTheFinalPaysTen() {
		for (int round = 0; round < 4; round++) {
			endMatch(0);
			assertRoundDecided(round, true);
			assertEquals(31, ScoreManager.getPlayer(round + 1, 0).primaryValues[0]);
			assertEquals(-1, ScoreManager.getPlayer(round + 1, 0).secondaryValues[0]);
			assertEquals(ScoreManager.teamSizes[round + 1], GameCanvas2.totalFrames);
			assertEquals(5 * (round + 1), CharacterScreen.gold);
		}
		CharacterScreen.dirty = true;
		endMatch(0);
		assertEquals(20 + 5 + 10, CharacterScreen.gold);
		assertTrue("won without a loss", (root.flags & 0x200000) != 0);
		assertFalse(CharacterScreen.dirty);
		assertEquals(0, ScoreManager.getCurrentTeam()); // a fresh tournament
		assertEquals(-1, ScoreManager.getPlayer(0, 0).secondaryValues[0]);
	}

	@Test
	public void aLostMatchPaysNothingAndNobodyMovesOn() {
		endMatch(1);
		assertEquals(0, CharacterScreen.gold);
		assertRoundDecided(0, false);
		assertEquals(1, ScoreManager.getPlayer(0, 0).secondaryValues[1]);
		assertEquals(-1, ScoreManager.getPlayer(1, 0).primaryValues[0]);
	}

	@Test
	public void thePlayersPowerStatRaisesTheShotsPower() {
		GameCanvas2.playerCharacters[0] = 31; // the player, whose stats are the bars of scene 31
		CharacterScreen.currentCommand = null; // player 0's turn
		CharacterScreen.statLevels[2] = 10;
		assertEquals(15.5F, GameCanvas2.applyPowerStat(15.0F), 0.001F); // +stat/3 %
		CharacterScreen.statLevels[2] = 100;
		assertEquals(20.0F, GameCanvas2.applyPowerStat(15.0F), 0.001F);
	}
}
