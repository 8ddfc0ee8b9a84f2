/*
 * Adapts Observer callbacks to a typed hook: the notification argument must be an UpdateType,
 * which update casts and forwards.
 */
package com.vellefen.setting;

import java.util.Observable;
import java.util.Observer;

public abstract class SettingChangeListener implements Observer {
	
	//更新内容的种类
	public enum UpdateType{
		FONT, THUMBNAIL, THEME, ALL
	}
	
	public abstract void onSettingChange(UpdateType updateType);

	@Override
	public void update(Observable observable, Object data) {
		onSettingChange((UpdateType)data);
	}
}
