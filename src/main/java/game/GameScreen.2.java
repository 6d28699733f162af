package game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Key queues, map scrolling and tile drawing, level and sprite loading, and control setup.
// The stream helpers (openResource, readByte, readBytes, readShorts, readShort, skipBytes,
// toUnsigned, closeStream) and the remaining members are declared in the other parts of this class.
public class GameScreen extends GameCanvas implements Runnable {
  public long startTime;
  public long lastTime;
  public StringBuffer leftLabel = null;
  public int keyEventsCount = 0;
  public Graphics bufferGraphics;
  public byte mode;
  public byte[] modeData;
  public byte subMode;
  public byte[] subModeData;
  public StringBuffer[] textLines;
  public int keyQueuePosition;
  public int keyQueueSize;
  public int keys;
  public int keyState;
  public int[] keyPressQueue;
  public int[] keyReleaseQueue;
  public int currentKeys;
  public int previousKeys;
  public int pressedKeys;
  public int lastKey;
  public int lastKeyIndex;
  public int keyDuration;
  public int[] activeMap;
  public int[] hitboxes;
  public int[] qTable;
  public int[] healths;
  public int[] cTable;
  public int[] lTable;
  public int[] delays;
  public int[] counters;
  public Image[] tileImages;
  public int cameraX;
  public int cameraY;
  public int tileCol;
  public int tileRow;
  public int bufWidth;
  public int bufHeight;
  public int mapWidth;
  public int mapHeight;
  public int levelWidth;
  public int levelHeight;
  public int mapSize;
  public int clipLeft;
  public int clipRight;
  public int clipTop;
  public int clipBottom;
  public byte[] tileData;
  public byte[] blockMap;
  public byte[] objectData;
  public int fadeValue;
  public int fadeStep;
  public Image backBuffer;
  public Graphics backGraphics;
  public Image[] sheetImages;

  static final int STATE_LOAD_SPRITES = 80;
  static final int STATE_LOAD_TILES = 20;
  static final int STATE_LOAD_MAP = 40;
  static final int STATE_SETUP_MAP = 60;
  static final int STATE_PAINT_BUFFER = 65;
  public int loadState = STATE_LOAD_SPRITES;

  public short dSpritesStart;
  public short climbSpritesStart;
  public short dSpritesCount;
  public short zCount;
  public byte[] dataBuf;
  public byte[] dataBuf2;
  public short[] dataBuf3;
  public byte pointCount;
  public byte statusFlag;
  public byte controlMode;
  public short extraSpriteIndex;
  public short groupSpritesStart;
  public int[] active;
  public short[] dSpritesX;
  public short[] dSpritesY;
  public short[] ePushSpritesStart;
  public short[] characterX;
  public short[] po;
  public short[] pd;
  public short[] baseBullets;
  public short triggerCount;
  public byte[] animFrames;
  public byte gravityFrameCount;
  public byte criticalFrameCount;
  public byte maxFallVelocity;
  public byte maxButtonCount;
  public byte buttonRows;
  public byte cursorX;
  public byte maxILightCount;
  public byte controlScheme;
  public byte maxLaserCount;
  public int wallJumpFrameCount;
  public int minJumpFrameCount;
  public int wallJumpCooldown;
  public int configW;
  public int configB;
  public int configA;
  public int climbSpriteBase;
  public int configC;
  public byte loopIndex;
  public int recordOffset;
  public byte defaultMode = 1;
  public byte levelNumber = 1;
  public byte busyFlag;
  public byte initDone = 0;
  public byte levelOffset = 0;

  public static void drawProgressBar(int x, int y, int width, int height, int value, int maxValue, int borderColor, int fillColor, Graphics g) {
    width -= 4;
    height -= 4;
    g.setColor(0xffffff);
    g.fillRect(x, y, width + 4, height + 4);
    g.setColor(borderColor);
    g.drawRect(x, y, width + 3, height + 3);
    int pp = value * width / maxValue;
    g.setColor(fillColor);
    g.fillRect(x + 2, y + 2, pp, height);
  }

