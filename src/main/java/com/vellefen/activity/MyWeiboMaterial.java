/*
 * Shows the signed-in user's profile header and a list of that user's own statuses inside a tab
 * host, taking the list and a matching list of favourite flags from the singleton
 * MyWeiboMaterialDataMoudle. onCreate either fills from the module right away when a serialized
 * timeline file exists, or starts a network load; each load runs through AsyncClass, whose
 * doInBackground calls the module and whose onPostExecute copies the module's lists into
 * listStatus and favID and redraws the adapter. unClickHeaderOrFooter keeps header, footer, tab
 * and resume loads from starting while one is pending, and unClickFlag blocks row taps during a
 * refresh. Each row's view id is LAYOUT_INDEX plus its position so the click handlers can map a
 * row back to its status, and viewTemp holds the highlighted row so its normal background can be
 * restored.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.module.MyWeiboMaterialDataMoudle;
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
import com.vellefen.weibo.WeiboSerializationManeger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Count;
import weibo4j.User;

/**
 * Overrides doActivitySettingChange from SettingBaseActivity to re-theme the header, footer and
 * badge and to redraw the list when settings change.
 */
public class MyWeiboMaterial extends SettingBaseActivity{
	
	/**
	 * Formats creation dates and colours status text for the rows; it is created anew by both
	 * fillData and addTitle, so it exists before the adapter first draws.
	 */
	private WeiboListItemDataChange dc;
	/**
	 * One flag per entry of listStatus at the same index, true when that status is a favourite;
	 * getView and the long-press handler index it by row position, so it must be at least as long
	 * as listStatus.
	 */
	private List<Boolean> favID=new ArrayList<Boolean>();

	private ListView list;
	/**
	 * Reassigned to the module's list after each load; the adapter reads this outer field on every
	 * call, so a reassignment shows up on the next redraw without a new adapter.
	 */
	private List<weibo4j.Status> listStatus= new ArrayList<weibo4j.Status>();
	
	private MyWeiboIndexListAdapter myWeiboIndexListAdapter;
	private ImageView titleLeft;
	private WeiboCacheImage userProfileCacheImage;
	private String gender;
	private String location;
	private String genderAndLocation;
	private String screenName;
	/**
	 * Friend, follower, favourite and status counts copied from the current user in addTitle and
	 * shown on the header buttons and summary line.
	 */
	private int focus=0;
	private int fans=0;
	private int store=0;
	private int count = 0;
	/**
	 * Static, so it keeps its value across instances of this activity; onResume compares it with
	 * the TAB_REFRESH_DATA extra, and a different value is taken as a new refresh request.
	 */
	private static int tab_refresh_count = 0;
	private static final String TAB_REFRESH_DATA = "tab_refresh_data";
	int thumbailChange = 0;
	private RelativeLayout footerRelativeLayout;
	private RelativeLayout headerRelativeLayout;
	private TextView footerTextView;
	private TextView headerTextView;
	/**
	 * Spinner in the footer row, visible only during a LOADMORE load.
	 */
	private ProgressBar mpb;
	/**
	 * Spinner in the header row, visible during FILLDATA and REFRESH loads.
	 */
	private ProgressBar rpb;
	
	/**
	 * Item ids for the options menu, matched in onMenuItemSelected.
	 */
	private static final int MENU_REFERAH = 1;
	private static final int MENU_SETUP = 2;
	private static final int MENU_ABOUT = 3;
	private static final int MENU_EXIT = 4;
	WeiboOnlineManager weiboManager = WeiboOnlineManager.getInstance();
	
	/**
	 * Set by doInBackground for a REFRESH load and cleared in onPostExecute or when no network is
	 * found; while true, row taps and long presses do nothing.
	 */
	private boolean unClickFlag = false;
	/**
	 * Set just before a load is started and cleared in onPostExecute or when no network is found;
	 * header, footer, tabRefresh and onResume only start a load when it is false.
	 */
	private boolean unClickHeaderOrFooter = false;
	/**
	 * New-follower count read from the intent extra in onResume; shown on the badge over the fans
	 * button and reset to zero when that button is pressed.
	 */
	private long countOfNewFollowers = 0;
	//显示未读消息
	TextView txtNewFensi = null;
	//记录长安时选择的View
	public View viewTemp = null;
	
