/*
 * Lets the logged-in user change their screen name and description. The fields start from
 * WeiboOnlineManager.myselfUser. Save trims both inputs and calls updateProfile, keeping the
 * existing blog URL and location. On success it finishes with RESULT_OK and the new values under
 * the keys MaterialDetial reads; on failure it shows a toast and stays open. Back finishes with
 * RESULT_CANCELED, which MaterialDetial ignores.
 */
package com.vellefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboOnlineManager;

import java.net.URL;

import weibo4j.User;

public class MaterialEditProfile extends SettingBaseActivity {
	
	 public static final int REQUEST_GET_IMAGE=0;
	 /**
	  * Must match MaterialDetial's keys of the same name, since that activity reads the result
	  * under them.
	  */
	 private static final String RETURN_DATA_NAME                = "return_data_name";
	 private static final String RETURN_DATA_INSTRODUCE          = "return_data_instroduce";

	RelativeLayout layoutTop;
	RelativeLayout layoutDetailBackground;
	RelativeLayout layoutListName;
	RelativeLayout layoutListIntroduce;
	
	RelativeLayout layoutBackground;
	Button btnBack;
	Button btnSave;
	
	ImageButton btnAvatar;
	TextView txtTitle;
	TextView txtName;
	TextView txtIntroduce;
		
	EditText etxName;
	EditText etxIntroduce;
	
	ScrollView     scrollContainer;
	
	User  user;
	OnClickListener  btnBackOnClickListener=new  OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// A cancelled result leaves the caller's header unchanged.
			setResult(RESULT_CANCELED,null);
			finish();
		}
	};
	

	OnClickListener  btnSaveOnClickListener=new  OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only surrounding spaces are removed; an empty name is still sent.
			String nameTemp=etxName.getText().toString().trim();
			String descriptionTemp=etxIntroduce.getText().toString().trim();
			
			WeiboOnlineManager  manager=WeiboOnlineManager.getInstance();
			// Without a logged-in user there is nothing to update, so only the failure toast is
			// shown.
			if(user==null)
			{
				new CustomizeToast(MaterialEditProfile.this).centerInScreenToast(getString(R.string.edit_profile_fail));
				return;
			}
			// The URL and location are passed through unchanged, so only name and description
			// differ from the current profile.
			URL  urlTemp=user.getURL();
      
			String urlStr=null;
			if(urlTemp!=null)
			{
				urlStr=urlTemp.toString();
			}
           // The returned flag alone decides whether the screen closes or stays open for another
           // try.
           boolean updateResult= manager.updateProfile(nameTemp, urlStr, user.getLocation(), descriptionTemp);

           
            if(updateResult)
            {
            	 // Returns the same trimmed values that were sent, so MaterialDetial can show them
            	 // without reloading.
            	 Intent iTemp=new  Intent();
            	 iTemp.putExtra(RETURN_DATA_NAME, nameTemp);
            	 iTemp.putExtra(RETURN_DATA_INSTRODUCE, descriptionTemp);
            	 setResult(RESULT_OK,iTemp);
            	 finish();
            }
            else
            {
            	CustomizeToast  customizeToast=new CustomizeToast(MaterialEditProfile.this);
        		customizeToast.centerInScreenToast(getString(R.string.edit_profile_fail));
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI requests the no-title feature and sets the layout, which must happen before
		// super.onCreate runs.
		initUI();
		super.onCreate(savedInstanceState);
	}
	
	protected void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.material_edit_profiel);
		
		//Init theme
	    Theme theme=new  Theme(MaterialEditProfile.this);
	    
		layoutDetailBackground=(RelativeLayout)findViewById(R.id.layout);
		layoutTop=(RelativeLayout)findViewById(R.id.layout_top);
		layoutListName=(RelativeLayout)findViewById(R.id.layout_list_name);
		layoutListIntroduce=(RelativeLayout)findViewById(R.id.layout_list_introduce);
		layoutBackground=(RelativeLayout)findViewById(R.id.layout_background);
		
		btnBack=(Button)findViewById(R.id.back);
		btnSave=(Button)findViewById(R.id.save);
		
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		txtIntroduce=(TextView)findViewById(R.id.txtIntroduce);
		
		
		etxName=(EditText)findViewById(R.id.etxName);
		etxIntroduce=(EditText)findViewById(R.id.etxIntroduce);
		
		layoutDetailBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.panle_background));
		layoutBackground.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		layoutListName.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.setup_bg_single));
		layoutListIntroduce.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.intro_bg));
		btnBack.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
		btnSave.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.button_right));
		
		// The fields are filled from the logged-in user rather than from the "user" extra the
		// caller passes.
		user=WeiboOnlineManager.myselfUser;
		if(user!=null)
		{
			etxName.setText(user.getScreenName());
			etxIntroduce.setText(user.getDescription());
		}
		
		btnBack.setOnClickListener(btnBackOnClickListener);
		btnSave.setOnClickListener(btnSaveOnClickListener);
		
	}

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {

	}

}
