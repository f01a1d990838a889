package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The quick match, from the program's start with two players on the keys: the lag decides
 * who breaks; then balls of the running match are laid out, shot by keys and judged by the
 * match's own rules, up to the frame and match end and back to the menu.
 */
public class QuickMatchTest {
	/** The foot-right corner pocket, and a spot on its diagonal to a cue ball behind the head string. */
	static final float POCKET_X = 80.71875f, POCKET_Y = 169.375f, LIP_X = 73.72f, LIP_Y = 150.64f;

	/**
	 * Each test starts the program afresh and drives it by keys from the first screen to the main
	 * menu.
	 */
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
		Phone.waitFor("language choice (scene 24)", () -> CharacterScreen.currentState == 24, 15000);
		Phone.waitFor("the menu has slid in", () -> SceneBase.slidePhase != 0, 5000);
		Phone.key(Phone.FIRE);
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 10000);
		Phone.key(Phone.SOFT_RIGHT);
		// The title counts as ready only when state 7 shows key prompt 134; a 5 pressed earlier
		// would not be seen.
		Phone.waitFor("key prompt on the title", () -> CharacterScreen.currentState == 7 && TextRenderer.leftKeyId == 134, 20000);
		Phone.key(Phone.NUM5);
		menu(0);
	}

	@After
	public void stop() {
		Phone.stop();
	}

	static void menu(int scene) {
		// Phone.choose runs only after this wait: not loading and the menu slid in, since keys are
		// ignored until then.
		Phone.waitFor("scene " + scene, () -> GameCanvas2.gameState == 0 && CharacterScreen.currentState == scene
				&& !ScoreManager.isLoading() && SceneBase.slidePhase != 0, 20000);
	}

	/** Main menu → 169 quick match → 171 two players → the game type → the faces screen, closed. */
	static void startMatch(int gameType) {
		Phone.choose(169);
		menu(29);
		Phone.choose(171);
		menu(20);
		Phone.choose(gameType);
		Phone.waitFor("loaded, key prompt", ScoreManager::isWaitingForKey, 20000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("faces (screen 24)", () -> GameCanvas2.gameState == 1 && GameCanvas2.inPlay == 0, 20000);
		Phone.key(Phone.FIRE);
		// Both lag turns and all later shots are taken by keys, so the match must have two human
		// players.
		assertEquals(2, GameCanvas2.humanPlayers);
	}

	/**
	 * Dismisses messages and in-game screens (first item) until a turn waits in the given state
	 * (0 aim, 6 ball in hand); returns its player.
	 */
	static int turn(int state) {
		// A few frames first, so that the state left by the last shot does not meet the wait at
		// once.
		Phone.frames(3);
		Phone.waitFor("a turn in state " + state, () -> {
			// FIRE is pressed on each poll while a message or an in-game screen is up; those
			// screens show as inPlay 0.
			if (GameCanvas2.gameState == 1 && (GameCanvas2.messageCount != 0 || GameCanvas2.inPlay == 0)) {
				Phone.key(Phone.FIRE);
			}
			return GameCanvas2.gameState == 1 && GameCanvas2.inPlay != 0 && GameCanvas2.messageCount == 0
					&& GameCanvas2.gameMode == state && CharacterScreen.getRunningNode().hasFlags(0x10500000);
		}, 60000);
		return CharacterScreen.getTurnPlayer();
	}

	/** A press shorter than a frame: the game sees it once. */
	static void tap(int code) {
		Phone.press(code);
		Phone.release(code);
		Phone.frames(2);
	}

	/**
	 * 5 (with the assist on, 5 twice) starts the power meter, 5 again once it shows the power
	 * (0..15). Returns the turn's flags once the rules have judged the shot.
	 */
	static int shoot(float power) {
		// The turn node is taken before the shot, because the running turn changes after it; the
		// judged flags are read from this node.
		StateNode shot = CharacterScreen.getTurnNode();
		tap(Phone.NUM5);
		// Mode 7 is the assist: it takes one more 5 before the meter starts.
		if (GameCanvas2.gameMode == 7) {
			tap(Phone.NUM5);
		}
		// The shot goes on the first frame the meter reaches the power, so the power used can be a
		// little above it.
		Phone.waitFor("power meter", () -> GameCanvas2.gameMode == 3 && GameCanvas2.shotPower >= power, 5000);
		tap(Phone.NUM5);
		Phone.waitFor("the shot is judged", () -> shot.hasFlags(0x10600000), 10000);
		return shot.flags;
	}

	static void put(int ball, float x, float y) {
		// Clearing the 0xe bits is what onTable tests, and z -6.640625 is the height
		// SaveTest.table takes as on the table.
		GameCanvas2.balls[ball].state &= ~0xe;
		GameCanvas2.balls[ball].setPosition(x, y, -6.640625f);
	}

	static void park(int ball) {
		GameCanvas2.balls[ball].state |= 0xe;
		// The 0xe bits and a raised z take the ball off the table.
		GameCanvas2.balls[ball].setPosition(0, 0, 13.28125f);
	}

	static boolean onTable(int ball) {
		return (GameCanvas2.balls[ball].state & 0xe) == 0;
	}

	/** The cue ball's aim at a point, in the game's 4096 steps a turn (as aimAtBall). */
	static void aimAt(float x, float y) {
		Vec3 cue = GameCanvas2.balls[0].position;
		// 651.898... is 4096 / 2π, so a quarter turn (π/2) gives 1024 steps.
		GameCanvas2.aimAngle = (int) (ScoreManager.atan2(x - cue.x, y - cue.y) * 651.8986469044033d);
	}

	/** Both players lag up the table from the head; the one who stops nearer the head rail breaks. */
	static int lag() {
		assertEquals(0, turn(0));
		StateNode lag = CharacterScreen.getLagNode();
		assertNotNull(lag);
		shoot(6.5f);
		assertEquals(1, turn(0));
		shoot(7.5f);
		// The breaker starts with the ball in hand (state 6).
		int breaker = turn(6);
		assertTrue(lag.isFinished());
		// Values 1 and 2 are the two lags; the smaller wins, and a tie goes to player 1.
		assertEquals(lag.getValue(1) < lag.getValue(2) ? 0 : 1, lag.getValue(0));
		assertEquals(lag.getValue(0), breaker);
		assertEquals(breaker, CharacterScreen.getBreaker());
		return breaker;
	}

	/** The break: the ball on the lip, the cue ball placed behind the head string, aimed at it. */
	static int breakInto(int ball) {
		put(ball, LIP_X, LIP_Y);
		put(0, -20, -100);
		// FIRE sets the cue ball down where put() left it; turn(0) then waits for the aim.
		tap(Phone.FIRE);
		turn(0);
		aimAt(LIP_X, LIP_Y);
		return shoot(6);
	}

	/** Shoots the ball on the lip from 40 units up its line: full, into the corner. */
	static int pot(int ball, boolean aimWith0) {
		put(ball, LIP_X, LIP_Y);
		// (0.3502, 0.9366) is the unit line from lip to pocket: (80.72-73.72, 169.38-150.64) =
		// (7.0, 18.74), 20 long. The cue ball goes 40 back on it, at about (59.71, 113.18).
		put(0, LIP_X - 40 * 0.3502f, LIP_Y - 40 * 0.9366f);
		if (aimWith0) {
			tap(Phone.NUM0);
		} else {
			aimAt(LIP_X, LIP_Y);
		}
		return shoot(4);
	}

	/** Waits for the match winner's message, then the way back to the main menu. */
	static StateNode matchEnd() {
		StateNode match = CharacterScreen.getMatchNode();
		Phone.waitFor("match winner (message 22)", () -> {
			// Messages are dismissed only while another node runs; once the match node runs, the
			// message is left up so its type can be read.
			if (GameCanvas2.messageCount != 0 && CharacterScreen.getRunningNode() != match) {
				Phone.key(Phone.FIRE);
			}
			return GameCanvas2.messageCount != 0 && GameCanvas2.messageTypes[0] == 22;
		}, 30000);
		assertTrue(match.isFinished());
		Phone.key(Phone.FIRE);
		menu(0);
		return match;
	}

	@Test
	public void nineBallMatch() {
		GameCanvas2.totalFrames = 3; // as a tournament's third round leaves it: a quick match is one frame
		startMatch(122);

		// Spin from the cue tip, with the match's table loaded: left of centre mirrors right.
		BilliardBall left = new BilliardBall(0), right = new BilliardBall(0);
		left.applyCueStrike(1, 0, 1, -300, 0, 0);
		right.applyCueStrike(1, 0, 1, 300, 0, 0);
		assertTrue(right.sideSpin > 0);
		assertEquals(-right.sideSpin, left.sideSpin, 0.02f);

		int p = lag();
		// Only 1, 2 and 9 stay on the table.
		for (int i = 3; i <= 8; i++) {
			park(i);
		}
		put(2, -40, 0);
		put(9, 40, 0);

		// Ball 1 potted on the break: the breaker scores and shoots again.
		breakInto(1);
		assertEquals(p, turn(0));
		assertFalse(onTable(1));
		assertTrue(GameCanvas2.playerScores[p].value > 0);

		// Ball 2 struck into the foot rail, nothing potted: the turn passes, no foul.
		put(2, 0, 140);
		put(0, 0, 100);
		tap(Phone.NUM0);
		int flags = shoot(3);
		// 0x40 marks a foul in every check here: it must be clear, with 0x80000 set.
		assertEquals(0x80000, flags & 0x80040);
		assertEquals(1 - p, turn(0));

		// The cue ball potted (without touching a ball): foul, ball in hand anywhere for the other.
		park(2);
		// Ball 2 is parked, so the cue ball can touch no ball on its way to the pocket.
		put(0, 60, 148.7f);
		aimAt(POCKET_X, POCKET_Y);
		flags = shoot(3);
		assertEquals(0x20040, flags & 0x20040);
		// 1 - p shot and fouled, so p has the ball in hand.
		assertEquals(p, turn(6));
		assertEquals(1, GameCanvas2.ballInHandMode);

		// Placed, the only ball left, the 9, potted: frame and (one frame) match.
		put(0, 40, 60);
		tap(Phone.FIRE);
		turn(0);
		// Ball 1 was potted and ball 2 parked, so the 9 is the only ball left.
		flags = pot(9, true);
		assertEquals(0x2000, flags & 0x2040);
		StateNode match = matchEnd();
		assertEquals(p, match.getValue(0));
		assertEquals(1, GameCanvas2.framesWon[p]);
	}

	@Test
	public void eightBallMatch() {
		startMatch(123);
		int p = lag();
		// Only 1, 2 and 8 stay up; the 9 comes in through the break.
		for (int i = 3; i <= 15; i++) {
			if (i != 8) {
				park(i);
			}
		}
		put(1, -60, 40);
		put(2, -40, 0);
		put(8, 40, 0);

		// A stripe potted on the break keeps the turn but assigns no group.
		breakInto(9);
		assertEquals(p, turn(0));
		// Both group bits are still set: no group is assigned.
		assertEquals(0x60000000, GameCanvas2.ballGroupMask & 0x60000000);

		// The first clean pot after it, a solid: the shooter plays the solids and shoots again.
		int flags = pot(1, false);
		assertEquals(0x200, flags & 0x240);
		assertEquals(p, turn(0));
		// Only 0x20000000 is left: the solids.
		assertEquals(0x20000000, GameCanvas2.ballGroupMask & 0x60000000);
		assertEquals(0, GameCanvas2.ballGroupMask & 0x100);

		// The 8 potted while ball 2 is still up: the frame, and the match, go to the other player.
		flags = pot(8, false);
		// The 8 is potted with 0x40 set: a foul, and the frame is lost.
		assertEquals(0x10040, flags & 0x10040);
		StateNode match = matchEnd();
		assertEquals(1 - p, match.getValue(0));
		assertEquals(1, GameCanvas2.framesWon[1 - p]);
	}
}
