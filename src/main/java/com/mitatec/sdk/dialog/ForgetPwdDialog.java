/*
 * Chooser dialog shown when a password is forgotten. Each of its three options dismisses it and
 * opens the matching recovery dialog: phone, customer service or card. The close button goes back
 * to LoginDialog unless the SDK reports a login. The context and listener are kept in static
 * fields, so every instance shares them and the latest constructor call wins. Each dialog opened
 * from here gets those shared values.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.utils.ResourceUtils;

public class ForgetPwdDialog extends Dialog{

    /**
     * Static, so creating a new ForgetPwdDialog replaces the context used by every instance,
     * including one already showing.
     */
    private static Context mContext;

    private ImageView closeBtn;
    private LinearLayout findPwdByPhone;
    private LinearLayout findPwdByCustomer;
    private LinearLayout findPwdByCard;

    /**
     * Static like mContext; the last listener given to any instance is the one passed on.
     */
    private static LoginListener mListener;

    public ForgetPwdDialog(Context context, LoginListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_forget_pwd_dialog"));
        // 点击背景dialog不会消失
        setCancelable(false);
        Window window = this.getWindow();
        // 宽高自适应内容
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_forget_close_IV")); // 关闭按钮
        findPwdByPhone = findViewById(ResourceUtils.getId(mContext, "st_findByPhone")); // 通过手机找回密码按钮
        findPwdByCustomer = findViewById(ResourceUtils.getId(mContext, "st_findByCustomer")); // 通过客服找回密码按钮
        findPwdByCard = findViewById(ResourceUtils.getId(mContext, "st_findByCardId")); // 通过身份证找回密码按钮

        // 关闭按钮
        closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Closes first, then reopens login only when the SDK reports no login.
                dismiss();
                if (!MitaTecSDK.getLogged()) {
                    LoginDialog loginDialog = new LoginDialog(mContext, mListener);
                    loginDialog.show();
                }
            }
        });

        // 手机找回
        findPwdByPhone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
                // The listener goes along so the phone dialog can reopen LoginDialog or pass it to
                // ModifyPwdDialog.
                FindByMobileDialog findByMobileDialog = new FindByMobileDialog(mContext, mListener);
                findByMobileDialog.show();
            }
        });

        // 客服找回
        findPwdByCustomer.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
                // CustomerDialog gets only the context; the listener is not passed on here.
                CustomerDialog customerDialog = new CustomerDialog(mContext);
                customerDialog.show();
            }
        });

        // 身份证找回
        findPwdByCard.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
                // The local variable hides the field of the same name inside this method; the new
                // dialog uses the card form constructor.
                FindPwdByCard findPwdByCard = new FindPwdByCard(mContext, mListener);
                findPwdByCard.show();
            }
        });
    }
}
