/*
 * Shows, in a grid, the users returned by WeiboOnlineManager.getFollowersUserStatuses for the user
 * id passed in the intent. A header tap reloads the first page and a footer tap appends the next
 * one. The first load and both taps go through jugeWetherNetwork, which checks connectivity and
 * runs AsyncClass. The task's background step fills tempList, and its post-execute step merges
 * tempList into fansList, refreshes FansListAdapter and decides whether the footer stays visible.
 * Each cell's view id encodes its position, so itemClickListener can open the tapped user's
 * profile.
 */
package com.vellefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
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

/**
 *进入个人信息页面后，点粉丝，将会看到粉丝的信息。
 */
public class MaterialFans extends SettingBaseActivity {
	private GridView fansGrid;
	/**
	 * Backing list for the adapter; it is replaced whole on refresh and appended to on load more,
	 * both inside onPostExecute on the UI thread.
	 */
	private List<User> fansList;
	private FansListAdapter fansListAdapter;
	/**
	 * Profile owner passed as the "user" extra; its followers count decides in onPostExecute
	 * whether the footer stays shown.
	 */
	private User user;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	private WeiboCacheImage weiboCacheImage;
	private WeiboOnlineManager weibo;
	private ProgressBar rpb, mpb;
	private String userId;
	/**
	 * 0 means refresh (header) and 1 means load more (footer); it is set before the task starts
	 * and read by all three task stages.
	 */
	private int refreshOrMoreFlag = 0;
	/**
	 * Set once a fetch has returned in the background and cleared in onPostExecute; while set,
	 * item taps are ignored.
	 */
	private boolean unClickFlag = false;
	/**
	 * Busy flag for header and footer, so a second tap cannot start an overlapping task while one
	 * load runs.
	 */
	private boolean unClickHeaderOrFooter = false;
	/**
	 * Hand-off from doInBackground to onPostExecute: the page just fetched and not yet shown.
	 */
	List<User> tempList = new ArrayList<User>();
	/**
	 * Set when a load-more call returns no users, which hides the footer; each refresh clears it
	 * again.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.material_fans);
		userId = this.getIntent().getStringExtra("userID");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			user = (User) extras.get("user");
		}
		initUI();
		// Marks a load as running before the first fetch, so header and footer taps are ignored
		// until it finishes.
		unClickHeaderOrFooter = true;
		jugeWetherNetwork(0);
		super.onCreate(savedInstanceState);
	}

	private void initUI() {
		Theme theme = new Theme(this);
		fansGrid = (GridView) findViewById(R.id.gridFans);
		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		TextView headerTextView = (TextView) findViewById(R.id.headertext);
		TextView footerTextView = (TextView) findViewById(R.id.footertext);
		rpb = (ProgressBar) findViewById(R.id.progress_small_title_header);
		mpb = (ProgressBar) findViewById(R.id.progress_small_title_footer);
		rpb.setVisibility(ProgressBar.INVISIBLE);
		mpb.setVisibility(ProgressBar.INVISIBLE);
		headerTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Timeline_Time_color));
		headerLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		footerTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Timeline_Time_color));
		footerLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		headerLayout.setOnClickListener(headerClickEvent);
		footerLayout.setOnClickListener(footerClickEvent);
		fillData();
	}

	private void fillData() {
		weibo = WeiboOnlineManager.getInstance();
		fansList = new ArrayList<User>();
		fansList.clear();
		weiboCacheImage = new WeiboCacheImage();
		fansListAdapter = new FansListAdapter(this);
		fansGrid.setAdapter(fansListAdapter);
	}

	private void getList() {
		// Fetches page 0 of the followers; this runs on the background thread from doInBackground.
		tempList = weibo.getFollowersUserStatuses(userId, 0);
		unClickFlag = true;
	}

	// 刷新时需要刷新的部分
	private void getAfterRefresh() {
		// Empties the old list, then points fansList at the fetched list object itself, so the
		// adapter reads tempList's list from now on.
		fansList.clear();
		fansList = tempList;
	}

	private void getMoreList() {
		List<User> moreList = new ArrayList<User>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		moreList = weiboOM.getFollowersUserStatuses(userId, 1);
		unClickFlag = true;
		tempList = new ArrayList<User>();
		// Starts at index 1, so the first user of the returned page is not added; a page of 20
		// adds 19.
		for (int i = 1; i < moreList.size(); i++) {
			tempList.add(moreList.get(i));
		}
		// An empty page sets flag, and onPostExecute then hides the footer.
		if (moreList.size() <= 0) {
			flag = true;
		}
	}

	// 点击头部刷新，点击底部加载更多
	View.OnClickListener headerClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ignores the tap while a load is running.
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(0);
			}
		}
	};
	View.OnClickListener footerClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(1);
			}
		}
	};

	/**
	 * Called with 0 for refresh and 1 for load more. Without an active network, no task runs to
	 * clear the busy flags, so they are reset here and a toast is shown instead.
	 */
	private void jugeWetherNetwork(int i) {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			refreshOrMoreFlag = i;
			AsyncClass async = new AsyncClass();
			async.execute();
		} else {
			unClickFlag = false;
			unClickHeaderOrFooter = false;
			CustomizeToast customizeToast = new CustomizeToast(this);
			customizeToast
					.centerInScreenToast(getString(R.string.connection_fail));
		}
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType type) {

	}

	public class AsyncClass extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Shows the spinner in the header or the footer, matching the kind of load.
			if (refreshOrMoreFlag == 0) {
				rpb.setVisibility(ProgressBar.VISIBLE);
			} else if (refreshOrMoreFlag == 1) {
				mpb.setVisibility(ProgressBar.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			// A refresh clears flag first, so a new first page can show the footer again.
			if (refreshOrMoreFlag == 0) {
				flag = false;
				getList();
			} else if (refreshOrMoreFlag == 1) {
				getMoreList();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// While MaterialMore's static flag is set, only the shared toast value is reset; the
			// list, the busy flags and the spinners are left as they are.
			if (MaterialMore.unMaterialMoreAsyncClass) {
				WeiboOnlineManager.toast = -1;
			} else {
				// A shared toast value of 1 is reset to -1 and clears flag, so the footer can show
				// again.
				if (WeiboOnlineManager.toast == 1) {
					WeiboOnlineManager.toast = -1;
					flag = false;
				}
				if (refreshOrMoreFlag == 0) {
					getAfterRefresh();
				} else if (refreshOrMoreFlag == 1) {
					fansList.addAll(tempList);
				}
				fansListAdapter.notifyDataSetChanged();
				// The footer stays while the shown count differs from the profile's followers
				// count and no empty page was seen. For example, a count of 50 with 20 shown keeps
				// it, and 50 of 50 hides it.
				if (user.getFollowersCount() != fansList.size() && !flag) {
					footerLayout.setVisibility(View.VISIBLE);
				} else {
					footerLayout.setVisibility(View.GONE);
				}
				unClickFlag = false;
				unClickHeaderOrFooter = false;
				if (refreshOrMoreFlag == 0) {
					rpb.setVisibility(ProgressBar.INVISIBLE);
				} else if (refreshOrMoreFlag == 1) {
					mpb.setVisibility(ProgressBar.INVISIBLE);
				}
			}
		}
	}

	class FansListAdapter extends BaseAdapter {
		/**
		 * Offset added to a cell's position to form its view id; it must equal the value in
		 * itemClickListener.
		 */
		private final int LAYOUT_INDEX = 10000000;
		private Context mContext;
		private LayoutInflater mInflater;
		public Theme theme;

		public FansListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			theme = new Theme(context);
		}

		@Override
		public int getCount() {
			return fansList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the user.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			// Inflates and caches child views only for a new cell; recycled cells reuse the holder
			// stored in the tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.material_gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageItem = (ImageView) view
						.findViewById(R.id.imageItem);
				viewHolder.fansScreenName = (TextView) view
						.findViewById(R.id.fansScreenName);
				viewHolder.vertify = (TextView) view.findViewById(R.id.vertify);
				viewHolder.numFans = (TextView) view
						.findViewById(R.id.numFans);
				viewHolder.layout = (RelativeLayout) view
						.findViewById(R.id.layout);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			User u = fansList.get(position);
			// 用位置偏移作为视图ID，点击时据此取回对应用户
			int position1 = position;
			// Position 3 becomes id 10000003, which itemClickListener turns back into 3.
			view.setId(position1 + LAYOUT_INDEX);
			viewHolder.layout.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.gridviewclick));
			// Looks for an avatar already stored under the user's id before any URL load.
			Bitmap avatarImg = weiboCacheImage.getBitmapStream(mContext, String.valueOf(u.getId()));
			
			if (avatarImg != null) {
				// Clearing the tag keeps a pending URL callback from finding this recycled view
				// and overwriting the stored avatar.
				viewHolder.imageItem.setTag(null);
				viewHolder.imageItem.setImageBitmap(avatarImg);
			} else {
				String imagURL = u.getProfileImageURL() != null ? u.getProfileImageURL().toString() : null;
				// The URL tag lets the callback below find this view only while it still shows
				// that URL.
				viewHolder.imageItem.setTag(imagURL);
				if (u.getProfileImageURL() != null) {
					Bitmap cacheImage = weiboCacheImage.loadBitmap(
							MaterialFans.this, imagURL,
							new WeiboCacheImage.ImageCallback() {
								@Override
								public void imageLoader(Bitmap bitmap,
										String imageUrl) {
									// Searches the grid by tag, so a cell recycled to another user
									// no longer matches and is skipped.
									ImageView imageViewByTag = (ImageView) fansGrid
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& bitmap != null) {
										imageViewByTag.setImageBitmap(bitmap);
									}
								}
							}, String.valueOf(u.getId()));
					// A null result means the image is not ready yet; the default avatar shows
					// until the callback replaces it.
					if (cacheImage == null) {
						viewHolder.imageItem.setImageDrawable(theme
								.getDrawableFromIdentifier(R.drawable.avatar_default));
					} else {
						viewHolder.imageItem.setImageBitmap(cacheImage);
					}
				} else {
					viewHolder.imageItem.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
				}
			}
			if (u.isVerified()) {
				viewHolder.vertify.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vertify.setVisibility(View.INVISIBLE);
			}
			viewHolder.fansScreenName.setTextColor(theme
					.getColorFromIdentifier(R.string.Profile_Button_Text_color));
			if (u.getScreenName() != null) {
				String screendName = u.getScreenName();
				viewHolder.fansScreenName.setText(screendName);
			} else {
				// A missing name becomes a single space, so a recycled cell never keeps the
				// previous user's name.
				viewHolder.fansScreenName.setText(" ");
			}
			viewHolder.numFans.setTextColor(theme
					.getColorFromIdentifier(R.string.Profile_Button_Num_color));
			int fans = u.getFollowersCount();
			String nFans = mContext.getString(R.string.material_fans);
			// Shows the follower's own followers count followed by the material_fans string.
			viewHolder.numFans.setText(String.valueOf(fans) + nFans);
			//绑定一个效果
			view.setOnClickListener(itemClickListener);
			return view;
		}
		class ViewHolder {
			ImageView imageItem;
			TextView fansScreenName;
			TextView vertify;
			TextView numFans;
			RelativeLayout layout;
		}
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		private final int LAYOUT_INDEX = 10000000;

		@Override
		public void onClick(View v) {
			// Taps are ignored while unClickFlag is set, that is, while fetched data has not been
			// applied yet.
			if (!unClickFlag) {
				// Recovers the grid position from the id set in getView.
				int position = v.getId() - LAYOUT_INDEX;
				Intent intent = new Intent();
				intent.setClass(MaterialFans.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", (Serializable) fansList.get(position));
				startActivity(intent);
			}
		}
	};

}
