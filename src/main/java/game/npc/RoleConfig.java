/*
 * Keeps campaign progress and the team as static state, and parses the per-type stat and skill
 * tables from a text asset. Constructing an instance fills the static tables that statsOf,
 * skillsOf and biographies serve. reset prepares a new game. The team is marked in selectedFlags
 * and turned into selectedRoles by copySelected. joinedHeroes and teamLimits are both indexed by
 * storyProgress.
 */
package game.npc;

import app.dialog.GameUtils;
import app.dialog.TextUtil;

/**
 * Party and progress state shared through static fields, plus the per-type role tables. Each new
 * RoleConfig reloads npc/role_data.txt: section 1 holds one row per unit type (a label, the nine
 * stats read by CharacterStats and the skill ids separated by ','), section 2 one biography line
 * per hero. GameSaveManager saves storyProgress, stage, roleTable and flags.
 */
public class RoleConfig {
	// 进度
	/** Current map (battle) id: 0-10 campaign, 11-20 side tasks (stage + 11), 21- others. */
	public static int mapId = 0;
	/** Main story progress, the row of joinedHeroes and of ArmyTable.requiredHeroes. */
	public static int storyProgress = 0;
	/** Side task 0-9 chosen in the task panel. */
	public static int stage = 0;
	public static int gender = 0;
	/** Side task done flags, indexed by stage. */
	public static boolean[] flags = new boolean[10];

	// 队伍
	/** 1 = hero in the team, indexed by hero (roleTable row). */
	public static int[] selectedFlags = new int[18];
	/** The roleTable rows of the flagged heroes, in hero order, set by copySelected. */
	public static int[][] selectedRoles = new int[0][];
	/** One row per hero: [0] type id, [1] level, [2] exp, [3] weapon, [4] armor, [5] accessory (-1 = none). */
	public static int[][] roleTable = new int[18][6];

	/**
	 * Row = story progress (storyProgress), column = hero; 1 = the hero has joined by then. Each row
	 * holds at least the mandatory heroes of ArmyTable.requiredHeroes for that progress.
	 */
	public static int[][] joinedHeroes = {
		{1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0},
		{1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0},
		{1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0},
		{1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0},
		{1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0},
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};

	/**
	 * Team size needed to set out, by story progress. The remove row of the team screen has 8
	 * cells, and the battle's ArmyTable.armyUnits row needs a spawn point per member.
	 */
	private static final int[] teamLimits = {4, 7, 8, 5, 5, 5, 5, 5, 5, 5, 5};

	// 数据表
	private static int[][] typeStats = new int[0][];
	private static byte[][] typeSkills = new byte[0][];
	public static String[] biographies = new String[0];

	public RoleConfig() {
		load();
	}

	private void load() {
		String content = TextUtil.readAssetText("npc/role_data.txt");
		// A null or empty file leaves the tables as they were, which are empty arrays on first
		// load. In that case statsOf and skillsOf throw for any type.
		if (content != null && !content.equals("")) {
			// Text before the first '#' is ignored; section 1 is the type table, section 2 the
			// biographies. Each section starts with a header line and splits on "\r\n".
			String[] sections = GameUtils.splitString(content.trim(), "#");
			String[] lines = TextUtil.instance.splitString(sections[1].trim(), "\r\n");
			// lines[0] is the header, so a section of n lines gives n-1 rows. Each row needs at
			// least 11 tab-separated cells.
			typeStats = new int[lines.length - 1][9];
			typeSkills = new byte[lines.length - 1][];
			for (int row = 0; row < typeStats.length; row++) {
				String[] cells = GameUtils.splitString(lines[row + 1].trim(), "\t");
				// cells[0] is a label, 1-9 the stats, 10 the skill ids.
				for (int col = 0; col < 9; col++) {
					typeStats[row][col] = Integer.parseInt(cells[col + 1].trim());
				}
				String[] ids = GameUtils.splitString(cells[10].trim(), ",");
				typeSkills[row] = new byte[ids.length];
				for (int i = 0; i < ids.length; i++) {
					// Ids are narrowed to byte, so only values from -128 to 127 keep their value.
					typeSkills[row][i] = (byte) Integer.parseInt(ids[i].trim());
				}
			}
			lines = TextUtil.instance.splitString(sections[2].trim(), "\r\n");
			// As in section 1, the header line is skipped, so n lines give n-1 biographies.
			biographies = new String[lines.length - 1];
			for (int row = 0; row < biographies.length; row++) {
				biographies[row] = lines[row + 1].trim();
			}
		} else {
			System.out.println("文件/npc/role_data.txt配置错误");
		}
	}

	/**
	 * New-game state: progress 0, no task done, empty team, every hero at level 1 with nothing
	 * equipped.
	 */
	public static void reset() {
		mapId = 0;
		storyProgress = 0;
		stage = 0;
		gender = 0;
		flags = new boolean[10];
		selectedFlags = new int[18];
		selectedRoles = new int[0][];
		roleTable = new int[18][];
		// Each row is a new array. Column 0 is the hero's own index, used as its type id, then
		// level 1, 0 exp and -1 in the three equipment slots.
		for (int i = 0; i < roleTable.length; i++) {
			roleTable[i] = new int[] { i, 1, 0, -1, -1, -1 };
		}
	}

	/**
	 * selectedRoles takes the roleTable rows themselves, so battle results written into a row
	 * reach roleTable.
	 */
	public static void copySelected() {
		// The array is sized by the current flag count, and the rows are filled in hero order. For
		// example, flags on heroes 0, 3 and 11 give three rows: roleTable[0], [3] and [11].
		selectedRoles = new int[teamSize()][];
		int count = 0;
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				selectedRoles[count] = roleTable[i];
				count++;
			}
		}
	}

	public static void clearSelected() {
		// Only the flags are cleared. selectedRoles keeps its rows until copySelected runs again.
		for (int i = 0; i < selectedFlags.length; i++) {
			selectedFlags[i] = 0;
		}
	}

	/**
	 * Number of heroes in the team.
	 */
	public static int teamSize() {
		int count = 0;
		for (int i = 0; i < selectedFlags.length; i++) {
			if (selectedFlags[i] == 1) {
				count++;
			}
		}
		return count;
	}

	public static boolean isFull() {
		// storyProgress must be between 0 and 10, because it indexes teamLimits.
		return teamSize() >= teamLimits[storyProgress];
	}

	/**
	 * True when the hero has not joined yet at that progress.
	 */
	public static boolean hasNotJoined(int progress, int role) {
		// progress picks the row and role picks the column; both must be within the table's 11 by
		// 18 range.
		return joinedHeroes[progress][role] == 0;
	}

	/**
	 * Number of heroes joined at the current progress.
	 */
	public static int countJoined() {
		int count = 0;
		for (int i = 0; i < joinedHeroes[storyProgress].length; i++) {
			if (joinedHeroes[storyProgress][i] == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Base stats of a unit type for CharacterStats.loadStats: [0] move, [1] growth 0/1, [2] extra
	 * actions, [3] attack shape, [4] HP, [5] MP, [6] attack, [7] dodge %, [8] counter %.
	 */
	public static int[] statsOf(int type) {
		return typeStats[type];
	}

	/**
	 * Skill ids (SkillConfig rows) of a unit type.
	 */
	public static byte[] skillsOf(int type) {
		return typeSkills[type];
	}
}
