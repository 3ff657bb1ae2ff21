package unnamed;

import android.content.pm.ApplicationInfo;

import com.dortavan.intelliring.RingerApp;

public class DebugCrash {
    public static void init() {
    }

    // on debuggable builds, throws the app's creation trace a few seconds later
    public static void scheduleDebugCrash(RingerApp app) {
        ApplicationInfo appInfo = app.getApplicationInfo();

        boolean forDebugging = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (forDebugging) {
            // Reached only on debuggable builds. 3456 ms later CrashTask throws on the handler
            // thread.
            RingerApp.instance.handler.postDelayed(new CrashTask(), 3456);
        }
    }
}
