/*
 * Shows a Weibo user's profile: screen name, gender, location, blog address, description and
 * avatar. For the logged-in user it also lets them edit the text fields or upload a new avatar.
 * onCreate binds and themes the views and then calls Init, which reads the User from the launching
 * intent, or from the copy saved by onSaveInstanceState, and fills the views. Editing text goes
 * through MaterialEditProfile, and its returned values are written straight into the header.
 * Changing the avatar runs getImage, then onActivityResult, which decodes the picture into
 * bitmapTemp and resolves its file path, then DataLoadAsyncClass, which uploads the file and, on
 * success, shows and caches a 70x70 copy of bitmapTemp.
 */
package com.vellefen.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboCacheImage.ImageCallback;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.File;
import java.io.InputStream;

import weibo4j.User;

public class MaterialDetial extends SettingBaseActivity{
	private Button editButton;
	/**
	 * Opened and closed inside getBitmapByUri for each decode.
	 */
	private InputStream in;
	/**
	 * Holds the most recently picked picture. onActivityResult checks it before uploading, and
	 * onPostExecute builds the new avatar from it, so it must outlive the upload.
	 */
	private Bitmap bitmapTemp=null;
	
	/**
	 * Header avatar, set either by the return value of loadBitmapToBmiddle or by its callback; for
	 * other users the enlarged view opens only once this is non-null.
	 */
	private Bitmap cacheImage  = null;
	/**
	 * Bitmap shown in the enlarged-avatar dialog; it is recycled when the user taps the image to
	 * close the dialog.
	 */
	private Bitmap showAvatarImage  = null;
    /**
     * Request codes that let onActivityResult tell the profile-edit result from the image-picker
     * result.
     */
    private static final int REQUEST_CODE_EDIT_DETAIL        = 1;
    private static final int REQUEST_CODE_EDIT_AVATAR        = 2;
    /**
     * These keys must match the identical constants in MaterialEditProfile, which puts the edited
     * values under them.
     */
    private static final String RETURN_DATA_NAME                = "return_data_name";
    private static final String RETURN_DATA_INSTRODUCE          = "return_data_instroduce";

	 /**
	  * Written in onActivityResult right before getBitmapByUri, which opens this field rather than
	  * its own argument.
	  */
	 private static String imageUriStr=null;
	 public static final String MIME_TYPE_IMAGE="image/*";
	 /**
	  * Starts true; Init clears it when the shown user differs from the logged-in one. It then
	  * decides whether an avatar tap enlarges the picture or picks a new one.
	  */
	 private boolean isMyDetail=true;
   
	 /**
	  * Full blog address; addr1 may show a shortened form, but a tap opens this full value.
	  */
	 private String blogAddrTemp;
	 private Button btnEditAvatar;;
	
	RelativeLayout layoutLoacation;
	RelativeLayout layoutAddr;
	RelativeLayout layouIntroduce;
	
	TextView       txtCentral;
	TextView       txtMaterial;
	TextView       location;
	TextView       location1;
    TextView       addr;
	TextView       addr1;
	TextView       introduce;
	TextView       introduce1;

	ImageView      titleImage;
	ImageView      titleImageEdit;
	
	RelativeLayout layoutBtn;
	User user;
	

	/**
	 * Opens the blog address with a VIEW intent. Any exception, for example when no app can handle
	 * the address, is caught and only logged, so the tap then does nothing.
	 */
	OnClickListener  textBlogAddrClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
		  
			try{
				Intent iTemp=new Intent("android.intent.action.VIEW");
				iTemp.setData(Uri.parse(blogAddrTemp));
				 MaterialDetial.this.startActivity(iTemp);
			 } 
			 
