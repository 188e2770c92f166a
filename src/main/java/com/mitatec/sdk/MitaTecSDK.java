/*
 * Static entry point for a game SDK on Android. initialize stores the context, app id and key in
 * static fields, reads consent and saved tokens from SharedPreferences, binds the floating-view
 * service and starts the config, version and statistics requests. Network results come back as
 * Messages to the main-thread handler, which branches on msg.what. The token-login result saves
 * the tokens, fills the session fields, notifies the login listener and, for minors, runs the
 * play-time check. initialize must run first: doLogin and doPay return silently until the context,
 * app id and instance are set, and destroy clears the instance so the next initialize runs its
 * full setup again.
 */
package com.mitatec.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mitatec.sdk.activity.UpdateActivity;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.bean.RoleInfo;
import com.mitatec.sdk.bean.UserBean;
import com.mitatec.sdk.dialog.BindAccountDialog;
import com.mitatec.sdk.dialog.CertificationDialog;
import com.mitatec.sdk.dialog.CommonWebViewDialog;
import com.mitatec.sdk.dialog.ExitAppDialog;
import com.mitatec.sdk.dialog.GuideDialog;
import com.mitatec.sdk.dialog.H5GameWebViewDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.MsgDialog;
import com.mitatec.sdk.dialog.PayDialog;
import com.mitatec.sdk.listener.HttpListener;
import com.mitatec.sdk.listener.InitListener;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.listener.LogoutListener;
import com.mitatec.sdk.listener.PayListener;
import com.mitatec.sdk.listener.SwitchAccountListener;
import com.mitatec.sdk.listener.UploadRoleListener;
import com.mitatec.sdk.service.FloatViewService;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.widget.FloatView;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static; the instance made by initialize has no fields and only marks that setup has
 * run.
 */
