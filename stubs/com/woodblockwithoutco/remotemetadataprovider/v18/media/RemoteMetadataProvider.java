/*
 * Stand-in for the remote-metadata-provider library, which no registry here serves. It holds only
 * the members that the player services call, written from those calls.
 */
package com.woodblockwithoutco.remotemetadataprovider.v18.media;

import android.content.Context;
import android.os.SystemClock;

import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnPlaybackStateChangeListener;

/**
 * The API 18 form: hands on to the other provider and adds the time and speed of each change.
 */
public class RemoteMetadataProvider {

	private final com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider provider;
	private boolean positionSync;

	private RemoteMetadataProvider(Context context) {
		provider = com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider.getInstance(context);
	}

	public static RemoteMetadataProvider getInstance(Context context) {
		return new RemoteMetadataProvider(context);
	}

	public void acquireRemoteControls() {
		provider.acquireRemoteControls();
	}

	public void releaseRemoteControls() {
		provider.releaseRemoteControls();
	}

	/** With sync on, each change carries the time it happened on the elapsed-realtime clock. */
	public void setPlaybackPositionSyncEnabled(boolean enabled) {
		positionSync = enabled;
	}

	public void setOnPlaybackStateChangeListener(final OnPlaybackStateChangeListener listener) {
		provider.setOnPlaybackStateChangeListener(new com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener() {
			@Override
			public void onPlaybackStateChanged(com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState state) {
				PlayState now = PlayState.valueOf(state.name());
				listener.onPlaybackStateChanged(now, positionSync ? SystemClock.elapsedRealtime() : 0,
						now == PlayState.PLAYING ? 1f : 0f);
			}
		});
	}

	public void sendBroadcastMediaCommand(MediaCommand command) {
		provider.sendBroadcastMediaCommand(
				com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand.valueOf(command.name()));
	}
}
