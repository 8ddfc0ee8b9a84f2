/*
 * Holds one user's favorite statuses in static lists, with a flag list set to true for every
 * entry, and pages through them with a count rather than an id. fillData replaces both lists only
 * when the first fetch returns items, and loadMore appends the next page.
 */
package com.vellefen.module;

import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Status;

public class MaterialStoreModule {
	private static MaterialStoreModule instance;
	private static List<Status> myMaterialStoreListData = new ArrayList<Status>();
	private static List<Boolean> favID = new ArrayList<Boolean>();
	/**
	 * Set to the number of held statuses after each fill or load, and that number is what loadMore
	 * passes to getFavorites; it stays -1 until a fetch returns items.
	 */
	private int mItem_id_max = -1;

	private MaterialStoreModule() {
	}

	public static MaterialStoreModule getInstance() {
		if (instance == null) {
			instance = new MaterialStoreModule();
		}
		return instance;
	}

	public void fillData(String userId) {
		List<Status> tempList = new ArrayList<Status>();
		WeiboOnlineManager weibo = WeiboOnlineManager.getInstance();
		tempList = weibo.getFavorites(userId);
		if (tempList.size() > 0) {
			myMaterialStoreListData = tempList;
			favID = new ArrayList<Boolean>();
			for (int i = 0; i < myMaterialStoreListData.size(); i ++) {
				favID.add(true);
			}
			int size = myMaterialStoreListData.size();
			if (size > 0) {
				mItem_id_max = size;
			}
		}
	}

	public void loadMore(String userId) {
		List<Status> moreList = new ArrayList<Status>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		moreList = weiboOM.getFavorites(userId, mItem_id_max);
		List<Status> tempList = new ArrayList<Status>(myMaterialStoreListData);
		List<Boolean> tempFav = new ArrayList<Boolean>(favID);
		// Statuses already held, judged by List.contains, are not appended again; the stored lists
		// become copies, so lists handed out earlier keep their contents.
		for (int i = 0; i < moreList.size(); i++) {
			if (!tempList.contains(moreList.get(i))) {
				tempList.add(moreList.get(i));
			}
			tempFav.add(true);
		}
		myMaterialStoreListData = tempList;
		favID = tempFav;
		if (myMaterialStoreListData.size() > 0)
			mItem_id_max = myMaterialStoreListData.size();
	}

	public List<Status> getMyMaterialStoreListData() {
		return myMaterialStoreListData;
	}
	
	public List<Boolean> getFavouriteID() {
		return favID;
	}
	public void setMyMaterialListData(List<Status> temList) {
		myMaterialStoreListData = temList;
	}
	
	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}
}
