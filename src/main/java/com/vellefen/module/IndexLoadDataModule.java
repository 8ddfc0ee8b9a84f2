/*
 * Keeps the home timeline as one shared set of parallel collections: the status objects, a
 * favourite flag per row, the rendered body per row, and a map from row index to rendered retweet
 * text. FillData rebuilds them from locally stored statuses. Refresh fetches newer statuses and
 * puts them in front, then saves the list. LoadMore appends older pages, and RefreshAfterDelete
 * drops one row. The ids of the first and last rows are the cursors that Refresh and LoadMore pass
 * to the network, so LoadMore fetches nothing until FillData or Refresh has set them. The selected
 * group switches every load between the whole timeline and one group.
 */
package com.vellefen.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.vellefen.utils.EmotionUtil;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weibo4j.GroupInfoItem;
import weibo4j.Status;
import weibo4j.User;

public class IndexLoadDataModule {
	private static IndexLoadDataModule instance;
	/**
	 * Row i of mListOfData, mListOfFav and mListOfHtmlElement describes the same status, so every
	 * method that adds or removes rows changes all three together.
	 */
	public List<Status> mListOfData = new ArrayList<Status>();
	public List<Boolean> mListOfFav = new ArrayList<Boolean>();
	public List<Spanned> mListOfHtmlElement = new ArrayList<Spanned>();
	/**
	 * Keyed by row index, and only rows whose status carries a retweet get an entry.
	 */
	public HashMap<Integer, Spanned> mListOfHtmlElementRetweet = new HashMap<Integer, Spanned>();
	public List<GroupInfoItem> mListOfGroup = new ArrayList<GroupInfoItem>();
	/**
	 * Id of row 0, passed to the unread calls in Refresh. The next field holds the last row's id,
	 * which LoadMore passes to the paging calls.
	 */
	public long mItem_id_since;
	public long mItem_id_max;
	/**
	 * Static, and updated only while the whole timeline rather than a single group is shown.
	 */
	public static long mIdOfLatestStatus = 0;
	public int mCountOfRefreshData;
	public boolean mIsAllGroup = true;
	public int mSelectedGroupIndex = 0;
	public long mSelectedGroupId = 0;
	public boolean mIsGroupInfoLoaded = false;

	public enum LoadType {
		FILLDATA, REFRESH, LOADMORE, REFRESHAFTERLOAD, GROUPINFOLOAD
	};

	private IndexLoadDataModule() {

	}

	/**
	 * Turns an img src into a drawable resource id with Integer.parseInt, so a non-numeric src
	 * throws NumberFormatException. The bounds are set to the intrinsic size because a Drawable
	 * without bounds is drawn with no size.
	 */
	class MyImageGetter implements Html.ImageGetter {
		private Context context;

		public MyImageGetter(Context ct) {
			context = ct;
		}

		@Override
		public Drawable getDrawable(String source) {// 此处的source就是在HTML<img
													// src=bkcanna_01>标签的src后面的资源地址
			int id = Integer.parseInt(source);
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	}

	// 此处必须添加一个自定义图片来源类来实现ImageGetter接口并实现getDrawable方法,用该类的对象作为Html.fromHtml的第二参数
	// 最后在TextView中只需要setText(Spanned)即可

	public static IndexLoadDataModule getInstance() {
		// Created on the first call, so every caller shares the same lists.
		if (null == instance) {
			instance = new IndexLoadDataModule();
		}
		return instance;
	}

	public void LoadGroupsInfo() {
		WeiboOnlineManager wm = WeiboOnlineManager.getInstance();
		mListOfGroup = wm.getAllGroups();
		// Index 0 becomes a pseudo group with id 0, so list positions match SelectGroup, where
		// index 0 means the whole timeline. If getAllGroups returns null, the list stays null and
		// the loaded flag is false.
		GroupInfoItem itemTemp = new GroupInfoItem("全部", 0);
		if (mListOfGroup != null) {
			mListOfGroup.add(0, itemTemp);
		}
		mIsGroupInfoLoaded = mListOfGroup != null;

	}

	public void SelectGroup(int groupIndex) {
		mSelectedGroupIndex = groupIndex;
		// Any other index reads its id from mListOfGroup, which LoadGroupsInfo must have filled
		// first. Choosing index 0 leaves the old group id in place, but mIsAllGroup stops it from
		// being used.
		if (groupIndex != 0) {
			mIsAllGroup = false;
			mSelectedGroupId = mListOfGroup.get(groupIndex).id;
		} else {
			mIsAllGroup = true;
		}
	}

