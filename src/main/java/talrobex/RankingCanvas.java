/*
 * Keeps a five-entry high-score table and offers two views: a six-letter name entry screen and the
 * ranking list. In entry mode, pressing OK reloads the table from the record store, inserts the
 * pending score under the entered name, saves the table and switches to the ranking view. The
 * table is stored as one record of name and score pairs, rewritten whole on each save. A
 * background thread repaints until the thread field is cleared, which Back does before handing
 * over to a new menu canvas.
 */
package talrobex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RankingCanvas extends Canvas implements
Runnable, CommandListener {

    Image nameImage;
    Image alphabetImage;
    public int scores[];
    public String names[];
    private RecordStore recordStore;
    private int pendingScore;
    private final int rankingState = 1;
    private final int enterNameState = 2;
    private String recordStoreName = "war2dj_1";
    /**
     * Holds the letters 'a' to 'z' plus '{', which stands for a blank; it starts as "player".
     */
    private char nameChars[] = null;
    final int nameLength = 6;
    /**
     * Index of the letter being edited, kept within 0 to nameLength - 1 by keyPressed.
     */
    int cursor = 0;
    Command okCommand = new Command("确定", Command.OK, 1);
    Command backCommand = new Command("返回", Command.BACK, 1);
    private MainMID midlet;
    Thread thread;
    private int state;
    private String lastName;
    private int screenWidth;
    private int screenHeight;

    /**
     * enterName true opens the name entry view with OK; false opens the ranking view with Back. In
     * the ranking view paint reads names and scores, so loadRecords or initScores must fill them
     * before the canvas is shown.
     */
    public RankingCanvas(MainMID midlet, boolean enterName) {
        this.midlet = midlet;
        loadImages();
        this.screenWidth = 176;
        this.screenHeight = 220;
        nameChars = new char[nameLength];
        nameChars[0] = 'p';
        nameChars[1] = 'l';
        nameChars[2] = 'a';
        nameChars[3] = 'y';
        nameChars[4] = 'e';
        nameChars[5] = 'r';
        if (enterName) {
            state = this.enterNameState;
            addCommand(okCommand);
            setCommandListener(this);
        } else {
            this.addCommand(backCommand);
            this.setCommandListener(this);
            this.state = this.rankingState;
        }
    }

    private void loadImages() {
        try {
            if (nameImage == null) {
                nameImage = Image.createImage("/pic/name.png");
            }
            if (alphabetImage == null) {
                alphabetImage = Image.createImage("/pic/ABC.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * loadImages only loads images that are null, such as after clearImages, so images already
     * present are kept.
     */
    public void startRunning() {
        this.thread = new Thread(this);
        this.thread.start();
        loadImages();
    }

    public void initScores() {
        this.names = new String[5];
        this.scores = new int[this.names.length];
        for (int i = 0; i < this.names.length; i++) {
            this.scores[i] = 0;
            this.names[i] = "player";
        }
    }

    /**
     * Reloads the stored table and returns its fifth and lowest score. insertScore places a score
     * only when it is strictly greater than an entry, so a score must exceed this value to get in.
     */
    public int getLowestScore() {
        loadRecords();
        return this.scores[this.scores.length - 1];
    }

    /**
     * Loops while the thread field still refers to this thread, so setting it to null or starting
     * a new thread ends this loop after its current 60 ms sleep.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == this.thread) {
            repaint();
            try {
                Thread.sleep(60L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Left and right move the cursor, clamped to the six positions; up and down step the letter
     * under it through the cycle a..z, '{'.
     */
    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT:
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }
                break;
            case Canvas.KEY_NUM4:
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }
                break;
            case Canvas.RIGHT:
                cursor++;
                if (cursor >= nameLength) {
                    cursor = nameLength - 1;
                }
                break;
            case Canvas.KEY_NUM6:
                cursor++;
                if (cursor >= nameLength) {
                    cursor = nameLength - 1;
                }
                break;
            case Canvas.UP:
                // Up steps back: 'b' becomes 'a', and 'a' wraps to '{', the blank.
                nameChars[cursor]--;
                if (nameChars[cursor] < 'a') {
                    nameChars[cursor] = '{';
                }
                break;
            case Canvas.KEY_NUM2:
                nameChars[cursor]--;
                if (nameChars[cursor] < 'a') {
                    nameChars[cursor] = '{';
                }
                break;
            case Canvas.DOWN:
                // Down steps forward: 'z' becomes '{', and '{' wraps back to 'a'.
                nameChars[cursor]++;
                if (nameChars[cursor] > '{') {
                    nameChars[cursor] = 'a';
                }
                break;
            case Canvas.KEY_NUM8:
                nameChars[cursor]++;
                if (nameChars[cursor] > '{') {
                    nameChars[cursor] = 'a';
                }
                break;
        }
    }

    /**
     * Gives one output character per input and turns anything outside a..z into a space, so
     * "ab{{{{" becomes "ab" followed by four spaces.
     */
    public String toNameString(char[] chars) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 'a') && (chars[i] <= 'z')) {
                sb.append(chars[i]);
            } else {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * The alphabet image is a grid of 26 letter columns in two rows: the top row is used for the
     * highlighted letter and the bottom row otherwise. With a 260 pixel wide image, 'c' takes
     * source x = 2 * 260 / 26 = 20.
     */
    private void drawLetter(Graphics g, int x, int y,
            char letter, boolean isHighlight, Image image) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        if (isHighlight) {
            drawClipped(g, x, y, imageWidth / 26, imageHeight / 2,
                    (letter - 'a') * imageWidth / 26, 0, image);
        } else {
            drawClipped(g, x, y, imageWidth / 26, imageHeight / 2,
                    (letter - 'a') * imageWidth / 26, imageHeight / 2, image);
        }
    }

    /**
     * Clips to the w by h target and draws the whole image shifted by (xo, yo), so only the source
     * region starting at (xo, yo) lands at (x, y). The clip is then reset to the full screen.
     */
    public void drawClipped(Graphics g, int x, int y, int w, int h, int xo, int yo, Image image) {

        g.setClip(x, y, w, h);
        g.drawImage(image, x - xo, y - yo, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void paint(Graphics g) {
        g.setColor(122, 122, 122);        //draw the background
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        switch (state) {
            case rankingState:
                g.setColor(200, 200, 200);
                g.drawString("＝排行榜＝", this.screenWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i < names.length; i++) {
                    g.setColor(20, 150, 23);
                    g.drawString((i + 1) + " .", 33, 50 + (20 * i), Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 0, 255);
                    g.drawString(names[i], 68, 50 + (20 * i), Graphics.TOP | Graphics.LEFT);
                    g.setColor(0, 12, 190);
                    g.drawString(scores[i] + "", 128, 50 + (20 * i), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case enterNameState:
                // The prompt image is centered horizontally; the six letters below it start at x =
                // 58 and sit 12 pixels apart, with the cursor's letter highlighted.
                g.drawImage(nameImage, (this.screenWidth - nameImage.getWidth()) / 2, 60, Graphics.TOP | Graphics.LEFT);
                if (alphabetImage != null) {
                    for (int i = 0; i < nameChars.length; i++) {
                        if (i == cursor) {
                            drawLetter(g, 58 + (i * 12), 80, nameChars[i], true, alphabetImage);
                        } else {
                            drawLetter(g, 58 + (i * 12), 80, nameChars[i], false, alphabetImage);
                        }
                    }
                }
                break;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The table is reloaded first so the insert works on what is stored rather than on
            // whatever the arrays held before.
            loadRecords();
            insertScore(pendingScore, toNameString(nameChars));
            saveRecords();
            state = rankingState;
            removeCommand(this.okCommand);
            addCommand(this.backCommand);
            setCommandListener(this);
        }
        if (c == backCommand) {
            this.thread = null;
            clearImages();
            MenuCanvas menuCanvas = new MenuCanvas(this.midlet);
            midlet.display.setCurrent(menuCanvas);
            menuCanvas.screenState = 3;
            menuCanvas.startLoop();
            removeCommand(this.backCommand);
        }
    }

    /**
     * Finds the first entry the new score strictly beats, shifts it and the entries below it down
     * one place, drops the last, and writes the new pair there. With scores 50, 40, 30, 20, 10 and
     * a new 35, the result is 50, 40, 35, 30, 20; a score equal to or below every entry changes
     * nothing.
     */
    public void insertScore(int newScore, String playerName) {
        for (int i = 0; i < scores.length; i++) {
            if (newScore > scores[i]) {
                for (int j = scores.length - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                scores[i] = newScore;
                names[i] = playerName;
                return;
            }
        }
    }

    /**
     * Serialises each entry in rank order as name (writeUTF) then score (writeInt), the layout
     * loadRecords reads back. If writing fails, nothing is stored.
     */
    public void saveRecords() {
        ByteArrayOutputStream baos = null;
        DataOutputStream outs = null;
        byte[] record = null;
        baos = new ByteArrayOutputStream();
        outs = new DataOutputStream(baos);
        try {
            for (int i = 0; i < this.names.length; i++) {
                outs.writeUTF(this.names[i]);
                outs.writeInt(this.scores[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            return;
        }
        record = baos.toByteArray();
        try {
            // Deleting first leaves the new store with only the one record added below, which gets
            // ID 1. A failed delete, for example when no store exists yet, is only logged.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException e) {
            System.out.print(">>>>>>>>>>>.delete the RMS");
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            rs.addRecord(record, 0, record.length);
            rs.closeRecordStore();

            System.out.print(".....insert into the RecordSet");
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } finally {
            try {
                baos.close();
                outs.close();
                baos = null;
                outs = null;
            } catch (IOException io) {
            }
        }
    }

    public void setPendingScore(int newScore) {
        this.pendingScore = newScore;
    }

    /**
     * Resets the arrays to defaults and then fills them from record 1. An empty store leaves the
     * defaults, and a record store error returns early without reading any entries.
     */
    public void loadRecords() {
        ByteArrayInputStream bais = null;
        DataInputStream ins = null;
        byte[] record = null;
        try {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(recordStoreName, true);
                if (rs.getNumRecords() == 0) {
                    initScores();
                    System.out.print("there is no date in the record");
                    rs.closeRecordStore();
                    return;
                }
                this.initScores();
                record = rs.getRecord(1);
                rs.closeRecordStore();
            } catch (RecordStoreException rse) {
                return;
            }
            bais = new ByteArrayInputStream(record);
            ins = new DataInputStream(bais);
            try {
                // A record that ends early raises an IOException that is swallowed, so entries not
                // yet read keep the defaults set by initScores.
                for (int i = 0; i < scores.length; i++) {
                    this.names[i] = ins.readUTF();
                    this.scores[i] = ins.readInt();
                    System.out.print(">>>read rms Name" + this.names[i] + "score" + this.scores[i]);
                }
            } catch (IOException rse) {
            } finally {
                try {
                    rs.closeRecordStore();
                    bais.close();
                    ins.close();
                    bais = null;
                    ins = null;
                    rs = null;
                } catch (IOException io) {
                } catch (RecordStoreNotOpenException re) {
                } catch (RecordStoreException rse) {
                }
            }
        } finally {
        }
    }

    private void clearImages() {
        this.nameImage = null;
        this.alphabetImage = null;
    }
}
