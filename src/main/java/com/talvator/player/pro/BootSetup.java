/*
 * Starts the app's background services when a broadcast reaches this receiver, using the saved
 * settings. The player service class is picked by API level. Nothing starts unless both
 * autostartActive and sidePlayerActive are 1, and then each service starts only if its own flag is
 * also 1.
 */
package com.talvator.player.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class BootSetup extends BroadcastReceiver {

	SharedPreferences SPPrefs;

	Intent PlayerService;
	Intent TrackService;
	Intent QuickcontrolService;

	int autostartActive;
	int sidePlayerActive;
	int mainServiceActive;
	int metaServiceActive;
	int quickcontrolServiceActive;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		SPPrefs     = context.getSharedPreferences("SidePlayer_settings", Context.MODE_PRIVATE);
		
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		
		// API 17 and below use PlayerActivity, and 18 and above use PlayerActivityKitKat; for
		// example, API 17 gives PlayerActivity.
		if (sdkVersion <  18) {
			PlayerService = new Intent(context, PlayerActivity.class);
			Log.v("com.gm.side.player", "Oldapi");
		}
		else if(sdkVersion >= 18) { 
			PlayerService = new Intent(context, PlayerActivityKitKat.class);
			Log.v("com.gm.side.player", "Newapi");
		} else {			
			PlayerService = new Intent(context, PlayerActivityKitKat.class);
			Log.v("com.gm.side.player", "Newapi");
		}
				
		PlayerService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		TrackService = new Intent(context, TrackinfoActivity.class);
		QuickcontrolService = new Intent(context, QuickcontrolActivity.class);

		// With no saved settings these defaults start only the player service.
		sidePlayerActive 			 	= SPPrefs.getInt("sidePlayerActive", 1);
		mainServiceActive 			 	= SPPrefs.getInt("mainServiceActive", 1);
		metaServiceActive 			 	= SPPrefs.getInt("metaServiceActive", 0);
		autostartActive 				= SPPrefs.getInt("autostartActive", 1);
		quickcontrolServiceActive	 	= SPPrefs.getInt("quickcontrolServiceActive", 0);


		// For example, with autostart and side player on, main off and meta on, only
		// TrackinfoActivity is started.
		if(autostartActive == 1) {
			
			if(sidePlayerActive == 1) {
					
				if(mainServiceActive == 1) {
					context.startService(PlayerService);
				}
				
				if(metaServiceActive == 1) {
					context.startService(TrackService);
				}
				
				if(quickcontrolServiceActive == 1) {
					context.startService(QuickcontrolService);	
				}	 
			}
		}
	}    
}
