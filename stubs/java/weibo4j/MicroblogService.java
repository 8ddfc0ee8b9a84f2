// Stands in for the microblogging service the app talks to. It runs in the app's own JVM: accounts,
// statuses with pictures, comments, direct messages, favourites, friendships and unread counts
// live here for the life of the process (reset() forgets them), and pictures and avatars are
// served by a loopback HTTP server on 127.0.0.1 (ephemeral port, started on first use). An
// account's lists (groups) are read from stubs/data/lists.json (system property weibo4j.lists
// names another file): {"screenName": [{"id": 1, "name": "...", "members": ["screenName", ...]}]}.
package weibo4j;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import weibo4j.http.AccessToken;
import weibo4j.http.Response;

public class MicroblogService {
	static final int COMMENTS = 1, MENTIONS = 2, DMS = 3, FOLLOWERS = 4; // resetUnreadInfo types
	private static final int PAGE = 20;
	private static final String SOURCE = "Vellefen";

	static class Account {
		User user;
		String login, password, token, secret;
		final long[] unread = new long[5];
	}

	private static final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private static final List<Status> statuses = new ArrayList<Status>(); // oldest first, as all lists here
	private static final List<Comment> comments = new ArrayList<Comment>();
	private static final List<DirectMessage> messages = new ArrayList<DirectMessage>();
	private static final List<long[]> follows = new ArrayList<long[]>(); // {follower, followee}
	private static final List<long[]> favourites = new ArrayList<long[]>(); // {user, status}
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static long seq = 10000, clock;
	private static String base;

	/** Forgets every account and all they made; the picture server keeps running. */
	public static synchronized void reset() {
		accounts.clear();
		statuses.clear();
		comments.clear();
		messages.clear();
		follows.clear();
		favourites.clear();
		files.clear();
	}

	// ---- accounts

	static synchronized AccessToken signIn(String login, String password) throws WeiboException {
		if (login == null || password == null || login.trim().length() == 0 || password.length() == 0)
			throw new WeiboException("40302:Error: account and password are required");
		Account a = null;
		for (Account x : accounts.values())
			if (x.login.equals(login))
				a = x;
		// A login not seen before registers a new account here, with whatever password is given. A
		// real service rejects an unknown account rather than creating one. Only a second sign-in
		// with a different password fails.
		if (a == null) {
			a = new Account();
			a.login = login;
			a.password = password;
			a.token = UUID.randomUUID().toString().replace("-", "");
			a.secret = UUID.randomUUID().toString().replace("-", "");
			User u = a.user = new User();
			u.id = ++seq;
			u.createdAt = now();
			String name = login.indexOf('@') > 0 ? login.substring(0, login.indexOf('@')) : login;
			u.name = name;
			for (int i = 2; byName(u.name) != null; i++)
				u.name = name + i;
			u.profileImageURL = avatarUrl(store(avatar(u.id)));
			accounts.put(u.id, a);
		} else if (!a.password.equals(password)) {
			throw new WeiboException("40302:Error: auth faild!");
		}
		return new AccessToken(a.token, a.secret);
	}

	static synchronized Account auth(String token, String secret) throws WeiboException {
		for (Account a : accounts.values())
			if (a.token.equals(token) && a.secret.equals(secret))
				return a;
		throw new WeiboException("40113:Error: token is invalid");
	}

	static synchronized User user(Account me, String idOrName) throws WeiboException {
		return out(who(me, idOrName).user);
	}

	static synchronized User updateProfile(Account me, String name, String url, String location,
			String description) throws WeiboException {
		if (name != null && (name.trim().length() == 0 || byName(name) != null && byName(name) != me))
			throw new WeiboException("40016:Error: name is empty or taken");
		URL u = me.user.url;
		try {
			if (url != null)
				u = url.length() == 0 ? null : new URL(url);
		} catch (MalformedURLException e) {
			throw new WeiboException("40018:Error: url is invalid", e);
		}
		me.user.url = u;
		if (name != null)
			me.user.name = name;
		if (location != null)
			me.user.location = location;
		if (description != null)
			me.user.description = description;
		return out(me.user);
	}

	static synchronized User updateAvatar(Account me, File image) throws WeiboException {
		me.user.profileImageURL = avatarUrl(store(read(image)));
		return out(me.user);
	}

	// ---- statuses

