/*
 * Holds the signed-in user's own timeline in static lists with an all-false flag list in step with
 * it. It keeps two cursors: the first status id for fetching newer items and the last id for
 * fetching older ones. refreshData first brings the stored account record up to date from fresh
 * profile counts, then fetches newer statuses, pads them to 25 with held ones and saves them.
 * loadMore appends older statuses. getAfterRefresh drops the status whose id
 * WeiboDataObjectManager reports for deletion.
 */
package com.vellefen.module;

import android.content.Context;

import com.vellefen.weibo.WeiboAccountManager;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Status;
import weibo4j.User;

public class MyWeiboMaterialDataMoudle {
	private static MyWeiboMaterialDataMoudle instance;
	private static List<Status> myMaterialListData = new ArrayList<Status>();
	private static List<Boolean> favID = new ArrayList<Boolean>();
	private long mItem_id_since = -1;
	private long mItem_id_max = -1;
	private static boolean resetFollow = false;
	
	private MyWeiboMaterialDataMoudle(){};
	public static MyWeiboMaterialDataMoudle getInstance(){
		if (instance == null){
			instance = new MyWeiboMaterialDataMoudle();
		}
		return instance;
	}
	
	/**
	 * Both lists are cleared in place before the list reference is replaced, so lists handed out
	 * earlier empty too; a null result leaves myMaterialListData null and the cursors unchanged.
	 */
	public void fillData(Context context){
		favID.clear();
		myMaterialListData.clear();
		WeiboDataObjectManager wbDOM = new WeiboDataObjectManager(context);
		myMaterialListData = wbDOM.getUserTimeLineList();
		if(myMaterialListData != null){
			for (int i = 0; i < myMaterialListData.size(); i ++) {
				favID.add(false);
			}
			int size = myMaterialListData.size();
			if(size > 0){
				mItem_id_max = myMaterialListData.get(size - 1).getId();
				mItem_id_since = myMaterialListData.get(0).getId();
			}
		}
	}
	
