/*
 * Polls for new messages and hands each result to the caller's PollingInterface. The constructor
 * starts a request at once, and a PollingTask tick starts another only while inRequest is false.
 * onPostExecute forwards the result and then clears the flag, so the next tick may request again.
 */
package com.ellazo.services;

import android.util.Log;

import com.ellazo.conf.AppConf;
import com.ellazo.merchant.network.HTTPAsyncTask;
import com.ellazo.merchant.network.HTTPAsyncTaskInterface;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollingService implements HTTPAsyncTaskInterface {
	private static final String TAG = "PollingService";
	Timer timer = new Timer();;
	PollingTask task = new PollingTask();
	HTTPRestfulRequest request;
	/**
	 * Set when a request starts and cleared after the callback, so a tick that sees it true does
	 * nothing while a request is pending.
	 */
	Boolean inRequest = false;
	PollingInterface pollingInterface;
	
	public interface PollingInterface {
		public void onGetMessage(int status, JSONObject response, JSONArray errorArray);
	};
	
	public PollingService(PollingInterface pollingInterface) {
		this.pollingInterface = pollingInterface;
		this.request = new HTTPRestfulRequest(AppConf.restfulUrl);
		requestNewMessage();
	}
	
	class PollingTask extends TimerTask {
		@Override
		public void run() {

			Log.d(TAG, "POLLING--inside request new message");
			if (!inRequest) {
				requestNewMessage();
			}

		}
	}

	protected void requestNewMessage() {
		// The flag is raised before the request is built, so a tick arriving meanwhile already
		// skips.
		this.inRequest = true;
		HTTPParams params = new HTTPParams();
	}

	protected void post(HTTPRestfulRequest request, HTTPParams params,
			Integer action) {
		// Runs the request asynchronously, with this object receiving the result in onPostExecute.
		new HTTPAsyncTask(this, request, params, action).execute();
	}

	@Override
	public void onPostExecute(int action, JSONObject response,
			JSONArray errorArray, Boolean handleError) {
		// The listener runs before the flag is cleared, so a tick during the callback still skips,
		// and an exception thrown by the listener leaves the flag set.
		pollingInterface.onGetMessage(action, response, errorArray);
		this.inRequest = false;
	}
}
