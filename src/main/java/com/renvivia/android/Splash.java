/*
 * Shows an animated splash screen, then opens the vmlive activity and closes itself after a
 * two-second wait, or sooner when the screen is touched. onCreate starts the frame animation once
 * the view is attached and launches a timer thread that waits on its own monitor. onTouchEvent
 * wakes that thread by notifying the same monitor, so the handoff runs on whichever comes first.
 */
package com.renvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.android.R;
import com.norvavex.vmlive.vmlive;

public class Splash extends Activity {
	/**
	 * Created in onCreate; this thread object is both the monitor that run() waits on and the one
	 * onTouchEvent notifies.
	 */
	private Thread mSplashThread;
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setup our Content View
		setContentView(R.layout.splash);
		
		// Get our Image View
		ImageView splashImage = (ImageView) findViewById(R.id.splashView);
		
		// Set layout as our background resource
		splashImage.setBackgroundResource(R.drawable.splash);
		// Create animation
		final AnimationDrawable
        splashAnimation = (AnimationDrawable) splashImage.getBackground();
		
		// Start our animation artwork
		splashImage.post(new Runnable() {
			// Posted to the view so start() runs after the view is attached, because an
			// AnimationDrawable started directly in onCreate may not play.
			public void run() {
       			Log.v("animation", "Starting...");
				splashAnimation.start();
			}
		});
		
		// Define our Thread that will stall awhile!
		final Splash splash = this;
		mSplashThread =  new Thread(){
 			@Override
			public void run(){
				try {
					// Locks the thread object itself, which is the same lock onTouchEvent takes
					// through mSplashThread; wait() requires holding it.
					synchronized(this){
						// Wait given period of time or exit on touch
						Log.v("animation", "Waiting 5000ms...");
						// Returns after 2000 ms or earlier when notified by a touch, and either
						// way the code below runs.
						wait(2000);
					}
				}
				catch(InterruptedException ex){
				}
				
				// Run next activity and finish Splash
				Log.v("animation", "Finished...");
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    intent.setClass(splash, vmlive.class);
			    startActivity(intent);
				// Zero resources on both calls around finish() suppress the enter and exit
				// transition animations.
				overridePendingTransition(0,0);
				finish();
				overridePendingTransition(0,0);
			}
		};
		
		// Start the splash timer thread
  		mSplashThread.start();
 
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		// Only the first press of a gesture wakes the timer; moves and releases are ignored.
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			synchronized(mSplashThread){
				mSplashThread.notifyAll();
			}
		}
		// Returning true consumes every touch event.
		return true;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps any options menu from being shown.
        return false;
    }
	
}
