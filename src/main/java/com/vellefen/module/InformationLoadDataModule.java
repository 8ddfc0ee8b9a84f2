/*
 * Keeps the mention, comment-to-me and direct-message lists in static fields that the getters hand
 * to callers. It also keeps a flag list in step with the mentions, counts of newly arrived items,
 * and the booleans returned by the unread-reset calls. The fill methods take lists from
 * WeiboDataObjectManager. The refresh methods ask WeiboOnlineManager for items newer than the
 * first held id, put them in front, keep at most 20 and save through WeiboSerializationManeger.
 * The load-more methods ask for the page starting at the last held id and append it. Direct
 * messages always pass through directMessageHanlder, which derives a per-partner list from the
 * merged one.
 */
package com.vellefen.module;

import android.content.Context;

import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import weibo4j.Comment;
import weibo4j.DirectMessage;
import weibo4j.Status;

public class InformationLoadDataModule {
	private static InformationLoadDataModule instance;
	/**
	 * 更新条目数目，-1 表示没有新条目
	 */
	private static int dateOfReferenceMeRefreshCounts = -1;
	private static int dateOfCommentRefreshCounts = -1;

	private static List<Status> referenceMeListData = new ArrayList<Status>();
	private static List<Comment> commentListData = new ArrayList<Comment>();
	private static List<DirectMessage> directMessageListData = new ArrayList<DirectMessage>();
	/**
	 * Full fetched message list in both directions; directMessageListData holds only the subset
	 * chosen by directMessageHanlder.
	 */
	private static List<DirectMessage> mergerSenderAndAccepterListData = new ArrayList<DirectMessage>();

	/**
	 * One flag per mention, index-aligned with referenceMeListData; every insert adds false flags
	 * in the same count and position, and trimming cuts both lists to the same length.
	 */
	private static List<Boolean> favID = new ArrayList<Boolean>();
	/**
	 * 私信未读清零
	 */
	private static boolean resetDM = false;
	/**
	 * 评论未读清零
	 */
	private static boolean resetComment = false;
	/**
	 * 提到我的未读清零
	 */
	private static boolean resetAtMe = false;

	private InformationLoadDataModule() {
	}

	public static InformationLoadDataModule getInstance() {
		if (instance == null) {
			instance = new InformationLoadDataModule();
		}
		return instance;
	}

	/**
	 * A null result leaves both lists unchanged. The count is copied only when
	 * refrenceMeDOMTiemSize is positive, so zero keeps the previous count, possibly still -1.
	 */
	public void fillReferenceMeData(Context mContext) {
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(mContext);
		List<Status> getReferenceMeList = new ArrayList<Status>(); 
		List<Boolean> tempFavID = new ArrayList<Boolean>();
		getReferenceMeList = weiboDOM.getMetionsStatus();
		if(WeiboDataObjectManager.refrenceMeDOMTiemSize > 0){
			dateOfReferenceMeRefreshCounts = WeiboDataObjectManager.refrenceMeDOMTiemSize;
		}
		if (getReferenceMeList != null) {
			referenceMeListData = getReferenceMeList;
			for (int i = 0; i < referenceMeListData.size(); i ++) {
				tempFavID.add(false);
			}
			favID = tempFavID;
		}
	}
	
	/**
	 * Same pattern without flags: null leaves commentListData as it was, and a non-positive
	 * commentDOMTiemSize leaves the count as it was.
	 */
	public void fillCommentData(Context mContext) {
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(
				mContext);
		List<Comment> getCommentList = new ArrayList<Comment>();
		getCommentList = weiboDOM.getCommentCommentToMeList();
		if(WeiboDataObjectManager.commentDOMTiemSize > 0){
			dateOfCommentRefreshCounts = WeiboDataObjectManager.commentDOMTiemSize;
		}
		if (getCommentList != null) {
			commentListData = getCommentList;
		}
	}
	
	public void fillDirecMessageData(Context mContext){
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(
				mContext);
		List<DirectMessage> getDirectMessageList = new ArrayList<DirectMessage>();
		getDirectMessageList = weiboDOM.getDirectMessageList();
		if (getDirectMessageList != null) {
			mergerSenderAndAccepterListData = getDirectMessageList;
			directMessageHanlder(getDirectMessageList);
		}
	}

