/*
 * Walks the settings activities as a user would. open builds an activity through its full
 * start-up, tap clicks a view by id, checked and text read toggles and labels, and choose clicks
 * an item in the latest AlertDialog. The tests check the value written to the SidePlayer_settings
 * preferences and the services started or stopped since the helpers were last drained. Where a
 * service runs alongside, they also check that the change reaches it. Draining startedServices and
 * stoppedServices before an action keeps whatever opening the screen did out of the assertions.
 */
package com.talvator.player.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 10: the settings screens, driven through their rows, toggles and dialogs. */
public class SettingsJobsTest extends RobolectricBase {

	private <T extends Activity> T open(Class<T> screen) {
		// setup drives create, start, resume and visibility, so the views are laid out before any
		// tap.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static boolean checked(Activity screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Runs the broadcasts and messages the choice queued.
		idle();
	}

	@Test
	public void openingTheAppShowsTheHeaderAndStartsTheEnabledServices() {
		SetupActivity main = open(SetupActivity.class);

		assertEquals("Player Pro", ((TextView) main.getActionBar().getCustomView()).getText().toString());
		// On a fresh install the master switch is on and the player starts first. The track and
		// quick-control services, off by default, are stopped.
		assertTrue(checked(main, R.id.globalOffOn));
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), startedServices().subList(0, 1));
		assertTrue(stoppedServices().containsAll(Arrays.asList("TrackinfoActivity", "QuickcontrolActivity")));
	}

	@Test
	public void welcomeDialogStoresTheChosenPlayerAndItsOkClosesIt() {
		SetupActivity main = open(SetupActivity.class);
		// The first open launches the welcome dialog activity.
		assertEquals(dialogWelcome1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		dialogWelcome1 welcome = open(dialogWelcome1.class);
		welcome.musicAppsSpinner.setSelection(3);
		tap(welcome, R.id.save);
		// Save stores the spinner's selected position as activeGestApp.
		assertEquals(3, prefs().getInt("activeGestApp", -1));

		// Save shows a dialog, and its OK finishes the welcome activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeDialogComesOnlyOnTheFirstStart() {
		SetupActivity first = open(SetupActivity.class);
		// The first open sets firstBootXX to 1, so the second open starts no activity.
		assertEquals(1, prefs().getInt("firstBootXX", -1));
		shadowOf(first).getNextStartedActivity();
		SetupActivity again = open(SetupActivity.class);
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void masterSwitchStopsAllThreeWhateverTheirFlagsAndStartsOnlyTheEnabled() {
		store("metaServiceActive", 1);
		store("quickcontrolServiceActive", 0);
		SetupActivity main = open(SetupActivity.class);
		startedServices();
		stoppedServices();

		// Turning the switch off stores 0 and stops all three services whatever their flags.
		tap(main, R.id.globalOffOn);
		assertEquals(0, prefs().getInt("sidePlayerActive", -1));
		assertEquals(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity", "QuickcontrolActivity"), stoppedServices());

		tap(main, R.id.globalOffOn);
		assertEquals(1, prefs().getInt("sidePlayerActive", -1));
		// Turning it back on starts only the services whose flags are on: the player and, with
		// metaServiceActive 1, the track service.
		assertEquals(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity"), startedServices());
	}

	@Test
	public void mainScreenWithTheSidePlayerOffShowsTheSwitchOffAndStopsEverything() {
		store("sidePlayerActive", 0);
		SetupActivity main = open(SetupActivity.class);
		// With sidePlayerActive 0 stored, the switch opens unchecked and nothing is started.
		assertFalse(checked(main, R.id.globalOffOn));
		assertEquals(Collections.emptyList(), startedServices());
		assertTrue(stoppedServices().containsAll(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity", "QuickcontrolActivity")));
	}

	@Test
	public void generalRowsFlipTheirServicesAndTheModeReachesTheTrackService() {
		SetupActivity main = open(SetupActivity.class);
		tap(main, R.id.settingsGeneral);
		assertEquals(SetupActivityGeneral.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		SetupActivityGeneral general = open(SetupActivityGeneral.class);
		// A running track service lets the test see the mode change arrive.
		TrackinfoActivity track = Robolectric.buildService(TrackinfoActivity.class).create().get();
		startedServices();
		stoppedServices();

		// The main-service row clears its toggle, stores 0 and stops only the player.
		tap(general, R.id.generalMainService);
		assertFalse(checked(general, R.id.globalOffOn));
		assertEquals(0, prefs().getInt("mainServiceActive", -1));
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), stoppedServices());

		tap(general, R.id.generalMetaServiceX);
		tap(general, R.id.generalQuickcontrolService);
		assertTrue(checked(general, R.id.metaOffOn) && checked(general, R.id.quickcontrolOffOn));
		assertEquals(1, prefs().getInt("metaServiceActive", -1));
		assertEquals(1, prefs().getInt("quickcontrolServiceActive", -1));
		// Each row started its own service, in tap order.
		assertEquals(Arrays.asList("TrackinfoActivity", "QuickcontrolActivity"), startedServices());

		tap(general, R.id.generalMetaMode);
		// Item 1 stores mode 1, sets its label and reaches the running track service.
		choose(1);
		assertEquals(1, prefs().getInt("metaServiceMode", -1));
		assertEquals("Only in fullscreen", text(general, R.id.metamode_active));
		assertEquals(1, track.metaServiceMode);
	}

	@Test
	public void generalMasterSwitchOnTheHiderBringsEverythingBack() {
		store("sidePlayerActive", 0);
		store("metaServiceActive", 1);
		SetupActivityGeneral general = open(SetupActivityGeneral.class);
		// With the side player off, the hider covers the general rows.
		assertEquals(View.VISIBLE, general.serviceHider.getVisibility());
		startedServices();

		tap(general, R.id.globalExtOffOn);
		assertEquals(1, prefs().getInt("sidePlayerActive", -1));
		assertEquals(Arrays.asList("PlayerActivityKitKat", "TrackinfoActivity"), startedServices());
		// The hider goes away within one second of the switch turning on.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, general.serviceHider.getVisibility());
	}

	@Test
	public void layoutListsAndTogglesStoreTheirChoicesAndTheThemeReachesTheRunningPlayer() {
		SetupActivityLayout layout = open(SetupActivityLayout.class);
		PlayerActivityKitKat player = Robolectric.buildService(PlayerActivityKitKat.class).create().get();
		startedServices();

		tap(layout, R.id.layoutTheme);
		// Item 4 stores theme 4, and the running player swaps its next-button drawable.
		choose(4);
		assertEquals(4, prefs().getInt("activeTheme", -1));
		assertEquals("Tiles", text(layout, R.id.theme_active));
		assertEquals(R.drawable.next_btn_tile_small, shadowOf(player.imgNextBtn.getDrawable()).getCreatedFromResId());

		tap(layout, R.id.layoutStyle);
		// A style change restarts the player: one stop, then one start.
		choose(1);
		assertEquals(1, prefs().getInt("activeStyle", -1));
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), stoppedServices());
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), startedServices());

		tap(layout, R.id.layoutFormAnimation);
		choose(3);
		assertEquals(3, prefs().getInt("activeAnimation", -1));
		assertEquals("Fade", text(layout, R.id.formanimation_active));

		// These three rows flip their defaults: vibration goes from on to 0, button vibration from
		// off to 1, and button animation from on to 0.
		tap(layout, R.id.layoutVibrate);
		tap(layout, R.id.layoutVibrateButtons);
		tap(layout, R.id.layoutButtonAnimation);
		assertEquals(0, prefs().getInt("vibrationActive", -1));
		assertEquals(1, prefs().getInt("vibrationButtonsActive", -1));
		assertEquals(0, prefs().getInt("buttonAnimation", -1));
		assertFalse(checked(layout, R.id.vibrationOffOn));
		assertTrue(checked(layout, R.id.vibrationbuttonsOffOn));

		// The last row lies below the default display's edge until the screen scrolls to it.
		View position = layout.findViewById(R.id.actgesAreaPos);
		// With immediate true the enclosing scroll moves at once so the whole row is on screen,
		// which the next lines check.
		position.requestRectangleOnScreen(new Rect(0, 0, position.getWidth(), position.getHeight()), true);
		Rect shown = new Rect();
		assertTrue(position.getGlobalVisibleRect(shown) && shown.height() == position.getHeight());
		tap(layout, R.id.actgesAreaPos);
		assertEquals(dialogLocation.class.getName(), shadowOf(layout).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingAListDialogChangesNothing() {
		SetupActivityLayout layout = open(SetupActivityLayout.class);
		tap(layout, R.id.layoutTheme);
		// Cancelling stores nothing and leaves the label at Default.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertFalse(prefs().contains("activeTheme"));
		assertEquals("Default", text(layout, R.id.theme_active));
	}

	@Test
	public void sideDialogHighlightsTheStoredSideAndRestartsThePlayerOnTheChosenOne() {
		dialogLocation location = open(dialogLocation.class);
		// With nothing stored, imageRightBottom carries the highlight colour and imageLeftBottom
		// the grey one.
		assertEquals(0xff82b4d6, ((ColorDrawable) location.imageRightBottom.getBackground()).getColor());
		assertEquals(0xffeeeeee, ((ColorDrawable) location.imageLeftBottom.getBackground()).getColor());

		// Picking the left side stores 1, restarts the player once and closes the dialog.
		tap(location, R.id.imageLeft);
		assertEquals(1, prefs().getInt("layoutPosition", -1));
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), stoppedServices());
		assertEquals(Collections.singletonList("PlayerActivityKitKat"), startedServices());
		assertTrue(location.isFinishing());
		PlayerActivityKitKat player = Robolectric.buildService(PlayerActivityKitKat.class).create().get();
		// A player created afterwards reads layoutPosition 1 and anchors its window on the left,
		// centred vertically.
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, player.params.gravity);
	}

	@Test
	public void activationScreenStoresGestureAppAndLongClickAndOpensTheAreaDialog() {
		SetupActivityActgest actges = open(SetupActivityActgest.class);
		// With nothing stored, the area reads 40 wide and 260 high.
		assertEquals("W:40 | H:260", text(actges, R.id.actgesarea_desc));

		tap(actges, R.id.actgesGesture);
		choose(1);
		assertEquals(1, prefs().getInt("activeGesture", -1));
		// Shake mode greys out the area row, and picking swipe (item 0) brings it back.
		assertFalse(actges.actgesArea.isEnabled());
		tap(actges, R.id.actgesGesture);
		choose(0);
		assertTrue(actges.actgesArea.isEnabled());

		tap(actges, R.id.musicShortcutApp);
		choose(13);
		assertEquals(13, prefs().getInt("activeGestApp", -1));
		// Item 13 stores 13 and updates the description.
		assertEquals("Sony Music", text(actges, R.id.musicshortcutapp_desc));

		tap(actges, R.id.layoutLongClick);
		// Long click is on by default, so one tap stores 0.
		assertEquals(0, prefs().getInt("longClick2open", -1));
		assertFalse(checked(actges, R.id.longClickOffOn));

		tap(actges, R.id.actgesArea);
		assertEquals(dialogArea.class.getName(), shadowOf(actges).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedShakeModeGreysOutTheAreaRow() {
		store("activeGesture", 1);
		SetupActivityActgest actges = open(SetupActivityActgest.class);
		assertFalse(actges.actgesArea.isEnabled());
		assertEquals("Shake", text(actges, R.id.actgesgesture_desc));
	}

	private static void drag(SeekBar bar, int progress) {
		// setProgress does not end a touch, so the stop-tracking callback is called by hand, and
		// that callback is where the size is stored.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	@Test
	public void areaDialogStoresTheSizeAndResizesTheAreaOverlay() {
		ActivityController<dialogArea> controller = Robolectric.buildActivity(dialogArea.class).setup();
		// Opening the dialog starts the AreaActivity overlay. Building a service instance here
		// gives the test access to its trigger area.
		assertEquals(Collections.singletonList("AreaActivity"), startedServices());
		AreaActivity area = Robolectric.buildService(AreaActivity.class).create().get();
		dialogArea dialog = controller.get();

		drag(dialog.seekBar1, 60);
		assertEquals(60, prefs().getInt("areaWidth", -1));
		// Width progress maps 1:1 to the stored width, and the height stays at its 260 default.
		assertEquals(60, area.triggerArea.getLayoutParams().width);
		assertEquals(260, area.triggerArea.getLayoutParams().height);

		drag(dialog.seekBar2, 30);
		// Height progress counts in steps of 5, so 30 becomes 150.
		assertEquals(150, prefs().getInt("areaHeight", -1));
		assertEquals(150, area.triggerArea.getLayoutParams().height);

		tap(dialog, R.id.textViewClose);
		// Pausing the dialog stops the overlay service.
		controller.pause();
		assertEquals(Collections.singletonList("AreaActivity"), stoppedServices());
	}

	@Test
	public void areaSeekBarsKeepALowerBoundOf5AndTheHeightInStepsOf5() {
		dialogArea dialog = open(dialogArea.class);
		// The default height of 260 shows as progress 260 / 5 = 52.
		assertEquals(52, dialog.seekBar2.getProgress());
		// Released without a move, each bar saves its size unchanged.
		drag(dialog.seekBar1, 40);
		drag(dialog.seekBar2, 52);
		assertEquals(40, prefs().getInt("areaWidth", -1));
		assertEquals(260, prefs().getInt("areaHeight", -1));
		drag(dialog.seekBar1, 2);
		drag(dialog.seekBar2, 0);
		// Width 2 is raised to 5, and height 0 becomes 5 × 5 = 25.
		assertEquals(5, prefs().getInt("areaWidth", -1));
		assertEquals(25, prefs().getInt("areaHeight", -1));
	}

	@Test
	public void otherScreenStoresBothAutostartsAndNamesTheChosenPlayer() {
		store("activeGestApp", 13);
		SetupActivityOther other = open(SetupActivityOther.class);
		// activeGestApp 13 names its player in the music autostart line.
		assertEquals("Play starts Sony Music when no music app is running.", text(other, R.id.musicautostart_desc));

		tap(other, R.id.autostartSetup);
		tap(other, R.id.musicAutoStartSetup);
		// Both autostarts are on by default, so one tap each stores 0.
		assertEquals(0, prefs().getInt("autostartActive", -1));
		assertEquals(0, prefs().getInt("musicAutoStartActive", -1));
		assertFalse(checked(other, R.id.buttonAutostartOffOn) || checked(other, R.id.buttonMusicAutoStart));
	}

	@Test
	public void aboutScreenOpensFromItsRowShowsTheVersionSharesAndGoesBack() {
		SetupActivity main = open(SetupActivity.class);
		// Takes the welcome dialog start first, so the next started activity is the about screen.
		shadowOf(main).getNextStartedActivity();
		tap(main, R.id.settingsAbout);
		assertEquals(SetupActivityAbout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SetupActivityAbout about = open(SetupActivityAbout.class);
		assertEquals("1.0", text(about, R.id.vers_code));
		tap(about, R.id.imageShare);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text travels inside the chooser as its EXTRA_INTENT.
		assertEquals(about.getString(R.string.sharetext), share.getStringExtra(Intent.EXTRA_TEXT));

		tap(about, R.id.backButton);
		assertTrue(about.isFinishing());
	}

	@Test
	public void freshInstallDefaults() {
		SetupActivityLayout layout = open(SetupActivityLayout.class);
		// These are the labels on a fresh install, with the position reading Right.
		assertEquals(Arrays.asList("Default", "Phone", "Slide", "Right"), Arrays.asList(text(layout, R.id.theme_active),
				text(layout, R.id.style_active), text(layout, R.id.formanimation_active), text(layout, R.id.actgesareapos_desc)));
		assertTrue(checked(layout, R.id.vibrationOffOn) && checked(layout, R.id.buttonAnimationOffOn));
		assertFalse(checked(layout, R.id.vibrationbuttonsOffOn));

		SetupActivityActgest actges = open(SetupActivityActgest.class);
		assertEquals("Swipe", text(actges, R.id.actgesgesture_desc));
		assertEquals("Google Play Music", text(actges, R.id.musicshortcutapp_desc));
		// Swipe mode, long click on and an enabled area row are the defaults.
		assertTrue(checked(actges, R.id.longClickOffOn) && actges.actgesArea.isEnabled());

		SetupActivityOther other = open(SetupActivityOther.class);
		assertTrue(checked(other, R.id.buttonAutostartOffOn) && checked(other, R.id.buttonMusicAutoStart));

		SetupActivityGeneral general = open(SetupActivityGeneral.class);
		assertTrue(checked(general, R.id.globalOffOn));
		assertFalse(checked(general, R.id.metaOffOn) || checked(general, R.id.quickcontrolOffOn));
		// The track mode starts at Always.
		assertEquals("Always", text(general, R.id.metamode_active));
	}
}
