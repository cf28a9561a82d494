/*
 * Keeps the item, skill, gold, slot and lock icons in static fields, so the rest screen and the
 * battle draw from one loaded set. preload fills each group the first time it runs and skips any
 * group already present, so it can run on every rest-screen entry and every level start. The
 * instance side acts as the level overlay: load calls preload, and draw hands the canvas to the
 * world's entity manager and button code.
 */
package app.assets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bag.BagData;
import com.app.ui.cg.GameScene;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.Sprite;
import map.SkillConfig;

/**
 * Icons shared by the rest screen and the battle. The four item arrays are indexed by the row id
 * of the BagData table of the same name (item = weapons, gem = armor, tool = accessories, equip =
 * consumables) and load ware/<table>_<id>.png. Skill icons are indexed by SkillConfig.getIconIndex
 * and load sk/<index>.png. preload runs when the rest screen is entered and, through load, when a
 * level starts, so the icons are there before any panel draws them.
 */
public class ImageAssets {
	public static Bitmap[] itemIcons;
	public static Bitmap[] gemIcons;
	public static Bitmap[] toolIcons;
	public static Bitmap[] equipIcons;
	/**
	 * Starts as an empty array rather than null, so preload can test its length. If the skill
	 * table yields no icons, the array stays empty and the next preload tries again.
	 */
	public static Bitmap[] skillIcons = new Bitmap[0];
	public static Bitmap goldIcon;
	/** Frame of one skill or item cell. */
	public static Bitmap slotBitmap;
	/** Drawn over a skill that is not yet open. */
	public static Bitmap lockedBitmap;
	// 小地图 (NpcManager.drawMiniMap has no caller, and no file is named for these)
	public static Bitmap radarBackground;
	public static Bitmap radarFrame;
	// 选择框, set by the battle panels
	public static BitmapHolder kuangBitmap;
	public static Sprite kuangSprite;

	/**
	 * Loads every icon group whose field is still null, so later calls cost nothing.
	 */
	public static void preload() {
		// The four item arrays are always filled together, so itemIcons being null stands for all
		// four. Each array gets one png per row of the matching BagData name table.
		if (itemIcons == null) {
			itemIcons = loadIcons("ware/item_", BagData.itemNames.length);
			gemIcons = loadIcons("ware/gem_", BagData.gemNames.length);
			toolIcons = loadIcons("ware/tool_", BagData.toolNames.length);
			equipIcons = loadIcons("ware/equip_", BagData.equipNames.length);
		}
		if (goldIcon == null) {
			goldIcon = BitmapLoader.loadAssetBitmap("restmenu/money.png");
		}
		if (slotBitmap == null) {
			slotBitmap = BitmapLoader.loadAssetBitmap("ware/iconKuang.png");
		}
		if (lockedBitmap == null) {
			lockedBitmap = BitmapLoader.loadAssetBitmap("sk/unknow.png");
		}
		if (skillIcons.length == 0) {
			// The first pass finds the highest icon index, so the array is exactly large enough.
			// For example, icon indices 0, 3 and 2 give a count of 4, and slot 1 stays null.
			int count = 0;
			for (int i = 0; i < SkillConfig.table.length; i++) {
				if (SkillConfig.getIconIndex(i) + 1 > count) {
					count = SkillConfig.getIconIndex(i) + 1;
				}
			}
			skillIcons = new Bitmap[count];
			for (int i = 0; i < SkillConfig.table.length; i++) {
				int index = SkillConfig.getIconIndex(i);
				// Several skills can share one icon index, so each png is loaded only once.
				if (skillIcons[index] == null) {
					skillIcons[index] = BitmapLoader.loadAssetBitmap("sk/" + index + ".png");
				}
			}
		}
	}

	/**
	 * Loads prefix + i + ".png" for i from 0 to count-1 into a new array of that size; a count of
	 * 0 gives an empty array.
	 */
	private static Bitmap[] loadIcons(String prefix, int count) {
		Bitmap[] icons = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			icons[i] = BitmapLoader.loadAssetBitmap(prefix + i + ".png");
		}
		return icons;
	}

	/**
	 * The icons are shared by the battle and the rest screen, so they stay loaded.
	 */
	public static void releaseCache() {
	}

	// 关卡界面层 (GameScene.overlay)

	private final Paint paint = new Paint();

	public ImageAssets() {
	}

	public void reset() {
	}

	/**
	 * Called when a level starts: makes sure the icons the battle panels draw are loaded.
	 */
	public void load(int level) {
		preload();
	}

	/**
	 * The stage HUD over the map (GameScene modes 0, 1 and 7): the team's heads along the top and
	 * the info and shop buttons on the right, whose touches NpcManager and MapController handle.
	 */
	public void draw(Canvas canvas, int width, int height) {
		// The heads are drawn before the buttons, so the buttons end up on top wherever the two
		// overlap.
		GameScene.instance.world.entityManager.drawHeads(canvas, paint, width, height);
		GameScene.instance.world.drawButtons(canvas, width, height);
	}
}
