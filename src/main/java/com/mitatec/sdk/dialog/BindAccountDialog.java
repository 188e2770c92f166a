/*
 * Collects a phone number, real name, ID card number and password, and posts them with the SDK's
 * open id, device id and app id to the account bind endpoint; results come back as messages to a
 * main-looper handler. On success the handler stores the access and refresh tokens in preferences,
 * passes an OpenUserBean to the static login listener and fills the SDK's session state. It then
 * applies play-time limits: minors get a forbidden-hours notice or an alarm after their daily
 * allowance, names ending in "@st" get a one-hour trial alarm, and other users without a pi value
 * get a certification dialog. Static fields hold the listener, preference handle and alarm
 * manager, so every instance shares the listener from the most recent constructor call.
 */
package com.mitatec.sdk.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.activity.UserAgreement;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.bean.UserBean;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.DateUtils;
import com.mitatec.sdk.utils.FormVerifyUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定账号对话框
 *
 */
public class BindAccountDialog extends Dialog {

    /**
     * Set only by the LoginListener constructor; it is the source for layout ids, preferences,
     * toasts, system services and receiver registration.
     */
    private Context mContext;
    /**
     * Flipped by showPwdBtn; true means the password is drawn as plain text, false means it is
     * masked.
     */
    private Boolean isPwdSelect = false;//密码是否显示
    private Boolean isRePwdSelect = false;//再次密码是否显示
    private EditText userId;//手机号码
    private EditText realName;//真实姓名
    private EditText cardID;//身份证号码
    private EditText pwd;//密码
    private ImageView delUserIdBtn;//清空手机号码
    private ImageView delRealNameBtn;//清空真实姓名
    private ImageView delCardIdBtn;//清空身份证号码
    private ImageView delPwdBtn;//清空密码输入
    private ImageView delRePwdBtn;
    private ImageView showPwdBtn;//显示隐藏密码
    private ImageView showRePwdBtn;
    private TextView bindProtocol;//用户协议
    private ImageView closeBtn;//关闭对话框
    private Button bindBtn;//绑定按钮
    private ProgressBar progressBar;//绑定进度条
    private CheckBox agreeCheckBox;

    /**
     * Scratch handle reused across several preference files; each use reassigns it with
     * getSharedPreferences before editing, so no earlier value is relied on.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Static, so assigning it in a constructor replaces the listener for every instance; the
     * success branch checks it for null before calling it.
     */
    private static LoginListener mListener;
    private static AlarmManager alarmManager;//声明一个闹钟管理器

