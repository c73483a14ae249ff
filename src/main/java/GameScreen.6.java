import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

class GameScreen extends FullCn implements Runnable, PlayerListener
{ 
	// Screen 
	int 	  screenWidth,screenHeight; 
	static final byte BOARD_SIZE=9;

	public boolean actionPending=false;

	public int 	choiceIndex;
	public int	  state,nextState,
	             playerCount,
	             cursorX,cursorY,
	             frameDelay2,
	             cardSlots, 
	             offsetStep,
	             cellWidth,cellHeight2,
	             losses,
	             gold,
	             energy,loadCount,loadProgress,discardCount2,
	             animFrame,animSpeed,
	             menuCount,
	             boxX,boxY,boxWidth,boxHeight,
	             charsPerLine,lineCount,charCount,
	             cursorX2,lineOffset,cursorY2;
	public int[] scores;
	public int	 battleTurn=0,comboBonus=0;
	public int    cellWidth2, 
	             cellHeight;

    public int[]  cardsBuffer=new int[5];
	public int 	  candidateCount=0;
	public int[]  candidateIndexes=new int[14];
	public int 	  lastDrawFlag;

	private byte[][]	discardPile=new byte[2][19];
	private byte[] 		handCounts;
	private byte	      dealerSeat;
    private byte[]      flags;
	private byte[]      battleSlots;
	private byte    	  gameCounts[]=new byte[2];
	private byte 	      roundLimit;
	private byte	      hasTenThousand=0,hasExtraOption=0;
	private byte[] 	  pendingMelds=null;
	private byte 	      bankerSeat,tileRank,battleVariant;
    private byte[][]  	  playerNames={{'C','O','M'},{'C','O','M'},{'C','O','M'},{'C','O','M'},{'C','O','M'}};
	private int	   	  counter;
	boolean      	  needsRedraw,gameOver;
    private short     keyHold=0,keyState=0;
	Image		  backBuffer=null,	
		              images[]=new Image[60];
	String		  text;
	String	      imageNames[]=new String[10];
	String  helpMenuItems[]={ 
								"控制方法", 
								"游戏介绍", 
								"关于我们" };
	Font smallFont, textFont;
   
