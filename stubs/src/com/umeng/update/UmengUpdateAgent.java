// Stand-in for the UMeng update SDK: there is no update server, so every check finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/** Status reported to the listener when no update is available. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	/**
	 * Silent check: finds no update and tells no one.
	 */
	public static void update(Context context) {
	}

	/**
	 * Check asked for by the user: tells the listener, when one is set, that there is no update.
	 */
	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Does nothing; there is never an update to show.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
