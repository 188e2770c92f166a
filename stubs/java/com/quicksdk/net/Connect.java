package com.quicksdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the QuickSDK framework (the host program that loads this channel adapter), which no
 * registry serves: only the members that the adapter calls.
 */
public class Connect {
    private static final Connect instance = new Connect();
    /** The host's user check, served here by the SDK server stand-in. */
    private static final String CHECK_URL = "https://www.sdk-portal.example/quicksdk/checkUser";

    public static Connect getInstance() {
        return instance;
    }

    /**
     * The host's login check of the channel user: the uid and token are checked with the server on a
     * worker thread; the checked user comes back on the main thread with realName "1" when the
     * player is real-name verified and age "1" when the player is an adult, "0" otherwise.
     */
    public void login(Activity activity, final UserInfo userInfo, final LoginNotifier notifier) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
            notifier.onFailed("login check failed", "uid or token missing");
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_URL).openConnection();
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(("uid=" + userInfo.getUID() + "&token=" + userInfo.getToken()).getBytes(StandardCharsets.UTF_8));
                }
                final JSONObject reply;
                try (InputStream in = conn.getInputStream()) {
                    reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                main.post(() -> {
                    if (reply.optInt("code") != 200) {
                        notifier.onFailed("login check failed", reply.optString("msg"));
                        return;
                    }
                    JSONObject data = reply.optJSONObject("data");
                    UserInfo checked = new UserInfo();
                    checked.setUID(userInfo.getUID());
                    checked.setUserName(userInfo.getUserName());
                    checked.setToken(userInfo.getToken());
                    checked.setRealName(data.optBoolean("realName") ? "1" : "0");
                    checked.setAge(data.optInt("age") >= 18 ? "1" : "0");
                    notifier.onSuccess(checked);
                });
            } catch (final Exception e) {
                main.post(() -> notifier.onFailed("login check failed", String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
