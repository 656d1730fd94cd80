package com.welverex.imcn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app's Application with the permissions a device grants it: Robolectric grants none by
 * itself, and the Parse SDK watches the network only with ACCESS_NETWORK_STATE.
 */
public class TestIMCNApplication extends IMCNApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onCreate();
    }
}
