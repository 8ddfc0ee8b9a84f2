package com.vellefen.module;

import android.content.Context;

import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weibo4j.Status;
import weibo4j.User;

/**
 * Holds another user's timeline and whether the signed-in user and that user follow each other.
 * mItem_id_since is the newest loaded id and mItem_id_max the oldest; -1 means nothing is loaded.
 * Each load builds new lists, so a list already on screen is not changed while a load runs.
 */
public class OthersInformationDataMoudle {
	private static OthersInformationDataMoudle instance;
	private static List<Status> othersInformationListData = new ArrayList<Status>();
	private static List<Boolean> favID = new ArrayList<Boolean>();
	private long mItem_id_since = -1;
	private long mItem_id_max = -1;
	private boolean focusHer = false;//我是否关注了他
	private boolean focousMine = false;//他是否关注了我

	private OthersInformationDataMoudle() {
	}

	public static OthersInformationDataMoudle getInstance() {
		if (instance == null) {
			instance = new OthersInformationDataMoudle();
		}
		return instance;
	}

	public void firstLoadData(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		String userId = String.valueOf(user.getId());
		List<Status> tempList = weiboOM.getUserTimeline(userId);
		focusHer = weiboOM.existsFriendship(WeiboOnlineManager.id, userId);
		focousMine = weiboOM.existsFriendship(userId, WeiboOnlineManager.id);
		othersInformationListData = tempList;
		favID = new ArrayList<Boolean>(Collections.nCopies(tempList.size(), false));
		mItem_id_since = -1;
		mItem_id_max = -1;
		setIds();
	}

	/**
	 * New statuses go on top of the ones already loaded.
	 */
	public void refresh(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		String userId = String.valueOf(user.getId());
		List<Status> refreshList;
		if (mItem_id_since > 0)
			refreshList = weiboOM.getUserTimelineUnread(userId, mItem_id_since);
		else
			refreshList = weiboOM.getUserTimeline(userId);
		if (refreshList.size() > 0) {
			List<Status> tempList = new ArrayList<Status>(refreshList);
			List<Boolean> tempFav = new ArrayList<Boolean>(Collections.nCopies(refreshList.size(), false));
			tempList.addAll(othersInformationListData);
			tempFav.addAll(favID);
			othersInformationListData = tempList;
			favID = tempFav;
			setIds();
		}
	}

	/**
	 * The first returned status repeats the oldest loaded one and is skipped.
	 */
	public void loadMore(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		if (mItem_id_max <= 0)
			return;
		List<Status> moreList = weiboOM.getUserTimeline(String.valueOf(user.getId()), mItem_id_max);
		if (moreList.size() > 1) {
			List<Status> tempList = new ArrayList<Status>(othersInformationListData);
			List<Boolean> tempFav = new ArrayList<Boolean>(favID);
			for (int i = 1; i < moreList.size(); i++) {
				tempList.add(moreList.get(i));
				tempFav.add(false);
			}
			othersInformationListData = tempList;
			favID = tempFav;
			setIds();
		}
	}

	/**
	 * Removes the status deleted on the detail screen (weiboDOM.getIndexDelete()) with its flag,
	 * then resets the stored id to 0.
	 */
	public void getAfterRefresh(Context context) {
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(context);
		for (int i = 0; i < othersInformationListData.size(); i++) {
			if (othersInformationListData.get(i).getId() == weiboDOM.getIndexDelete()) {
				othersInformationListData.remove(i);
				favID.remove(i);
				break;
			}
		}
		setIds();
		weiboDOM.setIndexDelete(0);
	}

	private void setIds() {
		int size = othersInformationListData.size();
		if (size > 0) {
			mItem_id_since = othersInformationListData.get(0).getId();
			mItem_id_max = othersInformationListData.get(size - 1).getId();
		}
	}

	public List<Status> getOthersInformationListData() {
		return othersInformationListData;
	}

	public List<Boolean> getFavouriteID() {
		return favID;
	}

	public void setMyMaterialListData(List<Status> temList) {
		othersInformationListData = temList;
	}

	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}

	public boolean getFocusHer() {
		return focusHer;
	}

	public boolean getFocousMine() {
		return focousMine;
	}
}
