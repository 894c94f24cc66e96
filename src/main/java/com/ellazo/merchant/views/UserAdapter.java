/*
 * ArrayAdapter of User objects whose rows come from the layout resource id passed to the
 * constructor. getView reuses a recycled view when given one. Otherwise it inflates the resource
 * with the parent's layout params.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ellazo.merchant.models.User;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {
	private int resource;
	/**
	 * Built from this adapter's own context.
	 */
	private LayoutInflater inflater = null;
	

	public UserAdapter(Context context, int resourceId, List<User> users) {
		super(context, resourceId, users);
		resource = resourceId;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View newView;
		if (view == null) {
			// false keeps the inflater from adding the row to parent; the list view adds rows
			// itself.
			newView = inflater.inflate(resource, parent, false);
		} else {
			newView = view;
		}
		User user = getItem(position);
		return newView;
	}

}
