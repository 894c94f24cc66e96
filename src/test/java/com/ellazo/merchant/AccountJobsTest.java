package com.ellazo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellazo.merchant.activities.user.UserHomeActivity;
import com.ellazo.merchant.activities.user.UserLoginActivity;
import com.ellazo.merchant.app.TianApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestCase {

	@Test
	public void startOpensTheLoginScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ellazo.merchant");
		assertEquals(UserLoginActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof TianApplication);
		UserLoginActivity login = follow(launch);
		assertTrue(login.findViewById(R.id.user_login_btn).isShown());
	}

	@Test
	public void logInOpensHome() throws Exception {
		final UserLoginActivity login = start(UserLoginActivity.class);
		type(login, R.id.user_login_username, "shop");
		type(login, R.id.user_login_password, "shop123");
		click(login, R.id.user_login_btn);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return login.isFinishing();
			}
		});
		assertEquals(UserHomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
