import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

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

	static GameScreen screen;

	/** Starts the MIDlet once per JVM, with the host's extra options if any, and waits for its canvas. */
	static synchronized GameScreen start(String... options) throws Exception {
		if (screen == null) {
			System.setErr(new PrintStream(ERR, true));
			List<String> args = new ArrayList<>(Arrays.asList(options));
			args.addAll(Arrays.asList(ARGS));
			Headless.main(args.toArray(new String[0]));
			waitFor(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
			screen = ((marj) MIDletBridge.getCurrentMIDlet()).gameLoop;
		}
		return screen;
	}

	/** Starts the MIDlet and passes the logo screens and the title with one key. */
	static GameScreen toMainMenu() throws Exception {
		start();
		if (screen.state == 1 && screen.state2 == 1) {
			return screen;
		}
		waitForScene(1, 0);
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
		waitFor(() -> screen.state == state && screen.state2 == state2 && !screen.isLoading && screen.transitionState == 0, 20000);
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

	/** Moves a menu cursor to the top, then down to entry index, and confirms it. */
	static void choose(int index) throws Exception {
		for (int i = 0; i < 4; i++) {
			press(UP);
		}
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The strings one of the screen's paint methods draws for the current state. */
	static List<String> texts(java.util.function.Consumer<Graphics> paint) {
		List<String> texts = new ArrayList<>();
		Graphics recorder = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				texts.add(s);
			}

			public void drawImage(Image img, int x, int y, int anchor) {
			}

			public void drawRect(int x, int y, int width, int height) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void setColor(int rgb) {
			}

			public void setFont(Font font) {
			}
		};
		synchronized (screen) {
			paint.accept(recorder);
		}
		return texts;
	}

	/** The record that saveState keeps in the "marj_save" store. */
	static byte[] savedRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("marj_save", false);
		try {
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			return rs.getRecord(re.nextRecordId());
		} finally {
			rs.closeRecordStore();
		}
	}

	interface Setup {
		void run() throws Exception;
	}

	/** Runs setup between two of the game's steps, at the first one where condition holds. */
	static void when(BooleanSupplier condition, Setup setup) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (screen) {
				if (condition.getAsBoolean()) {
					setup.run();
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; scene " + screen.state + "/" + screen.state2 + "\n" + ERR);
			}
			Thread.sleep(5);
		}
	}

	/** At the table, seat 0 waiting for its discard. */
	static boolean seat0ToDiscard() {
		try {
			return screen.state == 2 && screen.state2 == 4 && screen.transitionState == 0 && getInt("activePlayer") == 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Plays on to seat 0's discard, passing any call the table offers on the way. */
	static void toSeat0Discard() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!seat0ToDiscard()) {
			if (screen.state == 2 && (screen.state2 == 10 || screen.state2 == 12)) {
				press(SOFT_LEFT);
			}
			waitFor(() -> System.currentTimeMillis() < end, 0);
			Thread.sleep(10);
		}
	}

	/** 555p 555s EE SS WW 5m: not waiting; a 3m drawn is its weakest tile, so it discards it. */
	static final int[] DISCARDS_3M = {13, 13, 13, 22, 22, 22, 27, 27, 28, 28, 29, 29, 4};

	/** At the call menu with the meld's row chosen: confirms it, then the meld, up to the discard. */
	static void takeMeld() throws Exception {
		press(FIRE);
		waitForScene(2, 13);
		press(FIRE);
		waitForScene(2, 14);
		press(FIRE);
		waitFor(Handset::seat0ToDiscard, 10000);
	}

	/** Hands of thirteen tiles that neither wait nor claim each other's discards. */
	static final int[] SCATTERED = {0, 3, 6, 10, 13, 16, 20, 23, 26, 27, 28, 29, 30};

	/**
	 * Puts tiles (codes 0..33) in a seat's hand, sorted as the game keeps it; the drawn tile goes
	 * to the slot after them, -1 leaves it empty.
	 */
	static void hand(int seat, int[] tiles, int drawn) throws Exception {
		byte[] row = ((byte[][]) get("hands"))[seat];
		int[] sorted = tiles.clone();
		Arrays.sort(sorted);
		Arrays.fill(row, (byte) 0);
		for (int i = 0; i < sorted.length; i++) {
			row[i] = (byte) (sorted[i] | 64);
		}
		row[sorted.length] = drawn < 0 ? 0 : (byte) (drawn | 64);
	}

	/** Leaves count tiles of one kind in the wall. */
	static void wall(int kind, int count) throws Exception {
		byte[] uses = (byte[]) get("tilesLeft");
		Arrays.fill(uses, (byte) 0);
		uses[kind] = (byte) count;
	}

	/**
	 * At seat 0's discard, sets the scores and leaves one draw in the wall with hands that cannot
	 * win, then discards: the hand ends in an exhaustive draw.
	 */
	static void drawOut(int score0, int score1) throws Exception {
		toSeat0Discard();
		when(Handset::seat0ToDiscard, () -> {
			hand(0, SCATTERED, 33);
			screen.counters[0] = 13;
			hand(1, SCATTERED, -1);
			wall(8, 3);
			screen.drawsLeft = 1;
			screen.canWin = false;
			screen.canRiichi = false;
			screen.scores[0] = score0;
			screen.scores[1] = score1;
		});
		press(FIRE);
		waitForScene(2, 7);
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
