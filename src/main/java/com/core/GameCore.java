/*
 * Owns one active scene at a time, chosen by the static sceneId, and forwards touch, update and
 * render calls to it: -1 loading, 0 splash, 1 menu, 2 stage, 3 prologue and 5 rest. Scene objects
 * are created lazily by their init or set methods and set back to null by their release methods,
 * so a scene must be initialised before sceneId points at it. The shop screen sits above every
 * scene. While ShopScreen.shopOpen is set, the shop takes all touches and its buttons are polled
 * after each update. It is also drawn last on every frame. init must run once before the first
 * frame.
 */
package com.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import bag.BagData;
import bag.BagStore;
import com.a.a.a.loading.LoadingScreen;
import com.app.ui.cg.GameScene;
import com.app.ui.cg.Inventory;
import com.app.ui.cg.SceneTransition;
import com.app.ui.cg.SpriteLayer;
import com.shop.ShopScreen;
import com.game.story.scene.PrologueScene;
import com.game.ui.menu.MenuScreen;
import com.game.ui.splash.SplashScreen;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import com.lanlavo.RestScreen;
import game.npc.GameSaveManager;
import game.npc.RoleConfig;
import hud.Screen;
import map.SkillConfig;
import messages.MessageBox;
import npc.ArmyTable;

public class GameCore {
	/**
	 * Set by the constructor, so other classes reach the most recently built GameCore through this
	 * field.
	 */
	public static GameCore instance;
	public static MessageBox messageBox;
	/**
	 * Read by every dispatch switch; a value with no case makes touch, update and render skip the
	 * scene while the overlays still draw.
	 */
	public static int sceneId = 0;
	public static int subState = 0;
	public static boolean trialMode = false;

	private final byte zeroByte = 0;
	private final byte oneByte = 1;
	/**
	 * Update dispatch runs only while this differs from zeroByte; it starts at oneByte.
	 */
	private byte updateEnabled = oneByte;
	
	private SplashScreen splashScreen;
	private LoadingScreen loadingScreen;
	private GameScene stageScene;
	public SpriteLayer popupPanel;
	public MenuScreen menuScreen;
	public RestScreen restScreen;
	private PrologueScene prologueScene;
	
	public SceneTransition sceneTransition;
	public Inventory inventory;
	public GameSaveManager saveManager;
	public BagStore bagStore;

	public static void setSceneId(int id) {
		sceneId = id;
	}
	
	public static Bitmap splashBitmap;

	public GameCore() {
		instance = this;
	}

	public void init() {
		initLoadingScreen();
		initSplashScreen();
		initPopupPanel();

		Screen.loadBitmaps();
		Screen.loadDigitImages();
		Screen.loadNumberImages();
		
		HudOverlay.loadDotIcons();
		bagStore=new BagStore();
		inventory=new Inventory();
		messageBox=new MessageBox();
		sceneTransition=new SceneTransition();
		sceneTransition.reset();

		// These four objects are built only for what their constructors do; the references are
		// discarded at once.
		new BagData();
		new ArmyTable();
		new RoleConfig();
		new SkillConfig();

		saveManager = new GameSaveManager();
		saveManager.reset();
		saveManager.loadMenu();
		
		RoleConfig.reset();
		bagStore.reset();
		
		// Starts on the splash scene, which initSplashScreen has already created above.
		setSceneId(0);
		subState=0;
		
		if(trialMode)splashBitmap=BitmapLoader.loadAssetBitmap("wjh.png");
		
		// The shop is created only once, and loadAssets skips every asset it already holds, so
		// running init again does not reload them.
		if(shopScreen==null){
			shopScreen=new ShopScreen();
		}
		shopScreen.loadAssets();
	}

	public ShopScreen shopScreen;
	public void onTouch(MotionEvent event) {
		// An open shop takes every touch, so the scene underneath gets none until the shop closes.
		if(shopScreen!=null&&ShopScreen.shopOpen){
			shopScreen.onTouch(event);
		}else{
			switch (sceneId) {
				case 1:
					menuScreen.onTouch(event);
					break;
				case 2:
					stageScene.onTouch(event);
					break;
				case 3:
					prologueScene.onTouch(event);
					break;
				case 5:
					restScreen.onTouch(event);
					break;
				case 0:
					splashScreen.onTouch(event);
					break;
				case -1:
					loadingScreen.onTouch(event);
					break;
			}
		}
	}

