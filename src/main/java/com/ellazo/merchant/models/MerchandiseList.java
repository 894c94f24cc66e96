/*
 * Builds a paged merchandise list from the response, one map per "results" entry. Each map
 * combines the nested merchandise's name, brand, desc and id, the entry's own price and online
 * flag, the category's id and name, and the first image url. parseSelf appends to the list, so
 * callers clear it before a fresh load. A missing "total", "page" or "results" throws before the
 * loop and nothing is added.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchandiseList extends BaseModel {

  protected int total = 0;
  protected int page = 0;

  /**
   * Shared list that parseSelf adds to, remove trims and getItems exposes.
   */
  ArrayList<Map<String, Object>> merchandises = new ArrayList<Map<String, Object>>();

  public void setPage(int page) {
    this.page = page;
  }

  public int getPage() {
    return page;
  }

  @Override
  public void parseSelf(){
    try {
      total = json.getInt("total");
      page = json.getInt("page");
      JSONArray merchandises = json.getJSONArray("results");
      Log.d("MERCHANDISE_LIST", "Merchandise_List:" + json.toString());
      int len = merchandises.length();
      for(int i = 0; i < len; i++) {
        Map<String, Object> item = new HashMap<String, Object>();
        JSONObject merchandise_category = merchandises.getJSONObject(i);

        try {
          // Both objects must be present. A missing one throws, and the catch blanks all eight
          // fields even when the merchandise itself was there.
          JSONObject merchandise = merchandise_category.getJSONObject("merchandise");
          JSONObject category    = merchandise_category.getJSONObject("category");
          if (merchandise != null) {
            item.put("name", getString(merchandise, "name"));
            item.put("brand", getString(merchandise, "brand"));
            item.put("desc", getString(merchandise, "desc"));
            item.put("id", getString(merchandise, "id"));
            // Price and online are read from the outer entry, not from the nested merchandise.
            item.put("price", getString(merchandise_category, "price"));
            item.put("online", getBoolean(merchandise_category, "online"));
          } else {
            item.put("name", "");
            item.put("brand", "");
            item.put("desc", "");
            item.put("id", "");
            item.put("price", "");
            item.put("online", false);
          }

          if (category != null) {
            item.put("category", getString(category, "id"));
            item.put("categoryName", getString(category, "name"));
          } else {
            item.put("category", "");
            item.put("categoryName", "");
          }

        } catch (JSONException e) {
          item.put("name", "");
          item.put("brand", "");
          item.put("desc", "");
          item.put("id", "");
          item.put("price", "");
          item.put("online", false);
          item.put("category", "");
          item.put("categoryName", "");
        }

        // Optional. Without images the map has no "url" key at all.
        try {
          JSONArray images  = merchandise_category.getJSONArray("images");
          int imageLen = images.length();
          Log.d("images", images.toString());

          // only the first image is used
          if (imageLen > 0) {
            JSONObject imageObject = images.getJSONObject(0);
            Log.d("image", imageObject.toString());

            String url = imageObject.getString("url");
            Log.d("url ", url);
            item.put("url", url);
          }

        } catch(JSONException e) {


        }


        this.merchandises.add(item);
      }
    } catch(JSONException e) {
      e.printStackTrace();
      Log.d("BARCODE_LIST", "ERROR:" + e.getStackTrace());

    }
  }

  /**
   * Removes every entry with a matching id, stepping back after each removal so the shifted entry
   * is checked. id must not be null.
   */
  public void remove(String id) {
    for (int i = 0; i < merchandises.size(); i++) {
      String mid = (String)merchandises.get(i).get("id");
      if (id.equals(mid)) {
        merchandises.remove(i--);
      }
    }
  }

  public ArrayList<Map<String, Object>> getItems() {
    return this.merchandises;
  }

  public int getTotal() {
    return this.total;
  }

  /**
   * Empties the list so the next parseSelf starts from no entries.
   */
  public void clear() {
    merchandises.clear();
  }

}
