/*
 * Reads a location's id and its longitude and latitude from the data object. The coordinates are
 * kept as strings, or null when missing or empty.
 */
package com.ellazo.merchant.models;

public class Location extends BaseModel {
	
    public 	int id;
    public 	String longitude = null;
    public  String latitude = null;



	
	@Override
	public void parseSelf() {
	  this.id = getInt(json, "id");
	  this.longitude = getString(json, "longitude");
	  this.latitude = getString(json, "latitude");


	}

}
