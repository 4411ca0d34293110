/*
 * Sends device registration and deregistration requests for push notifications to a server as JSON
 * over HTTP POST, blocking the calling thread until the reply arrives. Each method builds a JSON
 * object from its arguments and posts it with a fresh DefaultHttpClient. The reply body goes into
 * ret and the outcome into retFlg, and the client is shut down in finally. The two methods share
 * those fields, so each call overwrites what the previous one left.
 */
package jp.co.syrirex.push;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非同期問い合わせサーバー
 */
public class AsyncNotificationServer {
	private final static String TAG = "NotificationsAPI";

	/** 返り値 */
	private String ret = "";
	/**
	 * retFlg is the result of the last call: true only when the server answered 200. ret also keeps
	 * the previous body when a request fails.
	 */
	private boolean retFlg = true;

	/**
	 * 通知サーバーへデバイスIDを登録
	 * <pre>
	 * @param iSenderId	アプリID
	 * @param iDeviceId	デバイスID
	 * @param iUserId	ユーザー
	 * @param iUdid		udid
	 * @return 			登録チェック結果
	 * </pre>
	 */
	public boolean registUserId(String iSenderId, String iDeviceId, String iUserId, String iUdid) {

		//URLを設定
		URI aURI = null;
		// A URISyntaxException is only printed, and the method goes on with aURI still null.
		try {
			aURI = new URI(Const.REGIST_URL);
			Log.d( TAG,"URL\ufffd\ufffd\ufffdOK:"+Const.REGIST_URL);
		}catch (URISyntaxException e) { e.printStackTrace(); }

		// json生成
		JSONObject aJson = new JSONObject();
		try {
			// These key names must match what the server expects. unregistUserId sends a different
			// set (type, userId).
			aJson.put("regId",       iDeviceId);
			aJson.put("appId",       iSenderId);
			aJson.put("device_type", Const.DEVICE_TYPE);
			aJson.put("udid",        iUdid);
			aJson.put("user_id",     iUserId);
		} catch (JSONException e) {
			// This path returns false without sending any request.
			e.printStackTrace();
			retFlg = false;
			return retFlg;
		}

		//jsonデータを文字列に変換
		String aJsonTxt = aJson.toString();
		Log.d( TAG, "POST_DATA:"+aJsonTxt );

		// A new client is created per call. Its connection manager is shut down in finally whether
		// the request succeeded or threw.
		DefaultHttpClient aHttpClient = new DefaultHttpClient();
		try {
			Log.d( TAG, "POST\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" );

			// HTTPポスト生成
			HttpPost aHttpPost = new HttpPost( aURI );
			// The JSON text is encoded as UTF-8, so non-ASCII values such as user IDs are sent in
			// that charset.
			StringEntity aStringEntity = new StringEntity(aJsonTxt,"UTF-8");

			//JSONのデータが送られるように設定
			aHttpPost.setEntity(aStringEntity);
			aHttpPost.setHeader ("Content-Type", "application/json");
			aHttpPost.setHeader ("Accept-Encoding", "application/json");
			aHttpPost.setHeader ("Accept-Language", "en-US");

			//HTTPクライアントからPOSTでヘッダーとjsonを送信し、
			//サーバーからの返信を受け取る設定
			ret = aHttpClient.execute (aHttpPost,new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws IOException {

					// Stays null for every status other than 200, including 404, and that null
					// becomes the method's false result.
					String bodyRet = null;

					Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+response.getStatusLine().getStatusCode());
					switch (response.getStatusLine ().getStatusCode ()) {
					case HttpStatus.SC_OK:

						Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						// EntityUtils reads the whole body as UTF-8. An IOException from this read
						// leaves execute and reaches the catch below.
						bodyRet = EntityUtils.toString (response.getEntity (), "UTF-8");
						break;
					case HttpStatus.SC_NOT_FOUND:

						Log.d(TAG, "not found");
						break;
					default:

						Log.d(TAG, "default");
						break;
					}
					return bodyRet;
				}
			});
			// A 200 reply with any body, even an empty one, counts as success, because only null
			// means failure.
			retFlg = (ret != null);

		} catch (IOException e) {
			// IOException, which includes ClientProtocolException from execute, ends here. The
			// finally block still shuts the client down afterward.
			Log.d(TAG, "Err::::" + e.toString());
			retFlg = false;
		} finally {
			// HTTP接続を切断
			aHttpClient.getConnectionManager().shutdown();
		}

		Log.d(TAG, "ret::::" + ret);

		return retFlg;
	}
	
	/**
	 * <pre>
	 * -------------------------------------------------------
	 * 独自処理、登録解除
	 * </pre>
	 */
	public boolean unregistUserId(String iSenderId, String iDeviceId, String iUserId, String iUdid) {
		// 送信先URL
	 	URI aURI = null;
	 	try {
	 		aURI = new URI(Const.UNREGISTURL);
	 		Log.d(TAG, "URL is OK:"+Const.UNREGISTURL);
		}catch (URISyntaxException e) { e.printStackTrace(); }

	 	// JSONでプッシュ通知登録解除のためパラメータ設定
	 	JSONObject aJson = new JSONObject();
	 	try {
	 		aJson.put("regId",       iDeviceId);
	 		aJson.put("appId",       iSenderId);
	 		// DEVICE_TYPE goes out as a JSON number, not a string, in both methods.
	 		aJson.put("type",        Const.DEVICE_TYPE);
	 		aJson.put("udid",        iUdid);
	 		aJson.put("userId",      iUserId);
		} catch (JSONException e1) {
			e1.printStackTrace();
			retFlg = false;
			return retFlg;
		}
	 	// JSON文字列の生成
	 	String aJsonTxt = aJson.toString();
	 	Log.d(TAG, "json::::" + aJsonTxt);

		// httpクライアントの初期化
	 	DefaultHttpClient aHttpClient = new DefaultHttpClient();
		try {
			Log.d(TAG, "POST\ufffd\ufffd\ufffdJ\ufffd\ufffd\ufffdn");

			// POSTでJsonを送ります。
			 HttpPost aHttpPost = new HttpPost(aURI);
			 StringEntity aStringEntity = new StringEntity(aJsonTxt, "UTF-8");
			 aHttpPost.setEntity(aStringEntity);
			 aHttpPost.setHeader("Content-Type", "application/json");
			 aHttpPost.setHeader("Accept-Encoding", "application/json");
			 aHttpPost.setHeader("Accept-Language", "en-US");

			 // Same status handling as in registUserId: a body only on 200, otherwise null and
			 // retFlg false.
			 ret = aHttpClient.execute(aHttpPost, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws IOException {
					
					// 受信文字列の初期化
					String aBodyReply = null;

					Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdX\ufffd\ufffd\ufffd|\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdX\ufffd\ufffd\ufffdR\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffdh\ufffd\ufffd\ufffdF" + response.getStatusLine().getStatusCode());

					switch (response.getStatusLine().getStatusCode()) {
						// 送信に成功
						case HttpStatus.SC_OK:
							Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdX\ufffd\ufffd\ufffd|\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdX\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							// An empty 200 body gives an empty string, not null, so the check
							// below still reports true.
							aBodyReply = EntityUtils.toString(response.getEntity(), "UTF-8");
							break;
							
						// 送信先が見つからない
						case HttpStatus.SC_NOT_FOUND:
							Log.d(TAG, "\ufffd\ufffd\ufffdf\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd^\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							break;
							
						// その他
						default:
							Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdM\ufffd\ufffd\ufffdG\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[");
							break;
					}
					
					return aBodyReply;
				}

			 });
			 retFlg = (ret != null);

		} catch (IOException e) {
			Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffdM\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffds\ufffd\ufffd\ufffdF" + e.toString());
			// Reports false. The result of any earlier successful call stays readable only through
			// ret.
			retFlg = false;
		} finally {
			// HTTP接続を切断
			aHttpClient.getConnectionManager().shutdown();
		}

		Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdF" + ret);

		return retFlg;
	}
}
