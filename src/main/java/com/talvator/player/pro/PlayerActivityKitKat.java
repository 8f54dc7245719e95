/*
 * Runs a music-control overlay as a sticky background service. configuratePlayer, called from
 * onCreate, inflates a right- or left-docked panel into a system alert window, applies the theme
 * drawables, and wires the swipe, shake and button handlers. A trigger strip stays on screen while
 * the controls are hidden. Swiping it or shaking the device calls showPlayer; the opposite swipe
 * or another shake calls hidePlayer, and isvisible records which state is current. Button presses
 * send media commands by several routes, while player broadcasts and the RemoteMetadataProvider
 * listener write playstateactive and switch the play icon. Most settings are read again from
 * SidePlayer_settings at each use, so changes made elsewhere apply without a restart.
 */
package com.talvator.player.pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.woodblockwithoutco.remotemetadataprovider.v18.media.RemoteMetadataProvider;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnPlaybackStateChangeListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All overlay state lives on this one instance. The TimerTask body only posts to handler, so its
 * sensor work runs on the same thread as the other callbacks that post there.
 */
public class PlayerActivityKitKat extends Service {
	/**
	 * 1 turns on a 100 ms vibration when the panel opens; the preference defaults to 1.
	 */
	int vibrationActive;
	/**
	 * 1 turns on a 20 ms vibration for each button press; the preference defaults to 0.
	 */
	int vibrationButtonsActive;
	int startMore;
	
	AudioManager															theAudioManager;
	/**
	 * Acquired in configuratePlayer and released in onDestroy. It reports playback state to the
	 * listener and takes the play and pause commands from the play button.
	 */
	private RemoteMetadataProvider											mProvider;
		
	/**
	 * Window layout of the overlay. Its gravity is set from layoutPosition before the view is
	 * added.
	 */
	WindowManager.LayoutParams 												params;
	WindowManager.LayoutParams 												params2;
	/**
	 * Size of the trigger strip while the controls are hidden. It starts from the areaWidth and
	 * areaHeight preferences (default 40 by 250) and is replaced when an areastyle broadcast
	 * arrives.
	 */
	LayoutParams															layout_trigger;
	/**
	 * A 1 by 1 size given to the trigger strip while the controls are open, together with GONE.
	 */
	LayoutParams															layout_untrigger;
	RelativeLayout															mainView;
	RelativeLayout															container;
	/**
	 * Receives the opening swipe while the controls are hidden. It is GONE while they are shown,
	 * so touches reach mainView instead.
	 */
	RelativeLayout															triggerArea;
	/**
	 * The group that the open and close animations run on. Its alpha starts at 0, so it stays
	 * invisible until showPlayer first sets it to 1.
	 */
	RelativeLayout															playerControls;
	RelativeLayout															placeHolder;
	/**
	 * The animations come in pairs per style. For slide, the unsuffixed animation closes the panel
	 * and the 2 variant opens it. For bubble, elegance and fade the unsuffixed one opens and the 2
	 * variant closes; see hidePlayer and showPlayer.
	 */
	Animation																slideInAnimationIcons;
	Animation																slideInAnimationIcons2;
	Animation																slideInAnimationIcons_left;
	Animation																slideInAnimationIcons2_left;
	Animation																slideInAnimationIcons_bubble;
	Animation																slideInAnimationIcons2_bubble;
	Animation																slideInAnimationIcons_left_bubble;
	Animation																slideInAnimationIcons2_left_bubble;
	Animation																slideInAnimationIcons_elegance;
	Animation																slideInAnimationIcons2_elegance;
	Animation																slideInAnimationIcons_left_elegance;
	Animation																slideInAnimationIcons2_left_elegance;
	Animation																slideInAnimationIcons_fade;
	Animation																slideInAnimationIcons2_fade;
	
	/**
	 * Run on each of the three buttons when the panel opens with the slide or bubble style.
	 */
	Animation																slideInAnimationIcons3;
	Animation																slideInAnimationIcons32;
	
	
	/**
	 * Press-feedback animation. A single instance is shared by all three fade views.
	 */
	Animation																slideInAnimationIcons_scale;
	
	ImageView																imgPlayBtn;
	/**
	 * Each _fade view is a copy of its button, given the same drawable. It is visible only while
	 * the press animation runs.
	 */
	ImageView																imgPlayBtn_fade;
	ImageView																imgNextBtn;
	ImageView																imgNextBtn_fade;
	ImageView																imgPrevBtn;
	ImageView																imgPrevBtn_fade;
	
	ImageView																imgFormBg;
	/**
	 * SidePlayer_settings in private mode. This is the only source of settings; it is loaded first
	 * in configuratePlayer.
	 */
	SharedPreferences														SPPrefs;
	private SensorManager													mSensorManager;
	private Sensor															mAccelerometer;
	WindowManager 															wm;
	View																	myView;
	/**
	 * Theme id for changeTheme. Ids 0 to 9 each select a drawable set.
	 */
	int 																	activeTheme;
	/**
	 * 1 selects the tablet layouts and big drawables; any other value selects the phone ones. It
	 * is read only in configuratePlayer, so a later theme broadcast keeps the size chosen at
	 * creation.
	 */
	int 																	activeStyle;
	int 																	activeAnimation;
	/**
	 * 0 opens and closes the panel by swipe, 1 by shake. Both paths read it again on every event.
	 */
	int 																	activeGesture;
	/**
	 * 0 docks the panel on the right edge and 1 on the left. It picks the gravity, the layout
	 * file, the animations and the swipe directions.
	 */
	int 																	activePosition;
	/**
	 * 1 while playback is believed to be running, else 0. It is set by mReceiver, by the provider
	 * listener and by the startup isMusicActive check, and the play button reads it to choose
	 * pause or play.
	 */
	int 																	playstateactive;
	int																		autoStartMusic;
	/**
	 * Index of the preferred music app. It selects from R.array.list_player_package for launching
	 * and from R.array.list_player for its display name.
	 */
	int																		activeGestureApp;
	/**
	 * 1 while the controls are open. The swipe and shake handlers check it, so a repeated gesture
	 * does not replay the same show or hide.
	 */
	int																		isvisible = 0;
	/**
	 * Assigned in onCreate only after configuratePlayer has returned, so it is still 0 during
	 * setup. The handlers that compare it with 19 only run later.
	 */
	@SuppressLint("NewApi")
	int 																	sdkVersion;
	int																		longClick2open;
	int																		buttonAnimation;
	// Styles
	int 																	playbutton;
	int 																	pausebutton;
	int 																	prevbutton;
	int 																	nextbutton;
	int 																	formbg;
	
