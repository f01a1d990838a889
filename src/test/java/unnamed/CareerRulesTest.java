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
		ScoreManager.initBracket();
		ScoreManager.newTournament();
		CharacterScreen.gold = 0;
	}

	/** The player's match of the current round ends: winner 0 (the player) or 1. */
	private void endMatch(int winner) {
		int round = ScoreManager.getCurrentRound();
		ScoreManager mine = ScoreManager.getMatch(round, 0);
		// Frames needed to win a match: 5 frames give 3, 3 give 2, 1 gives 1.
		int toWin = 1 + (ScoreManager.framesPerRound[round] - 1) / 2;
		root = CharacterScreen.createTournamentRoot(122);
		CharacterScreen.setCurrentCommand(root);
		root.append(CharacterScreen.createMatchNode(mine.playerIds[0], mine.playerIds[1], ScoreManager.framesPerRound[round]));
		CharacterScreen.setMatchWinner(winner);
		GameCanvas2.playerCharacters[0] = mine.playerIds[0];
		GameCanvas2.playerCharacters[1] = mine.playerIds[1];
		// The winner gets exactly toWin frames and the loser none, which makes a finished match.
		GameCanvas2.framesWon[winner] = toWin;
		GameCanvas2.framesWon[winner ^ 1] = 0;
		ScoreManager.advanceRound();
	}

	private static void assertRoundDecided(int round, boolean winnersMoveOn) {
		int toWin = 1 + (ScoreManager.framesPerRound[round] - 1) / 2;
		for (int i = 0; i < ScoreManager.matchesPerRound[round]; i++) {
			ScoreManager m = ScoreManager.getMatch(round, i);
			int won = m.framesWon[0] > m.framesWon[1] ? 0 : 1;
			assertEquals("round " + round + " match " + i, toWin, m.framesWon[won]);
			assertTrue(m.framesWon[won ^ 1] >= 0 && m.framesWon[won ^ 1] < toWin);
			if (winnersMoveOn) {
				// Match i feeds match i >> 1 of the next round, in slot i & 1. For example, the
				// winners of matches 2 and 3 meet in match 1.
				assertEquals(m.playerIds[won], ScoreManager.getMatch(round + 1, i >> 1).playerIds[i & 1]);
			}
		}
	}

	@Test
	public void theWinnerGoesThroughFiveRoundsAndTheFinalPaysTen() {
		for (int round = 0; round < 4; round++) {
			endMatch(0);
			assertRoundDecided(round, true);
			// The player, 31, stays in slot 0 of match 0, and the next match is unplayed (-1).
			assertEquals(31, ScoreManager.getMatch(round + 1, 0).playerIds[0]);
			assertEquals(-1, ScoreManager.getMatch(round + 1, 0).framesWon[0]);
			assertEquals(ScoreManager.framesPerRound[round + 1], GameCanvas2.totalFrames);
			// Five gold per round won: 5, 10, 15, 20.
			assertEquals(5 * (round + 1), CharacterScreen.gold);
		}
		// Set here so the test can see the end of the final clear it.
		CharacterScreen.tournamentInProgress = true;
		endMatch(0);
		// 20 from the four rounds, then 5 and 10 for the final.
		assertEquals(20 + 5 + 10, CharacterScreen.gold);
		assertTrue("won without a loss", (root.flags & 0x200000) != 0);
		assertFalse(CharacterScreen.tournamentInProgress);
		assertEquals(0, ScoreManager.getCurrentRound()); // a fresh tournament
		assertEquals(-1, ScoreManager.getMatch(0, 0).framesWon[0]);
	}

	@Test
	public void aLostMatchPaysNothingAndNobodyMovesOn() {
		endMatch(1);
		assertEquals(0, CharacterScreen.gold);
		assertRoundDecided(0, false);
		// Round 0 needs one frame to win, so the winner's count is 1.
		assertEquals(1, ScoreManager.getMatch(0, 0).framesWon[1]);
		// -1 marks an empty slot in round 1.
		assertEquals(-1, ScoreManager.getMatch(1, 0).playerIds[0]);
	}

	@Test
	public void thePlayersPowerStatRaisesTheShotsPower() {
		GameCanvas2.playerCharacters[0] = 31; // the player, whose stats are the bars of scene 31
		CharacterScreen.currentCommand = null; // player 0's turn
		CharacterScreen.statLevels[2] = 10;
		// 15 × (1 + 10/3 %) = 15.5. At 100, 15 × 4/3 = 20.
		assertEquals(15.5F, GameCanvas2.applyPowerStat(15.0F), 0.001F); // +stat/3 %
		CharacterScreen.statLevels[2] = 100;
		assertEquals(20.0F, GameCanvas2.applyPowerStat(15.0F), 0.001F);
	}
}
