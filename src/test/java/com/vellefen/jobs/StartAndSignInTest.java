package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.Login;
import com.vellefen.activity.MainActivity;
import com.vellefen.utils.NetWorkControl;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J1 launch, J2 sign in, J3 register link. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

	@Test
	public void rememberedSignInOpensTheTabsOnTheNextLaunch() throws Exception {
		Activity main = AppDriver.signIn("ann@example.com", "pw1", true);
		assertTrue(main instanceof MainActivity);
		assertEquals("ann", WeiboOnlineManager.myselfUser.getScreenName());
		File accounts = new File(main.getFilesDir(), ".account.ser");
		assertTrue(accounts.exists());
		// the tokens sign in again: the password is kept in no preference and no cache
		assertFalse(main.getSharedPreferences("defaultloginuser", Context.MODE_PRIVATE).getAll().containsValue("pw1"));
		assertFalse(new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.ISO_8859_1).contains("pw1"));

		WeiboOnlineManager.myselfUser = null;
		Activity next = AppDriver.openApp();
		assertTrue(next instanceof MainActivity);
		assertEquals("ann", WeiboOnlineManager.myselfUser.getScreenName());
	}

	@Test
	public void signInWithoutRememberStartsAtTheLoginScreenAgain() throws Exception {
		assertTrue(AppDriver.signIn("bea@example.com", "pw", false) instanceof MainActivity);
		Activity login = AppDriver.openApp();
		assertTrue(login instanceof Login);
		AppDriver.signInOn(login, "bea@example.com", "pw", true); // remembered this time
		for (int launch = 0; launch < 2; launch++) {
			WeiboOnlineManager.myselfUser = null;
			assertTrue(AppDriver.openApp() instanceof MainActivity);
			assertEquals("bea", WeiboOnlineManager.myselfUser.getScreenName());
		}
	}

	@Test
	public void wrongOrEmptyPasswordStaysOnTheLoginScreen() throws Exception {
		AppDriver.signIn("cid@example.com", "right", false);
		Activity login = AppDriver.openApp();
		String message = login.getString(R.string.account_or_passwd_not_null);
		assertSame(login, AppDriver.signInOn(login, "cid@example.com", "wrong", false));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertSame(login, AppDriver.signInOn(login, "cid@example.com", "", false));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWapNetworkOnStartSendsTheAppThroughItsProxy() throws Exception {
		AppDriver.host();
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		mobile.setExtraInfo("cmwap");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(mobile);
		// the host puts the APN's proxy where android.net.Proxy reads it
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8080");
		try {
			Robolectric.buildActivity(AppDriver.launcherActivity()).setup();
			assertTrue(WeiboDataObjectManager.getBoolean());
			assertEquals("127.0.0.1", WeiboDataObjectManager.getNetWorkProxyHost());
			assertEquals(8080, WeiboDataObjectManager.getNetWorkProxyPort());
			assertTrue(NetWorkControl.getHttpURLConnection(RuntimeEnvironment.getApplication(), "http://127.0.0.1/x").usingProxy());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		AppDriver.launch();
		assertFalse(WeiboDataObjectManager.getBoolean());
	}

	@Test
	public void signInWithoutNetworkSaysSoAndStays() throws Exception {
		Activity login = AppDriver.openApp();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertSame(login, AppDriver.signInOn(login, "eve@example.com", "pw", true));
		assertEquals(login.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerLinkOpensTheBrowser() throws Exception {
		Activity login = AppDriver.openApp();
		login.findViewById(R.id.new_account).performClick();
		Intent browser = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getData().toString().startsWith("http"));
	}
}