	/**
	 * Builds the UI first so the list and adapter exist, then loads data; super.onCreate is called
	 * at the end, after the content view is set.
	 */
	public void onCreate(Bundle savedInstanceState){
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_material);
		InitUI();
		// With the serialized file present the module is filled on the UI thread and its lists are
		// taken at once, so no spinner or lock is needed.
		boolean b = new WeiboSerializationManeger(this).fileCacheIsExist(".usertimeline.ser");
		if(b){
			MyWeiboMaterialDataMoudle myWeiboMaterialDataMoudle = MyWeiboMaterialDataMoudle.getInstance();
			myWeiboMaterialDataMoudle.fillData(MyWeiboMaterial.this);
			// Replaces the empty list the adapter was built with; the adapter sees it because it
			// reads the field, not a copy.
			listStatus = myWeiboMaterialDataMoudle.getMyMaterialListData();
			favID=myWeiboMaterialDataMoudle.getFavouriteID();
		}else{
			// Locks header and footer before the load starts so a tap cannot start a second one;
			// jugeWetherNetwork releases the lock again when there is no network.
			unClickHeaderOrFooter = true;
			jugeWetherNetwork(LoadType.FILLDATA);
		}
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Rebuilds the title on every resume so counts stay current, then applies changes flagged by
	 * other screens through WeiboDataObjectManager and finally checks whether the tab host asked
	 * for a refresh.
	 */
	protected void onResume() {
		super.onResume();
		addTitle();
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(MyWeiboMaterial.this);
		// A store flag of 1 means the favourite flags must be reloaded; the adapter is reattached
		// to redraw, the saved position is restored unless it is -1, and both values are reset to
		// -1 so this runs once per change.
		if(weiboDOM.getStore() == 1){
			MyWeiboMaterialDataMoudle myWeiboMaterialDataMoudle = MyWeiboMaterialDataMoudle.getInstance();
			favID=myWeiboMaterialDataMoudle.getFavouriteID();
			list.setAdapter(myWeiboIndexListAdapter);
			if(weiboDOM.getWhichPosition() != -1){
				list.setSelection(weiboDOM.getWhichPosition());
			}
			//将刷新，store 故，放置默认值
			weiboDOM.setWhichPosition(-1);
			weiboDOM.setStore(-1);
		}
		// A non-zero indexDelete value makes the module rebuild its lists through getAfterRefresh
		// before the list is redrawn in place.
		if(weiboDOM.getIndexDelete() != 0){
			MyWeiboMaterialDataMoudle myWeiboMaterialDataMoudle = MyWeiboMaterialDataMoudle.getInstance();
			myWeiboMaterialDataMoudle.getAfterRefresh(MyWeiboMaterial.this);
			listStatus = myWeiboMaterialDataMoudle.getMyMaterialListData();
			favID=myWeiboMaterialDataMoudle.getFavouriteID();
			myWeiboIndexListAdapter.notifyDataSetChanged();
		}
		
		Bundle bundleTemp = getIntent().getExtras();
		// The tab host's refresh counter; example: stored 2 and extra 3 means a new request, so
		// the stored value becomes 3, the follower count is read and a refresh starts unless a
		// load is already pending.
		int countRefreshTemp = bundleTemp.getInt(TAB_REFRESH_DATA);
		Log.v("Track","countRefreshTemp:"+countRefreshTemp+"tab_refresh_count:"+tab_refresh_count);
		if(countRefreshTemp != tab_refresh_count){
			tab_refresh_count = countRefreshTemp;
			countOfNewFollowers = bundleTemp.getLong("COUNT_OF_NEW_FOLLOWERS");
			Log.v("Track","countOfNewFollowers"+countOfNewFollowers);
			// The badge is only shown here for a non-zero count; a zero count leaves it as
			// addTitle built it.
			if(countOfNewFollowers != 0){
				txtNewFensi.setVisibility(View.VISIBLE);
				txtNewFensi.setText(countOfNewFollowers+"");
			}
			
			if(unClickHeaderOrFooter == false){
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(LoadType.REFRESH);
				// Scrolls to the top so the refreshed rows are in view.
				list.setSelection(0);
			}
		}
	}

	/**
	 * Restores the normal backgrounds on the row highlighted by a tap or long press, so it is not
	 * still highlighted on return, then forgets it.
	 */
	protected void onPause() {
		super.onPause();
		if(viewTemp != null){
			Theme theme = new Theme(MyWeiboMaterial.this);
    		RelativeLayout timeLineItemTop = (RelativeLayout) viewTemp.findViewById(R.id.timelime_item_top);
    		RelativeLayout timeLineItemBottom = (RelativeLayout) viewTemp.findViewById(R.id.timelime_item_bottom);
			viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			viewTemp = null;
		}
	}

	/**
	 * Back asks for confirmation instead of leaving; returning true consumes the key so the
	 * activity stays open until the user answers.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
						   .setMessage(R.string.are_you_sure_exit)
						   .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {				
								public void onClick(DialogInterface dialog, int whichButton) {
									// Sets these shared flags before finishing;
									// unMainActivityAsyncClass makes a still-running AsyncClass
									// drop its result in onPostExecute.
									More.REQUEST_FINISHTHEACTIVITY = 100;
									MainActivity.unMainActivityAsyncClass = true;
									finish();
								}
							})
						   .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {							
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
						   .create()
						   .show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears the menu first so repeated calls do not add the four items twice; all share order 0,
	 * so they appear in the order they are added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();

		MenuItem menuRefresh = menu.add(Menu.NONE, MENU_REFERAH, 0, R.string.refresh);
		MenuItem menuBackIndex = menu.add(Menu.NONE, MENU_SETUP, 0, R.string.menu_setup);
		MenuItem menuAbout = menu.add(Menu.NONE, MENU_ABOUT, 0, R.string.menu_about);
		MenuItem menuExit = menu.add(Menu.NONE, MENU_EXIT, 0, R.string.menu_exit);
		
		menuRefresh.setIcon(R.drawable.vellefen_menu_refresh);
		menuBackIndex.setIcon(R.drawable.vellefen_menu_set);
		menuAbout.setIcon(R.drawable.vellefen_menu_about);
		menuExit.setIcon(R.drawable.vellefen_menu_exit);
		
		return true;
	}
	
	/**
	 * Refresh starts a REFRESH load, Setup and About open their screens with request code 0, and
	 * Exit sets the same flag as the back dialog before finishing.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFERAH:
			refresh();
			break;

		case MENU_SETUP:
			Intent intent = new Intent(MyWeiboMaterial.this, MyWeiboSetting.class);
			startActivityForResult(intent, 0);
			break;

		case MENU_ABOUT:
			Intent intent4 = new Intent(MyWeiboMaterial.this, MyWeiboAbout.class);
			startActivityForResult(intent4, 0);
			break;

		case MENU_EXIT:
			MainActivity.unMainActivityAsyncClass = true;
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Order matters: fillData creates dc before the adapter can draw, the list must be found
	 * before addFooter adds rows to it, and header and footer are added before setAdapter, which
	 * older ListView versions require.
	 */
	private void InitUI() {
		addTitle();
		
		fillData();
		list=(ListView)findViewById(R.id.my_index_list);
		myWeiboIndexListAdapter = new MyWeiboIndexListAdapter(MyWeiboMaterial.this);
		
		addFooter();
		
		list.setAdapter(myWeiboIndexListAdapter);
	}
	
