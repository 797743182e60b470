/*
 * Runs one battle stage. tick is called once per frame: it keeps the stage music playing,
 * sequences a stage change, draws everything through drawAll, and then, unless a draw phase or
 * transition is active, advances the game through updateState and hands its byte result back to
 * the caller. setStage loads the stage's images, builds one Enemy per spawn row of LevelData and
 * creates a fresh Hero, calling showLoading between steps to paint a progress count. The
 * pause-panel state (menuOpen, menuSpeed, menuX, menuCursor, soundMenuOpen) is set by setPaused,
 * read for input in updateState and animated in drawAll, which closes the panel once it has slid
 * off screen.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BattleScene implements Screen {
	static final int SPRITE_RECTS[][] =
{
		{ 21, 0, 27, 23, 3 },{ 0, 23, 66, 119, 0 },{ 66, 0, 82, 142, 0 },
		{ 148, 0, 82, 142, 0 },{ 230, 0, 82, 142, 0 },{ 312, 0, 82, 142, 0 },
		{ 394, 0, 82, 142, 0 }};

	static final byte BAR_LEVELS = 2;

	static final int START_PHASE = 2;
	static final int ZERO_INDEX = 0;
	static final int STEP_ONE = 1;
	static final int ZERO_VALUE = 0;

	static final int LIMIT_A = 2;
	static final int LIMIT_B = 2;
	static final byte FLAG_A = 4;
	static final byte FLAG_B = 8;
	static final byte FLAG_C = 16;

	static final byte FLAG_NONE = 0;
	static final byte FLAG_TWO = 2;

	int scrollX;
	boolean stageCleared;
	/**
	 * 0 means no transition, 1 means bars closing and 2 means bars opening; drawTransition moves 1
	 * to 2 and 2 back to 0, and tick reloads the stage when it sees 2 while changingStage is set.
	 */
	byte transitionState;
	/**
	 * Static, so one value is shared by all BattleScene instances and the constructor does not
	 * reset it; drawTransition counts it up while the bars close and down while they open.
	 */
	static int transitionOffset = 0;
	boolean changingStage;
	int cameraX;
	int enemyIndex;
	GameObject gameObjects[];
	int gameOverTimer;
	int score;
	Image itemImage, backgroundImage, frameImage, rightImage, leftImage, hudImage,
		borderImage, infoFrameImage;
	boolean soundMenuOpen;
	Vector pickups;
	int loadCounter;
	int frameSprites[];
	boolean exiting;
	int menuOffset;
	int stageIndex = 0;
	int menuY;
	/**
	 * Slide step of the pause panel per frame, which drawAll subtracts from menuX: 10 slides the
	 * panel in, -10 slides it out and 0 means it is at rest.
	 */
	int menuSpeed;
	boolean shaking;
	byte shakeTimer;
	int nextStage;
	int nextSpawn;
	int progressTick;
	Hero player;
	GameCanvas game;
	boolean menuOpen;
	int frameCount;
	/**
	 * Pixel width set in the constructor from a string width plus SHIFT_TABLE[2], SHIFT_TABLE[3]
	 * and 8; the panel's resting menuX is screenWidth - 2 minus this value.
	 */
	int hudTop;
	int menuX;
	int loadPercent;
	int spawnTimer;
	int lives;
	byte menuCursor;
	int selectedEnemy;
	String menuLabels[];
	int playHeight;
	Image enemyImages[];
	Sprite enemySprites[];
	Image playerImages[];
	Sprite playerSprites[];
	byte pauseState;
	int maxDepth;

	public BattleScene(GameCanvas owner) {
		changingStage = false;
		soundMenuOpen = false;
		menuOpen = false;
		exiting = false;
		loadCounter = 0;
		selectedEnemy = 0;
		shaking = false;
		shakeTimer = 0;
		score = 0;
		lives = 2;
		gameOverTimer = 0;
		maxDepth = 3;
		// The bottom 36 pixels are kept out of the play area; platform and ground heights in this
		// class are measured up from playHeight.
		playHeight = GameTables.screenHeight-36;
		menuLabels = new String[]{ "\u7ee7\u7eed", "\u8bbe\u7f6e", "\u9000\u51fa" };
		game = owner;
		hudTop = GameTables.font.stringWidth("\u72b6\u6001")+GameTables.SHIFT_TABLE[2]
			+GameTables.SHIFT_TABLE[3]+8;
		menuX = GameTables.screenWidth;
		// Starts 60 above zero; drawAll adds 10 each frame while the panel is at rest, so it
		// reaches 0 after six frames.
		menuY = -60;
		// setStage must run first, because it creates the Hero and sets stageIndex, and
		// spawnPlayer uses both.
		setStage(game.battleStage);
		spawnPlayer(game.battleSpawn);
	}

	/**
	 * Both sprite arrays must be non-null here; the fixed bound 18 matches the size of the player
	 * arrays that loadImages allocates.
	 */
	private void releaseImages() {
		backgroundImage = null;
		infoFrameImage = null;
		borderImage = null;
		itemImage = null;

		for (int i = 0; i < 18; i++) {
			playerSprites[i] = null;
			playerImages[i] = null;
		}
		playerSprites = null;
		playerImages = null;

		for (int i = 0; i < enemySprites.length; i++) {
			enemySprites[i] = null;
			enemyImages[i] = null;
		}
		enemySprites = null;
		enemyImages = null;

		System.gc();

	}

	/**
	 * loadPercent rises by one on each call and nothing here resets it, so the figure counts calls
	 * across every load; repaint followed by serviceRepaints paints it before the method returns.
	 */
	public void showLoading() {
		loadPercent++;
		game.clearScreen();
		game.bufferGraphics.setColor(0xffffff);
		game.bufferGraphics.drawString(String.valueOf(loadPercent) + "%", 88, 164, Graphics.TOP | Graphics.HCENTER);
		game.bufferGraphics.drawString("\u52a0\u8f7d\u4e2d....", 88, 128, Graphics.TOP | Graphics.HCENTER );
		game.repaint();
		game.serviceRepaints();

		try {
			Thread.sleep(1L);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera moves at most 16 pixels per call toward centring the player, then is kept within
	 * the health width. For example, target 200 from 150 gives 166.
	 */
	public void clampCamera() {
		if (cameraX > player.posX - GameTables.screenWidth/2) {
			cameraX -= 16;
			if (cameraX < player.posX - GameTables.screenWidth/2)
				cameraX = player.posX - GameTables.screenWidth/2;
		} else if (cameraX < player.posX - GameTables.screenWidth/2) {
			cameraX += 16;
			if (cameraX > player.posX - GameTables.screenWidth/2)
				cameraX = player.posX - GameTables.screenWidth/2;
		}
		if (cameraX < 0)
			cameraX = 0;
		// Keeps the screen's right edge inside the level: with level width 480, screen 176 and
		// cameraX 350, cameraX becomes 304. This check runs after the left clamp, so a level
		// narrower than the screen ends with a negative cameraX.
		if (cameraX + GameTables.screenWidth > LevelData.levelWidths[stageIndex])
			cameraX = LevelData.levelWidths [stageIndex]- GameTables.screenWidth;
	}

	/**
	 * Enemies come from enemySpawns[stage], one per row, each built from the row's first three
	 * values, but loadImages picks the enemy image set from game.battleStage rather than from
	 * stage. player is replaced by a new Hero, so spawnPlayer must follow to place it.
	 */
	public void setStage(int stage) {
		stageIndex = stage;
		spawnTimer = 0;
		enemyIndex = 0;
		stageCleared = false;

		this.loadImages();

		gameObjects = new GameObject[LevelData.enemySpawns[stageIndex].length];
		for (int i = 0; i < gameObjects.length; i++) {
			gameObjects[i] = new Enemy(this, LevelData.enemySpawns[stageIndex][i][0],
					LevelData.enemySpawns[stageIndex][i][1], LevelData.enemySpawns[stageIndex][i][2]);
			showLoading();
		}

		pickups = new Vector(8);
		player = new Hero(this);
		player.setStatus((byte)0);
		player.animDelay = 1;
		showLoading();
	}

	/**
	 * releaseImages runs first, so the sprite arrays must still be set. Afterwards player,
	 * gameObjects and pickups are null, and drawAll or updateState would throw until setStage runs
	 * again.
	 */
	public void release() {
		this.releaseImages();
		frameImage = null;
		leftImage = null;
		rightImage = null;
		borderImage = null;
		hudImage = null;
		infoFrameImage = null;
		if (gameObjects != null) {
			for (int i = 0; i < gameObjects.length; i++)
				gameObjects[i] = null;
		}
		gameObjects = null;
		pickups = null;
		player = null;
		System.gc();
	}

	/**
	 * Returns 1 to keep running. It returns 2 when the countdown finishes, when exit is confirmed
	 * or when a platform has action 3, and 12 for action 1. The checks go in a fixed order
	 * (countdown, message box, soft-left open, menu input, frame update), and each earlier branch
	 * returns, which blocks the rest for that frame.
	 */
	public byte updateState() {
		// Once started, gameOverTimer counts up each frame and returns 2 when it reaches 10.
		// Starting from 1, the ninth call returns 2.
		if (gameOverTimer > 0) {
			if (++gameOverTimer >= 10)
				return 2;
			return 1;
		}
		if (game.showingMessage) {
			// This is the exit confirmation for menu entry 2. The confirm keys return 2, and
			// FLAG_SOFT_RIGHT goes back to the menu.
			if (menuOpen && menuCursor == 2) {
				 if (game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
						game.checkKey(GameCanvas.FLAG_FIRE, true) ||
						game.checkKey(GameCanvas.FLAG_KEY_5, true)) {
					game.showingMessage = false;
					game.setMessages("", "");
					return 2;
				}
				 else if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) {
					game.showingMessage = false;
					game.setMessages("\u786e\u8ba4", "\u8fd4\u56de");
					return 1;
				} else {
					return 1;
				}
			} else if (game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
					game.checkKey(GameCanvas.FLAG_FIRE, true) ||
					game.checkKey(GameCanvas.FLAG_KEY_5, true)) {
				// Any other message is closed by a confirm key; the soft-key labels go back to the
				// menu pair only while the menu is open.
				if (menuOpen)
					game.setMessages("\u786e\u8ba4", "\u8fd4\u56de");
				else
					game.setMessages("", "");
				game.showingMessage = false;
				return 1;
			} else {
				return 1;
			}
		}
		// With the menu closed, setPaused(false) opens it and starts the slide-in at speed 10.
		if (!menuOpen && game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true)) {
			setPaused(false);
			return 1;
		}
		if (menuOpen) {
			// In the sound submenu, soft-right closes the submenu and any left or right key flips
			// soundOn, starting or stopping the music at once. There is no return here, so the
			// menu keys below are still checked in the same frame.
			if (soundMenuOpen) {
				if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) {
					soundMenuOpen = false;
				}
				 else if (game.checkKey(GameCanvas.FLAG_LEFT, true) ||
						game.checkKey(GameCanvas.FLAG_KEY_4, true) ||
						game.checkKey(GameCanvas.FLAG_RIGHT, true) ||
						game.checkKey(GameCanvas.FLAG_KEY_6, true)) {
					game.settings.soundOn = !game.settings.soundOn;
					if ( game.settings.soundOn)
						game.music.play((byte)STEP_ONE);
					else
						game.music.stopAll();
				}
			}

			if (game.checkKey(GameCanvas.FLAG_SOFT_LEFT, true) ||
					game.checkKey(GameCanvas.FLAG_FIRE, true) ||
					game.checkKey(GameCanvas.FLAG_KEY_5, true)) {
				if (game.showingMessage) {
					game.showingMessage = false;
					game.setMessages("\u786e\u8ba4", "\u8fd4\u56de");
					return 1;
				} else if (soundMenuOpen) {
					soundMenuOpen = false;
					return 1;
				}
				else {
					// Entry 0 starts the slide-out, entry 1 opens the sound submenu, and entry 2
					// shows the exit question, which the message branch at the top of the next
					// call answers.
					switch (menuCursor) {
					case 0:
						setPaused(false);
					break; // continue

					case 1:
						soundMenuOpen = true;
						break;

					case 2:
						game.showingMessage = true;
						game.messageText = "\u60a8\u786e\u8ba4\u8981\u9000\u51fa?";
						game.setMessages("\u662f", "\u5426");
						break;
					}
				}
				return 1;
			}
			 if (game.checkKey(GameCanvas.FLAG_DOWN, true) ||
					game.checkKey(GameCanvas.FLAG_KEY_8, true)) {
				// The cursor wraps over three entries: moving down from 2 gives 3 % 3 = 0. Moving
				// off entry 1 closes the sound submenu.
				menuCursor = (byte)(++menuCursor % 3);
				if (menuCursor != 1)
					soundMenuOpen = false;
				return 1;
			} else if (game.checkKey(GameCanvas.FLAG_UP, true) ||
					game.checkKey(GameCanvas.FLAG_KEY_2, true)) {
				// Adding 3 keeps the value non-negative: moving up from 0 gives (3 + 0 - 1) % 3 =
				// 2.
				menuCursor = (byte)((3 + menuCursor - 1) % 3);
				if (menuCursor != 1)
					soundMenuOpen = false;
				return 1;
			} else if (game.checkKey(GameCanvas.FLAG_SOFT_RIGHT, true)) {
				// Soft-right starts the slide-out; while the panel is still moving, setPaused does
				// nothing.
				setPaused(false);
				return 1;
			} else {
				return 1;
			}
		}
		// Every object is animated before any is updated. Enemies update only while active is 1
		// and the player still has health.
		player.animate();
		for (int i = 0; i < gameObjects.length; i++) {
			if (gameObjects[i] != null && gameObjects[i].active == 1) {
				gameObjects[i].animate();
			}
		}

		player.update();
		for (int i = 0; i < gameObjects.length; i++) {
			if (player.health > 0 && gameObjects[i] != null &&
					gameObjects[i].active == 1) {
				gameObjects[i].update();
			}
		}

		// Platforms react only while stageCleared is true. The player box is 40 by 20, centred on
		// posX, posY. The first overlapping platform whose action column is 0, 1 or 3 decides the
		// result; other actions let the loop go on.
		if (stageCleared) {
			for (int i = 0; i < LevelData.platformData [stageIndex].length; i++) {
				// Platform y is measured up from playHeight. Column 5 of a platform row selects
				// the action taken on contact.
				if (Draw.intersects(new Rect(player.posX - 20,
						player.posY - 10, 40, 20),
						new Rect(LevelData.platformData [stageIndex][i][0],
					playHeight - LevelData.platformData [stageIndex][i][1], LevelData.platformData [stageIndex][i][2],
					LevelData.platformData [stageIndex][i][3]))) {
					if (LevelData.platformData [stageIndex][i][5] == 0) {
						// Columns 6 and 7 give the target stage and spawn row. Setting
						// changingStage starts the transition, and tick loads them at the midpoint.
						nextStage = LevelData.platformData [stageIndex][i][6];
						nextSpawn = LevelData.platformData [stageIndex][i][7];
						changingStage = true;
						return 1;
					}
					if (LevelData.platformData [stageIndex][i][5] == 1)
						return 12;
					if (LevelData.platformData [stageIndex][i][5] == 3)
						return 2;
				}
			}
		}
		// At most one pickup is taken per frame, and returning right after removeElementAt avoids
		// skipping the element that shifts into slot i. Kind 0 adds 50 health capped at maxHealth,
		// so 180 of 200 becomes 200; other kinds are removed with no effect here.
		for (int i = 0; i < pickups.size(); i++) {
			Pickup pickup1 = (Pickup)pickups.elementAt(i);
			if (Draw.intersects(new Rect(player.posX - 20, player.posY - 10,
				40, 20), new Rect(pickup1.posX - 12, pickup1.posY - 10, 24, 12))) {
				if (pickup1.kind == 0) {
					player.health += 50;
					if (player.health > player.maxHealth)
						player.health = player.maxHealth;
				}
				pickups.removeElementAt(i);
				System.gc();
				return 1;
			}
		}
		return 1;
	}

	/**
	 * Bars are 64 pixels wide when full: health 150 of 200 fills 64 * 150 / 200 = 48. maxHealth
	 * and maxRage must be non-zero, since both are divisors.
	 */
	private void drawHud() {
		game.bufferGraphics.drawImage(infoFrameImage, 0, GameTables.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		int j  = 80;
		int l  = 20;
		int i1 = 8;
		int j1 = 64;
		game.bufferGraphics.drawImage(borderImage, j, GameTables.screenHeight-l, Graphics.BOTTOM | Graphics.LEFT);
		game.bufferGraphics.drawImage(borderImage, j, GameTables.screenHeight-i1, Graphics.BOTTOM | Graphics.LEFT);

		game.bufferGraphics.setColor(0xb4ffb5);
		game.bufferGraphics.fillRect(j+19, GameTables.screenHeight-l-8, (j1*player.health)/player.maxHealth, 5);
		game.bufferGraphics.setColor(0x6dcff6);
		game.bufferGraphics.fillRect(j+19, GameTables.screenHeight-i1-8, (j1*player.rage)/player.maxRage, 5);

		// blinking hint while the skill gauge is full
		if (player.rage == player.maxRage && game.frameTick%3L != 0L) {
			// Drawn on two frames in every three, when frameTick mod 3 is 1 or 2.
			game.bufferGraphics.setColor(0xf8f635);
			game.bufferGraphics.drawString("\u6309*\u53d1\u52a8\u6280\u80fd", 2 , 26, Graphics.TOP | Graphics.LEFT );
		}

		// The selection is dropped to -1 once the chosen enemy's active falls to 0 or below.
		if (selectedEnemy >= 0 && gameObjects[selectedEnemy] != null &&
				gameObjects[selectedEnemy].active <= 0)
			selectedEnemy = -1;

		Draw.drawOutlinedText(game.bufferGraphics, 0xefeb8a, 0, "\u5206\u6570 " + score , GameTables.screenWidth -3, 2, Graphics.TOP | Graphics.RIGHT);

		// (frameTick / 3) % 2 switches between 0 and 1 every three frames, so the label and arrow
		// shift one pixel left and back.
		if (stageCleared) {
			Draw.drawOutlinedText(game.bufferGraphics, 0xefeb8a, 0xff0000, "\u524d\u8fdb", GameTables.screenWidth -12-(int)(game.frameTick/3L)%2, 24, Graphics.TOP | Graphics.RIGHT );

			game.bufferGraphics.setColor(0xff0000);
			game.bufferGraphics.fillRect(GameTables.screenWidth -35-(int)(game.frameTick/3L)%2, 24+
				GameTables.fontHeight, 24, 4);
			game.bufferGraphics.fillTriangle(GameTables.screenWidth -11-(int)(game.frameTick/3L)%2, 22+
				GameTables.fontHeight, GameTables.screenWidth -11-
				(int)(game.frameTick/3L)%2, 27+GameTables.fontHeight, GameTables.screenWidth -3-
				(int)(game.frameTick/3L)%2, 27+GameTables.fontHeight);
		}
	}

	/**
	 * Each row of aai gives a start x in column 1 and a repeat spacing in column 3. Copies are
	 * drawn at start + k * spacing minus camera i, skipping copies that end left of the screen and
	 * stopping at the right edge. For start 0, spacing 100, camera 250 and screen 176, k stops at
	 * 5 because 500 is not below 426. The spacing must be positive or the loop may not end.
	 */
	private void drawBackground(int i, int aai[][]) {
		for (int j = 0; j < aai.length;j++ ) {
			for (int k = 0; (aai[j][1] + k * aai[j][3]) < i+GameTables.screenWidth; k++) {
				if ((aai[j][1] + k * aai[j][3] + backgroundImage.getWidth()) > i) {
					game.bufferGraphics.drawImage(backgroundImage, (aai[j][1] + k * aai[j][3])-i, GameTables.screenHeight-12, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * While shaking, frames with an odd comboStep fill the play area white instead of drawing the
	 * background. Otherwise, each frame with shakeTimer above 0 moves the background 1 pixel
	 * either way on each axis, chosen at random. The translate is undone at once, so objects and
	 * the HUD stay still.
	 */
	private void drawScene() {
		if (shaking && player.comboStep % 2 == 1) {
			game.bufferGraphics.setColor(0xffffff);
			game.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, playHeight);
		} else {
			int i = 0;
			int j = 0;
			if (shakeTimer > 0) {
				shakeTimer--;
				i = game.random.nextInt() % 2 == 0 ? -1 : 1;
				j = game.random.nextInt() % 2 == 0 ? -1 : 1;
			}
			game.bufferGraphics.translate(i, j);
			drawBackground(cameraX, LevelData.layerRects[stageIndex]);
			game.bufferGraphics.translate(-i, -j);
		}
	}

	/**
	 * Modes 0 and 1 load six frames and any other mode loads nine, named prefix + 1..N + .png. A
	 * failed load is caught silently, leaving that slot and the later ones null.
	 */
	public void loadBattleImages(int mode) {
		try {
			String s;
			if (mode == 0) {
				enemyImages = new Image[6];
				enemySprites = new Sprite[6];
				s = new String("/battle/e");
				showLoading();
			}
			else if (mode == 1) {
				enemyImages = new Image[6];
				enemySprites = new Sprite[6];
				s = new String("/battle/b1_");
				showLoading();
			} else {
				enemyImages = new Image[9];
				enemySprites = new Sprite[9];
				s = new String("/battle/boss");
				showLoading();
			}

			for (int i = 0; i < enemySprites.length; i++) {
				showLoading();
				enemyImages[i] = Image.createImage(s + (i + 1) + ".png");
				showLoading();
				enemySprites[i] = new Sprite(enemyImages[i]);
			}
		}
		catch(Exception exception) {
		}
	}

	/**
	 * The player frames p1 to p18 load inside their own try, so a missing frame leaves the
	 * remaining slots null while the enemy images still load. A failure earlier than that, such as
	 * on the item image, skips both.
	 */
	private void loadImages() {
		try {
			showLoading();
			backgroundImage = nurturanceMID.loadImage("/battle/" + stageIndex + ".png");
			showLoading();
			infoFrameImage = nurturanceMID.loadImage("/battle/infoframe.png");
			showLoading();
			borderImage = nurturanceMID.loadImage("/battle/kuang.png");
			showLoading();
			itemImage = Image.createImage("/res/item1.png");

			try {
				playerImages = new Image[18];
				playerSprites = new Sprite[18];
				for (int i = 0; i < 18; i++) {
					playerImages[i] = Image.createImage("/battle/p" +
						(i + STEP_ONE) + ".png");
					showLoading();
					playerSprites[i] = new Sprite(playerImages[i]);
					showLoading();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			showLoading();
			loadBattleImages(game.battleStage);
			showLoading();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws eight vertical bars. In state 1, bar k grows 2 pixels per frame, starting k frames
	 * after bar 0, and is capped at the column width l / 8, plus 2 when eight columns fall short
	 * of l. In state 2 the bars shrink toward their columns' right edges, bar 0 first.
	 */
	public void drawTransition()
	{
        int l = GameTables.screenWidth;
        int k1;
        game.bufferGraphics.setColor(0);
        if(transitionState == 1)
        {
            // closing bars
            int i1 = 8;
            for(k1 = 0; k1 < i1; k1++)
            {
                int l2 = (transitionOffset - k1) * 2;
                if(l2 < 0)
                    l2 = 0;
                if(l2 > l / i1)
                {
                    l2 = l / i1;
                    if(l2 * i1 < l)
                        l2 += 2;
                }
                game.bufferGraphics.fillRect((k1 * l) / i1, 0, l2, GameTables.screenHeight);
            }

            // Switches to opening once (offset - 8) * 16 exceeds the width: for a width of 176
            // that happens at offset 20, since 12 * 16 = 192. The offset then restarts at 176 / 16
            // = 11, and the increment below makes it 12. The loading text is drawn only on this
            // frame.
            if((transitionOffset - i1) * 2 * i1 > l)
            {
                transitionOffset = l / (2 * i1);
                transitionState = 2;
                game.bufferGraphics.setColor(0xffffff);
                game.bufferGraphics.drawString("\u6b63\u5728\u52a0\u8f7d......", GameTables.screenWidth / 2, GameTables.screenHeight / 2, 17);
            }
            transitionOffset++;
        } else
        if(transitionState == 2)
        {
            // opening bars
            int j1 = 8;
            for(k1 = 0; k1 < j1; k1++)
            {
                int i2 = (transitionOffset + k1) * 2;
                if(i2 < 0)
                    i2 = 0;
                if(i2 > l / j1)
                {
                    i2 = l / j1;
                    if(i2 * j1 < l)
                        i2 += 2;
                }
                game.bufferGraphics.fillRect(((k1 + 1) * l) / j1 - i2, 0, i2, GameTables.screenHeight);
            }

            // Ends once offset + 8 falls below 0, by which point every bar has shrunk to zero
            // width.
            if(transitionOffset + j1 < 0)
            {
                transitionOffset = 0;
                transitionState = 0;
            }
            transitionOffset--;
        }
    }

	/**
	 * animState 5 or 6 blacks out the whole screen in place of the background; objects and the HUD
	 * are still drawn over it.
	 */
	public void drawAll() {
		if (player.animState == 5 || player.animState == 6) {
			game.bufferGraphics.setColor(0);
			game.bufferGraphics.fillRect(0, 0, GameTables.screenWidth, GameTables.screenHeight);
		} else {
			drawScene();
		}

		// Slot 0 holds the player, followed by the enemies and then the pickups. Null slots keep
		// their place during the sort below, and the other entries end up in ascending posY.
		GameObject gameobject[] = new GameObject[1 + gameObjects.length + pickups.size()];
		gameobject[0] = player;
		for (int k1 = 0; k1 < gameObjects.length; k1++)
			gameobject[1 + k1] = gameObjects[k1];

		for (int l1 = 0; l1 < pickups.size(); l1++)
			gameobject[1 + gameObjects.length + l1] = (Pickup)pickups.elementAt(l1);

		// sort by y so that lower objects are drawn on top
		for (int k = 0; k < gameobject.length-1; k++) {
			if (gameobject[k] != null) {
				for (int i2 = k + 1; i2 < gameobject.length; i2++) {
					if (gameobject[i2] != null && gameobject[i2].posY < gameobject[k].posY) {
						GameObject gameobject1 = gameobject[k];
						gameobject[k] = gameobject[i2];
						gameobject[i2] = gameobject1;
					}
				}
			}
		}

		for (int l = 0; l < gameobject.length; l++) {
			if (gameobject[l] != null)
				gameobject[l].draw();
		}

		drawHud();

		// At rest, menuX snaps to its resting x and menuY climbs toward 0. When sliding in, menuX
		// drops by menuSpeed until it passes rest, then sits one pixel left of it with speed 0.
		// When sliding out, once menuX passes screenWidth the menu closes and the cursor and menuY
		// are reset.
		if (menuOpen) {
			if (menuSpeed == 0) {
				menuX = GameTables.screenWidth - 2 - hudTop;
				if (menuY < 0)
					menuY += 10;
			}
			else {
				menuX -= menuSpeed;
				if (menuX < GameTables.screenWidth - 2 - hudTop) {
					menuX = GameTables.screenWidth - 2 - hudTop - 1;
					menuSpeed = 0;
				} else if (menuX > GameTables.screenWidth) {
					menuSpeed = 0;
					menuCursor = 0;
					menuY = -60;
					menuOpen = false;
					game.setMessages("", "");
				}
			}
			game.drawPanelBox(game.bufferGraphics, GameTables.screenWidth - 40, 0, 40, 62);

			// The highlight shows only while the panel is at rest; entry rows are 20 pixels apart.
			if (menuSpeed == 0 && menuOpen) {
				game.bufferGraphics.setColor(0xf3b208);
				game.bufferGraphics.fillRect(GameTables.screenWidth -36, 8+menuCursor*20, 35, 8);
			}
			game.bufferGraphics.setColor(0);
			for (int i = 0; i < 3; i++) {
				game.bufferGraphics.drawString(menuLabels[i],
						GameTables.screenWidth - 20, 2+i*20, Graphics.TOP | Graphics.HCENTER);
			}
			if (soundMenuOpen) {
				// The shift binds after the subtraction, so y is (playHeight - fontHeight) / 2,
				// which centres the box in the play area.
				game.drawPanelBox(game.bufferGraphics, 16, (playHeight - GameTables.fontHeight >> 1) - 4, GameTables.screenWidth - 32, 24);

				game.bufferGraphics.setColor(0xffffdd);
				game.bufferGraphics.setColor(0);
				game.bufferGraphics.drawString("\u58f0\u97f3\u8bbe\u7f6e: < " +
						(game.settings.soundOn ? "\u5f00" : "\u5173") + " > ", GameTables.screenWidth>>1,
						playHeight - GameTables.fontHeight >> 1,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * true opens the panel at rest at once. false toggles: an open panel at rest starts sliding
	 * out, one still moving is left alone, and a closed one opens and slides in at speed 10 from
	 * wherever menuX was left.
	 */
	public void setPaused(boolean open) {
		if (open) {
			menuOpen = true;
			game.setMessages("\u786e\u8ba4", "\u8fd4\u56de");
			menuX = GameTables.screenWidth - 2 -hudTop;
			menuSpeed = 0;
			menuCursor = 0;
		} else if (menuOpen) {
			if (menuSpeed == 0)
				menuSpeed = -10;
		} else {
			menuOpen = true;
			game.setMessages("\u786e\u8ba4", "\u8fd4\u56de");
			menuCursor = 0;
			menuSpeed = 10;
		}
	}

	public byte tick() {
		if (game.settings.soundOn) {
			if (!game.music.isPlaying((byte)STEP_ONE)) {
				game.music.play((byte)STEP_ONE);
			}
		}

		// A stage change spans separate ticks. First the closing bars start and the player's
		// motion is cleared. Once drawTransition has moved to state 2, the next tick loads the new
		// stage behind the bars, which then open while updateState is skipped.
		if (changingStage && transitionState == 0) {
			transitionState = STEP_ONE;
			player.attackTimer = 0;
			player.velocity = 0;
			player.pendingHit = 0;
		} else if (changingStage && transitionState == 2) {
			setStage(nextStage);
			spawnPlayer(nextSpawn);
			changingStage = false;
			player.actionStep = 0;
		}

		drawAll();

		// While drawPhase is positive, both the transition and the game logic are paused.
		if (game.drawPhase > 0) {
			return 1;
		}
		if (transitionState > 0) {
			drawTransition();
			return 1;
		}

		return updateState();
	}

	public void spawnPlayer(int index) {
		// Column 4 of the platform row picks where the player appears. Case 0 with x 300 and
		// screen 176 puts posX at 276, facing 0, and cameraX at 300 - 4 - 176 = 120. Case 1 places
		// the player 4 pixels past the right edge, facing 1. Cases 2 and 3 centre on the platform
		// less 4: x 100 and width 60 give 126, with cameraX 38, and facing unchanged. Other values
		// leave posX and cameraX unchanged.
		switch (LevelData.platformData[stageIndex][index][4]) {
		case 0:
			player.posX = LevelData.platformData[stageIndex][index][0] - 4 - 20;
			player.facing = 0;
			cameraX = LevelData.platformData[stageIndex][index][0] - 4 - GameTables.screenWidth;
			break;

		case 1:
			player.posX = LevelData.platformData[stageIndex][index][0] + 4
				+ LevelData.platformData[stageIndex][index][2];
			player.facing = 1;
			cameraX = 0;
			break;

		case 2:
			player.posX = LevelData.platformData[stageIndex][index][0] - 4
				+ LevelData.platformData[stageIndex][index][2] / 2;
			cameraX = player.posX - GameTables.screenWidth / 2;
			break;

		case 3:
			player.posX = LevelData.platformData[stageIndex][index][0] - 4
				+ LevelData.platformData[stageIndex][index][2] / 2;
			cameraX = player.posX - GameTables.screenWidth / 2;
			break;
		}
		// The player stands 15 pixels above the midpoint of the two ground bounds, measured up
		// from playHeight.
		player.posY = playHeight - (LevelData.groundBounds[stageIndex][0]
			+ LevelData.groundBounds[stageIndex][1]) / 2 - 15;
		player.pendingHit = 0;
	}

}
