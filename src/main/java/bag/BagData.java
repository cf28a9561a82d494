/*
 * Reads a tab-separated text asset and fills shared static lookup tables for four categories:
 * items, gems, tools and equipment. load() splits the file on '#', ignores the text before the
 * first '#', and hands sections 1 to 4 to one parser each. Each parser skips its header line and
 * rebuilds that category's parallel arrays, so a row index means the same entry in its stats,
 * names, notes and descriptions arrays. The arrays are static, so every BagData instance and every
 * other reader sees the result of the latest load, and constructing a BagData reloads the file.
 */
package bag;

import app.dialog.GameUtils;
import app.dialog.TextUtil;

public class BagData {
	// 数据表, 常用数据
	public static int[][] itemStats = new int[0][];
	public static String[] itemNames = new String[0];
	public static String[] itemNotes = new String[0];
	public static String[] itemDescriptions = new String[0];
	
	/**
	 * Gem tables use the same five-stat layout as items.
	 */
	public static int[][] gemStats = new int[0][];
	public static String[] gemNames = new String[0];
	public static String[] gemNotes = new String[0];
	public static String[] gemDescriptions = new String[0];
	/**
	 * Tool and equipment tables hold six stats per row rather than five.
	 */
	public static int[][] toolStats = new int[0][];
	public static String[] toolNames = new String[0];
	public static String[] toolNotes = new String[0];
	public static String[] toolDescriptions = new String[0];
	public static int[][] equipStats = new int[0][];
	public static String[] equipNames = new String[0];
	public static String[] equipNotes = new String[0];
	public static String[] equipDescriptions = new String[0];
	
	public BagData() {
		load();
	}
	
	/**
	 * The first line of the section is a header and is skipped, and lines split on "\r\n" only.
	 * Column 0 is the name, columns 1 to 5 go into stats[0..4], 6 is the note and 7 the description. A
	 * row with more than 8 cells indexes past the five stat slots and throws. A non-numeric stat
	 * throws NumberFormatException. Short rows leave zeros and nulls.
	 */
	private void parseItemTable(String text) {
		int columns = 5;
		int row = 0;
		String trimmed = text.trim();
		String[] lines = TextUtil.instance.splitString(trimmed, "\r\n");
		// The header line is not a row, so a section of N lines gives N-1 rows, and a section
		// holding only its header leaves every item array empty.
		itemStats = new int[lines.length - 1][columns];
		itemNames = new String[lines.length - 1];
		itemNotes = new String[lines.length - 1];
		itemDescriptions = new String[lines.length - 1];

		for (row = 0; row < itemStats.length; ++row) {
			// The row + 1 offset steps past the header line.
			text = lines[row + 1].trim();
			String[] cells = GameUtils.splitString(text, "\t");

			for (int col = 0; col < cells.length; ++col) {
				switch (col) {
				case 0:
					itemNames[row] = cells[col];
					break;
				case 6:
					itemNotes[row] = cells[col];
					break;
				case 7:
					itemDescriptions[row] = cells[col];
					break;
				default:
					// Columns 1 to 5 go to stats 0 to 4; for example
					// "Potion\t10\t0\t0\t0\t5\tnote\tdesc" stores {10,0,0,0,5}.
					itemStats[row][col - 1] = Integer.parseInt(cells[col]);
				}
			}
		}
	}

	/**
	 * Uses the item layout: name in column 0, five stats in columns 1 to 5, note in 6 and
	 * description in 7. A ninth cell overruns the stats row and throws.
	 */
	private void parseGemTable(String text) {
		int columns = 5;
		int row = 0;
		String trimmed = text.trim();
		String[] lines = TextUtil.instance.splitString(trimmed, "\r\n");
		gemStats = new int[lines.length - 1][columns];
		gemNames = new String[lines.length - 1];
		gemNotes = new String[lines.length - 1];
		gemDescriptions = new String[lines.length - 1];

		for (row = 0; row < gemStats.length; ++row) {
			text = lines[row + 1].trim();
			String[] cells = GameUtils.splitString(text, "\t");

			for (int col = 0; col < cells.length; ++col) {
				switch (col) {
				case 0:
					gemNames[row] = cells[col];
					break;
				case 6:
					gemNotes[row] = cells[col];
					break;
				case 7:
					gemDescriptions[row] = cells[col];
					break;
				default:
					gemStats[row][col - 1] = Integer.parseInt(cells[col]);
				}
			}
		}
	}

	/**
	 * Laid out like items but with six stats in columns 1 to 6, the note in column 7 and the description
	 * in column 8.
	 */
	private void parseToolTable(String text) {
		int columns = 6;
		int row = 0;
		String trimmed = text.trim();
		String[] lines = TextUtil.instance.splitString(trimmed, "\r\n");
		toolStats = new int[lines.length - 1][columns];
		toolNames = new String[lines.length - 1];
		toolNotes = new String[lines.length - 1];
		toolDescriptions = new String[lines.length - 1];

		for (row = 0; row < toolStats.length; ++row) {
			text = lines[row + 1].trim();
			String[] cells = GameUtils.splitString(text, "\t");

			for (int col = 0; col < cells.length; ++col) {
				switch (col) {
				case 0:
					toolNames[row] = cells[col];
					break;
				case 7:
					toolNotes[row] = cells[col];
					break;
				case 8:
					toolDescriptions[row] = cells[col];
					break;
				default:
					// Columns 1 to 6 go to stats 0 to 5; a tenth cell overruns the six-slot row
					// and throws.
					toolStats[row][col - 1] = Integer.parseInt(cells[col]);
				}
			}
		}
	}

	/**
	 * Uses the same layout as tools: six stats in columns 1 to 6, the note in 7 and the
	 * description in 8.
	 */
	private void parseEquipTable(String text) {
		int columns = 6;
		int row = 0;
		String trimmed = text.trim();
		String[] lines = TextUtil.instance.splitString(trimmed, "\r\n");
		equipStats = new int[lines.length - 1][columns];
		equipNames = new String[lines.length - 1];
		equipNotes = new String[lines.length - 1];
		equipDescriptions = new String[lines.length - 1];

		for (row = 0; row < equipStats.length; ++row) {
			text = lines[row + 1].trim();
			String[] cells = GameUtils.splitString(text, "\t");

			for (int col = 0; col < cells.length; ++col) {
				switch (col) {
				case 0:
					equipNames[row] = cells[col];
					break;
				case 7:
					equipNotes[row] = cells[col];
					break;
				case 8:
					equipDescriptions[row] = cells[col];
					break;
				default:
					equipStats[row][col - 1] = Integer.parseInt(cells[col]);
				}
			}
		}
	}
	
	public void load() {
		String path = "ware/bag_data.txt";
		String content = TextUtil.readAssetText(path);
		// On a null or empty read, nothing is parsed and the static tables keep what they held
		// before, which is empty arrays on first use.
		if (content != null && !content.equals("")) {
			String trimmed = content.trim();
			// sections[0] is whatever precedes the first '#'. A file with fewer than four '#'-led
			// sections makes one of the indexes below throw.
			String[] sections = GameUtils.splitString(trimmed, "#");
			
			// Sections are read by position, so the order of sections in the file must be items,
			// gems, tools, equipment.
			this.parseItemTable(sections[1]);
			this.parseGemTable(sections[2]);
			this.parseToolTable(sections[3]);
			this.parseEquipTable(sections[4]);
		} else {
			System.out.println("文件1配置错误," + "路径" + "/" + "ware/bag_data.txt");
		}
	}
}
