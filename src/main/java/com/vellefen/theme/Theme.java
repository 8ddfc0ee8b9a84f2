/*
 * Resolves drawables and colors for the selected skin, whose type and name are read from the Theme
 * preferences at construction. An app resource id is turned into its entry name, and that name is
 * looked up in assets, in a skins folder on external storage, or in an installed skin package
 * named app package plus ".skin." plus the skin name. Any miss falls back to the app's own
 * resource. For skin packages, getContext must run before friendContext is used, since it loads or
 * refreshes that context, which is held in static fields shared by every Theme instance.
 */
package com.vellefen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.vellefen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Theme extends AbsTheme {

	private int mType;
	private String mName;
	public static final int RESOURCES_FROM_THIS = 0;
	public static final int RESOURCES_FROM_ASSETS = 1;
	public static final int RESOURCES_FROM_SD = 2;
	//从皮肤安装包里读取资源
	public static final int RESOURCES_FROM_APK = 3;
	
	public Theme(Context context) {
		super(context);
		getTheme();
	}

	@Override
	public void getTheme(){
		//读SharedPreference
		super.getTheme();
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Type defaults to RESOURCES_FROM_THIS and the name to the default_theme_file_name string,
		// so with nothing stored the built-in resources are used.
		mType = preferences.getInt(KEY_TYPE, RESOURCES_FROM_THIS);
		mName = preferences.getString(KEY_NAME, context.getResources().getString(R.string.default_theme_file_name));
	}
	
	/**
	 * Skin "blue" on a high-density screen with fileName "bg" gives
	 * /vellefen/data/skins/blue/drawable-hdpi/bg.png under external storage. Other densities use
	 * the mdpi folder, and null is returned when the file is absent so the caller falls back.
	 */
	public Uri getResourcesUri(String fileName) {
		String dpiPath;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		  switch (metrics.densityDpi){
		  	case DisplayMetrics.DENSITY_LOW:
		  		dpiPath = "drawable-ldpi";
		  		break;
		  	case  DisplayMetrics.DENSITY_MEDIUM:
		  		dpiPath = "drawable-mdpi";
		  		break;
		  	case DisplayMetrics.DENSITY_HIGH:
		  		dpiPath = "drawable-hdpi";
		  		break;
		  	default:
		  		dpiPath = "drawable-mdpi";
		  }
		String path =  "/vellefen/data/skins/" + mName + "/" + dpiPath + "/" + fileName + ".png";
		File sdcard=Environment.getExternalStorageDirectory();
		File file=new File(sdcard,path);
		Uri uri = null;
		if (file != null && file.exists()){
			uri = Uri.parse(file.getAbsolutePath());
		}
		return uri;
	}
	
	/**
	 * Uses the same density mapping as getResourcesUri, but the path is relative to the assets
	 * root, for example blue/drawable-mdpi/bg.png.
	 */
	public String getResourcesPathInAssets(String fileName){
		String dpiPath;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		  switch (metrics.densityDpi){
		  	case DisplayMetrics.DENSITY_LOW:
		  		dpiPath = "drawable-ldpi";
		  		break;
		  	case  DisplayMetrics.DENSITY_MEDIUM:
		  		dpiPath = "drawable-mdpi";
		  		break;
		  	case DisplayMetrics.DENSITY_HIGH:
		  		dpiPath = "drawable-hdpi";
		  		break;
		  	default:
		  		dpiPath = "drawable-mdpi";
		  }
		return mName + "/" + dpiPath + "/" + fileName + ".png";
	}
	
	@Override
	public Drawable getDrawableFromIdentifier(int drawableId) {
		Drawable drawable;
		switch(mType){
			case RESOURCES_FROM_THIS:
				drawable = super.getDrawableFromIdentifier(drawableId);
				break;
			case RESOURCES_FROM_ASSETS:
			{
				String fileName = context.getResources().getResourceName(drawableId);
				// getResourceName gives package:type/entry, so keeping the text after the last
				// slash turns "com.vellefen:drawable/bg" into "bg".
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				InputStream is = null;
				try {
					is = context.getResources().getAssets().open(getResourcesPathInAssets(fileName));
					drawable = Drawable.createFromStream(is, fileName);
				} catch (IOException e) {
					// A missing or unreadable asset raises IOException, which falls back to the
					// built-in drawable.
					drawable = super.getDrawableFromIdentifier(drawableId);
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			case RESOURCES_FROM_SD:
			{
				String fileName = context.getResources().getResourceName(drawableId);
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				Uri resourceUri = getResourcesUri(fileName);
				if (resourceUri != null){
					drawable = Drawable.createFromPath(resourceUri.getPath());
				}
				else{
					drawable = super.getDrawableFromIdentifier(drawableId);
				}
				break;
			}
			case RESOURCES_FROM_APK:
				// Called first for its side effect: it loads or refreshes the static
				// friendContext, or clears it and reselects the default theme when the skin
				// package is not installed.
				Context tempContext = getContext();
				if (friendContext != null && tempContext != null){
					int resId = getResidFromIdentifier(drawableId, "drawable");
					// 0 means the skin package has no drawable with the same entry name.
					if (resId != 0){
						drawable = friendContext.getResources().getDrawable(resId);
					}
					else{
						drawable = super.getDrawableFromIdentifier(drawableId);
					}
				}
				else{
					drawable = super.getDrawableFromIdentifier(drawableId);
				}
				break;
			default:
				drawable = super.getDrawableFromIdentifier(drawableId);
		}
		return drawable;
	}

	@Override
	public int getColorFromIdentifier(int colorId) {
		int color;
		switch(mType){
			case RESOURCES_FROM_APK:
				Context tempContext = getContext();
				if (friendContext != null && tempContext != null){
					// Skin colors live in string resources with the same entry name and are parsed
					// the same way as in the base class.
					int resId = getResidFromIdentifier(colorId, "string");
					if (resId != 0){
						String strColor = friendContext.getString(resId);
						color = Color.parseColor(strColor);
					}
					else{
						color = super.getColorFromIdentifier(colorId);
					}				
				}
				else{
					color = super.getColorFromIdentifier(colorId);
				}
				break;
			default:
				color = super.getColorFromIdentifier(colorId);
				break;
		}
		return color;
	}

	@Override
	public int getResidFromIdentifier(int resId, String resType) {
		int id;
		switch(mType){
			case RESOURCES_FROM_APK:
				Context tempContext = getContext();
				if (friendContext != null && tempContext != null){
					// The entry name comes from the app's own resources, then the same name and
					// type are looked up in the skin package, where getIdentifier yields 0 if it
					// is absent.
					String resName = context.getResources().getResourceName(resId);
					resName = resName.substring(resName.lastIndexOf("/") + 1);
					id = friendContext.getResources().getIdentifier(resName, resType, friendContext.getPackageName());
				}
				else{
					id = super.getResidFromIdentifier(resId, resType);
				}
				break;
			default:
				id = super.getResidFromIdentifier(resId, resType);
		}
		return id;
	}

	/**
	 * Shared across all Theme instances: the cached skin package context and the skin name it was
	 * created for.
	 */
	private static Context friendContext = null;
	private static String currentName = "";
	
	public Context getContext(){
		Context dstContext = context;
		switch(mType){
			case RESOURCES_FROM_APK:
				// Recreates the skin context only when none is cached or the selected name differs
				// from the cached one.
				if (friendContext == null || (!mName.equals(currentName))){
					if (isInstalled(context.getPackageName() + ".skin." + mName)){
						try {
							friendContext = context.createPackageContext(context.getPackageName() + ".skin." + mName, Context.CONTEXT_IGNORE_SECURITY);
							dstContext = friendContext;
							currentName = mName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							dstContext = context;
							friendContext = null;
						}
					}
					else{
						// skin package missing: fall back to the default theme
						ThemeSelector gs = new ThemeSelector(context);
						// ThemeSelector is asked to select the default theme. This instance's
						// mType and mName are not changed here, so later calls repeat the install
						// check and use the app's own context.
						gs.setSelectedTheme(context.getResources().getString(R.string.default_theme_file_name), context.getResources().getString(R.string.default_theme_name));
						dstContext = context;
						friendContext = null;
					}
				}
				else{
					dstContext = friendContext;
				}
				break;
			case RESOURCES_FROM_THIS:
				dstContext = context;
				friendContext = null;
				currentName = mName;
				break;
			default:
				dstContext = context;
				friendContext = null;
				break;
		}
		return dstContext;
	}
	
	/**
	 * Temporarily switches this instance to RESOURCES_FROM_APK with the given name and a fresh
	 * package context to read skin_version. The finally block restores mType, mName and
	 * friendContext, while currentName keeps whatever getContext set. Any failure, such as a
	 * missing package or string, is logged and yields null.
	 */
	public String getCurrentSkinVersion(String mName){
		String skinVersion = null;
		int oldType = this.mType;
		String oldName = this.mName;
		Context oldFriendContext = friendContext;
		try{
		this.mType = RESOURCES_FROM_APK;		
		this.mName = mName;
		friendContext = context.createPackageContext(context.getPackageName() + ".skin." + mName, Context.CONTEXT_IGNORE_SECURITY);
		skinVersion = friendContext.getString(getResidFromIdentifier(R.string.skin_version, "string"));
		}catch (Exception e){
			Log.v("Track", e.toString());
		}finally{
			this.mType = oldType;
			this.mName = oldName;
			friendContext = oldFriendContext;
		}
		return skinVersion; 
	}
}
