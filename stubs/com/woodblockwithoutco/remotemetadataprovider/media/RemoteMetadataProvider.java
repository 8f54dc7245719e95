/*
 * Stand-in for the remote-metadata-provider library, which no registry here serves. It holds only
 * the members that the player services call, written from those calls.
 */
package com.woodblockwithoutco.remotemetadataprovider.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.view.KeyEvent;

import com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;

import java.util.List;

/**
 * Follows the system's audio playback through AudioManager and sends commands to the active
 * player as media key events.
 */
public class RemoteMetadataProvider {

	private final AudioManager audioManager;
	private OnPlaybackStateChangeListener listener;
	private AudioManager.AudioPlaybackCallback callback;
	private PlayState state;

	private RemoteMetadataProvider(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static RemoteMetadataProvider getInstance(Context context) {
		return new RemoteMetadataProvider(context);
	}

	/** Starts following playback; the listener hears of each change between PLAYING and PAUSED. */
	public void acquireRemoteControls() {
		if (callback != null) {
			return;
		}
		state = stateOf(audioManager.getActivePlaybackConfigurations());
		callback = new AudioManager.AudioPlaybackCallback() {
			@Override
			public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
				PlayState now = stateOf(configs);
				if (now != state) {
					state = now;
					if (listener != null) {
						listener.onPlaybackStateChanged(now);
					}
				}
			}
		};
		audioManager.registerAudioPlaybackCallback(callback, null);
	}

	/** Stops following playback. */
	public void releaseRemoteControls() {
		if (callback != null) {
			audioManager.unregisterAudioPlaybackCallback(callback);
			callback = null;
		}
	}

	public void setOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
		this.listener = listener;
	}

	/** Presses and releases the command's media key for the active player. */
	public void sendBroadcastMediaCommand(MediaCommand command) {
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, command.keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, command.keyCode));
	}

	private static PlayState stateOf(List<AudioPlaybackConfiguration> active) {
		return active.isEmpty() ? PlayState.PAUSED : PlayState.PLAYING;
	}
}
