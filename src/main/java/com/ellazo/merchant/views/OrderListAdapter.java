/*
 * Builds order rows with the buyer, total, order number, creation time, a status button and a
 * horizontal gallery of the order's merchandise. Row views are reused through a HorizontalViewItem
 * kept in the row's tag. For each row, the item's "merchandises" JSONArray is parsed into one
 * shared SubMerchandiseList. That list is wrapped in a fresh HorizontalGalleryAdapter, handed to
 * the row's gallery view, then cleared. statusLabel turns the order's four flags into the button
 * text.
 */
package com.ellazo.merchant.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellazo.merchant.R;
import com.ellazo.merchant.models.OrderList;
import com.ellazo.merchant.models.SubMerchandiseList;

import java.util.HashMap;

import org.json.JSONArray;

public class OrderListAdapter extends BaseAdapter implements ListAdapter {
	OrderList orderList = null;
	private LayoutInflater inflater;
	/**
	 * One list reused by every getView call; it holds data only between the parse and the clear
	 * within a single call.
	 */
	private  SubMerchandiseList merchandiseList=new SubMerchandiseList();
	private Context context;
	

	/**
	 * Caches a row's child views; tvUserIcon shows a glyph from the icon font.
	 */
	public class HorizontalViewItem{
		TextView tvUsername;
		TextView tvSummary;
		TextView tvUserIcon;
		TextView tvOrderNo;
		TextView tvCreateTime;
		Button btnStatus;
		ImageView ivMerchandise;
		HorizontalGalleryView horizontalView;
	}
	
	public OrderListAdapter(OrderList orderList, Context context) {
		this.orderList = orderList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView, which has no null check, is never reached.
		return orderList != null ? orderList.getItems().size() : 0;		
	}

	@Override
	public Object getItem(int position) {
		return orderList != null ? orderList.getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@SuppressWarnings({ "unchecked"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HorizontalViewItem horizontalViewItem;

		if (convertView == null) {
			horizontalViewItem = new HorizontalViewItem();
			convertView = inflater.inflate(R.layout.order_item, null, false);
			horizontalViewItem.tvUsername = (TextView)convertView.findViewById(R.id.tv_order_item_buyer);
			horizontalViewItem.tvSummary = (TextView)convertView.findViewById(R.id.tv_order_item_total_amount);
			horizontalViewItem.tvUserIcon = (TextView)convertView.findViewById(R.id.tv_order_info_buyer_label);
			horizontalViewItem.btnStatus = (Button)convertView.findViewById(R.id.btn_order_item);
			horizontalViewItem.horizontalView = (HorizontalGalleryView) convertView.findViewById(R.id.horizontal_view_order_item);
			horizontalViewItem.tvCreateTime=(TextView)convertView.findViewById(R.id.tv_order_item_create_time);
			horizontalViewItem.tvOrderNo=(TextView)convertView.findViewById(R.id.tv_order_item_order_no);
			convertView.setTag(horizontalViewItem);
			
		} else {
			horizontalViewItem = (HorizontalViewItem) convertView.getTag();
		}
		
		

		HashMap<String, Object> item = (HashMap<String, Object>) orderList.getItems().get(position);
		
		horizontalViewItem.tvUsername.setText((String) item.get("username"));
		horizontalViewItem.tvSummary.setText((String) item.get("summary"));
		// Loads the icon font from the app's assets on every bind, so the label's glyph renders.
		horizontalViewItem.tvUserIcon.setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf"));
		horizontalViewItem.tvOrderNo.setText((String) item.get("no"));
		
		// These are unboxed, so each map must hold a Boolean under every one of the four keys.
		boolean is_commented = (Boolean) item.get("is_commented");
		boolean is_payed = (Boolean) item.get("is_payed");
		boolean is_finished = (Boolean) item.get("is_finished");
		boolean is_cancelled = (Boolean) item.get("is_cancelled");
	
		String createAt=(String)item.get("createdAt");
		// Turns an ISO-style timestamp into a readable one: the "T" between date and time becomes
		// a space and a trailing ".000Z" is dropped.
		createAt=createAt.replaceAll("T", " ").replaceAll(".000Z", "");
		horizontalViewItem.tvCreateTime.setText(createAt);
		
		JSONArray merchandises = (JSONArray) item.get("merchandises");
		// A paid, commented order that is not finished shows the button's own text, as a new row does.
		String status = statusLabel(is_cancelled, is_finished, is_payed, is_commented);
		if (status != null) {
			horizontalViewItem.btnStatus.setText(status);
		} else {
			horizontalViewItem.btnStatus.setText("订单");
		}
		
		// The parsed items go into the shared list, which the gallery adapter below reads.
		merchandiseList.parseJSONArray(merchandises);
		Log.d("OrderListAdapter", "merchandiseList.getItems().size()"+merchandiseList.getItems().size());
		
		HorizontalGalleryAdapter horizontalGalleryAdapter = new HorizontalGalleryAdapter(context, merchandiseList);
		// The gallery adapter stores this same list object, not a copy. Whatever the gallery view
		// needs from it must therefore be read inside setAdapter, before the clear below runs.
		horizontalViewItem.horizontalView.setAdapter(context,horizontalGalleryAdapter);
		// Cleared so that the next row's parse starts from an empty list.
		merchandiseList.clear();
		
		return convertView;
	}

	/**
	 * The label of an order's status, also shown by the order's own screen. Cancelled is checked
	 * first, then finished; a paid, commented order that is not finished has none (null).
	 */
	public static String statusLabel(boolean is_cancelled, boolean is_finished, boolean is_payed, boolean is_commented) {
		// The order of checks settles overlaps: a cancelled order that is also unpaid gets the
		// cancelled label, and a finished order that is unpaid gets the finished label.
		if (is_cancelled) {
			return "已取消";
		} else if (is_finished) {
			return "已完成";
		} else if (is_payed && !is_commented) {
			return "待评价";
		} else if (!is_payed) {
			return "待支付";
		}
		return null;
	}

}
