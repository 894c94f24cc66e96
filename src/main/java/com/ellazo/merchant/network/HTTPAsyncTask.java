/*
 * Runs one HTTPRestfulRequest action off the main thread and hands the parsed JSON back to a
 * caller. doInBackground calls act with the action code and params. onPostExecute then passes the
 * action, the result, the extra array and the handleError flag to the caller's callback, so one
 * caller can tell responses apart by action.
 */
package com.ellazo.merchant.network;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTTPAsyncTask extends AsyncTask<Void, Void, JSONObject> {

	private static final String TAG = "HTTPAsyncTask";
	HTTPRestfulRequest request;
	HTTPParams params;
	Integer action;
	HTTPAsyncTaskInterface caller;
	Boolean handleError;
	JSONArray extra;

	/**
	 * Carries an extra array through to the callback, with handleError false.
	 */
	public HTTPAsyncTask(
			HTTPAsyncTaskInterface caller,
	        HTTPRestfulRequest request,
	        HTTPParams params, Integer action, JSONArray extra) {
		this.caller = caller;
		this.request = request;
		this.params = params;
		this.action = action;
		this.handleError = false;
		this.extra = extra;
	}

	/**
	 * The callback gets a null extra and a handleError of false.
	 */
	public HTTPAsyncTask(
			HTTPAsyncTaskInterface caller,
			HTTPRestfulRequest request,
			HTTPParams params, Integer action) {
		this.caller = caller;
		this.request = request;
		this.params = params;
		this.action = action;
		this.handleError = false;
		this.extra = null;
	}
	
	/**
	 * The callback gets a null extra and the given handleError flag.
	 */
	public HTTPAsyncTask(
			HTTPAsyncTaskInterface caller,
			HTTPRestfulRequest request,
			HTTPParams params, Integer action, Boolean handleError) {
		this.caller = caller;
		this.request = request;
		this.params = params;
		this.action = action;
		this.handleError = handleError;
		this.extra = null;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject json;
		// Any exception from act becomes a null result, so the caller sees a failure as a null
		// json and never as a throw.
		try {
			json = this.request.act(action, this.params);
		} catch (Exception e) {
			json = null;
			Log.d(TAG, "HTTP Exception" + e.getStackTrace());
		}
		return json;
	}

	@Override 
	protected void onPostExecute(JSONObject json) {
		// AsyncTask runs this on the UI thread.
		caller.onPostExecute(action, json, extra, handleError);
	}
}
