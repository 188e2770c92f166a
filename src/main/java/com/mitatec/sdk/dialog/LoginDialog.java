/*
 * Shows a login dialog that the user cannot cancel. It checks a user name and password, posts them
 * with the app id, and handles every server reply on one main-thread handler. From the same dialog
 * the user can switch to the register, forgotten-password or mobile dialogs, which get the same
 * listener, or can start a one-time guest trial request. On the success code the handler copies
 * the returned user into an OpenUserBean for the listener, stores both tokens in shared
 * preferences and fills MitaTecSDK state. It then applies the real-name and minor play-time rules
 * and posts a signed behavior report. The context, preferences, alarm manager and progress bar sit
 * in static fields that the handler and the listeners read after construction.
 */
package com.mitatec.sdk.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.bean.UserBean;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.DateUtils;
import com.mitatec.sdk.utils.FormVerifyUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆对话框
 *
 */
public class LoginDialog extends Dialog {

    /**
     * Reassigned on every validateEmail call and read only inside that call.
     */
    private Matcher matcher;

    /**
     * Accepts one or more of the listed local-part characters, then an @, then a label of letters,
     * digits or hyphens, then zero or more dot-separated labels. A bare domain such as "a@b"
     * therefore matches.
     */
    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";

    /**
     * Static, so each new LoginDialog replaces it, and the handler and receivers use whichever
     * context was set last.
     */
    private static Context mContext;

    private Pattern pattern;
    private EditText pwd, userId;
    private ImageView userIdDel, pwdDel, showFlag, mitaTecLogin, mobileLogin, guestLogin;
    /**
     * Reused for several preference files in turn (trial record, tokens, child time record). Each
     * use reassigns it before reading or writing.
     */
    private static SharedPreferences mSharedPreferences;
    private static AlarmManager alarmManager;

    /**
     * Tracks the password visibility toggle. It starts false, which matches the masked state the
     * first click flips away from.
     */
    private boolean isSelect = false;
    private TextView findPwdTv, regTv;
    private Button loginBtn;
    /**
     * Static, and read by the handler to hide the spinner on the reply codes that end a request.
     */
    private static ProgressBar progressBar;
    private LoginListener mListener;

    private static String pi;

    /**
     * Layout, ids and drawables are looked up by name through ResourceUtils, so they must exist
     * under these exact names. initView runs last because findViewById needs the content view set
     * first.
     */
    public LoginDialog(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        this.setContentView(ResourceUtils.getLayoutId(mContext, "st_login_dialog"));
        // Back presses and outside touches do not close the dialog. It is left only through its
        // buttons or the back-key override at the end of the class.
        this.setCancelable(false);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A transparent window background lets only the layout's own background show around the
        // wrap-content content.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // Compiled once here so that validateEmail can reuse it for every check.
        pattern = Pattern.compile(EMAIL_PATTERN);
        initView();
    }


