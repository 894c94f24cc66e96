/*
 * Adapter for the small merchandise cells of an order row: each cell shows an item's "number"
 * entry and loads a picture from its "url". It inflates a cell only when convertView is null and
 * keeps the two child views in a ViewHolder stored as the view's tag. Reused cells therefore skip
 * the lookups. The list it reads is the very object passed to the constructor.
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

public class HorizontalGalleryAdapter extends BaseAdapter{
	SubMerchandiseList merchandiseList = null;
	Context context;
	private LayoutInflater inflater;
	public HorizontalGalleryAdapter(Context context,SubMerchandiseList merchandiseList) {
		this.context = context;
		this.merchandiseList = merchandiseList;
		// The inflater is made once here and reused for every cell.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return merchandiseList != null ? merchandiseList.getItems().size() : 0;
	}	

	@Override
	public Object getItem(int position) {
		return merchandiseList != null ? merchandiseList.getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.horizontal_scroll_view_item, null, false);
			viewHolder.tvNumber=(TextView)convertView.findViewById(R.id.tv_order_item_number);
			viewHolder.ivMerchandise = (ImageView) convertView.findViewById(R.id.iv_order_item_gallery);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each item must be a HashMap with String or null values under "number" and "url".
		HashMap<String, Object> item = (HashMap<String, Object>) merchandiseList.getItems().get(position);
		Log.d("HorizontalGallery","item"+item.size());
		String number = (String) item.get("number");
		String url = (String) item.get("url");
		
		viewHolder.tvNumber.setText(number);
		// A null or empty URL starts no download and leaves the image view as it is.
		if(null!=url&&!"".equals(url)){
			new DownloadImageTask(viewHolder.ivMerchandise).execute(url);
		}
				
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views of one cell; it lives in that cell's tag.
	 */
	private class ViewHolder {
		public ImageView ivMerchandise;
		public TextView tvNumber;
	 }

   

	
	
}
