/*
 * Shows a non-cancelable message dialog whose title is plain text and whose content is rendered
 * from HTML, with behavior chosen by the type argument. Type 0 is a plain notice that its button
 * closes. Types 1 and 2 first post the same signed report built from the SDK's app id, open id and
 * app key. After that, the button ends the process for type 1, or closes the dialog and opens
 * BindAccountDialog with the SDK's login listener for type 2. Replies go to one static handler
 * that only logs.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class MsgDialog extends Dialog{
	
	TextView msgTitle;
	TextView msgContent;
	Button msgBtn;
	Context mContext;
	/**
	 * Static, so one handler serves every instance; it logs for a single message code and ignores
	 * all others, so the report's outcome never changes the dialog.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 196640:
				Log.d("TANG_DEBUG_INFO", "防沉迷玩家下线数据上报成功");
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * A type other than 0, 1 or 2 keeps the button text from the layout and makes the button do
	 * nothing when clicked.
	 */
	public MsgDialog(Context context, String title, String content, int type) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		mContext = context;
		setContentView(ResourceUtils.getLayoutId(mContext, "st_msg_dialog"));
		setCancelable(false);
		Window window = this.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		msgTitle = findViewById(ResourceUtils.getId(mContext, "st_msg_title_tv"));
		msgContent = findViewById(ResourceUtils.getId(mContext, "st_msg_content_tv"));
		msgBtn = findViewById(ResourceUtils.getId(mContext, "st_msg_btn"));
		msgTitle.setText(title);
		// The content goes through Html.fromHtml, so its tags are rendered rather than shown as
		// text.
		msgContent.setText(Html.fromHtml(content));
		if (type==0) {
			//默认弹框显示
			msgBtn.setText("确定");
		}else if (type==1) {
			//玩家下线退出游戏
			long uploadTime = System.currentTimeMillis();
			Map<String, String> params = new HashMap<>();
			params.put("appid", MitaTecSDK.getAppId());
			params.put("bt", "0");
			params.put("sid", "1");
			params.put("openid", MitaTecSDK.getStOpenid());
			// sessionid is the MD5 of the full millisecond count as a decimal string.
			params.put("sessionid", CommonUtils.md5(String.valueOf(uploadTime)));
			// The first ten digits of a 13-digit millisecond count are whole seconds, e.g.
			// 1234567890123 becomes "1234567890".
			params.put("ot", String.valueOf(uploadTime).substring(0, 10));
			// The sign is the MD5 of appid, the literal "01" (the bt and sid values joined), the
			// sessionid hash, openid, ot and the app key, in that order; the key goes into the
			// hash but is never sent itself.
			String bs = CommonUtils.md5(MitaTecSDK.getAppId() + "01" + CommonUtils.md5(String.valueOf(uploadTime))
					+ MitaTecSDK.getStOpenid() + String.valueOf(uploadTime).substring(0, 10) + MitaTecSDK.getAppKey());
			params.put("sign", bs);
			HttpUtils.post(params, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
			msgBtn.setText("退出游戏");
		}else if (type==2) {
			//上报玩家下线后进入实名注册
			long uploadTime = System.currentTimeMillis();
			Map<String, String> params = new HashMap<>();
			params.put("appid", MitaTecSDK.getAppId());
			params.put("bt", "0");
			params.put("sid", "1");
			params.put("openid", MitaTecSDK.getStOpenid());
			params.put("sessionid", CommonUtils.md5(String.valueOf(uploadTime)));
			params.put("ot", String.valueOf(uploadTime).substring(0, 10));
			String bs = CommonUtils.md5(MitaTecSDK.getAppId() + "01" + CommonUtils.md5(String.valueOf(uploadTime))
					+ MitaTecSDK.getStOpenid() + String.valueOf(uploadTime).substring(0, 10) + MitaTecSDK.getAppKey());
			params.put("sign", bs);
			HttpUtils.post(params, "https://www.sdk-portal.example/api/userbehavior.asp", handler);
			msgBtn.setText("实名注册");
		}
		
		
		msgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type==0) {
					dismiss();
				}else if (type==1) {
					// Ends the whole process at once, without dismissing the dialog first.
					System.exit(0);
				}else if (type==2) {
					// This dialog is dismissed first, and then the binding dialog is opened with
					// the listener held by the SDK.
					dismiss();
					BindAccountDialog dalog = new BindAccountDialog(mContext, MitaTecSDK.getLoginListener());
					dalog.show();
				}
				
			}
		});
	}

}
