/*
 * Tests the launcher screen. The package's launch intent must name Splash, which shows a running
 * frame animation as its image view's background, then opens the main screen and finishes itself,
 * either after about two seconds or at once on a touch. Both tests poll with TestSupport.until and
 * time the wait with the wall clock.
 */
package com.renvivia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.android.R;
import com.norvavex.vmlive.TestSupport;
import com.norvavex.vmlive.vmlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Splash launch() {
        // The launch intent is what the launcher uses, so this proves Splash is the entry point.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norvavex.vmlive");
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    @Test
    public void opensTheMainScreenAfterTwoSeconds() throws Exception {
        long start = System.currentTimeMillis();
        Splash splash = launch();
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.splashView)).getBackground();
        assertTrue(animation.isRunning());
        assertFalse(splash.isFinishing());
        TestSupport.until("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Measured from before the activity was built, so the delay is at least two seconds of
        // real time.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(vmlive.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTouchOpensTheMainScreenAtOnce() throws Exception {
        Splash splash = launch();
        assertFalse(splash.isFinishing());
        long start = System.currentTimeMillis();
        // A bare ACTION_DOWN at 0,0 is enough; the main screen must follow in under a second, well
        // before the timed delay.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.until("the main screen", () -> splash.isFinishing());
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals(vmlive.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
