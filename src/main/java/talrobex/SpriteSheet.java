/*
 * Draws one animation frame out of an image that holds equal-width frames side by side. The clip
 * is set to a single frame-sized rectangle, and the whole sheet is drawn shifted left by
 * frameIndex frame widths so that only that frame shows. Afterwards the clip is reset to 176 by
 * 220.
 */
package talrobex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Draws single frames out of an image holding a row of animation frames.
public class SpriteSheet {
    int originX;
    int originY;
    int anchorX;
    int anchorY;
    int frameCount;
    int spareHeight;
    Image sheet;
    Image gridSheet;

    int posX;
    int posY;
    int clipWidth = 176;
    int clipHeight = 220;
    boolean visible;

    /**
     * draw later passes posX and posY as the frame width and height, so the values given here
     * serve as the frame size.
     */
    public void setPosition(int x, int y, int frames) {
        posX = x;
        posY = y;
        anchorX = x;
        anchorY = y;
        frameCount = frames;
    }

    public void setSheet(Image img) {
        if (img != null) {
            sheet = img;
        }
    }

    public void setGridSheet(Image image) {

        if (image != null) {
            gridSheet = image;
        }
    }

    public void release() {
        if (sheet != null) {
            sheet = null;
        }
        if (gridSheet != null) {
            gridSheet = null;
        }
    }

    /**
     * The anchor values match the MIDP Graphics constants HCENTER|VCENTER (3), TOP|LEFT (20),
     * TOP|HCENTER (17) and BOTTOM|HCENTER (33); any other value draws nothing but still resets the
     * clip. With TOP|LEFT, width 20 and frameIndex 2 at (100, 50), the clip starts at (100, 50)
     * and the sheet is drawn at x = 60, showing its columns 40 to 59.
     */
    public void drawFrame(Graphics graphics, int x, int y, int width, int height, int frameIndex, int anchor) {
        if (sheet != null) {
            if (anchor == 3) {
                graphics.setClip(x - width / 2, y - height / 2, width, height);
                graphics.drawImage(sheet, (x - (frameIndex * (width)) - (width / 2)), y - (height / 2),
                        Graphics.TOP | Graphics.LEFT);
            }
            if (anchor == 20) {
                graphics.setClip(x, y, width, height);
                graphics.drawImage(sheet, (x - (frameIndex * (width))), y,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (anchor == 17) {
                graphics.setClip(x - width / 2, y, width, height);
                graphics.drawImage(sheet, (x - (frameIndex * (width)) - (width / 2)), y,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (anchor == 33) {
                graphics.setClip(x - width / 2, y - height, width, height);
                graphics.drawImage(sheet, (x - (frameIndex * (width)) - (width / 2)), y - height,
                        Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, clipWidth, clipHeight);
        }
    }

    public void draw(Graphics graphics, int x, int y, int frameIndex, int anchor) {
        drawFrame(graphics, x, y, posX, posY, frameIndex, anchor);
    }


    /**
     * Handles only the centered anchor 3 and treats gridSheet as four frames across at full
     * height; other anchors draw nothing.
     */
    public void drawGrid(Graphics graphics, int x, int y, int width, int height,
                         int frameIndex, int anchor) {
        if (gridSheet != null) {
            if (anchor == 3) {
                // To use this method, what is really passed in is the center point.
                graphics.setClip(x - ((gridSheet.getWidth() / 4) / 2),
                        y - ((gridSheet.getHeight()) / 2), gridSheet.getWidth() / 4,
                        gridSheet.getHeight());
                graphics.drawImage(gridSheet, (x - (frameIndex * ((gridSheet.getWidth() / 4))) -
                        ((gridSheet.getWidth() / 4) / 2)), y - (gridSheet.getHeight() / 2),
                        Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, clipWidth, clipHeight);
        }
    }
}
