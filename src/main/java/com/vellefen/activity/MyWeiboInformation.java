/*
 * Shows mentions, received comments and direct messages as three tabs sharing one ListView;
 * whichTabFlag (0, 1, 2) picks the tab's list field, adapter, cache file and in-flight guard. Data
 * passes through the InformationLoadDataModule singleton: loadMemoryData has it read a tab's
 * cache, refresh and loadMore have it extend the lists passed in, and fillData copies its lists
 * back into the fields. jugeWetherNetwork starts an AsyncClass whose onPostExecute refills the
 * tab, clears its unread count and releases the guard. The tab titles sit in the parent activity's
 * title bar, where looperThread slides a disabled SeekBar thumb by posting steps to mHandler.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule.LoadType;
import com.vellefen.module.InformationLoadDataModule;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener.UpdateType;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import weibo4j.Comment;
import weibo4j.Count;
import weibo4j.DirectMessage;
import weibo4j.User;

public class MyWeiboInformation extends SettingBaseActivity {
	
	/**
	 * Message codes for mHandler, sent by looperThread: DOF moves the seek thumb one step left,
	 * DOB one step right, and DOS ends a move.
	 */
	private static final int DOB = 1;
	private static final int DOF = 0;
	private static final int DOS = 2;
	public static final String ORDER = "ORDER";
	public static final String SETTING_INF = "SETTING_Infos";
	
	/**
	 * Target seek progress of the tab last clicked: 17, 50 or 84, set by the three title click
	 * listeners just before they compute longDis.
	 */
	private int baseL;
	/**
	 * Steps left in the current thumb move. A click listener sets it before starting looperThread,
	 * which counts it toward zero from its own thread; its sign gives the direction.
	 */
	private int longDis;
	Thread mThread;
	/**
	 * Created anew by every addTitle call on the UI thread, so looperThread's messages are handled
	 * there; it reads the seek field at message time, and addTitle replaces that field too.
	 */
	Handler mHandler;
	/**
	 * Intent extra holding a counter; onResume compares it with tab_refresh_count and rebuilds the
	 * unread labels and reloads the tab only when it has changed.
	 */
	private static final String TAB_REFRESH_DATA="tab_refresh_data";
	
	/**
	 * Set to 1 by MyURLSpan when a link in a direct message is tapped and cleared by
	 * directMessageItemClickEvent, so the same tap does not also open the message screen. It is
	 * static because MyURLSpan is a static nested class and cannot reach instance fields.
	 */
	private static int flagSpannal=0;
	LinkedHashSet<Integer> isRepeatUserId;
	/**
	 * One flag per entry of referenceMeList, true when that status is a favourite. The adapter and
	 * the long-click menu both index it with the list position, so it must stay as long as
	 * referenceMeList and in the same order; onResume removes from both at the same index.
	 */
	private List< Boolean > favID = new ArrayList<Boolean>();
	private static final int MENU_REFERAH = Menu.FIRST;
    private static final int MENU_SETUP = Menu.FIRST + 1;
    private static final int MENU_ABOUT = Menu.FIRST + 2;
    private static final int MENU_EXIT = Menu.FIRST + 3;
    
    /**
     * Static, so it outlives this instance: only the first onResume in the process skips the title
     * rebuild, since nothing in this class sets it back to true.
     */
    private static boolean isFirstIn = true;
    /**
     * Set by showUnreadOnUI when MainActivity reports any unread mention, comment or message;
     * RefreshHeaderTab and RefreshHeaderTabForResume use it to decide whether a tab that has a
     * cache file still needs a network refresh.
     */
    private static boolean hasUnread=false;

	private int whichTabFlag=0;
	
	private ListView inforList;
    private List<weibo4j.Status> referenceMeList=new ArrayList<weibo4j.Status> ();//---@me list
    private List<Comment> commentList=new ArrayList<Comment>();//---comment list
    /**
     * secretMessageList is what refresh and loadMore hand to the module for the direct message
     * tab, while the adapter shows olnySenderDirectMessageList; fillData replaces both from the
     * module.
     */
    private List<DirectMessage> secretMessageList=new ArrayList<DirectMessage>();//---direct message merger sender and accepter
    private List<DirectMessage> olnySenderDirectMessageList;//---direct message only sender
    
    /**
     * Visits per tab. Only a zero value is ever tested: a tab whose counter is zero has not had
     * its cache loaded into memory by this instance, so the click listeners and RefreshTab load it
     * then and increment the counter.
     */
    private int reforeceCount=0;
    private int commentCount=0;
    private int directCount=0;
    WeiboOnlineManager weiboManager=WeiboOnlineManager.getInstance();
    
    /**
     * Last value of the TAB_REFRESH_DATA extra acted on; starts at 0.
     */
    private int tab_refresh_count=0;
    
    /**
     * Raised by onPostExecute for the span of its list update; the item, avatar and reply click
     * listeners do nothing while it is true.
     */
    private boolean unClickFlag =false;
    
    /**
     * In-flight guards, one per tab. jugeWetherNetwork sets a tab's flag before starting its
     * AsyncClass and drops further requests for that tab while it is set; onPostExecute clears it.
     * When MainActivity.unMainActivityAsyncClass is true, onPostExecute skips its whole body and
     * the flag stays set.
     */
    private boolean unClickHeaderOrFooterRefrence = false;
    private boolean unClickHeaderOrFooterComment = false;
    private boolean unClickHeaderOrFooterDirect = false;
    
    TextView titleCenterTextView=null;
	TextView titleLeftTextView=null;
	TextView titleRightTextView=null;
	RelativeLayout footerRelativeLayout;
	TextView footerTextView;
	RelativeLayout headerRelativeLayout;
	TextView headerTextView;
	ProgressBar mpb;
	ProgressBar rpb;
	SeekBar seek;
	/**
	 * Copies of MainActivity's unread counts taken by showUnreadOnUI. onPostExecute clears a tab's
	 * unread state only when its copy is nonzero, and showUnreadOnUI chooses the starting tab from
	 * these copies rather than from MainActivity.
	 */
	long countOfNewDM = 0;
	long countOfNewMentions = 0;
	long countOfNewComments = 0;
	
	MyWeiboInforReferenceMeListAdapter myWeiboInforReferenceMeListAdapter;
	MyWeiboInforCommentListAdapter myWeiboInforCommentListAdapter;
	MyWeiboInforSecretLetterListAdapter myWeiboInforSecretLetterListAdapter;
	
	@Override
	protected void onPause() {
		super.onPause();
		// viewTemp is the row a click or long click drew in the selected state; restoring the
		// normal backgrounds here means the row is no longer highlighted when the user comes back
		// from the screen the click opened.
		if(viewTemp!=null){
			Theme theme = new Theme(this);

			RelativeLayout timeLineItemTop = (RelativeLayout) viewTemp
					.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) viewTemp
					.findViewById(R.id.timelime_item_bottom);
			viewTemp.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			timeLineItemTop.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			timeLineItemBottom.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			viewTemp = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and setContentView before
		// InitUI, whose findViewById calls need the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.my_weibo_information);
		
		// Clears the per-tab in-flight guards so jugeWetherNetwork accepts the first load of each
		// tab.
		unClickHeaderOrFooterRefrence = false;
    	unClickHeaderOrFooterComment = false;
	    unClickHeaderOrFooterDirect = false;
	    
		// Order matters: InitUI builds the title views, seek bar, adapters and ListView header and
		// footer that showUnreadOnUI and RefreshHeaderTab then use, and showUnreadOnUI may pick
		// whichTabFlag before RefreshHeaderTab loads that tab.
		InitUI();
		showUnreadOnUI();
		RefreshHeaderTab();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getExtras() must return a Bundle, so the launching intent has to carry extras; a missing
		// TAB_REFRESH_DATA key reads as 0, which equals the initial tab_refresh_count and so
		// triggers no reload.
		int countRefreshTemp=getIntent().getExtras().getInt(TAB_REFRESH_DATA);
		// The title bar in the parent is rebuilt on every resume but the first, which follows
		// onCreate's own build. The tab is reloaded only when the parent's counter has moved, for
		// example from 2 to 3, not on every resume.
		if(!isFirstIn){
			addTitle();
			if(countRefreshTemp!=tab_refresh_count){
				showUnreadOnUI();
				tab_refresh_count=countRefreshTemp;
				RefreshHeaderTabForResume();
				inforList.setSelection(inforList.getTop());
			}
		}
		isFirstIn = false;
		// WeiboDataObjectManager carries state set by other screens. When getStore() is 1 on the
		// mentions tab, favID is reloaded from the module, the adapter rebound and the list
		// scrolled to getWhichPosition() unless that is -1.
		WeiboDataObjectManager weiboDOM=new WeiboDataObjectManager(MyWeiboInformation.this);
		if(weiboDOM.getStore()==1){
			if(whichTabFlag==0){
				InformationLoadDataModule informationLoadDataModule=InformationLoadDataModule.getInstance();
				favID = informationLoadDataModule.getFavouriteID();

				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
				
				if(weiboDOM.getWhichPosition()!=-1){
					inforList.setSelection(weiboDOM.getWhichPosition());
				}
				
				// Setting both to -1 marks the request as handled; on the comments tab the request
				// is only cleared.
				weiboDOM.setWhichPosition(-1);
				weiboDOM.setStore(-1);
			}
			else if(whichTabFlag==1){
			
				weiboDOM.setWhichPosition(-1);
				weiboDOM.setStore(-1);
			}
		}

		// A nonzero getIndexDelete() is the id of a status to drop. On the mentions tab it is
		// removed from referenceMeList and at the same index from favID so the flags stay aligned,
		// the cache is rewritten and the list rebound; then the current tab is refreshed from the
		// network, whichever tab it is.
		if(weiboDOM.getIndexDelete()!=0){//---delete weibo
			if(whichTabFlag==0){
				for(int i=0;i<referenceMeList.size();i++){
					if(referenceMeList.get(i).getId()==weiboDOM.getIndexDelete()){
						referenceMeList.remove(i);
						favID.remove(i);
					}
				}
				// An emptied list leaves the cache file as it was, since nothing is written.
				if(referenceMeList.size()>0){
					WeiboSerializationManeger wbSM=new WeiboSerializationManeger(MyWeiboInformation.this);
					wbSM.serMetionsStatusCreate(referenceMeList);
				}
				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
			}
			jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
			
			weiboDOM.setIndexDelete(0);
		}
	}

	/**
	 * Resume path for a changed TAB_REFRESH_DATA counter. Unlike RefreshHeaderTab it does not read
	 * the cache on the UI thread: it rebinds the current lists and starts a network refresh only
	 * when there is unread news, or a FILLDATA load, which doInBackground handles through
	 * loadMemoryData, when the tab has no cache file.
	 */
	public  void RefreshHeaderTabForResume() {
		
		WeiboSerializationManeger weiboSM=new WeiboSerializationManeger(this);
		boolean hasFileCache=false;
		
		if(whichTabFlag==0){
			hasFileCache=weiboSM.fileCacheIsExist(".metionstatus.ser");
			inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
		}
		else if(whichTabFlag==1){
			hasFileCache=weiboSM.fileCacheIsExist(".commenttome.ser");
			inforList.setAdapter(myWeiboInforCommentListAdapter);
		}
		else if(whichTabFlag==2){
			hasFileCache=weiboSM.fileCacheIsExist(".directmassage.ser");
			inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
		}
		
		if (hasFileCache) {
			if (hasUnread) {
				jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
			}
		} else {
			jugeWetherNetwork(LoadType.FILLDATA,whichTabFlag);
		}
		// The counter is bumped on every call; only whether it is zero is ever tested.
		if(whichTabFlag==0){
			reforeceCount++;
		}
		else if(whichTabFlag==1){
			commentCount++;
		}
		else{
			directCount++;
		}
	}
	
	/**
	 * Start-up load used by onCreate. A tab with a cache file is read into the module and copied
	 * into the fields synchronously before its adapter is set, so cached data shows at once.
	 * Because all three counters start at 0 in a new instance, a cached tab is refreshed from the
	 * network on this call even without unread news; a tab without a cache gets a FILLDATA load
	 * instead.
	 */
	public void RefreshHeaderTab() {
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(
				MyWeiboInformation.this);
		boolean hasFileCache = false;
		if (whichTabFlag == 0) {
			hasFileCache = weiboSM
					.fileCacheIsExist(".metionstatus.ser");
			if (hasFileCache) {
				loadMemoryData(whichTabFlag, MyWeiboInformation.this);
				fillData(whichTabFlag);
			}
			inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
		} else if (whichTabFlag == 1) {
			hasFileCache = weiboSM
					.fileCacheIsExist(".commenttome.ser");
			if (hasFileCache) {
				loadMemoryData(whichTabFlag, MyWeiboInformation.this);
				fillData(whichTabFlag);
			}
			inforList.setAdapter(myWeiboInforCommentListAdapter);
		} else if (whichTabFlag == 2) {
			hasFileCache = weiboSM
					.fileCacheIsExist(".directmassage.ser");
			if (hasFileCache) {
				loadMemoryData(whichTabFlag, MyWeiboInformation.this);
				fillData(whichTabFlag);
			}
			inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
		}
		if (hasFileCache) {
			if (hasUnread || reforeceCount == 0 || commentCount == 0
					|| directCount == 0) {
				jugeWetherNetwork(LoadType.REFRESH, whichTabFlag);
			}
		} else {
			jugeWetherNetwork(LoadType.FILLDATA, whichTabFlag);
		}
		if (whichTabFlag == 0) {

			reforeceCount++;
		} else if (whichTabFlag == 1) {
			commentCount++;
		} else {
			directCount++;
		}
	}
	
	/**
	 * The cache is read into memory only on a tab's first visit. A tab with a cache is then
	 * refreshed, one without is filled.
	 */
	public  void RefreshTab() {
			// The cache file checked, the counter tested and the adapter set all follow
			// whichTabFlag, which tabRefresh's call to showUnreadOnUI may have just changed.
			WeiboSerializationManeger weiboSM=new WeiboSerializationManeger(MyWeiboInformation.this);
			boolean hasFileCache=false;
			
			if(whichTabFlag==0){//---referenceMetab
				hasFileCache=weiboSM.fileCacheIsExist(".metionstatus.ser");
				if(reforeceCount==0){
					if(hasFileCache){
						loadMemoryData(whichTabFlag,MyWeiboInformation.this);
						fillData(whichTabFlag);
					}
					reforeceCount++;
				}
				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
			}
			else if(whichTabFlag==1){//---commentme tab
				hasFileCache=weiboSM.fileCacheIsExist(".commenttome.ser");
				if(commentCount==0){
					if(hasFileCache){
						loadMemoryData(whichTabFlag,MyWeiboInformation.this);
						fillData(whichTabFlag);
					}
					commentCount++;
				}
				inforList.setAdapter(myWeiboInforCommentListAdapter);
			}
			else if(whichTabFlag==2){//---direct message tab
				hasFileCache=weiboSM.fileCacheIsExist(".directmassage.ser");
				if(directCount==0){
					if(hasFileCache){
						loadMemoryData(whichTabFlag,MyWeiboInformation.this);
						fillData(whichTabFlag);
					}
					directCount++;
				}
				inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
			}
			
			// Unlike the click listeners, this path starts a network load on every call, REFRESH
			// when the tab has a cache file and FILLDATA otherwise, even on a tab already visited.
			if(hasFileCache){
				jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
			}
			else{
				jugeWetherNetwork(LoadType.FILLDATA,whichTabFlag);
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close at once: it asks for confirmation and returns true so the default
		// back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.are_you_sure_exit)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Before finishing it sets More.REQUEST_FINISHTHEACTIVITY and
							// MainActivity.unMainActivityAsyncClass; the latter makes the
							// onPostExecute of any AsyncClass still running skip all its UI work
							// on the finished activity.
							More.REQUEST_FINISHTHEACTIVITY = 100;
							MainActivity.unMainActivityAsyncClass = true;
							finish();

						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row currently drawn in the selected state by an item click or long click; onPause and the
	 * dialog buttons restore its backgrounds and set it back to null.
	 */
	public View viewTemp = null;
	
	/**
	 * Animates the tab arrow one progress step every 3 ms by posting to mHandler, and counts
	 * longDis toward zero. Positive longDis means a step left (what DOF) and negative a step right
	 * (what DOB). When longDis reaches zero, that iteration sends what DOS instead of a step, so a
	 * move of n steps needs longDis of magnitude n + 1.
	 */
	class looperThread extends Thread{
		@Override
		public void run() {
			super.run();
			try{
				while(true){
					// The 3 ms sleep paces the animation; a move of 34 steps takes roughly a tenth
					// of a second plus scheduling delays.
					Thread.sleep(3);
					Message m = new Message();
					// A new Message has what 0 (DOF). If longDis starts at zero, that first message is
					// replaced by what DOS below and the arrow does not move.
					if (longDis > 0) {
						m.what = DOF;
						longDis--;
					} else if (longDis < 0) {
						m.what = DOB;
						longDis++;
					}
					if (longDis == 0) {
						// interrupt() does not leave the loop at once. The what DOS message is still
						// sent, then the next Thread.sleep throws InterruptedException, and the
						// catch below ends run().
						this.interrupt();
						m.what = DOS;
					} 
					// mHandler was created on the UI thread in addTitle, so the seek bar is
					// changed there and not on this thread.
					mHandler.sendMessage(m);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
		}
	}

	/**
	 * Copies MainActivity's unread counts into the tab labels, so three new comments make the
	 * comments label read its text followed by (3), and sets hasUnread. With unread news it
	 * switches to the first tab, in the order mentions, comments, messages, whose copied count is
	 * above zero and jumps the thumb there without animation; with none, whichTabFlag stays as it
	 * was.
	 */
	public  void showUnreadOnUI() {
		hasUnread=false;
		if (MainActivity.countOfNewMentions > 0) {
			String mentionsStr = "@" + getString(R.string.reference_me);
			countOfNewMentions = MainActivity.countOfNewMentions;
			mentionsStr = mentionsStr + "(" + countOfNewMentions + ")";
			titleLeftTextView.setText(mentionsStr);
			hasUnread=true;
		}
		if (MainActivity.countOfNewConments >  0) {
			String commentStr = getString(R.string.comment);
			countOfNewComments = MainActivity.countOfNewConments;
			commentStr = commentStr + "(" + countOfNewComments + ")";
			titleCenterTextView.setText(commentStr);
			hasUnread = true;
			Log.v("Track", "titleCenterTextView" + commentStr);
		}
		if (MainActivity.countOfNewDM > 0) {
			String dmStr = getString(R.string.secret_infor);
			countOfNewDM = MainActivity.countOfNewDM;
			dmStr = dmStr + "(" + countOfNewDM + ")";
			titleRightTextView.setText(dmStr);
			hasUnread=true;
		}
		if(hasUnread){
			whichTabFlag=0;
			if(countOfNewMentions > 0) {
				// new mentions keep the @me tab selected
			} else if(countOfNewComments > 0) {
				whichTabFlag = 1;
			} else if(countOfNewDM > 0) {
				whichTabFlag = 2;
			}
		}
		// Progress 17, 50 and 84 put the thumb under the left, centre and right titles; the click
		// listeners animate to the same values.
		switch(whichTabFlag) {
		case 0:
			seek.setProgress(17);
			break;
		case 1:
			seek.setProgress(50);
			break;
		case 2:
			seek.setProgress(84);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing first keeps the four items from being added twice when the menu is built again.
		menu.clear();

		MenuItem menuRefresh = menu.add(0, MENU_REFERAH, 0, R.string.refresh);
		MenuItem menuBackIndex = menu.add(0, MENU_SETUP, 0,
				R.string.menu_setup);
		MenuItem menuAbout = menu.add(0, MENU_ABOUT, 0, R.string.menu_about);
		MenuItem menuExit = menu.add(0, MENU_EXIT, 0, R.string.menu_exit);

		menuRefresh.setIcon(R.drawable.vellefen_menu_refresh);
		menuBackIndex.setIcon(R.drawable.vellefen_menu_set);
		menuAbout.setIcon(R.drawable.vellefen_menu_about);
		menuExit.setIcon(R.drawable.vellefen_menu_exit);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Refresh reloads only the current tab; Exit sets MainActivity.unMainActivityAsyncClass as
		// the back-key dialog does, so tasks still running skip their UI work.
		switch (item.getItemId()) {
		case MENU_REFERAH:
			jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
			break;
		case MENU_SETUP:
			Intent intent = new Intent(MyWeiboInformation.this,
					MyWeiboSetting.class);
			startActivityForResult(intent, 0);
			break;
		case MENU_ABOUT:
			Intent intent4 = new Intent(MyWeiboInformation.this,
					MyWeiboAbout.class);
			startActivityForResult(intent4, 0);
			break;
		case MENU_EXIT:
			MainActivity.unMainActivityAsyncClass = true;
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void InitData(){
		
		// Starts the mentions, comments and sender lists empty and clears favID in place;
		// secretMessageList keeps the list it was declared with. Called once from InitUI, before
		// any fillData replaces these fields.
		favID.clear();
			
		referenceMeList=new ArrayList<weibo4j.Status>();
		referenceMeList.clear();
		
		commentList=new ArrayList<Comment>();
		commentList.clear();
		
		olnySenderDirectMessageList=new ArrayList<DirectMessage>();
		olnySenderDirectMessageList.clear();
	}
	
	private void InitUI(){
		addTitle();
		
		// inforList must be found before addFooter, which attaches the header and footer rows to
		// it; they are added before any setAdapter call, which older platform versions require of
		// ListView header and footer views.
		inforList=(ListView)findViewById(R.id.my_infromation_list);
		
		// The three adapters are created once and swapped on the same ListView when the tab
		// changes, so each keeps its own image cache and Theme.
		myWeiboInforReferenceMeListAdapter=new MyWeiboInforReferenceMeListAdapter(MyWeiboInformation.this);
		myWeiboInforCommentListAdapter=new MyWeiboInforCommentListAdapter(MyWeiboInformation.this);
		myWeiboInforSecretLetterListAdapter=new MyWeiboInforSecretLetterListAdapter(MyWeiboInformation.this);
		
		
		addFooter();

		InitData();
	}
	
	private void addFooter() {
		  // Both rows come from the same index_list_footer layout. The footer row asks for more
		  // (LOADMORE) and its spinner mpb starts GONE; the header row refreshes (REFRESH) and its
		  // spinner rpb starts INVISIBLE. AsyncClass shows and hides these spinners.
		  Theme theme = new Theme(this);
		  
		  View v =  LayoutInflater.from(this).inflate(
				  R.layout.index_list_footer, null);
		  footerRelativeLayout = (RelativeLayout)v.findViewById(R.id.header_or_footer);
		  footerRelativeLayout.setBackgroundDrawable
		  (theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		  
		  footerTextView = (TextView)v.findViewById(R.id.footertext);
		  footerTextView.setTextColor(theme.getColorFromIdentifier
				  (R.string.Timeline_Time_color));
		  footerTextView.setText(R.string.my_weibo_more);
		  
		  mpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
		  mpb.setVisibility(View.GONE);
		  v.setOnClickListener(onFooterClickEvent);
		  inforList.addFooterView(v);
		  
		  v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);
		  v.setOnClickListener(onHeaderClickEvent);
		  headerRelativeLayout = (RelativeLayout)v.findViewById(R.id.header_or_footer);
		  headerRelativeLayout.setBackgroundDrawable
		  (theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		  
		  headerTextView = (TextView)v.findViewById(R.id.footertext);
		  headerTextView.setTextColor(theme.getColorFromIdentifier
				  (R.string.Timeline_Time_color));
		  headerTextView.setText(R.string.refresh);
		  
		  rpb=(ProgressBar)v.findViewById(R.id.progress_small_title);
		  rpb.setVisibility(View.INVISIBLE);
		  inforList.addHeaderView(v);
		 }
	
	/*******************
	 ** EVENT
	 ************************************************/
	
	View.OnClickListener onHeaderClickEvent=new View.OnClickListener(){
		public void onClick(View v) {
			/*
			 *  Refresh 
			 */
			jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
		}

	};
	
	/**
	 * Header and footer both go through jugeWetherNetwork for the current tab, so a second tap
	 * while that tab is loading is dropped by its guard.
	 */
	View.OnClickListener onFooterClickEvent=new View.OnClickListener(){
		public void onClick(View v) {
			jugeWetherNetwork(LoadType.LOADMORE,whichTabFlag);
		}
		
	};
	
	// TITLE tabTape EVENT------------------------------------

	private void addTitle() {
		// Builds the three-title bar into the parent activity's tabtitle container, replacing
		// whatever it held, so getParent() must not be null. Each call makes new title views, a
		// new seek bar and a new mHandler; the selected tab gets the selected colours and the
		// thumb is placed without animation.
		Theme mTheme = new Theme(this);
		View v = new View(getApplicationContext());
		LayoutInflater mInflater = LayoutInflater.from(MyWeiboInformation.this);

		RelativeLayout titleRelativeLayout = (RelativeLayout) getParent()
				.findViewById(R.id.tabtitle);
		View titleView = mInflater.inflate(R.layout.my_weibo_infor_title, null);
		titleCenterTextView = (TextView)titleView.findViewById(R.id.infor_title_center_text);
		titleLeftTextView = (TextView) titleView.findViewById(R.id.infor_title_left_text);
		titleRightTextView = (TextView) titleView.findViewById(R.id.infor_title_right_text);
		titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier(R.string.Mask_TopTab_color));
		titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme
				.getColorFromIdentifier(R.string.Mask_TopTab_shaow));

		titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
				(R.string.Mask_TopTab_color));
		titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme
				.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
				(R.string.Mask_TopTab_color));
		titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme
				.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
		
		if(whichTabFlag==0){
			titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_Selected_color));
			titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
					mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
		}
		else if(whichTabFlag==1){
			titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_Selected_color));
			titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
					mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
		}
		else if(whichTabFlag==2){
			titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_Selected_color));
			titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f, 
					mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
		}
		titleRightTextView.setText(R.string.secret_infor);
		titleCenterTextView.setText(R.string.comment);
		titleLeftTextView.setText("@" + getString(R.string.reference_me));
		
		titleRelativeLayout.removeAllViews();
		titleRelativeLayout.addView(titleView);
		
		// The seek bar only serves as an arrow under the titles: it is disabled so the user cannot
		// drag it, and only this code moves its progress.
		seek = (SeekBar)titleView.findViewById(R.id.seek);
		seek.setThumb(mTheme.getDrawableFromIdentifier(R.drawable.message_top_tab_arrow));
		seek.setEnabled(false);
		
		switch(whichTabFlag) {
		case 0:
			seek.setProgress(17);
			break;
		case 1:
			seek.setProgress(48);
			break;
		case 2:
			seek.setProgress(84);
			break;
		}
		
		// Each message moves the thumb one unit from its current progress; the bar is enabled only
		// while the step is applied and disabled again at the end of every message.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(!seek.isEnabled()){
					seek.setEnabled(true);
				}
				switch (msg.what) {
				case DOF:
					int b = seek.getProgress();
					b--;
					seek.setProgress(b);
					break;
				case DOB:
					int f=seek.getProgress();
					f++;
					seek.setProgress(f);
					break;
				case DOS:
					seek.setEnabled(false);
					break;
				}
				super.handleMessage(msg);
				if (seek.isEnabled()) {
					seek.setEnabled(false);
				}
			}
		};
		
		// Listeners go on the new title views at every rebuild, since the old views were removed
		// from the container.
		titleLeftTextView.setOnClickListener(referenceMeClickEvent);
		titleCenterTextView.setOnClickListener(commentClickEvent);
		titleRightTextView.setOnClickListener(secretInforClickEvent);
	}

	/**
	 * Selects the mentions tab: resets the three titles to normal colours, marks the left one,
	 * loads the tab on its first visit, then animates the thumb to 17. On a first visit with a
	 * cache file the cache is read and shown synchronously and a REFRESH follows; without one, a
	 * FILLDATA load runs. Later visits only rebind the adapter, whose lists already hold the data.
	 */
	View.OnClickListener referenceMeClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			whichTabFlag=0;
			Theme mTheme = new Theme(MyWeiboInformation.this);
			titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			if (whichTabFlag == 0) {
				titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 1) {
				titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 2) {
				titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}

			if (reforeceCount == 0) {
				referenceMeList.clear();
				favID.clear();
				
				WeiboSerializationManeger weiboSM=new WeiboSerializationManeger(MyWeiboInformation.this);
				boolean hasFileCache=weiboSM.fileCacheIsExist(".metionstatus.ser");
				
				if(hasFileCache){
					loadMemoryData(0,MyWeiboInformation.this);
					fillData(0);
					jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
				}
				else {
					
					jugeWetherNetwork(LoadType.FILLDATA,whichTabFlag);
				}
				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
				reforeceCount++;
			} else {
				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
			}
			seek.setEnabled(true);
			baseL=17;
			int valueNow=seek.getProgress();
			// Example: coming from the comments tab at progress 50, longDis is 50 - 17 + 1 = 34,
			// so looperThread sends 33 DOF steps to reach 17 and then DOS. The + 1 covers the
			// iteration spent on DOS; at 17 already, longDis is 1 and the first message is DOS, so
			// nothing moves.
			longDis=(valueNow-baseL) + 1;
			mThread=new looperThread();
			mThread.start();
		}
	};

	/**
	 * Selects the comments tab the same way as referenceMeClickEvent, but on a first visit
	 * replaces commentList with a new empty list instead of clearing it, and animates to 50.
	 */
	View.OnClickListener commentClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			whichTabFlag=1;
			Theme mTheme = new Theme(MyWeiboInformation.this);
			titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			if (whichTabFlag == 0) {
				titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 1) {
				titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 2) {
				titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			
			if (commentCount == 0) {
				commentList=new ArrayList<Comment>();
				commentList.clear();
				
				WeiboSerializationManeger weiboSM=new WeiboSerializationManeger(MyWeiboInformation.this);
				boolean hasFileCache=weiboSM.fileCacheIsExist(".commenttome.ser");
				
				if(hasFileCache){
					loadMemoryData(1,MyWeiboInformation.this);
					fillData(1);
					jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
				}
				else {
					jugeWetherNetwork(LoadType.FILLDATA,whichTabFlag);
				}
				inforList.setAdapter(myWeiboInforCommentListAdapter);
				commentCount++;
			} else {
				inforList.setAdapter(myWeiboInforCommentListAdapter);	
			}
			seek.setEnabled(true);
			baseL=50;
			int valueNow=seek.getProgress();
			// The extra step is added away from zero in either direction. Example: from 17, 17 -
			// 50 = -33 becomes -34, giving 33 DOB steps to 50; from 84, 34 becomes 35, giving 34
			// DOF steps; at 50 it stays 0 and the first message is DOS.
			longDis=valueNow-baseL;
			if(longDis>0){
				longDis++;
			}
			else if(longDis<0){
				longDis--;
			}
			mThread=new looperThread();
			mThread.start();
		}
	};

	/**
	 * directInfor titleRight Event
	 */
	View.OnClickListener secretInforClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// Selects the direct message tab the same way, replacing olnySenderDirectMessageList
			// with a new list on the first visit, and animates to 84.
			whichTabFlag=2;
			Theme mTheme = new Theme(MyWeiboInformation.this);
			titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
					(R.string.Mask_TopTab_color));
			titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f, mTheme.getColorFromIdentifier(R.string.Mask_TopTab_shaow));
			if (whichTabFlag == 0) {
				titleLeftTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleLeftTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 1) {
				titleCenterTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleCenterTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}
			else if (whichTabFlag == 2) {
				titleRightTextView.setTextColor(mTheme.getColorFromIdentifier
						(R.string.Mask_TopTab_Selected_color));
				titleRightTextView.setShadowLayer(0.3f, 0.0f, 1.0f,
						mTheme.getColorFromIdentifier(R.string.Mask_TopTab_Selected_shaow));
			}

			if (directCount == 0) {
				olnySenderDirectMessageList=new ArrayList<DirectMessage>();
				olnySenderDirectMessageList.clear();
				
				WeiboSerializationManeger weiboSM=new WeiboSerializationManeger(MyWeiboInformation.this);
				boolean hasFileCache=weiboSM.fileCacheIsExist(".directmassage.ser");
				
				if(hasFileCache){
					loadMemoryData(2,MyWeiboInformation.this);
					fillData(2);
					jugeWetherNetwork(LoadType.REFRESH,whichTabFlag);
				}
				else {
					jugeWetherNetwork(LoadType.FILLDATA,whichTabFlag);
				}
				inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
				directCount++;
			} else {
				inforList.setAdapter(myWeiboInforSecretLetterListAdapter);			
			}
			seek.setEnabled(true);
			baseL=84;
			int valueNow=seek.getProgress();
			// Subtracting 1 plays the part of the + 1 in the mentions listener, since this move
			// goes right. Example: from 17, 17 - 84 - 1 = -68, giving 67 DOB steps to 84; at 84 it
			// is -1 and the first message is already DOS.
			longDis=valueNow-baseL - 1;
			mThread=new looperThread();
			mThread.start();
		}
	};
	
