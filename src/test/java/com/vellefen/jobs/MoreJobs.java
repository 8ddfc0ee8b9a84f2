package com.vellefen.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;

/** Helpers of the More-tab job tests (J20-J26). */
final class MoreJobs {

	private MoreJobs() {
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

	/** Taps the view and lets what it started finish. */
	static void tap(View v) {
		v.performClick();
		AppDriver.idle(100);
	}

	/** Row {@code i} of a list as the list shows it. */
	static View row(ListAdapter adapter, int i) {
		return adapter.getView(i, null, null);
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

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
