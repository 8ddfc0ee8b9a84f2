package com.vellefen.jobs;

import static com.vellefen.AppDriver.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.activity.More;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.activity.MyWeiboInformation;
import com.vellefen.activity.MyWeiboMaterial;
import com.vellefen.service.FindUnreadInfoService;
import com.vellefen.view.SettingLinearLayoutView;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import weibo4j.Status;
import weibo4j.User;

/** J5 the tab host, J6 unread polling. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndUnreadTest {

	@Test
	public void fourTabsShowTheirTitlesSwitchRefreshOnReTapAndExitClosesTheHost() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("hal@example.com", "pw", true);
		Class<?>[] children = { MyWeiboIndex.class, MyWeiboInformation.class, MyWeiboMaterial.class, More.class };
		int[] titles = { R.id.index_title_text, R.id.infor_title_left_text, R.id.matirial_more_title_center_text, R.id.title };
		View tabTitle = main.findViewById(R.id.tabtitle);
		assertEquals(4, main.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			main.getTabWidget().getChildTabViewAt(i).performClick();
			AppDriver.idle(100);
			assertTrue(children[i].isInstance(main.getCurrentActivity()));
			assertNotNull(tabTitle.findViewById(titles[i]));
			// BACK (pressed and let go) on each tab asks first; cancelled, the app stays open
			main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertFalse(main.isFinishing());
		}

		main.getTabWidget().getChildTabViewAt(0).performClick();
		WeiboOnlineManager.getInstance().updateStatus("just now");
		main.getTabWidget().getChildTabViewAt(0).performClick();
		AppDriver.idle(100);
		assertEquals("just now", AccountsTest.timeline(main).get(0));

		main.getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void anotherAccountsActionsShowAsBadgesAndNotificationsUntilRead() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("ida@example.com", "pw", true);
		WeiboOnlineManager.getInstance().updateStatus("ida's first");
		ServiceController<FindUnreadInfoService> service = startedService();
		AppDriver.idle(100);
		switchOffDmNotifications(main);

		User ida = WeiboOnlineManager.myselfUser;
		Status first = WeiboOnlineManager.getInstance().getUserTimeLine().get(0);
		as("jon@example.com", () -> {
			WeiboOnlineManager wom = WeiboOnlineManager.getInstance();
			wom.updateStatus("hello @ida");
			wom.updateComment("nice", String.valueOf(first.getId()));
			wom.createFriendship(String.valueOf(ida.getId()));
			wom.sendDirectMessage(String.valueOf(ida.getId()), "psst");
		});
		WeiboOnlineManager.getInstance().createFriendship(String.valueOf(WeiboOnlineManager.getInstance().showUser("jon").getId()));
		AppDriver.idle(61000);

		TextView messages = main.findViewById(R.id.unreadMessage), followers = main.findViewById(R.id.unreadInfo);
		View newStatus = main.findViewById(R.id.newStatus);
		assertEquals(View.VISIBLE, newStatus.getVisibility());
		assertEquals("3", messages.getText().toString());
		assertEquals("1", followers.getText().toString());
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		for (int id : new int[] { 10002, 10003, 10005 })
			assertNotNull("notification " + id, notifications.getNotification(id));
		assertNull(notifications.getNotification(10004));
		Notification mention = notifications.getNotification(10002);
		Intent opens = Shadows.shadowOf(mention.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// read @me, comments and messages on the messages tab, the profile tab (new followers) and home
		main.getTabWidget().getChildTabViewAt(1).performClick();
		AppDriver.idle(100);
		View title = main.findViewById(R.id.tabtitle);
		title.findViewById(R.id.infor_title_center_text).performClick();
		AppDriver.idle(100);
		title.findViewById(R.id.infor_title_right_text).performClick();
		AppDriver.idle(100);
		main.getTabWidget().getChildTabViewAt(2).performClick();
		AppDriver.idle(100);
		main.getTabWidget().getChildTabViewAt(0).performClick();
		AppDriver.idle(61000);
		assertEquals(View.GONE, newStatus.getVisibility());
		assertEquals(View.GONE, messages.getVisibility());
		assertEquals(View.GONE, followers.getVisibility());
		assertNull(notifications.getNotification(10002));
		service.destroy();
	}

	@Test
	public void switchingAccountStopsTheOldPolling() throws Exception {
		MainActivity main = (MainActivity) AppDriver.signIn("kim@example.com", "pw", true);
		ServiceController<FindUnreadInfoService> polling = startedService();
		Activity accounts = AccountsTest.openAccounts(main);
		accounts.findViewById(R.id.add_account).performClick();
		main = (MainActivity) AppDriver.signInOn(AppDriver.follow(accounts), "lee@example.com", "pw", true);
		stopped(polling);
		polling = startedService();

		accounts = AccountsTest.openAccounts(main);
		ListView list = accounts.findViewById(R.id.my_account_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		main = (MainActivity) AppDriver.follow(accounts);
		assertEquals("kim", WeiboOnlineManager.myselfUser.getScreenName());
		stopped(polling);
		as("lee@example.com", () -> WeiboOnlineManager.getInstance().updateStatus("hi @kim"));
		AppDriver.idle(61000);
		TextView badge = main.findViewById(R.id.unreadMessage);
		assertEquals(View.GONE, badge.getVisibility());

		polling = startedService();
		AppDriver.idle(100);
		assertEquals("1", badge.getText().toString());
		polling.destroy();
	}

	/** The app asked to stop the service: the host destroys it. */
	private static void stopped(ServiceController<FindUnreadInfoService> service) {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(FindUnreadInfoService.class.getName(), intent.getComponent().getClassName());
		service.destroy();
	}

	/** The host starts the service MainActivity asked for. */
	private static ServiceController<FindUnreadInfoService> startedService() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FindUnreadInfoService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(FindUnreadInfoService.class, intent).create().startCommand(0, 1);
	}

	/** More → settings → notifications: untick direct messages. */
	private static void switchOffDmNotifications(MainActivity main) {
		Activity setting = MoreJobs.open(MoreJobs.tab(main, 3), 1, 1);
		((SettingLinearLayoutView) setting.findViewById(R.id.setSound)).findViewById(1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.idle(100);
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(2), 2, 2);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		setting.finish();
	}
}
