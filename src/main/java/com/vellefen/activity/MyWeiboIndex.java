/*
 * Runs the home timeline screen of a microblog client that lives inside a parent activity: a
 * status list with a refresh header row and a load-more footer row, a slide-down group menu placed
 * in the parent's layout, and title-bar buttons for composing a post and taking a photo. All list
 * and group data sits in the shared IndexLoadDataModule singleton. DataLoadAsyncClass and
 * GroupLoadAsyncClass run the module's work on a background thread, then refresh the adapters and
 * title controls on the UI thread. The unClickFlag and unClickHeaderOrFooter flags are raised
 * before each list task starts and cleared when it finishes, so row, header and footer clicks are
 * ignored while a load runs. Each row's view id encodes its list position, which lets the click,
 * long-click and avatar listeners find the matching status again. The camera flow keeps the target
 * file in the static filePath between takePic and onActivityResult.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener.UpdateType;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboCacheImage.ImageCallback;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import weibo4j.Count;
import weibo4j.User;

/**
 * The title bar and group menu views belong to the parent activity and are reached through
 * getParent(), so this screen works only when it is hosted as a child activity; InitUI and
 * addTitle dereference getParent() directly.
 */
public class MyWeiboIndex extends SettingBaseActivity 
{
	/**
	 * Request code for opening a status in MyWeiboDetailText. When that screen returns,
	 * onActivityResult reads its delete and store flags from WeiboDataObjectManager.
	 */
	public static final int DELETE_OR_STORE_CHANGE=15;
	/**
	 * Singleton that owns the position-indexed lists the adapter reads: mListOfData,
	 * mListOfHtmlElement, mListOfHtmlElementRetweet and mListOfFav. The other lists must hold at
	 * least as many entries as mListOfData, because getView indexes all of them by the same
	 * position.
	 */
	public IndexLoadDataModule mLoadDataModule;
	/**
	 * A new receiver is created and registered in every onResume and unregistered in onPause, so
	 * it only hears connectivity changes while the screen is in front.
	 */
	NetWorkChangeReceiver mNetWorkChangeReceiver;
	RelativeLayout footerRelativeLayout;
	RelativeLayout headerRelativeLayout;
	TextView footerTextView;
	TextView headerTextView;
	/**
	 * Spinner in the footer row, shown only during LOADMORE tasks.
	 */
	ProgressBar mpb;
	/**
	 * Spinner in the header row, shown during every non-LOADMORE task.
	 */
	ProgressBar rpb;
	private MediaPlayer mMediaPlayer;
	private ListView indexListView;
	private final static int MENU_REFERAH = 1;
	private final static int MENU_SETUP = 2;
	private final static int MENU_ABOUT = 3;
	private final static int MENU_EXIT = 4;
	/**
	 * Blocks row clicks, row long clicks and avatar clicks. It is set to true by LoadData,
	 * InitData and ReloadListData right before a DataLoadAsyncClass starts, and cleared only in
	 * that task's onPostExecute.
	 */
	private boolean unClickFlag = false;
	/**
	 * Blocks the header and footer rows and tabRefresh. It is raised and cleared at the same
	 * points as unClickFlag.
	 */
	private boolean unClickHeaderOrFooter = false;
	MyWeiboIndexListAdapter myWeiboIndexListAdapter;
	
	private static final String WEIBO_SP_SETTING = "weibo_sp_setting";
	private static final String WEIBO_SP_SETTING_THUMBNAIL = "weibo_sp_setting_thumbnail";
	private static final String WEIBO_SP_SETTING_FONT = "weibo_sp_setting_font";
	private static final String SP_SETTING_SOUND="sp_setting_sound";
	
	//相机拍
	public static final int REQUEST_TAKE_PIC = 4;
	/**
	 * Absolute path of the photo being taken. takePic sets it before the camera starts,
	 * onActivityResult may replace it with the media store path, and it is reset to null once
	 * NewBlog has been started. Being static, it is shared by all instances in the process.
	 */
	static String filePath = null;
	/**
	 * Computed once, when the class is loaded, from the external storage root.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().toString()+"/Camera";
	
	private LinearLayout layoutOfGroup = null;
	private ListView lvOfGroup = null;	
	private GroupAdapter groupAdapter;
	/**
	 * Index of the group row that GroupAdapter draws with the darker background.
	 * groupClickListener sets it, and onCreate resets it.
	 */
	private static int theGoupState = 0;
	/**
	 * For example, the group row at position 3 gets view id 1000003, and groupClickListener
	 * subtracts the same value to get index 3 back.
	 */
	private int GROUP_ITEM_ID_PARAM = 1000000;			// id的起始值，在这个值的基础上加上数组的下标
		
