package game;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {

	public long startTime;

	public long frameTime;

	public int frameCounter = 0;

	public Graphics bufferGraphics;

	public Graphics screenGraphics;

	public int currentPlayer = 0;

	public int soundVolume = 1;

	public byte gameState;

	public byte[] dataBuf;

	public int counter = 0;

	public int spriteCount;

	public int mapWidth;

	public int mapHeight;

	public int mapRows;

	public int[] activeMap;

	public Random random;

	public int[] hitboxes;

	public int[] delays;

	public int cameraX;

	public int cameraY;

	public int scrollStep;

	public byte deathAnimTimer;

	public int[] playerPos;

	public byte[] actions;

	public byte animFrame4;

	public byte effectFrame;

	public byte effectTimer;

	public byte dying;

	public byte jumpFlag;

	public byte bonusCount;

	public byte coins;

	public byte ammo;

	public int clearedLevels;

	public byte healthLeft;

	public short objectCount;

	public byte[] spriteData;

	public byte[] actorData;

	public short[] enemyX;

	public byte[] activeIds;

	public byte[] collisionList;

	public byte activeCount;

	public byte hitFlag;

	public byte alertTimer;

	public byte cheatFlag;

	public byte invincible;

	public byte itemFlags;

	public int bonusPoints;

	public byte mode;

	public short exitX;

	public short bonusStart;

	public byte doorState;

	public byte focusIndex;

	public int[] spriteType;

	public short[] spriteX;

	public short[] spriteY;

	public short[] animTable;

	public short[] bulletY;

	public short[] actorX;

	public short[] actorY;

	public short[] bullets;

	public byte[] animFrames;

	public int lastUpdateFrame;

	public byte health;

	public byte mergeCount;

	public byte actionTimer;

	public byte cursorDir;

	public int animFrame2;

	public int animTimer;

	public int configW;

	public int bonus;

	public int configA;

	public int climbSpriteBase;

	public int configC;

	public int configD;

	public int stageTimer;

	public int stageScore;

	public byte airTime = 0;

	public byte loopIndex;

	public byte invincibleFlag;

	public int checkX;

	public int checkY;

	public int slotBase;

	public short statusFlags;

	public byte fallCounter;

	public byte playerState;

	public byte attackState;

	public int fallLimit;

	public int cameraTargetX = 64;

	public int cameraTargetY = 150;

	public byte defaultMode = 1;

	public byte level = 1;

	public int menuCursor = 0;

	public byte singleModeLevelOff = 0;

	public byte fallDelay = 1;

	public byte blinkTimer = 1;

	public void clearSlots() {

		// four slots of six entries each
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {

			slotBase = loopIndex * 6;

			bullets[slotBase + 0] = -1;

			bullets[slotBase + 2] = -1;

			bullets[slotBase + 4] = -1;

			bullets[slotBase + 5] = -1;

		}

	}

	public void loadLevel() {

		fallLimit = mergeCount;

		playerPos = new int[2];

		actions = new byte[5];

		airTime = 0;

		dying = 0;

		jumpFlag = 0;

		statusFlags = 0;

		animFrame4 = 0;

		effectFrame = 0;

		effectTimer = 0;

		playerState = 1;

		hitFlag = 0;

		activeCount = 0;

		cheatFlag = 0;

		invincible = 0;

		healthLeft = health;

		alertTimer = -1;

		doorState = 0;

		invincibleFlag = 0;

		lastUpdateFrame = frameCounter;

		statusFlags |= 0x20;

		activeIds = new byte[30];

		collisionList = new byte[30];

		setupControls();

		if (mode == 0) {

			animFrames[13] = 16;

		} else {

			animFrames[13] = 5;

		}

		clearSlots();

		for (loopIndex = 0; loopIndex < objectCount; loopIndex++) {

			animTable[loopIndex] = 0;

			bulletY[loopIndex] = 0;

			spriteData[loopIndex * 8 + 3] &= ~1;

			spriteData[loopIndex * 8 + 0] = 0;

			spriteData[loopIndex * 8 + 7] = 0;

			spriteData[loopIndex * 8 + 1] = 0;

			if (isInView(spriteX[loopIndex]) != 0)

			{

				activeIds[activeCount] = loopIndex;

				activeCount++;

			}

			if (spriteType[loopIndex] == -1) {

				cheatFlag = loopIndex;

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == -2) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 262144) {

				spriteX[bonusStart + doorState] = (short) (spriteX[loopIndex] + 11);

				spriteY[bonusStart + doorState] = (short) (spriteY[loopIndex] + 9);

				spriteData[loopIndex * 8 + 3] |= 4;

				doorState++;

			}

			if (spriteType[loopIndex] == 196630 || spriteType[loopIndex] == 262153
					|| spriteType[loopIndex] == 196638) {

				spriteData[loopIndex * 8 + 3] |= 4;

			}

			if (spriteType[loopIndex] == 196620) {

				spriteData[loopIndex * 8 + 1] = -1;

			}

			if (spriteType[loopIndex] == 196638) {

				spriteData[loopIndex * 8 + 7] = 2;

			}

			if (spriteType[loopIndex] == 196647
					&& (clearedLevels & (1 << level - 1)) != 0) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 262149) {

				spriteData[loopIndex * 8 + 1] = 0;

			}

			if (spriteType[loopIndex] == 196631) {

				spriteData[loopIndex * 8 + 3] &= ~0x10;

			}

			if (spriteType[loopIndex] == 458752) {

				focusIndex = loopIndex;

			}

			if (level == 13 - singleModeLevelOff
					&& (spriteType[loopIndex] == 524288
							|| spriteType[loopIndex] == 196620)
					&& (bonusPoints & 0x800) != 0)

			{

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 196640) {

				if ((itemFlags & (1 << spriteData[loopIndex * 8 + 5])) != 0) {

					spriteData[loopIndex * 8 + 3] |= 1;

				}

			} else {

				spriteData[loopIndex * 8 + 5] = 0;

			}

		}

		spriteData[exitX * 8 + 3] |= 1;

		playerPos[0] = spriteX[cheatFlag];

		cameraTargetX = spriteX[cheatFlag];

		playerPos[1] = spriteY[cheatFlag];

		cameraTargetY = spriteY[cheatFlag];

		setViewOrigin(cameraTargetX, cameraTargetY);

		drawAllRows();

	}

	public void unloadLevel() {

		playerPos = null;

		actions = null;

		activeIds = null;

		collisionList = null;

		actorData = null;

		enemyX = null;

		spriteData = null;

		spriteType = null;

		spriteX = null;

		spriteY = null;

		animTable = null;

		bulletY = null;

		bullets = null;

		actorX = null;

		actorY = null;

		animFrames = null;

		if (level == 1) {

			releaseTextSlot(5);

		} else if (level == 2) {

			releaseTextSlot(6);

		} else if (level == 3) {

			releaseTextSlot(7);

		} else if (level == 5) {

			releaseTextSlot(8);

		} else if (level == 9) {

			releaseTextSlot(9);

		} else if (level == 13 - singleModeLevelOff) {

			releaseTextSlot(10);

		}

		releaseTextSlot(2);

		if (mode == 0) {

			releaseSlot(0x0);

		}

		if (mode == 1) {

			releaseSlot(0xC);

		}

		if (mode == 2) {

			releaseSlot(0x1);

			releaseSlot(0x2);

		}

		releaseSlot(0x3);

		if (defaultMode == 1) {

			releaseSlot(0x4);

		}

		if (defaultMode == 2) {

			releaseSlot(0xD);

		}

		if (defaultMode == 3) {

			if (level == 13) {

				releaseSlot(0x8);

			} else {

				releaseSlot(0x5);

				releaseSlot(0x6);

				if (level == 14 - singleModeLevelOff) {

					releaseSlot(0x7);

				}

			}

		}

		unloadImages();

		releaseResources();

		fallCounter = 0;

		System.gc();

	}

	public void restartLevel() {

		airTime = 0;

		statusFlags = 0;

		animFrame4 = 0;

		playerState = 1;

		fallCounter = 0;

		invincible = 0;

		effectFrame = 0;

		effectTimer = 0;

		activeCount = 0;

		invincible = 0;

		ammo = 3;

		statusFlags |= 0x20;

		clearSlots();

		for (loopIndex = 0; loopIndex < 5; loopIndex++) {

			actions[loopIndex] = 0;

		}

		for (loopIndex = 0; loopIndex < objectCount; loopIndex++) {

			animTable[loopIndex] = 0;

			bulletY[loopIndex] = 0;

			spriteData[loopIndex * 8 + 3] &= ~1;

			spriteData[loopIndex * 8 + 0] = 0;

			spriteData[loopIndex * 8 + 5] = 0;

			spriteData[loopIndex * 8 + 7] = 0;

			spriteData[loopIndex * 8 + 1] = 0;

			if (spriteType[loopIndex] == 196643)

			{

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == -1) {

				cheatFlag = loopIndex;

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 196630 || spriteType[loopIndex] == 262153) {

				spriteData[loopIndex * 8 + 3] |= 4;

			}

			if (spriteType[loopIndex] == 196647
					&& (clearedLevels & (1 << level - 1)) != 0) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 196631) {

				spriteData[loopIndex * 8 + 3] &= ~0x10;

			}

			if (spriteType[loopIndex] == 196640) {

				if (((itemFlags & (1 << spriteData[loopIndex * 8 + 5])) != 0)) {

					spriteData[loopIndex * 8 + 3] |= 1;

				}

			}

		}

		spriteData[exitX * 8 + 3] |= 1;

		if (alertTimer != -1) {

			playerPos[0] = actorX[alertTimer];

			cameraTargetX = playerPos[0];

			playerPos[1] = actorY[alertTimer];

			cameraTargetY = playerPos[1];

			setViewOrigin(cameraTargetX, cameraTargetY);

		} else {

			playerPos[0] = spriteX[cheatFlag];

			cameraTargetX = playerPos[0];

			playerPos[1] = spriteY[cheatFlag];

			cameraTargetY = playerPos[1];

			setViewOrigin(cameraTargetX, cameraTargetY);

		}

		drawAllRows();

	}

	public void updateFrame() {

		scrollViewTo(cameraTargetX, cameraTargetY);

		updateCamera();

		updateSprites();

		updateSprites2();
		//draw player
		if ((statusFlags & 1 << 9) == 0

		&& (statusFlags & 1 << 10) == 0)

		{

			if ((statusFlags & 1 << 7) == 0)

			{
				drawPlayer();
			} else if ((statusFlags & 1 << 11) != 0)
			{
				drawPlayer();
			} else if ((frameCounter & 1) != 0) {
				drawPlayer();
			}

		}

		drawDeferredSprites();
		//hud
		drawHud();
		cameraTargetX = playerPos[0];

		cameraTargetY = playerPos[1];

	}

	public void drawPlayer() {

		if (playerState != -1) {

			if (playerState == 0) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						configW + animFrame4, bufferGraphics, screenGraphics);

			} else if (playerState == 1) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						bonus + animFrame4, bufferGraphics, screenGraphics);
			} else if (playerState == 2 || playerState == 3) {

				if ((statusFlags & 1 << 0) != 0) {

					if (fallLimit < 0) {

						animFrame4 = 0;

					}

					if (fallLimit > 0) {

						if (mode == 0) {

							animFrame4 = 1;

						} else if (mode == 1) {

							if (animFrame4 < 3) {

								animFrame4++;

							} else {

								animFrame4 = 1;

							}

						} else if (mode == 2) {

							if ((statusFlags & 1 << 12) != 0) {

								deathAnimTimer++;

								if (deathAnimTimer <= 6) {

									animFrame4 = 2;

								} else if (deathAnimTimer > 6 && deathAnimTimer < 9) {

									if (animFrame4 < 3) {

										animFrame4++;

									} else {

										animFrame4 = 1;

									}

								} else {

									deathAnimTimer = 0;

								}

							} else {

								if (animFrame4 < 3) {

									animFrame4++;

								} else {

									animFrame4 = 1;

								}

							}

						}

						if (mode == 2) {

							if ((statusFlags & (1 << 12)) != 0) {

								if ((frameCounter & 3) != 0) {

									mergeCount = 0;

								} else {

									mergeCount = 1;

								}

								actionTimer = (byte) 1;

							} else {

								mergeCount = 2;

								actionTimer = (byte) 4;

							}

						}

					}

				} else {

					if (attackState == 1 || attackState == 2) {

						animFrame4 = 1;

					}

				}

				if (playerState == 2) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, configA + animFrame4, bufferGraphics,
							screenGraphics);

				}

				if (playerState == 3) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, climbSpriteBase + animFrame4,
							bufferGraphics, screenGraphics);

				}

			}

			else if (playerState == 8 || playerState == 7) {

				if (animFrame4 < cursorDir) {

					animFrame4++;

				} else {

					animFrame4 = 0;

				}

				if (playerState == 8) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, configD + animFrame4, bufferGraphics,
							screenGraphics);

				}

				if (playerState == 7) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, configC + animFrame4, bufferGraphics,
							screenGraphics);

				}

			}

			else if (playerState == 9) {

				if (animFrame4 < 3) {

					animFrame4++;

				} else {

					animFrame4 = 0;

				}

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						19 + animFrame4, bufferGraphics, screenGraphics);

			}

			else if (playerState == 11 || playerState == 10) {

				if (mode == 1) {

					if (playerState == 11) {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0xC001A, bufferGraphics,
								screenGraphics);

					} else {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0xC001B, bufferGraphics,
								screenGraphics);

					}

				} else {

					if (playerState == 11) {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0x2000c, bufferGraphics,
								screenGraphics);

					} else {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0x2000d, bufferGraphics,
								screenGraphics);

					}

				}

				updatePlayerState();

			} else if (playerState == 12) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						animFrame2, bufferGraphics, screenGraphics);

			} else if (playerState == 13) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						animTimer, bufferGraphics, screenGraphics);

			}

		}

		if ((statusFlags & 1 << 8) != 0) {

			drawSprite(playerPos[0] - cameraX, playerPos[1] - cameraY,
					0x30000 + effectFrame, bufferGraphics, screenGraphics);


			if (effectFrame < 2) {

				effectFrame++;

			} else {

				effectFrame = 0;

			}

			if (effectTimer < 20) {

				effectTimer++;

			} else {

				statusFlags &= ~(1 << 8);

			}

		}

		// when the effect ends, lose a life or end the game
		if ((statusFlags & 0x800) != 0) {

			drawSprite(playerPos[0] - cameraX, playerPos[1] + 10 - 4 - cameraY,
					0xD0004 + effectFrame, bufferGraphics, screenGraphics);


			if (effectFrame < 3) {

				effectFrame++;

			} else {

				statusFlags &= ~0x800;

				effectFrame = 0;

				if ((statusFlags & 0x80) == 0)

				{

					if (bonusCount > 0) {

						bonusCount--;

						healthLeft = health;

					} else {

						dying = 1;

						playSound(0x1, 0, soundVolume, 0x1);

						blinkTimer = 18;

						fallDelay = 18;

					}

				}

				if (dying == 0) {

					restartLevel();

				}

			}

		}

	}

	public void updatePlayerState() {

		if ((statusFlags & 1 << 0) != 0) {

			if ((statusFlags & 1 << 3) != 0) {

				playerState = 2;

			} else {

				playerState = 3;

			}

		} else {

			if ((statusFlags & 1 << 3) != 0) {

				playerState = 0;

			} else {

				playerState = 1;

			}

		}

	}

	public int isInView(int worldX) {

		if (worldX >= cameraX - 64 && worldX <= cameraX + 128)

		{

			return 1;

		}

		return 0;

	}

	public void collectVisibleObjects() {

		activeCount = 0;

		for (loopIndex = 0; loopIndex < objectCount; loopIndex++)

		{

			checkX = spriteX[loopIndex] + animTable[loopIndex];

			checkY = spriteY[loopIndex] + bulletY[loopIndex];

			if (checkX < playerPos[0] + 32

			)

			{

				if (level == 14) {

					// no vertical range check on this level
					slotBase = loopIndex * 8;

					if ((spriteData[slotBase + 3] & 1) == 0

					&& (spriteData[slotBase + 3] & 4) == 0

					&& checkX > playerPos[0] - 64

					&& checkX < playerPos[0] + 16

					&& (spriteData[slotBase + 3] & 2) == 0)

					{

						activeIds[activeCount] = loopIndex;

						activeCount++;

					}

				} else {

					if ((checkY > playerPos[1] - 24

							&& checkY < playerPos[1] + 8))

					{

						slotBase = loopIndex * 8;

						if ((spriteData[slotBase + 3] & 1) == 0

						&& (spriteData[slotBase + 3] & 4) == 0

						&& checkX > playerPos[0] - 64

						&& checkX < playerPos[0] + 16

						&& (spriteData[slotBase + 3] & 2) == 0)

						{

							activeIds[activeCount] = loopIndex;

							activeCount++;

						}

					}

				}

			}

		}

	}

	public void drawHud() {

		int j = 0;

		int m = 0;

		if (playerState == 6) {

			cameraTargetX = playerPos[0];

			if (fallCounter == 0) {

				cameraTargetY = playerPos[1];

			}

		}

		drawSprite(0, 0, 0x30003, bufferGraphics, screenGraphics);

		drawSprite(128, 0, 0x30004, bufferGraphics, screenGraphics);

		j = 41;

		drawSprite(j, 0, 0x30005, bufferGraphics, screenGraphics);

		if (healthLeft >= 0) {

			for (loopIndex = 0; loopIndex < healthLeft; loopIndex++) {

				drawSprite(j + 2 + loopIndex * 9, 2, 0x30008, bufferGraphics,
						screenGraphics);
			}

			for (loopIndex = healthLeft; loopIndex < health; loopIndex++) {

				drawSprite(j + 2 + loopIndex * 9, 2, 0x30007, bufferGraphics,
						screenGraphics);
			}

		}

		for (loopIndex = 0; loopIndex < coins; loopIndex++) {

			drawSprite(j - 2 + (loopIndex << 2), 10, 0x30006, bufferGraphics,
					screenGraphics);

		}
		// two-digit counter
		m = ammo / 10;

		drawSprite(116, 13, 0x90000 + m, bufferGraphics, screenGraphics);

		drawSprite(122, 13, 0x90000 + (ammo - m * 10), bufferGraphics,
				screenGraphics);

		if (bonusCount >= 0) {

			drawSprite(6, 13, 0x90000 + bonusCount, bufferGraphics,
					screenGraphics);

		} else {

			drawSprite(6, 13, 0x90000, bufferGraphics, screenGraphics);

		}

	}

	public void drawBox(int x, int y, int width, int height, int mode) {

		bufferGraphics.setColor(0xff000000);

		bufferGraphics.fillRect(x, y, width, height);

		bufferGraphics.setColor(0xffd49c3d);

		bufferGraphics.fillRect(x + 1, y + 1, width - 2, height - 2);

		bufferGraphics.setColor(0xff000000);

		bufferGraphics.fillRect(x + 3, y + 3, width - 6, height - 6);

		bufferGraphics.setColor(0xfffce28d);

		bufferGraphics.fillRect(x + 4, y + 4, width - 8, height - 8);

		// mode 1 adds an icon inside the box
		if (mode == 1)

		{

			drawSprite(x + 2 + 4, y + 2 + 4, 0x3000b, bufferGraphics,

			screenGraphics);

		}

	}

}
