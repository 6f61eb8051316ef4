/*
 * Models a player sprite with position, lives, health, bombs and shot level, drawn either from a
 * two-frame image or a four-frame explosion strip. paintSprite clips to one frame and shifts the
 * image so the chosen frame sits under the clip, then restores the caller's clip. While blinking,
 * odd ticks draw nothing for about twenty paints. An explosion advances one frame per paint, then
 * restores health, bombs and shot level and removes a life.
 */
package talrobex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	int livesLeft = 6;
	boolean unusedFlag;
	int frameOffset;
	int posX;
	int posY;
	int imageWidth;
	int imageHeight;
	int frameWidth;
	int frameHeight;
	boolean blinking;
	int blinkTimer;
	int shotLevel;
	int bombCount = 4;
	boolean isExploding;
	int explosionFrame;
	int zOrder;
	int health;
	Image image;
	Image explosionStrip;
	int spare;

	public Sprite() {
	}

	public void resetState() {
		this.posX = 89;
		this.posY = 167;
		this.health = 30;
		this.blinking = true;
		this.shotLevel = 0;
		this.bombCount = 4;
	}

	public void releaseImages() {
		if(this.image != null) {
			this.image = null;
		}

		if(this.explosionStrip != null) {
			this.explosionStrip = null;
		}

	}

	/**
	 * Treats the whole image as a single frame, unlike setImage.
	 */
	public void setFrameSize(int w, int h, int z) {
		this.imageWidth = w;
		this.imageHeight = h;
		this.frameWidth = w;
		this.frameHeight = h;
		this.zOrder = z;
	}

	public void paintSprite(Graphics g) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipHeight = g.getClipHeight();
		int oldClipWidth = g.getClipWidth();
		if(!this.isExploding) {
			if(this.blinking) {
				++this.blinkTimer;
				if(this.blinkTimer > 20) {
					this.blinkTimer = 0;
					this.blinking = false;
				}

				// Only even ticks draw, so the sprite flashes until the timer passes 20.
				if(this.blinkTimer % 2 == 0) {
					g.setClip(this.posX - this.frameWidth / 2, this.posY - this.frameHeight / 2, this.frameWidth, this.frameHeight);
					// The image is shifted left by whole frames. With frameWidth 16, frameOffset 1
					// and posX 89, it is drawn at 65 while the clip starts at 81, so the second
					// frame shows. frameOffset returns to 0 after each draw.
					g.drawImage(this.image, this.posX - this.frameOffset * this.frameWidth - this.frameWidth / 2, this.posY - this.frameHeight / 2, Graphics.TOP | Graphics.LEFT);
					this.frameOffset = 0;
				}
			} else {
				g.setClip(this.posX - this.frameWidth / 2, this.posY - this.frameHeight / 2, this.frameWidth, this.frameHeight);
				g.drawImage(this.image, this.posX - this.frameOffset * this.frameWidth - this.frameWidth / 2, this.posY - this.frameHeight / 2, Graphics.TOP | Graphics.LEFT);
				this.frameOffset = 0;
			}
		} else {
			// the explosion strip holds four frames side by side
			g.setClip(this.posX - this.explosionStrip.getWidth() / 4 / 2, this.posY - this.explosionStrip.getHeight() / 2, this.explosionStrip.getWidth() / 4, this.explosionStrip.getHeight());
			g.drawImage(this.explosionStrip, this.posX - this.explosionFrame * (this.explosionStrip.getWidth() / 4) - this.explosionStrip.getWidth() / 4 / 2, this.posY - this.explosionStrip.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			// Frames 0 to 3 each show once, then the explosion ends without moving the sprite.
			if(++this.explosionFrame > 3) {
				this.isExploding = false;
				this.explosionFrame = 0;
				this.health = 30;
				this.bombCount = 4;
				this.shotLevel = 0;
				this.blinking = true;
				--this.livesLeft;
			}
		}

		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public void update() {
	}

	public void setImage(Image i) {
		if(this.image == null && i != null) {
			this.image = i;
		}

		// Always taken from the new image even when one is already held. Half its width is one
		// frame.
		this.imageWidth = i.getWidth();
		this.imageHeight = i.getHeight();
		this.frameWidth = this.imageWidth / 2;
		this.frameHeight = this.imageHeight;
	}

	public void move(int iDirection) {
		// Codes -2 and 2 move down and up by 4, -1 and 1 right and left by 3, and any other value
		// does nothing.
		switch(iDirection) {
		case -2:
			this.posY += 4;
			break;
		case -1:
			this.posX += 3;
			break;
		case 1:
			this.posX -= 3;
			break;
		case 2:
			this.posY -= 4;
		}

	}
}
