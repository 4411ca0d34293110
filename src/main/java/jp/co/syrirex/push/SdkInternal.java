/*
 * Holds, in one instance for the whole process, the settings read from the XML config named by
 * Const.CONFIG_FILE_NAME, along with the user and device ids that NotificationsAPI.initialize
 * stores. getInstance loads the config only when it creates that instance.
 */
package jp.co.syrirex.push;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SdkInternal {
	private static SdkInternal instance = null;
	private String appId;
	private String packageName;
	private String lunchActivityName;
	private String notificationTitle;
	private String udid;
	private String userId;
	private String notificationIcon;
	/**
	 * Stays 1 when NotificationCnt is absent or blank, and also when an earlier key stops loading;
	 * NotificationsService then reuses a single notification id.
	 */
	private int notificationCnt = 1;

	private SdkInternal() {
	}

	/**
	 * Created lazily with no locking; the context is used only to load the config.
	 */
	public static SdkInternal getInstance(Context context) {
		if (instance == null) {
			instance = new SdkInternal();
			instance.init(context);
		}

		return instance;
	}

	/**
	 * Keys are read in a fixed order, and the first one that is missing or empty ends loading, so
	 * every later field stays null. For example, with no NotificationTitle the title and icon stay
	 * null and the count stays 1. NotificationCnt is the only key whose absence still lets loading
	 * finish.
	 */
	public void init(Context context) {
		Map<String, String> result = XmlConfigLoader.parsXML(context,Const.CONFIG_FILE_NAME, "xml");
		String str_appId = result.get("ApplicationId");
		if (str_appId == null || str_appId.equals("")) {
			Log.d(TAG, "Can not get config(ApplicationId)");
			return;
		}

		setAppId(str_appId);

		String str_packageName = result.get("NotificationLaunchActivityPackage");
		if (str_packageName == null || str_packageName.equals("")) {
			Log.d(TAG, "Can not get config(NotificationLaunchActivityPackage)");
			return;
		}

		setPackageName(str_packageName);

		String str_LunchActivityName = result.get("NotificationLaunchActivityName");
		if (str_LunchActivityName == null || str_LunchActivityName.equals("")) {
			Log.d(TAG, "Can not get config(NotificationLaunchActivityName)");
			return;
		}

		setLunchActivityName(str_LunchActivityName);

		String str_NotificationTitle = result.get("NotificationTitle");
		if (str_NotificationTitle == null || str_NotificationTitle.equals("")) {
			Log.d(TAG, "Can not get config(NotificationTitle)");
			return;
		}

		setNotificationTitle(str_NotificationTitle);

		String str_NotificationIcon = result.get("NotificationIcon");
		if (str_NotificationIcon == null || str_NotificationIcon.equals("")) {
			Log.d(TAG, "Can not get config(NotificationIcon)");
			return;
		}

		setNotificationIcon(str_NotificationIcon);

		String str_NotificationCnt = result.get("NotificationCnt");
		if (str_NotificationCnt == null || str_NotificationCnt.equals("")) {
			Log.d(TAG, "Can not get config(NotificationCnt)");
		} else {
			// A value that is not a number makes parseInt throw NumberFormatException, which
			// propagates out of getInstance.
			setNotificationCnt(Integer.parseInt(str_NotificationCnt));
		}
	
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String _appId) {
		this.appId = _appId;
	}

	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * The device and user ids are not read from config; NotificationsAPI.initialize sets them.
	 */
	public void setUDID(String setId){
		this.udid = setId;
	}
	public String getUDID(){
		return this.udid;
	}
	public void setUserId(String setUserId){
		this.userId = setUserId;
	}
	public String getUserId(){
		return this.userId;
	}
	public void setPackageName(String _packageName) {
		this.packageName = _packageName;
	}

	public String getLunchActivityName() {
		return this.lunchActivityName;
	}
	public void setLunchActivityName(String _lunchActivityName) {
		this.lunchActivityName = _lunchActivityName;
	}
	public String getNotificationTitle() {
		return this.notificationTitle;
	}
	public void setNotificationTitle(String _notificationTitle) {
		this.notificationTitle = _notificationTitle;
	}
	public String getNotificationIcon() {
		return this.notificationIcon;
	}
	public void setNotificationIcon(String _notificationIcon) {
		this.notificationIcon = _notificationIcon;
	}
	public int getNotificationCnt() {
		return this.notificationCnt;
	}
	public void setNotificationCnt(int notificationCnt) {
		this.notificationCnt = notificationCnt;
	}

	private static final String TAG = "SdkInternal";
}
