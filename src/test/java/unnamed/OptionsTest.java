/*
 * Drives the options screen by key presses and checks each setting twice: in the running game, and
 * after Phone.restart, which starts the MIDlet again on the same record stores, so only saved
 * values survive. Each test begins at a fresh main menu with empty record stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The options (main menu → 20, scene 3): sound, guides and assist are switched and saved,
 * the language is switched with its strings reloaded, and reset all data rebuilds the defaults.
 */
public class OptionsTest {
	/**
	 * Runs per test rather than per class; every start after the first resets the game's statics,
	 * so one test's settings never leak into the next.
	 */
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
	public void switchedSettingsSurviveARestart() {
		Phone.choose(20);
		assertEquals(3, CharacterScreen.currentState);
		// Sound is on because the sound prompt was answered yes; choosing 18 turns it off, FIRE
		// turns it on, the second FIRE off again, so it ends off.
		Phone.choose(18);
		assertFalse(CharacterScreen.soundEnabled);
		assertEquals("en19", TextRenderer.getText(18));
		Phone.key(Phone.FIRE);
		assertTrue(CharacterScreen.soundEnabled);
		Phone.key(Phone.FIRE);
		Phone.choose(249);
		Phone.choose(128);
		assertFalse(CharacterScreen.guidesOn);
		assertFalse(CharacterScreen.assistOn);

		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertFalse(CharacterScreen.soundEnabled);
		assertFalse(CharacterScreen.guidesOn);
		assertFalse(CharacterScreen.assistOn);
	}

	@Test
	public void languageSwitchLoadsTheOtherStrings() {
		Phone.choose(20);
		Phone.choose(318);
		assertEquals(24, CharacterScreen.currentState);
		Phone.choose(320);
		assertEquals("confirm 324", 324, CharacterScreen.confirmTextId);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("back in the options", () -> CharacterScreen.currentState == 3, 10000);
		// The strings now come from the chosen language; the restart below shows that the choice
		// was saved, not only switched in memory.
		assertEquals("fr20", TextRenderer.getText(20));
		assertEquals(320, CharacterScreen.languageId);

		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertEquals("fr140", TextRenderer.getText(140));
	}

	@Test
	public void resetRebuildsTheDefaults() {
		Phone.choose(20);
		Phone.choose(249);
		// Set and saved by hand so that reset has a tournament to clear.
		CharacterScreen.tournamentInProgress = true;
		ScoreManager.save();
		assertTrue(CharacterScreen.soundEnabled);
		Phone.choose(154);
		assertEquals("confirm 156", 156, CharacterScreen.confirmTextId);
		Phone.key(Phone.SOFT_LEFT);
		assertFalse("sound off by default", CharacterScreen.soundEnabled);
		assertTrue(CharacterScreen.guidesOn);
		assertFalse("no tournament", CharacterScreen.tournamentInProgress);
		assertEquals("en19", TextRenderer.getText(18));

		// The defaults must also have been written to the record stores, or this start would bring
		// back the saved tournament.
		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertFalse(CharacterScreen.soundEnabled);
		assertTrue(CharacterScreen.guidesOn);
		assertFalse("no tournament", CharacterScreen.tournamentInProgress);
	}
}
