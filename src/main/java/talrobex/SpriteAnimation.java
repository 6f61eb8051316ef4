/*
 * Draws one sprite: either a cell from a two-frame image or, while useStrip is set, a four-frame
 * strip stepped once per draw. It also moves the sprite in fixed steps. draw clips to one frame
 * cell, shifts the image so the wanted frame lands in it, and then restores the caller's clip. A
 * blink phase skips every other draw. When the strip ends, draw returns to the plain sprite,
 * restarts the blink and counts down loopCount.
 */
package talrobex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation {

   
  Image spriteImage;
    
   /**
    * Centre of the sprite on screen; the clip rectangles and image offsets in draw are placed
    * around it.
    */
   int centerX, centerY;
   int frameTotal = 4;
   int loopCount = 6;
   Image animationStrip;

   int imageWidth, imageHeight;
   int spriteWidth, spriteHeight;
   boolean visible;
   
   int currentFrame;
   int spriteDepth;
   
   int frameRate;
   
   int idleTime;
   int offsetY;
   
   /**
    * While set, draw paints only when blinkCounter is even, for 21 draws in all.
    */
   boolean blinkActive;
   int blinkCounter;
   
   /**
    * Strip frame, 0 to 3, drawn next while useStrip is set.
    */
   int stripFrame; 
   boolean useStrip;
    
    /**
     * Puts the sprite back at (70, 112) with blinking on; useStrip and the frame counters are left
     * alone.
     */
    public void resetState()
    {
    	centerX =70; 
        centerY =112;
        idleTime = 30;
        blinkActive = true;
        offsetY = 0;
        frameTotal = 4;
    }
    
    public void releaseImages()
    {
    	if(spriteImage!=null)
    	{
    		spriteImage = null;
    		
    	}
    	
    	if(animationStrip!=null)
    	{
    		animationStrip = null;
    		
    	}
    	
    }

    
    
    public void draw(Graphics g)
    {   	
    	int oldClipX = g.getClipX();
    	int oldClipY = g.getClipY();
    	int oldClipWidth = g.getClipWidth();
    	int oldClipHeight= g.getClipHeight();
    	
    	 if(!useStrip)
         {
    	 
    		
         if (blinkActive)
         {
        	 // blink by drawing only on every other frame
        	 blinkCounter++;
             // blinkCounter runs 1 to 20, drawing on even values, then wraps to 0 on the 21st draw
             // and ends the blink; that draw still shows, since 0 is even.
             if (blinkCounter > 20) 
             {
                  blinkCounter = 0;
                  blinkActive = false;
             }
             if (blinkCounter % 2 == 0) 
             {
            	 g.setClip(centerX - this.spriteWidth/2 , centerY -this.spriteHeight/2 , spriteWidth, spriteHeight);
            	 // The clip shows one frame cell, and shifting the image left by currentFrame *
            	 // spriteWidth brings that frame into it. currentFrame is reset after each draw, so
            	 // a frame set beforehand lasts for one draw.
            	 g.drawImage(spriteImage,centerX - this.currentFrame * this.spriteWidth - this.spriteWidth/2,centerY -this.spriteHeight/2 ,Graphics.LEFT | Graphics.TOP);
            	 currentFrame=0;
             }
         } 
         else
         {    
        	
        	g.setClip(centerX - this.spriteWidth/2 , centerY -this.spriteHeight/2 , spriteWidth, spriteHeight);
        	g.drawImage(spriteImage,centerX - this.currentFrame * this.spriteWidth - this.spriteWidth/2,centerY -this.spriteHeight/2 ,Graphics.LEFT | Graphics.TOP);
        	 currentFrame=0;
         }
         }
    	 else
    	 {
    		 
    		 // The strip is cut into four equal cells: with a 64-wide strip each cell is 16 wide,
    		 // and stripFrame 2 draws at centerX - 32 - 8 so its third cell fills the clip at
    		 // centerX - 8.
    		 g.setClip(centerX - this.animationStrip.getWidth()/4/2, centerY -this.animationStrip.getHeight()/2, this.animationStrip.getWidth()/4, this.animationStrip.getHeight());
    		 g.drawImage(this.animationStrip, centerX - this.stripFrame * (this.animationStrip.getWidth()/4) - this.animationStrip.getWidth()/4/2, centerY -this.animationStrip.getHeight()/2, Graphics.LEFT | Graphics.TOP);
    		 
	           // After frame 3 is drawn the strip ends, the sprite returns with the same settings
	           // resetState sets apart from position, and loopCount drops by one.
	           if(++stripFrame > 3){
	        	   useStrip= false;
	        
	               this.stripFrame = 0;
	               this.idleTime   = 30;
	               this.frameTotal = 4;
	               this.offsetY    = 0;
	               this.blinkActive= true;
	               
	               this.loopCount--;
             }
    		 
    	 }
         
         // Restores the caller's clip so later drawing is not limited to the sprite cell.
         g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
         
    }
    
    public void setSpriteSize(int width, int height, int depth) 
    {
        // Overrides the sizes setImage derived; the cell becomes the whole given width.
        this.spriteWidth = this.imageWidth = width;
        this.spriteHeight  = this.imageHeight= height;
        this.spriteDepth = depth;
    }

    public void setImage(Image image)
    {
    	// Only the first non-null image is kept, but each call still takes the sizes from the new
    	// image, and a null image throws on getWidth.
    	if(spriteImage == null && image !=null)
    	{
    		spriteImage = image;
    	}
    	this.imageWidth = image.getWidth();
        this.imageHeight= image.getHeight();
        // Half the width, so the image holds two frames side by side and currentFrame 0 or 1 picks
        // one.
        this.spriteWidth = this.imageWidth/2;
        this.spriteHeight  = this.imageHeight;
    	
    	
    }
    // direction: 1 / -1 move horizontally, 2 / -2 move vertically
    public void move(int direction) 
    {
        // 1 moves left 3 px, -1 right 3 px, 2 up 4 px and -2 down 4 px; any other value does
        // nothing.
        switch(direction) {
            case 1 :
                centerX-=3;
            	break;
            case -1 :
                centerX += 3;
            	break;
            case 2 :
                centerY -= 4;
                break;
            case -2 :
            	centerY += 4;
            	break;
        }
    }

	public void update() 
	{
		
	}



}
