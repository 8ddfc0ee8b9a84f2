/*
 * Drives the one-to-one direct message conversation under Robolectric. Tests send messages through
 * the shared WeiboOnlineManager as several example accounts, then sign in as fay, open the direct
 * message list on the messages tab, and start the conversation from its first row. They use the
 * send box, the list's header and footer, and each row's dialog, checking both the rows shown and
 * what the service keeps. Two tests set the largest font in settings and measure a row's screen
 * name: once before the conversation starts, and once while it is paused.
 */
package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static com.vellefen.jobs.JobsC.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MyWeiboDirectMessageDialog;
import com.vellefen.activity.MyWeiboSetting;
import com.vellefen.font.FontConfig;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import weibo4j.DirectMessage;

/** J12: the conversation with one user, opened from a row of the messages tab's direct message list. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {

	private final WeiboOnlineManager wom = WeiboOnlineManager.getInstance();

	/**
	 * The recipient's empty as block runs first, so whatever as does for an account has happened
	 * for them before messages are sent to their screen name.
	 */
	private void send(String from, String to, String... texts) {
		as(to + "@example.com", () -> {
		});
		as(from + "@example.com", () -> {
			// Texts are sent in argument order, so the last one given is the newest.
			for (String t : texts)
				wom.sendDirectMessage(to, t);
		});
	}

	/** Signs in as fay, opens the messages tab's direct message list and taps its first row. */
	private Intent conversationIntent() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("fay@example.com", "pw", true);
		// Tab 1 is the messages tab.
		main.getTabHost().setCurrentTab(1);
		AppDriver.idle(100);
		Activity messages = main.getCurrentActivity();
		// The long idle gives the direct message list time to fill before its row 0 is tapped.
		main.findViewById(R.id.infor_title_right_text).performClick();
		AppDriver.idle(3000);
		// Row 0 must be gus's conversation. The first test confirms this through dialog_with_name,
		// even though hal also wrote to fay.
		JobsC.rows((ListView) messages.findViewById(R.id.my_infromation_list), JobsC.ROW).get(0).performClick();
		return Shadows.shadowOf(messages).getNextStartedActivity();
	}

	/** The rows of the conversation (ids are positions), each as the texts it shows. */
	private static List<String> shown(Activity conversation) {
		List<String> texts = new ArrayList<String>();
		for (View row : JobsC.rows((ListView) conversation.findViewById(R.id.direct_message_dialog_list), 0))
			texts.add(text(row));
		return texts;
	}

	private static void choose(Activity conversation, int row, int item) {
		JobsC.rows((ListView) conversation.findViewById(R.id.direct_message_dialog_list), 0).get(row).performClick();
		// In the tests below, item 0 deletes one message, item 1 copies it, and item 2 removes the
		// whole conversation.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppDriver.idle(100);
	}

	/** The texts of the messages the user (screen name) received, or sent, as the service keeps them, newest first. */
	private List<String> onService(String name, boolean sent) {
		List<String> texts = new ArrayList<String>();
		// The list is read while signed in as name. Only messages whose sender (sent) or recipient
		// (received) is name are kept.
		as(name + "@example.com", () -> {
			for (DirectMessage m : wom.getDirectMessages())
				if ((sent ? m.getSenderScreenName() : m.getRecipientScreenName()).equals(name))
					texts.add(m.getText());
		});
		return texts;
	}

	private static boolean says(String row, String who, String text) {
		// For example, "gus ... gus 3 " matches who "gus" and text "gus 3". The space on each side
		// keeps "gus 3" from matching "gus 31".
		return row.startsWith(who + " ") && row.endsWith(" " + text + " ");
	}

	@Test
	public void conversationSendRefreshCopyAndDelete() throws Exception {
		// Hal's message belongs to another conversation. Gus and fay exchange four messages, so
		// this conversation shows four rows.
		send("hal", "fay", "hal to fay");
		send("gus", "fay", "gus 1", "gus 2");
		send("fay", "gus", "fay 1");
		send("gus", "fay", "gus 3");
		Activity conversation = AppDriver.start(conversationIntent());
		assertTrue(((TextView) conversation.findViewById(R.id.dialog_with_name)).getText().toString().contains("gus"));
		List<String> rows = shown(conversation);
		assertEquals(4, rows.size());
		String[] newestFirst = { "gus 3", "fay 1", "gus 2", "gus 1" };
		for (int i = 0; i < 4; i++)
			assertTrue(rows.get(i), says(rows.get(i), newestFirst[i].substring(0, 3), newestFirst[i]));

		((EditText) conversation.findViewById(R.id.editmessage)).setText("fay 2");
		conversation.findViewById(R.id.sendmessage).performClick();
		AppDriver.idle(100);
		assertEquals(conversation.getString(R.string.send_directmessage_success), ShadowToast.getTextOfLatestToast());
		assertTrue(says(shown(conversation).get(0), "fay", "fay 2"));
		// A successful send clears the box, and the service shows gus receiving "fay 2".
		assertEquals("", ((EditText) conversation.findViewById(R.id.editmessage)).getText().toString());
		assertEquals("fay 2", onService("gus", false).get(0));

		send("gus", "fay", "gus 4");
		// The header click reloads the list, so gus's new message must appear on top.
		JobsC.header((ListView) conversation.findViewById(R.id.direct_message_dialog_list)).performClick();
		AppDriver.idle(100);
		assertTrue(says(shown(conversation).get(0), "gus", "gus 4"));

		// Row 1 is now "fay 2", below "gus 4". Item 1 copies its text.
		choose(conversation, 1, 1);
		ClipboardManager clip = (ClipboardManager) conversation.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("fay 2", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting "fay 2" leaves five of six rows, with "gus 4" then "gus 3" on top. The service
		// keeps only "fay 1" as sent by fay.
		choose(conversation, 1, 0);
		assertEquals(conversation.getString(R.string.delete_directmessage_success), ShadowToast.getTextOfLatestToast());
		rows = shown(conversation);
		assertEquals(5, rows.size());
		assertTrue(says(rows.get(0), "gus", "gus 4") && says(rows.get(1), "gus", "gus 3"));
		assertEquals(List.of("fay 1"), onService("fay", true));

		// Item 2 removes the whole conversation. Only hal's message stays in fay's received list,
		// and nothing she sent remains.
		choose(conversation, 0, 2);
		assertTrue(shown(conversation).isEmpty());
		assertEquals(List.of("hal to fay"), onService("fay", false));
		assertTrue(onService("fay", true).isEmpty());
	}

	@Test
	public void deletingTheLastMessageEmptiesTheConversation() throws Exception {
		send("gus", "fay", "gus 1");
		Activity conversation = AppDriver.start(conversationIntent());
		choose(conversation, 0, 0);
		assertTrue(shown(conversation).isEmpty());
	}

	@Test
	public void moreBringsOlderMessagesUntilTheEnd() throws Exception {
		// Twenty-five messages, m0 to m24, sent in order so m24 is newest.
		String[] texts = new String[25];
		for (int i = 0; i < 25; i++)
			texts[i] = "m" + i;
		send("gus", "fay", texts);
		Activity conversation = AppDriver.start(conversationIntent());
		ListView list = conversation.findViewById(R.id.direct_message_dialog_list);
		// The first page holds 20 rows, m24 down to m5. The footer must add the five older ones,
		// ending at m0, and a further click adds none.
		assertEquals(20, shown(conversation).size());
		assertTrue(says(shown(conversation).get(19), "gus", "m5"));
		JobsC.footer(list).performClick();
		AppDriver.idle(100);
		List<String> rows = shown(conversation);
		assertEquals(25, rows.size());
		assertTrue(says(rows.get(24), "gus", "m0"));
		JobsC.footer(list).performClick();
		AppDriver.idle(100);
		assertEquals(25, shown(conversation).size());
	}

	@Test
	public void sendWithoutNetworkSaysConnectionFail() throws Exception {
		send("gus", "fay", "gus 1");
		Activity conversation = AppDriver.start(conversationIntent());
		ConnectivityManager cm = (ConnectivityManager) conversation.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the send must fail without reaching gus and without adding a
		// row.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) conversation.findViewById(R.id.editmessage)).setText("lost");
		conversation.findViewById(R.id.sendmessage).performClick();
		AppDriver.idle(100);
		assertEquals(conversation.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(onService("gus", false).isEmpty());
		assertEquals(1, shown(conversation).size());
	}

	private static void chooseLargestFont(Activity from) {
		Activity settings = AppDriver.start(new Intent(from, MyWeiboSetting.class));
		// Clicks the view with id 0 inside setWord. FONT_LARGEST is used as the dialog item index,
		// and the positive button confirms the choice.
		settings.findViewById(R.id.setWord).findViewById(0).performClick();
		AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(fonts).clickOnItem(FontConfig.FONT_LARGEST);
		fonts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aConversationOpensInTheFontChosenBefore() throws Exception {
		send("gus", "fay", "gus 1");
		Intent intent = conversationIntent();
		// The font is set after the intent is taken but before the conversation starts, so the
		// size must be picked up at creation.
		chooseLargestFont(Robolectric.buildActivity(Activity.class).setup().get());
		Activity conversation = AppDriver.start(intent);
		float size = ((TextView) JobsC.rows((ListView) conversation.findViewById(R.id.direct_message_dialog_list), 0).get(0)
				.findViewById(R.id.screen_name)).getTextSize();
		// The expected size is the screen name value plus 4, in sp, scaled to pixels by
		// scaledDensity.
		assertEquals((FontConfig.Font_User_Screen_Name_Value + 4) * conversation.getResources().getDisplayMetrics().scaledDensity,
				size, 0.01);
	}

	@Test
	public void fontChosenInSettingsReachesTheOpenConversation() throws Exception {
		send("gus", "fay", "gus 1");
		// The controller lets the test pause and resume the same conversation around the settings
		// change.
		ActivityController<MyWeiboDirectMessageDialog> open = Robolectric.buildActivity(MyWeiboDirectMessageDialog.class,
				conversationIntent()).setup();
		float before = ((TextView) JobsC.rows((ListView) open.get().findViewById(R.id.direct_message_dialog_list), 0).get(0)
				.findViewById(R.id.screen_name)).getTextSize();
		// The font changes while the conversation is paused, so resume must apply it. The size
		// grows by 4 sp in pixels, whatever the starting size.
		open.pause();
		chooseLargestFont(open.get());
		open.resume();
		float after = ((TextView) JobsC.rows((ListView) open.get().findViewById(R.id.direct_message_dialog_list), 0).get(0)
				.findViewById(R.id.screen_name)).getTextSize();
		assertEquals(4 * open.get().getResources().getDisplayMetrics().scaledDensity, after - before, 0.01);
	}
}
