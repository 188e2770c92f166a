/*
 * Dialog for recovering a password with a user id and the first six digits of an identity card
 * number. The next button posts both values, and the main-looper Handler field gets the reply. On
 * success it closes this dialog and opens ModifyPwdDialog with the returned user and session ids.
 * Otherwise it shows or logs the code, hides the progress bar and enables the button again. Each
 * field has a clear icon that shows only while the field has text. The close button goes back to
 * LoginDialog when the SDK reports no login.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class FindPwdByCard extends Dialog {

    /**
     * Set only by the LoginListener constructor; used for resources, toasts and the next dialogs.
     */
    private Context mContext;

    private ImageView closeBtn;
    private ImageView delUserIdBtn;
    private ImageView delCardIdBtn;
    private EditText userId;
    private EditText cardLeftSixNum;
    private Button nextBtn;
    private ProgressBar progressBar;

    /**
     * Not called here; passed on to LoginDialog or ModifyPwdDialog.
     */
    private LoginListener mListener;

    /**
     * Calls only the base constructor: no layout is set and initView does not run, so the fields
     * below stay unset.
     */
    public FindPwdByCard(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Like the theme constructor, this sets no layout and runs no initView.
     */
    protected FindPwdByCard(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The constructor ForgetPwdDialog uses; it builds the full form.
     */
    public FindPwdByCard(Context context, LoginListener loginListener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = loginListener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_findpwd_by_idcard_dialog"));
        // 点击背景dialog不会消失
        setCancelable(false);
        Window window = this.getWindow();
        // 宽高自适应内容
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Runs after setContentView so that the view lookups find the inflated layout.
        initView();
    }

    private void initView(){
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_close_IV"));
        delUserIdBtn = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_userIdDel_IV"));
        delCardIdBtn = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_ID_Del"));
        userId = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_userId_ET"));
        cardLeftSixNum = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_ID"));
        nextBtn = findViewById(ResourceUtils.getId(mContext, "st_findByCardId_next"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_findBy_progressBar"));

        // android 监听EditText 文字变化
        userId.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The user id clear icon shows only while that field has text.
                if (userId.getText().length() > 0 && !userId.getText().equals("")
                        && userId.getText() != null) {
                    delUserIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delUserIdBtn.setVisibility(View.GONE);
                }
            }
        });

        // 清除
        delUserIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires the watcher above, which hides this icon again.
                userId.setText("");
            }
        });

        // android 监听EditText 文字变化
        cardLeftSixNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Same rule for the card digits field: its clear icon shows only while it has
                // text.
                if (cardLeftSixNum.getText().length() > 0 && !cardLeftSixNum.getText().equals("")
                        && cardLeftSixNum.getText() != null) {
                    delCardIdBtn.setVisibility(View.VISIBLE);
                } else {
                    delCardIdBtn.setVisibility(View.GONE);
                }
            }
        });

        // 清除
        delCardIdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardLeftSixNum.setText("");
            }
        });

        // 取回密码
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch of the handler hides this bar again, and a failure enables the
                // button again. The inputs are sent only trimmed, with no check on this side.
                progressBar.setVisibility(View.VISIBLE);
                nextBtn.setEnabled(false);
                // Parameter names are the keys the server receives: userId and leftCardId.
                Map<String, String> params = new HashMap<>();
                // 用户名
                params.put("userId", userId.getText().toString().trim());
                // 身份证号前六位
                params.put("leftCardId", cardLeftSixNum.getText().toString().trim());

                // Handing over the handler field is what later hides the progress bar and enables
                // the button again.
                HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=verifyCard", handler);
            }
        });

        // 关闭按钮
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows LoginDialog first and then closes this one; when a login exists it only
                // closes.
                if (!MitaTecSDK.getLogged()) {
                    LoginDialog loginDialog = new LoginDialog(mContext, mListener);
                    loginDialog.show();
                }
                dismiss();
            }
        });
    }

    /**
     * 更新 UI 操作 Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread because the Handler is bound to the main Looper, so it may
            // touch the views directly.
            super.handleMessage(msg);
            switch (msg.what) {
                case 196630:
                    Toast.makeText(mContext, "验证身份成功", Toast.LENGTH_SHORT).show();
                    // The button is not enabled again on success, because the dialog closes right
                    // after.
                    progressBar.setVisibility(View.GONE);
                    dismiss();
                    Bundle bundle = msg.getData();
                    // The ids come from the message Bundle, and the listener is passed on so the
                    // next dialog can report to the same caller.
                    ModifyPwdDialog modifyPwdDialog = new ModifyPwdDialog(mContext, bundle.getString("st_userId"), bundle.getString("st_sessionId"), mListener);
                    modifyPwdDialog.show();
                    break;
                case 196614:
                    // The message object's text is shown as it is, and the form is then made
                    // usable again.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nextBtn.setEnabled(true);
                    break;
                default:
                    // Any other code is logged and still hides the progress bar and enables the
                    // button, so the form can be submitted again.
                    Log.d("TANG_DEBUG_INFO", "系统码"+msg.what);
                    progressBar.setVisibility(View.GONE);
                    nextBtn.setEnabled(true);
                    break;
            }
        }

    };
}
