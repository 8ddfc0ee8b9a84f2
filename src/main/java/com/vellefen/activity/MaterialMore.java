/*
 * Hosts a row of tab pages, each an activity started from an Intent carrying the same userID and
 * user extras, and turns a disabled seek bar's thumb into a marker that slides under the selected
 * tab title. onCreate styles the views from Theme and calls InitUI, which builds four tabs
 * (useridflag 0) or three (useridflag 1) and places the thumb on the start page. onCreate then
 * installs the tab listener and mHandler. Each tab change computes longDis, the signed step count
 * from the thumb's current progress to that tab's entry in baseLs, and starts a looperThread that
 * sends one-step messages to mHandler on the UI thread. longDis and mThread are shared by the UI
 * and worker threads and are only read or written while holding the activity's lock.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.vellefen.R;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboOnlineManager;

import weibo4j.User;

public class MaterialMore extends TabActivity {
	private static final int TAB_FOCUS = 0;
	private static final int TAB_FANS = 1;
	private static final int TAB_STORE = 2;
	// 个人详细资料
	private static final int TAB_DETAIL = 3;

	// 个人详细资料(针对他人信息)
	private static final int TAB_DETAIL_TWO = 2;

	/**
	 * Message code that makes mHandler lower the seek bar progress by one; it is sent while
	 * longDis is positive.
	 */
	private static final int DOF = 0;

	/**
	 * Message code sent on the last step of a slide; mHandler disables the bar on receiving it.
	 */
	private static final int DOS = 2;

	/**
	 * Message code that makes mHandler raise the progress by one; it is sent while longDis is
	 * negative.
	 */
	private static final int DOB = 1;

	/**
	 * Sizes baseLs and bounds the tab-adding loop in the four-tab layout.
	 */
	private static final int TAB_NUMBER = 4;

	/**
	 * Cleared in onCreate and set to true when the screen is left through the back key or the back
	 * button.
	 */
	public static boolean unMaterialMoreAsyncClass = false;

	/**
	 * Signed steps left in the current slide. Positive moves the thumb to lower progress and
	 * negative to higher; onTabChanged writes it and looperThread counts it toward zero.
	 */
	private int longDis;
	Drawable seekbarDrawableTemp = null;

	private TabHost mTabHost;
	private TextView tabTextView1, tabTextView2, tabTextView4;
	private TextView tabTextView3;
	private TextView storeTextView;
	private ImageButton goBack;
	private ImageView goBackHover;
	SeekBar seek;
	/**
	 * Seek bar progress under each tab title, indexed by tab and filled in InitUI.
	 */
	private int[] baseLs = new int[TAB_NUMBER];
	Handler mHandler;
	/**
	 * The one slide thread allowed to step; assigning a new thread makes any older looperThread
	 * stop at its next check.
	 */
	Thread mThread;

	/**
	 * Registered with SettingNotifier in onCreate and removed in onDestroy; it forwards each
	 * update to doActivitySettingChange.
	 */
	SettingChangeListener onSettingChangeListener = new SettingChangeListener() {

		@Override
		public void onSettingChange(UpdateType updateType) {

			doActivitySettingChange(updateType);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Theme theme = new Theme(this);
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.material_more_info);

		unMaterialMoreAsyncClass = false;

		// 设置主题通知
		SettingNotifier.getInstance().addOnSettingChangeListener(
				onSettingChangeListener);

		RelativeLayout.LayoutParams mLP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout rlBottom = (RelativeLayout) this
				.findViewById(R.id.bottom_layout);
		rlBottom.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.panle_background));
		rlBottom.setLayoutParams(mLP);

		RelativeLayout rlMask = (RelativeLayout) this.findViewById(R.id.mask);
		rlMask.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_4));

		goBack = (ImageButton) this.findViewById(R.id.goBack);
		this.tabTextView1 = (TextView) findViewById(R.id.view1);
		this.tabTextView2 = (TextView) findViewById(R.id.view2);
		this.tabTextView3 = (TextView) findViewById(R.id.view3);
		this.tabTextView4 = (TextView) findViewById(R.id.view4);
		this.tabTextView1.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView1.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView2.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView2.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView3.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView3.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView4.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView4.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		goBackHover = (ImageView) this.findViewById(R.id.goBackHover);
		goBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_back));
		goBack.setOnClickListener(goBackListener);
		goBack.setOnTouchListener(goBackTouchListener);

		seek = (SeekBar) this.findViewById(R.id.seek);
		// A transparent background leaves only the themed thumb visible, so the bar shows as a
		// sliding marker with no track.
		seek.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// 设置滑块
		seekbarDrawableTemp = theme
				.getDrawableFromIdentifier(R.drawable.message_top_tab_arrow);
		seek.setThumb(seekbarDrawableTemp);
		// The bar is a position indicator only. It is enabled while a slide runs and disabled
		// again by message code DOS.
		seek.setEnabled(false);
		// This is the same view as tabTextView3. InitUI hides it in the three-tab layout, and
		// later code tests its visibility to decide which title belongs to tab index 2.
		storeTextView = (TextView) this.findViewById(R.id.view3);
		// InitUI reads seek and storeTextView, so both must be looked up before this call.
		InitUI();

		// Read from the launching intent's extras; when it is nonzero, the unread counter is reset
		// through WeiboOnlineManager.
		int countOfNewFollowers = this.getIntent().getExtras()
				.getInt("countOfNewFensi");
		if (countOfNewFollowers != 0) {
			WeiboOnlineManager.getInstance().ResetUnreadInformation(4);
		}
		// The listener is set after InitUI, so the initial setCurrentTab there starts no slide;
		// that path places the thumb directly instead.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				Theme theme = new Theme(MaterialMore.this);
				// Replacing mThread and rewriting longDis under the activity lock means a running
				// looperThread sees its replacement before taking another step, so two threads
				// never count down the same distance.
				synchronized (MaterialMore.this) {
				switch (mTabHost.getCurrentTab()) {
				case TAB_FOCUS: {
					// Clears every title first so that only the one set below stays highlighted.
					titleTopColor();
					tabTextView1.setTextColor(theme
							.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
					tabTextView1.setShadowLayer(
							0.3f,
							0.0f,
							1f,
							theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));

					seek.setEnabled(true);
					int valueNow = seek.getProgress();
					// There is no adjustment here. From 58 the distance is 19, and the thread
					// sends 18 left steps, leaving the thumb at 40.
					longDis = valueNow - baseLs[0];
					mThread = new looperThread();
					mThread.start();
					break;
				}
				case TAB_FANS: {
					titleTopColor();
					tabTextView2.setTextColor(theme
							.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
					tabTextView2.setShadowLayer(
							0.3f,
							0.0f,
							1f,
							theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));

					seek.setEnabled(true);
					int valueNow = seek.getProgress();
					longDis = valueNow - baseLs[1];
					// Adds two only when sliding left, so both directions stop at the same spot.
					// From 39 the distance is -19, and 18 right steps give 57; from 92 it is 34 +
					// 2 = 36, and 35 left steps also give 57.
					if (longDis > 0) {
						longDis = longDis + 2;
					}
					mThread = new looperThread();
					mThread.start();
					break;
				}
				case TAB_STORE: {
					titleTopColor();
					// In the three-tab layout view3 is hidden, so the title for index 2 is view4.
					TextView selectedView = storeTextView.getVisibility() == View.GONE ? tabTextView4
							: tabTextView3;
					selectedView.setTextColor(theme
							.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
					selectedView.setShadowLayer(
							0.3f,
							0.0f,
							1f,
							theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));

					seek.setEnabled(true);
					int valueNow = seek.getProgress();
					// Same correction as the tab before, with base 75. From 58 the distance is
					// -17, and 16 right steps give 74; from 92 it is 17 + 2 = 19, and 18 left
					// steps also give 74.
					longDis = valueNow - baseLs[2];
					if (longDis > 0) {
						longDis = longDis + 2;
					}
					mThread = new looperThread();
					mThread.start();
					break;
				}
				case TAB_DETAIL: {
					titleTopColor();
					tabTextView4.setTextColor(theme
							.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
					tabTextView4.setShadowLayer(
							0.3f,
							0.0f,
							1f,
							theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));

					seek.setEnabled(true);
					int valueNow = seek.getProgress();
					// No adjustment, since this base is the highest and slides into it only move
					// right. From 39 the distance is -53, and 52 steps end at 91.
					longDis = valueNow - baseLs[TAB_DETAIL];
					mThread = new looperThread();
					mThread.start();
					break;
				}

				}
				}
			}

		});

		// Assigned before onCreate returns, so it exists before a user's tab change starts a
		// thread; it applies each step message on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Message codes: DOF moves the bar one step left, DOB moves it one step right, DOS
				// ends a slide and disables the bar again.
				switch (msg.what) {
				case DOF:
					int b = seek.getProgress();
					b--;
					seek.setProgress(b);
					break;
				case DOB:
					int f = seek.getProgress();
					f++;
					seek.setProgress(f);
					break;
				case DOS:
					seek.setEnabled(false);
				}
				super.handleMessage(msg);
			};
		};

	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		SettingNotifier.getInstance().deleteObserver(onSettingChangeListener);
	}

	public void onBackPressed() {
		super.onBackPressed();
		unMaterialMoreAsyncClass = true;
		finish();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Switches the window surface to 32-bit RGBX once it is attached.
		window.setFormat(PixelFormat.RGBX_8888);
	}

	/**
	 * 初始化界面及信息
	 */
	private void InitUI() {
		mTabHost = getTabHost();
		// Defaults used when the intent has no extras: four-tab layout, empty userID, page 0 and
		// no user.
		int useridFlag = 0;
		String userID = "";
		int page = 0;
		User user = null;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			useridFlag = bundle.getInt("useridflag", 0);
			userID = bundle.getString("userid");
			// page is 1-based and becomes a tab index as page - 1 below.
			page = bundle.getInt("page", 1);
			user = (User) bundle.get("user");
		}
		if (useridFlag == 0) {
			storeTextView.setVisibility(View.VISIBLE);
			Intent[] intents = new Intent[4];
			intents[0] = new Intent(this, MaterialFocus.class);
			intents[0].putExtra("userID", userID);
			intents[0].putExtra("user", user);

			intents[1] = new Intent(this, MaterialFans.class);
			intents[1].putExtra("userID", userID);
			intents[1].putExtra("user", user);

			intents[2] = new Intent(this, MaterialStore.class);
			intents[2].putExtra("userID", userID);
			intents[2].putExtra("user", user);

			intents[3] = new Intent(this, MaterialDetial.class);
			intents[3].putExtra("userID", userID);
			intents[3].putExtra("user", user);

			for (int i = 0; i < TAB_NUMBER; i++) {
				// Each indicator is a blank View; the visible titles are the TextViews view1 to
				// view4 from the layout.
				View iv = new View(getApplicationContext());
				mTabHost.addTab(mTabHost.newTabSpec(("tab" + i))
						.setIndicator(iv).setContent(intents[i]));
			}
		} else if (useridFlag == 1) {
			storeTextView.setVisibility(View.GONE);
			// Left padding, in pixels, shifts the three remaining tabs.
			mTabHost.getTabWidget().setPadding(55, 0, 0, 0);
			Intent[] intents = new Intent[3];
			intents[0] = new Intent(this, MaterialFocus.class);
			intents[0].putExtra("userID", userID);
			intents[0].putExtra("user", user);

			intents[1] = new Intent(this, MaterialFans.class);
			intents[1].putExtra("userID", userID);
			intents[1].putExtra("user", user);

			intents[2] = new Intent(this, MaterialDetial.class);
			intents[2].putExtra("userID", userID);
			intents[2].putExtra("user", user);
			View iv0 = new View(getApplicationContext());
			View iv2 = new View(getApplicationContext());
			View iv3 = new View(getApplicationContext());
			mTabHost.addTab(((mTabHost.newTabSpec("tab0")).setIndicator(iv0))
					.setContent(intents[0]));
			mTabHost.addTab(((mTabHost.newTabSpec("tab1")).setIndicator(iv2))
					.setContent(intents[1]));
			mTabHost.addTab(((mTabHost.newTabSpec("tab2")).setIndicator(iv3))
					.setContent(intents[2]));
		}

		// Runs after all tabs are added, so every child loses its default background and gets
		// firstTouchEvent for a press highlight.
		TabWidget mTabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View v = mTabWidget.getChildAt(i);
			v.setBackgroundColor(Color.TRANSPARENT);
			v.setOnTouchListener(firstTouchEvent);
		}

		Theme theme = new Theme(this);
		// Highlights the start tab's title the way onTabChanged would, because the listener is not
		// yet installed.
		switch (page - 1) {
		case TAB_FOCUS:
			tabTextView1.setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
			tabTextView1.setShadowLayer(
					0.3f,
					0.0f,
					1f,
					theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			break;
		case TAB_FANS:
			tabTextView2.setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
			tabTextView2.setShadowLayer(
					0.3f,
					0.0f,
					1f,
					theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			break;
		case TAB_STORE:
			TextView selectedView = storeTextView.getVisibility() == View.GONE ? tabTextView4
					: tabTextView3;
			selectedView.setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
			selectedView.setShadowLayer(
					0.3f,
					0.0f,
					1f,
					theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			break;
		case TAB_DETAIL:
			tabTextView4.setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
			tabTextView4.setShadowLayer(
					0.3f,
					0.0f,
					1f,
					theme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			break;
		}

		// The thumb positions depend on whether user equals WeiboOnlineManager.myselfUser. That
		// case sets four entries from 39 to 92; otherwise only the first three are set, to 58, 75
		// and 92.
		if (user.equals(WeiboOnlineManager.myselfUser)) {
            baseLs[0] = 39;
            baseLs[1] = 58;
            baseLs[2] = 75;
            baseLs[3] = 92;
        } else {
            baseLs[0] = 58;
            baseLs[1] = 75;
            baseLs[2] = 92;
		}
		// The thumb starts exactly on the base position, while later slides stop one step short of
		// their target, as traced in looperThread.
		seek.setProgress(baseLs[page - 1]);
		mTabHost.setCurrentTab(page - 1);
	}

	/**
	 * Resets every tab title to the unselected colour and shadow.
	 */
	private void titleTopColor() {
		Theme theme = new Theme(this);
		this.tabTextView1.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView1.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView2.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView2.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView3.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView3.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		this.tabTextView4.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_TopTab_color));
		this.tabTextView4.setShadowLayer(0.3f, 0.0f, 1f,
				theme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));

	}

	OnClickListener goBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unMaterialMoreAsyncClass = true;
			// Returns the launching intent itself as result data, with RESULT_CANCELED.
			MaterialMore.this.setResult(Activity.RESULT_CANCELED,
					MaterialMore.this.getIntent());
			MaterialMore.this.finish();
		}
	};
	OnTouchListener goBackTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			// Returning false leaves the event unconsumed, so goBackListener still receives the
			// click.
			return false;
		}
	};

	OnTouchListener firstTouchEvent = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Zero is fully transparent, matching the background set in InitUI.
				v.setBackgroundColor(0);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.button_and_hometab_hover);
			}
			// Not consuming the touch lets the tab widget still switch tabs.
			return false;
		}
	};

	private void doActivitySettingChange(
			final SettingChangeListener.UpdateType updateType) {
		if (updateType == SettingChangeListener.UpdateType.ALL)
			return;
	}

	/**
	 * Runs on a worker thread and slides the seek bar one step toward the selected tab every 3 ms.
	 * The bar itself is only changed through mHandler on the UI thread. The loop ends when a newer
	 * slide thread replaces this one, or when interrupt() sets this thread's own interrupt flag,
	 * which makes the next Thread.sleep throw; the catch then ends run().
	 */
	class looperThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (true) {
					// Sleeping first paces the slide at one step per 3 ms. Once interrupt() has
					// run, this call is also where the loop ends.
					Thread.sleep(3);
					synchronized (MaterialMore.this) {
					// An older thread finds itself replaced here and stops without sending
					// anything, so only the newest thread sends DOS.
					if (mThread != this) {
						break;
					}
					Message m = new Message();
					if (longDis > 0) {
						m.what = DOF;
						longDis--;
					} else if (longDis < 0) {
						m.what = DOB;
						longDis++;
					}
					// The step that brings longDis to zero sends code DOS instead of a move, so the
					// bar moves one step fewer than the starting distance. For example, going from
					// 75 to tab 1 (base 58) gives 17 + 2 = 19, so 18 decrements end at 57. If
					// longDis starts at zero, only code DOS is sent.
					if (longDis == 0) {
						this.interrupt();
						m.what = DOS;
					}
					// Posted to the UI thread, where mHandler applies it; this worker never
					// touches the seek bar.
					mHandler.sendMessage(m);
					}
				}

			} catch (Exception e) {
				// A finished slide also lands here through the InterruptedException from sleep, so
				// a stack trace is printed each time.
				e.printStackTrace();
			}

		}

	}

}
