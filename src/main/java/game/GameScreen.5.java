package game;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class GameScreen extends GameCanvas implements Runnable {
    public long frameStart;
    public long frameDelay2;
    public long frameDelay;
    public int level = 1;
    public byte gameState;
    public Player[] players;
    public static Font font;
    public int lastKey;
    public int[] lTable;
    public int[] delays;
    public int mapBlocksW;
    public byte[] tileLookup;
    public byte[] blockMap;
    public byte[] objectData;
    public int[] playerPos;
    public byte[] actions;
    public byte animFrame4;
    public byte effectTimer;
    public byte dying;
    public byte keyType;
    public byte bonusCount;
    public byte coins;
    public byte ammo;
    public int clearedLevels;
    public byte dirY;
    public short scrollX;
    public short actorCount;
    public byte[] spriteData;
    public byte[] actorData;
    public byte[] activeIds;
    public byte activeCount;
    public byte bulletSpeed;
    public byte attachedFlag;
    public byte alertTimer;
    public byte actorIndex;
    public byte itemFlags;
    public int bonusPoints;
    public byte weapon;
    public int[] spriteType;
    public short[] spriteX;
    public short[] spriteY;
    public short[] animTable;
    public short[] bulletY;
    public short[] actorX;
    public byte[] animFrames;
    public byte bossState;
    public byte animFlags;
    public byte animFrame3;
    public byte health;
    public byte baseRange;
    public byte gravityStep;
    public byte actionTimer;
    public int bonus;
    public int missCount;
    public int bonusCount2;
    public int pickupCount;
    public int deathCount;
    public int retryCount;
    public int elapsedSeconds;
    public byte airTime = 0;
    public byte loopIndex;
    public byte searchIndex;
    public byte invincibleFlag;
    public int creditScroll;
    public int entityBase;
    public int checkX;
    public int checkY;
    public int slotBase;
    public int distance;
    public short statusFlags;
    public byte fallCounter;
    public byte playerState;
    public byte dy;
    public byte flashFlag;
    public int fallLimit;
    public int shakeTime;
    public int baseY;

    public byte defaultMode = 1;
    public byte levelNumber = 1;
    public byte fallDelay = 1;
    public byte blinkTimer = 1;


    public void pushEntity(int xMove, int yMove) {
        if ((animFlags & 0x20) == 0) {
            this.spriteType[this.activeIds[this.loopIndex]] = 0x30023;
            this.spriteX[this.activeIds[this.loopIndex]] -= xMove;
            this.spriteY[this.activeIds[this.loopIndex]] -= yMove;
            this.animFlags = (byte) (this.animFlags | 32);
            this.animFrame3 = (byte) 0;
        }
    }


    // ITEM SYSTEM
    public void collectItems(int itemX, int itemY) {
        this.loopIndex = (byte) 0;
        while (this.loopIndex < this.actorCount) {
            this.slotBase = this.loopIndex * 0x8;
            this.checkX = toUnsigned(this.actorData[this.slotBase + 0x0]);
            this.checkX += toUnsigned(this.actorData[(this.slotBase + 0x0) + 0x1]) << 8;
            this.checkY = toUnsigned(this.actorData[this.slotBase + 0x2]);
            this.checkY += toUnsigned(this.actorData[(this.slotBase + 0x2) + 0x1]) << 8;
            if (this.actorData[this.slotBase + 0x7] != -1 && isInView(this.checkX) != 0 &&
                    itemX > this.checkX && itemX < this.checkX + (int) this.actorData[this.slotBase + 0x4]) {
                if ((this.bonusPoints & (1 << (this.actorData[this.slotBase + 0x7] & 0xf))) == 0 &&
                        itemY > this.checkY && itemY < this.checkY + (int) this.actorData[this.slotBase + 0x5]) {
                    if (this.actorData[this.slotBase + 0x6] == 14) {
                        this.keyType = (byte) (this.actorData[this.slotBase + 0x7] >> 4);
                        this.bonusPoints |= 1 << (this.actorData[this.slotBase + 0x7] & 0xf);
                        this.actorData[this.slotBase + 0x7] = -1;
                        this.fallDelay = 18;
                        this.blinkTimer = 18;
                    }
                }
            }
            this.loopIndex++;
        }
    }


    public void scanEnemies() {
        this.loopIndex = (byte) 0;
        while (this.loopIndex < this.activeCount) {
            if ((this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x3] & 0x2) == 0) {
                if (this.actions[3] == 0) {
                    this.actions[3] = checkCollision(
                            this.playerPos[0] - 0x5,
                            this.playerPos[1], (byte) 0xa, (byte) 0xf,
                            this.activeIds[this.loopIndex],
                            this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x6]
                    );
                    processEvent(this.loopIndex, 3);
                    if (this.actions[3] != 0) {
                        this.flashFlag = this.loopIndex;
                        this.loopIndex = 0;
                    }
                } else if (this.actions[4] == 0 && this.flashFlag != this.loopIndex) {
                    this.actions[4] = checkCollision(
                            this.playerPos[0] - 0x5,
                            this.playerPos[1] - 0x1,
                            (byte) 0xa, (byte) 0xf,
                            this.activeIds[this.loopIndex],
                            this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x6]
                    );
                }
                if (this.actions[3] != 0 && this.actions[4] != 0) {
                    return;
                }
            }
            this.loopIndex++;
        }
    }


    public void fitToGround() {
        // Check left and right collision
        if (this.playerPos[0] - 0x3 <= 0) {
            this.playerPos[0] = 0x3;
        }
        this.actions[1] = this.getTileAt(this.playerPos[0] - 0x3, this.playerPos[1] - 0x1);
        this.actions[2] = this.getTileAt(this.playerPos[0] + 0x3, this.playerPos[1] - 0x1);

        // Check for door
        if (this.defaultMode == 2) {
            this.findNearestDoor(this.playerPos[0], this.playerPos[1] - 0xf);
        }

        // Move right
        if (this.actions[1] == 0x8) {
            this.playerPos[0] += 0x3;
        }
        // Move left
        if (this.actions[2] == 0x8) {
            this.playerPos[0] -= 0x3;
        }

    }


    public void setStandFrame() {
        this.animFrame4 = (byte) 0;
        if ((this.statusFlags & 0x8) != 0) {
            this.playerState = (byte) 0;
        } else {
            this.playerState = (byte) 1;
        }
    }


    public void setJumpFrame() {
        this.animFrame4 = (byte) 0;
        if ((this.statusFlags & 0x8) != 0) {
            this.playerState = (byte) 2;
        } else {
            this.playerState = (byte) 3;
        }
    }


    public byte getTileAt(int xPos, int yPos) {
        this.missCount = xPos >> 3;
        this.bonusCount2 = yPos >> 3;
        this.pickupCount = this.missCount & 3;
        this.deathCount = this.bonusCount2 & 3;
        this.missCount = this.missCount >> 2;
        this.bonusCount2 = this.bonusCount2 >> 2;
        this.retryCount = this.missCount + this.bonusCount2 * this.mapBlocksW;
        this.elapsedSeconds = (this.blockMap[this.retryCount] << 4) + this.pickupCount + (this.deathCount << 2);
        this.elapsedSeconds = this.tileLookup[this.elapsedSeconds];
        if (this.elapsedSeconds < 0) {
            this.elapsedSeconds += 256;
        }
        this.elapsedSeconds = this.objectData[this.elapsedSeconds] & 0xf;
        this.baseY = (this.bonusCount2 << 5) + (this.deathCount << 3);
        this.shakeTime = (this.missCount << 5) + (this.pickupCount << 3);

        return (byte) this.elapsedSeconds;
    }


    public byte checkGround(int playerX) {
        if (playerX < this.checkX) {
            if ((this.statusFlags & 0x40) == 0 && (this.statusFlags & 0x80) == 0) {
                return (byte) 0x10;
            }
        } else if ((this.statusFlags & 0x40) == 0 && (this.statusFlags & 0x80) == 0) {
            return (byte) 0x11;
        }
        return 0;
    }


    // Returns the hit code for the object in the given slot, 0 when nothing is hit
    public byte checkCollision(int x, int y, byte objectWidth, byte objectHeight, byte slot, byte frame) {
        this.entityBase = slot * 0x8;
        this.checkX = this.spriteX[slot] + this.animTable[slot];
        this.checkY = this.spriteY[slot] + this.bulletY[slot];
        this.checkX += this.animFrames[(frame << 2) + 0x0];
        this.checkY += this.animFrames[(frame << 2) + 0x1];
        this.dy = (byte) (y - this.checkY);

        if (this.spriteType[slot] != 0x30010 && this.spriteType[slot] != 0x30011 && this.spriteType[slot] != 0x30012 &&
                this.spriteType[slot] != 0x30015 && this.spriteType[slot] != 0x30013 && this.spriteType[slot] != 0x30014 &&
                this.spriteType[slot] != 0x30027 && this.spriteType[slot] != 0x30020) {
            if (x >= this.checkX && x <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                    x + objectWidth >= this.checkX && x + objectWidth <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                    x < this.checkX && x + objectWidth >= this.checkX + this.animFrames[(frame << 2) + 0x2]) {
                if (this.dy <= this.fallLimit && this.dy > -0x6) {
                    int playerLeft = this.playerPos[0] - 0x2;
                    if (playerLeft + (objectWidth >> 1) >= this.checkX && playerLeft + (objectWidth >> 1) <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                            playerLeft < this.checkX && playerLeft + (objectWidth >> 1) >= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                            playerLeft >= this.checkX && playerLeft <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                            playerLeft >= this.checkX && playerLeft + (objectWidth >> 1) <= this.checkX + this.animFrames[(frame << 2) + 0x2]) {
                        if ((this.spriteType[slot] == 0x3000c || this.spriteType[slot] == 0x3000e || this.spriteType[slot] == 0x60000 ||
                                this.spriteType[slot] == 0x60003 || this.spriteType[slot] == 0x40005 || this.spriteType[slot] == 0x40007 ||
                                this.spriteType[slot] == 0xd0008 || this.spriteType[slot] == 0x50006 || this.spriteType[slot] == 0x50008) &&
                                (this.spriteType[slot] != 0xd0008 || this.spriteData[this.entityBase + 0x0] > 2)) {
                            return 0xf;
                        }
                        if (this.spriteType[slot] == 0x30017 && this.weapon == 0) {
                            return 0x12;
                        }
                        if (this.spriteType[slot] == 0xd0000) {
                            if (this.spriteData[this.entityBase + 0x0] > 1) {
                                return checkGround(playerLeft);
                            }
                            return 0xf;
                        }
                        if (this.spriteType[slot] == 0x3001b && (this.spriteData[this.entityBase + 0x3] & 0x10) == 0 && (this.statusFlags & 0x1) != 0) {
                            return 0x13;
                        }
                        if ((this.spriteType[slot] == 0x40001 || this.spriteType[slot] == 0x40003 ||
                                this.spriteType[slot] == 0x50004 || this.spriteType[slot] == 0x70000) &&
                                this.spriteData[this.entityBase + 0x0] == 0) {
                            if (this.spriteType[slot] == 0x40001) {
                                this.spriteData[this.slotBase + 0x7] = 3;
                            }
                            if (this.spriteType[slot] == 0x40003 && (this.statusFlags & 0x1) != 0 && this.fallLimit < 0) {
                                return 0;
                            }
                            return checkGround(playerLeft);
                        }
                        if (this.spriteType[slot] == 0x50000 && this.spriteData[this.entityBase + 0x0] != 0) {
                            return checkGround(playerLeft);
                        }
                        if (this.spriteType[slot] == 0xd000f) {
                            this.playerPos[1] = this.checkY;
                            return 0x14;
                        }
                        if (this.spriteType[slot] == 0x5000a) {
                            this.playerPos[1] = this.checkY;
                            return 0x15;
                        }
                    }
                } else if ((this.checkY < y || this.checkY < y - objectHeight) &&
                        (this.checkY + this.animFrames[(frame << 2) + 0x3] > y ||
                                this.checkY + this.animFrames[(frame << 2) + 0x3] > y - objectHeight)) {
                    if (this.spriteType[slot] == 0x3001b && (this.spriteData[this.entityBase + 0x3] & 0x10) == 0 && (this.statusFlags & 0x1) != 0) {
                        return 0x13;
                    }
                    if (this.spriteType[slot] == 0x40003 || this.spriteType[slot] == 0x3000c || this.spriteType[slot] == 0x40001 ||
                            this.spriteType[slot] == 0x3000e || this.spriteType[slot] == 0x40005 || this.spriteType[slot] == 0x40007 ||
                            this.spriteType[slot] == 0x50006 || this.spriteType[slot] == 0x50008 || this.spriteType[slot] == 0xd0000 ||
                            this.spriteType[slot] == 0x60000 || this.spriteType[slot] == 0x60003 || this.spriteType[slot] == 0x70000 ||
                            this.spriteType[slot] == 0xd0008) {
                        if (this.spriteType[slot] == 0x40001) {
                            this.spriteData[this.slotBase + 0x7] = 3;
                        }
                        if (this.spriteType[slot] == 0x40003 && (this.statusFlags & 0x1) != 0 && this.fallLimit < 0) {
                            return 0;
                        }
                        return checkGround(x);
                    }
                    if (this.spriteType[slot] == 0x50004 && this.spriteData[this.entityBase + 0x0] == 0) {
                        return checkGround(x);
                    }
                    if (this.spriteType[slot] == 0x50000 && this.spriteData[this.entityBase + 0x0] != 0) {
                        return checkGround(x);
                    }
                }
            }
        } else if ((x >= this.checkX && x <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                x + objectWidth >= this.checkX && x + objectWidth <= this.checkX + this.animFrames[(frame << 2) + 0x2] ||
                x < this.checkX && x + objectWidth >= this.checkX + this.animFrames[(frame << 2) + 0x2]) &&
                (this.checkY < y && this.checkY > y - objectHeight ||
                        this.checkY + this.animFrames[(frame << 2) + 0x3] < y &&
                                this.checkY + this.animFrames[(frame << 2) + 0x3] > y - objectHeight)) {
            if (this.weapon > 0) {
                return 0xe;
            }
            if (this.spriteType[slot] != 0x30010 && this.spriteType[slot] != 0x30011 &&
                    this.spriteType[slot] != 0x30012) {
                return 0xe;
            }
        }
        return 0;
    }


    public int touchEntity(int playerX, int playerY) {
        this.searchIndex = (byte) 0;
        while (this.searchIndex < this.activeCount) {
            this.checkX = this.spriteX[this.activeIds[this.searchIndex]] + this.animTable[this.activeIds[this.searchIndex]];
            this.checkY = this.spriteY[this.activeIds[this.searchIndex]] + this.bulletY[this.activeIds[this.searchIndex]];
            if (this.spriteType[this.activeIds[this.searchIndex]] == 0x30017 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3000c ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3000e ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0xd0000 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x60000 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x60003 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x40005 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x40007 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0xd0008 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x50006 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x50008 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3001b) {

                this.entityBase = this.activeIds[this.searchIndex] * 0x8;
                this.distance = this.spriteData[this.entityBase + 0x6];
                this.checkX += this.animFrames[(this.distance << 2) + 0x0];
                this.checkY += this.animFrames[(this.distance << 2) + 0x1];
                if (playerX >= this.checkX && playerX <= this.checkX + this.animFrames[(this.distance << 2) + 0x2] &&
                        playerY > this.checkY && (this.checkY + this.animFrames[(this.distance << 2) + 0x3]) > playerY) {
                    if (this.spriteType[this.activeIds[this.searchIndex]] == 0x30017) {
                        this.spriteData[this.entityBase + 0x0] = 0;
                    }
                    this.spriteData[this.entityBase + 0x3] |= 0x10;
                    return 1;
                }
            }
            this.searchIndex++;
        }
        return 0;
    }


    public void applySlope(int slot) {
        if (this.checkX - this.shakeTime >= 0) {
            if (this.bossState == 3) {
                this.bulletY[slot] = (short) -(this.spriteY[slot] - (this.baseY + (this.checkX - this.shakeTime)));
            } else if (this.bossState == 2) {
                this.bulletY[slot] = (short) -(this.spriteY[slot] - (this.baseY + (0x8 - (this.checkX - this.shakeTime))));
            } else if (this.bossState == 4) {
                this.bulletY[slot] = (short) -(this.spriteY[slot] - (this.baseY + 0x4 + ((0x8 - (this.checkX - this.shakeTime)) >> 1)));
            } else if (this.bossState == 5) {
                this.bulletY[slot] = (short) -(this.spriteY[slot] - (this.baseY + ((8 - (this.checkX - this.shakeTime)) >> 1)));
            } else if (this.bossState == 6) {
                this.bulletY[slot] = (short) (-(this.spriteY[slot] - (this.baseY + ((this.checkX - this.shakeTime) >> 1))) & 0xffff);
            } else if (this.bossState == 7) {
                this.bulletY[slot] = (short) (-(this.spriteY[slot] - (this.baseY + 0x4 + (((this.checkX - this.shakeTime) >> 1)))) & 0xffff);
            }
        }
    }


    public void moveEntity(int slot, int level) {
        this.checkX = this.spriteX[slot] + this.animTable[slot];
        this.checkY = this.spriteY[slot] + this.bulletY[slot];
        int spare = 0;
        this.bossState = this.getTileAt(this.checkX, this.checkY + level + this.spriteData[(slot * 8) + 0x1]);
        if (this.bossState == 0x1) {
            this.bulletY[slot] = (short) (-(this.spriteY[slot] - baseY) & 0xffff);
        }
        this.applySlope(slot);
        byte savedBossState = this.bossState;
        this.checkX = this.spriteX[slot] + this.animTable[slot];
        this.checkY = this.spriteY[slot] + this.bulletY[slot];
        if (this.bossState == 1) {
            this.bossState = this.getTileAt(this.checkX, this.checkY - 1);
        }
        if (this.bossState != 0) {
            this.applySlope(slot);
        } else {
            this.bossState = savedBossState;
        }
        if (this.bossState != 0) {
            this.bulletY[slot] = (short) ((bulletY[slot] - level) & 0xffff);
            this.spriteData[(slot * 8) + 0x1] = (byte) 0;
        } else {
            this.bulletY[slot] = (short) ((bulletY[slot] + this.spriteData[(slot * 8) + 0x1]) & 0xffff);
        }
    }


    public void findNearestDoor(int playerX, int playerY) {
        this.loopIndex = (byte) 0;
        while (this.loopIndex < this.actorIndex) {
            if (playerX > this.actorX[this.loopIndex]) {
                this.alertTimer = this.loopIndex;
            }
            this.loopIndex++;
        }
    }


    public void processEvent(int index, int action) {
        this.creditScroll = this.spriteType[this.activeIds[this.loopIndex]];
        this.slotBase = this.activeIds[index] * 8;
        if (this.actions[action] == 14) {
            if (this.creditScroll != 0x30010 && this.creditScroll != 0x30011 && this.creditScroll != 0x30012) {
                if (this.creditScroll == 0x30027) {
                    this.clearedLevels |= (1 << this.levelNumber - 1);
                    this.spriteData[this.slotBase + 0x5] = 0;
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    this.playSound(2, 0, level, 1);
                } else if (this.creditScroll == 0x30015) {
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    coins++;
                    if (coins > 10) {
                        coins = 0;
                        bonusCount++;
                    }
                    if (bonusCount > 9) {
                        bonusCount = 9;
                    }
                    this.playSound(2, 0, level, 1);
                } else if (this.creditScroll == 0x30013 || this.creditScroll == 0x30014) {
                    if (this.creditScroll == 0x30014) {
                        if (this.dirY < this.health) {
                            this.dirY += this.health;
                            this.spriteData[this.slotBase + 0x3] |= 0x1;
                            this.playSound(2, 0, level, 1);
                        }
                    } else if (this.dirY < this.health) {
                        this.dirY++;
                        this.spriteData[this.slotBase + 0x3] |= 0x1;
                        this.playSound(2, 0, level, 1);
                    }
                    if (this.dirY > this.health) {
                        this.dirY = this.health;
                    }
                } else if (this.creditScroll == 0x30020) {
                    if (this.health < 5) {
                        this.health++;
                    }
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    this.itemFlags = (byte) (itemFlags | (1 << this.spriteData[this.slotBase + 0x5]));
                    this.playSound(2, 0, level, 1);
                }
            } else if (this.ammo < 20) {
                this.spriteData[this.slotBase + 0x3] |= 0x1;
                this.spriteData[this.slotBase + 0x7] = (byte) 0;
                if (this.creditScroll == 0x30010) {
                    this.ammo += 2;
                } else if (this.creditScroll == 0x30011) {
                    this.ammo += 5;
                } else if (this.creditScroll == 0x30012) {
                    this.ammo += 8;
                }
                if (this.ammo > 20) {
                    this.ammo = 20;
                }
                this.spriteData[this.slotBase + 0x5] = 0;
                this.playSound(2, 0, level, 1);
            }
            this.actions[action] = 0;
        } else if (this.actions[action] == 15) {
            if (this.creditScroll == 0x3000c || this.creditScroll == 0x3000e ||
                    this.creditScroll == 0x50006 || this.creditScroll == 0x50008 ||
                    this.creditScroll == 0xd0000 || this.creditScroll == 0x60000 ||
                    this.creditScroll == 0x60003 || this.creditScroll == 0x40005 ||
                    this.creditScroll == 0x40007 || this.creditScroll == 0xd0008) {

                this.statusFlags = (short) (this.statusFlags | 1);
                this.statusFlags = (short) ((this.statusFlags & ~0x1000) & 0xffff);
                this.gravityStep = (byte) 2;
                this.actionTimer = (byte) 4;
                this.bulletSpeed = (byte) 1;
                this.fallCounter = (byte) 0;
                this.fallLimit = baseRange >> 1;
                this.airTime = (byte) 0;
                this.setJumpFrame();
                this.actions[action] = 0;
                this.spriteData[this.slotBase + 0x3] |= 0x10;
            }
        } else if (this.actions[action] == 20) {
            this.actions[action] = (byte) 1;
            if (this.spriteData[this.slotBase + 0x5] < 10) {
                this.spriteData[this.slotBase + 0x5]++;
                this.spriteData[this.slotBase + 0x7] = (byte) 1;
            } else if (this.spriteData[this.slotBase + 0x0] < 3) {
                this.spriteData[this.slotBase + 0x0]++;
            } else {
                this.spriteData[this.slotBase + 0x7] = (byte) 3;
                this.spriteData[this.slotBase + 0x5] = (byte) 0;
                this.invincibleFlag = (byte) 1;
                this.statusFlags = (short) (this.statusFlags | (1));
                this.bulletSpeed = 0x1;
                this.fallLimit = baseRange >> 1;

                if ((this.statusFlags & 0x40) == 0) {
                    this.statusFlags = (short) (this.statusFlags | 0x40);
                    if ((this.statusFlags & 0x8) != 0) {
                        this.playerState = (byte) 8;
                    } else {
                        this.playerState = (byte) 7;
                    }
                }

                if (this.dirY > 0) {
                    this.dirY--;
                } else {
                    this.bonusCount--;
                    this.statusFlags = (short) (this.statusFlags | 0x100);
                    this.effectTimer = (byte) 0;

                    if (this.bonusCount >= 0) {
                        this.dirY = this.health;
                    } else {
                        this.statusFlags = (short) (statusFlags & ~0x20);
                        this.playSound(1, 0, level, 1);
                    }
                }
            }
        } else if (this.actions[action] == 16 || this.actions[action] == 17) {
            if ((this.statusFlags & 0x40) == 0) {
                this.statusFlags = (short) (this.statusFlags | 0x40);
                if (this.actions[action] == 16) {
                    if ((this.statusFlags & 0x8) != 0) {
                        this.statusFlags = (short) ((this.statusFlags & ~0x8) & 0xffff);
                    }
                    this.playerState = (byte) 0x7;
                } else {
                    if ((this.statusFlags & 0x8) == 0) {
                        this.statusFlags = (short) (this.statusFlags | 0x8);
                    }
                    this.playerState = (byte) 0x8;
                }
                if (this.invincibleFlag == 0) {
                    this.actions[action] = 0;
                } else {
                    this.actions[action] = 1;
                }

                if (this.creditScroll == 0x70000) {
                    this.dying = (byte) 1;
                    this.playSound(1, 0, level, 1);
                    this.blinkTimer = 18;
                    this.fallDelay = 18;
                }
                if (this.dirY > 0) {
                    this.dirY--;
                } else {
                    this.bonusCount--;
                    this.statusFlags = (short) (statusFlags | 0x100);
                    this.effectTimer = (byte) 0;
                    if (this.bonusCount >= 0) {
                        this.dirY = this.health;
                    } else {
                        this.statusFlags = (short) ((statusFlags & ~0x20) & 0xffff);
                    }
                }
            }
        } else if (this.actions[action] == 18) {
            if ((this.statusFlags & 0x200) == 0 && this.fallLimit > 0) {
                this.statusFlags = (short) (this.statusFlags | 0x200);
                this.playerPos[0] = this.spriteX[this.activeIds[index]] + 0x6;
                this.playerPos[1] = (int) this.spriteY[this.activeIds[index]];
                this.spriteData[this.slotBase + 0x3] |= 0x40;
            }
            this.actions[action] = (byte) 0;
        } else if (this.actions[action] == 19) {
            if (this.spriteData[this.slotBase + 0x0] == 0) {
                this.statusFlags = (short) (this.statusFlags | 0x400);
                this.attachedFlag = (byte) 1;
                this.playerPos[0] = this.spriteX[this.activeIds[index]] + (this.animTable[this.activeIds[index]]);
                this.playerPos[1] = this.spriteY[this.activeIds[index]] + (this.bulletY[this.activeIds[index]]);
                this.airTime = (byte) 0;
            }
            this.actions[action] = (byte) 0;
        } else if (this.actions[action] == 21) {
            this.actions[action] = 1;
            this.statusFlags = (short) (this.statusFlags | 0x1);
            this.statusFlags = (short) ((this.statusFlags & ~0x1000) & 0xffff);
            this.gravityStep = 2;
            this.actionTimer = 4;
            this.bulletSpeed = 1;
            this.fallCounter = (byte) 0;
            this.fallLimit = this.baseRange;
            this.airTime = (byte) 0;
            this.setJumpFrame();
            this.spriteData[(this.slotBase) + 0x5] = 1;
        } else if (this.creditScroll == 0xd000f && this.spriteData[this.slotBase + 0x7] == 1) {
            this.spriteData[this.slotBase + 0x7] = 2;
        }
    }


}
