/*
 * Shows a search screen that looks up posts or users by keyword and lists the results, posts in a
 * ListView and users in a GridView. The two mode buttons, the keyboard search action and the
 * load-more footer each set refreshOrMoreFlag and then start an AsyncClass task. The task's
 * background step either fills userList or asks SearchModule to fill or extend its post list. Its
 * post-execute step, on the UI thread, makes the matching view visible and notifies that view's
 * adapter. Post rows read list and mListOfFav by index, and each row's view id holds its position
 * so click handlers can find the data. Long-pressing a post opens a menu that adds or removes a
 * favorite, or opens NewBlog with one of two sets of extras.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.SearchModule;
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

import java.util.ArrayList;
import java.util.List;

import weibo4j.Count;
import weibo4j.Status;
import weibo4j.User;

/**
 * Extends SettingBaseActivity, which requires doActivitySettingChange to be implemented; the
 * implementation at the end of this class does nothing.
 */
public class MyWeiboSearch extends SettingBaseActivity
{
	Button searchBlog;
	Button searchUser;
	ListView listBlog;
	GridView gridUser;
	EditText searchText;
	List<Status> blogs;
	/**
	 * User results for the grid. A new user search (flag 0) replaces this list and load-more (flag
	 * 3) appends to it. Both writes happen in the background task, and GridUserAdapter reads the
	 * list on the UI thread.
	 */
	List<User> userList;
	SearchBlogListAdapter searchBlogListAdapter=null;
	GridUserAdapter gridUserAdapter=null;
	RelativeLayout moreRelativeLayout;
	TextView moreTextView;
	ProgressBar morepb;
	/**
	 * Post results shown by SearchBlogListAdapter. After each post search or load-more, this field
	 * is reassigned to whatever SearchModule.getSearchList() returns.
	 */
	List<Status> list=new ArrayList<Status>();
	/**
	 * Favorite marks that run parallel to list: entry i says whether post i shows the favorite
	 * strip. getView and the long-press menu both index it by row position, so it must be at least
	 * as long as list or get() throws.
	 */
	public List<Boolean> mListOfFav = new ArrayList<Boolean>();
	private RelativeLayout bottomLayout;
	private RelativeLayout topLayout;
	private ImageButton goBack;
	private ImageView goBackHover;
	private TextView settingTitle;
	/**
	 * Chooses what the next AsyncClass run does: 0 is a new user search, 1 a new post search, 2
	 * more posts, 3 more users. The task reads the field when doInBackground and onPostExecute
	 * run, not when it is built, so every caller sets it just before execute().
	 */
	private int refreshOrMoreFlag;
	long index_max_id;
	int flag;
	/**
	 * Row last highlighted by a tap or a long press; onPause restores that row's normal background
	 * and sets this back to null.
	 */
	public View  viewTemp=null;
	private enum BtnSelectedType{
		BtnBlogSelected,
		BtnUserSelected
	}
	/**
	 * Current search mode, posts by default. It changes only when a mode button is pressed with
	 * non-empty text. It decides which flag the keyboard search action and the load-more footer
	 * use.
	 */
	private BtnSelectedType mBtnSelectedType=BtnSelectedType.BtnBlogSelected;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_weibo_search);
		// Taken from the launching intent; it is 0 when the extra is absent.
		flag=getIntent().getIntExtra("flag", 0);
		searchBlogListAdapter=new SearchBlogListAdapter(this);
		gridUserAdapter=new GridUserAdapter(this);
		list=new ArrayList<Status>();
		mListOfFav = new ArrayList<Boolean>();
		userList=new ArrayList<User>();
		// InitUI must run before the setAdapter calls below because it assigns listBlog and
		// gridUser.
		InitUI();
		listBlog.setAdapter(searchBlogListAdapter);
		gridUser.setAdapter(gridUserAdapter);
	super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume()
	{
		// WeiboDataObjectManager holds a store value and a row position. When the store value is
		// 1, the favorite marks are reloaded from SearchModule and the adapter is reattached so
		// the rows redraw. The list then scrolls to the saved row unless that row is -1. Both
		// values are reset to -1, so this block runs once per change.
		WeiboDataObjectManager weiboDOM=new WeiboDataObjectManager(this);
		//判断是否收藏了该微博
		if(weiboDOM.getStore()==1)
		{
			SearchModule searchModule=SearchModule.getInstance();
			mListOfFav=searchModule.getFavouriteID();
			listBlog.setAdapter(searchBlogListAdapter);
			if(weiboDOM.getWhichPosition()!=-1)
				listBlog.setSelection(weiboDOM.getWhichPosition());
			weiboDOM.setWhichPosition(-1);
			weiboDOM.setStore(-1);	
		}
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if(viewTemp!=null)//如果已经点击某个项,就刷新数据,即把它变成初始状态.
		{
			// Puts back the three plain background pieces that getView sets, undoing the selected
			// look that indexItemClickEvent or the long press applied.
			Theme theme=new Theme(this);
			RelativeLayout timeLineItemTop = (RelativeLayout)viewTemp.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom =(RelativeLayout)viewTemp.findViewById(R.id.timelime_item_bottom);
			viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			viewTemp=null;
		}
	}
	private void InitUI()
	{
		searchText=(EditText)findViewById(R.id.editSearch);
		// Handles the keyboard's search action like the mode buttons, but without switching modes.
		// The current mode picks flag 0 for users or 1 for posts. Empty text returns early and
		// leaves the keyboard up; otherwise the task starts and the keyboard is hidden.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId==EditorInfo.IME_ACTION_SEARCH)
				{
					if(mBtnSelectedType==BtnSelectedType.BtnUserSelected)
					{
						//搜索关键字
						String searchUserText=searchText.getText().toString();
						if(searchUserText==null || searchUserText.length()==0)
							return false;
						refreshOrMoreFlag=0;
						MyWeiboSearch.AsyncClass async=new AsyncClass(MyWeiboSearch.this,searchUserText);
						async.execute();
					}
					else if(mBtnSelectedType==BtnSelectedType.BtnBlogSelected)
					{
						String searchBlogText=searchText.getText().toString();
						if(searchBlogText==null || searchBlogText.length()==0)
							return false;
						refreshOrMoreFlag=1;
						MyWeiboSearch.AsyncClass async=new AsyncClass(MyWeiboSearch.this,searchBlogText);
						async.execute();
					}
					InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returns false for every action, including a search it has just handled.
				return false;
			}
		});
		// Background images and title colors come from Theme, so the header, footer and back
		// button follow the current theme.
		Theme theme=new Theme(this);
		bottomLayout=(RelativeLayout)findViewById(R.id.draftLayout);
		bottomLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.panle_background));
		topLayout=(RelativeLayout)findViewById(R.id.mask);
		topLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		goBack=(ImageButton)findViewById(R.id.goBack);
		settingTitle=(TextView)findViewById(R.id.space2);
		goBackHover=(ImageView)findViewById(R.id.goBackHover);
		goBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
		// The touch listener only swaps the hover image and returns false, so the click listener
		// still receives the tap and finishes the activity.
		goBack.setOnTouchListener(goBackTouchEvent);
		goBack.setOnClickListener(cancelClickEvent);
		settingTitle.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
		settingTitle.setShadowLayer(0.3f, 0, 1, theme.getColorFromIdentifier(R.string.Mask_Title_shaow));
		ImageView deleteText=(ImageView)findViewById(R.id.delete_text);
		deleteText.setOnClickListener(deleteTextClikcEvent);
		searchBlog=(Button)findViewById(R.id.searchblog);
		searchUser=(Button)findViewById(R.id.searchUser);
		gridUser=(GridView)findViewById(R.id.gridUser);
		listBlog=(ListView)findViewById(R.id.listBlog);		
		searchBlog.setOnClickListener(searchBlogClickListener);
		searchUser.setOnClickListener(searchUserClickListener);
		moreRelativeLayout=(RelativeLayout)findViewById(R.id.footer_layout);
		moreRelativeLayout.setOnClickListener(onMoreClickListener);
		moreTextView=(TextView)findViewById(R.id.footertext);
		morepb=(ProgressBar)findViewById(R.id.progress_small_title_footer);
		moreRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		moreTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));

	}
	/**
	 * Load-more footer: continues in the current mode, with flag 2 for posts and 3 for users. It
	 * does nothing while the search box is empty. The box is read again on each press, so text
	 * edited since the last search is what gets sent.
	 */
	View.OnClickListener onMoreClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			String searchTextStr=searchText.getText().toString();
			{
				if(searchTextStr!=null && searchTextStr.length()>0)
				{
					if(mBtnSelectedType==BtnSelectedType.BtnBlogSelected)
						refreshOrMoreFlag=2;
					else 
						refreshOrMoreFlag=3;
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					AsyncClass async=new AsyncClass(MyWeiboSearch.this,searchTextStr);
					async.execute();
				}
			}
		}		
	};
	View.OnClickListener cancelClickEvent=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			MyWeiboSearch.this.finish();			
		}
	};
	View.OnClickListener deleteTextClikcEvent=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			searchText.setText("");
		}
	};
	/**
	 * Starts a new user search (flag 0) and then switches to user mode, swapping the two button
	 * backgrounds. With empty text, neither the search nor the mode switch happens.
	 */
	View.OnClickListener searchUserClickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			String searchUserText=searchText.getText().toString();
			if(searchUserText!=null && searchUserText.length()>0)
			{
				refreshOrMoreFlag=0;
				InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(searchText.getWindowToken(), 0);//收起软键盘
				AsyncClass async=new AsyncClass(MyWeiboSearch.this,searchUserText);
				async.execute();
				if(mBtnSelectedType!=BtnSelectedType.BtnUserSelected )
				{
					mBtnSelectedType=BtnSelectedType.BtnUserSelected;
					searchUser.setBackgroundResource(R.drawable.search_right);
					searchBlog.setBackgroundResource(R.drawable.search_left_01);
				}
			}
		}
	};
	/**
	 * Starts a new post search (flag 1), clears focus from the search box and switches to post
	 * mode if needed. The selected button gets the plain drawable and the other gets the _01
	 * variant.
	 */
	View.OnClickListener searchBlogClickListener=new View.OnClickListener()
	{
		
		@Override 
		public void onClick(View v)
		{
			String searchBlogText=searchText.getText().toString();
			if(searchBlogText!=null && searchBlogText.length()>0)
			{
				refreshOrMoreFlag=1;
				InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(searchText.getWindowToken(), 0);//收起软键盘
				AsyncClass async=new AsyncClass(MyWeiboSearch.this,searchBlogText);
				async.execute();
				searchText.clearFocus();
				if(mBtnSelectedType!=BtnSelectedType.BtnBlogSelected )
				{
					mBtnSelectedType=BtnSelectedType.BtnBlogSelected;
					searchUser.setBackgroundResource(R.drawable.search_right_01);
					searchBlog.setBackgroundResource(R.drawable.search_left);
				}
			}
		}
	};
	
	/**
	 * Runs one search step for the given text. onPreExecute shows the footer spinner and the
	 * loading text. doInBackground does the network work on a worker thread. onPostExecute shows
	 * the results and restores the footer text.
	 */
	public class AsyncClass extends AsyncTask<String, String, String>{
		private String mSearchText;
		private Context context;
		private SearchModule searchModule;
		public AsyncClass(Context c,String searchText) {
			this.context=c;
			this.mSearchText=searchText;
			this.searchModule=SearchModule.getInstance();
		}
		@Override
		protected void onPostExecute(String result){
			// Flags 0 and 3 changed userList directly, so only the grid needs refreshing. Flags 1
			// and 2 changed SearchModule, so list and mListOfFav are fetched from it before the
			// list redraws.
			if(refreshOrMoreFlag==0 || refreshOrMoreFlag==3) 
					bindUserData();
			else 
			{
				listBlog.setVisibility(GridView.VISIBLE);
				list=searchModule.getSearchList();
				mListOfFav = searchModule.getFavouriteID();
				bindBlogData();
			}
			morepb.setVisibility(View.INVISIBLE);
			moreTextView.setText(context.getResources().getString(R.string.more_toload));			
		}
		@Override
		protected void onPreExecute(){
			morepb.setVisibility(View.VISIBLE);
			moreTextView.setText(context.getResources().getString(R.string.more_loading));
		}
		@Override
		protected String doInBackground(String... params) {
			// Always returns null: results travel through the activity's fields and SearchModule,
			// not through the task result.
			if(refreshOrMoreFlag==0)
			{
				WeiboOnlineManager weibo=WeiboOnlineManager.getInstance();
				userList=weibo.searchUsers(mSearchText);
			}
		    else if(refreshOrMoreFlag==1)
		    {		    	
		    	searchModule.fillData(mSearchText);
		    }
			else if(refreshOrMoreFlag==2)
			{
				searchModule.loadMore(mSearchText);
			}
			else if(refreshOrMoreFlag==3)
			{
				WeiboOnlineManager weibo=WeiboOnlineManager.getInstance();
				// Passes 20 and the current userList to searchMoreUsers and appends what it
				// returns to the end, so users already on screen keep their grid positions.
				userList.addAll(weibo.searchMoreUsers(mSearchText,20,userList));	  
			}
			return null;
		}
	}
	/**
	 * Only one results view is visible at a time. The grid is hidden and the list shown before
	 * notifying, so the list redraws from list.
	 */
	private void bindBlogData()
	{
		gridUser.setVisibility(View.GONE);
		listBlog.setVisibility(View.VISIBLE);
		searchBlogListAdapter.notifyDataSetChanged();
	}
	/**
	 * Mirror of bindBlogData: shows the grid, hides the list and redraws the grid from userList.
	 */
	private void bindUserData()
	{
		gridUser.setVisibility(View.VISIBLE);
		listBlog.setVisibility(View.GONE);
		gridUserAdapter.notifyDataSetChanged();
	}
	/**
	 * Backs the user grid from userList and reuses item views through ViewHolder.
	 */
	class GridUserAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		public Theme theme;
		private WeiboCacheImage searchUserUserProfileCacheImage;
		public GridUserAdapter(Context context)
		{
			this.mContext=context;
			mInflater=LayoutInflater.from(context);
			theme=new Theme(context);
			searchUserUserProfileCacheImage=new WeiboCacheImage();
		}
		@Override
		public int getCount()
		{
			return userList.size();
		}
		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the User; clicks find their data through view ids instead.
			return position;
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.material_gridview_item, null);
				holder=new ViewHolder();
				holder.imageItem=(ImageView)convertView.findViewById(R.id.imageItem);
				holder.userScreenName=(TextView)convertView.findViewById(R.id.fansScreenName);
				holder.vertify=(TextView)convertView.findViewById(R.id.vertify);
				holder.numFans=(TextView)convertView.findViewById(R.id.numFans);
				holder.layout=(RelativeLayout)convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// The item's view id is position plus LAYOUT_INDEX, and itemClickListener subtracts
			// the same constant. For example, position 3 gets id 10000003, which maps back to
			// userList index 3.
			User user=userList.get(position);
			convertView.setId(LAYOUT_INDEX+position);
			holder.layout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.gridviewclick));
			// Tagging the image with the avatar URL lets the load callback in urlImage find this
			// view later. If the view has since been recycled for another user, its tag no longer
			// matches and the late bitmap finds no view.
			holder.imageItem.setTag(String.valueOf(user.getProfileImageURL()));
			// First tries the bitmap cached under the user id. Only on a miss does urlImage start
			// a load. If that load returns null at once, the default avatar shows until the
			// callback, if it fires, sets the loaded bitmap.
			Bitmap avatarBitmap=searchUserUserProfileCacheImage.getBitmapStream(mContext, String.valueOf(user.getId()));
			if(avatarBitmap!=null)
				holder.imageItem.setImageBitmap(avatarBitmap);
			else
			{
				Bitmap cacheImage=urlImage(searchUserUserProfileCacheImage, mContext, String.valueOf(user.getProfileImageURL()), String.valueOf(user.getId()));
				if(cacheImage!=null)
					holder.imageItem.setImageBitmap(cacheImage);
				else
					holder.imageItem.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
			}
			if(user.isVerified())
				holder.vertify.setVisibility(View.VISIBLE);
			else
				holder.vertify.setVisibility(View.INVISIBLE);
			holder.userScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
			// A null screen name is shown as a single space, so a recycled view never keeps the
			// previous user's name.
			if(user.getScreenName()!=null)
			{
				 String screenName=user.getScreenName();
				 holder.userScreenName.setText(screenName);
			}
			else
				holder.userScreenName.setText(" ");
			holder.numFans.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
			int numFans=user.getFollowersCount();
			String nFans=mContext.getString(R.string.material_fans);
			// The follower count is followed directly by the localized material_fans string, with
			// no separator. For example, 120 gives "120" followed by that string.
			holder.numFans.setText(""+numFans+nFans);
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}
		/**
		 * Offset added to grid item ids; it must equal the constant in itemClickListener.
		 */
		private final  int LAYOUT_INDEX=10000000;
		/**
		 * Returns whatever loadBitmap gives back at once, using fileName as the cache key. The
		 * callback searches gridUser for a view tagged with the image URL and sets the bitmap only
		 * when both that view and the bitmap are non-null.
		 */
		private Bitmap urlImage(WeiboCacheImage weiboCacheImage,Context context,String url,String fileName)
		{
			Bitmap tempCacheBitmap=weiboCacheImage.loadBitmap(context, url, 
					new WeiboCacheImage.ImageCallback()
			{			
				@Override
				public void imageLoader(Bitmap bitmap, String imageUrl)
				{
					ImageView imageViewByTag=(ImageView)gridUser.findViewWithTag(imageUrl);
				 	if(imageViewByTag!=null && bitmap!=null)
				 	{
				 		imageViewByTag.setImageBitmap(bitmap);
				 	}
				}
			},
			fileName);
		return tempCacheBitmap;
		}
		class ViewHolder
		{
			ImageView imageItem;
			TextView userScreenName;
			TextView vertify;
			TextView numFans;
			RelativeLayout layout;
		}
	}
	/**
	 * Backs the post list from list and mListOfFav and reuses row views through its own
	 * ViewHolder.
	 */
	public class SearchBlogListAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater mInflater;	
		public Theme theme;
		private WeiboCacheImage searchBolgProfileCacheImage;
	    public SearchBlogListAdapter(Context context) 
	    { 
	        mInflater = LayoutInflater.from(context);
	        this.context=context;
	        theme=new Theme(this.context);
	        searchBolgProfileCacheImage=new WeiboCacheImage();
	    } 
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder=null;
			 if (convertView == null) {  
		            convertView = mInflater.inflate(R.layout.my_weibo_index_list_item, null);  
		            holder = new ViewHolder();  			                         
		            holder.timeLineItemBg = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);   
		            holder.timeLineItemTop = (RelativeLayout) convertView.findViewById(R.id.timelime_item_top);
		            holder.timeLineItemBottom = (RelativeLayout) convertView.findViewById(R.id.timelime_item_bottom);
		            holder.timeLineItemContainer=(RelativeLayout) convertView.findViewById(R.id.timeline_item_container);		            
	                holder.indexAvatarMask = (ImageView) convertView.findViewById(R.id.index_avatar_mask);  
	                holder.indexAvatarImage = (ImageView) convertView.findViewById(R.id.index_avatar_image);  
	                holder.indexScreenName = (TextView) convertView.findViewById(R.id.index_screen_name);  
	                holder.indexVerifiedImageView = (TextView) convertView.findViewById(R.id.index_verified_image); 
	                holder.indexWetherWeiboPosition = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
	                holder.indexWetherWeiboComment = (ImageView) convertView.findViewById(R.id.index_wether_weibo_comment);  
	                holder.indexWetherWeiboPicture = (ImageView) convertView.findViewById(R.id.index_wether_weibo_picture);
	                holder.indexCreatedAt = (TextView) convertView.findViewById(R.id.index_created_at); 
	                holder.indexWeiboContent = (TextView) convertView.findViewById(R.id.index_weibo_content);
	                holder.indexWeiboImageView = (ImageView) convertView.findViewById(R.id.index_weibo_content_image);
		            holder.retweetedStatus = (RelativeLayout) convertView.findViewById(R.id.retweeted_status);
		            holder.retweetedStatusBorderTop = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_t);
		            holder.retweetedStatusBorderBottom = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_b);
	                holder.retweetedIndexScreenNameAndContent = (TextView) convertView.findViewById(R.id.retweeted_index_screen_name); 
	                holder.retweetedIndexWeiboImageView = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);
	                holder.fav_bottom_layout = (RelativeLayout) convertView.findViewById(R.id.fav_bottom_layout);
	                holder.ivFavImage = (ImageView) convertView.findViewById(R.id.fav_bottom_image);
	                holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
		            convertView.setTag(holder);  
			 }
	         else
	         {  
	             holder = (ViewHolder)convertView.getTag();  
	         } 
			// Both thumbnail views are hidden at the start of every bind, so a recycled row never
			// shows another post's picture. They are shown again below only when thumbnails are on
			// and the post has one.
			holder.indexWeiboImageView.setVisibility(View.GONE);
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			
			Status status=list.get(position);
			User user=status.getUser();
			Count count=status.getCount();			
			// The row and avatar view ids are set to the raw position. indexItemClickEvent,
			// indexItemLongClickEvent and indexAvatarImageClickEvent read them back as indices
			// into list and mListOfFav.
			convertView.setId(position);
			convertView.setFocusable(true);
			holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
	        holder.indexAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
	        holder.indexAvatarImage.setId(position);	      
	        holder.indexAvatarImage.setOnClickListener(indexAvatarImageClickEvent);
	        convertView.setOnClickListener(indexItemClickEvent);
	        convertView.setOnLongClickListener(indexItemLongClickEvent);
	        holder.indexAvatarImage.setTag(String.valueOf(user.getProfileImageURL()));
	        Bitmap avatarBitmap=searchBolgProfileCacheImage.getBitmapStream(context, String.valueOf(user.getId()));
	        if(avatarBitmap!=null)
	        	holder.indexAvatarImage.setImageBitmap(avatarBitmap);
	        else
	        {
				Bitmap cacheImage=urlImage(searchBolgProfileCacheImage, context, String.valueOf(user.getProfileImageURL()), String.valueOf(user.getId()));
				if(cacheImage==null)
					holder.indexAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				else 
					holder.indexAvatarImage.setImageBitmap(cacheImage);
	        }
	        // With thumbnails off, this flag records whether the post, or further down its
	        // retweet, has a thumbnail URL; it then decides whether the small picture icon
	        // appears. With thumbnails on, the flag stays false and the images load inline
	        // instead.
	        boolean whetherWeiboPictureFlag=false;
	        if(!ThumbnailConfig.isThumbnailShow)
	        {
	        	// getThumbnail_pic() is dereferenced without a null check, so it is expected to
	        	// return a string that is empty when the post has no picture.
	        	if(status.getThumbnail_pic().length()>0)
	        		whetherWeiboPictureFlag=true;
	        	else 
	        		whetherWeiboPictureFlag=false;
	        }
	        else
	        {
	        	if(ThumbnailConfig.isThumbnailShow && status.getThumbnail_pic().length()>0)
	        	{
	        		holder.indexWeiboImageView.setVisibility(View.VISIBLE);
		        	holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
					String url=status.getThumbnail_pic();
					// Thumbnails are cached and loaded under their URL, while avatars use the user
					// id.
					Bitmap bitmap=searchBolgProfileCacheImage.getBitmapStream(context, url);
					if(bitmap!=null)
						holder.indexWeiboImageView.setImageBitmap(bitmap);
					else
					{
						Bitmap cacheImage=urlImage(searchBolgProfileCacheImage, context, url, url);
						if(cacheImage==null)
							holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
						else 
							holder.indexWeiboImageView.setImageBitmap(cacheImage);
					}	        		
	        	}
	        }
	        // When count is null, the comment icon keeps whatever visibility the recycled view
	        // already had.
	        if(count!=null)
	        {
		        if(count.getComments()>0)
		        {
		        	holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
		        	holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
		        }
		        else
		        	holder.indexWetherWeiboComment.setVisibility(View.GONE);
	        }
	        holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
	        // The location icon is always hidden in these rows.
	        holder.indexWetherWeiboPosition.setVisibility(View.GONE);
		    if(user.isVerified())
		    {
		    	holder.indexVerifiedImageView.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
		    }
		    //字体大小
		    holder.indexScreenName.setTextSize((float)FontConfig.Font_User_Screen_Name_Value+FontConfig.fontChangeValue);
		    holder.indexVerifiedImageView.setTextSize((float)FontConfig.Font_User_Verified_Value+FontConfig.fontChangeValue);
		    holder.indexWeiboContent.setTextSize((float)FontConfig.Font_State_Content_Value+FontConfig.fontChangeValue);
		    holder.retweetedIndexScreenNameAndContent.setTextSize((float)FontConfig.Font_State_Retweeted_Content_Value+FontConfig.fontChangeValue);
            //颜色设置
	        holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
	        holder.indexScreenName.setText(user.getScreenName());	  
	        WeiboListItemDataChange dc=new WeiboListItemDataChange(context);
	        holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
	        holder.indexCreatedAt.setText(dc.dateString(status.getCreatedAt()));
	        holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
	        // The text goes through three rewrites in order: topic coloring, mention coloring,
	        // then emotion markup. Html.fromHtml then resolves any img sources through
	        // imageGetter.
	        String str=status.getText().toString();
			 //主页#话题#颜色设置	
	        str=dc.HomepageColor(str);
			 //@"xxx"颜色设置
			str=dc.ReferenceMeColor(str);
			 //微博正文中的表情匹配
			str=EmotionUtil.getEmotionalHTML(str);	        
	        holder.indexWeiboContent.setText(Html.fromHtml(str, imageGetter, null));
	        if(status.getRetweet_status()!=null)
	        {
	        	holder.retweetedStatusBorderTop.setVisibility(View.VISIBLE);
	        	holder.retweetedStatusBorderTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
	        	holder.retweetedStatus.setVisibility(View.VISIBLE);
	        	holder.retweetedStatus.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
	        	holder.retweetedStatusBorderBottom.setVisibility(View.VISIBLE);
	        	holder.retweetedStatusBorderBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
	        	holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
	        	Status retweetStatus=status.getRetweet_status();
	        	User retweetUser=retweetStatus.getUser();
	        	// The retweet is shown as "@name:text" and gets the same three rewrites as the
	        	// main text.
	        	String str1="@"+retweetUser.getScreenName()+":"+retweetStatus.getText();
	        	str1=dc.HomepageColor(str1);
	        	str1=dc.ReferenceMeColor(str1);
				str1=EmotionUtil.getEmotionalHTML(str1);	
	        	holder.retweetedIndexScreenNameAndContent.setText(Html.fromHtml(str1, imageGetter, null));
	        	
	        	if(!ThumbnailConfig.isThumbnailShow)
		        {
		        	// Checked only when the main post had no picture, so one picture anywhere in
		        	// the row is enough for the icon. For example, with thumbnails off, a main
		        	// post without a picture and a retweet with one give true.
		        	if(!whetherWeiboPictureFlag)
		        	{
		        		if(retweetStatus.getThumbnail_pic().length()>0)
		        			whetherWeiboPictureFlag=true;
		        		else 
		        			whetherWeiboPictureFlag=false;
		        	}
		        }
		        else
		        {
		        	if(ThumbnailConfig.isThumbnailShow && retweetStatus.getThumbnail_pic().length()>0)
		        	{
		        		holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
			        	holder.retweetedIndexWeiboImageView.setTag(retweetStatus.getThumbnail_pic());
						String url=retweetStatus.getThumbnail_pic();
						Bitmap bitmap=searchBolgProfileCacheImage.getBitmapStream(context, url);
						if(bitmap!=null)
							holder.retweetedIndexWeiboImageView.setImageBitmap(bitmap);
						else
						{
							Bitmap cacheImage=urlImage(searchBolgProfileCacheImage, context, url, url);
							if(cacheImage==null)
								holder.retweetedIndexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
							else 
								holder.retweetedIndexWeiboImageView.setImageBitmap(cacheImage);
						}	        		
		        	}
		        }
	        }
	        else
	        {
	        	// No retweet: all three retweet pieces are hidden so a recycled row drops the
	        	// earlier post's retweet box.
	        	holder.retweetedStatus.setVisibility(View.GONE);
	        	holder.retweetedStatusBorderTop.setVisibility(View.GONE);
	        	holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
	        }
	        
	        // With thumbnails off, the icon follows the flag computed above; with thumbnails on,
	        // the icon is always hidden because the images themselves are shown.
	        if(!ThumbnailConfig.isThumbnailShow)
	        {
	        	if(whetherWeiboPictureFlag)
	        	{
	        		holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);
	        		holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
	        	}
	        	else
	        		holder.indexWetherWeiboPicture.setVisibility(View.GONE);
	        }
	        else
	        {
	        	if(ThumbnailConfig.isThumbnailShow)
	        		holder.indexWetherWeiboPicture.setVisibility(View.GONE);
	        }	        
	        
	        // Shows the favorite strip from the mark at the same position.
	        if(mListOfFav.get(position)==true)
	        	holder.fav_bottom_layout.setVisibility(View.VISIBLE);
	        else
	        	holder.fav_bottom_layout.setVisibility(View.GONE);
	        
			return convertView;
		}
		  class ViewHolder{ 
		        RelativeLayout timeLineItemBg;
		        RelativeLayout timeLineItemTop;
		        RelativeLayout timeLineItemBottom;
		        RelativeLayout timeLineItemContainer;
		        ImageView indexAvatarMask;  
		        ImageView indexAvatarImage;  
			    TextView indexScreenName;  
			    TextView indexVerifiedImageView;
			    ImageView indexWetherWeiboPosition;
			    ImageView indexWetherWeiboComment;  
			    ImageView indexWetherWeiboPicture;
			    TextView indexCreatedAt;  
			    TextView indexWeiboContent;
	            ImageView indexWeiboImageView;
	            RelativeLayout retweetedStatus;
	            RelativeLayout retweetedStatusBorderTop;
	            RelativeLayout retweetedStatusBorderBottom;
	            TextView retweetedIndexScreenNameAndContent;
	            ImageView retweetedIndexWeiboImageView;
	            RelativeLayout fav_bottom_layout;
	            ImageView ivFavImage;
		    } 
		  /**
		   * Same as the grid's urlImage, except the callback searches listBlog for a view whose
		   * tag matches the URL.
		   */
		  private Bitmap urlImage(WeiboCacheImage weiboCacheImage,Context context,String url,String fileName)
			{
				Bitmap tempCacheBitmap=weiboCacheImage.loadBitmap(context, url, 
						new WeiboCacheImage.ImageCallback()
				{			
					@Override
					public void imageLoader(Bitmap bitmap, String imageUrl)
					{
						ImageView imageViewByTag=(ImageView)listBlog.findViewWithTag(imageUrl);
					 	if(imageViewByTag!=null && bitmap!=null)
					 	{
					 		imageViewByTag.setImageBitmap(bitmap);
					 	}
					}
				},
				fileName);
			return tempCacheBitmap;
			}
	}
	/**
	 * The avatar's id is its row position, so the tapped post's author is taken from list and
	 * passed to the profile screen as the USER extra.
	 */
	View.OnClickListener indexAvatarImageClickEvent=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(MyWeiboSearch.this, MyWeiboOthersInformation.class);
			intent.putExtra("USER",list.get(v.getId()).getUser());
			startActivity(intent);			
		}
	};
	/**
	 * Grid items carry position plus LAYOUT_INDEX as their id; subtracting the constant gives the
	 * userList index.
	 */
	View.OnClickListener itemClickListener=new View.OnClickListener()
	{
		private final  int LAYOUT_INDEX=10000000;
		@Override
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(MyWeiboSearch.this, MyWeiboOthersInformation.class);
			User user=userList.get(v.getId()-LAYOUT_INDEX);
			intent.putExtra("USER",user);
			startActivity(intent);	
			
		}
	};
	/**
	 * Applies the selected background and remembers the row in viewTemp so onPause can undo it
	 * once the detail screen covers this one. It then passes the post, the caller tag SearchAct
	 * and the row position.
	 */
	View.OnClickListener indexItemClickEvent=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			Theme theme=new Theme(MyWeiboSearch.this);
			RelativeLayout timeLineItemTop = (RelativeLayout)v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom =(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
			v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			viewTemp=v;//保存被点击的项,以便之后恢复其背景
			Intent intent=new Intent();
			intent.setClass(MyWeiboSearch.this, MyWeiboDetailText.class);
			intent.putExtra("STATUS", list.get(v.getId()));
		    intent.putExtra("WHICHCLASS","SearchAct");
			intent.putExtra("WHICHPOSITION", v.getId());
			startActivity(intent);		
		}
	};
	View.OnLongClickListener indexItemLongClickEvent=new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// The row id gives the post and its favorite mark. Both are captured in final locals
			// because the dialog and the delayed runnables use them after this method returns.
			viewTemp=v;
			final Theme theme=new Theme(MyWeiboSearch.this);
			final RelativeLayout timeLineItemTop = (RelativeLayout)v.findViewById(R.id.timelime_item_top);
			final RelativeLayout timeLineItemBottom =(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
			v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_3));
			
			final Status s=list.get(v.getId());
			// showImage is read once here, so the menu acts on the mark as it was when the row was
			// pressed.
			final Boolean showImage=mListOfFav.get(v.getId());
			
			final RelativeLayout fav_bottom_layout = (RelativeLayout)v.findViewById(R.id.fav_bottom_layout);
			
			final User u=s.getUser();
			final int vID=v.getId();
			//Dialog菜单
			new AlertDialog.Builder(MyWeiboSearch.this)
			.setTitle(u.getScreenName())
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Dismissing the dialog with back restores the plain timeline backgrounds on
					// the pressed row.
					if(viewTemp!=null)
					{
						viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
						timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
						timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
					}				
				}
			})
			.setItems(R.array.alert_my_weibo_index_item_long_event, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{		
					// whichButton is the index of the chosen entry in the
					// alert_my_weibo_index_item_long_event array. Entry 0 toggles the favorite;
					// entries 1 and 2 open NewBlog with different extras.
					switch (whichButton) 
					{
					case 0:
						ConnectivityManager cwjManager =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = cwjManager.getActiveNetworkInfo();
					    // The favorite call runs only when an active network is available;
					    // otherwise a connection-failure toast shows and no mark changes.
					    if (info != null && info.isAvailable())
					    {					    
					    	final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
							final ProgressDialog progressDlg = new ProgressDialog(MyWeiboSearch.this);
							progressDlg.setCancelable(true);
							progressDlg.show();
					     	if (showImage)
					     	{					     		 					     	   	
					     			//删除收藏微博		  	
									progressDlg.setMessage(getString(R.string.waitdelete));
									// The Handler is created on the UI thread, so this runnable
									// also runs there, 500 ms later, after the progress dialog has
									// shown. The favorite call, the mark update and the dialog
									// cancel all run on that thread.
									new Handler().postDelayed(new Runnable(){
										@Override
										public void run() {										
											boolean b=manager.destroyFavorite(s);
											if (b)
											{
												// On success, the mark at vID and the strip on the
												// pressed row change together, so mListOfFav matches
												// what is drawn.
												mListOfFav.set(vID, false);
												fav_bottom_layout.setVisibility(View.GONE);
												centerInScreenToast(getString(R.string.delete_favorite));
											}
											else
												centerInScreenToast(getString(R.string.un_delete_store));
											progressDlg.cancel();
										}										
									}, 500);
								
					     		
						    }
						    else
						    {
						       
								progressDlg.setMessage(getString(R.string.waitadd));
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {										
										boolean b=manager.createFavorite(s);
										if (b)
										{
											mListOfFav.set(vID, true);
											fav_bottom_layout.setVisibility(View.VISIBLE);
											centerInScreenToast(getString(R.string.store_favorite));
										}
										else
												centerInScreenToast(getString(R.string.un_add_store));
										progressDlg.cancel();
									}										
								}, 500);	
						   }
					     	}
					    else 
					    {
					    	centerInScreenToast(getString(R.string.connection_fail));
					    }
					   
						// Runs right after the delayed call is scheduled, before it completes, and
						// switches the row to the home background set.
						if(viewTemp!=null)
						{
							viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
							timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
							timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
						}
						break;
					case 1:	
						// Passes the whole post with FeedBack 4 and starts NewBlog for a result
						// with request code 0.
						Intent transmitIntent = new Intent(MyWeiboSearch.this,NewBlog.class);
						transmitIntent.putExtra("Status", s);
						transmitIntent.putExtra("FeedBack", 4);
						startActivityForResult(transmitIntent, 0);
						break;
						
					case 2:
						// Passes the post text, the author's name and the post id as a string,
						// with FeedBack 3 and weiboOrReply false.
						Intent intent=new Intent(MyWeiboSearch.this,NewBlog.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("content", s.getText().toString());
						mBundle.putString("screenName", u.getScreenName());
		            	intent.putExtras(mBundle);		            	
						intent.putExtra("sID", ""+s.getId());
						intent.putExtra("FeedBack", 3);
						intent.putExtra("weiboOrReply", false);
						startActivityForResult(intent,0);
						break;
					}					
					
				}

				
				
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// The cancel button puts the home background set on the pressed row, not the
					// plain one used by onCancel.
					if(viewTemp!=null)
					{
						viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
						timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
						timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
					}
				}
			}).create()
			.show();			
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	View.OnClickListener cancelClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MyWeiboSearch.this.finish();
		}
	};
	/**
	 * Shows the hover image while the back button is held and clears it on release. It returns
	 * false so normal click handling still runs.
	 */
	View.OnTouchListener goBackTouchEvent=new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				goBackHover.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				goBackHover.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};
	/**
	 * Shows the selected background on press and the plain one on release or cancel. It returns
	 * false so click and long-click listeners still receive the events.
	 */
	View.OnTouchListener indexItemTouchEvent=new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			Theme theme=new Theme(MyWeiboSearch.this);
			RelativeLayout timeLineItemTop = (RelativeLayout)v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom =(RelativeLayout)v.findViewById(R.id.timelime_item_bottom);
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			return false;
		}
	};
	/**
	 * Resolves img sources in the HTML built by getView. A source must parse as an integer
	 * resource id; a non-numeric source such as "abc", or an id with no resource, yields null and
	 * the image is left out. Bounds are set to the intrinsic size because a drawable with empty
	 * bounds is drawn at zero size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			int id;
			try
			{
				id = Integer.parseInt(source);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			Drawable d;
			try
			{
				d = getResources().getDrawable(id);
			}
			catch (Resources.NotFoundException e)
			{
				return null;
			}
			if (d == null)
				return null;
			d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
			return d;
		}
	};
	/**
	 * Shows content as a toast centered on the screen through CustomizeToast.
	 */
	private void centerInScreenToast(String content)
	{
		CustomizeToast customizeToast=new CustomizeToast(MyWeiboSearch.this);
		customizeToast.centerInScreenToast(content);
	}
	
	/**
	 * Required by SettingBaseActivity; this screen ignores every setting change.
	 */
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		
	}

}
