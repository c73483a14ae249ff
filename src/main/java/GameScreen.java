import com.hellomoto.fullscreen.FullCn;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCn implements Runnable, PlayerListener {
    private marj callback;
    int screenWidth;
    int screenHeight;
    /**
     * Starts at the same code, 67, as the first letter of every default playerNames entry.
     */
    int nameLetter = 67;
    int nameLength = 5;
    /**
     * Phase values run 0..8 with no gaps. Any code that treats them as a dense range breaks if a
     * value is skipped or reused.
     */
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
    /**
     * Each BIT_ value is a distinct power of two, so several can share one int without overlap.
     * For example, BIT_1 | BIT_4 | BIT_16 is 21, and (21 & BIT_4) != 0 holds.
     */
    static final short BIT_8 = 8;
    static final short BIT_4 = 4;
    static final short BIT_2 = 2;
    static final short BIT_1 = 1;
    static final short BIT_16 = 16;
    static final short BIT_32 = 32;
    static final short BIT_64 = 64;
    public boolean needsRedraw = false;
    public boolean gameOver = false;
    public boolean isRunning = true;
    public boolean actionPending = false;
    public boolean awaitingChoice = false;
    public boolean soundOn = true;
    public boolean battleStarted = false;
    public boolean introPlaying = false;
    public int dealerSeat;
    public int state;
    public int turnCount;
    public int playerCount;
    public int cursorX;
    public int choiceIndex;
    public int cursorY;
    public int frameDelay;
    public int cardSlots;
    public int offsetStep;
    public int losses;
    public int gold;
    public int energy;
    public int loadCount;
    public int loadProgress;
    public int discardCount;
    public int animFrame;
    public int animSpeed;
    public int menuSelection;
    public int menuCount;
    public int charsPerLine;
    public int lineCount;
    public int stepCount;
    public int damage;
    public int dealtCount;
    public int charCount;
    public int scrollX;
    public int selectedHeroIndex;
    public int heroCount;
    public int toastTimer;
    public int scrollY;
    public int leftScore;
    public int enemyScore;
    public int gameType;
    public int roundCount;
    public int rankScore;
    public int bestScore;
    public int[] handTiles;
    public int currentPlayer;
    public int lastDrawFlag;
    public int pairTile;
    public int meldCount;
    public int activeSlot;
    public int[] scoreTable;
    public int[] cardOffsets;
    public int totalFan;
    /**
     * Sized to 3, the same as countryNames.
     */
    public int[] reserveSlots = new int[3];
    public int[] counters = new int[4];
    public int comboKey;
    public int comboCount;
    public int frameCount = 0;
    public int tickCount = 0;
    public int textX;
    public int textY;
    /**
     * Sized to 5, matching numberNames, playerNames, discards and discardFlags.
     */
    public int[] cardsBuffer = new int[5];
    public boolean turnOver;
    public boolean turnActive;
    public int fanCount = 0;
    /**
     * Sized to 14, the row length of boardCards.
     */
    public int[] handValues = new int[14];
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
    // points per entry of fanNames, two scoring variants
    public int[] fanPoints = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 6, 3, 3, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * fanPoints and fanCounts line up with fanNames by index, so all three hold 42 entries.
     * Adding, removing or reordering a name means editing both arrays at the same position. In
     * fanCounts, indices 37, 39, 40 and 41 are 0 while fanPoints gives each of them 1.
     */
    public int[] fanCounts = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 5, 2, 2, 1, 1, 1, 2, 2, 2, 2,
            2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0};
    public int handScore;
    public int bonusScore;
    public int doraCount;
    public int pointTotal;
    /**
     * Holds 7 groups of 3 ints each.
     */
    public int[][] melds = new int[7][3];
    public int meldIndex;
    public int[] tileOrder = new int[30];
    /**
     * Two rows of 14 bytes each, one row per seat. seatFlags and flagBuffer also hold 2 entries
     * each.
     */
    private byte[][] boardCards = new byte[2][14];
    /**
     * Two rows of 19 bytes, one per seat, in parallel with boardCards.
     */
    private byte[][] discardPile = new byte[2][19];
    private byte[] discards = new byte[5];
    private byte[] discardFlags = new byte[5];
    /**
     * One byte counter per index 0..33, so any index of 34 or more is out of bounds.
     */
    private byte[] cardUses = new byte[34];
    private byte dealer;
    private byte currentSeat;
    private byte activePlayer;
    private byte[] flags;
    private byte readyState;
    private byte drawnTile;
    private byte lastDiscard;
    private byte winnerSeat;
    private byte[] battleSlots;
    private byte extraOption;
    private byte difficulty;
    private byte level;
    private byte[] flagBuffer = new byte[2];
    private byte[] gameCounts;
    private byte[] seatFlags = new byte[2];
    private byte tileRank;
    private byte battleVariant = 0;
    private byte stageIndex = 0;
    private byte[] pendingMelds = null;
    private byte randomSeat;
    private byte cursorRow;
    private byte heroIndex;
    /**
     * Holds 15 entries, the same count as placeNames, dialogueLines and endingMessages. Every
     * value lies in 0..5, which is the index range of heroNames, heroTitles and battleMessages. A
     * value of 6 or more would fall outside those arrays.
     */
    private byte[] battleMap = {1, 4, 4, 2, 5, 3, 4, 5, 1, 0, 5, 3, 2, 0, 1};
    // default player names, "COM" as character codes
    private byte[][] playerNames = {{67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}};
    private short lastTileIndex;
    private short[] parQueue;
    private int index;
    /**
     * A single shared generator with the default constructor, so its sequence is not repeatable
     * between runs.
     */
    private Random random = new Random();
    boolean readyFlag;
    boolean hasHaptic;
    boolean comboBonus;
    private short menuItem;
    private short shortOffset = 0;
    private short shortSpeed = 0;
    private short scrollOffset = 0;
    private short blinkTimer = 0;
    /**
     * Starts null, so it must be created before anything draws into it.
     */
    Image backBuffer = null;
    /**
     * Has room for 60 images, while imageNames holds only 10 names.
     */
    Image[] images = new Image[60];
    /**
     * Holds 5 entries, usable with an index in 0..4.
     */
    String[] numberNames = {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94"};
    String text;
    String statusText;
    String[] imageNames = new String[10];
    /**
     * heroNames and heroTitles both hold 6 entries in the same order. An entry at index i in one
     * belongs with index i in the other.
     */
    String[] heroNames = {"\u5218\u5907", "\u5b54\u660e", "\u5b59\u6743", "\u5468\u745c", "\u66f9\u64cd", "\u53f8\u9a6c\u61ff"};
    String[] heroTitles = {"\u5218\u5907  \u7384\u5fb7", "\u8bf8\u845b\u4eae  \u5b54\u660e", "\u5b59\u6743  \u4ef2\u8c0b",
            "\u5468\u745c  \u516c\u8c28", "\u66f9\u64cd  \u5b5f\u5fb7", "\u53f8\u9a6c\u61ff  \u4ef2\u8fbe"};
    /**
     * Holds 6 rows, one per heroNames entry, and each row has 7 lines. In every row the last two
     * lines are the same text, so indices 5 and 6 show identical output.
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
     * Holds 15 entries, in step with battleMap, dialogueLines and endingMessages. Keep all four
     * the same length when adding a stage.
     */
    String[] placeNames = {"\u6218\u524d\u6f14\u7ec3", "\u957f\u5742\u5761", "\u8d64\u58c1", "\u5937\u9675",
            "\u4e94\u4e08\u539f", "\u6218\u524d\u6f14\u7ec3", "\u8d64\u58c1", "\u5408\u80a5", "\u6a0a\u57ce",
            "\u5937\u9675", "\u6218\u524d\u6f14\u7ec3", "\u8d64\u58c1", "\u5408\u80a5", "\u8857\u4ead",
            "\u4e94\u4e08\u539f"};
    /**
     * Holds 15 rows of exactly two lines each, one row per battleMap entry.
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
     * Holds 15 rows of exactly two lines each, one row per battleMap entry. Some rows repeat
     * another row's text word for word.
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
    /**
     * Holds 7 entries.
     */
    String[] cityNames = {"\u957f\u5742\u5761", "\u8d64\u58c1", "\u5937\u9675", "\u4e94\u4e08\u539f", "\u5408\u80a5",
            "\u6a0a\u57ce", "\u8857\u4ead"};
    /**
     * Holds 3 entries.
     */
    String[] countryNames = {"\u8700\u56fd", "\u5434\u56fd", "\u9b4f\u56fd"};
    String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
            "\u6392 \u884c \u699c", "\u9000\u51fa\u6e38\u620f"};
    String[] battleMenuItems = {"\u65b0\u7684\u6218\u6597", "\u7ee7\u7eed\u6218\u6597", "\u81ea\u7531\u6218\u6597"};
    String[] helpMenuItems = {"\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"};
    /**
     * Holds 7 entries, one per action.
     */
    String[] actionNames = {"\u7acb  \u76f4", "\u81ea  \u6478", "\u80e1  \u724c", "\u5403  \u724c", "\u78b0  \u724c",
            "\u6760  \u724c", "\u6697  \u6760"};
    /**
     * Holds two entries, picked by index 0 or 1.
     */
    String[] listenHints = {" \u6ca1\u542c\u724c ", " \u6709\u542c\u724c "};
    Font textFont;
    Font boldFont;
    Font smallFont;
    /**
     * Starts null until a player is created, so code that touches it must handle the null case.
     */
    Player musicPlayer = null;
}
