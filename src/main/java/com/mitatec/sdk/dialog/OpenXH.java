/*
 * Shows a dialog that cannot be cancelled and, as soon as it is built, asks for the logged-in
 * user's sub-account list. The reply either shows a form to create one to ten sub accounts or
 * lists the main account and its sub accounts with switch buttons. Every request goes through
 * HttpUtils.post with xhHandler as the target, so the switch on msg.what is the one place that
 * handles list data, switch results, errors and upload replies. Only the list reply writes
 * xhListData, xh_father and current_userId, which XHAdapter and the main-account button then read.
 * A successful switch saves the new tokens, replaces MitaTecSDK's login state, closes the dialog
 * and may start a play-time alarm for minors.
 */
package com.mitatec.sdk.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.bean.UserBean;
import com.mitatec.sdk.listener.SwitchAccountListener;
import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.DateUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for listing, creating and switching to sub accounts of the logged-in main account. All
 * network replies come back to xhHandler on the main looper.
 */
public class OpenXH extends Dialog{

    /**
     * Sub-account rows, each a map read through its userId key; null until the first list reply,
     * so XHAdapter must not be attached before the data arrives.
     */
    private List<Map<String, String>> xhListData = null;
    private XHAdapter xhAdapter = new XHAdapter();
    /**
     * Main account id from the list reply; the main-account button passes it to switchAccount, and
     * it is null before the reply.
     */
    private String xh_father;
    /**
     * Id of the account in use according to the list reply; the row or main button whose id equals
     * it is shown disabled as current.
     */
    private String current_userId;

    private ProgressBar progressBar;
    private Context mContext;

    //创建小号界面
    private ScrollView createSV;
    private Button createBtn;
    private EditText xhNumber;
    private ImageView createClose;

    //小号列表界面
    private LinearLayout xhListSV;
    private ImageView xhListClose;
    private TextView zh_userId;
    private Button zh_btn;
    private TextView gotoSyb;
    private ListView xhListView;

    private SwitchAccountListener mListener;
    /**
     * Static, so every instance shares these; mSharedPreferences is pointed at a different
     * preferences file before each write.
     */
    private static AlarmManager alarmManager;
    private static SharedPreferences mSharedPreferences;