	/**
	 * The caller's lists are changed in place by the inserts and stay the stored lists unless
	 * trimming copies them. Example: 15 held and 8 new mentions give 23, so the first 20 are
	 * copied, the 3 oldest drop out, and the 20 are saved.
	 */
	public void refreshReferenceMe(
			List<Status> exitReferenceMeListData,
			List<Boolean> exitFavID, Context mContext) {
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
				mContext);
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<Status> refreshReferenceMeList = new ArrayList<Status>();
		List<Boolean> tempFavID = new ArrayList<Boolean>();
		int size = 0;
		long since_id = 0;
		// For a null or empty list since_id stays 0, which picks the plain fetch instead of the
		// newer-than query.
		if (exitReferenceMeListData != null && exitReferenceMeListData.size() > 0) {
			since_id = exitReferenceMeListData.get(0).getId();
		}
		if (since_id > 0) {
			refreshReferenceMeList = weiboOM.getMentionsUnread(since_id);
		} else {
			refreshReferenceMeList = weiboOM.getMentions();
		}
		// The boolean for argument 2 is stored for getResetAtMe whether or not anything new
		// arrived.
		resetAtMe = weiboOM.ResetUnreadInformation(2);
		size = refreshReferenceMeList.size();
		if (size > 0) {
			dateOfReferenceMeRefreshCounts = size;
			for (int i = 0; i < size; i ++) {
				tempFavID.add(false);
			}
			exitReferenceMeListData.addAll(0, refreshReferenceMeList);
			exitFavID.addAll(0, tempFavID);
			if (exitReferenceMeListData.size() > 20) {
				exitReferenceMeListData = new ArrayList<Status>(exitReferenceMeListData.subList(0, 20));
				exitFavID = new ArrayList<Boolean>(exitFavID.subList(0, 20));
			}
			referenceMeListData = exitReferenceMeListData;
			favID = exitFavID;
			wbSM.serMetionsStatusCreate(exitReferenceMeListData);
		} else {
			// With nothing new the count returns to -1 and nothing is saved; the cap still
			// applies, and a list of exactly 20 is copied without losing items.
			if (exitReferenceMeListData != null) {
				dateOfReferenceMeRefreshCounts = -1;
				if (exitReferenceMeListData.size() >= 20) {
					exitReferenceMeListData = new ArrayList<Status>(exitReferenceMeListData.subList(0, 20));
					exitFavID = new ArrayList<Boolean>(exitFavID.subList(0, 20));
				}
				referenceMeListData = exitReferenceMeListData;
				favID = exitFavID;
			}
		}
	}
	
	/**
	 * Mirrors refreshReferenceMe without flags; argument 1 of the reset call feeds
	 * getResetComment.
	 */
	public void refreshComment(List<Comment> exitCommentListData, Context mContext) {
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
				mContext);
		WeiboOnlineManager weiboOM = WeiboOnlineManager
				.getInstance();
		List<Comment> refreshCommentList = new ArrayList<Comment>();
		int size = 0;
		long since_id = 0;
		if (exitCommentListData != null && exitCommentListData.size() > 0) {
			since_id = exitCommentListData.get(0)
					.getId();
		}
		if (since_id > 0) {
			refreshCommentList = weiboOM
					.getCommentToMeUnread(since_id);
		} else {
			refreshCommentList = weiboOM.getCommentToMe();
		}
		resetComment = weiboOM.ResetUnreadInformation(1);
		size = refreshCommentList.size();
		if (size > 0) {
			dateOfCommentRefreshCounts = size;
			exitCommentListData.addAll(0, refreshCommentList);
			if (exitCommentListData.size() > 20) {
				exitCommentListData = new ArrayList<Comment>(exitCommentListData.subList(0, 20));
			}
			commentListData = exitCommentListData;
			wbSM.serCommentToMeCreate(exitCommentListData);
		} else {
			if (exitCommentListData != null) {
				dateOfCommentRefreshCounts = -1;
				if (exitCommentListData.size() >= 20) {
					exitCommentListData = new ArrayList<Comment>(exitCommentListData.subList(0, 20));
				}
				commentListData = exitCommentListData;
			}
		}
	}
	
	/**
	 * Fetches the latest messages with no since id; a non-empty result replaces the merged list
	 * outright, rebuilds the per-partner list and is saved, while an empty one changes only
	 * resetDM.
	 */
	public void refreshDirectMessage(List<DirectMessage> exitDirectMessageListData, Context mContext) {
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
				mContext);
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<DirectMessage> refreshDirectMessageList = new ArrayList<DirectMessage>();
		refreshDirectMessageList = weiboOM.getDirectMessages();
		resetDM = weiboOM.ResetUnreadInformation(3);
		if (refreshDirectMessageList.size() > 0) {
			mergerSenderAndAccepterListData = refreshDirectMessageList;
			directMessageHanlder(refreshDirectMessageList);
			wbSM.serDirectMessageCreate(refreshDirectMessageList);
		} 
	}
	
	/**
	 * Uses the last held mention's id as max_id and removes the first element of the returned page
	 * before appending. The caller's lists are copied first, so they stay unchanged. Example: 20
	 * held and 21 fetched give 40 items and 40 flags.
	 */
	public void loadMoreReferenceMe(List<Status> exitReferenceMeListData, List<Boolean> exitFavID) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<Status> moreList = new ArrayList<Status>();
		List<Boolean> tempFavID = new ArrayList<Boolean>();
		moreList.clear();
		long max_id = 0;
		int size = 0;
		if (exitReferenceMeListData != null) {
			size = exitReferenceMeListData.size();
			if (size > 0) {
				max_id = exitReferenceMeListData.get(size - 1).getId();
			}
		}
		if (max_id > 0) {
			moreList = weiboOM.getMentions(max_id);
		}
		if (moreList.size() > 0) {
			moreList.remove(0);
			for (int i = 0; i < moreList.size(); i ++) {
				tempFavID.add(false);
			}
		}
		exitReferenceMeListData = new ArrayList<Status>(exitReferenceMeListData);
		exitReferenceMeListData.addAll(moreList);
		exitFavID = new ArrayList<Boolean>(exitFavID);
		exitFavID.addAll(tempFavID);
		if (exitReferenceMeListData != null) {
			referenceMeListData = exitReferenceMeListData;
			favID = exitFavID;
		}
	}
	
	/**
	 * Same as loadMoreReferenceMe for comments: the first element of the page is dropped and the
	 * rest is appended to a copy of the caller's list.
	 */
	public void loadMoreComment(List<Comment> exitCommentListData) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<Comment> cList = new ArrayList<Comment>();
		cList.clear();
		long max_id = 0;
		int size = 0;
		if (exitCommentListData != null) {
			size = exitCommentListData.size();
			if (size > 0) {
				max_id = exitCommentListData.get(size - 1)
						.getId();
			}
		}
		if (max_id > 0) {
			cList = weiboOM.getCommentToMe(max_id);
		}
		if (cList.size() > 0) {
			cList.remove(0);
		}
		exitCommentListData = new ArrayList<Comment>(exitCommentListData);
		exitCommentListData.addAll(cList);
		if (exitCommentListData != null) {
			commentListData = exitCommentListData;
		}
	}
	
	/**
	 * Unlike the other load-more methods, the whole page is appended straight into the caller's
	 * list, which becomes the stored merged list and is saved with serDetailDirectMessageCreate.
	 */
	public void loadMoreDirectMessage(List<DirectMessage> exitDirectMessageListData, Context mContext) {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(mContext);
		List<DirectMessage> dList = new ArrayList<DirectMessage>();
		dList.clear();
		long max_id = 0;
		int size = 0;
		if (exitDirectMessageListData != null) {
			size = exitDirectMessageListData.size();
			if (size > 0) {
				max_id = exitDirectMessageListData.get(size - 1).getId();
			}
		}
		if (max_id > 0) {
			dList = weiboOM.getDirectMessages(max_id);
		}
		exitDirectMessageListData.addAll(dList);
		if (exitDirectMessageListData != null) {
			mergerSenderAndAccepterListData = exitDirectMessageListData;
			directMessageHanlder(exitDirectMessageListData);
			weiboSM.serDetailDirectMessageCreate(exitDirectMessageListData);
		}
	}
	
	/**
	 * Keeps, in list order, the first message exchanged with each other user. The other user is
	 * the recipient when the sender id text equals WeiboOnlineManager.id, and otherwise the sender
	 * when the recipient matches; other messages are skipped. Example: [A to me, me to A, B to me]
	 * gives [A to me, B to me], since LinkedHashSet.add returns false for A the second time.
	 */
	private void directMessageHanlder(List<DirectMessage> directMessagesList) {
		LinkedHashSet<Integer> isRepeatUserId = new LinkedHashSet<Integer>();
		List<DirectMessage> olnySenderDirectMessageList = new ArrayList<DirectMessage>();
		olnySenderDirectMessageList.clear();
		if (directMessagesList != null) {
			for (int i = 0; i < directMessagesList.size(); i++) {
				String sendIdString = String.valueOf(directMessagesList.get(i)
						.getSenderId());
				String getIdString = String.valueOf(directMessagesList.get(i)
						.getRecipientId());
				Integer sendId = directMessagesList.get(i)
						.getSenderId();
				Integer getId = directMessagesList.get(i)
						.getRecipientId();
				if (sendIdString.equals(WeiboOnlineManager.id)) {
					if (isRepeatUserId.add(getId)) {
						olnySenderDirectMessageList.add(directMessagesList
								.get(i));
					}
				} else if (getIdString.equals(WeiboOnlineManager.id)) {
					if (isRepeatUserId.add(sendId)) {
							olnySenderDirectMessageList.add(directMessagesList
									.get(i));
					}
				}
			}
			// Only a non-null input replaces the per-partner list, and a new list is stored each
			// time.
			directMessageListData = olnySenderDirectMessageList;
		}
	}
	
	public List<Status> getReferenceMeListData() {
		return referenceMeListData;
	}
	
	public List<Comment> getCommentsListData() {
		return commentListData;
	}

	public List<DirectMessage> getDirectMessagesListData() {
		return directMessageListData;
	}
	
	public List<DirectMessage> getMergerSenderAndAccepterListData() {
		return mergerSenderAndAccepterListData;
	}

	public List<Boolean> getFavouriteID() {
		return favID;
	}
	
	public int getDateOfReferenceMeRefreshCounts() {
		return dateOfReferenceMeRefreshCounts;
	}
	
	public int getDateOfCommentRefreshCounts() {
		return dateOfCommentRefreshCounts;
	}
	
	public Boolean getResetDM() {
		return resetDM;
	}
	
	public Boolean getResetComment() {
		return resetComment;
	}
	
	public Boolean getResetAtMe() {
		return resetAtMe;
	}
	
	public void setMyMaterialListData(List<Status> temList) {
		referenceMeListData = temList;
	}
	
	public void setFavouriteID(List<Boolean> tempList) {
		favID = tempList;
	}
	
}
