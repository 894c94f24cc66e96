// Stand-in for the UMeng share SDK: the share service; no share panel is shown.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void openShare(Activity activity, boolean closeAfterShare) {
	}
}
