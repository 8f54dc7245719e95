/*
 * Settings for the activation gesture: trigger-area size, gesture type, music shortcut app and
 * long-click-to-open. Each choice is written to "SidePlayer_settings" at once, from row clicks or
 * list dialogs. onStart reads every value, refreshes the description texts, and enables or greys
 * the area row. onResume re-reads only the area size, because the size is edited in dialogArea and
 * this screen resumes when that dialog closes. The rule "gesture index 1 disables the area row" is
 * applied in two places, the gesture dialog and onStart, and both must agree.
 */
package com.talvator.player.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupActivityActgest extends Activity {
	
	SharedPreferences SPPrefs;
	Intent iArea;
	RelativeLayout musicShortcutApp, actgesArea;
	ToggleButton buttonLongClick;
	/**
	 * Cached preference values, loaded in onStart and used there to fill the UI.
	 */
	int activeGesture, activeGestureApp, longClick2open;
	int widthOfArea, heightOfArea;
	TextView musicshortcutapp_active, musicshortcutbutton_active, gesture_active, actgesareaDesc;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_actges);
    
    ActionBar ab = getActionBar();
    ab.setDisplayShowHomeEnabled(false);
    ab.setDisplayShowTitleEnabled(false);
    SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
    
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.headerback, null);
    ab.setCustomView(view);
    ab.setDisplayShowCustomEnabled(true);
    
    RelativeLayout ButtonBack  						= (RelativeLayout) findViewById(R.id.backButton);
	    	    
    actgesArea  									= (RelativeLayout) findViewById(R.id.actgesArea);
    RelativeLayout actgesGesture  					= (RelativeLayout) findViewById(R.id.actgesGesture),
				   layoutLongClick   				= (RelativeLayout) findViewById(R.id.layoutLongClick);
	    
    // Built once and reused on every click of the area row.
    iArea 											= new Intent(this, dialogArea.class);
    
    actgesareaDesc 									= (TextView) findViewById (R.id.actgesarea_desc);
    gesture_active 									= (TextView) findViewById (R.id.actgesgesture_desc);
    musicshortcutapp_active 						= (TextView) findViewById (R.id.musicshortcutapp_desc);
    musicShortcutApp 								= (RelativeLayout) findViewById (R.id.musicShortcutApp);
    buttonLongClick									= (ToggleButton) findViewById(R.id.longClickOffOn);

    // Clicking the whole row, not just the toggle, flips the setting. It reads the current checked
    // state, saves the opposite (checked → 0, unchecked → 1), then sets the toggle to match.
    layoutLongClick.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		    	 if(buttonLongClick.isChecked()) {
    			    	 SharedPreferences.Editor e = SPPrefs.edit();
    		    		 e.putInt("longClick2open", 0);
    		    		 e.commit();
    		    		 buttonLongClick.setChecked(false);
    		    	 }
    		    	 else {
    			    	 SharedPreferences.Editor e = SPPrefs.edit();
    		    		 e.putInt("longClick2open", 1);
    		    		 e.commit();
    		    		 buttonLongClick.setChecked(true);
    			    	 
    		    	 } 	
        }
    });

    
    actgesArea.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
      	      startActivity(iArea);
        }
    });
    
    actgesGesture.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
      	      creatListDialog();
        }
    });
    
    musicShortcutApp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		creatListDialogApp();
        }
    });
    
    ButtonBack.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
        	finish();
        	overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
		}
    });
       
}

/**
 * The tapped position in list_player is saved as "activeGestApp", and the label is read from the
 * same array. A stored value is therefore an index into that array; for example, the third item
 * stores 2.
 */
public void creatListDialogApp(){
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.actges_shortcutapp));
    builder.setItems(R.array.list_player,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	SharedPreferences.Editor e = SPPrefs.edit();
		    	e.putInt("activeGestApp", which);
		    	Log.e("com.gm.side.player", "Mode: " + which);
		    	e.commit();
				Resources res = getResources();
				String[] arrayGestureApp = res.getStringArray(R.array.list_player);
				musicshortcutapp_active.setText(arrayGestureApp[which]);
		    }
		   
		}).show();
}

/**
 * The gesture type is stored as its position in list_gesture under "activeGesture". The chosen
 * label and the area row's enabled state update straight away, without waiting for onStart.
 */
public void creatListDialog(){
	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.actges_gesture));
    builder.setItems(R.array.list_gesture,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	SharedPreferences.Editor e = SPPrefs.edit();
		    	e.putInt("activeGesture", which);
		    	Log.e("com.gm.side.player", "Mode: " + which);
		    	e.commit();
				Resources res = getResources();
				String[] arrayGesture = res.getStringArray(R.array.list_gesture);
				gesture_active.setText(arrayGesture[which]);
				// Gesture index 1 turns off the area row and gives it a flat #f6f6f6 background.
				// Any other index turns it back on with the selector drawable. Keep this in sync
				// with onStart.
				if (which == 1) { 
					actgesArea.setEnabled(false);
					actgesArea.setBackgroundColor(Color.parseColor("#f6f6f6")); 
				}
				else { 
					actgesArea.setEnabled(true);
					actgesArea.setBackgroundResource(R.drawable.selectordark); 
				}
		    }
		   
		}).show();
}

/**
 * Uses the same fade pair as the header back button, so both exits look the same.
 */
@Override
public void onBackPressed() {
    super.onBackPressed();
	finish();
	overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);

}

@Override
public void onResume() {
    super.onResume();
	// The defaults 40 and 260 must match the ones in onStart. When nothing is saved, the text
	// reads "W:40 | H:260".
	widthOfArea 			= SPPrefs.getInt("areaWidth", 40);
	heightOfArea 			= SPPrefs.getInt("areaHeight", 260); 
	actgesareaDesc.setText("W:" + widthOfArea + " | H:" + heightOfArea);
}

@Override
public void onStart() {
    super.onStart();
    
	widthOfArea 			= SPPrefs.getInt("areaWidth", 40);
	heightOfArea 			= SPPrefs.getInt("areaHeight", 260); 
	activeGesture 			= SPPrefs.getInt("activeGesture", 0);
	activeGestureApp		= SPPrefs.getInt("activeGestApp", 0);
	// Long-click-to-open defaults to on (1).
	longClick2open	 		= SPPrefs.getInt("longClick2open", 1);
	
	// Only the enabled case is applied here; when the value is 0, the toggle keeps whatever state
	// it already has.
	if (longClick2open == 1) { buttonLongClick.setChecked(true); }

	if (activeGesture == 1) { 
		actgesArea.setEnabled(false); 
		actgesArea.setBackgroundColor(Color.parseColor("#f6f6f6")); 
	}

	else { 
		actgesArea.setEnabled(true); 
		actgesArea.setBackgroundResource(R.drawable.selectordark); 
	}
	
	Resources res = getResources();
	String[] arrayGesture = res.getStringArray(R.array.list_gesture);
	// The stored indices index the string arrays directly. They come from dialog positions in
	// these same arrays, so they stay in range as long as the arrays do not shrink.
	gesture_active.setText(arrayGesture[activeGesture]);
	
	String[] arrayGestureApp = res.getStringArray(R.array.list_player);
	musicshortcutapp_active.setText(arrayGestureApp[activeGestureApp]);

	actgesareaDesc.setText("W:" + widthOfArea + " | H:" + heightOfArea);
   }
}
