/*
 * Plays one audio URI at a time through one shared MediaPlayer and shows its state on an optional
 * ImageView. startPlayback records the view, label and context, requests transient audio focus and
 * hands the URI to play. play stops any current playback and rebuilds the player on a posted
 * Runnable. stopPlayback releases the player, resets the icon and abandons focus; it runs on
 * completion, on failed preparation and when callers ask for it.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;

public class AudioPlayer {
	private MediaPlayer mediaPlayer;
	private Uri uri;
	private ImageView imageView = null;
	private String label = null;
	private Context context;
	private static AudioPlayer instance;
	
	private AudioPlayer() {
	}
	
	/**
	 * Lazily created on first call; every later call returns the same instance, so all callers
	 * share one player and one view.
	 */
	public static AudioPlayer getInstance() {
		if(instance == null)
			instance = new AudioPlayer();
		
		return instance;
	}
	
	/**
	 * Needs play to have run at least once, since uri is null until then.
	 */
	public String getUriString() {
		return uri.toString();
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public boolean isPlaying() {
		if(mediaPlayer == null)
			return false;
		else
			return mediaPlayer.isPlaying();
	}
	
	private class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
	{
		/**
		 * Reaching the end only stops playback when a view is attached, so the icon gets reset;
		 * without a view the finished player stays until the next play or stop.
		 */
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			if(imageView != null)
				stopPlayback();
		}
	}

	
	public void play(final Uri uri) {
		if(isPlaying()) {
			stopPlayback();
		}

        this.uri = uri;
		// The Handler binds to the calling thread's Looper, so play must be called from a thread
		// that has one, and the player is rebuilt there after this method returns.
		Handler mHandler = new Handler();
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Releases any player left from an earlier call before the field is overwritten.
				if(mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
						AudioPlayerManager.showPlayPause(imageView, R.drawable.ic_content_pause, true);
					}
				});
				
	            try {
	                mediaPlayer.setDataSource(uri.toString());
					// prepare blocks until the source is ready; a failure in setting the source or
					// preparing falls to stopPlayback, which also resets the icon and focus.
					mediaPlayer.prepare();
					
				} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
	                // Unable to start playback
	            	stopPlayback();
				}
			}
		});
	}
	
	public void startPlayback(Uri uri, String label, ImageView imageView, Context context) {
		if(isPlaying())
			stopPlayback();
		this.imageView = imageView;
		this.label = label;
		this.context = context;
	
		if(context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The same focusListener object is passed to abandonAudioFocus in stopPlayback, which
			// ties that call to this request.
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}

		// The pause icon is shown before preparation starts, so the view reflects the request
		// while the source is loading.
		AudioPlayerManager.showPlayPause(imageView, R.drawable.ic_content_pause, true);
		play(uri);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	public void stopPlayback() {
		// stop is only called on a playing player; release and the null reset run in any state, so
		// isPlaying reports false afterwards.
		if(isPlaying())
			mediaPlayer.stop();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
			
		if(imageView != null)
			AudioPlayerManager.showPlayPause(imageView, R.drawable.ic_content_recording, false);
		
		if(context != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(focusListener);
		}
	}
}
