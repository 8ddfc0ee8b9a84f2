/*
 * Shows one direct-message conversation between the logged-in account and one other user, and lets
 * the user send, refresh, load more, copy and delete messages in it. fillData finds the other
 * party by comparing the launching message's sender and recipient with WeiboOnlineManager.id, then
 * filters the cached message list down to that party into list, which the adapter renders with the
 * own account's avatar on the right and the other's on the left. Every network action goes through
 * jugeWetherNetwork, which stores an action code in refreshOrMoreFlag and starts an AsyncClass.
 * Its background step talks to the service and may rewrite the cache, and its UI-thread step swaps
 * or edits list and re-enables clicks. Two static flags link the pieces: flagSpannal stops a link
 * click from also opening the item menu, and unDirectMessageDialogAsyncClass makes late task
 * results be ignored once the screen is left.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener.UpdateType;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.view.DirectMessageLayout;
import com.vellefen.view.DirectMessageLayout.OnResizeListener;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.List;

import weibo4j.DirectMessage;
import weibo4j.User;

/**
 * doActivitySettingChange is left empty, so setting changes are picked up only when onResume
 * compares the stored font setting.
 */
public class MyWeiboDirectMessageDialog extends SettingBaseActivity {
	RelativeLayout headerRelativeLayout, footerRelativeLayout;
	private RelativeLayout topLayout, sendAndEditLayout;
	TextView headerTextView, footerTextView;
	private TextView dialogWithName;
	private ImageView backImage;
	private ProgressBar rpb, mpb;
	private EditText editText;
	private Button sendButton;
	/**
	 * Set to true by the back key and the back image just before finish(), and reset in onCreate;
	 * while true, onPostExecute returns without touching any view. Being static, it is shared by
	 * every instance of this screen.
	 */
	private static boolean unDirectMessageDialogAsyncClass = false;
	private ListView dilogList;
	/**
	 * Set to 1 by MyURLSpan.onClick; when an item click finds it at 1 the options dialog is
	 * skipped, and the click handler puts it back to 0 afterwards.
	 */
	private static int flagSpannal = 0;
	/**
	 * Action codes used here: 0 send, 1 refresh, 2 load more, 4 delete one, 5 delete all.
	 * deletePosition is the index into list of the item whose menu was last opened, -1 before any.
	 */
	private int refreshOrMoreFlag = 0, deletePosition = -1;
	/**
	 * Id of the last element of list; loadMore passes it to the service. Every step that replaces
	 * or extends list recomputes it.
	 */
	private long directmessage_detail_max_id = 0;
	/**
	 * unClickFlag is set while a request runs and makes item clicks do nothing;
	 * unClickHeaderOrFooter stops a second refresh or load-more from starting. Both go back to
	 * false in onPostExecute, or at once when there is no network.
	 */
	private boolean unClickFlag = false, unClickHeaderOrFooter = false;

	private DirectMessage directMessage;
	private List<DirectMessage> list;
	List<DirectMessage> tempList;
	/**
	 * Filled on the background thread and handed to list only in afterRefresh and afterLoadMore,
	 * which run in onPostExecute on the UI thread.
	 */
	private List<DirectMessage> afterRefreshList;
	private List<DirectMessage> afterLoadMoreList;

	/**
	 * dierctMessageID is the other party's id, worked out in fillData; fontChange is the font
	 * setting read in onCreate, compared in onResume.
	 */
	private int dierctMessageID = 0, fontChange = 0;
	/**
	 * Extra points added to the base text sizes in getView: 2 for font setting 2, 4 for setting 3,
	 * 0 for any other value.
	 */
	private static int fontChangeValue;

	private MyWeiboDialogListAdapter myWeiboDialogListAdapter;

	private DirectMessageLayout bottomLayout;
	/**
	 * MSG_RESIZE is the only message kind InputHandler handles; HIDDEN and SHOW travel in its
	 * arg1.
	 */
	private final static int MSG_RESIZE = 1;
	private final static int HIDDEN = 1;
	private final static int SHOW = 2;

