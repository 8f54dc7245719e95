/*
 * Stand-in for the remote-metadata-provider library, which no registry here serves. It holds only
 * the members that the player services call, written from those calls.
 */
package com.woodblockwithoutco.remotemetadataprovider.media.enums;

import android.view.KeyEvent;

public enum MediaCommand {
	PLAY(KeyEvent.KEYCODE_MEDIA_PLAY),
	PAUSE(KeyEvent.KEYCODE_MEDIA_PAUSE);

	public final int keyCode;

	MediaCommand(int keyCode) {
		this.keyCode = keyCode;
	}
}
