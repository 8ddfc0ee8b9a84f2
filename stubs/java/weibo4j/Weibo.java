// Stands in for the client of the microblogging service's Java client library. Instead of signed
// HTTP requests it calls the in-process MicroblogService as the account its token pair selects.
// Texts the app URL-encodes before the call (search, searchMore, repost, updateComment*,
// uploadStatus, getAllGroups, mention suggestions) are decoded once; the others are kept as given.
package weibo4j;

import java.io.File;
import java.util.List;

import weibo4j.MicroblogService.Account;
import weibo4j.http.AccessToken;
import weibo4j.http.ImageItem;

public class Weibo {
	public static final String CONSUMER_KEY = "vellefen-local-key";
	public static final String CONSUMER_SECRET = "vellefen-local-secret";
	private String token, tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	private Account me() throws WeiboException {
		return MicroblogService.auth(token, tokenSecret);
	}

	private static String dec(String s) {
		return MicroblogService.decode(s);
	}

	/**
	 * The mode argument is ignored and the sign-in goes to the in-process service, while the
	 * library sends mode as the xAuth mode with the user id and password.
	 */
	public AccessToken getXAuthAccessToken(String userId, String password, String mode) throws WeiboException {
		return MicroblogService.signIn(userId, password);
	}

	public User verifyCredentials() throws WeiboException { return MicroblogService.user(me(), null); }
	public String getUserId() throws WeiboException { return String.valueOf(me().user.id); }
	public User showUser(String id) throws WeiboException { return MicroblogService.user(me(), id); }
	/**
	 * The email argument is dropped here, whereas the library sends it along with the other
	 * profile fields.
	 */
	public User updateProfile(String name, String email, String url, String location, String description) throws WeiboException { return MicroblogService.updateProfile(me(), name, url, location, description); }
	public User updateProfileImage(File image) throws WeiboException { return MicroblogService.updateAvatar(me(), image); }

	// statuses
	public Status updateStatus(String status) throws WeiboException { return MicroblogService.post(me(), status, null, null); }
	/**
	 * The reply target id is ignored, so this posts a plain status, unlike the library, which
	 * sends it as the in-reply-to status id.
	 */
	public Status updateStatus(String status, long inReplyToStatusId) throws WeiboException { return MicroblogService.post(me(), status, null, null); }
	public Status uploadStatus(String status, File file) throws WeiboException { return MicroblogService.post(me(), dec(status), MicroblogService.read(file), null); }
	public Status uploadStatus(String status, ImageItem item) throws WeiboException { return MicroblogService.post(me(), dec(status), item.getContent(), null); }
	public Status repost(String sid, String status) throws WeiboException { return MicroblogService.post(me(), dec(status), null, sid); }
	public Status destroyStatus(long id) throws WeiboException { return MicroblogService.destroy(me(), id); }
	public List<Status> getPublicTimeline() throws WeiboException { me(); return MicroblogService.timeline(null, s -> true); }
	public List<Status> getPublicTimeline(long maxId) throws WeiboException { me(); return MicroblogService.timeline(new Paging().maxId(maxId), s -> true); }
	public List<Status> getFriendsTimeline(Paging paging) throws WeiboException { return MicroblogService.friendsTimeline(me(), paging); }
	public List<Status> getFriendsTimeline(Paging paging, long listId, String screenName) throws WeiboException { return MicroblogService.listTimeline(me(), paging, listId, screenName); }
	public List<Status> getUserTimeline(Paging paging) throws WeiboException { return MicroblogService.userTimeline(me(), null, paging); }
	public List<Status> getUserTimeline(String id) throws WeiboException { return MicroblogService.userTimeline(me(), id, null); }
	public List<Status> getUserTimeline(String id, Paging paging) throws WeiboException { return MicroblogService.userTimeline(me(), id, paging); }
	public List<Status> getMentions() throws WeiboException { return MicroblogService.mentions(me(), null); }
	public List<Status> getMentions(Paging paging) throws WeiboException { return MicroblogService.mentions(me(), paging); }
	public List<Count> getCounts(String ids) throws WeiboException { me(); return MicroblogService.counts(ids); }
	public List<Status> search(String q) throws WeiboException { me(); return MicroblogService.search(q, 0); }
	public List<Status> searchMore(String q, int start) throws WeiboException { me(); return MicroblogService.search(q, start); }
	public List<User> searchUser(Query q) throws WeiboException { me(); return MicroblogService.searchUsers(q.query, 20); }
	public List<User> searchMoreUser(Query q, int count) throws WeiboException { me(); return MicroblogService.searchUsers(q.query, count); }
	public List<Suggestions> searchMetionFriendSuggestions(String q) throws WeiboException { return MicroblogService.suggest(me(), q); }

