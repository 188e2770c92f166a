/*
 * Runs a payment through the channel SDK and reports the outcome to QuickSDK's pay notifier. pay
 * stores the channel order id and the order, sets atPay, and calls doPay with a listener that
 * routes cancel, failure and success to payCanceled, payFailed and paySuccessed. Those handlers
 * read the stored fields, so they always refer to the most recent pay call. ActivityAdapter clears
 * atPay on resume, and charge and getPayParams do nothing.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.PayListener;

public class PayAdapter implements IPayAdapter {
	private String tag;
	/**
	 * True from just before doPay until ActivityAdapter.onResume or a thrown exception resets it.
	 */
	private boolean atPay;
	/**
	 * May be null or empty; getOrderId then falls back to the CP order id.
	 */
	private String channelOrderId;
	/**
	 * Holds the order from the latest pay call; the notify methods read it after the SDK answers.
	 */
	private OrderInfo orderInfo;

	private static class AdapterHolder {
		static PayAdapter instance = new PayAdapter();
	}

	public static PayAdapter getInstance() {
		return AdapterHolder.instance;
	}
	
	public PayAdapter() {
		this.tag = ActivityAdapter.tag;
	}
	
	/**
	 * 是否正在支付
	 */
	public boolean isAtPay() {
		return this.atPay;
	}
	
	/**
	 * 设置正在支付
	 */
	public void setAtPay(boolean pay) {
		this.atPay = pay;
	}

	@Override
	public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
		
	}

	@Override
	public void pay(Activity activity, String channelOrderID, String channelOrderNO,
			OrderInfo info, GameRoleInfo gameRoleInfo) {
		Log.d(tag, "pay");

		// payFailed(String) copes with a null stored order by sending an empty CP order id.
		if (info == null) {
			Log.e(tag, "pay orderInfo is null error, return");
			payFailed("没有订单信息");
			return;
		}
		// These fields must be stored before doPay, because the listener callbacks and getOrderId
		// read them.
		this.channelOrderId = channelOrderID;
		this.orderInfo = info;
		// Integer.valueOf on the server ID throws NumberFormatException for a non-numeric ID, and
		// that lands in the catch below. The amount is narrowed to int, and getOrderId is passed
		// in two argument slots.
		try {
			CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
			// Set before the SDK call so that onResume can tell a return from the payment screen.
			atPay = true;
			Log.d(tag,"channelOrderID============="+channelOrderNO);
			Log.d(tag, "getOrderId()=============" + getOrderId());
			Log.d(tag, "getCallbackURL()=============" + getCallbackURL());
			//SDK支付接口
			MitaTecSDK.doPay(orderInfo.getGoodsDesc(), (int) orderInfo.getAmount(), getOrderId(), Integer.valueOf(gameRoleInfo.getServerID()), gameRoleInfo.getGameRoleID(), gameRoleInfo.getGameRoleName(), getOrderId(), new PayListener() {

				@Override
				public void onPayCancel(String message, int errorCode) {
					// Each result is handed on to QuickSDK's PayNotifier.
					super.onPayCancel(message, errorCode);
					payCanceled();
				}

				@Override
				public void onPayFailure(String message, int errorCode) {
					super.onPayFailure(message, errorCode);
					payFailed(message);
				}

				@Override
				public void onPaySuccess(String message, int errorCode) {
					super.onPaySuccess(message, errorCode);
					paySuccessed();
				}
			});
		} catch (Exception exception) {
			// Reset here because the SDK call did not complete.
			atPay = false;
			ExCollector.reportError(exception, ExNode.PAY);
			payFailed(exception);
			return;
		}
	}

	//支付成功通知
	public void paySuccessed() {
	        Log.d(tag, "pay success");
	        if (QuickSDK.getInstance().getPayNotifier() != null) {
	            // Reports the stored channel order id, which may be null or empty, together with
	            // the CP order id and the extras.
	            QuickSDK.getInstance().getPayNotifier().onSuccess(
	                    channelOrderId,
	                    orderInfo.getCpOrderID(),
	                    orderInfo.getExtrasParams());
	        }
	}
	//支付失败通知
	public void payFailed(Throwable error) {
		// Sends the exception's message, which can be null, as the failure reason after logging
		// the full stack trace.
		Log.e(tag, "pay failed");
		SdkAdapter.printThrowableInfo(error);
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onFailed(
					orderInfo.getCpOrderID(),
					error.getMessage(),
					"");
		}
	}

	/**
	 * A null-tolerant variant: it is used both before any order is stored and for SDK failure
	 * messages.
	 */
	public void payFailed(String msg) {
		Log.e(tag, "pay failed: "+msg);
		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onFailed(
					orderInfo == null ? "" : orderInfo.getCpOrderID(),
					msg == null ? "" : msg,
					"");
		}
	}
	//支付取消通知
	public void payCanceled() {
		Log.d(tag, "pay canceled");
		if (QuickSDK.getInstance().getPayNotifier() != null) {
		    // A cancel carries only the CP order id.
		    QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
		}
	}

	@Override
	public String getPayParams() {
		// Always null.
		return null;
	}

	//获取CP回调服务器地址
	public String getCallbackURL() {
		String url = "http://callback" +
				".sdk.quicksdk" +
				".net/callback/" +AppConfig.getInstance().getChannelType() + "/"+AppConfig.getInstance().getProductCode();
		// Returns the configured callbackUrl value.
		return AppConfig.getInstance().getConfigValue("callbackUrl");
	}
	//获取订单号
	public String getOrderId() {
		// For example, if channelOrderId is null or "", the CP order id is returned; if it is
		// "ch123", "ch123" is returned.
		return TextUtils.isEmpty(channelOrderId) ?  orderInfo.getCpOrderID() : channelOrderId;
	}
	//获取商品名称
	public String getGoodsDes() {
		// A count of 1 gives just the name, for example "Gems"; a count of 60 gives "60Gems".
		return (orderInfo.getCount()==1?"":orderInfo.getCount())+orderInfo.getGoodsName();
	}
}
