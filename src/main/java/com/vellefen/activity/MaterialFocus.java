/*
 * Shows, in a grid, the users returned by WeiboOnlineManager.getFriendsUserStatus for the user id
 * passed in the intent. It reuses the fans screen's layouts. The first load starts from onResume,
 * and later loads start from a header tap (reload) or a footer tap (next page); all go through
 * jugeWetherNetwork and AsyncClass. Load more builds the merged list in the background, and
 * onPostExecute swaps it in whole. The busy flags, the footer rule and the position-encoded view
 * ids work as on the fans screen.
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
 *进入个人信息页面后，点关注，将会看到所关注的人的信息。
 */
public class MaterialFocus extends SettingBaseActivity {
	private GridView focusGrid;
	private List<User> focusList;
	private FocusListAdapter focusListAdapter;
	/**
	 * Profile owner from the "user" extra; its friends count decides whether the footer stays
	 * shown.
	 */
	private User user;
	RelativeLayout headerLayout;
	RelativeLayout footerLayout;
	private WeiboCacheImage weiboCacheImage;
	private WeiboOnlineManager weibo;
	private ProgressBar rpb, mpb;
	private String userId;
	/**
	 * Counts onResume calls that started a load, so only the first resume fetches; returning from
	 * a profile keeps the current list.
	 */
	private int count = 0;
	private int refreshOrMoreFlag = 0;
	private boolean unClickFlag = false;
	/**
	 * Busy flag for header and footer, set before a load and cleared when it ends or when there is
	 * no network.
	 */
	private boolean unClickHeaderOrFooter = false;
	List<User> tempList = new ArrayList<User>();
	/**
	 * Set when a load-more call returns no users; it hides the footer until the next refresh.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Comes before initUI, where setContentView is called, because window features must be
		// requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userId = this.getIntent().getStringExtra("userID");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			user = (User) extras.get("user");
		}
		initUI();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the initial refresh once, marking header and footer busy first so taps wait for it.
		if (count == 0) {
			unClickHeaderOrFooter = true;
			jugeWetherNetwork(0);
			count++;
		}
	}

	private void initUI() {
		// Uses the same layout as the fans screen, so the view ids below are shared with it.
		setContentView(R.layout.material_fans);
		focusGrid = (GridView) findViewById(R.id.gridFans);
		Theme theme = new Theme(this);
		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		// The footer starts visible, and onPostExecute later decides whether it stays.
		footerLayout.setVisibility(View.VISIBLE);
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
		focusList = new ArrayList<User>();
		focusList.clear();
		weiboCacheImage = new WeiboCacheImage();
		focusListAdapter = new FocusListAdapter(this);
		focusGrid.setAdapter(focusListAdapter);
	}

	private void getList() {
		// Fetches page 0 of the followed users; this runs on the background thread from
		// doInBackground.
		tempList = weibo.getFriendsUserStatus(userId, 0);
		unClickFlag = true;
	}

	// 刷新时所需要刷新的部分
	private void getAfterRefresh() {
		focusList.clear();
		// Points focusList at the fetched list object itself after clearing the old one.
		focusList = tempList;
	}

	private void getMoreList() {
		List<User> moreList = new ArrayList<User>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		moreList = weiboOM.getFriendsUserStatus(userId, 1);
		unClickFlag = true;
		// Starts from a copy of the list already shown, so tempList ends up holding the full
		// merged list.
		tempList = new ArrayList<User>(focusList);
		// Index 0 of the returned page is skipped; a page of 20 adds 19 users.
		for (int i = 1; i < moreList.size(); i++) {
			tempList.add(moreList.get(i));
		}
		// An empty page sets flag, which hides the footer.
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
	 * 0 means refresh and 1 means load more. With no active network, no task runs, so the busy
	 * flags are reset here and a toast is shown.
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
			if (refreshOrMoreFlag == 0) {
				rpb.setVisibility(ProgressBar.VISIBLE);
			} else if (refreshOrMoreFlag == 1) {
				mpb.setVisibility(ProgressBar.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			if (refreshOrMoreFlag == 0) {
				// A refresh clears flag, so the footer can reappear for a fresh first page.
				flag = false;
				getList();
			} else if (refreshOrMoreFlag == 1) {
				getMoreList();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// With MaterialMore's static flag set, only the shared toast value is reset; nothing
			// from this load is applied.
			if (MaterialMore.unMaterialMoreAsyncClass) {
				WeiboOnlineManager.toast = -1;
			} else {
				// A shared toast value of 1 is reset to -1 and clears flag.
				if (WeiboOnlineManager.toast == 1) {
					WeiboOnlineManager.toast = -1;
					flag = false;
				}
				if (refreshOrMoreFlag == 0) {
					getAfterRefresh();
				} else if (refreshOrMoreFlag == 1) {
					// Swaps in the merged list built by getMoreList instead of appending here.
					focusList = tempList;
				}
				focusListAdapter.notifyDataSetChanged();
				// The footer stays while the shown count differs from the profile's friends count
				// and no empty page was seen; 30 of 80 keeps it, 80 of 80 hides it.
				if (user.getFriendsCount() != focusList.size() && !flag) {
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

	class FocusListAdapter extends BaseAdapter {
		/**
		 * Offset for cell view ids; it must match the constant in itemClickListener.
		 */
		private final int LAYOUT_INDEX = 10000000;
		private Context mContext;
		private LayoutInflater mInflater;
		public Theme theme;

