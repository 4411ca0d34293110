/*
 * Checks the billing side of the game under HostRunner. The launcher opens AppBillingActivity,
 * which stays open. init on the shared AppBillingSdkInternal loads the request code, API key and
 * payload from the app's configuration. onActivityResult passes its request code, result code and
 * intent to the callback registered statically on AppBillingActivity.
 */
package jp.co.syrirex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.syrirex.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AppBillingTest {
    @Test
    public void launcherIntentStartsAppBillingActivity() throws Exception {
        Activity activity = HostRunner.launch();
        assertTrue(activity instanceof AppBillingActivity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void initLoadsBillingConfig() {
        AppBillingSdkInternal sdk = AppBillingSdkInternal.getInstance();
        sdk.init(RuntimeEnvironment.getApplication());
        // getAppRequestCode returns the code as a String, so it is compared with "10001" and not
        // with a number.
        assertEquals("10001", sdk.getAppRequestCode());
        assertEquals("example-api-key", sdk.getAppApiKey());
        assertEquals("example-payload", sdk.getDefPayload());
    }

    @Test
    public void activityResultsReachTheRegisteredCallback() throws Exception {
        AppBillingActivity activity = (AppBillingActivity) HostRunner.launch();
        List<String> seen = new ArrayList<String>();
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{}");
        AppBillingActivity.registerOnActivityResultCBFunc((requestCode, resultCode, intent) ->
                seen.add(requestCode + "/" + resultCode + "/" + intent.getStringExtra("INAPP_PURCHASE_DATA")));
        // The request code matches the configured one, 10001, so the result is the one a purchase
        // would deliver.
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        // Activity.RESULT_OK is -1, so the one entry recorded reads 10001/-1/{}.
        assertEquals("[10001/-1/{}]", seen.toString());

        // a callback that throws is swallowed: the activity goes on
        AppBillingActivity.registerOnActivityResultCBFunc((requestCode, resultCode, intent) -> {
            throw new IllegalStateException("callback failed");
        });
        // The intent here is null and the callback throws. The test passes only if
        // onActivityResult catches the exception, because an exception that escapes would fail the
        // test before the next assert.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }
}
