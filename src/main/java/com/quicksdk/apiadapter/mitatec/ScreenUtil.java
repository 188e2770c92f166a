/*
 * Decides landscape versus portrait by testing whether the configured screenOrientation equals
 * "landscape", and logs both the raw value and the result.
 */
package com.quicksdk.apiadapter.mitatec;

import android.util.Log;

import com.quicksdk.utility.AppConfig;

public class ScreenUtil {
	public static boolean isLandScape(){
		String tag = ActivityAdapter.tag;
		String screenOrientation = AppConfig.getInstance().getConfigValue("screenOrientation");
		Log.d(tag, "screenOrientation===="+screenOrientation);
		// The comparison is exact and case-sensitive, so "Landscape" gives false.
		boolean isLandScape = screenOrientation.equals("landscape");//游戏横屏还是竖屏
		Log.d(tag, "landscape===="+isLandScape);
		return isLandScape;
	}
	
}
