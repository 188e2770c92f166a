package com.mitatec.sdk.listener;

/**
 * 设置用户信息回调
 */

public class UploadRoleListener {
    /**
     * 设置用户信息成功回调
     * @param msg    描述内容
     * @param code   状态码
     */
    public void onUploadRoleSuccess(String msg, int code) {

    }

    /**
     * 设置用户信息失败回调
     * @param msg    描述内容
     * @param code   失败类型
     */
    public void onUploadRoleFailure(String msg, int code) {

    }
}
