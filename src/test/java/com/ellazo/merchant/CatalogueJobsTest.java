/*
 * Drives the category and merchandise screens end to end under Robolectric. Each test seeds data
 * through the app's own requests, then opens a screen from a home tile or directly and acts on its
 * views. It checks both what the rows show and what the account stores afterwards. Child screens
 * opened for a result are captured with nextForResult, and their result is handed back to the
 * opener with returnResult. block parks a latch-waiting task on AsyncTask's serial executor, so
 * work queued after it waits and a test can look at a screen mid-load; the test must count the
 * latch down to release it.
 */
package com.ellazo.merchant;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellazo.merchant.activities.category.CategoryAddActivity;
import com.ellazo.merchant.activities.category.CategoryListActivity;
import com.ellazo.merchant.activities.category.CategoryUpdateActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseAddActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseInfoActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseListActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseQueryActivity;
import com.ellazo.merchant.activities.user.UserHomeActivity;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ImageChooserDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Categories and merchandise: list, add, details and search. */
public class CatalogueJobsTest extends AppTestCase {
	/**
	 * Order matters: assertPager reads index 0 as the page label, 1 as the previous link and 2 as
	 * the next link.
	 */
	private static final int[] LIST_PAGER = { R.id.tv_merchandise_list_page_info, R.id.tv_merchandise_list_prev,
			R.id.tv_merchandise_list_next };
	/**
	 * Same order as LIST_PAGER, for the search screen's pager.
	 */
	private static final int[] QUERY_PAGER = { R.id.tv_merchandise_query_page_info, R.id.tv_merchandise_query_prev,
			R.id.tv_merchandise_query_next };

	// ---- Categories ----