    /**
     * Calls only the Dialog constructor; mContext, the layout and every view stay unset on an
     * instance built this way.
     */
    public BindAccountDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The one constructor that builds the UI: it stores the context and listener, loads the layout
     * by name, locks cancelation and sizes the window before initView looks up the views.
     */
    public BindAccountDialog(Context context, LoginListener loginListener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mContext = context;
        this.mListener = loginListener;

        setContentView(ResourceUtils.getLayoutId(mContext, "st_bind_account_dialog"));
        // Not cancelable, so touching outside or the default back handling will not close it;
        // closing goes through closeBtn, a successful bind, or the back-key handler below.
        setCancelable(false);

        Window window = getWindow();
        // Layout is applied after setContentView so the window wraps the loaded content, and the
        // transparent background lets the layout's own background show instead of the theme's.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    protected BindAccountDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Bound to the main looper, so messages sent here from the bind request are handled on the UI
     * thread and may touch views and show dialogs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The success case: msg.obj must be a UserBean; the progress bar is hidden first,
                // then the bean's public fields are copied into an OpenUserBean for the listener.
                case 196616:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                    UserBean user = (UserBean) msg.obj;
                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    openUserBean.setPi(user.getPi());
                    // Each token goes to its own preference file under a key with the same name;
                    // commit writes synchronously, so both are stored before the listener is told
                    // of success.
                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putString("stAccessToken", user.getAccessToken());
                    edit.commit();

                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                    edit = mSharedPreferences.edit();
                    edit.putString("stRefreshToken", user.getRefreshToken());
                    edit.commit();
                    // SDK session state is filled and the dialog dismissed only inside this check,
                    // so without a listener the dialog stays open while the timer logic below
                    // still runs.
                    if (mListener != null) {
                        mListener.onSuccess(openUserBean);
                        MitaTecSDK.setLogged(true);
                        MitaTecSDK.setAccessToken(user.getAccessToken());
                        MitaTecSDK.setRefreshToken(user.getRefreshToken());
                        MitaTecSDK.setStOpenid(user.getOpenId());
                        MitaTecSDK.setStUsername(user.getUserName());
                        MitaTecSDK.setUserData(user);
                        BindAccountDialog.this.dismiss();
                    }

                    /**********************************实名认证相关**********************************/
                    if (!TextUtils.isEmpty(user.getPi())) {
                        // A non-empty pi takes the real-name path; an empty one falls to the trial
                        // or certification path below.
                        MitaTecSDK.setPi(user.getPi());
                        // Age is a string parsed as an integer: "17" is a minor and enters this
                        // branch, while "18" or an empty age skips all limits.
                        if (!TextUtils.isEmpty(user.getAge()) && Integer.parseInt(user.getAge()) < 18) {
                            String fcmString = "";
                            // During forbidden hours a notice is shown at once and no record or
                            // alarm is made.
                            if (DateUtils.isForbidTime()) {
                                fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，每日22时至次日8时，网络游戏企业不得以任何形式为未成年人提供游戏服务。亲，注意劳逸结合哦！";
                                MsgDialog msgDialog = new MsgDialog(
                                        mContext,
                                        "系统提示",
                                        fcmString,
                                        1);
                                msgDialog.show();
                            } else {
                                /**************************记录游戏进入时间*********************************/
                                String gameEnterTime = MitaTecSDK.getStUsername() + "|" + System.currentTimeMillis();
                                // Stores the entry as the SDK user name, a "|" and the epoch
                                // millis, for example "abc|" followed by the current time; the
                                // name comes from the SDK, which was set from this user above only
                                // when a listener exists.
                                mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                                edit = mSharedPreferences.edit();
                                edit.putString("stChildTimeRecord", gameEnterTime);
                                edit.commit();
                                // Starts at now; the fcm type decides how far ahead the alarm
                                // fires.
                                Long triggerAtTime = System.currentTimeMillis();
                                int fcmType = MitaTecSDK.getFcm();
                                // Type 0 adds 1000*60*90 = 5,400,000 ms (90 minutes) and type 1
                                // adds 1000*60*180 = 10,800,000 ms (180 minutes); any other value
                                // leaves the message empty and the trigger time at now.
                                if (fcmType == 0) {
                                    fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，非节假日每日累计不得超过1.5小时。您在线时长已经累计1.5小时，请下线，注意劳逸结合！";
                                    triggerAtTime = triggerAtTime + 1000 * 60 * 90;
                                } else if (fcmType == 1) {
                                    fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，法定节假日每日累计不得超过3小时。您在线时长已经累计3小时，请下线，注意劳逸结合！";
                                    triggerAtTime = triggerAtTime + 1000 * 60 * 180;
                                }
                                // The action here must match the Intent built for the
                                // PendingIntent below, or the alarm's broadcast would not reach
                                // this receiver.
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("MitaTecChildPlayTimeOut");
                                // Copied to an effectively final local so the anonymous receiver
                                // can capture the message chosen above.
                                String finalFcmString = fcmString;
                                BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        MsgDialog msgDialog = new MsgDialog(
                                                mContext,
                                                "系统提示",
                                                finalFcmString,
                                                2);
                                        msgDialog.show();
                                    }
                                };
                                // The receiver is registered on the application, not on this
                                // dialog, so it keeps listening after the dialog is dismissed, in
                                // place of the play-time receiver registered before. The alarm's
                                // broadcast only reaches code registered for this action string.
                                MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter);

                                alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent i = new Intent("MitaTecChildPlayTimeOut");
                                // Request code 0 with this action; asking again with the same
                                // action yields an equal PendingIntent, so a later bind replaces
                                // the earlier alarm rather than adding one.
                                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);

