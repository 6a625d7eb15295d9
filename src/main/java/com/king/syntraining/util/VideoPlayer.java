/*
 * Holds one shared MediaPlayer for the app, created lazily, with static calls to load a stream
 * URL, pause, stop and release it. prepareOnLine reports back through the caller's Handler: the
 * duration in milliseconds once playback starts, or Handler_Success_False if setup throws.
 */
package com.king.syntraining.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * 视频播放
 *
 */
public class VideoPlayer {
	private static final String TAG = "VideoPlayer";
	private VideoPlayer(){
		
	}
	private static MediaPlayer player;
	public static MediaPlayer getInstance(){
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public static void prepareOnLine(String url,final Handler handler) {
		try {
			// reset returns the shared player to its idle state so a new data source can be set
			// even while it was playing.
			getInstance().reset();// 重置
			getInstance().setDataSource(url);
			getInstance().prepareAsync();
			getInstance().setScreenOnWhilePlaying(true);
			// Once prepared, the player starts at once and sends its duration in arg1.
			getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.d(TAG, "preparedfinished");
					mp.start();
					Message msg=new Message();
					msg.what=Configure.Handler_Duration_Video;
					msg.arg1=mp.getDuration();
					handler.sendMessage(msg);
				}
			});

		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(Configure.Handler_Success_False);// 通知调用者准备失败
		}
	}

	public static void pausePlayer() {
		if (getInstance()!= null && getInstance().isPlaying()) {
			getInstance().pause();
		}
	}

	public static void stopPlayer() {
		if (getInstance()!= null && getInstance().isPlaying()) {
			getInstance().stop();
		}
		// Released whatever its state; the next getInstance makes a new player.
		getInstance().release();
		player = null;
		System.gc();
	}

	public static void accidentDestroyPlayer() {
		// Only a playing player is stopped and released; a paused or idle one is kept.
		if (getInstance()!= null && getInstance().isPlaying()) {
			getInstance().stop();
			getInstance().release();
			player = null;
		}
	}
	/**
	 * 换页后置空player
	 */
	public static void nextPage(){
		if (getInstance()!= null && getInstance().isPlaying()) {
			getInstance().stop();
			getInstance().release();
			player=null;
		}
	}
}
