/*
 * Opens posting screens in other apps from a stored Activity: a tweet composer in the installed
 * Twitter app or on the web, plus LINE text and image shares. setActivity must be called first,
 * because every method dereferences that Activity. Each opener checks installation with
 * appInstalled, then starts a VIEW intent built from a URI. A missing LINE app, or a failed LINE
 * launch, is reported through an alert dialog that displayThroughMessageHandler posts to the UI
 * thread.
 */
package plugin.androidunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AndroidUnity {
    /**
     * Set only by setActivity and null until then, so calling any opener first throws
     * NullPointerException.
     */
    private Activity mActivity;

    /**
     * Activityを設定。
     *
     * @param targetActivity
     */
    public void setActivity(Activity targetActivity) {
        mActivity = targetActivity;
    }

    /**
     * Tweet投稿画面表示
     *
     * @param tweet
     */
    public void openTweetDialog(String tweet) {
        String url;
        Intent i;
        // The app's own URI scheme is used only when its package is present; otherwise the web URL
        // goes to whatever app handles it.
        if(!appInstalled(mActivity.getApplicationContext(), "com.twitter.android")) {
            // The tweet is URL-encoded, so '&', '?', '#' and line breaks stay in the text.
            url = String.format("http://twitter.com/home?status=%s", Uri.encode(tweet));
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(i);
        }else{
            url = String.format("twitter://post?message=%s", Uri.encode(tweet));
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(i);
        }
    }

    /**
     * LINE投稿画面表示
     *
     * @param text
     */
    public void openLineDialog(String text) {
        // Unlike the tweet path, there is no web fallback: a missing app only shows the alert.
        if(!appInstalled(mActivity.getApplicationContext(), "jp.naver.line.android")) {
            displayThroughMessageHandler("LINEが端末にインストールされていません。");
        }else{
            try {
                // The text is URL-encoded. A parse failure or a missing handler falls into the
                // catch below and shows the login message.
                Intent intent = Intent.parseUri("line://msg/text/" + Uri.encode(text), Intent.URI_INTENT_SCHEME);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                displayThroughMessageHandler("LINEにログインされてません。");
            }
        }
    }

    /**
     * LINEイメージ投稿
     *
     * @param resourceName
     */
    public void openLineImageDialog(String resourceName) {
        if(!appInstalled(mActivity.getApplicationContext(), "jp.naver.line.android")) {
            displayThroughMessageHandler("LINEが端末にインストールされていません。");
        }else{
            try {
                // resourceName is appended without encoding, so it must already be valid as a URI
                // path segment.
                Intent intent = Intent.parseUri("line://msg/image/" + resourceName, Intent.URI_INTENT_SCHEME);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                displayThroughMessageHandler("LINEにログインされてません。");
            }
        }
    }

    /***
     * 指定パッケージがインストールされているか
     * param packageName
     * @return
     */
    public boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup succeeds matters; GET_ACTIVITIES just requests extra data
            // that is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void displayThroughMessageHandler(final String message) {
        // UIスレッドでエラーダイアログを表示する
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on mActivity, so that Activity must still be alive when the runnable runs.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle("投稿失敗");
                alertDialog.setMessage(message);
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button only logs; the dialog dismisses itself after the
                                // click.
                                Log.d("AlertDialog", "err alert");
                            }
                        });
                alertDialog.create();
                alertDialog.show();
            }
        });
    }

}
