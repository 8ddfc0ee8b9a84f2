package com.vellefen.jobs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import weibo4j.http.AccessToken;

/** Helpers of the More-tab job tests (J20-J26). */
final class MoreJobs {

	private MoreJobs() {
	}

	/** Another account acts through the app's service calls (its first sign-in registers it); the session is kept. */
	static void by(String login, Consumer<WeiboOnlineManager> action) {
		String token = WeiboOnlineManager.token, secret = WeiboOnlineManager.tokenSecret;
		AccessToken t = WeiboOnlineManager.getInstance().requsetAccessToken(login, "pw");
		WeiboOnlineManager.token = t.getToken();
		WeiboOnlineManager.tokenSecret = t.getTokenSecret();
		action.accept(WeiboOnlineManager.getInstance());
		WeiboOnlineManager.token = token;
		WeiboOnlineManager.tokenSecret = secret;
	}

	static MainActivity signIn(String login) throws Exception {
		return (MainActivity) AppDriver.signIn(login, "pw", true);
	}

	static Activity tab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		AppDriver.idle(100);
		return main.getCurrentActivity();
	}

	/** Signs in from the launcher and opens the More tab; returns the More screen. */
	static Activity more(String login) throws Exception {
		return tab(signIn(login), 3);
	}

	/** Row {@code row} of More's section {@code section} (0 drafts/search/public, 1 themes/settings/about/feedback, 2 accounts). */
	static View moreRow(Activity more, int section, int row) {
		ViewGroup sections = (ViewGroup) more.findViewById(R.id.box).getParent();
		return ((ViewGroup) sections.getChildAt(section)).getChildAt(row);
	}

	/** Taps a More row and opens the screen it asks for. */
	static Activity open(Activity more, int section, int row) {
		tap(moreRow(more, section, row));
		return AppDriver.follow(more);
	}

	/** The intent the activity (or a tab child through its host) started last. */
	static Intent started(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user leaves the tabs for another screen and comes back. */
	static void away(MainActivity main) {
		Instrumentation host = ReflectionHelpers.getField(main, "mInstrumentation");
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
	}

	/** Taps the view and lets what it started finish. */
	static void tap(View v) {
		v.performClick();
		AppDriver.idle(100);
	}

	/** Row {@code i} of a list as the list shows it. */
	static View row(ListAdapter adapter, int i) {
		return adapter.getView(i, null, null);
	}

	/** The view the list shows at {@code position} (headers included) after laying it out. */
	static View shown(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first view of the given type in v's tree. */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The host's media store, as far as a camera intent and a saved photo need it: rows of files by id. */
	public static class HostMedia extends ContentProvider {
		private static final java.util.List<String> files = new java.util.ArrayList<String>();

		static void install() {
			files.clear();
			Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
		}

		/** The file behind a media uri the host handed out. */
		static String path(Uri uri) {
			return files.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			files.add(path);
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size()));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			files.add(values.getAsString(MediaStore.MediaColumns.DATA));
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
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

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