	/**
	 * Inflates the same layout twice: a footer labelled "more" that starts a LOADMORE load with
	 * spinner mpb, and a header labelled refresh that starts a REFRESH load with spinner rpb; both
	 * spinners start hidden and AsyncClass toggles them.
	 */
	private void addFooter(){
		Theme theme = new Theme(MyWeiboMaterial.this);
		//footer
		View v = LayoutInflater.from(MyWeiboMaterial.this).inflate(R.layout.index_list_footer, null);
		footerRelativeLayout=(RelativeLayout)v.findViewById(R.id.header_or_footer);
		footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		
		footerTextView=(TextView)v.findViewById(R.id.footertext);
		footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
		mpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
		mpb.setVisibility(View.INVISIBLE);
		footerTextView.setText(R.string.my_weibo_more);
		v.setOnClickListener(onFooterClickEvent);
		list.addFooterView(v);
		
		//header
		v = LayoutInflater.from(MyWeiboMaterial.this).inflate(R.layout.index_list_footer, null);
		headerRelativeLayout = (RelativeLayout)v.findViewById(R.id.header_or_footer);
		headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		
		headerTextView = (TextView)v.findViewById(R.id.footertext);
		headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
		rpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
		headerTextView.setText(R.string.refresh);
		rpb.setVisibility(View.INVISIBLE);
		
		v.setOnClickListener(onHeaderClickEvent);
		list.addHeaderView(v);

	}
	
	/**
	 * Empties both lists; in onCreate they may then be replaced by the module's lists.
	 */
	private void fillData() {
		favID.clear();
		listStatus.clear();
		dc = new WeiboListItemDataChange(MyWeiboMaterial.this);
	}
	
