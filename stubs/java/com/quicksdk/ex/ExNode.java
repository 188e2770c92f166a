package com.quicksdk.ex;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public enum ExNode {
    INIT, LOGIN, LOGOUT, PAY, EXIT
}
