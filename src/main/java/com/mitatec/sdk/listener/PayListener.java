package com.mitatec.sdk.listener;

/**
 * 充值回调接口
 */
public class PayListener {
    /**
     * 充值成功回调
     *
     * @param msg  内容详细描述
     * @param code 状态码
     */
    public void onPaySuccess(String msg, int code) {
    }

    /**
     * 充值失败回调
     *
     * @param msg  错误内容详细描述
     * @param code 错误码
     */
    public void onPayFailure(String msg, int code) {
    }

    /**
     * 充值取消回调
     *
     * @param msg  内容详细描述
     * @param code 状态码
     */
    public void onPayCancel(String msg, int code) {
    }
}
