/*
 * Fills a merchant's profile from the data object: id, name, phone, address, opening times, intro,
 * logo and delivery terms. Text fields are null when missing or empty, and the id is
 * Integer.MAX_VALUE when missing.
 */
package com.ellazo.merchant.models;

public class Merchant extends BaseModel {
	
    public 	int id;
    public 	String  email = null;
    public 	String phone = null;
    public 	String name = null;
    public  String logo = null;
    public 	String desc = null;
    public  String address = null;
    public  String startTime = null;
    public  String endTime = null;
    public  String distance = null;


    public  String deliveryLimited = null;
    public  String delivery = null;
    public  String freight = null;

	
	@Override
	public void parseSelf() {
	  this.id = getInt(json, "id");
	  this.name = getString(json, "name");
      this.phone = getString(json, "phone");
      this.address = getString(json, "address");
      // Opening times are kept as the raw strings from the response.
      this.startTime = getString(json, "start_time");
      this.endTime = getString(json, "end_time");
      this.desc = getString(json, "intro");
      this.logo = getString(json, "logo");
      // Delivery fields use other keys: distance from "delivery_distance", deliveryLimited from
      // "delivery_limit" and freight from "delivery_fee".
      this.distance = getString(json,"delivery_distance");
      this.deliveryLimited = getString(json,"delivery_limit");
      this.delivery = getString(json,"delivery");
      this.freight = getString(json,"delivery_fee");


	}

}