	/**
	 * Builds the profile header into the parent activity's tabtitle container, removing what was
	 * there so repeated calls from onResume replace the header rather than stack it. When the
	 * static current user is null only the click listeners are attached, so the labels and counts
	 * stay as the layout defines them.
	 */
	@SuppressWarnings("deprecation")
	private void addTitle(){
		userProfileCacheImage = new WeiboCacheImage();
		Theme theme = new Theme(MyWeiboMaterial.this);
		new View(getApplicationContext());
		LayoutInflater mInflater = LayoutInflater.from(MyWeiboMaterial.this);
		//用于删除重建tabtitle，显示新的数据
		RelativeLayout titleRelativeLayout = (RelativeLayout)getParent().findViewById(R.id.tabtitle);
		View titleView = mInflater.inflate(R.layout.my_weibo_matirial_more_title, null);
		TextView titleMatirialTextView = (TextView)titleView.findViewById(R.id.matirial_more_title_center_text);
		titleMatirialTextView.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
		titleMatirialTextView.setShadowLayer(0.3f, 0, 1, theme.getColorFromIdentifier(R.string.Mask_Title_shaow));
		titleMatirialTextView.setText(R.string.my_weibo_matirial);
		
		titleLeft = (ImageView)titleView.findViewById(R.id.title_left);
		
		ImageView avatarMask = (ImageView)titleView.findViewById(R.id.material_avatar_mask);
		avatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_avatar_mask));
		
		TextView txtCentral = (TextView) titleView.findViewById(R.id.txtCentral);
		txtCentral.setTextColor(theme.getColorFromIdentifier(R.string.Detail_Name_color));
		TextView txtMaterial = (TextView) titleView.findViewById(R.id.txtMaterial);
		txtMaterial.setTextColor(theme.getColorFromIdentifier(R.string.Detail_Name_color));
		TextView txtTongji = (TextView) titleView.findViewById(R.id.txt_tongji);
		txtTongji.setTextColor(theme.getColorFromIdentifier(R.string.Profile_BG_Text_color));
		
		Button btnFoucs = (Button) titleView.findViewById(R.id.btn_focus);
		Button btnFensi = (Button) titleView.findViewById(R.id.btn_fensi);
		Button btnShoucang = (Button) titleView.findViewById(R.id.btn_shoucang);
		btnFoucs.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.materialbuttonselector));
		btnFensi.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.materialbuttonselector));
		btnShoucang.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.materialbuttonselector));
		btnFoucs.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		btnFensi.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		btnShoucang.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		
		Button btnXiangxi = (Button) titleView.findViewById(R.id.btn_xiangxi);
		btnXiangxi.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		btnXiangxi.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.materialbuttonselector));
		//显示未读消息
		txtNewFensi = (TextView) titleView.findViewById(R.id.text_fensi);
		txtNewFensi.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Notice_color));
		txtNewFensi.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.home_tab_number_notify));
		User user = WeiboOnlineManager.myselfUser;
		if(user != null){
			location = user.getLocation();
			gender = user.getGender();
			dc = new WeiboListItemDataChange(MyWeiboMaterial.this);
			// Gender "m" or "f" prefixes a localised label and a space to the location; example:
			// "f" with location X gives the female label, a space, then X; any other value shows
			// the location alone.
			if(gender.equals("m")){
				genderAndLocation = MyWeiboMaterial.this.getApplication().getApplicationContext().getString(R.string.genderM);
				genderAndLocation += " " + location;
			}else if(gender.equals("f")){
				genderAndLocation = MyWeiboMaterial.this.getApplication().getApplicationContext().getString(R.string.genderF);
				genderAndLocation += " " + location;
			}else{
				genderAndLocation = location;
			}
			screenName = user.getName();
			focus = user.getFriendsCount();
			fans = user.getFollowersCount();
			store = user.getFavouritesCount();
			count = user.getStatusesCount();
			Bitmap avatarBitmap;
			// Tries the avatar cached under the user id first; otherwise urlImage starts a load
			// and the default avatar is shown until its callback supplies a bitmap.
			avatarBitmap = userProfileCacheImage.getBitmapStream(MyWeiboMaterial.this, String.valueOf(user.getId()));
			if(avatarBitmap != null){
				titleLeft.setImageBitmap(avatarBitmap);
			}else{
				Bitmap cacheImage;
				cacheImage = urlImage(userProfileCacheImage, MyWeiboMaterial.this, String.valueOf(user.getProfileImageURL()), String.valueOf(user.getId()));
				if(cacheImage == null){
					titleLeft.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					titleLeft.setImageBitmap(cacheImage);
				}
			}
			
			
			String materialFocus = getString(R.string.material_foucs);
			// Summary line is the count label, the status count and a suffix; example: 120
			// statuses gives the label, "120", then the suffix.
			String tongJi = getString(R.string.count);
			tongJi += count;
			tongJi += getString(R.string.count_blog);
			txtMaterial.setText(genderAndLocation);
			txtCentral.setText(screenName);
			txtTongji.setText(tongJi);
			
			WeiboListItemDataChange wbLIDC = new WeiboListItemDataChange(this);
			
			// Puts the number above its label in one button as HTML with a line break; the string
			// goes through FenceOrFollowCountColor before Html.fromHtml.
			String str = ""+focus+"<br>"+materialFocus+"</br>";
			btnFoucs.setText(Html.fromHtml(wbLIDC.FenceOrFollowCountColor(str)));
			
			String materialFans = getString(R.string.material_fans);
			str = ""+fans+"<br>"+materialFans+"</br>";
			btnFensi.setText(Html.fromHtml(wbLIDC.FenceOrFollowCountColor(str)));
			
			String materialStore = getString(R.string.material_store);
			str = ""+store+"<br>"+materialStore+"</br>";
			btnShoucang.setText(Html.fromHtml(wbLIDC.FenceOrFollowCountColor(str)));
			
			btnXiangxi.setText(R.string.material_detail);
		}
		
		// The four buttons open MaterialMore with the same user extras and differ only in page: 1
		// friends, 2 fans, 3 favourites, 4 details; each does nothing until both the current user
		// and its id are set.
		btnShoucang.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(WeiboOnlineManager.myselfUser != null && WeiboOnlineManager.id != null){
					Intent intent = new Intent();
					intent.setClass(MyWeiboMaterial.this, MaterialMore.class);
					intent.putExtra("useridflag", 0);
					intent.putExtra("userid", WeiboOnlineManager.id);
					intent.putExtra("user", WeiboOnlineManager.myselfUser);
					intent.putExtra("page", 3);
					startActivity(intent);
				}
			}
		});
		
		btnFoucs.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(WeiboOnlineManager.myselfUser != null && WeiboOnlineManager.id != null){
					Intent intent = new Intent();
					intent.setClass(MyWeiboMaterial.this, MaterialMore.class);
					intent.putExtra("useridflag", 0);
					intent.putExtra("userid", WeiboOnlineManager.id);
					intent.putExtra("user", WeiboOnlineManager.myselfUser);
					intent.putExtra("page", 1);
					startActivity(intent);
				}
			}
		});
		
		btnFensi.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(WeiboOnlineManager.myselfUser != null && WeiboOnlineManager.id != null){
					Intent intent = new Intent();
					intent.setClass(MyWeiboMaterial.this, MaterialMore.class);
					intent.putExtra("useridflag", 0);
					intent.putExtra("userid", WeiboOnlineManager.id);
					intent.putExtra("page", 2);
					intent.putExtra("user", WeiboOnlineManager.myselfUser);
					// Opening the fans page clears the new-follower badge; MaterialMore clears it on
					// the service. Zero is also written back into this activity's intent extra, so
					// the old count is not shown again.
					intent.putExtra("countOfNewFensi", (int) countOfNewFollowers);
					countOfNewFollowers = 0 ;
					getIntent().putExtra("COUNT_OF_NEW_FOLLOWERS", countOfNewFollowers);
					//将未读消息数清零
					txtNewFensi.setVisibility(View.INVISIBLE);
					startActivity(intent);
				}
			}
		});
		
		btnXiangxi.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(WeiboOnlineManager.myselfUser != null && WeiboOnlineManager.id != null){
					Intent intent = new Intent();
					intent.setClass(MyWeiboMaterial.this, MaterialMore.class);
					intent.putExtra("useridflag", 0);
					intent.putExtra("userid", WeiboOnlineManager.id);
					intent.putExtra("user", WeiboOnlineManager.myselfUser);
					intent.putExtra("page", 4);
					startActivity(intent);
				}
			}
		});
		
		// Swaps the new header in for the old one.
		titleRelativeLayout.removeAllViews();
		titleRelativeLayout.addView(titleView);
	}
	
	private void refresh() {
		jugeWetherNetwork(LoadType.REFRESH);
	}
	//从头拉数据
	OnClickListener onHeaderClickEvent = new OnClickListener() {
		// Checks and sets the lock in one step so repeated taps start only one refresh.
		public void onClick(View v) {
			if(unClickHeaderOrFooter == false){
				unClickHeaderOrFooter = true;
				refresh();
			}
		}
	};
	//拉更多的数据
	OnClickListener onFooterClickEvent=new OnClickListener(){
		// Same lock as the header, so the two cannot load at the same time.
		public void onClick(View v) {
			if(unClickHeaderOrFooter == false){
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(LoadType.LOADMORE);
			}
		}
	};
	
	/**
	 * Starts an AsyncClass with the application context when an active network is reported;
	 * otherwise it releases both locks so the user can retry and shows a toast. Callers set
	 * unClickHeaderOrFooter before calling.
	 */
	private void jugeWetherNetwork(LoadType loadType) {
    	ConnectivityManager cwjManager = (ConnectivityManager)MyWeiboMaterial.this.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			AsyncClass async = new AsyncClass(getApplicationContext(),loadType);
			async.execute();
		} else {
			//失败 按钮可以再点击
			unClickFlag = false;
			unClickHeaderOrFooter = false;
			centerInScreenToast(getString(R.string.connection_fail));
		}
    }

	/**
	 * Returns what loadBitmap gives at once, which addTitle treats as missing when null; if the
	 * bitmap arrives later, the callback sets it on titleLeft, the view from the latest addTitle.
	 */
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context, String url, String fileName) {
        	Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new ImageCallback() {
    			public void imageLoader(Bitmap bitmap, String imageUrl) {
    				if(bitmap != null){
    					titleLeft.setImageBitmap(bitmap);
    				}
    			}
    		},fileName);
            return tempCacheBitmap;
    }
	
	/**
	 * Runs one load of the given type against the module singleton: onPreExecute shows a spinner,
	 * doInBackground calls the module on a worker thread, and onPostExecute copies the lists back
	 * and unlocks.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		private Context mContext;
		private LoadType loadType;
		private MyWeiboMaterialDataMoudle myWeiboMaterialDataMoudle; 
		public AsyncClass(Context c, LoadType typeOfLoadData) {
			mContext = c;
			loadType=typeOfLoadData;
			myWeiboMaterialDataMoudle = MyWeiboMaterialDataMoudle.getInstance();
		}

		/**
		 * When MainActivity.unMainActivityAsyncClass is true, the result is dropped. The back-key
		 * and menu exits set that flag before finish.
		 */
		protected void onPostExecute(String result) {
			if(MainActivity.unMainActivityAsyncClass == true){
			}else{
				// Takes both lists from the module so the adapter, which reads the outer fields,
				// shows the new data.
				listStatus = myWeiboMaterialDataMoudle.getMyMaterialListData();
				favID = myWeiboMaterialDataMoudle.getFavouriteID();
				
				//如果不是“更多”按钮触发，则清空
				if(!loadType.equals(LoadType.LOADMORE)){
					MainActivity.sumOfNewFollows = 0;
					MainActivity.countOfNewFollowers = 0;
					MainActivity.showUnreladOnUI();
					NotificationManager notificationManager = (NotificationManager)MyWeiboMaterial.this.getSystemService(Context.NOTIFICATION_SERVICE);
			        notificationManager.cancel(10005);
				}
				//如果,从头获取数据,添加list，否则，是 或者 刷新 更新list			
				if(loadType.equals(LoadType.REFRESH)){
					list.setAdapter(myWeiboIndexListAdapter);
				}else{
					myWeiboIndexListAdapter.notifyDataSetChanged();
				}
				//刷新 按钮可 点击
				unClickFlag = false;
				WeiboOnlineManager.toast = -1;
				unClickHeaderOrFooter = false;
				// Hides the same spinner that onPreExecute showed for this load type.
				if(loadType.equals(LoadType.LOADMORE)){
		        	mpb.setVisibility(View.INVISIBLE);
				}else{
					rpb.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Runs on the UI thread before the work starts: LOADMORE shows the footer spinner and the
		 * other types show the header spinner.
		 */
		protected void onPreExecute() {
			if(loadType.equals(LoadType.LOADMORE)){
				mpb.setVisibility(View.VISIBLE);
			}else{
				rpb.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Picks the module call by load type; the returned null is not used, since onPostExecute
		 * reads the module directly.
		 */
		protected String doInBackground(String... arg0) {
			if(loadType.equals(LoadType.FILLDATA)){
				// Sets the lock again for the first fill, which onPostExecute clears.
				unClickHeaderOrFooter = true;
				myWeiboMaterialDataMoudle.fillData(mContext);
			}else if(loadType.equals(LoadType.LOADMORE)){
				myWeiboMaterialDataMoudle.loadMore();
			}else if(loadType.equals(LoadType.REFRESH)){
				myWeiboMaterialDataMoudle.refreshData(mContext);
				unClickFlag = true;
			}
			return null;
		}
	}

	/**
	 * Draws one row per entry of listStatus, reading the outer listStatus and favID fields on each
	 * call so reassignment after a load is picked up.
	 */
	public class MyWeiboIndexListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private WeiboCacheImage weiboCacheImage;
		public final int AVATARMASK_INDEX = 0;
		/**
		 * Offset added to each position to form the row's view id; the click and long-press
		 * handlers subtract the same value, so all three must match.
		 */
		public final int LAYOUT_INDEX = 10000000;
		public Theme theme;
		public MyWeiboIndexListAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme = new Theme(mContext);
			weiboCacheImage = new WeiboCacheImage();
		}
		
		public int getCount() {
			// A null list counts as empty.
			return listStatus != null?listStatus.size():0;
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the status; callers look statuses up in
			// listStatus.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Creates the row's views once and keeps them in a ViewHolder tag; font sizes, theme
		 * drawables and the click and long-press listeners are set only when a row is created,
		 * while everything below the else branch is set again on every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.my_weibo_index_list_item, null);
				holder = new ViewHolder();
				holder.avatar_image = (ImageView) convertView.findViewById(R.id.index_avatar_image);
				holder.avatar_mask = (ImageView) convertView.findViewById(R.id.index_avatar_mask);
				holder.border_b = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_b);
				holder.border_t = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_t);
				holder.comment = (ImageView) convertView.findViewById(R.id.index_wether_weibo_comment);
				holder.materialContent = (TextView) convertView.findViewById(R.id.index_weibo_content);
				holder.materialName = (TextView) convertView.findViewById(R.id.index_screen_name);
				holder.picture = (ImageView) convertView.findViewById(R.id.index_wether_weibo_picture);
				holder.position = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);
				holder.status = (RelativeLayout) convertView.findViewById(R.id.retweeted_status);
				holder.time = (TextView) convertView.findViewById(R.id.index_created_at);
				holder.vertified_image = (TextView) convertView.findViewById(R.id.index_verified_image);
				holder.timeLineItemBg = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout) convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout) convertView.findViewById(R.id.timelime_item_bottom);
				
				holder.ScreenNameAndContent = (TextView)convertView.findViewById(R.id.retweeted_index_screen_name);
				
				holder.indexWeiboImageView = (ImageView)convertView.findViewById(R.id.index_weibo_content_image);
				holder.retweetedIndexWeiboImageView = (ImageView)convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				
				holder.timeLineItemContainer = (RelativeLayout) convertView.findViewById(R.id.timeline_item_container);
				holder.fav_bottom_layout = (RelativeLayout) convertView.findViewById(R.id.fav_bottom_layout);
				holder.ivFavImage = (ImageView) convertView.findViewById(R.id.fav_bottom_image);
				
				//调节字体大小
				holder.materialName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
				holder.vertified_image.setTextSize(FontConfig.Font_User_Verified_Value + FontConfig.fontChangeValue);
				holder.materialContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
				holder.ScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value + FontConfig.fontChangeValue);
				//改变时间颜色
				holder.time.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
				//改变收藏图寻
				holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
				
				holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
				holder.border_t.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
				holder.status.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
				holder.border_b.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
				holder.ScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
					
				convertView.setOnClickListener(indexItemClickEvent);
				convertView.setOnLongClickListener(indexItemLongClickEvent);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//第一次设置 缩略图 隐藏
			holder.indexWeiboImageView.setVisibility(View.GONE);
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			
			weibo4j.Status status = listStatus.get(position);
			holder.avatar_image.setVisibility(View.GONE); 
			holder.avatar_mask.setVisibility(View.GONE);
			String time = dc.dateString(status.getCreatedAt());
			// Example: position 5 gets id 10000005, which the click handlers turn back into index
			// 5.
			convertView.setId(LAYOUT_INDEX+position);
			holder.time.setText(time);
			holder.materialName.setVisibility(View.INVISIBLE);
			boolean whetherWeiboPictureFlag = false;
			// With thumbnails off, the flag only records that the status has a picture so a small
			// picture icon can be shown further down; with thumbnails on, the image itself is
			// shown instead.
			if(!ThumbnailConfig.isThumbnailShow){//关,不展示
				if(status.getThumbnail_pic().length() > 0){
					whetherWeiboPictureFlag = true;
				}else{
					whetherWeiboPictureFlag = false;
				}
			}else if(ThumbnailConfig.isThumbnailShow){//开,展示
				//先使其隐藏,然后判断其是否有图片,若有则将图片设置并且展示
				if(status.getThumbnail_pic().length() > 0){
					holder.indexWeiboImageView.setVisibility(View.VISIBLE);
					// Tagging the view with the url lets the asynchronous callback in
					// urlImageContent find the view that still wants this image.
					holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
					String url=status.getThumbnail_pic();
					Bitmap contentBitmap=weiboCacheImage.getBitmapStream(mContext,url);
					if(contentBitmap != null){
						holder.indexWeiboImageView.setImageBitmap(contentBitmap);
					}else{
						contentBitmap=urlImageContent(weiboCacheImage,mContext,url,url);
						if(contentBitmap == null){
							holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
						}else{
							holder.indexWeiboImageView.setImageBitmap(contentBitmap);
						}
					}
				}
			}
			
			// A retweet shows the bordered block with "@name:text", coloured and passed through
			// the emotion markup the same way as the main text.
			if(status.getRetweet_status() != null){
				holder.border_t.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.border_b.setVisibility(View.VISIBLE);
				
				weibo4j.Status rt = status.getRetweet_status();
				User rtUser = rt.getUser();
				//转发 字体颜色
				String str = ("@" + rtUser.getScreenName() + ":" + rt.getText());
				str = dc.HomepageColor(str);
				str = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(str));
				
				// A fixed size here replaces the FontConfig size set when the row was created.
				float sfloat = 13;
				holder.ScreenNameAndContent.setTextSize(sfloat);
				holder.ScreenNameAndContent.setText(Html.fromHtml(str, imageGetter, null));
				
				
				if(!ThumbnailConfig.isThumbnailShow){//关,不展示
					// With thumbnails off the flag is only raised from the retweet when the
					// original status had no picture; an earlier true is kept.
					if(!whetherWeiboPictureFlag){
						if(rt.getThumbnail_pic().length() > 0){
							whetherWeiboPictureFlag = true;
						}else{
							whetherWeiboPictureFlag = false;
						}
					}
				}else if(ThumbnailConfig.isThumbnailShow){//开,展示
					//先使其隐藏,然后判断其是否有图片,若有则将图片设置并且展示
					if(rt.getThumbnail_pic().length() > 0){
						holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
						holder.retweetedIndexWeiboImageView.setTag(rt.getThumbnail_pic());
						String url=rt.getThumbnail_pic();
						Bitmap contentBitmap=weiboCacheImage.getBitmapStream(mContext,url);
						
						if(contentBitmap != null){
							holder.retweetedIndexWeiboImageView.setImageBitmap(contentBitmap);
						}else{
							contentBitmap=urlImageContent(weiboCacheImage,mContext,url,url);
							if(contentBitmap == null){
								holder.retweetedIndexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
							}else{
								holder.retweetedIndexWeiboImageView.setImageBitmap(contentBitmap);
							}
						}
					}
				}
			}else{
				holder.border_b.setVisibility(View.GONE);
				holder.border_t.setVisibility(View.GONE);
				holder.status.setVisibility(View.GONE);
			}
			holder.vertified_image.setVisibility(View.INVISIBLE);
			// The comment icon shows only when the status carries counts with more than zero
			// comments; missing counts hide it.
			Count count = null;
			if(status.getCount() != null){
				count = status.getCount();
			}
			if(count != null){
				if(count.getComments() > 0){
					holder.comment.setVisibility(View.VISIBLE);
					holder.comment.setImageResource(R.drawable.timeline_item_commented_icon);
					holder.comment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				}else{
					holder.comment.setVisibility(View.GONE);
				}
			}else{
				holder.comment.setVisibility(View.GONE);
			}
			
			holder.materialContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
			String materialContent = status.getText().toString();
			materialContent=dc.HomepageColor(materialContent);
			materialContent =EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(materialContent));
			
			// Also a fixed size that replaces the FontConfig size set at creation.
			holder.materialContent.setTextSize(14);
			holder.materialContent.setText(Html.fromHtml(materialContent, imageGetter, null));
			
			// The location icon is always hidden in this list; the drawable is still themed.
			holder.position.setVisibility(View.GONE);
			holder.position.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
			
			// The small picture icon appears only when thumbnails are off and the status or its
			// retweet has a picture; with thumbnails on the images themselves are shown.
			if(!ThumbnailConfig.isThumbnailShow){
				if(whetherWeiboPictureFlag){
					holder.picture.setVisibility(View.VISIBLE);
					holder.picture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
				}else{
					holder.picture.setVisibility(View.GONE);
				}
			}else if(ThumbnailConfig.isThumbnailShow){
				holder.picture.setVisibility(View.GONE);
			}
			
			holder.ivFavImage.setVisibility(View.GONE);
			// The favourite marker follows the flag at the same index as the status.
			if(favID.get(position)){
				holder.fav_bottom_layout.setVisibility(View.VISIBLE);
				holder.ivFavImage.setVisibility(View.VISIBLE);
			}else{
				holder.fav_bottom_layout.setVisibility(View.GONE);
				holder.ivFavImage.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Loads a thumbnail; when it arrives later, the callback looks up the list view tagged
		 * with that url, so if the row has been reused for another status no view matches and the
		 * bitmap is not set on the wrong row.
		 */
		private Bitmap urlImageContent(WeiboCacheImage weiboCacheImage,
				Context context, String url, String fileName) {
				Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new ImageCallback() {
					public void imageLoader(Bitmap bitmap, String imageUrl) {
						// the view showing this thumbnail was tagged with its url
						ImageView imageViewByTag=(ImageView)list.findViewWithTag(imageUrl);
						if(imageViewByTag != null){
							if(bitmap != null){
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					}
				},fileName);
		        return tempCacheBitmap;
		}
		
		/**
		 * Holds a row's child views so binding does not search the view tree each time.
		 */
		class ViewHolder{
			ImageView avatar_image;
			ImageView avatar_mask;
			RelativeLayout border_b;
			RelativeLayout border_t;
			ImageView comment;
			TextView materialContent;
			TextView materialName;
			ImageView picture;
			ImageView position;
			RelativeLayout status;
			TextView time;
			TextView vertified_image;
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			
			TextView ScreenNameAndContent;
			
			//索引详细微博图片
			ImageView indexWeiboImageView;
			//转发
			ImageView retweetedIndexWeiboImageView;
			
			RelativeLayout timeLineItemContainer;
			RelativeLayout fav_bottom_layout;
			ImageView ivFavImage;
		}
		
	}
	
	/**
	 * Shows the selected backgrounds on touch-down and restores the normal ones on up or cancel;
	 * returning false leaves the event to other handlers.
	 */
	View.OnTouchListener indexItemTouchEvent = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			Theme theme = new Theme(MyWeiboMaterial.this);
    		RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
    		RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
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
	
	//点击
	View.OnClickListener indexItemClickEvent = new OnClickListener(){
		// Must equal the adapter's LAYOUT_INDEX to turn a row id back into a list index.
		private final int LAYOUT_INDEX = 10000000;
		// Ignored while a refresh runs; otherwise highlights the row, keeps it in viewTemp for
		// onPause to restore, and opens MyWeiboDetailText with the status, the "MaterialAct"
		// marker and the index.
		public void onClick(View v) {
			if(unClickFlag){
				
			}else{
				Theme theme = new Theme(MyWeiboMaterial.this);
	    		RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
	    		RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				
	    		v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));	
	    		
	    		//赋初值为了 onPasue中判断是否为空
	    		viewTemp = v;
				Intent intent = new Intent();
				
				intent.setClass(MyWeiboMaterial.this, MyWeiboDetailText.class);
				intent.putExtra("STATUS", (Serializable)listStatus.get(v.getId() - LAYOUT_INDEX));
				intent.putExtra("WHICHCLASS", "MaterialAct");
				intent.putExtra("WHICHPOSITION", (v.getId() - LAYOUT_INDEX));
				startActivity(intent);
			}
		}
	};
	//长按 动作
	OnLongClickListener indexItemLongClickEvent = new OnLongClickListener(){
		// Must equal the adapter's LAYOUT_INDEX to turn a row id back into a list index.
		private final int LAYOAUT_INDEX = 10000000;
		// While a refresh runs it returns false, leaving the long press unconsumed; otherwise it
		// highlights the row and shows a dialog titled with the author's name whose three items
		// toggle the favourite, open NewBlog with FeedBack 4 and the status, or open NewBlog with
		// FeedBack 3 and the text, author and id.
		public boolean onLongClick(View v) {
			if(unClickFlag){
				return false;
			}else{
				Theme theme = new Theme(MyWeiboMaterial.this);
	    		RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
	    		RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				viewTemp = v;
	    		v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
				
				final weibo4j.Status s = listStatus.get(v.getId() - LAYOAUT_INDEX);
				final User u = s.getUser();
				// The favourite flag is read once here, so the dialog's first item removes when it
				// was true and adds when it was false.
				final Boolean showImage = favID.get(v.getId() - LAYOAUT_INDEX);
				final int vID = v.getId() - LAYOAUT_INDEX;
				final ImageView ivFavImage = (ImageView) v.findViewById(R.id.fav_bottom_image);
				final RelativeLayout fav_bottom_layout = (RelativeLayout) v.findViewById(R.id.fav_bottom_layout);
				String str = u.getScreenName();
				
				new AlertDialog.Builder(MyWeiboMaterial.this)
							   .setTitle(str)
							   .setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									//操作栏取消  item 恢复
									if(viewTemp != null){
										viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
										timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
										timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
									}
								}
							   })
							   .setItems(R.array.alert_my_weibo_index_item_long_event, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									final WeiboOnlineManager manager;
									switch(which){
									case 0:
										ConnectivityManager cwjManager = (ConnectivityManager)MyWeiboMaterial.this.getSystemService(Context.CONNECTIVITY_SERVICE);
										NetworkInfo info2 = cwjManager.getActiveNetworkInfo();
										if (info2 != null && info2.isAvailable()) {
											manager = WeiboOnlineManager.getInstance();
											//动画
											final ProgressDialog progressDlg = new ProgressDialog(MyWeiboMaterial.this);
											progressDlg.setCancelable(true);
											progressDlg.show();
											// The request runs 500 ms later through a Handler on
											// the current thread so the progress dialog is on
											// screen first; on success favID and the row's marker
											// views are updated in place without redrawing the
											// adapter.
											if(showImage){
												progressDlg.setMessage(getString(R.string.waitdelete));
												new Handler().postDelayed(new Runnable() {
													public void run() {
														boolean b = manager.destroyFavorite(s);
														if(b){
															//删除之后 更新ID
															favID.set(vID, false);
															//更新界面
															fav_bottom_layout.setVisibility(View.GONE);
															ivFavImage.setVisibility(View.GONE);
															//居中显示
															centerInScreenToast(getString(R.string.delete_favorite));
														}else{
															centerInScreenToast(getString(R.string.un_delete_store));
														}
														progressDlg.cancel();
													}
												}, 500);
											
											}else{
												progressDlg.setMessage(getString(R.string.waitadd));
												new Handler().postDelayed(new Runnable() {
													public void run() {
														boolean b = manager.createFavorite(s);
														if(b){
															//增加之后 更新ID
															favID.set(vID, true);
															//更新界面
															fav_bottom_layout.setVisibility(View.VISIBLE);
															ivFavImage.setVisibility(View.VISIBLE);
															//居中显示
															centerInScreenToast(getString(R.string.store_favorite));
														}else{
															centerInScreenToast(getString(R.string.un_add_store));
														}
														progressDlg.cancel();
													}
												}, 500);
											}
										}else{
											centerInScreenToast(getString(R.string.connection_fail));
										}
										
										//操作栏取消  item 恢复
										if(viewTemp != null){
											viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
											timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
											timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
											viewTemp = null;
										}
										break;
									case 1:
										Intent transmitIntent = new Intent(MyWeiboMaterial.this, NewBlog.class);
							    		transmitIntent.putExtra("Status", (Serializable)s);
							    		transmitIntent.putExtra("FeedBack",4);
										startActivityForResult(transmitIntent, 0);
										break;
									case 2:
										Intent intent = new Intent(MyWeiboMaterial.this, NewBlog.class);
										Bundle mBundle = new Bundle();
										mBundle.putString("content", s.getText().toString());
										mBundle.putString("screenName", u.getScreenName());
										intent.putExtras(mBundle);
										intent.putExtra("sID", ""+s.getId());
										intent.putExtra("FeedBack", 3);
										intent.putExtra("weiboOrReply", false);
										startActivityForResult(intent, 0);									
										break;
									}
								}
							   })
							   .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {	
									public void onClick(DialogInterface dialog, int which) {
										//操作栏取消  item 恢复
										if(viewTemp != null){
											viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
											timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
											timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
											viewTemp = null;
										}
									}
								})
							   .create()
							   .show();
			}
			//表示事件已经消费掉
			return true;
		}
	};
	
	/**
	 * Shows a message centred on screen through CustomizeToast.
	 */
	private void centerInScreenToast(String string) {
		CustomizeToast customizeToast = new CustomizeToast(MyWeiboMaterial.this);
		customizeToast.centerInScreenToast(string);
	}


	/**
	 * Scrolls to the top and starts a refresh unless a load is already pending, using the same
	 * lock as the header and footer.
	 */
	public void tabRefresh() {
		if(unClickHeaderOrFooter == false){
			list.setSelection(0);
			unClickHeaderOrFooter = true;
			jugeWetherNetwork(LoadType.REFRESH);
		}
	}
	
	/**
	 * For ALL or THEME updates the header, footer and badge get their themed colours again and the
	 * adapter's Theme is asked for its theme; for every update type the adapter is reattached so
	 * the rows redraw.
	 */
	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
		if(updateType == UpdateType.ALL || updateType == UpdateType.THEME){
			Theme theme = new Theme(MyWeiboMaterial.this);
			footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));

			txtNewFensi.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Notice_color));
			txtNewFensi.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.home_tab_number_notify));
			
			myWeiboIndexListAdapter.theme.getTheme();
		}
		list.setAdapter(myWeiboIndexListAdapter);
	}
	
	/**
	 * Supplies images for img tags in the HTML that getView passes to Html.fromHtml; the source
	 * must be a decimal resource id, and a source that is not a number or names no resource gives
	 * null.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
        	int id;
        	try {
        		id = Integer.parseInt(source);
        	} catch (NumberFormatException e) {
        		return null;
        	}
            Drawable d;
            try {
            	d = MyWeiboMaterial.this.getResources().getDrawable(id);
            } catch (Resources.NotFoundException e) {
            	return null;
            }
            if (d == null) {
            	return null;
            }
            // Html needs bounds on the drawable to lay it out, so its intrinsic size is used.
            d.setBounds(0, 0,d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
	};
}
