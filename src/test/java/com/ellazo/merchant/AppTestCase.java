package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.conf.AppConf;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRequest;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.storage.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static BackendServer backend;
	private static int accounts = 0;

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0, new File("stubs/seed.json"));
		}
		AppConf.restfulUrl = "http://localhost:" + backend.getPort() + "/";
		// Each test starts signed out, with the app storage read afresh.
		HTTPRequest.cookies = null;
		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
	}

	/** A new account, signed in through the app's request code; returns its username. */
	protected String signUp() throws Exception {
		String username = "owner" + (++accounts) + System.nanoTime();
		HTTPParams params = new HTTPParams();
		params.register(username, "secret", "secret", username + "@example.com", "");
		assertEquals(0, request(HTTPRestfulRequest.USER_REGISTER, params).getInt("code"));
		signIn(username, "secret");
		return username;
	}

	protected void signIn(String username, String password) throws Exception {
		HTTPParams params = new HTTPParams();
		params.addParam("username", username);
		params.addParam("password", password);
		assertEquals(0, request(HTTPRestfulRequest.USER_LOGIN, params).getInt("code"));
	}

	protected JSONObject request(int action, HTTPParams params) {
		return new HTTPRestfulRequest(AppConf.restfulUrl).act(action, params);
	}

	protected JSONObject request(int action, String... keyValues) {
		HTTPParams params = new HTTPParams();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.addParam(keyValues[i], keyValues[i + 1]);
		}
		return request(action, params);
	}

	protected JSONObject account(String username) {
		return backend.account(username);
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while requests finish on their threads. */
	protected void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.holds()) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				// not yet
			}
		}
		fail("condition not met in time");
	}

	protected interface Condition {
		boolean holds() throws Exception;
	}

	protected void waitForText(final Activity activity, final int id, final String expected) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return expected.equals(text(activity, id));
			}
		});
	}

	protected static Condition visible(final Activity activity, final int id) {
		return new Condition() {
			@Override
			public boolean holds() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	protected static Condition finishing(final Activity activity) {
		return new Condition() {
			@Override
			public boolean holds() {
				return activity.isFinishing();
			}
		};
	}

	/**
	 * Waits until every request asked for so far is answered and handled (they run one after another
	 * on AsyncTask's serial executor), so no reply reaches a later test.
	 */
	protected void settle() {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return done.getCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests the app has sent to the backend path so far. */
	protected static int requests(String path) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HTTP")) {
			count += item.msg.endsWith("grocery/" + path) ? 1 : 0;
		}
		return count;
	}

	/** The text of one view in each row the list shows. */
	protected static List<String> texts(ListView list, int id) {
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the screen the activity opened last. */
	protected static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return intent;
	}

	protected static ShadowActivity.IntentForResult nextForResult(Activity activity) {
		ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("no screen opened for a result", result);
		return result;
	}

	/** Launches the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}
}
