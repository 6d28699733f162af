package game;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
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
	public long frameTime;
	public long frameInterval;
	public long frameStart;
	public boolean suspended = false;
	public StringBuffer rightCaption = null;
	public StringBuffer leftCaption = null;
	public int tickCount = 0;
	public Graphics bufferGraphics;
	public Graphics screenGraphics;
	public int menuIndex = 0;
	public int menuOffset = 0;
	public int speedFactor = 1;
	public byte currentGroup;
	public byte soundStarted = 0;
	public byte groupCount;
	public byte[] groupTable;
	public byte soundTypeCount;
	public byte[] soundTypes;
	public StringBuffer[] mimeTypes;
	public short[] soundOffsets;
	public int loadedCount = 0;
	public Player[] players;
	public int activePlayer;
	public int playerCount = 0;
	public static Font textFont;
	public static int maxLineWidth;
	public static StringBuffer[] labels;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public int[] tileColors;
	public int[] palette;
	public int cameraX;
	public int cameraY;
	public int mapWidth;
	public int mapHeight;
	public int tileSize;
	public int layerCount;
	public int[] layerOffsets;
	public int[] layerWidths;
	public int[] layerHeights;
	public int[] layerSpeeds;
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
	public int bonus;
	public int combo;
	public byte[] mapData;
	public byte[] collisionData;
	public byte[] triggerData;
	public int imageWidth;
	public int imageHeight;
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
	public byte bossState;
	public byte bossHealth;
	public byte bossFrame;
	public byte bossTimer;
	public byte shotCount;
	public byte shotDelay;
	public byte itemCount;
	public byte keyCount;
	public byte coinCount;
	public int totalCoins;
	public byte ammo;
	public short fuel;
	public short health;
	public byte weapon;
	public byte shieldTimer;
	public byte blinkTimer;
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
	public byte doorState;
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
	public byte gameMode;
	public int stateTimer;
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
	public int loadProgress;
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
	public int startTime;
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
	public short[][] animFrames;
	public short[][] animDelays;
	public short[][] collisionBoxes;
	public short[][] attackBoxes;
	public Image[] fontImages;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int textIndex = 0;
	public byte state;
	public byte[] stateFlags;
	public StringBuffer[][] texts;
	public int textCount = 0;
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
	private GameMidlet midlet;
	public boolean initialized = false;

	/**
	 * Main game thread loop.
	 * Renders a frame while the screen is shown and waits out the rest of the
	 * frame interval. Runs until the MIDlet's run state becomes 0, then stops
	 * the sounds and exits.
	 */
	public void run() {
		Thread.currentThread();
		int frameCounter = 0;
		setFullScreenMode(true);
		Graphics graphics = getGraphics();
		// Loop while game is running (state != 0)
		while ((this.midlet.runState != 0)) {
			// Only render if screen is currently shown (not paused)
			if (this.isShown()) {
				// Record frame start time for FPS control
				this.frameStart = System.currentTimeMillis();
				// Update and draw one frame
				this.frame_render(graphics);
				// Flush graphics buffer to screen
				this.flushGraphics();
				// Calculate time taken for this frame
				this.frameTime = System.currentTimeMillis() - this.frameStart;
				// Frame rate limiter: if frame finished too fast, wait for the rest of the interval
				if (this.frameTime < this.frameInterval) {
					try {
						synchronized (this) {
							this.wait(this.frameInterval - this.frameTime);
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
		this.midlet.notifyDestroyed();
	}

	/**
	 * Set the two caption texts.
	 * 
	 * @param left  first caption
	 * @param right second caption
	 */
	public void setCaptions(StringBuffer left, StringBuffer right) {
		this.leftCaption = left;
		this.rightCaption = right;
	}

	/**
	 * Change game state.
	 * 
	 * Leaves the old state and enters the new one, unless it is already active.
	 * 
	 * @param stateId Game state index
	 */
	public void changeState(int stateId) {
		if (this.state != stateId) {
			this.leaveState(); // Leave old state
			this.state = (byte) stateId; // Set new state
			this.enterState(); // Enter new state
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
		int groupAddr = (this.groupTable[(this.currentGroup << 1)] + (this.groupTable[(this.currentGroup << 1) + 1] << 8));
		int loadIndex = this.loadedCount; // Current resource index
		byte resourceId = this.groupTable[groupAddr + 1 + loadIndex]; // Get
																			// resource
																			// ID
		try {
			InputStream stream = this.getClass().getResourceAsStream("S0");
			stream.skip(this.soundOffsets[(resourceId << 1)]);
			this.loadPlayer(resourceId, stream,
					this.soundOffsets[1 + (resourceId << 1)]);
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
		try {
			int resourceIndex = 0;
			// First entry is the count of resources in this group
			for (int remaining = this.groupTable[groupAddr++]; remaining > 0; remaining--) {
				// Get resource ID
				byte resourceId = this.groupTable[groupAddr++];
				// Load resource from file
				InputStream stream = this.getClass().getResourceAsStream(
						"S0");
				stream.skip(this.soundOffsets[(resourceId << 1)]);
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
		this.stopActivePlayer(0);
		this.stopActivePlayer(1);
		// Get resource list for current group
		int groupAddr = (this.groupTable[this.currentGroup << 1]
				+ (this.groupTable[(this.currentGroup << 1) + 1] << 8));
		int remaining = this.groupTable[groupAddr++]; // Count of resources
		// Close each player of the group
		while (remaining != 0) {
			this.closePlayer(this.groupTable[groupAddr++]);
			remaining--;
		}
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
			this.players[slotIndex].realize();
			// Wait for REALIZED state (200)
			while (this.players[slotIndex].getState() != 200) {
				Thread v_thread = Thread.currentThread();
				v_thread.yield();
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
			while (this.players[soundId].getState() != 300) {
				Thread v_thread = Thread.currentThread();
				v_thread.yield();
			}
			this.players[soundId].setLoopCount(loops);
			// Start playback
			this.players[soundId].start();
			// Wait for player to reach STARTED state (400)
			while (this.players[soundId].getState() != 400) {
				Thread v_thread = Thread.currentThread();
				v_thread.yield();
			}
			this.activePlayer = soundId;
			this.setVolume(channel, volume * 99);
		} catch (Exception e) {
			this.activePlayer = -1;
		}
		// Mark that a sound was started
		this.soundStarted = (byte) 1;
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
		try {
			// Get volume control from active player
			VolumeControl control = (VolumeControl) ((Controllable) this.players[this.activePlayer])
					.getControl("VolumeControl");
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
		try {
			// Only unload if slot has a player
			if (this.players[slotIndex] != null) {
				// If player is playing (STARTED state), stop it
				if (this.players[slotIndex].getState() == 400) {
					this.players[slotIndex].stop();
					// Wait for PREFETCHED state
					while (this.players[slotIndex].getState() != 300) {
						Thread v_thread = Thread.currentThread();
						v_thread.yield();
					}
				}
				// If player is prefetched, deallocate it
				if (this.players[slotIndex].getState() == 300) {
					this.players[slotIndex].deallocate();
					// Wait for REALIZED state
					while (this.players[slotIndex].getState() != 200) {
						Thread v_thread = Thread.currentThread();
						v_thread.yield();
					}
				}
				// If player is realized, close it to free resources
				if (this.players[slotIndex].getState() == 200) {
					this.players[slotIndex].close();
					// Wait for CLOSED state (0)
					while (this.players[slotIndex].getState() != 0) {
						Thread v_thread = Thread.currentThread();
						v_thread.yield();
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
		try {
			// Only stop if player exists
			if (this.players[this.activePlayer] != null) {
				// If player is playing (STARTED state), stop it
				if (this.players[this.activePlayer].getState() == 400) {
					this.players[this.activePlayer].stop();
					// Wait for PREFETCHED state
					while (this.players[this.activePlayer].getState() != 300) {
						Thread v_thread = Thread.currentThread();
						v_thread.yield();
					}
				}
				// If player is prefetched, deallocate to free resources
				if (this.players[this.activePlayer].getState() == 300) {
					this.players[this.activePlayer].deallocate();
					// Wait for REALIZED state
					while (this.players[this.activePlayer].getState() != 200) {
						Thread v_thread = Thread.currentThread();
						v_thread.yield();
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
		this.stopActivePlayer(1);
	}

	/**
	 * Convert signed byte to unsigned integer (0-255).
	 */
	public static int toUnsigned(byte value) {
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
		if (low < 0)
			low = 256 + low;
		int second = buffer[position++];
		if (second < 0)
			second = 256 + second;
		int combined = low | (second << 8);
		int third = buffer[position++];
		if (third < 0)
			third = 256 + third;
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
		buffer[position++] = ((byte) ((value >> 8) & 0xff));
		buffer[position++] = ((byte) ((value >> 16) & 0xff));
		buffer[position++] = ((byte) ((value >> 24) & 0xff));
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
			value = (short) stream.read();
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
		recordIndex++;
		try {
			store = RecordStore.openRecordStore(name, true);
			// Add empty records if store is too small
			for (int count = store.getNumRecords(); count < recordIndex; count++)
				store.addRecord(null, 0, 0);
			if ((int) store.getSizeAvailable()
					+ store.getRecordSize(recordIndex) < length) {
				store.closeRecordStore();
				return -1;
			}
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
			store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() < recordIndex)
				return null;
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
		if (graphics != null)
			graphics.setFont(textFont);
		// Initialize variables for text rendering loop
		String currentLine = "";
		int charIndent = 0, charCounter = 0, wordEnd = 0;
		int textLength = workString.length();
		StringBuffer lineBuffer = new StringBuffer();// Accumulates current line
		maxLineWidth = 0; // Reset maximum line width
		int initialY = y; // Remember starting Y for the measuring pass
		// If flags bit 1 set, this is a measuring pass
		if ((flags & 2) != 0)
			y = 0;// Start measurement from Y=0
		// Main text rendering/wrapping loop continues until all text processed
		while (charIndent < textLength) {
			// Find next word boundary (space character) to avoid breaking mid-word
			wordEnd = workString.indexOf(" ", charCounter);
			if (wordEnd == -1)// No more spaces found - use remaining text
				wordEnd = workString.length() - 1;
			currentLine = workString.substring(charCounter, wordEnd + 1);
			// '@' = line break command (forces new line at exact point)
			int labelIndex = currentLine.indexOf("@");
			if (labelIndex != -1) {
				// Found '@' - keep the part before it
				currentLine = currentLine.substring(0, labelIndex);
				charIndent++;
			}
			// '&' = label substitution command (replaces with stored text)
			else if (currentLine.indexOf("&") != -1) {
				// Parse label ID from the digits after '&'
				int labelId = 0;
				int cmdLength = 1;
				while (cmdLength < currentLine.length()) {
					labelId = 10 * labelId
							+ (currentLine.charAt(cmdLength) - 48);
					cmdLength++;
				}
				// Get label text and insert it into workString
				String labelString = labels[labelId - 1].toString();
				workString = new StringBuffer()
						.append(workString.substring(0, charCounter))
						.append(labelString)
						.append(workString.substring(charCounter + cmdLength))
						.toString();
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
}
