/*
 * Tests AndroidUnity's share calls on a launched activity. Each call starts an ACTION_VIEW intent.
 * LINE calls instead show a failure dialog when LINE is not installed, and a tweet falls back to
 * the Twitter web page. install adds a package to the shadow PackageManager, which lets a test
 * switch from the missing-app branch to the installed branch. started takes and checks the next
 * activity that was started.
 */
package plugin.androidunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import jp.co.syrirex.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HostRunner.class)
public class AndroidUnityTest {
    private Activity activity;
    private final AndroidUnity unity = new AndroidUnity();

    @Before
    public void setUp() throws Exception {
        activity = HostRunner.launch();
        unity.setActivity(activity);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity, or null once none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private void assertFailureDialog() {
        // Idles the main looper first, so a dialog shown through the main thread exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("投稿失敗", shadowOf(dialog).getTitle());
        assertEquals("LINEが端末にインストールされていません。", shadowOf(dialog).getMessage());
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
        // Nothing may be started when the dialog is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tweetOpensTheWebPageOrTheTwitterApp() {
        // The text has &, ?, %, a newline and #, all of which must survive encoding.
        unity.openTweetDialog("Tom & Jerry? 100%\n#game");
        Uri page = Uri.parse(started());
        assertEquals("twitter.com/home", page.getHost() + page.getPath());
        // getQueryParameter decodes the status parameter, so it must give back the original text
        // unchanged.
        assertEquals("Tom & Jerry? 100%\n#game", page.getQueryParameter("status"));
        install("com.twitter.android");
        unity.openTweetDialog("Hi #game");
        // With the app installed, the twitter scheme is used. Here a space is encoded as %20 and #
        // as %23.
        assertEquals("twitter://post?message=Hi%20%23game", started());
    }

    @Test
    public void lineTextShowsTheFailureDialogOrOpensLine() {
        unity.openLineDialog("Hi");
        assertFailureDialog();
        install("jp.naver.line.android");
        unity.openLineDialog("a/b 50% off?");
        // Worked encoding for the LINE text path: / becomes %2F, a space %20, % itself %25 and ?
        // %3F.
        assertEquals("line://msg/text/a%2Fb%2050%25%20off%3F", started());
    }

    @Test
    public void lineImageShowsTheFailureDialogOrOpensLine() {
        unity.openLineImageDialog("img.png");
        assertFailureDialog();
        install("jp.naver.line.android");
        unity.openLineImageDialog("img.png");
        // img.png has no characters that need encoding, so it appears unchanged in the path.
        assertEquals("line://msg/image/img.png", started());
    }
}
