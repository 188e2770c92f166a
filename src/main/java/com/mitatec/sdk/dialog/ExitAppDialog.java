/*
 * Exit confirmation: a non-cancelable window with an exit button that ends the process and a
 * continue button that dismisses. An image, only for a logged-in user, shows UserFacilities with
 * the "game" argument. Only the single-argument constructor sets the layout and these handlers.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.utils.ResourceUtils;

public class ExitAppDialog extends Dialog{
	private Context mContext;
	private ImageView moreGameBtn;
	private Button continueBtn;
	private Button exitBtn;
	
	/**
	 * These two constructors only pass through to Dialog; mContext stays null and no layout or
	 * handlers are set.
	 */
	public ExitAppDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	protected ExitAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public ExitAppDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		mContext = context;
		
		setContentView(ResourceUtils.getLayoutId(mContext, "st_exit_app_dialog"));
		setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        
        initView();
	}

	private void initView() {
		exitBtn = findViewById(ResourceUtils.getId(mContext, "st_exit_bt"));
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Ends the whole process with status 0, not just this dialog.
				System.exit(0);
			}
		});
		
		continueBtn = findViewById(ResourceUtils.getId(mContext, "st_continue_bt"));
		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
        moreGameBtn = findViewById(ResourceUtils.getId(mContext, "st_more_game_IV"));
		moreGameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// For a logged-out user the tap does nothing; this dialog stays open in both
				// cases.
				if (MitaTecSDK.getLogged()) {
					UserFacilities userFacilities = new UserFacilities(mContext, "game");
					userFacilities.show();
				}
			}
		});
		
	}
}
