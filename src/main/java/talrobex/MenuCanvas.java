/*
 * Drives the game's front end on a fixed 128 by 128 full-screen canvas. A background thread
 * started by startLoop ticks every 75 ms: it advances the splash and logo timers and the load bar,
 * then repaints. paint draws whichever screen screenState names, and keyPressed moves between
 * screens. The intro waits for any key, the menu runs the chosen entry through runMenuAction, and
 * help pages through three text pages. Starting a game switches to loading state 10 and runs
 * gameCanvas.startGame on its own thread; the tick loop hands the display to gameCanvas once the
 * bar is full and its first image exists.
 */
package talrobex;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas implements Runnable, CommandListener{
	
	/**
	 * The tick loop in run keeps going only while this field still refers to the thread running
	 * it, so setting it to null or starting a new thread stops the old loop after its current
	 * tick.
	 */
	Thread thread;
	
	private Display display;
	
	/**
	 * Starts at 0, screenSplash; the value 10 has no named constant and is the loading screen
	 * drawn with the progress bar.
	 */
	int screenState;
	/**
	 * Entry number passed to runMenuAction; it moves opposite to menuSelection with the same wrap,
	 * so it stays 3 - menuSelection: the top row (selection 0) gives 3, start game, and the bottom
	 * row (selection 3) gives 0, exit.
	 */
	private int menuIndex = 3; 
    
    private Command backCommand = new Command("返回",Command.BACK,2);
    private Command pageCommand = new Command("翻页",Command.OK,1);
    
    /**
     * Tick counters for the timed splash and logo screens; nothing here resets them, so those
     * screens play once per canvas.
     */
    private int splashFrames;
    
    private int logoFrames;
    private int frameCounter;
	
	public final short screenSplash = 0;
	
	public final short screenLogo = 1;
	
	public final short screenIntro = 2;
	
	public final short screenMenu = 3;
	
	public final short screenHelp =4;	
	
	public final short screenAbout =5;
	
	private int screenWidth;
	
	private int screenHeight;
	
	private MainMID midlet;
	
	GameView gameCanvas;
	
	/**
	 * Help page shown, 0 to maxIndex; it indexes the title and text tables, which hold maxIndex +
	 * 1 = 3 pages.
	 */
	int selectedIndex = 0;
	int maxIndex = 2;
	
	private int menuSelection;
	private final int menuSpacing = 10;
	
	/**
	 * Width in pixels of the filled part of the load bar; run adds 2 per tick up to loadTarget,
	 * which is also the outline's width, so 100 takes 50 ticks, about 3.75 s at 75 ms each.
	 */
	int loadProgress;
	int loadTarget = 100;
	
	public MenuCanvas(MainMID midlet)
	{
		this.midlet = midlet;
		// Fixed to 128 by 128 rather than read from the canvas, so all layout below assumes that
		// size.
		this.screenWidth = 128;
    	this.screenHeight = 128;
    	if(gameCanvas == null)
    	{
    		// The GameView is built up front so the loading screen can later poll its gameImages
    		// and give it the display.
    		gameCanvas = new GameView(this.midlet);
    	}
	}
	
	
    public void drawPageTitle(Graphics g) {
    	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        String[] title = new String[] {
                "＝游戏描述＝",
                "＝操作说明＝",
                "＝产品信息＝"
        };
       
       g.setColor(0x000000);
       // Black, centered, 2 px from the top; selectedIndex outside 0..2 would make the lookup
       // throw.
       g.drawString(title[this.selectedIndex], this.screenWidth / 2, 2, (Graphics.TOP | Graphics.HCENTER));
    }
    
    private void drawPageText(Graphics g)
    {
    	   String[][] texts = new String[][] {
                {
                 "1942，你驾驶着",
                 "美国战机从大黄蜂号",
                 "航母上起飞，攻击中",
                 "途岛海域的日本联合",
                 "舰队，迎战著名零式",
                 " 战斗机，日本航空母",
                 "舰将是你终极标靶！"
                },
                {
                 "上下左右和2468键",
                 "控制飞机,数字5键",
                 "释放炸弹,#键帮助,",
                 "数字5键为确定键",
                 "功能右键暂停/返回",
                 "游戏,在暂停时左",
                 "功能键退出游戏."
                },
                {
                 "版权所属：",
                 "示例游戏工作室",
                 "客服电话：",
                 "000-00000000",
                 "Email：",
                 "service@games.example",
                 "游戏版本： Ver 1.0.0"
                },
         };
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0,0,255);
         int i;
         // Each page has seven lines spaced 13 px from y = 16, so the last sits at y = 94, above
         // the soft-key labels paint draws at y = 110.
         int len = texts[this.selectedIndex].length;
         for(i = 0; i < len; i++) {
             g.drawString(texts[this.selectedIndex][i], 5, 16+i*13, (Graphics.LEFT | Graphics.TOP));
         }
    }

	protected void paint(Graphics g) {
		
		// Clears to white first; the loading branch and the intro, menu and help cases then paint
		// their own backgrounds over it.
		g.setColor(0xffffff);
		
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		
        if(this.screenState == 10)
        {
        	g.setClip(0,0,this.screenWidth,this.screenHeight);
        	g.setColor(0x000000);
        	g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        	g.setColor(0xffffff);
        	g.drawString("加载关卡资源..", 24, 55, Graphics.LEFT | Graphics.TOP);
    		
        	g.setColor(153, 153, 153);
    		// The outline spans x = 7 to 107 and the fill starts at x = 8, so at loadProgress =
    		// 100 the fill reaches the outline's right edge.
    		g.drawRect(7, 79, loadTarget, 21);
    		g.setColor(134, 144, 156);
    		g.fillRect(8, 80, loadProgress, 20);
        	
        }
        else
        {
        	 try 
        	 {
 	            switch (this.screenState) {
 	            case screenSplash:
 	                // Each image is loaded again from the JAR on every repaint of its screen; a
 	                // missing resource raises IOException, which the catch below prints, skipping
 	                // the rest of that screen.
 	                Image splash = Image.createImage("/pic/splash_1_2.png");
 	            
 	              g.drawImage(splash, screenWidth/2,screenHeight/2,Graphics.VCENTER | Graphics.HCENTER);
 	              break;
 	            case screenLogo:
 	                Image logo = Image.createImage("/pic/bbox50.png");
 	                g.drawImage(logo, screenWidth/2,screenHeight/2,Graphics.VCENTER | Graphics.HCENTER);
 	                break;
 	            case screenIntro:
 	            	g.setColor(0x000000);
 	            	g.fillRect(0, 0, this.screenWidth,this.screenHeight);
 	            	Image sw = Image.createImage("/pic/1942.png");
 	            	g.drawImage(sw, screenWidth/2,screenHeight/2,Graphics.VCENTER | Graphics.HCENTER);
 	            	break;
 	            case screenMenu:
 	            	g.setColor(0x000000);
 	            	g.fillRect(0, 0, this.screenWidth,this.screenHeight);
 	            	g.setColor(153, 153, 153);
 	            	// Menu box: x = 128/7 = 18, y = 128/4 - 7 = 25, 78 wide and 4*128/7 - 8 = 65
 	            	// tall, with a dark fill inset by one pixel.
 	            	g.drawRect(screenWidth/7, screenHeight/4-7, screenWidth-50, 4*screenHeight/7-8);
 	            	g.setColor(51, 51, 51);
 	            	g.fillRect(screenWidth/7+1, screenHeight/4-7+1, screenWidth-50-1, 4*screenHeight/7-8-1);
 	            	g.setColor(102, 102, 102);
 	            	// The highlight bar moves 128/7 - 2 = 16 px per row, so menuSelection 2 puts
 	            	// its top at y = 26 + 32 = 58; it is drawn before the labels so the text stays
 	            	// on top.
 	            	g.fillRect(screenWidth/7, screenHeight/4-7+1+menuSelection*(screenHeight/7-2), screenWidth-50, screenHeight/7-2);
 	            	
 	            	// The selected row's label is white and the others grey; rows run start,
 	            	// ranking, help, exit, matching runMenuAction indices 3, 2, 1, 0.
 	            	if(menuSelection == 0)
 	            		g.setColor(255, 255, 255);
	            	else
	            		g.setColor(153, 153, 153);
	            	g.drawString("开始", screenWidth/3+5,screenHeight/4+0*screenHeight/7-7,(Graphics.LEFT | Graphics.TOP));

 	            	if(menuSelection == 1)
 	            		g.setColor(255, 255, 255);
	            	else
	            		g.setColor(153, 153, 153);
 	            	g.drawString("排行榜", screenWidth/3,screenHeight/4+1*screenHeight/7-8,(Graphics.LEFT | Graphics.TOP));
 	            	
 	            	if(menuSelection == 2)
 	            		g.setColor(255, 255, 255);
	            	else
	            		g.setColor(153, 153, 153);
 	            	g.drawString("帮助", screenWidth/3+5,screenHeight/4+2*screenHeight/7-8,(Graphics.LEFT | Graphics.TOP));
 	            	
 	            	if(menuSelection == 3)
 	            		g.setColor(255, 255, 255);
	            	else
	            		g.setColor(153, 153, 153);
 	            	g.drawString("退出", screenWidth/3+5,screenHeight/4+3*screenHeight/7-2-8,(Graphics.LEFT | Graphics.TOP));
 	            	break;
 	            case screenHelp:
 	            	// Help screen: title and page text, then fixed labels for the left and right
 	            	// soft keys, which keyPressed maps to back (-6) and next page (-7).
 	            	g.setColor(122, 122, 122);
 	            	g.fillRect(0, 0, this.screenWidth, this.screenHeight);
 	                drawPageTitle(g);
 	                drawPageText(g);
 	                g.setColor(0x0000ff);
 	                g.drawString("返回", 1, 110, (Graphics.LEFT | Graphics.TOP));
 	                g.setColor(0x0000ff);
 	                g.drawString("翻页", 100, 110, (Graphics.LEFT | Graphics.TOP));
 	                break; 
 			}
 	         }
 	        catch(IOException e) 
 	        {
 	        	 e.printStackTrace();
 	        }
        }
	}
	
	public void keyPressed(int keyCode)
	{
        
        
        // The help check is an else-if, so the key that opens help does not also turn its page.
        if(this.screenState == screenMenu) {
            switch(keyCode) {
            case -2: // down arrow
            case Canvas.KEY_NUM8:
            	// Down moves both the highlight and menuIndex by one, each wrapping; from the top
            	// row (selection 0, index 3) it gives selection 1 and index 2, the ranking entry.
            	menuIndex -= 1;
                if(menuIndex<0)
                {
                	menuIndex = 3;
                }
                
                menuSelection++;
                if(menuSelection>3)
                	menuSelection = 0;
                
                break;
            case -1: // up arrow
            case Canvas.KEY_NUM2:
            	menuIndex += 1;
                if(menuIndex>3)
                {
                	menuIndex = 0;
                }
                
                menuSelection--;
                if(menuSelection<0)
                	menuSelection = 3;
                
                break;
            case -5: // select key
            case Canvas.KEY_NUM5:
			// Runs the entry for the current menuIndex; it may change screenState, switch the
			// display or exit.
			runMenuAction(menuIndex);
            }
        }
        else if(this.screenState == screenHelp) {
            switch(keyCode) {
            case -7: // right soft key
            case -2: // down arrow
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM8:
            	// Next page, wrapping from the last page to the first; commandAction takes the
            	// same step for pageCommand.
            	if(selectedIndex == maxIndex)
                	selectedIndex = 0;
                else
                    selectedIndex ++;
                break;
            case -1: // up arrow
            case Canvas.KEY_NUM2:
            	if(selectedIndex == 0)
                	selectedIndex = maxIndex;
            	else
            	    selectedIndex --;
                break;
            case -6: // left soft key
                // selectedIndex is kept, so help reopens on the page it was left at.
                this.screenState = this.screenMenu;
                break;
            
            }           
        }
        // Any key leaves the intro for the menu; this runs after the menu check, so the same press
        // is not also handled as a menu key.
        if(this.screenState == screenIntro) {
            
                this.screenState = this.screenMenu;
                
                              
        }
	}
	
	/**
	 * Maps a menuIndex to its action: 0 exits the MIDlet, 1 opens help, 2 shows the ranking and 3
	 * starts loading a game.
	 */
	private void runMenuAction(int index) 
    {
    	
    	switch(index) {
        case 0:
        	this.midlet.exit();
            break;
        case 1:
            this.screenState = this.screenHelp;
            break;
        case 2:
            
            // Clearing thread ends this canvas's tick loop before the ranking canvas takes the
            // display and starts its own loop.
            this.thread = null;
            RankingCanvas ranking = new RankingCanvas(this.midlet,false);
            ranking.loadRecords();
            midlet.display.setCurrent(ranking);
            ranking.startRunning();
            break;
            
        case 3:
        	// Switching to the loading screen first lets the still-running tick loop fill the bar
        	// while startGame runs on its own thread; any exception from it is only printed, and
        	// the hand-over in run still waits for gameImages[0].
        	this.screenState = 10;
        	new Thread(){
        		public void run()
        		{
                   
                    try
                    {
                    	gameCanvas.startGame();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    
        		}
        	}.start();
            break;
            
    	}
    }
	
	/**
	 * Starts the screens moving: it resets the load bar to empty, starts the tick loop and puts
	 * the highlight on the top row with menuIndex 3 to match.
	 */
	public void startLoop() 
	{
		
		
		loadProgress = 0;
		
		// The new Thread replaces the reference, so any earlier loop still running sees a mismatch
		// and stops.
		thread = new Thread(this);
			thread.start();
		
		menuIndex = 3;
		menuSelection=0;
	}



	public void run() 
	{
		Thread currentThread = Thread.currentThread();
		while (currentThread == this.thread) {
            
            if (this.screenState == 10)
	       	  {
               	 if(loadProgress<loadTarget)
                	{
                		// Adds 2 per tick; the >= check below still ends the wait if progress
                		// steps past loadTarget.
                		loadProgress += 2;
                	}
               	 try
               	 {
               		 // The switch also waits for gameCanvas.gameImages[0], so the full bar can stay up
               		 // until the game images load. Any exception is printed and the check repeats
               		 // next tick.
               		 if(loadProgress>=loadTarget && gameCanvas!=null && gameCanvas.gameImages[0]!=null)
                     {
               			// Clearing thread first ends this loop after the current tick, so ticking
               			// stops once the game canvas is shown; loadState 2 is set after the
               			// switch.
               			this.thread = null;
                     	 this.midlet.display.setCurrent(gameCanvas);
                     	 gameCanvas.loadState = 2;
               		 }
               	 }
               	 catch(Exception ie)
               	 {
               		ie.printStackTrace();
               	 }
               }
            	
            if (this.screenState == screenSplash) {  
               
                  // The post-increment compares the old count, so the splash ends when that count
                  // is 19, on the 20th tick, about 1.5 s; the logo check below runs in the same
                  // tick and already counts it.
                  if (this.splashFrames++ > 18) {
                     this.screenState = screenLogo;
                  }
            }
            if (this.screenState == screenLogo) {

                // Switches on the 17th check, when the old count is 16; the intro then waits for a
                // key in keyPressed.
                if ((this.logoFrames++) > 15)
                    this.screenState = screenIntro;
             }
            	
            
            // Requests a collection every tick; repaint only queues a paint, which runs later on
            // the UI thread.
            System.gc(); 
            try
            {
            	this.repaint();
            	Thread.sleep(75);
            }
            catch(InterruptedException e)
            {
            	e.printStackTrace();
            }
      }
		
	}

	@Override
	public void commandAction(Command command, Displayable displayable) 
	{
		// Back returns to the menu and removes both commands; the page command steps selectedIndex
		// forward with wrap, as the help keys do.
		if(command == this.backCommand)
		{
			this.screenState = this.screenMenu;
			 removeCommand(backCommand);
		     removeCommand(pageCommand);
		}
		if(command == this.pageCommand)
		{
			if(selectedIndex == maxIndex)
            	selectedIndex = 0;
            else
                selectedIndex ++;
		}
	}
	
	protected void hideNotify() {
    	
    }

    

    protected void showNotify() {
    	
    }
	

}
