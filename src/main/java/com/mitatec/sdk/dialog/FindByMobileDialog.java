/*
 * Dialog for recovering a password by phone number: it checks the number, posts it to the server
 * and shows a resend countdown on the send button. One click on the send button starts both a
 * countdown Runnable and the HTTP post. Both report to the one main-looper Handler field. That
 * Handler updates the button or shows toasts, and on success it closes this dialog and opens
 * ModifyPwdDialog with the user and session ids carried in the message. The isExit flag is shared
 * state: once the close button or the success case sets it, the countdown stops posting itself
 * again.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.FormVerifyUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class FindByMobileDialog extends Dialog {

    /**
     * Used for resource lookups, toasts, the keyboard service and the dialogs opened next.
     */
    private Context mContext;

    private ImageView closeBtn;
    private ImageView delBtn;
    private EditText phoneNum;
    private Button sendCodeBtn;

    /**
     * Seconds left before the code can be sent again. The countdown Runnable lowers it, and the
     * reset message sets it back to 60.
     */
    private int countTime = 60;
    /**
     * Set by the close button and by the success reply, and never set back to false. The countdown
     * Runnable checks it before each step and stops scheduling itself once it is true.
     */
    private boolean isExit = false;

    /**
     * Not called here; it is only passed on to LoginDialog or ModifyPwdDialog.
     */
    private LoginListener mListener;

    public FindByMobileDialog(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_find_by_mobile_dialog"));
        // 点击背景dialog不会消失
        setCancelable(false);
        Window window = this.getWindow();
        // 宽高自适应内容
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must come after setContentView, because initView looks its views up in that layout.
        initView();
    }

    private void initView(){
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_find_mobile_close_IV"));
        delBtn = findViewById(ResourceUtils.getId(mContext, "st_find_phoneNumberDel"));
        phoneNum = findViewById(ResourceUtils.getId(mContext, "st_find_phoneNumber"));
        sendCodeBtn = findViewById(ResourceUtils.getId(mContext, "st_find_sendCode"));

        // android 监听EditText 文字变化
        phoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The clear icon shows only while the field holds text and hides again when it is
                // emptied.
                if (phoneNum.getText().length() > 0 && !phoneNum.getText().equals("")
                        && phoneNum.getText() != null) {
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    delBtn.setVisibility(View.GONE);
                }
            }
        });

        // 关闭按钮
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing so that a countdown still posted to the handler ends on
                // its next run instead of updating a closed dialog.
                isExit = true;
                dismiss();
                // With no login the user goes back to LoginDialog with the same listener;
                // otherwise this dialog just closes.
                if (!MitaTecSDK.getLogged()) {
                    LoginDialog loginDialog = new LoginDialog(mContext, mListener);
                    loginDialog.show();
                }
            }
        });

        // 清除
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum.setText("");
            }
        });

        // 发送短信
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                hideKeyboard();
                // Checks the trimmed number. On failure only the toast is shown: nothing is sent
                // and the button stays enabled.
                if (!FormVerifyUtils.checkMobile(phoneNum.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled at once, so a second tap cannot start a parallel countdown.
                    sendCodeBtn.setEnabled(false);
                    // 开启倒计时
                    new Thread(new Runnable() {
                        // The first run happens at once on the new thread. Each later run is
                        // posted through handler, so it runs on the main thread about once a
                        // second.
                        @Override
                        public void run() {
                            if (!isExit) {
                                countTime--;
                                // Worked example: runs 1 to 59 take countTime from 60 down to 1,
                                // and each sends a tick that shows "已发送(59)" down to "已发送(1)". Run
                                // 60, about 59 seconds after the tap, reaches 0, sends the reset
                                // message instead and does not post itself again.
                                if (countTime <= 0) {
                                    // 更新UI
                                    handler.sendEmptyMessage(196626);
                                } else {
                                    handler.sendEmptyMessage(196625);
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }
                    }).start();

                    // Only the trimmed phone number is sent, the same value that passed the check
                    // above.
                    Map<String, String> params = new HashMap<>();
                    // 手机号
                    params.put("phone", phoneNum.getText().toString().trim());

                    // The reply is delivered to the same handler that receives the countdown
                    // ticks, so the two are told apart only by message code.
                    HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/find_pwd_by_phone.asp", handler);
                }
            }
        });
    }

    // 获取当前焦点并隐藏键盘
    private void hideKeyboard() {
        // Hides the keyboard of whichever view has focus; with no focused view the keyboard is
        // left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 重写back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is caught: it opens ExitAppDialog and skips the base handling, so
        // this dialog itself is not closed by back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 更新 UI 操作 Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // As a field initializer, this Handler is created right after the super constructor runs,
        // so it already exists when initView wires the send button to it. The main Looper means
        // every message, from the countdown thread or from the post, is handled on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 196625 and 196626 are sent by the countdown in this class; the other cases
            // handle replies to the post.
            switch (msg.what) {
                case 196625:
                    // Keeps the button disabled on every tick while the text shows the seconds
                    // left.
                    sendCodeBtn.setEnabled(false);
                    sendCodeBtn.setText("已发送("+String.valueOf(countTime)+")");
                    break;
                case 196626:
                    sendCodeBtn.setEnabled(true);
                    sendCodeBtn.setText("重新发送");
                    // Reset here so a later send starts again from 60.
                    countTime = 60;
                    break;
                case 196627:
                    Toast.makeText(mContext, "发送短信接口出错", Toast.LENGTH_LONG).show();
                    break;
                case 196630:
                    Toast.makeText(mContext, "验证身份成功", Toast.LENGTH_SHORT).show();
                    // Stops any countdown still running before this dialog closes and the next one
                    // opens.
                    isExit = true;
                    dismiss();
                    Bundle bundle = msg.getData();
                    // The user and session ids are read from the message's Bundle and handed to
                    // ModifyPwdDialog together with the listener.
                    ModifyPwdDialog modifyPwdDialog = new ModifyPwdDialog(mContext, bundle.getString("st_userId"), bundle.getString("st_sessionId"), mListener);
                    modifyPwdDialog.show();
                    break;
                case 196614:
                    // Shows the message object's text as it is. The countdown and button state are
                    // left unchanged.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Other codes are only logged. The button and the countdown carry on as
                    // before.
                    Log.d("TANG_DEBUG_INFO", "系统码"+msg.what);
                    break;
            }
        }

    };
}
