/*
 * Collects a real name and ID number, checks both locally, then posts them with the current access
 * and refresh tokens to the verify endpoint, and a main-looper handler acts on the reply. On
 * success the returned value and the submitted ID number are stored, and an age is derived from
 * that number. A user under 18 either gets a notice for the forbidden hours, or gets the entry
 * time saved and a wake-up alarm scheduled. When that alarm fires, a receiver checks a per-process
 * token and shows the play-time limit message. The dialog closes after any success, while failures
 * keep it open for another try.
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
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.DateUtils;
import com.mitatec.sdk.utils.FormVerifyUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import static com.mitatec.sdk.MitaTecSDK.getAccessToken;
import static com.mitatec.sdk.MitaTecSDK.getRefreshToken;
import static com.mitatec.sdk.utils.ResourceUtils.getId;
import static com.mitatec.sdk.utils.ResourceUtils.getLayoutId;

/**
 * 实名认证
 */
public class CertificationDialog extends Dialog {
    private Context mContext;

    private EditText realName,cardId; //真实姓名 和 身份证号
    private Button certificationBtn; //身份认证按钮
    private ProgressBar progressBar; //等待框
    private ImageView realName_del,cardId_del,keFu; //清空按钮


    /**
     * Set only on success, from sentCardId; it stays 0 until then.
     */
    private int userAge = 0; //年龄
    /**
     * Captured when the form is submitted, so the handler uses the number that was posted even if
     * the field changes while the request is pending.
     */
    private String sentCardId; //提交认证的身份证号

    /**
     * A random 64-bit value in hex, made once when the class loads and shared by every instance.
     * The alarm intent carries it and the receiver compares it, so a broadcast of the same action
     * without it is ignored. An intent made in an earlier process carries a different token and
     * also fails the check.
     */
    private static final String CHILD_ALARM_TOKEN = Long.toHexString(new SecureRandom().nextLong()); //定时广播标识

    /**
     * 认证页面
     * @param context Activity
     */
    public CertificationDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;