  public int mapKeyCode(int keyCode) {
    if (keyCode == KEY_NUM0) {
      return 0;
    } else if (keyCode == KEY_NUM1) {
      return 1;
    } else if (keyCode == KEY_NUM2) {
      return 2;
    } else if (keyCode == KEY_NUM3) {
      return 3;
    } else if (keyCode == KEY_NUM4) {
      return 4;
    } else if (keyCode == KEY_NUM5) {
      return 5;
    } else if (keyCode == KEY_NUM6) {
      return 6;
    } else if (keyCode == KEY_NUM7) {
      return 7;
    } else if (keyCode == KEY_NUM8) {
      return 8;
    } else if (keyCode == KEY_NUM9) {
      return 9;
    } else if (keyCode == KEY_STAR) {
      return 10;
    } else if (keyCode == KEY_POUND) {
      return 11;
    } else if (keyCode == 32768) {
      return 32;
    } else if (keyCode == 32769) {
      return 33;
    } else if (keyCode == -2) {
      return 20;
    } else if (keyCode == -5) {
      return 21;
    } else if (keyCode == -1) {
      return 18;
    } else if (keyCode == -6) {
      return 19;
    } else if (keyCode == -21) {
      return 15;
    } else if (keyCode == -22) {
      return 16;
    } else if (keyCode == -10) {
      return 12;
    } else {
      keyCode = getGameAction(keyCode);
      if (keyCode == UP) {
        return 23;
      } else if (keyCode == DOWN) {
        return 24;
      } else if (keyCode == LEFT) {
        return 25;
      } else if (keyCode == RIGHT) {
        return 26;
      } else if (keyCode == FIRE) {
        return 27;
      } else if (keyCode == GAME_A) {
        return 28;
      } else if (keyCode == GAME_B) {
        return 29;
      } else if (keyCode == GAME_C) {
        return 30;
      } else if (keyCode == GAME_D) {
        return 31;
      }
      return 34;
    }
  }

  public void keyReleased(int keyCode) {
    releaseKey(activeMap[mapKeyCode(keyCode)]);
  }

  public void keyPressed(int keyCode) {
    lastKeyIndex = keyEventsCount;
    if (lastKey == keyCode) {
      keyDuration++;
    } else {
      keyDuration = 1;
    }
    lastKey = keyCode;
    pressKey(activeMap[mapKeyCode(keyCode)]);
  }

  public void pressKey(int key) {
    keys |= key;
    keyPressQueue[keyQueueSize] |= key;
    keyQueueSize = (keyQueueSize + 1) & 0xF;
  }

  public void releaseKey(int key) {
    keys &= ~key;
    keyReleaseQueue[keyQueueSize] |= key;
    keyQueueSize = (keyQueueSize + 1) & 0xF;
  }

  public void updateKeyState() {
    currentKeys = keys;
    pressedKeys = (currentKeys ^ previousKeys) & currentKeys;
    previousKeys = currentKeys;
  }

  public void shiftKeyQueue() {
    keyState &= ~keyReleaseQueue[keyQueuePosition];
    keyState |= keyPressQueue[keyQueuePosition];
    keyReleaseQueue[keyQueuePosition] = keyPressQueue[keyQueuePosition] = 0;
    if (keyQueuePosition != keyQueueSize) {
      keyQueuePosition = (keyQueuePosition + 1) & 0xF;
    }
    currentKeys = keyState;
    pressedKeys = (currentKeys ^ previousKeys) & currentKeys;
    previousKeys = currentKeys;
  }

  public void resetKeys() {
    for (keyEventsCount = 0; keyEventsCount < 16; keyEventsCount++)
      keyPressQueue[keyEventsCount] = keyReleaseQueue[keyEventsCount] = 0;
    keyDuration = 0;
    lastKeyIndex = 0;
    lastKey = 0;
    pressedKeys = previousKeys = currentKeys = keyState = keys = 0;
    keyQueuePosition = keyQueueSize = 0;
    keyQueuePosition = 15;
  }

  public void releaseResources() {
    initDone = 0;
    tileImages = null;
    hitboxes = null;
    qTable = null;
    healths = null;
    cTable = null;
    lTable = null;
    delays = null;
    counters = null;
    tileImages = null;
    System.gc();
  }

