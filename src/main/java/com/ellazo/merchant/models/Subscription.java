/*
 * Holds one subscription's id and username, read from the inherited json object when parseSelf
 * runs.
 */
package com.ellazo.merchant.models;

public class Subscription extends BaseModel {

	public int id;
    public String username = null;
    public String phone = null;
    public String image = null;

    @Override
    public void parseSelf() {
    	id = getInt(json, "id");
    	username = getString(json, "username");
    }
}
