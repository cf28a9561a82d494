/*
 * Runs the main menu and routes input, drawing and per-frame updates to the screen that
 * currentScreen names. The value -1 is the menu itself, and 1 to 4 are the study, save, help and
 * about screens. Touching an item loads its sub-screen at once and sets pendingAction. When the
 * item's press animation finishes, updateMenu starts a slide-out, and drawSlide switches
 * currentScreen once the bottom bar is hidden. Sub-screens call returnToMenu to slide the bar back
 * in. loadAssets must run first and caches bitmaps and buttons across calls.
 */
package com.game.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.dialog.GameOptions;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.example.chzb_hd_yd.MainActivity;
import game.npc.RoleConfig;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import hud.Screen;

public class MenuScreen {

	/**
	 * Static so HelpScreen can draw it behind each page. loadAssets loads it only once.
	 */
	public static Bitmap menuBanner;
	/**
	 * -1 is the menu view, and 1 to 4 pick a sub-screen. 0 is set after item 0 slides out, and no
	 * branch here handles it.
	 */
	private int currentScreen;
	private int selectedItem;
	private Bitmap background;
	private Bitmap topBar;
	private Bitmap bottomBar;
	private Bitmap[] itemImages;
	private Bitmap[] soundIcons;
	private Bitmap gameButton;
	private RectF gameButtonBounds;
	private Bitmap exitButton;
	private RectF exitButtonBounds;

	private ScaleButton[] menuItems;
    private ScaleButton[] soundButtons;

    private StudyMenu studyMenu;
    private SaveMenu saveMenu;
    private HelpScreen helpScreen;
    private AboutScreen aboutScreen;

	/**
	 * -1 slides the bar and items down off screen, 1 slides them back up, and 0 holds them still.
	 */
	private int slideDirection = 0;
	private int slideOffset = 0;
	/**
	 * Set when an item is chosen. It blocks further item touches until returnToMenu clears it, and
	 * it tells drawSlide to switch screens at the end of the slide-out.
	 */
	private boolean pendingAction = false;
	
	private int pulseTimer = 0;
	private boolean pulseUp = false;

	/**
	 * Only the button that matches the current sound state is shown. When its press animation
	 * finishes, sound and music flip, so the other button shows from the next frame.
	 */
	private void drawSoundToggle(RenderContext r2, Paint p, Canvas c, int w, int h) {
	
		if (SoundManager.soundEnabled) {
			soundButtons[0].draw(c);
			if (soundButtons[0].finished) {
                soundButtons[0].finished = false;
				SoundManager.soundEnabled = false;
                SoundManager.setMusicEnabled(false);
			}
		} else {
			soundButtons[1].draw(c);
			if (soundButtons[1].finished) {
                soundButtons[1].finished = false;
				SoundManager.soundEnabled = true;
                SoundManager.setMusicEnabled(true);
			}
		}
	}

	private void drawSlide(RenderContext r, Paint p, Canvas c, int w, int h) {
		switch (slideDirection) {
		case -1:
			// The bar offset and the item bounds move 15 units per frame. Because the bounds move
			// too, hit tests follow the drawn items.
			slideOffset += 15;
			for (int i = 0; i < 5; ++i) {
				menuItems[i].bounds.top += 15.0F;
				menuItems[i].bounds.bottom += 15.0F;
            }
			// For a 100-pixel bar, the offset reaches 105 after seven frames and is clamped to
			// 100, which ends the slide.
			if (slideOffset > bottomBar.getHeight()) {
				slideOffset = bottomBar.getHeight();
				slideDirection = 0;

				// Only after the slide-out does the chosen item become currentScreen. Item 0 has
				// no sub-screen: it resets role and bag state, then starts the loading screen.
				if (pendingAction) {
					currentScreen = selectedItem;
					switch (selectedItem) {
					case 0:
						RoleConfig.reset();
						GameCore.instance.bagStore.reset();
						LoadingScreen.start2(3, -1);
						break;
					}
				}
			}
			break;
		case 1:
			slideOffset -= 15;
			for (int i = 0; i < 5; ++i) {
				menuItems[i].bounds.top -= 15.0F;
				menuItems[i].bounds.bottom -= 15.0F;
            }
			if (slideOffset < 0) {
				slideOffset = 0;
				slideDirection = 0;
			}
			break;
		}

		// The bar is drawn at its resting place plus slideOffset, so an offset equal to its height
		// puts it just below the 480 bottom edge.
		c.drawBitmap(bottomBar, 0, 480 - bottomBar.getHeight() + slideOffset,p);
		for (int i = 0; i < 5; i++) {
			menuItems[i].draw(c);
			// In trial mode the third item is drawn over with GameCore.splashBitmap.
			if(i == 2 && GameCore.trialMode){
				c.drawBitmap(GameCore.splashBitmap, menuItems[i].bounds.left, menuItems[i].bounds.top, p);
			}
		}
	}