	public void refreshData(Context context) {
		List<Status> refreshList = new ArrayList<Status>();
		List<Boolean> refreshFavID = new ArrayList<Boolean>();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(context);
		// The account section runs only when verifyCredentials with the session token and secret
		// returns a user.
		User refreshUser = weiboOM.verifyCredentials(
				WeiboOnlineManager.token, WeiboOnlineManager.tokenSecret);
		if(refreshUser != null){
			List<WeiboAccountManager> listAccount = new ArrayList<WeiboAccountManager>();
				WeiboAccountManager wbAM = new WeiboAccountManager();
				boolean isRefresh = false;
				if (wbSM.accountFileCacheIsExist(".account.ser")) {
					listAccount = wbSM.serAccountRestore();
					// Scans stored accounts in order, stopping at the first matching id or the
					// first entry with no user. A match is replaced at the same index, keeping its
					// isRecord flag, only when a follower, friend, favourite or status count
					// differs from myselfUser, and only then is the file rewritten.
					for (int i = 0; i < listAccount.size(); i++) {
						WeiboAccountManager weiboAccountManager = listAccount
								.get(i);
						if (weiboAccountManager.getUser() != null) {
							if(weiboAccountManager.getUser().getId() == refreshUser.getId()){
								int tmepFocus = refreshUser
										.getFriendsCount();
								int tempFans = refreshUser
										.getFollowersCount();
								int tempStore = refreshUser
										.getFavouritesCount();
								int tempCount = refreshUser
										.getStatusesCount();
								if(tempFans != WeiboOnlineManager.myselfUser.getFollowersCount()
										|| tmepFocus != WeiboOnlineManager.myselfUser.getFriendsCount()
										|| tempStore != WeiboOnlineManager.myselfUser.getFavouritesCount()
										|| tempCount != WeiboOnlineManager.myselfUser.getStatusesCount()){
									listAccount.remove(i);
									wbAM.setToken(WeiboOnlineManager.token);
									wbAM.setTokenSecret(WeiboOnlineManager.tokenSecret);
									wbAM.setEmail(WeiboOnlineManager.email);
									wbAM.setPass(WeiboOnlineManager.pass);
									wbAM.setUser(refreshUser);
									wbAM.setIsRecord(weiboAccountManager.getIsRecord());
									listAccount.add(i, wbAM);
									// 当账户昵称相同的时候，更新当前session中的myselfUser
									if(refreshUser.getName().equals(WeiboOnlineManager.myselfUser.getName())){
										WeiboOnlineManager.myselfUser = refreshUser;
									}
									isRefresh = true;
								}
								break;
							}
						}else{
							break;
						}
					}
					if(isRefresh){
						wbSM.serAccountCreate(listAccount);
					}
				}
		}
		refreshList.clear();
		refreshFavID.clear();
		weiboOM.ResetUnreadInformation(4);
		if (mItem_id_since > 0)
			refreshList = weiboOM.getUserTimeLineUnread(mItem_id_since);
		else
			refreshList = weiboOM.getUserTimeLine();
		if(refreshList.size() > 0){
			for (int i = 0; i < refreshList.size(); i ++) {
				refreshFavID.add(false);
			}
			// Pads with held statuses from index 0, reading favID at the same index. Example: 3
			// new and 40 held give 3 + 22 = 25 entries. With more than 25 new, nothing is padded
			// and all are kept.
			if(refreshList.size() <= 25){
				int size = 25 - refreshList.size();
				for(int i = 0; i < size; i ++){
					if(myMaterialListData != null){
						if(i < myMaterialListData.size()){
							refreshList.add(myMaterialListData.get(i));
							refreshFavID.add(favID.get(i));
						}
					}
				}
			}
			wbSM.serUserTimeLineCreate(refreshList);
		}else{
			// With nothing new, the first 25 held statuses and flags are kept, or all when fewer,
			// and nothing is saved.
			if(myMaterialListData != null){
				if(myMaterialListData.size() >= 25){
					for(int i = 0 ;i < 25; i ++){
						refreshList.add(myMaterialListData.get(i));
						refreshFavID.add(favID.get(i));
					}
				}else{
					refreshList.addAll(myMaterialListData);
					refreshFavID.addAll(favID);
				}
			}
		}
		// The stored lists are emptied and refilled in place, so list objects handed out earlier
		// show the new contents.
		favID.clear();
		if(myMaterialListData != null)
			myMaterialListData.clear();
		else
			myMaterialListData = new ArrayList<Status>();
		myMaterialListData.addAll(refreshList);
		favID.addAll(refreshFavID);
		if(myMaterialListData != null){
			int size = myMaterialListData.size();
			if(size > 0){
				mItem_id_max = myMaterialListData.get(size - 1).getId();
				mItem_id_since = myMaterialListData.get(0).getId();
			}
		}
	}

	public void loadMore() {
		List<Status> moreList = new ArrayList<Status>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		if (mItem_id_max > 0)
			moreList = weiboOM.getUserTimeLine(mItem_id_max);
		List<Status> tempList = new ArrayList<Status>(myMaterialListData);
		List<Boolean> tempFav = new ArrayList<Boolean>(favID);
		// Starting at 1 skips the first returned status; only the max cursor moves, and copies
		// replace the stored lists.
		for (int i = 1; i < moreList.size(); i++) {
			tempList.add(moreList.get(i));
			if (i == moreList.size() - 1) {
				mItem_id_max = moreList.get(i).getId();
			}
			tempFav.add(false);
		}
		myMaterialListData = tempList;
		favID = tempFav;
	}

	public void getAfterRefresh(Context context) {
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(context);
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(context);
		// A status whose id equals the reported delete id is removed with the flag at the same
		// index; afterwards the list is saved, the cursors recomputed and the delete id reset to
		// 0.
		for(int i = 0; i < myMaterialListData.size(); i ++){
			if(myMaterialListData.get(i).getId() == weiboDOM.getIndexDelete()){
				myMaterialListData.remove(i);
				favID.remove(i);
			}
		}
		wbSM.serUserTimeLineCreate(myMaterialListData);
		if (myMaterialListData.size() > 0) {
			mItem_id_max = myMaterialListData.get(
					myMaterialListData.size() - 1).getId();
			mItem_id_since = myMaterialListData.get(0).getId();
		}
		weiboDOM.setIndexDelete(0);
	}
	
	public List<Status> getMyMaterialListData() {
		return myMaterialListData;
	}
	
	public List<Boolean> getFavouriteID() {
		return favID;
	}
	
	public void setMyMaterialListData(List<Status> temList) {
		myMaterialListData = temList;
	}
	
	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}
	
	public Boolean getResetAtMe() {
		return resetFollow;
	}

}
