/*
 * Passes launches through: on resume it saves the intent that launched it in a static field,
 * starts the app's launch activity with that intent's extras, and finishes itself. Other code can
 * read the saved intent through intentLaunchBy or replace it through setIntentLaunchBy.
 */
package jp.co.syrirex.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * アプリ中間処理
 *
 */
public class AppLauncherActivity extends Activity {
	private static Intent intent = null;
	private static final String TAG = "AppLauncherActivity";

	public static Intent intentLaunchBy() {
		return intent;
	}

	public static void setIntentLaunchBy(Intent aIntent) {
		intent = aIntent;
	}

	@Override
	protected void onResume() {
		// 親ActivityのonResumeを呼び出します。
		super.onResume();
		// Saved before the next activity starts, so that activity can read it through
		// intentLaunchBy.
		intent = getIntent();

		// メインActivityの呼び出し部分
		Intent aIntent = new Intent();
		aIntent.setAction(Intent.ACTION_MAIN);
		aIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		SdkInternal aSdkInternal = SdkInternal.getInstance(this);
		// The package name and the launch activity name are joined with a dot. For example,
		// com.example.app and MainActivity give com.example.app.MainActivity.
		String aPackageName =   aSdkInternal.getPackageName()+"."+
									aSdkInternal.getLunchActivityName();
		// Activityクラス呼び出しのためクラスネームにはクラスまでのフルパスが必要です。
		aIntent.setClassName( getApplicationContext().getPackageName(), aPackageName );

		// 起動元Intentのextrasをコピーします。
		aIntent.putExtras(intent.getExtras());
		// 既にスタックにMainアクティビティが存在する場合は、その上のActivityを削除する
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Activity呼び出し
		startActivity(aIntent);

		// 自身を終了
		finish();

		// コンソール出力
		Log.i(TAG, "AppLauncherActivity: complete");
	}
}
