/*
 * Shows a list of Status items loaded through MaterialStoreModule for the user id passed in the
 * launching Intent, with a refresh row as the list header and a load-more row as the footer. Every
 * load goes through jugeWetherNetwork, which checks connectivity and starts AsyncClass. Its
 * onPostExecute copies the module's status list and favourite flags into list and favID, which the
 * adapter reads by position. Each row's view id encodes its position, so the click, long-click and
 * avatar listeners find their Status by subtracting a fixed offset. Two flags are raised during
 * loading and make taps be ignored, and viewTemp holds the highlighted row until its normal
 * backgrounds are put back.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.module.MaterialStoreModule;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener.UpdateType;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboCacheImage.ImageCallback;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Status;
import weibo4j.User;

/**
 * Screen state is kept in parallel lists: favID.get(i) is the favourite flag for list.get(i), so
 * every removal or replacement below touches both at the same index.
 */
public class MaterialStore extends SettingBaseActivity{
	/**
	 * Rows shown by the adapter; the whole list is replaced with the module's data when a load
	 * finishes.
	 */
	private List<Status> list = new ArrayList<Status>();
	/**
	 * Favourite flags aligned with list; the long-press dialog reads one to choose between adding
	 * and removing a favourite, and flips it on success.
	 */
	private List<Boolean> favID = new ArrayList<Boolean>();
	
	MyWeiboIndexListAdapter myWeiboIndexListAdapter;

	ListView indextListView;
	
    /**
     * Raised in AsyncClass.doInBackground and cleared in onPostExecute or when no network is
     * found; row click, long click and avatar click do nothing while it is true.
     */
    private boolean unClickFlag = false;//prevent user loading data continually of index list data
    private boolean unClickHeaderOrFooter = false;//prevent user loading data continually of index header or footer data
    
	/* index header or footer */
	RelativeLayout headerRelativeLayout;
	RelativeLayout footerRelativeLayout;
	TextView headerTextView;
	TextView footerTextView;
	ProgressBar rpb;
	ProgressBar mpb;
	
	List<Status> tempList = new ArrayList<Status>();
	/**
	 * Row currently drawn with the selected backgrounds; onPause, the first dialog choice and the
	 * dialog's cancel button restore its normal backgrounds and set it back to null.
	 */
	private View viewTemp = null;
	
