/*
 * Checks the game's rules apart from play: the resource lines and images the loader reads, how a
 * level record becomes an enemy and its path, how steering follows that path, the radial bullet
 * pattern, the hit tests, the score table and name entry. Most tests build a GameView with bare
 * arrays and call its private methods through Host.call. No game loop runs on these views, so each
 * result is read straight from the arrays. The tests share only the started MIDlet and its record
 * store.
 */
package talrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: level files, records, paths, hit tests, the score table. */
public class RulesTest {

    static MainMID midlet;

    @BeforeClass
    public static void startHost() throws Exception {
        midlet = Host.start();
    }

    @Test
    public void resourceLoaderSplitsTheShippedFilesAndLoadsTheNamedImages() throws Exception {
        ResourceLoader data = new ResourceLoader(4);
        assertEquals("16 enemy sheets and three image lists", 19, data.resourceStr.length);
        assertEquals("enemy00=e00.png", data.resourceStr[0]);
        assertEquals("bg.png", data.resourceStr[18]);
        assertEquals("ebullet sheet of five frames", 30, data.resourceImages[1].getWidth());
        assertEquals("three shot images", 7, data.resourceImages[4].getWidth());
        assertEquals("explosion strip", 96, data.overImage[2].getWidth());
        assertNull(data.overImage[3]);
        assertEquals(176, data.backgroundImages[0].getWidth());
        assertEquals(15, data.myconfig.length);
        for (String record : data.myconfig) {
            // Each record must start with type= and contain no line break, so the loader splits
            // the file at line ends.
            assertTrue(record, record.startsWith("type=") && record.indexOf('\n') < 0);
        }
        assertEquals(8, data.bgConfig.length);
        assertEquals(14, Integer.parseInt(data.bgConfig[4].substring(16)));
        // release drops the parsed text, leaving these arrays null.
        data.release();
        assertNull(data.resourceStr);
        assertNull(data.bgConfig);
    }

    static GameView emptyLevel() {
        // Fresh tables of 30 slots, each 22 rows by 4, let createEnemy and steerEnemy run without
        // loading a level.
        GameView game = new GameView(midlet);
        game.enemies = new int[30][22][4];
        game.pathTable = new int[30][22][4];
        game.spriteSizes = new int[16][2];
        return game;
    }

    @Test
    public void levelRecordIsReadIntoAnEnemyAndItsPath() throws Exception {
        GameView game = emptyLevel();
        // Width 48 for types 3 and 13, so each frame width follows from how many frames the sheet
        // is split into.
        game.spriteSizes[3] = new int[] {48, 24};
        game.spriteSizes[13] = new int[] {48, 24};
        game.levelIndex = 5;
        // Type 03 gives row 0 as {live, 3, 0, 4}. The braces hold waypoints, where + keeps a value
        // and R negates it, so 3[+040,R030,05] becomes {3, 40, -30, 5}. The trailing 99 becomes
        // 1000 repeats, and S sets the special flag.
        Host.call(game, "createEnemy", "type=03,spawn at=07/04 A2, 3, 1, 2, 1, 4, 0{3[+040,R030,05]4[R012,+100,10]},99S");
        int[][] e = game.enemies[0];
        assertArrayEquals(new int[] {1, 3, 0, 4}, e[0]);
        assertArrayEquals("health, hittable, pattern, power", new int[] {30, 1, 2, 2}, e[1]);
        assertEquals("fire period", 4, e[2][2]);
        assertEquals("bullet speed", 1, e[2][3]);
        // 48 wide, split into two frames of 24.
        assertEquals("two frames across", 24, e[3][0]);
        int[][] path = game.pathTable[0];
        assertArrayEquals("in use, two waypoints, owner 0", new int[] {1, 2, 0, 0}, path[0]);
        assertArrayEquals(new int[] {3, 40, -30, 5}, path[1]);
        assertArrayEquals(new int[] {4, -12, 100, 10}, path[2]);
        assertArrayEquals("99 repeats for the level, special", new int[] {1000, 1, 0, 0}, path[3]);
        assertFalse(game.bossActive);

        Host.call(game, "createEnemy", "type=13,spawn at=07/04 A1, 1, 0, 1, 1, 1, 1{2[+040,+030,00]2[+050,+040,00]},02D");
        // The same width of 48, split in three, gives 16 on level 5.
        assertEquals("type 13 is cut in three on level 5", 16, game.enemies[1][3][0]);
        assertTrue("boss flag", game.bossActive);
        assertArrayEquals("two repeats, ordinary", new int[] {2, 0, 0, 0}, game.pathTable[1][3]);
    }

