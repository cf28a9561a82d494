/*
 * Loads one map from text assets, holds its tile layers, object grid and collision grid, and each
 * tick drives the camera, input and drawing for that map. load must run first: it creates or
 * resets the NPC manager, script controller, treasure boxes, script runner and dialog player, then
 * loadStage parses data_N.txt and script_N.txt into them and hands the layers to the tile map.
 * update advances entities, dialog and the script runner, then moves the camera in one of two
 * stepping modes. drawScene paints the tile map, boxes, script graphics, the row-interleaved
 * objects and NPCs, effects and finally the dialog. The map and view offsets and the camera's done
 * flags are static, so every instance shares them, and drawTileMap refreshes the map offset from
 * the tile map after each paint.
 */
package app.script;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.ui.cg.GameScene;
import com.app.ui.cg.SceneTransition;
import com.game.ui.widget.ScaleButton;
import com.core.GameCore;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

import app.dialog.DebugLog;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.dialog.TextUtil;
import app.effect.TreasureBox;
import app.script2.ScriptRunner;
import app.ui.DialogPlayer;
import hud.Screen;
import npc.MapScreen;
import npc.NpcManager;

public class MapController {
	private ScaleButton infoButton;
	private ScaleButton shopButton;
	/**
	 * loadStage always sets this to 0, and loadMapData and buildTileMap switch on it, so their
	 * case 0 is the branch that runs.
	 */
	private byte stage;

	private String mapName;
	public TileMap tileMap;
	public MapScriptController scriptController;

	/**
	 * Top-left of the visible map area in map pixels, copied from the tile map by syncMapOffset
	 * after each tile-map draw. Subtracting it and the view offset from a map coordinate gives a
	 * screen coordinate.
	 */
	public static int mapOffsetX;
	public static int mapOffsetY;
	/**
	 * Map size in pixels, set by loadMapData as 80 times the cell counts of the first layer; a
	 * layer of 20 rows by 30 columns gives a height of 1600 and a width of 2400.
	 */
	public static int mapWidth;
	public static int mapHeight;

	/**
	 * Extra shift applied on top of the map offset when drawing; load resets both view offsets to
	 * 0.
	 */
	public static int viewOffsetX;

	public static int viewOffsetY;
	public DialogPlayer dialogBox;

	public ScriptRunner scriptRunner;
	public NpcManager entityManager;
	public static Sprite sharedSprite;
	public TreasureBox treasureBoxes;

	public Bitmap background;

	public int spawnX;
	public int spawnY;
	public byte scrollSpeed;
	/**
	 * Object grid, taken from the second-last grid of the map data. After loadTileSprites each
	 * cell holds a 0-based object index into frameSprites, or -1 for empty.
	 */
	private short[][] treeGrid = null;
	private BitmapHolder[] frameTextures = null;
	private Sprite[] frameSprites = null;

	/**
	 * Maps an object index to a texture number. Most entries are the identity, but 31 and 33 share
	 * texture 30, 32 uses 16 and 38 uses 37, so those objects reuse another texture with their own
	 * sprite file. Index 0 keeps the default 0, and indices must stay below 40.
	 */
	private final int[] frameImageIds = new int[40];
	private final int[] frameSpriteIds = new int[40];
	private short[][][] layers = null;

	public short[][] collisionGrid = null;

	private int loadedStage = -1;

	/** 是否激活 */
	public boolean active = false;

	private int playerX;
	private int playerY;

	// 绘制偏移
	private int drawX;
	private int drawY;

	int targetX = 0;
	int targetY = 0;

	/**
	 * Per-axis done flags for the camera move. They are static and exposed through isMoveDone, so
	 * other code can wait on the camera.
	 */
	private static boolean moveXDone = true;
	private static boolean moveYDone = true;
	/**
	 * Set once both axes are done in centering mode, or directly by focusOnPlayer. While it is
	 * true, updateCentering stops stepping the pending deltas.
	 */
	private static boolean finished = false;

	/**
	 * Remaining camera travel in pixels on each axis. The update step moves it toward 0 and marks
	 * the axis done when it gets there.
	 */
	int pendingDx = 0;
	int pendingDy = 0;

	/**
	 * Read by update: 0 centers on the player through updateCentering, and 1 steps toward a target
	 * through updateMoveStep. Any other value moves nothing.
	 */
	int moveMode = 0;

	public int cameraZ = 0;

	public boolean changed = false;

	// Set by the press of a tutorial touch (mode 7) that went to the dialog.
	private boolean touchOnDialog = false;

	private	int lastOffsetX = 0;
	private	int lastOffsetY = 0;

