/*
 * Runs before any activity. On base-context attach it installs MultiDex. In onCreate it lets
 * AppCompat load vector drawables from resources, ends the process if no resources are available,
 * and applies the app theme through ThemeUtils.
 */
package tz.co.wadau.tenzizarohoni;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import tz.co.wadau.tenzizarohoni.utils.ThemeUtils;

public class TenziZaRohoniApp extends Application {

    private static final String TAG = "TenziZaRohoniApp";

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        checkAppReplacingState();
        // Applied last, after the process has passed the resource check.
        ThemeUtils.setTheme( this );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate and before classes in secondary dex
        // files are needed.
        MultiDex.install(this);
    }

    /**
     * Kills the process when resources are unavailable, as happens while the app is being replaced.
     */
    private void checkAppReplacingState() {
        Log.d(TAG, "app start...");
        // Null resources stop onCreate here, as the process is killed before the theme is set.
        if (getResources() == null) {
            Log.d(TAG, "app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
