// Stand-in for the UMeng share SDK's WeChat callback screen: a plain activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
