/*
 * Parses the data object from a barcode binding response into the same two string maps as Barcode.
 * The barcode map holds id, format and the "code" value under "text". The merchandise map holds
 * id, name, brand and desc. A map becomes null when its object is absent from the data, and its
 * individual fields become null when they are missing or empty.
 */
package com.ellazo.merchant.models;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeBinder extends BaseModel {

  public 	HashMap<String, String> merchandise = new HashMap<String, String>();
  public   HashMap<String, String> barcode = new HashMap<String, String>();

  @Override
  public void parseSelf() {


    try {
      JSONObject barcode_obj = json.getJSONObject("barcode");
      if (barcode_obj != null) {
        barcode.put("id", getString(barcode_obj, "id"));
        barcode.put("format", getString(barcode_obj, "format"));
        barcode.put("text", getString(barcode_obj, "code"));
      }
      else {
        barcode = null;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      barcode = null;
    }

    // This block runs even when the barcode block failed, so callers must null-check each map on
    // its own.
    try {
      JSONObject merchandise_obj = json.getJSONObject("merchandise");
      if (merchandise_obj != null) {
        merchandise.put("id", getString(merchandise_obj, "id"));
        merchandise.put("name", getString(merchandise_obj, "name"));
        merchandise.put("brand", getString(merchandise_obj, "brand"));
        merchandise.put("desc", getString(merchandise_obj, "desc"));
      } else {
        merchandise = null;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      merchandise = null;
    }
  }


}
