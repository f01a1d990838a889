package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Career → Challenges → time attack from the program's start. The 60 s clock runs down
 * while the player aims, a pot adds the 3 s the code gives for it and scores 50, a cleared rack adds
 * 20 s and brings the next game type, and when a foul ends the run its score is recorded as the
 * time attack best and, after name entry, in its table.
 */
public class TimeAttackTest {
	/**
	 * One start for the class; the test runs from the program's start.
	 */
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	@Test
	public void clockRunsGainsTimePerPotAndTheScoreIsRecorded() {
		ChallengeTest.toChallenges();
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE); // 176 time attack
		ChallengeTest.scene("time attack (scene 25)", 25);
		Phone.key(Phone.FIRE);
		Phone.waitFor("loaded, key prompt", ScoreManager::isWaitingForKey, 20000);
		Phone.key(Phone.NUM5);
		ChallengeTest.waitForState(6); // ball in hand
		// The clock runs while the ball is in hand, so it is below 60 within 3 s.
		Phone.waitFor("the clock runs down from 60", () -> ChallengeTest.counter("timeCounter") < 60, 3000);

		// Ball 1 on the diagonal of the (-,-) corner pocket, the cue ball behind it on the same line.
		GameCanvas2.balls[1].setPosition(-70.0F, -157.6875F, -6.640625F);
		GameCanvas2.balls[0].setPosition(-40.0F, -127.6875F, -6.640625F);
		ChallengeTest.tap(Phone.FIRE);
		Phone.waitFor("cue ball placed", () -> GameCanvas2.gameMode == 0, 2000);
		// -1536 is aimAt's value for dx = dy = -30: atan2(-30, -30) = -3π/4, and -3π/4 × 4096 / 2π
		// = -1536.
		ChallengeTest.aimTo(-1536);
		ChallengeTest.shoot(5.0F);
		Phone.waitFor("the shot runs", () -> GameCanvas2.gameMode == 4 || GameCanvas2.gameMode == 5, 5000);
		// The clock is read once the shot runs and before the pot adds 3.
		int clock = ChallengeTest.counter("timeCounter");
		Phone.waitFor("ball 1 scores", () -> ChallengeTest.counter("challengeScore") > 0, 20000);
		assertEquals(50, ChallengeTest.counter("challengeScore"));
		assertEquals(clock + 3, ChallengeTest.counter("timeCounter"));

		// Balls 2 to 9 potted in turn clear the 9-ball rack: 20 s more and a rack of US 8-ball.
		StateNode run = CharacterScreen.getRootNode();
		// The run starts on game type 122 and moves to 123 after the rack.
		assertEquals(122, run.getValue(2));
		for (int ball = 2; ball <= 9; ball++) {
			ChallengeTest.waitForAim();
			QuickMatchTest.put(ball, -70.0F, -157.6875F);
			QuickMatchTest.put(0, -40.0F, -127.6875F);
			ChallengeTest.aimTo(-1536);
			ChallengeTest.shoot(5.0F);
			Phone.waitFor("the shot runs", () -> GameCanvas2.gameMode == 4 || GameCanvas2.gameMode == 5, 5000);
		}
		int beforeLast = ChallengeTest.counter("timeCounter");
		ChallengeTest.waitForState(6);
		assertEquals(123, run.getValue(2));
		// 3 s for the last pot and 20 s for the rack, less 2 s for the clock running while the
		// test waits.
		assertTrue(ChallengeTest.counter("timeCounter") >= beforeLast + 3 + 20 - 2);
		int score = ChallengeTest.counter("challengeScore");

		// A touch that reaches no ball is a foul, which ends the run.
		ChallengeTest.tap(Phone.FIRE);
		ChallengeTest.waitForAim();
		ChallengeTest.shoot(0.2F);
		Phone.waitFor("the run ends", run::isFinished, 20000);
		ChallengeTest.returnTo("name entry for the new score (scene 38)", 38);
		Phone.key(Phone.SOFT_LEFT);
		ChallengeTest.scene("table view (scene 36)", 36);
		assertEquals(score, ScoreManager.getSurvivalBest());
	}
}
