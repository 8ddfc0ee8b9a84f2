/*
 * Base for activities that follow app settings. onCreate registers one listener with the shared
 * SettingNotifier and at once applies every setting through the subclass hook, and onDestroy
 * removes that same listener. Each later notification reaches doActivitySettingChange with its
 * UpdateType.
 */
package com.vellefen.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.mobclick.android.MobclickAgent;
import com.vellefen.activity.VellefenStartPage;
import com.vellefen.setting.SettingChangeListener.UpdateType;

public abstract class SettingBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a restored instance goes back to the start page
		if (savedInstanceState != null) {
			Intent intent =  new Intent();
			intent.setClass(this, VellefenStartPage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		super.onCreate(savedInstanceState);
		SettingNotifier.getInstance().addOnSettingChangeListener(onSettingChangeListener);
		// This runs inside super.onCreate, so a subclass gets the ALL update before any code it
		// places after its own super.onCreate call.
		onSettingChangeListener.onSettingChange(UpdateType.ALL);
	}
	
	protected abstract void doActivitySettingChange(UpdateType updateType);
	
	SettingChangeListener onSettingChangeListener = new SettingChangeListener(){

		@Override
		public void onSettingChange(UpdateType updateType) {
			doActivitySettingChange(updateType);
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same instance added in onCreate. Otherwise the singleton notifier would keep
		// this activity reachable and keep calling it.
		SettingNotifier.getInstance().deleteObserver(onSettingChangeListener);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBX_8888);
	}
}
