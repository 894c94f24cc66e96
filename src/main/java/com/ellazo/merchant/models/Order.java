/*
 * Fills one order's fields from the data object. Its status flags are false when missing or not
 * boolean.
 */
package com.ellazo.merchant.models;

public class Order extends BaseModel {
	
    public 	int id;
    public 	int no;
    public 	String summary = null;
    public 	String note = null;
    public 	String price = null;
    public 	String createAt = null;
    public 	String updateAt = null;
    public  boolean isFinished = false;
    public  boolean isCancelled = false;
    public boolean isCommented = false;
    public boolean isPayed = false;
    public  String phone = null;
    public  String receiver = null;
    public 	String address = null;

	
	@Override
	public void parseSelf() {
	  // id and no are ints, so a missing value becomes Integer.MAX_VALUE.
	  this.id = getInt(json, "id");
      this.no = getInt(json, "no");
      this.summary = getString(json, "summary");
      this.note = getString(json, "note");
      this.price = getString(json, "price");
      // Timestamps use camelCase keys, while the status flags use snake_case keys.
      this.createAt = getString(json, "createAt");
      this.updateAt = getString(json,"updateAt");
      this.isPayed = getBoolean(json,"is_payed");
      this.isFinished = getBoolean(json,"is_finished");
      this.isCancelled = getBoolean(json,"is_cancelled");
      this.isCommented = getBoolean(json,"is_commented");
      this.receiver = getString(json,"receiver");
      this.phone = getString(json,"phone");
      this.address = getString(json,"address");


	}

}
