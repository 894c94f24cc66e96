/*
 * Robolectric tests for the account screens: launching into login, login and password visibility,
 * registration, password retrieval, the home tiles and its more menu, the about screen, profile
 * edits, avatar upload, logout and session restore. Each test drives real activities through
 * AppTestCase helpers such as start, type, click and follow, while requests go to the backend
 * server the base class starts. Results are checked on screen, in the first_pref preferences and
 * in the account JSON the backend stores. Asynchronous replies are awaited with waitFor conditions
 * that pump the main looper, and edit ends with settle so no reply reaches a later test.
 */
package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ellazo.merchant.activities.AboutActivity;
import com.ellazo.merchant.activities.barcode.BarcodeListActivity;
import com.ellazo.merchant.activities.category.CategoryListActivity;
import com.ellazo.merchant.activities.location.MerchantLocationActivity;
import com.ellazo.merchant.activities.merchandise.MerchandiseListActivity;
import com.ellazo.merchant.activities.merchant.MerchantProfileActivity;
import com.ellazo.merchant.activities.order.OrderListActivity;
import com.ellazo.merchant.activities.subscription.SubscriptionListActivity;
import com.ellazo.merchant.activities.user.UserHomeActivity;
import com.ellazo.merchant.activities.user.UserLoginActivity;
import com.ellazo.merchant.activities.user.UserPasswordRetrieveActivity;
import com.ellazo.merchant.activities.user.UserProfileActivity;
import com.ellazo.merchant.activities.user.UserRegisterActivity;
import com.ellazo.merchant.app.TianApplication;
import com.ellazo.merchant.network.HTTPRequest;
import com.ellazo.merchant.network.HTTPRestfulRequest;
import com.ellazo.storage.AppStorage;
import com.ellazo.utilities.camera.BarcodeCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountJobsTest extends AppTestCase {

	@Test
	public void startOpensTheLoginScreen() throws Exception {
		// The launcher intent from the merged manifest must name UserLoginActivity; follow then
		// launches it from that intent as the system would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ellazo.merchant");
		assertEquals(UserLoginActivity.class.getName(), launch.getComponent().getClassName());
		// Confirms Robolectric built the app's own Application subclass rather than a default one.
		assertTrue(RuntimeEnvironment.getApplication() instanceof TianApplication);
		UserLoginActivity login = follow(launch);
		// isShown needs the button and every ancestor to be visible, so this shows the login
		// layout is really on screen.
		assertTrue(login.findViewById(R.id.user_login_btn).isShown());
	}

	@Test
	public void logInSavesTheAccountAndOpensHome() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class);
		// With both fields empty the login button starts disabled.
		assertFalse(login.findViewById(R.id.user_login_btn).isEnabled());
		// Only the password is typed here; that is enough for the visibility toggle checks that
		// follow.
		type(login, R.id.user_login_password, "shop123");

		EditText password = (EditText) login.findViewById(R.id.user_login_password);
		// Tapping the closed-eye icon shows the password as plain text and hides that icon;
		// tapping the open-eye icon masks it again and swaps the icons back.
		click(login, R.id.iv_eye);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(View.GONE, login.findViewById(R.id.iv_eye).getVisibility());
		click(login, R.id.iv_eye_light);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(View.VISIBLE, login.findViewById(R.id.iv_eye).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.iv_eye_light).getVisibility());

		// logIn polls until the login screen finishes, so the started activity is read only after
		// the server has replied.
		logIn(login, "shop", "shop123");
		assertEquals(UserHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// A login records a flag and the username in first_pref, but the password must not be
		// stored there.
		SharedPreferences saved = firstPref();
		assertTrue(saved.getBoolean("isAccountExist", false));
		assertEquals("shop", saved.getString("username", null));
		assertFalse(saved.contains("password"));
	}

	@Test
	public void logInWithABlankFieldOrAWrongPasswordStaysOnTheScreen() throws Exception {
		final UserLoginActivity login = start(UserLoginActivity.class);
		type(login, R.id.user_login_username, "shop");
		// A password of only spaces counts as blank, so a toast appears and focus moves to the
		// password field.
		type(login, R.id.user_login_password, "  ");
		click(login, R.id.user_login_btn);
		assertEquals(login.getString(R.string.user_login_password_no_input), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.user_login_password).hasFocus());

		type(login, R.id.user_login_username, "  ");
		type(login, R.id.user_login_password, "shop123");
		click(login, R.id.user_login_btn);
		assertEquals(login.getString(R.string.user_login_username_no_input), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.user_login_username).hasFocus());
		// No progress dialog is left showing after the two blank-field attempts.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A refused login only closes the progress dialog.
		type(login, R.id.user_login_username, "shop");
		// The backend rejects this password; the test waits for the progress dialog to close, then
		// checks that no screen opened and nothing was saved.
		type(login, R.id.user_login_password, "wrong");
		click(login, R.id.user_login_btn);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The key is absent rather than false because a refused login writes nothing to
		// first_pref.
		assertFalse(firstPref().contains("isAccountExist"));
	}

	@Test
	public void registerEnablesOnTheRequiredFieldsAndCreatesTheAccount() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class);
		click(login, R.id.btn_login_to_register);
		UserRegisterActivity register = follow(nextStarted(login));
		// A nanoTime suffix keeps the username unique, since every test shares one backend process
		// and its accounts.
		String username = "new" + System.nanoTime();
		View button = register.findViewById(R.id.btn_register);
		// The first attempt uses the seeded name shop, which the backend reports as taken.
		type(register, R.id.user_register_username, "shop");
		type(register, R.id.user_register_password, "pw1");
		type(register, R.id.user_register_email, "new@example.com");
		// With three fields filled the button stays disabled; filling the password confirmation is
		// what enables it.
		assertFalse(button.isEnabled());
		type(register, R.id.user_register_password_confirm, "pw1");
		assertTrue(button.isEnabled());

		// A taken username shows the server's message and stays on the screen.
		click(register, R.id.btn_register);
		// waitForToast polls because the reply arrives on a background thread and its toast
		// appears only once the main looper runs.
		waitForToast("Username is taken");
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(register.isFinishing());

		// Retrying with the unique name succeeds: the success toast, a return to login, and the
		// backend holds the password and email exactly as typed.
		type(register, R.id.user_register_username, username);
		click(register, R.id.btn_register);
		waitForToast("注册成功");
		assertEquals(UserLoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		JSONObject account = account(username);
		assertEquals("pw1", account.getString("password"));
		assertEquals("new@example.com", account.getString("email"));
	}

	@Test
	public void retrievePasswordShowsTheServerMessageOrReturnsToLogin() throws Exception {
		UserLoginActivity login = start(UserLoginActivity.class);
		// The forgot-password link opens the retrieve screen, which is then launched from the
		// recorded intent.
		click(login, R.id.tv_user_login_password_retrieve);
		UserPasswordRetrieveActivity retrieve = follow(nextStarted(login));

		// An email no account uses makes the server reply with an error message that the screen
		// shows as a toast while staying put.
		type(retrieve, R.id.user_passwrod_retrieve_email, "nobody@example.com");
		click(retrieve, R.id.user_password_retrieve_submit);
		waitForToast("No account has this email");
		assertNull(shadowOf(retrieve).getNextStartedActivity());

		// This email belongs to the seeded shop account, so the reset succeeds and the screen
		// returns to login.
		type(retrieve, R.id.user_passwrod_retrieve_email, "shop@example.com");
		click(retrieve, R.id.user_password_retrieve_submit);
		waitForToast("重置成功!");
		assertEquals(UserLoginActivity.class.getName(), nextStarted(retrieve).getComponent().getClassName());
	}

	@Test
	public void homeShowsTheStoreNameAndEveryTileOpensItsScreen() throws Exception {
		// home() signs in as the seeded shop and waits for its store name before any tile is
		// tapped.
		UserHomeActivity home = home();
		// tiles and screens are parallel arrays: the tile at index i must open the activity at
		// index i, so both need the same length and order.
		int[] tiles = { R.id.inc_scanner, R.id.inc_barcode, R.id.inc_merchandise, R.id.inc_category,
				R.id.inc_order, R.id.inc_subscription_statistics, R.id.inc_location, R.id.inc_merchant_profile,
				R.id.inc_user_profile };
		Class<?>[] screens = { BarcodeCaptureActivity.class, BarcodeListActivity.class,
				MerchandiseListActivity.class, CategoryListActivity.class, OrderListActivity.class,
				SubscriptionListActivity.class, MerchantLocationActivity.class, MerchantProfileActivity.class,
				UserProfileActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			// tap dispatches raw touch events instead of calling performClick, so a tile that
			// reacts to touch events still fires.
			tap(home.findViewById(tiles[i]));
			// nextStarted consumes the recorded intent, so each pass of the loop sees only the
			// screen its own tap opened.
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}

	@Test
	public void homeMoreChecksForAnUpdateAndOffersFeedback() throws Exception {
		UserHomeActivity home = home();
		// openMore clicks the more icon and returns the popup after asserting it is showing.
		PopupWindow more = openMore(home);
		// The update row toasts its fixed message and dismisses the popup.
		more.getContentView().findViewById(R.id.rl_home_more_update).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isShowing());

		// The popup is reopened because the previous click dismissed it; the feedback row closes
		// it as well.
		more = openMore(home);
		more.getContentView().findViewById(R.id.rl_home_more_feedback).performClick();
		assertFalse(more.isShowing());
	}

	@Test
	public void aboutOpensFromHomeMoreAndBackClosesIt() throws Exception {
		UserHomeActivity home = home();
		// The about row in the more popup opens AboutActivity, which is launched from the recorded
		// intent.
		openMore(home).getContentView().findViewById(R.id.rl_home_more_about).performClick();
		AboutActivity about = follow(nextStarted(home));
		// The about screen shows the app name and the version string 1.0.
		assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_tian));
		assertEquals("1.0", text(about, R.id.tv_title));
		// The back icon finishes the about screen instead of starting another one.
		click(about, R.id.iv_about_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void userProfileShowsTheAccountAndUpdatesTheEmail() throws Exception {
		// signUp registers and signs in a fresh account whose email is the username followed by
		// @example.com, which the profile must show once loaded.
		String username = signUp();
		UserHomeActivity home = start(UserHomeActivity.class);
		tap(home.findViewById(R.id.inc_user_profile));
		UserProfileActivity profile = follow(nextStarted(home));
		// waitForText polls because the profile is fetched from the server after the screen
		// starts.
		waitForText(profile, R.id.user_profile_value_username, username);
		assertEquals(username + "@example.com", text(profile, R.id.user_profile_value_email));

		// edit opens the email update screen, saves there, hands its result back and settles; both
		// the profile view and the backend record must then hold the new email.
		edit(profile, R.id.rl_user_profile_email, R.id.et_user_profile_update_email, "mail@example.com");
		assertEquals("mail@example.com", text(profile, R.id.user_profile_value_email));
		assertEquals("mail@example.com", account(username).getString("email"));
	}

	@Test
	public void phoneAndIntroUpdatesKeepTheOtherValues() throws Exception {
		String username = signUp();
		// Seeds phone and email through the app's request code before the screen opens, so the
		// profile loads with them.
		request(HTTPRestfulRequest.USER_UPDATE, "phone", "555", "email", "a@example.com");
		UserProfileActivity profile = start(UserProfileActivity.class);
		waitForText(profile, R.id.user_profile_value_phone, "555");

		// Changing only the phone must leave the email and the still-unset intro untouched.
		edit(profile, R.id.rl_user_profile_phone, R.id.et_user_profile_update_phone, "666");
		// The placeholder shown for a missing intro is not sent as the intro.
		assertEquals("", account(username).getJSONObject("extra").getString("intro"));
		// Nor is it the current value that the intro screen opens with.
		click(profile, R.id.rl_user_profile_intro);
		// nextForResult reads the intent the intro row sent; following it shows that the update
		// field starts empty.
		assertEquals("", text(follow(nextForResult(profile).intent), R.id.et_user_profile_update_intro));
		edit(profile, R.id.rl_user_profile_intro, R.id.et_user_profile_update_intro, "Open late");
		assertEquals("666", text(profile, R.id.user_profile_value_phone));
		assertEquals("Open late", text(profile, R.id.user_profile_value_intro));
		// One profile request at the start and one for each edit.
		assertEquals(3, requests("user/profile"));
		// After both edits the backend record keeps the seeded email while phone and intro take
		// the new values.
		JSONObject account = account(username);
		assertEquals("666", account.getString("phone"));
		assertEquals("a@example.com", account.getString("email"));
		assertEquals("Open late", account.getJSONObject("extra").getString("intro"));
	}

	@Test
	public void userProfileUploadsAPickedAvatar() throws Exception {
		String username = signUp();
		UserProfileActivity profile = start(UserProfileActivity.class);
		waitForText(profile, R.id.user_profile_value_username, username);
		// The avatar row opens a chooser dialog; item 1, the second entry, starts a content pick
		// with ACTION_GET_CONTENT.
		click(profile, R.id.rl_avatar);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		ShadowActivity.IntentForResult pick = nextForResult(profile);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// An 8 by 8 PNG written to the cache directory serves as the picked image and is returned
		// as a file URI.
		File picture = new File(profile.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// receiveResult delivers the pick to the profile's onActivityResult as if the picker had
		// returned it; settle then waits for the upload request to finish.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		settle();
		// A non-empty logo in the account's extra object shows the upload reached the backend.
		assertFalse(account(username).getJSONObject("extra").getString("logo").isEmpty());
	}

	@Test
	public void logoutForgetsTheAccountAndOpensLogin() throws Exception {
		String username = signUp();
		// Marks the account as saved in first_pref so that logout has something to clear.
		firstPref().edit().putBoolean("isAccountExist", true).putString("username", username).commit();
		final UserProfileActivity profile = start(UserProfileActivity.class);
		waitForText(profile, R.id.user_profile_value_username, username);
		// Logout finishes the profile asynchronously, so the test polls until it is finishing.
		click(profile, R.id.rl_user_profile_logout);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return profile.isFinishing();
			}
		});
		assertEquals(UserLoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		// The defaults true and null would expose a removed key, so these checks show logout
		// writes false and an empty username rather than deleting the keys.
		assertFalse(firstPref().getBoolean("isAccountExist", true));
		assertEquals("", firstPref().getString("username", null));
		// A non-zero code for a profile request shows the server no longer accepts the session.
		assertNotEquals(0, request(HTTPRestfulRequest.USER_PROFILE).getInt("code"));
	}

	@Test
	public void aNewStartSendsTheStoredSessionAgain() throws Exception {
		// A real login through the screen leaves the session cookie in the static
		// HTTPRequest.cookies.
		logIn(start(UserLoginActivity.class), "shop", "shop123");
		String cookie = HTTPRequest.cookies;
		assertNotNull(cookie);

		// The app starts again: nothing in memory, only what was stored.
		HTTPRequest.cookies = null;
		// Clearing the AppStorage singleton forces storage to be read again, and onCreate must
		// then restore the cookie from what was stored.
		ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(cookie, HTTPRequest.cookies);
		// The home screen loading the store name shows the backend accepts the restored cookie.
		waitForText(start(UserHomeActivity.class), R.id.tv_user_home_merchant, "Corner Grocery");
	}

	/**
	 * Fills both fields, clicks login and polls until the screen finishes, which the login screen
	 * does after a successful login.
	 */
	private void logIn(final UserLoginActivity login, String username, String password) {
		type(login, R.id.user_login_username, username);
		type(login, R.id.user_login_password, password);
		click(login, R.id.user_login_btn);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return login.isFinishing();
			}
		});
	}

	private UserHomeActivity home() throws Exception {
		// signIn logs in through the request code rather than the screen, so only the session
		// cookie is set before home starts.
		signIn("shop", "shop123");
		UserHomeActivity home = start(UserHomeActivity.class);
		waitForText(home, R.id.tv_user_home_merchant, "Corner Grocery");
		return home;
	}

	/**
	 * The more menu is a PopupWindow, not an activity, so it is found through the application
	 * shadow's latest popup.
	 */
	private PopupWindow openMore(UserHomeActivity home) {
		click(home, R.id.iv_home_more);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens a profile row's update screen, saves the value there and hands the result back. */
	private void edit(UserProfileActivity profile, int row, int field, String value) throws Exception {
		// Order matters: the update screen must finish with RESULT_OK before its result intent is
		// handed to the profile, and settle then waits for the profile's own update request.
		click(profile, row);
		ShadowActivity.IntentForResult request = nextForResult(profile);
		final Activity screen = follow(request.intent);
		type(screen, field, value);
		click(screen, R.id.tx_user_profile_update_save);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return screen.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		settle();
	}

	/** A finger down and up on the view. */
	private static void tap(View view) {
		// Down then up at (0, 0) with equal times forms a tap; idling the main looper runs any
		// click handling the view posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Passes only when the latest toast has exactly this text; an older toast with other text
	 * keeps it waiting until waitFor times out.
	 */
	private void waitForToast(final String text) {
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The app keeps its login state in the private first_pref file, which the tests read and write
	 * directly.
	 */
	private static SharedPreferences firstPref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
	}
}
