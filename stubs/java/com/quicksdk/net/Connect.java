package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class Connect {
    private static final Connect instance = new Connect();

    public static Connect getInstance() {
        return instance;
    }

    /**
     * The host's login check of the channel user: a user needs both its uid and its token; the
     * checked user is handed back as a copy.
     */
    public void login(Activity activity, UserInfo userInfo, LoginNotifier notifier) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
            notifier.onFailed("login check failed", "uid or token missing");
            return;
        }
        UserInfo checked = new UserInfo();
        checked.setUID(userInfo.getUID());
        checked.setUserName(userInfo.getUserName());
        checked.setToken(userInfo.getToken());
        checked.setRealName(userInfo.getRealName());
        checked.setAge(userInfo.getAge());
        notifier.onSuccess(checked);
    }
}
