/*
 * Checks pausing from both sides. When the phone hides the canvas, WCP20083D.isPaused is set and
 * the game's loop runs no frames until key 5. Inside a match, the pause menu opens after such a
 * pause or from the left soft key. overlay reads the game's private menu state by reflection, so
 * the waits can tell which in-match screen takes keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * The app hidden by the phone (another screen in front) and shown again stays paused
 * behind the "press 5" overlay until key 5; in a match the left soft key opens the pause menu,
 * whose quit asks (21) and returns to the main menu.
 */
public class PauseTest {
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@After
	public void stop() {
		Phone.stop();
	}

	@Test
	public void hiddenAndShownWaitsForKey5() {
		Phone.hide();
		assertTrue(WCP20083D.isPaused);
		Phone.show();
		// While paused, Phone.key does not wait for frames. The unchanged frameStart therefore
		// shows that the loop is idle, and the selection stays on 169.
		Phone.sleep(300);
		long frame = GameCanvas2.frameStart;
		Phone.key(Phone.DOWN);
		assertEquals("no frame while paused", frame, GameCanvas2.frameStart);
		assertEquals(169, TextRenderer.getSelectedItemId());

		Phone.key(Phone.NUM5);
		assertFalse(WCP20083D.isPaused);
		Phone.frames(2);
		Phone.key(Phone.DOWN);
		assertEquals("the menu takes keys again", 177, TextRenderer.getSelectedItemId());
	}

	/** The in-game screen that takes keys (20 pause menu, 21 quit?, 24 faces), else -1. */
	private static int overlay() {
		try {
			Field screen = GameCanvas2.class.getDeclaredField("menuScreen");
			Field fading = GameCanvas2.class.getDeclaredField("transitionActive");
			screen.setAccessible(true);
			fading.setAccessible(true);
			// While play takes keys (inPlay not 0) or a transition runs, no overlay counts as
			// open, so the result is -1.
			return GameCanvas2.inPlay == 0 && !fading.getBoolean(null) ? screen.getInt(null) : -1;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void pauseMenuQuitReturnsToTheMainMenu() {
		// Items 169, 170 and 122 start a match. The two soft-left presses below pass the faces and
		// raise the lag message, which key 5 clears.
		Phone.choose(169);
		Phone.choose(170);
		Phone.choose(122);
		Phone.waitFor("the match has loaded", ScoreManager::isWaitingForKey, 20000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the players' faces (24)", () -> overlay() == 24, 10000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the lag message", () -> GameCanvas2.messageCount != 0, 5000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("play", () -> GameCanvas2.inPlay != 0 && GameCanvas2.messageCount == 0, 5000);

		Phone.hide();
		Phone.show();
		Phone.key(Phone.NUM5);
		Phone.waitFor("hidden in a match: the pause menu (20)", () -> overlay() == 20, 5000);
		Phone.key(Phone.FIRE);
		Phone.waitFor("resume (21) goes back to play", () -> GameCanvas2.inPlay != 0, 5000);

		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("the pause menu (20)", () -> overlay() == 20, 5000);
		// Five DOWN presses from the first item reach the entry whose FIRE asks to quit (21).
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor("quit match? (21)", () -> overlay() == 21, 5000);
		Phone.frames(2);
		Phone.key(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCanvas2.gameState == 0 && CharacterScreen.currentState == 0, 10000);
	}
}
