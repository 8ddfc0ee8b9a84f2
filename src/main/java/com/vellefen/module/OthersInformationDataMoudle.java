package com.vellefen.module;

import android.content.Context;

import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Status;
import weibo4j.User;

/**
 * Holds each opened user's timeline and whether the signed-in user and that user follow each other, by user id, so
 * that a profile screen refreshes and pages its own user's statuses also after another profile was opened from it.
 * The getters give the profile loaded, refreshed, paged or selected last. mItem_id_since is the newest loaded id and
 * mItem_id_max the oldest; -1 means nothing is loaded. Each load builds new lists, so a list already on screen is not
 * changed while a load runs.
 */
public class OthersInformationDataMoudle {
	private static OthersInformationDataMoudle instance;
	private final Map<Long, Profile> profiles = new HashMap<Long, Profile>();
	private Profile current = new Profile();

	/** One user's loaded statuses with their favourite flags, the ids to page from and the follow state. */
	private static class Profile {
		List<Status> othersInformationListData = new ArrayList<Status>();
		List<Boolean> favID = new ArrayList<Boolean>();
		long mItem_id_since = -1;
		long mItem_id_max = -1;
		boolean focusHer = false;//我是否关注了他
		boolean focousMine = false;//他是否关注了我
	}

	private OthersInformationDataMoudle() {
	}

	public static OthersInformationDataMoudle getInstance() {
		if (instance == null) {
			instance = new OthersInformationDataMoudle();
		}
		return instance;
	}

	/**
	 * Makes the user's profile the current one, an empty one if the user's was never loaded. A profile screen calls it
	 * when it comes back to the front, so that the detail screen and the delete on resume work on its user's list.
	 */
	public void select(User user) {
		current = profiles.get(user.getId());
		if (current == null) {
			current = new Profile();
			profiles.put(user.getId(), current);
		}
	}

	public void firstLoadData(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		String userId = String.valueOf(user.getId());
		List<Status> tempList = weiboOM.getUserTimeline(userId);
		profiles.remove(user.getId());
		select(user);
		current.focusHer = weiboOM.existsFriendship(WeiboOnlineManager.id, userId);
		current.focousMine = weiboOM.existsFriendship(userId, WeiboOnlineManager.id);
		current.othersInformationListData = tempList;
		current.favID = new ArrayList<Boolean>(Collections.nCopies(tempList.size(), false));
		setIds();
	}

	/**
	 * New statuses go on top of the ones already loaded.
	 */
	public void refresh(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		String userId = String.valueOf(user.getId());
		select(user);
		List<Status> refreshList;
		if (current.mItem_id_since > 0)
			refreshList = weiboOM.getUserTimelineUnread(userId, current.mItem_id_since);
		else
			refreshList = weiboOM.getUserTimeline(userId);
		if (refreshList.size() > 0) {
			List<Status> tempList = new ArrayList<Status>(refreshList);
			List<Boolean> tempFav = new ArrayList<Boolean>(Collections.nCopies(refreshList.size(), false));
			tempList.addAll(current.othersInformationListData);
			tempFav.addAll(current.favID);
			current.othersInformationListData = tempList;
			current.favID = tempFav;
			setIds();
		}
	}

	/**
	 * The first returned status repeats the oldest loaded one and is skipped.
	 */
	public void loadMore(User user) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		select(user);
		if (current.mItem_id_max <= 0)
			return;
		List<Status> moreList = weiboOM.getUserTimeline(String.valueOf(user.getId()), current.mItem_id_max);
		if (moreList.size() > 1) {
			List<Status> tempList = new ArrayList<Status>(current.othersInformationListData);
			List<Boolean> tempFav = new ArrayList<Boolean>(current.favID);
			for (int i = 1; i < moreList.size(); i++) {
				tempList.add(moreList.get(i));
				tempFav.add(false);
			}
			current.othersInformationListData = tempList;
			current.favID = tempFav;
			setIds();
		}
	}

	/**
	 * Removes the status deleted on the detail screen (weiboDOM.getIndexDelete()) with its flag,
	 * then resets the stored id to 0.
	 */
	public void getAfterRefresh(Context context) {
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(context);
		for (int i = 0; i < current.othersInformationListData.size(); i++) {
			if (current.othersInformationListData.get(i).getId() == weiboDOM.getIndexDelete()) {
				current.othersInformationListData.remove(i);
				current.favID.remove(i);
				break;
			}
		}
		setIds();
		weiboDOM.setIndexDelete(0);
	}

	private void setIds() {
		int size = current.othersInformationListData.size();
		if (size > 0) {
			current.mItem_id_since = current.othersInformationListData.get(0).getId();
			current.mItem_id_max = current.othersInformationListData.get(size - 1).getId();
		} else {
			current.mItem_id_since = -1;
			current.mItem_id_max = -1;
		}
	}

	public List<Status> getOthersInformationListData() {
		return current.othersInformationListData;
	}

	public List<Boolean> getFavouriteID() {
		return current.favID;
	}

	public void setMyMaterialListData(List<Status> temList) {
		current.othersInformationListData = temList;
	}

	public void setFavouriteID(List<Boolean> tempList) {
		current.favID = tempList;
	}

	public boolean getFocusHer() {
		return current.focusHer;
	}

	public boolean getFocousMine() {
		return current.focousMine;
	}
}
