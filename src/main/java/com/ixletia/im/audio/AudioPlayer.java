/*
 * Plays one audio file at a time through a single reused MediaPlayer and reports start and stop to
 * one PlaybackListener. The playing flag gates play, so a call made while playing is ignored. stop
 * notifies and clears the listener, and releases the player only while playing. play and
 * getFileDuration create a new player when stop has released it.
 */
package com.ixletia.im.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
	
	Context context;
	
	MediaPlayer player = null;
	/**
	 * True only between a successful start in play and the next stop. stop reads it to decide
	 * whether to release the player.
	 */
	boolean playing = false;
	
	private PlaybackListener listener;

	public AudioPlayer(Context context) {
		this.context = context;
		player = new MediaPlayer();
	}

	


	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Switching to a different non-null listener stops the current playback first, so the old
	 * listener gets onStopped. Passing null just clears the listener without stopping.
	 */
	public void setListener(PlaybackListener listener) {
		if (this.listener != null && listener != null && !this.listener.equals(listener)) {
			stop();
		}
		this.listener = listener;
	}

	public void stop() {
		if (listener != null) {
			listener.onStopped();
			listener = null;
		}
		try {
			if (playing && player!=null) {
				player.release();
				player = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		playing = false;
	}

	/**
	 * Returns silently when already playing or when the file does not exist, and no listener is
	 * told in either case. prepare is synchronous, so the file is prepared and started before the
	 * callbacks below are attached.
	 */
	public void play(String filename, PlaybackListener listener) {
		if (playing) {
			return;
		}
		File mp3 = new File(filename);
		if (!mp3.exists()) {
			return;
		}
		if(player == null) {
			player = new MediaPlayer();
		}
		setListener(listener);
		


		try {
			player.reset();
			player.setDataSource(filename);
			player.prepare();
			player.start();
			playing = true;

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (AudioPlayer.this.listener != null) {
						AudioPlayer.this.listener.onStarted();
					}
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion goes through stop, which notifies the listener and releases the
					// player because playing is still true.
					stop();
					if (AudioPlayer.this.listener != null) {
						AudioPlayer.this.listener.onStopped();
					}
				}
			});
			
			return;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached when a player call threw. playing is still false, so stop keeps the player for
		// reuse and only notifies and clears the listener.
		stop();
		if (this.listener != null) {
			this.listener.onStopped();
		}
	}
	
	/**
	 * Returns the length in milliseconds from MediaPlayer.getDuration, using the shared player and
	 * creating one if stop() released it. The player is reset first, so it can be used again.
	 */
	public int getFileDuration(String filename) throws IOException {
		if(player == null) {
			player = new MediaPlayer();
		}
		player.reset();
		player.setDataSource(filename);
		player.prepare();
		return player.getDuration();
	}

	public interface PlaybackListener {
		void onStarted();
		void onStopped();
	}

}
