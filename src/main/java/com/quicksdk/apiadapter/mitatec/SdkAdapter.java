/*
 * Bridges QuickSDK's SDK-level calls to the channel SDK. init reads appId and appKey from the
 * config and starts the channel SDK with a listener that forwards to initSuccessed or initFailed.
 * It then registers a switch-account listener that passes the new user's open id, nickname and
 * session id to UserAdapter. exit reports success at once without any channel exit flow. Each
 * outcome goes to the matching QuickSDK notifier only when one is set. printThrowableInfo is also
 * used by PayAdapter to log stack traces.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.listener.InitListener;
import com.mitatec.sdk.listener.SwitchAccountListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {

	
	/**
	 * Copied once when this class is initialized, so it stays empty if that happens before
	 * ActivityAdapter.onApplicationInit.
	 */
	private static String tag = ActivityAdapter.tag;
	/**
	 * Set true in the constructor and only read through isShowExitDialog.
	 */
	private boolean	showExitDialog;
	
	private static class AdapterHolder{
		static SdkAdapter instance = new SdkAdapter();
	};
	
	public static SdkAdapter getInstance(){
		return AdapterHolder.instance;
	}
	
	public SdkAdapter() {
		this.showExitDialog = true;
	}
	
	//检查更新
	@Override
	public void checkUpdate(Activity act) {}

	@Override
	public String getChannelSdkVersion() {
		// A fixed version string reported to QuickSDK.
		return "1.1.0";
	}

	@Override
	public String getSdkSubVersion() {
		// A fixed sub-version string.
		return "4";
	}

	@Override
	public boolean isShowExitDialog() {
		return this.showExitDialog;
	}

	//SDK 初始化接口
	@Override
	public void init(final Activity act) {
		Log.d(tag, "init");
		String gameID = AppConfig.getInstance().getConfigValue("appId");   //SDK 分配的gameID
		String gameKey = AppConfig.getInstance().getConfigValue("appKey");     //SDK 提供的 GAME_KEY
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric appId, which
		// goes to initFailed(Throwable).
		try {
			//SDK初始化
			MitaTecSDK.initialize(act, Integer.valueOf(gameID), gameKey, new InitListener() {
				@Override
				public void onFail(String message) {
					super.onFail(message);
					initFailed(message);
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					initSuccessed();
				}
			});
			// Registered right after initialize returns, whatever the init result turns out to be.
			MitaTecSDK.SetSwitchAccountListener(new SwitchAccountListener() {
				@Override
				public void onSwitchFail() {
					super.onSwitchFail();
					// A failed switch is reported with an empty message.
					UserAdapter.getInstance().switchAccountFailed("");
				}

				@Override
				public void onSwitchSuccess(OpenUserBean userBean) {
					super.onSwitchSuccess(userBean);
					String openUid = userBean.getOpenId();
					String userName = userBean.getNickname();
					//最新用户session修改通知给SDK
					String userBeanToken = userBean.getSessionId();
					// Uses the activity captured from init, not the one current at switch time.
					UserAdapter.getInstance().switchAccountSuccessed(act, openUid, userName, userBeanToken);
				}
			});
		} catch (Exception error) {
			ExCollector.reportError(error, ExNode.INIT);
			// Reports the thrown error, after ExCollector records it under the INIT node.
			initFailed(error);
			return;
		}
	}

	public void initSuccessed() {
		Log.d(tag, "init successed");
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	public void initFailed(Throwable e) {
		Log.e(tag, "init failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			// getMessage can be null, and it is passed on as is.
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}
	public void initFailed(String msg) {
		Log.e(tag, "init failed:"+msg);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			// A null message is sent as "".
			QuickSDK.getInstance().getInitNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}
	//退出游戏接口
	@Override
	public void exit(Activity activity) {
		Log.d(tag, "exit");
		try {
			// Success is reported directly; the catch runs only if the notifier itself throws.
			exitSuccessed();
		} catch (Exception error) {
			ExCollector.reportError(error, ExNode.EXIT);
			exitFailed(error);
			return;
		}
	}
	public void exitSuccessed() {
		Log.d(tag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	public void exitFailed(Throwable e) {
		Log.e(tag, "exit failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}
	public void exitFailed(String msg) {
		Log.e(tag, "exit failed :"+msg);
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}

	/**
	 * Writes the stack trace into a StringWriter, so the whole trace is logged as one entry
	 * between the begin and end markers.
	 */
	public static void printThrowableInfo(Throwable e) {
		Log.e(tag, "====printThrowableInfo begin====");
		StringWriter sw  = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Log.e(tag, sw.toString());
		Log.e(tag, "====printThrowableInfo end====");
	}
}
