/*
 * Shows a small overlay window on the left or right screen edge, chosen by the saved
 * "layoutPosition", and sizes its trigger area from the saved width and height. The trigger area
 * can later be resized at runtime through a local "areastyle" broadcast that carries new
 * dimensions. onCreate adds the view and registers the receiver, and onDestroy reverses both, so
 * onDestroy depends on wm and myView having been set by onCreate.
 */
package com.talvator.player.pro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AreaActivity extends Service {

	WindowManager.LayoutParams params;
	WindowManager wm;
	View myView;
	RelativeLayout triggerArea;
	int isvisible=0;
	SharedPreferences SPPrefs;
	RelativeLayout mainView;
	int activePosition;

	@Override
	public void onCreate() {
		super.onCreate();

		// WRAP_CONTENT lets the window take its size from the inflated layout; the overlay type
		// with FLAG_NOT_FOCUSABLE draws over other apps without taking key focus.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		SPPrefs     = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);

		activePosition = SPPrefs.getInt("layoutPosition", 0);

		// A stored value other than 0 or 1 sets neither edge, so gravity keeps its default.
		if(activePosition == 0)	{ params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; }
		if(activePosition == 1) { params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;  }

		wm 		= (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is passed because the view is attached straight to the window manager below.
		myView 	= inflater.inflate(R.layout.activity_area, null); 
		mainView = (RelativeLayout) myView.findViewById(R.id.mainView);
		wm.addView(myView, params);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("areastyle"));

		triggerArea = (RelativeLayout) myView.findViewById(R.id.triggerArea);
		// RelativeLayout.LayoutParams takes pixel sizes, so the defaults give a 40 by 250 pixel
		// area.
		int areaWidth = SPPrefs.getInt("areaWidth", 40);
		int areaHeight = SPPrefs.getInt("areaHeight", 250);
		RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(areaWidth, areaHeight);
		triggerArea.setLayoutParams(layout_description);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override   
	public void onDestroy() {    
			Log.v("SERVICE", "Service killed");
			stopSelf();

		  // Unregistering a receiver that is not registered throws, and catching it lets the view
		  // removal below still run.
		  try {
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		  } catch (Exception e) {
		   // Receiver may already be unregistered
		  }
		  
		  // Removing the view here keeps the overlay window from staying on screen after the
		  // service ends.
		  wm.removeView(myView);
	      super.onDestroy();    	
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Get extra data included in the Intent
			int width = intent.getIntExtra("areawidth",0);
			int height = intent.getIntExtra("areaheight",0);

			// A missing extra falls back to 0; for example, an intent carrying only areawidth=60
			// gives a 60 by 0 trigger area.
			RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(width, height);
			triggerArea.setLayoutParams(layout_description);

		}
	};

}
