/*
 * Copies game state between static fields (RoleConfig, BagStore, the bag store on
 * GameCore.instance, ShopScreen) and Android SharedPreferences. Each save slot gets its own
 * preferences file named "ch_game" plus the slot number. The slot-menu summary (menuArchive,
 * navArchive) and the purchase flag share one file, "ch_sc". saveGame and loadGame use the same
 * keys: each of the four bag lists is stored as a count followed by indexed id and quantity pairs,
 * and loading empties each list before refilling it. snapshotRow and clearRow edit one summary row
 * in memory only, and saveMenu writes the rows out.
 */
package game.npc;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.chzb_hd_yd.MainActivity;

import app.dialog.GameUtils;

import bag.BagStore;

import com.core.GameCore;

import com.shop.ShopScreen;

/**
 * 文件名：GameSaveManager.java
 **/
// 游戏状态存档与读档
public class GameSaveManager {

	/**
	 * One summary row per save slot, six ints each (layout in snapshotRow); -1 in every cell marks
	 * an empty row. Static, so every instance shares it.
	 */
	public static int[][] menuArchive = new int[3][6];
	public static int[] navArchive = new int[6];
	public static int currentSlot = 0;

	/**
	 * Resets the shared static arrays, so building a new instance wipes whatever loadMenu had read
	 * into them.
	 */
	public GameSaveManager() {
		for (int i = 0; i < menuArchive.length; i++) {
			for (int j = 0; j < menuArchive[i].length; j++) {
				menuArchive[i][j] = -1;
			}
		}
		for (int i = 0; i < navArchive.length; i++) {
			navArchive[i] = -1;
			if (i == 0)
				navArchive[i] = 0;
		}
	}

	public void reset() {
	}

