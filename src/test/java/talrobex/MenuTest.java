/*
 * Walks one MIDlet run through the start screens, the menu bar, the help pages, the ranking list
 * and exit. Each test starts where the previous one left the shared menu. The tests run in name
 * order and call keyPressed on the canvas directly, so state can be asserted right after each key.
 * The last test destroys the MIDlet, so it must stay last.
 */
package talrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1 to 5: start screens, menu, help pages, ranking list and exit, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static MainMID midlet;
    static MenuCanvas menu;

    @BeforeClass
    public static void startMidlet() throws Exception {
        midlet = Host.start();
        menu = midlet.menu;
    }

    static void key(int code) {
        menu.keyPressed(code);
    }

    @Test
    public void test1StartShowsSplashLogoIntroThenAnyKeyOpensMenu() throws Exception {
        assertSame(menu, Host.shown(MenuCanvas.class));
        boolean[] seen = new boolean[3];
        // Records each state passed before the intro; the array holds three entries, so the splash
        // and logo states must be numbered below 3.
        while (menu.screenState != menu.screenIntro) {
            seen[menu.screenState] = true;
            Thread.sleep(10);
        }
        assertTrue("splash then logo", seen[menu.screenSplash] && seen[menu.screenLogo]);
        // The intro must not advance on its own while no key is pressed.
        Thread.sleep(300);
        assertEquals("the intro waits for a key", menu.screenIntro, menu.screenState);
        key(-6);
        assertEquals(menu.screenMenu, menu.screenState);
    }

    @Test
    public void test2MenuBarWrapsBothWaysAndSelectRunsTheRow() throws Exception {
        // The bar has four rows, so four downs come back to row 0.
        for (int i = 0; i < 4; i++) {
            key(-2);
        }
        assertEquals("four downs wrap to the top row", 0, Host.get(menu, "menuSelection"));
        // Digit 2 acts as up and digit 8 as down.
        key(50);
        assertEquals("up from the top wraps to 退出", 3, Host.get(menu, "menuSelection"));
        key(56);
        assertEquals("down from 退出 wraps to the top", 0, Host.get(menu, "menuSelection"));
        key(-2);
        key(-2);
        key(-5);
        assertEquals("select on 帮助 opens help", menu.screenHelp, menu.screenState);
    }

    @Test
    public void test3HelpPagesTurnBothWaysWrappingAndLeftSoftKeyReturns() throws Exception {
        assertEquals(0, menu.selectedIndex);
        // Down, 5, the right soft key and 8 each turn one page forward. With three pages, the
        // third press wraps from page 2 to page 0.
        int[] forward = {-2, 53, -7, 56};
        int[] pages = {1, 2, 0, 1};
        for (int i = 0; i < forward.length; i++) {
            key(forward[i]);
            assertEquals(pages[i], menu.selectedIndex);
        }
        // Up and 2 turn back: page 1 goes to 0, then page 0 wraps to 2.
        key(-1);
        key(50);
        assertEquals("back wraps from page 0 to the last", 2, menu.selectedIndex);
        key(-6);
        assertEquals(menu.screenMenu, menu.screenState);
    }

    @Test
    public void test4RankingListShowsTheStoredTableAndBackReturnsToAMenu() throws Exception {
        // From 帮助 on row 2, up selects row 1, and select on row 1 opens the ranking list.
        key(-1);
        key(-5);
        RankingCanvas ranking = Host.shown(RankingCanvas.class);
        // Expects the default table of five "player" rows at 0, so no scores may have been saved
        // in this record store earlier in the JVM.
        assertEquals(5, ranking.names.length);
        for (int i = 0; i < 5; i++) {
            assertEquals("player", ranking.names[i]);
            assertEquals(0, ranking.scores[i]);
        }
        ranking.commandAction((Command) Host.get(ranking, "backCommand"), ranking);
        menu = Host.shown(MenuCanvas.class);
        assertEquals(menu.screenMenu, menu.screenState);
    }

    @Test
    public void test5ExitDestroysTheMidlet() throws Exception {
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Up then select must reach 退出. This holds when the menu shown after the ranking list
        // starts on the top row, so that up wraps.
        key(-1);
        key(-5);
        Host.waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
