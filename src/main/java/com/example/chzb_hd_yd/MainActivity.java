/*
 * Sets up the game activity. It stores itself in instance, which GameView, SoundManager and the
 * bitmap loaders read for context and assets, then shows a GameView. The back key goes through the
 * billing library's exit dialog. Leaving the foreground sets the shared paused flag and pauses
 * music, and nothing here clears the flag, so the game stays paused until a touch in GameView
 * resumes it.
 */
package com.example.chzb_hd_yd;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import com.dalravik.SoundManager;

import unnamed.huluxia;

public class MainActivity extends Activity {

	public GameView gameView;
	public static MainActivity instance;
	public static boolean paused = false;

	public void exitGame() {
		GameInterface.exit(this, new ExitListener(this));

	}

	public void showMoreGames() {
		GameInterface.viewMoreGames(this);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);
		huluxia.toast(this);super.onCreate(savedInstanceState);
		// This must be set before GameView is built, because its constructor loads assets and
		// sounds through instance.
		instance = this;
		
		GameInterface.initializeApp(this);
		if (gameView == null) {
			gameView = new GameView(this);
		}
		setContentView(gameView);
		// When the library reports music off, both effects and music are disabled; the menu track
		// is already loaded but not started.
		if(GameInterface.isMusicEnabled()==false)
		{
			SoundManager.soundEnabled=false;
			SoundManager.musicEnabled=false;
		}
		System.out.println("执行onCreate");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.exit(0);
		System.out.println("执行onDestroy");

	}
	// 监听系统back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键或回退键
			exitGame();
			// Returning true consumes the back key, so the activity only ends if the exit dialog
			// is confirmed.
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("执行onPause");
		// onPause and onStop both reach this point; the flag keeps music from being paused twice.
		if(paused!=true)
		{
			paused = true;
			

			SoundManager.pauseMusic();//暂停音乐
			

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("执行onRestart");

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("执行onResume");

	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("执行onStop");
		if(paused!=true)
		{
			paused = true;
			SoundManager.pauseMusic();   //暂停音乐

		}

	}
}