	/**
	 * Fills the two lookup tables; any entry not set here stays 0.
	 */
	public MapController() {

		frameImageIds[1] = 1;
		frameImageIds[2] = 2;
		frameImageIds[3] = 3;
		frameImageIds[4] = 4;
		frameImageIds[5] = 5;
		frameImageIds[6] = 6;
		frameImageIds[7] = 7;
		frameImageIds[8] = 8;
		frameImageIds[9] = 9;
		frameImageIds[10] = 10;
		frameImageIds[11] = 11;
		frameImageIds[12] = 12;
		frameImageIds[13] = 13;
		frameImageIds[14] = 14;
		frameImageIds[15] = 15;
		frameImageIds[16] = 16;
		frameImageIds[17] = 17;
		frameImageIds[18] = 18;
		frameImageIds[19] = 19;
		frameImageIds[20] = 20;
		frameImageIds[21] = 21;
		frameImageIds[22] = 22;
		frameImageIds[23] = 23;
		frameImageIds[24] = 24;
		frameImageIds[25] = 25;
		frameImageIds[26] = 26;
		frameImageIds[27] = 27;
		frameImageIds[28] = 28;
		frameImageIds[29] = 29;
		frameImageIds[30] = 30;
		frameImageIds[31] = 30;
		frameImageIds[32] = 16;
		frameImageIds[33] = 30;
		frameImageIds[34] = 34;
		frameImageIds[35] = 35;
		frameImageIds[36] = 36;
		frameImageIds[37] = 37;
		frameImageIds[38] = 37;
		frameImageIds[39] = 39;

		frameSpriteIds[1] = 1;
		frameSpriteIds[2] = 2;
		frameSpriteIds[3] = 3;
		frameSpriteIds[4] = 4;
		frameSpriteIds[5] = 5;
		frameSpriteIds[6] = 6;
		frameSpriteIds[7] = 7;
		frameSpriteIds[8] = 8;
		frameSpriteIds[9] = 9;
		frameSpriteIds[10] = 10;
		frameSpriteIds[11] = 11;
		frameSpriteIds[12] = 12;
		frameSpriteIds[13] = 13;
		frameSpriteIds[14] = 14;
		frameSpriteIds[15] = 15;
		frameSpriteIds[16] = 16;
		frameSpriteIds[17] = 17;
		frameSpriteIds[18] = 18;
		frameSpriteIds[19] = 19;
		frameSpriteIds[20] = 20;
		frameSpriteIds[21] = 21;
		frameSpriteIds[22] = 22;
		frameSpriteIds[23] = 23;
		frameSpriteIds[24] = 24;
		frameSpriteIds[25] = 25;
		frameSpriteIds[26] = 26;
		frameSpriteIds[27] = 27;
		frameSpriteIds[28] = 28;
		frameSpriteIds[29] = 29;
		frameSpriteIds[30] = 30;
		frameSpriteIds[31] = 31;
		frameSpriteIds[32] = 32;
		frameSpriteIds[33] = 33;
		frameSpriteIds[34] = 34;
		frameSpriteIds[35] = 35;
		frameSpriteIds[36] = 36;
		frameSpriteIds[37] = 37;
		frameSpriteIds[38] = 38;
		frameSpriteIds[39] = 39;

	}

	/**
	 * Draws one row of the object grid. Each sprite is placed at column*80 and one cell below the
	 * row's top (row*80+80), both shifted by the caller's offset minus the map and view offsets.
	 * Row 2, column 3 with zero caller offset and map offset (100, 0) lands at x 140, y 240. If a
	 * cell fails, for example with an index outside the lookup tables or no loaded sprite, its
	 * position is printed and the row continues.
	 */
	private void drawTrees(Canvas gc, int row, int offx, int offy) {
		RenderContext ms = new RenderContext(gc, gc.getWidth(), gc.getHeight());
		Paint p = new Paint();
		for (int i = 0; i < treeGrid.length; i++) {
			// Only the given row is drawn. draw() calls this once per row between NPC rows, so objects
			// lower on the map overlap those above.
			if ((80 * i / 80) == row) {
				for (int j = 0; j < treeGrid[i].length; j++) {
					try {
						if (treeGrid[i][j] != -1) {
							frameSprites[treeGrid[i][j]]
									.draw(
											ms,
											80 * j + offx
													- MapController.mapOffsetX
													- MapController.viewOffsetX,
											80
													* i
													+ 80
													+ offy
													- MapController.mapOffsetY
													- MapController.viewOffsetY);

							// While paused, each object also gets a debug box and labels stacked
							// 14 pixels apart: its 1-based file value (P), texture number (M) and
							// sprite number (S).
							if (GameOptions.paused) {
								p.setColor(0xfff000);
								gc.drawRect(80 * j + offx
										- MapController.mapOffsetX, 80 * i
										+ offy - MapController.mapOffsetY, 80,
										80, p);
								p.setColor(0xff001e);
								p.setTextSize(20);
								gc.drawText("P=" + (treeGrid[i][j] + 1), 80
										* j + offx - MapController.mapOffsetX,
										80 * i + offy - MapController.mapOffsetY,
										p);
								gc.drawText("M=" + frameImageIds[treeGrid[i][j]], 80
										* j + offx - MapController.mapOffsetX,
										80 * i + offy - MapController.mapOffsetY
												+ 14, p);
								gc.drawText("S=" + frameSpriteIds[treeGrid[i][j]], 80
										* j + offx - MapController.mapOffsetX,
										80 * i + offy - MapController.mapOffsetY
												+ 28, p);
							}
						}
					} catch (Exception e) {
						System.out.println("出错位置 j+i=====" + i + "     " + j);
						System.out.println("出错位置 other_trees[i][j]===" + treeGrid[i][j]);
					}
				}
			}
		}
	}

