/*
 * Hands each broadcast it receives to NotificationsService as a wakeful start, changing only the
 * target component, so the device stays awake until the service's finally block calls
 * completeWakefulIntent.
 */
package jp.co.syrirex.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationsReceiver extends WakefulBroadcastReceiver {
	String TAG = "NotificationsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), NotificationsService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);

	}
}
