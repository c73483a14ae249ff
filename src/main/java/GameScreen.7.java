import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class GameScreen extends FullCn implements Runnable, PlayerListener {

    static final short BIT_32 = 32;

    /**
     * Set by checkWin: 1 is a standard hand, 2 seven pairs, 3 a terminals-and-honors hand.
     */
    public int mode;
    public int pairTile;
    public int meldCount;
    /**
     * Up to seven melds, each stored as {kind, tile, flag}: kind 0 is a run starting at tile, 1 a
     * triplet, 3 a pair. flag is 1 when any of its tiles had bit 64 set.
     */
    public int[][] melds = new int[7][3];
    /**
     * Indexed by tile type 0 to 33. findBestDiscard scores only types with a positive entry.
     */
    private byte[] cardUses = new byte[34];
    private byte[] gameCounts = new byte[2];
    private byte hasTenThousand = 0;

    private byte tileRank;
    private int counter;

    String[] actionNames = {"\u7acb  \u76f4", "\u81ea  \u6478",
        "\u80e1  \u724c", "\u5403  \u724c", "\u78b0  \u724c", "\u6760  \u724c",
        "\u6697  \u6760"};
    Player musicPlayer = null;

    /**
     * Expects hand sorted by tile type so equal tiles sit side by side, and tileCount at most 14,
     * the size of workHand. Only the low six bits name the tile: 0 to 26 are three suits of nine,
     * 27 to 33 honors. Bit 64 is a flag copied into melds[][2]. Sets mode, meldCount, melds and
     * pairTile as side effects.
     */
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
            // Four of a kind passes this check as two pairs.
            if (is7Pair) {
                mode = 2;
                meldCount = 7;
                for (int i = 0; i < 7; i++) {
                    melds[i][0] = 3;
                    melds[i][1] = hand[i * 2];
                    melds[i][2] = 0;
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
                // Counts equal neighbours, so a triplet counts as two pairs and fails the test.
                if (i < 13 && hand[i] == hand[i + 1]) {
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
                    && (pairCount <= 0 || hand[pairIndices[pairCount - 1]] != hand[i])) {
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
            // The pair slots become -1, and -1 & 63 is 63, which is no tile type, so consumed
            // slots never match a later triplet or run.
            workHand[pairIndices[pi]] = -1;
            workHand[pairIndices[pi] + 1] = -1;
            int i;
            // Triplets are taken before runs, greedily from the left. A tile that fits neither
            // ends the attempt for this pair.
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
            // Reaching the end of the scan without a break means every tile outside the pair went
            // into a meld, so mode 1 marks a standard win.
            if (i == tileCount - 2) {
                mode = 1;
                return true;
            }
        }
        return false;
    }

    public void stopPlayer() {
        if (musicPlayer != null) {
            // State 0 is Player.CLOSED, and stop() on a closed player throws. If stop() fails,
            // close() is skipped but the field is still cleared.
            if (musicPlayer.getState() != 0) {
                try {
                    musicPlayer.stop();
                    musicPlayer.close();
                } catch (MediaException ex) {
                    System.out.println("mp.stop() exception");
                }
            }
            musicPlayer = null;
        }
    }

    public void playMedia(String resourceName, String mediaType) {
        // Releases the previous player first so only one plays at a time.
        stopPlayer();
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mediaType);
            musicPlayer.realize();
            musicPlayer.addPlayerListener(this);
            try {
                ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(100);
            } catch (Exception e) {
            }
            musicPlayer.start();
        } catch (IOException ee) {
        } catch (MediaException e) {
        }
    }

    public void playerUpdate(Player player, String s, Object obj) {
        // Closes the player once playback ends so its resources are freed. The state check avoids
        // closing twice.
        if (s == PlayerListener.END_OF_MEDIA && musicPlayer.getState() != 0) {
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    /**
     * Scores each tile type whose cardUses entry is positive against the first 13 tiles of hand,
     * using the same rules as findWeakestTile. A candidate not in hand has count 0, so a run shape
     * adds 50. Ties keep the lower type. Returns -1 when no candidate scores above 0, such as lone
     * honors.
     */
    private int findBestDiscard(byte[] hand) {
        byte[] tileCounts = new byte[34];
        int bestScore = 0;
        int bestTileIndex = -1;
        for (int tileType = 0; tileType < 34; tileType++) {
            if (cardUses[tileType] > 0) {
                for (int i = 0; i < 34; i++) {
                    tileCounts[i] = 0;
                }
                for (int i = 0; i < 13; i++) {
                    tileCounts[hand[i] & 63]++;
                }
                int tile = tileType;
                int score = 0;
                // value is the rank 1 to 9 within a suit. The base score peaks in the middle:
                // ranks 1 to 9 give 1,2,3,4,5,4,3,2,1, and honors give 0.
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
                    // Only the first matching run shape counts, so neighborCount is 0 or 1. The
                    // rank limits keep tile - 2 and tile + 2 inside the same suit and the array.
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
                        // A lone adjacent tile adds 10, or 5 for the 1-2 or 8-9 edge. A tile two
                        // ranks away adds 5.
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

    /**
     * Returns the index of the lowest-scoring of the 14 tiles. Ties keep the earliest index, so of
     * equal tiles the first copy is chosen.
     */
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
                // With one run shape, a tile held exactly twice gets +10 and any other count gets
                // +50. For example, a rank 4 held once with ranks 5 and 6 scores 4 + 50 = 54.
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


}
