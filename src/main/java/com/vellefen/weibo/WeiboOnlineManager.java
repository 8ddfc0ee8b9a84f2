/*
 * Wraps the weibo4j client so the app's screens can read timelines, comments, mentions, direct
 * messages, friends, followers and favourites, and can post, repost, comment, follow and delete,
 * with most failures turned into empty lists, null or false instead of exceptions. Each method
 * that talks to the service publishes the consumer key and secret as system properties, builds a
 * fresh Weibo client and hands it the token pair from the public static fields, so the caller must
 * fill those fields first. Most read methods reset the shared static toast to -1 and set it to 1
 * on failure, and callers inspect it afterwards. Non-empty status lists pass through getUrlData,
 * which fetches repost and comment counts in one batch and attaches them to each Status. Paging
 * positions for friends, followers and favourites live in static fields, so results depend on the
 * order of calls.
 */
package com.vellefen.weibo;

import android.util.Log;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Comment;
import weibo4j.Count;
import weibo4j.DirectMessage;
import weibo4j.GroupInfoItem;
import weibo4j.IDs;
import weibo4j.Paging;
import weibo4j.Query;
import weibo4j.Status;
import weibo4j.Suggestions;
import weibo4j.User;
import weibo4j.UserWapper;
import weibo4j.Weibo;
import weibo4j.WeiboException;
import weibo4j.http.AccessToken;
import weibo4j.http.ImageItem;

/**
 * Keeps no per-instance state: credentials, the signed-in user, paging cursors and the last
 * outcome all sit in static fields, so every caller sees and changes the same values whichever
 * instance it holds.
 */
public class WeiboOnlineManager {

	/**
	 * Created lazily by getInstance; the private constructor makes that method the only way to get
	 * an object.
	 */
	private static WeiboOnlineManager instance = null;
	private static List<Boolean> favID = new ArrayList<Boolean>();
	/**
	 * Read by showUser() as the lookup key, so it must be set before that call.
	 */
	public static String id;// 当前用户的ID
	/**
	 * Set to 2 after getFavorites(String) succeeds and raised by one after each successful
	 * getFavorites(String, int), so it holds the page number the next paged favourites call will
	 * request.
	 */
	private static int favoritesPage = 1;// 加载收藏的页数，从第一页开始
	/**
	 * Sent unchanged to the server by updateProfile, which takes no email argument of its own.
	 */
	public static String email;// 当前用户邮箱
	/**
	 * Replaced by the User returned from updateProfile and updateProfileImage. Its name is
	 * URL-encoded for getAllGroups and the group timelines; while it is null those calls fail
	 * inside their try blocks.
	 */
	public static User myselfUser;// 当前用户信息
	/**
	 * token and tokenSecret are given to setToken by every method except verifyCredentials,
	 * getUnreadInformation, getLatestStatusId and getLatestStatus, which take their own pair as
	 * parameters.
	 */
	public static String token = null;
	public static String tokenSecret = null;
	public static String screenName = null;
	public static String pass = null;
	/**
	 * Next-page cursor shared by getFriendsUserStatus, getFriendsUserStatusMore and both Temp
	 * variants: -1 requests the first page, 0 makes the next call skip its request and return an
	 * empty list, and any other value is sent back to the server unchanged.
	 */
	public static long cursorFriendsFlag = -1;
	/**
	 * Same cursor scheme as cursorFriendsFlag, used only by getFollowersUserStatuses, so friends
	 * and followers paging do not disturb each other.
	 */
	public static long cursorFollowsFlag = -1;
	/**
	 * -1 once a call has started, 1 when it failed. A single static value, so it shows whichever
	 * call wrote it last.
	 */
	public static int toast = -1;

	private WeiboOnlineManager() {

	}

	/**
	 * Returns the one shared object, creating it on first use.
	 */
	public static WeiboOnlineManager getInstance() {

		if (instance == null)
			instance = new WeiboOnlineManager();
		return instance;
	}

