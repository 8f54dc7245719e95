/*
 * Runs as a background service that shows a track and artist banner in an overlay window at the
 * top of the screen whenever a music player broadcasts a metadata change. onCreate builds and
 * attaches the hidden overlay, registers the player receiver through getSong and the local
 * "trackinfo" receiver, and watches system UI visibility to follow the fullscreen state. The
 * player receiver fills the text views, slides the banner in and starts a ten-second timer that
 * slides it out again. trackVisible, metaServiceMode and fullscreenactive are shared by both
 * receivers, the timer and the visibility listener to decide when to show or hide the banner.
 */
package com.talvator.player.pro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TrackinfoActivity extends Service {

	RelativeLayout mainView, mainViewMove;
	View myView,helperWnd;
	WindowManager wm;
	WindowManager.LayoutParams params;
	TextView textViewTrack, textViewArtist;
	Animation slideInAnimationTrack, slideOutAnimationTrack;
	SharedPreferences SPPrefs;
	int fullscreenactive, metaServiceMode, mLastSystemUiVis;
	int isvisible = 0;
	final Handler handler = new Handler();
	
	  @Override
	  public void onCreate() {
	    super.onCreate();

	      
	    // Full width and content height, as a system overlay that never takes focus, so key input
	    // stays with the app underneath; TRANSLUCENT lets the layout's transparent parts show
	    // through.
	    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		myView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_track, null);
		mainView = (RelativeLayout)myView.findViewById(R.id.mainView);
		mainViewMove = (RelativeLayout)myView.findViewById(R.id.mainViewMove);		
		textViewTrack = (TextView) myView.findViewById(R.id.textViewTra);
		textViewArtist = (TextView) myView.findViewById(R.id.textViewArt);
		slideInAnimationTrack = AnimationUtils.loadAnimation(this, R.anim.animation1top);
		slideOutAnimationTrack = AnimationUtils.loadAnimation(this, R.anim.animation2top);
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		metaServiceMode = SPPrefs.getInt("metaServiceMode", 0);
		// The banner starts slid out and fully transparent, so the window is attached with nothing
		// visible until the first track broadcast sets the alpha back to 1.
		mainViewMove.startAnimation(slideOutAnimationTrack);
		mainViewMove.setAlpha(0f);
		wm.addView(myView, params);	
    	// The receivers are registered before ct is assigned, but their callbacks are posted to
    	// the main thread and run after onCreate returns, so ct is set before any of them uses it.
    	getSong();
		hideMenu();

		// Hides the track info again after 10 seconds
		ct =  new CountDownTimer(10000, 1000) {
		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
				mainViewMove.startAnimation(slideOutAnimationTrack);
				// Marks the banner hidden so the other hide paths do not replay the slide-out on a
				// banner that is already gone.
				trackVisible=0;
		     }
		}; 

	    fullscreenactive = 0;
	    myView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            	// These system UI states are treated as fullscreen
            	if(visibility==5||visibility==1||visibility==7) {
            		fullscreenactive=1;
            	} else {
            		fullscreenactive=0;
                	// In mode 1 the banner is shown only while fullscreen, so leaving fullscreen
                	// hides a visible banner at once and cancels its timer, which would otherwise
                	// replay the slide-out later.
                	if(metaServiceMode==1) {
                		if(trackVisible==1) {
            				mainViewMove.startAnimation(slideOutAnimationTrack);
            				try {
            					ct.cancel(); 
            				} catch(Exception e) { }
                
                		}
        				trackVisible=0;
                	}
            	}
            	Log.e("com.gm.side.player", "Windowstatus:"+visibility);
            }
	    });


	    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,  new IntentFilter("trackinfo"));   
	    
	  }
	  
	  public void hideMenu() {
	  }


		/**
		 * 1 while the banner is on screen and its timer runs, 0 once it has been slid out or was
		 * never shown.
		 */
		int trackVisible = 0;
		Timer t = new Timer();
		TimerTask mTimerTask;

	/**
	 * Created once in onCreate and reused: each new track cancels and restarts it, so the ten
	 * seconds count from the latest track.
	 */
	CountDownTimer ct;

	  /**
	   * Handles the in-app "trackinfo" broadcast: its int extra "updateme" replaces
	   * metaServiceMode (0 if the extra is missing), and a banner on screen is hidden at once so
	   * it does not linger under the new mode.
	   */
	  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(final Context context, Intent intent) {
			try {  
	  int message=intent.getIntExtra("updateme", 0);
				Log.d("metaservice", "Got info: "+message);
				metaServiceMode = message;
				if(trackVisible==1) {
    				try {
						ct.cancel();
					} catch(Exception e) { }
    				
    				mainViewMove.startAnimation(slideOutAnimationTrack);
    				trackVisible=0;
				}
				
				
			} catch(Exception e) { }
            }
      };
      
      /**
       * Handles the metadata broadcasts of the players listed in getSong.
       */
      private BroadcastReceiver mReceiver = new BroadcastReceiver(){

          @Override
          public void onReceive(Context context, Intent intent) {
    			// Shows the banner in modes 0, 2 and 3, and in mode 1 only while fullscreen. For
    			// example, mode 1 with fullscreenactive 0 drops the broadcast and leaves the view
    			// as it is; any other mode value shows nothing.
    			if((metaServiceMode==1&&fullscreenactive==1)||metaServiceMode==0||metaServiceMode==2||metaServiceMode==3) {
              try {
					// Stops the previous countdown so an earlier track's finish cannot hide the
					// new banner early.
					ct.cancel();
				} catch(Exception e) { }
              try {
            	  final String action = intent.getAction();
            	  String cmd = intent.getStringExtra("command");
            	  Log.v("metaservice", action + " / " + cmd);
            	  String artist = intent.getStringExtra("artist");
            	  // album is only logged, never displayed.
            	  String album = intent.getStringExtra("album");
            	  String track = intent.getStringExtra("track");
            	  Log.v("metaservice", artist+":"+album+":"+track);
  				
				
				Log.v("metaservice", "Showform");
			
				// Only a null title falls back to "Unknown"; an empty title is shown empty.
				if(track!=null) {
            		textViewTrack.setText(track);
				} else {
					textViewTrack.setText("Unknown");
				}
				Log.v("metaservice", "Showform1");

				if(artist!=null ) {
					// The artist falls back to "Unknown" for null, "<unknown>", an empty string or
					// a single space; other blank strings are shown as they are.
					if(!artist.equals("<unknown>") && !artist.equals("") && !artist.equals(" ") ) {
					 textViewArtist.setText(artist);
					} else {
						textViewArtist.setText("Unknown");
					}
				} else {
					textViewArtist.setText("Unknown");
				}
				
				
				
				Log.v("metaservice", "Showform2");
				// Restores the alpha that was set to 0 in onCreate before the slide-in runs.
				mainViewMove.setAlpha(1.0f);
		    	mainViewMove.startAnimation(slideInAnimationTrack);
				trackVisible=1;
		    	// Starting right after the cancel above begins a fresh ten-second count.
		    	ct.start();
              } catch(Exception e) { }
              
    			}
          }
   
      };


  	  @Override
  	  public IBinder onBind(Intent intent) {
  	    return null;
  	  }

  	  @Override
  	public int onStartCommand(Intent intent, int flags, int startId) {
  	    // After the system kills the service, it recreates it.
  	    return START_STICKY;
  	  }
  	  
  	  /**
  	   * Registers mReceiver once for the metadata-changed actions of many players; each broadcast
  	   * is read for artist, album and track string extras, and a missing one reads as null. A
  	   * failed registration is swallowed here.
  	   */
  	  public void getSong() {
        try {
    		IntentFilter iF = new IntentFilter();
    		iF.addAction("com.android.music.metachanged");
    		iF.addAction("com.htc.music.metachanged");
    		iF.addAction("com.sonyericsson.music.metachanged");
    		iF.addAction("fm.last.android.metachanged");
    		iF.addAction("com.sec.android.app.music.metachanged");
    		iF.addAction("com.nullsoft.winamp.metachanged");
    		iF.addAction("com.amazon.mp3.metachanged");
    		iF.addAction("com.miui.player.metachanged");
    		iF.addAction("com.real.IMP.metachanged");
    		iF.addAction("com.sonyericsson.music.metachanged");
    		iF.addAction("com.rdio.android.metachanged");
    		iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
    		iF.addAction("com.andrew.apollo.metachanged");
    		iF.addAction("com.google.android.music.metachanged");
    		iF.addAction("com.motorola.cmp.metachanged");
    		iF.addAction("com.android.mediacenter.metachanged");
    		iF.addAction("com.sds.android.ttpod.metachanged");
    		iF.addAction("com.locomain.nexplay.metachanged");
    		iF.addAction("com.locomain.nexplayplus.metachanged");
    		iF.addAction("another.music.player.metachanged");
    		iF.addAction("com.spotify.mobile.android.ui.metachanged");
    		iF.addAction("air.com.ukeypad.grooveshark.metachanged");
    		iF.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
    		iF.addAction("com.pillowapps.liqear.metachanged");
    		iF.addAction("com.neutroncode.mpeval.metachanged");
    		iF.addAction("com.neutroncode.mp.metachanged");
    		iF.addAction("org.videolan.vlc.betav7neon.metachanged");
    		
            registerReceiver(mReceiver, iF);
        } catch(Exception e) { }
  	  }

    	  @Override
    	  public void onDestroy() {
      		stopSelf();  
    	    	wm.removeView(myView);
    	    	t.cancel();
              // Each unregister has its own try, so one that fails, for instance because getSong's
              // registration failed, does not stop the other or skip super.onDestroy.
              try{
                unregisterReceiver(mReceiver);
              } catch(Exception e) {}
              try{
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
              } catch(Exception e) {}
              super.onDestroy();
    	  }
	  
}
