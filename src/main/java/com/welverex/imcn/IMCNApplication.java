/*
 * Sets up app-wide state once per process before any screen is created. It loads the saved
 * settings, then initializes the Parse client from string resources and the image loader with
 * default options. Finally it registers a lifecycle hook that applies the saved language to each
 * activity.
 */
package com.welverex.imcn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.welverex.imcn.Utils.Globals;

/**
 * Creates what every screen uses: the Parse client, the image loader and the saved settings.
 */
public class IMCNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings load first so Globals.CurrentLanguage holds the saved value before the hook
        // below reads it.
        Globals.loadSettings(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Every screen is created in the saved language.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                Globals.setLocale(Globals.CurrentLanguage, activity);
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
