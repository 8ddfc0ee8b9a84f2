package com.vellefen.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import weibo4j.http.AccessToken;

/** Helpers of the detail, big picture and direct message tests. */
final class JobsC {

	static final int ROW = 10000000;

	private JobsC() {
	}

	/** Runs what another account does, through WeiboOnlineManager signed in as that account. */
	static void as(String login, Runnable actions) {
		String token = WeiboOnlineManager.token, secret = WeiboOnlineManager.tokenSecret;
		AccessToken a = WeiboOnlineManager.getInstance().requsetAccessToken(login, "pw");
		WeiboOnlineManager.token = a.getToken();
		WeiboOnlineManager.tokenSecret = a.getTokenSecret();
		try {
			actions.run();
		} finally {
			WeiboOnlineManager.token = token;
			WeiboOnlineManager.tokenSecret = secret;
		}
	}

	/** What another account reads, through WeiboOnlineManager signed in as that account. */
	static <T> T read(String login, Supplier<T> call) {
		List<T> got = new ArrayList<T>();
		as(login, () -> got.add(call.get()));
		return got.get(0);
	}

	/** The list's rows whose ids run from base (the adapters give row ids base + position), laid out tall. */
	static List<View> rows(ListView list, int base) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getId() >= base && list.getChildAt(i).getId() < base + 1000)
				rows.add(list.getChildAt(i));
		return rows;
	}

	/** Every text a row shows, joined. */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The first row of a list: its "refresh" header where it has one. */
	static View header(ListView list) {
		rows(list, 0);
		return list.getChildAt(0);
	}

	/** The last row of a list: its "more" footer. */
	static View footer(ListView list) {
		rows(list, 0);
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** A w x h JPEG, as a camera would leave it. */
	static File picture(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x * 255 / w) << 16 | y * 255 / h);
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Lets the looper run until the condition holds (pictures load on threads of their own); at most 10 s. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			AppDriver.idle(100);
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** Signs in from the launcher and taps the home timeline's row at the position; returns the detail screen. */
	static Activity detailFromHome(String login, int position) throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn(login, "pw", true);
		Activity index = main.getCurrentActivity();
		rows((ListView) index.findViewById(R.id.my_index_list), ROW).get(position).performClick();
		return AppDriver.start(Shadows.shadowOf(index).getNextStartedActivity());
	}
}
