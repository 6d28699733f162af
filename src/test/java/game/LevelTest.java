/*
 * Checks level data and single game methods directly: each level is loaded into the game while it
 * sits at its menus. The tests then set fields, call methods such as getTileAt, checkCollision,
 * updateEntities and processEvent, and compare the fields those calls change. One GameScreen is
 * started for the whole class, so each test first loads the level it needs.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Loads the levels as paintFrame does, with the files and offsets it names, while the game shows its menus. */
public class LevelTest {
    /**
     * Offset of each level's map inside its file, indexed by level number minus one. PROPERTIES is
     * indexed by world minus one.
     */
    static final int[] MAPS = {250, 762, 1602, 2718, 294, 950, 1816, 2906, 414, 1445, 2879, 4373, 150, 586};
    static final int[] PROPERTIES = {5886, 4339, 5221};
    static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.clearRecordStores();
        game = Emulator.start();
        // Waits for loadFlags 7, as StartTest does before the first screens appear.
        Emulator.waitUntil(() -> game.loadFlags == 7, 10000);
    }

    @AfterClass
    public static void stop() throws Exception {
        Emulator.stop();
    }

    static void load(int n) {
        // Levels 1–4 are world 1, 5–8 world 2 and 9–14 world 3, while the map files split 1–4,
        // 5–8, 9–12 and 13–14. For n = 10 this gives tiles D3, file D6, map offset 1445 and
        // properties 5221.
        int world = n < 5 ? 1 : n < 9 ? 2 : 3;
        String tiles = "D" + world;
        String file = n < 5 ? "D4" : n < 9 ? "D5" : n < 13 ? "D6" : "D7";
        game.levelNumber = (byte) n;
        game.worldNumber = (byte) world;
        // loadStep is called again until it returns 80, and only then are the level data and the
        // level built.
        while (game.loadStep(new StringBuffer(tiles), new StringBuffer(file), MAPS[n - 1], new StringBuffer(tiles),
                PROPERTIES[world - 1]) != 80) {
        }
        game.loadLevelData();
        game.loadLevel();
    }

    int find(int type) {
        for (int i = 0; i < game.spriteTotal; i++) {
            if (game.spriteType[i] == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void everyLevelStartsOnSolidGroundAndHasAnExitAndATreasure() {
        for (int n = 1; n <= 14; n++) {
            load(n);
            // The player's start point must be on tile 1, with tile 0 one pixel above it.
            assertEquals("level " + n, 1, game.getTileAt(game.playerPos[0], game.playerPos[1]));
            assertEquals("level " + n, 0, game.getTileAt(game.playerPos[0], game.playerPos[1] - 1));
            // 0x30028 is the sprite type this test treats as the exit. 0x30027, the treasure by
            // the test's name, must appear in levels 1–12 only.
            int exit = find(0x30028);
            assertTrue("level " + n, exit >= 0);
            assertEquals("level " + n, 1, game.getTileAt(game.spriteX[exit], game.spriteY[exit]));
            assertEquals("level " + n, n <= 12, find(0x30027) >= 0);
        }
    }

    @Test
    public void tilesAndSlopesLiftAndLowerThePlayer() {
        load(2);
        assertEquals(2, game.getTileAt(98, 122));
        assertEquals(3, game.getTileAt(122, 122));
        load(1);
        assertEquals(0, game.getTileAt(100, 100));
        assertEquals(1, game.getTileAt(100, 130));
        assertEquals(8, game.getTileAt(2, 115));
        // Expected player y after applyPlayerSlope for each slope value. Indexes 0 and 1 are
        // unused because the loop starts at 2.
        int[] lifted = {0, 0, 122, 126, 125, 121, 123, 127};
        for (int slope = 4; slope <= 7; slope++) {
            // In level 1, slope tiles 4 to 7 lie side by side on row y 122, at x 416, 424, 432 and
            // 440.
            assertEquals(slope, game.getTileAt(416 + (slope - 4) * 8, 122));
        }
        for (int slope = 2; slope <= 7; slope++) {
            // The result is unused. The call comes before tileLeft is read, and the player is then
            // placed 6 pixels past tileLeft.
            game.getTileAt(418, 122);
            game.actions[0] = (byte) slope;
            game.playerPos[0] = game.tileLeft + 6;
            game.applyPlayerSlope();
            // For slope 4, for example, the player ends at y 125.
            assertEquals("slope " + slope, lifted[slope], game.playerPos[1]);
        }
    }

    @Test
    public void anEnemyIsHitFromAboveAndHurtsFromTheSide() {
        load(1);
        game.verticalSpeed = 4;
        game.statusFlags = 0;
        game.playerPos[0] = 336;
        // With the player at x 336 and verticalSpeed 4, a contact above the enemy gives 0xF, and
        // contacts at x 320 and 340 give 0x10 and 0x11.
        assertEquals(0xF, game.checkCollision(331, 112, (byte) 10, (byte) 15, (byte) 4, (byte) 4));
        assertEquals(0x10, game.checkCollision(320, 126, (byte) 10, (byte) 15, (byte) 4, (byte) 4));
        assertEquals(0x11, game.checkCollision(340, 126, (byte) 10, (byte) 15, (byte) 4, (byte) 4));
        game.statusFlags = 0x80;
        // With statusFlags 0x80, the same side contact reports 0.
        assertEquals(0, game.checkCollision(320, 126, (byte) 10, (byte) 15, (byte) 4, (byte) 4));
        assertEquals(0xE, game.checkCollision(67, 127, (byte) 10, (byte) 15, (byte) 1, (byte) 2));
        assertEquals(0, game.checkCollision(115, 127, (byte) 10, (byte) 15, (byte) 2, (byte) 2));
        load(2);
        // The hit sets the drop's eighth data byte, spriteData[drop * 8 + 7], to 3. It is cleared
        // before the second check to show that a hit with verticalSpeed 0 also sets it.
        int drop = game.firstDrop;
        game.playerPos[0] = 520;
        assertEquals(0x10, game.checkCollision(515, 43, (byte) 10, (byte) 15, (byte) drop, (byte) 11));
        assertEquals(3, game.spriteData[drop * 8 + 7]);
        game.spriteData[drop * 8 + 7] = 0;
        game.verticalSpeed = 0;
        assertEquals(0x10, game.checkCollision(515, 45, (byte) 10, (byte) 15, (byte) drop, (byte) 11));
        assertEquals(3, game.spriteData[drop * 8 + 7]);
    }

    @Test
    public void aShotLeavingTheLevelStopsAtEitherEdge() throws Exception {
        load(1);
        // One shot just left of x 0 with bullets[5] 1, and one just past levelWidth with
        // bullets[5] 0. Both must end with bullets[5] at 2.
        for (int x : new int[] {-4, game.levelWidth + 4}) {
            game.bullets[0] = (short) x;
            game.bullets[2] = 4;
            game.bullets[4] = 0;
            game.bullets[5] = (short) (x < 0 ? 1 : 0);
            game.updateEntities();
            assertEquals("x " + x, 2, game.bullets[5]);
        }
        game.bullets[0] = 40;
        game.bullets[4] = 100;
        game.bullets[5] = 0;
        game.updateEntities();
        // With bullets[4] at 100, the update sets the shot's x to -1.
        assertEquals(-1, game.bullets[0]);
        Emulator.hide();
        // The game is covered by another screen while the test draws into its own image, and shown
        // again before the check.
        Thread.sleep(200);
        Image screen = Image.createImage(128, 149);
        game.bufferGraphics = game.screenGraphics = screen.getGraphics();
        game.setClip(0, 0, 128, 149);
        game.cameraX = game.cameraY = 0;
        game.updateSprites();
        int[] corner = new int[1];
        screen.getRGB(corner, 0, 1, 0, 0, 1, 1);
        Emulator.show();
        // A new mutable MIDP image is white, so a white top-left pixel means updateSprites drew
        // nothing there for the shot at x -1.
        assertEquals(0xFFFFFF, corner[0] & 0xFFFFFF);
    }

    void take(int slot) {
        // take picks up the item in sprite slot slot, as the tests use it: it sets these fields
        // and then calls processEvent(0, 3).
        game.activeIds[0] = (byte) slot;
        game.loopIndex = 0;
        game.actions[3] = 14;
        game.processEvent(0, 3);
    }

    @Test
    public void itemsKeepAmmoLivesAndCoinsInTheirLimits() {
        load(1);
        game.coins = 10;
        game.extraLives = 3;
        take(1);
        // Ten coins become one more life (3 to 4) and coins fall to 0. At 9 lives the count stays
        // 9.
        assertEquals(0, game.coins);
        assertEquals(4, game.extraLives);
        game.coins = 10;
        game.extraLives = 9;
        take(1);
        assertEquals(9, game.extraLives);
        game.ammo = 19;
        take(2);
        assertEquals(20, game.ammo);
        // Taking the ammo sets bit 0 of the slot's fourth data byte. With ammo already at 20 and
        // the bit cleared, a second take leaves both unchanged.
        assertEquals(1, game.spriteData[2 * 8 + 3] & 1);
        game.spriteData[2 * 8 + 3] = 0;
        take(2);
        assertEquals(20, game.ammo);
        assertEquals(0, game.spriteData[2 * 8 + 3] & 1);
    }
}
