/*
 * Drives two game-overs through one MIDlet run. A score below the stored table's lowest returns to
 * the shared menu, and the next game from there starts at score zero and can advance a level. A
 * score above the lowest opens name entry and is written into the record store. storeATable first
 * seeds the table with 100 down to 60. The tests run in name order because the second one ends the
 * game the first one started.
 */
package talrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 15 and 16: game over to the menu or to name entry, a second game, saving the score. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

    static MainMID midlet;
    static GameView game;

    @BeforeClass
    public static void storeATable() throws Exception {
        midlet = Host.start();
        RankingCanvas table = new RankingCanvas(midlet, false);
        table.loadRecords();
        for (int i = 0; i < 5; i++) {
            table.insertScore(100 - 10 * i, "best" + i);
        }
        table.saveRecords();
    }

    /**
     * Forces the game's own death path: with one life left and the ship exploding, the game loop
     * takes the last life. The score is set by reflection first so that the game-over decision
     * sees it.
     */
    static void loseLastLife(int score) throws Exception {
        Host.set(game, "score", score);
        game.ship.livesLeft = 1;
        game.ship.isExploding = true;
        Host.waitFor("game over", () -> game.playerDead && (Boolean) Host.get(game, "gameOver"));
    }

    @Test
    public void test1LowScoreGoesToTheMenuAndTheNextGameStartsClean() throws Exception {
        game = Host.startGame();
        loseLastLife(30);
        MenuCanvas menu = Host.shown(MenuCanvas.class);
        // The game-over path must come back to the MIDlet's one menu instance, not a new canvas.
        assertSame(midlet.menu, menu);
        Host.waitFor("menu", () -> menu.screenState == menu.screenMenu);
        // A second game from the same menu must reuse its gameCanvas and reset the score and the
        // death flag.
        game = Host.startGame();
        assertSame(menu.gameCanvas, game);
        assertEquals(0, Host.get(game, "score"));
        assertFalse(game.playerDead);
        Host.nextLevel(game);
        assertEquals(2, game.levelIndex);
    }

    @Test
    public void test2HighScoreOpensNameEntryAndIsStoredInTheTable() throws Exception {
        loseLastLife(75);
        RankingCanvas ranking = Host.shown(RankingCanvas.class);
        assertEquals("name entry", 2, Host.get(ranking, "state"));
        // The default name is "player" with the cursor at 0. Right moves to 'l', up then two downs
        // make it 'm', left returns to 'p' and down makes 'q', giving "qmayer".
        ranking.keyPressed(-4);
        ranking.keyPressed(-1);
        ranking.keyPressed(-2);
        ranking.keyPressed(-2);
        ranking.keyPressed(-3);
        ranking.keyPressed(-2);
        ranking.commandAction(ranking.okCommand, ranking);
        assertEquals("the table is shown", 1, Host.get(ranking, "state"));
        RankingCanvas stored = new RankingCanvas(midlet, false);
        stored.loadRecords();
        // 75 ranks after 100, 90 and 80, so it lands at index 3 and pushes 70 down, while 60 falls
        // off the five-row table.
        assertEquals("qmayer", stored.names[3]);
        assertEquals(75, stored.scores[3]);
        assertEquals("60 dropped out", 70, stored.getLowestScore());
        ranking.commandAction((Command) Host.get(ranking, "backCommand"), ranking);
        MenuCanvas menu = Host.shown(MenuCanvas.class);
        assertEquals(menu.screenMenu, menu.screenState);
    }
}
