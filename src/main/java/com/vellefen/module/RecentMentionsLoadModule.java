package com.vellefen.module;

import android.content.Context;

import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weibo4j.Suggestions;
import weibo4j.User;

/**
 * Data of the mention picker: the users mentioned lately (the cache compose writes), the users
 * the signed-in user follows (paged, and cached for searching without network) and the search
 * results. mType names the list the picker shows. A load builds its list first and only then
 * puts it in place, and the lists are never null.
 */
public class RecentMentionsLoadModule {
	public enum Type {
		RM, FOCUS, SEARCH
	};

	public enum LoadType {
		FILLDATA, SEARCH, LOADMORE
	};

	public Type mType = Type.RM;
	public List<User> mRecentMetionUsers = new ArrayList<User>();//最近提到
	public List<User> mFocusListUsers = new ArrayList<User>();//关注
	public List<User> mSearchUser = new ArrayList<User>();//搜索：本机的用户
	public List<Suggestions> mSearchListOfData = new ArrayList<Suggestions>();//搜索：网络的建议
	private Context mContext;

	public RecentMentionsLoadModule(Context context) {
		mContext = context;
	}

	public void FillData(Type type) {
		if (type == Type.RM) {
			WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(mContext);
			mRecentMetionUsers = weiboDOM.getRecentMentions();
		} else if (type == Type.FOCUS) {
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			// 游标0：从第一页开始
			List<User> list = new ArrayList<User>(weiboOM.getFriendsUserStatusTemp(
					WeiboOnlineManager.id, 0));
			new WeiboSerializationManeger(mContext).serFocusCreate(list);
			mFocusListUsers = list;
		}
		mType = type;
	}

	/**
	 * Next page of followed users. The cursor is the number already loaded, so with none loaded
	 * it starts again from the first page; at the end the service gives nothing more.
	 */
	public void LoadMore() {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<User> moreList = weiboOM.getFriendsUserStatusMoreTemp(
				WeiboOnlineManager.id, mFocusListUsers.size());
		List<User> list = new ArrayList<User>(mFocusListUsers);
		for (int i = 0; i < moreList.size(); i++) {
			if (!list.contains(moreList.get(i)))
				list.add(moreList.get(i));
		}
		new WeiboSerializationManeger(mContext).serFocusCreate(list);
		mFocusListUsers = list;
	}

	/**
	 * Local names first, then the service's suggestions for users not found locally. The picker
	 * counts the suggestion list when it is not empty and shows the local user at a row below
	 * mSearchUser.size(), the suggestion of the same index above it, so the suggestion list
	 * starts with one empty place per local user.
	 */
	public void Search(String searchCondition, Type type) {
		List<User> users = searchLocal(searchCondition);
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<Suggestions> suggestions = weiboOM.getAtUserStatusMoreTemp(searchCondition);
		List<Suggestions> list = new ArrayList<Suggestions>();
		for (int i = 0; i < suggestions.size(); i++) {
			boolean isLocal = false;
			for (int j = 0; j < users.size(); j++) {
				if (users.get(j).getId() == suggestions.get(i).getId()) {
					isLocal = true;
					break;
				}
			}
			if (!isLocal)
				list.add(suggestions.get(i));
		}
		if (list.size() > 0)
			list.addAll(0, Collections.nCopies(users.size(), (Suggestions) null));
		mSearchUser = users;
		mSearchListOfData = list;
		mType = type;
	}

	/**
	 * 无网络时只搜索本机的用户
	 */
	public void searchNotNetWork(String searchCondition) {
		mSearchUser = searchLocal(searchCondition);
		mSearchListOfData = new ArrayList<Suggestions>();
		mType = Type.SEARCH;
	}

	// 最近提到和关注的缓存中昵称包含搜索条件的用户，不重复
	private List<User> searchLocal(String searchCondition) {
		List<User> list = new ArrayList<User>();
		List<User> all = new ArrayList<User>();
		List<User> recent = new WeiboDataObjectManager(mContext).getRecentMentions();
		List<User> focus = new WeiboSerializationManeger(mContext).serFocusRestore();
		all.addAll(recent);
		if (focus != null)
			all.addAll(focus);
		String condition = searchCondition == null ? "" : searchCondition.toLowerCase();
		for (int i = 0; i < all.size(); i++) {
			User user = all.get(i);
			String name = user.getScreenName();
			if (name != null && name.toLowerCase().contains(condition)
					&& !list.contains(user))
				list.add(user);
		}
		return list;
	}
}
