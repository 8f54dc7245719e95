/*
 * Posts an ongoing notification that shows whether player control and track info are turned on,
 * with buttons to open setup, stop the player, or close this control. onCreate reads the flags,
 * builds HTML status lines, posts notification 423942 and registers a receiver for the
 * "clear_noti" and "stop_noti" broadcasts sent by the buttons. Closing clears this service's flag,
 * removes the notification and stops the service. Stopping ends all three services and sets
 * sidePlayerActive to 0. onDestroy removes the notification and unregisters the receiver, allowing
 * for the case where it was already unregistered.
 */
package com.talvator.player.pro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;

public class QuickcontrolActivity extends Service {

	Notification.Builder n;
	NotificationManager notificationManager;
	BroadcastReceiver receiver;
	Intent PlayerService;
	Intent TrackService;
	Intent QuickcontrolService;

	SharedPreferences SPPrefs;
	int quickControlActive;
	int mainServiceActive;
	int metaServiceActive;
	int metaServiceMode;
	String mainServiceStatus;
	String metaServiceStatus;
		

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		
		SPPrefs     	= getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		quickControlActive  = SPPrefs.getInt("quickcontrolServiceActive", 0);
		mainServiceActive   = SPPrefs.getInt("mainServiceActive", 1);
		metaServiceActive   = SPPrefs.getInt("metaServiceActive", 0);
		metaServiceMode		= SPPrefs.getInt("metaServiceMode", 0);
		
		// This uses the same API 18 split as BootSetup, so stopService targets the same class that
		// was started.
		PlayerService = new Intent(this, Integer.parseInt(Build.VERSION.SDK) < 18 ? PlayerActivity.class : PlayerActivityKitKat.class);
		TrackService = new Intent(this, TrackinfoActivity.class);
		QuickcontrolService = new Intent(this, QuickcontrolActivity.class);
		
		if(mainServiceActive == 0) {
			// The status strings are HTML fragments that Html.fromHtml renders as colored text in
			// the notification lines.
			mainServiceStatus = "<font color='#ea5959'>" + getString(R.string.quickcontrol_deactivated) + "</font>";
		} else {
			mainServiceStatus = "<font color='#8cea59'>" + getString(R.string.quickcontrol_activated) + "</font>";
		}
		
		if(metaServiceActive == 0) {
			metaServiceStatus = "<font color='#ea5959'>" + getString(R.string.quickcontrol_deactivated) + "</font>";
		} else {
			// get the string values
			Resources res = getResources();
			String[] arrayMetaModes = res.getStringArray(R.array.list_display_modes);
			// metaServiceMode indexes list_display_modes, so a stored mode outside the array makes
			// onCreate throw.
			metaServiceStatus = "<font color='#8cea59'>" + getString(R.string.quickcontrol_activated) + " (" + arrayMetaModes[metaServiceMode] + ")</font>";
		}
		
		Intent intent = new Intent(this, SetupActivity.class);		
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Intent buttonClear = new Intent("clear_noti");
		// Both broadcast PendingIntents use request code 0 but have different actions, so they
		// stay separate rather than one replacing the other.
		PendingIntent pendingIntentClear = PendingIntent.getBroadcast(this, 0, buttonClear, 0);

		Intent buttonStop = new Intent("stop_noti");
		PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0, buttonStop, 0);
		
		// Build notification
        n  = new Notification.Builder(this)
		        .setContentTitle(getString(R.string.app_name) + " " + getString(R.string.main_quickcontrol))
		        .setContentText(getString(R.string.quickcontrol_info))
		        .setSmallIcon(R.drawable.quickcontrol_icon)
		        .setContentIntent(pIntent)
		        .setAutoCancel(false)
		        .setOngoing(true)
		        .addAction (R.drawable.notification_settings, getString(R.string.quickcontrol_settings), pIntent)
		        .addAction (R.drawable.notification_stop, getString(R.string.quickcontrol_disable), pendingIntentStop)
		        .addAction (R.drawable.notification_deactivate, getString(R.string.quickcontrol_close), pendingIntentClear);

		        
        String playercontrol = getString(R.string.main_playercontrol);
        String metainfo = getString(R.string.main_metainfo);
        
        // InboxStyle wraps the builder and adds the two status lines to the expanded notification.
        Notification noti = new Notification.InboxStyle(n)
    	.addLine(Html.fromHtml(playercontrol + ": " + mainServiceStatus))
    	.addLine(Html.fromHtml(metainfo + ": " + metaServiceStatus))
    	.build();
        
		notificationManager = getNotificationManager();
		// cancel must use this same ID, both in the receiver and in onDestroy.
		notificationManager.notify(423942, noti);
		
		String CLEAR_BUTTON = "clear_noti";
		String STOP_BUTTON  = "stop_noti";
		
		IntentFilter filter = new IntentFilter();
	    filter.addAction(CLEAR_BUTTON);
	    filter.addAction(STOP_BUTTON);
		// The receiver is registered at runtime, so the buttons only act while this service is
		// alive.
		receiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // Persisting 0 before stopping means BootSetup will not start this service again.
		        if(intent.getAction().equals(CLEAR_BUTTON)) {
					SharedPreferences.Editor e 	= SPPrefs.edit();
					e.putInt("quickcontrolServiceActive", 0);
					e.commit();
					
					notificationManager.cancel(423942);					
					// After this, the unregister in onDestroy throws, and its try/catch absorbs
					// that.
					unregisterReceiver(receiver);
					stopSelf();
		        } else if (intent.getAction().equals(STOP_BUTTON)) {
		        	// Stopping QuickcontrolService stops this service as well, which runs
		        	// onDestroy and removes the notification.
		        	stopService(PlayerService);
		        	stopService(TrackService);
		        	stopService(QuickcontrolService);

		        	SharedPreferences.Editor e 	= SPPrefs.edit();
		        	// With sidePlayerActive set to 0, BootSetup starts none of the services on
		        	// later broadcasts.
		        	e.putInt("sidePlayerActive", 0);
		        	e.commit();
		        }
		    }
		};	
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate and posts the notification again.
		return START_STICKY;
	}

	@Override   
	public void onDestroy() {	
		stopSelf();
		// This also removes the notification when the service is stopped from outside, for example
		// by the stop button.
		notificationManager.cancel(423942);					
		
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			   // Receiver was probably already stopped
		}
		

		super.onDestroy();    	
	}
	
	public NotificationManager getNotificationManager() {
	    return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
