/*
 * Settings screen that turns three background components on or off (the player, the track-info
 * display and the quick-control panel) and keeps each choice as an integer flag in shared
 * preferences. onStart reads the flags and starts or stops each component to match, and the row
 * click listeners flip one flag, persist it and start or stop the matching component. When the
 * quick-control flag is 1, it is restarted after a player, track-info or display-mode change. A
 * list dialog picks the track-info display mode, stores its index and broadcasts it to the
 * track-info side.
 */
package com.talvator.player.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupActivityGeneral extends Activity {

	/**
	 * Overlay shown when sidePlayerActive is 0; the ServiceExtButton listener hides it once its
	 * scale animation ends.
	 */
	RelativeLayout  serviceHider;
	ToggleButton ServiceButton, ServiceExtButton, ServiceMetaButton, ServiceQuickcontrolButton;
	SharedPreferences SPPrefs;
	/**
	 * Flags hold 1 for on and 0 for off; metaServiceMode is an index into
	 * R.array.list_display_modes. They are loaded in onStart, and the global and track-info row
	 * listeners write only to preferences, not to these fields.
	 */
	int mainServiceActive, metaServiceActive, metaServiceMode, sidePlayerActive, quickcontrolServiceActive;
	/**
	 * Built once in onCreate and reused, so the same intent is used to start and later stop each
	 * component.
	 */
	Intent PlayerService, TrackService, QuickcontrolService;
	TextView metamode_active;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_general);

		// Set a custom Action Bar
		final ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		
		// Every listener below reads and writes this same file.
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		
		// Inflate your custom layout for the back-button
	    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View view = inflater.inflate(R.layout.headerback,null);
	    ab.setCustomView(view);
	    ab.setDisplayShowCustomEnabled(true);           
		
		RelativeLayout ButtonBack = (RelativeLayout) findViewById(R.id.backButton);
		RelativeLayout globalOffOnClicker  = (RelativeLayout) findViewById(R.id.generalMainService);
		RelativeLayout metaOffOnClicker = (RelativeLayout) findViewById(R.id.generalMetaServiceX);
		RelativeLayout generalMetaMode 	= (RelativeLayout) findViewById(R.id.generalMetaMode);
		RelativeLayout generalQuickcontrolService = (RelativeLayout) findViewById(R.id.generalQuickcontrolService);
		
		serviceHider = (RelativeLayout) findViewById(R.id.serviceHider);
		ServiceButton = (ToggleButton) findViewById(R.id.globalOffOn);
		ServiceExtButton = (ToggleButton) findViewById(R.id.globalExtOffOn);
		ServiceMetaButton = (ToggleButton) findViewById(R.id.metaOffOn);
		ServiceQuickcontrolButton = (ToggleButton) findViewById(R.id.quickcontrolOffOn);
		metamode_active		= (TextView) findViewById(R.id.metamode_active);
		
		// Picks the player component by API level: below JELLY_BEAN_MR2 it is PlayerActivity,
		// otherwise PlayerActivityKitKat.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			PlayerService = new Intent(SetupActivityGeneral.this, PlayerActivity.class);
			Log.v("com.gm.side.player", "Oldapi");
		} else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			PlayerService = new Intent(SetupActivityGeneral.this, PlayerActivityKitKat.class);
			Log.v("com.gm.side.player", "Newapi");			
		} else {
			PlayerService = new Intent(SetupActivityGeneral.this, PlayerActivityKitKat.class);
			Log.v("com.gm.side.player", "Newapi");			
		}
		PlayerService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);		
		TrackService = new Intent(SetupActivityGeneral.this, TrackinfoActivity.class);
		QuickcontrolService = new Intent(SetupActivityGeneral.this, QuickcontrolActivity.class);
        			
		final Animation slideInAnimationIcons_scale = AnimationUtils.loadAnimation(SetupActivityGeneral.this, R.anim.animation_scale);
		
		// Only the end of the animation matters: it removes the overlay from layout, so its rows
		// become reachable.
		slideInAnimationIcons_scale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
            	serviceHider.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

			@Override
			public void onAnimationStart(Animation arg0) {
			}
        });
		
		// Closes the screen with the fade pair also used by onBackPressed.
		ButtonBack.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {

	            finish();
	            overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
	        }
	    });
		
		
		generalMetaMode.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {

	            creatListDialog();
	        }
	    });
		
		// The toggle's current checked state decides the direction: checked means stop, write 0
		// and uncheck; unchecked means start, write 1 and check. The quick-control flag is re-read
		// from preferences first because the field may be stale.
		globalOffOnClicker.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	quickcontrolServiceActive = SPPrefs.getInt("quickcontrolServiceActive", 0);
	        	
	        	if (ServiceButton.isChecked()) {
	        		stopService(PlayerService);	        		
	        		SharedPreferences.Editor e = SPPrefs.edit();
	                e.putInt("mainServiceActive", 0);
	                e.commit();
	                ServiceButton.setChecked(false);
				} else {
					startService(PlayerService);	
		    		SharedPreferences.Editor e = SPPrefs.edit();
		            e.putInt("mainServiceActive", 1);
		            e.commit();
		            ServiceButton.setChecked(true);
				}
	        	
	        	// A running quick-control component is stopped and started again after the player
	        	// state changes.
	        	if (quickcontrolServiceActive == 1) {
	        		stopService(QuickcontrolService);
	        		startService(QuickcontrolService);
				}

	        }
	    });
		
		// Same toggle pattern for quick-control, without restarting itself afterwards.
		generalQuickcontrolService.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {

	        	if (ServiceQuickcontrolButton.isChecked()) {
	        		stopService(QuickcontrolService);	        		
	        		SharedPreferences.Editor e = SPPrefs.edit();
	                e.putInt("quickcontrolServiceActive", 0);
	                e.commit();
	                ServiceQuickcontrolButton.setChecked(false);
				} else {
					startService(QuickcontrolService);	
		    		SharedPreferences.Editor e = SPPrefs.edit();
		            e.putInt("quickcontrolServiceActive", 1);
		            e.commit();
		            ServiceQuickcontrolButton.setChecked(true);
				}

	        }
	    });
		
		// Same as the player row but for track-info; quick-control is again restarted when its
		// stored flag is 1.
		metaOffOnClicker.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	        	quickcontrolServiceActive = SPPrefs.getInt("quickcontrolServiceActive", 0);
	        	
	        	if (ServiceMetaButton.isChecked()) {
	        		stopService(TrackService);	        		
	        		SharedPreferences.Editor e = SPPrefs.edit();
	                e.putInt("metaServiceActive", 0);
	                e.commit();
	                ServiceMetaButton.setChecked(false);
				} else {
					startService(TrackService);	
		    		SharedPreferences.Editor e = SPPrefs.edit();
		            e.putInt("metaServiceActive", 1);
		            e.commit();
		            ServiceMetaButton.setChecked(true);
				}
	        	
	        	if (quickcontrolServiceActive == 1) {
	        		stopService(QuickcontrolService);
	        		startService(QuickcontrolService);
				}

	        }
	    });
		
		// Turns the whole feature back on: applies the three flags held in the fields since the
		// last onStart, without re-reading preferences, then stores sidePlayerActive as 1 so later
		// onStart calls take the normal branch.
		ServiceExtButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {

	        	if (mainServiceActive == 1) {
	        		ServiceButton.setChecked(true);
	        		startService(PlayerService);	              		
				} else {
					ServiceButton.setChecked(false);
					stopService(PlayerService);
				}
	        	
	        	if (metaServiceActive == 1) {
	        		ServiceMetaButton.setChecked(true);
	        		startService(TrackService);	                		
				} else {
					ServiceMetaButton.setChecked(false);
					stopService(TrackService);
				}
	        	
	        	if (quickcontrolServiceActive == 1) {
	        		ServiceQuickcontrolButton.setChecked(true);
	        		startService(QuickcontrolService);	                		
				} else {
					ServiceQuickcontrolButton.setChecked(false);
					stopService(QuickcontrolService);
				}
	                	
	    		SharedPreferences.Editor e = SPPrefs.edit();
	            e.putInt("sidePlayerActive", 1);
	            e.commit();
	            
	            // metaServiceMode must be a valid index into this array, or the lookup throws.
	            String[] arrayMetaModes = getResources().getStringArray(R.array.list_display_modes);
	    		metamode_active.setText(arrayMetaModes[metaServiceMode]);
	    		
	    		// The overlay is hidden in the animation's end callback, not here.
	    		serviceHider.startAnimation(slideInAnimationIcons_scale);
	        }
	    });
		
	}

	@Override
	public void onBackPressed() {
		// Uses the same fade transition as the header back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
	}
	
	/**
	 * Shows the display modes as a list; the tapped position becomes the stored mode. For example,
	 * tapping the third entry stores 2, broadcasts 2 and shows arrayMetaModes[2] as the active
	 * label.
	 */
	public void creatListDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.main_metadisplay));
		builder.setItems(R.array.list_display_modes, 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		   			SharedPreferences.Editor e = SPPrefs.edit();
		   			// Read before the change so the restart decision below uses the saved
		   			// quick-control state.
		   			quickcontrolServiceActive = SPPrefs.getInt("quickcontrolServiceActive", 0);
		   			e.putInt("metaServiceMode", which);      	
		   			metaServiceMode = which;
	            	Log.e("com.gm.side.player", "Mode: "+which);
		   			// The broadcast is sent before commit, so a receiver that reads
		   			// metaServiceMode from preferences instead of the extra may still see the old
		   			// value.
		   			updateTrackServiceMode(which);
		   			e.commit();
		   			
		   			String[] arrayMetaModes = getResources().getStringArray(R.array.list_display_modes);
		   			metamode_active.setText(arrayMetaModes[which]);

		   			if (quickcontrolServiceActive == 1) {
		        		stopService(QuickcontrolService);
		        		startService(QuickcontrolService);
					}
				}
				}).show();		
	}
	
	/**
	 * Sends the mode in-process on the "trackinfo" action under the "updateme" extra; only
	 * receivers registered with LocalBroadcastManager for that action get it.
	 */
	private void updateTrackServiceMode(int mode) {
		Intent intent = new Intent("trackinfo");		            
		intent.putExtra("updateme", mode);		            
		LocalBroadcastManager.getInstance(SetupActivityGeneral.this).sendBroadcast(intent);			
    }
	
	/**
	 * Runs on every return to the screen, so the component states and toggles are re-synced with
	 * preferences each time.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    // Defaults mean that, with nothing stored, the feature counts as active, the player
	    // starts, and track-info and quick-control stay stopped.
	    sidePlayerActive = SPPrefs.getInt("sidePlayerActive", 1);
	    mainServiceActive = SPPrefs.getInt("mainServiceActive", 1);
	    metaServiceActive = SPPrefs.getInt("metaServiceActive", 0);
	    metaServiceMode	= SPPrefs.getInt("metaServiceMode", 0);
	    quickcontrolServiceActive = SPPrefs.getInt("quickcontrolServiceActive", 0);	    
	    
	    // With the feature off, only player and track-info are stopped; quick-control is left as
	    // it is and the toggles are not updated. The overlay covers the rows until the
	    // ServiceExtButton listener turns it back on.
	    if (sidePlayerActive == 0) {
	    	stopService(PlayerService);
	    	stopService(TrackService);
	    	serviceHider.setVisibility(View.VISIBLE);
		} else {	
			
		    	// Each branch sets the toggle to match its flag before starting or stopping, so
		    	// the row listeners later flip from the right state.
		    	if (mainServiceActive == 1) {
		    		ServiceButton.setChecked(true);
		    		startService(PlayerService);	              		
				} else {
					ServiceButton.setChecked(false);
					stopService(PlayerService);
				}
		    	
		    	if (metaServiceActive == 1) {
		    		ServiceMetaButton.setChecked(true);
		    		startService(TrackService);	                		
				} else {
					ServiceMetaButton.setChecked(false);
					stopService(TrackService);
				}
		    	
		    	if (quickcontrolServiceActive == 1) {
		    		ServiceQuickcontrolButton.setChecked(true);
		    		startService(QuickcontrolService);	                		
				} else {
					ServiceQuickcontrolButton.setChecked(false);
					stopService(QuickcontrolService);
				}
		}	    				

		// Runs in both branches, so the mode label is set even while the overlay is shown.
		String[] arrayMetaModes = getResources().getStringArray(R.array.list_display_modes);
		metamode_active.setText(arrayMetaModes[metaServiceMode]);
	}
	
}