	public synchronized void paint(Graphics g)
    { 
    	if(backBuffer==null)
		     return;

		if(!needsRedraw)
    		return;

		// Cleared before drawing, so each request paints one frame.
		needsRedraw=false;
		setTextFont(smallFont);
	    g.setFont(textFont);
		Graphics backGraphics=backBuffer.getGraphics();
		if(!gameOver)
		{
			switch(state)
			{		
				case 0: // load saved data
					// With no saved record, defaults are filled in.
					pendingMelds=loadRecord("marj_save");
					if (pendingMelds == null)
					{
						hasExtraOption=0;
						battleSlots[0]=0;
						battleVariant=0;
						battleTurn=0;
						hasTenThousand=0;
						tileRank=1;
						bankerSeat=1;
						dealerSeat=3;
						roundLimit=3;
						for(int i=0;i<5;i++)
						{
							playerNames[i][0]='C';
							playerNames[i][1]='O';
							playerNames[i][2]='M';
						}
						cardsBuffer[0]=0;
						cardsBuffer[1]=0;
						cardsBuffer[2]=0;
						cardsBuffer[3]=0;
						cardsBuffer[4]=0;
					}
					else
					{
						hasExtraOption=pendingMelds[0];
						battleSlots[0]=pendingMelds[1];
						battleVariant=pendingMelds[2];
						int r1,r2,r3,r4;
						r1=pendingMelds[3];
						r2=pendingMelds[4];
						r3=pendingMelds[5];
						r4=pendingMelds[6];
						if (r1<0)r1=256+r1;
						if (r2<0)r2=256+r2;
						if (r3<0)r3=256+r3;
						if (r4<0)r4=256+r4;
						// Bytes are signed, so each one is lifted into 0..255 before shifting.
						// Otherwise a byte such as 0x9C would sign-extend and fill the higher
						// bytes with ones. The layout is little-endian, the inverse of saveState:
						// bytes 0x10,0x27,0,0 give 10000.
						battleTurn=(r4<<24)+(r3<<16)+(r2<<8)+r1;
						tileRank=pendingMelds[7];
						bankerSeat=pendingMelds[8];
						dealerSeat=pendingMelds[9];
						roundLimit=pendingMelds[10];
						hasTenThousand=pendingMelds[11];
						for(int i=0;i<5;i++)
						{
							// Record layout shared with saveState: names sit at 12..26, three
							// bytes per player, and scores at 27..46, four bytes each. Both
							// methods must change together.
							playerNames[i][0]=pendingMelds[12+i*3];
							playerNames[i][1]=pendingMelds[12+i*3+1];
							playerNames[i][2]=pendingMelds[12+i*3+2];
							r1=pendingMelds[27+i*4];
							r2=pendingMelds[28+i*4];
							r3=pendingMelds[29+i*4];
							r4=pendingMelds[30+i*4];
							if (r1<0)r1=256+r1;
							if (r2<0)r2=256+r2;
							if (r3<0)r3=256+r3;
							if (r4<0)r4=256+r4;
							cardsBuffer[i]=(r4<<24)+(r3<<16)+(r2<<8)+r1;
						}
					}		
					pendingMelds=null;
					clearScreen(g,0);						 
					nextState=1;
					break;
				case 1: 
					paintMenus(backGraphics);
					break;
				case 4:
					drawScreen(backGraphics);
					break;
			    case 2:
					paintMenu(backGraphics);
					break;
				case 3:
					paintGame(backGraphics);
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
	
	public void startLoading(int totalImages)
	{
		gameOver=true;
		energy=0;
		loadCount=totalImages;
		loadProgress=0;
		// Progress per image in fixed point, so loadProgress ends near 100<<16 after the last
		// image. With 10 images the step is 655360. totalImages must not be zero.
		discardCount2=256*100*256/totalImages;
	}				 			    

	public void loadNextImage()
	{
		if(!gameOver)
			return;
		// Loading ends on the call after the last image, once energy has caught up with loadCount.
		if(energy==loadCount)
		{
			gameOver=false;
			return;
		}
		// Images are stored at comboBonus, which is never reset here, so each load appends after
		// earlier ones.
		images[comboBonus++]=loadImage(imageNames[energy]);
		loadProgress+=discardCount2;
	    energy++;
	}

    private void saveState() 
	{
		pendingMelds=new byte[50];
		int i;
		for(i=0;i<50;i++)
			pendingMelds[i]=0;
		pendingMelds[0]=hasExtraOption;
		pendingMelds[1]=battleSlots[0];
		pendingMelds[2]=battleVariant;
    	i=battleTurn;
		pendingMelds[3]=(byte)(i&255);
		i=(i>>8);
		pendingMelds[4]=(byte)(i&255);
		i=(i>>8);
		pendingMelds[5]=(byte)(i&255);
		i=(i>>8);
		pendingMelds[6]=(byte)(i&255);
		pendingMelds[7]=tileRank;
		pendingMelds[8]=bankerSeat;
		pendingMelds[9]=dealerSeat;
		pendingMelds[10]=roundLimit;
		pendingMelds[11]=hasTenThousand;
		for(i=0;i<5;i++)
		{
			pendingMelds[12+i*3]=playerNames[i][0];
			pendingMelds[12+i*3+1]=playerNames[i][1];
			pendingMelds[12+i*3+2]=playerNames[i][2];
			int r=cardsBuffer[i];
			pendingMelds[27+i*4]=(byte)(r&255);				
			r=(r>>8);
			pendingMelds[28+i*4]=(byte)(r&255);
			r=(r>>8);
			pendingMelds[29+i*4]=(byte)(r&255);
			r=(r>>8);	
			pendingMelds[30+i*4]=(byte)(r&255);
		}
		saveRecord("marj_save", pendingMelds);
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
			// Only one record is kept; later saves overwrite the first one.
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
		// Cleanup runs whether or not saving failed, and its exceptions are ignored.
		try { re.destroy(); } catch (Exception e) { }
		try { rs.closeRecordStore(); } catch (Exception e) { }
		return(ok);
	} 	

	/**
	 * Returns null when the store is missing or empty, or when any step fails.
	 */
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
				// Descending bubble sort: the highest score ends in cardsBuffer[0].
				if (cardsBuffer[j]>cardsBuffer[j - 1]) 
				{
					int t=cardsBuffer[j];
					cardsBuffer[j]=cardsBuffer[j -1];
					cardsBuffer[j-1]=t;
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
		// A resource must fit in 6000 bytes, the size of the staging buffer.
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
		// White text one pixel down and right of the black text forms a shadow.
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
		if (lines*cellHeight>screenHeight)
			lines=(screenHeight/cellHeight)-1;
		// 6 px of padding, 3 per side, matches boxX+3 and boxWidth-6 in drawText.
		boxX=x;boxY=y;charsPerLine=w;lineCount=lines;boxWidth=charsPerLine*cellWidth2+6;boxHeight=(lineCount)*cellHeight+6;
		animSpeed=1;animFrame=0;charCount=0;lineOffset=0;cursorX2=offx;cursorY2=offy;
	}

	public void drawText(Graphics g)
	{
		// Text is drawn only while no transition runs and the box is open (animSpeed 1).
		if (cursorX!=0)
			return;
		if (animSpeed!=1)
			return;


		setTextFont(smallFont);
	    g.setFont(textFont);
		g.setColor(0,0,0);
		if (charCount<text.length())
		{
			// Key state 16 shows the whole text at once. Once the text is fully shown, 16 closes
			// the box by setting animSpeed to 128.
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
			// Grows the prefix until it no longer fits the inner width of the box; the first a-1
			// characters form the line.
			while (textFont.stringWidth(s.substring(0, a))<=(boxWidth-6))
			{
				a++;	
				if (a>s.length())
					break;
			}
		    g.drawString(s.substring(0,a-1),boxX+3, boxY+3+l*cellHeight,  Graphics.TOP | Graphics.LEFT);
			s=s.substring(a-1);		
			l++;
   		}
	}
	
   	private void startTransition(int sequenceType,int sp)
	{
		this.playerCount=sequenceType;
		cellWidth=(screenWidth)/4;
		cellHeight2=((screenHeight)/4);
		// Cell aspect ratio in 16.16 fixed point. On a 240x320 screen the cells are 60x80 and
		// losses is 87381, so a block 60 wide is drawn about 80 high.
		losses=65536*cellHeight2/cellWidth;
		if (cellWidth>cellHeight2)
			gold=cellWidth;
		else
		    gold=cellHeight2;


		// A low nibble of 0 grows the blocks from 0 to gold. Any other value shrinks them from
		// gold until they drop below 0.
		if ((this.playerCount&0x0f)==0)
		{
			cardSlots=0;
			offsetStep=10;
		}
		else
		{
			cardSlots=gold;
			offsetStep=-10;
		}
		
		frameDelay2=sp;
		cursorY=0;
		cursorX=1;
	}
	
	
	private void drawTransition(Graphics g)
	{
		if (cursorX==0)
    		return;
		if (gameOver)
			return;

		if ((cursorX&0x80)==0)
		if ((cursorY++)>=frameDelay2)
		{
			cursorY=0;			
			cardSlots=cardSlots+offsetStep;
			if ((playerCount&0x0f)==0)
			{
				if (cardSlots>gold)
				{
					cardSlots=gold;
					// A nonzero high nibble keeps the screen covered. cursorX 128 stops further
					// steps while the blocks are still drawn.
					if ((playerCount&0xf0)==0)
					{
						cursorX=0;
					    return;
					}
					else
						cursorX=128;
				}
			}
			else
			{
				if (cardSlots<0)
				{
					cursorX=0;
					return;
				}
			}
		}

    	g.setColor(0,0,0);
		for(int a=0;a<4;a++)
		for(int b=0;b<4;b++)		
    	g.fillRect(b*cellWidth+(cellWidth/2-cardSlots/2),a*cellHeight2+(cellHeight2/2-cardSlots*losses/65536/2), cardSlots+4, cardSlots*losses/65536+4);
    }
	
	
	/**
	 * Tiles compare on their low 6 bits, kinds 0..33. The last tile is the fresh one. Each earlier
	 * tile is tried as the discard, with the fresh tile inserted in order, and then the fresh tile
	 * itself is tried. Each discard that leaves a waiting hand is recorded in candidateIndexes.
	 * Bit 0x01 of flags[0] disables the search.
	 */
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

			// Skipping repeats relies on the hand being sorted by kind.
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
				tempTiles[k]=(byte)tileHand[j];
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
						// Kinds 0..26 are three suits of nine and 27..33 are the rest. styleMap
						// counts ends of suits and the rest.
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
						// A set of four counts as two pairs.
						if ((pairbuf[a]==2)||(pairbuf[a]==4))
								pairmap++;
				}

				if (count==13)
				{
					if ((pairmap<=1)&&(styleMap==13))
							return true;

					// Six pairs wait on a seventh.
					if (pairmap==6) // 对子
				        return true;

				}

		for(i=0;i<34;i++)
		{
				int b=i%9;
				// A kind is tried as the winning tile only if it is already held (but not as
				// exactly three) or if it touches held neighbours in the same suit. The b tests
				// keep every index inside the suit.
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
							// Inserts kind i in sorted position, so checkWin receives count+1
							// sorted tiles.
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
		int i,j,k,t;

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
		// index^1 is the other seat. With no discard from that seat there is nothing to claim.
		if (handCounts[index^1]<1)
		    return false;

		int i,j,t;
		byte []tempTiles=new byte[14];

		for (i=0;i<count;i++) //   count为原牌计数
			tempTiles[i]=(byte)(tileHand[i]&0x3f);
	  	tempTiles[count]=(byte)(discardPile[index^1][handCounts[index^1]-1]&0x3f);
		// Bit 0x40 marks the claimed tile. The sort compares only the low 6 bits, so the mark
		// stays with that tile.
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
		// Set to 1 here and to 0 in checkTileHand, so later code can tell which check ran last.
		lastDrawFlag=1;
		return checkWin(tempTiles,count+1);
    }
}
