/*
 * Extends the Unity player activity to keep a static reference to the live instance and to route
 * onActivityResult through one registered cbEvent callback. onCreate sets inst and onDestroy
 * clears it. registerOnActivityResultCBFunc stores the callback on that instance, so it only takes
 * effect when called after onCreate. When a result arrives, the callback decides whether the
 * superclass handling also runs.
 */
package jp.co.syrirex.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * <pre>
 * -------------------------------------------------------
 * 内部向けクラス、UnityPlayerActivityを継承
 * 外部への公開はなし
 * </pre>
 */
public class AppBillingActivity extends UnityPlayerActivity {
    /** 自身（Activity）の静的オブジェクト*/
    protected static AppBillingActivity inst = null;

    /** 外部へ通知するためのオブジェクト*/
    protected cbEvent ie = null;

    public interface cbEvent {
        public boolean cbEvent(int requestCode, int resultCode, Intent data);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 自身(Activityで動作するので)の静的オブジェクト作成
        inst = this;

        Log.d(AppBillingConst.TAG_NAME, "onCreate called!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 自身(Activityで動作するので)の静的オブジェクト破棄
        inst = null;

        Log.d(AppBillingConst.TAG_NAME, "onDestroy called!");
    }

    /**
     * Does nothing at all, not even the superclass call, while UnitylabWrapper.getInstance()
     * returns null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // シングルトンインスタンス生成の有無で判断
        if(UnitylabWrapper.getInstance() != null) {

            Log.d(AppBillingConst.TAG_NAME, "onActivityResult called!");

            // Starts false, so the superclass handling still runs when no callback is registered
            // or when the callback throws, since the exception is swallowed.
            boolean ret = false;
            if(ie != null) {
                try {
                    ret = ie.cbEvent(requestCode, resultCode, data);
                }
                catch(Exception e) {
                }
            }

            // trueの場合、すでに処理済みとして標準の処理を行わない
            // falseの場合、標準の処理を行う
            if(!ret) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * <pre>
     * -------------------------------------------------------
     * API使用側がEventが発生した場合に通知を受け取るためのコールバックを登録する
     * コールバックの結果はBooleanとし、trueの場合、すでに処理済みとして標準の処理を行わず、
     * falseの場合、標準の処理を行う
     * </pre>
     */
    public static void registerOnActivityResultCBFunc(cbEvent pcbfunc) {
        // Activityインスタンス生成の有無で判断
        if(AppBillingActivity.inst != null) {
            // Replaces any earlier callback. Passing null turns routing off, so every result then
            // goes to the superclass.
            AppBillingActivity.inst.ie = pcbfunc;
        }

    }

}
