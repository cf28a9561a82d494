/*
 * Parses one scene's script text into touch rectangles and numbered command lines, then serves as
 * the cursor that ScriptRunner steps through. load splits the text at '&' into a part with one
 * rectangle row per script and a part with one '@'-separated command block per script, paired by
 * position. Each command line becomes a name, an id taken from its position in
 * ScriptRunner.COMMAND_NAMES, and integer arguments. findScript hit-tests touches against scripts
 * not yet marked done. getCommandId and nextLine read and move the shared
 * currentScript/currentLine cursor that ScriptRunner sets and reads directly.
 */
package app.script2;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.dialog.DebugLog;
import app.dialog.GameUtils;
import app.dialog.TextUtil;
import app.script.MapController;

public class ScriptData {
	//新数据
	//事件区域坐标
	private int[][] scriptRects;
	//事件名称
	private String[][] commandNames;
	//事件id
	private int[][] commandIds;
	//事件参数
	public int[][][] commandArgs;
	//事件当前编号
	public int  currentScript = 0;
	//事件当前行数
	public int  currentLine = 0;
	
	/**
	 * True only after load received non-empty text; ScriptRunner's selectScript and onTouch do
	 * nothing while it is false.
	 */
	public boolean loaded;
	
	//事件是否完成
	public boolean[] scriptDone;
	
	/**
	 * Returns the index of the first script not marked done whose rectangle holds the touch, or -1
	 * when nothing is loaded or nothing matches; once the start command marks a script done, it
	 * cannot be hit again until the next load.
	 */
	public int findScript(int touchX,int touchY){
		if(scriptRects == null){
			return -1;
		}
		for(int i=0;i<scriptRects.length;i++){
			if(scriptDone[i]){
				continue;
			}
			if(GameUtils.isInRect(touchX, touchY, scriptRects[i][0],scriptRects[i][1],scriptRects[i][2],scriptRects[i][3])){
				return i;
			}
			
		}
		return -1;
	}
	
	public void release(){
		
	}
	
	public void drawScripts(Canvas canvas,int offsetX,int offsetY){
		Paint paint = new Paint();
		paint.setColor(0xff00ff00);
		if(scriptRects == null){
			return;
		}
		// Converts map position to screen by adding the offset and subtracting both MapController
		// offsets, e.g. x 100, offsetX 10, mapOffsetX 50, viewOffsetX 5 gives a left edge of 55;
		// the far edges add width [2] and height [3].
		for(int i=0;i<scriptRects.length;i++){
			canvas.drawRect(scriptRects[i][0]+offsetX - MapController.mapOffsetX-MapController.viewOffsetX, scriptRects[i][1]+offsetY - MapController.mapOffsetY-MapController.viewOffsetY
					,scriptRects[i][0]+scriptRects[i][2]+offsetX - MapController.mapOffsetX-MapController.viewOffsetX, scriptRects[i][1]+scriptRects[i][3]+offsetY - MapController.mapOffsetY-MapController.viewOffsetY, paint);
		}
	}
	

