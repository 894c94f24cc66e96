/*
 * Android service that, once created, runs an empty polling task on a Timer thread every ten
 * seconds and cancels the timer when destroyed. Binding is refused and HTTP results are ignored.
 */
package com.ellazo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellazo.merchant.network.HTTPAsyncTaskInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends Service implements HTTPAsyncTaskInterface {
	Timer timer = new Timer();;

	@Override
	public void onCreate() {
		// A delay of 0 runs the first tick at once, and the period is in milliseconds, so 10000
		// means ten seconds.
		timer.schedule(new PollingTask(), 0, 10000);
	}

	@Override
	public void onDestroy() {
		// After cancel the timer thread ends and the timer cannot take new tasks, so it is stopped
		// before the base teardown.
		timer.cancel();
		super.onDestroy();
	}

	class PollingTask extends TimerTask {
		@Override
		public void run() {

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses every bind request, so the service can only be started.
		return null;
	}

	@Override
	public void onPostExecute(int action, JSONObject response,
			JSONArray errorArray, Boolean handleError) {

	}

}
