/*
 * Popup menu of order time ranges. It records the chosen range as a day count that the caller
 * reads back through getDays. The constructor inflates and sizes the window and registers this
 * object as the click listener of all seven rows. onClick maps the clicked row's id to a count,
 * and showPopupWindow toggles the window under an anchor. onClick neither dismisses the window nor
 * notifies anyone, so the caller decides when to read getDays.
 */
package com.ellazo.merchant.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ellazo.merchant.R;

public class OrderClassificationPopupWindow extends PopupWindow implements OnClickListener{
	/**
	 * Null until a row is clicked and empty for the all-orders row. Otherwise it is the count as
	 * text, such as "30" after the monthly row.
	 */
	String days;
	private View contentView;

	@SuppressWarnings("deprecation")
	public OrderClassificationPopupWindow(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.popupwindow_order_classification, null);
		
		setContentView(contentView);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		this.update();
		
		// Colour 0 is fully transparent, leaving only the inflated layout visible.
		final ColorDrawable colorDrawable = new ColorDrawable(0);
		
		this.setBackgroundDrawable(colorDrawable);
		
		this.setAnimationStyle(R.style.AnimationPreview);

		RelativeLayout rlAll = (RelativeLayout) contentView.findViewById(R.id.rl_order_all);
		RelativeLayout rlToday = (RelativeLayout) contentView.findViewById(R.id.rl_order_today);		
		RelativeLayout rlWeekly = (RelativeLayout) contentView.findViewById(R.id.rl_order_weekly);		
		RelativeLayout rlMonthly = (RelativeLayout) contentView.findViewById(R.id.rl_order_monthly);		
		RelativeLayout rlSeasonly = (RelativeLayout) contentView.findViewById(R.id.rl_order_three_months);		
		RelativeLayout rlHalfYear = (RelativeLayout) contentView.findViewById(R.id.rl_order_six_months);		
		RelativeLayout rlYearly = (RelativeLayout) contentView.findViewById(R.id.rl_order_yearly);		

		rlAll.setOnClickListener(this);
		rlToday.setOnClickListener(this);		
		rlWeekly.setOnClickListener(this);		
		rlMonthly.setOnClickListener(this);		
		rlSeasonly.setOnClickListener(this);		
		rlHalfYear.setOnClickListener(this);		
		rlYearly.setOnClickListener(this);		
		
		
	}

	public void showPopupWindow(View parent) {

		// A call while showing closes the popup instead, so one anchor both opens and closes it.
		if (!this.isShowing()) {

			this.showAsDropDown(parent, 0, 0);

		} else {

			this.dismiss();

		}

	}

	@Override
	public void onClick(View v) {
		// An id that is not listed leaves days as it was.
		switch (v.getId()) {
			case R.id.rl_order_all:
				days="";
				break ;
			case R.id.rl_order_today:
				days="1";
				break ;
			case R.id.rl_order_weekly:
				days="7";				
				break ;
			case R.id.rl_order_monthly:
				days="30";
				break ;
			case R.id.rl_order_three_months:
				days="90";
				break ;
			case R.id.rl_order_six_months:
				days="180";
				break ;
			case R.id.rl_order_yearly:
				days="365";
				break ;
		
			default:
				break;
		}
	}

	/**
	 * Returns the last choice, or null before any click; the value is text, so a caller needing a
	 * number must parse it and handle the empty all-orders case.
	 */
	public String getDays() {
		return days;
	}
}
