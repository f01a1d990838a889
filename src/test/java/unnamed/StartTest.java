package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixtatec.wcp20083d.WCP20083D;

/** The MIDlet starts in the phone: the MIDlet and its canvas are set, and the canvas is shown. */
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
		Phone.frames(3);
		assertNotNull(WCP20083D.appName);
		Phone.key(Phone.FIRE);
	}
}
