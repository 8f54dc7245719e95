/*
 * Main settings screen: it shows a custom action-bar header, opens five sub-setting screens from
 * rows, and uses one master toggle to start or stop three intents (PlayerService, TrackService,
 * QuickcontrolService). The toggle and its per-intent flags live in the private
 * "SidePlayer_settings" preferences. onCreate builds the intents and listeners and shows a welcome
 * dialog on first run. onStart reloads the flags into fields, makes the running intents match
 * them, and sets the toggle. The toggle listener reads those same fields, so it depends on onStart
 * having loaded them.
 */
package com.talvator.player.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

public class SetupActivity extends Activity {
	
	SharedPreferences SPPrefs;
	int thefirstbootever;
	int mainServiceActive;
	int metaServiceActive;
	int quickcontrolServiceActive;
	int sidePlayerActive ;
	
	Intent intentSetupAbout, intentSetupGeneral, intentSetupLayout, intentSetupActges, intentSetupOther, iWelcome;
	Intent PlayerService, TrackService, QuickcontrolService;
	

	ToggleButton ServiceButton;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_setup);

	ActionBar ab = getActionBar();
	ab.setDisplayShowHomeEnabled(false);
	ab.setDisplayShowTitleEnabled(false);
	SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
	
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	final View view = inflater.inflate(R.layout.header, null);
	ab.setCustomView(view);
	ab.setDisplayShowCustomEnabled(true);
	
	// API level picks the player target: below 18 uses PlayerActivity, 18 and above use
	// PlayerActivityKitKat. For example, 17 gives PlayerActivity and 19 gives
	// PlayerActivityKitKat.
	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	if (sdkVersion < 18) {
		PlayerService = new Intent(this, PlayerActivity.class);
		Log.v("com.gm.side.player", "Oldapi"); }
	else if (sdkVersion >= 18) {
		PlayerService = new Intent(this, PlayerActivityKitKat.class);
		Log.v("com.gm.side.player", "Newapi"); }
	 else {
		PlayerService = new Intent(this, PlayerActivityKitKat.class);
		Log.v("com.gm.side.player", "Newapi"); }
	
	PlayerService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	
	TrackService = new Intent(this, TrackinfoActivity.class);
	QuickcontrolService = new Intent(this, QuickcontrolActivity.class);
	
	ServiceButton = (ToggleButton) findViewById(R.id.globalOffOn);
	
	intentSetupAbout = new Intent(this, SetupActivityAbout.class);
	intentSetupGeneral = new Intent(this, SetupActivityGeneral.class);
	intentSetupLayout = new Intent(this, SetupActivityLayout.class);
	intentSetupActges = new Intent(this, SetupActivityActgest.class);
	intentSetupOther = new Intent(this, SetupActivityOther.class);
	
	RelativeLayout 	setupAbout 		= (RelativeLayout) findViewById(R.id.settingsAbout),
					setupGeneral 	= (RelativeLayout) findViewById(R.id.settingsGeneral),
					setupLayout		= (RelativeLayout) findViewById(R.id.settingsLayout),
					setupActges		= (RelativeLayout) findViewById(R.id.settingsActges),
					setupOther		= (RelativeLayout) findViewById(R.id.settingsOther);

	
	
	ServiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked) {
			
			// Turning on starts only the intents whose flag is 1, while turning off stops all
			// three whatever their flags. In both cases the master state is saved so onStart can
			// restore it.
			if(ServiceButton.isChecked()) {
									
				if (mainServiceActive == 1) { startService(PlayerService); }
				if (metaServiceActive == 1)  { startService(TrackService); }
				if (quickcontrolServiceActive == 1)  { startService(QuickcontrolService); }
			
				SharedPreferences.Editor e = SPPrefs.edit();
				e.putInt("sidePlayerActive", 1);
				// commit writes synchronously, so onStart sees the new value straight away; if the
				// key was never written, onStart falls back to 1.
				e.commit();				
				
			} else { 
				stopService(PlayerService);
				stopService(TrackService);
				stopService(QuickcontrolService);
				
				SharedPreferences.Editor e = SPPrefs.edit();
				e.putInt("sidePlayerActive", 0);
				e.commit();
			}
		}
	});
	
	setupAbout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(intentSetupAbout);
			overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
	});

	setupGeneral.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(intentSetupGeneral);
			overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
	});

	setupLayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(intentSetupLayout);
			overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
	});

	setupActges.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(intentSetupActges);
			overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
	});
	
	setupOther.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(intentSetupOther);
			overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
	});

	// The welcome dialog appears only while "firstBootXX" is 0. The flag is set to 1 right after
	// launching it, so later onCreate calls skip it.
	thefirstbootever = SPPrefs.getInt("firstBootXX", 0);
	if(thefirstbootever == 0) {
		iWelcome = new Intent(this, dialogWelcome1.class);
		startActivity(iWelcome);
		SharedPreferences.Editor e = SPPrefs.edit();
		e.putInt("firstBootXX", 1);
		e.commit();
	}
}


@Override
public void onStart() {
    super.onStart();
    
	// Defaults when nothing is saved: master on, player on, track info and quick control off. On a
	// first run, only PlayerService is started.
	sidePlayerActive 				= SPPrefs.getInt("sidePlayerActive", 1);
	mainServiceActive 				= SPPrefs.getInt("mainServiceActive", 1);
	metaServiceActive 				= SPPrefs.getInt("metaServiceActive", 0);
	quickcontrolServiceActive 		= SPPrefs.getInt("quickcontrolServiceActive", 0);
    

    if (sidePlayerActive == 0) { 
		stopService(PlayerService);
		stopService(TrackService);
		stopService(QuickcontrolService);
		// setChecked fires the checked-change listener only if the state actually changes. In that
		// case it repeats the three stops and writes 0 again.
		ServiceButton.setChecked(false);
    	} 
    else {	
			
			if (mainServiceActive == 1) { startService(PlayerService); } 
			else { stopService(PlayerService); }
			if (metaServiceActive == 1)  { startService(TrackService); }
			else { stopService(TrackService); }
			if (quickcontrolServiceActive == 1)  { startService(QuickcontrolService); }
			else { stopService(QuickcontrolService); }
			// If the button was unchecked, this fires the listener, which starts the enabled
			// intents a second time and writes "sidePlayerActive" = 1.
			ServiceButton.setChecked(true);
    	}
}



}
