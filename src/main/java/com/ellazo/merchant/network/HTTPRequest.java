/*
 * Sends one POST to a fixed URL with the given params and returns the response entity. Cookies
 * live in a static field shared by every instance. post sends them as a Cookie header and replaces
 * them with the first Set-Cookie value of any 200 response, which carries a session from one
 * request to the next. Each instance owns its own client, so close belongs after the entity has
 * been read.
 */
package com.ellazo.merchant.network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPRequest {

	private static final String TAG = "HTTPRequest";
	protected HttpPost httpPost;
	protected DefaultHttpClient httpClient;
	protected String url;
	protected HTTPParams params;
	/**
	 * Shared by all requests, and post sends no Cookie header while this is null or set by
	 * clearCookie.
	 */
	public static String cookies = null;

	public HTTPRequest(String url, HTTPParams params) {
		this.url = url;
		this.params = params;

		this.httpPost  = new HttpPost(url);
		this.httpClient = new DefaultHttpClient();

	}

	public static void setCookies(String cookies) {
		HTTPRequest.cookies = cookies;
	}

	public void clearCookie() {
		cookies = "";
	}
	
	public void close() {
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Reads the whole body as a string and parses it as one JSON object. It returns null if the
	 * read or the parse fails, for example when the body is a JSON array.
	 */
	public JSONObject toJSON(HttpEntity he) {
		try {
			String result = EntityUtils.toString(he);
			return new JSONObject(result);
		} catch (JSONException e) {
			Log.d(TAG, "HTTP Response Unexpected Code: " + e.getStackTrace());
		} catch (IOException e) {
			Log.d(TAG, "HTTP Response Unexpected Code: " + e.getStackTrace());
		}
		return null;
	}

	/**
	 * Returns the body as text, or null if reading fails.
	 */
	public String toString(HttpEntity he) {
		String s = null;
		try {
			s = EntityUtils.toString(he);
		} catch (IOException e) {
			Log.d(TAG, "HTTP Response Unexpected Code: " + e.getStackTrace());
		}
		return s;
	}

	/**
	 * URL-encodes only the plain pairs as a form body, and file pairs are not included.
	 */
	public HttpEntity buildSimpleEntity () {

		UrlEncodedFormEntity entity = null;

		try {
			entity = new UrlEncodedFormEntity(this.params);

		} catch (UnsupportedEncodingException e) {
		}

		return entity;

	}

	public HttpEntity buildFileEntity () {

		HTTPFileBuilder fileBuilder = new HTTPFileBuilder(this.params);

		return fileBuilder.getEntity();

	}

	/**
	 * Every post is sent as multipart form data, even when there are no files.
	 */
	public HttpEntity buildEntity () {

		return buildFileEntity ();

	}

	public HttpEntity post () {

		HttpEntity he = null;

		try {

			Log.d(TAG, "PARAM count " + params.size());
			
			HttpResponse httpResponse = null;

			if (cookies != "" && cookies != null) {
				httpPost.setHeader("Cookie", cookies);
			}
			
			httpPost.setEntity(buildEntity());
			
			httpResponse = httpClient.execute(httpPost);



			int code = httpResponse.getStatusLine().getStatusCode();

			// A non-200 status leaves he null and keeps the stored cookies unchanged.
			if (code == HttpStatus.SC_OK) {
				Header[] headers = httpResponse.getAllHeaders();
				for (int i = 0; i < headers.length; i ++) {
					// Only the first Set-Cookie value is kept, and it replaces the whole stored
					// cookie string.
					if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
						cookies = headers[i].getValue();
						break;
					}
				}

				// The entity is returned unread, and the caller must read it before close shuts
				// down this client's connections.
				he = httpResponse.getEntity();
				Log.d(TAG, "SC_OK entity:" + he.toString());

			} else {
				Log.d(TAG, "else HTTP Response" + code);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, "HTTP Response" + e.getStackTrace());
		} catch (IOException e) {
			Log.d(TAG, "HTTP Response" + e.getStackTrace());
		} catch (Exception e) {
			// Any exception while building or sending ends in one of these handlers, so post
			// returns null and never throws.
			Log.d(TAG, "request Exception");
		}
		return he;

	}

}
