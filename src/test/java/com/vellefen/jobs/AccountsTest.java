/*
 * Tests drive the accounts screen reached from the More tab, under Robolectric with native
 * graphics. Each test first runs twoAccounts, which signs in one user, posts a status, adds a
 * second user from the accounts screen, posts again and reopens the screen, so the list holds two
 * rows with the later account first. The tests check the rows and avatars, switching by a tap, and
 * deletion in edit mode, including what remains after a restart; timeline reads the home tab's
 * status texts to show which account is active.
 */
package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.Login;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboAccountManager;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J4 accounts: More → accounts lists, switches, adds and deletes the signed-in accounts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {

	@Test
	public void accountsAreListedWithAvatarsAndATapSwitchesTheTimeline() throws Exception {
		Activity accounts = twoAccounts("amy", "ben");
		ListView list = accounts.findViewById(R.id.my_account_list);
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Row 0 holds the account added second, and row 1 holds the first one signed in.
			assertEquals(i == 0 ? "ben" : "amy", ((TextView) row.findViewById(R.id.screen_name)).getText().toString());
			assertTrue(AppDriver.shows((ImageView) row.findViewById(R.id.avatar),
					AppDriver.served(AppDriver.wom().showUser(i == 0 ? "ben" : "amy").getProfileImageURL())));
		}

		// Tapping position 1 picks the first account, amy, and the screen then opens the main
		// screen for her.
		list.performItemClick(list.getChildAt(1), 1, 1);
		MainActivity main = (MainActivity) AppDriver.follow(accounts);
		assertEquals("amy", WeiboOnlineManager.myselfUser.getScreenName());
		// Only amy's status shows, so the home timeline now belongs to the chosen account.
		assertEquals("[amy was here]", timeline(main).toString());
	}

	@Test
	public void deletingAnotherAccountRemovesItAndDeletingTheDefaultReturnsToLogin() throws Exception {
		Activity accounts = twoAccounts("cat", "dan");
		ListView list = accounts.findViewById(R.id.my_account_list);
		accounts.findViewById(R.id.edit).performClick();
		AppDriver.idle(100);
		// Row 1 is cat, the first account; afterwards only dan's row is left.
		delete(list, 1);
		assertEquals(1, list.getChildCount());
		assertEquals("dan", ((TextView) list.getChildAt(0).findViewById(R.id.screen_name)).getText().toString());
		accounts.finish();
		// Starting the same intent again builds the list anew, so a count of 1 shows the deletion
		// was stored, not just removed from the view.
		accounts = AppDriver.start(accounts.getIntent());
		list = accounts.findViewById(R.id.my_account_list);
		assertEquals(1, list.getAdapter().getCount());

		accounts.findViewById(R.id.edit).performClick();
		AppDriver.idle(100);
		// Deleting the last row, dan, leaves no account: the screen moves to Login, and opening
		// the app again also lands there.
		delete(list, 0);
		assertTrue(AppDriver.follow(accounts) instanceof Login);
		assertTrue(AppDriver.openApp() instanceof Login);
	}

	/** Signs in FIRST, who posts, adds SECOND through More → accounts → add, who posts; returns accounts opened again. */
	private static Activity twoAccounts(String first, String second) throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn(first + "@example.com", "pw", true);
		WeiboOnlineManager.getInstance().updateStatus(first + " was here");
		Activity accounts = openAccounts(main);
		accounts.findViewById(R.id.add_account).performClick();
		main = (MainActivity) AppDriver.signInOn(AppDriver.follow(accounts), second + "@example.com", "pw", true);
		WeiboOnlineManager.getInstance().updateStatus(second + " was here");
		accounts = openAccounts(main);
		// Gives the list time to lay out its rows before callers read them with getChildAt.
		AppDriver.idle(100);
		return accounts;
	}

	static Activity openAccounts(MainActivity main) {
		// Opens an entry of the fourth tab through MoreJobs and checks that it is the account
		// manager; other tests in this package reuse it.
		Activity accounts = MoreJobs.open(MoreJobs.tab(main, 3), 2, 0);
		assertTrue(accounts instanceof MyWeiboAccountManager);
		return accounts;
	}

	/** Edit mode turns each row's marker into the delete icon; tap it and confirm. */
	private static void delete(ListView list, int row) {
		ViewGroup item = (ViewGroup) list.getChildAt(row);
		item.getChildAt(item.getChildCount() - 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed deletion reach the list before the caller counts rows.
		AppDriver.idle(100);
	}

	/** The status texts the home tab shows. */
	static List<String> timeline(MainActivity main) {
		main.getTabHost().setCurrentTab(0);
		ListView list = ((MyWeiboIndex) main.getCurrentActivity()).findViewById(R.id.my_index_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view binds every position afresh, so rows off the screen
			// are read too; rows without a status text view are skipped.
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.index_weibo_content);
			if (t != null)
				texts.add(t.getText().toString());
		}
		return texts;
	}
}
