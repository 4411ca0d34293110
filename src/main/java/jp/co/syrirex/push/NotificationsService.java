/*
 * Handles, on the IntentService worker thread, intents started by NotificationsReceiver or
 * runIntentInService: GCM registration results, GCM messages and local-notification alarms. A
 * successful registration stores the id and sets the enabled flag in UserPrefs. Messages and
 * alarms become a status-bar notification only while that flag is above zero. sendNotification
 * builds a tap intent for the activity named in the SdkInternal config and posts it under a static
 * id that cycles from 1 up to the configured count.
 */
package jp.co.syrirex.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsService extends IntentService  {

    public NotificationsService() {
        // IntentService needs a no-argument constructor so the system can create it; the name
        // labels its worker thread.
        super("NotificationsService");
    }

    private static AtomicInteger referenceCount = new AtomicInteger(0);

    /**
     * Increments the reference count.
     */
    public static void incrementReferenceCount() {
        referenceCount.incrementAndGet();
    }
    /**
     * Acquires the wake lock and starts this service with the given intent.
     */
    static void runIntentInService(Context iContext, Intent iIntent) {
   	    // The lock guards only the lazy creation of the single partial wake lock; acquire runs
   	    // outside it.
   	    synchronized (LOCK) {
		    if (sWakeLock == null) {
		    	PowerManager power = (PowerManager) iContext.getSystemService(Context.POWER_SERVICE);
				sWakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
	    }
	    // Wake locks are reference counted by default, so each acquire here needs one release,
	    // which the finally block in onHandleIntent performs.
	    sWakeLock.acquire();
	    // setClassName points the intent at this service, whatever component the caller's intent
	    // named.
	    iIntent.setClassName(iContext, NotificationsService.class.getName());
	    iContext.startService(iIntent);
	}

    static void unregisterReceiver(Context context, Intent intent) {

    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	// Dispatches by action: exact matches for the two GCM intents and a prefix match for
    	// Const.LOCAL_NOTIFICATION, so actions that extend it also count. Messages of either kind
    	// are dropped without a notification while the enabled flag is 0 or below;
    	// handleRegistration is the only place in this class that sets it to 1.
    	try{
	        String action = intent.getAction();
	        Log.d(TAG, "action :: " + action);
	
	        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
	            handleRegistration(intent);
	            Log.i(TAG, "handleRegistration");
	        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
	        		if(getNotificationEnabled() > 0){
	        			handleMessage(intent);
	        		}
	            Log.i(TAG, "handleMessage");
	        } else if(action.startsWith(Const.LOCAL_NOTIFICATION)){
	        	if(getNotificationEnabled() > 0){
	        		handleLocalMessage(intent);
	        	}
	            Log.i(TAG, "handleLocalMessage ");
	        }
	
		}finally{
		    // This runs on every path, including exceptions thrown from the handlers.
		    // Release the wake lock provided by the WakefulBroadcastReceiver.
		    NotificationsReceiver.completeWakefulIntent(intent);
		    // The static wake lock is released only if it was ever created; completeWakefulIntent
		    // above releases the one that WakefulBroadcastReceiver took.
		    synchronized (LOCK) {
		    	if(null != sWakeLock){
		    		sWakeLock.release();
		    	}
		    }
		}
    }

    /**
     * The three checks below are independent, so a single intent can both register and report an
     * error.
     */
    private void handleRegistration(Intent intent) {
        final String registrationId = intent.getStringExtra("registration_id");
        final String error = intent.getStringExtra("error");
        final String unregistered = intent.getStringExtra("unregistered");
        
        final SdkInternal sdkInt = SdkInternal.getInstance(this);
		final UserPrefs prefs = new UserPrefs(this);
		Log.d(TAG, "USERID:" +sdkInt.getUserId());
		Log.d(TAG, "UDID:" +sdkInt.getUDID());
        // registration succeeded

        if (registrationId != null) {
        	// The app id comes from config, and the user and device ids come from whatever
        	// initialize set on the SdkInternal singleton in this process; fields that were never
        	// set are null.
        	final AsyncNotificationServer asyncServer = new AsyncNotificationServer();
        	asyncServer.registUserId(sdkInt.getAppId(),registrationId,sdkInt.getUserId(),sdkInt.getUDID());

        	// The id is saved and notifications are switched on only after the server call has
        	// been made.
        	prefs.setRegId(registrationId);
        	setNotificationEnabled(1);
        }

        // unregistration succeeded
        if (unregistered != null) {
        	final AsyncNotificationServer asyncServer = new AsyncNotificationServer();
        	asyncServer.unregistUserId(sdkInt.getAppId(),registrationId,sdkInt.getUserId(),sdkInt.getUDID());
        	// After unregistration an empty string is stored as the id.
        	prefs.setRegId("");
        }

        // last operation (registration or unregistration) returned an error;
        if (error != null && !"SERVICE_NOT_AVAILABLE".equals(error)) {
            // SERVICE_NOT_AVAILABLE is not logged; any other error is logged at info level and
            // nothing else is done.
            Log.i(TAG, "Received error: " + error);
        }
    }
    
    /**
     * Only MESSAGE_TYPE_MESSAGE posts a notification; send-error and deleted types are only
     * logged.
     */
    private void handleMessage(Intent intent) {
    	Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        final String messageType = gcm.getMessageType(intent);
        
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.d(TAG, "messageType: " + messageType + ",body:"+extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d(TAG, "messageType: " + messageType + ",body:"+extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.d(TAG, "messageType: " + messageType + ",body:"+extras.toString());
                // This loop represents the service doing some work.
                for (int i=0; i<5; i++) {
                    Log.i(TAG, "Working... " + (i+1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    // Five sleeps of 5000 ms delay the notification by about 25 seconds on the
                    // worker thread; an interrupt only cuts one sleep short, and the loop goes on.
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                sendNotification(intent, extras);// Post notification of received message.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
    }
    
    /**
     * Ignores the alarm intent's extras and rebuilds the notification from the envelope JSON that
     * scheduleLocalNotification saved, so a later schedule call changes what an earlier alarm
     * would show. A missing message or url key makes getString throw JSONException, and then no
     * notification is posted.
     */
    private void handleLocalMessage(Intent intent) {
		final UserPrefs prefs = new UserPrefs(this);
        final String str_envelop = prefs.getEnvelop();
        try {
			JSONObject json_envelop = new JSONObject(str_envelop);//recieve format
			Bundle extras = new Bundle();
			// The message text is also used as collapse_key; sendNotification reads only message
			// and url.
			extras.putString("collapse_key", json_envelop.getString("message"));
			extras.putString("message", json_envelop.getString("message"));
			extras.putString("url", json_envelop.getString("url"));
			sendNotification(intent, extras);// Post notification of received message.
			Log.i(TAG, "Received: " + extras.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Builds the tap intent for the configured activity, in this app's own package, with processId,
     * title, message and url. NotificationsAPI.viewOnResum reads these extras.
     */
    private void sendNotification(Intent intent, Bundle extras) {
    	final SdkInternal sdkInt = SdkInternal.getInstance(this);
    	String title = sdkInt.getNotificationTitle();
        String message = extras.getString("message");
        String url = extras.getString("url");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        Intent notificationIntent = new Intent();
		// The Class.forName probe decides only whether the tap intent also gets ACTION_MAIN with
		// the LAUNCHER category; both branches target the same configured class and carry the same
		// extras.
		boolean supportLauncher= false;
        final String packageName = getPackageName();
			try {
				Class.forName("jp.co.syrirex.push.sdk.AppLauncherActivity");
				supportLauncher= true;
			} catch (ClassNotFoundException e) {
			}

        if(supportLauncher){
        	// The configured package and activity name are joined, so package "a.b" and name
        	// "Main" give "a.b.Main", which is resolved inside this app's own package.
        	final String className = sdkInt.getPackageName() + "." + sdkInt.getLunchActivityName();
			notificationIntent.setClassName(packageName,className);
			notificationIntent.putExtra("action",intent.getAction());
			notificationIntent.putExtra("processId",Const.NOTIFICATION_PROCESS);
			notificationIntent.putExtra("title",title);
			notificationIntent.putExtra("message",message);
			notificationIntent.putExtra("url",url);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the
            // target in the task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        Log.i("sendNotification", "supportLauncher::::"+title);
        }else{
        	final String className = sdkInt.getPackageName() + "." + sdkInt.getLunchActivityName();
	        Log.i(TAG, "className:::: "+ className);
			notificationIntent.setClassName(packageName,className);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("processId",Const.NOTIFICATION_PROCESS);
			notificationIntent.putExtra("action",intent.getAction());
			notificationIntent.putExtra("title",title);
			notificationIntent.putExtra("message",message);
			notificationIntent.putExtra("url",url);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        Log.i("sendNotification", "!supportLauncher::::"+title);
	    }
        
		// The request code is the notification id, so each shown notification keeps its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title and text are set only when they are non-null, so a title missing from config
		// leaves the notification without one.
		if (null != title){
	        mBuilder.setContentTitle(title);
	        mBuilder.setTicker(title);
	        Log.i("sendNotification", "title::::"+title);
		}
		if (null != message){
	        mBuilder.setContentText(message);
	        Log.i("sendNotification", "message::::"+message);
		}
		// The fallback attaches an empty intent with request code 0, using the context that
		// NotificationsAPI.initialize stored.
		if (null != pendingIntent){
	        mBuilder.setContentIntent(pendingIntent);
	        Log.i("sendNotification", "pendingIntent::::"+pendingIntent);
		}else{
			Context aContext = NotificationsAPI.getContext();
	        mBuilder.setContentIntent(PendingIntent.getActivity(aContext, 0, new Intent(),PendingIntent.FLAG_UPDATE_CURRENT));
	        Log.i("sendNotification", "NotificationsAPI.getInstance::::"+NotificationsAPI.getContext());
		}
		
    	// An empty icon name uses the launcher icon; otherwise the name is looked up as a drawable
    	// in this app's package, and getIdentifier returns 0 when no such drawable exists.
    	if("".equals(sdkInt.getNotificationIcon())){
    		mBuilder.setSmallIcon(R.drawable.ic_launcher);
    		Log.i("sendNotification", "jp.co.syrirex.push.R.drawable.ic_launcher::::"+R.drawable.ic_launcher);
    	}
    	else{
    		int resId = getResources().getIdentifier(sdkInt.getNotificationIcon(), "drawable", getPackageName());
    		mBuilder.setSmallIcon(resId);
	        Log.i("sendNotification", "getPackageName()::::"+getPackageName());
    	}
        
        //  ステータスバーに通知を登録し、タップされたら自動的に消えるＮｏｔｉｆｉｃａｔｉｏｎを登録
        mBuilder.setAutoCancel(true); 
        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Post the notification with the current NOTIFICATION_ID; a later notification with the same id
        // replaces the earlier one
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // Example with a configured count of 3: ids go 1, 2, 3 and then back to 1, so the fourth
        // notification replaces the first; with the default count of 1 every notification uses id
        // 1 and replaces the one before.
        NOTIFICATION_ID++;
        Log.i("sendNotification", "NOTIFICATION_ID::::"+ NOTIFICATION_ID);
        Log.i("sendNotification", "sdkInt.getNotificationCnt()::::"+ sdkInt.getNotificationCnt());
        if(NOTIFICATION_ID > sdkInt.getNotificationCnt()){
        	NOTIFICATION_ID = 1;
        }
        Log.i(TAG, "sendNotification: complete");
    }
    
    /**
     * Reads the flag from UserPrefs on every call; callers treat any value above 0 as enabled.
     */
    private int getNotificationEnabled() {
          final UserPrefs prefs = new UserPrefs(this);
          return prefs.getEnabled();
    }
    
    protected void setNotificationEnabled(int iEnabledFlg) {
        final UserPrefs prefs = new UserPrefs(this);
        prefs.setEnabled(iEnabledFlg);
  }

    /**
     * Static, so the cycling id is shared by every instance in the process and starts again at 1
     * when the process restarts.
     */
    public static int NOTIFICATION_ID = 1;

    private static final String TAG = "NotificationsService";
    /**
     * The class object serves as the lock for both creating and releasing the wake lock.
     */
    private static final Object LOCK = NotificationsService.class;
	private static PowerManager.WakeLock sWakeLock;
}
