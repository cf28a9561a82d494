/*
 * Parses dialog text into event rows and text lines and answers lookups for DialogPlayer. The part
 * before '&' holds event rows of nine '|' integers: columns 2 to 5 a rectangle, 6 a type, 7 the
 * first text id and 8 a column DialogPlayer reads at the end. The part after holds text lines with
 * four layout numbers followed by the text.
 */
package app.ui;

import app.dialog.GameUtils;
import app.dialog.TextUtil;

public class DialogData {

	private int[][] events;
	private String[] texts;
	private short[][] layouts;
	
	//数据是否已加载
	public boolean loaded = false;
	
	DialogData(){
		
	}
	
	public int findHit(int touchX,int touchY){
		return findHitOfType(1, touchX, touchY);
	}
	
	/**
	 * Returns the first event of the given type whose rectangle holds the touch, or -1; findHit
	 * asks for type 1.
	 */
	public int findHitOfType(int type,int touchX,int touchY){
		if(events == null){
			return -1;
		}
		for(int i=0;i<events.length;i++){
			if(events[i][6]!=type){
				continue;
			}
			if(GameUtils.isInRect(touchX, touchY, events[i][2],events[i][3], events[i][4],events[i][5])){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * This getter and the others below return null or -1 while nothing is loaded.
	 */
	public String getText(int id){
		return loaded?texts[id]:null;
	}
	
	public void load(String strDat){
		loaded = true;
		if(strDat==null||strDat.equals("")||strDat.equals("null")){
			texts = null;
			layouts = null;
			events = null;
			loaded = false;
			System.out.println("当前没有对话");
			return ;
		}
		String[] eventStrings,textStrings;
		String[] datStrings;
		
		datStrings = TextUtil.instance.splitString(strDat.trim(), "&");
		
		//事件
		eventStrings = TextUtil.instance.splitString(datStrings[0].trim(), "\r\n");
		//文本
		textStrings = TextUtil.instance.splitString(datStrings[1].trim(), "\r\n");
		
		
		events = new int[eventStrings.length][9];
		for(int i=0;i<events.length;i++){
			String[] rowStrings = TextUtil.instance.splitString(eventStrings[i].trim(), "|");
			for(int j=0;j<events[i].length;j++){
				events[i][j] = Integer.parseInt(rowStrings[j]);	
			}
		}
		texts = new String[textStrings.length];
		layouts =  new short[textStrings.length][4];
		for(int i=0;i<texts.length;i++){
			String[] rowStrings = TextUtil.instance.splitString(textStrings[i].trim(), "|");
			for(int j=0;j<layouts[i].length;j++){
				layouts[i][j] = (short) Integer.parseInt(rowStrings[j].trim());
			}
			// The text is the last '|' field, e.g. "0|12|5|40|Hello" gives layout {0,12,5,40} and
			// the text Hello; layout [2] names the next text id, and -1 ends the dialog.
			texts[i] = rowStrings[rowStrings.length-1].trim();
		}
	}
	
	public int getNextId(int id){
		return loaded?events[id][7]:-1;
	}
	
	public short[] getLayout(int id){
		return loaded?layouts[id]:null;
	}
	
	public int[] getEvent(int id){
		return loaded?events[id]:null;
	}
}
