/*
 * Stand-in for the push service's JPushInterface (no registry serves it; a push service is not rebuilt here):
 * the calls that report a screen coming and going have nothing to report to.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
