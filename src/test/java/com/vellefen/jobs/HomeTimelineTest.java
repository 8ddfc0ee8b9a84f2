/*
 * Signs accounts in and drives the host's home tab to check the home timeline: which statuses it
 * shows and in what order, refresh from the header and older pages from the footer, the cached
 * list after an offline restart, the group menu in the title, the title buttons and options menu,
 * and the exit question on back. Statuses and follows are set up beforehand by running service
 * calls as each account through AppDriver.as. The list is read through HomeJobs, which collects
 * only rows with a status text. A restart is imitated by clearing IndexLoadDataModule's static
 * instance and relaunching from the splash screen, with the network removed or restored through
 * the shadowed ConnectivityManager.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.AppDriver.wom;
import static com.vellefen.jobs.HomeJobs.home;
import static com.vellefen.jobs.HomeJobs.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboAbout;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.activity.MyWeiboSetting;
import com.vellefen.activity.NewBlog;
import com.vellefen.module.IndexLoadDataModule;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7 home timeline: the home tab of the tab host, on the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

	@Test
	public void homeShowsOwnAndFollowedNewestFirstRefreshesOnTopAndLoadsOlder() throws Exception {
		// Filled in posting order with each newer text put first, so it ends in the order the home
		// list should show.
		final List<String> newestFirst = new ArrayList<String>();
		final File png = AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 120, 90);
		as("bob@example.com", () -> {
			// 28 plain statuses plus one picture status give the followed account 29, more than a
			// first page holds.
			for (int i = 1; i <= 28; i++) {
				wom().updateStatus("bob " + i);
				newestFirst.add(0, "bob " + i);
			}
			wom().uploadStatus("bob picture", png);
			newestFirst.add(0, "bob picture");
		});
		as("carol@example.com", () -> wom().updateStatus("carol 1"));
		// This account posts but is never followed, so its status must not appear.
		as("dave@example.com", () -> wom().updateStatus("dave 1"));
		as("alice@example.com", () -> {
			wom().createFriendship("bob");
			wom().createFriendship("carol");
			wom().updateStatus("alice 1");
		});
		// Own and followed statuses newest first: 31 entries, of which the first page shows 25.
		newestFirst.add(0, "carol 1");
		newestFirst.add(0, "alice 1");
		// Thumbnails are switched on before sign-in, so the picture row shows the image rather
		// than an icon.
		RuntimeEnvironment.getApplication().getSharedPreferences("weibo_sp_setting", 0).edit()
				.putBoolean("weibo_sp_setting_thumbnail", true).commit();

		Activity main = AppDriver.signIn("alice@example.com", HomeJobs.PW, true);
		MyWeiboIndex home = home(main);
		assertEquals(newestFirst.subList(0, 25), shown(home));
		assertEquals(View.VISIBLE, HomeJobs.row(home, "bob picture").findViewById(R.id.index_weibo_content_image).getVisibility());
		// waitFor polls until the image's shown width reaches 120, the picture's own width, since
		// the image can arrive after the row.
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownWidth(
				HomeJobs.row(home, "bob picture").findViewById(R.id.index_weibo_content_image)) == 120));

		// Two new followed statuses arrive after the first load and before the refresh.
		as("bob@example.com", () -> wom().updateStatus("bob new"));
		as("carol@example.com", () -> wom().updateStatus("carol new"));
		List<View> rows = AppDriver.children(HomeJobs.list(home));
		rows.get(0).performClick(); // header: refresh
		AppDriver.idle(100);
		// The refresh toast starts with the number of new statuses, 2 here, and the list again
		// shows the newest 25, now of 33.
		assertEquals("2" + main.getString(R.string.refresh_new_weibo), ShadowToast.getTextOfLatestToast());
		newestFirst.add(0, "bob new");
		newestFirst.add(0, "carol new");
		assertEquals(newestFirst.subList(0, 25), shown(home));

		rows = AppDriver.children(HomeJobs.list(home));
		// One tap on the footer loads all older statuses, 33 in all; a second tap changes nothing
		// and adds no duplicates.
		rows.get(rows.size() - 1).performClick(); // footer: more
		AppDriver.idle(100);
		assertEquals(newestFirst, shown(home));
		rows = AppDriver.children(HomeJobs.list(home));
		rows.get(rows.size() - 1).performClick();
		AppDriver.idle(100);
		assertEquals(newestFirst, shown(home));
	}

	@Test
	public void aRestartShowsTheCachedListOfflineAndRefreshWaitsForTheNetwork() throws Exception {
		final File png = AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 40, 30);
		as("bob@example.com", () -> {
			wom().updateStatus("bob 1");
			wom().uploadStatus("bob pic", png);
		});
		as("ann@example.com", () -> {
			wom().createFriendship("bob");
			wom().updateStatus("ann 1");
		});
		Activity main = AppDriver.signIn("ann@example.com", HomeJobs.PW, true);
		// The picture status is newer than the plain one, and the own status is the newest.
		List<String> first = Arrays.asList("ann 1", "bob pic", "bob 1");
		assertEquals(first, shown(home(main)));
		// thumbnails are off by default: the picture icon instead of the picture
		View pic = HomeJobs.row(home(main), "bob pic");
		assertEquals(View.VISIBLE, pic.findViewById(R.id.index_wether_weibo_picture).getVisibility());
		assertEquals(View.GONE, pic.findViewById(R.id.index_weibo_content_image).getVisibility());
		// Posted after the list was cached, so only a refresh with network can show it.
		as("bob@example.com", () -> wom().updateStatus("bob 2"));

		// a new process (no statics of the last one for this list) and no network
		ReflectionHelpers.setStaticField(IndexLoadDataModule.class, "instance", null);
		WeiboOnlineManager.myselfUser = null;
		// The splash screen comes first, the network is removed right after, and the five-second
		// idle lets the splash hand over to the host.
		Activity splash = AppDriver.launch();
		ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be put back later.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver.idle(5000);
		MyWeiboIndex home = home(AppDriver.follow(splash));
		// Without network the list comes from the cache of the first run, and a connection-failure
		// toast is shown.
		assertEquals(first, shown(home));
		assertEquals(home.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());

		// Reset so the next check sees a toast raised by the refresh itself.
		ShadowToast.reset();
		AppDriver.children(HomeJobs.list(home)).get(0).performClick();
		AppDriver.idle(100);
		assertEquals(home.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
		// Refresh without network leaves the cached list as it was.
		assertEquals(first, shown(home));

		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		AppDriver.children(HomeJobs.list(home)).get(0).performClick();
		AppDriver.idle(100);
		assertEquals("1" + home.getString(R.string.refresh_new_weibo), ShadowToast.getTextOfLatestToast());
		// With the network back, refresh reports one new status and puts it above the cached ones.
		assertEquals(Arrays.asList("bob 2", "ann 1", "bob pic", "bob 1"), shown(home));
	}

	@Test
	public void aRestartOfflineWithNothingCachedStopsTheTitleSpinner() throws Exception {
		AppDriver.signIn("cy@example.com", HomeJobs.PW, true); // nothing to show yet leaves no cache
		ReflectionHelpers.setStaticField(IndexLoadDataModule.class, "instance", null);
		Activity splash = AppDriver.launch();
		// The network is removed after launch but before the idle in which the splash hands over.
		Shadows.shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppDriver.idle(5000);
		MyWeiboIndex home = home(AppDriver.follow(splash));
		AppDriver.idle(100);
		// The spinner is the platform's progress_circular in the window decor, looked up by name;
		// it must be hidden even though no list was ever loaded.
		int spinner = home.getResources().getIdentifier("progress_circular", "id", "android");
		assertEquals(View.GONE, home.getWindow().getDecorView().findViewById(spinner).getVisibility());
	}

	@Test
	public void groupsMenuOffersTheAccountsListsAndFiltersByThem() throws Exception {
		as("carol@example.com", () -> wom().updateStatus("carol 1"));
		as("dave@example.com", () -> wom().updateStatus("dave 1"));
		as("bob@example.com", () -> wom().updateStatus("bob 1"));
		as("alice@example.com", () -> {
			for (String who : new String[] { "bob", "carol", "dave" })
				wom().createFriendship(who);
			wom().updateStatus("alice 1");
		});
		as("bob@example.com", () -> wom().createFriendship("alice"));
		Activity main = AppDriver.signIn("alice@example.com", HomeJobs.PW, false);
		MyWeiboIndex home = home(main);
		// Newest first by posting time, not by the order the accounts were followed.
		assertEquals(Arrays.asList("alice 1", "bob 1", "dave 1", "carol 1"), shown(home));
		// The group names come from the service for each account: three entries here, two for the
		// second account.
		assertEquals(Arrays.asList("全部", "同学", "同事"), openGroups(main));
		// Entry 1 narrows the list to two of the three followed accounts; the title takes that
		// group's name and the menu closes.
		pickGroup(main, 1);
		assertEquals(Arrays.asList("bob 1", "carol 1"), shown(home));
		assertEquals("同学", ((TextView) main.findViewById(R.id.index_title_text)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.group_menu).getVisibility());
		openGroups(main);
		pickGroup(main, 2);
		assertEquals(Arrays.asList("dave 1"), shown(home));

		// This account follows only the first one and also sees its own status.
		Activity bobs = AppDriver.signIn("bob@example.com", HomeJobs.PW, false);
		assertEquals(Arrays.asList("alice 1", "bob 1"), shown(home(bobs)));
		assertEquals(Arrays.asList("全部", "朋友"), openGroups(bobs));
		pickGroup(bobs, 1);
		assertEquals(Arrays.asList("alice 1"), shown(home(bobs)));
		openGroups(bobs);
		// Entry 0 restores the whole list with the own status.
		pickGroup(bobs, 0);
		assertEquals(Arrays.asList("alice 1", "bob 1"), shown(home(bobs)));

		// back from another screen: the host pauses and resumes the tabs; the menu is still offered
		AppDriver.away(bobs);
		assertEquals(Arrays.asList("全部", "朋友"), openGroups(bobs));
	}

	/**
	 * Asserts the title can open the menu (title enabled, arrow shown), opens it and returns the
	 * row texts in order.
	 */
	private static List<String> openGroups(Activity main) {
		assertTrue(main.findViewById(R.id.index_title_text).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.index_title_showgroup_image).getVisibility());
		main.findViewById(R.id.index_title_showgroup_image).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.group_menu).getVisibility());
		List<String> names = new ArrayList<String>();
		for (View row : AppDriver.children((ListView) main.findViewById(R.id.group_list)))
			names.add(((TextView) row).getText().toString());
		return names;
	}

	private static void pickGroup(Activity main, int index) {
		// Picking a row reloads the list; the idle lets that finish before the caller reads it.
		AppDriver.children((ListView) main.findViewById(R.id.group_list)).get(index).performClick();
		AppDriver.idle(100);
	}

	@Test
	public void titleButtonsOpenComposeWithTheCameraPictureMenuAndBackAsksToExit() throws Exception {
		Activity main = AppDriver.signIn("eve@example.com", HomeJobs.PW, false);
		MyWeiboIndex home = home(main);
		// The left title button starts compose for a result with FeedBack 1.
		main.findViewById(R.id.index_title_left_image).performClick();
		Intent compose = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(NewBlog.class.getName(), compose.getComponent().getClassName());
		assertEquals(1, compose.getIntExtra("FeedBack", -1));

		// the camera (host) writes its picture where it was asked to and answers OK
		main.findViewById(R.id.index_title_right_image).performClick();
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// shoot writes a 64 by 48 picture where the camera intent asks and returns that file.
		File shot = AppDriver.shoot(camera.intent, 64, 48);
		// The result goes to tab 0 with the camera's request code and no data intent, so compose's
		// path must come from the place the app asked for.
		AppDriver.resultToTab(main, 0, camera.requestCode, Activity.RESULT_OK, null);
		compose = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, compose.getIntExtra("FeedBack", -1));
		assertEquals(shot.getPath(), compose.getStringExtra("filePath"));
		assertEquals(View.VISIBLE, AppDriver.start(compose).findViewById(R.id.showPic).getVisibility());

		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Four options; ids 1 to 4 are refresh, settings, about and exit, as the picks below show.
		assertEquals(4, menu.size());
		as("eve@example.com", () -> wom().updateStatus("eve 1"));
		// Refresh from the menu brings in the status posted just before.
		home.onMenuItemSelected(0, menu.findItem(1));
		AppDriver.idle(100);
		assertEquals(Arrays.asList("eve 1"), shown(home));
		home.onMenuItemSelected(0, menu.findItem(2));
		assertEquals(MyWeiboSetting.class.getName(), Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		home.onMenuItemSelected(0, menu.findItem(3));
		assertEquals(MyWeiboAbout.class.getName(), Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Back on the host asks before exiting: the negative button keeps it running, the positive
		// one finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.are_you_sure_exit), Shadows.shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle(10);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(10);
		assertTrue(main.isFinishing()); // a tab's activity finishes through its host (finishFromChild)
		// The host's static flag is set once exit is chosen.
		assertTrue(MainActivity.unMainActivityAsyncClass);

		main = AppDriver.signIn("eve@example.com", HomeJobs.PW, false);
		home = home(main);
		// sound on, and exit is chosen from the menu while a refresh with a new status is still to end
		main.getSharedPreferences("sp_setting_sound", Context.MODE_PRIVATE).edit().putBoolean("isSoundOrNot", true).commit();
		as("eve@example.com", () -> wom().updateStatus("eve 2"));
		// The menu built for the first home screen is reused, and exit is picked right after
		// refresh with no idle between them.
		home.onMenuItemSelected(0, menu.findItem(1));
		home.onMenuItemSelected(0, menu.findItem(4)); // exit
		assertTrue(main.isFinishing());
		// Destroy runs directly and then the looper idles, so the pending refresh ends after the
		// host is gone; the test passes if nothing throws.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performDestroy");
		AppDriver.idle(100);
	}

	/** A device listed in hasImageCaptureBug: the picture goes into the media store and its own file is removed. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's insertImage decodes the file with ImageDecoder
	public void cameraOnAListedDeviceHandsComposeTheMediaStoreCopy() throws Exception {
		ShadowBuild.setBrand("generic");
		ShadowBuild.setProduct("sdk");
		ShadowBuild.setDevice("generic");
		Environment.getExternalStorageDirectory().mkdirs(); // the sdcard is there, so the app makes its Camera folder
		Activity main = AppDriver.signIn("eve@example.com", HomeJobs.PW, false);
		main.findViewById(R.id.index_title_right_image).performClick();
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		File shot = AppDriver.shoot(camera.intent, 64, 48);
		AppDriver.resultToTab(main, 0, camera.requestCode, Activity.RESULT_OK, null);
		Intent compose = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera's own file is gone, and compose gets the path of the copy, which exists.
		assertFalse(shot.exists());
		assertTrue(new File(compose.getStringExtra("filePath")).exists());
		assertEquals(View.VISIBLE, AppDriver.start(compose).findViewById(R.id.showPic).getVisibility());
	}
}
