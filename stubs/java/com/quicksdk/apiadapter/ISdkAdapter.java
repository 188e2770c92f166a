package com.quicksdk.apiadapter;

import android.app.Activity;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public interface ISdkAdapter {
    void init(Activity activity);

    void checkUpdate(Activity activity);

    void exit(Activity activity);

    boolean isShowExitDialog();

    String getChannelSdkVersion();

    String getSdkSubVersion();
}
