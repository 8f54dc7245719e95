/*
 * Shows a first-run screen where the user picks a music app from a spinner. Save stores the
 * selected position under "activeGestApp" and then opens a welcome alert. The alert cannot be
 * cancelled with back or an outside touch, so only its OK button closes it, and that button also
 * finishes this activity.
 */
package com.talvator.player.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class dialogWelcome1 extends Activity {
	
	Spinner musicAppsSpinner;
	RelativeLayout save;
	SharedPreferences SPPrefs;
	int ignorefirstselect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_welcome1);
		
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		
		musicAppsSpinner = (Spinner) findViewById(R.id.spinner1);
	    
	    ignorefirstselect=0;

	    save = (RelativeLayout) findViewById(R.id.save);
	    
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
				SharedPreferences.Editor e = SPPrefs.edit();
				// The spinner's position index is stored, not the app's name, so the order of its
				// items decides what each saved number means.
				e.putInt("activeGestApp", musicAppsSpinner.getSelectedItemPosition());
			    Log.e("com.gm.side.player", "App: "+musicAppsSpinner.getSelectedItemPosition());
				e.commit();
				
				showFirstBootMessage( getBaseContext(), getString(R.string.dialog_welcome_text), getString(R.string.dialog_welcome_title));
			}
		});
	    
    }
	
	public void showFirstBootMessage(Context context, String msg, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setTitle(title)
		       .setCancelable(false)
		       .setPositiveButton("OK",
		               new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					   finish();
		           }
		       });

		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
