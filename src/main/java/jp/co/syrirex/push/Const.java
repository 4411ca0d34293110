/*
 * Holds package-private push constants: the sender ID, the register and unregister endpoints, the
 * device type number sent in requests, two intent action strings and the config resource name.
 */
package jp.co.syrirex.push;

/**
 * <pre>
 * -------------------------------------------------
 * 定数クラス
 * -------------------------------------------------
 * </pre>
 */
public final class Const {

    /** GCMセンターへ登録した送信者ID */
    final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** リクエスト送信先URL */
    final static String REGIST_URL = "https://server.example/async/Async-Gcm/regist-Gcm";
    final static String UNREGISTURL = "https://server.example/async/Async-Gcm/regist-Gcm";

    /** デバイス種別 */
    final static int DEVICE_TYPE = 2;

    /** ローカル通知から起動する際のAction*/
    final static String LOCAL_NOTIFICATION = "jp.co.syrirex.push.launch_from_local_notification";

    // Broadcast命令時のaction変数
    final static String NOTIFICATION_PROCESS = "jp.co.syrirex.push.notification";

    /** コンフィグ名にリソース名 */
    final static String CONFIG_FILE_NAME = "push_config";
}
