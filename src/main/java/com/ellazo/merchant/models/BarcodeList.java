/*
 * Turns a paged barcode response into a list of maps, one per entry in "results", each merging the
 * barcode's id, format and code with the bound merchandise's text fields and the first image url.
 * parseSelf appends to the list without emptying it, so callers call clear before loading fresh
 * data and keep appending for the next page. Missing pieces inside an entry fall back to defaults.
 * A missing "results" array or a missing "barcode" object stops the loop, and the entries read
 * before it stay in the list.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeList extends BaseModel {

  /**
   * Both come from the response. A missing key makes getInt store Integer.MAX_VALUE here.
   */
  protected int total = 0;
  protected int page = 0;

  /**
   * Shared list that every parseSelf call adds to and getItems returns.
   */
  ArrayList<Map<String, Object>> barcodes = new ArrayList<Map<String, Object>>();

  public void setPage(int page) {
    this.page = page;
  }

  public int getPage() {
    return page;
  }

  @Override
  public void parseSelf() {

    try {
      total = getInt(json, "total");
      page = getInt(json, "page");

      JSONArray barcodeArray = json.getJSONArray("results");
      int len = barcodeArray.length();
      for (int i = 0; i < len; i++) {
        Map<String, Object> item = new HashMap<String, Object>();
        JSONObject barcode_merchandise = barcodeArray.getJSONObject(i);
        String format = "";
        String text = "";
        String barcodeStr = "";
        // Read outside the inner try blocks, so an entry without "barcode" throws to the outer
        // catch and ends parsing at that entry.
        JSONObject barcodeObj = barcode_merchandise.getJSONObject("barcode");

        try {
          JSONObject merchandise = barcode_merchandise.getJSONObject("merchandise");
          // "bound" tells whether the barcode has a merchandise. Both "id" and "merchandise" hold
          // the merchandise id.
          if (merchandise != null) {
            item.put("bound", true);
            item.put("id", getString(merchandise, "id"));
            item.put("merchandise", getString(merchandise, "id"));
            item.put("name", getString(merchandise, "name"));
            item.put("brand", getString(merchandise, "brand"));
            item.put("desc", getString(merchandise, "desc"));
          } else {
            item.put("bound", false);
            item.put("name", "");
            item.put("brand", "");
            item.put("desc", "");
          }
        } catch (JSONException e) {
          item.put("bound", false);
          item.put("name", "");
          item.put("brand", "");
          item.put("desc", "");
        }

        // Images are optional. With no images array, or an empty one, the item simply has no "url"
        // key.
        try {
          JSONArray images  = barcode_merchandise.getJSONArray("images");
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


        // Each barcode field is read on its own, so a missing one keeps its "" default instead of
        // dropping the item.
        try {
          format = barcodeObj.getString("format");
        } catch (JSONException e) {

        }

        try {
          text = barcodeObj.getString("code");
        } catch (JSONException e) {

        }

        try {
          barcodeObj.getBoolean("approved");
        } catch (JSONException e) {

        }

        try {
          barcodeStr = barcodeObj.getString("id");
        } catch (JSONException e) {

        }

        // Here "barcode" is the barcode's id. The code text goes under "text".
        item.put("barcode", barcodeStr);
        item.put("format", format);
        item.put("text", text);
        barcodes.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("BARCODE_LIST", "ERROR:" + e.getStackTrace());
    }


  }

  public ArrayList<Map<String, Object>> getItems() {
    return this.barcodes;
  }

  public int getTotal() {
    return this.total;
  }

  /**
   * Needed before reloading from page one, since parseSelf only appends.
   */
  public void clear() {
    barcodes.clear();
  }
}
