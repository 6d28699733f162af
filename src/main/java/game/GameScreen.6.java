package game;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {

   public long frameStart;
   public long frameDelay;
   public long frameEnd;

   public StringBuffer messageBuffer = null;
   public StringBuffer leftLabel = null;

   public int frameCounter = 0;

   public Graphics bufferGraphics;
   public Graphics screenGraphics;

   public int level = 1;
   public byte[] recordData;
   public byte recordFlag;
   public byte[] settingsData;
   public int counter = 0;

   public static Font font;
   public static StringBuffer[] labels;

   public int status;
   public int[] slotTable;
   public int cursor;
   public int heldKeys;
   public int[] activeMap;
   public int[] defaultMap;
   public int[] altMap;

   public Random random;

   public int[] animTable;
   public int[] valueTable;
   public int[] stateTable;
   public int[] listTable;

   public byte[] blockMap;
   public Image bufferImage;
   public byte dying;
   public byte keyType;
   public int clearedLevels;
   public short textCount;
   public byte bonusStage;
   public short[] textOffsets;
   public short textLength;
   public int distance;
   public int pendingAction = 0;
   public byte defaultMode = 1;
   public byte levelNumber = 1;
   public byte debugFlag = 0;
   public int sceneId = 0;

   public StringBuffer[][] dialogLines;

   public int blinkPhase = 0;
   public byte initDone = 0;
   public byte selectKey = 0;
   public byte backKey = 0;
   public int lifeMax = 2;
   public byte cheatCode = 0;
   public int clickLock = 0;
   public int fadeTimer;
   public char[] charBuffer;
   public char[] charBufferB;
   public int charCount;
   public byte maxLevel = 1;
   public byte levelOffset = 0;
   public int extraScore = 0;
   public byte fallDelay = 1;
   public byte currentState = 0;
   public byte blinkTimer = 1;
   public byte gameMode;
   public byte mapLoaded = 0;
   public byte drawDone = 0;
   public byte lastSelection = 0;
   public int animFrame = 0;
   public int animIndex = 0;
   public int cursorPos;
   public StringBuffer inputText;
   public int scrollY;
   public int cursorLevel = 1;
   public int lastCursor = 1;
   public int scrollMode = 0;
   public int coinCount = 0;
   public int[] baseX;
   public int[] coinY;
   public Image[] backgrounds;
   public int[] enemyHp;
   public int[] bulletTimers;
   public int layoutMode = 2;
   public int[] enemyHealth;
   public int scrollOffset;
   public int menuAnim = 0;
   public byte confirmed;

   private GameMidlet host;

   /**
    * One frame of the menu screens: draws the screen for the current state
    * (fallDelay) and switches to the requested one (blinkTimer) after the
    * fade-out has finished.
    */
   public void tick()
   {
      frameDelay = 40L;
      if (frameCounter == 0) {
         setState(lastSelection);
         drawDone = 0;
         animFrame = 0;
         mapLoaded = 0;
         acquireTextSlot(1);
         acquireTextSlot(0);
         if (gameMode == 2 || gameMode == 0 || gameMode == -1)
         {
            blinkPhase = 0;
            scrollMode = 8;
         }
      }
      if ((fallDelay != 1) && (fallDelay != 2) && (fallDelay != 18))
      {
         blinkPhase++;
         if ((fallDelay != 23) && (fallDelay != 11) && (initDone == 0)) {
            acquireSlot(9);
            acquireSlot(11);
            initDone = 1;
         }

         if (mapLoaded == 0) {
            if (drawDone == 1)
            {
               if ((animFrame == 10) || ((heldKeys & 0x10) != 0))
               {
                  mapLoaded = 1;
                  heldKeys = 0;
               }
            }
         }
         else if ((mapLoaded == 2) && ((animFrame == 5) || ((heldKeys & 0x10) != 0)))
         {
            animFrame = 5;
            heldKeys = 0;
         }
         bufferGraphics.setClip(0, 0, 128, 129);
         bufferGraphics.setColor(0x339EED);
         bufferGraphics.fillRect(0, 0, 128, 129);
         if ((fallDelay == 19) || (fallDelay == 22) || (fallDelay == 14) || (fallDelay == 7) || (fallDelay == 11) || (fallDelay == 23))
         {
            bufferGraphics.setClip(0, lifeMax, 128, 129 - lifeMax);
            setClip(0, lifeMax, 128, 129 - lifeMax);
         }
         else
         {
            bufferGraphics.setClip(0, 4 + lifeMax, 128, 129 - (4 + lifeMax));
            setClip(0, 4 + lifeMax, 128, 129 - (4 + lifeMax));
         }
      }
      else {
         setMessages(null, null);
      }

      if (fallDelay == 24)
      {
         blinkTimer = 20;
         fallDelay = 20;
      }
      if (fallDelay == 1)
      {
         if (cheatCode == 3)
         {
            cheatCode = 0;
            blinkTimer = 11;
            fallDelay = 11;
         }
         else
         {
            if ((animFrame == 0) && (mapLoaded == 0))
            {
               setMessages(null, null);
               bufferGraphics.setClip(0, 0, 128, 149);
               bufferGraphics.setColor(0x33AAFF);
               bufferGraphics.fillRect(0, 0, 128, 149);
               if (cheatCode == 0)
               {
                  drawSprite(64, 64, 0xA0000 + cheatCode, bufferGraphics, screenGraphics);
               }
               else if (cheatCode == 1)
               {
                  drawSprite(64, 64, 0xA0001, bufferGraphics, screenGraphics);
                  drawSprite(64, 96, 0xA0002, bufferGraphics, screenGraphics);
               }
               else if (cheatCode == 2)
               {
                  drawSprite(64, 39, 0xA0003, bufferGraphics, screenGraphics);
                  drawSprite(64, 74, 0xA0004, bufferGraphics, screenGraphics);
                  drawSprite(64, 106, 0xA0005, bufferGraphics, screenGraphics);
               }
            }
            else if (animFrame == 30)
            {
               cheatCode += 1;
               animFrame = -1;
            }
         }
      }
      else if (fallDelay == 2)
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            activeMap = defaultMap;
            releaseSlot(10);
            loadSettings();
            setMessages(getText(1), null);
            bufferGraphics.setClip(0, 0, 128, 129);
            setClip(0, 0, 128, 129);
            bufferGraphics.setColor(0x33AAFF);
            bufferGraphics.fillRect(0, 0, 128, 129);
            if (initDone == 0) {
               initDone = 1;
            }
            else
            {
               distance = 64;
            }
            menuAnim = 1;
         }
         else
         {
            bufferGraphics.setClip(0, 0, 128, 129);
            bufferGraphics.setColor(0x339EED);
            bufferGraphics.fillRect(0, 0, 128, 129);
            if (distance > 64) {
               distance -= 4;
            }
            else
            {
               distance = 64;
               drawSprite(64, distance, 0xB0000, bufferGraphics, screenGraphics);
            }
         }
         if ((menuAnim == 1) && (frameCounter == 0))
         {
            loadScene(0);
            playSound(0, 0, level, 1);
            menuAnim = 0;
         }

         if ((heldKeys & 0x10) != 0)
         {
            setVolume(0, 0);
            stopPlayer(0);
            blinkTimer = 3;
         }
      }
      else if (fallDelay == 11)
      {
         scrollMode = 0;
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            bulletTimers[fallDelay] = lastSelection;
            loadTextHeader();
            for (int i = 0; i < 5; i++) {
               labels[i] = (new StringBuffer().append(dialogLines[0][i]));
            }

            if (gameMode == 8) {
               setMessages(getText(3), getText(4));
            }
            else {
               setMessages(getText(3), null);
            }
         }
         if (mapLoaded == 2) {
            setMessages(null, null);
         }

         if (gameMode != 8)
         {
            bufferGraphics.setClip(0, 0, 128, 129);
            setClip(0, 0, 128, 129);
            bufferGraphics.setColor(0x33AAFF);
            bufferGraphics.fillRect(0, 0, 128, 129);
         }
         int index = drawMenuPage(this.bufferGraphics, getTileMap(15), 0, 5, 1, true, true);
         if (((heldKeys & 0x80) != 0) && (gameMode == 8))
         {
            blinkTimer = 8;
         }
         else if ((heldKeys & 0x10) != 0)
         {
            lastSelection = ((byte)(index & 0x7F));
            releaseTextSlot(1);
            setState(lastSelection);
            if (gameMode == 8) {
               blinkTimer = 8;
            }
            else {
               blinkTimer = 23;
            }
            saveSettings();
         }
      }
      else if (fallDelay == 23)
      {
         bufferGraphics.setClip(0, 0, 128, 129);
         setClip(0, 0, 128, 129);
         bufferGraphics.setColor(0x33AAFF);
         bufferGraphics.fillRect(0, 0, 128, 129);
         if (mapLoaded == 1) {
            drawPanel(5, 0, 118, 24, 0);

            drawWrappedText(getText(65564), bufferGraphics, 64, 4, 17, 0, 0, 0, 16, 108, -1, 1, 0);
         }

         scrollMode = 0;
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), null);

            bulletTimers[10] = level;
         }

         if (mapLoaded == 0) {
            if (level > 0) {
               cursorLevel = 1;
            }
            else {
               cursorLevel = 0;
            }
         }

         if ((drawMenuPage(this.bufferGraphics, getTileMap(12), 0, getTileMap(12).length, 1, true, true) & 0x80) == 0)
         {
            level = cursorLevel;
            blinkTimer = 2;
            saveSettings();
         }
      }
      else if (fallDelay == 3)
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), getText(4));
            for (int i = 0; i < 3; i++) {
               if (loadInitials(i) == 1) {
                  for (int j = i * 3; j < 3 * (1 + i); j++) {
                     charBufferB[j] = charBuffer[(j - i * 3)];
                  }
               }
            }

            loadSettings();
         }

         int index = drawMenuPage(bufferGraphics, getTileMap(0), 0, getTileMap(0).length, 1, true, true);
         if ((heldKeys & 0x80) != 0) {
            blinkTimer = 2;
         }
         else if (index == 0) {
            blinkTimer = 13;
         }
         else if (index == 1) {
            blinkTimer = 6;
         }
         else if (index == 2) {
            blinkTimer = 8;
         }
         else if (index == 3)
         {
            fadeTimer = 3;
            blinkTimer = 16;
         }
      }
      else if (fallDelay == 13)
      {
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), getText(4));
            for (int i = 0; i < 3; i++)
            {
               labels[i] = new StringBuffer();
               for (int j = 0; j < 3; j++) {
                  labels[i].append(charBufferB[(i * 3 + j)]);
               }
            }
         }
         int index = drawMenuPage(this.bufferGraphics, getTileMap(15), 0, 3, 1, true, true);
         if ((heldKeys & 0x80) != 0) {
            blinkTimer = 3;
         }
         else if ((0 <= index) && (index < 3))
         {
            if (charCount != index) {
               charCount = index;
            }
            loadSlot(charCount);
            for (int i = 0; i < 3; i++)
            {
               charBuffer[i] = labels[charCount].charAt(i);
            }
            if (confirmed == 0)
            {
               fadeTimer = 4;
               blinkTimer = 16;
            }
            else
            {
               backKey = 0;
               blinkTimer = 17;
            }
         }
      }
      else if (fallDelay == 14)
      {
         if (frameCounter == 0)
         {
            setMessages(getText(3), null);
            acquireTextSlot(3);
            activeMap = defaultMap;
         }

         if ((animFrame == 0) && (mapLoaded == 0) && (clickLock == 0))
         {
            if ((maxLevel == 15 - levelOffset) && (levelNumber == 14 - levelOffset)) {
               levelNumber = ((byte)(levelNumber + 1));
            }
            else if (levelNumber == maxLevel) {
               maxLevel = ((byte)(maxLevel + 1));
               levelNumber = ((byte)(levelNumber + 1));
            }
            if ((clearedLevels == 4095) && (maxLevel < 13 - levelOffset)) {
               maxLevel = ((byte)(maxLevel + 1));
               levelNumber = maxLevel;
            }

            pendingAction = 0;
            System.gc();
            if ((levelNumber == 5) && (maxLevel == 5) && (bonusStage == 0))
            {
               labels[0] = new StringBuffer().append(getText(196608));
               bonusStage = 1;
            }
            else if ((levelNumber == 9) && (maxLevel == 9) && (bonusStage == 1))
            {
               labels[0] = new StringBuffer().append(getText(196609));
               bonusStage = 2;
            }
            else if ((levelNumber == 13 - levelOffset) && (maxLevel == 13 - levelOffset))
            {
               if (clearedLevels == 4095) {
                  labels[0] = new StringBuffer().append(getText(196610));
               }
               else
               {
                  labels[0] = new StringBuffer().append(getText(196611));
                  maxLevel = ((byte)(maxLevel - 1));
                  levelNumber = ((byte)(levelNumber - 1));
               }
            }
            else if ((levelNumber == 15 - levelOffset) && (maxLevel == 15 - levelOffset)) {
               labels[0] = new StringBuffer().append(getText(65574));
            }
            else {
               labels[0] = new StringBuffer().append(getText(65572));
            }

            labels[1] = new StringBuffer().append(getText(65572));

            saveSlot();
         }

         drawMenuPage(bufferGraphics, getTileMap(15), 0, 1, 1, false, false);
         if ((heldKeys & 0x10) != 0)
         {
            fadeTimer = -1;
            releaseTextSlot(3);
            if ((maxLevel == 15 - levelOffset) && (levelNumber == 15 - levelOffset)) {
               blinkTimer = 22;
            }
            else {
               blinkTimer = 19;
            }
         }
      }
      else if (fallDelay == 16)
      {
         if (animFrame == 0) {
            setMessages(getText(3), getText(4));
            bulletTimers[fallDelay] = 0;
            layoutMode = 0;
         }

         if (confirmed == 1) {
            selectKey = 1;
         }
         else {
            selectKey = 0;
         }
         int index = drawMenuPage(bufferGraphics, getTileMap(fadeTimer), 0, 2, 1, true, true);
         if (gameMode == 3)
         {
            if (index == 1) {
               host.state = 0;
            }
            else if ((index == 0) || (index == -1)) {
               blinkTimer = 3;
            }
         }
         else if (gameMode == 13)
         {
            if ((heldKeys & 0x80) != 0) {
               blinkTimer = 13;
            }
            if (index == 0)
            {
               if (selectKey == 1)
               {
                  blinkTimer = 20;
               }
               else {
                  blinkTimer = 19;
               }
            }
            else if (index == 1)
            {
               confirmed = 1;
               backKey = 0;
               blinkTimer = 17;
            }
         }
      }
      else if (fallDelay == 17)
      {
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), getText(4));
         }
         int index = editInitials(charBuffer, 3);
         if (index == 1)
         {
            for (int i = 0; i < 3; i++)
            {
               charBuffer[i] = inputText.charAt(i);
               charBufferB[(i + charCount * 3)] = inputText.charAt(i);
            }

            if (confirmed == 1)
            {
               selectKey = 1;
               resetDefaults();
               blinkTimer = 20;
            }
            else
            {
               selectKey = 0;
               blinkTimer = 19;
            }

            saveSlot();
         }
         else if (index == -1) {
            blinkTimer = 13;
         }
         else if ((index & 0x80) == 0)
         {
            layoutMode = 1;
            labels[0] = inputText;
            drawSlotBox(bufferGraphics, 65575, 0, 64, 1, 118);
            drawDone = 1;
         }

         drawRow(0, false, false, true);
         // blinking box around the character being edited
         if ((mapLoaded == 1) && ((animFrame & 0x2) == 2))
         {
            font = Font.getFont(0, 0, 0);
            int i = font.stringWidth(inputText.toString());
            int i2 = font.stringWidth(inputText.toString().substring(0, cursorPos));
            i2++;
            i2 += ((enemyHp[0] - i >> 1) + baseX[0] - 1);

            bufferGraphics.setColor(-1);
            bufferGraphics.drawRect(i2, 64, font.stringWidth(inputText.toString().substring(cursorPos, cursorPos + 1)) + 2, enemyHp[1] - 2);
         }
      }
      else if (fallDelay == 18)
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), null);
            activeMap = defaultMap;
            cursorLevel = 0;
            if (pendingAction == 1) {
               updateFrame();
            }

            scrollOffset = 0;
         }

         if (dying == 0)
         {
            if (keyType != 0)
            {
               if ((animFrame == 0) && (mapLoaded == 0))
               {
                  mapLoaded = 1;
                  drawSlotBox(bufferGraphics, extraScore + (keyType - 1), 0, 0, 1, 128);
               }
               bufferGraphics.setClip(0, 0, 128, 129);
               if (backgrounds[0].getHeight() > 129)
               {
                  if ((cursor & 0x4) != 0)
                  {
                     if (scrollOffset + 2 < 0) {
                        scrollOffset += 2;
                     }
                  }
                  else if (((cursor & 0x8) != 0) && (scrollOffset > -(backgrounds[0].getHeight() - 129))) {
                     scrollOffset -= 2;
                  }
               }
               drawRow(0, false, false, true);
               if ((heldKeys & 0x10) != 0)
               {
                  mapLoaded = 2;
                  keyType = 0;
                  activeMap = altMap;
                  resetKeys();
                  blinkTimer = 0;
                  fallDelay = 0;
               }
            }
            else
            {
               int index = drawMenu(bufferGraphics, getTileMap(13));
               if (index == 0)
               {
                  setMessages(null, getText(0));
                  activeMap = altMap;
                  resetKeys();
                  blinkTimer = 0;
                  fallDelay = 0;
               }
               else if (index == 1)
               {
                  pendingAction = 0;
                  unloadLevel();
                  loadSlot(charCount);
                  blinkTimer = 19;
                  fallDelay = 19;
               }
            }
         }
         else if (drawMenu(bufferGraphics, getTileMap(14)) == 0)
         {
            pendingAction = 0;
            unloadLevel();
            loadSlot(charCount);
            blinkTimer = 19;
            fallDelay = 19;
         }
      }
      else if (fallDelay == 19)
      {
         sceneId = 0;
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), getText(4));
            activeMap = defaultMap;
            cursorLevel = levelNumber - 1;
            drawDone = 1;
            pendingAction = 0;
            debugFlag = 0;
            if (levelNumber > 1) {
               cursorLevel = levelNumber - 1;
            }
         }
         if (mapLoaded == 1)
         {
            if ((heldKeys & 0x80) != 0) {
               blinkTimer = 13;
            }
            else if ((heldKeys & 0x1) != 0) {
               cursorLevel -= 1;
            }
            else if ((heldKeys & 0x2) != 0) {
               cursorLevel += 1;
            }
            else if ((heldKeys & 0x10) != 0) {
               if (cursorLevel + 1 <= maxLevel)
               {
                  levelNumber = ((byte)cursorLevel);
                  levelNumber = ((byte)(levelNumber + 1));
                  if ((levelNumber >= 5) && (levelNumber < 9)) {
                     defaultMode = 2;
                  }
                  else if ((levelNumber >= 9) && (levelNumber < 15)) {
                     defaultMode = 3;
                  }
                  else {
                     defaultMode = 1;
                  }

                  blinkTimer = 0;
                  fallDelay = 0;
                  initDone = 0;

                  releaseResources();
               }
               else
               {
                  fadeTimer = 0;
                  blinkTimer = 21;
               }
            }
            if (cursorLevel < 0) {
               cursorLevel = 0;
            }
            else if (cursorLevel == 14 - levelOffset) {
               cursorLevel = 13 - levelOffset;
            }
         }
         if (mapLoaded != 2)
         {
            int id = 0xFFFFFFFF;
            if (cursorLevel < 4) {
               id = 0;
            }
            else if ((cursorLevel >= 4) && (cursorLevel < 8)) {
               id = 1;
            }
            else if ((cursorLevel >= 8) && (cursorLevel < 14)) {
               id = 2;
            }
            else {
               id = 0;
            }
            if (((animFrame == 0) && (mapLoaded == 0)) || (lastCursor != cursorLevel))
            {
               labels[0] = new StringBuffer().append(cursorLevel + 1);
               drawSlotBox(bufferGraphics, 65544 + id, 0, 8, 1, 118);
            }
            drawRow(0, false, false, false);
            if ((enemyHealth[1] < baseX[1]) || (enemyHealth[1] > baseX[1])) {
               coinY[1] = baseX[1];
            }
            drawPanel(coinY[0], 23, backgrounds[0].getWidth(), 82, 0);
            drawSprite(64 + (coinY[0] - baseX[0]), coinY[1] - baseX[1] + 64 - 41 + 21 + 20 + 5, 0xB0004, bufferGraphics, screenGraphics);

            if (mapLoaded == 1) {
               drawWrappedText(getText(65547), bufferGraphics, 64, 28, 17, 0, 0, 0, 32, 120, -1, 1, 0);
            }
            if (cursorLevel != 0) {
               drawSprite(coinY[0] + 4 + (blinkPhase & 0x3), 28 + scrollOffset, 0xB0002, bufferGraphics, screenGraphics);
            }
            if (cursorLevel != 13) {
               drawSprite(coinY[0] + backgrounds[0].getWidth() - 4 - 15 - (blinkPhase & 0x3), 28 + scrollOffset, 0xB0003, bufferGraphics, screenGraphics);
            }
            int i6 = 0;
            int i7 = 0;
            if (id == 0) {
               i6 = -25;
               i7 = -10;
            }
            else if (id == 1) {
               i6 = 5;
               i7 = -4;
            }
            else if (id == 2) {
               i6 = 12;
               i7 = -9;
            }
            if (cursorLevel + 1 > maxLevel) {
               drawSprite(64 + (coinY[0] - baseX[0]) + i6, 74 + i7, 0xB0006, bufferGraphics, screenGraphics);
            }
            else {
               drawSprite(64 + (coinY[0] - baseX[0]) + i6, 74 + i7, 0xB0005, bufferGraphics, screenGraphics);
            }
            if ((clearedLevels & 1 << cursorLevel) != 0) {
               drawSprite(64 + (coinY[0] - baseX[0]) + 16, 75, 0xB0007, bufferGraphics, screenGraphics);
            }
            else if (cursorLevel < 12) {
               drawSprite(64 + (coinY[0] - baseX[0]) + 16, 75, 0xB0008, bufferGraphics, screenGraphics);
            }
         }
      }
      else if (fallDelay == 20)
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), null);
            coinY[0] = baseX[0] = 5;
            releaseTextSlot(1);
            acquireTextSlot(4);
            scrollOffset = 0;
         }
         bulletTimers[fallDelay] = -1;
         if (backKey == 0) {
            drawMenuPage(bufferGraphics, getTileMap(6), 0, 1, 1, false, true);
         }
         else if (backKey == 1) {
            drawMenuPage(bufferGraphics, getTileMap(7), 0, 1, 1, false, true);
         }
         else if (backKey == 2) {
            drawMenuPage(bufferGraphics, getTileMap(8), 0, 1, 1, false, true);
         }
         if ((mapLoaded == 1) && ((heldKeys & 0x10) != 0)) {
            if (backKey != 2)
            {
               backKey += 1;
               blinkTimer = 24;
            }
            else {
               releaseTextSlot(4);
               acquireTextSlot(1);
               blinkTimer = 19;
            }
         }
      }
      else if (fallDelay == 21)
      {
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), null);
         }
         drawMenuPage(bufferGraphics, getTileMap(5), fadeTimer, 1, 1, false, true);
         if ((heldKeys & 0x10) != 0)
         {
            if (fadeTimer == 3) {
               blinkTimer = 22;
            }
            else {
               blinkTimer = 19;
            }
         }
      }
      else if (fallDelay == 22)
      {
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), null);
         }
         drawPanel(35, 44, 59, 51, 0);
         drawSprite(64, 69, 0xB0001, bufferGraphics, screenGraphics);
         if ((heldKeys & 0x10) != 0) {
            blinkTimer = 2;
         }
      }
      else if (fallDelay == 8)
      {
         scrollMode = 8;
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), getText(4));
         }
         int index = drawMenuPage(bufferGraphics, getTileMap(2), 0, getTileMap(2).length, 1, true, true);
         if ((heldKeys & 0x80) != 0) {
            blinkTimer = 3;
         }
         else if (index == 0) {
            blinkTimer = 11;
         }
         else if (index == 1) {
            blinkTimer = 10;
         }
         else if (index == 2) {
            blinkTimer = 4;
         }
      }
      else if (fallDelay == 6)
      {
         if ((animFrame == 0) && (mapLoaded == 0)) {
            setMessages(getText(3), getText(4));
         }
         int index = drawMenuPage(bufferGraphics, getTileMap(1), 0, getTileMap(1).length, 1, true, true);
         if ((heldKeys & 0x80) != 0) {
            blinkTimer = 3;
         }
         else if ((index & 0x80) == 0)
         {
            animIndex = (9 + (index & 0x7F));
            blinkTimer = 7;
         }
      }
      else if (fallDelay == 10)
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            setMessages(getText(3), getText(4));

            bulletTimers[10] = level;
         }

         int index = drawMenuPage(bufferGraphics, getTileMap(12), 0, getTileMap(12).length, 1, true, true);
         if ((heldKeys & 0x80) != 0) {
            blinkTimer = 8;
         }
         else if ((index & 0x80) == 0)
         {
            level = cursorLevel;
            blinkTimer = 8;
            saveSettings();
         }
      }
      else if ((fallDelay == 7) || (fallDelay == 4))
      {
         if ((animFrame == 0) && (mapLoaded == 0))
         {
            if (fallDelay == 4) {
               animIndex = 0xB;
            }
            setMessages(null, getText(4));
         }
         bulletTimers[fallDelay] = -1;
         drawMenuPage(bufferGraphics, getTileMap(animIndex), 0, 1, 1, true, true);
         if ((heldKeys & 0x80) != 0)
         {
            if (fallDelay == 4) {
               blinkTimer = 8;
            }
            else {
               blinkTimer = 6;
            }
         }
      }

      // fade-out finished: switch to the requested screen
      if ((fallDelay != 1) && (fallDelay != 2) && (mapLoaded == 2))
      {
         scrollOffset >>= 1;
         if (animFrame == 5)
         {
            scrollOffset = 0;
            drawDone = 0;
            gameMode = fallDelay;
            fallDelay = blinkTimer;
            animFrame = 0;
            mapLoaded = 0;
            coinCount = 0;
            layoutMode = (random.nextInt() % 4);
            if (layoutMode < 0) {
               layoutMode = (-layoutMode);
            }
         }
      }

      if (((messageBuffer != null) || (leftLabel != null)) && (animFrame == 0))
      {
         if ((messageBuffer != null) || (leftLabel != null))
         {
            bufferGraphics.setColor(-1);
            bufferGraphics.setClip(0, 129, 128, 149);
            bufferGraphics.fillRect(0, 129, 128, 20);
            bufferGraphics.setColor(0);
            font = Font.getFont(0, 0, 8);
            bufferGraphics.setFont(font);
         }

         if (messageBuffer != null) {
            bufferGraphics.drawString(messageBuffer.toString(), 126, 131, 8 + 16);
         }

         if (leftLabel != null) {
            bufferGraphics.drawString(leftLabel.toString(), 2, 131, 4 + 16);
         }
      }
      animFrame += 1;
      clickLock = 0;
      if (fallDelay == 0)
      {
         bufferGraphics.setClip(0, 0, 128, 149);
         setClip(0, 0, 128, 149);
         stopPlayer(0);
         setMessages(null, null);
         clearImageCache();
         if (gameMode != 5)
         {
            currentState = 0;
            frameCounter = -1;
         }
      }
      else if (blinkTimer != fallDelay)
      {
         if (fallDelay != 2)
         {
            bulletTimers[fallDelay] = cursorLevel;
            if (mapLoaded != 2)
            {
               mapLoaded = 2;
               animFrame = 0;
            }
         }
         else
         {
            drawDone = 0;
            fallDelay = blinkTimer;
            animFrame = 0;
            mapLoaded = 0;
            coinCount = 0;
            layoutMode = (random.nextInt() % 4);
            if (layoutMode < 0) {
               layoutMode = (-layoutMode);
            }
         }
      }
      else if (cursorLevel != lastCursor) {
         lastCursor = cursorLevel;
      }
   }

}