	/**
	 * Debug overlay: each collision cell equal to 1 becomes a filled red square 78 pixels wide,
	 * which leaves a 2-pixel gap to the next cell. It is placed with the same screen transform as
	 * the objects.
	 */
	private void drawCollisionGrid(Canvas c, int offx, int offy) {
		Paint p = new Paint();
		p.setColor(0xffff0000);
		for (int i = 0; i < collisionGrid.length; i++) {
			for (int j = 0; j < collisionGrid[i].length; j++) {
				if (collisionGrid[i][j] == 1) {
					c.drawRect(80 * j + offx - MapController.mapOffsetX
							- MapController.viewOffsetX, 80 * i + offy
							- MapController.mapOffsetY
							- MapController.viewOffsetY, 80 * j + offx
							- MapController.mapOffsetX
							- MapController.viewOffsetX + 80 - 2, 80 * i + offy
							- MapController.mapOffsetY
							- MapController.viewOffsetY + 80 - 2,

					p);

				}

			}
		}
	}

	/**
	 * Sets the scroll step to 8 pixels per tick, resets the spawn point for stage 0, creates the
	 * tile map if needed, then loads the data and script for the stage.
	 */
	private void loadStage(int stage) {
		this.scrollSpeed = 8;

		if (stage == 0) {
			this.spawnX = 0;
			this.spawnY = 0;
		}
		this.stage = 0;

		if (tileMap == null) {
			tileMap = new TileMap();
		}

		if (loadedStage != stage) {
			loadedStage = stage;
		}

		// Order matters here. Map data supplies the background and layers that buildTileMap hands
		// to the tile map, and the script must be loaded before selectStageScript selects one.
		loadMapData(stage);
		loadScript(stage);
		buildTileMap();
		selectStageScript(stage);
	}

	public static boolean isMoveDone() {
		return moveXDone && moveYDone;
	}

	/**
	 * Stages 0 to 20, 27 to 34, 36, 39 and 40 all select script 0. Any other stage selects nothing
	 * and leaves the runner as loadScript left it.
	 */
	private void selectStageScript(int stageId) {
		switch (stageId) {
		default:
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			scriptRunner.selectScript(0);
			break;

		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			scriptRunner.selectScript(0);
			break;

		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 39:
		case 40:
			scriptRunner.selectScript(0);
			break;
		}
	}

	public static boolean isFinished() {
		return MapController.finished;
	}

	/**
	 * Reads data/data_N.txt and spreads it over the map fields and the components created in load.
	 * If the file is missing or empty, it prints a message and returns, and the previous grids
	 * stay in place.
	 */
	private void loadMapData(int number) {

		String text = TextUtil.readAssetText("data/data_" + number+ ".txt");
		if (text == null || text.equals("")) {
			System.out.println("文件1配置错误,火并不存在,路径data/data_" + number+ ".txt");
			return;
		}

		// Sections are split by '#'. Section 1 holds the background name and layer data on
		// separate lines, 2 the box config, 3 the NPCs and 4 the script rows.
		String sections[] = GameUtils.splitString(text.trim(), "#");
		String mapLines[] = TextUtil.instance.splitString(sections[1].trim(), "\r\n");

		switch (stage) {
		default:
			break;
		case 0:
			mapName = mapLines[0].trim();
			background = BitmapLoader.loadAssetBitmap(mapName);
			break;
		}

		// The grids come as one array. Every grid but the last two is a draw layer, the
		// second-last is the object grid and the last is the collision grid. With five grids,
		// layers gets grids 0 to 2, treeGrid gets grid 3 and collisionGrid gets grid 4.
		short grids[][][] = GameUtils.instance.loadMapData(mapLines[1].trim());

		if (grids == null) {
			System.out.println("array=============================================null  "
					+ mapLines[1].trim());
		}

		layers = new short[grids.length - 2][][];

		for (int i = 0; i < layers.length; i++) {
			layers[i] = grids[i];
		}

		collisionGrid = grids[grids.length - 1];
		treeGrid = grids[grids.length - 2];
		mapHeight = layers[0].length * 80;
		mapWidth = layers[0][0].length * 80;

		// The remaining sections feed the treasure boxes, NPCs and script rows, so load must
		// create those components before loadStage runs.
		treasureBoxes.loadBoxConfig(sections[2].trim());

		entityManager.loadNpcs(sections[3].trim());

		scriptController.loadRows(sections[4].trim());
	}

