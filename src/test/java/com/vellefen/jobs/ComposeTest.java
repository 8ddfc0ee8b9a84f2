/*
 * Tests drive the compose screen in its modes: new status, comment, repost, reply, direct message,
 * mention and feedback, each opened from the app's own buttons. Each test types through
 * ComposeGroup and taps send with send. It then checks what the service manager from wom() lists,
 * such as the user timeline (newest first), comments and direct messages, or the drafts table read
 * by drafts. amyFollowingBob sets up two accounts that follow each other; homeRow and fromHomeMenu
 * reach the repost and comment modes from bob's status on amy's home tab. Picture tests use native
 * graphics so the bitmaps can be decoded and measured.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.wom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.databases.DraftDbAdapter;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weibo4j.Comment;
import weibo4j.DirectMessage;
import weibo4j.Status;

/** J17 compose (NewBlog) in its modes, reached from the app's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	private static void send(Activity compose) {
		compose.findViewById(R.id.sendMsg).performClick();
		// Idles 100 ms so the send has taken effect before the caller checks the screen or the
		// service.
		AppDriver.idle(100);
	}

	@Test
	public void newStatusFromTheHomeComposeButton() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		ComposeGroup.type(c, "hello world");
		// The counter shows the characters left: 140 minus the 11 of hello world is 129.
		assertEquals("129", ((TextView) c.findViewById(R.id.amount)).getText().toString());
		send(c);
		assertTrue(c.isFinishing());
		// The newest status comes first, so index 0 is the one just sent.
		assertEquals("hello world", wom().getUserTimeLine().get(0).getText());
	}

	@Test
	public void emotionsAndTheLocationGoIntoTheText() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		ComposeGroup.type(c, "home ");
		c.findViewById(R.id.forth).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.emotionEditLayout).getVisibility());
		GridView grid = (GridView) c.findViewById(R.id.gridEmotions);
		// Lets the grid lay out its cells so getChildAt(0) finds one.
		AppDriver.idle(50);
		grid.getChildAt(0).performClick();
		String tag = "[" + c.getResources().getStringArray(R.array.pic_emotions)[0] + "]";
		Spanned text = ((EditText) c.findViewById(R.id.editContent)).getText();
		assertEquals("home " + tag, text.toString());
		// One ImageSpan in the text shows that the tag is drawn as a picture rather than left as
		// bracketed text.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		c.findViewById(R.id.txt_emotions).performClick();
		AppDriver.idle(50);
		grid.getChildAt(0).performClick();
		// The text faces come from the asset txt_emotions.txt; its first line, read as UTF-8, is
		// the face in the grid's first cell.
		String face = new BufferedReader(new InputStreamReader(c.getAssets().open("txt_emotions.txt"), "UTF-8")).readLine();
		assertEquals("home " + tag + face, ComposeGroup.text(c));

		ShadowLocationManager lm = Shadows.shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.25);
		here.setLongitude(121.5);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled and given a last known location, so the location button can build its
		// text from 31.25 and 121.5 without waiting for a fix.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		c.findViewById(R.id.fifth).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.getMyLocation).performClick();
		String all = "home " + tag + face + "我在这里：http://maps.google.com/maps?q=31.25,121.5";
		assertEquals(all, ComposeGroup.text(c));
		send(c);
		// The whole text, including the emotion tag and the map link, is posted unchanged.
		assertEquals(all, wom().getUserTimeLine().get(0).getText());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPictureShownTurnedAndCroppedIsSent() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		// shoot returns the camera intent that compose started for a result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ComposeGroup.shoot(c, 400, 300).getAction());
		assertEquals(View.VISIBLE, c.findViewById(R.id.showPic).getVisibility());
		// Attaching a picture puts the sharePic string into the empty text.
		assertEquals(c.getString(R.string.sharePic), ComposeGroup.text(c));

		c.findViewById(R.id.showPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xianshi).performClick();
		Activity show = AppDriver.follow(c);
		AppDriver.idle(50);
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.imageViewShow)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth()); // decoded at half size

		ComposeGroup.turnAndCropTopLeft(c);
		send(c);
		BufferedImage sent = ComposeGroup.picture(wom().getUserTimeLine().get(0));
		// Turning swaps 400 x 300 to 300 x 400, and the crop frame halves each side, which gives
		// 150 x 200.
		assertEquals(150, sent.getWidth()); // a quarter of the turned photo
		assertEquals(200, sent.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void turnedPhotoWithinTheUploadWidthIsSentTurned() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		ComposeGroup.shoot(c, 480, 320);
		ComposeGroup.turn(c);
		send(c);
		BufferedImage sent = ComposeGroup.picture(wom().getUserTimeLine().get(0));
		// The 480 x 320 photo comes back turned to 320 x 480 at full size, not scaled.
		assertEquals(320, sent.getWidth());
		assertEquals(480, sent.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPictureIsSentWhole() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		c.findViewById(R.id.second).performClick();
		Intent gallery = Shadows.shadowOf(c).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		String path = Environment.getExternalStorageDirectory() + "/DCIM/beach.jpg";
		AppDriver.picture(new File(path), 400, 300);
		// A 400 x 300 JPEG is written under DCIM on external storage, and its media URI is handed
		// back as the gallery's result.
		Shadows.shadowOf(c).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(AppDriver.mediaUri(path)));
		ComposeGroup.type(c, " at the beach");
		send(c);
		Status s = wom().getUserTimeLine().get(0);
		// The sharePic text stays in front, since typing inserts at the cursor, which sits after
		// it.
		assertEquals(c.getString(R.string.sharePic) + " at the beach", s.getText());
		assertEquals(400, ComposeGroup.picture(s).getWidth());
	}

	@Test
	public void textPastTheLimitWarnsAndIsNotSent() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		TextView amount = (TextView) c.findViewById(R.id.amount);
		int normal = amount.getCurrentTextColor();
		ComposeGroup.type(c, new String(new char[141]).replace('\0', 'a'));
		// 141 characters leave 140 minus 141, or -1, and the counter changes colour.
		assertEquals("-1", amount.getText().toString());
		assertTrue(amount.getCurrentTextColor() != normal);
		send(c);
		assertEquals(c.getString(R.string.excess_new_bolg_num),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(c.isFinishing());
		// The warning keeps compose open, and nothing reaches the timeline.
		assertTrue(wom().getUserTimeLine().isEmpty());

		EditText edit = (EditText) c.findViewById(R.id.editContent);
		edit.getText().delete(0, 1);
		// Deleting one character brings the text back to 140 characters and the colour back to
		// normal.
		assertEquals(normal, amount.getCurrentTextColor());
		send(c); // exactly 140 is allowed
		assertEquals(140, wom().getUserTimeLine().get(0).getText().length());
	}

	/** The texts of the user's drafts, as the drafts screen reads them. */
	private static List<String> drafts(Activity a, String user) {
		// Opens the same draft table adapter the drafts screen uses and reads the draft_content
		// column of each row for that screen name; the cursor and the adapter are closed before
		// returning.
		DraftDbAdapter db = new DraftDbAdapter(a);
		db.open();
		Cursor d = db.fetchByUserName(user);
		List<String> texts = new ArrayList<String>();
		while (d.moveToNext())
			texts.add(d.getString(d.getColumnIndex("draft_content")));
		d.close();
		db.close();
		return texts;
	}

	@Test
	public void withoutNetworkTheTextGoesToTheDrafts() throws Exception {
		Activity c = ComposeGroup.compose("amy@example.com");
		ComposeGroup.type(c, "written on the train");
		// A null active network info means no connection, so sending keeps the text as a draft
		// instead and shows the connection_fail toast.
		Shadows.shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(c);
		assertEquals(c.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		assertEquals(Arrays.asList("written on the train"), drafts(c, "amy"));
	}

	@Test
	public void backOffersToSaveTheTextAsADraft() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		Activity c = ComposeGroup.compose(main);
		// Clearing the latest dialog lets assertNull prove that this back press showed none.
		ShadowDialog.reset();
		c.onBackPressed(); // nothing written: just closes
		assertTrue(c.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "first thought");
		c.onBackPressed();
		// unSave closes without keeping a draft.
		ShadowDialog.getLatestDialog().findViewById(R.id.unSave).performClick();
		assertTrue(c.isFinishing());
		assertTrue(drafts(c, "amy").isEmpty());

		c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "second thought");
		c.onBackPressed();
		// save stores the text as amy's draft; the timeline stays empty, so nothing was sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Arrays.asList("second thought"), drafts(c, "amy"));
		assertTrue(wom().getUserTimeLine().isEmpty());
	}

	/** bob posts and follows amy; amy, signed in, follows bob and refreshes her home tab (a second tap on it). */
	private static MainActivity amyFollowingBob() throws Exception {
		// amy is registered first so that bob can follow her by id before she ever signs in
		// through the app.
		String amy = String.valueOf(ComposeGroup.register("amy@example.com").getId());
		ComposeGroup.signIn("bob@example.com");
		wom().updateStatus("bob's news");
		wom().createFriendship(amy);
		// Read while bob is signed in, this holds his id for amy to follow.
		String bob = WeiboOnlineManager.id;
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		wom().createFriendship(bob);
		main.getTabWidget().getChildTabViewAt(0).performClick();
		AppDriver.idle(100);
		return main;
	}

	/** The first status row of the home list. */
	private static View homeRow(MainActivity main) {
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.my_index_list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getId() == 10000000)
				return list.getChildAt(i);
		throw new AssertionError("no status on the home tab");
	}

	/** Long-press on the first home row and the menu item (1 repost, 2 comment). */
	private static Activity fromHomeMenu(MainActivity main, int item) {
		homeRow(main).performLongClick();
		// The long press opens a list dialog, and clickOnItem picks its entry by position.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The chosen menu item starts compose from the home activity, which follow then opens.
		return AppDriver.follow(main.getCurrentActivity());
	}

	@Test
	public void commentAlsoRepostsAndRepostAlsoComments() throws Exception {
		MainActivity main = amyFollowingBob();
		Activity c = fromHomeMenu(main, 2);
		c.findViewById(R.id.sendToAuthorImg).performClick(); // also repost
		ComposeGroup.type(c, "agree");
		send(c);
		assertTrue(c.isFinishing());

		c = fromHomeMenu(main, 1);
		// A repost opens with an empty text.
		assertEquals("", ComposeGroup.text(c));
		c.findViewById(R.id.sendToAuthorImg).performClick(); // also comment
		ComposeGroup.type(c, "worth reading");
		send(c);
		assertTrue(c.isFinishing());

		List<Status> mine = wom().getUserTimeLine();
		assertEquals("worth reading", mine.get(0).getText());
		// Newest first: the repost sent second comes first, then the status that commenting with
		// the repost option created.
		assertEquals("agree", mine.get(1).getText());
		Status news = mine.get(0).getRetweet_status();
		assertEquals("bob's news", news.getText());
		assertEquals(news.getId(), mine.get(1).getRetweet_status().getId());
		List<Comment> comments = wom().getComments(String.valueOf(news.getId()));
		assertEquals("worth reading", comments.get(0).getText());
		// Both actions also commented on bob's status, again newest first.
		assertEquals("agree", comments.get(1).getText());

		c = fromHomeMenu(main, 1);
		ShadowDialog.reset();
		c.onBackPressed(); // a repost is never kept as a draft
		assertTrue(c.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void replyToACommentFromTheMessagesTab() throws Exception {
		ComposeGroup.signIn("amy@example.com");
		wom().updateStatus("amy's garden");
		// The id of amy's status, which bob comments on and amy later replies under.
		String garden = String.valueOf(wom().getUserTimeLine().get(0).getId());
		ComposeGroup.signIn("bob@example.com");
		wom().updateComment("lovely", garden);
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		main.getTabWidget().getChildTabViewAt(1).performClick();
		main.findViewById(R.id.infor_title_center_text).performClick(); // comments to me
		AppDriver.idle(100);
		Activity messages = main.getCurrentActivity();
		ListView list = (ListView) messages.findViewById(R.id.my_infromation_list);
		list.getChildAt(1).findViewById(0).performClick(); // the reply button of the first comment
		Activity c = AppDriver.follow(messages);
		assertEquals(6, c.getIntent().getIntExtra("FeedBack", -1));
		// Replying prefills the text with the reply prefix and the commenter's name.
		assertEquals("回复 @bob:", ComposeGroup.text(c));
		ShadowDialog.reset();
		c.onBackPressed(); // a reply is never kept as a draft
		assertTrue(c.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		// The same reply button opens compose again after the back press.
		list.getChildAt(1).findViewById(0).performClick();
		c = AppDriver.follow(messages);
		c.findViewById(R.id.sendToAuthorImg).performClick(); // also repost
		ComposeGroup.type(c, "thanks");
		send(c);
		assertTrue(c.isFinishing());
		assertEquals(c.getString(R.string.send_reply_success), ShadowToast.getTextOfLatestToast());
		Comment reply = wom().getComments(garden).get(0);
		assertEquals("回复 @bob:thanks", reply.getText());
		assertEquals("amy", reply.getUser().getScreenName());
		// The also-repost option made amy's newest status a repost of her own garden status.
		assertEquals(garden, String.valueOf(wom().getUserTimeLine().get(0).getRetweet_status().getId()));
	}

	@Test
	public void directMessageAndMentionFromAProfile() throws Exception {
		MainActivity main = amyFollowingBob();
		homeRow(main).findViewById(0).performClick(); // bob's avatar
		Activity profile = AppDriver.follow(main.getCurrentActivity());
		AppDriver.idle(100);
		profile.findViewById(R.id.my_weibo_others_infor_directmessage).performClick();
		Activity c = AppDriver.follow(profile);
		ComposeGroup.type(c, new String(new char[301]).replace('\0', 'b'));
		// The direct message counter is a separate view; 301 characters leave -1, so the limit
		// here is 300.
		assertEquals("-1", ((TextView) c.findViewById(R.id.amountWords)).getText().toString());
		send(c);
		assertEquals(c.getString(R.string.excess_new_directmessage_num),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) c.findViewById(R.id.editContent)).getText().delete(0, 1);
		// After one character is deleted, the 300 characters are sent.
		send(c);
		assertTrue(c.isFinishing());
		DirectMessage dm = wom().getDetailDirectMessages().get(0);
		// The recipient is the owner of the profile, bob.
		assertEquals("bob", dm.getRecipientScreenName());
		assertEquals(300, dm.getText().length());

		profile.findViewById(R.id.my_weibo_others_infor_reference_me).performClick();
		c = AppDriver.follow(profile);
		// Mentioning from a profile prefills @bob followed by a space.
		assertEquals("@bob ", ComposeGroup.text(c));
		ComposeGroup.type(c, "see you");
		send(c);
		assertEquals("@bob see you", wom().getUserTimeLine().get(0).getText());
	}

	@Test
	public void feedbackFromTheMoreTab() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		Activity c = MoreJobs.open(MoreJobs.tab(main, 3), 1, 3); // feedback
		String start = "@" + c.getString(R.string.feedBack) + "#" + c.getString(R.string.android_system_version)
				+ Build.VERSION.RELEASE + "#";
		// The prefill joins @, the feedBack string, #, the android_system_version string with
		// Build.VERSION.RELEASE, and a closing #.
		assertEquals(start, ComposeGroup.text(c));
		ComposeGroup.type(c, "works well");
		send(c);
		// The typed text is added after the prefill.
		assertEquals(start + "works well", wom().getUserTimeLine().get(0).getText());
	}
}
