/*
 * Shows a non-cancelable dialog for logging in with a phone number and SMS code. From it the user
 * can also start a one-time guest trial, or switch to the register, password-reset or
 * account-login dialogs. Every HttpUtils.post call here is given the same main-looper handler.
 * That handler also gets the send-code countdown ticks, so one switch updates both the request
 * results and the button label. On a successful login it saves the tokens, fills the SDK's static
 * user state, applies the age and real-name rules, and uploads a behavior record. The isExit flag
 * is shared by the countdown runnable and exited(), and setting it stops further ticks.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class MobileLoginDialog extends Dialog {

    private Context mContext;
    private LoginListener mListener;
    private EditText phoneNumber;
    private EditText code;
    private Button loginBtn;
    private Button sendCodeBtn;
    private ImageView mitaTecAccount;
    private ImageView mitaTecSyb;
    private ImageView delPhone;
    private ImageView guest;
    /**
     * Static and reassigned before each use, so it always points at whichever preferences file the
     * last block opened: the trial record, the access token, the refresh token or the child time
     * record.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Static, so the play-time alarm service handle is shared by every instance of this dialog.
     */
    private static AlarmManager alarmManager;
    /**
     * Seconds left before another code can be requested. Each countdown tick lowers it, and the
     * reset message puts it back to 60.
     */
    private int countTime = 60; // 倒数秒数
    /**
     * Read by the countdown runnable before each tick. Only exited() sets it, and nothing here
     * clears it again.
     */
    private boolean isExit = false; // 该界面是否离开
    private TextView regTv, findPwdTv; // 注册，忘记密码 标签
    private ProgressBar progressBar; // 请求进度条

    public MobileLoginDialog(Context context, LoginListener listener) {
        // The device default light dialog theme without an action bar. The window is then shrunk
        // to wrap its content on a transparent background, so only the layout's own drawing shows.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mContext = context;
        this.mListener = listener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_mobile_login_dialog"));
        // Back presses are handled in onKeyDown instead, which opens the exit dialog.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // The handler field is an instance initializer, so it already exists when the listeners
        // built here capture it.
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        phoneNumber = findViewById(ResourceUtils.getId(mContext, "st_login_phone_et"));
        code = findViewById(ResourceUtils.getId(mContext, "st_phoneLogin_code_et"));
        sendCodeBtn = findViewById(ResourceUtils.getId(mContext, "st_phone_login_SendCode"));
        loginBtn = findViewById(ResourceUtils.getId(mContext, "st_phoneLogin"));
        guest = findViewById(ResourceUtils.getId(mContext, "st_guestIv"));
        mitaTecAccount = findViewById(ResourceUtils.getId(mContext, "st_mitaTecAccountIv"));
        mitaTecSyb = findViewById(ResourceUtils.getId(mContext, "st_mitaTecSybIv"));
        delPhone = findViewById(ResourceUtils.getId(mContext, "st_delPhoneIv"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_mobile_login_progressBar"));
        regTv = findViewById(ResourceUtils.getId(mContext, "st_mobile_register"));
        findPwdTv = findViewById(ResourceUtils.getId(mContext, "st_mobile_forgetPwd"));

        // Closes this dialog and opens registration with the same listener. Unlike the account
        // switch, this does not call exited(), so a running countdown keeps ticking.
        regTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismiss();
                RegisterDialog registerDialog = new RegisterDialog(mContext, mListener);
                registerDialog.show();
            }
        });

        // Same hand-off as registration, but to the password-reset dialog. The countdown is again
        // left running.
        findPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                dismiss();
                ForgetPwdDialog forgetPwdDialog = new ForgetPwdDialog(mContext, mListener);
                forgetPwdDialog.show();
            }
        });

        // 为手机号绑定一个监听，如果有文本就显示清除按钮，没有就隐藏
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length check alone decides the outcome. The clear icon shows for any
                // non-empty text and hides when the field is emptied, for example by the clear
                // icon's own click.
                if (MobileLoginDialog.this.phoneNumber.getText().length() > 0 && !MobileLoginDialog.this.phoneNumber.getText().equals("") && MobileLoginDialog.this.phoneNumber.getText() != null) {
                    delPhone.setVisibility(View.VISIBLE);
                } else {
                    delPhone.setVisibility(View.GONE);
                }
            }
        });

        // 为验证码输入框绑定一个监听，手机号与验证码都合法时自动登录
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit of the code field. Each edit that leaves both the number and
                // the code valid sends another login request, and unlike the login button it does
                // not show the progress bar.
                if (FormVerifyUtils.checkMobile(phoneNumber.getText().toString().trim()) && FormVerifyUtils.checkCode(code.getText().toString().trim())) {
                    goLogin();
                }
            }
        });

        delPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumber.setText("");
            }
        });

        // 点击获取验证码按钮
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same mobile check as the login button. An invalid number gives a toast and
                // neither starts the countdown nor sends the SMS request.
                if (!FormVerifyUtils.checkMobile(phoneNumber.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled at once, so a second tap cannot start a parallel countdown.
                    sendCodeBtn.setEnabled(false);
                    // Only the first tick runs on this new thread. Later ticks come back through
                    // handler.postDelayed and so run on the main looper. Example: countTime 60
                    // becomes 59 on the first tick and the label shows 59. About 59 seconds later
                    // it reaches 0, the reset message re-enables the button, and countTime returns
                    // to 60.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Once exited() has set isExit, the tick neither posts a message nor
                            // reschedules, so the chain ends.
                            if (!isExit) {
                                countTime--;
                                if (countTime <= 0) {
                                    // The reset case re-enables the button and restores countTime.
                                    // Any other value posts the label update instead.
                                    handler.sendEmptyMessage(196626);
                                } else {
                                    handler.sendEmptyMessage(196625);
                                    // Reschedules itself every second until the count hits zero or
                                    // the dialog is exited.
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }
                    }).start();

                    // The SMS request goes out at the same moment the countdown starts. A failed
                    // send does not stop the countdown; it only triggers the error toast case.
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phoneNumber.getText().toString().trim());

                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/send_reg_msg.asp", handler);
                }
            }
        });

        // 三唐账号登陆
        mitaTecAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing alone would leave the countdown running. exited() stops it and hides
                // the keyboard before the account-login dialog opens.
                dismiss();
                exited();
                LoginDialog loginDialog = new LoginDialog(mContext, mListener);
                loginDialog.show();
            }
        });

        mitaTecSyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open, so only the keyboard is hidden and the send-code countdown
                // runs on.
                hideKeyboard();
                // Either way the user only gets a toast. No login is attempted from this icon.
                boolean action = CommonUtils.checkAppInstalled(mContext, "com.stang.syb");
                if (!action) {
                    Toast.makeText(mContext, "您尚未安装三唐手游宝", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "功能暂未开放", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 登陆按钮点击事件
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FormVerifyUtils.checkMobile(phoneNumber.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else if (!FormVerifyUtils.checkCode(code.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown runs on, so after a failed login a new code can be requested
                    // once it ends.
                    hideKeyboard();
                    // The progress bar shows until the handler's error, success or default case
                    // hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    goLogin();
                }
            }
        });

        // 游客登录
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read each time the guest icon is tapped, so a trial recorded elsewhere is picked
                // up at once.
                mSharedPreferences = mContext.getSharedPreferences("stTryTimeRecord", Context.MODE_PRIVATE);
                // 0 means the key is absent. Only then is the one-time guest trial offered; the
                // trial's login writes the key.
                long tryExpireTime = mSharedPreferences.getLong("stTryTimeRecord", 0);

                if (tryExpireTime == 0) {
                    // This dialog is closed and the countdown stopped before the notice and trial
                    // request, so the reply is handled by a handler whose dialog is no longer
                    // shown.
                    dismiss();
                    exited();
                    // 防沉迷提示
                    String fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业可以对其游戏服务设置<font color=red>不超过1小时的游客体验模式</font>。在游客体验模式下，用户无须实名注册，<font color=blue>不能充值和付费消费</font>。对使用同一硬件设备的用户，网络游戏企业在<font color=red>15天内不得重复提供游客体验模式。</font>";

                    MsgDialog msgDialog = new MsgDialog(mContext, "防沉迷提示", fcmString, 0);
                    msgDialog.show();

                    // The trial is tied to the device identifier and this app's id, not to a phone
                    // number.
                    Map<String, String> params = new HashMap<>();
                    params.put("UdID", CommonUtils.getUdID(mContext));
                    params.put("gId", MitaTecSDK.getAppId());

                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=try", handler);
                } else {
                    // Any non-zero stored value means a trial was already granted on this device,
                    // so only the notice is shown.
                    String fcmString = "您的试玩时间已经结束，根据国家相关法规不能再次提供试玩服务！";
                    MsgDialog msgDialog = new MsgDialog(mContext, "防沉迷提示", fcmString, 0);
                    msgDialog.show();
                }
            }
        });
    }

    /**
     * 登陆.
     */
    public void goLogin() {
        // Sends the trimmed phone number, the trimmed code and the app id. The reply is handled by
        // the handler's success or error cases.
        Map<String, String> params = new HashMap<>();

        params.put("phone", phoneNumber.getText().toString().trim());
        params.put("code", code.getText().toString().trim());
        params.put("appid", MitaTecSDK.getAppId());

        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=phoneLogin", handler);
    }

    /**
     * 停止 handler 定时执行的任务
     */
    public void exited() {
        // The dialog is not dismissed here; callers do that themselves before calling this.
        isExit = true;
        hideKeyboard();
    }

    /**
     * 关闭软键盘
     */
    private void hideKeyboard() {
        // 拿到InputMethodManager
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 按键事件监听 点击返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key opens the exit dialog. A long press that repeats
        // down events would open one per event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
            // Super is not called, so the dialog's own back handling does not run for this press.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理网络请求结果与验证码倒计时消息
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the UI changes below are allowed even when the message was
        // sent from the countdown's first thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 196614:
                    // The error case expects msg.obj to carry a text message. It shows that text
                    // and hides the progress bar.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 196616:
                    Toast.makeText(mContext, "登陆成功", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);

                    // The success case expects msg.obj to be a UserBean. Only the fields copied
                    // below reach the listener, and the tokens are kept out of the copy.
                    UserBean user = (UserBean) msg.obj;

                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    openUserBean.setPi(user.getPi());

                    // 三唐Access Token
                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                    // Each token gets its own preferences file, keyed by the same name as the
                    // file. commit() writes synchronously before the next step.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();

                    //用putString的方法保存数据
                    editor.putString("stAccessToken", user.getAccessToken());

                    //提交当前数据
                    editor.commit();

                    // 三唐Refresh Token
                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                    // The editor variable is reused, now bound to the refresh-token file.
                    editor = mSharedPreferences.edit();

                    //用putString的方法保存数据
                    editor.putString("stRefreshToken", user.getRefreshToken());
                    //提交当前数据
                    editor.commit();

                    // With no listener, none of the SDK login state is set and the dialog stays
                    // open. The real-name and age checks and the behavior upload below still run.
                    if (mListener != null) {
                        mListener.onSuccess(openUserBean);
                        MitaTecSDK.setLogged(true);
                        MitaTecSDK.setAccessToken(user.getAccessToken());
                        MitaTecSDK.setRefreshToken(user.getRefreshToken());
                        MitaTecSDK.setStOpenid(user.getOpenId());
                        MitaTecSDK.setStUsername(user.getUserName());
                        MitaTecSDK.setUserData(user);

                        // The game web view dialog, when enabled, opens before the floating view
                        // is shown and before this dialog is dismissed.
                        if (MitaTecSDK.getH5Game()) {
                            H5GameWebViewDialog h5GameWebViewDialog = new H5GameWebViewDialog(mContext, MitaTecSDK.getAppId());
                            h5GameWebViewDialog.show();
                        }

                        // One specific app id also opens a fixed web page dialog after login.
                        if (MitaTecSDK.getAppId().equals("426840")) {
                            CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.gamecenter.example/h/index.asp?miniClient=1");
                            commonWebViewDialog.show();
                        }

                        MitaTecSDK.showFloatingView();

                        dismiss();
                    }

                    // An empty pi starts a trial user's hour, sends any other user to real-name
                    // certification, and skips every age check below.
                    if (TextUtils.isEmpty(user.getPi())) {
                        // 未实名的试玩账号1小时后提示试玩结束，其余账号进行实名认证
                        if (user.getUserName().endsWith("@st")) {
                            MitaTecSDK.startTrialHour(mContext);
                        } else {
                            // 先弹出游戏的实名认证框
                            CertificationDialog certificationDialog = new CertificationDialog(mContext);
                            certificationDialog.show();
                        }
                    } else {
                        // The pi is stored in the SDK only when it is non-empty. An empty or
                        // missing age skips every minor rule below.
                        MitaTecSDK.setPi(user.getPi());

                        if (!TextUtils.isEmpty(user.getAge())) {
                            if (Integer.parseInt(user.getAge()) < 18) {
                                // Under 18 inside the forbidden period, only the notice is shown.
                                // No play record is written and no alarm is set.
                                if (DateUtils.isForbidTime()) { // 未成年人禁玩时段
                                    // This is true whenever the listener branch above just called
                                    // setLogged(true).
                                    if (MitaTecSDK.getLogged()) {
                                        // 防沉迷提示
                                        MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                        msgDialog.show();
                                    }
                                } else {
                                    // 记录用户登录
                                    String gameEnterTime = MitaTecSDK.getStUsername() + "|" + System.currentTimeMillis();
                                    // Stores the entry record as "username|millis", for example
                                    // "alice|1234567890123".
                                    mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                                    editor = mSharedPreferences.edit();

                                    //用putString的方法保存数据
                                    editor.putString("stChildTimeRecord", gameEnterTime);
                                    //提交当前数据
                                    editor.commit();

                                    // 获取系统的时间
                                    Long childAlarmTime = System.currentTimeMillis();
                                    int fcmType = MitaTecSDK.getFcm();
                                    // fcmType 0 shows the notice now and leaves childAlarmTime at
                                    // the current time, so the alarm below fires at once. Any
                                    // value other than 0 or 1 also keeps the current time, but
                                    // without the immediate notice.
                                    if (fcmType == 0) {
                                        if (MitaTecSDK.getLogged()) {
                                            // 防沉迷提示
                                            MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                            msgDialog.show();
                                        }
                                    } else if (fcmType == 1) {
                                        // 10800000 ms is 3 hours, so with fcmType 1 the play-time
                                        // notice comes 3 hours after login.
                                        childAlarmTime = childAlarmTime + 10800000L;
                                    }

                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction("MitaTecChildPlayTimeOut");

                                    // Shows the notice with type 2 when the alarm broadcast
                                    // arrives, but only if the SDK still reports a logged-in user
                                    // at that moment.
                                    BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            if (MitaTecSDK.getLogged()) {
                                                // 防沉迷提示
                                                MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 2);
                                                msgDialog.show();
                                            }
                                        }
                                    };
                                    // It takes the place of the play-time receiver registered
                                    // before, so one alarm shows one notice.
                                    MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter);

                                    // 时间的提示
                                    alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                                    Intent intent = new Intent("MitaTecChildPlayTimeOut");
                                    // The intent is matched by its action and request code 0.
                                    // Setting it again replaces any earlier alarm for the same
                                    // broadcast, so a later login moves the alarm instead of
                                    // adding one.
                                    PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                                    // RTC_WAKEUP counts childAlarmTime as wall-clock milliseconds
                                    // and wakes the device to deliver the broadcast.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, childAlarmTime, pi);
                                }
                            }
                        }
                    }

                    // One timestamp feeds the session id, ot and the signature, so all three
                    // agree.
                    long uploadTime = System.currentTimeMillis();
                    Map<String, String> paramUBHMap = new HashMap<>();
                    paramUBHMap.put("appid", MitaTecSDK.getAppId());
                    paramUBHMap.put("bt", "1");
                    paramUBHMap.put("sid", "1");
                    paramUBHMap.put("openid", user.getOpenId());
                    paramUBHMap.put("sessionid", CommonUtils.md5(String.valueOf(uploadTime)));
                    // The first 10 digits of a 13-digit millisecond time are whole seconds. For
                    // example, 1234567890123 becomes "1234567890".
                    paramUBHMap.put("ot", String.valueOf(uploadTime).substring(0, 10));
                    // Concatenates appid, the literal "11" (the bt and sid values joined), the
                    // session hash, openid, ot and the app key, then hashes the result. Changing
                    // any of those params without changing this string breaks the match between
                    // params and sign.
                    paramUBHMap.put("sign", CommonUtils.md5(MitaTecSDK.getAppId() + "11" + CommonUtils.md5(String.valueOf(uploadTime)) + user.getOpenId() + String.valueOf(uploadTime).substring(0, 10) + MitaTecSDK.getAppKey()));

                    // Android 上传玩家上下线数据
                    HttpUtils.post(paramUBHMap, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
                    break;
                // Shows a long toast only. The countdown is left running.
                case 196627:
                    Toast.makeText(mContext, "发送短信接口出错", Toast.LENGTH_LONG).show();
                    break;
                // Keeps the button disabled and shows the remaining seconds.
                case 196625:
                    sendCodeBtn.setEnabled(false);
                    sendCodeBtn.setText("已发送(" + String.valueOf(countTime) + ")");
                    break;
                case 196626:
                    sendCodeBtn.setEnabled(true);
                    sendCodeBtn.setText("重新发送");
                    // Restoring 60 here lets the next send-code tap start a full countdown again.
                    countTime = 60;
                    break;
                // Only logs, with no UI change.
                case 196640:
                    Log.d("TANG_DEBUG_INFO", "防沉迷玩家下线数据上报成功");
                    break;
                // Any other code hides the progress bar and logs the code, so a request ending
                // here does not leave the spinner showing.
                default:
                    progressBar.setVisibility(View.GONE);
                    Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                    break;
            }
        }
    };
}
