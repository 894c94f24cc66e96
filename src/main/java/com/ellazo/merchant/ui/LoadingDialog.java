/*
 * The layout is set in onCreate, which Dialog runs on first show, so the theme given to the
 * constructor styles a fixed loading view.
 */
package com.ellazo.merchant.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ellazo.merchant.R;

/**
 * Dialog shown while a request is pending.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
	}
}
