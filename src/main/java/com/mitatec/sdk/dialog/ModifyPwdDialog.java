/*
 * Shows a non-cancelable dialog where the user types a new password twice and submits it together
 * with the user id and session id given to the constructor. initView wires the widgets: each field
 * shows its clear icon only while it holds text, each eye icon toggles masking, and the submit
 * button hides the keyboard and posts the form through HttpUtils. The reply comes back to a
 * main-looper handler. One message code closes this dialog and opens LoginDialog with the same
 * listener, another shows the error text from the message, and any other code hides the progress
 * bar and logs the code. The Back key opens ExitAppDialog instead of closing this dialog.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdDialog extends Dialog {

	private Context mContext;
	private EditText newPwd;
	private EditText reNewPwd;
	private ImageView newPwdDel;
	private ImageView reNewPwdDel;
	private ImageView newPwdFlag;
	private ImageView reNewPwdFlag;
	private ImageView closeBtn;
	private Button modifyBtn;
	/**
	 * Each flag starts false, matching a masked field; the eye-icon listener flips it and then
	 * applies the transformation and icon for the new value.
	 */
	private Boolean newPwdIsSelect = false;
	private Boolean reNewPwdIsSelect = false;
	private String mUserId;
	private String mSessionId;
	private ProgressBar progressBar;
	private LoginListener mListener;
	/**
	 * Bound to the main looper, so views can be touched and dialogs shown here whichever thread
	 * sends the reply.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 196613:
				Toast.makeText(mContext, "修改密码成功,请登录!", Toast.LENGTH_SHORT).show();
				dismiss();
				// Passing mListener on keeps the same login callback for the new login dialog.
				LoginDialog loginDialog = new LoginDialog(mContext, mListener);
				loginDialog.show();
				break;
			case 196614:
				String errorMsg = msg.obj.toString();
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				break;

			default:
				progressBar.setVisibility(View.GONE);
				Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
				break;
			}
		};
	};

	/**
	 * The layout is inflated and the listeners are wired inside the constructor, so the dialog is
	 * ready before show(); userId and sessionId are stored and sent unchanged with the request.
	 */
	public ModifyPwdDialog(Context context, String userId, String sessionId, LoginListener listener) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		mContext = context;
		mUserId = userId;
		mSessionId = sessionId;
		mListener = listener;
		setContentView(ResourceUtils.getLayoutId(mContext, "st_modify_pwd_dialog"));
		// Touching outside does not close the dialog; it closes only through the close icon or the
		// reply branch that opens the login dialog.
		setCancelable(false);
		Window window = this.getWindow();
		// WRAP_CONTENT plus a transparent window background lets the layout's own drawable set the
		// visible box instead of the theme frame.
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		initView();
	}

	/**
	 * Every view is looked up by name through ResourceUtils, so the layout must define all nine
	 * names before the listener calls below can work on them.
	 */
	private void initView() {

		newPwd = findViewById(ResourceUtils.getId(mContext, "st_newPwd_et"));
		reNewPwd = findViewById(ResourceUtils.getId(mContext, "st_rePwd_et"));
		newPwdDel = findViewById(ResourceUtils.getId(mContext, "st_delNewPwdIv"));
		reNewPwdDel = findViewById(ResourceUtils.getId(mContext, "st_delRePwdIv"));
		newPwdFlag = findViewById(ResourceUtils.getId(mContext, "st_displayNewPwdFlag"));
		reNewPwdFlag = findViewById(ResourceUtils.getId(mContext, "st_displayReNewPwdFlag"));
		closeBtn = findViewById(ResourceUtils.getId(mContext, "st_modifyPwd_close_IV"));
		modifyBtn = findViewById(ResourceUtils.getId(mContext, "st_modifyPwd"));
		progressBar = findViewById(ResourceUtils.getId(mContext, "st_modify_progressBar"));
		
		newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon follows the content: it is visible after any edit that leaves at
				// least one character and hidden once the field is empty.
				if (newPwd.getText().length()>0 && !newPwd.getText().equals("") && newPwd.getText() != null) {
					newPwdDel.setVisibility(View.VISIBLE);
				}else {
					newPwdDel.setVisibility(View.GONE);
				}
			}
		});
		
		newPwdDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the field fires the watcher above, which then hides this icon.
				newPwd.setText("");
			}
		});
		
		reNewPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (reNewPwd.getText().length()>0 && !reNewPwd.getText().equals("") && reNewPwd.getText() != null) {
					reNewPwdDel.setVisibility(View.VISIBLE);
				}else {
					reNewPwdDel.setVisibility(View.GONE);
				}
			}
		});
		
		reNewPwdDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reNewPwd.setText("");
			}
		});
		
		newPwdFlag.setOnClickListener(new View.OnClickListener() {
			//切换密码显示状态
			@Override
			public void onClick(View v) {
				// The toggle comes first so the branch below applies the new state; from the
				// initial false, the first tap gives true and shows the text in plain form.
				newPwdIsSelect = !newPwdIsSelect;
				if (newPwdIsSelect) {
					//选中则展示密码
					newPwdFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_display"));
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					//未选中则隐藏密码
					newPwdFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_hide"));
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				newPwd.setSelection(newPwd.getText().length());//将光标至于文字末尾
			}
		});
		
		reNewPwdFlag.setOnClickListener(new View.OnClickListener() {
			//切换密码显示状态
			@Override
			public void onClick(View v) {
				// Same toggle as the first field, but with its own flag, so the two fields are
				// shown or masked independently.
				reNewPwdIsSelect = !reNewPwdIsSelect;
				if (reNewPwdIsSelect) {
					//选中则展示密码
					reNewPwdFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_display"));
					reNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else {
					//未选中则隐藏密码
					reNewPwdFlag.setImageResource(ResourceUtils.getDrawableId(mContext, "st_pwd_hide"));
					reNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				reNewPwd.setSelection(reNewPwd.getText().length());//将光标至于文字末尾
			}
		});
		
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard of whichever view holds focus before the request starts.
				hideKeyboard();
				Map<String,String> params = new HashMap<>();
				// Both values are trimmed before sending, so "  abc " goes out as "abc"; whether
				// the two entries match is not checked here.
				params.put("reNewPwd", reNewPwd.getText().toString().trim());
				params.put("newPwd", newPwd.getText().toString().trim());
				params.put("userId", mUserId);
				params.put("sessionId", mSessionId);
				// The handler passed here receives the response messages that are handled at the
				// top of the class.
				HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/account.asp?action=modifyPwd", handler);
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
			
	}
	
	/**
	 * Does nothing when no view has focus, for example if neither field was tapped.
	 */
	private void hideKeyboard() {
		View v = getCurrentFocus();       
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
	
	// 监听Back健
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the key-down of Back is caught; it opens ExitAppDialog on top of this one and
		// returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitAppDialog dialog = new ExitAppDialog(mContext);
			dialog.show();
			result = false;
		} else {
			// Every other key, and the key-up of Back, goes to the default Dialog handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
