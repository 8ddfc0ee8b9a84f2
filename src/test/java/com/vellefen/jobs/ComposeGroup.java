package com.vellefen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.view.ImageCutView;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import weibo4j.Status;
import weibo4j.User;
import weibo4j.http.AccessToken;

/** Steps shared by the compose, mention picker and drafts tests. */
final class ComposeGroup {

	private ComposeGroup() {
	}

	/** Signs in from the launcher. */
	static MainActivity signIn(String login) throws Exception {
		return (MainActivity) AppDriver.signIn(login, "pw", false);
	}

	/** Opens compose with the home tab's compose button. */
	static Activity compose(MainActivity main) {
		main.getTabHost().setCurrentTab(0);
		Activity home = main.getCurrentActivity();
		main.findViewById(R.id.index_title_left_image).performClick();
		return AppDriver.follow(home);
	}

	static Activity compose(String login) throws Exception {
		return compose(signIn(login));
	}

	/** Another account, registered on the service by its first sign-in. */
	static User register(String login) {
		WeiboOnlineManager wom = WeiboOnlineManager.getInstance();
		AccessToken t = wom.requsetAccessToken(login, "pw");
		return wom.verifyCredentials(t.getToken(), t.getTokenSecret());
	}

	/** Types the text into compose as the keyboard does: at the cursor, which stays after it. */
	static void type(Activity compose, String text) {
		EditText e = (EditText) compose.findViewById(R.id.editContent);
		e.requestFocus();
		Shadows.shadowOf(compose).setCurrentFocus(e);
		e.getText().replace(e.getSelectionStart(), e.getSelectionEnd(), text);
	}

	static String text(Activity compose) {
		return ((EditText) compose.findViewById(R.id.editContent)).getText().toString();
	}

	/** The names a user list shows, as its adapter binds them. */
	static List<String> names(ListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, list).findViewById(R.id.UserName)).getText().toString());
		return names;
	}

	/** The list's footer, scrolled into view. */
	static View footer(ListView list) {
		list.setSelection(list.getCount() - 1);
		AppDriver.idle(50);
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** The row of a user list that shows the name, laid out on the screen. */
	static View row(ListView list, String name) {
		AppDriver.idle(50);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.UserName);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError(name + " not in " + names(list));
	}

	/** Starts the screen that {@code from} asked for with startActivityForResult. */
	static Activity startForResult(Activity from) {
		return AppDriver.start(Shadows.shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Hands the result of {@code child} back to {@code from}, as the platform does when it finishes. */
	static void returnResult(Activity from, Activity child) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(from).receiveResult(i, Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
	}

	/** Taps compose's camera button; the host's camera takes a w x h photo and hands it back. The camera's intent. */
	static Intent shoot(Activity compose, int w, int h) throws Exception {
		compose.findViewById(R.id.first).performClick();
		Intent camera = Shadows.shadowOf(compose).getNextStartedActivityForResult().intent;
		AppDriver.shoot(camera, w, h);
		Shadows.shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}

	/** Turns compose's picture a quarter clockwise. */
	static void turn(Activity compose) throws InterruptedException {
		AppDriver.nextSecond();
		compose.findViewById(R.id.showPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xuanzhuan).performClick();
		Activity rotate = startForResult(compose);
		AppDriver.idle(50);
		rotate.findViewById(R.id.rotation_r).performClick();
		rotate.findViewById(R.id.btnSave).performClick();
		returnResult(compose, rotate);
	}

	/** Turns compose's picture a quarter clockwise, then crops it to the top left quarter of the turned picture. */
	static void turnAndCropTopLeft(Activity compose) throws InterruptedException {
		turn(compose);
		compose.findViewById(R.id.showPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.caijian).performClick();
		Activity cut = startForResult(compose);
		AppDriver.idle(50);
		ViewGroup root = (ViewGroup) ((ViewGroup) cut.findViewById(android.R.id.content)).getChildAt(0);
		ImageCutView frame = (ImageCutView) root.getChildAt(1);
		float x = (frame.startX + frame.endX) / 2, y = (frame.startY + frame.endY) / 2;
		float toX = x + frame.drawX - frame.startX, toY = y + frame.drawY - frame.startY;
		touch(frame, MotionEvent.ACTION_DOWN, x, y); // the frame (half the picture each way) dragged to the corner
		touch(frame, MotionEvent.ACTION_MOVE, toX, toY);
		touch(frame, MotionEvent.ACTION_UP, toX, toY);
		cut.findViewById(R.id.btnFinish).performClick();
		returnResult(compose, cut);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The picture of a status, as the service serves it. */
	static BufferedImage picture(Status s) throws Exception {
		return ImageIO.read(new URL(s.getOriginal_pic()));
	}
}