// LISTVIEW tabTape EVENT-------------------------------------

	View.OnTouchListener referenceMeItemTouchEvent = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Theme theme = new Theme(MyWeiboInformation.this);
			RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			return false;
		}
	};

	/**
	 * Opens the detail screen for a mention. The row's view id is LAYOUT_INDEX plus its adapter
	 * position, set in getView, so subtracting LAYOUT_INDEX gives the index into referenceMeList,
	 * e.g. id 10000003 is entry 3; the ListView's own position would be one higher because of the
	 * header row.
	 */
	View.OnClickListener referenceMeItemClickEvent = new View.OnClickListener() {
		private final int LAYOUT_INDEX = 10000000;
		public void onClick(View v) {
			if (!unClickFlag) {
				Theme theme = new Theme(MyWeiboInformation.this);
				RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
				RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
				// Kept so onPause can restore the row's backgrounds once the detail screen covers
				// this activity.
				viewTemp = v;
				Intent intent = new Intent();
				intent.setClass(MyWeiboInformation.this, MyWeiboDetailText.class);
				intent.putExtra("WHICHCLASS", "InformationAct");
				intent.putExtra("WHICHPOSITION", v.getId() - LAYOUT_INDEX);
				intent.putExtra("STATUS", (Serializable) referenceMeList.get(v.getId() - LAYOUT_INDEX));
				startActivity(intent);
			}
		}
	};

	View.OnLongClickListener indexItemLongClickEvent = new View.OnLongClickListener() {
		public final int LAYOUT_INDEX = 10000000;
		// Long click opens a menu on a mention: toggle favourite, repost or comment. It returns
		// true so the long press is consumed and no click follows. The status, favourite flag, row
		// views and index are captured when the menu opens and used by the callbacks later.
		public boolean onLongClick(View v) {
			if (unClickFlag) {
				return false;
			}
			final Theme theme = new Theme(MyWeiboInformation.this);
			final RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
			final RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
			viewTemp = v;
			v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
			timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
			timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			final weibo4j.Status s = referenceMeList.get(v.getId() - LAYOUT_INDEX);
			final Boolean showImage = favID.get(v.getId() - LAYOUT_INDEX);
			final ImageView ivFavImage = (ImageView) v.findViewById(R.id.fav_bottom_image);
			final RelativeLayout fav_bottom_layout = (RelativeLayout) v.findViewById(R.id.fav_bottom_layout);
			final User u = s.getUser();
			final int vID = v.getId() - LAYOUT_INDEX;
			new AlertDialog.Builder(MyWeiboInformation.this)
			.setTitle(u.getScreenName())
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (viewTemp != null) {
						viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
						timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
						timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
					}
				}
			})
			.setItems(R.array.alert_my_weibo_index_item_long_event,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case 0: {//---add or remove favourite
								ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo info = cwjManager.getActiveNetworkInfo();
								// With an active network, the favourite call is posted to run on
								// this thread's looper after 500 ms, with the progress dialog
								// already showing; on success favID and the star views of the
								// captured row change, and the dialog is cancelled either way.
								if (info != null && info.isAvailable()) {
									final WeiboOnlineManager manager = WeiboOnlineManager.getInstance();
									final ProgressDialog progressDlg = new ProgressDialog(MyWeiboInformation.this);
									progressDlg.setCancelable(true);
									progressDlg.show();
									// showImage is the flag read when the menu opened: true
									// removes the favourite, false adds it.
									if (showImage) {
										progressDlg.setMessage(getString(R.string.waitdelete));
										new Handler().postDelayed(new Runnable() {
											public void run() {
												boolean b = manager.destroyFavorite(s);
												if (b) {
													favID.set(vID, false);
													fav_bottom_layout.setVisibility(View.GONE);
													ivFavImage.setVisibility(View.GONE);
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
												boolean b = manager.createFavorite(s);
												if (b) {
													favID.set(vID, true);
													fav_bottom_layout.setVisibility(View.VISIBLE);
													ivFavImage.setVisibility(View.VISIBLE);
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
								// The row's backgrounds are restored right away, before the
								// delayed favourite call runs.
								if (viewTemp != null)
									viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
								timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
								timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
								viewTemp = null;
								break;
							}
							// Repost and comment leave viewTemp set; onPause restores the row once
							// NewBlog covers this activity.
							case 1: {//---repost
								Intent transmitIntent = new Intent(MyWeiboInformation.this, NewBlog.class);
								transmitIntent.putExtra("Status", s);
								transmitIntent.putExtra("FeedBack", 4);
								startActivityForResult(transmitIntent, 0);
								break;
							}
							case 2: {//---comment
								Intent intent = new Intent(MyWeiboInformation.this, NewBlog.class);
								Bundle mBundle = new Bundle();
								mBundle.putString("content", s.getText().toString());
								mBundle.putString("screenName", u.getScreenName());
								intent.putExtras(mBundle);
								intent.putExtra("sID", "" + s.getId());
								intent.putExtra("FeedBack", 3);
								intent.putExtra("weiboOrReply", false);
								startActivityForResult(intent, 0);
								break;
							}
							}
						}
					})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (viewTemp != null)
								viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
							timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
							timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
							viewTemp = null;
						}
					}).create().show();
			return true;
		}
	};

	/**
	 * Opens a menu on a received comment: the commenter's profile, the commented status, or a
	 * reply. The index comes from the row id as for mentions; the reply option starts NewBlog with
	 * the same extras as replyClickEvent.
	 */
	View.OnClickListener commentItemClickEvent = new View.OnClickListener() {
		private final int LAYOUT_INDEX = 10000000;
		public void onClick(View v) {
			if (!unClickFlag) {
				final Theme theme = new Theme(MyWeiboInformation.this);
				final RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
				final RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
				viewTemp = v;
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
				int position = v.getId() - LAYOUT_INDEX;
				final Comment comment = commentList.get(position);
				final User user = comment.getUser();
				final weibo4j.Status status = comment.getStatus();
				List<weibo4j.Status> list = new ArrayList<weibo4j.Status>();
				list.clear();
				list.add(status);
				new AlertDialog.Builder(MyWeiboInformation.this)
				.setTitle(user.getScreenName())
				.setItems(R.array.alert_my_weibo_infromation_comment_item_event,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								switch (whichButton) {
								case 0: {//---commenter's profile
									Intent intentUser = new Intent();
									intentUser.setClass(MyWeiboInformation.this, MyWeiboOthersInformation.class);
									intentUser.putExtra("USER", user);
									startActivity(intentUser);
									break;
								}
								case 1: {//---commented weibo
									Intent intentStatus = new Intent();
									intentStatus.setClass(MyWeiboInformation.this, MyWeiboDetailText.class);
									intentStatus.putExtra("WHICHCLASS", "InforComment");
									intentStatus.putExtra("STATUS", status);
									startActivity(intentStatus);
									break;
								}
								case 2: {//---reply to the comment
									Intent intent = new Intent(MyWeiboInformation.this, NewBlog.class);
									Bundle mBundle = new Bundle();
									mBundle.putString("sID", String.valueOf(status.getId()));
									mBundle.putString("comment", comment.getText());
									mBundle.putString("screenName", user.getScreenName());
									mBundle.putString("commentID", String.valueOf(comment.getId()));
									intent.putExtras(mBundle);
									intent.putExtra("FeedBack", 6);
									startActivityForResult(intent, 0);
									break;
								}
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (viewTemp != null)
									viewTemp.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
								timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
								timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
								viewTemp = null;
							}
						}).create().show();
			}
		}
	};

	View.OnClickListener directMessageItemClickEvent = new View.OnClickListener() {
		private final int LAYOUT_INDEX = 10000000;
		// Attached both to the row and to its content TextView, whose id the adapter also sets to
		// 10000000 plus the position, so the same subtraction finds the message from either view.
		public void onClick(View v) {
			if (!unClickFlag) {
				// a click on a link inside the message only opens the link
				if (flagSpannal != 1) {
					Intent intent = new Intent();
					intent.setClass(MyWeiboInformation.this, MyWeiboDirectMessageDialog.class);
					intent.putExtra("DIRECTMESSAGE", (Serializable) olnySenderDirectMessageList.get(v.getId() - LAYOUT_INDEX));
					startActivity(intent);
				}
				// Cleared after every click so only the click that followed a link tap is skipped.
				flagSpannal = 0;
			}
		}
	};

	View.OnClickListener referenceMeAvatarImageClickEvent = new View.OnClickListener() {
		private final int AVATARMASK_INDEX = 0;
		// AVATARMASK_INDEX is 0, so the avatar's id is the list position itself; opens the
		// author's profile.
		public void onClick(View v) {
			if (!unClickFlag) {
				Intent intent = new Intent();
				intent.setClass(MyWeiboInformation.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", referenceMeList.get(v.getId() - AVATARMASK_INDEX).getUser());
				startActivity(intent);
			}
		}
	};

	View.OnClickListener replyClickEvent = new View.OnClickListener() {
		private final int REPLYBUTTON_INDEX = 0;
		// Reply button on a comment row; its id is the position set in the comment adapter's
		// getView. Sends NewBlog the commented status id, the comment text and id, and the
		// commenter's name.
		public void onClick(View v) {
			if (!unClickFlag) {
				int position = v.getId() - REPLYBUTTON_INDEX;
				Comment comment = commentList.get(position);
				User user = comment.getUser();
				weibo4j.Status status = comment.getStatus();
				Intent intent = new Intent(MyWeiboInformation.this, NewBlog.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("sID", String.valueOf(status.getId()));
				mBundle.putString("comment", comment.getText());
				mBundle.putString("screenName", user.getScreenName());
				mBundle.putString("commentID", String.valueOf(comment.getId()));
				intent.putExtras(mBundle);
				intent.putExtra("FeedBack", 6);
				startActivityForResult(intent, 0);
			}
		}
	};

	View.OnClickListener directMessageAvatarImageClickEvent = new View.OnClickListener() {
		private final int AVATARMASK_INDEX = 0;
		public void onClick(View v) {
			if (!unClickFlag) {
				// Shows the profile of the other party: the recipient when WeiboOnlineManager.id
				// sent the message, the sender when it received it. If neither id matches, user
				// stays null and null is put into the intent.
				int position = v.getId() - AVATARMASK_INDEX;
				DirectMessage directMessage = olnySenderDirectMessageList.get(position);
				User user = null;
				if (String.valueOf(directMessage.getSenderId()).equals(WeiboOnlineManager.id)) {
					user = directMessage.getRecipient();
				} else if (String.valueOf(directMessage.getRecipientId()).equals(WeiboOnlineManager.id)) {
					user = directMessage.getSender();
				}
				Intent intent = new Intent();
				intent.setClass(MyWeiboInformation.this, MyWeiboOthersInformation.class);
				intent.putExtra("USER", user);
				startActivity(intent);
			}
		}
	};

	/**
	 * loads emotion images whose source is a drawable resource id
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// source must be a decimal drawable resource id; anything else makes Integer.parseInt
			// throw NumberFormatException. Bounds are set to the drawable's own size so the inline
			// image has a size to draw at.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 ***My Weibo INFOR ReferenceMe List Adapter*****************
	 * */
	
	public class MyWeiboInforReferenceMeListAdapter extends BaseAdapter {
		/**
		 * Binds referenceMeList rows. Each row view's id becomes LAYOUT_INDEX plus the position
		 * and the avatar's id the position plus AVATARMASK_INDEX, which is how the activity's
		 * click listeners find the status. weiboCacheImage holds this adapter's bitmap cache.
		 */
		private final int AVATARMASK_INDEX = 0;
		private final int LAYOUT_INDEX = 10000000;
		private WeiboCacheImage weiboCacheImage;
		private Context mContext;
		private LayoutInflater mInflater;
		Theme theme; 
		public MyWeiboInforReferenceMeListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme=new Theme(mContext);
			weiboCacheImage = new WeiboCacheImage();
		}
		
		/**
		 * Holds a row's child views so getView looks them up only once per inflated row.
		 */
		class ViewHolder {
			ImageView indexAvatarImage;//头像
			RelativeLayout timeLineItemContainer;
			
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			ImageView indexAvatarMask;//头像框
			TextView indexScreenName;//用户名
			TextView indexVerifiedImageView;//认证标签
			ImageView indexWetherWeiboPosition;//是否有位置，频幕下面的文字
			ImageView indexWetherWeiboComment;//是否被评论
			ImageView indexWetherWeiboPicture;//是否有图片，屏幕的下面的文字
			TextView indexCreatedAt;//当前微博发送时间
			TextView indexWeiboContent;//当前的微博内容
			ImageView indexWeiboImageView;//当前的文章的微博图片
			RelativeLayout retweetedStatus;//包含转发微博元素的区域，布局的代码同头像
			RelativeLayout retweetedStatusBorderTop;//转发微博的上圆形边框
			RelativeLayout retweetedStatusBorderBottom;//转发微博的下圆形边框
			TextView retweetedIndexScreenNameAndContent;
			ImageView retweetedIndexWeiboImageView;
			ImageView ivFavImage;
			RelativeLayout fav_bottom_layout;
			RelativeLayout bottomImage;//底部收藏图片
		}
		/**
		 * Reads the field at call time, so a list that fillData put in place shows at the next
		 * notifyDataSetChanged or setAdapter.
		 */
		public int getCount() { 
			return  referenceMeList!=null? referenceMeList.size() : 0;
		}
		 
		/**
		 * getItem and getItemId both return the position; rows find their data through view ids
		 * instead.
		 */
		public Object getItem(int position) { 
			return position;
		}
		public long getItemId(int position) { 
			return position;
		}
		/*流畅ListView 
		 *convertView参数用于将之前加载好的布局进行缓存，以便之后可以进行重用。
		 *调用LayoutInflater的inflate()方法来为ListView的子项加载布局时，
		 *一般都会直接将第二个参数指定成null
		*/
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				
				// Inflated rows get fonts, theme colours, backgrounds and listeners once; a
				// recycled row keeps them, so a theme or font change reaches only rows built after
				// doActivitySettingChange sets the adapter again.
				convertView = mInflater.inflate(R.layout.my_weibo_index_list_item, null);
				holder=new ViewHolder();
				
				holder.timeLineItemBg = (RelativeLayout)convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemContainer = (RelativeLayout)convertView.findViewById(R.id.timeline_item_container);
				holder.timeLineItemTop = (RelativeLayout)convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout)convertView.findViewById(R.id.timelime_item_bottom);
				holder.indexAvatarMask = (ImageView)convertView.findViewById(R.id.index_avatar_mask);
				holder.indexAvatarImage = (ImageView)convertView.findViewById(R.id.index_avatar_image);
				holder.indexScreenName = (TextView)convertView.findViewById(R.id.index_screen_name);
				holder.indexVerifiedImageView = (TextView)convertView.findViewById(R.id.index_verified_image);
				holder.indexWetherWeiboPosition = (ImageView)convertView.findViewById(R.id.index_wether_weibo_position);
				holder.indexWetherWeiboComment = (ImageView)convertView.findViewById(R.id.index_wether_weibo_comment);
				holder.indexWetherWeiboPicture = (ImageView)convertView.findViewById(R.id.index_wether_weibo_picture);
				holder.indexCreatedAt = (TextView)convertView.findViewById(R.id.index_created_at);
				holder.indexWeiboContent = (TextView)convertView.findViewById(R.id.index_weibo_content);
				holder.indexWeiboImageView = (ImageView)convertView.findViewById(R.id.index_weibo_content_image);
				
				holder.retweetedStatus =  (RelativeLayout)convertView.findViewById(R.id.retweeted_status);;
				holder.retweetedStatusBorderTop =   (RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_t);;
				holder.retweetedStatusBorderBottom =   (RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_b);;
				holder.retweetedIndexScreenNameAndContent = (TextView)convertView.findViewById(R.id.retweeted_index_screen_name);
				holder.retweetedIndexWeiboImageView = (ImageView)convertView.findViewById(R.id.retweeted_index_weibo_content_image);
				
				holder.fav_bottom_layout = (RelativeLayout)convertView.findViewById(R.id.fav_bottom_layout);
				holder.ivFavImage = (ImageView)convertView.findViewById(R.id.fav_bottom_image);
				
				holder.indexScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
				holder.indexVerifiedImageView.setTextSize(FontConfig.Font_User_Verified_Value + FontConfig.fontChangeValue);
				holder.indexWeiboContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
				holder.retweetedIndexScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value + FontConfig.fontChangeValue);
				holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
				holder.indexScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
				holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
				holder.indexAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				holder.indexWetherWeiboComment.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_commented_icon));
				holder.indexWetherWeiboPosition.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_address_icon));
				holder.indexWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
				holder.retweetedStatusBorderTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
				holder.retweetedStatus.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
				holder.retweetedStatusBorderBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
				holder.indexWetherWeiboPicture.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_pic_icon));
				holder.ivFavImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_fav));
				convertView.setOnClickListener(referenceMeItemClickEvent);
				convertView.setOnLongClickListener(indexItemLongClickEvent);
				holder.indexAvatarImage.setOnClickListener(referenceMeAvatarImageClickEvent);
			
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			// Both thumbnails are hidden first because a recycled row may still show the previous
			// status's images; the code below shows them again only when needed.
			holder.indexWeiboImageView.setVisibility(View.GONE); 
			holder.retweetedIndexWeiboImageView.setVisibility(View.GONE);
			weibo4j.Status status = referenceMeList.get(position);
			User user = status.getUser();
			Count count=status.getCount();
			// Ids are rewritten on every bind, since a recycled row may now stand for another
			// position.
			convertView.setId(LAYOUT_INDEX + position);
			holder.indexAvatarImage.setId(position + AVATARMASK_INDEX);
			boolean whetherWeiboPictureFlag = false;
			// The tag is the value urlImage's callback searches for, so it must be set before the
			// load starts; a row recycled for another user gets a different tag and a late bitmap
			// is not put on it.
			holder.indexAvatarImage.setTag(String.valueOf(user.getProfileImageURL()));
			
			// Avatars are cached under the user id, thumbnails below under their URL. On a miss
			// urlImage starts a load and the default avatar is shown until the callback fills the
			// view.
			Bitmap avatarBitmap=weiboCacheImage.getBitmapStream(mContext, String.valueOf(user.getId()));
			if(avatarBitmap!=null){
				holder.indexAvatarImage.setImageBitmap(avatarBitmap);
			}else{
				avatarBitmap=urlImage(weiboCacheImage, mContext, String.valueOf(user.getProfileImageURL()),String.valueOf(user.getId()));
				if(avatarBitmap==null){
					holder.indexAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					holder.indexAvatarImage.setImageBitmap(avatarBitmap);
				}
			}
			
			holder.indexScreenName.setText(user.getScreenName());
			if (user.isVerified()) {
				holder.indexVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.indexVerifiedImageView.setVisibility(View.INVISIBLE);
			}
			
			// With thumbnails off, only whether the status or its retweet has a picture is
			// recorded, to show the small picture icon at the end; with them on, the thumbnail
			// itself is loaded and the icon stays hidden. getThumbnail_pic() must not be null, as
			// its length is read.
			if(!ThumbnailConfig.isThumbnailShow){
				if(status.getThumbnail_pic().length()>0){
					whetherWeiboPictureFlag=true;
				}
				else{
					whetherWeiboPictureFlag=false;
				}
			}
			else if(ThumbnailConfig.isThumbnailShow){
				if(status.getThumbnail_pic().length()>0){
					holder.indexWeiboImageView.setVisibility(View.VISIBLE);
					holder.indexWeiboImageView.setTag(status.getThumbnail_pic());
					String url=status.getThumbnail_pic();
					avatarBitmap=weiboCacheImage.getBitmapStream(mContext, url);
					if(avatarBitmap!=null){
						holder.indexWeiboImageView.setImageBitmap(avatarBitmap);
					}else{
						avatarBitmap=urlImage(weiboCacheImage, mContext, url,url);
						if(avatarBitmap==null){
							holder.indexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
						}else{
							holder.indexWeiboImageView.setImageBitmap(avatarBitmap);
						}
					}
				}
			}
			// Without a Count object the commented icon is hidden, as for zero comments.
			if(count!=null){
				if (count.getComments() > 0) {
					holder.indexWetherWeiboComment.setVisibility(View.VISIBLE);
				} else {
					holder.indexWetherWeiboComment.setVisibility(View.GONE);
				}
			}
			else{
				holder.indexWetherWeiboComment.setVisibility(View.GONE);
			}
			holder.indexWetherWeiboPosition.setVisibility(View.GONE);
			WeiboListItemDataChange dc=new WeiboListItemDataChange(mContext);
			holder.indexCreatedAt.setText(dc.dateString(status.getCreatedAt()));
						
			// The text goes through HomepageColor and ReferenceMeColor of WeiboListItemDataChange
			// and EmotionUtil.getEmotionalHTML, then Html.fromHtml, which asks imageGetter for
			// each img source.
			String indexWeiboContentString = status.getText().toString();
			indexWeiboContentString = dc.HomepageColor(indexWeiboContentString);
			indexWeiboContentString = EmotionUtil
					.getEmotionalHTML(dc.ReferenceMeColor(indexWeiboContentString));

			holder.indexWeiboContent.setText(Html.fromHtml(indexWeiboContentString ,
					imageGetter, null));
			// A retweet gets the bordered box with '@name:' and its text through the same
			// pipeline; otherwise the box and both borders are hidden.
			if (status.getRetweet_status() != null) {
				holder.retweetedStatusBorderTop.setVisibility(View.VISIBLE);
				holder.retweetedStatus.setVisibility(View.VISIBLE);
				holder.retweetedStatusBorderBottom.setVisibility(View.VISIBLE);
				weibo4j.Status retweetStatus = status.getRetweet_status();
				User retweetUser = retweetStatus.getUser();
				String str = "@" + retweetUser.getScreenName() + ":"
						+ retweetStatus.getText();
				str = dc.HomepageColor(str);
				str = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(str));
				holder.retweetedIndexScreenNameAndContent.setText(Html.fromHtml(str,
						imageGetter, null));
				
				if(!ThumbnailConfig.isThumbnailShow){
					if(!whetherWeiboPictureFlag){
						if(retweetStatus.getThumbnail_pic().length()>0){
							whetherWeiboPictureFlag=true;
						}
						else{
							whetherWeiboPictureFlag=false;
						}
					}
				}
				else if(ThumbnailConfig.isThumbnailShow){
					if(retweetStatus.getThumbnail_pic().length()>0){
						holder.retweetedIndexWeiboImageView.setVisibility(View.VISIBLE);
						holder.retweetedIndexWeiboImageView.setTag(retweetStatus.getThumbnail_pic());
						String url=retweetStatus.getThumbnail_pic();
						avatarBitmap=weiboCacheImage.getBitmapStream(mContext, url);
						if(avatarBitmap!=null){
							holder.retweetedIndexWeiboImageView.setImageBitmap(avatarBitmap);
						}else{
							avatarBitmap=urlImage(weiboCacheImage, mContext, url,url);
							if(avatarBitmap==null){
								holder.retweetedIndexWeiboImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_pic));
							}else{
								holder.retweetedIndexWeiboImageView.setImageBitmap(avatarBitmap);
							}
						}
					}
				}
			} else {
				holder.retweetedStatus.setVisibility(View.GONE);
				holder.retweetedStatusBorderTop.setVisibility(View.GONE);
				holder.retweetedStatusBorderBottom.setVisibility(View.GONE);
			}
			
			if(!ThumbnailConfig.isThumbnailShow){
				if(whetherWeiboPictureFlag){
					holder.indexWetherWeiboPicture.setVisibility(View.VISIBLE);
				}
				else{
					holder.indexWetherWeiboPicture.setVisibility(View.GONE);
				}
			}
			else if(ThumbnailConfig.isThumbnailShow){
				holder.indexWetherWeiboPicture.setVisibility(View.GONE);
			}

			// The first N rows, N being getDateOfReferenceMeRefreshCounts(), get the new-time
			// colour. Example: N = 3 colours positions 0, 1 and 2; N = 0 colours none.
			if(position<InformationLoadDataModule.getInstance().getDateOfReferenceMeRefreshCounts()){
				holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier
						(R.string.Timeline_TimeNew_color));
			}else{
				holder.indexCreatedAt.setTextColor(theme.getColorFromIdentifier
						(R.string.Timeline_Time_color));
			}
			
			// favID must have an entry at this position; the star row and its image are shown only
			// for favourites.
			holder.ivFavImage.setVisibility(View.GONE);
			if (favID.get(position)) {
				holder.fav_bottom_layout.setVisibility(View.VISIBLE);
				holder.ivFavImage.setVisibility(View.VISIBLE);
			} else {
				holder.fav_bottom_layout.setVisibility(View.GONE);
				holder.ivFavImage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 ***My Weibo  INFOR Comment List Adapter*****************
	 * */
	public class MyWeiboInforCommentListAdapter extends BaseAdapter {
		/**
		 * Binds commentList rows. Unlike the mentions adapter, the row click listener and the row
		 * id are set on every bind; the reply button's id is the position plus REPLYBUTTON_INDEX,
		 * read back by replyClickEvent.
		 */
		private final int REPLYBUTTON_INDEX = 0;
		private final int LAYOUT_INDEX=10000000;
		private WeiboCacheImage commentUserProfileCacheImage;
		private Context mContext;
		private LayoutInflater mInflater;
		Theme theme;
		public MyWeiboInforCommentListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme=new Theme(mContext);
			commentUserProfileCacheImage = new WeiboCacheImage();
		}


		class ViewHolder {
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			
			ImageView inforCommentAvatarMask;
			ImageView inforCommentAvatarImage;
			TextView inforCommentScreenName;
			TextView inforCommentVerifiedImageView;
			ImageView inforReplyButton;
			TextView inforCommentCreatedAt;
			TextView inforCommentWeiboContent;
			RelativeLayout retweetedStatusBorderTop;
			RelativeLayout retweetedStatusBorderBottom;
			RelativeLayout retweetedStatus;
			TextView retweetedIndexScreenNameAndContent;
		}

		public int getCount() { 
			return  commentList!=null? commentList.size() : 0;
		}
		 
		public Object getItem(int position) { 
			return position;
		}
		public long getItemId(int position) { 
			return position;
		}
		/*流畅ListView 
		 *convertView参数用于将之前加载好的布局进行缓存，以便之后可以进行重用。
		 *调用LayoutInflater的inflate()方法来为ListView的子项加载布局时，
		 *一般都会直接将第二个参数指定成null
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				
				convertView = mInflater.inflate(R.layout.my_weibo_infor_comment_list_item, null);
				holder=new ViewHolder();
				
				holder.timeLineItemBg = (RelativeLayout)convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout)convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout)convertView.findViewById(R.id.timelime_item_bottom);
				holder.inforCommentAvatarMask = (ImageView)convertView.findViewById(R.id.infor_commmet_avatar_mask);
				holder.inforCommentAvatarImage = (ImageView)convertView.findViewById(R.id.infor_commmet_avatar_image);
				holder.inforCommentScreenName = (TextView)convertView.findViewById(R.id.infor_commmet_screen_name);
				holder.inforCommentVerifiedImageView = (TextView)convertView.findViewById(R.id.infor_commmet_verified_image);
				holder.inforCommentCreatedAt = (TextView)convertView.findViewById(R.id.infor_commmet_created_at);
				holder.inforReplyButton = (ImageView)convertView.findViewById(R.id.infor_reply_button);
				holder.inforCommentWeiboContent = (TextView)convertView.findViewById(R.id.infor_commmet_weibo_content);
				
				holder.retweetedStatusBorderTop =   (RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_t);
				holder.retweetedStatusBorderBottom =   (RelativeLayout)convertView.findViewById(R.id.retweeted_status_border_b);
				holder.retweetedStatus =  (RelativeLayout)convertView.findViewById(R.id.retweeted_status);
				holder.retweetedIndexScreenNameAndContent = (TextView)convertView.findViewById(R.id.retweeted_index_screen_name);
				
				holder.inforCommentScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
				holder.inforCommentVerifiedImageView.setTextSize(FontConfig.Font_User_Verified_Value + FontConfig.fontChangeValue);
				holder.inforCommentWeiboContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
				holder.retweetedIndexScreenNameAndContent.setTextSize(FontConfig.Font_State_Retweeted_Content_Value + FontConfig.fontChangeValue);

				holder.inforCommentWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
				holder.inforCommentScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));

				holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
				holder.inforCommentAvatarMask.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				holder.inforReplyButton.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_comment_reply));
				holder.retweetedStatus.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_m));
				holder.retweetedStatusBorderBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_b));
				holder.retweetedStatusBorderTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_rt_border_t));
				holder.retweetedIndexScreenNameAndContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Retweet_color));
				holder.inforReplyButton.setOnClickListener(replyClickEvent);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			convertView.setId(LAYOUT_INDEX + position);
			convertView.setOnClickListener(commentItemClickEvent);
			Comment comment = commentList.get(position);
			User user=comment.getUser();
			// comment.getStatus() must be non-null, since its text is shown below in the quoted
			// box after R.string.replyretweet.
			weibo4j.Status status=comment.getStatus();

			holder.inforCommentAvatarImage.setTag(String.valueOf(user.getProfileImageURL()));
			// Same cache-then-callback avatar loading as the mentions adapter, keyed by user id in
			// this adapter's own cache.
			Bitmap avatarBitmap=commentUserProfileCacheImage.getBitmapStream(mContext, String.valueOf(user.getId()));
			if(avatarBitmap!=null){
				holder.inforCommentAvatarImage.setImageBitmap(avatarBitmap);
			}else{
				avatarBitmap=urlImage(commentUserProfileCacheImage, mContext, String.valueOf(user.getProfileImageURL()),String.valueOf(user.getId()));
				if(avatarBitmap==null){
					holder.inforCommentAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					holder.inforCommentAvatarImage.setImageBitmap(avatarBitmap);
				}
			}
						
			holder.inforCommentScreenName.setText(user.getScreenName());
			
			if (user.isVerified()) {
				holder.inforCommentVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.inforCommentVerifiedImageView.setVisibility(View.INVISIBLE);
			}
			WeiboListItemDataChange dc=new WeiboListItemDataChange(mContext);
			holder.inforCommentCreatedAt.setText(dc.dateString(comment.getCreatedAt()));

			holder.inforCommentWeiboContent.setPadding(0, 0, 40, 0);
			String inforWeiboCommentString = comment.getText().toString();
			
			inforWeiboCommentString = dc.HomepageColor(inforWeiboCommentString);			
			inforWeiboCommentString = EmotionUtil
					.getEmotionalHTML(dc.ReferenceMeColor(inforWeiboCommentString));

			holder.inforCommentWeiboContent.setText(Html.fromHtml(inforWeiboCommentString,
					imageGetter, null));
			
			// the reply button id carries the list position
			holder.inforReplyButton.setId(position + REPLYBUTTON_INDEX);

			
			String str = mContext.getString(R.string.replyretweet) + status.getText().toString();
			str = dc.HomepageColor(str);
			str = EmotionUtil.getEmotionalHTML(dc.ReferenceMeColor(str));

			holder.retweetedIndexScreenNameAndContent.setText(Html.fromHtml(str,
					imageGetter, null));
			
			// Same new-time colouring as the mentions list, using getDateOfCommentRefreshCounts().
			if(position<InformationLoadDataModule.getInstance().getDateOfCommentRefreshCounts()){
				holder.inforCommentCreatedAt.setTextColor(theme.getColorFromIdentifier
						(R.string.Timeline_TimeNew_color));
			}else{
				holder.inforCommentCreatedAt.setTextColor(theme.getColorFromIdentifier
						(R.string.Timeline_Time_color));
			}
			
			return convertView;
		}
	}
	
	/**
	 ***My Weibo  INFOR Direct Message List Adapter*****************
	 * */
	public class MyWeiboInforSecretLetterListAdapter extends BaseAdapter {
		/**
		 * Binds olnySenderDirectMessageList rows: names the other party with R.string.send_to or
		 * R.string.come_from, loads the avatar, and makes links in the message clickable through
		 * MyURLSpan, with emotion images laid over known tags.
		 */
		private final int AVATARMASK_INDEX = 0;
		private final int LAYOUT_INDEX=10000000;
		private WeiboCacheImage directMessageUserProfileCacheImage;
		
		private Context mContext;
		private LayoutInflater mInflater;
		Theme theme;
		public MyWeiboInforSecretLetterListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme=new Theme(mContext);
			directMessageUserProfileCacheImage = new WeiboCacheImage();
		}
		
		class ViewHolder {
			RelativeLayout timeLineItemBg;
			RelativeLayout timeLineItemTop;
			RelativeLayout timeLineItemBottom;
			ImageView inforSecretLetterAvatarMask;
			ImageView inforSecretLetterAvatarImage;
			TextView inforSecretLetterScreenName;
			ImageView inforSecretLetterVerifiedImageView;
			TextView inforSecretLetterCreatedAt;
			TextView inforSecretLetterWeiboContent;
		}
		public int getCount() { 
			return  olnySenderDirectMessageList!=null? olnySenderDirectMessageList.size() : 0;
		}
		 
		public Object getItem(int position) { 
			return position;
		}
		public long getItemId(int position) { 
			return position;
		}
		/*流畅ListView 
		 *convertView参数用于将之前加载好的布局进行缓存，以便之后可以进行重用。
		 *调用LayoutInflater的inflate()方法来为ListView的子项加载布局时，
		 *一般都会直接将第二个参数指定成null
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				
				convertView = mInflater.inflate(R.layout.my_weibo_imfor_secret_letter_item, null);
				holder=new ViewHolder();
				
				holder.timeLineItemBg = (RelativeLayout)convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout)convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout)convertView.findViewById(R.id.timelime_item_bottom);
				holder.inforSecretLetterAvatarMask = (ImageView)convertView.findViewById(R.id.infor_secretletter_avatar_mask);
				holder.inforSecretLetterAvatarImage = (ImageView)convertView.findViewById(R.id.infor_secretletter_avatar_image);
				holder.inforSecretLetterScreenName = (TextView)convertView.findViewById(R.id.infor_secretletter_screen_name);
				holder.inforSecretLetterVerifiedImageView = (ImageView)convertView.findViewById(R.id.infor_secretletter_verified_image);
				holder.inforSecretLetterCreatedAt = (TextView)convertView.findViewById(R.id.infor_secretletter_created_at);
				holder.inforSecretLetterWeiboContent = (TextView)convertView.findViewById(R.id.infor_secretletter_content);

				holder.inforSecretLetterScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
				holder.inforSecretLetterWeiboContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
				
				holder.inforSecretLetterCreatedAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
				holder.inforSecretLetterWeiboContent.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
				holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
				holder.inforSecretLetterAvatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				convertView.setOnClickListener(directMessageItemClickEvent);
				holder.inforSecretLetterAvatarImage.setOnClickListener(directMessageAvatarImageClickEvent);
				holder.inforSecretLetterWeiboContent.setOnClickListener(directMessageItemClickEvent);
	     
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}

			convertView.setId(LAYOUT_INDEX + position);
			DirectMessage directMessage = olnySenderDirectMessageList.get(position);
			
			String sendIdString=String.valueOf(directMessage.getSenderId());
			String getIdString=String.valueOf(directMessage.getRecipientId());
			User user = null;
			holder.inforSecretLetterScreenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
			// user is dereferenced right after this choice, so every message must have
			// WeiboOnlineManager.id as sender or recipient.
			if(sendIdString.equals(WeiboOnlineManager.id)){
				user=directMessage.getRecipient();
				holder.inforSecretLetterScreenName.setText(mContext.getString(R.string.send_to) + " " + user.getScreenName());
			}else if(getIdString.equals(WeiboOnlineManager.id)){
				user=directMessage.getSender();
				holder.inforSecretLetterScreenName.setText(mContext.getString(R.string.come_from) + " " + user.getScreenName());
			}
			
			holder.inforSecretLetterAvatarImage.setId(position + AVATARMASK_INDEX);
			if(user.getProfileImageURL()!=null){
				holder.inforSecretLetterAvatarImage.setTag(String.valueOf(user.getProfileImageURL()));
			}
			Bitmap avatarBitmap=directMessageUserProfileCacheImage.getBitmapStream(mContext, String.valueOf(user.getId()));
			if(avatarBitmap!=null){
				holder.inforSecretLetterAvatarImage.setImageBitmap(avatarBitmap);
			}else{
				avatarBitmap=urlImage(directMessageUserProfileCacheImage, mContext, String.valueOf(user.getProfileImageURL()),String.valueOf(user.getId()));
				if(avatarBitmap==null){
					holder.inforSecretLetterAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
				}else{
					holder.inforSecretLetterAvatarImage.setImageBitmap(avatarBitmap);
				}
			}

			if (user.isVerified()) {
				holder.inforSecretLetterVerifiedImageView.setVisibility(View.INVISIBLE);
			} else {
				holder.inforSecretLetterVerifiedImageView.setVisibility(View.INVISIBLE);
			}
			WeiboListItemDataChange dc=new WeiboListItemDataChange(mContext);
			holder.inforSecretLetterCreatedAt.setText(dc.dateString(directMessage.getCreatedAt()));
			
			// The content TextView carries the same id as its row so directMessageItemClickEvent,
			// attached to both, resolves the same position.
			holder.inforSecretLetterWeiboContent.setId(10000000 + position);
			
			String str=directMessage.getText().toString();
			
			// HomepageLink's output is parsed as HTML, so links it produces become URLSpans.
			// setMovementMethod makes the TextView keep its text as a Spannable, which the
			// instanceof check below relies on.
			str=dc.HomepageLink(str);
			holder.inforSecretLetterWeiboContent.setText(Html.fromHtml(str));
			holder.inforSecretLetterWeiboContent.setMovementMethod(LinkMovementMethod.getInstance());
			
			CharSequence text = holder.inforSecretLetterWeiboContent.getText();
			
			if (text instanceof Spannable) {
				int end = text.length();

				Spannable sp = (Spannable) holder.inforSecretLetterWeiboContent.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

				// The text is copied, all its spans dropped, and each URLSpan put back at the same
				// range as a MyURLSpan, whose onClick sets flagSpannal and opens the link through
				// the application context. ShowWeiboContent then adds emotion ImageSpans to the
				// same builder before it is shown.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),getApplicationContext());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp
							.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
					
				ShowWeiboContent(style,str);
				
				holder.inforSecretLetterWeiboContent.setText(style);
			}

			return convertView;
		}
	}
	
    /**
     * Starts a load for one tab if there is an active, available network and that tab has none in
     * flight; without a network it shows a connection toast, and a busy tab drops the request
     * silently. The guard is set before the task starts and cleared only by onPostExecute. The
     * task gets the application context, which it hands to the module.
     */
    private void jugeWetherNetwork(LoadType loadType,int tabNum){
		  ConnectivityManager cwjManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo info=cwjManager.getActiveNetworkInfo();
		  if(info!=null&&info.isAvailable())
		  {
			  if(tabNum == 0) {
				  if(unClickHeaderOrFooterRefrence) {
					  return;
				  } else {
					  unClickHeaderOrFooterRefrence = true;
				  }
			  } else if(tabNum == 1) {
				  if(unClickHeaderOrFooterComment) {
					  return;
				  } else {
					  unClickHeaderOrFooterComment = true;
				  }
			  } else if(tabNum == 2) {
				  if(unClickHeaderOrFooterDirect) {
					  return;
				  } else {
					  unClickHeaderOrFooterDirect = true;
				  }
			  }
			AsyncClass async= new AsyncClass(MyWeiboInformation.this.getApplicationContext(),loadType,tabNum);
			async.execute();
		  }
		  else
		  {
			 centerInScreenToast(this.getString(R.string.connection_fail));
		  }
	} 
	
    /**
     * Runs one load for one tab: onPreExecute shows the footer spinner for LOADMORE and the header
     * spinner otherwise, doInBackground calls the module off the UI thread, and onPostExecute
     * copies the results into the fields and updates the list on the UI thread.
     */
    public  class AsyncClass extends AsyncTask<String, String, String> {
  	  private Context context;
  	  private LoadType typeOfLoadData;
  	  private int tabNum;
  	  public AsyncClass(Context c, LoadType typeOfLoadData, int tabNum) {
  		  context = c;
  		  this.typeOfLoadData = typeOfLoadData;
  		  this.tabNum = tabNum;
  	  }
  	  @Override
  	  protected void onPostExecute(String result) {
  		  
  		 // After the user has exited, MainActivity.unMainActivityAsyncClass is true and everything
  		 // below is skipped, including clearing the tab's guard.
  		 if(!MainActivity.unMainActivityAsyncClass){
  		  unClickFlag =true;

  		  // fillData runs before notifyDataSetChanged so the adapter counts and binds the module's
  		  // lists.
  		  fillData(tabNum);
  		  NotificationManager nManager = (NotificationManager)getSystemService(
						 android.content.Context.NOTIFICATION_SERVICE);
  		  if(tabNum == 0){
  			  myWeiboInforReferenceMeListAdapter.notifyDataSetChanged();
  			  // A REFRESH or FILLDATA load clears the mentions tab's unread state when its copied
  			  // count is nonzero: MainActivity's counters go to 0, the notification with id 10002
  			  // is cancelled, the label loses its count and MainActivity.showUnreladOnUI updates
  			  // the parent. LOADMORE never clears it.
  			  if((typeOfLoadData.equals(LoadType.REFRESH) || typeOfLoadData.equals(LoadType.FILLDATA)) && countOfNewMentions != 0) {
  				  	MainActivity.sumOfNewMestions = 0;
  				  	MainActivity.countOfNewMentions = 0;
  				  	nManager.cancel(10002);
  	  				countOfNewMentions = 0;
  	  				titleLeftTextView.setText("@" + context.getString(R.string.reference_me));
  	  				MainActivity.showUnreladOnUI();
  	  		  }
  			  // Only from here on may jugeWetherNetwork start another load for this tab.
  			  unClickHeaderOrFooterRefrence = false;
  		  } else if(tabNum == 1) {
  			  myWeiboInforCommentListAdapter.notifyDataSetChanged();
  			  // The comments tab does the same with notification id 10003 and the centre label.
  			  if((typeOfLoadData.equals(LoadType.REFRESH) || typeOfLoadData.equals(LoadType.FILLDATA)) && countOfNewComments != 0) {
  				  	MainActivity.sumOfNewComments = 0;
  				  	MainActivity.countOfNewConments = 0;
  	  				MainActivity.showUnreladOnUI();
  				  nManager.cancel(10003);
  	  				countOfNewComments = 0;
  	  				titleCenterTextView.setText(R.string.comment);
  	  			
  	  		  }
  			  unClickHeaderOrFooterComment = false;
  		  } else if(tabNum == 2) {
  			  myWeiboInforSecretLetterListAdapter.notifyDataSetChanged();
  			  // The message tab does the same with notification id 10004 and the right label.
  			  if((typeOfLoadData.equals(LoadType.REFRESH) || typeOfLoadData.equals(LoadType.FILLDATA)) && countOfNewDM != 0) {
  				MainActivity.sumOfNewDMs = 0;
  				  	MainActivity.countOfNewDM = 0;
  				  	MainActivity.showUnreladOnUI();
  				  nManager.cancel(10004);
  	  				titleRightTextView.setText(R.string.secret_infor);
  	  		  }
  			  unClickHeaderOrFooterDirect = false;
  		  }
  		  unClickFlag =false;
  		  
  	  	  // A WeiboOnlineManager.toast value of 1 is reset to -1 here.
  	  	  if (WeiboOnlineManager.toast==1) {
    	  	   WeiboOnlineManager.toast=-1;
				
		  }
  		// The spinner is hidden only when no tab has a load in flight, so a load still running on
  		// another tab keeps it showing; which spinner is hidden depends on this task's type.
  		if(!unClickHeaderOrFooterRefrence && !unClickHeaderOrFooterComment && !unClickHeaderOrFooterDirect) {
  			if(typeOfLoadData.equals(LoadType.LOADMORE)) {
  				mpb.setVisibility(View.INVISIBLE);
  			} else {
  				rpb.setVisibility(View.INVISIBLE);
  			}
  		}
  		 }
  	  }
  	  
  	  @Override
  	  protected void onPreExecute() {
  		if(typeOfLoadData.equals(LoadType.LOADMORE)) {
  			mpb.setVisibility(View.VISIBLE);
		} else {
			rpb.setVisibility(View.VISIBLE);
		}
  	  }
  	  /**
  	   * update timeline data
  	   * */
  	  @Override
  	  protected String doInBackground(String... params) {
  		  // Each type calls one helper: FILLDATA loadMemoryData, REFRESH refresh, LOADMORE
  		  // loadMore. refresh and loadMore hand the module the lists this activity holds at that
  		  // moment; the result is read back by fillData in onPostExecute, so the return value is
  		  // unused.
  		  if(typeOfLoadData.equals(LoadType.FILLDATA)) {
  			loadMemoryData(tabNum,context);
  		  } else if(typeOfLoadData.equals(LoadType.REFRESH)) {
  			refresh(tabNum,context);
		  } else if(typeOfLoadData.equals(LoadType.LOADMORE)) {
			loadMore(tabNum,context);
		  }
		 return null;
  	  }
  	} 
    
    /**
     * Returns the bitmap loadBitmap hands back at once, or null when it has to fetch it. A later
     * fetch arrives through the callback, which looks for an ImageView in inforList tagged with
     * the image URL; if the row was recycled or scrolled away, the bitmap is not placed. fileName
     * is the cache key: the user id for avatars, the URL for thumbnails.
     */
    private Bitmap urlImage(WeiboCacheImage weiboCacheImage,Context context,String url,String fileName){
    	Bitmap tempCacheBitmap=null;
		tempCacheBitmap = weiboCacheImage.loadBitmap(context,
				url,new WeiboCacheImage.ImageCallback() {
			public void imageLoader(Bitmap bitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView) inforList
						.findViewWithTag(imageUrl);
				if (imageViewByTag != null && bitmap != null) {
					imageViewByTag.setImageBitmap(bitmap);
				}
			}
		},fileName);
		return tempCacheBitmap;
    }
    
    /**
     * Replaces the tab's fields with what the module's getters return; nothing is copied here, so
     * the adapters show those very lists. The message tab fills both the merged list, used by
     * refresh and loadMore, and the list the adapter shows.
     */
    private void fillData(int tabNum){
    	InformationLoadDataModule inforLoadDataModule=InformationLoadDataModule.getInstance();
	    if(tabNum==0){
			referenceMeList=inforLoadDataModule.getReferenceMeListData();
			favID=inforLoadDataModule.getFavouriteID();
		}
		else if(tabNum==1){
			commentList=inforLoadDataModule.getCommentsListData();
		}
		else if(tabNum==2){
			secretMessageList=inforLoadDataModule.getMergerSenderAndAccepterListData();
			olnySenderDirectMessageList=inforLoadDataModule.getDirectMessagesListData();
		}
    }
    
    /**
     * Has the module read the tab's cached data with the given context; the lists reach this
     * activity only at the next fillData.
     */
    private void loadMemoryData(int tabNum,Context context){
    	InformationLoadDataModule inforLoadDataModule=InformationLoadDataModule.getInstance();
    	if(tabNum==0){
			inforLoadDataModule.fillReferenceMeData(context);
		}
		else if(tabNum==1){
			inforLoadDataModule.fillCommentData(context);
		}
		else if(tabNum==2){
			inforLoadDataModule.fillDirecMessageData(context);
		}
    }
    
    /**
     * Passes the current lists to the module's refresh calls; the message tab passes the merged
     * secretMessageList, not the displayed list.
     */
    private void refresh(int tabNum,Context context){
    	InformationLoadDataModule inforLoadDataModule=InformationLoadDataModule.getInstance();
    	if(tabNum==0){
			inforLoadDataModule.refreshReferenceMe(referenceMeList,favID,context);
		}
		else if(tabNum==1){
			inforLoadDataModule.refreshComment(commentList,context);
		}
		else if(tabNum==2){
			inforLoadDataModule.refreshDirectMessage(secretMessageList,context);
		}
    }
    
	/**
	 * Same shape as refresh but for older entries; only the message tab's call takes a context.
	 */
	private void loadMore(int tabNum,Context context){
		InformationLoadDataModule inforLoadDataModule=InformationLoadDataModule.getInstance();
		if(tabNum==0){
			inforLoadDataModule.loadMoreReferenceMe(referenceMeList,favID);
		}
		else if(tabNum==1){
			inforLoadDataModule.loadMoreComment(commentList);
		}
		else if(tabNum==2){
			inforLoadDataModule.loadMoreDirectMessage(secretMessageList,context);
		}
	}
	
	private void centerInScreenToast(String content){
		CustomizeToast customizeToast =new CustomizeToast(MyWeiboInformation.this);
		customizeToast.centerInScreenToast(content);
	}
	
	public  void tabRefresh() {
			// Recomputes the unread labels, which may switch the tab, reloads the chosen tab
			// through RefreshTab, then scrolls the list.
			showUnreadOnUI();
			RefreshTab();
		inforList.setSelection(inforList.getTop());
	}
	
	protected void doActivitySettingChange(UpdateType updateType) {
		// On a theme change the header, footer and seek background are restyled; in every case
		// each adapter's Theme has getTheme() called and the current adapter is set again. Setting
		// the adapter makes the ListView drop its recycled rows, so every row is inflated again
		// and picks up the new theme and FontConfig sizes in getView.
		if (updateType == UpdateType.ALL
				|| updateType == UpdateType.THEME) {
			Theme theme = new Theme(this);			
			footerRelativeLayout.setBackgroundDrawable
			(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			footerTextView.setTextColor(theme.getColorFromIdentifier
					(R.string.Timeline_Time_color));
			headerRelativeLayout.setBackgroundDrawable
			(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
			headerTextView.setTextColor(theme.getColorFromIdentifier
					(R.string.Timeline_Time_color));
			// An argb of all zeros makes the seek bar's background fully transparent.
			seek.setBackgroundColor(Color.argb(0, 0, 0, 0));
					for(int i = 0 ; i < 3; i++) {
						switch(i) {
						case 0:myWeiboInforReferenceMeListAdapter.theme.getTheme();break;
						case 1:myWeiboInforCommentListAdapter.theme.getTheme() ;break;
						case 2: myWeiboInforSecretLetterListAdapter.theme.getTheme() ;break;
						}
					}
					switch (whichTabFlag) {
					case 0:
						inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
						
						break;
					case 1:
						inforList.setAdapter(myWeiboInforCommentListAdapter);
						break;
					case 2:
						inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
						break;
					}
		} else {
			// Other update types skip restyling the header, footer and seek bar but still rebuild
			// the rows.
			for(int i = 0 ; i < 3; i++) {
				switch(i) {
				case 0:
					myWeiboInforReferenceMeListAdapter.theme.getTheme();break;
				case 1:
					myWeiboInforCommentListAdapter.theme.getTheme();break;
				case 2:
					myWeiboInforSecretLetterListAdapter.theme.getTheme();break;
				}
			}
			switch (whichTabFlag) {
			case 0:
				inforList.setAdapter(myWeiboInforReferenceMeListAdapter);
				break;
			case 1:
				inforList.setAdapter(myWeiboInforCommentListAdapter);
				break;
			case 2:
				inforList.setAdapter(myWeiboInforSecretLetterListAdapter);
				break;
			}
		}
	}
	
	/**
	 * Stands in for URLSpan in direct messages. Being static it holds the context passed in, the
	 * application context, which is why onClick adds FLAG_ACTIVITY_NEW_TASK: starting an activity
	 * from a context outside an activity requires it.
	 */
	private static class MyURLSpan extends ClickableSpan {

	    private String mUrl;

	    private Context ctx;
	    
	    MyURLSpan(String url,Context ctx) {
	        mUrl = url;
	        this.ctx=ctx;
	    }

	    @Override
	    public void onClick(View widget) {
	    	// Tells directMessageItemClickEvent, which receives the same tap on the TextView, not
	    	// to open the message screen.
	    	flagSpannal=1;
	        Uri uri = Uri.parse(mUrl);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        ctx.startActivity(intent);
	        widget.setBackgroundColor(Color.parseColor("#00000000"));
	    }
	    
	    @Override
	    public void updateDrawState(TextPaint ds) {
	    	// Links are drawn in a fixed colour without underline.
	    	ds.setColor(Color.parseColor("#7990be"));
	        ds.setUnderlineText(false);
	    }
	}
	
	/**
	 * Puts emotion images over the known [name] tags in the builder and returns the same builder.
	 */
	public SpannableStringBuilder ShowWeiboContent(SpannableStringBuilder stringBuilder,String contentString){
	
		String strTemp;
				
		// Scans for '[' and pairs it with the nearest following ']'; the text itself is not
		// changed, only spans are added. Example: in "a[b[c]d" the '[' at index 1 pairs with the
		// ']' at 5, so "[b[c]" is looked up as one tag and scanning resumes after it.
		for(int i=0;i<stringBuilder.length();i++){
			
			if(stringBuilder.charAt(i)=='['){
				
				// An unmatched '[' runs the inner loop to the end without effect, and scanning
				// continues at the next character.
				for(int j=i+1;j<stringBuilder.length();j++){
					
					if(stringBuilder.charAt(j)==']'){
						
						CharSequence subCharSequence=stringBuilder.subSequence(i, j+1);
						
					    strTemp=subCharSequence.toString();
						
					    // Only tags found in EmotionUtil.emotionToDrawableMap() get an ImageSpan,
					    // bottom-aligned and sized to the drawable; others stay as plain text but
					    // are still skipped as a whole.
					    if(!EmotionUtil.emotionToDrawableMap().containsKey(strTemp)){
					    	
					    }
					    else{
					    	Drawable drawable = getResources().getDrawable(EmotionUtil.getDrawableFromEmontion(strTemp));
					    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						 	ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM); 
						 	stringBuilder.setSpan(span, i, j+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
					    }
					    // Jumping to j moves past the tag, so a '[' inside a checked tag never
					    // starts a new match.
					    i=j;
					    break;
					}
				}
			}
		}
		return stringBuilder;
	}
}
