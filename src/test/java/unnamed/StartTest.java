package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * The MIDlet starts as MicroEmulator starts it, shows the publisher splash, the language
 * choice on the first run, the sound prompt, the logo and title, and reaches the main menu with
 * its texts loaded; a later start skips the language choice and keeps the language.
 */
public class StartTest {
	/**
	 * One emulator is used for the class; the test restarts it itself.
	 */
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	@Test
	public void firstRunChoosesLanguageThenReachesMainMenu() {
		Phone.waitFor("the canvas is current", () -> Phone.current() == WCP20083D.engine, 5000);
		assertSame(Phone.midlet(), WCP20083D.instance);
		Phone.waitFor("language choice (scene 24)", () -> CharacterScreen.currentState == 24, 15000);
		assertEquals("en319", TextRenderer.getText(319));
		Phone.waitFor("the menu has slid in", () -> SceneBase.slidePhase != 0, 5000);

		// DOWN selects the second language, 320.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 10000);
		assertEquals(320, CharacterScreen.languageId);
		// Strings load after the choice, so the test waits for them.
		Phone.waitFor("French strings loaded", () -> "fr140".equals(TextRenderer.getText(140)), 10000);

		// SOFT_LEFT answers the sound prompt with sound on.
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("title splash (scene 7)", () -> CharacterScreen.currentState == 7, 10000);
		assertEquals(true, CharacterScreen.soundEnabled);
		Phone.waitFor("key prompt on the title", () -> TextRenderer.leftKeyId == 134, 15000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("main menu (scene 0)", () -> CharacterScreen.currentState == 0, 5000);
		Phone.waitFor("the menu has slid in", () -> SceneBase.slidePhase != 0, 5000);
		assertEquals(169, TextRenderer.getSelectedItemId());
		Phone.key(Phone.DOWN);
		// The selection moves at once, with no wait after the key.
		assertEquals(177, TextRenderer.getSelectedItemId());

		// The phone turned sideways: the layout centres on the new size.
		WCP20083D.engine.sizeChanged(220, 176);
		assertEquals(110, GameCanvas2.centerX);
		assertEquals(88, GameCanvas2.centerY);

		Phone.restart();
		// Either scene ends the wait, so a language choice shown again fails the assert instead of
		// timing out.
		Phone.waitFor("sound prompt again, no language choice", () -> CharacterScreen.currentState == 13
				|| CharacterScreen.currentState == 24, 15000);
		assertEquals(13, CharacterScreen.currentState);
		assertEquals("fr140", TextRenderer.getText(140));
	}
}
