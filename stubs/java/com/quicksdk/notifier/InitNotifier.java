package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
