package Z;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class GameLoop extends GameCanvas
    implements Runnable
{

    // Adjusts the player's height to the slope type found under the feet.
    public void applyJumpArc() {
        if ((playerPos[0] - shakeTime) >= 0) {
            if (actions[0] == 3) {
                playerPos[1] = baseY + (playerPos[0] - shakeTime);
            } else if (actions[0] == 2) {
                playerPos[1] = baseY + (8 - (playerPos[0] - shakeTime));
            } else if (actions[0] == 4) {
                playerPos[1] = baseY + 8 - ((playerPos[0] - shakeTime) >> 1);
            } else if (actions[0] == 5) {
                playerPos[1] = baseY + 4 - ((playerPos[0] - shakeTime) >> 1);
            } else if (actions[0] == 6) {
                playerPos[1] = baseY + ((playerPos[0] - shakeTime) >> 1);
            } else if (actions[0] == 7) {
                playerPos[1] = baseY + 4 + ((playerPos[0] - shakeTime) >> 1);
            }
        }
    }

    public void updatePlayer2() {

        if (playerState != -1) {
            if ((statusFlags & 64) != 0) {
                if (invincible < 5) {
                    invincible++;

                    if (invincibleFlag == 0) {

                        if ((statusFlags & 8) != 0)
                            playerPos[0] += 3;
                        else
                            playerPos[0] -= 3;

                    }
                } else {

                    statusFlags &= ~64;
                    statusFlags |= 0x80;
                    invincible = 0;
                    if (invincibleFlag == 1)
                        invincibleFlag = 0;
                    if (bonusCount == 0 && dirY < 0 || bonusCount < 0) {
                        dying = 1;
                        playSound(1, 0, level, 1);
                        blinkTimer = 18;
                        fallDelay = 18;
                    }
                    if ((statusFlags & 1) != 0)
                        setJumpFrame();
                    else
                        setStandFrame();
                }
            }
            if ((statusFlags & 0x80) != 0) {
                if (invincible < 10) {
                    invincible++;
                } else {
                    statusFlags &= ~0x80;
                    invincible = 0;
                }
            }

            if (defaultMode == 2) {

                moveSpeed = (byte) fallLimit;
                if (moveSpeed > actionTimer)
                    moveSpeed = actionTimer;

                if (playerPos[1] > enemyCount - 4 || playerPos[1] + moveSpeed >= enemyCount) {

                    statusFlags &= ~256;
                    statusFlags |= 0x800;
                    playerState = -1;
                    effectFrame = 0;
                }
            }

            actions[3] = 0;
            actions[4] = 0;

            if ((statusFlags & 2048) == 0)
            {
                if ((statusFlags & 1) != 0)
                {
                    if ((statusFlags & 2048) == 0)
                    {
                        if (playerPos[0] - 3 - 4 > 0 && playerPos[0] + 3 + 4 < levelWidth - 3) {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + fallLimit + gravityStep);

                            if ((actions[0] == 1 || (statusFlags & 2048) != 0) && stance == 0 && playerPos[1] - baseY <= 7)
                                playerPos[1] = baseY;

                            if (actions[0] == 8)
                                fallLimit = 1;

                            distance = playerPos[1];
                            savedGroundY = baseY;
                            applyJumpArc();

                            if (playerPos[1] - distance > 4)
                                playerPos[1] = distance + 4;
                            fitToGround();
                        } else {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + fallLimit);
                            fitToGround();
                        }
                        if (playerState != 6 && (statusFlags & 512) == 0 && (statusFlags & 1024) == 0)
                            scanEnemies();

                        if (actions[0] == 0 && actions[3] == 0 || fallLimit < 0)
                            playerPos[1] += fallLimit;
                        else
                        if (savedGroundY - playerPos[1] <= fallLimit && savedGroundY - playerPos[1] > 0)
                            playerPos[1] += savedGroundY - playerPos[1];
                        fallLimit += gravityStep;


                        if (fallLimit > actionTimer)
                            fallLimit = actionTimer;
                    }
                }
                else
                {

                    if ((statusFlags & 2048) == 0)
                        if (playerPos[0] - 3 - 4 > 0 && playerPos[0] + 3 + 4 < levelWidth - 3) {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + fallLimit);
                            if (actions[0] == 1 || actions[0] == 8 || (statusFlags & 2048) != 0)
                                playerPos[1] = baseY;

                            checkY = baseY;
                            applyJumpArc();
                            byte element = actions[0];
                            if (element != 0)
                                actions[0] = getTileAt(playerPos[0], (playerPos[1] + fallLimit) - 1);
                            if (actions[0] == 0)
                                actions[0] = element;
                            if (element == 1) {

                                applyJumpArc();
                            }

                            attackState = 2;

                            fitToGround();
                            if (actions[0] == 8) {
                                if (actions[1] == 8 || actions[2] == 8)
                                    actions[0] = 0;
                            } else
                            if (actions[0] == 0)
                                actions[0] = element;
                        } else {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + fallLimit);
                            fitToGround();
                        }
                    if (playerState != 6 && (statusFlags & 512) == 0 && (statusFlags & 1024) == 0)
                        scanEnemies();

                    if (actions[0] == 0 && (statusFlags & 2048) == 0)
                    {
                        if (actions[4] != 1 && (actions[3] != 1 || actions[3] == 10 || actions[3] == 9))
                        {

                            fallLimit += gravityStep;

                            playerPos[1] += fallLimit;

                            if (fallLimit > actionTimer)
                                fallLimit = actionTimer;

                            airTicks++;

                            if (airTicks > 2)
                                statusFlags |= 0x10;

                            if ((statusFlags & 0x10) != 0)
                            {
                                if ((statusFlags & 8) != 0)
                                    playerState = 2;
                                else
                                    playerState = 3;

                                if (stance == 0)
                                    animFrame4 = 1;
                                else
                                if (stance == 1 || stance == 2)
                                {
                                    if (animFrame4 < 3)
                                        animFrame4++;
                                    else
                                        animFrame4 = 1;
                                }
                            }
                        }
                    }
                    else
                    if ((statusFlags & 0x10) != 0)
                    {
                        if (stance == 0)
                            animFrame4 = 1;
                        else
                        if (stance == 1 || stance == 2)
                        {
                            if (animFrame4 < 3)
                                animFrame4++;
                            else
                                animFrame4 = 1;
                        }
                    }
                }
            }
        }

        collectItems(playerPos[0], playerPos[1] - 15);

        animFlags = actions[0];
        if (animFlags == 1 ||
                animFlags == 3 ||
                animFlags == 2 ||
                animFlags == 6 ||
                animFlags == 7 ||
                animFlags == 4 ||
                animFlags == 5 ||
                animFlags == 8 ||
                actions[3] == 1 ||
                actions[4] == 1) {

            if (attackState == 0)
                attackState = 1;
            else
                attackState = 2;
            if (fallLimit > 0) {

                statusFlags &= ~0x1005;
                bulletSpeed = 0;
                airTime = 0;
                actionTimer = 4;
                gravityStep = 2;
                fallLimit = 0;
            }
        } else {
            attackState = 0;
        }
    }

    public int getSlotCount()
    {
        return 14;
    }

    public boolean loadSlotStep()
    {
        if(mapData[frameKey] >= 0)
            loadSlot(frameKey, mapData[frameKey]);
        if(++frameKey == 14)
       {
           return true;
       }
        else
       {
           return false;
       }
    }

    public void releaseSlot(int i)
    {
        byte aBSFileNum = mapData[i];
        if(aBSFileNum >= 0)
        {
            portraits[aBSFileNum] = null;

            int aBSFileIndex = aBSFileNum;
            short someShortArray[][] = mapLayerA;
            short anotherShortArray[][] = mapLayerB;
            short thirdShortArray[][] = mapDoors;
            short fourthShortArray[][] = mapItems;
            short fifthShortArray[][] = mapEnemies;

            mapLayerF[aBSFileIndex] = null;
            fifthShortArray[aBSFileIndex] = null;
            fourthShortArray[aBSFileIndex] = null;
            thirdShortArray[aBSFileIndex] = null;
            anotherShortArray[aBSFileIndex] = null;
            someShortArray[aBSFileIndex] = null;
            mapData[i] = -1;
            System.gc();
        }
    }

    public int acquireSlot(int i)
    {
        if(mapData[i] > 0)
            return mapData[i];
        for(int j = 1; j < 14; j++)
            if(portraits[j] == null)
                return loadSlot(i, j);

        return loadSlot(i, 0);
    }

    // Loads the frame table and image of sheet i into slot j, retrying until it succeeds.
    public int loadSlot(int i, int j)
    {
        if(mapData[i] == (byte)j && portraits[j] != null)
            return j;
        int loaded = 0;
        while(loaded == 0)
        {
            for(int k = 0;k < 14; k++)
                if(mapData[k] == j)
                    mapData[k] = -1;

            portraits[j] = null;
            short someShortArray[][] = mapLayerA;
            short anotherShortArray[][] = mapLayerB;
            short thirdShortArray[][] = mapDoors;
            short fourthShortArray[][] = mapItems;
            short fifthShortArray[][] = mapEnemies;

            mapLayerF[j] = null;
            fifthShortArray[j] = null;
            fourthShortArray[j] = null;
            thirdShortArray[j] = null;
            anotherShortArray[j] = null;
            someShortArray[j] = null;
            System.gc();
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("D0");

                inputstream.skip(656L);
                int instCount = 0;
                for(int l = 0;l < i; l++)
                   instCount += inputstream.read() | inputstream.read() << 8;

                int k1 = inputstream.read() | inputstream.read() << 8;
                for(int j1 = 0; j1 < (14 - i - 1) * 2; j1++)
                    inputstream.read();

                inputstream.skip(instCount * 12);
                mapLayerA[j] = new short[k1];
                mapLayerB[j] = new short[k1];
                mapDoors[j] = new short[k1];
                mapItems[j] = new short[k1];
                mapEnemies[j] = new short[k1];
                mapLayerF[j] = new short[k1];
                for(int j1 = 0;j1 < k1; j1++)
                {
                    mapLayerA[j][j1] = (short)inputstream.read();
                    mapLayerA[j][j1] |= (short)(inputstream.read() << 8);
                    mapLayerB[j][j1] = (short)inputstream.read();
                    mapLayerB[j][j1] |= (short)(inputstream.read() << 8);
                    mapDoors[j][j1] = (short)inputstream.read();
                    mapDoors[j][j1] |= (short)(inputstream.read() << 8);
                    mapItems[j][j1] = (short)inputstream.read();
                    mapItems[j][j1] |= (short)(inputstream.read() << 8);
                    mapEnemies[j][j1] = (short)inputstream.read();
                    mapEnemies[j][j1] |= (short)(inputstream.read() << 8);
                    mapLayerF[j][j1] = (short)inputstream.read();
                    mapLayerF[j][j1] |= (short)(inputstream.read() << 8);
                }

                inputstream.close();
                portraits[j] = Image.createImage("/Z/BS" + i + ".png");
                loaded = 1;
                mapData[i] = (byte)j;
            }
            catch(Exception exception)
            {
                loaded = 0;
            }
        }
        return j;
    }

    public void setClip(int i, int j, int k, int l)
    {
        clipX = i;
        clipY = j;
        clipWidth = k;
        clipHeight = l;
    }

    public void drawSprite(int lx, int ty, int compIndex, Graphics graphics, Graphics graphics1)
    {

        int i1 = compIndex >> 16;
        compIndex &= 0xffff;
        int aBSFileIndex = mapData[i1];

        if(aBSFileIndex < 0)
            aBSFileIndex = loadSlot(i1, 0);
        int itsNotAnimated = 0;
        if((mapDoors[aBSFileIndex][compIndex] & 0x8000) != 0)
            itsNotAnimated = 2;

        lx -= mapEnemies[aBSFileIndex][compIndex];
        ty -= mapLayerF[aBSFileIndex][compIndex];

        int tlx = lx;
        int tty = ty;
        int bswidth = mapDoors[aBSFileIndex][compIndex] & 0x7fff;
        int bsheight = mapItems[aBSFileIndex][compIndex] & 0x7fff;
        if(tlx + bswidth > clipX + clipWidth)
            bswidth = clipX + clipWidth - tlx;
        if(tty + bsheight > clipY + clipHeight)
            bsheight = clipY + clipHeight - tty;

        if(tlx < clipX)
        {
            bswidth -= clipX - tlx;
            tlx = clipX;
        }

        if(tty < clipY)
        {
            bsheight -= clipY - tty;
            tty = clipY;
        }
        if(bswidth > 0 && bsheight > 0)
            if(itsNotAnimated != 0)
                graphics.drawRegion(portraits[aBSFileIndex], mapLayerA[aBSFileIndex][compIndex] + ((mapDoors[aBSFileIndex][compIndex] & 0x7fff) - tlx + lx) - bswidth, mapLayerB[aBSFileIndex][compIndex] + tty - ty, bswidth, bsheight, itsNotAnimated, tlx, tty, 0);
            else
                graphics.drawRegion(portraits[aBSFileIndex], mapLayerA[aBSFileIndex][compIndex] + tlx - lx, mapLayerB[aBSFileIndex][compIndex] + tty - ty, bswidth, bsheight, itsNotAnimated, tlx, tty, 0);
    }

    public int getTextSlotCount()
    {
        return 11;
    }

    public boolean loadTextStep()
    {
        if(stateData[dialogPos] != -1)
            loadTextSlot(dialogPos, stateData[dialogPos]);
        if(dialogPos == 0 && stateData[0] == -2)
            loadTextHeader();
        if(++dialogPos == 11)
            return true;
        else
            return false;
    }

    public void releaseTextTables()
    {
        if(dialogLines == null)
            return;
        for(int i = 0; i < 11; i++)
            if(dialogLines[i] != null)
            {
                for(int j = 0; j < dialogLines[i].length; j++)
                    dialogLines[i][j] = null;

                dialogLines[i] = null;
            }

        dialogLines = null;
        System.gc();
    }

    public void loadAllText()
    {
        for(int i = 0; i < 11; i++)
            if(stateData[i] != -1)
                loadTextSlot(i, stateData[i]);

        if(stateData[0] == -2)
            loadTextHeader();
    }

    public void releaseTextSlot(int i)
    {
        byte j = stateData[i];
        if(j != -1)
        {
            for(int k = 0; k < dialogLines[j].length; k++)
                dialogLines[j][k] = null;

            dialogLines[j] = null;
            stateData[i] = -1;
        }
        System.gc();
    }

    public int loadTextHeader()
    {
        loadTextSlot(-2, 0);
        return 5;
    }

    public StringBuffer getText(int i)
    {
        int j = i >> 16;
        i &= 0xffff;
        int k = stateData[j];
        if(k < 0)
            k = loadTextSlot(j, 0);
        return dialogLines[k][i];
    }

    public int acquireTextSlot(int i)
    {
        if(stateData[i] > 0)
            return stateData[i];
        for(int j = 1; j < 11; j++)
            if(dialogLines == null || dialogLines[j] == null)
                return loadTextSlot(i, j);

        return loadTextSlot(i, 0);
    }

    // Loads text table i into slot j; i == -2 loads the header table.
    public int loadTextSlot(int i, int j)
    {
        if(dialogLines == null)
            dialogLines = new StringBuffer[11][];
        for(int k = 0; k < 11; k++)
            if(stateData[k] == j)
                stateData[k] = -1;

        if(dialogLines[j] != null)
        {
            for(int l = 0; l < dialogLines[j].length; l++)
                dialogLines[j][l] = null;

            dialogLines[j] = null;
            System.gc();
        }
        try
        {
            InputStream inputstream;
            int i1 = 60;
            int j1 = 60;
            int k1 = 5;

            InputStream inputstream1 = getClass().getResourceAsStream("D8");

            inputstream1.skip(11575L);
            if(i != -2)
            {
                inputstream1.read();

                for(int l1 = 0; l1 <= i; l1++)
                {

                    k1 = inputstream1.read();

                    int i2;
                    for(i2 = 0; i2 <= busyFlag; i2++)
                    {

                        j1 = inputstream1.read();
                        i1 = inputstream1.read() | inputstream1.read() << 8;
                    }

                    for(; i2 < 5; i2++)
                    {
                        inputstream1.read();
                        inputstream1.read();
                        inputstream1.read();
                    }

                }

            } else
            {
                j1 = inputstream1.read();
            }

            inputstream1.close();
            inputstream = getClass().getResourceAsStream("D" + Integer.toString(j1));

            inputstream.skip(i1);

            dialogLines[j] = new StringBuffer[k1];
            for(int k2 = 0; k2 < k1; k2++)
            {
                dialogLines[j][k2] = new StringBuffer();

                for(int j3 = inputstream.read(); j3 != 0; j3 = inputstream.read())
                    dialogLines[j][k2].append((char)j3);

            }

            inputstream.close();
        }
        catch(Exception exception) { }
        if(i >= 0)
            stateData[i] = (byte)j;

        return j;
    }

    public int[] getTileMap(int i)
    {
        if(levelData == null)
        {
            levelData = new int[16][];
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("D8");

                inputstream.skip(11752L);
                for(int j = 0; j < 16; j++)
                {
                    int k = inputstream.read() | inputstream.read() << 8;

                    levelData[j] = new int[k];
                    for(int l = 0; l < k;)
                    {

                            int j1 = inputstream.read() | inputstream.read() << 8;

                            levelData[j][l] = (j1 & 0xfc00) << 6 | j1 & 0x3ff;
                            l++;

                    }
                }

                inputstream.close();
            }
            catch(Exception exception) { }
        }
        return levelData[i];
    }

    public void saveSettings()
    {
        byte data[] = new byte[7];
        data[5] = (byte) level;
        data[6] = lastSelection;
        writeInt(data.length, data, 0);
        if(saveRecord("S0", 0, data.length, data) != data.length)
        {
            writeInt(0, data, 0);
            saveRecord("S0", 0, 4, data);
        }
    }

    public void loadSettings()
    {
        if(settingsLoaded == 1)
            return;
        settingsLoaded = 1;
        byte data[] = loadRecord("S0", 0);
        if(data != null && readIntAt(data, 0) == 7)
        {
            level = data[5];
            lastSelection = data[6];
        }else{
            level = 1;
        }
    }

    public long frameStart;

    public long frameDelay;

    public long frameDelay2;

    public StringBuffer messageBuffer = null;

    public int level = 1;

    public byte gameState;

    public byte subState;

    public byte blockMap[];

    public short animTable[];

    public Player sounds[];

    public int cursor;

    public int keyReleaseQueue[];

    public int lastKeyIndex;

    public int screenHeight;

    public int continueTicks;

    public Random random;

    public int cTable[];

    public Image tileImages[];

    public int levelWidth;

    public int enemyCount;

    public byte blockMap2[];

    public Image backBuffer;

    public int playerPos[];

    public byte[] actions;

    public byte animFrame4;

    public byte effectFrame;

    public byte effectTimer;

    public byte dying;

    public byte bonusCount;

    public byte dirY;

    public short scrollX;

    public short actorCount;

    public byte bulletSpeed;

    public byte invincible;

    public byte stance;

    public short resourceOffsets[];

    public byte animFlags;

    public byte gravityStep;

    public byte actionTimer;

    public int playerLife;

    public byte airTicks = -1;

    public byte airTime = 0;

    public byte loopIndex;

    public byte moveSpeed;

    public byte invincibleFlag;

    public int checkY;

    public int distance;

    public short statusFlags;

    public byte playerState;

    public byte attackState;

    public int fallLimit;

    public int savedGroundY;

    public int shakeTime;

    public int baseY;

    public byte defaultMode = 1;

    public byte mapData[];

    public short mapLayerA[][];

    public short mapLayerB[][];

    public short mapDoors[][];

    public short mapItems[][];

    public short mapEnemies[][];

    public short mapLayerF[][];

    public Image portraits[];

    public int clipX;

    public int clipY;

    public int clipWidth;

    public int clipHeight;

    public int frameKey = 0;

    public byte busyFlag;

    public byte stateData[];

    public StringBuffer dialogLines[][];

    public int dialogPos = 0;

    public int levelData[][];

    public byte fallDelay = 1;

    public byte blinkTimer = 1;

    public byte lastSelection = 0;

    public int settingsLoaded = -1;

}
