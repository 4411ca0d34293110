/*
 * Tests the push SDK end to end under HostRunner. At game start the app registers with GCM,
 * receives the id in a REGISTRATION broadcast and posts it to PushServer. Later REGISTRATION and
 * RECEIVE broadcasts change the saved id or post notifications. Local notifications are scheduled
 * with AlarmManager and fired by sending the alarm's PendingIntent. Opening a notification brings
 * back AppBillingActivity, which may show a dialog. setUp resets the server's static bodies and
 * status and the static notification counter, because these outlive a test. Each trigger is
 * followed by runBackground so that asserts see the finished work.
 */
package jp.co.syrirex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import example.server.PushServer;

import java.util.Calendar;
import java.util.List;

import jp.co.syrirex.HostRunner;
import jp.co.syrirex.billing.AppBillingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(HostRunner.class)
public class PushTest {
    /**
     * The title expected on every notification and dialog that the SDK shows.
     */
    private static final String TITLE = "Arcana Slayer";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushServer.received.clear();
        PushServer.status = 200;
        PushServer.start();
        // Notification ids start again at 1 in each test; getNotification(1) and the id
        // wrap-around test rely on this.
        NotificationsService.NOTIFICATION_ID = 1;
    }

    @After
    public void tearDown() {
        PushServer.stop();
    }

    /** What a Unity script does at game start, and what Android then runs. */
    private Activity startGame() throws Exception {
        Activity activity = HostRunner.launch();
        NotificationsAPI.viewOnCreate(activity, "user-1", "udid-1");
        // Lets the registration broadcast, the service and its POST finish, so the id is saved and
        // the server has the body when this returns.
        HostRunner.runBackground();
        return activity;
    }

    private void gcmBroadcast(String action, String key, String value) throws Exception {
        // Sets the package and a category equal to the package name, as
        // GoogleCloudMessaging.register does, so the app's GCM receiver matches the broadcast.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
        // Every broadcast also carries a url extra, which a received message passes on to the
        // intent that its notification opens.
        app.sendBroadcast(intent.putExtra(key, value).putExtra("url", "https://example.org/a"));
        HostRunner.runBackground();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Schedules a local notification and lets its alarm go off. */
    private void fireLocal(String message, String url) throws Exception {
        NotificationsAPI.scheduleLocalNotification(60, message, url);
        // Sends the earliest scheduled alarm's PendingIntent, as AlarmManager would at the trigger
        // time, without waiting the 60 seconds.
        alarms().getNextScheduledAlarm().operation.send();
        HostRunner.runBackground();
    }

    private Activity openFromNotification(int id) {
        // The saved intent behind contentIntent is what a tap would start. Building the activity
        // from it and calling viewOnResum does what the game does when it is brought forward.
        Intent tap = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
        Activity game = Robolectric.buildActivity(AppBillingActivity.class, tap).setup().get();
        NotificationsAPI.viewOnResum(game);
        return game;
    }

    @Test
    public void gameStartRegistersWithGcmAndThePushServer() throws Exception {
        startGame();
        UserPrefs prefs = new UserPrefs(app);
        assertEquals("arcanaslayer", SdkInternal.getInstance(app).getAppId());
        assertEquals("1", prefs.getVersion());
        // The flag lives in the com.google.android.gcm preferences that
        // GCMRegistrar.setRegisteredOnServer writes.
        assertTrue(app.getSharedPreferences("com.google.android.gcm", 0).getBoolean("onServer", false));
        assertFalse(prefs.getRegId().isEmpty());
        assertEquals(1, prefs.getEnabled());
        // Index 0 holds the first POST, the registration made at game start.
        JSONObject sent = new JSONObject(PushServer.received.get(0));
        assertEquals(prefs.getRegId(), sent.getString("regId"));
        assertEquals("arcanaslayer", sent.getString("appId"));
        assertEquals(2, sent.getInt("device_type"));
        assertEquals("udid-1", sent.getString("udid"));
        assertEquals("user-1", sent.getString("user_id"));
        // getLatestWakeLock returns non-null only if a wake lock was taken during the work, and
        // that lock must be released once the work has finished.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void unregistrationClearsTheIdAndAServerDownIsPassedOver() throws Exception {
        startGame();
        // A REGISTRATION broadcast with an unregistered extra makes the SDK post a second body and
        // clear the saved id.
        gcmBroadcast("com.google.android.c2dm.intent.REGISTRATION", "unregistered", app.getPackageName());
        JSONObject sent = new JSONObject(PushServer.received.get(1));
        assertEquals(2, sent.getInt("type"));
        assertEquals("arcanaslayer", sent.getString("appId"));
        assertEquals("udid-1", sent.getString("udid"));
        // The unregistration body uses the key userId, while the registration body uses user_id.
        assertEquals("user-1", sent.getString("userId"));
        assertEquals("", new UserPrefs(app).getRegId());

        PushServer.status = 404;
        // A 404 answer and a stopped server both make these calls return false instead of
        // throwing.
        assertFalse(new AsyncNotificationServer().unregistUserId("arcanaslayer", "reg-2", "user-1", "udid-1"));
        PushServer.stop();
        assertFalse(new AsyncNotificationServer().registUserId("arcanaslayer", "reg-2", "user-1", "udid-1"));
        // Even with the server down, the new id from a REGISTRATION broadcast is saved locally.
        gcmBroadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-2");
        assertEquals("reg-2", new UserPrefs(app).getRegId());
    }

    @Test
    public void receivedPushPostsANotificationOnlyOnceRegistered() throws Exception {
        // No game start has registered yet, so a received message posts nothing.
        gcmBroadcast("com.google.android.c2dm.intent.RECEIVE", "message", "Hello");
        assertTrue(notifications().getAllNotifications().isEmpty());

        startGame();
        gcmBroadcast("com.google.android.c2dm.intent.RECEIVE", "message", "Hello");
        // Id 1, because setUp reset the counter.
        Notification posted = notifications().getNotification(1);
        assertEquals(TITLE, shadowOf(posted).getContentTitle());
        assertEquals("Hello", shadowOf(posted).getContentText());
        assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap intent must resolve to the game activity, which reads the extras checked below.
        assertEquals(AppBillingActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertEquals("jp.co.syrirex.push.notification", tap.getStringExtra("processId"));
        assertEquals(TITLE, tap.getStringExtra("title"));
        assertEquals("Hello", tap.getStringExtra("message"));
        assertEquals("https://example.org/a", tap.getStringExtra("url"));
    }

    @Test
    public void scheduleSetsAnAlarmAndSavesTheEnvelope() throws Exception {
        startGame();
        // Expected trigger time: now plus 60 seconds in milliseconds. The 2000 ms tolerance allows
        // for time passing between this line and the call.
        long expected = Calendar.getInstance().getTimeInMillis() + 60000;
        NotificationsAPI.scheduleLocalNotification(60, "Come back", "https://example.org/b");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(expected, scheduled.get(0).triggerAtTime, 2000);
        assertEquals(LocalNotificationsReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        JSONObject envelop = new JSONObject(new UserPrefs(app).getEnvelop());
        assertEquals("Come back", envelop.getString("message"));
        assertEquals("https://example.org/b", envelop.getString("url"));
        // scheduled_at is in seconds, so it is compared with expected / 1000, within 2 seconds.
        assertEquals(expected / 1000, envelop.getLong("scheduled_at"), 2);
        assertFalse(envelop.getString("schedule_id").isEmpty());
    }

    @Test
    public void firedAlarmPostsTheSavedMessage() throws Exception {
        startGame();
        fireLocal("Come back", "https://example.org/b");
        assertEquals("Come back", shadowOf(notifications().getNotification(1)).getContentText());
    }

    @Test
    public void notificationIdsRunUpToTheCountThenStartAgain() throws Exception {
        startGame();
        // Four fires get ids 1, 2, 3 and then 1 again. The fourth replaces the first, so three
        // notifications remain and id 1 shows four.
        for (String message : new String[] {"one", "two", "three", "four"}) {
            fireLocal(message, "https://example.org/b");
        }
        assertEquals(3, notifications().size());
        assertEquals("four", shadowOf(notifications().getNotification(1)).getContentText());
        assertEquals("two", shadowOf(notifications().getNotification(2)).getContentText());
        assertEquals("three", shadowOf(notifications().getNotification(3)).getContentText());
    }

    @Test
    public void cancelRemovesTheAlarm() throws Exception {
        startGame();
        NotificationsAPI.scheduleLocalNotification(60, "Come back", "https://example.org/b");
        NotificationsAPI.cancelLocalNotification();
        // cancelLocalNotification must remove the alarm from AlarmManager, not only skip it when
        // it fires.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void openedFromANotificationShowsADialogWhoseYesOpensTheUrl() throws Exception {
        startGame();
        fireLocal("Come back", "https://example.org/b");
        Activity game = openFromNotification(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TITLE, shadowOf(dialog).getTitle());
        assertEquals("Come back", shadowOf(dialog).getMessage());
        // performClick only posts the button's work to the main handler. Idling the main looper
        // runs it before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/b", view.getDataString());
    }

    @Test
    public void dialogNoSecondResumeAndEmptyUrlOpenNothing() throws Exception {
        startGame();
        fireLocal("Come back", "https://example.org/b");
        Activity game = openFromNotification(1);
        // The negative button must start no activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // A second resume of the same activity must not show the dialog again, so one dialog is
        // still counted.
        NotificationsAPI.viewOnResum(game);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A message with an empty url opens the game without a dialog, so the count stays at one.
        fireLocal("No link", "");
        openFromNotification(2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void appLauncherForwardsItsIntentToTheGame() {
        Intent start = new Intent(app, AppLauncherActivity.class)
                .putExtra("message", "Come back").putExtra("url", "https://example.org/c");
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, start).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppBillingActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertEquals("Come back", next.getStringExtra("message"));
        assertEquals("https://example.org/c", next.getStringExtra("url"));
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(launcher.isFinishing());
        // intentLaunchBy must return the very object the launcher was started with, as assertSame
        // checks identity.
        assertSame(launcher.getIntent(), AppLauncherActivity.intentLaunchBy());
    }

    @Test
    public void userPrefsMakeOneUserIdAndKeepValues() {
        String userId = new UserPrefs(app).getUserId();
        // A second UserPrefs over the same preferences returns the id made by the first, so the id
        // is made once and then kept.
        assertEquals(userId, new UserPrefs(app).getUserId());
        new UserPrefs(app).setAndroidUDID("udid-1");
        assertEquals("udid-1", new UserPrefs(app).getAndroidUDID());
    }
}
