package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameLoop extends GameCanvas implements Runnable {

    public long frameStart;

    public int frameCounter = 0;

    public Graphics bufferGraphics;

    public Graphics screenGraphics;

    public int spriteCount;

    /** Bitmask of keys pressed this frame. */
    public int cursor;

    /** Bitmask of held keys; bit 16 fires. */
    public int heldKeys;

    /** Horizontal camera offset. */
    public int cameraX;

    /** Vertical camera offset. */
    public int cameraY;

    /** Level width used for the player's horizontal boundary checks. */
    public int levelWidth;

    /** Player world coordinates: index 0 horizontal, index 1 vertical. */
    public int[] playerPos;

    public byte[] actions;

    /** Animation counter used by the player walk cycle. */
    public byte animFrame4;
    public byte reserved;

    /** Remaining ammunition. */
    public byte ammo;

    /** Number of sprite records. */
    public short spriteCount2;

    /** Per-sprite state, 8 bytes per sprite; byte 0 is the animation frame, byte 3 holds flags. */
    public byte[] spriteData;

    /** Indices of the sprites drawn in the current frame. */
    public byte[] activeIds;

    /** Indices of visible sprites with flag 2 set, drawn in a separate pass. */
    public byte[] collisionList;

    /** Number of entries in activeIds. */
    public byte activeCount;

    /** Number of entries in collisionList. */
    public byte bulletCount;

    public byte bulletSpeed;

    public byte damage;

    public byte hitFlag;

    public byte groundState;

    public short exitX;

    public byte attackPhase;

    /** Base sprite type id; the drawn frame is type + animation frame. */
    public int[] spriteType;

    /** World X per sprite. */
    public short[] spriteX;

    /** World Y per sprite. */
    public short[] spriteY;

    /** Per-sprite X offset added to spriteX. */
    public short[] animTable;

    /** Per-sprite Y offset added to spriteY. */
    public short[] bulletY;

    /** Bullet records, 6 shorts each: x, -, y, -, x offset, direction (2 when spent). */
    public short[] bullets;

    public byte animFlags;

    public byte baseRange;

    public byte gravityStep;

    public byte actionTimer;

    public byte brightness;

    public byte buttonRows;

    public byte airTicks = -1;

    public byte airTime = 0;

    public byte dashFrames = 0;

    /** Loop index shared by the per-frame passes. */
    public byte loopIndex;

    /** World coordinates of the sprite currently being processed. */
    public int checkX;
    public int checkY;

    /** Base offset into spriteData for the sprite currently being processed. */
    public int slotBase;

    /** Bitmask of gameplay state flags. */
    public short statusFlags;

    public byte fallCounter;

    /** Animation state code that selects the player's sprite frames. */
    public byte playerState;

    public byte attackState;

    public int fallLimit;

    public int stepCounter = 0;

    /**
     * Steps the animations of the visible sprites, draws them and records
     * their indices in activeIds. Visible sprites with flag 2 set are queued
     * in collisionList for drawDeferredSprites(). Then draws the four bullets.
     */
    public void updateSprites() {
        bulletCount = 0;
        activeCount = 0;
        loopIndex = 0;
        while (loopIndex < spriteCount2) {
            checkX = spriteX[loopIndex];
            checkY = spriteY[loopIndex];
            checkX += animTable[loopIndex];
            checkY += bulletY[loopIndex];
            if (checkY < cameraY + 149
                    && checkY > cameraY - 44
                    && checkX < cameraX + 256
                    && checkX > cameraX - 256
                    && checkX > cameraX - 160
                    && checkX < cameraX + 160) {
                slotBase = loopIndex * 8;
                if ((spriteData[slotBase + 3] & 2) != 0) {
                    collisionList[bulletCount] = loopIndex;
                    bulletCount++;
                } else if ((spriteData[slotBase + 3] & 1) == 0 || spriteData[slotBase + 4] == 3 || (spriteData[slotBase + 3] & 8) != 0 || spriteType[loopIndex] == 0x50000 + 10) {
                    if (spriteType[loopIndex] == 0x30017) {
                        if ((statusFlags & 512) != 0 && (spriteData[slotBase + 3] & 64) != 0) {
                            spriteData[slotBase + 0] = 2;
                        } else {
                            if (groundState == 0) {
                                if (spriteData[slotBase + 0] == 2) {
                                    spriteData[slotBase + 3] &= ~64;
                                    spriteData[slotBase + 0] = 3;
                                    playerState = 9;
                                    if (checkY < cameraY + 149 && checkY > cameraY) {
                                        playerPos[1] = spriteY[loopIndex];
                                    }
                                } else if (spriteData[slotBase + 0] < 1) {
                                    spriteData[slotBase + 0]++;
                                } else spriteData[slotBase + 0] = 0;
                            } else if ((spriteData[slotBase + 3] & 16) != 0) {
                                spriteData[slotBase + 0]++;
                            } else {
                                if (spriteData[slotBase + 0] < 1) {
                                    spriteData[slotBase + 0]++;
                                } else spriteData[slotBase + 0] = 0;
                            }
                        }
                    }
                    if (spriteType[loopIndex] == 0x3001B && (statusFlags & 1024) != 0) {
                        if (bulletY[loopIndex] < -55) {
                            if (spriteData[slotBase + 0] == 2) {
                                spriteData[slotBase + 0] = 1;
                            } else spriteData[slotBase + 0] = 2;
                        } else spriteData[slotBase + 0] = 1;
                        if (bulletY[exitX] < -70) {
                            spriteData[exitX * 8 + 3] |= 16;
                            statusFlags &= ~1024;
                        }
                    }
                    if (spriteType[loopIndex] == 0x50000 + 10) {
                        if ((spriteData[slotBase + 3] & 1) != 0) {
                            if (spriteData[slotBase + 7] < 10) {
                                spriteData[slotBase + 7]++;
                            } else {
                                spriteData[slotBase + 3] &= ~1;
                                spriteData[slotBase + 0] = 0;
                                spriteData[slotBase + 7] = 0;
                            }
                        } else if (spriteData[slotBase + 5] == 0) {
                            if (spriteData[slotBase + 0] < 2) {
                                spriteData[slotBase + 0]++;
                            }
                        } else if (spriteData[slotBase + 0] < 5) {
                            spriteData[slotBase + 0]++;
                        } else {
                            spriteData[slotBase + 3] |= 1;
                            spriteData[slotBase + 5] = 0;
                        }
                    }
                    if (spriteType[loopIndex] == 0xD0008) {
                        if ((spriteData[slotBase + 3] & 64) == 0) {
                            animTable[loopIndex] = 6;
                            if (spriteData[slotBase + 0] < 2) {
                                spriteData[slotBase + 0]++;
                            } else spriteData[slotBase + 0] = 0;
                        }
                    }
                    if ((spriteData[slotBase + 3] & 1) == 0) {
                        drawSprite(checkX - cameraX, checkY - cameraY,
                                spriteType[loopIndex] + spriteData[slotBase + 0],
                                bufferGraphics, screenGraphics);
                    }
                    if (spriteType[loopIndex] == 0xD0008
                            && (spriteData[slotBase + 3] & 8) != 0) {
                        drawSprite(checkX - cameraX,
                                spriteY[loopIndex] + 10 - 4 - cameraY,
                                0xD0004 + attackPhase, bufferGraphics, screenGraphics);
                        if (attackPhase < 2) {
                            attackPhase++;
                        } else {
                            if ((spriteData[slotBase + 3] & 1) != 0) {
                                spriteData[slotBase + 3] &= ~1;
                                spriteData[slotBase + 7] = 1;
                            }
                            spriteData[slotBase + 3] &= ~8;
                        }
                    }
                    if (spriteType[loopIndex] == 0x70000
                            && (frameCounter & 1) != 0) {
                        drawSprite(checkX - cameraX, checkY - cameraY, 0x70000, bufferGraphics, screenGraphics);
                    }
                    activeIds[activeCount] = loopIndex;
                    activeCount++;
                }
            }
            loopIndex++;
        }
        loopIndex = 0;
        while (loopIndex < 4) {
            if (bullets[loopIndex * 6 + 5] != 2) {
                drawSprite(bullets[loopIndex * 6 + 0] - cameraX + bullets[loopIndex * 6 + 4],
                        bullets[loopIndex * 6 + 2] - cameraY, 0x3001F, bufferGraphics, screenGraphics);
            } else {
                drawSprite(bullets[loopIndex * 6 + 0] - cameraX + bullets[loopIndex * 6 + 4],
                        bullets[loopIndex * 6 + 2] - cameraY, 0x30022, bufferGraphics, screenGraphics);
                bullets[loopIndex * 6 + 0] = -1;
                bullets[loopIndex * 6 + 2] = -1;
                bullets[loopIndex * 6 + 4] = -1;
                bullets[loopIndex * 6 + 5] = -1;
            }
            loopIndex++;
        }
    }

    /**
     * Draws the sprites queued in collisionList during updateSprites(),
     * after the regular ones.
     */
    public void drawDeferredSprites() {
        loopIndex = 0;
        while (loopIndex < bulletCount) {
            if ((spriteData[collisionList[loopIndex] * 8 + 3] & 2) != 0) {
                checkX = spriteX[collisionList[loopIndex]];
                checkY = spriteY[collisionList[loopIndex]];
                checkX += animTable[collisionList[loopIndex]];
                checkY += bulletY[collisionList[loopIndex]];
                drawSprite(checkX - cameraX, checkY - cameraY,
                        spriteType[collisionList[loopIndex]] + spriteData[collisionList[loopIndex] * 8 + 0],
                        bufferGraphics, screenGraphics);
            }
            loopIndex++;
        }
    }

    /**
     * Applies the frame's key state to the player: walking, state changes
     * and firing bullets.
     */
    public void updatePlayer() {
        damage = 0;

        if ((statusFlags & 1024) == 0 && (statusFlags & 512) == 0) {
            if ((cursor & 4) == 0) {
                if ((statusFlags & 1) != 0) {
                    if (bulletSpeed == 1) {
                        if (groundState == 2) {
                            bulletSpeed = 2;
                        } else bulletSpeed = 1;
                    }
                    if (bulletSpeed == 3 && groundState == 2) {
                        bulletSpeed = 4;
                    }
                    dashFrames++;
                }
            }
            if ((statusFlags & 64) == 0) {
                if ((cursor & 4) != 0 && (cursor & 2) != 0) {
                    statusFlags &= ~8;
                    airTime = 3;
                    dashFrames = 0;
                } else if ((cursor & 4) != 0 && (cursor & 1) != 0) {
                    statusFlags |= 8;
                    airTime = 1;
                    dashFrames = 0;
                }
            }
            if (dashFrames == 4) {
                airTime = 0;
            }
        }
        if ((statusFlags & 64) == 0 && (statusFlags & 512) == 0) {
            // Move left.
            if ((cursor & 1) != 0 || airTime == 1) {
                damage = 1;
                statusFlags |= 8;
                if (airTime == 3) {
                    airTime = 0;
                }
                if (playerPos[0] - 3 > 0) {
                    if (actions[0] == 3)
                        playerPos[1] -= 3;
                    if (actions[0] == 6 || actions[0] == 7)
                        playerPos[1] -= 1;
                    if (actions[0] == 4 || actions[0] == 5)
                        playerPos[1] += 1;
                    if (actions[0] == 2)
                        playerPos[1] += 3;
                } else {
                    playerPos[0] = 3;
                }
                if (playerPos[0] - 3 > 0) {
                    if (playerState == 0 || playerState == 1
                            || playerState == 12 || playerState == 13) {
                        if ((statusFlags & 16) != 0) {
                            statusFlags &= ~16;
                            airTicks = -1;
                            animFrame4 = 0;
                        }
                        playerState = 0;
                        airTime = 0;
                        if (animFrame4 < brightness) {
                            animFrame4++;
                        } else animFrame4 = 0;
                        if ((actions[1] != 8 && actions[3] != 10 && actions[4] != 10)
                                || actions[0] == 8) {
                            playerPos[0] -= 3;
                        }
                    }
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if ((statusFlags & 16) != 0 && animFrame4 == 1) {
                            statusFlags &= ~16;
                            airTicks = -1;
                        }
                        if (animFrame4 == 1 && (statusFlags & 1) == 0) {
                            if (attackState == 2) {
                                playerState = 0;
                                animFrame4 = 0;
                            } else if (actions[3] != 10 && actions[1] != 8
                                    && actions[4] != 10) {
                                playerState = 2;
                                statusFlags |= 8;
                                playerPos[0] -= 3;
                            }
                        } else {
                            playerState = 2;
                            statusFlags |= 8;
                            if (actions[3] != 10 && actions[1] != 8
                                    && actions[4] != 10) {
                                playerPos[0] -= 3;
                            }
                        }
                    }
                } else {
                    playerPos[0] = 3;
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if (animFrame4 == 1 && (statusFlags & 1) == 0 && attackState == 2) {
                            playerState = 0;
                            animFrame4 = 0;
                        }
                    }
                }
            } else if ((cursor & 2) != 0 || airTime == 3) {
                // Move right.
                damage = 1;
                statusFlags &= ~8;
                if (airTime == 1) {
                    airTime = 0;
                }
                if (playerPos[0] + 3 < levelWidth - 3) {
                    if (actions[2] == 3 || actions[0] == 3)
                        playerPos[1] += 3;
                    if (actions[0] == 6 || actions[0] == 7)
                        playerPos[1] += 1;
                    if (actions[0] == 4 || actions[0] == 5)
                        playerPos[1] -= 1;
                    if (actions[0] == 2)
                        playerPos[1] -= 3;
                }
                if (playerPos[0] + 3 < levelWidth - 3) {
                    if (playerState == 1 || playerState == 0
                            || playerState == 12 || playerState == 13) {
                        playerState = 1;
                        if (animFrame4 < brightness) {
                            animFrame4++;
                        } else animFrame4 = 0;
                        if ((statusFlags & 16) != 0) {
                            statusFlags &= ~16;
                            airTicks = -1;
                            animFrame4 = 0;
                        }
                        airTime = 0;
                        if ((actions[2] != 8 && actions[3] != 9 && actions[4] != 9)
                                || actions[0] == 8) {
                            playerPos[0] += 3;
                        }
                    }
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if ((statusFlags & 16) != 0 && animFrame4 == 1) {
                            statusFlags &= ~16;
                            airTicks = -1;
                        }
                        if (animFrame4 == 1 && (statusFlags & 1) == 0) {
                            if (attackState == 2) {
                                playerState = 1;
                                animFrame4 = 0;
                            } else if ((actions[3] != 9 && actions[2] != 8
                                    && actions[4] != 9) || actions[0] == 8) {
                                statusFlags &= ~8;
                                statusFlags &= ~16;
                                playerState = 3;
                                playerPos[0] += 3;
                            }
                        } else {
                            statusFlags &= ~8;
                            statusFlags &= ~16;
                            playerState = 3;
                            if ((actions[3] != 9 && actions[2] != 8
                                    && actions[4] != 9) || actions[0] == 8) {
                                playerPos[0] += 3;
                            }
                        }
                    }
                } else {
                    playerPos[0] = levelWidth - 3;
                    if ((statusFlags & 1) == 0) {
                        animFrame4 = 0;
                    }
                }
            }
        }

        // Action and fire keys.
        if ((statusFlags & 64) == 0) {
            if ((cursor & 4) != 0) {
                if ((statusFlags & 512) == 0) {
                    if ((statusFlags & 1) == 0 && (actions[0] != 0 || actions[1] != 0
                            || actions[2] != 0 || actions[3] != 0)) {
                        if (hitFlag == 2) {
                            statusFlags &= ~1024;
                            hitFlag = 0;
                            spriteData[exitX * 8 + 3] |= 16;
                            spriteData[exitX * 8 + 0] = 6;
                        }
                        if (attackState == 2 && (playerState == 1 || playerState == 0
                                || playerState == 12 || playerState == 13)) {
                            statusFlags |= 1;
                            fallCounter = 0;
                            bulletSpeed = 1;
                            actions[0] = 0;
                            fallLimit = baseRange;
                            setJumpFrame();
                        }
                        if (playerState == 2 || playerState == 3 || playerState == 9) {
                            if ((statusFlags & 16) != 0 && animFrame4 == 1) {
                                statusFlags &= ~16;
                                airTicks = -1;
                            }
                            if (animFrame4 == 1) {
                                bulletSpeed = 0;
                                setStandFrame();
                            }
                        }
                    } else if ((statusFlags & 4096) == 0) {
                        if ((statusFlags & 1) != 0) {
                            if (bulletSpeed == 2) {
                                statusFlags |= 4096;
                                bulletSpeed = 3;
                            }
                        }
                    } else {
                        if (groundState == 2 && bulletSpeed == 4) {
                            statusFlags &= ~4096;
                            bulletSpeed = 1;
                            gravityStep = 2;
                            actionTimer = 4;
                        }
                    }
                }
                if ((statusFlags & 512) != 0) {
                    statusFlags |= 1;
                    statusFlags &= ~512;
                    fallCounter = 0;
                    bulletSpeed = 1;
                    actions[0] = 0;
                    fallLimit = -17;
                    playerPos[1] += fallLimit;
                } else if ((statusFlags & 1024) != 0) {
                    if (hitFlag == 2) {
                        statusFlags &= ~1024;
                        spriteData[exitX * 8 + 3] |= 16;
                        spriteData[exitX * 8 + 0] = 6;
                        hitFlag = 0;
                        setJumpFrame();
                    }
                }
            } else if ((heldKeys & 16) != 0) {
                if ((statusFlags & 512) != 0) {
                    statusFlags |= 1;
                    statusFlags &= ~512;
                    fallCounter = 0;
                    bulletSpeed = 1;
                    actions[0] = 0;
                    fallLimit = -17;
                    playerPos[1] += fallLimit;
                } else if ((statusFlags & 1024) != 0) {
                    if (hitFlag == 2) {
                        hitFlag = 0;
                        statusFlags &= ~1024;
                        spriteData[exitX * 8 + 3] |= 16;
                        spriteData[exitX * 8 + 0] = 6;
                    }
                } else if (groundState != 0 && (statusFlags & 2048) == 0) {
                    // Fire into the first free bullet slot.
                    if ((statusFlags & 8) != 0) {
                        playerState = 10;
                    } else playerState = 11;
                    loopIndex = 0;
                    while (loopIndex < 4) {
                        if (bullets[loopIndex * 6 + 0] == -1
                                && bullets[loopIndex * 6 + 2] == -1) {
                            if (ammo > 0) {
                                ammo--;
                                if ((statusFlags & 8) != 0) {
                                    bullets[loopIndex * 6 + 0] = (short) (playerPos[0] - 12);
                                } else {
                                    bullets[loopIndex * 6 + 0] = (short) (playerPos[0] + 12);
                                }
                                bullets[loopIndex * 6 + 2] = (short) (playerPos[1] - 9);
                                bullets[loopIndex * 6 + 4] = 0;
                                if ((statusFlags & 8) != 0) {
                                    bullets[loopIndex * 6 + 5] = 1;
                                } else bullets[loopIndex * 6 + 5] = 0;
                            }
                            break;
                        }
                        loopIndex++;
                    }
                }
            }
        }
        if ((cursor & 4) == 0 && (statusFlags & 1) != 0) {
            if (bulletSpeed == 1) {
                if (groundState == 2) {
                    bulletSpeed = 2;
                } else bulletSpeed = 1;
            }
            if (bulletSpeed == 3 && groundState == 2) {
                bulletSpeed = 4;
            }
            if (hitFlag == 1) {
                hitFlag = 2;
            }
        }
        animFlags = actions[0];
        if ((cursor == 0)
                && (actions[3] == 1 || animFlags == 1 || animFlags == 3
                || animFlags == 2 || animFlags == 6 || animFlags == 7
                || animFlags == 4 || animFlags == 5 || animFlags == 8)
                && (statusFlags & 1) == 0 && (statusFlags & 4) == 0) {
            if (playerState == 1 || playerState == 0) {
                animFrame4 = 0;
                if (groundState == 0) {
                    playerState = 12;
                } else if (playerState == 0) {
                    playerState = 12;
                } else {
                    playerState = 13;
                }
            }
            if (playerState == 2 || playerState == 3) {
                if ((statusFlags & 16) != 0 && animFrame4 == 1) {
                    statusFlags &= ~16;
                    airTicks = -1;
                }
                if (animFrame4 == 1) {
                    gravityStep = 2;
                    actionTimer = 4;
                    bulletSpeed = 0;
                    statusFlags &= ~(0x1000 | 0x10);
                    if ((statusFlags & 8) != 0) {
                        playerState = 12;
                    } else playerState = 13;
                }
            }
        }
        else if (damage == 0 && attackState == 2
                && (statusFlags & 1) == 0 && (statusFlags & 4) == 0) {
            if (playerState == 1 || playerState == 0) {
                animFrame4 = 0;
                if (groundState == 0) {
                    playerState = 12;
                } else if (playerState == 0) {
                    playerState = 12;
                } else {
                    playerState = 13;
                }
            }
            if (playerState == 2 || playerState == 3) {
                if ((statusFlags & 16) != 0 && animFrame4 == 1) {
                    statusFlags &= ~16;
                    airTicks = -1;
                }
                if (animFrame4 == 1) {
                    gravityStep = 2;
                    actionTimer = 4;
                    bulletSpeed = 0;
                    statusFlags &= ~(0x1000 | 0x10);
                    if ((statusFlags & 8) != 0) {
                        playerState = 12;
                    } else playerState = 13;
                }
            }
        }
    }
}