  /* Loads the map resources one step per call and returns the next state */
  public int loadStep(StringBuffer ts, StringBuffer ms, int mo, StringBuffer os, int oo) {
    if (loadState == STATE_LOAD_SPRITES) {
      InputStream is = openResource(ts.toString());
      byte total = readByte(is);
      sheetImages = new Image[total];
      short[] sizes = new short[total + 1];
      readShorts(is, sizes, 0, total);
      for (int i = 0; i < total; i++) {
        byte[] b = new byte[sizes[i]];
        readBytes(is, b, 0, sizes[i]);
        sheetImages[i] = Image.createImage(b, 0, sizes[i]);
      }
      closeStream(is);
      loadState = STATE_LOAD_TILES;
      return STATE_LOAD_TILES;
    } else if (loadState == STATE_LOAD_TILES) {

        /* Load tiles */
      InputStream is = openResource(os.toString());
      skipBytes(is, oo);
      int tiles = readByte(is);
      tileData = new byte[tiles * 4 * 4];
      for (int i = 0; i < tiles; i++) readBytes(is, tileData, i * 4 * 4, 16);

        /* Load properties */
      int l = toUnsigned(readByte(is));
      objectData = new byte[l];
      readBytes(is, objectData, 0, l);

      closeStream(is);
      loadState = STATE_LOAD_MAP;
      return STATE_LOAD_MAP;
    } else if (loadState == STATE_LOAD_MAP) {

        /* Load map */
      InputStream is = openResource(ms.toString());
      skipBytes(is, mo);
      mapWidth = readByte(is);
      mapHeight = readByte(is);
      mapSize = mapWidth * mapHeight;
      blockMap = new byte[mapSize];
      readBytes(is, blockMap, 0, mapSize);

      closeStream(is);

      levelWidth = mapWidth * 4 * 8;
      levelHeight = mapHeight * 4 * 8;

      cameraX = 0;
      cameraY = 0;

      loadState = STATE_SETUP_MAP;
      return STATE_SETUP_MAP;
    } else if (loadState == STATE_SETUP_MAP) {

        /* Initialize map variables */
      tileCol = 17;
      bufWidth = tileCol * 8;
      fadeValue = 0;
      tileRow = 19 + 1;
      bufHeight = tileRow * 8;
      fadeStep = 0;

        /* Create double buffer object */
      backBuffer = Image.createImage(bufWidth, bufHeight);
      backGraphics = backBuffer.getGraphics();
      loadState = STATE_PAINT_BUFFER;
      return STATE_PAINT_BUFFER;
    } else {
      loadState = STATE_LOAD_SPRITES;
    }

    return STATE_LOAD_SPRITES;
  }

  public void unloadImages() {
    tileData = null;
    blockMap = null;
    for (int i = 0; i < sheetImages.length; i++) sheetImages[i] = null;
    sheetImages = null;
    objectData = null;
    backBuffer = null;
    backGraphics = null;
    System.gc();
  }

  public void setViewOrigin(int x, int y) {
    /* Initialize view origin */
    x -= 128 / 2;
    y -= 149 / 2;

    if (x < 0) x += 128 / 2;
    if (y < 0) y += 149 / 2;

    /* Constraint for x */
    if (x > (levelWidth - 128)) x = (levelWidth - 128);

    /* Constraint for y */
    if (y > (levelHeight - 149)) y = (levelHeight - 149);

    this.cameraX = x;
    this.cameraY = y;

    drawAllRows();
  }

  public void scrollViewTo(int tx, int ty) {
    animateViewTo(tx - (128 / 2), ty - (149 / 2));
  }

