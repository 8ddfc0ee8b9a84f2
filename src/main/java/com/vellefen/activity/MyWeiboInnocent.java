/*
 * Shows a ListView of statuses held by the InnocentDataMoudle singleton, with one header row that
 * reloads the data and one footer row that loads more. A tap on either row checks the network and
 * then runs AsyncClass, which calls fillData or loadMore in the background; onPostExecute copies
 * the singleton's status list and its per-position favourite flags into listStatus and favID and
 * refreshes MyWeiboInnocentAdapter. Each row's view id encodes its list position, and the click,
 * long-click and avatar listeners read that id back to find the status. Two flags block taps while
 * a load runs. A static flag tells a pending task to drop its result once the user leaves.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.vellefen.module.IndexLoadDataModule;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.module.InnocentDataMoudle;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.User;

public class MyWeiboInnocent extends SettingBaseActivity {
	
	/**
	 * Views of the footer row built in addFooter; a tap on it starts a LOADMORE task, and mpb is
	 * the spinner shown while that task runs.
	 */
	RelativeLayout 	footerRelativeLayout;
	TextView 		footerTextView;
	ProgressBar		mpb;
	/**
	 * Views of the header row built in addFooter; a tap on it starts a FILLDATA task, and rpb is
	 * its spinner.
	 */
	RelativeLayout 	headerRelativeLayout;
	TextView 		headerTextView;
	ProgressBar		rpb;
	
	
	
	private ImageView goBack;
	private ImageView goBackHover;

	private ListView  list;
	/**
	 * One flag per status, at the same index as listStatus; getView reads favID.get(position), so
	 * it needs an entry for every position the adapter shows. A true flag shows the favourite
	 * marker and makes the long-press toggle call destroyFavorite instead of createFavorite.
	 */
	private List<Boolean> favID = new ArrayList<Boolean>();
	/**
	 * While true, the avatar, item and long-click listeners do nothing; doInBackground sets it,
	 * and onPostExecute or the offline branch clears it.
	 */
	private boolean		  unClickFlag							= false;
	/**
	 * Lets only one header or footer load run at a time; callers set it before jugeWetherNetwork,
	 * and it is cleared when the result arrives or when there is no network.
	 */
	private boolean		  unClickHeaderOrFooter					= false;
	/**
	 * Static, so every instance shares it; it is set on leaving through the back key or the back
	 * button so that a task still running skips its UI update, and onCreate resets it to false.
	 */
	private static boolean unInnocentAsyncClass					= false;
	List<weibo4j.Status>  tempList  							= new ArrayList<weibo4j.Status>();
	/**
	 * Backing data for the adapter; it starts empty so getCount is 0 until the first task
	 * finishes, and onPostExecute replaces it with the singleton's list.
	 */
	private List<weibo4j.Status> listStatus;
	private MyWeiboInnocentAdapter myWeiboInnocentAdapter;
	/**
	 * Recreated on each getView call and used for date text and content colouring.
	 */
	private WeiboListItemDataChange dc;
	/**
	 * Row currently drawn as selected; onPause and the dialog handlers restore its normal
	 * background and set this to null.
	 */
	public View viewTemp = null;

	/**
	 * Sets the leaving flag before finish so a load in flight drops its result.
	 */
	View.OnClickListener goListener = new View.OnClickListener() {
		public void onClick(View arg) {
			unInnocentAsyncClass = true;
			MyWeiboInnocent.this.finish();
		}
	};

	/**
	 * Swaps the hover image on press and release; returning false leaves the click to goListener.
	 */
	View.OnTouchListener goTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == event.ACTION_DOWN) {
				goBackHover.setImageResource(R.drawable.button_and_hometab_hover);
			}

			if (event.getAction() == event.ACTION_UP) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}			
			return false;
		}
	};
	

	TextView innocentTitle;
	RelativeLayout bottomLayout;
	RelativeLayout topLayout;
	
	/**
	 * InitUI must run before jugeWetherNetwork because onPreExecute shows rpb, which addFooter
	 * creates; the header/footer flag is raised first so taps on those rows are ignored during the
	 * initial fill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_innocent);
		unInnocentAsyncClass=false;
		InitUI();
		unClickHeaderOrFooter=true;
		jugeWetherNetwork(LoadType.FILLDATA);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Marks the activity as leaving so a running task's onPostExecute returns early.
		unInnocentAsyncClass=true;
		finish();
	}
	
	/**
	 * A row tapped before opening the detail screen is still drawn as selected; this restores its
	 * themed normal backgrounds so it looks plain on return.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(viewTemp!=null)
		{
			Theme theme=new Theme(this);
			RelativeLayout timeLineItemTop=(RelativeLayout)viewTemp.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom=(RelativeLayout)viewTemp.findViewById(R.id.timelime_item_bottom);
			viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			viewTemp=null;
		}
	}

	/**
	 * Finds the chrome views and wires the back button, then adds header and footer before
	 * setAdapter, which older ListView versions require.
	 */
	private void InitUI() {
		bottomLayout=(RelativeLayout)findViewById(R.id.bottom_layout);
		topLayout=(RelativeLayout)findViewById(R.id.top_layout);
		innocentTitle=(TextView)findViewById(R.id.title);
		goBack = (ImageView) findViewById(R.id.innocent_btn_left);
		goBackHover=(ImageView)findViewById(R.id.innocent_btn_left_hover);
		goBack.setOnClickListener(goListener);
		goBack.setOnTouchListener(goTouchListener);
		((TextView) findViewById(R.id.title)).setText(R.string.innocent_title);
		
		list= (ListView)findViewById(R.id.my_innocent_list);
		addFooter();
		myWeiboInnocentAdapter=new MyWeiboInnocentAdapter(this);
		// Must exist before setAdapter because getCount reads listStatus.size().
		listStatus=new ArrayList<weibo4j.Status>();
		listStatus.clear();
		list.setAdapter(myWeiboInnocentAdapter); 
	}
	
	/**
	 * Acts only when the stored flag is 1: it reloads the favourite flags from the singleton,
	 * reattaches the adapter to redraw the rows, and scrolls to the stored position if one is set.
	 * Both values are then reset to -1, so a later resume does nothing until they are set again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WeiboDataObjectManager weiboDOM=new WeiboDataObjectManager(this);
		if(weiboDOM.getStore()==1)
		{
			InnocentDataMoudle innocentDataMoudle=InnocentDataMoudle.getInstance();
			favID=innocentDataMoudle.getFavouriteID();
			list.setAdapter(myWeiboInnocentAdapter);	
			if(weiboDOM.getWhichPosition()!= -1)
			{	
				list.setSelection(weiboDOM.getWhichPosition());							
			}
			weiboDOM.setWhichPosition(-1);
			weiboDOM.setStore(-1);
		}
	}
	
	/**
	 * Inflates the same layout twice, once as the footer and once as the header. Because both
	 * copies share view ids, each copy's children are looked up on its own inflated view. The
	 * footer spinner starts GONE and the header spinner starts INVISIBLE.
	 */
	private void  addFooter()
	{
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		View v = layoutInflater.inflate(R.layout.index_list_footer, null);
		
		footerRelativeLayout = (RelativeLayout)v.findViewById(R.id.header_or_footer);
		footerTextView       = (TextView)v.findViewById(R.id.footertext);
		mpb					 = (ProgressBar)v.findViewById(R.id.progress_small_title);
		mpb.setVisibility(View.GONE);
		footerTextView.setText(R.string.my_weibo_more);
		
		v.setOnClickListener(onFooterClickEvent);
		list.addFooterView(v);
		
		
		
		v = LayoutInflater.from(this).inflate(R.layout.index_list_footer,
			null);
		headerRelativeLayout = (RelativeLayout)v.findViewById(R.id.header_or_footer);
		headerTextView = (TextView)v.findViewById(R.id.footertext);
		rpb            = (ProgressBar)v.findViewById(R.id.progress_small_title);
		headerTextView.setText(R.string.refresh);
		rpb.setVisibility(View.INVISIBLE);
		v.setOnClickListener(onHeaderClickEvent);
        list.addHeaderView(v);
	}
	
	/**
	 * Runs AsyncClass only when an active network is available. Otherwise it clears both click
	 * guards so the list and its rows respond again, and it shows a connection-failure toast.
	 */
	private void jugeWetherNetwork(LoadType loadType) {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			AsyncClass async = new AsyncClass(loadType);
			async.execute();
		} else {
			unClickFlag=false;
			unClickHeaderOrFooter=false;
			centerInScreenToast(getString(R.string.connection_fail));
		}
	}
	
	/**
	 * Shows the message through CustomizeToast, centred on screen.
	 */
	private void centerInScreenToast(String content)
	{
		CustomizeToast customizeToast=new CustomizeToast(this);
		customizeToast.centerInScreenToast(content);
	}
	
	/**
	 * Asks the cache for the image; the result may be null, and callers then show a placeholder.
	 * When a load finishes, the callback finds the ImageView whose tag equals the URL. getView
	 * tags avatar and thumbnail views with their URLs, so a recycled view now tagged with another
	 * URL is not found and does not get the stale image. The avatar path passes the user id as
	 * fileName, and the thumbnail path passes the URL.
	 */
	private Bitmap urlImage(final WeiboCacheImage weiboCacheImage, Context context,String url,String fileName){
		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context,url,new WeiboCacheImage.ImageCallback(){
			
			@Override
			public void imageLoader(Bitmap bitmap, String imageUrl) {
				
				ImageView imageViewByTag = (ImageView)list.findViewWithTag(imageUrl);
				if (imageViewByTag != null&&bitmap!=null) {
					imageViewByTag.setImageBitmap(bitmap);
				}
			}	
		},fileName);
		
		return tempCacheBitmap;
	}
	
	/**
	 * The header reloads the list (FILLDATA); the flag is raised before the call so a second tap
	 * is ignored until the first finishes.
	 */
	View.OnClickListener onHeaderClickEvent = new View.OnClickListener(){
		public void onClick(View v){
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(LoadType.FILLDATA);
			}
		}
	};
	
	/**
	 * The footer appends data (LOADMORE) under the same single-load guard as the header.
	 */
	View.OnClickListener onFooterClickEvent = new View.OnClickListener(){
		public void onClick(View v){
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter=true;
				jugeWetherNetwork(LoadType.LOADMORE);
			}
		}
	};
	
	/**
	 * Draws the selected backgrounds on press and restores the normal ones on release or cancel;
	 * returning false lets click handling continue.
	 */
	View.OnTouchListener indexItemTouchEvent = new View.OnTouchListener(){

		public boolean onTouch(View v, MotionEvent event) {
			Theme theme=new Theme(MyWeiboInnocent.this);
			RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			return false;
		}
		
	};
	
	/**
	 * loadType picks fillData or loadMore on the singleton; the String parameters are not used,
	 * and the result is always null.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		
		IndexLoadDataModule.LoadType loadType;
		/**
		 * The same singleton instance that onResume reads favourite flags from.
		 */
		private InnocentDataMoudle innocentDataMoudle=InnocentDataMoudle.getInstance();
		
		public AsyncClass(IndexLoadDataModule.LoadType loadTypedata) {
			loadType = loadTypedata;
		}

		@Override
		protected void onPostExecute(String result) {						
			
			// the activity is being left; drop the result
			if(unInnocentAsyncClass)
			{
				WeiboOnlineManager.toast=-1;
				return;
			}	
			
			// The list and the flags are both taken from the singleton together, so their indexes
			// line up before the adapter redraws.
			listStatus=innocentDataMoudle.getInnocentListData();
			favID=innocentDataMoudle.getFavouriteID();
			myWeiboInnocentAdapter.notifyDataSetChanged();	
			
			if(WeiboOnlineManager.toast == 1){
				WeiboOnlineManager.toast = -1;
			}	
			// Re-enables row and header/footer taps, and hides both spinners whichever one was
			// shown.
			unClickFlag = false;
			unClickHeaderOrFooter=false;
			rpb.setVisibility(View.INVISIBLE);
			mpb.setVisibility(View.INVISIBLE);

		}

		/**
		 * Runs on the UI thread before the load: FILLDATA shows the header spinner, and any other
		 * type shows the footer spinner.
		 */
		@Override
		protected void onPreExecute() {
			if(loadType.equals(LoadType.FILLDATA)){
				rpb.setVisibility(View.VISIBLE);
			}else{
				mpb.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Runs off the UI thread; unClickFlag is set after the singleton call returns and stays
		 * set until onPostExecute clears it.
		 */
		@Override
		protected String doInBackground(String... params) {					
			if (loadType.equals(LoadType.FILLDATA)) {				
				innocentDataMoudle.fillData();
				unClickFlag=true;
			} else {				
				innocentDataMoudle.loadMore();
				unClickFlag=true;
			}
			
			return null;
		}
		  
	  }
	
	/**
	 * Renders listStatus rows; getItem returns the position itself rather than the status.
	 */
	public class MyWeiboInnocentAdapter extends BaseAdapter  {
		/**
		 * Added to each row's view id; for example, position 3 gives id 10000003, and the item
		 * listeners subtract the outer LAYOUT_INDEX (also 10000000) to get 3 back.
		 */
		private final int LAYOUT_INDEX=10000000;
		/**
		 * The avatar view id is just position plus 0, and the avatar listener subtracts 0.
		 */
		private final int AVATARMASK_INDEX=0;
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * One cache serves both avatars, keyed by user id, and thumbnails, keyed by URL.
		 */
		private WeiboCacheImage  userProfileCacheImage;
		public Theme theme;
		public MyWeiboInnocentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			theme=new Theme(mContext);
			userProfileCacheImage=new WeiboCacheImage();
			
		}

		public int getCount() {
			return listStatus.size();
		}

		public Object getItem(int position) {
			return position;			
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById; it is stored as the row's
		 * tag.
		 */
		class ViewHolder{
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			RelativeLayout timeLineItemContainer;
			ImageView 	indexAvatarMask;
			ImageView   indexAvatarImage;
			TextView	indexVerifiedImageView;
			TextView    indexScreenName;		
			ImageView	indexWetherWeiboPosition;
			ImageView   indexWetherWeiboComment;
			ImageView   indexWetherWeiboPicture;
			
			TextView    indexCreatedAt;								
			TextView   	indexWeiboContent;
			ImageView 	indexWeiboImageView;
			RelativeLayout retweetedStatus;
			RelativeLayout retweetedStatusBorderTop;
			RelativeLayout retweetedStatusBorderBottom;
			RelativeLayout fav_bottom_layout;
			ImageView ivFavImage;
			TextView retweetedIndexScreenNameAndContent;
			ImageView retweetedIndexWeiboImageView;
			
		}

		/**
		 * New rows are inflated and themed once, and listeners, colours and icons are set there.
		 * Everything below the branch runs on every call because a recycled row may have shown
		 * another status.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.my_weibo_index_list_item, null);
					holder = new ViewHolder();
					holder.timeLineItemBg=(RelativeLayout)convertView.findViewById(R.id.timeline_item_bg);
					holder.timeLineItemTop=(RelativeLayout)convertView.findViewById(R.id.timelime_item_top);
					holder.timeLineItemBottom=(RelativeLayout)convertView.findViewById(R.id.timelime_item_bottom);
					holder.timeLineItemContainer=(RelativeLayout)convertView.findViewById(R.id.timeline_item_container);
					holder.indexAvatarMask=(ImageView)convertView.findViewById(R.id.index_avatar_mask);
					holder.indexAvatarImage=(ImageView)convertView.findViewById(R.id.index_avatar_image);
					holder.indexScreenName=(TextView)convertView.findViewById(R.id.index_screen_name);
					holder.indexVerifiedImageView=(TextView)convertView.findViewById(R.id.index_verified_image);
					holder.indexWetherWeiboPosition=(ImageView)convertView.findViewById(R.id.index_wether_weibo_position);
					holder.indexWetherWeiboComment=(ImageView)convertView.findViewById(R.id.index_wether_weibo_comment);
					holder.indexWetherWeiboPicture=(ImageView)convertView.findViewById(R.id.index_wether_weibo_picture);
					
					holder.indexCreatedAt=(TextView)convertView.findViewById(R.id.index_created_at);								
					holder.indexWeiboContent=(TextView)convertView.findViewById(R.id.index_weibo_content);
					holder.indexWeiboImageView=(ImageView)convertView.findViewById(R.id.index_weibo_content_image);
					holder.retweetedStatus=(RelativeLayout)convertView.findViewById(R.id.retweeted_status);
					holder.retweetedStatusBorderTop=(RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_t);
					holder.retweetedStatusBorderBottom=(RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_b);
					holder.fav_bottom_layout=(RelativeLayout)convertView.findViewById(R.id.fav_bottom_layout);
					holder.ivFavImage=(ImageView)convertView.findViewById(R.id.fav_bottom_image);
					holder.retweetedIndexScreenNameAndContent=(TextView)convertView.findViewById(R.id.retweeted_index_screen_name);
					holder.retweetedIndexWeiboImageView=(ImageView)convertView.findViewById(R.id.retweeted_index_weibo_content_image);
										
					holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
					
					holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
					
					holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
					// The size is the base content size plus the user's font offset.
					holder.indexWeiboContent.setTextSize(FontConfig.Font_State_Content_Value+FontConfig.fontChangeValue);
					convertView.setOnClickListener(indexItemClickEvent);
					convertView.setOnLongClickListener(indexItemLongClickEvent);	
					holder.indexAvatarImage.setOnClickListener(indexAvatarImageClickEvent);
					
					holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
					holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
					holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
					
					holder.indexAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				
					holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
					holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				
					holder.retweetedStatus.setVisibility(View.GONE);
					holder.retweetedStatusBorderTop.setVisibility(View.GONE);
					holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
					holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));	
					holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
					convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Hidden by default; shown again only when thumbnails are enabled and the status has a
			// thumbnail URL.
			holder.indexWeiboImageView.setVisibility(View.GONE);

			dc = new WeiboListItemDataChange(mContext);
			final weibo4j.Status status = listStatus.get(position);
			final User user = status.getUser();
			// the view ids carry the list position for the click listeners
			convertView.setId(LAYOUT_INDEX + position);
			// For example, position 3 gives avatar id 3, which indexAvatarImageClickEvent uses
			// directly as the list index.
			holder.indexAvatarImage.setId(AVATARMASK_INDEX+position);
			
			// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
			// between verified and other users.
			if (user.isVerified()) {
				holder.indexVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
			}
			// The comment and position icons are always hidden in this list.
			holder.indexWetherWeiboComment.setVisibility(View.GONE);
			holder.indexWetherWeiboPosition.setVisibility(View.GONE);
			holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			String time = dc.dateString(status.getCreatedAt());
			holder.indexCreatedAt.setText(time);
			// The text is coloured by HomepageColor, then ReferenceMeColor, then turned into
			// emotion HTML; Html.fromHtml then resolves img sources through imageGetter.
			String contentString = status.getText().toString();
			contentString = dc.HomepageColor(contentString);
			contentString = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(contentString));
			holder.indexWeiboContent.setText(Html.fromHtml(contentString, imageGetter, null));

			// The tag lets urlImage's callback find this view once the download finishes.
			holder.indexAvatarImage.setTag(String.valueOf(user.getProfileImageURL()));
			// Tries the cached file keyed by user id first, then urlImage, and falls back to the
			// default avatar when both return null.
			Bitmap avatarBitmap=userProfileCacheImage.getBitmapStream(mContext,String.valueOf(user.getId()));
			
			if(avatarBitmap!=null){
				holder.indexAvatarImage.setImageBitmap(avatarBitmap);
			}
			else{
				Bitmap temAvatar=urlImage(userProfileCacheImage,mContext,String.valueOf(user.getProfileImageURL()),String.valueOf(user.getId()));
				if(temAvatar!=null){
					holder.indexAvatarImage.setImageBitmap(temAvatar);		
				}			
				else{
					holder.indexAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				
				}
			}
			
			// With thumbnails off, only a small picture icon marks statuses that have a thumbnail
			// URL. With thumbnails on, the icon is hidden and the image itself is shown from
			// cache, from download, or as a placeholder. getThumbnail_pic must not be null,
			// because length() is called on it.
			if(!ThumbnailConfig.isThumbnailShow){
				if(status.getThumbnail_pic().length()>0){
					holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);	
					holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));		
				}
				else{
					holder.indexWetherWeiboPicture.setVisibility(View.GONE);		
				}			
			}else{
				if(ThumbnailConfig.isThumbnailShow){	
					holder.indexWetherWeiboPicture.setVisibility(View.GONE);	
					if(status.getThumbnail_pic().length()>0){	
						holder.indexWeiboImageView.setVisibility(View.VISIBLE);
						holder.indexWeiboImageView.setTag(status.getThumbnail_pic());				
						String url = status.getThumbnail_pic();
						Bitmap contentBitmap = userProfileCacheImage.getBitmapStream(mContext,url);							
						if (contentBitmap != null) {
							holder.indexWeiboImageView.setImageBitmap(contentBitmap);
						}else{		
							Bitmap temContent=urlImage(userProfileCacheImage,mContext,url,url);
							if(temContent==null){
								holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
							}
							else{
								holder.indexWeiboImageView.setImageBitmap(temContent);					
							}			
						}
					}
				}
			}
			// Reassigned on each call so recycled rows always carry these listeners.
			holder.indexAvatarImage.setOnClickListener(indexAvatarImageClickEvent);
			convertView.setOnClickListener(indexItemClickEvent);
			convertView.setOnLongClickListener(indexItemLongClickEvent);	
			holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
			holder.indexScreenName.setText(user.getScreenName());	
			
			holder.fav_bottom_layout.setVisibility(View.INVISIBLE);
			
			// The flag for this position decides whether the favourite marker shows; the Boolean
			// is unboxed here, so a null entry would throw.
			if(favID.get(position)==true)
			{
				holder.fav_bottom_layout.setVisibility(View.VISIBLE);			
			}
			else{	
				holder.fav_bottom_layout.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	/**
	 * Ignored while a load runs. The avatar's id is the list index, and the status's user is
	 * passed to MyWeiboOthersInformation under "USER".
	 */
	View.OnClickListener indexAvatarImageClickEvent = new View.OnClickListener(){
		public void onClick(final View v){
			if(!unClickFlag){
				Intent intent = new Intent();
				intent.setClass(MyWeiboInnocent.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", (listStatus.get(v.getId() - 0)).getUser());
				startActivity(intent);
			}			
		}
	};
	
	/**
	 * Marks the row as selected and remembers it so onPause can restore it. It then opens
	 * MyWeiboDetailText with the position and the status; for example, id 10000003 gives
	 * WHICHPOSITION 3.
	 */
	View.OnClickListener indexItemClickEvent = new View.OnClickListener(){
		public void onClick(final View v){
			if(!unClickFlag){
				Theme theme=new Theme(MyWeiboInnocent.this);
				RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
				RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
				viewTemp=v;
				Intent intent = new Intent();
				intent.setClass(MyWeiboInnocent.this, MyWeiboDetailText.class);	
				intent.putExtra("WHICHCLASS", "InnocentAct");
				intent.putExtra("WHICHPOSITION", v.getId()-LAYOUT_INDEX);			
				intent.putExtra("STATUS", (Serializable)listStatus.get(v.getId()-LAYOUT_INDEX));
				startActivity(intent);
			}
		}  
	};
	
	/**
	 * Must equal the adapter's LAYOUT_INDEX, because both listeners decode row ids with it.
	 */
	final int LAYOUT_INDEX = 10000000;
	/**
	 * Highlights the row and captures the status, its marker view, its index and its current
	 * favourite flag for the dialog handlers. Returning true consumes the long press, so no click
	 * follows it, and the dialog offers three actions from the array resource.
	 */
	View.OnLongClickListener indexItemLongClickEvent = new View.OnLongClickListener(){

		public boolean onLongClick(View v) {
			if(!unClickFlag){
				final Theme theme=new Theme(MyWeiboInnocent.this);
				final RelativeLayout timeLineItemTop=(RelativeLayout)v.findViewById(R.id.timelime_item_top);
				final RelativeLayout timeLineItemBottom=(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
				viewTemp=v;
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
				final weibo4j.Status s = listStatus.get(v.getId()-LAYOUT_INDEX);
				final RelativeLayout image = (RelativeLayout)v.findViewById(R.id.fav_bottom_layout);
				final User u = s.getUser();
				final int vID=v.getId()-LAYOUT_INDEX;
				final Boolean showImage = favID.get(v.getId()-LAYOUT_INDEX);						
				new AlertDialog.Builder(MyWeiboInnocent.this)
				.setTitle(u.getScreenName()).setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(viewTemp!=null)
						{
							viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
							timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
							timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
						}
					}
				})
				.setItems(R.array.alert_my_weibo_index_item_long_event,new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int whichButton) {			
				   switch(whichButton){				
					// Toggles the favourite state after a network check. A Handler created here
					// runs the call on this thread 500 ms later, after the progress dialog is
					// shown. On success it updates favID at vID and the marker on the captured
					// row, so the redraw and the data agree; failure only shows a toast.
					case 0:	
						ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo();
						if (info != null && info.isAvailable()) {					
							final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
							final ProgressDialog progressDlg = new ProgressDialog(MyWeiboInnocent.this);
							progressDlg.setCancelable(true);
							progressDlg.show();
							
							if(showImage == true){
								progressDlg.setMessage(getString(R.string.waitdelete));
								new Handler().postDelayed(new Runnable(){
									public void run() {
										boolean b = manager.destroyFavorite(s);								  
										if(b == true){
											favID.set(vID, false);
											image.setVisibility(View.INVISIBLE);
											centerInScreenToast(MyWeiboInnocent.this.getString(R.string.delete_favorite));
										}else{
											centerInScreenToast(MyWeiboInnocent.this.getString(R.string.un_delete_store));
										}
										progressDlg.cancel();
									}
								},500L);
							}else{								
								progressDlg.setMessage(getString(R.string.waitadd));
								new Handler().postDelayed(new Runnable(){
									public void run() {								 									
										boolean b = manager.createFavorite(s);	
										if(b == true){	
											favID.set(vID, true);
											image.setVisibility(View.VISIBLE);
											centerInScreenToast(MyWeiboInnocent.this.getString(R.string.store_favorite));
										}else{											
											centerInScreenToast(MyWeiboInnocent.this.getString(R.string.un_add_store));
										}
										progressDlg.cancel();	
									}
								},500L);
							}
							
						}else{
							centerInScreenToast(getString(R.string.connection_fail));
						}	
						// The highlight is cleared right after the work is scheduled, not when its
						// result arrives.
						if (viewTemp != null)
							viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
						timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
						timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
						viewTemp=null;
					break;
					// Opens NewBlog with the status and FeedBack 4, expecting a result with
					// request code 0.
					case 1:
						Intent transmitIntent=new Intent(MyWeiboInnocent.this, NewBlog.class);
			        	transmitIntent.putExtra("Status", s);
			        	transmitIntent.putExtra("FeedBack", 4);
			        	startActivityForResult(transmitIntent,0);
					break;			 
					// Opens NewBlog with the text, screen name and id of the status, FeedBack 3
					// and weiboOrReply false.
					case 2:
					Intent intent = new Intent(MyWeiboInnocent.this,NewBlog.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("content",s.getText().toString());
					mBundle.putString("screenName",u.getScreenName());
					intent.putExtras(mBundle);
					intent.putExtra("sID", ""+s.getId());
					intent.putExtra("FeedBack", 3);
					intent.putExtra("weiboOrReply", false);
					startActivityForResult(intent, 0);
					break;
					}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {	
				// Cancel restores the row's normal backgrounds and forgets the selection.
				public void onClick(DialogInterface dialog, int whichButton) {
					if (viewTemp != null)
						viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
					timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
					timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
					viewTemp=null;
				}}).create().show();
				return true;
			}
			return false;
		}
	};

	/**
	 * Each img source must be a decimal integer resource id, or parseInt throws; bounds are set to
	 * the drawable's own size so it draws at its natural size inline with the text.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}

	};
	/**
	 * On an ALL or THEME change, reapplies themed backgrounds and colours to the title bar, back
	 * button and header/footer rows, then asks the adapter to redraw its rows.
	 */
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		if(updateType==SettingChangeListener.UpdateType.ALL||updateType==SettingChangeListener.UpdateType.THEME){
			Theme theme=new Theme(this);
			bottomLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_background));
			topLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
			goBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
			innocentTitle.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
			innocentTitle.setShadowLayer(0.3f, 0.0f, 1.0f,theme.getColorFromIdentifier(R.string.Mask_Title_shaow));
			footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			myWeiboInnocentAdapter.theme.getTheme();

			myWeiboInnocentAdapter.notifyDataSetChanged();	
		}
	}
}
