/*
 * Static helpers that sign requests, keep a per-install device id and read device and package
 * facts. Signing sorts the parameters, joins them, appends the key and takes the MD5. Lookups that
 * fail fall back instead of throwing: "0" for the version code, "" for the channel and false for
 * the install check.
 */
package com.mitatec.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 通用工具：签名、设备标识、网络类型、版本号、渠道
 */
public class CommonUtils {

    /**
     * 32位小写MD5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and printing two hex digits keeps leading zeros, so byte -1
                // becomes ff, 10 becomes 0a and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 参数签名：参数按名称升序拼成 k1=v1&k2=v2，末尾接上appKey，再取MD5
     */
    public static String getParamsSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys, so the signature does not depend on the caller's map order.
        // Example: {b=2, a=1} with key K hashes "a=1&b=2K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // The key is appended with no separator after the last value.
        return md5(sb.append(appKey).toString());
    }

    /**
     * 设备标识：首次调用时生成并保存在本地
     */
    public static String getUdID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("stUdID", Context.MODE_PRIVATE);
        // "" marks an id not yet created.
        String udid = sp.getString("stUdID", "");
        if (udid.isEmpty()) {
            // 32 hex characters; clearing app data removes the preference, and a new id is created
            // on the next call.
            udid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is saved before it is returned.
            sp.edit().putString("stUdID", udid).commit();
        }
        return udid;
    }

    /**
     * 当前网络类型：WIFI、MOBILE、OTHER，无网络时为NONE
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    public static String getVersionCode(Context context) {
        try {
            // Returned as text, for example "2" for version code 2.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Manifest中meta-data "MITATEC_CHANNEL" 的值，没有配置时为空串
     */
    public static String getChannelFromManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // get accepts any stored type, so a numeric meta-data value 100 comes back as "100".
            if (info.metaData != null && info.metaData.get("MITATEC_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("MITATEC_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True exactly when the package manager finds the package; a lookup failure reads as not
     * installed.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
