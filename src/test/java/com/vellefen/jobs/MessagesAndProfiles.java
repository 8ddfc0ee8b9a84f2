package com.vellefen.jobs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MaterialMore;
import com.vellefen.service.FindUnreadInfoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the messages and profile tests (J11, J13-J16). */
final class MessagesAndProfiles {

	private MessagesAndProfiles() {
	}

	/** Signs in from the launcher with the account NAME@example.com, "remember" off; returns the tab host. */
	static MainActivity signIn(String name) throws Exception {
		return (MainActivity) AppDriver.signIn(name + "@example.com", "pw", false);
	}

	/** The host starts the polling service that MainActivity asked for; one poll runs. */
	static void poll() {
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FindUnreadInfoService.class, service).create().startCommand(0, 1);
		AppDriver.idle(100);
	}

	/** Taps the label of tab INDEX (of MainActivity or MaterialMore) and returns the activity it shows. */
	static Activity tab(TabActivity host, int index) {
		MoreJobs.tap(host.getTabWidget().getChildTabViewAt(index));
		return host.getCurrentActivity();
	}

	/** Starts the screen that FROM asked for, as the host does, and lets its load finish. */
	static Activity opened(Activity from) {
		Activity next = AppDriver.follow(from);
		AppDriver.idle(100);
		return next;
	}

	/** Opens MaterialMore from the profile tab's button BUTTON, as the app starts it. */
	static MaterialMore more(MainActivity main, int button) {
		if (main.getTabHost().getCurrentTab() != 2)
			tab(main, 2);
		main.findViewById(button).performClick();
		return (MaterialMore) opened(main.getCurrentActivity());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of view ID in the rows the list shows. */
	static List<String> rows(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : AppDriver.children(list)) {
			View text = row.findViewById(id);
			if (text instanceof TextView) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the list's first (header) or last (footer) row and lets the load finish. */
	static void tapEnd(AbsListView list, boolean footer) {
		List<View> shown = AppDriver.children(list);
		MoreJobs.tap(shown.get(footer ? shown.size() - 1 : 0));
	}
}
