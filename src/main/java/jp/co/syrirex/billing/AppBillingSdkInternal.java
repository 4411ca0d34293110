/*
 * Holds, as a lazily created singleton, three settings read from the billing_config XML resource:
 * an app request code, an API key and a default payload. init loads the resource through
 * XmlConfigLoader and stores the values in a fixed order. Each getter returns null until init, or
 * its setter, has stored a value.
 */
package jp.co.syrirex.billing;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * <pre>
 * -------------------------------------------------
 * BillingSDKのインスタンスクラス
 * （シングルトン）
 * -------------------------------------------------
 * </pre>
 */
public class AppBillingSdkInternal {

    private static final String TAG = "AppBillingSdkInternal";
    private static AppBillingSdkInternal instance = null;

    private String appRequestCode;
    private String appApiKey;
    private String defPayload;

    /**
     * <pre>
     * コンストラクタ
     * シングルトンの為、コンストラクタはprivate。
     * </pre>
     */
    private AppBillingSdkInternal() {
        instance = null;
    }

    /**
     * <pre>
     * インスタンスの取得
     * 未生成の場合は生成して返す。
     * </pre>
     */
    public static AppBillingSdkInternal getInstance() {
        // The object is built on the first call only, and later calls return that same object, so
        // values stored by init stay available to every caller.
        if ( instance == null ) {
            instance = new AppBillingSdkInternal();
        }
        return instance;
    }

    /**
     * <pre>
     * BillingSDKの初期化
     * ・billing_config.xmlから設定値を読み込んでセットする。
     * ・値が空でないかのみチェックし、空の場合はログを出力してそれ以降の値は読み込まない。
     * </pre>
     */
    public void init( Context iContext ) {
        // The map holds each tag's text from the resource. A tag that is absent from the map makes
        // its check below fail.
        Map<String, String> aHashMap = XmlConfigLoader.parsXML(iContext, AppBillingConst.CONFIG_FILE_NAME,"xml");

        //チェック処理
        String aAppRequestCode = aHashMap.get("appRequestCode");
        // The checks cascade. A missing or empty appRequestCode stops the load, leaving appApiKey
        // and defPayload as they were, and a missing appApiKey likewise skips defPayload. For
        // example, a config with appApiKey and defPayload but no appRequestCode stores nothing.
        if( aAppRequestCode == null || aAppRequestCode.equals("")) {
            Log.d(TAG, "Can not get config(ApplicationPubKey)");
        }
        else {
            setAppRequestCode(aAppRequestCode);

            String aAppApiKey = aHashMap.get("appApiKey");
            if( aAppApiKey == null || aAppApiKey.equals("")) {
                Log.d(TAG, "Can not get config(appApiKey)");
            }
            else {
                setAppApiKey(aAppApiKey);

                String aDefPayload = aHashMap.get("defPayload");
                if( aDefPayload == null || aDefPayload.equals("")) {
                    Log.d(TAG, "Can not get config(defPayload)");
                }
                else {
                    setDefPayload(aDefPayload);
                }
            }
        }
    }

    /**
     * <pre>
     * @return 取得した値を返す。
     * </pre>
     */
    public String getAppRequestCode() { return appRequestCode; }
    /**
     * Setters are public, so values can also be set without init. init only overwrites a field
     * when its config value is non-empty.
     */
    public void setAppRequestCode( String iAppRequestCode ) { appRequestCode = iAppRequestCode; }

    public String getAppApiKey() { return appApiKey; }
    public void setAppApiKey( String iAppApiKey ) { appApiKey = iAppApiKey; }

    public String getDefPayload() { return defPayload; }
    public void setDefPayload( String iDefPayload ) { defPayload = iDefPayload; }

}
