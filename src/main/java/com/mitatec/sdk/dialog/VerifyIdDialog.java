/*
 * Asks the player for the last six characters of the account's ID card before allowing a password
 * change. The entry is compared with the card id held in MitaTecSDK.getUserData(), with no network
 * call. On a match, the user id, session id and login listener are handed to ModifyPwdDialog. The
 * dialog is not cancelable: the close icon returns to LoginDialog when no one is logged in, and
 * the back key opens ExitAppDialog.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.utils.ResourceUtils;

public class VerifyIdDialog extends Dialog {
	private TextView verifyTitle;
	private ImageView closeDialog, delId;
	private EditText verify_num;
	private Button verifyBtn;
	private Context mContext;
	private String descHtmlStr;
	/**
	 * Not read here except to be passed on to ModifyPwdDialog, or to LoginDialog in the listener's
	 * case.
	 */
	private String mUserId, mSessionId;
	private LoginListener mListener;
	
	public VerifyIdDialog(Context context,LoginListener loginListener,String userId,String sessionId) {
		super(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		mContext=context;
		mListener=loginListener;
		mUserId=userId;
		mSessionId=sessionId;
		// Rendered through Html.fromHtml, so the font tags color parts of the notice red.
		descHtmlStr = "<font color=red>实名验证说明：</font><br>"
				+ "为了保证您的帐号安全,<font color=red>需要验证是否是玩家本人</font>，"
				+ "请输入身份证后六位";
		setContentView(ResourceUtils.getLayoutId(mContext,
				"st_verifyid_dialog"));
		setCancelable(false);

		Window window = this.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		initView();
	}

	private void initView() {
		verifyTitle = findViewById(ResourceUtils.getId(mContext, "st_verify_tv"));
		closeDialog = findViewById(ResourceUtils.getId(mContext, "st_verify_close_IV"));
		delId = findViewById(ResourceUtils.getId(mContext, "st_verifyDel"));
		verifyBtn = findViewById(ResourceUtils.getId(mContext, "st_verifyId"));
		verify_num = findViewById(ResourceUtils.getId(mContext, "st_verify_num"));

		verifyTitle.setText(Html.fromHtml(descHtmlStr));

		verify_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty entry shows the clear icon, and an empty field hides it.
				if (verify_num.getText().length() > 0
						&& !verify_num.getText().equals("")
						&& verify_num.getText() != null) {
					delId.setVisibility(View.VISIBLE);
				} else {
					delId.setVisibility(View.GONE);
				}

			}
		});

		delId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides delId again.
				verify_num.setText("");
			}
		});

		closeDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before dismissing, while the dialog can still report its
				// focused view.
				hideKeyboard();
				dismiss();
				// Closing without a logged-in session sends the player back to the login dialog.
				if(!MitaTecSDK.getLogged()){
					LoginDialog logDlg = new LoginDialog(mContext,mListener);
					logDlg.show();	
				}
				
			}
		});
		
		verifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 身份证后六位与当前账号的身份证号一致才可修改密码
				String cardId = MitaTecSDK.getUserData().getCardId();
				// A null or short card id always fails. Otherwise, for a card id ending "12345X",
				// an entry of " 12345x " passes after trim, because equalsIgnoreCase ignores case.
				if (cardId == null || cardId.length() < 6 || !cardId.substring(cardId.length() - 6).equalsIgnoreCase(verify_num.getText().toString().trim())) {
					Toast.makeText(mContext, "身份证后六位不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// Closed before ModifyPwdDialog opens, so only the password dialog remains.
				dismiss();
				ModifyPwdDialog modify = new ModifyPwdDialog(mContext,mUserId,mSessionId,mListener);
				modify.show();	
			}
		});
	}
	
	 private void hideKeyboard() {
		 View view = getCurrentFocus(); 

         // With no focused view there is no window token to pass, so nothing is hidden.
         if (view != null) { 

            InputMethodManager imm = 
                 
				(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

             imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

         } 
	 }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A back key press opens ExitAppDialog instead of reaching super.onKeyDown. All other keys
    	// keep their default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitAppDialog exitDlg = new ExitAppDialog(mContext);
			exitDlg.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
