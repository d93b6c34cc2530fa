/*
 * Stand-in for the ShareSDK library, written from this app's calls; not the original.
 *
 * Sharing is handed to Android's own share chooser (see OnekeyShare), which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Called before every share. Android's chooser needs no set-up, so there is nothing to do. */
	public static void initSDK(Context context) {
	}
}
