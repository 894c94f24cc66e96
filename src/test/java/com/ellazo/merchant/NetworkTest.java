/*
 * Runs HTTPRestfulRequest against a JDK HttpServer bound to a free loopback port. The server
 * records each request's path, its Cookie header and its body, so the tests can check three
 * things: the URL each action code maps to, the multipart form body, and how a Set-Cookie reply is
 * kept in the static HTTPRequest.cookies. The handler answers with the current status and reply
 * fields, which tests change between calls to drive failing replies. postInBackground goes through
 * HTTPAsyncTask and spins the Robolectric main looper until the callback fires.
 * HTTPRequest.cookies is static, so it is cleared before and after each test to keep one test's
 * cookie out of the next.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellazo.merchant.network.HTTPAsyncTask;
import com.ellazo.merchant.network.HTTPAsyncTaskInterface;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRequest;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What HTTPRestfulRequest sends for each action code, and what it makes of the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private HttpServer server;
	/**
	 * One entry per handled request, in arrival order, so index i matches the i-th act call in
	 * eachActionPostsToItsPath.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Cookie header of each request, null when the client sent none.
	 */
	private final List<String> cookies = new ArrayList<String>();
	/**
	 * Holds only the most recent request's body, since each request overwrites it.
	 */
	private String body;
	/**
	 * The status and reply below are sent to every request, and a change made mid-test applies
	 * from the next request on.
	 */
	private int status = 200;
	private String reply = "{\"code\":0,\"data\":{}}";

	@Before
	public void startServer() throws IOException {
		HTTPRequest.cookies = null;
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				paths.add(exchange.getRequestURI().getPath());
				cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				body = bytes.toString("UTF-8");
				// The cookie value counts requests, so the first reply sets sid=1 and the second
				// sid=2, which shows which reply's cookie the client kept and sent.
				exchange.getResponseHeaders().add("Set-Cookie", "sid=" + paths.size() + "; Path=/");
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				// The exact byte length is declared so the reply is sent with a fixed
				// Content-Length.
				exchange.sendResponseHeaders(status, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		HTTPRequest.cookies = null;
	}

	private JSONObject act(int action, HTTPParams params) {
		// The base URL ends in a slash; the recorded paths carry a grocery/ segment after it,
		// which the request adds itself.
		return new HTTPRestfulRequest("http://localhost:" + server.getAddress().getPort() + "/").act(action, params);
	}

	@Test
	public void eachActionPostsToItsPath() {
		// Paired with expected by index: for example, action 17 must post to
		// /grocery/user/register and 290 to /grocery/password/retrieve.
		int[] actions = { 17, 18, 19, 20, 21, 290, 65, 66, 82, 81, 177, 97, 98, 99, 100, 49, 50, 51, 52, 53, 54,
				161, 162, 163, 164, 145, 147 };
		String[] expected = { "user/register", "user/login", "user/profile", "user/logout", "user/update",
				"password/retrieve", "store/profile", "store/update", "location/info", "location/update",
				"subscribed/list", "barcode/list", "barcode/query", "barcode/bind", "barcode/unbind",
				"merchandise/list", "merchandise/add", "merchandise/update", "merchandise/remove",
				"merchandise/query", "merchandise/online", "category/add", "category/list", "category/update",
				"category/remove", "order/list", "order/query" };
		for (int i = 0; i < actions.length; i++) {
			act(actions[i], new HTTPParams());
			assertEquals("action " + actions[i], "/grocery/" + expected[i], paths.get(i));
		}
		// ORDER_UPDATE has no path: nothing is sent.
		assertNull(act(HTTPRestfulRequest.ORDER_UPDATE, new HTTPParams()));
		// All 27 actions reached the server and the ORDER_UPDATE call added no path, so the count
		// stays 27.
		assertEquals(actions.length, paths.size());
	}

	@Test
	public void fieldsGoAsMultipartAndTheCookieComesBack() throws Exception {
		HTTPParams params = new HTTPParams();
		params.register("ann", "pw", "pw", null, "123");
		JSONObject json = act(17, params);
		assertEquals(0, json.getInt("code"));
		// A CRLF right after the quoted field name shows a plain form field with no filename part.
		assertTrue(body.contains("name=\"username\"\r\n"));
		assertTrue(body.indexOf("\"username\"") < body.indexOf("\"phone\""));
		// A null value is still sent, empty.
		assertTrue(body.contains("name=\"email\"\r\n\r\n\r\n"));
		// The first reply's Set-Cookie is kept whole, with its Path attribute included.
		assertEquals("sid=1; Path=/", HTTPRequest.cookies);

		act(19, new HTTPParams());
		// The second request carried the cookie from the first reply, and that request's own reply
		// then replaced the stored value.
		assertEquals("sid=1; Path=/", cookies.get(1));
		assertEquals("sid=2; Path=/", HTTPRequest.cookies);
	}

	@Test
	public void onlyAGoodReplyIsRead() throws Exception {
		// On a 500 reply, both the async path and a direct act yield null, and the Set-Cookie of
		// the failed reply is not stored.
		status = 500;
		assertNull(postInBackground());
		assertNull(HTTPRequest.cookies);
		assertNull(act(19, new HTTPParams()));
		status = 200;
		// A 200 reply whose body is not JSON also yields null.
		reply = "not json";
		assertNull(postInBackground());
		reply = "{\"code\":0}";
		assertEquals(0, postInBackground().getInt("code"));
	}

	/** Posts as the screens do, through HTTPAsyncTask, and returns what reaches the caller. */
	private JSONObject postInBackground() throws Exception {
		// One-element arrays let the anonymous callback hand back values that this method reads.
		final JSONObject[] result = new JSONObject[1];
		final boolean[] done = new boolean[1];
		HTTPRestfulRequest request = new HTTPRestfulRequest("http://localhost:" + server.getAddress().getPort() + "/");
		new HTTPAsyncTask(new HTTPAsyncTaskInterface() {
			@Override
			public void onPostExecute(int action, JSONObject json, JSONArray extra, Boolean handleError) {
				result[0] = json;
				done[0] = true;
			}
		}, request, new HTTPParams(), 19).execute();
		// Idles the main looper so the task's result gets delivered, polling up to 500 times with
		// 10 ms pauses (about five seconds) before the assertion fails.
		for (int i = 0; i < 500 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done[0]);
		return result[0];
	}
}