	public boolean HasCacheFile(Context mContext) {
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(
				mContext);
		return weiboSM.fileCacheIsExist(".friendstatus.ser");
	}

	public void ClearListOfData() {
		mListOfData.clear();
	}

	public void FillData(Context mContext) {
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(mContext);
		if (mIsAllGroup) {// 全部
			mListOfData = weiboDOM.getFriendsStatus();
		} else {
			mListOfData = weiboDOM.getFriendsStatus(mSelectedGroupId);
		}
		// A negative stored count is treated as 0.
		if (WeiboDataObjectManager.indexDOMTiemSize > 0) {
			mCountOfRefreshData = WeiboDataObjectManager.indexDOMTiemSize;
		} else {
			mCountOfRefreshData = 0;
		}
		// When the stored list is null, mListOfData itself becomes null and the other collections
		// keep their old contents.
		if (mListOfData != null) {

			mListOfFav.clear();
			mListOfHtmlElement.clear();
			mListOfHtmlElementRetweet.clear();
			int sizeOfDataList = 0;
			sizeOfDataList = mListOfData.size();

			MyImageGetter imageGetter = new MyImageGetter(mContext);// 初始化html.fromhtml
																	// 需要使用
			for (int i = 0; i < sizeOfDataList; i++) {
				WeiboListItemDataChange dc = new WeiboListItemDataChange(
						mContext);
				Status statusTemp = mListOfData.get(i);
				String indexWeiboContentString = statusTemp.getText()
						.toString();
				indexWeiboContentString = dc
						.HomepageColor(indexWeiboContentString);
				indexWeiboContentString = EmotionUtil
						.getEmotionalHTML(dc
								.ReferenceMeColor(indexWeiboContentString));
				mListOfHtmlElement.add(Html.fromHtml(indexWeiboContentString,
						imageGetter, null));
				Status retweetStatusTemp = statusTemp.getRetweet_status();
				if (retweetStatusTemp != null) {
					User retweetUserTemp = retweetStatusTemp.getUser();
					String retweetHtml = "@" + retweetUserTemp.getScreenName()
							+ ":" + retweetStatusTemp.getText();
					retweetHtml = dc.HomepageColor(retweetHtml);

					retweetHtml = EmotionUtil.getEmotionalHTML(dc
							.ReferenceMeColor(retweetHtml));
					mListOfHtmlElementRetweet.put(i,
							Html.fromHtml(retweetHtml, imageGetter, null));

				}

				mListOfFav.add(false);
			}
			// The since id comes from the first row and the max id from the last row.
			if (sizeOfDataList > 0) {
				mItem_id_since = mListOfData.get(0).getId();
				mItem_id_max = mListOfData.get(sizeOfDataList - 1).getId();
				Log.v("Track2", "mItem_id_since" + mItem_id_since);
				Log.v("Track2", "mItem_id_max" + mItem_id_max);
				Log.v("Track2", "since + date"
						+ mListOfData.get(0).getCreatedAt());
				Log.v("Track2",
						"Max + date"
								+ mListOfData.get(sizeOfDataList - 1)
										.getCreatedAt());

				if (mIsAllGroup) {
					mIdOfLatestStatus = mItem_id_since;
				}

			}
		}
	}

