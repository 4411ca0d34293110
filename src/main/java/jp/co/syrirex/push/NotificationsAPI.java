/*
 * Entry points an activity calls to set up push messaging and local notifications. viewOnCreate
 * stores the application context in the static mContext, puts the user and device ids on the
 * SdkInternal singleton, and starts GCM registration on a background thread. Before that it clears
 * the registered-on-server flag when the installed version code is greater than the one saved in
 * UserPrefs. viewOnResum later reads the extras that a tapped notification put on the activity's
 * intent and offers to open their url. scheduleLocalNotification and cancelLocalNotification use
 * the stored context, so initialize must have run first; both reach the alarm through one
 * broadcast PendingIntent with request code 1.
 */
package jp.co.syrirex.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsAPI {
	/**
	 * Application context set by initialize through setContext and returned by getContext; it
	 * stays null until initialize has run on API level 8 or higher.
	 */
	private static Context mContext;

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; the class
	 * has no instance fields, so all of its state is static.
	 */
	public static NotificationsAPI getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationsAPI();
		}
		return sInstance;
	}
	
	/**
	 * Called from an activity's onCreate; the two ids are logged and passed straight into
	 * initialize.
	 */
	public static void viewOnCreate(Activity activity, String userId, String devId) {
		Log.v("NotifactionStart", "onCreate::" + userId + ";" + devId);
		NotificationsAPI.getInstance().initialize(activity, userId, devId);
	}
	
	/**
	 * Called from an activity's onResume. It acts only when the intent's processId extra equals
	 * Const.NOTIFICATION_PROCESS, which both sendNotification and scheduleLocalNotification set;
	 * it then cancels the notification whose id is R.string.app_name.
	 */
	public static void viewOnResum(Activity activity) {
		Intent intent = activity.getIntent();
		final String proccessID = intent.getStringExtra("processId");
		Log.v("AppBillingService", "onResume::" + proccessID);
		if (proccessID != null && Const.NOTIFICATION_PROCESS.equals(proccessID)) {
			NotificationManager manager = (NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			manager.cancel(R.string.app_name);
			// Removing the extra keeps the dialog from showing again when the same activity
			// resumes with the same intent.
			intent.removeExtra("processId");
			String dialogTitle = intent.getStringExtra("title");
			String dialogMsg = intent.getStringExtra("message");
			final String dialogUrl = intent.getStringExtra("url");
			// With no url there is nothing to open, so no dialog is shown and the title and
			// message go unused.
			if (dialogUrl == null || "".equals(dialogUrl)) {
				
			}else {
				new AlertDialog.Builder(activity)
				// タイトル
				.setTitle(dialogTitle)
				// メッセージ
				.setMessage(dialogMsg)
				// ボタン
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.v(getClass().getName(), "Dialog OK Click!!"); // OK
						// Yes opens the url with ACTION_VIEW in the BROWSABLE category; the null
						// component lets the system choose the handler.
						final Uri uri = Uri.parse(dialogUrl);
						final Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setComponent(null);
						activity.startActivity(i);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.v(getClass().getName(), "Dialog No Click!!"); // No
					}
				}).show();
			}
		}
	}

	/**
	 * Cancels the broadcast PendingIntent for LocalNotificationsReceiver with the given action and
	 * request code 1. Without FLAG_NO_CREATE, getBroadcast creates the PendingIntent if none
	 * exists, so the cancel runs whether or not one was pending.
	 */
	protected static void setAction(Context iContext, String iAction) {
		Intent aMsgIntent = new Intent(iContext, LocalNotificationsReceiver.class);
		aMsgIntent.setAction(iAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(iContext, 1, aMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (pendingIntent != null) {
			pendingIntent.cancel();
		}
	}
	
	/**
	 * Initializes the Notifications SDK with the given user id and device id and registers the device with GCM in the
	 * background. Only runs on API level 8 or higher.
	 */
	public void initialize(Activity iActivity, String userId, String udid) {
		String aMsg = "";
		Log.v(TAG,"NotificationsAPI::::init:" +iActivity.toString());
		Log.v(TAG,"NotificationsAPI::::sdk int:" +Build.VERSION.SDK_INT);
		// Below API level 8 nothing is stored, so getContext stays null and the local-notification
		// methods have no context.
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				// The application context is kept rather than the activity, so the static field
				// does not hold on to the activity after it is destroyed.
				setContext(iActivity.getApplicationContext());
				// getInstance loads the XML config only on its first call; the ids set here live
				// on that singleton, where NotificationsService reads them when a registration
				// result arrives.
				SdkInternal sdkInt = SdkInternal.getInstance(mContext);
				sdkInt.setUDID(udid);
				sdkInt.setUserId(userId);
				Log.d(TAG, "UDID::::" + udid);
				Log.d(TAG, "USERID::::" + userId);
				// checkDevice and checkManifest throw when the device or the manifest is
				// unsuitable; the catch below then logs the message and registration is skipped.
				GCMRegistrar.checkDevice(mContext);	
				GCMRegistrar.checkManifest(mContext);
				final UserPrefs aPrefs = new UserPrefs(mContext);
				int aCurrentVersionCode = getCurrentVersionCode(mContext);
				// Example: a saved version of "3" with 4 installed gives true, so the
				// registered-on-server flag is cleared; an empty saved version counts as 0 and
				// also gives true.
				if(isNewVersion(aPrefs,aCurrentVersionCode)){
					Log.d(TAG, "setRegisteredOnServer::::" + mContext);
					GCMRegistrar.setRegisteredOnServer(mContext, false); //新バージョンでGCMを再登録
				}
				// The current version is saved on every initialize, so the next launch of the same
				// build compares equal and keeps the flag.
				setVersionCode(aPrefs,aCurrentVersionCode);
				// Registration runs on every initialize, whatever the version check returned.
				registerInBackground(mContext);
				Log.d(TAG, "NotificationsAPI::::" + aMsg);
			} catch (Exception ex) {
				aMsg = "Error :" + ex.getMessage();
				Log.d(TAG, "NotificationsAPI::::" + aMsg);
			}
		}
	}
	
	/**
	 * Registers the application with GCM asynchronously.
	 * <p>
	 * Stores the registration ID in the user preferences.
	 */
	private static void registerInBackground(final Context iContext) {
		Log.d(TAG, "registerInBackground::::");
		// GoogleCloudMessaging.register blocks on the network, so it runs on the AsyncTask's
		// background thread; onPostExecute does nothing, so the result message is only logged.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... iParams) {
				String aMsg = "";
				final UserPrefs aUserPrefs = new UserPrefs(iContext);
				SdkInternal sdkInt = SdkInternal.getInstance(iContext);
				try {
					final GoogleCloudMessaging aGoogleCloudMessaging =GoogleCloudMessaging.getInstance(iContext);
					final String aRegisterId =aGoogleCloudMessaging.register(Const.SENDER_ID);
					// An empty id leaves both the server flag and the stored id unchanged; only an
					// IOException is caught.
					if ("".equals(aRegisterId)) {
						aMsg = "RegistrationId null::" + aRegisterId;
					} else {
						aMsg = "RegistrationId true::" + aRegisterId;
						
						// The lifespan is 604800000 ms = 7 × 24 × 3600 × 1000, after which
						// GCMRegistrar reports the device as no longer registered on the server.
						GCMRegistrar.setRegisteredOnServer(iContext, true);
						// Set RegisterOnServer max lifespan to 7 days
						GCMRegistrar.setRegisterOnServerLifespan(iContext,604800000);
						aUserPrefs.setRegId(aRegisterId);
					}
				} catch (IOException ex) {
					aMsg = "Error :" + ex.getMessage();
				}
				Log.d(TAG, "doInBackground::::" + aMsg);
				return aMsg;
			}

			@Override
			protected void onPostExecute(String iMsg) {
			}
		}.execute();
	}
	
	/**
	 * Reads the installed versionCode of this app's own package.
	 */
	private static int getCurrentVersionCode(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionCode;
	}    

	/**
	 * Stored as a decimal string, the form that isNewVersion parses back.
	 */
	private static void setVersionCode(UserPrefs prefs,int currentVersionCode ) {
		prefs.setVersion(String.valueOf(currentVersionCode));
	}

	/**
	 * True only when the installed code is strictly greater than the saved one: a saved "5" with
	 * current 5 gives false, a downgrade to 4 also gives false, and an empty saved string is read
	 * as 0.
	 */
	private static  boolean isNewVersion(UserPrefs prefs, int currentVersionCode) {
		boolean result = false;
		int oldVersionCode = 0;
		String _oldVersionCode = prefs.getVersion();
		
		if("".equals(_oldVersionCode)){
			oldVersionCode = 0;
		}
		else{
			oldVersionCode = Integer.parseInt(_oldVersionCode);
		}
		Log.d(TAG, "now::" + currentVersionCode + ", old::" + oldVersionCode );
		if (currentVersionCode > oldVersionCode) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Sets one alarm iTime seconds from now that broadcasts to LocalNotificationsReceiver. The
	 * earlier alarm is cancelled first, and because the action and request code match, only one
	 * local notification is pending at a time. The envelope with message and url is saved to
	 * UserPrefs, where handleLocalMessage reads it when the alarm fires.
	 */
	public static void scheduleLocalNotification(int iTime, String iMessage, String iUrl) {
		Calendar aCal = addSecond(iTime);
		Date aDateTime = aCal.getTime();
		Log.v(TAG, aDateTime.toString());
		Context aContext = getContext();
		AlarmManager aAlarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		JSONObject aEnveloperJSONObj = new JSONObject();
		SdkInternal sdkInt = SdkInternal.getInstance(aContext);
		try {
			// Stored in whole seconds: an alarm time of 90,500 ms gives 90, because the integer
			// division drops the milliseconds.
			aEnveloperJSONObj.put("scheduled_at", aDateTime.getTime()/1000);
			aEnveloperJSONObj.put("schedule_id", UUID.randomUUID().toString());
			// The pending alarm is cleared here, before the new one is set below.
			cancelLocalNotification();
			// Only this copy gets action "schedule", and it is only logged; the envelope that is
			// stored and sent carries no action key.
			final JSONObject schedule_envelop = new JSONObject(aEnveloperJSONObj.toString());
			schedule_envelop.put("action", "schedule");
			String aEnveloperInitialMessage = schedule_envelop.toString();
			Log.d(TAG, "scheduleLocalNotification :: " + aEnveloperInitialMessage);
			aEnveloperJSONObj.put("message", iMessage);
			aEnveloperJSONObj.put("url", iUrl);
		} catch (JSONException e) {
			// A JSON error is only printed; the alarm below is still set with whatever the
			// envelope already held.
			e.printStackTrace();
		}
		// regist alert
		Intent aMsgIntent = new Intent(aContext,LocalNotificationsReceiver.class);
		// The action and request code 1 below make this the same PendingIntent that
		// cancelLocalNotification looks up.
		aMsgIntent.setAction(Const.LOCAL_NOTIFICATION);
		aMsgIntent.putExtra("processId", Const.NOTIFICATION_PROCESS);
		aMsgIntent.putExtra("title",sdkInt.getNotificationTitle());
		aMsgIntent.putExtra("message",iMessage);
		aMsgIntent.putExtra("url",iUrl);
		final String envelop = aEnveloperJSONObj.toString();
		aMsgIntent.putExtra("envelop", envelop);
		PendingIntent aPendingIntent = PendingIntent.getBroadcast(aContext, 1, aMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the broadcast.
		aAlarmManager.set(AlarmManager.RTC_WAKEUP, aDateTime.getTime(),aPendingIntent);
		
		final UserPrefs prefs = new UserPrefs(aContext);
        // handleLocalMessage reads this saved envelope, not the alarm intent's extras.
        prefs.setEnvelop(envelop);
	}
	
	/**
	 * Rebuilds the scheduling intent without extras; extras play no part in PendingIntent
	 * matching, so getBroadcast returns the pending alarm's PendingIntent, and cancelling it and
	 * the alarm stops the broadcast.
	 */
	public static void cancelLocalNotification(){
		Context aContext = getContext();
		AlarmManager aAlarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		// regist alert
		Intent aMsgIntent = new Intent(aContext,LocalNotificationsReceiver.class);
		aMsgIntent.setAction(Const.LOCAL_NOTIFICATION);
		PendingIntent aPendingIntent = PendingIntent.getBroadcast(aContext, 1, aMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(aPendingIntent != null){
			aPendingIntent.cancel();
			aAlarmManager.cancel(aPendingIntent);

			try {
				UserPrefs prefs = new UserPrefs(aContext);
	        	String str_envelop = prefs.getEnvelop();
	        	if(str_envelop != null){
		        	final JSONObject json_old_envelop = new JSONObject(str_envelop);
		        	json_old_envelop.put("action", "cancel");
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context _context) {
		mContext = _context;
	}

	/**
	 * Example: addSecond(60) returns a Calendar one minute after the current time; a negative
	 * value moves it into the past.
	 */
	private static Calendar addSecond(int iAddSecond) {
		return add(null, 0, 0, 0, 0, 0, iAddSecond, 0);
	}

	// Adds the given amounts to the calendar, or to the current time if none is given.
	private static Calendar add(Calendar iCal, int iAddYear, int iAddMonth, int iAddDate, int iAddHour, int iAddMinute,
			int iAddSecond, int iAddMillisecond) {
		// With a null calendar the current time is used; a calendar that is passed in is changed
		// in place and returned.
		if (iCal == null) {
			iCal = Calendar.getInstance();
		}
		// Calendar.add carries overflow into larger fields, so adding 90 seconds moves the time by
		// one minute and 30 seconds.
		iCal.add(Calendar.YEAR, iAddYear);
		iCal.add(Calendar.MONTH, iAddMonth);
		iCal.add(Calendar.DATE, iAddDate);
		iCal.add(Calendar.HOUR_OF_DAY, iAddHour);
		iCal.add(Calendar.MINUTE, iAddMinute);
		iCal.add(Calendar.SECOND, iAddSecond);
		iCal.add(Calendar.MILLISECOND, iAddMillisecond);
		return iCal;
	}
	
	private static final String TAG = "NotificationsAPI";

	private static NotificationsAPI sInstance;
}
