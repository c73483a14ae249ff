import com.hellomoto.fullscreen.FullCn;
import javax.microedition.media.PlayerListener;

/**
 * Screen class; the shown part scores a hand held in its fields. Tile codes keep the tile index in
 * their low six bits (code & 63). Indices below 27 form three groups of nine: index / 9 is the
 * group and index % 9 the rank.
 */
class GameScreen extends FullCn implements Runnable, PlayerListener {
    public int currentPlayer;
    public int gameType;
    public int discardCount;
    public int[] meldCodes = new int[4];
    public int mode;
    public int lastDrawFlag;
    public int pairTile;
    public int meldCount;
    /**
     * Each row is {kind, tile code, flag}, and at most seven rows fit. The counting at the end
     * treats kind 0 as three consecutive tiles starting at the code, kind 1 as three of the tile,
     * kind 2 as four and kind 3 as two.
     */
    public int[][] melds = new int[7][3];
    public int activeSlot;
    /**
     * Holds result codes. A single-code result sets activeSlot to 1 and returns. Otherwise at most
     * 20 codes are appended, which stays within the 30 slots.
     */
    public int[] cardValues = new int[30];
    private byte[] discards = new byte[5];
    private byte[] discardFlags = new byte[5];
    private byte jokerCount;
    private byte[] flags;
    private byte bonusCount;
    private byte winByType;

