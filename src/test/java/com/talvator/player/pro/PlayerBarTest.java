/*
 * Drives the bar services PlayerActivityKitKat and PlayerActivity as Robolectric builds them,
 * reading their exposed fields and views. Preferences stored before a service is created pick its
 * side, gesture mode, chosen app, style and theme. Touches go through the base class's swipe
 * helper, shakes through the shadow sensor manager, and state changes through global and local
 * broadcasts. The helpers that read media-button broadcasts and AudioManager key events clear what
 * they read, so each assertion sees only the keys sent since the previous read.
 */
package com.talvator.player.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the player bar services, driven by touches, shakes and broadcasts. */
public class PlayerBarTest extends RobolectricBase {

	private PlayerActivityKitKat player() {
		// Only create runs, with no start command, so the checks cover what onCreate sets up.
		return Robolectric.buildService(PlayerActivityKitKat.class).create().get();
	}

	private static int image(ImageView view) {
		// Identifies the drawable by the resource id it was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static boolean open(PlayerActivityKitKat player) {
		return player.isvisible == 1 && player.imgPlayBtn.getVisibility() == View.VISIBLE
				&& player.triggerArea.getVisibility() == View.GONE;
	}

	private static boolean closed(PlayerActivityKitKat player) {
		// Lets posted work due within 300 ms run first, so a delayed hide has finished before the
		// fields are read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return player.isvisible == 0 && player.imgPlayBtn.getVisibility() == View.GONE
				&& player.triggerArea.getVisibility() == View.VISIBLE;
	}

