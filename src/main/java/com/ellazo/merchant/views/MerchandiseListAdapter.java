/*
 * Binds merchandise rows from the maps in a MerchandiseList: the name, the price with a unit
 * label, a listing-state label and a thumbnail. Rows are reused through a ViewHolder kept in the
 * row's tag. For that reason every shown field is set on each call, including the unit label's
 * visibility and the image, so a reused row keeps nothing from its last item.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.models.MerchandiseList;
import com.ellazo.utilities.DownloadImageTask;

import java.util.HashMap;

public class MerchandiseListAdapter extends BaseAdapter {
	Context context = null;
	MerchandiseList merchandiseList = null;

	public MerchandiseListAdapter(Context context, MerchandiseList merchandiseList) {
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
		return merchandiseList != null ? merchandiseList.getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every position has id 0.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.merchandise_item, null);
			viewHolder.ivMerchandise = (ImageView) convertView.findViewById(R.id.merchandise_item_thumbnail);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.merchandise_item_name);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.merchandise_item_price);
			viewHolder.tvOnline=(TextView) convertView.findViewById(R.id.tv_merchandise_list_online);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		 	
		HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList.getItems().get(position);
		String name = (String) item.get("name");
		String brand = (String) item.get("brand");
		String url = (String) item.get("url");
		String price = (String) item.get("price");
		// toString makes a Boolean true and the text "true" both end up as "true".
		String online = item.get("online").toString();
		String category = (String) item.get("category");
		String categoryName=(String)item.get("categoryName");
		viewHolder.tvName.setText(name);
		// With no price, the price text is emptied and the unit label hidden.
		if (!"".equals(price) && (null != price)) {
			viewHolder.tvPrice.setText(price);
			// The unit view is looked up from the row on each call rather than held in the
			// ViewHolder.
			convertView.findViewById(R.id.tv_merchandise_item_unit).setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvPrice.setText("");
			convertView.findViewById(R.id.tv_merchandise_item_unit).setVisibility(View.GONE);
		}
		
		// The text "null" or an empty string counts as not online. Anything else goes to
		// Boolean.parseBoolean, which gives true only for "true" in any letter case, so "yes" or
		// "1" also count as not online.
		boolean isOnline=false;
		if("null".equals(online)||"".equals(online)){
			isOnline=false;
		}else{
			isOnline=Boolean.parseBoolean(online);
		}
		
		// One of two fixed labels, chosen by isOnline alone.
		if(isOnline){
			viewHolder.tvOnline.setText("已上架");
		}else{
			viewHolder.tvOnline.setText("未上架");
		}
		
		// A reused row shows the default picture, and no longer the one its earlier download brings.
		viewHolder.ivMerchandise.setImageResource(R.drawable.photo_icon_default);
		viewHolder.ivMerchandise.setTag(null);
		if (url != null && !"".equals(url)) {
			new DownloadImageTask(viewHolder.ivMerchandise).execute(url);
		}
		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to an adapter; it caches the four child views of one
	 * row.
	 */
	static class ViewHolder {
		ImageView ivMerchandise;
	    TextView tvName,tvOnline;
	    TextView tvPrice;
	}
}
