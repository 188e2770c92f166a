/*
 * Customer-service dialog. On creation it shows a progress bar and calls HttpUtils with the
 * main-thread handler, and that handler's cases process the reply. When a list arrives the handler
 * stores it in csData, attaches CSAdapter and makes rows and row buttons call launchQQ; an error
 * text is shown as a toast. Two buttons open CommonWebViewDialog pages for the user's own
 * questions and for posting one, only when the SDK reports a login, and this dialog closes either
 * way. Closing it while logged out shows LoginDialog.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.AsyncImageLoader;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

/**
 * 客服中心
 * 客服的数据加载
 */
public class CustomerDialog extends Dialog {

    Context mContext;
    private static SharedPreferences mSharedPreferences;
    private Button myIssue;
    private Button postIssue;
    private ListView csList;
    private ImageView closeBtn;
    private ProgressBar progressBar;
    private CSAdapter adapter;
    /**
     * Null until the first list message; CSAdapter reads it directly, so the list gets the adapter
     * only in the handler after this is set.
     */
    private List<Map<String, String>> csData = null;
    /**
     * Bound to the main looper, so the cases below can touch views from whatever thread sends the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				// List message: obj is cast to a list of string maps whose rows are read by the
				// keys iconUrl, toolType, nickname and qq.
				case 196631:
					progressBar.setVisibility(View.GONE);
					csData = null;
	                csData = (List<Map<String, String>>) msg.obj;
	                // setAdapter makes the list query getCount itself, so rows appear even though
	                // the notify comes first. Each list message sets a new item listener,
	                // replacing the earlier one.
	                adapter.notifyDataSetChanged();
	                csList.setAdapter(adapter);
	                csList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    	launchQQ(csData.get(position).get("qq")); //根据QQ号拉起QQ
	                    }
	                });
					break;
				// Error message: obj's text becomes a short toast.
				case 196614:
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
					break;
				// Any other code is only logged; every case hides the progress bar, so any reply
				// ends the loading state.
				default:
					Log.d("TANG_DEBUG_INFO", "系统码" + msg.what);
					progressBar.setVisibility(View.GONE);
					break;
			}
        }
    };

    public CustomerDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_customer_dialog"));
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    /**
     * Shows the progress bar before the request; each handler case hides it again.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        HttpUtils.get(null, "https://www.sdk-portal.example/sysdk/get_cs_list.asp", handler);
    }

    private void initView() {
    	adapter = new CSAdapter();
        csList = findViewById(ResourceUtils.getId(mContext, "st_cs_list"));
        myIssue = findViewById(ResourceUtils.getId(mContext, "st_my_issue"));
        myIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at click time, not when this dialog was built. Both branches
                // dismiss this dialog; only the logged-in one opens the page, whose dialog reads
                // the tokens as it is built.
                if (MitaTecSDK.getLogged()) {
                    CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.gameportal.example/h/msg.asp?action=qa_my");
                    commonWebViewDialog.show();
                    dismiss();
                }else {
                	Toast.makeText(mContext, "请先登录之后查看", Toast.LENGTH_SHORT).show();
                	dismiss();
                }
            }
        });

        postIssue = findViewById(ResourceUtils.getId(mContext, "st_post_issue"));
        postIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the button above, with the page for posting a new question.
                if (MitaTecSDK.getLogged()) {
                    CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext, "https://www.gameportal.example/h/msg.asp?action=qa_post");
                    commonWebViewDialog.show();
                    dismiss();
                }else {
                	Toast.makeText(mContext, "请先登录之后反馈问题", Toast.LENGTH_SHORT).show();
                	dismiss();
                }
            }
        });
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_customer_close_IV"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_cs_progressbar"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then for a logged-out user shows LoginDialog with the SDK's
                // stored login listener.
                dismiss();
                if (!MitaTecSDK.getLogged()) {
                    LoginDialog dialog = new LoginDialog(mContext, MitaTecSDK.getLoginListener());
                    dialog.show();
                }
            }
        });
        // Runs last because getData shows progressBar, which is found just above.
        getData(); //获取客服Data
    }

    /**
     * Checks by package name that the app is installed, else shows a toast. Otherwise it builds
     * the chat URI with the number as uin, so 12345 gives uin=12345&version=1, and opens it with
     * ACTION_VIEW. A null number is inserted as the text null.
     */
    public void launchQQ(String qqNumber) {
        if (!CommonUtils.checkAppInstalled(mContext, "com.tencent.mobileqq")) {
            Toast.makeText(mContext, "您尚未安装QQ", Toast.LENGTH_LONG).show();
        } else {
            String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ));
            mContext.startActivity(intent);
        }
    }

	/**
	 * As in CommonWebViewDialog: back shows ExitAppDialog and returns false instead of closing
	 * this dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
	    	exitAppDialog.show();
	    } else {
	    	b = super.onKeyDown(keyCode, event);
	    }
		return b;
	}
	
	/**
	 * Reads csData directly for count, items and rows; getItemId is just the position.
	 */
	class CSAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return csData.size();
		}

		@Override
		public Object getItem(int position) {
			return csData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Row views are recycled: a new view gets a ViewHolder stored as its tag, and a reused
			// view gets its holder back from the tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(ResourceUtils.getLayoutId(
		                mContext, "st_customer_adapter"), parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			Log.d("TANG_DEBUG_INFO", "getView: ");
			final ImageView csAvatar = holder.getCsAvatar();
			if (csAvatar != null) {
				csAvatar.setVisibility(View.INVISIBLE);
				// 行被复用时只显示当前行的头像
				csAvatar.setTag(csData.get(position).get("iconUrl"));
			}
			// A new loader per bind. The callback sets the image only if the avatar's tag still
			// equals the loaded URL, so a late image is dropped. Example: row 0 starts loading A,
			// the view is reused for row 5 with tag B, and A's result is ignored.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			asyncImageLoader.loadDrawable(csData.get(position).get("iconUrl"), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null && imageUrl.equals(csAvatar.getTag())) {
						csAvatar.setImageDrawable(imageDrawable);
						csAvatar.setVisibility(View.VISIBLE);
					}
				}
			});

			final ImageView imIcon = holder.getImIcon();
			// toolType "0" picks the first icon resource; any other value picks the second.
			if (csData.get(position).get("toolType").equals("0")) {
				imIcon.setImageResource(ResourceUtils.getDrawableId(
			               mContext, "st_qq"));
			} else {
				imIcon.setImageResource(ResourceUtils.getDrawableId(
			               mContext, "st_weixin"));
			}

			final TextView csName = holder.getCsName();
			csName.setText(csData.get(position).get("nickname"));

			final TextView csNumber = holder.getCsNumber();
			// The qq field is both the shown number and what the row click and the button pass to
			// launchQQ.
			csNumber.setText(csData.get(position).get("qq"));

			final Button csBtn = holder.getCsBtn();
			// A new listener is set on every bind, replacing the reused view's old one, so the
			// button uses the position being bound now.
			csBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchQQ(csData.get(position).get("qq")); //根据QQ号拉起QQ
				}
			});
			return view;
		}

		/**
		 * Looks each child up once by findViewById on the row view and keeps it, so a recycled row
		 * skips the lookups.
		 */
		class ViewHolder {
			private final View view;

			public ViewHolder(View view) {
				this.view = view;
			}

			private ImageView csAvatar;
			private ImageView imIcon;
			private TextView csName;
			private TextView csNumber; 
			private Button csBtn;
			
			public ImageView getCsAvatar() {
				if(csAvatar == null) {
					csAvatar =  view.findViewById(ResourceUtils.getId(mContext, "st_cs_avatar"));
				}
				return csAvatar;
			}
			
			public ImageView getImIcon() {
				if(imIcon == null) {
					imIcon =  view.findViewById(ResourceUtils.getId(mContext, "st_cs_im_icon"));
				}
				return imIcon;
			}

			public TextView getCsName() {
				if(csName == null) {
					csName =  view.findViewById(ResourceUtils.getId(mContext, "st_cs_name"));
				}
				return csName;
			}

			public TextView getCsNumber() {
				if(csNumber == null) {
					csNumber =  view.findViewById(ResourceUtils.getId(mContext, "st_cs_number"));
				}
				return csNumber;
			}

			public Button getCsBtn() {
				if(csBtn == null) {
					csBtn =  view.findViewById(ResourceUtils.getId(mContext, "st_cs_btn"));
				}
				return csBtn;
			}
		}
	}
}
