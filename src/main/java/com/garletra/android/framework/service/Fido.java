/*
 * Application subclass that sets up logging and publishes itself as a static instance in onCreate.
 * Other classes reach the application context through that instance, along with feature switches
 * stored in the "Preferences" file.
 */
package com.garletra.android.framework.service;

import android.app.Application;

import com.garletra.android.utils.Logger;

public class Fido extends Application {
    private static Fido instance;

    public static final String SWITCH_MAIN = "main";

    private static final String logTag = Fido.class.getSimpleName() + ".Application";

    /**
     * Returns null until onCreate has run.
     */
    public static Fido Instance() {
        return instance;
    }

    public static String appId = "Fido";

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.initLogger(getApplicationContext());
        Logger.v(logTag, "onCreate");
        instance = this;
    }

    public boolean isOn(String key) {
        boolean res = false;
        // false when preferences can't be read
        try {
            // A switch that was never written reads as true.
            res = getSharedPreferences("Preferences",
                    MODE_PRIVATE).getBoolean(key, true);
        } catch (Exception e) {
            Logger.e(logTag, e);
        }

        Logger.i(logTag, "'" + key + "' = " + res);

        return res;
    }


    public boolean isEnabled(){
        return isOn(SWITCH_MAIN);
    }
}
