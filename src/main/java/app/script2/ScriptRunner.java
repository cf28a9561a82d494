/*
 * Runs the scripts held in a ScriptData one step per touch. In search mode, onTouch hit-tests the
 * touch against script rectangles; selectScript moves the cursor to a script and switches to run
 * mode, after which each onTouch runs one step of executeCommand. Commands either send to the
 * ScriptListener and advance at once, or send once and hold their line until a later call sees a
 * condition such as a finished move, wait count, transition or dialog. Flags shared between
 * commands record which phase a line is in. reset, called by end, mapin and story, returns to
 * search mode and clears the static running flag.
 */
package app.script2;

import android.graphics.Canvas;

import app.dialog.DebugLog;
import app.dialog.GameOptions;
import app.script.MapController;
import com.app.ui.cg.GameScene;
import com.app.ui.cg.SceneTransition;
import com.core.GameCore;
import com.shop.ShopScreen;
import hud.Screen;

public class ScriptRunner {

	//常量
	//模式  查找  运行
	private final byte MODE_SEARCH = 0;
	/**
	 * MODE_SEARCH hit-tests touches against script rectangles and MODE_RUN sends each touch to
	 * executeCommand; selectScript enters run mode and reset returns to search mode.
	 */
	private final byte MODE_RUN = 1;
	//当前模式
	private byte mode = MODE_SEARCH;
	//事件列表
	public static final String[] COMMAND_NAMES = {"start","move","jumpup","jumpdown","jumpleft","jumpright","talk",
		"action","end","gotoxy","setplayerfocus","wait","setfocus","keypressed","keyreleased","attack","give"
	,"setxy","mapin","black","shake","lost","mission","fillblack","face","visible",
	"opensz","lockfocus","gamecg","moveup","movedown","moveleft","moveright","mapname","sysmessage","talkmessage","openmagic","setmagicxy"
	,"setblackbg","faceall","actionall","scrollxy","flash","battle","setdir","openmenu","setmission","visibleall","choose","setm2","mismap",
	"misxy","effbg","setxf","openplayer","misaction","hpmpall","removemoney","openware","story","dead","focusaction","mark","collopen","collblock"};
	
	/**
	 * Created only by initialize, so initialize must run before loadScript, selectScript, onTouch
	 * or draw.
	 */
	private ScriptData scriptData;
	/**
	 * Set through setListener and called directly by most commands, so it must be set before a
	 * script runs.
	 */
	private ScriptListener listener;
	
	/**
	 * Shared by move, moveup, movedown, moveleft, moveright and sysmessage: true means the next
	 * call records the start point or sends the message, and each of these commands sets it back
	 * to true as it advances.
	 */
	private boolean firstFrame = true;
	//当前水平起始位置
	private int startX = 0;
	//当前竖直起始
	private int startY=0;
	//是否准备
	private boolean ready = true;
	
	private int waitCount = 0;
	/**
	 * Used by talk only: true sends the talk command, false polls GameCore for the player's
	 * advance.
	 */
	private boolean commandSent = true;
	private boolean enabled = true;
	/**
	 * Shared send-then-wait flag for most two-phase commands: true means the next call sends,
	 * false means it waits. Each command sets it true again as it advances, so the next line
	 * starts with a send.
	 */
	private boolean actionSent = true;
	//静止帧数
	private int waitFrames = 0;
	
	/**
	 * Coordinates of the latest onTouch call, stored before dispatch; the drag commands compare
	 * them with startX and startY.
	 */
	private int touchX;
	private int touchY;
	
	private boolean locked = true;
	private int tick = 0;
	
	/**
	 * Static, so shared by all runners: the start command sets it and reset clears it.
	 */
	private static boolean running = false;
	
	public static boolean isRunning(){
		return running; 
	}
	
	
	/**
	 * Returns to search mode with every step flag at its start value; ScriptData's cursor is left
	 * where it is.
	 */
	private void reset(){
		firstFrame = true;
		startX = 0;
		startY = 0;
		ready = true;
		waitCount = 0;
		commandSent = true;
		enabled = true;
		actionSent = true;
		waitFrames = 0;
		locked = true;
		tick = 0;
		mode = MODE_SEARCH;
		running = false;
	}
	
