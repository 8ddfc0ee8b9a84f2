package com.vellefen.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.service.FindUnreadInfoService;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboOnlineManager;

public class MainActivity extends TabActivity {
	private static final int TAB_INDEX = 0;
	private static final int TAB_INFORMATION = 1;
	private static final int TAB_MATERIAL = 2;
	private static final int TAB_NUMBER = 4;
	private static final String TAB_REFRESH_DATA = "tab_refresh_data";
	private static final String COUNT_OF_NEW_FOLLOWERS = "COUNT_OF_NEW_FOLLOWERS";
	// 通知打开主界面时要显示的tab
	public static final String CURRENT_TAB = "current_tab";

	// 退出确认后为true，各tab页的异步加载结果随之作废
	public static boolean unMainActivityAsyncClass = false;
	// 已通知过的未读数
	public static long sumOfNewMestions = 0;
	public static long sumOfNewComments = 0;
	public static long sumOfNewDMs = 0;
	public static long sumOfNewFollows = 0;
	// 服务上的未读数
	public static long countOfNewMentions = 0;
	public static long countOfNewConments = 0;
	public static long countOfNewDM = 0;
	public static long countOfNewFollowers = 0;
	// 首页最新一条微博的id，-1为未知
	public static long idOfLatestStatus = -1;
	public static boolean hasNewStatus = false;
	// 上述数据所属的账号，换账号时置null
	public static String tempEmail = null;

	private static MainActivity mainActivity = null;
	private static int tabRefreshData = 0;

	private TabHost mTabHost;
	private Intent[] intents = new Intent[TAB_NUMBER];
	private TextView[] tabTextViews = new TextView[TAB_NUMBER];
	private TextView newStatus;
	private TextView unreadMessage;
	private TextView unreadInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Theme theme = new Theme(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		unMainActivityAsyncClass = false;
		// 换了账号则清空上个账号的未读信息
		if (tempEmail == null || !tempEmail.equals(WeiboOnlineManager.email)) {
			tempEmail = WeiboOnlineManager.email;
			countOfNewMentions = 0;
			countOfNewConments = 0;
			countOfNewDM = 0;
			countOfNewFollowers = 0;
			idOfLatestStatus = -1;
			hasNewStatus = false;
		}

		RelativeLayout tabTitle = (RelativeLayout) findViewById(R.id.tabtitle);
		tabTitle.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_4));
		RelativeLayout bottomBackground = (RelativeLayout) findViewById(R.id.bottombackground);
		bottomBackground.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_4));
		newStatus = (TextView) findViewById(R.id.newStatus);
		unreadMessage = (TextView) findViewById(R.id.unreadMessage);
		unreadInfo = (TextView) findViewById(R.id.unreadInfo);
		TextView[] badges = { newStatus, unreadMessage, unreadInfo };
		for (TextView badge : badges) {
			badge.setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_Notice_color));
			badge.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.home_tab_number_notify));
		}
		mainActivity = this;

		InitTabs();
		mTabHost.setCurrentTab(getIntent().getIntExtra(CURRENT_TAB, TAB_INDEX));
		showUnreladOnUI();

		startService(new Intent(this, FindUnreadInfoService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从通知或其他页面的“返回首页”进入
		int index = intent.getIntExtra(CURRENT_TAB, TAB_INDEX);
		askForRefresh(index);
		mTabHost.setCurrentTab(index);
		if (index == TAB_INDEX && hasNewStatus
				&& getCurrentActivity() instanceof MyWeiboIndex) {
			((MyWeiboIndex) getCurrentActivity()).LoadDataForNotification();
		}
	}

	@Override
	protected void onDestroy() {
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}

	private void InitTabs() {
		mTabHost = getTabHost();
		Theme theme = new Theme(this);
		Class<?>[] classes = { MyWeiboIndex.class, MyWeiboInformation.class,
				MyWeiboMaterial.class, More.class };
		String[] titles = { getString(R.string.my_weibo_index), "信息",
				getString(R.string.material_detial_short),
				getString(R.string.my_weibo_more) };
		for (int i = 0; i < TAB_NUMBER; i++) {
			intents[i] = new Intent(this, classes[i]);
			intents[i].putExtra(TAB_REFRESH_DATA, tabRefreshData);
			intents[i].putExtra(COUNT_OF_NEW_FOLLOWERS, countOfNewFollowers);
			tabTextViews[i] = new TextView(this);
			tabTextViews[i].setText(titles[i]);
			tabTextViews[i].setGravity(Gravity.CENTER);
			tabTextViews[i].setTextColor(theme
					.getColorFromIdentifier(R.string.Mask_TopTab_color));
			mTabHost.addTab(mTabHost.newTabSpec("tab" + i)
					.setIndicator(tabTextViews[i]).setContent(intents[i]));
			// addTab给标签设了点击监听，这里换成自己的，以便识别再次点击当前tab
			final int index = i;
			tabTextViews[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mTabHost.getCurrentTab() == index) {
						tabRefresh();
					} else {
						askForRefresh(index);
						mTabHost.setCurrentTab(index);
						if (index == TAB_INDEX && hasNewStatus
								&& getCurrentActivity() instanceof MyWeiboIndex) {
							((MyWeiboIndex) getCurrentActivity()).tabClick();
						}
					}
				}
			});
		}
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				showSelectedTab();
			}
		});
		showSelectedTab();
	}

	/**
	 * 再次点击当前tab时刷新该页
	 */
	private void tabRefresh() {
		Activity current = getCurrentActivity();
		if (current instanceof MyWeiboIndex) {
			((MyWeiboIndex) current).tabRefresh(hasNewStatus);
		} else if (current instanceof MyWeiboInformation) {
			((MyWeiboInformation) current).tabRefresh();
		} else if (current instanceof MyWeiboMaterial) {
			((MyWeiboMaterial) current).tabRefresh();
		}
	}

	/**
	 * 有未读信息时改变tab_refresh_data，该tab页在onResume时刷新
	 */
	private void askForRefresh(int index) {
		if ((index == TAB_INFORMATION && countOfNewMentions + countOfNewConments + countOfNewDM > 0)
				|| (index == TAB_MATERIAL && countOfNewFollowers > 0)) {
			tabRefreshData++;
			intents[index].putExtra(TAB_REFRESH_DATA, tabRefreshData);
			intents[index].putExtra(COUNT_OF_NEW_FOLLOWERS, countOfNewFollowers);
		}
	}

	private void showSelectedTab() {
		Theme theme = new Theme(this);
		for (int i = 0; i < TAB_NUMBER; i++) {
			if (i == mTabHost.getCurrentTab()) {
				tabTextViews[i].setTextColor(theme
						.getColorFromIdentifier(R.string.Mask_TopTab_Selected_color));
				tabTextViews[i].setBackgroundResource(R.drawable.button_and_hometab_hover);
			} else {
				tabTextViews[i].setTextColor(theme
						.getColorFromIdentifier(R.string.Mask_TopTab_color));
				tabTextViews[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * 重画tab上的未读提示
	 */
	public static void showUnreladOnUI() {
		if (mainActivity == null) {
			return;
		}
		mainActivity.newStatus.setVisibility(hasNewStatus ? View.VISIBLE : View.GONE);
		showCount(mainActivity.unreadMessage, countOfNewMentions + countOfNewConments + countOfNewDM);
		showCount(mainActivity.unreadInfo, countOfNewFollowers);
	}

	private static void showCount(TextView textView, long count) {
		if (count > 0) {
			textView.setText(String.valueOf(count));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
