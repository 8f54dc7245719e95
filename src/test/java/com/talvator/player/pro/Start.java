/*
 * Resolves the package's launcher entry at run time rather than naming a class, then runs it under
 * Robolectric. The decor view is walked depth-first by print, and afterwards each activity and
 * service the screen asked to start is printed from the shadow application's queues.
 */
package com.talvator.player.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would and prints its first screen. Not part of the test suite:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// setClassName changes main in place and returns it, so intent is the same object, now
		// naming the resolved class.
		Intent intent = main.setClassName(app, launcher.activityInfo.name);
		// setup() takes the activity through create, start and resume, so its view tree exists
		// before printing.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

		System.out.println("Screen " + activity.getLocalClassName() + ":");
		print(activity.getWindow().getDecorView());
		Intent next;
		// Each call removes the intent it returns, so the loop ends once the queue is empty.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("Started activity: " + next.getComponent().getShortClassName());
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("Started service: " + next.getComponent().getShortClassName());
		}
	}

	private static void print(View view) {
		// Returning here also skips every child, so a hidden container hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checkable widgets print a box, "[x]" when checked, followed by their id's entry name
		// rather than their text.
		if (view instanceof CompoundButton) {
			System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
					+ view.getResources().getResourceEntryName(view.getId()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