	/**
	 * Reads data/script_N.txt: section 1 goes to the script runner and section 2 to the dialog
	 * player. If the file is missing or empty, both receive null instead.
	 */
	private void loadScript(int number) {

		String text = TextUtil.readAssetText("data/script_" + number + ".txt");

		if (text == null || text.equals("")) {
			System.out.println("文件2配置为空,脚本对话不存在,路径/data/script_" + number+ ".txt");
			scriptRunner.loadScript(null);
			dialogBox.loadData(null);
			return;
		}

		String sections[] = GameUtils.splitString(text.trim(), "#");

		scriptRunner.loadScript(sections[1].trim());
		dialogBox.loadData(sections[2].trim());

	}

	/**
	 * Rebuilds the 200-slot sprite and texture caches for the current object grid, clearing both
	 * first. Each grid value is decremented, so the file's 1-based object number becomes a 0-based
	 * index and 0 becomes -1 for empty. That is why this must run once per freshly loaded grid,
	 * which load does after loadStage. A texture loads once per texture number and a sprite once
	 * per index, so shared textures are reused: file value 33 becomes index 32, which loads
	 * f16.png and f32.sprite.
	 */
	private void loadTileSprites() {

		if (frameSprites == null) {
			frameSprites = new Sprite[200];
		}

		if(frameTextures==null){
			frameTextures = new BitmapHolder[200];
		}


		for (int i = 0; i < frameSprites.length; i++) {
			frameSprites[i] = null;
		}
		for (int i = 0; i < frameTextures.length; i++) {
			frameTextures[i] = null;
		}


		for (int i = 0; i < treeGrid.length; i++) {
			for (int j = 0; j < treeGrid[i].length; j++) {
				treeGrid[i][j]--;

				if (treeGrid[i][j] != -1) {
					if (frameTextures[frameImageIds[treeGrid[i][j]]] == null) {

						frameTextures[frameImageIds[treeGrid[i][j]]] = new BitmapHolder(
								"/farme/f" + frameImageIds[treeGrid[i][j]]+ ".png");

					}

					if (frameSprites[treeGrid[i][j]] == null) {

						frameSprites[treeGrid[i][j]] = new Sprite(
								"/farme/f" + frameSpriteIds[treeGrid[i][j]]
										+ ".sprite",
								frameTextures[frameImageIds[treeGrid[i][j]]]);

					}
				}

			}

		}

	}

	/**
	 * Hands the background, draw layers, spawn point and scroll speed to the tile map. With no
	 * background, nothing is set up.
	 */
	private void buildTileMap() {

		if (tileMap != null) {

			switch (stage) {
			default:
				break;
			case 0:

				if (background != null) {
					tileMap.setup(background, layers, spawnX, spawnY,scrollSpeed);
					DebugLog.logLine("设置卡马克参数1");
				}

				break;

			}

		}

	}

	/**
	 * drawX and drawY are computed from the player position stored by the previous call, and only
	 * then is the position refreshed from the NPC manager's listener. The debug marker therefore
	 * trails the position by one call.
	 */
	private void updateDrawOffset() {

		drawX = playerX - getMapOffsetX() + 0;

		drawY = playerY - getMapOffsetY() + 0;

		playerX = NpcManager.getListenerX();

		playerY = NpcManager.getListenerY();
	}

	/**
	 * Advances every loaded object sprite by one frame; update calls this once per tick.
	 */
	private void updateSprites() {

		if (frameSprites != null) {

			for (int i = 0; i < frameSprites.length; i++) {
				if (frameSprites[i] != null) {
					frameSprites[i].nextFrame();
				}

			}
		}

	}

