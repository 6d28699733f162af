/*
 * Runs a MIDP platform game on one GameCanvas. run() calls paintFrame each frame. paintFrame first
 * loads sprite sheets, text tables and sounds one step per frame. After that it draws menu screens
 * through tick() or, on screen 0, loads a level in stages; during play it moves the player,
 * animates sprites and draws the scrolled tile map and HUD into a 128x149 area. Key events become
 * bitmasks through activeMap and pass through ring buffers into currentKeys and pressedKeys.
 * Sheets, texts and players sit in slot arrays loaded on demand, and saves go to record stores.
 * Shared scratch fields such as loopIndex, checkX and slotBase are overwritten by callees.
 */
package game;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * GameScreen - Main game canvas.
 * 
 * Runs the frame loop, manages the sound players, reads resource streams and
 * record stores, and draws wrapped text.
 */
public class GameScreen extends GameCanvas implements Runnable {
	/**
	 * Milliseconds the last frame took, measured by run() from frameStart; after a wait it is
	 * measured again, so it then includes the waiting time.
	 */
	public long frameTime;
	/**
	 * Target frame interval in milliseconds; run() waits out whatever part of it the frame did not
	 * use. paintFrame sets 0 while loading, 250 on the frame loading completes and 100 during
	 * play, and tick() sets 40 for menu screens.
	 */
	public long frameDelay;
	public long frameStart;
	public boolean suspended = false;
	/**
	 * Caption drawn right-aligned in the bottom 20-pixel band by tick() on a screen's first frame;
	 * null leaves that side empty.
	 */
	public StringBuffer rightLabel = null;
	/**
	 * Caption drawn left-aligned in the same bottom band; setCaptions sets both captions together.
	 */
	public StringBuffer leftLabel = null;
	public int tickCount = 0;
	public Graphics bufferGraphics;
	public Graphics screenGraphics;
	public int menuIndex = 0;
	public int menuOffset = 0;
	public int speedFactor = 1;
	/**
	 * Index of the sound group whose players are loaded, or -1 when none; init() starts it at -1,
	 * loadGroup sets it and unloadResources(false) clears it.
	 */
	public byte currentGroup;
	/**
	 * Set to 1 by every playSound call that gets past its early returns, whether or not playback
	 * actually started.
	 */
	public byte soundStarted = 0;
	public byte groupCount;
	/**
	 * Sound group table read by init(): the two bytes at 2g and 2g+1 combine as low + (high << 8)
	 * into the start of group g's entry, which holds a resource count followed by that many player
	 * slot ids.
	 */
	public byte[] groupTable;
	public byte soundTypeCount;
	/**
	 * Per player slot, an index into mimeTypes giving the content type used to create that slot's
	 * player.
	 */
	public byte[] soundTypes;
	/**
	 * Content type names read by init(), each stored zero-terminated in the sound index resource.
	 */
	public StringBuffer[] mimeTypes;
	/**
	 * Two shorts per sound: index 2s holds the byte offset of sound s inside its resource and
	 * index 2s+1 its length, which loadPlayer receives.
	 */
	public short[] soundOffsets;
	/**
	 * How many resources of currentGroup loadNextResource has loaded so far; unloadResources(true)
	 * sets it back to 0.
	 */
	public int loadedCount = 0;
	/**
	 * One Player per sound slot, null while the slot is not loaded; sized to the sound count by
	 * initPlayers.
	 */
	public Player[] players;
	/**
	 * Slot of the player last started by playSound, or -1; setVolume and stopActivePlayer act only
	 * on this slot.
	 */
	public int activePlayer;
	public int playerCount = 0;
	/**
	 * Font chosen by the last drawWrappedText call; static because that method is static, and also
	 * used for measuring when no Graphics is given.
	 */
	public static Font textFont;
	/**
	 * Widest line, in pixels, drawn by the last drawing pass of drawWrappedText; the measuring
	 * pass does not update it.
	 */
	public static int maxLineWidth;
	/**
	 * Substitution texts for the &N command in drawWrappedText: &N reads labels[N-1]. init() sizes
	 * it to 20, and menu screens fill the first entries before building items.
	 */
	public static StringBuffer[] labels;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public int[] tileColors;
	public int[] palette;
	/** Horizontal camera offset. */
	public int cameraX;
	/** Vertical camera offset. */
	public int cameraY;
	public int tileSize;
	public int layerCount;
	public int[] layerOffsets;
	public int[] layerWidths;
	public int[] layerHeights;
	public int[] layerSpeeds;
	/**
	 * Used by tick() to pick slideDirection, the side from which the next screen's menu items
	 * slide in.
	 */
	public Random random;
	public Random effectRandom;
	public int[] objectX;
	public int[] objectY;
	public int[] objectTypes;
	public int[] objectStates;
	public int[] objectTimers;
	public int[] objectFlags;
	public int[] objectFrames;
	public Image[] tileImages;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	public int scrollSpeed;
	public int scrollTarget;
	public int levelIndex;
	public int levelCount;
	public int score;
	public int highScore;
	public int lives;
	public int energy;
	public int timeLeft;
	/**
	 * Base frame id for walking right; drawPlayer adds playerFrame to it. Set together with the
	 * other bases by setPlayerFrames.
	 */
	public int walkRightFrame;
	public int combo;
	/**
	 * For each of the 14 sprite sheets, the slot in spriteSheets and the frame tables that holds
	 * it, or -1 when the sheet is not loaded.
	 */
	public byte[] sheetSlots;
	public byte[] collisionData;
	public byte[] triggerData;
	public int imageWidth;
	public int imageHeight;
	/**
	 * Wrapping tile buffer of tileCol by tileRow 8-pixel cells (136x160 pixels); drawTile writes
	 * cells into it and paintMapBuffer copies it to the screen.
	 */
	public Image backBuffer;
	public Graphics backBufferGraphics;
	public Image[] spriteImages;
	public int volumeLevel = 80;
	public byte difficulty;
	public int[] frameOffsets;
	public byte[] animData;
	public byte heroState;
	public byte heroDirection;
	public byte heroFrame;
	public byte heroAnim;
	public byte jumpPhase;
	public byte fallSpeed;
	public byte heroFlags;
	public byte heroTimer;
	public int heroX;
	public byte heroWidth;
	public short heroY;
	public short heroSpeedX;
	public short heroSpeedY;
	public short heroHeight;
	public byte[] enemyTypes;
	public byte[] enemyStates;
	public short[] enemyPositions;
	public byte[] enemyFrames;
	public byte[] enemyTimers;
	public byte enemyCount;
	public byte entityTile;
	public byte bossHealth;
	public byte bossFrame;
	public byte bossTimer;
	public byte shotCount;
	public byte shotDelay;
	public byte keyCount;
	public byte coinCount;
	public int totalCoins;
	/** Remaining ammunition. */
	public byte ammo;
	public short fuel;
	public byte weapon;
	public byte shieldTimer;
	public int[] shotData;
	public short[] shotX;
	public short[] shotY;
	public short[] shotSpeedX;
	public short[] shotSpeedY;
	public short[] itemX;
	public short[] itemY;
	public short[] itemTypes;
	public short spawnTimer;
	public byte[] itemStates;
	/**
	 * Counts drop records placed while loadLevel scans the sprites; each type 262144 sprite
	 * positions the next drop record.
	 */
	public byte dropIndex;
	public byte checkpoint;
	public int checkpointX;
	public byte dialogIndex;
	public byte dialogLine;
	public byte dialogPage;
	public byte dialogSpeaker;
	public byte dialogTimer;
	public byte npcIndex;
	public byte npcState;
	public byte menuPage;
	public byte menuSelection;
	public byte menuCount;
	public byte optionIndex;
	public byte soundEnabled;
	public byte vibrationEnabled;
	/**
	 * The screen shown before currentScreen, recorded by tick() when a fade-out completes; screens
	 * 11 and 16 branch on it to decide where back or confirm leads.
	 */
	public byte lastScreen;
	public int transitionTimer;
	public int fadeLevel;
	public int splashTimer;
	public int keyState;
	public int keyPressed;
	public int keyReleased;
	public int keyRepeat;
	public int lastKey;
	public int keyDelay;
	public int pointerX;
	public int pointerY;
	public int loadStep;
	public byte pendingState = -1;
	public byte pauseState = 0;
	public byte confirmState = 0;
	public byte effectType;
	public byte effectFrame;
	public byte effectTimer;
	public byte shakeTimer;
	public int shakeX;
	public int shakeY;
	public int effectX;
	public int effectY;
	public int targetX;
	public int targetY;
	public short timeCounter;
	public byte rank;
	public byte stageIndex;
	public byte stageCount;
	public byte worldIndex;
	public byte worldCount;
	public int bestTime;
	public int elapsedTime;
	public int pauseTime;
	public int scoreBonus = 0;
	public int barWidth = 64;
	public int barDelay = 150;
	public byte musicEnabled = 1;
	public byte effectsEnabled = 1;
	public byte languageIndex;
	public byte languageCount;
	public byte unlockedLevels = 0;
	public int textScroll = 0;
	public byte[] saveData;
	public short[][] frameRects;
	public short[][] frameAnchors;
	public short[][] animDelays;
	public short[][] collisionBoxes;
	public short[][] attackBoxes;
	public Image[] fontImages;
	/**
	 * Clip rectangle that drawSprite trims frames against by hand; set through setClip and
	 * separate from the Graphics clip.
	 */
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int textIndex = 0;
	/**
	 * Language index used by loadTextSlot to pick which of the five per-language entries to read;
	 * changed through setLanguage.
	 */
	public byte language;
	public byte[] stateFlags;
	public StringBuffer[][] texts;
	public int[][] highScores;
	public int highScoreCount = 0;
	public byte nameCursor = 0;
	public byte nameChar = 0;
	public byte nameLength = 0;
	public int scale = 2;
	public int sequenceIndex = 0;
	public int sequenceLength;
	public int sequenceTimer;
	public byte cheatIndex = 0;
	public int[] cheatCodes = {655360, 655361, 655362};
	public int cheatProgress = 0;
	public int inputCode;
	public char[] nameChars;
	public char[] alphabet;
	public int alphabetIndex;
	public byte volumeStep = 1;
	public byte demoMode = 0;
	public int demoTimer = 0;
	public byte firstRun = 1;
	public byte tutorialStep = 0;
	public byte showHints = 1;
	public byte hintIndex;
	public byte achievementIndex = 0;
	public byte achievementCount = 0;
	public byte rewardType = 0;
	public int rewardTimer = 0;
	public int rewardValue = 0;
	public int messageTimer;
	public StringBuffer messageText;
	public int messageX;
	public int messageY;
	public int[] messageColors;
	public int zoomX = 1;
	public int zoomY = 1;
	public int rotation = 0;
	public int rotationSpeed = 0;
	public int[] starX;
	public int[] starY;
	public Image[] backgroundImages;
	public int[] backgroundX;
	public int[] backgroundY;
	public int backgroundSpeed = 2;
	public int[] particleData;
	public int particleCount;
	public int particleTimer;
	public int softKeyMode = 0;
	public int leftSoftKey = -1;
	public int rightSoftKey = -1;
	public int centerSoftKey = -1;
	public int repaintFlags = 0;
	public int redrawTimer = 0;
	public byte orientation;
	public int lastFrameTime;
	/**
	 * Owning MIDlet; run() loops while its state field is nonzero and then destroys it, and the
	 * quit prompt in tick() sets that state to 0.
	 */
	private GameMidlet midlet;
	public boolean initialized = false;

	/**
	 * Main game thread loop.
	 * Renders a frame while the screen is shown and waits out the rest of the
	 * frame interval. Runs until the MIDlet's run state becomes 0, then stops
	 * the sounds and exits.
	 */
	public void run() {
		int frameCounter = 0;
		// Switches the canvas to full-screen mode before the frame loop begins drawing.
		setFullScreenMode(true);
		// GameCanvas.getGraphics gives a Graphics for the off-screen buffer; the same object is
		// reused every frame and flushGraphics copies the buffer to the display.
		Graphics graphics = getGraphics();
		// Loop while game is running (state != 0)
		while ((this.midlet.state != 0)) {
			// Only render if screen is currently shown (not paused)
			if (this.isShown()) {
				// Record frame start time for FPS control
				this.frameStart = System.currentTimeMillis();
				// Update and draw one frame
				this.paintFrame(graphics);
				// Flush graphics buffer to screen
				this.flushGraphics();
				// Calculate time taken for this frame
				this.frameTime = System.currentTimeMillis() - this.frameStart;
				// Frame rate limiter: if frame finished too fast, wait for the rest of the interval
				if (this.frameTime < this.frameDelay) {
					// An interruption of the wait is caught here, and the frame simply goes on
					// early.
					try {
						synchronized (this) {
							// Waiting on this object's monitor with a timeout uses up the rest of
							// the interval; wait requires holding the monitor, which is why the
							// synchronized block is there. Example: frameDelay 100 and a 30 ms
							// frame wait 70 ms.
							this.wait(this.frameDelay - this.frameTime);
						}
						// Update frame time after waiting
						this.frameTime = System.currentTimeMillis() - this.frameStart;
					} catch (Exception e) {
					}
				}
			}
			// Yield CPU to other threads
			Thread.yield();
		}
		// Game stopped - clean up audio
		this.stopAllSounds();
		// Exit application
		this.midlet.destroyApp(false);
		// destroyApp(false) runs the MIDlet's own cleanup first; notifyDestroyed then tells the
		// platform the MIDlet has finished.
		this.midlet.notifyDestroyed();
	}

	/**
	 * Set the two caption texts.
	 * 
	 * @param left  first caption
	 * @param right second caption
	 */
	public void setCaptions(StringBuffer left, StringBuffer right) {
		// Stores the buffers themselves, not copies, so later changes to them appear in the
		// captions.
		this.leftLabel = left;
		this.rightLabel = right;
	}

	/**
	 * Change the text language.
	 * 
	 * Drops the loaded text tables and loads them again in the new language,
	 * unless it is already active.
	 * 
	 * @param index Language index
	 */
	public void setLanguage(int index) {
		// Compares with the stored byte, so asking for the language already in use keeps the
		// loaded tables.
		if (this.language != index) {
			// The tables are dropped before the language changes; textSlots is kept, so
			// loadAllText then reloads every table that had a slot, now in the new language.
			this.releaseTextTables(); // Drop the old texts
			this.language = (byte) index; // Set new language
			this.loadAllText(); // Load the texts again
		}
	}

	/**
	 * Get number of sound resources in the current group.
	 * 
	 * @return Number of resources to load (0 if no group is active)
	 */
	public int getGroupResourceCount() {
		if (this.currentGroup == -1)
			return 0;
		// The group's entry starts at the address stored at 2*group, and its first byte is the
		// count. Example: bytes 10 and 0 at index 2g make the entry start at index 10, so
		// groupTable[10] is returned.
		int addr = (this.groupTable[(this.currentGroup << 1)] + (this.groupTable[(this.currentGroup << 1) + 1] << 8));
		return this.groupTable[addr];
	}

	/**
	 * Load next resource of the current group.
	 * 
	 * Resources are loaded one at a time to avoid blocking.
	 * Returns true when all resources are loaded.
	 * 
	 * @return true when all resources have been loaded
	 */
	public boolean loadNextResource() {
		if (this.currentGroup == -1)
			return true; // No group - nothing to load
		// The same address lookup as getGroupResourceCount; it is done on every call because only
		// loadedCount is kept between calls.
		int groupAddr = (this.groupTable[(this.currentGroup << 1)] + (this.groupTable[(this.currentGroup << 1) + 1] << 8));
		int loadIndex = this.loadedCount; // Current resource index
		// Resource ids follow the count byte, so entry loadedCount of the group sits at groupAddr
		// + 1 + loadedCount.
		byte resourceId = this.groupTable[groupAddr + 1 + loadIndex]; // Get
																			// resource
																			// ID
		try {
			// A new stream is opened for each resource and positioned by skipping to the sound's
			// offset; it is handed to the player and not closed here.
			InputStream stream = this.getClass().getResourceAsStream("S0");
			stream.skip(this.soundOffsets[(resourceId << 1)]);
			this.loadPlayer(resourceId, stream,
					this.soundOffsets[1 + (resourceId << 1)]);
			// The counter advances only when loadPlayer returns normally; after a failure it is
			// unchanged, so the next call tries the same resource again.
			this.loadedCount++;
		} catch (Exception e) {
		}
		// Return true if all resources loaded
		return (this.loadedCount == this.getGroupResourceCount());
	}

	/**
	 * Load all resources of a group.
	 * 
	 * Unloads the currently loaded group, then loads all resources of the new one.
	 * 
	 * @param groupIndex The group index to load
	 */
	public void loadGroup(int groupIndex) {
		// Already loaded this group - nothing to do
		if (this.currentGroup == groupIndex)
			return;
		// Invalid group - don't load
		if (groupIndex >= this.groupCount)
			return;
		// Currently loaded - unload first
		if (this.currentGroup != -1)
			this.unloadResources(false);
		// Get resource list for new group
		int groupAddr = (this.groupTable[groupIndex << 1]
				+ (this.groupTable[(groupIndex << 1) + 1] << 8));
		// Loads the whole group in one call, unlike loadNextResource. An exception ends the loop
		// at the failing resource, and the group is still marked current afterwards.
		try {
			int resourceIndex = 0;
			// First entry is the count of resources in this group
			for (int remaining = this.groupTable[groupAddr++]; remaining > 0; remaining--) {
				// Get resource ID
				byte resourceId = this.groupTable[groupAddr++];
				// Load resource from file
				InputStream stream = this.getClass().getResourceAsStream(
						"S0");
				// Each resource gets its own stream, skipped to the offset held at index 2*id of
				// soundOffsets.
				stream.skip(this.soundOffsets[(resourceId << 1)]);
				// loadPlayer leaves slots that already hold a player as they are, so a player that
				// is still present is not created again.
				this.loadPlayer(resourceId, stream,
						this.soundOffsets[1 + (resourceId << 1)]);
			}
		} catch (Exception e) {
		}
		// Update current group
		this.currentGroup = (byte) groupIndex;
	}

	/**
	 * Unload current resources.
	 * 
	 * Stops all sounds and closes the players of the current group.
	 * 
	 * @param keepStructure If true, keep the group and reset the load counter
	 *                       If false, clear the current group
	 */
	public void unloadResources(boolean keepStructure) {
		// Nothing loaded - nothing to unload
		if (this.currentGroup == -1)
			return;
		// Mute and stop playback on both channels
		this.setVolume(0, 0);
		this.setVolume(1, 0);
		// The active player is muted and stopped before any slot is closed. The first
		// stopActivePlayer call sets activePlayer to -1, so the second call returns at once.
		this.stopActivePlayer(0);
		this.stopActivePlayer(1);
		// Get resource list for current group
		int groupAddr = (this.groupTable[this.currentGroup << 1]
				+ (this.groupTable[(this.currentGroup << 1) + 1] << 8));
		// Reads the count byte and moves past it to the ids.
		int remaining = this.groupTable[groupAddr++]; // Count of resources
		// Close each player of the group
		while (remaining != 0) {
			// closePlayer takes each player back through PREFETCHED and REALIZED to CLOSED and
			// empties its slot.
			this.closePlayer(this.groupTable[groupAddr++]);
			remaining--;
		}
		// With keepStructure true the group stays current and loadedCount restarts at 0, so
		// loadNextResource can load the same group again from its first resource.
		if (keepStructure == false)
			this.currentGroup = -1;
		else
			this.loadedCount = 0; // Keep group but reset resource counter
	}

	/**
	 * Allocate player array for sound system.
	 * 
	 * @param unused Unused parameter
	 * @param count  Number of players to allocate
	 */
	public void initPlayers(int unused, int count) {
		// A count of zero or less returns before anything is allocated, leaving any existing array
		// and playerCount unchanged.
		if (count <= 0)
			return;
		// Create array to hold all sound players
		this.players = new Player[count];
		this.playerCount = count;
		this.activePlayer = -1; // No player currently active
		// Initialize all players to null (not loaded)
		for (int index = 0; index < this.playerCount; index++)
			this.players[index] = null;
	}

	/**
	 * Load audio resource as Player.
	 * 
	 * Only loads if the player slot is empty.
	 * 
	 * @param slotIndex Player slot
	 * @param stream    Input stream to load from
	 * @param length    Stream size (unused)
	 */
	public void loadPlayer(int slotIndex, InputStream stream, int length)
			throws Exception {
		// Only load if slot doesn't already have a player
		if (this.players[slotIndex] == null) {
			// Create Player from stream using its content type
			this.players[slotIndex] = Manager.createPlayer(stream,
					this.mimeTypes[this.soundTypes[slotIndex]].toString());
			// The state is polled after realize(), yielding to other threads, until the player
			// reports REALIZED; only then does the method return.
			this.players[slotIndex].realize();
			// Wait for REALIZED state (200)
			while (this.players[slotIndex].getState() != Player.REALIZED) {
				Thread.yield();
			}
		}
	}

	/**
	 * Play a sound with looping and volume.
	 * 
	 * @param soundId  Player slot to play
	 * @param channel  Channel number passed to the stop and volume calls
	 * @param volume   Volume to set (0 = do not play)
	 * @param loops    Loop count for the player
	 */
	public void playSound(int soundId, int channel, int volume, int loops) {

		// Skip if no sounds are loaded
		if (this.players == null)
			return;
		// Skip if sound is muted (volume 0)
		if (volume == 0)
			return;
		// Invalid sound ID
		if (soundId > this.playerCount)
			return;
		// Sound resource not loaded
		if (this.players[soundId] == null)
			return;
		try {
			// Switching to another sound stops and deallocates the previous active player before
			// prefetching this one. Replaying the active sound only stops it, which leaves it
			// PREFETCHED for the wait below.
			if ((soundId != this.activePlayer)) {
				// Stop the currently active player
				this.stopActivePlayer(channel);
				// Prefetch audio for fast playback
				this.players[soundId].prefetch();
			} else {
				// Same sound already active - just stop it
				this.players[soundId].stop();
			}
			// Wait for player to reach PREFETCHED state (300)
			while (this.players[soundId].getState() != Player.PREFETCHED) {
				Thread.yield();
			}
			// The loop count is set while the player is PREFETCHED rather than STARTED, since
			// MMAPI rejects setLoopCount on a started player.
			this.players[soundId].setLoopCount(loops);
			// Start playback
			this.players[soundId].start();
			// Wait for player to reach STARTED state (400)
			while (this.players[soundId].getState() != Player.STARTED) {
				Thread.yield();
			}
			// Recorded only after the STARTED wait, so activePlayer names a player that reached
			// STARTED.
			this.activePlayer = soundId;
			// Scales the caller's volume for VolumeControl's 0-100 level range; a volume of 1, as
			// stored in soundVolume, gives level 99.
			this.setVolume(channel, volume * 99);
		} catch (Exception e) {
			// After any failure no player counts as active, so later setVolume and
			// stopActivePlayer calls return without doing anything.
			this.activePlayer = -1;
		}
		// Mark that a sound was started
		this.soundStarted = 1;
	}

	/**
	 * Set volume of the active player.
	 * 
	 * @param channel Channel number (unused)
	 * @param volume  Volume level, 0 = muted
	 */
	public void setVolume(int channel, int volume) {
		// No sounds loaded
		if (this.players == null)
			return;
		// No player active
		if (this.activePlayer == -1)
			return;
		// Player slot empty
		if (this.players[this.activePlayer] == null)
			return;
		// getControl returns null when the player has no VolumeControl; the exception from using
		// it is caught and the level is left as it was.
		try {
			// Get volume control from active player
			VolumeControl control = (VolumeControl) this.players[this.activePlayer]
					.getControl("VolumeControl");
			// Mute is set on every call, so a later nonzero volume also clears an earlier mute
			// before the new level is applied.
			if (volume == 0)
				// Mute if volume is 0
				control.setMute(true);
			else
				// Unmute if volume > 0
				control.setMute(false);
			control.setLevel(volume);
		} catch (Exception e) {
		}
	}

