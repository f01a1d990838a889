package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.ixtatec.wcp20083d.WCP20083D;

/**
 * The phone for tests: runs the MIDlet in MicroEmulator 2.0.4 inside the test JVM, with no
 * display (MicroEmulator's headless set-up: J2SE device, 176x220, RMS in memory), loaded by the
 * system class loader so the test sees the game's statics.
 *
 * The game keeps its state in statics that only a new JVM clears, so a test class starts the
 * MIDlet once (surefire gives each test class its own JVM). {@link #restart()} ends the MIDlet and
 * starts it again with the same record stores, like switching the phone off and on; it can only
 * read the saved data back through a fresh class loader, see there.
 */
public final class Phone {
	/** Key codes of MicroEmulator's default device, as Canvas.keyPressed receives them. */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			FIRE = -5, STAR = 42, POUND = 35, NUM0 = 48, NUM1 = 49, NUM2 = 50, NUM3 = 51, NUM4 = 52, NUM5 = 53,
			NUM6 = 54, NUM7 = 55, NUM8 = 56, NUM9 = 57;

	/** URLs the MIDlet passed to platformRequest, in order. */
	public static final List<String> platformRequests = new CopyOnWriteArrayList<String>();

	private static MIDlet midlet;
	private static RecordStoreManager rms;
	private static String lastJad;
	private static String[] lastExtraJadLines;
	private static Set<Thread> threadsBefore;

	private Phone() {
	}

	/**
	 * Starts the MIDlet with a fresh, empty RMS and the JAD src/main/jad/{jad} (its ${...} filled
	 * from the test JVM's system properties, which the pom sets). Extra lines "Name: value" are
	 * added to the JAD or replace its lines of the same name.
	 */
	public static void start(String jad, String... extraJadLines) {
		start(jad, new MemoryRecordStoreManager(), extraJadLines);
	}

