package com.quicksdk.ex;

import android.util.Log;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class ExCollector {
    /** Collects an adapter's exception for the host; this stand-in logs it. */
    public static void reportError(Throwable error, ExNode node) {
        Log.e("QuickSDK.ExCollector", node + ": " + error, error);
    }
}
