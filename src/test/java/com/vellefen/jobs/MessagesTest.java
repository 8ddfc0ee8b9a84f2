package com.vellefen.jobs;

import static com.vellefen.jobs.MessagesAndProfiles.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

	private static Count unread() {
		return WeiboOnlineManager.getInstance().getUnreadInformation(WeiboOnlineManager.token,
				WeiboOnlineManager.tokenSecret);
	}

	@Test
	public void unreadIsShownThenClearedHereAndOnTheService() throws Exception {
		String amy = as("amy");
		WeiboOnlineManager wom = WeiboOnlineManager.getInstance();
		wom.updateStatus("amy writes");
		as("ben");
		wom.updateStatus("hello @amy");
		wom.updateComment("nice", String.valueOf(wom.getUserTimeline(amy).get(0).getId()));
		wom.sendDirectMsg(amy, "psst");
		MainActivity main = signIn("amy");
		poll();
		assertEquals("3", text(main, R.id.unreadMessage));

		main.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(Arrays.asList("@我(1)", "评论(1)", "私信(1)"), Arrays.asList(text(main, R.id.infor_title_left_text),
				text(main, R.id.infor_title_center_text), text(main, R.id.infor_title_right_text)));
		AppDriver.idle(100);
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.my_infromation_list);
		assertEquals(Arrays.asList("hello @amy"), rows(list, R.id.index_weibo_content));
		assertEquals("@我", text(main, R.id.infor_title_left_text));
		main.findViewById(R.id.infor_title_center_text).performClick();
		AppDriver.idle(100);
		assertEquals(Arrays.asList("nice"), rows(list, R.id.infor_commmet_weibo_content));
		assertEquals("评论", text(main, R.id.infor_title_center_text));
		main.findViewById(R.id.infor_title_right_text).performClick();
		AppDriver.idle(100);
		assertEquals(Arrays.asList("来自 ben"), rows(list, R.id.infor_secretletter_screen_name));
		assertEquals("私信", text(main, R.id.infor_title_right_text));
		assertEquals(View.GONE, main.findViewById(R.id.unreadMessage).getVisibility());
		Count count = unread();
		assertEquals(0, count.getMentions() + count.getComments() + count.getDm());
		AppDriver.idle(60000);
		assertEquals(View.GONE, main.findViewById(R.id.unreadMessage).getVisibility());

		// a new mention, then the messages tab tapped again while it is showing
		as("ben");
		wom.updateStatus("again @amy");
		as("amy");
		main.findViewById(R.id.infor_title_left_text).performClick();
		AppDriver.idle(60000);
		assertEquals("1", text(main, R.id.unreadMessage));
		tab(main, 1);
		assertEquals("again @amy", rows(list, R.id.index_weibo_content).get(0));
		assertEquals(0, unread().getMentions());
	}

	@Test
	public void eachSubTabRefreshesAndLoadsMoreToTheEnd() throws Exception {
		String gus = as("gus");
		WeiboOnlineManager wom = WeiboOnlineManager.getInstance();
		wom.updateStatus("gus writes");
		String status = String.valueOf(wom.getUserTimeline(gus).get(0).getId());
		for (int i = 0; i < 21; i++) {
			as("pal" + i);
			wom.updateStatus("m" + i + " @gus");
			wom.updateComment("c" + i, status);
			wom.sendDirectMsg(gus, "d" + i);
		}
		MainActivity main = signIn("gus");
		ListView list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		int[] titles = { R.id.infor_title_left_text, R.id.infor_title_center_text, R.id.infor_title_right_text };
		int[] texts = { R.id.index_weibo_content, R.id.infor_commmet_weibo_content, R.id.infor_secretletter_screen_name };
		String[] newest = { "m20 @gus", "c20", "来自 pal20" }, oldest = { "m0 @gus", "c0", "来自 pal0" };
		for (int t = 0; t < 3; t++) {
			main.findViewById(titles[t]).performClick();
			AppDriver.idle(100);
			assertEquals(20, rows(list, texts[t]).size());
			assertEquals(newest[t], rows(list, texts[t]).get(0));
			tapEnd(list, true);
			tapEnd(list, true);
			List<String> all = rows(list, texts[t]);
			assertEquals(21, all.size());
			assertEquals(21, new java.util.HashSet<String>(all).size());
			assertEquals(oldest[t], all.get(20));
		}
		as("pal3");
		wom.updateStatus("late @gus");
		wom.updateComment("late", status);
		wom.sendDirectMsg(gus, "late");
		as("gus");
		String[] late = { "late @gus", "late", "来自 pal3" };
		for (int t = 0; t < 3; t++) {
			main.findViewById(titles[t]).performClick();
			AppDriver.idle(100);
			tapEnd(list, false);
			assertEquals(late[t], rows(list, texts[t]).get(0));
		}
	}

	@Test
	public void cachedMentionsSurviveARestartWithoutNetwork() throws Exception {
		String ivy = as("ivy");
		for (int i = 0; i < 20; i++) {
			as("kit" + i);
			WeiboOnlineManager.getInstance().updateStatus("m" + i + " @ivy");
		}
		MainActivity main = (MainActivity) AppDriver.signIn("ivy@example.com", "pw", true);
		ListView list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		as("kit0");
		WeiboOnlineManager.getInstance().updateStatus("m20 @ivy");
		as("ivy");
		tapEnd(list, false);
		List<String> shown = rows(list, R.id.index_weibo_content);
		assertEquals("m20 @ivy", shown.get(0));

		Activity splash = AppDriver.launch();
		AppDriver.idle(5000);
		main = (MainActivity) AppDriver.follow(splash);
		assertEquals(ivy, WeiboOnlineManager.id);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		list = (ListView) tab(main, 1).findViewById(R.id.my_infromation_list);
		assertEquals(shown, rows(list, R.id.index_weibo_content));
		tapEnd(list, false);
		assertEquals(main.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}
}
