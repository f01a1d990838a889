package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Gold spent on the stats screen (Career 178, scene 31); the trophies (121, scene 28). */
public class StatsTest {
	@Before
	public void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@After
	public void stop() {
		Phone.stop();
	}

	/** Waits for the scene, and for its menu to have slid in (keys are ignored until then). */
	static void at(int scene) {
		// Keys sent before the menu has slid in would be lost.
		Phone.waitFor("scene " + scene, () -> CharacterScreen.currentState == scene && SceneBase.slidePhase != 0, 5000);
	}

	/** Main menu → Career (177); the first time the name entry (41) comes first. */
	static void toCareer() {
		Phone.choose(177);
		Phone.waitFor("career or name entry", () -> CharacterScreen.currentState == 17
				|| CharacterScreen.currentState == 41, 5000);
		if (CharacterScreen.currentState == 41) {
			// On the first visit a name is entered: 2 for a letter, FIRE to accept.
			Phone.keys(Phone.NUM2, Phone.FIRE);
		}
		at(17);
	}

	private static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			Phone.key(key);
		}
	}

	@Test
	public void goldSpentOnConfirmReturnedOnCancelAndAStatAt100UnlocksItsTrophy() {
		toCareer();
		CharacterScreen.gold = 100;
		Phone.choose(178);
		at(31);
		// One point per press: 10 becomes 13.
		press(Phone.RIGHT, 3);
		assertEquals(13, CharacterScreen.statLevels[0]);
		Phone.key(Phone.SOFT_RIGHT); // cancel
		assertEquals(10, CharacterScreen.statLevels[0]);
		assertEquals(100, CharacterScreen.gold);
		assertEquals(31, CharacterScreen.currentState);

		// From 10, 90 points reach 100; gold 100 covers them at one each, leaving 10 after
		// confirm.
		press(Phone.RIGHT, 91); // the 91st point is refused: the stat is at 100
		assertEquals(100, CharacterScreen.statLevels[0]);
		assertFalse(CharacterScreen.isUnlocked(12));
		Phone.key(Phone.SOFT_LEFT); // confirm
		assertEquals(10, CharacterScreen.gold);
		assertTrue("stat 0 at 100 unlocks trophy 12", CharacterScreen.isUnlocked(12));
		assertEquals(15, GameCanvas2.messageTypes[0]); // the trophy's message

		Phone.restart(); // spent gold, the stat and the trophy are saved
		Phone.toMainMenu();
		assertEquals(10, CharacterScreen.gold);
		assertEquals(100, CharacterScreen.statLevels[0]);
		toCareer();
		Phone.choose(121);
		at(28);
		press(Phone.LEFT, 2); // 0 → 13 → 12
		assertEquals(12, SceneBase.selectedIndex);
		assertTrue(CharacterScreen.isUnlocked(SceneBase.selectedIndex));
		// The trophy one further left, 11, is still locked.
		Phone.key(Phone.LEFT);
		assertFalse(CharacterScreen.isUnlocked(SceneBase.selectedIndex));
	}
}
