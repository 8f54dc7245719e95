/*
 * Lets the user size a touch area with two seek bars, width directly and height in steps of five,
 * while the area service runs behind the dialog. Moving a bar only updates the progressWidth or
 * progressHeight field, clamped to at least 5. Releasing a bar sends an "areastyle" local
 * broadcast carrying both dimensions, taking the other one from the saved preferences, and then
 * commits the new value.
 */
package com.talvator.player.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class dialogArea extends Activity {
	
	SeekBar seekBar1, seekBar2;
	SharedPreferences SPPrefs;
	Intent AreaService;
	TextView closeview;
	int progressWidth, progressHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area);
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		// The area service runs only while this dialog is shown: started in onResume and stopped on
		// pause, stop and destroy. Stopping an already stopped service has no effect.
		AreaService = new Intent(this, AreaActivity.class);
		// Shrinks the window to its content and lightly dims what lies behind it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f; 
		getWindow().setAttributes(lp);

	    seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
	    seekBar2 = (SeekBar)findViewById(R.id.seekBar2);
	    // Defaults apply when nothing is saved: width 40 and height 260, which puts the height bar
	    // at 52.
	    int areaWidth = SPPrefs.getInt("areaWidth", 40);
	    int areaHeight = SPPrefs.getInt("areaHeight", 260);
	    
	    closeview = (TextView)findViewById(R.id.textViewClose);
	    
	    seekBar1.setProgress(areaWidth);
	    // The height is stored in steps of 5
	    seekBar2.setProgress(areaHeight/5);
	    // A bar released without a move saves these unchanged.
	    progressWidth = areaWidth;
	    progressHeight = areaHeight/5;
	    seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	        @Override
	        public void onStopTrackingTouch(SeekBar arg0) {
	    		// The height comes from preferences rather than from the other bar, so the
	    		// broadcast carries the last committed height.
	    		int areaHeight = SPPrefs.getInt("areaHeight", 260);
	            Intent intent = new Intent("areastyle");
	            intent.putExtra("areawidth", progressWidth );
	            intent.putExtra("areaheight", areaHeight);
	            // Both values travel in the intent, so the broadcast can go out before the commit
	            // without depending on it.
	            LocalBroadcastManager.getInstance(dialogArea.this).sendBroadcast(intent);
    		    SharedPreferences.Editor e = SPPrefs.edit();
    		    e.putInt("areaWidth", progressWidth);
    		    e.commit();
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }

	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	// Values under 5 are raised to 5: width progress 3 saves width 5, and height
	        	// progress 3 saves height 25.
	        	if(progress>=5) {
	        		progressWidth=progress;
	        	} else {
	        		progressWidth=5;
	        	}
	        }
	    });
	    
	    seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	        @Override
	        public void onStopTrackingTouch(SeekBar arg0) {
	    		int areaWidth = SPPrefs.getInt("areaWidth", 40);
	            Intent intent = new Intent("areastyle");
	            // Scaled back up by five: progress 52 sends and saves 260.
	            intent.putExtra("areaheight", progressHeight*5 );
	            intent.putExtra("areawidth", areaWidth);
	            LocalBroadcastManager.getInstance(dialogArea.this).sendBroadcast(intent);
    		    SharedPreferences.Editor e = SPPrefs.edit();
				e.putInt("areaHeight", progressHeight*5);
    		    e.commit();
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }

	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser) {
	        	if(progress>=5) {
	        		progressHeight=progress;
	        	} else {
	        		progressHeight=5;
	        	}
	        }
	    });
	    
	    // Finishing runs the pause, stop and destroy callbacks below, which stop the area service.
	    closeview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                finish();  
            } 
	    });	    
    }
    
    
	@Override
	public void onResume() {  
		super.onResume();
		startService(AreaService);	
	}

	@Override
	public void onPause() {  
		super.onPause();  
				
		stopService(AreaService);
	}

	@Override
	public void onStop() {  
		super.onStop();  
				
		stopService(AreaService);
	}
	
	public void onFinish() {
		stopService(AreaService);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(AreaService);
	}
}
