/*
 * Checks that AppStorage and KeyValueStore keep data on Robolectric's application context.
 * AppStorage's private static instance field is cleared by reflection before each test and again
 * mid-test, so getInstance builds a new object that must read back what the earlier one wrote.
 * KeyValueStore is exercised with its shared-preferences, internal and external storage types,
 * covering missing keys, removal, a long multibyte value and a file overwritten with non-JSON
 * text.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ellazo.storage.AppStorage;
import com.ellazo.storage.KeyValueStore;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppStorage keeps one JSON document in shared preferences, through KeyValueStore.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private Context context;

	@Before
	public void freshStorage() {
		context = RuntimeEnvironment.getApplication();
		// Clearing the singleton keeps an instance from an earlier test out of this one.
		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
	}

	@Test
	public void globalsAndUsersSurviveANewStart() throws Exception {
		AppStorage storage = AppStorage.getInstance(context);
		assertNull(storage.getGlobal("Cookie"));
		storage.setGlobal("Cookie", "sid=1; Path=/");
		storage.setUser("ann", new JSONObject("{\"shop\":\"Corner\"}"));

		// Dropping the singleton forces the next getInstance to load from storage instead of
		// returning the cached object.
		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
		AppStorage again = AppStorage.getInstance(context);
		assertEquals("sid=1; Path=/", again.getGlobal("Cookie"));
		assertEquals("Corner", again.getUser("ann").getString("shop"));
		assertNull(again.getUser("bob"));
	}

	@Test
	public void sharedPreferencesStoreKeepsEveryEntry() {
		KeyValueStore store = KeyValueStore.getStore(context, "test", KeyValueStore.SHARED_PREFERENCES);
		// The shared-preferences store answers a missing or removed key with an empty string,
		// whereas the file stores below answer null.
		assertEquals("", store.get("missing"));
		store.add("a", "1");
		store.add("b", "2");
		assertEquals("1", store.get("a"));
		assertEquals("2", store.get("b"));
		store.remove("b");
		assertEquals("", store.get("b"));
		// A type number the factory does not know gets no store.
		assertNull(KeyValueStore.getStore(context, "test", 99));
	}

	@Test
	public void fileStoresKeepEveryWriteFromTheFirstUse() throws Exception {
		StringBuilder name = new StringBuilder();
		// 400 repeats of three characters give 1200 characters, or 3600 bytes in UTF-8, a long
		// multibyte value that must come back unchanged.
		for (int i = 0; i < 400; i++) {
			name.append("鲜果店");
		}
		for (int type : new int[] { KeyValueStore.INTERNAL_STORAGE, KeyValueStore.EXTERNAL_STORAGE }) {
			KeyValueStore store = KeyValueStore.getStore(context, "file" + type, type);
			assertNull(store.get("missing"));
			store.add("a", "1");
			assertEquals("1", store.get("a"));
			store.add("shop", name.toString());
			store.add("b", "2");
			store.remove("a");

			// A new store on the same name must see every add and the removal, so each write has
			// to persist as it happens.
			KeyValueStore again = KeyValueStore.getStore(context, "file" + type, type);
			assertNull(again.get("a"));
			assertEquals("2", again.get("b"));
			assertEquals(name.toString(), again.get("shop"));

			// Writes non-JSON text to an app-private file with the store's name; a store opened on
			// that name afterwards must still accept and return a new entry.
			FileOutputStream corrupt = context.openFileOutput("file" + type, Context.MODE_PRIVATE);
			corrupt.write("not json".getBytes());
			corrupt.close();
			KeyValueStore.getStore(context, "file" + type, type).add("c", "3");
			assertEquals("3", KeyValueStore.getStore(context, "file" + type, type).get("c"));
		}
	}
}
