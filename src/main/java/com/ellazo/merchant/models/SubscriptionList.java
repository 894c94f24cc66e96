/*
 * Parses a paged subscription listing from the inherited json into paging counters and a list of
 * maps, each map holding id, time and username values. parseSelf appends to the list and does not
 * replace it, so loading successive pages builds up rows until clear is called.
 */
package com.ellazo.merchant.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionList extends BaseModel {

	protected int total = 0;
	protected int page = 0;
	protected int count = 0;
	
	ArrayList<Map<String, Object>> subscriptions = new ArrayList<Map<String, Object>>();
	
	public void setPage(int p) {
		page = p;
	}

	public int getPage() {
		return page;
	}
	
	@Override
	public void parseSelf() {
		try {
			total = json.getInt("total");
			page = json.getInt("page");
			count = json.getInt("count");

			// This local array shadows the field, so rows are added through this.subscriptions
			// below.
			JSONArray subscriptions = json.getJSONArray("results");
			
			for (int i = 0; i < subscriptions.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				JSONObject subscriptionObj = subscriptions.getJSONObject(i);
				item.put("id", getString(subscriptionObj, "id"));
				item.put("time", getString(subscriptionObj, "time"));
				// A missing or non-object user key throws here, and that row gets an empty
				// username instead of failing the whole page.
				try {
					JSONObject user = subscriptionObj.getJSONObject("user");
					if (user != null) {
    					item.put("username", getString(user, "username"));
					}
				} catch (JSONException e) {
					item.put("username", "");
				}
				this.subscriptions.add(item);
			}
		} catch (JSONException e) {
			// A failure in the counters or the results array stops parsing, and rows already added
			// stay in the list.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller show up here.
	 */
	public ArrayList<Map<String, Object>> getItems() {
		return subscriptions;
	}
	
	public int getTotal() {
		return total;
	}
    public int getCount() {
		return count;
	}
    public void clear() {
    	subscriptions.clear();
    }

}
