/*
 * Request parameters as an ordered list of name/value pairs, with file uploads kept in a separate
 * list of name/path pairs that HTTPFileBuilder turns into file parts.
 */
package com.ellazo.merchant.network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HTTPParams extends ArrayList<NameValuePair> {

	ArrayList<NameValuePair> files = new ArrayList<NameValuePair>();
	public void addParam (String key, String value) {
		// Null becomes an empty string, so the pair always has a value to encode.
		if (value == null) {
			value = "";
		}
		add(new BasicNameValuePair(key, value));
		
	}
	public void addFile (String key, String filename) {
		files.add(new BasicNameValuePair(key, filename));
	}
	public ArrayList<NameValuePair> getFiles () {
		return files;
	}
	/**
	 * Adds the five registration fields in this order.
	 */
	public void register(
			String username,
			String password,
			String confirm,
			String email,
			String phone) {
		addParam("username", username);
		addParam("password", password);
		addParam("confirm", confirm);
		addParam("email", email);
		addParam("phone", phone);
	}
}