        setContentView(getLayoutId(mContext,"st_certification_dialog"));
        setCancelable(false);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // initView has to follow setContentView, because the lookups search the inflated layout.
        initView();
    }


    //隐藏键盘
    private void hideKeyboard()
    {
        // getCurrentFocus returns null when nothing in the dialog has focus, and then there is no
        // keyboard window to hide.
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager manager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened explicitly by force.
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //实例化控件
    private void initView() {

        //声明
        realName = findViewById(getId(mContext,"st_realName_et"));
        cardId = findViewById(getId(mContext,"st_cardId_et"));

        certificationBtn = findViewById(getId(mContext,"st_certification"));
        realName_del = findViewById(getId(mContext,"st_delRealNameIv"));
        cardId_del = findViewById(getId(mContext,"st_del_CardId_IV"));
        progressBar = findViewById(getId(mContext,"st_certificationProgressBar"));
        keFu = findViewById(getId(mContext,"st_certification_kF_IV"));

        //认证事件
        certificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and only the first failing field gets a toast. No
                // request is sent until both trimmed values pass, and the trimmed values are what
                // get sent.
                if(!FormVerifyUtils.checkRealName(realName.getText().toString().trim())){
                    Toast.makeText(mContext,"请输入真实姓名",Toast.LENGTH_SHORT).show();
                }else if(!FormVerifyUtils.checkCardId(cardId.getText().toString().trim())){
                    Toast.makeText(mContext,"请输入身份证号码",Toast.LENGTH_SHORT).show();
                }else{
                    hideKeyboard();
                    progressBar.setVisibility(View.VISIBLE);
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("realName", realName.getText().toString().trim());  //真实姓名
                    sentCardId = cardId.getText().toString().trim();
                    params.put("cardID", sentCardId);  //身份证号码
                    params.put("accessToken", getAccessToken());
                    params.put("refreshToken", getRefreshToken());
                    // The reply is delivered as a message to the handler field below.
                    HttpUtils.post(params,"https://www.sdk-portal.example/sysdk/account.asp?action=verify",handler); //执行请求
                }

            }
        });

        //客服
        keFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDialog customerDialog = new CustomerDialog(mContext);
                customerDialog.show();

            }
        });

        //实名输入框事件
        realName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows while the field holds at least one character. Clearing it
                // sets the text to "", which fires this watcher again and hides the icon.
                if(realName.getText().length() > 0 && !realName.getText().equals("") && realName.getText() != null) {
                    realName_del.setVisibility(View.VISIBLE);
                }else{
                    realName_del.setVisibility(View.GONE);
                }
            }
        });

        //实名清除按钮
        realName_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text triggers afterTextChanged, which hides the clear icon again.
                realName.setText("");
            }
        });

        //身份证号输入框事件
        cardId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {

                if(cardId.getText().length() > 0 && !cardId.getText().equals("") && cardId.getText() != null) {
                    cardId_del.setVisibility(View.VISIBLE);
                }else{
                    cardId_del.setVisibility(View.GONE);
                }

            }
        });

        //身份证清除按钮
        cardId_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardId.setText("");
            }
        });

    }


    /**
     * 按键事件
     * @param keyCode 按键代码
     * @param event 事件
     * @return 按键处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning before super skips the dialog's own back handling; the exit prompt opens over
        // this dialog, which stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog dialog = new ExitAppDialog(mContext);
            dialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //提示Handler
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success path. The age comes from the ID number that was sent and verified, not
                // from the field, which may have been edited since.
                case 196613:
                    Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    // The returned value is stored before the age check, so adults and minors both
                    // keep it.
                    MitaTecSDK.setPi(msg.obj.toString()); //存储身份证
                    MitaTecSDK.getUserData().setCardId(sentCardId);
                    userAge = DateUtils.getCardAge(sentCardId);  //获取年龄

                    //小于18岁未成年人处理
                    if(userAge < 18){
                        String fcmString = "";  //防沉迷提示
                        // Inside the forbidden hours only the type 1 message is shown; no entry
                        // time is saved and no alarm is set.
                        if(DateUtils.isForbidTime()){   //22时--8时 禁止登陆
                            fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，每日22时至次日8时，网络游戏企业不得以任何形式为未成年人提供游戏服务。亲，注意劳逸结合哦！";
                            MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", fcmString, 1);
                            msgDialog.show();
                        }else {
                            //存储登陆时间
                            String gameEnterTime = MitaTecSDK.getStUsername() + "|" + System.currentTimeMillis();
                            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor = mSharedPreferences.edit();
                            mEditor.putString("stChildTimeRecord", gameEnterTime);
                            // commit writes synchronously on the main thread before the alarm is
                            // scheduled.
                            mEditor.commit();

                            //防沉迷定时器
                            Long childAlarmTime = System.currentTimeMillis();//时间
                            // Type 0 adds 90*60*1000 = 5,400,000 ms and type 1 adds 10,800,000 ms,
                            // both within int range before the add to the Long. Any other value
                            // leaves the message empty and the alarm time at now.
                            int fcmType = MitaTecSDK.getFcm();
                            if(fcmType == 0){  //非节假日
                                fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，非节假日每日累计不得超过1.5小时。您在线时长已经累计1.5小时，请下线，注意劳逸结合！";
                                childAlarmTime += 90 * 60 * 1000;  //90分钟之后
                            }else if(fcmType == 1){   //法定节假日
                                fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，法定节假日每日累计不得超过3小时。您在线时长已经累计3小时，请下线，注意劳逸结合！";
                                childAlarmTime += 90 * 60 * 1000 * 2;  //180分钟之后
                            }
                            // The anonymous receiver can only capture an effectively final local,
                            // and fcmString is assigned more than once.
                            final String finalFcmString = fcmString;

                            //注册
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("MitaTecChildPlayTimeOut");
                            // Each success registers it in place of the play-time receiver
                            // registered before. It keeps references to mContext and the message
                            // even after this dialog is dismissed.
                            BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() { //广播回调
                                @Override
                                public void onReceive(Context context, Intent intent) { //接收广播
                                    // A null intent or a missing or different token ends the
                                    // callback with no dialog.
                                    if (intent == null || !CHILD_ALARM_TOKEN.equals(intent.getStringExtra("childAlarmToken"))) {
                                        return;
                                    }
                                    // The dialog is built on mContext, captured from this dialog,
                                    // and uses type 2, unlike the type 1 forbidden-hours notice.
                                    MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", finalFcmString, 2);
                                    msgDialog.show();
                                }
                            };
                            MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter); //注册广播

                            //定时器
                            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE); //实例化定时器
                            Intent intent = new Intent("MitaTecChildPlayTimeOut"); //触发广播
                            // Setting the package limits delivery of this action string to the
                            // app's own package.
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra("childAlarmToken", CHILD_ALARM_TOKEN);
                            // Request code 0 and the same action and package give an equal
                            // PendingIntent on every success. FLAG_UPDATE_CURRENT replaces its
                            // extras, and set() with an equal PendingIntent replaces any earlier
                            // alarm.
                            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  //广播格式化
                            // RTC_WAKEUP counts from wall-clock time and wakes the device when the
                            // alarm fires.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, childAlarmTime, pi); //设置定时器

                        }
                    }
                    // Reached by every success path, including the forbidden-hours one, where the
                    // notice dialog has already been shown.
                    dismiss();
                    break;
                // The reply text in msg.obj is shown and the dialog stays open so the input can be
                // corrected and sent again.
                case 196614:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Other codes are only logged and the progress bar hidden, with no message to the
                // user.
                default:
                    Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
                    progressBar.setVisibility(View.GONE);

            }
        }
    };



}
