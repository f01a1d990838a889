package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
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
 * The phone for tests: MicroEmulator 2.0.4 runs the MIDlet in the test JVM with no display (its
 * headless set-up: default J2SE device, 176x220 full screen, record stores in memory). The MIDlet
 * is loaded by the system class loader, so a test reads and sets the game's statics directly.
 * Keys reach the canvas as MicroEmulator delivers them: Canvas.keyPressed/keyReleased on its
 * event thread, while the game's own loop (WCP20083D.run) calls GameCanvas2.runFrame in real time.
 *
 * Surefire gives each test class a JVM of its own, so a class starts with the game's statics as
 * the JVM made them: start in @BeforeClass, stop in @AfterClass. A later start in the same JVM (a
 * test that starts in @Before, or {@link #restart()}, which keeps the record stores) first sets the
 * statics back by running the class initialisers again (see resetStatics).
 */
public final class Phone {
	/** Key codes of MicroEmulator's default device, as Canvas.keyPressed receives them. */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			FIRE = -5, STAR = 42, POUND = 35, NUM0 = 48, NUM1 = 49, NUM2 = 50, NUM3 = 51, NUM4 = 52, NUM5 = 53,
			NUM6 = 54, NUM7 = 55, NUM8 = 56, NUM9 = 57;

	/** URLs the MIDlet passed to platformRequest, in order (the phone opens none). */
	public static final List<String> platformRequests = new CopyOnWriteArrayList<String>();

	/** Where the game's classes are (target/classes). */
	private static final File CLASSES = new File(URI.create(WCP20083D.class.getProtectionDomain().getCodeSource()
			.getLocation().toString()));

	/** Exceptions that ended a thread of the phone (not the ThreadDeath of stop()). */
	private static final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	static {
		// Installed before any phone thread exists, so a death of MicroEmulator's event thread is
		// recorded. ThreadDeath is expected from stop() and ignored.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof ThreadDeath)) {
				uncaught.add(new Exception("uncaught in thread " + t.getName(), e));
				System.err.print("Exception in thread \"" + t.getName() + "\" ");
				e.printStackTrace();
			}
		});
	}

	private static MIDlet midlet;
	private static RecordStoreManager rms;
	private static String jad;
	private static String[] jadLines;
	private static Set<Thread> threadsBefore;
	private static Displayable hidden;

	private Phone() {
	}

	/**
	 * Starts the MIDlet with empty record stores and the JAD src/main/jad/{jadName}, its ${...}
	 * filled from the system properties the pom gives the tests. Each extra line "Name: value" is
	 * added to the JAD, in place of a line of the same name. Returns once startApp has returned.
	 * A start after the first in a JVM first sets every static of the phone's code back to what a
	 * new JVM gives it (see resetStatics).
	 */
	public static void start(String jadName, String... extraJadLines) {
		start(jadName, extraJadLines, new MemoryRecordStoreManager());
	}

	private static void start(String jadName, String[] extraJadLines, RecordStoreManager store) {
		// MIDletBridge holds one current MIDlet, so only one can run at a time.
		if (midlet != null) {
			throw new IllegalStateException("the MIDlet runs: stop() it first");
		}
		// A non-null jad means an earlier start in this JVM. The first start skips the reset,
		// since its statics are as the JVM made them.
		if (jad != null) {
			resetStatics();
		}
		jad = jadName;
		jadLines = extraJadLines;
		rms = store;
		// A snapshot of live threads, so stop() ends only threads born after this start.
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		platformRequests.clear();
		uncaught.clear();
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent component = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay display = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// Resolved through the MIDlet's class: a name without a leading '/' is relative to
				// its package.
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				// false means the MIDlet need not exit for the request. Nothing is opened.
				return false;
			}
		};
		// As org.microemu.app.Headless does, with our own context and record stores.
		Common emulator = new Common(context);
		// With the system class loader the MIDlet's classes are the ones the tests load, so
		// statics are shared. The JAD read is the filled temp file.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
				"--propertiesjad", jadFile().getAbsolutePath(), WCP20083D.class.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// Replaces the store "--rms memory" made, so restart can hand the same store back.
		emulator.setRecordStoreManager(rms);
		emulator.initMIDlet(true);
		// Guards the cast in midlet(), and fails at once if initMIDlet started nothing.
		if (!(MIDletBridge.getCurrentMIDlet() instanceof WCP20083D)) {
			throw new IllegalStateException("MicroEmulator did not start the MIDlet");
		}
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	private static File jadFile() {
		try {
			String text = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
					"src/main/jad/" + jad).toPath()), StandardCharsets.UTF_8);
			StringBuffer filled = new StringBuffer();
			Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(text);
			while (m.find()) {
				String value = System.getProperty(m.group(1));
				// A missing property fails here instead of leaving ${...} in the JAD.
				if (value == null) {
					throw new IllegalStateException(jad + ": no system property " + m.group(1) + " (see the pom)");
				}
				// quoteReplacement keeps '$' and '\' in a value literal.
				m.appendReplacement(filled, Matcher.quoteReplacement(value));
			}
			m.appendTail(filled);
			StringBuilder out = new StringBuilder();
			for (String line : filled.toString().split("\r?\n")) {
				// Blank lines are dropped along with lines an extra replaces.
				boolean replaced = line.trim().isEmpty();
				for (String extra : jadLines) {
					// The prefix includes the colon, so "NAME:" does not match a longer name that
					// merely starts with NAME.
					replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
				}
				if (!replaced) {
					out.append(line).append('\n');
				}
			}
			// Extras go at the end, in the order given.
			for (String extra : jadLines) {
				out.append(extra).append('\n');
			}
			File file = File.createTempFile("phone", ".jad");
			file.deleteOnExit();
			Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The running MIDlet. */
	public static WCP20083D midlet() {
		return (WCP20083D) midlet;
	}

	/** What the phone shows now (null until the MIDlet sets it). */
	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** The record stores (they outlive {@link #restart()}). */
	public static RecordStoreManager recordStores() {
		return rms;
	}

	/** Presses a key, holds it for two frames of the game's loop, releases it and waits a frame. */
	public static void key(int code) {
		press(code);
		// Held for two frames so a loop reading key state sees it down. The frame after the
		// release lets it see the key up before the next one.
		frames(2);
		release(code);
		frames(1);
	}

	/** Several keys, each as {@link #key(int)}. */
	public static void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	/** Key down; returns once the canvas's keyPressed has run. */
	public static void press(int code) {
		displayAccess().keyPressed(code);
		// keyPressed is only queued to the event thread. Draining waits until it has run.
		drainEvents();
	}

	/** Key up; returns once the canvas's keyReleased has run. */
	public static void release(int code) {
		displayAccess().keyReleased(code);
		drainEvents();
	}

	private static DisplayAccess displayAccess() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Another screen comes in front, as for a call: the canvas gets hideNotify. */
	public static void hide() {
		// Keeps the canvas to put back. A blank Form stands in front of it.
		hidden = current();
		Display.getDisplay(midlet).setCurrent(new Form(""));
		drainEvents();
	}

	/** Back from {@link #hide()}: the canvas is shown again and gets showNotify. */
	public static void show() {
		Display.getDisplay(midlet).setCurrent(hidden);
		drainEvents();
	}

	/** Waits until MicroEmulator's event thread has handled every event queued so far. */
	private static void drainEvents() {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after every event queued before it, so its countDown marks them all
		// handled.
		Display.getDisplay(midlet).callSerially(done::countDown);
		// Also stops on an uncaught exception: a dead event thread never runs the callback.
		// checkThreads then reports the cause.
		if (!poll(() -> done.getCount() == 0 || !uncaught.isEmpty(), 5000)) {
			throw new AssertionError("MicroEmulator's event thread is stuck");
		}
		checkThreads();
	}

	/**
	 * Fails if an exception ended a thread of the phone since it started: MicroEmulator's event
	 * thread (which runs the canvas's keyPressed, paint, showNotify...) dies of one, and then the
	 * MIDlet gets no more events. Every method of this class that waits calls it.
	 */
	private static void checkThreads() {
		if (!uncaught.isEmpty()) {
			throw new AssertionError(uncaught.get(0).getMessage(), uncaught.get(0).getCause());
		}
	}

	/**
	 * From the program's start, a first run or not, to the main menu: the language choice (first
	 * run) takes the first language, the sound prompt says yes, key 5 leaves the title.
	 */
	public static void toMainMenu() {
		// Keeps sending each scene's key (FIRE at 24, left soft key at 13, 5 elsewhere) until
		// scene 0 with no message and nothing loading. Fails after 30 s.
		for (long end = System.currentTimeMillis() + 30000; CharacterScreen.currentState != 0
				|| GameCanvas2.messageCount != 0 || ScoreManager.isLoading();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no main menu: scene " + CharacterScreen.currentState);
			}
			key(CharacterScreen.currentState == 24 ? FIRE : CharacterScreen.currentState == 13 ? SOFT_LEFT : NUM5);
		}
		// Keys sent before the menu slides in are lost.
		waitFor("the menu has slid in", () -> SceneBase.slidePhase != 0, 5000);
	}

	/** Moves down the current menu to the item with this text id and chooses it. */
	public static void choose(int itemId) {
		waitFor("the menu has slid in", () -> SceneBase.slidePhase != 0, 5000);
		// At most 12 DOWNs, so an item the menu lacks fails instead of cycling forever.
		for (int i = 0; i < 12 && TextRenderer.getSelectedItemId() != itemId; i++) {
			key(DOWN);
		}
		if (TextRenderer.getSelectedItemId() != itemId) {
			throw new AssertionError("no item " + itemId + " on scene " + CharacterScreen.currentState);
		}
		key(FIRE);
	}

	/**
	 * Waits until the game's loop has begun n more frames (GameCanvas2.runFrame); at most 5 s a
	 * frame, and not at all while the game is paused or destroyed (its loop then runs no frames).
	 */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			long frame = GameCanvas2.frameStart;
			// The result is ignored: after 5 s the count goes on anyway. Pause or destroy ends
			// each wait at once.
			poll(() -> GameCanvas2.frameStart != frame || WCP20083D.isPaused || destroyed(), 5000);
		}
		checkThreads();
	}

	/**
	 * Waits until the condition holds (an exception from it counts as false), else fails with
	 * "not within N ms: what".
	 */
	public static void waitFor(String what, BooleanSupplier condition, long millis) {
		if (!poll(condition, millis)) {
			// A dead thread's exception is reported before the plain timeout.
			checkThreads();
			throw new AssertionError("not within " + millis + " ms: " + what);
		}
	}

	private static boolean poll(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				// Checked before the deadline, so the condition is tried at least once, even with
				// 0 ms.
				if (condition.getAsBoolean()) {
					return true;
				}
			} catch (RuntimeException e) {
				// not yet: e.g. the game is still building what the condition reads
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(5);
		}
	}

	/** Plain wait in real time (the game's clocks run on it). */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** True once MicroEmulator has destroyed the MIDlet (it left by itself, or {@link #stop()}). */
	public static boolean destroyed() {
		// midlet is null after stop(). MicroEmulator drops the context once the MIDlet is
		// destroyed.
		return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
	}

	/**
	 * Ends the MIDlet as the phone does: destroyApp(true) unless it already left, then the phone
	 * ends every thread the MIDlet left running its code, as a phone ends the MIDlet's VM. The
	 * game's loop (which spins on isPaused after destroyApp) then leaves through its catch, which
	 * saves, as its exit does.
	 */
	@SuppressWarnings("deprecation")
	public static void stop() {
		// stop() without a running MIDlet, or a second time, does nothing.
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
			// In finally, so even a failing destroyApp leaves the phone free for the next start.
			midlet = null;
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// Only threads born after start, not this one, that have game code on their stack.
				if (!threadsBefore.contains(t.getKey()) && t.getKey() != Thread.currentThread()
						&& Arrays.stream(t.getValue()).anyMatch(f -> isGameClass(f.getClassName()))) {
					// Again and again: the game's catch (Throwable) blocks may swallow one ThreadDeath.
					for (long end = System.currentTimeMillis() + 5000; t.getKey().isAlive(); ) {
						if (System.currentTimeMillis() > end) {
							throw new AssertionError("the MIDlet's thread does not end: " + t.getKey());
						}
						t.getKey().stop(); // JDK 17 still has it (JDK 20 dropped it)
						sleep(20);
					}
				}
			}
		}
	}

	/** The phone's code: the game and the M3G stand-in (not the tests, not the server stand-in). */
	private static boolean isGameClass(String name) {
		return (name.startsWith("unnamed.") || name.startsWith("com.ixtatec.")
				|| name.startsWith("javax.microedition.m3g.")) && new File(CLASSES, name.replace('.', '/') + ".class").isFile();
	}

	/**
	 * Switches the phone off and on: {@link #stop()}, then {@link #start} with the same JAD and
	 * the same record stores.
	 */
	public static void restart() {
		stop();
		// The same store, so the second start sees what the first saved.
		start(jad, jadLines, rms);
	}

	/**
	 * Runs each class initialiser of the phone's code again in a class loader of its own, and
	 * copies what it gives into the statics the tests see (objects of those classes field by field;
	 * final fields through sun.misc.Unsafe).
	 */
	private static void resetStatics() {
		final ClassLoader system = WCP20083D.class.getClassLoader();
		ClassLoader fresh = new ClassLoader(system) {
			// Game classes are loaded child-first, so their initialisers run anew. Everything else
			// is delegated, so platform and MicroEmulator classes stay shared.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null && isGameClass(name)) {
						try {
							byte[] b = Files.readAllBytes(new File(CLASSES, name.replace('.', '/') + ".class").toPath());
							c = defineClass(name, b, 0, b.length);
						} catch (IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		};
		try {
			Map<Object, Object> copies = new IdentityHashMap<Object, Object>();
			for (Path file : Files.walk(CLASSES.toPath()).collect(Collectors.toList())) {
				String name = CLASSES.toPath().relativize(file).toString().replace(File.separatorChar, '.')
						.replaceAll("\\.class$", "");
				if (!file.toString().endsWith(".class") || !isGameClass(name)) {
					continue;
				}
				// Initialised first, so its own initialiser cannot later overwrite the copied
				// values.
				Class<?> to = Class.forName(name, true, system);
				// Initialising in the fresh loader runs the class initialiser again.
				for (Field f : Class.forName(name, true, fresh).getDeclaredFields()) {
					Field g = to.getDeclaredField(f.getName());
					// Instance fields, and final statics of primitive or String type, are left
					// alone. Every other static takes the fresh value.
					if (!Modifier.isStatic(f.getModifiers())
							|| Modifier.isFinal(f.getModifiers()) && (g.getType().isPrimitive()
									|| g.getType() == String.class)) {
						continue;
					}
					f.setAccessible(true);
					g.setAccessible(true);
					Object value = copy(f.get(null), fresh, copies);
					// Field.set refuses a static final, so Unsafe writes at the field's base and
					// offset.
					if (Modifier.isFinal(g.getModifiers())) {
						Object unsafe = unsafe();
						Class<?> u = unsafe.getClass();
						u.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe,
								u.getMethod("staticFieldBase", Field.class).invoke(unsafe, g),
								u.getMethod("staticFieldOffset", Field.class).invoke(unsafe, g), value);
					} else {
						g.set(null, value);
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

	/** A value made by the fresh classes, in the classes the tests see. */
	private static Object copy(Object value, ClassLoader fresh, Map<Object, Object> copies) throws Exception {
		// Keyed by identity: one copy per object, so shared references stay shared and cycles end.
		if (value == null || copies.containsKey(value)) {
			return value == null ? null : copies.get(value);
		}
		Class<?> c = value.getClass();
		if (c.isArray()) {
			Class<?> element = seen(c.getComponentType(), fresh);
			Object array = Array.newInstance(element, Array.getLength(value));
			// Registered before its elements, so a cycle back to this array finds the copy.
			copies.put(value, array);
			for (int i = 0; i < Array.getLength(value); i++) {
				Object e = Array.get(value, i);
				Array.set(array, i, element.isPrimitive() ? e : copy(e, fresh, copies));
			}
			return array;
		}
		// Objects of classes fresh did not load are the same class on both sides and are shared.
		if (c.getClassLoader() != fresh) {
			return value; // a String, a number, a platform object: one class for both
		}
		Object unsafe = unsafe();
		// allocateInstance runs no constructor. Every field is then set from the fresh object.
		Object object = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, seen(c, fresh));
		copies.put(value, object);
		// getDeclaredFields covers one class, so superclasses loaded by fresh are walked too.
		for (Class<?> k = c; k.getClassLoader() == fresh; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					Field g = seen(k, fresh).getDeclaredField(f.getName());
					f.setAccessible(true);
					g.setAccessible(true);
					g.set(object, copy(f.get(value), fresh, copies));
				}
			}
		}
		return object;
	}

	private static Class<?> seen(Class<?> c, ClassLoader fresh) throws ClassNotFoundException {
		if (c.isArray()) {
			return Array.newInstance(seen(c.getComponentType(), fresh), 0).getClass();
		}
		// Maps a fresh class to the class of the same name the tests see, without initialising it.
		return c.getClassLoader() != fresh ? c : Class.forName(c.getName(), false, WCP20083D.class.getClassLoader());
	}
}
