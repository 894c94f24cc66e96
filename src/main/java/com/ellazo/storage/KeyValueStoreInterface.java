/*
 * Contract that the file and shared-preferences backends implement: string values stored, read and
 * deleted by key.
 */
package com.ellazo.storage;

public interface KeyValueStoreInterface {
	public void add(String key, String value);

  public void remove(String key);

  public String get(String key);

}
