/*
 * Caches the client's lists of users, statuses, comments, direct messages and accounts in
 * app-private files using Java object serialization. Each Create method overwrites its file with
 * the whole list, and the matching Restore reads it back, returning an empty list when the file is
 * missing, empty or unreadable. Most file names start with the account id taken from
 * WeiboOnlineManager.id at construction, which keeps the caches of different accounts apart; the
 * account list file has no prefix. Recent mentions are the exception to plain overwriting: saving
 * first restores the stored list and merges the new users into it.
 */
package com.vellefen.weibo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import weibo4j.Comment;
import weibo4j.DirectMessage;
import weibo4j.Status;
import weibo4j.User;

/**
 * 微博序列化管理器，可将微博各种信息序列化到文件中或从文件中恢复信息
 */
public class WeiboSerializationManeger {
	/**
	 * File-name suffixes appended to the account id; each cached list has its own file.
	 */
	public static final String NEW_WEIBO_FOCUS_FILENAME = ".newweibofocus.ser";//最近关注
	public static final String NEW_WEIBO_RECENT_MENTIONS_FILENAME = ".newweiborecentmentions.ser";//最近@
	public static final String FRIENDS_STATUS_FILENAME = ".friendstatus.ser";//好友微博
	public static final String MINE_WEIBO_STATUS_FILENAME = ".usertimeline.ser";//我的微博
	public static final String METIONS_STATUS_FILENAME = ".metionstatus.ser";//微博提到我
	public static final String COMENT_TO_ME_FILENAME = ".commenttome.ser";//评论我的
	public static final String DIRECT_MESSAGE_FILENAME = ".directmassage.ser";//收件箱
	/**
	 * Holds the same value as DIRECT_MESSAGE_FILENAME, so inbox and detail saves read and write
	 * one file and each overwrites the other.
	 */
	public static final String DETAIL_DIRECT_MESSAGE_FILENAME = ".directmassage.ser";//详细私信
	/**
	 * Used without the id prefix, so all accounts share a single account list file.
	 */
	public static final String ACCOUNT_FILENAME = ".account.ser";
	private Context context;
	private String id;
	public WeiboSerializationManeger(Context context) {
		super();
		this.context = context;
		// Read once here; if WeiboOnlineManager.id changes later, this instance keeps using the
		// old prefix until a new one is built.
		this.id = WeiboOnlineManager.id;
	}

