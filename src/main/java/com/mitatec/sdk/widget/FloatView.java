/*
 * A floating icon added through the window manager as an application window in the top-left
 * corner. Tapping it opens a two-item list: the first item opens the user centre dialog, and the
 * second opens OpenXH with the SDK's switch listener. show and hide check whether the view already
 * has a parent, so repeated calls add or remove it at most once.
 */
package com.mitatec.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.dialog.OpenXH;
import com.mitatec.sdk.dialog.UserCenterDialog;
import com.mitatec.sdk.utils.ResourceUtils;

/**
 * 游戏画面上的悬浮按钮，点击后可进入用户中心或小号管理
 */
public class FloatView extends ImageView {

    private final Context mContext;
    private final WindowManager windowManager;

    public FloatView(Context context) {
        super(context);
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setImageResource(ResourceUtils.getDrawableId(context, "st_float_icon"));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"用户中心", "小号管理"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped item, 0 for "用户中心".
                                if (which == 0) {
                                    new UserCenterDialog(mContext).show();
                                } else {
                                    new OpenXH(mContext, MitaTecSDK.getSwitchListener()).show();
                                }
                            }
                        }).show();
            }
        });
    }

    public void show() {
        // A parent means the view is already in the window, so a second show is ignored instead of
        // adding it twice.
        if (getParent() == null) {
            // TYPE_APPLICATION ties the window to the token of the activity's window;
            // FLAG_NOT_FOCUSABLE leaves key input to the game window underneath.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With no x or y set, this places the icon at the top-left corner.
            lp.gravity = Gravity.START | Gravity.TOP;
            windowManager.addView(this, lp);
        }
    }

    public void hide() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }
}