	/** A play/pause press: its down and up, and no other key. */
	private static final List<Integer> PLAY_PAUSE_PRESS = Collections.nCopies(2, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

	/** Key codes of the media-button broadcasts sent since the last call. */
	private List<Integer> mediaButtonKeys() {
		List<Integer> keys = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				keys.add(((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
			}
		}
		// Cleared so that the next call returns only broadcasts sent after this one.
		shadowOf(app).clearBroadcastIntents();
		return keys;
	}

	private static List<KeyEvent> mediaKeys(AudioManager audio) {
		// Copied before the clear, so the clear does not empty the returned list.
		List<KeyEvent> keys = new ArrayList<>(shadowOf(audio).getDispatchedMediaKeyEvents());
		shadowOf(audio).clearDispatchedMediaKeyEvents();
		return keys;
	}

	/** The overlay window's size once laid out: closed it is only the strip, open only the panel. */
	private static String windowSize(PlayerActivityKitKat player) {
		// Advances the main looper 20 ms so a pending layout pass sets the measured size.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return player.myView.getMeasuredWidth() + "x" + player.myView.getMeasuredHeight();
	}

	@Test
	public void swipeFromTheRightStripOpensTheBarAndASwipeBackClosesIt() {
		PlayerActivityKitKat player = player();
		assertTrue(closed(player));
		// Closed, the window is just the 40 by 250 trigger strip.
		assertEquals("40x250", windowSize(player));

		// On the default right side, a leftward fling on the strip opens the bar and a rightward
		// fling on the panel closes it.
		swipe(player.triggerArea, 30, -300);
		assertTrue(open(player));
		assertEquals("64x200", windowSize(player));
		swipe(player.mainView, 0, 300);
		assertTrue(closed(player));
		assertEquals("40x250", windowSize(player));
	}

	@Test
	public void onTheLeftSideTheSwipesAreMirrored() {
		store("layoutPosition", 1);
		PlayerActivityKitKat player = player();
		// layoutPosition 1 puts the bar on the left, so the leftward fling that opens it on the
		// right does nothing here.
		swipe(player.triggerArea, 10, -300);
		assertTrue(closed(player));

		swipe(player.triggerArea, 10, 340);
		assertTrue(open(player));
		assertEquals("64x200", windowSize(player));
		// A rightward fling on the open left panel keeps it open; only the leftward fling below
		// closes it.
		swipe(player.mainView, 300, 340);
		assertTrue(open(player));
		swipe(player.mainView, 300, 0);
		assertTrue(closed(player));
	}

	private void shake(long atMs) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Goes to every registered listener. (35, 5, 9.8) is about 3.7 g, over the 2.7 threshold.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {35f, 5f, 9.8f}).setTimestamp(atMs * 1000000).build());
	}

	@Test
	public void inShakeModeAShakeTogglesTheBarAndASwipeDoesNot() {
		// Without an accelerometer in the shadow sensor manager there is no default sensor to
		// register with.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// activeGesture 1 is the shake mode, so the strip ignores swipes.
		store("activeGesture", 1);
		PlayerActivityKitKat player = player();

		swipe(player.triggerArea, 30, -300);
		assertTrue(closed(player));
		shake(10000);
		assertTrue(open(player));
		// Comes 2000 ms after the first shake, past the 500 ms slop, so it counts and toggles the
		// bar again.
		shake(12000);
		assertTrue(closed(player));
	}

	@Test
	public void aStoppedPlayerNoLongerListensForShakes() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		store("activeGesture", 1);
		ServiceController<PlayerActivityKitKat> player = Robolectric.buildService(PlayerActivityKitKat.class).create();
		ServiceController<PlayerActivity> older = Robolectric.buildService(PlayerActivity.class).create();
		idle();
		// One listener comes from each of the two services.
		assertEquals(2, shadowOf(sensors).getListeners().size());

		player.destroy();
		older.destroy();
		// The shake poll runs once a second on its own timer.
		Thread.sleep(1300);
		// Runs the main-looper work queued during the sleep before the listener list is read.
		idle();
		assertEquals(Collections.emptyList(), shadowOf(sensors).getListeners());
	}

	@Test
	public void inSwipeModeAShakeDoesNothing() {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// No activeGesture is stored, so the default swipe mode is in force.
		PlayerActivityKitKat player = player();
		shake(10000);
		idle();
		assertTrue(closed(player));
	}

	@Test
	public void playPauseSendsTheMediaButtonsAndTheCommandAndFollowsThePlayState() {
		PlayerActivityKitKat player = player();
		assertEquals(R.drawable.play_btn_sideplayer, image(player.imgPlayBtn));

		// With nothing playing, one click gives a play/pause down and up as broadcasts. It also
		// gives four AudioManager key events, each a play key.
		player.imgPlayBtn.performClick();
		assertEquals(PLAY_PAUSE_PRESS, mediaButtonKeys());
		List<KeyEvent> keys = mediaKeys(player.theAudioManager);
		assertEquals(4, keys.size());
		for (KeyEvent key : keys) {
			assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, key.getKeyCode());
		}

		// A play-state broadcast with playing true swaps the icon, and the next click sends pause
		// keys instead.
		app.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
		idle();
		assertEquals(R.drawable.break_btn_sideplayer, image(player.imgPlayBtn));
		player.imgPlayBtn.performClick();
		assertEquals(PLAY_PAUSE_PRESS, mediaButtonKeys());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, mediaKeys(player.theAudioManager).get(0).getKeyCode());

		// A broadcast under a second action name is heard too, and it swaps the icon back.
		app.sendBroadcast(new Intent("com.htc.music.playstatechanged").putExtra("playing", false));
		idle();
		assertEquals(R.drawable.play_btn_sideplayer, image(player.imgPlayBtn));
	}

	@Test
	public void theProvidersPlaybackStateSwitchesTheIcon() {
		PlayerActivityKitKat player = player();
		List<AudioAttributes> music = Collections.singletonList(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());

		// Passing true notifies the registered playback callbacks, and idle delivers that. One
		// active media-usage playback counts as playing.
		shadowOf(player.theAudioManager).setActivePlaybackConfigurationsFor(music, true);
		idle();
		assertEquals(R.drawable.break_btn_sideplayer, image(player.imgPlayBtn));
		assertEquals(1, player.playstateactive);
		// An empty list reads as stopped.
		shadowOf(player.theAudioManager).setActivePlaybackConfigurationsFor(Collections.<AudioAttributes>emptyList(), true);
		idle();
		assertEquals(R.drawable.play_btn_sideplayer, image(player.imgPlayBtn));
	}

	@Test
	public void players5And13GetOnlyTheMediaButtonBroadcasts() {
		// For these two stored choices a click sends only the broadcast press and no AudioManager
		// keys.
		for (int chosen : new int[] {5, 13}) {
			store("activeGestApp", chosen);
			PlayerActivityKitKat player = player();
			player.imgPlayBtn.performClick();
			assertEquals(PLAY_PAUSE_PRESS, mediaButtonKeys());
			assertEquals(Collections.emptyList(), mediaKeys(player.theAudioManager));
		}
	}

	@Test
	public void previousAndNextSendTheirKeys() {
		PlayerActivityKitKat player = player();
		player.imgPrevBtn.performClick();
		// The first broadcast is a music-service command carrying "previous", and the key
		// broadcasts follow it.
		Intent samsung = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.sec.android.app.music.musicservicecommand", samsung.getAction());
		assertEquals("previous", samsung.getStringExtra("command"));
		assertEquals(Collections.nCopies(2, KeyEvent.KEYCODE_MEDIA_PREVIOUS), mediaButtonKeys());
		// Previous gives two AudioManager events, against four for play.
		assertEquals(2, mediaKeys(player.theAudioManager).size());

		player.imgNextBtn.performClick();
		// mediaButtonKeys cleared the earlier broadcasts, so index 0 is the new command.
		assertEquals("next", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("command"));
		assertEquals(Collections.nCopies(2, KeyEvent.KEYCODE_MEDIA_NEXT), mediaButtonKeys());
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, mediaKeys(player.theAudioManager).get(0).getKeyCode());
	}

	@Test
	public void longPressOpensTheChosenPlayerOrItsStorePageWhenItIsMissing() {
		store("activeGestApp", 2);
		PlayerActivityKitKat player = player();
		// With the chosen package not installed, the long press returns true and starts a store
		// details page for it.
		assertTrue(player.imgPlayBtn.performLongClick());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.sec.android.app.music"), store.getData());

		ComponentName installed = new ComponentName("com.sec.android.app.music", "com.sec.android.app.music.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once a launcher activity is registered for that package, the same long press starts it
		// instead.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
		player.imgPlayBtn.performLongClick();
		assertEquals(installed, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void themeAndAreaChangesApplyToTheRunningBar() {
		PlayerActivityKitKat player = player();
		// Local broadcasts reach the running service. activetheme 9 swaps the button and
		// background drawables, and areawidth and areaheight resize the strip.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("themechange").putExtra("activetheme", 9));
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("areastyle").putExtra("areawidth", 70).putExtra("areaheight", 300));
		idle();
		assertEquals(R.drawable.prev_btn_metal_small, image(player.imgPrevBtn));
		assertEquals(R.drawable.form_bg_kitkat_small, image(player.imgFormBg));
		assertEquals(70, player.triggerArea.getLayoutParams().width);

		// The new height is checked only after an open and close cycle.
		swipe(player.triggerArea, 30, -300);
		swipe(player.mainView, 0, 300);
		assertTrue(closed(player));
		assertEquals(300, player.triggerArea.getLayoutParams().height);
	}

	@Test
	public void tabletStyleOnTheLeftUsesTheBigButtonsAndTheLeftBackground() {
		// activeStyle 1, layoutPosition 1 and activeTheme 7 together select the big buttons and
		// the left-side background.
		store("activeStyle", 1);
		store("layoutPosition", 1);
		store("activeTheme", 7);
		PlayerActivityKitKat player = player();
		assertEquals(R.drawable.next_btn_big, image(player.imgNextBtn));
		assertEquals(R.drawable.form_bg_left, image(player.imgFormBg));
	}

	@Test
	public void olderPlayerServiceOpensBySwipeAndSendsTheCommand() {
		// The older service opens by the same swipe and sends the same press, with a play key
		// first to the AudioManager.
		PlayerActivity player = Robolectric.buildService(PlayerActivity.class).create().get();
		swipe(player.triggerArea, 30, -300);
		assertEquals(1, player.isvisible);
		assertEquals(View.VISIBLE, player.imgPlayBtn.getVisibility());

		player.imgPlayBtn.performClick();
		assertEquals(PLAY_PAUSE_PRESS, mediaButtonKeys());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, mediaKeys(player.theAudioManager).get(0).getKeyCode());

		swipe(player.mainView, 0, 300);
		// Uses the same 300 ms wait as closed() before the button is checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, player.imgPlayBtn.getVisibility());
	}
}
