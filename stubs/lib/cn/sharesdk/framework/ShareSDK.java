/*
 * Stand-in for the sharing service's ShareSDK (no registry serves it; a sharing service is not rebuilt here):
 * initialisation has nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