	public void load(String  strDat){
		// The cursor is reset and old tables are dropped before parsing, so an empty load leaves
		// no previous scene's scripts to hit-test.
		loaded = true;
		currentScript = 0;
		currentLine = 0;
		scriptRects = null;
		commandNames = null;
		commandArgs = null;
		scriptDone = null;
		// Empty text or the literal "null" counts as no scripts: loaded goes back to false and the
		// tables stay null.
		if(strDat==null||strDat.equals("")||strDat.equals("null")){
			loaded = false;
			System.out.println("当前没有脚本");
			return;
		}
		String[] eventStrings,effectStrings;
		String[] datStrings;
		datStrings = TextUtil.instance.splitString(strDat.trim(),"&");
		DebugLog.logLine("脚本数据拆分成功");
		eventStrings = TextUtil.instance.splitString(datStrings[0].trim(), "\r\n");
		DebugLog.logLine("数据框拆分成功");
		effectStrings = TextUtil.instance.splitString(datStrings[1].trim(), "@");
		DebugLog.logLine("数据内容拆分成功");
		
		
		// Each rectangle row has four '|' fields: x, y, width, height. A row that is short or not
		// numeric throws out of load, because only command lines are caught below.
		scriptRects = new int[eventStrings.length][4];
		
		DebugLog.logLine("当前场景存在"+eventStrings.length+"条脚本");
		
		for(int i=0;i<scriptRects.length;i++){
			String[] rowStrings = TextUtil.instance.splitString(eventStrings[i].trim(), "|");
			for(int j=0;j<scriptRects[i].length;j++){
				scriptRects[i][j] = Integer.parseInt(rowStrings[j]);	
			}
			
		}
		
		// The command tables are sized by the rectangle count, so part 1 needs at least one block
		// per rectangle; any extra blocks are never read.
		commandArgs = new int[scriptRects.length][][];
		commandNames = new String[scriptRects.length][];
		commandIds = new int[scriptRects.length][];
		scriptDone = new boolean[scriptRects.length];
		
		for(int i=0;i<scriptDone.length;i++){
			scriptDone[i] = false;
		}
		
		for(int i=0;i<scriptRects.length;i++){
			//每一行脚本内容
			
			String[] rowStrings = TextUtil.instance.splitString(effectStrings[i].trim(),"\r\n");
			commandArgs[i] = new int[rowStrings.length][];
			commandNames[i] = new String[rowStrings.length];
			commandIds[i] = new int[rowStrings.length];
			for(int j=0;j<rowStrings.length;j++){
				try{
					// A command line is name:args, e.g. "setxy:5,7" gives the name setxy, the
					// arguments {5,7} and the id 17, its position in COMMAND_NAMES.
					String[] parts = TextUtil.instance.splitString(rowStrings[j].trim(), ":");
					commandNames[i][j] = parts[0].trim();
					// A "//" line keeps one zero argument so code that reads argument 0 still
					// finds an array; id -100 falls to ScriptRunner's default case, which only
					// advances.
					if(commandNames[i][j].equals("//")){
						commandArgs[i][j] = new int[1];
						commandArgs[i][j][0] = 0;
						commandIds[i][j] = -100;
						continue;
					}
					String[] args = TextUtil.instance.splitString(parts[1].trim(), ",");
					commandArgs[i][j] = new int[args.length];
					for(int k=0;k<commandArgs[i][j].length;k++){
						commandArgs[i][j][k] = Integer.parseInt(args[k].trim());
					}	
				
					// Ids are positions in COMMAND_NAMES, and ScriptRunner's switch cases use the
					// same numbers, so reordering that array changes which case each name runs.
					for(int k=0;k<ScriptRunner.COMMAND_NAMES.length;k++){
						if(commandNames[i][j].equals(ScriptRunner.COMMAND_NAMES[k])){
							commandIds[i][j] = k;
						}
					}
				}catch(Exception e){
					System.out.println("--------===========脚本代码:"+rowStrings[j]+"错误");
					// A line that cannot be read is skipped like a "//" line.
					commandArgs[i][j] = new int[1];
					commandIds[i][j] = -100;
				}
			}
		}
		// Logs every parsed rectangle and every line with its id and arguments.
		if(scriptRects!=null){
			for(int i=0;i<scriptRects.length;i++){
				DebugLog.logLine("事件编号 "+i+" : x_ "+scriptRects[i][0]+" y_"+scriptRects[i][1] +" w_ "+scriptRects[i][2] +" h_ "+scriptRects[i][3]);
				DebugLog.logLine("事件内容:");
				for(int j=0;j<commandNames[i].length;j++){
					DebugLog.logText(commandNames[i][j]+" : "+commandIds[i][j] +" _ ");
					for(int k=0;k<commandArgs[i][j].length;k++){
						DebugLog.logInt(commandArgs[i][j][k]);
					}
				}
			}
		}
	}
	
	/**
	 * Needs tables filled by load and a cursor in range; selectScript sets currentScript without
	 * checking it.
	 */
	public int getCommandId(){
		return commandIds[currentScript][currentLine];
	}
	
	/**
	 * Stops at the last line: with 3 lines, currentLine stays 2, so ScriptRunner runs the last
	 * command again on each later touch until the cursor is moved from outside.
	 */
	public void nextLine(){
		if(currentLine<(commandArgs[currentScript].length-1)){
		currentLine++;
		}
	}

}
