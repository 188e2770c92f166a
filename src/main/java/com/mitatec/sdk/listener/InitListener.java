package com.mitatec.sdk.listener;

/**
 * 初始化sdk回调接口
 */
public class InitListener {
    /**
     * 初始化成功回调
     *
     * @param message 内容详细描述
     */
    public void onSuccess(String message) {
    }

    /**
     * 初始化失败回调
     *
     * @param message 内容详细描述
     */
    public void onFail(String message) {
    }
}
