/*
 * Boots the game through Handset.start and follows it, by polling the screen's fields, through its
 * opening screens to the main menu. The test checks the order of those screens, the loading bar
 * and the pulsing prompt, and the settings in place when no record is saved. It ends by pressing
 * RIGHT to open the menu list and checking that no exception was recorded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsWithDefaultsThroughLogosAndTitleToTheMainMenu() throws Exception {
		GameScreen screen = Handset.start();
		Set<Integer> seen = new LinkedHashSet<>();
		Set<Integer> pulse = new LinkedHashSet<>();
		int bar = 0;
		// Polls with no time limit until state 1, sub-state 0, is reached with no transition
		// running. While loading is off, the LinkedHashSet records each state2 value once, in the
		// order first seen.
		while (!(screen.state == 1 && screen.state2 == 0 && screen.transitionState == 0)) {
			if (screen.state == 1 && !screen.isLoading) {
				seen.add(screen.state2);
			}
			// The bar width is kept above bit 16 of loadProgress, so a full bar of 100 << 16 reads
			// back as 100.
			bar = Math.max(bar, screen.loadProgress >> 16);
			Thread.sleep(5);
		}
		assertEquals("the loading bar fills its 100 pixels", 100, bar);
		// Samples counters[0] once per frame delay, ten times. More than three distinct values
		// shows that the prompt is animating.
		for (int i = 0; i < 10; i++) {
			pulse.add(screen.counters[0]);
			Thread.sleep(screen.frameDelay);
		}
		assertEquals(Arrays.asList(200, 100, 0), Arrays.asList(seen.toArray()));
		assertTrue("the start prompt pulses: " + pulse, pulse.size() > 3);
		assertEquals(Arrays.asList("\u6309\u4efb\u610f\u952e\u5f00\u59cb"), Handset.texts(screen::paintMenus));

		// no saved record: scene 0's defaults
		assertEquals(1, Handset.getInt("soundEnabled"));
		assertEquals(3, Handset.getInt("roundsPerMatch"));
		assertEquals(3, Handset.getInt("difficulty"));
		assertArrayEquals(new int[5], screen.highScores);
		for (byte[] name : (byte[][]) Handset.get("playerNames")) {
			assertEquals("COM", new String(name, "ASCII"));
		}

		Handset.press(Handset.RIGHT);
		Handset.waitForScene(1, 1);
		assertEquals(Arrays.asList("\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
				"\u6392 \u884c \u699c", "\u9000\u51fa\u6e38\u620f"), Handset.texts(screen::paintMenus));
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}
}
