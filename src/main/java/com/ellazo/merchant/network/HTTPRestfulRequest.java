/*
 * Maps an action code to a server path and performs it as one POST. act picks a relative path in
 * its switch, prefixes it with baseUrl and prefix, sends the params through a new HTTPRequest,
 * parses a 200 response as JSON and closes the request. A code with no case makes no request and
 * returns null.
 */
package com.ellazo.merchant.network;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class HTTPRestfulRequest {

	private static final String TAG = "HTTPRestfulRequest";

	/**
	 * Group constants for the action codes below.
	 */
	public final static int USER                 = 1;
	public final static int PASSWORD             = 2;

	public final static int MERCHANDISE          = 3;
	public final static int MERCHANT             = 4;
	public final static int LOCATION             = 5;
	public final static int BARCODE              = 6;
	public final static int FRIEND               = 7;
	public final static int PROFILE              = 8;
	public final static int ORDER                = 9;
	public final static int CATEGORY             = 10;
	public final static int SUBSCRIPTION         = 11;

	/**
	 * Each action code equals its group constant times 16 plus a step starting at 1, for example
	 * BARCODE 6 × 16 + 1 = 97.
	 */
	public final static int BARCODE_LIST         = 97;
	public final static int BARCODE_QUERY        = 98;
	public final static int BARCODE_BIND         = 99;
	public final static int BARCODE_UNBIND       = 100;

	/**
	 * USER 1 × 16 + 1 = 17 for USER_REGISTER, up to 21 for USER_UPDATE.
	 */
	public final static int USER_REGISTER        = 17;
	public final static int USER_LOGIN           = 18;
	public final static int USER_PROFILE         = 19;
	public final static int USER_LOGOUT          = 20;
	public final static int USER_UPDATE          = 21;

	/**
	 * These codes nest one level deeper: (USER 1 × 16 + PASSWORD 2) × 16 + 1 = 289.
	 */
	public final static int USER_PASSWORD_UPDATE   = 289;
	public final static int USER_PASSWORD_RETRIEVE = 290;

	/**
	 * MERCHANDISE 3 × 16 = 48, so the steps 1 to 6 give 49 to 54.
	 */
	public final static int MERCHANDISE_LIST     = 49;
	public final static int MERCHANDISE_ADD      = 50;
	public final static int MERCHANDISE_UPDATE   = 51;
	public final static int MERCHANDISE_REMOVE   = 52;
	public final static int MERCHANDISE_QUERY    = 53;
	public final static int MERCHANDISE_ONLINE   = 54;


	public final static int MERCHANT_PROFILE     = 65;
	public final static int MERCHANT_UPDATE      = 66;

	public final static int LOCATION_UPDATE      = 81;
	public final static int LOCATION_INFO        = 82;

	/**
	 * ORDER 9 × 16 = 144, and the steps give 145 to 147, with UPDATE on step 2 and QUERY on step
	 * 3.
	 */
	public final static int ORDER_LIST           = 145;
	public final static int ORDER_QUERY          = 147;
	public final static int ORDER_UPDATE         = 146;

	/**
	 * CATEGORY 10 × 16 = 160, and SUBSCRIPTION 11 × 16 = 176, so SUBSCRIPTION_LIST is 177.
	 */
	public final static int CATEGORY_ADD         = 161;
	public final static int CATEGORY_LIST        = 162;
	public final static int CATEGORY_UPDATE      = 163;
	public final static int CATEGORY_REMOVE      = 164;
	public final static int CATEGORY_ONLINE      = 165;
	public final static int SUBSCRIPTION_LIST    = 177;
	
	/**
	 * This is static, so the constructor or setUrl on any instance changes the base for all of
	 * them. Parts are joined by plain concatenation, so the base must end with a slash.
	 */
	public static String baseUrl = "";
	public static String prefix = "grocery/";

	public HTTPRestfulRequest (String url) {
		Log.d(TAG, "URL" + this.baseUrl);
		// Replaces the shared base URL for every instance.
		this.baseUrl = url;
	}

	public void setUrl(String url) {
		this.baseUrl = url;
	}

	/**
	 * Runs on the calling thread and blocks until the response is read, so HTTPAsyncTask calls it
	 * from doInBackground.
	 */
	public JSONObject act (int what, HTTPParams params) {
		String url = "";
		switch (what) {
		case USER_REGISTER: url = "user/register"; break;
		case USER_LOGIN:    url = "user/login"; break;
		case USER_PROFILE:  url = "user/profile"; break;
		case USER_LOGOUT:   url = "user/logout"; break;
		case USER_UPDATE:   url = "user/update"; break;

		case MERCHANT_PROFILE: url = "store/profile"; break;
		case MERCHANT_UPDATE:  url = "store/update"; break;
		case SUBSCRIPTION_LIST: url = "subscribed/list"; break;
		
		case LOCATION_UPDATE: url = "location/update"; break;
		case LOCATION_INFO: url = "location/info"; break;
		
		case BARCODE_LIST:   url = "barcode/list"; break;
		case BARCODE_QUERY:  url = "barcode/query"; break;
		case BARCODE_BIND:   url = "barcode/bind"; break;
		case BARCODE_UNBIND: url = "barcode/unbind"; break;

		case MERCHANDISE_ADD:
			url = "merchandise/add";
			break;
		case MERCHANDISE_LIST:
			url = "merchandise/list";
			break;
		case MERCHANDISE_UPDATE:
			url = "merchandise/update";
			break;
		case MERCHANDISE_REMOVE:
			url = "merchandise/remove";
			break;
		case MERCHANDISE_QUERY:
			url = "merchandise/query";
			break;
		case MERCHANDISE_ONLINE:
			url = "merchandise/online";
			break;
			
		case CATEGORY_ADD:
        	url = "category/add";
        	break;
		
		case CATEGORY_LIST:
			url = "category/list";
			break;
		case CATEGORY_UPDATE:
			url = "category/update";
        	break;
		case CATEGORY_REMOVE:
			url = "category/remove";
        	break;
		case CATEGORY_ONLINE:
			url = "category/online";
        	break;
		case ORDER_LIST:   
        	url = "order/list";
        	break;
		case ORDER_QUERY:   
			url = "order/query";
			break;
		case USER_PASSWORD_RETRIEVE:
			url = "password/retrieve";
			break;
		}
		JSONObject json = null;
		// An unmatched code leaves url empty, so no request is sent and null is returned.
		if(url != "") {
			// For example, USER_LOGIN gives baseUrl followed by grocery/ and then user/login.
			url = baseUrl + prefix + url;
			Log.d("HTTP", "URL = "+url);
			HTTPRequest req = new HTTPRequest(url, params);
			HttpEntity he = req.post();

			// A null entity comes from a transport error or a non-200 status, and json then stays
			// null.
			if (he != null) {
				json = req.toJSON(he);
			}
			// This comes after toJSON because the body has to be read before the client's
			// connection manager shuts down.
			req.close();

		}


		return json;
	}
}
