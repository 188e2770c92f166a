/*
 * Sends HTTP requests and reports each outcome to an Android Handler as Message codes. get and
 * post URL-encode their parameters, read the whole reply body and parse it as JSON with "code",
 * "msg" and "data" fields. They then pick the message's what value and payload shape by comparing
 * apiUrl against fixed endpoint strings. getImage decodes a 200 reply into a Bitmap, uploadFile
 * sends one multipart part and logs the reply, and downloadFile hands its arguments to
 * DownLoadThread. No state is shared between calls: getImage, get, post and uploadImageFile each
 * start a new thread, while uploadFile runs on whichever thread calls it.
 */
package com.mitatec.sdk.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mitatec.sdk.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用来请求网络.<br>
 * 请求的结果通过{@link Handler }传递.<br>
 * 目前的请求方式有get,post,downloadFile,uploadFile,getImage
 * 
 */
public class HttpUtils {

	/**
	 * 获取图片文件
	 * 
	 * @param params
	 * @param apiUrl
	 * @param handler
	 */
	public static void getImage(final Map<String, String> params,
			final String apiUrl, final Handler handler) {
		// TextUtils.isEmpty is true for both null and "", so either one sends 196617 at once on
		// the caller's thread and no request thread is started.
		if (TextUtils.isEmpty(apiUrl)) {
			handler.sendEmptyMessage(196617);
		} else {
			final StringBuilder sb = new StringBuilder(apiUrl);
			if (params != null && !params.isEmpty()) {
				// Keys are appended as given and only values go through Uri.encode. A null value
				// becomes the text "null" through String.valueOf.
				if (apiUrl.contains("?")) {
					sb.append("&");
				} else {
					sb.append("?");
				}
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey()).append("=")
							.append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
				}
				// Removes the '&' left after the last entry, so two entries give "a=1&b=2" and not
				// "a=1&b=2&".
				sb.delete(sb.length() - 1, sb.length());
			}

			// The runnable reads sb, which is final and is not changed after this point, so the
			// worker sees the finished URL.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL url = null;
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						url = new URL(sb.toString());
						conn = (HttpURLConnection) url.openConnection();
						// Connect and read each time out after 5000 ms. A timeout surfaces as an
						// IOException and is handled by the IOException catch below.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setDoInput(true);
						conn.setDefaultUseCaches(false);
						conn.setRequestMethod("GET");
						// The response code is read only after connect, and getResponseCode waits
						// for the status line.
						conn.connect();

						// Obtaining the message from the handler sets it as the message's target,
						// so sendMessage needs no extra setup.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							Message msg = handler.obtainMessage();
							is = conn.getInputStream();
							// decodeStream returns null when the bytes are not a decodable image,
							// and that null is still sent as obj with 196632.
							Bitmap bitmap = BitmapFactory.decodeStream(is);

							msg.what = 196632;
							msg.obj = bitmap;

