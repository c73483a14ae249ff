import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet the way the host does: MicroEmulator's Headless launcher, in this JVM, with the
 * handset's device descriptor and a memory record store. Surefire gives every test class a JVM of
 * its own, so each class starts from a fresh MIDlet.
 */
class Handset {

	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

	static final String[] ARGS = {"--rms", "memory", "--device", "org/microemu/device/default/motorola.xml",
			"--appclassloader", "system", "marj"};

	private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

	static marj midlet;
	static GameScreen screen;

	/** Starts the MIDlet once per JVM and waits for its canvas. */
	static synchronized GameScreen start() throws Exception {
		if (screen == null) {
			System.setErr(new PrintStream(ERR, true));
			Headless.main(ARGS);
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
			midlet = (marj) MIDletBridge.getCurrentMIDlet();
			screen = midlet.gameLoop;
		}
		return screen;
	}

	/** Starts the MIDlet and passes the logo screens and the title with one key. */
	static GameScreen toMainMenu() throws Exception {
		start();
		waitForScene(1, 0);
		waitFor(() -> screen.cursorX == 0, 5000);
		press(FIRE);
		waitForScene(1, 1);
		return screen;
	}

	/** Types one key, as the handset does, and leaves the game a few frames to take it. */
	static void press(int code) throws Exception {
		waitFor(() -> !screen.actionPending, 2000);
		screen.keyPressed(code);
		Thread.sleep(screen.frameDelay * 4L);
	}

	static void press(int... codes) throws Exception {
		for (int code : codes) {
			press(code);
		}
	}

	static void waitForScene(int state, int state2) throws Exception {
		waitFor(() -> screen.state == state && screen.state2 == state2 && !screen.gameOver, 20000);
	}

	static void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; scene " + (screen == null ? "-" : screen.state + "/"
						+ screen.state2) + "\n" + ERR);
			}
			Thread.sleep(10);
		}
	}

	/** Exceptions printed since start, less the host's missing audio line and the absent first save. */
	static List<String> exceptions() {
		List<String> found = new ArrayList<>();
		for (String line : ERR.toString().split("\n")) {
			if (line.matches("^\\S*(Exception|Error)\\b.*") && !line.contains("MidiUnavailableException")
					&& !line.contains("RecordStoreNotFoundException: marj_save")) {
				found.add(line);
			}
		}
		return found;
	}

	static Object get(String name) throws Exception {
		return field(name).get(screen);
	}

	static int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(screen, value);
	}

	static Object call(String name, Object... args) throws Exception {
		for (Method m : GameScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(screen, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
