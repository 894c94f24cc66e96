package com.ellazo.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the update screen of one value for a result and shows the value it returns.
 */
public class TextValueUpdateDialog {

	public interface ValueReceiver {
		void onValue(int requestCode, String value);
	}

	private Activity activity;
	private String id;
	private int textViewId;
	private Class<?> screen;
	private int requestCode;
	private String value;
	private Bundle extras;

	public TextValueUpdateDialog(Activity activity, String id, int textViewId, Class<?> screen,
			int requestCode, String value, Bundle extras) {
		this.activity = activity;
		this.id = id;
		this.textViewId = textViewId;
		this.screen = screen;
		this.requestCode = requestCode;
		this.value = value;
		this.extras = extras;
	}

	/**
	 * The screen gets the bundle's entries, "merchantId" and the current "value".
	 */
	public void start() {
		Intent intent = new Intent(activity, screen);
		intent.putExtras(extras);
		intent.putExtra("merchantId", id);
		intent.putExtra("value", value);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Acts only on this dialog's own request code.
	 */
	public void handleRequestEnd(int requestCode, Intent data, ValueReceiver receiver) {
		if (requestCode != this.requestCode) {
			return;
		}
		value = data.getStringExtra("value");
		ActivityHelper.setTextView(activity, textViewId, value);
		receiver.onValue(requestCode, value);
	}
}
