// Stand-in for the UMeng share SDK: an image to share, given by URL; nothing is loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
