/*
 * Fills user fields from the inherited json: id, username, email and phone come from the top
 * level, and the rest from a nested extra object.
 */
package com.ellazo.merchant.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel {

	public int id;
    public String email = null;
    public String phone = null;
    public String username = null;
    public String logo = null;
    public String nickname = null;
    public String intro = null;
    public String birthday = null;
    public int gender = 0;
    
    @Override
    public void parseSelf() {
    	id = getInt(json, "id");
    	username = getString(json, "username");
		email = getString(json, "email");
		phone = getString(json, "phone");
        // If extra is absent, every field read from it keeps its prior value, which on a fresh
        // object is null or a gender of 0.
        try {
    	    JSONObject extra = json.getJSONObject("extra");
    	    // A missing logo object skips only logo, and nickname, birthday, intro and gender are
    	    // still read.
    	    try {
    	    	JSONObject image = extra.getJSONObject("logo");
                logo = getString(image, "url");
    	    } catch (JSONException e) {
                e.printStackTrace();
            }
    	    nickname = getString(extra, "nickname");
    	    birthday = getString(extra, "birthday");
    	    intro = getString(extra, "intro");
    	    gender = getInt(extra, "gender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
