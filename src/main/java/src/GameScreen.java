import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCn implements Runnable, PlayerListener {

    int screenWidth, screenHeight;
    /**
     * This also sets how many fan entries one result page shows.
     */
    int cardsPerRow = 5;

    public boolean actionPending = false;
    public boolean introPlaying = true;
    public boolean isTurnOver = false;
    public boolean awaitingChoice = false;

    public int choiceIndex;

    public int nextState;
    public int menuCount;
    public int[] scores;
    public int currentPlayer;
    public int leftScore;
    public int enemyScore;
    public int gameType;
    public int discardCount;
    public int[] cardOffsets;
    public int[] counters;
    public int comboKey;
    public int[] reserveSlots = new int[3];
    public int[] meldCodes = new int[4];
    public int bestScore;

    public int state2;
    public int battleTurn = 0;
    public int cellWidth2, cellHeight;
    public int[] candidateIndexes = new int[14];
    /**
     * This table is parallel to fanCounts and indexed by the values stored in cardValues. Both
     * hold 42 entries and must keep the same order as the fan names.
     */
    public int[] fanPoints = new int[]{
            13, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13,
            6, 3, 3,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public int[] fanCounts = new int[]{
            13, 13, 13, 13, 13, 13, 13, 13, 13,
            13, 13, 13, 13, 13, 13, 13, 13,
            5, 2, 2,
            1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0};

    public int[] cardValues = new int[30];

    private byte[][] boardCards = new byte[2][14];			// 手牌13张 + 摸牌1张
    private byte[][] discardPile = new byte[2][19];			// 废弃堆
    private byte[] discards = new byte[5];
    private byte[] discardFlags = new byte[5];
    private byte dealer;									// 可选动作的位标志
    private byte selectedRow;								// 光标位置
    private byte activePlayer;								// 当前主体玩家
    private byte cursorRow;									// 当前动作
    private byte jokerCount;								// 已亮出的组合数
    private byte[] flags;									// 玩家状态标志
    private byte bonusCount;								// 宝牌番数
    private byte handScore;									// 糊牌时的番数
    private byte[] battleSlots;								// 双方人物
    private byte tileRank;
    private byte battleVariant;								// 当前关卡

    private short lastTileIndex;
    private short[] chowCodes;								// 可以吃牌的位置
    private short pendingCall;
    private short keyHold = 0;
    Image[] images = new Image[60];
    String[] numberNames = new String[]{"一", "二", "三", "四", "五"};
    String[] heroNames = new String[]{"刘备", "孔明", "孙权", "周瑜", "曹操", "司马懿"};
    String[] countryNames = new String[]{"蜀国", "吴国", "魏国"};
    String[] actionNames = new String[]{"立  直", "自  摸", "胡  牌", "吃  牌", "碰  牌", "杠  牌", "暗  杠"};
    String[] listenHints = new String[]{" 没听牌 ", " 有听牌 "};
    Font smallFont;
    Font boldFont;
    Font textFont;

    /**
     * Draws the full frame for the current state2. All layouts use fixed 9 px tile steps from the
     * left edge, plus the per-player shake offsets in cardOffsets.
     */
    public void drawScreen(Graphics g) {
        int i = 0;
        int j = 0;
        int drawSelf = 1;
        int drawOpponent = 1;
        String[] resultTexts = new String[]{"你胜利了", "你失败了"};
        String[] opponentResultTexts = new String[]{"我成功了", "对方胜利"};
        this.clearScreen(g, 0);
        // States 255 and 100 leave only the cleared screen.
        if (this.state2 != 255 && this.state2 != 100) {
            if (this.state2 == 23) {
                this.setTextFont(this.boldFont);
                int boxWidth = this.cellWidth2 * 6 + 16;
                int boxHeight = (this.cellHeight + 2) * 3 + 6;
                int boxX = (this.screenWidth - boxWidth) / 2;
                int boxY = (this.screenHeight - boxHeight) / 2;
                this.drawBox(g, boxX, boxY, boxWidth, boxHeight);
                g.setColor(0, 0, 0);
                g.setFont(this.textFont);
                // counters[31] indexes numberNames and must stay within 0..4.
                g.drawString("第" + this.numberNames[this.counters[31]] + "名", (this.screenWidth - this.textFont.stringWidth("第" + this.numberNames[this.counters[31]] + "名")) / 2, boxY + 4, 16 | 4);
                g.drawString("总得分：", boxX + 8, boxY + this.cellHeight + 6, 16 | 4);
                // The total is battleTurn divided by 100 with the fraction dropped, so 12345 shows
                // as 123.
                g.drawString(String.valueOf(this.battleTurn / 100), boxX + boxWidth - this.textFont.stringWidth(String.valueOf(this.battleTurn / 100)) - 8, boxY + this.cellHeight * 2 + 8, 16 | 4);
            } else if (this.state2 == 22 || this.state2 == 20 || this.state2 == 21) {
                // 关卡完成
                this.setTextFont(this.boldFont);
                g.setFont(this.textFont);
                g.setColor(255, 255, 255);
                // Heroes come in pairs per country, so half the hero index picks the country.
                // Heroes 0-1 map to 0, 2-3 to 1 and 4-5 to 2.
                g.drawString(this.countryNames[this.battleSlots[0] / 2] + "篇", (this.screenWidth - this.textFont.stringWidth(this.countryNames[this.battleSlots[0] / 2] + "篇")) / 2, 2, 16 | 4);
                g.drawString(this.chapterTitles[this.battleSlots[0]], (this.screenWidth - this.textFont.stringWidth(this.chapterTitles[this.battleSlots[0]])) / 2, this.screenHeight / 2 + 20, 16 | 4);
                this.setTextFont(this.smallFont);
                g.setFont(this.textFont);
                g.drawString("第 " + this.battleVariant + " 关 完成", (this.screenWidth - this.textFont.stringWidth("第 " + this.battleVariant + " 关 完成")) / 2, this.screenHeight / 2 - 20 - this.cellHeight, 16 | 4);
                g.drawImage(this.images[12], (this.screenWidth - this.images[12].getWidth()) / 2, (this.screenHeight - this.images[12].getHeight()) / 2, 20);
            } else if (this.state2 == 24) {
                g.drawImage(this.images[12 + this.activePlayer], 0, 0, 20);
                this.setTextFont(this.smallFont);
                g.setFont(this.textFont);
                g.setColor(0, 0, 128);
                g.fillRect(0, 40, 40, this.cellHeight);
                g.setColor(255, 255, 255);
                g.drawString(this.heroNames[this.battleSlots[this.activePlayer]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[this.activePlayer]])) / 2, 40, 16 | 4);
                this.setTextFont(this.boldFont);
                g.setFont(this.textFont);
                g.drawString(opponentResultTexts[this.activePlayer], (this.screenWidth - this.textFont.stringWidth(opponentResultTexts[this.activePlayer])) / 2, (this.screenHeight - this.cellHeight) / 2 + 15, 16 | 4);
            } else {
                int n;
                if (this.state2 == 16) {
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(255, 255, 255);
                    // XOR gives 0 when currentPlayer matches activePlayer and 1 otherwise,
                    // choosing between images 5 and 6.
                    g.drawImage(this.images[5 + (this.currentPlayer ^ this.activePlayer)], 0, 0, 20);
                    g.drawString(this.heroNames[this.battleSlots[this.activePlayer]], 40 - 3, 0, 16 | 4);
                    // 宝牌
                    g.setColor(0, 0, 255);
                    g.fillRect(0, 14, this.screenWidth, 36);
                    // Dividing (screenWidth + 8) by 16 rounds to cover the width with 16 px tiles.
                    // A 120 px screen gets 8 columns.
                    for (int col = 0; col < (this.screenWidth + 8) / 16; col++) {
                        for (int row = 0; row < 2; row++) {
                            g.drawImage(this.images[0], col * 16, 16 + row * 16, 20);
                        }
                    }
                    g.setColor(255, 255, 255);
                    g.drawString("宝牌", 0, 32, 16 | 4);
                    // 番种，按页显示
                    int first = this.counters[46] * this.cardsPerRow;
                    int last = first + this.cardsPerRow;
                    if (last > this.counters[44]) {
                        last = this.counters[44];
                    }
                    int x;
                    for (int line = first; line < last; line++) {
                        // The second-to-last entry is the bonus line, but only while bonusCount is
                        // above zero. The last entry is the total fan and points, always drawn at
                        // the screen bottom whatever its row on the page.
                        if (this.counters[44] - line == 2 && this.bonusCount > 0) {
                            g.drawString("宝牌", 2, 50 + 2 + this.cellHeight * (line - first), 16 | 4);
                            x = this.screenWidth - 2 - this.textFont.stringWidth(this.bonusCount + "番");
                            g.drawString(this.bonusCount + "番", x, 50 + this.cellHeight * (line - first) + 2, 16 | 4);
                        } else if (this.counters[44] - line == 1) {
                            g.drawString(this.handScore + "番" + "  " + this.bestScore + "点", 2, this.screenHeight - this.cellHeight, 16 | 4);
                        } else {
                            g.drawString(this.fanNames[this.cardValues[line]], 2, 50 + this.cellHeight * (line - first) + 2, 16 | 4);
                            // Flag bit 2 of the active player picks which table supplies the fan
                            // value, fanPoints or fanCounts. The same bit decides below whether
                            // discards are drawn as pairs.
                            if ((this.flags[this.activePlayer] & 2) != 0) {
                                x = this.screenWidth - 2 - this.textFont.stringWidth(this.fanPoints[this.cardValues[line]] + "番");
                                g.drawString(this.fanPoints[this.cardValues[line]] + "番", x, 50 + this.cellHeight * (line - first) + 2, 16 | 4);
                            } else {
                                x = this.screenWidth - 2 - this.textFont.stringWidth(this.fanPoints[this.cardValues[line]] + "番");
                                g.drawString(this.fanCounts[this.cardValues[line]] + "番", x, 50 + this.cellHeight * (line - first) + 2, 16 | 4);
                            }
                        }
                    }
                    // 手牌
                    if (this.activePlayer == 0) {
                        // On the result screen the loop runs up to and including the drawn-tile
                        // slot, so the winning tile sits at the end of the hand. Melds are laid
                        // out leftward from x 104 instead.
                        for (int t = 0; t <= 13 - this.jokerCount * 3; t++) {
                            // Each tile byte packs flags and an id: bit 64 marks the slot as
                            // occupied and the low six bits (& 63) are the tile id. Empty slots
                            // are skipped, not drawn.
                            if ((this.boardCards[0][t] & 64) != 0) {
                                this.drawTile(g, this.boardCards[0][t] & 63, t * 9, 16);
                            }
                        }
                        if (this.jokerCount != 0) {
                            for (int meld = 0; meld < this.jokerCount; meld++) {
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
                            if ((this.boardCards[1][t] & 64) != 0) {
                                this.drawTile(g, this.boardCards[1][t] & 63, t * 9, 16);
                            }
                        }
                    }
                    // With the flag set, each discard slot shows two tiles, from discards and
                    // discardFlags, 18 px apart. Slots are capped at the five entries those arrays
                    // hold.
                    if ((this.flags[this.activePlayer] & 2) != 0) {
                        for (int t = 0; t < this.discardCount; t++) {
                            x = t * 18 + 32;
                            this.drawTile(g, this.discards[t] & 127, x, 32);
                            this.drawTile(g, this.discardFlags[t] & 127, x + 9, 32);
                        }
                    } else {
                        for (int t = 0; t < this.discardCount; t++) {
                            x = t * 9;
                            this.drawTile(g, this.discards[t] & 127, x + 32, 32);
                        }
                    }
                } else if (this.state2 == 18 || this.state2 == 19) {
                    g.drawImage(this.images[12 + this.counters[30]], 0, 0, 20);
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(0, 0, 128);
                    g.fillRect(0, 40, 40, this.cellHeight);
                    g.setColor(255, 255, 255);
                    g.drawString(this.heroNames[this.battleSlots[this.counters[30]]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[this.counters[30]]])) / 2, 40, 16 | 4);
                    this.setTextFont(this.boldFont);
                    g.setFont(this.textFont);
                    g.drawString(resultTexts[this.counters[30]], (this.screenWidth - this.textFont.stringWidth(resultTexts[this.counters[30]])) / 2, (this.screenHeight - this.cellHeight) / 2 + 15, 16 | 4);
                } else {
                    g.drawImage(this.images[50], 0, 0, 20);
                    this.setTextFont(this.smallFont);
                    g.setFont(this.textFont);
                    g.setColor(255, 255, 255);
                    g.drawString("剩" + this.gameType, this.screenWidth - this.textFont.stringWidth("剩" + this.gameType), (this.screenHeight - this.cellHeight) / 2, 16 | 4);
                    g.drawImage(this.images[8], 0, this.screenHeight / 2 - 3, 20);
                    g.drawString(this.leftScore + "", 7, (this.screenHeight - this.cellHeight) / 2, 16 | 4);
                    g.drawImage(this.images[7], 10 + 1 + this.textFont.stringWidth(" "), this.screenHeight / 2 - 3, 20);
                    g.drawString(this.enemyScore + "", 10 + 1 + this.textFont.stringWidth(" ") + 7, (this.screenHeight - this.cellHeight) / 2, 16 | 4);
                    g.drawImage(this.images[5 + this.currentPlayer], (10 + 1 + this.textFont.stringWidth(" ")) * 2, (this.screenHeight - this.images[5 + this.currentPlayer].getHeight()) / 2, 20);
                    if ((this.flags[1] & 2) != 0) {
                        g.drawImage(this.images[9], this.screenWidth - 25, (this.screenHeight - this.cellHeight) / 2 - 8, 20);
                    }
                    if ((this.flags[0] & 2) != 0) {
                        g.drawImage(this.images[9], this.screenWidth - 25, (this.screenHeight + this.cellHeight) / 2 + 3, 20);
                    }
                    g.drawImage(this.images[14], this.screenWidth - 25, (this.screenHeight + this.cellHeight) / 2 + 10, 20);
                    g.drawImage(this.images[15], this.screenWidth - 25, (this.screenHeight - this.cellHeight) / 2 - 32, 20);

                    // 对家手牌
                    g.drawImage(this.images[22], this.screenWidth + this.cardOffsets[1] + (117 - this.counters[20] * 9), 0, 24);
                    // 自家手牌
                    for (int t = 0; t < 13 - this.jokerCount * 3; t++) {
                        if ((this.boardCards[0][t] & 64) != 0) {
                            // Hand tiles are pushed right by jokerCount * 3 tile widths of 9 px,
                            // leaving room for the melds drawn at n * 27 from the left. With one
                            // meld, hand tile 0 lands at x 27.
                            this.drawTile(g, this.boardCards[0][t] & 63, (t + this.jokerCount * 3) * 9 + this.cardOffsets[0], this.screenHeight - 13);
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
                    if (this.jokerCount != 0) {
                        for (n = 0; n < this.jokerCount; n++) {
                            // The top byte of a meld code is its action index into actionNames: 3
                            // chow, 4 pung, 5 kong, 6 concealed kong. A chow keeps its three tile
                            // ids in bytes 2, 1 and 0. The other kinds repeat the single tile id
                            // in the low byte.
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
                                    // A concealed kong shows its two outer tiles and two backs
                                    // (tile 34) in between. Kongs use a 4 px step so four tiles
                                    // fit in the 27 px a meld slot takes.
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
                    if ((this.boardCards[0][13 - this.jokerCount * 3] & 64) != 0) {
                        this.drawTile(g, this.boardCards[0][13 - this.jokerCount * 3] & 63, 121 + this.cardOffsets[0], this.screenHeight - 13);
                    }

                    // 对家摸牌，未亮明时显示背面
                    if ((this.boardCards[1][13] & 64) != 0) {
                        // On the opponent's drawn tile, bit 128 means it is shown face up.
                        // Otherwise tile 34, the back image, is drawn.
                        if ((this.boardCards[1][13] & 128) != 0) {
                            this.drawTile(g, this.boardCards[1][13] & 63, this.screenWidth - 12 - 13 * 9 + this.cardOffsets[1] - 4, 0);
                        } else {
                            this.drawTile(g, 34, this.screenWidth - 12 - 13 * 9 + this.cardOffsets[1] - 4, 0);
                        }
                    }
                    // 可选动作菜单
                    if (this.state2 == 10 || this.state2 == 12) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        byte bits = this.dealer;
                        int actionCount = 0;
                        // Only the low seven bits of dealer are read, one per actionNames entry.
                        // The menu gets one row per set bit plus a final cancel row. With bits
                        // 0b0011000 set, that is two actions plus cancel, three rows.
                        for (int b = 0; b < 7; b++) {
                            if ((bits & 1) != 0) {
                                actionCount++;
                            }
                            bits >>= 1;
                        }
                        int menuX = this.screenWidth - (this.cellWidth2 * 3 + 8);
                        int menuY = (this.screenHeight - (this.cellHeight + 2) * (actionCount + 1) - 6) / 2;
                        int menuWidth = this.cellWidth2 * 3 + 8;
                        this.drawBox(g, menuX, menuY, menuWidth, (this.cellHeight + 2) * (actionCount + 1) + 6);
                        int line = 0;
                        bits = this.dealer;
                        g.setColor(255, 174, 174);
                        // selectedRow counts visible menu rows, not action indexes, so row 0 is
                        // the lowest set bit. The cancel row's index equals the number of set
                        // bits.
                        g.fillRect(menuX + 3, menuY + 3 + this.selectedRow * (this.cellHeight + 2), this.cellWidth2 * 3 + 3, this.cellHeight + 3);
                        g.setColor(0, 0, 0);
                        for (n = 0; n < 7; n++) {
                            if ((bits & 1) != 0) {
                                g.drawString(this.actionNames[n], menuX + (menuWidth - this.textFont.stringWidth(this.actionNames[n])) / 2, menuY + 4 + line * (this.cellHeight + 2), 16 | 4);
                                line++;
                            }
                            bits >>= 1;
                        }
                        g.drawString("取  消", menuX + (menuWidth - this.textFont.stringWidth("取  消")) / 2, menuY + 4 + line * (this.cellHeight + 2), 16 | 4);
                    }
                    // 自家光标
                    if (this.activePlayer == 0 && this.state2 == 4) {
                        // Painting has side effects here. While a choice is pending on the
                        // player's turn, choice 0 clears the pending call, the held key and the
                        // intro flag and queues nextState 1, and choice 1 only closes the dialog.
                        // Moving this out of drawScreen changes when those resets happen.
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
                                // When counters[48] is 1 the cursor follows
                                // candidateIndexes[counters[49]] instead of counters[0]. In both
                                // cases an index equal to the drawn-tile slot moves the cursor to
                                // the drawn tile at x 121.
                                if (this.candidateIndexes[this.counters[49]] == 13 - this.jokerCount * 3) {
                                    g.drawImage(this.images[10], 121 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                                } else {
                                    g.drawImage(this.images[10], (this.candidateIndexes[this.counters[49]] + this.jokerCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                                }
                            } else if (this.counters[0] == 13 - this.jokerCount * 3) {
                                g.drawImage(this.images[10], 121 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
                            } else {
                                g.drawImage(this.images[10], (this.counters[0] + this.jokerCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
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
                        this.setTextFont(this.boldFont);
                        g.setFont(this.textFont);
                        this.drawBox(g, (this.screenWidth - (this.cellWidth2 * 3 + 8)) / 2, (this.screenHeight - (this.cellHeight + 8)) / 2, this.cellWidth2 * 3 + 8, this.cellHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString("流  局", (this.screenWidth - this.textFont.stringWidth("流  局")) / 2, (this.screenHeight - this.cellHeight) / 2, 16 | 4);
                    }
                    if (this.state2 == 17) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        this.drawBox(g, 40, 10, this.cellWidth2 * 4 + 8, this.cellHeight + 8);
                        g.setColor(0, 0, 0);
                        // counters[1] and counters[0] index listenHints and must be 0 or 1, for
                        // the opponent and the player.
                        g.drawString(this.listenHints[this.counters[1]], 40 + 4, 10 + 4, 16 | 4);
                        int boxY = this.screenHeight - (this.cellHeight + 8) - 10;
                        int boxOffset = 40 + (this.cellWidth2 * 4 + 8);
                        this.drawBox(g, this.screenWidth - boxOffset, boxY, this.cellWidth2 * 4 + 8, this.cellHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString(this.listenHints[this.counters[0]], this.screenWidth - boxOffset + 4, boxY + 4, 16 | 4);
                    }
                    if (this.state2 == 11) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        int opponentWidth = this.textFont.stringWidth("分数:" + this.scores[1]);
                        int selfWidth = this.textFont.stringWidth("分数:" + this.scores[0]);
                        this.drawBox(g, 40, 10, opponentWidth + 8, this.cellHeight + 8);
                        this.drawBox(g, this.screenWidth - 50 - selfWidth, this.screenHeight - (this.cellHeight + 8) - 10, selfWidth + 8, this.cellHeight + 8);
                        g.setColor(0, 0, 0);
                        g.drawString("分数:" + this.scores[1], 40 + 4, 10 + 4, 16 | 4);
                        g.drawString("分数:" + this.scores[0], this.screenWidth - 50 + 4 - selfWidth, this.screenHeight - (this.cellHeight + 8) - 10 + 4, 16 | 4);
                    }
                    // Only the speaking side's portrait is drawn during a call. States 11 and 17
                    // keep both flags at 1 and show both portraits.
                    if (this.state2 == 13 || this.state2 == 15) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        drawSelf = 0;
                        drawOpponent = 0;
                        int boxWidth = this.screenWidth - 40;
                        int boxHeight = this.images[12].getHeight() + this.cellHeight;
                        // Dialogue is looked up by hero and by action index, so each hero needs a
                        // line for every action index that reaches this state.
                        String message = this.battleMessages[this.battleSlots[this.activePlayer]][this.cursorRow];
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
                        g.drawString(this.actionNames[this.cursorRow] + "！", boxX + 4, boxY + 4, 16 | 4);
                        int line = 1;
                        // 按框宽折行显示台词
                        while (message.length() > 0) {
                            for (n = 1; n <= message.length() && this.textFont.stringWidth(message.substring(0, n)) <= boxWidth - 8; ) {
                                n++;
                            }
                            g.drawString(message.substring(0, n - 1), boxX + 4, boxY + 4 + (this.cellHeight + 2) * line, 16 | 4);
                            message = message.substring(n - 1);
                            line++;
                        }
                    }

                    if (this.state2 == 17 || this.state2 == 11 || this.state2 == 13 || this.state2 == 15) {
                        this.setTextFont(this.smallFont);
                        g.setFont(this.textFont);
                        if (drawSelf != 0) {
                            // Image 12 is the player's portrait and image 13 the opponent's. The
                            // 40 px wide plate under each carries the hero name, centred.
                            g.drawImage(this.images[12], this.screenWidth - this.images[12].getWidth(), this.screenHeight - this.images[12].getHeight() - this.cellHeight, 20);
                            g.setColor(0, 0, 128);
                            g.fillRect(this.screenWidth - this.images[12].getWidth(), this.screenHeight - this.images[12].getHeight() - this.cellHeight + 40, 40, this.cellHeight);
                            g.setColor(255, 255, 255);
                            g.drawString(this.heroNames[this.battleSlots[0]], this.screenWidth - this.images[12].getWidth() + (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[0]])) / 2, this.screenHeight - this.images[12].getHeight() - this.cellHeight + 40, 16 | 4);
                        }
                        if (drawOpponent != 0) {
                            g.drawImage(this.images[13], 0, 0, 20);
                            g.setColor(0, 0, 128);
                            g.fillRect(0, 40, 40, this.cellHeight);
                            g.setColor(255, 255, 255);
                            g.drawString(this.heroNames[this.battleSlots[1]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[1]])) / 2, 40, 16 | 4);
                        }

                    }
                    // 标出参与组合的手牌
                    if (this.state2 == 14) {
                        int tileCount = 2;
                        switch (this.cursorRow) {
                            case 3:
                                n = this.chowCodes[this.counters[0]];
                                break;
                            case 4:
                                n = this.lastTileIndex;
                                break;
                            case 5:
                                n = this.comboKey;
                                tileCount = 3;
                                break;
                            case 6:
                                n = this.reserveSlots[this.counters[0]];
                                tileCount = 4;
                                break;
                            default:
                                break;
                        }

                        while (tileCount > 0) {
                            tileCount--;
                            if (this.counters[18] == 0) {
                                g.drawImage(this.images[10], (((n >> 8 * tileCount) & 255) + this.jokerCount * 3) * 9 + this.cardOffsets[0] + 1, this.screenHeight - 14 - 5, 20);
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
