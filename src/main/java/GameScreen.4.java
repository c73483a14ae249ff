import com.hellomoto.fullscreen.FullCn;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen
  extends FullCn
  implements Runnable, PlayerListener
{
  private marj callback;
  int screenWidth;
  int screenHeight;
  int frameDelay = 67;
  static final byte PHASE_LOSE = 5;
  static final byte BOARD_SIZE = 9;
  static final short BIT_32 = 32;
  public boolean battleStarted = false;
  public boolean actionPending = false;
  public boolean introPlaying = true;
  public boolean isWaiting = false;
  public int state;
  public int nextState;
  public int cursorX;
  public int cardSlots;
  public int loadProgress;
  public int discardCount2;
  public int animSpeed;
  public int menuCount;
  public int dealtCount;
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
  public int state2;
  public int comboBonus = 0;
  public int cellWidth2;
  public int cellHeight;
  private byte[][] boardCards = new byte[2][14];
  private byte[][] discardPile = new byte[2][19];
  
  private byte[] discards = new byte[5];
  private byte[] discardFlags = new byte[5];
  
  private byte[] cardUses = new byte[34];
  private byte dealer;
  
  private byte currentPlayer2;
  private byte activePlayer;
  private byte[] handCounts;
  private byte pongCount;
  
  private byte cursorRow;
  
  private byte jokerCount;
  private byte[] flags;
  private byte[] flagBuffer = new byte[2];
  
  private byte[] battleSlots;
  private byte[] gameCounts = new byte[2];
  private byte hasTenThousand = 0;
  private byte tileRank;
  private byte battleVariant;
  private short lastTileIndex;
  private short[] chowCodes;
  private int counter;
  private Random random = new Random();
  boolean needsRedraw;
  boolean gameOver;
  boolean active;
  private short keyHold = 0;
  private short keyState = 0;
  Image backBuffer = null;
  Image[] images = new Image[60];
  String[] imageNames = new String[10];
  String[] heroNames = { "刘备", "孔明", "孙权", "周瑜", "曹操", "司马懿" };
  String[] countryNames = { "蜀国", "吴国", "魏国" };
  Font smallFont;
  Font boldFont;
  Font textFont;
  
  // Checks which claims (chow, pong, kong) can be made on the opponent's last discard.
  private void checkDiscardClaims()
  {
    int first = 0;
    int second = 0;
    byte third = 0;
    byte[] scratch = new byte[43];
    // dealer is cleared before the early returns, so a blocked turn or an empty pile leaves no
    // claim bits set. On return, bit 0x8 means chow, 0x10 means pong and 0x20 means kong.
    this.dealer = 0;
    if ((this.flags[0] & 0x2) != 0) {
      return;
    }
    if (this.handCounts[1] < 1) {
      return;
    }
    for (int k = 0; k < 3; k++) {
      this.chowCodes[k] = -1;
    }
    // The claimed tile is the newest entry of discardPile[1], masked to its low 6 bits. The hand
    // being searched holds 13 - jokerCount * 3 tiles, because every meld takes three tiles out of
    // it.
    int tile = this.discardPile[1][(this.handCounts[1] - 1)] & 0x3f;
    // Suited tiles only (values below 27) can form a chow.
    if (tile < 27) {
      // Tile values 0 to 26 form three suits of 9. Rank 0 can only chow upward and rank 8 only
      // downward, so each gives at most one chow.
      if (tile % 9 == 0)
      {
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.jokerCount * 3; k++)
        {
          if ((tile + 1 == (this.boardCards[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile + 2 == (this.boardCards[0][k] & 0x3f)) && (second == 255))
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
          // Two hand positions are packed into one short, with the first in the high byte and the
          // second in the low byte. For example, positions 3 and 5 give 0x0305. The value 255
          // marks a position not found, and both are set here because found is 2.
          this.chowCodes[0] = ((short)(first << 8 & 0xff00 | second));
          this.dealer |= 0x8;
        }
      }
      else if (tile % 9 == 8)
      {
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.jokerCount * 3; k++)
        {
          if ((tile - 2 == (this.boardCards[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile - 1 == (this.boardCards[0][k] & 0x3f)) && (second == 255))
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
          this.chowCodes[0] = ((short)(first << 8 & 0xff00 | second));
          this.dealer |= 0x8;
        }
      }
      else
      {
        int chowCount = 0;
        // A rank below 7 within its suit keeps tile + 2 in the same suit, and a rank above 1 keeps
        // tile - 2 in the same suit. The split-middle search below always runs, because ranks 1 to
        // 7 have both neighbours. This gives at most three chows, which is what chowCodes holds.
        if (tile % 9 < 7)
        {
          int found = 0;
          int low = 255;
          int high = 255;
          for (int k = 0; k < 13 - this.jokerCount * 3; k++)
          {
            if ((tile + 1 == (this.boardCards[0][k] & 0x3f)) && (low == 255))
            {
              low = k;
              found++;
            }
            if ((tile + 2 == (this.boardCards[0][k] & 0x3f)) && (high == 255))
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
            this.chowCodes[chowCount] = ((short)(low << 8 & 0xff00 | high));
            this.dealer |= 0x8;
            chowCount++;
          }
        }
        if (tile % 9 > 1)
        {
          int found = 0;
          int low = 255;
          int high = 255;
          for (int k = 0; k < 13 - this.jokerCount * 3; k++)
          {
            if ((tile - 2 == (this.boardCards[0][k] & 0x3f)) && (low == 255))
            {
              low = k;
              found++;
            }
            if ((tile - 1 == (this.boardCards[0][k] & 0x3f)) && (high == 255))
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
            this.chowCodes[chowCount] = ((short)(low << 8 & 0xff00 | high));
            this.dealer |= 0x8;
            chowCount++;
          }
        }
        int found = 0;
        first = 255;
        second = 255;
        for (int k = 0; k < 13 - this.jokerCount * 3; k++)
        {
          if ((tile + 1 == (this.boardCards[0][k] & 0x3f)) && (first == 255))
          {
            first = k;
            found++;
          }
          if ((tile - 1 == (this.boardCards[0][k] & 0x3f)) && (second == 255))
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
          this.chowCodes[chowCount] = ((short)(first << 8 & 0xff00 | second));
          this.dealer |= 0x8;
          chowCount++;
        }
      }
    }
    int pairCount = 0;
    for (int k = 0; k < 13 - this.jokerCount * 3; k++) {
      if (tile == (this.boardCards[0][k] & 0x3f))
      {
        // The search stops at the second copy, so a tile held three times also reports a pong.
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
      this.lastTileIndex = ((short)(first << 8 & 0xff00 | second));
      this.dealer |= 0x10;
    }
    int kongCount = 0;
    for (int k = 0; k < 13 - this.jokerCount * 3; k++) {
      if (tile == (this.boardCards[0][k] & 0x3f)) {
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
      // Three positions are packed into bytes 2, 1 and 0. For example, positions 2, 3 and 4 give
      // 0x020304.
      this.comboKey = (first << 16 & 0xff0000 | second << 8 & 0xff00 | third);
      this.dealer |= 0x20;
    }
  }
  
  // Looks for tiles held four times in the hand and packs their positions.
  private void findConcealedKongs()
  {
    int kongs = 0;
    int spareIndex = 0;
    byte first = 0;
    byte second = 0;
    byte third = 0;
    byte fourth = 0;
    int[] kongTiles = new int[3];
    for (int k = 0; k < 3; k++) {
      this.reserveSlots[k] = -1;
    }
    // The upper bound is inclusive, so the search also covers the extra tile at index 13 -
    // jokerCount * 3. Fourteen tiles can hold at most three different four-of-a-kinds, which
    // matches the sizes of kongTiles and reserveSlots.
    for (int k = 0; k <= 13 - this.jokerCount * 3; k++)
    {
      int count = 0;
      int tile = this.boardCards[0][k] & 0x3f;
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
        for (int m = 0; m <= 13 - this.jokerCount * 3; m++) {
          if (tile == (this.boardCards[0][m] & 0x3f))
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
          // 0x03000102. Bit 0x40 is ORed in, so claim bits already in dealer are kept.
          this.reserveSlots[kongs] = (fourth << 24 & ~0xffffff | first << 16 & 0xff0000 | second << 8 & 0xff00 | third);
          this.dealer |= 0x40;
          kongs++;
        }
      }
    }
  }
  
  private void sortHand()
  {
    for (int k = 0; k <= 13 - this.jokerCount * 3; k++) {
      for (int m = k + 1; m <= 13 - this.jokerCount * 3; m++) {
        // This compares raw signed bytes, so flag bits count in the order. A tile with bit 0x80
        // set is negative and sorts first. The inclusive bound also takes in the extra tile.
        if (this.boardCards[0][k] > this.boardCards[0][m])
        {
          byte swap = this.boardCards[0][k];
          this.boardCards[0][k] = this.boardCards[0][m];
          this.boardCards[0][m] = swap;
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
      // jokerCount 2 the sizes are 7 and 13.
      int size = 13 - this.jokerCount * 3 * (1 - side);
      for (int k = 0; k < size; k++) {
        for (int m = k + 1; m < size; m++) {
          // Tiles are compared masked to 0x3f, so flag bits do not change the order.
          if ((this.boardCards[side][k] & 0x3f) > (this.boardCards[side][m] & 0x3f))
          {
            byte swap = this.boardCards[side][k];
            this.boardCards[side][k] = this.boardCards[side][m];
            this.boardCards[side][m] = swap;
          }
        }
      }
    }
  }
  
  // Draws a random tile that still has copies left in the wall.
  private byte drawTile()
  {
    // The seed mixes in the frame counter, so draws depend on timing. The loop retries until it
    // hits a kind with copies left. At least one kind must have copies, or it never ends.
    this.counter += randomInt(10000);
    this.random.setSeed(this.counter);
    int tile;
    do
    {
      tile = randomInt(34);
      if (tile < 0) {
        tile *= -1;
      }
    } while (this.cardUses[tile] <= 0);
    this.cardUses[tile]--;
    return (byte)tile;
  }
  
  private int randomInt(int bound)
  {
    int spare = 0;
    // nextInt() % bound lies strictly between -bound and bound, so negating gives 0 to bound - 1.
    // bound must not be zero.
    int value = this.random.nextInt() % bound;
    if (value < 0) {
      value *= -1;
    }
    return value;
  }
  
  private void resetRound()
  {
    this.random.setSeed(this.counter);
    this.jokerCount = 0;
    this.currentPlayer2 = 0;
    this.activePlayer = 0;
    this.gameType = 38;
    this.currentPlayer = randomInt(2);
    this.flagBuffer[0] = 0;
    this.flagBuffer[1] = 0;
    // There are 34 kinds with 4 copies each, 136 tiles in all.
    for (int i = 0; i < 34; i++) {
      this.cardUses[i] = 4;
    }
    // These ten tiles are drawn before any hand is dealt, so they are removed from the wall.
    for (int i = 0; i < 5; i++)
    {
      this.discards[i] = drawTile();
      this.discardFlags[i] = drawTile();
    }
    this.discards[0] |= 0x80;
    this.discardCount = 1;
    for (int i = 0; i < 14; i++)
    {
      this.boardCards[0][i] = 0;
      this.boardCards[1][i] = 0;
    }
    for (int i = 0; i < 19; i++)
    {
      this.discardPile[0][i] = 0;
      this.discardPile[1][i] = 0;
    }
    // cardOffsets, flags, counters and handCounts must already be allocated. counters needs at
    // least 20 entries.
    this.cardOffsets[0] = 0;
    this.cardOffsets[1] = 0;
    this.flags[0] = 0;
    this.flags[1] = 0;
    this.dealer = 0;
    this.currentPlayer2 = 0;
    // Only entries 0 to 19 are cleared, so counters[20] keeps its value across rounds.
    for (int i = 0; i < 20; i++) {
      this.counters[i] = 0;
    }
    this.handCounts[0] = 0;
    this.handCounts[1] = 0;
  }
  
  // Frees all images and queues the resources of the given screen.
  private void loadStage(int stage)
  {
    // state2 set to 255 makes the paint methods draw nothing more than a cleared screen. The key
    // handler then runs its setup step.
    this.state2 = 255;
    this.animSpeed = 0;
    this.comboBonus = 0;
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
      this.pongCount = 0;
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
        // Keys are read once per frame into keyState, so one frame's handlers all see the same
        // value. Handlers set keyHold to 0 so that a press is used once.
        this.keyState = this.keyHold;
        try
        {
          // A delay of 67 ms gives about 15 frames per second.
          Thread.sleep(this.frameDelay);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        dispatchAction(this.state);
        if (this.state != this.nextState)
        {
          // The new stage is loaded before state changes, so the new state's handler first runs on
          // the next frame.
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
    graphics.drawString("载入中", (this.screenWidth - this.textFont.stringWidth("载入中")) / 2, this.screenHeight / 2 - this.cellHeight - 2, 
      4 | 0x10);
    graphics.fillRect((this.screenWidth - 104) / 2, this.screenHeight / 2 + 2, 104, 12);
    graphics.setColor(128, 128, 128);
    graphics.fillRect((this.screenWidth - 104) / 2 + 2, this.screenHeight / 2 + 2 + 2, 100, 8);
    graphics.setColor(0, 0, 255);
    // loadProgress is fixed point with 16 fractional bits. A full bar of 100 pixels is 100 << 16 =
    // 6553600.
    graphics.fillRect((this.screenWidth - 104) / 2 + 2, this.screenHeight / 2 + 2 + 2, this.loadProgress >> 16, 8);
  }
  
  public void paintMenu(Graphics graphics)
  {
    clearScreen(graphics, 0);
    if (this.state2 == 255) {
      return;
    }
    graphics.setColor(255, 255, 255);
    graphics.drawImage(this.images[(2 + this.counters[0])], (this.screenWidth - this.images[(2 + this.counters[0])].getWidth()) / 2, this.cellHeight + 2, 20);
    setTextFont(this.boldFont);
    graphics.setFont(this.textFont);
    graphics.drawString(this.heroNames[this.counters[0]], (this.screenWidth - this.textFont.stringWidth(this.heroNames[this.counters[0]])) / 2, this.cellHeight + 44, 
      4 | 0x10);
    graphics.drawImage(this.images[9], this.screenWidth / 2 - 37, this.cellHeight + 19, 20);
    graphics.drawImage(this.images[8], this.screenWidth / 2 + 30, this.cellHeight + 19, 20);
  }
  
  private void handleKeys()
  {
    int spare = 0;
    // The player's own hero is picked when a battle has started or battleSlots[0] is -1. Otherwise
    // the enemy is picked.
    boolean pickingHero = ((!this.battleStarted) && (this.battleSlots[0] != -1)) ? false : true;
    switch (this.state2)
    {
    case 5: 
      if ((this.cursorX & 0x80) != 0)
      {
        this.introPlaying = false;
        this.nextState = 0;
      }
      break;
    case 6: 
      if ((this.cursorX & 0x80) != 0) {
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
      if (this.cursorX == 0) {
        if ((this.keyState & 0x2) != 0)
        {
          this.keyHold = 0;
          this.actionPending = false;
          if (pickingHero) {
            // Starting from 0 and stepping by 2 keeps the index even, one hero per country. The
            // wrap adds or takes 6, so 0 - 2 gives 4 and 4 + 2 gives 0.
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
          this.battleVariant = 0;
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
      if (this.gameOver) {
        return;
      }
      this.state2 = 0;
      for (int k = 0; k < 6; k++) {
        // Six 40x40 portraits are cut from a 2-wide grid. For example, k = 3 is cut at (40, 40),
        // and they are stored as images 2 to 7.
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
      showText(message, 0, (this.screenWidth - (6 * this.cellWidth2 + 6)) / 2, this.screenHeight - this.cellHeight - 15, 
        6, 1, 0, 1);
      // The choice starts at 0, so the even stepping for hero picks stays on even values.
      this.counters[0] = 0;
      this.counters[10] = 0;
      
      break;
    }
  }
  
  public void paintGame(Graphics graphics)
  {
    // The screen is cleared only while counters[20] is 0.
    if (this.counters[20] == 0) {
      clearScreen(graphics, 0);
    }
    if (this.state2 == 255) {
      return;
    }
    if ((this.state2 == 0) || (this.state2 == 1))
    {
      graphics.setColor(255, 255, 255);
      setTextFont(this.boldFont);
      graphics.setFont(this.textFont);
      // The hero index divided by 2 gives the country, so heroes 0 and 1 are the first country.
      graphics.drawString(this.countryNames[(this.battleSlots[0] / 2)] + "篇", (this.screenWidth - this.textFont.stringWidth(new StringBuffer().append(this.countryNames[(this.battleSlots[0] / 2)]).append("篇").toString())) / 2, 
        15, 
        4 | 0x10);
      graphics.drawString(this.heroTitles[this.battleSlots[0]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[0]])) / 2, this.screenHeight / 2 + 23, 4 | 0x10);
      graphics.drawImage(this.images[11], (this.screenWidth - this.images[11].getWidth()) / 2, (this.screenHeight - this.images[11].getHeight()) / 2, 20);
    }
    else if ((this.state2 == 2) || (this.state2 == 3))
    {
      setTextFont(this.boldFont);
      graphics.setFont(this.textFont);
      graphics.drawImage(this.images[1], (this.screenWidth - this.images[1].getWidth()) / 2, (this.screenHeight - this.images[1].getHeight()) / 2, 20);
      graphics.drawImage(this.images[12], (this.screenWidth - this.images[12].getWidth()) / 2, 
        this.cellHeight * 2 + 8 + 
        (this.screenHeight - this.cellHeight * 3 - 10 - this.images[12].getHeight()) / 2, 
        20);
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.screenWidth, this.cellHeight + 4);
      // Each country has five stage names. For example, hero 3 at variant 2 uses name 1 * 5 + 2 =
      // 7.
      String s = new StringBuffer().append("第").append(this.battleVariant + 1).append("关 ").append(this.placeNames[(this.battleSlots[0] / 2 * 5 + this.battleVariant)]).toString();
      if (this.battleVariant > 0) {
        s = new StringBuffer().append(s).append("之战").toString();
      }
      graphics.setColor(255, 255, 255);
      graphics.drawString(s, (this.screenWidth - this.textFont.stringWidth(s)) / 2, 2, 4 | 0x10);
      graphics.setColor(255, 255, 255);
      // White copies drawn at the 3x3 offsets, with black drawn over the centre, give outlined
      // text.
      for (int dx = -1; dx <= 1; dx++) {
        for (int dy = -1; dy <= 1; dy++)
        {
          graphics.drawString("对手", (this.screenWidth - this.textFont.stringWidth("对手")) / 2 + dx, 
            this.cellHeight + 8 + dy, 4 | 0x10);
          
          graphics.drawString(this.heroTitles[this.battleSlots[1]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[1]])) / 2 + dx, 
            this.screenHeight - this.cellHeight - 2 + dy, 
            4 | 0x10);
        }
      }
      graphics.setColor(0, 0, 0);
      graphics.drawString("对手", (this.screenWidth - this.textFont.stringWidth("对手")) / 2, this.cellHeight + 8, 4 | 0x10);
      graphics.drawString(this.heroTitles[this.battleSlots[1]], (this.screenWidth - this.textFont.stringWidth(this.heroTitles[this.battleSlots[1]])) / 2, this.screenHeight - this.cellHeight - 2, 
        4 | 0x10);
    }
    else
    {
      setTextFont(this.smallFont);
      graphics.setFont(this.textFont);
      graphics.drawImage(this.images[1], (this.screenWidth - this.images[1].getWidth()) / 2, (this.screenHeight - this.images[1].getHeight()) / 2, 20);
      graphics.drawImage(this.images[11], this.screenWidth - this.images[11].getWidth(), this.screenHeight - this.images[11].getHeight() - this.cellHeight, 20);
      graphics.drawImage(this.images[12], 0, 0, 20);
      graphics.setColor(0, 0, 128);
      graphics.fillRect(this.screenWidth - this.images[11].getWidth(), this.screenHeight - this.images[11].getHeight() - this.cellHeight + 40, 40, this.cellHeight);
      graphics.fillRect(0, 40, 40, this.cellHeight);
      graphics.setColor(255, 255, 255);
      
      graphics.drawString(this.heroNames[this.battleSlots[0]], this.screenWidth - this.images[11].getWidth() + (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[0]])) / 2, this.screenHeight - this.images[11].getHeight() - this.cellHeight + 40, 
        4 | 0x10);
      graphics.drawString(this.heroNames[this.battleSlots[1]], (40 - this.textFont.stringWidth(this.heroNames[this.battleSlots[1]])) / 2, 40, 4 | 0x10);
    }
  }
}
