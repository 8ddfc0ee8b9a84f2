/*
 * Lazily created single Observable shared by all callers. setChanged is made public because
 * Observable.notifyObservers only notifies after the changed flag is set.
 */
package com.vellefen.setting;

import java.util.Observable;

//微博客户端设置情况变更通知
public class SettingNotifier extends Observable {
	private static SettingNotifier instance = null;
	
	private SettingNotifier(){
	}
	
	public static SettingNotifier getInstance() {
		if (instance == null){
			instance = new SettingNotifier();
		}
		return instance;
	}
	
	@Override
	public void setChanged() {
		super.setChanged();
	}
	
	public void addOnSettingChangeListener(SettingChangeListener tl){
		this.addObserver(tl);
	}
}
