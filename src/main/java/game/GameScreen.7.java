package game;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable
{
  public long startTime;
  
  public long frameDelay;
  
  public long lastTime;
  
  public boolean paused = false;
  
  public StringBuffer titleBuffer = null;
  
  public StringBuffer messageBuffer = null;
  
  public int kounter = 0;
  
  public Graphics bufferGraphics;
  
  public Graphics screenGraphics;
  
  // bit 1, 2 and 4 mark the three finished loading phases
  public int loadFlags = 0;
  
  public int loadProgress = 0;
  
  public int gameMode = 1;
  
  public byte activeIndex;
  
  public byte byteValue;
  
  public byte[] sbData;
  
  public byte sbCount;
  
  public byte[] sbTypes;
  
  public StringBuffer[] sbNames;
  
  public short[] sbRanges;
  
  public int scrollOffset = 0;
  
  public static StringBuffer[] labels;
  
  public int[] rowOffsets;
  
  public int[] columnOffsets;
  
  public int lastKey;
  
  public int keysPressed;
  
  public int keyRepeat;
  
  public int[] activeTable;
  
  public int[] menuTable;
  
  public int[] gameTable;
  
  public int[] spareTable;
  
  public Random random;
  
  public Random effectRandom;
  
  public int[] workBuffer;
  
  public int[] scratchBuffer;
  
  public int[] auxBuffer;
  
  public short mapWidth;
  
  public short mapHeight;
  
  public byte eventCode;
  
  public byte difficulty;
  
  public byte facing;
  
  public byte velocity;
  
  public short statusFlags;
  
  public int levelReady = 0;
  
  public int cameraTargetX = 64;
  
  public int cameraTargetY = 150;
  
  public byte world = 1;
  
  public byte levelNumber = 1;
  
  public byte overlayState;
  
  public byte loadingStarted;
  
  public byte soundLoaded = 0;
  
  public int loadPercent = 0;
  
  public byte[] imageIds;
  
  public short[][] clipX;
  
  public short[][] clipY;
  
  public short[][] clipWidth;
  
  public short[][] clipHeight;
  
  public short[][] anchorX;
  
  public short[][] anchorY;
  
  public Image[] spriteImages;
  
  public byte effectCount;
  
  public byte[] effectIds;
  
  public int resumeFlag = 0;
  
  public char[] initials;
  
  public char[] scoreDigits;
  
  public byte levelOffset = 0;
  
  public int extraScore = 0;
  
  public byte gameUIState = 1;
  
  public byte activeScreen = 0;
  
  public byte targetScreen = 1;
  
  public byte previousScreen;
  
  public int[] particleX;
  
  public int[] particleY;
  
  public Image[] iconImages;
  
  public int[] particleLife;
  
  public int[] pickupState;
  
  public int[] particleType;
  
  private GameMidlet midlet;
  
  public boolean wasHidden = false;
  
  public GameScreen(GameMidlet midlet)
  {
    super(false);
    this.midlet = midlet;
  }
  
  public void hideNotify()
  {
    paused = true;
    stopSounds();
    loadProgress = 0;
    wasHidden = true;
    kounter = -1;
  }
  
  public void showNotify()
  {
    loadProgress = 0;
    kounter = -1;
    paused = false;
  }
  
  public void init()
  {
    activeIndex = -1;
    try
    {
      InputStream inputstream = getClass().getResourceAsStream("SB");
      byteValue = (byte) inputstream.read();
      short length = readShort(inputstream);
      sbData = new byte[length];
      readBytes(inputstream, sbData, 0, length);
      sbCount = (byte) inputstream.read();
      sbTypes = new byte[sbCount];
      readBytes(inputstream, sbTypes, 0, sbCount);
      sbRanges = new short[sbCount << 1];
      readShorts(inputstream, sbRanges, 0, sbCount << 1);
      
      int count = inputstream.read();
      sbNames = new StringBuffer[count];
      for (int i = 0; i < count; i++)
      {
        sbNames[i] = new StringBuffer();
        // names are zero-terminated
        for (int ch = inputstream.read(); ch != 0; ch = inputstream.read())
        {
          sbNames[i].append((char) ch);
        }
      }
      inputstream.close();
    }
    catch (Exception exception) {}
    allocateSounds(2, sbCount);
    
    menuTable = new int[35];
    gameTable = new int[35];
    spareTable = new int[35];

    InputStream stream = openResource("D0");
    skipBytes(stream, 3216);
    readInts(stream, menuTable, 0, 35);
    closeStream(stream);
    InputStream stream1 = openResource("D0");
    skipBytes(stream1, 3356);
    readInts(stream1, gameTable, 0, 35);
    closeStream(stream1);
    InputStream stream2 = openResource("D0");
    skipBytes(stream2, 3496);
    readInts(stream2, spareTable, 0, 35);
    closeStream(stream2);
    
    activeTable = menuTable;
    rowOffsets = new int[16];
    columnOffsets = new int[16];
    resetScreen();
    setViewport(0, 0, 128, 149);
    imageIds = new byte[14];
    clipX = new short[14][];
    clipY = new short[14][];
    clipWidth = new short[14][];
    clipHeight = new short[14][];
    anchorX = new short[14][];
    anchorY = new short[14][];
    spriteImages = new Image[14];
    int i = 0;
    while (i < 14) {
      imageIds[i++] = -1;
    }
    effectIds = new byte[11];
    effectCount = 0;
    int i1 = 0;
    while (i1 < 11) {
      effectIds[i1++] = -1;
    }
    labels = new StringBuffer[20];
    pickupState = new int[25];
    particleX = new int[30];
    particleType = new int[30];
    particleY = new int[30];
    particleLife = new int[30];
    iconImages = new Image[15];
    initials = new char[3];
    scoreDigits = new char[9];
    loadGraphic(9);
    loadGraphic(11);
    initMenus();
    random = new Random();
    effectRandom = new Random();
  }
  
  public void paintFrame(Graphics graphics)
  {
    kounter++;
    bufferGraphics = graphics;
    screenGraphics = graphics;
    bufferGraphics.setClip(0, 0, 128, 149);
    if (activeScreen != gameUIState)
    {
      resetScreen();
      previousScreen = activeScreen;
      activeScreen = gameUIState;
      kounter = 0;
    }
    if (gameUIState == 0) {
      updateGame();
    } else {
      updateMenu();
    }
    if (loadFlags != 7)
    {
      if (kounter == 0)
      {
        bufferGraphics.setColor(-1);
        bufferGraphics.fillRect(0, 0, 128, 149);
      }
      frameDelay = 0L;
      int total = secondLoadSteps() + thirdLoadSteps() + firstLoadSteps();
      if ((loadFlags & 1) == 0)
      {
        if (loadFirstStep())
        {
          loadProgress = firstLoadSteps() - 1;
          loadFlags |= 1;
        }
      }
      else if ((loadFlags & 2) == 0)
      {
        if (loadProgress < firstLoadSteps()) {
          loadProgress = firstLoadSteps();
        }
        if (loadSecondStep())
        {
          loadProgress = secondLoadSteps() - 1;
          loadProgress += firstLoadSteps();
          loadFlags |= 2;
        }
      }
      else if ((loadFlags & 4) == 0)
      {
        if (loadProgress < firstLoadSteps() + secondLoadSteps()) {
          loadProgress = firstLoadSteps() + secondLoadSteps();
        }
        if (loadThirdStep())
        {
          loadFlags |= 4;
        }
      }
      if (loadFlags == 7)
      {
        loadProgress = total - 1;
        kounter = -1;
        frameDelay = 250L;
      }
      loadProgress++;
      drawProgressBar(0, 129, 128, 20, loadProgress, total, 0, 0, bufferGraphics);
    }
    else
    {
      if (wasHidden)
      {
        bufferGraphics.setColor(-1);
        bufferGraphics.fillRect(0, 0, 128, 149);
        resetScreen();
        if (gameUIState != 0) {
          resumeFlag = 1;
        }
        kounter = 0;
      }
      if (gameUIState != 0)
      {
        drawMenu();
      }
      else
      {
        if (levelReady == 0)
        {
          if (loadPercent < 80) {
            loadPercent = 0;
          }
          if (soundLoaded == 0)
          {
            loadSound(11);
            soundLoaded = 1;
          }
          if (loadPercent < 80)
          {
            if (world == 1)
            {
              loadingStarted = 1;
              if (levelNumber == 1) {
                loadPercent = loadLevelStep(new StringBuffer("D1"), new StringBuffer("D4"), 250, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 2) {
                loadPercent = loadLevelStep(new StringBuffer("D1"), new StringBuffer("D4"), 762, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 3) {
                loadPercent = loadLevelStep(new StringBuffer("D1"), new StringBuffer("D4"), 1602, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 4) {
                loadPercent = loadLevelStep(new StringBuffer("D1"), new StringBuffer("D4"), 2718, new StringBuffer("D1"), 5886);
              }
            }
            else if (world == 2)
            {
              loadingStarted = 1;
              if (levelNumber == 5) {
                loadPercent = loadLevelStep(new StringBuffer("D2"), new StringBuffer("D5"), 294, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 6) {
                loadPercent = loadLevelStep(new StringBuffer("D2"), new StringBuffer("D5"), 950, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 7) {
                loadPercent = loadLevelStep(new StringBuffer("D2"), new StringBuffer("D5"), 1816, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 8) {
                loadPercent = loadLevelStep(new StringBuffer("D2"), new StringBuffer("D5"), 2906, new StringBuffer("D2"), 4339);
              }
            }
            else if (world == 3)
            {
              loadingStarted = 1;
              if (levelNumber == (byte) (9 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D6"), 414, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (10 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D6"), 1445, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (11 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D6"), 2879, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (12 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D6"), 4373, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (13 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D7"), 150, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (14 - levelOffset)) {
                loadPercent = loadLevelStep(new StringBuffer("D3"), new StringBuffer("D7"), 586, new StringBuffer("D3"), 5221);
              }
            }
          }
          if (loadPercent == 80)
          {
            loadTileset(2);
          }
          if (loadPercent == 85)
          {
            if (levelNumber == 1)
            {
              extraScore = 327680;
              loadTileset(5);
            }
            else if (levelNumber == 2)
            {
              extraScore = 393216;
              loadTileset(6);
            }
            else if (levelNumber == 3)
            {
              extraScore = 458752;
              loadTileset(7);
            }
            else if (levelNumber == 5)
            {
              extraScore = 524288;
              loadTileset(8);
            }
            else if (levelNumber == 9)
            {
              extraScore = 589824;
              loadTileset(9);
            }
            else if (levelNumber == 13)
            {
              extraScore = 655360;
              loadTileset(10);
            }
          }
          if (loadPercent == 87)
          {
            if (difficulty == 0)
            {
              loadGraphic(0);
            }
            else if (difficulty == 1)
            {
              loadGraphic(12);
            }
            else if (difficulty == 2)
            {
              loadGraphic(1);
              loadGraphic(2);
            }
          }
          if (loadPercent == 90)
          {
            loadGraphic(3);
            if (world == 1)
            {
              loadGraphic(4);
            }
            else if (world == 2)
            {
              loadGraphic(13);
            }
            else if (world == 3)
            {
              if (levelNumber == 13 - levelOffset)
              {
                loadGraphic(8);
              }
              else
              {
                loadGraphic(5);
                loadGraphic(6);
                if (levelNumber == 14 - levelOffset)
                {
                  loadGraphic(7);
                }
              }
            }
          }
          if (loadPercent == 95) {}
          if (loadPercent == 100)
          {
            activeTable = gameTable;
            setViewport(0, 0, 128, 149);
            initPlayer();
            initEnemies();
            setViewOrigin(cameraTargetX, cameraTargetY);
            drawAllRows();
            levelReady = 1;
            kounter = -1;
            overlayState = 0;
          }
          if (loadPercent == 80) {
            loadPercent += 5;
          } else if (loadPercent == 85) {
            loadPercent += 2;
          } else if (loadPercent == 87) {
            loadPercent += 3;
          } else if (loadPercent == 90) {
            loadPercent += 5;
          } else if (loadPercent == 95) {
            loadPercent += 5;
          }
          drawProgressBar(0, 129, 128, 20, loadPercent, 100, 0, -16776961, bufferGraphics);
        }
        else
        {
          if (kounter == 0) {}
          if (overlayState == 0)
          {
            if ((keysPressed & 0x80) != 0)
            {
              gameUIState = 18;
              targetScreen = 18;
            }
            if ((statusFlags & 0x20) != 0)
            {
              handleStatus();
            }
            updatePlayer();
            updateObjects();
            drawGame();
          }
          else if ((keysPressed & 0x80) != 0)
          {
            gameUIState = 18;
            targetScreen = 18;
          }
          if (eventCode == 10)
          {
            eventCode = -1;
            showDialog(3, 0, gameMode, 1);
            stopLevel();
            targetScreen = 14;
            gameUIState = 14;
          }
        }
        frameDelay = 100L;
      }
      wasHidden = false;
    }
    bufferGraphics = null;
    screenGraphics = null;
  }
}
