/*
 * Loads the skill table from the asset npc/sk_data.txt into three static arrays indexed by
 * skillId: a name, eleven integer stats and a description for each data line. A successful
 * construction is what fills the arrays. Until then table is null and every getter throws
 * NullPointerException. The getters only index the table, so callers must pass an id from 0 to the
 * number of data lines minus one. getSkillType stands apart: it returns a fixed value per id and
 * never reads the file.
 */
package map;

import app.dialog.GameUtils;
import app.dialog.TextUtil;

public class SkillConfig {

    /**
     * Row index is the skillId used by every getter. Field j of a data line (j from 1 to 11) is
     * stored in column j-1, so getStat8 reads field 9. Columns: 0 icon index (sk/<n>.png), 1
     * target type (0 single, else group), 2 target kind (1: the AI never casts it), 3 unused, 4
     * cast range pattern 0-6, 5 required level, 6 area pattern 0-2, 7 MP cost, 8 power, 9
     * duration in turns, 10 hit percent.
     */
    public static int[][] table;
    /**
     * Name from field 0 of each data line, at the same index as the table row.
     */
    public static String[] names;
    /**
     * Text from field 12 of a data line; it stays null for a line with fewer than 13 fields.
     */
    public static String[] descriptions;

    /**
     * Each construction rereads the file and replaces all three static arrays.
     */
    public SkillConfig(){
        loadConfig();
    }

    public static int getIconIndex(int skillId){
        return table[skillId][0];
    }

    public static int getStat1(int skillId){
        return table[skillId][1];
    }

    private void loadConfig(){
        String data = TextUtil.readAssetText("npc/sk_data.txt");
        // A missing or empty asset leaves the arrays as they were (null if never loaded) and only
        // prints a message.
        if (data != null && !data.equals("")){
            String[] strings = TextUtil.instance.splitString(data.trim(), "\r\n");
            // the first line is a header, so it gets no row
            table = new int[strings.length -1][11];
            // A file with only the header line gives arrays of length 0.
            names = new String[strings.length -1];
            descriptions = new String[strings.length -1];
            for(int i = 0; i < table.length; ++i) {
                // String.trim removes leading and trailing tabs and whitespace before the split.
                String[] data_desc = GameUtils.splitString(strings[i+1].trim(), "\t");
                // Fields are stored by position, so a line with fewer than 12 fields leaves its
                // later columns at 0. Example: in a line "name, 5, 0, …", field 1 (5) lands in
                // table[i][0], the icon index.
                for (int j=0; j< data_desc.length; j++){
                    switch (j){
                        case 0:
                            names[i] = data_desc[0];
                            break;
                        case 12:
                            descriptions[i] = data_desc[j];
                            break;
                        default:
                            // Every field from 1 to 11 must be a decimal integer, or
                            // Integer.parseInt throws NumberFormatException and loading stops
                            // partway through.
                            table[i][j-1] = Integer.parseInt(data_desc[j]);
                    }
                }
            }
        } else {
            System.out.println("文件/npc/sk_data.txt配置错误");
        }
    }

    public static int getStat2(int skillId){
        return table[skillId][2];
    }
    public static int getStat4(int skillId){
        return table[skillId][4];
    }
    public static int getStat5(int skillId){
        return table[skillId][5];
    }
    public static int getStat6(int skillId){
        return table[skillId][6];
    }
    public static int getStat7(int skillId){
        return table[skillId][7];
    }
    public static int getStat8(int skillId){
        return table[skillId][8];
    }
    public static int getStat9(int skillId){
        return table[skillId][9];
    }
    public static int getStat10(int skillId){ 
        return table[skillId][10];       
    }
    
    /**
     * Fixed mapping by skillId that does not read the loaded table. Ids 2 and 3 keep the
     * initial 1, and any id outside 0–35 gives 0.
     */
    public static int getSkillType(int skillId){
        // Starts at 1 so the shared case for ids 2 and 3 can just break; e.g. id 24 gives 8, id 27
        // gives 9 and id 33 gives 6.
        int SkillType = 1;
        switch (skillId){
            case 0:
                SkillType = 3;
                break;
            case 1:
                SkillType = 3;   
                break;
            case 2:
            case 3:
                break;
            case 4:
                SkillType = 2;   
                break;
            case 5:
                SkillType = 2;   
                break;
            case 6:
                SkillType = 0;   
                break;
            case 7:
                SkillType = 0;   
                break;
            case 8:
                SkillType = 4;   
                break;
            case 9:
                SkillType = 4;   
                break;
            case 10:
                SkillType = 4;   
                break;
            case 11:
                SkillType = 4;   
                break;
            case 12:
                SkillType = 4;   
                break;
            case 13:
                SkillType = 4;   
                break;
            case 14:
                SkillType = 5;   
                break;
            case 15:
                SkillType = 5; 
                break;
            case 16:
                SkillType = 5; 
                break;
            case 17:
                SkillType = 4; 
                break;
            case 18:
                SkillType = 4; 
                break;
            case 19:
                SkillType = 4; 
                break;
            case 20:
                SkillType = 4; 
                break;
            case 21:
                SkillType = 5;     
                break;
            case 22:
                SkillType = 5; 
                break;
            case 23:
                SkillType = 5;   
                break;
            case 24:
                SkillType = 8;   
                break;
            case 25:
                SkillType = 4;  
                break;
            case 26:
                SkillType = 7;   
                break;
            case 27:
                SkillType = 9;  
                break;
            case 28:
                SkillType = 5;  
                break;
            case 29:
                SkillType = 7;  
                break;
            case 30:
                SkillType = 4;  
                break;
            case 31:
                SkillType = 4;  
                break;
            case 32:
                SkillType = 4;  
                break;
            case 33:
                SkillType = 6;  
                break;
            case 34:                
                SkillType = 7;  
                break;
            case 35:                
                SkillType = 4;
                break;
            default:
                SkillType = 0;
        }
        return SkillType;        
    }
}
