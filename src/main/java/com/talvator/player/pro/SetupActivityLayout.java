/*
 * Settings screen for the player's look and feel. It reads the private "SidePlayer_settings"
 * preferences and shows the current theme, style, open/close animation and position as labels
 * taken from string arrays. It also shows vibration and button-animation flags, stored as 0/1
 * ints, on toggle buttons. onStart and onResume load the preferences and fill the labels and
 * toggles, and the click listeners set up in onCreate write each change back with commit. Picking
 * a theme sends a local "themechange" broadcast, and picking a style restarts the player service
 * when both service flags are 1. Position is chosen in a separate dialogLocation activity, so
 * onResume refreshes its label on return.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupActivityLayout extends Activity {

	/**
	 * Opened in onCreate; onStart and onResume read it, which works because onCreate always runs
	 * before them.
	 */
	SharedPreferences SPPrefs;
	
	ToggleButton VibrateButton;
	ToggleButton buttonAnimationButton;
	ToggleButton VibrateButtonsButton;
	
	RelativeLayout actgesPos;
	
	/**
	 * Cached preference values, refreshed in onStart; for the vibration and animation flags 1
	 * means on and 0 means off.
	 */
	int vibrationActive;
	int vibrationButtonsActive;
	int activePosition;
	int activeTheme;
	int activeAnimation;
	int activeStyle;
	int buttonAnimation;
	int mainServiceActive;
	int sidePlayerActive;
	TextView theme_active;
	TextView animation_active;
	TextView style_active;
	TextView position_active;
	
	/**
	 * Both intents are built once in onCreate and reused by the position listener and by
	 * updateStyle.
	 */
	Intent iPosition;
	Intent PlayerService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_layout);
		
		ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        SPPrefs = getSharedPreferences("SidePlayer_settings", Context.MODE_PRIVATE);
        
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflator.inflate(R.layout.headerback, null);
        ab.setCustomView(mView);
        ab.setDisplayShowCustomEnabled(true);

        RelativeLayout ButtonBack = (RelativeLayout) findViewById(R.id.backButton);
        RelativeLayout layoutTheme = (RelativeLayout) findViewById(R.id.layoutTheme);
        RelativeLayout layoutStyle = (RelativeLayout) findViewById(R.id.layoutStyle);
        RelativeLayout layoutAnimation = (RelativeLayout) findViewById(R.id.layoutFormAnimation);
        RelativeLayout generalVibrationService = (RelativeLayout) findViewById(R.id.layoutVibrate); 
        RelativeLayout layoutButtonAnimation = (RelativeLayout) findViewById(R.id.layoutButtonAnimation); 
        RelativeLayout generalVibrationButtonsService = (RelativeLayout) findViewById(R.id.layoutVibrateButtons);
        theme_active = (TextView)findViewById(R.id.theme_active);
        style_active = (TextView)findViewById(R.id.style_active);
        actgesPos = (RelativeLayout)findViewById(R.id.actgesAreaPos);
        animation_active = (TextView)findViewById(R.id.formanimation_active);
        VibrateButton = (ToggleButton) findViewById(R.id.vibrationOffOn);
        buttonAnimationButton = (ToggleButton) findViewById(R.id.buttonAnimationOffOn);
        VibrateButtonsButton = (ToggleButton) findViewById(R.id.vibrationbuttonsOffOn);
        position_active = (TextView) findViewById(R.id.actgesareapos_desc);
        iPosition = new Intent(this, dialogLocation.class);
        
        // Defaults to 1 when the key is absent; updateStyle reads it again before using it.
        mainServiceActive = SPPrefs.getInt("mainServiceActive",1);
        
        // Build.VERSION.SDK holds the API level as a string, so it is parsed first; API 17 picks
        // PlayerActivity and API 19 picks PlayerActivityKitKat, and this intent is then used for
        // stopService/startService.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion < 18) {
        	PlayerService = new Intent(this, PlayerActivity.class);
        	Log.v("com.gm.side.player","Oldapi");
        } else if (sdkVersion >= 18) {
        	PlayerService = new Intent(this, PlayerActivityKitKat.class);
        	Log.v("com.gm.side.player","Newapi");
        } else {
        	PlayerService = new Intent(this, PlayerActivityKitKat.class);
        	Log.v("com.gm.side.player","Newapi");
        }
        
        //BACK BUTTON
        ButtonBack.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {		
        		// The fade pair replaces the default exit transition, the same pair onBackPressed
        		// uses.
        		finish();
        		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);	
        	}});
        
        //CLICK ON THEME
        layoutTheme.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		creatListDialog();   
           }});
        //CLICK ON STYLE
        layoutStyle.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		creatListDialogStyle();  
           }});
        //CLICK ON ANIMATION
        layoutAnimation.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		creatListDialogAnimation();
           }});
        //CLICK ON BUTTON ANIMATION
        layoutButtonAnimation.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		
        		// The row flips the toggle from its current checked state, not from the stored
        		// value: checked writes 0 and unchecks, unchecked writes 1 and checks, with commit
        		// saving the value before the UI changes.
        		if (buttonAnimationButton.isChecked()) {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("buttonAnimation", 0);
        		    e.commit(); 
            		buttonAnimationButton.setChecked(false);
            		
            		
        		} else {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("buttonAnimation", 1);
        		    e.commit(); 
            		buttonAnimationButton.setChecked(true);
        		}	
        		          		
           }});
        //CLICK ON VIBRATE GENERAL SETTINGS
        generalVibrationService.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {   		
        		
        		// Same flip for "vibrationActive"; onStart reads it with default 1, so an absent
        		// key shows as on.
        		if (VibrateButton.isChecked()) {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("vibrationActive", 0);
        		    e.commit(); 
            		VibrateButton.setChecked(false);
            		
            		
        		} else {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("vibrationActive", 1);
        		    e.commit(); 
            		VibrateButton.setChecked(true);
        		}       		
           }});
        
        //CLICK ON VIBRATE BUTTONS SETTINGS
        generalVibrationButtonsService.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {   		
        		
        		// Same flip for "vibrationButtonsActive", whose onStart default is 0, so it starts
        		// unchecked until first tapped.
        		if (VibrateButtonsButton.isChecked()) {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("vibrationButtonsActive", 0);
        		    e.commit(); 
        		    VibrateButtonsButton.setChecked(false);
            		
            		
        		} else {
        			SharedPreferences.Editor e = SPPrefs.edit();
        		    e.putInt("vibrationButtonsActive", 1);
        		    e.commit(); 
        		    VibrateButtonsButton.setChecked(true);
        		}       		
           }});
        
        //On click on POSITIOn
        actgesPos.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		   		
        		// The position label is not touched here; onResume reads "layoutPosition" again
        		// when this screen returns to the front.
        		startActivity(iPosition);	

           		
        	}});
	}
	
	@Override
	public void onBackPressed() {
	    // After the back handling, the same fade transition as the header back button is applied.
	    super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
	}
	
	/**
	 * which is the index of the tapped item in list_themes; it is stored as "activeTheme" and used
	 * to index the same array for the label, so tapping the third item stores 2 and shows that
	 * entry.
	 */
	public void creatListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.layout_theme));
		builder.setItems(R.array.list_themes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				SharedPreferences.Editor e = SPPrefs.edit();
			    e.putInt("activeTheme", which);
			    Log.e("com.gm.side.player", "Mode: " + which);
			    // The broadcast carries the index itself and is sent before commit runs.
			    updateTheme(which);
			    e.commit(); 
				
			    String arrayThemes[] = getResources().getStringArray(R.array.list_themes);
				theme_active.setText(arrayThemes[which]);	
			}
		}).show();
	}
	
	/**
	 * Same flow with list_styles and "activeStyle", plus updateStyle, which may restart the player
	 * service.
	 */
	public void creatListDialogStyle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.layout_layout));
		builder.setItems(R.array.list_styles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
								
				SharedPreferences.Editor e = SPPrefs.edit();
			    e.putInt("activeStyle", which);
			    Log.e("com.gm.side.player", "Mode: " + which);
			    updateStyle(which);
			    e.commit(); 
				
			    String arrayStyles[] = getResources().getStringArray(R.array.list_styles);
				style_active.setText(arrayStyles[which]);	
			}
		}).show();
	}
	
	/**
	 * Same flow for "activeAnimation", with no broadcast or restart; the value is only saved and
	 * shown.
	 */
	public void creatListDialogAnimation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.layout_openclose));
		builder.setItems(R.array.list_animations, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				SharedPreferences.Editor e = SPPrefs.edit();
			    e.putInt("activeAnimation", which);
			    Log.e("com.gm.side.player", "Mode: " + which);
			    e.commit(); 
				
			    String arrayAnimations[] = getResources().getStringArray(R.array.list_animations);
				animation_active.setText(arrayAnimations[which]);	
			}
		}).show();
	}
	
	public void updateTheme(int themeid) {
		// Action "themechange" with the lowercase extra "activetheme"; LocalBroadcastManager
		// delivers only to receivers registered inside this app's process.
		Intent intent = new Intent("themechange");
		intent.putExtra("activetheme", themeid);				
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Reads both flags, each defaulting to 1, and restarts only when both are 1; stopService
	 * followed by startService stops a running player service and starts it again.
	 */
	public void updateStyle(int styleid) {	
		
		sidePlayerActive = SPPrefs.getInt("sidePlayerActive",1);
		mainServiceActive = SPPrefs.getInt("mainServiceActive",1);
		//Restart Main player
		if ((mainServiceActive == 1) && (sidePlayerActive == 1)) {
			stopService(PlayerService);
			startService(PlayerService);
		}  
	}
	
	@Override
	public void onResume() {
		super.onResume();
        String arrayPosition[];
	
		// The stored int, default 0, indexes list_positions directly, so it must be a valid
		// position in that array.
		activePosition = SPPrefs.getInt("layoutPosition", 0);	
		arrayPosition = getResources().getStringArray(R.array.list_positions);	
		position_active.setText(arrayPosition[activePosition]);
		
	}
		
	@Override
    public void onStart() {
        super.onStart();
        
		String arrayThemes[];
		String arrayStyles[];
		String arrayPosition[];
		String arrayAnimation[];
		
		// Defaults differ per key: theme, style, animation and position default to 0, vibration
		// and button animation to 1, and button vibration to 0; each index selects its label from
		// the matching array.
		activeTheme = SPPrefs.getInt("activeTheme", 0);
		activeStyle = SPPrefs.getInt("activeStyle", 0);
		activeAnimation = SPPrefs.getInt("activeAnimation", 0);	
		vibrationActive = SPPrefs.getInt("vibrationActive", 1);
		vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		
		arrayPosition = getResources().getStringArray(R.array.list_positions);
		position_active.setText(arrayPosition[activePosition]);
		
		arrayThemes = getResources().getStringArray(R.array.list_themes);
		theme_active.setText(arrayThemes[activeTheme]);
				
		arrayStyles = getResources().getStringArray(R.array.list_styles);
		style_active.setText(arrayStyles[activeStyle]);	
	
		arrayAnimation = getResources().getStringArray(R.array.list_animations);
		animation_active.setText(arrayAnimation[activeAnimation]);	
		
		//Toggle buttons
		if (vibrationActive == 1) {
			VibrateButton.setChecked(true);
		}
		if (vibrationButtonsActive == 1) {
			VibrateButtonsButton.setChecked(true);
		}
		if (buttonAnimation == 1) {
			buttonAnimationButton.setChecked(true);
		}
	
	}
	
}
