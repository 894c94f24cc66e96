// Stand-in for the Baidu map SDK's initialiser: the stand-in map needs no setting up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
