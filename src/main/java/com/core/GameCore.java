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
	public static GameCore instance;
	public static MessageBox resultManager;
	public static int sceneId = 0;
	public static int subState = 0;
	public static boolean trialMode = false;

	private final byte zeroByte = 0;
	private final byte oneByte = 1;
	private byte updateEnabled = oneByte;
	
	private SplashScreen mapScene;
	private LoadingScreen menuScene;
	private GameScene stageScene;
	public SpriteLayer popupPanel;
	public MenuScreen taskScene;
	public RestScreen gameScene;
	private PrologueScene itemPanel;
	
	public SceneTransition spriteManager;
	public Inventory animationLayer;
	public GameSaveManager soundPlayer;
	public BagStore pointsManager;

	public static void setSceneId(int id) {
		sceneId = id;
	}
	
	public static Bitmap splashBitmap;

	public GameCore() {
		instance = this;
	}

	public void init() {
		initMenuScene();
		initMapScene();
		showPopup();

		Screen.loadBitmaps();
		Screen.loadDigitImages();
		Screen.loadNumberImages();
		
		HudOverlay.loadDotIcons();
		pointsManager=new BagStore();
		animationLayer=new Inventory();
		resultManager=new MessageBox();
		spriteManager=new SceneTransition();
		spriteManager.reset();

		new BagData();
		new ArmyTable();
		new RoleConfig();
		new SkillConfig();

		soundPlayer = new GameSaveManager();
		soundPlayer.reset();
		soundPlayer.loadMenu();
		
		RoleConfig.reset();
		pointsManager.reset();
		
		setSceneId(0);
		subState=0;
		
		if(trialMode)splashBitmap=BitmapLoader.loadAssetBitmap("wjh.png");
		
		if(shopScreen==null){
			shopScreen=new ShopScreen();
		}
		shopScreen.loadAssets();
	}

	public ShopScreen shopScreen;
	public void onTouch(MotionEvent event) {
		if(shopScreen!=null&&ShopScreen.shopOpen){
			shopScreen.onTouch(event);
		}else{
			switch (sceneId) {
				case 1:
					taskScene.onTouch(event);
					break;
				case 2:
					stageScene.onTouch(event);
					break;
				case 3:
					itemPanel.onTouch(event);
					break;
				case 5:
					gameScene.onTouch(event);
					break;
				case 0:
					mapScene.onTouch(event);
					break;
				case -1:
					menuScene.onTouch(event);
					break;
			}
		}
	}

	public void render(RenderContext glContext, Paint paint, Canvas canvas,
			int width, int height) {
		switch (sceneId) {
			case 1:
				taskScene.draw(glContext, paint, canvas, width, height);
				break;
			case 2:
				stageScene.render(
						glContext,
						paint,
						canvas,
						width + SceneTransition.offsetX,
						height + SceneTransition.offsetY);
				break;
			case 3:
				itemPanel.drawFrame(glContext, paint, canvas, width, height);
				break;
			case 5:
				gameScene.onDraw(glContext, paint, canvas, width, height);
				break;
			case 0:
				mapScene.draw(glContext, paint, canvas, width, height);
				break;
			case -1:
				menuScene.draw(glContext, paint, canvas, width, height);
				break;
		}

		if(trialMode&&sceneId!=0){
			paint.setColor(Color.RED);
			paint.setTextSize(40);
			canvas.drawText("体验版",800-paint.measureText("体验版"), 40,paint);
		}
		
		Screen.drawMessageOverlay(canvas, 0, 0);

		Screen.drawBanner(canvas);
		if(shopScreen!=null){
			shopScreen.draw(glContext, paint, canvas, width, height);
		}
	}

	public void showPopup() {
		if (popupPanel == null) {
			popupPanel = new SpriteLayer();
		}
		popupPanel.init();
	}

	public void setItemPanelLevel(int level) {
		if (itemPanel == null) {
			itemPanel = new PrologueScene();
		}
		itemPanel.startMode(level);
	}

	public void initMenuScene() {
		menuScene = new LoadingScreen();
		menuScene.loadResources();
	}

	public void setGameLevel(int level) {
		if (gameScene == null) {
			gameScene = new RestScreen();
		}
		gameScene.enterScript(level);
	}

	public void initMapScene() {
		mapScene = new SplashScreen();
		mapScene.restart();
	}

	public void setStage(int i) {
		if (stageScene == null) {
			stageScene = new GameScene();
		}
		stageScene.startLevel(i);
	}

	public void releaseMapScene() {
		mapScene.dispose();
		mapScene = null;
	}

	public void initTaskScene() {
		if (taskScene == null) {
			taskScene = new MenuScreen();
		}
		taskScene.loadAssets();
	}

	public void releaseTaskScene() {
		taskScene.release();
		taskScene = null;
	}

	public void initGameScene() {
		if (gameScene == null) {
			gameScene = new RestScreen();
		}
		gameScene.enter();
	}

	public void releaseGameScene() {
		gameScene.reload();
		gameScene = null;
	}

	public void releaseStageScene() {
		stageScene.release();
		stageScene = null;
	}

	public void releaseItemPanel() {
		itemPanel.releaseResources();
		itemPanel = null;
	}

	public void pauseScene() {
		switch (sceneId) {
			case 2:
				stageScene.pause();
				break;
			case 5:
				gameScene.switchToDialog();
				break;
		}
	}

	public void resumeScene() {
		switch (sceneId) {
			case 2:
				stageScene.resume();
				break;
			case 5:
				gameScene.setMainState();
				break;
		}
	}

	public boolean canAdvance() {
		switch (sceneId) {
			case 2:
				return GameScene.mode == 0;
			case 5:
				return RestScreen.state == 0;
		}
		return false;
	}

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
					taskScene.updateMenu();
					break;
				case 2:
					stageScene.update();
					break;
				case 3:
					itemPanel.update();
					break;
				case 5:
					gameScene.update();
					break;
				case 0:
					mapScene.update();
					break;
				case -1:
					menuScene.update();
					break;
			}
			spriteManager.update();
			// The shop's buttons act wherever it lies open, not only over the rest screen.
			if (ShopScreen.shopOpen) {
				shopScreen.updateButtons();
			}
		}
	}

}
