package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shot's sound events (GameCanvas2.addSoundEvent, as the simulation queues them), which
 * ShotController plays in queue order as the replay reaches each one's time.
 */
public class ShotSoundsTest {
	@Test
	public void eventsStayInTimeOrderPastTwenty() {
		for (int i = 0; i < 25; i++) {
			// 25 events, at times 100 to 340 in steps of 10.
			GameCanvas2.addSoundEvent(1, 0, 100 + 10 * i);
		}
		GameCanvas2.addSoundEvent(2, 0, 50); // before every queued event
		// 216 falls between 210 and 220; with the 50 event at the front it lands at index 13.
		GameCanvas2.addSoundEvent(3, 0, 216); // between two, past the first twenty
		assertEquals(27, GameCanvas2.soundEventCount);
		assertEquals(2, GameCanvas2.soundEvents[0]);
		assertEquals(3, GameCanvas2.soundEvents[13]);
		for (int i = 1; i < 27; i++) {
			assertTrue("event " + i + " in order", GameCanvas2.soundEventTimes[i - 1] < GameCanvas2.soundEventTimes[i]);
		}
		// The last event is still 100 + 10 * 24 = 340.
		assertEquals(340, GameCanvas2.soundEventTimes[26], 0);
	}
}
