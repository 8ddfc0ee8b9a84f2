/*
 * Checks the messages tab, which lists mentions, comments and direct messages. Other accounts
 * create those items through AppDriver.as before the account signs in. The tests then read the
 * unread badge, the three sub-tab titles and the list they share. The badge is filled by one run
 * of the polling service (poll). Viewing each sub-tab is expected to drop the count from its title
 * and to clear the matching counter held by the weibo manager. Each load shows 20 rows, the footer
 * row loads more, and the header row refreshes. The last test restarts the app with "remember" on
 * and reads cached mentions with the network off.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.jobs.MessagesAndProfiles.*;
import static com.vellefen.jobs.MoreJobs.tap;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import weibo4j.Count;

/** J11 messages tab: @me, comments to me and the direct-message inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The tests call this manager inside as(...) blocks to post for other accounts, and outside
	 * them to read what the service holds.
	 */
	private final WeiboOnlineManager wom = AppDriver.wom();

	private Count unread() {
		// Uses the static token pair of the signed-in session, so the counts read are those of the
		// account the app is using.
		return wom.getUnreadInformation(WeiboOnlineManager.token, WeiboOnlineManager.tokenSecret);
	}

	/** The id of the user's newest status. */
	private String statusOf(String name) {
		// Index 0 of the user timeline is taken as the newest status; comments in the tests are
		// attached to it.
		return String.valueOf(wom.getUserTimeline(name).get(0).getId());
	}

	@Test
	public void unreadIsShownThenClearedHereAndOnTheService() throws Exception {
		// amy posts first so that ben has a status of hers to comment on.
		as("amy@example.com", () -> wom.updateStatus("amy writes"));
		as("ben@example.com", () -> {
			wom.updateStatus("hello @amy");
			wom.updateComment("nice", statusOf("amy"));
			wom.sendDirectMsg("amy", "psst");
		});
		MainActivity main = signIn("amy");
		poll();
		// The badge sums everything unread: 1 mention + 1 comment + 1 direct message = "3".
		assertEquals("3", text(main, R.id.unreadMessage));

		main.getTabWidget().getChildTabViewAt(1).performClick();
		// Before any sub-tab is opened, each title carries its own count in parentheses.
		assertEquals(Arrays.asList("@我(1)", "评论(1)", "私信(1)"), Arrays.asList(text(main, R.id.infor_title_left_text),
				text(main, R.id.infor_title_center_text), text(main, R.id.infor_title_right_text)));
		// Lets the mention list's load finish before its rows are read.
		AppDriver.idle(100);
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.my_infromation_list);
		assertEquals(Arrays.asList("hello @amy"), rows(list, R.id.index_weibo_content));
		AppDriver.cancelMenuAfterLock(AppDriver.children(list).get(1));
		// After the mention list has been shown, the left title drops its "(1)".
		assertEquals("@我", text(main, R.id.infor_title_left_text));
		tap(main.findViewById(R.id.infor_title_center_text));
		assertEquals(Arrays.asList("nice"), rows(list, R.id.infor_commmet_weibo_content));
		assertEquals("评论", text(main, R.id.infor_title_center_text));
		tap(main.findViewById(R.id.infor_title_right_text));
		assertEquals(Arrays.asList("来自 ben"), rows(list, R.id.infor_secretletter_screen_name));
		assertEquals("私信", text(main, R.id.infor_title_right_text));
		// With all three sub-tabs viewed, the badge is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.unreadMessage).getVisibility());
		Count count = unread();
		// The service side must also report nothing unread, so viewing cleared the counters
		// remotely and not just on screen.
		assertEquals(0, count.getMentions() + count.getComments() + count.getDm());
		// A full minute of idling must not bring the badge back.
		AppDriver.idle(60000);
		assertEquals(View.GONE, main.findViewById(R.id.unreadMessage).getVisibility());

		// a new mention, then the messages tab tapped again while it is showing
		as("ben@example.com", () -> wom.updateStatus("again @amy"));
		// Clicking the left title while the messages tab is showing, then idling a minute, is
		// expected to surface the new mention as a badge of "1".
		main.findViewById(R.id.infor_title_left_text).performClick();
		AppDriver.idle(60000);
		assertEquals("1", text(main, R.id.unreadMessage));
		// tab() taps the messages tab again. Its list is then expected to show the new mention on
		// top and to clear the service's mention counter.
		tab(main, 1);
		assertEquals("again @amy", rows(list, R.id.index_weibo_content).get(0));
		assertEquals(0, unread().getMentions());
	}

	@Test
	public void eachSubTabRefreshesAndLoadsMoreToTheEnd() throws Exception {
		// gus needs a status of his own for the pals to comment on.
		as("gus@example.com", () -> wom.updateStatus("gus writes"));
		// 21 accounts each add one mention, one comment and one direct message, so each sub-tab
		// has 21 items: one more than a page.
		for (int i = 0; i < 21; i++) {
			int n = i;
			as("pal" + i + "@example.com", () -> {
				wom.updateStatus("m" + n + " @gus");
				wom.updateComment("c" + n, statusOf("gus"));
				wom.sendDirectMsg("gus", "d" + n);
			});
		}
		MainActivity main = signIn("gus");
		ListView list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		int[] titles = { R.id.infor_title_left_text, R.id.infor_title_center_text, R.id.infor_title_right_text };
		int[] texts = { R.id.index_weibo_content, R.id.infor_commmet_weibo_content, R.id.infor_secretletter_screen_name };
		// Each pal's number follows the loop order, so pal20's item is the newest and pal0's the
		// oldest in each sub-tab.
		String[] newest = { "m20 @gus", "c20", "来自 pal20" }, oldest = { "m0 @gus", "c0", "来自 pal0" };
		for (int t = 0; t < 3; t++) {
			tap(main.findViewById(titles[t]));
			// The first load of each sub-tab holds 20 rows, with the newest on top.
			assertEquals(20, rows(list, texts[t]).size());
			assertEquals(newest[t], rows(list, texts[t]).get(0));
			tapEnd(list, true);
			// The first footer tap loads the 21st item. The second comes when nothing more is left
			// and must not append again.
			tapEnd(list, true);
			List<String> all = rows(list, texts[t]);
			assertEquals(21, all.size());
			// Turning the rows into a set catches any item loaded twice: the 21 texts must all
			// differ.
			assertEquals(21, new java.util.HashSet<String>(all).size());
			assertEquals(oldest[t], all.get(20));
		}
		// pal3 adds a fresh item of each kind after the lists are fully loaded.
		as("pal3@example.com", () -> {
			wom.updateStatus("late @gus");
			wom.updateComment("late", statusOf("gus"));
			wom.sendDirectMsg("gus", "late");
		});
		String[] late = { "late @gus", "late", "来自 pal3" };
		for (int t = 0; t < 3; t++) {
			tap(main.findViewById(titles[t]));
			// Tapping the header row of the current sub-tab refreshes it, and the late item must
			// come out on top.
			tapEnd(list, false);
			assertEquals(late[t], rows(list, texts[t]).get(0));
		}
	}

	@Test
	public void cachedMentionsSurviveARestartWithoutNetwork() throws Exception {
		// Runs for ivy's login with nothing to post.
		as("ivy@example.com", () -> {
		});
		for (int i = 0; i < 20; i++) {
			int n = i;
			as("kit" + i + "@example.com", () -> wom.updateStatus("m" + n + " @ivy"));
		}
		// Signs in with "remember" on, so the session outlasts the restart below.
		MainActivity main = (MainActivity) AppDriver.signIn("ivy@example.com", "pw", true);
		ListView list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		as("kit0@example.com", () -> wom.updateStatus("m20 @ivy"));
		// Tapping the header pulls in the mention posted after the tab first loaded, so the cached
		// list ends up with m20 on top.
		tapEnd(list, false);
		List<String> shown = rows(list, R.id.index_weibo_content);
		assertEquals("m20 @ivy", shown.get(0));

		main = (MainActivity) AppDriver.openApp();
		// After the restart the saved session is restored to ivy's user id without a new sign-in.
		assertEquals(String.valueOf(wom.showUser("ivy").getId()), WeiboOnlineManager.id);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		// With the network off, the tab is expected to show exactly the rows from before the
		// restart.
		assertEquals(shown, rows(list, R.id.index_weibo_content));
		tapEnd(list, false);
		// A refresh with no network only raises the connection_fail toast.
		assertEquals(main.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}
}
