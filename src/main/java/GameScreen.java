/*
 * Runs a two-seat tile game on a fixed 128×116 canvas, from splash and menus through hero choice,
 * dealing, calls, discards and scoring to a saved high-score table. A worker thread in run ticks
 * every frameDelay ms: it snapshots the key bits gathered by keyPressed, calls the update method
 * for state, lets loadStage swap screens when nextState changes, loads at most one queued image
 * and requests a repaint. state picks the screen and state2 the step inside it, with the counters
 * array as per-step scratch. paint draws the screen into backBuffer, then the typed text box and
 * the block transition whose progress many steps wait on.
 */
import com.hellomoto.fullscreen.FullCn;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs a two-seat tile game as a state machine. Seat 0 is driven by
 * keyState presses. Seat 1 decides through randomInt and the find* helpers. Both seats share the
 * same hand, discard and score arrays, indexed by seat.
 * <p>
 * Screen class; the shown part scores a hand held in its fields. Tile codes keep the tile index in
 * their low six bits (code & 63). Indices below 27 form three groups of nine: index / 9 is the
 * group and index % 9 the rank.
 */
class GameScreen extends FullCn implements Runnable, PlayerListener {

    /**
     * Only exitApp is called on this object: once when the loop in run ends and once from the main
     * menu's last entry. It has to be set through setCallback before either can happen, because
     * neither call checks it for null.
     */
    private marj callback;
    /**
     * Set to 128 by the constructor, not read from the device. Together with screenHeight it sizes
     * backBuffer and the table background images[50], and the centered layouts in the paint
     * methods are computed from it.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Results rows shown per page. State 15 uses it to work out how many pages of yaku rows the
     * result screen has.
     * This also sets how many fan entries one result page shows.
     */
    int rowsPerPage = 5;
    int nameLetter = 67;
    int nameLength = 5;
    static final byte PHASE_INIT = 0;
    static final byte PHASE_DEAL = 1;
    static final byte PHASE_PLAY = 2;
    static final byte PHASE_DISCARD = 3;
    static final byte PHASE_WIN = 4;
    static final byte PHASE_LOSE = 5;
    static final byte PHASE_MENU = 6;
    static final byte PHASE_HELP = 7;
    static final byte PHASE_PAUSE = 8;
    static final byte BOARD_SIZE = 9;
    static final short BIT_8 = 8;
    static final short BIT_4 = 4;
    static final short BIT_2 = 2;
    static final short BIT_1 = 1;
    static final short BIT_16 = 16;
    static final short BIT_32 = 32;
    static final short BIT_64 = 64;
    /**
     * Set by run once per tick and cleared by paint, which returns without drawing while it is
     * false. A platform repaint that arrives without a new tick therefore leaves the screen as it
     * was.
     */
    public boolean needsRedraw = false;
    /**
     * True from loadImages until loadNextImage has stored the last queued image. While it is set,
     * paint shows the progress bar instead of the screen, drawTransition does nothing, and each
     * screen's load step at state2 255 waits before cropping sprites out of the new images.
     */
    public boolean isLoading = false;
    private short pendingCall;
    boolean active;
    /**
     * Key bits gathered by keyPressed between ticks: 0x1 from '6', 0x2 from '4', 0x4 from '8', 0x8
     * from '2', 0x10 from '5', 0x20 from star and 0x40 from key code -21, each also from the other
     * codes listed beside them. Handlers set it to 0 after acting on a key, so one press is acted
     * on once; run copies it into keyState at the start of every tick.
     */
    private short keyHold;
    /**
     * The per-tick snapshot that every update method tests. It is taken before the sleep, so a key
     * pressed during the sleep is seen one tick later. drawText compares it with 16 exactly, so
     * there confirm only counts when no other bit is held at the same time.
     */
    private short keyState = 0;
    Image offscreenImage = null;
    public boolean isRunning = true;
    /**
     * While true, keyPressed ignores every key, which blocks further input until the press has
     * been handled or the tick ends. The arrows, confirm and the 0x40 key set it; star and '1' do
     * not. Handlers clear it when they consume a key and run clears it after each repaint.
     */
    public boolean actionPending = false;
    /**
     * Toggled by the 0x40 key during seat 0's discard step. While it is set, left and right move
     * choiceIndex instead of the tile cursor and drawConfirmDialog is drawn; confirm then sets
     * awaitingChoice, and drawScreen either leaves for the menus or closes the dialog.
     */
    public boolean isTurnOver = false;
    /**
     * Set by any key while the menus sit on their title step (state 1, state2 0). updateMenus case
     * 0 clears it and opens the main menu, so the title reacts to every key, including keys that
     * set no bit.
     */
    public boolean startRequested = false;
    public boolean awaitingChoice = false;
    public boolean soundOn = true;
    /**
     * Set by battle menu entries 0 and 1 and cleared by entry 2. It decides whether hero selection
     * picks only the player's hero and then goes to stage setup, or picks both heroes and goes
     * straight to the table, and whether a won match advances currentStage.
     */
    public boolean battleStarted = false;
    /**
     * Cleared whenever the game goes back to the menus. While it is set, updateMenus runs the two
     * splash images and the title image with the pulsing prompt; once it is false, the menus open
     * at once on a plain background.
     */
    public boolean introPlaying = true;
    public boolean isWaiting = false;
    /**
     * Cycled by the settings menu through 1, 3 and 5: from 3, adding 2 gives 5, then 7, which
     * wraps to 1. paintMenus indexes str1 with it, and states 16 and 17 end the match once
     * roundsPlayed reaches it.
     */
    public byte roundsPerMatch;
    private byte roundsPlayed;
    /**
     * Screen selector read by dispatchAction and paint: 0 reads the save, 1 menus, 2 table, 3 hero
     * choice, 4 stage setup. Only run changes it, copying nextState after calling loadStage for
     * the new value.
     */
    public int state;
    /**
     * Written by any step that wants another screen. run notices the difference right after the
     * current update, so the new screen's loadStage runs before that screen's first update.
     */
    public int nextState;
    public int turnCount;
    public int transitionType;
    public int transitionState;
    /**
     * Points per seat, set to 25000 each when the table screen loads. A hand win moves bestScore
     * from loser to winner, a declaration costs its seat 1000, and an exhaustive draw moves 1000
     * when only one seat is waiting. Either seat going below zero ends the match in state 16.
     */
    public int[] scores;
    public int choiceIndex;
    public int transitionTick;
    public int transitionDelay;
    /**
     * Milliseconds that run sleeps per tick. The text box reveals one character and the transition
     * steps at most once per painted frame, so their speed follows this delay.
     */
    public int frameDelay = 67;
    public int blockSize;
    public int blockStep;
    public int blockWidth;
    public int blockHeight;
    public int blockAspect;
    public int maxBlockSize;
    /**
     * loadedCount counts images stored so far from the current queue and loadCount is the queue's
     * length; loadNextImage ends loading once they match.
     */
    public int loadedCount;
    public int loadCount;
    /**
     * Bar width in 16.16 fixed point. loadStep adds 100 / total in the upper 16 bits per image, so
     * paintLoading's loadProgress >> 16 runs from 0 to about 100 pixels; with five images each
     * step is 20 pixels.
     */
    public int loadProgress;
    public int loadStep;
    /**
     * Number of revealed indicator slots, 1 after each reset. Actions 5 and 6 reveal the next
     * slot; evaluateYaku counts bonus tiles for the slots below it and scores entry 11 for seat 0
     * when it reaches 5.
     */
    public int indicatorCount;
    public int animFrame;
    /**
     * Text box phase: showText sets it to 1, drawText sets it to 128 when a fully typed box is
     * dismissed, and steps that wait for a message test for 128 and then set it back to 0.
     */
    public int animSpeed;
    public int menuItemCount;
    /**
     * Set by checkWin when it succeeds: 1 for a pair plus groups, 2 for seven pairs, 3 for the
     * terminals-and-honors shape. evaluateYaku branches on the value left by the most recent
     * successful check.
     */
    public int mode;
    public int menuSelection;
    public int menuCount;
    /**
     * Geometry of the typed text box, filled by showText: the corner in pixels, then a width of
     * charsPerLine characters plus 6 and a height of lineCount lines plus 6.
     */
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    public int charsPerLine;
    public int lineCount;
    public int stepCount;
    public int timer;
    public int damage;
    public int dealtCount;
    /**
     * Characters of text shown so far; drawText raises it by one per painted frame until it
     * reaches text.length().
     */
    public int charCount;
    public int cursorX2;
    public int lineOffset;
    public int cursorY2;
    public int scrollX;
    public int selectedHeroIndex;
    public int heroCount;
    public int toastTimer;
    public int scrollY;
    /**
     * Shown at the table's first small marker. It is reset to 0 with enemyScore when a hand is won
     * and when a match starts, and state 17 adds 1 after an exhaustive draw if enemyScore is
     * nonzero.
     */
    public int leftScore;
    /**
     * Raised by one each time a seat declares (action 0 in state 13) and shown beside the second
     * marker; reset on a win and at match start.
     */
    public int enemyScore;
    /**
     * Draws left in the hand: 38 after resetRound, minus one per pass through the draw step. At 0
     * the hand ends at the next turn change in state 3; evaluateYaku reads 37 as the hand's first
     * draw and 1 or less as the last.
     */
    public int drawsLeft;
    public int roundCount;
    public int rankScore;
    public int bestScore;
    public int[] handTiles;
    /**
     * Seat that acts first, chosen by randomInt(2) at each reset. XOR with the winning seat is 0
     * when the dealer wins, which selects the higher payout in state 15 and image 5 instead of 6
     * on the result page.
     */
    public int dealerSeat;
    /**
     * Set to 0 by checkTileHand and to 1 by checkCallHand, so after a successful check it tells
     * evaluateYaku whether the win came from a self-drawn tile or from the opponent's discard.
     * checkWinningHand does not touch it.
     */
    public int lastDrawFlag;
    /**
     * Code of the pair chosen by the last successful mode 1 checkWin. Seven-pair and mode 3
     * results leave it as it was, so evaluateYaku tests mode before reading it.
     */
    public int pairTile;
    /**
     * Rows of melds filled by checkWin. evaluateYaku appends seat 0's called melds after them, so
     * after scoring it can exceed what checkWin left.
     */
    public int meldCount;
    public int yakuCount;
    /**
     * Holds result codes. A single-code result sets yakuCount to 1 and returns. Otherwise at most
     * 20 codes are appended, which stays within the 30 slots.
     */
    public int[] yakuList = new int[30];
    public int[] scoreTable;
    /**
     * Horizontal slide per seat in pixels, moved 5 per tick. Seat 0 goes to -35 while a tile is
     * drawn and back toward 0 after a discard; seat 1 goes to +35 and back. drawScreen adds it to
     * the x of that seat's tiles.
     */
    public int[] cardOffsets;
    public int totalFan;
    /**
     * One packed entry per four-of-a-kind found by findConcealedKongs, or -1: four hand positions,
     * one per byte, which state 14 unpacks in the same byte order it uses to build meld codes.
     */
    public int[] concealedKongPositions = new int[3];
    /**
     * One packed code per called meld: tile codes in the low bytes and the kind, 3 chow, 4 pong, 5
     * kong or 6 concealed kong, in bits 24 and up. evaluateYaku and drawScreen both decode this
     * layout.
     */
    public int[] meldCodes = new int[4];
    /**
     * Replaced by a 50-slot array in the constructor. Slots mean different things per screen, for
     * example 0 and 1 as cursor and count, 20 as the opponent's dealt count, 44 to 46 as result
     * rows, pages and current page, and 48 and 49 as the restricted-discard switch and its cursor.
     */
    public int[] counters = new int[4];
    /**
     * Step within the current screen. loadStage sets it to 255 so each screen's update first waits
     * for loading; the table uses 100 to prepare a fresh hand.
     */
    public int state2;
    /**
     * Sum of the winner's points over finished matches of a campaign. It is stored in the save as
     * four little-endian bytes, ranked against highScores and shown divided by 100.
     */
    public int totalScore = 0;
    /**
     * Three hand positions for the kong claim, packed one per byte with the first found in the
     * highest byte.
     */
    public int kongPositions;
    public int comboCount;
    public int frameCount = 0;
    public int tickCount = 0;
    public int textX;
    public int textY;
    /**
     * Five best totals, read from and written to the save; state 23 inserts a new total at its
     * rank and shifts the rest down.
     */
    public int[] highScores = new int[5];
    /**
     * Whether the current drawer's hand plus drawn tile already form a win; recomputed on every
     * draw and read by state 4 to offer or take the win.
     */
    public boolean canWin;
    public boolean turnOver;
    public boolean turnActive;
    public int fanCount = 0;
    public int[] handValues = new int[14];
    /**
     * Names of the 42 scoring entries, indexed by the values evaluateYaku puts in yakuList; the
     * result page prints one per row next to its value from fanPoints or fanCounts.
     */
    public String[] fanNames = {"\u5929\u80e1", "\u5730\u80e1", "\u4eba\u80e1", "\u767e\u4e07\u77f3",
            "\u56fd\u58eb\u65e0\u53cc", "\u4e5d\u83b2\u5b9d\u706f", "\u7ea2\u5b54\u96c0", "\u5927\u8f66\u8f6e",
            "\u6e05\u8001\u5934", "\u7eff\u4e00\u8272", "\u5b57\u4e00\u8272", "\u56db\u6760\u5b50",
            "\u56db\u8fde\u523b", "\u56db\u6697\u523b", "\u5927\u56db\u559c", "\u5c0f\u56db\u559c",
            "\u5927\u4e09\u5143", "\u6e05\u4e00\u8272", "\u7eaf\u5168\u5e26\u5e7a", "\u6df7\u4e00\u8272",
            "\u4e09\u8272\u540c\u987a", "\u4e00\u6c14\u901a\u8d2f", "\u6df7\u5168\u5e26\u5e7a", "\u6df7\u8001\u5934",
            "\u5bf9\u5bf9\u80e1", "\u4e09\u6760\u5b50", "\u4e09\u6697\u523b", "\u4e09\u8fde\u523b",
            "\u4e09\u8272\u540c\u523b", "\u4e03\u5bf9\u5b50", "\u5c0f\u4e09\u5143", "\u6cb3\u5e95\u635e\u9c7c",
            "\u6d77\u5e95\u635e\u6708", "\u5cad\u4e0a\u5f00\u82b1", "\u5f79\u724c", "\u65ad\u5e7a\u4e5d",
            "\u4e00\u676f\u53e3", "\u5e73\u80e1", "\u95e8\u6e05\u81ea\u6478", "\u4e00\u53d1", "\u7acb\u76f4",
            "\u5b9d\u724c"};
    /**
     * Indexed by the values evaluateYaku leaves in yakuList; this table is used when the
     * winner's flag bit 2 is set. It is parallel to fanCounts, so both must keep the same length.
     */
    // points per entry of fanNames, two scoring variants
    public int[] fanPoints = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 6, 3, 3, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * fanPoints and fanCounts line up with fanNames by index, so all three hold 42 entries.
     * Adding, removing or reordering a name means editing both arrays at the same position. In
     * fanCounts, indices 37, 39, 40 and 41 are 0 while fanPoints gives each of them 1.
     * Used instead of fanPoints when the winner's flag bit 2 is clear.
     */
    public int[] fanCounts = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 5, 2, 2, 1, 1, 1, 2, 2, 2, 2,
            2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0};
    /**
     * Total shown on the result page: bonusCount plus the value of each yakuList entry, taken from
     * fanPoints or fanCounts by the winner's flag bit 2, then mapped to bestScore by the tier
     * ladder in state 15.
     */
    public int handScore; // 糊牌时的番数
    public int bonusScore;
    public int doraCount;
    public int pointTotal;
    /**
     * Up to seven melds, each stored as {kind, tile, flag}: kind 0 is a run starting at tile, 1 a
     * triplet, 3 a pair. flag is 1 when any of its tiles had bit 64 set.
     * Each row is {kind, tile code, flag}, and at most seven rows fit. The counting at the end
     * treats kind 0 as three consecutive tiles starting at the code, kind 1 as three of the tile,
     * kind 2 as four and kind 3 as two.
     */
    public int[][] melds = new int[7][3];
    public int meldIndex;
    public int[] tileOrder = new int[30];
    /**
     * One row of 14 tiles per seat. Seat 0's drawn tile sits at index 13 - openMeldCount*3, because
     * each meld takes three tiles out of the hand. Seat 1 never melds here, so its drawn tile is
     * always at 13.
     */
    private byte[][] hands = new byte[2][14]; // 手牌13张 + 摸牌1张
    /**
     * Two rows of 19 bytes, one per seat, in parallel with hands.
     * Each seat's discards in order, written at handCounts[seat]. Bit 0x80 on an entry marks the
     * flagged discard.
     */
    private byte[][] discardPile = new byte[2][19]; // 废弃堆
    /**
     * Five codes drawn at each reset. Bit 0x80 marks a revealed slot; slot 0 starts revealed and
     * actions 5 and 6 reveal the next one. drawScreen and evaluateYaku mask the bit off before
     * using the code.
     */
    private byte[] doraIndicators = new byte[5];
    /**
     * Discards made so far by each seat. It is the next write index into discardPile, so the
     * latest discard sits at handCounts - 1, and a claimed discard is taken away by clearing that
     * slot and decrementing the count.
     */
    private byte[] handCounts;
    /**
     * Second row of five codes drawn alongside doraIndicators. It is only shown on the result
     * page, and only counted for bonus tiles, when the winner's flag bit 2 is set.
     */
    private byte[] uraIndicators = new byte[5];
    /**
     * Remaining count per tile code. Seat 1's chosen draw in state 2 is allowed only while the
     * count for that code is above zero.
     * Indexed by tile type 0 to 33. findBestDiscard scores only types with a positive entry.
     */
    private byte[] tilesLeft = new byte[34];
    /**
     * Bit n offers entry n of actionNames and, when picked, becomes currentAction n: bit 0 leads
     * to the declaration in state 13, bit 1 to a self-drawn win, bit 2 to a win on the opponent's
     * discard, bits 3 to 5 to the chow, pong and kong claims, and bit 6 to a kong from the hand.
     */
    private byte actionFlags; // 可选动作的位标志
    /**
     * Row of the call menu, counted over visible rows; the row equal to the number of set bits is
     * pass.
     */
    private byte menuCursor; // 光标位置
    private byte currentSeat;
    /**
     * Seat whose turn it is, 0 for the player and 1 for the computer. Most per-seat arrays are
     * indexed with it, and state 3 flips it with XOR 1 after every discard.
     */
    private byte activePlayer; // 当前主体玩家
    /**
     * Per-seat bits: 1 after a chow, pong or open kong, 2 after declaring, 4 once the seat's turn
     * has begun twice since declaring, 16 after the first flagged discard, 64 after a self-drawn
     * win and 128 after a win on a discard. resetRound clears them.
     */
    private byte[] flags; // 玩家状态标志

    /**
     * Set when the player passes on a self-drawn win and when a seat declares, and cleared at
     * every turn change, so a passed win does not reopen the menu for the rest of that turn.
     */
    private byte passFlag;
    /**
     * Bonus tiles in the winning hand, counted by evaluateYaku from the revealed indicators; it
     * becomes its own result row and is added to handScore.
     */
    private byte bonusCount; // 宝牌番数
    private byte winByType;
    private byte readyState;
    private byte drawnTile;
    private byte lastDiscard;
    private byte winnerSeat;
    /**
     * Hero index per side: [0] for the player, [1] for the opponent, 0..5 once chosen and -1 while
     * hero selection still has to fill it. battleSlots[0] / 2 picks the country and the block of
     * five stages.
     */
    private byte[] battleSlots; // 双方人物
    private byte extraOption;
    /**
     * Cycled 1, 3, 5 by settings. Seat 1 picks its own draw with chance difficulty*10 out of 150
     * and discards by score when randomInt(difficulty*10) exceeds 8, which at 3 happens for 21 of
     * the 30 values.
     */
    private byte difficulty;
    /**
     * Bitmask of heroes whose last stage was won, set in state 19 and saved. The battle menu lists
     * its third entry only when the mask equals 21, that is bits 0, 2 and 4, the three heroes the
     * campaign picker can land on.
     */
    private byte clearedHeroes = 0;
    /**
     * Set to 1 and saved when a stage is cleared in state 20, and set back to 0 after a high-score
     * entry; the battle menu lists its second entry only while it is nonzero.
     */
    private byte canContinue = 0;
    private byte level;
    /**
     * Turns each seat has begun since declaring, counted in state 3; going above 1 sets flag bit
     * 4. Cleared at each reset.
     */
    private byte[] flagBuffer = new byte[2];
    /**
     * Pile index of each seat's latest discard, written on every discard; state 100 sets it to
     * 100, outside the pile's 0..18 range, when a hand begins.
     */
    private byte[] lastDiscardIndexes = new byte[2];
    private byte[] seatFlags = new byte[2];
    /**
     * 0 or 1, toggled in settings and saved. Each playMedia call site checks for 1, and leaving
     * settings with 0 stops the current music.
     */
    private byte soundEnabled;
    /**
     * Up to three chow shapes for the claimed discard, each two hand positions packed as high and
     * low byte, or -1 for an unused entry. state 14 lets the player pick among the entries that
     * are not -1.
     */
    private short[] chowPositions; // 可以吃牌的位置
    private int selection;
    /**
     * Seed accumulator: run adds 1 per tick and drawTile adds a random amount before reseeding, so
     * tile draws depend on timing.
     */
    private int counter;
    /**
     * Stage within the hero's campaign, 0..4 while playing; state 19 raises it after a won match
     * and treats 5 as the end. With battleSlots[0] / 2 * 5 it indexes battleMap, placeNames,
     * dialogueLines and endingMessages.
     */
    private byte currentStage = 0; // 当前关卡
    private byte stageIndex = 0;
    private byte[] saveData = null;
    /**
     * Stored in save byte 8 and set to 1 when no save exists.
     */
    private byte bankerSeat;
    private byte randomSeat;
    private byte currentAction; // 当前动作
    /**
     * Melds seat 0 has called. Each takes three tiles out of the hand area, so the drawn slot is
     * 13 - openMeldCount * 3 and loops over seat 0's hand use that bound.
     */
    private byte openMeldCount; // 已亮出的组合数
    private byte heroIndex;
    /**
     * Opponent hero for each of the 15 stages, in three rows of five, one row per pair of player
     * heroes. updateBattleSetup copies the entry into battleSlots[1].
     */
    private byte[] battleMap = {1, 4, 4, 2, 5, 3, 4, 5, 1, 0, 5, 3, 2, 0, 1};
    /**
     * Five high-score names of three bytes each, kept in step with highScores by state 23.
     */
    // default player names, "COM" as character codes
    private byte[][] playerNames = {{67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}};
    /**
     * Two hand positions for the pong claim, packed as high and low byte.
     */
    private short pongPositions;
    private short[] parQueue;
    private int index;
    /**
     * Reseeded from counter at each reset and each tile draw; randomInt takes every random choice
     * from it.
     */
    private Random random = new Random();
    boolean readyFlag;
    boolean hasHaptic;
    /**
     * Next slot loadNextImage writes to. loadStage resets it to 0, so each screen's images land in
     * slots 0 upward in imageNames order.
     */
    int imageSlot = 0;
    /**
     * Half the width of a two-character sample in the current font; lineHeight is the font height
     * minus 4. Box sizes are built from these as character counts times charWidth and line counts
     * times lineHeight.
     */
    public int charWidth;
    public int lineHeight;
    /**
     * Whether some discard would leave the current drawer waiting, from findWaitingTiles; seat 1
     * declares when it is set and a win is not possible.
     */
    public boolean canRiichi;
    /**
     * Number of valid entries in candidateIndexes. findWaitingTiles rebuilds both on each call,
     * and the declared seat's discard cursor counters[49] runs over 0..candidateCount-1.
     */
    public int candidateCount = 0;
    public int[] candidateIndexes = new int[14];
    private short menuItem;
    private short shortOffset = 0;
    private short shortSpeed = 0;
    private short scrollOffset = 0;
    private short blinkTimer = 0;
    Image backBuffer = null;
    /**
     * Slots 0 upward hold the loaded images of the current screen. On the table, 1 is the tile
     * sheet, 5 to 15 are sprites cropped after loading, 20 the one-tile scratch image, 22 the
     * opponent's face-down strip and 50 the prepared table background.
     */
    Image[] images = new Image[60]; // 60项
    String[] helpTitles = {"\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"};
    String[] numberNames = {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94"};
    String text;
    String statusText;
    String[] imageNames = new String[10];
    /**
     * Six hero names indexed by battleSlots entries; heroTitles below holds one longer form per
     * hero in the same order.
     */
    String[] heroNames = {"\u5218\u5907", "\u5b54\u660e", "\u5b59\u6743", "\u5468\u745c", "\u66f9\u64cd", "\u53f8\u9a6c\u61ff"};
    String[] heroTitles = {"\u5218\u5907  \u7384\u5fb7", "\u8bf8\u845b\u4eae  \u5b54\u660e", "\u5b59\u6743  \u4ef2\u8c0b",
            "\u5468\u745c  \u516c\u8c28", "\u66f9\u64cd  \u5b5f\u5fb7", "\u53f8\u9a6c\u61ff  \u4ef2\u8fbe"};
    /**
     * Six rows, one per hero, of seven lines, one per action; the speech box in states 13 and 15
     * shows battleMessages[battleSlots[activePlayer]][currentAction].
     */
    String[][] battleMessages = {{"\u5982\u6b64\u5c40\u52bf\u5c82\u6709\u4e0d\u8d62\u4e4e\uff01",
            "\u543e\u4e43\u4e2d\u5c71\u9756\u738b\u4e4b\u540e\u88d4\uff01",
            "\u4ec1\u6148\u4e4b\u5e08\u5c82\u6709\u4e0d\u8d62\u4e4b\u7406\uff01",
            "\u4e3a\u4e86\u590d\u5174\u6c49\u5ba4\uff0c\u5f97\u7f6a\u4e86\uff01",
            "\u4ec1\u8005\u65e0\u654c\u554a\uff01",
            "\u4e3a\u4e86\u6c49\u5ba4\uff0c\u8fd9\u4e0d\u7b97\u4ec0\u4e48\uff01",
            "\u4e3a\u4e86\u6c49\u5ba4\uff0c\u8fd9\u4e0d\u7b97\u4ec0\u4e48\uff01"},
            {"\u4e00\u5207\u90fd\u5df2\u5b89\u6392\u59a5\u5f53\uff01",
            "\u654c\u519b\u8c08\u7b11\u95f4\u7070\u98de\u70df\u706d\uff01",
            "\u543e\u4e43\u5367\u9f99\u5148\u751f\uff01",
            "\u6390\u6307\u4e00\u7b97\uff0c\u4fbf\u77e5\u5927\u6982\uff01",
            "\u7528\u5175\u4e4b\u9053\u5373\u662f\u5982\u6b64\uff01",
            "\u6df1\u601d\u719f\u8651\u624d\u6709\u53d6\u80dc\u4e4b\u9053\uff01",
            "\u6df1\u601d\u719f\u8651\u624d\u6709\u53d6\u80dc\u4e4b\u9053\uff01"},
            {"\u7edf\u4e00\u4e00\u65b9\u7684\u65f6\u673a\u5c06\u6765\u4e34\uff01",
            "\u543e\u4e43\u6c5f\u4e1c\u4e00\u65b9\u9738\u4e3b\uff01",
            "\u4e3a\u4e86\u82cd\u751f\uff0c\u4f60\u5c31\u8ba4\u4e86\u5427\uff01",
            "\u4e0d\u5403\u5bf9\u4e0d\u8d77\u5434\u56fd\u4eba\uff01",
            "\u4e3a\u4e86\u5434\u56fd\u7684\u7e41\u8363\uff0c\u5f97\u7f6a\uff01",
            "\u6ca1\u6760\u8fc7\u554a\uff0c\u8981\u6760\u4e0d\u884c\u5417\uff1f",
            "\u6ca1\u6760\u8fc7\u554a\uff0c\u8981\u6760\u4e0d\u884c\u5417\uff1f"},
            {"\u80dc\u5229\u5df2\u5728\u543e\u638c\u63e1\u4e2d\uff01",
            "\u80dc\u5229\u65e9\u5c31\u5728\u543e\u5fc3\u4e2d\uff01",
            "\u82e6\u8089\u8ba1\u6362\u5f97\u543e\u4e4b\u80dc\u5229\uff01",
            "\u5a01\u80c1\u6765\u81ea\u81ea\u5df1\u7684\u8fc7\u5931\uff01",
            "\u6b64\u5b89\u6392\u5fc5\u6709\u543e\u4e4b\u9053\u7406\uff01",
            "\u65a9\u8349\u9664\u6839\uff0c\u4ee5\u9632\u540e\u60a3\uff01",
            "\u65a9\u8349\u9664\u6839\uff0c\u4ee5\u9632\u540e\u60a3\uff01"},
            {"\u54c8\uff01\u80dc\u5229\u4e4b\u9014\u4e0d\u8fdc\u77e3\uff01",
            "\u543e\u4e43\u4e71\u4e16\u4e4b\u5978\u96c4\uff01",
            "\u543e\u5c82\u662f\u65e0\u540d\u4e4b\u5c06\u80fd\u963b\u6321\uff01",
            "\u6ca1\u4ec0\u4e48\u662f\u6211\u5f97\u4e0d\u5230\u7684\uff01",
            "\u8c01\u80fd\u5978\u5f97\u8fc7\u4e71\u4e16\u5978\u96c4\uff01",
            "\u4e00\u5207\u90fd\u5728\u543e\u638c\u63e1\u4e2d\uff01",
            "\u4e00\u5207\u90fd\u5728\u543e\u638c\u63e1\u4e2d\uff01"},
            {"\u4e00\u5207\u90fd\u5728\u76d8\u7b97\u4e4b\u4e2d\uff01",
            "\u7528\u5175\u5982\u795e\u4e43\u543e\u4e4b\u79f0\u53f7\uff01",
            "\u87b3\u8782\u5b89\u80fd\u6321\u8f66\u4e4e\uff01",
            "\u6bd4\u8ba1\u8c0b\u543e\u4e43\u65f7\u4e16\u5947\u624d\uff01",
            "\u6df1\u601d\u719f\u8651\u624d\u80fd\u53d6\u80dc\uff01",
            "\u65e0\u540d\u4e4b\u5c06\uff0c\u4e0d\u6210\u5a01\u80c1\uff01",
            "\u65e0\u540d\u4e4b\u5c06\uff0c\u4e0d\u6210\u5a01\u80c1\uff01"}};
    /**
     * Fifteen stage names indexed like battleMap, shown in the stage title on the setup screen.
     */
    String[] placeNames = {"\u6218\u524d\u6f14\u7ec3", "\u957f\u5742\u5761", "\u8d64\u58c1", "\u5937\u9675",
            "\u4e94\u4e08\u539f", "\u6218\u524d\u6f14\u7ec3", "\u8d64\u58c1", "\u5408\u80a5", "\u6a0a\u57ce",
            "\u5937\u9675", "\u6218\u524d\u6f14\u7ec3", "\u8d64\u58c1", "\u5408\u80a5", "\u8857\u4ead",
            "\u4e94\u4e08\u539f"};
    /**
     * Fifteen pairs of pre-match lines indexed like battleMap; the setup screen shows entry 1
     * first and entry 0 second.
     */
    String[][] dialogueLines = {{"\u597d\uff0c\u4eca\u65e5\u4f60\u6211\u64cd\u7ec3\u4e00\u573a\uff01",
            "\u517b\u5175\u5343\u65e5\uff0c\u7528\u5728\u4e00\u65f6\u3002"},
            {"\u767e\u59d3\u4e4b\u654c\uff0c\u543e\u6765\u65a9\u9664\uff01",
            "\u65b0\u91ce\u4e4b\u8fb1\uff0c\u52a0\u500d\u5949\u8fd8\uff01"},
            {"\u543e\u5fc5\u53d6\u4e0b\u6c5d\u9879\u4e0a\u4eba\u5934\uff01",
            "\u4eca\u65e5\u524d\u6765\u7b97\u6e05\u65e7\u5e10\uff01"},
            {"\u4e8c\u5f1f\u4e09\u5f1f\u4e4b\u4ec7\u5fc5\u62a5\uff01",
            "\u7384\u5fb7\u83ab\u8981\u6b3a\u4eba\u592a\u751a\uff01"},
            {"\u4f11\u60f3\u76d7\u53d6\u6c49\u5ba4\u6c5f\u5c71\uff01",
            "\u5927\u8033\u8d3c\uff0c\u660e\u5e74\u4eca\u5929\u662f\u4f60\u5fcc\u65e5"},
            {"\u597d\uff0c\u63d0\u5347\u81ea\u5df1\u7684\u529b\u91cf\uff01",
            "\u4e3b\u516c\u4e0e\u4e0b\u5c5e\u78e8\u7ec3\u4e00\u573a\uff01"},
            {"\u4e73\u81ed\u672a\u5e72\u7684\u5bb6\u4f19\uff01",
            "\u6c5d\u7684\u9879\u4e0a\u4eba\u5934\u543e\u8981\u4e86\uff01"},
            {"\u592a\u53f2\u6148\u4e4b\u4ec7\uff0c\u543e\u5fc5\u8ba8\u56de\uff01",
            "\u868d\u8709\u64bc\u6811\uff0c\u5b59\u6743\u901f\u964d\uff01"},
            {"\u901f\u964d\uff0c\u4e0d\u8981\u81ea\u5bfb\u6b7b\u8def\uff01",
            "\u51b3\u4e0d\u8f9c\u8d1f\u4e3b\u516c\u539a\u671b\uff01"},
            {"\u4e0d\u8981\u903c\u543e\u5927\u5f00\u6740\u6212\uff01",
            "\u4e8c\u5f1f\u4e0e\u4e09\u5f1f\u4e4b\u4ec7\u5fc5\u62a5\uff01"},
            {"\u4ef2\u8fbe\uff01\u6765\u6c99\u76d8\u6f14\u7ec3\u5427\uff01",
            "\u5175\u6cd5\u4e0d\u53ef\u6709\u4e00\u65e5\u4e4b\u61c8\u6020\uff01"},
            {"\u543e\u6027\u547d\u5c82\u662f\u6c5d\u53ef\u53d6\u5f97\uff1f",
            "\u4eca\u65e5\u8ba9\u6c5d\u547d\u4e27\u5434\u56fd\uff01"},
            {"\u5b59\u6743\u5c0f\u513f\u53e3\u6c14\u597d\u5927\uff0c\u6765\u5427\uff01",
            "\u516c\u8c28\u4e4b\u4ec7\u4eca\u65e5\u5fc5\u62a5\uff01"},
            {"\u5e9f\u8bdd\u5c11\u8bf4\uff01\u6218\u5427\uff01",
            "\u4e3a\u4e86\u6c49\u5ba4\uff01\u5f97\u7f6a\u5566\uff01"},
            {"\u54fc\uff01\u9001\u6c5d\u9634\u95f4\u53bb\u4f1a\u4f60\u4e3b\u516c\uff01",
            "\u8981\u5b8c\u6210\u4e3b\u516c\u4e34\u7ec8\u6240\u6258\uff01"}};
    /**
     * Fifteen pairs of closing lines indexed like battleMap; the second index is the seat that
     * won.
     */
    String[][] endingMessages = {{"\u5b54\u660e\u5148\u751f\u627f\u8ba9\u4e86\uff01",
            "\u4e3b\u516c\uff0c\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff01"},
            {"\u4e71\u4e16\u67ad\u96c4\u4e0d\u8fc7\u5982\u6b64\uff01",
            "\u5218\u5907\u5c0f\u513f\u4e5f\u4e0d\u6210\u5a01\u80c1\uff01"},
            {"\u4e71\u4e16\u67ad\u96c4\u4e0d\u8fc7\u5982\u6b64\uff01",
            "\u5218\u5907\u5c0f\u513f\u4e5f\u4e0d\u6210\u5a01\u80c1\uff01"},
            {"\u4e8c\u5f1f\u4e09\u5f1f\u5927\u4ec7\u5df2\u62a5\uff01", "\u6b7b\u4e86\u522b\u6028\u543e\u554a\uff01"},
            {"\u543e\u7ec8\u4e8e\u5b8c\u6210\u6bd5\u751f\u7684\u613f\u671b\uff01",
            "\u5929\u4e0b\u5c3d\u5165\u543e\u4e4b\u624b\u554a\uff01"},
            {"\u80dc\u5229\u7684\u611f\u89c9\u771f\u597d\u554a\uff01", "\u4e3b\u516c\u627f\u8ba9\uff01"},
            {"\u543e\u5b8c\u6210\u7236\u4e0a\u4e4b\u9057\u8bad\u2026",
            "\u5434\u56fd\u5b9e\u529b\u2026\u4e0d\u8fc7\u5982\u6b64\u3002"},
            {"\u5434\u56fd\u53c8\u5411\u524d\u8fc8\u8fdb\u4e00\u6b65\u4e86\uff01",
            "\u5929\u4e0b\u6c38\u8fdc\u662f\u53f8\u9a6c\u6c0f\u7684\uff01"},
            {"\u4e3a\u8700\u6548\u529b\u5c31\u662f\u5982\u6b64\u4e0b\u573a!",
            "\u7528\u5175\u5982\u795e\uff0c\u7acb\u4e8e\u4e0d\u8d25\uff01"},
            {"\u6c5d\u4e4b\u706d\u4ea1\u662f\u548e\u7531\u81ea\u53d6\uff01",
            "\u4e8c\u5f1f\u3001\u4e09\u5f1f\u7684\u4ec7\u5df2\u62a5\uff01"},
            {"\u6c5d\u4e4b\u5175\u6cd5\u4e0d\u8fc7\u5982\u6b64\u554a\uff01",
            "\u627f\u8ba9\u4e86\uff01\u4e3b\u516c\uff01"},
            {"\u6c5d\u5c82\u662f\u543e\u4e4b\u5bf9\u624b\uff01",
            "\u5978\u8d3c\uff01\u8fd9\u662f\u6c5d\u4e4b\u4e0b\u573a\uff01"},
            {"\u5434\u56fd\u5c31\u6b64\u706d\u4ea1\uff01",
            "\u516c\u747e\uff01\u6c5d\u4e4b\u4ec7\u6068\u5df2\u62a5\uff01"},
            {"\u543e\u4e0d\u628a\u6c5d\u653e\u5728\u773c\u91cc\uff01",
            "\u590d\u5174\u6c49\u5ba4\u4e4b\u68a6\u5feb\u5b8c\u6210\uff01"},
            {"\u6599\u4e8b\u5982\u795e\uff1f\u4e0d\u8fc7\u5c14\u5c14\uff01",
            "\u4eae\u7ec8\u4e8e\u80fd\u529f\u6210\u8eab\u9000\uff01"}};
    String[] cityNames = {"\u957f\u5742\u5761", "\u8d64\u58c1", "\u5937\u9675", "\u4e94\u4e08\u539f", "\u5408\u80a5",
            "\u6a0a\u57ce", "\u8857\u4ead"};
    /**
     * Three names indexed by battleSlots[0] / 2, one per pair of heroes.
     */
    String[] countryNames = {"\u8700\u56fd", "\u5434\u56fd", "\u9b4f\u56fd"};
    /**
     * Main menu labels. updateMenus stores their indexes in counters[2..6], and the stored index
     * decides the branch taken on confirm.
     */
    String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
            "\u6392 \u884c \u699c", "\u9000\u51fa\u6e38\u620f"};
    /**
     * Battle menu labels, read through the indexes in counters[20..22]: entry 0 is always listed,
     * entry 1 only while canContinue is set and entry 2 only when clearedHeroes is 21.
     */
    String[] battleMenuItems = {"\u65b0\u7684\u6218\u6597", "\u7ee7\u7eed\u6218\u6597", "\u81ea\u7531\u6218\u6597"};
    String[] helpMenuItems = {"\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"};
    /**
     * Seven labels in the order of actionFlags bits and currentAction values; the call menu and
     * the speech box read them by that index.
     */
    String[] actionNames = {"\u7acb  \u76f4", "\u81ea  \u6478", "\u80e1  \u724c", "\u5403  \u724c", "\u78b0  \u724c",
            "\u6760  \u724c", "\u6697  \u6760"};
    /**
     * Indexed by the 0 or 1 that state 3 stores per seat from checkWinningHand when the wall runs
     * out.
     */
    String[] listenHints = {" \u6ca1\u542c\u724c ", " \u6709\u542c\u724c "};
    /**
     * Font used for layout. It is set only through setTextFont so charWidth and lineHeight follow
     * it; paint code sets it and then passes it to Graphics.setFont.
     */
    Font textFont;
    Font largeFont;
    Font smallFont;
    /**
     * Player for the current music or sound, null when none. playMedia replaces it; stopPlayer and
     * playerUpdate release it.
     */
    Player musicPlayer = null;

	/**
	 * Sets a fixed 128x116 layout, the two fonts and the per-seat arrays. counters is replaced by
	 * a 50-slot array because screens use slots up to 49. state and nextState start at 0, so the
	 * first painted frame reads the save and moves to the menus.
	 */
	public GameScreen() {
		this.doraIndicators = new byte[5];
		this.keyHold = 0;
		this.backBuffer = null;
		this.images = new Image[60];

		this.setFullScreenMode(true);

		// These sizes, not the device's, size backBuffer and the table background, so everything
		// is laid out for a 128x116 area.
		this.screenWidth = 128;
		this.screenHeight = 116;

		this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		this.setTextFont(this.smallFont);

		this.roundsPerMatch = 3;
		this.difficulty = 3;
		this.flags = new byte[2];
		this.handCounts = new byte[2];
		this.battleSlots = new byte[2];
		this.cardOffsets = new int[2];
		this.counters = new int[50];
		this.scores = new int[2];
		this.chowPositions = new short[3];
		this.needsRedraw = false;
		this.isLoading = false;
		this.state = 0;
		this.nextState = 0;
		this.active = true;
		this.transitionState = 0;
		this.battleSlots[0] = 0;
		this.battleSlots[1] = 0;
		this.imageSlot = 0;
	}

	/**
	 * Keeps charWidth and lineHeight in step with the font, so fonts are changed only through
	 * here. A font whose two-character sample is 24 px wide and 16 px high gives charWidth 12 and
	 * lineHeight 12.
	 */
	public void setTextFont(final Font textFont) {
		this.textFont = textFont;
		this.charWidth = this.textFont.stringWidth("哈哈") / 2;
		this.lineHeight = this.textFont.getHeight() - 4;
	}

	/**
	 * Returns a mutable image filled black. The back buffer, the tile scratch image, the opponent
	 * strip and the table background all start from it and are drawn into later.
	 */
	private Image createBlackImage(final int width, final int height) {
		final Image image = Image.createImage(width, height);
		final Graphics graphics = image.getGraphics();
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, width, height);
		return image;
	}

	/**
	 * Needed before the menus' exit entry or the end of run, which both call exitApp on this
	 * object.
	 */
	public void setCallback(final marj callback) {
		this.callback = callback;
	}

	/**
	 * Turns one key press into bits in keyHold for the next tick. It does nothing while
	 * actionPending is set and clears keyHold before adding the new bit, so only the latest key is
	 * kept. Keys with the same role share a case; for example '5', -20 and 8 all give the confirm
	 * bit 0x10.
	 */
	protected void keyPressed(final int keyCode) {
		if (!this.actionPending) {
			this.keyHold = 0;
			// This check comes before the switch, so any key starts from the title, even one with
			// no case below.
			if (this.state2 == 0 && this.state == 1)
				this.startRequested = true;
			switch (keyCode) {
			// Key -22 sets no bit; on the table, with the return dialog closed, it switches
			// between a discard step (state2 4) and the score overlay (state2 11).
			case -22:
				if (this.state == 2 && !this.isTurnOver) {
					if (this.state2 == 4) {
						this.state2 = 11;
						this.keyHold = 0;
						this.actionPending = false;
						break;
					}
					if (this.state2 == 11) {
						this.state2 = 4;
						this.keyHold = 0;
						this.actionPending = false;
					}
				}
				break;
			case -21:
				this.keyHold |= 0x40;
				this.actionPending = true;
				break;
			case '5':
			case -20:
			case 8:
				this.keyHold |= 0x10;
				this.actionPending = true;
				break;
			case '8':
			case -6:
			case 6:
				this.keyHold |= 0x4;
				this.actionPending = true;
				break;
			case '6':
			case -5:
			case 5:
				this.keyHold |= 0x1;
				this.actionPending = true;
				break;
			case '4':
			case -2:
			case 2:
				this.keyHold |= 0x2;
				this.actionPending = true;
				break;
			case '2':
			case -1:
				this.keyHold |= 0x8;
				this.actionPending = true;
				break;
			// Star adds its bit without setting actionPending, so the next key is still accepted
			// in the same tick.
			case KEY_STAR:
				this.keyHold |= 0x20;
				break;
			// Prints the total score and both state values to the console; nothing else changes.
			case KEY_NUM1:
				System.out.println(this.totalScore + "  " + this.state2 + "  " + this.state);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs the update method for the current screen. It is synchronized like paint, so an update
	 * never runs during a paint on another thread. Screen 0 has no update here: paint reads the
	 * save and moves on.
	 */
	private synchronized void dispatchAction(final int scene) {
		switch (scene) {
		case 1:
			this.updateMenus();
			return;
		case 2:
			this.updateState();
			return;
		case 3:
			this.updateHeroSelection();
			return;
		case 4:
			this.updateBattleSetup();
			return;
		}
	}

	/**
	 * Copies the width × height region starting at (x, y) of image into a new mutable image and
	 * leaves the source as it is. The load steps cut sprites out of sheets with it once loading is
	 * done.
	 */
	private Image cropImage(final Image image, final int x, final int y, final int width, final int height) {
		final Image image2 = Image.createImage(width, height);
		// The negative offset puts (x, y) at the origin, and the width × height target clips the rest.
		image2.getGraphics().drawImage(image, -x, -y, Graphics.TOP | Graphics.LEFT);
		return image2;
	}

	// Copies the tile from the 9-column tile sheet into the scratch image, then draws it at (x, y)
	private void drawTile(final Graphics graphics, final int tile, final int x, final int y) {
		// The sheet has cells 9 wide and 13 high, nine per row, so tile 12 is taken from column 3,
		// row 1 by drawing the sheet at (-27, -13). Code 34 is what the code draws for hidden
		// tiles, such as unrevealed indicators. images[20] must be the 9x13 scratch image and
		// images[1] the sheet.
		this.images[20].getGraphics().drawImage(this.images[1], -(tile % 9) * 9, -(tile / 9) * 13, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.images[20], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints the five indicator slots into the table background images[50], not onto the screen,
	 * so it must run again whenever a slot is revealed and after the background is rebuilt.
	 * Unrevealed slots show code 34 and revealed ones their code with bit 0x80 removed.
	 */
	private void drawIndicators() {
		for (int i = 0; i < 5; i++) {
			if ((this.doraIndicators[i] & 0x80) == 0) {
				drawTile(this.images[50].getGraphics(), 34, 50 + i * 9, this.screenHeight / 2 - 7);
			} else {
				drawTile(this.images[50].getGraphics(), this.doraIndicators[i] & 0x7F, 50 + i * 9, this.screenHeight / 2 - 7);
			}
		}
	}

    // Advances the game state machine by one step.
    private void updateState() {
        // Called once per tick. Most states wait on transitionState reaching 0 or 128, or on a bit in
        // keyState, and otherwise return without changing anything. counters is scratch space
        // whose slots mean different things in different states.
        switch (this.state2) {
            // Deal: counters[0] runs 0..25 and tile k goes to seat k & 1 at slot k / 2, so the
            // seats alternate and each fills slots 0..12. counters[20] counts the opponent's dealt
            // tiles for the sliding face-down strip.
            case 0:
                // The counter is only touched while transitionState is 0, because the || short-circuits.
                if (this.transitionState != 0 || this.counters[1]++ > 3) {
                    break;
                }
                // Setting it back to 0 after each deal keeps the test above below its limit, so
                // one tile is dealt per tick while no transition runs.
                this.counters[1] = 0;
                if (this.counters[0] != 26) {
                    // Bit 64 marks a slot as holding a tile; drawScreen draws only slots that have
                    // it, so an empty 0 slot stays invisible.
                    this.hands[this.counters[0] & 1][this.counters[0] / 2] = (byte) (this.drawTile() | 64);
                    if ((this.counters[0] & 1) == 1) {
                        this.counters[20] = this.counters[20] + 1;
                    }
                    this.counters[0] = this.counters[0] + 1;
                    break;
                } else {
                    this.state2++;
                    break;
                }
            // Start of a hand: both 13-tile hands are sorted, the scratch counters reset and the
            // first turn given to dealerSeat. currentAction -1 tells state 2 to draw a new tile.
            case 1:
                this.passFlag = 0;
                // One increment per hand. The match ends once this reaches roundsPerMatch, which
                // states 16 and 17 check.
                this.roundsPlayed = (byte) (this.roundsPlayed + 1);
                this.sortHands();
                this.counters[0] = 0;
                this.counters[1] = 0;
                // The hand opens with dealerSeat; the same value decides the higher payout tier
                // in state 15.
                this.activePlayer = (byte) this.dealerSeat;
                this.state2 = 2;
                this.currentAction = -1;
                break;
            // Draw: the drawer's tiles slide 5 px per tick, seven ticks to ±35, then the wall
            // shrinks by one. Every turn passes through here, also after a call, so drawsLeft
            // drops even when no tile is added.
            case 2:
                if (this.activePlayer == 0) {
                    this.cardOffsets[0] = this.cardOffsets[0] - 5;
                    if (this.cardOffsets[0] <= -35) {
                        this.cardOffsets[0] = -35;
                        this.drawsLeft--;
                        this.state2 = 4;
                        // After a chow or pong, state 14 returns here with currentAction 3 or 4,
                        // so no tile is drawn and the player discards from the tiles left; after a
                        // kong state 14 has already drawn the replacement. Setting counters[0] to
                        // the drawn slot puts the cursor on the new tile.
                        if (this.currentAction == -1) {
                            this.hands[0][13 - (this.openMeldCount * 3)] = (byte) (this.drawTile() | 64);
                            this.counters[0] = 13 - (this.openMeldCount * 3);
                        }
                        this.currentAction = -1;
                        this.canRiichi = false;
                        // Waiting tiles are only looked for while flag bits 1 and 2 are both
                        // clear. canWin is checked on every draw.
                        if ((this.flags[0] & 1) == 0 && (this.flags[0] & 2) == 0) {
                            this.canRiichi = findWaitingTiles(this.hands[0], 14 - (this.openMeldCount * 3));
                        }
                        // Runs after findWaitingTiles so the melds, pairTile and mode left by the
                        // last checkWin describe this full hand, which is what evaluateYaku scores
                        // if the win is taken. It also sets lastDrawFlag to 0.
                        this.canWin = checkTileHand(this.hands[0], 14 - (this.openMeldCount * 3));
                        // Sets bit 0x40 in actionFlags if any code appears four times in the hand
                        // plus drawn tile, and records their positions.
                        this.findConcealedKongs();
                    }
                } else {
                    this.cardOffsets[1] = this.cardOffsets[1] + 5;
                    if (this.cardOffsets[1] >= 35) {
                        this.cardOffsets[1] = 35;
                        this.drawsLeft--;
                        this.state2 = 4;
                        // With a chance set by difficulty (difficulty*10 out of 150), seat 1 takes
                        // the tile findBestDiscard names instead of a random draw, but only if a
                        // copy is left in tilesLeft.
                        if (randomInt(150) < (this.difficulty * 10)) {
                            int bestDiscard = findBestDiscard(this.hands[1]);
                            if (this.tilesLeft[bestDiscard] > 0) {
                                this.tilesLeft[bestDiscard] = (byte) (this.tilesLeft[bestDiscard] - 1);
                                // The chosen code gets bit 64 like any drawn tile, and its count
                                // is taken from tilesLeft here because drawTile is bypassed.
                                this.hands[1][13] = (byte) (bestDiscard | 64);
                            } else {
                                this.hands[1][13] = (byte) (this.drawTile() | 64);
                            }
                        } else {
                            this.hands[1][13] = (byte) (this.drawTile() | 64);
                        }
                        this.canRiichi = false;
                        if ((this.flags[1] & 2) == 0) {
                            this.canRiichi = findWaitingTiles(this.hands[1], 14);
                        }
                        // Same order as for seat 0: the waiting search first, then the full-hand
                        // check whose meld data evaluateYaku uses if seat 1 wins.
                        this.canWin = checkTileHand(this.hands[1], 14);
                    }
                }
                break;
            // After a discard the drawer's tiles slide back to 0. Then the turn passes, unless the
            // wall is empty, in which case both hands are checked for waiting and the hand ends in
            // state 7.
            case 3:
                if (this.cardOffsets[this.activePlayer] < 0) {
                    this.cardOffsets[this.activePlayer] = this.cardOffsets[this.activePlayer] + 5;
                } else if (this.cardOffsets[this.activePlayer] > 0) {
                    this.cardOffsets[this.activePlayer] = this.cardOffsets[this.activePlayer] - 5;
                }
                if (this.cardOffsets[this.activePlayer] == 0) {
                    if (this.drawsLeft == 0) {
                        // Each check uses the hand without the drawn slot; the 0 or 1 stored here
                        // picks the payment in state 7 and the hint text in state 17.
                        if (checkWinningHand(this.hands[0], 13 - (this.openMeldCount * 3))) {
                            this.counters[0] = 1;
                        } else {
                            this.counters[0] = 0;
                        }
                        if (checkWinningHand(this.hands[1], 13)) {
                            this.counters[1] = 1;
                        } else {
                            this.counters[1] = 0;
                        }
                        this.state2 = 7;
                        return;
                    }
                    // The turn passes to the other seat, and passFlag is cleared so a win passed
                    // on the previous turn can be offered again.
                    this.activePlayer = (byte) (this.activePlayer ^ 1);
                    this.state2 = 2;
                    this.passFlag = 0;
                    if (this.activePlayer == 0) {
                        // Only seat 0 gets chow, pong and kong offers; checkDiscardClaims fills
                        // chowPositions, pongPositions and kongPositions with bits 8, 16 and 32.
                        checkDiscardClaims();
                        // Bits 3..5 of actionFlags are call options offered before seat 0 draws. State
                        // 12 returns to state 2 (draw), and state 10 returns to state 4 (discard).
                        if ((this.actionFlags & 56) != 0) {
                            if (checkCallHand(0, this.hands[0], 13 - (this.openMeldCount * 3))) {
                                this.actionFlags = (byte) (this.actionFlags | 4);
                            }
                            this.state2 = 12;
                            this.menuCursor = 0;
                        }
                    }
                    // A true result replaces actionFlags with option bit 2 alone and sends seat 0 to
                    // the menu; seat 1 goes straight to state 13.
                    if (checkCallHand(this.activePlayer, this.hands[this.activePlayer], 13 - ((this.openMeldCount * 3) * (1 - this.activePlayer)))) {
                        this.actionFlags = 4;
                        this.currentAction = 2;
                        if (this.activePlayer == 0) {
                            this.state2 = 10;
                            this.menuCursor = 0;
                        } else {
                            this.state2 = 13;
                        }
                        this.counters[3] = 0;
                    }
                    // The count of the seat's turns since declaring grows here; the second time it
                    // begins, bit 4 is set, after which evaluateYaku no longer adds entry 39.
                    if ((this.flags[this.activePlayer] & 2) != 0) {
                        this.flagBuffer[this.activePlayer] = (byte) (this.flagBuffer[this.activePlayer] + 1);
                        if (this.flagBuffer[this.activePlayer] > 1) {
                            this.flags[this.activePlayer] = (byte) (this.flags[this.activePlayer] | 4);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Discard step. Seat 0 chooses with the keys, limited to candidateIndexes right after
            // declaring; seat 1 decides at once. A discard writes the tile to discardPile, empties
            // the drawn slot, sorts, and moves to state 3.
            case 4:
                if (this.activePlayer == 0) {
                    if ((this.flags[this.activePlayer] & 2) != 0) {
                        // counters[48] is 1 only between a declaration and the discard that
                        // follows it, so the cursor counters[49] can reach only positions that
                        // keep the hand waiting.
                        if (this.counters[48] == 1) {
                            if ((this.keyState & 1) != 0 && !this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                this.counters[49]++;
                                if (this.counters[49] >= this.candidateCount) {
                                    this.counters[49] = 0;
                                }
                                // Moving onto the drawn slot slides the tiles left in state 6; any
                                // other position slides them back to 0 in state 5.
                                if (this.candidateIndexes[this.counters[49]] == 13 - (this.openMeldCount * 3)) {
                                    this.state2 = 6;
                                } else {
                                    this.state2 = 5;
                                }
                            } else if ((this.keyState & 1) != 0 && this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                if (this.choiceIndex == 0) {
                                    this.choiceIndex = 1;
                                }
                            } else if ((this.keyState & 2) != 0 && !this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                this.counters[49]--;
                                if (this.counters[49] < 0) {
                                    this.counters[49] = this.candidateCount - 1;
                                }
                                if (this.candidateIndexes[this.counters[49]] == 13 - (this.openMeldCount * 3)) {
                                    this.state2 = 6;
                                } else {
                                    this.state2 = 5;
                                }
                            } else if ((this.keyState & 2) != 0 && this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                if (this.choiceIndex == 1) {
                                    this.choiceIndex = 0;
                                }
                            } else if ((this.keyState & 16) != 0 && !this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                if (this.soundEnabled == 1) {
                                    playMedia("/pa.mid", "audio/midi");
                                }
                                // A discard writes to the pile at handCounts and records that
                                // index in lastDiscardIndexes. If the chosen tile was not the drawn one,
                                // the drawn tile fills its hole, so the hand stays packed below
                                // the drawn slot, which is then cleared to 0.
                                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][this.candidateIndexes[this.counters[49]]];
                                this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                                if (this.candidateIndexes[this.counters[49]] != 13 - (this.openMeldCount * 3)) {
                                    this.hands[this.activePlayer][this.candidateIndexes[this.counters[49]]] = this.hands[this.activePlayer][13 - (this.openMeldCount * 3)];
                                }
                                this.hands[this.activePlayer][13 - (this.openMeldCount * 3)] = 0;
                                this.handCounts[this.activePlayer]++;
                                sortHands();
                                this.counters[48] = 0;
                                this.state2 = 3;
                            } else if ((this.keyState & 16) != 0 && this.isTurnOver) {
                                this.keyHold = 0;
                                this.actionPending = false;
                                this.awaitingChoice = true;
                                this.isTurnOver = false;
                            }
                        } else if (this.canWin && this.passFlag == 0) {
                            this.actionFlags = 2;
                            this.state2 = 10;
                            this.menuCursor = 0;
                        } else {
                            if (this.soundEnabled == 1) {
                                playMedia("/pa.mid", "audio/midi");
                            }
                            this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][13 - (this.openMeldCount * 3)];
                            this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                            this.hands[this.activePlayer][13 - (this.openMeldCount * 3)] = 0;
                            // Flag 16 makes this happen once per hand: the first discard taken
                            // through this automatic branch gets bit 0x80 in the pile.
                            if ((this.flags[this.activePlayer] & 16) == 0) {
                                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                                this.flags[this.activePlayer] |= 16;
                            }
                            this.handCounts[this.activePlayer]++;
                            this.state2 = 3;
                        }
                        this.currentAction = -1;
                        break;
                    }
                    // Bits are ORed in, so options set earlier this turn, such as 0x40 from
                    // findConcealedKongs, stay; only a possible win opens the menu here.
                    if (this.canWin) {
                        this.actionFlags |= 2;
                    }
                    if ((this.flags[this.activePlayer] & 1) == 0 && this.canRiichi) {
                        this.actionFlags |= 1;
                    }
                    if (this.canWin && this.passFlag == 0) {
                        this.state2 = 10;
                        this.menuCursor = 0;
                        break;
                    }
                    if ((this.keyState & 1) != 0 && !this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        // Right moves the cursor one position and wraps from the drawn slot back
                        // to 0.
                        this.counters[0]++;
                        // The plain cursor covers indexes 0..13-openMeldCount*3 and wraps. With
                        // openMeldCount 1, that is 0..10.
                        if (this.counters[0] > 13 - (this.openMeldCount * 3)) {
                            this.counters[0] = 0;
                        }
                        if (this.counters[0] == 13 - (this.openMeldCount * 3)) {
                            this.state2 = 6;
                            break;
                        }
                        this.state2 = 5;
                        break;
                    }
                    if ((this.keyState & 1) != 0 && this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        if (this.choiceIndex == 0) {
                            this.choiceIndex = 1;
                        }
                        break;
                    }
                    if ((this.keyState & 2) != 0 && this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        if (this.choiceIndex == 1) {
                            this.choiceIndex = 0;
                        }
                        break;
                    }
                    if ((this.keyState & 2) != 0 && !this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        this.counters[0]--;
                        if (this.counters[0] < 0) {
                            this.counters[0] = 13 - (this.openMeldCount * 3);
                        }
                        if (this.counters[0] == 13 - (this.openMeldCount * 3)) {
                            this.state2 = 6;
                            break;
                        }
                        this.state2 = 5;
                        break;
                    }
                    if ((this.keyState & 16) != 0 && !this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        if (this.soundEnabled == 1) {
                            playMedia("/pa.mid", "audio/midi");
                        }
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][this.counters[0]];
                        this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                        if (this.counters[0] != 13 - (this.openMeldCount * 3)) {
                            this.hands[this.activePlayer][this.counters[0]] = this.hands[this.activePlayer][13 - (this.openMeldCount * 3)];
                        }
                        this.hands[this.activePlayer][13 - (this.openMeldCount * 3)] = 0;
                        this.state2 = 3;
                        this.handCounts[this.activePlayer]++;
                        sortHands();
                        break;
                    }
                    if ((this.keyState & 16) != 0 && this.isTurnOver) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        this.awaitingChoice = true;
                        this.isTurnOver = false;
                        break;
                    }
                    // The 0x40 key opens or closes the return-to-menu dialog; while it is open,
                    // left, right and confirm act on the dialog instead of the tiles.
                    if ((this.keyState & 64) != 0) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        if (this.isTurnOver) {
                            this.isTurnOver = false;
                            break;
                        }
                        this.isTurnOver = true;
                    }
                    break;
                }
                // Seat 1 while declared: right after declaring it discards the first candidate;
                // later it wins if it can and otherwise discards the drawn tile.
                if ((this.flags[this.activePlayer] & 2) != 0) {
                    if (this.counters[48] == 1) {
                        if (this.soundEnabled == 1) {
                            playMedia("/pa.mid", "audio/midi");
                        }
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][this.candidateIndexes[0]];
                        this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                        if (this.candidateIndexes[0] != 13) {
                            this.hands[this.activePlayer][this.candidateIndexes[0]] = this.hands[this.activePlayer][13];
                        }
                        this.hands[this.activePlayer][13] = 0;
                        sortHands();
                        if ((this.flags[this.activePlayer] & 16) == 0) {
                            this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                            this.flags[this.activePlayer] |= 16;
                        }
                        this.handCounts[this.activePlayer]++;
                        this.counters[48] = 0;
                        this.state2 = 3;
                        this.currentAction = -1;
                        break;
                    }
                    if (this.canWin && this.passFlag == 0) {
                        this.actionFlags = 2;
                        this.currentAction = 1;
                        this.state2 = 13;
                        this.counters[3] = 0;
                        break;
                    }
                    if (this.soundEnabled == 1) {
                        playMedia("/pa.mid", "audio/midi");
                    }
                    this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][13];
                    this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                    this.hands[this.activePlayer][13] = 0;
                    if ((this.flags[this.activePlayer] & 16) == 0) {
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                        this.flags[this.activePlayer] |= 16;
                    }
                    this.handCounts[this.activePlayer]++;
                    this.state2 = 3;
                    this.currentAction = -1;
                    break;
                }
                // Seat 1 undeclared: it wins whenever it can, declares whenever a waiting discard
                // exists, and otherwise discards either its lowest-scored tile or the drawn one.
                this.actionFlags = 0;
                if (this.canWin) {
                    this.actionFlags = 2;
                    this.currentAction = 1;
                    this.state2 = 13;
                    this.counters[3] = 0;
                    break;
                }
                if ((this.flags[1] & 2) == 0 && this.canRiichi) {
                    this.actionFlags = 1;
                    this.currentAction = 0;
                    this.state2 = 13;
                    this.counters[3] = 0;
                    break;
                }
                int discardIndex;
                // The chance of the scored discard grows with difficulty: at 1, randomInt(10)
                // exceeds 8 only for 9, one time in ten; at 5, 41 of the 50 values do.
                if (randomInt(this.difficulty * 10) > 8) {
                    discardIndex = findWeakestTile(this.hands[1]);
                } else {
                    discardIndex = 13;
                }
                if (this.soundEnabled == 1) {
                    playMedia("/pa.mid", "audio/midi");
                }
                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.hands[this.activePlayer][discardIndex];
                this.lastDiscardIndexes[this.activePlayer] = this.handCounts[this.activePlayer];
                // When discardIndex is 13 this copies the drawn slot onto itself, and the next
                // line empties it.
                this.hands[this.activePlayer][discardIndex] = this.hands[this.activePlayer][13];
                this.hands[this.activePlayer][13] = 0;
                this.state2 = 3;
                this.handCounts[this.activePlayer]++;
                sortHands();
                break;
            // Slides seat 0's tiles back toward 0 by 5 px per tick and returns to the discard step
            // when they arrive.
            case 5:
                if (this.cardOffsets[0] < 0) {
                    this.cardOffsets[0] = this.cardOffsets[0] + 5;
                } else if (this.cardOffsets[0] > 0) {
                    this.cardOffsets[0] = this.cardOffsets[0] - 5;
                }
                if (this.cardOffsets[0] == 0) {
                    this.state2 = 4;
                    return;
                }
                return;
            // Slides seat 0's tiles to -35, the position used while the drawn tile is selected,
            // then returns to the discard step.
            case 6:
                this.cardOffsets[0] = this.cardOffsets[0] - 5;
                if (this.cardOffsets[0] <= -35) {
                    this.cardOffsets[0] = -35;
                    this.state2 = 4;
                    return;
                }
                return;
            case 7:
                if ((this.keyState & 16) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.state2 = 17;
                    if (this.counters[0] == 1 && this.counters[1] == 0) {
                        this.scores[0] = this.scores[0] + 1000;
                        this.scores[1] = this.scores[1] - 1000;
                        return;
                    } else if (this.counters[1] == 1 && this.counters[0] == 0) {
                        this.scores[1] = this.scores[1] + 1000;
                        this.scores[0] = this.scores[0] - 1000;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 10:
            case 12: {
                // Count the call options offered in the bitmask
                int activeSlots = 0;
                int options = this.actionFlags;
                for (int i = 0; i < 7; i++) {
                    if ((options & 1) != 0) {
                        activeSlots++;
                    }
                    options >>= 1;
                }
                // The cursor has activeSlots + 1 positions, and the last one is the pass entry.
                // With actionFlags = 6 (bits 1 and 2), positions 0 and 1 are those options and position
                // 2 is pass.
                if ((this.keyState & 8) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.menuCursor = (byte) (this.menuCursor - 1);
                    if (this.menuCursor < 0) {
                        this.menuCursor = (byte) activeSlots;
                        return;
                    }
                    return;
                } else if ((this.keyState & 4) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.menuCursor = (byte) (this.menuCursor + 1);
                    if (this.menuCursor > activeSlots) {
                        this.menuCursor = 0;
                        return;
                    }
                    return;
                } else if ((this.keyState & 16) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    if (this.menuCursor == activeSlots) {
                        if (this.state2 == 12) {
                            this.state2 = 2;
                        } else {
                            this.state2 = 4;
                        }
                        if (this.actionFlags == 2) {
                            if ((this.flags[0] & 2) != 0) {
                                discardPile[0][handCounts[0]] = hands[0][13 - (this.openMeldCount * 3)];
                                lastDiscardIndexes[0] = handCounts[0];
                                hands[0][13 - (this.openMeldCount * 3)] = 0;
                                this.state2 = 3;
                                this.handCounts[0] = (byte) (this.handCounts[0] + 1);
                            }
                            this.passFlag = 1;
                        } else if (this.actionFlags == 4) {
                            this.state2 = 2;
                            this.currentAction = -1;
                        }
                        this.menuCursor = 0;
                        this.actionFlags = 0;
                        if (this.state2 == 4) {
                            findConcealedKongs();
                        }
                        return;
                    } else {
                        // Map the cursor position back to the chosen option's bit
                        int callBits = this.actionFlags;
                        int bitIndex = 0;
                        // Finds the bit index of the menuCursor-th set bit. With actionFlags = 6 and
                        // menuCursor 1, the loop stops at i2 = 2, so currentAction becomes 2 and state
                        // 13 acts on it.
                        for (int i2 = 0; i2 < 7; i2++) {
                            if ((callBits & 1) != 0) {
                                bitIndex++;
                            }
                            if (bitIndex - 1 == this.menuCursor) {
                                this.currentAction = (byte) i2;
                                break;
                            }
                            callBits >>= 1;
                        }
                        this.state2 = 13;
                        this.menuCursor = 0;
                        this.actionFlags = 0;
                        return;
                    }
                } else if ((this.keyState & 64) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    if (this.state2 == 12) {
                        this.state2 = 2;
                    } else {
                        this.state2 = 4;
                    }
                    if (this.actionFlags == 2) {
                        if ((this.flags[0] & 2) != 0) {
                            discardPile[0][handCounts[0]] = hands[0][13 - (this.openMeldCount * 3)];
                            lastDiscardIndexes[0] = handCounts[0];
                            hands[0][13 - (this.openMeldCount * 3)] = 0;
                            this.state2 = 3;
                            this.handCounts[0] = (byte) (this.handCounts[0] + 1);
                        }
                        this.passFlag = 1;
                    } else if (this.actionFlags == 4) {
                        this.state2 = 2;
                        this.currentAction = -1;
                    }
                    this.menuCursor = 0;
                    this.actionFlags = 0;
                    if (this.state2 == 4) {
                        findConcealedKongs();
                        return;
                    }
                    return;
                }
                return;
            }
            case 11:
                if ((this.keyState & 64) != 0) {
                    this.pendingCall = 0;
                    this.actionPending = false;
                    this.state2 = 4;
                    return;
                }
                return;
            case 13: {
                boolean autoPass = false;
                if (this.activePlayer == 1 && this.counters[3]++ >= 30) {
                    autoPass = true;
                }
                if ((this.keyState & 16) != 0 && this.activePlayer == 0 || autoPass) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    switch (this.currentAction) {
                        case 0:
                            scores[activePlayer] -= 1000;
                            flags[activePlayer] |= 2;
                            canWin = checkTileHand(hands[0], 14 - openMeldCount * 3);
                            findConcealedKongs();
                            counters[48] = 1;
                            counters[49] = 0;
                            if (activePlayer == 0) {
                                if (candidateIndexes[counters[49]] == 13 - openMeldCount * 3) {
                                    state2 = 4;
                                } else {
                                    state2 = 5;
                                }
                            } else {
                                state2 = 4;
                            }
                            passFlag = 1;
                            enemyScore++;
                            break;
                        case 1:
                            this.counters[3] = 0;
                            this.state2 = 15;
                            startTransition(16, 1);
                            this.flags[this.activePlayer] = (byte) (this.flags[this.activePlayer] | 64);
                            break;
                        case 2:
                            // Option 2 claims the other seat's latest discard into the seat's
                            // drawn slot before scoring.
                            this.hands[this.activePlayer][13 - ((this.openMeldCount * 3) * (1 - this.activePlayer))] = this.discardPile[this.activePlayer ^ 1][this.handCounts[this.activePlayer ^ 1] - 1];
                            this.state2 = 15;
                            this.counters[3] = 0;
                            this.flags[this.activePlayer] = (byte) (this.flags[this.activePlayer] | 128);
                            startTransition(16, 1);
                            break;
                        case 3:
                            flags[activePlayer] |= 1;
                            counters[1] = 0;
                            for (int i4 = 0; i4 < 3; i4++) {
                                if (chowPositions[i4] != -1) {
                                    this.counters[1]++;
                                }
                            }
                            this.state2 = 14;
                            break;
                        case 4:
                            flags[activePlayer] |= 1;
                            this.state2 = 14;
                            this.counters[1] = 1;
                            break;
                        case 5:
                            flags[activePlayer] = (byte) (this.flags[this.activePlayer] | 1);
                            this.doraIndicators[this.indicatorCount] = (byte) (this.doraIndicators[this.indicatorCount] | 128);
                            this.indicatorCount++;
                            this.counters[1] = 1;
                            this.state2 = 14;
                            drawIndicators();
                            break;
                        case 6:
                            this.doraIndicators[this.indicatorCount] = (byte) (this.doraIndicators[this.indicatorCount] | 128);
                            this.indicatorCount++;
                            this.counters[1] = 0;
                            for (int i5 = 0; i5 < 3; i5++) {
                                if (this.concealedKongPositions[i5] != -1) {
                                    this.counters[1]++;
                                }
                            }
                            this.state2 = 14;
                            drawIndicators();
                            break;
                        default:
                            break;
                    }
                    this.counters[0] = 0;
                    return;
                }
                return;
            }
            case 14:
                if (this.currentAction == 6) {
                    this.cardOffsets[0] = 0;
                }
                if ((this.keyState & 1) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.counters[0] = this.counters[0] - 1;
                    if (this.counters[0] < 0) {
                        this.counters[0] = this.counters[1] - 1;
                        return;
                    }
                    return;
                } else if ((this.keyState & 2) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.counters[0] = this.counters[0] + 1;
                    if (this.counters[0] > this.counters[1] - 1) {
                        this.counters[0] = 0;
                        return;
                    }
                    return;
                } else if ((this.keyState & 16) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    int slotSize = 2;
                    int targetCard = 0;
                    // Builds the code for meld number openMeldCount. The low bytes hold tile codes (&
                    // 63), and bits 24 and up hold the meld kind, which is currentAction.
                    this.meldCodes[this.openMeldCount] = 0;
                    switch (this.currentAction) {
                        case 3:
                            targetCard = this.chowPositions[this.counters[0]];
                            this.meldCodes[this.openMeldCount] |= (this.discardPile[1][this.handCounts[1] - 1] & 63) << 16;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 4:
                            targetCard = this.pongPositions;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 5:
                            targetCard = this.kongPositions;
                            slotSize = 3;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 6:
                            targetCard = this.concealedKongPositions[this.counters[0]];
                            this.cardOffsets[0] = -35;
                            slotSize = 4;
                            break;
                        default:
                            break;
                    }
                    // Move the meld tiles out of the hand into the packed meld code
                    int i6 = slotSize;
                    while (i6 != 0) {
                        i6--;
                        int cardIndex = (targetCard >> (i6 * 8)) & 255;
                        this.meldCodes[this.openMeldCount] |= (this.hands[0][cardIndex] & 63) << i6 * 8;
                        // This marks the emptied hand slot before sortHands or sortHand
                        // reorders the hand.
                        this.hands[0][cardIndex] = Byte.MAX_VALUE;
                    }
                    if (this.currentAction != 6) {
                        this.meldCodes[this.openMeldCount] |= this.currentAction << 24;
                        sortHands();
                    } else {
                        this.meldCodes[this.openMeldCount] = (this.meldCodes[this.openMeldCount] & 0xffffff) | 0x6000000;
                        sortHand();
                    }
                    int i8 = slotSize;
                    while (i8 != 0) {
                        i8--;
                        int cardIndex2 = (targetCard >> (i8 * 8)) & 255;
                        this.hands[0][cardIndex2] = (byte) (this.hands[0][cardIndex2] | 0);
                    }
                    if (this.currentAction == 3) {
                        // Sort the three tile bytes of the chow in descending order
                        for (int i9 = 0; i9 < 3; i9++) {
                            for (int j = i9 + 1; j < 3; j++) {
                                if (((this.meldCodes[this.openMeldCount] >> (i9 * 8)) & 255) < ((this.meldCodes[this.openMeldCount] >> (j * 8)) & 255)) {
                                    int tempChow = ((this.meldCodes[this.openMeldCount] >> (i9 * 8)) & 255) << (j * 8);
                                    this.meldCodes[this.openMeldCount] &= -1 ^ (255 << (i9 * 8));
                                    this.meldCodes[this.openMeldCount] |= ((this.meldCodes[this.openMeldCount] >> (j * 8)) & 255) << (i9 * 8);
                                    this.meldCodes[this.openMeldCount] &= -1 ^ (255 << (j * 8));
                                    this.meldCodes[this.openMeldCount] |= tempChow;
                                }
                            }
                        }
                    }
                    // openMeldCount is the meld count, so the drawn slot moves down by 3.
                    this.openMeldCount++;
                    if (this.currentAction == 5 || this.currentAction == 6) {
                        this.hands[0][13 - (this.openMeldCount * 3)] = (byte) (this.drawTile() | 64);
                    }
                    this.counters[0] = 13 - (this.openMeldCount * 3);
                    if (this.soundEnabled == 1) {
                        playMedia("/pa.mid", "audio/midi");
                    }
                    this.state2 = 2;
                    return;
                } else {
                    return;
                }
            case 15:
                if (this.transitionState == 128) {
                    this.state2 = 16;
                    this.leftScore = 0;
                    this.enemyScore = 0;
                    startTransition(1, 1);
                    evaluateYaku(activePlayer);
                    counters[44] = yakuCount + 1;
                    if (bonusCount > 0) {
                        counters[44]++;
                    }
                    counters[45] = (counters[44] - 1) / this.rowsPerPage + 1;
                    counters[46] = 0;
                    handScore = bonusCount;
                    for (int i = 0; i < yakuCount; i++) {
                        if ((flags[activePlayer] & 2) != 0) {
                            handScore += fanPoints[yakuList[i]];
                        } else {
                            handScore += fanCounts[yakuList[i]];
                        }
                    }
                    bestScore = 0;
                    // Tiers by handScore. The winner gets the second amount when activePlayer
                    // equals dealerSeat; for example, handScore 5 pays 8000 or 12000.
                    if (handScore < 1) {
                        bestScore = 500;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 800;
                        }
                    } else if (handScore < 2) {
                        bestScore = 1000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 1500;
                        }
                    } else if (handScore < 3) {
                        bestScore = 2000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 2900;
                        }
                    } else if (handScore < 4) {
                        bestScore = 3900;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 5800;
                        }
                    } else if (handScore < 6) {
                        bestScore = 8000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 12000;
                        }
                    } else if (handScore < 8) {
                        bestScore = 12000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 18000;
                        }
                    } else if (handScore < 11) {
                        bestScore = 16000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 24000;
                        }
                    } else if (handScore < 13) {
                        bestScore = 24000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 36000;
                        }
                    } else {
                        bestScore = 32000;
                        if ((dealerSeat ^ activePlayer) == 0) {
                            bestScore = 48000;
                        }
                    }
                    scores[activePlayer] += bestScore;
                    scores[activePlayer ^ 1] -= bestScore;
                    return;
                }
                return;
            case 16:
                if (this.transitionState == 0) {
                    if ((this.keyState & 16) != 0) {
                        this.keyHold = 0;
                        this.actionPending = false;
                        this.counters[46]++;
                    }
                    if (this.counters[46] >= this.counters[45]) {
                        startTransition(16, 1);
                        return;
                    }
                    return;
                } else if (this.transitionState == 128) {
                    // The match ends when either score goes below zero or the round count reaches
                    // roundsPerMatch. Otherwise state 24 starts the next hand.
                    if (scores[0] < 0 || scores[1] < 0 || this.roundsPlayed >= this.roundsPerMatch) {
                        this.state2 = 18;
                        if (this.scores[0] >= this.scores[1]) {
                            this.totalScore += this.scores[0];
                            this.counters[30] = 0;
                        } else {
                            this.totalScore += this.scores[1];
                            this.counters[30] = 1;
                        }
                        setTextFont(this.smallFont);
                        int posX = this.screenWidth - ((this.charWidth * 6) + 6);
                        if (posX > 41) {
                            posX = 41;
                        }
                        // Message sets come in groups of 5 per pair of battleSlots[0] values, with
                        // currentStage choosing within the group. With battleSlots[0] = 3 and
                        // currentStage 2, the set is at index 7.
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.currentStage][this.counters[30]], 0, posX, 0, 6, 2, 0, 0);
                    } else {
                        this.state2 = 24;
                        setTextFont(this.smallFont);
                        int posX2 = this.screenWidth - ((this.charWidth * 6) + 6);
                        if (posX2 > 41) {
                            posX2 = 41;
                        }
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.currentStage][this.activePlayer], 0, posX2, 0, 6, 2, 0, 0);
                    }
                    startTransition(1, 1);
                    return;
                } else {
                    return;
                }
            case 17:
                if (this.transitionState == 0 && (this.keyState & 16) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    startTransition(16, 1);
                }
                if (this.transitionState == 128) {
                    this.state2 = 100;
                    if (this.roundsPlayed >= this.roundsPerMatch) {
                        startTransition(1, 1);
                        this.transitionState = 0;
                        this.state2 = 18;
                        if (this.scores[0] >= this.scores[1]) {
                            this.totalScore += this.scores[0];
                            this.counters[30] = 0;
                        } else {
                            this.totalScore += this.scores[1];
                            this.counters[30] = 1;
                        }
                        setTextFont(this.smallFont);
                        int posX3 = this.screenWidth - ((this.charWidth * 6) + 6);
                        if (posX3 > 41) {
                            posX3 = 41;
                        }
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.currentStage][this.counters[30]], 0, posX3, 0, 6, 2, 0, 0);
                        return;
                    }
                    startTransition(1, 1);
                    if (this.enemyScore != 0) {
                        this.leftScore++;
                        return;
                    }
                    return;
                }
                return;
            case 18:
                if (this.transitionState == 0 && this.animSpeed == 128) {
                    this.animSpeed = 0;
                    this.state2++;
                    startTransition(16, 1);
                    return;
                }
                return;
            case 19:
                if (this.transitionState == 128) {
                    if (!this.battleStarted) {
                        this.introPlaying = false;
                        this.nextState = 0;
                        return;
                    } else if (this.counters[30] == 0) {
                        this.currentStage = (byte) (this.currentStage + 1);
                        if (this.currentStage == 5) {
                            this.currentStage = (byte) (this.currentStage - 1);
                            this.clearedHeroes = (byte) (this.clearedHeroes | (1 << this.battleSlots[0]));
                            saveState();
                            this.currentStage = (byte) (this.currentStage + 1);
                            counters[31] = -1;
                            // highScores holds the five best totals in descending order. The
                            // first entry that totalScore beats is its rank, and -1 means it does
                            // not qualify.
                            for (int i = 0; i < 5; i++) {
                                if (this.totalScore > highScores[i]) {
                                    counters[31] = i;
                                    break;
                                }
                            }
                            if (counters[31] == -1) {
                                this.introPlaying = false;
                                this.nextState = 0;
                                return;
                            }
                            counters[32] = 0;
                            counters[33] = 85;
                            counters[34] = 83;
                            counters[35] = 82;
                            this.transitionState = 0;
                            this.state2 = 23;
                            return;
                        }
                        this.state2++;
                        startTransition(1, 1);
                        setTextFont(this.smallFont);
                        return;
                    } else if (this.counters[30] == 1) {
                        this.introPlaying = false;
                        this.nextState = 0;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 20:
                if (this.transitionState != 0 || (this.keyState & 16) == 0) {
                    return;
                }
                this.pendingCall = 0;
                this.actionPending = false;
                this.canContinue = 1;
                saveState();
                setTextFont(this.smallFont);
                this.state2++;
                return;
            case 21:
                startTransition(16, 1);
                this.state2++;
                return;
            case 22:
                if (this.transitionState == 128) {
                    this.nextState = 4;
                    this.animSpeed = 0;
                    return;
                }
                return;
            case 23:
                // Confirm, or pendingCall 3, stores the entry.
                if ((this.keyState & 16) != 0 || this.pendingCall == 3) {
                    this.keyHold = 0;
                    this.pendingCall = 0;
                    this.actionPending = false;
                    // Shift lower high-score entries down to make room
                    for (int i2 = 4; i2 > this.counters[31]; i2--) {
                        this.highScores[i2] = this.highScores[i2 - 1];
                        this.playerNames[i2][0] = this.playerNames[i2 - 1][0];
                        this.playerNames[i2][1] = this.playerNames[i2 - 1][1];
                        this.playerNames[i2][2] = this.playerNames[i2 - 1][2];
                    }
                    this.highScores[this.counters[31]] = this.totalScore;
                    this.playerNames[this.counters[31]][0] = (byte) this.counters[33];
                    this.playerNames[this.counters[31]][1] = (byte) this.counters[34];
                    this.playerNames[this.counters[31]][2] = (byte) this.counters[35];
                    this.totalScore = 0;
                    this.canContinue = 0;
                    saveState();
                    this.introPlaying = false;
                    this.nextState = 0;
                    return;
                }
                return;
            case 24:
                if (this.transitionState == 0) {
                    if (this.animSpeed == 128) {
                        this.animSpeed = 0;
                        startTransition(16, 1);
                        return;
                    }
                    return;
                } else if (this.transitionState == 128) {
                    this.state2 = 100;
                    startTransition(1, 1);
                    return;
                } else {
                    return;
                }
            case 100:
                resetRound();
                Graphics background = this.images[50].getGraphics();
                for (int i3 = 0; i3 < (this.screenHeight / 16) + 1; i3++) {
                    for (int j2 = 0; j2 < (this.screenWidth / 16) + 1; j2++) {
                        background.drawImage(this.images[0], j2 * 16, i3 * 16, 20);
                    }
                }
                drawIndicators();
                Graphics counterGfx = this.images[22].getGraphics();
                for (int i4 = 0; i4 < 13; i4++) {
                    drawTile(counterGfx, 34, i4 * 9, 0);
                }
                this.state2 = 0;
                this.lastDiscardIndexes[0] = 100;
                this.lastDiscardIndexes[1] = 100;
                this.counters[20] = 0;
                return;
            case 255:
                if (!this.isLoading) {
                    this.state2 = 100;
                    this.images[5] = cropImage(this.images[2], 0, 0, 19, 13);
                    this.images[6] = cropImage(this.images[2], 0, 13, 19, 13);
                    this.images[7] = cropImage(this.images[2], 0, 26, 6, 6);
                    this.images[8] = cropImage(this.images[2], 6, 26, 6, 6);
                    this.images[9] = cropImage(this.images[2], 0, 32, 24, 5);
                    this.images[10] = cropImage(this.images[2], 12, 26, 7, 4);
                    this.images[11] = cropImage(this.images[2], 19, 0, 4, 7);
                    this.images[12] = cropImage(this.images[3], (this.battleSlots[0] % 2) * 40, (this.battleSlots[0] / 2) * 40, 40, 40);
                    this.images[13] = cropImage(this.images[3], (this.battleSlots[1] % 2) * 40, (this.battleSlots[1] / 2) * 40, 40, 40);
                    this.images[14] = cropImage(this.images[4], this.battleSlots[0] * 22, 0, 22, 22);
                    this.images[15] = cropImage(this.images[4], this.battleSlots[1] * 22, 0, 22, 22);
                    this.counters[48] = 0;
                    return;
                }
                return;
            default:
                break;
        }
    }

  
  // Checks which claims (chow, pong, kong) can be made on the opponent's last discard.
  private void checkDiscardClaims()
  {
    int first = 0;
    int second = 0;
    byte third = 0;
    // actionFlags is cleared before the early returns, so a blocked turn or an empty pile leaves no
    // claim bits set. On return, bit 0x8 means chow, 0x10 means pong and 0x20 means kong.
    this.actionFlags = 0;
    if ((this.flags[0] & 0x2) != 0) {
      return;
    }
    if (this.handCounts[1] < 1) {
      return;
    }
    for (int k = 0; k < 3; k++) {
      this.chowPositions[k] = -1;
    }
    // The claimed tile is the newest entry of discardPile[1], masked to its low 6 bits. The hand
    // being searched holds 13 - openMeldCount * 3 tiles, because every meld takes three tiles out of
    // it.
    int tile = this.discardPile[1][(this.handCounts[1] - 1)] & 0x3f;
    // Suited tiles only (values below 27) can form a chow.
    if (tile < 27) {
      if (tile % 9 == 0)
      {
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.openMeldCount * 3; k++)
        {
          if ((tile + 1 == (this.hands[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile + 2 == (this.hands[0][k] & 0x3f)) && (second == 255))
          {
            second = k;
            found++;
          }
          if (found == 2) {
            break;
          }
        }
        if (found == 2)
        {
          this.chowPositions[0] = ((short)(first << 8 & 0xff00 | second));
          this.actionFlags |= 0x8;
        }
      }
      else if (tile % 9 == 8)
      {
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.openMeldCount * 3; k++)
        {
          if ((tile - 2 == (this.hands[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile - 1 == (this.hands[0][k] & 0x3f)) && (second == 255))
          {
            second = k;
            found++;
          }
          if (found == 2) {
            break;
          }
        }
        if (found == 2)
        {
          this.chowPositions[0] = ((short)(first << 8 & 0xff00 | second));
          this.actionFlags |= 0x8;
        }
      }
      else
      {
        int chowCount = 0;
        // A rank below 7 within its suit keeps tile + 2 in the same suit, and a rank above 1 keeps
        // tile - 2 in the same suit. The split-middle search below always runs, because ranks 1 to
        // 7 have both neighbours. This gives at most three chows, which is what chowPositions holds.
        if (tile % 9 < 7)
        {
          int found = 0;
          int low = 255;
          int high = 255;
          for (int k = 0; k < 13 - this.openMeldCount * 3; k++)
          {
            if ((tile + 1 == (this.hands[0][k] & 0x3f)) && (low == 255))
            {
              low = k;
              found++;
            }
            if ((tile + 2 == (this.hands[0][k] & 0x3f)) && (high == 255))
            {
              high = k;
              found++;
            }
            if (found == 2) {
              break;
            }
          }
          if (found == 2)
          {
            this.chowPositions[chowCount] = ((short)(low << 8 & 0xff00 | high));
            this.actionFlags |= 0x8;
            chowCount++;
          }
        }
        if (tile % 9 > 1)
        {
          int found = 0;
          int low = 255;
          int high = 255;
          for (int k = 0; k < 13 - this.openMeldCount * 3; k++)
          {
            if ((tile - 2 == (this.hands[0][k] & 0x3f)) && (low == 255))
            {
              low = k;
              found++;
            }
            if ((tile - 1 == (this.hands[0][k] & 0x3f)) && (high == 255))
            {
              high = k;
              found++;
            }
            if (found == 2) {
              break;
            }
          }
          if (found == 2)
          {
            this.chowPositions[chowCount] = ((short)(low << 8 & 0xff00 | high));
            this.actionFlags |= 0x8;
            chowCount++;
          }
        }
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.openMeldCount * 3; k++)
        {
          if ((tile + 1 == (this.hands[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile - 1 == (this.hands[0][k] & 0x3f)) && (second == 255))
          {
            second = k;
            found++;
          }
          if (found == 2) {
            break;
          }
        }
        if (found == 2)
        {
          this.chowPositions[chowCount] = ((short)(first << 8 & 0xff00 | second));
          this.actionFlags |= 0x8;
          chowCount++;
        }
      }
    }
    int pairCount = 0;
    for (int k = 0; k < 13 - this.openMeldCount * 3; k++) {
      if (tile == (this.hands[0][k] & 0x3f))
      {
        if (++pairCount != 1)
        {
          second = (byte)k;
          break;
        }
        first = (byte)k;
      }
    }
    if (pairCount == 2)
    {
      this.pongPositions = ((short)(first << 8 & 0xff00 | second));
      this.actionFlags |= 0x10;
    }
    int kongCount = 0;
    for (int k = 0; k < 13 - this.openMeldCount * 3; k++) {
      if (tile == (this.hands[0][k] & 0x3f)) {
        if (++kongCount == 1)
        {
          first = (byte)k;
        }
        else
        {
          if (kongCount != 2)
          {
            third = (byte)k;
            break;
          }
          second = (byte)k;
        }
      }
    }
    if (kongCount == 3)
    {
      this.kongPositions = (first << 16 & 0xff0000 | second << 8 & 0xff00 | third);
      this.actionFlags |= 0x20;
    }
  }
  
  // Looks for tiles held four times in the hand and packs their positions.
  private void findConcealedKongs()
  {
    int kongs = 0;
    byte first = 0;
    byte second = 0;
    byte third = 0;
    byte fourth = 0;
    int[] kongTiles = new int[3];
    for (int k = 0; k < 3; k++) {
      this.concealedKongPositions[k] = -1;
    }
    // The upper bound is inclusive, so the search also covers the extra tile at index 13 -
    // openMeldCount * 3. Fourteen tiles can hold at most three different four-of-a-kinds, which
    // matches the sizes of kongTiles and concealedKongPositions.
    for (int k = 0; k <= 13 - this.openMeldCount * 3; k++)
    {
      int count = 0;
      int tile = this.hands[0][k] & 0x3f;
      int seen = 0;
      for (int m = 0; m < kongs; m++) {
        if (tile == kongTiles[m])
        {
          seen = 1;
          break;
        }
      }
      if (seen == 0)
      {
        for (int m = 0; m <= 13 - this.openMeldCount * 3; m++) {
          if (tile == (this.hands[0][m] & 0x3f))
          {
            if (++count == 1) {
              first = (byte)m;
            }
            if (count == 2) {
              second = (byte)m;
            }
            if (count == 3) {
              third = (byte)m;
            }
            if (count == 4)
            {
              fourth = (byte)m;
              break;
            }
          }
        }
        if (count == 4)
        {
          kongTiles[kongs] = tile;
          // The fourth position goes in the top byte. For example, positions 0, 1, 2 and 3 give
          // 0x03000102. Bit 0x40 is ORed in, so claim bits already in actionFlags are kept.
          this.concealedKongPositions[kongs] = (fourth << 24 & ~0xffffff | first << 16 & 0xff0000 | second << 8 & 0xff00 | third);
          this.actionFlags |= 0x40;
          kongs++;
        }
      }
    }
  }
  
  private void sortHand()
  {
    for (int k = 0; k <= 13 - this.openMeldCount * 3; k++) {
      for (int m = k + 1; m <= 13 - this.openMeldCount * 3; m++) {
        if (this.hands[0][k] > this.hands[0][m])
        {
          byte swap = this.hands[0][k];
          this.hands[0][k] = this.hands[0][m];
          this.hands[0][m] = swap;
        }
      }
    }
  }
  
  // Sorts both hands by tile value, ignoring the flag bits.
  private void sortHands()
  {
    for (int side = 0; side < 2; side++)
    {
      // Only side 0 shrinks by 3 per meld, while side 1 always sorts 13 tiles. For example, with
      // openMeldCount 2 the sizes are 7 and 13.
      int size = 13 - this.openMeldCount * 3 * (1 - side);
      for (int k = 0; k < size; k++) {
        for (int m = k + 1; m < size; m++) {
          if ((this.hands[side][k] & 0x3f) > (this.hands[side][m] & 0x3f))
          {
            byte swap = this.hands[side][k];
            this.hands[side][k] = this.hands[side][m];
            this.hands[side][m] = swap;
          }
        }
      }
    }
  }
  
  // Draws a random tile that still has copies left in the wall.
  private byte drawTile()
  {
    this.counter += randomInt(10000);
    this.random.setSeed(this.counter);
    int tile;
    do
    {
      tile = randomInt(34);
      if (tile < 0) {
        tile *= -1;
      }
    } while (this.tilesLeft[tile] <= 0);
    this.tilesLeft[tile]--;
    return (byte)tile;
  }
  
  private int randomInt(int bound)
  {
    int value = this.random.nextInt() % bound;
    if (value < 0) {
      value *= -1;
    }
    return value;
  }
  
  private void resetRound()
  {
    this.random.setSeed(this.counter);
    this.openMeldCount = 0;
    this.menuCursor = 0;
    this.activePlayer = 0;
    this.drawsLeft = 38;
    this.dealerSeat = randomInt(2);
    this.flagBuffer[0] = 0;
    this.flagBuffer[1] = 0;
    for (int i = 0; i < 34; i++) {
      this.tilesLeft[i] = 4;
    }
    for (int i = 0; i < 5; i++)
    {
      this.doraIndicators[i] = drawTile();
      this.uraIndicators[i] = drawTile();
    }
    this.doraIndicators[0] |= 0x80;
    this.indicatorCount = 1;
    for (int i = 0; i < 14; i++)
    {
      this.hands[0][i] = 0;
      this.hands[1][i] = 0;
    }
    for (int i = 0; i < 19; i++)
    {
      this.discardPile[0][i] = 0;
      this.discardPile[1][i] = 0;
    }
    this.cardOffsets[0] = 0;
    this.cardOffsets[1] = 0;
    this.flags[0] = 0;
    this.flags[1] = 0;
    this.actionFlags = 0;
    this.menuCursor = 0;
    for (int i = 0; i < 20; i++) {
      this.counters[i] = 0;
    }
    this.handCounts[0] = 0;
    this.handCounts[1] = 0;
  }
  
  // Frees all images and queues the resources of the given screen.
  private void loadStage(int stage)
  {
    this.state2 = 255;
    this.animSpeed = 0;
    this.imageSlot = 0;
    for (int k = 0; k < 60; k++) {
      this.images[k] = null;
    }
    switch (stage)
    {
    case 1: 
      this.imageNames[0] = "/logo.png";
      this.imageNames[1] = "/logo1.png";
      this.imageNames[2] = "/title.png";
      this.imageNames[3] = "/about.png";
      this.imageNames[4] = "/logo2.png";
      loadImages(5);
      startTransition(1, 1);
      break;
    case 2: 
      this.roundsPlayed = 0;
      this.scores[0] = 25000;
      this.scores[1] = 25000;
      this.leftScore = 0;
      this.enemyScore = 0;
      this.imageNames[0] = "/ban.png";
      this.imageNames[1] = "/pai.png";
      this.imageNames[2] = "/etc.png";
      this.imageNames[3] = "/CHR.png";
      this.imageNames[4] = "/chr2.png";
      loadImages(5);
      startTransition(1, 1);
      this.images[20] = createBlackImage(9, 13);
      this.images[21] = createBlackImage(8, 8);
      this.images[22] = createBlackImage(117, 13);
      this.images[23] = createBlackImage(8, 8);
      this.images[50] = createBlackImage(this.screenWidth, this.screenHeight);
      break;
    case 3: 
      if (this.battleStarted) {
        this.battleSlots[0] = -1;
      }
      startTransition(1, 1);
      this.imageNames[0] = "/CHR.png";
      this.imageNames[1] = "/etc.png";
      loadImages(2);
      break;
    case 4: 
      this.imageNames[0] = "/CHR.png";
      this.imageNames[1] = "/stage_00.png";
      loadImages(2);
      startTransition(1, 1);
      break;
    default: 
      break;
    }
  }
  
  public void run()
  {
    while (this.active) {
      try
      {
        if (this.backBuffer == null) {
          this.backBuffer = createBlackImage(this.screenWidth, this.screenHeight);
        }
        this.keyState = this.keyHold;
        try
        {
          Thread.sleep(this.frameDelay);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        dispatchAction(this.state);
        if (this.state != this.nextState)
        {
          loadStage(this.nextState);
          this.state = this.nextState;
        }
        this.needsRedraw = true;
        this.counter += 1;
        loadNextImage();
        repaint();
        
        this.actionPending = false;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    this.callback.exitApp();
  }
  
  private void clearScreen(Graphics graphics, int color)
  {
    graphics.setColor(color);
    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
  }
  
  public void paintLoading(Graphics graphics)
  {
    clearScreen(graphics, 0);
    graphics.setColor(255, 255, 255);
    graphics.drawString("载入中", (this.screenWidth - this.textFont.stringWidth("载入中")) / 2, this.screenHeight / 2 - this.lineHeight - 2, 
      4 | 0x10);
    graphics.fillRect((this.screenWidth - 104) / 2, this.screenHeight / 2 + 2, 104, 12);
    graphics.setColor(128, 128, 128);
    graphics.fillRect((this.screenWidth - 104) / 2 + 2, this.screenHeight / 2 + 2 + 2, 100, 8);
    graphics.setColor(0, 0, 255);
    graphics.fillRect((this.screenWidth - 104) / 2 + 2, this.screenHeight / 2 + 2 + 2, this.loadProgress >> 16, 8);
  }
  
  public void paintHeroSelection(Graphics graphics)
  {
    clearScreen(graphics, 0);
    if (this.state2 == 255) {
      return;
    }
    graphics.setColor(255, 255, 255);
    graphics.drawImage(this.images[(2 + this.counters[0])], (this.screenWidth - this.images[(2 + this.counters[0])].getWidth()) / 2, this.lineHeight + 2, 20);
    setTextFont(this.largeFont);
    graphics.setFont(this.textFont);
    graphics.drawString(this.heroNames[this.counters[0]], (this.screenWidth - this.textFont.stringWidth(this.heroNames[this.counters[0]])) / 2, this.lineHeight + 44, 
      4 | 0x10);
    graphics.drawImage(this.images[9], this.screenWidth / 2 - 37, this.lineHeight + 19, 20);
    graphics.drawImage(this.images[8], this.screenWidth / 2 + 30, this.lineHeight + 19, 20);
  }
  
  private void updateHeroSelection()
  {
    boolean pickingHero = this.battleStarted || this.battleSlots[0] == -1;
    switch (this.state2)
    {
    case 5: 
      if ((this.transitionState & 0x80) != 0)
      {
        this.introPlaying = false;
        this.nextState = 0;
      }
      break;
    case 6: 
      if ((this.transitionState & 0x80) != 0) {
        if (this.battleStarted)
        {
          this.nextState = 4;
          stopPlayer();
        }
        else if (this.battleSlots[1] == -1)
        {
          loadStage(3);
        }
        else
        {
          this.nextState = 2;
          stopPlayer();
        }
      }
      break;
    case 0: 
      if (this.transitionState == 0) {
        if ((this.keyState & 0x2) != 0)
        {
          this.keyHold = 0;
          this.actionPending = false;
          if (pickingHero) {
            this.counters[0] -= 2;
          } else {
            this.counters[0] -= 1;
          }
          if (this.counters[0] < 0) {
            this.counters[0] += 6;
          }
        }
        else if ((this.keyState & 0x1) != 0)
        {
          this.keyHold = 0;
          this.actionPending = false;
          if (pickingHero) {
            this.counters[0] += 2;
          } else {
            this.counters[0] += 1;
          }
          if (this.counters[0] > 5) {
            this.counters[0] -= 6;
          }
        }
        else if ((this.keyState & 0x10) != 0)
        {
          this.keyHold = 0;
          this.actionPending = false;
          startTransition(16, 1);
          this.state2 = 6;
          if (pickingHero) {
            this.battleSlots[0] = ((byte)this.counters[0]);
          } else {
            this.battleSlots[1] = ((byte)this.counters[0]);
          }
          this.currentStage = 0;
        }
        else if ((this.keyState & 0x40) != 0)
        {
          this.keyHold = 0;
          this.actionPending = false;
          this.isWaiting = true;
          startTransition(16, 1);
          this.state2 = 5;
        }
      }
      break;
    case 255: 
      if (this.isLoading) {
        return;
      }
      this.state2 = 0;
      for (int k = 0; k < 6; k++) {
        this.images[(2 + k)] = cropImage(this.images[0], k % 2 * 40, k / 2 * 40, 40, 40);
      }
      this.images[8] = cropImage(this.images[1], 19, 0, 4, 7);
      this.images[9] = cropImage(this.images[1], 19, 7, 4, 7);
      String message;
      if (pickingHero) {
        message = "请选择角色。";
      } else {
        message = "请选择敌人。";
      }
      setTextFont(this.smallFont);
      showText(message, 0, (this.screenWidth - (6 * this.charWidth + 6)) / 2, this.screenHeight - this.lineHeight - 15, 
        6, 1, 0, 1);
      this.counters[0] = 0;
      this.counters[10] = 0;
      
      break;
    }
  }
  
  public void paintBattleSetup(Graphics graphics)
  {
    if (this.counters[20] == 0) {
      clearScreen(graphics, 0);
    }
    if (this.state2 == 255) {
      return;
    }
    if ((this.state2 == 0) || (this.state2 == 1))
    {
      graphics.setColor(255, 255, 255);
      setTextFont(this.largeFont);
      graphics.setFont(this.textFont);
      graphics.drawString(this.countryNames[(this.battleSlots[0] / 2)] + "篇", (this.screenWidth - this.textFont.stringWidth(this.countryNames[(this.battleSlots[0] / 2)] + "篇")) / 2, 
        15, 
        4 | 0x10);
      graphics.drawString(this.heroTitles[this.battleSlots[0]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[0]])) / 2, this.screenHeight / 2 + 23, 4 | 0x10);
      graphics.drawImage(this.images[11], (this.screenWidth - this.images[11].getWidth()) / 2, (this.screenHeight - this.images[11].getHeight()) / 2, 20);
    }
    else if ((this.state2 == 2) || (this.state2 == 3))
    {
      setTextFont(this.largeFont);
      graphics.setFont(this.textFont);
      graphics.drawImage(this.images[1], (this.screenWidth - this.images[1].getWidth()) / 2, (this.screenHeight - this.images[1].getHeight()) / 2, 20);
      graphics.drawImage(this.images[12], (this.screenWidth - this.images[12].getWidth()) / 2, 
        this.lineHeight * 2 + 8 + 
        (this.screenHeight - this.lineHeight * 3 - 10 - this.images[12].getHeight()) / 2, 
        20);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.screenWidth, this.lineHeight + 4);
      String s = "第" + (this.currentStage + 1) + "关 " + this.placeNames[(this.battleSlots[0] / 2 * 5 + this.currentStage)];
      if (this.currentStage > 0) {
        s = s + "之战";
      }
      graphics.setColor(255, 255, 255);
      graphics.drawString(s, (this.screenWidth - this.textFont.stringWidth(s)) / 2, 2, 4 | 0x10);
      graphics.setColor(255, 255, 255);
      for (int dx = -1; dx <= 1; dx++) {
        for (int dy = -1; dy <= 1; dy++)
        {
          graphics.drawString("对手", (this.screenWidth - this.textFont.stringWidth("对手")) / 2 + dx, 
            this.lineHeight + 8 + dy, 4 | 0x10);
          
          graphics.drawString(this.heroTitles[this.battleSlots[1]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[1]])) / 2 + dx, 
            this.screenHeight - this.lineHeight - 2 + dy, 
            4 | 0x10);
        }
      }
      graphics.setColor(0, 0, 0);
      graphics.drawString("对手", (this.screenWidth - this.textFont.stringWidth("对手")) / 2, this.lineHeight + 8, 4 | 0x10);
      graphics.drawString(this.heroTitles[this.battleSlots[1]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[1]])) / 2, this.screenHeight - this.lineHeight - 2, 
        4 | 0x10);
    }
    else
    {
      setTextFont(this.smallFont);
      graphics.setFont(this.textFont);
      graphics.drawImage(this.images[1], (this.screenWidth - this.images[1].getWidth()) / 2, (this.screenHeight - this.images[1].getHeight()) / 2, 20);
      graphics.drawImage(this.images[11], this.screenWidth - this.images[11].getWidth(), this.screenHeight - this.images[11].getHeight() - this.lineHeight, 20);
      graphics.drawImage(this.images[12], 0, 0, 20);
      graphics.setColor(0, 0, 128);
      graphics.fillRect(this.screenWidth - this.images[11].getWidth(), this.screenHeight - this.images[11].getHeight() - this.lineHeight + 40, 40, this.lineHeight);
      graphics.fillRect(0, 40, 40, this.lineHeight);
      graphics.setColor(255, 255, 255);
      
      graphics.drawString(this.heroNames[this.battleSlots[0]], this.screenWidth - this.images[11].getWidth() + (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[0]])) / 2, this.screenHeight - this.images[11].getHeight() - this.lineHeight + 40, 
        4 | 0x10);
      graphics.drawString(this.heroNames[this.battleSlots[1]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[1]])) / 2, 40, 4 | 0x10);
    }
  }

	private void updateBattleSetup() {
		switch(state2){
		case 0:
			// Each key-confirmed step waits for transitionState to be 0 before starting transition 16. The
			// following case waits for bit 128 of transitionState before starting transition 1 and moving
			// on.
			if(transitionState==0 && (keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				startTransition(16,1);
				state2++;
			}
			break;
		case 1:
			if((transitionState&128)!=0){
				startTransition(1,1);
				state2++;
			}
			break;
		case 2:
			if(transitionState==0&&(keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				startTransition(16,1);
				state2++;
			}
			break;
		case 3:
			if((transitionState&128)!=0){
				startTransition(1,1);
				state2++;
				counters[15]=0;
				// The text x is capped at 40. With screenWidth 176 and charWidth 12 this is
				// 176-78 = 98, so it is clamped to 40.
				int px = screenWidth-(6*charWidth+6);
				if(px>40) {
					px = 40;
				}
				setTextFont(smallFont);
				showText(dialogueLines[battleSlots[0]/2*5+currentStage][1],0,px,0,6,2,0,0);
			}
			break;
			
		case 4: // second dialogue line of the matchup, then leave
			// counters[15] counts passes here. The first pass shows the line and the second starts
			// the closing transition, so it must be 0 on entry, as case 3 sets it.
			if(transitionState==0&&animSpeed==128){
				if(counters[15]==0){
					int px = screenWidth-(41+(6*charWidth+6));
					if(px<0) {
						px = 0;
					}
					setTextFont(smallFont);
					showText(dialogueLines[battleSlots[0]/2*5+currentStage][0],0,px,screenHeight-(2*lineHeight+6),6,2,0,0);
				} else {
					startTransition(16,1);
					state2++;
				}
				counters[15]++;
			}
			break;
		case 5:
			if((transitionState&128)!=0){
				stopPlayer();
				nextState=2;
			}
			break;
		case 255:
			// While isLoading is set, the setup stays at 255 and does nothing.
			if(isLoading){
				break;
			}
			state2 = 0;
			if(soundEnabled==1){
				playMedia("/battle.mid", "audio/midi");
			}
			// battleMap and dialogueLines share the index battleSlots[0]/2*5+currentStage.
			// battleSlots[0] must stay in 0..5 and currentStage in 0..4 to stay within the 15
			// entries. For example, slot 3 with variant 2 gives 1*5+2 = 7, and battleMap[7] is 5.
			battleSlots[1]=battleMap[battleSlots[0]/2*5+currentStage];
			images[11] = cropImage(images[0],battleSlots[0]%2*40,battleSlots[0]/2*40,40,40);
			images[12] = cropImage(images[0],battleSlots[1]%2*40,battleSlots[1]/2*40,40,40);
			if(currentStage==0){
				state2=0;
			}
			else{
				state2=2;
			}
			counters[20]=0;
			break;
		default:
			break;
		}
	}
	
	private void updateMenus() {		
		switch(state2){
		case 255:
			// counters[40] is a 15-tick countdown shared by both splash screens and reset on entering
			// each one.
			counters[40]=15;
			if(introPlaying){
				state2=200;
			}else{
				state2=0;
			}
			return;
		case 200:
			if(transitionState==0){
				if(counters[40]>0){
					counters[40]--;
				}else{
					startTransition(16,1);
				}
			}
			else if(transitionState==128){
				counters[40]=15;
				state2=100;
				startTransition(1,1);
			}
			break;
		case 100:
			break;

		case 0:
			if(transitionState==0&&(startRequested||!introPlaying)){
				startRequested=false;
				keyHold=0;
				actionPending=false;
				if(soundEnabled==1){
					playMedia("/title.mid", "audio/midi");
				}
				counters[7]=0;
				// The main menu is stored as indices into mainMenuItems in counters[2..6], with the
				// count in counters[7] and the cursor in counters[8].
				for(int i=0;i<5;i++){
					counters[2+counters[7]] = i;
					counters[7]++;
				}
				counters[8]=0;
				state2++;
			}
			// pulse the brightness of the start prompt
			counters[0]+=counters[1];
			// The step of plus or minus 10 bounces the value between 0 and 255. The clamp matters
			// because counters[0] becomes an RGB component, and setColor rejects values outside
			// 0..255.
			if(counters[0]<0){
				counters[0] = 0;
				counters[1] = 10;
			}
			if(counters[0]>=255){
				counters[0] = 255;
				counters[1] = -10;
			}
			return;
		case 1:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[8]>0){
					counters[8]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[8]<counters[7]-1){
					counters[8]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
					switch(counters[2+counters[8]]){
					case 0:
							counters[9] = 0;
							for(int i=0;i<3;i++){
								// Entry 1 is listed only when canContinue is nonzero, and entry
								// 2 only when clearedHeroes equals 21. counters[20..] holds the
								// listed indices and counters[9] their count.
								if(i==1&&canContinue==0){
									continue;
								}
								if(i == 2&&clearedHeroes!=21){
									continue;
								}
								counters[20+counters[9]] = i;
								if(counters[9]<3){
										counters[9]++;
								}
							}
							counters[10] = 0;
							state2=5;
						break;
					case 1:
						state2=2;
						counters[9] = 0;
						break;
					case 2:   
						counters[9] = 0;
						for(int i=0;i<3;i++){
								counters[20+counters[9]] = i;
								counters[9]++;
						}
						counters[10] = 0;
						state2=6;
						break;
					case 3:   
						state2=10;
						counters[30] = 0;
						break;
					case 4:
						callback.exitApp();
						break;
					}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				state2=1;
			}
			return;
		case 2:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[9]>0){
					counters[9]--;
				}
				
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[9]<2){
					counters[9]++;
				}
				
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(counters[9]){

				case 0:
					
					soundEnabled=(byte)(soundEnabled^1);
					if(soundEnabled==1){
						playMedia("/title.mid", "audio/midi");
					}
					saveState();
					break;
				
				case 1:
					roundsPerMatch+=2;
					if(roundsPerMatch>5){
						roundsPerMatch = 1;
					}	
					saveState();
					break;
				case 2:
					difficulty +=2;
					if(difficulty>5){
						difficulty = 1;
					}
					saveState();
					break;
				}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				// Setting soundEnabled to 1 plays title music at once, but setting it to 0 stops the
				// player only here, on leaving settings.
				if(soundEnabled==0){
					stopPlayer();
				}
				state2--;
			}
			return;

		case 3:
			if((transitionState&128)!=0){
				battleStarted=true;
				// Entry 0 resets totalScore; entry 1 keeps it as it is.
				switch(counters[20+counters[10]]){
				case 0:
					totalScore=0;
					nextState=3;
					break;
				case 1:
					nextState=4;
					break;
				}
			}
			return;
		case 4:
			if((transitionState&128)!=0){
				battleStarted=false;
				totalScore=0;
				battleSlots[0]=(byte)-1;
				battleSlots[1]=(byte)-1;
				nextState=3;
			}
			return;
		case 5:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[10]>0){
					counters[10]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[10]<counters[9]-1){
					counters[10]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(counters[20+counters[10]]){
				
				case 0:
					startTransition(16,1);
					state2=3;
					break;
				case 1:
					startTransition(16,1);
					state2=3;
					break;
				case 2:
					startTransition(16,1);
					state2=4;
					break;
				}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				state2=1;
			}
			return;
		case 6:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[10]>0){
					counters[10]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[10]<2){
					counters[10]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(counters[10]){
				case 0:
					state2 = 7;
					choiceIndex = 0;
					break;
				case 1:
					counters[49] = 0;
					state2 = 9;
					break;
				case 2:
					
					state2 = 8;
					break;
				}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				
				state2=1;
			}
			
			return;
		case 7:
			if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				state2 = 6;
			}
		
			if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				choiceIndex = 1;
			}
			else if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				choiceIndex = 0;
			}
			return;
		case 8:
			if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				
				state2 = 6;
			}
			return;
		case 9:

			if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[49]<1){
					counters[49]++;
				}
			}
			else if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(counters[49]>0){
					counters[49]--;
				}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				state2 = 6;
			}
			return;
		case 10:
			if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				state2 = 1;
			}
			return;
		default:
			return;
		}
		// shared by the splash screens: count down, then move on to the title screen
		if(transitionState==0){
			if(counters[40]>0){
				counters[40]--;
			}else{
				startTransition(16,1);
			}
		}
		else if(transitionState==128){
			counters[0]=255;
			counters[1]=-10;
			state2=0;
			startTransition(1,1);
		}
	}
	
	public void paintMenus(Graphics g){
				String[] str = {"\u5173", "\u5f00"};
				String str1[] = {"", "\uff11", "", "\uff13", "", "\uff15"};
				String str2[] = {"", "\u7b80\u5355", "", "\u4e00\u822c", "", "\u56f0\u96be"};
				if(state2==255){
					clearScreen(g, 0x000000);
					return;
				}
				int cc = 0xffffff;
				clearScreen(g, cc);
				if(state2==200){
					g.drawImage(images[0], (screenWidth-images[0].getWidth())/2, (screenHeight-images[0].getHeight())/2, 20);
				}else if(state2==100){
					g.drawImage(images[1], (screenWidth-images[1].getWidth())/2, (screenHeight-images[1].getHeight())/2, 20);
				}else if(state2==8){
					g.drawImage(images[3], (screenWidth-images[3].getWidth())/2, (screenHeight-images[3].getHeight())/2, 20);
				}				
				else if(state2==0){
					if(introPlaying){
						g.drawImage(images[2], (screenWidth-images[2].getWidth())/2, 10, 20);
						g.drawImage(images[4], (screenWidth-images[4].getWidth())/2, screenHeight-images[4].getHeight()-2, 20);
						setTextFont(largeFont);
						g.setFont(textFont);
						g.setColor(counters[0],counters[0],counters[0]);
						g.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb",(screenWidth-textFont.stringWidth("\u6309\u4efb\u610f\u952e\u5f00\u59cb"))/2 
						, 10+images[2].getHeight()+(screenHeight-images[4].getHeight()-12-images[2].getHeight()-lineHeight)/2
						,4 | 0x10);
					}
					else{
						g.setColor(0,90,0);
						g.fillRect(0,0,screenWidth+1,screenHeight+1);
					}
				}
				else{
					g.setColor(0,90,0);
					g.fillRect(0,0,screenWidth+1,screenHeight+1);
				}
				setTextFont(largeFont);
				g.setFont(textFont);		
				if(state2==1){
					int x = (screenWidth-(charWidth*5+16))/2;
					// Rows are lineHeight+2 apart, and the box adds 3 pixels above and below. With
					// lineHeight 14 and five items, the box is 16*5+6 = 86 high.
					int y = (screenHeight-(lineHeight+2)*counters[7]-6)/2;
					drawBox(g,x,y,charWidth*5+16,(lineHeight+2)*counters[7]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+counters[8]*(lineHeight+2),
							charWidth*5+11,lineHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<counters[7];i++){
						g.drawString(mainMenuItems[counters[2+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[counters[2+i]]))/2,
								y+4 + i*(lineHeight+2),4 | 0x10);
					}
				}
				else if(state2==2){
					int x = (screenWidth-(charWidth*6+16))/2;
					int y = (screenHeight-(lineHeight+2)*3-6)/2;
					drawBox(g,x,y,charWidth*6+16,(lineHeight+2)*3+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+counters[9]*(lineHeight+2),
							charWidth*6+11,lineHeight+3);
					g.setColor(0,0,0);
					g.drawString("\u97f3\u6548",
							x+8,y+4,4 | 0x10);
					g.drawString("\u56de\u5408\u6570",
							x+8,y+4 + (lineHeight+2),4 | 0x10);
					g.drawString("\u96be\u5ea6",
							x+8,y+4 + (lineHeight+2)*2,4 | 0x10);
					// soundEnabled must be 0 or 1, and roundsPerMatch and difficulty must be in 0..5, or these
					// lookups go out of bounds.
					g.drawString(str[soundEnabled],
							x+charWidth*6+8-textFont.stringWidth(str[soundEnabled]),y+4,4 | 0x10);
					g.drawString(str1[roundsPerMatch],
							x+charWidth*6+8-textFont.stringWidth(str1[roundsPerMatch]),
							y+4 + (lineHeight+2),4 | 0x10);
					g.drawString(str2[difficulty],
							x+charWidth*6+8-textFont.stringWidth(str2[difficulty]),
							y+4 + (lineHeight+2)*2,4 | 0x10);
						
				}
				else if(state2==5){
					int x = (screenWidth-(charWidth * 5+16))/2;
					int y = (screenHeight-(lineHeight+2)*counters[9]-6)/2;
					drawBox(g,x,y,charWidth * 5+16,(lineHeight+2)*counters[9]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+counters[10]*(lineHeight+2),
							charWidth * 5+11,lineHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<counters[9];i++){
						g.drawString(battleMenuItems[counters[20+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[counters[20+i]]))/2,
								y+4 + i*(lineHeight+2),4 | 0x10);
					}
				}
				else if(state2==6){
					int x = (screenWidth-(charWidth * 5+16))/2;
					int y = (screenHeight-(lineHeight+2)*counters[9]-6)/2;
					drawBox(g,x,y,charWidth * 5+16,(lineHeight+2)*counters[9]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+counters[10]*(lineHeight+2),
							charWidth * 5+11,lineHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<counters[9];i++){
						g.drawString(helpMenuItems[counters[20+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[counters[20+i]]))/2,
								y+4 + i*(lineHeight+2),4 | 0x10);
					}
				}
				else if(state2==7){
					int x = (screenWidth-(charWidth* 5+16))/2;
					int y = (screenHeight-(lineHeight+1)*6-6)/2;
					drawBox(g,x,y,charWidth* 5+16,(lineHeight+1)*6+5);
					g.setColor(0,0,0);
					if(choiceIndex==0){
						g.drawString(" 2 \u952e: \u4e0a\u79fb",x+8,y+3,4 | 0x10);
						g.drawString(" 8 \u952e: \u4e0b\u79fb",x+8,y+3+(lineHeight+1),4 | 0x10);
						g.drawString(" 4 \u952e: \u5de6\u79fb",x+8,y+3+(lineHeight+1)*2,4 | 0x10);
						g.drawString(" 6 \u952e: \u53f3\u79fb",x+8,y+3+(lineHeight+1)*3,4 | 0x10);
						g.drawString(" 5 \u952e: \u786e\u5b9a",x+8,y+3+(lineHeight+1)*4,4 | 0x10);
						g.drawString("\u5de6\u952e: \u8fd4\u56de",x+8,y+3+(lineHeight+1)*5,4 | 0x10);
					}
					else if(choiceIndex==1){
						g.drawString(" 8 \u952e: \u4e0b\u79fb",x+8,y+3,4 | 0x10);
						g.drawString(" 4 \u952e: \u5de6\u79fb",x+8,y+3+(lineHeight+1),4 | 0x10);
						g.drawString(" 6 \u952e: \u53f3\u79fb",x+8,y+3+(lineHeight+1)*2,4 | 0x10);
						g.drawString(" 5 \u952e: \u786e\u5b9a",x+8,y+3+(lineHeight+1)*3,4 | 0x10);
						g.drawString("\u5de6\u952e: \u8fd4\u56de",x+8,y+3+(lineHeight+1)*4,4 | 0x10);
						g.drawString("\u53f3\u952e: \u67e5\u5206",x+8,y+3+(lineHeight+1)*5,4 | 0x10);
					}
				}
				else if(state2==9){
					int x = (screenWidth-(charWidth*7+16))/2;
					int y = (screenHeight-(lineHeight+2)*5-6)/2;
					drawBox(g,x,y,charWidth*7+16,(lineHeight+2)*5+6);
					g.setColor(0,0,0);
					if(counters[49]==0){
						g.drawString("\u8bdd\u8bf4\u4e09\u56fd\u65f6\u4ee3\uff0c",x+8,y+4,4 | 0x10);
						g.drawString("\u56e0\u8fde\u5e74\u5f81\u6218\uff0c\u4ea7",x+8,y+4 + (lineHeight+2),4 | 0x10);
						g.drawString("\u751f\u4e86\u4e09\u56fd\u9f0e\u7acb\uff0c",x+8,y+4 + (lineHeight+2)*2,4 | 0x10);
						g.drawString("\u5929\u4e0b\u65e0\u6cd5\u5e73\u5b9a\u3002",x+8,y+4 + (lineHeight+2)*3,4 | 0x10);
						g.drawString("\u4e09\u4f4d\u541b\u4e3b\u7ecf\u8fc7\u8ba8",x+8,y+4 + (lineHeight+2)*4,4 | 0x10);
					}
					
					else{
						g.drawString("\u8bba\uff0c\u51b3\u5b9a\u628a\u5bb6\u4ea7",x+8,y+4,4 | 0x10);
						g.drawString("\u62ff\u51fa\u6765\uff0c\u7528\u684c\u4e0a",x+8,y+4+ (lineHeight+2),4 | 0x10);
						g.drawString("\u7684\u724c\u6280\u4e00\u51b3\u80dc\u8d1f",x+8,y+4+ (lineHeight+2)*2,4 | 0x10);
						g.drawString("......",x+8,y+4 + (lineHeight+2)*3,4 | 0x10);
						
					}
				}
				else if(state2==10){
					int w = charWidth*7+16;
					int h = (lineHeight+2)*5+6;
					int x = (screenWidth-w)/2;
					int y = (screenHeight-h)/2;
					drawBox(g,x,y,w,h);
					
					sortScores();
					g.setColor(0,0,0);
					for(int i=0;i<5;i++){
						
						g.drawString("\u7b2c" + (i+1) + "\u540d\uff1a",x+8,y+4+(lineHeight+2)*i,4 | 0x10);
						String s = ""+highScores[i]/100;
						g.drawString(s,x+w-8-textFont.stringWidth(s),y+4+(lineHeight+2)*i,4 | 0x10);
					}
				}		
		}

   
	public synchronized void paint(Graphics g)
    { 
    	if(backBuffer==null)
		     return;

		if(!needsRedraw)
    		return;

		needsRedraw=false;
		setTextFont(smallFont);
	    g.setFont(textFont);
		Graphics backGraphics=backBuffer.getGraphics();
		if(!isLoading)
		{
			switch(state)
			{		
				case 0: // load saved data
					saveData=loadRecord("marj_save");
					if (saveData == null)
					{
						canContinue=0;
						battleSlots[0]=0;
						currentStage=0;
						totalScore=0;
						clearedHeroes=0;
						soundEnabled=1;
						bankerSeat=1;
						roundsPerMatch=3;
						difficulty=3;
						for(int i=0;i<5;i++)
						{
							playerNames[i][0]='C';
							playerNames[i][1]='O';
							playerNames[i][2]='M';
						}
						highScores[0]=0;
						highScores[1]=0;
						highScores[2]=0;
						highScores[3]=0;
						highScores[4]=0;
					}
					else
					{
						canContinue=saveData[0];
						battleSlots[0]=saveData[1];
						currentStage=saveData[2];
						int r1,r2,r3,r4;
						r1=saveData[3];
						r2=saveData[4];
						r3=saveData[5];
						r4=saveData[6];
						if (r1<0)r1=256+r1;
						if (r2<0)r2=256+r2;
						if (r3<0)r3=256+r3;
						if (r4<0)r4=256+r4;
						totalScore=(r4<<24)+(r3<<16)+(r2<<8)+r1;
						soundEnabled=saveData[7];
						bankerSeat=saveData[8];
						roundsPerMatch=saveData[9];
						difficulty=saveData[10];
						clearedHeroes=saveData[11];
						for(int i=0;i<5;i++)
						{
							playerNames[i][0]=saveData[12+i*3];
							playerNames[i][1]=saveData[12+i*3+1];
							playerNames[i][2]=saveData[12+i*3+2];
							r1=saveData[27+i*4];
							r2=saveData[28+i*4];
							r3=saveData[29+i*4];
							r4=saveData[30+i*4];
							if (r1<0)r1=256+r1;
							if (r2<0)r2=256+r2;
							if (r3<0)r3=256+r3;
							if (r4<0)r4=256+r4;
							highScores[i]=(r4<<24)+(r3<<16)+(r2<<8)+r1;
						}
					}		
					saveData=null;
					clearScreen(g,0);						 
					nextState=1;
					break;
				case 1: 
					paintMenus(backGraphics);
					break;
				case 2:
					drawScreen(backGraphics);
					break;
			    case 3:
					paintHeroSelection(backGraphics);
					break;
				case 4:
					paintBattleSetup(backGraphics);
					break;
	  		}
		drawText(backGraphics);
		}
		else
	  		paintLoading(backGraphics);
	
		drawTransition(backGraphics);				    
		g.drawImage(backBuffer,0,0,Graphics.TOP|Graphics.LEFT);
	   	System.gc();
    }
	
	public void loadImages(int totalImages)
	{
		isLoading=true;
		loadedCount=0;
		loadCount=totalImages;
		loadProgress=0;
		loadStep=256*100*256/totalImages;
	}				 			    

	public void loadNextImage()
	{
		if(!isLoading)
			return;
		// Loading ends on the call after the last image, once loadedCount has caught up with loadCount.
		if(loadedCount==loadCount)
		{
			isLoading=false;
			return;
		}
		// Images are stored at imageSlot, which is never reset here, so each load appends after
		// earlier ones.
		images[imageSlot++]=loadImage(imageNames[loadedCount]);
		loadProgress+=loadStep;
	    loadedCount++;
	}

    private void saveState() 
	{
		saveData=new byte[50];
		int i;
		for(i=0;i<50;i++)
			saveData[i]=0;
		saveData[0]=canContinue;
		saveData[1]=battleSlots[0];
		saveData[2]=currentStage;
    	i=totalScore;
		saveData[3]=(byte)(i&255);
		i=(i>>8);
		saveData[4]=(byte)(i&255);
		i=(i>>8);
		saveData[5]=(byte)(i&255);
		i=(i>>8);
		saveData[6]=(byte)(i&255);
		saveData[7]=soundEnabled;
		saveData[8]=bankerSeat;
		saveData[9]=roundsPerMatch;
		saveData[10]=difficulty;
		saveData[11]=clearedHeroes;
		for(i=0;i<5;i++)
		{
			saveData[12+i*3]=playerNames[i][0];
			saveData[12+i*3+1]=playerNames[i][1];
			saveData[12+i*3+2]=playerNames[i][2];
			int r=highScores[i];
			saveData[27+i*4]=(byte)(r&255);				
			r=(r>>8);
			saveData[28+i*4]=(byte)(r&255);
			r=(r>>8);
			saveData[29+i*4]=(byte)(r&255);
			r=(r>>8);	
			saveData[30+i*4]=(byte)(r&255);
		}
		saveRecord("marj_save", saveData);
	}

	private boolean saveRecord(String storeName, byte[] data) 
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		boolean ok = true;
		try {
			// Open up a record store with the specified name. If
			// it doesn't exist, create it.
			rs = RecordStore.openRecordStore(storeName, true);
			re = rs.enumerateRecords(null, null, false);
			if (re.numRecords() > 0) 
			{
				int recID = re.nextRecordId();
             		rs.setRecord(recID, data, 0, data.length);
			}
			else
				// Add record to the record store
				rs.addRecord(data, 0, data.length);
			
		} catch (Exception e) 
		{
			ok = false;
		}
		try { re.destroy(); } catch (Exception e) { }
		try { rs.closeRecordStore(); } catch (Exception e) { }
		return(ok);
	} 	

	public byte[] loadRecord(String storeName)  
	{
		RecordStore rs = null;
		RecordEnumeration re = null;
		byte[] data=null;		
		try { 
			// Open the record store with the specified name; fails
			// if it doesn't exist.
			rs = RecordStore.openRecordStore(storeName, false);
			re = rs.enumerateRecords(null, null, false);
			// only the first record is used
			if (re.numRecords() > 0) 
			{
				data = rs.getRecord(re.nextRecordId());
			} 
			re.destroy();
			rs.closeRecordStore();
			return data;
		} catch (Exception e) 
		{
			e.printStackTrace();
			try { re.destroy(); } catch (Exception ee) { }
			try { rs.closeRecordStore(); } catch (Exception ee) { }
			return null;
		}
	}
	
	public void sortScores() 
	{
		for (int i = 0; i < 5; i++) 
			for (int j = 4; j > 0; j--) 
			{
				// Descending bubble sort: the highest score ends in highScores[0].
				if (highScores[j]>highScores[j - 1]) 
				{
					int t=highScores[j];
					highScores[j]=highScores[j -1];
					highScores[j-1]=t;
				}
			}
	}

	protected Image loadImage(String imageName)
	{
		Image image = null;
		byte[] imageData = readResource(imageName);
		try
		{
			image = Image.createImage(imageData, 0, imageData.length);
			imageData = null;
		}
		catch(Exception ex)
		{
			imageData = null;
		}		
		return image;
	}
	
	private byte[] readResource(String file)
	{
		InputStream is;
		is = ((Object)this).getClass().getResourceAsStream(file);
		byte[] inBuff = new byte[128];
		int total,read,ptr;
		byte[] buff = new byte[6000];		
		byte[] data = null; 
		total = ptr = 0;
		try
		{
			while((read = is.read(inBuff)) != -1)
			{
				System.arraycopy(inBuff, 0, buff, ptr, read);
				ptr += read;
				total += read;
			}
		
			data = new byte[total];
			System.arraycopy(buff, 0, data, 0, total);
		}
		catch(IOException ioe)
		{
		}
		inBuff = null;
		buff = null;
		try
		{
			is.close();
			is = null;
		}
		catch(IOException ioe)
		{
		}
		return data;
	}
	
	public void drawConfirmDialog(Graphics g)
	{
		g.setColor(0xbbbbbb);
		g.fillRect(13,38,102,52);
		g.setColor(0x333333);
		g.fillRect(15,40,102,52);
		g.setColor(0xffdf55);
		g.fillRect(15,40,100,50);
		g.setColor(0xffffff);
		g.drawString("确定返回菜单?", 19, 49,  Graphics.TOP | Graphics.LEFT);
		g.setColor(0x000000);
		g.drawString("确定返回菜单?", 18, 48,  Graphics.TOP | Graphics.LEFT);					
		g.setColor(0x0000ff);
		if (choiceIndex==0)
			g.drawRect(20, 66, 45, 18);
		else
		    g.drawRect(65, 66, 45, 18);
		g.setColor(0x000000);
		g.drawString("是", 36, 68,  Graphics.TOP | Graphics.LEFT);
		g.drawString("否", 82, 68,  Graphics.TOP | Graphics.LEFT);	
	}

	private void drawBox(Graphics g,int x,int y,int w,int h)
	{
		g.setColor(0xde0000);
		g.fillRect(x,y,w,h);
		g.setColor(0xfef4d3);
		g.fillRect(x+3,y+3,w-5,h-5);
		g.setColor(0x500000);
		g.drawRect(x,y,w,h);
	}
					
	public void showText(String str,int textlen,int x,int y,int w,int lines,int offx,int offy)
	{
		setTextFont(smallFont);
		text=str;
		if (lines*lineHeight>screenHeight)
			lines=(screenHeight/lineHeight)-1;
		boxX=x;boxY=y;charsPerLine=w;lineCount=lines;boxWidth=charsPerLine*charWidth+6;boxHeight=(lineCount)*lineHeight+6;
		animSpeed=1;animFrame=0;charCount=0;lineOffset=0;cursorX2=offx;cursorY2=offy;
	}

	public void drawText(Graphics g)
	{
		if (transitionState!=0)
			return;
		if (animSpeed!=1)
			return;

		setTextFont(smallFont);
	    g.setFont(textFont);
		g.setColor(0,0,0);
		if (charCount<text.length())
		{
			if (keyState==16)
			{
				keyHold=0;
				actionPending=false;
				charCount=text.length();
			}					
			else
				charCount++;
		}
		else
		{ 

			if (keyState==16)			
			{
				keyHold=0;
				actionPending=false;
				animSpeed=128;
			}
		}

		if (animSpeed!=1)
    		return;
    	drawBox(g,boxX,boxY,boxWidth,boxHeight);
		int l=0;
		String s=text.substring(0,charCount);
		int a=1;
		while (s.length()>0)
		{
			a=1;
			while (textFont.stringWidth(s.substring(0, a))<=(boxWidth-6))
			{
				a++;	
				if (a>s.length())
					break;
			}
		    g.drawString(s.substring(0,a-1),boxX+3, boxY+3+l*lineHeight,  Graphics.TOP | Graphics.LEFT);
			s=s.substring(a-1);		
			l++;
   		}
	}
	
   	private void startTransition(int sequenceType,int delay)
	{
		this.transitionType=sequenceType;
		blockWidth=(screenWidth)/4;
		blockHeight=((screenHeight)/4);
		// Cell aspect ratio in 16.16 fixed point. On a 240x320 screen the cells are 60x80 and
		// blockAspect is 87381, so a block 60 wide is drawn about 80 high.
		blockAspect=65536*blockHeight/blockWidth;
		if (blockWidth>blockHeight)
			maxBlockSize=blockWidth;
		else
		    maxBlockSize=blockHeight;

		// A low nibble of 0 grows the blocks from 0 to maxBlockSize. Any other value shrinks them from
		// maxBlockSize until they drop below 0.
		if ((this.transitionType&0x0f)==0)
		{
			blockSize=0;
			blockStep=10;
		}
		else
		{
			blockSize=maxBlockSize;
			blockStep=-10;
		}
		
		transitionDelay=delay;
		transitionTick=0;
		transitionState=1;
	}
	
	
	private void drawTransition(Graphics g)
	{
		if (transitionState==0)
    		return;
		if (isLoading)
			return;

		if ((transitionState&0x80)==0)
		if ((transitionTick++)>=transitionDelay)
		{
			transitionTick=0;			
			blockSize=blockSize+blockStep;
			if ((transitionType&0x0f)==0)
			{
				if (blockSize>maxBlockSize)
				{
					blockSize=maxBlockSize;
					// A nonzero high nibble keeps the screen covered. transitionState 128 stops further
					// steps while the blocks are still drawn.
					if ((transitionType&0xf0)==0)
					{
						transitionState=0;
					    return;
					}
					else
						transitionState=128;
				}
			}
			else
			{
				if (blockSize<0)
				{
					transitionState=0;
					return;
				}
			}
		}

    	g.setColor(0,0,0);
		for(int a=0;a<4;a++)
		for(int b=0;b<4;b++)		
    	g.fillRect(b*blockWidth+(blockWidth/2-blockSize/2),a*blockHeight+(blockHeight/2-blockSize*blockAspect/65536/2), blockSize+4, blockSize*blockAspect/65536+4);
    }
	
	
	private boolean findWaitingTiles(byte []tileHand,int count)
	{
		if ((flags[0]&0x01)!=0)
		    return false;
		byte []tempTiles=new byte[count-1];
		candidateCount=0;
		byte tnext=(byte)(tileHand[count-1]&0x3f);
		for(int i=0;i<count-1;i++)
		{
			int k=0;
			int f=0;

			if (i>0)
			    if ((tileHand[i]&0x3f)==(tileHand[i-1]&0x3f))
			    	continue;

	    	for(int j=0;j<count-1;j++)
			{
				if (j==i)
				    continue;
				if ((f==0))
				if (tnext<(byte)(tileHand[j]&0x3f))
				{
					f=1;
					tempTiles[k]=tnext;
					k++;
				}
				tempTiles[k]=tileHand[j];
				k++;
			}
			if (f==0)
			{
				tempTiles[k]=tnext;
				k++;
			}
			if (checkWinningHand(tempTiles,count-1))
			{
				candidateIndexes[candidateCount]=i;
				candidateCount++;
			}
		}
    	if (checkWinningHand(tileHand,count-1))
		{
			candidateIndexes[candidateCount]=count-1;
			candidateCount++;
		}
		return candidateCount>0;
	}

	private boolean checkWinningHand(byte []tileHand,int count)
	{
		byte []tempTiles=new byte[14];
		byte[]pairbuf=new byte[34];
		int pairmap=0;
		int styleMap=0;
        int i,j,k;
		for(i=0;i<34;i++)
				pairbuf[i]=0;
				for(i=0;i<count;i++)
				{
						int a=(byte)(tileHand[i]&0x3f);
						if (a<=26)
						{
								if ((a%9)==0)
										styleMap++;
								else if ((a%9)==8)
										styleMap++;
						}
						else
								styleMap++;
						pairbuf[a]++;
						if ((pairbuf[a]==2)||(pairbuf[a]==4))
								pairmap++;
				}

				if (count==13)
				{
					if ((pairmap<=1)&&(styleMap==13))
							return true;

					if (pairmap==6) // 对子
				        return true;

				}

		for(i=0;i<34;i++)
		{
				int b=i%9;
				if
				(
						((pairbuf[i]!=0)&&(pairbuf[i]!=3))
						||
						((i<=26) &&
						((b==0)? ((pairbuf[i+1]!=0) && (pairbuf[i+2]!=0))
						:
						((b==1)? ((pairbuf[i+1]!=0) && ((pairbuf[i+2]!=0) || (pairbuf[i-1]!=0)))
						:
						((b==7)? ((pairbuf[i-1]!=0) && ((pairbuf[i-2]!=0) || (pairbuf[i+1]!=0)))
						:
						((b==8)? ((pairbuf [i-1]!=0) && (pairbuf[i-2]!=0))
						:
						((((pairbuf [i-2]!=0) && (pairbuf[i-1]!=0))
						|| ((pairbuf[i-1]!=0) && (pairbuf[i+1]!=0)))
						|| ((pairbuf[i+1]!=0) && (pairbuf[i+2]!=0))))))))
				)
				{
					k=0;		
					boolean f=false;
					for(j=0;j<count;j++)
					{
							if ((!f)&&(((byte)(tileHand[j]&0x3f))>i))
							{
									f=true;
									tempTiles[k]=(byte)i;
									k++;
							}
							tempTiles[k]=(byte)(tileHand[j]&0x3f);
							k++;
					}
					if (!f)
					{
							tempTiles[k]=(byte)i;
							k++;
					}
					if (checkWin(tempTiles,count+1))
							return true;
				}
		}
		return false;
	}
		
		
	private boolean checkTileHand(byte []tileHand,int count)
	{			
		byte []tempTiles=new byte[14];
		int i,j,t;

		for (i=0;i<count;i++)
			tempTiles[i]=(byte)(tileHand[i]&0x3f);

		for (i=0;i<count-1;i++)
		for (j=i+1;j<count;j++)
		{
				if (tempTiles[i]>tempTiles[j])
				{
						t=tempTiles[i];
						tempTiles[i]=tempTiles[j];
						tempTiles[j]=(byte)t;
				}
		}

		lastDrawFlag=0;

   		return checkWin(tempTiles,count);
	}

	private boolean checkCallHand(int  index,byte []tileHand,int count)
    {
		if (handCounts[index^1]<1)
		    return false;

		int i,j,t;
		byte []tempTiles=new byte[14];

		for (i=0;i<count;i++) //   count为原牌计数
			tempTiles[i]=(byte)(tileHand[i]&0x3f);
	  	tempTiles[count]=(byte)(discardPile[index^1][handCounts[index^1]-1]&0x3f);
		tempTiles[count]|=0x40;

		for (i=0;i<count;i++)
		for (j=i+1;j<count+1;j++)
		{
			if ((tempTiles[i]&63)>(tempTiles[j]&63))
			{
					t=tempTiles[i];
					tempTiles[i]=tempTiles[j];
					tempTiles[j]=(byte)t;
			}
		}
		lastDrawFlag=1;
		return checkWin(tempTiles,count+1);
    }

    private boolean checkWin(byte[] hand, int tileCount) {
        byte[] workHand = new byte[14];
        if (tileCount == 14) {
            boolean is7Pair = true;
            for (int i = 0; i < 7; i++) {
                if ((hand[i * 2] & 63) != (hand[i * 2 + 1] & 63)) {
                    is7Pair = false;
                    break;
                }
            }
            if (is7Pair) {
                mode = 2;
                meldCount = 7;
                for (int i = 0; i < 7; i++) {
                    melds[i][0] = 3;
                    melds[i][1] = hand[i * 2] & 63;
                    melds[i][2] = ((hand[i * 2] | hand[i * 2 + 1]) & 64) == 0 ? 0 : 1;
                }
                return is7Pair;
            }
            // only terminals and honors, with at most one pair
            boolean isSpecial = true;
            int pairCount = 0;
            for (int i = 0; i < 14; i++) {
                byte tile = (byte) (hand[i] & 63);
                if (!((tile >= 27 || tile % 9 == 0 || tile % 9 == 8))) {
                    isSpecial = false;
                    break;
                }
                if (i < 13 && (hand[i] & 63) == (hand[i + 1] & 63)) {
                    pairCount++;
                    if (pairCount > 1) {
                        isSpecial = false;
                        break;
                    }
                }
            }
            if (isSpecial) {
                mode = 3;
                return isSpecial;
            }
        }
        int pairCount = 0;
        int[] pairIndices = new int[7];
        for (int i = 0; i < tileCount - 1; i++) {
            if (((hand[i] & 63) == (hand[i + 1] & 63))
                    && (pairCount <= 0 || (hand[pairIndices[pairCount - 1]] & 63) != (hand[i] & 63))) {
                pairIndices[pairCount] = i;
                pairCount++;
            }
        }
        if (pairCount == 0) {
            return false;
        }
        // try each candidate pair and split the rest into triplets and runs
        for (int pi = 0; pi < pairCount; pi++) {
            meldCount = 0;
            for (int i = 0; i < tileCount; i++) {
                workHand[i] = hand[i];
            }
            pairTile = (hand[pairIndices[pi]] & 63);
            workHand[pairIndices[pi]] = -1;
            workHand[pairIndices[pi] + 1] = -1;
            int i;
            for (i = 0; i < tileCount - 2; i++) {
                if (workHand[i] != -1) {
                    byte tile = (byte) (workHand[i] & 63);
                    if ((tile == (byte) (workHand[i + 1] & 63))
                            && (tile == (byte) (workHand[i + 2] & 63))) {
                        melds[meldCount][0] = 1;
                        melds[meldCount][1] = tile;
                        if (((workHand[i] & 64) == 0)
                                && (((workHand[i + 1] & 64) == 0) && ((workHand[i + 2] & 64) == 0))) {
                            melds[meldCount][2] = 0;
                        } else {
                            melds[meldCount][2] = 1;
                        }
                        meldCount++;
                        workHand[i] = -1;
                        workHand[i + 1] = -1;
                        workHand[i + 2] = -1;
                    } else if (tile < 27 && tile % 9 < 7) {
                        int pos2 = -1;
                        int pos3 = -1;
                        for (int j = i + 1; j < tileCount; j++) {
                            if (workHand[j] != -1) {
                                if ((byte) (workHand[j] & 63) == tile + 1) {
                                    pos2 = j;
                                } else if ((byte) (workHand[j] & 63) == tile + 2) {
                                    pos3 = j;
                                }
                                if (pos2 != -1 && pos3 != -1) {
                                    break;
                                }
                            }
                        }
                        if (pos2 == -1 || pos3 == -1) {
                            break;
                        }
                        melds[meldCount][0] = 0;
                        melds[meldCount][1] = tile;
                        if (((workHand[i] & 64) == 0)
                                && (((workHand[pos2] & 64) == 0) && ((workHand[pos3] & 64) == 0))) {
                            melds[meldCount][2] = 0;
                        } else {
                            melds[meldCount][2] = 1;
                        }
                        meldCount++;
                        workHand[i] = -1;
                        workHand[pos2] = -1;
                        workHand[pos3] = -1;
                    } else {
                        break;
                    }
                }
            }
            if (i == tileCount - 2) {
                mode = 1;
                return true;
            }
        }
        return false;
    }

    public void stopPlayer() {
        if (musicPlayer != null) {
            // stop() on a closed player throws. If stop() fails,
            // the player is still closed and the field cleared.
            if (musicPlayer.getState() != Player.CLOSED) {
                try {
                    musicPlayer.stop();
                } catch (MediaException ex) {
                    System.out.println("mp.stop() exception");
                }
                musicPlayer.close();
            }
            musicPlayer = null;
        }
    }

    public void playMedia(String resourceName, String mediaType) {
        stopPlayer();
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mediaType);
            musicPlayer.realize();
            musicPlayer.addPlayerListener(this);
            try {
                ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(100);
            } catch (Exception e) {
            }
            musicPlayer.start();
        } catch (IOException ee) {
        } catch (MediaException e) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Closes the player once playback ends so its resources are freed, and clears the field if
        // it still holds that player. The state check avoids closing twice: the host may have
        // closed it before it reports the end.
        if (event == PlayerListener.END_OF_MEDIA) {
            if (player.getState() != Player.CLOSED) {
                player.close();
            }
            if (musicPlayer == player) {
                musicPlayer = null;
            }
        }
    }

    /**
     * Scores each tile type whose tilesLeft entry is positive against the first 13 tiles of hand,
     * using the same rules as findWeakestTile. A candidate not in hand has count 0, so a run shape
     * adds 50. Ties keep the lower type. Returns -1 when no candidate scores above 0, such as lone
     * honors.
     */
    private int findBestDiscard(byte[] hand) {
        byte[] tileCounts = new byte[34];
        int bestScore = 0;
        int bestTileIndex = -1;
        for (int tileType = 0; tileType < 34; tileType++) {
            if (tilesLeft[tileType] > 0) {
                for (int i = 0; i < 34; i++) {
                    tileCounts[i] = 0;
                }
                for (int i = 0; i < 13; i++) {
                    tileCounts[hand[i] & 63]++;
                }
                int tile = tileType;
                int score = 0;
                int value = tile % 9 + 1;
                if (tile > 26) {
                    score = 0;
                } else {
                    score = tile % 9 + 1;
                    if (score > 5) {
                        score = 10 - score;
                    }
                }
                if (tileCounts[tile] == 2) {
                    score += 10;
                } else if (tileCounts[tile] == 3) {
                    score += 30;
                }
                if (tile < 27) {
                    int neighborCount = 0;
                    if (value >= 3 && tileCounts[tile - 1] > 0 && tileCounts[tile - 2] > 0) {
                        neighborCount++;
                    } else if (value <= 7 && tileCounts[tile + 1] > 0 && tileCounts[tile + 2] > 0) {
                        neighborCount++;
                    } else if (value >= 2 && value <= 8 && tileCounts[tile - 1] > 0 && tileCounts[tile + 1] > 0) {
                        neighborCount++;
                    }
                    if (tileCounts[tile] == neighborCount + 1) {
                        score += neighborCount * 10;
                    } else {
                        score += neighborCount * 50;
                    }
                    if (neighborCount == 0) {
                        if (value >= 2 && tileCounts[tile - 1] > 0) {
                            if (value == 2 || value == 9) {
                                score += 5;
                            } else {
                                score += 10;
                            }
                        }
                        if (value <= 8 && tileCounts[tile + 1] > 0) {
                            if (value == 8 || value == 1) {
                                score += 5;
                            } else {
                                score += 10;
                            }
                        }
                        if (value >= 3 && tileCounts[tile - 2] > 0) {
                            score += 5;
                        }
                        if (value <= 7 && tileCounts[tile + 2] > 0) {
                            score += 5;
                        }
                    }
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestTileIndex = tileType;
                }
            }
        }
        return bestTileIndex;
    }

    private int findWeakestTile(byte[] hand) {
        byte[] tileCounts = new byte[34];
        int[] tileScores = new int[14];
        for (int i = 0; i < 34; i++) {
            tileCounts[i] = 0;
        }
        for (int i = 0; i < 14; i++) {
            tileCounts[hand[i] & 63]++;
        }
        for (int idx = 0; idx < 14; idx++) {
            int tile = hand[idx] & 63;
            int score = 0;
            int value = tile % 9 + 1;
            if (tile > 26) {
                score = 0;
            } else {
                score = tile % 9 + 1;
                if (score > 5) {
                    score = 10 - score;
                }
            }
            if (tileCounts[tile] == 2) {
                score += 10;
            } else if (tileCounts[tile] == 3) {
                score += 30;
            }
            if (tile < 27) {
                int neighborCount = 0;
                if (value >= 3 && tileCounts[tile - 1] > 0 && tileCounts[tile - 2] > 0) {
                    neighborCount++;
                } else if (value <= 7 && tileCounts[tile + 1] > 0 && tileCounts[tile + 2] > 0) {
                    neighborCount++;
                } else if (value >= 2 && value <= 8 && tileCounts[tile - 1] > 0 && tileCounts[tile + 1] > 0) {
                    neighborCount++;
                }
                if (tileCounts[tile] == neighborCount + 1) {
                    score += neighborCount * 10;
                } else {
                    score += neighborCount * 50;
                }
                if (neighborCount == 0) {
                    if (value >= 2 && tileCounts[tile - 1] > 0) {
                        if (value == 2 || value == 9) {
                            score += 5;
                        } else {
                            score += 10;
                        }
                    }
                    if (value <= 8 && tileCounts[tile + 1] > 0) {
                        if (value == 8 || value == 1) {
                            score += 5;
                        } else {
                            score += 10;
                        }
                    }
                    if (value >= 3 && tileCounts[tile - 2] > 0) {
                        score += 5;
                    }
                    if (value <= 7 && tileCounts[tile + 2] > 0) {
                        score += 5;
                    }
                }
            }
            tileScores[idx] = score;
        }
        int weakestIndex = 0;
        for (int idx = 0; idx < 14; idx++) {
            if (tileScores[idx] < tileScores[weakestIndex]) {
                weakestIndex = idx;
            }
        }
        return weakestIndex;
    }

    // Collects the scoring patterns of the given player's hand into yakuList
    // (yakuCount entries) and counts bonus tiles into bonusCount.
    private void evaluateYaku(int player) {
        boolean flag = false;
        bonusCount = 0;
        if (mode == 3) {
            yakuCount = 1;
            yakuList[0] = 4;
            return;
        }
        if (player == 0) {
            // openMeldCount must not exceed 4, the length of meldCodes. Unpacked melds are appended
            // after the meldCount rows already present, and meldCount stays raised after return.
            // meldCount must stay within the seven rows of melds.
            for (int i = 0; i < openMeldCount; i++) {
                switch (meldCodes[i] >> 24 & 255) {
                    case 3:
                        melds[meldCount][0] = 0;
                        melds[meldCount][1] = meldCodes[i] >> 16 & 63;
                        melds[meldCount][2] = 1;
                        meldCount++;
                        break;
                    case 4:
                        melds[meldCount][0] = 1;
                        melds[meldCount][1] = meldCodes[i] & 63;
                        melds[meldCount][2] = 1;
                        meldCount++;
                        break;
                    case 5:
                        melds[meldCount][0] = 2;
                        melds[meldCount][1] = meldCodes[i] & 63;
                        melds[meldCount][2] = 1;
                        meldCount++;
                        break;
                    case 6:
                        melds[meldCount][0] = 2;
                        melds[meldCount][1] = meldCodes[i] & 63;
                        melds[meldCount][2] = 0;
                        meldCount++;
                        break;
                }
            }
            // sort melds by their tile
            for (int i = 0; i < meldCount - 1; i++) {
                for (int j = i + 1; j < meldCount; j++) {
                    if (melds[i][1] > melds[j][1]) {
                        int k = melds[i][0];
                        melds[i][0] = melds[j][0];
                        melds[j][0] = k;
                        k = melds[i][1];
                        melds[i][1] = melds[j][1];
                        melds[j][1] = k;
                        k = melds[i][2];
                        melds[i][2] = melds[j][2];
                        melds[j][2] = k;
                    }
                }
            }
        }
        if ((dealerSeat ^ player) == 0
                && drawsLeft == 37) {
            yakuCount = 1;
            yakuList[0] = 0;
            return;
        }
        if ((dealerSeat ^ player) == 1
                && drawsLeft == 37
                && lastDrawFlag == 0) {
            yakuCount = 1;
            yakuList[0] = 1;
            return;
        }
        if ((dealerSeat ^ player) == 1
                && drawsLeft == 37
                && lastDrawFlag == 1) {
            yakuCount = 1;
            yakuList[0] = 2;
            return;
        }
        if (mode == 1) {
            int l = pairTile & 63;
            if (l < 9) {
                int i = (l % 9 + 1) * 2;
                for (int i1 = 0; i1 < meldCount; i1++) {
                    int j = melds[i1][1] & 63;
                    if (j >= 9) {
                        i = -1;
                        break;
                    }
                    int k = j % 9 + 1;
                    switch (melds[i1][0]) {
                        case 0:
                            i += k * 3 + 3;
                            break;
                        case 1:
                            i += k * 3;
                            break;
                        case 2:
                            i += k * 4;
                            break;
                    }
                }
                if (i >= 100) {
                    yakuCount = 1;
                    yakuList[0] = 3;
                    return;
                }
            }
        }
        if (mode == 1 && (flags[player] & 1) == 0) {
            int ai[] = new int[9];
            for (int j = 0; j < 9; j++) {
                ai[j] = 0;
            }
            if ((pairTile & 63) < 9) {
                ai[(pairTile & 63) % 9] = 2;
                for (int j = 0; j < meldCount && (melds[j][1] & 63) < 9; j++) {
                    int k = (melds[j][1] & 63) % 9;
                    if (melds[j][0] == 0) {
                        ai[k]++;
                        ai[k + 1]++;
                        ai[k + 2]++;
                    } else {
                        if (melds[j][0] != 1) {
                            break;
                        }
                        ai[k] += 3;
                    }
                }
                boolean flag1 = true;
                for (int k = 0; k < 9 && flag1; k++) {
                    if (k == 0 || k == 8) {
                        if (ai[k] < 3) {
                            flag1 = false;
                        }
                    } else if (ai[k] < 1) {
                        flag1 = false;
                    }
                }
                if (flag1) {
                    yakuCount = 1;
                    yakuList[0] = 5;
                    return;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int k = pairTile & 63;
            if (k != 18 && k != 22 && k != 24 && k != 26 && k != 33) {
                flag = false;
            } else {
                for (int j = 0; j < meldCount; j++) {
                    if (melds[j][0] == 0) {
                        flag = false;
                        break;
                    }
                    int i = melds[j][1] & 63;
                    if (i != 18 && i != 22 && i != 24 && i != 26 && i != 33) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    yakuCount = 1;
                    yakuList[0] = 6;
                    return;
                }
            }
        }
        if (mode == 2) {
            flag = true;
            for (int i1 = 0; i1 < meldCount; i1++) {
                if (melds[i1][0] != 3 || (melds[i1][1] & 63) != 10 + i1) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                yakuCount = 1;
                yakuList[0] = 7;
                return;
            }
        }
        if (mode == 1) {
            int j = pairTile & 63;
            if ((j % 9 == 0 || j % 9 == 8) && j < 27) {
                flag = true;
                for (int i2 = 0; i2 < meldCount; i2++) {
                    if (melds[i2][0] == 0) {
                        flag = false;
                        break;
                    }
                    int l1 = melds[i2][1] & 63;
                    if ((l1 % 9 != 0 && l1 % 9 != 8) || l1 >= 27) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    yakuCount = 1;
                    yakuList[0] = 8;
                    return;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int i2 = pairTile & 63;
            if (i2 != 19 && i2 != 20 && i2 != 21 && i2 != 23 && i2 != 25
                    && i2 != 32) {
                flag = false;
            } else {
                for (int j2 = 0; j2 < meldCount; j2++) {
                    int l2 = melds[j2][1] & 63;
                    if (melds[j2][0] == 0) {
                        if (l2 != 19) {
                            flag = false;
                            break;
                        }
                    } else if (l2 != 19 && l2 != 20 && l2 != 21 && l2 != 23
                            && l2 != 25 && l2 != 32) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    yakuCount = 1;
                    yakuList[0] = 9;
                    return;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            for (int j2 = 0; j2 < meldCount; j2++) {
                if (melds[j2][0] == 0
                        || (melds[j2][1] & 63) < 27
                        || (melds[j2][1] & 63) > 30) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                yakuCount = 1;
                yakuList[0] = 14;
                return;
            }
        }
        if (mode == 1 && (pairTile & 63) > 26 && (pairTile & 63) < 31) {
            int k2 = 0;
            for (int l3 = 0; l3 < meldCount; l3++) {
                if (melds[l3][0] == 0) {
                    continue;
                }
                if ((melds[l3][1] & 63) > 26 && (melds[l3][1] & 63) < 31) {
                    k2++;
                }
            }
            if (k2 >= 3) {
                yakuCount = 1;
                yakuList[0] = 15;
                return;
            }
        }
        if (mode == 1) {
            int l2 = 0;
            for (int i3 = 0; i3 < meldCount; i3++) {
                if (melds[i3][0] == 0) {
                    continue;
                }
                if ((melds[i3][1] & 63) > 30) {
                    l2++;
                }
            }
            if (l2 >= 3) {
                yakuCount = 1;
                yakuList[0] = 16;
                return;
            }
        }
        if (mode == 1 && (pairTile & 63) > 26 || mode == 2) {
            flag = true;
            for (int i3 = 0; i3 < meldCount; i3++) {
                if ((melds[i3][1] & 63) < 27) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                yakuCount = 1;
                yakuList[0] = 10;
                return;
            }
        }
        // Five is the full length of doraIndicators.
        if (player == 0 && indicatorCount == 5) {
            yakuCount = 1;
            yakuList[0] = 11;
            return;
        }
        if (mode == 1 && meldCount >= 4 && melds[0][0] != 0
                && (melds[0][1] & 63) < 27 && (melds[0][1] & 63) % 9 < 6) {
            flag = true;
            for (int j3 = 1; j3 < meldCount; j3++) {
                if (melds[j3][0] == 0
                        || (melds[j3][1] & 63) - (melds[0][1] & 63) != j3) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                yakuCount = 1;
                yakuList[0] = 12;
                return;
            }
        }
        if (mode == 1 && (flags[player] & 1) == 0 && meldCount >= 4
                && melds[0][0] != 0 && melds[1][0] != 0 && melds[2][0] != 0
                && melds[3][0] != 0 && melds[0][2] == 0 && melds[1][2] == 0
                && melds[2][2] == 0 && melds[3][2] == 0) {
            yakuCount = 1;
            yakuList[0] = 13;
            return;
        }
        yakuCount = 0;
        if ((flags[player] & 2) != 0) {
            yakuList[yakuCount] = 40;
            yakuCount++;
            if ((flags[player] & 4) == 0) {
                yakuList[yakuCount] = 39;
                yakuCount++;
            }
            if (mode == 1 && (pairTile & 63) < 27) {
                flag = true;
                for (int k3 = 0; k3 < meldCount; k3++) {
                    if (melds[k3][0] != 0) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    yakuList[yakuCount] = 37;
                    yakuCount++;
                }
            }
        }
        if (lastDrawFlag == 0 && (flags[player] & 1) == 0) {
            yakuList[yakuCount] = 38;
            yakuCount++;
        }
        int l3 = -1;
        boolean flag2 = false;
        flag = true;
        if (mode == 1) {
            int i4 = pairTile & 63;
            if (i4 > 26) {
                flag2 = true;
            } else {
                l3 = i4 / 9;
            }
        }
        for (int l4 = 0; l4 < meldCount; l4++) {
            int j4 = melds[l4][1] & 63;
            if (j4 > 26) {
                flag2 = true;
            } else if (l3 == -1) {
                l3 = j4 / 9;
            } else if (j4 / 9 != l3) {
                flag = false;
                break;
            }
        }
        if (flag) {
            if (flag2) {
                yakuList[yakuCount] = 19;
            } else {
                yakuList[yakuCount] = 17;
            }
            yakuCount++;
        }
        if (mode == 1) {
            flag2 = false;
            int l = pairTile & 63;
            if (l > 26 || l % 9 == 0 || l % 9 == 8) {
                boolean flag3 = true;
                if (l > 26) {
                    flag2 = true;
                }
                for (int i5 = 0; i5 < meldCount; i5++) {
                    if (melds[i5][0] == 0) {
                        if ((melds[i5][1] & 63) % 9 != 0
                                && (melds[i5][1] & 63) % 9 != 6) {
                            flag3 = false;
                            break;
                        }
                    } else if ((melds[i5][1] & 63) > 26) {
                        flag2 = true;
                    } else if ((melds[i5][1] & 63) % 9 != 0
                            && (melds[i5][1] & 63) % 9 != 8) {
                        flag3 = false;
                        break;
                    }
                }
                if (flag3) {
                    if (flag2) {
                        yakuList[yakuCount] = 22;
                    } else {
                        yakuList[yakuCount] = 18;
                    }
                    yakuCount++;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int ai2[] = new int[3];
            int ai6[][] = new int[3][4];
            for (int j5 = 0; j5 < 3; j5++) {
                ai2[j5] = 0;
            }
            for (int j5 = 0; j5 < meldCount; j5++) {
                if (melds[j5][0] == 0) {
                    // Groups run start tiles' places in their suit (tile % 9) by suit (tile / 9)
                    // into three rows of four. Runs must start below index 27 so the row index
                    // stays within 0 to 2.
                    ai6[(melds[j5][1] & 63) / 9][ai2[(melds[j5][1] & 63) / 9]] = (melds[j5][1] & 63) % 9;
                    ai2[(melds[j5][1] & 63) / 9]++;
                }
            }
            for (int j5 = 0; j5 < 3; j5++) {
                if (ai2[j5] == 0) {
                    flag = false;
                }
            }
            if (flag) {
                boolean flag4 = false;
                for (int k5 = 0; k5 < ai2[0]; k5++) {
                    boolean flag5 = false;
                    boolean flag6 = false;
                    int k7 = ai6[0][k5];
                    for (int l7 = 0; l7 < ai2[1]; l7++) {
                        if (ai6[1][l7] == k7) {
                            flag5 = true;
                        }
                    }
                    for (int i8 = 0; i8 < ai2[2]; i8++) {
                        if (ai6[2][i8] == k7) {
                            flag6 = true;
                        }
                    }
                    if (flag5 && flag6) {
                        flag4 = true;
                        break;
                    }
                }
                if (flag4) {
                    yakuList[yakuCount] = 20;
                    yakuCount++;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int ai3[] = new int[3];
            int ai7[][] = new int[3][4];
            for (int l5 = 0; l5 < 3; l5++) {
                ai3[l5] = 0;
            }
            for (int l5 = 0; l5 < meldCount; l5++) {
                if (melds[l5][0] != 0 && (melds[l5][1] & 63) < 27) {
                    ai7[(melds[l5][1] & 63) / 9][ai3[(melds[l5][1] & 63) / 9]] = (melds[l5][1] & 63) % 9;
                    ai3[(melds[l5][1] & 63) / 9]++;
                }
            }
            for (int l5 = 0; l5 < 3; l5++) {
                if (ai3[l5] == 0) {
                    flag = false;
                }
            }
            if (flag) {
                boolean flag7 = false;
                for (int i6 = 0; i6 < ai3[0]; i6++) {
                    boolean flag8 = false;
                    boolean flag9 = false;
                    int i9 = ai7[0][i6];
                    for (int j9 = 0; j9 < ai3[1]; j9++) {
                        if (ai7[1][j9] == i9) {
                            flag8 = true;
                        }
                    }
                    for (int k9 = 0; k9 < ai3[2]; k9++) {
                        if (ai7[2][k9] == i9) {
                            flag9 = true;
                        }
                    }
                    if (flag8 && flag9) {
                        flag7 = true;
                        break;
                    }
                }
                if (flag7) {
                    yakuList[yakuCount] = 28;
                    yakuCount++;
                }
            }
        }
        if (mode == 1) {
            int i6 = 0;
            int j8 = 0;
            for (int k9 = 0; k9 < meldCount; k9++) {
                if (melds[k9][0] == 0) {
                    int i1 = melds[k9][1] & 63;
                    if (i1 / 9 > i6) {
                        i6 = i1 / 9;
                        j8 = 0;
                    }
                    if (i1 % 9 == j8) {
                        j8 += 3;
                        if (j8 == 9) {
                            break;
                        }
                    }
                }
            }
            if (j8 == 9) {
                yakuList[yakuCount] = 21;
                yakuCount++;
            }
        }
        if (mode == 1) {
            int j6 = pairTile & 63;
            if (j6 > 26 || j6 % 9 == 0 || j6 % 9 == 8) {
                flag = true;
                for (int k9 = 0; k9 < meldCount; k9++) {
                    if (melds[k9][0] == 0) {
                        flag = false;
                        break;
                    }
                    int l10 = melds[k9][1] & 63;
                    if (l10 >= 26 || l10 % 9 == 0 || l10 % 9 == 8) {
                        continue;
                    }
                    flag = false;
                    break;
                }
                if (flag) {
                    yakuList[yakuCount] = 23;
                    yakuCount++;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int j6 = 0;
            for (int k9 = 0; k9 < meldCount; k9++) {
                if (melds[k9][0] == 0) {
                    flag = false;
                } else if (melds[k9][0] == 2) {
                    j6++;
                }
            }
            if (flag) {
                yakuList[yakuCount] = 24;
                yakuCount++;
            }
            if (j6 >= 3) {
                yakuList[yakuCount] = 25;
                yakuCount++;
            }
        }
        if (mode == 1) {
            int k6 = 0;
            for (int i10 = 0; i10 < meldCount; i10++) {
                if (melds[i10][0] == 0) {
                    continue;
                }
                if (melds[i10][2] == 0) {
                    k6++;
                }
            }
            if (k6 >= 3) {
                yakuList[yakuCount] = 26;
                yakuCount++;
            }
        }
        if (mode == 1) {
            int l6 = 0;
            int k8 = -2;
            boolean flag10 = false;
            for (int l10 = 0; l10 < meldCount; l10++) {
                if (melds[l10][0] == 0) {
                    continue;
                }
                int i2 = melds[l10][1] & 63;
                if (i2 == k8 + 1) {
                    k8++;
                    l6++;
                } else {
                    if (i2 % 9 >= 7) {
                        continue;
                    }
                    k8 = i2;
                    l6 = 0;
                }
                if (l6 == 2) {
                    flag10 = true;
                    break;
                }
            }
            if (flag10) {
                yakuList[yakuCount] = 27;
                yakuCount++;
            }
        }
        if (mode == 1 && (pairTile & 63) > 30) {
            int i7 = 0;
            for (int l8 = 0; l8 < meldCount; l8++) {
                if (melds[l8][0] == 0) {
                    continue;
                }
                if ((melds[l8][1] & 63) > 30) {
                    i7++;
                }
            }
            if (i7 >= 2) {
                yakuList[yakuCount] = 30;
                yakuCount++;
            }
        }
        if (mode == 1) {
            // Adds 34 at most once. The loop breaks at the first non-run meld that is above 30, or
            // is 27 when dealerSeat equals player, or 28 otherwise.
            for (int j7 = 0; j7 < meldCount; j7++) {
                if (melds[j7][0] == 0) {
                    continue;
                }
                if ((melds[j7][1] & 63) > 30) {
                    yakuList[yakuCount] = 34;
                    yakuCount++;
                    break;
                }
                if (dealerSeat == player && (melds[j7][1] & 63) == 27) {
                    yakuList[yakuCount] = 34;
                    yakuCount++;
                    break;
                }
                if (dealerSeat != player && (melds[j7][1] & 63) == 28) {
                    yakuList[yakuCount] = 34;
                    yakuCount++;
                    break;
                }
            }
        }
        if (mode == 1) {
            int k7 = -1;
            for (int k10 = 0; k10 < meldCount; k10++) {
                if (melds[k10][0] != 0 || melds[k10][2] != 0) {
                    continue;
                }
                if ((melds[k10][1] & 63) == k7) {
                    yakuList[yakuCount] = 36;
                    yakuCount++;
                    break;
                }
                k7 = melds[k10][1] & 63;
            }
        }
        if (mode == 2) {
            yakuList[yakuCount] = 29;
            yakuCount++;
        }
        flag = true;
        if (mode == 1
                && ((pairTile & 63) > 26 || (pairTile & 63) % 9 == 0 || (pairTile & 63) % 9 == 8)) {
            flag = false;
        }
        if (flag) {
            for (int l7 = 0; l7 < meldCount; l7++) {
                int l11 = melds[l7][1] & 63;
                if (melds[l7][0] == 0) {
                    if (l11 % 9 == 0 || l11 % 9 == 6) {
                        flag = false;
                        break;
                    }
                } else if (l11 % 9 == 0 || l11 % 9 == 8 || l11 > 26) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                yakuList[yakuCount] = 35;
                yakuCount++;
            }
        }
        if (drawsLeft <= 1) {
            if (lastDrawFlag == 0) {
                yakuList[yakuCount] = 32;
                yakuCount++;
            } else {
                yakuList[yakuCount] = 31;
                yakuCount++;
            }
        }
        // count tiles matching the tile following each indicator
        for (int i8 = 0; i8 < indicatorCount; i8++) {
            // Steps to the next tile. Within a group of nine the last rank wraps to the first, and
            // 33 wraps to 27; others step up by one. Examples: 5 → 6, 8 → 0, 26 → 18, 33 → 27, 30
            // → 31. indicatorCount must not exceed 5, the length of doraIndicators and uraIndicators.
            int i11 = doraIndicators[i8] & 63;
            if (i11 < 27) {
                if (i11 % 9 == 8) {
                    i11 = i11 / 9 * 9;
                } else {
                    i11++;
                }
            } else if (i11 == 33) {
                i11 = 27;
            } else {
                i11++;
            }
            int j11 = -1;
            if ((flags[player] & 2) != 0) {
                j11 = uraIndicators[i8] & 63;
                if (j11 < 27) {
                    if (j11 % 9 == 8) {
                        j11 = j11 / 9 * 9;
                    } else {
                        j11++;
                    }
                } else if (j11 == 33) {
                    j11 = 27;
                } else {
                    j11++;
                }
            }
            if (mode == 1
                    && ((pairTile & 63) == i11 || (pairTile & 63) == j11)) {
                bonusCount += 2;
            }
            for (int k11 = 0; k11 < meldCount; k11++) {
                switch (melds[k11][0]) {
                    case 0:
                        if ((melds[k11][1] & 63) == i11
                                || (melds[k11][1] & 63) == j11) {
                            bonusCount++;
                        }
                        if ((melds[k11][1] & 63) + 1 == i11
                                || (melds[k11][1] & 63) + 1 == j11) {
                            bonusCount++;
                        }
                        if ((melds[k11][1] & 63) + 2 == i11
                                || (melds[k11][1] & 63) + 2 == j11) {
                            bonusCount++;
                        }
                        break;
                    case 1:
                        if ((melds[k11][1] & 63) == i11
                                || (melds[k11][1] & 63) == j11) {
                            bonusCount += 3;
                        }
                        break;
                    case 2:
                        if ((melds[k11][1] & 63) == i11
                                || (melds[k11][1] & 63) == j11) {
                            bonusCount += 4;
                        }
                        break;
                    case 3:
                        if ((melds[k11][1] & 63) == i11
                                || (melds[k11][1] & 63) == j11) {
                            bonusCount += 2;
                        }
                        break;
                }
            }
        }
    }

    public void drawScreen(Graphics g) {
        int drawSelf = 1;
        int drawOpponent = 1;
        String[] resultTexts = new String[]{"你胜利了", "你失败了"};
        String[] opponentResultTexts = new String[]{"我成功了", "对方胜利"};
        this.clearScreen(g, 0);
        if (this.state2 != 255 && this.state2 != 100) {
            if (this.state2 == 23) {
                this.setTextFont(this.largeFont);
                int boxWidth = this.charWidth * 6 + 16;
                int boxHeight = (this.lineHeight + 2) * 3 + 6;
                int boxX = (this.screenWidth - boxWidth) / 2;
                int boxY = (this.screenHeight - boxHeight) / 2;
                this.drawBox(g, boxX, boxY, boxWidth, boxHeight);
                g.setColor(0, 0, 0);
                g.setFont(this.textFont);
                g.drawString("第" + this.numberNames[this.counters[31]] + "名", (this.screenWidth - this.textFont.stringWidth("第" + this.numberNames[this.counters[31]] + "名")) / 2, boxY + 4, 16 | 4);
                g.drawString("总得分：", boxX + 8, boxY + this.lineHeight + 6, 16 | 4);
                // The total is totalScore divided by 100 with the fraction dropped, so 12345 shows
                // as 123.
                g.drawString(String.valueOf(this.totalScore / 100), boxX + boxWidth - this.textFont.stringWidth(String.valueOf(this.totalScore / 100)) - 8, boxY + this.lineHeight * 2 + 8, 16 | 4);
            } else if (this.state2 == 22 || this.state2 == 20 || this.state2 == 21) {
                // 关卡完成
                this.setTextFont(this.largeFont);
                g.setFont(this.textFont);
                g.setColor(255, 255, 255);
                g.drawString(this.countryNames[this.battleSlots[0] / 2] + "篇", (this.screenWidth - this.textFont.stringWidth(this.countryNames[this.battleSlots[0] / 2] + "篇")) / 2, 2, 16 | 4);
                g.drawString(this.heroTitles[this.battleSlots[0]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[0]])) / 2, this.screenHeight / 2 + 20, 16 | 4);
                this.setTextFont(this.smallFont);
                g.setFont(this.textFont);
                g.drawString("第 " + this.currentStage + " 关 完成", (this.screenWidth - this.textFont.stringWidth("第 " + this.currentStage + " 关 完成")) / 2, this.screenHeight / 2 - 20 - this.lineHeight, 16 | 4);
                g.drawImage(this.images[12], (this.screenWidth - this.images[12].getWidth()) / 2, (this.screenHeight - this.images[12].getHeight()) / 2, 20);
            } else if (this.state2 == 24) {
                g.drawImage(this.images[12 + this.activePlayer], 0, 0, 20);
                this.setTextFont(this.smallFont);
                g.setFont(this.textFont);
                g.setColor(0, 0, 128);
                g.fillRect(0, 40, 40, this.lineHeight);
                g.setColor(255, 255, 255);
                g.drawString(this.heroNames[this.battleSlots[this.activePlayer]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[this.activePlayer]])) / 2, 40, 16 | 4);
                this.setTextFont(this.largeFont);
                g.setFont(this.textFont);
                g.drawString(opponentResultTexts[this.activePlayer], (this.screenWidth - this.textFont.stringWidth(opponentResultTexts[this.activePlayer])) / 2, (this.screenHeight - this.lineHeight) / 2 + 15, 16 | 4);
            } else {
                int n;
                if (this.state2 == 16) {
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(255, 255, 255);
                    // XOR gives 0 when dealerSeat matches activePlayer and 1 otherwise,
                    // choosing between images 5 and 6.
                    g.drawImage(this.images[5 + (this.dealerSeat ^ this.activePlayer)], 0, 0, 20);
                    g.drawString(this.heroNames[this.battleSlots[this.activePlayer]], 40 - 3, 0, 16 | 4);
                    // 宝牌
                    g.setColor(0, 0, 255);
                    g.fillRect(0, 14, this.screenWidth, 36);
                    for (int col = 0; col < (this.screenWidth + 8) / 16; col++) {
                        for (int row = 0; row < 2; row++) {
                            g.drawImage(this.images[0], col * 16, 16 + row * 16, 20);
                        }
                    }
                    g.setColor(255, 255, 255);
                    g.drawString("宝牌", 0, 32, 16 | 4);
                    // 番种，按页显示
                    int first = this.counters[46] * this.rowsPerPage;
                    int last = first + this.rowsPerPage;
                    if (last > this.counters[44]) {
                        last = this.counters[44];
                    }
                    int x;
                    for (int line = first; line < last; line++) {
                        if (this.counters[44] - line == 2 && this.bonusCount > 0) {
                            g.drawString("宝牌", 2, 50 + 2 + this.lineHeight * (line - first), 16 | 4);
                            x = this.screenWidth - 2 - this.textFont.stringWidth(this.bonusCount + "番");
                            g.drawString(this.bonusCount + "番", x, 50 + this.lineHeight * (line - first) + 2, 16 | 4);
                        } else if (this.counters[44] - line == 1) {
                            g.drawString(this.handScore + "番" + "  " + this.bestScore + "点", 2, this.screenHeight - this.lineHeight, 16 | 4);
                        } else {
                            g.drawString(this.fanNames[this.yakuList[line]], 2, 50 + this.lineHeight * (line - first) + 2, 16 | 4);
                            // Flag bit 2 of the active player picks which table supplies the fan
                            // value, fanPoints or fanCounts. The same bit decides below whether
                            // indicators are drawn as pairs.
                            if ((this.flags[this.activePlayer] & 2) != 0) {
                                x = this.screenWidth - 2 - this.textFont.stringWidth(this.fanPoints[this.yakuList[line]] + "番");
                                g.drawString(this.fanPoints[this.yakuList[line]] + "番", x, 50 + this.lineHeight * (line - first) + 2, 16 | 4);
                            } else {
                                x = this.screenWidth - 2 - this.textFont.stringWidth(this.fanCounts[this.yakuList[line]] + "番");
                                g.drawString(this.fanCounts[this.yakuList[line]] + "番", x, 50 + this.lineHeight * (line - first) + 2, 16 | 4);
                            }
                        }
                    }
                    // 手牌
                    if (this.activePlayer == 0) {
                        for (int t = 0; t <= 13 - this.openMeldCount * 3; t++) {
                            if ((this.hands[0][t] & 64) != 0) {
                                this.drawTile(g, this.hands[0][t] & 63, t * 9, 16);
                            }
                        }
                        if (this.openMeldCount != 0) {
                            for (int meld = 0; meld < this.openMeldCount; meld++) {
                                switch ((this.meldCodes[meld] >> 24) & 255) {
                                    case 3:
                                        for (int t = 0; t < 3; t++) {
                                            this.drawTile(g, (this.meldCodes[meld] >> 8 * (2 - t)) & 255, 104 - meld * 27 + t * 6, 16);
                                        }
                                        break;
                                    case 4:
                                        for (int t = 0; t < 3; t++) {
                                            this.drawTile(g, this.meldCodes[meld] & 255, 104 - meld * 27 + t * 6, 16);
                                        }
                                        break;
                                    case 5:
                                        for (int t = 0; t < 4; t++) {
                                            this.drawTile(g, this.meldCodes[meld] & 255, 104 - meld * 27 + t * 4, 16);
                                        }
                                        break;
                                    case 6:
                                        for (int t = 0; t < 4; t++) {
                                            if (t == 0 || t == 3) {
                                                this.drawTile(g, this.meldCodes[meld] & 255, 104 - meld * 27 + t * 4, 16);
                                            } else {
                                                this.drawTile(g, 34, 104 - meld * 27 + t * 4, 16);
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } else {
                        for (int t = 0; t <= 13; t++) {
                            if ((this.hands[1][t] & 64) != 0) {
                                this.drawTile(g, this.hands[1][t] & 63, t * 9, 16);
                            }
                        }
                    }
                    // With the flag set, each indicator slot shows two tiles, from doraIndicators and
                    // uraIndicators, 18 px apart. Slots are capped at the five entries those arrays
                    // hold.
                    if ((this.flags[this.activePlayer] & 2) != 0) {
                        for (int t = 0; t < this.indicatorCount; t++) {
                            x = t * 18 + 32;
                            this.drawTile(g, this.doraIndicators[t] & 127, x, 32);
                            this.drawTile(g, this.uraIndicators[t] & 127, x + 9, 32);
                        }
                    } else {
                        for (int t = 0; t < this.indicatorCount; t++) {
                            x = t * 9;
                            this.drawTile(g, this.doraIndicators[t] & 127, x + 32, 32);
                        }
                    }
                } else if (this.state2 == 18 || this.state2 == 19) {
                    g.drawImage(this.images[12 + this.counters[30]], 0, 0, 20);
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(0, 0, 128);
                    g.fillRect(0, 40, 40, this.lineHeight);
                    g.setColor(255, 255, 255);
                    g.drawString(this.heroNames[this.battleSlots[this.counters[30]]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[this.counters[30]]])) / 2, 40, 16 | 4);
                    this.setTextFont(this.largeFont);
                    g.setFont(this.textFont);
                    g.drawString(resultTexts[this.counters[30]], (this.screenWidth - this.textFont.stringWidth(resultTexts[this.counters[30]])) / 2, (this.screenHeight - this.lineHeight) / 2 + 15, 16 | 4);
                } else {
                    g.drawImage(this.images[50], 0, 0, 20);
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(255, 255, 255);
                    g.drawString("剩" + this.drawsLeft, this.screenWidth - this.textFont.stringWidth("剩" + this.drawsLeft), (this.screenHeight - this.lineHeight) / 2, 16 | 4);
                    g.drawImage(this.images[8], 0, this.screenHeight / 2 - 3, 20);
                    g.drawString(this.leftScore + "", 7, (this.screenHeight - this.lineHeight) / 2, 16 | 4);
                    g.drawImage(this.images[7], 10 + 1 + this.textFont.stringWidth(" "), this.screenHeight / 2 - 3, 20);
                    g.drawString(this.enemyScore + "", 10 + 1 + this.textFont.stringWidth(" ") + 7, (this.screenHeight - this.lineHeight) / 2, 16 | 4);
                    g.drawImage(this.images[5 + this.dealerSeat], (10 + 1 + this.textFont.stringWidth(" ")) * 2, (this.screenHeight - this.images[5 + this.dealerSeat].getHeight()) / 2, 20);
                    if ((this.flags[1] & 2) != 0) {
                        g.drawImage(this.images[9], this.screenWidth - 25, (this.screenHeight - this.lineHeight) / 2 - 8, 20);
                    }
                    if ((this.flags[0] & 2) != 0) {
                        g.drawImage(this.images[9], this.screenWidth - 25, (this.screenHeight + this.lineHeight) / 2 + 3, 20);
                    }
                    g.drawImage(this.images[14], this.screenWidth - 25, (this.screenHeight + this.lineHeight) / 2 + 10, 20);
                    g.drawImage(this.images[15], this.screenWidth - 25, (this.screenHeight - this.lineHeight) / 2 - 32, 20);

                    // 对家手牌
                    g.drawImage(this.images[22], this.screenWidth + this.cardOffsets[1] + (117 - this.counters[20] * 9), 0, 24);
                    // 自家手牌
                    for (int t = 0; t < 13 - this.openMeldCount * 3; t++) {
                        if ((this.hands[0][t] & 64) != 0) {
                            // Hand tiles are pushed right by openMeldCount * 3 tile widths of 9 px,
                            // leaving room for the melds drawn at n * 27 from the left. With one
                            // meld, hand tile 0 lands at x 27.
                            this.drawTile(g, this.hands[0][t] & 63, (t + this.openMeldCount * 3) * 9 + this.cardOffsets[0], this.screenHeight - 13);
                        }
                    }

                    // 废弃堆
                    for (n = 0; n < 19; n++) {
                        if ((this.discardPile[0][n] & 64) != 0) {
                            this.drawTile(g, this.discardPile[0][n] & 63, n % 10 * 9, this.screenHeight / 2 + 11 + n / 10 * 13);
                        }
                        if ((this.discardPile[1][n] & 64) != 0) {
                            this.drawTile(g, this.discardPile[1][n] & 63, (10 - n % 10) * 9 - 9, this.screenHeight / 2 - 24 - n / 10 * 13);
                        }
                    }
                    // 自家亮出的组合
                    if (this.openMeldCount != 0) {
                        for (n = 0; n < this.openMeldCount; n++) {
                            switch ((this.meldCodes[n] >> 24) & 255) {
                                case 3:
                                    for (int t = 0; t < 3; t++) {
                                        this.drawTile(g, (this.meldCodes[n] >> 8 * (2 - t)) & 255, n * 27 + t * 6 + this.cardOffsets[0], this.screenHeight - 13);
                                    }
                                    break;
                                case 4:
                                    for (int t = 0; t < 3; t++) {
                                        this.drawTile(g, this.meldCodes[n] & 255, n * 27 + t * 6 + this.cardOffsets[0], this.screenHeight - 13);
                                    }
                                    break;
                                case 5:
                                    for (int t = 0; t < 4; t++) {
                                        this.drawTile(g, this.meldCodes[n] & 255, n * 27 + t * 4 + this.cardOffsets[0], this.screenHeight - 13);
                                    }
                                    break;
                                case 6:
                                    for (int t = 0; t < 4; t++) {
                                        if (t == 0 || t == 3) {
                                            this.drawTile(g, this.meldCodes[n] & 255, n * 27 + t * 4 + this.cardOffsets[0], this.screenHeight - 13);
                                        } else {
                                            this.drawTile(g, 34, n * 27 + t * 4 + this.cardOffsets[0], this.screenHeight - 13);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    // 自家摸牌
                    if ((this.hands[0][13 - this.openMeldCount * 3] & 64) != 0) {
                        this.drawTile(g, this.hands[0][13 - this.openMeldCount * 3] & 63, 121 + this.cardOffsets[0], this.screenHeight - 13);
                    }

                    // 对家摸牌，未亮明时显示背面
                    if ((this.hands[1][13] & 64) != 0) {
                        if ((this.hands[1][13] & 128) != 0) {
                            this.drawTile(g, this.hands[1][13] & 63, this.screenWidth - 12 - 13 * 9 + this.cardOffsets[1] - 4, 0);
                        } else {
                            this.drawTile(g, 34, this.screenWidth - 12 - 13 * 9 + this.cardOffsets[1] - 4, 0);
                        }
                    }
                    // 可选动作菜单
                    if (this.state2 == 10 || this.state2 == 12) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        byte bits = this.actionFlags;
                        int actionCount = 0;
                        // Only the low seven bits of actionFlags are read, one per actionNames entry.
                        // The menu gets one row per set bit plus a final cancel row. With bits
                        // 0b0011000 set, that is two actions plus cancel, three rows.
                        for (int b = 0; b < 7; b++) {
                            if ((bits & 1) != 0) {
                                actionCount++;
                            }
                            bits >>= 1;
                        }
                        int menuX = this.screenWidth - (this.charWidth * 3 + 8);
                        int menuY = (this.screenHeight - (this.lineHeight + 2) * (actionCount + 1) - 6) / 2;
                        int menuWidth = this.charWidth * 3 + 8;
                        this.drawBox(g, menuX, menuY, menuWidth, (this.lineHeight + 2) * (actionCount + 1) + 6);
                        int line = 0;
                        bits = this.actionFlags;
                        g.setColor(255, 174, 174);
                        // menuCursor counts visible menu rows, not action indexes, so row 0 is
                        // the lowest set bit. The cancel row's index equals the number of set
                        // bits.
                        g.fillRect(menuX + 3, menuY + 3 + this.menuCursor * (this.lineHeight + 2), this.charWidth * 3 + 3, this.lineHeight + 3);
                        g.setColor(0, 0, 0);
                        for (n = 0; n < 7; n++) {
                            if ((bits & 1) != 0) {
                                g.drawString(this.actionNames[n], menuX + (menuWidth - this.textFont.stringWidth(this.actionNames[n])) / 2, menuY + 4 + line * (this.lineHeight + 2), 16 | 4);
                                line++;
                            }
                            bits >>= 1;
                        }
                        g.drawString("取  消", menuX + (menuWidth - this.textFont.stringWidth("取  消")) / 2, menuY + 4 + line * (this.lineHeight + 2), 16 | 4);
                    }
                    // 自家光标
                    if (this.activePlayer == 0 && this.state2 == 4) {
                        if (this.awaitingChoice) {
                            if (this.choiceIndex == 0) {
                                this.awaitingChoice = false;
                                this.pendingCall = 0;
                                this.keyHold = 0;
                                this.actionPending = false;
                                this.introPlaying = false;
                                this.nextState = 1;
                            } else if (this.choiceIndex == 1) {
                                this.isTurnOver = false;
                                this.awaitingChoice = false;
                            }
                        }
                        if (this.counters[18] == 0) {
                            if (this.counters[48] == 1) {
                                if (this.candidateIndexes[this.counters[49]] == 13 - this.openMeldCount * 3) {
                                    g.drawImage(this.images[10], 121 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                                } else {
                                    g.drawImage(this.images[10], (this.candidateIndexes[this.counters[49]] + this.openMeldCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                                }
                            } else if (this.counters[0] == 13 - this.openMeldCount * 3) {
                                g.drawImage(this.images[10], 121 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                            } else {
                                g.drawImage(this.images[10], (this.counters[0] + this.openMeldCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                            }
                        }
                        if (this.isTurnOver) {
                            this.drawConfirmDialog(g);
                        }
                    }
                    if (this.state2 == 4 && this.activePlayer == 0 && (this.flags[this.activePlayer] & 2) == 0 && this.cardOffsets[0] != 0) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        g.setColor(255, 255, 255);
                        if (this.isTurnOver) {
                            this.drawConfirmDialog(g);
                        }
                    }
                    if (this.state2 == 7) {
                        this.setTextFont(this.largeFont);
                        g.setFont(this.textFont);
                        this.drawBox(g, (this.screenWidth - (this.charWidth * 3 + 8)) / 2, (this.screenHeight - (this.lineHeight + 8)) / 2, this.charWidth * 3 + 8, this.lineHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString("流  局", (this.screenWidth - this.textFont.stringWidth("流  局")) / 2, (this.screenHeight - this.lineHeight) / 2, 16 | 4);
                    }
                    if (this.state2 == 17) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        this.drawBox(g, 40, 10, this.charWidth * 4 + 8, this.lineHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString(this.listenHints[this.counters[1]], 40 + 4, 10 + 4, 16 | 4);
                        int boxY = this.screenHeight - (this.lineHeight + 8) - 10;
                        int boxOffset = 40 + (this.charWidth * 4 + 8);
                        this.drawBox(g, this.screenWidth - boxOffset, boxY, this.charWidth * 4 + 8, this.lineHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString(this.listenHints[this.counters[0]], this.screenWidth - boxOffset + 4, boxY + 4, 16 | 4);
                    }
                    if (this.state2 == 11) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        int opponentWidth = this.textFont.stringWidth("分数:" + this.scores[1]);
                        int selfWidth = this.textFont.stringWidth("分数:" + this.scores[0]);
                        this.drawBox(g, 40, 10, opponentWidth + 8, this.lineHeight + 8);
                        this.drawBox(g, this.screenWidth - 50 - selfWidth, this.screenHeight - (this.lineHeight + 8) - 10, selfWidth + 8, this.lineHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString("分数:" + this.scores[1], 40 + 4, 10 + 4, 16 | 4);
                        g.drawString("分数:" + this.scores[0], this.screenWidth - 50 + 4 - selfWidth, this.screenHeight - (this.lineHeight + 8) - 10 + 4, 16 | 4);
                    }
                    if (this.state2 == 13 || this.state2 == 15) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        drawSelf = 0;
                        drawOpponent = 0;
                        int boxWidth = this.screenWidth - 40;
                        int boxHeight = this.images[12].getHeight() + this.lineHeight;
                        String message = this.battleMessages[this.battleSlots[this.activePlayer]][this.currentAction];
                        int boxX;
                        int boxY;
                        // 自家
                        if (this.activePlayer == 0) {
                            boxX = 0;
                            boxY = this.screenHeight - boxHeight;
                            drawSelf = 1;
                        }
                        // 对家
                        else {
                            boxX = 40;
                            boxY = 0;
                            drawOpponent = 1;
                        }
                        this.drawBox(g, boxX, boxY, boxWidth, boxHeight);
                        g.setColor(0, 0, 0);
                        g.drawString(this.actionNames[this.currentAction] + "！", boxX + 4, boxY + 4, 16 | 4);
                        int line = 1;
                        // 按框宽折行显示台词
                        while (message.length() > 0) {
                            for (n = 1; n <= message.length() && this.textFont.stringWidth(message.substring(0, n)) <= boxWidth - 8; ) {
                                n++;
                            }
                            g.drawString(message.substring(0, n - 1), boxX + 4, boxY + 4 + (this.lineHeight + 2) * line, 16 | 4);
                            message = message.substring(n - 1);
                            line++;
                        }
                    }

                    if (this.state2 == 17 || this.state2 == 11 || this.state2 == 13 || this.state2 == 15) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        if (drawSelf != 0) {
                            g.drawImage(this.images[12], this.screenWidth - this.images[12].getWidth(), this.screenHeight - this.images[12].getHeight() - this.lineHeight, 20);
                            g.setColor(0, 0, 128);
                            g.fillRect(this.screenWidth - this.images[12].getWidth(), this.screenHeight - this.images[12].getHeight() - this.lineHeight + 40, 40, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString(this.heroNames[this.battleSlots[0]], this.screenWidth - this.images[12].getWidth() + (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[0]])) / 2, this.screenHeight - this.images[12].getHeight() - this.lineHeight + 40, 16 | 4);
                        }
                        if (drawOpponent != 0) {
                            g.drawImage(this.images[13], 0, 0, 20);
                            g.setColor(0, 0, 128);
                            g.fillRect(0, 40, 40, this.lineHeight);
                            g.setColor(255, 255, 255);
                            g.drawString(this.heroNames[this.battleSlots[1]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[1]])) / 2, 40, 16 | 4);
                        }

                    }
                    // 标出参与组合的手牌
                    if (this.state2 == 14) {
                        int tileCount = 2;
                        switch (this.currentAction) {
                            case 3:
                                n = this.chowPositions[this.counters[0]];
                                break;
                            case 4:
                                n = this.pongPositions;
                                break;
                            case 5:
                                n = this.kongPositions;
                                tileCount = 3;
                                break;
                            case 6:
                                n = this.concealedKongPositions[this.counters[0]];
                                tileCount = 4;
                                break;
                            default:
                                break;
                        }

                        while (tileCount > 0) {
                            tileCount--;
                            if (this.counters[18] == 0) {
                                g.drawImage(this.images[10], (((n >> 8 * tileCount) & 255) + this.openMeldCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                            }
                        }
                    }
                    // 光标闪烁
                    if (this.counters[19]++ > 1) {
                        this.counters[19] = 0;
                        this.counters[18] ^= 1;
                    }
                }
            }
        }
    }
}
