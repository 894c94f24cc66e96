/*
 * Drives the order list, order detail, order search and subscriber screens under Robolectric
 * against the backend that AppTestCase provides. The tests check which orders show under each
 * status tab and period, along with paging, status labels and search results. They rely either on
 * seeded data for the account "shop", which has four orders numbered 20240001 to 20240004 and
 * three subscribers, or on a fresh account from signUp whose data they change through
 * account(...). Lists and texts fill asynchronously, so every check of rows or text goes through a
 * wait that polls until its condition holds.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.conf.AppConf;
import com.ellazo.merchant.activities.order.OrderInfoActivity;
import com.ellazo.merchant.activities.order.OrderListActivity;
import com.ellazo.merchant.activities.order.OrderQueryActivity;
import com.ellazo.merchant.activities.subscription.SubscriptionListActivity;
import com.ellazo.merchant.activities.user.UserHomeActivity;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Orders and subscribers exist only for the seeded account "shop". */
public class OrderJobsTest extends AppTestCase {

	@Test
	public void ordersFilterByStatusAndPeriodAndOpenAnOrder() throws Exception {
		signIn("shop", "shop123");
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_order);
		OrderListActivity orders = follow(nextStarted(home));
		ListView rows = (ListView) orders.findViewById(R.id.lv_order_list);
		// All four seeded orders show before any tab or period filter is applied.
		waitForRows(rows, "20240001", "20240002", "20240003", "20240004");

		click(orders, R.id.rl_order_list_order_payed);
		waitForRows(rows, "20240001", "20240002");
		// The period popup opens from the classification icon. Picking today narrows the paid list
		// to a single order and changes the list title.
		click(orders, R.id.iv_order_classification);
		period(R.id.rl_order_today);
		assertEquals("今天的订单", text(orders, R.id.tv_order_list_title));
		waitForRows(rows, "20240001");

