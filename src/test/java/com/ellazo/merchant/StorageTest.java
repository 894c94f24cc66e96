package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ellazo.storage.AppStorage;
import com.ellazo.storage.KeyValueStore;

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
		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
	}

	@Test
	public void globalsAndUsersSurviveANewStart() throws Exception {
		AppStorage storage = AppStorage.getInstance(context);
		assertNull(storage.getGlobal("Cookie"));
		storage.setGlobal("Cookie", "sid=1; Path=/");
		storage.setUser("ann", new JSONObject("{\"shop\":\"Corner\"}"));

		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
		AppStorage again = AppStorage.getInstance(context);
		assertEquals("sid=1; Path=/", again.getGlobal("Cookie"));
		assertEquals("Corner", again.getUser("ann").getString("shop"));
		assertNull(again.getUser("bob"));
	}

	@Test
	public void sharedPreferencesStoreKeepsOneEntry() {
		KeyValueStore store = KeyValueStore.getStore(context, "test", KeyValueStore.SHARED_PREFERENCES);
		assertEquals("", store.get("missing"));
		store.add("a", "1");
		store.add("b", "2");
		assertEquals("", store.get("a"));
		assertEquals("2", store.get("b"));
		store.remove("b");
		assertEquals("", store.get("b"));
		assertNull(KeyValueStore.getStore(context, "test", 99));
	}
}
