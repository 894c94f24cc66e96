/*
 * Holds the categories from a list response as maps of id, name and order, all strings. parseSelf
 * appends to the list on each call, remove drops entries by id and clear empties it.
 * parseCategoryArr and parseCategoryIdArr take the full response envelope instead and return
 * parallel arrays, where index i of the names matches index i of the ids.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList extends BaseModel {
	/**
	 * Keep the last arrays built by the two parse methods and are returned as is when parsing
	 * fails.
	 */
	String[] categoriesArr = {};
	String [] categoriesIdArr = {};

	protected int count = 0;

	ArrayList<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();



	public void parseSelf(){
		try {
			// A missing "count" throws before the loop, so nothing is added.
			count = json.getInt("count");

			JSONArray categories = json.getJSONArray("results");
			int len = categories.length();
			for(int i = 0; i < len; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				JSONObject _category = categories.getJSONObject(i);
				item.put("id", getString(_category, "id"));
				item.put("name", getString(_category, "name"));
				item.put("order", getString(_category, "order"));
				this.categories.add(item);

			}
		} catch(JSONException e) {
			e.printStackTrace();
      Log.d("CATEGORY_LIST", "parseSelf ERROR:" + e.getStackTrace());
		}
	}

	/**
	 * Reads "data.results" straight from the envelope without checking "code", so it does not
	 * depend on parseJSON having run.
	 */
	public String [] parseCategoryArr(JSONObject json) {
		try {
			JSONArray categories = json.getJSONObject("data").getJSONArray("results");
			int len = categories.length();
			categoriesArr = new String[len];
			for(int i=0; i<len;i++) {
				JSONObject _category = categories.getJSONObject(i);
				categoriesArr[i] = getString(_category, "name");

			}
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d("CategoryList","ERROR:"+ e.getStackTrace());
		}
		// On error this returns whatever the field held before: an empty array, an earlier array,
		// or one partly filled with nulls.
		return categoriesArr;

	}

	public String [] parseCategoryIdArr(JSONObject json) {
		try {

			JSONArray categories = json.getJSONObject("data").getJSONArray("results");
			int len = categories.length();
			categoriesIdArr = new String[len];
			for(int i=0; i<len;i++) {
				JSONObject _category = categories.getJSONObject(i);
				categoriesIdArr[i] = getString(_category, "id");

			}
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d("CategoryList","ERROR:"+ e.getStackTrace());
		}
		// Failure gives the same leftover array as parseCategoryArr.
		return categoriesIdArr;

	}

	/**
	 * Removes every entry whose id equals the given one. Stepping i back after a removal rechecks
	 * the entry that shifted into that slot. id must not be null.
	 */
	public void remove(String id) {
		for (int i = 0; i < categories.size(); i++) {
			String cid = (String)categories.get(i).get("id");
			if (id.equals(cid)) {
				categories.remove(i--);
			}
		}
	}

	/**
	 * Returns the live list, so changes made through it show up here.
	 */
	public ArrayList<Map<String, Object>> getItems() {
		return this.categories;
	}

	public void clear() {
		categories.clear();
	}
}
