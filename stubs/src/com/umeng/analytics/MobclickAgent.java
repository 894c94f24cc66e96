// Stand-in for the UMeng analytics SDK: the online configuration is never fetched.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Does nothing; there is no analytics service.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
