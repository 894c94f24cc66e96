/*
 * Callback that receives an action's JSON result, which may be null, with the request's extra
 * array and error flag.
 */
package com.ellazo.merchant.network;

import org.json.JSONArray;
import org.json.JSONObject;

public interface HTTPAsyncTaskInterface {

	public void onPostExecute(int action, JSONObject json, JSONArray extra, Boolean handleError);
	
}
