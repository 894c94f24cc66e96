/*
 * Robolectric tests for the barcode screens: decoding a camera frame, the scan result's bind and
 * unbind row, retrying after a failed lookup, the paged barcode list and the bind screen's paged
 * merchandise list. Setup data goes straight to the backend through the app's request code via
 * addMerchandise and barcodeId, screens are launched from their recorded intents, and results are
 * passed back with receiveResult. Confirmation dialogs are answered by confirm, pull-to-refresh is
 * triggered by refresh, and outcomes are checked on screen and in the account JSON the backend
 * stores.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.conf.AppConf;
import com.ellazo.merchant.activities.barcode.BarcodeBindActivity;
import com.ellazo.merchant.activities.barcode.BarcodeInfoActivity;
import com.ellazo.merchant.activities.barcode.BarcodeListActivity;
import com.ellazo.merchant.activities.barcode.BarcodeScanResultActivity;
import com.ellazo.merchant.activities.user.UserHomeActivity;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.utilities.camera.BarcodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BarcodeJobsTest extends AppTestCase {

	/**
	 * CODE is drawn as an EAN-13 barcode into the preview frame and is also the code the screens
	 * look up.
	 */
	private static final String CODE = "6901234567892";

	@Test
	public void scanningAnUnknownBarcodeOffersToBindIt() throws Exception {
		String username = signUp();
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_scanner);
		BarcodeCaptureActivity capture = follow(nextStarted(home));
		// The capture screen's private camera field is read by reflection so its preview callback
		// can be fed a frame directly.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		ShadowCamera shadowCamera = Shadow.extract(camera);
		// One frame holding CODE makes the capture screen decode it and finish, passing the text
		// and format on to the result screen.
		shadowCamera.invokePreviewCallback(frame(size.width, size.height));
		assertTrue(capture.isFinishing());

		BarcodeScanResultActivity result = follow(nextStarted(capture));
		assertEquals(CODE, text(result, R.id.barcode_info_text));
		assertEquals("EAN_13", text(result, R.id.barcode_info_format));
		// The lookup runs after the screen starts, so the test polls for the unbound label on the
		// status row.
		waitForText(result, R.id.tv_barcode_scan_result_button, "未绑定商品,点击绑定");
		click(result, R.id.rl_scan_result);
		Intent bind = nextForResult(result).intent;
		assertEquals(BarcodeBindActivity.class.getName(), bind.getComponent().getClassName());
		// The bind screen receives the id the backend assigned to the scanned barcode, the one
		// record stored for this new account.
		assertEquals(storedBarcode(username).getString("id"), bind.getStringExtra("id"));
	}

	@Test
	public void scanResultShowsTheBoundMerchandiseAndUnbindsIt() throws Exception {
		String username = signUp();
		// Creates the barcode record and a merchandise, then binds them through the request code
		// before the result screen opens.
		request(HTTPRestfulRequest.BARCODE_BIND, "barcode", barcodeId(CODE), "merchandise", addMerchandise("Milk"));
		BarcodeScanResultActivity result = start(BarcodeScanResultActivity.class, scanned());
		waitForText(result, R.id.tv_barcode_scan_result_button, "已绑定商品，点击解除绑定");
		assertEquals("Milk", text(result, R.id.et_barcode_scan_name));
		click(result, R.id.rl_scan_result);
		// Unbinding asks for confirmation first; confirm presses the dialog's right-hand button.
		confirm();
		waitForText(result, R.id.tv_barcode_scan_result_button, "未绑定商品,点击绑定");
		// After unbinding, both the name field and the stored barcode's merchandise are empty
		// strings.
		assertEquals("", text(result, R.id.et_barcode_scan_name));
		assertEquals("", storedBarcode(username).getString("merchandise"));
	}

	@Test
	public void failedLookupMakesTheStatusRowARetry() throws Exception {
		signUp();
		String url = AppConf.restfulUrl;
		// Binding port 0 and then closing the socket yields a local port with nothing listening,
		// so the lookup fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AppConf.restfulUrl = "http://localhost:" + closed.getLocalPort() + "/";
		BarcodeScanResultActivity result = start(BarcodeScanResultActivity.class, scanned());
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return "网络请求失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The working URL is restored before the click, so the retry the status row now offers
		// reaches the backend.
		AppConf.restfulUrl = url;
		click(result, R.id.tv_barcode_scan_result_button);
		waitForText(result, R.id.tv_barcode_scan_result_button, "未绑定商品,点击绑定");
	}

	@Test
	public void barcodeListOpensABarcodeThatUnbindsAndReloadsTheList() throws Exception {
		String username = signUp();
		request(HTTPRestfulRequest.BARCODE_BIND, "barcode", barcodeId(CODE), "merchandise", addMerchandise("Milk"));
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_barcode);
		BarcodeListActivity list = follow(nextStarted(home));
		ListView rows = (ListView) list.findViewById(R.id.barcode_list_view);
		// waitForRows polls the adapter count because the list loads asynchronously.
		waitForRows(rows, 1);
		assertEquals(Arrays.asList(CODE), texts(rows, R.id.barcode_item_text));
		// A bound barcode's row shows the link icon string; once unbound it switches to the unlink
		// icon.
		assertEquals(Arrays.asList(list.getString(R.string.icon_fa_link)), texts(rows, R.id.barcode_item_bind));

		// The info screen is opened for a result so the list can reload once it returns.
		shadowOf(rows).performItemClick(0);
		IntentForResult open = nextForResult(list);
		BarcodeInfoActivity info = follow(open.intent);
		assertEquals(CODE, text(info, R.id.barcode_info_text));
		assertEquals("Milk", text(info, R.id.et_merchandise_info_name));
		click(info, R.id.rl_barcode_info_bind);
		confirm();
		waitForText(info, R.id.tv_barcode_info_bind, "未绑定商品，点击绑定");
		assertEquals("", storedBarcode(username).getString("merchandise"));

		// Handing the info screen's result back makes the list request its rows again.
		shadowOf(list).receiveResult(open.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		waitForRows(rows, 1);
		assertEquals(Arrays.asList(list.getString(R.string.icon_fa_unlink)), texts(rows, R.id.barcode_item_bind));
	}

	@Test
	public void barcodeListShowsAnAlertWhenEmptyThenRefreshesAndPages() throws Exception {
		signUp();
		BarcodeListActivity list = start(BarcodeListActivity.class);
		// A new account has no barcodes, so the empty-list alert becomes visible.
		waitFor(visible(list, R.id.tv_barcode_list_alert));
		// Eleven barcodes with ten rows per page give two pages: ten rows on page one and CODE10
		// alone on page two.
		for (int i = 0; i < 11; i++) {
			barcodeId("CODE" + i);
		}
		// refresh calls the swipe layout's listener directly, then advances the looper clock two
		// seconds so any delayed reload runs.
		refresh(list, R.id.swipe_refresh_barcode_list);
		ListView rows = (ListView) list.findViewById(R.id.barcode_list_view);
		waitForRows(rows, 10);
		assertEquals(View.GONE, list.findViewById(R.id.tv_barcode_list_alert).getVisibility());
		assertEquals("第1页/共2页", text(list, R.id.tv_barcode_list_page_info));
		// On the first page the previous button is hidden; on the last page the next button is
		// hidden.
		assertEquals(View.GONE, list.findViewById(R.id.tv_barcode_list_prev).getVisibility());
		click(list, R.id.tv_barcode_list_next);
		waitForText(list, R.id.tv_barcode_list_page_info, "第2页/共2页");
		assertEquals(Arrays.asList("CODE10"), texts(rows, R.id.barcode_item_text));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_barcode_list_prev).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tv_barcode_list_next).getVisibility());
	}

	@Test
	public void bindScreenBindsThePickedMerchandiseAndTheCallerShowsIt() throws Exception {
		String username = signUp();
		String milk = addMerchandise("Milk");
		// The barcode exists but is unbound, so the info screen offers to bind it.
		barcodeId(CODE);
		BarcodeListActivity list = start(BarcodeListActivity.class);
		ListView barcodes = (ListView) list.findViewById(R.id.barcode_list_view);
		waitForRows(barcodes, 1);
		shadowOf(barcodes).performItemClick(0);
		BarcodeInfoActivity info = follow(nextForResult(list).intent);
		assertEquals("未绑定商品，点击绑定", text(info, R.id.tv_barcode_info_bind));
		// On an unbound barcode the bind row opens the bind screen for a result instead of asking
		// for confirmation.
		click(info, R.id.rl_barcode_info_bind);
		IntentForResult request = nextForResult(info);

		BarcodeBindActivity bind = follow(request.intent);
		ListView rows = (ListView) bind.findViewById(R.id.merchandise_bind_list_view);
		waitForRows(rows, 1);
		assertEquals(Arrays.asList("Milk"), texts(rows, R.id.merchandise_item_name));
		// Picking a merchandise asks for confirmation; the bind screen then saves the binding and
		// finishes.
		shadowOf(rows).performItemClick(0);
		confirm();
		waitFor(finishing(bind));
		assertEquals(milk, storedBarcode(username).getString("merchandise"));

		// Returning the bind screen's result updates the info screen at once, with the name and
		// the description Fresh that addMerchandise set.
		shadowOf(info).receiveResult(request.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("已绑定商品，点击解除绑定", text(info, R.id.tv_barcode_info_bind));
		assertEquals("Milk", text(info, R.id.et_merchandise_info_name));
		assertEquals("Fresh", text(info, R.id.et_merchandise_info_desc));
	}

	@Test
	public void bindScreenToastsWhenThereIsNoMerchandiseAndPagesIt() throws Exception {
		String username = signUp();
		// The bind screen is started directly with the same id extra the scan result screen
		// passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeBindActivity.class);
		intent.putExtra("id", barcodeId(CODE));
		BarcodeBindActivity bind = start(BarcodeBindActivity.class, intent);
		// With no merchandise the screen only toasts, so the test waits for that toast before
		// adding items.
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return "暂无商品数据,先去商品列表添加商品".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		String last = null;
		// Eleven items make two pages; last keeps the id of Item 11, the only row on page two.
		for (int i = 1; i <= 11; i++) {
			last = addMerchandise("Item " + i);
		}
		refresh(bind, R.id.swipe_refresh_bind);
		waitForText(bind, R.id.tv_barcode_bind_page_info, "第1页/共2页");
		assertEquals(View.GONE, bind.findViewById(R.id.tv_barcode_bind_prev).getVisibility());
		click(bind, R.id.tv_barcode_bind_next);
		waitForText(bind, R.id.tv_barcode_bind_page_info, "第2页/共2页");
		ListView rows = (ListView) bind.findViewById(R.id.merchandise_bind_list_view);
		assertEquals(Arrays.asList("Item 11"), texts(rows, R.id.merchandise_item_name));
		assertEquals(View.GONE, bind.findViewById(R.id.tv_barcode_bind_next).getVisibility());
		shadowOf(rows).performItemClick(0);
		confirm();
		waitFor(finishing(bind));
		assertEquals(last, storedBarcode(username).getString("merchandise"));
	}

	/** An NV21 frame of the given size with CODE drawn as an EAN-13 barcode across its middle. */
	private static byte[] frame(int width, int height) throws Exception {
		// The barcode spans the full width and half the height; the NV21 buffer holds width *
		// height luma bytes plus half as many chroma bytes, so 640 by 480 gives 307200 + 153600 =
		// 460800.
		BitMatrix matrix = new MultiFormatWriter().encode(CODE, BarcodeFormat.EAN_13, width, height / 2);
		byte[] nv21 = new byte[width * height * 3 / 2];
		// Every byte starts at 255, so the luma plane is white before any bar is drawn.
		Arrays.fill(nv21, (byte) 255);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				if (matrix.get(x, y)) {
					// Bars go only into the luma plane, shifted down by a quarter of the height to
					// centre the band; for a height of 480 they fill rows 120 to 359.
					nv21[(y + height / 4) * width + x] = 0;
				}
			}
		}
		return nv21;
	}

	/**
	 * Builds the intent the capture screen would send, with the scanned text and its format as
	 * extras.
	 */
	private static Intent scanned() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanResultActivity.class);
		intent.putExtra("text", CODE);
		intent.putExtra("format", "EAN_13");
		return intent;
	}

	private String addMerchandise(String name) throws Exception {
		JSONObject reply = request(HTTPRestfulRequest.MERCHANDISE_ADD, "name", name, "brand", "Farm", "desc", "Fresh", "price", "6.5");
		// The reply carries the new merchandise id as an integer; it is turned into a string for
		// request parameters and comparisons.
		return String.valueOf(reply.getJSONObject("data").getInt("id"));
	}

	private String barcodeId(String code) throws Exception {
		// Querying a code creates a barcode record for the account and returns its id, which the
		// callers use for binding.
		JSONObject reply = request(HTTPRestfulRequest.BARCODE_QUERY, "format", "EAN_13", "code", code);
		return String.valueOf(reply.getJSONObject("data").getJSONObject("barcode").getInt("id"));
	}

	private JSONObject storedBarcode(String username) throws Exception {
		// Reads the account's first stored barcode; each test that calls this stores only one.
		return account(username).getJSONArray("barcodes").getJSONObject(0);
	}

	/** Presses the right-hand ("confirm") button of the CustomAlertDialog on screen. */
	private static void confirm() {
		// The latest dialog is the confirmation the preceding click showed; idling runs its click
		// handler.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the pull-to-refresh listener the screen gave its SwipeRefreshLayout, then lets its delay pass. */
	private static void refresh(Activity activity, int id) {
		// mListener is the layout's private listener field, read by reflection so onRefresh can be
		// called without a swipe gesture.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.findViewById(id), "mListener");
		listener.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	private void waitForRows(final ListView list, final int count) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// Compares the adapter's count, not the laid-out children, and needs an exact
				// match, so a page with more rows keeps it waiting.
				return list.getAdapter().getCount() == count;
			}
		});
	}
}
