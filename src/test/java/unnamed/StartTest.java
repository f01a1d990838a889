package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/** Smoke test of the phone: the MIDlet starts, sets itself and its canvas, shows the canvas. */
public class StartTest {
	@BeforeClass
	public static void start() {
		Phone.start("wcp20083d.jad");
	}

	@AfterClass
	public static void stop() {
		Phone.stop();
	}

	@Test
	public void midletAndCanvasAreSetAndShown() {
		Phone.waitFor("WCP20083D.instance and engine set", () -> WCP20083D.instance != null
				&& WCP20083D.engine != null, 5000);
		assertSame(Phone.midlet(), WCP20083D.instance);
		Phone.waitFor("the canvas is current", () -> Phone.current() == WCP20083D.engine, 5000);
		// keyPressed needs the arrays that GameCanvas2.initialize makes on a later frame.
		Phone.waitFor("GameCanvas2.timers made", () -> GameCanvas2.timers != null, 10000);
		Phone.key(Phone.FIRE);

		GameCanvas2 canvas = WCP20083D.engine;
		Phone.restart();
		Phone.waitFor("the new canvas is current", () -> WCP20083D.engine != null
				&& Phone.current() == WCP20083D.engine, 5000);
		assertSame(Phone.midlet(), WCP20083D.instance);
		assertNotSame(canvas, WCP20083D.engine);
	}
}
