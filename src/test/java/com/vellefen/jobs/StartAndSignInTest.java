package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.Login;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J1 launch, J2 sign in, J3 register link. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

	@Test
	public void rememberedSignInOpensTheTabsOnTheNextLaunch() throws Exception {
		Activity main = AppDriver.signIn("ann@example.com", "pw1", true);
		assertTrue(main instanceof MainActivity);
		assertEquals("ann", WeiboOnlineManager.myselfUser.getScreenName());
		assertTrue(new File(main.getFilesDir(), ".account.ser").exists());

		WeiboOnlineManager.myselfUser = null;
		Activity splash = AppDriver.launch();
		AppDriver.idle(5000);
		Activity next = AppDriver.follow(splash);
		assertTrue(next instanceof MainActivity);
		assertEquals("ann", WeiboOnlineManager.myselfUser.getScreenName());
	}

	@Test
	public void signInWithoutRememberStartsAtTheLoginScreenAgain() throws Exception {
		assertTrue(AppDriver.signIn("bea@example.com", "pw", false) instanceof MainActivity);
		Activity splash = AppDriver.launch();
		AppDriver.idle(5000);
		assertTrue(AppDriver.follow(splash) instanceof Login);
	}

	@Test
	public void wrongOrEmptyPasswordStaysOnTheLoginScreen() throws Exception {
		AppDriver.signIn("cid@example.com", "right", false);
		Activity splash = AppDriver.launch();
		AppDriver.idle(5000);
		Activity login = AppDriver.follow(splash);
		String message = login.getString(R.string.account_or_passwd_not_null);
		assertSame(login, AppDriver.signInOn(login, "cid@example.com", "wrong", false));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertSame(login, AppDriver.signInOn(login, "cid@example.com", "", false));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerLinkOpensTheBrowser() throws Exception {
		Activity splash = AppDriver.launch();
		AppDriver.idle(5000);
		Activity login = AppDriver.follow(splash);
		login.findViewById(R.id.new_account).performClick();
		Intent browser = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getData().toString().startsWith("http"));
	}
}
