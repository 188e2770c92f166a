/*
 * Shows a gift-code dialog. Construction inflates the layout, wires the copy and close buttons,
 * and then posts the gift id with the SDK's current access and refresh tokens to the code
 * endpoint. The reply comes back as a Message on giftHandler, which runs on the main looper and
 * fills the code and how-to views from its Bundle. The copy button takes the code view's current
 * text, so pressing it before the reply arrives copies whatever text the layout shows. Back opens
 * the exit dialog instead of closing this one.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class GetGiftDialog extends Dialog {
    private Context mContext;
    private TextView code,title,howTo;
    private Button getBtn;
    private ImageView closeBtn;
    private String giftId;

    public GetGiftDialog(Context context,String id){
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mContext = context;
        this.giftId = id;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_get_gift_dialog"));
        // Not cancelable, so touching outside does not close the dialog; only the two buttons
        // dismiss it.
        setCancelable(false);
        Window window = getWindow();
        // Window size and background are set after setContentView, so the wrap-content layout sits
        // on a transparent frame instead of the theme's dialog background.
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();

    }

    private void initView(){
        code = findViewById(ResourceUtils.getId(mContext,"st_get_gift_code"));
        title = findViewById(ResourceUtils.getId(mContext,"st_get_gift_title_TV"));
        title.setText("游戏礼包码");
        howTo = findViewById(ResourceUtils.getId(mContext,"st_get_gift_howTo"));
        getBtn = findViewById(ResourceUtils.getId(mContext, "st_get_gift_btn"));
        getBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TANG_DEBUG_INFO","onClick:复制成功 ");
                copy(code.getText().toString(),mContext);
                dismiss();
                Toast.makeText(mContext,"复制成功,直接游戏里粘贴!",Toast.LENGTH_SHORT).show();
            }
        });
        closeBtn = findViewById(ResourceUtils.getId(mContext,"st_get_gift_close_IV"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The request is sent last, after every view is found, because the reply handler writes
        // into code and howTo.
        getData(giftId);
    }



    private void getData(String id){
        Map<String, String>params = new HashMap<>();
        params.put("id",id);
        params.put("accessToken",MitaTecSDK.getAccessToken());
        params.put("refreshToken",MitaTecSDK.getRefreshToken());
        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/get_code.asp",giftHandler);
    }

    /**
     * Bound to the main looper, so the view updates run on the UI thread whatever thread HttpUtils
     * replies from. Only a message whose what is 196643 is acted on; any other is ignored.
     */
    private Handler giftHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 196643:
                    Bundle bundle = msg.getData();
                    code.setText(bundle.getString("gift_code"));
                    // The how-to text is parsed as HTML, so markup in the reply is rendered rather
                    // than shown literally.
                    howTo.setText(Html.fromHtml(bundle.getString("gift_how_to")));
                    break;
            }
        }
    };

    private void copy(String data,Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置剪贴板的内容
        ClipData clipData = ClipData.newPlainText(null, data);
        // Replaces the current primary clip with an unlabelled plain-text clip holding the code.
        cmb.setPrimaryClip(clipData);
    }


    @Override
    public boolean onKeyDown( int keyCode,KeyEvent event){
        boolean returnValue;

        // Back on key-down opens ExitAppDialog and returns false without calling the base handler;
        // every other key goes to Dialog as usual.
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

            ExitAppDialog dialog = new ExitAppDialog(mContext);
            dialog.show();

            returnValue = false;
        }else {

            returnValue = super.onKeyDown( keyCode, event );
        }

        return returnValue;

    }
}
