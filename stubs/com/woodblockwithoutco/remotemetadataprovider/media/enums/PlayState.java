/*
 * Stand-in for the remote-metadata-provider library, which no registry here serves. It holds only
 * the members that the player services call, written from those calls.
 */
package com.woodblockwithoutco.remotemetadataprovider.media.enums;

public enum PlayState {
	PLAYING,
	PAUSED
}
