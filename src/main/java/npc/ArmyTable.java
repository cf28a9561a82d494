package npc;

import app.dialog.GameUtils;
import app.dialog.TextUtil;

public class ArmyTable {
    public static int[][][] armyUnits = null;
    /**
     * Indexed by army index. An empty array means isRequiredHero is always false for that army.
     */
    public static byte[][] requiredHeroes = new byte[][]{{0, 3, 11, 14}, {3, 4, 11, 0, 6, 14, 12}, {0, 15, 3, 4, 11, 6, 14, 12}, {0, 15}, {0, 3, 10, 12, 14}, {0, 1, 4}, {0, 1, 3, 9, 6}, {0}, {0, 12, 13}, {0, 1}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};

    public ArmyTable() {
        this.loadArmyUnits();
    }

    // Sections are separated by '#'; each has a header line followed by tab-separated rows of three ints.
    // A row reading "null" leaves that section empty.
    private void loadArmyUnits() {
        if (armyUnits == null) {
            String text = TextUtil.readAssetText("npc/myArmy.txt");
            if (text != null && !text.equals("")) {
                String[] sections = GameUtils.splitString(text.trim(), "#");
                // Text before the first '#' is skipped, so armyUnits[j] comes from section j+1.
                armyUnits = new int[sections.length - 1][][];

                for (int j = 0; j < armyUnits.length; ++j) {
                    String[] lines = TextUtil.instance.splitString(sections[j + 1].trim(), "\r\n");
                    armyUnits[j] = new int[lines.length - 1][3];

                    for (int k = 0; k < armyUnits[j].length; ++k) {
                        if (lines[k + 1].trim().equals("null")) {
                            // A "null" row leaves the whole section null, so readers of armyUnits
                            // must check each entry.
                            armyUnits[j] = null;
                            break;
                        }

                        String[] fields = TextUtil.instance.splitString(lines[k + 1].trim(), "\t");

                        for (int column = 0; column < 3; ++column) {
                            armyUnits[j][k][column] = Integer.parseInt(fields[column]);
                        }
                    }
                }
            } else {
                System.out.println("文件/ware/bag_data.txt配置错误");
            }
        }

    }

    /**
     * armyIndex must be a valid index into requiredHeroes. The method returns true on the first match.
     */
    public static boolean isRequiredHero(int armyIndex, int hero) {
        boolean found = false;
        if (requiredHeroes[armyIndex].length > 0) {
            for (int i = 0; i < requiredHeroes[armyIndex].length; ++i) {
                if (requiredHeroes[armyIndex][i] == hero) {
                    return true;
                }
            }
        }

        return found;
    }
}