                                // RTC_WAKEUP uses wall-clock millis, matching
                                // System.currentTimeMillis, and wakes the device when the time
                                // comes.
                                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
                            }
                        }
                    } else {
                        /**************************检查用户试玩情况*********************************/
                        Log.d("TANG_DEBUG_INFO", "检测试玩: " + user.getUserName().substring(user.getUserName().length() - 3));
                        // Compares the last three characters of the user name, so "guest@st" ends
                        // in "@st" and starts a trial, while "guest" goes to certification.
                        if (user.getUserName().substring(user.getUserName().length() - 3).equals("@st")) {
                            //游客模式，1小时后弹出试玩结束提示
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("MitaTecYxShiWanTimeOut");
                            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    String fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业可以对其游戏服务设置不超过1小时的游客体验模式。在游客体验模式下，用户无须实名注册，不能充值和付费消费。您的试玩时间已经结束！";
                                    MsgDialog msgDialog = new MsgDialog(
                                            mContext,
                                            "系统提示",
                                            fcmString,
                                            2);
                                    msgDialog.show();
                                }
                            };
                            // Registered straight on the dialog's context, unlike the minor
                            // branch, which goes through the SDK helper.
                            mContext.registerReceiver(broadcastReceiver, intentFilter);

                            // One hour is 1000*60*60 = 3,600,000 ms from now.
                            Long triggerAtTime = System.currentTimeMillis() + 1000 * 60 * 60;
                            //记录试玩时间
                            mSharedPreferences = mContext.getSharedPreferences("stTryTimeRecord", Context.MODE_PRIVATE);
                            // The stored value is the trial's end time, not its start.
                            edit = mSharedPreferences.edit();
                            edit.putLong("stTryTimeRecord", triggerAtTime);
                            edit.commit();

                            alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                            Intent i = new Intent("MitaTecYxShiWanTimeOut");
                            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);

                            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
                        } else {
                            // A user with no pi and no trial suffix must complete real-name
                            // certification before going on.
                            new CertificationDialog(mContext).show();
                        }
                    }
                 /**********************************************************************************/
                    break;
                // The failure case: msg.obj's text is shown as the error toast and the progress
                // bar is hidden so the form can be sent again.
                case 196614:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Any other code only hides the progress bar and logs the code, leaving the dialog
                // open.
                default:
                    Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 初始化界面相关操作
     */
    private void initView() {
        // Views are looked up by resource name through ResourceUtils, so each name must exist in
        // the loaded layout or findViewById returns null.
        bindProtocol = findViewById(ResourceUtils.getId(mContext, "st_bindAgreement"));
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_bind_close_IV"));
        userId = findViewById(ResourceUtils.getId(mContext, "st_bind_userId_ET"));
        delUserIdBtn = findViewById(ResourceUtils.getId(mContext, "st_bind_userIdDel"));
        realName = findViewById(ResourceUtils.getId(mContext, "st_bind_realName"));
        delRealNameBtn = findViewById(ResourceUtils.getId(mContext, "st_bind_realName_del"));
        cardID = findViewById(ResourceUtils.getId(mContext, "st_bind_cardId"));
        delCardIdBtn = findViewById(ResourceUtils.getId(mContext, "st_bind_cardId_del"));
        pwd = findViewById(ResourceUtils.getId(mContext, "st_bindPwd_ET"));
        delPwdBtn = findViewById(ResourceUtils.getId(mContext, "st_bindPwdDel"));
        showPwdBtn = findViewById(ResourceUtils.getId(mContext, "st_bindPwdShow_IV"));
        agreeCheckBox = findViewById(ResourceUtils.getId(mContext, "st_bindCheckBox"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_bind_progressBar"));
        bindBtn = findViewById(ResourceUtils.getId(mContext, "st_bindTry"));

        // The four fields share one pattern: after each edit, the matching clear icon shows while
        // the field has text and hides when it is empty.
        userId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (userId.getText().length() > 0 && !userId.getText().equals("") && userId.getText() != null) {
                    delUserIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delUserIdBtn.setVisibility(View.GONE);
                }
            }
        });
        // Clearing fires the field's watcher, which then hides this clear icon.
        delUserIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId.setText("");
            }
        });
        realName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (realName.getText().length() > 0 && !realName.getText().equals("") && realName.getText() != null) {
                    delRealNameBtn.setVisibility(View.VISIBLE);
                } else {
                    delRealNameBtn.setVisibility(View.GONE);
                }
            }
        });
        delRealNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realName.setText("");
            }
        });
        cardID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (cardID.getText().length() > 0 && !cardID.getText().equals("") && cardID.getText() != null) {
                    delCardIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delCardIdBtn.setVisibility(View.GONE);
                }
            }
        });
        delCardIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardID.setText("");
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
                if (pwd.getText().length() > 0 && !pwd.getText().equals("") && pwd.getText() != null) {
                    delPwdBtn.setVisibility(View.VISIBLE);

                } else {
                    delPwdBtn.setVisibility(View.GONE);
                }
            }
        });
        delPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwd.setText("");
            }
        });
        showPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inverts the flag, then swaps both the icon and the transformation to
                // match it.
                isPwdSelect = !isPwdSelect;
                if (isPwdSelect) {
                    showPwdBtn.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_display"));
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    showPwdBtn.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_hide"));
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                // Moves the cursor to the end after the transformation changes, so typing
                // continues after the existing characters.
                pwd.setSelection(pwd.getText().length());
            }
        });
        bindProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement screen with type 0, the value this dialog passes for the
                // bind agreement.
                Intent intent = new Intent();
                intent.setClass(mContext, UserAgreement.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reacts to clicks only: unchecking disables the bind button and explains why,
                // checking enables it again.
                if (!agreeCheckBox.isChecked()) {
                    bindBtn.setEnabled(false);
                    Toast.makeText(mContext, "需要同意用户协议才可以绑定！", Toast.LENGTH_LONG).show();
                } else {
                    bindBtn.setEnabled(true);
                }
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order phone, real name, ID card, password; the first failure shows
                // its toast and nothing is sent.
                if (!FormVerifyUtils.checkUserName(userId.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else if (!FormVerifyUtils.checkRealName(realName.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (!FormVerifyUtils.checkCardId(cardID.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确身份证号码", Toast.LENGTH_SHORT).show();
                } else if (!FormVerifyUtils.checkPassword(pwd.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入6-15位密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The keyboard is hidden and the progress bar shown before the request; the
                    // handler hides the bar again on every result.
                    hideKeyboard();
                    progressBar.setVisibility(View.VISIBLE);
                    // Trimmed form values are sent with the SDK's current open id, device id and
                    // app id under fixed keys.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", userId.getText().toString().trim());
                    params.put("realName", realName.getText().toString().trim());
                    params.put("cardId", cardID.getText().toString().trim());
                    params.put("pwd", pwd.getText().toString().trim());
                    params.put("openId", MitaTecSDK.getStOpenid());
                    params.put("UdID", MitaTecSDK.getUdID());
                    params.put("gId", MitaTecSDK.getAppId());
                    // The handler is passed with the request, so its result arrives as one of the
                    // message codes handled above.
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=bind", handler);
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here skips the listener, so the caller gets no callback.
                dismiss();
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view there is no window token
     * and nothing is done.
     */
    private void hideKeyboard() {
        // 关闭虚拟键盘
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens an exit confirmation instead of leaving, in line with the dialog being
        // non-cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //弹出退出窗口
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
            // Returns without calling super, so the dialog's own back handling never runs and this
            // dialog stays open under the exit dialog.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
