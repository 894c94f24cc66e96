/*
 * Key-value store backed by a private SharedPreferences file named at construction. Each add or
 * remove writes through one editor kept for the object's life and commits synchronously.
 */
package com.ellazo.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class KeyValueSharedPreferences implements KeyValueStoreInterface {
	String name;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	protected JSONObject json;

	public KeyValueSharedPreferences(Context context, String name) {
		this.name = name;
		this.sharedPreferences = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		this.editor = this.sharedPreferences.edit();
	}

	@Override
	public void add(String key, String value) {
		editor.putString(key, value);
		// commit writes before returning, so a get straight after sees the value.
		editor.commit();
	}

	@Override
	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	@Override
	public String get(String key) {
		// A missing key returns an empty string rather than null, unlike the file-backed stores,
		// and AppStorage uses a length check to treat that as absent.
		return sharedPreferences.getString(key, "");
	}
}
