/*
 * Binds sub-merchandise rows from the maps in a SubMerchandiseList: name, price, quantity number
 * and thumbnail. Views are reused through a ViewHolder kept as the row's tag. Each call sets every
 * text and resets the image before any new download, so a recycled row carries nothing over from
 * its previous item.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.models.SubMerchandiseList;
import com.ellazo.utilities.DownloadImageTask;

import java.util.HashMap;

public class SubMerchandiseListAdapter extends BaseAdapter {
	Context context = null;
	SubMerchandiseList merchandiseList = null;

	public SubMerchandiseListAdapter(Context context,
			SubMerchandiseList merchandiseList) {
		this.context = context;
		this.merchandiseList = merchandiseList;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, which keeps getView, with no null check of its own, from being
		// called.
		return merchandiseList != null ? merchandiseList.getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return merchandiseList != null ? merchandiseList.getItems().get(
				position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every position has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.sub_merchandise_item, null);
			viewHolder.ivMerchandise = (ImageView) convertView
					.findViewById(R.id.sub_merchandise_item_thumbnail);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_sub_merchandise_item_name);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_sub_merchandise_item_price);
			viewHolder.tvNumber = (TextView) convertView
					.findViewById(R.id.tv_sub_merchandise_item_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each item must be a HashMap whose name, price, number and url entries are Strings or
		// null; a null text shows as empty.
		HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList
				.getItems().get(position);

		String name = (String) item.get("name");
		String price = (String) item.get("price");
		String number = (String) item.get("number");
		String url = (String) item.get("url");

		viewHolder.tvName.setText(name);
		viewHolder.tvPrice.setText(price);
		viewHolder.tvNumber.setText(number);
		Log.d("SubMerchandiseList", "SubMerchandiseList Url:" + url);
		// No URL means no download; a reused row shows the default picture, and no longer the one
		// its earlier download brings.
		viewHolder.ivMerchandise.setImageResource(R.drawable.photo_icon_default);
		viewHolder.ivMerchandise.setTag(null);
		if (url != null && !"".equals(url)) {
			new DownloadImageTask(viewHolder.ivMerchandise).execute(url);
		}
		return convertView;
	}
	/**
	 * Static holder caching the four child views of one row, stored in that row's tag.
	 */
	static class ViewHolder {
		ImageView ivMerchandise;
		TextView tvName;
		TextView tvPrice;
		TextView tvNumber;
	}
}
