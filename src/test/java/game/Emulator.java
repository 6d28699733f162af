package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs GameMidlet in MicroEmulator without a window (its Headless set-up, record stores in
 * memory) inside the test JVM, gives keys to it through the device's keypad and reads the
 * game's fields. The record stores live as long as the JVM, so they survive a restart.
 */
public final class Emulator {
    /**
     * Key codes of the default device's buttons; button() throws for a code no button reports.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;
    private static final DeviceEntry DEVICE = new DeviceEntry(
            "Default device", null, "org/microemu/device/default/device.xml", true, false);
    private static Common common;
    public static GameMidlet midlet;
    public static GameScreen game;
    private static Displayable hidden;

    /** Ends the running game, if any, then starts GameMidlet anew. */
    public static GameScreen start() throws Exception {
        if (common == null) {
            // Headless keeps its Common in the private field "emulator". It is made only once per
            // JVM, so the in-memory record stores it holds outlive every restart.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            common = (Common) f.get(new Headless());
        }
        // Ending the last game first keeps at most one GameScreen.run thread, which running()
        // relies on.
        stop();
        // "--rms memory" keeps records in memory. "--usesystemclassloader" loads the game from the
        // test class path, so the cast to GameMidlet works and the test sees the same fields as
        // the game.
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--usesystemclassloader", "game.GameMidlet")), DEVICE, J2SEDevice.class);
        common.initMIDlet(true);
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.screen;
        // Lets the event thread run what starting the MIDlet queued before a test reads the
        // screen.
        flush();
        return game;
    }

    /** Ends the game as its quit does (state 0), and waits for its thread to end. */
    public static void stop() throws Exception {
        if (midlet != null) {
            // The game's own loop ends on state 0. waitUntil fails the test if its thread still
            // runs after 5 s.
            midlet.state = 0;
            waitUntil(() -> !running(), 5000);
        }
        midlet = null;
        game = null;
        hidden = null;
    }

    /**
     * True while any thread is inside GameScreen.run; reading stack traces needs no handle to the
     * thread.
     */
    public static boolean running() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().equals("game.GameScreen") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearRecordStores() {
        if (common != null) {
            ((MemoryRecordStoreManager) common.getRecordStoreManager()).deleteStores();
        }
    }

    /** Press and release, through the device keypad, as a click on the phone does. */
    public static void press(int keyCode) throws Exception {
        keyDown(keyCode);
        keyUp(keyCode);
        // The game reads keys in its frame loop, so two frames pass before the next key can
        // arrive.
        frames(2);
    }

    public static void keyDown(int keyCode) throws Exception {
        // '\0' sends no character, only the key code.
        keypad().buttonPressed(button(keyCode), '\0');
        flush();
    }

    public static void keyUp(int keyCode) throws Exception {
        keypad().buttonReleased(button(keyCode), '\0');
        Thread.sleep(100); // the device sends keyReleased from a 50 ms timer
        flush();
    }

    /** Covers the game with another screen (hideNotify); show() puts it back (showNotify). */
    public static void hide() throws Exception {
        // Kept so show() can put back the very screen that was covered.
        hidden = display().getCurrent();
        display().setCurrent(new Form("Call"));
        flush();
    }

    public static void show() throws Exception {
        display().setCurrent(hidden);
        flush();
    }

    /** Waits for n more frames of the game. */
    public static void frames(int n) throws Exception {
        // Counts changes of frameCounter, not its value, so a skipped number still counts as one
        // frame.
        int last = game.frameCounter;
        long end = System.currentTimeMillis() + 10000;
        // Gives up without failing after 10 s or once the game has quit (state 0), so callers must
        // assert what they need afterwards.
        while (n > 0 && midlet.state != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(2);
            if (game.frameCounter != last) {
                last = game.frameCounter;
                n--;
            }
        }
    }

    /** Waits for the game to show this screen (currentScreen) with its items in place. */
    public static void screen(int id) throws Exception {
        waitUntil(() -> game.currentScreen == id && game.transitionPhase == 1 && game.menuBuilt == 1, 20000);
        frames(2);
    }

    /** Starts the game and goes through the language list and the sound question to the title. */
    public static GameScreen title() throws Exception {
        start();
        // Screen 11 is the language list and 23 the sound question; SELECT takes the highlighted
        // choice of each.
        screen(11);
        press(SELECT);
        screen(23);
        press(SELECT);
        waitUntil(() -> game.currentScreen == 2, 5000);
        frames(3);
        return game;
    }

    /** Starts the game and goes through the title to the main menu. */
    public static GameScreen mainMenu() throws Exception {
        title();
        press(SELECT);
        screen(3);
        return game;
    }

    /** Saves slot 1 with levels up to maxLevel open, then starts level n from the level select. */
    public static GameScreen level(int n, int maxLevel) throws Exception {
        // Empty stores make slot 1 (index 0) hold only the save below.
        clearRecordStores();
        mainMenu();
        game.resetSaveData();
        game.currentSlot = 0;
        game.currentInitials = "TST".toCharArray();
        game.levelNumber = (byte) n;
        game.maxLevel = (byte) maxLevel;
        // Saved before the slot list opens, because that list shows what the store holds.
        game.saveSlot();
        // Play, then slot 1, then the first item of screen 16 lead to the level select (19).
        choose(0);
        screen(13);
        choose(0);
        screen(16);
        choose(0);
        screen(19);
        // The level select opens on the saved level (selectedItem is levelNumber - 1), so SELECT
        // starts level n.
        playSelectedLevel();
        return game;
    }

    /** Selects the open level shown in the level select and waits until it is loaded. */
    public static void playSelectedLevel() throws Exception {
        press(SELECT);
        waitUntil(() -> game.levelReady == 1, 20000);
        frames(2);
    }

    /** Holds a key down for n frames of the game. */
    public static void hold(int keyCode, int n) throws Exception {
        keyDown(keyCode);
        frames(n);
        keyUp(keyCode);
    }

    /** Moves the selection of the menu on screen to this item and selects it. */
    public static void choose(int item) throws Exception {
        // The selection wraps at the end of the menu, so any item on it is reached; an item number
        // past the menu's end is never reached and this loop never ends.
        while (game.selectedItem != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    static Display display() {
        return Display.getDisplay(midlet);
    }

    static void flush() throws InterruptedException {
        // Each callSerially task runs only after the events queued before it. A second round also
        // covers events queued while the first ran. Nothing is waited for while the MIDlet has no
        // context.
        for (int i = 0; i < 2 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display().callSerially(done::countDown);
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("MicroEmulator's event thread is stuck");
            }
        }
    }

    /**
     * The condition is checked at least once and then every 10 ms. An AssertionError makes JUnit
     * report a timeout as a test failure.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + timeoutMillis + " ms");
            }
            Thread.sleep(10);
        }
    }

    private static J2SEInputMethod keypad() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    private static J2SEButton button(int keyCode) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getKeyCode() == keyCode) {
                return (J2SEButton) b;
            }
        }
        throw new IllegalArgumentException("no key " + keyCode);
    }
}
