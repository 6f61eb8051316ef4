/*
 * Scrolls one background image, drawn repeatCount times end to end, a little further on each paint
 * call. Horizontal mode moves right by speedX and jumps back to x = -70 once past wrapX. Vertical
 * mode moves down by speedY and jumps back to its start above the screen once past wrapY. It
 * counts those wraps until the last pass has begun, then lets that pass run on until finished
 * becomes true.
 */
package talrobex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A scrolling background layer drawn from a repeated image
public class ScrollLayer {

    private int[][] tileMap;
    private Image[] tileImages;
    private Image image;
    private int direction;         //  0: horizontal scroll; otherwise vertical scroll
    private int repeatCount;      //  how many times the image repeats itself
    private int viewHeight;
    private int viewWidth;
    private int scrollX;
    int scrollY;
    boolean finished;
    boolean endLogged;
    boolean loopEnded;
    int offsetX;
    int offsetY;
    int wrapY;
    int wrapX;
    int spareCounter;
    int startY;
    int speedX;
    int speedY;
    int spacing;
    boolean pending;
    boolean spareFlag;
    private int tiledHeight;
    private int tiledWidth;
    private int tileWidth;
    private int tileHeight;
    public boolean stopCounting;
    int loopCount;
    int cycleCount;
    private int loopStart;
    private int loopsToPlay;
    int[] randomTable = null;

    /**
     * One pass by default: with loopsToPlay 1, the vertical loop counts as ended at once and never
     * wraps.
     */
    public ScrollLayer(int width, int height) {
        loopsToPlay = 1;
        viewHeight = height;
        viewWidth = width;
        loopCount = 0;
        stopCounting = false;
    }

    public void setLoopParams(int start, int count) {
        loopStart = start;
        loopsToPlay = count;
    }

    public void setSpeedAndWrap(int wrapX, int speedX, int speedY, int wrapY) {
        this.speedX = speedX;
        this.speedY = speedY;
        this.wrapY = wrapY;
        this.wrapX = wrapX;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * A null image leaves the layer unchanged. Vertical scrolling starts one image height above
     * the top, and that position becomes the wrap target startY.
     */
    public void setImage(Image img, int direction, int repeatCount) {
        if (img == null) {
            System.out.print("Image is Null");
        } else {
            this.image = img;
            this.direction = direction;
            this.repeatCount = repeatCount;

            if (this.direction == 0) {
                this.scrollX = -60;
            } else {
                this.scrollY = -img.getHeight();
                startY = scrollY;
            }
        }
    }

    /**
     * Copies the tile images and map values and sizes the tiled area from the first tile, so every
     * row must be at least as long as map[0]. The start position is minus the full tiled width or
     * height, placing the map wholly before the origin.
     */
    public void loadTiles(Image[] tiles, int[][] map, int direction) {
        randomTable = new int[1755];
        int length = randomTable.length;
        for (int i = 0; i < length; i++) {
            randomTable[i] = 872349951;
        }

        pending = true;


        tileImages = new Image[tiles.length];
        tileMap = new int[map.length][map[0].length];
        int length1 = tiles.length;
        for (int i = 0; i < length1; i++) {
            tileImages[i] = tiles[i];
        }
        int length2 = map.length;
        for (int row = 0; row < length2; row++) {
            int length3 = map[0].length;
            for (int col = 0; col < length3; col++) {
                tileMap[row][col] = map[row][col];
            }
        }

        tileWidth = tiles[0].getWidth();
        tileHeight = tiles[0].getHeight();

        this.direction = direction;

        if (this.direction == 0) {
            scrollX = -(tiles[0].getWidth() * map[0].length);
            tiledWidth = tiles[0].getWidth() * map[0].length;
            tiledHeight = tiles[0].getHeight() * map.length;
        } else {
            tiledWidth = tiles[0].getWidth() * map[0].length;
            tiledHeight = tiles[0].getHeight() * map.length;
            scrollY = -(tiles[0].getHeight() * map.length);
        }
    }

    /**
     * Draws only when an image is set and pending is false. Each call advances the position before
     * drawing, so the scroll speed follows the paint rate.
     */
    public void paint(Graphics graphics) {
        if (image != null && !pending) {

            if (direction == 0) {
                scrollX += speedX;
                if (scrollX > wrapX) {
                    scrollX = -70;
                }

                final int width = image.getWidth();
                for (int i = 0; i < repeatCount; i++) {
                    graphics.drawImage(image, scrollX + (i * width), 0, Graphics.TOP | Graphics.LEFT);
                }

            } else {
                scrollY += speedY;

                // loopEnded becomes true once loopCount reaches loopsToPlay - 1. With loopsToPlay
                // 3, the image wraps after the first and second passes, and the third pass is not
                // wrapped.
                if (loopCount > loopsToPlay - 2) {
                    loopEnded = true;
                }
                if (scrollY > wrapY && !loopEnded) {
                    loopCount++;

                    // loopCount counts every wrap, while cycleCount counts only wraps made while
                    // stopCounting is false.
                    if (!stopCounting) {
                        cycleCount++;

                    }
                    scrollY = startY;
                }

                if (loopEnded) {
                    if (scrollY < 6 && scrollY >= -11 && !endLogged) {
                        System.out.print("inity +end Loop " + scrollY);
                        endLogged = true;
                    }
                    // Once the last pass has begun, the layer is finished as soon as scrollY
                    // passes 270.
                    if (scrollY > 270) {
                        finished = true;
                    }

                }

                int imageheight = image.getHeight();

                for (int i = 0; i < repeatCount; i++) {
                    graphics.drawImage(image, offsetX, this.scrollY + (i * imageheight), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
