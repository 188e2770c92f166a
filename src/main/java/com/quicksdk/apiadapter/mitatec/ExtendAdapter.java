/*
 * Answers QuickSDK extension calls. Function type 105, anti-addiction, is the only type acted on,
 * and all three callFunction forms route it to reportUserInfo. The adult flag and the age are
 * pushed in earlier through the setters. reportUserInfo packs them with the logged-in user's UID
 * into JSON, gives that to an optional callback, writes coarsened values back into the user info
 * and notifies plugin 10086. If no user is logged in, it does nothing.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
	/**
	 * Copied from ActivityAdapter.tag at construction, so it is empty if this adapter is built
	 * before onApplicationInit.
	 */
	private String tag;
	private static final boolean DEBUG = false;
	/**
	 * False until setAdultChannel is called.
	 */
	private boolean adultChannel;   //是否是成人渠道
	/**
	 * 0 until setAgeChannel is called, so the report treats the user as under 18.
	 */
	private int   ageChannel;   //后台传给角色的年龄，与成人区分一起用

	private static class AdapterHolder {
		static ExtendAdapter instance = new ExtendAdapter();
	}

	public static ExtendAdapter getInstance() {
		return AdapterHolder.instance;
	}

	public ExtendAdapter() {
		this.tag = ActivityAdapter.tag;
	}

	@Override
	public String callFunction(Activity activity, int funcType) {
		Log.d(tag, "callFunction&&&&&&&&&&&&&&&&you use funcType==="+ funcType);
		//105 渠道防沉迷接入
		if (105 == funcType) {
			reportUserInfo(activity,null );
		}
		// Returns an empty string for every funcType, including 105.
		return "";
	}

	@Override
	public void callFunctionWithParams(Activity act, int funcType, Object... args) {
		Log.d(tag, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType==="+ funcType);
		//105 渠道防沉迷接入
		if (105 == funcType) {
			reportUserInfo(act, null);
		}
	}

	@Override
	public void callFunctionWithParamsCallBack(Activity act, int funcType,final BaseCallBack tempCallBack, Object... args) {
		Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType==="+ funcType);
		//105 渠道防沉迷接入
		if (105 == funcType) {
			reportUserInfo( act,tempCallBack);
		}
	}

	/**
	 * 是否支持某个功能
	 */
	@Override
	public boolean isFunctionSupported(int funcType) {
		// 105 (anti-addiction) is the one function that the callFunction forms handle.
		return 105 == funcType;
	}


	//防沉迷接口
	private void reportUserInfo(Activity act,final BaseCallBack tempCallBack){

		Log.d(tag, "UserAdapter.getInstance().getUserInfo(act)========="+UserAdapter.getInstance().getUserInfo(act));
		// getUserInfo is called again for each later field rather than cached, so each call reads
		// the current user at that moment.
		if (UserAdapter.getInstance().getUserInfo(act) != null) {

			JSONObject jsonObject = new JSONObject();
			boolean realName = adultChannel;
			int age = ageChannel;  //渠道提供的年龄

			// A JSONException is swallowed, and the object keeps whatever keys were put before it.
			try {
				jsonObject.put("uid", UserAdapter.getInstance().getUserInfo(act).getUID());    //用户openId
				jsonObject.put("age", age);//用户实际年龄
				jsonObject.put("realName", realName);//是否实名
				jsonObject.put("resumeGame", true);
				jsonObject.put("other", "");

			} catch (JSONException e) {
			}

			Log.d(tag, jsonObject.toString());
			if (tempCallBack != null) {
				// The callback gets the raw age before the user info is coarsened below.
				tempCallBack.onSuccess(jsonObject);
			}

			// The adult flag is stored as the string "1" or "0".
			UserAdapter.getInstance().getUserInfo(act).setRealName(realName?"1":"0");
			// The age is reduced to two values: 17 gives "0", while 18 or 25 give "18".
			UserAdapter.getInstance().getUserInfo(act).setAge(age>=18?"18":"0");


			//调用插件通知防沉迷
			Extend.getInstance().callPlugin(act, 10086, UserAdapter.getInstance().getUserInfo(act));
		}

	}

	public void setAdultChannel(boolean adultChannel) {
		this.adultChannel = adultChannel;
		Log.d(tag, "adultChannel======="+ adultChannel);
	}

	public void setAgeChannel(int ageChannel) {
		this.ageChannel = ageChannel;
		Log.d(tag, "ageChannel======="+ ageChannel);
	}


}
