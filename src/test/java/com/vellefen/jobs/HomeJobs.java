package com.vellefen.jobs;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import weibo4j.http.AccessToken;

/** Helpers of the home timeline and list-action tests (J7, J8). */
final class HomeJobs {

	static final String PW = "pw";

	private HomeJobs() {
	}

	/** Another account's action, made through WeiboOnlineManager with that account's token. */
	static void as(String login, Runnable action) {
		String token = WeiboOnlineManager.token, secret = WeiboOnlineManager.tokenSecret;
		AccessToken t = WeiboOnlineManager.getInstance().requsetAccessToken(login, PW);
		WeiboOnlineManager.token = t.getToken();
		WeiboOnlineManager.tokenSecret = t.getTokenSecret();
		try {
			action.run();
		} finally {
			WeiboOnlineManager.token = token;
			WeiboOnlineManager.tokenSecret = secret;
		}
	}

	static WeiboOnlineManager wom() {
		return WeiboOnlineManager.getInstance();
	}

	/** The live home tab of the tab host. */
	static MyWeiboIndex home(Activity main) {
		return (MyWeiboIndex) ((MainActivity) main).getCurrentActivity();
	}

	/** Lays the list out tall enough for every row and returns its children (header, rows, footer). */
	static List<View> children(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 60000);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			views.add(list.getChildAt(i));
		return views;
	}

	static ListView list(MyWeiboIndex home) {
		return (ListView) home.findViewById(R.id.my_index_list);
	}

	/** The status texts the home list shows, top to bottom. */
	static List<String> shown(MyWeiboIndex home) {
		List<String> texts = new ArrayList<String>();
		for (View row : children(list(home))) {
			TextView t = (TextView) row.findViewById(R.id.index_weibo_content);
			if (t != null)
				texts.add(t.getText().toString());
		}
		return texts;
	}

	/** The home row that shows the given text. */
	static View row(MyWeiboIndex home, String text) {
		for (View row : children(list(home))) {
			TextView t = (TextView) row.findViewById(R.id.index_weibo_content);
			if (t != null && t.getText().toString().equals(text))
				return row;
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Width of the bitmap an image view shows once its loader thread is done (bounded wait), -1 if none. */
	static int shownBitmapWidth(MyWeiboIndex home, String rowText, int viewId, int expected) throws InterruptedException {
		int width = -1;
		for (int i = 0; i < 100 && width != expected; i++) {
			AppDriver.idle(100);
			Thread.sleep(50);
			Drawable d = ((ImageView) row(home, rowText).findViewById(viewId)).getDrawable();
			width = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
		}
		return width;
	}

	/** A PNG picture of the given size, as a camera or gallery would leave it. */
	static File picture(File file, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
		return file;
	}

	/** The host's media store, which the platform asks to scan a file:// camera output. */
	static void mediaStore() {
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/** Hands a result to the tab child that asked for it, as the platform does for an embedded activity. */
	static void resultToTab(Activity main, int tab, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, "tab" + tab), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "test"));
	}

	/** Scanning a file keeps its file:// address; the camera then writes there. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
