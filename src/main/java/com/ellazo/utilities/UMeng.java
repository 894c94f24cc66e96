/*
 * Registers two WeChat handlers with the Umeng social SDK, one for direct messages and one with
 * setToCircle for the circle feed. It then shares text and an image through the SDK's share panel.
 * initShare registers the platforms that share() later offers, so it is called first. The content
 * and image source both come from string resources.
 */
package com.ellazo.utilities;

import android.app.Activity;

import com.ellazo.merchant.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMeng {
    Activity activity;
    String appID, appSecret;
    public UMeng(Activity activity) {
        this.activity = activity;
        this.appID = "YOUR_WECHAT_APP_ID";
        this.appSecret = "YOUR_WECHAT_APP_SECRET";
    }

    //微信分享
    public void initShare() {
        // 微信好友分享
        UMWXHandler wxHandler = new UMWXHandler(activity, appID, appSecret);
        wxHandler.addToSocialSDK();
        // 微信朋友圈分享
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    public void share() {
        // The service is looked up by the descriptor "com.umeng.share", so each call gets the
        // service registered under that name.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        mController.setShareContent(activity.getString(R.string.tyk_share_content));
        // The image source is a string resource, not a drawable.
        mController.setShareMedia(new UMImage(activity, activity.getString(R.string.tyk_share_image)));
        mController.openShare(activity, false);
    }
}
