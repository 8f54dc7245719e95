/*
 * Runs a floating music-control panel as a background service, drawn over other apps through the
 * window manager and hidden behind a small edge strip until a swipe or shake reveals it.
 * configuratePlayer builds everything once from onCreate, reading the "SidePlayer_settings"
 * preferences for side, size, theme and gesture mode, then wires touch, click, shake, broadcast
 * and remote-control callbacks. The play/pause image and playstateactive are kept in step by three
 * sources: the audio manager at start, the RemoteMetadataProvider state listener, and the
 * playstatechanged broadcast receiver. Button clicks send media-key broadcasts and provider
 * commands, and a one-second timer poll turns the shake listener on or off depending on the lock
 * screen and gesture setting. onDestroy removes the overlay and undoes the registrations.
 */
package com.talvator.player.pro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PlayerActivity extends Service {

	/**
	 * Drawable resource ids picked by changeTheme from the theme and style; the state listeners
	 * and receivers read playbutton and pausebutton to swap the play image, so changeTheme must
	 * run before any of them fire.
	 */
	int playbutton;
	int pausebutton;
	int prevbutton;
	int nextbutton;
	int formbg;
	/**
	 * 1 while music is believed to be playing, 0 otherwise; set at start from the audio manager
	 * and afterwards only by the state listener and mReceiver, and read by the play click to
	 * choose between the PAUSE and PLAY commands.
	 */
	int playstateactive;
	int autoStartMusic;
	int startMore;
	int vibrationActive;
	int vibrationButtonsActive;
	/**
	 * Platform API level, filled in onCreate after configuratePlayer returns; it is read only
	 * inside the previous and next click handlers, which can run only after onCreate has finished.
	 */
	int sdkVersion;
	int activeGestureApp;
	int longClick2open;
	int activeStyle;
	int activeTheme;
	int activePosition;
	int activeGesture;
	int activeAnimation;
	int canuseplaybackchange;
	int buttonAnimation;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private ShakeDetector mShakeDetector;

	SharedPreferences SPPrefs;

	View myView;
	WindowManager wm;
	WindowManager.LayoutParams params;
	WindowManager.LayoutParams params2;
	ImageView imgPlayBtn;
	ImageView imgPlayBtn_fade;
	ImageView imgNextBtn;
	ImageView imgNextBtn_fade;
	ImageView imgPrevBtn;
	ImageView imgPrevBtn_fade;
	ImageView imgFormBg;
	RelativeLayout mainView;
	RelativeLayout container;
	RelativeLayout placeHolder;
	RelativeLayout playerControls;
	RelativeLayout triggerArea;
	RemoteMetadataProvider mProvider;
	BroadcastReceiver receiverTheme;

	/**
	 * 1 while the controls are shown, 0 while only the trigger strip is; every swipe and shake
	 * handler checks it before calling showPlayer or hidePlayer, so a repeated gesture in the same
	 * direction does nothing.
	 */
	int isvisible = 0;

    AudioManager theAudioManager;
	
	/**
	 * Created on the thread that constructs the service, so the timer task posts through it to
	 * touch the sensor listener from that thread rather than from the timer thread.
	 */
	final Handler handler = new Handler();
	/**
	 * One timer serves every poll: doTimerTask schedules a new task on it each time, and
	 * cancelling a single task leaves the timer usable.
	 */
	Timer t = new Timer();
	TimerTask mTimerTask;

	Animation slideInAnimationIcons;
	Animation slideInAnimationIcons2;
	Animation slideInAnimationIcons3;
	Animation slideInAnimationIcons32;
	Animation slideInAnimationIcons_left;
	Animation slideInAnimationIcons2_left;
	Animation slideInAnimationIcons_bubble;
	Animation slideInAnimationIcons_left_bubble;
	Animation slideInAnimationIcons2_bubble;
	Animation slideInAnimationIcons2_left_bubble;
	Animation slideInAnimationIcons_elegance;
	Animation slideInAnimationIcons_left_elegance;
	Animation slideInAnimationIcons2_elegance;
	Animation slideInAnimationIcons2_left_elegance;
	Animation slideInAnimationIcons_fade;
	Animation slideInAnimationIcons2_fade;
	Animation slideInAnimationIcons_scale;

	/**
	 * layout_trigger is the strip size from the preferences or the "areastyle" broadcast;
	 * layout_untrigger is a 1x1 size used while the controls are shown, so the hidden strip takes
	 * almost no room.
	 */
	RelativeLayout.LayoutParams layout_trigger, layout_untrigger;
	
	/**
	 * 
	 * Service: Allows the plugin to run in background of android
	 * 
	 */

	@Override
	public void onCreate() {

		// Must run before configuratePlayer, since that method calls getSystemService and
		// getSharedPreferences on this context.
		super.onCreate();

		// Do something
		configuratePlayer();

		Log.v("com.gm.side.player", "Service started");
		
		// Build.VERSION.SDK is the API level as a string, so it is parsed once here into an int.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			
	}

	public void hidePlayer() {

		// Position and animation are reread on each call, so a change in the settings screen
		// applies at the next hide without restarting the service; position 0 is the right edge
		// and 1 the left.
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		activeAnimation = SPPrefs.getInt("activeAnimation", 0);
		// Each animation mode has its own slide-out resource per side; mode 3 fades and uses one
		// resource for both sides, and any other mode or position starts no animation.
		if (activeAnimation == 1) {
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons2_bubble);
			}

			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons2_left_bubble);
			}
		} else if (activeAnimation == 0) {
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons);
			}

			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons_left);
			}
		} else if (activeAnimation == 2) {
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons2_elegance);
			}

			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons2_left_elegance);
			}
		} else if (activeAnimation == 3) {
			playerControls.startAnimation(slideInAnimationIcons2_fade);
		}

		// The 300 ms delay lets the slide-out play before the views go GONE; only then is the
		// trigger strip restored to its full size so a new swipe can reveal the panel again.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				hideControls();
				triggerArea.setLayoutParams(layout_trigger);
				triggerArea.setVisibility(View.VISIBLE);
			}
		}, 300);

	}

	public void showPlayer() {
		
		activePosition = SPPrefs.getInt("layoutPosition", 0);
		activeAnimation = SPPrefs.getInt("activeAnimation", 0);			
		
		// configuratePlayer sets the controls to alpha 0 before the first show, so this line is
		// what makes them visible at all.
		playerControls.setAlpha(1.0f);
		// While the panel is open, the strip is shrunk and removed so swipes land on mainView,
		// whose listener handles hiding.
		triggerArea.setLayoutParams(layout_untrigger);
		triggerArea.setVisibility(View.GONE);
		imgFormBg.setVisibility(View.VISIBLE);
		imgPlayBtn.setVisibility(View.VISIBLE);
		imgPrevBtn.setVisibility(View.VISIBLE);
		imgNextBtn.setVisibility(View.VISIBLE);

		// The default of 1 means the reveal vibrates for 100 ms unless the setting has been turned
		// off.
		vibrationActive = SPPrefs.getInt("vibrationActive", 1);

		if (vibrationActive == 1) {
			Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(100);
		}
		
		// Flags whether the three buttons get their own animation on top of the panel's; modes 0
		// and 1 set it to 1 and use animation3, modes 2 and 3 leave the buttons still.
		int anibtn = 0; 
		
		
		if (activeAnimation == 1) {
			
			anibtn = 1;
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons_bubble);
			}

			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons_left_bubble);
			}
			
		} else if (activeAnimation == 0) {
			
			anibtn = 1;
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons2);
			}

			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons2_left);
			}
			
		} else if (activeAnimation == 2) {
			
			anibtn = 0;
			
			if (activePosition == 0) {
				playerControls.startAnimation(slideInAnimationIcons_elegance);
			}
			
			if (activePosition == 1) {
				playerControls.startAnimation(slideInAnimationIcons_left_elegance);
			}
			
		} else if (activeAnimation == 3) {
			
			anibtn = 0;
			
			playerControls.startAnimation(slideInAnimationIcons_fade);
		}

		
		
		if (anibtn == 1)	{
		
		imgPlayBtn.startAnimation(slideInAnimationIcons3);
		imgPrevBtn.startAnimation(slideInAnimationIcons3);
		imgNextBtn.startAnimation(slideInAnimationIcons3);
		}
		
		if (anibtn == 2)	{
			
			imgPlayBtn.startAnimation(slideInAnimationIcons32);
			imgPrevBtn.startAnimation(slideInAnimationIcons32);
			imgNextBtn.startAnimation(slideInAnimationIcons32);
			
			}
		}

	/**
	 * Picks the four button drawables and the background for a theme id; activeStyle 1 selects the
	 * large set matching the tablet layouts inflated in configuratePlayer. An id outside 0 to 9
	 * matches no branch, so the fields keep the values from the previous call.
	 */
	public void changeTheme(int themeid) {

		activePosition = SPPrefs.getInt("layoutPosition", 0);

		// Themes 7, 5 and 6 have separate backgrounds for the left edge, so they read the
		// position; the other themes use one background for both sides.
		if (themeid == 7) {
			if (activeStyle == 1) {
				playbutton = R.drawable.play_btn_big;
				pausebutton = R.drawable.break_btn_big;
				prevbutton = R.drawable.prev_btn_big;
				nextbutton = R.drawable.next_btn_big;
				if (activePosition == 0) {
					formbg = R.drawable.form_bg;
				}
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_left;
				}

				 } else {
				playbutton = R.drawable.play_btn;
				pausebutton = R.drawable.break_btn;
				prevbutton = R.drawable.prev_btn;
				nextbutton = R.drawable.next_btn;
				if (activePosition == 0) {
					formbg = R.drawable.form_bg_small;
				}
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_small_left;
				}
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
				if (activePosition == 0) {
					formbg = R.drawable.form_bg_lady;
				}
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_lady_left;
				}

			} else {
				playbutton = R.drawable.play_btn_lady_small;
				pausebutton = R.drawable.break_btn_lady_small;
				prevbutton = R.drawable.prev_btn_lady_small;
				nextbutton = R.drawable.next_btn_lady_small;
				if (activePosition == 0) {
					formbg = R.drawable.form_bg_lady_small;
				}
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_lady_small_left;
				}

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
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_draw_left;
				}

			} else {
				playbutton = R.drawable.play_btn_draw_small;
				pausebutton = R.drawable.break_btn_draw_small;
				prevbutton = R.drawable.prev_btn_draw_small;
				nextbutton = R.drawable.next_btn_draw_small;
				formbg = R.drawable.form_bg_draw_small;
				if (activePosition == 0) {
					formbg = R.drawable.form_bg_draw_small;
				}
				if (activePosition == 1) {
					formbg = R.drawable.form_bg_draw_small_left;
				}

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

		
		// The play button shows the pause image while music is active, so a theme change mid-song
		// keeps the image matching the current state.
		if (theAudioManager.isMusicActive()) {
			imgPlayBtn.setImageResource(pausebutton);
			imgPlayBtn_fade.setImageResource(pausebutton);
		}
		else {
			imgPlayBtn.setImageResource(playbutton);
			imgPlayBtn_fade.setImageResource(playbutton);
		}
		
		// Both the main and the _fade copies are updated, because the fade copy is laid over the
		// real button to play the press effect and must show the same picture.
		imgFormBg.setImageResource(formbg);
		imgPrevBtn.setImageResource(prevbutton);
		imgNextBtn.setImageResource(nextbutton);
		imgPrevBtn_fade.setImageResource(prevbutton);
		imgNextBtn_fade.setImageResource(nextbutton);

	}

	/**
	 * Sets every visible panel image to GONE but leaves playerControls and the trigger strip
	 * alone; callers restore the strip themselves when needed.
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
	 * Runs the press effect only when the "buttonAnimation" setting is 1 (the default); otherwise
	 * the fade view stays hidden.
	 */
	public void nextBtnFade() {
		
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);
		
		if (buttonAnimation == 1) {
		imgNextBtn_fade.setVisibility(View.VISIBLE);
		imgNextBtn_fade.startAnimation(slideInAnimationIcons_scale);
		// The scale animation is a single shared object, so this call replaces the listener set by
		// the other two fade methods; every listener hides all three fade views, so whichever
		// press ends last clears them all.
		slideInAnimationIcons_scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgNextBtn_fade.setVisibility(View.GONE);
				imgPrevBtn_fade.setVisibility(View.GONE);
				imgPlayBtn_fade.setVisibility(View.GONE);
			}

		});
		}
	}

	/**
	 * Same effect as nextBtnFade on the previous button's fade copy, sharing the same animation
	 * object and listener slot.
	 */
	public void prevBtnFade() {
		
		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);

		if (buttonAnimation == 1) {

		imgPrevBtn_fade.setVisibility(View.VISIBLE);
		imgPrevBtn_fade.startAnimation(slideInAnimationIcons_scale);
		slideInAnimationIcons_scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgPrevBtn_fade.setVisibility(View.GONE);
				imgNextBtn_fade.setVisibility(View.GONE);
				imgPlayBtn_fade.setVisibility(View.GONE);
			}

		});
		}
	}

	/**
	 * Same effect on the play button's fade copy, called after the play/pause command has been
	 * sent.
	 */
	public void playpauseBtnFade() {

		buttonAnimation = SPPrefs.getInt("buttonAnimation", 1);

		if (buttonAnimation == 1) {

		imgPlayBtn_fade.setVisibility(View.VISIBLE);
		imgPlayBtn_fade.startAnimation(slideInAnimationIcons_scale);
		slideInAnimationIcons_scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgPlayBtn_fade.setVisibility(View.GONE);
				imgNextBtn_fade.setVisibility(View.GONE);
				imgPrevBtn_fade.setVisibility(View.GONE);
			}

		});
		}
	}

	/**
	 * Schedules a task that runs at once and then every 1000 ms. The timer thread only posts to
	 * the handler, and the posted code registers the shake detector when shake mode
	 * ("activeGesture" 1) is on and the lock screen is not up, and unregisters it otherwise, so
	 * shaking never toggles the panel over the keyguard.
	 */
	public void doTimerTask() {
		mTimerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						
						KeyguardManager kgMgr = (KeyguardManager)  getSystemService(Context.KEYGUARD_SERVICE);
		               
						boolean showing = kgMgr.inKeyguardRestrictedInputMode();
		                
						activeGesture = SPPrefs.getInt("activeGesture", 0);
						if (activeGesture == 1) {
						
							if (showing) {
								// The exceptions from register and unregister are swallowed so a
								// poll never stops the timer; repeated registration with the same
								// listener happens each second while unlocked.
								try {	
									mSensorManager.unregisterListener(mShakeDetector);
			               } catch (Exception e) {}
							
							} else {
								try {
									mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
								} catch (Exception e) {}
							}	
						} else {
				
							try {
								mSensorManager.unregisterListener(mShakeDetector);
							} catch (Exception e) {}
						}
					}
				});
			}
		};
		
		t.schedule(mTimerTask, 0, 1000);
	}
	
	/**
	 * Returning null means clients cannot bind; the service is only started and stopped.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
	 * which has no task of its own.
	 */
	private void launchComponent(String packageName, String name) {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName(packageName, name));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	/**
	 * The market: URI opens the store listing for the package, used when no launcher activity for
	 * it is found.
	 */
	private void showInMarket(String packageName) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	// Try to start an installed app, otherwise show it in the market
	public void startApplication(String s) {
		// Queries every launcher activity and compares package names ignoring case; the first
		// match is launched and the method returns. No match, or any exception during the query or
		// launch, falls through to the store listing.
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			final List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo ri : mApps) {
				if (ri.activityInfo.packageName.equalsIgnoreCase(s)) {
					launchComponent(ri.activityInfo.packageName, ri.activityInfo.name);
					return;
				}
			}

			// Wasn't able to launch a main activity. Try to show in Market
			showInMarket(s);
		} catch (Exception e) {
			showInMarket(s);
		}
	}

	/**
	 * Removes the overlay, then unregisters both local receivers, the sensor listener and the
	 * context receiver, and releases the remote controls. Each unregister is wrapped separately
	 * so one that was never registered does not skip the rest.
	 */
	@Override
	public void onDestroy() {
		// onDestroy is called on this instance only by the system, so the stopSelf here runs while
		// the service is already shutting down.
		Log.v("SERVICE", "Service killed");
		stopSelf();
		// removeView must see the same view that configuratePlayer added, otherwise the window
		// manager throws before the unregisters below run.
		wm.removeView(myView);
		// Ends the shake poll, and drops a poll already posted, so that it cannot register the
		// shake listener again after the unregister below.
		t.cancel();
		handler.removeCallbacksAndMessages(null);
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver2);
		} catch (Exception e) {
		}
		try {
			mSensorManager.unregisterListener(mShakeDetector);
		} catch (Exception e) {
		}
		
		try {
			// mReceiver is registered with the context, not the local broadcast manager
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		try {
			mProvider.releaseRemoteControls();
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}

	
	/**
	 * 
	 * Filters
	 * 
	 * Filter for listening
	 * 
	 */
	private BroadcastReceiver mMessageReceiver2 = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	       
	    	// Both extras default to 0, so a broadcast missing one of them gives the strip a zero
	    	// size in that direction.
	    	int areawidth = intent.getIntExtra("areawidth", 0);
	    	int areaheight = intent.getIntExtra("areaheight", 0);
	    	
			// layout_trigger is replaced rather than edited, so hidePlayer also restores the strip
			// to the new size on later hides.
			layout_trigger = new RelativeLayout.LayoutParams(areawidth, areaheight);
			triggerArea.setLayoutParams(layout_trigger);	    	

	    }
	};
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extra "activetheme" defaults to 0, so a broadcast without it switches to theme 0.
			int message = intent.getIntExtra("activetheme", 0);

			Log.d("themechange", "Got info: " + message);

			activeTheme = message;
			changeTheme(activeTheme);

		}
	};

	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the intent may then
	 * be null, which this method never reads.
	 */
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		return START_STICKY;
	}

	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				Log.v("com.gm.side.player", "Logplaystate");
				
	            Bundle bundle = intent.getExtras();
	            
				// The default of true means a broadcast that carries no "playing" extra is treated
				// as playing and shows the pause image.
				boolean playing = intent.getBooleanExtra("playing", true);
				
				// Logs every extra.
				if (bundle != null) for (String key : bundle.keySet()) {
	                Object value = bundle.get(key);
	                Log.d("com.gm.side.player", String.format("%s %s (%s)", key,  
	                value, value == null ? null : value.getClass().getName()));
	            }
				
				// Is music playing?
				if (!playing) {
					// Keeps playstateactive in step with the image, so the next play click sends
					// the command that matches what the user sees.
					imgPlayBtn.setImageResource(playbutton);
					imgPlayBtn_fade.setImageResource(playbutton);
					playstateactive = 0;
				} else if (playing) {
					imgPlayBtn.setImageResource(pausebutton);
					imgPlayBtn_fade.setImageResource(pausebutton);
					playstateactive = 1;
				}
				
				Log.v("com.gm.side.player", "Logplaystate "+playstateactive);
	
			} catch (Exception e) {
			}
		}

	};
	
	
	
	
	/**
	 * 
	 * 
	 * Listen for play state changes of known music players
	 * 
	 * 
	 */
	
	@SuppressWarnings("deprecation")
	public void getChangedState() {
		
		// Registers mReceiver with the context for the playstatechanged actions of a list of music
		// players; adding another player means adding its action here. It must run after the views
		// exist, since the receiver writes to imgPlayBtn.
		try {
		
		
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.android.music.playstatechanged");
		iF.addAction("com.sonyericsson.music.playstatechanged");
		iF.addAction("com.htc.music.playstatechanged");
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
		
		// Registration is undone in onDestroy with unregisterReceiver, not through the local
		// broadcast manager, because these broadcasts come from other apps.
		this.registerReceiver(mReceiver, iF);
		
		} catch (Exception e){}
	}
	
	public void configuratePlayer() {
		
		// The audio manager is obtained first because changeTheme, called further down, reads
		// isMusicActive through it.
		theAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// TYPE_SYSTEM_ALERT draws the panel above other apps, FLAG_NOT_FOCUSABLE lets key input
		// pass to the app underneath, and TRANSLUCENT allows the transparent parts of the
		// drawables.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Every later read of a setting goes through SPPrefs, so it has to be set before anything
		// else reads a preference.
		SPPrefs = getSharedPreferences("SidePlayer_settings", MODE_PRIVATE);

		activePosition = SPPrefs.getInt("layoutPosition", 0);

		// Position 0 pins the window to the right edge and 1 to the left, vertically centred; any
		// other value leaves the gravity at its default.
		if (activePosition == 0) {
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		}
		if (activePosition == 1) {
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		}

		

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		activeStyle = SPPrefs.getInt("activeStyle", 0);
		activeGesture = SPPrefs.getInt("activeGesture", 0);

		// Style 1 picks the tablet layouts and 0 the phone layouts, each with a left-side variant;
		// only positions 0 and 1 select a layout.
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

		mainView = (RelativeLayout) myView.findViewById(R.id.mainView);
		imgPlayBtn = (ImageView) myView.findViewById(R.id.imageView2);
		imgPlayBtn_fade = (ImageView) myView.findViewById(R.id.imageView2_fade);
		imgNextBtn = (ImageView) myView.findViewById(R.id.imageView3);
		imgNextBtn_fade = (ImageView) myView.findViewById(R.id.imageView3_fade);
		imgPrevBtn = (ImageView) myView.findViewById(R.id.imageView4);
		imgFormBg = (ImageView) myView.findViewById(R.id.imageView_formbg);
		container = (RelativeLayout) myView.findViewById(R.id.containerPlayer);
		placeHolder = (RelativeLayout) myView.findViewById(R.id.placeHolderX);
		playerControls = (RelativeLayout) myView.findViewById(R.id.playerControls);
		triggerArea = (RelativeLayout) myView.findViewById(R.id.triggerArea);
		imgPrevBtn_fade = (ImageView) myView.findViewById(R.id.imageView4_fade);

		activeTheme = SPPrefs.getInt("activeTheme", 0);
		vibrationActive = SPPrefs.getInt("vibrationActive", 1);
		vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);

		// The controls start fully transparent so nothing shows before the first showPlayer sets
		// alpha back to 1.
		playerControls.setAlpha(0.0f);

		// All animations are loaded once here and reused; showPlayer, hidePlayer and the fade
		// methods only reference these fields.
		slideInAnimationIcons = AnimationUtils.loadAnimation(this, R.anim.animation1);
		slideInAnimationIcons2 = AnimationUtils.loadAnimation(this, R.anim.animation2);
		slideInAnimationIcons_left = AnimationUtils.loadAnimation(this, R.anim.animation1_left);
		slideInAnimationIcons2_left = AnimationUtils.loadAnimation(this, R.anim.animation2_left);
		slideInAnimationIcons_bubble = AnimationUtils.loadAnimation(this, R.anim.animation1_bubble);
		slideInAnimationIcons2_bubble = AnimationUtils.loadAnimation(this, R.anim.animation2_bubble);
		slideInAnimationIcons_left_bubble = AnimationUtils.loadAnimation(this, R.anim.animation1_bubble_left);
		slideInAnimationIcons2_left_bubble = AnimationUtils.loadAnimation(this, R.anim.animation2_bubble_left);
		slideInAnimationIcons_elegance = AnimationUtils.loadAnimation(this, R.anim.animation1_elegance);
		slideInAnimationIcons2_elegance = AnimationUtils.loadAnimation(this, R.anim.animation2_elegance);
		slideInAnimationIcons_left_elegance = AnimationUtils.loadAnimation(this, R.anim.animation1_elegance_left);
		slideInAnimationIcons2_left_elegance = AnimationUtils.loadAnimation(this, R.anim.animation2_elegance_left);
		slideInAnimationIcons_fade = AnimationUtils.loadAnimation(this, R.anim.animation1_fade);
		slideInAnimationIcons2_fade = AnimationUtils.loadAnimation(this, R.anim.animation2_fade);
		slideInAnimationIcons3 = AnimationUtils.loadAnimation(this, R.anim.animation3);
		slideInAnimationIcons32 = AnimationUtils.loadAnimation(this, R.anim.animation32);
		slideInAnimationIcons_scale = AnimationUtils.loadAnimation(this, R.anim.animation_scale);
		playerControls.startAnimation(slideInAnimationIcons);

		int areawidth, areaheight;
				
			// Strip size defaults to 40 by 250 pixels when the settings screen has never stored a
			// size.
			areawidth = SPPrefs.getInt("areaWidth", 40);
			areaheight = SPPrefs.getInt("areaHeight", 250);

		layout_trigger = new RelativeLayout.LayoutParams(areawidth, areaheight);
		triggerArea.setLayoutParams(layout_trigger);

		layout_untrigger = new RelativeLayout.LayoutParams(1, 1);
		// The provider is obtained from the base context and acquires remote controls here;
		// onDestroy releases them.
		mProvider = RemoteMetadataProvider.getInstance(getBaseContext());
		mProvider.acquireRemoteControls();
		// The state name is tested by substring, so only states whose name contains PAUSED or
		// PLAYING change the image; other states such as buffering leave it as it is.
		mProvider.setOnPlaybackStateChangeListener(new OnPlaybackStateChangeListener() {
			@Override
			public void onPlaybackStateChanged(PlayState state) {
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
		
		// Controls start hidden, and changeTheme then fills the images so the first reveal shows
		// the chosen theme.
		hideControls();
		changeTheme(activeTheme);

		// Swipes on the strip reveal the panel only in swipe mode ("activeGesture" 0): a left
		// swipe opens a right-edge panel and a right swipe opens a left-edge panel, each pulling
		// toward the screen centre.
		triggerArea.setOnTouchListener(new OnSwipeTouchListener() {

			public void onSwipeTop() {

			}

			public void onSwipeRight() {
				
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);

				if (activeGesture == 0 && activePosition == 1) {

					if (isvisible == 0) {
						showPlayer();
						isvisible = 1;
					}
				}
			}

			public void onSwipeLeft() {
				
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				
				if (activeGesture == 0 && activePosition == 0) {

					if (isvisible == 0) {
						showPlayer();
						isvisible = 1;
					}
				}
			}

			public void onSwipeBottom() {
			}
		});

		// Swipes on the open panel hide it in the direction of its own edge; in shake mode these
		// swipes do nothing and only a shake hides it.
		mainView.setOnTouchListener(new OnSwipeTouchListener() {

			public void onSwipeTop() {

			}

			public void onSwipeRight() {
				
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);

				if (activeGesture == 0 && activePosition == 0) {
					if (isvisible == 1) {
						hidePlayer();
						isvisible = 0;
					}
				}
			}

			public void onSwipeLeft() {
				
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				activePosition = SPPrefs.getInt("layoutPosition", 0);
				
				if (activeGesture == 0 && activePosition == 1) {
					if (isvisible == 1) {
						hidePlayer();
						isvisible = 0;
					}
				}
			}

			public void onSwipeBottom() {
			}
		});

		// The view is added only after every listener is in place, so no touch can reach a
		// half-wired panel.
		wm.addView(myView, params);

		// Get an instance of the SensorManager
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The shake detector is always created and has its listener set, but it is registered only
		// when shake mode is on, here and by the timer poll.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector();
		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake(int count) {
				
				activeGesture = SPPrefs.getInt("activeGesture", 0);
				
				// A shake in shake mode toggles the panel; the isvisible checks decide whether to
				// show or hide.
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
			  
			  // start app 
			  longClick2open = SPPrefs.getInt("longClick2open", 1);
		      // "activeGestApp" is an index into the list_player_package array, the package of the
		      // music app the user picked; startApplication opens it or, failing that, its store
		      // page.
		      activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
		      String[] arrayGestureApp = getResources().getStringArray(R.array.list_player_package);
		      
		      if (longClick2open == 1) {
					startApplication(arrayGestureApp[activeGestureApp]);
				}
			  	
		            // Returning true consumes the long press, so the normal click handler does not
		            // also send a play/pause command.
		            return true;
		  }
		});
		
		
		imgPlayBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);
				autoStartMusic = SPPrefs.getInt("musicAutoStartActive",1);
				activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
				Log.v("com.gm.side.player", "app: "+activeGestureApp);
				
				// With auto start on (the default), RunningApps first launches the chosen music
				// app if none of the listed players is running.
				if (autoStartMusic == 1) {
					RunningApps();
				}
				
				
				if (vibrationButtonsActive == 1) {
					Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(20);
				}
				
				
				// Both branches send the same play/pause key pair; playstateactive only decides
				// whether the provider then gets PAUSE or PLAY. A state listener or broadcast
				// updates playstateactive afterwards, not this click.
				if (playstateactive == 1) {
					try {
						/**
						 * 
						 * Broadcast
						 * 
						 */
						
						long eventTime1 = SystemClock.uptimeMillis() - 1000;
						Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
						
						KeyEvent downEvent = new KeyEvent(eventTime1, eventTime1,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
						i.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
						// Each key event goes out as an ordered media-button broadcast with no
						// required permission, so any app that handles media buttons can receive
						// it.
						PlayerActivity.this.sendOrderedBroadcast(i, null);
			
						Intent i2 = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
						KeyEvent upEvent = new KeyEvent(eventTime1, eventTime1,
							KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
						i2.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
						PlayerActivity.this.sendOrderedBroadcast(i2, null);
						
						// For entries 13 and 5 only the key broadcasts are sent, and the provider
						// command is skipped.
						if (activeGestureApp != 13 && activeGestureApp != 5) {
							mProvider.sendBroadcastMediaCommand(MediaCommand.PAUSE);
						}
					} catch (Exception e) {
					}
				} else {
					try {
						
						/**						
						 * 
						 * Broadcast
						 * 
						 */
						
						long eventtime = SystemClock.uptimeMillis() - 1000;
								
						Intent broadcastintent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
						
						KeyEvent downwardevent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
						
						broadcastintent.putExtra(Intent.EXTRA_KEY_EVENT, downwardevent);
						PlayerActivity.this.sendOrderedBroadcast(broadcastintent, null);
			
						broadcastintent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
						KeyEvent upwardevent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
						
						broadcastintent.putExtra(Intent.EXTRA_KEY_EVENT, upwardevent);
						PlayerActivity.this.sendOrderedBroadcast(broadcastintent, null);
						
						if (activeGestureApp != 13 && activeGestureApp != 5) {
						
							mProvider.sendBroadcastMediaCommand(MediaCommand.PLAY);
						}
						
					} catch (Exception e) {
					}
				}
				
				playpauseBtnFade();
				
			}
			
			
		});

		imgPrevBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);

				if (vibrationButtonsActive == 1) {
					Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(20);
				}
				
				// The current shake poll is cancelled before the command is sent, and doTimerTask
				// below schedules a fresh one that runs at once.
				mTimerTask.cancel();

				try {
					// On API levels 14 and 15 the command goes to one musicservicecommand action,
					// on all other levels to another; the media-key pair is sent afterwards either
					// way.
					if (sdkVersion == 14 || sdkVersion == 15) {
						Intent i = new Intent("com.android.music.musicservicecommand");
	                    i.putExtra("command", "previous");
	                    sendBroadcast(i);
					} else {
						Intent i = new Intent("com.sec.android.app.music.musicservicecommand");
                    	i.putExtra("command", "previous");
                    	sendBroadcast(i);
					}

					Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					
					synchronized (this) {
						// One intent object is reused for the down and up events; each putExtra
						// replaces the key event under the same extra name before the intent is
						// sent again.
						mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
						PlayerActivity.this.sendOrderedBroadcast(mediaButtonIntent, null);
						mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
						PlayerActivity.this.sendOrderedBroadcast(mediaButtonIntent, null);
						
					}

				} catch (Exception e) {
				}
				
				// Runs whether or not the broadcasts threw, since the exception is swallowed
				// first, so the shake poll always resumes after a press.
				doTimerTask();
				
				prevBtnFade();
				
			}
			
		});

		imgNextBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				vibrationButtonsActive = SPPrefs.getInt("vibrationButtonsActive", 0);

				if (vibrationButtonsActive == 1) {
					Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(20);
				}
				
				
				// Same cancel-and-reschedule pattern as the previous button, so a next press also
				// restarts the shake poll.
				mTimerTask.cancel();

				try {

					// Same split by API level as the previous button, with the "next" command and
					// the next-track media key.
					if (sdkVersion == 14 || sdkVersion == 15) {
						Intent i = new Intent("com.android.music.musicservicecommand");
                    	i.putExtra("command", "next");
                    	sendBroadcast(i);
					} else {
						
						Intent i = new Intent("com.sec.android.app.music.musicservicecommand");	
						i.putExtra("command", "next");
						sendBroadcast(i);
					}

					Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					synchronized (this) {
						mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
						PlayerActivity.this.sendOrderedBroadcast(mediaButtonIntent, null);
						mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
						PlayerActivity.this.sendOrderedBroadcast(mediaButtonIntent, null);
					}

				} catch (Exception e) {
				}
				
				doTimerTask();
				
				nextBtnFade();
				
			}
		});

		
		// Starts the first shake poll; the prev and next handlers cancel mTimerTask, so it must be
		// set before either button can be pressed.
		doTimerTask();

		// Both receivers listen on the local broadcast manager, so only senders in this app can
		// change the theme or strip size.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("themechange"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver2, new IntentFilter("areastyle"));

		activeGesture = SPPrefs.getInt("activeGesture", 0);

		// Registers the shake detector right away in shake mode instead of waiting up to a second
		// for the first poll.
		if (activeGesture == 1) {
			mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
			
		// Sets the starting play state from the audio manager, since no state callback or
		// broadcast may arrive until playback changes.
		if (theAudioManager.isMusicActive()) {
			playstateactive = 1;
			imgPlayBtn.setImageResource(pausebutton);
			imgPlayBtn_fade.setImageResource(pausebutton);
		}
		else {
			playstateactive = 0;
			imgPlayBtn.setImageResource(playbutton);
			imgPlayBtn_fade.setImageResource(playbutton);
		}


		// The receiver is registered last, after the images and playstateactive hold their
		// starting values.
		getChangedState();
		
	}
	
	
	/**
	 * 
	 * RUNNING APPS
	 */
	
	public void RunningApps() {
		// Counts running processes whose package info matches any entry of list_player_package; if
		// the count stays 0 the chosen player is started.
		int isrunning = 0;
		
		startMore = 1;
		
		PackageManager pm = getPackageManager();
		ActivityManager aManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> rapInfoList = aManager.getRunningAppProcesses();
		// Processes with an empty package list are skipped because the first package name is used
		// for the lookup below.
		for (ActivityManager.RunningAppProcessInfo rapInfo : rapInfoList) {
			if (rapInfo.pkgList.length == 0) {
				continue;
			}
			PackageInfo pkgInfo;
			try {
				pkgInfo = pm.getPackageInfo(rapInfo.pkgList[0],
						PackageManager.GET_ACTIVITIES);
				
				
				// System and non-system packages run the same substring test against the player
				// list, so both kinds count as a running player.
				if (isSystemPackage(pkgInfo)) {
				
					
					String[] mPackages = getResources().getStringArray(R.array.list_player_package);
						for (String pkg : mPackages) {
							Log.v("com.gm.side.player", pkgInfo.toString());
							Log.v("com.gm.side.player", pkg);
							// The test is a substring match on the string form of the package
							// info, so one process can match several entries and raise the count
							// more than once; only zero versus nonzero is used.
							if (pkgInfo.toString().contains(pkg)) {
								isrunning++;
							}
						}
				
			} else {
				
				String[] mPackages = getResources().getStringArray(R.array.list_player_package);
					for (String pkg : mPackages) {
						Log.v("com.gm.side.player", pkgInfo.toString());
						Log.v("com.gm.side.player", pkg);
						if (pkgInfo.toString().contains(pkg)) {
							isrunning++;
						}
					}
			}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.d("com.gm.side.player", "NameNotFoundException :" + rapInfo.pkgList[0]);
			}

		}
		
		// The toast appears before the launch attempt, so it shows even when the app then turns
		// out not to be installed.
		if (isrunning == 0) {
			activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
			String[] arrayGestureApp = getResources()
					.getStringArray(R.array.list_player_package);
			
			Toast.makeText(getApplicationContext(),
					"We try to start a music app..",
					Toast.LENGTH_SHORT).show();

			startApplication2(arrayGestureApp[activeGestureApp]);
			
		}

	}

	/**
	 * True when the application carries FLAG_SYSTEM, meaning it is part of the system image.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * Does the same launcher lookup as startApplication but, when no launcher activity matches or
	 * the lookup throws, shows a toast naming the app instead of opening the store. startMore is
	 * set to 0 only on a successful launch.
	 */
	public void startApplication2(String s) {
		
		try {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			final List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo ri : mApps) {
				if (ri.activityInfo.packageName.equalsIgnoreCase(s)) {
					startMore = 0;
					launchComponent(ri.activityInfo.packageName, ri.activityInfo.name);
					return;
				}
			}

			activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
			// The display name comes from list_player at the same index as the package in
			// list_player_package, so the two arrays must stay in the same order.
			String[] arrayGestureApp = getResources().getStringArray(R.array.list_player);
			
			Toast.makeText(getApplicationContext(), arrayGestureApp[activeGestureApp] + " not found :( "
					+ "\nTry to open it manually, please!", Toast.LENGTH_LONG).show();
			
		} catch (Exception e) {
			activeGestureApp = SPPrefs.getInt("activeGestApp", 0);
			String[] arrayGestureApp = getResources().getStringArray(R.array.list_player);
			
			Toast.makeText(getApplicationContext(), arrayGestureApp[activeGestureApp] + " not found :( "
					+ "\nTry to open it manually, please!", Toast.LENGTH_LONG).show();
		}
		
		

	}
}
