import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The mahjong table, a free battle of many rounds. Tiles are put in the seats' hands and the wall
 * between two steps of the game; every move is then made with the handset's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {

	/**
	 * Base numbers of the three suits, nine tiles each, plus the honour tiles the steps use. A
	 * suit tile is base + rank − 1, so M + 2 is 3m and S + 8 is 9s.
	 */
	static final int M = 0, P = 9, S = 18, EAST = 27, SOUTH = 28, WEST = 29, WHITE = 31, GREEN = 32, RED = 33;
	/** 123m 456m 789m 123p 1s: waits on 1s. */
	static final int[] WAITS_1S = {M, M + 1, M + 2, M + 3, M + 4, M + 5, M + 6, M + 7, M + 8, P, P + 1, P + 2, S};

	/**
	 * Shared by every step and set once in freeBattle.
	 */
	static GameScreen screen;

	@BeforeClass
	public static void freeBattle() throws Exception {
		screen = Handset.toMainMenu();
		Handset.set("clearedHeroes", (byte) 21);
		Handset.choose(0);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.waitForScene(3, 0);
		Handset.press(Handset.FIRE);
		// The screen must settle on the opponent prompt before RIGHT and FIRE pick an enemy; state
		// 2 is the table.
		Handset.waitFor(() -> screen.state2 == 0 && screen.transitionState == 0 && "\u8bf7\u9009\u62e9\u654c\u4eba\u3002".equals(screen.text), 10000);
		Handset.press(Handset.RIGHT, Handset.FIRE);
		Handset.waitFor(() -> screen.state == 2, 10000);
		Handset.set("roundsPerMatch", (byte) 99); // rounds: the match goes on through every test
	}

	@After
	public void noExceptions() {
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}

	@Test
	public void step01DealsThirteenEachAndDrawsFromTheWall() throws Exception {
		List<Integer> slide = new ArrayList<>();
		// The hook fires at sub-state 1, just after the deal. Each seat then holds 13 slots in use
		// and an empty 14th, and the wall sum is 136 − 10 − 26 = 100.
		Handset.when(() -> screen.state2 == 1, () -> {
			byte[][] cards = (byte[][]) Handset.get("hands");
			for (int i = 0; i < 13; i++) {
				assertTrue((cards[0][i] & 64) != 0 && (cards[1][i] & 64) != 0);
			}
			assertEquals(0, cards[0][13] | cards[1][13]);
			assertEquals("136 less ten indicators and 26 dealt", 100, wallCount());
			assertEquals(38, screen.drawsLeft);
			byte[] indicators = (byte[]) Handset.get("doraIndicators");
			assertTrue("the first indicator shows", (indicators[0] & 0x80) != 0);
			assertEquals(1, screen.indicatorCount);
		});
		// Samples the summed card offsets until the draw settles at sub-state 4. The slide must
		// pass through every step of 5 from 5 to 30.
		while (screen.state2 != 4) {
			slide.add(Math.abs(screen.cardOffsets[0] + screen.cardOffsets[1]));
			Thread.sleep(5);
		}
		assertTrue("the drawn tile slides in: " + slide, slide.containsAll(Arrays.asList(5, 10, 15, 20, 25, 30)));
		// After the draw there is one fewer draw left and one fewer wall tile (38 → 37 and 100 →
		// 99), and the count is drawn on screen.
		Handset.when(() -> screen.state2 == 4, () -> {
			assertEquals(37, screen.drawsLeft);
			assertEquals(99, wallCount());
			assertTrue(Handset.texts(screen::drawScreen).contains("\u5269" + 37));
		});
	}

	@Test
	public void step02CursorWrapsAndFireDiscardsTheChosenTileKeepingTheHandSorted() throws Exception {
		Handset.toSeat0Discard();
		int[] hand = {M, M + 1, M + 2, P, P + 1, P + 2, S, S + 1, S + 2, EAST, EAST, WHITE, GREEN};
		Handset.when(Handset::seat0ToDiscard, () -> {
			Handset.hand(0, hand, RED);
			// Slot 13 holds the drawn RED, so this puts the cursor on it.
			screen.counters[0] = 13;
			Handset.hand(1, Handset.SCATTERED, -1);
			Handset.wall(M + 8, 4);
		});
		// Worked through: from 13, RIGHT wraps to 0, LEFT goes back to 13, and three RIGHTs land
		// on slot 2, which holds M + 2.
		cursor(Handset.RIGHT);
		assertEquals("right from the drawn tile wraps to the first", 0, screen.counters[0]);
		cursor(Handset.LEFT);
		assertEquals(13, screen.counters[0]);
		cursor(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT);
		assertEquals(2, screen.counters[0]);
		int pile = pileSize(0);
		Handset.press(Handset.FIRE);
		byte[][] piles = (byte[][]) Handset.get("discardPile");
		assertEquals(pile + 1, pileSize(0));
		assertEquals(M + 2, piles[0][pile] & 63);
		// The 3m is gone and the drawn RED (33) is sorted into the last place.
		assertEquals("[0, 1, 9, 10, 11, 18, 19, 20, 27, 27, 31, 32, 33]", Arrays.toString(tiles(0, 13)));
	}

	@Test
	public void step03Seat1DeclaresRiichiWhenWaiting() throws Exception {
		freshHand();
		seat0Discards(RED, WAITS_1S, M + 8); // 9m: no win, still waiting after discarding it
		Handset.waitFor(() -> screen.state2 == 13, 10000);
		assertEquals(0, Handset.getInt("currentAction"));
		assertTrue(Handset.texts(screen::drawScreen).contains("\u7acb  \u76f4\uff01"));
		Handset.waitFor(() -> screen.state2 == 3 || screen.state2 == 2, 10000);
		// oneIndicator set 25000, so 24000 means the riichi cost seat 1 a thousand; bit 2 of seat
		// 1's flags is set with it.
		assertEquals(24000, screen.scores[1]);
		assertTrue((((byte[]) Handset.get("flags"))[1] & 2) != 0);
		// tilesBytes gives the 13 held tiles with a zero 14th, and checkWinningHand must still
		// accept them after the 9m went out.
		assertTrue("still waiting", (Boolean) Handset.call("checkWinningHand", tilesBytes(1, 13), 13));
	}

	@Test
	public void step04Seat1WinsByTsumoWhenItCan() throws Exception {
		freshHand();
		// With S on the wall, seat 1 draws the 1s it waits on. currentAction reads 1 here, 0 after
		// riichi and 2 after ron, and checkWin uses it to pick the hero's message.
		seat0Discards(RED, WAITS_1S, S);
		Handset.waitFor(() -> screen.state2 == 13, 10000);
		assertEquals(1, Handset.getInt("activePlayer"));
		assertEquals(1, Handset.getInt("currentAction"));
		checkWin(1, "\u81ea  \u6478\uff01");
	}

	@Test
	public void step05Seat0WinsByTsumoThroughTheCallMenu() throws Exception {
		freshHand();
		// Seat 0 draws S onto WAITS_1S. DOWN and FIRE choose the menu's second row.
		toDraw(WAITS_1S, S);
		Handset.waitForScene(2, 10);
		assertEquals(Arrays.asList("\u7acb  \u76f4", "\u81ea  \u6478", "\u53d6  \u6d88"), menu());
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.waitForScene(2, 13);
		checkWin(0, "\u81ea  \u6478\uff01");
	}

	@Test
	public void step06Seat0WinsByRonOnSeat1sDiscard() throws Exception {
		freshHand();
		// 12m 456m 789m 123p 11s, which waits on the 3m that seat 1 discards.
		int[] waits3m = {M, M + 1, M + 3, M + 4, M + 5, M + 6, M + 7, M + 8, P, P + 1, P + 2, S, S};
		seat1Discards3m(waits3m);
		Handset.waitForScene(2, 10);
		assertEquals(Arrays.asList("\u80e1  \u724c", "\u53d6  \u6d88"), menu());
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 13);
		checkWin(0, "\u80e1  \u724c\uff01");
	}

	@Test
	public void step07Seat1WinsByRonOnSeat0sDiscard() throws Exception {
		freshHand();
		// Seat 0's discarded S is the tile seat 1 waits on.
		seat0Discards(S, WAITS_1S, M + 8);
		Handset.waitFor(() -> screen.state2 == 13, 10000);
		assertEquals(2, Handset.getInt("currentAction"));
		checkWin(1, "\u80e1  \u724c\uff01");
	}

	@Test
	public void step08ChowOffersEveryPositionAndTheChosenMeldShowsAtTheLeft() throws Exception {
		freshHand();
		// 1m 2m 4m 5m can each take the discarded 3m in a chow; the other nine tiles are
		// scattered.
		int[] hand = {M, M + 1, M + 3, M + 4, P, P + 3, P + 6, S, S + 3, S + 6, EAST, SOUTH, WEST};
		seat1Discards3m(hand);
		Handset.waitForScene(2, 12);
		assertEquals(Arrays.asList("\u5403  \u724c", "\u53d6  \u6d88"), menu());
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 13);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 14);
		assertEquals("three chows: 45, 12, 24", 3, screen.counters[1]);
		// Each entry pairs two hand slots, one per byte. 515 = 2 << 8 | 3 is slots 2 and 3 (4m
		// 5m), 1 is slots 0 and 1 (1m 2m), and 513 = 2 << 8 | 1 is slots 2 and 1 (4m 2m).
		assertEquals("[515, 1, 513]", Arrays.toString((short[]) Handset.get("chowPositions")));
		int pile1 = pileSize(1);
		Handset.press(Handset.LEFT, Handset.FIRE); // the second: 1m 2m
		Handset.waitFor(Handset::seat0ToDiscard, 10000);
		assertEquals(1, Handset.getInt("openMeldCount"));
		// The top byte holds 3 for this chow (4 for the pong and 5 for the kong below), then the
		// three tiles follow one per byte: 1m, 2m, 3m.
		assertEquals((3 << 24) | (M << 16) | ((M + 1) << 8) | (M + 2), screen.meldCodes[0]);
		assertEquals("the claimed 3m leaves seat 1's pile", pile1 - 1, pileSize(1));
		// These are the 13 held tiles less 1m and 2m. The drawn RED had already gone out because
		// counters[0] pointed at it.
		assertEquals("[3, 4, 9, 12, 15, 18, 21, 24, 27, 28, 29]", Arrays.toString(tiles(0, 11)));
		Handset.press(Handset.FIRE);
		// A second FIRE discards again, which leaves ten.
		Handset.waitFor(() -> screen.state2 == 3 || getInt("activePlayer") == 1, 5000);
		assertEquals(10, tiles(0, 10).length);
	}

	@Test
	public void step09PongCancelAndRonOnTheOpenHand() throws Exception {
		freshHand();
		int[] hand = {M + 2, M + 2, M + 5, M + 8, P, P + 3, P + 6, S, S + 3, S + 6, EAST, SOUTH, WEST};
		seat1Discards3m(hand);
		Handset.waitForScene(2, 12);
		// SOFT_LEFT passes on the claim, so seat 0 draws as usual and slot 13 is in use.
		Handset.press(Handset.SOFT_LEFT);
		Handset.waitFor(Handset::seat0ToDiscard, 10000);
		assertEquals("passing draws as usual", 0, Handset.getInt("openMeldCount"));
		assertTrue((((byte[][]) Handset.get("hands"))[0][13] & 64) != 0);

		freshHand();
		seat1Discards3m(hand);
		Handset.waitForScene(2, 12);
		assertEquals(Arrays.asList("\u78b0  \u724c", "\u53d6  \u6d88"), menu());
		Handset.takeMeld();
		assertEquals((4 << 24) | ((M + 2) << 8) | (M + 2), screen.meldCodes[0]);
		// Thirteen tiles less the two 3m leaves 11.
		assertEquals("[5, 8, 9, 12, 15, 18, 21, 24, 27, 28, 29]", Arrays.toString(tiles(0, 11)));

		// the open hand, now 12m 456m 789m 11s, wins by ron on seat 1's next 3m
		seat1Discards3m(new int[] {M, M + 1, M + 3, M + 4, M + 5, M + 6, M + 7, M + 8, S, S});
		Handset.waitForScene(2, 10);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 13);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 16);
		// The won 3m (2) comes after the ten sorted tiles instead of being sorted in among them.
		assertEquals("[0, 1, 3, 4, 5, 6, 7, 8, 18, 18, 2]", Arrays.toString(tiles(0, 11)));
	}

	@Test
	public void step10KongOnADiscardDrawsAReplacementAndShowsAnIndicator() throws Exception {
		freshHand();
		int[] hand = {M + 2, M + 2, M + 2, M + 8, P, P + 3, P + 6, S, S + 3, S + 6, EAST, SOUTH, WEST};
		seat1Discards3m(hand);
		Handset.waitForScene(2, 12);
		assertEquals(Arrays.asList("\u78b0  \u724c", "\u6760  \u724c", "\u53d6  \u6d88"), menu());
		// DOWN moves to the second row.
		Handset.press(Handset.DOWN);
		Handset.takeMeld();
		assertEquals(5, screen.meldCodes[0] >>> 24);
		assertEquals(M + 2, screen.meldCodes[0] & 63);
		assertEquals("a second indicator shows", 2, screen.indicatorCount);
		assertTrue((((byte[]) Handset.get("doraIndicators"))[1] & 0x80) != 0);
		// Ten held tiles plus a replacement drawn into slot 10.
		assertEquals("ten in hand and a replacement drawn", 11, tiles(0, 11).length);
		assertTrue((((byte[][]) Handset.get("hands"))[0][10] & 64) != 0);
	}

	@Test
	public void step11ConcealedKongShowsTwoBacksAndDrawsAReplacement() throws Exception {
		freshHand();
		// 111m 123m 456p 789p 9s, drawing 9s: four 1m and a win
		toDraw(new int[] {M, M, M, M, M + 1, M + 2, P + 3, P + 4, P + 5, P + 6, P + 7, P + 8, S + 8}, S + 8);
		Handset.waitForScene(2, 10);
		assertEquals(Arrays.asList("\u7acb  \u76f4", "\u81ea  \u6478", "\u6697  \u6760", "\u53d6  \u6d88"), menu());
		// Two DOWN presses reach the third row.
		Handset.press(Handset.DOWN, Handset.DOWN);
		Handset.takeMeld();
		// The mask keeps the top and low bytes, kind 6 and 1m, and leaves the middle bytes
		// unchecked. openMeldCount also counts this meld.
		assertEquals((6 << 24) | M, screen.meldCodes[0] & 0xff0000ff);
		assertEquals(2, screen.indicatorCount);
		assertEquals(1, Handset.getInt("openMeldCount"));
		assertTrue((((byte[][]) Handset.get("hands"))[0][10] & 64) != 0);
	}

	@Test
	public void step12RiichiCostsAThousandAndOnlyDiscardsKeepingTheWaitCanBeChosen() throws Exception {
		freshHand();
		toDraw(WAITS_1S, S);
		Handset.waitForScene(2, 10);
		int before = screen.scores[0];
		// FIRE takes the first row, and the next FIRE confirms on the following screen; the
		// thousand is taken from the score.
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 13);
		Handset.press(Handset.FIRE);
		Handset.waitFor(() -> screen.state2 == 4 && screen.transitionState == 0, 5000);
		assertEquals(before - 1000, screen.scores[0]);
		// Works out which discards keep a wait. For each of the 14 slots the other 13 tiles are
		// copied, sorted and passed to checkWinningHand. The slots that pass, in ascending order,
		// must be exactly the candidates offered.
		byte[] held = tilesBytes(0, 14);
		List<Integer> keeping = new ArrayList<>();
		for (int i = 0; i < 14; i++) {
			// Like tilesBytes, this uses a 14-byte buffer; the 14th byte stays zero and lies
			// outside the sort.
			byte[] rest = new byte[14];
			for (int j = 0, k = 0; j < 14; j++) {
				if (j != i) {
					rest[k++] = (byte) (held[j] & 63);
				}
			}
			Arrays.sort(rest, 0, 13);
			if ((Boolean) Handset.call("checkWinningHand", rest, 13)) {
				keeping.add(i);
			}
		}
		List<Integer> offered = new ArrayList<>();
		for (int i = 0; i < screen.candidateCount; i++) {
			offered.add(screen.candidateIndexes[i]);
		}
		assertEquals(keeping, offered);
		// RIGHT moves the candidate cursor counters[49] from 0 to 1, so FIRE discards the second
		// candidate's tile.
		Handset.press(Handset.RIGHT);
		assertEquals(1, screen.counters[49]);
		int chosen = held[offered.get(1)] & 63;
		Handset.press(Handset.FIRE);
		assertEquals(chosen, ((byte[][]) Handset.get("discardPile"))[0][pileSize(0) - 1] & 63);
		assertTrue((Boolean) Handset.call("checkWinningHand", tilesBytes(0, 13), 13));
		int pile = pileSize(0);
		Handset.waitFor(() -> pileSize(0) == pile + 1, 10000); // the next draw goes out by itself
	}

	@Test
	public void step13ExhaustiveDrawPaysTheOnlyWaitingSeat() throws Exception {
		freshHand();
		// Seat 0 waits on RED alone: 789p 789s, three WHITE, three GREEN and one RED. Seat 1's
		// tiles are the ones used to discard 3m.
		int[] waitsRed = {P + 6, P + 7, P + 8, S + 6, S + 7, S + 8, WHITE, WHITE, WHITE, GREEN, GREEN, GREEN, RED};
		Handset.when(Handset::seat0ToDiscard, () -> {
			Handset.hand(0, waitsRed, EAST);
			screen.counters[0] = 13;
			Handset.hand(1, Handset.DISCARDS_3M, -1);
			Handset.wall(M + 2, 4);
			// With one draw left, discarding EAST leads to the exhaustive draw at sub-state 7.
			screen.drawsLeft = 1;
			screen.scores[0] = 25000;
			screen.scores[1] = 25000;
		});
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 7);
		assertTrue(Handset.texts(screen::drawScreen).contains("\u6d41  \u5c40"));
		Handset.press(Handset.FIRE);
		Handset.waitForScene(2, 17);
		List<String> texts = Handset.texts(screen::drawScreen);
		assertTrue(texts.containsAll(Arrays.asList(" \u6ca1\u542c\u724c ", " \u6709\u542c\u724c ")));
		assertTrue(texts.indexOf(" \u6ca1\u542c\u724c ") < texts.indexOf(" \u6709\u542c\u724c "));
		// Seat 1 is not waiting, so it pays 1000 to seat 0: 25000 becomes 26000 and 24000.
		assertArrayEquals(new int[] {26000, 24000}, screen.scores);

		// the next hand deals
		int round = Handset.getInt("roundsPlayed");
		Handset.press(Handset.FIRE);
		Handset.when(() -> screen.state2 == 1, () -> {
			assertEquals(38, screen.drawsLeft);
			assertEquals(100, wallCount());
			assertEquals(13, tiles(0, 13).length);
		});
		Handset.waitFor(() -> getInt("roundsPlayed") == round + 1, 5000);
	}

	@Test
	public void step14RightSoftKeyShowsBothScores() throws Exception {
		Handset.toSeat0Discard();
		Handset.press(Handset.SOFT_RIGHT);
		// Sub-state 11 is the score view, and a second SOFT_RIGHT returns to 4.
		assertEquals(11, screen.state2);
		assertTrue(Handset.texts(screen::drawScreen).containsAll(
				Arrays.asList("\u5206\u6570:" + screen.scores[1], "\u5206\u6570:" + screen.scores[0])));
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(4, screen.state2);
	}

	@Test
	public void step15LeftSoftKeyAsksBeforeReturningToTheMenu() throws Exception {
		Handset.toSeat0Discard();
		Handset.press(Handset.SOFT_LEFT);
		// isTurnOver holds while the question is shown, and answering the right-hand option clears
		// it.
		assertTrue(screen.isTurnOver);
		assertTrue(Handset.texts(screen::drawScreen).containsAll(Arrays.asList("\u786e\u5b9a\u8fd4\u56de\u83dc\u5355?", "\u662f", "\u5426")));
		Handset.press(Handset.RIGHT, Handset.FIRE); // 否
		assertFalse(screen.isTurnOver);
		assertEquals(2, screen.state);
		Handset.press(Handset.SOFT_LEFT, Handset.LEFT, Handset.FIRE); // 是
		Handset.waitForScene(1, 1);
	}

	/** The call box with the hero's line, the result pages, the points and the next hand. */
	private void checkWin(int seat, String call) throws Exception {
		byte[] slots = (byte[]) Handset.get("battleSlots");
		List<String> box = Handset.texts(screen::drawScreen);
		// The box's texts are the call, then the message lines, then the hero's name last. Joining
		// the lines in between must give battleMessages for that seat's hero slot and the current
		// action.
		int at = box.indexOf(call);
		assertTrue(box.toString(), at >= 0);
		assertEquals(screen.heroNames[slots[seat]], box.get(box.size() - 1));
		assertEquals(screen.battleMessages[slots[seat]][Handset.getInt("currentAction")], String.join("", box.subList(at + 1, box.size() - 1)));
		int[] before = screen.scores.clone();
		// Only seat 0's box waits for FIRE; for seat 1 the test just waits for the result page at
		// sub-state 16.
		if (seat == 0) {
			Handset.press(Handset.FIRE);
		}
		Handset.waitForScene(2, 16);
		List<String> page = Handset.texts(screen::drawScreen);
		assertTrue(page.toString(), page.contains("\u5b9d\u724c"));
		assertTrue(page.toString(), page.contains(screen.handScore + "\u756a  " + screen.bestScore + "\u70b9"));
		// Only the first page is checked, so only up to rowsPerPage yaku names are expected on
		// screen.
		for (int i = 0; i < Math.min(screen.yakuCount, screen.rowsPerPage); i++) {
			assertTrue(page.contains(screen.fanNames[screen.yakuList[i]]));
		}
		assertTrue(screen.bestScore > 0);
		// The winner gains bestScore and the other seat, seat ^ 1, loses the same amount.
		assertEquals(before[seat] + screen.bestScore, screen.scores[seat]);
		assertEquals(before[seat ^ 1] - screen.bestScore, screen.scores[seat ^ 1]);
		// Presses FIRE through the result pages, calling keyPressed on the screen directly and
		// only while sub-state 16 is idle, until sub-state 24 is reached.
		Handset.waitFor(() -> {
			if (screen.state2 == 16 && screen.transitionState == 0 && !screen.actionPending) {
				screen.keyPressed(Handset.FIRE);
			}
			return screen.state2 == 24;
		}, 20000);
	}

	/** Moves the hand cursor, each key taken once the hand has slid into place. */
	private static void cursor(int... keys) throws Exception {
		for (int key : keys) {
			Handset.press(key);
			Handset.waitFor(() -> screen.state2 == 4 && getInt("keyHold") == 0, 5000);
		}
	}

	/**
	 * Mid-hand (no first-turn wins), both seats at 25000, and one indicator, white: the dora is
	 * green, which no test hand holds.
	 */
	private static void oneIndicator() throws Exception {
		byte[] indicators = (byte[]) Handset.get("doraIndicators");
		// Bit 0x80 marks an indicator as shown, as step 01 checks, and the low bits hold WHITE.
		indicators[0] = (byte) (WHITE | 0x80);
		screen.indicatorCount = 1;
		screen.drawsLeft = 20;
		screen.scores[0] = 25000;
		screen.scores[1] = 25000;
	}

	/** Seat 0, holding scattered tiles, discards drawn; seat 1 holds seat1 and the wall only wall. */
	private static void seat0Discards(int drawn, int[] seat1, int wall) throws Exception {
		Handset.when(Handset::seat0ToDiscard, () -> {
			// Slot 13 holds drawn, so with counters[0] at 13 the FIRE below discards it.
			Handset.hand(0, Handset.SCATTERED, drawn);
			screen.counters[0] = 13;
			Handset.hand(1, seat1, -1);
			Handset.wall(wall, 4);
			oneIndicator();
		});
		Handset.press(Handset.FIRE);
	}

	/** Seat 0 discards; seat 1 draws a 3m and discards it to seat 0, now holding hand. */
	private static void seat1Discards3m(int[] hand) throws Exception {
		Handset.when(Handset::seat0ToDiscard, () -> {
			Handset.hand(0, hand, RED);
			// hand.length, which is 13 or 10, is the slot of the drawn RED.
			screen.counters[0] = hand.length;
			Handset.hand(1, Handset.DISCARDS_3M, -1);
			Handset.wall(M + 2, 4);
			oneIndicator();
		});
		Handset.press(Handset.FIRE);
	}

	/** Seat 0 discards after a quiet turn of seat 1, then draws the one tile left in the wall to hand. */
	private static void toDraw(int[] hand, int drawn) throws Exception {
		seat0Discards(RED, Handset.SCATTERED, M + 8);
		// Waits for seat 0's own next draw: sub-state 2, active player 0 and no action, while
		// cardOffsets[0] is still above −30.
		Handset.when(() -> screen.state2 == 2 && screen.cardOffsets[0] > -30 && getInt("activePlayer") == 0
				&& getInt("currentAction") == -1, () -> {
					Handset.hand(0, hand, -1);
					Handset.wall(drawn, 3);
					oneIndicator();
				});
	}

	/** Ends the hand in play and plays on to seat 0's first discard of the next one. */
	private static void freshHand() throws Exception {
		// In any of these mid-hand sub-states the hand is pushed to an end: at most one draw is
		// left and every count in tilesLeft is reset to 4.
		if (Arrays.asList(2, 3, 4, 5, 6, 10, 11, 12, 13, 14).contains(screen.state2)) {
			Handset.when(() -> screen.state2 == 2 || screen.state2 == 4, () -> {
				screen.drawsLeft = Math.min(screen.drawsLeft, 1);
				Arrays.fill((byte[]) Handset.get("tilesLeft"), (byte) 4);
			});
		}
		long end = System.currentTimeMillis() + 60000;
		// Until sub-state 0 or 1 starts a new hand, call menus (10, 12) are passed with SOFT_LEFT.
		// FIRE is pressed on seat 0's discard, or on sub-states 7, 16, 17 and 24 when no
		// transition runs.
		while (!(screen.state2 == 0 || screen.state2 == 1)) {
			if (screen.state2 == 10 || screen.state2 == 12) {
				Handset.press(Handset.SOFT_LEFT);
			} else if (Handset.seat0ToDiscard() || (screen.transitionState == 0 && Arrays.asList(7, 16, 17, 24).contains(screen.state2))) {
				Handset.press(Handset.FIRE);
			}
			// Checks the 60-second deadline set above through Handset.waitFor with a zero wait,
			// once per pass.
			Handset.waitFor(() -> System.currentTimeMillis() < end, 0);
			Thread.sleep(20);
		}
		Handset.toSeat0Discard();
	}

	/** The rows of the call menu: one per option offered, then 取消. */
	private static List<String> menu() {
		List<String> texts = Handset.texts(screen::drawScreen);
		int cancel = texts.indexOf("\u53d6  \u6d88");
		// The set bits among the low seven of actionFlags count the options offered. Two bits, for
		// example, give three rows ending with the cancel row.
		return texts.subList(cancel - Integer.bitCount(getInt("actionFlags") & 127), cancel + 1);
	}

	/**
	 * Sums the per-tile counts in tilesLeft; this is the wall total the steps check.
	 */
	private static int wallCount() throws Exception {
		int n = 0;
		for (byte b : (byte[]) Handset.get("tilesLeft")) {
			n += b;
		}
		return n;
	}

	private static int pileSize(int seat) {
		// Reads handCounts for the seat, which the steps use as the length of its discard pile.
		return ((byte[]) get("handCounts"))[seat];
	}

	private static int[] tiles(int seat, int count) throws Exception {
		byte[] row = ((byte[][]) Handset.get("hands"))[seat];
		List<Integer> held = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Byte.MAX_VALUE also has bit 64, so it is excluded by name. Tile numbers come back in
			// slot order.
			if ((row[i] & 64) != 0 && row[i] != Byte.MAX_VALUE) {
				held.add(row[i] & 63);
			}
		}
		return held.stream().mapToInt(Integer::intValue).toArray();
	}

	private static byte[] tilesBytes(int seat, int count) throws Exception {
		byte[] row = ((byte[][]) Handset.get("hands"))[seat];
		// The rest of the 14-byte buffer stays zero, which is the shape passed with 13 to
		// checkWinningHand.
		byte[] out = new byte[14];
		for (int i = 0; i < count; i++) {
			out[i] = (byte) (row[i] & 63);
		}
		return out;
	}

	private static int getInt(String name) {
		return ((Number) get(name)).intValue();
	}

	/**
	 * Rethrows as IllegalStateException so that getInt and get can be used inside condition
	 * lambdas that may throw no checked exception.
	 */
	private static Object get(String name) {
		try {
			return Handset.get(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