	private static void start(String jad, RecordStoreManager store, String... extraJadLines) {
		if (midlet != null) {
			throw new IllegalStateException("the MIDlet is running: stop() it first");
		}
		lastJad = jad;
		lastExtraJadLines = extraJadLines;
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		platformRequests.clear();
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		};
		Common emulator = new Common(context);
		List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--propertiesjad",
				jadFile(jad, extraJadLines).getAbsolutePath(), WCP20083D.class.getName()));
		emulator.initParams(args, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		rms = store;
		emulator.setRecordStoreManager(rms);
		emulator.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		if (!(midlet instanceof WCP20083D)) {
			midlet = null;
			throw new IllegalStateException("MicroEmulator did not start the MIDlet");
		}
	}

	private static File jadFile(String jad, String... extraJadLines) {
		try {
			File dir = new File(System.getProperty("basedir", "."));
			String text = new String(Files.readAllBytes(new File(dir, "src/main/jad/" + jad).toPath()),
					StandardCharsets.UTF_8);
			StringBuffer filled = new StringBuffer();
			Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(text);
			while (m.find()) {
				String value = System.getProperty(m.group(1));
				if (value == null) {
					throw new IllegalStateException(jad + ": no system property " + m.group(1)
							+ " (run the tests through Maven, which sets it)");
				}
				m.appendReplacement(filled, Matcher.quoteReplacement(value));
			}
			m.appendTail(filled);
			StringBuilder out = new StringBuilder();
			for (String line : filled.toString().split("\r?\n")) {
				boolean replaced = false;
				for (String extra : extraJadLines) {
					replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
				}
				if (!replaced && line.trim().length() > 0) {
					out.append(line).append('\n');
				}
			}
			for (String extra : extraJadLines) {
				out.append(extra).append('\n');
			}
			File file = File.createTempFile("phone", ".jad");
			file.deleteOnExit();
			Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The running MIDlet. */
	public static WCP20083D midlet() {
		return (WCP20083D) midlet;
	}

	/** The Displayable the phone shows now (null before the MIDlet sets one). */
	public static Displayable current() {
		return display().getCurrent();
	}

	private static Display display() {
		return Display.getDisplay(midlet);
	}

	private static DisplayAccess displayAccess() {
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		return access.getDisplayAccess();
	}

	/** Presses one key, holds it for two frames of the game's loop and releases it. */
	public static void key(int code) {
		press(code);
		frames(2);
		release(code);
		frames(1);
	}

	/** Keys one after the other, each as {@link #key(int)}. */
	public static void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	/** Presses a key and holds it for the given time (for held keys: power, aim, camera). */
	public static void hold(int code, long millis) {
		press(code);
		sleep(millis);
		release(code);
		frames(1);
	}

	/** Key down, as MicroEmulator delivers it: on its event thread; returns once delivered. */
	public static void press(int code) {
		displayAccess().keyPressed(code);
		drainEvents();
	}

	/** Key up; returns once delivered. */
	public static void release(int code) {
		displayAccess().keyReleased(code);
		drainEvents();
	}

	/**
	 * Hides the MIDlet's screen (another screen comes in front, as for a call: the canvas gets
	 * hideNotify), and {@link #show()} brings it back (showNotify).
	 */
	public static void hide() {
		hidden = current();
		display().setCurrent(new Form(""));
		drainEvents();
	}

	private static Displayable hidden;

	/** Shows again what {@link #hide()} hid. */
	public static void show() {
		display().setCurrent(hidden);
		drainEvents();
	}

	/** Waits until every event queued for the display (keys, show/hide, repaints) was handled. */
	public static void drainEvents() {
		final CountDownLatch done = new CountDownLatch(1);
		display().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(5, TimeUnit.SECONDS)) {
				throw new AssertionError("MicroEmulator's event thread is stuck");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the game's loop has begun n more frames (GameCanvas2.runFrame); returns at
	 * once while the game is paused (its loop then runs no frames), and gives up after 5 s a frame.
	 */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			final long frame = GameCanvas2.frameStart;
			poll(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return GameCanvas2.frameStart != frame || WCP20083D.isPaused || destroyed();
				}
			}, 5000);
		}
	}

	/** Waits until the condition holds, failing with the message after the given time. */
	public static void waitFor(String what, BooleanSupplier condition, long millis) {
		if (!poll(condition, millis)) {
			throw new AssertionError("not within " + millis + " ms: " + what);
		}
	}

	private static boolean poll(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				if (condition.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException e) {
				// e.g. a NullPointerException while the game is still setting the state up
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(5);
		}
	}

	/** Plain wait (real time: the game's clocks run on it). */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** True once the MIDlet has been destroyed (it left by itself, or {@link #stop()}). */
	public static boolean destroyed() {
		return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
	}

	/**
	 * Ends the MIDlet as the phone does: destroyApp(true) unless the MIDlet already left, then
	 * the phone ends the threads still running the game's code (the game's loop spins on isPaused
	 * after destroyApp). Ending its loop's thread makes the game save on the way out.
	 */
	@SuppressWarnings("deprecation")
	public static void stop() {
		if (midlet == null) {
			return;
		}
		try {
			if (!destroyed()) {
				MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			midlet = null;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (!threadsBefore.contains(t.getKey()) && runsGameCode(t.getValue())) {
					t.getKey().stop();
					try {
						t.getKey().join(5000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
	}

	private static boolean runsGameCode(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (isGameClass(frame.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isGameClass(String name) {
		return name.startsWith("unnamed.") && !name.startsWith(Phone.class.getName())
				|| name.startsWith("com.ixtatec.") || name.startsWith("javax.microedition.m3g.");
	}

	/**
	 * Switches the phone off and on: {@link #stop()}, every static of the game (and of the M3G
	 * stand-in) back to what a new JVM gives it, then {@link #start} again with the same JAD and
	 * the same record stores.
	 */
	public static void restart() {
		stop();
		resetStatics();
		start(lastJad, rms, lastExtraJadLines);
	}

	/**
	 * Runs each class initialiser again in a class loader of its own, then copies the values it
	 * gives into the statics the tests see, objects of game classes copied field by field.
	 */
	private static void resetStatics() {
		try {
			final File classes = new File(WCP20083D.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			final ClassLoader system = WCP20083D.class.getClassLoader();
			ClassLoader fresh = new ClassLoader(system) {
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						if (c == null && isGameClass(name)) {
							try {
								byte[] b = Files.readAllBytes(new File(classes, name.replace('.', '/') + ".class").toPath());
								c = defineClass(name, b, 0, b.length);
							} catch (java.io.IOException e) {
								throw new ClassNotFoundException(name, e);
							}
						}
						return c != null ? c : super.loadClass(name, resolve);
					}
				}
			};
			Object unsafe = unsafe();
			Map<Object, Object> copies = new IdentityHashMap<Object, Object>();
			for (Path file : Files.walk(classes.toPath()).collect(Collectors.toList())) {
				String name = classes.toPath().relativize(file).toString().replace(File.separatorChar, '.');
				if (!name.endsWith(".class") || !isGameClass(name)) {
					continue;
				}
				name = name.substring(0, name.length() - 6);
				Class<?> from = Class.forName(name, true, fresh);
				Class<?> to = Class.forName(name, true, system);
				for (Field f : from.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					Field g = to.getDeclaredField(f.getName());
					g.setAccessible(true);
					Object value = copy(f.get(null), fresh, system, copies);
					if (!Modifier.isFinal(g.getModifiers())) {
						g.set(null, value);
					} else if (!g.getType().isPrimitive() && g.getType() != String.class) {
						Class<?> u = unsafe.getClass();
						Object base = u.getMethod("staticFieldBase", Field.class).invoke(unsafe, g);
						long offset = (Long) u.getMethod("staticFieldOffset", Field.class).invoke(unsafe, g);
						u.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe, base, offset, value);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot reset the game's statics", e);
		}
	}

	private static Object unsafe() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return f.get(null);
	}

	/** The value a fresh class gave, in the classes the tests see. */
	private static Object copy(Object value, ClassLoader fresh, ClassLoader system, Map<Object, Object> copies)
			throws Exception {
		if (value == null || copies.containsKey(value)) {
			return value == null ? null : copies.get(value);
		}
		Class<?> c = value.getClass();
		if (c.isArray()) {
			Class<?> element = seen(c.getComponentType(), fresh, system);
			int n = Array.getLength(value);
			Object array = Array.newInstance(element, n);
			copies.put(value, array);
			for (int i = 0; i < n; i++) {
				Object e = Array.get(value, i);
				Array.set(array, i, element.isPrimitive() ? e : copy(e, fresh, system, copies));
			}
			return array;
		}
		if (c.getClassLoader() != fresh) {
			return value; // a String, a number or a platform object: the same class on both sides
		}
		Object unsafe = unsafe();
		Object object = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, seen(c, fresh, system));
		copies.put(value, object);
		for (Class<?> k = c; k.getClassLoader() == fresh; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					Field g = seen(k, fresh, system).getDeclaredField(f.getName());
					g.setAccessible(true);
					g.set(object, copy(f.get(value), fresh, system, copies));
				}
			}
		}
		return object;
	}

	private static Class<?> seen(Class<?> c, ClassLoader fresh, ClassLoader system) throws ClassNotFoundException {
		if (c.isArray()) {
			return Array.newInstance(seen(c.getComponentType(), fresh, system), 0).getClass();
		}
		return c.getClassLoader() == fresh ? Class.forName(c.getName(), false, system) : c;
	}
}
