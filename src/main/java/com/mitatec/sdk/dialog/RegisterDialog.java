/*
 * Shows a phone-number registration dialog: the user enters a number, requests an SMS code, types
 * a password and submits, and every network reply comes back as a message to one main-thread
 * handler. The send button starts a 60-step countdown that posts to that same handler, and the
 * flag isExit, set by the close button or exited(), stops it. On the sign-in success message the
 * handler stores the tokens, fills the SDK's static login state, hands an OpenUserBean to the
 * listener, applies the minor play-time rules and posts a behaviour report. Context, listener and
 * most views sit in static fields, so the newest instance replaces them for every callback.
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
import android.view.ViewGroup;
import android.view.Window;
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
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.DateUtils;
import com.mitatec.sdk.utils.FormVerifyUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterDialog extends Dialog {
    /**
     * Static, so creating another dialog rebinds the listener and context that all handler
     * callbacks use.
     */
    private static LoginListener mListener;
    private static Context mContext;
    private static TextView regProtocol;
    private static ImageView phoneNumberDel,pwdDel,closeBtn;
    private static EditText phoneNum,pwd,smsCode;
    private static Button sendMsgBtn,regBtn;
    private CheckBox agreeCheckBox;
    private static ImageView showFlag;
    /**
     * True while the password is shown as plain text; flipped on each tap of showFlag.
     */
    private boolean isSelect = false;
    private ProgressBar progressBar;
    /**
     * Read by the countdown on each tick; once true, no further tick is scheduled.
     */
    private boolean isExit = false;
    /**
     * Seconds left on the SMS resend countdown; only the countdown-end message sets it back to 60.
     */
    private int countTime = 60;
    private static SharedPreferences mSharedPreferences;
    private static AlarmManager alarmManager;
    /**
     * Every HttpUtils.post here passes this handler, so request replies and countdown ticks all
     * run on the main thread, chosen by msg.what.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Toasts the text carried in msg.obj and hides the spinner; msg.obj must be
                // non-null here.
                case 196614:
                    Toast.makeText(mContext,msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Expects msg.obj to be a UserBean and copies its fields into an OpenUserBean for
                // the listener.
                case 196616:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext,"登陆成功", Toast.LENGTH_SHORT).show();
                    UserBean user = (UserBean) msg.obj;
                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    openUserBean.setPi(user.getPi());
                    // Each token goes to its own preferences file under a key of the same name;
                    // commit writes synchronously before the listener is called.
                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("stAccessToken", user.getAccessToken());
                    editor.commit();
                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                    editor = mSharedPreferences.edit();
                    editor.putString("stRefreshToken",  user.getRefreshToken());
                    editor.commit();
                    // The SDK login state is set, the extra dialogs opened and this dialog
                    // dismissed only when a listener exists; the checks below run either way.
                    if(mListener!=null) {
                        mListener.onSuccess(openUserBean);
                        MitaTecSDK.setLogged(true);
                        MitaTecSDK.setAccessToken(user.getAccessToken());
                        MitaTecSDK.setRefreshToken(user.getRefreshToken());
                        MitaTecSDK.setStOpenid(user.getOpenId());
                        MitaTecSDK.setStUsername(user.getUserName());
                        MitaTecSDK.setUserData(user);
                        if(MitaTecSDK.getH5Game()) {
                            // When the SDK is flagged as an H5 game, the game web view opens on
                            // top of the result.
                            H5GameWebViewDialog h5GameWebViewDialog = new H5GameWebViewDialog(mContext, MitaTecSDK.getAppId());
                            h5GameWebViewDialog.show();
                        }
                        // One fixed app id also opens a web page; any other id skips it.
                        if(MitaTecSDK.getAppId().equals("426840")) {
                            CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.game-portal.example/h/index.asp?miniClient=1");
                            commonWebViewDialog.show();
                        }
                        MitaTecSDK.showFloatingView();
                        dismiss();
                    }
                    // An empty pi opens the certification dialog; otherwise the age decides
                    // whether a play-time limit applies.
                    if (TextUtils.isEmpty(user.getPi())) {
                        CertificationDialog certificationDialog = new CertificationDialog(mContext);
                        certificationDialog.show();
                    }else{
                        MitaTecSDK.setPi(user.getPi());
                        // Only a non-empty age below 18 enters this branch, e.g. age 17 does,
                        // while 18 or a blank age skips it.
                        if (!TextUtils.isEmpty(user.getAge())&&Integer.parseInt(user.getAge()) < 18) {
                            Long alarmTime;
                            // Inside the forbidden period the notice appears at once and no alarm
                            // is set.
                            if(DateUtils.isForbidTime()){
                                if(MitaTecSDK.getLogged()) {
                                    MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                    msgDialog.show();
                                }
                            }else{
                                // Records the start of play as user name, a bar and the current
                                // milliseconds in its own preferences file.
                                String gameEnterTime = MitaTecSDK.getStUsername()+"|"+System.currentTimeMillis();
                                mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                                editor = mSharedPreferences.edit();
                                editor.putString("stChildTimeRecord", gameEnterTime);
                                editor.commit();
                                alarmTime = System.currentTimeMillis();
                                // Type 0 shows the notice now and leaves the alarm at the current
                                // time; type 1 moves it three hours on (10,800,000 ms); any other
                                // value also keeps the current time.
                                int fcmType = MitaTecSDK.getFcm();
                                if(fcmType==0){
                                    if(MitaTecSDK.getLogged()) {
                                        MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 1);
                                        msgDialog.show();
                                    }
                                }else if(fcmType==1){
                                    alarmTime += (3*60*60*1000);
                                }
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("MitaTecChildPlayTimeOut");
                                // When the alarm fires, the notice is shown with mode 2, but only
                                // while the user is still logged in.
                                BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if(MitaTecSDK.getLogged()) {
                                            MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", "向未成年人提供网络游戏服务的时间仅可在周五、周六、周日和法定家假日每日20时至21时向未成年人提供1小时服务.请下线！", 2);
                                            msgDialog.show();
                                        }
                                    }
                                };
                                // It takes the place of the play-time receiver registered before,
                                // so one alarm shows one notice.
                                MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter);
                                // The alarm sends the same action the receiver above listens for;
                                // RTC_WAKEUP uses wall-clock time and wakes the device.
                                alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent("MitaTecChildPlayTimeOut");
                                // Request code 0 with the same action makes later calls match this
                                // PendingIntent, so a new alarm replaces the earlier one.
                                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime,pi);
                            }
                        }
                    }
                    // ot is the first ten digits of the millisecond time, i.e. whole seconds, e.g.
                    // 1234567890123 gives 1234567890; sign is md5 of appid, the literal 11, the
                    // sessionid hash, openid, ot and the app key in that order, and the reply
                    // comes back to this handler.
                    long uploadTime = System.currentTimeMillis();
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", MitaTecSDK.getAppId());
                    params.put("bt", "1");
                    params.put("sid", "1");
                    params.put("openid", user.getOpenId());
                    params.put("sessionid", CommonUtils.md5(String.valueOf(uploadTime)));
                    params.put("ot", String.valueOf(uploadTime).substring(0,10));
                    params.put("sign", CommonUtils.md5(MitaTecSDK.getAppId()+"11"+CommonUtils.md5(String.valueOf(uploadTime))+user.getOpenId()+String.valueOf(uploadTime).substring(0,10)+MitaTecSDK.getAppKey()));
                    HttpUtils.post(params, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
                    break;
                case 196627:
                    Toast.makeText(mContext,"发送短信接口出错", Toast.LENGTH_LONG).show();
                    break;
                case 196625:
                    // Countdown tick: keeps the button disabled and shows the seconds left.
                    sendMsgBtn.setEnabled(false);
                    sendMsgBtn.setText("已发送("+String.valueOf(countTime)+")");
                    break;
                // Countdown end: re-enables the button and resets countTime so the next tap counts
                // from 60 again.
                case 196626:
                    sendMsgBtn.setEnabled(true);
                    sendMsgBtn.setText("重新发送");
                    countTime = 60;
                    break;
                case 196640:
                    Log.d("TANG_DEBUG_INFO","防沉迷玩家数据上报成功");
                    break;
                // Any unlisted code only hides the spinner and logs its value.
                default:
                    Log.d("TANG_DEBUG_INFO","系统码"+msg.what);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Not cancelable, so an outside tap does not dismiss it and the back key goes to onKeyDown;
     * the layout is set before initView looks views up by name.
     */
    public RegisterDialog(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_register_dialog"));
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    /**
     * Looks up each view by resource name through ResourceUtils and attaches the listeners.
     */
    private void initView(){
        regProtocol = findViewById(ResourceUtils.getId(mContext, "st_regAgreement"));
        phoneNum = findViewById(ResourceUtils.getId(mContext, "st_phoneNumber"));
        pwd = findViewById(ResourceUtils.getId(mContext, "st_registerPwd"));
        smsCode = findViewById(ResourceUtils.getId(mContext, "st_smsCode"));
        sendMsgBtn = findViewById(ResourceUtils.getId(mContext, "st_sendCode"));
        regBtn = findViewById(ResourceUtils.getId(mContext, "st_phoneRegister"));
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_reg_close_IV"));
        phoneNumberDel = findViewById(ResourceUtils.getId(mContext, "st_phoneNumberDel"));
        pwdDel = findViewById(ResourceUtils.getId(mContext, "st_regPwdDel"));
        showFlag = findViewById(ResourceUtils.getId(mContext, "st_reg_show_TV"));
        agreeCheckBox  = findViewById(ResourceUtils.getId(mContext, "st_regCheckBox"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_register_progressBar"));

        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon only while the field has text; the length test alone
                // decides it.
                if (phoneNum.getText().length() > 0 && !phoneNum.getText().equals("") && phoneNum.getText() != null) {
                    phoneNumberDel.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberDel.setVisibility(View.GONE);
                }
            }
        });

        phoneNumberDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum.setText("");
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
                // Same rule for the password clear icon.
                if (pwd.getText().length() > 0 && !pwd.getText().equals("") && pwd.getText() != null) {
                    pwdDel.setVisibility(View.VISIBLE);
                } else {
                    pwdDel.setVisibility(View.GONE);
                }
            }
        });

        pwdDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd.setText("");
            }
        });

        showFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelect = !isSelect;
                if (isSelect) {
                    showFlag.setImageResource(ResourceUtils.getDrawableId(mContext,"st_pwd_display"));
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showFlag.setImageResource(ResourceUtils.getDrawableId(mContext,"st_pwd_hide"));
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation moves the cursor, so it is put back at the end of
                // the text.
                pwd.setSelection(pwd.getText().length());

            }
        });

        regProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the UserAgreement screen with the extra type set to 0.
                Intent intent = new Intent();
                intent.setClass(mContext, UserAgreement.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });

        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register button follows the box: unchecking disables it and explains why,
                // checking enables it again.
                if (!agreeCheckBox.isChecked()){
                    regBtn.setEnabled(false);
                    Toast.makeText(mContext,"需要同意用户协议才可以注册！", Toast.LENGTH_LONG).show();
                }else {
                    regBtn.setEnabled(true);
                }
            }
        });

        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS request and countdown start only for a number that checkMobile accepts.
                if (!FormVerifyUtils.checkMobile(phoneNum.getText().toString().trim())) {
                    Toast.makeText(mContext,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                }else {
                    // Each tick decrements countTime once and reposts itself after 1000 ms on the
                    // main handler; the break means the loop body runs at most once per tick. When
                    // isExit is true, tick stops without reaching 196626 and the button is left
                    // disabled. The button is disabled at once, so a second tap cannot start a
                    // parallel countdown.
                    sendMsgBtn.setEnabled(false);
                    // The first tick runs on a new thread; later ticks are posted through the main
                    // handler and so run on the main thread. From 60 the first tick shows 59, and
                    // the sixtieth reaches 0 and ends the countdown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!isExit){
                                countTime--;
                                if (countTime <= 0){
                                    handler.sendEmptyMessage(196626);  //停止计时
                                }else {
                                    handler.sendEmptyMessage(196625);  //继续计时
                                    handler.postDelayed(this,1000);
                                }
                                break;
                            }
                        }
                    }).start();
                    // The code request runs alongside the countdown; its reply arrives at the
                    // handler.
                    Map<String,String> params = new HashMap<>();
                    params.put("phone",phoneNum.getText().toString().trim());
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/send_reg_msg.asp", handler);
                }
            }
        });

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order phone, code, password; the first failure shows its toast
                // and nothing is sent.
                if (!FormVerifyUtils.checkMobile(phoneNum.getText().toString().trim())) {
                    Toast.makeText(mContext,"请输入正确手机号",Toast.LENGTH_SHORT).show();
                }else if (!FormVerifyUtils.checkCode(smsCode.getText().toString().trim())) {
                    Toast.makeText(mContext,"请输入正确验证码",Toast.LENGTH_SHORT).show();
                }else if (!FormVerifyUtils.checkPassword(pwd.getText().toString().trim())) {
                    Toast.makeText(mContext,"请输入6-15位密码",Toast.LENGTH_SHORT).show();
                }else {
                    // Hides the keyboard before the request; the SMS countdown runs on, so after a
                    // refused registration a new code can be requested once it ends.
                    hideKeyboard();
                    progressBar.setVisibility(View.VISIBLE);
                    Map<String,String> params = new HashMap<>();
                    params.put("phone", phoneNum.getText().toString().trim());
                    params.put("code", smsCode.getText().toString().trim());
                    params.put("pwd", pwd.getText().toString().trim());
                    params.put("gid", MitaTecSDK.getAppId());
                    // The reply goes to the shared handler, where the sign-in success message
                    // finishes the flow.
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=register", handler);
                }
            }
        });

        // Closing stops the countdown at its next tick and reopens the login dialog with the same
        // listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                isExit = true;
                LoginDialog dialog = new LoginDialog(mContext, mListener);
                dialog.show();
            }
        });
    }

    /**
     * Stops the countdown at its next tick and hides the keyboard, without dismissing the dialog.
     */
    public void exited(){
        isExit = true;
        hideKeyboard();
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A back press shows the exit dialog and returns false; any other key keeps the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
