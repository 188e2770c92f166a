package com.mitatec.sdk.listener;

import com.mitatec.sdk.bean.OpenUserBean;

/**
 * stsdk登录回调
 */

public class LoginListener {
    /**
     * 登录成功回调
     *
     * @param openUserBean 用户信息
     */
    public void onSuccess(OpenUserBean openUserBean) {
    }

    /**
     * 登录失败回调
     */
    public void onFail() {
    }
}