	static synchronized Status post(Account me, String text, byte[] picture, String repostOf) throws WeiboException {
		Status target = repostOf == null ? null : status(id(repostOf));
		if (text == null)
			text = "";
		if (text.trim().length() == 0 && picture == null && target == null)
			throw new WeiboException("40013:Error: text is empty");
		Status s = new Status();
		s.id = ++seq;
		s.createdAt = now();
		s.text = text;
		s.source = SOURCE;
		s.user = me.user;
		if (target != null) {
			s.parent = target.id;
			s.retweeted_status = target.retweeted_status != null ? target.retweeted_status : target;
		}
		if (picture != null) {
			String key = store(picture);
			s.thumbnail_pic = base() + "/thumbnail/" + key + ext(picture);
			s.bmiddle_pic = base() + "/bmiddle/" + key + ext(picture);
			s.original_pic = base() + "/large/" + key + ext(picture);
		}
		statuses.add(s);
		for (Account a : accounts.values())
			if (a != me && mentions(text, a.user))
				a.unread[MENTIONS]++;
		return out(s);
	}

	static synchronized Status destroy(Account me, long id) throws WeiboException {
		final Status s = status(id);
		if (s.user.id != me.user.id)
			throw new WeiboException("20102:Error: not your own status");
		statuses.remove(s);
		comments.removeIf(c -> c.status.id == s.id);
		favourites.removeIf(f -> f[1] == s.id);
		return out(s);
	}

	static synchronized List<Status> timeline(Paging p, Predicate<Status> which) {
		return out(page(newest(statuses, which), p));
	}

	static synchronized List<Status> friendsTimeline(final Account me, Paging p) {
		return timeline(p, s -> s.user.id == me.user.id || follows(me.user.id, s.user.id));
	}

	static synchronized List<Status> userTimeline(Account me, String idOrName, Paging p) throws WeiboException {
		final long id = who(me, idOrName).user.id;
		return timeline(p, s -> s.user.id == id);
	}

	static synchronized List<Status> mentions(final Account me, Paging p) {
		return timeline(p, s -> s.user.id != me.user.id && mentions(s.text, me.user));
	}

	static synchronized List<Status> listTimeline(Account me, Paging p, long listId, String encodedName)
			throws WeiboException {
		final Set<String> members = new HashSet<String>();
		boolean found = false;
		try {
			org.json.JSONArray lists = lists(decode(encodedName));
			for (int i = 0; i < lists.length(); i++) {
				if (lists.getJSONObject(i).getLong("id") != listId)
					continue;
				found = true;
				org.json.JSONArray m = lists.getJSONObject(i).optJSONArray("members");
				for (int j = 0; m != null && j < m.length(); j++)
					members.add(m.getString(j));
			}
		} catch (org.json.JSONException e) {
			throw new WeiboException(e);
		}
		if (!found)
			throw new WeiboException("20301:Error: list does not exist");
		return timeline(p, s -> members.contains(s.user.name));
	}

	static synchronized List<Status> search(String encoded, int start) {
		final String q = decode(encoded).toLowerCase();
		return out(slice(newest(statuses, s -> s.text.toLowerCase().contains(q)), start, PAGE));
	}

