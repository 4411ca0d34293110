/*
 * Keeps one UnitylabWrapper for the whole process: getInstance creates it on the first call, while
 * the static field is still null, and returns that same object on every later call.
 */
package jp.co.syrirex.billing;

/**
 * <pre>
 * -------------------------------------------------
 * Unity連携のインスタンスクラス
 * （シングルトン）
 * AppBillingActivity.onActivityResultは、このインスタンスの生成後に結果を通知する。
 * -------------------------------------------------
 * </pre>
 */
public class UnitylabWrapper {

    private static UnitylabWrapper instance = null;

    /**
     * <pre>
     * コンストラクタ
     * シングルトンの為、コンストラクタはprivate。
     * </pre>
     */
    private UnitylabWrapper() {
    }

    /**
     * <pre>
     * インスタンスの取得
     * 未生成の場合は生成して返す。
     * </pre>
     */
    public static UnitylabWrapper getInstance() {
        if ( instance == null ) {
            instance = new UnitylabWrapper();
        }
        return instance;
    }
}
