/*
 * Drives the store profile, QR code and shop location screens against the test backend, and
 * GPSHelper against Robolectric's shadow location manager. Most tests start from a fresh account
 * from signUp and seed its store or location with request(...). They then open a screen, act on it
 * and wait until account(user) shows the value that was posted. Screens opened for a result are
 * followed through nextForResult, and their result is handed back with receiveResult so the
 * profile reacts as it would on return. Simulated locations come from fix, which first advances
 * the main looper one second so that each report is later than the one before.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.ellazo.merchant.activities.location.MerchantLocationActivity;
import com.ellazo.merchant.activities.merchant.MerchantProfileActivity;
import com.ellazo.merchant.activities.merchant.MerchantProfileQRCodeActivity;
import com.ellazo.merchant.activities.user.UserHomeActivity;
import com.ellazo.merchant.network.HTTPParams;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.merchant.ui.ImageChooserDialog;
import com.ellazo.utilities.GPSHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

public class StoreJobsTest extends AppTestCase {

	@Test
	public void storeProfileRowsUpdateTheStore() throws Exception {
		String user = signUp();
		request(HTTPRestfulRequest.MERCHANT_UPDATE, "name", "Old shop", "phone", "111", "address", "1 Road", "intro", "Old intro",
				"delivery", "true", "delivery_limit", "10", "delivery_fee", "2", "delivery_distance", "1");
		MerchantProfileActivity profile = openStoreProfile("Old shop");
		// Counts the store/profile requests made so far, so the final check measures only the
		// fetches that the row results cause.
		int fetches = requests("store/profile");
		// row, field and save button of its update screen, store key, new value, profile view
		Object[][] rows = {
				{ R.id.rl_merchant_profile_name, R.id.et_merchant_profile_value_name, R.id.tx_user_profile_update_save,
						"name", "New shop", R.id.et_merchant_profile_value_name },
				{ R.id.rl_merchant_profile_phone, R.id.et_merchant_profile_value_phone, R.id.tx_user_profile_update_save,
						"phone", "222", R.id.et_merchant_profile_value_phone },
				{ R.id.rl_merchant_profile_desc, R.id.et_merchant_profile_value_desc, R.id.tx_user_profile_update_save,
						"intro", "New intro", R.id.et_merchant_profile_value_desc },
				{ R.id.rl_merchant_profile_address, R.id.et_merchant_profile_value_address,
						R.id.tx_user_profile_update_save, "address", "2 Road", R.id.et_merchant_profile_value_address },
				{ R.id.rl_merchant_profile_order_price_limit, R.id.et_merchant_update_limited_price, R.id.tx_update_save,
						"delivery_limit", "30", R.id.et_merchant_profile_order_price_limit },
				{ R.id.rl_merchant_profile_freight, R.id.et_merchant_update_freight, R.id.tx_update_save,
						"delivery_fee", "4", R.id.et_merchant_profile_freight },
				{ R.id.rl_merchant_profile_distance_limit, R.id.et_merchant_update_distance, R.id.tx_update_save,
						"delivery_distance", "5", R.id.et_merchant_profile_distance_limit } };
		// For each row: open its update screen for a result, check that it starts with the shown
		// value, type the new value and save, then pass the screen's result back to the profile.
		for (Object[] row : rows) {
			click(profile, (Integer) row[0]);
			IntentForResult opened = nextForResult(profile);
			final Activity screen = follow(opened.intent);
			// Each update screen opens holding the value the profile currently shows.
			assertEquals(text(profile, (Integer) row[5]), text(screen, (Integer) row[1]));
			type(screen, (Integer) row[1], (String) row[4]);
			click(screen, (Integer) row[2]);
			waitFor(finishing(screen));
			// The finished screen's result code and intent are passed back by hand, matched to the
			// intent that opened it.
			shadowOf(profile).receiveResult(opened.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
			// The next row's update screen is built from the profile's bundle, so the loop waits
			// for that bundle to catch up before moving on.
			waitForRefetch(profile);
			assertEquals(row[4], text(profile, (Integer) row[5]));
			// The backend's store must hold the typed value under the row's key, such as
			// "delivery_limit" set to "30".
			assertEquals(row[4], store(user).getString((String) row[3]));
		}
		// Each result reached its own row only, and each name, phone, desc or address result
		// fetched the profile once.
		for (Object[] row : rows) {
			assertEquals(row[4], text(profile, (Integer) row[5]));
		}
		settle();
		// Checked after settle, so a late extra fetch would still be counted. Name, phone, desc
		// and address make four rows, one fetch each.
		assertEquals(fetches + 4, requests("store/profile"));
	}

	@Test
	public void storeProfileTimeAndDeliveryDialogsPostTheStore() throws Exception {
		String user = signUp();
		// Seeds an end time of 21:30 and delivery on, but no start time.
		request(HTTPRestfulRequest.MERCHANT_UPDATE, "name", "Shop", "end_time", "21:30", "delivery", "true");
		MerchantProfileActivity profile = openStoreProfile("Shop");
		assertEquals("是", text(profile, R.id.et_merchant_profile_delivery));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_delivery).getVisibility());

		// With no saved start time the picker opens at minute 12; the pick is shown and sent as
		// "HH:mm", and the picker opens again at the time shown.
		for (int pick = 0; pick < 2; pick++) {
			click(profile, R.id.et_merchant_profile_value_start_time);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
			assertEquals(pick == 0 ? 12 : 5, (int) picker.getCurrentMinute());
			picker.setCurrentHour(9);
			picker.setCurrentMinute(5);
			// ok runs the main looper after the click, so the picked time is already shown when
			// the next line reads it.
			ok(dialog);
			assertEquals("09:05", text(profile, R.id.et_merchant_profile_value_start_time));
		}
		waitForStore(user, "start_time", "09:05");

		// The end-time picker opens at the saved time.
		click(profile, R.id.et_merchant_profile_value_end_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		assertEquals(21, (int) picker.getCurrentHour());
		assertEquals(30, (int) picker.getCurrentMinute());
		picker.setCurrentHour(22);
		ok(dialog);
		assertEquals("22:30", text(profile, R.id.et_merchant_profile_value_end_time));
		waitForStore(user, "end_time", "22:30");

		click(profile, R.id.rl_merchant_profile_delivery);
		// tv_content_2, the dialog's second option, turns delivery off. The label changes, the
		// delivery block becomes INVISIBLE rather than GONE, and the store's delivery becomes
		// false.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content_2).performClick();
		assertEquals("否", text(profile, R.id.et_merchant_profile_delivery));
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.ll_delivery).getVisibility());
		waitForStore(user, "delivery", "false");
	}

	@Test
	public void storeLogoFromTheGalleryIsUploaded() throws Exception {
		final String user = signUp();
		request(HTTPRestfulRequest.MERCHANT_UPDATE, "name", "Shop");
		MerchantProfileActivity profile = openStoreProfile("Shop");
		click(profile, R.id.rl_logo);
		// Item 1 of the chooser starts the gallery pick, as its request code confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = nextForResult(profile);
		assertEquals(ImageChooserDialog.REQUEST_GALLERY, pick.requestCode);
		// Answers the pick with a file URI to the 6 by 4 PNG.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(profile))));
		// The upload is done once the store's logo field is no longer empty.
		waitFor(new Condition() {
			@Override
			public boolean holds() throws Exception {
				return !store(user).getString("logo").isEmpty();
			}
		});
		// The picture was re-encoded as JPEG before it was sent.
		InputStream in = new URL("http://localhost:" + backend.getPort() + "/uploads/"
				+ store(user).getString("logo")).openStream();
		// 0xFF 0xD8 is the JPEG start-of-image marker, while a PNG begins with other bytes.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
	}

	@Test
	public void storeQRCodeShowsTheShopLinkAndLogo() throws Exception {
		signUp();
		HTTPParams params = new HTTPParams();
		params.addParam("name", "Shop");
		// The logo is sent as a file part of the multipart update.
		params.addFile("logo", png(RuntimeEnvironment.getApplication()).getPath());
		request(HTTPRestfulRequest.MERCHANT_UPDATE, params);
		MerchantProfileActivity profile = openStoreProfile("Shop");
		click(profile, R.id.rl_merchant_profile_qrcode);
		final MerchantProfileQRCodeActivity qr = follow(nextForResult(profile).intent);

		// Reads the pixels of the QR bitmap and decodes them with ZXing's QRCodeReader to check
		// the link it encodes.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("http://www.merchant-shop.example/mobile/user/#/grocery", new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))))
				.getText());
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				// The logo shows up asynchronously; a width of 6 means the 6 by 4 PNG uploaded
				// above is on screen.
				return logoWidth(qr) == 6;
			}
		});
	}

	@Test
	public void shopLocationSendsTheDeviceFix() throws Exception {
		final String user = signUp();
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_location);
		final MerchantLocationActivity screen = follow(nextStarted(home));
		fix(30.5, 114.25);
		// Only the first fix centres the map.
		fix(31.5, 115.25);
		click(screen, R.id.tv_location_update);
		waitFor(finishing(screen));
		// The posted position is the first report, 30.5 and 114.25, not the later 31.5 and 115.25.
		assertEquals("30.5", account(user).getJSONObject("location").getString("latitude"));
		assertEquals("114.25", account(user).getJSONObject("location").getString("longitude"));
	}

	@Test
	public void shopLocationKeepsTheSavedPositionOverTheFix() throws Exception {
		final String user = signUp();
		// Saves a position before the screen opens, so the screen loads it from the backend.
		request(HTTPRestfulRequest.LOCATION_UPDATE, "latitude", "22.5", "longitude", "113.75");
		final MerchantLocationActivity screen = start(MerchantLocationActivity.class);
		// No map centre yet: update does nothing.
		click(screen, R.id.tv_location_update);
		assertFalse(screen.isFinishing());
		// The saved position has arrived.
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return ReflectionHelpers.getField(screen, "lastLatitude") != null;
			}
		});
		// A device report that arrives after the saved position has loaded does not replace it,
		// and the update still posts 22.5 and 113.75.
		fix(30.5, 114.25);
		click(screen, R.id.tv_location_update);
		waitFor(finishing(screen));
		assertEquals("22.5", account(user).getJSONObject("location").getString("latitude"));
		assertEquals("113.75", account(user).getJSONObject("location").getString("longitude"));
	}

	@Test
	public void gpsHelperReportsTheGpsFixes() throws Exception {
		// A bare activity, set up only to get a context that has the location service.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the GPS provider off and nothing reported yet, getLocation returns null.
		assertNull(GPSHelper.getLocation(activity));
		final Location[] reported = new Location[2];
		GPSHelper.GPSListener first = new GPSHelper.GPSListener() {
			@Override
			public void onLocation(Location location) {
				reported[0] = location;
			}
		};
		// With location off no provider is on, and start listens to nothing.
		gps.setLocationEnabled(false);
		GPSHelper.start(first);
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(30.5, 114.25);
		// The listener got nothing, because start ran while location was off, yet getLocation now
		// returns this report as the last known position.
		assertNull(reported[0]);
		assertEquals(30.5, GPSHelper.getLocation(activity).getLatitude(), 0);

		// Starting again with the provider on registers the listener, so the next report reaches
		// it.
		GPSHelper.start(first);
		Location next = fix(31.5, 115.25);
		assertEquals(next.getLatitude(), reported[0].getLatitude(), 0);
		// A second start replaces the first listener, and stop removes it.
		GPSHelper.start(new GPSHelper.GPSListener() {
			@Override
			public void onLocation(Location location) {
				reported[1] = location;
			}
		});
		fix(32.5, 116.25);
		// The first listener still holds 31.5, so it got nothing after being replaced.
		assertEquals(31.5, reported[0].getLatitude(), 0);
		assertEquals(32.5, reported[1].getLatitude(), 0);
		GPSHelper.stop();
		fix(33.5, 117.25);
		// After stop, no listener receives the 33.5 report.
		assertEquals(32.5, reported[1].getLatitude(), 0);
	}

	private MerchantProfileActivity openStoreProfile(String name) throws Exception {
		// Opens the profile from the home screen and waits until the store name has loaded, so
		// callers act on filled rows.
		UserHomeActivity home = start(UserHomeActivity.class);
		click(home, R.id.inc_merchant_profile);
		MerchantProfileActivity profile = follow(nextStarted(home));
		waitForText(profile, R.id.et_merchant_profile_value_name, name);
		return profile;
	}

	private org.json.JSONObject store(String user) throws Exception {
		return account(user).getJSONObject("store");
	}

	private void waitForStore(final String user, final String key, final String value) {
		// Polls the backend's copy of the store until the key holds the value, since updates are
		// posted asynchronously.
		waitFor(new Condition() {
			@Override
			public boolean holds() throws Exception {
				return value.equals(store(user).getString(key));
			}
		});
	}

	/**
	 * Waits until the extras that the next update screen gets match the rows shown, which the
	 * profile refetch after a name, phone, desc or address result brings about.
	 */
	private void waitForRefetch(final MerchantProfileActivity profile) {
		// The Bundle is read once by reflection, so each poll reads the values of that same
		// object.
		final Bundle extras = ReflectionHelpers.getField(profile, "bundle");
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return extras.getString("name").equals(text(profile, R.id.et_merchant_profile_value_name))
						&& extras.getString("phone").equals(text(profile, R.id.et_merchant_profile_value_phone))
						&& extras.getString("intro").equals(text(profile, R.id.et_merchant_profile_value_desc))
						&& extras.getString("address").equals(text(profile, R.id.et_merchant_profile_value_address));
			}
		});
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper before the caller checks the
		// profile.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 6 by 4 PNG in the app's files folder. */
	private static File png(Context context) throws Exception {
		File file = new File(context.getFilesDir(), "picked.png");
		// A blank RGB image written as PNG to a fixed name, overwritten on each call.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static int logoWidth(Activity activity) {
		// Width of the bitmap in iv_logo, used to tell when the uploaded logo is shown.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_logo)).getDrawable()).getBitmap().getWidth();
	}

	/** A GPS fix handed to the location manager a second after the last, as the device reports one. */
	private static Location fix(double latitude, double longitude) {
		// Advancing one second first gives each report a later wall-clock and elapsed-realtime
		// stamp than the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// Runs the listener callbacks that the simulated report queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}
}
