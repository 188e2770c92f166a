package com.mitatec.sdk.listener;

import com.mitatec.sdk.bean.OpenUserBean;

/**
 * 切换账号回调
 */
public class SwitchAccountListener {

    /**
     * 切换用户成功
     *
     * @param openUserBean 用户信息
     */
    public void onSwitchSuccess(OpenUserBean openUserBean) {

    }

    /**
     * 切换用户失败
     */
    public void onSwitchFail() {
    }
}