public class MitaTecSDK {
    public static final String SDK_VERSION = "1.0";                                      // 版本信息
    /**
     * Secret appended when signing requests: directly in the online-report sign and through
     * CommonUtils.getParamsSign everywhere else.
     */
    private static String mAppKey;
    /**
     * Zero until initialize runs, which makes doLogin and doPay return at once; getAppId hands it
     * out as a decimal string.
     */
    private static int mAppId;                                                          // 游戏的信息
    private static boolean mH5Game = false;                                             // 是否H5游戏
    /**
     * The context from the first initialize call, used for dialogs, toasts, preferences, alarms
     * and the service binding; destroy does not clear it.
     */
    private static Context mContext;
    /**
     * Filled by the handler from the response string of the config request that initialize sends.
     */
    private static int mFcm;
    /**
     * Kept from the last doLogin; the handler reports token login through it, and doLogout reopens
     * the login dialog with it.
     */
    private static LoginListener loginListener;                                         // 登录完成监听
    private static FloatView mFloatView;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, so showing or hiding the
     * float is skipped before the binding completes.
     */
    private static FloatViewService mFloatViewService;
    private static PayListener mPayListener;
    private static SwitchAccountListener mSwitchAccountListener;
    private static LogoutListener logoutListener;
    private static UploadRoleListener uploadRoleListener;
    /**
     * The single receiver for the minor play-time alarm, registered on the application context so
     * that registerChildReceiver and destroy can unregister it there.
     */
    private static BroadcastReceiver childReceiver;
    /**
     * Set true only by a token login that has a listener; cleared by doLogout and destroy; gates
     * uploadPlayerInfo, the floating view and the trial notice.
     */
    private static boolean mLogged;
    /**
     * Set only when the login result carries a non-empty pi; an empty one opens the certification
     * dialog instead.
     */
    private static String pi;
    private static AlarmManager alarmManager;
    /**
     * Reassigned to whichever file is being read or written; each stored value lives in its own
     * file under a key equal to the file name.
     */
    private static SharedPreferences mSharedPreferences;                                 // SharedPreferences用来存储用户信息
    private static boolean mShowSplash;
    /**
     * Loaded at initialize and again on each doLogin; both must be non-empty for a token login to
     * be tried.
     */
    private static String accessToken, refreshToken;
    private static MitaTecSDK mMitaTecSDK;
    /**
     * Read from the isAgree preference at initialize; setAgree changes only this in-memory copy.
     */
    private static boolean isAgree;
    private static String mUDID;                                                        // 设备udid
    private static HttpListener httpListener;
    private static String avatarUrl;
    private static String stOpenid, sessionId, stUsername;  // 用户的Openid、会话ID及用户名
    /**
     * 用户登录成功后的账户数据
     */
    private static UserBean loginSTUserData;                                             // 用户数据
    // 各个接口数据返回处理
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so results sent here by the requests that receive this handler
        // can show dialogs and toasts; what msg.obj holds depends on the case.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 196614:
                    // The message object is shown through toString as toast text.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 196615:
                    // Opens the manual login dialog with the listener stored by doLogin.
                    new LoginDialog(mContext, loginListener).show();
                    break;
                case 196616:
                    Toast.makeText(mContext, "TOKEN登陆成功", Toast.LENGTH_SHORT).show();
                    UserBean user = (UserBean) msg.obj;
                    // The listener gets an OpenUserBean with these seven fields only; the access
                    // and refresh tokens are not copied into it.
                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    openUserBean.setPi(user.getPi());
                    // commit writes synchronously, so a doLogin or initialize that follows reads
                    // the new tokens from these files.
                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("stAccessToken", user.getAccessToken());
                    editor.commit();
                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken",
                            Context.MODE_PRIVATE);
                    editor = mSharedPreferences.edit();
                    editor.putString("stRefreshToken", user.getRefreshToken());
                    editor.commit();
                    // Session state is set only when a listener is present; without one the tokens
                    // are saved but mLogged stays false and no floating view appears.
                    if (loginListener != null) {
                        loginListener.onSuccess(openUserBean);
                        // Must come before showFloatingView, which shows nothing unless mLogged is
                        // true.
                        setLogged(true);
                        setAccessToken(user.getAccessToken());
                        setRefreshToken(user.getRefreshToken());
                        setStOpenid(user.getOpenId());
                        setStUsername(user.getUserName());
                        setUserData(user);
                        // 判断是H5游戏
                        if (mH5Game) {
                            new H5GameWebViewDialog(mContext, MitaTecSDK.getAppId()).show();
                        }
                        // For this one app id a fixed web page dialog opens as well, after the H5
                        // dialog when both apply.
                        if (mAppId == 426840) {
                            new CommonWebViewDialog(mContext, "https://www.sdkhost.example/h/index.asp?miniClient=1").show();
                        }
                        showFloatingView();
                    }
                    // No pi means the user must certify first; only with a pi does the minor
                    // play-time check run.
                    if (TextUtils.isEmpty(user.getPi())) {
                        new CertificationDialog(mContext).show();
                    } else {
                        setPi(user.getPi());
                        // 防沉迷系统 未成年人服务时间
                        if (!TextUtils.isEmpty(user.getAge()) && Integer.parseInt(user.getAge()) < 18) {
                            // 读取未成年人游戏时间记录
                            mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                            // The record has the form "username|time" and is split on the pipe;
                            // the time is used only if the stored name equals the current user, so
                            // "u|5000" gives 5000 for user "u" and 0 for anyone else.
                            String timeString = mSharedPreferences.getString("stChildTimeRecord", "");
                            long timeRecord = 0;
                            if (!TextUtils.isEmpty(timeString)) {
                                String[] timeInfo = timeString.split("\\|");
                                if (MitaTecSDK.getStUsername().equals(timeInfo[0])) {
                                    timeRecord = Long.parseLong(timeInfo[1]);
                                } else {
                                    timeRecord = 0;
                                }
                            }
                            long currentTime = System.currentTimeMillis();
                            int fcmCount = MitaTecSDK.getFcm();
                            // With no record, or a record from another user, timeRecord is 0 and
                            // the notice shows at once; a record still in the future schedules the
                            // notice for that moment instead.
                            if (currentTime > timeRecord) {
                                MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 2);
                                msgDialog.show();
                            } else {
                                // 未成年人防沉迷系统
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("MitaTecChildPlayTimeOut");
                                BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {

                                        MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 2);
                                        msgDialog.show();
                                    }
                                };
                                // It takes the place of the play-time receiver registered before,
                                // so one alarm shows one notice.
                                registerChildReceiver(mContext, broadcastReceiver, filter);
                                alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent childIntent = new Intent("MitaTecChildPlayTimeOut");
                                // Request code 0 with the same action gives the same PendingIntent
                                // each time, so AlarmManager.set replaces any earlier play-time
                                // alarm rather than adding one.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, childIntent, 0);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, timeRecord, pendingIntent);
                            }
                        }
                    }
                    // 上报用户上线数据
                    long currentTime = System.currentTimeMillis();
                    // Online report. sessionid is the md5 of the millisecond time, and sign is the
                    // md5 of appid, the literal "11", that hash, openid, ot and the app key joined
                    // in that order, so the server must join them the same way.
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", MitaTecSDK.getAppId());
                    params.put("bt", "1");
                    params.put("sid", "1");
                    params.put("openid", user.getOpenId());
                    params.put("sessionid", CommonUtils.md5(String.valueOf(currentTime)));
                    // The first ten digits of a 13-digit millisecond count are whole seconds, e.g.
                    // 1234567890123 gives "1234567890".
                    params.put("ot", String.valueOf(currentTime).substring(0, 10));
                    params.put("sign", CommonUtils.md5(MitaTecSDK.getAppId() + "11" + CommonUtils.md5(String.valueOf(currentTime)) + user.getOpenId() + String.valueOf(currentTime).substring(0, 10) + MitaTecSDK.getAppKey()));
                    HttpUtils.post(params, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
                    break;
                case 196633:
                    // The response body arrives as a String and is stored as an int via parseInt.
                    mFcm = Integer.parseInt((String) msg.obj);
                    break;
                case 196641:
                    /* 更新APK */
                    Bundle bundle = msg.getData();
                    Intent intent = new Intent(mContext, UpdateActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);

                    break;
                case 196624:
                    // The listener is the one stored by the uploadPlayerInfo call that sent the
                    // request.
                    uploadRoleListener.onUploadRoleSuccess("success", 200);
                    Log.d("TANG_DEBUG_INFO", "角色信息上传成功");
                    break;
                case 196640:
                    Log.d("TANG_DEBUG_INFO", "防沉迷玩家上线数据上报成功");
                    break;
                default:
                    // Any other code is only logged.
                    Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static FloatView getFloatView() {
        return mFloatView;
    }

    // MARK: -SDK初始化方法
    public static MitaTecSDK initialize(Context context, int appId, String appKey, InitListener initListener) {
        // Same as the full overload with isH5Game false.
        return initialize(context, appId, appKey, false, initListener);
    }

    public static MitaTecSDK initialize(Context context, int appId, String appKey, boolean isH5Game, InitListener initListener) {
        // A later call returns the existing instance, ignores its arguments and never calls its
        // initListener.
        if (null != mMitaTecSDK) {
            return mMitaTecSDK;
        } else {
            mH5Game = isH5Game;
            mContext = context;
            mAppId = appId;
            mAppKey = appKey;
            mMitaTecSDK = new MitaTecSDK();
            // 记录是否已经同意过
            mSharedPreferences = context.getSharedPreferences("isAgree", Context.MODE_PRIVATE);
            isAgree = mSharedPreferences.getBoolean("isAgree", false);
            mSharedPreferences = context.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
            accessToken = mSharedPreferences.getString("stAccessToken", "");
            mSharedPreferences = context.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
            refreshToken = mSharedPreferences.getString("stRefreshToken", "");
            mFloatView = new FloatView(mContext);
            try {
                // Binding errors are swallowed; mFloatViewService stays null until
                // onServiceConnected runs.
                mContext.bindService(new Intent(mContext, FloatViewService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {

            }
            // 获取防沉迷配置
            HttpUtils.get(null, "https://www.sdk-portal.example/sysdk/get_fcm.asp", handler);
            // 获取设备标识
            mUDID = CommonUtils.getUdID(mContext);
            // 未同意过协议时显示协议弹窗
            if (isAgree) {
                // 检查游戏版本
                checkGameVersion();
                // SDK统计
                statSDK();

                // The listener is answered here only when consent was already stored; otherwise it
                // goes to GuideDialog, and the version check and stats are not started in this
                // call.
                if (initListener != null) initListener.onSuccess("init success");
            } else {
                GuideDialog guideDialog = new GuideDialog(mContext, null, initListener);
                guideDialog.show();
            }
            return mMitaTecSDK;
        }
    }

    // MARK: -登录方法
    public static void doLogin(LoginListener listener) {
        // Returns without calling the listener if initialize has not completed or destroy has run.
        if (mContext == null || mAppId == 0 || mMitaTecSDK == null) {
            return;
        } else {
            loginListener = listener;
            // Without consent the guide dialog gets the login listener and no token login is
            // tried.
            if (!getAgree()) {
                GuideDialog guideDialog = new GuideDialog(mContext, listener, null);
                guideDialog.show();
            } else {
                // The tokens are re-read from disk so that a logout or new login since initialize
                // is taken into account.
                mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                accessToken = mSharedPreferences.getString("stAccessToken", "");
                mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                refreshToken = mSharedPreferences.getString("stRefreshToken", "");
                // If either token is missing the user logs in by hand; otherwise the result
                // arrives at the handler.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
                    LoginDialog dialog = new LoginDialog(mContext, listener);
                    dialog.show();
                } else {
                    loginListener = listener;
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", accessToken);
                    params.put("refreshToken", refreshToken);
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=info", handler);
                }
            }
        }
    }

    // MARK: -支付方法
    public static void doPay(String item, int price, String tradeID, int serverID, String roleID, String roleName, String ext, PayListener payListener) {
        // Same initialization guard as doLogin.
        if (mContext == null || mAppId == 0 || mMitaTecSDK == null) {
            return;
        } else {
            // Usernames ending in "@st" get the bind-account dialog instead of the payment dialog.
            if (getStUsername().substring(getStUsername().length() - 3).equals("@st")) {
                // 判断是否已经绑定账号
                BindAccountDialog bindAccountDialog = new BindAccountDialog(mContext, getLoginListener());
                bindAccountDialog.show();
            } else {
                PayDialog payDialog = new PayDialog(item, price, tradeID, serverID, roleID, roleName, ext, mContext, payListener);
                payDialog.show();

            }
        }
    }

    // MARK: -登出方法
    public static void doLogout(LogoutListener listener) {
        // Both stored tokens are blanked with apply, which updates the in-memory preferences at
        // once and writes to disk later; the token fields keep their values, but doLogin re-reads
        // the files.
        mPayListener = null;
        mLogged = false;
        mSharedPreferences = mContext.getSharedPreferences("stAccessToken",
                Context.MODE_PRIVATE);
        //创建editor对象
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("stAccessToken", "");
        editor.apply();
        mSharedPreferences = mContext.getSharedPreferences("stRefreshToken",
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        editor.putString("stRefreshToken", "");
        // 提交
        editor.apply();
        if (mFloatView != null) mFloatView.hide();
        // The listener must be non-null; it gets the openid and username of the session being
        // ended, then the login dialog reopens with the previous login listener.
        listener.onLogout(getStOpenid(), System.currentTimeMillis(), getStUsername());
        LoginDialog dialog = new LoginDialog(mContext, loginListener);
        dialog.show();
    }


    // MARK: -退出程序
    public static void doExit(Context context) {
        // app退出
        ExitAppDialog exitAppDialog = new ExitAppDialog(context);
        exitAppDialog.show();
    }

    // MARK: -切换账号
    public static void SetSwitchAccountListener(SwitchAccountListener listener) {
        // Only stored here, and read back through getSwitchListener.
        mSwitchAccountListener = listener;
    }

    public static SwitchAccountListener getSwitchListener() {
        return mSwitchAccountListener;
    }

    public static String getPi() {
        return pi;
    }

    public static void setPi(String pi) {
        MitaTecSDK.pi = pi;
    }

    public static void setLogged(boolean isLogged) {
        mLogged = isLogged;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setRefreshToken(String token) {
        refreshToken = token;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static PayListener getPayListener() {
        return mPayListener;
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public static Boolean getLogged() {
        return mLogged;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    /**
     * Gives "0" before initialize.
     */
    public static String getAppId() {
        return "" + mAppId;
    }

    public static void uploadPlayerInfo(RoleInfo roleInfo, UploadRoleListener listener) {
        // When not logged in, only a toast appears and the listener is never called.
        if (!mLogged) {
            Toast.makeText(mContext, "用户尚未登录", Toast.LENGTH_SHORT).show();
        } else {
            uploadRoleListener = listener;
            // A null or empty RoleInfo sends nothing and gives no callback.
            if (roleInfo != null && !roleInfo.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                params.put("roleName", roleInfo.getRoleName()); // 玩家角色名
                params.put("roleId", "" + roleInfo.getRoleId()); // 玩家角色ID
                params.put("roleLevel", "" + roleInfo.getRoleLevel()); // 玩家等级
                params.put("roleServer", roleInfo.getRoleServer()); // 服务器名
                params.put("roleMoney", roleInfo.getRoleMoney() + ""); // 角色货币数量
                params.put("fightValue", roleInfo.getFightValue()); // 角色战力
                params.put("appId", MitaTecSDK.getAppId());
                // The sign covers only the role fields and appId; the tokens are added after it,
                // so they are sent but not signed.
                params.put("sign", CommonUtils.getParamsSign(params, MitaTecSDK.getAppKey()));
                params.put("accessToken", accessToken);
                params.put("refreshToken", refreshToken);

                HttpUtils.post(params, "https://report.sdk-portal.example/uploadRole.php", handler);
            }
        }
    }

    // MARK: -检查游戏版本
    private static void checkGameVersion() {
        // The sign covers appId and versionCode, the only fields present when it is computed.
        Map<String, String> params = new HashMap<>();
        params.put("appId", "" + getAppId());
        params.put("versionCode", getAppVersion());
        params.put("sign", CommonUtils.getParamsSign(params, getAppKey()));
        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/check_game_version.asp", handler);
    }

    // MARK: -返回appVersion信息
    public static String getAppVersion() {
        // Falls back to a fixed version string when there is no context.
        return (mContext != null) ? CommonUtils.getVersionCode(mContext) : "1.0.9";
    }

    // MARK: -SDK统计信息
    private static void statSDK() {
        Map<String, String> params = new HashMap<>();
        params.put("netType", CommonUtils.getNetType(mContext));
        // Spaces are removed from the device model name.
        params.put("mode", android.os.Build.MODEL.replace(" ", ""));
        params.put("sdk", Build.VERSION.RELEASE);
        params.put("productVersion", SDK_VERSION);
        params.put("appId", "" + MitaTecSDK.getAppId());
        params.put("UdId", "" + MitaTecSDK.getUdID());
        params.put("product", "mitaTec");
        // 渠道从Manifest中获取
        params.put("cid", CommonUtils.getChannelFromManifest(mContext));
        // Added last, so the sign covers every field above.
        params.put("sign", CommonUtils.getParamsSign(params, MitaTecSDK.getAppKey()));
        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/count.asp", handler);
    }

    public static void destroy() {
        // Clears the pay listener, the login flag, the child receiver and the service binding; the
        // context, tokens and other listeners stay as they are.
        Log.d("TANG_DEBUG_INFO", "MitaTecSDK destroy: ");
        mPayListener = null;
        mLogged = false;
        if (childReceiver != null) {
            // Unregistered on the application context, where registerChildReceiver registered it.
            mContext.getApplicationContext().unregisterReceiver(childReceiver);
            childReceiver = null;
        }
        try {
            // Unbind errors are ignored, and finally clears the service reference and the instance
            // either way, so the next initialize rebinds.
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {

        } finally {
            mFloatViewService = null;
            mMitaTecSDK = null;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 未成年人游戏时间到的广播只保留一个接收者：先注销之前注册的，再在应用上注册这个。
     */
    public static void registerChildReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Keeps at most one child receiver by unregistering the previous one from the application
        // context first.
        if (childReceiver != null) {
            context.getApplicationContext().unregisterReceiver(childReceiver);
        }
        childReceiver = receiver;
        // Registered on the application context, the same one destroy unregisters from.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * 试玩账号的1小时：记录试玩结束时间并设置闹钟，到时提示试玩结束。
     * The receiver is registered on the given context and stays registered; each trial login
     * registers another one. The notice is shown only while still logged in. The record is the
     * absolute end time in milliseconds, the same value handed to the alarm, and a second trial on
     * this device is refused while it is set.
     */
    public static void startTrialHour(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MitaTecYxShiWanTimeOut");
        BroadcastReceiver tryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The trial-end notice appears only while a session is still logged in.
                if (getLogged()) {
                    String fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业可以对其游戏服务设置不超过1小时的游客体验模式。在游客体验模式下，用户无须实名注册，不能充值和付费消费。您的试玩时间已经结束！";
                    new MsgDialog(context, "系统提示", fcmString, 2).show();
                }
            }
        };
        // Not stored in childReceiver, so neither destroy nor registerChildReceiver removes it.
        context.registerReceiver(tryBroadcastReceiver, intentFilter);

        // 60 * 60 * 1000 = 3,600,000 ms fits in an int, so the end time is now plus one hour.
        Long alarmTime = System.currentTimeMillis() + 60 * 60 * 1000;// 1小时
        SharedPreferences.Editor editor = context.getSharedPreferences("stTryTimeRecord", Context.MODE_PRIVATE).edit();
        editor.putLong("stTryTimeRecord", alarmTime);
        editor.commit();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This local pi shadows the static field, which stays unchanged.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("MitaTecYxShiWanTimeOut"), 0);
        // Same action and request code each time, so this replaces any earlier trial alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    public static void showFloatingView() {
        Log.d("TANG_DEBUG_INFO", "mLogged: " + mLogged);
        // Needs both the connected service and a logged-in session; if the service is not yet
        // connected when login finishes, nothing is shown.
        if (mFloatViewService != null && mLogged) {
            mFloatViewService.showFloat();
        }
    }

    public static void hideFloatingView() {
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    /**
     * Stays the same object for the class's lifetime, so destroy can unbind with the object
     * initialize bound.
     */
    private static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be the service's own FloatViewServiceBinder, which hands
            // out the service.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that show and hide calls are skipped while disconnected.
            mFloatViewService = null;
        }
    };

    public static String getStOpenid() {
        return stOpenid;
    }

    public static void setStOpenid(String openid) {
        stOpenid = openid;
    }

    public static String getStUsername() {
        return stUsername;
    }

    public static void setStUsername(String username) {
        stUsername = username;
    }

    public static LoginListener getLoginListener() {
        return loginListener;
    }

    public static int getFcm() {
        return mFcm;
    }

    public static void setFcm(int fcm) {
        mFcm = fcm;
    }

    /**
     * Null before initialize and after destroy.
     */
    public static MitaTecSDK getInstance() {
        return mMitaTecSDK;
    }

    public static boolean getAgree() {
        return isAgree;
    }

    public static void setAgree(boolean agree) {
        // Changes only the in-memory flag; the stored preference is not written here.
        isAgree = agree;
    }

    public static boolean getH5Game() {
        return mH5Game;
    }

    public static String getUdID() {
        return mUDID;
    }

    public static String getAvatarUrl() {
        return avatarUrl;
    }

    public static void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionid) {
        sessionId = sessionid;
    }

    public static void setUserData(UserBean user) {
        // Keeps the whole UserBean, tokens included, unlike the OpenUserBean given to the login
        // listener.
        loginSTUserData = user;
    }

    public static UserBean getUserData() {
        return loginSTUserData;
    }
}