	/**
	 * Until finished is set, each pending delta moves toward 0 by scrollSpeed, and its axis is
	 * marked done when it reaches or passes 0. With scrollSpeed 8, a delta of 20 goes 12, 4, then
	 * 0. The camera is centered on the player on every call, and finished becomes true once both
	 * axes are done.
	 */
	private void updateCentering() {

		if (!finished) {

			if (pendingDx > 0) {

				pendingDx -= scrollSpeed;

				if (pendingDx <= 0) {

					pendingDx = 0;
					moveXDone = true;

				}

			} else if (pendingDx < 0) {

				pendingDx += scrollSpeed;

				if (pendingDx >= 0) {

					pendingDx = 0;

					moveXDone = true;

				}

			}

			if (pendingDy > 0) {

				pendingDy -= scrollSpeed;

				if (pendingDy <= 0) {

					pendingDy = 0;

					moveYDone = true;

				}

			} else if (pendingDy < 0) {

				pendingDy += scrollSpeed;

				if (pendingDy >= 0) {

					pendingDy = 0;

					moveYDone = true;

				}

			}

		}

		if (moveXDone && moveYDone) {

			finished = true;

		}

		moveCamera(playerX, playerY);

	}

	/**
	 * A pending delta above 80 in magnitude shrinks by 80 per call, then by scrollSpeed for the
	 * rest. A delta that is already 0 marks its axis done at once. With scrollSpeed 8, 200 goes
	 * 120, 40, 32, 24, 16, 8, 0. The camera is centered on the target only while an axis is still
	 * moving.
	 */
	private void updateMoveStep() {

		drawX = playerX - getMapOffsetX() + 0;

		drawY = playerY - getMapOffsetY() + 0;

		if (pendingDx > 0) {

			if (pendingDx > 80) {
				pendingDx -= 80;
			} else {

				pendingDx -= scrollSpeed;
			}

			if (pendingDx <= 0) {

				pendingDx = 0;
				moveXDone = true;

			}

		} else if (pendingDx < 0) {

			if (pendingDx < -80) {
				pendingDx += 80;
			} else {

				pendingDx += scrollSpeed;
			}

			if (pendingDx >= 0) {

				pendingDx = 0;
				moveXDone = true;

			}

		} else {
			moveXDone = true;

		}

		if (pendingDy > 0) {

			if (pendingDy > 80) {
				pendingDy -= 80;
			} else {

				pendingDy -= scrollSpeed;
			}

			if (pendingDy <= 0) {

				pendingDy = 0;

				moveYDone = true;

			}

		} else if (pendingDy < 0) {

			if (pendingDy < -80) {
				pendingDy += 80;
			} else {

				pendingDy += scrollSpeed;
			}

			if (pendingDy >= 0) {

				pendingDy = 0;
				moveYDone = true;

			}

		} else {
			moveYDone = true;

		}

		if (!moveXDone || !moveYDone) {

			moveCamera(targetX, targetY);
		}
		DebugLog.logLine("tempMapoffx  " + pendingDx + " tempMapoffy  "+ pendingDy);

		DebugLog.logLine("mm.getCM_Offx()  " + getMapOffsetX()
				+ " mm.getCM_Offy()  " + getMapOffsetY() + " tempMoveX, tempMoveY : "
				+ targetX + " " + targetY);

	}

	/**
	 * Copies the tile map's current position into the shared static offsets.
	 */
	private void syncMapOffset() {

		mapOffsetX = tileMap.getMapX();
		mapOffsetY = tileMap.getMapY();

	}

	/**
	 * Drops the per-map objects so load recreates them. The static offsets and camera flags are
	 * left as they are.
	 */
	public void release() {

		// treasureBoxes and the buttons are kept; load recreates the rest.
		tileMap = null;
		scriptController = null;
		dialogBox = null;
		// A script left mid-way (the purchase gate sends the player to the title) must not keep
		// ScriptRunner's shared running flag set for the next scene.
		if (scriptRunner != null) {
			scriptRunner.initialize();
		}
		scriptRunner = null;
		if (entityManager != null) {
			entityManager.release();
		}
		entityManager = null;
		background = null;
		frameSprites = null;
		frameTextures=  null;
	}