		public FocusListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			theme = new Theme(context);
		}

		@Override
		public int getCount() {
			return focusList.size();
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
			int position1 = position;
			// Position 5 becomes id 10000005, and a tap maps it back to 5.
			view.setId(position1 + LAYOUT_INDEX);
			viewHolder.layout.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.gridviewclick));
			User u = focusList.get(position);
			Bitmap avatarImg = weiboCacheImage.getBitmapStream(mContext, String.valueOf(u.getId()));
			
			if (avatarImg != null) {
				// Clearing the tag keeps a late URL callback from overwriting the stored avatar in
				// this recycled view.
				viewHolder.imageItem.setTag(null);
				viewHolder.imageItem.setImageBitmap(avatarImg);
			} else {
				String imagURL = u.getProfileImageURL() != null ? u.getProfileImageURL().toString() : null;
				// The URL tag lets the callback find this view only while it still shows that URL.
				viewHolder.imageItem.setTag(imagURL);
				if (u.getProfileImageURL() != null) {
					Bitmap cacheImage = weiboCacheImage.loadBitmap(
							MaterialFocus.this, imagURL,
							new WeiboCacheImage.ImageCallback() {
								@Override
								public void imageLoader(Bitmap bitmap,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) focusGrid
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& bitmap != null) {
										imageViewByTag.setImageBitmap(bitmap);
									}
								}
							}, String.valueOf(u.getId()));
					// A null result means the image is still loading; the default avatar shows
					// until the callback sets it.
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
				// A missing name still overwrites the recycled cell's previous text.
				viewHolder.fansScreenName.setText(" ");
			}
			viewHolder.numFans.setTextColor(theme
					.getColorFromIdentifier(R.string.Profile_Button_Num_color));
			// Shows the followed user's own followers count followed by the material_fans string.
			int fans = u.getFollowersCount();
			String nFans = mContext.getString(R.string.material_fans);
			viewHolder.numFans.setText(String.valueOf(fans) + nFans);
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
			// Ignores taps while fetched data is waiting to be applied.
			if (!unClickFlag) {
				// Turns the cell id set in getView back into a list position.
				int position = v.getId() - LAYOUT_INDEX;
				Intent intent = new Intent();
				intent.setClass(MaterialFocus.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", (Serializable) focusList.get(position));
				startActivity(intent);
			}
		}
	};

}
