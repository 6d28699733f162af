/*
 * Drives the menus from the main menu with key presses. It checks the screens reached, the
 * language and sound settings and whether they survive a restart, and how settings load when the
 * record is missing or short. Each test clears the record stores and restarts the game first, then
 * stops it afterwards.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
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

    /**
     * Text of item i in menu list list, as getMenuList and getText resolve it.
     */
    String item(int list, int i) {
        return game.getText(game.getMenuList(list)[i]).toString();
    }

    @Test
    public void languageChosenInTheOptionsSwitchesTheTextsAndIsKept() throws Exception {
        assertEquals("Options", item(0, 2));
        Emulator.choose(2);
        Emulator.screen(8);
        // Options (8), then item 0 opens the language list (11), where item 2 switches the texts
        // to German.
        Emulator.choose(0);
        Emulator.screen(11);
        Emulator.choose(2);
        Emulator.screen(8);
        assertEquals(2, game.language);
        assertEquals("Sprache", item(2, 0));
        // The restart keeps the record stores, so the choice comes back as languageChoice.
        Emulator.start();
        assertEquals(2, Emulator.game.languageChoice);
    }

    /** Options, Sound, then off (0) or on (1). */
    void sound(int item) throws Exception {
        Emulator.choose(2);
        Emulator.screen(8);
        Emulator.choose(1);
        Emulator.screen(10);
        Emulator.choose(item);
        Emulator.screen(8);
        assertEquals(item, game.soundVolume);
    }

    @Test
    public void soundTurnedOffAndOnIsKeptAcrossARestart() throws Exception {
        sound(0);
        // title() restarts the game and answers the sound question with SELECT, yet the saved off
        // setting holds. activePlayer is -1 here, where StartTest with sound on sees 0.
        game = Emulator.title();
        assertEquals(0, game.soundVolume);
        assertEquals(-1, game.activePlayer);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(3);
        sound(1);
        // Restarting after sound is turned back on reads volume 1 back.
        game = Emulator.start();
        assertEquals(1, game.soundVolume);
    }

    @Test
    public void helpPageAndAboutPageReturnToTheirMenus() throws Exception {
        // Main menu item 1 opens screen 6, and its item 1 opens page list 10. Options item 2 opens
        // page list 11 on screen 4. SOFT_RIGHT goes back one screen each time.
        Emulator.choose(1);
        Emulator.screen(6);
        Emulator.choose(1);
        Emulator.screen(7);
        assertEquals(10, game.pageList);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.screen(6);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.screen(3);
        Emulator.choose(2);
        Emulator.screen(8);
        Emulator.choose(2);
        Emulator.screen(4);
        assertEquals(11, game.pageList);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.screen(8);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Emulator.choose(3);
        Emulator.screen(16);
        // Item 0 of the quit screen (16) returns to the main menu. Item 1 ends the game thread and
        // leaves midlet.state at 0.
        Emulator.choose(0);
        Emulator.screen(3);
        Emulator.choose(3);
        Emulator.screen(16);
        Emulator.choose(1);
        Emulator.waitUntil(() -> !Emulator.running(), 5000);
        assertEquals(0, Emulator.midlet.state);
    }

    @Test
    public void menuSelectionWrapsAndBackReturnsToTheTitle() throws Exception {
        // UP from the first item wraps to the last of four items, and DOWN wraps back to 0.
        Emulator.press(Emulator.UP);
        assertEquals(3, game.selectedItem);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, game.selectedItem);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitUntil(() -> game.currentScreen == 2, 5000);
    }

    @Test
    public void missingOrShortSettingsRecordMeansSoundOn() throws Exception {
        game.soundVolume = 0;
        // The test sets settingsLoaded to -1 before each loadSettings call. With no store, or with
        // a 4-byte zero record in S0, sound comes back on.
        game.settingsLoaded = -1;
        Emulator.clearRecordStores();
        game.loadSettings();
        assertEquals(1, game.soundVolume);
        RecordStore store = RecordStore.openRecordStore("S0", true);
        store.addRecord(new byte[4], 0, 4);
        store.closeRecordStore();
        game.soundVolume = 0;
        game.settingsLoaded = -1;
        game.loadSettings();
        assertEquals(1, game.soundVolume);
    }
}