	private Animation hideAction;
	private Animation showAction;
	/**
	 * True while the group menu is visible. Only ShowOrHideGroupMenu flips it, after InitAnimation
	 * starts it at false.
	 */
	private boolean menuShowed;
	public TextView titleCenterText;										// 标题栏文本
	ImageView imageShowGroup;
	ImageView titleLeftImageHover;
	ImageView titleRinghtImageHover;
	ImageView titleCenterImageHover;
	/**
	 * The row last highlighted by a click or long press. onPause restores that row's normal
	 * background and clears this field, since opening the detail screen leaves the row
	 * highlighted.
	 */
	public View viewTemp = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView. This one enables the title-bar
		// spinner that DataLoadAsyncClass turns on and off with
		// setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.my_weibo_index);
		SharedPreferences settingPreference = getSharedPreferences(WEIBO_SP_SETTING, Context.MODE_PRIVATE);
		// If no font has been saved, font type 1 is used. It becomes both the active font and
		// lastFontType.
		int font = settingPreference.getInt(WEIBO_SP_SETTING_FONT, 1);
		FontConfig.SetFont(font);
		FontConfig.lastFontType = font;
		// Thumbnails are off unless the setting was saved as true. getView reads the result
		// through ThumbnailConfig.isThumbnailShow.
		boolean isThumbnail = settingPreference.getBoolean(WEIBO_SP_SETTING_THUMBNAIL, false);
		ThumbnailConfig.SetThumbnail(isThumbnail);
		// The selected-group index is static and outlives this instance, so each new instance
		// starts again from the first group (the module's selection and group list too, below).
		theGoupState = 0;
		// InitUI creates both adapters and adds the header and footer rows. It has to run before
		// the setAdapter calls below, because ListView needs header and footer views added before
		// its adapter is set on older platform versions.
		InitUI();
		//更新数据
		mLoadDataModule = IndexLoadDataModule.getInstance();
		// Because the module is a singleton that outlives this activity, it is reset to group 0
		// and marked as having no group info. That way the group load started in InitData fetches
		// the group list again.
		mLoadDataModule.SelectGroup(0);
		mLoadDataModule.mIsGroupInfoLoaded = false;
		indexListView.setAdapter(myWeiboIndexListAdapter);
		lvOfGroup.setAdapter(groupAdapter);
		// Created once and played in DataLoadAsyncClass.onPostExecute when new statuses arrive and
		// sound is enabled. onDestroy releases it.
		mMediaPlayer = MediaPlayer.create(this, R.raw.vellefen_loaded);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			int max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			int current = am.getStreamVolume(AudioManager.STREAM_ALARM);
			mMediaPlayer.setVolume((float) current, (float) max);
		}
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate. It starts the group load when a network is up, and fills the
		// list either from the cache file or through a FILLDATA task.
		InitData();
    }
	@Override
	protected void onResume()
	{
		super.onResume();
		// The title bar is rebuilt on every resume, replacing whatever the parent's title
		// container holds. The title then shows the current group and whether group info has
		// loaded.
		addTitle();
		// 注册网络状态变化监听广播
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetWorkChangeReceiver = new NetWorkChangeReceiver();
		// Paired with the unregisterReceiver call in onPause. Registering here without that
		// pairing would leak the receiver.
		registerReceiver(mNetWorkChangeReceiver, mFilter);
	}
	@Override
	protected void onPause()
	{
		// 取消网络状态变化监听广播
		unregisterReceiver(mNetWorkChangeReceiver);
		// A row opened by a click keeps its selected background while the detail screen is shown.
		// When leaving the screen, that row's three background layers are put back to their normal
		// drawables.
		if (viewTemp != null) {
			Theme theme = new Theme(MyWeiboIndex.this);
			RelativeLayout timeLineItemTop	 = (RelativeLayout) viewTemp.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom= (RelativeLayout) viewTemp.findViewById(R.id.timelime_item_bottom); 

			viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3)); 
			viewTemp = null;
		}
		// Closes the group menu on pause so it is not still open when the screen returns.
		if (menuShowed) {
			ShowOrHideGroupMenu();
		}
		super.onPause();
	}
	/**
     * 退出确认对话框
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key asks for confirmation. Returning true stops the default handling from
		// finishing the activity straight away; only the OK button finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{	
			new AlertDialog.Builder(this)
			.setMessage(R.string.are_you_sure_exit)
			.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// 退出时必须把unMainActivityAsyncClass设为true
					More.REQUEST_FINISHTHEACTIVITY=100;
					// Once this flag is set, any DataLoadAsyncClass that ran with a network and
					// finishes later returns early from onPostExecute without touching the views.
					MainActivity.unMainActivityAsyncClass = true;
					MyWeiboIndex.this.finish();
				}
			}
			).setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton){}
			}
			).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// The menu is cleared and then rebuilt with the same four items each time this method
		// runs, so items are not added twice.
		menu.clear();

		MenuItem menuRefresh = menu.add(0, MENU_REFERAH, 0, R.string.refresh);
		MenuItem menuBackIndex = menu.add(0, MENU_SETUP, 0, R.string.menu_setup);
		MenuItem menuAbout = menu.add(0, MENU_ABOUT, 0, R.string.menu_about) ;		
		MenuItem menuExit = menu.add(0, MENU_EXIT, 0, R.string.menu_exit) ;		

		menuRefresh.setIcon(R.drawable.vellefen_menu_refresh) ;
		menuBackIndex.setIcon(R.drawable.vellefen_menu_set);
		menuAbout.setIcon(R.drawable.vellefen_menu_about);
		menuExit.setIcon(R.drawable.vellefen_menu_exit);

		return true;
		
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{	
		// Refresh follows the same path as tapping the header row. Exit sets the same flag as the
		// back-key dialog, but finishes without asking.
		switch (item.getItemId()) 
		{
			case MENU_REFERAH:
			{
				LoadData(LoadType.REFRESH);
			}break;
			case MENU_ABOUT:
			{
				Intent aboutIntent = new Intent(this, MyWeiboAbout.class); 
				startActivityForResult(aboutIntent, 0);
			}break;
			case MENU_SETUP:
			{					
				Intent intent = new Intent(this,MyWeiboSetting.class);
				startActivityForResult(intent, 0);
			}break;
			case MENU_EXIT:
			{
				MainActivity.unMainActivityAsyncClass = true;
				finish();
			}break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onMenuItemSelected(featureId, item) ;
	}

	// 初始化MyWeiboIndex的控件
	private void InitUI()
	{
		//控件初始化
		indexListView = (ListView) findViewById(R.id.my_index_list);
		// The list itself is neither clickable nor long-clickable. Each row gets its own click,
		// long-click and avatar listeners in getView.
		indexListView.setScrollbarFadingEnabled(true);
		myWeiboIndexListAdapter =new MyWeiboIndexListAdapter(this);
		addFooter();
		indexListView.setClickable(false);
		indexListView.setLongClickable(false);
		// Any change in scroll state, such as a fling starting, closes the group menu if it is
		// open.
		indexListView.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(menuShowed) {
					ShowOrHideGroupMenu();
				}
			}
		});

		// 初始化群组界面
		layoutOfGroup = (LinearLayout) getParent().findViewById(R.id.group_menu);
		// The group menu and its list sit in the parent activity's layout, outside this activity's
		// content view.
		lvOfGroup = (ListView) getParent().findViewById(R.id.group_list);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		InitAnimation();
		groupAdapter = new GroupAdapter(this);

	}
	// 显示Title的方法
	private void addTitle() {
		// Builds a fresh title view from my_weibo_index_title and installs it in the parent's
		// tabtitle container. The listeners are attached to the new views, and the image fields
		// are replaced, so earlier views are no longer referenced.
		Theme mTheme = new Theme(MyWeiboIndex.this); 
		new View(getApplicationContext());
		LayoutInflater mInflater = LayoutInflater.from(MyWeiboIndex.this);

		// This container is shared through the parent activity. removeAllViews below makes sure it
		// holds only this screen's title.
		RelativeLayout titleRelativeLayout = (RelativeLayout) getParent().findViewById(R.id.tabtitle);
		View titleView = mInflater.inflate(R.layout.my_weibo_index_title, null);
		
		ImageView titleLeftImage = (ImageView) titleView.findViewById(R.id.index_title_left_image);
		imageShowGroup = (ImageView) titleView.findViewById(R.id.index_title_showgroup_image);
		titleLeftImageHover = (ImageView) titleView.findViewById(R.id.index_title_left_image_hover);
		titleRinghtImageHover = (ImageView) titleView.findViewById(R.id.index_title_right_image_hover);
        titleCenterImageHover = (ImageView) titleView.findViewById(R.id.index_title_center_image_hover);
        titleLeftImage.setOnTouchListener(leftImageTouchListener);
        titleLeftImage.setOnClickListener(leftImageClickListener);

		ImageView titleRightImage = (ImageView) titleView.findViewById(R.id.index_title_right_image);
		 titleCenterText = (TextView)titleView.findViewById(R.id.index_title_text);
		 // Use Theme to set the text color and the shadow.
		 titleCenterText.setTextColor(mTheme.getColorFromIdentifier(R.string.Mask_Title_color));
		 titleCenterText.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_Title_shaow));
		 titleLeftImage.setImageDrawable(mTheme.getDrawableFromIdentifier(R.drawable.home_compose_button));
		 titleRightImage.setImageDrawable(mTheme.getDrawableFromIdentifier(R.drawable.home_photo_button));

		  titleRightImage.setOnTouchListener(rightImageTouchListener);
		  titleRightImage.setOnClickListener(rightImageClickListener);
		  titleCenterText.setOnTouchListener(showGroupHoverListener); 
		  imageShowGroup.setOnTouchListener(showGroupHoverListener);
		  // When all groups are shown, the title is the signed-in screen name. Otherwise it is the
		  // name of the selected group, which requires mSelectedGroupIndex to be valid in
		  // mListOfGroup.
		  if(mLoadDataModule.mIsAllGroup)
		  {
			  titleCenterText.setText(WeiboOnlineManager.screenName);
		  }
		  else
		  {
			  titleCenterText.setText(mLoadDataModule.mListOfGroup.get(mLoadDataModule.mSelectedGroupIndex).name);
		  }
		  titleCenterText.setOnClickListener(groupTxtClickListener);
		  imageShowGroup.setOnClickListener(groupTxtClickListener);
		  // Clearing before adding keeps a single title view, even though addTitle runs on every
		  // resume.
		  titleRelativeLayout.removeAllViews();
		  
		  // The group selector is offered only after group info has loaded. Until then the arrow
		  // is hidden, and GroupLoadAsyncClass.onPostExecute turns it on later.
		  if(mLoadDataModule.mIsGroupInfoLoaded) {
			  titleCenterText.setEnabled(true);
			  imageShowGroup.setVisibility(View.VISIBLE);
			  imageShowGroup.setEnabled(true);
		  } else {
			  titleCenterText.setEnabled(false);
			  imageShowGroup.setVisibility(View.GONE);
		  }
		   
		  titleRelativeLayout.addView(titleView);
	}
	
//---------------------------------------群组菜单动画---------
	public void InitAnimation() {
		// The show animation moves the menu from one full menu height above its place down to its
		// place over 600 ms; RELATIVE_TO_SELF -1.0 equals minus the view's own height. For
		// example, a 300 px menu starts 300 px higher.
		showAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 	          
		                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		                                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
		                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f); 
		showAction.setDuration(600);
		
		// The hide animation moves the menu up by its own height over 200 ms.
		hideAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 	          
		                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
		                                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f); 
		hideAction.setDuration(200);
		menuShowed = false;
	}
	
	/**
	 * 显示或隐藏群组菜单
	 */
	public void ShowOrHideGroupMenu() {
		// The flag flips first, then the animation starts and visibility is set. On hide, GONE is
		// set right after the animation starts, on the same call.
		if(menuShowed) {
			menuShowed = false;
			layoutOfGroup.startAnimation(hideAction); 
			layoutOfGroup.setVisibility(View.GONE);
		} else {
			menuShowed = true;
			layoutOfGroup.startAnimation(showAction);
			layoutOfGroup.setVisibility(View.VISIBLE);
		}
	}
	
