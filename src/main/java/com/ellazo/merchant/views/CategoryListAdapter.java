/*
 * Shows one category name per row, taken from the "name" entry of each map in a CategoryList.
 * Count and item lookups give 0 and null when the list is null. getView inflates a fresh row on
 * every call rather than reusing convertView, so nothing from a previous row remains.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.models.CategoryList;

import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter{
	Context context = null;
	CategoryList categoryList = null;

	public CategoryListAdapter(Context context, CategoryList categoryList){
		this.context = context;
		this.categoryList = categoryList;
	}
	@Override
	public int getCount() {
		return categoryList != null ? categoryList.getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categoryList != null ? categoryList.getItems().get(position) : null;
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
		View categoryView = inflater.inflate(R.layout.listview_category_item, null);
		TextView category = (TextView)categoryView.findViewById(R.id.category_item_name);
		HashMap<String, Object> map =	(HashMap<String, Object>) categoryList.getItems().get(position);
		// Each item must be a HashMap whose "name" is a String; a missing name gives null, which
		// TextView shows as empty text.
		category.setText((String)map.get("name"));
		return categoryView;
	}

}
