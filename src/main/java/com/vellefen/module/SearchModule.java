package com.vellefen.module;

import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weibo4j.Status;

/**
 * Holds the statuses found by the last keyword search, with one favourite flag per status. A new
 * search replaces both lists; loadMore appends the next results the service gives for the same
 * keyword, leaving out statuses already listed.
 */
public class SearchModule {
	private static SearchModule instance;
	private static List<Status> searchListData = new ArrayList<Status>();
	private static List<Boolean> favID = new ArrayList<Boolean>();

	private SearchModule() {
	}

	public static SearchModule getInstance() {
		if (instance == null) {
			instance = new SearchModule();
		}
		return instance;
	}

	public void fillData(String searchText) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		searchListData = weiboOM.searchBlog(searchText);
		favID = new ArrayList<Boolean>(Collections.nCopies(searchListData.size(), false));
	}

	/**
	 * searchMoreBlog asks from the number of statuses already listed and drops those it finds
	 * in the list. New lists are built, so the list on screen is not changed while this runs.
	 */
	public void loadMore(String searchText) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<Status> moreList = weiboOM.searchMoreBlog(searchText, 0, searchListData);
		List<Status> tempList = new ArrayList<Status>(searchListData);
		List<Boolean> tempFav = new ArrayList<Boolean>(favID);
		for (int i = 0; i < moreList.size(); i++) {
			tempList.add(moreList.get(i));
			tempFav.add(false);
		}
		searchListData = tempList;
		favID = tempFav;
	}

	public List<Status> getSearchList() {
		return searchListData;
	}

	public List<Boolean> getFavouriteID() {
		return favID;
	}

	public void setMyMaterialListData(List<Status> temList) {
		searchListData = temList;
	}

	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}
}
