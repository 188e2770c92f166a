/*
 * Dialog that loads one coupon by id and shows its title, code, minimum payment, VIP limit and a
 * value and usage hint that depend on the coupon type. The constructor builds the views first and
 * then calls getData. That posts the id with the SDK's access and refresh tokens, handing over a
 * local main-looper Handler. The Handler fills the views when the reply code is 196656. The use
 * button closes this dialog and opens the pay page in CommonWebViewDialog; cancel only closes it.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class GetCouponDialog extends Dialog {

    /**
     * Used for resource lookups, the CommonWebViewDialog and the ExitAppDialog.
     */
    private Context mContext;

    private ImageView closeBtn;
    private TextView couponTitle;
    private TextView couponCode;
    private TextView rebatePercent;
    private TextView minPay;
    private TextView howTo;
    private Button useBtn;
    private Button cancelBtn;

    public GetCouponDialog(Context context, String id) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_get_coupon_dialog"));
        // 点击背景dialog不会消失
        setCancelable(false);
        Window window = this.getWindow();
        // 宽高自适应内容
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Views must be found before getData runs, since its handler writes into them.
        initView(); // 初始化view
        getData(id);// 数据
    }

    /**
     * 获取数据
     * @param id 卡券ID
     */
    private void getData(String id) {
        // A local Handler on the main Looper, so the reply updates the views on the UI thread. Any
        // code other than 196656 is ignored and leaves the views as laid out.
        Handler CouponHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 196656:
                        Bundle bundle = msg.getData();
                        couponCode.setText(bundle.getString("st_coupon_code"));
                        couponTitle.setText(bundle.getString("st_coupon_title"));
                        // Minimum payment and VIP limit share one TextView, both taken as strings
                        // from the Bundle.
                        minPay.setText("起充金额：" + bundle.getString("st_coupon_min_pay") + " VIP等级限制:" + bundle.getString("st_coupon_vip"));
                        // The type string picks the text: "0" shows the value as a percent rebate,
                        // "1" as an amount in 元, and "2" as a discount. Any other value leaves the
                        // rebate and usage views unchanged.
                        switch (bundle.getString("st_coupon_type")) {
                            case "0": // 优惠券
                                rebatePercent.setText("优惠券充值返利:" + bundle.getString("st_coupon_rebate_percent") + "%");
                                howTo.setText("充值中心优惠券那一栏选择对应优惠券");
                                break;
                            case "1": // 代金券
                                rebatePercent.setText("代金券可抵金额：" + bundle.getString("st_coupon_rebate_percent") + "元");
                                howTo.setText("选择代金券之后自动抵扣相应金额");
                                break;
                            case "2": // 折扣券
                                // The value is parsed as a float and multiplied by 10. For
                                // example, "0.5" gives 5.0 and shows "折扣券可抵金额：5.0折".
                                rebatePercent.setText("折扣券可抵金额：" + Float.parseFloat(bundle.getString("st_coupon_rebate_percent")) * 10 + "折");
                                howTo.setText("充值中心选择折扣券之后自动打折");
                                break;
                        }
                        break;
                }
            }

        };

        Map<String, String> params = new HashMap<>();
        // 卡券ID
        params.put("couponId", id);
        // Both tokens are read from the SDK when the request is built, so they reflect the login
        // state at the time the dialog is opened.
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());

        // Nothing is shown until the reply arrives; the views keep their layout text until then.
        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/get_coupon.asp", CouponHandler);
    }

    /**
     * 初始化View
     */
    private void initView() {
        couponTitle = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_title_TV"));
        couponCode = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_code"));
        rebatePercent = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_rebate"));
        minPay = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_min_cash"));
        howTo = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_howTo"));
        useBtn = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_use_btn"));
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closes the coupon dialog before opening the pay page, so only the web view
                // dialog stays on screen.
                CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.sdk-host.example/h/pay.asp");
                commonWebViewDialog.show();
            }
        });
        cancelBtn = findViewById(ResourceUtils.getId(mContext, "st_get_coupon_cancel_btn"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without any request; the coupon was already loaded in getData.
                dismiss();
            }
        });
    }

    /**
     * 重写back事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down opens ExitAppDialog and skips the base handling, so back alone does not
        // close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
            exitAppDialog.show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
