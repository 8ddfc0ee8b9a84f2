/*
 * Holds the public timeline in static lists with an all-false flag list in step with it, and
 * tracks the id of the last held status for paging; fillData replaces the data only when the fetch
 * returns items, and loadMore appends the page after that id.
 */
package com.vellefen.module;

import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Status;

public class InnocentDataMoudle {
	private static InnocentDataMoudle instance;
	private static List<Status> innocentListData = new ArrayList<Status>();
	private static List<Boolean> favID = new ArrayList<Boolean>();
	/**
	 * Stays -1 until fillData finds items; while it is not positive loadMore fetches nothing and
	 * just re-copies the lists.
	 */
	private long mItem_id_max = -1;

	private InnocentDataMoudle() {
	}

	public static InnocentDataMoudle getInstance() {
		if (instance == null) {
			instance = new InnocentDataMoudle();
		}
		return instance;
	}

	public void fillData() {
		List<Status> tempList = new ArrayList<Status>();
		WeiboOnlineManager weibo = WeiboOnlineManager.getInstance();
		tempList = weibo.getPublicTimeline();
		if (tempList.size() > 0) {
			innocentListData = tempList;
			// Cleared in place, so a flag list handed out earlier empties too.
			favID.clear();
			for (int i = 0; i < innocentListData.size(); i ++) {
				favID.add(false);
			}
			int size = innocentListData.size();
			if (size > 0) {
				mItem_id_max = innocentListData.get(size - 1).getId();
			}
		}
	}
	
	public void loadMore() {
		List<Status> moreList = new ArrayList<Status>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		if (mItem_id_max > 0)
			moreList = weiboOM.getPublicTimeline(mItem_id_max);
		List<Status> tempList = new ArrayList<Status>(innocentListData);
		List<Boolean> tempFav = new ArrayList<Boolean>(favID);
		// Starting at 1 skips the first returned status; the cursor moves to the last fetched id,
		// and the copies leave earlier handed-out lists unchanged.
		for (int i = 1; i < moreList.size(); i++) {
			tempList.add(moreList.get(i));
			if (i == moreList.size() - 1) {
				mItem_id_max = moreList.get(i).getId();
			}
			tempFav.add(false);
		}
		innocentListData = tempList;
		favID = tempFav;
	}
	
	public List<Status> getInnocentListData() {
		return innocentListData;
	}
	
	public List<Boolean> getFavouriteID() {
		return favID;
	}
	
	public void setMyMaterialListData(List<Status> temList) {
		innocentListData = temList;
	}
	
	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}
}