			 catch(Exception e){
				 Log.e("ErrorInMaterialDetial", "ErrorBlogAddr");
			 }
			
		}
	};
	 
	/**
	 * Starts MaterialEditProfile for a result with the shown User as an extra; does nothing until
	 * Init has set user.
	 */
	OnClickListener  editClickEvent=new OnClickListener() {

		@Override
		public void onClick(View v) {
		  
			try{
				if(user!=null)
				{
					Intent iTemp=new Intent();
					iTemp.putExtra("user", user);
					iTemp.setClass(MaterialDetial.this, MaterialEditProfile.class);
					MaterialDetial.this.startActivityForResult(iTemp,REQUEST_CODE_EDIT_DETAIL);
				 }
			}
			catch(Exception e){
				 Log.e("ErrorInMaterialDetial", "ErrorBlogAddr");
			 }
		}
	};  
	
	
	 /**
	  * Shared by the avatar button and the small icon over the avatar. On another user's profile
	  * it enlarges the cached avatar; on the user's own profile it opens the image picker.
	  */
	 OnClickListener  editAvatarClickEvent=new OnClickListener() {

		@Override
		public void onClick(View v) {
		  
			 if(user!=null)
			 {
				 if (!isMyDetail) {
					 if (cacheImage != null) {
						 ShowAvatar();
					 }
				 }
				 else
				 {
					 getImage();
				 }
			 }
			}
	};   

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Writes the returned name and description into the header directly, without reloading
		  // the User.
		  if (requestCode == REQUEST_CODE_EDIT_DETAIL && resultCode == RESULT_OK) {
	            Bundle extras = data.getExtras();
	            txtCentral.setText(extras.getString(RETURN_DATA_NAME));       
	            introduce1.setText(extras.getString(RETURN_DATA_INSTRODUCE));
		  }
		  

     	  if (requestCode == REQUEST_CODE_EDIT_AVATAR && resultCode == RESULT_OK) {
	     	  Uri imageUri=data.getData();
	      	  // Stores the URI where getBitmapByUri will read it on the next line.
	      	  imageUriStr=imageUri.toString();
	  	      // A null path means MediaStore gave no file, and then nothing is uploaded.
	  	      String imagePath=getAbsoluteImagePath(imageUri);
	  	      File fileTemp=imagePath!=null?new File(imagePath):null;
	  	      // Sets bitmapTemp, which is null if decoding failed or ran out of memory; the
	  	      // boolean result is not used here.
	  	      getBitmapByUri(imageUriStr);
			  
		      // Upload starts only with both a file to send and a decoded bitmap for the success
		      // screen.
		      if (fileTemp != null && bitmapTemp != null) {
		      DataLoadAsyncClass async=new DataLoadAsyncClass(MaterialDetial.this,fileTemp);
		      // The task's parameters are ignored by doInBackground, so an empty array suffices.
		      async.execute(new String[0]);
		      }
		  }
		  
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, and both run before
		// super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.material_detial);
		
		Theme theme = new Theme(MaterialDetial.this);
		layoutLoacation = (RelativeLayout) findViewById(R.id.layout_list_location);
		layoutAddr      = (RelativeLayout) findViewById(R.id.layout_list_addr);
		layouIntroduce  = (RelativeLayout) findViewById(R.id.layout_list_introduce);
		

		titleImage      = (ImageView) findViewById(R.id.title_left);
		txtCentral      = (TextView) findViewById(R.id.txtCentral);
		txtMaterial     = (TextView) findViewById(R.id.txtMaterial);   
		editButton      = (Button)findViewById(R.id.edit_information);
		location        = (TextView) findViewById(R.id.location);
		location1       = (TextView) findViewById(R.id.location1);
		addr            = (TextView) findViewById(R.id.addr);
		addr1           = (TextView) findViewById(R.id.addr1);
		addr.setOnClickListener(textBlogAddrClick);
		addr1.setOnClickListener(textBlogAddrClick);
		   
		introduce       = (TextView) findViewById(R.id.introduce);
		introduce1       = (TextView) findViewById(R.id.introduce1);
		
	    btnEditAvatar    = (Button) findViewById(R.id.edit_avatar);
		titleImageEdit      = (ImageView) findViewById(R.id.title_left_edit);
		
		layoutBtn         = (RelativeLayout) findViewById(R.id.layout_btn);
		
		btnEditAvatar.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.btn_edit_profile));
		editButton.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.btn_edit_profile));
		layoutLoacation.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		layoutAddr.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		layouIntroduce.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.intro_bg));
		titleImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
		txtCentral.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
		txtMaterial.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
		editButton.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
		btnEditAvatar.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
	    location1.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
		addr1.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));
		introduce1.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Num_color));

		location.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		
		addr.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		introduce.setTextColor(theme.getColorFromIdentifier(R.string.Profile_Button_Text_color));
		
		editButton.setOnClickListener(editClickEvent);
		
		//设置按钮宽度
		WindowManager manage=getWindowManager();
		Display   display = manage.getDefaultDisplay();
		
		// Screen width in pixels, used to size the two buttons side by side.
		int sWidth  = display.getWidth();

		// Each button is half the screen width less 55 px; on a 480 px screen that gives 240-55 =
		// 185 px, with a 21 px margin on its outer side.
		RelativeLayout.LayoutParams  rlBtn=new   RelativeLayout.LayoutParams(sWidth/2-55,LayoutParams.WRAP_CONTENT);
	    rlBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    rlBtn.leftMargin = 21;
	    btnEditAvatar.setLayoutParams(rlBtn);
	    btnEditAvatar.setOnClickListener(editAvatarClickEvent);
	    titleImageEdit.setOnClickListener(editAvatarClickEvent);
	    
	    RelativeLayout.LayoutParams  rlBtn1=new   RelativeLayout.LayoutParams(sWidth/2-55,LayoutParams.WRAP_CONTENT);
	    rlBtn1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    rlBtn1.rightMargin = 21;
	    editButton.setLayoutParams(rlBtn1);
	    
		// Init runs after the base setup so it fills views that are already bound and themed.
		super.onCreate(savedInstanceState);
		Init(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the original extras so Init can recover the User after the activity is recreated.
		outState.putBundle("IntentData", this.getIntent().getExtras());
		super.onSaveInstanceState(outState);
	}

	private WeiboCacheImage weiboCacheImage;
	private void Init(Bundle savedInstanceState) {
		//Init theme
		Theme theme=new Theme(MaterialDetial.this);
		
		// Cleared so a missing bundle leaves every user-dependent branch below skipped.
		user = null;
		
		// These locals shadow the fields of the same name; the fields are reached through this.
		// below.
		String location= this.getResources().getString(R.string.location);
		String blogAddr = this.getResources().getString(R.string. blogAddr);
		String introduce = this.getResources().getString(R.string.introduction);
		weiboCacheImage = new WeiboCacheImage();
		this.location.setText(location);
		this.addr.setText(blogAddr);
		this.introduce.setText(introduce);

		Bundle bundle = null;
		
		// A fresh start reads the intent; a recreation reads the extras saved under "IntentData".
		if (savedInstanceState == null){
			bundle = getIntent().getExtras();
		} else {
			bundle = savedInstanceState.getBundle("IntentData"); 
		} 
		
		if (bundle != null) {
			user = (User) bundle.get("user");
			// Any user other than the logged-in one gets a zoom icon and no edit buttons, and
			// avatar taps then enlarge instead of pick.
			if (!user.equals(WeiboOnlineManager.myselfUser)) {
				this.titleImageEdit.setImageResource(R.drawable.profile_avatazoom);
				isMyDetail=false;
				//用户不为自己时，隐藏掉编辑和修改按钮
				layoutBtn.setVisibility(View.GONE);
			}
		}
		
		if (user != null) {
			// Without a user, location keeps the label text read above.
			location = user.getLocation();
		}
		// An empty location leaves location1 with its layout text.
		if (!"".equals(location)) {
			location1.setText(location);
		}
		//地址
		if(user!=null&&user.getURL()!=null){
			blogAddrTemp = user.getURL().toString();
		}
		if (blogAddrTemp != null) {
			// Addresses over 19 characters show their first 18 plus "..."; a 25-character address
			// becomes 21 characters, while a 19-character one is shown whole.
			if(blogAddrTemp.length()>19)
			{
				String  addrTemp=blogAddrTemp.substring(0,18);
				addrTemp=addrTemp+"...";
				addr1.setText(addrTemp);
			}
			else
			{
			addr1.setText(blogAddrTemp);
			}
		}
		//处理头像
		if (user != null && user.getProfileImageURL() != null) {
			String url = user.getProfileImageURL().toString();
			// The avatar is keyed by user id. A bitmap returned here is shown at once, and the
			// callback, whenever WeiboCacheImage calls it, replaces both the view and cacheImage.
			cacheImage = weiboCacheImage.loadBitmapToBmiddle(url, new ImageCallback() {
						@Override
						public void imageLoader(Bitmap bitmap, String imageUrl) {
							titleImage.setImageBitmap(bitmap);
							cacheImage = bitmap; // 把异步加载的图片也放上缓存
						}

					}, String.valueOf(user.getId()));
			if (cacheImage == null) {
				titleImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
			} else {
				titleImage.setImageBitmap(cacheImage);
			}
		}
		
		 String genderTemp=null;
		 if(user!=null)
		 genderTemp=user.getGender();
		 if(user!=null)
		 introduce1.setText(user.getDescription());
	
		 String sex= getResources().getString(R.string.sex);
		 // "m" and "f" map to their labels, and anything else, null included, to the unknown
		 // label, each after the sex label and two spaces.
		 if("m".equals(genderTemp))
		 {
			  genderTemp=sex+"  "+getResources().getString(R.string.genderM);
		 }
		 else if("f".equals(genderTemp))
		 {
			 genderTemp=sex+"  "+getResources().getString(R.string.genderF);
		 }
		 else
		 {
			 genderTemp=sex+"  "+getResources().getString(R.string.genderNnkwnow);
		 }
		   
		  txtMaterial.setText(genderTemp);
		  if(user!=null)
		  txtCentral.setText(user.getScreenName());
	}	
	
	/**
	 * 查看头像
	 */
	public void ShowAvatar() {

		// Reached only from the avatar listener, which has already checked that user is non-null.
		Theme theme = new Theme(MaterialDetial.this);
		final Dialog           dialog = new Dialog(MaterialDetial.this, R.style.show_avatar_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.showavatar);
		final ImageView         avatarImageView = (ImageView) dialog.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the enlarged image closes the dialog and frees its bitmap.
				dialog.cancel();
				if (showAvatarImage != null && !showAvatarImage.isRecycled()) {
					showAvatarImage.recycle();
					showAvatarImage = null;
				}
			}
		});

		final Matrix matrix = new Matrix();
		// Both the returned bitmap and the callback's bitmap are drawn at twice their size.
		matrix.postScale(2.0f, 2.0f);
		//显示对话框
		if (user.getProfileImageURL() != null) {
			String url = user.getProfileImageURL().toString();
			// Asks for the larger picture by swapping the last "/50/" for "/180/": "a/50/b"
			// becomes "a/180/b", where +4 skips the four characters of "/50/". A URL without that
			// segment is used unchanged.
			int sizeIndex = url.lastIndexOf("/50/");
			if (sizeIndex >= 0)
				url = url.substring(0, sizeIndex) + "/180/" + url.substring(sizeIndex + 4);
			showAvatarImage = weiboCacheImage.loadBitmapToBmiddle(url,
					new ImageCallback() {
						public void imageLoader(Bitmap bitmap, String imageUrl) {
							Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, false);
							avatarImageView.setImageBitmap(bmp);
							showAvatarImage = bmp; // 把异步加载的图片也放上缓存
						}
					}, String.valueOf(user.getId()));
			if (showAvatarImage == null) {
				avatarImageView.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
			} else {
				// The returned bitmap is replaced by a new 2x-scaled bitmap rather than scaled in
				// place.
				showAvatarImage = Bitmap.createBitmap(showAvatarImage, 0, 0,
						showAvatarImage.getWidth(), showAvatarImage.getHeight(),
						matrix, false);
				avatarImageView.setImageBitmap(showAvatarImage);
			}

			// The dialog appears only when the user has a profile image URL.
			dialog.show();
			// 点击外面也可以取消
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		
	}
	
	//获得图片
	public void getImage(){
		// Lets the user pick any openable image; the result arrives in onActivityResult under
		// REQUEST_CODE_EDIT_AVATAR.
		Intent intentTemp = new Intent(Intent.ACTION_GET_CONTENT);
        intentTemp.addCategory(Intent.CATEGORY_OPENABLE);
        intentTemp.setType(MIME_TYPE_IMAGE);
        startActivityForResult(intentTemp, REQUEST_CODE_EDIT_AVATAR);
   }
	
	/**
	 * Returns true whenever the stream opened and closed, even when decoding gave null. Callers
	 * check bitmapTemp rather than this result.
	 */
	public boolean getBitmapByUri(String imageUriTemp)
	{
		ContentResolver cr = this.getContentResolver();
		try {
			in=cr.openInputStream(Uri.parse(imageUriStr));
			// The previous picture is recycled before the new one is decoded, so both are not held
			// at once.
			distoryBitmap();
		    try
		    {
		         bitmapTemp = BitmapFactory.decodeStream(in);
		    }
		    catch(OutOfMemoryError e)
		    {
		         // Out of memory leaves bitmapTemp null, which stops the upload in
		         // onActivityResult.
		         bitmapTemp = null;
		    }
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
	}
	
	public Bitmap creatAvatar(Bitmap b)
	{
		// Scales to exactly 70x70 without keeping the aspect ratio. A 140x280 image gets factors
		// 0.5 and 0.25. An image already within 70x70 on both sides is returned as a copy of itself,
		// unscaled (bitmapTemp is recycled when the next picture is picked).
		int maxWidth = 70;
		int maxHeight = 70;
		Bitmap changeBm = b;
		Bitmap resizeBmp = null;
		int changeWidth = changeBm.getWidth();
		int changeHeight = changeBm.getHeight();
		Matrix matrix = new Matrix();
		if(changeWidth <= maxWidth && changeHeight <= maxHeight)
			return changeBm.copy(changeBm.getConfig(), false);
		double Xs = maxWidth / (double) changeWidth;
		double Ys = maxHeight / (double)changeHeight;
		float sx = (float) Xs;
		float sy = (float) Ys;
		try {
			matrix.postScale(sx, sy);
			// Filtering smooths the downscale; any failure returns null instead of throwing.
			resizeBmp = Bitmap.createBitmap(changeBm, 0, 0, changeWidth, changeHeight, matrix, true);	
		} catch (Exception e) {
			e.printStackTrace();
			resizeBmp = null;
		}
		return resizeBmp;
	}
	/**
	 * Recycles but leaves the reference in place; getBitmapByUri overwrites it right after.
	 */
	public void distoryBitmap(){
		if (bitmapTemp != null
				&& !bitmapTemp.isRecycled()) {
			bitmapTemp.recycle();
		}
	}

	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI. This gives
	 * the file path the upload sends, rather than the content stream.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String strTemp=null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		strTemp=cursor.getString(column_index);
		cursor.close();
		return strTemp;
	}
	/**
	 * 异步上传头像
	 * 
	 */

	public class DataLoadAsyncClass extends AsyncTask<String, String, String> {

		/**
		 * Shown from onPreExecute until onPostExecute; it can be cancelled by the user.
		 */
		private ProgressDialog progressDlg;
		private Context context;
		private File fileTemp;
		/**
		 * Set by doInBackground from the upload result and read by onPostExecute after it
		 * finishes.
		 */
		private boolean repostSuccess = false;

		public DataLoadAsyncClass(Context c, File fileTemp) {
			this.context = c;		
			this.fileTemp=fileTemp;
		}

		@Override
		protected void onPostExecute(String result) {

			
			if(repostSuccess)
			{
				// Shows a 70x70 copy of the picture decoded in onActivityResult.
				Bitmap bitmap=creatAvatar(bitmapTemp);
				titleImage.setImageBitmap(bitmap);
				// Switches to the logged-in user, since only the user's own avatar can be
				// uploaded.
				user=WeiboOnlineManager.myselfUser;
				if(user!=null)
				{
					WeiboCacheImage weiboCacheImage = new WeiboCacheImage();
					// Stores the new avatar under the user id so later id-keyed loads find it.
					weiboCacheImage.saveBitmapForOtherClass(MaterialDetial.this, bitmap, String.valueOf(user.getId()));
					txtCentral.setText(user.getScreenName());
				}
			}
			else
			{
				CustomizeToast customizeToast=new CustomizeToast(MaterialDetial.this);
				customizeToast.centerInScreenToast(getString(R.string.edit_avatar_fail));
			}
			// The dialog closes on success and on failure alike.
			progressDlg.cancel();
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.send_profile_now));
			progressDlg.setCancelable(true);
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			WeiboOnlineManager  manager=WeiboOnlineManager.getInstance();
			// The network upload runs here, off the UI thread, and sends the file resolved in
			// onActivityResult.
			repostSuccess=manager.updateProfileImage(fileTemp);
			return null;
		}

	}

}
