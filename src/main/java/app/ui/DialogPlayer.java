/*
 * Plays dialogs from DialogData through a DialogBox as a three-state machine driven by update.
 * While idle, it hit-tests the stored touch against type-1 events and starts one unless its flag
 * slot blocks it. While running, it feeds the box and follows each line's next-id chain until -1,
 * then resumes the scene. It then stays done for 101 updates before going idle again. beginDialog
 * pauses the scene and the end of a chain resumes it.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.dialog.DebugLog;
import app.dialog.DialogBox;
import com.core.GameCore;

public class DialogPlayer {
	
	DialogBox dialogBox;
	
	DialogData data;
	
	//事件编号
	int dialogId;
	//事件行数据
	int[]  rowData;
	//新文本id编号
	int lineId;
	//信息框
	short[] boxLayout; 
	//新文本
	String text;
	
	private final byte STATE_IDLE = 0;
	private final byte STATE_RUNNING = 1;
	private final byte STATE_DONE = 2;
	
	private   byte doneFrames=0;
	private byte state = STATE_IDLE;
	
	//触屏事件
	private int touchX=0;
	private int touchY=0;
	
	int chapter = 0;
	//触碰命中的i
	int  hitIndex = 0;
	
	
	/**
	 * One byte per event slot, indexed chapter*100 + event row, e.g. chapter 2, row 3 gives slot
	 * 203: 0 lets the event start and -1 blocks it.
	 */
	public byte[] eventFlags = new byte[9999];
	public int flagIndex=0;
	
	public DialogPlayer self = this;

	public DialogPlayer(){
		clearFlags();
	}

	/**
	 * Needs loaded data: the first text id comes from column 7 of the event row, and the box uses
	 * the fixed area 0, 335, 800 by 145 with layout values 1 and 3.
	 */
	private void beginDialog(int eventIndex){
		DebugLog.logLine("执行对话: "+eventIndex);
		GameCore.instance.pauseScene();
		state = STATE_RUNNING;
		dialogId = eventIndex;
		rowData = data.getEvent(dialogId);
		lineId = data.getNextId(dialogId);
		text = data.getText(lineId);
		boxLayout = data.getLayout(lineId);
		dialogBox.show(30,text, boxLayout[1], boxLayout[3], 0, 335, 800,145);
	}

	
	private void tryStartDialog(){
		//对话状态
        if(data.loaded){
        	//取出碰撞块子
  			hitIndex = data.findHit(touchX, touchY);
  				switch(hitIndex)
  				{
  				case -1:
  				break;
  				default:
  					flagIndex = chapter*100+hitIndex;
  					// Flag values other than 0 and -1 also leave the event unstarted.
  					switch(eventFlags[flagIndex]){
  					case 0:
  						beginDialog(data.findHit(touchX, touchY));
  					break;	
  					case -1:
  					break;
					}
					break;
  				}
		}
	}
	
	private void updateRunning(){
		// Nothing happens until the box reports state 5; then layout [2] of the current line
		// either ends the dialog at -1 or names the next line.
		if(dialogBox.getState() == 5){
			boolean done = boxLayout[2]==-1;
			if(done){
				 DebugLog.logLine("结束运行");
				
				switch(rowData[8]){
				case 0:
					// A one-shot event (column 8 is 0) blocks its own slot, the one tryStartDialog
					// reads: chapter*100 plus its row index.
					eventFlags[chapter*100+dialogId]= -1;
					break;
				}
				
				GameCore.instance.resumeScene();
				state = STATE_DONE;
				return;
			}
			lineId = boxLayout[2];
			text = data.getText(lineId);
			boxLayout = data.getLayout(lineId);
			dialogBox.show(30,text, boxLayout[1], boxLayout[3], 0, 335, 800,145);
		}
	}

	public void init(){
		if(dialogBox==null){
			dialogBox = new DialogBox();
		}
		if(data==null){
			data = new DialogData();
		}
		// Each level load starts with every event open again, also when the same level is retried.
		clearFlags();
	}
	
	/**
	 * Starts the given event directly, skipping the hit test and the flags; data must be loaded.
	 */
	public void startDialog(int eventId){
		beginDialog(eventId);
	}
	
	public void setTouch(int touchX,int touchY){
		this.touchX =  touchX;
		this.touchY = touchY;
	}
	
	public void draw(Canvas canvas){
		if(state == STATE_IDLE){
			return ;
		}
		if(data.loaded){
			dialogBox.draw(canvas);
		}
	}
	
	public void handleTouch(MotionEvent e){
		dialogBox.onTouch(e);
	}
	
	public void  loadData(String data){
		this.data.load(data);
	}
	
	private void clearFlags(){
		for(int i=0;i<eventFlags.length;i++){
			eventFlags[i]=0;
		}
	}
	
	public void update(){
		switch(state){
		case STATE_IDLE:
			tryStartDialog();
		break;
		case STATE_RUNNING:
			if(data.loaded){
				dialogBox.update(3);
				updateRunning();
			}
		break;
		case STATE_DONE:
			// doneFrames counts from 0 to 100, so the state stays done for 101 updates; a
			// repeatable event still under the stored touch can start only after that.
			if(doneFrames<100){
				doneFrames++;
			}
			else{
				doneFrames=0;
				state = STATE_IDLE;
			}
		break;
		}
	}
	
	//按键加速
	public void setSpeed(int key){
		dialogBox.onKey(key);
	}
	
	/**
	 * True in the done state as well as in idle.
	 */
	public boolean isIdle(){
		return state != STATE_RUNNING;
	}
	
}
