/*
 * Bridges the vendor SDK's login, logout and role upload to QuickSDK's notifiers, through one
 * shared instance. A successful vendor login feeds loginSuccessed, which stores a new UserInfo and
 * then has Connect verify it. On verification the stored record gains age and real-name values,
 * ExtendAdapter receives the adult and age values, and the login notifier gets the result.
 * switchAccountSuccessed runs the same verification but reports to the switch-account notifier,
 * and logoutSuccessed clears the stored record. Every notifier call first checks that the notifier
 * is registered, so an unregistered one is skipped rather than causing a null dereference.
 */
package com.quicksdk.apiadapter.mitatec;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;
import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.bean.RoleInfo;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.listener.LogoutListener;
import com.mitatec.sdk.listener.UploadRoleListener;

/**
 * 用户信息适配器
 * 
 */
public class UserAdapter implements IUserAdapter {

	/**
	 * Set to true as soon as a vendor login or account switch succeeds, before Connect has
	 * verified the user.
	 */
	boolean loggedIn;

	/**
	 * Holds openId as UID, userName and the session id as token; verification later adds age and
	 * realName, and logout sets it back to null, so getUserInfo returns null before a login and
	 * after a logout.
	 */
	UserInfo userInfo = null; // 用户信息相关
	String logTag = ActivityAdapter.tag;

	/**
	 * The instance is created when getInstance first touches the holder class, and the JVM's class
	 * initialisation makes that creation happen once even across threads.
	 */
	private static class AdapterHolder {
		static UserAdapter instance = new UserAdapter();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.instance;
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		return userInfo;
	}

	@Override
	public void logout(Activity activity) {
		Log.d(logTag, "logout");
		try {
			MitaTecSDK.doLogout(new LogoutListener() {

				@Override
				public void onLogout(String uid, long interval, String sn) {
					// Only exceptions thrown while starting the logout reach the catch below;
					// those are reported under ExNode.LOGOUT and then passed to logoutFailed.
					super.onLogout(uid, interval, sn);
					logoutSuccessed();
				}
			});

		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void login(Activity activity) {
		Log.d(logTag, "login");
		try {
			MitaTecSDK.doLogin(new LoginListener() {
				@Override
				public void onSuccess(OpenUserBean bean) {
					super.onSuccess(bean);
					// The vendor session id becomes the token that Connect sends for verification.
					loginSuccessed(activity, bean.getOpenId(), bean.getUserName(), bean.getSessionId());
				}
			});
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	public void loginCanceled() {
		Log.d(logTag, "login canceled");
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	public void loginFailed(String content) {
		Log.e(logTag, "login failed content：" + content);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	public void loginFailed(Throwable err) {
		Log.e(logTag, "login failed");
		SdkAdapter.printThrowableInfo(err);
		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			// Unlike the String overload, a null message is passed on unchanged.
			QuickSDK.getInstance().getLoginNotifier().onFailed(err.getMessage(), "");
		}
	}

	public void loginSuccessed(Activity activity, String openId, String userName, String token) {
		loggedIn = true;
		Log.d(logTag, "login successed");
		userInfo = new UserInfo();
		userInfo.setUID(openId);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		//登入连接
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d(logTag, "userInfo.getUID()=======" + userInfo.getUID());
				Log.d(logTag, "userInfo.getUserName()=======" + userInfo.getUserName());
				Log.d(logTag, "userInfo.getRealName()=======" + userInfo.getRealName());
				Log.d(logTag, "userInfo.getAge()=======" + userInfo.getAge());
				Log.d(logTag, "userInfo.getExtra()=======" + userInfo.getExtra());
				
				boolean isAdult = false;// 是否成年 true：成年，false：未成年
				int age = 0;// 年龄
				
				// 实名制判断
				if(!TextUtils.isEmpty(userInfo.getRealName()) && userInfo.getRealName().equals("1")) {
					isAdult = true;
				}

				// 实名制与年龄一起传
				if(!TextUtils.isEmpty(userInfo.getAge()) && userInfo.getAge().equals("1")){
					age = 18;
				}

				UserAdapter.this.userInfo.setAge(age >= 18 ? "18" : "0");
				UserAdapter.this.userInfo.setRealName(userInfo.getRealName());

				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);

				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The notifier receives the verified record from Connect, not the stored field
					// that getUserInfo returns.
					QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
				}

			}

			@Override
			public void onFailed(String message, String content) {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The content is used twice: once after the prefix and once on its own. If it
					// is null, both the concatenation and String.valueOf produce the text "null".
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:" + content, String.valueOf(content));
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});
	}

	public void logoutFailed(Throwable err) {
		Log.e(logTag, "logout failed");
		SdkAdapter.printThrowableInfo(err);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(err.getMessage(), "");
		}
	}