    @Test
    public void steerEnemyAimsAtTheNextWaypointAndEndsWhenRepeatsRunOut() throws Exception {
        GameView game = emptyLevel();
        // The path header marks the path in use with two waypoints; each waypoint holds {speed, x,
        // y, wait}.
        game.pathTable[0][0] = new int[] {1, 2, 0, 0};
        game.pathTable[0][1] = new int[] {4, 100, 0, 0};
        game.pathTable[0][2] = new int[] {4, 120, 60, 7};
        int[][] e = game.enemies[0];
        e[0][0] = 1;
        // One repeat left, held in row 10.
        e[10][2] = 1;
        // From (100, 0) to (120, 60) is 20 across and 60 down, split into 5 steps of (4, 12),
        // followed by the waypoint's wait of 7.
        Host.call(game, "steerEnemy", game.enemies, 0);
        assertArrayEquals("placed on the first waypoint", new int[] {100, 0}, new int[] {e[2][0], e[2][1]});
        assertArrayEquals("steep leg: (4, 12) for 5 steps, then 7 frames' wait",
                new int[] {4, 12, 5, 7}, new int[] {e[9][2], e[9][3], e[10][0], e[10][1]});
        // At x 111 the enemy is 9 px from waypoint 2's x. 9 is within 5 + speed 4, so the leg goes
        // straight down at 4 per step: 60 / 4 = 15 steps.
        e[2][0] = 111;
        Host.call(game, "steerEnemy", game.enemies, 0);
        assertEquals("one repeat used", 0, e[10][2]);
        assertArrayEquals("back to waypoint 2, 9 px across is within 5 + speed: straight down",
                new int[] {0, 4, 15}, new int[] {e[9][2], e[9][3], e[10][0]});
        // No repeats remain, so this call marks the enemy finished in row 9.
        Host.call(game, "steerEnemy", game.enemies, 0);
        assertEquals("repeats run out: finished", 1, e[9][0]);
    }

    @Test
    public void radialPatternAimsItsFirstFourShotsAlongOneAxisInUsedBulletSlots() throws Exception {
        GameView game = emptyLevel();
        // Every slot starts with velocity 9 so the slots that get written stand out.
        game.enemyBullets = new int[30][9];
        for (int[] b : game.enemyBullets) {
            b[3] = 9;
            b[4] = 9;
        }
        // The first four shots go left, right, down and up, each at 2 per step.
        Host.call(game, "spawnEnemyBullets", 3, 2, 50, 50, 0, 1);
        int[][] leftRightDownUp = {{-2, 0}, {2, 0}, {0, 2}, {0, -2}};
        for (int i = 0; i < 4; i++) {
            int[] b = game.enemyBullets[i];
            assertArrayEquals(leftRightDownUp[i], new int[] {b[3], b[4]});
        }
    }

    @Test
    public void hitTestsAreStrictAtTheEdge() throws Exception {
        GameView game = new GameView(midlet);
        // Boxes from 0 to 5 and from 5 to 12 only touch at x 5, which is not an overlap; moving
        // the second box to 4 overlaps it by one pixel.
        assertFalse(game.overlaps(0, 0, 5, 5, 5, 0, 7, 7));
        assertTrue(game.overlaps(0, 0, 5, 5, 4, 0, 7, 7));
        // The swept check hits at a vertical offset of 9 in either direction and misses at 10.
        assertEquals(true, Host.call(game, "sweptHit", 100, 100, 20, 20, 100, 109));
        assertEquals(false, Host.call(game, "sweptHit", 100, 100, 20, 20, 100, 110));
        assertEquals(true, Host.call(game, "sweptHit", 100, 100, 20, 20, 100, 91));
    }

    @Test
    public void scoreTableKeepsOrderDropsTheLowestAndSurvivesSaveAndLoad() throws Exception {
        RankingCanvas table = new RankingCanvas(midlet, false);
        // The table starts as five "player" rows at 0.
        table.initScores();
        // Equal 50s keep their arrival order, first before second, and 70 goes to the top; two
        // player rows stay below them.
        table.insertScore(50, "first");
        table.insertScore(50, "second");
        table.insertScore(70, "top");
        assertArrayEquals(new String[] {"top", "first", "second", "player", "player"}, table.names);
        // The two 60s push out both player rows. Zero is not above the lowest score of 50, so it
        // is dropped.
        table.insertScore(60, "a");
        table.insertScore(60, "b");
        table.insertScore(0, "zero");
        assertArrayEquals("a tie goes below, a score not above the lowest drops out",
                new int[] {70, 60, 60, 50, 50}, table.scores);
        table.saveRecords();
        // A fresh table must report the saved rows and a lowest score of 50.
        RankingCanvas loaded = new RankingCanvas(midlet, false);
        assertEquals(50, loaded.getLowestScore());
        assertArrayEquals(table.names, loaded.names);
        assertArrayEquals(table.scores, loaded.scores);
    }

    @Test
    public void nameLettersWrapThroughBlankAndTheCursorStaysInTheName() throws Exception {
        RankingCanvas entry = new RankingCanvas(midlet, true);
        // Up 16 times: 15 steps take p down to a, and the 16th wraps to the blank, stored as { and
        // shown as a space.
        for (int i = 0; i < 16; i++) {
            entry.keyPressed(-1);
        }
        assertEquals("p down to a, then the blank", "{layer", new String((char[]) Host.get(entry, "nameChars")));
        assertEquals(" layer", entry.toNameString((char[]) Host.get(entry, "nameChars")));
        // Down wraps the blank to a; left at cursor 0 stays at 0.
        entry.keyPressed(-2);
        entry.keyPressed(-3);
        assertEquals(0, entry.cursor);
        // Eight rights stop at cursor 5, the last of six letters.
        for (int i = 0; i < 8; i++) {
            entry.keyPressed(-4);
        }
        assertEquals(5, entry.cursor);
        // Down at cursor 5 turns r into s.
        entry.keyPressed(-2);
        assertEquals("alayes", entry.toNameString((char[]) Host.get(entry, "nameChars")));
    }
}
