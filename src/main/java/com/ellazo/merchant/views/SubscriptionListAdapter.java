/*
 * Lists subscribers by the "username" of each map in a SubscriptionList, one text view per row. A
 * null list gives zero rows and a null item. getView inflates a new row on every call instead of
 * reusing convertView, so no state from an earlier row carries over.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.models.SubscriptionList;

import java.util.HashMap;

public class SubscriptionListAdapter extends BaseAdapter{
	Context context = null;
	SubscriptionList subscriptionList = null;

	public SubscriptionListAdapter(Context context, SubscriptionList subscriptionList){
		this.context = context;
		this.subscriptionList = subscriptionList;
	}
	@Override
	public int getCount() {
		return subscriptionList != null ? subscriptionList.getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return subscriptionList != null ? subscriptionList.getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View subscriptionView = inflater.inflate(R.layout.listview_subscription_item, null);
		TextView username = (TextView)subscriptionView.findViewById(R.id.subscription_item_name);
		HashMap<String, Object> map =	(HashMap<String, Object>) subscriptionList.getItems().get(position);
		// Each item must be a HashMap whose "username" is a String or null; null shows as empty
		// text.
		username.setText((String)map.get("username"));
		return subscriptionView;
	}

}
