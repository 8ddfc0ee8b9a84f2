/*
 * Searches the network for users matching a condition passed in the intent and lets the user pick
 * one to return to the caller. onCreate reads the condition and builds the themed header and list.
 * If a network connection is active it then starts AsyncClass, which runs the search in the
 * background and swaps the results into dataOfUsersList. RecentMentionsListAdapter renders that
 * list. It loads avatars from a cache or asynchronously by URL. Tapping a row returns the chosen
 * User under RETURNDATA. Back and cancel set a static flag so that a search finishing later leaves
 * the list untouched.
 */
package com.vellefen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.User;

public class NewWeiboMentionSearchNetWorkUser extends SettingBaseActivity {

	private ListView userListView;
	/**
	 * Backing list for the adapter; it starts empty and is replaced as a whole by the search
	 * result, and row clicks index into it.
	 */
	private List<User> dataOfUsersList = new ArrayList<User>();
	String condition = null;
	private RelativeLayout topLayout;

	private ImageButton goBack;
	private TextView settingTitle;
	private ImageView goBackHover;

	/**
	 * Extra key under which the selected User is returned to the caller.
	 */
	private static String RETURNDATA = "RETURNDATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is inflated before InitUI, whose findViewById calls depend on it.
		setContentView(R.layout.new_weibo_metion_search);
		// The flag is static, so it is reset here; otherwise a cancel in an earlier instance would
		// make this instance discard its results.
		unInnocentAsyncClass = false;

		Bundle bundleOfSettings = this.getIntent().getExtras();
		if (bundleOfSettings != null) {
			condition = bundleOfSettings
					.getString("secarchNetWorkUserCondition");
		}

		InitUI();
		// Started after InitUI so that rmAdapter exists when the search completes.
		jugeWetherNetwork();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Tells a still-running search to skip updating the list, and sets
		// NewWeiboMentions.ISFINISHNEWWEIBOMENTIONS to -1, the same as the cancel button.
		unInnocentAsyncClass = true;
		NewWeiboMentions.ISFINISHNEWWEIBOMENTIONS = -1;