	@Test
	public void categoriesAreAddedRenamedAndDeleted() throws Exception {
		// The returned name is used later to read the stored account back through account(user).
		String user = signUp();
		CategoryListActivity list = fromHome(R.id.inc_category);
		ListView rows = (ListView) list.findViewById(R.id.category_list_view);
		// A new account has no categories, so the empty-list alert must appear before anything is
		// added.
		waitFor(visible(list, R.id.tv_category_list_alert));

		click(list, R.id.iv_category_add);
		// The captured request is what returnResult later answers, so it must be taken right after
		// the click that opened the add screen.
		IntentForResult add = nextForResult(list);
		CategoryAddActivity addScreen = follow(add.intent);
		type(addScreen, R.id.et_category_add_name, "Fruit");
		type(addScreen, R.id.et_category_add_order, "1");
		click(addScreen, R.id.category_add_btn);
		// Once the add screen finishes and its result is delivered, the list is expected to reload
		// and show exactly one row.
		returnResult(list, add, addScreen);
		assertEquals(asList("Fruit"), rows(rows, R.id.category_item_name, 1));
		assertEquals(View.VISIBLE, rows.getVisibility());

		// Clicking row 0 opens the update screen, which must arrive prefilled with the current
		// name.
		rows.performItemClick(null, 0, 0);
		IntentForResult edit = nextForResult(list);
		CategoryUpdateActivity update = follow(edit.intent);
		assertEquals("Fruit", text(update, R.id.et_category_update_name));
		type(update, R.id.et_category_update_name, "Fresh fruit");
		click(update, R.id.category_update_btn);
		returnResult(list, edit, update);
		assertEquals(asList("Fresh fruit"), rows(rows, R.id.category_item_name, 1));
		// Checks that the rename reached storage as well as the row.
		assertEquals("Fresh fruit", account(user).getJSONArray("categories").getJSONObject(0).getString("name"));

		// The long press opens an alert whose tv_content_1 entry deletes the row.
		longPress(rows, 0);
		clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_content_1);
		// Taken after the delete click, so only the reload that follows the delete is held back.
		CountDownLatch reload = block();
		// The list lays out while the reload after the delete is pending.
		assertEquals(asList(), rows(rows, R.id.category_item_name, 0));
		// Releasing the reload must bring back the empty-list alert, and storage must hold no
		// categories.
		reload.countDown();
		waitFor(visible(list, R.id.tv_category_list_alert));
		assertEquals(0, account(user).getJSONArray("categories").length());
	}

	@Test
	public void refusedCategoryKeepsTheAddScreenOpen() throws Exception {
		String user = signUp();
		CategoryAddActivity add = start(CategoryAddActivity.class);
		// A name of spaces only must be refused: the screen stays open, the order field keeps its
		// "1" and nothing is stored.
		type(add, R.id.et_category_add_name, "  ");
		type(add, R.id.et_category_add_order, "1");
		click(add, R.id.category_add_btn);
		settle();
		assertEquals("1", text(add, R.id.et_category_add_order));
		assertFalse(add.isFinishing());
		assertEquals(0, account(user).getJSONArray("categories").length());
	}

	// ---- Merchandise list ----

	@Test
	public void merchandiseListShowsRowsAndDeletesOnLongPress() throws Exception {
		String user = signUp();
		// The fourth argument is the online flag: Milk is online and Bread is offline, which gives
		// the two different status labels checked below.
		addItem("Milk", "6.5", "", "true");
		addItem("Bread", "8", "", "false");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		assertEquals(asList("Milk", "Bread"), rows(rows, R.id.merchandise_item_name, 2));
		assertEquals(asList("6.5", "8"), texts(rows, R.id.merchandise_item_price));
		assertEquals(asList("已上架", "未上架"), texts(rows, R.id.tv_merchandise_list_online));

		longPress(rows, 0);
		clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_content_1);
		// Deleting row 0 removes Milk: Bread stays, a success toast shows and storage drops to one
		// item.
		assertEquals(asList("Bread"), rows(rows, R.id.merchandise_item_name, 1));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, account(user).getJSONArray("merchandise").length());
	}

	@Test
	public void aRowReusedForAnItemWithoutPriceOrPictureKeepsNoneOfTheOthers() throws Exception {
		signUp();
		// A real 3x3 PNG is uploaded, so its width of 3 later tells the loaded thumbnail apart
		// from any placeholder.
		File png = File.createTempFile("milk", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		HTTPParams milk = new HTTPParams();
		milk.addParam("name", "Milk");
		milk.addParam("price", "6.5");
		milk.addFile("image", png.getPath());
		request(HTTPRestfulRequest.MERCHANDISE_ADD, milk);
		// Salt has neither a price nor a picture, so it is what the reused row must end up
		// showing.
		addItem("Salt", "", "", "true");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 2);
		// Child 0 is the view currently bound to Milk, the first row.
		View row = rows.getChildAt(0);
		final ImageView picture = (ImageView) row.findViewById(R.id.merchandise_item_thumbnail);
		// Waits until Milk's own picture has loaded into the row before the rebind starts.
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return picture.getDrawable().getIntrinsicWidth() == 3;
			}
		});

		// Scrolling binds Milk's row to Milk again and then, before that picture arrives, to Salt.
		CountDownLatch held = block();
		rows.getAdapter().getView(0, row, rows);
		rows.getAdapter().getView(1, row, rows);
		// The held loads now run, so any picture still meant for Milk arrives after the row was
		// bound to Salt.
		held.countDown();
		settle();
		// The row must show Salt's empty price, keep the unit hidden and not carry the 3-pixel
		// picture.
		assertEquals("", ((TextView) row.findViewById(R.id.merchandise_item_price)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_merchandise_item_unit).getVisibility());
		assertFalse(picture.getDrawable().getIntrinsicWidth() == 3);
	}

	@Test
	public void deletingAnItemAlreadyGoneTellsOfTheFailure() throws Exception {
		signUp();
		String id = addItem("Milk", "6.5", "", "true");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 1);
		// The item is removed behind the list's back, so the delete picked from the list must fail
		// and show the failure toast.
		request(HTTPRestfulRequest.MERCHANDISE_REMOVE, "id", id);
		longPress(rows, 0);
		clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_content_1);
		settle();
		assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortAndOnlineFiltersReorderAndNarrowTheList() throws Exception {
		signUp();
		// Extra pairs set sales and visits. Sales descending gives B(9), A(5), C(1); visits
		// descending gives C(7), B(2), A(1); price ascending gives B(3), C(6), A(9).
		addItem("A", "9", "", "true", "sells", "5", "visits", "1");
		addItem("B", "3", "", "false", "sells", "9", "visits", "2");
		addItem("C", "6", "", "true", "sells", "1", "visits", "7");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 3);
		assertEquals(asList("B", "A", "C"), choose(list, R.id.rl_merchandise_list_order_sales, 3));
		assertEquals(asList("C", "B", "A"), choose(list, R.id.rl_merchandise_list_order_popularity, 3));
		assertEquals(asList("B", "C", "A"), choose(list, R.id.rl_merchandise_list_order_price, 3));
		// The online filter keeps A and C, the offline filter keeps B, and the default order goes
		// back to the order they were added in.
		assertEquals(asList("A", "C"), choose(list, R.id.rl_merchandise_list_online, 2));
		assertEquals(asList("B"), choose(list, R.id.rl_merchandise_list_offline, 1));
		assertEquals(asList("A", "B", "C"), choose(list, R.id.rl_merchandise_list_order_default, 3));
	}

	@Test
	public void categoryPopupFiltersTheListAndAllClearsIt() throws Exception {
		signUp();
		request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Drinks", "order", "1");
		// Food is the second category (order 2), so it sits at position 1 in the popup.
		String food = request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Food", "order", "2").getJSONObject("data").getString("id");
		addItem("Tea", "9", "", "true");
		addItem("Rice", "3", food, "true");
		// Taken before the list opens, so the category load is held and the popup is first seen
		// while it is still empty.
		CountDownLatch loading = block();
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		click(list, R.id.ll_merchandise_list_sort_popup);
		assertEquals(0, ((ListView) latestPopup().getContentView()
				.findViewById(R.id.listview_merchandise_list_category)).getAdapter().getCount());
		latestPopup().dismiss();
		// Released only after the popup is dismissed; from here on the list and the categories
		// load normally.
		loading.countDown();
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 2);

		click(list, R.id.ll_merchandise_list_sort_popup);
		View popup = latestPopup().getContentView();
		ListView categories = (ListView) popup.findViewById(R.id.listview_merchandise_list_category);
		assertEquals(2, categories.getAdapter().getCount());
		// Position 1 is Food, so only Rice remains and the title becomes the category's name.
		categories.performItemClick(null, 1, 0);
		assertEquals(asList("Rice"), rows(rows, R.id.merchandise_item_name, 1));
		assertEquals("Food", text(list, R.id.tv_merchandise_title));

		click(list, R.id.ll_merchandise_list_sort_popup);
		// The all entry clears the filter, brings both items back and resets the title to the
		// all-merchandise label.
		latestPopup().getContentView().findViewById(R.id.tv_merchandise_list_category_all).performClick();
		assertEquals(asList("Tea", "Rice"), rows(rows, R.id.merchandise_item_name, 2));
		assertEquals("全部商品", text(list, R.id.tv_merchandise_title));
	}

	@Test
	public void refusedCategoryListLeavesTheCategoryChoicesEmpty() throws Exception {
		// Signed out, every request is refused.
		MerchandiseListActivity list = start(MerchandiseListActivity.class);
		// Lets the refused replies come back before the popup is opened.
		settle();
		click(list, R.id.ll_merchandise_list_sort_popup);
		assertEquals(0, ((ListView) latestPopup().getContentView()
				.findViewById(R.id.listview_merchandise_list_category)).getAdapter().getCount());
	}

	@Test
	public void pagerStepsThroughPagesAndHidesAtTheEnds() throws Exception {
		signUp();
		// Eleven items with ten rows per page give two pages, and the second page holds only Item
		// 11.
		for (int i = 1; i <= 11; i++) {
			addItem("Item " + i, "1", "", "true");
		}
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 10);
		assertPager(list, LIST_PAGER, "第1页/共2页", false, true);
		click(list, R.id.tv_merchandise_list_next);
		assertEquals(asList("Item 11"), rows(rows, R.id.merchandise_item_name, 1));
		assertPager(list, LIST_PAGER, "第2页/共2页", true, false);
		click(list, R.id.tv_merchandise_list_prev);
		rows(rows, R.id.merchandise_item_name, 10);
		assertPager(list, LIST_PAGER, "第1页/共2页", false, true);
		// Moves to page 2 first, so the check below shows that a new sort order starts again from
		// page 1.
		click(list, R.id.tv_merchandise_list_next);
		rows(rows, R.id.merchandise_item_name, 1);
		choose(list, R.id.rl_merchandise_list_order_price, 10);
		assertPager(list, LIST_PAGER, "第1页/共2页", false, true);
	}

	@Test
	public void pullToRefreshReloadsTheList() throws Exception {
		signUp();
		addItem("Milk", "6.5", "", "true");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 1);
		// Bread is added after the first load, so it can only appear through the refresh.
		addItem("Bread", "8", "", "true");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_merchandise_list);
		// The pull gesture ends in the layout calling the listener the screen gave it.
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Moves the main looper's clock forward two seconds, running any work posted with a delay
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(asList("Milk", "Bread"), rows(rows, R.id.merchandise_item_name, 2));
	}

	// ---- Add merchandise ----

	@Test
	public void addedMerchandiseKeepsItsCategoryAndPicture() throws Exception {
		String user = signUp();
		request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Drinks", "order", "1");
		String food = request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Food", "order", "2").getJSONObject("data").getString("id");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		click(list, R.id.iv_merchandise_add);
		IntentForResult open = nextForResult(list);
		final MerchandiseAddActivity add = follow(open.intent);
		// The add button starts disabled.
		assertFalse(add.findViewById(R.id.merchandise_add_btn).isEnabled());

		final Spinner spinner = (Spinner) add.findViewById(R.id.spinner_category);
		// Waits until both categories have reached the spinner before picking one; selecting
		// earlier would pick from a list that is not loaded yet.
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return spinner.getAdapter().getCount() == 2;
			}
		});
		// Position 1 is Food, so the stored item must carry Food's id.
		spinner.setSelection(1);
		type(add, R.id.et_merchandise_add_name, "Rice");
		type(add, R.id.et_merchandise_add_price, "3");
		type(add, R.id.et_merchandise_add_brand, "Paddy");
		pickPicture(add, R.id.iv_merchandise_add_image);
		assertNotNull(((ImageView) add.findViewById(R.id.iv_merchandise_add_image)).getDrawable());
		click(add, R.id.merchandise_add_btn);
		returnResult(list, open, add);

		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		assertEquals(asList("Rice"), rows(rows, R.id.merchandise_item_name, 1));
		JSONObject item = account(user).getJSONArray("merchandise").getJSONObject(0);
		assertEquals("3", item.getString("price"));
		assertEquals("Paddy", item.getString("brand"));
		assertEquals(food, item.getString("category"));
		// The picked picture must have been uploaded with the item, leaving a non-empty image
		// value.
		assertFalse(item.getString("image").isEmpty());
	}

	// ---- Merchandise details ----

	@Test
	public void detailsRenameTheItemAndPutItOnline() throws Exception {
		final String user = signUp();
		// The item starts offline, so the online label first offers to put it online.
		addItem("Milk", "6.5", "", "false");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 1);
		rows.performItemClick(null, 0, 0);
		final MerchandiseInfoActivity info = follow(nextForResult(list).intent);
		assertEquals("Milk", text(info, R.id.et_merchandise_info_name));
		assertEquals("6.5", text(info, R.id.tv_merchandise_info_price));
		assertEquals("未上架，点击上架", text(info, R.id.tv_merchandise_info_online));

		click(info, R.id.rl_merchandise_info_name);
		IntentForResult edit = nextForResult(info);
		Activity name = follow(edit.intent);
		type(name, R.id.et_merchandise_update_name, "Whole milk");
		click(name, R.id.tx_update_save);
		returnResult(info, edit, name);
		assertEquals("Whole milk", text(info, R.id.et_merchandise_info_name));
		assertEquals("Whole milk", item(user).getString("name"));
		// Renaming must leave the price as it was.
		assertEquals("6.5", item(user).getString("price"));

		click(info, R.id.rl_merchandise_info_online_status);
		// The right button of the confirm dialog puts the item online, and the label changes once
		// the reply comes back.
		clickInDialog(ShadowDialog.getLatestDialog(), R.id.btn_dialog_right);
		waitForText(info, R.id.tv_merchandise_info_online, "已上架,点击下架");
		assertTrue(item(user).getBoolean("online"));

		// The new picture is uploaded straight from the details screen, so the test polls storage
		// until an image value shows up.
		pickPicture(info, R.id.rl_merchandise_pic);
		waitFor(new Condition() {
			@Override
			public boolean holds() throws Exception {
				return !item(user).getString("image").isEmpty();
			}
		});
	}

	@Test
	public void refusedOnlineSwitchKeepsTheLabel() throws Exception {
		signUp();
		String id = addItem("Milk", "6.5", "", "false");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchandiseInfoActivity.class);
		// The details screen is opened directly with the item's id as its only extra.
		MerchandiseInfoActivity info = start(MerchandiseInfoActivity.class, intent.putExtra("id", id));
		// The item is removed after the screen has loaded it, so the switch request is refused and
		// the label must not change.
		request(HTTPRestfulRequest.MERCHANDISE_REMOVE, "id", id);
		click(info, R.id.rl_merchandise_info_online_status);
		clickInDialog(ShadowDialog.getLatestDialog(), R.id.btn_dialog_right);
		settle();
		assertEquals("未上架，点击上架", text(info, R.id.tv_merchandise_info_online));
	}

	@Test
	public void eachDetailScreenSavesItsFieldAndKeepsTheOthers() throws Exception {
		String user = signUp();
		String drinks = request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Drinks", "order", "1").getJSONObject("data").getString("id");
		String food = request(HTTPRestfulRequest.CATEGORY_ADD, "name", "Food", "order", "2").getJSONObject("data").getString("id");
		addItem("Milk", "6.5", drinks, "true", "brand", "Cow", "desc", "Fresh");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		ListView rows = (ListView) list.findViewById(R.id.merchandise_list_view);
		rows(rows, R.id.merchandise_item_name, 1);
		rows.performItemClick(null, 0, 0);
		MerchandiseInfoActivity info = follow(nextForResult(list).intent);
		assertEquals("Drinks", text(info, R.id.et_merchandise_info_category));

		// Saved before its category list arrives, the category screen keeps the item's category.
		click(info, R.id.rl_merchandise_info_category);
		// Taken after the click that opens the screen, so it holds the category list request that
		// the new screen makes.
		CountDownLatch loading = block();
		IntentForResult early = nextForResult(info);
		Activity unloaded = follow(early.intent);
		// Saves while the spinner is still empty; the stored category must stay Drinks.
		click(unloaded, R.id.tx_update_save);
		loading.countDown();
		returnResult(info, early, unloaded);
		assertEquals(drinks, item(user).getString("category"));

		click(info, R.id.rl_merchandise_info_category);
		IntentForResult open = nextForResult(info);
		Activity category = follow(open.intent);
		final Spinner spinner = (Spinner) category.findViewById(R.id.spinner_merchandise_update_category);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// The spinner is ready once its adapter is set and it shows position 0, which is
				// Drinks, the item's current category.
				return spinner.getAdapter() != null && spinner.getSelectedItemPosition() == 0;
			}
		});
		// Position 1 is Food, the category expected in storage at the end.
		spinner.setSelection(1);
		click(category, R.id.tx_update_save);
		returnResult(info, open, category);
		edit(info, R.id.rl_merchandise_info_desc, R.id.et_merchandise_update_desc, "Skimmed");
		edit(info, R.id.rl_merchandise_info_price, R.id.et_merchandise_update_price, "7");
		edit(info, R.id.rl_merchandise_info_brand, R.id.et_merchandise_update_brand, "Farm");

		// Each screen changes only its own field, so the name stays Milk while description, price,
		// brand and category take the new values.
		assertEquals(asList("Skimmed", "7", "Farm", "Food"), asList(text(info, R.id.et_merchandise_info_desc),
				text(info, R.id.tv_merchandise_info_price), text(info, R.id.et_merchandise_info_brand),
				text(info, R.id.et_merchandise_info_category)));
		JSONObject item = item(user);
		assertEquals(asList("Milk", "Skimmed", "7", "Farm", food), asList(item.getString("name"),
				item.getString("desc"), item.getString("price"), item.getString("brand"), item.getString("category")));
	}

	// ---- Merchandise search ----

	@Test
	public void searchShowsMatchesAndOpensDetails() throws Exception {
		signUp();
		addItem("Green tea", "9", "", "true");
		addItem("Milk", "6.5", "", "true");
		MerchandiseListActivity list = fromHome(R.id.inc_merchandise);
		click(list, R.id.iv_merchandise_search);
		MerchandiseQueryActivity query = follow(nextStarted(list));
		// Leading and trailing spaces are trimmed in the echoed search text.
		type(query, R.id.et_merchandise_search, " tea ");
		assertEquals("tea", text(query, R.id.tv_merchandise_search));
		click(query, R.id.rl_merchandise_search);
		ListView rows = (ListView) query.findViewById(R.id.lv_merchandise_search_list);
		// Only Green tea contains "tea", so Milk is left out.
		assertEquals(asList("Green tea"), rows(rows, R.id.merchandise_item_name, 1));

		rows.performItemClick(null, 0, 0);
		MerchandiseInfoActivity info = follow(nextForResult(query).intent);
		assertEquals("Green tea", text(info, R.id.et_merchandise_info_name));
		assertEquals("已上架,点击下架", text(info, R.id.tv_merchandise_info_online));
	}

	@Test
	public void searchWithoutMatchesShowsTheAlert() throws Exception {
		signUp();
		addItem("Milk", "6.5", "", "true");
		MerchandiseQueryActivity query = start(MerchandiseQueryActivity.class);
		type(query, R.id.et_merchandise_search, "coffee");
		click(query, R.id.rl_merchandise_search);
		// With no match the alert shows and the result list is hidden.
		waitFor(visible(query, R.id.tv_merchandise_query_alert));
		assertEquals(View.GONE, query.findViewById(R.id.lv_merchandise_search_list).getVisibility());
	}

	@Test
	public void searchResultsPage() throws Exception {
		signUp();
		for (int i = 1; i <= 11; i++) {
			addItem("Tea " + i, "1", "", "true");
		}
		MerchandiseQueryActivity query = start(MerchandiseQueryActivity.class);
		type(query, R.id.et_merchandise_search, "tea");
		click(query, R.id.rl_merchandise_search);
		ListView rows = (ListView) query.findViewById(R.id.lv_merchandise_search_list);
		rows(rows, R.id.merchandise_item_name, 10);
		assertPager(query, QUERY_PAGER, "第1页/共2页", false, true);
		click(query, R.id.tv_merchandise_query_next);
		assertEquals(asList("Tea 11"), rows(rows, R.id.merchandise_item_name, 1));
		assertPager(query, QUERY_PAGER, "第2页/共2页", true, false);
		// A new search started from page 2 must begin again at page 1.
		type(query, R.id.et_merchandise_search, "te");
		click(query, R.id.rl_merchandise_search);
		rows(rows, R.id.merchandise_item_name, 10);
		assertPager(query, QUERY_PAGER, "第1页/共2页", false, true);
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	private <T extends Activity> T fromHome(int tile) throws Exception {
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, tile);
		// The cast is unchecked, so a tile that opens a different screen fails only where the
		// caller uses the result.
		return (T) follow(nextStarted(home));
	}

	/** Adds an item through the app's request; returns its id. */
	private String addItem(String name, String price, String category, String online, String... more)
			throws Exception {
		// The fixed fields come first; the values in more must come in key, value pairs.
		List<String> fields = new ArrayList<String>(asList("name", name, "price", price, "category", category,
				"online", online));
		fields.addAll(asList(more));
		JSONObject reply = request(HTTPRestfulRequest.MERCHANDISE_ADD, fields.toArray(new String[0]));
		// The new item's id is read from the reply's data.id.
		return reply.getJSONObject("data").getString("id");
	}

	/** Opens a detail row's update screen, types the value, saves and hands the result back. */
	private void edit(Activity info, int row, int field, String value) throws Exception {
		click(info, row);
		IntentForResult open = nextForResult(info);
		Activity screen = follow(open.intent);
		type(screen, field, value);
		click(screen, R.id.tx_update_save);
		returnResult(info, open, screen);
	}

	private JSONObject item(String user) throws Exception {
		// Reads the first stored item, so it is only meaningful while the account holds one item.
		return account(user).getJSONArray("merchandise").getJSONObject(0);
	}

	/** Holds back the requests asked for from now on (they run one after another) until counted down. */
	private static CountDownLatch block() {
		// A count of 1 means a single countDown releases the queue.
		final CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The 10-second limit releases the queue by itself if a test never counts
					// down.
					latch.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// let the requests go
				}
			}
		});
		return latch;
	}

	/** Waits until the list holds count rows, then returns the text of each row's textId view. */
	private List<String> rows(final ListView list, int textId, final int count) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Waits for an exact count, so a list that is still loading or already shows extra
				// rows is not read.
				return list.getAdapter().getCount() == count;
			}
		});
		return texts(list, textId);
	}

	private List<String> choose(MerchandiseListActivity list, int option, int count) {
		click(list, option);
		// Clicks a sort or filter option and returns the names once the list holds count rows.
		return rows((ListView) list.findViewById(R.id.merchandise_list_view), R.id.merchandise_item_name, count);
	}

	/** pager: the page info, prev and next views. */
	private void assertPager(Activity activity, int[] pager, String page, boolean prev, boolean next) {
		assertEquals(page, text(activity, pager[0]));
		assertEquals(prev, activity.findViewById(pager[1]).getVisibility() == View.VISIBLE);
		assertEquals(next, activity.findViewById(pager[2]).getVisibility() == View.VISIBLE);
	}

	private void longPress(ListView list, int position) {
		// Calls the listener directly with a null view, then idles the main looper so the dialog
		// it opens is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickInDialog(Dialog dialog, int id) {
		// Idling after the click runs the work the button posts, such as a request started from
		// the dialog.
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the child screen to finish and hands its result to the screen that opened it. */
	private void returnResult(Activity parent, IntentForResult request, final Activity child) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// The child's result code and intent are only final once it is finishing, so they
				// must not be read before this.
				return child.isFinishing();
			}
		});
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// Idling runs the parent's result handling, such as a reload, before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a small PNG from the gallery through the image chooser behind the view. */
	private void pickPicture(Activity activity, int view) throws Exception {
		click(activity, view);
		// Entry 1 of the chooser is the gallery, which the request code check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = nextForResult(activity);
		assertEquals(ImageChooserDialog.REQUEST_GALLERY, pick.requestCode);
		File png = File.createTempFile("picked", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// Answers the gallery request with RESULT_OK and the file URI of a new 4x4 PNG.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}
}