	public void Refresh(Context mContext) {
		List<Status> listOfRefreshData = new ArrayList<Status>();
		List<Boolean> listOfRefreshFav = new ArrayList<Boolean>();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(mContext);
		// With a since id, only statuses after it are requested. While it is still 0, the plain
		// timeline is fetched.
		if (mIsAllGroup) {
			Log.v("Track2", "mItem_id_since" + mItem_id_since);
			if (mItem_id_since > 0) {
				listOfRefreshData = weiboOM
						.getFriendsTimelineUnread(mItem_id_since);
			} else {
				listOfRefreshData = weiboOM.getFriendsTimeline();
			}

			if (listOfRefreshData != null)
				Log.v("Track2", "listOfRefreshData.size()"
						+ listOfRefreshData.size());
		} else {
			if (mItem_id_since > 0) {
				listOfRefreshData = weiboOM.getFriendsTimelineUnread(
						mItem_id_since, mSelectedGroupId);
			} else {
				listOfRefreshData = weiboOM
						.getFriendsTimelineInGroup(mSelectedGroupId);
			}
		}

		// A null result leaves all state as it was.
		if (listOfRefreshData != null) {
			int sizeOfRefreshList = listOfRefreshData.size();
			int sizeOfDataList = 0;
			List<Spanned> listOfRefreshHtmlElement = new ArrayList<Spanned>();
			HashMap<Integer, Spanned> listOfRefreshHtmlElementReweet = new HashMap<Integer, Spanned>();
			if (mListOfData != null) {
				sizeOfDataList = mListOfData.size();
			}

			// The new statuses become the head of fresh lists that later replace the fields.
			if (sizeOfRefreshList > 0) {
				mItem_id_since = listOfRefreshData.get(0).getId();
				if (mIsAllGroup)
					mIdOfLatestStatus = listOfRefreshData.get(0).getId();
				mCountOfRefreshData = sizeOfRefreshList;
				MyImageGetter imageGetter = new MyImageGetter(mContext);// 初始化html.fromhtml
																		// 需要使用
				for (int i = 0; i < mCountOfRefreshData; i++) {
					listOfRefreshFav.add(false);
					WeiboListItemDataChange dc = new WeiboListItemDataChange(
							mContext);
					Status statusTemp = listOfRefreshData.get(i);
					String indexWeiboContentString = statusTemp.getText()
							.toString();
					indexWeiboContentString = dc
							.HomepageColor(indexWeiboContentString);
					indexWeiboContentString = EmotionUtil
							.getEmotionalHTML(dc
									.ReferenceMeColor(indexWeiboContentString));
					listOfRefreshHtmlElement.add(Html.fromHtml(
							indexWeiboContentString, imageGetter, null));
					Status retweetStatusTemp = statusTemp.getRetweet_status();
					if (retweetStatusTemp != null) {
						User retweetUserTemp = retweetStatusTemp.getUser();
						String retweetHtml = "@"
								+ retweetUserTemp.getScreenName() + ":"
								+ retweetStatusTemp.getText();
						retweetHtml = dc.HomepageColor(retweetHtml);

						retweetHtml = EmotionUtil.getEmotionalHTML(dc
								.ReferenceMeColor(retweetHtml));
						listOfRefreshHtmlElementReweet.put(i, Html.fromHtml(
								retweetHtml, imageGetter, null));

					}

				}
				// Old rows are appended until the list reaches 25. For example, with 10 new rows
				// and 40 old ones, old rows 0 to 14 are copied, and old row 3's retweet moves from
				// key 3 to key 13. When 25 or more new rows arrive, no old rows are kept. An old
				// row with no retweet is copied as a null value, which reads the same as a missing
				// key.
				if (mCountOfRefreshData <= 25 && mListOfData != null) {
					int size = 25 - sizeOfRefreshList;
					for (int y = 0; y < size && y < sizeOfDataList; y++) {
						listOfRefreshData.add(mListOfData.get(y));
						listOfRefreshFav.add(mListOfFav.get(y));
						listOfRefreshHtmlElement.add(mListOfHtmlElement.get(y));
						listOfRefreshHtmlElementReweet.put(sizeOfRefreshList
								+ y, mListOfHtmlElementRetweet.get(y));

					}
				}
				// The old collections are cleared and then replaced by the new ones. The result is
				// saved, together with the group id when a group is selected.
				if (mListOfData != null)
					mListOfData.clear();
				mListOfFav.clear();
				mListOfHtmlElement.clear();
				mListOfHtmlElementRetweet.clear();
				mListOfData = listOfRefreshData;
				mListOfFav = listOfRefreshFav;
				mListOfHtmlElement = listOfRefreshHtmlElement;
				mListOfHtmlElementRetweet = listOfRefreshHtmlElementReweet;

				if (mIsAllGroup) {
					wbSM.serFriendsStatusCreate(listOfRefreshData);
				} else {
					wbSM.serFriendsStatusCreate(listOfRefreshData,
							mSelectedGroupId);
				}
			} else {

				// When nothing new arrives, the list is cut back to its first 25 rows before
				// saving. For example, with 40 rows, rows 25 to 39 and their retweet keys are
				// removed.
				mCountOfRefreshData = 0;
				if (sizeOfDataList > 25) {
					mListOfData.subList(25, sizeOfDataList).clear();
					mListOfFav.subList(25, mListOfFav.size()).clear();
					mListOfHtmlElement.subList(25, mListOfHtmlElement.size()).clear();
					for (int k = 25; k < sizeOfDataList; k++)
						mListOfHtmlElementRetweet.remove(k);
				}
				if (mIsAllGroup) {
					wbSM.serFriendsStatusCreate(mListOfData);
				} else {
					wbSM.serFriendsStatusCreate(mListOfData, mSelectedGroupId);
				}

			}
			// The max id is always re-read from whatever row is now last.
			if (mListOfData != null && mListOfData.size() > 0) {
				mItem_id_max = mListOfData.get(mListOfData.size() - 1).getId();
			}
		}
	}

