/*
 * Exercises the More tab and the screens it opens: drafts, public timeline, settings, about and
 * compose. The MoreJobs helpers switch tabs, tap rows by section and index, and follow the
 * activity each tap starts. Each test seeds accounts and statuses through as, signs in, and acts
 * on the UI. It then checks what is drawn (row texts, visibility, text size, dialogs, toasts) or
 * what is reached elsewhere: the weibo manager, the notification manager, a media player or the
 * width of an uploaded image. Several checks re-read rows of the home list that is already open,
 * so setting changes are expected to reach live screens without reopening them.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.AppDriver.wom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboAbout;
import com.vellefen.activity.MyWeiboAccountManager;
import com.vellefen.activity.MyWeiboDraft;
import com.vellefen.activity.MyWeiboInnocent;
import com.vellefen.activity.MyWeiboSearch;
import com.vellefen.activity.MyWeiboSetting;
import com.vellefen.activity.MyWeiboThemeList;
import com.vellefen.activity.NewBlog;
import com.vellefen.font.FontConfig;
import com.vellefen.service.FindUnreadInfoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** J21 public timeline, J22 More tab, J23 settings, J24 about. */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

	@Test
	public void moreRowsOpenTheirScreensCountDraftsAndCheckForUpdates() throws Exception {
		MainActivity main = MoreJobs.signIn("mia@example.com");
		// Opening the More tab is expected to raise an update prompt as an alert dialog.
		Activity more = MoreJobs.tab(main, 3);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新！", Shadows.shadowOf(update).getMessage());
		// The prompt is dismissed with its negative button, so the rest of the test runs without
		// an update.
		MoreJobs.tap(update.getButton(AlertDialog.BUTTON_NEGATIVE));
		// With no drafts, the count view on the drafts row is hidden.
		assertEquals(View.GONE, MoreJobs.moreRow(more, 0, 0).findViewById(R.id.theme).getVisibility());

		// Section 1, row 3 is feedback, which opens NewBlog with its text already beginning with
		// "@".
		Activity feedback = MoreJobs.open(more, 1, 3);
		assertTrue(feedback instanceof NewBlog);
		assertTrue(((EditText) feedback.findViewById(R.id.editContent)).getText().toString().startsWith("@"));
		feedback.onBackPressed();
		// Going back from a filled compose screen brings up a dialog; its save button keeps the
		// text as a draft and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertTrue(feedback.isFinishing());
		AppDriver.away(main);
		// The saved feedback shows up as a drafts count of "1" once More is back in front.
		assertEquals("1", MoreJobs.text(MoreJobs.moreRow(more, 0, 0), R.id.theme));

		// The array mirrors the layout of More's sections. Each row is tapped in turn and must
		// start the class in the same position.
		Class<?>[][] screens = { { MyWeiboDraft.class, MyWeiboSearch.class, MyWeiboInnocent.class },
				{ MyWeiboThemeList.class, MyWeiboSetting.class, MyWeiboAbout.class, NewBlog.class },
				{ MyWeiboAccountManager.class } };
		for (int s = 0; s < screens.length; s++) {
			for (int r = 0; r < screens[s].length; r++) {
				MoreJobs.tap(MoreJobs.moreRow(more, s, r));
				// started() reads the intent More launched, so only the target class is compared
				// and no screen is built.
				assertEquals(screens[s][r].getName(), AppDriver.started(more).getComponent().getClassName());
			}
		}
	}

	@Test
	public void publicTimelineShowsNewestFirstLoadsMoreAndRefreshes() throws Exception {
		as("pia@example.com", () -> {
			// 22 statuses, with "open day 22" the newest.
			for (int i = 1; i <= 22; i++) {
				wom().updateStatus("open day " + i);
			}
		});
		Activity open = MoreJobs.open(MoreJobs.more("pat@example.com"), 0, 2);
		ListView list = open.findViewById(R.id.my_innocent_list);
		// The list is wrapped with a header and a footer. The wrapped adapter holds statuses only,
		// so its index 0 is the newest status.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		ListAdapter statuses = rows.getWrappedAdapter();
		// The first page holds 20 of the 22 statuses.
		assertEquals(20, statuses.getCount());
		assertEquals("open day 22", MoreJobs.text(MoreJobs.row(statuses, 0), R.id.index_weibo_content));

		MoreJobs.tap(rows.getView(rows.getCount() - 1, null, list)); // footer: more
		// After the footer loads the rest, index i holds "open day" 22 - i, e.g. index 19 is day 3
		// and index 21 is day 1.
		assertEquals("open day 3", MoreJobs.text(MoreJobs.row(statuses, 19), R.id.index_weibo_content));
		assertEquals("open day 2", MoreJobs.text(MoreJobs.row(statuses, 20), R.id.index_weibo_content));
		assertEquals("open day 1", MoreJobs.text(MoreJobs.row(statuses, 21), R.id.index_weibo_content));

		AppDriver.cancelMenuAfterLock(MoreJobs.row(statuses, 0));
		MoreJobs.row(statuses, 0).performLongClick();
		// Item 0 of the long-press menu favourites the status; idling 600 ms lets the request
		// finish before the mark is checked.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // favourite
		AppDriver.idle(600);
		assertEquals(View.VISIBLE, MoreJobs.row(statuses, 0).findViewById(R.id.fav_bottom_layout).getVisibility());

		as("pia@example.com", () -> wom().updateStatus("open night"));
		// Refreshing through the header puts the new status at index 0 and moves "open day 22" to
		// index 1.
		MoreJobs.tap(rows.getView(0, null, list)); // header: refresh
		View first = MoreJobs.row(statuses, 0);
		assertEquals("open night", MoreJobs.text(first, R.id.index_weibo_content));
		// The favourite mark is tied to the status, not to the row position, so the new top row
		// shows none.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.fav_bottom_layout).getVisibility());
		assertEquals("open day 22", MoreJobs.text(MoreJobs.row(statuses, 1), R.id.index_weibo_content));
	}

	@Test
	public void fontAndThumbnailSettingsChangeTheOpenHomeList() throws Exception {
		// A small 64 by 48 picture is enough to give the status an attached image.
		File picture = AppDriver.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picnic.jpg"), 64, 48);
		as("fay@example.com", () -> wom().uploadStatus("picnic", picture));
		MainActivity main = MoreJobs.signIn("fay@example.com");
		ListView home = main.getCurrentActivity().findViewById(R.id.my_index_list);
		// The header count gives the position of the first status row among the list's children.
		int first = ((HeaderViewListAdapter) home.getAdapter()).getHeadersCount();
		View row = AppDriver.children(home).get(first);
		assertEquals("picnic", MoreJobs.text(row, R.id.index_weibo_content));
		float size = ((TextView) row.findViewById(R.id.index_weibo_content)).getTextSize();
		// By default the thumbnail view is gone and only the has-picture mark shows.
		assertEquals(View.GONE, row.findViewById(R.id.index_weibo_content_image).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.index_wether_weibo_picture).getVisibility());

		Activity settings = MoreJobs.open(MoreJobs.tab(main, 3), 1, 1);
		ViewGroup display = settings.findViewById(R.id.setWord);
		MoreJobs.tap(display.getChildAt(0));
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the font dialog is taken only after the positive button confirms it. The
		// summary then shows fontMBig.
		Shadows.shadowOf(font).clickOnItem(2);
		MoreJobs.tap(font.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(settings.getString(R.string.fontMBig), MoreJobs.text(display.getChildAt(0), R.id.theme));
		// The row is taken again from the home list that stayed open. Its text must now be larger
		// than the size recorded at sign-in.
		row = AppDriver.children(home).get(first);
		assertTrue(((TextView) row.findViewById(R.id.index_weibo_content)).getTextSize() > size);

		MoreJobs.tap(display.findViewById(1001)); // thumbnails on
		row = AppDriver.children(home).get(first);
		// With thumbnails on, the image view shows and the has-picture mark is gone.
		assertEquals(View.VISIBLE, row.findViewById(R.id.index_weibo_content_image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.index_wether_weibo_picture).getVisibility());

		// The third display option starts checked.
		assertTrue(MoreJobs.find(display.getChildAt(2), CheckBox.class).isChecked()); // small pictures on 2G/3G
		MoreJobs.tap(MoreJobs.find(display.getChildAt(2), CheckBox.class));
		// Reopening settings shows whether each change was kept: the third option stays off, and
		// the thumbnail option turned on above is checked in the second child.
		settings = MoreJobs.open(MoreJobs.tab(main, 3), 1, 1);
		display = settings.findViewById(R.id.setWord);
		assertFalse(MoreJobs.find(display.getChildAt(2), CheckBox.class).isChecked());
		assertTrue(MoreJobs.find(display.getChildAt(1), CheckBox.class).isChecked());
	}

	@Test
	public void aFontSavedByAnEarlierRunCanBeChangedBack() throws Exception {
		// Writes the largest font into the settings preferences before sign-in, as if an earlier
		// run had saved it.
		RuntimeEnvironment.getApplication().getSharedPreferences(MyWeiboSetting.WEIBO_SP_SETTING, 0).edit()
				.putInt(MyWeiboSetting.WEIBO_SP_SETTING_FONT, FontConfig.FONT_LARGEST).commit();
		as("fay@example.com", () -> wom().updateStatus("picnic"));
		MainActivity main = MoreJobs.signIn("fay@example.com");
		ListView home = main.getCurrentActivity().findViewById(R.id.my_index_list);
		int first = ((HeaderViewListAdapter) home.getAdapter()).getHeadersCount();
		TextView text = AppDriver.children(home).get(first).findViewById(R.id.index_weibo_content);
		// The size drawn with the saved largest font serves as the baseline.
		float largest = text.getTextSize();

		ViewGroup display = MoreJobs.open(MoreJobs.tab(main, 3), 1, 1).findViewById(R.id.setWord);
		MoreJobs.tap(display.getChildAt(0));
		AlertDialog font = ShadowAlertDialog.getLatestAlertDialog();
		// FONT_NORMAL is passed as the dialog item index, so the test relies on the font constants
		// matching the order of the dialog's items.
		Shadows.shadowOf(font).clickOnItem(FontConfig.FONT_NORMAL);
		MoreJobs.tap(font.getButton(AlertDialog.BUTTON_POSITIVE));
		text = AppDriver.children(home).get(first).findViewById(R.id.index_weibo_content);
		assertTrue(text.getTextSize() < largest);
	}

	@Test
	public void soundAndNotificationSettingsTakeEffect() throws Exception {
		// ned posts and nia follows him, so ned's later mention and comment reach nia.
		as("ned@example.com", () -> wom().updateStatus("hello"));
		as("nia@example.com", () -> {
			wom().createFriendship("ned");
			wom().updateStatus("my day");
		});
		MainActivity main = MoreJobs.signIn("nia@example.com");
		// The home activity is kept before switching tabs, because its mMediaPlayer field is read
		// later.
		Activity home = main.getCurrentActivity();
		Activity settings = MoreJobs.open(MoreJobs.tab(main, 3), 1, 1);
		ViewGroup sound = settings.findViewById(R.id.setSound);
		// Toggles the sound choice in the first row of the sound section.
		MoreJobs.tap(sound.getChildAt(0).findViewById(R.id.choice));
		MoreJobs.tap(sound.getChildAt(1));
		AlertDialog notify = ShadowAlertDialog.getLatestAlertDialog();
		// Turns off item 0 in the notification dialog, which is then closed with its negative
		// button.
		Shadows.shadowOf(notify).clickOnItem(0); // "@我提醒" off
		MoreJobs.tap(notify.getButton(AlertDialog.BUTTON_NEGATIVE));

		as("ned@example.com", () -> {
			wom().updateStatus("@nia see you");
			// ned mentions nia and comments on her newest status.
			wom().updateComment("nice", String.valueOf(wom().getUserTimeline("nia").get(0).getId()));
		});
		MoreJobs.tab(main, 0);
		MoreJobs.tap(main.getTabWidget().getChildTabViewAt(0)); // re-tap refreshes
		// The home screen's player is expected to be started once the refresh brings new items.
		MediaPlayer player = ReflectionHelpers.getField(home, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player).getState());

		// The polling service that MainActivity started is taken from the application shadow and
		// run once.
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FindUnreadInfoService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(FindUnreadInfoService.class, service).create().startCommand(0, 1);
		AppDriver.idle(100);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// After the dialog change, no notification is expected under id 10002 and one is expected
		// under 10003.
		assertNull(Shadows.shadowOf(nm).getNotification(10002));
		assertNotNull(Shadows.shadowOf(nm).getNotification(10003));
	}

	@Test
	public void uploadImageQualitySetsTheUploadedWidth() throws Exception {
		Activity more = MoreJobs.more("ivy@example.com");
		assertEquals(480, uploadedWidth(more, 2)); // low
		assertEquals(1000, uploadedWidth(more, 0)); // high: not scaled down
	}

	/** Picks quality row {@code row} in settings, posts a 1000 px wide photo from compose and reads back its width. */
	private static int uploadedWidth(Activity more, int row) throws Exception {
		Activity settings = MoreJobs.open(more, 1, 1);
		// Checks the checkbox of the given row in the image quality group; the comments at the
		// calls name rows 2 and 0.
		MoreJobs.tap(MoreJobs.find(((ViewGroup) settings.findViewById(R.id.setImage)).getChildAt(row), CheckBox.class));
		// Compose is reached through about's weiboTJ button, which starts it.
		Activity about = MoreJobs.open(more, 1, 2);
		MoreJobs.tap(about.findViewById(R.id.weiboTJ));
		Activity compose = AppDriver.follow(about);
		// The view with id first starts the camera, whose intent is then answered with a 1000 by
		// 750 shot.
		MoreJobs.tap(compose.findViewById(R.id.first));
		Intent camera = Shadows.shadowOf(compose).getNextStartedActivity();
		AppDriver.shoot(camera, 1000, 750);
		Shadows.shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		AppDriver.nextSecond();
		MoreJobs.tap(compose.findViewById(R.id.sendMsg));
		// Reads the URL of the newest status's original picture from the service.
		String url = wom().getUserTimeLine().get(0).getOriginal_pic();
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the image size is decoded and outWidth is filled
		// without building a bitmap.
		size.inJustDecodeBounds = true;
		try (InputStream in = new URL(url).openStream()) {
			BitmapFactory.decodeStream(in, null, size);
		}
		return size.outWidth;
	}

	@Test
	public void checkUpdateInSettingsSaysWhenTheVersionIsTheLatest() throws Exception {
		Activity settings = MoreJobs.open(MoreJobs.more("lee@example.com"), 1, 1);
		// Sets the installed version name to "1.1", so the update check is expected to report the
		// current version.
		Shadows.shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.1";
		MoreJobs.tap(((ViewGroup) settings.findViewById(R.id.checkUpdate)).getChildAt(0));
		assertEquals("该版本是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutFollowsTheAppsAccountRecommendsAndLinks() throws Exception {
		// Creates ExampleAppAccount with nothing posted, so there is an account for the about
		// screen's follow button to follow.
		as("ExampleAppAccount@example.com", () -> {
		});
		Activity about = MoreJobs.open(MoreJobs.more("abe@example.com"), 1, 2);
		MoreJobs.tap(about.findViewById(R.id.weiboFoucs));
		// waitFor keeps checking until the friendship exists, because the follow completes off the
		// UI thread.
		assertTrue(AppDriver.waitFor(() -> wom().existsFriendship("abe", "ExampleAppAccount"))); // followed off the UI thread

		MoreJobs.tap(about.findViewById(R.id.weiboTJ));
		Activity compose = AppDriver.follow(about);
		// The recommend button opens compose filled with the tui_zhu_vellefen_android_weibo
		// string.
		assertEquals(about.getString(R.string.tui_zhu_vellefen_android_weibo),
				((EditText) compose.findViewById(R.id.editContent)).getText().toString());

		for (int link : new int[] { R.id.weiboFW, R.id.developImage, R.id.image }) {
			MoreJobs.tap(about.findViewById(link));
			Intent browser = AppDriver.started(about);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertTrue(browser.getData().toString().startsWith("http://"));
		}

		ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network off, tapping follow again only gives the connection_fail toast.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		MoreJobs.tap(about.findViewById(R.id.weiboFoucs));
		assertEquals(about.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
	}
}
