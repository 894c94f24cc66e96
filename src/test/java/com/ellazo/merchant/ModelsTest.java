/*
 * Checks how the model classes read backend replies: a numeric code tells success, and the data
 * object is turned into public fields or into lists of string-keyed maps. Most replies are built
 * by reply, which wraps a JSON fragment in a success envelope with code 0. The cases cover renamed
 * fields, "null" and empty strings read as null, and entries missing a nested object.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellazo.merchant.models.Barcode;
import com.ellazo.merchant.models.BarcodeList;
import com.ellazo.merchant.models.BaseModel;
import com.ellazo.merchant.models.CategoryList;
import com.ellazo.merchant.models.MerchandiseList;
import com.ellazo.merchant.models.Merchant;
import com.ellazo.merchant.models.OrderList;
import com.ellazo.merchant.models.SubMerchandiseList;
import com.ellazo.merchant.models.SubscriptionList;
import com.ellazo.merchant.models.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The models' reading of the backend's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * data is pasted in as raw text, so it must be valid JSON on its own.
	 */
	private static JSONObject reply(String data) throws Exception {
		return new JSONObject("{\"code\":0,\"data\":" + data + "}");
	}

	@Test
	public void successAndMessageComeFromTheCode() throws Exception {
		// Only code 0 counts as success; a reply with no code is refused, and a refused reply with
		// no message gives an empty message.
		assertTrue(BaseModel.isSuccess(new JSONObject("{\"code\":0}")));
		JSONObject refusal = new JSONObject("{\"code\":117440512,\"message\":\"taken\"}");
		assertFalse(BaseModel.isSuccess(refusal));
		assertEquals("taken", BaseModel.getMessage(refusal));
		assertFalse(BaseModel.isSuccess(new JSONObject("{}")));
		assertEquals("", BaseModel.getMessage(new JSONObject("{\"code\":1}")));

		// A refused reply leaves the model's fields unset.
		Merchant refused = new Merchant();
		refused.parseJSON(refusal);
		assertFalse(refused.isSuccess());
		assertNull(refused.name);
	}

	@Test
	public void emptyAndNullStringsReadAsNullAndFieldsAreRenamed() throws Exception {
		Merchant merchant = new Merchant();
		// The string "null", an empty string and a JSON null all read as null, while intro,
		// delivery_fee, delivery_limit and delivery_distance are stored under other field names.
		merchant.parseJSON(reply("{\"id\":3,\"name\":\"null\",\"phone\":\"\",\"intro\":\"fresh\","
				+ "\"delivery_fee\":\"5\",\"delivery_limit\":\"20\",\"delivery_distance\":\"3\",\"address\":null}"));
		assertTrue(merchant.isSuccess());
		assertEquals(3, merchant.id);
		assertNull(merchant.name);
		assertNull(merchant.phone);
		assertNull(merchant.address);
		assertEquals("fresh", merchant.desc);
		assertEquals("5", merchant.freight);
		assertEquals("20", merchant.deliveryLimited);
		assertEquals("3", merchant.distance);
	}

	@Test
	public void userExtrasAreReadEvenWithoutALogo() throws Exception {
		User user = new User();
		// The extra object is read even when no logo is given.
		user.parseJSON(reply("{\"id\":1,\"username\":\"ann\",\"extra\":{\"intro\":\"hi\",\"gender\":2}}"));
		assertEquals("ann", user.username);
		assertNull(user.logo);
		assertEquals("hi", user.intro);
		assertEquals(2, user.gender);

		User bare = new User();
		// Without extra, intro stays null and gender stays 0.
		bare.parseJSON(reply("{\"id\":1,\"username\":\"bob\"}"));
		assertNull(bare.intro);
		assertEquals(0, bare.gender);
	}

	@Test
	public void merchandiseEntriesNeedBothObjectsAndKeepTheFirstImage() throws Exception {
		MerchandiseList list = new MerchandiseList();
		list.parseJSON(reply("{\"total\":3,\"page\":2,\"results\":["
				+ "{\"merchandise\":{\"id\":7,\"name\":\"Milk\",\"brand\":\"B\",\"desc\":\"d\"},"
				+ "\"category\":{\"id\":2,\"name\":\"Dairy\"},\"price\":\"6.5\",\"online\":true,"
				+ "\"images\":[{\"url\":\"http://x/1\"},{\"url\":\"http://x/2\"}]},"
				+ "{\"merchandise\":{\"id\":8,\"name\":\"Tea\"},\"price\":\"3\",\"online\":false,\"images\":[]}]}"));
		assertEquals(3, list.getTotal());
		assertEquals(2, list.getPage());
		Map<String, Object> milk = list.getItems().get(0);
		// Numeric ids become strings, and url comes only from the first image.
		assertEquals("7", milk.get("id"));
		assertEquals("Dairy", milk.get("categoryName"));
		assertEquals("6.5", milk.get("price"));
		assertEquals(true, milk.get("online"));
		assertEquals("http://x/1", milk.get("url"));
		Map<String, Object> tea = list.getItems().get(1);
		// Tea has no category object, so its entry is blanked: name and id are empty strings and
		// no url key is set.
		assertEquals("", tea.get("name"));
		assertEquals("", tea.get("id"));
		assertFalse(tea.containsKey("url"));

		// Removing by the id string drops Milk and leaves one entry.
		list.remove("7");
		assertEquals(1, list.getItems().size());
	}

	@Test
	public void barcodesTellBoundFromUnbound() throws Exception {
		BarcodeList list = new BarcodeList();
		list.parseJSON(reply("{\"total\":1,\"page\":1,\"results\":["
				+ "{\"barcode\":{\"id\":4,\"format\":\"EAN_13\",\"code\":\"690\"},"
				+ "\"merchandise\":{\"id\":9,\"name\":\"Milk\"},\"images\":[]},"
				+ "{\"barcode\":{\"id\":5,\"format\":\"QR_CODE\",\"code\":\"abc\"}}]}"));
		Map<String, Object> bound = list.getItems().get(0);
		// An entry is bound only when it has a merchandise object; ids come back as strings and
		// the code is stored under text.
		assertEquals(true, bound.get("bound"));
		assertEquals("9", bound.get("merchandise"));
		assertEquals("4", bound.get("barcode"));
		assertEquals("690", bound.get("text"));
		Map<String, Object> unbound = list.getItems().get(1);
		assertEquals(false, unbound.get("bound"));
		assertNull(unbound.get("merchandise"));
		assertEquals("QR_CODE", unbound.get("format"));

		Barcode barcode = new Barcode();
		barcode.parseJSON(reply("{\"barcode\":{\"id\":5,\"format\":\"QR_CODE\",\"code\":\"abc\"}}"));
		assertEquals("5", barcode.barcode.get("id"));
		assertEquals("abc", barcode.barcode.get("text"));
		// A single barcode with no merchandise object leaves merchandise null.
		assertNull(barcode.merchandise);
	}

	@Test
	public void ordersFormatTheSumAndKeepTheirItems() throws Exception {
		OrderList list = new OrderList();
		list.parseJSON(reply("{\"total\":1,\"page\":1,\"results\":["
				+ "{\"id\":1,\"no\":20240001,\"summary\":12.50,\"createdAt\":\"2024-01-02T03:04:05.000Z\","
				+ "\"is_payed\":true,\"merchandises\":[{\"name\":\"Milk\",\"price\":\"6.5\",\"number\":2}],"
				+ "\"user\":{\"username\":\"alice\"}},"
				+ "{\"id\":2,\"no\":20240002,\"summary\":3},"
				+ "{\"id\":3,\"no\":20240003,\"summary\":null,\"merchandises\":[],\"user\":{\"username\":\"bob\"}}]}"));
		Map<String, Object> order = list.getItems().get(0);
		// The sum 12.50 is written as "12.5", the order number becomes a string, and is_finished
		// reads false when it is absent.
		assertEquals("12.5", order.get("summary"));
		assertEquals("20240001", order.get("no"));
		assertEquals("alice", order.get("username"));
		assertEquals(true, order.get("is_payed"));
		assertEquals(false, order.get("is_finished"));
		assertEquals(1, ((JSONArray) order.get("merchandises")).length());
		// An order without items or buyer is blanked, not dropped.
		assertEquals("", list.getItems().get(1).get("no"));
		// An order without a sum keeps its other fields.
		assertEquals("", list.getItems().get(2).get("summary"));
		assertEquals("20240003", list.getItems().get(2).get("no"));

		SubMerchandiseList items = new SubMerchandiseList();
		items.parseJSONArray((JSONArray) order.get("merchandises"));
		assertEquals("Milk", items.getItems().get(0).get("name"));
		// The item count becomes the string "2", and url is null for an item without images.
		assertEquals("2", items.getItems().get(0).get("number"));
		assertNull(items.getItems().get(0).get("url"));
	}

	@Test
	public void categoriesAndSubscribersReadTheirCounts() throws Exception {
		JSONObject categories = reply("{\"count\":2,\"results\":[{\"id\":1,\"name\":\"Dairy\",\"order\":\"1\"},"
				+ "{\"id\":2,\"name\":\"Fruit\"}]}");
		CategoryList list = new CategoryList();
		list.parseJSON(categories);
		assertEquals(2, list.getItems().size());
		// A category without an order maps it to null.
		assertNull(list.getItems().get(1).get("order"));
		// Names and ids come back in the order of the reply's results.
		assertArrayEquals(new String[] { "Dairy", "Fruit" }, list.parseCategoryArr(categories));
		assertArrayEquals(new String[] { "1", "2" }, list.parseCategoryIdArr(categories));

		SubscriptionList subscribers = new SubscriptionList();
		subscribers.parseJSON(reply("{\"total\":1,\"page\":1,\"count\":2,\"results\":["
				+ "{\"id\":1,\"time\":\"t\",\"user\":{\"username\":\"alice\"}},{\"id\":2,\"time\":\"t\"}]}"));
		// The count is taken from the reply's count field, and a subscriber without a user gets an
		// empty username.
		assertEquals(2, subscribers.getCount());
		assertEquals("alice", subscribers.getItems().get(0).get("username"));
		assertEquals("", subscribers.getItems().get(1).get("username"));
	}
}
