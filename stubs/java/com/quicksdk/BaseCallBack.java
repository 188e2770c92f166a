package com.quicksdk;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public interface BaseCallBack {
    void onSuccess(Object... args);
}
