/*
 * Fills a merchandise's fields from the data object. Text fields fall back to null, the two flags
 * to false and id to Integer.MAX_VALUE when missing.
 */
package com.ellazo.merchant.models;

public class Merchandise extends BaseModel {
	
    public 	int id;
    public 	String brand = null;
    public  String desc = null;
    public 	String name = null;
    public  boolean online = false;
    public 	boolean official = false;
    public  String image = null;
    public 	String price = null;
    public  String categoryName = null;
    public  String categoryId = null;



	
	@Override
	public void parseSelf() {
	  this.id = getInt(json, "id");
	  this.name = getString(json, "name");
	  this.brand = getString(json, "brand");
	  // Several fields map to other keys: desc comes from "intro" and categoryId from "category".
	  this.desc = getString(json, "intro");
	  this.online = getBoolean(json, "online");
	  this.official = getBoolean(json, "official");
	  this.price = getString(json, "price");
	  this.categoryId = getString(json, "category");
	  this.categoryName = getString(json, "categoryName");

	}

}
