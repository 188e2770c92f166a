package com.mitatec.sdk.listener;

/**
 * SDK登出用户
 */

public class LogoutListener {
    /**
     * 登出回调
     *
     * @param openId     用户平台id
     * @param logoutTime 登出时间
     * @param userName   用户名
     */
    public void onLogout(String openId, long logoutTime, String userName) {
    }
}