							handler.sendMessage(msg);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The stream is closed even when decoding threw. A failure while closing
						// is only printed.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			});
			thread.start();
		}
	}

	/**
	 * get请求
	 * 
	 * @param params
	 * @param apiUrl
	 * @param handler
	 */
	public static void get(Map<String, String> params, final String apiUrl,
			final Handler handler) {
		// Same empty-URL rule as getImage: no thread is started and 196617 is sent at once.
		if (TextUtils.isEmpty(apiUrl)) {
			handler.sendEmptyMessage(196617);
		} else {
			// The query string is built exactly as in getImage, with values encoded and the
			// trailing '&' removed.
			final StringBuilder sb = new StringBuilder(apiUrl);
			if (params != null && !params.isEmpty()) {
				if (apiUrl.contains("?")) {
					sb.append("&");
				} else {
					sb.append("?");
				}
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(entry.getKey()).append("=")
							.append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
				}
				sb.delete(sb.length() - 1, sb.length());
			}

			// The request runs here so the caller's thread, typically the UI thread, does not
			// block on the network.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL url = null;
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						url = new URL(sb.toString());
						conn = (HttpURLConnection) url.openConnection();
						// Both timeouts are 5000 ms, and a timeout reaches the IOException catch,
						// which sends 196609.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						// Every step of the exchange runs on a worker thread and its only output
						// is a message to the handler: the reply, or an error code as post sends
						// it.
						conn.setDoInput(true);
						conn.setDefaultUseCaches(false);
						conn.setRequestMethod("GET");
						conn.connect();

						// Only an HTTP 200 reply is read. Other statuses send 196609.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();

							byte[] tem = new byte[1024];
							// The bytes are decoded once at the end, so a character split
							// across two reads stays whole.
							ByteArrayOutputStream result = new ByteArrayOutputStream();
							// read returns -1 only at end of stream, and any other count,
							// including a short one, is copied as is.
							int len = is.read(tem, 0, 1024);
							while (len != -1) {
								result.write(tem, 0, len);

								len = is.read(tem, 0, 1024);
							}
							// Logs the full URL with its encoded parameters and the whole reply
							// body.
							Log.d("TANG_DEBUG_INFO", "get url:"+sb.toString()+" result:"+result.toString());
							// toString decodes the collected bytes with the platform default
							// charset, which is UTF-8 on Android. A body that is not a JSON object
							// throws JSONException, which sends 196610.
							JSONObject jo = new JSONObject(result.toString());
							// getInt and getString throw JSONException if "code" or "msg" is
							// missing; that is reported as 196610.
							int code = jo.getInt("code");
							String returnMsg = jo.getString("msg");

							Message msg = handler.obtainMessage();
							// Endpoints are matched on apiUrl, not on the built URL, so the query
							// parameters do not affect which branch is taken.
							if (code == 200) {

								// 成功
								if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_cs_list.asp")) {
									// "data" must be a JSON array. Each element must carry all
									// five keys, or getString throws and the handler gets 196610
									// instead of a partial list.
									JSONArray array = jo.getJSONArray("data");
									int len2 = array.length();

									List<Map<String, String>> toReturnData = new ArrayList<Map<String, String>>();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = array
												.getJSONObject(i);

										Map<String, String> map = new HashMap<String, String>();
										map.put("iconUrl",
												tem_jo.getString("iconUrl"));
										map.put("qq", tem_jo.getString("qq"));
										map.put("nickname",
												tem_jo.getString("nickname"));
										map.put("toolType",
												tem_jo.getString("toolType"));
										map.put("badNum",
												tem_jo.getString("badNum"));
										toReturnData.add(map);
									}
									// The list keeps the server's order, one map per array
									// element.
									msg.what = 196631;
									msg.obj = toReturnData;
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_fcm.asp")) {
									// getString also turns a non-string "data" value into text, so
									// a number or an object arrives as its string form.
									String toReturnData = jo.getString("data");
									
									msg.what = 196633;
									msg.obj = toReturnData;
								}
							} else {
								// 失败
								msg.what = 196614;
								// Any server code other than 200 sends 196614 with the server's
								// "msg" text as obj.
								msg.obj = returnMsg;
							}
							// Exactly one message is sent for a 200 reply that parsed. Parse
							// errors skip this send and go to the JSONException catch.
							handler.sendMessage(msg);
						} else {
							// A non-200 status shares 196609 with IOException, so the handler
							// cannot tell the two apart.
							handler.sendEmptyMessage(196609);
						}

					} catch (MalformedURLException e) {
						// MalformedURLException is a subclass of IOException, so it has to be
						// caught first to get its own code, 196611.
						handler.sendEmptyMessage(196611);
						e.printStackTrace();
					} catch (IOException e) {
						handler.sendEmptyMessage(196609);
						e.printStackTrace();
					} catch (JSONException e) {
						handler.sendEmptyMessage(196610);
						e.printStackTrace();
					} finally {
						// Only the input stream is closed here, and a failure to close is only
						// printed.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			});
			thread.start();
		}
	}

	/**
	 * post请求
	 * 
	 * @param params
	 * @param apiUrl
	 * @param handler
	 */
	public static void post(final Map<String, String> params,
			final String apiUrl, final Handler handler) {

		// Same empty-URL rule as get: 196617 is sent on the caller's thread.
		if (TextUtils.isEmpty(apiUrl)) {
			handler.sendEmptyMessage(196617);
		} else {
			// Unlike get, the parameters are encoded inside the worker thread, and they travel in
			// the request body.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					URL u = null;
					HttpURLConnection conn = null;
					StringBuilder sb = new StringBuilder();
					// Keys and values are joined with each value URL-encoded. For example,
					// {a=1, b=x&y} becomes "a=1&b=x%26y" after the trailing '&' is removed.
					if (params != null && !params.isEmpty()) {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							sb.append(entry.getKey()).append("=")
									.append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
						}
						sb.delete(sb.length() - 1, sb.length());
					}

					DataOutputStream dos = null;
					InputStream is = null;
					try {

						// apiUrl is used unchanged, so endpoints that carry "?action=..." keep it
						// in the URL while the parameters go in the body.
						u = new URL(apiUrl);
						conn = (HttpURLConnection) u.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setDoInput(true);
						// setDoOutput is required before getOutputStream can be used to send a
						// request body.
						conn.setDoOutput(true);
						conn.setDefaultUseCaches(false);
						conn.setRequestMethod("POST");
						// getOutputStream opens the connection implicitly, so there is no separate
						// connect call here.
						dos = new DataOutputStream(conn.getOutputStream());
						// The encoded body is plain ASCII; no Content-Type header is set.
						dos.write(sb.toString().getBytes());
						dos.flush();
						// The body is flushed and closed before getResponseCode, which sends the
						// request and waits for the status.
						dos.close();

						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							ByteArrayOutputStream result = new ByteArrayOutputStream();
							is = conn.getInputStream();
							byte[] tem = new byte[1024];

							// The reply is read in 1024-byte chunks and decoded once at the end,
							// so a multi-byte character split across two chunks stays whole.
							int len = is.read(tem, 0, 1024);
							while (len != -1) {
								result.write(tem, 0, len);
								len = is.read(tem, 0, 1024);
							}
							// Only the URL is logged here. Unlike get, the body is not logged.
							Log.d("TANG_DEBUG_INFO", "url:"+apiUrl);
							// The body is decoded with the default charset. A reply that is not a
							// JSON object sends 196610.
							JSONObject jo = new JSONObject(result.toString());
							int code = jo.getInt("code");
							String returnMsg = jo.getString("msg");

							Message msg = handler.obtainMessage();
							// The "code" field inside the JSON, not the HTTP status, decides
							// between success, 401 and failure.
							if (code == 200) {

								// 成功
								if (apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=login")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=info")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=phoneLogin")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=register")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=try")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=bind")) {
									// Reading "data" as a string and then re-parsing it accepts
									// both a nested JSON object, which getString turns back into
									// JSON text, and a string that holds JSON.
									String reData = jo.getString("data");
									JSONObject jo_data = new JSONObject(reData);
									// All fourteen fields must be present in "data", or the
									// handler gets 196610 and no UserBean.
									UserBean ub = new UserBean();
									ub.setOpenId(jo_data.getString("openId"));
									ub.setUserName(jo_data
											.getString("userName"));
									ub.setNickname(jo_data
											.getString("nickname"));
									ub.setMobile(jo_data.getString("mobile"));
									ub.setSessionId(jo_data
											.getString("sessionId"));
									ub.setAccessToken(jo_data
											.getString("accessToken"));
									ub.setRefreshToken(jo_data
											.getString("refreshToken"));
									ub.setRealName(jo_data.getString("realName"));
									ub.setCardId(jo_data.getString("cardId"));
									ub.setAge(jo_data.getString("age"));
									ub.setMyKeFuId(jo_data.getString("myKeFuId"));
									ub.setXhFather(jo_data.getString("xhFather"));
									ub.setPi(jo_data.getString("pi"));
									ub.setAvatar(jo_data.getString("avatar"));
									
									// The same 196616 and UserBean payload is sent for all six
									// account actions listed above.
									msg.what = 196616;
									msg.obj = ub;
								} else if (apiUrl.equals("https://report.sdk-portal.example/uploadRole.php")) {
									// For this endpoint the "data" field's text is passed through
									// as obj with 196624.
									String toReturnData = jo.getString("data");
									msg.what = 196624;
									msg.obj = toReturnData;
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/find_pwd_by_phone.asp")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/account.asp?action=verifyCard")) {
									// This branch sends its result in a Bundle under st_userId and
									// st_sessionId, and leaves obj unset.
									String reData = jo.getString("data");
									JSONObject jo_data = new JSONObject(reData);
									msg.what = 196630;
									Bundle b = new Bundle();
									b.putString("st_userId",
											jo_data.getString("userId"));
									b.putString("st_sessionId",
											jo_data.getString("sessionId"));
									msg.setData(b);
								} else if (apiUrl
										.equals("https://www.sdk-portal.example/sysdk/check_game_version.asp")) {
									// The payload goes in a Bundle with what 196641, and obj stays
									// unset.
									String reData = jo.getString("data");
									msg.what = 196641;
									JSONObject jo_data = new JSONObject(reData);
									Bundle b = new Bundle();
									b.putString("update_title",
											jo_data.getString("title"));
									b.putString("update_contents",
											jo_data.getString("contents"));
									b.putString("update_url",
											jo_data.getString("apkDownloadUrl"));
									// getInt also accepts a numeric string such as "1", but
									// non-numeric text throws and leads to 196610.
									b.putInt("update_is_force",
											jo_data.getInt("force"));
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_tangcoin.asp")) {
									// Both coin counts are kept as strings in the Bundle, under
									// tang_coin and bind_tang_coin.
									String reData = jo.getString("data");
									msg.what = 196649;
									JSONObject jo_data = new JSONObject(reData);
									Bundle b = new Bundle();
									b.putString("tang_coin",
											jo_data.getString("tangcoinNum"));
									b.putString("bind_tang_coin",
											jo_data.getString("btangcoinNum"));
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_gift_data.asp")) {
									// Each gift element must carry all six keys. The list is sent
									// as obj with 196642.
									JSONArray array = jo.getJSONArray("data");
									int len2 = array.length();

									List<Map<String, String>> toReturnData = new ArrayList<Map<String, String>>();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = array
												.getJSONObject(i);

										Map<String, String> map = new HashMap<String, String>();
										map.put("content",
												tem_jo.getString("content"));
										map.put("name",
												tem_jo.getString("name"));
										map.put("usage",
												tem_jo.getString("usage"));
										map.put("total",
												tem_jo.getString("total"));
										map.put("left",
												tem_jo.getString("left"));
										map.put("id", tem_jo.getString("id"));
										toReturnData.add(map);
									}
									msg.what = 196642;
									msg.obj = toReturnData;
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_zone_data.asp")) {
									// Here "data" must be a real JSON object, because
									// getJSONObject does not accept a string holding JSON.
									JSONObject jo_data = jo.getJSONObject("data");
									JSONArray new_array = jo_data.getJSONArray("open");
									JSONArray hot_array = jo_data.getJSONArray("new");
									// 已经开服
									List<Map<String, String>> tag_kaifuList = new ArrayList<Map<String, String>>();
									// 新服
									List<Map<String, String>> tag_newfuList = new ArrayList<Map<String, String>>();
									int len2;
									// 已经开服
									len2 = new_array.length();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = new_array.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();

										map.put("opendate",
												tem_jo.getString("opendate"));
										map.put("opentime",
												tem_jo.getString("opentime"));
										map.put("id", tem_jo.getString("id"));
										tag_kaifuList.add(map);
									}
									// 新服
									len2 = hot_array.length();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = hot_array
												.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("opendate",
												tem_jo.getString("opendate"));
										map.put("opentime",
												tem_jo.getString("opentime"));
										map.put("id", tem_jo.getString("id"));

										tag_newfuList.add(map);
									}
									msg.what = 196647;
									Bundle b = new Bundle();
									// The casts hold because both lists were created as ArrayList,
									// and ArrayList and HashMap are Serializable, as
									// putSerializable needs. The JSON "open" array fills
									// opened_zone and the "new" array fills new_zone.
									b.putSerializable("opened_zone",
											(ArrayList<Map<String, String>>) tag_kaifuList);
									b.putSerializable("new_zone",
											(ArrayList<Map<String, String>>) tag_newfuList);
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_code.asp")) {
									// The gift code and its note go in the Bundle under gift_code
									// and gift_how_to, with what 196643.
									JSONObject jo_data = jo.getJSONObject("data");
									msg.what = 196643;
									Bundle b = new Bundle();
									b.putString("gift_code",jo_data.getString("card"));
									b.putString("gift_how_to",jo_data.getString("note"));
									
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_news_data.asp")) {
									// 新闻数据
									JSONArray array = jo.getJSONArray("data");

									// Each news item must have title, time and id. The list is
									// sent as obj with 196646.
									int len2 = array.length();
									List<Map<String, String>> tem_list = new ArrayList<Map<String, String>>();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = array
												.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("title",
												tem_jo.getString("title"));
										map.put("time",
												tem_jo.getString("time"));
										map.put("id", tem_jo.getString("id"));
										tem_list.add(map);
									}
									msg.what = 196646;
									msg.obj = tem_list;
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_article.asp")) {
									// 文章内容
									String reData = jo.getString("data");
									// The article's addtime field is stored under article_date,
									// and the payload goes in a Bundle with 196648.
									JSONObject jo_data = new JSONObject(reData);
									msg.what = 196648;
									Bundle b = new Bundle();
									b.putString("article_title",
											jo_data.getString("title"));
									b.putString("article_date",
											jo_data.getString("addtime"));
									b.putString("article_content",
											jo_data.getString("content"));
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_game_data.asp")) {
									// Both "hot" and "new" must be arrays inside a "data" object,
									// or the handler gets 196610.
									JSONObject jo_data = jo.getJSONObject("data");
									JSONArray hot_array = jo_data.getJSONArray("hot");
									JSONArray new_array = jo_data.getJSONArray("new");
									List<Map<String, String>> hot_list = new ArrayList<Map<String, String>>();
									List<Map<String, String>> new_list = new ArrayList<Map<String, String>>();
									int len2;
									// 热门推荐
									len2 = hot_array.length();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = hot_array.getJSONObject(i);
										Map<String, String> tem_map = new HashMap<String, String>();

										tem_map.put("name",
												tem_jo.getString("name"));
										tem_map.put("icon",
												tem_jo.getString("icon"));
										tem_map.put("content", tem_jo.getString("content"));
										tem_map.put("id",
												tem_jo.getString("game_id"));
										tem_map.put("type", tem_jo.getString("type"));
										// The server field game_id is stored as "id" and
										// link_startgame as "url", and both loops use the same
										// mapping.
										tem_map.put("url",tem_jo.getString("link_startgame"));
										tem_map.put("packageName", tem_jo.getString("packageName"));
										hot_list.add(tem_map);
									}
									// 新游戏推荐
									len2 = new_array.length();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = new_array.getJSONObject(i);
										Map<String, String> tem_map = new HashMap<String, String>();
										tem_map.put("name",tem_jo.getString("name"));
										tem_map.put("icon",tem_jo.getString("icon"));
										tem_map.put("content", tem_jo.getString("content"));
										tem_map.put("id",tem_jo.getString("game_id"));
										tem_map.put("type", tem_jo.getString("type"));
										tem_map.put("url",tem_jo.getString("link_startgame"));
										tem_map.put("packageName", tem_jo.getString("packageName"));
										new_list.add(tem_map);
									}
									// Both game lists go in one Bundle, under new_game and
									// hot_game, with what 196644.
									msg.what = 196644;
									Bundle b = new Bundle();
									b.putSerializable("new_game",(ArrayList<Map<String, String>>) new_list);
									b.putSerializable("hot_game",(ArrayList<Map<String, String>>) hot_list);
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/xh/personal.asp")
										|| apiUrl.equals("https://www.sdk-portal.example/sysdk/xh/pl_xh.asp")) {
									// xh列表数据
									JSONObject jo_data = jo.getJSONObject("data");
									// Both xh endpoints share this parse: "data" must hold an
									// XHListData array plus xh_father and currentuser.
									JSONArray xh_array = jo_data.getJSONArray("XHListData");
									String xh_father = jo_data.getString("xh_father");
									String current_user = jo_data.getString("currentuser");
									List<Map<String, String>> xh_list = new ArrayList<Map<String, String>>();
									for (int i = 0; i < xh_array.length(); i++) {
										JSONObject tem_jo = xh_array.getJSONObject(i);
										Map<String, String> xh_map = new HashMap<String, String>();
										xh_map.put("username",tem_jo.getString("username"));
										// The server's lowercase userid and openid are stored
										// under userId and openId.
										xh_map.put("userId",tem_jo.getString("userid"));
										xh_map.put("openId",tem_jo.getString("openid"));
										xh_list.add(xh_map);
									}
									// The list and the two strings go in one Bundle under st_xh_*
									// keys, with what 196657.
									msg.what = 196657;
									Bundle b = new Bundle();
									b.putSerializable("st_xh_list_data",(ArrayList<Map<String, String>>) xh_list);
									b.putString("st_xh_father", xh_father);
									b.putString("st_xh_current", current_user);
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/xh/change_account.asp")) {
									
									// Same fourteen UserBean fields as the account branch, but
									// "data" must be a JSON object here. The result is sent with
									// 196658.
									JSONObject jo_data = jo.getJSONObject("data");
									UserBean ub = new UserBean();
									ub.setOpenId(jo_data.getString("openId"));
									ub.setUserName(jo_data
											.getString("userName"));
									ub.setNickname(jo_data
											.getString("nickname"));
									ub.setMobile(jo_data.getString("mobile"));
									ub.setSessionId(jo_data
											.getString("sessionId"));
									ub.setAccessToken(jo_data
											.getString("accessToken"));
									ub.setRefreshToken(jo_data
											.getString("refreshToken"));
									ub.setRealName(jo_data.getString("realName"));
									ub.setCardId(jo_data.getString("cardId"));
									ub.setAge(jo_data.getString("age"));
									ub.setMyKeFuId(jo_data.getString("myKeFuId"));
									ub.setXhFather(jo_data.getString("xhFather"));
									ub.setPi(jo_data.getString("pi"));
									ub.setAvatar(jo_data.getString("avatar"));
									
									msg.what = 196658;
									msg.obj = ub;
								} else if (apiUrl.equals("https://www.sdk-portal.example/sysdk/get_coupon_data.asp")) {
									// Each coupon element must carry all ten keys. The list is
									// sent as obj with 196645.
									JSONArray array = jo.getJSONArray("data");
									int len2 = array.length();

									List<Map<String, String>> toReturnData = new ArrayList<Map<String, String>>();
									for (int i = 0; i < len2; i++) {
										JSONObject tem_jo = array
												.getJSONObject(i);
	
										Map<String, String> map = new HashMap<String, String>();
										map.put("iconUrl",
												tem_jo.getString("iconUrl"));
										map.put("gameid",
												tem_jo.getString("gameid"));
										map.put("gameName",
												tem_jo.getString("gameName"));
										map.put("minPay",
												tem_jo.getString("minPay"));
										map.put("sId",
												tem_jo.getString("sId"));
										map.put("type",
												tem_jo.getString("type"));
										map.put("vip",
												tem_jo.getString("vip"));
										map.put("timeline",
												tem_jo.getString("timeline"));
										map.put("title",
												tem_jo.getString("title"));
										map.put("id",
												tem_jo.getString("id"));
										toReturnData.add(map);
									}
									// The coupon list keeps the server's order and goes in obj,
									// not in a Bundle.
									msg.what = 196645;
									msg.obj = toReturnData;
								} else if(apiUrl.equals("https://www.sdk-portal.example/sysdk/get_coupon.asp")) {
									// The single coupon's eight fields go in a Bundle under
									// st_coupon_* keys, with what 196656.
									JSONObject jo_data = jo.getJSONObject("data");
									msg.what = 196656;
									Bundle b = new Bundle();
									b.putString("st_coupon_code",jo_data.getString("code"));
									b.putString("st_coupon_type",jo_data.getString("rebateType"));
									b.putString("st_coupon_title",jo_data.getString("title"));
									b.putString("st_coupon_expire_time",jo_data.getString("expireTime"));
									b.putString("st_coupon_game_name",jo_data.getString("gamename"));
									b.putString("st_coupon_vip",jo_data.getString("minVip"));
									b.putString("st_coupon_min_pay",jo_data.getString("minPay"));
									b.putString("st_coupon_rebate_percent",jo_data.getString("rebatePercent"));
									msg.setData(b);
								} else if (apiUrl.equals("https://www.sdk-portal.example/api/userbehavior.asp")){
									// The text of the "data" field is sent as obj with 196640.
									String toReturnData = jo.getString("data");
									msg.what = 196640;
									msg.obj = toReturnData;
								}  else {
									// Every other endpoint that returns code 200 gets 196613 with
									// "data" as text. A reply without "data" sends 196610 instead.
									String reData = jo.getString("data");
									msg.what = 196613;
									msg.obj = reData;
								}
							} else if (code == 401) {
								// Server code 401 is kept apart from other failures and sent as
								// 196615 with the server's msg.
								msg.what = 196615;
								msg.obj = returnMsg;
							} else {
								// 失败
								msg.what = 196614;
								msg.obj = returnMsg;
							}
							// The log line runs after the send, so it does not delay delivery of
							// the message.
							handler.sendMessage(msg);

							Log.d("TANG_DEBUG_INFO",
									"result code: " + code);
						} else {
							// Any other HTTP status is reported like a failed connection.
							handler.sendEmptyMessage(196609);
						}
					} catch (MalformedURLException e1) {
						// MalformedURLException and ProtocolException both extend IOException, so
						// they are caught before it to keep their own codes, 196611 and 196612.
						handler.sendEmptyMessage(196611);
						e1.printStackTrace();
					} catch (ProtocolException e2) {
						handler.sendEmptyMessage(196612);
						e2.printStackTrace();
					} catch (IOException e3) {
						// Connection errors, timeouts and write failures all end here with 196609.
						handler.sendEmptyMessage(196609);
						e3.printStackTrace();
					} catch (JSONException e4) {
						// Any missing or wrongly typed field in any branch ends here with 196610,
						// and no partial result is sent.
						handler.sendEmptyMessage(196610);
						e4.printStackTrace();
					} finally {
						// Only the response stream is closed. The output stream was already closed
						// after the body was written.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			thread.start();
		}
	}

	/**
	 * 上传图片文件。
	 * 
	 * @param file
	 * @param apiUrl
	 * @param handler
	 */
	public static void uploadImageFile(final File file, final String apiUrl,
			final Handler handler) {
		// Runs uploadFile off the caller's thread and returns at once. The handler is passed
		// through.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// uploadFile blocks until the reply has been read, which is why it runs on this
				// worker thread.
				uploadFile(file, apiUrl, handler);
			}
		});
		t.start();
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 * @param apiUrl
	 * @param handler
	 */
	public static void uploadFile(File file, String apiUrl, Handler handler) {
		// A fresh random boundary is made for each call, so it is very unlikely to appear inside
		// the file bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		// The Content-Type header below joins this value with the boundary, giving
		// "multipart/form-data;boundary=<uuid>".
		String CONTENT_TYPE = "multipart/form-data";

		HttpURLConnection conn = null;
		try {
			URL url = new URL(apiUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);

			// The timeouts and headers must be set before the output stream is first opened,
			// because the connection starts at that point.
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);

			// With a null file no body is written and no request is made. Only the finally block
			// runs.
			if (file != null) {
				DataOutputStream dos = new DataOutputStream(conn
						.getOutputStream());
				StringBuffer sb = new StringBuffer();

				// The part opens with "--", then the boundary, then CRLF, as multipart framing
				// requires.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意： name里面的值为服务端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的
				 * 比如:abc.png
				 */

				sb.append("Content-Disposition:form-data;name=\"filename\";filename=\""
						+ file.getName() + "\"" + LINE_END);
				// The blank line added next ends the part headers, so the file bytes start right
				// after it.
				sb.append("Content-Type:application/octet-stream;charset=UTF-8"
						+ LINE_END);
				sb.append(LINE_END);
				// getBytes uses the default charset, so a non-ASCII file name is written as UTF-8
				// on Android.
				dos.write(sb.toString().getBytes());
				// A missing file throws FileNotFoundException, an IOException that is printed
				// below, after some header bytes may already have been written.
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// CRLF ends the file bytes before the closing delimiter.
				dos.write(LINE_END.getBytes());
				// The closing delimiter carries a trailing "--". For example, a boundary "b" gives
				// "--b--\r\n".
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();

				// The stream opened by getOutputStream already connected, so this call has no
				// further effect.
				conn.connect();

				// getInputStream throws an IOException for error statuses such as 404, so that
				// path ends in the catch below rather than in the fail log.
				StringBuffer result = new StringBuffer();
				is = conn.getInputStream();
				byte[] tem = new byte[1024];
				String content = null;

				int len2 = is.read(tem, 0, 1024);
				while (len2 != -1) {
					// Each chunk is turned into a String with the default charset and appended in
					// order.
					content = new String(tem, 0, len2);
					result.append(content);
					len2 = is.read(tem, 0, 1024);
				}

				// The status is checked only after the whole body has been read, and the outcome
				// is only logged.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.d("TANG_DEBUG_INFO", "uploadFile: success"
							+ result.toString());
				} else {
					Log.d("TANG_DEBUG_INFO", "uploadFile: fail"
							+ result.toString());
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// disconnect runs on every path, including the null-file path and the exception paths.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * http 文件下载的方法。
	 * 
	 * @param target
	 * @param handler
	 * @param url
	 */
	public static void downloadFile(File target, Handler handler, String url) {
		// Passes the arguments to DownLoadThread in the same order and starts it, so the call
		// returns right away.
		new DownLoadThread(target, handler, url).start();
	}
}