	/**
	 * 用户名密码登陆，返回accesstoken 授权
	 * 
	 * @param 用户密码
	 * @return AccessToken
	 */
	public AccessToken requsetAccessToken(String accountString,
			String passwdString) {

		try {
			// The consumer key and secret are placed in system properties before new Weibo() in
			// each method, so they are in place when the client is constructed.
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
			// Trades account name and password for a token through the "client_auth" mode. Any
			// failure, including wrong credentials, is printed and yields null, so the caller must
			// null-check before storing token and tokenSecret.
			return new Weibo().getXAuthAccessToken(accountString, passwdString,
					"client_auth");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * OAuth授权
	 * 
	 * @param token
	 *            用户授权后的Accesstoke
	 * @param tokenSecret
	 *            用户授权后的AccesstokeSecret
	 * @return User 返回登陆用户信息
	 */
	public User verifyCredentials(String token, String tokenSecret) {
		// Works with the token pair passed in rather than the static fields, so a pair can be
		// checked before it is stored. The inner try covers the verify request itself and the
		// outer one covers client setup; either way a failure leaves user null.
		User user = null;
		try {
			System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
			System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
			Weibo weibo = new Weibo();
			weibo.setToken(token, tokenSecret);

			try {
				user = weibo.verifyCredentials();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 获取最新的公共微博。
	 * 
	 * @return List<Status> 微博信息
	 */
	public List<Status> getPublicTimeline() {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		// Starting from an empty list lets the size check below run safely when the request
		// throws; a failed call returns an empty list with toast set to 1.
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		// Cleared before the request so a failure left over from an earlier call is not reported
		// for this one.
		toast = -1;
		try {
			listTemp = weibo.getPublicTimeline();

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			// getUrlData writes this value back to toast when it finishes, so toast keeps
			// reporting the timeline request and a failed count lookup inside getUrlData does not
			// show up in it.
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取公共微博 ，根据最大max_id查询公共微博
	 * 
	 * @param max_id
	 * @return List<Status> 微博列表
	 */
	public List<Status> getPublicTimeline(long max_id) {
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		try {
			// max_id caps the ids returned from above, which is how older statuses are loaded
			// below the last one shown.
			listTemp = weibo.getPublicTimeline(max_id);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取用户以及所关注的人发表的最新的25条微博
	 * 
	 * @return List<Status>
	 */
	public List<Status> getFriendsTimeline() {

		Paging paging = new Paging();
		toast = -1;
		// Fixed page of 25 with neither since_id nor max_id, so this is the newest page of the
		// friends timeline.
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getFriendsTimeline(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 根据关键字搜索公共微博
	 * 
	 * @param content
	 * @return List<Status>
	 */
	public List<Status> searchBlog(String content) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<Status> list = new ArrayList<Status>();
		String encode;
		try {
			// The keyword is URL-encoded as UTF-8 before search, so non-ASCII terms are sent in
			// encoded form; the user searches below put their text raw into a Query instead.
			encode = java.net.URLEncoder.encode(content, "UTF-8");
			list = weibo.search(encode);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (list.size() > 0) {
			getUrlData(list, toast);
		}
		return list;

	}

	/**
	 * 根据关键字搜索公共微博，过滤掉已加载的微博
	 * 
	 * @param content
	 * @param start
	 * @param hasBeenLoaded
	 * @return
	 */
	public List<Status> searchMoreBlog(final String content, int start,
			final List<Status> hasBeenLoaded) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<Status> list = new ArrayList<Status>();
		String encode;
		try {
			encode = java.net.URLEncoder.encode(content, "UTF-8");
			// The request position is start plus the number already shown; for example start 0
			// with 20 loaded statuses asks from position 20.
			list = weibo.searchMore(encode, start + hasBeenLoaded.size());
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		// Statuses whose id already appears in hasBeenLoaded are dropped, so results that moved
		// between pages are not shown twice.
		List<Status> fileter_lists = new ArrayList<Status>();

		if (list != null && list.size() > 0) {

			// Counts are attached before filtering, so each status kept in the returned list
			// already carries its count.
			getUrlData(list, toast);

			for (int i = 0; i < list.size(); i++) {
				boolean hasFound = false;
				for (int j = 0; j < hasBeenLoaded.size(); j++) {
					// Linear scan of the loaded list for every new status, comparing ids with ==:
					// 20 new statuses against 100 loaded means up to 2,000 comparisons.
					if ((hasBeenLoaded.get(j).getId()) == (list.get(i).getId())) {
						hasFound = true;
						break;
					}
				}
				if (hasFound)
					continue;
				else
					fileter_lists.add(list.get(i));
			}

			return fileter_lists;
		}

		return fileter_lists;
	}

	/**
	 * Same offset-and-filter scheme as searchMoreBlog, applied to users: start plus the number
	 * already loaded gives the request position, and users whose id already appears in
	 * hasBeenLoaded are left out. getUrlData is not called, since the list holds User objects.
	 */
	public List<User> searchMoreUsers(final String content, int start,
			final List<User> hasBeenLoaded) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<User> list = new ArrayList<User>();
		try {
			Query q = new Query(content);
			list = weibo.searchMoreUser(q, start + hasBeenLoaded.size());
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		List<User> fileter_lists = new ArrayList<User>();

		if (list != null && list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				boolean hasFound = false;
				for (int j = 0; j < hasBeenLoaded.size(); j++) {
					if ((hasBeenLoaded.get(j).getId()) == (list.get(i).getId())) {
						hasFound = true;
						break;
					}
				}
				if (hasFound)
					continue;
				else
					fileter_lists.add(list.get(i));
			}

			return fileter_lists;
		}

		return fileter_lists;
	}

	/**
	 * Requests from the absolute position start with no duplicate filtering and returns the
	 * server's list as it comes, or an empty list with toast set to 1 on failure.
	 */
	public List<User> searchMoreUsers(final String content, int start) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<User> list = new ArrayList<User>();
		try {
			Query q = new Query(content);
			list = weibo.searchMoreUser(q, start);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		
		return list;
	}
	
	/**
	 * First page of user search; the text goes into a Query without URL encoding.
	 */
	public List<User> searchUsers(final String content) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<User> list = new ArrayList<User>();
		try {
			Query q = new Query(content);
			list = weibo.searchUser(q);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		
		return list;
	}

	/**
	 * 按id获取获取用户以及所关注的人发表的最新微博
	 * 
	 * @param since_id
	 *            最后一条微博的id
	 * @return List<Status> 最新的微博列表
	 */
	public List<Status> getFriendsTimelineUnread(long since_id) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Paging paging = new Paging();
		// since_id limits the result to statuses after the last one already shown, at most 25,
		// which suits refreshing the top of the list.
		paging.sinceId(since_id);
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getFriendsTimeline(paging);
		} catch (Exception e) {
			// Also logs the exception text under the Track2 tag before printing the stack trace.
			Log.v("Track2", e.toString());
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 根据最大max_id获取用户跟关注的好友微博
	 * 
	 * @param max_id
	 * @return List<Status> 最新的微博列表
	 */
	public List<Status> getFriendsTimeline(long max_id) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		toast = -1;

		Paging paging = new Paging();
		// max_id with a page of 25 loads the next older block of the friends timeline.
		paging.maxId(max_id);
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getFriendsTimeline(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取评论时间线
	 * 
	 * @return List<Comment> 获取的评论信息
	 */
	public List<Comment> getCommentTimeline() {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		List<Comment> listTemp = new ArrayList<Comment>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// No getUrlData step here: the list holds Comment objects and getUrlData accepts only
			// statuses.
			listTemp = weibo.getCommentsTimeline();
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return listTemp;
	}

	/**
	 * 根据Id获得评论列表
	 */
	public List<Comment> getComments(String String_id) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		List<Comment> listTemp = new ArrayList<Comment>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Single-argument form leaves paging to the library defaults; the overload below
			// chooses page and size.
			listTemp = weibo.getComments(String_id);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return listTemp;

	}

	/**
	 * 根据Id获得评论列表
	 * 
	 * @param status
	 * @return List<Comment>
	 */
	public List<Comment> getComments(String status, int page, int count) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		// Paging(page, count) picks page number and page size; for example page 2 with count 20
		// asks for comments 21 to 40.
		Paging paging = new Paging(page, count);
		List<Comment> listTemp = new ArrayList<Comment>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getComments(status, paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return listTemp;

	}

	/**
	 * 获得评论及转发数，只返回第一条结果
	 * 
	 * @param ids
	 * @return Count
	 */
	public Count getCounts(String ids) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Count countTemp = null;
		List<Count> listTemp = new ArrayList<Count>();

		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// ids is sent unchanged. When several counts come back only the first is kept; an
			// empty reply or a failure gives null.
			listTemp = weibo.getCounts(ids);
			if (listTemp.size() > 0) {
				countTemp = listTemp.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return countTemp;

	}

	/**
	 * 获得批量评论及转发数
	 * 
	 * @param ids
	 * @return List<Count>
	 */
	public List<Count> getListCounts(String ids) {
		// Also called by getUrlData. It resets and sets toast itself, which is why getUrlData
		// restores the caller's value afterwards.
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		List<Count> listTemp = new ArrayList<Count>();

		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getCounts(ids);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return listTemp;

	}

	/**
	 * 获取提到用户的微博信息列表
	 * 
	 * @return List<Status>
	 */
	public List<Status> getMentions() {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		try {
			// Mentions are statuses, so counts are attached the same way as for timelines.
			listTemp = weibo.getMentions();
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取在最后一条@用户之后的微博信息
	 * 
	 * @param since_id
	 * @return
	 */
	public List<Status> getMentionsUnread(long since_id) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		Paging paging = new Paging();
		// No count is set on this Paging, so the page size is left to the library or server,
		// unlike the 25 used for the friends timeline.
		paging.sinceId(since_id);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getMentions(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取按最大max_id查找比其小的@用户的微博
	 * 
	 * @param max_id
	 * @return
	 */
	public List<Status> getMentions(long max_id) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		toast = -1;

		Paging paging = new Paging();
		// max_id loads mentions older than the last one shown; page size again left unset.
		paging.maxId(max_id);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getMentions(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取用户发表的微博，每次25条
	 * 
	 * @return List<Status>
	 */
	public List<Status> getUserTimeLine() {

		toast = -1;
		Paging paging = new Paging();
		// 25 newest statuses from getUserTimeline without a user id, unlike
		// getUserTimeline(String) further down, which names the user.
		paging.count(25);
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getUserTimeline(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取用户发表的微博,根据最大max_id 查询最大微博信息列表。用于加载更多
	 * 
	 * @param max_id
	 * @return List<Status>
	 */

	public List<Status> getUserTimeLine(long max_id) {
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Paging paging = new Paging();
		// max_id with 25 per page continues the own-posts list downward.
		paging.maxId(max_id);
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getUserTimeline(paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取用户发表的微博,根据最后since_id 查询微博信息列表。用于刷新
	 * 
	 * @param since_id
	 * @return List<Status> 最新微博列表
	 */
	public List<Status> getUserTimeLineUnread(long since_id) {
		toast = -1;
		Paging paging = new Paging();
		// since_id with 25 per page fetches own posts newer than the last one shown.
		paging.setSinceId(since_id);
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getUserTimeline(paging);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取当前用户信息
	 * 
	 * @return
	 */
	public User getMyInfo() throws WeiboException {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);

		User user = null;
		// The first lookup runs outside the try, so a WeiboException from it reaches the caller;
		// only the second lookup is caught.
		user = weibo.showUser(weibo.getUserId());
		// The screen name from the first lookup drives a second showUser; if that one fails, the
		// first result is still returned, with toast set to 1.
		String uid = user.getName();

		try {
			user = weibo.showUser(uid);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		return user;
	}

	/**
	 * 获取当前用户发出的评论
	 * 
	 * @return List<Comment>
	 */
	public List<Comment> getCommentByMe() {

		List<Comment> listTemp = new ArrayList<Comment>();
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Comments written by the current user, returned without a count lookup.
			listTemp = weibo.getCommentsByMe();

		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}

		return listTemp;
	}

	/**
	 * 获取当前用户的评论列表，并将评论列表里的对应微博取出。
	 * 
	 * @return List<Comment>
	 */
	public List<Comment> getCommentToMe() {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		String ids = null;
		List<Comment> listTemp = new ArrayList<Comment>();
		List<Status> statuses = new ArrayList<Status>();
		toast = -1;
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Each comment's parent status is collected so getUrlData can attach repost and
			// comment counts to those Status objects, while the method still returns the comments.
			listTemp = weibo.getCommentsToMe();
			for (int i = 0; i < listTemp.size(); i++) {
				Comment c = (Comment) listTemp.get(i);
				User u = c.getUser();
				ids = ids + u.getId() + ",";
				Status sTemp = c.getStatus();
				statuses.add(sTemp);
			}
		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}
		// The test is on the comment list. If the loop threw partway, the statuses gathered so far
		// still get counts and toast 1 is passed along.
		if (listTemp.size() > 0) {
			getUrlData(statuses, toast);
		}
		return listTemp;
	}

	/**
	 * 获取since_id之后的评论信息列表
	 * 
	 * @param since_id
	 * @return List<Comment>
	 */
	public List<Comment> getCommentToMeUnread(long since_id) {

		Paging paing = new Paging();
		// since_id fetches only comments newer than the last one shown; the rest follows
		// getCommentToMe().
		paing.sinceId(since_id);

		String ids = null;
		List<Comment> listTemp = new ArrayList<Comment>();
		List<Status> statuses = new ArrayList<Status>();

		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getCommentsToMe(paing);
			for (int i = 0; i < listTemp.size(); i++) {
				Comment c = (Comment) listTemp.get(i);
				User u = c.getUser();
				ids = ids + u.getId() + ",";
				Status sTemp = c.getStatus();
				statuses.add(sTemp);
			}
		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}
		if (listTemp.size() > 0) {
			getUrlData(statuses, toast);
		}
		return listTemp;

	}

	/**
	 * 根据最大max_id获取评论信息列表
	 * 
	 * @param max_id
	 * @return
	 */
	public List<Comment> getCommentToMe(long max_id) {
		Paging paing = new Paging();
		// max_id fetches comments older than the last one shown, for loading more.
		paing.maxId(max_id);

		String ids = null;
		List<Comment> listTemp = new ArrayList<Comment>();
		List<Status> statuses = new ArrayList<Status>();
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getCommentsToMe(paing);
			for (int i = 0; i < listTemp.size(); i++) {
				Comment c = (Comment) listTemp.get(i);
				User u = c.getUser();
				ids = ids + u.getId() + ",";
				Status sTemp = c.getStatus();
				statuses.add(sTemp);
			}
		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}
		if (listTemp.size() > 0) {
			getUrlData(statuses, toast);
		}
		return listTemp;
	}

	/**
	 * 获取私信,包含发送和接受的私信
	 * 
	 * @return List<DirectMessage> 对话列表
	 */
	public List<DirectMessage> getDirectMessages() {
		List<DirectMessage> directMessages = new ArrayList<DirectMessage>();
		List<DirectMessage> getList = new ArrayList<DirectMessage>();
		List<DirectMessage> sendList = new ArrayList<DirectMessage>();
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Received and sent messages are fetched separately and combined by
			// DirectMessageManager, sent list first. If either request fails, nothing is merged
			// and an empty list comes back with toast set to 1.
			getList = weibo.getDirectMessages();
			sendList = weibo.getSentDirectMessages();
			DirectMessageManager dMM = new DirectMessageManager();
			directMessages = dMM.mergerDirectMessageList(sendList, getList);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return directMessages;
	}

	/**
	 * 根据最大max_id获取私信列表
	 * 
	 * @param max_id
	 * @return List<DirectMessage> 会话记录
	 */
	public List<DirectMessage> getDirectMessages(long max_id) {
		Paging paging = new Paging();
		paging.maxId(max_id);
		toast = -1;
		List<DirectMessage> directMessages = new ArrayList<DirectMessage>();
		List<DirectMessage> getList = new ArrayList<DirectMessage>();
		List<DirectMessage> sendList = new ArrayList<DirectMessage>();

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// One max_id Paging bounds both the inbox and the outbox requests, so both halves of
			// the merge stop at the same id.
			getList = weibo.getDirectMessages(paging);
			sendList = weibo.getSentDirectMessages(paging);
			DirectMessageManager dMM = new DirectMessageManager();
			directMessages = dMM.mergerDirectMessageList(sendList, getList);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return directMessages;

	}

	/**
	 * 私信详细会话获取私信列表
	 * 
	 * @return List<DirectMessage>
	 */
	public List<DirectMessage> getDetailDirectMessages() {
		List<DirectMessage> directMessages = new ArrayList<DirectMessage>();
		List<DirectMessage> getList = new ArrayList<DirectMessage>();
		List<DirectMessage> sendList = new ArrayList<DirectMessage>();
		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Same two requests and merge as getDirectMessages(); only the method name differs for
			// the caller.
			getList = weibo.getDirectMessages();
			sendList = weibo.getSentDirectMessages();
			DirectMessageManager dMM = new DirectMessageManager();
			directMessages = dMM.mergerDirectMessageList(sendList, getList);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return directMessages;

	}

	/**
	 * 根据最大max_id，获取详细会话记录
	 * 
	 * @param max_id
	 * @return
	 */
	public List<DirectMessage> getDetailDirectMessages(long max_id) {
		toast = -1;
		Paging paging = new Paging();
		paging.maxId(max_id);
		List<DirectMessage> directMessages = new ArrayList<DirectMessage>();
		List<DirectMessage> getList = new ArrayList<DirectMessage>();
		List<DirectMessage> sendList = new ArrayList<DirectMessage>();

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Same shared max_id bound on inbox and outbox as getDirectMessages(long).
			getList = weibo.getDirectMessages(paging);
			sendList = weibo.getSentDirectMessages(paging);
			DirectMessageManager dMM = new DirectMessageManager();
			directMessages = dMM.mergerDirectMessageList(sendList, getList);

		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}

		return directMessages;
	}

	/**
	 * 获取用户的关注对象列表，从第count个起每次最多加载20个
	 * 
	 * @param id
	 *            - 用户ID
	 * @param count
	 *            - 已加载的数量
	 * @return List<User>
	 */

	public List<User> getFriendsUser(int id, int count) {
		toast = -1;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			IDs cc = null;
			// Loads the whole list of followed ids, then looks up each user one by one inside a
			// window of at most 20 that starts at count.
			cc = weibo.getFriendsIDs(id);
			Log.v("Track", "ids.getIDs().length:" + cc.getIDs().length);
			// offset is the window's exclusive end. With 45 ids and count 40 the first branch runs
			// i = 40 to 44 (5 users); with count 10 the second runs i = 10 to 29.
			int offset = count + 20;
			// When count is at or past the number of ids, no user is fetched and an empty list
			// comes back with toast still -1.
			if (count < cc.getIDs().length) {
				if (cc.getIDs().length <= offset) {
					for (int i = count; i < cc.getIDs().length; i++) {
						// Each lookup has its own try, so a failed user is skipped without ending
						// the batch and without touching toast.
						try {
							User user = weibo
									.showUser(String.valueOf(cc.getIDs()[i]));
							if (user != null) {
								listTemp.add(user);
							}
						} catch (Exception e) {
						}
					}
				} else {
					for (int i = count; i < offset; i++) {
						try {
							User user = weibo
									.showUser(String.valueOf(cc.getIDs()[i]));
							if (user != null) {
								listTemp.add(user);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e1) {
			toast = 1;
			e1.printStackTrace();
		}
		return listTemp;
	}

	public List<User> getFriendsUserStatus(String id, int cursor) {
		toast = -1;
		UserWapper cc = null;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			long cf;

			// cursor 0 means start over and resets the shared cursor to -1, the first-page value.
			// Any other argument only signals continuing; the cursor stored by the previous call
			// picks the page.
			if (cursor == 0) {

				cf = -1;
				cursorFriendsFlag = -1;
			} else {
				cf = cursorFriendsFlag;
			}

			// A stored cursor of 0 skips the request, leaving cc null, so an empty list is
			// returned.
			if (cf != 0)
				cc = weibo.getFriendsStatuses(id, cf);

			if (cc != null) {
				listTemp = cc.getUsers();
				// Storing the next cursor is what lets the following call with a non-zero cursor
				// continue where this one stopped.
				cursorFriendsFlag = cc.getNextCursor();
			}
		} catch (Exception e1) {
			toast = 1;
			e1.printStackTrace();
		}
		return listTemp;
	}

	// 加载更多
	public List<User> getFriendsUserStatusMore(String id, int cursor) {
		toast = -1;
		UserWapper cc = null;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			long cf;

			if (cursor == 0) {

				cf = -1;
				cursorFriendsFlag = -1;
			} else {
				cf = cursorFriendsFlag;
			}

			if (cf != 0)
				cc = weibo.getFriendsStatuses(id, cf);

			if (cc != null) {
				listTemp = cc.getUsers();
				cursorFriendsFlag = cc.getNextCursor();
				// On a fresh start the first page is thrown away and the page after it is fetched
				// at once, so cursor 0 here returns the second page and leaves the cursor pointing
				// at the third.
				if (cf == -1) {
					listTemp.clear();
					cc = weibo.getFriendsStatuses(id, cursorFriendsFlag);
					if (cc != null) {
						listTemp = cc.getUsers();
						cursorFriendsFlag = cc.getNextCursor();
					}
				}
			}

		} catch (Exception e1) {
			toast = 1;
			e1.printStackTrace();
		}
		return listTemp;
	}

	// 获取粉丝信息，从第count个起每次最多加载20个
	public List<User> getFollowersStatuses(int id, int count) {
		toast = -1;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			IDs follows = null;
			// Same 20-wide window over the follower id list as getFriendsUser; for example 30 ids
			// with count 20 gives i = 20 to 29.
			follows = weibo.getFollowersIDs(id);
			int offset = count + 20;
			if (count < follows.getIDs().length) {
				if (follows.getIDs().length <= offset) {
					// These lookups share the outer try, so the first failing showUser ends the
					// loop; the users added before it are returned with toast set to 1.
					for (int i = count; i < follows.getIDs().length; i++) {
						listTemp.add(weibo.showUser(String.valueOf(follows
								.getIDs()[i])));
					}
				} else {
					for (int i = count; i < offset; i++) {
						listTemp.add(weibo.showUser(String.valueOf(follows
								.getIDs()[i])));
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		return listTemp;

	}

	public List<User> getFollowersUserStatuses(String id, int cursor) {
		toast = -1;
		UserWapper uw = null;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			long cf;

			// Same start-over and continue rules as getFriendsUserStatus, but reading and writing
			// cursorFollowsFlag.
			if (cursor == 0) {

				cf = -1;
				cursorFollowsFlag = -1;
			} else {
				cf = cursorFollowsFlag;
			}

			if (cf != 0) {
				uw = weibo.getFollowsUserStatuses(id, cf);
			}

			if (uw != null) {
				listTemp = uw.getUsers();
				cursorFollowsFlag = uw.getNextCursor();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		return listTemp;

	}

	/**
	 * 获取用户的粉丝对象列表
	 * 
	 * @param cursor
	 * @return List<User>
	 */
	public List<User> getFollowersStatuses(String cursor) {
		toast = -1;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);

		try {

			// The cursor string goes straight to the library; no shared cursor field is read or
			// updated.
			listTemp = weibo.getFollowersStatuses(cursor);
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		return listTemp;

	}

	/**
	 * 获取当前用户的收藏信息
	 * 
	 * @return List<Status> 获收藏信息列表
	 */
	public List<Status> getFavorites() {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Favourites of the current user, one request, with counts attached when anything
			// comes back.
			listTemp = weibo.getFavorites();
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 获取用户的第一页收藏信息，成功后下次翻页从第二页开始
	 * 
	 * @return List<Status> 收藏信息列表
	 */
	public List<Status> getFavorites(String id) {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// favoritesPage is set only when this request succeeds, so a failure leaves the
			// next-page counter where it was.
			listTemp = weibo.getFavorites(id);
			// 下次翻页又从第二页开始了
			favoritesPage = 2;
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取收藏列表的下一页，page参数不使用
	 * 
	 * @param page
	 * @return
	 */
	public List<Status> getFavorites(String id, int page) {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Requests the page held in favoritesPage: after getFavorites(id) succeeds that is 2,
			// then 3, and so on. A failure does not advance it, so retrying asks for the same page
			// again.
			listTemp = weibo.getFavorites(id, favoritesPage);
			// 下次翻页又加1
			favoritesPage++;
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取当前用户信息
	 * 
	 * @return User 用户信息
	 */
	public User showUser() {
		toast = -1;
		User user = null;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Looks up the static id field, which the caller must have set beforehand.
			user = weibo.showUser(id);
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		return user;

	}

	/**
	 * 回复
	 * 
	 * @param sid
	 * @param cid
	 * @param shotWeiboText
	 * @return
	 */
	public boolean reply(String sid, String cid, String shotWeiboText) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;

		try {
			// Any exception is swallowed without printing and without touching toast, so false is
			// the only sign of failure.
			weibo.reply(
					sid,
					cid,
					shotWeiboText
			);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 获取对应用户名的用户信息
	 * 
	 * @param id
	 * @return User 用户信息
	 */
	public User showUser(String id) {
		toast = -1;
		User user = null;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			user = weibo.showUser(id);
		} catch (Exception e1) {
			e1.printStackTrace();
			toast = 1;
		}
		return user;
	}

	/**
	 * 转发微博
	 * 
	 * @param sid
	 * @return boolean
	 */
	public boolean repost(String sid, String shotWeiboText) {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {
			// Besides the return value, repost also sets toast, so either can be used to detect
			// failure.
			weibo.repost(
					sid,
					shotWeiboText
			);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		return ret;

	}

	/**
	 * 收藏微博
	 * 
	 * @param s
	 * @return boolean
	 */
	public boolean createFavorite(Status s) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {
			// Only the status id is sent. A null s fails inside the try and yields false, like a
			// failed request.
			weibo.createFavorite(s.getId());
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除收藏微博
	 * 
	 * @param s
	 * @return boolean
	 */
	public boolean destroyFavorite(Status s) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {
			weibo.destroyFavorite(s.getId());
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 判断是否关注
	 * 
	 * @param source_id
	 * @param target_id
	 * @return true or false 关注或粉丝
	 */
	public Boolean existsFriendship(String source_id, String target_id) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean flag = false;
		try {
			// A failed request also yields false, the same value as a negative answer.
			flag = weibo.existsFriendship(source_id, target_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;

	}

	/**
	 * 发微博
	 * 
	 * @param status
	 * @return boolean
	 */
	public boolean updateStatus(String status) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {

			// Success means the call returned without throwing; the created status is not kept and
			// toast is not touched.
			weibo.updateStatus(status);

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	/**
	 * 发微博，并指定回复的微博
	 * 
	 * @param updateweiboText
	 * @param inReplyTo
	 *            回复的微博ID
	 * @return boolean
	 */
	public boolean updateStatus(String updateweiboText, long inReplyTo) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {

			// inReplyTo is passed with the text so the new status is sent as a reply to that
			// status id.
			weibo.updateStatus(updateweiboText, inReplyTo);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 发送带图片的微博信息
	 * 
	 * @param shortStatus
	 * @param localPicture
	 * @return boolean
	 */
	public boolean uploadStatus(String shortStatus, ImageItem localPicture) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {

			// The picture goes as an ImageItem; the overload below takes a File instead, with the
			// same true/false reporting.
			weibo.uploadStatus(shortStatus, localPicture);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;
	}

	/**
	 * 发送带图片的微博
	 * 
	 * @param shortStatus
	 *            Sting
	 * @param file
	 *            File
	 * @return boolean
	 */
	public boolean uploadStatus(String shortStatus, File file) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {

			// Same reporting as the ImageItem form: true only if the upload call returned without
			// throwing.
			weibo.uploadStatus(shortStatus, file);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 关注某个用户
	 * 
	 * @param userId
	 * @return void
	 */
	public void createFriendship(String userId) {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Returns nothing, so callers read toast to learn whether the follow succeeded.
			weibo.createFriendship(userId);
		} catch (Exception e) {
			toast = 1;
			e.printStackTrace();
		}

	}

	/**
	 * 回复某个评论
	 * 
	 * @param content
	 * @param cid
	 * @param id
	 * @return
	 */
	public boolean updateComment(String content, String cid, String id) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {
			// Forwards content, cid and id in that order to the library's
			// updateCommentWihtoutMetions; true means no exception was thrown.
			weibo.updateCommentWihtoutMetions(content, cid, id);

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 发表评论
	 * 
	 * @param str
	 * @param cid
	 * @return boolean
	 */
	public boolean updateComment(String str, String cid) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {

			// Uses the library's updateComment with null as the third argument; only str and cid
			// are supplied.
			weibo.updateComment(str, cid, null);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 取消对某个用户的关注
	 * 
	 * @param userid
	 * @return void
	 */
	public void destroyFriendship(String userid) {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Like createFriendship, the outcome is reported only through toast.
			weibo.destroyFriendship(userid);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

	}

	/**
	 * 获取某个用户发表的微博信息
	 * 
	 * @param id
	 * @return List<Status>
	 */
	public List<Status> getUserTimeline(String id) {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Names the user explicitly, unlike getUserTimeLine(), which passes no id; counts are
			// attached on success.
			listTemp = weibo.getUserTimeline(id);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 获取某一个用户since_id之后的微博
	 * 
	 * @param id
	 * @param since_id
	 * @return List<Status>
	 */
	public List<Status> getUserTimelineUnread(String id, long since_id) {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		Paging paging = new Paging();
		// since_id without a page size loads that user's statuses after the last one shown.
		paging.sinceId(since_id);
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getUserTimeline(id, paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 加载更多某个用户发表的微博信息,按最大max_id查询最大微博信息列表
	 * 
	 * @param id
	 * @param max_id
	 * @return List<Status>
	 */
	public List<Status> getUserTimeline(String id, long max_id) {
		toast = -1;
		List<Status> listTemp = new ArrayList<Status>();
		Paging paging = new Paging();
		// max_id without a page size loads that user's older statuses.
		paging.maxId(max_id);
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getUserTimeline(id, paging);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 发送私信
	 * 
	 * @param id
	 * @param directmsgText
	 */
	public void sendDirectMsg(String id, String directmsgText) {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// Reports through toast and discards the sent message; sendDirectMessage below returns
			// it instead and leaves toast alone.
			weibo.sendDirectMessage(id, directmsgText);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
	}

	/**
	 * 删除某一条私信
	 * 
	 * @param id
	 * @return
	 */
	public boolean destroyDirectMessage(int id) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret;
		try {
			// Takes the message id as an int; true only if the call returned without throwing.
			weibo.destroyDirectMessage(id);
			ret = true;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除所有然后返回是否成功
	 * 
	 * @param ids
	 * @return
	 */
	public boolean destroyAllDirectMessage(String ids) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret;
		try {
			// ids is forwarded as one string, so a single failure reports the whole batch as
			// false.
			weibo.destroyAllDirectMessage(ids);
			ret = true;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 发送一条私信
	 * 
	 * @param id
	 * @param directMsg
	 * @return
	 */
	public DirectMessage sendDirectMessage(String id, String directMsg) {
		DirectMessage rm = null;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();

		weibo.setToken(token, tokenSecret);
		try {
			// Returns the message the server sent back, or null on failure.
			rm = weibo.sendDirectMessage(id, directMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rm;
	}

	/**
	 * 根据微博id删除自己微博信息，错误信息含40031时也视为成功
	 * 
	 * @param id
	 * @return boolean
	 */
	public boolean destroyStatus(long id) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;

		try {
			weibo.destroyStatus(id);
			ret = true;
		} catch (WeiboException e) {
			// Only WeiboException is caught here; other exceptions from destroyStatus reach the
			// caller.
			if (e.getMessage().contains("40031")) {
				ret = true;
			}
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 批量得到转发数，评论数，并设置到对应微博上
	 */
	public void getUrlData(List<Status> listTemp, int toast1) {

		// Builds a comma-separated id list with a trailing comma, for example statuses 11 and 12
		// give "11,12,", and fetches every count in one request.
		String ids = "";
		for (int i = 0; i < listTemp.size(); i++) {
			Status s = (Status) listTemp.get(i);
			ids = ids + s.getId() + ",";
		}
		List<Count> CountList = new ArrayList<Count>();
		CountList = getListCounts(ids);

		for (int i = 0; i < listTemp.size(); i++) {
			Status s = (Status) listTemp.get(i);
			// Counts are matched to statuses by id in a nested scan. A status with no matching
			// count keeps the count it already had, while an empty count list, including one from
			// a failed lookup, sets every status's count to null.
			if (CountList.size() > 0) {
				for (int j = 0; j < CountList.size(); j++) {
					Count c = (Count) CountList.get(j);
					if (c.getId() == s.getId()) {
						s.setCount(c);
					}
				}
			} else {
				Count c = null;
				s.setCount(c);
			}
		}

		// Restores the caller's toast, overwriting whatever getListCounts left there.
		toast = toast1;
	}

	/**
	 * 获得 提到我的微博 评论 新粉数 私信数
	 * 
	 * @return Count
	 */
	public Count getUnreadInformation(String token, String tokenSecret) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		Count countTemp = null;

		try {
			// Uses the token pair passed in rather than the static fields and leaves toast alone;
			// null on failure.
			countTemp = weibo.getUnread();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countTemp;
	}

	/**
	 * 得到用户主页第一条博文Id用于更新
	 * 
	 * @param token
	 * @param tokenSecret
	 * @return
	 */
	public long getLatestStatusId(String token, String tokenSecret) {
		Paging paging = new Paging();
		// Asks for a single friends-timeline status and returns its id, or -1 when the timeline is
		// empty or the request fails.
		paging.count(1);
		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getFriendsTimeline(paging);

			if (listTemp.size() > 0) {
				Status temp = listTemp.get(0);
				return temp.getId();
			} else {
				Log.v("Track", "listSize:" + listTemp.size());

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Track", "can't get the latest status!!!!!!!");
		}

		return -1;
	}

	/**
	 * 得到用户主页微博List用于更新
	 * 
	 * @param token
	 * @param tokenSecret
	 * @param countSecond
	 *            -1 取1条，-2 取25条，否则取此id之后的20条
	 * @return
	 */
	public List<Status> getLatestStatus(String token, String tokenSecret,
			long countSecond) {
		Paging paging = new Paging();
		// Example: countSecond 5000 gives up to 20 statuses after id 5000. Because -1 and -2
		// select the 1- and 25-item pages, neither value can be used as a since_id. No counts are
		// attached and toast is untouched.
		if (countSecond == -1) {
			paging.count(1);
		} else if (countSecond == -2) {
			paging.count(25);
		} else {
			paging.sinceId(countSecond);
			paging.count(20);
		}

		List<Status> listTemp = new ArrayList<Status>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			listTemp = weibo.getFriendsTimeline(paging);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Track", "can't get the latest status!!!!!!!");
		}

		return listTemp;
	}

	/**
	 * 未读消息清零
	 * 
	 * @param type0
	 *            清零的类型
	 * @return boolean
	 */
	public boolean ResetUnreadInformation(int type0) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;
		try {
			// type0 is forwarded unchanged; exceptions are swallowed silently and give false.
			ret = weibo.resetUnreadInfo(type0);
		} catch (Exception e) {
		}
		return ret;
	}

	public boolean updateProfile(String name, String url, String location,
			String description) {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;

		try {
			Log.v("Track", "description" + description);
			// The static email is sent with the edited fields, and on success the returned User
			// replaces myselfUser, so later group calls use the updated name.
			myselfUser = weibo.updateProfile(name, email, url, location,
					description);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Track", "Exception" + e.toString());
		}
		return ret;
	}

	public boolean updateProfileImage(File image) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		boolean ret = false;

		try {
			// On success the returned User replaces myselfUser, as in updateProfile.
			myselfUser = weibo.updateProfileImage(image);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Track", "Exception" + e.toString());
		}
		return ret;
	}

	/**
	 * 根据ip得到对应位置
	 * 
	 * @param ip
	 * @return
	 */
	public String getLocation(String ip) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		String location = null;

		try {
			// Returns the library's answer for the given ip, or null on failure; toast is
			// untouched.
			location = weibo.getLocation(ip);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Track", "Exception" + e.toString());
		}
		return location;
	}

	/**
	 * 获取当前用户的所有分组
	 * 
	 * @return
	 */

	public List<GroupInfoItem> getAllGroups() {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		String name = null;
		List<GroupInfoItem> items = null;
		try {
			// The current user's name is URL-encoded as UTF-8 for the request. If myselfUser is
			// null or the call fails, null is returned rather than an empty list, and toast is
			// left unchanged.
			name = URLEncoder.encode(myselfUser.getName(), "UTF-8");
			items = weibo.getAllGroups(name);

		} catch (Exception e) {

			Log.v("Track2", "what!!!" + e.toString());
		}
		return items;
	}

	/**
	 * 获取分组内用户以及所关注的人发表的最新的25条微博
	 * 
	 * @return List<Status>
	 */
	public List<Status> getFriendsTimelineInGroup(long id) {

		Paging paging = new Paging();
		toast = -1;
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			// id selects the group and the encoded name of myselfUser goes with it; 25 newest
			// statuses, counts attached on success.
			String name = URLEncoder.encode(myselfUser.getName(), "UTF-8");
			listTemp = weibo.getFriendsTimeline(paging, id, name);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	/**
	 * 按id获取分组内用户以及所关注的人发表的最新微博
	 * 
	 * @param since_id
	 *            最后一条微博的id
	 * @return List<Status> 最新的微博列表
	 */
	public List<Status> getFriendsTimelineUnread(long since_id, long id) {

		toast = -1;

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Paging paging = new Paging();
		paging.sinceId(since_id);
		paging.count(25);
		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			String name = URLEncoder.encode(myselfUser.getName(), "UTF-8");
			// Group variant of getFriendsTimelineUnread: since_id with 25 per page, plus group id
			// and encoded user name.
			listTemp = weibo.getFriendsTimeline(paging, id, name);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;

	}

	/**
	 * 根据最大max_id获取分组内用户跟关注的好友微博
	 * 
	 * @param max_id
	 * @return List<Status> 最新的微博列表
	 */
	public List<Status> getFriendsTimelineInGroup(long max_id, long id) {
		toast = -1;
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Paging paging = new Paging();
		paging.maxId(max_id);

		paging.count(25);

		List<Status> listTemp = new ArrayList<Status>();
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);

		try {

			String name = URLEncoder.encode(myselfUser.getName(), "UTF-8");
			// Group variant of loading older statuses: max_id with 25 per page, plus group id and
			// encoded user name.
			listTemp = weibo.getFriendsTimeline(paging, id, name);
		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}
		if (listTemp.size() > 0) {
			getUrlData(listTemp, toast);
		}
		return listTemp;
	}

	public List<User> getFriendsUserStatusTemp(String id, int cursor) {
		toast = -1;
		UserWapper cc = null;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			long cf;

			// Same cursor rules as getFriendsUserStatus, but the request goes through
			// getFriendsStatusesTemp. It shares cursorFriendsFlag, so mixing it with the non-Temp
			// friends calls makes each continue from the other's cursor.
			if (cursor == 0) {

				cf = -1;
				cursorFriendsFlag = -1;
			} else {
				cf = cursorFriendsFlag;
			}

			if (cf != 0)
				cc = weibo.getFriendsStatusesTemp(id, cf);

			if (cc != null) {
				listTemp = cc.getUsers();
				cursorFriendsFlag = cc.getNextCursor();
			}
		} catch (Exception e1) {
			toast = 1;
			e1.printStackTrace();
		}
		return listTemp;
	}

	// 加载更多
	public List<User> getFriendsUserStatusMoreTemp(String id, int cursor) {
		toast = -1;
		UserWapper cc = null;
		List<User> listTemp = new ArrayList<User>();
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		try {
			long cf;

			// Unlike getFriendsUserStatusMore, this variant does not skip the first page on a
			// fresh start; it behaves exactly like getFriendsUserStatusTemp.
			if (cursor == 0) {

				cf = -1;
				cursorFriendsFlag = -1;
			} else {
				cf = cursorFriendsFlag;
			}

			if (cf != 0)
				cc = weibo.getFriendsStatusesTemp(id, cf);

			if (cc != null) {
				listTemp = cc.getUsers();
				cursorFriendsFlag = cc.getNextCursor();
			}
		} catch (Exception e1) {
			toast = 1;
			e1.printStackTrace();
		}
		return listTemp;
	}

	public List<Suggestions> getAtUserStatusMoreTemp(String content) {
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		Weibo weibo = new Weibo();
		weibo.setToken(token, tokenSecret);
		toast = -1;
		List<Suggestions> list = new ArrayList<Suggestions>();
		String encode;
		try {
			// The text is URL-encoded as UTF-8 and sent for mention suggestions; an empty list
			// with toast set to 1 comes back on failure.
			encode = java.net.URLEncoder.encode(content, "UTF-8");

			list = weibo.searchMetionFriendSuggestions(encode);

		} catch (Exception e) {
			e.printStackTrace();
			toast = 1;
		}

		return list;
	}

}
