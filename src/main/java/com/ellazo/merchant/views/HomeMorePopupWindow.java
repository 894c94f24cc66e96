/*
 * Popup menu with two rows: one opens AboutActivity, the other asks the Umeng update agent to run
 * an update check. The constructor inflates the content and sizes the window to it. It makes the
 * window focusable and closable by a touch outside, and wires both rows. showPopupWindow then
 * toggles the window below an anchor view.
 */
package com.ellazo.merchant.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.AboutActivity;
import com.umeng.update.UmengUpdateAgent;

public class HomeMorePopupWindow extends PopupWindow {
	private View contentView;

	@SuppressWarnings("deprecation")
	public HomeMorePopupWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_home_more, null);
		
		setContentView(contentView);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		this.update();
		
		// Colour 0 is fully transparent, so only the inflated layout is visible.
		final ColorDrawable colorDrawable = new ColorDrawable(0);
		
		this.setBackgroundDrawable(colorDrawable);
		
		this.setAnimationStyle(R.style.AnimationPreview);

		RelativeLayout rlAbout = (RelativeLayout) contentView.findViewById(R.id.rl_home_more_about);
		RelativeLayout rlUpdate = (RelativeLayout) contentView.findViewById(R.id.rl_home_more_update);		

		rlAbout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, AboutActivity.class));
			}
			
		});
		
		rlUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The agent is given the application context rather than the activity.
				UmengUpdateAgent.forceUpdate(context.getApplicationContext());
			}
		});
	}

	public void showPopupWindow(View parent) {

		// A call while the popup is showing dismisses it, so one anchor button both opens and
		// closes the menu.
		if (!this.isShowing()) {

			this.showAsDropDown(parent, 0, 0);

		} else {

			this.dismiss();

		}

	}
}
