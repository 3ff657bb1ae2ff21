/*
 * Boots the app the way the launcher does and reports the screen it ends on. It starts from the
 * package's launch intent and builds each activity through its full lifecycle. It keeps following
 * whichever activity that activity starts, until one starts none. The last activity's decor view
 * is then written as a PNG and its visible texts are printed.
 */
package com.dortavan.intelliring;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's Application, then its LAUNCHER activity, following
 * the activities that each one starts. Prints the texts of the screen it ends on and writes
 * target/screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Resolves the LAUNCHER activity from the manifest rather than naming a class. Null here
        // means the loop below does not run.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("activity: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, resume and visible, so anything it
            // starts during those steps is queued.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs posted work on the main looper, so that startActivity calls made from handlers
            // are queued before the check below.
            ShadowLooper.idleMainLooper();
            // Null ends the loop: the current activity is the screen that gets reported.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // NATIVE graphics mode means the drawn bitmap holds real pixels rather than a stub.
        System.out.println("picture: " + Screens.png(activity.getWindow().getDecorView(), "screen"));
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println("text: " + text);
        }
    }
}
