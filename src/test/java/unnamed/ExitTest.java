package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Exit (right soft key on the main menu) asks (3), then the main loop ends, saves and
 * the MIDlet is destroyed.
 */
public class ExitTest {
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
	public void exitEndsTheLoopAndSaves() {
		// Set to false just before exiting, so a false after the restart can only come from the
		// save made on exit.
		CharacterScreen.assistOn = false;
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals("confirm 3", 3, CharacterScreen.confirmTextId);
		// Key down only. The confirm acts on it, and after this the game's loop ends.
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the MIDlet is destroyed", Phone::destroyed, 5000);

		// restart keeps the record stores, so only what was saved carries over.
		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertFalse("the setting was saved on exit", CharacterScreen.assistOn);
		assertTrue(CharacterScreen.soundEnabled);
	}
}
