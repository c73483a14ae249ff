/*
 * Checks the main menu and its sub-menus; each test starts at the main menu through @Before and is
 * checked afterwards for printed exceptions. Cursor positions come from counters[8], drawn text
 * through Handset.texts, and saved settings from bytes 7, 9 and 10 of the record. The tests run in
 * no fixed order, so each must end back at the main menu, scene 1/1; from anywhere else the next
 * setup would wait for the title scene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	GameScreen screen;

	@Before
	public void atMainMenu() throws Exception {
		screen = Handset.toMainMenu();
	}

	@After
	public void noExceptions() {
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}

	@Test
	public void mainMenuCursorStopsAtTheEndsAndBackStays() throws Exception {
		// UP at the top stays at 0, and five DOWNs stop at 4, the last of five entries; SOFT_LEFT
		// on the main menu leaves both the scene and the cursor as they were.
		Handset.press(Handset.UP);
		assertEquals(0, screen.counters[8]);
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.DOWN);
		assertEquals(4, screen.counters[8]);
		Handset.press(Handset.UP);
		assertEquals(3, screen.counters[8]);
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(1, screen.state2);
		assertEquals(3, screen.counters[8]);
	}

	@Test
	public void settingsChangeAndAreSavedAtOnceAndReadBackInSceneZero() throws Exception {
		Handset.choose(1);
		assertEquals(2, screen.state2);
		assertEquals(Arrays.asList("\u97f3\u6548", "\u56de\u5408\u6570", "\u96be\u5ea6", "\u5f00", "\uff13", "\u4e00\u822c"),
				Handset.texts(screen::paintMenus));

		// FIRE on the sound row flips soundEnabled and writes byte 7 of the record at once, before
		// the settings are left.
		Handset.press(Handset.FIRE);
		assertEquals(0, Handset.getInt("soundEnabled"));
		assertEquals(0, Handset.savedRecord()[7]);
		assertEquals("\u5173", Handset.texts(screen::paintMenus).get(3));
		Handset.press(Handset.FIRE);
		assertEquals(1, Handset.savedRecord()[7]);
		assertNotNull("turning sound on starts the title music", screen.musicPlayer);

		Handset.press(Handset.DOWN);
		// Reading byte 9 after each press traces the rounds cycle 3, 5, 1 and back to 3.
		int[] rounds = new int[3];
		for (int i = 0; i < 3; i++) {
			Handset.press(Handset.FIRE);
			rounds[i] = Handset.savedRecord()[9];
		}
		assertEquals("[5, 1, 3]", Arrays.toString(rounds));

		// On the difficulty row, one press stores 5 in byte 10 and the next press sets difficulty
		// to 1.
		Handset.press(Handset.DOWN, Handset.FIRE);
		assertEquals(5, Handset.savedRecord()[10]);
		assertEquals("\u56f0\u96be", Handset.texts(screen::paintMenus).get(5));
		Handset.press(Handset.FIRE);
		assertEquals(1, Handset.getInt("difficulty"));
		assertEquals("\u7b80\u5355", Handset.texts(screen::paintMenus).get(5));

		Handset.press(Handset.UP, Handset.UP, Handset.FIRE, Handset.SOFT_LEFT);
		assertEquals(1, screen.state2);
		assertNull("leaving settings with sound off stops the music", screen.musicPlayer);

		// scene 0 reads the record back: through hero selection and back to the menu
		Handset.set("roundsPerMatch", (byte) 5);
		Handset.set("difficulty", (byte) 5);
		Handset.set("soundEnabled", (byte) 1);
		// The three fields were just overwritten, so the asserts below pass only if passing
		// through scene 0 reloads 3, 1 and 0 from the record.
		Handset.choose(0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(3, 0);
		Handset.press(Handset.SOFT_LEFT);
		Handset.waitForScene(1, 1);
		assertEquals(3, Handset.getInt("roundsPerMatch"));
		assertEquals(1, Handset.getInt("difficulty"));
		assertEquals(0, Handset.getInt("soundEnabled"));
	}

	@Test
	public void helpShowsKeysStoryAndAbout() throws Exception {
		Handset.choose(2);
		assertEquals(6, screen.state2);
		assertEquals(Arrays.asList("\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"),
				Handset.texts(screen::paintMenus));

		// Page 7 scrolls: after DOWN the sixth drawn line is the one checked, and UP restores the
		// first view exactly.
		Handset.press(Handset.FIRE);
		assertEquals(7, screen.state2);
		List<String> keys1 = Handset.texts(screen::paintMenus);
		Handset.press(Handset.DOWN);
		List<String> keys2 = Handset.texts(screen::paintMenus);
		assertEquals(" 2 \u952e: \u4e0a\u79fb", keys1.get(0));
		assertEquals("\u53f3\u952e: \u67e5\u5206", keys2.get(5));
		Handset.press(Handset.UP);
		assertEquals(keys1, Handset.texts(screen::paintMenus));
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(6, screen.state2);

		Handset.press(Handset.DOWN, Handset.FIRE);
		assertEquals(9, screen.state2);
		assertEquals("\u8bdd\u8bf4\u4e09\u56fd\u65f6\u4ee3\uff0c", Handset.texts(screen::paintMenus).get(0));
		Handset.press(Handset.DOWN);
		assertEquals("\u8bba\uff0c\u51b3\u5b9a\u628a\u5bb6\u4ea7", Handset.texts(screen::paintMenus).get(0));
		Handset.press(Handset.SOFT_LEFT);

		// DOWN then FIRE from the story's entry opens page 8; two SOFT_LEFTs then climb back to
		// the main menu.
		Handset.press(Handset.DOWN, Handset.FIRE);
		assertEquals(8, screen.state2);
		Handset.press(Handset.SOFT_LEFT, Handset.SOFT_LEFT);
		assertEquals(1, screen.state2);
	}

	@Test
	public void rankingShowsTheFiveScoresHighestFirstInHundreds() throws Exception {
		// Written straight into highScores out of order, so the ranking has to sort them.
		System.arraycopy(new int[] {500, 12345, 0, 9999, 300}, 0, screen.highScores, 0, 5);
		Handset.choose(3);
		assertEquals(10, screen.state2);
		// Highest first and divided by 100 with the remainder dropped: 12345 shows 123, 9999 shows
		// 99, and 0 shows 0.
		assertEquals(Arrays.asList("\u7b2c1\u540d\uff1a", "123", "\u7b2c2\u540d\uff1a", "99", "\u7b2c3\u540d\uff1a", "5",
				"\u7b2c4\u540d\uff1a", "3", "\u7b2c5\u540d\uff1a", "0"), Handset.texts(screen::paintMenus));
		assertEquals("[12345, 9999, 500, 300, 0]", Arrays.toString(screen.highScores));
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(1, screen.state2);
	}

	@Test
	public void startGameListsContinueAndFreeBattleAsProgressAllows() throws Exception {
		String fresh = "\u65b0\u7684\u6218\u6597", cont = "\u7ee7\u7eed\u6218\u6597", free = "\u81ea\u7531\u6218\u6597";
		// Continue appears only when canContinue is 1, and free battle when clearedHeroes is 21
		// but not when it is 5.
		assertEquals(Arrays.asList(fresh), startGameList(0, 0));
		assertEquals(Arrays.asList(fresh, cont), startGameList(1, 0));
		assertEquals(Arrays.asList(fresh, free), startGameList(0, 21));
		assertEquals(Arrays.asList(fresh), startGameList(0, 5));
		assertEquals(Arrays.asList(fresh, cont, free), startGameList(1, 21));

		Handset.choose(0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(3, 0);
		// A new battle sets battleStarted and empties the first battle slot with -1 until a hero
		// is chosen.
		assertTrue(screen.battleStarted);
		assertEquals(-1, ((byte[]) Handset.get("battleSlots"))[0]);
		Handset.press(Handset.SOFT_LEFT);
		Handset.waitForScene(1, 1);
	}

	/**
	 * Sets both fields, opens the list (state2 5), records what it draws and backs out, so the
	 * next call starts from the main menu again.
	 */
	private List<String> startGameList(int extraOption, int countriesCleared) throws Exception {
		Handset.set("canContinue", (byte) extraOption);
		Handset.set("clearedHeroes", (byte) countriesCleared);
		Handset.choose(0);
		assertEquals(5, screen.state2);
		List<String> list = Handset.texts(screen::paintMenus);
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(1, screen.state2);
		return list;
	}
}
