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
 * Stores all keys in one JSON object, read once from the app's private file and written back whole
 * on every change.
 */
public class KeyValueInternalStorage implements KeyValueStoreInterface {
	private static final String TAG = "KeyValueInternalStorage";
	protected String filename = "key_value_storage.json";
	protected JSONObject json;
	FileInputStream fis;
	FileOutputStream fos;

	public KeyValueInternalStorage(Context context, String filename) {
		try {
			if (filename != null)
				this.filename = filename;
			// Must read before openFileOutput below, because opening with MODE_PRIVATE truncates
			// the file.
			this.fis = context.openFileInput(this.filename);
			this.initFromFile();
			this.fos = context
					.openFileOutput(this.filename, Context.MODE_PRIVATE);

		} catch (FileNotFoundException stack) {
			// If the file does not exist, construction stops here and json and fos stay null.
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

			// Unparseable content leaves json null.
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
	 * Serialises the entire object through the stream opened in the constructor.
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
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	@Override
	public String get(String key) {
		String ret = null;
		try {
			this.save();
			ret = json.getString(key);
		} catch (Exception stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
		return ret;
	}
}
