/*
 * Default theme behaviour that Theme overrides. Drawables and colors come from the app's own
 * resources, with colors stored as string resources and parsed by Color.parseColor. getTheme and
 * setSelectedTheme do nothing, getThemeList returns null, and resource ids pass through unchanged.
 * Subclasses share the held context, the preference file name and keys, and the package-installed
 * check.
 */
package com.vellefen.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class AbsTheme{
	protected Context context;
	
	protected static final String KEY_TYPE = "type";
	protected static final String KEY_NAME = "name";
	protected static final String KEY_DISPLAY_NAME = "display_name";
	
	protected static final String PREFERENCE_NAME = "Theme";
	
	public AbsTheme(Context context){
		this.context = context;
	}
	
	public void getTheme(){
		
	}
	
	public List<ThemeEntity> getThemeList(){
		return null;
	}
	
	public void setSelectedTheme(String name, String displayName){
		
	}

	public Drawable getDrawableFromIdentifier(int drawableId){
		return context.getResources().getDrawable(drawableId);
	}

	public int getColorFromIdentifier(int colorId){
		return Color.parseColor(context.getString(colorId));
	}
	
	public int getResidFromIdentifier(int resId, String resType){
		return resId;
	}
	
	protected boolean isInstalled(String packageName){
		boolean isInstalled = false;
		PackageManager packageManager = context.getPackageManager();
		// Scans every installed package and compares names exactly, returning on the first match.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo:pinfo){
			if (packageInfo.packageName.equals(packageName)){
				return true;
			}
		}
		return isInstalled;
	}
}
