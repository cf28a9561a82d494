/*
 * In-app shop screen and billing callback, with state selecting the mode: -1 before first use, 0
 * for the item list opened by enter, and 1 or 2 for direct billing requests that skip the list.
 * While the static shopOpen is set, GameCore routes every touch here and calls updateButtons each
 * frame. updateButtons turns a finished yes press into a billing request and a finished back press
 * into closing the shop. Billing results come back through the BillingCallback methods, which
 * grant items or close the shop according to the result string. loadAssets must run before any
 * touch or draw, and enter must run before the list is drawn.
 */
package com.shop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.api.GameInterface.BillingCallback;

import app.dialog.GameOptions;
import bag.BagStore;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.app.ui.cg.GameScene;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.example.chzb_hd_yd.MainActivity;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

public class ShopScreen implements BillingCallback{
	public static boolean shopOpen=false;
	public static boolean purchaseDone=false;
	
	private Bitmap background, itemImages[];
	private RectF itemBounds[];
	private Sprite sprite,coinSprite;
	private ScaleButton yesButton,backButton;
	
	/**
	 * Index into itemCodes, itemImages and itemBounds; enter sets it to 0, and a tap on an item
	 * slot changes it.
	 */
	private int state = -1;
	private int selectedIndex = -1;
	
	private String singleCode="000";
	private String subscribeCode="001";
	/**
	 * Slot i bills itemCodes[i]; the order is not ascending, so slot 2 bills "005" and slot 3
	 * bills "004".
	 */
	private String itemCodes[]={"002","003","005","004","006"};	
	
	private void requestBilling(){
		// State 0 bills the selected slot's code, state 1 the single code and state 2 the
		// subscription code; the third argument is false only for state 1.
		switch(state){
		case 0:
			GameInterface.doBilling(MainActivity.instance, true,true, itemCodes[selectedIndex], this);
			break;
			
		case 1:
			GameInterface.doBilling(MainActivity.instance, true,false, singleCode, this);
			break;
		
		case 2:
			GameInterface.doBilling(MainActivity.instance, true,true, subscribeCode, this);
			break;
		}
	}
	
	public void loadAssets(){
		if (sprite == null){
			sprite = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
		}
		if (coinSprite == null){
			coinSprite = new Sprite("/shop/jbh.sprite", "/shop/jbh.png");
		}
		
		if(yesButton==null){
			Bitmap yesImage=BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
			// Yes sits at the bottom-left corner and back at the bottom-right corner of the 800 by
			// 480 layout.
			yesButton=new ScaleButton(yesImage,0, 480-yesImage.getHeight());
			yesButton.setPressSound(0);
			
			Bitmap backImage=BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			backButton=new ScaleButton(backImage,800-backImage.getWidth(),480-backImage.getHeight());
			backButton.setPressSound(0);
		}
		// Five 80 by 80 slots spaced 103 apart: slot 0 spans x 83 to 163 and slot 4 spans x 495 to
		// 575, all at y 130 to 210.
		if(itemBounds==null){
			itemBounds=new RectF[5];
			for(int i=0;i<5;i++){
				itemBounds[i]=new RectF(103*i+83,130,103*i+163,210);				
			}
		}
	}
	
	public void onTouch(MotionEvent event){
		if(shopOpen&&event.getAction()==MotionEvent.ACTION_DOWN){
			float x=event.getX()/GameOptions.scaleX;
			float y=event.getY()/GameOptions.scaleY;
			
			// Only list mode takes touches; in billing states 1 and 2, taps do nothing.
			switch(state){
			case 0:
				if(yesButton.containsPoint(x, y)){
					yesButton.start();
				}else if(backButton.containsPoint(x, y)){
					backButton.start();
				}else for(int i=0;i<itemBounds.length;i++){
					if(itemBounds[i].contains(x, y)){
						selectedIndex=i;
						SoundManager.playSound(1);
					}
				}
				break;			
			}
		}
	}
	
