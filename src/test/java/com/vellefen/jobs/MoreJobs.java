package com.vellefen.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import weibo4j.http.AccessToken;

/** Helpers of the More-tab job tests (J20-J26). */
final class MoreJobs {

	private MoreJobs() {
	}

	/** Another account acts through the app's service calls: its first sign-in registers it. */
	static WeiboOnlineManager as(String login) {
		AccessToken t = WeiboOnlineManager.getInstance().requsetAccessToken(login, "pw");
		WeiboOnlineManager.token = t.getToken();
		WeiboOnlineManager.tokenSecret = t.getTokenSecret();
		return WeiboOnlineManager.getInstance();
	}

	/** Signs in from the launcher and opens the More tab; returns the More screen. */
	static Activity more(String login) throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn(login, "pw", true);
		main.getTabHost().setCurrentTab(3);
		AppDriver.idle(100);
		return main.getCurrentActivity();
	}

	/** Taps row {@code row} of the More section {@code sectionId} and opens what it asks for. */
	static Activity open(Activity more, int sectionId, int row) {
		more.findViewById(sectionId).findViewById(row).performClick();
		AppDriver.idle(100);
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

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