  public void animateViewTo(int tx, int ty) {
    /* Constraint for tx */
    if (tx < 0) tx = 0;

    /* Constraint for ty */
    if (ty < 0) ty = 0;

    /* Constraint for tx */
    if (tx > (levelWidth - 128)) tx = (levelWidth - 128);

    /* Constraint for ty */
    if (ty > (levelHeight - 149)) ty = (levelHeight - 149);

    int col, row;

    if (cameraX <= tx) {
      /* Draw only -->> */
      if ((cameraX + 8) < tx) tx = (cameraX + 8);

      col = tx + 128;
    } else {
      /* Draw only <<-- */
      if ((cameraX - 8) > tx) tx = (cameraX - 8);

      col = tx;
    }

    /* New column */
    this.cameraX = tx;

    if (cameraY <= ty) {
      /* Draw only vv */
      if ((cameraY + 8) < ty) ty = (cameraY + 8);

      row = ty + 149;
    } else {
      /* Draw only ^^ */
      if ((cameraY - 8) > ty) ty = (cameraY - 8);

      row = ty;
    }

    /* New row */
    this.cameraY = ty;

    drawTileRow(col, cameraY);
    drawTileColumn(cameraX, row);

    clipLeft = (cameraX - 24);
    clipTop = (cameraY - 24);
    clipRight = (cameraX + 128 + 24);
    clipBottom = (cameraY + 149 + 24);
  }

  public void drawAllRows() {
    for (int iRow = 0; iRow < tileRow; iRow++)
      drawTileColumn(cameraX, cameraY + (iRow << 3));
  }

  public void drawTileRow(int tx, int ty) {
    if (tx < 0) tx = -tx;
    if (ty < 0) ty = -ty;
    if (tx >= levelWidth) tx = (levelWidth - 1);

    int tileX = tx >> 3;
    int tileY = ty >> 3;
    int col = tileX % tileCol;
    int row = tileY % tileRow;

    int blockCol = tileX & 3;
    int blockRow = tileY & 3;

    int curBlock = (tileX >> 2) + (tileY >> 2) * mapWidth;
    int curTile = (blockMap[curBlock] << 4) + blockCol + (blockRow << 2);

    int iTile = (levelHeight - 1 - ty) >> 3; /* Total tiles to render */

    if (iTile >= tileRow) iTile = tileRow;
    for (int iBlock = 0; iBlock < iTile; iBlock++) {
      drawTile(col, row, tileData[curTile]);
      row = ((row + 1) == tileRow) ? 0 : (row + 1);
      if (++blockRow == 4) {
        curBlock += mapWidth;
        curTile = ((blockRow = 0) + (blockMap[curBlock] << 4)) + blockCol + (blockRow << 2);
      } else {
        curTile += 4;
      }
    }
  }

  public void drawTileColumn(int tx, int ty) {
    if (tx < 0) tx = -tx;
    if (ty < 0) ty = -ty;
    if (ty >= levelHeight) ty = (levelHeight - 1);

    int tileX = tx >> 3;
    int tileY = ty >> 3;
    int col = tileX % tileCol;
    int row = tileY % tileRow;

    int blockCol = tileX & 3;
    int blockRow = tileY & 3;

    int curBlock = (tileX >> 2) + (tileY >> 2) * mapWidth;
    int curTile = (blockMap[curBlock] << 4) + blockCol + (blockRow << 2);

    int iTile = (levelWidth - 1 - tx) >> 3; /* Total tiles to render */
    byte iTileOff;
    if (iTile >= tileCol) iTile = tileCol;
    iTileOff = (byte) ((iTile < tileCol) ? ((++iTile) - 1) : (iTile + 1));

    for (int iBlock = 0; iBlock < iTile; iBlock++) {
      drawTile(col, row, tileData[curTile]);
      if (iBlock < iTileOff) {
        col = ((col + 1) == tileCol) ? 0 : (col + 1);
        if (++blockCol == 4) {
          curBlock++;
          curTile = ((blockMap[curBlock] << 4) + (blockCol = 0)) + (blockRow << 2);
        } else {
          curTile++;
        }
      }
    }
  }

  public void drawTile(int tCol, int tRow, int tile) {
    if (tile < 0) tile += 256;

    int dX = tCol << 3;
    int dY = tRow << 3;
    int sX = (tile & 0xF) << 3;
    int sY = (tile >> 4) << 3;
    backGraphics.setClip(dX, dY, 8, 8);
    backGraphics.drawImage(sheetImages[tile >> 4], dX - sX, dY, Graphics.TOP | Graphics.LEFT);
  }