	static synchronized List<Count> counts(String ids) {
		List<Count> l = new ArrayList<Count>();
		for (String part : ids.split(",")) {
			Count c = new Count();
			try {
				c.id = Long.parseLong(part.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			boolean exists = false;
			for (Status s : statuses) {
				exists |= s.id == c.id;
				if (s.parent == c.id || s.retweeted_status != null && s.retweeted_status.id == c.id)
					c.rt++;
			}
			for (Comment x : comments)
				if (x.status.id == c.id)
					c.comments++;
			if (exists)
				l.add(c);
		}
		return l;
	}

	// ---- comments

	static synchronized Comment comment(Account me, String statusId, String commentId, String text,
			boolean mention) throws WeiboException {
		Status s = status(id(statusId));
		Comment r = null;
		if (commentId != null) {
			long rid = id(commentId);
			for (Comment c : comments)
				if (c.id == rid)
					r = c;
			if (r == null)
				throw new WeiboException("20106:Error: comment does not exist");
		}
		if (text == null || text.trim().length() == 0)
			throw new WeiboException("40013:Error: text is empty");
		Comment c = new Comment();
		c.id = ++seq;
		c.createdAt = now();
		c.user = me.user;
		c.status = s;
		c.text = mention && r != null ? "回复@" + r.user.name + ":" + text : text;
		c.replyTo = r == null ? null : r.user;
		comments.add(c);
		if (s.user.id != me.user.id)
			accounts.get(s.user.id).unread[COMMENTS]++;
		if (r != null && r.user.id != me.user.id && r.user.id != s.user.id)
			accounts.get(r.user.id).unread[COMMENTS]++;
		return out(c);
	}

	static synchronized List<Comment> comments(Paging p, Predicate<Comment> which) {
		return out(page(newest(comments, which), p));
	}

	static synchronized List<Comment> commentsOn(String statusId, Paging p) throws WeiboException {
		final long id = status(id(statusId)).id;
		return comments(p, c -> c.status.id == id);
	}

	static boolean toMe(Account me, Comment c) {
		return c.user.id != me.user.id
				&& (c.status.user.id == me.user.id || c.replyTo != null && c.replyTo.id == me.user.id);
	}

	// ---- direct messages

	static synchronized DirectMessage send(Account me, String to, String text) throws WeiboException {
		Account r = find(to);
		if (r == me || text == null || text.trim().length() == 0)
			throw new WeiboException("40017:Error: empty message or recipient is yourself");
		DirectMessage d = new DirectMessage();
		d.id = ++seq;
		d.createdAt = now();
		d.text = text;
		d.sender = me.user;
		d.recipient = r.user;
		messages.add(d);
		r.unread[DMS]++;
		return out(d);
	}

	static synchronized List<DirectMessage> messages(final Account me, Paging p, final boolean sent) {
		return out(page(newest(messages, d -> (sent ? d.sender : d.recipient).id == me.user.id), p));
	}

	static synchronized DirectMessage destroyMessage(Account me, long id) throws WeiboException {
		for (DirectMessage d : messages)
			if (d.id == id && (d.sender.id == me.user.id || d.recipient.id == me.user.id)) {
				messages.remove(d);
				return out(d);
			}
		throw new WeiboException("40020:Error: direct message does not exist");
	}

	// ---- favourites

	static synchronized Status favourite(Account me, long id, boolean add) throws WeiboException {
		Status s = status(id);
		long[] f = null;
		for (long[] x : favourites)
			if (x[0] == me.user.id && x[1] == id)
				f = x;
		if (add && f == null)
			favourites.add(new long[] { me.user.id, id });
		else if (!add && f == null)
			throw new WeiboException("20705:Error: not favorited");
		else if (!add)
			favourites.remove(f);
		return out(s);
	}

	static synchronized List<Status> favourites(Account me, String userId, int page) throws WeiboException {
		long id = who(me, userId).user.id;
		List<Status> l = new ArrayList<Status>();
		for (int i = favourites.size() - 1; i >= 0; i--)
			if (favourites.get(i)[0] == id)
				l.add(status(favourites.get(i)[1]));
		return out(slice(l, (Math.max(page, 1) - 1) * PAGE, PAGE));
	}

	// ---- friendships

	static synchronized User follow(Account me, String target, boolean add) throws WeiboException {
		final Account t = find(target);
		final long mine = me.user.id;
		if (t == me)
			throw new WeiboException("40303:Error: can not follow yourself");
		if (add && !follows(mine, t.user.id)) {
			follows.add(new long[] { mine, t.user.id });
			t.unread[FOLLOWERS]++;
		} else if (!add && !follows.removeIf(f -> f[0] == mine && f[1] == t.user.id)) {
			throw new WeiboException("40303:Error: not following");
		}
		return out(t.user);
	}

	static synchronized boolean exists(String a, String b) throws WeiboException {
		return follows(find(a).user.id, find(b).user.id);
	}

	static boolean follows(long a, long b) {
		for (long[] f : follows)
			if (f[0] == a && f[1] == b)
				return true;
		return false;
	}

	/** Users the given one follows (or its followers), the newest friendship first. */
	static synchronized List<User> people(Account me, String idOrName, boolean followers) throws WeiboException {
		long id = who(me, idOrName).user.id;
		List<User> l = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			long[] f = follows.get(i);
			if (f[followers ? 1 : 0] == id)
				l.add(accounts.get(f[followers ? 0 : 1]).user);
		}
		return l;
	}

	/** A page of people; the next cursor points at this page's last user (the app drops it, as with max_id). */
	static synchronized UserWapper cursor(Account me, String idOrName, long cursor, boolean followers)
			throws WeiboException {
		List<User> all = people(me, idOrName, followers);
		int from = cursor > 0 ? (int) cursor : 0;
		List<User> l = slice(all, from, PAGE);
		return new UserWapper(out(l), from + l.size() < all.size() ? from + l.size() - 1 : 0);
	}

	static synchronized IDs ids(Account me, int id, boolean followers) throws WeiboException {
		List<User> l = people(me, String.valueOf(id), followers);
		long[] ids = new long[l.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = l.get(i).id;
		return new IDs(ids);
	}

	/** The first count users whose name holds q (the app asks for more and drops those it has). */
	static synchronized List<User> searchUsers(String q, int count) {
		List<User> l = new ArrayList<User>();
		for (Account a : accounts.values())
			if (q != null && a.user.name.toLowerCase().contains(q.toLowerCase()))
				l.add(a.user);
		return out(slice(l, 0, count));
	}

	static synchronized List<Suggestions> suggest(Account me, String encoded) throws WeiboException {
		String q = decode(encoded).toLowerCase();
		List<Suggestions> l = new ArrayList<Suggestions>();
		for (User u : people(me, null, false))
			if (u.name.toLowerCase().contains(q) && l.size() < 10)
				l.add(new Suggestions(u.id, u.name));
		return l;
	}

	// ---- unread counts, lists, location

	static synchronized Count unread(Account me) {
		Count c = new Count();
		c.id = me.user.id;
		c.comments = me.unread[COMMENTS];
		c.mentions = me.unread[MENTIONS];
		c.dm = me.unread[DMS];
		c.followers = me.unread[FOLLOWERS];
		return c;
	}

	static synchronized boolean resetUnread(Account me, int type) throws WeiboException {
		if (type < COMMENTS || type > FOLLOWERS)
			throw new WeiboException("10008:Error: unknown unread type " + type);
		me.unread[type] = 0;
		return true;
	}

	static List<GroupInfoItem> groups(String encodedName) throws WeiboException {
		try {
			org.json.JSONArray lists = lists(decode(encodedName)), a = new org.json.JSONArray();
			for (int i = 0; i < lists.length(); i++)
				a.put(new org.json.JSONObject().put("id", lists.getJSONObject(i).getLong("id"))
						.put("name", lists.getJSONObject(i).getString("name")));
			return GroupItem.constructGroups(new Response(new org.json.JSONObject().put("lists", a).toString()));
		} catch (org.json.JSONException e) {
			throw new WeiboException(e);
		}
	}

	private static org.json.JSONArray lists(String screenName) throws WeiboException {
		File f = new File(System.getProperty("weibo4j.lists", "stubs/data/lists.json"));
		try {
			org.json.JSONArray a = !f.exists() ? null
					: new org.json.JSONObject(new String(read(f), StandardCharsets.UTF_8)).optJSONArray(screenName);
			return a == null ? new org.json.JSONArray() : a;
		} catch (org.json.JSONException e) {
			throw new WeiboException(e);
		}
	}

	static String location(String ip) throws WeiboException {
		try {
			if (ip == null || !ip.matches("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*"))
				throw new IOException("not an ip address");
			InetAddress a = InetAddress.getByName(ip); // a literal: no lookup
			return a.isLoopbackAddress() ? "本机" : a.isSiteLocalAddress() || a.isLinkLocalAddress() ? "局域网" : "未知";
		} catch (IOException e) {
			throw new WeiboException("10017:Error: invalid ip " + ip, e);
		}
	}

	// ---- helpers

	private static Date now() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return new Date(clock);
	}

	private static Account byName(String name) {
		for (Account a : accounts.values())
			if (a.user.name.equals(name))
				return a;
		return null;
	}

	static Account find(String idOrName) throws WeiboException {
		Account a = null;
		try {
			a = accounts.get(Long.parseLong(idOrName.trim()));
		} catch (RuntimeException e) {
		}
		if (a == null && idOrName != null)
			a = byName(idOrName);
		if (a == null)
			throw new WeiboException("20003:Error: user does not exist");
		return a;
	}

	private static Account who(Account me, String idOrName) throws WeiboException {
		return idOrName == null ? me : find(idOrName);
	}

	private static Status status(long id) throws WeiboException {
		for (Status s : statuses)
			if (s.id == id)
				return s;
		throw new WeiboException("40031:Error: target weibo does not exist!");
	}

	static long id(String s) throws WeiboException {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			throw new WeiboException("10008:Error: bad id " + s);
		}
	}