	public void draw(RenderContext glContext,Paint paint, Canvas canvas, int width, int height){
		if(shopOpen){
			switch(state){
			case 0:
				canvas.drawBitmap(background,0,0,paint);
				canvas.drawBitmap(itemImages[selectedIndex], 123,250,paint);				
				
				if (sprite != null) {
					// The marker is drawn at the slot's horizontal centre, 103 * index + 123, for
					// example 329 for slot 2.
					sprite.draw(glContext, 123+selectedIndex*103, 169);
					sprite.update();
				}
				yesButton.draw(canvas);
				backButton.draw(canvas);
				
				switch(selectedIndex){
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				}
				break;
			}
		}
	}

	public void drawEffects(RenderContext glContext, Paint paint, Canvas canvas, int width,int height){
		// width and height are used as the coin sprite's position, not as a size.
		coinSprite.draw(glContext, width, height);
		coinSprite.update();
	}
	
	public void handleBillingFailure(String result){
		// Failure and cancel share this handler. Result "000" closes the shop and also starts the
		// loading screen with arguments 1 and -1, "001" only closes it, and any other string
		// leaves the shop as it is.
		if (result.equals("000")) {
			shopOpen=false;
			LoadingScreen.start2(1, -1);
		} else if (result.equals("001")) {
			shopOpen=false;
		}
	}
	
	public void handleBillingSuccess(String result){
		// Item codes add to the bag but keep the shop open; only "000" and "001" close it, and
		// "000" also sets purchaseDone and saves.
		if (result.equals("000")) {
			purchaseDone=true;
			shopOpen=false;
			GameCore.instance.saveManager.saveMenu();
		} else if (result.equals("001")) {
			GameScene.instance.world.entityManager.reset();
			shopOpen=false;
		}else if (result.equals("002")) {
			BagStore.addTotal(20000);
		}else if (result.equals("003")) {
			GameCore.instance.bagStore.addToCategory(1, 10, 1);
		}else if (result.equals("005")) {
			GameCore.instance.bagStore.addToCategory(3, 15, 1);
		}else if (result.equals("004")) {
			GameCore.instance.bagStore.addToCategory(2, 5, 1);
		}else if (result.equals("006")) {
			GameCore.instance.bagStore.addToCategory(0, 7, 10);
		}
	}
	
	public void enter(){
		// The list background is loaded only when switching into state 0 from another state, so
		// reopening the list reuses it.
		if(state!=0){
			state=0;
			background=BitmapLoader.loadAssetBitmap("shop/list.jpg");
		}
		selectedIndex=0;
		
		if(itemImages==null){
			itemImages=new Bitmap[5];
			for(int i=0;i<itemImages.length;i++){
				// Item images load once, from shop/zi1.png to shop/zi5.png for slots 0 to 4.
				itemImages[i]=BitmapLoader.loadAssetBitmap("shop/zi"+(i+1)+".png");
			}
		}
		shopOpen=true;
	}
	
	public void startSingleBilling(){
		// Ignored while the shop is already open; the subscription request below has no such
		// guard.
		if(!shopOpen){
			state=1;
			shopOpen=true;
			requestBilling();
		}
	}
	
	public void startSubscriptionBilling(){
		state=2;
		shopOpen=true;
		requestBilling();
	}
	
	public void updateButtons(){
		switch(state){
		case 0:
			// Yes and back presses act only in list mode; in states 1 and 2, their finished flags
			// are just cleared.
			if(yesButton.finished){
				yesButton.finished=false;
				requestBilling();
			}else if(backButton.finished){
				backButton.finished=false;
				shopOpen=false;
			}
			break;
		case 1:
			if(yesButton.finished){
				yesButton.finished=false;
			}else if(backButton.finished){
				backButton.finished=false;
			}
			break;
		case 2:
			if(yesButton.finished){
				yesButton.finished=false;
			}else if(backButton.finished){
				backButton.finished=false;
			}
			break;
		
		}
	}
	
	@Override
	public void onBillingFail(String result) {
		handleBillingFailure(result);
	}

	@Override
	public void onBillingSuccess(String result) {
		handleBillingSuccess(result);
	}

	@Override
	public void onUserOperCancel(String result) {
		handleBillingFailure(result);
	}
}
