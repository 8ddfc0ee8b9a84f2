/*
 * Drives the status detail screen under Robolectric. Each test seeds the shared WeiboOnlineManager
 * with statuses, comments and follows under several example accounts, opens the detail from a home
 * timeline row, presses its views, and then checks both the screen and what the service holds
 * afterwards. The helpers cover the follow set-up, tapping a view and reading the intent it
 * started, and finishing a compose screen before returning its result to the detail. Each tap that
 * should open another screen is followed at once by reading Robolectric's next started intent, so
 * intents from earlier taps never mix into a later check.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.jobs.JobsC.ROW;
import static com.vellefen.jobs.JobsC.rows;
import static com.vellefen.jobs.JobsC.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboBigImageManager;
import com.vellefen.activity.MyWeiboOthersInformation;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import weibo4j.Comment;
import weibo4j.Status;

/** J9: the status detail, reached by tapping a row of the home timeline. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * One instance serves every test and helper. Calls made outside an as block, such as several
	 * of the final service checks, go through it too.
	 */
	private final WeiboOnlineManager wom = WeiboOnlineManager.getInstance();

	/**
	 * The as call for bob has an empty block and runs before carol's createFriendship("bob").
	 * Whatever as does for an account has therefore happened for bob before carol follows him, and
	 * bob's statuses then reach carol's home list.
	 */
	private void carolFollowsBob() {
		as("bob@example.com", () -> {
		});
		as("carol@example.com", () -> wom.createFriendship("bob"));
	}

	/**
	 * Returns the next intent Robolectric recorded as started from the detail, or null if the
	 * click started none. Callers that only check the screen afterwards ignore it.
	 */
	private Intent tap(Activity detail, int id) {
		detail.findViewById(id).performClick();
		return Shadows.shadowOf(detail).getNextStartedActivity();
	}

	/** Types into compose (NewBlog) as opened from the detail screen, sends, and hands its end back to the detail. */
	private void compose(Activity detail, Intent intent, String text) {
		Activity compose = AppDriver.start(intent);
		((EditText) compose.findViewById(R.id.editContent)).append(text);
		compose.findViewById(R.id.sendMsg).performClick();
		AppDriver.idle(100);
		// Sending must finish compose. The result handed back below stands for that end.
		assertTrue(compose.isFinishing());
		// The detail gets RESULT_CANCELED with no data for the same intent it launched, so its
		// result handling runs. The idle lets any reload settle before callers read counts and
		// rows.
		Shadows.shadowOf(detail).receiveResult(intent, Activity.RESULT_CANCELED, null);
		AppDriver.idle(100);
	}

	@Test
	public void showsTextLinksPictureCountsAndCommentsWithMore() throws Exception {
		// A 400x300 picture. Width 400 is later expected on the detail's image view.
		File pic = AppDriver.picture(File.createTempFile("pic", ".jpg"), 400, 300);
		carolFollowsBob();
		// The text holds one link, one mention and one bracketed emotion code, and each must
		// become a span on the detail.
		as("bob@example.com", () -> wom.uploadStatus("看 http://example.com/a @carol [哈哈]", pic));
		Status bobs = JobsC.read("bob@example.com", () -> wom.getUserTimeLine().get(0));
		// Dan's single repost and twelve comments, c0 to c11, give the counts 转发:1|评论:12 and more
		// comments than the first page shows.
		as("dan@example.com", () -> {
			wom.repost(String.valueOf(bobs.getId()), "转发");
			for (int i = 0; i < 12; i++)
				wom.updateComment("c" + i, String.valueOf(bobs.getId()));
		});

		Activity detail = JobsC.detailFromHome("carol@example.com", 0);
		assertEquals("bob", ((TextView) detail.findViewById(R.id.my_weibo_detail_text_ccreen_name)).getText().toString());
		// Bob wrote the status, so carol sees delete INVISIBLE. In the repost test her own status
		// shows it VISIBLE.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.my_weibo_detail_text_delete).getVisibility());
		TextView content = detail.findViewById(R.id.my_weibo_detail_content);
		Spanned shown = (Spanned) content.getText();
		assertEquals("看 http://example.com/a @carol [哈哈]", shown.toString());
		// Only [哈哈] carries an ImageSpan. The bracket code stays in the text, which is why
		// toString above still equals the raw status.
		ImageSpan[] emotions = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, emotions.length);
		assertEquals("[哈哈]", shown.subSequence(shown.getSpanStart(emotions[0]), shown.getSpanEnd(emotions[0])).toString());
		// In span order the link comes first and the mention second. Index 0 must open a VIEW
		// intent for the URL, and index 1 must open carol's profile.
		ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		links[0].onClick(content);
		// The span's intent is read from the application's shadow, not from the detail's.
		Intent browser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/a", browser.getDataString());
		links[1].onClick(content);
		Intent profile = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyWeiboOthersInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals("carol", profile.getStringExtra("userName"));

		ImageView picture = detail.findViewById(R.id.my_weibo_detail_image);
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownWidth(picture) == 400)); // the placeholder first
		assertEquals("转发:1|评论:12", ((TextView) detail.findViewById(R.id.my_weibo_detail_counts)).getText().toString());

		ListView list = detail.findViewById(R.id.my_weibo_detail_text_list);
		List<View> comments = rows(list, ROW);
		// Ten of the twelve comments show, newest first, so row 0 is dan's c11. The footer must
		// bring in the two older ones and end at c0.
		assertEquals(10, comments.size());
		assertTrue(text(comments.get(0)).matches("dan .* c11 "));
		AppDriver.cancelMenuAfterLock(comments.get(0));
		JobsC.footer(list).performClick();
		AppDriver.idle(100);
		assertEquals(12, rows(list, ROW).size());
		assertTrue(text(rows(list, ROW).get(11)).endsWith(" c0 "));
		// Once all twelve are loaded, a further footer click adds no rows.
		JobsC.footer(list).performClick();
		AppDriver.idle(100);
		assertEquals(12, rows(list, ROW).size());

		// The long click opens a dialog whose item 0 puts the full status text on the clipboard.
		content.performLongClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(bobs.getText(), clip.getPrimaryClip().getItemAt(0).getText().toString());

		// The picture opens the big image screen, with the status's original picture URL passed in
		// "contentpic".
		Intent big = tap(detail, R.id.my_weibo_detail_image);
		assertEquals(MyWeiboBigImageManager.class.getName(), big.getComponent().getClassName());
		assertEquals(bobs.getOriginal_pic(), big.getStringExtra("contentpic"));
	}

	@Test
	public void aLinkOrMentionWrittenTwiceIsShownAsWritten() throws Exception {
		carolFollowsBob();
		// Each link and mention appears twice. The text must come back unchanged with four
		// ClickableSpans, so no repeat is dropped or merged.
		String text = "http://example.com/a @carol http://example.com/a @carol";
		as("bob@example.com", () -> wom.updateStatus(text));
		Spanned shown = (Spanned) ((TextView) JobsC.detailFromHome("carol@example.com", 0)
				.findViewById(R.id.my_weibo_detail_content)).getText();
		assertEquals(text, shown.toString());
		assertEquals(4, shown.getSpans(0, shown.length(), ClickableSpan.class).length);
	}

	@Test
	public void commentForwardAndReplyGoThroughComposeToTheService() throws Exception {
		carolFollowsBob();
		as("bob@example.com", () -> {
			wom.updateStatus("bob says");
			wom.updateComment("first!", String.valueOf(wom.getUserTimeLine().get(0).getId()));
		});
		Status bobs = JobsC.read("bob@example.com", () -> wom.getUserTimeLine().get(0));
		Activity detail = JobsC.detailFromHome("carol@example.com", 0);
		ListView list = detail.findViewById(R.id.my_weibo_detail_text_list);

		// The comment button starts compose with FeedBack 3. Reply and forward below expect 6 and
		// 4, so this extra is what tells the three actions apart.
		Intent comment = tap(detail, R.id.my_weibo_detail_text_reply);
		assertEquals(3, comment.getIntExtra("FeedBack", -1));
		compose(detail, comment, "nice");
		// After compose returns, the counts show bob's comment and carol's. Her new one is row 0,
		// so the list is reloaded newest first.
		assertEquals("转发:0|评论:2", ((TextView) detail.findViewById(R.id.my_weibo_detail_counts)).getText().toString());
		assertTrue(text(rows(list, ROW).get(0)).matches("carol .* nice "));

		// Row 1 is bob's "first!", because carol's newer comment took row 0.
		rows(list, ROW).get(1).findViewById(1).performClick(); // the reply button of bob's comment, id = position
		Intent reply = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(6, reply.getIntExtra("FeedBack", -1));
		compose(detail, reply, "thanks");
		assertTrue(text(rows(list, ROW).get(0)).matches("carol .*@bob:thanks "));

		Intent forward = tap(detail, R.id.my_weibo_detail_text_transmit);
		assertEquals(4, forward.getIntExtra("FeedBack", -1));
		compose(detail, forward, "worth reading");

		// The service must hold exactly three comments on bob's status: "first!", "nice" and the
		// reply. The forward adds none.
		List<Comment> onService = wom.getComments(String.valueOf(bobs.getId()));
		assertEquals(3, onService.size());
		assertEquals("carol", onService.get(0).getUser().getScreenName());
		as("bob@example.com", () -> assertTrue(wom.getCommentToMe().get(0).getText().endsWith("@bob:thanks")));
		// No as wraps this read. Carol's forward is expected on top, with bob's status as its
		// retweet.
		Status forwarded = wom.getUserTimeLine().get(0);
		assertTrue(forwarded.getText().startsWith("worth reading"));
		assertEquals(bobs.getId(), forwarded.getRetweet_status().getId());
	}

	@Test
	public void favouriteThenUnfavourite() throws Exception {
		carolFollowsBob();
		as("bob@example.com", () -> wom.updateStatus("keep this"));
		Activity detail = JobsC.detailFromHome("carol@example.com", 0);

		// The same control toggles. The first click stores the favourite and the second removes
		// it, each with its own toast.
		detail.findViewById(R.id.my_weibo_detail_text_favourite).performClick();
		AppDriver.idle(100);
		assertEquals(detail.getString(R.string.store_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals("keep this", wom.getFavorites().get(0).getText());

		detail.findViewById(R.id.my_weibo_detail_text_favourite).performClick();
		AppDriver.idle(100);
		assertEquals(detail.getString(R.string.delete_favorite), ShadowToast.getTextOfLatestToast());
		assertTrue(wom.getFavorites().isEmpty());
	}

	@Test
	public void upAndDownStepThroughTheHomeListWithTheRetweetBox() throws Exception {
		File pic = AppDriver.picture(File.createTempFile("pic", ".jpg"), 300, 200);
		carolFollowsBob();
		as("bob@example.com", () -> wom.uploadStatus("original", pic));
		// Carol reposts bob's picture status, so her home row 0 is the repost and row 1 is bob's
		// original.
		as("carol@example.com", () -> wom.repost(String.valueOf(wom.getFriendsTimeline().get(0).getId()), "see @bob"));
		Activity detail = JobsC.detailFromHome("carol@example.com", 0);
		TextView content = detail.findViewById(R.id.my_weibo_detail_content);
		TextView retweet = detail.findViewById(R.id.my_weibo_detail_retweeted_status);
		ImageView retweetPicture = detail.findViewById(R.id.my_weibo_detail_retweeted_status_image);

		assertEquals("see @bob", content.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.my_weibo_detail_retweeted_status_layout).getVisibility());
		assertEquals("@bob:original", retweet.getText().toString());
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownWidth(retweetPicture) == 300));
		// Delete is VISIBLE because carol owns the repost shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.my_weibo_detail_text_delete).getVisibility());
		Intent big = tap(detail, R.id.my_weibo_detail_retweeted_status_image);
		// The retweeted picture opens at a URL containing /large/.
		assertTrue(big.getStringExtra("contentpic").contains("/large/"));

		// Down moves to the next home row, bob's original. That row has no retweet box, so the box
		// is GONE, and it is not carol's, so delete is INVISIBLE.
		tap(detail, R.id.my_weibo_detail_text_flipperdown);
		assertEquals("original", content.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.my_weibo_detail_retweeted_status_layout).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.my_weibo_detail_text_delete).getVisibility());
		// A second down at the last row leaves the original shown, and up returns to the repost.
		tap(detail, R.id.my_weibo_detail_text_flipperdown);
		assertEquals("original", content.getText().toString());
		tap(detail, R.id.my_weibo_detail_text_flipperup);
		assertEquals("see @bob", content.getText().toString());
	}

	@Test
	public void deletingOwnStatusRemovesItFromHomeAndService() throws Exception {
		as("carol@example.com", () -> {
			wom.updateStatus("older");
			wom.updateStatus("regret");
		});
		// Signing in directly keeps hold of the index activity and its list, which must be checked
		// after the detail closes.
		MainActivity main = (MainActivity) AppDriver.signIn("carol@example.com", "pw", true);
		Activity index = main.getCurrentActivity();
		ListView home = index.findViewById(R.id.my_index_list);
		rows(home, ROW).get(0).performClick();
		Intent opened = Shadows.shadowOf(index).getNextStartedActivity();
		Activity detail = AppDriver.start(opened);

		detail.findViewById(R.id.my_weibo_detail_text_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The longer idle leaves time for the delete to reach the service and for its toast to
		// show.
		AppDriver.idle(600);
		assertEquals(detail.getString(R.string.delete_new_weibo), ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// The index gets the canceled result for the intent it launched. Only after that is its
		// list expected to have lost the deleted row.
		Shadows.shadowOf(index).receiveResult(opened, Activity.RESULT_CANCELED, null);
		AppDriver.idle(100);

		List<View> left = rows(home, ROW);
		assertEquals(1, left.size());
		assertTrue(text(left.get(0)).contains("older"));
		assertEquals(1, wom.getUserTimeLine().size());
	}

	@Test
	public void withoutNetworkFavouriteAndDeleteSayConnectionFail() throws Exception {
		as("carol@example.com", () -> wom.updateStatus("stays"));
		Activity detail = JobsC.detailFromHome("carol@example.com", 0);
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network must stop favourite and delete with connection_fail.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		String fail = detail.getString(R.string.connection_fail);

		detail.findViewById(R.id.my_weibo_detail_text_favourite).performClick();
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The reset keeps the second check from passing on the favourite's toast.
		ShadowToast.reset();
		detail.findViewById(R.id.my_weibo_detail_text_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(600);
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		// The detail stays open, no favourite is stored and the status survives on the service.
		assertFalse(detail.isFinishing());
		assertTrue(wom.getFavorites().isEmpty());
		assertEquals(1, wom.getUserTimeLine().size());
	}
}
