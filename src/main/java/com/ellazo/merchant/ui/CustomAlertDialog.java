/*
 * Builds a styled Dialog through chained setters. builder() must come first, because it creates
 * the Dialog and sets its layout. Every other method uses that dialog and its views.
 */
package com.ellazo.merchant.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellazo.merchant.R;

/**
 * Confirmation dialog with a title, a text and two buttons; each button runs its listener and
 * closes the dialog.
 */
public class CustomAlertDialog {
	private Context context;
	private Dialog dialog;

	public CustomAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a fresh dialog, dropping any title, content or buttons set before.
	 */
	public CustomAlertDialog builder() {
		dialog = new Dialog(context, R.style.CustomAlertDialog);
		dialog.setContentView(R.layout.custom_alertdialog);
		return this;
	}

	public CustomAlertDialog setTitle(String title) {
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		return this;
	}

	public CustomAlertDialog setContent(String content) {
		((TextView) dialog.findViewById(R.id.tv_custom_dialog_content)).setText(content);
		return this;
	}

	public CustomAlertDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public CustomAlertDialog setLeftButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_dialog_left, text, listener);
	}

	public CustomAlertDialog setRightButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_dialog_right, text, listener);
	}

	/**
	 * The listener runs before dismiss, so it can still read the dialog's views; the listener must
	 * be non-null, or the click throws before the dismiss.
	 */
	private CustomAlertDialog setButton(int id, String text, final View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
