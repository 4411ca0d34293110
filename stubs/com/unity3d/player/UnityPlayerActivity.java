// Stand-in for Unity's player activity, which the Unity engine ships: a plain Activity here, so
// that the game's main activity (AppBillingActivity) can run without the engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * This activity is empty, unlike Unity's, which creates and runs the Unity player.
 */
public class UnityPlayerActivity extends Activity {
}