	/**
	 * Creates any missing component, resets each one, then loads the stage. The order matters:
	 * loadStage fills the components made here, setCollisionMap needs the grid loadStage parsed,
	 * and loadTileSprites needs the object grid. Both buttons are made only once and anchored to
	 * the right edge of an 800-pixel layout, the shop button 240 pixels down.
	 */
	public void load(int stageId) {

		if (entityManager == null) {
			entityManager = new NpcManager();
		}

		entityManager.init();

		if (scriptController == null) {
			scriptController = new MapScriptController();
		}

		scriptController.initSprites();

		if (treasureBoxes == null) {
			treasureBoxes = new TreasureBox();
		}

		treasureBoxes.loadImages();

		if (scriptRunner == null) {
			scriptRunner = new ScriptRunner();
		}

		scriptRunner.initialize();

		if (dialogBox == null) {
			dialogBox = new DialogPlayer();
		}
		dialogBox.init();

		loadStage(stageId);
		// Called here so that playerX and playerY hold the listener position before the first
		// update.
		updateDrawOffset();
		entityManager.setCollisionMap(collisionGrid);

		if (infoButton == null) {
			Bitmap btn = BitmapLoader.loadAssetBitmap("sysIcon/xinxi.png");
			infoButton = new ScaleButton(btn, 800 - btn.getWidth(), 0);
			infoButton.setPressSound(0);
		}

		if (shopButton == null) {
			Bitmap btn = BitmapLoader.loadAssetBitmap("shop/lg.png");
			shopButton = new ScaleButton(btn, 800 - btn.getWidth(), 240);
			shopButton.setPressSound(0);
		}

		viewOffsetX = 0;
		viewOffsetY = 0;
		// The camera's done flags are static: the last level's script (setplayerfocus, story) may
		// have left them false, and the enemy phase waits for them.
		moveXDone = true;
		moveYDone = true;
		// Static as well: a level-up freeze or knockback left unfinished must not hide this map.
		SceneTransition.hidden = false;

		loadTileSprites();

	}

	/**
	 * 设置左上角位置坐标
	 */
	public void setMapOffset(int x, int y) {
		tileMap.setPosition(x, y);
	}

	/**
	 * Places an object in one grid cell at run time. load must have run first, because this uses
	 * the caches and the grid it builds.
	 */
	public void setTile(int row, int column, short index) {

		// index is already 0-based here, with -1 meaning empty. A missing texture and sprite are
		// loaded before the cell is set.
		if (index != -1) {

			if (frameTextures[frameImageIds[index]] == null) {

				frameTextures[frameImageIds[index]] = new BitmapHolder( "/farme/f" + frameImageIds[index] + ".png");

			}

			if (frameSprites[index] == null) {

				frameSprites[index] = new Sprite("/farme/f" + frameSpriteIds[index]
								+ ".sprite", frameTextures[frameImageIds[index]]);

			}

		}
		treeGrid[row][column] = index;
	}

	/**
	 * 绘制地图和精灵
	 */

	public void draw(Canvas g, int xOffset, int yOffset) {

		// Makes one pass per 80-pixel row, so a map 1600 pixels high gives 20 passes. Objects are
		// skipped while SceneTransition.hidden is set, but NPCs are still drawn.
		int depth = mapHeight / 80;

		for (int rowId = 0; rowId < depth; rowId++) {
			if (!SceneTransition.hidden) {
				drawTrees(g, rowId, xOffset, yOffset);
			}
			entityManager.drawNpcsOfRow(g, rowId, xOffset, yOffset);
		}


		// Drawn after all rows, so the NPC manager's map layer and overlay sit above the objects
		// and NPCs.
		entityManager.drawMapLayer(g, xOffset, yOffset);
		entityManager.drawOverlay(g, xOffset, yOffset);
		NpcManager.mapController.drawUnitTag(g, 400, 60);
	}

	/**
	 * Paints the tile map first, which also refreshes the map offset used below, and the dialog
	 * last so it stays on top. Effects get the caller's offset minus the map and view offsets,
	 * which turns their map coordinates into screen coordinates.
	 */
	public void drawScene(Canvas gc, RenderContext ms, Paint paint, int offsetX, int offsetY) {

		Paint p = new Paint();
		p.setColor(0x000000);
	
		if (!SceneTransition.hidden) {
			drawTileMap(gc, ms, paint, offsetX,offsetY);
		}

		treasureBoxes.drawBoxes(gc, offsetX - mapOffsetX - viewOffsetX, offsetY
				- mapOffsetY - viewOffsetY);
		scriptRunner.draw(gc, offsetX, offsetY);

		draw(gc, offsetX, offsetY);

		Screen.drawDamageNumbers(gc, offsetX - mapOffsetX - viewOffsetX,
				offsetY - mapOffsetY - viewOffsetY);

		Screen.drawHitEffects(gc, ms, offsetX - mapOffsetX
				- viewOffsetX, offsetY - mapOffsetY
				- viewOffsetY);

		Screen.drawTreasureIcon(gc, offsetX - mapOffsetX - viewOffsetX,
				offsetY - mapOffsetY - viewOffsetY);

		// While paused, shows the player position, its draw offset, the camera target and the
		// collision overlay.
		if (GameOptions.paused) {
			p.setColor(0xffff00);
			gc.drawText("drawPlayer_x: " + drawX, 4, 36, p);
			gc.drawText("drawPlayer_y: " + drawY, 4, 52, p);
			p.setColor(0xff0000);
			p.setColor(7994875);
			gc.drawText("player_x: " + playerX, 4, 480 - 32, p);
			gc.drawText("player_y: " + playerY, 4, 480 - 16, p);
			p.setColor(0xff0000);
			gc.drawRect(drawX, drawY, 2, 2  , p);
			p.setColor(0x00FFFF);
			gc.drawRect(targetX, targetY, 4, 4, p);

			drawCollisionGrid(gc, offsetX, offsetY);
		}
		dialogBox.draw(gc);
	}

