package com.mitatec.sdk.listener;

/**
 * 认证接口
 *
 */
public class CertificationListener {
    /**
     * 实名认证成功回调
     *
     * @param openid 用户平台id
     * @param pi     认证返回的pi
     * @param age    年龄
     */
    public void onSuccess(String openid, String pi, int age) {
    }

    /**
     * 实名认证失败回调
     *
     * @param message 错误信息描述
     * @param code    错误码
     */
    public void onFail(String message, int code) {
    }


}
