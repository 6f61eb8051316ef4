/*
 * Plays one game through all eight levels in name order. The first test ends level 1 on its timer,
 * the second fights level 2's boss, the third jumps to level 5 for its boss, and the fourth
 * reaches level 8 and finishes the run. Each test continues from the level the previous one left,
 * so renaming or reordering the tests breaks the level counts.
 */
package talrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 13, 14 and 17: levels end on their time limit, bosses, all eight cleared. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    static GameView game;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        game = Host.startGame();
    }

    @Test
    public void test1LevelEndsOnItsTimeLimitAndTheNextLevelLoads() throws Exception {
        assertEquals(1, game.levelIndex);
        assertEquals(8, game.levelStrings.length);
        game.levelTimer = 11;
        // A timer of 11 stays one step short of level 1's limit, so after 300 ms the level must
        // still be 1.
        Thread.sleep(300);
        assertEquals("one step short of the limit the level goes on", 1, game.levelIndex);
        Host.nextLevel(game);
        assertEquals(2, game.levelIndex);
        // The timer restarts with the new level, so shortly after loading it is still small.
        assertTrue(game.levelTimer < 3);
    }

    /** Kills the level's boss parts with a bomb and watches the boss burst, sink and go. */
    static void destroyBoss(int parts) throws Exception {
        // Moves the level timer forward and waits until the game reports a boss.
        game.levelTimer = 4;
        Host.waitFor("boss spawned", () -> game.bossActive);
        int boss = -1;
        int found = 0;
        for (int i = 0; i < game.enemies.length; i++) {
            // Live slots of type 10 or above belong to the boss: type 10 is the body and the rest
            // are parts. The parts are left with 5 health so that the bomb on key 53 kills them.
            if (game.enemies[i][0][0] == 1 && game.enemies[i][0][1] >= 10) {
                if (game.enemies[i][0][1] == 10) {
                    boss = i;
                } else {
                    game.enemies[i][1][0] = 5;
                    found++;
                }
            }
        }
        assertEquals(parts, found);
        int bursts = game.bossShotsLeft;
        // Keeps the body's position row so that its y can be compared after the phase ends.
        int[] bossEnemy = game.enemies[boss][2];
        game.keyPressed(53);
        Host.waitFor("boss phase over", () -> game.bossPhaseDone);
        Host.waitFor("boss bursts", () -> game.bossShotsLeft < bursts);
        // y is sampled once the bursts have begun; a larger y when the boss is gone shows that it
        // moved down.
        int y = bossEnemy[1];
        Host.waitFor("boss sinks away", () -> !game.bossActive);
        assertTrue(bossEnemy[1] > y);
    }

    @Test
    public void test2BossOfLevelTwoFallsWithItsFourParts() throws Exception {
        destroyBoss(4);
    }

    @Test
    public void test3BossOfLevelFiveBurstsAgain() throws Exception {
        for (int i = 0; i < 3; i++) {
            Host.nextLevel(game);
        }
        assertEquals(5, game.levelIndex);
        destroyBoss(5);
    }

    @Test
    public void test4AfterLevelEightAllClearedThenNameEntry() throws Exception {
        for (int i = 0; i < 3; i++) {
            Host.nextLevel(game);
        }
        assertEquals(8, game.levelIndex);
        Host.set(game, "score", 40);
        game.levelTimer = 99;
        // Setting the timer to 99 ends the last level; the game then goes to the ranking instead
        // of loading a ninth level.
        Host.waitFor("all cleared", () -> (Boolean) Host.get(game, "allLevelsCleared"));
        RankingCanvas ranking = Host.shown(RankingCanvas.class);
        assertEquals("name entry", 2, Host.get(ranking, "state"));
        // Waits a second so that any game loop left running would have loaded a level; levelIndex
        // 0 and a null gameThread show that none did.
        Thread.sleep(1000);
        assertEquals("no new game runs behind the name entry", 0, game.levelIndex);
        assertNull(Host.get(game, "gameThread"));
    }
}
