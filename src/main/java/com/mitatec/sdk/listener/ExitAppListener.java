/*
 * Empty base for app-exit callbacks; subclasses override whichever outcome they need.
 */
package com.mitatec.sdk.listener;

/**
 * 用户退出应用回调接口
 */
public class ExitAppListener {

    public void onSuccess() {
    }

    public void onFail() {
    }
}
