/*
 * Base for the response models. parseJSON unwraps a response envelope and, only when its "code" is
 * 0, keeps the "data" object in json and calls the subclass's parseSelf. parseJSONArray instead
 * keeps a raw array in jsonArray for models that read a list directly. Subclasses read fields
 * through the lenient getters below, which catch JSONException and return a fallback:
 * Integer.MAX_VALUE for ints, null for strings, and false for booleans.
 */
package com.ellazo.merchant.models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseModel {

  protected JSONObject json = null;
  protected JSONArray jsonArray = null;

  public abstract void parseSelf();

  /**
   * 通过调用子类的parseSelf()方法来解析JSONObject
   * @param json
   */
  public void parseJSON(JSONObject json) {
    // When unwrapping fails json stays null, parseSelf is skipped and the instance isSuccess()
    // returns false.
    this.json = getData(json);
    if (this.json != null) {
      parseSelf();
    }
  }

  public void parseJSONArray(JSONArray json) {
    this.jsonArray = json;
    Log.d("MERCHANDISE_LIST", "BaseModel merchandise:" + jsonArray.toString());

    if (jsonArray!= null) {
      parseSelf();
    }
  }

  /**
   * Checks the raw envelope: true only for a numeric "code" of 0. A missing or non-numeric code
   * gives false.
   */
  public static boolean isSuccess (JSONObject json) {
    try {
      int code = json.getInt("code");
      if (code == 0)
        return true;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static String getMessage(JSONObject json) {
    String message;
    try {
      message = json.getString("message");
    } catch (JSONException e) {
      e.printStackTrace();
      message = "";
    }
    return message;
  }

  /**
   * True only after parseJSON found data, so it reflects the last parseJSON call.
   */
  public boolean isSuccess () {
    return json != null;
  }

  protected boolean notEmpty(String str) {
    // Android's JSONObject.getString turns a JSON null into the text "null", which is why that
    // text counts as empty here.
    return str!=null && !"null".equals(str) && !str.isEmpty();
  }

  public JSONObject getJSON() {
    return json;
  }

  /**
   * For example {"code":0,"data":{"id":3}} returns {"id":3}. A code of 1, or a missing "data"
   * object, gives null.
   */
  public JSONObject getData(JSONObject json) {
    try {
      int code = json.getInt("code");
      if (code == 0) {
        return json.getJSONObject("data");
      }
      Log.d("Error Get Data", json.toString());
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("BaseModel", "ERROR:" + e.getStackTrace());
    }
    return null;
  }

  public int getInt(JSONObject json, String field) {
    int value;
    try {
      value = json.getInt(field);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("BaseModel", "ERROR:" + e.getStackTrace());
      // Integer.MAX_VALUE marks a missing or non-numeric field. Callers compare against it rather
      // than 0.
      value = Integer.MAX_VALUE;
    }
    return value;
  }

  public String getString(JSONObject json, String field) {
    String value;
    try {
      // getString coerces numbers and booleans to text, so numeric ids come back as strings, e.g.
      // 5 becomes "5".
      value = json.getString(field);
      if (!notEmpty(value)) {
        value = null;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("BaseModel", "ERROR:" + e.getStackTrace());
      value = null;
    }
    return value;
  }

  public boolean getBoolean(JSONObject json, String field) {
    boolean value;
    try {
      value = json.getBoolean(field);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.d("BaseModel", "ERROR:" + e.getStackTrace());
      value = false;
    }
    return value;
  }


}
