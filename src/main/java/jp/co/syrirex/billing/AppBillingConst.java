/*
 * Holds package-private constants for the billing code: the intent action used to bind the billing
 * service, the log tag, the config resource name, the two item-type strings and the billing
 * response codes.
 */
package jp.co.syrirex.billing;

/**
 * <pre>
 * -------------------------------------------------------
 * 内部向けクラス、外部への公開はなし
 * </pre>
 */
public class AppBillingConst {
    /** 課金サービスのバインドに使用する定数*/
    final static String IN_APP_BILLING_SERVICE_NAME = "com.android.vending.billing.InAppBillingService.BIND";

    /** ログ出力に使用する定数*/
    final static String TAG_NAME = "jp.co.syrirex.billing.SDK";

    /** コンフィグ名に使用する定数*/
    final static String CONFIG_FILE_NAME = "billing_config";

    /** アイテムの種類の定数文字定数*/
    final static String BUY_TYPE_NORMAL_PURCHASE = "inapp";
    final static String BUY_TYPE_REGULAR_PURCHASE = "subs";

    /** レスポンスデータのやり取りに利用する定数*/
    final static Integer BILLING_RESPONSE_RESULT_OK = 0;
    final static Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    final static Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    final static Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    final static Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    final static Integer BILLING_RESPONSE_RESULT_ERROR = 6;
    final static Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    final static Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
}
