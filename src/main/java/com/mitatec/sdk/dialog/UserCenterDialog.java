/*
 * Shows a non-cancelable user center dialog for the logged-in account. It displays the nickname,
 * username, avatar, phone-binding and ID-certification state and two coin balances, and each row
 * opens a follow-up dialog. The constructor loads the layout and sizes the window, then runs
 * initView to look up and wire the views, then starts the balance request. Account details are
 * read from MitaTecSDK.getUserData() once, while the dialog is built, and are not refreshed while
 * it stays open. Only the coin labels change later, when the server reply reaches the main-thread
 * handler.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LogoutListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.AsyncImageLoader;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：用户中心,整合各个用户管理功能到一起
 */


public class UserCenterDialog extends Dialog{

	private ImageView closeBtn, avatar;
	private TextView tangCoin, bTangCoin, uid, nickName, bindMobileTV, bindCardIdTV;
	private LinearLayout certification, mobile, rechargeTangCoin,
		rechargeDetail, modifyPwd, contactCs;
	private Button exitBtn;
	/**
	 * Used for resource id lookups and as the parent context of every dialog opened from here.
	 */
	private Context mContext;
	private Handler imageHandler;
	
	public UserCenterDialog(Context context) {
		super(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		mContext = context;
		setContentView(ResourceUtils.getLayoutId(mContext,
				"st_user_center_dialog"));
		setCancelable(false);

		Window window = this.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// initView must run first because the coin handler writes into tangCoin and bTangCoin,
		// which are only assigned there.
		initView();
		
		getTangCoinData();
	}
	
	private void getTangCoinData() {
		// Bound to the main looper, so its setText calls run on the UI thread whichever thread
		// HttpUtils posts the reply from.
		Handler coinHandler = new Handler(Looper.getMainLooper()) {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only a message with this what value updates the balances, and any other message
				// is ignored. If a bundle key is missing, getString returns null and the label
				// reads "通用:null".
				case 196649: {
					Bundle b = msg.getData();
					tangCoin.setText("通用:" + b.getString("tang_coin"));
					bTangCoin.setText("绑定:" + b.getString("bind_tang_coin"));
					break;
				}
				}
			}
		};
		
		// The request names the game by app id and the player by SDK username.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", MitaTecSDK.getAppId());
		params.put("uid", MitaTecSDK.getStUsername());
		
		HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/get_tangcoin.asp", coinHandler);
	}

	private void initView() {
		closeBtn = findViewById(ResourceUtils.getId(mContext, "st_uc_close_IV"));
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		avatar = findViewById(ResourceUtils.getId(mContext, "st_uc_avatar_IV"));
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// This dialog closes before UserFacilities opens with "gift", so the two never
				// show at once.
				UserFacilities uf = new UserFacilities(mContext, "gift");
				uf.show();
			}
		});
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		// The avatar is made visible only when a drawable arrives, so a failed or null load leaves
		// the view in its layout state.
		asyncImageLoader.loadDrawable(MitaTecSDK.getUserData().getAvatar(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if(imageDrawable != null) {
					avatar.setImageDrawable(imageDrawable);
					avatar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		bindMobileTV = findViewById(ResourceUtils.getId(mContext, "st_uc_mobile_TV"));
		// TextUtils.isEmpty treats null and "" the same, so a missing mobile shows 未绑定.
		if(TextUtils.isEmpty(MitaTecSDK.getUserData().getMobile())) {
			bindMobileTV.setText("未绑定");
		} else {
			bindMobileTV.setText("已绑定");
		}
		
		bindCardIdTV = findViewById(ResourceUtils.getId(mContext, "st_uc_certification_TV"));
		// The label gets a click handler only when the account has no card id at build time. Once
		// certified, it is plain text.
		if(TextUtils.isEmpty(MitaTecSDK.getUserData().getCardId())) {
			bindCardIdTV.setText("未认证");
			bindCardIdTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CertificationDialog sd = new CertificationDialog(mContext);
					sd.show();	
				}
			});
		} else {
			bindCardIdTV.setText("已认证");
		}
		
		tangCoin = findViewById(ResourceUtils.getId(mContext, "st_uc_tangCoin_TV"));
		bTangCoin = findViewById(ResourceUtils.getId(mContext, "st_uc_bind_tangCoin_TV"));
		
		nickName = findViewById(ResourceUtils.getId(mContext, "st_uc_nickname_TV"));
		nickName.setText(MitaTecSDK.getUserData().getNickname());
		uid = findViewById(ResourceUtils.getId(mContext, "st_uc_uid_TV"));
		uid.setText(MitaTecSDK.getUserData().getUserName());
		
		modifyPwd = findViewById(ResourceUtils.getId(mContext, "st_uc_modify_pwd_ll"));
		rechargeTangCoin = findViewById(ResourceUtils.getId(mContext, "st_uc_recharge_ll"));
		contactCs = findViewById(ResourceUtils.getId(mContext, "st_uc_contact_cs_ll"));
		rechargeDetail = findViewById(ResourceUtils.getId(mContext, "st_uc_recharge_detail_ll"));
	    certification = findViewById(ResourceUtils.getId(mContext, "st_uc_bind_cardId_ll"));
		mobile = findViewById(ResourceUtils.getId(mContext, "st_uc_bind_mobile_ll"));
		mobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(MitaTecSDK.getUserData().getMobile())) {
					
				}
			}
		});
		
		certification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the card id again at click time, so the row opens CertificationDialog
				// only while the account is still uncertified.
				if(TextUtils.isEmpty(MitaTecSDK.getUserData().getCardId())) {
					CertificationDialog sd = new CertificationDialog(mContext);
					sd.show();	
				}
			}
		});
		rechargeTangCoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonWebViewDialog sendGiftDlg = new CommonWebViewDialog(mContext, "https://www.sdk-vendor.example/h/pay.asp");
				sendGiftDlg.show();
			}
		});
		
		rechargeDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonWebViewDialog sendGiftDlg = new CommonWebViewDialog(mContext, "https://www.sdk-vendor.example/h/pay.asp");
				sendGiftDlg.show();
			}
		});
		
		modifyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog is not dismissed here. The username, session id and login listener
				// are carried through VerifyIdDialog to the password change step.
				VerifyIdDialog vd = new VerifyIdDialog(mContext, MitaTecSDK.getLoginListener(), MitaTecSDK.getUserData().getUserName(), MitaTecSDK.getUserData().getSessionId());
				vd.show();
			}
		});
		
		contactCs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes first so CustomerDialog replaces this dialog rather than stacking on it.
				dismiss();
				CustomerDialog cd = new CustomerDialog(mContext);
				cd.show();
			}
		});
		
		exitBtn = findViewById(ResourceUtils.getId(mContext, "st_uc_exit_btn"));
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout is requested before the dialog closes, with a new LogoutListener.
				MitaTecSDK.doLogout(new LogoutListener());
				dismiss();
			}
		});
	}
		
}