	public void render(RenderContext glContext, Paint paint, Canvas canvas,
			int width, int height) {
		switch (sceneId) {
			case 1:
				menuScreen.draw(glContext, paint, canvas, width, height);
				break;
			case 2:
				// The stage receives the size shifted by the transition offsets; for example,
				// width 800 with an offsetX of -40 is passed as 760.
				stageScene.render(
						glContext,
						paint,
						canvas,
						width + SceneTransition.offsetX,
						height + SceneTransition.offsetY);
				break;
			case 3:
				prologueScene.drawFrame(glContext, paint, canvas, width, height);
				break;
			case 5:
				restScreen.onDraw(glContext, paint, canvas, width, height);
				break;
			case 0:
				splashScreen.draw(glContext, paint, canvas, width, height);
				break;
			case -1:
				loadingScreen.draw(glContext, paint, canvas, width, height);
				break;
		}

		// Every scene except the splash gets a fixed red label at text size 40 in trial mode,
		// measured with the same paint so that its right edge sits at x 800.
		if(trialMode&&sceneId!=0){
			paint.setColor(Color.RED);
			paint.setTextSize(40);
			canvas.drawText("体验版",800-paint.measureText("体验版"), 40,paint);
		}
		
		Screen.drawMessageOverlay(canvas, 0, 0);

		Screen.drawBanner(canvas);
		// The shop draws after the overlays so it covers them; its draw does nothing while the
		// shop is closed.
		if(shopScreen!=null){
			shopScreen.draw(glContext, paint, canvas, width, height);
		}
	}

	public void initPopupPanel() {
		if (popupPanel == null) {
			popupPanel = new SpriteLayer();
		}
		popupPanel.init();
	}

	public void setPrologueMode(int mode) {
		if (prologueScene == null) {
			prologueScene = new PrologueScene();
		}
		prologueScene.startMode(mode);
	}

	public void initLoadingScreen() {
		loadingScreen = new LoadingScreen();
		loadingScreen.loadResources();
	}

	public void enterRestScript(int index) {
		if (restScreen == null) {
			restScreen = new RestScreen();
		}
		restScreen.enterScript(index);
	}

	public void initSplashScreen() {
		splashScreen = new SplashScreen();
		splashScreen.restart();
	}

	public void setStage(int i) {
		if (stageScene == null) {
			stageScene = new GameScene();
		}
		stageScene.startLevel(i);
	}

	/**
	 * Each release method nulls its field after freeing it, so sceneId must leave that scene
	 * before the release, or the next dispatch to it has no object.
	 */
	public void releaseSplashScreen() {
		splashScreen.dispose();
		splashScreen = null;
	}

	public void initMenuScreen() {
		if (menuScreen == null) {
			menuScreen = new MenuScreen();
		}
		menuScreen.loadAssets();
	}

	public void releaseMenuScreen() {
		menuScreen.release();
		menuScreen = null;
	}

	public void initRestScreen() {
		if (restScreen == null) {
			restScreen = new RestScreen();
		}
		restScreen.enter();
	}

	public void releaseRestScreen() {
		restScreen.reload();
		restScreen = null;
	}

	public void releaseStageScene() {
		stageScene.release();
		stageScene = null;
	}

	public void releasePrologueScene() {
		prologueScene.releaseResources();
		prologueScene = null;
	}

	/**
	 * Only the stage and the rest screen react; every other sceneId is ignored here and in
	 * resumeScene.
	 */
	public void pauseScene() {
		switch (sceneId) {
			case 2:
				stageScene.pause();
				break;
			case 5:
				restScreen.switchToDialog();
				break;
		}
	}

	public void resumeScene() {
		switch (sceneId) {
			case 2:
				stageScene.resume();
				break;
			case 5:
				restScreen.setMainState();
				break;
		}
	}

	/**
	 * True only on the stage with GameScene.mode 0 or on the rest screen with RestScreen.state 0;
	 * every other scene returns false.
	 */
	public boolean canAdvance() {
		switch (sceneId) {
			case 2:
				return GameScene.mode == 0;
			case 5:
				return RestScreen.state == 0;
		}
		return false;
	}

	/**
	 * Counterpart to canAdvance: it moves the stage to mode 3 or the rest screen to state 2, after
	 * which canAdvance returns false for that scene.
	 */
	public void markAdvanced() {
		switch (sceneId) {
			case 2:
				GameScene.mode = 3;
				break;
			case 5:
				RestScreen.state = 2;
				break;
		}
	}

	public void update() {
		if (updateEnabled != zeroByte) {
			switch (sceneId) {
				case 1:
					menuScreen.updateMenu();
					break;
				case 2:
					stageScene.update();
					break;
				case 3:
					prologueScene.update();
					break;
				case 5:
					restScreen.update();
					break;
				case 0:
					splashScreen.update();
					break;
				case -1:
					loadingScreen.update();
					break;
			}
			// The transition advances after the scene on every frame, whichever scene is active.
			sceneTransition.update();
			// The shop's buttons act wherever it lies open, not only over the rest screen.
			if (ShopScreen.shopOpen) {
				shopScreen.updateButtons();
			}
		}
	}

}
