/*
 * Reads a category's id, name and order from the data object. A missing id becomes
 * Integer.MAX_VALUE and missing text becomes null.
 */
package com.ellazo.merchant.models;

public class Category extends BaseModel {
	
    public 	int id;
    public  String order = null;
    public 	String name = null;
	
	@Override
	public void parseSelf() {
	  this.id = getInt(json, "id");
	  this.name = getString(json, "name");
	  this.order = getString(json, "order");
	}

}
