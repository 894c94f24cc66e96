/*
 * Process-wide singleton that holds one JSON document with a GLOBALS object of string values and a
 * USERS object of per-user JSON. The document is stored as a single string under one key in a
 * shared-preferences store. It is loaded once at construction, and each setter changes the
 * in-memory object and then rewrites the whole string through saveStore. Getters read only memory
 * and return null when a section or key is missing, logging the JSON error instead of throwing.
 */
package com.ellazo.storage;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStorage {
	private static final String TAG = "AppStorage"; 
	
	public static final String GLOBALS = "GLOBALS";
	public static final String USERS = "USERS";
	private static AppStorage instance = null;
	Context context;
	KeyValueStore kvStore;
	
	String kvStoreName = "tian";
	String kvStoreKeyName = "json";
	/**
	 * Null until readStore succeeds. Stored text that cannot be parsed throws before the
	 * assignment, so on the first load the field stays null.
	 */
	JSONObject kvJSONStorage = null;
	
	private AppStorage(Context context) {
		this.context = context;
		this.readStore();
	}
	
	/**
	 * The check is not synchronized, and the context from the first call is kept while later
	 * contexts are ignored.
	 */
	public static AppStorage getInstance(Context context) {
		if (instance == null) {
			instance = new AppStorage(context);
		}
		return instance;
	}

	public void saveStore() {
		String json = kvJSONStorage.toString();

		Log.d(TAG, "JSON BEFORE SAVE" + json);
		// The document is serialized again here, and the read-back below only feeds the log.
		kvStore.add(kvStoreKeyName, kvJSONStorage.toString());
		json = kvStore.get(kvStoreKeyName);
		Log.d(TAG, "JSON AFTER SAVE" + json);	
	}
	public void readStore() {
		kvStore = KeyValueStore.getStore(this.context, kvStoreName,
			 KeyValueStore.SHARED_PREFERENCES);
		try {
			String json = kvStore.get(kvStoreKeyName);
			// The shared-preferences backend returns an empty string for a missing key, so the
			// length check detects a first run. Both sections are created so later getJSONObject
			// calls find them.
			if (json == null || json.length() < 1) {
				kvJSONStorage = new JSONObject();
				kvJSONStorage.put(GLOBALS, new JSONObject());
				kvJSONStorage.put(USERS, new JSONObject());

			} else {
				kvJSONStorage = new JSONObject(json);
			}
		} catch (JSONException stack) {
			Log.d(TAG, "BASE ACTIVITY" + stack.getStackTrace());
		}
	}
	
	public String getGlobal(String key) {
		String value = null;
		try {
			JSONObject globals = kvJSONStorage.getJSONObject(GLOBALS);
			// getString throws for a missing key, so an unknown key gives null rather than an
			// empty string.
			value = globals.getString(key);
		} catch (JSONException stack) {
			Log.d(TAG, "BASE ACTIVITY" + stack.getStackTrace());
		}
		return value;
    }
	
	public JSONObject getUsers() {
    	JSONObject users = null;
    	try {
			users = kvJSONStorage.getJSONObject(USERS);
    	} catch (JSONException e) {
			Log.d(TAG, "BASE ACTIVITY" + e.getStackTrace());
		}
    	return users;
    }
	
	public JSONObject getUser(String username) {
		JSONObject user = null;
		try {
			JSONObject users = kvJSONStorage.getJSONObject(USERS);
			// An unknown username makes getJSONObject throw, so the result is null.
			user = users.getJSONObject(username);
		} catch (JSONException e) {
			Log.d(TAG, "BASE ACTIVITY" + e.getStackTrace());
		}
		return user;
	}
	
	public void setGlobal(String key, String value) {
		try {
			JSONObject globals = kvJSONStorage.getJSONObject(GLOBALS);
			globals.put(key, value);
			// globals is the live nested object, so the put above has already changed
			// kvJSONStorage before the save.
			kvJSONStorage.put(GLOBALS, globals);
			this.saveStore();
		} catch (JSONException e) {
			Log.d(TAG, "BASE ACTIVITY" + e.getStackTrace());
		}
    }
	
	public void setUser(String username, JSONObject user) {
		try {
			JSONObject users = kvJSONStorage.getJSONObject(USERS);
			// An existing username is overwritten, and org.json removes the key when user is null.
			users.put(username, user);
			kvJSONStorage.put(USERS, users);
			this.saveStore();
		} catch (JSONException e) {
			Log.d(TAG, "BASE ACTIVITY" + e.getStackTrace());
		}	
	}
}
