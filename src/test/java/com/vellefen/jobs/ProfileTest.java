package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.AppDriver.served;
import static com.vellefen.AppDriver.shows;
import static com.vellefen.jobs.MessagesAndProfiles.*;
import static com.vellefen.jobs.MoreJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MaterialMore;
import com.vellefen.activity.MainActivity;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import weibo4j.User;

/**
 * J13 own profile tab, J14 following / fans / favourites / details, J15 edit profile and avatar. The new avatar is
 * scaled through a Matrix, which only native graphics draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	private final WeiboOnlineManager wom = AppDriver.wom();

	@Test
	public void ownProfileShowsTheServiceHeaderAndTimeline() throws Exception {
		as("eva@example.com", () -> {
		});
		as("dan@example.com", () -> {
			wom.updateProfile("dan", null, "上海", "about dan");
			for (int i = 0; i < 26; i++)
				wom.updateStatus("dan " + i);
			wom.createFriendship("eva");
			wom.createFavorite(wom.getUserTimeline("dan").get(0));
		});
		as("eva@example.com", () -> wom.createFriendship("dan"));
		MainActivity main = signIn("dan");
		Activity profile = tab(main, 2);
		User served = wom.showUser();
		assertEquals("dan", text(main, R.id.txtCentral));
		assertEquals("上海", text(main, R.id.txtMaterial));
		assertEquals("共26条微博", text(main, R.id.txt_tongji));
		assertEquals(served.getFriendsCount() + "\n关注", text(main, R.id.btn_focus).trim());
		assertEquals(served.getFollowersCount() + "\n粉丝", text(main, R.id.btn_fensi).trim());
		assertEquals(served.getFavouritesCount() + "\n收藏", text(main, R.id.btn_shoucang).trim());
		assertTrue(shows((ImageView) main.findViewById(R.id.title_left), served(served.getProfileImageURL())));

		ListView list = (ListView) profile.findViewById(R.id.my_index_list);
		assertEquals(25, rows(list, R.id.index_weibo_content).size());
		assertEquals("dan 25", rows(list, R.id.index_weibo_content).get(0));
		tapEnd(list, true);
		tapEnd(list, true);
		List<String> all = rows(list, R.id.index_weibo_content);
		assertEquals(26, new HashSet<String>(all).size());
		assertEquals("dan 0", all.get(25));

		wom.updateStatus("dan new");
		tapEnd(list, false);
		assertEquals("dan new", rows(list, R.id.index_weibo_content).get(0));
		tab(main, 0);
		tab(main, 2);
		assertEquals("共27条微博", text(main, R.id.txt_tongji));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		wom.updateStatus("dan offline");
		tapEnd(list, false);
		assertEquals(main.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("dan new", rows(list, R.id.index_weibo_content).get(0));
		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		tapEnd(list, false);
		assertEquals("dan offline", rows(list, R.id.index_weibo_content).get(0));
	}

	/** The names in the grid of the MaterialMore tab INDEX, after tapping "more" until it is gone. */
	static List<String> allNames(MaterialMore more, int index) {
		Activity page = tab(more, index);
		View footer = page.findViewById(R.id.footer_layout);
		for (int i = 0; i < 5 && footer.getVisibility() == View.VISIBLE; i++)
			tap(footer);
		assertEquals(View.GONE, footer.getVisibility());
		return rows((GridView) page.findViewById(R.id.gridFans), R.id.fansScreenName);
	}

	@Test
	public void newFollowersShowUntilTheFansAreSeen() throws Exception {
		as("lou@example.com", () -> {
		});
		as("moe@example.com", () -> wom.createFriendship("lou"));
		MainActivity main = signIn("lou");
		poll();
		assertEquals("1", text(main, R.id.unreadInfo));
		tab(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.text_fensi).getVisibility());
		assertEquals("1", text(main, R.id.text_fensi));
		MaterialMore more = more(main, R.id.btn_fensi);
		assertEquals(Arrays.asList("moe"), rows((GridView) more.getCurrentActivity().findViewById(R.id.gridFans), R.id.fansScreenName));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_fensi).getVisibility());
		assertEquals(0, wom.getUnreadInformation(WeiboOnlineManager.token,
				WeiboOnlineManager.tokenSecret).getFollowers());
		AppDriver.idle(60000);
		assertEquals(View.GONE, main.findViewById(R.id.unreadInfo).getVisibility());
	}

	@Test
	public void followingAndFansPageToTheEnd() throws Exception {
		as("gil@example.com", () -> {
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 21; i++) {
			String fo = "fo" + i;
			names.add(0, fo);
			as(fo + "@example.com", () -> wom.createFriendship("gil"));
			as("gil@example.com", () -> wom.createFriendship(fo));
		}
		MainActivity main = signIn("gil");
		tab(main, 2);
		int listening = SettingNotifier.getInstance().countObservers();
		MaterialMore more = more(main, R.id.btn_fensi);
		assertEquals(names, allNames(more, 1));
		assertEquals(names, allNames(more, 0));
		// destroyed, the screen and its tabs no longer listen for setting changes
		((Instrumentation) ReflectionHelpers.getField(more, "mInstrumentation")).callActivityOnDestroy(more);
		assertEquals(listening, SettingNotifier.getInstance().countObservers());
	}

	@Test
	public void favouritesLoadMoreAndDetailsShowTheAccount() throws Exception {
		as("hal@example.com", () -> {
			for (int i = 0; i < 21; i++)
				wom.updateStatus("hal " + i);
		});
		as("jan@example.com", () -> {
			wom.updateProfile("jan", "http://jan.example.com/blog", "北京", "jan here");
			List<weibo4j.Status> hals = new ArrayList<weibo4j.Status>(wom.getUserTimeline("hal"));
			hals.addAll(wom.getUserTimeline("hal", hals.get(19).getId()).subList(1, 2));
			for (int i = 20; i >= 0; i--)
				wom.createFavorite(hals.get(i));
		});
		MaterialMore more = more(signIn("jan"), R.id.btn_shoucang);
		ListView list = (ListView) more.getCurrentActivity().findViewById(R.id.my_store_list);
		assertEquals(20, rows(list, R.id.index_weibo_content).size());
		tapEnd(list, true);
		tapEnd(list, true);
		List<String> all = rows(list, R.id.index_weibo_content);
		assertEquals(21, new HashSet<String>(all).size());
		assertEquals("hal 20", all.get(0));
		assertEquals("hal 0", all.get(20));

		AppDriver.cancelMenuAfterLock(AppDriver.children(list).get(1));
		firstMenuItem(list); // unfavourite hal 20
		tapEnd(list, false);
		assertEquals("hal 19", rows(list, R.id.index_weibo_content).get(0));
		firstMenuItem(list); // hal 19 is a favourite: the menu unfavourites it too
		assertEquals(19, wom.getFavorites().size());

		Activity details = tab(more, 3);
		assertEquals("jan", text(details, R.id.txtCentral));
		assertEquals("北京", text(details, R.id.location1));
		assertEquals("jan here", text(details, R.id.introduce1));
		assertEquals("http://jan.example...", text(details, R.id.addr1));
		details.findViewById(R.id.addr1).performClick();
		assertEquals("http://jan.example.com/blog",
				Shadows.shadowOf(details).getNextStartedActivity().getData().toString());
	}

	/** Long-presses the first status row of the list and takes the menu's first item (favourite or unfavourite). */
	private static void firstMenuItem(ListView list) {
		AppDriver.children(list).get(1).performLongClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.idle(600);
	}

	@Test
	public void editedProfileAndNewAvatarAreSavedOnTheServiceAndShown() throws Exception {
		MainActivity main = signIn("kim");
		MaterialMore more = more(main, R.id.btn_xiangxi);
		Activity details = more.getCurrentActivity();
		details.findViewById(R.id.edit_information).performClick();
		Intent edit = Shadows.shadowOf(details).getNextStartedActivity();
		Activity editor = AppDriver.start(edit);
		assertEquals("kim", text(editor, R.id.etxName));
		((EditText) editor.findViewById(R.id.etxName)).setText("kimberly");
		((EditText) editor.findViewById(R.id.etxIntroduce)).setText("new words");
		editor.findViewById(R.id.save).performClick();
		assertTrue(editor.isFinishing());
		Shadows.shadowOf(details).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(),
				Shadows.shadowOf(editor).getResultIntent());
		assertEquals("kimberly", text(details, R.id.txtCentral));
		assertEquals("new words", text(details, R.id.introduce1));
		User served = wom.showUser();
		assertEquals("kimberly", served.getScreenName());
		assertEquals("new words", served.getDescription());

		int colour = newAvatar(details, 100, 0x3366cc);
		assertTrue(shows((ImageView) details.findViewById(R.id.title_left), colour));
		colour = newAvatar(details, 64, 0xcc6633); // within 70x70: shown as it is
		assertTrue(shows((ImageView) details.findViewById(R.id.title_left), colour));

		more.findViewById(R.id.goBack).performClick();
		tab(main, 0);
		tab(main, 2);
		assertEquals("kimberly", text(main, R.id.txtCentral));
		assertTrue(shows((ImageView) main.findViewById(R.id.title_left), colour));
	}

	/** Picks a SIZE x SIZE picture of the colour as the new avatar on the details page; the colour the service serves. */
	private int newAvatar(Activity details, int size, int rgb) throws Exception {
		BufferedImage face = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				face.setRGB(x, y, rgb);
		File picture = new File(details.getCacheDir(), "face" + size + ".png");
		ImageIO.write(face, "png", picture);
		Uri uri = AppDriver.mediaUri(picture.getPath());
		Shadows.shadowOf(details.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
		details.findViewById(R.id.edit_avatar).performClick();
		Intent pick = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Shadows.shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		AppDriver.idle(100);
		int colour = served(wom.showUser().getProfileImageURL());
		assertEquals(rgb, colour & 0xffffff);
		return colour;
	}
}