	private InputHandler mHandler = new InputHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_weibo_directmessage_dialog);
		// Cleared here because a previous instance may have left the static flag true when it was
		// closed.
		unDirectMessageDialogAsyncClass = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The message the screen was opened for; fillData reads its sender and recipient to
			// pick the conversation partner.
			directMessage = (DirectMessage) bundle.get("DIRECTMESSAGE");
		}
		SharedPreferences settings = getSharedPreferences("weibo_sp_setting", Activity.MODE_PRIVATE);
		fontChange = settings.getInt("weibo_sp_setting_font", 1);
		SetFont();
		InitUI();
		// A shrinking layout height is taken as the input area being shown. For example oldh 800
		// and h 480 gives SHOW, which InputHandler turns into the focused input background; any
		// growth or equal height gives HIDDEN.
		bottomLayout.setOnResizeListener(new OnResizeListener() {

			@Override
			public void OnResize(final int w, final int h, final int oldw,
					final int oldh) {
				int change = HIDDEN;
				if (h < oldh) {
					change = SHOW;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		// The base class onCreate runs only after all views and listeners here are in place.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void doActivitySettingChange(UpdateType updateType) {
	}

	/**
	 * Reapplies the font if the stored setting differs from the one read in onCreate; setting the
	 * adapter again makes the list rebuild its rows with the new sizes. Then it hides the keyboard
	 * and reloads list from the cache.
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("weibo_sp_setting", Activity.MODE_PRIVATE);
		if (this.fontChange != settings.getInt("weibo_sp_setting_font", 1)) {
			SetFont();
			dilogList.setAdapter(myWeiboDialogListAdapter);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// fillData replaces list with a fresh list built from the cache, so the view shows exactly
		// what the cache holds for this partner.
		fillData();
		myWeiboDialogListAdapter.notifyDataSetChanged();

	}

	/**
	 * The back key marks the screen as left before finishing, so a task still running will not
	 * update it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unDirectMessageDialogAsyncClass = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the stored font setting to fontChangeValue; for example setting 3 makes the content
	 * text 4 points larger than FontConfig's base.
	 */
	private void SetFont() {
		SharedPreferences settings = getSharedPreferences("weibo_sp_setting", Activity.MODE_PRIVATE);
		int fontType = settings.getInt("weibo_sp_setting_font", 1);
		fontChangeValue = 0;
		if (fontType == 2) {
			fontChangeValue = 2;
		} else if (fontType == 3) {
			fontChangeValue = 4;
		}
	}

	/**
	 * Header and footer are added before setAdapter, the order ListView needs for them to show.
	 * fillData needs the views found above, since it sets their backgrounds, and the adapter is
	 * created only after list is filled.
	 */
	private void InitUI() {
		topLayout = (RelativeLayout) this
				.findViewById(R.id.directmessage_dilog_top_layout);
		bottomLayout = (DirectMessageLayout) this
				.findViewById(R.id.directmessage_dilog_layout);
		dilogList = (ListView) this.findViewById(R.id.direct_message_dialog_list);
		this.addFooter();
		backImage = (ImageView) this.findViewById(R.id.dialog_back);
		backImage.setOnClickListener(backClickEvent);
		dialogWithName = (TextView) this.findViewById(R.id.dialog_with_name);
		sendAndEditLayout = (RelativeLayout) this.findViewById(R.id.send_and_edit);
		editText = (EditText) this.findViewById(R.id.editmessage);
		sendButton = (Button) this.findViewById(R.id.sendmessage);
		sendAndEditLayout.setOnClickListener(editTextClickEvent);
		editText.setOnFocusChangeListener(editFocusChangeClickEvent);
		sendButton.setOnClickListener(sendClickEvent);
		this.fillData();
		this.myWeiboDialogListAdapter = new MyWeiboDialogListAdapter(this);
		dilogList.setAdapter(myWeiboDialogListAdapter);
	}

	private void fillData() {
		Theme theme = new Theme(MyWeiboDirectMessageDialog.this);
		
		topLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.mask_4));
		bottomLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_background));
		backImage.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.detail_button_back));
		sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_1);
		dialogWithName.setTextColor(theme.getColorFromIdentifier(R.string.Mask_Title_color));
		dialogWithName.setShadowLayer((float) 0.3, 0,  1, theme.getColorFromIdentifier(R.string.Mask_Title_shaow));

		String nameString = null;
		// WeiboOnlineManager.id is a string, so both ids are converted before comparing. If the
		// account received the message the partner is its sender, if it sent it the partner is its
		// recipient; if neither, nameString stays null and dierctMessageID keeps its previous
		// value.
		if (String.valueOf(directMessage.getRecipientId()).equals(WeiboOnlineManager.id)) {
			nameString = directMessage.getSenderScreenName();
			dierctMessageID = directMessage.getSenderId();
		} else if (String.valueOf(directMessage.getSenderId()).equals(WeiboOnlineManager.id)) {
			nameString = directMessage.getRecipientScreenName();
			dierctMessageID = directMessage.getRecipientId();
		}
		dialogWithName.setText(this.getString(R.string.he) + nameString + this.getString(R.string.duihua));

		// Both lists are replaced by new objects, so the adapter, which reads the list field on
		// every call, sees only the rebuilt one.
		tempList = new ArrayList<DirectMessage>();
		list = new ArrayList<DirectMessage>();
		list.clear();
		WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(MyWeiboDirectMessageDialog.this);
		// A message is kept when the partner is on either side. With partner 42, a message from 42
		// and one sent to 42 are kept, and one between two other users is dropped. A null cache
		// leaves list empty.
		tempList = weiboDOM.getDetailDirectMessageList();
		if (tempList != null) {
			for (int i = 0; i < tempList.size(); i++) {
				if (tempList.get(i).getSenderId() == this.dierctMessageID || tempList.get(i).getRecipientId() == this.dierctMessageID) {
					list.add(tempList.get(i));
				}
			}
			// The newest-to-oldest paging key is taken from the last kept message in cache order.
			if (list.size() > 0) {
				this.directmessage_detail_max_id = list.get(list.size() - 1).getId();
			}
		}
	}

	/**
	 * Inflates the same layout twice: first as the footer, which shows the more text and loads
	 * older messages, then as the header, which shows the refresh text and refreshes. Each has its
	 * own progress bar, mpb and rpb, which onPreExecute shows for codes 2 and 1.
	 */
	private void addFooter() {
		Theme theme = new Theme(MyWeiboDirectMessageDialog.this);
		View v;
		v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);
		footerRelativeLayout = (RelativeLayout) v.findViewById(R.id.header_or_footer);
		footerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		footerTextView = (TextView) v.findViewById(R.id.footertext);
		footerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
		footerTextView.setText(R.string.my_weibo_more);
		this.mpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
		this.mpb.setVisibility(View.GONE);
		v.setOnClickListener(onFooterClickEvent);
		dilogList.addFooterView(v);

		v = LayoutInflater.from(this).inflate(R.layout.index_list_footer, null);
		v.setOnClickListener(onHeaderClickEvent);
		headerRelativeLayout = (RelativeLayout) v.findViewById(R.id.header_or_footer);
		headerRelativeLayout.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		headerTextView = (TextView) v.findViewById(R.id.footertext);
		headerTextView.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
		headerTextView.setText(R.string.refresh);
		this.rpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
		this.rpb.setVisibility(View.INVISIBLE);
		dilogList.addHeaderView(v);

	}

	/**
	 * Runs on the background thread from doInBackground. It fetches the latest messages and, when
	 * any arrive, writes all of them to the cache and keeps only those with the partner in
	 * afterRefreshList. If the fetch returns none, afterRefreshList stays empty and afterRefresh
	 * will show an empty conversation.
	 */
	private void refresh() {
		List<DirectMessage> detailList = new ArrayList<DirectMessage>();
		afterRefreshList = new ArrayList<DirectMessage>();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(MyWeiboDirectMessageDialog.this);
		detailList = weiboOM.getDetailDirectMessages();
		unClickFlag = true;
		if (detailList.size() > 0) {
			weiboSM.serDetailDirectMessageCreate(detailList);
			this.afterRefreshList.clear();
			for (int i = 0; i < detailList.size(); i++) {
				if (detailList.get(i).getSenderId() == this.dierctMessageID || detailList.get(i).getRecipientId() == this.dierctMessageID) {
					this.afterRefreshList.add(detailList.get(i));
				}
			}
		}
		// list has not been replaced yet here; afterRefresh recomputes the id once it has.
		if (list.size() > 0) {
			this.directmessage_detail_max_id = list.get(list.size() - 1).getId();
		}
	}

	/**
	 * Runs on the UI thread in onPostExecute; the old list is emptied and the field is pointed at
	 * the refreshed list, so the next notifyDataSetChanged redraws from it.
	 */
	private void afterRefresh() {
		this.list.clear();
		this.list = afterRefreshList;
		if (list.size() > 0) {
			this.directmessage_detail_max_id = list.get(list.size() - 1).getId();
		}

	}

	/**
	 * Runs on the background thread. It asks for messages relative to directmessage_detail_max_id
	 * and keeps those with the partner, starting from index 1, so the first returned message is
	 * never added. For example, if five come back and the partner is in those at 0, 2 and 4,
	 * moreList gets 2 and 4. The result is not written to the cache.
	 */
	private void loadMore() {
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<DirectMessage> dList = new ArrayList<DirectMessage>();
		dList.clear();
		dList = weiboOM.getDetailDirectMessages(this.directmessage_detail_max_id);
		unClickFlag = true;
		List<DirectMessage> moreList = new ArrayList<DirectMessage>();
		for (int i = 1; i < dList.size(); i++) {
			if (dList.get(i).getSenderId() == this.dierctMessageID || dList.get(i).getRecipientId() == this.dierctMessageID) {
				moreList.add(dList.get(i));
			}
		}
		afterLoadMoreList = moreList;
	}

	/**
	 * Appends the loaded page after the current messages and moves the paging id to the new last
	 * one.
	 */
	private void afterLoadMore() {
		if (afterLoadMoreList != null) {
			list.addAll(afterLoadMoreList);
		}
		if (list.size() > 0) {
			this.directmessage_detail_max_id = list.get(list.size() - 1).getId();
		}
	}

	/**
	 * The action code must be stored before the task is built, because AsyncClass copies
	 * refreshOrMoreFlag into a final field when it is constructed. Without an available network no
	 * task starts, both click guards are released and a toast is shown.
	 */
	private void jugeWetherNetwork(int i) {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			refreshOrMoreFlag = i;
			AsyncClass async = new AsyncClass(this);
			async.execute();
		} else {
			unClickFlag = false;
			unClickHeaderOrFooter = false;
			centerInScreenToast(this.getString(R.string.connection_fail));
		}
	}

	/**
	 * Returns a bitmap if WeiboCacheImage already has one, otherwise the value from loadBitmap.
	 * The callback looks the ImageView up by its tag, which getView sets to the image URL, so a
	 * row recycled for another URL is not given the wrong picture and a row no longer in the list
	 * gets nothing.
	 */
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context, String url, String fileName) {
		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url, new WeiboCacheImage.ImageCallback() {
			public void imageLoader(Bitmap bitmap, String url) {
				ImageView imageViewByTag = (ImageView) dilogList.findViewWithTag(url);
				if (imageViewByTag != null) {
					if (bitmap != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}
				}
			}
		}, fileName);
		return tempCacheBitmap;
	}

	private void centerInScreenToast(String content) {
		CustomizeToast customizeToast = new CustomizeToast(MyWeiboDirectMessageDialog.this);
		customizeToast.centerInScreenToast(content);
	}

	/**
	 * The input box's background shows its focused look while the edit field has focus.
	 */
	OnFocusChangeListener editFocusChangeClickEvent = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_2);
			} else {
				sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_1);
			}

		}
	};

	/**
	 * Same path as the back key: mark the screen as left, then finish.
	 */
	OnClickListener backClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			unDirectMessageDialogAsyncClass = true;
			finish();
		}
	};

	OnClickListener editTextClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_2);
		}
	};

	/**
	 * Starts a send (code 0) and resets the input background straight away; the outcome is shown
	 * by onPostExecute.
	 */
	OnClickListener sendClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			jugeWetherNetwork(0);
			sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_1);
		}
	};

	/**
	 * Swaps the row's three backgrounds to the pressed look on touch down and back on up or
	 * cancel. It returns false so the touch is not consumed and the row's click listener still
	 * gets its click.
	 */
	OnTouchListener referenceMeItemTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Theme theme = new Theme(MyWeiboDirectMessageDialog.this);
			RelativeLayout timeLineItemTop = (RelativeLayout) v.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) v.findViewById(R.id.timelime_item_bottom);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			return false;
		}
	};

	/**
	 * Ignored while a request is running. The view id is the list index that getView stored on
	 * both the row and its content text, so deletePosition indexes list directly, unaffected by
	 * the header row. Menu entry 0 deletes this message, 1 copies its text to the clipboard, and 2
	 * deletes the whole conversation.
	 */
	OnClickListener dialogItemClickEve = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (unClickFlag) {
			} else {
				if (flagSpannal == 1) {
				} else {
					deletePosition = v.getId();
					new AlertDialog.Builder(MyWeiboDirectMessageDialog.this)
							.setTitle(R.string.delete_direct_message)
							.setItems(
									R.array.alert_my_weibo_direct_message_item_event,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											switch (whichButton) {
											case 0:
												jugeWetherNetwork(4);
												break;
											case 1:
												DirectMessage directMessage = list
														.get(deletePosition);
												ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												clip.setText(directMessage
														.getText());
												break;
											case 2:
												jugeWetherNetwork(5);
												break;
											default:
												break;
											}
										}
									})
							.setNegativeButton(R.string.alert_dialog_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create().show();
				}
				// Reset after every click that reaches here, so one link click suppresses the menu
				// only once.
				MyWeiboDirectMessageDialog.flagSpannal = 0;
			}
		}
	};

	/**
	 * Refresh (code 1) starts only if no refresh or load-more is running; the guard is released in
	 * onPostExecute or when there is no network.
	 */
	OnClickListener onHeaderClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(1);
			}
		}
	};

	/**
	 * Load more (code 2), behind the same guard as the header.
	 */
	OnClickListener onFooterClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(2);
			}
		}
	};

	/**
	 * Runs on the main thread, where the resize listener posts its message, and only changes the
	 * input box background.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == HIDDEN) {
					sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_1);
				} else {
					sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_2);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Row views found once per inflated row and kept in the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout timeLineItemBg, timeLineItemTop, timeLineItemBottom,
				timeLineItemLeftImageLayout, timeLineItemRightImageLayout;
		ImageView leftAvatarMask, leftAvatarImage, rightAvatarMask,
				rightAvatarImage;
		TextView screenName, content, crateAt;
	}

	/**
	 * One task per action: onPreExecute shows progress, doInBackground calls the service, and
	 * onPostExecute applies the result to list and the cache and clears the click guards.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		DirectMessage directMessage = null;
		private ProgressDialog progressDlg;
		private boolean delete = false, deleteAll = false;
		private Context context;
		/**
		 * Captured when the task is built, so each task keeps its own action even if another
		 * action later changes the activity's field.
		 */
		private final int refreshOrMoreFlag = MyWeiboDirectMessageDialog.this.refreshOrMoreFlag;
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		List<DirectMessage> detailList = new ArrayList<DirectMessage>();
		private List<DirectMessage> afterDeletDetailList;
		private List<DirectMessage> afterDeletAllDetailList;
		/**
		 * Writes message lists to the local cache that fillData reads.
		 */
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(MyWeiboDirectMessageDialog.this);

		public AsyncClass(Context ctx) {
			this.context = ctx;
		}

		/**
		 * Does nothing if the screen was left, so no view of a finished activity is touched.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (MyWeiboDirectMessageDialog.unDirectMessageDialogAsyncClass) {
			} else {
				// A send counts as successful when a message came back and its string form is not
				// empty. On success list is rebuilt from the cache, which doInBackground
				// refreshed, and the input is emptied. In every case the keyboard is hidden and
				// the field loses focus.
				if (refreshOrMoreFlag == 0) {
					if (directMessage != null) {
						if (directMessage.toString().length() > 0) {
							tempList = new ArrayList<DirectMessage>();
							list = new ArrayList<DirectMessage>();
							list.clear();
							WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(MyWeiboDirectMessageDialog.this);
							tempList = weiboDOM.getDetailDirectMessageList();
							for (int i = 0; i < tempList.size(); i++) {
								if (tempList.get(i).getSenderId() == dierctMessageID || tempList.get(i).getRecipientId() == dierctMessageID) {
									list.add(tempList.get(i));
								}
							}
							if (list.size() > 0) {
								directmessage_detail_max_id = list.get(list.size() - 1).getId();
							}
							editText.setText("");
							centerInScreenToast(this.context.getString(R.string.send_directmessage_success));

						} else {
							centerInScreenToast(this.context.getString(R.string.send_directmessage_fail));
						}
					} else {
						centerInScreenToast(this.context.getString(R.string.send_directmessage_fail));
					}
					sendAndEditLayout.setBackgroundResource(R.drawable.message_input_bg_1);
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					editText.clearFocus();
				} else if (refreshOrMoreFlag == 1) {
					afterRefresh();
				} else if (refreshOrMoreFlag == 2) {
					afterLoadMore();
				} else if (refreshOrMoreFlag == 4) {
					if (this.delete) {
						centerInScreenToast(this.context.getString(R.string.delete_directmessage_success));
						if (this.afterDeletDetailList != null) {
							weiboSM.serDetailDirectMessageCreate(afterDeletDetailList);
							list.remove(deletePosition);
						}
					} else {
						centerInScreenToast(this.context.getString(R.string.delete_directmessage_fail));
					}

				} else if (refreshOrMoreFlag == 5) {
					if (this.deleteAll) {
						centerInScreenToast(this.context.getString(R.string.delete_directmessage_success));
						if (afterDeletAllDetailList != null) {
							weiboSM.serDetailDirectMessageCreate(afterDeletAllDetailList);
							list.clear();
						}
					} else {
						centerInScreenToast(this.context.getString(R.string.delete_directmessage_fail));
					}
				}
				// Runs for every action: redraw, release both click guards, close the progress
				// dialog (created for every action but shown only for deletes) and hide both
				// progress bars.
				myWeiboDialogListAdapter.notifyDataSetChanged();
				unClickHeaderOrFooter = false;
				unClickFlag = false;
				progressDlg.cancel();
				rpb.setVisibility(View.INVISIBLE);
				mpb.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Send shows no progress, refresh shows the header bar, load more the footer bar, and the
		 * delete codes a cancellable dialog.
		 */
		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(this.context);
			if (refreshOrMoreFlag == 0) {
			} else if (refreshOrMoreFlag == 1) {
				rpb.setVisibility(View.VISIBLE);
			} else if (refreshOrMoreFlag == 2) {
				mpb.setVisibility(View.VISIBLE);
			} else {
				progressDlg.setMessage(this.context.getString(R.string.delete_directmessage_now));
				progressDlg.setCancelable(true);
				progressDlg.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends only when a partner id is known (greater than 0). After a successful send all
			// detail messages are fetched again and, if any came back, cached for onPostExecute to
			// reload from.
			if (refreshOrMoreFlag == 0) {
				if (dierctMessageID > 0) {
					String content = editText.getText().toString();
					WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
					directMessage = weiboOM.sendDirectMessage(String.valueOf(dierctMessageID), content);
					unClickFlag = true;
					if (directMessage != null && directMessage.toString().length() > 0) {
						detailList = weiboOM.getDetailDirectMessages();
						if (detailList.size() > 0) {
							weiboSM.serDetailDirectMessageCreate(detailList);
						}
					}
				}
			} else if (refreshOrMoreFlag == 1) {
				refresh();
			} else if (refreshOrMoreFlag == 2) {
				loadMore();
			} else if (refreshOrMoreFlag == 4) {
				// Deletes the message at the index stored when its menu was opened; on success the
				// full message list is fetched again for caching.
				DirectMessage directMessage = list.get(deletePosition);
				WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
				this.delete = weiboOM.destroyDirectMessage(directMessage.getId());
				if (delete) {
					afterDeletDetailList = new ArrayList<DirectMessage>();
					afterDeletDetailList = weiboOM.getDetailDirectMessages();
				}
			} else if (refreshOrMoreFlag == 5) {
				// Sends one delete per message, then sets deleteAll true only if every one
				// succeeded, stopping at the first failure. For example results true, false, true
				// give false at the second entry. With an empty list neither loop runs, deleteAll
				// stays false and a failure toast follows.
				boolean[] deleteResults = new boolean[list.size()];
				WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
				for (int i = 0; i < list.size(); i++) {
					deleteResults[i] = weiboOM.destroyDirectMessage(list.get(i).getId());
				}
				for (int j = 0; j < list.size(); j++) {
					if (!deleteResults[j]) {
						deleteAll = false;
						break;
					} else {
						deleteAll = true;
					}
				}
				if (deleteAll) {
					afterDeletAllDetailList = new ArrayList<DirectMessage>();
					afterDeletAllDetailList.clear();
					afterDeletAllDetailList = weiboOM.getDetailDirectMessages();
				}
			}
			return null;
		}
	}

	/**
	 * Shows list, read through the activity's field on every call, so replacing that field and
	 * calling notifyDataSetChanged is enough to change what is shown.
	 */
	public class MyWeiboDialogListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		public Theme theme;

		private WeiboCacheImage rightUserProfileCacheImage;

		public MyWeiboDialogListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.theme = new Theme(this.mContext);
			this.rightUserProfileCacheImage = new WeiboCacheImage();
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Both return the position itself rather than the message; the click path uses view ids
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.directmessage_dialog_item, null);
				holder = new ViewHolder();
				holder.timeLineItemBg = (RelativeLayout) convertView.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout) convertView.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout) convertView.findViewById(R.id.timelime_item_bottom);
				holder.timeLineItemLeftImageLayout = (RelativeLayout) convertView.findViewById(R.id.left_img_layout);
				holder.timeLineItemRightImageLayout = (RelativeLayout) convertView.findViewById(R.id.right_img_layout);
				holder.leftAvatarMask = (ImageView) convertView.findViewById(R.id.left_avatar_mask);
				holder.leftAvatarImage = (ImageView) convertView.findViewById(R.id.left_avatar_iamge);
				holder.rightAvatarMask = (ImageView) convertView.findViewById(R.id.right_avatar_mask);
				holder.rightAvatarImage = (ImageView) convertView.findViewById(R.id.right_avatar_iamge);
				holder.screenName = (TextView) convertView.findViewById(R.id.screen_name);
				holder.content = (TextView) convertView.findViewById(R.id.dialog_item_content);
				holder.crateAt = (TextView) convertView.findViewById(R.id.create_at);
				convertView.setOnTouchListener(referenceMeItemTouchEvent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Sizes are reapplied on every bind so recycled rows follow the current font setting.
			holder.screenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + fontChangeValue);
			holder.content.setTextSize(FontConfig.Font_State_Content_Value + fontChangeValue);
			convertView.setOnClickListener(dialogItemClickEve);
			// Stores the list index on the row and its text for dialogItemClickEve to read back as
			// deletePosition.
			convertView.setId(position);
			holder.content.setId(position);
			DirectMessage directMessage = list.get(position);
			User sender = directMessage.getSender();

			holder.timeLineItemLeftImageLayout.setVisibility(View.GONE);
			holder.timeLineItemRightImageLayout.setVisibility(View.GONE);
			// Messages sent by the account go on the right, all others on the left. The avatar is
			// first taken from the image cache keyed by the sender id, then from urlImage; if both
			// give null the default avatar shows until the callback finds the view by its URL tag.
			if (String.valueOf(sender.getId()).equals(WeiboOnlineManager.id)) {
				holder.timeLineItemRightImageLayout.setVisibility(View.VISIBLE);
				holder.rightAvatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				if (sender.getProfileImageURL() != null) {
					holder.rightAvatarImage.setTag(String.valueOf(sender.getProfileImageURL()));
					Bitmap avatarRightBitmap = this.rightUserProfileCacheImage.getBitmapStream(mContext, String.valueOf(sender.getId()));
					if (avatarRightBitmap != null) {
						holder.rightAvatarImage.setImageBitmap(avatarRightBitmap);
					} else {
						Bitmap avatarRightBitmap1 = urlImage(this.rightUserProfileCacheImage, mContext, String.valueOf(sender.getProfileImageURL()), String.valueOf(sender.getId()));
						if (avatarRightBitmap1 == null) {
							holder.rightAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
						} else {
							holder.rightAvatarImage.setImageBitmap(avatarRightBitmap1);
						}
					}
				}
			} else {
				holder.timeLineItemLeftImageLayout.setVisibility(View.VISIBLE);
				holder.leftAvatarMask.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_avatar_mask));
				WeiboOnlineManager.getInstance();
				// String.valueOf gives the text null for a missing URL, so the tag is always a
				// non-null string.
				holder.leftAvatarImage.setTag(String.valueOf(sender.getProfileImageURL()));
				Bitmap avatarLeftBitmap = this.rightUserProfileCacheImage.getBitmapStream(mContext, String.valueOf(sender.getId()));
				if (avatarLeftBitmap != null) {
					holder.leftAvatarImage.setImageBitmap(avatarLeftBitmap);
				} else {
					avatarLeftBitmap = urlImage(this.rightUserProfileCacheImage, mContext, String.valueOf(sender.getProfileImageURL()), String.valueOf(sender.getId()));
					if (avatarLeftBitmap == null) {
						holder.leftAvatarImage.setImageDrawable(theme.getDrawableFromIdentifier(R.drawable.avatar_default));
					} else {
						holder.leftAvatarImage.setImageBitmap(avatarLeftBitmap);
					}
				}
			}
			holder.timeLineItemBg.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			holder.timeLineItemTop.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			holder.timeLineItemBottom.setBackgroundDrawable(theme.getDrawableFromIdentifier(R.drawable.timeline_item_3));

			holder.screenName.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Name_color));
			holder.screenName.setText(sender.getScreenName());

			// HomepageLink rewrites the text before Html.fromHtml turns it into spans, and
			// LinkMovementMethod makes those spans respond to taps.
			WeiboListItemDataChange dataChange = new WeiboListItemDataChange(mContext);
			String htmlText = directMessage.getText().toString();
			holder.content.setOnClickListener(dialogItemClickEve);
			holder.content.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Content_color));
			htmlText = dataChange.HomepageLink(htmlText);
			holder.content.setText(Html.fromHtml(htmlText));
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.content.getText();

			// Copies the text, drops all its spans, and puts a MyURLSpan over each original link
			// range so a tap opens the link and marks flagSpannal. ShowWeiboContent then adds
			// emotion images before the result replaces the text.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					MyURLSpan MyURLSpan = new MyURLSpan(url.getURL(),
							getApplicationContext());
					style.setSpan(MyURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				ShowWeiboContent(style, htmlText);
				holder.content.setText(style);
			}
			holder.timeLineItemBg.setFocusable(true);
			holder.crateAt.setTextColor(theme.getColorFromIdentifier(R.string.Timeline_Time_color));
			holder.crateAt.setText(dataChange.dateString(directMessage.getCreatedAt()));
			return convertView;
		}

	}

	/**
	 * Scans for a '[' and the next ']' and, if the bracketed text including brackets is a key in
	 * the emotion map, covers it with an image span. i then jumps to the ']', so scanning goes on
	 * after it. For example in "hi [smile] x" the range 3 to 9 is looked up as "[smile]". A '['
	 * with no later ']' stays as text. The builder is changed in place and also returned.
	 */
	public SpannableStringBuilder ShowWeiboContent(
			SpannableStringBuilder stringBuilder, String contentString) {
		for (int i = 0; i < stringBuilder.length(); i++) {
			if (stringBuilder.charAt(i) == '[') {
				for (int j = i + 1; j < stringBuilder.length(); j++) {
					if (stringBuilder.charAt(j) == ']') {
						CharSequence subCharSequence = stringBuilder.subSequence(
								i, j + 1);
						String strTemp = subCharSequence.toString();
						if (EmotionUtil.emotionToDrawableMap().containsKey(
								strTemp)) {
							Drawable drawable = getResources().getDrawable(
									EmotionUtil.getDrawableFromEmontion(strTemp));
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
							stringBuilder.setSpan(span, i, j + 1,
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						i = j;
						break;
					}
				}
			}
		}
		return stringBuilder;
	}

	/**
	 * Opens the link in whatever app handles ACTION_VIEW. NEW_TASK is needed because it starts the
	 * activity from the application context passed in getView, not from an activity.
	 */
	private static class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private Context ctx;

		MyURLSpan(String url, Context ctx) {
			mUrl = url;
			this.ctx = ctx;
		}

		@Override
		public void onClick(View widget) {
			// Tells the item click that follows to skip its options dialog.
			MyWeiboDirectMessageDialog.flagSpannal = 1;
			Uri uri = Uri.parse(mUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(it);
			widget.setBackgroundColor(Color.parseColor("#00000000"));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#2fabd5"));
			ds.setUnderlineText(false);
		}
	}

}