    /**
     * Works on the view that currently has focus in this dialog's window. If nothing has focus,
     * nothing is hidden.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public boolean validateEmail(String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Binds every view by resource name and attaches all listeners. A missing id gives a null view
     * and a NullPointerException when its listener is set below.
     */
    private void initView() {

        pwd = findViewById(ResourceUtils.getId(mContext, "st_pwd_et"));
        userId = findViewById(ResourceUtils.getId(mContext, "st_userId_et"));

        userIdDel = findViewById(ResourceUtils.getId(mContext, "st_delNameIv"));
        pwdDel = findViewById(ResourceUtils.getId(mContext, "st_delPwdIv"));
        showFlag = findViewById(ResourceUtils.getId(mContext, "st_displayFlag"));


        mitaTecLogin = findViewById(ResourceUtils.getId(mContext, "st_mitaTecIv"));
        mobileLogin = findViewById(ResourceUtils.getId(mContext, "st_mobileIv"));
        guestLogin = findViewById(ResourceUtils.getId(mContext, "st_guestIv"));

        regTv = findViewById(ResourceUtils.getId(mContext, "st_register"));
        findPwdTv = findViewById(ResourceUtils.getId(mContext, "st_forgetPwd"));
        loginBtn = findViewById(ResourceUtils.getId(mContext, "st_login"));

        progressBar = findViewById(ResourceUtils.getId(mContext, "st_progressBar"));

        userId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows while the field holds at least one character. It hides
                // again when the field empties, including after the icon's own setText("").
                if (userId.getText().length() > 0 && !userId.getText().equals("")
                        && userId.getText() != null) {
                    userIdDel.setVisibility(View.VISIBLE);
                } else {
                    userIdDel.setVisibility(View.GONE);
                }

            }
        });

        userIdDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged above, which then hides this icon.
                userId.setText("");
            }
        });


        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the user-id field: the icon is visible only for a non-empty
                // password.
                if (pwd.getText().length() > 0 && !pwd.getText().equals("")
                        && pwd.getText() != null) {
                    pwdDel.setVisibility(View.VISIBLE);

                } else {
                    pwdDel.setVisibility(View.GONE);
                }

            }
        });


        pwdDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwd.setText("");
            }
        });

        showFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is flipped before the check, so the first click turns it true and
                // reveals the password.
                isSelect = !isSelect;

                if (isSelect) {
                    showFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_display"));
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_hide"));
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor after the last character, so switching the transformation keeps
                // typing at the end.
                pwd.setSelection(pwd.getText().length());
            }
        });

        // Both checks use trimmed text, and the same trimmed text is sent, so leading and trailing
        // spaces never reach the server. The password is checked only after the user name passes,
        // so each click shows at most one toast.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.验证用户名
                if (!FormVerifyUtils.checkUserName(userId.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入6-16位用户名", Toast.LENGTH_SHORT).show();

                } else if (!FormVerifyUtils.checkPassword(pwd.getText().toString().trim())) {

                    Toast.makeText(mContext, "请输入6-15位密码", Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    // The spinner stays visible until the handler gets a reply code that hides it.
                    // The 196640 case does not hide it.
                    progressBar.setVisibility(View.VISIBLE);

                    Map<String, String> params = new HashMap<>();
                    params.put("userId", userId.getText().toString().trim());
                    params.put("pwd", pwd.getText().toString().trim());
                    params.put("appid", MitaTecSDK.getAppId());
                    // The reply arrives on handler. Only the 196616 case runs the full post-login
                    // path.
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=login", handler);

                }

            }
        });


        regTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // This dialog is dismissed and not reopened here. The new dialog gets mListener,
                // so a success there reaches the same caller.
                LoginDialog.this.dismiss();
                RegisterDialog registerDialog = new RegisterDialog(mContext, mListener);
                registerDialog.show();

            }
        });


        findPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                LoginDialog.this.dismiss();
                ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(mContext, mListener);
                forgetPwdDialog.show();
            }
        });


        mitaTecLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Mitatec login exists only as a check: with or without the app installed, it just
                // shows a message.
                if (!CommonUtils.checkAppInstalled(mContext, "com.stang.syb")) {
                    Toast.makeText(mContext, "您尚未安装三唐手游宝", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "功能暂未开放", Toast.LENGTH_LONG).show();
                }

            }
        });


        mobileLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.dismiss();
                hideKeyboard();

                // The mobile dialog gets the same listener, so its result reaches the caller just
                // as a login from this dialog would.
                MobileLoginDialog mobileLoginDialog = new MobileLoginDialog(mContext, mListener);
                mobileLoginDialog.show();
            }
        });

        guestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A guest trial is offered only while the stored record is 0 or absent. The
                // trial's login writes the record, so a second trial is refused.
                mSharedPreferences = mContext.getSharedPreferences("stTryTimeRecord", Context.MODE_PRIVATE);
                // A missing key reads as 0, so a device with no stored record is offered the
                // trial.
                long stTryTimeRecord = mSharedPreferences.getLong("stTryTimeRecord", 0);
                if (stTryTimeRecord == 0) {
                    LoginDialog.this.dismiss();
                    hideKeyboard();

                    Map<String, String> params = new HashMap<>();
                    params.put("UdID", MitaTecSDK.getUdID());
                    params.put("gId", MitaTecSDK.getAppId());
                    // The trial request carries no credentials, only the device UdID and app id.
                    // Its reply goes through the same handler as a password login.
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=try", handler);

                    String fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业可以对其游戏服务设置<font color=red>不超过1小时的游客体验模式</font>。在游客体验模式下，用户无须实名注册，<font color=blue>不能充值和付费消费</font>。对使用同一硬件设备的用户，网络游戏企业在15天内不得重复提供游客体验模式。";
                    // The notice shows right after the post, before any reply, so it appears
                    // whether or not the trial request succeeds.
                    MsgDialog msgDialog = new MsgDialog(mContext, "防沉迷提示", fcmString, 0);
                    msgDialog.show();

                } else {
                    // Any non-zero record leads here, whatever its value, and no request is sent.
                    String fcmString = "您的试玩时间已经结束，根据国家相关法规不能再次提供试玩服务！";
                    MsgDialog msgDialog = new MsgDialog(mContext, "防沉迷提示", fcmString, 0);
                    msgDialog.show();
                }
            }
        });
    }


    /**
     * 处理子线程传过来的message
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so replies posted from a worker thread are
        // handled on the UI thread, where toasts and view changes are allowed. It receives the
        // replies of the login, trial and behavior-report posts in this class.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // msg.obj must be a UserBean here. Any other object throws a ClassCastException at
                // the cast below.
                case 196616:

                    //1.显示登陆成功
                    Toast.makeText(mContext, "登陆成功", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);

                    //2.组装数据返回调用者
                    final UserBean user = (UserBean) msg.obj;


                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    // Only these seven fields reach the caller. The tokens stay out of
                    // OpenUserBean and are stored separately below.
                    openUserBean.setPi(user.getPi());

                    //将用户的accessToken，refreshToken存在本地
                    SharedPreferences.Editor editor;

                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                    editor = mSharedPreferences.edit();
                    editor.putString("stAccessToken", user.getAccessToken());
                    // commit writes synchronously. Each token gets its own preference file, under
                    // a key with the same name as the file.
                    editor.commit();

                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                    editor = mSharedPreferences.edit();
                    editor.putString("stRefreshToken", user.getRefreshToken());
                    editor.commit();


                    // With a null listener, none of the SDK state below is set and the dialog
                    // stays open. The pi checks and the behavior report further down still run.
                    if (mListener != null) {
                        mListener.onSuccess(openUserBean);
                        MitaTecSDK.setLogged(true);

                        MitaTecSDK.setAccessToken(user.getAccessToken());
                        MitaTecSDK.setRefreshToken(user.getRefreshToken());
                        MitaTecSDK.setStOpenid(user.getOpenId());
                        MitaTecSDK.setStUsername(user.getUserName());
                        MitaTecSDK.setUserData(user);

                        if (MitaTecSDK.getH5Game()) {
                            H5GameWebViewDialog h5GameWebViewDialog = new H5GameWebViewDialog(mContext, MitaTecSDK.getAppId());
                            h5GameWebViewDialog.show();
                        }

                        // Compares the app id as a string, so only an exact match of this id opens
                        // the extra web view dialog.
                        if (MitaTecSDK.getAppId().equals("426840")) {
                            CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.gameportal.example/h/index.asp?miniClient=1");
                            commonWebViewDialog.show();
                        }

                        MitaTecSDK.showFloatingView();

                        // The dialog is dismissed only after the follow-up dialogs are created;
                        // all of them use mContext.
                        LoginDialog.this.dismiss();
                    }

                    // A trial user with no pi starts the trial's hour; any other user with no pi
                    // is sent to real-name certification. Only users who have a pi go through the
                    // minor play-time rules, and they also get setPi on the SDK.
                    if (TextUtils.isEmpty(user.getPi())) {
                        // 未实名的试玩账号1小时后提示试玩结束，其余账号进行实名认证
                        if (user.getUserName().endsWith("@st")) {
                            // The "@st" suffix alone marks a trial account. For example,
                            // "guest01@st" starts the trial hour and "guest01" goes to
                            // certification.
                            MitaTecSDK.startTrialHour(mContext);
                        } else {
                            CertificationDialog certificationDialog = new CertificationDialog(mContext);
                            certificationDialog.show();
                        }
                    } else {

                        //防沉迷逻辑：
                        //1.如果当前用户是成年人，不需要处理防沉迷逻辑
                        //2.如果当前用户是未成年人，记录用户的进游戏时间
                        //判断当前时段是否支持游戏：如果不满足提示弹框，如果满足启动闹钟，到时会广播出来
                        MitaTecSDK.setPi(user.getPi());
                        // The age must parse as a decimal integer. "17" takes the minor path and
                        // "18" does nothing further. An empty age skips the minor rules, and a
                        // non-numeric one throws NumberFormatException.
                        if (!TextUtils.isEmpty(user.getAge()) && Integer.parseInt(user.getAge()) < 18) {
                            if (DateUtils.isForbidTime()) {
                                // The notice shows only while MitaTecSDK reports a login. Above,
                                // that flag is set only when a listener exists.
                                if (MitaTecSDK.getLogged()) {
                                    MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                    msgDialog.show();
                                }
                            } else {
                                //记录未成年人进入游戏的时间
                                String gameEnterTime = MitaTecSDK.getStUsername() + "|" + System.currentTimeMillis();

                                mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                                editor = mSharedPreferences.edit();
                                editor.putString("stChildTimeRecord", gameEnterTime);
                                editor.commit();

                                Long childAlarmTime = System.currentTimeMillis();
                                // For fcm value 1 the alarm moves three hours ahead (60*60*1000*3
                                // = 10,800,000 ms). For 0 or any other value it keeps the current
                                // time, so the broadcast is due at once.
                                int fcmType = MitaTecSDK.getFcm();
                                // 0 工作日禁玩
                                if (fcmType == 0) {
                                    if (MitaTecSDK.getLogged()) {
                                        MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                        msgDialog.show();
                                    }
                                } else if (fcmType == 1) {
                                    //开启游戏计时 3小时
                                    long threeHours = 60 * 60 * 1000 * 3;
                                    childAlarmTime = childAlarmTime + threeHours;
                                }

                                String stFilter = "MitaTecChildPlayTimeOut";
                                //监听广播注册广播
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(stFilter);
                                // The receiver shows the type-2 notice only while logged in. It
                                // builds the dialog with the static mContext, not with the context
                                // it is given.
                                BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if (MitaTecSDK.getLogged()) {
                                            MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 2);
                                            msgDialog.show();
                                        }
                                    }
                                };

                                // It takes the place of the play-time receiver registered before,
                                // so one alarm shows one notice.
                                MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter);
                                alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(stFilter);
                                // This local PendingIntent shadows the static field pi. Request
                                // code 0 with the same action always yields an equal intent, so
                                // AlarmManager.set replaces an alarm from an earlier login instead
                                // of adding a second one.
                                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                                // RTC_WAKEUP takes wall-clock millis, matching
                                // System.currentTimeMillis above, and wakes the device when due.
                                alarmManager.set(AlarmManager.RTC_WAKEUP, childAlarmTime, pi);


                            }
                        }
                    }

                    //上报用户行为日志
                    long currentTime = System.currentTimeMillis();
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", MitaTecSDK.getAppId());
                    params.put("bt", "1");
                    params.put("sid", "1");
                    params.put("openid", user.getOpenId());
                    // sessionid is the MD5 of the current millis written as decimal text. ot takes
                    // the first ten digits, which is whole seconds for a 13-digit millis value. A
                    // string shorter than ten characters would throw at substring.
                    params.put("sessionid", CommonUtils.md5(String.valueOf(currentTime)));
                    params.put("ot", String.valueOf(currentTime).substring(0, 10));
                    // sign = md5(appid + "11" + sessionid + openid + ot + appKey), where "11" is
                    // the bt and sid values "1" and "1" joined. For example, appid "A", openid "O"
                    // and appKey "K" hash "A11" + md5(millis) + "O" + seconds + "K". Any change to
                    // bt or sid must be mirrored here.
                    params.put("sign", CommonUtils.md5(MitaTecSDK.getAppId() + "11" + CommonUtils.md5(String.valueOf(currentTime)) + user.getOpenId() + String.valueOf(currentTime).substring(0, 10) + MitaTecSDK.getAppKey()));

                    // The report's reply returns to this same handler, so one of these cases
                    // handles its code as well.
                    HttpUtils.post(params, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
                    break;
                case 196640:
                    // Only logs. The spinner and the rest of the UI are left as they are.
                    Log.d("TANG_DEBUG_INFO", "防沉迷玩家数据上报成功");
                    break;
                case 196614:
                    // The toast shows msg.obj's toString as the message. The spinner is hidden so
                    // the user can try again.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    // Any other code is logged and also hides the spinner, so an unknown reply
                    // does not leave it spinning.
                    Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Only the back key's down event is intercepted: it opens the exit dialog and returns false
     * without calling super. The dialog's own back handling never starts and this dialog stays
     * open. All other keys go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                ) {
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