	/**
	 * 序列化最近关注用户
	 * @param list 要写入的List
	 */
	public void serFocusCreate(List<User> list) {
		FileOutputStream fo;
				try {
					// MODE_PRIVATE replaces any earlier contents, so the file holds only the
					// latest list written.
					fo = context.openFileOutput(id+NEW_WEIBO_FOCUS_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					// writeObject needs every element to be Serializable; a
					// NotSerializableException is an IOException and lands in the catch below.
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化最近关注用户
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<User> serFocusRestore() {
		List<User> list = new ArrayList<User>();
		FileInputStream fi = null;
		try {
			// A missing file throws FileNotFoundException, which is caught below, so the empty
			// list created above is returned.
			fi = context.openFileInput(id + NEW_WEIBO_FOCUS_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			// readObject runs only when bytes remain after the stream header; otherwise the empty
			// list is kept.
			if (fi.available() > 0)
				list = (List<User>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes again in case an exception skipped the closes above; closing an already
			// closed FileInputStream does nothing.
			closeQuietly(fi);
		}
		return list;
	}
	/**
	 * 序列化最近点击的@空间
	 * @param list
	 */
	public void serRecentMentionsCreate(List<User> list) {
		try {
			
						// Starts from the stored list, so the new users are merged into it rather
						// than replacing it.
						List<User> userLstTemp = serRecentMentionsRestore();
						
						//去重
						for( User userTemp : list){
							// Each user in list ends up first: a new one is inserted and a known
							// one is moved, with User.equals deciding what counts as a duplicate.
							// Example: stored [A, B] plus list [B, C] gives [B, A], then [C, B,
							// A], so the last user in list comes first.
							if(!userLstTemp.contains(userTemp))
							{
								userLstTemp.add(0,userTemp);
							}
							else
							{
								userLstTemp.remove(userTemp);
								userLstTemp.add(0,userTemp);
							}
						}
						
						// Written after the merge, so the file holds the full list without
						// duplicates.
						FileOutputStream fo = context.openFileOutput(id+NEW_WEIBO_RECENT_MENTIONS_FILENAME, Context.MODE_PRIVATE);
						ObjectOutputStream so = new ObjectOutputStream(fo);
						so.writeObject(userLstTemp);
						so.close();
						fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * 反序列化最近点击的@空间
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<User> serRecentMentionsRestore() {
		// Feeds serRecentMentionsCreate, so a failed read here makes the next save start from an
		// empty list and drop the old entries.
		List<User> list = new ArrayList<User>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+NEW_WEIBO_RECENT_MENTIONS_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0){
				list = (List<User>) is.readObject();
			}	
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	/**
	 * 序列化好友微博
	 * @param list
	 */
	public void serFriendsStatusCreate(List<Status> list) {
		FileOutputStream fo;
				try {
					// The single-timeline file; the groupid overload below keeps a separate file
					// for each group.
					fo = context.openFileOutput(id+FRIENDS_STATUS_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化好友微博
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<Status> serFriendsStatusRestore() {
		List<Status> list = new ArrayList<Status>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+FRIENDS_STATUS_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<Status>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	public void serFriendsStatusCreate(List<Status> list, long groupid) {
		FileOutputStream fo;
				try {
					// Group caches are named id + "." + groupid + ".ser", so group 7 gives the id
					// followed by .7.ser, which differs from the fixed suffixes above.
					fo = context.openFileOutput(id+"."+groupid+".ser", Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化好友微博
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<Status> serFriendsStatusRestore(long groupid) {
		List<Status> list = new ArrayList<Status>();
		FileInputStream fi = null;
		try {
			// Must build the same name as the groupid save; a group that was never saved yields an
			// empty list.
			fi = context.openFileInput(id+"."+groupid+".ser");
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<Status>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	
	/**
	 * 序列化微博提到我
	 * @param list
	 */
	public void serMetionsStatusCreate(List<Status> list) {
		FileOutputStream fo;
				try {
					// Mention statuses go to their own file, separate from the recent-mentions
					// user list.
					fo = context.openFileOutput(id+METIONS_STATUS_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化微博提到我
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<Status> serMetionsStatusRestore() {
		List<Status> list = new ArrayList<Status>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+METIONS_STATUS_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<Status>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	/**
	 * 序列化评论我的
	 * @param list
	 */
	public void serCommentToMeCreate(List<Comment> list) {
		FileOutputStream fo;
				try {
					// Comment lists replace the whole file, like the other saves; nothing is
					// appended.
					fo = context.openFileOutput(id+COMENT_TO_ME_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化评论我的
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<Comment> serCommentToMeRestore() {
		List<Comment> list = new ArrayList<Comment>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+COMENT_TO_ME_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<Comment>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	/**
	 * 序列化私信收件箱
	 * @param list
	 */
	public void serDirectMessageCreate(List<DirectMessage> list) {
		FileOutputStream fo;
				try {
					// Shares its file with serDetailDirectMessageCreate, because both constants
					// hold the same name.
					fo = context.openFileOutput(id+DIRECT_MESSAGE_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化私信收件箱
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<DirectMessage> serDirectMessageRestore() {
		List<DirectMessage> list = new ArrayList<DirectMessage>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+DIRECT_MESSAGE_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<DirectMessage>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	/**
	 * 序列化私信详细
	 * @param list
	 */
	public void serDetailDirectMessageCreate(List<DirectMessage> list) {
		FileOutputStream fo;
				try {
					fo = context.openFileOutput(id+DETAIL_DIRECT_MESSAGE_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化私信详细
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<DirectMessage> serDetailDirectMessageRestore() {
		List<DirectMessage> list = new ArrayList<DirectMessage>();
		FileInputStream fi = null;
		try {
			// Reads whichever direct-message list was saved last, inbox or detail, since both use
			// one file.
			fi = context.openFileInput(id+DETAIL_DIRECT_MESSAGE_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<DirectMessage>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}

	
	public void serAccountCreate(List<WeiboAccountManager> list) {
		FileOutputStream fo;
				try {
					// No id prefix here, so this list covers all accounts and is unaffected by
					// switching between them.
					fo = context.openFileOutput(ACCOUNT_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化微博帐号
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<WeiboAccountManager> serAccountRestore() {
		List<WeiboAccountManager> list = new ArrayList<WeiboAccountManager>();
		FileInputStream fi = null;
		try {
			// The name does not depend on id, so this read finds the same file whatever account id
			// the instance holds.
			fi = context.openFileInput(ACCOUNT_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<WeiboAccountManager>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	
	/**
	 * 序列化我的微博
	 * @param list
	 */
	public void serUserTimeLineCreate(List<Status> list) {
		FileOutputStream fo;
				try {
					// The account's own timeline, read back by serUserTimeLineRestore from the
					// same id-prefixed name.
					fo = context.openFileOutput(id+MINE_WEIBO_STATUS_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream so = new ObjectOutputStream(fo);
					so.writeObject(list);
					so.close();
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * 反序列化我的微博
	 * @return 返回反序列化对象
	 */
	@SuppressWarnings("unchecked")
	public List<Status> serUserTimeLineRestore() {
		List<Status> list = new ArrayList<Status>();
		FileInputStream fi = null;
		try {
			fi = context.openFileInput(id+MINE_WEIBO_STATUS_FILENAME);
			ObjectInputStream is = new ObjectInputStream(fi);
			if (fi.available() > 0)
				list = (List<Status>) is.readObject();
			is.close();
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fi);
		}
		return list;
	}
	
	/**
	 * The null check covers a failed openFileInput; close errors are ignored because the data has
	 * already been read or given up on.
	 */
	private static void closeQuietly(FileInputStream fi) {
		if (fi == null)
			return;
		try {
			fi.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 检测帐号缓存文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean accountFileCacheIsExist(String fileName){
		// Checks the exact name given, without the id prefix, which suits ACCOUNT_FILENAME; only
		// whether openFileInput succeeds decides the result.
		FileInputStream in = null;
		boolean isExit = false;
		try {
			in = context.openFileInput(fileName);
			isExit=true;
		} catch (FileNotFoundException e) {
			
		}
		// Runs in both cases; after a failed open, in is null and the resulting exception is
		// absorbed by the empty catch.
		try{
			in.close();
		}catch (Exception e) {
	}
		return isExit;
	}
	/**
	 * 检测缓存文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean fileCacheIsExist(String fileName){
		// Prefixes the id, so callers pass a suffix constant such as FRIENDS_STATUS_FILENAME,
		// unlike accountFileCacheIsExist and deleteFileCache, which take full names.
		FileInputStream in = null;
		boolean isExit = false;
		try {
			in = context.openFileInput(id+fileName);
			isExit=true;
		} catch (FileNotFoundException e) {
		}
		try{
			in.close();
		}catch (Exception e) {
	}
		return isExit;
	}
	
	/**
	 * 删除缓存文件
	 * @param fileName
	 * @return
	 */
	public boolean deleteFileCache(String fileName){
		try {
			// The boolean result of deleteFile is ignored, so true comes back even when no such
			// file existed; callers pass the full name, including any id prefix.
			context.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
