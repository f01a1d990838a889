package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shot's sound events (GameCanvas2.addEvent, as the simulation queues them), which
 * ShotController plays in queue order as the replay reaches each one's time.
 */
public class ShotSoundsTest {
	@Test
	public void eventsStayInTimeOrderPastTwenty() {
		for (int i = 0; i < 25; i++) {
			GameCanvas2.addEvent(1, 0, 100 + 10 * i);
		}
		GameCanvas2.addEvent(2, 0, 50); // before every queued event
		GameCanvas2.addEvent(3, 0, 216); // between two, past the first twenty
		assertEquals(27, GameCanvas2.collisionCount);
		assertEquals(2, GameCanvas2.eventKeys[0]);
		assertEquals(3, GameCanvas2.eventKeys[13]);
		for (int i = 1; i < 27; i++) {
			assertTrue("event " + i + " in order", GameCanvas2.aimBuffer[i - 1] < GameCanvas2.aimBuffer[i]);
		}
		assertEquals(340, GameCanvas2.aimBuffer[26], 0);
	}
}
