// Stand-in for the UMeng share SDK's WeChat platform: registers nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}