	private static boolean mentions(String text, User u) {
		return Pattern.compile("@" + Pattern.quote(u.name) + "(?![\\w\\u4e00-\\u9fa5-])").matcher(text).find();
	}

	static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static <T> List<T> newest(List<T> all, Predicate<? super T> which) {
		List<T> l = new ArrayList<T>();
		for (int i = all.size() - 1; i >= 0; i--)
			if (which.test(all.get(i)))
				l.add(all.get(i));
		return l;
	}

	private static <T> List<T> slice(List<T> l, int from, int count) {
		from = Math.max(0, Math.min(from, l.size()));
		return new ArrayList<T>(l.subList(from, Math.min(from + count, l.size())));
	}

	/** count (20 when unset) items of page p (from 1) among those newer than since_id and not newer than max_id. */
	private static <T extends WeiboResponse> List<T> page(List<T> newestFirst, Paging p) {
		if (p == null)
			p = new Paging();
		int count = p.count > 0 ? p.count : PAGE;
		List<T> l = new ArrayList<T>();
		for (T t : newestFirst)
			if ((p.sinceId <= 0 || t.id > p.sinceId) && (p.maxId <= 0 || t.id <= p.maxId))
				l.add(t);
		return slice(l, (Math.max(p.page, 1) - 1) * count, count);
	}

