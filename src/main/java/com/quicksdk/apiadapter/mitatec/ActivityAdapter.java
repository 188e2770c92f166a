/*
 * Receives the app's application and activity lifecycle callbacks as one lazily created shared
 * instance, and mostly just logs each one. onApplicationInit builds the shared log tag from the
 * configured channel name; the other adapters copy that tag when they are built, so any adapter
 * created earlier keeps the empty tag. onApplicationInit and onCreate store the context that
 * getResId reads, and onDestroy clears it and shuts down the channel SDK. onResume clears
 * PayAdapter's in-payment flag.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;
import com.mitatec.sdk.MitaTecSDK;

public class ActivityAdapter implements IActivityAdapter {

	/**
	 * Starts empty and gets its value only in onApplicationInit.
	 */
	public static String tag = "";
	/**
	 * Static so that the static getResId can reach it without an instance.
	 */
	private static Context context;
	
	private Activity activity;

	/**
	 * The holder class is loaded on the first getInstance call, so the instance is created then,
	 * once, under the JVM's class-initialization lock.
	 */
	private static class AdapterHolder {
		static ActivityAdapter instance = new ActivityAdapter();
	}

	public static ActivityAdapter getInstance() {
		return AdapterHolder.instance;
	}


	@Override
	public void onActivityResult(final Activity activity, int request, int result, Intent data) {
		Log.i(tag, "onActivityResult");
	}

	@Override
	public void onApplicationInit(Context context) {
		ActivityAdapter.context = context;
		String channelName = AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
		// For example, a channel name of "abc" gives the tag "channel.abc".
		tag = "channel."+channelName;
		Log.i(tag, "onApplicationInit");
	}

	@Override
	public void onCreate(final Activity activity) {
		Log.i(tag, "onCreate");
		this.activity = activity;
		// Replaces any context from onApplicationInit with the application context, which outlives
		// this activity.
		context = activity.getApplicationContext();

	}

	@Override
	public void onDestroy(Activity activity) {
		Log.i(tag, "onDestroy");
		// After destroy, getResId has no context until the next onCreate or onApplicationInit.
		context = null;
		MitaTecSDK.destroy(); //SDK销毁
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(tag, "onNewIntent");
	}

	@Override
	public void onPause(Activity activity) {
		Log.i(tag, "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		Log.i(tag, "onRestart");
		
	}

	@Override
	public void onResume(Activity activity) {
		Log.i(tag, "onResume");
		// The flag is set by PayAdapter.pay, so returning to the game after a payment screen
		// resets it.
		if (PayAdapter.getInstance().isAtPay()) {
			PayAdapter.getInstance().setAtPay(false);
		}
	}

	@Override
	public void onStart(Activity activity) {
		Log.i(tag, "onStart");
	}

	@Override
	public void onStop(Activity activity) {
		Log.i(tag, "onStop");
	}

	//获取资源id
		public static int getResId(String variableName, String resourcename) {
			// Depends on onApplicationInit or onCreate having stored a context; returns 0 when no
			// resource matches.
			Context ctx = context;
			return ctx.getResources().getIdentifier(variableName, resourcename, ctx.getPackageName());
		}
}
