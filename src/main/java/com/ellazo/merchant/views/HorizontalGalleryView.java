package com.ellazo.merchant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A horizontal strip holding one child view per adapter item.
 */
public class HorizontalGalleryView extends LinearLayout {

	public HorizontalGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * The children are built during the call, so the adapter's list may change afterwards.
	 */
	public void setAdapter(Context context, HorizontalGalleryAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
