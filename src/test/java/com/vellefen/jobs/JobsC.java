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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Helpers of the detail, big picture and direct message tests. */
final class JobsC {

	static final int ROW = 10000000;

	private JobsC() {
	}

	/** What another account reads, through WeiboOnlineManager signed in as that account. */
	static <T> T read(String login, Supplier<T> call) {
		List<T> got = new ArrayList<T>();
		AppDriver.as(login, () -> got.add(call.get()));
		return got.get(0);
	}

	/** The list's rows whose ids run from base (the adapters give row ids base + position), laid out tall. */
	static List<View> rows(ListView list, int base) {
		List<View> rows = new ArrayList<View>();
		for (View v : AppDriver.children(list))
			if (v.getId() >= base && v.getId() < base + 1000)
				rows.add(v);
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
		return AppDriver.children(list).get(0);
	}

	/** The last row of a list: its "more" footer. */
	static View footer(ListView list) {
		List<View> shown = AppDriver.children(list);
		return shown.get(shown.size() - 1);
	}

	/** Signs in from the launcher and taps the home timeline's row at the position; returns the detail screen. */
	static Activity detailFromHome(String login, int position) throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn(login, "pw", true);
		Activity index = main.getCurrentActivity();
		rows((ListView) index.findViewById(R.id.my_index_list), ROW).get(position).performClick();
		return AppDriver.start(Shadows.shadowOf(index).getNextStartedActivity());
	}
}
