/*
 * A bound service whose binder returns the service itself, so a client in the same process can
 * call showFloat and hideFloat directly. Both forward to the SDK's shared float view and do
 * nothing when none exists.
 */
package com.mitatec.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mitatec.sdk.MitaTecSDK;

/**
 * 悬浮窗服务，绑定后由SDK控制悬浮窗的显示与隐藏
 */
public class FloatViewService extends Service {

    private final FloatViewServiceBinder binder = new FloatViewServiceBinder();

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showFloat() {
        if (MitaTecSDK.getFloatView() != null) MitaTecSDK.getFloatView().show();
    }

    public void hideFloat() {
        if (MitaTecSDK.getFloatView() != null) MitaTecSDK.getFloatView().hide();
    }
}
