/*
 * Shows a non-cancelable notice about device permissions with a single button. The button
 * dismisses the notice, opens a LoginDialog when a login listener was given, reports init success
 * when an init listener was given, and then on Android 6.0 and later asks for storage-read and
 * install-package permissions through the activity that MitaTecSDK.getContext() returns.
 */
package com.mitatec.sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.InitListener;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.utils.ResourceUtils;

/**
 * Android 6 权限请求类
 */
public class PermissionDialog extends Dialog {

    private Context mContext;
    private ImageView installIV, storageIV;
    private TextView permissionTip, permissionOk;
    private LoginListener loginListener;
    private InitListener initListener;

    public PermissionDialog(Context context, LoginListener mLoginListener, InitListener mInitListener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        loginListener = mLoginListener;
        initListener = mInitListener;
        // 设置布局
        setContentView(ResourceUtils.getLayoutId(mContext, "st_permission_dialog"));
        // 设置点击外部是否可以消失
        setCancelable(false);
        Window window = getWindow();
        // Wrap-content sizing lets the layout set the dialog size.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //调整dailog背景大小
        window.setBackgroundDrawableResource(android.R.color.transparent);

        initView();
    }

    private void initView() {

        installIV = findViewById(ResourceUtils.getId(mContext, "st_permission_install_IV"));
        storageIV = findViewById(ResourceUtils.getId(mContext, "st_permission_storage_IV"));
        // Both permission icons are always shown.
        installIV.setVisibility(View.VISIBLE);
        storageIV.setVisibility(View.VISIBLE);

        permissionTip = findViewById(ResourceUtils.getId(mContext, "st_permission_tip"));
        String tipHtmlStr = "\n\n\u4e3a\u4e86\u5411\u60a8\u63d0\u4f9b\u4f18\u8d28\u7684\u670d\u52a1\uff0c\u6211\u4eec\u9700\u8981\u8c03\u7528\u60a8\u7684<b>\u4ee5\u4e0b\u91cd\u8981\u8bbe\u5907\u6743\u9650</b>\uff0c\u7cfb\u7edf\u5c06\u5f39\u7a97\u63d0\u793a\uff0c\u5efa\u8bae\u60a8\u5141\u8bb8\u6211\u4eec\u83b7\u53d6\u76f8\u5173\u6743\u9650\u3002";
        // Html.fromHtml renders the bold tag; the leading newlines are treated as plain whitespace
        // in HTML, not as line breaks.
        permissionTip.setText(Html.fromHtml(tipHtmlStr));

        permissionOk = findViewById(ResourceUtils.getId(mContext, "st_permission_ok"));
        permissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                // The two listeners are checked separately, so either, both or neither may run,
                // and the login dialog opens before the permission request starts.
                if (loginListener != null) {
                    LoginDialog dialog = new LoginDialog(mContext, loginListener);
                    dialog.show();
                }
                if (initListener != null) {
                    initListener.onSuccess("\u521d\u59cb\u5316\u6210\u529f");
                }
                //权限请求具体逻辑
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The cast needs the SDK context to be an Activity; the results come back to
                    // that activity's onRequestPermissionsResult with request code 4131.
                    Activity activity = (Activity) MitaTecSDK.getContext();
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};
                    ActivityCompat.requestPermissions(activity, permissions, 4131);
                }
            }
        });
    }
}
