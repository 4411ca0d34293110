/*
 * Runs the game start once and prints what it produced. It starts the push server, launches the
 * game activity and makes the script's start-up and resume calls. It then lets background work
 * finish and prints the saved registration id and the bodies that the server received. The finally
 * block stops the server even when a step throws, so a later run can start it again.
 */
package jp.co.syrirex;

import android.app.Activity;
import android.app.Application;

import example.server.PushServer;

import jp.co.syrirex.push.NotificationsAPI;
import jp.co.syrirex.push.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Android's and a Unity script's part at game start, once, under Robolectric.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(HostRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        PushServer.start();
        try {
            Activity activity = HostRunner.launch();
            System.out.println("launched: " + activity.getClass().getName());
            // what the game's script calls at start-up and on resume
            NotificationsAPI.viewOnCreate(activity, "user-1", "udid-1");
            NotificationsAPI.viewOnResum(activity);
            HostRunner.runBackground();
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("saved registration id: " + new UserPrefs(app).getRegId());
            System.out.println("push server received: " + PushServer.received);
        } finally {
            PushServer.stop();
        }
    }
}
