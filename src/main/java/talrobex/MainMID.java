/*
 * Starts the game: the first startApp builds the menu canvas, shows it and starts its loop. Later
 * startApp calls, such as after a pause, leave the existing menu alone because menu is no longer
 * null. exit runs destroyApp and then notifyDestroyed to end the MIDlet.
 */
package talrobex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. The constructor checks which character encodings the
 * platform supports; the results are not used further.
 */
public class MainMID extends MIDlet implements CommandListener {

    public Display display;
    private Command startCommand = new Command("start", Command.SCREEN, 1);
    MenuCanvas menu;

    public MainMID() {
        display = Display.getDisplay(this);
        String[] encodings = {"UTF-8", "GBK", "ISO-8859-1", "Unicode",
                              "UTF-16", "GB2312", "UnicodeBig", "Big5"};
        String[] results = new String[encodings.length];
        String test = "中文哈哈abc";
        byte[] bytes = null;
        // getBytes throws for an encoding the platform lacks, and the catch turns that into an
        // entry such as "Big5 N/A" instead of "Big5 Yes".
        for (int ci = 0; ci < encodings.length; ci++) {
            try {
                bytes = test.getBytes(encodings[ci]);
                results[ci] = encodings[ci] + " Yes";
            } catch (Exception e) {
                results[ci] = encodings[ci] + " N/A";
            }
        }
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        // This guard keeps a resumed MIDlet from building a second menu and a second loop.
        if (menu == null) {
            menu = new MenuCanvas(this);
            display.setCurrent(menu);
            menu.startLoop();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand) {
        }
    }
}
