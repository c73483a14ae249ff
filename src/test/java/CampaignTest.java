/*
 * Plays one campaign through the shared MIDlet, one stage at a time. The tests run in name order,
 * and each starts in the scene the one before it left. Step 1 sets one round per match, then walks
 * hero selection and the intro's dialogue. Steps 2 to 5 force each match to end in an exhaustive
 * draw at chosen scores, then check the scores, the saved record and the stage reached. Steps 6
 * and 7 cover free battle and a score falling below zero. After every test, no exception may have
 * been printed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One campaign, stage by stage: each test goes on from where the one before it left the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

	/**
	 * Both strings must be drawn on the battle intro and again on the stage-clear screen in step
	 * 2.
	 */
	static final String WU = "\u5434\u56fd\u7bc7", SUN_QUAN = "\u5b59\u6743  \u4ef2\u8c0b";

	/**
	 * Reassigned in every test, since JUnit makes a new instance for each test method.
	 */
	GameScreen screen;

	@After
	public void noExceptions() {
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}

	@Test
	public void step1NewBattlePicksOneHeroPerCountryAndPlaysTheIntro() throws Exception {
		screen = Handset.toMainMenu();
		Handset.choose(1); // one round a match: 回合数 3 -> 5 -> 1
		Handset.press(Handset.DOWN, Handset.FIRE, Handset.FIRE, Handset.SOFT_LEFT);
		assertEquals(1, Handset.getInt("roundsPerMatch"));

		Handset.choose(0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(3, 0);
		List<String> heroes = new ArrayList<>();
		// Each name is read before its key is pressed, so the reads show the right key wrapping
		// from the third name to the first, and the left key wrapping from the first back to the
		// third.
		for (int key : new int[] {Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.LEFT, Handset.LEFT}) {
			heroes.add(Handset.texts(screen::paintHeroSelection).get(0));
			Handset.press(key);
		}
		assertEquals(Arrays.asList("\u5218\u5907", "\u5b59\u6743", "\u66f9\u64cd", "\u5218\u5907", "\u66f9\u64cd"), heroes);
		// The same 2 comes back as the first battle slot here and as the saved hero byte in step
		// 2.
		assertEquals(2, screen.counters[0]);
		Handset.press(Handset.FIRE);

		Handset.waitForScene(4, 0);
		assertArrayEquals(new byte[] {2, 3}, (byte[]) Handset.get("battleSlots"));
		assertNotNull("battle.mid plays", screen.musicPlayer);
		assertTrue(Handset.texts(screen::paintBattleSetup).containsAll(Arrays.asList(WU, SUN_QUAN)));
		Handset.press(Handset.FIRE);
		Handset.waitForScene(4, 2);
		assertTrue(Handset.texts(screen::paintBattleSetup).containsAll(
				Arrays.asList("\u7b2c1\u5173 \u6218\u524d\u6f14\u7ec3", "\u5bf9\u624b", "\u5468\u745c  \u516c\u8c28")));
		screen.frameDelay = 200; // slow enough to see the line being typed
		Handset.press(Handset.FIRE);
		Handset.waitForScene(4, 4);
		String line = screen.dialogueLines[5][1];
		assertEquals(line, screen.text);
		int typed = screen.charCount;
		// At 200 ms a frame, 600 ms is about three frames: enough to add characters, too few to
		// finish the line.
		Thread.sleep(600);
		assertTrue("typed out", typed < screen.charCount && screen.charCount < line.length());
		// Calls keyPressed directly rather than press, because press would then sleep four frames
		// (800 ms at this delay) and the line could finish typing by itself.
		screen.keyPressed(Handset.FIRE);
		// Stops once the line is complete or the text has moved on; the next assert tells which of
		// the two happened.
		Handset.waitFor(() -> screen.charCount == line.length() || !line.equals(screen.text), 2000);
		assertEquals("fire shows the whole line", line, screen.text);
		// Back to 67 ms, so each later press, which sleeps four frames, costs about 268 ms.
		screen.frameDelay = 67;
		while (!screen.dialogueLines[5][0].equals(screen.text)) {
			Handset.press(Handset.FIRE);
		}
		toTable();
		// The two seat scores plus 1000 for each unit of enemyScore must add up to 50000.
		assertEquals(25000 + 25000, screen.scores[0] + screen.scores[1] + 1000 * screen.enemyScore);
	}

	@Test
	public void step2WonMatchClearsTheStageAndSavesTheContinueFlag() throws Exception {
		screen = Handset.screen;
		// Seat 0 leads 30000 to 20000 at the draw, so the match is won and totalScore takes seat
		// 0's 30000.
		matchEndsInADraw(30000, 20000);
		assertEquals(Arrays.asList("\u5b59\u6743", "\u4f60\u80dc\u5229\u4e86"), Handset.texts(screen::drawScreen));
		assertEquals(screen.endingMessages[5][0], screen.text);
		assertEquals(30000, screen.totalScore);

		Handset.press(Handset.FIRE, Handset.FIRE);
		Handset.waitForScene(2, 20);
		assertTrue(Handset.texts(screen::drawScreen).containsAll(Arrays.asList(WU, SUN_QUAN, "\u7b2c 1 \u5173 \u5b8c\u6210")));
		Handset.press(Handset.FIRE);
		byte[] saved = Handset.savedRecord();
		assertEquals("continue flag, hero, next stage", "[1, 2, 1]", Arrays.toString(Arrays.copyOf(saved, 3)));

		Handset.waitForScene(4, 2);
		// currentStage 1 goes with the setup label holding 2, so the field counts stages from 0.
		assertEquals(1, Handset.getInt("currentStage"));
		assertTrue(Handset.texts(screen::paintBattleSetup).contains("\u7b2c2\u5173 \u8d64\u58c1\u4e4b\u6218"));
	}

	@Test
	public void step3ContinueResumesTheSavedStageAfterARestartOfSceneZero() throws Exception {
		screen = Handset.screen;
		toTable();
		Handset.press(Handset.SOFT_LEFT, Handset.LEFT, Handset.FIRE); // 确定返回菜单? 是
		Handset.waitForScene(1, 1);
		Handset.choose(0);
		Handset.press(Handset.FIRE); // 新的战斗 clears the hero, back passes through scene 0
		Handset.waitForScene(3, 0);
		// Leaving hero selection goes back through scene 0, which reloads the saved record before
		// the main menu returns.
		Handset.press(Handset.SOFT_LEFT);
		Handset.waitForScene(1, 1);

		Handset.choose(0);
		assertEquals("\u7ee7\u7eed\u6218\u6597", Handset.texts(screen::paintMenus).get(1));
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.waitFor(() -> screen.state == 4 && !screen.isLoading, 10000);
		assertArrayEquals(new byte[] {2, 4}, (byte[]) Handset.get("battleSlots"));
		assertEquals(1, Handset.getInt("currentStage"));
	}

	@Test
	public void step4LostMatchLeadsBackToTheMenu() throws Exception {
		screen = Handset.screen;
		toTable();
		// Seat 0 is behind this time, so the match is lost; a loss returns to the menu and leaves
		// currentStage unchanged.
		matchEndsInADraw(20000, 30000);
		assertEquals(Arrays.asList("\u66f9\u64cd", "\u4f60\u5931\u8d25\u4e86"), Handset.texts(screen::drawScreen));
		assertEquals(screen.endingMessages[6][1], screen.text);
		assertEquals(60000, screen.totalScore);
		Handset.press(Handset.FIRE, Handset.FIRE);
		Handset.waitForScene(1, 1);
		assertEquals(1, Handset.getInt("currentStage"));
	}

	@Test
	public void step5WinningTheFifthStageClearsTheCountryAndEntersTheRanking() throws Exception {
		screen = Handset.screen;
		Handset.choose(0);
		Handset.press(Handset.DOWN, Handset.FIRE);
		// Forced when the intro reaches 4/2, before its dialogue, so this match is stage 4
		// counting from 0, the fifth.
		Handset.when(() -> screen.state == 4 && screen.state2 == 2, () -> Handset.set("currentStage", (byte) 4));
		toTable();
		matchEndsInADraw(40000, 10000);
		Handset.press(Handset.FIRE, Handset.FIRE);

		Handset.waitForScene(2, 23);
		assertEquals(4, Handset.savedRecord()[11]);
		// 700 is the 70000 checked in the saved record below, shown in hundreds.
		assertEquals(Arrays.asList("\u7b2c\u4e00\u540d", "\u603b\u5f97\u5206\uff1a", "700"), Handset.texts(screen::drawScreen));
		Handset.press(Handset.FIRE);
		Handset.waitForScene(1, 1);
		byte[] saved = Handset.savedRecord();
		assertEquals("USR", new String(saved, 12, 3, "ASCII"));
		// Bytes 27 to 29 hold the score little-endian, lowest byte first: 30000 + 40000 = 70000.
		assertEquals(30000 + 40000, (saved[27] & 255) | (saved[28] & 255) << 8 | (saved[29] & 255) << 16);
		// Byte 0, the continue flag set in step 2, is back at 0.
		assertEquals(0, saved[0]);
	}

	@Test
	public void step6FreeBattlePicksHeroThenAnyOpponentAndOpensTheTable() throws Exception {
		screen = Handset.screen;
		// The menu test shows that 21 offers the free-battle entry while 5 does not.
		Handset.set("clearedHeroes", (byte) 21);
		Handset.choose(0);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.waitForScene(3, 0);
		Handset.press(Handset.RIGHT, Handset.FIRE);
		Handset.waitFor(() -> "\u8bf7\u9009\u62e9\u654c\u4eba\u3002".equals(screen.text) && screen.state2 == 0
				&& screen.transitionState == 0, 10000);
		Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT);
		assertEquals(3, screen.counters[0]);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 0);
		assertArrayEquals(new byte[] {2, 3}, (byte[]) Handset.get("battleSlots"));
		assertEquals(false, screen.battleStarted);
	}

	@Test
	public void step7AScoreBelowZeroEndsTheMatchBeforeTheLastRound() throws Exception {
		screen = Handset.screen;
		Handset.toSeat0Discard();
		// Seat 1 waits on 1s with two of them in the wall, and seat 0 holds only 500, so paying
		// for seat 1's win takes seat 0 below zero in the first of three rounds.
		Handset.when(Handset::seat0ToDiscard, () -> {
			Handset.hand(0, Handset.SCATTERED, 33);
			screen.counters[0] = 13;
			Handset.hand(1, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 18}, -1); // waits on 1s
			Handset.wall(18, 2);
			screen.drawsLeft = 20;
			screen.scores[0] = 500;
			screen.scores[1] = 25000;
			Handset.set("roundsPerMatch", (byte) 3); // three rounds
		});
		Handset.press(Handset.FIRE); // seat 1 draws its 1s and wins
		Handset.waitFor(() -> screen.state2 == 16 && screen.transitionState == 0, 15000);
		assertTrue(screen.scores[0] < 0);
		assertEquals(1, Handset.getInt("roundsPlayed"));
		while (screen.state2 == 16) {
			Handset.press(Handset.FIRE);
		}
		Handset.waitForScene(2, 18);
		assertEquals("\u4f60\u5931\u8d25\u4e86", Handset.texts(screen::drawScreen).get(1));
		Handset.press(Handset.FIRE, Handset.FIRE);
		Handset.waitForScene(1, 1);
	}

	/** The last round ends in an exhaustive draw, at the given scores: the match's result screen. */
	private void matchEndsInADraw(int score0, int score1) throws Exception {
		// drawOut stops at scene 2/7; the two FIREs pass 2/17 and reach the match result at 2/18.
		Handset.drawOut(score0, score1);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 17);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 18);
	}

	/** From the battle intro through both dialogue lines to seat 0's first discard. */
	private void toTable() throws Exception {
		// A 30 s limit: once it has passed, waitFor with no time left throws the usual timeout
		// with the scene and error log. FIRE is pressed only in the intro, and only while no
		// transition runs.
		long end = System.currentTimeMillis() + 30000;
		while (screen.state != 2) {
			if (screen.state == 4 && screen.transitionState == 0) {
				Handset.press(Handset.FIRE);
			}
			Handset.waitFor(() -> System.currentTimeMillis() < end, 0);
			Thread.sleep(20);
		}
		Handset.toSeat0Discard();
	}
}
