package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    /** Hands the call to the host's plug-ins; this stand-in has none and logs what it was given. */
    public void callPlugin(Activity activity, int pluginType, Object... args) {
        Log.i("QuickSDK.Extend", "callPlugin " + pluginType + " " + Arrays.toString(args));
    }
}
