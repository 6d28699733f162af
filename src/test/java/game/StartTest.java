/*
 * Follows a first start with empty stores through the opening screens to the main menu, choosing
 * French. It then covers and uncovers the game and checks that the menu comes back unpaused.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /** Loading bar, logos, language list (French chosen), sound question, title, main menu. */
    @Test
    public void startsToTheMainMenuInTheChosenLanguage() throws Exception {
        Emulator.clearRecordStores();
        GameScreen game = Emulator.start();
        // loadFlags reaches 7 and screen 1 appears before the language list (11).
        Emulator.waitUntil(() -> game.loadFlags == 7, 10000);
        Emulator.waitUntil(() -> game.currentScreen == 1, 5000);
        Emulator.screen(11);
        assertEquals("Francais", game.labels[1].toString());
        // DOWN moves from the first language to item 1, French, so language becomes 1.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(23);
        assertEquals(1, game.language);
        Emulator.press(Emulator.SELECT);
        Emulator.waitUntil(() -> game.currentScreen == 2, 5000);
        Emulator.frames(3);
        assertEquals(0, game.activePlayer);
        Emulator.press(Emulator.SELECT);
        Emulator.screen(3);
        assertEquals("Jouer", game.getText(game.getMenuList(0)[0]).toString());

        // Covering the game sets wasHidden. Showing it again clears the flag without pausing, and
        // the game stays on the main menu.
        Emulator.hide();
        assertTrue(game.wasHidden);
        Emulator.show();
        Emulator.frames(3);
        assertFalse(game.wasHidden);
        assertFalse(game.paused);
        assertEquals(3, game.currentScreen);
    }
}
