/*
 * Drives the app the way AdTest does, but with no mock server and no assertions. serverUrl keeps
 * its default, so config and reports go to whatever listens there, and the output is meant to be
 * read by eye.
 */
package com.elleria.splash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The host: starts the app at SplashActivity and runs it for -Dseconds simulated seconds (default 60),
// printing the app's log, what the splash container shows, each toast and each activity started.
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        // Routes Robolectric's captured log to standard output, so the app's Logger lines print as
        // they happen.
        ShadowLog.stream = System.out;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < splash.getAdContainer().getChildCount(); i++) {
            View view = splash.getAdContainer().getChildAt(i);
            System.out.println("splash container shows: " + view.getClass().getSimpleName() + " "
                    + (view instanceof TextView ? ((TextView) view).getText() : ""));
        }
        int toasts = 0;
        for (int second = 1; second <= Integer.getInteger("seconds", 60); second++) {
            // The real 200 ms pause gives network threads time to finish before the simulated
            // second is run.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Only the latest toast's text is printed, so if two appear within one simulated
            // second the first is not shown.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println(second + " s: toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent intent;
            // Drains every start request of the second and creates each activity from its intent,
            // so AdPopWin and anything it starts actually run.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println(second + " s: started " + intent.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
        }
    }
}
