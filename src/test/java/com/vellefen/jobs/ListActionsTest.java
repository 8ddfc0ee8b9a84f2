/*
 * Long-presses and taps rows of the home list to check each action a status row offers:
 * favouriting and unfavouriting, repost and comment through compose, the detail screen, and the
 * poster's profile from the avatar. Results are checked on both sides: the toast and the row's
 * star on screen, and the favourites, timeline or comments the service reports. menuItem requires
 * the long-press menu to have exactly three items and picks one. send opens a given compose
 * intent, fills it in and sends it. The second test removes the network and deletes a status to
 * show that a failed favourite changes nothing.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.AppDriver.wom;
import static com.vellefen.jobs.HomeJobs.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MyWeiboDetailText;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.activity.MyWeiboOthersInformation;
import com.vellefen.activity.NewBlog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import weibo4j.Comment;
import weibo4j.Status;

/** J8 status actions in a list: long-press menu (favourite, repost, comment), row tap, avatar tap. */
@RunWith(RobolectricTestRunner.class)
public class ListActionsTest {

	@Test
	public void favouriteRepostCommentDetailAndProfileFromAHomeRow() throws Exception {
		as("bob@example.com", () -> wom().updateStatus("bob 1"));
		as("alice@example.com", () -> wom().createFriendship("bob"));
		Activity main = AppDriver.signIn("alice@example.com", HomeJobs.PW, false);
		MyWeiboIndex home = home(main);

		// Item 0 favourites; the row's star is looked up once and checked after each toggle.
		View star = menuItem(home, "bob 1", 0).findViewById(R.id.fav_bottom_layout);
		// 600 ms lets the favourite call finish and its toast appear.
		AppDriver.idle(600);
		assertEquals(main.getString(R.string.store_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, star.getVisibility());
		List<Status> favourites = wom().getFavorites();
		assertEquals(1, favourites.size());
		assertEquals("bob 1", favourites.get(0).getText());
		// The same item again takes the favourite away, shown by the delete toast, the hidden star
		// and an empty service list.
		menuItem(home, "bob 1", 0);
		AppDriver.idle(600);
		assertEquals(main.getString(R.string.delete_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, star.getVisibility());
		assertEquals(0, wom().getFavorites().size());

		menuItem(home, "bob 1", 1);
		Intent repost = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// Repost opens compose with FeedBack 4, comment with 3 plus the status id as sID.
		assertEquals(4, repost.getIntExtra("FeedBack", -1));
		send(repost, "转发一下");
		// The header refresh brings the repost in; its row shows the reposted status as the
		// poster's screen name after an at sign, then a colon and the text.
		AppDriver.children(HomeJobs.list(home)).get(0).performClick(); // refresh
		AppDriver.idle(100);
		View top = HomeJobs.row(home, "转发一下");
		assertEquals("@bob:bob 1", ((TextView) top.findViewById(R.id.retweeted_index_screen_name)).getText().toString());

		menuItem(home, "bob 1", 2);
		Intent comment = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(3, comment.getIntExtra("FeedBack", -1));
		send(comment, "说得好");
		// The comment is stored under the id compose was given and credited to the signed-in
		// account's screen name.
		List<Comment> comments = wom().getComments(comment.getStringExtra("sID"));
		assertEquals(1, comments.size());
		assertEquals("说得好", comments.get(0).getText());
		assertEquals("alice", comments.get(0).getUser().getScreenName());

		HomeJobs.row(home, "bob 1").performClick();
		// Tapping the row starts the detail screen for a result, and it shows the poster's screen
		// name.
		Intent detail = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MyWeiboDetailText.class.getName(), detail.getComponent().getClassName());
		Activity shown = AppDriver.start(detail);
		assertEquals("bob", ((TextView) shown.findViewById(R.id.my_weibo_detail_text_ccreen_name)).getText().toString());

		// The avatar view is tagged with the poster's profile image URL, so it is found by that
		// tag; its tap starts the profile with a plain start, not for a result.
		String avatar = wom().showUser("bob").getProfileImageURL().toString();
		HomeJobs.row(home, "bob 1").findViewWithTag(avatar).performClick();
		Intent profile = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(MyWeiboOthersInformation.class.getName(), profile.getComponent().getClassName());
		shown = AppDriver.start(profile);
		assertEquals("bob", ((TextView) shown.findViewById(R.id.my_weibo_others_infor_screen_name)).getText().toString());
	}

	@Test
	public void favouriteWithoutNetworkOrOfADeletedStatusChangesNothing() throws Exception {
		as("bob@example.com", () -> {
			wom().updateStatus("bob stays");
			wom().updateStatus("bob goes");
		});
		as("cy@example.com", () -> wom().createFriendship("bob"));
		Activity main = AppDriver.signIn("cy@example.com", HomeJobs.PW, false);
		MyWeiboIndex home = home(main);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept, removed for the favourite, then restored before the service
		// is queried.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		View star = menuItem(home, "bob stays", 0).findViewById(R.id.fav_bottom_layout);
		AppDriver.idle(600);
		// Without network the favourite fails with a connection toast and the star stays hidden.
		assertEquals(main.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, star.getVisibility());
		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(0, wom().getFavorites().size());

		// Index 0 of the friends timeline is the newer of the two followed statuses; its poster
		// deletes it while the row still shows it.
		final Status gone = wom().getFriendsTimeline().get(0);
		as("bob@example.com", () -> wom().destroyStatus(gone.getId()));
		star = menuItem(home, "bob goes", 0).findViewById(R.id.fav_bottom_layout);
		AppDriver.idle(600);
		// Favouriting a deleted status gives a different toast and still changes nothing.
		assertEquals(main.getString(R.string.un_add_store), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, star.getVisibility());
		assertEquals(0, wom().getFavorites().size());
	}

	/** Long-presses the row that shows the text and picks an item of its menu; returns the row. */
	static View menuItem(MyWeiboIndex home, String text, int item) {
		View row = HomeJobs.row(home, text);
		// Fails unless the long press is handled and raises a menu of exactly three items; the row
		// is returned so callers can check its star.
		assertTrue(row.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, Shadows.shadowOf(menu).getItems().length);
		Shadows.shadowOf(menu).clickOnItem(item);
		return row;
	}

	/** Opens compose as asked, types the text and sends. */
	static void send(Intent compose, String text) {
		assertEquals(NewBlog.class.getName(), compose.getComponent().getClassName());
		// Starting the intent creates compose; the text is set directly, not typed, then send is
		// tapped and 100 ms of idle lets the post finish.
		Activity newBlog = AppDriver.start(compose);
		((EditText) newBlog.findViewById(R.id.editContent)).setText(text);
		newBlog.findViewById(R.id.sendMsg).performClick();
		AppDriver.idle(100);
	}
}
