/*
 * Plays levels to their exit in the emulator and checks the message on the level-complete screen
 * (14), then what opens in the level select (19) and in the saved slot. Each test starts from
 * Emulator.level, which saves slot 0 and loads the level. finish moves the player next to the exit
 * and walks right into it. The After hook stops the game so that the next test can start it again.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class FinishTest {
    GameScreen game;

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /** Puts the player just before the exit at x, lets the view follow, walks into it and waits for the level-complete screen. */
    void finish(int x) throws Exception {
        game.playerPos[0] = x - 4;
        // Waits until the view has scrolled so the player, at x - 4, sits 64 pixels from its left
        // edge, but no further than levelWidth - 128. For x = 560 that is cameraX 492, unless
        // levelWidth is under 620.
        Emulator.waitUntil(() -> game.cameraX == Math.min(x - 68, game.levelWidth - 128), 20000);
        Emulator.keyDown(Emulator.RIGHT);
        Emulator.waitUntil(() -> game.currentScreen == 14, 20000);
        Emulator.keyUp(Emulator.RIGHT);
        Emulator.screen(14);
    }

    String label() {
        // labels[0] holds the message line that the tests compare.
        return game.labels[0].toString();
    }

    @Test
    public void finishingLevel1OpensLevel2() throws Exception {
        game = Emulator.level(1, 1);
        finish(560);
        assertEquals("Level complete!", label());
        Emulator.press(Emulator.SELECT);
        Emulator.screen(19);
        // Item 1 of the level select is level 2, now open and selected.
        assertEquals(1, game.selectedItem);
        assertEquals(2, game.maxLevel);
        // A restart keeps the in-memory record stores, so loading slot 0 reads what finishing the
        // level saved.
        game = Emulator.start();
        game.loadSlot(0);
        assertEquals(2, game.maxLevel);
        assertEquals(2, game.levelNumber);
    }

    @Test
    public void reachingWorld2ShowsItsMessageOnce() throws Exception {
        game = Emulator.level(4, 4);
        finish(880);
        assertEquals("Welcome to world 2!", label());
        assertEquals(1, game.worldsAnnounced);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(19);
        // LEFT moves the selection back to level 4 so it can be finished a second time. This time
        // the plain message shows.
        Emulator.press(Emulator.LEFT);
        Emulator.playSelectedLevel();
        finish(880);
        assertEquals("Level complete!", label());
        assertEquals(5, game.maxLevel);
    }

    @Test
    public void level13OpensOnlyWithAllTwelveTreasures() throws Exception {
        game = Emulator.level(12, 12);
        // 2047 has its eleven low bits set, one short of the 4095 used below, so level 13 stays
        // closed and maxLevel stays 12.
        game.treasures = 2047;
        finish(880);
        assertEquals("Find all twelve treasures to open level 13.", label());
        assertEquals(12, game.maxLevel);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(19);
        Emulator.playSelectedLevel();
        game.treasures = 4095;
        finish(880);
        assertEquals("All treasures found: level 13 is open!", label());
        assertEquals(13, game.maxLevel);
    }

    @Test
    public void finishingLevel14ShowsTheEndingThenTheTitle() throws Exception {
        game = Emulator.level(14, 14);
        finish(880);
        assertEquals("Well done! You won!", label());
        Emulator.press(Emulator.SELECT);
        // Screen 22 follows the won message, and a further SELECT goes to the title (2).
        Emulator.waitUntil(() -> game.currentScreen == 22, 5000);
        Emulator.frames(3);
        Emulator.press(Emulator.SELECT);
        Emulator.waitUntil(() -> game.currentScreen == 2, 5000);
    }
}
