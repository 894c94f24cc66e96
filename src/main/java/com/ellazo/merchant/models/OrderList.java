/*
 * Builds a paged order list from the response, one map per "results" entry. Each map holds the
 * order's text fields, its four status flags, the buyer's username and the raw merchandises array.
 * parseSelf appends, remove drops entries by id, and clear empties the list before a fresh load.
 * An entry that lacks its merchandises array or user object is still added, with its main fields
 * reset to blanks.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends BaseModel {

  protected int total = 0;
  protected int page = 0;

  ArrayList<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

  public void setPage(int page) {
    this.page = page;
  }

  public int getPage() {
    return page;
  }

  @Override
  public void parseSelf() {
    try {
      // Read before the loop. If either is missing, no orders are added.
      total = json.getInt("total");
      page = json.getInt("page");

      JSONArray orders = json.getJSONArray("results");

      int length = orders.length();

      for (int i = 0; i < length; i++) {
        Map<String, Object> item = new HashMap<String, Object>();
        JSONObject orderObject = orders.getJSONObject(i);

        try {
          // The map keeps "id" and "no" as strings, which remove relies on.
          item.put("id", getString(orderObject, "id"));

          //format "summary"
          DecimalFormat formatter = new DecimalFormat("#.##");
          // Trims to at most two decimals with the default locale's separator, e.g. "12.50" gives
          // "12.5", "3.00" gives "3", and "7.126" gives "7.13".
          // A missing, empty or null sum gives "".
          String summary = getString(orderObject, "summary");
          summary = summary == null ? "" : formatter.format(Double.parseDouble(summary));
          item.put("summary", summary);
          item.put("createdAt", getString(orderObject,"createdAt"));
          item.put("updatedAt",getString(orderObject,"updatedAt"));
          item.put("no", getString(orderObject, "no"));
          item.put("receiver", getString(orderObject, "receiver"));
          item.put("phone", getString(orderObject, "phone"));
          item.put("address", getString(orderObject, "address"));
          item.put("is_commented",getBoolean(orderObject,"is_commented"));
          item.put("is_finished",getBoolean(orderObject,"is_finished"));
          item.put("is_payed",getBoolean(orderObject,"is_payed"));
          item.put("is_cancelled",getBoolean(orderObject, "is_cancelled"));

          //test if "merchandises" not null
          JSONArray merchandises = orderObject.getJSONArray("merchandises");

          // A missing "user" object also throws to the catch, after the fields above are already
          // in the map.
          JSONObject user = orderObject.getJSONObject("user");
          item.put("username",getString(user, "username"));
          if (merchandises != null) {
            // Stored as the JSONArray itself, not as a list of maps, so readers must cast it and
            // parse it themselves.
            item.put("merchandises", merchandises);

          } else {
            item.put("id", "");
            item.put("no", "");
            item.put("summary", "");
            item.put("note", "");
            item.put("price", "");
            item.put("createAt", "");
            item.put("updateAt", "");
            item.put("is_finished", false);
            item.put("is_cancelled", false);
            item.put("is_commented", false);
            item.put("is_payed", false);
            item.put("phone", "");
            item.put("receiver", "");
            item.put("address", "");
          }
        } catch (JSONException e) {
          // Overwrites the fields put earlier with blanks. Keys it does not name, such as
          // "createdAt", "updatedAt" and "username", keep any value already set.
          item.put("id", "");
          item.put("no", "");
          item.put("summary", "");
          item.put("note", "");
          item.put("price", "");
          item.put("createAt", "");
          item.put("updateAt", "");
          item.put("is_finished", false);
          item.put("is_cancelled", false);
          item.put("is_commented", false);
          item.put("is_payed", false);
          item.put("phone", "");
          item.put("receiver", "");
          item.put("address", "");
        }

        this.orders.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("ORDER_LIST", "ERROR:" + e.getStackTrace());

    }
  }

  /**
   * Removes every order with a matching id, stepping i back so the entry shifted into the slot is
   * also checked. id must not be null.
   */
  public void remove(String id) {
    for (int i = 0; i < orders.size(); i++) {
      String oid = (String)orders.get(i).get("id");
      if (id.equals(oid)) {
        orders.remove(i--);
      }
    }
  }

  public ArrayList<Map<String, Object>> getItems() {
    return this.orders;
  }

  public int getTotal() {
    return this.total;
  }

  /**
   * Empties the list so a fresh first page isn't appended to old orders.
   */
  public void clear() {
    orders.clear();
  }


}