	public void loadAssets() {
		// Every load returns to the menu view. Bitmaps and buttons are created only while still
		// null, so repeated calls reuse them.
		currentScreen = -1;
		if (this.background == null) {
			 this.background = BitmapLoader.loadAssetBitmap("menu/bg.jpg");
			 this.topBar = BitmapLoader.loadAssetBitmap("menu/top.png");
			 this.bottomBar = BitmapLoader.loadAssetBitmap("menu/bottom.png");

			this.itemImages = new Bitmap[5];
			for (int i = 0; i < 5; i++) {
				this.itemImages[i] = BitmapLoader
						.loadAssetBitmap("menu/z"+(i+1)+".png");
			}

		}
		if (this.soundIcons == null) {
			this.soundIcons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				this.soundIcons[i] = BitmapLoader
						.loadAssetBitmap("sound/sound" + i + ".png");
			}

		}
		if (exitButton == null) {
			this.exitButton = BitmapLoader
					.loadAssetBitmap("menu/tuichu.png");

			this.exitButtonBounds = new RectF(800 - this.exitButton.getWidth(),
					0.0F, 800.0F, this.exitButton.getHeight());

		}
		if (gameButton == null) {
			this.gameButton = BitmapLoader
					.loadAssetBitmap("menu/mgame.png");

			// These bounds are derived from the exit button's width, so the exit bitmap must
			// already be loaded. Their left edge matches where draw places the game bitmap.
			this.gameButtonBounds = new RectF((600) - this.exitButton.getWidth(),
					0.0F, (719) - this.exitButton.getWidth(), 80.0F);

		}

		if (menuItems == null) {
			this.menuItems = new ScaleButton[5];
			this.menuItems[0] = new ScaleButton(itemImages[0], 4,345);
			this.menuItems[1] = new ScaleButton(itemImages[1],183,395);
			this.menuItems[2] = new ScaleButton(itemImages[2],325,385);
			this.menuItems[3] = new ScaleButton(itemImages[3],515,395);
			this.menuItems[4] = new ScaleButton(itemImages[4],680,395);
		}
		if (soundButtons == null) {
			this.soundButtons = new ScaleButton[2];
			// Both sound buttons share one spot left of the exit button, since only one is drawn
			// at a time.
			this.soundButtons[0] = new ScaleButton(soundIcons[0], 800
					- this.soundIcons[0].getWidth() - this.exitButton.getWidth(), 0.0F);
			this.soundButtons[1] = new ScaleButton(soundIcons[1], 800
					- this.soundIcons[1].getWidth() - this.exitButton.getWidth(), 0.0F);
		}

