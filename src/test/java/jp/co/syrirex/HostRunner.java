/*
 * Runs every test of the project under Robolectric and gives tests helpers that act as the Android
 * host would. launch builds the activity that the app's launcher intent names. runBackground
 * drains pending work in a fixed order. First it waits for the AsyncTask serial queue, then it
 * idles the main looper. Then, for each service start request, it builds a NotificationsService
 * and idles that service's own looper and the main looper again. Tests call runBackground after
 * each trigger so that asserts see the finished result.
 */
package jp.co.syrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.syrirex.push.NotificationsService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * The one Robolectric runner of the project's tests: it keeps httpclient's org.apache.http out of
 * the sandbox, where android-all holds stale copies. Its helpers play the host's part.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Starts from Robolectric's default configuration for this method and adds only the exclusion;
     * the trailing dot limits it to classes under the org.apache.http package.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    /** Starts the activity that the launcher intent names, as the home screen does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName throws if the manifest names an activity class that is not on the
        // classpath. If no activity has the launcher category, the intent is null and this line
        // throws a NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the activity returned is
        // already resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets Android run what was set going: background tasks, broadcasts and started services. */
    public static void runBackground() throws Exception {
        // A no-op task queued behind all earlier work on the serial executor: once get returns,
        // every AsyncTask queued before it has finished. get throws a TimeoutException after 30
        // seconds.
        FutureTask<Void> tasksDone = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone);
        tasksDone.get(30, TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper then runs what those tasks posted back and delivers pending
        // broadcasts, which may in turn start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedService hands out each start request once, so the loop ends when no new
        // service has been started. Every request is built as a NotificationsService, whatever
        // component it names.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<NotificationsService> service =
                    Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 1);
            // The service does its work on its own looper, which is read by reflection from its
            // mServiceLooper field. That looper is idled first, then the main looper, for what the
            // service posted back.
            Looper serviceLooper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(serviceLooper).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
