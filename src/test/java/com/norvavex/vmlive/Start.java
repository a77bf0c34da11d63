/*
 * Starts the app the way the launcher does and prints each screen's view tree. The launch intent's
 * activity is built in Robolectric, the test waits for it to start the next screen, and that
 * screen is built from the started intent. show prints one line per view, with its text, loaded
 * URL or drawable name, indented by depth.
 */
package com.norvavex.vmlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): runs the launcher activity in Robolectric as the launcher does, then the
 * screen that it opens, and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = show(intent);
        // The launcher screen starts the next one on its own after a delay, so this polls instead
        // of checking once.
        TestSupport.until("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        show(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity show(Intent intent) throws Exception {
        // The activity class comes from the intent's component name; a name that is not an
        // Activity fails here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Screen " + screen.getName() + " shows:");
        describe(activity.findViewById(android.R.id.content), "  ");
        return activity;
    }

    private static void describe(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof WebView) {
            line += " loading " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            // An ImageView with no drawable may show its image as a background, as the splash
            // animation does.
            Drawable image = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
            int id = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            // Only an id above zero names a resource; otherwise nothing is added to the line.
            line += id > 0 ? " drawable/" + view.getResources().getResourceEntryName(id) : "";
        }
        System.out.println(line);
        // The instanceof test in the loop condition means views that are not groups get no
        // iterations and are never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
