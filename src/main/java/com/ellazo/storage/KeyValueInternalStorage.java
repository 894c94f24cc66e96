/*
 * Key-value store that keeps all pairs in one in-memory JSONObject mirrored to an app-private
 * file. The constructor opens the named file and parses it, and a missing or unreadable file
 * leaves the object empty. Every add or remove changes memory first and then serializes the whole
 * object over the file, while get reads only memory. Failures are logged, never thrown.
 */
package com.ellazo.storage;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueInternalStorage implements KeyValueStoreInterface {
	private static final String TAG = "KeyValueInternalStorage";
	/**
	 * The default name, used only when the constructor is given null.
	 */
	protected String filename = "key_value_storage.json";
	protected JSONObject json = new JSONObject();
	Context context;
	FileInputStream fis;
	FileOutputStream fos;

	public KeyValueInternalStorage(Context context, String filename) {
		try {
			if (filename != null)
				this.filename = filename;
			this.context = context;
			// openFileInput throws FileNotFoundException on first use, which skips initFromFile
			// and keeps the empty object.
			this.fis = context.openFileInput(this.filename);
			this.initFromFile();
		} catch (FileNotFoundException stack) {
			// A missing file starts an empty object; the first save creates the file.
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	protected void initFromFile() {
		try {
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Collects the whole file before parsing because the JSON is one document. A 3000-byte
			// file takes reads of 1024, 1024 and 952 bytes, then -1.
			while ((length = fis.read(buffer)) != -1) {
				fileContent.write(buffer, 0, length);
			}
			fis.close();
			fis = null;

			// Unparseable content leaves json empty.
			json = new JSONObject(fileContent.toString("UTF-8"));
		} catch (IOException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		} catch (JSONException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	@Override
	public void add(String key, String value) {
		try {
			// Memory is updated before the save, so a failed write still leaves the new value
			// readable until the process ends.
			json.put(key, value);
			this.save();
		} catch (JSONException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	/**
	 * Writes the whole object as one string through a new stream, which replaces the file.
	 */
	public void save() {
		String string = json.toString();
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(string.getBytes("UTF-8"));
			fos.close();
		} catch (IOException stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
	}

	@Override
	public void remove(String key) {
		try {
			// A key that is not present still triggers a full rewrite.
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
			// A missing key makes getString throw, and the caller gets null.
			ret = json.getString(key);
		} catch (Exception stack) {
			Log.d(TAG, "Key Value Storage" + stack.getStackTrace());
		}
		return ret;
	}
}
