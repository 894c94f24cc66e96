package com.ellazo.storage;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every key in one JSON object, read once from the app's private file and written back whole
 * on each change.
 */
public class KeyValueExternalStorage implements KeyValueStoreInterface {
	private static final String TAG = "KeyValueExternalStorage";
	protected String filename = "key_value_storage.json";
	protected JSONObject json;
	FileInputStream fis;
	FileOutputStream fos;

	public KeyValueExternalStorage(Context context, String filename) {
		try {
			if (filename != null)
				this.filename = filename;
			// Reading must come before openFileOutput below, since MODE_PRIVATE truncates the file
			// and would lose the stored data.
			this.fis = context.openFileInput(this.filename);
			this.initFromFile();
			this.fos = context
					.openFileOutput(this.filename, Context.MODE_PRIVATE);

		} catch (FileNotFoundException stack) {
			// A missing file ends construction here, leaving json and fos null.
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	protected void initFromFile() {
		try {
			StringBuffer fileContent = new StringBuffer("");
			byte[] buffer = new byte[1024];
			while (fis.read(buffer) != -1) {
				fileContent.append(new String(buffer));
			}

			// Content that does not parse leaves json null.
			json = new JSONObject(fileContent.toString());
			fis.close();
			fis = null;
		} catch (IOException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		} catch (JSONException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	@Override
	public void add(String key, String value) {
		try {
			json.put(key, value);
			this.save();
		} catch (JSONException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	/**
	 * Writes the whole object as one string through the stream opened in the constructor.
	 */
	public void save() {
		String string = json.toString();
		try {
			fos.write(string.getBytes());
			fos.close();
		} catch (IOException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	@Override
	public void remove(String key) {
		try {
			json.remove(key);
			this.save();
		} catch (Exception stack) {
			Log.d(TAG, "Key Value Storage" + stack);
		}
	}

	@Override
	public String get(String key) {
		String ret = null;
		try {
			this.save();
			ret = json.getString(key);
		} catch (Exception stack) {
			Log.d(TAG, "Key Value Storage" + stack);
		}
		return ret;
	}
}