	/**
	 * Read from the "userID" extra and passed to fillData or loadMore by AsyncClass, so it must be
	 * set before the first load starts.
	 */
	private String userId;
	/**
	 * The steps run in this order: userId is read, then the list with its header and footer is
	 * built, then the first load starts. unClickHeaderOrFooter is raised first so header and
	 * footer taps are ignored until onPostExecute or the no-network branch clears it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.material_store);
		
		userId = this.getIntent().getStringExtra("userID");
		InitUI();
		unClickHeaderOrFooter = true;
		/* judge whether connect the Internet */
		jugeWetherNetwork(LoadType.FILLDATA);
		super.onCreate(savedInstanceState);
	}
	
    /**
     * Setting changes need no handling on this screen, so the body is empty.
     */
    protected void doActivitySettingChange(UpdateType type){
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
		// The manager carries markers set by other screens. When getStore() returns 1, favID is
		// reloaded from the module, the adapter is set again and the list scrolls to the stored
		// position unless that is -1. Both markers are then reset to -1 so the next resume skips
		// this block.
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(MaterialStore.this);
		if(weiboDOM.getStore()==1){
			MaterialStoreModule materialStoreModule = MaterialStoreModule.getInstance();
			this.favID = materialStoreModule.getFavouriteID();
			// Setting the adapter again makes the list rebuild its visible rows from list and
			// favID.
			indextListView.setAdapter(myWeiboIndexListAdapter);
			if(weiboDOM.getWhichPosition() != -1){
				indextListView.setSelection(weiboDOM.getWhichPosition());
			}

			weiboDOM.setWhichPosition(-1);
			weiboDOM.setStore(-1);	
		}
		
		/* remove the item marked as deleted */
		if(weiboDOM.getIndexDelete()!=0){	
			// Finds the status whose id equals the stored delete id and removes it from list and
			// favID at the same index, keeping them aligned. The id is then reset to 0, the value
			// that makes this block skip.
			for(int i=0;i<list.size();i++){
				if(list.get(i).getId()==weiboDOM.getIndexDelete()){
					list.remove(i);
					favID.remove(i);
				}
			}
			myWeiboIndexListAdapter.notifyDataSetChanged();
			weiboDOM.setIndexDelete(0);
		}
		
	}
    
    @Override
    protected void onPause() {
		// A row opened by click or long click keeps its selected backgrounds, so leaving the
		// screen puts back the normal drawables on that row and forgets it.
		super.onPause();
    	if(viewTemp != null){
    		Theme theme = new Theme(MaterialStore.this);
    		RelativeLayout timeLineItemTop = (RelativeLayout)viewTemp.findViewById(R.id.timelime_item_top);
    		RelativeLayout timeLineItemBottom = (RelativeLayout)viewTemp.findViewById(R.id.timelime_item_bottom);
    		
    		viewTemp.setBackgroundDrawable(theme
    				.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
    		timeLineItemTop.setBackgroundDrawable(theme
    				.getDrawableFromIdentifier(R.drawable.timeline_item_1));
    		timeLineItemBottom.setBackgroundDrawable(theme
    				.getDrawableFromIdentifier(R.drawable.timeline_item_3));
    		viewTemp = null;
    	}	
	}
    
	/**
	 * addFooter runs before setAdapter because on older platform versions a list view takes header
	 * and footer views only before an adapter is set. The list starts empty, so the first draw
	 * shows only the header and footer.
	 */
	private void InitUI() {
		this.indextListView = (ListView) this.findViewById(R.id.my_store_list);
		this.myWeiboIndexListAdapter = new MyWeiboIndexListAdapter(this);
		addFooter();
		this.list = new ArrayList<Status>();
		this.list.clear();
		indextListView.setAdapter(myWeiboIndexListAdapter);
	}

	/**
	 * Inflates the same layout twice. The first copy becomes the footer, with the load-more text
	 * and progress bar mpb; the second becomes the header, with the refresh text and progress bar
	 * rpb. Both progress bars start hidden and are shown by AsyncClass.onPreExecute.
	 */
	private void addFooter() {
		
		Theme theme = new Theme(MaterialStore.this);

		View v = LayoutInflater.from(this).inflate(R.layout.index_list_footer,
				null);
		footerRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.header_or_footer);
		footerRelativeLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_loadmore));

		footerTextView = (TextView) v.findViewById(R.id.footertext);
		footerTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Timeline_Time_color));
		footerTextView.setText(R.string.my_weibo_more);
		mpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
		mpb.setVisibility(View.GONE);

		// A footer tap asks for the next page (LOADMORE).
		v.setOnClickListener(onFooterClickEvent);

		indextListView.addFooterView(v);

		v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);

		v.setOnClickListener(onHeaderClickEvent);

		headerRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.header_or_footer);
		headerRelativeLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_loadmore));

		headerTextView = (TextView) v.findViewById(R.id.footertext);
		headerTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Timeline_Time_color));
		headerTextView.setText(R.string.refresh);

		rpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
		rpb.setVisibility(View.GONE);

		// A tap on this header row reloads from the start (FILLDATA).
		indextListView.addHeaderView(v);
	}
	
	/**
	 * With an available active network, starts one AsyncClass of the given type. Otherwise no task
	 * runs, so nothing would clear the tap flags; they are cleared here and a connection-failure
	 * toast is shown instead.
	 */
	private void jugeWetherNetwork(LoadType loadType) {

		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if ((info != null) && (info.isAvailable())) {
			AsyncClass async = new AsyncClass(loadType);
			async.execute();
		} else {//no network: allow loading again
			unClickFlag = false;
			unClickHeaderOrFooter = false;
			centerInScreenToast(getString(R.string.connection_fail));
		}
	}
	
	/**
	 * Runs the module's fetch off the UI thread, then on the UI thread copies the module's results
	 * into the activity's lists. It reads userId and writes the activity's flags directly.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {

		private LoadType loadType;
		private MaterialStoreModule materialStoreModule;

		public AsyncClass(LoadType loadType) {
			this.loadType = loadType;
			materialStoreModule = MaterialStoreModule.getInstance();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// FILLDATA fetches from the start and LOADMORE fetches more. Any other type fetches
			// nothing but still runs onPostExecute, which then re-reads the module's current data.
			if (loadType.equals(LoadType.FILLDATA)) {
				materialStoreModule.fillData(userId);
				unClickFlag = true;
			} else if (loadType.equals(LoadType.LOADMORE)) {
				materialStoreModule.loadMore(userId);				
				unClickFlag = true;
			}
			return null;
		}

        @Override
        protected void onPreExecute() {
        	// Shows the header spinner for a full reload and the footer spinner for any other load
        	// type.
        	if (loadType.equals(LoadType.FILLDATA)) {
                rpb.setVisibility(View.VISIBLE);
            } else {
            	mpb.setVisibility(View.VISIBLE);
            }
        }

		@Override
		protected void onPostExecute(String result) {
			// While MaterialMore.unMaterialMoreAsyncClass is true, only the shared toast value is
			// reset. The list is not updated, and the flags and spinners are left as they are.
			if(MaterialMore.unMaterialMoreAsyncClass){
				WeiboOnlineManager.toast = -1;
			}else{
				// Both lists are replaced by the module's objects rather than merged, so list and
				// favID stay the same length as the module's data.
				list = materialStoreModule.getMyMaterialStoreListData();
				favID = materialStoreModule.getFavouriteID();
				myWeiboIndexListAdapter.notifyDataSetChanged();
				
				// A toast value of 1 is reset to -1; other values are left unchanged.
				if(WeiboOnlineManager.toast == 1){
					WeiboOnlineManager.toast = -1;
				}
				
				unClickFlag = false;
				unClickHeaderOrFooter = false;
				rpb.setVisibility(View.INVISIBLE);
				mpb.setVisibility(View.INVISIBLE);
			}			
		}
	}
	
	/**
	 * Binds list into rows. getItem and getItemId return the position itself, not the Status;
	 * getView reads list directly.
	 */
	public class MyWeiboIndexListAdapter extends BaseAdapter {

		private Context mContext;

		public Theme theme;

		public MyWeiboIndexListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme = new Theme(mContext);

			weiboCacheImage = new WeiboCacheImage();
		}

		private LayoutInflater mInflater;

		/**
		 * Offsets for view ids. The avatar id is 0 + position and the row id is 10000000 +
		 * position; for position 3 these are 3 and 10000003. The click listeners declare the same
		 * constants, so a change here must be matched there.
		 */
		public final int AVATARMASK_INDEX = 0;
		public final int LAYOUT_INDEX = 10000000;

		private WeiboCacheImage weiboCacheImage;

		/**
		 * Counts only the statuses; the list view adds the header and footer around them.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and caches its child views in a ViewHolder on first use, and reuses the
		 * holder on recycled views. Every field that can vary is set again below, because a
		 * recycled row still shows the previous status.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_weibo_index_list_item, null);

				holder = new ViewHolder();
				holder.timeLineItemBg = (RelativeLayout) convertView
						.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemContainer = (RelativeLayout) convertView
						.findViewById(R.id.timeline_item_container);
				holder.timeLineItemTop = (RelativeLayout) convertView
						.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout) convertView
						.findViewById(R.id.timelime_item_bottom);
				holder.indexAvatarMask = (ImageView) convertView
						.findViewById(R.id.index_avatar_mask);
				holder.indexAvatarImage = (ImageView) convertView
						.findViewById(R.id.index_avatar_image);
				holder.indexScreenName = (TextView) convertView
						.findViewById(R.id.index_screen_name);
				holder.indexVerifiedImageView = (TextView) convertView
						.findViewById(R.id.index_verified_image);
				holder.indexWetherWeiboPosition = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_position);
				holder.indexWetherWeiboComment = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_comment);
				holder.indexWetherWeiboPicture = (ImageView) convertView
						.findViewById(R.id.index_wether_weibo_picture);
				holder.indexCreatedAt = (TextView) convertView
						.findViewById(R.id.index_created_at);
				holder.indexWeiboContent = (TextView) convertView
						.findViewById(R.id.index_weibo_content);
				holder.retweetedStatus = (RelativeLayout) convertView
						.findViewById(R.id.retweeted_status);
				holder.retweetedStatusBorderTop = (RelativeLayout) convertView
						.findViewById(R.id.retweeted_status_border_t);
				holder.retweetedStatusBorderBottom = (RelativeLayout) convertView
						.findViewById(R.id.retweeted_status_border_b);
				holder.retweetedIndexScreenNameAndContent = (TextView) convertView
				.findViewById(R.id.retweeted_index_screen_name);	
				holder.indexWeiboImageView = (ImageView) convertView
						.findViewById(R.id.index_weibo_content_image);
				holder.retweetedIndexWeiboImageView = (ImageView) convertView
						.findViewById(R.id.retweeted_index_weibo_content_image);
								
				holder.fav_bottom_layout = (RelativeLayout)convertView.findViewById(R.id.fav_bottom_layout);
				holder.ivFavImage = (ImageView)convertView.findViewById(R.id.fav_bottom_image);
				// The favourite icon is set only when the row is inflated and does not change with
				// favID.
				holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Text sizes are applied on every bind, so a change to FontConfig.fontChangeValue
			// reaches recycled rows too.
			holder.indexScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
			holder.indexVerifiedImageView.setTextSize(FontConfig.Font_User_Verified_Value + FontConfig.fontChangeValue);
			holder.indexWeiboContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
			holder.retweetedIndexScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value + FontConfig.fontChangeValue);

			// Both thumbnails are hidden first and shown again below only when the status or its
			// retweet has one and thumbnails are enabled.
			holder.indexWeiboImageView.setVisibility(View.GONE);
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			// Records whether the status or its retweet has a picture; it is used only when
			// thumbnails are off, to show the small picture icon instead.
			boolean whetherWeiboPictureFlag = false;

			final Status status = list.get(position);

			final User user = status.getUser();

			// Encodes the position into the row id so the shared click listeners can find this
			// row's Status.
			convertView.setId(LAYOUT_INDEX + position);
			/* clicking an item will go to the Detail Information Page */
			convertView.setFocusable(true);
			convertView.setOnClickListener(indexItemClickEvent);

			holder.timeLineItemBg
					.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			holder.timeLineItemTop
					.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			holder.timeLineItemBottom
					.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			
			holder.indexAvatarMask.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
			
			convertView.setOnLongClickListener(indexItemLongClickEvent);

			// The avatar id holds the position for the avatar listener, and the tag holds the
			// image URL so the async image callback can find this view by tag.
			holder.indexAvatarImage.setId(AVATARMASK_INDEX + position);
			holder.indexAvatarImage.setTag(String.valueOf(user
					.getProfileImageURL()));

			// First tries the bitmap cached under the user id. If there is none, urlImage starts a
			// load that may return a bitmap at once. If it returns null, the default avatar is
			// shown until the callback sets the image.
			Bitmap avatarBitmap = weiboCacheImage.getBitmapStream(mContext,
					String.valueOf(user.getId()));

			if (avatarBitmap != null) {
				holder.indexAvatarImage.setImageBitmap(avatarBitmap);
			} else {
				Bitmap cacheImage = urlImage(weiboCacheImage, mContext,
						String.valueOf(user.getProfileImageURL()),
						String.valueOf(user.getId()));

				if (cacheImage == null) {
					holder.indexAvatarImage.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
				} else {
					holder.indexAvatarImage.setImageBitmap(cacheImage);
				}
			}

			holder.indexAvatarImage.setOnClickListener(indexAvatarImageClickEvent);

			holder.indexScreenName.setTextColor(theme
					.getColorFromIdentifier(R.string.Timeline_Name_color));
			holder.indexScreenName.setText(user.getScreenName());

			if (user.isVerified()) {
				holder.indexVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
			}

			// With thumbnails off, only records whether a picture exists. With thumbnails on and a
			// non-empty URL, shows the image view, using the cached bitmap, then any bitmap
			// returned at once, then the placeholder.
			if (!ThumbnailConfig.isThumbnailShow) {
				// An empty thumbnail URL means the status has no picture.
				if (status.getThumbnail_pic().length() > 0) {
					whetherWeiboPictureFlag = true;
				} else {
					whetherWeiboPictureFlag = false;
				}
			} else if ((ThumbnailConfig.isThumbnailShow)
					&& (status.getThumbnail_pic().length() > 0)) {
				holder.indexWeiboImageView.setVisibility(View.VISIBLE);
				// Tags the view with the URL so urlImage's callback can find it; here the URL
				// serves as both the address and the cache file name.
				holder.indexWeiboImageView.setTag(status.getThumbnail_pic());

				String url = status.getThumbnail_pic();

				Bitmap largeBitmap = weiboCacheImage.getBitmapStream(mContext,
						url);

				if (largeBitmap != null) {
					holder.indexWeiboImageView.setImageBitmap(largeBitmap);
				} else {
					Bitmap tempLargeBitmap = urlImage(weiboCacheImage, mContext,
							url, url);

					if (tempLargeBitmap == null) {
						holder.indexWeiboImageView.setImageDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_pic));
					} else {
						holder.indexWeiboImageView.setImageBitmap(tempLargeBitmap);
					}
				}
			}

			// The commented icon is shown whenever getCount() is non-null; recycled rows have it
			// hidden otherwise.
			if (status.getCount() != null) {
				holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
				holder.indexWetherWeiboComment.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
			} else {
				holder.indexWetherWeiboComment.setVisibility(View.GONE);
			}

			holder.indexWetherWeiboPosition
					.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
			// The location icon is given its drawable but is always hidden.
			holder.indexWetherWeiboPosition.setVisibility(View.GONE);

			holder.indexCreatedAt.setTextColor(theme
					.getColorFromIdentifier(R.string.Timeline_Time_color));
			WeiboListItemDataChange dc = new WeiboListItemDataChange(mContext);
			holder.indexCreatedAt.setText(dc.dateString(status
					.getCreatedAt()));
			holder.indexWeiboContent.setTextColor(theme
					.getColorFromIdentifier(R.string.Timeline_Content_color));

			// The text is coloured by two passes, then emotion markup is turned into HTML.
			// fromHtml resolves any img sources through imageGetter as drawable resource ids.
			String contString = status.getText().toString();
			contString = dc.HomepageColor(contString);
			contString = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(contString));
			holder.indexWeiboContent.setText(Html.fromHtml(contString,
					imageGetter, null));

			// With a retweet, the top, middle and bottom border parts are all shown with their own
			// drawables. The retweet text is built as "@" + screen name + ":" + text and goes
			// through the same HTML pipeline as the main text.
			if (status.getRetweet_status() != null) {
				holder.retweetedStatusBorderTop.setVisibility(View.VISIBLE);
				holder.retweetedStatusBorderTop
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));

				holder.retweetedStatus.setVisibility(View.VISIBLE);
				holder.retweetedStatus
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));

				holder.retweetedStatusBorderBottom
						.setVisibility(View.VISIBLE);
				holder.retweetedStatusBorderBottom
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));

				holder.retweetedIndexScreenNameAndContent.setTextColor(theme
						.getColorFromIdentifier(R.string.Timeline_Retweet_color));
				Status retweetStatus = status.getRetweet_status();
				User retweetUser = retweetStatus.getUser();
				
				String str = "@" + retweetUser.getScreenName() + ":" + retweetStatus.getText();
				str = dc.HomepageColor(str);
				str = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(str));
				holder.retweetedIndexScreenNameAndContent.setText(Html.fromHtml(str,
						imageGetter, null));

				// With thumbnails off, the retweet's picture counts only if the status itself had
				// none; an existing true is never cleared.
				if (!ThumbnailConfig.isThumbnailShow) {
					if (!whetherWeiboPictureFlag) {
						if (retweetStatus.getThumbnail_pic().length() > 0) {
							whetherWeiboPictureFlag = true;
						} else {
							whetherWeiboPictureFlag = false;
						}
					}
				} else if ((ThumbnailConfig.isThumbnailShow)
						&& (retweetStatus.getThumbnail_pic().length() > 0)) {

					holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
					holder.retweetedIndexWeiboImageView.setTag(retweetStatus
							.getThumbnail_pic());
					String url = retweetStatus.getThumbnail_pic();

					Bitmap largeBitmap = weiboCacheImage.getBitmapStream(
							mContext, url);

					if (largeBitmap != null) {
						holder.retweetedIndexWeiboImageView
								.setImageBitmap(largeBitmap);
					} else {
						Bitmap tempLargeBitmap = urlImage(weiboCacheImage,
								mContext, url, url);

						if (tempLargeBitmap == null) {
							holder.retweetedIndexWeiboImageView
									.setImageDrawable(theme
											.getDrawableFromIdentifier(R.drawable.timeline_pic));
						} else {
							holder.retweetedIndexWeiboImageView
									.setImageBitmap(tempLargeBitmap);
						}
					}
				}
			} else {
				// Without a retweet, all three border parts are hidden; its thumbnail was already
				// hidden at the start of the bind.
				holder.retweetedStatus.setVisibility(View.GONE);
				holder.retweetedStatusBorderTop.setVisibility(View.GONE);
				holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
			}

			// The small picture icon appears only with thumbnails off and a picture in the status
			// or its retweet. With thumbnails on it is always hidden, because the images
			// themselves are shown.
			if (!ThumbnailConfig.isThumbnailShow) {
				if (whetherWeiboPictureFlag) {
					holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);
					holder.indexWetherWeiboPicture
							.setImageDrawable(theme
									.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
				} else {
					holder.indexWetherWeiboPicture.setVisibility(View.GONE);
				}
			} else if (ThumbnailConfig.isThumbnailShow) {
				holder.indexWetherWeiboPicture.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Child views of one row, looked up once per inflated row and stored as the row's tag.
		 */
		class ViewHolder {
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemContainer;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			ImageView indexAvatarMask;
			ImageView indexAvatarImage;
			TextView indexScreenName;
			TextView indexVerifiedImageView;
			ImageView indexWetherWeiboPosition;
			ImageView indexWetherWeiboComment;
			ImageView indexWetherWeiboPicture;
			TextView indexCreatedAt;
			TextView indexWeiboContent;
			RelativeLayout retweetedStatus;
			RelativeLayout retweetedStatusBorderTop;
			RelativeLayout retweetedStatusBorderBottom;
			TextView retweetedIndexScreenNameAndContent;			
			ImageView indexWeiboImageView;
			ImageView retweetedIndexWeiboImageView;
			RelativeLayout fav_bottom_layout;
			ImageView ivFavImage;
		}

	}
	
	/**
	 * Swaps the row to the selected backgrounds on press and back to the normal ones on release or
	 * cancel. It returns false so the event still reaches click handling.
	 */
	OnTouchListener indexItemTouchEvent = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			Theme theme = new Theme(MaterialStore.this);
			RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
	    	RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
	    	
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
	    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
	        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
	    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
	        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			
			return false;
		}
	};
	
    /**
     * Must equal the adapter's LAYOUT_INDEX so that subtracting it from the row id gives the
     * position.
     */
    OnClickListener indexItemClickEvent = new OnClickListener() {
		public final int LAYOUT_INDEX = 10000000;

		// Ignored while a load is running. Otherwise it highlights the row, keeps it in viewTemp
		// so onPause can restore it, and opens the detail screen with the source tag "StoreAct",
		// the position and the Status. For a row id of 10000005 the position is 5.
		public void onClick(View v) {
			if(!unClickFlag){
	    		Theme theme = new Theme(MaterialStore.this);
	    		RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
	    		RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
	    		
	    		v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
	    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
	        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
	
	            viewTemp = v;
	        	Intent intent = new Intent(); 
	    		intent.setClass(MaterialStore.this, MyWeiboDetailText.class);
	    		intent.putExtra("WHICHCLASS", "StoreAct");
	    		intent.putExtra("WHICHPOSITION", v.getId() - LAYOUT_INDEX);
				intent.putExtra("STATUS", (Serializable)list.get(v.getId() - LAYOUT_INDEX));
	    		MaterialStore.this.startActivity(intent);
	    	}			
		};
	};

	/**
	 * Create a long time click event.
	**/
	OnLongClickListener indexItemLongClickEvent = new OnLongClickListener() {
		public final int LAYOUT_INDEX = 10000000;

		// While a load is running it returns false and shows nothing. Otherwise it highlights the
		// row, shows a dialog titled with the author's name and returns true, so the press is
		// consumed.
		public boolean onLongClick(final View v) {
			if (unClickFlag)
				return false;
			final Theme theme = new Theme(MaterialStore.this);
			final RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
	    	final RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
	    	
	    	viewTemp = v;   		
    		v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
        	
			// Row id minus the offset gives the position; for id 10000002 it is 2, which indexes
			// both list and favID.
			final int positon = v.getId() - LAYOUT_INDEX;
			final Status s = list.get(positon);
			final User u = s.getUser();
			// Taken when the dialog opens: true makes the first option remove the favourite, and
			// false makes it add one.
			final Boolean showImage = favID.get(positon);

			new AlertDialog.Builder(MaterialStore.this)
				.setTitle(u.getScreenName())
				.setItems(R.array.alert_my_weibo_index_item_long_event,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent;

								// which is the index of the chosen entry in the array resource. 0
								// toggles the favourite, 1 opens NewBlog with the Status and
								// FeedBack 4, and 2 opens NewBlog with the text, screen name and
								// id and FeedBack 3.
								switch (which) {
								case 0:
									/* Determine whether the network is available */
									ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo info = cwjManager.getActiveNetworkInfo();
									if ((info != null) && (info.isAvailable())) {
							    		final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
										final ProgressDialog progressDlg = new ProgressDialog(MaterialStore.this);
										progressDlg.setCancelable(true);
										progressDlg.show();
										
										if (showImage) {
											progressDlg.setMessage(getString(R.string.waitdelete));
											
											// The favourite call runs 500 ms later on the UI
											// thread, after the progress dialog is shown. The
											// dialog is cancelled whether the call succeeds or
											// fails.
											new Handler().postDelayed(new Runnable() {

												public void run() {
													/* remove from favorites */
													boolean b = manager.destroyFavorite(s);
													if (b) {
														// On success the flag at this position is flipped,
														// so the next long press offers the opposite action.
														favID.set(positon, false);
														centerInScreenToast(getString(R.string.delete_favorite));
													} else {
														centerInScreenToast(getString(R.string.un_delete_store));
													}

													progressDlg.cancel();	
												}
											}, 500);
										} else {
											progressDlg.setMessage(getString(R.string.waitadd));
											
											new Handler().postDelayed(new Runnable() {

												public void run() {
													/* Add existing to be your own favorite */
													boolean b = manager.createFavorite(s);
													
													if (b) {
														favID.set(positon, true);
														centerInScreenToast(getString(R.string.store_favorite));
													} else {
														centerInScreenToast(getString(R.string.un_add_store));
													}

													progressDlg.cancel();
												}
											}, 500);
										}
									} else {
										centerInScreenToast(getString(R.string.connection_fail));
									}

						    		// Only this option and the cancel button restore the row's
						    		// backgrounds; options 1 and 2 leave it highlighted until
						    		// onPause.
						    		if (viewTemp != null)
							    		viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
						    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
						        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
						            viewTemp = null;

									break;
								case 1:
									intent = new Intent(MaterialStore.this, NewBlog.class);
									intent.putExtra("Status", s);
									intent.putExtra("FeedBack", 4);
									startActivityForResult(intent, 0);
									break;
								case 2:
									intent = new Intent(MaterialStore.this, NewBlog.class);
									Bundle mBundle = new Bundle();
									mBundle.putString("content", s.getText()
											.toString());
									mBundle.putString("screenName",
											u.getScreenName());
									intent.putExtras(mBundle);
									// The numeric id is passed as a string, made by concatenating
									// it with an empty string.
									intent.putExtra("sID", "" + s.getId());
									intent.putExtra("FeedBack", 3);
									intent.putExtra("weiboOrReply", false);
									startActivityForResult(intent, 0);
									break;
									
								default:
									break;
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

					// Closing the dialog with cancel restores the highlighted row and forgets it.
					public void onClick(DialogInterface dialog, int which) {
			    		if (viewTemp != null)
				    		viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			    		timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			        	timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			            viewTemp = null;
					}
				}).create().show();

			return true;
		};
	};

	/**
	 * Since the offset is 0, the avatar's id is the position itself. Opens the user information
	 * screen with that row's User, unless a load is running.
	 */
	OnClickListener indexAvatarImageClickEvent = new OnClickListener() {
		public final int AVATARMASK_INDEX = 0;

		public void onClick(View v) {
			if(!unClickFlag){
	        	Intent intent = new Intent(); 
	    		intent.setClass(MaterialStore.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", list.get(v.getId() - AVATARMASK_INDEX).getUser());
	    		MaterialStore.this.startActivity(intent);
	    	}
		};
	};
	
	/* Click at the header item to refresh */
	OnClickListener onHeaderClickEvent = new OnClickListener() {

		// The flag is raised before starting, so further header or footer taps are ignored until
		// the load finishes or fails for lack of network.
		public void onClick(View v) {
			if(unClickHeaderOrFooter == false){
				unClickHeaderOrFooter = true;	
				jugeWetherNetwork(LoadType.FILLDATA);
			}
		}
	};

	OnClickListener onFooterClickEvent = new OnClickListener() {

		// Same guard as the header, but asks for the next page.
		public void onClick(View v) {
			if(unClickHeaderOrFooter == false){
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(LoadType.LOADMORE);
			}	
		}
	};

	/**
	 * Treats each img source as a numeric drawable resource id; a non-numeric source makes
	 * parseInt throw. Bounds are set to the intrinsic size so the image is laid out at its natural
	 * size.
	 */
	ImageGetter imageGetter = new ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);

			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Returns whatever loadBitmap gives back at once, which callers treat as null when nothing is
	 * ready. When an image arrives later, the callback looks for the list view child tagged with
	 * that URL and sets the bitmap. If no view carries the tag, for example because the row was
	 * recycled, nothing changes.
	 */
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context,
			String url, String fileName) {
		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url,
				new ImageCallback() {

					public void imageLoader(Bitmap bitmap, String imageUrl) {
						ImageView imageViewByTag = (ImageView) indextListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && bitmap != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				}, fileName);
		return tempCacheBitmap;
	}

	/**
	 * Builds a new CustomizeToast for each message and shows the text in the middle of the screen.
	 */
	private void centerInScreenToast(String content) {
		CustomizeToast customizeToast = new CustomizeToast(this);
		customizeToast.centerInScreenToast(content);
	}
}
