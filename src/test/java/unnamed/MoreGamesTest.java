package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * More games (main menu → 326, shown when the JAD names a catalogue) asks (325), then
 * hands the catalogue URL to platformRequest; the phone answers false, so play goes on.
 */
public class MoreGamesTest {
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
	public void moreGamesRequestsTheCatalogueAndPlayGoesOn() {
		Phone.choose(326);
		assertEquals("confirm 325", 325, CharacterScreen.confirmTextId);
		Phone.key(Phone.SOFT_LEFT);
		// The request can follow the key, so it is polled.
		Phone.waitFor("platformRequest", () -> !Phone.platformRequests.isEmpty(), 5000);
		// Exactly one request, the catalogue URL the MIDlet read from the JAD.
		assertEquals(Arrays.asList(WCP20083D.catalogUrl), Phone.platformRequests);
		Phone.waitFor("back in the main menu", () -> GameCanvas2.gameState == 0
				&& CharacterScreen.currentState == 0 && !ScoreManager.isLoading(), 10000);
		// A false answer from platformRequest means the MIDlet need not exit first, so it keeps
		// running.
		assertFalse(Phone.destroyed());
		// Opening the options shows the menu takes keys after the request.
		Phone.choose(20);
		assertEquals("keys work again", 3, CharacterScreen.currentState);
	}
}
