package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: Career → Challenges → time attack from the program's start. The 60 s clock runs down
 * while the player aims, a pot adds the 3 s the code gives for it and scores 50, and when a foul
 * ends the run its score is recorded as the time attack best.
 */
public class TimeAttackTest {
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
		Phone.waitFor("the clock runs down from 60", () -> ChallengeTest.counter("timeCounter") < 60, 3000);

		// Ball 1 on the diagonal of the (-,-) corner pocket, the cue ball behind it on the same line.
		GameCanvas2.balls[1].setPosition(-70.0F, -157.6875F, -6.640625F);
		GameCanvas2.balls[0].setPosition(-40.0F, -127.6875F, -6.640625F);
		ChallengeTest.tap(Phone.FIRE);
		Phone.waitFor("cue ball placed", () -> GameCanvas2.gameMode == 0, 2000);
		ChallengeTest.aimTo(-1536);
		ChallengeTest.shoot(5.0F);
		Phone.waitFor("the shot runs", () -> GameCanvas2.gameMode == 4 || GameCanvas2.gameMode == 5, 5000);
		int clock = ChallengeTest.counter("timeCounter");
		Phone.waitFor("ball 1 scores", () -> ChallengeTest.counter("challengeScore") > 0, 20000);
		assertEquals(50, ChallengeTest.counter("challengeScore"));
		assertEquals(clock + 3, ChallengeTest.counter("timeCounter"));

		// A touch that reaches no ball is a foul, which ends the run.
		ChallengeTest.waitForAim();
		StateNode run = CharacterScreen.matchState();
		ChallengeTest.shoot(0.2F);
		Phone.waitFor("the run ends", run::isFinished, 20000);
		ChallengeTest.returnTo("back at the time attack", 25);
		assertEquals(50, ScoreManager.getHighscore());
	}
}
