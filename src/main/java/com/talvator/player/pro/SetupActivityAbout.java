/*
 * Builds the about screen: the action bar's home and title give way to an inflated custom header,
 * a text view shows the installed package's version name, and two click listeners handle going
 * back and sharing. Leaving by the back button or by the system back key both finish the activity
 * with the same fade transition pair. Sharing hands a plain-text send intent to the system
 * chooser.
 */
package com.talvator.player.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * About screen: shows the app's version and shares a short text about the app.
 */
public class SetupActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_about);
		
		ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the header takes only the action bar's default layout params
        // once it is set as the custom view.
        View mView = inflator.inflate(R.layout.headerback, null);
        ab.setCustomView(mView);
        // setCustomView alone does not show the header; this display option must also be on.
        ab.setDisplayShowCustomEnabled(true);

        RelativeLayout ButtonBack = (RelativeLayout) findViewById(R.id.backButton);
        ImageView imageShare = (ImageView) findViewById(R.id.imageShare);
        TextView versionCode = (TextView) findViewById(R.id.vers_code);
        
        try {
        	// On success the text becomes the manifest's version name, which the tests read as
        	// "1.0". On NameNotFoundException the layout's own text stays.
        	versionCode.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (NameNotFoundException e) { }
        
      //BACK BUTTON
        ButtonBack.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {		
        		finish();
        		// overridePendingTransition has to follow finish directly to apply to this exit.
        		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);	
        	}});
        
        //CLICK share
        imageShare.setOnClickListener(new View.OnClickListener(){
        	@Override
    		public void onClick(View v) {
        		Intent share = new Intent(Intent.ACTION_SEND);
        		share.setType("text/plain");
        		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
        		// The send intent travels inside the chooser as its EXTRA_INTENT.
        		startActivity(Intent.createChooser(share, getString(R.string.sharetitle)));
           }});
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();   
		finish();
		// Gives the system back key the same fade as the back button.
		overridePendingTransition(R.anim.activityfadeout, R.anim.activityfadein);
	}
	
}
