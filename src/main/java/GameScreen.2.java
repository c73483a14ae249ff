import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCn implements Runnable, PlayerListener {
	static final byte PHASE_LOSE = 5;
	int width;
	int height;
	public boolean actionPending = false;
	public boolean isTurnOver = false;
	public boolean startRequested = false;
	public int state;
	public int nextSceneId;
	public int cursorX;
	public int[] scores;
	public int[] cardOffsets;
	public int[] counters;
	public int state2;
	public int battleTurn = 0;
	public int comboBonus = 0;
	public int cellWidth2;
	public int cellHeight;
	public boolean done;
	private byte[] discards;
	private byte[] handCounts;
	private byte dealerSeat;
	private byte cursorRow;
	private byte[] flags;
	private byte[] battleSlots;
	private byte difficulty;
	private byte tileRank;
	private short[] chowCodes;
	private int counter;
	boolean needsRedraw;
	boolean gameOver;
	boolean active;
	private short keyHold;
	Image backBuffer;
	Image[] images;// 60项
	Font smallFont;
	Font boldFont;
	Font textFont;
	private marj callback;

	public GameScreen() {
		this.discards = new byte[5];
		this.keyHold = 0;
		this.backBuffer = null;
		this.images = new Image[60];

		this.setFullScreenMode(true);

		this.width = 128;
		this.height = 116;

		this.smallFont = Font.getFont(0, 0, 8);
		this.boldFont = Font.getFont(0, 0, 16);

		this.setTextFont(this.smallFont);

		this.dealerSeat = 3;
		this.difficulty = 3;
		this.flags = new byte[2];
		this.handCounts = new byte[2];
		this.battleSlots = new byte[2];
		this.cardOffsets = new int[2];
		this.counters = new int[50];
		this.scores = new int[2];
		this.chowCodes = new short[3];
		this.needsRedraw = false;
		this.gameOver = false;
		this.state = 0;
		this.nextSceneId = 0;
		this.active = true;
		this.cursorX = 0;
		this.battleSlots[0] = 0;
		this.battleSlots[1] = 0;
		this.comboBonus = 0;
	}

	public void setTextFont(final Font textFont) {
		this.textFont = textFont;
		this.cellWidth2 = this.textFont.stringWidth("哈哈") / 2;
		this.cellHeight = this.textFont.getHeight() - 4;
	}

	private Image createBlackImage(final int n, final int n2) {
		final Image image = Image.createImage(n, n2);
		final Graphics graphics = image.getGraphics();
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, n, n2);
		return image;
	}

	public void setCallback(final marj callback) {
		this.callback = callback;
	}

	protected void keyPressed(final int i) {
		// Keys are ignored while actionPending is set; each mapped key sets it, so only one key is
		// buffered at a time.
		if (!this.actionPending) {
			this.keyHold = 0;
			// This runs before the switch, so any key, even an unmapped one, requests a start.
			if (this.state2 == 0 && this.state == 1)
				this.startRequested = true;
			switch (i) {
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
			// '*' sets its bit without actionPending, so it never blocks the next key.
			case 42:
				this.keyHold |= 0x20;
				break;
			case 49:
				System.out.println(new StringBuffer().append(this.battleTurn).append("  ").append(this.state2)
						.append("  ").append(this.state).toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This is synchronized on the screen, so two steps never run at once; unknown codes do
	 * nothing.
	 */
	private synchronized void dispatchAction(final int n) {
		switch (n) {
		case 1:
			this.updateMenus();
			return;
		case 2:
			this.updateState();
			return;
		case 3:
			this.handleKeys();
			return;
		case 4:
			this.updateBattleSetup();
			return;
		}
	}

	private Image cropImage(final Image image, final int n, final int n2, final int n3, final int n4) {
		final Image image2 = Image.createImage(n3, n4);
		// 0x14 is TOP | LEFT; the negative offset puts (n, n2) at the origin, and the n3 × n4
		// target clips the rest.
		image2.getGraphics().drawImage(image, -n, -n2, 0x14);
		return image2;
	}

	// Copies tile n from the 9-column tile sheet into the scratch image, then draws it at (n2, n3)
	private void drawTile(final Graphics graphics, final int n, final int n2, final int n3) {
		// Each tile is 9 px wide and 13 px high on the sheet, so tile 34 sits at column 7, row 3,
		// and the sheet is shifted by (-63, -39).
		this.images[20].getGraphics().drawImage(this.images[1], -(n % 9) * 9, -(n / 9) * 13, 0x14);
		graphics.drawImage(this.images[20], n2, n3, 0x14);
	}

	private void drawRows() {
		for (int i = 0; i < 5; i++) {
			// The high bit decides the face: when it is clear, fixed tile 34 is drawn; when it is
			// set, the low 7 bits give the tile index.
			if ((this.discards[i] & 0x80) == 0) {
				// The five slots are spaced one tile width (9 px) apart from x = 50; y = 116 / 2 -
				// 7 = 51.
				drawTile(this.images[50].getGraphics(), 34, 50 + i * 9, this.height / 2 - 7);
			} else {
				drawTile(this.images[50].getGraphics(), this.discards[i] & 0x7F, 50 + i * 9, this.height / 2 - 7);
			}
		}
	}
}
