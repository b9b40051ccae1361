/*
 * Drives MainWebActivity through creation, taps the agree button, runs the queued main-thread
 * work, and prints the consent, view, URL, title and bar states.
 */
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bootstrap.MainWebActivity;
import kceq.e6ed.R;

// The start command: launches the app as a launcher tap does, agrees on the consent panel and
// prints what the screen then shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, just as a launch does.
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        MainWebActivity activity = controller.get();
        System.out.println("consent panel shown: " + (activity.consentPanel.getVisibility() == View.VISIBLE));
        // Fires the agree button, code 12 in the button table.
        activity.findViewById(R.id.agree).performClick();
        // Runs the work that the click posted to the main looper before anything is read.
        ShadowLooper.idleMainLooper();
        System.out.println("consent panel shown: " + (activity.consentPanel.getVisibility() == View.VISIBLE));
        System.out.println("view: " + activity.currentView.getClass().getSimpleName());
        System.out.println("loaded URL: " + activity.currentUrl);
        // Reads the URL from the X5 view even when currentView is the system one.
        System.out.println("view's URL: " + activity.x5WebView.getUrl());
        System.out.println("title: " + activity.titleView.getText());
        System.out.println("document viewer shown: " + (activity.webContainer.getVisibility() == View.VISIBLE));
        System.out.println("download bar shown: " + (activity.bottomBar.getVisibility() == View.VISIBLE));
    }
}