	private void onScriptHit(int scriptId){
	}
	/**
	@指令-----参数
	wait :时间（帧数）*/
	private void executeCommand(){
		
		// Runs one step of the current line per call. A command either finishes and advances on
		// that call or holds its line for a later call to recheck; nothing loops here, so every
		// wait lasts until the next onTouch.
		switch(scriptData.getCommandId()){
		case 0:
			DebugLog.logLine("start");
			// Marks this script done so findScript skips it and sets running; actionSent is set
			// true so the next waiting command starts by sending.
			listener.onCommand(0,0,0);
			scriptData.scriptDone[scriptData.currentScript] = true;
			running = true;
			actionSent = true;
			scriptData.nextLine();
		break;
		case 1:
			// Drag command: the first call records startX, and later calls compare |touchX -
			// startX| with |arg|. E.g. arg -40, startX 200, touchX 150: 50 >= 40, so it reports p2
			// 0 and advances; short of that, it reports p2 1 on each call.
			if(firstFrame){
				 startX = touchX;
				 firstFrame = false;
				}
			else{
				if(Math.abs(touchX - startX)>=Math.abs(scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0])){
					listener.onCommand(1,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
					DebugLog.logLine("进入下一个动作");
					firstFrame = true;
					scriptData.nextLine();
				}
				else{
					listener.onCommand(1,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}	
			}
		break;
		case 2:
			// jumpup, jumpdown, jumpleft and jumpright only advance.
			scriptData.nextLine();
		break;
		case 3:
			scriptData.nextLine();
		break;
		case 4:
			scriptData.nextLine();
		break;
		case 5:
			scriptData.nextLine();
		break;
		case 6:
			// Sends the talk once, then holds the line until GameCore.instance.canAdvance() is
			// true, calling markAdvanced before moving on.
			if(commandSent){
				commandSent = false;
				listener.onCommand(6,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{	
				if(GameCore.instance.canAdvance()){
					GameCore.instance.markAdvanced();
					scriptData.nextLine();
					commandSent = true;
				}
			}
		break;
		case 7:
			// action sends and advances in the same call, with no wait.
			listener.onCommand(7,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 8:
			// reset runs first, so running is already false and the mode is search when the
			// listener receives end; the cursor still advances afterwards.
			reset();
			listener.onCommand(8,0,0);
			scriptData.nextLine();
		break;
		case 9:
			// Sends both target arguments, then holds the line until MapController.isMoveDone().
			if(actionSent){
				actionSent = false;
				listener.onCommand(9,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			}
			else{
				if(MapController.isMoveDone()){
					actionSent = true;
					scriptData.nextLine();
				}
			}
		break;
		case 10:
			// setplayerfocus, and setfocus in case 12, wait for MapController.isFinished() after
			// sending.
			if(actionSent){
				actionSent = false;
				listener.onCommand(10,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				if(MapController.isFinished()){
					actionSent = true;
					scriptData.nextLine();
				}
			}
		break;
		case 11:
			// The first call loads the count. Each later call tests the count before decrementing
			// it and advances once the tested value is below zero. E.g. arg 2: later calls test 2,
			// 1, 0 and -1, so the line advances on the fourth call after the one that loaded it.
			if(actionSent){
				actionSent = false;
				waitFrames = scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0];
			}
			else{
				if(waitFrames-- < 0){
					actionSent = true;
					scriptData.nextLine();
				}
			}
		break;
		case 12:
			if(actionSent){
				actionSent = false;
				listener.onCommand(12,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				if(MapController.isFinished()){
					actionSent = true;
					scriptData.nextLine();
				}
			}
		break;
		case 13:
			// keypressed, keyreleased and cases 16, 17, 20 to 24 and 46 send on one call and
			// advance on the next, whatever happens in between.
			if(actionSent){
				actionSent = false;
				listener.onCommand(13,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		case 14:
			if(actionSent){
				actionSent = false;
				listener.onCommand(14,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		case 15:
			// attack only advances.
			scriptData.nextLine();
		break;
		case 16:
			if(actionSent){
				actionSent = false;
				listener.onCommand(16,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				}
				else{
					actionSent = true;
					scriptData.nextLine();
				}
		break;
		case 17:
			if(actionSent){
				actionSent = false;
				listener.onCommand(17,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				}
				else{
					actionSent = true;
					scriptData.nextLine();
				}
		break;
		case 18:
			// mapin resets before sending its argument, as end does.
			reset();
			listener.onCommand(18,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
			scriptData.nextLine();
		break;
		case 19:
			// Starts a SceneTransition with the argument, then holds the line until it stops
			// transitioning.
			if(actionSent){
				actionSent = false;
				SceneTransition.setTransition(this.scriptData.commandArgs[this.scriptData.currentScript][scriptData.currentLine][0]);
			}
			else{
				if(!SceneTransition.isTransitioning()){
						actionSent = true;
						scriptData.nextLine();
				}
			}
		break;
		
		//震动
		case 20:
			if(actionSent){
				actionSent = false;
				// The same argument drives both the vertical and the horizontal shake.
				SceneTransition.shakeY(this.scriptData.commandArgs[this.scriptData.currentScript][scriptData.currentLine][0]);
				SceneTransition.shakeX(this.scriptData.commandArgs[this.scriptData.currentScript][scriptData.currentLine][0]);
			}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		
		case 21:
			if(actionSent){
				actionSent = false;
				listener.onCommand(21,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		case 22:
			if(actionSent){
				actionSent = false;
				listener.onCommand(22,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}
				else{
					actionSent = true;
					scriptData.nextLine();
				}
		
		
		break;
		case 23:
			if(actionSent){
				actionSent = false;
				listener.onCommand(23,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		case 24:
			if(actionSent){
				actionSent = false;
				listener.onCommand(24,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				}
			else{
				actionSent = true;
				scriptData.nextLine();
			}
		break;
		case 25:
			// visible, opensz, lockfocus and the other single-call commands below send and advance
			// in the same call.
			listener.onCommand(25,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 26:
			listener.onCommand(26,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 27:
			listener.onCommand(27,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 28:
			// gamecg: after sending, the line holds while GameCore's popupPanel is showing.
			if(actionSent){
				actionSent = false;
				listener.onCommand(28,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
				}
				else{
					if(GameCore.instance.popupPanel.isShowing()){
						return;
					}
					// With argument 3 and ShopScreen.purchaseDone false, each call here starts
					// single billing again and the line stays put; it advances once the purchase
					// is done or for any other argument.
					if(scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0]==3 && ShopScreen.purchaseDone==false){
						GameCore.instance.shopScreen.startSingleBilling();
					}else{
						actionSent = true;
						scriptData.nextLine();
					}
				}
		break;
		case 29:
			// moveup advances once the touch is at least arg above the start, e.g. startY 500,
			// touchY 440, arg 50 gives 60 >= 50. Unlike move, the sign of the difference matters
			// here and in the three cases after.
			if(firstFrame){
				 startY = touchY;
				 firstFrame = false;
				}
			else{
				if((startY - touchY)  >= scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0]){
					listener.onCommand(29,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
					DebugLog.logLine("进入下一个动作");
					firstFrame = true;
					scriptData.nextLine();
				}
				else{
					listener.onCommand(29,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}	
			}
		
		break;
		case 30:
			// movedown measures touchY - startY, the reverse of moveup.
			if(firstFrame){
				 startY = touchY;
				 firstFrame = false;
				}
			else{
				if((touchY -  startY)  >= scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0]){
					listener.onCommand(30,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
					DebugLog.logLine("进入下一个动作");
					firstFrame = true;
					scriptData.nextLine();
				}
				else{
					listener.onCommand(30,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}	
			}
		break;
		case 31:
			// moveleft measures startX - touchX; moveright in case 32 measures the reverse.
			if(firstFrame){
				 startX = touchX;
				 firstFrame = false;
				}
			else{
				if((startX -  touchX)  >= scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0]){
					listener.onCommand(31,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
					DebugLog.logLine("进入下一个动作");
					firstFrame = true;
					scriptData.nextLine();
				}
				else{
					listener.onCommand(31,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}	
			}
		break;
		case 32:
			if(firstFrame){
				 startX = touchX;
				 firstFrame = false;
				}
			else{
				if((touchX-  startX)  >= scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0]){
					listener.onCommand(32,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
					DebugLog.logLine("进入下一个动作");
					firstFrame = true;
					scriptData.nextLine();
				}
				else{
					listener.onCommand(32,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}	
			}
		break;
		case 33:
			listener.onCommand(33,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 34://系统提示
		
			// Reuses firstFrame as the sent flag. Advances once the HUD message is gone, that is
			// once a tap has closed its last page (GameScene.onTouch).
			if(firstFrame){
				startX = touchX;
				firstFrame = false;
				listener.onCommand(34,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			}
			else{
				if(!Screen.messageActive){
					firstFrame = true;
					scriptData.nextLine();
				}
			}
		break;
		case 35://讯道提示
			// talkmessage holds the line until Screen.getTextPhase() returns 0.
			if(actionSent){
				actionSent = false;
				listener.onCommand(35,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
				}
				else{
					if(Screen.getTextPhase()==0){
						actionSent = true;
						scriptData.nextLine();
					}
				}
		break;
		case 36:
			listener.onCommand(36,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 37:
			listener.onCommand(37, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 38:
			// setblackbg only advances, as do flash, battle, choose, effbg and removemoney below.
			scriptData.nextLine();
		break;
		case 39:
			listener.onCommand(39, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 40:
			listener.onCommand(40, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 41:
			// scrollxy waits on MapController.isMoveDone(), as gotoxy does.
			if(actionSent){
				actionSent = false;
				listener.onCommand(41,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			}
			else{
				if(MapController.isMoveDone()){
					actionSent = true;
					scriptData.nextLine();
				}
			}
		break;
		case 42:
			
			scriptData.nextLine();
		break;
		case 43:
			
			scriptData.nextLine();
		break;
		case 44:
			listener.onCommand(44,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 45:
			// openmenu: after sending, it advances only on a call where GameScene.mode is not 3,
			// and sets the mode to 3 then; while the mode is already 3, the line holds.
			if(actionSent){
				actionSent = false;
				listener.onCommand(45,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
				}
				else{
					if(GameScene.mode!=3){
					GameScene.mode = 3;
					actionSent = true;
					scriptData.nextLine();
					}
				}
		break;
		case 46:
			if(actionSent){
				actionSent = false;
				listener.onCommand(46,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
						scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				}
			else{
				actionSent = true;
				scriptData.nextLine();
			}	
		break;
		case 47:
		listener.onCommand(47,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
				scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
		scriptData.nextLine();
		break;
		case 48:
			scriptData.nextLine();
		break;
		case 49:
			listener.onCommand(49, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
				scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 50:
			listener.onCommand(50,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],1);
			scriptData.nextLine();
		break;
		case 51:
			listener.onCommand(51, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 52:
			scriptData.nextLine();
			break;
		case 53:
			listener.onCommand(53, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
				scriptData.nextLine();
		break;
		case 54:
			listener.onCommand(54, scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 55:
			listener.onCommand(55,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
			scriptData.nextLine();
		break;
		case 56:
			listener.onCommand(56,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
			scriptData.nextLine();
		break;
		case 57:
			scriptData.nextLine();
		break;
		case 58:
			listener.onCommand(58,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 59:
			// story resets before sending its argument, as end and mapin do.
			reset();
			listener.onCommand(59,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
			scriptData.nextLine();
		break;
		case 60:
			listener.onCommand(60,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],0);
			scriptData.nextLine();
		break;
		case 61:
			listener.onCommand(61,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 62:
			DebugLog.logLine("mark");
			listener.onCommand(62,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 63:
			DebugLog.logLine("collopen");
			listener.onCommand(63,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		case 64:
			DebugLog.logLine("collblock");
			listener.onCommand(64,scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][0],
					scriptData.commandArgs[scriptData.currentScript][scriptData.currentLine][1]);
			scriptData.nextLine();
		break;
		// Unmatched ids, including -100 for "//" and unreadable lines, just advance.
		default:
			scriptData.nextLine();
		}
	}
	
	/**
	 * Creates the data holder on first use and clears the runner state; call before loadScript.
	 */
	public void initialize(){
		if(scriptData==null){
			scriptData = new ScriptData();
		}
		scriptData.release();
		reset();
	}
	
	public void selectScript(int scriptId){
		if(scriptData.loaded){
			scriptData.currentScript = scriptId;
			scriptData.currentLine = 0;
			this.mode = MODE_RUN;
		}
	}
	
	/**
	 * Stores the touch, then does one step: a hit test in search mode or one executeCommand in run
	 * mode, so commands progress only as touches arrive.
	 */
	public void onTouch(int x,int y){
		if(scriptData.loaded){
			this.touchX = x;
			this.touchY = y;
		    switch(mode){
		    case MODE_SEARCH:
		    	// A hit only reaches onScriptHit; entering run mode takes a call to selectScript.
		    	if(scriptData.findScript(touchX, touchY)!=-1){
		    		onScriptHit(scriptData.findScript(touchX, touchY));
		    	}
		    	break;
		    case MODE_RUN:
		    	executeCommand();
		    break;
		    }
		}
	}
	
	/**
	 * Draws the script rectangles only while GameOptions.paused is true.
	 */
	public void draw(Canvas canvas ,int mapX,int mapY){
		if(GameOptions.paused){
			scriptData.drawScripts(canvas, mapX, mapY);
		}
		
	}
	
	public void setListener(ScriptListener listener){
		this.listener = listener;
	}
	
	
	/**
	 * Replaces the current scripts; the format is the one ScriptData.load parses.
	 */
	public void loadScript(String scriptStrings){
		scriptData.load(scriptStrings);
	}
	
}
