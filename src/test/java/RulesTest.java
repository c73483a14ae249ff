/*
 * Exercises the table's rule methods directly, by reflection through Handset.call, on the running
 * game while it idles at the title. Hands are 14-byte rows of tile codes 0..33 (m 0..8, p 9..17, s
 * 18..26, honours 27..33), sorted, with bit 64 marking a flagged tile. Most checks hold the
 * screen's lock, so these calls and the game's own steps do not interleave. The methods leave
 * their results in GameScreen fields such as mode, melds, pairTile, the packed position fields,
 * yakuList and scores, which the asserts then read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the table rests on, called on the running game's screen between two of its steps
 * (the game itself waits at the title meanwhile).
 */
public class RulesTest {

	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		screen = Handset.start();
		// No key is ever pressed, so the game stays at the title, scene 1/0, while its fields are
		// rewritten.
		Handset.waitForScene(1, 0);
	}

	/** Tiles written as in "123m 55z": m, p, s suits and z honours (1..7 = E S W N white green red). */
	static byte[] tiles(String text) {
		List<Integer> codes = new ArrayList<>();
		for (String group : text.split(" ")) {
			// A group's last letter picks the suit, and base is that letter's index in "mpsz"
			// times 9; "55z" gives 27 + 4 = 31 twice.
			int base = "mpsz".indexOf(group.charAt(group.length() - 1)) * 9;
			for (char c : group.substring(0, group.length() - 1).toCharArray()) {
				codes.add(base + c - '1');
			}
		}
		// Always 14 slots; unused slots stay 0, which is also 1m, so callers pass the real tile
		// count.
		byte[] hand = new byte[14];
		for (int i = 0; i < codes.size(); i++) {
			hand[i] = (byte) (int) codes.get(i);
		}
		Arrays.sort(hand, 0, codes.size());
		return hand;
	}

	static boolean rule(String method, Object... args) throws Exception {
		synchronized (screen) {
			return (Boolean) Handset.call(method, args);
		}
	}

	@Test
	public void checkWinFindsStandardHandsSevenPairsAndTerminalsAndHonours() throws Exception {
		// Mode 1 is a standard hand: four melds and pair 18, the 1s.
		assertTrue(rule("checkWin", tiles("123m 456m 789m 123p 11s"), 14));
		assertEquals(1, Handset.getInt("mode"));
		assertEquals(4, Handset.getInt("meldCount"));
		assertEquals(18, Handset.getInt("pairTile"));
		assertTrue(rule("checkWin", tiles("111m 234m 55m 678p 999s"), 14));
		assertEquals("pair 5m, triplets before runs", 4, Handset.getInt("pairTile"));
		// Rows are {kind, tile, flag}: {1,0,0} is a triplet of 1m and {0,1,0} a run from 2m, with
		// triplets found first.
		int[][] melds = (int[][]) Handset.get("melds");
		assertArrayEquals(new int[] {1, 0, 0}, melds[0]);
		assertArrayEquals(new int[] {0, 1, 0}, melds[1]);

		// After sorting, index 3 is the 4m, so bit 64 lands in the 456m run, melds[1].
		byte[] flagged = tiles("123m 456m 789m 123p 11s");
		flagged[3] |= 64;
		assertTrue(rule("checkWin", flagged, 14));
		assertEquals("a meld holding a flagged tile is marked", 1, ((int[][]) Handset.get("melds"))[1][2]);

		assertTrue(rule("checkWin", tiles("1122m 3344p 5566s 77z"), 14));
		assertEquals(2, Handset.getInt("mode"));
		assertTrue(rule("checkWin", tiles("19m 19p 19s 12345677z"), 14));
		assertEquals(3, Handset.getInt("mode"));
		assertFalse("a triplet of honours is not the thirteen orphans", rule("checkWin", tiles("19m 19p 19s 12345777z"), 14));
		((byte[][]) Handset.get("discardPile"))[1][0] = 0;
		((byte[]) Handset.get("handCounts"))[1] = 1;
		// Seat 1's only discard is set to 1m, code 0, and checkCallHand tests seat 0's thirteen
		// tiles together with it.
		assertFalse("nor with the claimed 1m in the triplet", rule("checkCallHand", 0, tiles("119m 19p 19s 123456z"), 13));
		assertFalse(rule("checkWin", tiles("123m 456m 789m 124p 11s"), 14));
		assertFalse("no pair", rule("checkWin", tiles("123m 456m 789m 123p 12s"), 14));
	}

	@Test
	public void checkWinningHandTellsWaitsAndFindWaitingTilesTheDiscardsThatKeepOne() throws Exception {
		// Each hand is one tile short of a win: single, edge, closed and pair waits, seven pairs,
		// and thirteen singles.
		for (String waiting : new String[] {"123m 456m 789m 123p 1s", "123m 456m 789m 12p 11s", "123m 456m 789m 13p 11s",
				"123m 456m 789m 11p 11s", "1122m 3344p 5566s 7z", "19m 19p 19s 1234567z"}) {
			assertTrue(waiting, rule("checkWinningHand", tiles(waiting), 13));
		}
		assertFalse(rule("checkWinningHand", tiles("123m 456m 789m 14p 17s"), 13));
		assertFalse(rule("checkWinningHand", tiles("147m 258p 369s 1234z"), 13));

		// flags[0] is seat 0's hand status: 0 closed, 1 opened, 2 riichi, as the messages here and
		// below use it.
		synchronized (screen) {
			((byte[]) Handset.get("flags"))[0] = 0;
			byte[] hand = tiles("123m 456m 789m 123p 1s");
			// The drawn tile sits unsorted in slot 13, after the thirteen sorted ones.
			hand[13] = 26; // 9s drawn, in the last slot
			assertTrue((Boolean) Handset.call("findWaitingTiles", hand, 14));
			List<Integer> keep = new ArrayList<>();
			// candidateIndexes lists hand positions: 12 is the 1s and 13 the 9s, and dropping
			// either one leaves a hand waiting on the other.
			for (int i = 0; i < screen.candidateCount; i++) {
				keep.add(screen.candidateIndexes[i]);
			}
			assertEquals("discard 1s or the drawn 9s", Arrays.asList(12, 13), keep);
			((byte[]) Handset.get("flags"))[0] = 1;
			// The status goes back to 0 right after this check, so later tests start with a closed
			// hand.
			assertFalse("an opened hand does not look for waits", (Boolean) Handset.call("findWaitingTiles", hand, 14));
			((byte[]) Handset.get("flags"))[0] = 0;
		}
	}

	/** Seat 1's last discard and seat 0's thirteen tiles; returns the claims offered. */
	static int claims(String hand, int discard) throws Exception {
		// Seat 0's row gets the parsed tiles, and the discard gets bit 64 and a pile count of 1,
		// so checkDiscardClaims sees exactly that tile.
		byte[] row = ((byte[][]) Handset.get("hands"))[0];
		System.arraycopy(tiles(hand), 0, row, 0, 14);
		((byte[][]) Handset.get("discardPile"))[1][0] = (byte) (discard | 64);
		((byte[]) Handset.get("handCounts"))[1] = 1;
		Handset.call("checkDiscardClaims");
		return Handset.getInt("actionFlags");
	}

	@Test
	public void checkDiscardClaimsPacksTheHandPositionsOfEachChowPongAndKong() throws Exception {
		synchronized (screen) {
			Handset.set("openMeldCount", (byte) 0);
			((byte[]) Handset.get("flags"))[0] = 0;
			// Flags are 0x8 chow, 0x10 pong and 0x20 kong. The hand sorts to 1m 2m 4m 5m first, so
			// a discarded 3m can be claimed three ways.
			assertEquals(0x8, claims("1245m 147p 147s 123z", 2));
			// Each short holds two hand positions, high byte first: 515 = 2<<8|3 for 4m 5m, 1 =
			// 0<<8|1 for 1m 2m, and 513 = 2<<8|1 for 4m with 2m.
			assertEquals("4m5m, 1m2m, then 4m with 2m", "[515, 1, 513]", Arrays.toString((short[]) Handset.get("chowPositions")));
			assertEquals(0x8, claims("23m 147p 147s 1234z 7z", 0));
			assertEquals("1m takes 2m 3m only", "[1, -1, -1]", Arrays.toString((short[]) Handset.get("chowPositions")));
			assertEquals(0x8, claims("78m 147p 147s 1234z 7z", 8));
			assertEquals("9m takes 7m 8m only", "[1, -1, -1]", Arrays.toString((short[]) Handset.get("chowPositions")));
			// The east pair sits at positions 9 and 10, after the nine suited tiles.
			assertEquals("honours make no chow", 0x10, claims("147m 147p 147s 11z 23z", 27));
			assertEquals((9 << 8) | 10, Handset.getInt("pongPositions"));
			assertEquals("three held: pong and kong", 0x30, claims("147m 147p 147s 111z 2z", 27));
			assertEquals((9 << 16) | (10 << 8) | 11, Handset.getInt("kongPositions"));
			((byte[]) Handset.get("flags"))[0] = 2;
			assertEquals("no claims after riichi", 0, claims("147m 147p 147s 111z 2z", 27));
			((byte[]) Handset.get("flags"))[0] = 0;
			((byte[]) Handset.get("handCounts"))[1] = 0;
			Handset.call("checkDiscardClaims");
			assertEquals("nothing to claim", 0, Handset.getInt("actionFlags"));
		}
	}

	@Test
	public void findConcealedKongsPacksEachFourOfAKindWithTheDrawnTile() throws Exception {
		synchronized (screen) {
			Handset.set("openMeldCount", (byte) 0);
			byte[] row = ((byte[][]) Handset.get("hands"))[0];
			System.arraycopy(tiles("1111m 5555p 789s 123z"), 0, row, 0, 14);
			Handset.set("actionFlags", (byte) 0x10);
			Handset.call("findConcealedKongs");
			// Each entry packs four positions, with the highest in the top byte and the other
			// three ascending below it: 3,0,1,2 for 1m and 7,4,5,6 for 5p; -1 marks an empty
			// entry.
			assertArrayEquals(new int[] {(3 << 24) | 2 | (1 << 8), (7 << 24) | (4 << 16) | (5 << 8) | 6, -1}, screen.concealedKongPositions);
			// 0x40 is added to the 0x10 already set rather than replacing it.
			assertEquals("added to the claims already offered", 0x50, Handset.getInt("actionFlags"));
			System.arraycopy(tiles("111m 5555p 789s 1234z"), 0, row, 0, 14);
			Handset.call("findConcealedKongs");
			assertArrayEquals(new int[] {(6 << 24) | (3 << 16) | (4 << 8) | 5, -1, -1}, screen.concealedKongPositions);
			System.arraycopy(tiles("111m 555p 789s 12345z"), 0, row, 0, 14);
			Handset.call("findConcealedKongs");
			assertArrayEquals(new int[] {-1, -1, -1}, screen.concealedKongPositions);
		}
	}

	/** A standard hand of melds {kind, tile} and a pair, as checkWin leaves it. */
	static void hand(int pair, int[]... melds) throws Exception {
		// Rows get {kind, tile} and flag 0, and mode 1 marks a standard hand, so evaluateYaku can
		// run without checkWin.
		Handset.set("mode", 1);
		Handset.set("pairTile", pair);
		Handset.set("meldCount", melds.length);
		int[][] rows = (int[][]) Handset.get("melds");
		for (int i = 0; i < melds.length; i++) {
			rows[i][0] = melds[i][0];
			rows[i][1] = melds[i][1];
			rows[i][2] = 0;
		}
	}

	static void indicators(int... codes) throws Exception {
		byte[] shown = (byte[]) Handset.get("doraIndicators");
		for (int i = 0; i < codes.length; i++) {
			// Bit 0x80 marks a shown indicator, and indicatorCount tells evaluateYaku how many to
			// read.
			shown[i] = (byte) (codes[i] | 0x80);
		}
		screen.indicatorCount = codes.length;
	}

	static List<Integer> yaku(int seat) throws Exception {
		Handset.call("evaluateYaku", seat);
		List<Integer> codes = new ArrayList<>();
		for (int i = 0; i < screen.yakuCount; i++) {
			codes.add(screen.yakuList[i]);
		}
		return codes;
	}

	@Test
	public void evaluateYakuGivesSingleCodesSumsOfCodesAndDoraFromTheIndicators() throws Exception {
		synchronized (screen) {
			byte[] flags = (byte[]) Handset.get("flags");
			Handset.set("openMeldCount", (byte) 0);
			flags[0] = 0;
			screen.drawsLeft = 20;
			screen.dealerSeat = 1;
			screen.lastDrawFlag = 0;
			indicators(30);
			Handset.set("mode", 3);
			assertEquals("thirteen orphans", Arrays.asList(4), yaku(0));

			hand(13, new int[] {0, 1}, new int[] {0, 5}, new int[] {0, 11}, new int[] {0, 22});
			screen.dealerSeat = 0;
			screen.drawsLeft = 37;
			// With seat 0 as dealer and 37 draws left, the win counts as the dealer's first draw,
			// and code 0 is the only yaku.
			assertEquals("a win on the dealer's first draw", Arrays.asList(0), yaku(0));

			// riichi on the first turn, all runs and simples, won on its own draw
			hand(13, new int[] {0, 1}, new int[] {0, 5}, new int[] {0, 11}, new int[] {0, 22});
			screen.drawsLeft = 20;
			flags[0] = 2;
			indicators(0, 12);
			byte[] hidden = (byte[]) Handset.get("uraIndicators");
			hidden[0] = 2;
			hidden[1] = 27;
			// Indicators 0 and 12 are shown, with hidden indicators 2 and 27; the five codes are
			// listed in the order evaluateYaku appends them.
			assertEquals(Arrays.asList(40, 39, 37, 38, 35), yaku(0));
			assertEquals("2m in 234m; 5p the pair and in 345p; under riichi 4m in 234m", 1 + 2 + 1 + 1, Handset.getInt("bonusCount"));
			flags[0] = 0;
			// Same hand with flags[0] at 0: two codes remain, and the hidden 3m indicator no
			// longer adds its 1 for the 4m.
			assertEquals("without riichi the hidden indicators do not count", Arrays.asList(38, 35), yaku(0));
			assertEquals(1 + 2 + 1, Handset.getInt("bonusCount"));
		}
	}

	@Test
	public void evaluateYakuFindsTheSameRunAndTheSameTripletInAllThreeSuits() throws Exception {
		synchronized (screen) {
			Handset.set("openMeldCount", (byte) 0);
			((byte[]) Handset.get("flags"))[0] = 0;
			screen.drawsLeft = 20;
			indicators(30);
			// checkWin fills mode and melds here, so the yaku come from the parsed hand.
			assertTrue(rule("checkWin", tiles("123m 123p 123s 789m 55p"), 14));
			assertTrue("\u4e09\u8272\u540c\u987a", yaku(0).contains(20));
			assertTrue(rule("checkWin", tiles("222m 222p 222s 567m 55p"), 14));
			assertTrue("\u4e09\u8272\u540c\u523b", yaku(0).contains(28));
		}
	}

	/** An opened hand won on a discard with no yaku: 123m 456p 555s 789s and a pair of east. */
	static int payout(boolean winnerDealt, int... indicators) throws Exception {
		synchronized (screen) {
			// state2 is saved and restored around the forced scene 2/15, so the game's own scene
			// is left as it was.
			int scene = screen.state2;
			hand(27, new int[] {0, 0}, new int[] {0, 12}, new int[] {1, 22}, new int[] {0, 24});
			indicators(indicators);
			((byte[]) Handset.get("flags"))[1] = 1;
			// Seat 1 wins on a discard with an opened hand (flags[1] 1), so no yaku apply and
			// handScore is only the dora.
			Handset.set("activePlayer", (byte) 1);
			screen.dealerSeat = winnerDealt ? 1 : 0;
			screen.lastDrawFlag = 1;
			screen.drawsLeft = 20;
			screen.scores[0] = 50000;
			screen.scores[1] = 50000;
			// With state2 at 15 and transitionState at 128, a single updateState call runs the
			// payment.
			screen.state2 = 15;
			screen.transitionState = 128;
			Handset.call("updateState");
			screen.state2 = scene;
			assertEquals(0, screen.yakuCount);
			assertEquals(indicators.length == 0 ? 0 : Handset.getInt("bonusCount"), screen.handScore);
			assertEquals(50000 + screen.bestScore, screen.scores[1]);
			assertEquals(50000 - screen.bestScore, screen.scores[0]);
			return screen.bestScore;
		}
	}

	@Test
	public void state15PaysByTierTheHigherAmountWhenTheWinnerDealt() throws Exception {
		// dora: N shows white (none held), 1m shows 2m (+1), red shows east (+2), 4s shows 5s (+3)
		int[][] byScore = {{30}, {0}, {33}, {21}, {21, 33}, {21, 21, 0}, {21, 21, 21, 0}, {21, 21, 21, 21}, {21, 21, 21, 21, 0}};
		// Tiers by handScore. For example, indicators 21 and 33 give +3 for the 555s triplet and
		// +2 for the east pair, 5 in all, which pays 8000, or 12000 when the winner dealt.
		int[] scores = {0, 1, 2, 3, 5, 7, 10, 12, 13};
		int[] paid = {500, 1000, 2000, 3900, 8000, 12000, 16000, 24000, 32000};
		int[] dealerPaid = {800, 1500, 2900, 5800, 12000, 18000, 24000, 36000, 48000};
		for (int i = 0; i < byScore.length; i++) {
			assertEquals("handScore " + scores[i], paid[i], payout(false, byScore[i]));
			assertEquals(scores[i], screen.handScore);
			assertEquals("handScore " + scores[i] + ", winner dealt", dealerPaid[i], payout(true, byScore[i]));
		}
	}

	@Test
	public void seat1DiscardsItsWeakestTileAndDrawsTheKindThatHelpsMost() throws Exception {
		synchronized (screen) {
			byte[] hand = tiles("123m 456p 789s 115z");
			hand[13] = 33;
			// 5z at index 11 and the drawn 7z at 13 are both lone honours, and 11 goes because it
			// comes first.
			assertEquals("lone honours score lowest; the first of equals goes", 11, Handset.call("findWeakestTile", hand));
			byte[] uses = (byte[]) Handset.get("tilesLeft");
			byte[] kept = uses.clone();
			// The wall counts are cleared to leave one 3m and one 1z.
			Arrays.fill(uses, (byte) 0);
			uses[2] = 1;
			uses[27] = 1;
			byte[] held = tiles("12m 456p 789s 11z 567z");
			// Returns a tile kind: 2, the 3m that completes 1m 2m.
			assertEquals("3m completes 1m 2m", 2, Handset.call("findBestDiscard", held));
			Arrays.fill(uses, (byte) 0);
			uses[30] = 1;
			assertEquals("only lone honours left", -1, Handset.call("findBestDiscard", held));
			// The saved counts go back, so the running game's wall is unchanged; 34 covers codes
			// 0..33.
			System.arraycopy(kept, 0, uses, 0, 34);
		}
	}
}
