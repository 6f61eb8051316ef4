/*
 * Plays one game from the first start through movement, shooting, damage, bombs, a pickup and its
 * companion, in-game help, music, hiding and pausing, and ends by quitting to name entry. The
 * tests run in name order against the one GameView stored by the first test. Most of them set up a
 * case by writing straight into the game's arrays while its loop runs, then poll for the loop's
 * reaction. Enemy slots are read as rows: row 0 holds the live flag at 0, the type at 1 and, at 3,
 * the id that enemy bullets carry at index 5; row 1 holds health, row 2 position, and row 4 the
 * killed flag.
 */
package talrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 to 12 and 18 in one game: start, play, bomb, pickup, help, music, hide, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static GameView game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Host.start();
    }

    /** The first live enemy of the given type, or of any type from 1 to 9 for -2. */
    static int enemy(int type) {
        // Type -1 matches pickups, which carry that type. -2 matches any ordinary enemy, skipping
        // boss types from 10 up; killed slots are skipped for every type.
        for (int i = 0; i < game.enemies.length; i++) {
            int[][] e = game.enemies[i];
            if (e[0][0] == 1 && e[4][0] == 0 && (e[0][1] == type || type == -2 && e[0][1] > 0 && e[0][1] < 10)) {
                return i;
            }
        }
        return -1;
    }

    static void waitForEnemy(int type) throws Exception {
        Host.waitFor("enemy of type " + type, () -> enemy(type) >= 0);
    }

    /** Keeps the ship below the enemy until its shots kill it. */
    static void shootDown(int slot) throws Exception {
        // One health point left, so the next hit kills it.
        int[][] e = game.enemies[slot];
        e[1][0] = 1;
        Host.waitFor("enemy shot down", () -> {
            // The ship is re-aimed on every poll because the enemy keeps moving; y 200 keeps the
            // ship below it.
            game.ship.posX = e[2][0];
            game.ship.posY = 200;
            return e[4][0] == 1;
        });
    }

    /** Keeps the ship on the pickup until it is taken, then moves it back down. */
    static void take(int[][] pickup) throws Exception {
        // The ship is put back on the pickup on every poll because the pickup moves.
        Host.waitFor("pickup taken", () -> {
            game.ship.posX = pickup[2][0];
            game.ship.posY = pickup[2][1];
            return pickup[0][0] == 0;
        });
        // Moves the ship off the pickup row so that later tests start from a known height.
        game.ship.posY = 200;
    }

    static boolean running() throws Exception {
        // The first sleep lets a just-triggered pause or resume take effect; a change in
        // frameCount over the next 300 ms then means the loop is running.
        Thread.sleep(150);
        int frame = game.frameCount;
        Thread.sleep(300);
        return game.frameCount != frame;
    }

    @Test
    public void test01StartLoadsLevelOneBehindTheLoadingBar() throws Exception {
        MenuCanvas menu = Host.shown(MenuCanvas.class);
        Host.waitFor("intro", () -> menu.screenState == menu.screenIntro);
        menu.keyPressed(-6);
        menu.keyPressed(-5);
        // Select on 开始 must switch the menu at once into the state that shows the loading bar.
        assertEquals(10, menu.screenState);
        Host.waitFor("bar filling", () -> menu.loadProgress > 20);
        game = Host.shown(GameView.class);
        assertSame(menu.gameCanvas, game);
        assertTrue(menu.loadProgress >= menu.loadTarget);
        assertEquals(2, game.loadState);
        assertEquals(1, game.levelIndex);
        assertEquals("records of myconfig0.txt", 9, game.levelConfig.length);
        assertTrue(game.levelConfig[0].startsWith("type=00,spawn at=01"));
        assertTrue(running());
    }

    static void hold(int key, long ms) throws Exception {
        game.keyPressed(key);
        Thread.sleep(ms);
        game.keyReleased(key);
    }

    @Test
    public void test02ShipMovesWithArrowsAndDigitsInsideTheScreen() throws Exception {
        Sprite ship = game.ship;
        // Right held for 1.5 s is long enough to reach the edge; the ship must stop with x from
        // 166 to 175.
        hold(-4, 1500);
        int right = ship.posX;
        assertTrue("stops at the right edge", right >= 166 && right < 176);
        Thread.sleep(200);
        assertEquals("released key stops the ship", right, ship.posX);
        // Digit 4 moves the ship left, digit 2 moves it up and the down arrow moves it down.
        hold(52, 300);
        assertTrue(ship.posX < right);
        hold(50, 2000);
        int top = ship.posY;
        assertTrue("stops at the top edge", top > 0 && top <= 10);
        hold(-2, 300);
        assertTrue(ship.posY > top);
    }

    @Test
    public void test03ShipFiresEnemiesSpawnFlyAndFireAndAKillScoresTypePlusFive() throws Exception {
        Host.waitFor("player shots", () -> {
            for (int[] b : game.playerBullets) {
                if (b[0] == 1) {
                    return true;
                }
            }
            return false;
        });
        waitForEnemy(-2);
        int slot = enemy(-2);
        int type = game.enemies[slot][0][1];
        int y = game.enemies[slot][2][1];
        Host.waitFor("enemy flies", () -> game.enemies[slot][2][1] != y);
        Host.waitFor("enemy bullets", () -> {
            for (int[] b : game.enemyBullets) {
                // An enemy bullet whose index 5 equals this enemy's id proves that this enemy
                // fired it.
                if (b[0] == 1 && b[5] == game.enemies[slot][0][3]) {
                    return true;
                }
            }
            return false;
        });
        int score = (Integer) Host.get(game, "score");
        shootDown(slot);
        // A kill adds the type plus 5, for example 8 for a type 3 enemy.
        assertEquals(score + type + 5, Host.get(game, "score"));
    }

    @Test
    public void test04BulletsAndContactCostHealthAndAnEmptiedBarALife() throws Exception {
        Sprite ship = game.ship;
        // Damage is checked only once blinking has ended.
        Host.waitFor("blinking over", () -> !ship.blinking);
        int[] bullet = game.enemyBullets[0];
        ship.health = 30;
        // Zero velocity pins the bullet on the ship, with damage 5 at index 7. The live flag at
        // index 0 is set last so the loop never sees a half-filled slot.
        bullet[3] = 0;
        bullet[4] = 0;
        bullet[7] = 5;
        bullet[1] = ship.posX;
        bullet[2] = ship.posY;
        bullet[0] = 1;
        Host.waitFor("bullet hits", () -> ship.health == 25);
        waitForEnemy(-2);
        int[][] e = game.enemies[enemy(-2)];
        // Enemy health 50: a contact takes 2 from the enemy and 1 from the ship, so 48 and 24 mark
        // one contact.
        e[1][0] = 50;
        Host.waitFor("contact", () -> {
            ship.posX = e[2][0];
            ship.posY = e[2][1];
            return e[1][0] == 48;
        });
        assertEquals(24, ship.health);
        ship.posY = 200;
        int lives = ship.livesLeft;
        // At zero health the next hit costs a life, and health is refilled to 30.
        ship.health = 0;
        bullet[1] = ship.posX;
        bullet[2] = ship.posY;
        bullet[0] = 1;
        Host.waitFor("life lost", () -> ship.livesLeft == lives - 1);
        assertEquals("health refilled", 30, ship.health);
        int[] up = game.enemyBullets[1];
        // Moving up at 5 per step from y 5, the bullet leaves the top almost at once, and its slot
        // must then be freed.
        up[3] = 0;
        up[4] = -5;
        up[1] = 20;
        up[2] = 5;
        up[0] = 1;
        Host.waitFor("a shot leaving the top is freed", () -> up[0] == 0);
    }

    @Test
    public void test05BombDamagesEveryHittableEnemyWhileBombsAreLeft() throws Exception {
        waitForEnemy(-2);
        int[][] e = game.enemies[enemy(-2)];
        // Health 90 lets the bomb's damage show without killing the enemy; it must drop by more
        // than 5.
        e[1][0] = 90;
        // A still bullet parked in the last slot shows whether the bomb clears enemy bullets; the
        // check allows the slot to be either freed or reused.
        int[] parked = game.enemyBullets[29];
        parked[3] = 0;
        parked[4] = 0;
        parked[1] = 30;
        parked[2] = 30;
        parked[0] = 1;
        Sprite ship = game.ship;
        ship.bombCount = 1;
        game.keyPressed(53);
        assertEquals(0, ship.bombCount);
        Host.waitFor("bomb over", () -> !game.bombActive);
        assertTrue(e[1][0] < 90 - 5);
        assertFalse("enemy bullets cleared", parked[0] == 1 && parked[1] == 30 && parked[2] == 30);
        // Select also triggers the bomb, but with no bombs left nothing happens.
        game.keyPressed(-5);
        assertFalse("no bomb is left", game.bombActive);
        assertEquals(0, ship.bombCount);
    }

    @Test
    public void test06KilledTypeFiveDropsAPickupThatBringsTheCompanion() throws Exception {
        game.levelTimer = 2;
        waitForEnemy(5);
        shootDown(enemy(5));
        waitForEnemy(-1);
        int[][] pickup = game.enemies[enemy(-1)];
        Host.waitFor("pickup made", () -> pickup[3][3] == 3);
        // Frame index 1 in row 3: taking the pickup must set the shot level to 1 + 1 = 2.
        pickup[3][2] = 1;
        game.ship.shotLevel = 0;
        take(pickup);
        assertEquals("frames 0 to 2 set shot levels 1 to 3", 1 + pickup[3][2], game.ship.shotLevel);
        assertTrue((Boolean) Host.get(game, "bonusActive"));
        // A boss that flew its whole path leaves its slot with the done and boss flags set.
        int free = 0;
        while (game.enemies[free][0][0] != 0) {
            free++;
        }
        int[][] reused = game.enemies[free];
        reused[5][0] = 1;
        reused[9][0] = 1;
        // spawnPickup is private and is called with x 88 and y 100; after 300 ms the pickup must
        // still be live in the flagged slot.
        Host.call(game, "spawnPickup", 88, 100);
        Thread.sleep(300);
        assertEquals("the pickup stays in the reused slot", 1, reused[0][0]);
        take(reused);
        // A y of 230 or less shows that the ship caught the pickup rather than the pickup falling
        // off the bottom.
        assertTrue("taken, not fallen off the screen", reused[2][1] <= 230);
        Host.waitFor("homing shot at an enemy", () -> {
            for (int[] b : game.trackBullets) {
                // A live homing bullet whose index 5 names a live enemy slot shows that the
                // companion aims at enemies.
                if (b[0] == 1 && game.enemies[b[5]][0][0] == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void test07HashShowsHelpAndRightSoftKeyResumes() throws Exception {
        // Key 35 is #. While help is shown the frames stop, and the right soft key, -7, resumes
        // play.
        game.keyPressed(35);
        assertTrue((Boolean) Host.get(game, "helpShown"));
        assertFalse(running());
        game.keyPressed(-7);
        assertFalse((Boolean) Host.get(game, "helpShown"));
        assertTrue(running());
    }

    @Test
    public void test08StarTurnsMusicOffAndOn() throws Exception {
        assertTrue((Boolean) Host.get(game, "musicOn"));
        Player player0 = (Player) Host.get(game, "bgmPlayer");
        Host.waitFor("music plays", () -> player0.getState() == Player.STARTED);
        // Key 42 is *. The player is read again after music is turned off, since the game may
        // replace it, and that player must be started again when music comes back on.
        game.keyPressed(42);
        assertFalse((Boolean) Host.get(game, "musicOn"));
        Player player = (Player) Host.get(game, "bgmPlayer");
        Thread.sleep(200);
        assertNotEquals(Player.STARTED, player.getState());
        game.keyPressed(42);
        assertTrue((Boolean) Host.get(game, "musicOn"));
        Host.waitFor("music plays again", () -> player.getState() == Player.STARTED);
    }

    @Test
    public void test09HiddenGameStopsAndReturnsPausedWithNoKeyHeld() throws Exception {
        // Right is held when the game is hidden. Once shown again, the game must be paused with
        // moveRight cleared, so the ship does not drift when play resumes.
        game.keyPressed(-4);
        game.hideNotify();
        assertFalse(running());
        game.showNotify();
        assertTrue((Boolean) Host.get(game, "pauseShown"));
        assertFalse((Boolean) Host.get(game, "moveRight"));
        game.keyPressed(-7);
        assertTrue(running());
    }

    @Test
    public void test10PauseResumesAndLeftSoftKeyQuitsToNameEntry() throws Exception {
        // The left soft key does nothing during play. The right soft key toggles pause, and the
        // left soft key on the pause screen quits.
        game.keyPressed(-6);
        assertTrue("left soft key does nothing while playing", running());
        game.keyPressed(-7);
        assertTrue((Boolean) Host.get(game, "pauseShown"));
        assertFalse(running());
        game.keyPressed(-7);
        assertTrue(running());
        game.keyPressed(-7);
        game.keyPressed(-6);
        RankingCanvas ranking = Host.shown(RankingCanvas.class);
        assertEquals("score above the lowest: name entry", 2, Host.get(ranking, "state"));
        // Quitting drops the ship, so nothing after this point may touch game.ship.
        assertNull(game.ship);
    }
}
