package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Local high scores: a scored challenge (6) played from the menu records its score in its
 * table (CHALLENGE1) after name entry (scene 38), shown in the table view (scene 36); the table
 * rule: a score enters a full table at its rank and drops the last row, and one below the last
 * row does not enter.
 */
public class HighScoreTest {
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	/**
	 * initTables runs first so the tables exist. The copy keeps a snapshot that later inserts do
	 * not change.
	 */
	private static int[] scores(int table) {
		NameInputScreen.initTables();
		return Arrays.copyOf(NameInputScreen.tables[table].indices, 5);
	}

	@Test
	public void scoredChallengeEntersItsTableAfterNameEntry() {
		// A stored score for mode 6 makes it selectable. 0 is the value passing challenge 5
		// leaves.
		ScoreManager.setModeScore(6, 0); // unlocked, as passing challenge 5 leaves it
		int[] before = scores(1);
		ChallengeTest.toChallenges();
		Phone.keys(Phone.DOWN, Phone.FIRE); // 45 scored challenges
		ChallengeTest.scene("scored challenges (scene 12)", 12);
		assertEquals(6, SceneBase.selectedIndex);
		Phone.key(Phone.FIRE);
		Phone.waitFor("loaded, key prompt", ScoreManager::isWaitingForKey, 20000);
		Phone.key(Phone.NUM5);
		// The condition itself presses FIRE while a message shows, so each 5 ms poll can dismiss
		// the goal message.
		Phone.waitFor("the countdown", () -> {
			if (GameCanvas2.messageCount != 0) {
				Phone.key(Phone.FIRE); // the goal
			}
			// A right key id of 44 marks the countdown with its skip offered.
			return GameCanvas2.gameMode == 2 && GameCanvas2.messageCount == 0 && TextRenderer.rightKeyId == 44;
		}, 20000);
		ChallengeTest.tap(Phone.SOFT_RIGHT); // skip it

		// Balls 1 and 2 lie on the line of the cue ball and the side pockets.
		ChallengeTest.waitForAim();
		ChallengeTest.shoot(6.0F);
		Phone.waitFor("ball 1 scores", () -> ChallengeTest.counter("challengeScore") == 50, 20000);
		ChallengeTest.waitForAim();
		ChallengeTest.shoot(8.0F);
		Phone.waitFor("ball 2 scores", () -> ChallengeTest.counter("challengeScore") > 50, 20000);
		int score = ChallengeTest.counter("challengeScore");
		// The score is at least the fifth row, so it enters the table. The name entry awaited
		// below depends on that.
		assertTrue(score >= before[4]);
		ChallengeTest.waitForAim();
		ChallengeTest.shoot(0.2F); // reaches no ball: a foul ends the challenge

		ChallengeTest.returnTo("name entry for the new score (scene 38)", 38);
		Phone.key(Phone.SOFT_LEFT); // the name shown: the player's
		ChallengeTest.scene("table view (scene 36)", 36);
		StateNode table = NameInputScreen.tables[1];
		// revision holds the row the view highlights.
		int rank = table.revision; // the highlighted row
		assertEquals(score, table.indices[rank]);
		assertEquals(ScoreManager.playerName, table.keys[rank]);
		assertEquals(score, ScoreManager.getModeScore(6));
	}

	@Test
	public void scoreEntersFullTableAtItsRankAndDropsTheLastRow() {
		int[] before = scores(2); // CHALLENGE2 = challenge 7
		// One above the third row puts it in index 2. Old rows 2 and 3 move down and old row 4
		// drops. Example: {500,400,300,200,100} with 301 gives {500,400,301,300,200}.
		ScoreManager.submitModeScore(7, before[2] + 1);
		assertTrue(ScoreManager.hasScoreWaiting());
		ScoreManager.nickname = "NEW";
		assertEquals(2, ScoreManager.commitTableScore());
		// Cleared so no score is left waiting. The false at the end then comes from the table rule
		// alone.
		ScoreManager.clearTableScore();
		assertArrayEquals(new int[] {before[0], before[1], before[2] + 1, before[2], before[3]}, scores(2));
		assertEquals("NEW", NameInputScreen.tables[2].keys[2]);
		assertEquals(2, NameInputScreen.newScoreRow);

		// The last row is now old before[3], so one below it does not enter.
		ScoreManager.submitModeScore(7, before[3] - 1); // below the last row now
		assertFalse(ScoreManager.hasScoreWaiting());
	}
}
