package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public interface IPayAdapter {
    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void pay(Activity activity, String channelOrderID, String channelOrderNO, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    String getPayParams();
}
