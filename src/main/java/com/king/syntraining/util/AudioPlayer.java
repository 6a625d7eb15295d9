/*
 * Wraps one shared, lazily created MediaPlayer behind static methods, so every caller drives the
 * same playback. prepareOnLine resets the player, loads a URL in the background and, once it is
 * prepared, starts playback and posts the duration to the caller's Handler. pausePlayer,
 * stopPlayer, nextPage and accidentDestroyPlayer all act on that same instance. The static field
 * is the only shared state. accidentDestroyPlayer releases it and clears the field, so the next
 * getInstance call builds a fresh player.
 */
package com.king.syntraining.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer {
	private static final String TAG = "AudioPlayer";
	/**
	 * Shared by every static method; null until the first getInstance call and again after
	 * accidentDestroyPlayer.
	 */
	private static MediaPlayer player;

	private AudioPlayer() {
	}

	// single MediaPlayer instance
	public static MediaPlayer getInstance() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	// prepare playing online resource
	public static void prepareOnLine(String url, final Handler handler) {
		try {
			// reset returns the player to the idle state, so setDataSource is allowed even if an
			// earlier track was loaded or playing.
			getInstance().reset();
			getInstance().setDataSource(url);
			// prepareAsync returns at once; playback only begins in onPrepared.
			getInstance().prepareAsync();

			getInstance().setOnPreparedListener(
					new MediaPlayer.OnPreparedListener() {

						public void onPrepared(MediaPlayer mp) {
							Log.d(TAG, "preparedfinished");

							mp.start();
							Message msg = new Message();
							msg.what = Configure.Handler_Duration_Audion;
							// The Handler receives the track length in milliseconds in arg1, under
							// the Handler_Duration_Audion code.
							msg.arg1 = mp.getDuration();
							handler.sendMessage(msg);
						}
					});
			getInstance()
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Log.e(TAG, "onError");
							// Returning false tells MediaPlayer the error was not handled, so it
							// goes on to call the completion listener if one is set.
							return false;
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void pausePlayer() {
		// pause player
		if (null != getInstance()) {
			if (getInstance().isPlaying()) {
				getInstance().pause();
			}
		}
	}
	public static void stopPlayer() {
		// pause player and rewind to the start
		if (null != getInstance()) {
			if (getInstance().isPlaying()) {
				getInstance().pause();
				// The rewind happens only when the player was playing, so an already paused track
				// keeps its position.
				getInstance().seekTo(0);
			}
		}
	}

	// event of accidental destroying PlayerInstance
	public static void accidentDestroyPlayer() {
		if (null != getInstance()) {
			if (getInstance().isPlaying()) {
				getInstance().stop();
			}
			getInstance().release();
			// Clearing the field makes getInstance create a new player, since the released one
			// cannot be used again.
			player = null;
		}
	}

	public static void nextPage() {
		if (getInstance() != null) {
			if (getInstance().isPlaying()) {
				getInstance().stop();
			}
		}
		// reset leaves the shared player idle and ready for the next prepareOnLine.
		getInstance().reset();
	}
}