// 获得从上个Activity返回值 data 
	
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {   
    	// -1 is Activity.RESULT_OK, so a cancelled camera result is ignored. Any other result code
    	// with REQUEST_TAKE_PIC does nothing.
    	if(requestCode == REQUEST_TAKE_PIC && resultCode == -1)
    	{
    		try
    		{
    			Uri imageUri = null;// 部分机型拍照存在BUG，单独处理
    			// On the listed devices the camera was given the file chosen in takePic as output. The
    			// image is inserted into the media store from that file, the file is deleted, and the
    			// path is read back from the new media URI.
    			if(hasImageCaptureBug()==true)
    			{
    				String uril = null;
    				File imageFile = new File(filePath);
    				try
    				{
    					uril = MediaStore.Images.Media.insertImage(getContentResolver(), imageFile.getAbsolutePath(), null, null);
    					imageUri = Uri.parse(uril);
    					imageFile.delete();
    				}
    				catch (FileNotFoundException e) {
    	    			e.printStackTrace();
    	    		}
    				// The path is now read back from the media store row that insertImage created.
    				filePath = getRealPathFromURI(imageUri);
    			}
    			else
    			{
	        		// On other devices the path comes from the result's data URI when the camera
	        		// returns one. If it does not, filePath keeps the path chosen in takePic.
	        		if (data != null)
	                {
	                    Uri dataUri = data.getData();
	                    if (dataUri != null)
	                    {
	                    	filePath= getRealPathFromURI(dataUri);
	                    }
	                }
    			}
                // FeedBack 1 is the same extra used when composing from the title button. Here the
                // photo path and a preset share text are added.
                Intent intent = new Intent(MyWeiboIndex.this, NewBlog.class);
                intent.putExtra("FeedBack", 1);
                intent.putExtra("filePath", filePath);
 				intent.putExtra("content", getString(R.string.sharePic)); 
				startActivityForResult(intent, 0);
                // Reset after the compose screen is started, so a later result cannot reuse this
                // path.
                filePath=null;
    		}   
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
    		
    	}
    	else if(requestCode ==DELETE_OR_STORE_CHANGE )
    	{
    		// Returning from the detail screen: a nonzero delete index makes the module drop the
    		// deleted item, redraws the list and starts a network refresh. A store value of 1
    		// re-sets the adapter and scrolls to the returned position. Both values are then reset
    		// to -1 so a later return does not repeat this.
    		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(MyWeiboIndex.this);
	    	if(	weiboDOM.getIndexDelete() != 0 )
	    	{
	    		mLoadDataModule.RefreshAfterDelete(this);
	    		myWeiboIndexListAdapter.notifyDataSetChanged();
	    		LoadData(LoadType.REFRESH);
	    	}
	    	if(weiboDOM.getStore() == 1)
	    	{
	    		indexListView.setAdapter(myWeiboIndexListAdapter);
	    		if(weiboDOM.getWhichPosition()!=-1)
	    			indexListView.setSelection(weiboDOM.getWhichPosition());
	    		weiboDOM.setWhichPosition(-1);
	    		weiboDOM.setStore(-1);
	    	}
	    	
    	}
    }

    /**
     * Looks up the DATA column, the file path, for a content URI and returns it from the first
     * row. The query must return a cursor with at least one row, because moveToFirst's result is
     * not checked.
     */
    public String getRealPathFromURI(Uri contentUri)
    {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
	    return path;
    }
    
    /**
     * Chooses a time-stamped .jpg under PATH, records it in filePath, and starts the camera with
     * that file as EXTRA_OUTPUT. onActivityResult handles the result under REQUEST_TAKE_PIC.
     */
    public void takePic()
    {
    	long dateTaken =System.currentTimeMillis();
    	String name = creatFileName(dateTaken) + ".jpg";   //以系统时间生成拍照时的文件名称
    	File dir = new File(PATH);	//new出保存目录
    	// mkdir creates only the last directory level, so this relies on the external storage root
    	// already existing.
    	if(!dir.exists())
    	{
    		dir.mkdir();			//如果目录不存在就创建
    	}
    	File fileTemp = new File(PATH,name);	//new出保存文件
    	// Stored before the camera starts so onActivityResult can find the file afterwards.
    	filePath = PATH+"/"+name;
    	Uri imageUri ;
    	// 部分机型拍照存在BUG，单独处理
    	if(hasImageCaptureBug()==true)
    	{
    		// On the listed devices the camera is given the file as EXTRA_OUTPUT, without the
    		// quality extra.
    		imageUri = Uri.fromFile(fileTemp);
    		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    		startActivityForResult(intent,REQUEST_TAKE_PIC);
    	}else{
	    	imageUri =Uri.fromFile(fileTemp);
	    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  		//打开相机照相
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //保存照片
	    	// Only devices outside the list in hasImageCaptureBug get this quality extra.
	    	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    	startActivityForResult(intent,REQUEST_TAKE_PIC);
    	}
    }
    
    /**
     * The list is rebuilt on every call. The device matches only when BRAND, PRODUCT and DEVICE,
     * joined with slashes, equal one entry exactly; the comparison is case-sensitive.
     */
    public boolean hasImageCaptureBug() 
    {

        // list of known devices that have the bug

        ArrayList<String> devices = new ArrayList<String>();

        devices.add("android-devphone1/dream_devphone/dream");

        devices.add("generic/sdk/generic");

        devices.add("vodafone/vfpioneer/sapphire");

        devices.add("tmobile/kila/dream");

        devices.add("verizon/voles/sholes");

        devices.add("google_ion/google_ion/sapphire");

       return devices.contains(Build.BRAND + "/" + Build.PRODUCT

                + "/" + Build.DEVICE);

     }
    
    /**
     * Formats the capture time with the pattern below. takePic appends .jpg, so two photos taken
     * within the same second get the same name.
     */
    public String creatFileName(long dateTaken)
    {
	    return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken)
	    .toString();
    }
    
    /**为listview添加footerview和headerview*/
    private void addFooter(){    	
    	// The same layout is inflated twice: first the load-more footer with spinner mpb, then the
    	// refresh header with spinner rpb. Both get the themed background and text color, which
    	// doActivitySettingChange later re-applies.
    	Theme theme = new Theme(this);
    	View v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);
    	footerRelativeLayout=(RelativeLayout)v.findViewById(R.id.header_or_footer);
    	footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore_home));
    	footerTextView=(TextView)v.findViewById(R.id.footertext);
    	footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
    	mpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
    	mpb.setVisibility(View.INVISIBLE);
    	footerTextView.setText(R.string.my_weibo_more);
    	v.setOnClickListener(onFooterClickEvent);
    	indexListView.addFooterView(v);
    	
    	 v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);
		 headerRelativeLayout=(RelativeLayout)v.findViewById(R.id.header_or_footer);
		 headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore_home));
		 headerTextView=(TextView)v.findViewById(R.id.footertext);
		headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
		
		 rpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
		 headerTextView.setText(R.string.refresh);      	
		rpb.setVisibility(View.INVISIBLE);
		v.setOnClickListener(onHeaderClickEvent);		 	
		// The header takes ListView position 0, so data rows are shifted by one there. Row
		// listeners therefore recover the data position from view ids rather than from ListView
		// positions.
		indexListView.addHeaderView(v);
    }

    /**
	 * tab点击事件——刷新
	 */
	public void tabClick(){
		// A single tab tap starts a refresh, even while another load is running.
		LoadData(LoadType.REFRESH);
	}
	/**
	 * tab双击事件——刷新
	 */
	public void tabRefresh(boolean hasNewStatus) {
		// A refresh started this way is skipped while a list load is in progress.
		if(!unClickHeaderOrFooter){
			indexListView.setSelection(0);
			LoadData(LoadType.REFRESH);
			int N = indexListView.getTop();
			indexListView.setSelection(N);
		}
			
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player created in onCreate. Nulling it keeps a second release from
		// happening.
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
  //---------------------------------------------------加载数据-----------------------begin--------------------
    /*初始化数据-刷新->外部调用*/
    public void LoadDataForNotification()
    {
    	// Entry point for other classes to trigger a network refresh.
    	LoadData(LoadType.REFRESH);
    }
    /**
     * With a network, it raises the click-blocking flags and starts the task with hasNetwork true.
     * Without one, it shows a toast, and only FILLDATA still runs, offline. REFRESH and LOADMORE
     * are dropped, and the flags stay unchanged.
     */
    private void LoadData(LoadType type)
    {
        //检查网络
    	ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();	
        if(info != null && info.isAvailable()){
        	//新建线程加载数据
        	unClickFlag = true;
        	unClickHeaderOrFooter = true;
        	DataLoadAsyncClass async = new DataLoadAsyncClass(this.getApplicationContext(), type, true);
        	
        	async.execute();
        }
        else {
        	centerInScreenToast(getString(R.string.connection_fail));
        	if(type == LoadType.FILLDATA)
        	{
        		unClickFlag = true;
        		unClickHeaderOrFooter = true;
        		DataLoadAsyncClass async = new DataLoadAsyncClass(this.getApplicationContext(), type, false);
        		async.execute();
        	}
        }
    }
    /*初始化数据-填充数据，或者是刷新数据*/
	private void InitData() {
		boolean hasNetwork;
		// 检查网络
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			hasNetwork = true;
			//新建线程加载数据
			GroupLoadAsyncClass async = new GroupLoadAsyncClass(true);	// 加载群组数据
			async.execute();
		} else {
			hasNetwork = false;
			centerInScreenToast(getString(R.string.connection_fail));
		}
		// If a cache file exists, the list is filled synchronously on the UI thread. Otherwise a
		// FILLDATA task fills it in the background, with whatever network state was found above.
		if (mLoadDataModule.HasCacheFile(this)) {
			mLoadDataModule.FillData(this);
		} else {
			unClickFlag = true;
			unClickHeaderOrFooter = true;
			DataLoadAsyncClass async = new DataLoadAsyncClass(this.getApplicationContext(), LoadType.FILLDATA, hasNetwork);
			async.execute();
		}
	}
	/*重新刷新群组数据*/
	private void ReloadGroupData() {
		// The same network check and title updates as GroupLoadAsyncClass, but LoadGroupsInfo runs
		// on the calling thread.
		boolean hasNetwork;
		// 检查网络
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			hasNetwork = true;
		} else {
			hasNetwork =false ;
			centerInScreenToast(getString(R.string.connection_fail));
		}
		if (!mLoadDataModule.mIsGroupInfoLoaded && hasNetwork) {
			mLoadDataModule.LoadGroupsInfo();
		}
		if (titleCenterText != null && imageShowGroup != null) {
			if(hasNetwork) {
				titleCenterText.setEnabled(true);
				imageShowGroup.setEnabled(true);
				imageShowGroup.setVisibility(View.VISIBLE);
				// 群组超过5组时限制群组菜单显示高度
				if(mLoadDataModule.mListOfGroup != null && mLoadDataModule.mListOfGroup.size() > 5) {
					LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams)lvOfGroup.getLayoutParams();
					DisplayMetrics dm = new DisplayMetrics();
			       	getWindowManager().getDefaultDisplay().getMetrics(dm);
			        // The group list height is capped at 445/960 of the screen height once there
			        // are more than 5 groups. For example, on an 800 px tall screen: 800*445 =
			        // 356000, divided by 960 gives 370 px after integer truncation.
			        listParams.height = dm.heightPixels * 445 / 960;
					lvOfGroup.setLayoutParams(listParams);
				}
			} else {
				titleCenterText.setEnabled(false);
				imageShowGroup.setEnabled(false);
				imageShowGroup.setVisibility(View.INVISIBLE);
			}
		}
	}
	/*刷新listView的数据*/
	private void ReloadListData() {
		// The same list-filling branch as InitData, without the group load. The network state is
		// only passed on to the task.
		boolean hasNetwork;
		// 检查网络
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			hasNetwork = true;
		} else {
			hasNetwork =false ;
			centerInScreenToast(getString(R.string.connection_fail));
		}
		
		if (mLoadDataModule.HasCacheFile(this)) {
			mLoadDataModule.FillData(this);
		} else {
			unClickFlag = true;
			unClickHeaderOrFooter = true;
			DataLoadAsyncClass async = new DataLoadAsyncClass(this.getApplicationContext(), LoadType.FILLDATA, hasNetwork);
			async.execute();
		}
			
	}
	/*线程里面的数据加载-填充数据-刷新数据-加载更多
	 * 
	 * */
	public class DataLoadAsyncClass extends AsyncTask<String, String, String>{
		/**
		 * Chooses the module call made in doInBackground, and which spinner is shown and then
		 * hidden.
		 */
		private LoadType typeOfLoadData;
		private Context context;
		/**
		 * Decides which branch onPostExecute takes. For REFRESH and LOADMORE, it also decides
		 * whether any module call is made.
		 */
		private boolean hasNetwork = false;
		public DataLoadAsyncClass(Context c, LoadType typeOfLoadData, boolean hasNetwork){
			this.context=c;
			this.typeOfLoadData=typeOfLoadData;
			this.hasNetwork = hasNetwork;
		}
		@Override
		protected void onPostExecute(String result) {	
			// With a network, nothing is updated if the app is exiting: the early return leaves
			// the flags and spinners as they are.
			if (hasNetwork)
			{
				if(MainActivity.unMainActivityAsyncClass)
					return;
				// After a non-LOADMORE load, MainActivity's latest-status id is brought up to the
				// module's when it is not newer, or when it is -1, and the unread mark is cleared.
				// For example, 500 versus 520 becomes 520.
				if(typeOfLoadData != LoadType.LOADMORE && ((MainActivity.idOfLatestStatus <= IndexLoadDataModule.mIdOfLatestStatus) || MainActivity.idOfLatestStatus==-1))
				{
					MainActivity.idOfLatestStatus = IndexLoadDataModule.mIdOfLatestStatus;
					MainActivity.hasNewStatus = false;
					MainActivity.showUnreladOnUI();
				}
				myWeiboIndexListAdapter.notifyDataSetChanged();
						
				if(WeiboOnlineManager.toast==1)
				{
					// A value of 1 is consumed here by resetting it to -1.
					WeiboOnlineManager.toast=-1;
				}
				setProgressBarIndeterminateVisibility(false);
				
		
				// The new-status toast and sound apply only to FILLDATA and REFRESH. For example,
				// a count of 7 shows "7" followed by the refresh_new_weibo text. The sound plays
				// only if isSoundOrNot is true in the sp_setting_sound preferences.
				if (typeOfLoadData != LoadType.LOADMORE
						&& typeOfLoadData != LoadType.REFRESHAFTERLOAD
						&& mLoadDataModule.mCountOfRefreshData > 0)
				{
		        	String newWeiboString=mLoadDataModule.mCountOfRefreshData+context.getString(R.string.refresh_new_weibo);
		     	   	centerInScreenToast(newWeiboString); 
		     	   	SharedPreferences settingsPreferences = context.getSharedPreferences(SP_SETTING_SOUND, Context.MODE_PRIVATE);
		     		boolean isSound = settingsPreferences.getBoolean("isSoundOrNot", false);
		     	   	if(mLoadDataModule.mCountOfRefreshData > 0 && isSound) {
		     	        mMediaPlayer.start();
		     	   	}
				}
				if(titleCenterText!=null)
					titleCenterText.setEnabled(true);
			}
			else
			{
				// FILLDATA and REFRESHAFTERLOAD changed the list without a network too.
				myWeiboIndexListAdapter.notifyDataSetChanged();
				setProgressBarIndeterminateVisibility(false);
			}
			
			// Hides the same spinner that onPreExecute showed for this load type.
			if(typeOfLoadData==LoadType.LOADMORE)
			{
				mpb.setVisibility(View.INVISIBLE);
			}
			else
			{
				rpb.setVisibility(View.INVISIBLE);
			}				
			// Clearing both flags here makes rows, the header and the footer respond again.
			unClickFlag = false;
	        unClickHeaderOrFooter = false;		
		}			
		@Override
		protected void onPreExecute()
		{
			// For FILLDATA, the old rows are removed and the adapter is notified on the UI thread
			// before the background fill starts, so the list shows empty rather than a mix of old
			// and new rows.
			setProgressBarIndeterminateVisibility(true);
			if(typeOfLoadData == LoadType.LOADMORE)
			{
				mpb.setVisibility(View.VISIBLE);
			}
			else
			{
				rpb.setVisibility(View.VISIBLE);
			}
			
			if(typeOfLoadData==LoadType.FILLDATA)
			{
				if(mLoadDataModule.mListOfData!=null&&mLoadDataModule.mListOfData.size()>0)
				{
					mLoadDataModule.ClearListOfData();
					myWeiboIndexListAdapter.notifyDataSetChanged();
				}
			}
		}			
		@Override
		protected String doInBackground(String... params) 
		{			
			// Module lists change here, off the UI thread, and the adapter hears about it only in
			// onPostExecute. FILLDATA and REFRESHAFTERLOAD run even without a network, while
			// REFRESH and LOADMORE are skipped.
			if(typeOfLoadData == LoadType.FILLDATA)
			{
				mLoadDataModule.FillData(context);
			}
			else if(typeOfLoadData == LoadType.REFRESH)
			{
				if(hasNetwork){
					mLoadDataModule.Refresh(context);
				}
			}
			else if(typeOfLoadData == LoadType.LOADMORE)
			{
				if(hasNetwork){
					mLoadDataModule.LoadMore(context);
				}
			}
			else if(typeOfLoadData == LoadType.REFRESHAFTERLOAD)
			{
				mLoadDataModule.RefreshAfterDelete(context);
			}
			return null;
		}		
	   
	}
	
	  // 加载群组数据异步类，加载数据和更新UI分离
    public class GroupLoadAsyncClass extends AsyncTask<String, String, String> 
    {
    	/**
    	 * Only true makes doInBackground load groups and onPostExecute enable the group selector.
    	 */
    	private boolean hasNetwork = false;
    	 public GroupLoadAsyncClass(Boolean hasNetwork) { 
    		this.hasNetwork = hasNetwork;
         }
		@Override
		protected void onPostExecute(String result) {
			//UI
			if (titleCenterText != null && imageShowGroup != null) {
				if (hasNetwork) {
					titleCenterText.setEnabled(true);
					imageShowGroup.setEnabled(true);
					imageShowGroup.setVisibility(View.VISIBLE);
					// 群组超过5组时限制群组菜单显示高度
					if (mLoadDataModule.mListOfGroup != null && mLoadDataModule.mListOfGroup.size() > 5) {
						LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) lvOfGroup.getLayoutParams();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// The same height cap as in ReloadGroupData: 445/960 of the screen height,
						// applied only for more than 5 groups.
						listParams.height = dm.heightPixels * 445 / 960;
						lvOfGroup.setLayoutParams(listParams);
					}

				} else {
					titleCenterText.setEnabled(false);
					imageShowGroup.setEnabled(false);
					imageShowGroup.setVisibility(View.INVISIBLE);
				}
			}
		}
		@Override
		protected String doInBackground(String... params) {
			//如果没有下载群组信息，并且有网络，不管是加载缓存还是新下载，都要下载群组信息数据
			if (!mLoadDataModule.mIsGroupInfoLoaded && hasNetwork) {
				mLoadDataModule.LoadGroupsInfo();
			}
			return null;
		}

    }
  //---------------------------------------------------加载数据-----------------------end--------------------
	
