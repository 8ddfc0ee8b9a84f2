/*
 * Lets the user pick a Weibo user to mention, then returns that choice to the caller. There are
 * three lists: recent mentions, followed users and search results. All three share one adapter,
 * and the adapter reads whichever list matches the load module's mType. Loads go through
 * AsyncClass, which calls the module in the background and then rebinds or refreshes the adapter
 * on the UI thread. Typing non-blank text switches mType to SEARCH and runs a search on each
 * change. Clearing the box restores the tab kept in tempType. A pick finishes the activity with
 * RESULT_OK, the User under RETURNDATA and sometimes a nickname under RETURNDATANAME.
 */
package com.vellefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.RecentMentionsLoadModule;
import com.vellefen.module.RecentMentionsLoadModule.LoadType;
import com.vellefen.module.RecentMentionsLoadModule.Type;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener.UpdateType;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboCacheImage.ImageCallback;
import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;

import weibo4j.Suggestions;
import weibo4j.User;

public class NewWeiboMentions extends SettingBaseActivity {
	/**
	 * Extra key for the chosen User, or for an empty string on cancel. The same key is read back
	 * from the network-search screen's result.
	 */
	private static String RETURNDATA = "RETURNDATA";
	/**
	 * Extra key for a plain name string returned with or instead of a User.
	 */
	private static String RETURNDATANAME = "RETURNDATANAME";
	/**
	 * Request code for the network-user search screen. The footer click writes it back to 20
	 * before each launch, and onActivityResult matches against it.
	 */
	public static int ISFINISHNEWWEIBOMENTIONS = 20;
	private ListView lvRecentMention;//最近提到结果集
	private ListView lvFocus;//关注结果集
	private ListView lvSearch;//用户提交searche后返回的结果集（search里会返回本机、网络的结果集）
	private RecentMentionsLoadModule mRecentMentionsLoadModule;//数据加载Moudle
	private RecentMentionsListAdapter mRecentMentionsListAdapter;
	private Button mBtnRecentMentions = null;
	private Button mBtnFocus = null;
	TextView headerTextView;
	private EditText eTxtSearchText = null;
	/**
	 * Tab to return to when the search box is cleared. It starts as RM in onCreate and is changed
	 * only by the two tab buttons.
	 */
	private Type tempType;// 暂存标识符
	/**
	 * Stays 0 until the first switch to the follow tab. That switch creates the follow list and
	 * binds the adapter to lvFocus once.
	 */
	int focusCount = 0;// 记录初始化好关注listview
	/**
	 * Set in beforeTextChanged to 1 when the box already held non-blank text. This lets
	 * onTextChanged reset the search lists only when a search starts from a blank box.
	 */
	int searchCount = 0;// 记录初始化好搜索listview
	private TextView settingTitle;
	private RelativeLayout topLayout;
	TextView footerTextView;
	RelativeLayout footerRelativeLayout;
	/**
	 * Footer of lvFocus. Its text and the mpb progress bar are toggled by AsyncClass around FOCUS
	 * loads.
	 */
	View footeView;
	RelativeLayout headerRelativeLayout;
	View headView;
	ProgressBar mpb;
	ProgressBar rpb;
	private RelativeLayout mBtmRelativeLayout;//最近提到和关注的顶部容器
	private Button goBack;
	private ImageView goBackHover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.new_weibo_mentions);
		focusCount = 0;
		// The module must exist before the adapter is built, because getCount and getView read the
		// module's lists and mType.
		mRecentMentionsLoadModule = new RecentMentionsLoadModule(this);
		mRecentMentionsListAdapter = new RecentMentionsListAdapter(this);
		tempType = Type.RM;
		InitUI();
		lvRecentMention.setVisibility(View.VISIBLE);
		lvRecentMention.setAdapter(mRecentMentionsListAdapter);
		// Recent mentions need no network check, so the initial fill starts AsyncClass directly
		// instead of going through LoadData.
		AsyncClass async = new AsyncClass(LoadType.FILLDATA, Type.RM, null);
		async.execute();
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
		
	}

	/**
	 * 滚动事件
	 */
	OnScrollListener scrollEvent = new OnScrollListener() {//滚动时隐藏键盘
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the soft keyboard as soon as any of the three lists is dragged or flung. The
			// idle state leaves the keyboard alone.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			switch(scrollState){   
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                imm.hideSoftInputFromWindow(eTxtSearchText.getWindowToken(),0);
                break;   
            case OnScrollListener.SCROLL_STATE_FLING:
                imm.hideSoftInputFromWindow(eTxtSearchText.getWindowToken(),0);
                break;   
            default :   
                break ;   
			}   
			
		};   

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 这个方法包含了所有startActivityforResult的回调结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results from the network-user search screen are handled. A User chosen there is
		// passed straight back to this screen's caller, and this activity closes.
		if(requestCode == ISFINISHNEWWEIBOMENTIONS){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				User userTemp = (User) bundle.get(RETURNDATA);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				intent.putExtra(RETURNDATA, userTemp);
				finish();
			}
		}
	}
	
	
	/**
	 * Each row's view id is set to its adapter position in getView, so v.getId() indexes the list
	 * that matches the current mType. ListView header rows do not shift this index.
	 */
	OnClickListener listItemClickEvent = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			if(mRecentMentionsLoadModule.mType == Type.FOCUS){
				intent.putExtra(RETURNDATA, mRecentMentionsLoadModule.mFocusListUsers.get(v.getId()));
			}else if(mRecentMentionsLoadModule.mType == Type.RM){
				intent.putExtra(RETURNDATA, mRecentMentionsLoadModule.mRecentMetionUsers.get(v.getId()));
			}else{
				// In search mode, rows below mSearchUser.size() are full User objects and later
				// rows are suggestions at the same index. For example, with 2 users and 5
				// suggestions, row 3 reads mSearchListOfData.get(3).
				if(mRecentMentionsLoadModule.mSearchUser.size()>0){
					if(v.getId()<mRecentMentionsLoadModule.mSearchUser.size()){
						intent.putExtra(RETURNDATA, mRecentMentionsLoadModule.mSearchUser.get(v.getId()));
					}else{
						// A suggestion carries only an id and a nickname, so the User is fetched
						// by id through showUser. This call runs directly in the click handler.
						long userid = mRecentMentionsLoadModule.mSearchListOfData.get(v.getId()).getId();
						WeiboOnlineManager wboManager = WeiboOnlineManager.getInstance();
						User user = wboManager.showUser(String.valueOf(userid));
						intent.putExtra(RETURNDATA, user);
						// The suggestion's nickname is returned alongside the fetched User.
						intent.putExtra(RETURNDATANAME, mRecentMentionsLoadModule.mSearchListOfData.get(v.getId()).getNickName());
					}
				}else{
					// With no full users, every search row is a suggestion.
					long userid = mRecentMentionsLoadModule.mSearchListOfData.get(v.getId()).getId();
					WeiboOnlineManager wboManager = WeiboOnlineManager.getInstance();
					User user = wboManager.showUser(String.valueOf(userid));
					intent.putExtra(RETURNDATA, user);
					intent.putExtra(RETURNDATANAME, mRecentMentionsLoadModule.mSearchListOfData.get(v.getId()).getNickName());
				}
			}
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	
	/**
	 * 将输入框清空
	 */
	OnClickListener deleteTextEvent = new OnClickListener(){//将输入框清空
		public void onClick(View v) {
			// Clearing the text fires the TextWatcher. With a blank box, it restores the tab in
			// tempType and reloads that tab's data.
			eTxtSearchText.setText(null);
		};
	};
	
	/**
	 *@说明 LoadData（加载最近提到数据）
	 * @说明： 点击时 将tab点击背景，置为选中状态。先判断：是否已经处于tab选项，如果是：不做处理，如果不是执行施行策略：LoadData函数（加载数据），使用异步方式
	 */
	OnClickListener mBtnRecentMentionsClickListener = new OnClickListener(){
		public void onClick(View arg0) {
			// Clicking the tab that is already active does nothing.
			if(mRecentMentionsLoadModule.mType != Type.RM){
				lvSearch.setVisibility(View.INVISIBLE);
				lvFocus.setVisibility(View.INVISIBLE);
				lvRecentMention.setVisibility(View.VISIBLE);
				tempType = Type.RM;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(eTxtSearchText.getWindowToken(),0);
				mBtnFocus.setBackgroundResource(R.drawable.search_right_01);
				mBtnRecentMentions.setBackgroundResource(R.drawable.search_left);
				// Data reloads only when the search box is blank. Otherwise only tempType,
				// visibility and the button backgrounds change.
				Editable searchEditTemp = eTxtSearchText.getText();
				if(searchEditTemp != null){
					if(searchEditTemp.toString().trim().length()<=0){
						LoadData(Type.RM, LoadType.FILLDATA, null);
					}	
				}else{
					LoadData(Type.RM, LoadType.FILLDATA, null);
				}
			}
		}
	};
	
	/**
	 *@说明：LoadData（加载关注数据）
	 * @说明： 点击时 将tab点击背景，置为选中状态。先判断：是否已经处于tab选项，如果是：不做处理，如果不是执行施行策略：LoadData函数（加载数据），使用异步方式
	 */
	OnClickListener mBtnFocusClickListener = new OnClickListener(){
		public void onClick(View arg0) {
			if(mRecentMentionsLoadModule.mType != Type.FOCUS){
				lvSearch.setVisibility(View.INVISIBLE);
				lvFocus.setVisibility(View.VISIBLE);
				lvRecentMention.setVisibility(View.INVISIBLE);
				// On the first visit, an empty follow list is created and mType is set to FOCUS
				// before the adapter is attached. This way getCount reads a list of size 0 until
				// the load finishes.
				if(focusCount == 0){
					mRecentMentionsLoadModule.mFocusListUsers = new ArrayList<User>();
					mRecentMentionsLoadModule.mType = Type.FOCUS;
					lvFocus.setAdapter(mRecentMentionsListAdapter);
					focusCount++;
				}
				tempType = Type.FOCUS;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(eTxtSearchText.getWindowToken(),0);
				mBtnFocus.setBackgroundResource(R.drawable.search_right);
				mBtnRecentMentions.setBackgroundResource(R.drawable.search_left_01);
				Editable searchEditTemp = eTxtSearchText.getText();
				if(searchEditTemp != null){
					if(searchEditTemp.toString().trim().length()<= 0){
						LoadData(Type.FOCUS, LoadType.FILLDATA, null);

					}
				}else{
					LoadData(Type.FOCUS, LoadType.FILLDATA, null);
				}
				
			}
			
		}
	};
	
	OnTouchListener goBackTouchEvent= new OnTouchListener() {
 		public boolean onTouch(View arg0, MotionEvent event) {
 			// Swaps the hover image on press and release. Returning false leaves the event
 			// unconsumed, so the click listener still runs.
 			if(event.getAction() == MotionEvent.ACTION_DOWN){
 				goBackHover.setImageResource(R.drawable.button_and_hometab_hover);
 			}
 			if(event.getAction() == MotionEvent.ACTION_UP){
 				goBackHover.setImageResource(R.drawable.button_and_hometab_transparent);
 			}
 			return false;
 		}
 	};
	
	OnClickListener btnCancelClickListener = new OnClickListener(){//取消并返回
		// Cancelling returns RESULT_CANCELED with an empty string under RETURNDATA.
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED,intent);
			intent.putExtra(RETURNDATA, "");
			finish();
		};
	};
	

	
	/**
	 * 加载最近提到、关注或搜索数据。关注和搜索需要网络，无网络时搜索读取本地数据，关注提示连接失败
	 */
	private void LoadData(Type type, LoadType loadType, String searchCondition) {
		// Follow and search loads check for an active network first, while recent mentions always
		// load asynchronously. Without a network, search falls back to the module's local search,
		// run synchronously here. The follow tab only shows a connection-failure toast and loads
		// nothing.
		if (type == Type.FOCUS || type == Type.SEARCH) {
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo info = cwjManager.getActiveNetworkInfo();  
	        if(info != null && info.isAvailable()) {  
	        	AsyncClass async = new AsyncClass(loadType, type, searchCondition );
	        	async.execute(); 
	        }else{
	        	// mType is set here because no AsyncClass runs, and the adapter needs it to pick
	        	// the list to show.
	        	mRecentMentionsLoadModule.mType = type;								//网络失败时读取本地的数据
	        	if(type == Type.SEARCH){
	        		mRecentMentionsLoadModule.searchNotNetWork(searchCondition);
	        		lvSearch.setAdapter(mRecentMentionsListAdapter);
	        	}else{
		        	/**	失败提示的toast*/
	    			CustomizeToast customizeToast=new CustomizeToast(NewWeiboMentions.this);
	    			customizeToast.centerInScreenToast(getString(R.string.connection_fail));
	        	}
			}
		} else {
			AsyncClass async = new AsyncClass(loadType, type, searchCondition);
			async.execute();
		}
	}
	
	/**
	 * @说明：实例化布局
	*/
    private void InitUI() {
    	// Supplies the themed drawables and colors for the top bar and back button.
    	Theme theme = new Theme(this);
		mBtnRecentMentions = (Button) findViewById(R.id.mBtnMentions);
		mBtnRecentMentions.setOnClickListener(mBtnRecentMentionsClickListener);
		mBtnFocus = (Button)findViewById(R.id.mBtnFocus);
		mBtnFocus.setOnClickListener(mBtnFocusClickListener);	
		ImageView deleteText = (ImageView)findViewById(R.id.delete_text);
		deleteText.setOnClickListener(deleteTextEvent);
		eTxtSearchText = (EditText) findViewById(R.id.eTxtSearchText);
		eTxtSearchText.addTextChangedListener(eTxtSearchTextWatcher);	
		// The keyboard's search action searches the trimmed text and ignores blank input.
		// Returning false lets the editor's default handling continue.
		eTxtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){//键盘按钮：搜索
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					Editable searchEditTemp = eTxtSearchText.getText();
					String searchTextTemp = null;
					if(searchEditTemp != null){
						searchTextTemp = searchEditTemp.toString().trim();
					}
					// The null check on searchEditTemp also covers searchTextTemp, which is set
					// only when searchEditTemp is non-null.
					if(searchEditTemp != null && searchTextTemp.length()>0){
						LoadData(Type.SEARCH, LoadType.SEARCH, searchTextTemp);
					}
				}
				return false;
			}
		});

		lvRecentMention = (ListView) findViewById(R.id.lvRecentMention);
		lvFocus = (ListView) findViewById(R.id.focusListView);
		lvSearch = (ListView) findViewById(R.id.searchListView);
		// Header and footer views are added here, before any adapter is set on these lists. Older
		// ListView versions accept headers and footers only in that order.
		addFooterMetion();
		addFooterSearch();
		topLayout = (RelativeLayout) findViewById(R.id.mask);
		topLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		goBack = (Button) findViewById(R.id.goBack);
		settingTitle = (TextView) findViewById(R.id.space2);
		goBackHover = (ImageView) findViewById(R.id.goBackHover);
		goBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_left));
		goBack.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Button_color));
		goBack.setOnTouchListener(goBackTouchEvent);
		goBack.setOnClickListener(btnCancelClickListener);
		settingTitle.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
		settingTitle.setShadowLayer(0.3F, 0, 1,theme.getColorFromIdentifier(R.string.Mask_Title_shaow));
		mBtmRelativeLayout = (RelativeLayout) findViewById(R.id.mBtnPart);
		lvFocus.setOnScrollListener(scrollEvent);
		lvSearch.setOnScrollListener(scrollEvent);
		lvRecentMention.setOnScrollListener(scrollEvent);
    }
    
	//用户头像获取，加载完成后根据tag更新对应的ImageView
    private Bitmap urlImage(WeiboCacheImage weiboCacheImage,
			Context context, String url, String fileName){
    	// Returns whatever loadBitmap gives now, which may be null. When a bitmap arrives later,
    	// the callback finds the row's ImageView by its URL tag. The lookup searches
    	// lvRecentMention only.
    	Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new ImageCallback() {	
			public void imageLoader(Bitmap bitmap, String url) {
				//根据tag找到相应的ImageView控件
				ImageView imageViewByTag = (ImageView) lvRecentMention.
						findViewWithTag(url);
				// A null view means no visible row in lvRecentMention carries that URL tag any
				// more, for example after recycling. In that case the late bitmap is dropped.
				if(imageViewByTag != null && bitmap != null){
					imageViewByTag.setImageBitmap(bitmap);
				}
			}
		}, fileName);
		return tempCacheBitmap;
    }
    
    /**
     * 关注listview 的footerView声明与注册
     */
	private void addFooterMetion() {
		// Builds the "load more" footer for the follow list. Its click goes to onFooterClickEvent,
		// which issues a LOADMORE when mType is FOCUS.
		footeView = LayoutInflater.from(this).inflate(R.layout.index_list_footer,
				null);
		footerRelativeLayout=(RelativeLayout)footeView.findViewById(R.id.header_or_footer);
		footerRelativeLayout.setBackgroundResource(R.drawable.search_load_more);
		footerTextView=(TextView)footeView.findViewById(R.id.footertext);
		footerTextView.setTextColor(Color.parseColor("#000000"));
		mpb=(ProgressBar)footeView.findViewById(R.id.progress_small_title);
		mpb.setVisibility(View.INVISIBLE);
		footerTextView.setText(R.string.more_toload);
		footeView.setOnClickListener(onFooterClickEvent);
		lvFocus.addFooterView(footeView);
	}
	
	/**
     * 搜索listview 的HeaderView&FooterView的声明和注册
     */

	private void addFooterSearch(){
		// The locals below shadow the footer fields with the same names. Those fields keep
		// pointing at the follow-list footer that AsyncClass updates.
		LayoutInflater layoutInflater = LayoutInflater.from(NewWeiboMentions.this);
		View v = layoutInflater.inflate(R.layout.index_list_footer, null);
		RelativeLayout footerRelativeLayout = (RelativeLayout) v.findViewById(R.id.header_or_footer);
		TextView footerTextView = (TextView) v.findViewById(R.id.footertext);
		ProgressBar pb= (ProgressBar) v.findViewById(R.id.progress_small_title);
		pb.setVisibility(View.INVISIBLE);
		footerTextView.setTextColor(Color.parseColor("#000000"));
		footerRelativeLayout.setBackgroundResource(R.drawable.draft_item_selector);
		// Footer that opens the network-user search screen for the current text.
		footerTextView.setText("搜索网络用户");
		v.setOnClickListener(onFooterClickEvent);
		lvSearch.addFooterView(v);
		// The header row shows "@" plus the typed text; onTextChanged keeps it current. Tapping it
		// returns that raw text without a User.
		v = layoutInflater.inflate(R.layout.new_metion_list_footer, null);
		RelativeLayout headerRelativeLayout = (RelativeLayout) v.findViewById(R.id.header_or_footer);
		headerTextView = (TextView) v.findViewById(R.id.footertext);
		headerTextView.setTextColor(Color.parseColor("#000000"));
		headerRelativeLayout.setBackgroundResource(R.drawable.draft_item_selector);
		headerTextView.setText("@");
		v.setOnClickListener(onHeaderClickEvent);
		lvSearch.addHeaderView(v);	
	}
	
	/**
	 * 事件加载更多的事件处理
	 */
	OnClickListener onFooterClickEvent = new OnClickListener(){
        // Footer clicks are dispatched by mType. FOCUS loads the next page, and SEARCH opens the
        // network search with the untrimmed box text. Other types do nothing.
        public void onClick(View v) {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(eTxtSearchText.getWindowToken(),0);
			if(mRecentMentionsLoadModule.mType == Type.FOCUS){
				LoadData(Type.FOCUS, LoadType.LOADMORE, null);
			}else if(mRecentMentionsLoadModule.mType == Type.SEARCH){
				Intent intent = new Intent();
				intent.setClass(NewWeiboMentions.this, NewWeiboMentionSearchNetWorkUser.class);
				intent.putExtra("secarchNetWorkUserCondition", eTxtSearchText.getText().toString());
				ISFINISHNEWWEIBOMENTIONS = 20;
				// The result comes back through onActivityResult under this request code.
				NewWeiboMentions.this.startActivityForResult(intent, ISFINISHNEWWEIBOMENTIONS);
			}
        }
    };
    
    /**
	 * header点击事件的处理
	 */
	OnClickListener onHeaderClickEvent = new OnClickListener(){
        public void onClick(View v) {
		// Returns a null User plus the untrimmed box text, without the "@", so the caller can
		// mention a name that matched no user.
		Intent intent = new Intent();
		User user = null;
		intent.putExtra(RETURNDATA, user);
		intent.putExtra(RETURNDATANAME, eTxtSearchText.getText().toString());
		setResult(RESULT_OK,intent);
		finish();
        }
    };
    
	/**
	 * Runs one module call per instance: FILLDATA fills the given type, SEARCH searches with
	 * searchCondition, and any other load type loads more. The task's String parameters and result
	 * are unused.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {//异步加载数据
		LoadType loadType;//传入的loadType,值有填充、搜索、加载更多。填充就是填充数据
		String searchCondition;
		Type type;//传入的Type，最近提到、关注和搜索
		public AsyncClass(LoadType loadType, Type type,  String searchCondition){
			this.loadType = loadType;
			this.type = type;
			this.searchCondition = searchCondition;
		}

		@Override
		protected void onPostExecute(String result) {
			// Load-more only appends to lists that are already bound, so refreshing the adapter is
			// enough. Every other load rebinds the adapter to the list for this task's type, which
			// redraws that list from the start.
			if(loadType == LoadType.LOADMORE){
				mRecentMentionsListAdapter.notifyDataSetChanged();
			}else{
				if(type == Type.SEARCH){
					lvSearch.setAdapter(mRecentMentionsListAdapter);
				}else if (type == Type.RM) {
					lvRecentMention.setAdapter(mRecentMentionsListAdapter);
				}else{
					lvFocus.setAdapter(mRecentMentionsListAdapter);
				}
			}
			// Only follow-tab loads have the footer progress bar, so only they reset it after
			// loading.
			if(Type.FOCUS == type){
				mpb.setVisibility(View.INVISIBLE);
				footerTextView.setText(R.string.more_toload);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and shows the loading state in the
			// follow footer.
			if(Type.FOCUS == type){
				mpb.setVisibility(View.VISIBLE);
				footerTextView.setText(R.string.more_loading);
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			if(loadType == LoadType.FILLDATA){
				mRecentMentionsLoadModule.FillData(type);
			}else if(loadType == LoadType.SEARCH){
				mRecentMentionsLoadModule.Search(searchCondition, type);
			}else{
				mRecentMentionsLoadModule.LoadMore();
			}
			return null;
		}
	}
	
	public class RecentMentionsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private WeiboCacheImage userProfileCacheImage;
		public Theme theme;
		/**
		 * Each adapter holds its own image cache and theme. The one adapter instance in this
		 * activity serves all three lists.
		 */
		public RecentMentionsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			theme = new Theme(context);
			userProfileCacheImage = new WeiboCacheImage();
		}
		/**
		 * The count follows the module's mType, not the list the adapter is attached to. It is 0
		 * when there is no module. In SEARCH mode, it uses the suggestion count when there are any
		 * suggestions, otherwise the user count. For example, 3 users and 0 suggestions gives 3,
		 * while 2 users and 5 suggestions gives 5.
		 */
		public int getCount() {
			return mRecentMentionsLoadModule != null?(mRecentMentionsLoadModule.mType == Type.SEARCH?(
					mRecentMentionsLoadModule.mSearchListOfData.size()>0?mRecentMentionsLoadModule.mSearchListOfData.size():
						mRecentMentionsLoadModule.mSearchUser.size()):
					(mRecentMentionsLoadModule.mType == Type.RM?mRecentMentionsLoadModule.mRecentMetionUsers.size():
						mRecentMentionsLoadModule.mFocusListUsers.size())):0;
		}
		/**
		 * Returns the position itself, not the data item. Click handling indexes the module lists
		 * by view id instead.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Recycles row views through ViewHolder. Every bind resets each field that varies by row,
		 * because a recycled view keeps its previous row's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;	
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.new_weibo_mentions_list_item, null);
				holder = new ViewHolder();
				holder.recentMentionsListLayout = (RelativeLayout) convertView.findViewById(R.id.RecentMentionsListLayout);
				holder.userAvatar = (ImageView) convertView.findViewById(R.id.UserAvatar);
				holder.userName = (TextView) convertView.findViewById(R.id.UserName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recomputed on each bind, so a font-size change reaches recycled rows as well.
			holder.userName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
			// listItemClickEvent reads this id as the row index.
			convertView.setId(position);
			convertView.setOnClickListener(listItemClickEvent);
			if(mRecentMentionsLoadModule.mType == Type.SEARCH){	
				if(position < mRecentMentionsLoadModule.mSearchUser.size()){
					holder.userAvatar.setVisibility(View.VISIBLE);
					User user = mRecentMentionsLoadModule.mSearchUser.get(position);
					holder.userName.setText(user.getScreenName());
					// The tag holds the avatar URL so that urlImage's callback can find this
					// ImageView later.
					holder.userAvatar.setTag(String.valueOf(user.getProfileImageURL()));
					// Avatars are first read from a cache keyed by user id, then requested by URL.
					// When neither yields a bitmap now, the default avatar is shown until the
					// callback fills the view.
					Bitmap avatarBitmap = userProfileCacheImage.getBitmapStream(context, String.valueOf(user.getId()));
					if(avatarBitmap != null){
						holder.userAvatar.setImageBitmap(avatarBitmap);
					}else{		
						Bitmap cacheImage = urlImage(userProfileCacheImage, context, 
								String.valueOf(user.getProfileImageURL()), 
								String.valueOf(user.getId()));
						if(cacheImage == null){
							holder.userAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
						}else{
							holder.userAvatar.setImageBitmap(cacheImage);
						}
					}				
				}else{
					// Suggestion rows have only a nickname, so the avatar is hidden. The other
					// branches set it VISIBLE again because views are recycled.
					Suggestions suggestion = mRecentMentionsLoadModule.mSearchListOfData.get(position);
					holder.userName.setText(suggestion.getNickName());
					holder.userAvatar.setVisibility(View.GONE);
				}
			}else{
				// A row recycled from a suggestion row may still have its avatar GONE.
				holder.userAvatar.setVisibility(View.VISIBLE);
				User user;
				if(mRecentMentionsLoadModule.mType == Type.RM){
					user = mRecentMentionsLoadModule.mRecentMetionUsers.get(position);
				}else{
					user = mRecentMentionsLoadModule.mFocusListUsers.get(position);
				}
				holder.userName.setText(user.getScreenName());
				holder.userAvatar.setTag(String.valueOf(user.getProfileImageURL()));
				Bitmap avatarBitmap = userProfileCacheImage.getBitmapStream(context, String.valueOf(user.getId()));
				if(avatarBitmap != null){
					holder.userAvatar.setImageBitmap(avatarBitmap);
				}else{		
					Bitmap cacheImage = urlImage(userProfileCacheImage, context, 
							String.valueOf(user.getProfileImageURL()), 
							String.valueOf(user.getId()));
					if(cacheImage == null){
						holder.userAvatar.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
					}else{
						holder.userAvatar.setImageBitmap(cacheImage);
					}
				}
			
			}
			return convertView;
		}
		/**
		 * Caches the row's child views in the row's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			RelativeLayout recentMentionsListLayout;
			ImageView userAvatar;
			TextView userName;
		}

	}
  
	
	/**
	 * 监听输入框文字的变化
	 */
	TextWatcher eTxtSearchTextWatcher = new TextWatcher(){
		public void afterTextChanged(Editable arg0) {
		}
		// Records whether the box was non-blank before this edit. The value is read by
		// onTextChanged.
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			Editable searchEditTemp = eTxtSearchText.getText();
			String searchTextTemp = null;
			if(searchEditTemp != null){
				searchTextTemp = searchEditTemp.toString().trim();
			}
			if(searchEditTemp != null && searchTextTemp.length()>0){
				searchCount = 1;
			}else{
				searchCount = 0;
			}
			
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable searchEditTemp = eTxtSearchText.getText();
			String searchTextTemp = null;
			if(searchEditTemp != null){
				searchTextTemp = searchEditTemp.toString().trim();
			}
			// Non-blank text shows the search list, hides the tab bar and searches on every
			// change. For example, typing "a" into an empty box resets both search lists and binds
			// the adapter. Typing "b" next keeps the lists, because searchCount is 1, and searches
			// "ab".
			if(searchEditTemp != null && searchTextTemp.length()>0){
				lvSearch.setVisibility(View.VISIBLE);
				lvRecentMention.setVisibility(View.INVISIBLE);
				lvFocus.setVisibility(View.INVISIBLE);
    			if(searchCount == 0){
    				mRecentMentionsLoadModule.mType = Type.SEARCH;
    				mRecentMentionsLoadModule.mSearchListOfData = new ArrayList<Suggestions>();
    				mRecentMentionsLoadModule.mSearchUser = new ArrayList<User>();
    				lvSearch.setAdapter(mRecentMentionsListAdapter);
    			}
    			// The header shows the untrimmed text, while the search uses the trimmed text.
    			headerTextView.setText("@" + eTxtSearchText.getText().toString());
    			mBtmRelativeLayout.setVisibility(View.GONE);
    			LoadData(Type.SEARCH, LoadType.SEARCH, searchTextTemp);
			}else{
				if(tempType == Type.RM){
					lvSearch.setVisibility(View.INVISIBLE);
					lvFocus.setVisibility(View.INVISIBLE);
					lvRecentMention.setVisibility(View.VISIBLE);
				}else{
					lvSearch.setVisibility(View.INVISIBLE);
					lvFocus.setVisibility(View.VISIBLE);
					lvRecentMention.setVisibility(View.INVISIBLE);
				}
				mBtmRelativeLayout.setVisibility(View.VISIBLE);
				mRecentMentionsLoadModule.mType = tempType;
				LoadData(mRecentMentionsLoadModule.mType, LoadType.FILLDATA, null);
			}
		}
	};

}
