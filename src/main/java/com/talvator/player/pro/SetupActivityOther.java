/*
 * Settings screen for two on/off options, autostart and music autostart, kept as 0/1 ints in the
 * same "SidePlayer_settings" preferences. onStart loads both flags, each defaulting to 1, into
 * their toggles. It also builds a description naming the player selected by "activeGestApp". Each
 * row click flips its toggle and commits the new value.
 */
package com.talvator.player.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupActivityOther extends Activity {

	SharedPreferences SPPrefs;
	
	ToggleButton autostartToggle;
	ToggleButton musicAutoStartToggle;
	TextView musicautostart_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_other);
		
		ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflator.inflate(R.layout.headerback, null);
        ab.setCustomView(mView);
        ab.setDisplayShowCustomEnabled(true);

        RelativeLayout ButtonBack = (RelativeLayout) findViewById(R.id.backButton);
        RelativeLayout autostartSetup = (RelativeLayout) findViewById(R.id.autostartSetup);
        RelativeLayout musicAutoStartSetup = (RelativeLayout) findViewById(R.id.musicAutoStartSetup);
        autostartToggle = (ToggleButton) findViewById(R.id.buttonAutostartOffOn);
        musicAutoStartToggle = (ToggleButton) findViewById(R.id.buttonMusicAutoStart);
        musicautostart_desc = (TextView) findViewById(R.id.musicautostart_desc);   
        
        // Preferences are opened before any listener can fire and before onStart, which reads
        // them.
        SPPrefs = getSharedPreferences("SidePlayer_settings", Context.MODE_PRIVATE);
        
      //BACK BUTTON
        ButtonBack.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {		
        		finish();
        		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);	
        	}});
        
        //CLICK autostart
        autostartSetup.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		  
        		// The row flips from the toggle's current state: checked writes "autostartActive"
        		// 0 and unchecks, otherwise it writes 1 and checks, and commit saves the value
        		// synchronously.
        		if (autostartToggle.isChecked()) {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("autostartActive", 0);
        		    e.commit(); 
            		autostartToggle.setChecked(false);
            		
            		
        		} else {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("autostartActive", 1);
        		    e.commit(); 
        			autostartToggle.setChecked(true);
        			
        		}       		
           }});
        
        //CLICK music autostart
        musicAutoStartSetup.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		  
        		// Same flip for "musicAutoStartActive".
        		if (musicAutoStartToggle.isChecked()) {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("musicAutoStartActive", 0);
        		    e.commit(); 
            		musicAutoStartToggle.setChecked(false);  		
            				
        		} else {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("musicAutoStartActive", 1);
        		    e.commit(); 
        		    musicAutoStartToggle.setChecked(true);
        			
        		}       		
           }});
	}
		
	@Override
	public void onStart() {
		super.onStart();
		
		int autostartActive;
		int musicAutoStartActive;
		
		int activeGestureApp;
		
		String arrayGestureApp[];
		
		// Both default to 1, so with no stored keys both toggles show on; 0 explicitly unchecks,
		// so each toggle matches a stored 0 or 1.
		autostartActive = SPPrefs.getInt("autostartActive", 1);
		musicAutoStartActive = SPPrefs.getInt("musicAutoStartActive", 1);
		
		if (autostartActive == 1) {
			autostartToggle.setChecked(true);
		}
		
		if (autostartActive == 0) {
			autostartToggle.setChecked(false);
		}
		
		if (musicAutoStartActive == 1) {
			musicAutoStartToggle.setChecked(true);
		}
		
		if (musicAutoStartActive == 0) {
			musicAutoStartToggle.setChecked(false);
		}
		
		// The "activeGestApp" index, default 0, selects an entry of list_player and must be in
		// range for it.
		activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
		//Array
		arrayGestureApp = getResources().getStringArray(R.array.list_player);
		
		//Description with the selected player in bold
		musicautostart_desc.setText(Html.fromHtml(getString(R.string.other_musicautostart_desc) + "<b>" + arrayGestureApp[activeGestureApp] + "</b>" + getString(R.string.other_musicautostart_desc2)));
		
	}
	
	@Override
	public void onBackPressed() {
	    // The same fade transition as the header back button is applied after the back handling.
	    super.onBackPressed();   
		finish();
		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
	}
	
}
