package com.vellefen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.activity.MainActivity;
import com.vellefen.service.FindUnreadInfoService;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.AccessToken;

/** Helpers of the messages and profile tests (J11, J13-J16). */
final class MessagesAndProfiles {

	private MessagesAndProfiles() {
	}

	/** Signs in from the launcher with the account NAME@example.com; returns the tab host. */
	static MainActivity signIn(String name) throws Exception {
		return (MainActivity) AppDriver.signIn(name + "@example.com", "pw", false);
	}

	/** Another account's turn, signed in through WeiboOnlineManager as Login does; returns its id. */
	static String as(String name) {
		WeiboOnlineManager wom = WeiboOnlineManager.getInstance();
		AccessToken token = wom.requsetAccessToken(name + "@example.com", "pw");
		WeiboOnlineManager.token = token.getToken();
		WeiboOnlineManager.tokenSecret = token.getTokenSecret();
		WeiboOnlineManager.id = String.valueOf(wom.verifyCredentials(token.getToken(), token.getTokenSecret()).getId());
		return WeiboOnlineManager.id;
	}

	/** The host starts the polling service that MainActivity asked for; one poll runs. */
	static void poll() {
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FindUnreadInfoService.class, service).create().startCommand(0, 1);
		AppDriver.idle(100);
	}

	/** Taps the label of tab INDEX and returns the activity it shows. */
	static Activity tab(MainActivity main, int index) {
		main.getTabWidget().getChildTabViewAt(index).performClick();
		AppDriver.idle(100);
		return main.getCurrentActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of view ID in the rows the list shows. */
	static List<String> rows(ViewGroup list, int id) {
		layout(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(id);
			if (text instanceof TextView) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the list's first (header) or last (footer) row and lets the load finish. */
	static void tapEnd(AbsListView list, boolean footer) {
		layout(list);
		list.getChildAt(footer ? list.getChildCount() - 1 : 0).performClick();
		AppDriver.idle(100);
	}

	/** Lays the list out tall enough to show every row. */
	static void layout(ViewGroup list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
	}

	/** The colour in the middle of the picture the service serves at URL. */
	static int served(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			return BitmapFactory.decodeStream(in).getPixel(25, 25);
		}
	}

	/** Waits (bounded; pictures load on their own threads) until the view shows about that colour. */
	static boolean shows(ImageView view, int colour) throws Exception {
		for (int i = 0; i < 100; i++) {
			AppDriver.idle(50);
			Drawable d = view.getDrawable();
			int shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(25, 25) : 0;
			int diff = 0;
			for (int shift = 0; shift < 24; shift += 8)
				diff = Math.max(diff, Math.abs((shown >> shift & 0xff) - (colour >> shift & 0xff)));
			if (diff < 8)
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
