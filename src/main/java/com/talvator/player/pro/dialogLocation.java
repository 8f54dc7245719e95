/*
 * Lets the user put the side player on the left or right of the screen by tapping one of two
 * images. Each tap saves "layoutPosition" (1 for left, 0 for right), restarts the player service
 * when both the main service flag and the side player flag are on, and closes the dialog. onStart
 * highlights the side that is currently saved.
 */
package com.talvator.player.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class dialogLocation extends Activity {
	
	ImageView imageLeft, imageRight; 
	RelativeLayout imageLeftBottom, imageRightBottom;
	SharedPreferences SPPrefs;
	int activePosition, sidePlayerActive, mainServiceActive;
	Intent PlayerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_position);
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		imageLeft = (ImageView) findViewById(R.id.imageLeft);
		imageRight = (ImageView) findViewById(R.id.imageRight);
		imageLeftBottom = (RelativeLayout) findViewById(R.id.imageLeftBottom);
		imageRightBottom = (RelativeLayout) findViewById(R.id.imageRightBottom);
    	// Build.VERSION.SDK is the API level as a string; from level 18 up the newer player
    	// service class is chosen, below it the older one.
    	int sdkVersion = Integer.parseInt(Build.VERSION.SDK); 
      	if(sdkVersion<18) {
      		PlayerService = new Intent(this, PlayerActivity.class);
      	    Log.v("com.gm.side.player", "Oldapi");
          }else if (sdkVersion>=18) {
        	  PlayerService = new Intent(this, PlayerActivityKitKat.class);
      	    Log.v("com.gm.side.player", "Newapi");
          }else{
        	  PlayerService = new Intent(this, PlayerActivityKitKat.class);
      	    Log.v("com.gm.side.player", "Newapi");
          }

		imageLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) 
            {
        		// commit writes synchronously, so the new position is stored before the service is
        		// stopped and started again.
        		SharedPreferences.Editor e = SPPrefs.edit();
        		e.putInt("layoutPosition", 1);
        		e.commit();
				// Both flags default to 1, so with nothing saved the service is restarted.
				sidePlayerActive = SPPrefs.getInt("sidePlayerActive", 1);
	    		mainServiceActive = SPPrefs.getInt("mainServiceActive", 1);
        		// Restart the running player so it picks up the new position
        		if(mainServiceActive==1&&sidePlayerActive==1) {
        			stopService(PlayerService);
        			startService(PlayerService);
        		}

        		finish();
            }

		});
		
		imageRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) 
            {
            	SharedPreferences.Editor e = SPPrefs.edit();
           		e.putInt("layoutPosition", 0);
            	e.commit();
				sidePlayerActive = SPPrefs.getInt("sidePlayerActive", 1);
	    		mainServiceActive = SPPrefs.getInt("mainServiceActive", 1);
        		if(mainServiceActive==1&&sidePlayerActive==1) {
        			stopService(PlayerService);
        			startService(PlayerService);
        		}

            	finish();
            }

		});

    }
    
    @Override
	public void onStart() {  
		super.onStart();
        // Defaults to 0, so with nothing saved the right image is highlighted; any other stored
        // value leaves the backgrounds set by the layout.
        activePosition = SPPrefs.getInt("layoutPosition", 0);
        if(activePosition==1) {
            // The selected image and the bar under it get the highlight colours and the other side
            // the plain ones; the branch below swaps the same pairs.
            imageLeft.setBackgroundColor(Color.parseColor("#eff8ff"));
            imageRight.setBackgroundColor(Color.parseColor("#ffffff"));
            imageLeftBottom.setBackgroundColor(Color.parseColor("#82b4d6"));
            imageRightBottom.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        if(activePosition==0) {
            imageRight.setBackgroundColor(Color.parseColor("#eff8ff"));
            imageLeft.setBackgroundColor(Color.parseColor("#ffffff"));
            imageRightBottom.setBackgroundColor(Color.parseColor("#82b4d6"));
            imageLeftBottom.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
    }
}
