/*
 * Runs a vertical shooter on a fixed 176 by 220 canvas, driven by one game thread. Its run() loop
 * first fills a loading bar, then each tick moves the ship from key flags, fires, spawns enemies
 * from per-level config strings on a timer, steers them along parsed waypoint paths, moves
 * bullets, resolves hits and requests a repaint. paint() draws from the same shared int tables and
 * also ends death animations by freeing enemy and path slots. Pause, help and hiding stop the loop
 * by clearing gameThread, and resuming starts a fresh thread. When the loop ends, run() shows the
 * ranking or menu screen or loads the next level.
 */
package talrobex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameView extends Canvas implements Runnable, CommandListener {

	/**
	 * Screen size is fixed here rather than read from the canvas, and every bound and overlay in
	 * run() and paint() uses these two values. barWidth is the loading bar width; run() fills the
	 * bar 3 pixels per 75 ms tick, so it takes 50 ticks, about 3.75 seconds, before play can
	 * begin.
	 */
	public GameView(MainMID midlet) {
		state = 0;
		reserveCount = 3;
		bossShotsLeft = 3;
		introTimer = 20;
		barWidth = 150;
		minMark = -222;
		this.midlet = midlet;
		screenWidth = 176;
		screenHeight = 220;
	}

	public void showNotify() {

		// Only hideNotify sets hiddenFlag, and only while the game thread was running. On return
		// the pause overlay is shown and pauseState is 1, so the pause key takes case 1 in
		// keyPressed and restarts the thread. Movement flags are cleared so the ship does not
		// resume moving from a key held before hiding.
		if (hiddenFlag) {
			pauseShown = true;
			moveLeft = false;
			moveUp = false;
			moveDown = false;
			moveRight = false;
			pauseState = 1;
			hiddenFlag = false;
		}
	}

	public void hideNotify() {
		// Stops the loop the same way pausing does. Clearing gameThread makes run() leave its
		// while loop, and stopRequested stays true, so the code after the loop neither advances
		// the level nor shows the ranking.
		if (gameThread != null && !stopped) {
			System.out.print(">>>>>>>>>>>>>>>>>>>>......hide Notify");
			hiddenFlag = true;
			stopped = true;
			gameThread = null;
			stopRequested = true;
		}
		// Music stops even when the game was not running. run() starts it again each tick while
		// musicOn is set.
		if (bgmPlayer != null)
			try {
				bgmPlayer.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Fills free playerBullets rows with a group of shots whose pattern depends on the ship's shot
	 * level. Each row holds the active flag, x, y, x speed, y speed and kind. Kind selects the
	 * image in paint() and also sets damage, since a hit removes 2 * kind health. The break inside
	 * the if leaves the for loop once the group is complete. spawnCount counts the shots placed so
	 * far; if the pool runs out first, it keeps its partial value into the next call.
	 */
	private void spawnPlayerShot(int lvl) {
		int i = 0;
		switch (lvl) {
		// Two straight shots. With lvl 0 the x offset is (spawnCount - 1) * 9 - 4, so the first
		// shot lands at posX - 4 and the second at posX + 5. Both start 5 pixels above the ship
		// and rise 10 per tick.
		case 0:
			for (i = 0; i < playerBullets.length; i++)
				if (playerBullets[i][0] == 0) {
					spawnCount++;
					playerBullets[i][0] = 1;
					playerBullets[i][1] = ship.posX + (spawnCount - 1) * 9 - 4
							- lvl * 3;
					playerBullets[i][2] = ship.posY - lvl * 10 - 5;
					playerBullets[i][3] = 0;
					playerBullets[i][4] = -10;
					playerBullets[i][5] = 1;
					if (spawnCount >= 2) {
						spawnCount = 0;
						break;
					}
				}
			break;
		// Levels 1 and 2 fire a single centred shot of kind 2. It starts 10 pixels above the ship
		// and rises 9 per tick.
		case 1:
		case 2:
			for (i = 0; i < playerBullets.length; i++)
				if (playerBullets[i][0] == 0) {
					spawnCount++;
					playerBullets[i][0] = 1;
					playerBullets[i][1] = ship.posX;
					playerBullets[i][2] = ship.posY - 10;
					playerBullets[i][3] = 0;
					playerBullets[i][4] = -9;
					playerBullets[i][5] = 2;
					if (spawnCount >= 1) {
						spawnCount = 0;
						break;
					}
				}

			break;
		// Three-way spread. With lvl 3 the x offset is (spawnCount - 1) * 9 - 13, giving posX -
		// 13, posX - 4 and posX + 5. The x speed 2 * (spawnCount - 2) gives -2, 0 and +2, so the
		// outer shots fan out. All three start 30 pixels above the ship.
		case 3:
			for (i = 0; i < playerBullets.length; i++)
				if (playerBullets[i][0] == 0) {
					spawnCount++;
					playerBullets[i][0] = 1;
					playerBullets[i][1] = ship.posX + (spawnCount - 1) * 9 - 4
							- lvl * 3;
					playerBullets[i][2] = ship.posY - lvl * 10;
					playerBullets[i][3] = 2 * (spawnCount - 2);
					playerBullets[i][4] = -9;
					playerBullets[i][5] = 3;
					if (spawnCount >= 3) {
						spawnCount = 0;
						break;
					}
				}

			break;
		}
	}

	/**
	 * Fires at most one homing shot from the helper at (x, y). It takes the first free
	 * trackBullets row and sets it rising 7 per tick. Column 5 stores the index of the first enemy
	 * that is active, not dying, hittable, not a boss and not a pickup. run() then steers the
	 * shot's x toward that enemy each tick.
	 */
	private void spawnHomingShot(int x, int y) {
		int i = 0;
		for (i = 0; i < trackBullets.length; i++) {
			if (trackBullets[i][0] != 0)
				continue;
			trackBullets[i][0] = 1;
			trackBullets[i][1] = x;
			trackBullets[i][2] = y;
			trackBullets[i][3] = 0;
			trackBullets[i][4] = -7;
			int m = 0;
			for (m = 0; m < enemies.length; m++) {
				if (enemies[m][0][0] != 1 || enemies[m][4][0] != 0
						|| enemies[m][1][1] == 0 || enemies[m][5][0] != 0
						|| enemies[m][0][1] == -1)
					continue;
				break;
			}

			// m reaching enemies.length means no target qualified, so the row just claimed is
			// released again.
			if (m != enemies.length)
				trackBullets[i][5] = m;
			else
				trackBullets[i][0] = 0;
			break;
		}

	}

	/**
	 * Places one volley of enemy bullets in free enemyBullets rows. Each row holds the active
	 * flag, x, y, x speed, y speed, the look i, an index within the volley and the power. In
	 * paint(), looks 1 to 4 map to bulletSprite frames 1 to 4 and look 5 maps to frame 0. Power is
	 * the health a hit removes from the ship. speed is added to every velocity component, and
	 * unknown types place nothing.
	 */
	private void spawnEnemyBullets(int type, int i, int x, int y, int speed,
			int power) {
		int count = 0;
		switch (type) {
		case 1:
			count = 0;
			for (int k = 0; k < enemyBullets.length; k++)
				if (enemyBullets[k][0] == 0) {
					enemyBullets[k][0] = 1;
					// Type 1 is a four-shot fan. count 0 to 3 gives x offsets -24, -12, 0 and 12
					// and x speeds -4, -2, 0 and 2, all falling 5 + speed per tick. The test count
					// > 3 ends the loop after the fourth bullet.
					enemyBullets[k][1] = x + (count - 2) * 12;
					enemyBullets[k][2] = y;
					enemyBullets[k][3] = (count - 2) * 2;
					enemyBullets[k][4] = 5 + speed;
					enemyBullets[k][5] = i;
					enemyBullets[k][6] = 0;
					enemyBullets[k][7] = power;
					count++;
					if (count > 3)
						break;
				}

			break;

		// Type 2 is a pair of parallel shots at x and x + 12 falling straight down. The loop ends
		// after the second shot.
		case 2:
			count = 0;
			for (int l = 0; l < enemyBullets.length; l++)
				if (enemyBullets[l][0] == 0) {
					enemyBullets[l][0] = 1;
					enemyBullets[l][1] = x + count * 12;
					enemyBullets[l][2] = y;
					enemyBullets[l][3] = 0;
					enemyBullets[l][4] = 5 + speed;
					enemyBullets[l][5] = i;
					enemyBullets[l][6] = 0;
					enemyBullets[l][7] = power;
					count++;
					if (count > 1)
						break;
				}

			break;

		// Types 3 and 4 are a ten-bullet burst. Counts 0 to 7 go left, right, down, up and along
		// the four diagonals at 2 + speed. Counts 8 and 9 use 3 + speed on some components. For
		// speed 1, count 6 moves (3, 3) per tick and count 9 moves (4, 4).
		case 3:
		case 4:
			count = 0;
			for (int i1 = 0; i1 < enemyBullets.length; i1++)
				if (enemyBullets[i1][0] == 0) {
					enemyBullets[i1][0] = 1;
					enemyBullets[i1][1] = x;
					enemyBullets[i1][2] = y;
					enemyBullets[i1][3] = 0;
					enemyBullets[i1][4] = 0;
					switch (count) {
					case 0:
						enemyBullets[i1][3] = -(2 + speed);
						break;

					case 1:
						enemyBullets[i1][3] = 2 + speed;
						break;

					case 2:
						enemyBullets[i1][4] = 2 + speed;
						break;

					case 3:
						enemyBullets[i1][4] = -1 * (2 + speed);
						break;

					case 4:
						enemyBullets[i1][3] = -(2 + speed);
						enemyBullets[i1][4] = 2 + speed;
						break;

					case 5:
						enemyBullets[i1][3] = -(2 + speed);
						enemyBullets[i1][4] = -1 * (2 + speed);
						break;

					case 6:
						enemyBullets[i1][3] = 2 + speed;
						enemyBullets[i1][4] = 2 + speed;
						break;

					case 7:
						enemyBullets[i1][3] = 2 + speed;
						enemyBullets[i1][4] = -1 * (2 + speed);
						break;

					case 8:
						enemyBullets[i1][3] = -2 - speed;
						enemyBullets[i1][4] = 3 + speed;
						break;

					case 9:
						enemyBullets[i1][3] = 3 + speed;
						enemyBullets[i1][4] = 3 + speed;
						break;
					}
					enemyBullets[i1][5] = i;
					// Column 6 stores the position within the volley minus one, so it runs from -1
					// to 8.
					enemyBullets[i1][6] = count - 1;
					enemyBullets[i1][7] = power;
					count++;
					if (count > 9)
						break;
				}

			break;
		}
	}

	/**
	 * Chooses the next straight-line leg for enemy id along its path pathTable[pth]. It writes the
	 * per-step velocity into [9][2] and [9][3], the step count into [10][0] and the wait after the
	 * leg into [10][1]. run() calls it only when the previous leg's steps and wait have run out.
	 * pathTable[pth][0][2] is the waypoint counter, and each waypoint row holds speed, x, y and
	 * wait. Any exception, such as division by a zero speed, is printed, and the method returns
	 * with whatever values it had already written.
	 */
	private void steerEnemy(int etype[][][], int id) {
		try {
			int pth = etype[id][8][2];
			if (pathTable[pth][0][0] == 1) {
				// On the first call the enemy is placed directly on waypoint 1, so its spawn
				// position is the path's first point.
				if (pathTable[pth][0][2] == 0) {
					etype[id][2][0] = pathTable[pth][1][1];
					etype[id][2][1] = pathTable[pth][1][2];
				}
				pathTable[pth][0][2]++;
				// Once the counter reaches the waypoint count, the path loops and [10][2] drops by
				// one. That value was copied from the path's loop-count row when the enemy was
				// linked. Below zero, the enemy is flagged finished in [9][0], and run() then
				// frees its slot and path. Otherwise the counter restarts at 1 and the next leg
				// heads back to waypoint 2, using waypoint 2's speed and wait.
				if (pathTable[pth][0][2] >= pathTable[pth][0][1]) {
					etype[id][10][2]--;
					if (etype[id][10][2] < 0) {
						etype[id][9][0] = 1;
						if (etype[id][5][0] == 1) {
							bossActive = false;
							System.out.println("set the boss to die");
						}
						System.out.print("die:" + deathCount++);
						etype[id][10][0] = 0;
						etype[id][10][1] = 0;
						return;
					}
					pathTable[pth][0][2] = 1;
					int dx = pathTable[pth][2][1] - etype[id][2][0];
					int dy = pathTable[pth][2][2] - etype[id][2][1];
					// A difference within 5 + speed pixels counts as already aligned on that axis.
					if (Math.abs(dx) <= 5 + pathTable[pth][2][0])
						dx = 0;
					if (Math.abs(dy) <= 5 + pathTable[pth][2][0])
						dy = 0;
					// When one axis is aligned, only the other one moves, at the waypoint speed.
					// Otherwise the axis with the smaller distance moves at the waypoint speed and
					// fixes the step count, and the other axis moves speed times the integer ratio
					// of the distances. Example: dx = 20, dy = 60 and speed 2 give c = 3, velocity
					// (2, 6) and 10 steps, covering (20, 60). A step count of zero is raised to 1,
					// so every leg takes at least one step.
					if (Math.abs(dx) < Math.abs(dy)) {
						if (dx == 0) {
							etype[id][9][2] = 0;
							if (dy < 0)
								etype[id][9][3] = -1 * pathTable[pth][2][0];
							else
								etype[id][9][3] = pathTable[pth][2][0];
							int sum1 = Math.abs(dy / pathTable[pth][2][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							etype[id][10][1] = pathTable[pth][2][3];
						} else {
							int c = Math.abs(dy) / Math.abs(dx);
							if (dx < 0)
								etype[id][9][2] = -1 * pathTable[pth][2][0];
							else
								etype[id][9][2] = pathTable[pth][2][0];
							int sum1 = Math.abs(dx / pathTable[pth][2][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							if (dy < 0)
								etype[id][9][3] = -1
										* Math.abs(etype[id][9][2]) * c;
							else
								etype[id][9][3] = Math.abs(etype[id][9][2]) * c;
							etype[id][10][1] = pathTable[pth][2][3];
						}
					} else if (Math.abs(dx) > Math.abs(dy)) {
						if (dy == 0) {
							etype[id][9][3] = 0;
							if (dx < 0)
								etype[id][9][2] = -1 * pathTable[pth][2][0];
							else
								etype[id][9][2] = pathTable[pth][2][0];
							int sum1 = Math.abs(dx / pathTable[pth][2][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							etype[id][10][1] = pathTable[pth][2][3];
						} else {
							int c = Math.abs(dx) / Math.abs(dy);
							if (dy < 0)
								etype[id][9][3] = -1 * pathTable[pth][2][0];
							else
								etype[id][9][3] = pathTable[pth][2][0];
							int sum1 = Math.abs(dy / pathTable[pth][2][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							if (dx < 0)
								etype[id][9][2] = -1
										* Math.abs(etype[id][9][3]) * c;
							else
								etype[id][9][2] = Math.abs(etype[id][9][3]) * c;
							etype[id][10][1] = pathTable[pth][2][3];
						}
					} else if (Math.abs(dx) == Math.abs(dy)) {
						int c = 1;
						if (dy < 0)
							etype[id][9][3] = -1 * pathTable[pth][2][0];
						else
							etype[id][9][3] = pathTable[pth][2][0];
						int sum1 = Math.abs(dy / pathTable[pth][2][0]);
						if (sum1 == 0) {
							etype[id][10][0] = 1;
						} else {
							etype[id][10][0] = sum1;
						}
						if (dx < 0)
							etype[id][9][2] = -1 * Math.abs(etype[id][9][3])
									* c;
						else
							etype[id][9][2] = Math.abs(etype[id][9][3]) * c;
						etype[id][10][1] = pathTable[pth][2][3];
					}
				} else {
					// Ordinary leg toward waypoint counter + 1, using that waypoint's speed and
					// wait. The alignment window is narrower, 3 + speed, and the branches match
					// those of the looping leg above.
					int dx = pathTable[pth][pathTable[pth][0][2] + 1][1]
							- etype[id][2][0];
					int dy = pathTable[pth][pathTable[pth][0][2] + 1][2]
							- etype[id][2][1];
					if (Math.abs(dx) <= 3 + pathTable[pth][pathTable[pth][0][2] + 1][0])
						dx = 0;
					if (Math.abs(dy) <= 3 + pathTable[pth][pathTable[pth][0][2] + 1][0])
						dy = 0;
					if (Math.abs(dx) < Math.abs(dy)) {
						if (dx == 0) {
							etype[id][9][2] = 0;
							if (dy < 0)
								etype[id][9][3] = -1 * pathTable[pth][pathTable[pth][0][2] + 1][0];
							else
								etype[id][9][3] = pathTable[pth][pathTable[pth][0][2] + 1][0];
							int sum1 = Math.abs(dy
									/ pathTable[pth][pathTable[pth][0][2] + 1][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							etype[id][10][1] = pathTable[pth][pathTable[pth][0][2] + 1][3];
						} else {
							int c = Math.abs(dy) / Math.abs(dx);
							if (dx < 0)
								etype[id][9][2] = -1 * pathTable[pth][pathTable[pth][0][2] + 1][0];
							else
								etype[id][9][2] = pathTable[pth][pathTable[pth][0][2] + 1][0];
							int sum1 = Math.abs(dx
									/ pathTable[pth][pathTable[pth][0][2] + 1][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							if (dy < 0)
								etype[id][9][3] = -1
										* Math.abs(etype[id][9][2]) * c;
							else
								etype[id][9][3] = Math.abs(etype[id][9][2]) * c;
							etype[id][10][1] = pathTable[pth][pathTable[pth][0][2] + 1][3];
						}
					} else if (Math.abs(dx) > Math.abs(dy)) {
						if (dy == 0) {
							etype[id][9][3] = 0;
							if (dx < 0)
								etype[id][9][2] = -1 * pathTable[pth][pathTable[pth][0][2] + 1][0];
							else
								etype[id][9][2] = pathTable[pth][pathTable[pth][0][2] + 1][0];
							int sum1 = Math.abs(dx
									/ pathTable[pth][pathTable[pth][0][2] + 1][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							etype[id][10][1] = pathTable[pth][pathTable[pth][0][2] + 1][3];
						} else {
							int c = Math.abs(dx) / Math.abs(dy);
							if (dy < 0)
								etype[id][9][3] = -1 * pathTable[pth][pathTable[pth][0][2] + 1][0];
							else
								etype[id][9][3] = pathTable[pth][pathTable[pth][0][2] + 1][0];
							int sum1 = Math.abs(dy
									/ pathTable[pth][pathTable[pth][0][2] + 1][0]);
							if (sum1 == 0) {
								etype[id][10][0] = 1;
							} else {
								etype[id][10][0] = sum1;
							}
							if (dx < 0)
								etype[id][9][2] = -1
										* Math.abs(etype[id][9][3]) * c;
							else
								etype[id][9][2] = Math.abs(etype[id][9][3]) * c;
							etype[id][10][1] = pathTable[pth][pathTable[pth][0][2] + 1][3];
						}
					} else if (Math.abs(dx) == Math.abs(dy)) {
						int c = 1;
						if (dy < 0)
							etype[id][9][3] = -1
									* pathTable[pth][pathTable[pth][0][2] + 1][0];
						else
							etype[id][9][3] = pathTable[pth][pathTable[pth][0][2] + 1][0];
						int sum1 = Math
								.abs(dy
										/ pathTable[pth][pathTable[pth][0][2] + 1][0]);
						if (sum1 == 0) {
							etype[id][10][0] = 1;
						} else {
							etype[id][10][0] = sum1;
						}
						if (dx < 0)
							etype[id][9][2] = -1 * Math.abs(etype[id][9][3])
									* c;
						else
							etype[id][9][2] = Math.abs(etype[id][9][3]) * c;
						etype[id][10][1] = pathTable[pth][pathTable[pth][0][2] + 1][3];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centre-based box test: two boxes overlap when both centre distances are below the sum of
	 * their half sizes, with halves rounded down. Example: a 2 by 4 bullet at (100, 50) and a 20
	 * by 16 enemy at (110, 56) give 10 < 1 + 10 and 6 < 2 + 8, so they overlap. Boxes whose edges
	 * only touch count as a miss.
	 */
	public boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
			int h2) {
		if (Math.abs(x1 - x2) < w1 / 2 + w2 / 2
				&& Math.abs(y1 - y2) < h1 / 2 + h2 / 2)
			return true;
		return false;
	}

	/**
	 * Marks the first free explosions row at (x, y). When all five rows are in use the explosion
	 * is dropped. paint() draws each marker once and then frees it.
	 */
	private void spawnExplosion(int x, int y) {
		for (int i = 0; i < explosions.length; i++)
			if (explosions[i][0] == 0) {
				explosions[i][0] = 1;
				explosions[i][1] = x;
				explosions[i][2] = y;
				break;
			}

	}

	/**
	 * Finer hit test of point (newX1, newY1) against the enemy or ship box centred at (x1, y1), w
	 * wide and h tall. A point straight above or below the centre hits when it is less than half
	 * the height away. Otherwise the test intersects two integer-slope lines and compares squared distances
	 * to that intersection. Any arithmetic exception, such as equal slopes, is caught and reported
	 * as a miss.
	 */
	private boolean sweptHit(int x1, int y1, int w, int h, int newX1, int newY1) {
		try {
			int edgeSlope = 0;
			int pointSlope = 0;
			int edgeIntercept = 0;
			int crossX = 0;
			int crossY = 0;
			// Screen y grows downward, so this branch handles points below the centre and the else
			// branch handles points at or above it. edgeSlope is 1 for boxes wider than tall;
			// otherwise it is the integer ratio h / w. The edge line passes through (x1, y1 + h /
			// 2).
			if (newY1 > y1) {
				if (newX1 < x1) {
					edgeSlope = h < w ? 1 : h / w;
					// pointSlope is clamped to -1 when the point lies more sideways than
					// vertically from the centre; otherwise it is the integer slope of the
					// centre-to-point line. Example: a point 3 below and 10 left gives -1, and a
					// point 12 below and 4 left gives 12 / -4 = -3.
					pointSlope = ((newY1 - y1) < (x1 - newX1)) ? -1
							: (newY1 - y1) / (newX1 - x1);
					edgeIntercept = y1 + h / 2 - edgeSlope * x1;
					crossX = (newY1 - pointSlope * newX1 - edgeIntercept)
							/ (edgeSlope - pointSlope);
					crossY = edgeSlope * crossX + edgeIntercept;
					// By the law of cosines, the squared centre-to-point distance is below the sum
					// of the squared distances to the crossing point exactly when the angle at the
					// crossing point is acute. That case is reported as a hit.
					if ((newX1 - x1) * (newX1 - x1) + (newY1 - y1)
							* (newY1 - y1) < (newX1 - crossX) * (newX1 - crossX)
							+ (newY1 - crossY) * (newY1 - crossY) + (x1 - crossX)
							* (x1 - crossX) + (y1 - crossY) * (y1 - crossY))
						return true;

				} else if (newX1 > x1) {
					edgeSlope = h < w ? -1 : -(h / w);
					pointSlope = ((newY1 - y1) < (newX1 - x1)) ? 1 : (newY1 - y1)
							/ (newX1 - x1);
					edgeIntercept = y1 + h / 2 - edgeSlope * x1;
					crossX = (newY1 - pointSlope * newX1 - edgeIntercept)
							/ (edgeSlope - pointSlope);
					crossY = edgeSlope * crossX + edgeIntercept;
					if ((newX1 - x1) * (newX1 - x1) + (newY1 - y1)
							* (newY1 - y1) < (newX1 - crossX) * (newX1 - crossX)
							+ (newY1 - crossY) * (newY1 - crossY) + (x1 - crossX)
							* (x1 - crossX) + (y1 - crossY) * (y1 - crossY))
						return true;

				} else if (newX1 == x1)
					return newY1 - y1 < h / 2;
			} else {
				// Points above or level with the centre use the same construction, with the
				// vertical distance taken as y1 - newY1. A point exactly on the centre counts as a
				// hit whenever h is at least 2.
				if (newX1 < x1) {
					edgeSlope = h < w ? 1 : h / w;
					pointSlope = ((y1 - newY1) < (x1 - newX1)) ? -1
							: (y1 - newY1) / (newX1 - x1);
					edgeIntercept = y1 + h / 2 - edgeSlope * x1;
					crossX = (newY1 - pointSlope * newX1 - edgeIntercept)
							/ (edgeSlope - pointSlope);
					crossY = edgeSlope * crossX + edgeIntercept;
					if ((newX1 - x1) * (newX1 - x1) + (newY1 - y1)
							* (newY1 - y1) < (newX1 - crossX) * (newX1 - crossX)
							+ (newY1 - crossY) * (newY1 - crossY) + (x1 - crossX)
							* (x1 - crossX) + (y1 - crossY) * (y1 - crossY))
						return true;

				} else if (newX1 > x1) {
					edgeSlope = h < w ? -1 : -(h / w);
					pointSlope = ((y1 - newY1) < (newX1 - x1)) ? 1 : (y1 - newY1)
							/ (newX1 - x1);
					edgeIntercept = y1 + h / 2 - edgeSlope * x1;
					crossX = (newY1 - pointSlope * newX1 - edgeIntercept)
							/ (edgeSlope - pointSlope);
					crossY = edgeSlope * crossX + edgeIntercept;
					if ((newX1 - x1) * (newX1 - x1) + (newY1 - y1)
							* (newY1 - y1) < (newX1 - crossX) * (newX1 - crossX)
							+ (newY1 - crossY) * (newY1 - crossY) + (x1 - crossX)
							* (x1 - crossX) + (y1 - crossY) * (y1 - crossY))
						return true;

				} else if (newX1 == x1)
					return y1 - newY1 < h / 2;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}

	/**
	 * Decodes one enemy's path from its config string into the first free pathTable slot and ties
	 * it to enemy index through [0][3]. Row 0 holds the in-use flag, waypoint count, current
	 * counter and owner. Rows 1 to n hold one waypoint each, and row n + 1 holds the loop count
	 * and the special flag. The slot is cleared first because freed slots keep their old rows.
	 * With no free slot nothing is recorded, and with 22 rows at most 20 waypoints fit.
	 */
	private void parsePath(String pstring, int index) {
		int nTurn = 0;
		int k = 0;
		int m = 0;
		int l1 = pstring.length();
		// Each '[' opens one waypoint, so counting them gives the waypoint count before any
		// parsing.
		for (k = 0; k < l1; k++)
			if (pstring.charAt(k) == '[')
				nTurn++;

		int jIndex = pstring.indexOf('}');
		int i1 = pathTable.length;
		for (k = 0; k < i1; k++) {
			if (pathTable[k][0][0] != 0)
				continue;
			l1 = pathTable[0].length;
			for (m = 0; m < l1; m++) {
				for (int i = 0; i < 4; i++)
					pathTable[k][m][i] = 0;

			}

			pathTable[k][0][0] = 1;
			pathTable[k][0][1] = nTurn;
			pathTable[k][0][2] = 0;
			pathTable[k][0][3] = index;
			int i3 = pstring.indexOf('[');
			for (int i2 = 1; i2 <= nTurn; i2++) {
				// Fields are read at fixed offsets from each '['. The speed digit sits just before
				// it, and an x sign letter sits at +1, where 'R' makes the value negative, with
				// three digits at +2 to +4. A y sign letter sits at +6 with three digits at +7 to
				// +9, and a two-digit wait sits at +11 to +12.
				pathTable[k][i2][0] = Integer.parseInt(pstring.substring(
						i3 - 1, i3));
				pathTable[k][i2][1] = pstring.substring(i3 + 1, i3 + 2).equals(
						"R") ? -1 * Integer.parseInt(pstring.substring(i3 + 2,
						i3 + 5)) : Integer.parseInt(pstring.substring(i3 + 2,
						i3 + 5));
				pathTable[k][i2][2] = pstring.substring(i3 + 6, i3 + 7)
						.equals("R") ? -1 * Integer.parseInt(pstring.substring(
						i3 + 7, i3 + 10)) : Integer.parseInt(pstring.substring(
						i3 + 7, i3 + 10));
				pathTable[k][i2][3] = Integer.parseInt(pstring.substring(
						i3 + 11, i3 + 13));
				i3 = pstring.indexOf('[', i3 + 1);
			}

			// The loop count is the two digits that start two characters after the first '}'. The
			// value 99 is widened to 1000 loops.
			i3 = Integer.parseInt(pstring.substring(jIndex + 2, jIndex + 4));
			if (i3 == 99)
				pathTable[k][nTurn + 1][0] = 1000;
			else
				pathTable[k][nTurn + 1][0] = i3;
			// A path ending in 'D' gets special flag 0, and any other ending gets 1. run() copies
			// this flag into the enemy's [10][3]. While such an enemy lives, specialActive holds
			// the level clock still and sets panel.stopCounting in paint().
			if ("D".endsWith(pstring.substring(pstring.length() - 1))) {
				System.out.print("D" + k);
				pathTable[k][nTurn + 1][1] = 0;
			} else {
				pathTable[k][nTurn + 1][1] = 1;
			}
			break;
		}

	}

	/**
	 * Entry point for a new game, and the only place score is cleared. The thread starts before
	 * loadLevel() runs on the caller's thread. run() therefore stays in the loading branch until
	 * the bar is full and the level's background image has been set.
	 */
	public void startGame() {
		setFullScreenMode(true);
		loadState = 1;
		stopped = false;
		playerDead = false;
		allLevelsCleared = false;
		score = 0;
		gameThread = null;
		gameThread = new Thread(this);
		gameThread.start();
		loadLevel();
	}

	/**
	 * Used when unpausing. A new thread replaces the old one, and any old thread still looping
	 * sees myThread != gameThread and leaves its loop.
	 */
	public void restartThread() {
		gameThread = null;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Called from the end of run() on the finishing game thread. The new thread shows the loading
	 * bar while loadLevel() builds the next level on the old thread, which then ends. score
	 * carries over because only startGame clears it.
	 */
	public void startNextLevel() {
		setFullScreenMode(true);
		stopped = false;
		loadProgress = 0;
		loadState = 1;
		gameThread = new Thread(this);
		gameThread.start();
		loadLevel();
	}

	/**
	 * Turns the first free enemy slot into a pickup at (i, j). It gets type -1 and hittable flag
	 * 2, which lets the contact test in run() accept it, plus a four-frame info sprite loaded on
	 * first use. The frame shown when the ship touches the pickup decides the reward in run().
	 */
	private void spawnPickup(int i, int j) {
		for (int k = 0; k < enemies.length; k++) {
			if (enemies[k][0][0] != 0)
				continue;
			enemies[k][0][0] = 1;
			enemies[k][0][1] = -1;
			enemies[k][1][1] = 2;
			enemies[k][2][0] = i;
			enemies[k][2][1] = j;
			if (infoSprite == null) {
				try {
					infoSprite = new SpriteSheet();
					Image sh = Image.createImage("/pic/info.png");
					infoSprite.setSheet(sh);
					sh = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The info sheet holds four frames side by side, hence width / 4. paint() cycles
			// [3][2] through 0 to 3.
			enemies[k][3][0] = infoSprite.sheet.getWidth() / 4;
			enemies[k][3][1] = infoSprite.sheet.getHeight();
			enemies[k][3][2] = 0;
			enemies[k][3][3] = 3;
			enemies[k][4][3] = 0;
			enemies[k][5][0] = 0;
			enemies[k][9][0] = 0;
			break;
		}

	}

	/**
	 * Builds one enemy in the first free slot from its config string, then parses its path into
	 * pathTable. Enemy rows are laid out as follows. [0] holds active and type, with the bullet
	 * look in [0][3]. [1] holds health, hittable, bullet pattern and bullet power. [2] holds x, y,
	 * fire period and bullet speed. [3] holds frame width, height and frame index. [4] holds
	 * dying, death frame count and death counter. [5][0] is the boss flag and [6][0] the hit
	 * flash. [8] holds the link flag and path slot, [9] the finished flag and velocity, and [10]
	 * steps, wait, loops left and the special flag.
	 */
	private void createEnemy(String rstring) {
		int k = enemies.length;
		for (int i = 0; i < k; i++) {
			if (enemies[i][0][0] != 0)
				continue;
			int l1 = enemies[0].length;
			for (int i2 = 0; i2 < l1; i2++) {
				for (int k2 = 0; k2 < 4; k2++)
					enemies[i][i2][k2] = 0;

			}

			// Offsets from the first 'A' are: +1 bullet pattern, +4 health digit times 10, +7
			// bullet speed, +10 bullet power, +13 hittable flag and +16 bullet look. The type
			// comes from characters 5 and 6 and the fire period from characters 20 and 21.
			// Example: a health digit of 3 gives 30 health, which a kind-1 shot lowers by 2 per
			// hit.
			int nTurnIndex = rstring.indexOf('A');
			enemies[i][0][0] = 1;
			enemies[i][0][1] = Integer.parseInt(rstring.substring(5, 7));
			enemies[i][0][2] = 0;
			enemies[i][0][3] = Integer.parseInt(rstring.substring(
					nTurnIndex + 16, nTurnIndex + 17));
			enemies[i][1][0] = 10 * Integer.parseInt(rstring.substring(
					nTurnIndex + 4, nTurnIndex + 5));
			enemies[i][1][1] = Integer.parseInt(rstring.substring(
					nTurnIndex + 13, nTurnIndex + 14));
			enemies[i][1][2] = Integer.parseInt(rstring.substring(
					nTurnIndex + 1, nTurnIndex + 2));
			enemies[i][1][3] = Integer.parseInt(rstring.substring(
					nTurnIndex + 10, nTurnIndex + 11));
			enemies[i][2][3] = Integer.parseInt(rstring.substring(
					nTurnIndex + 7, nTurnIndex + 8));
			enemies[i][2][2] = Integer.parseInt(rstring.substring(20, 22));
			// The frame width is half the sheet width because each sheet holds a normal frame and
			// a hit frame. paint() adds the hit flash in [6][0] to the frame index.
			// loadPendingEnemies() fills spriteSizes[type] just before this call.
			switch (enemies[i][0][1]) {
			case 0:
				enemies[i][3][0] = spriteSizes[0][0] / 2;
				enemies[i][3][1] = spriteSizes[0][1];
				break;

			case 1:
				enemies[i][3][0] = spriteSizes[1][0] / 2;
				enemies[i][3][1] = spriteSizes[1][1];
				break;

			case 2:
				enemies[i][3][0] = spriteSizes[2][0] / 2;
				enemies[i][3][1] = spriteSizes[2][1];
				break;

			case 3:
				enemies[i][3][0] = spriteSizes[3][0] / 2;
				enemies[i][3][1] = spriteSizes[3][1];
				break;

			case 4:
				enemies[i][3][0] = spriteSizes[4][0] / 2;
				enemies[i][3][1] = spriteSizes[4][1];
				break;

			case 5:
				enemies[i][3][0] = spriteSizes[5][0] / 2;
				enemies[i][3][1] = spriteSizes[5][1];
				break;

			case 6:
				enemies[i][3][0] = spriteSizes[6][0] / 2;
				enemies[i][3][1] = spriteSizes[6][1];
				break;

			case 7:
				enemies[i][3][0] = spriteSizes[7][0] / 2;
				enemies[i][3][1] = spriteSizes[7][1];
				break;

			case 8:
				enemies[i][3][0] = spriteSizes[8][0] / 2;
				enemies[i][3][1] = spriteSizes[8][1];
				break;

			case 9:
				enemies[i][3][0] = spriteSizes[9][0] / 2;
				enemies[i][3][1] = spriteSizes[9][1];
				break;

			case 10:
				// Type 10's sheet is used whole, as a single frame.
				enemies[i][3][0] = spriteSizes[10][0];
				enemies[i][3][1] = spriteSizes[10][1];
				break;

			case 11:
				enemies[i][3][0] = spriteSizes[11][0] / 2;
				enemies[i][3][1] = spriteSizes[11][1];
				// On level 8 this part gets a fixed 100 health in place of the config value.
				if (levelIndex == 8) {
					enemies[i][1][0] = 100;
					System.out.print("the boss sub componet life is          :::100");
				}
				break;

			case 12:
				enemies[i][3][0] = spriteSizes[12][0] / 2;
				enemies[i][3][1] = spriteSizes[12][1];
				break;

			case 13:
				// On level 5, types 13 and 14 use three frames, which paint() animates on a timer
				// instead of showing a hit frame.
				if (levelIndex == 5)
					enemies[i][3][0] = spriteSizes[13][0] / 3;
				else
					enemies[i][3][0] = spriteSizes[13][0] / 2;
				enemies[i][3][1] = spriteSizes[13][1];
				break;

			case 14:
				if (levelIndex == 5)
					enemies[i][3][0] = spriteSizes[14][0] / 3;
				else
					enemies[i][3][0] = spriteSizes[14][0] / 2;
				enemies[i][3][1] = spriteSizes[14][1];
				break;

			case 15:
				enemies[i][3][0] = spriteSizes[15][0] / 2;
				enemies[i][3][1] = spriteSizes[15][1];
				break;
			}
			enemies[i][3][2] = 0;
			enemies[i][3][3] = 2;
			enemies[i][4][0] = 0;
			// Four death-animation frames. paint() advances [4][2] once per draw and frees the
			// slot after the fourth frame.
			enemies[i][4][1] = 4;
			enemies[i][4][2] = 0;
			enemies[i][4][3] = 0;
			// The digit just before '{' is the boss flag. A boss sets bossActive, which paint()
			// needs in order to run the boss finale.
			k = rstring.indexOf('{');
			enemies[i][5][0] = Integer.parseInt(rstring.substring(k - 1, k));
			if (enemies[i][5][0] == 1) {
				bossActive = true;
				System.out.println(i + "creat..........eis boss.." + enemies[i][5][0]
						+ bossActive);
			}
			enemies[i][8][0] = 0;
			enemies[i][8][2] = 0;
			enemies[i][10][0] = 0;
			enemies[i][10][1] = 0;
			// The path is linked by slot index, which run() looks up once through
			// pathTable[..][0][3].
			parsePath(rstring, i);
			break;
		}

	}

	/**
	 * Spawns every config entry due at the current levelTimer. Each entry carries its spawn time
	 * in characters 17 and 18 and is consumed by setting it to null. The scan stops at the first
	 * entry whose time is later than now, so it relies on entries sorted by time. A type's sprite
	 * sheet is loaded the first time that type appears.
	 */
	private void loadPendingEnemies() {
		int index = 0;
		for (int ttime = 0; ttime < levelConfig.length; ttime++) {
			if (levelConfig[ttime] == null)
				continue;
			index = Integer
					.parseInt(levelConfig[ttime].substring(17, 19));
			if (index > levelTimer)
				break;
			if (index == levelTimer) {
				int k = Integer.parseInt(levelConfig[ttime].substring(5, 7));
				if (enemySprites[k] == null) {
					enemySprites[k] = new SpriteSheet();
					// The file name runs from character 8 through the first 'g'. 'NULL.png' means
					// no image is loaded, which leaves that type's spriteSizes at 0.
					String sh = spriteFileNames[k].substring(8, spriteFileNames[k]
							.indexOf('g') + 1);
					try {
						if (sh.equals("NULL.png")) {
							sh = null;
						} else {
							Image im = Image.createImage("/pic/" + sh);
							enemySprites[k].setSheet(im);
							enemySprites[k].setGridSheet(gameImages[2]);
							spriteSizes[k][0] = im.getWidth();
							spriteSizes[k][1] = im.getHeight();
							System.out.print("sprite imgs width" + spriteSizes[k][0] + "height"
									+ spriteSizes[k][1]);
							sh = null;
							im = null;
							spriteFileNames[k] = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					sh = null;
				}
				createEnemy(levelConfig[ttime]);
				// Nulling the entry makes it spawn exactly once and lets later scans skip it.
				levelConfig[ttime] = null;
			}
		}

	}

	/**
	 * Frees everything one level owns: images, config, sprite sheets, the enemy, path, explosion
	 * and player-shot tables, and all three players. It then clears the per-level flags.
	 * loadLevel() calls it between levels, and resetGame() calls it before also dropping the
	 * shared objects. The arrays gameImages, effectImages, backgroundImages and enemySprites are
	 * emptied but kept, so the next level can refill them.
	 */
	public void releaseResources() {
		try {
			hitEffectImage = null;
			int i;
			for (i = 0; i < effectImages.length; i++)
				effectImages[i] = null;

			for (i = 0; i < backgroundImages.length; i++)
				backgroundImages[i] = null;

			System.gc();
			for (i = 0; i < gameImages.length; i++)
				gameImages[i] = null;

			for (i = 0; i < levelConfig.length; i++)
				levelConfig[i] = null;

			System.gc();
			levelConfig = null;
			if (infoSprite != null)
				infoSprite.release();
			infoSprite = null;
			for (i = 0; i < enemySprites.length; i++) {
				if (enemySprites[i] != null)
					enemySprites[i].release();
				enemySprites[i] = null;
			}

			for (i = 0; i < spriteFileNames.length; i++)
				spriteFileNames[i] = null;

			spriteFileNames = null;
			System.gc();
			spriteSizes = null;
			enemies = null;
			pathTable = null;
			explosions = null;
			playerBullets = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These calls sit outside the try above, so the objects must exist here. They are created
		// in the levelIndex 0 branch of loadLevel() or, for bulletSprite, on every load.
		backgroundSprite.release();
		ship.releaseImages();
		bulletSprite.release();
		bulletSprite = null;
		flashSprite.release();
		if (levelData != null)
			levelData.release();
		levelData = null;
		lifeIcon = null;
		subImage = null;
		trackImage = null;
		subSprite = null;
		try {
			if (explosionPlayer != null) {
				explosionPlayer.stop();
				explosionPlayer.close();
				explosionPlayer = null;
			}
			if (bulletPlayer != null) {
				bulletPlayer.stop();
				bulletPlayer.close();
				bulletPlayer = null;
			}
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.close();
				bgmPlayer = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		volumeControl = null;
		System.gc();
		levelTimer = 0;
		pauseState = 0;
		loaded = false;
		soundReady = false;
		frameCount = 0;
		panel = null;
		hiddenFlag = false;
		moveUp = false;
		moveDown = false;
		moveLeft = false;
		moveRight = false;
		System.gc();
	}

	/**
	 * Full teardown after a game over, a quit or finishing level 8. After releaseResources() it
	 * drops the shared arrays, sprites and ship. It sets levelIndex to 0 so the next loadLevel()
	 * takes its first-level branch and rebuilds them. score is left unchanged because callers read
	 * it afterwards for the ranking.
	 */
	private void resetGame() {
		releaseResources();
		System.gc();
		playerBullets = null;
		enemyBullets = null;
		pathTable = null;
		enemies = null;
		explosions = null;
		gameImages = null;
		effectImages = null;
		backgroundImages = null;
		lifeIcon = null;
		levelStrings = null;
		enemySprites = null;
		backgroundSprite = null;
		flashSprite = null;
		levelConfig = null;
		ship = null;
		levelData = null;
		lifeIcon = null;
		System.gc();
		subImage = null;
		trackImage = null;
		subSprite = null;
		levelIndex = 0;
		loaded = false;
		levelTimer = 0;
		frameCount = 0;
		loadProgress = 0;
		fireTimer = 0;
		levelState = 0;
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.close();
				bgmPlayer = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Builds one level from a ResourceLoader for levelIndex. On levelIndex 0 it first creates the
	 * objects shared across levels; on later levels below 8 it first frees the previous level. It
	 * then fills the ship, sprites, tables and background layer from the loader, releases the
	 * loader and increments levelIndex. During play levelIndex is therefore one more than the
	 * loader index used here, which is why run() reads levelStrings[levelIndex - 1].
	 */
	private void loadLevel() {
		System.gc();
		int i = 0;
		if (levelIndex > 0 && levelIndex < 8) {
			releaseResources();
			sleep(1600);
			System.out.print("........clear all the canvas resource");
		}
		levelData = null;
		levelData = new ResourceLoader(levelIndex);
		if (levelIndex == 0)
			try {
				// Busy-waits until the loader has produced the first background image, printing on
				// each pass.
				while (levelData.backgroundImages[0] == null)
					System.out.print("Waiting.........backimg");

				gameImages = new Image[3];
				effectImages = new Image[levelData.resourceImages.length];
				backgroundImages = new Image[1];
				backgroundSprite = new SpriteSheet();
				ship = new Sprite();
				flashSprite = new SpriteSheet();
				enemySprites = new SpriteSheet[16];
				levelStrings = new String[levelData.bgConfig.length];
				for (i = 0; i < levelStrings.length; i++) {
					levelStrings[i] = levelData.bgConfig[i];
					// Each level string holds its time limit from character TIME_LIMIT_OFFSET
					// onward. run() ends the level when levelTimer reaches it.
					log("read config..." + Integer.parseInt(levelStrings[i].substring(TIME_LIMIT_OFFSET)));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		try {
			lifeIcon = Image.createImage("/pic/myship.png");
			subImage = Image.createImage("/pic/sub.png");
			trackImage = Image.createImage("/pic/trackmybullet.png");
			hitEffectImage = Image.createImage("/pic/show.png");
			subSprite = new SpriteSheet();
			subSprite.setSheet(subImage);
			subSprite.setPosition(subImage.getWidth() / 4, subImage
					.getHeight(), 2);
			musicOn = true;
			midiStream = getClass().getResourceAsStream("/pic/bgmusic.mid");
			bgmPlayer = Manager.createPlayer(midiStream, "audio/midi");
			bgmPlayer.prefetch();
			// A loop count of -1 makes the background music repeat without end. run() starts it
			// each tick while musicOn is set and sets its volume once prefetching is done.
			bgmPlayer.setLoopCount(-1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Table capacities: 30 enemies and 30 paths of 22 rows by 4, 15 player shots, 7 homing
		// shots and 30 enemy bullets, plus 5 explosion markers below. Enemy slots and path slots
		// are paired through pathTable[..][0][3], not by matching index.
		pathTable = new int[30][22][4];
		enemies = new int[30][22][4];
		playerBullets = new int[15][9];
		trackBullets = new int[7][9];
		enemyBullets = new int[30][9];
		spriteSizes = new int[levelData.resourceStr.length][2];
		levelConfig = new String[levelData.myconfig.length];
		spriteFileNames = new String[levelData.resourceStr.length];
		for (i = 0; i < 1; i++)
			backgroundImages[i] = null;

		for (i = 0; i < 3; i++)
			gameImages[i] = levelData.overImage[i];

		for (i = 0; i < effectImages.length; i++)
			effectImages[i] = levelData.resourceImages[i];

		for (i = 0; i < 1; i++)
			backgroundImages[i] = levelData.backgroundImages[i];

		// gameImages[0] serves as a single-frame sheet, and paint() draws it at explosion markers.
		backgroundSprite.setSheet(gameImages[0]);
		backgroundSprite.setPosition(gameImages[0].getWidth(), gameImages[0]
				.getHeight(), 1);
		explosions = new int[5][3];
		bulletSprite = new SpriteSheet();
		bulletSprite.setSheet(effectImages[1]);
		// The enemy bullet sheet has five frames side by side, chosen in paint() by each bullet's
		// look.
		bulletSprite.setPosition(effectImages[1].getWidth() / 5, effectImages[1]
				.getHeight(), 5);
		ship.resetState();
		ship.setImage(gameImages[1]);
		ship.explosionStrip = gameImages[2];
		for (i = 0; i < levelConfig.length; i++)
			levelConfig[i] = levelData.myconfig[i];

		for (i = 0; i < spriteFileNames.length; i++)
			spriteFileNames[i] = levelData.resourceStr[i];

		flashSprite.setSheet(effectImages[0]);
		flashSprite.setPosition(effectImages[0].getWidth() / 1, effectImages[0]
				.getHeight(), 1);
		panel = null;
		// ScrollLayer draws the scrolling background. run() also ends the level once
		// panel.loopCount exceeds 380, and it advances levelTimer only while panel.cycleCount is
		// positive.
		panel = new ScrollLayer(screenWidth, screenHeight);
		panel.setImage(backgroundImages[0], 1, 3);
		panel.setSpeedAndWrap(0, 0, 4, 0);
		panel.setLoopParams(1, 380);
		System.out.print("::init images and imageX completed.");
		levelData.release();
		levelData = null;
		System.gc();
		// Per-level counters and overlays are reset here. The intro banner shows for 20 paints,
		// and the boss finale allows bursts until bossShotsLeft drops below 0.
		levelIndex++;
		levelTimer = 0;
		introTimer = 20;
		bossShotsLeft = 3;
		stopRequested = false;
		specialActive = false;
		gameOver = false;
		levelComplete = false;
		helpShown = false;
		pauseShown = false;
		bonusActive = false;
	}

	/**
	 * Draws the loading screen when loadState is 1 and the game when it is 2. Besides drawing, it
	 * advances death animations and frees enemy and path slots when they end. It also cycles
	 * animation frames, drops a pickup for type 5 kills, runs the boss finale and clears explosion
	 * markers. These steps therefore advance with paints, not with run() ticks. Any exception is
	 * printed and the rest of that paint is skipped.
	 */
	public void paint(Graphics g) {
		if (loadState == 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("加载关卡资源..", 30 + 4, 60 + 7, Graphics.TOP | Graphics.LEFT);
			g.setColor(153, 153, 153);
			// The bar outline is barWidth wide. Its fill grows with loadProgress, which run()
			// raises by 3 per tick up to barWidth.
			g.drawRect(32 - 23, 93 + 6, barWidth, 21);
			g.setColor(134, 144, 156);
			g.fillRect(33 - 23, 94 + 6, loadProgress, 20);
		}
		if (loadState != 2) {
			return;
		}
		try {
			int i = 0;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0, 0x7b, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (panel != null) {
				if (specialActive) {
					panel.stopCounting = true;
				} else {
					panel.stopCounting = false;
				}
				panel.paint(g);
			}
			// boss parts are drawn first, below the other enemies
			for (i = 0; i < enemies.length; i++) {
				if (enemies[i][0][0] != 1) {
					continue;
				}
				switch (enemies[i][0][1]) {
				case 10:
					if (enemySprites[10] != null) {
						enemySprites[10]
								.drawFrame(g, enemies[i][2][0],
										enemies[i][2][1], enemies[i][3][0],
										enemies[i][3][1], enemies[i][3][2], 3);
					}
					break;

				case 11:
					if (enemies[i][4][0] == 0) {
						if (enemySprites[11] != null) {
							enemySprites[11].drawFrame(g, enemies[i][2][0],
									enemies[i][2][1], enemies[i][3][0],
									enemies[i][3][1], enemies[i][3][2]
											+ enemies[i][6][0], 3);
						}
						enemies[i][6][0] = 0;
					} else {
						// Death animation: the post-increment shows grid frames 0 to 3 of the
						// explosion strip, then the slot and its path are released. Setting the
						// part sprite's visible flag is what the boss check further down waits
						// for.
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							if (enemySprites[11] != null) {
								enemySprites[11]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							}
						} else {
							// The boss finale on levels 2, 5 and 8 waits until every listed part
							// sprite has this flag set.
							enemySprites[11].visible = true;
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 12:
					if (enemies[i][4][0] == 0) {
						if (enemySprites[12] != null) {
							enemySprites[12].drawFrame(g, enemies[i][2][0],
									enemies[i][2][1], enemies[i][3][0],
									enemies[i][3][1], enemies[i][3][2]
											+ enemies[i][6][0], 3);
						}
						enemies[i][6][0] = 0;
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							if (enemySprites[12] != null) {
								enemySprites[12]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							}
						} else {
							enemySprites[12].visible = true;
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 13:
					if (levelIndex != 5) {
						if (enemies[i][4][0] == 0) {
							if (enemySprites[13] != null) {
								enemySprites[13].drawFrame(g, enemies[i][2][0],
										enemies[i][2][1], enemies[i][3][0],
										enemies[i][3][1], enemies[i][3][2]
												+ enemies[i][6][0], 3);
							}
							enemies[i][6][0] = 0;
						} else if (enemies[i][4][2]++ < enemies[i][4][1]) {
							if (enemySprites[13] != null) {
								enemySprites[13]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							}
						} else {
							enemySprites[13].visible = true;
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					if (levelIndex == 5) {
						if (enemies[i][4][0] == 0) {
							// On level 5 this part steps through three frames, one step every 26
							// frames (every 18 for type 14), and shows no hit flash.
							if (frameCount % 26 == 0) {
								enemies[i][3][2]++;
								if (enemies[i][3][2] >= 3) {
									enemies[i][3][2] = 0;
								}
							}
							enemySprites[13].drawFrame(g, enemies[i][2][0],
									enemies[i][2][1], enemies[i][3][0],
									enemies[i][3][1], enemies[i][3][2], 3);
						} else {
							if (enemies[i][4][2]++ < enemies[i][4][1]) {
								enemySprites[13]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							} else {
								enemySprites[13].visible = true;
								enemies[i][4][2] = 0;
								enemies[i][4][0] = 0;
								enemies[i][0][0] = 0;
								pathTable[enemies[i][8][2]][0][0] = 0;
								if (enemies[i][10][3] == 1) {
									specialActive = false;
									enemies[i][10][3] = 0;
								}
							}
						}
					}
					break;

				case 14:
					if (levelIndex != 5) {
						if (enemies[i][4][0] == 0) {
							if (enemySprites[14] != null) {
								enemySprites[14].drawFrame(g, enemies[i][2][0],
										enemies[i][2][1], enemies[i][3][0],
										enemies[i][3][1], enemies[i][3][2]
												+ enemies[i][6][0], 3);
							}
							enemies[i][6][0] = 0;
						} else if (enemies[i][4][2]++ < enemies[i][4][1]) {
							if (enemySprites[14] != null) {
								enemySprites[14]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							}
						} else {
							enemySprites[14].visible = true;
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					if (levelIndex == 5) {
						if (enemies[i][4][0] == 0) {
							if (frameCount % 18 == 0) {
								enemies[i][3][2]++;
								if (enemies[i][3][2] >= 3) {
									enemies[i][3][2] = 0;
								}
							}
							enemySprites[14].drawFrame(g, enemies[i][2][0],
									enemies[i][2][1], enemies[i][3][0],
									enemies[i][3][1], enemies[i][3][2], 3);
						} else {
							if (enemies[i][4][2]++ < enemies[i][4][1]) {
								enemySprites[14]
										.drawGrid(g, enemies[i][2][0],
												enemies[i][2][1], gameImages[2]
														.getWidth()
														/ EXPLOSION_FRAMES_PER_ROW,
												gameImages[2].getHeight(),
												enemies[i][4][2] - 1,
												Graphics.HCENTER
														| Graphics.VCENTER);
							} else {
								enemySprites[14].visible = true;
								enemies[i][4][2] = 0;
								enemies[i][4][0] = 0;
								enemies[i][0][0] = 0;
								pathTable[enemies[i][8][2]][0][0] = 0;
								if (enemies[i][10][3] == 1) {
									specialActive = false;
									enemies[i][10][3] = 0;
								}
							}
						}
					}
					break;

				case 15:
					if (enemies[i][4][0] == 0) {
						enemySprites[15].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[15]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER | Graphics.VCENTER);
						} else {
							enemySprites[15].visible = true;
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;
				}
			}

			for (i = 0; i < enemies.length; i++) {
				if (enemies[i][0][0] != 1) {
					continue;
				}
				switch (enemies[i][0][1]) {
				case -1:
					// Pickups cycle their four frames every 39 frames. The frame showing at
					// contact picks the reward in run().
					if (frameCount % 39 == 0) {
						enemies[i][3][2]++;
						if (enemies[i][3][2] >= 4) {
							enemies[i][3][2] = 0;
						}
					}
					infoSprite.drawFrame(g, enemies[i][2][0], enemies[i][2][1],
							enemies[i][3][0], enemies[i][3][1],
							enemies[i][3][2], 3);
					break;

				case 0:
					if (enemies[i][4][0] == 0) {
						enemySprites[0].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						// The hit flash in [6][0] lasts one paint only; run() sets it again on
						// each hit.
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[0]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 1:
					if (enemies[i][4][0] == 0) {
						enemySprites[1].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[1]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 2:
					if (enemies[i][4][0] == 0) {
						enemySprites[2].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[2]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 3:
					if (enemies[i][4][0] == 0) {
						enemySprites[3].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[3]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 4:
					if (enemies[i][4][0] == 0) {
						enemySprites[4].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[4]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 5:
					if (enemies[i][4][0] == 0) {
						enemySprites[5].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[5]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
							// Type 5 enemies leave a pickup where their death animation ended.
							spawnPickup(enemies[i][2][0], enemies[i][2][1]);
						}
					}
					break;

				case 6:
					if (enemies[i][4][0] == 0) {
						enemySprites[6].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
						g.drawImage(hitEffectImage, enemies[i][2][0]
								+ ENEMY_DRAW_SHOW_ADD_X, enemies[i][2][1]
								+ ENEMY_DRAW_SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[6]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 7:
					if (enemies[i][4][0] == 0) {
						enemySprites[7].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[7]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][0][0] = 0;
							enemies[i][4][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 8:
					if (enemies[i][4][0] == 0) {
						enemySprites[8].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[8]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;

				case 9:
					if (enemies[i][4][0] == 0) {
						enemySprites[9].drawFrame(g, enemies[i][2][0],
								enemies[i][2][1], enemies[i][3][0],
								enemies[i][3][1], enemies[i][3][2]
										+ enemies[i][6][0], 3);
						enemies[i][6][0] = 0;
					} else {
						if (enemies[i][4][2]++ < enemies[i][4][1]) {
							enemySprites[9]
									.drawGrid(g, enemies[i][2][0],
											enemies[i][2][1], gameImages[2]
													.getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER
													| Graphics.VCENTER);
						} else {
							enemies[i][4][2] = 0;
							enemies[i][4][0] = 0;
							enemies[i][0][0] = 0;
							pathTable[enemies[i][8][2]][0][0] = 0;
							if (enemies[i][10][3] == 1) {
								specialActive = false;
								enemies[i][10][3] = 0;
							}
						}
					}
					break;
				}
				// The rest of this loop body runs only for the boss, and only while bossActive is
				// set.
				if (!bossActive || enemies[i][5][0] != 1) {
					continue;
				}
				// bossPhaseDone becomes true once the part sprites of the current boss level have
				// all finished their death animations. On other levels it keeps its previous
				// value.
				if (levelIndex == 5) {
					bossPhaseDone = enemySprites[11].visible
							& enemySprites[12].visible & enemySprites[13].visible
							& enemySprites[14].visible & enemySprites[15].visible;
				} else if (levelIndex == 2) {
					bossPhaseDone = enemySprites[11].visible
							& enemySprites[12].visible & enemySprites[13].visible
							& enemySprites[14].visible;
				} else if (levelIndex == 8) {
					bossPhaseDone = enemySprites[11].visible;
				}
				if (bossPhaseDone) {
					// On level 8 the finale also sends every active enemy into its death
					// animation.
					if (levelIndex == 8) {
						for (int f = 0; f < enemies.length; f++)
							if (enemies[f][0][0] == 1)
								enemies[f][4][0] = 1;

					}
					// The finale counter [4][2] advances every second frame. Each time it reaches
					// [4][1] + 1, which is 5, it wraps and bossShotsLeft drops by one. Starting
					// from 3, bursts continue at 3, 2, 1 and 0, so four bursts play before the
					// boss starts to sink.
					if (frameCount % 2 == 0)
						enemies[i][4][2]++;
					if (enemies[i][4][2] <= enemies[i][4][1] + 1
							&& bossShotsLeft >= 0) {
						if (enemies[i][4][2] == enemies[i][4][1] + 1) {
							enemies[i][4][2] = 0;
							bossShotsLeft--;
						}
						// nextInt() % 20 lies between -19 and 19. Negative values draw the burst
						// above the boss, 0 to 9 around its centre and 10 to 19 below it, each
						// with a random sideways jitter.
						int rand = (new Random()).nextInt() % 20;
						if (rand < 0) {
							enemySprites[10]
									.drawGrid(
											g,
											enemies[i][2][0]
													- (new Random()).nextInt()
													% 15,
											enemies[i][2][1] - 30,
											gameImages[2].getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] - 1,
											Graphics.HCENTER | Graphics.VCENTER);
						} else if (rand < 10) {
							enemySprites[10]
									.drawGrid(
											g,
											enemies[i][2][0]
													- (new Random()).nextInt()
													% 12,
											enemies[i][2][1]
													+ (new Random()).nextInt()
													% 24,
											gameImages[2].getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] + 1,
											Graphics.HCENTER | Graphics.VCENTER);
						} else if (rand < 20) {
							enemySprites[10]
									.drawGrid(
											g,
											enemies[i][2][0]
													+ (new Random()).nextInt()
													% 13,
											enemies[i][2][1] + 40,
											gameImages[2].getWidth()
													/ EXPLOSION_FRAMES_PER_ROW,
											gameImages[2].getHeight(),
											enemies[i][4][2] + 2,
											Graphics.HCENTER | Graphics.VCENTER);
						}
					} else {
						// After the bursts the boss sinks 4 pixels per paint. Past y = 300 its
						// slot is freed and the boss state is cleared.
						enemies[i][2][1] += 4;
						if (enemies[i][2][1] > 300) {
							enemies[i][0][0] = 0;
							bossPhaseDone = false;
							bossActive = false;
						}
						pathTable[enemies[i][8][2]][0][0] = 0;
						if (enemies[i][10][3] == 1) {
							specialActive = false;
							enemies[i][10][3] = 0;
						}
					}
				}
			}

			// The bomb flash shows only on odd bombFrame values, so it flickers while the bomb
			// lasts.
			if (bombActive && bombFrame % 2 == 1) {
				flashSprite.draw(g, ship.posX, screenHeight / 2, 0,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			for (i = 0; i < playerBullets.length; i++) {
				if (playerBullets[i][0] != 1) {
					continue;
				}
				switch (playerBullets[i][5]) {
				case 1:
					g.drawImage(effectImages[2], playerBullets[i][1],
							playerBullets[i][2], Graphics.TOP
									| Graphics.HCENTER);
					break;
				case 2:
					g.drawImage(effectImages[3], playerBullets[i][1],
							playerBullets[i][2], Graphics.TOP
									| Graphics.HCENTER);
					break;
				case 3:
					g.drawImage(effectImages[4], playerBullets[i][1],
							playerBullets[i][2], Graphics.TOP
									| Graphics.HCENTER);
					break;
				}

			}

			if (bonusActive) {
				for (i = 0; i < trackBullets.length; i++)
					if (trackBullets[i][0] == 1)
						g.drawImage(trackImage, trackBullets[i][1],
								trackBullets[i][2], Graphics.TOP
										| Graphics.HCENTER);

			}
			for (i = 0; i < enemyBullets.length; i++) {
				if (enemyBullets[i][0] != 1) {
					continue;
				}
				switch (enemyBullets[i][5]) {
				case 1:
					bulletSprite.draw(g, enemyBullets[i][1], enemyBullets[i][2],
							1, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 2:
					bulletSprite.draw(g, enemyBullets[i][1], enemyBullets[i][2],
							2, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 3:
					bulletSprite.draw(g, enemyBullets[i][1], enemyBullets[i][2],
							3, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 4:
					bulletSprite.draw(g, enemyBullets[i][1], enemyBullets[i][2],
							4, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case 5:
					bulletSprite.draw(g, enemyBullets[i][1], enemyBullets[i][2],
							0, Graphics.BOTTOM | Graphics.HCENTER);
					break;

				}
			}

			if (ship != null) {
				ship.paintSprite(g);
				g.drawImage(hitEffectImage, ship.posX + SHOW_ADD_X,
						ship.posY + SHOW_ADD_Y, Graphics.TOP
								| Graphics.LEFT);
				// health bar: one 4px segment per 7 points
				g.setColor(PLAYER_BAR_BORDER_COLOR);
				g.drawRect(screenWidth - 40, 1, 19, 4);
				// Example: health 30 gives lf = 4 and a 20-pixel fill, and health 6 gives a
				// 4-pixel fill. An exploding ship shows an empty bar.
				int lf = ship.health / 7;
				g.setColor(PLAYER_BAR_FILL_COLOR);
				if (!ship.isExploding) {
					g.fillRect(screenWidth - 41, 2, 4 * (lf + 1), 3);
				} else {
					g.fillRect(screenWidth - 41, 2, 0, 3);
				}
				// The helper's frame advances every third paint and cycles through four frames.
				if (bonusActive && subTimer++ > 1) {
					subFrame++;
					subTimer = 0;
				}
				if (bonusActive) {
					subSprite.draw(g, bonusX, bonusY, subFrame % 4,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			// Each explosion marker is drawn once and then freed.
			for (i = 0; i < explosions.length; i++) {
				if (explosions[i][0] != 1) {
					continue;
				}
				backgroundSprite.draw(g, explosions[i][1], explosions[i][2], 0,
						Graphics.HCENTER | Graphics.VCENTER);

				explosions[i][0] = 0;
			}

			g.drawString("炸弹X" + ship.bombCount, SCORE_LABEL_X,
					SCORE_LABEL_Y, Graphics.TOP | Graphics.LEFT);
			if (pauseShown) {
				g.setColor(255, 0, 0);
				g.drawImage(Image.createImage("/pic/pause.png"), screenWidth / 2,
						screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (introTimer > 0) {
				introTimer--;
				g.setColor(255, 0, 255);
				g.drawString("进入第" + levelIndex + "关", 80, getHeight() / 3,
						Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(255, 0, 0);
			g.drawString("分值:" + score, screenWidth
					- SCORE_DISPLAY_X, SCORE_DISPLAY_Y, Graphics.TOP | Graphics.LEFT);
			// The icons show the lives held in reserve, one fewer than livesLeft.
			int lf = ship.livesLeft - 1;
			int iconW = lifeIcon.getWidth();
			int iconH = lifeIcon.getHeight();
			for (i = 0; i < lf; i++) {
				g.drawImage(lifeIcon, LIFE_ICON_X + i * iconW, LIFE_ICON_Y,
						Graphics.TOP | Graphics.LEFT);
			}

			if (gameOver) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0x0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255);
				g.drawString("游戏结束", 50, 100, Graphics.TOP | Graphics.LEFT);
			}
			// After the last level the level-complete overlay covers the whole screen. Otherwise
			// it redraws the background with the next level's number.
			if (levelComplete && !playerDead) {
				if (allLevelsCleared) {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0x0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0, 255, 0);
					g.drawString("恭喜！你已经全部通关！", screenWidth / 16, screenHeight / 2,
							Graphics.TOP | Graphics.LEFT);
				} else {
					panel.paint(g);
					g.setColor(255, 0, 0);
					g.drawString("恭喜进入第" + (levelIndex + 1) + "关",
							screenWidth / 5, screenHeight / 2, Graphics.TOP
									| Graphics.LEFT);
					stopRequested = false;
				}
			}
			if (helpShown) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0x0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(255);
				String instructions[] = { "方向键上下左右和", "2468键控制飞机,", "数字5键和中心键释",
						"放炸弹,#键查看帮助,", "*键开关音乐.功能", "右键暂停/返回游戏,暂停", "时左功能键退出游戏." };
				for (i = 0; i < instructions.length; i++)
					g.drawString(instructions[i], 2, 13 + i * INSTRUCTION_LINE_HEIGHT,
							Graphics.TOP | Graphics.LEFT);

			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Game loop that runs until stopped is set or gameThread no longer refers to this thread. In
	 * loadState 1 it fills the loading bar. In loadState 2 each tick handles input, firing,
	 * spawning, enemy movement, bullets, hits, the helper, death and the level-end checks, then
	 * repaints and sleeps toward a 66 ms frame. After the loop, a game over or a finished level
	 * decides what comes next. A stop from pause, help, hide or quitting leaves stopRequested
	 * true, and nothing more happens.
	 */
	public void run() {
		Thread myThread = Thread.currentThread();
		while (!stopped && myThread == gameThread) {
			// Play begins only once the bar is full and loadLevel() has supplied the background
			// image.
			if (loadState == 1) {
				if (loadProgress < barWidth) {
					loadProgress += 3;
				}
				if (loadProgress >= barWidth && backgroundImages[0] != null) {
					loadState = 2;
				}
				repaint();
				sleep(75);
			}
			if (loadState == 2) {
				frameStartMs = System.currentTimeMillis();
				// The volume control is fetched once, after the music player has finished
				// prefetching, and its level is set to 40.
				if (!soundReady && bgmPlayer != null
						&& bgmPlayer.getState() == Player.PREFETCHED) {
					volumeControl = null;
					volumeControl = (VolumeControl) bgmPlayer
							.getControl("VolumeControl");
					final int bgmVolume = 40;
					volumeControl.setLevel(bgmVolume);
					soundReady = true;
				}
				// A held key moves the ship 8 pixels up, 6 down or 7 sideways per tick. Each move
				// is allowed only while the ship is more than 10 pixels from that edge, so it can
				// end up one step closer.
				if (moveUp && ship.posY > SHIP_BOUND_MARGIN) {
					ship.posY -= SHIP_VERTICAL_SPEED;
				}
				if (moveDown && ship.posY < screenHeight - SHIP_BOUND_MARGIN) {
					ship.posY += SHIP_VERTICAL_SPEED_DOWN;
				}
				if (moveLeft && ship.posX > SHIP_BOUND_MARGIN) {
					ship.posX -= SHIP_HORIZONTAL_SPEED;
				}
				if (moveRight && ship.posX < screenWidth - SHIP_BOUND_MARGIN) {
					ship.posX += SHIP_HORIZONTAL_SPEED;
				}
				try {
					if (musicOn && bgmPlayer != null) {
						bgmPlayer.start();
					}
				} catch (MediaException mediaException) {
				}
				// fireTimer counts 0 to 4 and fires when it passes MAX_FIRE_INTERVAL, so a volley
				// leaves every fifth tick, about every 330 ms at the 66 ms target. The helper
				// fires a homing shot on the same tick.
				if (fireTimer++ > MAX_FIRE_INTERVAL) {
					fireTimer = 0;
					spawnPlayerShot(ship.shotLevel);
					if (bonusActive) {
						spawnHomingShot(bonusX, bonusY);
					}
				}
				if (panel != null) {
					// The level clock. Every fourth tick, while the panel still has cycles and no
					// special enemy is alive, levelTimer advances and newly due enemies spawn.
					if (frameCount % 4 == 0) {
						if (panel.cycleCount > 0 && !specialActive) {
							levelTimer++;
							loadPendingEnemies();
							panel.cycleCount--;
						}
					}
				}
				int i;
				// A bomb lasts 11 ticks. On each of them every hittable, non-boss enemy loses 1
				// health, flashes, and dies at 0 health. Every enemy bullet on screen is removed,
				// and pickups are skipped.
				if (bombActive) {
					bombFrame++;
					if (bombFrame > 10) {
						bombFrame = 0;
						bombActive = false;
					}
					for (int o = 0; o < enemies.length; o++) {
						if (enemies[o][0][0] != 1)
							continue;
						if (enemies[o][0][1] != -1) {
							if (enemies[o][1][1] == 0)
								continue;
							if (enemies[o][5][0] != 0)
								continue;
							enemies[o][1][0]--;

							enemies[o][6][0] = 1;
						} else {
							continue;
						}
						if (enemies[o][1][0] <= 0) {
							enemies[o][4][0] = 1;
						}
					}

					for (int o = 0; o < enemyBullets.length; o++) {
						if (enemyBullets[o][0] == 1) {
							enemyBullets[o][0] = 0;
						}
					}
				}

				for (int o = 0; o < enemies.length; o++) {
					if (enemies[o][0][0] != 1)
						continue;
					int pth = 0;
					if (enemies[o][0][1] != -1) {
						// Each enemy's path slot is found once, by owner index, and the path's
						// loop count and special flag are copied into [10][2] and [10][3].
						if (enemies[o][8][0] == 0) {
							for (i = 0; i < pathTable.length; i++) {
								if (pathTable[i][0][0] != 0
										&& pathTable[i][0][3] == o) {
									enemies[o][8][2] = i;
									pth = i;
									enemies[o][10][2] = pathTable[pth][pathTable[pth][0][1] + 1][0];
									enemies[o][10][3] = pathTable[pth][pathTable[pth][0][1] + 1][1];
									break;
								}
							}

							enemies[o][8][0] = 1;
						}
						if (enemies[o][9][0] == 0) {
							// Movement order: a new leg is chosen only when steps and wait are
							// both used up and loops remain. Otherwise pending steps move the
							// enemy by its velocity, and after the last step the wait counts down.
							if (enemies[o][10][0] <= 0
									&& enemies[o][10][1] <= 0
									&& enemies[o][10][2] >= 0) {
								System.out.print("i::" + o + "track:" + enemies[o][8][2]);
								steerEnemy(enemies, o);
							} else if (enemies[o][10][0] == 0) {
								enemies[o][10][1]--;
							} else {
								enemies[o][2][0] += enemies[o][9][2];
								enemies[o][2][1] += enemies[o][9][3];
								enemies[o][10][0]--;
							}
							// An enemy fires when frameCount is a multiple of 7 times its fire
							// period; period 3 fires on every 21st frame. Bosses and pickups do
							// not fire here.
							if (frameCount % (7 * enemies[o][2][2]) == 0
									&& enemies[o][0][1] != -1
									&& enemies[o][5][0] == 0) {
								spawnEnemyBullets(enemies[o][1][2],
										enemies[o][0][3], enemies[o][2][0],
										enemies[o][2][1], enemies[o][2][3],
										enemies[o][1][3]);
							}
						}
					}
					// Pickups drift 2 pixels sideways and switch direction every 39 frames. They
					// sink 1 pixel per tick and vanish below y = 230.
					if (enemies[o][0][1] == -1) {
						if (frameCount % 39 == 0)
							enemies[o][5][2] = 1 - enemies[o][5][2];
						if (enemies[o][5][2] == 0) {
							enemies[o][2][0] += 2;
						} else {
							enemies[o][2][0] -= 2;
						}
						enemies[o][2][1]++;
						if (enemies[o][2][1] > 230) {
							enemies[o][0][0] = 0;
						}
					}
					// Body contact with a live, hittable, non-boss enemy or with a pickup.
					if (enemies[o][4][0] == 0 && enemies[o][5][0] == 0
							&& enemies[o][1][1] != 0
							&& overlaps(enemies[o][2][0], enemies[o][2][1],
									enemies[o][3][0], enemies[o][3][1],
									ship.posX, ship.posY, ship.frameWidth,
									ship.frameHeight)) {
						if (enemies[o][0][1] != -1) {
							// Contact counts only while the ship shows no hit frame and the enemy
							// shows no hit flash. Unless the ship is blinking it loses 1 health,
							// and the enemy loses 2 health either way.
							if (ship.frameOffset == 0 && enemies[o][6][0] == 0) {
								if (!ship.blinking) {
									ship.health--;
									if (ship.health < 0) {
										ship.isExploding = true;
									}
									ship.frameOffset = 1;
								}
								enemies[o][1][0] -= 2;
								enemies[o][6][0] = 1;
								if (enemies[o][1][0] <= 0) {
									enemies[o][4][0] = 1;
								}
							}
						} else {
							log("meet the energy......" + enemies[o][3][2]);
							enemies[o][0][0] = 0;
							// The pickup's current frame sets the reward. Frames 0 to 2 set
							// shotLevel to 1 to 3, matching spawnPlayerShot's patterns, and frame
							// 3 restores health to 30. Any pickup also brings out the helper 20
							// pixels right of and 30 below the ship, if it is not already out.
							if (enemies[o][3][2] != 3) {
								ship.shotLevel = 1 + enemies[o][3][2];
								System.out.println("add bullets.........." + enemies[o][3][2]);
							} else {
								ship.health = 30;
								System.out.println(enemies[o][3][2]
										+ "add blooding..................");
							}
							if (!bonusActive) {
								bonusX = ship.posX + 20;
								bonusY = ship.posY + 30;
								bonusActive = true;
							}
						}
					}
					// Any live special enemy raises specialActive. It is cleared when such an
					// enemy dies or finishes, and in between the level clock stays frozen.
					if (enemies[o][10][3] == 1 && enemies[o][4][0] == 0) {
						specialActive = true;
					}
					// A finished path removes the enemy at once, with no death animation, and
					// frees its path slot.
					if (enemies[o][9][0] == 1) {
						enemies[o][0][0] = 0;
						pathTable[enemies[o][8][2]][0][0] = 0;
						if (enemies[o][10][3] == 1) {
							specialActive = false;
							enemies[o][10][3] = 0;
						}
					}
				}

				for (int o = 0; o < playerBullets.length; o++) {
					if (playerBullets[o][0] != 1)
						continue;
					playerBullets[o][1] += playerBullets[o][3];
					playerBullets[o][2] += playerBullets[o][4];
					// A shot leaving the top is freed but is still tested for hits this tick.
					if (playerBullets[o][2] < 0)
						playerBullets[o][0] = 0;
					for (int p = 0; p < enemies.length; p++) {
						if (enemies[p][0][0] != 1)
							continue;
						if (enemies[p][4][0] != 0)
							continue;
						if (enemies[p][1][1] == 0)
							continue;
						if (enemies[p][5][0] != 0)
							continue;
						if (enemies[p][0][1] == -1)
							continue;
						// Two-stage hit test. The 2 by 4 bullet box must overlap the enemy box
						// first. Then either the sloped test in sweptHit or a point test against a
						// box of half the enemy's height around its centre must also pass.
						if (!overlaps(playerBullets[o][1], playerBullets[o][2],
								BULLET_WIDTH, BULLET_HEIGHT, enemies[p][2][0],
								enemies[p][2][1], enemies[p][3][0],
								enemies[p][3][1]))
							continue;
						if (!sweptHit(enemies[p][2][0], enemies[p][2][1],
								enemies[p][3][0], enemies[p][3][1],
								playerBullets[o][1], playerBullets[o][2])
								&& !overlaps(playerBullets[o][1],
										playerBullets[o][2], 1, 1,
										enemies[p][2][0], enemies[p][2][1],
										enemies[p][3][0], enemies[p][3][1] / 2))
							continue;
						// Damage is twice the shot kind: 2, 4 or 6. A kill scores type + 5 for
						// types below 15, so a type 3 enemy gives 8 points. Pickups and bosses are
						// skipped above and never reach this line.
						enemies[p][1][0] -= 2 * playerBullets[o][5];
						enemies[p][6][0] = 1;
						if (enemies[p][1][0] <= 0) {
							enemies[p][4][0] = 1;
							try {
								if (musicOn && explosionPlayer != null) {
									explosionPlayer.start();
								}
							} catch (MediaException mediaException) {
								mediaException.printStackTrace();
							}
							if (enemies[p][0][1] < 15) {
								score += enemies[p][0][1] + SCORE_ENEMY_BASE;
							}
						}
						try {
							if (musicOn && bulletPlayer != null) {
								bulletPlayer.start();
							}
						} catch (MediaException mediaException) {
							mediaException.printStackTrace();
						}

						spawnExplosion(playerBullets[o][1],
								playerBullets[o][2]);
						playerBullets[o][0] = 0;
						break;
					}

				}

				if (bonusActive) {
					for (int o = 0; o < trackBullets.length; o++) {
						if (trackBullets[o][0] != 1)
							continue;
						// A homing shot turns to 4 pixels per tick toward its target's x when more
						// than 3 pixels off, and otherwise keeps its last sideways speed. It deals
						// a fixed 4 damage.
						int dx = enemies[trackBullets[o][5]][2][0]
								- trackBullets[o][1];
						if (Math.abs(dx) > HOMING_BULLET_TRACK_THRESHOLD) {
							if (dx < 0)
								trackBullets[o][3] = -4;
							else
								trackBullets[o][3] = 4;
						}
						trackBullets[o][1] += trackBullets[o][3];
						trackBullets[o][2] += trackBullets[o][4];
						if (trackBullets[o][2] < 0)
							trackBullets[o][0] = 0;
						for (int p = 0; p < enemies.length; p++) {
							if (enemies[p][0][0] != 1)
								continue;
							if (enemies[p][4][0] != 0)
								continue;
							if (enemies[p][1][1] == 0)
								continue;
							if (enemies[p][5][0] != 0)
								continue;
							if (enemies[p][0][1] == -1)
								continue;
							if (!overlaps(trackBullets[o][1],
									trackBullets[o][2], BULLET_WIDTH,
									BULLET_HEIGHT, enemies[p][2][0],
									enemies[p][2][1], enemies[p][3][0],
									enemies[p][3][1]))
								continue;
							if (!sweptHit(enemies[p][2][0], enemies[p][2][1],
									enemies[p][3][0], enemies[p][3][1],
									trackBullets[o][1], trackBullets[o][2])
									&& !overlaps(trackBullets[o][1],
											trackBullets[o][2], 1, 1,
											enemies[p][2][0], enemies[p][2][1],
											enemies[p][3][0],
											enemies[p][3][1] / 2))
								continue;
							enemies[p][1][0] -= 4;
							enemies[p][6][0] = 1;
							if (enemies[p][1][0] <= 0) {
								enemies[p][4][0] = 1;
								if (enemies[p][0][1] < 15) {
									score += enemies[p][0][1] + SCORE_ENEMY_BASE;
								}
							}
							spawnExplosion(trackBullets[o][1],
									trackBullets[o][2]);
							trackBullets[o][0] = 0;
							break;
						}

					}

				}
				for (int o = 0; o < enemyBullets.length; o++) {
					if (enemyBullets[o][0] != 1)
						continue;
					enemyBullets[o][1] += enemyBullets[o][3];
					enemyBullets[o][2] += enemyBullets[o][4];
					// Enemy bullets that leave the 0 to 250 range on either axis are freed, but
					// they can still hit the ship this tick.
					if (enemyBullets[o][2] > BULLET_OFF_SCREEN_Y
							|| enemyBullets[o][1] > BULLET_OFF_SCREEN_X
							|| enemyBullets[o][1] < BULLET_OFF_SCREEN_X_MIN
							|| enemyBullets[o][2] < 0)
						enemyBullets[o][0] = 0;
					// Same two-stage test as for player shots, with the ship as the target box. A
					// hit costs the bullet's power unless the ship is blinking, and health below 0
					// starts the ship's explosion.
					if (overlaps(enemyBullets[o][1], enemyBullets[o][2],
							BULLET_WIDTH, BULLET_HEIGHT, ship.posX, ship.posY,
							ship.frameWidth, ship.frameHeight)
							&& (sweptHit(ship.posX, ship.posY, ship.frameWidth,
									ship.frameHeight, enemyBullets[o][1],
									enemyBullets[o][2]) || overlaps(
									enemyBullets[o][1], enemyBullets[o][2], 1,
									1, ship.posX, ship.posY, ship.frameWidth,
									ship.frameHeight / 2))) {
						if (!ship.blinking) {
							ship.health -= enemyBullets[o][7];
							ship.frameOffset = 1;
							spawnExplosion(enemyBullets[o][1],
									enemyBullets[o][2]);
						}
						if (ship.health < 0) {
							ship.isExploding = true;
						}
						enemyBullets[o][0] = 0;
					}
				}

				// The helper trails the ship: 4 pixels per tick sideways when more than 14 pixels
				// away, and 1 pixel per tick vertically when more than 10 away.
				if (bonusActive) {
					int dx = ship.posX - bonusX;
					int dy = ship.posY - bonusY;
					if (Math.abs(dx) > BONUS_FOLLOW_THRESHOLD_X) {
						if (dx < 0)
							bonusX -= BONUS_FOLLOW_SPEED_X;
						else
							bonusX += BONUS_FOLLOW_SPEED_X;
					}
					if (Math.abs(dy) > BONUS_FOLLOW_THRESHOLD_Y) {
						if (dy < 0)
							bonusY--;
						else
							bonusY++;
					}
				}
				if (ship != null) {
					// While the ship is exploding the helper is lost, and the explosion sound is
					// started each tick.
					if (ship.isExploding) {
						bonusActive = false;
						try {
							if (musicOn && explosionPlayer != null) {
								explosionPlayer.start();
							}
						} catch (MediaException mediaException) {
							mediaException.printStackTrace();
						}
					}
					// Game over ends the loop with playerDead set, and the code after the loop
					// then shows the ranking or the menu.
					if (ship.livesLeft <= 0) {
						playerDead = true;
						gameOver = true;
						stopped = true;
						gameThread = null;
					}
				}
				// && binds tighter than ||, so the level also ends when panel.loopCount passes
				// 380, even without level strings. Example: with a limit of 90 in the level
				// string, the level ends after 90 clock steps, about 360 ticks if the clock never
				// freezes.
				if (levelStrings != null
						&& levelTimer >= Integer
								.parseInt(levelStrings[levelIndex - 1]
										.substring(TIME_LIMIT_OFFSET))
						|| panel.loopCount > 380) {
					levelComplete = true;
					try {
						if (bgmPlayer != null) {
							bgmPlayer.stop();
						}
					} catch (MediaException mediaException) {
						mediaException.printStackTrace();
					}
					if (levelIndex == 8) {
						allLevelsCleared = true;
					}
					stopped = true;
					gameThread = null;
					stopRequested = false;
				}
				repaint();
				frameEndMs = System.currentTimeMillis();
				// Frame pacing toward 66 ms. A short frame sleeps for the remainder and counts one
				// frame. A long frame adds 1 + (66 - dt) / 66 using Java's truncating division, so
				// dt = 100 adds 1 and dt = 150 adds 0.
				int frameDt = (int) (frameEndMs - frameStartMs);
				if (frameDt < FRAME_TARGET_DT) {
					sleep(FRAME_TARGET_DT - frameDt);
					frameCount++;
				} else {
					System.gc();
					frameCount += 1 + (FRAME_TARGET_DT - frameDt)
							/ FRAME_TARGET_DT;
				}
				if (playerDead && gameOver) {
					sleep(DEATH_FLASH_DELAY_MS);
				}
				if (levelComplete && !playerDead) {
					sleep(1000 + 1000);
				}
			}
		}
		// After a game over the shared resources are dropped and the thread waits 1.8 s. The score
		// then goes to the ranking screen if it beats the lowest stored score; otherwise the menu
		// opens with screenState 3.
		if (playerDead && gameOver) {
			resetGame();
			sleep(1800);
			int currentScore = score;
			final RankingCanvas ranking = new RankingCanvas(midlet, true);
			System.out.print(".........RMS................" + ranking.getLowestScore());
			if (currentScore > ranking.getLowestScore()) {
				midlet.display.setCurrent(ranking);
				ranking.setPendingScore(currentScore);
				ranking.startRunning();
			} else {
				midlet.display.setCurrent(midlet.menu);
				midlet.menu.screenState = 3;
				midlet.menu.startLoop();
			}
		}
		// Reached after a level ends normally, since only the level-end check stops the loop with
		// stopRequested false. Level 8 leads to the ranking or the menu, as a game over does, and
		// earlier levels start the next level.
		if (!playerDead && !stopRequested) {
			if (levelIndex == 8) {
				resetGame();
				sleep(3000);
				int currentScore = score;
				final RankingCanvas ranking = new RankingCanvas(midlet, true);
				if (currentScore > ranking.getLowestScore()) {
					midlet.display.setCurrent(ranking);
					ranking.setPendingScore(currentScore);
					ranking.startRunning();
				} else {
					midlet.display.setCurrent(midlet.menu);
					midlet.menu.screenState = 3;
					midlet.menu.startLoop();
				}
			}
			else if (levelIndex < 8) {
				gameThread = null;
				System.out.println("1");
				startNextLevel();
				System.out.println("2");
			}
		}
	}

	/**
	 * Releasing a direction key, whether a number key or its negative code, clears the flag that
	 * run() reads each tick.
	 */
	public void keyReleased(int keyCode) {
		if (loadState != 2) {
			return;
		}
		switch (keyCode) {
		default:
			break;

		case -1:
		case KEY_NUM2:
			moveUp = false;
			break;

		case -2:
		case KEY_NUM8:
			moveDown = false;
			break;

		case -3:
		case KEY_NUM4:
			moveLeft = false;
			break;

		case -4:
		case KEY_NUM6:
			moveRight = false;
			break;
		}
	}

	/**
	 * Keys act only during play. Codes -6 or -21 quit while paused, and -7 or -22 toggle pause.
	 * '*' toggles music, '#' opens help, and 5 or -5 drops a bomb. Direction keys set the movement
	 * flags.
	 */
	public void keyPressed(int keyCode) {
		System.out.print("key pressed...>>>>>>>>>>>>>>>>>>>>>" + keyCode);
		// lastKey records every press, even during loading.
		lastKey = keyCode;
		if (loadState != 2) {
			return;
		}
		if (keyCode == -6 || keyCode == -21) {
			if (pauseState == 1) {
				System.gc();
				resetGame();
				int currentScore = score;
				final RankingCanvas ranking = new RankingCanvas(midlet, true);
				System.out.print("Score is:::::::::::" + currentScore
						+ ".....|||||....RMS..............|||||||||||.."
						+ ranking.getLowestScore());
				if (currentScore > ranking.getLowestScore()) {
					midlet.display.setCurrent(ranking);
					ranking.setPendingScore(currentScore);
					ranking.startRunning();
				} else {
					midlet.display.setCurrent(midlet.menu);
					midlet.menu.screenState = 3;
					midlet.menu.startLoop();
				}
				stopped = true;
				gameThread = null;
				stopRequested = true;
				pauseState = 0;
			}
		}
		// pauseState is 0 while running, 1 when paused and 2 during help. Pausing stops the thread
		// and the music and draws the pause image. From either state 1 or state 2 this key resumes
		// with a fresh thread.
		if (keyCode == -7 || keyCode == -22) {
			switch (pauseState) {
			case 0:
				if (!stopped && gameThread != null) {
					pauseState = 1;
					stopped = true;
					gameThread = null;
					stopRequested = true;
					pauseShown = true;
					if (bgmPlayer != null) {
						try {
							bgmPlayer.stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
					}
					System.gc();
					repaint();
				}
				break;

			case 1:
				pauseState = 0;
				System.gc();
				stopped = false;
				restartThread();
				helpShown = false;
				pauseShown = false;
				break;

			case 2:
				System.gc();
				stopped = false;
				restartThread();
				helpShown = false;
				pauseShown = false;
				pauseState = 0;
				break;
			}
		}
		// Music is stopped on every toggle. When musicOn is true again, run() restarts the player
		// on the next tick.
		if (keyCode == KEY_STAR) {
			System.gc();
			musicOn = !musicOn;
			try {
				if (bgmPlayer != null)
					bgmPlayer.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// Help pauses the game like the pause key, but sets pauseState 2 and shows the instruction
		// screen.
		if (keyCode == KEY_POUND) {
			System.gc();
			if (!stopped && gameThread != null) {
				try {
					if (bgmPlayer != null)
						bgmPlayer.stop();
				} catch (MediaException e) {
					e.printStackTrace();
				}
				pauseState = 2;
				stopped = true;
				stopRequested = true;
				gameThread = null;
				helpShown = true;
				repaint();
			}
		}
		switch (keyCode) {
		default:
			break;

		case KEY_NUM5:
		case -5:
			// A bomb needs one in stock, and run() applies its effects while bombActive is set.
			if (ship.bombCount > 0) {
				bombActive = true;
				ship.bombCount--;
			}
			break;

		case KEY_NUM2:
		case -1:
			moveUp = true;
			break;

		case KEY_NUM8:
		case -2:
			moveDown = true;
			break;

		case KEY_NUM4:
		case -3:
			moveLeft = true;
			break;

		case KEY_NUM6:
		case -4:
			moveRight = true;
			break;
		}
	}

	private static void log(String message) {
		System.out.println(message);
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	/**
	 * Each sleep first asks for a garbage collection. An interrupt only ends the sleep early.
	 */
	private void sleep(int delayMs) {
		try {
			System.gc();
			Thread.sleep(delayMs);
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		}
	}

	public final int modeIdle = 0;
	public final int modeActive = 1;
	public final int modeOver = 2;
	private static final int PLAYER_BAR_BORDER_COLOR = 0xFF00FF;
	private static final int PLAYER_BAR_FILL_COLOR = 0xF40000;
	private static final int LIFE_ICON_X = 5;
	private static final int LIFE_ICON_Y = 3;
	private static final int SCORE_LABEL_X = 5;
	private static final int SCORE_LABEL_Y = 13;
	private static final int SCORE_DISPLAY_X = 70;
	private static final int SCORE_DISPLAY_Y = 13;
	private static final int SHIP_BOUND_MARGIN = 10;
	private static final int SHIP_VERTICAL_SPEED = 8;
	private static final int SHIP_VERTICAL_SPEED_DOWN = 6;
	private static final int SHIP_HORIZONTAL_SPEED = 7;
	private static final int MAX_FIRE_INTERVAL = 3;
	private static final int HOMING_BULLET_TRACK_THRESHOLD = 3;
	private static final int BULLET_OFF_SCREEN_Y = 250;
	private static final int BULLET_OFF_SCREEN_X = 250;
	private static final int BULLET_OFF_SCREEN_X_MIN = 0;
	private static final int BONUS_FOLLOW_THRESHOLD_X = 14;
	private static final int BONUS_FOLLOW_SPEED_X = 4;
	private static final int BONUS_FOLLOW_THRESHOLD_Y = 10;
	private static final int BULLET_WIDTH = 2;
	private static final int BULLET_HEIGHT = 4;
	private static final int SCORE_ENEMY_BASE = 5;
	/**
	 * Target frame time in milliseconds, about 15 frames per second.
	 */
	private static final int FRAME_TARGET_DT = 66;
	private static final int DEATH_FLASH_DELAY_MS = 1500;
	private static final int EXPLOSION_FRAMES_PER_ROW = 4;

	private static final int ENEMY_DRAW_SHOW_ADD_X = 6;
	private static final int ENEMY_DRAW_SHOW_ADD_Y = 8;

	private static final int SHOW_ADD_X = 6;
	private static final int SHOW_ADD_Y = 4;

	private static final int INSTRUCTION_LINE_HEIGHT = 22;
	/**
	 * Character index in each level string where its time limit starts.
	 */
	private static final int TIME_LIMIT_OFFSET = 16;
	private MainMID midlet;
	SpriteSheet backgroundSprite;
	private SpriteSheet bulletSprite;
	SpriteSheet flashSprite;
	private SpriteSheet subSprite;
	private SpriteSheet infoSprite;
	Image gameImages[];
	Image effectImages[];
	Image backgroundImages[];
	Image lifeIcon;
	Image subImage;
	private Image trackImage;
	private Image hitEffectImage;
	Sprite ship;
	ScrollLayer panel;
	ResourceLoader levelData;
	private Player explosionPlayer;
	private Player bulletPlayer;
	private Player bgmPlayer;
	private VolumeControl volumeControl;
	private InputStream midiStream;
	private int screenWidth;
	private int screenHeight;
	private boolean moveLeft;
	private boolean moveUp;
	private boolean moveDown;
	private boolean moveRight;
	private boolean musicOn;
	int fireTimer;
	private int subFrame;
	private boolean soundReady;
	private int subTimer;
	private int bonusX;
	private int bonusY;
	private boolean specialActive;
	private boolean bonusActive;
	private int score;
	private boolean gameOver;
	private boolean levelComplete;
	private boolean allLevelsCleared;
	private boolean helpShown;
	int bombFrame;
	private boolean pauseShown;
	boolean hiddenFlag;
	/**
	 * 0 while running, 1 when paused, 2 while help is shown.
	 */
	private int pauseState;
	private boolean stopped;
	/**
	 * True when pause, help, hide or quitting stopped the loop, so run() does nothing after it.
	 * The level-end check clears it.
	 */
	boolean stopRequested;
	boolean playerDead;
	boolean loaded;
	/**
	 * Level clock in spawn-time units, advanced every fourth tick. It is compared with config
	 * spawn times and with the level's time limit.
	 */
	int levelTimer;
	/**
	 * Tick counter that drives fire periods, animation timing and the boss finale.
	 */
	int frameCount;
	private Thread gameThread;
	int bossShotsLeft;
	int levelIndex;
	String levelConfig[];
	int playerBullets[][];
	int trackBullets[][];
	int enemyBullets[][];
	int deathCount;
	int pathTable[][][];
	int enemies[][][];
	int explosions[][];
	int spawnCount;
	String levelStrings[];
	SpriteSheet enemySprites[];
	String spriteFileNames[];
	int spriteSizes[][];
	int lastKey;
	int reserveCount;
	int levelState;
	int playerState;
	int minMark;
	final int stateIdle = 1;
	final int stateRun = 2;
	final int statePaused = 3;
	int state;
	Graphics screenGraphics;
	/**
	 * 1 while the loading bar is shown, 2 during play.
	 */
	int loadState;
	int introTimer;
	boolean soundOpen;
	int levelPhase;
	int maxPhase;
	int skillTimer;
	int dataSize;
	int currentSound;
	long frameStartMs;
	long frameEndMs;
	final byte maxEnemyType = 15;
	int barWidth;
	int loadProgress;

	/** True while a boss enemy is on the field. */
	boolean bossActive;
	/**
	 * Set in paint() once all part sprites of the boss level are done, and starts the boss finale.
	 */
	boolean bossPhaseDone;

	int pendingChar;
	boolean bombActive;
}