	public void logoutFailed(String err) {
		Log.e(logTag, "logout failed content：" + err);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(err == null ? "" : err, "");
		}
	}

	public void logoutSuccessed() {
		Log.d(logTag, "logout successed");
		// Dropping the stored record makes getUserInfo return null until the next login.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRole, boolean isLevelUp) {
		Log.d(logTag, "setGameRoleInfo");

		// The role is recorded before the upload, so it is kept even if the conversion below
		// fails.
		CheckGameRoleInfo.setGameRoleInfo(gameRole);

		// 上报角色信息；等级或余额不是整数时不上报，只记录失败
		try {
			// Integer.valueOf throws NumberFormatException for null as well as for text such as
			// "12.5". In that case no RoleInfo is built, nothing is uploaded and only a log line
			// is written. Power is passed through unconverted.
			MitaTecSDK.uploadPlayerInfo(new RoleInfo(gameRole.getGameRoleName(), gameRole.getGameRoleID(), Integer.valueOf(gameRole.getGameRoleLevel()),
					gameRole.getServerID(), Integer.valueOf(gameRole.getGameBalance()), gameRole.getGameRolePower()), new UploadRoleListener());
		} catch (NumberFormatException e) {
			Log.e(logTag, "setGameRoleInfo failed: " + e.getMessage());
		}
	}

	public void switchAccountCanceled() {
		Log.d(logTag, "switchAccount canceled");
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void switchAccountFailed(String content) {
		Log.e(logTag, "switchAccount failed content：" + content);
		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(content == null ? "" : content, "");
		}
	}

	/**
	 * Follows the same steps as loginSuccessed, replacing the stored record in the same way, but
	 * every outcome goes to the switch-account notifier.
	 */
	public void switchAccountSuccessed(Activity activity, String openId, String userName, String token) {

		loggedIn = true;
		Log.d(logTag, "switchAccount successed");
		userInfo = new UserInfo();
		userInfo.setUID(openId);
		userInfo.setUserName(userName);
		userInfo.setToken(token);
		
		Connect.getInstance().login(activity, userInfo, new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d(logTag, "userInfo.getUID()=======" + userInfo.getUID());
				Log.d(logTag, "userInfo.getUserName()=======" + userInfo.getUserName());
				Log.d(logTag, "userInfo.getRealName()=======" + userInfo.getRealName());
				Log.d(logTag, "userInfo.getAge()=======" + userInfo.getAge());
				Log.d(logTag, "userInfo.getExtra()=======" + userInfo.getExtra());
				
				boolean isAdult = false;// 是否成年 true：成年，false：未成年
				int age = 0;// 年龄
				
				// 实名制判断
				if(!TextUtils.isEmpty(userInfo.getRealName()) && userInfo.getRealName().equals("1")) {
					isAdult = true;
				}

				// 实名制与年龄一起传
				if(!TextUtils.isEmpty(userInfo.getAge()) && userInfo.getAge().equals("1")){
					age = 18;
				}

				// The same age mapping as in login applies here: an age of "1" is stored as "18",
				// and every other value is stored as "0".
				UserAdapter.this.userInfo.setAge(age >= 18 ? "18" : "0");
				UserAdapter.this.userInfo.setRealName(userInfo.getRealName());

				ExtendAdapter.getInstance().setAdultChannel(isAdult);
				ExtendAdapter.getInstance().setAgeChannel(age);
				
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(userInfo);
				}

			}

			@Override
			public void onFailed(String message, String content) {
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					// As in login, a null content becomes "null" in both arguments passed to the
					// switch-account notifier.
					QuickSDK.getInstance().getSwitchAccountNotifier().onFailed("登录失败:" + content, String.valueOf(content));
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
				}
			}
		});
	}
}
