/*
 * Plays the game's background music and short sound effects through static state shared across the
 * app. initialize must run after MainActivity.instance is set, because it uses that as the context
 * to load every effect into one SoundPool and the menu track into a looping MediaPlayer. Tracks
 * and effects are chosen by their index in musicIds and soundIds. changeMusic only swaps the
 * loaded track and records it in currentMusic, playMusic starts it, and setMusicEnabled(true)
 * rebuilds the player from currentMusic.
 */
package com.dalravik;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.dialog.GameOptions;

import com.example.chzb_hd_yd.MainActivity;
import com.example.chzb_hd_yd.R;

import java.io.IOException;

public class SoundManager {
	private static MediaPlayer musicPlayer = null;
	// 声音池
	private static SoundPool soundPool = null;
	// 启用或禁用声音
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	private static boolean musicPlaying = true;
	private static Context context;
	private static int currentMusic;
	
	/**
	 * changeMusic and loadMusic take these indices: 0 menu, 1 restmenu, 2 allcg, and 3 and 4 the
	 * two fight tracks.
	 */
	private static int[] musicIds = {
		R.raw.menu,
		R.raw.restmenu,
		R.raw.allcg,
		R.raw.fight0,
		R.raw.fight1
	};
	
	/**
	 * playSound takes a position in this array, so playSound(5) plays win. Positions 7 and 15 load
	 * the same resource.
	 */
	private static int[] soundIds = {
		R.raw.anniu,       //菜单点击
		R.raw.xuanze,      //菜单移动
		R.raw.money,
		R.raw.lvup,
		R.raw.use_ware,    //道具使用
		R.raw.win,
		R.raw.lose,
		R.raw.zhuangtai,
		R.raw.play_sk,     //技能
		R.raw.sk_huo,      //火
		R.raw.sk_luoshi,   //落石
		R.raw.sk_shandian, //闪电
		R.raw.sk_shejian,  //射箭
		R.raw.sk_xuanfeng, //旋风
		R.raw.huifu,    //角色回复
		R.raw.zhuangtai,
		R.raw.daji,
		R.raw.action_dao,   //刀砍
		R.raw.action_qiang, //枪刺
		R.raw.dead0,
		R.raw.dead1,
		R.raw.dead2,
		R.raw.move_zou,     //人物走动
		R.raw.move_ma       //马
	};

	// 存放所有声音句柄的数组
	private static int[] soundHandles = new int[24];

	public static void initialize() {

		context = MainActivity.instance;
		loadSounds(); // 加载其它所有音效
		
		loadMusic(0);
	}

	//保存音效
	private static void loadSounds() {
		// The pool allows as many simultaneous streams as there are effects (24), all on the music
		// stream.
		soundPool = new SoundPool(soundIds.length, AudioManager.STREAM_MUSIC, 0);

		// The loop runs to soundHandles.length (24) but reads soundIds at each index, so the two
		// arrays must stay the same length.
		for (int n = 0; n < soundHandles.length; n++)
			soundHandles[n] = soundPool.load(context, soundIds[n],1);
	}

	// 播放游戏音效
	public static void playSound(int index) {
		// Effects follow their own setting, whether or not music is playing.
		if (soundEnabled) {
			// Plays at full volume on both channels, with priority 1, no repeat (loop 0) and
			// normal rate.
			soundPool.play(soundHandles[index], 1.0f, 1.0f, 1, 0, 1.0f);
			soundPool.resume(soundHandles[index]);
		}
	}

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		musicPlaying = enabled;
		// Turning music on rebuilds the player for currentMusic and starts it from the beginning.
		if (enabled == true) {
			if (musicPlayer != null)
				musicPlayer.release();
			loadMusic(currentMusic);
			playMusic();
			System.out.println("开启音乐");
		} else {
			musicPlayer.stop();

			System.out.println("关闭音乐");
		}
	}
	public static void playMusic() {
		if (musicEnabled) {

			if (musicPlayer != null) {
				// Stopping puts the player in the state where prepare is needed before start, so
				// each call plays the current track from its start, even after pauseMusic.
				musicPlayer.stop();
			}
			System.out.println("音乐播放1");
			try {
				musicPlayer.prepare();
				musicPlayer.start();
				musicPlaying = true;
				System.out.println("音乐播放2");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("音乐播放3");
		}
	}

	/**
	 * This only loads a track; playMusic must be called to hear it. Cases -1 and 0 both pick the
	 * menu track. Case 3 picks by the parity of GameOptions.frameCount, which the game loop bumps every
	 * frame.
	 */
	public static void changeMusic(int i) {
		// Values outside -1 to 3 match no case and leave the current player untouched.
		switch (i) {
		case -1:
			if (musicPlayer != null)
				musicPlayer.release();
			loadMusic(0);	
			break;
		case 0:
			if (musicPlayer != null)
				musicPlayer.release();
			loadMusic(0);
			break;
		case 1:
			if (musicPlayer != null)
				musicPlayer.release();
			loadMusic(1);
			break;
		case 2:
			if (musicPlayer != null)
				musicPlayer.release();
			loadMusic(2);
			break;
		case 3:
			if (musicPlayer != null)
				musicPlayer.release();
			switch (GameOptions.frameCount % 2) {
			case 0:
				loadMusic(3);
				break;
			case 1:
				loadMusic(4);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Only acts when music is enabled, so with music off no player call is made.
	 */
	public static void pauseMusic() {
		if (musicEnabled == true) {
			musicPlayer.pause();
			musicPlaying = false;
		}
	}

	private static void loadMusic(int m) {
		// create returns an already prepared player. currentMusic is recorded so that
		// setMusicEnabled can reload the same track.
		musicPlayer = MediaPlayer.create(context, musicIds[m]);
		musicPlayer.setLooping(true);
		currentMusic = m;
	}
	public static void stopMusic(){
		if (musicEnabled == true) {
			musicPlayer.stop();
			musicPlaying = false;
		}
	}
}