		if (menuBanner == null) {
			menuBanner = BitmapLoader.loadAssetBitmap("menu/menuBan.png");
		}
	}

	public void onTouch(MotionEvent me) {
		float eventX = me.getX() / GameOptions.scaleX;
		float eventY = me.getY() / GameOptions.scaleY;
		switch (currentScreen) {
		case -1:
			// Item hit tests run for every event type, not only presses, and are skipped while a
			// choice is pending.
			if (!pendingAction) {
				for (int i = 0; i < menuItems.length; i++) {
					if (menuItems[i].containsPoint(eventX, eventY)) {
						menuItems[i].start();
						SoundManager.playSound(0);
						// the trial version keeps the third item locked
						if (i == 2 && GameCore.trialMode) {
							return;
						}

						pendingAction = true;
						selectedItem = i;
						// Sub-screens are built and loaded right away, before the slide-out. Item
						// 0 has no sub-screen and is started in drawSlide instead.
						switch (i) {
						case 1:
							openStudyMenu();
							break;
						case 2:
							openSaveMenu();
							break;
						case 3:
							openHelp();
							break;
						case 4:
							openAbout();
							break;
						}
					}
				}
			}

			
				// The top-bar buttons react only to presses, and this check runs even when a menu
				// item was hit.
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					if (SoundManager.soundEnabled) {
						if (soundButtons[0].containsPoint(eventX, eventY)) {
							soundButtons[0].start();
							SoundManager.playSound(0);
						}
					} else {
						if (soundButtons[1].containsPoint(eventX, eventY)) {
							soundButtons[1].start();
							SoundManager.playSound(0);
						}
					}
					if (exitButtonBounds.contains(eventX, eventY)) {
						SoundManager.playSound(0);
						MainActivity.instance.exitGame();
					}
					if (gameButtonBounds.contains(eventX, eventY)) {
						SoundManager.playSound(0);
						MainActivity.instance.showMoreGames();
					}
				}
			break;
		case 1:
			if (studyMenu != null) {
				studyMenu.onTouch(me);
			}
			break;
		case 2:
			if (saveMenu != null) {
				saveMenu.onTouch(me);
			}
			break;
		case 3:
			if (helpScreen != null) {
				helpScreen.onTouch(me);
			}
			break;
		case 4:
			if (aboutScreen != null) {
				aboutScreen.onTouch(me);
			}
			break;
		}
	}

	public void draw(RenderContext r2, Paint p, Canvas c, int w, int h) {
		c.drawBitmap(this.background, 0, 0, p);

		switch (currentScreen) {
		case -1:
			c.drawBitmap(this.topBar, 0, 0, p);
		
			drawSoundToggle(r2, p, c, w, h);
			drawSlide(r2, p, c, w, h);
			// The game bitmap's x of 600 minus the exit width is also the left edge of
			// gameButtonBounds.
			c.drawBitmap(this.gameButton, 600 - exitButton.getWidth(), 0F, p);
			c.drawBitmap(this.exitButton, 800 - exitButton.getWidth(), 4.0F, p);
			break;
		case 1:
			if (studyMenu != null) {
				studyMenu.draw(r2, p, c, w, h);
			}
			break;
		case 2:
			if (saveMenu != null) {
				saveMenu.draw(r2, p, c, w, h);
			}
			break;
		case 3:
			if (helpScreen != null) {
				helpScreen.draw(r2, p, c, w, h);
			}
			break;
		case 4:
			if (aboutScreen != null) {
				aboutScreen.draw(r2, p, c, w, h);
			}
			break;
		}

	}

    /**
     * Restarts the slide-in from fully hidden (offset = bar height, direction 1), which moves the
     * items back up. The study menu is unloaded but kept. The save menu is dropped, so the
     * next open constructs a new one.
     */
    public void returnToMenu() {
        currentScreen = -1;

        for (int i = 0; i < menuItems.length; i++)
        {
        }
		slideOffset = bottomBar.getHeight();
		pendingAction = false;
		slideDirection = 1;

        if (studyMenu != null) {
        	studyMenu.unload();
        }
        if (saveMenu != null) {
            saveMenu.unload();
            saveMenu = null;
        }
       
    }

    public void release() {

    }

	/**
	 * An existing study menu is reused, but load runs on every open, pairing with the unload in
	 * returnToMenu.
	 */
	public void openStudyMenu() {
		if (studyMenu == null) {
			studyMenu = new StudyMenu();
		}
		studyMenu.load();
	}

	public void openSaveMenu() {
		if (saveMenu == null) {
			saveMenu = new SaveMenu();
		}
		saveMenu.load();
	}

	public void openHelp() {
		if (helpScreen == null) {
			helpScreen = new HelpScreen();
		}
		helpScreen.loadAssets();
	}

	public void openAbout() {
		if (aboutScreen == null) {
			this.aboutScreen = new AboutScreen();

		}
		this.aboutScreen.loadAssets();
	}

	public void updateMenu() {
		switch (currentScreen) {
		case -1:
			// When an item's press animation finishes, the slide-out starts. The locked trial item
			// is the exception: it passes a message to Screen.startMessage and leaves the menu in
			// place.
			for (int i = 0; i < 5; i++) {
				if (menuItems[i].finished) {
					menuItems[i].finished = false;
					if(i == 2 && GameCore.trialMode){
						Screen.startMessage("体验版未开放此功能,请购买正式版!", false);
						continue;
					}else{
						slideDirection = -1;
					}
				}
			}
			// pulseTimer counts up to 31 and back down to -1, reversing direction at each end.
			if(pulseUp){
				pulseTimer++;
				if (pulseTimer > 30) {
					pulseUp = !pulseUp;
				}
			}else{
				pulseTimer--;
				if (pulseTimer <0) {
					pulseUp = !pulseUp;
				}
			}
			break;
		case 1:
			if (studyMenu != null) {
				// For the study, save and about screens, the per-frame call is their back handler,
				// so the return to the menu is polled on every update.
				studyMenu.onBack();
			}
			break;
		case 2:
			if (saveMenu != null) {
				saveMenu.onBack();
			}
			break;
		case 3:
			if (helpScreen != null) {
				helpScreen.update();
			}
			break;
		case 4:
			if (aboutScreen != null) {
				aboutScreen.goBack();
			}
			break;
		}
	}
}