//--------------------------------------------------事件-------------begin----------------------------------------------------------------------------
    View.OnClickListener leftImageClickListener=new View.OnClickListener() {
        // Opens the compose screen with FeedBack 1. If a post is still being sent, it only shows a
        // dialog whose OK button does nothing except close it.
        public void onClick(View view) {
			// 正在发送微博时提示，否则打开新微博界面
        	if(WeiboDataObjectManager.isWeiboSendNow)
        		{
					new AlertDialog.Builder(MyWeiboIndex.this).setMessage(R.string.other_weibo_send_now)
					.setNegativeButton(R.string.alert_dialog_ok, new settingsDialogInterface()).create().show();	
        		}
        	else
	        {
			Intent intent = new Intent(MyWeiboIndex.this,NewBlog.class);
			intent.putExtra("FeedBack", 1);						
			startActivityForResult(intent, 0);						
			}
        }};
     /**
      * Shows the hover image while pressed and clears it on release. Returning false lets the
      * click listener still receive the tap.
      */
     View.OnTouchListener leftImageTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					titleLeftImageHover.setImageResource(R.drawable.button_hover);
				if (event.getAction() == MotionEvent.ACTION_UP)
					titleLeftImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
				return false;
			}
	};

	/**
	 * Handler with an empty body. The dialog closes on its own when the button is pressed.
	 */
	private static class settingsDialogInterface implements DialogInterface.OnClickListener {
			public void onClick(DialogInterface dialog, int which) {
			}
	}
	
	View.OnClickListener rightImageClickListener=new View.OnClickListener() {
        // Starts the camera flow. The photo comes back through onActivityResult with
        // REQUEST_TAKE_PIC.
        public void onClick(View view) {
        	takePic();
        }
		
	};
	/**
	 * Same press feedback as the left button, using a different hover drawable.
	 */
	View.OnTouchListener rightImageTouchListener = new View.OnTouchListener() 
	{
		public boolean onTouch(View view, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				titleRinghtImageHover.setImageResource(R.drawable.button_and_hometab_hover);
			if (event.getAction() == MotionEvent.ACTION_UP)
				titleRinghtImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
			
			return false;
		}
	};
	// 显示群组菜单
	 View.OnClickListener groupTxtClickListener = new View.OnClickListener() {  
		// The adapter is set again before each toggle, so the rows are rebuilt and the row at
		// theGoupState shows the current highlight.
		public void onClick(View v) {
			lvOfGroup.setAdapter(groupAdapter);
			ShowOrHideGroupMenu();
		}
	};
    /**
     * Shared by the title text and the arrow image, so pressing either one lights the center hover
     * image.
     */
    View.OnTouchListener showGroupHoverListener =new View.OnTouchListener() 
	{
		public boolean onTouch(View view, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				titleCenterImageHover.setImageResource(R.drawable.button_and_hometab_hover);
			if (event.getAction() == MotionEvent.ACTION_UP)
				titleCenterImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
			return false;
		}
	};
	
	/**
	 * The header row refreshes the list, unless a load is already running.
	 */
	View.OnClickListener onHeaderClickEvent =new View.OnClickListener(){
		public void onClick(View v) {
			if (!unClickHeaderOrFooter) 
			{
				LoadData(LoadType.REFRESH);	
			}
		}
	};
	/**
	 * The footer row loads older statuses, unless a load is already running.
	 */
	View.OnClickListener onFooterClickEvent =new View.OnClickListener(){
		public void onClick(View v) {
			if (!unClickHeaderOrFooter) 
			{
				LoadData(LoadType.LOADMORE);
			}
		}
	};
		
    public class NetWorkChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// When connectivity returns before the group list has ever loaded, a group load starts
			// so the title's group selector can be enabled.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && !mLoadDataModule.mIsGroupInfoLoaded) {
					GroupLoadAsyncClass groupLoadAsync = new GroupLoadAsyncClass(true);
					groupLoadAsync.execute();
				}	
			}
		}
	}
    
	/**
	 * The avatar's view id is its row position plus 0, so it indexes mListOfData directly; for
	 * example, the avatar in row 4 has id 4. The status's User is passed to the profile screen.
	 */
	View.OnClickListener indexAvatarImageClickEvent =new View.OnClickListener() 
	{
		public final int AVATARMASK_INDEX = 0;
		//头像图片点击事件
		public void onClick(View v) {
			if(unClickFlag) {
				
			}
			else {
				Intent intent = new Intent();
				intent.setClass(MyWeiboIndex.this, MyWeiboOthersInformation.class);				
				intent.putExtra("USER", mLoadDataModule.mListOfData.get(v.getId() - AVATARMASK_INDEX).getUser());
				startActivity(intent);					
			}					
		}
	};
	
	View.OnTouchListener indexItemTouchEvent =new View.OnTouchListener() 
	{
		//触摸改变状态
		public boolean onTouch(View v, MotionEvent event) {		
			Theme theme = new Theme(MyWeiboIndex.this);
			RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_3));
			}
			if( (event.getAction() == MotionEvent.ACTION_UP) || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
			}
			return false;
		}
	};
	
	/**
	 * With the group menu open, a tap only closes it. Otherwise, the view id minus 10000000 gives
	 * the position; for example, 10000012 becomes 12. The row is highlighted, kept in viewTemp,
	 * and its status opened with request code DELETE_OR_STORE_CHANGE.
	 */
	View.OnClickListener indexItemClickEvent =new View.OnClickListener() 
	{
		public final int LAYOUT_INDEX = 10000000;
		//列表项点击事件
		public void onClick(View v) {
			if(menuShowed) {
				 ShowOrHideGroupMenu();
			}
			else if(unClickFlag){
				
			}
			else {
				Theme theme = new Theme(MyWeiboIndex.this);
				RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
				RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_3));
				viewTemp=v;

				Intent intent = new Intent();
				intent.setClass(MyWeiboIndex.this, MyWeiboDetailText.class);
				intent.putExtra("WHICHCLASS", "IndexAct");
				intent.putExtra("WHICHPOSITION", v.getId() - LAYOUT_INDEX);
				intent.putExtra("STATUS", mLoadDataModule.mListOfData.get( v.getId() - LAYOUT_INDEX));					
				startActivityForResult(intent, DELETE_OR_STORE_CHANGE);	
			}					
		}
	};
	
	/**
	 * Unlike a plain click, an open group menu is closed and the action menu still appears.
	 * Returning true only when the dialog is shown consumes the long press.
	 */
	View.OnLongClickListener indexItemLongClickEvent =new View.OnLongClickListener() 
	{
		public final int LAYOUT_INDEX = 10000000;
		// 长按弹出收藏、转发、评论菜单
		public boolean onLongClick(View v) {
			boolean consumed = false;
			if(menuShowed) {
				ShowOrHideGroupMenu();
			}
			if(unClickFlag) {
				
			}
			else {
				viewTemp=v;
				final Theme theme = new Theme(MyWeiboIndex.this);
				final RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
				final RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_selected_3));
				
				// The status, its favourite flag, its marker view and its position are captured as
				// finals for the dialog callbacks. All come from the row id minus 10000000.
				final weibo4j.Status status = (weibo4j.Status) mLoadDataModule.mListOfData.get(v.getId() - LAYOUT_INDEX);
				final Boolean showImage = mLoadDataModule.mListOfFav.get(v.getId() - LAYOUT_INDEX);
				final RelativeLayout fav_bottom_layout = (RelativeLayout) v.findViewById(R.id.fav_bottom_layout);
				final User user = status.getUser();
				final int vID = v.getId() - LAYOUT_INDEX;
				new AlertDialog.Builder(MyWeiboIndex.this)
				.setTitle(user.getScreenName())//用户名
				.setOnCancelListener(new OnCancelListener() 
				{
		    		// Dismissing the dialog without choosing restores the row's normal background.
		    		public void onCancel(DialogInterface dialog) {
		    			if(viewTemp!=null)	{
				    			viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
				    			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
				    			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
		    			}
					}
		    	})
				.setItems(R.array.alert_my_weibo_index_item_long_event, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// whichButton is the index in alert_my_weibo_index_item_long_event: 0
						// toggles the favourite, 1 forwards and 2 comments.
						switch (whichButton) 
						{
							//收藏、取消收藏
							case 0: 								
							{
								ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						        NetworkInfo info = cwjManager.getActiveNetworkInfo();	
						        if(info != null && info.isAvailable())
						        {
						        	//调用收藏或取消收藏接口
						        	final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
						        	final ProgressDialog progressDlg = new ProgressDialog(MyWeiboIndex.this);
						        	progressDlg.setCancelable(true);
						        	progressDlg.show();
						        	if(showImage) {	// 已收藏，取消收藏后隐藏“收藏标志”
						        		progressDlg.setMessage(getString(R.string.waitdelete));
						        		// The Handler is created on the UI thread, so the
						        		// favourite call runs there 500 ms later, after the
						        		// progress dialog has appeared.
						        		new Handler().postDelayed(new Runnable() {
											public void run() {
												//添加延迟
												boolean b = manager.destroyFavorite(status);
												if(b) {
									        		// On success, both mListOfFav and the marker on this
									        		// row view are updated, so later getView calls draw
									        		// the same state.
									        		mLoadDataModule.mListOfFav.set(vID, false);
													fav_bottom_layout.setVisibility(View.GONE);
													centerInScreenToast(getString(R.string.delete_favorite));
												}
												else {
													centerInScreenToast(getString(R.string.un_delete_store));
												}
												progressDlg.cancel();
											}
										}, 500l);
					        		}
						        	else {
										progressDlg.setMessage(getString(R.string.waitadd));
										new Handler().postDelayed(new Runnable() {
											public void run() {
												//添加延迟
												boolean b = manager.createFavorite(status);
												if(b) {
									        		mLoadDataModule.mListOfFav.set(vID, true);
													fav_bottom_layout.setVisibility(View.VISIBLE);
													centerInScreenToast(getString(R.string.store_favorite));
												}
												else {
													centerInScreenToast(getString(R.string.un_add_store));
												}
												progressDlg.cancel();
											}
										}, 500l);
					        		}
						        }
						        else {	
						        	centerInScreenToast(getString(R.string.connection_fail));
						        }
								// The row is un-highlighted right away, before the delayed
								// favourite call has run.
								if(viewTemp!=null)
								{
										viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
										timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
										timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
								}
							}break;
							//转发
							case 1: 
							{
								// Opens the compose screen with FeedBack 4 and the whole Status
								// object.
								Intent transmitIntent = new Intent(MyWeiboIndex.this,NewBlog.class);								
								transmitIntent.putExtra("Status", status);
								transmitIntent.putExtra("FeedBack", 4);							
								startActivityForResult(transmitIntent, 0);
							}break;
							//评论
							case 2: 
							{
								// Opens the compose screen with FeedBack 3, the status text, the
								// author's screen name and the status id as a string in sID.
								Intent intent = new Intent(MyWeiboIndex.this,NewBlog.class);
								Bundle mBundle = new Bundle();      
				   				mBundle.putString("content",status.getText().toString());
				   				mBundle.putString("screenName",user.getScreenName());
								intent.putExtras(mBundle);	
								intent.putExtra("sID", "" + status.getId());
								intent.putExtra("FeedBack", 3);						
								intent.putExtra("weiboOrReply", false);
								startActivityForResult(intent, 0);						
							}break;
							default:break;
						}
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					// The cancel button restores the row's normal background.
					public void onClick(DialogInterface dialog, int whichButton) {
						if(viewTemp!=null) {
								viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
								timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
								timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));
						}
					}
				}).create().show();
				consumed = true;
			}
			return consumed;
		}
	};

	// 首页微博列表适配器
	public class MyWeiboIndexListAdapter extends BaseAdapter {	
		private Context mContext;		
		private LayoutInflater mInflater;		
		private WeiboCacheImage cacheImage;
		/**
		 * These offsets must match the ones in indexAvatarImageClickEvent and the two row
		 * listeners, which subtract them to recover positions.
		 */
		private final int AVATARMASK_INDEX = 0;
		private final int LAYOUT_INDEX = 10000000;
		public Theme theme;
		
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
			RelativeLayout	retweetedStatus;
			RelativeLayout retweetedStatusBorderTop;
			RelativeLayout retweetedStatusBorderBottom;
			RelativeLayout fav_bottom_layout;
			ImageView ivFavImage;			
			TextView retweetedIndexScreenNameAndContent;
			ImageView retweetedIndexWeiboImageView;
		}
		/**
		 * Formats each status's creation date for the time field.
		 */
		WeiboListItemDataChange dc ;
		public MyWeiboIndexListAdapter(Context context) {
			mContext = context;			
			mInflater = LayoutInflater.from(mContext);	
			theme = new Theme(mContext);	
			cacheImage = new WeiboCacheImage();			 
			dc = new WeiboListItemDataChange(mContext);
		}

		/**
		 * A null list counts as empty.
		 */
		public int getCount() {
			return mLoadDataModule.mListOfData != null?mLoadDataModule.mListOfData.size():0;
		}

		/**
		 * Returns the position, not the status. Callers read mListOfData directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Each inflated row gets its fonts, colors, backgrounds and listeners once, here. Later
		 * binds update only the content and ids. Re-setting the adapter, as
		 * doActivitySettingChange does, makes the list create fresh rows with current settings.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;	
			String whetherWeiboPictureFlag = null;
			
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.my_weibo_index_list_item, null);
				holder = new ViewHolder();

				holder.timeLineItemBg = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout) convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout) convertView.findViewById(R.id.timelime_item_bottom);
				holder.timeLineItemContainer = (RelativeLayout) convertView.findViewById(R.id.timeline_item_container);
				holder.indexAvatarMask = (ImageView) convertView.findViewById(R.id.index_avatar_mask);			
				holder.indexAvatarImage = (ImageView) convertView.findViewById(R.id.index_avatar_image);			
				holder.indexScreenName = (TextView) convertView.findViewById(R.id.index_screen_name);	holder.indexVerifiedImageView= (TextView) convertView.findViewById(R.id.index_verified_image);		
				holder.indexWetherWeiboPosition = (ImageView) convertView.findViewById(R.id.index_wether_weibo_position);			
				holder.indexWetherWeiboComment = (ImageView) convertView.findViewById(R.id.index_wether_weibo_comment);
				holder.indexWetherWeiboPicture = (ImageView)convertView.findViewById(R.id.index_wether_weibo_picture);
				holder.indexCreatedAt = (TextView) convertView.findViewById(R.id.index_created_at);								holder.indexWeiboContent = (TextView) convertView.findViewById(R.id.index_weibo_content);								holder.indexWeiboImageView = (ImageView) convertView.findViewById(R.id.index_weibo_content_image);				 
				holder.retweetedStatus = (RelativeLayout) convertView.findViewById(R.id.retweeted_status);
				holder.retweetedStatusBorderTop = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_t);
				holder.retweetedStatusBorderBottom = (RelativeLayout) convertView.findViewById(R.id.retweeted_status_border_b);
				holder.fav_bottom_layout = (RelativeLayout) convertView.findViewById(R.id.fav_bottom_layout);
				holder.ivFavImage = (ImageView) convertView.findViewById(R.id.fav_bottom_image);

				holder.retweetedIndexScreenNameAndContent = (TextView) convertView.findViewById(R.id.retweeted_index_screen_name);
				holder.retweetedIndexWeiboImageView = (ImageView) convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				
				holder.indexScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value+FontConfig.fontChangeValue);
				holder.indexVerifiedImageView.setTextSize(FontConfig.Font_User_Verified_Value+FontConfig.fontChangeValue);
				holder.indexWeiboContent.setTextSize(FontConfig.Font_State_Content_Value+FontConfig.fontChangeValue);
				holder.retweetedIndexScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value+FontConfig.fontChangeValue);

				// Use Theme to set the color of the text
				holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));	
				holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
				holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
				
				convertView.setOnClickListener(indexItemClickEvent);		
				convertView.setOnLongClickListener(indexItemLongClickEvent);
				holder.indexAvatarImage.setOnClickListener(indexAvatarImageClickEvent);	
				
				// Use Theme to set the backgrounds
				holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_repeat));
				holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_1));
				holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_3));

				holder.indexAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_home_mask));	
				holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_home_fav));
				holder.retweetedStatusBorderTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
				holder.retweetedStatus.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
				holder.retweetedStatusBorderBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
				
				holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
				
				convertView.setTag(holder);			
			} else {                              
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows may still show a previous status's thumbnails, so both are hidden
			// before each bind and shown again only when needed.
			holder.indexWeiboImageView.setVisibility(View.GONE);
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			
			weibo4j.Status status = (weibo4j.Status) mLoadDataModule.mListOfData.get(position);
			User user = status.getUser();
			Count count = status.getCount();
			String userId = String.valueOf(user.getId());
			// The ids are rewritten on every bind, so a recycled row always carries its current
			// position for the listeners.
			convertView.setId(LAYOUT_INDEX + position);
			holder.indexAvatarImage.setId(AVATARMASK_INDEX + position);
			
			String urlProfile = user.getProfileImageURL().toString();
			// The avatar is tagged with its URL so the async callback in urlImage can find it with
			// findViewWithTag.
			holder.indexAvatarImage.setTag(urlProfile);
			
			// The cache is keyed by user id. On a miss, urlImage may return a bitmap at once;
			// otherwise the default avatar is shown until the callback sets the downloaded one.
			Bitmap bitMap = cacheImage.getBitmapStream(mContext, userId);  
			if (bitMap != null) {
				holder.indexAvatarImage.setImageBitmap(bitMap);
			}
			else {
				Bitmap urlBitmap = urlImage(cacheImage, mContext, String.valueOf(user.getProfileImageURL()), userId);
				if(urlBitmap == null) {
					// Use Theme to set the avatar_default
					holder.indexAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}
				else {
					holder.indexAvatarImage.setImageBitmap(urlBitmap);
				}
			}
			
			holder.indexScreenName.setText(user.getScreenName());
			if (user.isVerified()) {
				holder.indexVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
			}

			// With thumbnails off, only the URL is kept to decide whether the picture icon
			// appears. With thumbnails on, the image itself is shown.
			if(!ThumbnailConfig.isThumbnailShow){
				whetherWeiboPictureFlag = status.getThumbnail_pic();
			}
			else if(ThumbnailConfig.isThumbnailShow)
			{
				String url = status.getThumbnail_pic();
				if(url.length() > 0)
				{
					holder.indexWeiboImageView.setTag(url);
					holder.indexWeiboImageView.setVisibility(View.VISIBLE);
					Bitmap urlBitmap = cacheImage.getBitmapStream(mContext, url);
					if (urlBitmap != null) {
						holder.indexWeiboImageView.setImageBitmap(urlBitmap);
					}
					else {
						urlBitmap = urlImage(cacheImage, mContext, url, url);
						if(urlBitmap == null) 
							holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
						else
							holder.indexWeiboImageView.setImageBitmap(urlBitmap);
					}
				}
				else
					holder.indexWeiboImageView.setTag(new StringBuilder("thereisnoimage").append(position).toString());
			}
			
			// The comment icon appears only when a count exists and it is above zero.
			if (count != null) {
				if (count.getComments() > 0) {
					holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
				} else {
					holder.indexWetherWeiboComment.setVisibility(View.GONE);
				}
			}else{
				holder.indexWetherWeiboComment.setVisibility(View.GONE);
			}
					
			// The location icon is hidden on every row.
			holder.indexWetherWeiboPosition.setVisibility(View.GONE);
			
			holder.indexCreatedAt.setText(dc.dateString(status.getCreatedAt()));
			// The display text is the pre-built Spanned at this position in mListOfHtmlElement,
			// not raw status text.
			holder.indexWeiboContent.setText(mLoadDataModule.mListOfHtmlElement.get(position));
			weibo4j.Status retweetStatus = status.getRetweet_status();
			if (retweetStatus != null) {
				
				holder.retweetedStatusBorderTop.setVisibility(View.VISIBLE);
				holder.retweetedStatus.setVisibility(View.VISIBLE);			
				holder.retweetedStatusBorderBottom.setVisibility(View.VISIBLE);
				
				// A null entry leaves the previous text in a recycled row, although the retweet
				// block is still shown.
				Spanned spannedFromHtml = mLoadDataModule.mListOfHtmlElementRetweet.get(position);
				if (spannedFromHtml != null) {					
					holder.retweetedIndexScreenNameAndContent.setText(spannedFromHtml);
				}
				
				if(!ThumbnailConfig.isThumbnailShow){
					// A retweet's thumbnail URL replaces the one recorded from the status itself.
					whetherWeiboPictureFlag = retweetStatus.getThumbnail_pic();
				}
				else if(ThumbnailConfig.isThumbnailShow)
				{
					String url = retweetStatus.getThumbnail_pic();
					if(url.length() > 0)
					{
						holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
						holder.retweetedIndexWeiboImageView.setTag(url);
						Bitmap urlBitmap = cacheImage.getBitmapStream(mContext, url);
						if (urlBitmap != null) {
							holder.retweetedIndexWeiboImageView.setImageBitmap(urlBitmap);
						}else {
							urlBitmap = urlImage(cacheImage, mContext, url, url);
							if(urlBitmap == null) 
								holder.retweetedIndexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
							else
								holder.retweetedIndexWeiboImageView.setImageBitmap(urlBitmap);
						}
					}
					else
						holder.retweetedIndexWeiboImageView.setTag(new StringBuilder("thereisnoretweetcontent").append(position).toString());
				}
			} else {
				holder.retweetedStatus.setVisibility(View.GONE);
				holder.retweetedStatusBorderTop.setVisibility(View.GONE);
				holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
			}
			
			// With thumbnails off, the picture icon shows when the recorded URL is non-blank. For
			// example, a status without an image that retweets one with an image still shows it.
			if(!ThumbnailConfig.isThumbnailShow){
				if(whetherWeiboPictureFlag.trim().length() > 0){
					holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);		
				}
				else{
					holder.indexWetherWeiboPicture.setVisibility(View.GONE);
				}
			}
			else if(ThumbnailConfig.isThumbnailShow){
				holder.indexWetherWeiboPicture.setVisibility(View.GONE);
			}
			
			// Use Theme to set the color of the time text.
			if(position < mLoadDataModule.mCountOfRefreshData)
			{
				holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_TimeNew_color));
			}
			else {
				holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			}
			// The favourite marker follows mListOfFav, which the long-press menu updates.
			if(mLoadDataModule.mListOfFav.get(position))
				holder.fav_bottom_layout.setVisibility(View.VISIBLE);
			else
				holder.fav_bottom_layout.setVisibility(View.GONE);
			return convertView;
		}
		
		private Bitmap urlImage(WeiboCacheImage weiboCacheImage,
				Context context, String url, String fileName) {
			// loadBitmap's return is used right away. When the download finishes later, the
			// callback sets the bitmap on whichever list view currently carries that URL as its
			// tag, and does nothing if no view does.
			Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new ImageCallback() {
				public void imageLoader(Bitmap bitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) indexListView.findViewWithTag(imageUrl);
					if (imageViewByTag != null && bitmap != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}
				}
			}, fileName);
			return tempCacheBitmap;
		}

	}
	//#######################################	群组操作		######################################
	/**
	 * 群组列表适配器
	 */
	public class GroupAdapter extends BaseAdapter {
		
		Context mContext = null;
		LayoutInflater mInflater = null;
		
		public GroupAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
				
		public int getCount() {
			// A null group list counts as empty.
			return mLoadDataModule.mListOfGroup != null ? mLoadDataModule.mListOfGroup.size() : 0;
		 } 

		public Object getItem(int position) { 
			return position; 
		} 

		public long getItemId(int position) { 
			return position; 
		} 

		/**
		 * Listeners are attached only when a row is inflated. The row id is 1000000 plus the
		 * position, and the row at theGoupState gets the darker background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) { 	 
			TextView groupItem; 
			if (convertView == null) { 
				convertView = mInflater.inflate(R.layout.group_menu_item, null); 
				groupItem = (TextView) convertView.findViewById(R.id.tvGroupName); 	 
				convertView.setOnClickListener(groupClickListener);		// 列表项添加点击事件
				convertView.setOnTouchListener(groupTouchListener);		// 列表项添加触摸事件
				convertView.setTag(groupItem);
			} else { 
				groupItem = (TextView) convertView.getTag();
			} 
			// When the group list is empty, the name and background are left unchanged, but the id
			// is still set.
			if (mLoadDataModule.mListOfGroup != null && mLoadDataModule.mListOfGroup.size() >0) {
				groupItem.setText(mLoadDataModule.mListOfGroup.get(position).name);				
				if(position == theGoupState) {		// 当前选中的群组使用较深背景
					convertView.setBackgroundResource(R.drawable.group_select);
				} else {	// 默认为浅色背景
					convertView.setBackgroundResource(R.drawable.group_select1);
				}

			}
			convertView.setId(GROUP_ITEM_ID_PARAM + position);
			return convertView; 
		}
	}
	/**
	 * The id gives the group index, which becomes the highlighted row even if it is already
	 * selected. A different group is selected and refilled with FILLDATA. The title shows that
	 * group's name, except for index 0, which shows the signed-in user's name. The menu is then
	 * toggled closed.
	 */
	View.OnClickListener groupClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			int idTemp = v.getId() - GROUP_ITEM_ID_PARAM;
			theGoupState = idTemp;
			if(idTemp != mLoadDataModule.mSelectedGroupIndex) {
				mLoadDataModule.SelectGroup(idTemp);
				LoadData(LoadType.FILLDATA);
				String strTemp = mLoadDataModule.mListOfGroup.get(idTemp).name;
				if(idTemp == 0)
				    strTemp = WeiboOnlineManager.myselfUser.getName();
				titleCenterText.setText(strTemp);
			}
			ShowOrHideGroupMenu();
		}
	};
	/**
	 * Gives press feedback with the dark background and restores the light one on release or
	 * cancel. Returning false lets the click still go through.
	 */
	View.OnTouchListener groupTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View view, MotionEvent event) {
	        
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				view.setBackgroundResource(R.drawable.group_select);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				view.setBackgroundResource(R.drawable.group_select1);
			
			return false;
		}
	};
	//	----------------------------------------------------Toast-------------------------------------------------------------------
	private void centerInScreenToast(String content) {
		// Every message on this screen is shown through this helper, centred on screen.
		CustomizeToast customizeToast = new CustomizeToast(this);
		customizeToast.centerInScreenToast(content);
	}
	//-------------------------------------------------更新用户设置-----------------------------------------------------------------------
	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
    	
    	// A theme change re-colors the header and footer rows and calls getTheme on the adapter's
    	// Theme. Every setting change then re-sets the adapter so rows are rebuilt with the
    	// current fonts, theme and thumbnail setting.
    	if(updateType==UpdateType.ALL ||updateType==UpdateType.THEME) {
    		//Theme设置
    		Theme theme = new Theme(MyWeiboIndex.this);
    		footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore_home));
    		footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
    		headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore_home));
    		headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
    		
    		myWeiboIndexListAdapter.theme.getTheme();
    	}
    	indexListView.setAdapter(myWeiboIndexListAdapter);   	
    }
}