    // Collects the scoring patterns of the given player's hand into cardValues
    // (activeSlot entries) and counts bonus tiles into bonusCount.
    private void evaluateYaku(int player) {
        boolean flag = false;
        // Reset first. Every single-code return below comes before the counting at the end, so
        // those results leave bonusCount at 0.
        bonusCount = 0;
        // Returns before the meld codes are unpacked, so melds and meldCount stay as they are.
        if (mode == 3) {
            activeSlot = 1;
            cardValues[0] = 4;
            return;
        }
        if (player == 0) {
            // jokerCount must not exceed 4, the length of meldCodes. Unpacked melds are appended
            // after the meldCount rows already present, and meldCount stays raised after return.
            // meldCount must stay within the seven rows of melds.
            for (int i = 0; i < jokerCount; i++) {
                // The top byte picks the kind. Kind 3 reads the tile from bits 16 to 21, and kinds
                // 4 to 6 read it from bits 0 to 5. Kinds 3 to 5 set the flag column to 1 and kind
                // 6 sets it to 0; any other top byte is skipped.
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
                    // Compares whole codes, so bits above the low six also decide the order.
                    // Checks below that look at neighbouring melds or at the first meld rely on
                    // this ascending order. For other players the rows are taken in the order
                    // found.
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
        // XOR is 0 only when both are equal, and 1 only when they differ in the lowest bit alone.
        // Players 2 and 3 give 1; players 1 and 2 give 3 and match neither branch.
        if ((currentPlayer ^ player) == 0
                && gameType == 37) {
            activeSlot = 1;
            cardValues[0] = 0;
            return;
        }
        if ((currentPlayer ^ player) == 1
                && gameType == 37
                && lastDrawFlag == 0) {
            activeSlot = 1;
            cardValues[0] = 1;
            return;
        }
        if ((currentPlayer ^ player) == 1
                && gameType == 37
                && lastDrawFlag == 1) {
            activeSlot = 1;
            cardValues[0] = 2;
            return;
        }
        // Each single-code check below returns on the first match, so their order decides which
        // code wins. An empty meld list, for one, passes several of them.
        if (mode == 1) {
            int l = pairTile & 63;
            if (l < 9) {
                // Adds up ranks 1 to 9: the pair counts its rank twice, a run adds 3k + 3 (k + k+1
                // + k+2), a triple 3k and a set of four 4k. A run at index 6 adds 24 (7 + 8 + 9).
                // Any meld tile at index 9 or above sets -1, so the 100 threshold then fails.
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
                    activeSlot = 1;
                    cardValues[0] = 3;
                    return;
                }
            }
        }
        if (mode == 1 && (flags[player] & 1) == 0) {
            // Per-rank counts for indices 0 to 8. Counting stops at the first meld with a tile at
            // 9 or above, or with a kind other than 0 or 1. Runs here must start at index 6 or
            // below so that ai[k + 2] stays within ai[8].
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
                // Ranks at index 0 and 8 need at least three tiles; every other rank needs at
                // least one.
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
                    activeSlot = 1;
                    cardValues[0] = 5;
                    return;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int k = pairTile & 63;
            // The pair and every meld must be one of tile indices 18, 22, 24, 26, 33. Any run
            // fails the check.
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
                    activeSlot = 1;
                    cardValues[0] = 6;
                    return;
                }
            }
        }
        if (mode == 2) {
            flag = true;
            for (int i1 = 0; i1 < meldCount; i1++) {
                // Meld i must be kind 3 with tile index 10 + i, so positions matter. With no melds
                // the loop never clears flag and code 7 results.
                if (melds[i1][0] != 3 || (melds[i1][1] & 63) != 10 + i1) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                activeSlot = 1;
                cardValues[0] = 7;
                return;
            }
        }
        if (mode == 1) {
            int j = pairTile & 63;
            // The pair and all melds must be rank 0 or 8 below index 27. Runs fail.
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
                    activeSlot = 1;
                    cardValues[0] = 8;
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
                        // Runs pass only when they start at index 19. Other melds and the pair
                        // need one of 19, 20, 21, 23, 25, 32.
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
                    activeSlot = 1;
                    cardValues[0] = 9;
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
                activeSlot = 1;
                cardValues[0] = 14;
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
                activeSlot = 1;
                cardValues[0] = 15;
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
                activeSlot = 1;
                cardValues[0] = 16;
                return;
            }
        }
        // && binds tighter than ||, so this reads as (mode 1 with pair above 26) or mode 2. In
        // mode 2 the pair is not checked.
        if (mode == 1 && (pairTile & 63) > 26 || mode == 2) {
            flag = true;
            for (int i3 = 0; i3 < meldCount; i3++) {
                if ((melds[i3][1] & 63) < 27) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                activeSlot = 1;
                cardValues[0] = 10;
                return;
            }
        }
        // Five is the full length of discards.
        if (player == 0 && discardCount == 5) {
            activeSlot = 1;
            cardValues[0] = 11;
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
                activeSlot = 1;
                cardValues[0] = 12;
                return;
            }
        }
        // Only the first four melds are checked; further melds are ignored.
        if (mode == 1 && (flags[player] & 1) == 0 && meldCount >= 4
                && melds[0][0] != 0 && melds[1][0] != 0 && melds[2][0] != 0
                && melds[3][0] != 0 && melds[0][2] == 0 && melds[1][2] == 0
                && melds[2][2] == 0 && melds[3][2] == 0) {
            activeSlot = 1;
            cardValues[0] = 13;
            return;
        }
        // No single code matched. From here codes are appended, and several may apply.
        activeSlot = 0;
        if ((flags[player] & 2) != 0) {
            cardValues[activeSlot] = 40;
            activeSlot++;
            if ((flags[player] & 4) == 0) {
                cardValues[activeSlot] = 39;
                activeSlot++;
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
                    cardValues[activeSlot] = 37;
                    activeSlot++;
                }
            }
        }
        if (lastDrawFlag == 0 && (flags[player] & 1) == 0) {
            cardValues[activeSlot] = 38;
            activeSlot++;
        }
        int l3 = -1;
        boolean flag2 = false;
        // l3 holds the group of the first index below 27. flag clears when a second group appears,
        // and flag2 records any index above 26. If all indices are above 26, flag and flag2 both
        // stay true, giving code 19. Runs are grouped by their start tile.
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
                cardValues[activeSlot] = 19;
            } else {
                cardValues[activeSlot] = 17;
            }
            activeSlot++;
        }
        if (mode == 1) {
            flag2 = false;
            int l = pairTile & 63;
            // Runs pass only when starting at rank 0 or 6. Other melds need rank 0 or 8, or an
            // index above 26, which also sets flag2.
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
                        cardValues[activeSlot] = 22;
                    } else {
                        cardValues[activeSlot] = 18;
                    }
                    activeSlot++;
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
                    // Groups run start tiles by tile / 9 into three rows of four. Runs must start
                    // below index 27 so the row index stays within 0 to 2.
                    ai6[(melds[j5][1] & 63) / 9][ai2[(melds[j5][1] & 63) / 9]] = melds[j5][1] & 63;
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
                    cardValues[activeSlot] = 20;
                    activeSlot++;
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
                // Same grouping for non-run melds, restricted to indices below 27.
                if (melds[l5][0] != 0 && (melds[l5][1] & 63) < 27) {
                    ai7[(melds[l5][1] & 63) / 9][ai3[(melds[l5][1] & 63) / 9]] = melds[l5][1] & 63;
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
                    cardValues[activeSlot] = 28;
                    activeSlot++;
                }
            }
        }
        if (mode == 1) {
            int i6 = 0;
            int j8 = 0;
            for (int k9 = 0; k9 < meldCount; k9++) {
                if (melds[k9][0] == 0) {
                    int i1 = melds[k9][1] & 63;
                    // Walks runs in sorted order, expecting starts at ranks 0, 3 and 6 of one
                    // group; j8 resets when a higher group appears. Indices 9, 12, 15 bring j8 to
                    // 9.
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
                cardValues[activeSlot] = 21;
                activeSlot++;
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
                    // >= 26 accepts the same tiles as > 26 would, since 26 % 9 is 8.
                    if (l10 >= 26 || l10 % 9 == 0 || l10 % 9 == 8) {
                        continue;
                    }
                    flag = false;
                    break;
                }
                if (flag) {
                    cardValues[activeSlot] = 23;
                    activeSlot++;
                }
            }
        }
        if (mode == 1) {
            flag = true;
            int j6 = 0;
            for (int k9 = 0; k9 < meldCount; k9++) {
                // Having no runs gives 24, and that includes an empty meld list. j6 counts kind-2
                // melds for code 25.
                if (melds[k9][0] == 0) {
                    flag = false;
                } else if (melds[k9][0] == 2) {
                    j6++;
                }
            }
            if (flag) {
                cardValues[activeSlot] = 24;
                activeSlot++;
            }
            if (j6 >= 3) {
                cardValues[activeSlot] = 25;
                activeSlot++;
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
                cardValues[activeSlot] = 26;
                activeSlot++;
            }
        }
        if (mode == 1) {
            int l6 = 0;
            // Starting k8 at -2 keeps the first tile from matching k8 + 1. A rank of 7 or 8 cannot
            // start a chain, since two more indices would leave its group, but it can extend one.
            // l6 == 2 means three consecutive indices, such as 3, 4, 5.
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
                cardValues[activeSlot] = 27;
                activeSlot++;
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
                cardValues[activeSlot] = 30;
                activeSlot++;
            }
        }
        if (mode == 1) {
            // Adds 34 at most once. The loop breaks at the first non-run meld that is above 30, or
            // is 27 when currentPlayer equals player, or 28 otherwise.
            for (int j7 = 0; j7 < meldCount; j7++) {
                if (melds[j7][0] == 0) {
                    continue;
                }
                if ((melds[j7][1] & 63) > 30) {
                    cardValues[activeSlot] = 34;
                    activeSlot++;
                    break;
                }
                if (currentPlayer == player && (melds[j7][1] & 63) == 27) {
                    cardValues[activeSlot] = 34;
                    activeSlot++;
                    break;
                }
                if (currentPlayer != player && (melds[j7][1] & 63) == 28) {
                    cardValues[activeSlot] = 34;
                    activeSlot++;
                    break;
                }
            }
        }
        if (mode == 1) {
            int k7 = -1;
            for (int k10 = 0; k10 < meldCount; k10++) {
                // Only runs with flag 0 take part. The sort makes equal start tiles adjacent, so
                // one repeat gives 36.
                if (melds[k10][0] != 0 || melds[k10][2] != 0) {
                    continue;
                }
                if ((melds[k10][1] & 63) == k7) {
                    cardValues[activeSlot] = 36;
                    activeSlot++;
                    break;
                }
                k7 = melds[k10][1] & 63;
            }
        }
        if (mode == 2) {
            cardValues[activeSlot] = 29;
            activeSlot++;
        }
        flag = true;
        // In mode 1 the pair must have rank 1 to 7 below index 27. Runs may not start at rank 0 or
        // 6; other melds may not be rank 0 or 8 or above 26.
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
                cardValues[activeSlot] = 35;
                activeSlot++;
            }
        }
        if (gameType <= 1) {
            if (lastDrawFlag == 0) {
                cardValues[activeSlot] = 32;
                activeSlot++;
            } else {
                cardValues[activeSlot] = 31;
                activeSlot++;
            }
        }
        // count tiles matching the tile following each indicator
        for (int i8 = 0; i8 < discardCount; i8++) {
            // Steps to the next tile. Within a group of nine the last rank wraps to the first, and
            // 33 wraps to 27; others step up by one. Examples: 5 → 6, 8 → 0, 26 → 18, 33 → 27, 30
            // → 31. discardCount must not exceed 5, the length of discards and discardFlags.
            int i11 = discards[i8] & 63;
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
            // -1 never equals a masked tile or tile + 1 or + 2. So with flags bit 1 clear, only
            // the first indicator counts.
            int j11 = -1;
            if ((flags[player] & 2) != 0) {
                j11 = discardFlags[i8] & 63;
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
            // Both indicators are joined with ||, so when they name the same tile a match is
            // counted once. A run counts each covered tile separately.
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

}
