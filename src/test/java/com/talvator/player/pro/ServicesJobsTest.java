/*
 * Covers three services. TrackinfoActivity reacts to metachanged broadcasts, system UI changes and
 * local "trackinfo" updates. QuickcontrolActivity posts an ongoing notification, whose lines and
 * two of whose actions are checked. A boot receiver starts services from stored flags. Panel state
 * is read from the service's exposed fields, and the notification from the shadow
 * NotificationManager under a fixed id.
 */
package com.talvator.player.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 to 15: the track-info panel, the quick-control notification and the boot start. */
public class ServicesJobsTest extends RobolectricBase {

	private TrackinfoActivity track() {
		return Robolectric.buildService(TrackinfoActivity.class).create().get();
	}

	/**
	 * A null argument leaves the extra out, so the fallback text can be tested. idle delivers the
	 * broadcast before returning.
	 */
	private void announce(String track, String artist) {
		Intent intent = new Intent("com.android.music.metachanged");
		if (track != null) {
			intent.putExtra("track", track);
		}
		if (artist != null) {
			intent.putExtra("artist", artist);
		}
		app.sendBroadcast(intent);
		idle();
	}

	private static String shown(TrackinfoActivity service) {
		return service.textViewTrack.getText() + " / " + service.textViewArtist.getText();
	}

	@Test
	public void aNewTrackSlidesInWithTrackAndArtistAndOutAfterTenSeconds() {
		// Right after the broadcast a new track shows at alpha 1 with trackVisible 1.
		TrackinfoActivity service = track();
		announce("Song", "Band");
		assertEquals("Song / Band", shown(service));
		assertEquals(1f, service.mainViewMove.getAlpha(), 0f);
		assertEquals(1, service.trackVisible);

		// After 9 s the panel still shows, and by 11 s it has slid out, so the hide falls between
		// the two.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(1, service.trackVisible);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, service.trackVisible);
		assertEquals(service.slideOutAnimationTrack, service.mainViewMove.getAnimation());
	}

	@Test
	public void missingOrBlankNamesShowUnknown() {
		TrackinfoActivity service = track();
		announce(null, null);
		assertEquals("Unknown / Unknown", shown(service));
		// Empty, blank and "<unknown>" artists all show as Unknown, just like a missing one.
		for (String artist : new String[] {"", " ", "<unknown>"}) {
			announce("Song", artist);
			assertEquals("Song / Unknown", shown(service));
		}
	}

	@Test
	public void fullscreenModeShowsThePanelOnlyInFullscreen() {
		// Mode 1 shows the panel only while the view's system UI reports fullscreen.
		store("metaServiceMode", 1);
		TrackinfoActivity service = track();
		announce("Song", "Band");
		assertEquals(0, service.trackVisible);

		service.myView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		announce("Song", "Band");
		assertEquals(1, service.trackVisible);
		// Clearing the flags hides a shown panel at once, with no new track.
		service.myView.dispatchSystemUiVisibilityChanged(0);
		assertEquals(0, service.trackVisible);
	}

	@Test
	public void aModeChangeHidesTheVisiblePanel() {
		TrackinfoActivity service = track();
		announce("Song", "Band");
		// updateme 3 sets the mode and also slides out the panel already showing.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("trackinfo").putExtra("updateme", 3));
		idle();
		assertEquals(0, service.trackVisible);
		assertEquals(3, service.metaServiceMode);
		assertEquals(service.slideOutAnimationTrack, service.mainViewMove.getAnimation());
	}

	private Notification quickControl() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(423942);
	}

	private static String lines(Notification notification) {
		// The lines come from the notification's text-lines extra.
		return Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	@Test
	public void quickControlPostsTheStatusAndItsStopActionStopsThePlayerTrackAndItself() throws Exception {
		Robolectric.buildService(QuickcontrolActivity.class).create();
		Notification notification = quickControl();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// With nothing stored, the player flag reads on and the track flag off.
		assertEquals("[Player control: on, Track info: off]", lines(notification));
		assertEquals(3, notification.actions.length);

		// The second action's pending intent stops the player, track and quick-control services in
		// that order, and stores sidePlayerActive 0.
		notification.actions[1].actionIntent.send();
		idle();
		assertEquals(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity", "QuickcontrolActivity"), stoppedServices());
		assertEquals(0, prefs().getInt("sidePlayerActive", -1));
	}

	@Test
	public void quickControlLinesFollowTheFlagsAndTheMode() {
		store("mainServiceActive", 0);
		store("metaServiceActive", 1);
		store("metaServiceMode", 2);
		Robolectric.buildService(QuickcontrolActivity.class).create();
		// metaServiceMode 2 shows as "Always, style 2".
		assertEquals("[Player control: off, Track info: on (Always, style 2)]", lines(quickControl()));
	}

	@Test
	public void quickControlCloseActionRemovesTheNotificationAndStaysOff() throws Exception {
		store("quickcontrolServiceActive", 1);
		ServiceController<QuickcontrolActivity> controller = Robolectric.buildService(QuickcontrolActivity.class).create();
		// The third action cancels the notification, stores the flag as off and stops the service
		// by itself.
		quickControl().actions[2].actionIntent.send();
		idle();
		assertNull(quickControl());
		assertEquals(0, prefs().getInt("quickcontrolServiceActive", -1));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	private void boot() {
		// Goes through the app to its boot receiver, and idle lets the receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void bootStartsThePlayerAndTheOtherEnabledServices() {
		// With nothing stored only the player starts. Each extra flag set to 1 adds its service
		// after the player.
		boot();
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), startedServices());
		store("metaServiceActive", 1);
		store("quickcontrolServiceActive", 1);
		boot();
		assertEquals(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity", "QuickcontrolActivity"), startedServices());
	}

	@Test
	public void bootStartsNothingWithoutAutostartOrTheSidePlayer() {
		store("autostartActive", 0);
		boot();
		store("autostartActive", 1);
		store("sidePlayerActive", 0);
		// The one check below drains both blocked boots together.
		boot();
		assertEquals(Collections.emptyList(), startedServices());
	}
}
