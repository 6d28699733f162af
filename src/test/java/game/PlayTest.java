/*
 * Plays level 1, and level 5 for a checkpoint, by holding keys on the emulated keypad while the
 * game thread runs. It then reads the player position and the counters that play changes. Movement
 * is timed in game frames, and walks go on until a waitUntil condition holds, so the results
 * follow the level layout given in the class comment.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Level 1 of tools/resources.py: floor top y 128, start x 24, coin 72, ammo 120, health 168, walker 336. */
public class PlayTest {
    GameScreen game;

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    @Test
    public void walksAndJumpsAcrossTheFloorToTheRight() throws Exception {
        game = Emulator.level(1, 1);
        assertEquals(24, game.playerPos[0]);
        assertEquals(128, game.playerPos[1]);
        // Eight frames of RIGHT move the player past x 40 without leaving the floor at y 128.
        Emulator.hold(Emulator.RIGHT, 8);
        assertTrue(game.playerPos[0] > 40);
        assertEquals(128, game.playerPos[1]);
        Emulator.keyDown(Emulator.UP);
        Emulator.frames(3);
        // Three frames into a jump the player is more than 8 pixels above the floor. Twenty frames
        // after the key is released, the player is back on it.
        assertTrue(game.playerPos[1] < 120);
        Emulator.keyUp(Emulator.UP);
        Emulator.frames(20);
        assertEquals(128, game.playerPos[1]);
    }

    @Test
    public void takesACoinAndHealthButNoAmmoWithoutAWeapon() throws Exception {
        game = Emulator.level(1, 1);
        game.hearts = 1;
        Emulator.keyDown(Emulator.RIGHT);
        // Walking past x 180 crosses the coin at 72, the ammo at 120 and the health at 168. Hearts
        // start at 1 so the health item can raise them to 2.
        Emulator.waitUntil(() -> game.playerPos[0] > 180, 10000);
        Emulator.keyUp(Emulator.RIGHT);
        assertEquals(1, game.coins);
        assertEquals(0, game.ammo);
        assertEquals(2, game.hearts);
    }

    @Test
    public void anEnemyCostsHealthThenALife() throws Exception {
        game = Emulator.level(1, 1);
        game.hearts = 1;
        // Starting at 250 puts the walker at 336 just ahead. The first hit takes the last heart
        // without losing a life, and the player walks on until 24 pixels past the walker's x plus
        // its offset.
        game.playerPos[0] = 250;
        Emulator.keyDown(Emulator.RIGHT);
        Emulator.waitUntil(() -> game.hearts == 0, 10000);
        Emulator.waitUntil(() -> game.playerPos[0] > game.spriteX[4] + game.spriteOffsetX[4] + 24, 10000);
        Emulator.keyUp(Emulator.RIGHT);
        assertEquals(2, game.extraLives);
        Emulator.keyDown(Emulator.LEFT);
        // Walking back into the walker with no hearts costs a life, refills hearts to 2 and keeps
        // the level running (screen 0).
        Emulator.waitUntil(() -> game.extraLives == 1, 10000);
        Emulator.keyUp(Emulator.LEFT);
        assertEquals(2, game.hearts);
        assertEquals(0, game.currentScreen);
    }

    @Test
    public void noLifeLeftEndsTheGameAtTheLevelSelect() throws Exception {
        game = Emulator.level(1, 1);
        game.extraLives = 0;
        game.hearts = 0;
        game.playerPos[0] = 250;
        Emulator.keyDown(Emulator.RIGHT);
        // With no life or heart left, the walker's hit leads to screen 18 with dying set. SELECT
        // then goes to the level select, which drops the sprite data and sets extraLives back to
        // 2.
        Emulator.waitUntil(() -> game.currentScreen == 18, 10000);
        Emulator.keyUp(Emulator.RIGHT);
        assertEquals(1, game.dying);
        Emulator.frames(3);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(19);
        assertNull(game.spriteData);
        assertEquals(2, game.extraLives);
    }

    @Test
    public void pauseResumesOrQuitsToTheLevelSelect() throws Exception {
        game = Emulator.level(1, 1);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil(() -> game.currentScreen == 18, 5000);
        Emulator.frames(3);
        // On the pause screen (18), SELECT resumes play. Later, item 1 quits to the level select
        // and unloads the level.
        Emulator.press(Emulator.SELECT);
        Emulator.waitUntil(() -> game.currentScreen == 0, 5000);
        Emulator.hold(Emulator.RIGHT, 5);
        assertTrue(game.playerPos[0] > 30);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil(() -> game.currentScreen == 18, 5000);
        Emulator.frames(3);
        Emulator.choose(1);
        Emulator.screen(19);
        assertNull(game.spriteData);
        assertEquals(0, game.levelReady);
    }

    @Test
    public void fallingOutOfAWorld2MapRestartsAtTheCheckpoint() throws Exception {
        game = Emulator.level(5, 5);
        // Level 5 starts at x 80. Walking left falls out of the map, and the lost life puts the
        // player at checkpoint 0, x 40, still playing.
        assertEquals(80, game.playerPos[0]);
        Emulator.keyDown(Emulator.LEFT);
        Emulator.waitUntil(() -> game.extraLives < 2, 20000);
        Emulator.keyUp(Emulator.LEFT);
        Emulator.frames(3);
        assertEquals(0, game.checkpointIndex);
        assertEquals(40, game.playerPos[0]);
        assertEquals(0, game.currentScreen);
    }
}
