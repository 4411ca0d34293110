/*
 * Handles broadcasts whose action begins with the local-notification prefix. It prepares the SDK
 * singleton, saves the action through NotificationsAPI, and starts NotificationsService with that
 * same action. Broadcasts with other actions are ignored.
 */
package jp.co.syrirex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 端末内プッシュ通知結果通知Receiverクラス
 *
 */
public class LocalNotificationsReceiver extends BroadcastReceiver{

    /**
     * <pre>
     * BroadcastReceive関数
     * AndroidManifest.xmlに呼び出しのタイミングのActionを定義しておく。
     * ローカル通知のActionを受け取った場合、通知サービスを開始する。
     * </pre>
     * @param iContext        プッシュ通知送信元のcontext
     * @param iIntent        送信されてきたインテント
     */
    @Override
    public void onReceive(Context iContext, Intent iIntent) {
        // This is a prefix test, so an action made of the constant plus any suffix is also
        // accepted and forwarded to the service unchanged.
        if (iIntent.getAction().startsWith(Const.LOCAL_NOTIFICATION)) {
            //SdkInternalを起動する
            SdkInternal.getInstance(iContext.getApplicationContext());
            //actionを保持させる
            NotificationsAPI.setAction(iContext.getApplicationContext(), iIntent.getAction());

            //Applicationのコンテキストを使う
            Context aAppContext = iContext.getApplicationContext();

            //NotificationsServiceのintentを呼び出す
            Intent aMsgIntent = new Intent(aAppContext, NotificationsService.class);
            // The service receives the exact action of the broadcast, suffix included.
            aMsgIntent.setAction(iIntent.getAction());

            //サービスの参照カウントを増やす
            NotificationsService.incrementReferenceCount();

            // The service is started from the application context, not the receiver's, and the
            // reference count has already been raised for this broadcast.
            aAppContext.startService(aMsgIntent);
        }
    }

}
