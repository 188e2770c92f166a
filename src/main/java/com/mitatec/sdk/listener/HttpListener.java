package com.mitatec.sdk.listener;

import org.json.JSONObject;

/**
 * 基类请求统一回调接口
 */
public class HttpListener {
	/**
	 * 开始联网
	 */
	public void onStart(){}
	/**
	 * 联网成功回调
	 */
	public void onSuccess(JSONObject result,String str){}
	/**
	 * 请求错误回调
	 *
	 * @param code     错误码
	 * @param errorMsg 错误内容详细描述
	 */
	public void onFailure(String code, String errorMsg) {
	}

	/**
	 * Separate from onFailure; it carries only a message, with no code.
	 */
	public void onException(String errorMsg) {
	}

	/**
	 * 结束联网
	 */
	public void onFinish(){}
}
