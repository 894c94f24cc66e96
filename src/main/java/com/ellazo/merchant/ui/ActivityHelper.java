/*
 * Wraps common view chores as static calls: setting and reading text, wiring clicks, a
 * press-and-release scale effect, enabling a button from filled fields, remote images and asset
 * fonts. The id-based helpers cast the found view, so the id must exist in the activity's layout
 * with the expected view type.
 */
package com.ellazo.merchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.utilities.DownloadImageTask;

/**
 * Small view helpers shared by the screens; every id is looked up in the given activity.
 */
public class ActivityHelper {

	public interface ClickHandler {
		void onClick();
	}

	public static void setTextView(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/**
	 * Shows shownWhenEmpty when value is null or empty.
	 */
	public static void setTextView(Activity activity, int id, String value, String shownWhenEmpty) {
		// For value "" and shownWhenEmpty "-" the view shows "-"; for " " it shows the space,
		// since only null or length zero counts as empty.
		setTextView(activity, id, value == null || value.isEmpty() ? shownWhenEmpty : value);
	}

	public static void setEditText(Activity activity, int id, String value) {
		setTextView(activity, id, value);
	}

	/**
	 * Trims leading and trailing whitespace, so "  Tea  " reads back as "Tea" and a field of only
	 * spaces reads as "".
	 */
	public static String getEditText(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	public static void setOnclickCallback(Activity activity, int id, final ClickHandler handler) {
		activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.onClick();
			}
		});
	}

	public static void setOnclickActivity(final Activity activity, int id, final Class<?> cls) {
		setOnclickCallback(activity, id, new ClickHandler() {
			@Override
			public void onClick() {
				activity.startActivity(new Intent(activity, cls));
			}
		});
	}

	/**
	 * The tile shrinks while pressed and opens the screen when released.
	 */
	public static void setOnTouchActivityWithScaleAnimation(Activity activity, int id, Class<?> cls) {
		// The click listener is set first; the touch listener below calls performClick on release,
		// which runs it.
		setOnclickActivity(activity, id, cls);
		activity.findViewById(id).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setScaleX(0.9f);
					v.setScaleY(0.9f);
					break;
				case MotionEvent.ACTION_UP:
					v.setScaleX(1f);
					v.setScaleY(1f);
					v.performClick();
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setScaleX(1f);
					v.setScaleY(1f);
					break;
				}
				// Returning true consumes every event, so the view's own click detection never
				// sees the release and the click comes only from performClick above; ACTION_UP is
				// not checked against the view's bounds.
				return true;
			}
		});
	}

	/**
	 * The button is enabled only while every field holds text.
	 */
	public static void setInputEnabled(final EditText[] editTexts, final Button button) {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit of any field, so clearing one field disables the
				// button at once.
				button.setEnabled(allFilled(editTexts));
			}
		};
		for (EditText editText : editTexts) {
			editText.addTextChangedListener(watcher);
		}
		// Sets the starting state, since the watcher runs only after a change.
		button.setEnabled(allFilled(editTexts));
	}

	private static boolean allFilled(EditText[] editTexts) {
		for (EditText editText : editTexts) {
			if (editText.getText().length() == 0) {
				return false;
			}
		}
		return true;
	}

	public static void setEnable(Activity activity, int id, boolean enabled) {
		activity.findViewById(id).setEnabled(enabled);
	}

	public static void focus(Activity activity, int id) {
		activity.findViewById(id).requestFocus();
	}

	public static void setRemoteImage(Activity activity, int id, String url) {
		// The task tags the view with itself, so if several calls hit one view, only the latest
		// call's picture is shown.
		new DownloadImageTask((ImageView) activity.findViewById(id)).execute(url);
	}

	public static void setTextViewFont(Context context, String font, int id) {
		setTextViewFont(context, font, (TextView) ((Activity) context).findViewById(id));
	}

	public static void setTextViewFont(Context context, String font, TextView textView) {
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
	}
}
