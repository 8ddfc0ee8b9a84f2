package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.AppDriver.wom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.vellefen.R;
import com.vellefen.activity.MyWeiboDetailText;
import com.vellefen.activity.MyWeiboOthersInformation;
import com.vellefen.activity.MyWeiboSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

import weibo4j.Status;
import weibo4j.User;

/** J20 search: statuses and users by keyword, with more; results open detail or profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchFindsStatusesAndUsersPageByPageAndOpensThem() throws Exception {
		for (int i = 1; i <= 25; i++) {
			final String text = "kiwi harvest " + i;
			as("kiwi" + i + "@example.com", () -> wom().updateStatus(text));
		}
		Activity search = MoreJobs.open(MoreJobs.more("sam@example.com"), 0, 1);
		assertTrue(search instanceof MyWeiboSearch);
		((EditText) search.findViewById(R.id.editSearch)).setText("KIWI harvest");

		MoreJobs.tap(search.findViewById(R.id.searchblog));
		ListView statuses = search.findViewById(R.id.listBlog);
		assertEquals(20, statuses.getAdapter().getCount());
		assertEquals("kiwi25", MoreJobs.text(MoreJobs.row(statuses.getAdapter(), 0), R.id.index_screen_name));
		MoreJobs.tap(search.findViewById(R.id.footer_layout));
		MoreJobs.tap(search.findViewById(R.id.footer_layout)); // past the end: nothing more, nothing repeated
		assertEquals(25, statuses.getAdapter().getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 25; i++) {
			names.add(MoreJobs.text(MoreJobs.row(statuses.getAdapter(), i), R.id.index_screen_name));
		}
		assertEquals(25, names.size());
		MoreJobs.row(statuses.getAdapter(), 21).performClick();
		Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(MyWeiboDetailText.class.getName(), detail.getComponent().getClassName());
		assertEquals("kiwi harvest 4", ((Status) detail.getSerializableExtra("STATUS")).getText());

		((EditText) search.findViewById(R.id.editSearch)).setText("kiwi");
		MoreJobs.tap(search.findViewById(R.id.searchUser));
		GridView users = search.findViewById(R.id.gridUser);
		assertEquals(20, users.getAdapter().getCount());
		MoreJobs.tap(search.findViewById(R.id.footer_layout));
		MoreJobs.tap(search.findViewById(R.id.footer_layout));
		assertEquals(25, users.getAdapter().getCount());
		names.clear();
		for (int i = 0; i < 25; i++) {
			names.add(MoreJobs.text(MoreJobs.row(users.getAdapter(), i), R.id.fansScreenName));
		}
		assertEquals(25, names.size());
		MoreJobs.row(users.getAdapter(), 24).performClick();
		Intent profile = Shadows.shadowOf(search).getNextStartedActivity();
		assertEquals(MyWeiboOthersInformation.class.getName(), profile.getComponent().getClassName());
		assertTrue(names.contains(((User) profile.getSerializableExtra("USER")).getScreenName()));
	}
}
