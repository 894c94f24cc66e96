/*
 * Fills each row of a barcode list from the maps held in a BarcodeList, using the "format",
 * "text", "url" and "bound" entries. getView inflates a new row on every call and writes the
 * format and text. It picks a link or unlink glyph, drawn in the bundled icon font. When a URL is
 * present, it starts an asynchronous thumbnail download.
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
import com.ellazo.merchant.models.BarcodeList;
import com.ellazo.merchant.ui.ActivityHelper;
import com.ellazo.utilities.DownloadImageTask;

import java.util.HashMap;

public class BarcodeListAdapter extends BaseAdapter {
	Context mContext = null;
	BarcodeList mBarcodeList = null;
	public BarcodeListAdapter(Context context, BarcodeList barcodeList){
		mContext = context;
		mBarcodeList = barcodeList;
	}
	@Override
	public int getCount() {
		// A null list gives 0 rows, so the list view never calls getView, which reads mBarcodeList
		// without a null check.
		return mBarcodeList != null ? mBarcodeList.getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mBarcodeList != null ? mBarcodeList.getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		
		// convertView is ignored and a fresh row is inflated each time, so the text colour set
		// only in the unbound branch never carries into another row.
		View listItemView = inflater.inflate(R.layout.barcode_item, null);
		
		ImageView ivThumbnail = (ImageView) listItemView.findViewById(R.id.barcode_item_thumbnail);
		TextView txvFormat = (TextView) listItemView.findViewById(R.id.barcode_item_format);
		TextView txvText = (TextView) listItemView.findViewById(R.id.barcode_item_text);
		TextView txvBind = (TextView) listItemView.findViewById(R.id.barcode_item_bind);
		HashMap<String,Object> map = (HashMap<String, Object>)mBarcodeList.getItems().get(position);
		String format = (String)map.get("format");
		String text = (String)map.get("text");
		String url = (String)map.get("url");
		Boolean bound = (Boolean)map.get("bound");
		txvFormat.setText(format);
		txvText.setText(text);
		
		// bound is unboxed here, so each map must hold a Boolean under "bound".
		if(bound){
			txvBind.setText(mContext.getString(R.string.icon_fa_link));
		}else{
			txvBind.setText(mContext.getString(R.string.icon_fa_unlink));
			txvBind.setTextColor(0xFFFF4500);
		}
		// The glyph strings show as icons only once this font is applied to the view.
		ActivityHelper.setTextViewFont(mContext, "fontawesome-webfont.ttf", txvBind);
		
		Log.d("barcode list", "url = "+url);
		if(url != null && !"".equals(url)){
			new DownloadImageTask(ivThumbnail).execute(url);			
		}
		return listItemView;
	}

}