  /* Copies the wrapping back buffer into the 128x149 view, repeating it across its edges */
  public void paintMapBuffer() {
    bufferGraphics.setClip(fadeValue, fadeStep, 128, 149);
    int tOffX = cameraX % bufWidth;
    int tOffY = cameraY % bufHeight;
    bufferGraphics.drawImage(backBuffer, fadeValue - tOffX, fadeStep - tOffY, Graphics.TOP | Graphics.LEFT);
    if (bufWidth - tOffX < 128) {
      bufferGraphics.drawImage(backBuffer, fadeValue - tOffX + bufWidth, fadeStep - tOffY, Graphics.TOP | Graphics.LEFT);
    }
    if (bufHeight - tOffY < 149) {
      bufferGraphics.drawImage(backBuffer, fadeValue - tOffX, fadeStep - tOffY + bufHeight, Graphics.TOP | Graphics.LEFT);
      if (bufWidth - tOffX < 128) {
        bufferGraphics.drawImage(backBuffer, fadeValue - tOffX + bufWidth, fadeStep - tOffY + bufHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public void loadLevelData() {
    InputStream is = openResource("D8");
    animFrames = new byte[6 * 10];
    readBytes(is, animFrames, 0, animFrames.length);
    closeStream(is);
    if (defaultMode == 1) is = openResource("D4");
    else if (defaultMode == 2) is = openResource("D5");
    else if (defaultMode == 3) {
      if (levelNumber >= (13 - levelOffset)) is = openResource("D7");
      else is = openResource("D6");
    } else {
      is = openResource("D4");
    }
    if (levelNumber == 1) {
      skipBytes(is, 0);
    } else if (levelNumber == 2) {
      skipBytes(is, 360);
    } else if (levelNumber == 3) {
      skipBytes(is, 904);
    } else if (levelNumber == 4) {
      skipBytes(is, 1808);
    } else if (levelNumber == 5) {
      skipBytes(is, 0);
    } else if (levelNumber == 6) {
      skipBytes(is, 512);
    } else if (levelNumber == 7) {
      skipBytes(is, 1216);
    } else if (levelNumber == 8) {
      skipBytes(is, 2130);
    } else if (levelNumber == (byte) (9 - levelOffset)) {
      skipBytes(is, 0);
    } else if (levelNumber == (byte) (10 - levelOffset)) {
      skipBytes(is, 691);
    } else if (levelNumber == (byte) (11 - levelOffset)) {
      skipBytes(is, 1951);
    } else if (levelNumber == (byte) (12 - levelOffset)) {
      skipBytes(is, 3361);
    } else if (levelNumber == (byte) (13 - levelOffset)) {
      skipBytes(is, 0);
    } else if (levelNumber == (byte) (14 - levelOffset)) {
      skipBytes(is, 192);
    }

    dSpritesStart = readShort(is);
    dSpritesCount = readShort(is);
    climbSpritesStart = readShort(is);
    dataBuf = new byte[8 * (dSpritesStart + 1 + dSpritesCount + climbSpritesStart * 2)];
    recordOffset = dSpritesStart + 1 + dSpritesCount + climbSpritesStart * 2;
    active = new int[recordOffset];
    dSpritesX = new short[recordOffset];
    dSpritesY = new short[recordOffset];
    ePushSpritesStart = new short[recordOffset];
    characterX = new short[recordOffset];
    baseBullets = new short[24];
    for (loopIndex = 0; loopIndex < dSpritesStart; loopIndex++) {
      dSpritesX[loopIndex] = readShort(is);
      dSpritesY[loopIndex] = readShort(is);
      recordOffset = loopIndex * 8;
      dataBuf[recordOffset + 0] = readByte(is);
      dataBuf[recordOffset + 1] = readByte(is);
      dataBuf[recordOffset + 2] = readByte(is);
      active[loopIndex] = dataBuf[(loopIndex) * 8 + 2];
      dataBuf[recordOffset + 3] = readByte(is);
      dataBuf[recordOffset + 4] = readByte(is);
      dataBuf[recordOffset + 5] = readByte(is);
      dataBuf[recordOffset + 6] = readByte(is);
      dataBuf[recordOffset + 7] = readByte(is);
      active[loopIndex] += dataBuf[recordOffset + 7] << 16;
      if (active[loopIndex] == 196620) {
        dataBuf[recordOffset + 4] = 4;
      }
    }
    extraSpriteIndex = dSpritesStart;
    initSprites(196635, 1, 0, 6);
    dSpritesStart++;
    groupSpritesStart = dSpritesStart;
    initSprites(262145, dSpritesCount, 0, 11);
    dSpritesStart += dSpritesCount;
    initSprites(196620, climbSpritesStart * 2, 1, 0);
    dSpritesStart = (short) (byte) (dSpritesStart + climbSpritesStart * 2);
    zCount = readShort(is);
    dataBuf2 = new byte[8 * zCount];
    po = new short[zCount];
    pd = new short[zCount];
    readBytes(is, dataBuf2, 0, 8 * zCount);
    pointCount = 0;
    for (loopIndex = 0; loopIndex < zCount; loopIndex++) {
      if (dataBuf2[(loopIndex) * 8 + 6] == loopIndex + 1) {
        po[pointCount] = (short) toUnsigned(dataBuf2[(loopIndex) * 8 + 0]);
        po[pointCount] += (short) (toUnsigned(dataBuf2[(loopIndex) * 8 + 0 + 1]) << 8);
        pd[pointCount] = (short) toUnsigned(dataBuf2[(loopIndex) * 8 + 2]);
        pd[pointCount] += (short) (toUnsigned(dataBuf2[(loopIndex) * 8 + 2 + 1]) << 8);
        pd[pointCount] += dataBuf2[(loopIndex) * 8 + 5];
        pointCount++;
      }
    }

    triggerCount = readShort(is);
    dataBuf3 = new short[5 * triggerCount];
    for (loopIndex = 0; loopIndex < triggerCount; loopIndex++) {
      dataBuf3[loopIndex * 5 + 0] = readShort(is);
      dataBuf3[loopIndex * 5 + 2] = readShort(is);
      dataBuf3[loopIndex * 5 + 4] = readShort(is);
    }
    closeStream(is);
  }

  public void initSprites(int id, int count, int flip, int group) {
    for (loopIndex = (byte) dSpritesStart; loopIndex < (dSpritesStart + count); loopIndex++) {
      dSpritesX[loopIndex] = -1;
      dSpritesY[loopIndex] = -1;
      recordOffset = loopIndex * 8;
      dataBuf[recordOffset + 0] = 0;
      dataBuf[recordOffset + 1] = (byte) -1;
      active[loopIndex] = id;
      dataBuf[recordOffset + 3] |= flip;
      dataBuf[recordOffset + 4] = 0;
      dataBuf[recordOffset + 5] = 0;
      dataBuf[recordOffset + 6] = (byte) group;
      dataBuf[recordOffset + 7] = 0;
    }
  }

  public void setConfig(int p, int r, int s1, int s2, int s3, int s4, int s5, int s6) {
    this.wallJumpFrameCount = p;
    this.minJumpFrameCount = r;
    this.wallJumpCooldown = s1;
    this.configW = s2;
    this.configB = s3;
    this.configA = s4;
    this.climbSpriteBase = s5;
    this.configC = s6;
  }

  public void setupControls() {
    if (controlMode == 0) {
      if (levelNumber == 1) {
        gravityFrameCount = -9;
      } else {
        gravityFrameCount = -9;
      }
      criticalFrameCount = 2;
      maxFallVelocity = 4;
      setConfig(0, 0, 6, 1, 13, 11, 15, 17);
      maxButtonCount = 4;
      buttonRows = 4;
      cursorX = 1;
      maxILightCount = 1;
      controlScheme = 1;
      maxLaserCount = 1;
    } else if (controlMode == 1) {
      gravityFrameCount = -10;
      criticalFrameCount = 2;
      maxFallVelocity = 4;
      setConfig(786433, 786432, 786440, 786434, 786450, 786446, 786454, 786456);
    } else if (controlMode == 2) {
      gravityFrameCount = -11;
      criticalFrameCount = 2;
      maxFallVelocity = 4;
      setConfig(65537, 65536, 65544, 65538, 131076, 131072, 131080, 131082);
    }

    if (controlMode == 1 || controlMode == 2) {
      maxButtonCount = 5;
      buttonRows = 5;
      cursorX = 3;
      maxILightCount = 3;
      controlScheme = 1;
      maxLaserCount = 1;
    }
  }
}
