/*
 * Opens other users' profile pages in the ways a user reaches them: from the profile tab's
 * following or fans grid (profileFrom), from another profile's fans, or by an intent carrying
 * userName. Accounts and relationships are seeded through as before signing in. The tests then
 * compare the page's texts and counters with showUser, and page and refresh the timeline. They
 * also toggle follow against the service and check the intents that the direct-message and mention
 * buttons start. The second test uses native graphics so that markCover can draw the details
 * page's zoom mark and count its pixels.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.jobs.MessagesAndProfiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MaterialMore;
import com.vellefen.activity.MyWeiboOthersInformation;
import com.vellefen.activity.NewBlog;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import weibo4j.User;

/** J16 another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class OthersProfileTest {

	private final WeiboOnlineManager wom = AppDriver.wom();

	/** From the profile tab: the following (0) or fans (1) grid, then the profile of its first user. */
	private static Activity profileFrom(MainActivity main, int button) {
		// Switches to the profile tab first, because the following and fans buttons are on that
		// tab.
		tab(main, 2);
		// The button opens MaterialMore, whose current tab holds the grid; the first cell of that
		// grid is the profile to open.
		Activity grid = more(main, button).getCurrentActivity();
		AppDriver.children((GridView) grid.findViewById(R.id.gridFans)).get(0).performClick();
		return opened(grid);
	}

	@Test
	public void othersProfileShowsInfoAndTimelineWithRefreshAndMore() throws Exception {
		as("ola@example.com", () -> {
		});
		as("ned@example.com", () -> {
			// Sets ned's location to 杭州, which his page is expected to show.
			wom.updateProfile("ned", null, "杭州", "");
			for (int i = 0; i < 21; i++)
				wom.updateStatus("ned " + i);
			// ned follows ola, so ned is the first cell of ola's fans grid.
			wom.createFriendship("ola");
		});
		as("pia@example.com", () -> {
			wom.updateStatus("pia 0");
			// pia follows ned, giving ned's fans grid an entry to open.
			wom.createFriendship("ned");
		});
		Activity ned = profileFrom(signIn("ola"), R.id.btn_fensi);
		User served = wom.showUser("ned");
		assertEquals("ned", text(ned, R.id.my_weibo_others_infor_screen_name));
		assertEquals("杭州", text(ned, R.id.my_weibo_others_infor_loc));
		ListView list = (ListView) ned.findViewById(R.id.my_weibo_othersinfor_list);
		List<String> shown = rows(list, R.id.index_weibo_content);
		// The count shows all 21 statuses, although the first page lists 20.
		assertEquals("共21条微博", text(ned, R.id.weibo_count));
		// The counter buttons hold the number and a label on two lines, trimmed before comparing;
		// the numbers must match showUser.
		assertEquals(served.getFriendsCount() + "\n关注", text(ned, R.id.button_focus).trim());
		assertEquals(served.getFollowersCount() + "\n粉丝", text(ned, R.id.button_fensi).trim());
		assertEquals(20, shown.size());
		assertEquals("ned 20", shown.get(0));
		ned.findViewById(R.id.button_fensi).performClick(); // pia's profile from ned's fans, then back to ned
		Activity fans = ((MaterialMore) opened(ned)).getCurrentActivity();
		AppDriver.children((GridView) fans.findViewById(R.id.gridFans)).get(0).performClick();
		assertEquals("pia", text(opened(fans), R.id.my_weibo_others_infor_screen_name));
		AppDriver.away(ned); // back on ned, its second status's detail steps up to its first
		AppDriver.cancelMenuAfterLock(AppDriver.children(list).get(1));
		AppDriver.children(list).get(2).performClick(); // after the header row
		Activity detail = opened(ned);
		// Opening ned's second status ("ned 19") and stepping up is expected to reach the newer
		// "ned 20".
		detail.findViewById(R.id.my_weibo_detail_text_flipperup).performClick();
		assertEquals("ned 20", text(detail, R.id.my_weibo_detail_content));
		tapEnd(list, true);
		// The first footer tap loads the last status, and the second must not add any more. The
		// set check then finds 21 distinct rows from "ned 20" down to "ned 0".
		tapEnd(list, true);
		shown = rows(list, R.id.index_weibo_content);
		assertEquals(21, new HashSet<String>(shown).size());
		assertEquals("ned 20", shown.get(0));
		assertEquals("ned 0", shown.get(20));

		as("ned@example.com", () -> wom.updateStatus("ned later"));
		// The header refresh is expected to bring ned's new status to the top.
		tapEnd(list, false);
		assertEquals("ned later", rows(list, R.id.index_weibo_content).get(0));
	}

	/** The share of the avatar's box that the details page's zoom mark covers, as drawn. */
	private static double markCover(Activity details) {
		View mark = details.findViewById(R.id.title_left_edit);
		View header = (View) mark.getParent();
		// The header is measured at an exact 480 px width and a free height, then laid out so the
		// mark has a size before it is drawn.
		header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		// ARGB_8888 keeps the alpha channel, so untouched pixels read as alpha 0 and are not
		// counted.
		Bitmap drawn = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
		mark.draw(new Canvas(drawn));
		int covered = 0;
		for (int y = 0; y < drawn.getHeight(); y++)
			for (int x = 0; x < drawn.getWidth(); x++)
				if (Color.alpha(drawn.getPixel(x, y)) != 0)
					covered++;
		// The share is covered pixels over the mark's area; e.g. 20 drawn pixels in a 10 by 10
		// mark give 0.2.
		return covered / (double) (drawn.getWidth() * drawn.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void followUnfollowDirectMessageAndMentionFollowTheFriendship() throws Exception {
		as("rex@example.com", () -> {
		});
		as("tom@example.com", () -> {
		});
		// sam follows tom, so sam is the first cell of tom's fans grid. pia follows sam, which
		// gives sam's own fans grid an entry.
		as("sam@example.com", () -> wom.createFriendship("tom"));
		as("pia@example.com", () -> wom.createFriendship("sam"));
		MainActivity main = signIn("tom");
		Activity them = profileFrom(main, R.id.btn_fensi);
		assertEquals("sam", text(them, R.id.my_weibo_others_infor_screen_name));
		View follow = them.findViewById(R.id.my_weibo_others_infor_follow);
		View dm = them.findViewById(R.id.my_weibo_others_infor_directmessage);
		assertEquals("关注", ((android.widget.TextView) follow).getText().toString());
		assertEquals(View.VISIBLE, dm.getVisibility());
		// sam follows tom, so the page says so and shows the direct-message button.
		assertEquals("TA已关注你", text(them, R.id.is_follow_you));
		// Opening sam's page by name with an intent, as a link does, must give the same
		// direct-message button.
		Activity byName = AppDriver.start(new Intent(main, MyWeiboOthersInformation.class).putExtra("userName", "sam")); // as a link opens it
		AppDriver.idle(100);
		assertEquals(View.VISIBLE, byName.findViewById(R.id.my_weibo_others_infor_directmessage).getVisibility());
		String secret = WeiboOnlineManager.tokenSecret;
		// With a wrong token secret the service refuses the follow, and the button keeps its 关注
		// label.
		WeiboOnlineManager.tokenSecret = "expired"; // the service refuses the follow
		follow.performClick();
		AppDriver.idle(1000);
		assertEquals("关注", ((android.widget.TextView) follow).getText().toString());
		// The real secret is put back before the follow that is meant to succeed.
		WeiboOnlineManager.tokenSecret = secret;
		follow.performClick();
		AppDriver.idle(1000);
		assertEquals("取消关注", ((android.widget.TextView) follow).getText().toString());
		// The label change is backed by the service: after each click, existsFriendship follows
		// the button's state.
		assertEquals(true, wom.existsFriendship("tom", "sam"));
		follow.performClick();
		AppDriver.idle(1000);
		assertEquals("关注", ((android.widget.TextView) follow).getText().toString());
		assertEquals(false, wom.existsFriendship("tom", "sam"));

		dm.performClick();
		Intent compose = Shadows.shadowOf(them).getNextStartedActivity();
		assertEquals(NewBlog.class.getName(), compose.getComponent().getClassName());
		// The direct-message button starts NewBlog with FeedBack 7 and sam's numeric id as
		// directMessageID.
		assertEquals(7, compose.getIntExtra("FeedBack", -1));
		assertEquals(String.valueOf(wom.showUser("sam").getId()), compose.getStringExtra("directMessageID"));
		them.findViewById(R.id.my_weibo_others_infor_reference_me).performClick();
		compose = Shadows.shadowOf(them).getNextStartedActivity();
		// The mention button starts compose with FeedBack 2 and sam's screen name.
		assertEquals(2, compose.getIntExtra("FeedBack", -1));
		assertEquals("sam", compose.getStringExtra("screenName"));

		AppDriver.children((ListView) them.findViewById(R.id.my_weibo_othersinfor_list));
		them.findViewById(R.id.button_fensi).performClick();
		MaterialMore more = (MaterialMore) opened(them);
		// sam's fans tab lists pia, and the following tab lists tom, whom sam follows.
		assertEquals(Arrays.asList("pia"), rows((GridView) more.getCurrentActivity().findViewById(R.id.gridFans), R.id.fansScreenName));
		GridView following = (GridView) tab(more, 0).findViewById(R.id.gridFans);
		assertEquals(Arrays.asList("tom"), rows(following, R.id.fansScreenName));
		Activity details = tab(more, 2);
		int selected = new Theme(more).getColorFromIdentifier(R.string.Mask_TopTab_Selected_color);
		// Switching to the details tab gives its title the theme's selected color.
		assertEquals(selected, ((TextView) more.findViewById(R.id.view4)).getCurrentTextColor()); // the details title
		assertEquals("sam", text(details, R.id.txtCentral));
		// The details page shows sam's name and hides layout_btn.
		assertEquals(View.GONE, details.findViewById(R.id.layout_btn).getVisibility());
		double mark = markCover(details);
		assertTrue(mark > 0 && mark < 0.25); // the zoom mark on a corner of the avatar

		// someone who does not follow me: no direct-message button
		wom.createFriendship("rex");
		them = profileFrom(main, R.id.btn_focus);
		assertEquals("rex", text(them, R.id.my_weibo_others_infor_screen_name));
		assertEquals("取消关注", ((android.widget.TextView) them.findViewById(R.id.my_weibo_others_infor_follow)).getText().toString());
		// rex does not follow tom, so the direct-message button is invisible and the page says rex
		// does not follow back.
		assertEquals(View.INVISIBLE, them.findViewById(R.id.my_weibo_others_infor_directmessage).getVisibility());
		assertEquals("TA还没有关注你", text(them, R.id.is_follow_you));
	}
}
