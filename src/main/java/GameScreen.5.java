import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

class GameScreen extends FullCn implements Runnable, PlayerListener{

	private marj callback;

	int screenWidth;
	int screenHeight;
	
	final static short BIT_32 = 32;
	public boolean battleStarted = false;
	public boolean actionPending = false;
	public boolean introPlaying = true;
	public boolean startRequested = false;
	public int choiceIndex;
	public int nextState;
	public int cursorX;
	public int animSpeed;
	public int menuItemCount;
	public int[] state;
	public int state2;
	public int battleTurn = 0;
	public int cellWidth2;
	public int cellHeight;
	public int[] scores = new int[5];
	private byte dealtApart;
	private byte[] battleSlots;
	private byte total;
	private byte hasTenThousand = 0;
	private byte hasExtraOption = 0;
	private byte tileRank;
	private byte battleVariant;
	private byte[] battleMap = {1, 4, 4, 2, 5, 3, 4, 5, 1, 0, 5, 3, 2, 0, 1};
	private int counter;
	boolean gameOver;
	private short keyHold = 0;
	private short keyState = 0;
	Image[] images = new Image[60];
	String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
			"\u6392 \u884c \u699c", "\u9000\u51fa\u6e38\u620f"};
	String[] battleMenuItems = {"\u65b0\u7684\u6218\u6597", "\u7ee7\u7eed\u6218\u6597", "\u81ea\u7531\u6218\u6597"};
	String[] helpMenuItems = {"\u63a7\u5236\u65b9\u6cd5", "\u6e38\u620f\u4ecb\u7ecd", "\u5173\u4e8e\u6211\u4eec"};
	Font smallFont;
	Font boldFont;
	Font textFont;

	/**
	 * Advances the battle intro by one tick. State 255 is the entry point: it fills
	 * battleSlots[1], crops both portraits, may start music and picks the first step.
	 */
	private void updateBattleSetup() {
		switch(state2){
		case 0:
			// Each key-confirmed step waits for cursorX to be 0 before starting transition 16. The
			// following case waits for bit 128 of cursorX before starting transition 1 and moving
			// on.
			if(cursorX==0 && (keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				startTransition(16,1);
				state2++;
			}
			break;
		case 1:
			if((cursorX&128)!=0){
				startTransition(1,1);
				state2++;
			}
			break;
		case 2:
			if(cursorX==0&&(keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				startTransition(16,1);
				state2++;
			}
			break;
		case 3:
			if((cursorX&128)!=0){
				startTransition(1,1);
				state2++;
				state[15]=0;
				// The text x is capped at 40. With screenWidth 176 and cellWidth2 12 this is
				// 176-78 = 98, so it is clamped to 40.
				int px = screenWidth-(6*cellWidth2+6);
				if(px>40) {
					px = 40;
				}
				setTextFont(smallFont);
				showText(dialogueLines[battleSlots[0]/2*5+battleVariant][1],0,px,0,6,2,0,0);
			}
			break;
			
		case 4: // second dialogue line of the matchup, then leave
			// state[15] counts passes here. The first pass shows the line and the second starts
			// the closing transition, so it must be 0 on entry, as case 3 sets it.
			if(cursorX==0&&animSpeed==128){
				if(state[15]==0){
					// With the same numbers this gives 176-119 = 57; it is clamped at 0 on narrow
					// screens.
					int px = screenWidth-(41+(6*cellWidth2+6));
					if(px<0) {
						px = 0;
					}
					setTextFont(smallFont);
					showText(dialogueLines[battleSlots[0]/2*5+battleVariant][0],0,px,screenHeight-(2*cellHeight+6),6,2,0,0);
				} else {
					startTransition(16,1);
					state2++;
				}
				state[15]++;
			}
			break;
		case 5:
			if((cursorX&128)!=0){
				stopPlayer();
				nextState=2;
			}
			break;
		case 255:
			// While gameOver is set, the setup stays at 255 and does nothing.
			if(gameOver){
				break;
			}
			state2 = 0;
			if(tileRank==1){
				playMedia("/battle.mid", "audio/midi");
			}
			// battleMap and dialogueLines share the index battleSlots[0]/2*5+battleVariant.
			// battleSlots[0] must stay in 0..5 and battleVariant in 0..4 to stay within the 15
			// entries. For example, slot 3 with variant 2 gives 1*5+2 = 7, and battleMap[7] is 5.
			battleSlots[1]=battleMap[battleSlots[0]/2*5+battleVariant];
			// Portraits are 40x40 cells, two per row in images[0]. slot%2 picks the column and
			// slot/2 the row, so slot 3 is cropped from (40, 40).
			images[11] = cropImage(images[0],battleSlots[0]%2*40,battleSlots[0]/2*40,40,40);
			images[12] = cropImage(images[0],battleSlots[1]%2*40,battleSlots[1]/2*40,40,40);
			// Variant 0 runs both key-confirmed steps; any other variant starts at state 2 and
			// skips the first pair.
			if(battleVariant==0){
				state2=0;
			}
			else{
				state2=2;
			}
			state[20]=0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Advances the splash, title, settings, help and ranking screens by one tick, driven by state2
	 * and the bits in keyState. Bit 8 moves the cursor back one row, 4 forward, 0x10 confirms and
	 * 0x40 goes back.
	 */
	private void updateMenus() {		
		switch(state2){
		case 255:
			// state[40] is a 15-tick countdown shared by both splash screens and reset on entering
			// each one.
			state[40]=15;
			if(introPlaying){
				state2=200;
			}else{
				state2=0;
			}
			return;
		case 200:
			if(cursorX==0){
				if(state[40]>0){
					state[40]--;
				}else{
					startTransition(16,1);
				}
			}
			else if(cursorX==128){
				state[40]=15;
				state2=100;
				startTransition(1,1);
			}
			break;
		case 100:
			// Only this case breaks out of the switch, so the shared countdown below runs for it;
			// every other case returns.
			break;

		case 0:
			if(cursorX==0&&(startRequested||!introPlaying)){
				startRequested=false;
				keyHold=0;
				actionPending=false;
				if(tileRank==1){
					playMedia("/title.mid", "audio/midi");
				}
				state[7]=0;
				// The main menu is stored as indices into mainMenuItems in state[2..6], with the
				// count in state[7] and the cursor in state[8].
				for(int i=0;i<5;i++){
					state[2+state[7]] = i;
					state[7]++;
				}
				state[8]=0;
				state2++;
			}
			// pulse the brightness of the start prompt
			state[0]+=state[1];
			// The step of plus or minus 10 bounces the value between 0 and 255. The clamp matters
			// because state[0] becomes an RGB component, and setColor rejects values outside
			// 0..255.
			if(state[0]<0){
				state[0] = 0;
				state[1] = 10;
			}
			if(state[0]>=255){
				state[0] = 255;
				state[1] = -10;
			}
			return;
		case 1:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(state[8]>0){
					state[8]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(state[8]<state[7]-1){
					state[8]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
					switch(state[2+state[8]]){
					case 0:
							state[9] = 0;
							for(int i=0;i<3;i++){
								// Entry 1 is listed only when hasExtraOption is nonzero, and entry
								// 2 only when hasTenThousand equals 21. state[20..] holds the
								// listed indices and state[9] their count.
								if(i==1&&hasExtraOption==0){
									continue;
								}
								if(i == 2&&hasTenThousand!=21){
									continue;
								}
								state[20+state[9]] = i;
								if(state[9]<2){
										state[9]++;
								}
							}
							state[10] = 0;
							state2=5;
						break;
					case 1:
						state2=2;
						state[9] = 0;
						break;
					case 2:   
						state[9] = 0;
						for(int i=0;i<3;i++){
								state[20+state[9]] = i;
								state[9]++;
						}
						state[10] = 0;
						state2=6;
						break;
					case 3:   
						state2=10;
						state[30] = 0;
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
				if(state[9]>0){
					state[9]--;
				}
				
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(state[9]<2){
					state[9]++;
				}
				
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(state[9]){

				case 0:
					
					tileRank=(byte)(tileRank^1);
					if(tileRank==1){
						playMedia("/title.mid", "audio/midi");
					}
					saveState();
					break;
				
				case 1:
					// This setting cycles 1, 3, 5, 1. Only those odd values have non-empty labels
					// in str1 in paintMenus, so the step and the wrap must change together.
					dealtApart+=2;
					if(dealtApart>5){
						dealtApart = 1;
					}	
					saveState();
					break;
				case 2:
					// This uses the same 1, 3, 5 cycle, matched to the non-empty entries of str2.
					total +=2;
					if(total>5){
						total = 1;
					}
					saveState();
					break;
				}
			}
			else if((keyState&0x40)!=0){
				keyHold=0;
				actionPending=false;
				// Setting tileRank to 1 plays title music at once, but setting it to 0 stops the
				// player only here, on leaving settings.
				if(tileRank==0){
					stopPlayer();
				}
				// From settings (2) this returns to the main menu (1).
				state2--;
			}
			return;

		case 3:
			if((cursorX&128)!=0){
				battleStarted=true;
				// Entry 0 resets battleTurn; entry 1 keeps it as it is.
				switch(state[20+state[10]]){
				case 0:
					battleTurn=0;
					nextState=3;
					break;
				case 1:
					nextState=4;
					break;
				}
			}
			return;
		case 4:
			if((cursorX&128)!=0){
				battleStarted=false;
				battleTurn=0;
				battleSlots[0]=(byte)-1;
				battleSlots[1]=(byte)-1;
				nextState=3;
			}
			return;
		case 5:
			if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(state[10]>0){
					state[10]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(state[10]<state[9]-1){
					state[10]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(state[20+state[10]]){
				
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
				if(state[10]>0){
					state[10]--;
				}
			}
			else if((keyState&4)!=0){
				keyHold=0;
				actionPending=false;
				if(state[10]<2){
					state[10]++;
				}
			}
			else if((keyState&0x10)!=0){
				keyHold=0;
				actionPending=false;
				switch(state[10]){
				case 0:
					state2 = 7;
					choiceIndex = 0;
					break;
				case 1:
					state[49] = 0;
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
			// There is no else here, so bits 4 or 8 in the same keyState are still handled after
			// the back bit.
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
				if(state[49]<1){
					state[49]++;
				}
			}
			else if((keyState&8)!=0){
				keyHold=0;
				actionPending=false;
				if(state[49]>0){
					state[49]--;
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
		if(cursorX==0){
			if(state[40]>0){
				state[40]--;
			}else{
				startTransition(16,1);
			}
		}
		else if(cursorX==128){
			// The pulse starts at 255, the same as the white background, and darkens from there.
			state[0]=255;
			state[1]=-10;
			state2=0;
			startTransition(1,1);
		}
	}
	
	/**
	 * Draws the screen for the current state2, using the same cursor and count values in state
	 * that updateMenus keeps.
	 */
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
						setTextFont(boldFont);
						g.setFont(textFont);
						g.setColor(state[0],state[0],state[0]);
						g.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb",(screenWidth-textFont.stringWidth("\u6309\u4efb\u610f\u952e\u5f00\u59cb"))/2 
						, 10+images[2].getHeight()+(screenHeight-images[4].getHeight()-12-images[2].getHeight()-cellHeight)/2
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
				setTextFont(boldFont);
				g.setFont(textFont);		
				if(state2==1){
					int x = (screenWidth-(cellWidth2*5+16))/2;
					// Rows are cellHeight+2 apart, and the box adds 3 pixels above and below. With
					// cellHeight 14 and five items, the box is 16*5+6 = 86 high.
					int y = (screenHeight-(cellHeight+2)*state[7]-6)/2;
					drawBox(g,x,y,cellWidth2*5+16,(cellHeight+2)*state[7]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+state[8]*(cellHeight+2),
							cellWidth2*5+11,cellHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<state[7];i++){
						// 4 | 0x10 is Graphics.LEFT | TOP, the same anchor as the 20 passed to
						// drawImage.
						g.drawString(mainMenuItems[state[2+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[state[2+i]]))/2,
								y+4 + i*(cellHeight+2),4 | 0x10);
					}
				}
				else if(state2==2){
					int x = (screenWidth-(cellWidth2*6+16))/2;
					int y = (screenHeight-(cellHeight+2)*3-6)/2;
					drawBox(g,x,y,cellWidth2*6+16,(cellHeight+2)*3+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+state[9]*(cellHeight+2),
							cellWidth2*6+11,cellHeight+3);
					g.setColor(0,0,0);
					g.drawString("\u97f3\u6548",
							x+8,y+4,4 | 0x10);
					g.drawString("\u56de\u5408\u6570",
							x+8,y+4 + (cellHeight+2),4 | 0x10);
					g.drawString("\u96be\u5ea6",
							x+8,y+4 + (cellHeight+2)*2,4 | 0x10);
					// tileRank must be 0 or 1, and dealtApart and total must be in 0..5, or these
					// lookups go out of bounds.
					g.drawString(str[tileRank],
							x+cellWidth2*6+8-textFont.stringWidth(str[tileRank]),y+4,4 | 0x10);
					g.drawString(str1[dealtApart],
							x+cellWidth2*6+8-textFont.stringWidth(str1[dealtApart]),
							y+4 + (cellHeight+2),4 | 0x10);
					g.drawString(str2[total],
							x+cellWidth2*6+8-textFont.stringWidth(str2[total]),
							y+4 + (cellHeight+2)*2,4 | 0x10);
						
				}
				else if(state2==5){
					int x = (screenWidth-(cellWidth2 * 5+16))/2;
					int y = (screenHeight-(cellHeight+2)*state[9]-6)/2;
					drawBox(g,x,y,cellWidth2 * 5+16,(cellHeight+2)*state[9]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+state[10]*(cellHeight+2),
							cellWidth2 * 5+11,cellHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<state[9];i++){
						g.drawString(battleMenuItems[state[20+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[state[20+i]]))/2,
								y+4 + i*(cellHeight+2),4 | 0x10);
					}
				}
				else if(state2==6){
					int x = (screenWidth-(cellWidth2 * 5+16))/2;
					int y = (screenHeight-(cellHeight+2)*state[9]-6)/2;
					drawBox(g,x,y,cellWidth2 * 5+16,(cellHeight+2)*state[9]+6);
					g.setColor(0xff,0xae,0xae);
					g.fillRect(x+3,y+3+state[10]*(cellHeight+2),
							cellWidth2 * 5+11,cellHeight+3);
					g.setColor(0,0,0);
					for(int i=0;i<state[9];i++){
						g.drawString(helpMenuItems[state[20+i]],
								(screenWidth-textFont.stringWidth(mainMenuItems[state[20+i]]))/2,
								y+4 + i*(cellHeight+2),4 | 0x10);
					}
				}
				else if(state2==7){
					int x = (screenWidth-(cellWidth2* 5+16))/2;
					int y = (screenHeight-(cellHeight+1)*6-6)/2;
					drawBox(g,x,y,cellWidth2* 5+16,(cellHeight+1)*6+5);
					g.setColor(0,0,0);
					if(choiceIndex==0){
						g.drawString(" 2 \u952e: \u4e0a\u79fb",x+8,y+3,4 | 0x10);
						g.drawString(" 8 \u952e: \u4e0b\u79fb",x+8,y+3+(cellHeight+1),4 | 0x10);
						g.drawString(" 4 \u952e: \u5de6\u79fb",x+8,y+3+(cellHeight+1)*2,4 | 0x10);
						g.drawString(" 6 \u952e: \u53f3\u79fb",x+8,y+3+(cellHeight+1)*3,4 | 0x10);
						g.drawString(" 5 \u952e: \u786e\u5b9a",x+8,y+3+(cellHeight+1)*4,4 | 0x10);
						g.drawString("\u5de6\u952e: \u8fd4\u56de",x+8,y+3+(cellHeight+1)*5,4 | 0x10);
					}
					else if(choiceIndex==1){
						g.drawString(" 8 \u952e: \u4e0b\u79fb",x+8,y+3,4 | 0x10);
						g.drawString(" 4 \u952e: \u5de6\u79fb",x+8,y+3+(cellHeight+1),4 | 0x10);
						g.drawString(" 6 \u952e: \u53f3\u79fb",x+8,y+3+(cellHeight+1)*2,4 | 0x10);
						g.drawString(" 5 \u952e: \u786e\u5b9a",x+8,y+3+(cellHeight+1)*3,4 | 0x10);
						g.drawString("\u5de6\u952e: \u8fd4\u56de",x+8,y+3+(cellHeight+1)*4,4 | 0x10);
						g.drawString("\u53f3\u952e: \u67e5\u5206",x+8,y+3+(cellHeight+1)*5,4 | 0x10);
					}
				}
				else if(state2==9){
					int x = (screenWidth-(cellWidth2*7+16))/2;
					int y = (screenHeight-(cellHeight+2)*5-6)/2;
					drawBox(g,x,y,cellWidth2*7+16,(cellHeight+2)*5+6);
					g.setColor(0,0,0);
					if(state[49]==0){
						g.drawString("\u8bdd\u8bf4\u4e09\u56fd\u65f6\u4ee3\uff0c",x+8,y+4,4 | 0x10);
						g.drawString("\u56e0\u8fde\u5e74\u5f81\u6218\uff0c\u4ea7",x+8,y+4 + (cellHeight+2),4 | 0x10);
						g.drawString("\u751f\u4e86\u4e09\u56fd\u9f0e\u7acb\uff0c",x+8,y+4 + (cellHeight+2)*2,4 | 0x10);
						g.drawString("\u5929\u4e0b\u65e0\u6cd5\u5e73\u5b9a\u3002",x+8,y+4 + (cellHeight+2)*3,4 | 0x10);
						g.drawString("\u4e09\u4f4d\u541b\u4e3b\u7ecf\u8fc7\u8ba8",x+8,y+4 + (cellHeight+2)*4,4 | 0x10);
					}
					
					else{
						g.drawString("\u8bba\uff0c\u51b3\u5b9a\u628a\u5bb6\u4ea7",x+8,y+4,4 | 0x10);
						g.drawString("\u62ff\u51fa\u6765\uff0c\u7528\u684c\u4e0a",x+8,y+4+ (cellHeight+2),4 | 0x10);
						g.drawString("\u7684\u724c\u6280\u4e00\u51b3\u80dc\u8d1f",x+8,y+4+ (cellHeight+2)*2,4 | 0x10);
						g.drawString("......",x+8,y+4 + (cellHeight+2)*3,4 | 0x10);
						
					}
				}
				else if(state2==10){
					int w = cellWidth2*7+16;
					int h = (cellHeight+2)*5+6;
					int x = (screenWidth-w)/2;
					int y = (screenHeight-h)/2;
					drawBox(g,x,y,w,h);
					
					// sortScores runs on every paint of this screen, before scores is read.
					sortScores();
					g.setColor(0,0,0);
					for(int i=0;i<5;i++){
						
						g.drawString("\u7b2c" + (i+1) + "\u540d\uff1a",x+8,y+4+(cellHeight+2)*i,4 | 0x10);
						// Scores are shown divided by 100 with integer truncation, so 1299 shows
						// as 12.
						String s = ""+scores[i]/100;
						g.drawString(s,x+w-8-textFont.stringWidth(s),y+4+(cellHeight+2)*i,4 | 0x10);
					}
				}		
		}
}