	/** A detached copy of what the service hands out, with the users' current counts filled in. */
	@SuppressWarnings("unchecked")
	private static <T> T out(T o) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream w = new ObjectOutputStream(b);
			w.writeObject(o);
			w.close();
			T c = (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
			fill(c);
			return c;
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void fill(Object o) {
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				fill(e);
		} else if (o instanceof User) {
			User u = (User) o;
			int followers = 0, friends = 0, favs = 0, posts = 0;
			for (long[] f : follows) {
				followers += f[1] == u.id ? 1 : 0;
				friends += f[0] == u.id ? 1 : 0;
			}
			for (long[] f : favourites)
				favs += f[0] == u.id ? 1 : 0;
			for (Status s : statuses)
				posts += s.user.id == u.id ? 1 : 0;
			u.followersCount = followers;
			u.friendsCount = friends;
			u.favouritesCount = favs;
			u.statusesCount = posts;
		} else if (o instanceof Status) {
			fill(((Status) o).user);
			fill(((Status) o).retweeted_status);
		} else if (o instanceof Comment) {
			fill(((Comment) o).user);
			fill(((Comment) o).status);
		} else if (o instanceof DirectMessage) {
			fill(((DirectMessage) o).sender);
			fill(((DirectMessage) o).recipient);
		}
	}

	// ---- pictures: kept by key, served at <base>/<any folder>/<key>.<ext>

	static byte[] read(File f) throws WeiboException {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			if (b.length == 0)
				throw new IOException("empty file " + f);
			return b;
		} catch (IOException | RuntimeException e) {
			throw new WeiboException("40045:Error: can not read picture", e);
		}
	}

	/** Keys are letters only, so the app's "50" -> "180" rewrite of avatar URLs can't touch them. */
	private static String store(byte[] picture) {
		StringBuilder key = new StringBuilder();
		for (char c : String.valueOf(++seq).toCharArray())
			key.append((char) ('a' + c - '0'));
		files.put(key.toString(), picture);
		return key.toString();
	}

	private static URL avatarUrl(String key) {
		try {
			return new URL(base() + "/avatar/50/" + key + ext(files.get(key)));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "png";
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "gif";
		return "jpeg";
	}

	private static String ext(byte[] b) {
		return type(b).equals("jpeg") ? ".jpg" : "." + type(b);
	}

	private static byte[] avatar(long seed) {
		BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb = (int) (seed * 0x9E3779B1L) & 0x7f7f7f | 0x404040;
		for (int y = 0; y < 50; y++)
			for (int x = 0; x < 50; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	private static String base() {
		if (base == null) {
			final HttpServer[] server = new HttpServer[1];
			Thread starter = new Thread(() -> {
				try {
					do { // the port must not hold "50" either
						if (server[0] != null)
							server[0].stop(0);
						server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
					} while (String.valueOf(server[0].getAddress().getPort()).contains("50"));
					server[0].createContext("/", MicroblogService::serve);
					server[0].start(); // started from a daemon thread, so its dispatcher is a daemon too
				} catch (IOException e) {
					server[0] = null;
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (server[0] == null)
				throw new IllegalStateException("picture server did not start");
			base = "http://127.0.0.1:" + server[0].getAddress().getPort();
		}
		return base;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath(), key = p.substring(p.lastIndexOf('/') + 1);
		byte[] b = files.get(key.indexOf('.') < 0 ? key : key.substring(0, key.indexOf('.')));
		if (b == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", "image/" + type(b));
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		}
		ex.close();
	}
}
