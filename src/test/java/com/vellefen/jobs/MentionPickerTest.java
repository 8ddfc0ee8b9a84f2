/*
 * Drives the compose screen's mention picker. Each test signs in, follows or registers accounts
 * through the weibo manager singleton, and opens compose. It then clicks the view with id third
 * and starts the activity compose asked for. Finally it taps a row in one of the picker's lists
 * and hands the result back to compose. The assertions read compose's text afterwards, so a chosen
 * name is expected to come back appended to what was already typed, as "@name ". The lists covered
 * are the recent, followed and search lists, plus the footer that leads on to a network user
 * search.
 */
package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;

/** J18 the mention picker, opened from compose's @ button. */
@RunWith(RobolectricTestRunner.class)
public class MentionPickerTest {

	@Test
	public void chosenFollowedUserComesBackAsAtNameAndIsRecentNextTime() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		// Registers bob and follows him by numeric id while amy is signed in, so bob is in amy's
		// followed list when the picker opens.
		WeiboOnlineManager.getInstance().createFriendship(String.valueOf(ComposeGroup.register("bob@example.com").getId()));
		Activity c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "hi ");
		c.findViewById(R.id.third).performClick();
		Activity picker = ComposeGroup.startForResult(c);
		// Nothing has been picked yet in this run, so the recent list is expected to be empty.
		assertEquals(Arrays.asList(), ComposeGroup.names((ListView) picker.findViewById(R.id.lvRecentMention)));
		// mBtnFocus brings up focusListView, where bob is the only followed user to tap.
		picker.findViewById(R.id.mBtnFocus).performClick();
		ComposeGroup.row((ListView) picker.findViewById(R.id.focusListView), "bob").performClick();
		ComposeGroup.returnResult(c, picker);
		// The earlier "hi " stays in place and the pick is added after it, with a trailing space
		// ready for more typing.
		assertEquals("hi @bob ", ComposeGroup.text(c));

		c.findViewById(R.id.third).performClick();
		picker = ComposeGroup.startForResult(c);
		// The second opening finds bob in the recent list because of the first pick, without going
		// through the followed list.
		ComposeGroup.row((ListView) picker.findViewById(R.id.lvRecentMention), "bob").performClick();
		ComposeGroup.returnResult(c, picker);
		// Each pick appends, so two picks of bob give two mentions.
		assertEquals("hi @bob @bob ", ComposeGroup.text(c));
	}

	/** Opens compose and its mention picker as the signed-in user. */
	private static Activity[] picker(MainActivity main) {
		// The compose screen is returned at index 0 and the picker at index 1. Callers pass them
		// in that order to returnResult.
		Activity c = ComposeGroup.compose(main);
		c.findViewById(R.id.third).performClick();
		return new Activity[] { c, ComposeGroup.startForResult(c) };
	}

	private static void follow(String login) {
		// createFriendship takes the id as a string, so the registered user's numeric id is
		// converted first.
		WeiboOnlineManager.getInstance().createFriendship(String.valueOf(ComposeGroup.register(login).getId()));
	}

	@Test
	public void followedUsersPageToTheEnd() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		// Follows 23 accounts, usera through userw ('a' + 22 is 'w'), which is three more than one
		// page holds.
		for (int i = 0; i < 23; i++)
			follow("user" + (char) ('a' + i) + "@example.com");
		Activity picker = picker(main)[1];
		picker.findViewById(R.id.mBtnFocus).performClick();
		ListView focus = (ListView) picker.findViewById(R.id.focusListView);
		// Lets the followed list's load finish before its rows are counted.
		AppDriver.idle(50);
		assertEquals(20, ComposeGroup.names(focus).size());
		// The most recently followed account, userw, is expected at the top.
		assertEquals("userw", ComposeGroup.names(focus).get(0));
		ComposeGroup.footer(focus).performClick();
		// The footer loads the remaining 3, giving 20 + 3 = 23, with the first-followed usera last
		// at index 22.
		assertEquals(23, ComposeGroup.names(focus).size());
		assertEquals("usera", ComposeGroup.names(focus).get(22));
		ComposeGroup.footer(focus).performClick();
		// A further footer tap once everything is shown must not add or repeat rows.
		assertEquals(23, ComposeGroup.names(focus).size());
	}

	@Test
	public void typingSearchesLocalNamesThenTheServiceSuggestions() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		follow("bob@example.com");
		// bonnie is registered but not followed, so she must not turn up among local matches for
		// "bo".
		ComposeGroup.register("bonnie@example.com");
		Activity[] cp = picker(main);
		cp[1].findViewById(R.id.mBtnFocus).performClick();
		ComposeGroup.row((ListView) cp[1].findViewById(R.id.focusListView), "bob").performClick();
		// Picking bob here makes him a recent mention for the later searches.
		ComposeGroup.returnResult(cp[0], cp[1]);
		// bobby is followed only after the first picker has closed.
		follow("bobby@example.com");

		cp = picker(main);
		ListView search = (ListView) cp[1].findViewById(R.id.searchListView);
		((EditText) cp[1].findViewById(R.id.eTxtSearchText)).setText("bo");
		AppDriver.idle(50);
		// Both names start with "bo": bob, the earlier pick, comes first and bobby second. bonnie
		// is left out.
		assertEquals(Arrays.asList("bob", "bobby"), ComposeGroup.names(search));
		ComposeGroup.row(search, "bobby").performClick();
		ComposeGroup.returnResult(cp[0], cp[1]);
		// Each picker pass opens a fresh compose screen, so its text holds only this pick.
		assertEquals("@bobby ", ComposeGroup.text(cp[0]));

		follow("bonita@example.com");
		cp = picker(main);
		search = (ListView) cp[1].findViewById(R.id.searchListView);
		ShadowConnectivityManager net = Shadows.shadowOf((ConnectivityManager) cp[1].getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network makes the app see no connection for this pass.
		net.setActiveNetworkInfo(null);
		((EditText) cp[1].findViewById(R.id.eTxtSearchText)).setText("bo");
		// Checked before idling, with no network: only the two earlier picks are expected, latest
		// pick first. bonita, followed since, is not expected.
		assertEquals(Arrays.asList("bobby", "bob"), ComposeGroup.names(search));
		AppDriver.idle(50);
		search.getChildAt(0).performClick(); // the header: the typed name itself
		ComposeGroup.returnResult(cp[0], cp[1]);
		// Choosing the header row inserts exactly what was typed, "bo", as the mention.
		assertEquals("@bo ", ComposeGroup.text(cp[0]));
	}

	@Test
	public void searchingNetworkUsersReturnsTheChosenOne() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		ComposeGroup.register("carl@example.com");
		// Both accounts are registered but neither is followed nor picked before, so the local
		// search has nothing for "carl".
		ComposeGroup.register("carla@example.com");
		Activity[] cp = picker(main);
		ListView search = (ListView) cp[1].findViewById(R.id.searchListView);
		((EditText) cp[1].findViewById(R.id.eTxtSearchText)).setText("carl");
		AppDriver.idle(50);
		assertEquals(Arrays.asList(), ComposeGroup.names(search));
		// The footer starts a second screen for the network search. startForResult is given the
		// picker, which launched it, rather than compose.
		ComposeGroup.footer(search).performClick();
		Activity network = ComposeGroup.startForResult(cp[1]);
		ListView users = (ListView) network.findViewById(R.id.new_metion_search_list);
		AppDriver.idle(50);
		// The network search is expected to return both registered matches, shorter name first.
		assertEquals(Arrays.asList("carl", "carla"), ComposeGroup.names(users));
		ComposeGroup.row(users, "carla").performClick();
		// Results flow back in two steps, network screen to picker and then picker to compose.
		// Reversing them would leave compose without the name.
		ComposeGroup.returnResult(cp[1], network);
		ComposeGroup.returnResult(cp[0], cp[1]);
		assertEquals("@carla ", ComposeGroup.text(cp[0]));
	}
}
