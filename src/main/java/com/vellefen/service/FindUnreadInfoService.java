package com.vellefen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboOnlineManager;

import weibo4j.Count;

/**
 * 定时查询当前账号的未读信息和首页新微博，更新主界面的提示并发通知
 */
public class FindUnreadInfoService extends Service {
	private static final int TIME_OF_FIND = 60 * 1000;
	private static final String SP_SETTING_NOTIFY = "sp_setting_notify";
	private static final int TAB_INFORMATION = 1;
	private static final int TAB_MATERIAL = 2;

	// 主线程的Handler，查询和界面更新都在主线程
	private Handler mHandler = new Handler();
	private Runnable findRunnable = new Runnable() {
		public void run() {
			findUnreadInfo();
			mHandler.postDelayed(this, TIME_OF_FIND);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mHandler.removeCallbacks(findRunnable);
		mHandler.post(findRunnable);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(findRunnable);
		super.onDestroy();
	}

	private void findUnreadInfo() {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		String token = WeiboOnlineManager.token;
		String tokenSecret = WeiboOnlineManager.tokenSecret;
		Count count = weiboOM.getUnreadInformation(token, tokenSecret);
		if (count != null) {
			MainActivity.countOfNewMentions = count.getMentions();
			MainActivity.countOfNewConments = count.getComments();
			MainActivity.countOfNewDM = count.getDm();
			MainActivity.countOfNewFollowers = count.getFollowers();
			SharedPreferences shared = getSharedPreferences(SP_SETTING_NOTIFY,
					Context.MODE_PRIVATE);
			MainActivity.sumOfNewMestions = notifyUnread(10002,
					MainActivity.countOfNewMentions, MainActivity.sumOfNewMestions,
					shared.getBoolean("isNotifiMetions", true), TAB_INFORMATION,
					"@" + getString(R.string.reference_me));
			MainActivity.sumOfNewComments = notifyUnread(10003,
					MainActivity.countOfNewConments, MainActivity.sumOfNewComments,
					shared.getBoolean("isNotifiComments", true), TAB_INFORMATION,
					getString(R.string.comment));
			MainActivity.sumOfNewDMs = notifyUnread(10004,
					MainActivity.countOfNewDM, MainActivity.sumOfNewDMs,
					shared.getBoolean("isNotifiDMs", true), TAB_INFORMATION,
					getString(R.string.secret_infor));
			MainActivity.sumOfNewFollows = notifyUnread(10005,
					MainActivity.countOfNewFollowers, MainActivity.sumOfNewFollows,
					shared.getBoolean("isNotifiFollows", true), TAB_MATERIAL,
					getString(R.string.material_fans));
		}
		// 首页最新微博id未知时先取得，否则查询此id之后有无新微博
		if (MainActivity.idOfLatestStatus == -1) {
			MainActivity.idOfLatestStatus = weiboOM.getLatestStatusId(token, tokenSecret);
		} else if (weiboOM.getLatestStatus(token, tokenSecret,
				MainActivity.idOfLatestStatus).size() > 0) {
			MainActivity.hasNewStatus = true;
		}
		MainActivity.showUnreladOnUI();
	}

	/**
	 * 未读数比已通知的多且该类通知打开时发通知，返回新的已通知数
	 */
	private long notifyUnread(int id, long count, long sum, boolean isNotify,
			int tab, String text) {
		if (isNotify && count > sum) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.CURRENT_TAB, tab);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			text = text + "(" + count + ")";
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.icon).setTicker(text)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(text).setContentIntent(contentIntent)
					.setAutoCancel(true).build();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);
		}
		return count;
	}
}