	/**
	 * Created on the thread that builds the service, so the Runnables the TimerTask posts run
	 * there.
	 */
	final Handler															handler = new Handler();
	/**
	 * A single Timer carries the shake poll. Only onDestroy cancels the Timer itself.
	 */
	Timer 																	t = new Timer();
	/**
	 * Latest poll task. Each doTimerTask call replaces it, and the previous and next handlers
	 * cancel it first, so one poll runs at a time.
	 */
	TimerTask 																mTimerTask;
	
	private ShakeDetector 													mShakeDetector;
	
	/**
	 * Handles the local areastyle broadcast by resizing the trigger strip. A missing extra
	 * defaults to 0.
	 */
	private BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		     int width = intent.getIntExtra("areawidth", 0);
		     int height = intent.getIntExtra("areaheight", 0);
			 // The size is kept in layout_trigger so that hidePlayer restores it after the panel
			 // closes. While the panel is open the strip is GONE, so the new size only shows from
			 // then on.
			 layout_trigger = new LayoutParams(width, height);
			 triggerArea.setLayoutParams(layout_trigger);
		  }
	};	
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	     // Get extra data included in the Intent
	     int theme = intent.getIntExtra("activetheme", 0);
	     Log.d("themechange", "Got info: " + theme);
	     // Stored in the field so that later code sees the new theme. The drawables and the play
	     // icon are swapped at once.
	     activeTheme = theme;
	     changeTheme(activeTheme);
	  }
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Builds and shows the whole overlay. It runs before sdkVersion is set, so nothing inside
		// it may depend on the SDK check.
		configuratePlayer();
		Log.v("com.gm.side.player", "Service started");
	    sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	}
	
	/**
	 * Plays the closing animation for the current style and side. After 300 ms it hides the views
	 * and gives the trigger strip back its full size and visibility. The fade style uses one
	 * animation for both sides. A style outside 0 to 3 plays no animation but still hides after
	 * the delay.
	 */
	public void hidePlayer() {
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		
		// Bubble Animation
		activeAnimation = SPPrefs.getInt("activeAnimation", 0);
		if (activeAnimation == 1) {
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons2_bubble);
				}
			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons2_left_bubble);
				}
		}
		
		// Slide Animation
		if (activeAnimation == 0) {
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons);
				}
			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons_left);
				}
		}
		
		// Elegance Animation
		if (activeAnimation == 2) {
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons2_elegance);
				}
			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons2_left_elegance);
				}
		}
		
		// Fade Animation
		if (activeAnimation == 3) {
				playerControls.startAnimation(slideInAnimationIcons2_fade);
		}
		
		// The delay lets the closing animation play on views that are still visible; hiding them
		// first would cut it off. The strip returns only afterwards, so the panel cannot be
		// reopened mid-animation.
		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	hideControls();
				triggerArea.setLayoutParams(layout_trigger);
				triggerArea.setVisibility(View.VISIBLE);
		    }
		}, 300);
	}

	/**
	 * Opens the panel. It collapses and removes the trigger strip, makes the background and the
	 * three buttons visible, vibrates if enabled, and starts the opening animation. The fade
	 * copies stay hidden until a button is pressed.
	 */
	public void showPlayer() {
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		activeAnimation = SPPrefs.getInt("activeAnimation", 0);
		// Undoes the alpha of 0 set in configuratePlayer. Without this the first open would
		// animate an invisible group.
		playerControls.setAlpha(1.0f);
		triggerArea.setLayoutParams(layout_untrigger);
		triggerArea.setVisibility(View.GONE);
			
			imgFormBg.setVisibility(View.VISIBLE);
			imgPlayBtn.setVisibility(View.VISIBLE);
			imgPrevBtn.setVisibility(View.VISIBLE);
			imgNextBtn.setVisibility(View.VISIBLE);
			
			vibrationActive = SPPrefs.getInt("vibrationActive", 1);
			if (vibrationActive == 1) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
				}
		
			// Animations
			int anibtn = 0;
			
			// Bubble Animation
			if (activeAnimation == 1) {
				// Slide and bubble set anibtn to 1, so the buttons also get slideInAnimationIcons3
				// below. Elegance and fade leave the buttons still.
				anibtn = 1;
				if (activePosition == 0) {
					playerControls.startAnimation(slideInAnimationIcons_bubble);
					}
				if (activePosition == 1) {
					playerControls.startAnimation(slideInAnimationIcons_left_bubble);
					}
			}
			
			
			// Slide Animation
			if (activeAnimation == 0) {
				anibtn = 1;
				if (activePosition == 0) {
					playerControls.startAnimation(slideInAnimationIcons2);
					}
				if (activePosition == 1) {
					playerControls.startAnimation(slideInAnimationIcons2_left);
					}
			}
			
			// Elegance Animation
			if (activeAnimation == 2) {
				anibtn = 0;
				if (activePosition == 0) {
					playerControls.startAnimation(slideInAnimationIcons_elegance);
					}
				if (activePosition == 1) {
					playerControls.startAnimation(slideInAnimationIcons_left_elegance);
					}
			}
		
			// Fade Animation
			if (activeAnimation == 3) {
				anibtn = 0;
				playerControls.startAnimation(slideInAnimationIcons_fade);
			}
			
			
			// Example: style 0 on the right side runs slideInAnimationIcons2 on the group and
			// slideInAnimationIcons3 on each button at the same time.
			if (anibtn == 1) {
				imgPlayBtn.startAnimation(slideInAnimationIcons3);
				imgPrevBtn.startAnimation(slideInAnimationIcons3);
				imgNextBtn.startAnimation(slideInAnimationIcons3);
			}

			if (anibtn == 2) {
				imgPlayBtn.startAnimation(slideInAnimationIcons32);
				imgPrevBtn.startAnimation(slideInAnimationIcons32);
				imgNextBtn.startAnimation(slideInAnimationIcons32);
			}

	}
	
	/**
	 * Picks five drawable ids from themeid and activeStyle, then applies them to the buttons,
	 * their fade copies and the background. An id outside 0 to 9 changes no ids, so the previous
	 * set is applied again. Themes 5, 6 and 7 choose the background by side; the others share one
	 * background for both sides.
	 */
	public void changeTheme(int themeid) {
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		// Example: theme 7 with style 1 and position 1 gives play_btn_big, form_bg_left and the
		// other big buttons.
		if (themeid == 7) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_big;
				pausebutton = R.drawable.break_btn_big;
				prevbutton = R.drawable.prev_btn_big;
				nextbutton = R.drawable.next_btn_big;
				if (activePosition == 0) { formbg = R.drawable.form_bg; }
				if (activePosition == 1) { formbg = R.drawable.form_bg_left; }
			} else {
				playbutton = R.drawable.play_btn;
				pausebutton = R.drawable.break_btn;
				prevbutton = R.drawable.prev_btn;
				nextbutton = R.drawable.next_btn;
				if (activePosition == 0) { formbg = R.drawable.form_bg_small; }
				if (activePosition == 1) { formbg = R.drawable.form_bg_small_left; }
			}
		}

		if (themeid == 2) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_kitkat_big;
				pausebutton = R.drawable.break_btn_kitkat_big;
				prevbutton = R.drawable.prev_btn_kitkat_big;
				nextbutton = R.drawable.next_btn_kitkat_big;
				formbg = R.drawable.form_bg_kitkat;
			} else {
				playbutton = R.drawable.play_btn_kitkat_small;
				pausebutton = R.drawable.break_btn_kitkat_small;
				prevbutton = R.drawable.prev_btn_kitkat_small;
				nextbutton = R.drawable.next_btn_kitkat_small;
				formbg = R.drawable.form_bg_kitkat_small;
			}
		}
		
		if (themeid == 3) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_kitkat2_big;
				pausebutton = R.drawable.break_btn_kitkat2_big;
				prevbutton = R.drawable.prev_btn_kitkat2_big;
				nextbutton = R.drawable.next_btn_kitkat2_big;
				formbg = R.drawable.form_bg_kitkat;
			} else {
				playbutton = R.drawable.play_btn_kitkat2_small;
				pausebutton = R.drawable.break_btn_kitkat2_small;
				prevbutton = R.drawable.prev_btn_kitkat2_small;
				nextbutton = R.drawable.next_btn_kitkat2_small;
				formbg = R.drawable.form_bg_kitkat_small;
			}
		}
		
		if (themeid == 4) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_tile_big;
				pausebutton = R.drawable.break_btn_tile_big;
				prevbutton = R.drawable.prev_btn_tile_big;
				nextbutton = R.drawable.next_btn_tile_big;
				formbg = R.drawable.form_bg_kitkat;
			} else {
				playbutton = R.drawable.play_btn_tile_small;
				pausebutton = R.drawable.break_btn_tile_small;
				prevbutton = R.drawable.prev_btn_tile_small;
				nextbutton = R.drawable.next_btn_tile_small;
				formbg = R.drawable.form_bg_kitkat_small;
			}
		}
		
		if (themeid == 5) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_lady_big;
				pausebutton = R.drawable.break_btn_lady_big;
				prevbutton = R.drawable.prev_btn_lady_big;
				nextbutton = R.drawable.next_btn_lady_big;
				if (activePosition == 0) { formbg = R.drawable.form_bg_lady; }
				if (activePosition == 1) { formbg = R.drawable.form_bg_lady_left; }

			} else {
				playbutton = R.drawable.play_btn_lady_small;
				pausebutton = R.drawable.break_btn_lady_small;
				prevbutton = R.drawable.prev_btn_lady_small;
				nextbutton = R.drawable.next_btn_lady_small;
				if (activePosition == 0) { formbg = R.drawable.form_bg_lady_small; }
				if (activePosition == 1) { formbg = R.drawable.form_bg_lady_small_left; }
			}
		}

		 if (themeid == 6) {
			 if (activeStyle == 1) {
				 playbutton = R.drawable.play_btn_draw_big;
				 pausebutton = R.drawable.break_btn_draw_big;
				 prevbutton = R.drawable.prev_btn_draw_big;
				 nextbutton = R.drawable.next_btn_draw_big;
				 
				 if (activePosition == 0) { 
					 formbg = R.drawable.form_bg_draw;
				 }
				 if (activePosition == 1) { formbg = R.drawable.form_bg_draw_left; }
			 } else {
				 playbutton = R.drawable.play_btn_draw_small;
				 pausebutton = R.drawable.break_btn_draw_small;
				 prevbutton = R.drawable.prev_btn_draw_small;
				 nextbutton = R.drawable.next_btn_draw_small;
				 // Set before the side checks, so this background remains when activePosition is
				 // neither 0 nor 1.
				 formbg = R.drawable.form_bg_draw_small;

				 if (activePosition == 0) { 
					 formbg = R.drawable.form_bg_draw_small;
				 }
				 if (activePosition == 1) { formbg = R.drawable.form_bg_draw_small_left; }
			 }
		 }
		 
		 if (themeid == 0) {
			 if (activeStyle == 1) {
				 playbutton = R.drawable.play_btn_sideplayer_big;
				 pausebutton = R.drawable.break_btn_sideplayer_big;
				 prevbutton = R.drawable.prev_btn_sideplayer_big;
				 nextbutton = R.drawable.next_btn_sideplayer_big;
				 formbg = R.drawable.form_bg_kitkat;
			 } else {
				 playbutton = R.drawable.play_btn_sideplayer;
				 pausebutton = R.drawable.break_btn_sideplayer;
				 prevbutton = R.drawable.prev_btn_sideplayer;
				 nextbutton = R.drawable.next_btn_sideplayer;
				 formbg = R.drawable.form_bg_kitkat_small;
			 }
		 }
		
		
		 if (themeid == 1) {
			 if (activeStyle == 1) {
				 playbutton = R.drawable.play_btn_sideplayer_rev_big;
				 pausebutton = R.drawable.break_btn_sideplayer_rev_big;
				 prevbutton = R.drawable.prev_btn_sideplayer_rev_big;
				 nextbutton = R.drawable.next_btn_sideplayer_rev_big;
				 formbg = R.drawable.form_bg_kitkat;
			 } else {
				 playbutton = R.drawable.play_btn_sideplayer_rev;
				 pausebutton = R.drawable.break_btn_sideplayer_rev;
				 prevbutton = R.drawable.prev_btn_sideplayer_rev;
				 nextbutton = R.drawable.next_btn_sideplayer_rev;
				 formbg = R.drawable.form_bg_kitkat_small;
			 }
		 }
		 
		 if (themeid == 8) {
			 if (activeStyle == 1) {
				 playbutton = R.drawable.play_btn_neon_big;
				 pausebutton = R.drawable.break_btn_neon_big;
				 prevbutton = R.drawable.prev_btn_neon_big;
				 nextbutton = R.drawable.next_btn_neon_big;
				 formbg = R.drawable.form_bg_kitkat;
			 } else {
				 playbutton = R.drawable.play_btn_neon;
				 pausebutton = R.drawable.break_btn_neon;
				 prevbutton = R.drawable.prev_btn_neon;
				 nextbutton = R.drawable.next_btn_neon;
				 formbg = R.drawable.form_bg_kitkat_small;
			 }
		 }
		 
		 if (themeid == 9) {
			 if (activeStyle == 1) {
				 playbutton = R.drawable.play_btn_metal_big;
				 pausebutton = R.drawable.break_btn_metal_big;
				 prevbutton = R.drawable.prev_btn_metal_big;
				 nextbutton = R.drawable.next_btn_metal_big;
				 formbg = R.drawable.form_bg_kitkat;
			 } else {
				 playbutton = R.drawable.play_btn_metal_small;
				 pausebutton = R.drawable.break_btn_metal_small;
				 prevbutton = R.drawable.prev_btn_metal_small;
				 nextbutton = R.drawable.next_btn_metal_small;
				 formbg = R.drawable.form_bg_kitkat_small;
			 }
		 }
		 
		// The play icon follows isMusicActive here, not playstateactive, so a theme change shows
		// the icon for the audio state at that moment.
		if(theAudioManager.isMusicActive()){
			imgPlayBtn.setImageResource(pausebutton);
			imgPlayBtn_fade.setImageResource(pausebutton);
			} else {
				imgPlayBtn.setImageResource(playbutton);
				imgPlayBtn_fade.setImageResource(playbutton);
			}
		
		imgFormBg.setImageResource(formbg);
		
		imgPrevBtn.setImageResource(prevbutton);
		imgNextBtn.setImageResource(nextbutton);
		
		imgPrevBtn_fade.setImageResource(prevbutton);
		imgNextBtn_fade.setImageResource(nextbutton);
		
		
	}
	
	/**
	 * Sets all seven image views GONE, including the fade copies, so a press animation still
	 * running is hidden too. The group and the trigger strip are left unchanged; hidePlayer
	 * handles the strip itself.
	 */
	public void hideControls() {
		imgFormBg.setVisibility(View.GONE);
		imgPlayBtn.setVisibility(View.GONE);
		imgPlayBtn_fade.setVisibility(View.GONE);
		imgPrevBtn.setVisibility(View.GONE);
		imgNextBtn.setVisibility(View.GONE);
		imgNextBtn_fade.setVisibility(View.GONE);
		imgPrevBtn_fade.setVisibility(View.GONE);
		
		
	}
	

	/**
	 * slideInAnimationIcons_scale is one object shared by the next, previous and play fade views.
	 * Setting its listener replaces the one set by the previous press, so each listener hides all
	 * three fade views when it ends.
	 */
	public void nextBtnFade() {
		// buttonAnimation defaults to 1, so press feedback is on unless the setting turns it off.
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);
		if (buttonAnimation == 1) {
			imgNextBtn_fade.setVisibility(View.VISIBLE);
			imgNextBtn_fade.startAnimation(slideInAnimationIcons_scale);
			slideInAnimationIcons_scale.setAnimationListener(new AnimationListener(){
			    @Override
			    public void onAnimationStart(Animation arg0) {
			    }
			    @Override
			    public void onAnimationEnd(Animation arg0) {
			    	imgNextBtn_fade.setVisibility(View.GONE);
			    	imgPrevBtn_fade.setVisibility(View.GONE);
			    	imgPlayBtn_fade.setVisibility(View.GONE);
			    }
			    @Override
			    public void onAnimationRepeat(Animation arg0) {
			    }
			});
		}
	}	
	
	/**
	 * Same pattern as nextBtnFade, for the previous button's fade copy. It shares the same
	 * listener slot on slideInAnimationIcons_scale.
	 */
	public void prevBtnFade() {
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);
		if (buttonAnimation == 1) {
			imgPrevBtn_fade.setVisibility(View.VISIBLE);
			imgPrevBtn_fade.startAnimation(slideInAnimationIcons_scale);
			slideInAnimationIcons_scale.setAnimationListener(new AnimationListener(){
			    @Override
			    public void onAnimationStart(Animation arg0) {
			    }
			    @Override
			    public void onAnimationEnd(Animation arg0) {
			    	imgPrevBtn_fade.setVisibility(View.GONE);
			    	imgNextBtn_fade.setVisibility(View.GONE);
			    	imgPlayBtn_fade.setVisibility(View.GONE);
			    }
			    @Override
			    public void onAnimationRepeat(Animation arg0) {
			    }
			});
		}
	}
	
	/**
	 * Same pattern, for the play button's fade copy. That copy already carries the play or pause
	 * drawable set by the state handlers.
	 */
	public void playpauseBtnFade() {
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);
		if (buttonAnimation == 1) {
			imgPlayBtn_fade.setVisibility(View.VISIBLE);
			imgPlayBtn_fade.startAnimation(slideInAnimationIcons_scale);
			slideInAnimationIcons_scale.setAnimationListener(new AnimationListener(){
			    @Override
			    public void onAnimationStart(Animation arg0) {
			    }
			    @Override
			    public void onAnimationEnd(Animation arg0) {
			    	imgPlayBtn_fade.setVisibility(View.GONE);
			    	imgNextBtn_fade.setVisibility(View.GONE);
			    	imgPrevBtn_fade.setVisibility(View.GONE);
			    }
			    @Override
			    public void onAnimationRepeat(Animation arg0) {
			    }
			});
		}
	}

	/**
	 * Schedules a poll that runs at once and then every 1000 ms. The poll keeps the shake listener
	 * registered only while shake mode is on and the keyguard is not in restricted input mode.
	 * Each call creates a new task on the same Timer, so the caller must cancel the old mTimerTask
	 * first.
	 */
	public void doTimerTask() {
		mTimerTask = new TimerTask() {        
		    public void run() {
		        // The timer thread only posts. The keyguard check and the sensor calls run on
		        // handler's thread, as the listener registration does.
		        handler.post(new Runnable() {
		            public void run() {
		            	KeyguardManager kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		            	boolean showing = kgMgr.inKeyguardRestrictedInputMode();
		            	activeGesture = SPPrefs.getInt("activeGesture", 0);
		            	if (activeGesture == 1) {
		            		// While the lock screen restricts input, the listener is removed so
		            		// that shakes there cannot toggle the panel.
		            		if (showing) {
		            			try {
									mSensorManager.unregisterListener(mShakeDetector);
								} catch (Exception e) {
								}
		            		} else {
		            			try {
		            				mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		            			} catch (Exception e) {
		            			}
		            		}
		            	} else {
		            		try {
    							mSensorManager.unregisterListener(mShakeDetector);
		            		} catch (Exception e) {
    						}
		            	}
		            }
		        });
		    }
		};

		// A delay of 0 makes the first check immediate. The period of 1000 ms means a lock, unlock
		// or gesture-setting change takes effect within about a second.
		t.schedule(mTimerTask, 0, 1000);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. onCreate then
		// rebuilds the overlay from the preferences, since no other state is saved.
		return START_STICKY;
	}


	/**
	 * Receives the playstatechanged actions registered in getChangedState. It sets the play icon
	 * and playstateactive from the playing extra.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.v("com.gm.side.player", "Logplaystate");
			    Bundle bundle = intent.getExtras();
			    // When the extra is missing, the default of true treats the player as playing and
			    // shows the pause icon.
			    boolean playing = intent.getBooleanExtra("playing", true);

				// Logs every extra.
				if (bundle != null) for(String key:bundle.keySet()){
					Object value = bundle.get(key);
					Log.d("com.gm.side.player", String.format("%s %s (%s)", key,  
				    value, value == null ? null : value.getClass().getName()));
				}

				// Any exception in this handler is caught and ignored, so a malformed extra cannot
				// stop the service.
				if (playing == false) {
					imgPlayBtn.setImageResource(playbutton);
					imgPlayBtn_fade.setImageResource(playbutton);
					playstateactive = 0;
				} else if (playing == true) {
					imgPlayBtn.setImageResource(pausebutton);
					imgPlayBtn_fade.setImageResource(pausebutton);
					playstateactive = 1;
				}
				
				Log.v("com.gm.side.player", "Logplaystate " + playstateactive);
				}	 catch (Exception e) { }
		}
	};

	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}

	/**
	 * Starts one activity by package and class name. FLAG_ACTIVITY_NEW_TASK is required because a
	 * Service has no task to start the activity in.
	 */
	private void launchComponent(String packageName, String name){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(new ComponentName(packageName, name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void showInMarket(String packageName) {
		// The market: scheme opens the store app's page for the package.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
		/**
		 * Scans the launcher activities and launches the first whose package equals packageName,
		 * ignoring case. If none matches, or the lookup throws, the store page for the package
		 * opens instead. The long press on the play button uses this.
		 */
		public void startApplication(String packageName) {
		  try{
			 Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		     mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		     mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		     
		     List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(mainIntent, 0);

		     for (ResolveInfo ri : resolved)
		     {
		        if (ri.activityInfo.packageName.equalsIgnoreCase(packageName))
		           {
		            launchComponent(ri.activityInfo.packageName,ri.activityInfo.name);
		            return;
		            }
		     }
		      
		      
			  showInMarket(packageName);
			}
			catch (Exception e)
			{
			      showInMarket(packageName);
			}	
		  }
		
		
		  /**
		   * Same lookup as startApplication. When nothing matches, it shows a toast naming the app
		   * instead of opening the store. RunningApps calls it when no listed player is running.
		   */
		  public void startApplication2(String packageName) {
			  try{
			       Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			       mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			       mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			       List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(mainIntent, 0);
			       // Starting the new music.
			       
			       for (ResolveInfo ri : resolved) {
			      	 if (ri.activityInfo.packageName.equalsIgnoreCase(packageName))
			      	 {
			      		startMore = 0;
			      		launchComponent(ri.activityInfo.packageName,ri.activityInfo.name);
			            return;
			      	 }
			         				  
			       }
			      	 				  				       
			  }
			  catch(Exception e){
			}
			       
				// The display name comes from R.array.list_player at the index used with
				// list_player_package, so the two arrays have to list the players in the same
				// order.
				activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
				String[] arrayGestureApp = getResources().getStringArray(R.array.list_player);
				Toast.makeText(getApplicationContext(), arrayGestureApp[activeGestureApp] + " not found :( \nTry to open it manually, please!", Toast.LENGTH_LONG).show();
			  
		}	
	
	
	/**
	 * Tears down in order: removes the overlay window, stops the poll, unregisters both local
	 * receivers, the shake listener and mReceiver, then releases remote controls. Each unregister
	 * has its own try, so one failure does not skip the rest.
	 */
	@Override
	public void onDestroy() {
		Log.v("SERVICE", "Service killed");
		stopSelf();
		// Without this the system alert view would stay on screen after the service is gone.
		wm.removeView(myView);
		// Ends the shake poll, and drops a poll already posted, so that it cannot register the
		// shake listener again after the unregister below.
		t.cancel();
		handler.removeCallbacksAndMessages(null);
		try {
		  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {}
		try {
			  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver2);
			} catch (Exception e) {}
		try {
			mSensorManager.unregisterListener(mShakeDetector);
		} catch (Exception e) {}
		
		// mReceiver is registered on the context, not with LocalBroadcastManager
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {}
		try {
			mProvider.releaseRemoteControls();
		} catch (Exception e) {}
		super.onDestroy();
	}	
	
	/**
	 * Registers mReceiver on the context for the playstatechanged actions of many players. Any
	 * player that broadcasts one of these actions updates the icon. An exception during
	 * registration is caught and ignored, and the icon then relies on the provider listener alone.
	 */
	public void getChangedState() {
		try {
			IntentFilter iF = new IntentFilter();  
			iF.addAction("com.android.music.playstatechanged");
			iF.addAction("com.htc.music.playstatechanged");
			iF.addAction("com.sonyericsson.music.playstatechanged");
			iF.addAction("fm.last.android.playstatechanged");
			iF.addAction("com.sec.android.app.music.playstatechanged");
			iF.addAction("com.nullsoft.winamp.playstatechanged");
			iF.addAction("com.amazon.mp3.playstatechanged");
			iF.addAction("com.miui.player.playstatechanged");
			iF.addAction("com.real.IMP.playstatechanged");
			iF.addAction("com.sonyericsson.music.playstatechanged");
			iF.addAction("com.rdio.android.playstatechanged");
			iF.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
			iF.addAction("com.andrew.apollo.playstatechanged");

			iF.addAction("com.google.android.music.playstatechanged");
			iF.addAction("com.motorola.cmp.playstatechanged");
			
			iF.addAction("com.android.mediacenter.playstatechanged");
			iF.addAction("com.sds.android.ttpod.playstatechanged");
			iF.addAction("com.locomain.nexplay.playstatechanged");
			iF.addAction("com.locomain.nexplayplus.playstatechanged");
			iF.addAction("another.music.player.playstatechanged");
			iF.addAction("com.spotify.mobile.android.ui.playstatechanged");
			iF.addAction("air.com.ukeypad.grooveshark.playstatechanged");
			iF.addAction("com.pillowapps.liqear.playstatechanged");
			iF.addAction("com.neutroncode.mpeval.playstatechanged");
			iF.addAction("com.neutroncode.mp.playstatechanged");
			iF.addAction("org.videolan.vlc.betav7neon.playstatechanged");
			registerReceiver(mReceiver, iF);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Builds the overlay and wires everything. The order matters: preferences, then views, then
	 * theme and play state, then window, sensors, poll and receivers. sdkVersion is not yet set
	 * while this runs.
	 */
	@SuppressLint("NewApi")
	public void configuratePlayer() {
		theAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		
		
		// TYPE_SYSTEM_ALERT puts the view above other apps. FLAG_NOT_FOCUSABLE leaves key input
		// with the app underneath. FLAG_LAYOUT_IN_SCREEN positions the window against the whole
		// screen.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT); 
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			
		// Has to be loaded before any setting below is read.
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);
		
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		
		// The same activePosition value picks the layout file below, so the window gravity and the
		// inflated layout match for positions 0 and 1.
		if (activePosition == 0) {
			params.gravity = (Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		} 
		
		if (activePosition == 1) {
			params.gravity = (Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		
		wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		activeStyle = SPPrefs.getInt("activeStyle", 0);
		activeGesture = SPPrefs.getInt("activeGesture", 0);
		// Style 1 inflates the tablet layouts; any other value inflates the phone layouts. Each
		// style has a right and a left variant.
		if (activeStyle == 1) {
			if (activePosition == 0) { 
				myView = inflater.inflate(R.layout.activity_player_tablet, null);
			}
			if (activePosition == 1) { 
				myView = inflater.inflate(R.layout.activity_player_tablet_left, null);
			}
		} else {
			if (activePosition == 0) { 
				myView = inflater.inflate(R.layout.activity_player, null);
			}
			if (activePosition == 1) { 
				myView = inflater.inflate(R.layout.activity_player_left, null);
			}
		}
		
		// These ids must exist in all four layouts, because the same lookups run whichever layout
		// was inflated.
		mainView = (RelativeLayout)myView.findViewById(R.id.mainView);
		imgPlayBtn = (ImageView)myView.findViewById(R.id.imageView2);
		imgPlayBtn_fade = (ImageView)myView.findViewById(R.id.imageView2_fade);
		imgNextBtn = (ImageView)myView.findViewById(R.id.imageView3);
		imgNextBtn_fade = (ImageView)myView.findViewById(R.id.imageView3_fade);
		imgPrevBtn = (ImageView)myView.findViewById(R.id.imageView4);
		imgFormBg = (ImageView)myView.findViewById(R.id.imageView_formbg);
		container = (RelativeLayout)myView.findViewById(R.id.containerPlayer);
		
		placeHolder = (RelativeLayout)myView.findViewById(R.id.placeHolderX);
		playerControls = (RelativeLayout)myView.findViewById(R.id.playerControls);
		triggerArea = (RelativeLayout)myView.findViewById(R.id.triggerArea);
		
		imgPrevBtn_fade = (ImageView)myView.findViewById(R.id.imageView4_fade);
		activeTheme = SPPrefs.getInt("activeTheme", 0);
		vibrationActive = SPPrefs.getInt("vibrationActive", 1);
		vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
		
		// Animations
		playerControls.setAlpha(0.0f);
		slideInAnimationIcons = AnimationUtils.loadAnimation(this,
				R.anim.animation1);
		slideInAnimationIcons2 = AnimationUtils.loadAnimation(this,
				R.anim.animation2);
		slideInAnimationIcons_left = AnimationUtils.loadAnimation(this,
				R.anim.animation1_left);
		slideInAnimationIcons2_left = AnimationUtils.loadAnimation(this,
				R.anim.animation2_left);
		slideInAnimationIcons_bubble = AnimationUtils
				.loadAnimation(this, R.anim.animation1_bubble);
		slideInAnimationIcons2_bubble = AnimationUtils
				.loadAnimation(this, R.anim.animation2_bubble);
		slideInAnimationIcons_left_bubble = AnimationUtils
				.loadAnimation(this, R.anim.animation1_bubble_left);
		slideInAnimationIcons2_left_bubble = AnimationUtils.loadAnimation(this,
				R.anim.animation2_bubble_left);
		slideInAnimationIcons_elegance = AnimationUtils.loadAnimation(this,
				R.anim.animation1_elegance);
		slideInAnimationIcons2_elegance = AnimationUtils.loadAnimation(this,
				R.anim.animation2_elegance);
		slideInAnimationIcons_left_elegance = AnimationUtils.loadAnimation(this,
				R.anim.animation1_elegance_left);
		slideInAnimationIcons2_left_elegance = AnimationUtils.loadAnimation(this,
				R.anim.animation2_elegance_left);
		slideInAnimationIcons_fade = AnimationUtils.loadAnimation(this, R.anim.animation1_fade);
		slideInAnimationIcons2_fade = AnimationUtils.loadAnimation(this, R.anim.animation2_fade);
		slideInAnimationIcons3 = AnimationUtils.loadAnimation(this,
				R.anim.animation3);
		slideInAnimationIcons32 = AnimationUtils.loadAnimation(this,
				R.anim.animation32);
		
		slideInAnimationIcons_scale = AnimationUtils.loadAnimation(this,
				R.anim.animation_scale);
		

		playerControls.startAnimation(slideInAnimationIcons);
		
		// The defaults of 40 by 250 apply until the settings store other values or an areastyle
		// broadcast changes them.
		int areaWidth = SPPrefs.getInt("areaWidth", 40);
		int areaHeight = SPPrefs.getInt("areaHeight", 250);
		layout_trigger = new LayoutParams(areaWidth, areaHeight);
		triggerArea.setLayoutParams(layout_trigger);
		layout_untrigger = new LayoutParams(1, 1);

		// Remote controls
		mProvider = RemoteMetadataProvider.getInstance(getBaseContext());
		// Acquiring remote controls lets the provider report playback state through the listener
		// below and accept the PLAY and PAUSE commands.
		mProvider.acquireRemoteControls();
		mProvider.setPlaybackPositionSyncEnabled(true);
		mProvider.setOnPlaybackStateChangeListener(new OnPlaybackStateChangeListener(){
		    @Override
		    public void onPlaybackStateChanged(PlayState state, long timeInMs, float speed) {
		    	// Matches on the name of the state. States other than paused and playing leave the
		    	// icon and playstateactive unchanged.
		    	if (state.toString().contains("PAUSED")) {
		    		imgPlayBtn.setImageResource(playbutton);
		    		imgPlayBtn_fade.setImageResource(playbutton);
		    		playstateactive = 0;
		    	} else if (state.toString().contains("PLAYING")) {
		    		imgPlayBtn.setImageResource(pausebutton);
		    		imgPlayBtn_fade.setImageResource(pausebutton);
		    		playstateactive = 1;
		    	}
		    }
		});
		
		
		// Controls start hidden with only the trigger strip active. changeTheme then loads the
		// drawables before anything sets an icon from the play state.
		hideControls();
		changeTheme(activeTheme);
		
		// Opening swipe in swipe mode. It goes from the docked edge toward the centre: left for
		// the right side, right for the left side.
		triggerArea.setOnTouchListener(new OnSwipeTouchListener() {
			//swipe triggerArea
			public void onSwipeRight() {
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				if (activeGesture == 0) {
					if (activePosition == 1) { //LEFT
						if (isvisible == 0) {
							showPlayer();
				    		isvisible = 1;
						}
					}
			    }
			}
			
			public void onSwipeLeft() {
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				if (activeGesture == 0) {
					if (activePosition == 0) { //RIGHT
						if (isvisible == 0) {
							showPlayer();
				    		isvisible = 1;
						}
					}
			    }
			}
			public void onSwipeTop() {
			}
			public void onSwipeBottom() {
			}		    
		});
		
		// Closing swipe on the open panel, back toward its edge. isvisible keeps a second swipe
		// from replaying hidePlayer.
		mainView.setOnTouchListener(new OnSwipeTouchListener() {
			//swipe mainView
			public void onSwipeRight() {
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				if (activeGesture == 0) {
					if (activePosition == 0) { //RIGHT
						if (isvisible == 1) {
							hidePlayer();
				    		isvisible = 0;
						}
					}
			    }
			}
			
			public void onSwipeLeft() {
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				if (activeGesture == 0) {
					if (activePosition == 1) { //LEFT
						if (isvisible == 1) {
							hidePlayer();
				    		isvisible = 0;
						}
					}
			    }
			}
			public void onSwipeTop() {
			}
			public void onSwipeBottom() {
			}
		    
		});
		
		// The view is added only after its listeners are attached, so the strip responds as soon
		// as it appears.
		wm.addView(myView, params);
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is looked up before doTimerTask and the registration below use
		// mAccelerometer.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// ShakeDetector initialization
		mShakeDetector = new ShakeDetector();
		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

     	@Override
     	public void onShake(int count) {
     		activeGesture = SPPrefs.getInt("activeGesture", 0);
     		// In shake mode each shake toggles the panel. In swipe mode shakes do nothing, even if
     		// the listener is still registered.
     		if (isvisible == 0 && activeGesture == 1) {
     			showPlayer();
     			isvisible = 1;
     		} else if (isvisible == 1 && activeGesture == 1) {
     			hidePlayer();
     			isvisible = 0;
     		}
     	}

     	});
		
		
		imgPlayBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press opens the preferred app when longClick2open is 1, the default.
				// Returning true consumes the press, so the short-click handler does not also
				// fire.
				longClick2open = SPPrefs.getInt("longClick2open", 1);
				activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
				String[] arrayGestureApp = getResources().getStringArray(R.array.list_player_package);
				if (longClick2open == 1) {
					startApplication(arrayGestureApp[activeGestureApp]);
				}
				return true;
		    }
		});
		
		// Optionally launches a player if none is running, vibrates, sends the command by up to
		// three routes, then plays the press animation. The icon is not changed here; it waits for
		// a state broadcast or the provider listener.
		imgPlayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
				autoStartMusic = SPPrefs.getInt("musicAutoStartActive", 1);
				activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
				Log.v("com.gm.side.player", "app: " + activeGestureApp);
				// Set for player indices 13 and 5 so that the AudioManager key below is also
				// skipped.
				boolean dontsendkitkatplaypause = false;
				if (autoStartMusic == 1) {
					RunningApps();
				}
				
				if (vibrationButtonsActive == 1) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
				}
				
				// playstateactive chooses pause or play. The media-button broadcasts carry
				// KEYCODE_MEDIA_PLAY_PAUSE in both branches; only the provider command and the
				// AudioManager key differ.
				if (playstateactive == 1) {
					try {
						try {
								// The down and up events share one event time, set one second
								// before now.
								long eventtime = SystemClock.uptimeMillis() - 1000;
								Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
								KeyEvent downEvent=new KeyEvent(eventtime, eventtime,
										KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
								downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
								// Sent as an ordered broadcast, so ACTION_MEDIA_BUTTON receivers
								// get it one after another by priority.
								sendOrderedBroadcast(downIntent, null);
								Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
								KeyEvent upEvent=new KeyEvent(eventtime, eventtime,
										KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
								upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
								sendOrderedBroadcast(upIntent, null);
								
								// For player indices 13 and 5 only the broadcasts above are sent,
								// with no provider command and no AudioManager key. The index is a
								// position in the R.array.list_player_package list.
								if (activeGestureApp == 13 || activeGestureApp == 5) {
									dontsendkitkatplaypause = true;
								} else {
									mProvider.sendBroadcastMediaCommand(MediaCommand.PAUSE);
								}
							} catch (Exception e) {}

						} catch(Exception e) {
						}
					try {
							// dispatchMediaKeyEvent exists from API 19. The check keeps older
							// devices from reaching it.
							if (sdkVersion >= 19 && dontsendkitkatplaypause == false) {
								theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_MEDIA_PAUSE));
								theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_MEDIA_PAUSE));
						}
					} catch(Exception e) {
						}
					
				} else {
					try {
						try {
								long eventtime = SystemClock.uptimeMillis() - 1000;
								Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
								KeyEvent downEvent=new KeyEvent(eventtime, eventtime,
										KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
								downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
								sendOrderedBroadcast(downIntent, null);
								Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
								KeyEvent upEvent=new KeyEvent(eventtime, eventtime,
										KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
								upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
								sendOrderedBroadcast(upIntent, null);
								
								if (activeGestureApp == 13 || activeGestureApp == 5) {
									dontsendkitkatplaypause = true;
								} else {
									mProvider.sendBroadcastMediaCommand(MediaCommand.PLAY);
								}
							} catch(Exception e) {}

						} catch(Exception e) {
						}
						try {
							if (sdkVersion >= 19 && dontsendkitkatplaypause == false) {
								theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_MEDIA_PLAY));
								theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_MEDIA_PLAY));
							}
						} catch(Exception e) {
						}	   
					
				}
				playpauseBtnFade();
			}
		});

		// Sends previous by three routes. First a player command intent with command=previous,
		// then ordered down and up media-button broadcasts, then AudioManager keys on API 19 and
		// later. Afterwards it restarts the poll and plays the press animation.
		imgPrevBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			
			public void onClick(View arg0) {

				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
				if (vibrationButtonsActive == 1) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
				}
				
				// Pause the shake-detector timer while the key events are sent
				mTimerTask.cancel();

				// Samsung music player command
				try {
					Intent i = new Intent(
							"com.sec.android.app.music.musicservicecommand");
					i.putExtra("command", "previous");
					sendBroadcast(i);
					final Intent eventDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
					synchronized (this) {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_PREVIOUS);
						eventDown.putExtra(Intent.EXTRA_KEY_EVENT, event);
						sendOrderedBroadcast(eventDown, null);
						final Intent eventUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
						event = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_MEDIA_PREVIOUS);
						eventUp.putExtra(Intent.EXTRA_KEY_EVENT, event);
						sendOrderedBroadcast(eventUp, null);
									}
				} catch (Exception e) {}
				try {
					if (sdkVersion >= 19) {
						theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_PREVIOUS));
						theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_MEDIA_PREVIOUS));
					}
				} catch (Exception e) {}
				// A fresh poll task replaces the cancelled one. Without it the shake listener
				// would stop following the lock screen and the gesture setting.
				doTimerTask();
				prevBtnFade();
			}
		});

		// Mirror of the previous-button handler, using command=next and KEYCODE_MEDIA_NEXT.
		imgNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
				if (vibrationButtonsActive == 1) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
				}
				
				// Pause the shake-detector timer while the key events are sent
				mTimerTask.cancel();
				
				// Samsung music player command
				try {
					Intent i = new Intent(
							"com.sec.android.app.music.musicservicecommand");
					i.putExtra("command", "next");
					sendBroadcast(i);
					final Intent eventDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
					synchronized (this) {
						KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_NEXT);
						eventDown.putExtra(Intent.EXTRA_KEY_EVENT, event);
						sendOrderedBroadcast(eventDown, null);
						final Intent eventUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
						event = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_MEDIA_NEXT);
						eventUp.putExtra(Intent.EXTRA_KEY_EVENT, event);
						sendOrderedBroadcast(eventUp, null);
									}
				} catch (Exception e) {}
				try {
					if (sdkVersion >= 19) {
						theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MEDIA_NEXT));
						theAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_MEDIA_NEXT));
					}
				} catch (Exception e) {}
				doTimerTask();
				nextBtnFade();
			}
		});
		
		// Starts the poll. The previous and next handlers rely on mTimerTask already being set by
		// this call before any press.
		doTimerTask();
		// Theme and trigger-strip updates arrive as local broadcasts from inside the app.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			  new IntentFilter("themechange"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver2,
				  new IntentFilter("areastyle"));
		activeGesture = SPPrefs.getInt("activeGesture", 0);
		// Registered at once so that shaking works before the posted first poll runs. The poll
		// then adjusts for the lock screen.
		if (activeGesture == 1) {	mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI); }
		
		// The starting play state comes from isMusicActive. A later player broadcast or provider
		// callback replaces it.
		if (theAudioManager.isMusicActive()) {
			playstateactive = 1;
			imgPlayBtn.setImageResource(pausebutton);
			imgPlayBtn_fade.setImageResource(pausebutton);
			} else {
				playstateactive = 0;
				imgPlayBtn.setImageResource(playbutton);
				imgPlayBtn_fade.setImageResource(playbutton);
			}
		// Registered last, after the startup state is set, so a later player broadcast overrides
		// that first value.
		getChangedState();
	}
	
    /**
     * Counts running processes whose first package matches an entry of
     * R.array.list_player_package, using a substring test on the PackageInfo string. System and
     * non-system packages are matched the same way. With no match it shows a toast and tries
     * startApplication2 with the preferred app. The play button calls this when
     * musicAutoStartActive is 1.
     */
    public void RunningApps() {

    	int isrunning = 0;
    	startMore = 1;	
    	PackageManager pm = getPackageManager();
        ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> rapInfoList = aManager.getRunningAppProcesses();

        for (RunningAppProcessInfo rapInfo : rapInfoList) {

            // Processes with an empty package list are skipped, and only the first listed package
            // of each is checked.
            if (rapInfo.pkgList.length != 0) {
                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(rapInfo.pkgList[0],
                            PackageManager.GET_ACTIVITIES);
                    
                    if(isSystemPackage(pkgInfo)){
                    	String[] some_array = getResources().getStringArray(R.array.list_player_package);
                    	for (String spN : some_array) {
                    		Log.v("com.gm.side.player", pkgInfo.toString());
                    		Log.v("com.gm.side.player", spN);
                    		// A substring test, so a list entry also matches any package string
                    		// that contains it.
                    		if(pkgInfo.toString().contains(spN)){
                    			isrunning++;
                    		}
                    	}
                    }
                    else {
                    	String[] some_array = getResources().getStringArray(R.array.list_player_package);
                    	for (String spN : some_array) {
                    		Log.v("com.gm.side.player", pkgInfo.toString());
                    		Log.v("com.gm.side.player", spN);
                    		if(pkgInfo.toString().contains(spN)){
                    			isrunning++;
                    		}
                    	}
                    }
                } catch (NameNotFoundException e) {
                    // A package that cannot be looked up is logged and skipped; the count is not
                    // changed.
                    e.printStackTrace();
                    Log.d("com.gm.side.player", "NameNotFoundException :" + rapInfo.pkgList[0]);
                }
            }
        }
        // Example: if one running process belongs to a listed player, isrunning is at least 1 and
        // nothing is launched.
        if (isrunning == 0) {
			activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
			String[] arrayGestureApp = getResources().getStringArray(R.array.list_player_package);
    		Toast.makeText(getApplicationContext(), "We try to start a music app..", Toast.LENGTH_SHORT).show();
            startApplication2(arrayGestureApp[activeGestureApp]);
            }	

    }
	
    /**
     * True when the app carries FLAG_SYSTEM, that is, when it is installed as part of the system
     * image.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    

}
