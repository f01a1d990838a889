package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 9: the options (main menu → 20, scene 3): sound, guides and assist are switched and saved,
 * the language is switched with its strings reloaded, and reset all data rebuilds the defaults.
 */
public class OptionsTest {
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
		toMainMenu(true);
	}

	@After
	public void stop() {
		Phone.stop();
	}

	/** From the program's start (first run: language choice, sound yes) to the main menu. */
	static void toMainMenu(boolean firstRun) {
		if (firstRun) {
			Phone.waitFor("language choice (scene 24)", () -> CharacterScreen.currentState == 24, 15000);
			Phone.waitFor("the menu has slid in", () -> SceneBase.loadPhase != 0, 5000);
			Phone.key(Phone.FIRE);
		}
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("title splash (scene 7)", () -> CharacterScreen.currentState == 7, 10000);
		Phone.waitFor("key prompt on the title", () -> TextRenderer.leftKeyId == 134, 20000);
		Phone.key(Phone.NUM5);
		Phone.waitFor("main menu (scene 0)", () -> CharacterScreen.currentState == 0, 5000);
		Phone.waitFor("the menu has slid in", () -> SceneBase.loadPhase != 0, 5000);
	}

	/** On the current menu, moves down to the item with this text and selects it. */
	static void choose(int itemId) {
		Phone.waitFor("the menu has slid in", () -> SceneBase.loadPhase != 0, 5000);
		for (int i = 0; i < 12 && TextRenderer.getSelectedItemId() != itemId; i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(itemId, TextRenderer.getSelectedItemId());
		Phone.key(Phone.FIRE);
	}

	@Test
	public void switchedSettingsSurviveARestart() {
		choose(20);
		assertEquals(3, CharacterScreen.currentState);
		choose(18);
		assertFalse(CharacterScreen.hasSaved);
		assertEquals("en19", TextRenderer.getText(18));
		Phone.key(Phone.FIRE);
		assertTrue(CharacterScreen.hasSaved);
		Phone.key(Phone.FIRE);
		choose(249);
		choose(128);
		assertFalse(CharacterScreen.soundOn);
		assertFalse(CharacterScreen.musicOn);

		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertFalse(CharacterScreen.hasSaved);
		assertFalse(CharacterScreen.soundOn);
		assertFalse(CharacterScreen.musicOn);
	}

	@Test
	public void languageSwitchLoadsTheOtherStrings() {
		choose(20);
		choose(318);
		assertEquals(24, CharacterScreen.currentState);
		choose(320);
		assertEquals("confirm 324", 324, CharacterScreen.lastKey);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor("back in the options", () -> CharacterScreen.currentState == 3, 10000);
		assertEquals("fr20", TextRenderer.getText(20));
		assertEquals(320, CharacterScreen.selectedIndex3);

		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertEquals("fr140", TextRenderer.getText(140));
	}

	@Test
	public void resetRebuildsTheDefaults() {
		choose(20);
		choose(249);
		CharacterScreen.dirty = true;
		ScoreManager.save();
		assertTrue(CharacterScreen.hasSaved);
		choose(154);
		assertEquals("confirm 156", 156, CharacterScreen.lastKey);
		Phone.key(Phone.SOFT_LEFT);
		assertFalse("sound off by default", CharacterScreen.hasSaved);
		assertTrue(CharacterScreen.soundOn);
		assertFalse("no tournament", CharacterScreen.dirty);
		assertEquals("en19", TextRenderer.getText(18));

		Phone.restart();
		Phone.waitFor("sound prompt (scene 13)", () -> CharacterScreen.currentState == 13, 15000);
		assertFalse(CharacterScreen.hasSaved);
		assertTrue(CharacterScreen.soundOn);
		assertFalse("no tournament", CharacterScreen.dirty);
	}
}
