/*
 * Shows a looping frame animation over an activity as a loading indicator and removes it again,
 * keeping its state in static fields shared by every caller. startIndicator adds a translucent
 * full-screen overlay holding an ImageView whose background is a drawable resource named by the
 * caller. That resource must be an animation drawable, because the background is cast to
 * AnimationDrawable and started. stopIndicator stops the animation and empties the overlay. Both
 * post their work to the UI thread, and mFlgObj makes a second start without a stop, or a stop
 * without a start, do nothing.
 */
package jp.co.syrirex.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * LoadingIndicator{ローディングインジケーター}
 */
public class Indicator {
	/**
	 * These fields hold what the most recent start created, and stopIndicator reads them. They are
	 * replaced by the next start, not cleared by a stop.
	 */
	public static ImageView mView = null; 							// 画像表示用
	public static boolean   mFlgObj = false;						// インジケーターが表示中かのチェック
	public static AnimationDrawable anim = null;					// アニメーション用
	public static LinearLayout mLayout = null;						// 画像の上に重ねるためのレイアウト群
	
	/**
	 * ローディングインジケーター表示
	 * @param activity			アクティビティー
	 * @param iXml				XML名
	 * @param iResourcePass		パス名
	 * @param iPlaceNum			表示場所番号
	 */
	static public void startIndicator(final Activity activity, final String iXml, final String iResourcePass, final int iPlaceNum) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// インジケーターが未表示の場合のみ実行する
				if (mFlgObj == false) {
			        // The layout is attached to the activity passed in, and reused while later calls
			        // pass that same activity.
			        if(mLayout == null || mLayout.getContext() != activity) {
				        // Once added to the content view, this layout stays attached after
				        // stopIndicator, empty, until a start with another activity replaces the
				        // reference.
				        mLayout  = new LinearLayout(activity);
				        activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			        }
			        
			        // 半透明の背景となるサブレイアウトを用意
			        FrameLayout mSubLayout = new FrameLayout(activity);
			        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			        mSubLayout.setLayoutParams(layoutParams);
			        // Alpha 50 of 255 gives a light gray veil, about one fifth opaque, over the
			        // activity.
			        mSubLayout.setBackgroundColor(Color.argb(50, 200, 200, 200));
			        // A new sub layout is added on each start. mLayout holds it only until
			        // stopIndicator calls removeAllViews.
			        mLayout.addView(mSubLayout);
			       
			        // ビューの作成
					mView = new ImageView(activity);

					// 作成したImageビューの設定を行う
					FrameLayout.LayoutParams viewLayout = 
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					int aGravityPos = Gravity.CENTER;
					
					// 引数によっては指定した場所に表示
					switch(iPlaceNum) {
						// Place numbers follow a 3x3 grid read row by row: 1 to 3 along the top, 4
						// to 6 across the middle and 7 to 9 along the bottom. For example, 6 puts
						// the image vertically centered at the right edge. 5, and any number
						// outside 1 to 9, center it.
						case 1:	aGravityPos = Gravity.TOP | Gravity.LEFT;						break;
						case 2:	aGravityPos = Gravity.TOP | Gravity.CENTER_HORIZONTAL;			break;
						case 3:	aGravityPos = Gravity.TOP | Gravity.RIGHT;						break;
						case 4:	aGravityPos = Gravity.CENTER_VERTICAL | Gravity.LEFT;			break;
						case 5:	aGravityPos = Gravity.CENTER;									break;
						case 6:	aGravityPos = Gravity.CENTER_VERTICAL | Gravity.RIGHT;			break;
						case 7:	aGravityPos = Gravity.BOTTOM | Gravity.LEFT;					break;
						case 8:	aGravityPos = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;		break;
						case 9:	aGravityPos = Gravity.BOTTOM | Gravity.RIGHT;					break;
						default:
							aGravityPos = Gravity.CENTER;
							break;
					}
					
					// オプションをセット
					viewLayout.gravity = aGravityPos;	

					// レイアウトの設定
					mSubLayout.addView(mView, viewLayout);
					// リソースに存在する画像を適応
					mView.setBackgroundResource(activity.getResources().getIdentifier(iXml, iResourcePass, activity.getPackageName()));
					// アニメーション用に強制キャスト
					anim = (AnimationDrawable) mView.getBackground();				
					 
					// 開始
					anim.start();
					
					// Set only after the animation has started, so a later start is ignored until
					// stopIndicator runs.
					mFlgObj = true;
				}
			}
		});
	}

	/**
	 * ローディングインジケーター削除
	 * @param activity			アクティビティー
	 */
	static public void stopIndicator(final Activity activity) {
		// The work runs on the UI thread, so stop and start read and write the shared fields on
		// the same thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// インジケーターが表示中の場合のみ実行する
				if (mFlgObj == true) {
					// アニメーションが動作中の場合
					if (anim.isRunning()) {
						// 停止
						anim.stop();
					}
					// ビューを削除
					mLayout.removeAllViews();				
					
					// Cleared after the views are removed, so the next start builds a fresh
					// overlay inside the reused mLayout.
					mFlgObj = false;
				}
			}
		});
	}
}
