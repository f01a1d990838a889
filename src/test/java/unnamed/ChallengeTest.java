package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Career → Challenges → challenge 0 from the program's start. A shot that misses the goal
 * fails it, replays it and leaves challenge 1 locked; the combination that pots ball 2 off ball 1
 * passes it and unlocks challenge 1, which then starts from the list.
 */
public class ChallengeTest {
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	/** Main menu → 177 career (the first time through name entry, kept as it is) → 165 challenges. */
	static void toChallenges() {
		// DOWN, FIRE picks career (177).
		Phone.keys(Phone.DOWN, Phone.FIRE);
		scene("name entry (scene 41)", 41);
		Phone.key(Phone.SOFT_LEFT);
		scene("career (scene 17)", 17);
		Phone.keys(Phone.DOWN, Phone.FIRE);
		scene("challenges (scene 33)", 33);
	}

	/** Waits until the scene is shown and its menu has slid in. */
	static void scene(String what, int id) {
		Phone.waitFor(what, () -> CharacterScreen.currentState == id && SceneBase.slidePhase != 0, 5000);
	}

	/** Dismisses messages until the match has handed back to the menu, at the given scene. */
	static void returnTo(String what, int id) {
		Phone.waitFor(what, () -> {
			// FIRE is pressed only in a match with a message up, and again on every poll until the
			// wait ends.
			if (GameCanvas2.messageCount != 0 && GameCanvas2.gameState == 1) {
				Phone.key(Phone.FIRE);
			}
			// The wait also covers any loading, so the scene is idle before the next key.
			return GameCanvas2.gameState == 0 && CharacterScreen.currentState == id && !ScoreManager.isLoading()
					&& SceneBase.slidePhase != 0;
		}, 20000);
	}

	/** From the menu scene the game is loading for: waits for the key prompt, presses 5, waits for the aim. */
	static void playWhenLoaded() {
		Phone.waitFor("loaded, key prompt", ScoreManager::isWaitingForKey, 20000);
		Phone.key(Phone.NUM5);
		waitForAim();
	}

	/** Dismisses messages until the player aims (state 0). */
	static void waitForAim() {
		waitForState(0);
	}

	/** Dismisses messages until the player's turn is in the given state (0 aim, 6 ball in hand). */
	static void waitForState(int state) {
		Phone.frames(5);
		Phone.waitFor("the player's turn in state " + state, () -> {
			if (GameCanvas2.messageCount != 0 && GameCanvas2.gameState == 1) {
				Phone.key(Phone.FIRE);
			}
			return GameCanvas2.gameState == 1 && GameCanvas2.inPlay != 0 && GameCanvas2.messageCount == 0
					&& GameCanvas2.gameMode == state;
		}, 30000);
	}

	/** Turns the aim with 4/6 (full speed) and 7/9 (quarter speed) until it is within 1 of target. */
	static void aimTo(int target) {
		// At most 20 corrections. A positive gap uses 4 or 7, a negative one 6 or 9. The coarse
		// keys are used for gaps over 12.
		for (int i = 0; i < 20 && Math.abs(GameCanvas2.aimAngle - target) > 1; i++) {
			int gap = target - GameCanvas2.aimAngle;
			boolean coarse = Math.abs(gap) > 12;
			int key = gap > 0 ? (coarse ? Phone.NUM4 : Phone.NUM7) : (coarse ? Phone.NUM6 : Phone.NUM9);
			Phone.press(key);
			// The remaining distance is measured in the starting direction. A coarse turn stops 8
			// short, a fine turn at or past the target, and each hold lasts 40 frames at most.
			for (int f = 0; f < 40 && (target - GameCanvas2.aimAngle) * Integer.signum(gap) > (coarse ? 8 : 0); f++) {
				Phone.frames(1);
			}
			Phone.release(key);
			// Two frames for the aim to settle before measuring again.
			Phone.frames(2);
		}
		assertTrue("aim " + GameCanvas2.aimAngle + " for " + target, Math.abs(GameCanvas2.aimAngle - target) <= 1);
	}

	/** GameCanvas2's private clock (timeCounter) or score (challengeScore). */
	static int counter(String name) {
		try {
			Field f = GameCanvas2.class.getDeclaredField(name);
			f.setAccessible(true);
			return ((DigitCounter) f.get(null)).value;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A press shorter than a frame: the game sees it once (a key still held when the state
	 * changes is seen again, as setGameMode clears the hold timers).
	 */
	static void tap(int code) {
		// Press and release happen before any frame runs, so the hold timers see one press.
		Phone.press(code);
		Phone.release(code);
		Phone.frames(2);
	}

	/** 5 (with assist on a second 5) starts the power meter; 5 again once it shows the power (0..15). */
	static void shoot(float power) {
		tap(Phone.NUM5);
		// Mode 7 after the first 5 means assist is on, which needs a second 5.
		if (GameCanvas2.gameMode == 7) {
			tap(Phone.NUM5);
		}
		// The power climbs in mode 3. The next tap stops it at or just above the value asked for.
		Phone.waitFor("power meter", () -> GameCanvas2.gameMode == 3 && GameCanvas2.shotPower >= power, 5000);
		tap(Phone.NUM5);
	}

	@Test
	public void passingChallengeZeroUnlocksChallengeOne() {
		toChallenges();
		Phone.key(Phone.FIRE); // 184 trick shots
		scene("challenge list (scene 32)", 32);
		// -2 means challenge 1 is still locked.
		assertEquals(-2, ScoreManager.progressTier(1));
		Phone.key(Phone.FIRE);
		playWhenLoaded();
		assertEquals(0, GameCanvas2.challengeIndex);

		// Ball 1 struck full: it misses ball 2, the challenge fails and starts again.
		StateNode first = CharacterScreen.getRootNode();
		shoot(8.5f);
		Phone.waitFor("the challenge ends", first::isFinished, 30000);
		waitForAim();
		// A failed challenge gets a new root node for the replay, and the old node lacks the pass
		// flag 0x200000.
		assertNotEquals(first, CharacterScreen.getRootNode());
		assertEquals(0, first.flags & 0x200000);
		assertEquals(-2, ScoreManager.progressTier(1));

		// Cut so that ball 1 runs into ball 2, which drops into the corner pocket.
		StateNode second = CharacterScreen.getRootNode();
		aimTo(-162);
		shoot(8.5f);
		Phone.waitFor("the challenge ends", second::isFinished, 30000);
		returnTo("back in the list", 32);
		assertEquals(0x200000, second.flags & 0x200000);
		assertEquals(-1, ScoreManager.progressTier(1)); // unlocked (-2: locked)
		assertEquals(-2, ScoreManager.progressTier(2));
		// The list selection has moved on to challenge 1, so FIRE starts it.
		assertEquals(1, SceneBase.selectedIndex);
		Phone.key(Phone.FIRE); // the next match starts after the last one handed back to the menu
		playWhenLoaded();
		assertEquals(1, GameCanvas2.challengeIndex);
	}
}
