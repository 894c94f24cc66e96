/*
 * Turns the raw array passed to parseJSONArray into maps of name, price, number and url, each a
 * string or null. Unlike the other lists it reads jsonArray rather than json and tracks no page or
 * total. Exactly one map is added for each array element. An element that is not an object makes
 * getJSONObject throw, and its map is added empty.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubMerchandiseList extends BaseModel {


  ArrayList<Map<String, Object>> merchandises = new ArrayList<Map<String, Object>>();

  @Override
  public void parseSelf(){
    JSONArray merchandises  = jsonArray;
    Log.d("MERCHANDISE_LIST", "SubMerichandiseList:" + jsonArray.toString());
    for (int i = 0; i < merchandises.length(); i++) {
      Map<String, Object> item = new HashMap<String, Object>();

      try {
        JSONObject merchandise = merchandises.getJSONObject(i);
        if (merchandise != null) {
          item.put("name", getString(merchandise, "name"));
          item.put("price", getString(merchandise, "price"));
          item.put("number", getString(merchandise, "number"));
          item.put("url", getString(merchandise, "url"));
        } else {
          item.put("name", "");
          item.put("price", "");
          item.put("number", "");
          item.put("url", "");
        }
      } catch (JSONException e) {

      }

      // Added outside the try, so the list length matches the array length.
      this.merchandises.add(item);

    }
  }

  public ArrayList<Map<String, Object>> getItems() {
    return this.merchandises;
  }

  /**
   * Needed before parsing another array, since parseSelf appends.
   */
  public void clear() {
    merchandises.clear();
  }

}
