/*
 * Tests the save slots: creating one with initials, continuing a saved one, the record format and
 * its checks, and the initials editor. Slot i is kept in the record store named S followed by i +
 * 1, as the stores these tests write and read show. Each test clears the stores and starts at the
 * main menu. saveSlot and loadSlot are called directly to set up a slot or read it back.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SlotTest {
    GameScreen game;

    @Before
    public void start() throws Exception {
        Emulator.clearRecordStores();
        game = Emulator.mainMenu();
    }

    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    String initials() {
        return Emulator.game.inputText.toString();
    }

    @Test
    public void newSlotTakesInitialsThenTheStoryThenTheLevelSelect() throws Exception {
        Emulator.choose(0);
        Emulator.screen(13);
        // An empty slot is labelled AAA in the slot list (13), and choosing it goes straight to
        // initials entry (17).
        assertEquals("AAA", game.labels[1].toString());
        Emulator.choose(1);
        Emulator.screen(17);
        // Each press gives the first letter of that phone key (5 J, 7 P, 8 T), and RIGHT moves to
        // the next place.
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Canvas.KEY_NUM7);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Canvas.KEY_NUM8);
        assertEquals("JPT", initials());
        Emulator.press(Emulator.SELECT);
        // After the initials, three story pages (screen 20) come in turn before the level select.
        for (int page = 0; page < 3; page++) {
            Emulator.screen(20);
            assertEquals(page, game.storyPage);
            Emulator.press(Emulator.SELECT);
        }
        Emulator.screen(19);
        // The slot's record starts with the int 21, then holds the initials at bytes 4 to 6, and
        // byte 13 is 1.
        byte[] record = GameScreen.loadRecord("S2", 0);
        assertEquals(21, GameScreen.getInt(record, 0));
        assertEquals("JPT", new String(record, 4, 3));
        assertEquals(1, record[13]);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.screen(13);
        assertEquals("JPT", game.labels[1].toString());
    }

    @Test
    public void savedSlotContinuesWithItsProgressAndStartsALevelInItsWorld() throws Exception {
        game.currentSlot = 2;
        game.currentInitials = "BOB".toCharArray();
        game.levelNumber = 5;
        game.maxLevel = 5;
        game.treasures = 3;
        game.saveSlot();
        // mainMenu restarts the game, and the slot written above is still in the in-memory store.
        game = Emulator.mainMenu();
        Emulator.choose(0);
        Emulator.screen(13);
        assertEquals("BOB", game.labels[2].toString());
        Emulator.choose(2);
        Emulator.screen(16);
        Emulator.choose(0);
        Emulator.screen(19);
        // The level select opens on item 4, which is level 5, since items count from 0.
        assertEquals(4, game.selectedItem);
        assertEquals(3, game.treasures);
        // RIGHT moves beyond the open levels. Selecting there shows screen 21, and coming back
        // resets the selection to item 4.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(21);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(19);
        assertEquals(4, game.selectedItem);
        Emulator.playSelectedLevel();
        assertEquals(5, game.levelNumber);
        assertEquals(2, game.worldNumber);
        // Level 5 runs in world 2.
        assertEquals(0, game.currentScreen);
    }

    @Test
    public void savedValuesComeBackAndABadRecordIsAnEmptySlot() throws Exception {
        game.currentSlot = 1;
        game.currentInitials = "XYZ".toCharArray();
        game.extraLives = 4;
        game.maxHearts = 3;
        game.hearts = 1;
        game.treasures = 0x0ABC;
        game.levelNumber = 7;
        game.maxLevel = 9;
        game.coins = 6;
        game.ammo = 12;
        game.worldsAnnounced = 1;
        game.heartsTaken = 5;
        game.hintsSeen = 0x1234;
        // resetSaveData clears every saved field, and each must come back unchanged from loadSlot,
        // with newGame 0 for a slot that is found.
        game.saveSlot();
        game.resetSaveData();
        game.loadSlot(1);
        assertEquals(4, game.extraLives);
        assertEquals(3, game.maxHearts);
        assertEquals(1, game.hearts);
        assertEquals(0x0ABC, game.treasures);
        assertEquals(7, game.levelNumber);
        assertEquals(9, game.maxLevel);
        assertEquals(6, game.coins);
        assertEquals(12, game.ammo);
        assertEquals(1, game.worldsAnnounced);
        assertEquals(5, game.heartsTaken);
        assertEquals(0x1234, game.hintsSeen);
        assertEquals(0, game.newGame);

        RecordStore store = RecordStore.openRecordStore("S3", true);
        byte[] wrong = new byte[21];
        // A 21-byte record whose first int is 20 and whose byte 12 is 9 is read as an empty slot:
        // newGame 1, with the defaults level 1 and two lives.
        GameScreen.putInt(20, wrong, 0);
        wrong[12] = 9;
        store.addRecord(wrong, 0, 21);
        store.closeRecordStore();
        game.loadSlot(2);
        assertEquals(1, game.newGame);
        assertEquals(1, game.levelNumber);
        assertEquals(2, game.extraLives);
        game.loadSlot(0);
        assertEquals(1, game.newGame);
        // An absent store for slot 0, and then an empty one, both give newGame 1. The empty store
        // is deleted afterwards.
        RecordStore.openRecordStore("S1", true).closeRecordStore();
        game.loadSlot(0);
        assertEquals(1, game.newGame);
        RecordStore.deleteRecordStore("S1");
    }

    @Test
    public void initialsTakeDigitLettersWrapTheCharacterSetAndKeepTheCursorInside() throws Exception {
        Emulator.choose(0);
        Emulator.screen(13);
        Emulator.choose(0);
        Emulator.screen(17);
        // Three presses of 2 give C, and after five presses the letter is back to A.
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM2);
        assertEquals("CAA", initials());
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM2);
        assertEquals("AAA", initials());
        // After 20 frames with no key pressed, the cursor moves to the next place by itself.
        Emulator.frames(20);
        assertEquals(1, game.cursorPos);
        // UP wraps A to 9, and DOWN goes on from 9 through A to B, so the character set wraps both
        // ways.
        Emulator.press(Emulator.UP);
        assertEquals("A9A", initials());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals("ABA", initials());
        Emulator.press(Emulator.LEFT);
        // The cursor stops at 0 on the left and stays at 2 after four presses to the right.
        Emulator.press(Emulator.LEFT);
        assertEquals(0, game.cursorPos);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(2, game.cursorPos);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.screen(13);
    }
}
