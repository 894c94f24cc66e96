/*
 * Facade that picks a backend by type code and forwards add, get and remove to it unchanged.
 * getStore builds a new backend on each call, so two stores for the same name with a file-backed
 * type hold separate in-memory copies, and a write through one is not seen by the other's get.
 */
package com.ellazo.storage;

import android.content.Context;

public class KeyValueStore {
	public static final int INTERNAL_STORAGE = 1;
	public static final int EXTERNAL_STORAGE = 2;
	public static final int SHARED_PREFERENCES = 3;

	protected KeyValueStoreInterface kvInterface;

	public KeyValueStore(KeyValueStoreInterface kvInterface) {
		this.kvInterface = kvInterface;
	}

	/**
	 * Type 1 builds the internal-file backend, 2 the external-named file backend and 3 shared
	 * preferences, each given the same name.
	 */
	public static KeyValueStore getStore(Context context, String name, int type) {
		KeyValueStore kvs;
		switch (type) {
		case INTERNAL_STORAGE:
			KeyValueInternalStorage kvInternalStorage = new KeyValueInternalStorage(
					context, name);
			kvs = new KeyValueStore(kvInternalStorage);
			break;
		case EXTERNAL_STORAGE:
			KeyValueExternalStorage kvExternalStorage = new KeyValueExternalStorage(
					context, name);
			kvs = new KeyValueStore(kvExternalStorage);
			break;
		case SHARED_PREFERENCES:
			KeyValueSharedPreferences kvSharedPreferences = new KeyValueSharedPreferences(
					context, name);
			kvs = new KeyValueStore(kvSharedPreferences);
			break;
		// Any other type code returns null rather than throwing, so the caller receives no store.
		default:
			kvs = null;
		}
		return kvs;
	}

	public void add(String key, String value) {
		this.kvInterface.add(key, value);
	}
	
	public String get(String key) {
		return this.kvInterface.get(key);
	}

	public void remove(String key) {
		this.kvInterface.remove(key);
	}

}
