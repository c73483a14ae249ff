import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that runs a two-seat tile game as a state machine. Seat 0 is driven by
 * keyState presses. Seat 1 decides through nextRandom and the find* helpers. Both seats share the
 * same hand, discard and score arrays, indexed by seat.
 */
class GameScreen extends FullCn implements Runnable, PlayerListener {
    int screenWidth;
    int screenHeight;
    /**
     * Results rows shown per page. State 15 uses it to work out how many pages of yaku rows the
     * result screen has.
     */
    int cardsPerRow = 5;
    public boolean battleStarted = false;
    public boolean actionPending = false;
    public boolean introPlaying = true;
    public boolean isTurnOver = false;
    public boolean awaitingChoice = false;
    public int choiceIndex;
    public int nextState;
    public int cursorX;
    public int stepCount;
    public int timer;
    public int animSpeed;
    public int mode;

    public int[] scores;

    public int currentPlayer;
    public int leftScore;
    public int enemyScore;
    public int gameType;
    public int discardCount;
    public int[] cardOffsets;

    public int[] counters;
    public int comboKey;
    /**
     * A value of -1 marks an empty option; state 13 counts only entries that are not -1 when
     * offering a choice.
     */
    public int[] reserveSlots = new int[3];
    public int[] meldCodes = new int[4];
    public int bestScore;
    public int state2;
    public int battleTurn = 0;
    public int cellWidth2;
    public int level;
    public int[] cardsBuffer = new int[5];
    public boolean canPlace;
    public boolean done;
    public int candidateCount = 0;
    /**
     * Hand indexes that may be discarded while flag bit 2 is set; candidateCount says how many
     * leading entries are valid.
     */
    public int[] candidateIndexes = new int[14];
    /**
     * Indexed by the values evaluateYaku leaves in cardValues; this table is used when the
     * winner's flag bit 2 is set. It is parallel to fanCounts, so both must keep the same length.
     */
    public int[] fanPoints = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 6, 3, 3, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Used instead of fanPoints when the winner's flag bit 2 is clear.
     */
    public int[] fanCounts = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 5, 2, 2, 1, 1, 1, 2, 2, 2, 2,
            2, 1, 2, 2, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0};
    public int activeSlot;
    public int[] cardValues = new int[30];
    /**
     * One row of 14 tiles per seat. Seat 0's drawn tile sits at index 13 - jokerCount*3, because
     * each meld takes three tiles out of the hand. Seat 1 never melds here, so its drawn tile is
     * always at 13.
     */
    private byte[][] boardCards = new byte[2][14];
    /**
     * Each seat's discards in order, written at handCounts[seat]. Bit 0x80 on an entry marks the
     * flagged discard.
     */
    private byte[][] discardPile = new byte[2][19];
    private byte[] discards = new byte[5];
    /**
     * Remaining count per tile code. Seat 1's chosen draw in state 2 is allowed only while the
     * count for that code is above zero.
     */
    private byte[] cardUses = new byte[34];
    private byte dealer;
    private byte menuCursor;
    private byte activePlayer;
    private byte[] handCounts;
    private byte dealerSeat;
    private byte pongCount;
    private byte cursorRow;
    private byte jokerCount;
    private byte[] flags;

    private byte passFlag;
    private byte bonusCount;
    private byte handScore;
    private byte[] flagBuffer = new byte[2];
    private byte[] battleSlots;
    /**
     * Index of each seat's most recent discard. State 100 sets it to 100, which lies outside the
     * pile's 0..18 range, so it cannot equal a real discard index.
     */
    private byte[] gameCounts = new byte[2];
    private byte difficulty;
    /**
     * Bit mask with one bit per battleSlots[0] value, set in state 19 and persisted through
     * saveState.
     */
    private byte hasTenThousand = 0;
    private byte hasExtraOption = 0;
    private byte tileRank;
    private byte battleVariant;
    /**
     * Five high-score names of three bytes each, kept in step with cardsBuffer by state 23.
     */
    private byte[][] playerNames = {{67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}, {67, 79, 77}};
    private short lastTileIndex;
    private short[] chowCodes;
    private int selection;
    boolean gameOver;
    private short keyHold;
    private short menuItem = 0;
    private short keyState = 0;
    Image offscreenImage = null;
    Image[] images = new Image[60];
    String[] helpTitles = {"\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"};
    Font smallFont;

    // Advances the game state machine by one step.
    private void updateState() {
        // Called once per tick. Most states wait on cursorX reaching 0 or 128, or on a bit in
        // keyState, and otherwise return without changing anything. counters is scratch space
        // whose slots mean different things in different states.
        switch (this.state2) {
            case 0:
                // The counter is only touched while cursorX is 0, because the || short-circuits.
                if (this.cursorX != 0 || this.counters[1]++ > 3) {
                    break;
                }
                this.counters[1] = 0;
                if (this.counters[0] != 26) {
                    // counters[0] runs 0..25. Even values deal to seat 0 and odd values to seat 1,
                    // and /2 gives the slot: 0→[0][0], 1→[1][0], 25→[1][12]. That gives each seat
                    // 13 tiles, and bit 64 marks each one as newly dealt.
                    this.boardCards[this.counters[0] & 1][this.counters[0] / 2] = (byte) (this.drawTile() | 64);
                    if ((this.counters[0] & 1) == 1) {
                        // Counts the tiles dealt to seat 1.
                        this.counters[20] = this.counters[20] + 1;
                    }
                    this.counters[0] = this.counters[0] + 1;
                    break;
                } else {
                    this.state2++;
                    break;
                }
            case 1:
                this.passFlag = 0;
                // One increment per hand. The match ends once this reaches dealerSeat, which
                // states 16 and 17 check.
                this.pongCount = (byte) (this.pongCount + 1);
                this.drawCardValue();
                this.counters[0] = 0;
                this.counters[1] = 0;
                // The hand opens with currentPlayer; the same value decides the higher payout tier
                // in state 15.
                this.activePlayer = (byte) this.currentPlayer;
                this.state2 = 2;
                // A value of -1 means a plain turn. Any other value means state 2 was entered
                // after a call or meld, and the hand already holds what that meld produced.
                this.cursorRow = -1;
                break;
            case 2:
                if (this.activePlayer == 0) {
                    // The slide moves 5 per step to a stop at -35 (35 for seat 1), which takes 7
                    // steps.
                    this.cardOffsets[0] = this.cardOffsets[0] - 5;
                    if (this.cardOffsets[0] <= -35) {
                        this.cardOffsets[0] = -35;
                        // Wall counter: one per draw. When it reaches 0, state 3 ends the hand as
                        // a draw.
                        this.gameType--;
                        this.state2 = 4;
                        // No tile is drawn after a meld; state 14 has already supplied any
                        // replacement tile.
                        if (this.cursorRow == -1) {
                            this.boardCards[0][13 - (this.jokerCount * 3)] = (byte) (this.drawTile() | 64);
                            this.counters[0] = 13 - (this.jokerCount * 3);
                        }
                        this.cursorRow = -1;
                        this.done = false;
                        // Waiting tiles are only looked for while flag bits 1 and 2 are both
                        // clear. canPlace is checked on every draw.
                        if ((this.flags[0] & 1) == 0 && (this.flags[0] & 2) == 0) {
                            this.done = findWaitingTiles(this.boardCards[0], 14 - (this.jokerCount * 3));
                        }
                        this.canPlace = checkTileHand(this.boardCards[0], 14 - (this.jokerCount * 3));
                        this.findTripleCodes();
                    }
                } else {
                    this.cardOffsets[1] = this.cardOffsets[1] + 5;
                    if (this.cardOffsets[1] >= 35) {
                        this.cardOffsets[1] = 35;
                        this.gameType--;
                        this.state2 = 4;
                        // With a chance set by difficulty (difficulty*10 out of 150), seat 1 takes
                        // the tile findBestDiscard names instead of a random draw, but only if a
                        // copy is left in cardUses.
                        if (nextRandom(150) < (this.difficulty * 10)) {
                            int bestDiscard = findBestDiscard(this.boardCards[1]);
                            if (this.cardUses[bestDiscard] > 0) {
                                this.cardUses[bestDiscard] = (byte) (this.cardUses[bestDiscard] - 1);
                                this.boardCards[1][13] = (byte) (bestDiscard | 64);
                            } else {
                                this.boardCards[1][13] = (byte) (this.drawTile() | 64);
                            }
                        } else {
                            this.boardCards[1][13] = (byte) (this.drawTile() | 64);
                        }
                        this.done = false;
                        if ((this.flags[1] & 2) == 0) {
                            this.done = findWaitingTiles(this.boardCards[1], 14);
                        }
                        this.canPlace = checkTileHand(this.boardCards[1], 14);
                    }
                }
                break;
            case 3:
                // Slides the active hand back toward 0 in steps of 5. The ±35 endpoints are
                // multiples of 5, so the == 0 test below is always reached.
                if (this.cardOffsets[this.activePlayer] < 0) {
                    this.cardOffsets[this.activePlayer] = this.cardOffsets[this.activePlayer] + 5;
                } else if (this.cardOffsets[this.activePlayer] > 0) {
                    this.cardOffsets[this.activePlayer] = this.cardOffsets[this.activePlayer] - 5;
                }
                if (this.cardOffsets[this.activePlayer] == 0) {
                    // The wall is empty. Each hand is tested with 13 tiles, so states 7 and 17 can
                    // settle a drawn hand.
                    if (this.gameType == 0) {
                        if (checkWinningHand(this.boardCards[0], 13 - (this.jokerCount * 3))) {
                            this.counters[0] = 1;
                        } else {
                            this.counters[0] = 0;
                        }
                        if (checkWinningHand(this.boardCards[1], 13)) {
                            this.counters[1] = 1;
                        } else {
                            this.counters[1] = 0;
                        }
                        this.state2 = 7;
                        return;
                    }
                    // Pass the turn to the other seat. Seat 1's hand length is always 13, because
                    // (1 - activePlayer) is 0 for it.
                    this.activePlayer = (byte) (this.activePlayer ^ 1);
                    this.state2 = 2;
                    this.passFlag = 0;
                    if (this.activePlayer == 0) {
                        findMeldCodes();
                        // Bits 3..5 of dealer are call options offered before seat 0 draws. State
                        // 12 returns to state 2 (draw), and state 10 returns to state 4 (discard).
                        if ((this.dealer & 56) != 0) {
                            if (checkCallHand(0, this.boardCards[0], 13 - (this.jokerCount * 3))) {
                                this.dealer = (byte) (this.dealer | 4);
                            }
                            this.state2 = 12;
                            this.menuCursor = 0;
                        }
                    }
                    // A true result replaces dealer with option bit 2 alone and sends seat 0 to
                    // the menu; seat 1 goes straight to state 13.
                    if (checkCallHand(this.activePlayer, this.boardCards[this.activePlayer], 13 - ((this.jokerCount * 3) * (1 - this.activePlayer)))) {
                        this.dealer = 4;
                        this.cursorRow = 2;
                        if (this.activePlayer == 0) {
                            this.state2 = 10;
                            this.menuCursor = 0;
                        } else {
                            this.state2 = 13;
                        }
                        // counters[3] is the idle count state 13 uses to auto-confirm for seat 1.
                        this.counters[3] = 0;
                    }
                    // Counts this seat's turns while bit 2 is set. From the second turn on, bit 4
                    // is set as well.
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
            case 4:
                if (this.activePlayer == 0) {
                    if ((this.flags[this.activePlayer] & 2) != 0) {
                        // counters[48] == 1 means the cursor may only visit candidateIndexes, and
                        // counters[49] is its position in that list.
                        if (this.counters[48] == 1) {
                            if ((this.keyState & 1) != 0 && !this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                this.counters[49]++;
                                // The cursor wraps at both ends. With candidateCount 3, moving
                                // forward from 2 goes to 0, and moving back from 0 goes to 2.
                                if (this.counters[49] >= this.candidateCount) {
                                    this.counters[49] = 0;
                                }
                                // State 6 slides the hand out to show the drawn-tile slot, and
                                // state 5 slides it back. Both then return to state 4.
                                if (this.candidateIndexes[this.counters[49]] == 13 - (this.jokerCount * 3)) {
                                    this.state2 = 6;
                                } else {
                                    this.state2 = 5;
                                }
                            } else if ((this.keyState & 1) != 0 && this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                if (this.choiceIndex == 0) {
                                    this.choiceIndex = 1;
                                }
                            } else if ((this.keyState & 2) != 0 && !this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                this.counters[49]--;
                                if (this.counters[49] < 0) {
                                    this.counters[49] = this.candidateCount - 1;
                                }
                                if (this.candidateIndexes[this.counters[49]] == 13 - (this.jokerCount * 3)) {
                                    this.state2 = 6;
                                } else {
                                    this.state2 = 5;
                                }
                            } else if ((this.keyState & 2) != 0 && this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                if (this.choiceIndex == 1) {
                                    this.choiceIndex = 0;
                                }
                            } else if ((this.keyState & 16) != 0 && !this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                if (this.tileRank == 1) {
                                    playMedia("/pa.mid", "audio/midi");
                                }
                                // A discard writes to the pile at handCounts and records that
                                // index in gameCounts. If the chosen tile was not the drawn one,
                                // the drawn tile fills its hole, so the hand stays packed below
                                // the drawn slot, which is then cleared to 0.
                                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][this.candidateIndexes[this.counters[49]]];
                                this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                                if (this.candidateIndexes[this.counters[49]] != 13 - (this.jokerCount * 3)) {
                                    this.boardCards[this.activePlayer][this.candidateIndexes[this.counters[49]]] = this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)];
                                }
                                this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)] = 0;
                                this.handCounts[this.activePlayer]++;
                                drawCardValue();
                                this.counters[48] = 0;
                                this.state2 = 3;
                            } else if ((this.keyState & 16) != 0 && this.isTurnOver) {
                                this.menuItem = 0;
                                this.actionPending = false;
                                this.awaitingChoice = true;
                                this.isTurnOver = false;
                            }
                        } else if (this.canPlace && this.passFlag == 0) {
                            // Winning is offered through the menu first. passFlag stops the offer
                            // from repeating after the player has declined it.
                            this.dealer = 2;
                            this.state2 = 10;
                            this.menuCursor = 0;
                        } else {
                            if (this.tileRank == 1) {
                                playMedia("/pa.mid", "audio/midi");
                            }
                            this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)];
                            this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                            this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)] = 0;
                            this.handCounts[this.activePlayer]++;
                            // Flag bit 16 makes sure the pile gets the 0x80 mark only once per
                            // seat.
                            if ((this.flags[this.activePlayer] & 16) == 0) {
                                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                                this.flags[this.activePlayer] |= 16;
                            }
                            this.state2 = 3;
                        }
                        this.cursorRow = -1;
                        break;
                    }
                    // Collects the menu options for this discard: bit 1 for a waiting hand without
                    // melds, and bit 2 for a win.
                    if (this.canPlace) {
                        this.dealer |= 2;
                    }
                    if ((this.flags[this.activePlayer] & 1) == 0 && this.done) {
                        this.dealer |= 1;
                    }
                    if (this.canPlace && this.passFlag == 0) {
                        this.state2 = 10;
                        this.menuCursor = 0;
                        break;
                    }
                    if ((this.keyState & 1) != 0 && !this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        this.counters[0]++;
                        // The plain cursor covers indexes 0..13-jokerCount*3 and wraps. With
                        // jokerCount 1, that is 0..10.
                        if (this.counters[0] > 13 - (this.jokerCount * 3)) {
                            this.counters[0] = 0;
                        }
                        if (this.counters[0] == 13 - (this.jokerCount * 3)) {
                            this.state2 = 6;
                            break;
                        }
                        this.state2 = 5;
                        break;
                    }
                    if ((this.keyState & 1) != 0 && this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        if (this.choiceIndex == 0) {
                            this.choiceIndex = 1;
                        }
                        break;
                    }
                    if ((this.keyState & 2) != 0 && this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        if (this.choiceIndex == 1) {
                            this.choiceIndex = 0;
                        }
                        break;
                    }
                    if ((this.keyState & 2) != 0 && !this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        this.counters[0]--;
                        if (this.counters[0] < 0) {
                            this.counters[0] = 13 - (this.jokerCount * 3);
                        }
                        if (this.counters[0] == 13 - (this.jokerCount * 3)) {
                            this.state2 = 6;
                            break;
                        }
                        this.state2 = 5;
                        break;
                    }
                    if ((this.keyState & 16) != 0 && !this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        if (this.tileRank == 1) {
                            playMedia("/pa.mid", "audio/midi");
                        }
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][this.counters[0]];
                        this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                        if (this.counters[0] != 13 - (this.jokerCount * 3)) {
                            this.boardCards[this.activePlayer][this.counters[0]] = this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)];
                        }
                        this.boardCards[this.activePlayer][13 - (this.jokerCount * 3)] = 0;
                        this.state2 = 3;
                        this.handCounts[this.activePlayer]++;
                        drawCardValue();
                        break;
                    }
                    if ((this.keyState & 16) != 0 && this.isTurnOver) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        this.awaitingChoice = true;
                        this.isTurnOver = false;
                        break;
                    }
                    // Toggles the choice panel. While it is open, the direction keys only switch
                    // choiceIndex between 0 and 1, and confirm sets awaitingChoice.
                    if ((this.keyState & 64) != 0) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        if (this.isTurnOver) {
                            this.isTurnOver = false;
                            break;
                        }
                        this.isTurnOver = true;
                    }
                    break;
                }
                if ((this.flags[this.activePlayer] & 2) != 0) {
                    if (this.counters[48] == 1) {
                        if (this.tileRank == 1) {
                            playMedia("/pa.mid", "audio/midi");
                        }
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][this.candidateIndexes[0]];
                        this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                        // Seat 1 in flag-2 mode always discards the first candidate. The drawn
                        // tile fills that hole unless the candidate is the drawn tile itself.
                        if (this.candidateIndexes[0] != 13) {
                            this.boardCards[this.activePlayer][this.candidateIndexes[0]] = this.boardCards[this.activePlayer][13];
                        }
                        this.boardCards[this.activePlayer][13] = 0;
                        drawCardValue();
                        if ((this.flags[this.activePlayer] & 16) == 0) {
                            this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                            this.flags[this.activePlayer] |= 16;
                        }
                        this.handCounts[this.activePlayer]++;
                        this.counters[48] = 0;
                        this.state2 = 3;
                        this.cursorRow = -1;
                        break;
                    }
                    // Seat 1 always takes a win and declares through state 13 with option row 1.
                    if (this.canPlace && this.passFlag == 0) {
                        this.dealer = 2;
                        this.cursorRow = 1;
                        this.state2 = 13;
                        this.counters[3] = 0;
                        break;
                    }
                    if (this.tileRank == 1) {
                        playMedia("/pa.mid", "audio/midi");
                    }
                    this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][13];
                    this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                    this.boardCards[this.activePlayer][13] = 0;
                    if ((this.flags[this.activePlayer] & 16) == 0) {
                        this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] |= 0x80;
                        this.flags[this.activePlayer] |= 16;
                    }
                    this.handCounts[this.activePlayer]++;
                    this.state2 = 3;
                    this.cursorRow = -1;
                    break;
                }
                this.dealer = 0;
                if (this.canPlace) {
                    this.dealer = 2;
                    this.cursorRow = 1;
                    this.state2 = 13;
                    this.counters[3] = 0;
                    break;
                }
                if ((this.flags[1] & 2) == 0 && this.done) {
                    this.dealer = 1;
                    this.cursorRow = 0;
                    this.state2 = 13;
                    this.counters[3] = 0;
                    break;
                }
                int discardIndex;
                // A higher difficulty makes it likelier that seat 1 discards its weakest tile
                // instead of the drawn tile at 13. When discardIndex is 13, the copy below writes
                // the slot onto itself before clearing it.
                if (nextRandom(this.difficulty * 10) > 8) {
                    discardIndex = findWeakestTile(this.boardCards[1]);
                } else {
                    discardIndex = 13;
                }
                if (this.tileRank == 1) {
                    playMedia("/pa.mid", "audio/midi");
                }
                this.discardPile[this.activePlayer][this.handCounts[this.activePlayer]] = this.boardCards[this.activePlayer][discardIndex];
                this.gameCounts[this.activePlayer] = this.handCounts[this.activePlayer];
                this.boardCards[this.activePlayer][discardIndex] = this.boardCards[this.activePlayer][13];
                this.boardCards[this.activePlayer][13] = 0;
                this.state2 = 3;
                this.handCounts[this.activePlayer]++;
                drawCardValue();
                break;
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
                    this.menuItem = 0;
                    this.actionPending = false;
                    this.state2 = 17;
                    if (this.counters[0] == 1 && this.counters[1] == 0) {
                        // One ready seat takes 1000 from the other. If both seats or neither are
                        // ready, no points move.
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
                int options = this.dealer;
                for (int i = 0; i < 7; i++) {
                    if ((options & 1) != 0) {
                        activeSlots++;
                    }
                    options >>= 1;
                }
                // The cursor has activeSlots + 1 positions, and the last one is the pass entry.
                // With dealer = 6 (bits 1 and 2), positions 0 and 1 are those options and position
                // 2 is pass.
                if ((this.keyState & 8) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    this.menuCursor = (byte) (this.menuCursor - 1);
                    if (this.menuCursor < 0) {
                        this.menuCursor = (byte) activeSlots;
                        return;
                    }
                    return;
                } else if ((this.keyState & 4) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    this.menuCursor = (byte) (this.menuCursor + 1);
                    if (this.menuCursor > activeSlots) {
                        this.menuCursor = 0;
                        return;
                    }
                    return;
                } else if ((this.keyState & 16) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    // Choosing pass goes back to where the menu was opened from.
                    if (this.menuCursor == activeSlots) {
                        if (this.state2 == 12) {
                            this.state2 = 2;
                        } else {
                            this.state2 = 4;
                        }
                        // Passing on a win in flag-2 mode forces the drawn tile out as a discard,
                        // and passFlag keeps the win offer from returning this turn.
                        if (this.dealer == 2) {
                            if ((this.flags[0] & 2) != 0) {
                                discardPile[0][handCounts[0]] = boardCards[0][13];
                                gameCounts[0] = handCounts[0];
                                boardCards[0][13 - (this.jokerCount * 3)] = 0;
                                this.state2 = 3;
                                this.handCounts[0] = (byte) (this.handCounts[0] + 1);
                            }
                            this.passFlag = 1;
                        } else if (this.dealer == 4) {
                            this.state2 = 2;
                            this.cursorRow = -1;
                        }
                        this.menuCursor = 0;
                        this.dealer = 0;
                        // The discard candidates are recomputed only when play goes back to state
                        // 4.
                        if (this.state2 == 4) {
                            findTripleCodes();
                        }
                        return;
                    } else {
                        // Map the cursor position back to the chosen option's bit
                        int callBits = this.dealer;
                        int bitIndex = 0;
                        // Finds the bit index of the menuCursor-th set bit. With dealer = 6 and
                        // menuCursor 1, the loop stops at i2 = 2, so cursorRow becomes 2 and state
                        // 13 acts on it.
                        for (int i2 = 0; i2 < 7; i2++) {
                            if ((callBits & 1) != 0) {
                                bitIndex++;
                            }
                            if (bitIndex - 1 == this.menuCursor) {
                                this.cursorRow = (byte) i2;
                                break;
                            }
                            callBits >>= 1;
                        }
                        this.state2 = 13;
                        this.menuCursor = 0;
                        this.dealer = 0;
                        return;
                    }
                } else if ((this.keyState & 64) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    if (this.state2 == 12) {
                        this.state2 = 2;
                    } else {
                        this.state2 = 4;
                    }
                    if (this.dealer == 2) {
                        if ((this.flags[0] & 2) != 0) {
                            discardPile[0][handCounts[0]] = boardCards[0][13];
                            gameCounts[0] = handCounts[0];
                            boardCards[0][13 - (this.jokerCount * 3)] = 0;
                            this.state2 = 3;
                            this.handCounts[0] = (byte) (this.handCounts[0] + 1);
                        }
                        this.passFlag = 1;
                    } else if (this.dealer == 4) {
                        this.state2 = 2;
                        this.cursorRow = -1;
                    }
                    this.menuCursor = 0;
                    this.dealer = 0;
                    if (this.state2 == 4) {
                        findTripleCodes();
                        return;
                    }
                    return;
                }
                return;
            }
            case 11:
                if ((this.keyState & 64) != 0) {
                    this.keyHold = 0;
                    this.actionPending = false;
                    this.state2 = 4;
                    return;
                }
                return;
            case 13: {
                boolean autoPass = false;
                // Seat 1 confirms by itself after more than 30 steps in this state. Seat 0 needs
                // key bit 16.
                if (this.activePlayer == 1 && this.counters[3]++ >= 30) {
                    autoPass = true;
                }
                if ((this.keyState & 16) != 0 && this.activePlayer == 0 || autoPass) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    switch (this.cursorRow) {
                        case 0:
                            // Option 0 costs 1000 points and sets flag bit 2, which from then on
                            // limits discards to candidateIndexes.
                            scores[activePlayer] -= 1000;
                            flags[activePlayer] |= 2;
                            canPlace = checkTileHand(boardCards[0], 14 - jokerCount * 3);
                            findTripleCodes();
                            counters[48] = 1;
                            counters[49] = 0;
                            if (activePlayer == 0) {
                                if (candidateIndexes[counters[49]] == 13 - jokerCount * 3) {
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
                            // Option 2 claims the other seat's latest discard as the fourteenth
                            // tile before scoring.
                            this.boardCards[this.activePlayer][13] = this.discardPile[this.activePlayer ^ 1][this.handCounts[this.activePlayer ^ 1] - 1];
                            this.state2 = 15;
                            this.counters[3] = 0;
                            this.flags[this.activePlayer] = (byte) (this.flags[this.activePlayer] | 128);
                            startTransition(16, 1);
                            break;
                        case 3:
                            flags[activePlayer] |= 1;
                            counters[1] = 0;
                            // Only chow patterns not marked -1 count as choices. counters[1] is
                            // the choice count that state 14 wraps within.
                            for (int i4 = 0; i4 < 3; i4++) {
                                if (chowCodes[i4] != -1) {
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
                            this.discards[this.discardCount] = (byte) (this.discards[this.discardCount] | 128);
                            this.discardCount++;
                            this.counters[1] = 1;
                            this.state2 = 14;
                            drawRows();
                            break;
                        case 6:
                            this.discards[this.discardCount] = (byte) (this.discards[this.discardCount] | 128);
                            this.discardCount++;
                            this.counters[1] = 0;
                            for (int i5 = 0; i5 < 3; i5++) {
                                if (this.reserveSlots[i5] != -1) {
                                    this.counters[1]++;
                                }
                            }
                            this.state2 = 14;
                            drawRows();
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
                if (this.cursorRow == 6) {
                    this.cardOffsets[0] = 0;
                }
                if ((this.keyState & 1) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    this.counters[0] = this.counters[0] - 1;
                    if (this.counters[0] < 0) {
                        this.counters[0] = this.counters[1] - 1;
                        return;
                    }
                    return;
                } else if ((this.keyState & 2) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    this.counters[0] = this.counters[0] + 1;
                    if (this.counters[0] > this.counters[1] - 1) {
                        this.counters[0] = 0;
                        return;
                    }
                    return;
                } else if ((this.keyState & 16) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    int slotSize = 2;
                    int targetCard = 0;
                    // Builds the code for meld number jokerCount. The low bytes hold tile codes (&
                    // 63), and bits 24 and up hold the meld kind, which is cursorRow.
                    this.meldCodes[this.jokerCount] = 0;
                    switch (this.cursorRow) {
                        case 3:
                            targetCard = this.chowCodes[this.counters[0]];
                            // For a chow, the claimed discard goes into byte 2 and is removed from
                            // seat 1's pile.
                            this.meldCodes[this.jokerCount] |= (this.discardPile[1][this.handCounts[1] - 1] & 63) << 16;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 4:
                            targetCard = this.lastTileIndex;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 5:
                            targetCard = this.comboKey;
                            slotSize = 3;
                            this.discardPile[1][this.handCounts[1] - 1] = 0;
                            this.handCounts[1] = (byte) (this.handCounts[1] - 1);
                            break;
                        case 6:
                            targetCard = this.reserveSlots[this.counters[0]];
                            this.cardOffsets[0] = -35;
                            slotSize = 4;
                            break;
                        default:
                            break;
                    }
                    // Move the meld tiles out of the hand into the packed meld code
                    int i6 = slotSize;
                    // targetCard packs one hand index per byte, and slotSize says how many are
                    // used. For example, 0x0502 with slotSize 2 takes the tiles at indexes 2 and
                    // 5.
                    while (i6 != 0) {
                        i6--;
                        int cardIndex = (targetCard >> (i6 * 8)) & 255;
                        this.meldCodes[this.jokerCount] |= (this.boardCards[0][cardIndex] & 63) << i6 * 8;
                        // This marks the emptied hand slot before drawCardValue or sortTiles
                        // reorders the hand.
                        this.boardCards[0][cardIndex] = Byte.MAX_VALUE;
                    }
                    if (this.cursorRow != 6) {
                        this.meldCodes[this.jokerCount] |= this.cursorRow << 24;
                        drawCardValue();
                    } else {
                        // A four-tile code would reach byte 3. The mask keeps the three low tile
                        // bytes and stores kind 6 in the top byte.
                        this.meldCodes[this.jokerCount] = (this.meldCodes[this.jokerCount] & 0xffffff) | 0x6000000;
                        sortTiles();
                    }
                    int i8 = slotSize;
                    while (i8 != 0) {
                        i8--;
                        int cardIndex2 = (targetCard >> (i8 * 8)) & 255;
                        this.boardCards[0][cardIndex2] = (byte) (this.boardCards[0][cardIndex2] | 0);
                    }
                    // Orders the chow's three tile bytes so that byte 0 is the largest. Bytes
                    // 3,5,4 (from byte 0 up) become 5,4,3.
                    if (this.cursorRow == 3) {
                        // Sort the three tile bytes of the chow in descending order
                        for (int i9 = 0; i9 < 3; i9++) {
                            for (int j = i9 + 1; j < 3; j++) {
                                if (((this.meldCodes[this.jokerCount] >> (i9 * 8)) & 255) < ((this.meldCodes[this.jokerCount] >> (j * 8)) & 255)) {
                                    int tempChow = ((this.meldCodes[this.jokerCount] >> (i9 * 8)) & 255) << (j * 8);
                                    this.meldCodes[this.jokerCount] &= -1 ^ (255 << (i9 * 8));
                                    this.meldCodes[this.jokerCount] |= ((this.meldCodes[this.jokerCount] >> (j * 8)) & 255) << (i9 * 8);
                                    this.meldCodes[this.jokerCount] &= -1 ^ (255 << (j * 8));
                                    this.meldCodes[this.jokerCount] |= tempChow;
                                }
                            }
                        }
                    }
                    // jokerCount is the meld count, so the drawn slot moves down by 3.
                    this.jokerCount++;
                    // A kong uses one more hand tile than the other melds, so a replacement is
                    // drawn. With hand 14-3j: taking 4 (row 6) or 3 (row 5) from it and drawing
                    // one leaves 11-3j, which is the new 14-3(j+1).
                    if (this.cursorRow == 5 || this.cursorRow == 6) {
                        this.boardCards[0][13 - (this.jokerCount * 3)] = (byte) (this.drawTile() | 64);
                    }
                    this.counters[0] = 13 - (this.jokerCount * 3);
                    if (this.tileRank == 1) {
                        playMedia("/pa.mid", "audio/midi");
                    }
                    this.state2 = 2;
                    return;
                } else {
                    return;
                }
            case 15:
                if (this.cursorX == 128) {
                    this.state2 = 16;
                    this.leftScore = 0;
                    this.enemyScore = 0;
                    startTransition(1, 1);
                    evaluateYaku(activePlayer);
                    // One result row per yaku, plus one row if bonusCount is above zero.
                    counters[44] = activeSlot + 1;
                    if (bonusCount > 0) {
                        counters[44]++;
                    }
                    // Page count rounded up. Seven rows with 5 per row give (7-1)/5+1 = 2 pages.
                    counters[45] = (counters[44] - 1) / this.cardsPerRow + 1;
                    counters[46] = 0;
                    handScore = bonusCount;
                    for (int i = 0; i < activeSlot; i++) {
                        // Flag bit 2 selects which points table applies.
                        if ((flags[activePlayer] & 2) != 0) {
                            handScore += fanPoints[cardValues[i]];
                        } else {
                            handScore += fanCounts[cardValues[i]];
                        }
                    }
                    bestScore = 0;
                    // Tiers by handScore. The winner gets the second amount when activePlayer
                    // equals currentPlayer; for example, handScore 5 pays 8000 or 12000.
                    if (handScore < 1) {
                        bestScore = 500;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 800;
                        }
                    } else if (handScore < 2) {
                        bestScore = 1000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 1500;
                        }
                    } else if (handScore < 3) {
                        bestScore = 2000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 2900;
                        }
                    } else if (handScore < 4) {
                        bestScore = 3900;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 5800;
                        }
                    } else if (handScore < 6) {
                        bestScore = 8000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 12000;
                        }
                    } else if (handScore < 8) {
                        bestScore = 12000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 18000;
                        }
                    } else if (handScore < 11) {
                        bestScore = 16000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 24000;
                        }
                    } else if (handScore < 13) {
                        bestScore = 24000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 36000;
                        }
                    } else {
                        bestScore = 32000;
                        if ((currentPlayer ^ activePlayer) == 0) {
                            bestScore = 48000;
                        }
                    }
                    // The transfer is zero-sum between the two seats.
                    scores[activePlayer] += bestScore;
                    scores[activePlayer ^ 1] -= bestScore;
                    return;
                }
                return;
            case 16:
                if (this.cursorX == 0) {
                    if ((this.keyState & 16) != 0) {
                        this.menuItem = 0;
                        this.actionPending = false;
                        this.counters[46]++;
                    }
                    if (this.counters[46] >= this.counters[45]) {
                        startTransition(16, 1);
                        return;
                    }
                    return;
                } else if (this.cursorX == 128) {
                    // The match ends when either score goes below zero or the round count reaches
                    // dealerSeat. Otherwise state 24 starts the next hand.
                    if (scores[0] < 0 || scores[1] < 0 || this.pongCount >= this.dealerSeat) {
                        this.state2 = 18;
                        // Ties go to seat 0. counters[30] records the winner, and state 19 reads
                        // it.
                        if (this.scores[0] >= this.scores[1]) {
                            this.battleTurn += this.scores[0];
                            this.counters[30] = 0;
                        } else {
                            this.battleTurn += this.scores[1];
                            this.counters[30] = 1;
                        }
                        setTextFont(this.smallFont);
                        // The text's x position is capped at 41 on wide screens.
                        int posX = this.screenWidth - ((this.cellWidth2 * 6) + 6);
                        if (posX > 41) {
                            posX = 41;
                        }
                        // Message sets come in groups of 5 per pair of battleSlots[0] values, with
                        // battleVariant choosing within the group. With battleSlots[0] = 3 and
                        // battleVariant 2, the set is at index 7.
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.battleVariant][this.counters[30]], 0, posX, 0, 6, 2, 0, 0);
                    } else {
                        this.state2 = 24;
                        setTextFont(this.smallFont);
                        int posX2 = this.screenWidth - ((this.cellWidth2 * 6) + 6);
                        if (posX2 > 41) {
                            posX2 = 41;
                        }
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.battleVariant][this.activePlayer], 0, posX2, 0, 6, 2, 0, 0);
                    }
                    startTransition(1, 1);
                    return;
                } else {
                    return;
                }
            case 17:
                if (this.cursorX == 0 && (this.keyState & 16) != 0) {
                    this.menuItem = 0;
                    this.actionPending = false;
                    startTransition(16, 1);
                }
                if (this.cursorX == 128) {
                    this.state2 = 100;
                    if (this.pongCount >= this.dealerSeat) {
                        startTransition(1, 1);
                        this.cursorX = 0;
                        this.state2 = 18;
                        if (this.scores[0] >= this.scores[1]) {
                            this.battleTurn += this.scores[0];
                            this.counters[30] = 0;
                        } else {
                            this.battleTurn += this.scores[1];
                            this.counters[30] = 1;
                        }
                        setTextFont(this.smallFont);
                        int posX3 = this.screenWidth - ((this.cellWidth2 * 6) + 6);
                        if (posX3 > 41) {
                            posX3 = 41;
                        }
                        showText(this.endingMessages[(this.battleSlots[0] / 2) * 5 + this.battleVariant][this.counters[30]], 0, posX3, 0, 6, 2, 0, 0);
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
                if (this.cursorX == 0 && this.animSpeed == 128) {
                    this.animSpeed = 0;
                    this.state2++;
                    startTransition(16, 1);
                    return;
                }
                return;
            case 19:
                if (this.cursorX == 128) {
                    if (!this.battleStarted) {
                        this.introPlaying = false;
                        this.nextState = 0;
                        return;
                    } else if (this.counters[30] == 0) {
                        // A win by seat 0 moves on to the next variant. After the fifth, the
                        // cleared bit is stored.
                        this.battleVariant = (byte) (this.battleVariant + 1);
                        if (this.battleVariant == 5) {
                            // The variant is stepped back to 4 only for saveState and then
                            // restored.
                            this.battleVariant = (byte) (this.battleVariant - 1);
                            this.hasTenThousand = (byte) (this.hasTenThousand | (1 << this.battleSlots[0]));
                            saveState();
                            this.battleVariant = (byte) (this.battleVariant + 1);
                            counters[31] = -1;
                            // cardsBuffer holds the five best totals in descending order. The
                            // first entry that battleTurn beats is its rank, and -1 means it does
                            // not qualify.
                            for (int i = 0; i < 5; i++) {
                                if (this.battleTurn > cardsBuffer[i]) {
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
                            this.cursorX = 0;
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
                if (this.cursorX != 0 || (this.keyState & 16) == 0) {
                    return;
                }
                this.keyHold = 0;
                this.actionPending = false;
                this.hasExtraOption = 1;
                saveState();
                setTextFont(this.smallFont);
                this.state2++;
                return;
            case 21:
                startTransition(16, 1);
                this.state2++;
                return;
            case 22:
                if (this.cursorX == 128) {
                    this.nextState = 4;
                    this.animSpeed = 0;
                    return;
                }
                return;
            case 23:
                // Confirm, or keyHold 3, stores the entry.
                if ((this.keyState & 16) != 0 || this.keyHold == 3) {
                    this.menuItem = 0;
                    this.keyHold = 0;
                    this.actionPending = false;
                    // Shift lower high-score entries down to make room
                    for (int i2 = 4; i2 > this.counters[31]; i2--) {
                        // Shifting stops above the new rank, so entry 4 falls off the table.
                        this.cardsBuffer[i2] = this.cardsBuffer[i2 - 1];
                        this.playerNames[i2][0] = this.playerNames[i2 - 1][0];
                        this.playerNames[i2][1] = this.playerNames[i2 - 1][1];
                        this.playerNames[i2][2] = this.playerNames[i2 - 1][2];
                    }
                    this.cardsBuffer[this.counters[31]] = this.battleTurn;
                    this.playerNames[this.counters[31]][0] = (byte) this.counters[33];
                    this.playerNames[this.counters[31]][1] = (byte) this.counters[34];
                    this.playerNames[this.counters[31]][2] = (byte) this.counters[35];
                    this.battleTurn = 0;
                    this.hasExtraOption = 0;
                    saveState();
                    this.introPlaying = false;
                    this.nextState = 0;
                    return;
                }
                return;
            case 24:
                if (this.cursorX == 0) {
                    if (this.animSpeed == 128) {
                        this.animSpeed = 0;
                        startTransition(16, 1);
                        return;
                    }
                    return;
                } else if (this.cursorX == 128) {
                    this.state2 = 100;
                    startTransition(1, 1);
                    return;
                } else {
                    return;
                }
            case 100:
                resetGame();
                Graphics background = this.images[50].getGraphics();
                // Fills the background with 16-pixel tiles. The +1 covers a screen size that is
                // not a multiple of 16.
                for (int i3 = 0; i3 < (this.screenHeight / 16) + 1; i3++) {
                    for (int j2 = 0; j2 < (this.screenWidth / 16) + 1; j2++) {
                        background.drawImage(this.images[0], j2 * 16, i3 * 16, 20);
                    }
                }
                drawRows();
                Graphics counterGfx = this.images[22].getGraphics();
                // Paints 13 tile images 9 pixels apart into images[22].
                for (int i4 = 0; i4 < 13; i4++) {
                    paintTile(counterGfx, 34, i4 * 9, 0);
                }
                this.state2 = 0;
                // Marks each seat as having no last discard yet.
                this.gameCounts[0] = 100;
                this.gameCounts[1] = 100;
                this.counters[20] = 0;
                return;
            case 255:
                if (!this.gameOver) {
                    this.state2 = 100;
                    this.images[5] = cropImage(this.images[2], 0, 0, 19, 13);
                    this.images[6] = cropImage(this.images[2], 0, 13, 19, 13);
                    this.images[7] = cropImage(this.images[2], 0, 26, 6, 6);
                    this.images[8] = cropImage(this.images[2], 6, 26, 6, 6);
                    this.images[9] = cropImage(this.images[2], 0, 32, 24, 5);
                    this.images[10] = cropImage(this.images[2], 12, 26, 7, 4);
                    this.images[11] = cropImage(this.images[2], 19, 0, 4, 7);
                    // Portraits sit in a two-column grid of 40-pixel cells, so battleSlots 3 is
                    // cropped at (40, 40).
                    this.images[12] = cropImage(this.images[3], (this.battleSlots[0] % 2) * 40, (this.battleSlots[0] / 2) * 40, 40, 40);
                    this.images[13] = cropImage(this.images[3], (this.battleSlots[1] % 2) * 40, (this.battleSlots[1] / 2) * 40, 40, 40);
                    // Icons sit in one row of 22-pixel cells, indexed by battleSlots.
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
}