	// comments
	public Comment updateComment(String comment, String id, String cid) throws WeiboException { return MicroblogService.comment(me(), id, cid, dec(comment), false); }
	public Comment updateCommentWihtoutMetions(String comment, String id, String cid) throws WeiboException { return MicroblogService.comment(me(), id, cid, dec(comment), false); }
	public Comment reply(String sid, String cid, String comment) throws WeiboException { return MicroblogService.comment(me(), sid, cid, comment, true); }
	public List<Comment> getComments(String id) throws WeiboException { me(); return MicroblogService.commentsOn(id, null); }
	public List<Comment> getComments(String id, Paging paging) throws WeiboException { me(); return MicroblogService.commentsOn(id, paging); }
	public List<Comment> getCommentsTimeline() throws WeiboException { final Account me = me(); return MicroblogService.comments(null, c -> c.user.id == me.user.id || MicroblogService.toMe(me, c)); }
	public List<Comment> getCommentsByMe() throws WeiboException { final Account me = me(); return MicroblogService.comments(null, c -> c.user.id == me.user.id); }
	public List<Comment> getCommentsToMe() throws WeiboException { return getCommentsToMe(null); }
	public List<Comment> getCommentsToMe(Paging paging) throws WeiboException { final Account me = me(); return MicroblogService.comments(paging, c -> MicroblogService.toMe(me, c)); }

	// direct messages
	public DirectMessage sendDirectMessage(String id, String text) throws WeiboException { return MicroblogService.send(me(), id, text); }
	public List<DirectMessage> getDirectMessages() throws WeiboException { return MicroblogService.messages(me(), null, false); }
	public List<DirectMessage> getDirectMessages(Paging paging) throws WeiboException { return MicroblogService.messages(me(), paging, false); }
	public List<DirectMessage> getSentDirectMessages() throws WeiboException { return MicroblogService.messages(me(), null, true); }
	public List<DirectMessage> getSentDirectMessages(Paging paging) throws WeiboException { return MicroblogService.messages(me(), paging, true); }
	public DirectMessage destroyDirectMessage(int id) throws WeiboException { return MicroblogService.destroyMessage(me(), id); }

	public List<DirectMessage> destroyAllDirectMessage(String ids) throws WeiboException {
		List<DirectMessage> l = new java.util.ArrayList<DirectMessage>();
		for (String id : ids.split(","))
			if (id.trim().length() > 0)
				l.add(MicroblogService.destroyMessage(me(), MicroblogService.id(id)));
		return l;
	}

	// favourites
	public Status createFavorite(long id) throws WeiboException { return MicroblogService.favourite(me(), id, true); }
	public Status destroyFavorite(long id) throws WeiboException { return MicroblogService.favourite(me(), id, false); }
	public List<Status> getFavorites() throws WeiboException { return MicroblogService.favourites(me(), null, 1); }
	public List<Status> getFavorites(String id) throws WeiboException { return MicroblogService.favourites(me(), id, 1); }
	public List<Status> getFavorites(String id, int page) throws WeiboException { return MicroblogService.favourites(me(), id, page); }

	// friendships
	public User createFriendship(String id) throws WeiboException { return MicroblogService.follow(me(), id, true); }
	public User destroyFriendship(String id) throws WeiboException { return MicroblogService.follow(me(), id, false); }
	public boolean existsFriendship(String a, String b) throws WeiboException { me(); return MicroblogService.exists(a, b); }
	public IDs getFriendsIDs(int id) throws WeiboException { return MicroblogService.ids(me(), id, false); }
	public IDs getFollowersIDs(int id) throws WeiboException { return MicroblogService.ids(me(), id, true); }
	public UserWapper getFriendsStatuses(String id, long cursor) throws WeiboException { return MicroblogService.cursor(me(), id, cursor, false); }
	public UserWapper getFriendsStatusesTemp(String id, long cursor) throws WeiboException { return MicroblogService.cursor(me(), id, cursor, false); }
	public UserWapper getFollowsUserStatuses(String id, long cursor) throws WeiboException { return MicroblogService.cursor(me(), id, cursor, true); }

	public List<User> getFollowersStatuses(String cursor) throws WeiboException {
		long c;
		try {
			c = Long.parseLong(cursor);
		} catch (NumberFormatException e) {
			c = -1;
		}
		return MicroblogService.cursor(me(), null, c, true).getUsers();
	}

	// unread counts, lists, location
	public Count getUnread() throws WeiboException { return MicroblogService.unread(me()); }
	public boolean resetUnreadInfo(int type) throws WeiboException { return MicroblogService.resetUnread(me(), type); }
	public List<GroupInfoItem> getAllGroups(String screenName) throws WeiboException { me(); return MicroblogService.groups(screenName); }
	public String getLocation(String ip) throws WeiboException { return MicroblogService.location(ip); }
}