		// A row tap opens the detail screen for a result rather than with a plain start, so its
		// intent is taken from nextForResult.
		shadowOf(rows).performItemClick(0);
		OrderInfoActivity info = follow(nextForResult(orders).intent);
		assertEquals("20240001", text(info, R.id.tv_order_info_order_number));
		assertEquals("Alice", text(info, R.id.tv_order_info_user_name));
		assertEquals("13900000001", text(info, R.id.tv_order_info_phone));
		assertEquals("12 River Road", text(info, R.id.tv_order_info_address));
		// The total and the items come from the seeded order, which has two of one item and one of
		// another and a total of 21.
		assertEquals("21", text(info, R.id.tv_order_info_total_price));
		assertEquals("待评价", text(info, R.id.tv_order_info_status));
		ListView items = (ListView) info.findViewById(R.id.lv_order_info_merchandise_list);
		assertEquals(Arrays.asList("Milk", "Bread"), texts(items, R.id.tv_sub_merchandise_item_name));
		assertEquals(Arrays.asList("2", "1"), texts(items, R.id.tv_sub_merchandise_item_number));
	}

	@Test
	public void eachStatusTabAndTheAllPeriodSendTheirFilter() throws Exception {
		signIn("shop", "shop123");
		OrderListActivity orders = start(OrderListActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.lv_order_list);
		waitForRows(rows, "20240001", "20240002", "20240003", "20240004");
		click(orders, R.id.rl_order_list_order_cancelled);
		waitForRows(rows, "20240003");
		click(orders, R.id.rl_order_list_order_finished);
		waitForRows(rows, "20240002");
		click(orders, R.id.rl_order_list_order_all);
		waitForRows(rows, "20240001", "20240002", "20240003", "20240004");
		click(orders, R.id.iv_order_classification);
		period(R.id.rl_order_monthly);
		// The monthly period drops 20240004 from the all-status list, and the all period brings it
		// back.
		waitForRows(rows, "20240001", "20240002", "20240003");
		click(orders, R.id.iv_order_classification);
		period(R.id.rl_order_all);
		waitForRows(rows, "20240001", "20240002", "20240003", "20240004");

		// A pull to refresh whose request fails stops the spinner.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// AppConf.restfulUrl is static, so the screen's next request goes to the unreachable
		// address.
		AppConf.restfulUrl = "http://localhost:" + closed.getLocalPort() + "/";
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.findViewById(R.id.swipe_refresh_order_list);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Moves the main looper clock two seconds ahead so queued and delayed main-thread work
		// runs before the spinner is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !swipe.isRefreshing();
			}
		});
	}

	@Test
	public void aNewTabOrSearchStartsFromPageOne() throws Exception {
		String user = signUp();
		JSONObject order = account("shop").getJSONArray("orders").getJSONObject(0);
		// Adds eleven copies of the first seeded order, numbered 20240100 to 20240110. The page
		// text then shows two pages, so a page holds between six and ten rows.
		for (int i = 0; i < 11; i++) {
			// Each copy is rebuilt from toString, so it is a separate object and the seeded order
			// keeps its own number.
			account(user).getJSONArray("orders").put(new JSONObject(order.toString()).put("no", 20240100 + i));
		}
		OrderListActivity orders = start(OrderListActivity.class);
		waitForText(orders, R.id.tv_order_list_page_info, "第1页/共2页");
		click(orders, R.id.tv_order_list_next);
		waitForText(orders, R.id.tv_order_list_page_info, "第2页/共2页");
		// Switching tabs while on page two must go back to page one.
		click(orders, R.id.rl_order_list_order_payed);
		waitForText(orders, R.id.tv_order_list_page_info, "第1页/共2页");

		click(orders, R.id.iv_order_search);
		OrderQueryActivity query = follow(nextStarted(orders));
		// Both search terms match all eleven copies, since every copy keeps the first seeded
		// order's customer and address. Each search therefore shows two pages, and a new term must
		// reset to page one.
		type(query, R.id.et_order_search, "alice");
		click(query, R.id.rl_order_search);
		waitForText(query, R.id.tv_order_query_page_info, "第1页/共2页");
		click(query, R.id.tv_order_query_next);
		waitForText(query, R.id.tv_order_query_page_info, "第2页/共2页");
		type(query, R.id.et_order_search, "river");
		click(query, R.id.rl_order_search);
		waitForText(query, R.id.tv_order_query_page_info, "第1页/共2页");
	}

	@Test
	public void listAndOrderShowTheStatusOfEachOrder() throws Exception {
		signIn("shop", "shop123");
		OrderListActivity orders = start(OrderListActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.lv_order_list);
		waitForRows(rows, "20240001", "20240002", "20240003", "20240004");
		// Each row's button shows the status label of its order, and the rows come in number
		// order.
		assertEquals(Arrays.asList("待评价", "已完成", "已取消", "待支付"), texts(rows, R.id.btn_order_item));
		List<String> statuses = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			shadowOf(rows).performItemClick(i);
			OrderInfoActivity info = follow(nextForResult(orders).intent);
			// The number and status of each detail screen are collected so the list and detail
			// labels can be compared in one assertion.
			statuses.add(text(info, R.id.tv_order_info_order_number) + " " + text(info, R.id.tv_order_info_status));
		}
		assertEquals(Arrays.asList("20240001 待评价", "20240002 已完成", "20240003 已取消", "20240004 待支付"), statuses);

		// Once commented, the paid order has no status label; a row that a scroll reuses for it shows the
		// button's own text, not the label of the order it showed before.
		JSONObject first = account("shop").getJSONArray("orders").getJSONObject(0);
		// Changes the backend's seeded order in place; the finally block restores it so that other
		// tests still see the seeded state.
		first.put("is_commented", true);
		try {
			click(orders, R.id.rl_order_list_order_all);
			waitForRows(rows, "20240001", "20240002", "20240003", "20240004");
			// Takes the view now showing the cancelled order (the third row) and has the adapter
			// rebind it for position 0, as a scroll that recycles views would.
			View cancelled = rows.getChildAt(2);
			rows.getAdapter().getView(0, cancelled, rows);
			assertEquals("订单", ((TextView) cancelled.findViewById(R.id.btn_order_item)).getText().toString());
		} finally {
			first.put("is_commented", false);
		}
	}

	@Test
	public void orderSearchShowsAnAlertOrTheMatchesAndOpensOne() throws Exception {
		signIn("shop", "shop123");
		OrderListActivity orders = start(OrderListActivity.class);
		click(orders, R.id.iv_order_search);
		OrderQueryActivity query = follow(nextStarted(orders));
		ListView rows = (ListView) query.findViewById(R.id.lv_order_search_list);

		// A term that matches nothing shows the alert and hides the list.
		type(query, R.id.et_order_search, "nobody");
		click(query, R.id.rl_order_search);
		waitFor(visible(query, R.id.tv_order_query_alert));
		assertEquals(View.GONE, rows.getVisibility());

		type(query, R.id.et_order_search, " bob ");
		// The padded term typed into the field shows trimmed in tv_order_search.
		assertEquals("bob", text(query, R.id.tv_order_search));
		click(query, R.id.rl_order_search);
		waitForRows(rows, "20240002");
		// A search with matches hides the alert again.
		assertEquals(View.GONE, query.findViewById(R.id.tv_order_query_alert).getVisibility());
		shadowOf(rows).performItemClick(0);
		OrderInfoActivity info = follow(nextForResult(query).intent);
		assertEquals("Bob", text(info, R.id.tv_order_info_user_name));
		assertEquals("已完成", text(info, R.id.tv_order_info_status));
		assertEquals(Arrays.asList("Apples"),
				texts((ListView) info.findViewById(R.id.lv_order_info_merchandise_list), R.id.tv_sub_merchandise_item_name));
	}

	@Test
	public void subscribersShowTheirNamesAndCount() throws Exception {
		signIn("shop", "shop123");
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_subscription_statistics);
		SubscriptionListActivity subscribers = follow(nextStarted(home));
		// The count view shows the number of subscribers, and the seeded account has three, listed
		// in this order.
		waitForText(subscribers, R.id.tv_subscription_number, "3");
		assertEquals(Arrays.asList("alice", "bob", "carol"),
				texts((ListView) subscribers.findViewById(R.id.subscription_list_view), R.id.subscription_item_name));
	}

	@Test
	public void aStoreWithoutSubscribersShowsTheAlert() throws Exception {
		signUp();
		// A freshly signed-up account has no subscribers, so the count reads 0, the alert shows
		// and the list is hidden.
		SubscriptionListActivity subscribers = start(SubscriptionListActivity.class);
		waitForText(subscribers, R.id.tv_subscription_number, "0");
		assertEquals(View.VISIBLE, subscribers.findViewById(R.id.tv_subscription_list_alert).getVisibility());
		assertEquals(View.GONE, subscribers.findViewById(R.id.subscription_list_view).getVisibility());
	}

	/** Taps an entry of the period popup the classification icon opened. */
	private static void period(int id) {
		// getLatestPopupWindow returns the popup shown most recently, so this must come right
		// after the click on the classification icon.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	/** Waits until the list shows exactly these order numbers. */
	private void waitForRows(final ListView rows, final String... numbers) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Compares the whole list in order, so extra, missing or reordered rows keep the
				// wait going.
				return Arrays.asList(numbers).equals(texts(rows, R.id.tv_order_item_order_no));
			}
		});
	}
}
