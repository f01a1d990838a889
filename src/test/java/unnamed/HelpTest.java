package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help and About (main menu → 16, scene 4): a rules page, the 16 tips, About with the
 * name, version and vendor of the JAD, and the credits, which leave by themselves.
 */
public class HelpTest {
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
		Phone.toMainMenu();
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	/** The text the screen has laid out, one line a chunk. */
	private static String shown(char[][] lines) {
		StringBuilder text = new StringBuilder();
		for (char[] line : lines) {
			text.append(line).append('\n');
		}
		// trim drops the newline after the last line, so a one-line page compares as the bare
		// string.
		return text.toString().trim();
	}

	@Test
	public void helpPagesAboutAndCredits() {
		Phone.choose(16);
		assertEquals(4, CharacterScreen.currentState);

		Phone.choose(151);
		Phone.choose(166);
		assertEquals(23, CharacterScreen.currentState);
		// The page is laid out after the scene opens, so it is polled rather than read at once.
		Phone.waitFor("rules page en160", () -> shown(TextRenderer.wrappedText).equals("en160"), 2000);
		// One right soft key leaves the page, the second leaves its menu, back to scene 4.
		Phone.keys(Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		assertEquals(4, CharacterScreen.currentState);

		Phone.choose(186);
		assertEquals(43, CharacterScreen.currentState);
		assertEquals("en252", shown(TextRenderer.wrappedText));
		// LEFT from the first tip wraps to the last: 252 + 15 = 267 for 16 tips.
		Phone.key(Phone.LEFT);
		assertEquals("the last of 16 tips", "en267", shown(TextRenderer.wrappedText));
		// Two RIGHTs from the last tip wrap past the first to the second: 267 → 252 → 253.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		assertEquals("en253", shown(TextRenderer.wrappedText));
		Phone.key(Phone.SOFT_RIGHT);

		Phone.choose(143);
		assertEquals(11, CharacterScreen.currentState);
		Phone.waitFor("About with the JAD's name, version, vendor", () -> shown(TextRenderer.wrappedText)
				.equals("WCP20083D\n1.0\nIxtatec\nen141\nen145\nen142"), 2000);
		Phone.key(Phone.SOFT_RIGHT);

		Phone.choose(175);
		assertEquals(30, CharacterScreen.currentState);
		assertEquals("en317", shown(TextRenderer.wrappedText));
		// No key is sent. The long limit gives the credits time to run and leave.
		Phone.waitFor("the credits leave by themselves", () -> CharacterScreen.currentState == 4, 30000);
	}
}
