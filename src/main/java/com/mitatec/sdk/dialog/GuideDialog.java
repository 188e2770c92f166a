/*
 * Shows the privacy consent dialog, which must be answered before the SDK continues. Agreeing
 * records consent in preferences, tells MitaTecSDK, and opens PermissionDialog with the same login
 * and init listeners; disagreeing ends the process. The two agreement links open UserAgreement and
 * pass a type extra to pick the text. The context and listeners live in static fields, so each new
 * instance overwrites the values set by earlier ones.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.activity.UserAgreement;
import com.mitatec.sdk.listener.InitListener;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.utils.ResourceUtils;

/**
 * 协议条款展示dialog
 * 自定义手动显示和关闭
 *
 */
public class GuideDialog extends Dialog{
    /**
     * Static and set by every constructor, so the click handlers of any instance read the newest
     * context and listeners.
     */
    private static Context mContext;

    private static SharedPreferences mSharedPreferences;
    private static LoginListener mListener;
    private static InitListener mInitListener;

    private TextView guideInfo,registerAgreement,privateAgreement;
    private Button disagreeBtn,agreeBtn;

    /**
     * Rendered with Html.fromHtml. The &nbsp; pairs indent each paragraph and <br/> breaks the
     * lines.
     */
    String guideHtmlStr = "&nbsp;&nbsp;感谢您信任并使用云帆游戏产品<br/>" +
            "&nbsp;&nbsp;我们深知个人信息对您的重要性，我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。<br/>"+
            "&nbsp;&nbsp;鉴此，云帆信息技术有限公司（或简称“我们”）制定本隐私权政策并提醒您：<br/>" +
            "&nbsp;&nbsp;1、您在使用云帆游戏各项产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号.位置,交易等信息）<br/>"+
            "&nbsp;&nbsp;2、您可以对上述信息进行访问，更正删除以及撤回同意等。<br/>" +
            "&nbsp;&nbsp;3、未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。<br/>" +
            "&nbsp;&nbsp;4、未经监护人同意，我们不会收集使用14周岁以下（含）未成年人个人信息，且不会利用其信息推送新闻，时政信息，广告等定向推送活动。<br/>" ;



    public GuideDialog(Context context,LoginListener listener,InitListener initListener){
        super(context,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mContext = context;
        this.mListener = listener;
        this.mInitListener = initListener;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_guide_dialog"));
        // Not cancelable, so the dialog closes only through the agree button, or the process ends
        // through the disagree button.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();

    }

    private void initView(){
        guideInfo = findViewById(ResourceUtils.getId(mContext,"st_guideTv"));
        registerAgreement = findViewById(ResourceUtils.getId(mContext,"st_registerAgreement_tv"));
        privateAgreement = findViewById(ResourceUtils.getId(mContext,"st_privateAgreement_tv"));
        disagreeBtn = findViewById(ResourceUtils.getId(mContext,"st_disagree"));
        agreeBtn = findViewById(ResourceUtils.getId(mContext,"st_agree"));
        guideInfo.setText(Html.fromHtml(guideHtmlStr));
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出流程
                System.exit(0);

            }
        });
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order is: dismiss, then persist consent with commit, which is synchronous,
                // so the flag is stored before the next step runs. Then the in-memory flag is set
                // and the listeners are handed on to PermissionDialog.
                dismiss();
                // The preferences file and the key are both named isAgree; this handler only ever
                // writes true.
                mSharedPreferences = mContext.getSharedPreferences("isAgree", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("isAgree",true);
                editor.commit();
                MitaTecSDK.setAgree(true);
                PermissionDialog permissionDialog = new PermissionDialog(mContext,mListener,mInitListener);
                permissionDialog.show();
            }
        });


        registerAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,UserAgreement.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The register-agreement link sends type 0 and the private-agreement link sends
                // type 1, and both start the same activity.
                intent.putExtra("type",0);
                mContext.startActivity(intent);

            }
        });
        privateAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,UserAgreement.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("type",1);
                mContext.startActivity(intent);
            }
        });

    }


}
