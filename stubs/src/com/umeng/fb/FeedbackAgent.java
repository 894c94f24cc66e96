// Stand-in for the UMeng feedback SDK: there is no feedback screen or service.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/**
	 * Does nothing.
	 */
	public void startFeedbackActivity() {
	}
}
