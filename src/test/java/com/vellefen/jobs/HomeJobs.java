package com.vellefen.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboIndex;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the home timeline and list-action tests (J7, J8). */
final class HomeJobs {

	static final String PW = "pw";

	private HomeJobs() {
	}

	/** The live home tab of the tab host. */
	static MyWeiboIndex home(Activity main) {
		return (MyWeiboIndex) ((MainActivity) main).getCurrentActivity();
	}

	static ListView list(MyWeiboIndex home) {
		return (ListView) home.findViewById(R.id.my_index_list);
	}

	/** The status texts the home list shows, top to bottom. */
	static List<String> shown(MyWeiboIndex home) {
		List<String> texts = new ArrayList<String>();
		for (View row : AppDriver.children(list(home))) {
			TextView t = (TextView) row.findViewById(R.id.index_weibo_content);
			if (t != null)
				texts.add(t.getText().toString());
		}
		return texts;
	}

	/** The home row that shows the given text. */
	static View row(MyWeiboIndex home, String text) {
		for (View row : AppDriver.children(list(home))) {
			TextView t = (TextView) row.findViewById(R.id.index_weibo_content);
			if (t != null && t.getText().toString().equals(text))
				return row;
		}
		throw new AssertionError("no row shows " + text);
	}
}
