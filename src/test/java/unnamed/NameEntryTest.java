package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Name entry (NameInputScreen) as options → change name (scene 41) runs it: multi-tap on 2-9 with
 * the case flipping after the last letter and the digit at the limit, * ending a letter, # for _,
 * 0/1 as digits, the clear soft key, at most 10 characters.
 */
public class NameEntryTest {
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
	public void multiTapGivesTheNameOfTheKeySequence() {
		Phone.choose(20); // options
		ChallengeTest.scene("options (scene 3)", 3);
		Phone.choose(185); // change name
		ChallengeTest.scene("name entry (scene 41)", 41);
		// Each right soft key clears one character, one per letter of the default "Player".
		for (int i = 0; i < "Player".length(); i++) {
			Phone.key(Phone.SOFT_RIGHT);
		}
		// A different key ends the pending letter, so 444 8 66 33 needs no star. Star is needed
		// only between two letters on the same key.
		Phone.keys(Phone.NUM2, Phone.NUM2, Phone.STAR, // B
				Phone.NUM2, Phone.NUM2, Phone.NUM2, Phone.NUM2, Phone.NUM2, // A B C 2 a
				Phone.NUM9, Phone.NUM9, Phone.NUM9, Phone.NUM9, Phone.NUM9, // W X Y Z 9
				Phone.POUND, Phone.NUM0, Phone.NUM1, // _ 0 1
				Phone.NUM4, Phone.NUM4, Phone.NUM4, Phone.NUM8, Phone.NUM6, Phone.NUM6, Phone.NUM3, Phone.NUM3, // I T N E
				Phone.NUM7, Phone.NUM7, Phone.NUM7); // the 11th letter takes the 10th place: P Q R
		Phone.key(Phone.SOFT_LEFT);
		ChallengeTest.scene("back in the options (scene 3)", 3);
		// Ten characters: B a 9 _ 0 1 I T N, then R in the tenth place where E stood.
		assertEquals("Ba9_01ITNR", ScoreManager.playerName);
		// Confirming with the left soft key also marks the name as given.
		assertEquals(true, ScoreManager.hasName);
	}
}
