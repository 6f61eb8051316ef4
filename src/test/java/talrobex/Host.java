/*
 * Boots MicroEmulator's headless host once per JVM on a daemon thread, with an in-memory record
 * store, and hands the tests the running MainMID. Tests then reach the game through the display's
 * current Displayable, call key methods on canvases directly, and read or write private fields and
 * methods by reflection. Every wait goes through waitFor, which polls a condition every 20 ms and
 * fails after 20 seconds, because the MIDlet's own threads change state asynchronously.
 */
package talrobex;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's windowless host, once per test JVM, and reads its state. */
final class Host {

    private static MainMID midlet;

    /**
     * Synchronized and cached, so every test class in the JVM shares the one MIDlet and later
     * calls return it without starting a second host.
     */
    static synchronized MainMID start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "talrobex.MainMID"});
                }
            });
            // Daemon, so the host thread cannot keep the JVM alive after the tests finish.
            host.setDaemon(true);
            host.start();
            // The menu field is checked as well, so the returned MIDlet has already built its
            // menu.
            waitFor("MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMID
                    && ((MainMID) MIDletBridge.getCurrentMIDlet()).menu != null);
            midlet = (MainMID) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    /** From the menu (or its intro), 开始 on the top row; once level 1 is loaded the bar is filled. */
    static GameView startGame() throws Exception {
        MenuCanvas menu = shown(MenuCanvas.class);
        waitFor("menu loop running", () -> menu.thread != null
                && (menu.screenState == menu.screenIntro || menu.screenState == menu.screenMenu));
        // A player's reaction time: the last game's thread finishes handing over to the menu.
        Thread.sleep(200);
        // The left soft key leaves the intro for the menu, then select runs the top row.
        menu.keyPressed(-6);
        menu.keyPressed(-5);
        GameView game = menu.gameCanvas;
        waitFor("level 1 loaded", () -> game.levelIndex == 1);
        // Fills the loading bar at once so the test does not wait for it to animate; the following
        // waits then see the game screen and loadState 2.
        menu.loadProgress = menu.loadTarget;
        assertSame(game, shown(GameView.class));
        waitFor("level playing", () -> game.loadState == 2);
        return game;
    }

    /** Sets the level timer to the level's limit from bgconifg.txt and waits for the next level. */
    static void nextLevel(GameView game) throws Exception {
        int level = game.levelIndex;
        // The characters from index 16 of the level's line hold its time limit; setting the timer
        // to that value ends the level.
        game.levelTimer = Integer.parseInt(game.levelStrings[level - 1].substring(16));
        waitFor("level " + (level + 1) + " loaded", () -> game.levelIndex == level + 1);
        // Fills the next level's bar so that play resumes without waiting for it.
        game.loadProgress = game.barWidth;
        waitFor("level playing", () -> game.loadState == 2);
    }

    static <T> T shown(Class<T> type) throws Exception {
        waitFor(type.getSimpleName() + " shown", () -> type.isInstance(current()));
        return type.cast(current());
    }

    /**
     * An exception thrown by the condition propagates at once; the deadline is checked only after
     * a false result.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * getDeclaredField looks only at the runtime class, so fields inherited from a superclass are
     * not found here.
     */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    /**
     * Picks the first declared method with this name and argument count; invoke unboxes boxed
     * arguments for primitive parameters. Among overloads of equal arity, the choice follows
     * getDeclaredMethods order, which is not specified.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