	public void onTouchEvent(MotionEvent e) {

		// Dividing by the scale factors puts the touch in layout coordinates, so it compares
		// against positions such as the buttons'.
		final float x = e.getX() / GameOptions.scaleX;
		final float y = e.getY() / GameOptions.scaleY;

		switch (GameScene.mode) {

		case 0:

			// A touch inside a button is consumed whatever its action, and only the press starts
			// the button. The shop button starts only while MapScreen.state is not 1, the same
			// test drawButtons uses to show it. Other touches go to the NPC manager, and nothing
			// is handled while a screen message is shown.
			if (!Screen.messageActive) {

				if (infoButton.containsPoint(x, y)) {

					if (e.getAction() == MotionEvent.ACTION_DOWN) {

						infoButton.start();
					}
					return;
				}

				if (shopButton.containsPoint(x, y)) {

					if (GameScene.mode == 0&& MapScreen.state!=1) {

						if (e.getAction() == MotionEvent.ACTION_DOWN) {

							shopButton.start();
						}
					}
					return;
				}

				entityManager.onTouch(e);

			}

			break;

		// Mode 2 sends every touch to the dialog.
		case 2:
			dialogBox.handleTouch(e);
			break;

		case 7:

			// As in onKeyPressed, the tutorial's dialog takes the touch while it runs and the map
			// gets it otherwise. The press decides for the whole gesture, so the release of a tap
			// that closed a dialog does not reach the map.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				touchOnDialog = !dialogBox.isIdle();
			}

			if (touchOnDialog) {
				dialogBox.handleTouch(e);
			} else {
				entityManager.onTouch(e);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Sets the target to the current map offset plus (400, 240) with no pending travel. The next
	 * updateMoveStep therefore marks both axes done right away and issues no camera move.
	 */
	public void recenterCamera() {

		active = true;
		moveMode = 1;

		int x = this.mapOffsetX + 400;
		int y = this.mapOffsetY + 240;

		targetX = x;
		targetY = y;

		pendingDx = 0;
		pendingDy = 0;
		moveXDone = false;
		moveYDone = false;

	}

	public void onKeyPressed(int key) {

		switch (GameScene.mode) {

		// Mode 0 passes keys to the entities unless a screen message is up. Mode 2 uses a key only
		// to change the dialog speed.
		case 0:

			if (!Screen.messageActive) {

				entityManager.onKeyAction(key);
			}

			break;

		case 7:

			dialogBox.setSpeed(key);

			// In mode 7, input passes to the entities only while no dialog runs.
			if (dialogBox.isIdle()) {

				entityManager.onKeyAction(key);
			}

			break;

		case 2:

			dialogBox.setSpeed(key);

			break;
		}

	}

	/**
	 * Starts a target move whose pending delta is the distance from the current map offset. Points
	 * past the map are pulled back: x beyond mapWidth becomes mapWidth minus 400, y beyond
	 * mapHeight becomes mapHeight minus 240, and y below 240 becomes 0. x is not raised at the low
	 * end. With mapWidth 2400 and x 3000, the target x is 2000, and from offset 500 the pending
	 * delta is 1500.
	 */
	public void moveTo(int xPos, int yPos) {

		DebugLog.logLine("地图总宽: " + mapWidth);
		DebugLog.logLine("地图总高: " + mapHeight);

		DebugLog.logLine("输入坐标为: " + xPos + "_" + yPos);

		this.active = true;
		moveMode = 1;

		int x = xPos;
		int y = yPos;

		if (x > mapWidth) {
			x = mapWidth - 400;
		}

		if (y > mapHeight) {
			y = mapHeight - 240;
		} else if (y < 240) {
			y = 0;
		}

		DebugLog.logLine("实际前进坐标为: " + x + "_" + y);

		targetX = x;
		targetY = y;

		pendingDx = x - getMapOffsetX();
		pendingDy = y - getMapOffsetY();
		moveXDone = false;
		moveYDone = false;
	}

	/**
	 * The buttons show only in mode 0 while MapScreen.state is not 1, matching the touch test.
	 */
	public void drawButtons(Canvas gc, int x, int y) {

		if (GameScene.mode == 0 && MapScreen.state != 1) {
			infoButton.draw(gc);
			shopButton.draw(gc);
		}

	}

	/**
	 * Draws the tile map and then syncs the static map offset from it; with no tile map, neither
	 * step happens.
	 */
	public void drawTileMap(Canvas canvas, RenderContext context, Paint paint,int offsetX, int offsetY) {
		Paint p = new Paint();
		if (tileMap != null) {

			tileMap.draw(canvas, context, paint, offsetX, offsetY);
			syncMapOffset();

		}

	}

	/**
	 * Returns input to the NPC manager's listener and switches to centering mode. Because finished
	 * is set true, updateCentering does not step the pending deltas, and the done flags stay false
	 * until load or the target mode sets them. The camera is still centered on the player each
	 * tick.
	 */
	public void focusOnPlayer() {

		// 复位到主角的坐标

		entityManager.setListener(NpcManager.mapController);

		this.active = false;
		this.moveMode = 0;
		finished = true;

		targetX = playerX;
		targetY = playerY;

		pendingDx = playerX - getMapOffsetX() - 400;
		pendingDy = playerY - getMapOffsetY() - 240;

		moveXDone = false;
		moveYDone = false;

	}

	/**
	 * Key releases are ignored in every mode.
	 */
	public void onKeyReleased(int key) {

		switch (GameScene.mode) {
		case 0:
			break;

		case 2:

			break;

		}

	}

	/**
	 * Treats the point as a view center. After pulling back points past the map edge, it subtracts
	 * (400, 240) to get the top-left, clamps that at 0 and jumps the tile map there at once. There
	 * is no pending travel, so the next updateMoveStep marks both axes done. The point (300, 900)
	 * on a 1600-high map gives top-left (0, 660).
	 */
	public void scrollTo(int xPos, int yPos) {

		active = true;
		moveMode = 1;
		int x0 = xPos, y0 = yPos;

		if (xPos > mapWidth) {
			x0 = mapWidth - 400;
		}

		if (yPos > mapHeight) {
			y0 = mapHeight - 240;
		}

		int x = x0 - 400;
		int y = y0 - 240;

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		DebugLog.logLine("实际前进坐标为: " + x + "_" + y);

		targetX = x;
		targetY = y;

		pendingDx = 0;
		pendingDy = 0;
		moveXDone = false;
		moveYDone = false;

		tileMap.moveTo(x, y);

	}

	/** 将镜头定位到指定游戏坐标（例如主角位置） */
	public void moveCamera(int nx, int ny) {

		tileMap.centerOn(nx, ny);
	}

	public void setCollision(int row, int column) {
		// The grid is pushed again to the NPC manager after each change.
		collisionGrid[row][column] = 1;
		entityManager.setCollisionMap(collisionGrid);
	}

	public int getMapOffsetX() {
		return mapOffsetX;
	}

	/**
	 * Clears a cell and pushes the grid to the NPC manager again, as setCollision does.
	 */
	public void clearCollision(int row, int column) {
		collisionGrid[row][column] = 0;
		entityManager.setCollisionMap(collisionGrid);
	}

	public int getMapOffsetY() {
		return mapOffsetY;
	}

	/**
	 * Returns true once per change of the shared map offset. It records the new offset, so a
	 * second call with no movement returns false.
	 */
	public boolean hasOffsetChanged() {
		boolean result = false;
		if (lastOffsetX - mapOffsetX != 0 || lastOffsetY - mapOffsetY != 0) {
			if (lastOffsetX != mapOffsetX) {
				lastOffsetX = mapOffsetX;
			}
			if (lastOffsetY != mapOffsetY) {
				lastOffsetY = mapOffsetY;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Entities update first, so the listener position read afterward is current. In mode 0 the
	 * script rows tick and a finished button is consumed. The info button takes precedence, so at
	 * most one button acts per tick, and it shows stats only when the camera has finished. Then
	 * the dialog and script runner get the listener position, the camera steps by moveMode, and
	 * object sprites advance a frame.
	 */
	public void update() {

		entityManager.update();
		updateDrawOffset();

		if (GameScene.mode == 0) {
			scriptController.tick();
			if (infoButton.finished) {
				infoButton.finished = false;

				if (MapController.isFinished()) {
					GameScene.instance.showStats();
				}

			} else if (shopButton.finished) {
				shopButton.finished = false;
				GameCore.instance.shopScreen.enter();
			}
		}

		dialogBox.setTouch(NpcManager.getListenerX(),NpcManager.getListenerY());
		dialogBox.update();
		scriptRunner.onTouch(NpcManager.getListenerX(), NpcManager.getListenerY());

		switch (moveMode) {

		default:
			break;
		case 0:
			updateCentering();
			break;
		case 1:
			updateMoveStep();
			break;
		}

		updateSprites();

	}

}