	// 写入游戏数据
	public void saveGame(int slot) {
		// Edits stay in the editor until commit, so an exception thrown before commit leaves the
		// slot's stored data unchanged.
		try {
			SharedPreferences prefs = MainActivity.instance
					.getSharedPreferences("ch_game" + slot, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			// 记录主线进程
			editor.putInt("主线进程", RoleConfig.storyProgress);
			// 记录支线进程
			editor.putInt("支线进程", RoleConfig.stage);
			// 记录money
			editor.putInt("Money", BagStore.total);

			// 1.武器物品装备存储
			// 记录装备列表的大小
			int sizeNum = GameCore.instance.bagStore.items.size();
			// The count is written first because loadGame reads it to know how many indexed pairs
			// follow. Two items give keys 武器id0, 武器数量0, 武器id1 and 武器数量1. Pairs from an earlier,
			// larger save stay in the file but are never read.
			editor.putInt("武器size", sizeNum);
			for (int i = 0; i < sizeNum; i++) {
				editor.putInt("武器id" + i,
						GameCore.instance.bagStore.getItem(i)[0]); // 记录物品id

				editor.putInt("武器数量" + i,
						GameCore.instance.bagStore.getItem(i)[1]); // 记录物品数量
			}

			// 2.防具物品装备存储
			sizeNum = GameCore.instance.bagStore.equips.size();
			editor.putInt("防具size", sizeNum);
			for (int i = 0; i < sizeNum; i++) {
				editor.putInt("防具id" + i,
						GameCore.instance.bagStore.getEquip(i)[0]); // 记录物品id

				editor.putInt("防具数量" + i,
						GameCore.instance.bagStore.getEquip(i)[1]); // 记录物品数量
			}

			// 3.饰品物品装备存储
			sizeNum = GameCore.instance.bagStore.props.size();
			editor.putInt("饰品size", sizeNum);
			for (int i = 0; i < sizeNum; i++) {
				editor.putInt("饰品id" + i,
						GameCore.instance.bagStore.getProp(i)[0]); // 记录物品id

				editor.putInt("饰品数量" + i,
						GameCore.instance.bagStore.getProp(i)[1]); // 记录物品数量
			}

			// 4.道具物品装备存储
			sizeNum = GameCore.instance.bagStore.gems.size();
			editor.putInt("道具size", sizeNum);
			for (int i = 0; i < sizeNum; i++) {
				editor.putInt("道具id" + i,
						GameCore.instance.bagStore.getGem(i)[0]); // 记录物品id

				editor.putInt("道具数量" + i,
						GameCore.instance.bagStore.getGem(i)[1]); // 记录物品数量
			}

			// 人物状态table存储
			for (int i = 0; i < RoleConfig.roleTable.length; i++) {
				for (int j = 0; j < RoleConfig.roleTable[i].length; j++) {
					// Both indexes go into the key with a dot between them, so row 2, column 3
					// becomes "人物数值2.3" and cannot clash with row 23.
					editor.putInt("人物数值" + i + "." + j,
							RoleConfig.roleTable[i][j]);
				}
			}

			// 支线完成度存储
			for (int i = 0; i < RoleConfig.flags.length; i++) {
				if (RoleConfig.flags[i] == true) { // 完成存1 否则存0
					editor.putInt("支线完成度" + i, 1);
				} else {
					editor.putInt("支线完成度" + i, 0);
				}
			}

			// commit writes synchronously; its boolean result is not checked.
			editor.commit();
			System.out.println("存储完毕");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("存储中出错");
		}
	}

	// 写入选单存档数据
	public void saveMenu() {
		try {
			SharedPreferences prefs = MainActivity.instance
					.getSharedPreferences("ch_sc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			for (int i = 0; i < menuArchive.length; i++) {
				for (int j = 0; j < menuArchive[i].length; j++) {
					editor.putInt("菜单存档数据" + i + "." + j, menuArchive[i][j]);
				}
			}
			for (int i = 0; i < navArchive.length; i++) {
				editor.putInt("导航存档" + i, navArchive[i]);
			}
			// The purchase flag lives in the menu file rather than in a slot, so it is shared by
			// all slots.
			editor.putBoolean("激活", ShopScreen.purchaseDone);
			editor.commit();
		} catch (Exception e) {
			System.out.println("存储中出错");
		}
	}

	// 读取游戏数据
	public void loadGame(int slot) {
		// For a slot that was never saved, every getInt falls back to -1. Story progress, stage
		// and money then become -1, and each bag-list loop runs zero times, leaving the lists
		// empty.
		try {
			SharedPreferences prefs = MainActivity.instance
					.getSharedPreferences("ch_game" + slot, Context.MODE_PRIVATE);

			// 读取主线主线进程
			RoleConfig.storyProgress = prefs.getInt("主线进程", -1);
			// 读取支线进程
			RoleConfig.stage = prefs.getInt("支线进程", -1);
			// 读取money
			BagStore.total = prefs.getInt("Money", -1);

			// 1.武器物品装备读取
			// 读取装备列表的大小
			int sizeNum = prefs.getInt("武器size", -1);
			// 读取前先掉之前装备数据
			GameCore.instance.bagStore.items.removeAllElements();
			for (int i = 0; i < sizeNum; i++) {
				int id = prefs.getInt("武器id" + i, -1);
				int num = prefs.getInt("武器数量" + i, -1);
				GameCore.instance.bagStore.addItem(id, num);
			}

			// 2.防具物品装备读取
			sizeNum = prefs.getInt("防具size", -1);
			// 读取前先掉之前装备数据
			GameCore.instance.bagStore.equips.removeAllElements();
			for (int i = 0; i < sizeNum; i++) {
				int id = prefs.getInt("防具id" + i, -1);
				int num = prefs.getInt("防具数量" + i, -1);
				GameCore.instance.bagStore.addEquip(id, num);
			}

			// 3.饰品物品装备读取
			sizeNum = prefs.getInt("饰品size", -1);
			// 读取前先掉之前装备数据
			GameCore.instance.bagStore.props.removeAllElements();
			for (int i = 0; i < sizeNum; i++) {
				int id = prefs.getInt("饰品id" + i, -1);
				int num = prefs.getInt("饰品数量" + i, -1);
				GameCore.instance.bagStore.addProp(id, num);
			}

			// 4.道具物品装备读取
			sizeNum = prefs.getInt("道具size", -1);
			// 读取前先掉之前装备数据
			GameCore.instance.bagStore.gems.removeAllElements();
			for (int i = 0; i < sizeNum; i++) {
				int id = prefs.getInt("道具id" + i, -1);
				int num = prefs.getInt("道具数量" + i, -1);
				GameCore.instance.bagStore.addGem(id, num);
			}

			// 人物状态table读取
			for (int i = 0; i < RoleConfig.roleTable.length; i++) {
				for (int j = 0; j < RoleConfig.roleTable[i].length; j++) {
					RoleConfig.roleTable[i][j] = prefs.getInt("人物数值" + i + "."
							+ j, -1);
				}
			}

			// 支线完成度读取
			for (int i = 0; i < RoleConfig.flags.length; i++) {
				// Only a stored 0 or 1 changes the flag; a missing key reads -1 and leaves the
				// in-memory value as it was.
				if (prefs.getInt("支线完成度" + i, -1) == 0) { // 存0为未完成 存1为完成
					RoleConfig.flags[i] = false;
				} else if (prefs.getInt("支线完成度" + i, -1) == 1) {
					RoleConfig.flags[i] = true;
				}
			}

			System.out.println("读取完毕");
		} catch (Exception e) {
			// Fields assigned before an exception keep their new values.
			System.out.println("读取出错Read");
		}
	}

	public void loadMenu() {
		try {
			SharedPreferences prefs = MainActivity.instance
					.getSharedPreferences("ch_sc", Context.MODE_PRIVATE);
			for (int i = 0; i < menuArchive.length; i++) {
				for (int j = 0; j < menuArchive[i].length; j++) {
					// Rows with no stored keys read back as all -1, the empty-row marker.
					menuArchive[i][j] = prefs.getInt("菜单存档数据" + i + "." + j, -1);
				}
			}
			for (int i = 0; i < navArchive.length; i++) {
				// A missing key keeps the constructor's value, so the first tutorial (entry 0) is
				// open before anything was saved.
				navArchive[i] = prefs.getInt("导航存档" + i, navArchive[i]);
			}
			// Defaults to false when the key has never been written.
			ShopScreen.purchaseDone = prefs.getBoolean("激活", false);
		} catch (Exception e) {
			System.out.println("读取出错ReadSC");
		}
	}

	/**
	 * Writes to the static array only; call saveMenu to persist the row.
	 */
	public void snapshotRow(int idx) {
		// Row layout: [0] slot index, [1..3] date parts 0 to 2, [4] RoleConfig.storyProgress, [5]
		// BagStore.total. idx must be 0 to 2.
		menuArchive[idx][0] = idx;
		menuArchive[idx][1] = GameUtils.getDatePart(0);
		menuArchive[idx][2] = GameUtils.getDatePart(1);
		menuArchive[idx][3] = GameUtils.getDatePart(2);
		menuArchive[idx][4] = RoleConfig.storyProgress;
		menuArchive[idx][5] = BagStore.total;
	}

	/**
	 * Clears only the menu summary; the slot's "ch_game" file keeps its data.
	 */
	public void clearRow(int idx) {
		menuArchive[idx][0] = -1;
		menuArchive[idx][1] = -1;
		menuArchive[idx][2] = -1;
		menuArchive[idx][3] = -1;
		menuArchive[idx][4] = -1;
		menuArchive[idx][5] = -1;
	}
}