	/**
	 * Close a player to free memory.
	 * 
	 * Stops playback, deallocates and closes the player, waiting for each
	 * state change. Slot is set to null after closing.
	 * 
	 * @param slotIndex Player slot to close
	 */
	public void closePlayer(int slotIndex) {
		// No players allocated
		if (this.players == null)
			return;
		// Each step waits for its state change before the next state is tested, so a STARTED
		// player goes through stop, deallocate and close in this single call.
		try {
			// Only unload if slot has a player
			if (this.players[slotIndex] != null) {
				// If player is playing (STARTED state), stop it
				if (this.players[slotIndex].getState() == Player.STARTED) {
					this.players[slotIndex].stop();
					// Wait for PREFETCHED state
					while (this.players[slotIndex].getState() != Player.PREFETCHED) {
						Thread.yield();
					}
				}
				// If player is prefetched, deallocate it
				if (this.players[slotIndex].getState() == Player.PREFETCHED) {
					this.players[slotIndex].deallocate();
					// Wait for REALIZED state
					while (this.players[slotIndex].getState() != Player.REALIZED) {
						Thread.yield();
					}
				}
				// If player is realized, close it to free resources
				if (this.players[slotIndex].getState() == Player.REALIZED) {
					this.players[slotIndex].close();
					// Wait for CLOSED state (0)
					while (this.players[slotIndex].getState() != Player.CLOSED) {
						Thread.yield();
					}
				}
				// Set player slot to null (frees memory)
				this.players[slotIndex] = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stop the active player.
	 * 
	 * @param channel Channel number (unused)
	 */
	public void stopActivePlayer(int channel) {
		// No sounds loaded
		if (this.players == null)
			return;
		// No player active
		if (this.activePlayer == -1)
			return;
		// Unlike closePlayer this stops at REALIZED, so playSound can prefetch and start the same
		// player again without recreating it. activePlayer is cleared afterwards even when one of
		// the calls throws.
		try {
			// Only stop if player exists
			if (this.players[this.activePlayer] != null) {
				// If player is playing (STARTED state), stop it
				if (this.players[this.activePlayer].getState() == Player.STARTED) {
					this.players[this.activePlayer].stop();
					// Wait for PREFETCHED state
					while (this.players[this.activePlayer].getState() != Player.PREFETCHED) {
						Thread.yield();
					}
				}
				// If player is prefetched, deallocate to free resources
				if (this.players[this.activePlayer].getState() == Player.PREFETCHED) {
					this.players[this.activePlayer].deallocate();
					// Wait for REALIZED state
					while (this.players[this.activePlayer].getState() != Player.REALIZED) {
						Thread.yield();
					}
				}
			}
		} catch (Exception e) {
		}
		// Clear active player ID
		this.activePlayer = -1;
	}

	/**
	 * Mute and stop sound playback.
	 */
	public void stopAllSounds() {
		// Set both channels to 0 volume
		this.setVolume(0, 0);
		this.setVolume(1, 0);
		// Stop both channels
		this.stopActivePlayer(0);
		// The second call finds activePlayer already -1 and returns, so only one player is ever
		// affected.
		this.stopActivePlayer(1);
	}

	/**
	 * Convert signed byte to unsigned integer (0-255).
	 */
	public static int toUnsigned(byte value) {
		// Adding 256 and masking with 0xFF maps -128..-1 to 128..255 and leaves 0..127 unchanged.
		// Example: -1 gives 255.
		return (value + 256) & 0xFF;
	}

	/**
	 * Read 32-bit integer from byte array (little-endian).
	 * 
	 * @param buffer   Byte array to read from
	 * @param position Starting position in buffer
	 * @return 32-bit integer value
	 */
	public static int getInt(byte[] buffer, int position) {
		// Read bytes in little-endian format (least significant first)
		int low = buffer[position++];
		// Negative bytes are lifted by 256 so sign extension cannot fill the higher bits. Example:
		// 0xFF, read as -1, becomes 255.
		if (low < 0)
			low = 256 + low;
		int second = buffer[position++];
		if (second < 0)
			second = 256 + second;
		int combined = low | (second << 8);
		int third = buffer[position++];
		if (third < 0)
			third = 256 + third;
		// The fourth byte is shifted by 24 without masking, so its top bit becomes the sign of the
		// result. Example: bytes 21, 0, 0, 0 give 21, the header value saveSlot writes.
		return combined | (third << 16) | (buffer[position] << 24);
	}

	/**
	 * Write 32-bit integer to byte array (little-endian).
	 * 
	 * @param value    Integer value to write
	 * @param buffer   Byte array to write to
	 * @param position Starting position in buffer
	 * @return New position after writing (position + 4)
	 */
	public static int putInt(int value, byte[] buffer, int position) {
		// Write as 4 bytes in little-endian format (least significant first)
		buffer[position++] = ((byte) (value & 0xff));
		// Each byte is masked and cast in turn, so 21 is written as 21, 0, 0, 0, the order getInt
		// reads back.
		buffer[position++] = ((byte) ((value >> 8) & 0xff));
		buffer[position++] = ((byte) ((value >> 16) & 0xff));
		buffer[position++] = ((byte) ((value >> 24) & 0xff));
		// Returns the index just past the fourth byte, so further writes can continue from there.
		return position;
	}

	/**
	 *
	 * @param name the name of the desired resource
	 * @return the desired resource as inputStream
	 */
	public InputStream openResource(String name) {
		// Load resource as input stream from JAR
		return this.getClass().getResourceAsStream(name);
	}

	/**
	 * @param stream the inputStream which should be read
	 * @return the next byte of the desired inputStream
	 */
	public static byte readByte(InputStream stream) {
		try {
			// The int from read is narrowed to a byte: 0..255 become -128..127, and the
			// end-of-stream value -1 stays -1.
			return (byte) stream.read();
		} catch (Exception e) {
			// Return -1 if read fails
			return -1;
		}
	}

	/**
	 * @param stream the inputStream which should be read
	 * @return the next 2 bytes of the desired inputStream as short
	 */
	public static short readShort(InputStream stream) {
		// Little-endian: the first byte fills bits 0-7 and the second is OR-ed in shifted by 8.
		// Example: 0x34 then 0x12 give 0x1234. An end-of-stream -1 sets all bits of the value.
		short value = 0;
		try {
			// Read 2 bytes in little-endian format
			value = (short) stream.read();
			// Read second byte and shift
			value |= stream.read() << 8;
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * @param stream the inputStream which should be read
	 * @return the next 4 bytes of the desired inputStream as integer
	 */
	public static int readInt(InputStream stream) {
		int value = 0;
		try {
			// Same little-endian order over four bytes, and the fourth byte's top bit becomes the
			// sign. Example: 0x10, 0x00, 0x0A, 0x00 give 0x000A0010, which is 655376.
			value = stream.read();
			value |= stream.read() << 8;
			value |= stream.read() << 16;
			value |= stream.read() << 24;
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * @param stream   the inputStream which should be read
	 * @param target   the buffer which should be filled with the next
	 *                 length bytes of the desired inputStream
	 * @param position position of the first element of the array which should be filled
	 * @param length   number of bytes which should be read from the inputStream
	 */
	public static void readBytes(InputStream stream, byte[] target,
			int position, int length) {
		// position advances by one per element; reads past the end of the stream store -1 for each
		// remaining element.
		try {
			// Read length bytes
			for (int index = 0; index < length; index++)
				target[position++] = readByte(stream);
		} catch (Exception e) {
		}
	}

	/**
	 * @param stream   the inputStream which should be read
	 * @param target   the buffer which should be filled with the next
	 *                 length shorts of the desired inputStream
	 * @param position position of the first element of the array which should be filled
	 * @param length   number of shorts which should be read from the
	 *                 inputStream
	 */
	public static void readShorts(InputStream stream, short[] target,
			int position, int length) {
		try {
			// Each element takes two bytes through readShort; past the end of the stream the
			// remaining elements become -1.
			for (int index = 0; index < length; index++)
				target[position++] = readShort(stream);
		} catch (Exception e) {
		}
	}

	/**
	 * @param stream   the inputStream which should be read
	 * @param target   the buffer which should be filled with the next
	 *                 length 4-byte integers of the desired inputStream
	 * @param position position of the first element of the array which should be filled
	 * @param length   number of 4-byte integers which should be read from the
	 *                 inputStream
	 */
	public static void readInts(InputStream stream, int[] target, int position,
			int length) {
		try {
			// Each element takes four bytes through readInt; past the end of the stream the
			// remaining elements become -1.
			for (int index = 0; index < length; index++)
				target[position++] = readInt(stream);
		} catch (Exception e) {
		}
	}

	/**
	 * skip the next count bytes in the desired inputStream
	 *
	 * @param stream desired inputStream of one datafile
	 * @param count  bytes to skip
	 * @return number of skipped bytes or -1 if an error occurred
	 */
	public static int skipBytes(InputStream stream, int count) {
		try {
			// InputStream.skip may skip fewer bytes than requested; the count actually skipped is
			// returned.
			return (int) stream.skip(count);
		} catch (Exception e) {
			// Return -1 if skip fails
			return -1;
		}
	}

	/**
	 * @param stream the inputStream which should be closed
	 */
	public static void closeStream(InputStream stream) {
		try {
			// Exceptions from close are swallowed, including the NullPointerException raised for a
			// null stream.
			stream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * saves length bytes of data in the record store
	 *
	 * @param name        of the desired record store, where the bytes should be stored
	 * @param recordIndex the zero-based index of the record
	 * @param length      number of bytes
	 * @param data        the bytes to store
	 * @return number of stored bytes or -1 if an error occurred
	 */
	public static int saveRecord(String name, int recordIndex, int length,
			byte[] data) {
		RecordStore store = null;
		int result = -1;
		// RecordStore ids start at 1, so the zero-based index is shifted by one.
		recordIndex++;
		try {
			// Opens the store, creating it when it does not exist yet.
			store = RecordStore.openRecordStore(name, true);
			// Add empty records if store is too small
			for (int count = store.getNumRecords(); count < recordIndex; count++)
				store.addRecord(null, 0, 0);
			// The free space plus the bytes the record already uses must cover the new length;
			// otherwise -1 is returned and the record keeps its old content.
			if (store.getSizeAvailable()
					+ store.getRecordSize(recordIndex) < length) {
				store.closeRecordStore();
				return -1;
			}
			// setRecord replaces the whole record with data[0..length).
			store.setRecord(recordIndex, data, 0, length);
			result = length;
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException e) {
			result = -1;
		}
		return result;
	}

	/**
	 * read a record from the record store
	 *
	 * @param name        record store, where the bytes are stored
	 * @param recordIndex the zero-based index of the record
	 * @return the record bytes, or null if missing or on error
	 */
	public static byte[] loadRecord(String name, int recordIndex) {
		RecordStore store = null;
		byte[] record = null;
		recordIndex++;
		try {
			// createIfNecessary is false, so a missing store throws RecordStoreNotFoundException,
			// a RecordStoreException, and null is returned.
			store = RecordStore.openRecordStore(name, false);
			// Asking for a record past the last id returns null rather than throwing.
			if (store.getNumRecords() < recordIndex) {
				store.closeRecordStore();
				return null;
			}
			// getRecord returns a new array holding the record's bytes.
			record = store.getRecord(recordIndex);
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException e) {
			record = null;
		}
		return record;
	}

	
	/**
	 * Draws text at offsets -1 to +1 in both X and Y axes (9 total draws),
	 * used as an outline behind the main text.
	 * 
	 * @param text - the String that should be written
	 * @param graphics - the graphics object, where the String should be written
	 * @param x - the X coordinate of the String
	 * @param y - the Y coordinate of the String
	 * @param anchor - the anchor for the String
	 */
	public static void drawOutline(String text, Graphics graphics,
			int x, int y, int anchor) {
		// Draw text at all offsets in 3x3 grid around position
		for (int offsetX = -1; offsetX < 2; offsetX++)
			for (int offsetY = -1; offsetY < 2; offsetY++)
				graphics
						.drawString(text, x + offsetX, y
								+ offsetY, anchor);
	}

	/**
	 * Draw text with word wrapping, outline and inline commands.
	 * 
	 * @param text Text to render (supports &N label substitution and @ line breaks)
	 * @param graphics Graphics object for rendering (null = measure only)
	 * @param x X coordinate for text anchor
	 * @param y Y coordinate for initial vertical position
	 * @param anchor Anchor point for alignment
	 * @param face Font face
	 * @param style Font style
	 * @param size Font size
	 * @param lineHeight Vertical distance between lines
	 * @param maxWidth Maximum pixel width before wrapping
	 * @param color Text color (RGB format: 0xRRGGBB)
	 * @param flags Rendering flags: bit 0 = draw outline, bit 1 = center vertically around y
	 * @param outlineColor Color of the outline
	 * @return Y position after the last line
	 */
	public static int drawWrappedText(StringBuffer text, Graphics graphics, int x,
			int y, int anchor, int face, int style, int size, int lineHeight,
			int maxWidth, int color, int flags, int outlineColor) {
		// Convert text to String for manipulation
		String workString = text.toString();
		// Select font and apply to graphics
		textFont = Font.getFont(face, style, size);
		// With null graphics the call only measures: it returns the y after the last line, which
		// createMenuItem and updateMenu use as the text height by passing y = 0.
		if (graphics != null)
			graphics.setFont(textFont);
		// Initialize variables for text rendering loop
		String currentLine = "";
		// charIndent counts characters consumed (flushed words, '@' marks and '&' commands) and
		// ends the loop once it reaches textLength; charCounter is the index in workString where
		// the next word starts; wordEnd is the index of the space that ends that word.
		int charIndent = 0, charCounter = 0, wordEnd = 0;
		int textLength = workString.length();
		StringBuffer lineBuffer = new StringBuffer();// Accumulates current line
		maxLineWidth = 0; // Reset maximum line width
		// Bit 1 of flags makes a measuring pass that starts at y 0; its final y is the block
		// height, and the second pass then starts half that height above initialY. Example: three
		// lines of height 16 end at 48, so drawing starts at initialY - 24.
		int initialY = y; // Remember starting Y for the measuring pass
		// If flags bit 1 set, this is a measuring pass
		if ((flags & 2) != 0)
			y = 0;// Start measurement from Y=0
		// Main text rendering/wrapping loop continues until all text processed
		while (charIndent < textLength) {
			// Find next word boundary (space character) to avoid breaking mid-word
			wordEnd = workString.indexOf(" ", charCounter);
			// Without a later space the word runs to the end of the text.
			if (wordEnd == -1)// No more spaces found - use remaining text
				wordEnd = workString.length() - 1;
			// Example: 'AB CD' with charCounter 0 takes 'AB ' (indices 0 to 2); the next pass
			// starts at 3.
			currentLine = workString.substring(charCounter, wordEnd + 1);
			// '@' = line break command (forces new line at exact point)
			int labelIndex = currentLine.indexOf("@");
			if (labelIndex != -1) {
				// Found '@' - keep the part before it
				currentLine = currentLine.substring(0, labelIndex);
				// The '@' itself counts as one consumed character.
				charIndent++;
			}
			// '&' = label substitution command (replaces with stored text)
			else if (currentLine.indexOf("&") != -1) {
				// Parse label ID from the digits after '&'
				int labelId = 0;
				// cmdLength starts at 1 to skip the '&'; it ends as the command's length, which is
				// cut from workString below.
				int cmdLength = 1;
				while (cmdLength < currentLine.length()) {
					// Each character after the '&' to the end of the word is added as a decimal
					// digit, worked out as the character minus 48 ('0').
					labelId = 10 * labelId
							+ (currentLine.charAt(cmdLength) - 48);
					cmdLength++;
				}
				// Get label text and insert it into workString
				String labelString = labels[labelId - 1].toString();
				// The command is cut out and the label text spliced in at charCounter, so the next
				// pass reads the label as ordinary words.
				workString = new StringBuffer()
						.append(workString.substring(0, charCounter))
						.append(labelString)
						.append(workString.substring(charCounter + cmdLength))
						.toString();
				// charIndent counts the command as consumed and textLength grows by the label's
				// length, so the loop keeps running until the inserted text is used up too.
				charIndent += cmdLength;
				textLength += labelString.length();
				currentLine = "";// Label text is read on the next pass
			} else
				charCounter += currentLine.length();
			// Flush the line when the word would exceed the maximum width,
			// the text is used up, or a line break was found
			if ((textFont.stringWidth(currentLine + lineBuffer.toString())
					+ lineBuffer.length() * 0 > maxWidth)
					|| (charIndent + lineBuffer.length() >= textLength)
					|| labelIndex != -1) {
				// A line that ends at '@' keeps the text before the '@' when it fits within
				// maxWidth and then moves past the '@'. Either way currentLine is cleared, so
				// nothing is carried into the next line.
				if (labelIndex != -1) {
					// Keep the text before '@' on this line if it fits
					if (textFont.stringWidth(currentLine + lineBuffer.toString())
							+ lineBuffer.length() * 0 < maxWidth) {
						lineBuffer.append(currentLine);
						charCounter += labelIndex + 1;
					}
					currentLine = "";
				}
				// Only draw outside the measuring pass
				if ((flags & 2) == 0) {
					if (graphics != null) {
						int alignOffset = 0;
						if ((anchor & 1) != 0)
							alignOffset = (lineBuffer.length() * 0) >> 1;
						// Draw outline (flag bit 0 set)
						if ((flags & 1) != 0) {
							// The outline colour is set first and the text colour after it, so the
							// main text lands on top of the nine offset copies drawn by
							// drawOutline.
							graphics.setColor(outlineColor);
							drawOutline(lineBuffer.toString(), graphics, x
									- alignOffset, y, anchor);
						}
						// Draw actual text at no offset
						graphics.setColor(color);
						graphics.drawString(lineBuffer.toString(), x
								- alignOffset, y, anchor);
					}
					// Track maximum line width
					int lineWidth = textFont.stringWidth(lineBuffer.toString())
							+ lineBuffer.length() * 0;
					// Keeps the widest line drawn so far in the static maxLineWidth.
					if (lineWidth > maxLineWidth)
						maxLineWidth = lineWidth;
				}
				// Count the flushed characters as processed
				charIndent += lineBuffer.length();
				// Reset line buffer for next line
				lineBuffer.setLength(0);
				// Advance Y position for next line
				y += lineHeight;
			}
			// Append current word to the line buffer
			lineBuffer.append(currentLine);
		}
		// Measuring pass: draw again centered vertically around the given y
		if ((flags & 2) != 0)
			return drawWrappedText(text, graphics, x, initialY - (y >> 1),
					anchor, face, style, size, lineHeight, maxWidth, color,
					flags & ~2, outlineColor);
		// Return Y position after the last line
		return y;
	}
// Key queues, map scrolling and tile drawing, level and sprite loading, and control setup.
  public long startTime;
  public long lastTime;
  /**
   * resetKeys uses this as its loop counter and leaves it at 16; keyPressed copies it into
   * lastKeyIndex.
   */
  public int keyEventsCount = 0;
  public byte mode;
  public byte[] modeData;
  public byte subMode;
  public byte[] subModeData;
  public StringBuffer[] textLines;
  /**
   * Read index of the key event ring buffers, 0 to 15; shiftKeyQueue applies one entry per call.
   */
  public int keyQueuePosition;
  /**
   * Write index of the ring buffers; each pressKey or releaseKey call fills the current entry and
   * moves the index on by one, wrapping at 16.
   */
  public int keyQueueSize;
  /**
   * Bitmask of keys held right now, updated directly by pressKey and releaseKey; updateKeyState
   * samples it once per frame.
   */
  public int keys;
  /**
   * Sixteen entries of key bits pressed between frames. A press and a release within one frame
   * land in separate entries, so shiftKeyQueue still sees both.
   */
  public int[] keyPressQueue;
  /**
   * Release bits queued alongside keyPressQueue and consumed with it.
   */
  public int[] keyReleaseQueue;
  /** Bitmask of held keys; bit 16 fires. */
  public int currentKeys;
  /**
   * currentKeys from the previous update; pressedKeys keeps only the bits set now but not then.
   */
  public int previousKeys;
  /** Bitmask of keys pressed this frame. */
  public int pressedKeys;
  public int lastKeyIndex;
  /**
   * Number of consecutive keyPressed events with the same key code; a different key resets it to 1
   * and resetKeys to 0.
   */
  public int keyDuration;
  /**
   * Key map in use: indexed by mapKeyCode's result (0 to 34), it gives the key bitmask. It is
   * switched between menuKeyMap, gameKeyMap and textKeyMap.
   */
  public int[] activeMap;
  public int[] hitboxes;
  public int[] qTable;
  public int[] healths;
  public int[] cTable;
  public int[] lTable;
  public int[] delays;
  public int[] counters;
  /**
   * Columns of 8-pixel cells in the wrapping back buffer (17); drawing modulo this count wraps
   * cells around the buffer.
   */
  public int tileCol;
  /**
   * Rows of 8-pixel cells in the back buffer (20), used modulo the same way.
   */
  public int tileRow;
  public int bufWidth;
  public int bufHeight;
  /**
   * Map width in 4x4-tile blocks, read from the map resource; one block is 32 pixels, so
   * levelWidth is mapWidth * 32.
   */
  public int mapWidth;
  public int mapHeight;
  /** Level width used for the player's horizontal boundary checks. */
  public int levelWidth;
  public int levelHeight;
  public int mapSize;
  /**
   * View rectangle widened by 24 pixels on every side, set by animateViewTo.
   */
  public int clipLeft;
  public int clipRight;
  public int clipTop;
  public int clipBottom;
  /**
   * Sixteen tile numbers per block type, row by row: entry 16*b + column + 4*row.
   */
  public byte[] tileData;
  /**
   * Block type for each map position, row-major with mapWidth blocks per row.
   */
  public byte[] blockMap;
  /**
   * One property byte per tile number; getTileAt returns its low four bits as the collision kind.
   */
  public byte[] objectData;
  /**
   * Screen position where paintMapBuffer puts the map view; loadStep sets it to 0.
   */
  public int viewLeft;
  public int viewTop;
  public Graphics backGraphics;
  /**
   * Strip images from the strip resource; drawTile draws tile t from sheetImages[t >> 4].
   */
  public Image[] sheetImages;

  /**
   * loadStep's states. Each call returns the next one, which paintFrame shows as a loading
   * percentage; paintFrame then adds its own steps from 80 up to 100.
   */
  static final int STATE_LOAD_SPRITES = 80;
  static final int STATE_LOAD_TILES = 20;
  static final int STATE_LOAD_MAP = 40;
  static final int STATE_SETUP_MAP = 60;
  static final int STATE_PAINT_BUFFER = 65;
  /**
   * Trace from the start value 80: calls return 20 (sprites loaded), 40 (tiles), 60 (map), 65
   * (buffer created), then 80, which ends map loading because paintFrame stops calling loadStep at
   * 80.
   */
  public int loadState = STATE_LOAD_SPRITES;

  /** Number of sprite records. */
  public short spriteTotal;
  /**
   * Number of shot pairs in the level; loadLevelData reserves two sprite records per pair at the
   * end of the sprite arrays.
   */
  public short shotPairs;
  /**
   * Number of drop records reserved right after the carrier record.
   */
  public short dropCount;
  /**
   * Number of 8-byte area records in actorData.
   */
  public short actorCount;
  /** Per-sprite state, 8 bytes per sprite; byte 0 is the animation frame, byte 3 holds flags. */
  public byte[] spriteData;
  /**
   * Eight bytes per area record: x and y as little-endian 16-bit values at 0 and 2, width at 4,
   * height at 5, kind at 6, and at 7 a hint line (high nibble) and seen-bit (low nibble). Byte 7
   * becomes -1 once the hint has been shown.
   */
  public byte[] actorData;
  /**
   * Five shorts per patrol: the sprite index at 0, the left bound at 2 and the right bound at 4.
   */
  public short[] patrols;
  public byte checkpointCount;
  public byte statusFlag;
  public byte controlMode;
  /**
   * Index of the single type 196635 record that loadLevelData appends after the level's own
   * sprites; updateEntities moves it and it can carry the player.
   */
  public short carrierIndex;
  /**
   * Index of the first drop record, right after the carrier.
   */
  public short firstDrop;
  /** Base sprite type id; the drawn frame is type + animation frame. */
  public int[] spriteType;
  /** World X per sprite. */
  public short[] spriteX;
  /** World Y per sprite. */
  public short[] spriteY;
  /** Per-sprite X offset added to spriteX. */
  public short[] spriteOffsetX;
  /** Per-sprite Y offset added to spriteY. */
  public short[] spriteOffsetY;
  /**
   * Checkpoint positions built by loadLevelData from area records; restartLevel puts the player at
   * entry checkpointIndex.
   */
  public short[] actorX;
  public short[] actorY;
  /** Bullet records, 6 shorts each: x, -, y, -, x offset, direction (2 when spent). */
  public short[] bullets;
  /**
   * Number of five-short entries in patrols.
   */
  public short patrolCount;
  /**
   * Sixty bytes read in groups of four by hitbox index: x offset, y offset, width and height.
   * loadLevel overwrites index 13 (hitbox 3's y offset), and the 851968 patrol code overwrites
   * entries 4 and 6 (hitbox 1's x offset and width).
   */
  public byte[] animFrames;
  /**
   * Starting vertical speed of a jump, negative meaning up; set per control mode by setupControls.
   */
  public byte jumpSpeed;
  /**
   * Added to verticalSpeed on each airborne frame.
   */
  public byte gravity;
  /**
   * Cap on verticalSpeed while falling.
   */
  public byte maxFallSpeed;
  /**
   * Highest walk animation frame; updatePlayer wraps playerFrame back to 0 after it.
   */
  public byte lastWalkFrame;
  public byte buttonRows;
  /**
   * Highest hurt animation frame; drawPlayer wraps to 0 after it.
   */
  public byte lastHurtFrame;
  public byte maxILightCount;
  public byte controlScheme;
  public byte maxLaserCount;
  public int standRightFrame;
  public int standLeftFrame;
  public int walkLeftFrame;
  public int jumpRightFrame;
  public int jumpLeftFrame;
  public int hurtLeftFrame;
  public int hurtRightFrame;
  /** Loop index shared by the per-frame passes. */
  public byte loopIndex;
  /**
   * Scratch index into spriteData used by loadLevelData and initSprites; loadLevelData also uses
   * it briefly for the total record count.
   */
  public int recordOffset;
  /**
   * World 1 to 3; chooses which level and tile resources are read and which sheets are loaded.
   */
  public byte worldNumber = 1;
  public byte levelNumber = 1;
  public byte busyFlag;
  public byte initDone = 0;
  /**
   * Subtracted from some level numbers in comparisons; with 0 those comparisons use 9 to 15
   * directly.
   */
  public byte levelOffset = 0;

  /**
   * Draws a white box with a border and fills value/maxValue of the inner width, rounded down.
   * Example: width 128 leaves 124 inside, and value 50 of 100 fills 62 pixels. A maxValue of 0
   * throws ArithmeticException.
   */
  public static void drawProgressBar(int x, int y, int width, int height, int value, int maxValue, int borderColor, int fillColor, Graphics g) {
    width -= 4;
    height -= 4;
    g.setColor(0xffffff);
    g.fillRect(x, y, width + 4, height + 4);
    g.setColor(borderColor);
    g.drawRect(x, y, width + 3, height + 3);
    int fillWidth = value * width / maxValue;
    g.setColor(fillColor);
    g.fillRect(x + 2, y + 2, fillWidth, height);
  }

  /**
   * Maps a device key code to 0..34, the index range of the 35-entry key maps: digits 0-9, star
   * 10, pound 11, a set of fixed codes, then game actions 23 to 31, and 34 for anything else.
   */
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
      // Codes not listed above are tried as game actions; getGameAction throws
      // IllegalArgumentException for a code that is not valid.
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
    // Uses the same mapping as keyPressed, so the bits cleared match the bits set on press as long
    // as activeMap has not changed in between.
    releaseKey(activeMap[mapKeyCode(keyCode)]);
  }

  public void keyPressed(int keyCode) {
    lastKeyIndex = keyEventsCount;
    // keyDuration counts repeated presses of the same key code.
    if (lastKey == keyCode) {
      keyDuration++;
    } else {
      keyDuration = 1;
    }
    // lastKey keeps the raw code; editText compares it with 48..57, the MIDP codes of the digit
    // keys.
    lastKey = keyCode;
    pressKey(activeMap[mapKeyCode(keyCode)]);
  }

  public void pressKey(int key) {
    // The bits are set in the held mask and OR-ed into the queue entry at keyQueueSize, keeping
    // any bits already queued there.
    keys |= key;
    keyPressQueue[keyQueueSize] |= key;
    // Moves the write index on, wrapping with & 0xF. Example: 15 becomes 0.
    keyQueueSize = (keyQueueSize + 1) & 0xF;
  }

  public void releaseKey(int key) {
    // Clears the held bits and queues the release so the frame-based queue still sees it.
    keys &= ~key;
    keyReleaseQueue[keyQueueSize] |= key;
    keyQueueSize = (keyQueueSize + 1) & 0xF;
  }

  public void updateKeyState() {
    currentKeys = keys;
    // Example: previous 0b0011 and current 0b0110 give XOR 0b0101, and AND with current leaves
    // 0b0100, the newly pressed bit.
    pressedKeys = (currentKeys ^ previousKeys) & currentKeys;
    previousKeys = currentKeys;
  }

  public void shiftKeyQueue() {
    // The entry's release bits are applied before its press bits, so a key pressed and released
    // within one entry ends up set in keyState.
    keyState &= ~keyReleaseQueue[keyQueuePosition];
    keyState |= keyPressQueue[keyQueuePosition];
    // The entry is cleared after use so it is not applied again once the index wraps.
    keyReleaseQueue[keyQueuePosition] = keyPressQueue[keyQueuePosition] = 0;
    // The read index stops at the write index, so with an empty queue the same cleared entry is
    // applied each frame and keyState stays as it is.
    if (keyQueuePosition != keyQueueSize) {
      keyQueuePosition = (keyQueuePosition + 1) & 0xF;
    }
    currentKeys = keyState;
    pressedKeys = (currentKeys ^ previousKeys) & currentKeys;
    previousKeys = currentKeys;
  }

  public void resetKeys() {
    // Clears all sixteen queue entries; the loop leaves keyEventsCount at 16.
    for (keyEventsCount = 0; keyEventsCount < 16; keyEventsCount++)
      keyPressQueue[keyEventsCount] = keyReleaseQueue[keyEventsCount] = 0;
    keyDuration = 0;
    lastKeyIndex = 0;
    lastKey = 0;
    pressedKeys = previousKeys = currentKeys = keyState = keys = 0;
    keyQueuePosition = keyQueueSize = 0;
    // The read index ends at 15, one behind the write index 0, so the next shiftKeyQueue applies
    // entry 15 and then moves on to 0.
    keyQueuePosition = 15;
  }

  public void releaseResources() {
    // Clearing initDone makes tick() acquire sheets 9 and 11 again on the next menu screen.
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
    // Asks for a collection so the dropped arrays can be reclaimed before the next level loads.
    System.gc();
  }

  /* Loads the map resources one step per call and returns the next state */
  public int loadStep(StringBuffer stripFile, StringBuffer mapFile, int mapOffset, StringBuffer blockFile, int blockOffset) {
    if (loadState == STATE_LOAD_SPRITES) {
      // Strip file layout: a count byte, count little-endian sizes, then each image's encoded
      // bytes in the same order.
      InputStream is = openResource(stripFile.toString());
      byte total = readByte(is);
      sheetImages = new Image[total];
      short[] sizes = new short[total + 1];
      readShorts(is, sizes, 0, total);
      for (int i = 0; i < total; i++) {
        // Each image is read into its own array and decoded with Image.createImage.
        byte[] b = new byte[sizes[i]];
        readBytes(is, b, 0, sizes[i]);
        sheetImages[i] = Image.createImage(b, 0, sizes[i]);
      }
      closeStream(is);
      loadState = STATE_LOAD_TILES;
      return STATE_LOAD_TILES;
    } else if (loadState == STATE_LOAD_TILES) {

        /* Load tiles */
      InputStream is = openResource(blockFile.toString());
      // Block file, from blockOffset: a tile count byte, 16 tile numbers per block type, then a
      // length byte and that many tile property bytes.
      skipBytes(is, blockOffset);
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
      InputStream is = openResource(mapFile.toString());
      // Map, from mapOffset: width and height in blocks, one byte each, then width*height block
      // types row by row.
      skipBytes(is, mapOffset);
      mapWidth = readByte(is);
      mapHeight = readByte(is);
      mapSize = mapWidth * mapHeight;
      blockMap = new byte[mapSize];
      readBytes(is, blockMap, 0, mapSize);

      closeStream(is);

      // Each block is 4 tiles of 8 pixels. Example: a 40-block-wide map is 1280 pixels wide.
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
      viewLeft = 0;
      tileRow = 19 + 1;
      bufHeight = tileRow * 8;
      viewTop = 0;

        /* Create double buffer object */
      backBuffer = Image.createImage(bufWidth, bufHeight);
      backGraphics = backBuffer.getGraphics();
      loadState = STATE_PAINT_BUFFER;
      return STATE_PAINT_BUFFER;
    } else {
      // After the buffer state the machine goes back to its first state and returns 80, which
      // paintFrame takes as the end of map loading.
      loadState = STATE_LOAD_SPRITES;
    }

    return STATE_LOAD_SPRITES;
  }

  public void unloadImages() {
    tileData = null;
    blockMap = null;
    // sheetImages must be non-null here; each image is dropped before the array itself.
    for (int i = 0; i < sheetImages.length; i++) sheetImages[i] = null;
    sheetImages = null;
    objectData = null;
    backBuffer = null;
    backGraphics = null;
    System.gc();
  }

  /**
   * Centers the camera on (x, y) within the level and redraws the whole buffer. Example: x 200
   * gives camera 136; x 40 gives -24, and adding 64 back gives 40.
   */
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

    // Every buffer cell is refilled, since the old contents belong to the previous camera
    // position.
    drawAllRows();
  }

  public void scrollViewTo(int tx, int ty) {
    // Turns a point into a camera position that puts the point at the view centre (64, 74).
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

    // The camera moves at most 8 pixels (one tile) per axis per call, so only one new column and
    // one new row of cells need drawing. Example: camera 100 and target 130 move to 108, and the
    // cells at x 108 + 128 = 236 are drawn.
    if (cameraX <= tx) {
      /* Draw only -->> */
      if ((cameraX + 8) < tx) tx = (cameraX + 8);

      // Moving right exposes cells at the view's right edge, tx + 128.
      col = tx + 128;
    } else {
      /* Draw only <<-- */
      if ((cameraX - 8) > tx) tx = (cameraX - 8);

      // Moving left exposes cells at the new left edge.
      col = tx;
    }

    /* New column */
    this.cameraX = tx;

    if (cameraY <= ty) {
      /* Draw only vv */
      if ((cameraY + 8) < ty) ty = (cameraY + 8);

      // Moving down exposes cells at the bottom edge, ty + 149; moving up exposes the new top
      // edge.
      row = ty + 149;
    } else {
      /* Draw only ^^ */
      if ((cameraY - 8) > ty) ty = (cameraY - 8);

      row = ty;
    }

    /* New row */
    this.cameraY = ty;

    // drawTileRow(col, cameraY) refreshes the vertical strip of cells at x = col from the camera's
    // y down; drawTileColumn(cameraX, row) refreshes the horizontal strip at y = row from the
    // camera's x. Together they cover both exposed edges.
    drawTileRow(col, cameraY);
    drawTileColumn(cameraX, row);

    // Clip bounds reach 24 pixels beyond the view on each side.
    clipLeft = (cameraX - 24);
    clipTop = (cameraY - 24);
    clipRight = (cameraX + 128 + 24);
    clipBottom = (cameraY + 149 + 24);
  }

  public void drawAllRows() {
    // Draws tileRow horizontal strips, one per 8-pixel row from cameraY down. Example: 20 strips
    // cover cameraY to cameraY + 159.
    for (int iRow = 0; iRow < tileRow; iRow++)
      drawTileColumn(cameraX, cameraY + (iRow << 3));
  }

  public void drawTileRow(int tx, int ty) {
    // Negative coordinates are mirrored to positive ones, and an x beyond the level is clamped to
    // its last pixel.
    if (tx < 0) tx = -tx;
    if (ty < 0) ty = -ty;
    if (tx >= levelWidth) tx = (levelWidth - 1);

    // tileX and tileY are tile coordinates; col and row are their cells in the wrapping buffer.
    // Example: x 300 is tile 37, which is buffer column 37 % 17 = 3.
    int tileX = tx >> 3;
    int tileY = ty >> 3;
    int col = tileX % tileCol;
    int row = tileY % tileRow;

    // Position of the tile inside its 4x4 block.
    int blockCol = tileX & 3;
    int blockRow = tileY & 3;

    int curBlock = (tileX >> 2) + (tileY >> 2) * mapWidth;
    // tileData index: block type * 16 + column + row * 4.
    int curTile = (blockMap[curBlock] << 4) + blockCol + (blockRow << 2);

    // Tiles left from ty down to the level bottom, capped at tileRow. Example: levelHeight 320 and
    // ty 300 give (319 - 300) >> 3 = 2.
    int iTile = (levelHeight - 1 - ty) >> 3; /* Total tiles to render */

    if (iTile >= tileRow) iTile = tileRow;
    for (int iBlock = 0; iBlock < iTile; iBlock++) {
      drawTile(col, row, tileData[curTile]);
      row = ((row + 1) == tileRow) ? 0 : (row + 1);
      // After four rows the strip moves down one block row and starts at that block's top row in
      // the same column; otherwise it steps one tile row, which is 4 entries.
      if (++blockRow == 4) {
        curBlock += mapWidth;
        // The assignment inside the expression resets blockRow to 0 before blockRow << 2 is
        // evaluated.
        curTile = ((blockRow = 0) + (blockMap[curBlock] << 4)) + blockCol + (blockRow << 2);
      } else {
        curTile += 4;
      }
    }
  }

  public void drawTileColumn(int tx, int ty) {
    if (tx < 0) tx = -tx;
    if (ty < 0) ty = -ty;
    // Negative values are mirrored, and a y beyond the level is clamped to its last pixel.
    if (ty >= levelHeight) ty = (levelHeight - 1);

    int tileX = tx >> 3;
    int tileY = ty >> 3;
    int col = tileX % tileCol;
    int row = tileY % tileRow;

    int blockCol = tileX & 3;
    int blockRow = tileY & 3;

    int curBlock = (tileX >> 2) + (tileY >> 2) * mapWidth;
    int curTile = (blockMap[curBlock] << 4) + blockCol + (blockRow << 2);

    // Tiles from tx to the level's right edge, capped at tileCol.
    int iTile = (levelWidth - 1 - tx) >> 3; /* Total tiles to render */
    byte iTileOff;
    if (iTile >= tileCol) iTile = tileCol;
    // With fewer than tileCol tiles left, the loop runs one pass more than that count, and the
    // last pass redraws the final cell without advancing. Otherwise all tileCol passes advance.
    iTileOff = (byte) ((iTile < tileCol) ? ((++iTile) - 1) : (iTile + 1));

    for (int iBlock = 0; iBlock < iTile; iBlock++) {
      drawTile(col, row, tileData[curTile]);
      if (iBlock < iTileOff) {
        col = ((col + 1) == tileCol) ? 0 : (col + 1);
        // After four columns the strip moves one block right and starts at that block's left
        // column.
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
    // Tile bytes are stored signed; adding 256 gives 0..255.
    if (tile < 0) tile += 256;

    int dX = tCol << 3;
    int dY = tRow << 3;
    // Tile t lives in strip image t >> 4 at x offset (t & 15) * 8. The image is drawn shifted left
    // by that offset under an 8x8 clip, so only that tile shows. Example: tile 37 is image 2 at x
    // 40.
    int sX = (tile & 0xF) << 3;
    int sY = (tile >> 4) << 3;
    // The clip stays set to this cell after the call.
    backGraphics.setClip(dX, dY, 8, 8);
    backGraphics.drawImage(sheetImages[tile >> 4], dX - sX, dY, Graphics.TOP | Graphics.LEFT);
  }

  /* Copies the wrapping back buffer into the 128x149 view, repeating it across its edges */
  public void paintMapBuffer() {
    // The buffer wraps on both axes: the camera position modulo the buffer size gives the buffer
    // pixel that belongs at the view's top-left.
    bufferGraphics.setClip(viewLeft, viewTop, 128, 149);
    // Example: cameraX 150 and bufWidth 136 give 14. The buffer is drawn 14 pixels to the left,
    // and since 136 - 14 = 122 < 128, a second copy 136 pixels further right fills the last 6
    // columns.
    int tOffX = cameraX % bufWidth;
    int tOffY = cameraY % bufHeight;
    bufferGraphics.drawImage(backBuffer, viewLeft - tOffX, viewTop - tOffY, Graphics.TOP | Graphics.LEFT);
    if (bufWidth - tOffX < 128) {
      bufferGraphics.drawImage(backBuffer, viewLeft - tOffX + bufWidth, viewTop - tOffY, Graphics.TOP | Graphics.LEFT);
    }
    // The same on the vertical axis, with a fourth copy for the corner when both axes wrap.
    if (bufHeight - tOffY < 149) {
      bufferGraphics.drawImage(backBuffer, viewLeft - tOffX, viewTop - tOffY + bufHeight, Graphics.TOP | Graphics.LEFT);
      if (bufWidth - tOffX < 128) {
        bufferGraphics.drawImage(backBuffer, viewLeft - tOffX + bufWidth, viewTop - tOffY + bufHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public void loadLevelData() {
    // The first 60 bytes of this resource become animFrames, 15 hitboxes of four bytes.
    InputStream is = openResource("D8");
    animFrames = new byte[6 * 10];
    readBytes(is, animFrames, 0, animFrames.length);
    closeStream(is);
    // The level file depends on the world. World 3 switches file from level 13 - levelOffset on,
    // and any other world falls back to the first file.
    if (worldNumber == 1) is = openResource("D4");
    else if (worldNumber == 2) is = openResource("D5");
    else if (worldNumber == 3) {
      if (levelNumber >= (13 - levelOffset)) is = openResource("D7");
      else is = openResource("D6");
    } else {
      is = openResource("D4");
    }
    // Each level's data starts at a fixed byte offset in its file; the first level held in each
    // file starts at 0.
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

    // Header: sprite count, drop count and shot-pair count, each a little-endian short.
    spriteTotal = readShort(is);
    dropCount = readShort(is);
    shotPairs = readShort(is);
    // One 8-byte record each for the level's sprites, one carrier, the drops and two per shot
    // pair. Example: 20 sprites, 3 drops and 2 pairs give 28 records, 224 bytes.
    spriteData = new byte[8 * (spriteTotal + 1 + dropCount + shotPairs * 2)];
    // recordOffset briefly holds the record count to size the parallel arrays, then serves as a
    // byte offset in the loop below.
    recordOffset = spriteTotal + 1 + dropCount + shotPairs * 2;
    spriteType = new int[recordOffset];
    spriteX = new short[recordOffset];
    spriteY = new short[recordOffset];
    spriteOffsetX = new short[recordOffset];
    spriteOffsetY = new short[recordOffset];
    // Four bullets of six shorts each.
    bullets = new short[24];
    // Each sprite in the file: x and y shorts, then its eight record bytes.
    for (loopIndex = 0; loopIndex < spriteTotal; loopIndex++) {
      spriteX[loopIndex] = readShort(is);
      spriteY[loopIndex] = readShort(is);
      recordOffset = loopIndex * 8;
      spriteData[recordOffset + 0] = readByte(is);
      spriteData[recordOffset + 1] = readByte(is);
      spriteData[recordOffset + 2] = readByte(is);
      spriteType[loopIndex] = spriteData[(loopIndex) * 8 + 2];
      spriteData[recordOffset + 3] = readByte(is);
      spriteData[recordOffset + 4] = readByte(is);
      spriteData[recordOffset + 5] = readByte(is);
      spriteData[recordOffset + 6] = readByte(is);
      spriteData[recordOffset + 7] = readByte(is);
      // The type is byte 2 plus byte 7 shifted into the upper 16 bits, which drawSprite reads as
      // the sheet. Example: byte 2 = 12 and byte 7 = 3 give 196620, frame 12 of sheet 3.
      spriteType[loopIndex] += spriteData[recordOffset + 7] << 16;
      // Sprites of this type get byte 4 set to 4, which lets updateEntities steer them toward a
      // nearby player.
      if (spriteType[loopIndex] == 196620) {
        spriteData[recordOffset + 4] = 4;
      }
    }
    carrierIndex = spriteTotal;
    // Each initSprites call fills records from spriteTotal onward, so spriteTotal is advanced
    // after every call.
    initSprites(196635, 1, 0, 6);
    spriteTotal++;
    firstDrop = spriteTotal;
    initSprites(262145, dropCount, 0, 11);
    spriteTotal += dropCount;
    // Shot records get flip bit 1 and hitbox 0.
    initSprites(196620, shotPairs * 2, 1, 0);
    // The byte cast keeps the total within the byte range of loopIndex, so the total has to stay
    // below 128.
    spriteTotal = (short) (byte) (spriteTotal + shotPairs * 2);
    actorCount = readShort(is);
    actorData = new byte[8 * actorCount];
    actorX = new short[actorCount];
    actorY = new short[actorCount];
    readBytes(is, actorData, 0, 8 * actorCount);
    checkpointCount = 0;
    // Area records whose byte 6 equals their index plus one become checkpoints, stored in file
    // order at the front of actorX and actorY; y has byte 5 added.
    for (loopIndex = 0; loopIndex < actorCount; loopIndex++) {
      if (actorData[(loopIndex) * 8 + 6] == loopIndex + 1) {
        // x is rebuilt from bytes 0-1 as unsigned little-endian, and y likewise from bytes 2-3.
        actorX[checkpointCount] = (short) toUnsigned(actorData[(loopIndex) * 8 + 0]);
        actorX[checkpointCount] += (short) (toUnsigned(actorData[(loopIndex) * 8 + 0 + 1]) << 8);
        actorY[checkpointCount] = (short) toUnsigned(actorData[(loopIndex) * 8 + 2]);
        actorY[checkpointCount] += (short) (toUnsigned(actorData[(loopIndex) * 8 + 2 + 1]) << 8);
        actorY[checkpointCount] += actorData[(loopIndex) * 8 + 5];
        checkpointCount++;
      }
    }

    // Patrol list: a count, then three shorts each for the sprite index and the left and right
    // bounds.
    patrolCount = readShort(is);
    patrols = new short[5 * patrolCount];
    for (loopIndex = 0; loopIndex < patrolCount; loopIndex++) {
      patrols[loopIndex * 5 + 0] = readShort(is);
      patrols[loopIndex * 5 + 2] = readShort(is);
      patrols[loopIndex * 5 + 4] = readShort(is);
    }
    closeStream(is);
  }

  /**
   * Fills count records from spriteTotal with unplaced sprites (x and y -1) of type id. Byte 1
   * starts at -1 and byte 6 holds the hitbox index; flip is OR-ed into flag byte 3 without
   * clearing bits already there.
   */
  public void initSprites(int id, int count, int flip, int hitbox) {
    for (loopIndex = (byte) spriteTotal; loopIndex < (spriteTotal + count); loopIndex++) {
      spriteX[loopIndex] = -1;
      spriteY[loopIndex] = -1;
      recordOffset = loopIndex * 8;
      spriteData[recordOffset + 0] = 0;
      spriteData[recordOffset + 1] = -1;
      spriteType[loopIndex] = id;
      spriteData[recordOffset + 3] |= flip;
      spriteData[recordOffset + 4] = 0;
      spriteData[recordOffset + 5] = 0;
      spriteData[recordOffset + 6] = (byte) hitbox;
      spriteData[recordOffset + 7] = 0;
    }
  }

  public void setPlayerFrames(int standRight, int standLeft, int walkRight, int walkLeft, int jumpRight, int jumpLeft, int hurtLeft, int hurtRight) {
    this.standRightFrame = standRight;
    this.standLeftFrame = standLeft;
    this.walkRightFrame = walkRight;
    this.walkLeftFrame = walkLeft;
    this.jumpRightFrame = jumpRight;
    this.jumpLeftFrame = jumpLeft;
    this.hurtLeftFrame = hurtLeft;
    this.hurtRightFrame = hurtRight;
  }

  /**
   * Sets jump physics and frame bases for the three control modes. Mode 0 uses frames of sheet 0,
   * while modes 1 and 2 pass ids whose upper 16 bits select sheets 12, 1 and 2. Example: 786433 is
   * (12 << 16) + 1.
   */
  public void setupControls() {
    if (controlMode == 0) {
      if (levelNumber == 1) {
        jumpSpeed = -9;
      } else {
        jumpSpeed = -9;
      }
      gravity = 2;
      maxFallSpeed = 4;
      setPlayerFrames(0, 0, 6, 1, 13, 11, 15, 17);
      lastWalkFrame = 4;
      buttonRows = 4;
      lastHurtFrame = 1;
      maxILightCount = 1;
      controlScheme = 1;
      maxLaserCount = 1;
    } else if (controlMode == 1) {
      jumpSpeed = -10;
      gravity = 2;
      maxFallSpeed = 4;
      setPlayerFrames(786433, 786432, 786440, 786434, 786450, 786446, 786454, 786456);
    } else if (controlMode == 2) {
      jumpSpeed = -11;
      gravity = 2;
      maxFallSpeed = 4;
      setPlayerFrames(65537, 65536, 65544, 65538, 131076, 131072, 131080, 131082);
    }

    // Modes 1 and 2 share these animation limits; a mode above 2 keeps whatever values the fields
    // already hold.
    if (controlMode == 1 || controlMode == 2) {
      lastWalkFrame = 5;
      buttonRows = 5;
      lastHurtFrame = 3;
      maxILightCount = 3;
      controlScheme = 1;
      maxLaserCount = 1;
    }
  }

	/**
	 * Frames since the current screen started. paintFrame increments it first and sets it to 0 on
	 * a screen change, and code that sets -1 makes the next frame count as 0.
	 */
	public int frameCounter = 0;

	public int currentPlayer = 0;

	/**
	 * Passed as the volume to playSound, which plays nothing at 0 and scales other values by 99;
	 * stored by saveSettings and set from the sound menu's selection.
	 */
	public int soundVolume = 1;

	public byte gameState;

	public byte[] dataBuf;

	public int counter = 0;

	public int spriteCount;

	public int mapRows;

	public int scrollStep;

	public byte glideTimer;

	/** Player world coordinates: index 0 horizontal, index 1 vertical. */
	public int[] playerPos;

	/**
	 * Five per-frame collision results for the player: 0 is the tile below, 1 and 2 the tiles to
	 * the left and right, and 3 and 4 the hit codes from scanEnemies.
	 */
	public byte[] actions;

	/** Animation counter used by the player walk cycle. */
	public byte playerFrame;

	/**
	 * Set to 1 when the game is over; screen 18 then offers only the end menu, and drawPlayer no
	 * longer restarts the level.
	 */
	public byte dying;

	public byte jumpFlag;

	public byte extraLives;

	public byte coins;

	/**
	 * One bit per level for collected treasures, bit level-1. tick() compares it with 4095, all
	 * twelve bits set.
	 */
	public int treasures;

	public byte hearts;

	/** Indices of the sprites drawn in the current frame. */
	public byte[] activeIds;

	/** Indices of visible sprites with flag 2 set, drawn in a separate pass. */
	public byte[] deferredIds;

	/** Number of entries in activeIds. */
	public byte activeCount;

	/**
	 * Carrier release state: updatePlayer moves it from 1 to 2 when key bit 4 is up, and at 2 key
	 * bit 4 detaches the player from the carrier.
	 */
	public byte hitFlag;

	/**
	 * -1 before any checkpoint is passed. The value 10, set by the 0x30028 sprite, makes
	 * paintFrame end the level.
	 */
	public byte checkpointIndex;

	/**
	 * Index of the type -1 sprite that marks the player's start.
	 */
	public byte startIndex;

	/**
	 * Frame counter for the knockback phase (flag 0x40, 5 frames) and then the blink phase (flag
	 * 0x80, 10 frames).
	 */
	public byte invincible;

	/**
	 * One bit per heart container collected, indexed by that sprite's byte 5.
	 */
	public byte heartsTaken;

	/**
	 * One bit per hint shown, numbered by the low nibble of the area's byte 7. Bit 11 also hides
	 * some sprites on level 13 - levelOffset.
	 */
	public int hintsSeen;

	/**
	 * Index of the type 458752 sprite, which the level-14 block in updateEntities moves toward the
	 * player.
	 */
	public byte chaserIndex;

	/**
	 * Frame in which the carrier last moved; it keeps updateEntities from moving the carrier more
	 * than once per frame while it goes through the active sprites.
	 */
	public int lastUpdateFrame;

	public byte maxHearts;

	public int stageTimer;

	public int stageScore;

	/**
	 * 1 dashes left, 3 dashes right, 0 none; set by key bit 4 with a direction and cleared once
	 * dashFrames reaches 4.
	 */
	public byte dashDirection = 0;

	public byte invincibleFlag;

	/** World coordinates of the sprite currently being processed. */
	public int checkX;

	/**
	 * Paired with checkX; one patrol branch briefly stores a sprite index in it.
	 */
	public int checkY;

	/** Base offset into spriteData for the sprite currently being processed. */
	public int slotBase;

	/** Bitmask of gameplay state flags. */
	public short statusFlags;

	public byte fallCounter;

	/** Animation state code that selects the player's sprite frames. */
	public byte playerState;

	/**
	 * 0 in the air, 1 on the first frame touching ground, 2 after that; set at the end of
	 * updatePlayerMotion and by its grounded branch.
	 */
	public byte groundState;

	public int verticalSpeed;

	/**
	 * Point the camera follows. updateFrame sets it to the player's position after drawing, so the
	 * camera follows one frame behind.
	 */
	public int cameraTargetX = 64;

	public int cameraTargetY = 150;

	public int menuCursor = 0;

	/**
	 * Screen shown this frame: 0 is gameplay, and other values are menu screens run by tick().
	 */
	public byte currentScreen = 1;

	/**
	 * Screen requested next. tick() fades out and then copies it into currentScreen; code that
	 * sets both switches at once.
	 */
	public byte nextScreen = 1;

	/**
	 * Marks the four bullet slots free by setting x, y, offset and direction to -1; updatePlayer
	 * only fires into a slot whose x and y are -1.
	 */
	public void clearBullets() {

		// four slots of six entries each
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {

			slotBase = loopIndex * 6;

			bullets[slotBase + 0] = -1;

			bullets[slotBase + 2] = -1;

			bullets[slotBase + 4] = -1;

			bullets[slotBase + 5] = -1;

		}

	}

	public void loadLevel() {

		// Uses the gravity value left from before; setupControls below sets gravity again.
		verticalSpeed = gravity;

		playerPos = new int[2];

		actions = new byte[5];

		dashDirection = 0;

		dying = 0;

		jumpFlag = 0;

		statusFlags = 0;

		playerFrame = 0;

		effectFrame = 0;

		effectTimer = 0;

		playerState = 1;

		hitFlag = 0;

		activeCount = 0;

		startIndex = 0;

		invincible = 0;

		// A level starts with full hearts.
		hearts = maxHearts;

		// -1 means a restart goes back to the start marker.
		checkpointIndex = -1;

		dropIndex = 0;

		invincibleFlag = 0;

		lastUpdateFrame = frameCounter;

		// Flag 0x20 lets paintFrame call collectVisibleObjects each frame.
		statusFlags |= 0x20;

		// Up to 30 sprite indices per frame in each list.
		activeIds = new byte[30];

		deferredIds = new byte[30];

		setupControls();

		// Hitbox 3's y offset depends on the control mode.
		if (controlMode == 0) {

			animFrames[13] = 16;

		} else {

			animFrames[13] = 5;

		}

		clearBullets();

		// Resets every sprite record, then applies start rules by type.
		for (loopIndex = 0; loopIndex < spriteTotal; loopIndex++) {

			spriteOffsetX[loopIndex] = 0;

			spriteOffsetY[loopIndex] = 0;

			// Bit 0 of byte 3 hides a sprite: updateSprites draws only records with it clear, and
			// collectVisibleObjects skips them.
			spriteData[loopIndex * 8 + 3] &= ~1;

			spriteData[loopIndex * 8 + 0] = 0;

			spriteData[loopIndex * 8 + 7] = 0;

			spriteData[loopIndex * 8 + 1] = 0;

			// Sprites within the camera's horizontal range start out in activeIds.
			if (isInView(spriteX[loopIndex]) != 0)

			{

				activeIds[activeCount] = loopIndex;

				activeCount++;

			}

			// Type -1 marks the start position, and the marker itself is hidden.
			if (spriteType[loopIndex] == -1) {

				startIndex = loopIndex;

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == -2) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			// Each type 262144 sprite places the next drop record at its position offset by (11,
			// 9), and bit 2 leaves it out of collectVisibleObjects.
			if (spriteType[loopIndex] == 262144) {

				spriteX[firstDrop + dropIndex] = (short) (spriteX[loopIndex] + 11);

				spriteY[firstDrop + dropIndex] = (short) (spriteY[loopIndex] + 9);

				spriteData[loopIndex * 8 + 3] |= 4;

				dropIndex++;

			}

			// These types also get bit 2, so the player's collision scan ignores them.
			if (spriteType[loopIndex] == 196630 || spriteType[loopIndex] == 262153
					|| spriteType[loopIndex] == 196638) {

				spriteData[loopIndex * 8 + 3] |= 4;

			}

			if (spriteType[loopIndex] == 196620) {

				spriteData[loopIndex * 8 + 1] = -1;

			}

			if (spriteType[loopIndex] == 196638) {

				spriteData[loopIndex * 8 + 7] = 2;

			}

			// A treasure already taken on this level (bit level-1 of treasures) stays hidden.
			if (spriteType[loopIndex] == 196647
					&& (treasures & (1 << levelNumber - 1)) != 0) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 262149) {

				spriteData[loopIndex * 8 + 1] = 0;

			}

			if (spriteType[loopIndex] == 196631) {

				spriteData[loopIndex * 8 + 3] &= ~0x10;

			}

			if (spriteType[loopIndex] == 458752) {

				chaserIndex = loopIndex;

			}

			// With hint bit 11 seen, these sprites stay hidden on level 13 - levelOffset.
			if (levelNumber == 13 - levelOffset
					&& (spriteType[loopIndex] == 524288
							|| spriteType[loopIndex] == 196620)
					&& (hintsSeen & 0x800) != 0)

			{

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			// Heart containers collected earlier stay hidden, and byte 5 names the container's
			// bit. Every other sprite gets byte 5 cleared.
			if (spriteType[loopIndex] == 196640) {

				if ((heartsTaken & (1 << spriteData[loopIndex * 8 + 5])) != 0) {

					spriteData[loopIndex * 8 + 3] |= 1;

				}

			} else {

				spriteData[loopIndex * 8 + 5] = 0;

			}

		}

		// The carrier starts hidden until a 0x30017 sprite places it.
		spriteData[carrierIndex * 8 + 3] |= 1;

		// Player and camera target start at the start marker.
		playerPos[0] = spriteX[startIndex];

		cameraTargetX = spriteX[startIndex];

		playerPos[1] = spriteY[startIndex];

		cameraTargetY = spriteY[startIndex];

		setViewOrigin(cameraTargetX, cameraTargetY);

		drawAllRows();

	}

	/**
	 * Drops the level arrays, the level's hint table and text table 2, and the sheets loaded for
	 * its control mode and world, matching what paintFrame acquired at 80, 85, 87 and 90 percent.
	 */
	public void unloadLevel() {

		playerPos = null;

		actions = null;

		activeIds = null;

		deferredIds = null;

		actorData = null;

		patrols = null;

		spriteData = null;

		spriteType = null;

		spriteX = null;

		spriteY = null;

		spriteOffsetX = null;

		spriteOffsetY = null;

		bullets = null;

		actorX = null;

		actorY = null;

		animFrames = null;

		if (levelNumber == 1) {

			releaseTextSlot(5);

		} else if (levelNumber == 2) {

			releaseTextSlot(6);

		} else if (levelNumber == 3) {

			releaseTextSlot(7);

		} else if (levelNumber == 5) {

			releaseTextSlot(8);

		} else if (levelNumber == 9) {

			releaseTextSlot(9);

		} else if (levelNumber == 13 - levelOffset) {

			releaseTextSlot(10);

		}

		releaseTextSlot(2);

		if (controlMode == 0) {

			releaseSheet(0x0);

		}

		if (controlMode == 1) {

			releaseSheet(0xC);

		}

		if (controlMode == 2) {

			releaseSheet(0x1);

			releaseSheet(0x2);

		}

		releaseSheet(0x3);

		if (worldNumber == 1) {

			releaseSheet(0x4);

		}

		if (worldNumber == 2) {

			releaseSheet(0xD);

		}

		if (worldNumber == 3) {

			if (levelNumber == 13) {

				releaseSheet(0x8);

			} else {

				releaseSheet(0x5);

				releaseSheet(0x6);

				if (levelNumber == 14 - levelOffset) {

					releaseSheet(0x7);

				}

			}

		}

		// unloadImages frees the tile buffer and strip images, and releaseResources clears
		// initDone.
		unloadImages();

		releaseResources();

		fallCounter = 0;

		System.gc();

	}

	/**
	 * Puts the player back at the last checkpoint, or the start marker, after a life is lost.
	 * Sprites reset much as in loadLevel but activeIds is not rebuilt, and ammo refills to 3.
	 */
	public void restartLevel() {

		dashDirection = 0;

		statusFlags = 0;

		playerFrame = 0;

		playerState = 1;

		fallCounter = 0;

		invincible = 0;

		effectFrame = 0;

		effectTimer = 0;

		activeCount = 0;

		invincible = 0;

		ammo = 3;

		statusFlags |= 0x20;

		clearBullets();

		for (loopIndex = 0; loopIndex < 5; loopIndex++) {

			actions[loopIndex] = 0;

		}

		for (loopIndex = 0; loopIndex < spriteTotal; loopIndex++) {

			spriteOffsetX[loopIndex] = 0;

			spriteOffsetY[loopIndex] = 0;

			spriteData[loopIndex * 8 + 3] &= ~1;

			spriteData[loopIndex * 8 + 0] = 0;

			spriteData[loopIndex * 8 + 5] = 0;

			spriteData[loopIndex * 8 + 7] = 0;

			spriteData[loopIndex * 8 + 1] = 0;

			// This type is hidden on a restart.
			if (spriteType[loopIndex] == 196643)

			{

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == -1) {

				startIndex = loopIndex;

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 196630 || spriteType[loopIndex] == 262153) {

				spriteData[loopIndex * 8 + 3] |= 4;

			}

			if (spriteType[loopIndex] == 196647
					&& (treasures & (1 << levelNumber - 1)) != 0) {

				spriteData[loopIndex * 8 + 3] |= 1;

			}

			if (spriteType[loopIndex] == 196631) {

				spriteData[loopIndex * 8 + 3] &= ~0x10;

			}

			if (spriteType[loopIndex] == 196640) {

				if (((heartsTaken & (1 << spriteData[loopIndex * 8 + 5])) != 0)) {

					spriteData[loopIndex * 8 + 3] |= 1;

				}

			}

		}

		spriteData[carrierIndex * 8 + 3] |= 1;

		// checkpointIndex indexes actorX and actorY, which hold only checkpoint areas.
		if (checkpointIndex != -1) {

			playerPos[0] = actorX[checkpointIndex];

			cameraTargetX = playerPos[0];

			playerPos[1] = actorY[checkpointIndex];

			cameraTargetY = playerPos[1];

			setViewOrigin(cameraTargetX, cameraTargetY);

		} else {

			playerPos[0] = spriteX[startIndex];

			cameraTargetX = playerPos[0];

			playerPos[1] = spriteY[startIndex];

			cameraTargetY = playerPos[1];

			setViewOrigin(cameraTargetX, cameraTargetY);

		}

		drawAllRows();

	}

	/**
	 * Order: scroll the camera (which draws newly exposed cells into the buffer), copy the map to
	 * the screen, animate and draw sprites, run entity logic, draw the player, deferred sprites
	 * and HUD. Later draws cover earlier ones.
	 */
	public void updateFrame() {

		scrollViewTo(cameraTargetX, cameraTargetY);

		paintMapBuffer();

		updateSprites();

		updateEntities();
		//draw player
		if ((statusFlags & 1 << 9) == 0

		&& (statusFlags & 1 << 10) == 0)

		{

			// Flags 0x200 and 0x400 hide the player sprite. During blink (0x80) it is drawn only
			// on odd frames, unless 0x800 is set.
			if ((statusFlags & 1 << 7) == 0)

			{
				drawPlayer();
			} else if ((statusFlags & 1 << 11) != 0)
			{
				drawPlayer();
			} else if ((frameCounter & 1) != 0) {
				drawPlayer();
			}

		}

		drawDeferredSprites();
		//hud
		drawHud();
		// The target is taken after drawing, so the next frame's scroll follows this frame's
		// movement.
		cameraTargetX = playerPos[0];

		cameraTargetY = playerPos[1];

	}

	public void drawPlayer() {

		// State -1 skips the player sprite but still runs the effect blocks below.
		if (playerState != -1) {

			// States: 0 and 1 use the walk-left and walk-right bases, 2 and 3 jump, 7 and 8 hurt,
			// 9 frames 19-22, 10 and 11 firing poses, 12 and 13 standing.
			if (playerState == 0) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						walkLeftFrame + playerFrame, bufferGraphics, screenGraphics);

			} else if (playerState == 1) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						walkRightFrame + playerFrame, bufferGraphics, screenGraphics);
			} else if (playerState == 2 || playerState == 3) {

				// While airborne (flag 1), rising shows frame 0 and falling picks frames by
				// control mode. Back on the ground, frame 1 is shown while groundState is 1 or 2.
				if ((statusFlags & 1 << 0) != 0) {

					if (verticalSpeed < 0) {

						playerFrame = 0;

					}

					if (verticalSpeed > 0) {

						if (controlMode == 0) {

							playerFrame = 1;

						} else if (controlMode == 1) {

							if (playerFrame < 3) {

								playerFrame++;

							} else {

								playerFrame = 1;

							}

						} else if (controlMode == 2) {

							// Mode 2 gliding (flag 0x1000): frame 2 for six ticks, cycling frames
							// for the next two, then glideTimer restarts at 0.
							if ((statusFlags & 1 << 12) != 0) {

								glideTimer++;

								if (glideTimer <= 6) {

									playerFrame = 2;

								} else if (glideTimer > 6 && glideTimer < 9) {

									if (playerFrame < 3) {

										playerFrame++;

									} else {

										playerFrame = 1;

									}

								} else {

									glideTimer = 0;

								}

							} else {

								if (playerFrame < 3) {

									playerFrame++;

								} else {

									playerFrame = 1;

								}

							}

						}

						// While gliding, gravity is 1 on every fourth frame and 0 otherwise, and
						// the fall is capped at 1 per frame; otherwise normal gravity 2 and cap 4
						// come back.
						if (controlMode == 2) {

							if ((statusFlags & (1 << 12)) != 0) {

								if ((frameCounter & 3) != 0) {

									gravity = 0;

								} else {

									gravity = 1;

								}

								maxFallSpeed = 1;

							} else {

								gravity = 2;

								maxFallSpeed = 4;

							}

						}

					}

				} else {

					if (groundState == 1 || groundState == 2) {

						playerFrame = 1;

					}

				}

				if (playerState == 2) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, jumpLeftFrame + playerFrame, bufferGraphics,
							screenGraphics);

				}

				if (playerState == 3) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, jumpRightFrame + playerFrame,
							bufferGraphics, screenGraphics);

				}

			}

			else if (playerState == 8 || playerState == 7) {

				// Hurt frames count up to lastHurtFrame and wrap to 0.
				if (playerFrame < lastHurtFrame) {

					playerFrame++;

				} else {

					playerFrame = 0;

				}

				if (playerState == 8) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, hurtLeftFrame + playerFrame, bufferGraphics,
							screenGraphics);

				}

				if (playerState == 7) {

					drawSprite(playerPos[0] - cameraX, playerPos[1] - (0)
							- cameraY, hurtRightFrame + playerFrame, bufferGraphics,
							screenGraphics);

				}

			}

			else if (playerState == 9) {

				// State 9 cycles frames 19 to 22 of sheet 0.
				if (playerFrame < 3) {

					playerFrame++;

				} else {

					playerFrame = 0;

				}

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						19 + playerFrame, bufferGraphics, screenGraphics);

			}

			else if (playerState == 11 || playerState == 10) {

				// Firing poses come from sheet 12 in mode 1 and from sheet 2 otherwise.
				// updatePlayerState then chooses the walk or jump state, so a pose lasts one
				// frame.
				if (controlMode == 1) {

					if (playerState == 11) {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0xC001A, bufferGraphics,
								screenGraphics);

					} else {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0xC001B, bufferGraphics,
								screenGraphics);

					}

				} else {

					if (playerState == 11) {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0x2000c, bufferGraphics,
								screenGraphics);

					} else {

						drawSprite(playerPos[0] - cameraX, playerPos[1] - 0
								- cameraY, 0x2000d, bufferGraphics,
								screenGraphics);

					}

				}

				updatePlayerState();

			} else if (playerState == 12) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						standLeftFrame, bufferGraphics, screenGraphics);

			} else if (playerState == 13) {

				drawSprite(playerPos[0] - cameraX, playerPos[1] - 0 - cameraY,
						standRightFrame, bufferGraphics, screenGraphics);

			}

		}

		// Flag 0x100: effect frames of sheet 3 are drawn over the player until effectTimer passes
		// 20, then the flag clears.
		if ((statusFlags & 1 << 8) != 0) {

			drawSprite(playerPos[0] - cameraX, playerPos[1] - cameraY,
					0x30000 + effectFrame, bufferGraphics, screenGraphics);


			if (effectFrame < 2) {

				effectFrame++;

			} else {

				effectFrame = 0;

			}

			if (effectTimer < 20) {

				effectTimer++;

			} else {

				statusFlags &= ~(1 << 8);

			}

		}

		// when the effect ends, lose a life or end the game
		if ((statusFlags & 0x800) != 0) {

			// Flag 0x800 plays four frames of sheet 13, 6 pixels below the player.
			drawSprite(playerPos[0] - cameraX, playerPos[1] + 10 - 4 - cameraY,
					0xD0004 + effectFrame, bufferGraphics, screenGraphics);


			if (effectFrame < 3) {

				effectFrame++;

			} else {

				statusFlags &= ~0x800;

				effectFrame = 0;

				// Unless the blink flag is set, a life is taken; with none left the game-over
				// screen 18 opens. restartLevel runs whenever the game is not over.
				if ((statusFlags & 0x80) == 0)

				{

					if (extraLives > 0) {

						extraLives--;

						hearts = maxHearts;

					} else {

						dying = 1;

						playSound(0x1, 0, soundVolume, 0x1);

						nextScreen = 18;

						currentScreen = 18;

					}

				}

				if (dying == 0) {

					restartLevel();

				}

			}

		}

	}

	/**
	 * Chooses the jump states (2, 3) when flag 1 is set and the walk states (0, 1) otherwise, left
	 * when flag 8 is set.
	 */
	public void updatePlayerState() {

		if ((statusFlags & 1 << 0) != 0) {

			if ((statusFlags & 1 << 3) != 0) {

				playerState = 2;

			} else {

				playerState = 3;

			}

		} else {

			if ((statusFlags & 1 << 3) != 0) {

				playerState = 0;

			} else {

				playerState = 1;

			}

		}

	}

	public int isInView(int worldX) {

		// Horizontal test only, from 64 pixels left of the camera to the right edge of the
		// 128-pixel view. Example: camera 100 accepts x 36 to 228.
		if (worldX >= cameraX - 64 && worldX <= cameraX + 128)

		{

			return 1;

		}

		return 0;

	}

	public void collectVisibleObjects() {

		// Rebuilds activeIds with nearby sprites the player can touch: not hidden (bit 0), not
		// excluded (bit 2), not deferred (bit 1), and x within 64 pixels left and 16 right of the
		// player. Outside level 14, y must also lie from 24 above to 8 below the player.
		activeCount = 0;

		for (loopIndex = 0; loopIndex < spriteTotal; loopIndex++)

		{

			checkX = spriteX[loopIndex] + spriteOffsetX[loopIndex];

			checkY = spriteY[loopIndex] + spriteOffsetY[loopIndex];

			if (checkX < playerPos[0] + 32

			)

			{

				if (levelNumber == 14) {

					// no vertical range check on this levelNumber
					slotBase = loopIndex * 8;

					if ((spriteData[slotBase + 3] & 1) == 0

					&& (spriteData[slotBase + 3] & 4) == 0

					&& checkX > playerPos[0] - 64

					&& checkX < playerPos[0] + 16

					&& (spriteData[slotBase + 3] & 2) == 0)

					{

						activeIds[activeCount] = loopIndex;

						activeCount++;

					}

				} else {

					if ((checkY > playerPos[1] - 24

							&& checkY < playerPos[1] + 8))

					{

						slotBase = loopIndex * 8;

						if ((spriteData[slotBase + 3] & 1) == 0

						&& (spriteData[slotBase + 3] & 4) == 0

						&& checkX > playerPos[0] - 64

						&& checkX < playerPos[0] + 16

						&& (spriteData[slotBase + 3] & 2) == 0)

						{

							activeIds[activeCount] = loopIndex;

							activeCount++;

						}

					}

				}

			}

		}

	}

	/**
	 * Draws the frame pieces; hearts full up to hearts and empty up to maxHearts, 9 pixels apart;
	 * coins 4 pixels apart; the two-digit ammo counter; and the lives digit, all from sheets 3 and
	 * 9.
	 */
	public void drawHud() {

		int j = 0;

		int m = 0;

		// State 6 makes the camera target follow the player from here.
		if (playerState == 6) {

			cameraTargetX = playerPos[0];

			if (fallCounter == 0) {

				cameraTargetY = playerPos[1];

			}

		}

		drawSprite(0, 0, 0x30003, bufferGraphics, screenGraphics);

		drawSprite(128, 0, 0x30004, bufferGraphics, screenGraphics);

		j = 41;

		drawSprite(j, 0, 0x30005, bufferGraphics, screenGraphics);

		// Negative hearts skip both heart loops.
		if (hearts >= 0) {

			for (loopIndex = 0; loopIndex < hearts; loopIndex++) {

				drawSprite(j + 2 + loopIndex * 9, 2, 0x30008, bufferGraphics,
						screenGraphics);
			}

			for (loopIndex = hearts; loopIndex < maxHearts; loopIndex++) {

				drawSprite(j + 2 + loopIndex * 9, 2, 0x30007, bufferGraphics,
						screenGraphics);
			}

		}

		for (loopIndex = 0; loopIndex < coins; loopIndex++) {

			drawSprite(j - 2 + (loopIndex << 2), 10, 0x30006, bufferGraphics,
					screenGraphics);

		}
		// two-digit counter
		m = ammo / 10;

		// Example: ammo 17 draws digit 1 at x 116 and digit 7 at x 122.
		drawSprite(116, 13, 0x90000 + m, bufferGraphics, screenGraphics);

		drawSprite(122, 13, 0x90000 + (ammo - m * 10), bufferGraphics,
				screenGraphics);

		// Negative lives show as 0.
		if (extraLives >= 0) {

			drawSprite(6, 13, 0x90000 + extraLives, bufferGraphics,
					screenGraphics);

		} else {

			drawSprite(6, 13, 0x90000, bufferGraphics, screenGraphics);

		}

	}

	public void drawBox(int x, int y, int width, int height, int mode) {

		// Four nested fills, 1, 3 and 4 pixels in, give a black edge, a coloured line, a black
		// line and a light fill. setColor ignores the alpha byte of these values.
		bufferGraphics.setColor(0xff000000);

		bufferGraphics.fillRect(x, y, width, height);

		bufferGraphics.setColor(0xffd49c3d);

		bufferGraphics.fillRect(x + 1, y + 1, width - 2, height - 2);

		bufferGraphics.setColor(0xff000000);

		bufferGraphics.fillRect(x + 3, y + 3, width - 6, height - 6);

		bufferGraphics.setColor(0xfffce28d);

		bufferGraphics.fillRect(x + 4, y + 4, width - 8, height - 8);

		// mode 1 adds an icon inside the box
		if (mode == 1)

		{

			drawSprite(x + 2 + 4, y + 2 + 4, 0x3000b, bufferGraphics,

			screenGraphics);

		}

	}

    public Player[] sounds;
    public static Font font;
    /**
     * Frame of the splash drawn by updateSprites for 0xD0008 sprites with flag 8; all such sprites
     * share it.
     */
    public byte splashFrame;
    /**
     * Working copy of the current sprite's byte 3 in updateEntities, written back at the end of
     * each pass. updatePlayer and updatePlayerMotion reuse it for actions[0].
     */
    public byte animFlags;
    /**
     * Working copy of byte 0, the animation frame.
     */
    public byte spriteFrame;
    /**
     * Working copy of byte 7, the behaviour state.
     */
    public byte animState;
    /**
     * Working copy of byte 5, the behaviour timer.
     */
    public byte stateTimer;
    public byte searchIndex;
    /**
     * Sprite index in updateEntities; processEvent stores a sprite type in it instead.
     */
    public int currentSprite;
    /**
     * In the bullet loop, a flag that the bullet has used up its range; elsewhere, the spriteData
     * offset of the sprite checkCollision or touchEntity is examining.
     */
    public int entityBase;
    public int distance;

    // Advances the projectiles, the level-14 flyer and every active entity by one frame.
    public void updateEntities() {
        // Bullet pass. Each live bullet checks the tile at its x plus travelled offset; on empty
        // tiles it tests entities. It moves 6 pixels per frame until its offset reaches 100 either
        // way.
        for (loopIndex = 0; loopIndex < 4; loopIndex = (byte)(loopIndex + 1)) {
            this.slotBase = loopIndex * 6;
            // entityBase serves here as the range-used-up flag.
            this.entityBase = 0;
            if (this.bullets[this.slotBase + 0] != -1) {
                if (this.bullets[this.slotBase + 0] != -1) {
                    // Outside the level counts as tile kind 2, which spends the bullet.
                    if (this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4] >= 0 && this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4] < this.levelWidth) {
                        // bossTimer holds the tile kind under the bullet.
                        this.bossTimer = getTileAt(this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4], this.bullets[this.slotBase + 2]);
                    } else {
                        this.bossTimer = 2;
                    }
                    // Kind 0 (empty) tests entities, kind 1 lets the bullet fly on, and any other
                    // kind spends it (direction 2); updateSprites then draws the impact and frees
                    // the slot.
                    if (this.bossTimer == 0) {
                        if (touchEntity(this.bullets[this.slotBase + 0] + this.bullets[this.slotBase + 4], this.bullets[this.slotBase + 2]) == 1) {
                            this.bullets[loopIndex * 6 + 5] = 2;
                        }
                    } else if (this.bossTimer != 1) {
                        this.bullets[loopIndex * 6 + 5] = 2;
                    }
                }
                // Direction 1 flies left and 0 right; a spent bullet (2) does not move.
                if (this.bullets[this.slotBase + 5] == 1) {
                    if (this.bullets[this.slotBase + 4] > -100) {
                        this.bullets[this.slotBase + 4] = (short)(this.bullets[this.slotBase + 4] - 6);
                    } else {
                        this.entityBase = 1;
                    }
                }
                if (this.bullets[this.slotBase + 5] == 0) {
                    if (this.bullets[this.slotBase + 4] < 100) {
                        this.bullets[this.slotBase + 4] = (short)(this.bullets[this.slotBase + 4] + 6);
                    } else {
                        this.entityBase = 1;
                    }
                }
                // Range used up: the slot is freed without an impact frame.
                if (this.entityBase == 1) {
                    this.bullets[this.slotBase + 4] = 0;
                    this.bullets[this.slotBase + 0] = -1;
                    this.bullets[this.slotBase + 2] = -1;
                }
            }
        }
        // The chaser on level 14 - levelOffset bobs 1 pixel per frame and turns every two frames,
        // using bytes 5 and 7. More than 3 pixels away it moves toward the player by 2 or 3
        // pixels, depending on frame parity; closer, it follows the player's height instead.
        if (this.levelNumber == 14 - this.levelOffset) {
            this.checkX = this.spriteX[this.chaserIndex] + this.spriteOffsetX[this.chaserIndex];
            // The height compared with the player is 24 pixels below the sprite's position.
            this.checkY = this.spriteY[this.chaserIndex] + this.spriteOffsetY[this.chaserIndex] + 24;
            this.slotBase = this.chaserIndex * 8;
            this.spriteData[this.slotBase + 5] = (byte)(this.spriteData[this.slotBase + 5] + 1);
            this.spriteData[this.slotBase + 0] = 1;
            if (this.spriteData[this.slotBase + 7] == 0) {
                this.spriteOffsetY[this.chaserIndex] = (short)(this.spriteOffsetY[this.chaserIndex] - 1);
            } else if (this.spriteData[this.slotBase + 7] == 1) {
                this.spriteOffsetY[this.chaserIndex] = (short)(this.spriteOffsetY[this.chaserIndex] + 1);
            }
            if (this.spriteData[this.slotBase + 5] == 2) {
                if (this.spriteData[this.slotBase + 7] == 0) {
                    this.spriteData[this.slotBase + 7] = (byte)(this.spriteData[this.slotBase + 7] + 1);
                } else {
                    this.spriteData[this.slotBase + 7] = (byte)(this.spriteData[this.slotBase + 7] - 1);
                }
                this.spriteData[this.slotBase + 5] = 0;
            }
            this.distance = this.checkX - this.playerPos[0];
            if (this.distance <= 3 && this.distance >= -3) {
                this.distance = this.playerPos[1] - this.checkY;
                if (this.distance > 0) {
                    this.spriteOffsetY[this.chaserIndex] = (short)(this.spriteOffsetY[this.chaserIndex] + 1);
                }
                if (this.distance < 0) {
                    this.spriteOffsetY[this.chaserIndex] = (short)(this.spriteOffsetY[this.chaserIndex] - 1);
                }
            } else {
                int step = (this.frameCounter & 1) != 0 ? 2 : 3;
                if (this.distance < 0) {
                    this.spriteX[this.chaserIndex] = (short)(this.spriteX[this.chaserIndex] + step);
                } else {
                    this.spriteX[this.chaserIndex] = (short)(this.spriteX[this.chaserIndex] - step);
                }
            }
        }
        // Each active sprite's bytes 3, 0, 7 and 5 are copied into animFlags, spriteFrame,
        // animState and stateTimer. The type's behaviour updates them, and they are written back
        // after the checks.
        for (loopIndex = 0; loopIndex < this.activeCount; loopIndex = (byte)(loopIndex + 1)) {
            this.slotBase = this.activeIds[loopIndex] * 8;
            this.currentSprite = this.activeIds[loopIndex];
            this.animFlags = this.spriteData[this.slotBase + 3];
            this.spriteFrame = this.spriteData[this.slotBase + 0];
            this.animState = this.spriteData[this.slotBase + 7];
            this.stateTimer = this.spriteData[this.slotBase + 5];
            this.checkX = this.spriteX[this.currentSprite] + this.spriteOffsetX[this.currentSprite];
            this.checkY = this.spriteY[this.currentSprite] + this.spriteOffsetY[this.currentSprite];
            // Deferred sprites (bit 1) run no behaviour.
            if ((this.animFlags & 0x2) == 0) {
                // 0x30023 with flag 0x20 is the dying animation: four frames, then the sprite is
                // hidden, flags 0x10 and 0x20 clear, and x and y become -1. The shot spawner takes
                // such records as free.
                if (this.spriteType[this.currentSprite] == 0x30023 && (this.animFlags & 0x20) != 0) {
                    if (this.spriteFrame < 3) {
                        this.spriteFrame = (byte)(this.spriteFrame + 1);
                    } else {
                        this.animFlags = (byte)(this.animFlags | 0x1);
                        this.animFlags = (byte)(this.animFlags & 0xFFFFFFCF);
                        this.spriteFrame = 0;
                        this.spriteX[this.currentSprite] = this.spriteY[this.currentSprite] = -1;
                    }
                }
                // Type 0x3001E spawns a shot every 50 frames while its byte 7 count is above 0. It
                // takes the first shot record with x -1 and makes it type 0x3000C with base 4
                // pixels to one side and 8 below; the offsets cancel, so the shot is first drawn
                // at the spawner's position.
                if (this.spriteType[this.currentSprite] == 0x3001E) {
                    if (this.stateTimer >= 50) {
                        if (this.animState > 0) {
                            this.animState = (byte)(this.animState - 1);
                            // Shot records are the last shotPairs * 2 records of the sprite list.
                            this.searchIndex = (byte)(this.spriteTotal - this.shotPairs * 2);
                            while (this.searchIndex < this.spriteTotal) {
                                if (this.spriteX[this.searchIndex] == -1) {
                                    this.spriteX[this.searchIndex] = this.spriteX[this.currentSprite];
                                    this.spriteY[this.searchIndex] = this.spriteY[this.currentSprite];
                                    this.spriteData[this.searchIndex * 8 + 4] = 4;
                                    // Byte 1 records the spawner, so a destroyed shot can give its
                                    // count back.
                                    this.spriteData[this.searchIndex * 8 + 1] = this.activeIds[loopIndex];
                                    // Mask 0xCE clears bits 0, 4 and 5: visible, not hit, not
                                    // dying.
                                    this.spriteData[this.searchIndex * 8 + 3] = (byte)(this.spriteData[this.searchIndex * 8 + 3] & 0xFFFFFFCE);
                                    this.spriteType[this.searchIndex] = 0x3000C;
                                    this.spriteOffsetY[this.searchIndex] = this.spriteOffsetX[this.searchIndex] = 0;
                                    // Sides alternate with the parity of the remaining count.
                                    if ((this.animState & 1) != 0) {
                                        this.spriteX[this.searchIndex] = (short)(this.spriteX[this.searchIndex] - 4);
                                        this.spriteY[this.searchIndex] = (short)(this.spriteY[this.searchIndex] + 8);
                                        this.spriteOffsetX[this.searchIndex] = (short)(this.spriteOffsetX[this.searchIndex] + 4);
                                    } else {
                                        this.spriteX[this.searchIndex] = (short)(this.spriteX[this.searchIndex] + 4);
                                        this.spriteY[this.searchIndex] = (short)(this.spriteY[this.searchIndex] + 8);
                                        this.spriteOffsetX[this.searchIndex] = (short)(this.spriteOffsetX[this.searchIndex] - 4);
                                    }
                                    this.spriteOffsetY[this.searchIndex] = (short)(this.spriteOffsetY[this.searchIndex] - 8);
                                    break;
                                }
                                this.searchIndex = (byte)(this.searchIndex + 1);
                            }
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                // Byte 4 = 3, an ammo pickup: when hidden it reappears as 0x30010 after 40 frames,
                // and updateSprites keeps such hidden records active so this timer runs. Visible,
                // it grows to 196625 after 80 frames and to 196626 after 100 more, then stops
                // counting. processEvent gives 2, 5 and 8 ammo for these types.
                if (this.spriteData[this.slotBase + 4] == 3) {
                    if ((this.animFlags & 0x1) != 0) {
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        if (this.stateTimer == 40) {
                            this.animFlags = (byte)(this.animFlags & 0xFFFFFFFE);
                            this.spriteType[this.currentSprite] = 0x30010;
                            this.animState = this.stateTimer = 0;
                        }
                    } else {
                        if (this.spriteType[this.currentSprite] != 196626) {
                            this.stateTimer = (byte)(this.stateTimer + 1);
                        }
                        if (this.animState == 0) {
                            if (this.stateTimer == 80) {
                                this.spriteType[this.currentSprite] = 196625;
                                this.stateTimer = 0;
                                this.animState = 1;
                            }
                        } else if (this.animState == 1 && this.stateTimer == 100) {
                            this.spriteType[this.currentSprite] = 196626;
                        }
                    }
                }
                // 0x50004 shows frame 0 for ten ticks and frame 1 after that, in a cycle of 22
                // ticks; checkCollision treats it as harmful only at frame 0.
                if (this.spriteType[this.currentSprite] == 0x50004) {
                    if (this.stateTimer < 10) {
                        this.spriteFrame = 0;
                    } else {
                        this.spriteFrame = 1;
                    }
                    if (this.stateTimer > 20) {
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                // 0xD000F: in states 0 and 1 it alternates frames 0 and 1 during the first ten
                // timer ticks. processEvent moves it to state 2, which opens to frame 3; state 3
                // closes back to frame 0 and resets.
                if (this.spriteType[this.currentSprite] == 851983) {
                    if ((this.animState == 1 || this.animState == 0) && this.stateTimer < 10) {
                        if (this.spriteFrame < 1) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 0;
                        }
                    }
                    if (this.animState == 2) {
                        if (this.spriteFrame < 3) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.animState = 3;
                        }
                    }
                    if (this.animState == 3) {
                        if (this.spriteFrame != 0) {
                            this.spriteFrame = (byte)(this.spriteFrame - 1);
                        } else {
                            this.animState = this.stateTimer = 0;
                        }
                    }
                }
                // Patrol walkers: 393216 faces left and 393219 faces right. Each finds its patrol
                // by sprite index (entry 0 if none matches), walks 2 pixels per frame between the
                // bounds and swaps type at each end. When hit (0x10) pushEntity kills it.
                if (this.spriteType[this.currentSprite] == 393216 || this.spriteType[this.currentSprite] == 393219) {
                    if ((this.animFlags & 0x10) == 0) {
                        // The loop stops at the matching patrol entry or at patrolCount.
                        for (this.searchIndex = 0; this.searchIndex < this.patrolCount && this.currentSprite != this.patrols[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.patrolCount) {
                            this.searchIndex = 0;
                        }
                        if (this.spriteFrame < 2) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 0;
                        }
                        if (this.animState == 0) {
                            if (this.checkX > this.patrols[this.searchIndex * 5 + 2]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                            } else {
                                this.spriteType[this.currentSprite] = 393219;
                                this.animState = (byte)(this.animState + 1);
                            }
                        } else if (this.animState == 1) {
                            if (this.checkX < this.patrols[this.searchIndex * 5 + 4]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                            } else {
                                this.spriteType[this.currentSprite] = 393216;
                                this.animState = 0;
                            }
                        }
                    } else {
                        // Starts the dying animation shifted 14 pixels left.
                        pushEntity(14, 0);
                    }
                }
                // 0xD0008, when not hit, waits 12 frames (states 0 and 1, six each), then jumps:
                // byte 1 speed -13 and flags 0x48. While 0x40 is set the speed grows by 4 per
                // frame until it reaches 4 or more: -13, -9, -5, -1, 3, 7. Landing below its base
                // hides it and sets state 6 with a splash; updateSprites later shows it and sets
                // byte 7 to 1, restarting the cycle.
                if (this.spriteType[this.currentSprite] == 851976) {
                    if ((this.animFlags & 0x10) != 0) {
                        pushEntity(6, 0);
                    } else {
                        if (this.animState == 0 || this.animState == 1) {
                            if (this.stateTimer == 6) {
                                this.stateTimer = 0;
                                this.animState = (byte)(this.animState + 1);
                            }
                        } else if (this.animState == 2) {
                            this.spriteData[this.slotBase + 1] = -13;
                            this.spriteFrame = 3;
                            this.animState = (byte)(this.animState + 1);
                            this.animFlags = (byte)(this.animFlags | 0x48);
                            this.splashFrame = 0;
                        }
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + this.spriteData[this.slotBase + 1]);
                        if ((this.animFlags & 0x40) != 0) {
                            if (this.spriteData[this.slotBase + 1] < 4) {
                                this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                            }
                            if (this.spriteData[this.slotBase + 1] < 0) {
                                this.spriteFrame = 3;
                            } else if (this.spriteFrame < 6) {
                                this.spriteFrame = (byte)(this.spriteFrame + 1);
                            }
                            if (this.spriteY[this.currentSprite] + this.spriteOffsetY[this.currentSprite] > this.spriteY[this.currentSprite]) {
                                this.animFlags = (byte)(this.animFlags & 0xFFFFFFBF);
                                this.spriteFrame = 0;
                                this.animState = 6;
                                this.stateTimer = 0;
                                this.spriteData[this.slotBase + 1] = 0;
                                this.spriteOffsetY[this.currentSprite] = 0;
                                this.animFlags = (byte)(this.animFlags | 0x9);
                                this.splashFrame = 0;
                            }
                        }
                        this.stateTimer = (byte)(this.stateTimer + 1);
                    }
                }
                // Drop records (0x40001): wait 10 frames, fall 4 pixels per frame until a tile is
                // below, show frame 1 for one update, then return to their base. checkCollision
                // sets state 3 when the player touches one, which goes straight to the reset.
                if (this.spriteType[this.currentSprite] == 262145) {
                    if (this.animState == 0) {
                        this.spriteFrame = 0;
                        if (this.stateTimer == 10) {
                            this.animState = (byte)(this.animState + 1);
                            this.stateTimer = 0;
                        }
                    } else if (this.animState == 1) {
                        // entityTile is reused here for the tile just below the drop.
                        this.entityTile = getTileAt(this.checkX, this.checkY + 4);
                        if (this.entityTile == 0) {
                            this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 4);
                        } else {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                            this.animState = (byte)(this.animState + 1);
                            this.stateTimer = 0;
                        }
                    } else if (this.animState == 2) {
                        this.spriteOffsetY[this.currentSprite] = 0;
                        this.spriteFrame = 0;
                        this.animState = this.stateTimer = 0;
                    } else if (this.animState == 3) {
                        this.spriteFrame = 1;
                        this.animState = 2;
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                // 0x30027 bobs one pixel down, then up, switching every two frames.
                if (this.spriteType[this.currentSprite] == 0x30027) {
                    if (this.animState == 0) {
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 1);
                    } else if (this.animState == 1) {
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                    }
                    if (this.stateTimer == 2) {
                        if (this.animState == 0) {
                            this.animState = (byte)(this.animState + 1);
                        } else {
                            this.animState = 0;
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                // 0x30028 bobs the same way sideways. A player inside its box, from x to x + 40
                // and from 20 above to 40 below y, sets checkpointIndex 10, which paintFrame takes
                // as the level's end.
                if (this.spriteType[this.currentSprite] == 0x30028) {
                    if (this.playerPos[0] > this.spriteX[this.currentSprite] + 0 && this.playerPos[0] < this.spriteX[this.currentSprite] + 40 && this.playerPos[1] > this.spriteY[this.currentSprite] - 20 && this.playerPos[1] < this.spriteY[this.currentSprite] + 40) {
                        this.checkpointIndex = 10;
                    }
                    if (this.animState == 0) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 1);
                    } else {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 1);
                    }
                    if (this.stateTimer == 2) {
                        if (this.animState == 0) {
                            this.animState = (byte)(this.animState + 1);
                        } else {
                            this.animState = 0;
                        }
                        this.stateTimer = 0;
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                // Chasing walkers 0x40005 and 0x40007: while the player stands between the patrol
                // bounds they turn toward the player when more than 4 pixels away and walk 2
                // pixels per frame. Otherwise states 0 to 3 pace the patrol. When hit, pushEntity
                // kills them shifted 9 left.
                if (this.spriteType[this.currentSprite] == 262149 || this.spriteType[this.currentSprite] == 262151) {
                    if ((this.animFlags & 0x10) == 0) {
                        for (this.searchIndex = 0; this.searchIndex < this.patrolCount && this.currentSprite != this.patrols[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.patrolCount) {
                            this.searchIndex = 0;
                        }
                        if (this.spriteFrame < 1) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 0;
                        }
                        if (this.playerPos[0] >= this.patrols[this.searchIndex * 5 + 2] && this.playerPos[0] <= this.patrols[this.searchIndex * 5 + 4]) {
                            if (this.entityTile != 0) {
                                this.distance = this.checkX - this.playerPos[0];
                                if (this.distance < 0) {
                                    this.distance = -this.distance;
                                }
                                if (this.distance > 4) {
                                    if (this.playerPos[0] < this.checkX) {
                                        this.spriteType[this.currentSprite] = 262149;
                                    } else {
                                        this.spriteType[this.currentSprite] = 0x40007;
                                    }
                                }
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            if (this.spriteType[this.currentSprite] == 262151) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                            } else {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                            }
                        } else if (this.animState == 0) {
                            if (this.entityTile != 0) {
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            this.animState = (byte)(this.animState + 1);
                        } else if (this.animState == 1) {
                            if (this.entityTile != 0) {
                                this.animState = 0;
                            }
                            this.spriteType[this.currentSprite] = 262149;
                            if (this.checkX < this.patrols[this.searchIndex * 5 + 2]) {
                                this.animState = 2;
                            } else {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                            }
                        } else if (this.animState == 2) {
                            if (this.entityTile != 0) {
                                if (this.stateTimer == 4) {
                                    this.stateTimer = 0;
                                }
                                this.stateTimer = (byte)(this.stateTimer + 1);
                            }
                            this.animState = (byte)(this.animState + 1);
                        } else if (this.animState == 3) {
                            if (this.entityTile != 0) {
                                this.animState = 2;
                            }
                            this.spriteType[this.currentSprite] = 0x40007;
                            if (this.checkX > this.patrols[this.searchIndex * 5 + 4]) {
                                this.animState = 0;
                            } else {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                            }
                        }
                        moveEntity(this.currentSprite, 12);
                        if (this.entityTile == 0 && this.spriteData[this.slotBase + 1] < 4) {
                            this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                        }
                    } else {
                        pushEntity(9, 0);
                    }
                }
                if (this.spriteType[this.currentSprite] == 0x3000C || this.spriteType[this.currentSprite] == 196622) {
                    if ((this.animFlags & 0x10) != 0) {
                        if ((this.animFlags & 0x20) == 0) {
                            this.spriteType[this.currentSprite] = 0x30023;
                            this.spriteX[this.currentSprite] = (short)(this.spriteX[this.currentSprite] - 11);
                            this.spriteY[this.currentSprite] = (short)(this.spriteY[this.currentSprite] - 9);
                            this.animFlags = (byte)(this.animFlags | 0x20);
                            this.spriteFrame = 0;
                            if (this.spriteData[this.slotBase + 1] != -1) {
                                this.spriteData[this.spriteData[this.slotBase + 1] * 8 + 7] = (byte)(this.spriteData[this.spriteData[this.slotBase + 1] * 8 + 7] + 1);
                                this.spriteData[this.slotBase + 1] = -1;
                            }
                        }
                    } else {
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        this.distance = this.checkX - this.playerPos[0];
                        if (this.distance < 0) {
                            this.distance = -this.distance;
                        }
                        if (this.distance > 2) {
                            if (this.playerPos[0] > this.checkX) {
                                this.spriteType[this.currentSprite] = 196622;
                            } else {
                                this.spriteType[this.currentSprite] = 0x3000C;
                            }
                        }
                        if (this.spriteFrame < 1) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 0;
                        }
                        if (this.animState == 0) {
                            this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                        } else if (this.animState == 1) {
                            this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 1);
                        }
                        if (this.stateTimer == 4) {
                            if (this.animState == 1) {
                                this.animState = (byte)(this.animState - 1);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                            }
                            this.stateTimer = 0;
                        }
                        if (this.spriteData[this.slotBase + 4] == 4) {
                            this.distance = this.checkX - this.playerPos[0];
                            if (this.distance < 0) {
                                this.distance = -this.distance;
                            }
                            if (this.distance <= 20 && (this.statusFlags & 0x200) == 0) {
                                if (this.spriteOffsetX[this.currentSprite] < 20 || this.spriteOffsetX[this.currentSprite] > -20) {
                                    if (this.spriteType[this.currentSprite] == 0x3000C) {
                                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 1);
                                    } else {
                                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 1);
                                    }
                                }
                                this.distance = this.playerPos[1] - 15 - this.checkY;
                                if (this.distance < -24) {
                                    this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                                }
                                if (this.distance > -8) {
                                    this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 1);
                                }
                            } else {
                                if (this.spriteOffsetY[this.currentSprite] > 0) {
                                    this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                                } else {
                                    this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 1);
                                }
                                if (this.spriteOffsetX[this.currentSprite] > 0) {
                                    this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 1);
                                } else {
                                    this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 1);
                                }
                            }
                        }
                    }
                }
                if (this.spriteType[this.currentSprite] == 0x50006 || this.spriteType[this.currentSprite] == 0x50008) {
                    if ((this.animFlags & 0x10) != 0) {
                        pushEntity(11, 9);
                    } else {
                        if (this.playerPos[0] > this.checkX) {
                            this.spriteType[this.currentSprite] = 0x50008;
                        } else {
                            this.spriteType[this.currentSprite] = 0x50006;
                        }
                        if (this.spriteFrame < 1) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 0;
                        }
                        if (this.animState == 0) {
                            this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                            if (this.stateTimer == 4) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 1) {
                            this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 1);
                            if (this.stateTimer == 4) {
                                this.animState = (byte)(this.animState - 1);
                                this.stateTimer = 0;
                            }
                        }
                        this.stateTimer = (byte)(this.stateTimer + 1);
                    }
                }
                if (this.spriteType[this.currentSprite] == 196631 && (this.animFlags & 0x10) != 0) {
                    if ((this.spriteData[this.carrierIndex * 8 + 3] & 0x1) != 0) {
                        if (this.spriteFrame == 3) {
                            this.spriteX[this.carrierIndex] = this.spriteX[this.currentSprite];
                            this.spriteY[this.carrierIndex] = this.spriteY[this.currentSprite];
                            this.spriteOffsetX[this.carrierIndex] = 6;
                            this.spriteOffsetY[this.carrierIndex] = this.spriteOffsetY[this.currentSprite];
                            this.spriteData[this.carrierIndex * 8 + 3] = (byte)(this.spriteData[this.carrierIndex * 8 + 3] & 0xFFFFFFFE);
                            this.spriteData[this.carrierIndex * 8 + 3] = (byte)(this.spriteData[this.carrierIndex * 8 + 3] & 0xFFFFFFEF);
                            this.spriteData[this.carrierIndex * 8 + 0] = 0;
                            this.animFlags = (byte)(this.animFlags & 0xFFFFFFEF);
                            this.spriteFrame = 0;
                            this.hitFlag = 0;
                            if ((this.frameCounter & 1) != 0) {
                                this.spriteData[this.carrierIndex * 8 + 7] = 0;
                            } else {
                                this.spriteData[this.carrierIndex * 8 + 7] = 1;
                            }
                        }
                    } else {
                        this.spriteData[this.carrierIndex * 8 + 3] = (byte)(this.spriteData[this.carrierIndex * 8 + 3] | 0x10);
                        this.animFlags = (byte)(this.animFlags & 0xFFFFFFEF);
                        this.statusFlags = (short)(this.statusFlags & 0xFBFF);
                        this.hitFlag = 0;
                    }
                }
                if (this.spriteType[this.currentSprite] == 0x40003) {
                    if (this.spriteFrame == 0) {
                        this.spriteFrame = 1;
                    } else {
                        this.spriteFrame = 0;
                    }
                }
                if (this.spriteType[this.carrierIndex] == 196635 && this.lastUpdateFrame != this.frameCounter && (this.spriteData[this.carrierIndex * 8 + 3] & 0x1) == 0) {
                    if ((this.statusFlags & 0x400) != 0) {
                        this.bossTimer = 1;
                    } else {
                        this.bossTimer = 0;
                    }
                    if (this.spriteData[this.carrierIndex * 8 + 7] == 0) {
                        if (this.spriteData[this.carrierIndex * 8 + 5] == 2) {
                            this.spriteData[this.carrierIndex * 8 + 7] = (byte)(this.spriteData[this.carrierIndex * 8 + 7] + 1);
                            this.spriteData[this.carrierIndex * 8 + 5] = 0;
                        }
                        this.spriteOffsetX[this.carrierIndex] = (short)(this.spriteOffsetX[this.carrierIndex] - 2);
                        this.spriteOffsetY[this.carrierIndex] = (short)(this.spriteOffsetY[this.carrierIndex] - (1 + this.bossTimer));
                    } else if (this.spriteData[this.carrierIndex * 8 + 7] == 1) {
                        if (this.spriteData[this.carrierIndex * 8 + 5] == 2) {
                            this.spriteData[this.carrierIndex * 8 + 7] = 0;
                            this.spriteData[this.carrierIndex * 8 + 5] = 0;
                        }
                        this.spriteOffsetX[this.carrierIndex] = (short)(this.spriteOffsetX[this.carrierIndex] + 2);
                        this.spriteOffsetY[this.carrierIndex] = (short)(this.spriteOffsetY[this.carrierIndex] - (1 + this.bossTimer));
                    }
                    if (this.spriteData[this.carrierIndex * 8 + 0] == 6) {
                        this.spriteData[this.carrierIndex * 8 + 3] = (byte)(this.spriteData[this.carrierIndex * 8 + 3] | 0x1);
                        this.spriteData[this.carrierIndex * 8 + 0] = 0;
                        this.spriteOffsetY[this.carrierIndex] = this.spriteOffsetX[this.carrierIndex] = 0;
                    }
                    if ((this.spriteData[this.carrierIndex * 8 + 3] & 0x10) != 0 || this.spriteOffsetY[this.carrierIndex] < -70) {
                        this.spriteData[this.carrierIndex * 8 + 3] = (byte)(this.spriteData[this.carrierIndex * 8 + 3] & 0xFFFFFFEF);
                        this.spriteData[this.carrierIndex * 8 + 0] = 6;
                        this.statusFlags = (short)(this.statusFlags & 0xFBFF);
                        this.hitFlag = 0;
                        if ((this.statusFlags & 0x1) != 0) {
                            setJumpFrame();
                        } else {
                            setStandFrame();
                        }
                    }
                    this.spriteData[this.carrierIndex * 8 + 5] = (byte)(this.spriteData[this.carrierIndex * 8 + 5] + 1);
                    if ((this.statusFlags & 0x400) != 0) {
                        this.playerPos[0] = this.spriteX[this.carrierIndex] + this.spriteOffsetX[this.carrierIndex];
                        this.playerPos[1] = this.spriteY[this.carrierIndex] + this.spriteOffsetY[this.carrierIndex];
                    }
                    this.lastUpdateFrame = this.frameCounter;
                }
                if (this.spriteType[this.currentSprite] == 0x50000) {
                    if (this.stateTimer < 30) {
                        this.spriteFrame = 0;
                    } else {
                        if (this.spriteFrame < 3) {
                            this.spriteFrame = (byte)(this.spriteFrame + 1);
                        } else {
                            this.spriteFrame = 1;
                        }
                        if (this.stateTimer > 60) {
                            this.stateTimer = 0;
                        }
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.currentSprite] == 262153) {
                    if (this.spriteFrame < 5) {
                        this.spriteFrame = (byte)(this.spriteFrame + 1);
                    } else {
                        this.spriteFrame = 0;
                    }
                    if (this.animState == 0) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 2);
                    } else if (this.animState == 1) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 4);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                    } else if (this.animState == 2) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 4);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                    } else if (this.animState == 3) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] + 2);
                    } else if (this.animState == 4) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 4);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                    } else if (this.animState == 5) {
                        this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 4);
                        this.spriteOffsetY[this.currentSprite] = (short)(this.spriteOffsetY[this.currentSprite] - 1);
                    }
                    if (this.stateTimer == 4) {
                        if (this.animState == 5) {
                            this.animState = 0;
                        } else {
                            this.animState = (byte)(this.animState + 1);
                        }
                        this.stateTimer = 0;
                    }
                    this.distance = this.checkX - this.playerPos[0];
                    if (this.distance < 0) {
                        this.distance = -this.distance;
                    }
                    if (this.distance < 10 && this.checkY < this.playerPos[1]) {
                        if (this.checkX - this.playerPos[0] > 0) {
                            this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 3);
                        } else {
                            this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 3);
                        }
                    }
                    this.stateTimer = (byte)(this.stateTimer + 1);
                }
                if (this.spriteType[this.currentSprite] == 851968) {
                    if ((this.animFlags & 0x10) == 0) {
                        for (this.searchIndex = 0; this.searchIndex < this.patrolCount && this.currentSprite != this.patrols[this.searchIndex * 5 + 0]; this.searchIndex = (byte)(this.searchIndex + 1)) {
                        }
                        if (this.searchIndex == this.patrolCount) {
                            this.searchIndex = 0;
                        }
                        this.checkY = this.currentSprite;
                        this.checkX = this.spriteX[this.checkY] + this.spriteOffsetX[this.checkY];
                        this.checkY = this.spriteY[this.checkY] + this.spriteOffsetY[this.checkY];
                        if (this.animState == 0) {
                            if (this.checkX > this.patrols[this.searchIndex * 5 + 2]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 1) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 2) {
                            if (this.checkX > this.patrols[this.searchIndex * 5 + 2]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] - 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 3) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 4) {
                            if (this.checkX < this.patrols[this.searchIndex * 5 + 4]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 5) {
                            if (this.stateTimer == 7) {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 6) {
                            if (this.checkX < this.patrols[this.searchIndex * 5 + 4]) {
                                this.spriteOffsetX[this.currentSprite] = (short)(this.spriteOffsetX[this.currentSprite] + 2);
                            } else {
                                this.animState = (byte)(this.animState + 1);
                                this.stateTimer = 0;
                            }
                        } else if (this.animState == 7) {
                            if (this.stateTimer == 7) {
                                this.animState = this.stateTimer = 0;
                            }
                        }
                        if ((this.animState & 1) == 0) {
                            this.animFrames[4] = -5;
                            this.animFrames[6] = 10;
                            if (this.spriteFrame < 1) {
                                this.spriteFrame = (byte)(this.spriteFrame + 1);
                            } else {
                                this.spriteFrame = 0;
                            }
                        } else {
                            this.animFrames[4] = -11;
                            this.animFrames[6] = 21;
                            if (this.spriteFrame < 3) {
                                this.spriteFrame = (byte)(this.spriteFrame + 1);
                            } else {
                                this.spriteFrame = 2;
                            }
                        }
                        moveEntity(this.currentSprite, 12);
                        this.stateTimer = (byte)(this.stateTimer + 1);
                        if (this.entityTile == 0 && this.spriteData[this.slotBase + 1] < 4) {
                            this.spriteData[this.slotBase + 1] = (byte)(this.spriteData[this.slotBase + 1] + 4);
                        }
                    } else {
                        pushEntity(11, 0);
                    }
                }
            }
            if (this.carrierIndex * 8 != this.slotBase) {
                this.spriteData[this.slotBase + 3] = this.animFlags;
                this.spriteData[this.slotBase + 0] = this.spriteFrame;
                this.spriteData[this.slotBase + 7] = this.animState;
                this.spriteData[this.slotBase + 5] = this.stateTimer;
            }
        }
    }

    public long frameDelay2;
    public byte hintLine;
    public byte jumpStage;
    public byte attachedFlag;
    public int mapColumn;
    public int mapRow;
    public int columnInBlock;
    public int rowInBlock;
    public int blockIndex;
    public int tileKind;
    public byte dy;
    public byte firstHitIndex;
    public int tileLeft;
    public int tileTop;



    public void pushEntity(int xMove, int yMove) {
        if ((animFlags & 0x20) == 0) {
            this.spriteType[this.activeIds[this.loopIndex]] = 0x30023;
            this.spriteX[this.activeIds[this.loopIndex]] -= xMove;
            this.spriteY[this.activeIds[this.loopIndex]] -= yMove;
            this.animFlags = (byte) (this.animFlags | 32);
            this.spriteFrame = 0;
        }
    }


    // Shows a level's hint when the player first walks into its area.
    public void checkHints(int x, int y) {
        this.loopIndex = 0;
        while (this.loopIndex < this.actorCount) {
            this.slotBase = this.loopIndex * 0x8;
            this.checkX = toUnsigned(this.actorData[this.slotBase + 0x0]);
            this.checkX += toUnsigned(this.actorData[(this.slotBase + 0x0) + 0x1]) << 8;
            this.checkY = toUnsigned(this.actorData[this.slotBase + 0x2]);
            this.checkY += toUnsigned(this.actorData[(this.slotBase + 0x2) + 0x1]) << 8;
            if (this.actorData[this.slotBase + 0x7] != -1 && isInView(this.checkX) != 0 &&
                    x > this.checkX && x < this.checkX + this.actorData[this.slotBase + 0x4]) {
                if ((this.hintsSeen & (1 << (this.actorData[this.slotBase + 0x7] & 0xf))) == 0 &&
                        y > this.checkY && y < this.checkY + this.actorData[this.slotBase + 0x5]) {
                    if (this.actorData[this.slotBase + 0x6] == 14) {
                        this.hintLine = (byte) (this.actorData[this.slotBase + 0x7] >> 4);
                        this.hintsSeen |= 1 << (this.actorData[this.slotBase + 0x7] & 0xf);
                        this.actorData[this.slotBase + 0x7] = -1;
                        this.currentScreen = 18;
                        this.nextScreen = 18;
                    }
                }
            }
            this.loopIndex++;
        }
    }


    public void scanEnemies() {
        this.loopIndex = 0;
        while (this.loopIndex < this.activeCount) {
            if ((this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x3] & 0x2) == 0) {
                if (this.actions[3] == 0) {
                    this.actions[3] = checkCollision(
                            this.playerPos[0] - 0x5,
                            this.playerPos[1], (byte) 0xa, (byte) 0xf,
                            this.activeIds[this.loopIndex],
                            this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x6]
                    );
                    processEvent(this.loopIndex, 3);
                    if (this.actions[3] != 0) {
                        this.firstHitIndex = this.loopIndex;
                        this.loopIndex = 0;
                    }
                } else if (this.actions[4] == 0 && this.firstHitIndex != this.loopIndex) {
                    this.actions[4] = checkCollision(
                            this.playerPos[0] - 0x5,
                            this.playerPos[1] - 0x1,
                            (byte) 0xa, (byte) 0xf,
                            this.activeIds[this.loopIndex],
                            this.spriteData[this.activeIds[this.loopIndex] * 0x8 + 0x6]
                    );
                }
                if (this.actions[3] != 0 && this.actions[4] != 0) {
                    return;
                }
            }
            this.loopIndex++;
        }
    }


    public void keepOutOfWalls() {
        // Check left and right collision
        if (this.playerPos[0] - 0x3 <= 0) {
            this.playerPos[0] = 0x3;
        }
        this.actions[1] = this.getTileAt(this.playerPos[0] - 0x3, this.playerPos[1] - 0x1);
        this.actions[2] = this.getTileAt(this.playerPos[0] + 0x3, this.playerPos[1] - 0x1);

        // Note the last checkpoint passed
        if (this.worldNumber == 2) {
            this.findCheckpoint(this.playerPos[0], this.playerPos[1] - 0xf);
        }

        // Move right
        if (this.actions[1] == 0x8) {
            this.playerPos[0] += 0x3;
        }
        // Move left
        if (this.actions[2] == 0x8) {
            this.playerPos[0] -= 0x3;
        }

    }


    public void setStandFrame() {
        this.playerFrame = 0;
        if ((this.statusFlags & 0x8) != 0) {
            this.playerState = 0;
        } else {
            this.playerState = 1;
        }
    }


    public void setJumpFrame() {
        this.playerFrame = 0;
        if ((this.statusFlags & 0x8) != 0) {
            this.playerState = 2;
        } else {
            this.playerState = 3;
        }
    }


    public byte getTileAt(int xPos, int yPos) {
        this.mapColumn = xPos >> 3;
        this.mapRow = yPos >> 3;
        this.columnInBlock = this.mapColumn & 3;
        this.rowInBlock = this.mapRow & 3;
        this.mapColumn = this.mapColumn >> 2;
        this.mapRow = this.mapRow >> 2;
        this.blockIndex = this.mapColumn + this.mapRow * this.mapWidth;
        this.tileKind = (this.blockMap[this.blockIndex] << 4) + this.columnInBlock + (this.rowInBlock << 2);
        this.tileKind = this.tileData[this.tileKind];
        if (this.tileKind < 0) {
            this.tileKind += 256;
        }
        this.tileKind = this.objectData[this.tileKind] & 0xf;
        this.tileTop = (this.mapRow << 5) + (this.rowInBlock << 3);
        this.tileLeft = (this.mapColumn << 5) + (this.columnInBlock << 3);

        return (byte) this.tileKind;
    }


    public byte sideHitCode(int x) {
        if (x < this.checkX) {
            if ((this.statusFlags & 0x40) == 0 && (this.statusFlags & 0x80) == 0) {
                return 0x10;
            }
        } else if ((this.statusFlags & 0x40) == 0 && (this.statusFlags & 0x80) == 0) {
            return 0x11;
        }
        return 0;
    }


    // Returns the hit code for the object in the given slot, 0 when nothing is hit
    public byte checkCollision(int x, int y, byte objectWidth, byte objectHeight, byte slot, byte hitbox) {
        this.entityBase = slot * 0x8;
        this.checkX = this.spriteX[slot] + this.spriteOffsetX[slot];
        this.checkY = this.spriteY[slot] + this.spriteOffsetY[slot];
        this.checkX += this.animFrames[(hitbox << 2) + 0x0];
        this.checkY += this.animFrames[(hitbox << 2) + 0x1];
        this.dy = (byte) (y - this.checkY);

        if (this.spriteType[slot] != 0x30010 && this.spriteType[slot] != 0x30011 && this.spriteType[slot] != 0x30012 &&
                this.spriteType[slot] != 0x30015 && this.spriteType[slot] != 0x30013 && this.spriteType[slot] != 0x30014 &&
                this.spriteType[slot] != 0x30027 && this.spriteType[slot] != 0x30020) {
            if (x >= this.checkX && x <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                    x + objectWidth >= this.checkX && x + objectWidth <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                    x < this.checkX && x + objectWidth >= this.checkX + this.animFrames[(hitbox << 2) + 0x2]) {
                if (this.dy <= this.verticalSpeed && this.dy > -0x6) {
                    int playerLeft = this.playerPos[0] - 0x2;
                    if (playerLeft + (objectWidth >> 1) >= this.checkX && playerLeft + (objectWidth >> 1) <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                            playerLeft < this.checkX && playerLeft + (objectWidth >> 1) >= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                            playerLeft >= this.checkX && playerLeft <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                            playerLeft >= this.checkX && playerLeft + (objectWidth >> 1) <= this.checkX + this.animFrames[(hitbox << 2) + 0x2]) {
                        if ((this.spriteType[slot] == 0x3000c || this.spriteType[slot] == 0x3000e || this.spriteType[slot] == 0x60000 ||
                                this.spriteType[slot] == 0x60003 || this.spriteType[slot] == 0x40005 || this.spriteType[slot] == 0x40007 ||
                                this.spriteType[slot] == 0xd0008 || this.spriteType[slot] == 0x50006 || this.spriteType[slot] == 0x50008) &&
                                (this.spriteType[slot] != 0xd0008 || this.spriteData[this.entityBase + 0x0] > 2)) {
                            return 0xf;
                        }
                        if (this.spriteType[slot] == 0x30017 && this.weapon == 0) {
                            return 0x12;
                        }
                        if (this.spriteType[slot] == 0xd0000) {
                            if (this.spriteData[this.entityBase + 0x0] > 1) {
                                return sideHitCode(playerLeft);
                            }
                            return 0xf;
                        }
                        if (this.spriteType[slot] == 0x3001b && (this.spriteData[this.entityBase + 0x3] & 0x10) == 0 && (this.statusFlags & 0x1) != 0) {
                            return 0x13;
                        }
                        if ((this.spriteType[slot] == 0x40001 || this.spriteType[slot] == 0x40003 ||
                                this.spriteType[slot] == 0x50004 || this.spriteType[slot] == 0x70000) &&
                                this.spriteData[this.entityBase + 0x0] == 0) {
                            if (this.spriteType[slot] == 0x40001) {
                                this.spriteData[this.entityBase + 0x7] = 3;
                            }
                            if (this.spriteType[slot] == 0x40003 && (this.statusFlags & 0x1) != 0 && this.verticalSpeed < 0) {
                                return 0;
                            }
                            return sideHitCode(playerLeft);
                        }
                        if (this.spriteType[slot] == 0x50000 && this.spriteData[this.entityBase + 0x0] != 0) {
                            return sideHitCode(playerLeft);
                        }
                        if (this.spriteType[slot] == 0xd000f) {
                            this.playerPos[1] = this.checkY;
                            return 0x14;
                        }
                        if (this.spriteType[slot] == 0x5000a) {
                            this.playerPos[1] = this.checkY;
                            return 0x15;
                        }
                    }
                } else if ((this.checkY < y || this.checkY < y - objectHeight) &&
                        (this.checkY + this.animFrames[(hitbox << 2) + 0x3] > y ||
                                this.checkY + this.animFrames[(hitbox << 2) + 0x3] > y - objectHeight)) {
                    if (this.spriteType[slot] == 0x3001b && (this.spriteData[this.entityBase + 0x3] & 0x10) == 0 && (this.statusFlags & 0x1) != 0) {
                        return 0x13;
                    }
                    if (this.spriteType[slot] == 0x40003 || this.spriteType[slot] == 0x3000c || this.spriteType[slot] == 0x40001 ||
                            this.spriteType[slot] == 0x3000e || this.spriteType[slot] == 0x40005 || this.spriteType[slot] == 0x40007 ||
                            this.spriteType[slot] == 0x50006 || this.spriteType[slot] == 0x50008 || this.spriteType[slot] == 0xd0000 ||
                            this.spriteType[slot] == 0x60000 || this.spriteType[slot] == 0x60003 || this.spriteType[slot] == 0x70000 ||
                            this.spriteType[slot] == 0xd0008) {
                        if (this.spriteType[slot] == 0x40001) {
                            this.spriteData[this.entityBase + 0x7] = 3;
                        }
                        if (this.spriteType[slot] == 0x40003 && (this.statusFlags & 0x1) != 0 && this.verticalSpeed < 0) {
                            return 0;
                        }
                        return sideHitCode(x);
                    }
                    if (this.spriteType[slot] == 0x50004 && this.spriteData[this.entityBase + 0x0] == 0) {
                        return sideHitCode(x);
                    }
                    if (this.spriteType[slot] == 0x50000 && this.spriteData[this.entityBase + 0x0] != 0) {
                        return sideHitCode(x);
                    }
                }
            }
        } else if ((x >= this.checkX && x <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                x + objectWidth >= this.checkX && x + objectWidth <= this.checkX + this.animFrames[(hitbox << 2) + 0x2] ||
                x < this.checkX && x + objectWidth >= this.checkX + this.animFrames[(hitbox << 2) + 0x2]) &&
                (this.checkY < y && this.checkY > y - objectHeight ||
                        this.checkY + this.animFrames[(hitbox << 2) + 0x3] < y &&
                                this.checkY + this.animFrames[(hitbox << 2) + 0x3] > y - objectHeight)) {
            if (this.weapon > 0) {
                return 0xe;
            }
            if (this.spriteType[slot] != 0x30010 && this.spriteType[slot] != 0x30011 &&
                    this.spriteType[slot] != 0x30012) {
                return 0xe;
            }
        }
        return 0;
    }


    public int touchEntity(int x, int y) {
        this.searchIndex = 0;
        while (this.searchIndex < this.activeCount) {
            this.checkX = this.spriteX[this.activeIds[this.searchIndex]] + this.spriteOffsetX[this.activeIds[this.searchIndex]];
            this.checkY = this.spriteY[this.activeIds[this.searchIndex]] + this.spriteOffsetY[this.activeIds[this.searchIndex]];
            if (this.spriteType[this.activeIds[this.searchIndex]] == 0x30017 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3000c ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3000e ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0xd0000 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x60000 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x60003 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x40005 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x40007 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0xd0008 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x50006 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x50008 ||
                    this.spriteType[this.activeIds[this.searchIndex]] == 0x3001b) {

                this.entityBase = this.activeIds[this.searchIndex] * 0x8;
                this.distance = this.spriteData[this.entityBase + 0x6];
                this.checkX += this.animFrames[(this.distance << 2) + 0x0];
                this.checkY += this.animFrames[(this.distance << 2) + 0x1];
                if (x >= this.checkX && x <= this.checkX + this.animFrames[(this.distance << 2) + 0x2] &&
                        y > this.checkY && (this.checkY + this.animFrames[(this.distance << 2) + 0x3]) > y) {
                    if (this.spriteType[this.activeIds[this.searchIndex]] == 0x30017) {
                        this.spriteData[this.entityBase + 0x0] = 0;
                    }
                    this.spriteData[this.entityBase + 0x3] |= 0x10;
                    return 1;
                }
            }
            this.searchIndex++;
        }
        return 0;
    }


    public void applySlope(int slot) {
        if (this.checkX - this.tileLeft >= 0) {
            if (this.entityTile == 3) {
                this.spriteOffsetY[slot] = (short) -(this.spriteY[slot] - (this.tileTop + (this.checkX - this.tileLeft)));
            } else if (this.entityTile == 2) {
                this.spriteOffsetY[slot] = (short) -(this.spriteY[slot] - (this.tileTop + (0x8 - (this.checkX - this.tileLeft))));
            } else if (this.entityTile == 4) {
                this.spriteOffsetY[slot] = (short) -(this.spriteY[slot] - (this.tileTop + 0x4 + ((0x8 - (this.checkX - this.tileLeft)) >> 1)));
            } else if (this.entityTile == 5) {
                this.spriteOffsetY[slot] = (short) -(this.spriteY[slot] - (this.tileTop + ((8 - (this.checkX - this.tileLeft)) >> 1)));
            } else if (this.entityTile == 6) {
                this.spriteOffsetY[slot] = (short) (-(this.spriteY[slot] - (this.tileTop + ((this.checkX - this.tileLeft) >> 1))) & 0xffff);
            } else if (this.entityTile == 7) {
                this.spriteOffsetY[slot] = (short) (-(this.spriteY[slot] - (this.tileTop + 0x4 + (((this.checkX - this.tileLeft) >> 1)))) & 0xffff);
            }
        }
    }


    public void moveEntity(int slot, int level) {
        this.checkX = this.spriteX[slot] + this.spriteOffsetX[slot];
        this.checkY = this.spriteY[slot] + this.spriteOffsetY[slot];
        this.entityTile = this.getTileAt(this.checkX, this.checkY + level + this.spriteData[(slot * 8) + 0x1]);
        if (this.entityTile == 0x1) {
            this.spriteOffsetY[slot] = (short) (-(this.spriteY[slot] - tileTop) & 0xffff);
        }
        this.applySlope(slot);
        byte savedBossState = this.entityTile;
        this.checkX = this.spriteX[slot] + this.spriteOffsetX[slot];
        this.checkY = this.spriteY[slot] + this.spriteOffsetY[slot];
        if (this.entityTile == 1) {
            this.entityTile = this.getTileAt(this.checkX, this.checkY - 1);
        }
        if (this.entityTile != 0) {
            this.applySlope(slot);
        } else {
            this.entityTile = savedBossState;
        }
        if (this.entityTile != 0) {
            this.spriteOffsetY[slot] = (short) ((spriteOffsetY[slot] - level) & 0xffff);
            this.spriteData[(slot * 8) + 0x1] = 0;
        } else {
            this.spriteOffsetY[slot] = (short) ((spriteOffsetY[slot] + this.spriteData[(slot * 8) + 0x1]) & 0xffff);
        }
    }


    public void findCheckpoint(int playerX, int playerY) {
        this.loopIndex = 0;
        while (this.loopIndex < this.checkpointCount) {
            if (playerX > this.actorX[this.loopIndex]) {
                this.checkpointIndex = this.loopIndex;
            }
            this.loopIndex++;
        }
    }


    public void processEvent(int index, int action) {
        this.currentSprite = this.spriteType[this.activeIds[this.loopIndex]];
        this.slotBase = this.activeIds[index] * 8;
        if (this.actions[action] == 14) {
            if (this.currentSprite != 0x30010 && this.currentSprite != 0x30011 && this.currentSprite != 0x30012) {
                if (this.currentSprite == 0x30027) {
                    this.treasures |= (1 << this.levelNumber - 1);
                    this.spriteData[this.slotBase + 0x5] = 0;
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    this.playSound(2, 0, soundVolume, 1);
                } else if (this.currentSprite == 0x30015) {
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    coins++;
                    if (coins > 10) {
                        coins = 0;
                        extraLives++;
                    }
                    if (extraLives > 9) {
                        extraLives = 9;
                    }
                    this.playSound(2, 0, soundVolume, 1);
                } else if (this.currentSprite == 0x30013 || this.currentSprite == 0x30014) {
                    if (this.currentSprite == 0x30014) {
                        if (this.hearts < this.maxHearts) {
                            this.hearts += this.maxHearts;
                            this.spriteData[this.slotBase + 0x3] |= 0x1;
                            this.playSound(2, 0, soundVolume, 1);
                        }
                    } else if (this.hearts < this.maxHearts) {
                        this.hearts++;
                        this.spriteData[this.slotBase + 0x3] |= 0x1;
                        this.playSound(2, 0, soundVolume, 1);
                    }
                    if (this.hearts > this.maxHearts) {
                        this.hearts = this.maxHearts;
                    }
                } else if (this.currentSprite == 0x30020) {
                    if (this.maxHearts < 5) {
                        this.maxHearts++;
                    }
                    this.spriteData[this.slotBase + 0x3] |= 0x1;
                    this.heartsTaken = (byte) (heartsTaken | (1 << this.spriteData[this.slotBase + 0x5]));
                    this.playSound(2, 0, soundVolume, 1);
                }
            } else if (this.ammo < 20) {
                this.spriteData[this.slotBase + 0x3] |= 0x1;
                this.spriteData[this.slotBase + 0x7] = 0;
                if (this.currentSprite == 0x30010) {
                    this.ammo += 2;
                } else if (this.currentSprite == 0x30011) {
                    this.ammo += 5;
                } else if (this.currentSprite == 0x30012) {
                    this.ammo += 8;
                }
                if (this.ammo > 20) {
                    this.ammo = 20;
                }
                this.spriteData[this.slotBase + 0x5] = 0;
                this.playSound(2, 0, soundVolume, 1);
            }
            this.actions[action] = 0;
        } else if (this.actions[action] == 15) {
            if (this.currentSprite == 0x3000c || this.currentSprite == 0x3000e ||
                    this.currentSprite == 0x50006 || this.currentSprite == 0x50008 ||
                    this.currentSprite == 0xd0000 || this.currentSprite == 0x60000 ||
                    this.currentSprite == 0x60003 || this.currentSprite == 0x40005 ||
                    this.currentSprite == 0x40007 || this.currentSprite == 0xd0008) {

                this.statusFlags = (short) (this.statusFlags | 1);
                this.statusFlags = (short) ((this.statusFlags & ~0x1000) & 0xffff);
                this.gravity = 2;
                this.maxFallSpeed = 4;
                this.jumpStage = 1;
                this.fallCounter = 0;
                this.verticalSpeed = jumpSpeed >> 1;
                this.dashDirection = 0;
                this.setJumpFrame();
                this.actions[action] = 0;
                this.spriteData[this.slotBase + 0x3] |= 0x10;
            }
        } else if (this.actions[action] == 20) {
            this.actions[action] = 1;
            if (this.spriteData[this.slotBase + 0x5] < 10) {
                this.spriteData[this.slotBase + 0x5]++;
                this.spriteData[this.slotBase + 0x7] = 1;
            } else if (this.spriteData[this.slotBase + 0x0] < 3) {
                this.spriteData[this.slotBase + 0x0]++;
            } else {
                this.spriteData[this.slotBase + 0x7] = 3;
                this.spriteData[this.slotBase + 0x5] = 0;
                this.invincibleFlag = 1;
                this.statusFlags = (short) (this.statusFlags | (1));
                this.jumpStage = 0x1;
                this.verticalSpeed = jumpSpeed >> 1;

                if ((this.statusFlags & 0x40) == 0) {
                    this.statusFlags = (short) (this.statusFlags | 0x40);
                    if ((this.statusFlags & 0x8) != 0) {
                        this.playerState = 8;
                    } else {
                        this.playerState = 7;
                    }
                }

                if (this.hearts > 0) {
                    this.hearts--;
                } else {
                    this.extraLives--;
                    this.statusFlags = (short) (this.statusFlags | 0x100);
                    this.effectTimer = 0;

                    if (this.extraLives >= 0) {
                        this.hearts = this.maxHearts;
                    } else {
                        this.statusFlags = (short) (statusFlags & ~0x20);
                        this.playSound(1, 0, soundVolume, 1);
                    }
                }
            }
        } else if (this.actions[action] == 16 || this.actions[action] == 17) {
            if ((this.statusFlags & 0x40) == 0) {
                this.statusFlags = (short) (this.statusFlags | 0x40);
                if (this.actions[action] == 16) {
                    if ((this.statusFlags & 0x8) != 0) {
                        this.statusFlags = (short) ((this.statusFlags & ~0x8) & 0xffff);
                    }
                    this.playerState = 0x7;
                } else {
                    if ((this.statusFlags & 0x8) == 0) {
                        this.statusFlags = (short) (this.statusFlags | 0x8);
                    }
                    this.playerState = 0x8;
                }
                if (this.invincibleFlag == 0) {
                    this.actions[action] = 0;
                } else {
                    this.actions[action] = 1;
                }

                if (this.currentSprite == 0x70000) {
                    this.dying = 1;
                    this.playSound(1, 0, soundVolume, 1);
                    this.nextScreen = 18;
                    this.currentScreen = 18;
                }
                if (this.hearts > 0) {
                    this.hearts--;
                } else {
                    this.extraLives--;
                    this.statusFlags = (short) (statusFlags | 0x100);
                    this.effectTimer = 0;
                    if (this.extraLives >= 0) {
                        this.hearts = this.maxHearts;
                    } else {
                        this.statusFlags = (short) ((statusFlags & ~0x20) & 0xffff);
                    }
                }
            }
        } else if (this.actions[action] == 18) {
            if ((this.statusFlags & 0x200) == 0 && this.verticalSpeed > 0) {
                this.statusFlags = (short) (this.statusFlags | 0x200);
                this.playerPos[0] = this.spriteX[this.activeIds[index]] + 0x6;
                this.playerPos[1] = this.spriteY[this.activeIds[index]];
                this.spriteData[this.slotBase + 0x3] |= 0x40;
            }
            this.actions[action] = 0;
        } else if (this.actions[action] == 19) {
            if (this.spriteData[this.slotBase + 0x0] == 0) {
                this.statusFlags = (short) (this.statusFlags | 0x400);
                this.attachedFlag = 1;
                this.playerPos[0] = this.spriteX[this.activeIds[index]] + (this.spriteOffsetX[this.activeIds[index]]);
                this.playerPos[1] = this.spriteY[this.activeIds[index]] + (this.spriteOffsetY[this.activeIds[index]]);
                this.dashDirection = 0;
            }
            this.actions[action] = 0;
        } else if (this.actions[action] == 21) {
            this.actions[action] = 1;
            this.statusFlags = (short) (this.statusFlags | 0x1);
            this.statusFlags = (short) ((this.statusFlags & ~0x1000) & 0xffff);
            this.gravity = 2;
            this.maxFallSpeed = 4;
            this.jumpStage = 1;
            this.fallCounter = 0;
            this.verticalSpeed = this.jumpSpeed;
            this.dashDirection = 0;
            this.setJumpFrame();
            this.spriteData[(this.slotBase) + 0x5] = 1;
        } else if (this.currentSprite == 0xd000f && this.spriteData[this.slotBase + 0x7] == 1) {
            this.spriteData[this.slotBase + 0x7] = 2;
        }
    }



   public long frameEnd;




   public byte[] recordData;
   public byte recordFlag;
   public byte[] settingsData;


   public int status;
   public int[] slotTable;
   public int[] menuKeyMap;
   public int[] gameKeyMap;


   public int[] valueTable;
   public int[] stateTable;
   public int[] listTable;

   public Image bufferImage;
   public short textCount;
   public byte worldsAnnounced;
   public short[] textOffsets;
   public short textLength;
   public int levelReady = 0;
   public byte debugFlag = 0;

   public StringBuffer[][] textTables;

   public int blinkPhase = 0;
   public byte storyPending = 0;
   public byte storyPage = 0;
   public int menuClipTop = 2;
   public byte logoStep = 0;
   public int clickLock = 0;
   public int promptId;
   public char[] currentInitials;
   public char[] slotInitials;
   public int currentSlot;
   public byte maxLevel = 1;
   public int hintTable = 0;
   public byte transitionPhase = 0;
   public byte menuBuilt = 0;
   public byte languageChoice = 0;
   public int screenFrame = 0;
   public int pageList = 0;
   public int cursorPos;
   public StringBuffer inputText;
   public int scrollY;
   public int selectedItem = 1;
   public int lastCursor = 1;
   public int menuTop = 0;
   public int itemCount = 0;
   public int[] itemPos;
   public int[] itemDrawPos;
   public Image[] itemImages;
   public int[] itemSize;
   public int[] defaultSelection;
   public int slideDirection = 2;
   public int[] itemStartPos;
   public int startTitleMusic = 0;
   public byte newGame;


   /**
    * One frame of the menu screens: draws the screen for the current state
    * (currentScreen) and switches to the requested one (nextScreen) after the
    * fade-out has finished.
    */
   public void tick()
   {
      frameDelay = 40L;
      if (frameCounter == 0) {
         setLanguage(languageChoice);
         menuBuilt = 0;
         screenFrame = 0;
         transitionPhase = 0;
         acquireTextSlot(1);
         acquireTextSlot(0);
         if (lastScreen == 2 || lastScreen == 0 || lastScreen == -1)
         {
            blinkPhase = 0;
            menuTop = 8;
         }
      }
      if ((currentScreen != 1) && (currentScreen != 2) && (currentScreen != 18))
      {
         blinkPhase++;
         if ((currentScreen != 23) && (currentScreen != 11) && (initDone == 0)) {
            acquireSheet(9);
            acquireSheet(11);
            initDone = 1;
         }

         if (transitionPhase == 0) {
            if (menuBuilt == 1)
            {
               if ((screenFrame == 10) || ((pressedKeys & 0x10) != 0))
               {
                  transitionPhase = 1;
                  pressedKeys = 0;
               }
            }
         }
         else if ((transitionPhase == 2) && ((screenFrame == 5) || ((pressedKeys & 0x10) != 0)))
         {
            screenFrame = 5;
            pressedKeys = 0;
         }
         bufferGraphics.setClip(0, 0, 128, 129);
         bufferGraphics.setColor(0x339EED);
         bufferGraphics.fillRect(0, 0, 128, 129);
         if ((currentScreen == 19) || (currentScreen == 22) || (currentScreen == 14) || (currentScreen == 7) || (currentScreen == 11) || (currentScreen == 23))
         {
            bufferGraphics.setClip(0, menuClipTop, 128, 129 - menuClipTop);
            setClip(0, menuClipTop, 128, 129 - menuClipTop);
         }
         else
         {
            bufferGraphics.setClip(0, 4 + menuClipTop, 128, 129 - (4 + menuClipTop));
            setClip(0, 4 + menuClipTop, 128, 129 - (4 + menuClipTop));
         }
      }
      else {
         setCaptions(null, null);
      }

      if (currentScreen == 24)
      {
         nextScreen = 20;
         currentScreen = 20;
      }
      if (currentScreen == 1)
      {
         if (logoStep == 3)
         {
            logoStep = 0;
            nextScreen = 11;
            currentScreen = 11;
         }
         else
         {
            if ((screenFrame == 0) && (transitionPhase == 0))
            {
               setCaptions(null, null);
               bufferGraphics.setClip(0, 0, 128, 149);
               bufferGraphics.setColor(0x33AAFF);
               bufferGraphics.fillRect(0, 0, 128, 149);
               if (logoStep == 0)
               {
                  drawSprite(64, 64, 0xA0000 + logoStep, bufferGraphics, screenGraphics);
               }
               else if (logoStep == 1)
               {
                  drawSprite(64, 64, 0xA0001, bufferGraphics, screenGraphics);
                  drawSprite(64, 96, 0xA0002, bufferGraphics, screenGraphics);
               }
               else if (logoStep == 2)
               {
                  drawSprite(64, 39, 0xA0003, bufferGraphics, screenGraphics);
                  drawSprite(64, 74, 0xA0004, bufferGraphics, screenGraphics);
                  drawSprite(64, 106, 0xA0005, bufferGraphics, screenGraphics);
               }
            }
            else if (screenFrame == 30)
            {
               logoStep += 1;
               screenFrame = -1;
            }
         }
      }
      else if (currentScreen == 2)
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            activeMap = menuKeyMap;
            releaseSheet(10);
            loadSettings();
            setCaptions(getText(1), null);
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
            startTitleMusic = 1;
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
         if ((startTitleMusic == 1) && (frameCounter == 0))
         {
            loadGroup(0);
            playSound(0, 0, soundVolume, 1);
            startTitleMusic = 0;
         }

         if ((pressedKeys & 0x10) != 0)
         {
            setVolume(0, 0);
            stopActivePlayer(0);
            nextScreen = 3;
         }
      }
      else if (currentScreen == 11)
      {
         menuTop = 0;
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            defaultSelection[currentScreen] = languageChoice;
            loadTextHeader();
            for (int i = 0; i < 5; i++) {
               labels[i] = (new StringBuffer().append(textTables[0][i]));
            }

            if (lastScreen == 8) {
               setCaptions(getText(3), getText(4));
            }
            else {
               setCaptions(getText(3), null);
            }
         }
         if (transitionPhase == 2) {
            setCaptions(null, null);
         }

         if (lastScreen != 8)
         {
            bufferGraphics.setClip(0, 0, 128, 129);
            setClip(0, 0, 128, 129);
            bufferGraphics.setColor(0x33AAFF);
            bufferGraphics.fillRect(0, 0, 128, 129);
         }
         int index = updateMenu(this.bufferGraphics, getMenuList(15), 0, 5, 1, true, true);
         if (((pressedKeys & 0x80) != 0) && (lastScreen == 8))
         {
            nextScreen = 8;
         }
         else if ((pressedKeys & 0x10) != 0)
         {
            languageChoice = ((byte)(index & 0x7F));
            releaseTextSlot(1);
            setLanguage(languageChoice);
            if (lastScreen == 8) {
               nextScreen = 8;
            }
            else {
               nextScreen = 23;
            }
            saveSettings();
         }
      }
      else if (currentScreen == 23)
      {
         bufferGraphics.setClip(0, 0, 128, 129);
         setClip(0, 0, 128, 129);
         bufferGraphics.setColor(0x33AAFF);
         bufferGraphics.fillRect(0, 0, 128, 129);
         if (transitionPhase == 1) {
            drawBox(5, 0, 118, 24, 0);

            drawWrappedText(getText(65564), bufferGraphics, 64, 4, 17, 0, 0, 0, 16, 108, -1, 1, 0);
         }

         menuTop = 0;
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), null);

            defaultSelection[10] = soundVolume;
         }

         if (transitionPhase == 0) {
            if (soundVolume > 0) {
               selectedItem = 1;
            }
            else {
               selectedItem = 0;
            }
         }

         if ((updateMenu(this.bufferGraphics, getMenuList(12), 0, getMenuList(12).length, 1, true, true) & 0x80) == 0)
         {
            soundVolume = selectedItem;
            nextScreen = 2;
            saveSettings();
         }
      }
      else if (currentScreen == 3)
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), getText(4));
            for (int i = 0; i < 3; i++) {
               if (loadInitials(i) == 1) {
                  for (int j = i * 3; j < 3 * (1 + i); j++) {
                     slotInitials[j] = currentInitials[(j - i * 3)];
                  }
               }
            }

            loadSettings();
         }

         int index = updateMenu(bufferGraphics, getMenuList(0), 0, getMenuList(0).length, 1, true, true);
         if ((pressedKeys & 0x80) != 0) {
            nextScreen = 2;
         }
         else if (index == 0) {
            nextScreen = 13;
         }
         else if (index == 1) {
            nextScreen = 6;
         }
         else if (index == 2) {
            nextScreen = 8;
         }
         else if (index == 3)
         {
            promptId = 3;
            nextScreen = 16;
         }
      }
      else if (currentScreen == 13)
      {
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), getText(4));
            for (int i = 0; i < 3; i++)
            {
               labels[i] = new StringBuffer();
               for (int j = 0; j < 3; j++) {
                  labels[i].append(slotInitials[(i * 3 + j)]);
               }
            }
         }
         int index = updateMenu(this.bufferGraphics, getMenuList(15), 0, 3, 1, true, true);
         if ((pressedKeys & 0x80) != 0) {
            nextScreen = 3;
         }
         else if ((0 <= index) && (index < 3))
         {
            if (currentSlot != index) {
               currentSlot = index;
            }
            loadSlot(currentSlot);
            for (int i = 0; i < 3; i++)
            {
               currentInitials[i] = labels[currentSlot].charAt(i);
            }
            if (newGame == 0)
            {
               promptId = 4;
               nextScreen = 16;
            }
            else
            {
               storyPage = 0;
               nextScreen = 17;
            }
         }
      }
      else if (currentScreen == 14)
      {
         if (frameCounter == 0)
         {
            setCaptions(getText(3), null);
            acquireTextSlot(3);
            activeMap = menuKeyMap;
         }

         if ((screenFrame == 0) && (transitionPhase == 0) && (clickLock == 0))
         {
            if ((maxLevel == 15 - levelOffset) && (levelNumber == 14 - levelOffset)) {
               levelNumber = ((byte)(levelNumber + 1));
            }
            else if (levelNumber == maxLevel) {
               maxLevel = ((byte)(maxLevel + 1));
               levelNumber = ((byte)(levelNumber + 1));
            }
            if ((treasures == 4095) && (maxLevel < 13 - levelOffset)) {
               maxLevel = ((byte)(maxLevel + 1));
               levelNumber = maxLevel;
            }

            levelReady = 0;
            System.gc();
            if ((levelNumber == 5) && (maxLevel == 5) && (worldsAnnounced == 0))
            {
               labels[0] = new StringBuffer().append(getText(196608));
               worldsAnnounced = 1;
            }
            else if ((levelNumber == 9) && (maxLevel == 9) && (worldsAnnounced == 1))
            {
               labels[0] = new StringBuffer().append(getText(196609));
               worldsAnnounced = 2;
            }
            else if ((levelNumber == 13 - levelOffset) && (maxLevel == 13 - levelOffset))
            {
               if (treasures == 4095) {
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

         updateMenu(bufferGraphics, getMenuList(15), 0, 1, 1, false, false);
         if ((pressedKeys & 0x10) != 0)
         {
            promptId = -1;
            releaseTextSlot(3);
            if ((maxLevel == 15 - levelOffset) && (levelNumber == 15 - levelOffset)) {
               nextScreen = 22;
            }
            else {
               nextScreen = 19;
            }
         }
      }
      else if (currentScreen == 16)
      {
         if (screenFrame == 0) {
            setCaptions(getText(3), getText(4));
            defaultSelection[currentScreen] = 0;
            slideDirection = 0;
         }

         if (newGame == 1) {
            storyPending = 1;
         }
         else {
            storyPending = 0;
         }
         int index = updateMenu(bufferGraphics, getMenuList(promptId), 0, 2, 1, true, true);
         if (lastScreen == 3)
         {
            if (index == 1) {
               midlet.state = 0;
            }
            else if ((index == 0) || (index == -1)) {
               nextScreen = 3;
            }
         }
         else if (lastScreen == 13)
         {
            if ((pressedKeys & 0x80) != 0) {
               nextScreen = 13;
            }
            if (index == 0)
            {
               if (storyPending == 1)
               {
                  nextScreen = 20;
               }
               else {
                  nextScreen = 19;
               }
            }
            else if (index == 1)
            {
               newGame = 1;
               storyPage = 0;
               nextScreen = 17;
            }
         }
      }
      else if (currentScreen == 17)
      {
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), getText(4));
         }
         int index = editText(currentInitials, 3);
         if (index == 1)
         {
            for (int i = 0; i < 3; i++)
            {
               currentInitials[i] = inputText.charAt(i);
               slotInitials[(i + currentSlot * 3)] = inputText.charAt(i);
            }

            if (newGame == 1)
            {
               storyPending = 1;
               resetSaveData();
               nextScreen = 20;
            }
            else
            {
               storyPending = 0;
               nextScreen = 19;
            }

            saveSlot();
         }
         else if (index == -1) {
            nextScreen = 13;
         }
         else if ((index & 0x80) == 0)
         {
            slideDirection = 1;
            labels[0] = inputText;
            createMenuItem(bufferGraphics, 65575, 0, 64, 1, 118);
            menuBuilt = 1;
         }

         drawMenuItem(0, false, false, true);
         // blinking box around the character being edited
         if ((transitionPhase == 1) && ((screenFrame & 0x2) == 2))
         {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            int textWidth = font.stringWidth(inputText.toString());
            int boxX = font.stringWidth(inputText.toString().substring(0, cursorPos));
            boxX++;
            boxX += ((itemSize[0] - textWidth >> 1) + itemPos[0] - 1);

            bufferGraphics.setColor(-1);
            bufferGraphics.drawRect(boxX, 64, font.stringWidth(inputText.toString().substring(cursorPos, cursorPos + 1)) + 2, itemSize[1] - 2);
         }
      }
      else if (currentScreen == 18)
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), null);
            activeMap = menuKeyMap;
            selectedItem = 0;
            if (levelReady == 1) {
               updateFrame();
            }

            scrollOffset = 0;
         }

         if (dying == 0)
         {
            if (hintLine != 0)
            {
               if ((screenFrame == 0) && (transitionPhase == 0))
               {
                  transitionPhase = 1;
                  createMenuItem(bufferGraphics, hintTable + (hintLine - 1), 0, 0, 1, 128);
               }
               bufferGraphics.setClip(0, 0, 128, 129);
               if (itemImages[0].getHeight() > 129)
               {
                  if ((currentKeys & 0x4) != 0)
                  {
                     if (scrollOffset + 2 < 0) {
                        scrollOffset += 2;
                     }
                  }
                  else if (((currentKeys & 0x8) != 0) && (scrollOffset > -(itemImages[0].getHeight() - 129))) {
                     scrollOffset -= 2;
                  }
               }
               drawMenuItem(0, false, false, true);
               if ((pressedKeys & 0x10) != 0)
               {
                  transitionPhase = 2;
                  hintLine = 0;
                  activeMap = gameKeyMap;
                  resetKeys();
                  nextScreen = 0;
                  currentScreen = 0;
               }
            }
            else
            {
               int index = updatePopupMenu(bufferGraphics, getMenuList(13));
               if (index == 0)
               {
                  setCaptions(null, getText(0));
                  activeMap = gameKeyMap;
                  resetKeys();
                  nextScreen = 0;
                  currentScreen = 0;
               }
               else if (index == 1)
               {
                  levelReady = 0;
                  unloadLevel();
                  loadSlot(currentSlot);
                  nextScreen = 19;
                  currentScreen = 19;
               }
            }
         }
         else if (updatePopupMenu(bufferGraphics, getMenuList(14)) == 0)
         {
            levelReady = 0;
            unloadLevel();
            loadSlot(currentSlot);
            nextScreen = 19;
            currentScreen = 19;
         }
      }
      else if (currentScreen == 19)
      {
         soundLoaded = 0;
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), getText(4));
            activeMap = menuKeyMap;
            selectedItem = levelNumber - 1;
            menuBuilt = 1;
            levelReady = 0;
            debugFlag = 0;
            if (levelNumber > 1) {
               selectedItem = levelNumber - 1;
            }
         }
         if (transitionPhase == 1)
         {
            if ((pressedKeys & 0x80) != 0) {
               nextScreen = 13;
            }
            else if ((pressedKeys & 0x1) != 0) {
               selectedItem -= 1;
            }
            else if ((pressedKeys & 0x2) != 0) {
               selectedItem += 1;
            }
            else if ((pressedKeys & 0x10) != 0) {
               if (selectedItem + 1 <= maxLevel)
               {
                  levelNumber = ((byte)selectedItem);
                  levelNumber = ((byte)(levelNumber + 1));
                  if ((levelNumber >= 5) && (levelNumber < 9)) {
                     worldNumber = 2;
                  }
                  else if ((levelNumber >= 9) && (levelNumber < 15)) {
                     worldNumber = 3;
                  }
                  else {
                     worldNumber = 1;
                  }

                  nextScreen = 0;
                  currentScreen = 0;
                  initDone = 0;

                  releaseResources();
               }
               else
               {
                  promptId = 0;
                  nextScreen = 21;
               }
            }
            if (selectedItem < 0) {
               selectedItem = 0;
            }
            else if (selectedItem == 14 - levelOffset) {
               selectedItem = 13 - levelOffset;
            }
         }
         if (transitionPhase != 2)
         {
            int id = 0xFFFFFFFF;
            if (selectedItem < 4) {
               id = 0;
            }
            else if ((selectedItem >= 4) && (selectedItem < 8)) {
               id = 1;
            }
            else if ((selectedItem >= 8) && (selectedItem < 14)) {
               id = 2;
            }
            else {
               id = 0;
            }
            if (((screenFrame == 0) && (transitionPhase == 0)) || (lastCursor != selectedItem))
            {
               labels[0] = new StringBuffer().append(selectedItem + 1);
               createMenuItem(bufferGraphics, 65544 + id, 0, 8, 1, 118);
            }
            drawMenuItem(0, false, false, false);
            if ((itemStartPos[1] < itemPos[1]) || (itemStartPos[1] > itemPos[1])) {
               itemDrawPos[1] = itemPos[1];
            }
            drawBox(itemDrawPos[0], 23, itemImages[0].getWidth(), 82, 0);
            drawSprite(64 + (itemDrawPos[0] - itemPos[0]), itemDrawPos[1] - itemPos[1] + 64 - 41 + 21 + 20 + 5, 0xB0004, bufferGraphics, screenGraphics);

            if (transitionPhase == 1) {
               drawWrappedText(getText(65547), bufferGraphics, 64, 28, 17, 0, 0, 0, 32, 120, -1, 1, 0);
            }
            if (selectedItem != 0) {
               drawSprite(itemDrawPos[0] + 4 + (blinkPhase & 0x3), 28 + scrollOffset, 0xB0002, bufferGraphics, screenGraphics);
            }
            if (selectedItem != 13) {
               drawSprite(itemDrawPos[0] + itemImages[0].getWidth() - 4 - 15 - (blinkPhase & 0x3), 28 + scrollOffset, 0xB0003, bufferGraphics, screenGraphics);
            }
            int pictureX = 0;
            int pictureY = 0;
            if (id == 0) {
               pictureX = -25;
               pictureY = -10;
            }
            else if (id == 1) {
               pictureX = 5;
               pictureY = -4;
            }
            else if (id == 2) {
               pictureX = 12;
               pictureY = -9;
            }
            if (selectedItem + 1 > maxLevel) {
               drawSprite(64 + (itemDrawPos[0] - itemPos[0]) + pictureX, 74 + pictureY, 0xB0006, bufferGraphics, screenGraphics);
            }
            else {
               drawSprite(64 + (itemDrawPos[0] - itemPos[0]) + pictureX, 74 + pictureY, 0xB0005, bufferGraphics, screenGraphics);
            }
            if ((treasures & 1 << selectedItem) != 0) {
               drawSprite(64 + (itemDrawPos[0] - itemPos[0]) + 16, 75, 0xB0007, bufferGraphics, screenGraphics);
            }
            else if (selectedItem < 12) {
               drawSprite(64 + (itemDrawPos[0] - itemPos[0]) + 16, 75, 0xB0008, bufferGraphics, screenGraphics);
            }
         }
      }
      else if (currentScreen == 20)
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), null);
            itemDrawPos[0] = itemPos[0] = 5;
            releaseTextSlot(1);
            acquireTextSlot(4);
            scrollOffset = 0;
         }
         defaultSelection[currentScreen] = -1;
         if (storyPage == 0) {
            updateMenu(bufferGraphics, getMenuList(6), 0, 1, 1, false, true);
         }
         else if (storyPage == 1) {
            updateMenu(bufferGraphics, getMenuList(7), 0, 1, 1, false, true);
         }
         else if (storyPage == 2) {
            updateMenu(bufferGraphics, getMenuList(8), 0, 1, 1, false, true);
         }
         if ((transitionPhase == 1) && ((pressedKeys & 0x10) != 0)) {
            if (storyPage != 2)
            {
               storyPage += 1;
               nextScreen = 24;
            }
            else {
               releaseTextSlot(4);
               acquireTextSlot(1);
               nextScreen = 19;
            }
         }
      }
      else if (currentScreen == 21)
      {
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), null);
         }
         updateMenu(bufferGraphics, getMenuList(5), promptId, 1, 1, false, true);
         if ((pressedKeys & 0x10) != 0)
         {
            if (promptId == 3) {
               nextScreen = 22;
            }
            else {
               nextScreen = 19;
            }
         }
      }
      else if (currentScreen == 22)
      {
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), null);
         }
         drawBox(35, 44, 59, 51, 0);
         drawSprite(64, 69, 0xB0001, bufferGraphics, screenGraphics);
         if ((pressedKeys & 0x10) != 0) {
            nextScreen = 2;
         }
      }
      else if (currentScreen == 8)
      {
         menuTop = 8;
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), getText(4));
         }
         int index = updateMenu(bufferGraphics, getMenuList(2), 0, getMenuList(2).length, 1, true, true);
         if ((pressedKeys & 0x80) != 0) {
            nextScreen = 3;
         }
         else if (index == 0) {
            nextScreen = 11;
         }
         else if (index == 1) {
            nextScreen = 10;
         }
         else if (index == 2) {
            nextScreen = 4;
         }
      }
      else if (currentScreen == 6)
      {
         if ((screenFrame == 0) && (transitionPhase == 0)) {
            setCaptions(getText(3), getText(4));
         }
         int index = updateMenu(bufferGraphics, getMenuList(1), 0, getMenuList(1).length, 1, true, true);
         if ((pressedKeys & 0x80) != 0) {
            nextScreen = 3;
         }
         else if ((index & 0x80) == 0)
         {
            pageList = (9 + (index & 0x7F));
            nextScreen = 7;
         }
      }
      else if (currentScreen == 10)
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            setCaptions(getText(3), getText(4));

            defaultSelection[10] = soundVolume;
         }

         int index = updateMenu(bufferGraphics, getMenuList(12), 0, getMenuList(12).length, 1, true, true);
         if ((pressedKeys & 0x80) != 0) {
            nextScreen = 8;
         }
         else if ((index & 0x80) == 0)
         {
            soundVolume = selectedItem;
            nextScreen = 8;
            saveSettings();
         }
      }
      else if ((currentScreen == 7) || (currentScreen == 4))
      {
         if ((screenFrame == 0) && (transitionPhase == 0))
         {
            if (currentScreen == 4) {
               pageList = 0xB;
            }
            setCaptions(null, getText(4));
         }
         defaultSelection[currentScreen] = -1;
         updateMenu(bufferGraphics, getMenuList(pageList), 0, 1, 1, true, true);
         if ((pressedKeys & 0x80) != 0)
         {
            if (currentScreen == 4) {
               nextScreen = 8;
            }
            else {
               nextScreen = 6;
            }
         }
      }

      // fade-out finished: switch to the requested screen
      if ((currentScreen != 1) && (currentScreen != 2) && (transitionPhase == 2))
      {
         scrollOffset >>= 1;
         if (screenFrame == 5)
         {
            scrollOffset = 0;
            menuBuilt = 0;
            lastScreen = currentScreen;
            currentScreen = nextScreen;
            screenFrame = 0;
            transitionPhase = 0;
            itemCount = 0;
            slideDirection = (random.nextInt() % 4);
            if (slideDirection < 0) {
               slideDirection = (-slideDirection);
            }
         }
      }

      if (((rightLabel != null) || (leftLabel != null)) && (screenFrame == 0))
      {
         if ((rightLabel != null) || (leftLabel != null))
         {
            bufferGraphics.setColor(-1);
            bufferGraphics.setClip(0, 129, 128, 149);
            bufferGraphics.fillRect(0, 129, 128, 20);
            bufferGraphics.setColor(0);
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            bufferGraphics.setFont(font);
         }

         if (rightLabel != null) {
            bufferGraphics.drawString(rightLabel.toString(), 126, 131, Graphics.RIGHT | Graphics.TOP);
         }

         if (leftLabel != null) {
            bufferGraphics.drawString(leftLabel.toString(), 2, 131, Graphics.LEFT | Graphics.TOP);
         }
      }
      screenFrame += 1;
      clickLock = 0;
      if (currentScreen == 0)
      {
         bufferGraphics.setClip(0, 0, 128, 149);
         setClip(0, 0, 128, 149);
         stopActivePlayer(0);
         setCaptions(null, null);
         clearMenuImages();
         if (lastScreen != 5)
         {
            loadPercent = 0;
            frameCounter = -1;
         }
      }
      else if (nextScreen != currentScreen)
      {
         if (currentScreen != 2)
         {
            defaultSelection[currentScreen] = selectedItem;
            if (transitionPhase != 2)
            {
               transitionPhase = 2;
               screenFrame = 0;
            }
         }
         else
         {
            menuBuilt = 0;
            currentScreen = nextScreen;
            screenFrame = 0;
            transitionPhase = 0;
            itemCount = 0;
            slideDirection = (random.nextInt() % 4);
            if (slideDirection < 0) {
               slideDirection = (-slideDirection);
            }
         }
      }
      else if (selectedItem != lastCursor) {
         lastCursor = selectedItem;
      }
   }

  public boolean paused = false;
  
  public StringBuffer titleBuffer = null;
  
  // bit 1, 2 and 4 mark the three finished loading phases
  public int loadFlags = 0;
  
  public int loadProgress = 0;
  
  public byte soundCount;
  
  public int scrollOffset = 0;
  
  public int[] textKeyMap;
  
  public int[] workBuffer;
  
  public int[] scratchBuffer;
  
  public int[] auxBuffer;
  
  public byte facing;
  
  public byte velocity;
  
  public byte overlayState;
  
  public byte loadingStarted;
  
  public byte soundLoaded = 0;
  
  public int loadPercent = 0;
  
  public short[][] frameX;
  
  public short[][] frameY;
  
  public short[][] frameWidths;
  
  public short[][] frameHeights;
  
  public short[][] frameAnchorX;
  
  public short[][] frameAnchorY;
  
  public Image[] spriteSheets;
  
  public byte effectCount;
  
  public byte[] textSlots;
  
  public int resumeFlag = 0;
  
  public byte activeScreen = 0;
  
  public byte previousScreen;
  
  public boolean wasHidden = false;
  
  public GameScreen(GameMidlet midlet)
  {
    super(false);
    this.midlet = midlet;
  }
  
  public void hideNotify()
  {
    paused = true;
    stopAllSounds();
    loadProgress = 0;
    wasHidden = true;
    frameCounter = -1;
  }
  
  public void showNotify()
  {
    loadProgress = 0;
    frameCounter = -1;
    paused = false;
  }
  
  public void init()
  {
    currentGroup = -1;
    try
    {
      InputStream inputstream = getClass().getResourceAsStream("SB");
      groupCount = (byte) inputstream.read();
      short length = readShort(inputstream);
      groupTable = new byte[length];
      readBytes(inputstream, groupTable, 0, length);
      soundCount = (byte) inputstream.read();
      soundTypes = new byte[soundCount];
      readBytes(inputstream, soundTypes, 0, soundCount);
      soundOffsets = new short[soundCount << 1];
      readShorts(inputstream, soundOffsets, 0, soundCount << 1);
      
      int count = inputstream.read();
      mimeTypes = new StringBuffer[count];
      for (int i = 0; i < count; i++)
      {
        mimeTypes[i] = new StringBuffer();
        // names are zero-terminated
        for (int ch = inputstream.read(); ch != 0; ch = inputstream.read())
        {
          mimeTypes[i].append((char) ch);
        }
      }
      inputstream.close();
    }
    catch (Exception exception) {}
    initPlayers(2, soundCount);
    
    menuKeyMap = new int[35];
    gameKeyMap = new int[35];
    textKeyMap = new int[35];

    InputStream stream = openResource("D0");
    skipBytes(stream, 3216);
    readInts(stream, menuKeyMap, 0, 35);
    closeStream(stream);
    InputStream stream1 = openResource("D0");
    skipBytes(stream1, 3356);
    readInts(stream1, gameKeyMap, 0, 35);
    closeStream(stream1);
    InputStream stream2 = openResource("D0");
    skipBytes(stream2, 3496);
    readInts(stream2, textKeyMap, 0, 35);
    closeStream(stream2);
    
    activeMap = menuKeyMap;
    keyPressQueue = new int[16];
    keyReleaseQueue = new int[16];
    resetKeys();
    setClip(0, 0, 128, 149);
    sheetSlots = new byte[14];
    frameX = new short[14][];
    frameY = new short[14][];
    frameWidths = new short[14][];
    frameHeights = new short[14][];
    frameAnchorX = new short[14][];
    frameAnchorY = new short[14][];
    spriteSheets = new Image[14];
    int i = 0;
    while (i < 14) {
      sheetSlots[i++] = -1;
    }
    textSlots = new byte[11];
    effectCount = 0;
    int i1 = 0;
    while (i1 < 11) {
      textSlots[i1++] = -1;
    }
    labels = new StringBuffer[20];
    defaultSelection = new int[25];
    itemPos = new int[30];
    itemSize = new int[30];
    itemDrawPos = new int[30];
    itemStartPos = new int[30];
    itemImages = new Image[15];
    currentInitials = new char[3];
    slotInitials = new char[9];
    acquireSheet(9);
    acquireSheet(11);
    loadSettings();
    random = new Random();
    effectRandom = new Random();
  }
  
  public void paintFrame(Graphics graphics)
  {
    frameCounter++;
    bufferGraphics = graphics;
    screenGraphics = graphics;
    bufferGraphics.setClip(0, 0, 128, 149);
    if (activeScreen != currentScreen)
    {
      resetKeys();
      previousScreen = activeScreen;
      activeScreen = currentScreen;
      frameCounter = 0;
    }
    if (currentScreen == 0) {
      shiftKeyQueue();
    } else {
      updateKeyState();
    }
    if (loadFlags != 7)
    {
      if (frameCounter == 0)
      {
        bufferGraphics.setColor(-1);
        bufferGraphics.fillRect(0, 0, 128, 149);
      }
      frameDelay = 0L;
      int total = getTextSlotCount() + getGroupResourceCount() + getSheetCount();
      if ((loadFlags & 1) == 0)
      {
        if (loadSheetStep())
        {
          loadProgress = getSheetCount() - 1;
          loadFlags |= 1;
        }
      }
      else if ((loadFlags & 2) == 0)
      {
        if (loadProgress < getSheetCount()) {
          loadProgress = getSheetCount();
        }
        if (loadTextStep())
        {
          loadProgress = getTextSlotCount() - 1;
          loadProgress += getSheetCount();
          loadFlags |= 2;
        }
      }
      else if ((loadFlags & 4) == 0)
      {
        if (loadProgress < getSheetCount() + getTextSlotCount()) {
          loadProgress = getSheetCount() + getTextSlotCount();
        }
        if (loadNextResource())
        {
          loadFlags |= 4;
        }
      }
      if (loadFlags == 7)
      {
        loadProgress = total - 1;
        frameCounter = -1;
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
        resetKeys();
        if (currentScreen != 0) {
          resumeFlag = 1;
        }
        frameCounter = 0;
      }
      if (currentScreen != 0)
      {
        tick();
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
            loadGroup(11);
            soundLoaded = 1;
          }
          if (loadPercent < 80)
          {
            if (worldNumber == 1)
            {
              loadingStarted = 1;
              if (levelNumber == 1) {
                loadPercent = loadStep(new StringBuffer("D1"), new StringBuffer("D4"), 250, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 2) {
                loadPercent = loadStep(new StringBuffer("D1"), new StringBuffer("D4"), 762, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 3) {
                loadPercent = loadStep(new StringBuffer("D1"), new StringBuffer("D4"), 1602, new StringBuffer("D1"), 5886);
              } else if (levelNumber == 4) {
                loadPercent = loadStep(new StringBuffer("D1"), new StringBuffer("D4"), 2718, new StringBuffer("D1"), 5886);
              }
            }
            else if (worldNumber == 2)
            {
              loadingStarted = 1;
              if (levelNumber == 5) {
                loadPercent = loadStep(new StringBuffer("D2"), new StringBuffer("D5"), 294, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 6) {
                loadPercent = loadStep(new StringBuffer("D2"), new StringBuffer("D5"), 950, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 7) {
                loadPercent = loadStep(new StringBuffer("D2"), new StringBuffer("D5"), 1816, new StringBuffer("D2"), 4339);
              } else if (levelNumber == 8) {
                loadPercent = loadStep(new StringBuffer("D2"), new StringBuffer("D5"), 2906, new StringBuffer("D2"), 4339);
              }
            }
            else if (worldNumber == 3)
            {
              loadingStarted = 1;
              if (levelNumber == (byte) (9 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D6"), 414, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (10 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D6"), 1445, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (11 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D6"), 2879, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (12 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D6"), 4373, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (13 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D7"), 150, new StringBuffer("D3"), 5221);
              } else if (levelNumber == (byte) (14 - levelOffset)) {
                loadPercent = loadStep(new StringBuffer("D3"), new StringBuffer("D7"), 586, new StringBuffer("D3"), 5221);
              }
            }
          }
          if (loadPercent == 80)
          {
            acquireTextSlot(2);
          }
          if (loadPercent == 85)
          {
            if (levelNumber == 1)
            {
              hintTable = 327680;
              acquireTextSlot(5);
            }
            else if (levelNumber == 2)
            {
              hintTable = 393216;
              acquireTextSlot(6);
            }
            else if (levelNumber == 3)
            {
              hintTable = 458752;
              acquireTextSlot(7);
            }
            else if (levelNumber == 5)
            {
              hintTable = 524288;
              acquireTextSlot(8);
            }
            else if (levelNumber == 9)
            {
              hintTable = 589824;
              acquireTextSlot(9);
            }
            else if (levelNumber == 13)
            {
              hintTable = 655360;
              acquireTextSlot(10);
            }
          }
          if (loadPercent == 87)
          {
            if (controlMode == 0)
            {
              acquireSheet(0);
            }
            else if (controlMode == 1)
            {
              acquireSheet(12);
            }
            else if (controlMode == 2)
            {
              acquireSheet(1);
              acquireSheet(2);
            }
          }
          if (loadPercent == 90)
          {
            acquireSheet(3);
            if (worldNumber == 1)
            {
              acquireSheet(4);
            }
            else if (worldNumber == 2)
            {
              acquireSheet(13);
            }
            else if (worldNumber == 3)
            {
              if (levelNumber == 13 - levelOffset)
              {
                acquireSheet(8);
              }
              else
              {
                acquireSheet(5);
                acquireSheet(6);
                if (levelNumber == 14 - levelOffset)
                {
                  acquireSheet(7);
                }
              }
            }
          }
          if (loadPercent == 100)
          {
            activeMap = gameKeyMap;
            setClip(0, 0, 128, 149);
            loadLevelData();
            loadLevel();
            setViewOrigin(cameraTargetX, cameraTargetY);
            drawAllRows();
            levelReady = 1;
            frameCounter = -1;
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
          if (overlayState == 0)
          {
            if ((pressedKeys & 0x80) != 0)
            {
              currentScreen = 18;
              nextScreen = 18;
            }
            if ((statusFlags & 0x20) != 0)
            {
              collectVisibleObjects();
            }
            updatePlayer();
            updatePlayerMotion();
            updateFrame();
          }
          else if ((pressedKeys & 0x80) != 0)
          {
            currentScreen = 18;
            nextScreen = 18;
          }
          if (checkpointIndex == 10)
          {
            checkpointIndex = -1;
            playSound(3, 0, soundVolume, 1);
            unloadLevel();
            nextScreen = 14;
            currentScreen = 14;
          }
        }
        frameDelay = 100L;
      }
      wasHidden = false;
    }
    bufferGraphics = null;
    screenGraphics = null;
  }

    public byte reserved;

    /** Number of entries in deferredIds. */
    public byte deferredCount;

    public byte walkedThisFrame;

    public byte airTicks = -1;

    public byte dashFrames = 0;

    public int stepCounter = 0;

    /**
     * Steps the animations of the visible sprites, draws them and records
     * their indices in activeIds. Visible sprites with flag 2 set are queued
     * in deferredIds for drawDeferredSprites(). Then draws the four bullets.
     */
    public void updateSprites() {
        deferredCount = 0;
        activeCount = 0;
        loopIndex = 0;
        while (loopIndex < spriteTotal) {
            checkX = spriteX[loopIndex];
            checkY = spriteY[loopIndex];
            checkX += spriteOffsetX[loopIndex];
            checkY += spriteOffsetY[loopIndex];
            if (checkY < cameraY + 149
                    && checkY > cameraY - 44
                    && checkX < cameraX + 256
                    && checkX > cameraX - 256
                    && checkX > cameraX - 160
                    && checkX < cameraX + 160) {
                slotBase = loopIndex * 8;
                if ((spriteData[slotBase + 3] & 2) != 0) {
                    deferredIds[deferredCount] = loopIndex;
                    deferredCount++;
                } else if ((spriteData[slotBase + 3] & 1) == 0 || spriteData[slotBase + 4] == 3 || (spriteData[slotBase + 3] & 8) != 0 || spriteType[loopIndex] == 0x50000 + 10) {
                    if (spriteType[loopIndex] == 0x30017) {
                        if ((statusFlags & 512) != 0 && (spriteData[slotBase + 3] & 64) != 0) {
                            spriteData[slotBase + 0] = 2;
                        } else {
                            if (controlMode == 0) {
                                if (spriteData[slotBase + 0] == 2) {
                                    spriteData[slotBase + 3] &= ~64;
                                    spriteData[slotBase + 0] = 3;
                                    playerState = 9;
                                    if (checkY < cameraY + 149 && checkY > cameraY) {
                                        playerPos[1] = spriteY[loopIndex];
                                    }
                                } else if (spriteData[slotBase + 0] < 1) {
                                    spriteData[slotBase + 0]++;
                                } else spriteData[slotBase + 0] = 0;
                            } else if ((spriteData[slotBase + 3] & 16) != 0) {
                                spriteData[slotBase + 0]++;
                            } else {
                                if (spriteData[slotBase + 0] < 1) {
                                    spriteData[slotBase + 0]++;
                                } else spriteData[slotBase + 0] = 0;
                            }
                        }
                    }
                    if (spriteType[loopIndex] == 0x3001B && (statusFlags & 1024) != 0) {
                        if (spriteOffsetY[loopIndex] < -55) {
                            if (spriteData[slotBase + 0] == 2) {
                                spriteData[slotBase + 0] = 1;
                            } else spriteData[slotBase + 0] = 2;
                        } else spriteData[slotBase + 0] = 1;
                        if (spriteOffsetY[carrierIndex] < -70) {
                            spriteData[carrierIndex * 8 + 3] |= 16;
                            statusFlags &= ~1024;
                        }
                    }
                    if (spriteType[loopIndex] == 0x50000 + 10) {
                        if ((spriteData[slotBase + 3] & 1) != 0) {
                            if (spriteData[slotBase + 7] < 10) {
                                spriteData[slotBase + 7]++;
                            } else {
                                spriteData[slotBase + 3] &= ~1;
                                spriteData[slotBase + 0] = 0;
                                spriteData[slotBase + 7] = 0;
                            }
                        } else if (spriteData[slotBase + 5] == 0) {
                            if (spriteData[slotBase + 0] < 2) {
                                spriteData[slotBase + 0]++;
                            }
                        } else if (spriteData[slotBase + 0] < 5) {
                            spriteData[slotBase + 0]++;
                        } else {
                            spriteData[slotBase + 3] |= 1;
                            spriteData[slotBase + 5] = 0;
                        }
                    }
                    if (spriteType[loopIndex] == 0xD0008) {
                        if ((spriteData[slotBase + 3] & 64) == 0) {
                            spriteOffsetX[loopIndex] = 6;
                            if (spriteData[slotBase + 0] < 2) {
                                spriteData[slotBase + 0]++;
                            } else spriteData[slotBase + 0] = 0;
                        }
                    }
                    if ((spriteData[slotBase + 3] & 1) == 0) {
                        drawSprite(checkX - cameraX, checkY - cameraY,
                                spriteType[loopIndex] + spriteData[slotBase + 0],
                                bufferGraphics, screenGraphics);
                    }
                    if (spriteType[loopIndex] == 0xD0008
                            && (spriteData[slotBase + 3] & 8) != 0) {
                        drawSprite(checkX - cameraX,
                                spriteY[loopIndex] + 10 - 4 - cameraY,
                                0xD0004 + splashFrame, bufferGraphics, screenGraphics);
                        if (splashFrame < 2) {
                            splashFrame++;
                        } else {
                            if ((spriteData[slotBase + 3] & 1) != 0) {
                                spriteData[slotBase + 3] &= ~1;
                                spriteData[slotBase + 7] = 1;
                            }
                            spriteData[slotBase + 3] &= ~8;
                        }
                    }
                    if (spriteType[loopIndex] == 0x70000
                            && (frameCounter & 1) != 0) {
                        drawSprite(checkX - cameraX, checkY - cameraY, 0x70000, bufferGraphics, screenGraphics);
                    }
                    activeIds[activeCount] = loopIndex;
                    activeCount++;
                }
            }
            loopIndex++;
        }
        loopIndex = 0;
        while (loopIndex < 4) {
            if (bullets[loopIndex * 6 + 0] != -1 && bullets[loopIndex * 6 + 5] != 2) {
                drawSprite(bullets[loopIndex * 6 + 0] - cameraX + bullets[loopIndex * 6 + 4],
                        bullets[loopIndex * 6 + 2] - cameraY, 0x3001F, bufferGraphics, screenGraphics);
            } else if (bullets[loopIndex * 6 + 0] != -1) {
                drawSprite(bullets[loopIndex * 6 + 0] - cameraX + bullets[loopIndex * 6 + 4],
                        bullets[loopIndex * 6 + 2] - cameraY, 0x30022, bufferGraphics, screenGraphics);
                bullets[loopIndex * 6 + 0] = -1;
                bullets[loopIndex * 6 + 2] = -1;
                bullets[loopIndex * 6 + 4] = -1;
                bullets[loopIndex * 6 + 5] = -1;
            }
            loopIndex++;
        }
    }

    /**
     * Draws the sprites queued in deferredIds during updateSprites(),
     * after the regular ones.
     */
    public void drawDeferredSprites() {
        loopIndex = 0;
        while (loopIndex < deferredCount) {
            if ((spriteData[deferredIds[loopIndex] * 8 + 3] & 2) != 0) {
                checkX = spriteX[deferredIds[loopIndex]];
                checkY = spriteY[deferredIds[loopIndex]];
                checkX += spriteOffsetX[deferredIds[loopIndex]];
                checkY += spriteOffsetY[deferredIds[loopIndex]];
                drawSprite(checkX - cameraX, checkY - cameraY,
                        spriteType[deferredIds[loopIndex]] + spriteData[deferredIds[loopIndex] * 8 + 0],
                        bufferGraphics, screenGraphics);
            }
            loopIndex++;
        }
    }

    /**
     * Applies the frame's key state to the player: walking, state changes
     * and firing bullets.
     */
    public void updatePlayer() {
        walkedThisFrame = 0;

        if ((statusFlags & 1024) == 0 && (statusFlags & 512) == 0) {
            if ((currentKeys & 4) == 0) {
                if ((statusFlags & 1) != 0) {
                    if (jumpStage == 1) {
                        if (controlMode == 2) {
                            jumpStage = 2;
                        } else jumpStage = 1;
                    }
                    if (jumpStage == 3 && controlMode == 2) {
                        jumpStage = 4;
                    }
                    dashFrames++;
                }
            }
            if ((statusFlags & 64) == 0) {
                if ((currentKeys & 4) != 0 && (currentKeys & 2) != 0) {
                    statusFlags &= ~8;
                    dashDirection = 3;
                    dashFrames = 0;
                } else if ((currentKeys & 4) != 0 && (currentKeys & 1) != 0) {
                    statusFlags |= 8;
                    dashDirection = 1;
                    dashFrames = 0;
                }
            }
            if (dashFrames == 4) {
                dashDirection = 0;
            }
        }
        if ((statusFlags & 64) == 0 && (statusFlags & 512) == 0) {
            // Move left.
            if ((currentKeys & 1) != 0 || dashDirection == 1) {
                walkedThisFrame = 1;
                statusFlags |= 8;
                if (dashDirection == 3) {
                    dashDirection = 0;
                }
                if (playerPos[0] - 3 > 0) {
                    if (actions[0] == 3)
                        playerPos[1] -= 3;
                    if (actions[0] == 6 || actions[0] == 7)
                        playerPos[1] -= 1;
                    if (actions[0] == 4 || actions[0] == 5)
                        playerPos[1] += 1;
                    if (actions[0] == 2)
                        playerPos[1] += 3;
                } else {
                    playerPos[0] = 3;
                }
                if (playerPos[0] - 3 > 0) {
                    if (playerState == 0 || playerState == 1
                            || playerState == 12 || playerState == 13) {
                        if ((statusFlags & 16) != 0) {
                            statusFlags &= ~16;
                            airTicks = -1;
                            playerFrame = 0;
                        }
                        playerState = 0;
                        dashDirection = 0;
                        if (playerFrame < lastWalkFrame) {
                            playerFrame++;
                        } else playerFrame = 0;
                        if ((actions[1] != 8 && actions[3] != 10 && actions[4] != 10)
                                || actions[0] == 8) {
                            playerPos[0] -= 3;
                        }
                    }
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if ((statusFlags & 16) != 0 && playerFrame == 1) {
                            statusFlags &= ~16;
                            airTicks = -1;
                        }
                        if (playerFrame == 1 && (statusFlags & 1) == 0) {
                            if (groundState == 2) {
                                playerState = 0;
                                playerFrame = 0;
                            } else if (actions[3] != 10 && actions[1] != 8
                                    && actions[4] != 10) {
                                playerState = 2;
                                statusFlags |= 8;
                                playerPos[0] -= 3;
                            }
                        } else {
                            playerState = 2;
                            statusFlags |= 8;
                            if (actions[3] != 10 && actions[1] != 8
                                    && actions[4] != 10) {
                                playerPos[0] -= 3;
                            }
                        }
                    }
                } else {
                    playerPos[0] = 3;
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if (playerFrame == 1 && (statusFlags & 1) == 0 && groundState == 2) {
                            playerState = 0;
                            playerFrame = 0;
                        }
                    }
                }
            } else if ((currentKeys & 2) != 0 || dashDirection == 3) {
                // Move right.
                walkedThisFrame = 1;
                statusFlags &= ~8;
                if (dashDirection == 1) {
                    dashDirection = 0;
                }
                if (playerPos[0] + 3 < levelWidth - 3) {
                    if (actions[2] == 3 || actions[0] == 3)
                        playerPos[1] += 3;
                    if (actions[0] == 6 || actions[0] == 7)
                        playerPos[1] += 1;
                    if (actions[0] == 4 || actions[0] == 5)
                        playerPos[1] -= 1;
                    if (actions[0] == 2)
                        playerPos[1] -= 3;
                }
                if (playerPos[0] + 3 < levelWidth - 3) {
                    if (playerState == 1 || playerState == 0
                            || playerState == 12 || playerState == 13) {
                        playerState = 1;
                        if (playerFrame < lastWalkFrame) {
                            playerFrame++;
                        } else playerFrame = 0;
                        if ((statusFlags & 16) != 0) {
                            statusFlags &= ~16;
                            airTicks = -1;
                            playerFrame = 0;
                        }
                        dashDirection = 0;
                        if ((actions[2] != 8 && actions[3] != 9 && actions[4] != 9)
                                || actions[0] == 8) {
                            playerPos[0] += 3;
                        }
                    }
                    if (playerState == 2 || playerState == 3 || playerState == 9) {
                        if ((statusFlags & 16) != 0 && playerFrame == 1) {
                            statusFlags &= ~16;
                            airTicks = -1;
                        }
                        if (playerFrame == 1 && (statusFlags & 1) == 0) {
                            if (groundState == 2) {
                                playerState = 1;
                                playerFrame = 0;
                            } else if ((actions[3] != 9 && actions[2] != 8
                                    && actions[4] != 9) || actions[0] == 8) {
                                statusFlags &= ~8;
                                statusFlags &= ~16;
                                playerState = 3;
                                playerPos[0] += 3;
                            }
                        } else {
                            statusFlags &= ~8;
                            statusFlags &= ~16;
                            playerState = 3;
                            if ((actions[3] != 9 && actions[2] != 8
                                    && actions[4] != 9) || actions[0] == 8) {
                                playerPos[0] += 3;
                            }
                        }
                    }
                } else {
                    playerPos[0] = levelWidth - 3;
                    if ((statusFlags & 1) == 0) {
                        playerFrame = 0;
                    }
                }
            }
        }

        // Action and fire keys.
        if ((statusFlags & 64) == 0) {
            if ((currentKeys & 4) != 0) {
                if ((statusFlags & 512) == 0) {
                    if ((statusFlags & 1) == 0 && (actions[0] != 0 || actions[1] != 0
                            || actions[2] != 0 || actions[3] != 0)) {
                        if (hitFlag == 2) {
                            statusFlags &= ~1024;
                            hitFlag = 0;
                            spriteData[carrierIndex * 8 + 3] |= 16;
                            spriteData[carrierIndex * 8 + 0] = 6;
                        }
                        if (groundState == 2 && (playerState == 1 || playerState == 0
                                || playerState == 12 || playerState == 13)) {
                            statusFlags |= 1;
                            fallCounter = 0;
                            jumpStage = 1;
                            actions[0] = 0;
                            verticalSpeed = jumpSpeed;
                            setJumpFrame();
                        }
                        if (playerState == 2 || playerState == 3 || playerState == 9) {
                            if ((statusFlags & 16) != 0 && playerFrame == 1) {
                                statusFlags &= ~16;
                                airTicks = -1;
                            }
                            if (playerFrame == 1) {
                                jumpStage = 0;
                                setStandFrame();
                            }
                        }
                    } else if ((statusFlags & 4096) == 0) {
                        if ((statusFlags & 1) != 0) {
                            if (jumpStage == 2) {
                                statusFlags |= 4096;
                                jumpStage = 3;
                            }
                        }
                    } else {
                        if (controlMode == 2 && jumpStage == 4) {
                            statusFlags &= ~4096;
                            jumpStage = 1;
                            gravity = 2;
                            maxFallSpeed = 4;
                        }
                    }
                }
                if ((statusFlags & 512) != 0) {
                    statusFlags |= 1;
                    statusFlags &= ~512;
                    fallCounter = 0;
                    jumpStage = 1;
                    actions[0] = 0;
                    verticalSpeed = -17;
                    playerPos[1] += verticalSpeed;
                } else if ((statusFlags & 1024) != 0) {
                    if (hitFlag == 2) {
                        statusFlags &= ~1024;
                        spriteData[carrierIndex * 8 + 3] |= 16;
                        spriteData[carrierIndex * 8 + 0] = 6;
                        hitFlag = 0;
                        setJumpFrame();
                    }
                }
            } else if ((pressedKeys & 16) != 0) {
                if ((statusFlags & 512) != 0) {
                    statusFlags |= 1;
                    statusFlags &= ~512;
                    fallCounter = 0;
                    jumpStage = 1;
                    actions[0] = 0;
                    verticalSpeed = -17;
                    playerPos[1] += verticalSpeed;
                } else if ((statusFlags & 1024) != 0) {
                    if (hitFlag == 2) {
                        hitFlag = 0;
                        statusFlags &= ~1024;
                        spriteData[carrierIndex * 8 + 3] |= 16;
                        spriteData[carrierIndex * 8 + 0] = 6;
                    }
                } else if (controlMode != 0 && (statusFlags & 2048) == 0) {
                    // Fire into the first free bullet slot.
                    if ((statusFlags & 8) != 0) {
                        playerState = 10;
                    } else playerState = 11;
                    loopIndex = 0;
                    while (loopIndex < 4) {
                        if (bullets[loopIndex * 6 + 0] == -1
                                && bullets[loopIndex * 6 + 2] == -1) {
                            if (ammo > 0) {
                                ammo--;
                                if ((statusFlags & 8) != 0) {
                                    bullets[loopIndex * 6 + 0] = (short) (playerPos[0] - 12);
                                } else {
                                    bullets[loopIndex * 6 + 0] = (short) (playerPos[0] + 12);
                                }
                                bullets[loopIndex * 6 + 2] = (short) (playerPos[1] - 9);
                                bullets[loopIndex * 6 + 4] = 0;
                                if ((statusFlags & 8) != 0) {
                                    bullets[loopIndex * 6 + 5] = 1;
                                } else bullets[loopIndex * 6 + 5] = 0;
                            }
                            break;
                        }
                        loopIndex++;
                    }
                }
            }
        }
        if ((currentKeys & 4) == 0 && (statusFlags & 1) != 0) {
            if (jumpStage == 1) {
                if (controlMode == 2) {
                    jumpStage = 2;
                } else jumpStage = 1;
            }
            if (jumpStage == 3 && controlMode == 2) {
                jumpStage = 4;
            }
            if (hitFlag == 1) {
                hitFlag = 2;
            }
        }
        animFlags = actions[0];
        if ((currentKeys == 0)
                && (actions[3] == 1 || animFlags == 1 || animFlags == 3
                || animFlags == 2 || animFlags == 6 || animFlags == 7
                || animFlags == 4 || animFlags == 5 || animFlags == 8)
                && (statusFlags & 1) == 0 && (statusFlags & 4) == 0) {
            if (playerState == 1 || playerState == 0) {
                playerFrame = 0;
                if (controlMode == 0) {
                    playerState = 12;
                } else if (playerState == 0) {
                    playerState = 12;
                } else {
                    playerState = 13;
                }
            }
            if (playerState == 2 || playerState == 3) {
                if ((statusFlags & 16) != 0 && playerFrame == 1) {
                    statusFlags &= ~16;
                    airTicks = -1;
                }
                if (playerFrame == 1) {
                    gravity = 2;
                    maxFallSpeed = 4;
                    jumpStage = 0;
                    statusFlags &= ~(0x1000 | 0x10);
                    if ((statusFlags & 8) != 0) {
                        playerState = 12;
                    } else playerState = 13;
                }
            }
        }
        else if (walkedThisFrame == 0 && groundState == 2
                && (statusFlags & 1) == 0 && (statusFlags & 4) == 0) {
            if (playerState == 1 || playerState == 0) {
                playerFrame = 0;
                if (controlMode == 0) {
                    playerState = 12;
                } else if (playerState == 0) {
                    playerState = 12;
                } else {
                    playerState = 13;
                }
            }
            if (playerState == 2 || playerState == 3) {
                if ((statusFlags & 16) != 0 && playerFrame == 1) {
                    statusFlags &= ~16;
                    airTicks = -1;
                }
                if (playerFrame == 1) {
                    gravity = 2;
                    maxFallSpeed = 4;
                    jumpStage = 0;
                    statusFlags &= ~(0x1000 | 0x10);
                    if ((statusFlags & 8) != 0) {
                        playerState = 12;
                    } else playerState = 13;
                }
            }
        }
    }
    public byte[] buffer;
    public int charIndex;
    public int[] extraTable;
    public int popupWidth;
    public int popupHeight;
    public int lastInputFrame;
    public int lastDigitKey;
    public int[] savedKeyMap;
    public int targetScroll;
    public int loadedSlot = -1;
    public int loadAttempts = 0;
    public int popupX;

    public void saveSlot() {
        byte[] data = new byte[21];
        for (int i = 0; i < 3; i++) {
            data[4 + i] = (byte) currentInitials[i];
        }
        data[7] = extraLives;
        data[8] = maxHearts;
        data[9] = hearts;
        data[10] = (byte) treasures;
        data[11] = (byte) (treasures >> 8);
        data[13] = maxLevel;
        data[12] = levelNumber;
        data[14] = coins;
        data[15] = ammo;
        data[16] = worldsAnnounced;
        data[17] = heartsTaken;
        data[18] = (byte) hintsSeen;
        data[19] = (byte) (hintsSeen >> 8);
        data[20] = 0;
        putInt(21, data, 0);
        StringBuffer name = new StringBuffer().append("S").append(currentSlot + 1);
        if (saveRecord(name.toString(), 0, 21, data) != 21) {
            // full write failed: store only a header with length 0
            putInt(0, data, 0);
            saveRecord(name.toString(), 0, 4, data);
        }
    }

    public void loadSlot(int slot) {
        if (slot == loadedSlot) {
            return;
        }
        byte[] data = loadRecord(new StringBuffer().append("S").append(slot + 1).toString(), 0);
        if (data != null && getInt(data, 0) == 21) {
            extraLives = data[7];
            maxHearts = data[8];
            hearts = data[9];
            treasures = toUnsigned(data[10]);
            treasures += toUnsigned(data[11]) << 8;
            levelNumber = data[12];
            maxLevel = data[13];
            coins = data[14];
            ammo = data[15];
            worldsAnnounced = data[16];
            heartsTaken = data[17];
            hintsSeen = toUnsigned(data[18]);
            hintsSeen += toUnsigned(data[19]) << 8;
            newGame = data[20];
        } else {
            resetSaveData();
            newGame = 1;
        }
    }

    public void resetSaveData() {
        extraLives = 2;
        maxHearts = 2;
        hearts = 2;
        treasures = 0;
        levelNumber = 1;
        maxLevel = 1;
        coins = 0;
        ammo = 0;
        worldsAnnounced = 0;
        heartsTaken = 0;
        hintsSeen = 0;
        newGame = 0;
    }

    public int loadInitials(int slot) {
        if (loadAttempts == 3) {
            return 0;
        }
        StringBuffer name = new StringBuffer().append("S").append(slot + 1);
        loadAttempts++;
        byte[] data = loadRecord(name.toString(), 0);
        if (data != null && getInt(data, 0) == 21) {
            for (int i = 0; i < 3; i++) {
                currentInitials[i] = (char) data[4 + i];
            }
            return 1;
        }
        currentInitials[0] = 'A';
        currentInitials[1] = 'A';
        currentInitials[2] = 'A';
        return 1;
    }

    public void clearMenuImages() {
        for (int i = 0; i < 15; i++) {
            itemImages[i] = null;
        }
        System.gc();
    }

    public int createMenuItem(Graphics graphics, int textId, int index, int y, int style, int width) {
        int left = 0;
        int top = 0;
        int textHeight = drawWrappedText(getText(textId), null, 64, 0, 17, 0, 0, 0, 16, width - 10, -1, 0, 0) + 1;
        int measuredHeight = textHeight;
        int boxHeight = textHeight + 6;
        int textTop = boxHeight - measuredHeight >> 1;
        int boxWidth = width;
        itemPos[index << 1] = 5 + (width - boxWidth >> 1);
        itemPos[(index << 1) + 1] = y;
        itemImages[index] = Image.createImage(width, boxHeight);
        Graphics itemGraphics = itemImages[index].getGraphics();
        int frameWidth = width;
        int height = itemImages[index].getHeight();
        // framed box: black border, red line, black line, light fill
        itemGraphics.setColor(-16777216);
        itemGraphics.fillRect(left, top, frameWidth, height);
        itemGraphics.setColor(-2843587);
        itemGraphics.fillRect(left + 1, top + 1, frameWidth - 2, height - 2);
        itemGraphics.setColor(-16777216);
        itemGraphics.fillRect(left + 3, top + 3, frameWidth - 6, height - 6);
        itemGraphics.setColor(-204147);
        itemGraphics.fillRect(left + 4, top + 4, frameWidth - 8, height - 8);
        if (hintLine != 0 && currentScreen == 18) {
            drawWrappedText(getText(textId), itemGraphics, (itemImages[index].getWidth() >> 1) + 2, textTop + 1, 17, 0, 0, 0, 16, width - 10, -16777216, 0, 0);
        } else {
            drawWrappedText(getText(textId), itemGraphics, (itemImages[index].getWidth() >> 1) + 2, textTop + 1, 17, 0, 0, 0, 16, width - 10, -1, 1, 0);
        }
        // the item slides in from outside the screen, on the side given by slideDirection
        itemStartPos[index << 1] = itemPos[index << 1];
        itemStartPos[(index << 1) + 1] = itemPos[(index << 1) + 1];
        if (slideDirection == 3) {
            itemStartPos[index << 1] = 10 + width;
        } else if (slideDirection == 2) {
            itemStartPos[index << 1] = -boxWidth;
        } else if (slideDirection == 0) {
            itemStartPos[(index << 1) + 1] = -boxHeight;
        } else if (slideDirection == 1) {
            itemStartPos[(index << 1) + 1] = 129;
        }
        itemSize[index << 1] = boxWidth;
        itemSize[(index << 1) + 1] = boxHeight;
        return boxHeight;
    }

    public void drawMenuItem(int index, boolean flag, boolean drawArrows, boolean visible) {
        int x = itemPos[index << 1];
        int y = itemPos[(index << 1) + 1];
        if (transitionPhase == 0) {
            x = itemStartPos[index << 1] + screenFrame * (x - itemStartPos[index << 1]) / 10;
            y = itemStartPos[(index << 1) + 1] + screenFrame * (y - itemStartPos[(index << 1) + 1]) / 10;
        } else if (transitionPhase == 2) {
            x += screenFrame * (itemStartPos[index << 1] - x) / 5;
            y += screenFrame * (itemStartPos[(index << 1) + 1] - y) / 5;
        }
        if (visible) {
            if (currentScreen == 18 && hintLine != 0) {
                x = 0;
                y = 0;
            }
            bufferGraphics.drawImage(itemImages[index], x, y + scrollOffset, 0);
            if (index == selectedItem && drawArrows) {
                drawSprite(x + 4 + (blinkPhase & 3), y + itemImages[index].getHeight() / 2 + scrollOffset - 3, 589838, bufferGraphics, screenGraphics);
                drawSprite(x + itemImages[index].getWidth() - 8 - 10 - (blinkPhase & 3), y + itemImages[index].getHeight() / 2 + scrollOffset - 3, 589839, bufferGraphics, screenGraphics);
            }
        }
        itemDrawPos[index << 1] = x;
        itemDrawPos[(index << 1) + 1] = y;
    }

    // Builds the menu one item per call, then draws it and handles keys.
    // Returns 128 while building, -1 on back, the chosen item, selection | 0x80 while browsing, or 0.
    public int updateMenu(Graphics graphics, int[] textIds, int first, int count, int style, boolean drawArrows, boolean fitToScreen) {
        if (menuBuilt == 0) {
            if (screenFrame == 0) {
                for (int i = 0; i < 15; i++) {
                    itemImages[i] = null;
                }
                itemCount = 0;
                currentKeys = 0;
            }
            System.gc();
            int top = menuTop;
            if (itemCount != 0) {
                top = itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] + 4;
            }
            if (currentScreen == 7 || currentScreen == 14) {
                top = 4;
            }
            if (currentScreen == 14 || currentScreen == 7) {
                int textHeight = drawWrappedText(getText(textIds[itemCount + first]), null, 64, 0, 17, 0, 0, 0, 16, 108, -1, 0, 0) + 1;
                if (textHeight < 129) {
                    top = 64 - (textHeight >> 1);
                }
            }
            createMenuItem(graphics, textIds[itemCount + first], itemCount, top, style, 118);
            itemCount++;
            if (itemCount != count) {
                return 128;
            }
            menuBuilt = 1;
            if (fitToScreen) {
                int bottom = 124;
                if (currentScreen != 7 && currentScreen != 14) {
                    if (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] < bottom) {
                        // center the items vertically in the free space
                        int space = bottom - menuTop - (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] - itemPos[1]);
                        for (int i = 0; i < itemCount; i++) {
                            itemPos[1 + (i << 1)] += space >> 1;
                            if (slideDirection == 2 || slideDirection == 3) {
                                itemStartPos[1 + (i << 1)] += space >> 1;
                            }
                        }
                    }
                } else if (slideDirection == 3) {
                    itemStartPos[0] = 5;
                } else if (slideDirection == 2) {
                    itemStartPos[0] = 5;
                } else if (slideDirection == 0) {
                    itemStartPos[1] = 4;
                } else if (slideDirection == 1) {
                    itemStartPos[1] = 4;
                }
            }
            screenFrame = 0;
            selectedItem = defaultSelection[currentScreen];
            this.scrollOffset = 0;
            targetScroll = 0;
        }
        if (transitionPhase == 1) {
            if (selectedItem != -1) {
                targetScroll = 0;
                if (itemPos[(selectedItem << 1) + 1] + itemSize[(selectedItem << 1) + 1] > 124) {
                    targetScroll = 124 - (itemPos[(selectedItem << 1) + 1] + itemSize[(selectedItem << 1) + 1]);
                }
            }
            if (currentScreen != 20 && currentScreen != 14 && currentScreen != 7 && currentScreen != 4) {
                int delta = this.scrollOffset - targetScroll;
                if (delta != 0) {
                    this.scrollOffset -= delta >> 1;
                }
            }
        }
        for (int i = 0; i < itemCount; i++) {
            drawMenuItem(i, false, drawArrows, true);
        }
        if (currentScreen == 14) {
            selectedItem = -1;
        }
        if (selectedItem != -1) {
            if ((pressedKeys & 0x80) != 0) {
                return -1;
            }
            if ((pressedKeys & 8) != 0) {
                selectedItem++;
            } else if ((pressedKeys & 4) != 0) {
                selectedItem--;
            } else if ((pressedKeys & 0x10) != 0) {
                return selectedItem;
            }
            if (selectedItem < 0) {
                selectedItem = count - 1;
            } else if (selectedItem == count) {
                selectedItem = 0;
            }
            return selectedItem | 0x80;
        }
        if (currentScreen != 14 && currentScreen != 20 && currentScreen != 7 && currentScreen != 4) {
            if (itemPos[1 + (itemCount - 1 << 1)] + itemSize[1 + (itemCount - 1 << 1)] + 4 > 129) {
                if ((pressedKeys & 4) != 0) {
                    targetScroll += 8;
                } else if ((pressedKeys & 8) != 0) {
                    targetScroll -= 8;
                } else if ((currentKeys & 4) != 0) {
                    targetScroll += 2;
                } else if ((currentKeys & 8) != 0) {
                    targetScroll -= 2;
                } else if ((pressedKeys & 0x80) != 0) {
                    return -1;
                }
            } else if ((pressedKeys & 0x10) != 0) {
                return -1;
            }
        } else if (itemPos[1] + itemImages[0].getHeight() > 129) {
            if ((currentKeys & 4) != 0) {
                if (this.scrollOffset + 2 < 0) {
                    this.scrollOffset += 2;
                }
            } else if ((currentKeys & 8) != 0) {
                if (this.scrollOffset > -(itemPos[1] + itemImages[0].getHeight() - 129)) {
                    this.scrollOffset -= 2;
                }
            } else if ((pressedKeys & 0x10) != 0) {
                return -1;
            }
        } else if ((pressedKeys & 0x10) != 0) {
            return -1;
        }
        if (currentScreen == 7 || currentScreen == 14) {
            int scroll = this.scrollOffset;
            int delta = this.scrollOffset - targetScroll;
            int minScroll = -(itemSize[1] >> 1) - itemPos[1 + (itemCount - 1 << 1)];
            int next = scroll - (delta >> 1);
            if (delta != 0) {
                if (next > 0) {
                    targetScroll = 0;
                }
                if (next < minScroll) {
                    targetScroll = minScroll;
                }
            }
        }
        return 0;
    }

    public int updatePopupMenu(Graphics graphics, int[] textIds) {
        int length = textIds.length;
        int centerX = 64;
        int top = 74 - (length * 20 + 4) / 2;
        popupWidth = 0;
        popupHeight = 0;
        if (currentScreen == 18 && dying == 0 && hintLine == 0) {
            length = 2;
        }
        int[] rowY = new int[length];
        if (screenFrame == 0) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            if (graphics != null) {
                graphics.setFont(font);
            }
        }
        for (int i = 0; i < length; i++) {
            rowY[i] = top + 4 + i * 20 - 2;
            if (font.stringWidth(getText(textIds[i]).toString()) + 0 * getText(textIds[i]).length() > popupWidth) {
                popupWidth = font.stringWidth(getText(textIds[i]).toString()) + 0 * getText(textIds[i]).length();
            }
        }
        popupWidth += 28;
        popupHeight = length * 20 + 4;
        popupX = centerX - (popupWidth >> 1) - 1;
        graphics.setColor(-204147);
        if (length == 1) {
            drawBox(popupX, rowY[0], popupWidth, popupHeight + 7, 0);
            rowY[0] += 8;
        } else {
            drawBox(popupX, rowY[0] - 7, popupWidth, popupHeight + 7, 0);
        }
        for (int i = 0; i < length; i++) {
            if (i == selectedItem && length > 1) {
                drawSprite(popupX + 1, rowY[i] + 8 - 3, 589838, graphics, screenGraphics);
            }
            drawWrappedText(getText(textIds[i]), graphics, centerX, rowY[i], 17, 0, 0, 0, 16, 123, -16777216, 0, 0);
        }
        if (selectedItem != -1) {
            if ((pressedKeys & 0x80) != 0) {
                return -1;
            }
            if ((pressedKeys & 8) != 0) {
                selectedItem++;
            } else if ((pressedKeys & 4) != 0) {
                selectedItem--;
            } else if ((pressedKeys & 0x10) != 0) {
                return selectedItem;
            }
            if (selectedItem < 0) {
                selectedItem = length - 1;
            } else if (selectedItem == length) {
                selectedItem = 0;
            }
        }
        return 128;
    }

    // Text entry: digit keys cycle through letter groups, up/down cycle through the character set.
    // Returns 1 on confirm, -1 on cancel, 0 or 128 while editing.
    public int editText(char[] initial, int maxLength) {
        if (screenFrame == 0 && transitionPhase == 0) {
            lastInputFrame = 0;
            cursorPos = 0;
            inputText = new StringBuffer().append(initial);
            if (this.activeMap != textKeyMap) {
                resetKeys();
                savedKeyMap = this.activeMap;
                this.activeMap = textKeyMap;
            }
            return 0;
        }
        if (pressedKeys != 0) {
            lastInputFrame = screenFrame;
            if (lastKey >= 48 && lastKey <= 57) {
                StringBuffer letters = getText(lastKey - 48 + 65551);
                if (lastDigitKey != lastKey) {
                    if (lastDigitKey != 0 && cursorPos < maxLength - 1) {
                        cursorPos++;
                    }
                    charIndex = 0;
                    lastDigitKey = lastKey;
                }
                inputText.setCharAt(cursorPos, letters.charAt(charIndex++ % letters.length()));
                return 0;
            }
            lastDigitKey = 0;
            if ((pressedKeys & 0x80) != 0) {
                resetKeys();
                this.activeMap = savedKeyMap;
                return -1;
            }
            if ((pressedKeys & 0x10) != 0) {
                resetKeys();
                this.activeMap = savedKeyMap;
                return 1;
            }
            if (cursorPos > 0 && (pressedKeys & 1) != 0) {
                cursorPos--;
            }
            if (cursorPos < maxLength - 1 && (pressedKeys & 2) != 0) {
                cursorPos++;
            }
            if ((pressedKeys & 0xc) != 0) {
                String charset = getText(65550).toString();
                int indexOf = charset.indexOf(inputText.charAt(cursorPos));
                indexOf++;
                if (pressedKeys == 4) {
                    indexOf -= 2;
                }
                if (indexOf >= charset.length()) {
                    indexOf = 0;
                }
                if (indexOf < 0) {
                    indexOf = charset.length() - 1;
                }
                inputText.setCharAt(cursorPos, charset.charAt(indexOf));
                return 0;
            }
        } else if (screenFrame - lastInputFrame > 15 && cursorPos < maxLength - 1 && lastDigitKey != 0) {
            // no key for a while after a digit: move on to the next position
            lastDigitKey = 0;
            charIndex = 0;
            cursorPos++;
        }
        return 128;
    }

    // Adjusts the player's height to the slope type found under the feet.
    public void applyPlayerSlope() {
        if ((playerPos[0] - tileLeft) >= 0) {
            if (actions[0] == 3) {
                playerPos[1] = tileTop + (playerPos[0] - tileLeft);
            } else if (actions[0] == 2) {
                playerPos[1] = tileTop + (8 - (playerPos[0] - tileLeft));
            } else if (actions[0] == 4) {
                playerPos[1] = tileTop + 8 - ((playerPos[0] - tileLeft) >> 1);
            } else if (actions[0] == 5) {
                playerPos[1] = tileTop + 4 - ((playerPos[0] - tileLeft) >> 1);
            } else if (actions[0] == 6) {
                playerPos[1] = tileTop + ((playerPos[0] - tileLeft) >> 1);
            } else if (actions[0] == 7) {
                playerPos[1] = tileTop + 4 + ((playerPos[0] - tileLeft) >> 1);
            }
        }
    }

    public void updatePlayerMotion() {

        if (playerState != -1) {
            if ((statusFlags & 64) != 0) {
                if (invincible < 5) {
                    invincible++;

                    if (invincibleFlag == 0) {

                        if ((statusFlags & 8) != 0)
                            playerPos[0] += 3;
                        else
                            playerPos[0] -= 3;

                    }
                } else {

                    statusFlags &= ~64;
                    statusFlags |= 0x80;
                    invincible = 0;
                    if (invincibleFlag == 1)
                        invincibleFlag = 0;
                    if (extraLives == 0 && hearts < 0 || extraLives < 0) {
                        dying = 1;
                        playSound(1, 0, soundVolume, 1);
                        nextScreen = 18;
                        currentScreen = 18;
                    }
                    if ((statusFlags & 1) != 0)
                        setJumpFrame();
                    else
                        setStandFrame();
                }
            }
            if ((statusFlags & 0x80) != 0) {
                if (invincible < 10) {
                    invincible++;
                } else {
                    statusFlags &= ~0x80;
                    invincible = 0;
                }
            }

            if (worldNumber == 2) {

                fallStep = (byte) verticalSpeed;
                if (fallStep > maxFallSpeed)
                    fallStep = maxFallSpeed;

                if (playerPos[1] > levelHeight - 4 || playerPos[1] + fallStep >= levelHeight) {

                    statusFlags &= ~256;
                    statusFlags |= 0x800;
                    playerState = -1;
                    effectFrame = 0;
                }
            }

            actions[3] = 0;
            actions[4] = 0;

            if ((statusFlags & 2048) == 0)
            {
                if ((statusFlags & 1) != 0)
                {
                    if ((statusFlags & 2048) == 0)
                    {
                        if (playerPos[0] - 3 - 4 > 0 && playerPos[0] + 3 + 4 < levelWidth - 3) {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + verticalSpeed + gravity);

                            if ((actions[0] == 1 || (statusFlags & 2048) != 0) && controlMode == 0 && playerPos[1] - tileTop <= 7)
                                playerPos[1] = tileTop;

                            if (actions[0] == 8)
                                verticalSpeed = 1;

                            distance = playerPos[1];
                            savedGroundY = tileTop;
                            applyPlayerSlope();

                            if (playerPos[1] - distance > 4)
                                playerPos[1] = distance + 4;
                            keepOutOfWalls();
                        } else {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + verticalSpeed);
                            keepOutOfWalls();
                        }
                        if (playerState != 6 && (statusFlags & 512) == 0 && (statusFlags & 1024) == 0)
                            scanEnemies();

                        if (actions[0] == 0 && actions[3] == 0 || verticalSpeed < 0)
                            playerPos[1] += verticalSpeed;
                        else
                        if (savedGroundY - playerPos[1] <= verticalSpeed && savedGroundY - playerPos[1] > 0)
                            playerPos[1] += savedGroundY - playerPos[1];
                        verticalSpeed += gravity;


                        if (verticalSpeed > maxFallSpeed)
                            verticalSpeed = maxFallSpeed;
                    }
                }
                else
                {

                    if ((statusFlags & 2048) == 0)
                        if (playerPos[0] - 3 - 4 > 0 && playerPos[0] + 3 + 4 < levelWidth - 3) {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + verticalSpeed);
                            if (actions[0] == 1 || actions[0] == 8 || (statusFlags & 2048) != 0)
                                playerPos[1] = tileTop;

                            checkY = tileTop;
                            applyPlayerSlope();
                            byte element = actions[0];
                            if (element != 0)
                                actions[0] = getTileAt(playerPos[0], (playerPos[1] + verticalSpeed) - 1);
                            if (actions[0] == 0)
                                actions[0] = element;
                            if (element == 1) {

                                applyPlayerSlope();
                            }

                            groundState = 2;

                            keepOutOfWalls();
                            if (actions[0] == 8) {
                                if (actions[1] == 8 || actions[2] == 8)
                                    actions[0] = 0;
                            } else
                            if (actions[0] == 0)
                                actions[0] = element;
                        } else {
                            actions[0] = getTileAt(playerPos[0], playerPos[1] + verticalSpeed);
                            keepOutOfWalls();
                        }
                    if (playerState != 6 && (statusFlags & 512) == 0 && (statusFlags & 1024) == 0)
                        scanEnemies();

                    if (actions[0] == 0 && (statusFlags & 2048) == 0)
                    {
                        if (actions[4] != 1 && (actions[3] != 1 || actions[3] == 10 || actions[3] == 9))
                        {

                            verticalSpeed += gravity;

                            playerPos[1] += verticalSpeed;

                            if (verticalSpeed > maxFallSpeed)
                                verticalSpeed = maxFallSpeed;

                            airTicks++;

                            if (airTicks > 2)
                                statusFlags |= 0x10;

                            if ((statusFlags & 0x10) != 0)
                            {
                                if ((statusFlags & 8) != 0)
                                    playerState = 2;
                                else
                                    playerState = 3;

                                if (controlMode == 0)
                                    playerFrame = 1;
                                else
                                if (controlMode == 1 || controlMode == 2)
                                {
                                    if (playerFrame < 3)
                                        playerFrame++;
                                    else
                                        playerFrame = 1;
                                }
                            }
                        }
                    }
                    else
                    if ((statusFlags & 0x10) != 0)
                    {
                        if (controlMode == 0)
                            playerFrame = 1;
                        else
                        if (controlMode == 1 || controlMode == 2)
                        {
                            if (playerFrame < 3)
                                playerFrame++;
                            else
                                playerFrame = 1;
                        }
                    }
                }
            }
        }

        checkHints(playerPos[0], playerPos[1] - 15);

        animFlags = actions[0];
        if (animFlags == 1 ||
                animFlags == 3 ||
                animFlags == 2 ||
                animFlags == 6 ||
                animFlags == 7 ||
                animFlags == 4 ||
                animFlags == 5 ||
                animFlags == 8 ||
                actions[3] == 1 ||
                actions[4] == 1) {

            if (groundState == 0)
                groundState = 1;
            else
                groundState = 2;
            if (verticalSpeed > 0) {

                statusFlags &= ~0x1005;
                jumpStage = 0;
                dashDirection = 0;
                maxFallSpeed = 4;
                gravity = 2;
                verticalSpeed = 0;
            }
        } else {
            groundState = 0;
        }
    }

    public int getSheetCount()
    {
        return 14;
    }

    public boolean loadSheetStep()
    {
        if(sheetSlots[sheetLoadIndex] >= 0)
            loadSheet(sheetLoadIndex, sheetSlots[sheetLoadIndex]);
        if(++sheetLoadIndex == 14)
       {
           return true;
       }
        else
       {
           return false;
       }
    }

    public void releaseSheet(int sheet)
    {
        byte slot = sheetSlots[sheet];
        if(slot >= 0)
        {
            spriteSheets[slot] = null;

            frameAnchorY[slot] = null;
            frameAnchorX[slot] = null;
            frameHeights[slot] = null;
            frameWidths[slot] = null;
            frameY[slot] = null;
            frameX[slot] = null;
            sheetSlots[sheet] = -1;
            System.gc();
        }
    }

    public int acquireSheet(int sheet)
    {
        if(sheetSlots[sheet] > 0)
            return sheetSlots[sheet];
        for(int slot = 1; slot < 14; slot++)
            if(spriteSheets[slot] == null)
                return loadSheet(sheet, slot);

        return loadSheet(sheet, 0);
    }

    // Loads the frame table and image of a sheet into a slot, retrying until it succeeds.
    public int loadSheet(int sheet, int slot)
    {
        if(sheetSlots[sheet] == (byte)slot && spriteSheets[slot] != null)
            return slot;
        int loaded = 0;
        while(loaded == 0)
        {
            for(int k = 0;k < 14; k++)
                if(sheetSlots[k] == slot)
                    sheetSlots[k] = -1;

            spriteSheets[slot] = null;

            frameAnchorY[slot] = null;
            frameAnchorX[slot] = null;
            frameHeights[slot] = null;
            frameWidths[slot] = null;
            frameY[slot] = null;
            frameX[slot] = null;
            System.gc();
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("D0");

                inputstream.skip(656L);
                int firstFrame = 0;
                for(int l = 0;l < sheet; l++)
                   firstFrame += inputstream.read() | inputstream.read() << 8;

                int frameCount = inputstream.read() | inputstream.read() << 8;
                for(int k = 0; k < (14 - sheet - 1) * 2; k++)
                    inputstream.read();

                inputstream.skip(firstFrame * 12);
                frameX[slot] = new short[frameCount];
                frameY[slot] = new short[frameCount];
                frameWidths[slot] = new short[frameCount];
                frameHeights[slot] = new short[frameCount];
                frameAnchorX[slot] = new short[frameCount];
                frameAnchorY[slot] = new short[frameCount];
                for(int frame = 0;frame < frameCount; frame++)
                {
                    frameX[slot][frame] = (short)inputstream.read();
                    frameX[slot][frame] |= (short)(inputstream.read() << 8);
                    frameY[slot][frame] = (short)inputstream.read();
                    frameY[slot][frame] |= (short)(inputstream.read() << 8);
                    frameWidths[slot][frame] = (short)inputstream.read();
                    frameWidths[slot][frame] |= (short)(inputstream.read() << 8);
                    frameHeights[slot][frame] = (short)inputstream.read();
                    frameHeights[slot][frame] |= (short)(inputstream.read() << 8);
                    frameAnchorX[slot][frame] = (short)inputstream.read();
                    frameAnchorX[slot][frame] |= (short)(inputstream.read() << 8);
                    frameAnchorY[slot][frame] = (short)inputstream.read();
                    frameAnchorY[slot][frame] |= (short)(inputstream.read() << 8);
                }

                inputstream.close();
                spriteSheets[slot] = Image.createImage("/Z/BS" + sheet + ".png");
                loaded = 1;
                sheetSlots[sheet] = (byte)slot;
            }
            catch(Exception exception)
            {
                loaded = 0;
            }
        }
        return slot;
    }

    public void setClip(int x, int y, int width, int height)
    {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void drawSprite(int x, int y, int frame, Graphics graphics, Graphics graphics1)
    {

        int sheet = frame >> 16;
        frame &= 0xffff;
        int slot = sheetSlots[sheet];

        if(slot < 0)
            slot = loadSheet(sheet, 0);
        int transform = 0;
        if((frameWidths[slot][frame] & 0x8000) != 0)
            transform = Sprite.TRANS_MIRROR;

        x -= frameAnchorX[slot][frame];
        y -= frameAnchorY[slot][frame];

        int left = x;
        int top = y;
        int width = frameWidths[slot][frame] & 0x7fff;
        int height = frameHeights[slot][frame] & 0x7fff;
        if(left + width > clipX + clipWidth)
            width = clipX + clipWidth - left;
        if(top + height > clipY + clipHeight)
            height = clipY + clipHeight - top;

        if(left < clipX)
        {
            width -= clipX - left;
            left = clipX;
        }

        if(top < clipY)
        {
            height -= clipY - top;
            top = clipY;
        }
        if(width > 0 && height > 0)
            if(transform != 0)
                graphics.drawRegion(spriteSheets[slot], frameX[slot][frame] + ((frameWidths[slot][frame] & 0x7fff) - left + x) - width, frameY[slot][frame] + top - y, width, height, transform, left, top, 0);
            else
                graphics.drawRegion(spriteSheets[slot], frameX[slot][frame] + left - x, frameY[slot][frame] + top - y, width, height, transform, left, top, 0);
    }

    public int getTextSlotCount()
    {
        return 11;
    }

    public boolean loadTextStep()
    {
        if(textSlots[textLoadIndex] != -1)
            loadTextSlot(textLoadIndex, textSlots[textLoadIndex]);
        if(textLoadIndex == 0 && textSlots[0] == -2)
            loadTextHeader();
        if(++textLoadIndex == 11)
            return true;
        else
            return false;
    }

    public void releaseTextTables()
    {
        if(textTables == null)
            return;
        for(int i = 0; i < 11; i++)
            if(textTables[i] != null)
            {
                for(int j = 0; j < textTables[i].length; j++)
                    textTables[i][j] = null;

                textTables[i] = null;
            }

        textTables = null;
        System.gc();
    }

    public void loadAllText()
    {
        for(int i = 0; i < 11; i++)
            if(textSlots[i] != -1)
                loadTextSlot(i, textSlots[i]);

        if(textSlots[0] == -2)
            loadTextHeader();
    }

    public void releaseTextSlot(int table)
    {
        byte slot = textSlots[table];
        if(slot != -1)
        {
            for(int line = 0; line < textTables[slot].length; line++)
                textTables[slot][line] = null;

            textTables[slot] = null;
            textSlots[table] = -1;
        }
        System.gc();
    }

    public int loadTextHeader()
    {
        loadTextSlot(-2, 0);
        return 5;
    }

    public StringBuffer getText(int id)
    {
        int table = id >> 16;
        id &= 0xffff;
        int slot = textSlots[table];
        if(slot < 0)
            slot = loadTextSlot(table, 0);
        return textTables[slot][id];
    }

    public int acquireTextSlot(int table)
    {
        if(textSlots[table] > 0)
            return textSlots[table];
        for(int slot = 1; slot < 11; slot++)
            if(textTables == null || textTables[slot] == null)
                return loadTextSlot(table, slot);

        return loadTextSlot(table, 0);
    }

    // Loads a text table into a slot; table -2 is the header table.
    public int loadTextSlot(int table, int slot)
    {
        if(textTables == null)
            textTables = new StringBuffer[11][];
        for(int k = 0; k < 11; k++)
            if(textSlots[k] == slot)
                textSlots[k] = -1;

        if(textTables[slot] != null)
        {
            for(int l = 0; l < textTables[slot].length; l++)
                textTables[slot][l] = null;

            textTables[slot] = null;
            System.gc();
        }
        try
        {
            InputStream inputstream;
            int offset = 60;
            int file = 60;
            int lineCount = 5;

            InputStream index = getClass().getResourceAsStream("D8");

            index.skip(11575L);
            if(table != -2)
            {
                index.read();

                for(int t = 0; t <= table; t++)
                {

                    lineCount = index.read();

                    int lang;
                    for(lang = 0; lang <= language; lang++)
                    {

                        file = index.read();
                        offset = index.read() | index.read() << 8;
                    }

                    for(; lang < 5; lang++)
                    {
                        index.read();
                        index.read();
                        index.read();
                    }

                }

            } else
            {
                file = index.read();
            }

            index.close();
            inputstream = getClass().getResourceAsStream("D" + Integer.toString(file));

            inputstream.skip(offset);

            textTables[slot] = new StringBuffer[lineCount];
            for(int line = 0; line < lineCount; line++)
            {
                textTables[slot][line] = new StringBuffer();

                for(int ch = inputstream.read(); ch != 0; ch = inputstream.read())
                    textTables[slot][line].append((char)ch);

            }

            inputstream.close();
        }
        catch(Exception exception) { }
        if(table >= 0)
            textSlots[table] = (byte)slot;

        return slot;
    }

    public int[] getMenuList(int list)
    {
        if(menuLists == null)
        {
            menuLists = new int[16][];
            try
            {
                InputStream inputstream = getClass().getResourceAsStream("D8");

                inputstream.skip(11752L);
                for(int j = 0; j < 16; j++)
                {
                    int count = inputstream.read() | inputstream.read() << 8;

                    menuLists[j] = new int[count];
                    for(int l = 0; l < count;)
                    {

                            int entry = inputstream.read() | inputstream.read() << 8;

                            menuLists[j][l] = (entry & 0xfc00) << 6 | entry & 0x3ff;
                            l++;

                    }
                }

                inputstream.close();
            }
            catch(Exception exception) { }
        }
        return menuLists[list];
    }

    public void saveSettings()
    {
        byte data[] = new byte[7];
        data[5] = (byte) soundVolume;
        data[6] = languageChoice;
        putInt(data.length, data, 0);
        if(saveRecord("S0", 0, data.length, data) != data.length)
        {
            putInt(0, data, 0);
            saveRecord("S0", 0, 4, data);
        }
    }

    public void loadSettings()
    {
        if(settingsLoaded == 1)
            return;
        settingsLoaded = 1;
        byte data[] = loadRecord("S0", 0);
        if(data != null && getInt(data, 0) == 7)
        {
            soundVolume = data[5];
            languageChoice = data[6];
        }else{
            soundVolume = 1;
        }
    }

    public byte subState;

    public int cursor;

    public int continueTicks;

    public byte blockMap2[];

    public short resourceOffsets[];

    public int playerLife;

    public byte fallStep;

    public int savedGroundY;

    public int sheetLoadIndex = 0;

    public int textLoadIndex = 0;

    public int menuLists[][];

    public int settingsLoaded = -1;

}