    private Handler xhHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what holds the reply code HttpUtils sends back; each case below reads
            // msg.getData() or msg.obj in the form its request produced.
            switch (msg.what) {
                case 196657:
                    progressBar.setVisibility(View.GONE);
                    Bundle bundle = msg.getData();
                    xhListData = (List<Map<String, String>>) bundle.getSerializable("st_xh_list_data");
                    xh_father = bundle.getString("st_xh_father");
                    current_userId = bundle.getString("st_xh_current");

                    // An empty list means there are no sub accounts yet, so the create form is
                    // shown instead and the main-account button is left as it was.
                    if(xhListData.size() == 0){
                        createSV.setVisibility(View.VISIBLE);
                        xhListSV.setVisibility(View.GONE);
                    }else {
                        createSV.setVisibility(View.GONE);
                        xhListSV.setVisibility(View.VISIBLE);
                        zh_userId.setText(xh_father);
                        // Example: father "a" with current "a" gives a disabled "当前" button, while
                        // father "a" with current "b" gives an enabled "切换" button.
                        if(xh_father.equals(current_userId)){
                            zh_btn.setEnabled(false);
                            zh_btn.setText("当前");
                        }else {
                            zh_btn.setEnabled(true);
                            zh_btn.setText("切换");
                        }

                        // The adapter is attached only after the fields above are set, so getCount
                        // never sees a null list; notifyDataSetChanged refreshes it when a later
                        // reply arrives.
                        xhAdapter.notifyDataSetChanged();
                        xhListView.setAdapter(xhAdapter);
                    }
                    break;
                case 196658:
                    Toast.makeText(mContext,"账号切换成功",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    // msg.obj carries the UserBean switched to; only its profile fields, session
                    // id and pi are copied for the listener, and the tokens stay out of
                    // OpenUserBean.
                    UserBean user = (UserBean) msg.obj;
                    OpenUserBean openUserBean = new OpenUserBean();
                    openUserBean.setOpenId(user.getOpenId());
                    openUserBean.setAge(user.getAge());
                    openUserBean.setAvatar(user.getAvatar());
                    openUserBean.setUserName(user.getUserName());
                    openUserBean.setNickname(user.getNickname());
                    openUserBean.setSessionId(user.getSessionId());
                    openUserBean.setPi(user.getPi());
                    //更新主账号按钮状态

                    if(user.getUserName().equals(user.getXhFather())){
                        zh_btn.setEnabled(false);
                        zh_btn.setText("当前");
                    }else {
                        zh_btn.setEnabled(true);
                        zh_btn.setText("切换");
                    }

                    // Each token goes to its own preferences file named after its key; commit
                    // writes synchronously, so both are stored before the listener runs.
                    mSharedPreferences = mContext.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor =mSharedPreferences.edit();
                    editor.putString("stAccessToken", user.getAccessToken());
                    editor.commit();

                    mSharedPreferences = mContext.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
                    editor =mSharedPreferences.edit();
                    editor.putString("stRefreshToken", user.getRefreshToken());
                    editor.commit();

                    // The listener is optional; with null the callback is skipped and the rest of
                    // the switch still runs.
                    if (mListener != null)
                        mListener.onSwitchSuccess(openUserBean);

                    // Global SDK state is replaced before any follow-up dialog or the floating
                    // view opens, so these see the switched account.
                    MitaTecSDK.setLogged(true);
                    MitaTecSDK.setAccessToken(user.getAccessToken());
                    MitaTecSDK.setRefreshToken(user.getRefreshToken());
                    MitaTecSDK.setStOpenid(user.getOpenId());
                    MitaTecSDK.setStUsername(user.getUserName());
                    MitaTecSDK.setUserData(user);
                    if (MitaTecSDK.getH5Game()) {
                        new H5GameWebViewDialog(mContext, MitaTecSDK.getAppId()).show();
                    }
                    if (MitaTecSDK.getAppId().equals("426840")) {
                        new CommonWebViewDialog(mContext, "https://www.sdk-host.example/h/index.asp?miniClient=1").show();
                    }
                    MitaTecSDK.showFloatingView();
                    // The dialog closes here, but this case keeps running: the anti-addiction
                    // checks and the behaviour upload below still happen, and the upload reply
                    // still reaches xhHandler.
                    dismiss();

                    // 检测防沉迷信息，未实名的试玩账号1小时后提示试玩结束，其余账号进行实名认证
                    if (TextUtils.isEmpty(user.getPi())) { //未实名
                        Log.d("TANG_DEBUG_INFO", "检测试玩: " + user.getUserName().substring(user.getUserName().length() - 3));
                        // The last three characters of the user name are compared, e.g. "abc@st"
                        // gives "@st"; such accounts without pi start the trial timer, and other
                        // accounts without pi get the certification dialog.
                        if (user.getUserName().substring(user.getUserName().length() - 3).equals("@st")) {
                            MitaTecSDK.startTrialHour(mContext);
                        }else {
                            new CertificationDialog(mContext).show();
                        }
                    } else {
                        MitaTecSDK.setPi(user.getPi());
                        // An empty age skips the minor rules; an age that is not numeric makes
                        // parseInt throw here.
                        if (!TextUtils.isEmpty(user.getAge()) && ((Integer.parseInt(user.getAge()) < 18))) { //未成年
                            String fcmString = "";
                            // Inside the forbidden hours only a notice is shown and no alarm is
                            // set; outside them the entry time is recorded and a time-out alarm is
                            // scheduled.
                            if (DateUtils.isForbidTime()) {
                                if (MitaTecSDK.getLogged()) {
                                    fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，<font color=red>每日22时至次日8时，网络游戏企业不得以任何形式为未成年人提供游戏服务。</font>亲，注意劳逸结合哦！";
                                    new MsgDialog(mContext,"系统提示", fcmString, 1).show();
                                }
                            } else {
                                // Stored as the user name, a pipe and the current epoch
                                // milliseconds, so a later reader can tell both who entered and
                                // when.
                                String gameEnterTime = MitaTecSDK.getStUsername() + "|" + System.currentTimeMillis();
                                mSharedPreferences = mContext.getSharedPreferences("stChildTimeRecord", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = mSharedPreferences.edit();
                                editor2.putString("stChildTimeRecord", gameEnterTime);
                                editor2.commit();
                                Long childAlarmTime = System.currentTimeMillis();
                                final int fcmType = MitaTecSDK.getFcm();
                                // fcmType 0 allows 90 minutes (90*60*1000 = 5,400,000 ms) and 1
                                // allows 180 minutes (10,800,000 ms); any other value leaves the
                                // text empty and the alarm at the current time, so it fires at
                                // once.
                                if (fcmType == 0) {
                                    fcmString = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，"+"<font color=red>非节假日每日累计不得超过1.5小时。您在线时长已经累计1.5小时</font>，请下线，注意劳逸结合！";
                                    childAlarmTime += 90 * 60 * 1000;// 1小时30分钟
                                } else if (fcmType == 1) {
                                    fcmString ="根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，网络游戏企业向未成年人提供游戏服务的时长，"+"<font color=red>法定节假日每日累计不得超过3小时。您在线时长已经累计3小时</font>，请下线，注意劳逸结合！";
                                    childAlarmTime += 180 * 60 * 1000;// 3小时
                                }

                                final String finalFcmString = fcmString;
                                final IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("MitaTecChildPlayTimeOut");
                                // The action matches the broadcast the alarm sends; when it fires,
                                // the notice is shown only if the SDK is still logged in.
                                BroadcastReceiver childBroadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if (MitaTecSDK.getLogged()) {
                                            MsgDialog msgDialog = new MsgDialog(mContext, "系统提示", finalFcmString, 2);
                                            msgDialog.show();
                                        }
                                    }
                                };
                                MitaTecSDK.registerChildReceiver(mContext, childBroadcastReceiver, intentFilter);
                                alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent2 = new Intent("MitaTecChildPlayTimeOut");
                                // Request code 0 and the fixed action give the same PendingIntent
                                // on every switch, so set replaces any alarm still pending from an
                                // earlier switch.
                                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent2, 0);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, childAlarmTime, pi); // 触发服务的起始时间
                            }
                        }
                    }

                    // 上传行为数据
                    long uploadTime = System.currentTimeMillis();
                    // sessionid is the md5 of the current milliseconds and ot is their first ten
                    // digits, e.g. 1234567890123 gives 1234567890; sign is the md5 of appid, the
                    // literal "11", the session id, openid, ot and the app key, joined in that
                    // order.
                    Map<String, String> bhParams = new HashMap<>();
                    bhParams.put("appid", MitaTecSDK.getAppId());
                    bhParams.put("bt", "1");
                    bhParams.put("sid", "1");
                    bhParams.put("openid", user.getOpenId());
                    bhParams.put("sessionid", CommonUtils.md5(String.valueOf(uploadTime)));
                    bhParams.put("ot", String.valueOf(uploadTime).substring(0,10));
                    bhParams.put("sign",CommonUtils.md5(MitaTecSDK.getAppId() + "11" + CommonUtils.md5(String.valueOf(uploadTime)) + user.getOpenId() + String.valueOf(uploadTime).substring(0,10) + MitaTecSDK.getAppKey()));
                    // The reply to this upload comes back to this same handler; code 196640 only
                    // logs it, and any other code goes to the default branch, which logs, hides
                    // the progress bar and enables the create button.
                    HttpUtils.post(bhParams,"https://www.sdk-portal.example/api/userbehavior.asp",xhHandler);
                    break;
                case 196614:
                    // Any error message's text is shown as-is, the progress bar is hidden and
                    // sub accounts can be created again.
                    Toast.makeText(mContext,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    createBtn.setEnabled(true);
                    break;
                case 196640:
                    Log.d("TANG_DEBUG_INFO", "防沉迷玩家数据上报成功");
                    break;
                // Any code without its own case counts as a finished request: it is logged and the
                // progress bar and create button are released for another try.
                default:
                    Log.d("TANG_DEBUG_INFO", "系统码：" + msg.what);
                    progressBar.setVisibility(View.GONE);
                    createBtn.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Sends the stored user name and current tokens; the progress bar stays visible until a reply
     * reaches the handler.
     */
    private void getXHData(){
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("userId", MitaTecSDK.getStUsername());
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());
        HttpUtils.post(params,"https://www.sdk-portal.example/sysdk/xh/personal.asp",xhHandler);
    }

    /**
     * The father sent comes from the stored UserBean, not from xh_father, so
     * MitaTecSDK.getUserData must be set before any switch; both the main-account button and each
     * row call this.
     */
    private void switchAccount(String bindUserId){
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("changedUserId", bindUserId);
        params.put("father", MitaTecSDK.getUserData().getXhFather());
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());
        HttpUtils.post(params,"https://www.sdk-portal.example/sysdk/xh/change_account.asp",xhHandler);
    }

    /**
     * number is already limited to 1 to 10 by the create button and is sent as a decimal string,
     * e.g. 3 becomes "3".
     */
    private void plCreateXh(int number){
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("xh_number",number+"");
        params.put("father", MitaTecSDK.getStUsername());
        params.put("accessToken", MitaTecSDK.getAccessToken());
        params.put("refreshToken", MitaTecSDK.getRefreshToken());
        HttpUtils.post(params, "https://www.sdk-portal.example/sysdk/xh/pl_xh.asp", xhHandler);
    }

    /**
     * The layout is set before initView so its findViewById calls resolve, and initView ends by
     * sending the list request, so building the dialog starts the request before show is called.
     */
    public OpenXH(Context context, SwitchAccountListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        mListener = listener;
        setContentView(ResourceUtils.getLayoutId(mContext,"st_open_xh_dialog"));
        // With the back key disabled, the dialog closes only through the close icons or after a
        // successful switch.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets only the layout's own background show around the
        // wrap-content content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    /**
     * Views are found by name through ResourceUtils rather than R constants, so renaming an id in
     * the layout needs the matching string here changed as well.
     */
    private void initView(){
        createSV = findViewById(ResourceUtils.getId(mContext,"st_create_xh_sv"));
        xhListSV = findViewById(ResourceUtils.getId(mContext,"st_xhList_sv"));

        //创建小号界面
        createClose = findViewById(ResourceUtils.getId(mContext,"st_creat_xh_close_IV"));
        createClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        xhNumber = findViewById(ResourceUtils.getId(mContext,"st_creat_xhNumber"));

        createBtn = findViewById(ResourceUtils.getId(mContext,"st_xh_create"));
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trial accounts, whose user name ends in "@st", are refused before the count is
                // checked.
                if(MitaTecSDK.getUserData().getUserName().substring(MitaTecSDK.getUserData().getUserName().length() - 3).equals("@st")){
                    Toast.makeText(mContext,"试玩账号创建不了小号，需要激活",Toast.LENGTH_SHORT).show();
                }else {
                    // Input must parse as an int from 1 to 10; the layout lets only up to two
                    // digits be typed, so the field always parses.
                    if (!TextUtils.isEmpty(xhNumber.getText()) && Integer.parseInt(xhNumber.getText().toString()) <= 10 && Integer.parseInt(xhNumber.getText().toString()) > 0){
                        // The button stays disabled while the request runs; a failed reply
                        // enables it again.
                        createBtn.setEnabled(false);
                        plCreateXh(Integer.parseInt(xhNumber.getText().toString()));
                    }else {
                        Toast.makeText(mContext,"输入10以内数字",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        //小号列表界面
        xhListClose = findViewById(ResourceUtils.getId(mContext,"st_xh_list_close_IV"));
        xhListClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gotoSyb = findViewById(ResourceUtils.getId(mContext,"st_goto_syb"));
        gotoSyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewDialog commonWebViewDialog = new CommonWebViewDialog(mContext,"https://m.sdk-host.example/a/html/426841.html");
                commonWebViewDialog.show();
            }
        });

        zh_userId =findViewById(ResourceUtils.getId(mContext,"st_zh_userId_tv"));

        zh_btn = findViewById(ResourceUtils.getId(mContext,"st_zh_btn"));
        zh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the main account.
                switchAccount(xh_father);
            }
        });

        xhListView = findViewById(ResourceUtils.getId(mContext,"st_xh_list_view"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_xh_progressBar"));
        // Runs last because getXHData shows progressBar, which must already be assigned.
        getXHData();
    }

    /**
     * Binds xhListData rows to list items and marks the row matching current_userId as current; it
     * reads the dialog's fields directly, so it always shows what the last list reply stored.
     */
    class XHAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return xhListData.size();
        }

        @Override
        public Object getItem(int position) {
            return xhListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;

            // A recycled view reuses the ViewHolder stored in its tag, so inflation and view
            // lookups happen once per row view.
            if(convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(ResourceUtils.getLayoutId(mContext, "st_xh_adapter"), parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            TextView xhUserId = viewHolder.getXhUserId();
            xhUserId.setText(xhListData.get(position).get("userId"));

            Button xhButton = viewHolder.getXhBtn();
            if(xhListData.get(position).get("userId").equals(current_userId)){
                xhButton.setText("当前");
                xhButton.setEnabled(false);
            }else {
                xhButton.setText("切换");
                xhButton.setEnabled(true);
            }
            // A fresh listener is set on every bind; otherwise a recycled button would keep the
            // listener for the row it showed before.
            xhButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read at click time, so a click uses whatever xhListData holds at
                    // that index when the button is pressed.
                    switchAccount(xhListData.get(position).get("userId"));
                }
            });

            return view;
        }


        /**
         * Caches the row's text view and button; each is looked up on first use and then kept for
         * as long as this row view is recycled.
         */
        class ViewHolder{
            private TextView xh_userId;
            private Button xh_btn;
            private final View view;


            public ViewHolder(View view) {
                this.view = view;
            }

            public TextView getXhUserId() {
                if(xh_userId == null){
                    xh_userId = view.findViewById(ResourceUtils.getId(mContext,"st_xh_userId"));
                }

                return xh_userId;
            }

            public Button getXhBtn() {
                if(xh_btn == null){
                    xh_btn = view.findViewById(ResourceUtils.getId(mContext,"st_xh_btn"));
                }
                return xh_btn;
            }
        }

    }
}
