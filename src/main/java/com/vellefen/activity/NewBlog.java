/*
 * Runs the compose screen for plain posts, comments, reposts, replies to comments, direct messages
 * and reopened drafts, choosing the mode from the intent extra "FeedBack" (3 when absent).
 * onCreate builds the views in initUI, loads the emoticon lists, and then lets checkFeedBack fill
 * the screen for the mode, which may load a picture into the shared ImageModule. Camera, gallery,
 * crop, rotation and mention screens report back through onActivityResult, which rewrites the
 * module's crop rectangle, rotation and 30x30 thumbnail. The send button starts AsyncClass, whose
 * background step calls WeiboOnlineManager and whose result step shows a toast, may finish and may
 * store a draft. Leaving through Back can offer to save the text and picture settings via
 * DraftDbAdapter.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.databases.DraftDbAdapter;
import com.vellefen.event.DraftListEvent;
import com.vellefen.event.DraftListEventManager;
import com.vellefen.module.ImageModule;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.view.DirectMessageLayout;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weibo4j.DirectMessage;
import weibo4j.User;

public class NewBlog extends SettingBaseActivity {
					
	/*定义变量*/
	public static final int REQUEST_GET_IMAGE = 0;
	/**
	 * Request codes for startActivityForResult, each matched by its own branch in
	 * onActivityResult: REQUEST_GET_IMAGE with the intent from GetImageFromSDCard,
	 * REQUEST_TAKE_PIC with the one from TakePic, REQUEST_CUT_IMAGE with NewWeiboCutImage and
	 * REQUEST_ROTATION_IMAGE with NewWeiboShowImage in mode 1.
	 */
	public static final int REQUEST_CUT_IMAGE = 10;
	public static final int REQUEST_TAKE_PIC = 4;
	public static final int CHANGEIMAGE = 1;
	public static final int REQUEST_ROTATION_IMAGE = 12;   
	public static final String KEY_FILE_NAME = "name";
	public static final String KEY_FILE_TYPE = "type";
	public static final String KEY_FILE_OVERWRITE = "overwrite";
	public static final String KEY_FILE_BITS = "bits";
	public static final String KEY_FILE_URL = "url";
	/**
	 * Ids for showDialog; onCreateDialog builds the matching AlertDialog the first time, and the
	 * platform reuses it on later showDialog calls with the same id.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DALOG_YES_MESSAGE = 2;
	private static final int DIALOG_YES_NO_MESSAGE_1 = 3;
	/**
	 * Preference file and key read by getImageQuality; the stored value is one of the three
	 * SP_SETTING_IMAGE_ strings below, and a missing value counts as the middle one.
	 */
	private static final String SP_SETTING_IMAGE = "sp_setting_image";//设置的相关属性
	private static final String SP_SETTING_IMAGE_VALUE = "sp_setting_image_value";//设置相关属性的名称
	private static final String SP_SETTING_IMAGE_M = "sp_setting_image_middle";
	private static final String SP_SETTING_IMAGE_L = "sp_setting_image_low";
	private static final String SP_SETTING_IMAGE_H = "sp_setting_image_high";
	/**
	 * Target width in pixels for an attached picture before upload, set by getImageQuality to
	 * 1600, 640 or 480. Being static, it keeps its last value when the stored preference matches
	 * none of the three strings; at 0 the send step computes a scale rate of 0 and skips scaling.
	 */
	private static int imageQuality = 0;
	/**
	 * Paired with editTextKeyListener and onKeyUp: a delete key-down while this is true removes
	 * one emoticon or character and clears the flag; the next key event on the field is consumed
	 * without action and sets it back. onCreate sets it true so the first delete is handled.
	 */
	public static boolean isFirstClick = false;		//是否第一次点击,是为了在表情列表中删除表情使用的，第一次点击时候一次删除一个字符
	/**
	 * Static listener that saveInDraft registers on a new DraftListEventManager and notifies
	 * through notifyAfterAddDraftListItem when a failed send from a reopened draft (mode 5) writes
	 * a new draft row.
	 */
	public static MyWeiboDraft.DraftListEventListener draftListEventListener = null;
	TextView amount,amount2,amountWords;
	Dialog dialog;
	private DirectMessageLayout rlBG;
	RelativeLayout topBackGroundLayout;
	
	/**
	 * Toolbar cells whose right padding is set to 1 whenever a thumbnail is shown and back to 10
	 * by ResetPanelAfterDeletePic.
	 */
	LinearLayout cameraLayout,pictureLayout,referseLayout,emotionLayout;
	ImageButton choiceSend;//选中是否发送给原作者
	ImageButton btnRetweet;//如果是转发微博的话,添加的选中原微博的按钮
	RelativeLayout sendMsgLayout;//发布信息的界面
	RelativeLayout sendPersonalLetter;//发送私信的界面
	ImageView sendMsgHover,goBackHover,imagePic;//发布和返回按钮的光圈
	TextView sendToAuthor,txtRetweet;
	String content;
	String screenName;
	public ImageModule mImageModule;
	String retweetStatusID;//转发微博的ID
	String retweetContent;
	String retweetUserID;
	/**
	 * Set only in mode 6 from the extras: comment is the replied comment's text prefixed with
	 * R.string.callBack, reposted when ifSend is on, and commentID names the comment the typed
	 * text answers.
	 */
	String comment;
	String commentID;
	Button sendMsg,goBack;
	String statusID;//发送给微博作者的ID
	String directMessageID;//私信的ID
	/**
	 * Screen mode read in initUI. checkFeedBack handles 0 (prefilled text with the system
	 * version), 1 (text and optional picture from extras "content" and "filePath"), 2 (text
	 * starting with @ and extra "screenName"), 3 (comment on status "sID"), 4 (repost of extra
	 * "Status"), 5 (reopened draft), 6 (reply to comment "commentID") and 7 (direct message to
	 * "directMessageID"). Modes 3, 4, 6 and 7 never store drafts.
	 */
	int feedBack;
	ImageButton firstImage,secondImage,thirdImage,forthImage,fifthImage;
	LinearLayout layoutImage;	
	TextView blogContent;
	EditText editContent;//编辑内容
	/**
	 * Checkbox states toggled by sendImageListener and sendSourceListener and read in
	 * doInBackground: ifSend adds a repost in modes 3 and 6 and a comment on the status in mode 4;
	 * ifSendResource adds a comment on the retweeted original in mode 4.
	 */
	boolean ifSend = false;	
	boolean ifSendResource = false;
	/**
	 * Row id of the draft being edited, parsed from the string extra "itemID" in mode 5;
	 * saveListener and saveInDraft update that row, while unSaveListener and a send with network
	 * delete it.
	 */
	int itemID;//本地草稿的ID
	boolean whetherRetweet = false;//判断是不是写一条回复转发微博
	DraftDbAdapter draftAdapter;
	RelativeLayout layoutSameTime;
	
	
	boolean isEdit = false;
	/**
	 * Limit checked by sendMsgListener and counted down by the TextWatcher; initUI sets 300 for
	 * mode 7 and 140 for every other mode.
	 */
	public int MAXTEXTLENGTH = 140;//最大输入限制长度
	boolean ifChange = false;

	WeiboOnlineManager weiboManager;
	
	//地理注释信息
	private LocationManager locationManager;
	/**
	 * Reset to 0 in onCreate and overwritten only when btnGetMyLocationListener finds a last known
	 * location, so without any fix the appended coordinates read 0.0,0.0.
	 */
	private float longitude;//经度
	private float latitude;//纬度
	/**
	 * Holds the one user picked on the mentions screen; it is cleared before each add so
	 * serRecentMentionsCreate receives a single-element list.
	 */
	private List<User> lstOfMentions = new ArrayList<User>();
	/**
	 * Request code for NewWeiboMentions, started by addAtListener and matched in onActivityResult.
	 */
	private int TO_MENTIONS = 1;
	  
	//加载界面需要的变量
	private EmotionsAdapter emotionsAdapter;	//表情列表适配器
	private GridView gdvEmotions;		//表情列表
	private RelativeLayout emotionsEdit = null;		//表情编辑控件
	private RelativeLayout upPart = null;		//表情编辑控件
	/**
	 * Parallel lists filled by LoadEmotions: one index gives an emoticon's name, file name and
	 * drawable, and a grid position indexes them in picture mode; lstOfTxtEmotions holds one text
	 * emoticon per line of the asset file.
	 */
	private List<String> emotionsNameList = new ArrayList<String>();
	private List<String> emotionsFilenameList = new ArrayList<String>();
	private List<Drawable> emotionsPic = new ArrayList<Drawable>();
	private List<String> lstOfTxtEmotions = new ArrayList<String>();
	/**
	 * Selects which list EmotionsAdapter shows; the two tab listeners switch it and then call
	 * notifyDataSetChanged so the grid rebinds.
	 */
	MEmotionTyep mEmotionTyep = MEmotionTyep.pic;
	
	public Button btnShowKB = null;//表情界面返回键
	public Button btnPicE = null;//表情界面图片表情按钮
	public Button btnTxtE = null;//表情界面文字表情按钮
	public Button btnDelE = null;//表情界面删除按钮
	
	//表情列表适配器
	class EmotionsAdapter extends BaseAdapter {
		/**
		 * The adapter serves whichever emoticon list mEmotionTyep selects; getItem and getItemId
		 * just echo the position, and each cell's view id is set to its position so
		 * emotionItemClick can index the same list.
		 */
		private Context mContext;
		private LayoutInflater mInflater;

		class EmotionViewHolder {
			TextView txtEmotionItem;
			ImageView picEmotionItem;
		}

		public EmotionsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		/**
		 * The size follows the active list, so switching mEmotionTyep and calling
		 * notifyDataSetChanged changes the cell count, for example from the picture names to the
		 * lines of txt_emotions.txt.
		 */
		@Override
		public int getCount() {
			return (mEmotionTyep==MEmotionTyep.pic)?emotionsNameList.size():lstOfTxtEmotions.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * A cell is inflated only when no view is offered for reuse, keeping both child views in
		 * an EmotionViewHolder tag; each bind then shows either the image child or the text child
		 * for the current mode.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmotionViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.emotions_item, null);
				holder = new EmotionViewHolder();
				holder.picEmotionItem = (ImageView) convertView
						.findViewById(R.id.pic_emotion);
				holder.txtEmotionItem = (TextView) convertView
						.findViewById(R.id.txt_emotion);
				// The background is chosen only at inflation, so a reused view keeps the
				// background picked for the position it was first inflated at; position 3 gets
				// emotion_bg2.
				if(position == 3){
					holder.txtEmotionItem.setBackgroundResource(R.drawable.emotion_bg2);
				}else{
					holder.txtEmotionItem.setBackgroundResource(R.drawable.emotion_bg);	
				}
				// The click listener is attached once per inflated view; the id set at the end of
				// the bind tells it which item the view currently stands for.
				convertView.setOnClickListener(emotionItemClick);
				convertView.setTag(holder);
			} else {
				holder = (EmotionViewHolder) convertView.getTag();
			}
			if (mEmotionTyep==MEmotionTyep.pic) {
				holder.txtEmotionItem.setVisibility(View.GONE);
				holder.picEmotionItem.setVisibility(View.VISIBLE);
				holder.picEmotionItem.setImageDrawable(emotionsPic.get(position));
			} else {
				holder.txtEmotionItem.setVisibility(View.VISIBLE);
				holder.picEmotionItem.setVisibility(View.GONE);
				holder.txtEmotionItem.setText(lstOfTxtEmotions.get(position));
			}
			// Reset on every bind because reused views move between positions; emotionItemClick
			// reads this id as the index into the active list.
			convertView .setId(position);
			return convertView;

		}
	}
	
    /**
     * Order matters: initUI sets the content view and feedBack, LoadEmotions needs gdvEmotions
     * from it, and checkFeedBack needs mImageModule and the emoticon names, since mode 5 rebuilds
     * emoticon images from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        isFirstClick  = true;
        // Requests that the soft keyboard be visible when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	initUI();
    	
		mImageModule = new ImageModule(NewBlog.this);
		
		LoadEmotions();
		
		//设置表情列表
		gdvEmotions.setAdapter(emotionsAdapter);
		
		checkFeedBack();
		
		// Modes 1 and 5 load a picture inside checkFeedBack, so the reset is skipped for them to
		// keep it; every other mode starts with a cleared module.
		if(feedBack!=5&&feedBack!=1){
			mImageModule.ResetImageModule();
		}
		getImageQuality();
		
		//获得加入地理注释信息
		try{
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
		}catch(Exception ee){
			ee.printStackTrace();
		}
		 longitude =0.00f;		//经度
		 latitude = 0.00f;     //纬度

		 super.onCreate(savedInstanceState);
	}

    /**
     * Only logs the bundle before and after the base class fills it; no text, picture or mode
     * state is added to it here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
    	Log.v("Track3", "newblog outState1="+outState);
    	super.onSaveInstanceState(outState);
    	Log.v("Track3", "newblog outState2="+outState);
    }
	 
	@Override
	protected void onResume(){		
		super.onResume();
	}
	
	
	
	//返回键的方法
	@Override
	public void onBackPressed(){
		// The back key goes through Back, which may show the draft dialog instead of closing.
		Back();
	}
	
    /**
     * Invoked on the receiving Activity when an intent result is received.
     * This method is called before {@link #onResume}.
     * @param requestCode The request code provided when this intent was sent
     * @param resultCode The result code provided by the other intent
     * @param data Any input data returned by the other intent (may be null)
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Camera result: a returned URI is loaded through it, and with no data at all the module's
    	// stored file path is loaded instead; a loaded bitmap then yields a 30x30 thumbnail for
    	// imagePic. Any exception is printed and the rest of the branch skipped.
    	if(requestCode==REQUEST_TAKE_PIC&& resultCode==RESULT_OK){   		
    		try{
    	    	if(data != null){
    	        	Uri u = data.getData();
    	        	if(u!=null)
    	        		mImageModule.GetSourceBitmapByFileUri(u, true,this);
    	    	}else{
    	    		mImageModule.GetSourceBitmapByFilePath(true);
    	    	}    	    	
        		if(mImageModule.mBitmapSource!=null){
	        		Bitmap bitmapZoom = mImageModule.ResizeBitmap(mImageModule.mBitmapSource, 30, 30);

	        		// Right padding 1 on the toolbar cells while a thumbnail is shown;
	        		// ResetPanelAfterDeletePic puts back 10.
	        		cameraLayout.setPadding(0, 0, 1, 0);
	        		pictureLayout.setPadding(0, 0, 1, 0);
	        		referseLayout.setPadding(0, 0, 1, 0);
	        		emotionLayout.setPadding(0, 0, 1, 0);
	        		
	        		imagePic.setVisibility(View.VISIBLE);	        		
	        		
	        		// The previous thumbnail is destroyed and replaced only when the new one
	        		// exists and is not recycled.
	        		if(bitmapZoom!=null&&!bitmapZoom.isRecycled()){
	        			imagePic.setImageBitmap(bitmapZoom);
						ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
	        			mImageModule.mBitmapZoom = bitmapZoom;
	        		}
					if(!mImageModule.mBitmapSource.equals(mImageModule.mBitmapZoom)){			//只有原位图没有被预览图引用时才释放
						ImageModule.destroyBitmap(mImageModule.mBitmapSource);
					}
					imagePic.setOnClickListener(showImage);	   
					
    				String strTemp = editContent.getText().toString();    						    	    		    	    		   
		    	    // Blank or whitespace-only text is replaced by R.string.sharePic with the
		    	    // cursor at its end; typed text is left alone.
		    	    if(strTemp.trim().length() == 0)
		    	    {
						String shareStr = getString(R.string.sharePic);    		
						editContent.setText(shareStr);
		        		Editable editable = editContent.getText();
		        		Selection.setSelection(editable, editable.length());
		    	    }
    			}
    	    }catch(Exception e){
    	    	e.printStackTrace();
    	    }
		}else if(requestCode==REQUEST_GET_IMAGE && resultCode==RESULT_OK){
			 // Gallery result: the module is reset first, so the crop, rotation and thumbnail of
			 // an earlier picture are dropped before the new URI is loaded.
			 mImageModule.ResetImageModule();
			 android.net.Uri imageUri = data.getData();			 
			 mImageModule.GetSourceBitmapByFileUri(imageUri, true,this);
			  
			 if(mImageModule.mBitmapSource!=null){
				 Bitmap bitmapZoom = mImageModule.ResizeBitmap(mImageModule.mBitmapSource, 30, 30);    

				 imagePic.setVisibility(View.VISIBLE);
				 if(bitmapZoom!=null&&!bitmapZoom.isRecycled()){
					 imagePic.setImageBitmap(bitmapZoom);
					 ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
					 mImageModule.mBitmapZoom = bitmapZoom;
				 }
				 if(!mImageModule.mBitmapSource.equals(mImageModule.mBitmapZoom)){		//只有原位图没有被预览图引用时才释放
					 ImageModule.destroyBitmap(mImageModule.mBitmapSource);
				 }
				 
				 imagePic.setOnClickListener(showImage);	   
					 
			   	 cameraLayout.setPadding(0, 0, 1, 0);
			   	 pictureLayout.setPadding(0, 0, 1, 0);			   	
			   	 referseLayout.setPadding(0, 0, 1, 0);
			   	 emotionLayout.setPadding(0, 0, 1, 0);
			   	 		
			   	 String thisContent = editContent.getText().toString();
			   	 if(thisContent.trim().length() == 0){
			 		editContent.setText(R.string.sharePic);
			   	 }
			   	
			   	Editable editable = editContent.getText();
		        Selection.setSelection(editable, editable.length());
		        
		        // The same text size and padding that modes 1 and 2 set in checkFeedBack.
		        editContent.setTextSize(15);
				editContent.setPadding(7, 3, 0, 0);
			 }
		 }
		// Crop result: the source is reloaded from the file path, and the returned rectangle is
		// mapped and cut out with the current rotation applied. Any result code except
		// RESULT_CANCELED is accepted; without extras the branch stops right after the reload.
		if(requestCode == REQUEST_CUT_IMAGE && resultCode != RESULT_CANCELED){
			mImageModule.GetBitmapByFilePath(true);
			Bundle extras = data.getExtras();//从裁剪图片界面传回来的数据
			if(extras == null) return; 
			
			float sX = extras.getFloat("ImageCutStartX");
			float sY = extras.getFloat("ImageCutStartY");
			float w = extras.getFloat("ImageCutWidth");
			float h = extras.getFloat("ImageCutHeight");
			// The cut screen returns a rectangle drawn on the rotated picture. Each case maps it
			// back onto the bitmap just reloaded from mFilePath, which the matrix below rotates
			// again. For 90 degrees the axes swap: with a source 300 high and sX=50, sY=20, w=100,
			// h=80, the stored start is (20, 150) and the size is 80x100. Other angles leave the
			// previous rectangle as it was.
			switch(mImageModule.mRotationRate){
				case 0:
				case 360:
					mImageModule.mStartX = sX;
					mImageModule.mStartY = sY;
					mImageModule.mWidth = w;
					mImageModule.mHeight = h;
					break;
				case 90:
					mImageModule.mStartX = sY;
					mImageModule.mStartY = (int)(mImageModule.mBitmapSource.getHeight()-sX-w);
					mImageModule.mWidth = h;
					mImageModule.mHeight = w;
					break;
				case 180:
					mImageModule.mStartX = (int)(mImageModule.mBitmapSource.getWidth()-sX-w);
					mImageModule.mStartY = (int)(mImageModule.mBitmapSource.getHeight()-sY-h);
					mImageModule.mWidth = w;
					mImageModule.mHeight = h;
					break;
				case 270:
					mImageModule.mStartX = (int)(mImageModule.mBitmapSource.getWidth()-sY-h);
					mImageModule.mStartY = (int)sX;
					mImageModule.mWidth = h;
					mImageModule.mHeight = w;
					break;
				default:
					break;
			}
			// The rotation is applied while cutting, so the stored rectangle stays in the
			// coordinates of the unrotated file bitmap.
			Matrix matrix = new Matrix();
			if(mImageModule.mRotationRate!=0)
				matrix.postRotate(mImageModule.mRotationRate);
			Bitmap bitmapTemp = Bitmap.createBitmap(mImageModule.mBitmapSource,(int)mImageModule.mStartX,(int)mImageModule.mStartY,(int)mImageModule.mWidth,(int)mImageModule.mHeight,matrix,false);

			// createBitmap can return its input, so the source is destroyed only when a different
			// bitmap came back; the same check keeps bitmapTemp alive when ResizeBitmap returns it
			// unchanged.
			if(!mImageModule.mBitmapSource.equals(bitmapTemp)){
				ImageModule.destroyBitmap(mImageModule.mBitmapSource);
			}
			Bitmap bitmapZoom = mImageModule.ResizeBitmap(bitmapTemp, 30, 30);
			if(!bitmapTemp.equals(bitmapZoom)){
				ImageModule.destroyBitmap(bitmapTemp);
			}
			
			// Marks the picture as cut, so sending, saving, showing and rotating use mStartX,
			// mStartY, mWidth and mHeight instead of the whole image.
			mImageModule.mIsBitmapChanged = true;
			if(bitmapZoom!=null){
				imagePic.setImageBitmap(bitmapZoom);	
				if(!bitmapZoom.equals(mImageModule.mBitmapZoom)){
					ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
				}
				mImageModule.mBitmapZoom = bitmapZoom;
			}			
		}
		if(requestCode == TO_MENTIONS){//从微薄提到过的人和微薄关注过的人发送过来的ID和姓名
			String RETURNDATA = "RETURNDATA";
			String RETURNDATANAME = "RETURNDATANAME";
			// The picked user arrives as a User under "RETURNDATA" or, failing that, as a plain
			// name under "RETURNDATANAME"; either way the name and a space go to the end of the
			// text, so they follow the '@' inserted by addAtListener only when the cursor was at
			// the end.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				User userTemp = (User)bundle.get(RETURNDATA);
				String tempUserName = bundle.getString(RETURNDATANAME);
				
				if(userTemp != null){
					String str1 = userTemp.getScreenName();
					String str2 = "";
    				Editable edit = editContent.getText();
    				if(edit != null)
    					str2 = edit.toString();
    				str2 = str2+str1;
    				str2 = str2+" ";
    				editContent.setText(str2);	
    				Editable editable = editContent.getText();
    		        Selection.setSelection(editable, editable.length());//把光标移至文本的结尾
			        
			        // Cleared first so serRecentMentionsCreate receives a list holding only this
			        // user.
			        lstOfMentions.clear();
			        lstOfMentions.add(0,userTemp);
                    if(lstOfMentions !=null && lstOfMentions.size() > 0){
                    	WeiboSerializationManeger weiboSm = new WeiboSerializationManeger(getApplicationContext());
                    	weiboSm.serRecentMentionsCreate(lstOfMentions);
                    }
				}else if(tempUserName != null){
					String str2 = "";
    				Editable edit = editContent.getText();
    				if(edit != null)
    					str2 = edit.toString();
    				str2 = str2+tempUserName;
    				str2 = str2+" ";
    				editContent.setText(str2);
    				Editable editable = editContent.getText();
    		        Selection.setSelection(editable, editable.length());//把光标移至文本的结尾
				}
			}
		}
		
		// Rotation result: the source is reloaded from the file, the angle is normalized, an
		// existing crop rectangle is moved into rotated coordinates, and the rotated, cut bitmap
		// is reduced to the thumbnail.
		if(requestCode == REQUEST_ROTATION_IMAGE && resultCode == RESULT_OK){
			mImageModule.GetBitmapByFilePath(true);

			int rotationRate = 0;//旋转角度
			Bundle extras = data.getExtras();
			if(extras != null){
				rotationRate = extras.getInt("RotationRate");
			}
			
			// Brings the angle into 0 to 359, so -90 becomes 270 and 450 becomes 90, and the
			// switch and RotateBitmap see one of the handled angles.
			while(rotationRate<0)
				rotationRate+=360;
			rotationRate %= 360;
			
			Log.v("Track3", "rotationRate="+rotationRate);

			// Starts from the stored rectangle, which stays unchanged when there is no crop or the
			// angle is 0.
			int newX=0,newY=0,newW=0,newH=0;
			newX = (int)mImageModule.mStartX;
			newY = (int)mImageModule.mStartY;
			newW = (int)mImageModule.mWidth;
			newH = (int)mImageModule.mHeight;
			
			if(mImageModule.mIsBitmapChanged&&rotationRate!=0){			//裁剪过且有旋转时才换算裁剪区域
				switch(rotationRate){
					// For 90 degrees a point (x, y) lands at (height - y, x). With a source 300
					// high, start (50, 20) and size 100x80, the new start is (300 - 20 - 80, 50) =
					// (200, 50) and the size 80 wide by 100 high.
					case 90:
						newX = (int)(mImageModule.mBitmapSource.getHeight() - mImageModule.mStartY - mImageModule.mHeight);
						newY = (int)mImageModule.mStartX;
					
						newH = (int)mImageModule.mWidth;
						newW = (int)mImageModule.mHeight;
						break;
					case 180:
						newX = (int)(mImageModule.mBitmapSource.getWidth() - mImageModule.mStartX - mImageModule.mWidth);
						newY = (int)(mImageModule.mBitmapSource.getHeight() - mImageModule.mStartY - mImageModule.mHeight);
						
						newW = (int)mImageModule.mWidth;
						newH = (int)mImageModule.mHeight;
						break;
					case 270:
						newX = (int)mImageModule.mStartY;
						newY = (int)(mImageModule.mBitmapSource.getWidth() - mImageModule.mStartX - mImageModule.mWidth);
						
						newH = (int)mImageModule.mWidth;
						newW = (int)mImageModule.mHeight;
						break;
					default:
						break;
				}
			}
			
			
			// The angle is stored so later saves, sends and the viewer reuse it; 0 clears
			// mIsBitmapRotated.
			mImageModule.mRotationRate = rotationRate;
			Bitmap mBitmapSource = mImageModule.mBitmapSource;
			
			if(rotationRate == 0)
				mImageModule.mIsBitmapRotated = false;
			else{
				
				mImageModule.mIsBitmapRotated = true;	
				// The whole source is rotated first, replacing and destroying the unrotated
				// bitmap, and only then cut with the converted rectangle.
				Bitmap bitmapTemp = mImageModule.RotateBitmap(mImageModule.mBitmapSource, rotationRate);
				ImageModule.destroyBitmap(mImageModule.mBitmapSource);
				mImageModule.mBitmapSource  = bitmapTemp;
			}
			if(mImageModule.mIsBitmapChanged){
				Bitmap bitmapTemp = mImageModule.CutBitmap(mImageModule.mBitmapSource, newX, newY, newW,newH);
				if(bitmapTemp!=null&&!bitmapTemp.equals(mImageModule.mBitmapSource)){
					ImageModule.destroyBitmap(mImageModule.mBitmapSource);
				}
				mImageModule.mBitmapSource = bitmapTemp;
			}
		    

			Bitmap bitmapZoom = mImageModule.ResizeBitmap(mImageModule.mBitmapSource, 30, 30);
			if(bitmapZoom!=null&&!bitmapZoom.isRecycled()){
				imagePic.setImageBitmap(bitmapZoom);
				if(!bitmapZoom.equals(mImageModule.mBitmapZoom)){
					ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
					mImageModule.mBitmapZoom = bitmapZoom;
				}
			}
			
			// The full-size bitmap is released once the thumbnail exists, unless both are the same
			// object.
			if(!mImageModule.mBitmapSource.equals(mImageModule.mBitmapZoom)){
				ImageModule.destroyBitmap(mImageModule.mBitmapSource);
			}
			
			// Sets the preview again from mBitmapZoom, which is still the old thumbnail when the
			// new one was unusable or equal to it.
			if(!mImageModule.mBitmapZoom.isRecycled()){
				imagePic.setImageBitmap(mImageModule.mBitmapZoom);
			}
			
		}
	}
	
    //创建一些对话框
    @Override
	protected Dialog onCreateDialog(int id){
        Dialog dialog;
        switch(id){
        // Shown by secondClickListener when a picture is already attached: OK opens the gallery
        // for REQUEST_GET_IMAGE, whose handler resets the module before loading, and Cancel keeps
        // the current picture.
        case DIALOG_YES_NO_MESSAGE:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.replace_pic_or_no)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    	
                    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                    	startActivityForResult(mImageModule.GetImageFromSDCard(), REQUEST_GET_IMAGE);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
                    @SuppressWarnings({"UnusedParameters"})
					@Override
					public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                })
                .create();
        break;
        // A title and an OK button that only closes the dialog.
        case DALOG_YES_MESSAGE:
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.fallOccur)
            .setPositiveButton(R.string.alert_dialog_ok_english, new DialogInterface.OnClickListener(){
                @SuppressWarnings({"UnusedParameters"})
				@Override
				public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
        	break;
        // Camera version of the replace prompt, shown by takePicListener when a picture exists; OK
        // starts the intent from TakePic for REQUEST_TAKE_PIC.
        case DIALOG_YES_NO_MESSAGE_1:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.replace_pic_or_no)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener(){
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                    	startActivityForResult(mImageModule.TakePic(), REQUEST_TAKE_PIC);

                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener(){
                    @SuppressWarnings({"UnusedParameters"})
					@Override
					public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                })
                .create();        	
            break;
        // Unknown ids give null, so showDialog shows nothing for them.
        default:
            dialog = null;
        }
        return dialog;
    }
	
	
	//帮助检测是由哪里进来的新微薄编辑界面
	public void checkFeedBack(){
		// Applies theme colours to the title, preview line and the two checkbox rows, then sets
		// the visible panels, prefilled text and picture for the mode in feedBack; values outside
		// 0 to 7 keep the layout as inflated. Data comes from the launching intent's extras.
		Theme theme = new Theme(NewBlog.this);
		
		TextView txt = (TextView)findViewById(R.id.title);
		txt.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
		txt.setShadowLayer(0.3f,0f,1f,theme.getColorFromIdentifier(R.string.Mask_Title_shaow));
		blogContent = (TextView)findViewById(R.id.blogContent);//原微博作者和主要内容
		
		ImageButton sendToAuthorImg = (ImageButton)findViewById(R.id.sendToAuthorImg);
		sendToAuthor = (TextView)findViewById(R.id.sendToAuthorTxt);
		ImageButton sendToRetweet = (ImageButton)findViewById(R.id.sendToRetweet);
		txtRetweet = (TextView)findViewById(R.id.sendToRetweetTxt);
		
		blogContent.setTextColor(theme.getColorFromIdentifier(R.string.Compose_Original_color));
		sendToAuthor.setTextColor(theme.getColorFromIdentifier(R.string.Compose_Option_color));
		txtRetweet.setTextColor(theme.getColorFromIdentifier(R.string.Compose_Option_color));
		
		sendToAuthorImg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_check_button_1));
		sendToRetweet.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_check_button_1));
		
		// With R.string.feedBack as F, R.string.android_system_version as L and release "4.0", the
		// field reads "@F#L4.0#" with the cursor at the end.
		if(feedBack == 0){					//如果是反馈的话
			editContent.setPadding(8, 3, 5, 0);//根据文本框的位置改变editContent的位置
			String tempString = getString(R.string.feedBack);
			String release = Build.VERSION.RELEASE;
			tempString = "@"+tempString+"#"+getString(R.string.android_system_version)+release+"#"; 
			editContent.setText(tempString);
			int selectionEnd = editContent.getText().toString().length();
			editContent.setSelection(selectionEnd); //把光标移至文本的结尾  
			sendMsgLayout.setVisibility(View.GONE);
			sendPersonalLetter.setVisibility(View.GONE);
			layoutImage.setVisibility(View.VISIBLE);
		} else if(feedBack == 1){
			// A picture is used only when the "filePath" extra is non-blank and its bitmap loads;
			// then the thumbnail is built and mhasPic set, so send and draft code include the
			// file.
			String contentStr = null;	
			mImageModule.ResetImageModule();
			mImageModule.mFilePath = getIntent().getStringExtra("filePath");
			if(mImageModule.mFilePath!=null&&!mImageModule.mFilePath.trim().equals("")){
				mImageModule.GetSourceBitmapByFilePath(true);
				if(mImageModule.mBitmapSource!=null){					
					contentStr = getIntent().getStringExtra("content");
					mImageModule.mBitmapZoom = mImageModule.ResizeBitmap(mImageModule.mBitmapSource, 30, 30);//生成预览图
					mImageModule.mhasPic = true;

	    			cameraLayout.setPadding(0, 0, 1, 0);
	    	   		pictureLayout.setPadding(0, 0, 1, 0);			   	
	    	   		referseLayout.setPadding(0, 0, 1, 0);
	    	   		emotionLayout.setPadding(0, 0, 1, 0);
					imagePic.setVisibility(View.VISIBLE);
					if(mImageModule.mBitmapZoom!=null&&!mImageModule.mBitmapZoom.isRecycled())
						imagePic.setImageBitmap(mImageModule.mBitmapZoom);								
					imagePic.setOnClickListener(showImage);
				}
			}else{
				
				contentStr = getIntent().getStringExtra("content");
				mImageModule.ResetImageModule();
			}
			
			// The "content" extra is read on every path, so the text appears even when the picture
			// failed to load; a null extra leaves the field empty.
			if(contentStr == null)
				contentStr = getIntent().getStringExtra("content");
			if(contentStr!=null){
				editContent.setText(contentStr);
				editContent.setSelection(contentStr.length());
			}
			
			editContent.setTextSize(15);
			editContent.setPadding(7, 3, 0, 0);
			
			sendPersonalLetter.setVisibility(View.GONE);
			sendMsgLayout.setVisibility(View.GONE);
			layoutImage.setVisibility(View.VISIBLE);
		}else if(feedBack == 2){
			// A null "screenName" becomes "***", giving "@*** "; the cursor goes after the
			// trailing space and both option panels are hidden.
			Bundle bundle = getIntent().getExtras();
			screenName = bundle.getString("screenName");
			if(screenName == null)
				screenName = "***";
			String atString = "@"+screenName+" ";
			editContent.setText(atString);
			editContent.setSelection(atString.length()); //把光标移至文本的结尾  
			sendPersonalLetter.setVisibility(View.GONE);	
			layoutSameTime.setVisibility(View.GONE);
			blogContent.setVisibility(View.GONE);	
			sendMsgLayout.setVisibility(View.GONE);
			layoutImage.setVisibility(View.VISIBLE);
			editContent.setTextSize(15);
			editContent.setPadding(7, 3, 0, 0);
		}else if(feedBack == 3){//回复微薄						
			// Comment on status "sID": picture tools are hidden, the first checkbox (ifSend) adds
			// a repost, and the retweet checkbox is hidden.
			layoutImage.setVisibility(View.GONE);
			sendPersonalLetter.setVisibility(View.GONE);
			choiceSend = (ImageButton) findViewById(R.id.sendToAuthorImg);
			sendToAuthor.setText(R.string.replyMyWeibo);
			blogContent.setText(R.string.callBack);
			choiceSend.setOnClickListener(sendImageListener);//选中是否转发给原作者
			
			txt.setText(R.string.replyWeibo);
			
			btnRetweet = (ImageButton) findViewById(R.id.sendToRetweet);
			btnRetweet.setOnClickListener(sendSourceListener);
			btnRetweet.setVisibility(View.GONE);
			txtRetweet.setVisibility(View.GONE);
			
			Bundle bundle = getIntent().getExtras();
			content = bundle.getString("content");
			screenName = bundle.getString("screenName");
			statusID = bundle.getString("sID");
			
			if(content == null)
				content = "***************";			
			if(screenName == null)
				screenName = "***";	
			
			// screenName takes the label text just set from R.string.replyMyWeibo, and the preview
			// becomes R.string.callBack followed by the "content" extra.
			screenName = sendToAuthor.getText().toString();
			content = blogContent.getText().toString()+content;
			
			// Preview cut to 30 characters plus "...": a 45-character string shows its first 30
			// characters and then "...", 33 in all.
			if(content.length() > 30){
				content = content.substring(0,30);
				content = content+"...";
			}
			sendToAuthor.setText(screenName);
			blogContent.setText(content);
			
			android.widget.RelativeLayout.LayoutParams listParams = 
				(RelativeLayout.LayoutParams)sendMsgLayout.getLayoutParams();
			// The options panel becomes 130 pixels high for a single checkbox row, and the counter
			// is padded by 50; mode 4 with two rows keeps the inflated height and pads by 125.
			listParams.height = 130;					
			sendMsgLayout.setLayoutParams(listParams);
			
			amount.setPadding(0, 0, 0, 50);					
		}else if(feedBack == 6){			
			// Reply to comment "commentID" on status "sID": the preview shows R.string.callBack
			// plus the "comment" extra, and the field is prefilled with R.string.callBack1, " @",
			// the screen name and ":", with the cursor after it.
			layoutImage.setVisibility(View.GONE);
			sendPersonalLetter.setVisibility(View.GONE);
			choiceSend = (ImageButton) findViewById(R.id.sendToAuthorImg);
			sendToAuthor.setText(R.string.replyMyWeibo);
			blogContent.setText(R.string.callBack);
			
			btnRetweet = (ImageButton) findViewById(R.id.sendToRetweet);
			btnRetweet.setOnClickListener(sendSourceListener);
			btnRetweet.setVisibility(View.GONE);
			txtRetweet.setVisibility(View.GONE);
			
			choiceSend.setOnClickListener(sendImageListener);//是否转发给原作者
			
			txt.setText(R.string.replyWeibo);				
			
			Bundle bundle = getIntent().getExtras();
			screenName = bundle.getString("screenName");
			statusID = bundle.getString("sID");
			
			comment = bundle.getString("comment");
			commentID = bundle.getString("commentID");
			comment = getResources().getString(R.string.callBack) + comment;
			content = " @";
			content += screenName;
			content += ":";
			if(content == null)
				content = "***************";			
			if(screenName == null)
				screenName = "***";
			
			String screenShow = sendToAuthor.getText().toString();
			content = getResources().getString(R.string.callBack1) + content;
			sendToAuthor.setText(screenShow);
			blogContent.setText(comment);
			editContent.setText(content);//默认为@原作者
			editContent.setSelection(content.length()); //把光标移至文本的结尾 
			android.widget.RelativeLayout.LayoutParams listParams = 
				(RelativeLayout.LayoutParams)sendMsgLayout.getLayoutParams();
			listParams.height = 130;					
			sendMsgLayout.setLayoutParams(listParams);
			
			amount.setPadding(0, 0, 0, 50);
			
		}else if(feedBack == 4){//其他微薄转发情况				
			// Send is enabled even with an empty field because doInBackground substitutes
			// R.string.otherBlog for empty text in this mode, and the TextWatcher keeps it
			// enabled.
			sendMsg.setEnabled(true);
			layoutImage.setVisibility(View.GONE);
			sendPersonalLetter.setVisibility(View.GONE);
			choiceSend = (ImageButton) findViewById(R.id.sendToAuthorImg);
			sendToAuthor.setText(R.string.sendFeedBackTo);
			blogContent.setText(R.string.weiboContent);
			choiceSend.setOnClickListener(sendImageListener);//是否转发给原作者
					
			btnRetweet = (ImageButton) findViewById(R.id.sendToRetweet);
			btnRetweet.setOnClickListener(sendSourceListener);//转发给原微薄
			txt.setText(R.string.otherBlog);				
			
			Bundle bundle = getIntent().getExtras();
			// The "Status" extra has to be present; its user, text and id fill screenName, content
			// and statusID.
			weibo4j.Status status = (weibo4j.Status)bundle.get("Status");
			
			User user = status.getUser();
			screenName = user.getScreenName();
			content = status.getText();
			statusID = String.valueOf(status.getId());
			
			String sendSameTime = getApplication().getApplicationContext().getString(R.string.sendSameTime);
			String resourceContent = getApplicationContext().getString(R.string.resourceContent);
			
			// For a status that is itself a repost, the original's id, text and author are kept,
			// the preview shows the original text, and the field gets "//@name:text" of the status
			// being reposted with the cursor at the start, so new text goes before it.
			if(status.getRetweet_status()!=null){
				weibo4j.Status retweet = status.getRetweet_status();
				retweetStatusID = String.valueOf(retweet.getId());
				retweetContent = retweet.getText();
				User retweetUser = retweet.getUser();
				String retweetScreenName = retweetUser.getScreenName();					
				 				
				// When the same user id wrote both the status and the original, the second
				// checkbox is hidden and the panel shrinks like the single-row modes; otherwise it
				// is labelled with the original author.
				if(user.getId() == retweetUser.getId()){
					txtRetweet.setVisibility(View.GONE);
					btnRetweet.setVisibility(View.GONE);
						
						android.widget.RelativeLayout.LayoutParams listParams = 
							(RelativeLayout.LayoutParams)sendMsgLayout.getLayoutParams();
						listParams.height = 130;					
						sendMsgLayout.setLayoutParams(listParams);
						amount.setPadding(0, 0, 0, 50);
					}else{
						txtRetweet.setText(sendSameTime+retweetScreenName);
						amount.setPadding(0, 0, 0, 125);
					}
					retweetUserID = String.valueOf(retweetUser.getId());
					whetherRetweet = true;
					
					String handleContent = resourceContent+retweetContent;
					if(handleContent.length() > 30){
						handleContent = handleContent.substring(0,30);
						handleContent += "...";
					}
					blogContent.setText(handleContent);
				editContent.requestFocus();
					String tempString = "//@"+screenName+":"+content;
					editContent.setText(tempString);
					editContent.setSelection(0); //把光标移至文本的开头
					sendToAuthor.setText(sendSameTime+screenName);
				}else{				
					
					// A status that is not a repost: no second checkbox, and the preview shows the
					// status's own text cut to 30 characters.
					btnRetweet.setVisibility(View.GONE);
					txtRetweet.setVisibility(View.GONE);
					sendToAuthor.setText(sendSameTime+screenName);
					String handleContent = resourceContent+content;
					if(handleContent.length() > 30){
						handleContent = handleContent.substring(0,30);
						handleContent += "...";
					}
					blogContent.setText(handleContent);
					android.widget.RelativeLayout.LayoutParams listParams = 
						(RelativeLayout.LayoutParams)sendMsgLayout.getLayoutParams();
					listParams.height = 130;					
					sendMsgLayout.setLayoutParams(listParams);
					amount.setPadding(0, 0, 0, 50);
			}
			
			if(content == null){
				content = "";
			}
			if(screenName == null){
				screenName = "";
			}
		}else if(feedBack == 5){
			// Reopened draft: the text goes through ShowContentFromDraft to restore emoticon
			// images, and the picture is rebuilt from the stored path, rotation and crop keys
			// below.
			String IS_IMAGE_CUT = "isImageCut";						//是否剪裁了
			String IMAGE_SX = "startX";		//起始x坐标
			String IMAGE_SY = "startY";		//起始y坐标
			String IMAGE_W = "width";			//宽
			String IMAGE_H = "height";			//高
			String FILE_PATH = "filePath";
			String IS_IMAGE_ROTATE = "isImageRotated";
			String ROTATATION_RATE = "rotationRate";

			sendPersonalLetter.setVisibility(View.GONE);
			sendMsgLayout.setVisibility(View.GONE);
			layoutImage.setVisibility(View.VISIBLE);
			Bundle bundle = getIntent().getExtras();
			String contentTemp = bundle.getString("content");
			ShowContentFromDraft(contentTemp);
			
			String id = bundle.getString("itemID");
			mImageModule.ResetImageModule();
			mImageModule.mFilePath = bundle.getString(FILE_PATH);//取数据库中的信息
			boolean isCut = bundle.getBoolean(IS_IMAGE_CUT);
			boolean isRotated = bundle.getBoolean(IS_IMAGE_ROTATE);
			
			// A picture is used only if the stored path is non-blank and GetSourceBitmapByFilePath
			// reports success; otherwise the draft opens as text only.
			if(mImageModule.mFilePath!=null&&!mImageModule.mFilePath.trim().equals("")&&mImageModule.mFilePath.length()>0
					&&mImageModule.GetSourceBitmapByFilePath(true)){	
				mImageModule.mhasPic = true;
				
				Matrix matrix = new Matrix();
				if(isRotated){
					mImageModule.mIsBitmapRotated = isRotated;
					mImageModule.mRotationRate = bundle.getInt(ROTATATION_RATE);
					if(mImageModule.mRotationRate!=0)
						matrix.postRotate(mImageModule.mRotationRate);
				}
				// Without a stored crop the rectangle covers the whole bitmap, for example 0, 0,
				// 800x600 for an 800x600 source, so the createBitmap below only rotates.
				if(isCut){
					mImageModule.mIsBitmapChanged = isCut;
					//获取储存的剪裁参数
					mImageModule.mStartX = bundle.getFloat(IMAGE_SX);
					mImageModule.mStartY = bundle.getFloat(IMAGE_SY);
					mImageModule.mWidth = bundle.getFloat(IMAGE_W);
					mImageModule.mHeight = bundle.getFloat(IMAGE_H);
				}else{
					mImageModule.mStartX = 0;
					mImageModule.mStartY = 0;
					mImageModule.mWidth = mImageModule.mBitmapSource.getWidth();
					mImageModule.mHeight = mImageModule.mBitmapSource.getHeight();
				}
				
				// Crop coordinates are in the unrotated bitmap and the rotation is applied while
				// cutting, the same convention as the crop result handler.
				Bitmap bitmapTemp =Bitmap.createBitmap(mImageModule.mBitmapSource,(int)mImageModule.mStartX,(int)mImageModule.mStartY,(int)mImageModule.mWidth,(int)mImageModule.mHeight,matrix,false);
				if(bitmapTemp!=null&&!bitmapTemp.equals(mImageModule.mBitmapSource)){
					ImageModule.destroyBitmap(mImageModule.mBitmapSource);
					mImageModule.mBitmapSource = bitmapTemp;
				}
				if(mImageModule.mBitmapSource!=null)
					mImageModule.mBitmapZoom = mImageModule.ResizeBitmap(mImageModule.mBitmapSource, 30, 30);
				
				if(mImageModule.mBitmapZoom!=null&&!mImageModule.mBitmapZoom.isRecycled()){
					cameraLayout.setPadding(0, 0, 1, 0);
			   		pictureLayout.setPadding(0, 0, 1, 0);			   	
			   		referseLayout.setPadding(0, 0, 1, 0);
			   		emotionLayout.setPadding(0, 0, 1, 0);
					imagePic.setVisibility(View.VISIBLE);
					
					if(!mImageModule.mBitmapZoom.isRecycled())
						imagePic.setImageBitmap(mImageModule.mBitmapZoom);
					imagePic.setOnClickListener(showImage);
				}else
					imagePic.setVisibility(View.GONE);
			}			

			// Expects "itemID" to be a decimal string; Integer.parseInt throws
			// NumberFormatException for null or non-numeric text.
			itemID = Integer.parseInt(id);//id传递过来的为字串,所以要转换一下
		}
		else if(feedBack == 7){		//私信回复
			// Direct message: only the personal-letter panel is shown, the remaining-count view is
			// made invisible, and the title reads R.string.send_to, a space and the name ("***"
			// when absent); initUI already set the 300 limit.
			sendMsgLayout.setVisibility(View.GONE);
			layoutImage.setVisibility(View.GONE);
			sendPersonalLetter.setVisibility(View.VISIBLE);
			amount.setVisibility(View.INVISIBLE);
			Bundle bundle = getIntent().getExtras();
			directMessageID = bundle.getString("directMessageID");
			screenName = bundle.getString("screenName");
			if(screenName==null)
				screenName ="***";
			txt.setText(getString(R.string.send_to)+" "+screenName);
			editContent.setPadding(10, 3, 5, 0);
			amount.setPadding(0, 0, 0, 45);
		}
		
	}
	
	/**
	 * 功能：                 把取得的字串转换成包含表情的字串
	 */
	public void ShowContentFromDraft(String content){
		// Appends content to the current text, turning each "[name]" whose name is in
		// emotionsNameList into an ImageSpan over those characters; unknown bracket pairs stay
		// plain text, and an unclosed '[' is appended with the rest unchanged. Example "hi[a]x[b"
		// with a known: "hi", the image "[a]", "x", then "[b" as text.
		Editable editable = editContent.getText();
		for(int i=0; i<content.length(); i++){
			// At a '[' the nearest ']' is searched and i jumps to it so the loop resumes after the
			// pair. A nested "[[a]" takes "[a" as the name, finds no match and appends "[[a]" as
			// text.
			if(content.charAt(i)== '['){
				boolean flag = false;
				int j = i+1;
				for(;j<content.length();j++){
					if(content.charAt(j)==']'){
						String strTemp = content.substring(i+1, j);
						int indexTemp = emotionsNameList.indexOf(strTemp);
						strTemp = "["+strTemp+"]";
						if(indexTemp!=-1){
							SpannableString emotion = new SpannableString(strTemp);
							Drawable drawable = (Drawable)emotionsPic.get(indexTemp);
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
							emotion.setSpan(span,0,strTemp.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							editable.append(emotion);
							flag = true;
						}else{
							editable.append(strTemp);
							flag = true;
						}
						i = j;
						break;
					}	
				}
				if(!flag){
					String strTemp = content.substring(i);
					editable.append(strTemp);
					i = content.length();
				}				
			}else{
				// Plain run: copy up to the next '[' and set i just before it so the loop
				// increment lands on it; with no '[' left, copy the tail and end the loop.
				int j = i+1;
				for(;j<content.length(); j++){
					if(content.charAt(j)=='['){
						String strTemp = content.substring(i, j);
						editable.append(strTemp);
						i = j-1;
						break;
					}
				}
				if(j==content.length()){
					String strTemp = content.substring(i);
					editable.append(strTemp);
					i = j;
				}
			}
		}
	}
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
	}
	/**
	 * Must run before any findViewById use; requestWindowFeature has to precede setContentView, as
	 * the platform requires.
	 */
	public void initUI(){
		Theme theme = new Theme(NewBlog.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		//Hide the window title.
		setContentView(R.layout.my_weibo_has_softkeypad);
		
		rlBG = (DirectMessageLayout)findViewById(R.id.newBlog);
		topBackGroundLayout = (RelativeLayout)findViewById(R.id.backGround);//背景
		// The mode is read here, before the length limit below and before checkFeedBack, both of
		// which depend on it.
		feedBack = getIntent().getIntExtra("FeedBack", 3);//获取是哪里进来的
		
		imagePic = (ImageView)findViewById(R.id.showPic);//图片
		sendPersonalLetter = (RelativeLayout)findViewById(R.id.sendPersonalLetter);
		amountWords = (TextView)findViewById(R.id.amountWords);
		sendMsgLayout = (RelativeLayout)findViewById(R.id.sendMsgLayout);
		layoutImage =  (LinearLayout)findViewById(R.id.layoutImage);
		cameraLayout = (LinearLayout)findViewById(R.id.layout_camera);//相机布局
		pictureLayout = (LinearLayout)findViewById(R.id.layout_pictrue);//图片布局
		referseLayout = (LinearLayout)findViewById(R.id.layout_referse);//@布局
		emotionLayout = (LinearLayout)findViewById(R.id.layout_emotions);//表情布局
		amount = (TextView)findViewById(R.id.amount);//纯文本时候的 还能输入多少字
		editContent = (EditText)findViewById(R.id.editContent);//编辑内容
		firstImage = (ImageButton)findViewById(R.id.first);//照相图标
		secondImage  = (ImageButton)findViewById(R.id.second);//图片图标
		draftAdapter = new DraftDbAdapter(this);//本地数据库
		thirdImage = (ImageButton)findViewById(R.id.third);//@图标
		forthImage = (ImageButton)findViewById(R.id.forth);//表情图标
		fifthImage = (ImageButton)findViewById(R.id.fifth);
		ImageView midBar1 = (ImageView)findViewById(R.id.midBar1);
		ImageView midBar2 = (ImageView)findViewById(R.id.midBar2);
		ImageView midBar3 = (ImageView)findViewById(R.id.midBar3);
		ImageView midBar4 = (ImageView)findViewById(R.id.midBar4);
		layoutSameTime = (RelativeLayout)findViewById(R.id.layoutSameTime);
		
		goBack = (Button)findViewById(R.id.goBack);
		sendMsg = (Button)findViewById(R.id.sendMsg);
		
		goBackHover = (ImageView)findViewById(R.id.goBack_hover);
		sendMsgHover = (ImageView)findViewById(R.id.sendMsg_hover);
		// Send starts disabled; the TextWatcher enables it once text appears.
		sendMsg.setEnabled(false);
		
    	gdvEmotions = (GridView) findViewById(R.id.gridEmotions);
		
		amount2 = (TextView)findViewById(R.id.amountWords);
		
		rlBG.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.background_compose));
		topBackGroundLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		
		goBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_left));
		goBack.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Button_color));
				
		sendMsg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_right));	
		sendMsg.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Button_color));
		
		amount.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_color));
		editContent.setTextColor(theme.getColorFromIdentifier(R.string.Compose_Text_color));
		
		firstImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.newblog_firstimage_hover));
		midBar1.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		secondImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.newblog_secondimage_hover));
		midBar2.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		thirdImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.newblog_thirdimage_hover));
		midBar3.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		forthImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.newblog_forthimage_hover));
		midBar4.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_toolbar_sp));
		fifthImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.newblog_fifthimage_hover));
		sendMsgLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_option_bg));
		sendPersonalLetter.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_option_bg));
		amount2.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_color));
		
		firstImage.setOnClickListener(takePicListener);
		secondImage.setOnClickListener(secondClickListener);
		thirdImage.setOnClickListener(addAtListener);
		forthImage.setOnClickListener(addListener);
		fifthImage.setOnClickListener(btnLocationOnClickListener);
		
		goBack.setOnClickListener(goBackListener);		
		sendMsg.setOnClickListener(sendMsgListener);
		
		goBack.setOnTouchListener(goBackTouchListener);//返回上一页
		sendMsg.setOnTouchListener(sendTouchMsgListener);		
		
		editContent.setOnClickListener(editTextClicked);
		editContent.setOnKeyListener(editTextKeyListener);
    	//表情加载部分
    	emotionsEdit = (RelativeLayout)findViewById(R.id.emotionEditLayout);
    	upPart = (RelativeLayout)findViewById(R.id.upPart);
    	btnShowKB = (Button)findViewById(R.id.showKeyboard);
    	btnPicE = (Button)findViewById(R.id.pic_emotions);
    	btnTxtE = (Button)findViewById(R.id.txt_emotions);
    	btnDelE = (Button)findViewById(R.id.delete_emotions);
    	btnShowKB.setOnClickListener(emotioShowKBClicked);
    	btnPicE.setOnClickListener(emotioEmtionsPicClicked);
    	btnTxtE.setOnClickListener(emotioEmtionsTxtClicked);
    	btnDelE.setOnClickListener(emotioEmtionsDelClicked);
    	
    	if(feedBack == 7)
    		MAXTEXTLENGTH = 300;
    	else
    		MAXTEXTLENGTH = 140;
    	
    	InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(MAXTEXTLENGTH);
		// After each edit, send is enabled for non-empty text (and stays enabled in mode 4 even
		// when empty), and both counters show MAXTEXTLENGTH minus the length. Typing 150
		// characters against 140 shows -10 in the warning colour, and sendMsgListener then refuses
		// to send.
		editContent.addTextChangedListener(new TextWatcher(){
			Theme theme = new Theme(NewBlog.this);
			

			@Override
			public void afterTextChanged(Editable s) {
				
				int length =editContent.getText().length();	
				if(length > 0){
					sendMsg.setEnabled(true);	
					sendMsg.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Button_color));
				}else{
					sendMsg.setEnabled(false);	
					sendMsg.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Button_color));
					if(feedBack == 4)
						sendMsg.setEnabled(true);
				}
				length = MAXTEXTLENGTH -length;
				if(length < 0){
					amount.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_Warning_color));
					amount2.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_Warning_color));
				}else{
					amount.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_color));
					amount2.setTextColor(theme.getColorFromIdentifier(R.string.Compose_140Num_color));
				}
				amount2.setText(length+"");
				amount.setText(length+"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	
				
			}
			
		});
		
		// The back key on this layout calls finish directly rather than going through Back; every
		// key code is reported as handled.
		rlBG.OnKeyListener(new DirectMessageLayout.OnKeyListener() {
			
			@Override
			public boolean KeyEvent(int keyCode, android.view.KeyEvent event) {
				if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
					finish();
				return true;
			}
		});
	}	
	/**
	 * Modes 3, 4, 6 and 7 close at once; other modes open the bottom draft dialog (save, discard,
	 * cancel) when the field has text, and close without asking when it is empty. RecycleBitmap
	 * runs after finish on each closing path here.
	 */
	private void Back(){
		//转发、回复和私信不保存草稿
		if(feedBack == 4 || feedBack == 3|| feedBack == 6|| feedBack == 7) {	
			finish();
	    	RecycleBitmap();
		}else{		
			dialog = new Dialog(NewBlog.this, R.style.Dialog_Theme_Bottom);//构造对话框
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_draft);

			Button btnSave = (Button)dialog.findViewById(R.id.save);
			Button btnUnSave = (Button)dialog.findViewById(R.id.unSave);
			Button btnCancel = (Button)dialog.findViewById(R.id.cancel);
			btnSave.setOnClickListener(saveListener);
			btnUnSave.setOnClickListener(unSaveListener);
			btnCancel.setOnClickListener(cancelListener);
			if (editContent.getText().length() > 0) {
				Display d = getWindowManager().getDefaultDisplay(); 
				Window mWindow = dialog.getWindow();
				// The dialog window gets full display width, half the display height (400 pixels
				// on an 800-pixel display) and a y of 1000 before it is shown.
				WindowManager.LayoutParams lp = mWindow.getAttributes(); 
				lp.x = 0;
				lp.y = 1000;
				lp.height = (int)(d.getHeight() * 0.5);
				lp.width = d.getWidth(); 
				dialog.show();
			} else {	
				finish();
		    	RecycleBitmap();
			}
		}
	
	}
	
	/**
	 * In mode 5 the draft row itemID is overwritten, with picture path, crop and rotation when
	 * mhasPic is set; otherwise a new row is created for the name in preferences
	 * "user"/"userName", falling back to WeiboOnlineManager.screenName. Database errors are
	 * printed and the dialog still closes.
	 */
	OnClickListener saveListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try{
				String content = editContent.getText().toString();
				SharedPreferences userSp = getSharedPreferences("user", 0);
				String user = userSp.getString("userName", WeiboOnlineManager.screenName);
				if(feedBack == 5){
					draftAdapter.open();//打开
					if(mImageModule.mhasPic)
						draftAdapter.updateContent(itemID, content, mImageModule.mFilePath, mImageModule.mIsBitmapChanged, mImageModule.mStartX, mImageModule.mStartY, mImageModule.mWidth, mImageModule.mHeight,mImageModule.mIsBitmapRotated,mImageModule.mRotationRate);
					else
						draftAdapter.updateCotent(itemID, content);
					draftAdapter.close();
				}else{
					draftAdapter.open();
					if(mImageModule.mhasPic){
						draftAdapter.createDraftItem(content, user, mImageModule.mFilePath, mImageModule.mIsBitmapChanged, mImageModule.mStartX, mImageModule.mStartY, mImageModule.mWidth, mImageModule.mHeight, mImageModule.mIsBitmapRotated, mImageModule.mRotationRate);
					}else
						draftAdapter.createDraftItem(content, user);
					draftAdapter.close();	
				}
			}catch (Exception e) {
				e.printStackTrace();
			}			
			dialog.dismiss();
			finish();
			
			RecycleBitmap();
		}
	};
	
	/**
	 * Discard: in mode 5 the reopened draft row is deleted and RESULT_CANCELED set; in other modes
	 * nothing is stored.
	 */
	OnClickListener unSaveListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			dialog.cancel();
			if(feedBack == 5){
				draftAdapter.open();
				draftAdapter.deleteItemById(itemID);
				draftAdapter.close();
				setResult(RESULT_CANCELED,null);
			}
			finish();
			
			RecycleBitmap();
		}
	};
	
	/**
	 * Shared by the draft and location dialogs, both of which are held in the dialog field when
	 * shown.
	 */
	OnClickListener cancelListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}
	};
	
	/**
	 * With no picture the camera starts directly; otherwise DIALOG_YES_NO_MESSAGE_1 asks before
	 * replacing it.
	 */
	OnClickListener takePicListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(!mImageModule.mhasPic){				
				startActivityForResult(mImageModule.TakePic(), REQUEST_TAKE_PIC);
			}else{
				showDialog(DIALOG_YES_NO_MESSAGE_1);
			}
		}
		
	};
	
	/**
	 * Gallery counterpart of takePicListener, asking through DIALOG_YES_NO_MESSAGE when a picture
	 * exists.
	 */
	OnClickListener secondClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
				if(!mImageModule.mhasPic){
					startActivityForResult(mImageModule.GetImageFromSDCard(), REQUEST_GET_IMAGE);
				}else{
					showDialog(DIALOG_YES_NO_MESSAGE);
				}
		}    	
    };
    
    /**
     * Attached to the thumbnail; opens a bottom menu 70% of the display high whose buttons run
     * shanchuListener (removes the picture), xianshiListener (opens the viewer), xuanzhuanListener
     * (rotation) and caijianListener (crop).
     */
    OnClickListener showImage = new OnClickListener(){
		@Override
		public void onClick(View v) {
			dialog = new Dialog(NewBlog.this, R.style.Dialog_Theme_Bottom);//构造对话框 
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_pic);
			
			Button btnShanchu = (Button)dialog.findViewById(R.id.shanchu);
			Button btnXianshi = (Button)dialog.findViewById(R.id.xianshi);
			Button btnRotation = (Button)dialog.findViewById(R.id.xuanzhuan);
			Button btnCaijian = (Button)dialog.findViewById(R.id.caijian);
			Button btnCancel = (Button)dialog.findViewById(R.id.cancel);
	    	btnShanchu.setOnClickListener(shanchuListener);
	    	btnXianshi.setOnClickListener(xianshiListener);
	    	btnCancel.setOnClickListener(piccancelListener);
	    	btnCaijian.setOnClickListener(caijianListener);
	    	btnRotation.setOnClickListener(xuanzhuanListener);
	    	
	    	Display d = getWindowManager().getDefaultDisplay(); 
			Window mWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes(); 
			lp.x = 0;
			lp.y = 1000;
			lp.height = (int)(d.getHeight() * 0.7);
			lp.width = d.getWidth(); 
	    	dialog.show();		    	
		}		
	};
	
    
    
    /**
     * Both bitmaps are destroyed, then the module is reset and the thumbnail hidden with the
     * toolbar padding back at 10.
     */
    OnClickListener shanchuListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			ImageModule.destroyBitmap(mImageModule.mBitmapSource);
			ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
			
			mImageModule.ResetImageModule();
			ResetPanelAfterDeletePic();			
			dialog.dismiss();
			
		}	
			
	};
	    
	    
    /***** 显示图片 *****/
	OnClickListener xianshiListener = new OnClickListener(){
		// Opens NewWeiboShowImage in mode 0 without expecting a result; the file path and both
		// flags always go along, crop values under keys ending in 1 only when a crop exists, and
		// the angle only when rotated.
		@Override
		public void onClick(View v) {
		    int ShowMode = 0;//显示图片模式
		    String MODE = "mode";
			
			Intent intent = new Intent();
			dialog.dismiss();
			intent.setClass(NewBlog.this, NewWeiboShowImage.class);
			Bundle extras = new Bundle();
			extras.putBoolean("IsBitMapTempChanged", mImageModule.mIsBitmapChanged);
			extras.putBoolean("IsBitmapRotated", mImageModule.mIsBitmapRotated);
			extras.putString("filePath", mImageModule.mFilePath);
			extras.putInt(MODE,ShowMode);
			if(mImageModule.mIsBitmapChanged){
				extras.putFloat("ImageCutStartX1", mImageModule.mStartX);//传值给显示图片
				extras.putFloat("ImageCutStartY1", mImageModule.mStartY);
				extras.putFloat("ImageCutWidth1", mImageModule.mWidth);//宽和高
				extras.putFloat("ImageCutHeight1", mImageModule.mHeight);
			}
			if(mImageModule.mIsBitmapRotated){
				extras.putInt("RotationRate", mImageModule.mRotationRate);
			}
			intent.putExtras(extras);
			startActivity(intent);
		}			
	};
	
	
	/***** 剪裁图片 *****/
	OnClickListener caijianListener = new OnClickListener(){
	
		@Override
		public void onClick(View v) {
			// Crop screen, started for REQUEST_CUT_IMAGE; it receives the same data as the viewer,
			// but the crop keys end in 2.
			Intent intent = new Intent();
			dialog.dismiss();
			intent.setClass(NewBlog.this, NewWeiboCutImage.class);
			Bundle extras = new Bundle();
			extras.putBoolean("IsBitMapTempChanged", mImageModule.mIsBitmapChanged);
			extras.putBoolean("IsBitmapRotated", mImageModule.mIsBitmapRotated);
			extras.putString("filePath", mImageModule.mFilePath);
			if(mImageModule.mIsBitmapChanged){
				extras.putFloat("ImageCutStartX2", mImageModule.mStartX);
				extras.putFloat("ImageCutStartY2", mImageModule.mStartY);
				extras.putFloat("ImageCutWidth2", mImageModule.mWidth);
				extras.putFloat("ImageCutHeight2", mImageModule.mHeight);
				Log.v("Track2", "ImageCutHeight2"+mImageModule.mHeight);
			}
			
			if(mImageModule.mIsBitmapRotated){
				extras.putInt("RotationRate", mImageModule.mRotationRate);
			}
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CUT_IMAGE);
		}		
	};
	
	
	/***** 旋转图片 *****/
	OnClickListener xuanzhuanListener = new OnClickListener(){
	
		@Override
		public void onClick(View v) {
			// Viewer in mode 1, started for REQUEST_ROTATION_IMAGE. When no rotation existed,
			// mIsBitmapRotated is set true here, while the extras already carry the old false
			// value because they were written first.
			int ShowMode = 1;
			String MODE = "mode";
			
			Intent intent = new Intent();
			dialog.dismiss();
			intent.setClass(NewBlog.this, NewWeiboShowImage.class);
			Bundle extras = new Bundle();
			extras.putBoolean("IsBitMapTempChanged", mImageModule.mIsBitmapChanged);
			extras.putBoolean("IsBitmapRotated", mImageModule.mIsBitmapRotated);
			extras.putString("filePath", mImageModule.mFilePath);
			extras.putInt(MODE, ShowMode);
			if(mImageModule.mIsBitmapChanged){
				extras.putFloat("ImageCutStartX1", mImageModule.mStartX);//传值给显示图片
				extras.putFloat("ImageCutStartY1", mImageModule.mStartY);
				extras.putFloat("ImageCutWidth1", mImageModule.mWidth);//宽和高
				extras.putFloat("ImageCutHeight1", mImageModule.mHeight);
			}
			if(mImageModule.mIsBitmapRotated){
				extras.putInt("RotationRate", mImageModule.mRotationRate);
			}
			else{
				mImageModule.mIsBitmapRotated = true;
			}
			
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_ROTATION_IMAGE);
		}		
	};
	

	/***** 取消图片 *****/
	OnClickListener piccancelListener = new OnClickListener(){
	
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}		
	};
    
    
	
	//发送图片按钮的监听器
    OnClickListener sendImageListener = new OnClickListener(){
    	// Flips ifSend and swaps the checkbox image between the theme's unchecked and checked
    	// drawables.
    	public void onClick(View v){
    		Theme theme = new Theme(NewBlog.this);
			if(ifSend){
				choiceSend.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_check_button_1));
				ifSend = false;
			} else {
				choiceSend.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.compose_check_button_2));
				ifSend = true;
			}
		}
    };
   
  //发送原作者图片按钮的监听器
    OnClickListener sendSourceListener = new OnClickListener(){
    	// Flips ifSendResource; this checkbox takes its images from plain resources rather than
    	// the theme.
    	public void onClick(View v){
			if(ifSendResource) {
				btnRetweet.setBackgroundResource(R.drawable.compose_check_button_1);
				ifSendResource = false;
			} else {
				btnRetweet.setBackgroundResource(R.drawable.compose_check_button_2);
				ifSendResource = true;
			}
		}
    };
    
    //发送按钮监听器
    OnClickListener sendMsgListener = new OnClickListener(){

		// Over the limit, an error dialog names the 300 or 140 limit and nothing is sent.
		// Otherwise, with an active network, AsyncClass sends in the background; modes other than
		// 3, 4, 6 and 7 close right away (mode 5 deleting its draft first) and leave the outcome
		// to onPostExecute, while those four stay open behind the progress dialog.
		@Override
		public void onClick(View v) {			

			String contentNow = editContent.getText().toString();
			
			if(contentNow.length() > MAXTEXTLENGTH){
				String string = null;
				if(MAXTEXTLENGTH == 300)
					string = getString(R.string.excess_new_directmessage_num);
				if(MAXTEXTLENGTH == 140)
					string = getString(R.string.excess_new_bolg_num);					
			      new AlertDialog.Builder(NewBlog.this) 
			       .setTitle(R.string.occur_err)
			       .setMessage(string)
			       .setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {
			        }
			       })
			       .create()
			       .show();
			}else{
				ConnectivityManager cwjManager;				
				cwjManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				
				if(info != null && info.isAvailable()){	
					
					AsyncClass async = new AsyncClass(NewBlog.this);
					async.execute();		
					
					if(feedBack!=7 && feedBack!=3 && feedBack!=6 && feedBack!=4){					
						if(feedBack == 5){
							draftAdapter.open();
							draftAdapter.deleteItemById(itemID);
							
							draftAdapter.close();												
						}
						finish();
					}
				}else{		
					// No network: a toast, then modes other than 3, 4, 6 and 7 save a draft with
					// fromOtherWidget true, which overwrites the open draft in mode 5; bitmaps are
					// destroyed and the screen closes in every mode.
					centerInScreenToast(getString(R.string.connection_fail));
					try {
						if(feedBack!=3 && feedBack!=4 && feedBack!=6 && feedBack!=7)
							saveInDraft(true);//如果是其他方式进来的自动保存草稿
					} catch (Exception e) {
						Log.v("Track",e.toString());
						e.printStackTrace();
					}		
					
					ImageModule.destroyBitmap(mImageModule.mBitmapSource);
					ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
													
					finish();
				}	
			}
		}    	
    };
    
    //返回按钮监听器
    OnClickListener goBackListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Back();
		}
    };
    
    /**
     * Sends the text, and the picture if any, for the current mode: doInBackground sets send (or
     * directMessage in mode 7), and onPostExecute turns them into toasts, finish and a draft on
     * failure. The context serves the progress dialog and string lookups.
     */
    public class AsyncClass extends  AsyncTask<String, String, String>{
    	
    	private Context context;
    	private ProgressDialog progressDlg;
    	/**
    	 * Overall result of doInBackground; each request a mode makes must succeed for it to
    	 * become true. Mode 7 leaves it false and reports through directMessage.
    	 */
    	boolean send = false;
    	DirectMessage directMessage = null;
    	String finalSendContent = "";
    	
    	public AsyncClass(Context c){
    		context = c;
    	}
    	
		/**
		 * Runs on the UI thread. With a picture only a toast is shown and isWeiboSendNow cleared;
		 * without one, modes 3, 4, 6 and 7 close the progress dialog and finish only on success.
		 * Failed sends outside those four modes are stored as a new draft, and bitmaps are
		 * released last.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			
			if(mImageModule.mhasPic){
				if(send){
					WeiboDataObjectManager.isWeiboSendNow = false;
					centerInScreenToast(getString(R.string.send_wei_bo));
				} 
				else{
					WeiboDataObjectManager.isWeiboSendNow = false;
					centerInScreenToast(getString(R.string.send_wei_bo_fail));
					
				}
			}
			else {
				if(feedBack == 6){
					progressDlg.cancel();
					if(send){
						finish();
						centerInScreenToast(getString(R.string.send_reply_success));
					}
					else
						centerInScreenToast(getString(R.string.send_re_comment_fail));
				}	
				else if(feedBack == 7){
					progressDlg.cancel();
					// Mode 7 counts as sent only when a DirectMessage came back whose toString is
					// non-empty.
					if(directMessage != null) {
						String directMsg = directMessage.toString();
						if(directMsg.length()>0){
							finish();
							centerInScreenToast(getString(R.string.send_directmessage_success));
						} else
							centerInScreenToast(getString(R.string.send_directmessage_fail));
					} else {
						centerInScreenToast(getString(R.string.send_directmessage_fail));
					}					
				} else if(feedBack == 3){
					progressDlg.cancel();
					if(send){
						finish();
						centerInScreenToast(getString(R.string.send_reply_success));
					}
					else
						centerInScreenToast(getString(R.string.send_re_comment_fail));
				}
				else if(feedBack == 4){
					progressDlg.cancel();
					if(send){
						finish();
						centerInScreenToast(getString(R.string.send_wei_bo));
					}
					else
						centerInScreenToast(getString(R.string.send_re_comment_fail));
				}
				else {	//正常发布微薄
					if(send){
						WeiboDataObjectManager.isWeiboSendNow = false;
						centerInScreenToast(getString(R.string.send_wei_bo));
					}
					else{
						WeiboDataObjectManager.isWeiboSendNow = false;
						centerInScreenToast(getString(R.string.send_wei_bo_fail));
					}
				}
			}						
			//发送失败且不是回复、转发或私信时，加入草稿箱
			if((send == false) && (feedBack!=3 && feedBack!=4 && feedBack!=6 && feedBack!= 7)) 
				saveInDraft(false);
						
			RecycleBitmap();
		}

		@Override
		protected void onPreExecute() {						
			// The dialog is created in every mode but shown only in modes 7, 3, 6 and 4, which are
			// the modes sendMsgListener keeps open while sending.
			progressDlg = new ProgressDialog(context);
			
			if(feedBack == 7 || feedBack == 3 || feedBack == 6 || feedBack == 4){
				progressDlg.setMessage(context.getString(R.string.send_load_now));
				progressDlg.setCancelable(true);	
				progressDlg.show();	
			}			
			
		}

		/**
		 * Runs off the UI thread and always returns null; results go to fields. Text is
		 * URL-encoded as UTF-8 for reposts, comments and picture uploads, and passed raw for
		 * direct messages and plain status updates.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String contentNow = editContent.getText().toString();
			weiboManager = WeiboOnlineManager.getInstance();
			
			if(!mImageModule.mhasPic){
				// Mode 6: with ifSend the stored comment text is reposted on statusID, then the
				// typed text goes out as a reply to commentID. With ifSend on, a failed repost and
				// a successful reply give send false.
				if(feedBack == 6){						
					boolean b = false, c=false;//是否发送微博，是否发送评论
					String sendContent = comment;
					
					if(ifSend){	
						try {
							String msg = URLEncoder.encode(sendContent, "UTF-8");							
							finalSendContent = sendContent;
							b = weiboManager.repost(statusID,msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}							
					
					try {
						sendContent = contentNow;
						String msg = URLEncoder.encode(sendContent, "UTF-8");
						c = weiboManager.updateComment(msg,statusID,commentID);							
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(ifSend){					
						if(b == true&&c == true)
							send = true;
						else
							send = false;
					}else{					
						if(c == true)					
							send = true;
						else
							send = false;
					}	
					
				}else if(feedBack == 7){							
					directMessage = weiboManager.sendDirectMessage(directMessageID, contentNow);
				}else if(feedBack == 3){
					// Mode 3: the typed text serves as both the optional repost and the comment on
					// statusID.
					boolean b = false, c=false;//是否发送微博，是否发送评论
					
					if(ifSend){	
						try {
							finalSendContent = contentNow;
							String msg = URLEncoder.encode(contentNow, "UTF-8");							
							b = weiboManager.repost(statusID,msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}							
					
					try {
						finalSendContent = contentNow;
						String msg = URLEncoder.encode(contentNow, "UTF-8");
						c = weiboManager.updateComment(msg,statusID);							
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(ifSend){					
						if(b == true&&c == true)
							send = true;
						else
							send = false;
					}else{					
						if(c == true)					
							send = true;
						else
							send = false;
					}
				}else if(feedBack == 4){			
					// Empty text in mode 4 is replaced with R.string.otherBlog before any request.
					if(contentNow.length() == 0){
						String resorse = context.getString(R.string.otherBlog);						
						contentNow = resorse;										
					} 
					// The result is the repost d, plus the comment b on this post when ifSend is set
					// and the comment c on the original when ifSendResource is set.
					boolean b = true,c = false,d = false;
					String sendContent = "";
					
					if(ifSend){
						try {
							String msg = URLEncoder.encode(contentNow, "UTF-8");
							b = weiboManager.updateComment(msg,statusID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(ifSendResource){
						try {
							finalSendContent = contentNow;
							String msg = URLEncoder.encode(contentNow, "UTF-8");
							c = weiboManager.updateComment(msg,retweetStatusID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					try {				
						
						sendContent = contentNow;

						finalSendContent = sendContent;
						String msg = URLEncoder.encode(sendContent, "UTF-8");
						d = weiboManager.repost(statusID,msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Example: ifSend on, ifSendResource off, comment b true and repost d false
					// give send false; with both boxes off only d counts, since b starts true and
					// c is never needed.
					if(( ifSend == true ) && ( ifSendResource == true )){
						
						if(b == true&&c == true&&d == true)
							send = true;
						else
							send = false;		
						
					}else if(( ifSend == true ) && ( ifSendResource != true )) {
						
						if(b == true && d == true)
							send = true;
						else
							send = false;											
					}else if(( ifSend != true ) && ( ifSendResource == true )){
						
						if(c == true&&d == true)
							send = true;
						else
							send = false;										
					}else {
						if(d == true)
							send = true;
						else
							send = false;
					}					
				}else{
					// Plain status for modes 0, 1, 2, 5 and any other value without a picture;
					// isWeiboSendNow stays true until onPostExecute clears it.
					finalSendContent = contentNow;
					WeiboDataObjectManager.isWeiboSendNow = true;
					send = weiboManager.updateStatus(contentNow);
				}
			} else{				
				 // Picture branch: the file is reloaded, cut if a crop exists, rotated, scaled
				 // down when wider than imageQuality, written to CAMERA_PATH with compressRate,
				 // and then uploaded as mFileToSend.
				 String msg = null;
				 try {
					 	finalSendContent = contentNow;
					 	WeiboDataObjectManager.isWeiboSendNow = true;
	            		msg = URLEncoder.encode(contentNow, "UTF-8");	
	            					            		
	            	} catch(Exception e){
	            		e.printStackTrace();
	            	}
				 	
				 	mImageModule.GetBitmapByFilePath(false);			//全局变量Bitmap已经更新过
				 	// The stored crop rectangle is doubled for the bitmap loaded here. For
				 	// example, start (40, 30) and size 200x150 become (80, 60) and 400x300. The
				 	// doubled values are halved again once a cut picture has been written.
				 	mImageModule.mStartX*=2;
					mImageModule.mStartY*=2;
					mImageModule.mHeight*=2;
					mImageModule.mWidth*=2;
				 	
					// Quality by width: above 640 gives 70, below 480 gives 100, in between 80,
					// and a successful downscale sets 87. With imageQuality 640 and a doubled crop
					// width of 1280, the rate is 0.5, so the cut comes out 640 wide and is written
					// at 87.
					if(mImageModule.mIsBitmapChanged){
						int compressRate = 80;
						if(mImageModule.mWidth > 640){
							compressRate = 70;
						}else if(mImageModule.mWidth < 480){
							compressRate = 100;
						}
						float rate = 0;	            	
						if(mImageModule.mWidth>imageQuality){
							rate = (float)(1.0*imageQuality)/mImageModule.mWidth;
						}
						else if(mImageModule.mWidth == imageQuality){
							rate = 1;
						}
						
						Matrix matrix = new Matrix();
						if(mImageModule.mRotationRate!=0)
							matrix.postRotate(mImageModule.mRotationRate);
						if(!mImageModule.mIsBitmapChanged){
							mImageModule.mStartX = mImageModule.mStartY = 0;
							mImageModule.mWidth = mImageModule.mBitmapSource.getWidth();
							mImageModule.mHeight = mImageModule.mBitmapSource.getHeight();
						}
						// A rate of 0 means no scaling (width not above imageQuality, or
						// imageQuality 0), and a rate of 1 for equal widths takes the same
						// unscaled path. An OutOfMemoryError keeps the uncut source, which is then
						// written as it is.
						if(rate!=0&&rate<1){
							matrix.postScale(rate, rate);//缩放
							try{
								Bitmap bitmapTemp =Bitmap.createBitmap(mImageModule.mBitmapSource,(int)mImageModule.mStartX,(int)mImageModule.mStartY,(int)mImageModule.mWidth,(int)mImageModule.mHeight,matrix,true);
								if(!bitmapTemp.equals(mImageModule.mBitmapSource)){
									ImageModule.destroyBitmap(mImageModule.mBitmapSource);
									mImageModule.mBitmapSource = bitmapTemp;
								}
								compressRate = 87;
							}catch(OutOfMemoryError e){
								//内存不足时沿用原位图
							}
						}else{
							try{
								Bitmap bitmapTemp =Bitmap.createBitmap(mImageModule.mBitmapSource,(int)mImageModule.mStartX,(int)mImageModule.mStartY,(int)mImageModule.mWidth,(int)mImageModule.mHeight,matrix,true);
								if(!bitmapTemp.equals(mImageModule.mBitmapSource)){
									ImageModule.destroyBitmap(mImageModule.mBitmapSource);
									mImageModule.mBitmapSource = bitmapTemp;
								}
							}catch(OutOfMemoryError e){
								//内存不足时沿用原位图
							}
						}
						mImageModule.addImageAsApplication(ImageModule.CAMERA_PATH,mImageModule.mBitmapSource,null,compressRate,NewBlog.this);
						mImageModule.mStartX/=2;
						mImageModule.mStartY/=2;
						mImageModule.mHeight/=2;
						mImageModule.mWidth/=2;
					}else{
						// No crop: the whole bitmap is used, and createBitmap runs only when
						// scaling or rotation is needed, so an unrotated picture not wider than
						// imageQuality is written without a copy.
						mImageModule.mWidth = mImageModule.mBitmapSource.getWidth();
						mImageModule.mHeight = mImageModule.mBitmapSource.getHeight();
						int compressRate = 80;
						if(mImageModule.mWidth > 640){
							compressRate = 70;
						}else if(mImageModule.mWidth < 480){
							compressRate = 100;
						}
						float rate = 0;
						if(mImageModule.mWidth>imageQuality){
							rate = (float)(1.0*imageQuality)/mImageModule.mWidth;
						}
						
						Matrix matrix = new Matrix();
						if(mImageModule.mRotationRate!=0)
							matrix.postRotate(mImageModule.mRotationRate);
						if(!mImageModule.mIsBitmapChanged){
							mImageModule.mStartX = mImageModule.mStartY = 0;
							mImageModule.mWidth = mImageModule.mBitmapSource.getWidth();
							mImageModule.mHeight = mImageModule.mBitmapSource.getHeight();
						}
						if(rate!=0)
							matrix.postScale(rate, rate);//缩放
						if(rate!=0||mImageModule.mRotationRate!=0){
							try{
								Bitmap bitmapTemp =Bitmap.createBitmap(mImageModule.mBitmapSource,(int)mImageModule.mStartX,(int)mImageModule.mStartY,(int)mImageModule.mWidth,(int)mImageModule.mHeight,matrix,true);
								if(!bitmapTemp.equals(mImageModule.mBitmapSource)){
									ImageModule.destroyBitmap(mImageModule.mBitmapSource);
									mImageModule.mBitmapSource = bitmapTemp;
								}
								if(rate!=0)
									compressRate = 87;
							}catch(OutOfMemoryError e){
								//内存不足时沿用原位图
							}
						}
						mImageModule.addImageAsApplication(ImageModule.CAMERA_PATH,mImageModule.mBitmapSource,null,compressRate,NewBlog.this);
					}
					
					// The upload result becomes send; msg stays null if the encoding step threw.
					send = weiboManager.uploadStatus(msg, mImageModule.mFileToSend); 
			}					
			return null;
		}
    }
        
    /**
     * With fromOtherWidget true in mode 5 the open draft is overwritten; otherwise a new row is
     * inserted, and in mode 5 draftListEventListener is notified. onPostExecute passes false after
     * sendMsgListener has already deleted the mode 5 draft, so a failed send turns into a new row.
     */
    public void saveInDraft(boolean fromOtherWidget){	
		String content = editContent.getText().toString();
		String user;
		SharedPreferences userSp = getSharedPreferences("user", 0);
		user = userSp.getString("userName", WeiboOnlineManager.screenName);
    	if(feedBack == 5 && fromOtherWidget){		//点击的当前项为草稿项时时覆盖
    		draftAdapter.open();
    		if(mImageModule.mhasPic)
    			draftAdapter.updateContent(itemID, content, mImageModule.mFilePath, mImageModule.mIsBitmapChanged, mImageModule.mStartX, mImageModule.mStartY, mImageModule.mWidth, mImageModule.mHeight,mImageModule.mIsBitmapRotated,mImageModule.mRotationRate);
    		else
    			draftAdapter.updateCotent(itemID, content);
    		draftAdapter.close();
    		}else{
    		draftAdapter.open();
    		if(mImageModule.mhasPic){
    			draftAdapter.createDraftItem(content, user, mImageModule.mFilePath, mImageModule.mIsBitmapChanged, mImageModule.mStartX, mImageModule.mStartY, mImageModule.mWidth, mImageModule.mHeight,mImageModule.mIsBitmapRotated,mImageModule.mRotationRate);
    		}else
    			draftAdapter.createDraftItem(content, user);
    		draftAdapter.close();
    		if(feedBack == 5){//在草稿箱编辑后发送,如果还失败的话必须保存的草稿箱刷新一下
    			DraftListEventManager manager = new DraftListEventManager();
    			manager.addListener(draftListEventListener);
    			DraftListEvent eventTemp = new DraftListEvent(this);
    			manager.notifyAfterAddDraftListItem(eventTemp);
    		}
    	}
    }
    
    /**
     * Shows the message through CustomizeToast, centred on the screen.
     */
    private void centerInScreenToast(String string){
    	CustomizeToast customizeToast = new CustomizeToast(this);
    	customizeToast.centerInScreenToast(string);
    	
    }
   
    /**
     * Shows the hover ring while the send button is pressed and clears it on release; returning
     * false lets the click listener still run.
     */
    OnTouchListener sendTouchMsgListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				sendMsgHover.setImageResource(R.drawable.button_and_hometab_hover);
			}
		    if(event.getAction()==MotionEvent.ACTION_UP){
		    	sendMsgHover.setImageResource(R.drawable.button_and_hometab_transparent);
		    }
		    return false;
			
		}
    	    	  	
    };
    
    /**
     * Same hover handling for the back button, also returning false so goBackListener fires.
     */
    OnTouchListener goBackTouchListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				goBackHover.setImageResource(R.drawable.button_and_hometab_hover);
			}
		    if(event.getAction()==MotionEvent.ACTION_UP){
		    	goBackHover.setImageResource(R.drawable.button_and_hometab_transparent);
		    }
		    return false;
			
		}
    	    	  	
    };
    
    /**
     * Inserts '@' at the cursor, then opens NewWeiboMentions; onActivityResult appends the chosen
     * name at the end of the text.
     */
    OnClickListener addAtListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Editable editable = editContent.getText();
			int index = editContent.getSelectionStart();
			editable.insert(index, "@");
			Intent intent = new Intent(NewBlog.this,NewWeiboMentions.class);
			startActivityForResult(intent, TO_MENTIONS);
		}    	
    };

	
    //地理注释信息监听器**********************************************************************************************
    
    OnClickListener btnLocationOnClickListener = new OnClickListener(){
		// Location dialog, 30% of the display high and full width; its cancel button shares
		// cancelListener.
		@Override
		public void onClick(View v) {
			dialog = new Dialog(NewBlog.this, R.style.Dialog_Theme_Bottom);//构造对话框 
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_location);
			
			Button btnGetMyLocation = (Button)dialog.findViewById(R.id.getMyLocation);
			Button btnCancel = (Button)dialog.findViewById(R.id.cancel);
	    	btnGetMyLocation.setOnClickListener(btnGetMyLocationListener);		  	
	    	btnCancel.setOnClickListener(cancelListener);
	    	
	    	Display d = getWindowManager().getDefaultDisplay(); 
			Window mWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes(); 
			lp.x = 0;
			lp.y = 1000;
			lp.height = (int)(d.getHeight() * 0.3);
			lp.width = d.getWidth(); 
	    	dialog.show();		    	
		}		
	};
	
    
    /**
     * Hides the keyboard and shows the emoticon panel, shrinking upPart to half the display height
     * plus 20 pixels, for example 420 on an 800-pixel display.
     */
    OnClickListener addListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(
			Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(getCurrentFocus()
			.getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);

			emotionsEdit.setVisibility(View.VISIBLE);
			int heightOfWindow = getWindowManager().getDefaultDisplay().getHeight();
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, 
					heightOfWindow/2+20);
			upPart.setLayoutParams(l);
		}  
    	
    }; 
    //获得当前位置
    OnClickListener btnGetMyLocationListener = new OnClickListener(){
		// Takes the last known fix of the enabled providers, trying them from the end of the list
		// and stopping at the first non-null one; no fresh update is requested. A fixed prefix and
		// "latitude,longitude" are appended at the end of the text, with the previous values (0.0
		// at first) when no fix exists.
		@Override
		public void onClick(View v) {
			Editable editable = editContent.getText();
			Location location = null;
			if(locationManager != null){
				List<String> providers = locationManager.getProviders(true);
				for(int i = providers.size()-1;i>=0;i--){					
					location = locationManager.getLastKnownLocation(providers.get(i));
					if(location != null)
						break;
				}
			}
			if(location != null){
				latitude = (float)location.getLatitude();
				longitude = (float)location.getLongitude();					
			}
			editable.append("我在这里：http://maps.google.com/maps?q="+latitude+","+longitude);
			dialog.cancel();
		}    	
    }; 
    
	
    /**
     * Hides the thumbnail and puts the toolbar right padding back from 1 to 10.
     */
    public void ResetPanelAfterDeletePic(){
    	imagePic.setVisibility(View.GONE);
	
    	cameraLayout.setPadding(0, 0, 10, 0);
    	pictureLayout.setPadding(0, 0, 10, 0);
    	referseLayout.setPadding(0, 0, 10, 0);
    	emotionLayout.setPadding(0, 0, 10, 0);	 
    }
    
    /**
     * Maps the stored choice to a pixel width: high 1600, middle 640 (also when unset), low 480;
     * any other string leaves imageQuality unchanged.
     */
    private void getImageQuality(){
    	SharedPreferences sp = getSharedPreferences(SP_SETTING_IMAGE, Context.MODE_PRIVATE);
    	String sharedValue = sp.getString(SP_SETTING_IMAGE_VALUE, SP_SETTING_IMAGE_M);
    	if(sharedValue.equals(SP_SETTING_IMAGE_H)){
    		imageQuality = 1600;
    	}else if(sharedValue.equals(SP_SETTING_IMAGE_M)){
    		imageQuality = 640;
    	}else if(sharedValue.equals(SP_SETTING_IMAGE_L)){
    		imageQuality = 480;
    	}
    	Log.v("Track2", "imageQuality"+imageQuality);
    }
    
    /**
     * Reads a page over HTTP on the calling thread, decoding it as GB2312, and returns the text
     * between its first '[' and its first ']'; malformed-URL and I/O errors are printed and give
     * null, and the reader is closed in every case.
     */
    public String getIpAddress(){
    	StringBuffer sb;
		sb = new StringBuffer();
		BufferedReader in = null; 
		
		try{
			URL url = new URL("http://www.ip138.com/ip2city.asp");
			sb = new StringBuffer();
			 in = new BufferedReader(new InputStreamReader(url.openStream(), "gb2312"));
			String s = "";
			while ((s = in.readLine()) != null) {
				sb.append(s);
			}
			String str = sb.substring(sb.toString().indexOf("[")+1, 
					sb.toString().indexOf("]"));//返回的括号内容是IP
			return str;
		} catch(MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
    }
    
    //下面是表情代码部分

    
  //载入表情
    public void LoadEmotions() throws OutOfMemoryError{
    	// Fills the parallel picture lists from two string arrays, resolving each drawable through
    	// EmotionUtil's map under "[name]", then reads one text emoticon per line of
    	// txt_emotions.txt. One try covers both steps, so a failure, such as a name missing from
    	// the map, stops loading there and skips the text list; the adapter is created either way.
    	Resources rTemp = getResources();
		AssetManager mAsset = rTemp.getAssets();
		String[] arrayEmotions = rTemp.getStringArray(R.array.pic_emotions);//从表中获得字串
		String[] arrayEmotionsFile = rTemp.getStringArray(R.array.pic_emotions_filename);

		try{
			for(int i=0; i<arrayEmotions.length;i++){
				emotionsNameList.add(arrayEmotions[i]);
				emotionsFilenameList.add(arrayEmotionsFile[i]);
				int tempid = (Integer)EmotionUtil.emotionToDrawableMap().get("["+arrayEmotions[i]+"]");
				Drawable d = getResources().getDrawable(tempid);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				emotionsPic.add(d);
			}

			InputStream in = mAsset.open("txt_emotions.txt");
			InputStreamReader inReader = new InputStreamReader(in);
			try {
				BufferedReader reader = new BufferedReader(inReader);
				String tempString = null;
				int line = 1;
				while ((tempString = reader.readLine()) != null) {
					lstOfTxtEmotions.add(tempString);
					line++;
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}catch(Exception e){
			Log.v("Track2",e.toString());
			e.printStackTrace();
		}
    	emotionsAdapter = new EmotionsAdapter(this);
    	gdvEmotions.setAdapter(emotionsAdapter);

    }
    
    
    /**
     * Deletes backwards from the cursor: if the text before it ends with ']' and an ImageSpan lies
     * over the last "[...]", the whole tag goes at once, otherwise one character. "ab[x]" with an
     * image span and the cursor at the end becomes "ab"; "ab]" loses only the ']'. A cursor at 0
     * deletes nothing; the remaining text is returned.
     */
    public String DelEmotion(){
    	Editable edit = editContent.getText();
    	int index = editContent.getSelectionStart();
    	String str = edit.toString().substring(0, index);
    	int lengthOfContent = str.length();
    	boolean flag = false;
    	if(str != null && lengthOfContent > 0){
    		if(str.charAt(lengthOfContent-1)==']'){//从光标处往前删除
    			int start = str.lastIndexOf('[');
    			int end = str.lastIndexOf(']')+1;
    			if(end > start){
    				ImageSpan[] spans = edit.getSpans(start, end, ImageSpan.class);
    				Log.v("Track2","spans.lenght"+spans.length);
    				if(spans != null && spans.length > 0){
    					edit.delete(start, end);//删除span
    					edit.removeSpan(spans[spans.length-1]);//取span的最后一个元素删除
    					flag = true;
    				}
    			}
    		}
    	}
    	if(!flag&&str!=null&&str.length()>0){
    		//如果没有删除图片表情，就删除一个字符
    		editContent.getText().delete(lengthOfContent-1, lengthOfContent);
    	}
    	return edit.toString();
    }
    
    /**
     * When the text ends with the tag of a known emoticon, a new image-spanned copy of that
     * "[name]" is appended at the end; other text is left alone.
     */
    public void AfterSysDelEmotion(){//在系统完成删除操作之后删
    	Editable edit = editContent.getText();
    	String str = edit.toString();
    	int lengthOfContent = str.length();
    	if(str != null && lengthOfContent > 0){
    		if(str.charAt(lengthOfContent-1)==']'){
    			int start = str.lastIndexOf('[');
    			int end = str.lastIndexOf(']')+1;
    			if(end > start){
    				String emotionsStr = str.substring(start+1, end-1);
    				int indexTemp = emotionsNameList.indexOf(emotionsStr);
    				if(indexTemp!=-1){
    					emotionsStr = "["+emotionsStr+"]";
    					SpannableString emotion = new SpannableString(emotionsStr);
    					Drawable drawable = (Drawable)emotionsPic.get(indexTemp);
    					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    					ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
    					emotion.setSpan(span,0,emotionsStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					edit.append(emotion);
    				}
    			}
    		}
    	}
    }
    
    
    //edittextOnclickListener*********************************************************************************************//
    OnClickListener editTextClicked = new OnClickListener(){
		// Tapping the field shows the keyboard when the input method is not active, hides the
		// emoticon panel and gives upPart its full height again.
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(!imm.isActive())
			{
			((InputMethodManager) getSystemService(
	    			Context.INPUT_METHOD_SERVICE)).showSoftInput(editContent, 0);
			}
			
			//隐藏表情控件的操作
			emotionsEdit.setVisibility(View.GONE);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, 
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			upPart.setLayoutParams(l);
		}		
	};
    
	/**
	 * Returning true stops the default delete, so DelEmotion does the removal; the following
	 * event, normally the key-up, is swallowed and re-arms isFirstClick. Other keys pass through
	 * only while the flag is true.
	 */
	OnKeyListener editTextKeyListener = new OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean litenResult = false;
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && isFirstClick) {
				DelEmotion();
				isFirstClick = false;		//下一次按键事件不再删除
				litenResult = true;
			}else if(!isFirstClick){
				isFirstClick  = true;   //重新设置触发位
				litenResult = true;
			}
			return litenResult;
		}
	};
	
	//emotionItemClickListener**************************************************************************//
	OnClickListener emotionItemClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The cell's view id is its position in the active list. Picture emoticons go in as
			// "[name]" with an ImageSpan; a cursor at the end or at 0 appends at the end, and any
			// other position inserts there.
			int idTemp = v.getId();
			int index = editContent.getSelectionStart();
			Log.v("Track2", "index" + index);
			if(mEmotionTyep==MEmotionTyep.pic){
				String emotionsStr = (String)emotionsNameList.get(idTemp);
				Editable editable = editContent.getText();
				emotionsStr = "["+emotionsStr+"]";
				SpannableString emotion = new SpannableString(emotionsStr);
				Drawable drawable = (Drawable)emotionsPic.get(idTemp);
				
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
				emotion.setSpan(span,0,emotionsStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(index == editable.toString().length()||index == 0)
					editable.append(emotion);
				else
					editable.insert(index, emotion);
			}else{
				String emotionsStr = (String)lstOfTxtEmotions.get(idTemp);
				Editable editable = editContent.getText();
				if(index == editable.toString().length()||index == 0)
					editable.append(emotionsStr);
				else
					editable.insert(index, emotionsStr);
			}
		}
	}; 
	
	//emotioShowKBClicked****************************************************************************//
	OnClickListener emotioShowKBClicked = new OnClickListener(){
		// Brings the keyboard back, hides the emoticon panel and restores upPart to full height.
		@Override
		public void onClick(View v) {
			((InputMethodManager) getSystemService(
	    			Context.INPUT_METHOD_SERVICE)).showSoftInput(editContent, 0);
			emotionsEdit.setVisibility(View.GONE);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, 
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			upPart.setLayoutParams(l);
		}
	};
	
	//emotioEmtionsPicClicked**********************************************************************************//
	OnClickListener emotioEmtionsPicClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Switches to the picture tab only from the text tab: 6 columns, 8 pixels of vertical
			// spacing and a 50-pixel left margin below the tab row.
			if(mEmotionTyep==MEmotionTyep.txt){
				gdvEmotions.setNumColumns(6);
				gdvEmotions.setVerticalSpacing(8);

				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT, 
						android.view.ViewGroup.LayoutParams.FILL_PARENT);
				l.leftMargin = 50;
				l.topMargin = 2;
				l.addRule(RelativeLayout.BELOW,R.id.emotionType);
				l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				gdvEmotions.setLayoutParams(l);
				mEmotionTyep = MEmotionTyep.pic;
				btnPicE.setBackgroundResource(R.drawable.emotion_key_tab_2);
				btnTxtE.setBackgroundResource(R.drawable.emotion_key_tab_1);
				emotionsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	OnClickListener emotioEmtionsTxtClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Switches to the text tab only from the picture tab: 4 columns, no vertical spacing
			// and no left margin.
			if(mEmotionTyep==MEmotionTyep.pic){

				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT, 
						android.view.ViewGroup.LayoutParams.FILL_PARENT);
				l.leftMargin = 0;
				l.topMargin = 2;
				l.addRule(RelativeLayout.BELOW,R.id.emotionType);
				gdvEmotions.setLayoutParams(l);
				gdvEmotions.setNumColumns(4);
				gdvEmotions.setVerticalSpacing(0);
				mEmotionTyep = MEmotionTyep.txt;
				btnPicE.setBackgroundResource(R.drawable.emotion_key_tab_2_1);
				btnTxtE.setBackgroundResource(R.drawable.emotion_key_tab_1_1);
				emotionsAdapter.notifyDataSetChanged();
			}
		}
	};	
	OnClickListener emotioEmtionsDelClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			DelEmotion();//按下删除键的时候执行删除操作
		}
	};
	
	 //删除键的抬起事件在这里拦截，删除由编辑框的按键监听处理
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		// Every delete key-up is consumed here, because the deletion already happened on key-down
		// in editTextKeyListener.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
				return true;  
		}
		return super.onKeyUp(keyCode, event);
	}  
    
	/**
	 * Runs LoadEmotions off the UI thread and sets the adapter afterwards on it; the constructor
	 * ignores its argument.
	 */
	public class AsyncClassForEmotions extends AsyncTask<Object, Object, Object>{

    	public AsyncClassForEmotions(Context c){
    	}
    	
		@Override
		protected void onPostExecute(Object result) {
			gdvEmotions.setAdapter(emotionsAdapter);
		}

		@Override
		protected Object doInBackground(Object... params) {//加载表情
			LoadEmotions();
			return null;
		}
		
    }
	 
	/**
	 * Destroys the thumbnail, then the source; Back, the draft dialog buttons and onPostExecute
	 * call it when the screen closes or a send ends.
	 */
	protected void RecycleBitmap(){	
		ImageModule.destroyBitmap(mImageModule.mBitmapZoom);
		ImageModule.destroyBitmap(mImageModule.mBitmapSource);
	}
	
}