		this.finish();
		return;
	}

	private void InitUI() {
		userListView = (ListView) findViewById(R.id.new_metion_search_list);

		Theme theme = new Theme(this);
		topLayout = (RelativeLayout) findViewById(R.id.mask);
		topLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_4));

		goBack = (ImageButton) findViewById(R.id.goBack);
		settingTitle = (TextView) findViewById(R.id.space2);
		goBackHover = (ImageView) findViewById(R.id.goBackHover);
		goBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_back));
		goBack.setOnTouchListener(goBackTouchEvent);
		goBack.setOnClickListener(cancelClickEvent);

		settingTitle.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_Title_color));
		settingTitle.setShadowLayer(0.3f, 0.0f, 1.0f,
				theme.getColorFromIdentifier(R.string.Mask_Title_shaow));

		rmAdapter = new RecentMentionsListAdapter(this.getApplicationContext());
		userListView.setAdapter(rmAdapter);
	}

	/**
	 * Asks the cache for the image by URL; if it arrives later, the callback finds the row's
	 * ImageView by its URL tag.
	 */
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context,
			String imageUrlKey, String fileName) {
		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context,
				imageUrlKey, new WeiboCacheImage.ImageCallback() {
					@Override
					public void imageLoader(Bitmap bitmap, String imageUrlKey) {

						// A recycled row carries a different URL tag, so a late bitmap lands only
						// on a view still showing that user.
						ImageView imageViewByTag = (ImageView) userListView
								.findViewWithTag(imageUrlKey);
						if (imageViewByTag != null) {
							if (bitmap != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					}
				}, fileName);

		return tempCacheBitmap;
	}

	// 返回键点击事件
	OnTouchListener goBackTouchEvent = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shows the hover overlay while the back button is pressed and clears it on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				goBackHover.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			// Returns false so the click listener still receives the tap.
			return false;
		}
	};

	// 取消按钮点击事件
	OnClickListener cancelClickEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			unInnocentAsyncClass = true;
			NewWeiboMentions.ISFINISHNEWWEIBOMENTIONS = -1;
			finish();
		}
	};

	OnClickListener listItemClickEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// getView stores each row's position as its view id, which is read back here to pick
			// the user.
			int index = v.getId();
			Intent intentToReturn = new Intent();
			intentToReturn.putExtra(RETURNDATA, (Serializable) dataOfUsersList
					.get(index));
			setResult(RESULT_OK, intentToReturn);
			finish();
		}
	};

	RecentMentionsListAdapter rmAdapter;

	public class RecentMentionsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		public Theme theme;
		private WeiboCacheImage userProfileCacheImage;

		public RecentMentionsListAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
			theme = new Theme(context);
			userProfileCacheImage = new WeiboCacheImage();
		}

		@Override
		public int getCount() {
			return dataOfUsersList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the User; click handling does not use it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// View-holder pattern: lookups run once per inflated row, and recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.new_weibo_mentions_list_item, null);

				holder = new ViewHolder();
				holder.recentMentionsListLayout = (RelativeLayout) convertView
						.findViewById(R.id.RecentMentionsListLayout);
				holder.userAvatar = (ImageView) convertView
						.findViewById(R.id.UserAvatar);
				holder.userName = (TextView) convertView
						.findViewById(R.id.UserName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text size is the base screen-name size plus the user's font adjustment, reapplied on
			// every bind.
			holder.userName
					.setTextSize(FontConfig.Font_User_Screen_Name_Value
							+ FontConfig.fontChangeValue);

			convertView.setId(position);
			convertView.setOnClickListener(listItemClickEvent);
			User user = dataOfUsersList.get(position);
			holder.userName.setText(user.getScreenName());
			// The URL tag is what urlImage's callback searches for, so it must be set before the
			// avatar load starts.
			holder.userAvatar.setTag(String.valueOf(user.getProfileImageURL()));

			// Tries the avatar already stored under the user's id first; only on a miss does it
			// fetch by URL, saving under the id as file name.
			Bitmap avatarBitmap = userProfileCacheImage.getBitmapStream(
					context, String.valueOf(user.getId()));
			if (avatarBitmap != null) {
				holder.userAvatar.setImageBitmap(avatarBitmap);
			} else {
				Bitmap cacheImage = urlImage(userProfileCacheImage, context,
						String.valueOf(user.getProfileImageURL()),
						String.valueOf(user.getId()));
				// The fetch has not finished yet, so the default avatar shows until the callback
				// replaces it.
				if (cacheImage == null) {
					Drawable defaultLogo = theme
							.getDrawableFromIdentifier(R.drawable.avatar_default);
					holder.userAvatar.setImageDrawable(defaultLogo);
				} else {
					holder.userAvatar.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout recentMentionsListLayout;
			ImageView userAvatar;
			TextView userName;
		}
	}

	/**
	 * Shared by all instances; true means the user left and a finishing search must not touch the
	 * list.
	 */
	private static boolean unInnocentAsyncClass = false;

	private class AsyncClass extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog progressDlg;
		/**
		 * Starts as the current list, so an empty condition leaves the list unchanged when
		 * applied.
		 */
		private List<User> searchResult = dataOfUsersList;

		public AsyncClass(Context c) {
			context = c;
		}

		@Override
		protected void onPostExecute(String result) {
			// When the user has left, only the toast state is reset; the list and adapter are left
			// as they are.
			if (unInnocentAsyncClass) {
				WeiboOnlineManager.toast = -1;
			} else {
				WeiboOnlineManager.toast = -1;
				// The whole list reference is swapped on the UI thread, then the adapter is told
				// to redraw.
				dataOfUsersList = searchResult;
				rmAdapter.notifyDataSetChanged();
				progressDlg.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.loadnow));
			progressDlg.setCancelable(true);
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			WeiboOnlineManager wbOM = WeiboOnlineManager.getInstance();
			// The search runs only for a non-empty condition, passing 50 to searchMoreUsers.
			if (condition != null && condition.length() > 0) {
				searchResult = wbOM.searchMoreUsers(condition, 50);
			}
			return null;
		}
	}

	private void jugeWetherNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// The search runs only when an active network is available; otherwise a centred toast
		// reports the connection failure and the list stays empty.
		if (info != null && info.isAvailable()) {
			AsyncClass async = new AsyncClass(this);
			async.execute();
		} else {
			centerInScreenToast(getString(R.string.connection_fail));
		}
	}

	private void centerInScreenToast(String content) {
		CustomizeToast customizeToast = new CustomizeToast(this);
		customizeToast.centerInScreenToast(content);
	}
}
