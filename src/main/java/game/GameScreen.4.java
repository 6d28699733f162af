package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class GameScreen extends GameCanvas implements Runnable {
    public long frameStart;
    public long frameDelay;
    public int frameCounter = 0;
    public byte gameState;
    public Player[] sounds;
    public static Font font;
    public int levelWidth;
    public int[] playerPos;
    public byte effectTimer;
    public short spriteCount2;
    public short scrollX;
    public byte[] spriteData;
    public short[] enemyX;
    public byte[] activeIds;
    public byte activeCount;
    public byte hitFlag;
    public byte alertTimer;
    public short exitX;
    public byte attackPhase;
    public byte focusIndex;
    public int[] spriteType;
    public short[] spriteX;
    public short[] spriteY;
    public short[] animTable;
    public short[] bulletY;
    public short[] bullets;
    public short bossX;
    public byte[] animFrames;
    public byte bossState;
    public byte bossTimer;
    public int lastUpdateFrame;
    public byte animFlags;
    public byte animFrame3;
    public byte animState;
    public byte stateTimer;
    public byte loopIndex;
    public byte searchIndex;
    public int creditScroll;
    public int entityBase;
    public int checkX;
    public int checkY;
    public int slotBase;
    public int distance;
    public short statusFlags;
    public byte levelNumber = 1;
    public byte playerState;
    public byte levelOffset = 0;

    // Advances the projectiles, the level-14 flyer and every active entity by one frame.
    public void updateSprites2() {
        for (loopIndex = 0; loopIndex < 4; loopIndex = (byte)(loopIndex + 1)) {
            this.slotBase = loopIndex * 6;
            this.entityBase = 0;
            if (this.bullets[this.slotBase + 0] != -1) {
                if (this.bullets[this.slotBase + 0] != -1) {
                    if (this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4] < this.levelWidth) {
                        this.bossTimer = getTileAt(this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4], this.bullets[this.slotBase + 2]);
                    } else {
                        this.bossTimer = 2;
                    }
                    if (this.bossTimer == 0) {
                        if (touchEntity(this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4], this.bullets[this.slotBase + 2]) == 1) {
                            this.bullets[loopIndex * 6 + 5] = 2;
                        }
                    } else if (this.bossTimer != 1) {
                        this.bullets[loopIndex * 6 + 5] = 2;
                    }
                }
                if (this.bullets[this.slotBase + 5] == 1) {
                    if (this.bullets[this.slotBase + 4] > -100) {
                        this.bullets[this.slotBase + 4] = (short)(this.bullets[this.slotBase + 4] - 6);
                    } else {
                        this.entityBase = 1;
                    }
                }
                if (this.bullets[this.slotBase + 5] == 0) {
                    if (this.bullets[this.slotBase + 4] < 100) {
                        this.bullets[this.slotBase + 4] = (short)(this.bullets[this.slotBase + 4] + 6);
                    } else {
                        this.entityBase = 1;
                    }
                }
                if (this.entityBase == 1) {
                    this.bullets[this.slotBase + 4] = 0;
                    this.bullets[this.slotBase + 0] = -1;
                    this.bullets[this.slotBase + 2] = -1;
                }
            }
        }
        if (this.levelNumber == 14 - this.levelOffset) {
            this.checkX = this.spriteX[this.focusIndex] + this.animTable[this.focusIndex];
            this.checkY = this.spriteY[this.focusIndex] + this.bulletY[this.focusIndex] + 24;
            this.slotBase = this.focusIndex * 8;
            this.spriteData[this.slotBase + 5] = (byte)(this.spriteData[this.slotBase + 5] + 1);
            this.spriteData[this.slotBase + 0] = 1;
            if (this.spriteData[this.slotBase + 7] == 0) {
                this.bulletY[this.focusIndex] = (short)(this.bulletY[this.focusIndex] - 1);
            } else if (this.spriteData[this.slotBase + 7] == 1) {
                this.bulletY[this.focusIndex] = (short)(this.bulletY[this.focusIndex] + 1);
            }
            if (this.spriteData[this.slotBase + 5] == 2) {
                if (this.spriteData[this.slotBase + 7] == 0) {
                    this.spriteData[this.slotBase + 7] = (byte)(this.spriteData[this.slotBase + 7] + 1);
                } else {
                    this.spriteData[this.slotBase + 7] = (byte)(this.spriteData[this.slotBase + 7] - 1);
                }
                this.spriteData[this.slotBase + 5] = 0;
            }
            this.distance = this.checkX - this.playerPos[0];
            if (this.distance <= 3 && this.distance >= -3) {
                this.distance = this.playerPos[1] - this.checkY;
                if (this.distance > 0) {
                    this.bulletY[this.focusIndex] = (short)(this.bulletY[this.focusIndex] + 1);
                }
                if (this.distance < 0) {
                    this.bulletY[this.focusIndex] = (short)(this.bulletY[this.focusIndex] - 1);
                }
            } else {
                int step = (this.frameCounter & 1) != 0 ? 2 : 3;
                if (this.distance < 0) {
                    this.spriteX[this.focusIndex] = (short)(this.spriteX[this.focusIndex] + step);
                } else {
                    this.spriteX[this.focusIndex] = (short)(this.spriteX[this.focusIndex] - step);
                }
            }
        }
        for (loopIndex = 0; loopIndex < this.activeCount; loopIndex = (byte)(loopIndex + 1)) {
            this.slotBase = this.activeIds[loopIndex] * 8;
            this.creditScroll = this.activeIds[loopIndex];
            this.animFlags = this.spriteData[this.slotBase + 3];
            this.animFrame3 = this.spriteData[this.slotBase + 0];
            this.animState = this.spriteData[this.slotBase + 7];
            this.stateTimer = this.spriteData[this.slotBase + 5];
            this.checkX = this.spriteX[this.creditScroll] + this.animTable[this.creditScroll];
            this.checkY = this.spriteY[this.creditScroll] + this.bulletY[this.creditScroll];
            if ((this.animFlags & 0x2) == 0) {
                if (this.spriteType[this.creditScroll] == 0x30023 && (this.animFlags & 0x20) != 0) {
                    if (this.animFrame3 < 3) {
                        this.animFrame3 = (byte)(this.animFrame3 + 1);
                    } else {
                        this.animFlags = (byte)(this.animFlags | 0x1);
                        this.animFlags = (byte)(this.animFlags & 0xFFFFFFCF);
                        this.animFrame3 = 0;
                        short[] xs = this.spriteX;
                        int idx = this.creditScroll;
                        xs[idx] = (short)(this.spriteY[this.creditScroll] = -1);
                    }
                }
                if (this.spriteType[this.creditScroll] == 0x3001E) {
                    if (this.stateTimer >= 50) {
                        if (this.animState > 0) {
                            this.animState = (byte)(this.animState - 1);
                            this.searchIndex = (byte)(this.spriteCount2 - this.scrollX * 2);
                            while (this.searchIndex < this.spriteCount2) {
                                if (this.spriteX[this.searchIndex] == -1) {
                                    this.spriteX[this.searchIndex] = this.spriteX[this.creditScroll];
                                    this.spriteY[this.searchIndex] = this.spriteY[this.creditScroll];
                                    this.spriteData[this.searchIndex * 8 + 4] = 4;
                                    this.spriteData[this.searchIndex * 8 + 1] = this.activeIds[loopIndex];
                                    this.spriteData[this.searchIndex * 8 + 3] = (byte)(this.spriteData[this.searchIndex * 8 + 3] & 0xFFFFFFCE);
                                    this.spriteType[this.searchIndex] = 0x3000C;
                                    this.bulletY[this.searchIndex] = this.animTable[this.searchIndex] = 0;
                                    if ((this.animState & 1) != 0) {
                                        this.spriteX[this.searchIndex] = (short)(this.spriteX[this.searchIndex] - 4);
                                        this.spriteY[this.searchIndex] = (short)(this.spriteY[this.searchIndex] + 8);
                                        this.animTable[this.searchIndex] = (short)(this.animTable[this.searchIndex] + 4);
                                    } else {
                                        this.spriteX[this.searchIndex] = (short)(this.spriteX[this.searchIndex] + 4);
                                        this.spriteY[this.searchIndex] = (short)(this.spriteY[this.searchIndex] + 8);
                                        this.animTable[this.searchIndex] = (short)(this.animTable[this.searchIndex] - 4);
                                    }
                                    this.bulletY[this.searchIndex] = (short)(this.bulletY[this.searchIndex] - 8);
                                    break;
                                }
                                this.searchIndex = (byte)(this.searchIndex + 1);
                            }
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteData[this.slotBase + 4] == 3) {
                    if ((this.animFlags & 0x1) != 0) {
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        if (this.stateTimer == 40) {
                            this.animFlags = (byte)(this.animFlags & 0xFFFFFFFE);
                            this.spriteType[this.creditScroll] = 0x30010;
                            this.animState = this.stateTimer = 0;
                        }
                    } else {
                        if (this.spriteType[this.creditScroll] != 196626) {
                            this.stateTimer = (byte)(this.stateTimer + 1);
                        }
                        if (this.animState == 0) {
                            if (this.stateTimer == 80) {
                                this.spriteType[this.creditScroll] = 196625;
                                this.stateTimer = 0;
                                this.animState = 1;
                            }
                        } else if (this.animState == 1 && this.stateTimer == 100) {
                            this.spriteType[this.creditScroll] = 196626;
                        }
                    }
                }
                if (this.spriteType[this.creditScroll] == 0x50004) {
                    if (this.stateTimer < 10) {
                        this.animFrame3 = 0;
                    } else {
                        this.animFrame3 = 1;
                    }
                    if (this.stateTimer > 20) {
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 851983) {
                    if ((this.animState == 1 || this.animState == 0) && this.stateTimer < 10) {
                        if (this.animFrame3 < 1) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 0;
                        }
                    }
                    if (this.animState == 2) {
                        if (this.animFrame3 < 3) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animState = 3;
                        }
                    }
                    if (this.animState == 3) {
                        if (this.animFrame3 != 0) {
                            this.animFrame3 = (byte)(this.animFrame3 - 1);
                        } else {
                            this.animState = this.stateTimer = 0;
                        }
                    }
                }
                if (this.spriteType[this.creditScroll] == 393216 || this.spriteType[this.creditScroll] == 393219) {
                    if ((this.animFlags & 0x10) == 0) {
                        for (this.searchIndex = 0; this.searchIndex < this.bossX && this.creditScroll != this.enemyX[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.bossX) {
                            this.searchIndex = 0;
                        }
                        if (this.animFrame3 < 2) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 0;
                        }
                        if (this.animState == 0) {
                            if (this.checkX > this.enemyX[this.searchIndex * 5 + 2]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                            } else {
                                this.spriteType[this.creditScroll] = 393219;
                                this.animState = (byte)(this.animState + 1);
                            }
                        } else if (this.animState == 1) {
                            if (this.checkX < this.enemyX[this.searchIndex * 5 + 4]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                            } else {
                                this.spriteType[this.creditScroll] = 393216;
                                this.animState = 0;
                            }
                        }
                    } else {
                        pushEntity(14, 0);
                    }
                }
                if (this.spriteType[this.creditScroll] == 851976) {
                    if ((this.animFlags & 0x10) != 0) {
                        pushEntity(6, 0);
                    } else {
                        if (this.animState == 0 || this.animState == 1) {
                            if (this.stateTimer == 6) {
                                this.stateTimer = 0;
                                this.animState = (byte)(this.animState + 1);
                            }
                        } else if (this.animState == 2) {
                            this.spriteData[this.slotBase + 1] = -13;
                            this.animFrame3 = 3;
                            this.animState = (byte)(this.animState + 1);
                            this.animFlags = (byte)(this.animFlags | 0x48);
                            this.attackPhase = 0;
                        }
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + this.spriteData[this.slotBase + 1]);
                        if ((this.animFlags & 0x40) != 0) {
                            if (this.spriteData[this.slotBase + 1] < 4) {
                                this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                            }
                            if (this.spriteData[this.slotBase + 1] < 0) {
                                this.animFrame3 = 3;
                            } else if (this.animFrame3 < 6) {
                                this.animFrame3 = (byte)(this.animFrame3 + 1);
                            }
                            if (this.spriteY[this.creditScroll] + this.bulletY[this.creditScroll] > this.spriteY[this.creditScroll]) {
                                this.animFlags = (byte)(this.animFlags & 0xFFFFFFBF);
                                this.animFrame3 = 0;
                                this.animState = 6;
                                this.stateTimer = 0;
                                this.spriteData[this.slotBase + 1] = 0;
                                this.bulletY[this.creditScroll] = 0;
                                this.animFlags = (byte)(this.animFlags | 0x9);
                                this.attackPhase = 0;
                            }
                        }
                        this.stateTimer = (byte)(this.stateTimer + 1);
                    }
                }
                if (this.spriteType[this.creditScroll] == 262145) {
                    if (this.animState == 0) {
                        this.animFrame3 = 0;
                        if (this.stateTimer == 10) {
                            this.animState = (byte)(this.animState + 1);
                            this.stateTimer = 0;
                        }
                    } else if (this.animState == 1) {
                        this.bossState = getTileAt(this.checkX, this.checkY + 4);
                        if (this.bossState == 0) {
                            this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 4);
                        } else {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                            this.animState = (byte)(this.animState + 1);
                            this.stateTimer = 0;
                        }
                    } else if (this.animState == 2) {
                        this.bulletY[this.creditScroll] = 0;
                        this.animFrame3 = 0;
                        this.animState = this.stateTimer = 0;
                    } else if (this.animState == 3) {
                        this.animFrame3 = 1;
                        this.animState = 2;
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 0x30027) {
                    if (this.animState == 0) {
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 1);
                    } else if (this.animState == 1) {
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                    }
                    if (this.stateTimer == 2) {
                        if (this.animState == 0) {
                            this.animState = (byte)(this.animState + 1);
                        } else {
                            this.animState = 0;
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 0x30028) {
                    if (this.playerPos[0] > this.spriteX[this.creditScroll] + 0 && this.playerPos[0] < this.spriteX[this.creditScroll] + 40 && this.playerPos[1] > this.spriteY[this.creditScroll] - 20 && this.playerPos[1] < this.spriteY[this.creditScroll] + 40) {
                        this.alertTimer = 10;
                    }
                    if (this.animState == 0) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 1);
                    } else {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 1);
                    }
                    if (this.stateTimer == 2) {
                        if (this.animState == 0) {
                            this.animState = (byte)(this.animState + 1);
                        } else {
                            this.animState = 0;
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 262149 || this.spriteType[this.creditScroll] == 262151) {
                    if ((this.animFlags & 0x10) == 0) {
                        for (this.searchIndex = 0; this.searchIndex < this.bossX && this.creditScroll != this.enemyX[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.bossX) {
                            this.searchIndex = 0;
                        }
                        if (this.animFrame3 < 1) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 0;
                        }
                        if (this.playerPos[0] >= this.enemyX[this.searchIndex * 5 + 2] && this.playerPos[0] <= this.enemyX[this.searchIndex * 5 + 4]) {
                            if (this.bossState != 0) {
                                this.distance = this.checkX - this.playerPos[0];
                                if (this.distance < 0) {
                                    this.distance = -this.distance;
                                }
                                if (this.distance > 4) {
                                    if (this.playerPos[0] < this.checkX) {
                                        this.spriteType[this.creditScroll] = 262149;
                                    } else {
                                        this.spriteType[this.creditScroll] = 0x40007;
                                    }
                                }
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            if (this.spriteType[this.creditScroll] == 262151) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                            } else {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                            }
                        } else if (this.animState == 0) {
                            if (this.bossState != 0) {
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            this.animState = (byte)(this.animState + 1);
                        } else if (this.animState == 1) {
                            if (this.bossState != 0) {
                                this.animState = 0;
                            }
                            this.spriteType[this.creditScroll] = 262149;
                            if (this.checkX < this.enemyX[this.searchIndex * 5 + 2]) {
                                this.animState = 2;
                            } else {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                            }
                        } else if (this.animState == 2) {
                            if (this.bossState != 0) {
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            this.animState = (byte)(this.animState + 1);
                        } else if (this.animState == 3) {
                            if (this.bossState != 0) {
                                this.animState = 2;
                            }
                            this.spriteType[this.creditScroll] = 0x40007;
                            if (this.checkX > this.enemyX[this.searchIndex * 5 + 4]) {
                                this.animState = 0;
                            } else {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                            }
                        }
                        moveEntity(this.creditScroll, 12);
                        if (this.bossState == 0 && this.spriteData[this.slotBase + 1] < 4) {
                            this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                        }
                    } else {
                        pushEntity(9, 0);
                    }
                }
                if (this.spriteType[this.creditScroll] == 0x3000C || this.spriteType[this.creditScroll] == 196622) {
                    if ((this.animFlags & 0x10) != 0) {
                        if ((this.animFlags & 0x20) == 0) {
                            this.spriteType[this.creditScroll] = 0x30023;
                            this.spriteX[this.creditScroll] = (short)(this.spriteX[this.creditScroll] - 11);
                            this.spriteY[this.creditScroll] = (short)(this.spriteY[this.creditScroll] - 9);
                            this.animFlags = (byte)(this.animFlags | 0x20);
                            this.animFrame3 = 0;
                            if (this.spriteData[this.slotBase + 1] != -1) {
                                this.spriteData[this.spriteData[this.slotBase + 1] * 8 + 7] = (byte)(this.spriteData[this.spriteData[this.slotBase + 1] * 8 + 7] + 1);
                                this.spriteData[this.slotBase + 1] = -1;
                            }
                        }
                    } else {
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        this.distance = this.checkX - this.playerPos[0];
                        if (this.distance < 0) {
                            this.distance = -this.distance;
                        }
                        if (this.distance > 2) {
                            if (this.playerPos[0] > this.checkX) {
                                this.spriteType[this.creditScroll] = 196622;
                            } else {
                                this.spriteType[this.creditScroll] = 0x3000C;
                            }
                        }
                        if (this.animFrame3 < 1) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 0;
                        }
                        if (this.animState == 0) {
                            this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                        } else if (this.animState == 1) {
                            this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 1);
                        }
                        if (this.stateTimer == 4) {
                            if (this.animState == 1) {
                                this.animState = (byte)(this.animState - 1);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                            }
                            this.stateTimer = 0;
                        }
                        if (this.spriteData[this.slotBase + 4] == 4) {
                            this.distance = this.checkX - this.playerPos[0];
                            if (this.distance < 0) {
                                this.distance = -this.distance;
                            }
                            if (this.distance <= 20 && (this.statusFlags & 0x200) == 0) {
                                if (this.animTable[this.creditScroll] < 20 || this.animTable[this.creditScroll] > -20) {
                                    if (this.spriteType[this.creditScroll] == 0x3000C) {
                                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 1);
                                    } else {
                                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 1);
                                    }
                                }
                                this.distance = this.playerPos[1] - 15 - this.checkY;
                                if (this.distance < -24) {
                                    this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                                }
                                if (this.distance > -8) {
                                    this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 1);
                                }
                            } else {
                                if (this.bulletY[this.creditScroll] > 0) {
                                    this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                                } else {
                                    this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 1);
                                }
                                if (this.animTable[this.creditScroll] > 0) {
                                    this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 1);
                                } else {
                                    this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 1);
                                }
                            }
                        }
                    }
                }
                if (this.spriteType[this.creditScroll] == 0x50006 || this.spriteType[this.creditScroll] == 0x50008) {
                    if ((this.animFlags & 0x10) != 0) {
                        pushEntity(11, 9);
                    } else {
                        if (this.playerPos[0] > this.checkX) {
                            this.spriteType[this.creditScroll] = 0x50008;
                        } else {
                            this.spriteType[this.creditScroll] = 0x50006;
                        }
                        if (this.animFrame3 < 1) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 0;
                        }
                        if (this.animState == 0) {
                            this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                            if (this.stateTimer == 4) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 1) {
                            this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 1);
                            if (this.stateTimer == 4) {
                                this.animState = (byte)(this.animState - 1);
                                this.stateTimer = 0;
                            }
                        }
                        this.stateTimer = (byte)(this.stateTimer + 1);
                    }
                }
                if (this.spriteType[this.creditScroll] == 196631 && (this.animFlags & 0x10) != 0) {
                    if ((this.spriteData[this.exitX * 8 + 3] & 0x1) != 0) {
                        if (this.animFrame3 == 3) {
                            this.spriteX[this.exitX] = this.spriteX[this.creditScroll];
                            this.spriteY[this.exitX] = this.spriteY[this.creditScroll];
                            this.animTable[this.exitX] = 6;
                            this.bulletY[this.exitX] = this.bulletY[this.creditScroll];
                            this.spriteData[this.exitX * 8 + 3] = (byte)(this.spriteData[this.exitX * 8 + 3] & 0xFFFFFFFE);
                            this.spriteData[this.exitX * 8 + 3] = (byte)(this.spriteData[this.exitX * 8 + 3] & 0xFFFFFFEF);
                            this.spriteData[this.exitX * 8 + 0] = 0;
                            this.animFlags = (byte)(this.animFlags & 0xFFFFFFEF);
                            this.animFrame3 = 0;
                            this.hitFlag = 0;
                            if ((this.frameCounter & 1) != 0) {
                                this.spriteData[this.exitX * 8 + 7] = 0;
                            } else {
                                this.spriteData[this.exitX * 8 + 7] = 1;
                            }
                        }
                    } else {
                        this.spriteData[this.exitX * 8 + 3] = (byte)(this.spriteData[this.exitX * 8 + 3] | 0x10);
                        this.animFlags = (byte)(this.animFlags & 0xFFFFFFEF);
                        this.statusFlags = (short)(this.statusFlags & 0xFBFF);
                        this.hitFlag = 0;
                    }
                }
                if (this.spriteType[this.creditScroll] == 0x40003) {
                    if (this.animFrame3 == 0) {
                        this.animFrame3 = 1;
                    } else {
                        this.animFrame3 = 0;
                    }
                }
                if (this.spriteType[this.exitX] == 196635 && this.lastUpdateFrame != this.frameCounter && (this.spriteData[this.exitX * 8 + 3] & 0x1) == 0) {
                    if ((this.statusFlags & 0x400) != 0) {
                        this.bossTimer = 1;
                    } else {
                        this.bossTimer = 0;
                    }
                    if (this.spriteData[this.exitX * 8 + 7] == 0) {
                        if (this.spriteData[this.exitX * 8 + 5] == 2) {
                            this.spriteData[this.exitX * 8 + 7] = (byte)(this.spriteData[this.exitX * 8 + 7] + 1);
                            this.spriteData[this.exitX * 8 + 5] = 0;
                        }
                        this.animTable[this.exitX] = (short)(this.animTable[this.exitX] - 2);
                        this.bulletY[this.exitX] = (short)(this.bulletY[this.exitX] - (1 + this.bossTimer));
                    } else if (this.spriteData[this.exitX * 8 + 7] == 1) {
                        if (this.spriteData[this.exitX * 8 + 5] == 2) {
                            byte[] data = this.spriteData;
                            int pos = this.exitX * 8 + 7;
                            data[pos] = 0;
                            this.spriteData[this.exitX * 8 + 5] = 0;
                        }
                        this.animTable[this.exitX] = (short)(this.animTable[this.exitX] + 2);
                        this.bulletY[this.exitX] = (short)(this.bulletY[this.exitX] - (1 + this.bossTimer));
                    }
                    if (this.spriteData[this.exitX * 8 + 0] == 6) {
                        this.spriteData[this.exitX * 8 + 3] = (byte)(this.spriteData[this.exitX * 8 + 3] | 0x1);
                        this.spriteData[this.exitX * 8 + 0] = 0;
                        this.bulletY[this.exitX] = this.animTable[this.exitX] = 0;
                    }
                    if ((this.spriteData[this.exitX * 8 + 3] & 0x10) != 0 || this.bulletY[this.exitX] < -70) {
                        this.spriteData[this.exitX * 8 + 3] = (byte)(this.spriteData[this.exitX * 8 + 3] & 0xFFFFFFEF);
                        this.spriteData[this.exitX * 8 + 0] = 6;
                        this.statusFlags = (short)(this.statusFlags & 0xFBFF);
                        this.hitFlag = 0;
                        if ((this.statusFlags & 0x1) != 0) {
                            setJumpFrame();
                        } else {
                            setStandFrame();
                        }
                    }
                    this.spriteData[this.exitX * 8 + 5] = (byte)(this.spriteData[this.exitX * 8 + 5] + 1);
                    if ((this.statusFlags & 0x400) != 0) {
                        this.playerPos[0] = this.spriteX[this.exitX] + this.animTable[this.exitX];
                        this.playerPos[1] = this.spriteY[this.exitX] + this.bulletY[this.exitX];
                    }
                    this.lastUpdateFrame = this.frameCounter;
                }
                if (this.spriteType[this.creditScroll] == 0x50000) {
                    if (this.stateTimer < 30) {
                        this.animFrame3 = 0;
                    } else {
                        if (this.animFrame3 < 3) {
                            this.animFrame3 = (byte)(this.animFrame3 + 1);
                        } else {
                            this.animFrame3 = 1;
                        }
                        if (this.stateTimer > 60) {
                            this.stateTimer = 0;
                        }
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 262153) {
                    if (this.animFrame3 < 5) {
                        this.animFrame3 = (byte)(this.animFrame3 + 1);
                    } else {
                        this.animFrame3 = 0;
                    }
                    if (this.animState == 0) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 2);
                    } else if (this.animState == 1) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 4);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                    } else if (this.animState == 2) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 4);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                    } else if (this.animState == 3) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] + 2);
                    } else if (this.animState == 4) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 4);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                    } else if (this.animState == 5) {
                        this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 4);
                        this.bulletY[this.creditScroll] = (short)(this.bulletY[this.creditScroll] - 1);
                    }
                    if (this.stateTimer == 4) {
                        if (this.animState == 5) {
                            this.animState = 0;
                        } else {
                            this.animState = (byte)(this.animState + 1);
                        }
                        this.stateTimer = 0;
                    }
                    this.distance = this.checkX - this.playerPos[0];
                    if (this.distance < 0) {
                        this.distance = -this.distance;
                    }
                    if (this.distance < 10 && this.checkY < this.playerPos[1]) {
                        if (this.checkX - this.playerPos[0] > 0) {
                            this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 3);
                        } else {
                            this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 3);
                        }
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.creditScroll] == 851968) {
                    if ((this.animFlags & 0x10) == 0) {
                        for (this.searchIndex = 0; this.searchIndex < this.bossX && this.creditScroll != this.enemyX[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.bossX) {
                            this.searchIndex = 0;
                        }
                        this.checkY = this.creditScroll;
                        this.checkX = this.spriteX[this.checkY] + this.animTable[this.checkY];
                        this.checkY = this.spriteY[this.checkY] + this.bulletY[this.checkY];
                        if (this.animState == 0) {
                            if (this.checkX > this.enemyX[this.searchIndex * 5 + 2]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 1) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 2) {
                            if (this.checkX > this.enemyX[this.searchIndex * 5 + 2]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] - 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 3) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 4) {
                            if (this.checkX < this.enemyX[this.searchIndex * 5 + 4]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 5) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 6) {
                            if (this.checkX < this.enemyX[this.searchIndex * 5 + 4]) {
                                this.animTable[this.creditScroll] = (short)(this.animTable[this.creditScroll] + 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 7) {
                            if (this.stateTimer == 7) {
                                this.animState = this.stateTimer = 0;
                            }
                        }
                        if ((this.animState & 1) == 0) {
                            this.animFrames[4] = -5;
                            this.animFrames[6] = 10;
                            if (this.animFrame3 < 1) {
                                this.animFrame3 = (byte)(this.animFrame3 + 1);
                            } else {
                                this.animFrame3 = 0;
                            }
                        } else {
                            this.animFrames[4] = -11;
                            this.animFrames[6] = 21;
                            if (this.animFrame3 < 3) {
                                this.animFrame3 = (byte)(this.animFrame3 + 1);
                            } else {
                                this.animFrame3 = 2;
                            }
                        }
                        moveEntity(this.creditScroll, 12);
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        if (this.bossState == 0 && this.spriteData[this.slotBase + 1] < 4) {
                            this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                        }
                    } else {
                        pushEntity(11, 0);
                    }
                }
            }
            if (this.exitX * 8 != this.slotBase) {
                this.spriteData[this.slotBase + 3] = this.animFlags;
                this.spriteData[this.slotBase + 0] = this.animFrame3;
                this.spriteData[this.slotBase + 7] = this.animState;
                this.spriteData[this.slotBase + 5] = this.stateTimer;
            }
        }
    }

}