	public void LoadMore(Context mContext) {
		List<Status> moreList = new ArrayList<Status>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		if (mIsAllGroup) {
			// While the max id is 0, nothing is fetched, moreList stays empty and the method does
			// nothing.
			if (mItem_id_max > 0) {
				moreList = weiboOM.getFriendsTimeline(mItem_id_max);
			}
		} else {
			if (mItem_id_max > 0) {
				moreList = weiboOM.getFriendsTimelineInGroup(mItem_id_max,
						mSelectedGroupId);
			}
		}
		if (moreList != null && moreList.size() > 0) {
			int sizeOfMoreList = moreList.size();
			MyImageGetter imageGetter = new MyImageGetter(mContext);// 初始化html.fromhtml
																	// 需要使用
			int sizeOfDataList = mListOfData.size();
			// the first item repeats the current last status, so it is skipped
			for (int i = 1; i < sizeOfMoreList; i++) {
				Status statusTemp = moreList.get(i);
				mListOfData.add(statusTemp);

				mListOfFav.add(false);

				WeiboListItemDataChange dc = new WeiboListItemDataChange(
						mContext);
				String indexWeiboContentString = statusTemp.getText()
						.toString();
				indexWeiboContentString = dc
						.HomepageColor(indexWeiboContentString);
				indexWeiboContentString = EmotionUtil
						.getEmotionalHTML(dc
								.ReferenceMeColor(indexWeiboContentString));
				mListOfHtmlElement.add(Html.fromHtml(indexWeiboContentString,
						imageGetter, null));
				Status retweetStatusTemp = statusTemp.getRetweet_status();
				if (retweetStatusTemp != null) {
					User retweetUserTemp = retweetStatusTemp.getUser();
					String retweetHtml = "@" + retweetUserTemp.getScreenName()
							+ ":" + retweetStatusTemp.getText();
					retweetHtml = dc.HomepageColor(retweetHtml);

					retweetHtml = EmotionUtil.getEmotionalHTML(dc
							.ReferenceMeColor(retweetHtml));
					// Because i starts at 1, fetched item i lands at row sizeOfDataList + i - 1.
					// For example, with 25 rows, item 1 becomes row 25.
					mListOfHtmlElementRetweet.put(sizeOfDataList + i - 1,
							Html.fromHtml(retweetHtml, imageGetter, null));

				}

			}
			// The next page starts from the last fetched id, which is why its duplicate first item
			// is skipped.
			mItem_id_max = moreList.get(sizeOfMoreList - 1).getId();

		}
	}

	/**
	 * The deleted id is read from WeiboDataObjectManager, where 0 means nothing was deleted. Only
	 * the first row with that id is removed from the three lists.
	 */
	public void RefreshAfterDelete(Context mContext) { // 如果刚刚删除了一层
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(mContext);
		if (weiboDOM.getIndexDelete() != 0) {
			int sizeOfDataList = mListOfData.size();

			for (int i = 0; i < sizeOfDataList; i++) {
				if (mListOfData.get(i).getId() == weiboDOM.getIndexDelete()) {
					mListOfData.remove(i);
					mListOfFav.remove(i);
					mListOfHtmlElement.remove(i);
					// Retweet entries after the removed row move down one key. For example, when
					// removing row 2 of 5, key 3 moves to 2 and key 4 to 3. Key 4 is then removed
					// because key 5 is absent.
					for (int j = i; j < sizeOfDataList; j++) {
						if (mListOfHtmlElementRetweet.get(j + 1) != null) {
							mListOfHtmlElementRetweet.put(j,
									mListOfHtmlElementRetweet.get(j + 1));
						} else {
							mListOfHtmlElementRetweet.remove(j);
						}
					}
					break;
				}
			}
			if (mListOfData.size() > 0) {
				mItem_id_max = mListOfData.get(mListOfData.size() - 1).getId();
				mItem_id_since = mListOfData.get(0).getId();
			}
			// Resetting the stored id to 0 makes a second call do nothing.
			weiboDOM.setIndexDelete(0);
		}
	}
}
