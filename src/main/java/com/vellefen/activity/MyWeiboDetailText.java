/*
 * Shows one status in full and lists its comments below it, and runs the actions on that status:
 * favorite, forward, reply, delete, copy, open the big picture, and step to the previous or next
 * status. The status sits in a ListView header and its comments are the list rows. onCreate reads
 * the status, the source screen key and the position from the Intent, and borrows that screen's
 * status list and favorite flags from a singleton module. InitUI then builds the views, fillData
 * paints the header, and a first comment load starts. Comment loads and favorite changes go
 * through jugeWetherNetwork, which sets refreshOrMoreFlag and runs an AsyncClass whose
 * doInBackground leaves results in tempList, refreshCount and the favorite fields for
 * onPostExecute to move into list, which the adapter reads. Leaving through wetherChange tells
 * WeiboDataObjectManager when a favorite changed or the user moved to another position.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.font.FontConfig;
import com.vellefen.module.ImageModule;
import com.vellefen.module.IndexLoadDataModule;
import com.vellefen.module.InformationLoadDataModule;
import com.vellefen.module.InnocentDataMoudle;
import com.vellefen.module.MaterialStoreModule;
import com.vellefen.module.MyWeiboMaterialDataMoudle;
import com.vellefen.module.OthersInformationDataMoudle;
import com.vellefen.module.SearchModule;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.utils.EmotionUtil;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboCacheImage.ImageCallback;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboListItemDataChange;
import com.vellefen.weibo.WeiboOnlineManager;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Comment;
import weibo4j.Count;
import weibo4j.User;

public class MyWeiboDetailText extends SettingBaseActivity {

	/**
	 * Static, so every instance shares it. wetherChange sets it when the screen is left and
	 * onCreate clears it. While it is true, onPostExecute skips all view work and only resets
	 * WeiboOnlineManager.toast.
	 */
	private static boolean unDetailTextAsyncClass = false;
	/**
	 * Menu item id for the refresh item. It is also the request code used when forwarding, and
	 * onActivityResult has no branch for that code, so a finished forward starts no reload.
	 */
	private static final int REFERAH = 1;
	/**
	 * Menu item id that returns to MainActivity.
	 */
	private static final int BACK_TO_INDEX = 2;
	/**
	 * Request code for the big picture screen. When that screen returns, onActivityResult loads
	 * the picture again into whichever header image is showing.
	 */
	private static int SCAN_BIG_IMAGE = 10;
	// 缓存的变量名字
	public static final String WEIBO_SP_SETTING_NETWORK = "weibo_sp_setting_network";
	private ImageView myWeiboDetailAvatarImage, myWeiboDetailContentPic;
	private RelativeLayout myWeiboDetailRetweetedStatusBorderMiddle;
	/**
	 * Small spinner in the footer. onPreExecute shows it for every mode but 2, and onPostExecute
	 * hides it again.
	 */
	private ProgressBar mpb;
	/**
	 * Footer row views built by addFooter; a tap on the row itself loads more comments.
	 */
	RelativeLayout footerRelativeLayout;
	TextView footerTextView;
	private TextView myWeiboDetailContent, myWeiboDetailScreenName,
			myWeiboDetailVerified, myWeiboDetailRetweetedStatus,
			myWeiboDetailCreated, myWeiboDetailCounts;
	private ImageView myWeiboDetailBackImageHover, myWeiboDetailUpHover,
			myWeiboDetailDownHover, myWeiboDetailDeleteHover,
			myWeiboDetailFavouriteHover, myWeiboDetailTransmitHover,
			myWeiboDetailReplyHover, myWeiboDetailRetweetedStatusImage,
			myWeiboDetailRetweetedStatusBorderTop, myWeiboDetailDelete,
			myWeiboDetailRetweetedStatusBorderBottom;
	/**
	 * Comments the adapter shows. getCount reads this field on every call, so replacing the
	 * reference in onPostExecute or fillData is enough for the list to see new data. fillData
	 * creates it, which is why InitUI calls fillData before setAdapter.
	 */
	private List<Comment> list;
	/**
	 * Text and author name of the shown status, refreshed by fillData and handed to the reply
	 * screen.
	 */
	private String content = "", screenName = "";
	/**
	 * Paging state, written by threadList and lodeMore on the background thread.
	 */
	private int page = 1;
	private int count = 10;
	// 0:刷新；1:加载更多；2:收藏或取消收藏；3:回复后刷新
	int refreshOrMoreFlag = 0;
	/**
	 * status is the one shown and changes when up or down moves. retweetStatus is its retweeted
	 * status, set only by fillData when one exists.
	 */
	weibo4j.Status status, retweetStatus;
	/**
	 * sID is the shown status id from fillData, sent as a string with a reply. statusID is the id
	 * of the status passed in at start and is not updated by up or down.
	 */
	long sID, statusID;
	/**
	 * Favorite flag per status, kept index for index with tempFormOhterClassList. store writes
	 * into it and jugeParamsModifyData hands it back to the source module.
	 */
	List<Boolean> listFavorite = new ArrayList<Boolean>();
	/**
	 * Whether the shown status was a favorite before the toggle. True makes mode 2 remove the
	 * favorite; false makes it add one.
	 */
	boolean isStore = true;
	MyWeiboDetailCommentListAdapter myWeiboDetailCommentListAdapter;
	// 布尔判断是正在刷新或加载更多的时候不点击header,刷新或加载更多完毕后点击header
	private boolean unClickHeaderOrFooter = false;

	// 布尔变量判断过场的时候不能点击Item
	private boolean unClickFlag = false;

	private ListView myWeiboDetailList;
	/**
	 * Counts fetched by threadList; onPostExecute writes them into the header counts line in modes
	 * 0 and 3.
	 */
	Count refreshCount = null;
	/**
	 * Result buffer of the background thread. threadList replaces it with the first page, lodeMore
	 * with a copy of list plus new comments, and onPostExecute adopts it as list.
	 */
	List<Comment> tempList = new ArrayList<Comment>();
	int timeLinePostion = -1;
	/**
	 * Key of the screen that opened this one, from the WHICHCLASS extra. It picks the module in
	 * jugeParamsToLoadData and jugeParamsModifyData.
	 */
	String whichClass = "";
	/**
	 * Comment row shown as selected while its dialog is open. onPause and the dialog handlers
	 * restore its normal background and clear this field.
	 */
	public View viewTemp = null;
	/**
	 * Status list of the source screen, taken from its module. Up and down step through it, and
	 * favorites are matched against it by id.
	 */
	List<weibo4j.Status> tempFormOhterClassList = new ArrayList<weibo4j.Status>();
	/**
	 * Header picture view that a delayed picture load should end up in.
	 */
	ImageView imageViewTemp = null;
	private WeiboCacheImage cacheImage;
	/**
	 * Index in tempFormOhterClassList reached with up or down, or -1 if neither was used;
	 * wetherChange reports it.
	 */
	private  int whichPosition = -1;
	/**
	 * Becomes true once a favorite add or remove succeeds, so wetherChange reports a change.
	 */
	private boolean wetherStoreOrDeStory = false;
	/**
	 * Position passed in the WHICHPOSITION extra, 0 when the extra is absent. It is reported on
	 * leaving when only a favorite changed.
	 */
	private int whichPostionFormExtra = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_detail_text);
		wetherStoreOrDeStory = false;
		whichPosition = -1;
		unDetailTextAsyncClass = false;
		status = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// status comes from the STATUS extra; the lines after it read its id and pass it on,
			// so they depend on this extra.
			status = (weibo4j.Status) extras.get("STATUS");
			whichClass = extras.getString("WHICHCLASS");
			// getInt gives 0 when the key is missing.
			whichPostionFormExtra = Integer.valueOf(extras
					.getInt("WHICHPOSITION"));
			statusID = status.getId();
			// Needs whichClass and status set just above. It picks which module's lists up, down
			// and favorite work on.
			jugeParamsToLoadData();
		}
		// Builds the views, fills the header from status and starts the first comment load.
		InitUI();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity. wetherChange still runs after it, to record a
		// favorite change or a new position for the previous screen.
		super.onBackPressed();
		wetherChange();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If a comment dialog left a row highlighted, the row gets its normal theme backgrounds
		// back as another screen covers this one. This is what undoes the highlight for the
		// profile and reply options, which do not reset it themselves.
		if (viewTemp != null) {
			Theme theme = new Theme(this);
			RelativeLayout timeLineItemTop = (RelativeLayout) viewTemp
					.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) viewTemp
					.findViewById(R.id.timelime_item_bottom);
			viewTemp.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
			timeLineItemTop.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_1));
			timeLineItemBottom.setBackgroundDrawable(theme
					.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			viewTemp = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last header picture bitmap. The avatar bitmap is held apart from this field
		// (see urlImage) and is not freed here.
		ImageModule.destroyBitmap(tempCacheBitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the reply buttons. Any result, a cancel included, starts mode
		// 3, which reloads the counts and the first ten comments.
		if (requestCode == 0) {
			jugeWetherNetwork(3);
		} else if (requestCode == SCAN_BIG_IMAGE) {
			// The retweeted picture wins when it is visible, matching the URL that fillData left
			// last in urlPic.
			imageViewTemp = myWeiboDetailContentPic;
			if (myWeiboDetailRetweetedStatusImage.getVisibility() == View.VISIBLE) {
				imageViewTemp = myWeiboDetailRetweetedStatusImage;
			}
			// urlPic is the URL fillData chose, so the same size is asked for again. The returned
			// bitmap becomes the one onDestroy frees, and the callback replaces it if a bitmap
			// arrives later.
			tempCacheBitmap = this.cacheImage.loadBitmapToBmiddle(urlPic,
					new ImageCallback() {

						@Override
						public void imageLoader(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								imageViewTemp.setImageBitmap(bitmap);
								tempCacheBitmap = bitmap;
							}
						}
					}, urlPic);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is cleared first so the two items are not added again each time it is built.
		menu.clear();
		MenuItem menuRefresh = menu.add(Menu.NONE, REFERAH, Menu.NONE,
				R.string.refresh);
		MenuItem menuBackIndex = menu.add(Menu.NONE, BACK_TO_INDEX, Menu.NONE,
				R.string.menu_back_index);
		menuRefresh.setIcon(R.drawable.vellefen_menu_refresh);
		menuBackIndex.setIcon(R.drawable.vellefen_menu_home);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case REFERAH:
			// The refresh item runs mode 1. That mode asks again from page 1 for everything loaded
			// plus 10 and appends only comments not already shown.
			jugeWetherNetwork(1);
			break;
		case BACK_TO_INDEX:
			// 返回到第一个Tab页面;即即时微博中去
			Intent mainIntent = new Intent();
			mainIntent.setClass(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and closes the activities above
			// it; finish also closes this one.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			finish();
			break;
		}
		// The superclass result is returned for every item.
		return super.onMenuItemSelected(featureId, item);

	}

	/**
	 * Sets theme images and listeners on the top and bottom bars, adds the list header and footer,
	 * fills the header, attaches the adapter and starts mode 0. The order matters. addFooter
	 * creates the header views that fillData writes to. fillData creates list before the adapter
	 * can count it. The header and footer go in before setAdapter, as ListView requires on older
	 * Android releases.
	 */
	private void InitUI() {
		this.cacheImage = new WeiboCacheImage();
		Theme theme = new Theme(this);
		RelativeLayout detailBottomLayout = (RelativeLayout) findViewById(R.id.detailbottombackground);
		RelativeLayout myWeiboDetailLayout = (RelativeLayout) findViewById(R.id.my_weibo_detail_text_layout);
		ImageView myWeiboDetailBackImage = (ImageView) findViewById(R.id.my_weibo_detail_text_backimage);
		ImageView myWeiboDetailUp = (ImageView) findViewById(R.id.my_weibo_detail_text_flipperup);
		ImageView myWeiboDetailDown = (ImageView) findViewById(R.id.my_weibo_detail_text_flipperdown);
		myWeiboDetailAvatarImage = (ImageView) findViewById(R.id.my_weibo_detail_text_avatar_iamge);
		ImageView myWeiboDetailAvatarMask = (ImageView) findViewById(R.id.my_weibo_detail_text_avatar_mask);
		myWeiboDetailScreenName = (TextView) findViewById(R.id.my_weibo_detail_text_ccreen_name);
		myWeiboDetailVerified = (TextView) findViewById(R.id.my_weibo_detail_text_verified);
		myWeiboDetailDelete = (ImageView) findViewById(R.id.my_weibo_detail_text_delete);
		ImageView myWeiboDetailFavourite = (ImageView) findViewById(R.id.my_weibo_detail_text_favourite);
		ImageView myWeiboDetailTransmit = (ImageView) findViewById(R.id.my_weibo_detail_text_transmit);
		ImageView myWeiboDetailReply = (ImageView) findViewById(R.id.my_weibo_detail_text_reply);
		myWeiboDetailList = (ListView) findViewById(R.id.my_weibo_detail_text_list);

		// Hover overlays above each button; the touch listeners swap their image while the button
		// is pressed.
		myWeiboDetailBackImageHover = (ImageView) findViewById(R.id.my_weibo_detail_text_backimage_hover);
		myWeiboDetailUpHover = (ImageView) findViewById(R.id.my_weibo_detail_text_flipperup_hover);
		myWeiboDetailDownHover = (ImageView) findViewById(R.id.my_weibo_detail_text_flipperdown_hover);
		myWeiboDetailDeleteHover = (ImageView) findViewById(R.id.my_weibo_detail_text_delete_hover);
		myWeiboDetailFavouriteHover = (ImageView) findViewById(R.id.my_weibo_detail_text_favourite_hover);
		myWeiboDetailTransmitHover = (ImageView) findViewById(R.id.my_weibo_detail_text_transmit_hover);
		myWeiboDetailReplyHover = (ImageView) findViewById(R.id.my_weibo_detail_text_reply_hover);

		myWeiboDetailLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_3));
		detailBottomLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_background));
		myWeiboDetailBackImage.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_back));
		myWeiboDetailUp.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_prev));
		myWeiboDetailDown.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_next));
		myWeiboDetailAvatarMask.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_avatar_mask));
		myWeiboDetailDelete.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_delete));
		myWeiboDetailFavourite.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_fav));
		myWeiboDetailTransmit.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_forward));
		myWeiboDetailReply.setImageDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_comment));

		myWeiboDetailBackImage.setOnClickListener(backOnClickEvent);
		myWeiboDetailUp.setOnClickListener(upClickEvent);
		myWeiboDetailDown.setOnClickListener(downClickEvent);
		myWeiboDetailAvatarImage.setOnClickListener(imageClickEvent);
		myWeiboDetailFavourite.setOnClickListener(favouriteClickEvent);
		myWeiboDetailTransmit.setOnClickListener(transmitClickEvent);
		myWeiboDetailReply.setOnClickListener(replyClickEvent);
		myWeiboDetailDelete.setOnClickListener(deleteClickEvent);

		// Every touch listener returns false, so the click listeners above still get the tap.
		myWeiboDetailBackImage.setOnTouchListener(backOnTouchEvent);
		myWeiboDetailUp.setOnTouchListener(upTouchEvent);
		myWeiboDetailDown.setOnTouchListener(downTouchEvent);
		myWeiboDetailFavourite.setOnTouchListener(favouriteTouchEvent);
		myWeiboDetailTransmit.setOnTouchListener(transmitTouchEvent);
		myWeiboDetailReply.setOnTouchListener(replyTouchEvent);
		myWeiboDetailDelete.setOnTouchListener(deleteTouchEvent);
		// The adapter's getCount reads list, which does not exist until fillData below creates it.
		myWeiboDetailCommentListAdapter = new MyWeiboDetailCommentListAdapter(
				this);
		addFooter();
		fillData();
		myWeiboDetailList.setAdapter(myWeiboDetailCommentListAdapter);
		// First load: counts plus the first ten comments.
		jugeWetherNetwork(0);
	}

	/**
	 * Paints the header from status and resets list to empty; up and down call it again for the
	 * new status. Nothing happens when status is null.
	 */
	private void fillData() {
		if (status != null) {
			Theme theme = new Theme(this);
			content = status.getText();
			sID = status.getId();
			User user = status.getUser();
			screenName = user.getScreenName();
			// The delete button shows only when the author's id, as a string, equals
			// WeiboOnlineManager.id.
			if (String.valueOf(user.getId()).equals(WeiboOnlineManager.id)) {
				this.myWeiboDetailDelete.setVisibility(View.VISIBLE);
			} else {
				this.myWeiboDetailDelete.setVisibility(View.INVISIBLE);
			}
			// The default avatar shows first. A cached avatar stored under the user id replaces
			// it; otherwise urlImage starts a load whose callback sets the image once it arrives.
			this.myWeiboDetailAvatarImage.setImageDrawable(theme
					.getDrawableFromIdentifier(R.drawable.avatar_default));
			Bitmap avatarBitmap = this.cacheImage.getBitmapStream(this,
					String.valueOf(user.getId()));
			if (avatarBitmap != null) {
				this.myWeiboDetailAvatarImage.setImageBitmap(avatarBitmap);
			} else {
				avatarBitmap = this.urlImage(this.cacheImage, this,
						String.valueOf(user.getProfileImageURL()),
						String.valueOf(user.getId()));
				if (avatarBitmap == null) {
					this.myWeiboDetailAvatarImage.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.avatar_default));
				} else {
					this.myWeiboDetailAvatarImage.setImageBitmap(avatarBitmap);
				}

			}
			WeiboListItemDataChange wbLDC = new WeiboListItemDataChange(this);
			// 只包含用户昵称的字符串
			myWeiboDetailScreenName.setTextColor(theme
					.getColorFromIdentifier(R.string.Detail_Name_color));
			myWeiboDetailScreenName.setText(user.getScreenName());

			// 是否验证
			if (user.isVerified()) {
				this.myWeiboDetailVerified.setVisibility(View.VISIBLE);
			} else {
				this.myWeiboDetailVerified.setVisibility(View.INVISIBLE);
			}

			// 内容
			myWeiboDetailContent.setTextColor(theme
					.getColorFromIdentifier(R.string.Detail_Content_color));
			// The two WeiboListItemDataChange calls rewrite the text, and Html.fromHtml turns any
			// anchors they add into URLSpans.
			String contentString = status.getText().toString();
			contentString = wbLDC.HomepageLink(contentString);
			contentString = wbLDC.ReferenceMeLink(contentString);
			myWeiboDetailContent.setText(Html.fromHtml(contentString));

			// LinkMovementMethod makes the link spans react to taps.
			myWeiboDetailContent.setMovementMethod(LinkMovementMethod
					.getInstance());
			CharSequence text = myWeiboDetailContent.getText();
			// Each URLSpan is swapped for a MyURLSpan over the same range. clearSpans removes
			// every original span from the copy, so only the new link spans, and then the emotion
			// images, remain.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) myWeiboDetailContent.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),
							getApplicationContext());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				// Turns bracketed emotion tokens in the text into images.
				style = ShowWeiboContent(style, contentString);
				myWeiboDetailContent.setText(style);
				
			}


			// An empty middle picture URL means there is no picture, so the view is hidden.
			urlPic = status.getBmiddle_pic();
			if (urlPic.length() > 0) {
				imageViewTemp = myWeiboDetailContentPic;
				myWeiboDetailContentPic.setVisibility(View.VISIBLE);
				myWeiboDetailContentPic.setImageDrawable(theme
						.getDrawableFromIdentifier(R.drawable.detail_pic));
				// 判断是网络状况、是否打开3G设置、是wifi还是3G网络
				urlPic = this.getTheBitmapFromNetWorkType(this, status);
				// A returned bitmap is shown at once and kept for onDestroy. When none is
				// returned, the placeholder stays and the callback sets the picture later.
				tempCacheBitmap = cacheImage.loadBitmapToBmiddle(urlPic,
						new ImageCallback() {

							@Override
							public void imageLoader(Bitmap bitmap,
									String imageUrl) {
								if (bitmap != null) {
									myWeiboDetailContentPic
											.setImageBitmap(bitmap);
									tempCacheBitmap = bitmap;
								}
							}
						}, urlPic);
				if (tempCacheBitmap != null) {
					myWeiboDetailContentPic.setImageBitmap(tempCacheBitmap);
				} else {
					myWeiboDetailContentPic.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_pic));
				}
			} else {
				myWeiboDetailContentPic.setVisibility(View.GONE);
			}

			// 判断是否是转发
			if (status.getRetweet_status() != null) {
				// Retweet case: the three border pieces and the text appear, with the original
				// author put in front as "@name:text".
				myWeiboDetailRetweetedStatusBorderTop
						.setVisibility(View.VISIBLE);
				myWeiboDetailRetweetedStatusBorderTop
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_rt_border_1));
				myWeiboDetailRetweetedStatus.setVisibility(View.VISIBLE);
				myWeiboDetailRetweetedStatusBorderMiddle
						.setVisibility(View.VISIBLE);
				myWeiboDetailRetweetedStatusBorderMiddle
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_rt_border_2));
				myWeiboDetailRetweetedStatusBorderBottom
						.setVisibility(View.VISIBLE);
				myWeiboDetailRetweetedStatusBorderBottom
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_rt_border_3));
				retweetStatus = status.getRetweet_status();
				User retweetUser = retweetStatus.getUser();
				// E.g. author A with text hi gives "@A:hi" before the link rewriting.
				String restr = "@" + retweetUser.getScreenName().toString()
						+ ":" + retweetStatus.getText();
				restr = wbLDC.ReferenceMeLink(restr);
				restr = wbLDC.HomepageLink(restr);
				myWeiboDetailRetweetedStatus.setTextColor(theme
						.getColorFromIdentifier(R.string.Detail_Retweet_color));
				myWeiboDetailRetweetedStatus.setText(Html.fromHtml(restr));
				myWeiboDetailRetweetedStatus.setMovementMethod(LinkMovementMethod
						.getInstance());
				CharSequence retext = myWeiboDetailRetweetedStatus.getText();
				if (retext instanceof Spannable) {
					int end = retext.length();
					Spannable sp = (Spannable) myWeiboDetailRetweetedStatus
							.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder stylel = new SpannableStringBuilder(
							retext);
					stylel.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),
								getApplicationContext());
						stylel.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					stylel =ShowWeiboContent(stylel, restr);
					myWeiboDetailRetweetedStatus.setText(stylel);
				}
				
				// urlPic is overwritten with the retweeted picture URL, so after fillData it names
				// that one, even when it is empty.
				urlPic = retweetStatus.getBmiddle_pic();
				if (urlPic.length() > 0) {
					imageViewTemp = myWeiboDetailRetweetedStatusImage;
					myWeiboDetailRetweetedStatusImage.setVisibility(View.VISIBLE);
					myWeiboDetailRetweetedStatusImage.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_pic));
					// 判断是网络状况、是否打开3G设置、是wifi还是3G网络
					urlPic = this.getTheBitmapFromNetWorkType(this, retweetStatus);
					tempCacheBitmap = cacheImage.loadBitmapToBmiddle(urlPic,
							new ImageCallback() {

								@Override
								public void imageLoader(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null) {
										myWeiboDetailRetweetedStatusImage
												.setImageBitmap(bitmap);
										tempCacheBitmap = bitmap;
									}
								}
							}, urlPic);
					if (tempCacheBitmap != null) {
						myWeiboDetailRetweetedStatusImage
								.setImageBitmap(tempCacheBitmap);
					} else {
						myWeiboDetailRetweetedStatusImage.setImageDrawable(theme
								.getDrawableFromIdentifier(R.drawable.detail_pic));
					}

				} else {
					myWeiboDetailRetweetedStatusImage.setVisibility(View.GONE);
				}
				
				
				
				
			} else {
				// Plain status: every retweet piece is hidden with GONE so it takes no space.
				myWeiboDetailRetweetedStatusBorderTop.setVisibility(View.GONE);
				myWeiboDetailRetweetedStatus.setVisibility(View.GONE);
				myWeiboDetailRetweetedStatusBorderBottom
						.setVisibility(View.GONE);
				myWeiboDetailRetweetedStatusBorderMiddle
						.setVisibility(View.GONE);
				myWeiboDetailRetweetedStatusImage.setVisibility(View.GONE);
			}

			myWeiboDetailCreated.setTextColor(theme
					.getColorFromIdentifier(R.string.Detail_Bottom_Info_color));
			WeiboListItemDataChange dc = new WeiboListItemDataChange(this);
			String str = status.getSource().toString();
			dc.HomepageLink(str);
			// The date text, a tab and the source are parsed as HTML so a link in the source
			// becomes a span. Below, that span is swapped for a MyURLSpan, without emotion images.
			myWeiboDetailCreated.setText(Html.fromHtml(dc.dateString(status
					.getCreatedAt()) + "\t" + status.getSource()));
			myWeiboDetailCreated.setMovementMethod(LinkMovementMethod
					.getInstance());
			CharSequence retext2 = myWeiboDetailCreated.getText();
			if (retext2 instanceof Spannable) {
				int end = retext2.length();
				Spannable sp = (Spannable) myWeiboDetailCreated.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder stylel = new SpannableStringBuilder(
						retext2);
				stylel.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),
							getApplicationContext());
					stylel.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				myWeiboDetailCreated.setText(stylel);
			}

			// Missing counts show as 0 for both. Otherwise, e.g., 3 forwards and 12 comments show
			// as the transmit label, ":3|", the comment label and ":12".
			Count count = status.getCount();
			myWeiboDetailCounts.setTextColor(theme
					.getColorFromIdentifier(R.string.Detail_Bottom_Info_color));
			if (count != null) {
				myWeiboDetailCounts
						.setText(getString(R.string.transmit)
								+ ":"
								+ count.getRt()
								+ "|"
								+ getString(R.string.comment)
								+ ":"
								+ count.getComments());
			} else {
				myWeiboDetailCounts.setText(getString(R.string.transmit) + ":"
						+ 0 + "|" + getString(R.string.comment) + ":" + 0);
			}
			// A new empty list, so after up or down the old status's comments vanish until the
			// mode 0 load that follows finishes.
			list = new ArrayList<Comment>();
			list.clear();
		}
	}

	/**
	 * Inflates two rows. The footer holds the load-more text and spinner, and a click on it loads
	 * more. The header holds the status text, pictures, retweet block, time and counts, and its
	 * views are stored in the fields fillData fills. Both pictures share one click listener and
	 * both texts share one long-click listener.
	 */
	private void addFooter() {
		Theme theme = new Theme(this);
		View v = LayoutInflater.from(this).inflate(R.layout.index_list_footer,
				null);
		this.footerTextView = (TextView) v.findViewById(R.id.footertext);
		this.footerRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.header_or_footer);
		this.footerRelativeLayout.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.timeline_loadmore));
		this.footerTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Detail_Reply_Time_color));
		this.footerTextView.setText(R.string.my_weibo_more);
		this.mpb = (ProgressBar) v.findViewById(R.id.progress_small_title);
		// The spinner stays hidden until a task starts.
		this.mpb.setVisibility(View.GONE);
		v.setOnClickListener(onFooterClickEvent);
		myWeiboDetailList.addFooterView(v);
		v = LayoutInflater.from(this).inflate(
				R.layout.my_weibo_detail_text_list_header, null);
		myWeiboDetailContent = (TextView) v
				.findViewById(R.id.my_weibo_detail_content);
		myWeiboDetailContent.setOnLongClickListener(contentLongClickEvent);
		myWeiboDetailContentPic = (ImageView) v
				.findViewById(R.id.my_weibo_detail_image);
		myWeiboDetailContentPic.setOnClickListener(contentImageClickEvent);
		myWeiboDetailRetweetedStatusBorderTop = (ImageView) v
				.findViewById(R.id.my_weibo_detail_retweeted_status_border_t);
		myWeiboDetailRetweetedStatusBorderMiddle = (RelativeLayout) v
				.findViewById(R.id.my_weibo_detail_retweeted_status_layout);
		myWeiboDetailRetweetedStatusImage = (ImageView) v
				.findViewById(R.id.my_weibo_detail_retweeted_status_image);
		myWeiboDetailRetweetedStatusImage
				.setOnClickListener(contentImageClickEvent);
		myWeiboDetailRetweetedStatus = (TextView) v
				.findViewById(R.id.my_weibo_detail_retweeted_status);
		myWeiboDetailRetweetedStatus
				.setOnLongClickListener(contentLongClickEvent);
		myWeiboDetailRetweetedStatusBorderBottom = (ImageView) v
				.findViewById(R.id.my_weibo_detail_retweeted_status_border_b);
		myWeiboDetailCreated = (TextView) v
				.findViewById(R.id.my_weibo_detail_created_at);
		myWeiboDetailCounts = (TextView) v
				.findViewById(R.id.my_weibo_detail_counts);
		myWeiboDetailList.addHeaderView(v);
	}

	/**
	 * Runs on the background thread for modes 0 and 3. It resets paging to page 1 of 10 and
	 * fetches the counts and the first page into refreshCount and tempList. It also sets both
	 * click flags, so footer and comment taps are ignored until onPostExecute clears them.
	 */
	private void threadList() {

		// 从微博服务器获取或刷新数据,默认是刷新最新的10条记录
		page = 1;
		count = 10;
		unClickHeaderOrFooter = true;
		WeiboOnlineManager wbOM = WeiboOnlineManager.getInstance();
		refreshCount = wbOM.getCounts(String.valueOf(status.getId()));
		tempList = wbOM.getComments(String.valueOf(status.getId()), page, count);
		unClickFlag = true;
	}

	/**
	 * Called on the UI thread after threadList: the old list is emptied and tempList becomes list.
	 * In mode 3, the next branch of onPostExecute assigns tempList again and notifies the adapter.
	 */
	private void geAfterRefresh() {
		list.clear();
		list = tempList;
	}

	/**
	 * Runs on the background thread after the server accepted a favorite change. Every index whose
	 * status id matches gets flag b, then the lists go back to the source module. E.g. if the
	 * status sits at index 2, listFavorite.set(2, true) follows a successful add.
	 */
	private void store(boolean b) {
		for (int i = 0; i < tempFormOhterClassList.size(); i++) {
			if (status.getId() == tempFormOhterClassList.get(i).getId()) {
				listFavorite.set(i, b);
			}
		}
		jugeParamsModifyData();
	}

	/**
	 * Loads more comments by re-requesting from page 1. The page size is everything already loaded
	 * plus 10, and only comments not yet in list are appended to a copy of it, tempList, which
	 * onPostExecute takes as list on the UI thread. Example: with 10 comments loaded,
	 * count is 20 and page becomes 1 + 20 / 10 = 3. After page 1, count drops to 20 - 200 = -180
	 * and the method returns, so later pages are fetched only while count stays above 200; a count
	 * of 205 leaves 5 for page 2.
	 */
	private void lodeMore() {

		List<Comment> moreList = new ArrayList<Comment>();
		moreList.clear();
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		// Works on a copy, so list, which the adapter reads on the UI thread, does not change
		// while pages are fetched.
		tempList = new ArrayList<Comment>(list);
		page = 1;
		// 每次加载的数量是10条,当点击加载更多时,list.size加10,避免出现加载到相同的数据.
		count = list.size() + 10;
		// With an empty list, count is 10, the test below fails and page stays 1. With 30 loaded,
		// count is 40, flagPase is 4 and page becomes 5.
		int flagPase = count / 10;
		if (count > 10) {
			page += flagPase;
		}
		for (int i = 1; i <= page; i++) {
			moreList = weiboOM.getComments(String.valueOf(status.getId()), i,
					count);
			for (int j = 0; j < moreList.size(); j++) {
				// 如果本地不存在那么添加到list中,如果存在那么什么也不做
				if (!tempList.contains(moreList.get(j))) {
					tempList.add(moreList.get(j));
				}
			}
			count -= 200;
			if (count <= 0) {
				return;
			}

		}

	}

	/**
	 * Starts a task in mode i only when there is an active, available network. Otherwise it clears
	 * both click flags, so taps work again, and shows the connection failure toast. A new
	 * AsyncClass is made on each call because an AsyncTask can run only once.
	 */
	private void jugeWetherNetwork(int i) {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// 判断网络是否可以
		if (info != null && info.isAvailable()) {
			// Set before execute because onPreExecute reads it at once.
			refreshOrMoreFlag = i;
			AsyncClass async = new AsyncClass(this);
			async.execute();
		} else {
			unClickFlag = false;
			unClickHeaderOrFooter = false;
			centerInScreenToast(getString(R.string.connection_fail));
		}
	}

	// 赋值给ImageView头像值
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context,
			String url, String fileName) {
		// This local variable hides the field of the same name, so the avatar bitmap never becomes
		// the one onDestroy frees. The callback sets the avatar when a bitmap arrives after this
		// returns.
		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url,
				new ImageCallback() {
					@Override
					public void imageLoader(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							myWeiboDetailAvatarImage.setImageBitmap(bitmap);
						}
					}
				}, fileName);
		// null means no bitmap yet; fillData then keeps the default avatar.
		return tempCacheBitmap;
	}

	private void centerInScreenToast(String content) {
		CustomizeToast customizeToast = new CustomizeToast(this);
		customizeToast.centerInScreenToast(content);
	}

	Bitmap tempCacheBitmap;
	String urlPic;

	/**
	 * Chooses the picture URL for the current network by replacing the /bmiddle/ path part. On
	 * Wi-Fi, or when isNetworkSettingChanged is false, it becomes /wap320/. On a mobile network
	 * with the flag true, its default, it becomes /wap240/. Other network types, and URLs without
	 * /bmiddle/, keep the URL. E.g. ".../bmiddle/a.jpg" on Wi-Fi becomes ".../wap320/a.jpg".
	 */
	private String getTheBitmapFromNetWorkType(Context context,
			weibo4j.Status status) {

		boolean isNetworkSettingChanged = context.getSharedPreferences(
				WEIBO_SP_SETTING_NETWORK, Context.MODE_PRIVATE)
				.getBoolean("isNetworkSettingChanged", true);
		// 判断当前网络类型
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// With no active network this stays 0, which equals ConnectivityManager.TYPE_MOBILE, so
		// the mobile branch applies.
		int networkType = 0;
		if (info != null) {
			networkType = info.getType();
		}

		// 获取屏幕分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(metrics);
		String urlStr = status.getBmiddle_pic();
		// 当是wifi经常或者是强制设置使用wifi时
		if (networkType == ConnectivityManager.TYPE_WIFI
				|| (!isNetworkSettingChanged)) {
			if (urlStr.contains("/bmiddle/")) {
				urlStr = urlStr.replace("/bmiddle/", "/wap320/");
			}
		} else if (networkType == ConnectivityManager.TYPE_MOBILE
				&& isNetworkSettingChanged) {
			if (urlStr.contains("/bmiddle/")) {
				urlStr = urlStr.replace("/bmiddle/", "/wap240/");
			}
		}
		return urlStr;
	}

	/**
	 * 该方法用于跳转到该Activity的几个界面使用，
	 */
	private void jugeParamsToLoadData() {
		// Clears this activity's own empty list; each branch then replaces both references with
		// the lists held by the matching module. An unknown key leaves both lists empty, so up,
		// down and favorite find no match.
		tempFormOhterClassList.clear();
		// For IndexAct the module's public fields are taken directly, so store writes into the
		// very lists that module holds.
		if (whichClass.equals("IndexAct")) {
			IndexLoadDataModule indexLoadDataModule = IndexLoadDataModule
					.getInstance();
			this.tempFormOhterClassList = indexLoadDataModule.mListOfData;
			this.listFavorite = indexLoadDataModule.mListOfFav;
		} else if (whichClass.equals("InformationAct")) {
			InformationLoadDataModule informationLoadDataModule = InformationLoadDataModule
					.getInstance();
			this.tempFormOhterClassList = informationLoadDataModule
					.getReferenceMeListData();
			this.listFavorite = informationLoadDataModule.getFavouriteID();
		} else if (whichClass.equals("MaterialAct")) {
			MyWeiboMaterialDataMoudle materialDataMoudle = MyWeiboMaterialDataMoudle
					.getInstance();
			this.tempFormOhterClassList = materialDataMoudle
					.getMyMaterialListData();
			this.listFavorite = materialDataMoudle.getFavouriteID();
		} else if (whichClass.equals("OtherInformationAct")) {
			OthersInformationDataMoudle othersInformationDataMoudle = OthersInformationDataMoudle
					.getInstance();
			this.tempFormOhterClassList = othersInformationDataMoudle
					.getOthersInformationListData();
			this.listFavorite = othersInformationDataMoudle.getFavouriteID();
		} else if (whichClass.equals("SearchAct")) {
			SearchModule searchModule = SearchModule.getInstance();
			this.tempFormOhterClassList = searchModule.getSearchList();
			this.listFavorite = searchModule.getFavouriteID();
		} else if (whichClass.equals("InnocentAct")) {
			InnocentDataMoudle innocentDataMoudle = InnocentDataMoudle
					.getInstance();
			this.tempFormOhterClassList = innocentDataMoudle
					.getInnocentListData();
			this.listFavorite = innocentDataMoudle.getFavouriteID();
		} else if (whichClass.equals("StoreAct")) {
			MaterialStoreModule materialStoreModule = MaterialStoreModule
					.getInstance();
			this.tempFormOhterClassList = materialStoreModule
					.getMyMaterialStoreListData();
			this.listFavorite = materialStoreModule.getFavouriteID();
		} else if (whichClass.equals("InforComment")) {
			// InforComment gets a one-item list holding status with flag false, so up and down
			// stay put and the first favorite tap adds.
			listFavorite.clear();
			tempFormOhterClassList.clear();
			this.tempFormOhterClassList.add(status);
			this.listFavorite.add(false);
		}
	}

	/**
	 * 前一个Act跳转到此Act更新用到
	 */
	private void jugeParamsModifyData() {
		// Puts the two lists back into the module chosen by whichClass, so the screen that opened
		// this one sees the new favorite flags. InforComment and unknown keys write nothing.
		if (whichClass.equals("IndexAct")) {
			IndexLoadDataModule indexLoadDataModule = IndexLoadDataModule
					.getInstance();
			indexLoadDataModule.mListOfData = this.tempFormOhterClassList;
			indexLoadDataModule.mListOfFav = this.listFavorite;
		} else if (whichClass.equals("InformationAct")) {
			InformationLoadDataModule informationLoadDataModule = InformationLoadDataModule
					.getInstance();
			informationLoadDataModule
					.setMyMaterialListData(this.tempFormOhterClassList);
			informationLoadDataModule.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("MaterialAct")) {
			MyWeiboMaterialDataMoudle materialDataMoudle = MyWeiboMaterialDataMoudle
					.getInstance();
			materialDataMoudle
					.setMyMaterialListData(this.tempFormOhterClassList);
			materialDataMoudle.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("OtherInformationAct")) {
			OthersInformationDataMoudle othersInformationDataMoudle = OthersInformationDataMoudle
					.getInstance();
			othersInformationDataMoudle
					.setMyMaterialListData(this.tempFormOhterClassList);
			othersInformationDataMoudle.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("SearchAct")) {
			SearchModule searchModule = SearchModule.getInstance();
			searchModule.setMyMaterialListData(this.tempFormOhterClassList);
			searchModule.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("InnocentAct")) {
			InnocentDataMoudle innocentDataMoudle = InnocentDataMoudle
					.getInstance();
			innocentDataMoudle
					.setMyMaterialListData(this.tempFormOhterClassList);
			innocentDataMoudle.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("StoreAct")) {
			MaterialStoreModule materialStoreModule = MaterialStoreModule
					.getInstance();
			materialStoreModule
					.setMyMaterialListData(this.tempFormOhterClassList);
			materialStoreModule.setFavouriteID(this.listFavorite);
		} else if (whichClass.equals("InforComment")) {

		}
	}

	/**
	 * 后退或finish成前一个Activity更新数据用到
	 */
	private void wetherChange() {

		// Makes any task still running skip its view work in onPostExecute.
		unDetailTextAsyncClass = true;
		WeiboDataObjectManager wbDOM = new WeiboDataObjectManager(this);
		// 一般which不等于-1表示UP或Down按钮被点击
		if (wetherStoreOrDeStory || whichPosition != -1) {
			// Reported only when a favorite changed or up or down was used. The position ends as
			// whichPosition whenever up or down was used, else the start position. E.g. opened at
			// 4 and stepped down once gives 5; a favorite change alone gives 4.
			wbDOM.setStore(1);
			if (wetherStoreOrDeStory && whichPosition != -1) {
				wbDOM.setWhichPosition(whichPosition);
			} else {
				wbDOM.setWhichPosition(this.whichPostionFormExtra);
			}
			if (whichPosition != -1) {
				wbDOM.setWhichPosition(whichPosition);
			}
		}
		// Called here for both the back key and the back button.
		finish();
	}

	/**
	 * 自定义异步类 显示一个等待符号
	 * 
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		/**
		 * Context used for the progress dialog and its strings.
		 */
		private Context context;
		/**
		 * Created in onPreExecute for every mode but shown only in mode 2; onPostExecute cancels
		 * it in all modes.
		 */
		private ProgressDialog progressDlg;

		public AsyncClass(Context c) {
			context = c;
		}

		@Override
		protected void onPostExecute(String result) {
			// Set when the screen is being left; the views may be gone, so nothing is updated.
			if (unDetailTextAsyncClass) {
				// 表示不用执行toast了,主要用于返回更新数据的时候
				WeiboOnlineManager.toast = -1;
			} else {

				// 若是刷新数据,则要更新转发数和评论数,重新加载转发或回复信息
				if (refreshOrMoreFlag == 0 || refreshOrMoreFlag == 3) {
					if (refreshCount != null) {
						Count counts = refreshCount;
						if (counts != null) {
							myWeiboDetailCounts.setText(context
									.getString(R.string.transmit)
									+ ":"
									+ counts.getRt()
									+ "|"
									+ context.getString(R.string.comment)
									+ ":" + counts.getComments());
						}

					}
					// Modes 0 and 3 take the new first page as list.
					geAfterRefresh();
				}

				// 收藏结果提示，或刷新列表
				if (refreshOrMoreFlag == 2) {
					// isStore holds the state before the tap. True means a removal was tried, and
					// destroyStore tells whether it worked.
					if (isStore) {
						if (destroyStore) {
							// 取消收藏成功
							centerInScreenToast(context
									.getString(R.string.delete_favorite));
						} else {
							// 取消收藏失败
							centerInScreenToast(context
									.getString(R.string.un_delete_store));
						}

					} else {
						if (createStore) {
							centerInScreenToast(context
									.getString(R.string.store_favorite));
						} else {
							centerInScreenToast(context
									.getString(R.string.un_add_store));
						}
					}
				} else if (refreshOrMoreFlag == 1 || refreshOrMoreFlag == 3) {
					// Mode 1 adopts lodeMore's merged list. Mode 3 also reaches this branch and
					// notifies the adapter of the list that geAfterRefresh set.
					list = tempList;
					myWeiboDetailCommentListAdapter.notifyDataSetChanged();
				} else if (refreshOrMoreFlag == 0) {
					// Mode 0 sets the adapter again, which redraws the list from the first row.
					myWeiboDetailList.setAdapter(myWeiboDetailCommentListAdapter);
				}

				if (WeiboOnlineManager.toast == 1) {
					WeiboOnlineManager.toast = -1;
				}
				// Both flags clear here, so taps work again after any mode.
				unClickFlag = false;

				unClickHeaderOrFooter = false;
				progressDlg.cancel();
				mpb.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			// 收藏或取消
			if (refreshOrMoreFlag == 2) {
				if (isStore) {
					this.progressDlg
							.setMessage(MyWeiboDetailText.this
									.getString(R.string.waitdelete));
				} else {
					this.progressDlg.setMessage(MyWeiboDetailText.this
							.getString(R.string.waitadd));
				}

				this.progressDlg.setCancelable(true);
				this.progressDlg.show();
			} else {
				mpb.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible on the UI thread.
		 */
		private boolean createStore = false, destroyStore = false;

		@Override
		protected String doInBackground(String... params) {

			// 若是刷新数据
			if (refreshOrMoreFlag == 0) {
				// Mode 0 fetches the first page; mode 1 merges more pages into a copy of list.
				threadList();
			} else if (refreshOrMoreFlag == 1) {
				lodeMore();
			}

			// 收藏或取消收藏
			if (refreshOrMoreFlag == 2) {
				// Mode 2 calls the server on this thread. On success, store updates the flags and
				// module lists, and wetherStoreOrDeStory marks the change for wetherChange.
				WeiboOnlineManager wbOM = WeiboOnlineManager.getInstance();
				if (!isStore) {
					createStore = wbOM.createFavorite(status);
					if (createStore) {// 添加成功
						store(true);
						wetherStoreOrDeStory = true;
					}
				} else {
					destroyStore = wbOM.destroyFavorite(status);
					if (destroyStore) {
						store(false);
						wetherStoreOrDeStory = true;
					}

				}

			} else if (refreshOrMoreFlag == 3) {
				threadList();
			}

			// Results travel through fields, not through the return value.
			return null;
		}
	}

	// 正文中的链接：网址用浏览器打开，其余按用户昵称打开资料页
	private static class MyURLSpan extends ClickableSpan {
		/**
		 * Static nested class, so it keeps only the context it is given, the application context
		 * in fillData, and no reference to the activity.
		 */
		private String mUrl;
		private Context ctx;

		MyURLSpan(String url, Context ctx) {
			mUrl = url;
			this.ctx = ctx;
		}

		@Override
		public void onClick(View widget) {
			// The pattern needs an http, https or ftp scheme and host labels of letters, digits
			// and hyphens ending in a dot. Any path may hold only letters, digits and - ? . & = %
			// ~ _. Anything else, such as a bare nickname, goes to the profile branch.
			String regex = "(http|https|ftp)://(([a-zA-Z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*(/([a-zA-Z0-9]|-|\\?|\\.|\\&|\\=|\\%|\\~|\\_){1,})*";
			if (mUrl.matches(regex)) {
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is needed because ctx is not an activity, and starting an activity from
				// such a context requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			} else {
				Intent inforIntent = new Intent(ctx,
						MyWeiboOthersInformation.class);
				inforIntent.putExtra("userName", mUrl);
				inforIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(inforIntent);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Links get a fixed color and no underline, whatever the theme.
			ds.setColor(Color.parseColor("#7990be"));
			ds.setUnderlineText(false);
		}
	}

	/************************************************************** 定义Listener事件 **/
	OnTouchListener indexItemTouchEvent = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			Theme theme = new Theme(MyWeiboDetailText.this);
			RelativeLayout timeLineItemTop = (RelativeLayout) v
					.findViewById(R.id.timelime_item_top);
			RelativeLayout timeLineItemBottom = (RelativeLayout) v
					.findViewById(R.id.timelime_item_bottom);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));
			}
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				timeLineItemTop.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				timeLineItemBottom.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_3));
			}
			return false;
		}
	};

	OnClickListener backOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same exit path as the back key.
			MyWeiboDetailText.this.wetherChange();
		}
	};

	OnClickListener upClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds the shown status by id in the source list. At index 0 it only records 0 and
			// stays. Otherwise it moves to the item before, repaints the header, empties the
			// comments and reloads them with mode 0. E.g. at index 3 it shows item 2 and
			// whichPosition becomes 2. No match does nothing.
			for (int i = 0; i < tempFormOhterClassList.size(); i++) {
				if (status.getId() == tempFormOhterClassList.get(i).getId()) {
					if (i == 0) {
						whichPosition = i;
					} else {
						whichPosition = i - 1;
						status = tempFormOhterClassList.get(i - 1);
						fillData();
						myWeiboDetailCommentListAdapter.notifyDataSetChanged();
						jugeWetherNetwork(0);
					}
					break;
				}
			}
		}
	};

	OnClickListener downClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirror of up. At the last index it records that index and stays; otherwise it moves
			// to i + 1, e.g. from index 3 of 5 items to index 4.
			for (int i = 0; i < tempFormOhterClassList.size(); i++) {
				if (status.getId() == tempFormOhterClassList.get(i).getId()) {
					if (i == tempFormOhterClassList.size() - 1) {
						whichPosition = i;
					} else {
						whichPosition = i + 1;
						status = tempFormOhterClassList.get(i + 1);
						fillData();
						myWeiboDetailCommentListAdapter.notifyDataSetChanged();
						jugeWetherNetwork(0);
					}
					break;
				}
			}
		}
	};

	OnClickListener imageClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the author's profile, passing the user as the USER extra.
			Intent intentUser = new Intent();
			intentUser.setClass(MyWeiboDetailText.this,
					MyWeiboOthersInformation.class);
			intentUser.putExtra("USER", status.getUser());
			startActivity(intentUser);
		}
	};
	OnClickListener favouriteClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the shown status's current flag from listFavorite by matching id. If no id
			// matches, isStore keeps its previous value, true at start. Mode 2 then adds or
			// removes the favorite.
			for (int i = 0; i < tempFormOhterClassList.size(); i++) {
				if (status.getId() == tempFormOhterClassList.get(i).getId()) {
					isStore = listFavorite.get(i);
				}
			}
			jugeWetherNetwork(2);
		}
	};
	OnClickListener transmitClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyWeiboDetailText.this, NewBlog.class);
			intent.putExtra("Status", status);
			// FeedBack 4 tells NewBlog to forward this status; see REFERAH for what happens on
			// return.
			intent.putExtra("FeedBack", 4);
			startActivityForResult(intent, REFERAH);
		}
	};
	OnClickListener replyClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 启动NewBlog并传递参数，标识是评论(true)，还是回复(false)
			Intent intent = new Intent(MyWeiboDetailText.this, NewBlog.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("content", content);
			mBundle.putString("screenName", screenName);
			intent.putExtras(mBundle);
			// The status id goes as a string with FeedBack 3. Request code 0 makes
			// onActivityResult run mode 3 afterwards.
			intent.putExtra("sID", (sID + ""));
			intent.putExtra("FeedBack", 3);
			// 判断是评论还是回复
			intent.putExtra("weiboOrReply", false);
			startActivityForResult(intent, 0);
		}
	};
	OnClickListener deleteClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation first; cancel does nothing. On OK without a network, only the
			// connection failure toast shows.
			new AlertDialog.Builder(MyWeiboDetailText.this)
					.setTitle("删除微博")
					.setMessage(R.string.confirm_new_weibo_fail)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ConnectivityManager cwjManager = (ConnectivityManager) MyWeiboDetailText.this
											.getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo info = cwjManager
											.getActiveNetworkInfo();
									// 判断网络是否可以
									if (info != null && info.isAvailable()) {
										final ProgressDialog dialog1 = new ProgressDialog(
												MyWeiboDetailText.this);
										dialog1.setMessage(getString(R.string.waitdelete));
										dialog1.setIndeterminate(true);
										dialog1.setCancelable(true);
										dialog1.show();

										// The Handler is made on the main thread, so the delete
										// runs there 500 ms later, after the progress dialog has
										// shown. On success the deleted id goes to
										// WeiboDataObjectManager and the screen closes without
										// going through wetherChange; on failure a toast shows.
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														WeiboOnlineManager weiboOM = WeiboOnlineManager
																.getInstance();
														boolean b = weiboOM
																.destroyStatus(status
																		.getId());
														dialog1.cancel();
														if (b) {
															WeiboDataObjectManager weiboDOM = new WeiboDataObjectManager(
																	MyWeiboDetailText.this);
															weiboDOM.setIndexDelete(status.getId());
															centerInScreenToast(getString(R.string.delete_new_weibo));
															finish();
														} else {
															centerInScreenToast(getString(R.string.delete_new_weibo_fail));
														}
													}
												}, 500);
									} else {
										centerInScreenToast(getString(R.string.connection_fail));
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
		}
	};

	/**
	 * Shows the hover image on press and the transparent one on release. Returning false lets the
	 * click listener run. The five touch listeners below do the same for their own overlays.
	 */
	OnTouchListener backOnTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailBackImageHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailBackImageHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};

	OnTouchListener upTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailUpHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailUpHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};

	OnTouchListener downTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailDownHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailDownHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};
	OnTouchListener favouriteTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailFavouriteHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailFavouriteHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};

	OnTouchListener transmitTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailTransmitHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailTransmitHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};

	OnTouchListener replyTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailReplyHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailReplyHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};
	OnTouchListener deleteTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				myWeiboDetailDeleteHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}
			if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
				myWeiboDetailDeleteHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};
	// 设置按钮监听事件;点击后开启线程加载更多lsit数据
	OnClickListener onFooterClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a load runs. threadList and this handler set the flag, and
			// onPostExecute or a missing network clears it.
			if (!unClickHeaderOrFooter) {
				unClickHeaderOrFooter = true;
				jugeWetherNetwork(1);// 启线程加载更多lsit数据
			}

		}
	};

	OnLongClickListener contentLongClickEvent = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// For a retweet, item 0 copies the retweeted text and item 1 copies this status's
			// text. An original status offers one item that copies its text. Returning true
			// consumes the long press, so no click follows.
			if (status != null) {
				// 来源是转发
				if (status.getRetweet_status() != null) {
					new AlertDialog.Builder(MyWeiboDetailText.this)
							.setItems(
									R.array.alert_my_weibo_detail_text_item_long_event,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											android.text.ClipboardManager clip;
											switch (whichButton) {
											case 0:// 复制源文本
												clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												clip.setText(retweetStatus
														.getText());
												break;
											case 1:// 复制转发文本
												android.text.ClipboardManager clipre = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												clipre.setText(status.getText());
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
				} else {
					// 来源是原创
					new AlertDialog.Builder(MyWeiboDetailText.this)
							.setItems(
									R.array.alert_my_weibo_detail_text_item_one_long_event,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											android.text.ClipboardManager clip;
											switch (whichButton) {
											case 0:// 复制文本
												clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												clip.setText(status.getText());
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
			}
			return true;
		}
	};

	OnClickListener contentImageClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both header pictures use this listener. The status's own original picture goes in
			// contentpic. For a retweet, the retweeted picture replaces it and flag 0 is added.
			// The request code SCAN_BIG_IMAGE makes the header picture reload on return.
			Intent intent = new Intent();
			intent.setClass(MyWeiboDetailText.this,
					MyWeiboBigImageManager.class);
			if (status.getOriginal_pic() != null) {
				// 原创
				intent.putExtra("contentpic", status.getOriginal_pic());
			}
			if (status.getRetweet_status() != null) {
				// 转发
				weibo4j.Status retweetStatus = status.getRetweet_status();
				if (retweetStatus.getOriginal_pic() != null) {
					intent.putExtra("contentpic",
							retweetStatus.getOriginal_pic());
					intent.putExtra("flag", 0);
				}
			}
			startActivityForResult(intent, SCAN_BIG_IMAGE);
		}
	};

	/************************************************************** 定义MyWeiboDetailCommentListAdapter **/
	public class MyWeiboDetailCommentListAdapter extends BaseAdapter {
		/**
		 * Added to the reply button's view id; itemReplyClickEvent subtracts its own constant, so
		 * the two must stay equal.
		 */
		private final int REPLY_INDEX = 0;
		/**
		 * Added to each row's view id so commentItemClickEvent can get the position back by
		 * subtracting it: row 3 gets id 10000003.
		 */
		private final int LAYOUT_INDEX = 10000000;
		private LayoutInflater mInflater;
		private Context mContext;
		public Theme theme;

		public MyWeiboDetailCommentListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme = new Theme(mContext);
		}

		/**
		 * Reads the activity's list field, so the count follows whatever list currently refers to.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the comment; code that needs the comment reads list.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when none is recycled. The holder caches its views, and the
			// theme backgrounds are set once, here.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_weibo_detailtext_list_item, null);

				holder = new ViewHolder();

				holder.timeLineItemBg = (RelativeLayout) convertView
						.findViewById(R.id.timeline_item_bg);
				holder.timeLineItemTop = (RelativeLayout) convertView
						.findViewById(R.id.timelime_item_top);
				holder.timeLineItemBottom = (RelativeLayout) convertView
						.findViewById(R.id.timelime_item_bottom);
				holder.inforCommentScreenName = (TextView) convertView
						.findViewById(R.id.infor_commmet_screen_name);
				holder.inforCommentVerifiedImageView = (TextView) convertView
						.findViewById(R.id.infor_commmet_verified_image);
				holder.inforCommentCreatedAt = (TextView) convertView
						.findViewById(R.id.infor_commmet_created_at);
				holder.inforReplyButton = (ImageView) convertView
						.findViewById(R.id.infor_reply_button);
				holder.inforCommentWeiboContent = (TextView) convertView
						.findViewById(R.id.infor_commmet_weibo_content);

				holder.timeLineItemBg
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
				holder.timeLineItemTop
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_item_1));
				holder.timeLineItemBottom
						.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.timeline_item_3));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The id and listener are set on every call because a recycled row may now stand for
			// another position.
			convertView.setId(LAYOUT_INDEX + position);
			convertView.setFocusable(true);
			convertView.setOnClickListener(commentItemClickEvent);

			// ListView leaves the header out of the position it passes here, so the position
			// indexes list directly.
			Comment comment = list.get(position);
			User user = comment.getUser();

			// 只包含用户昵称的字符串
			holder.inforCommentScreenName
					.setTextColor(theme
							.getColorFromIdentifier(R.string.Detail_Reply_Name_color));
			holder.inforCommentScreenName.setText(user.getScreenName());

			// 是否验证
			if (user.isVerified()) {
				holder.inforCommentVerifiedImageView.setVisibility(View.VISIBLE);
			} else {
				holder.inforCommentVerifiedImageView.setVisibility(View.INVISIBLE);
			}
			holder.inforCommentCreatedAt
					.setTextColor(theme
							.getColorFromIdentifier(R.string.Detail_Reply_Time_color));
			WeiboListItemDataChange dc = new WeiboListItemDataChange(mContext);
			holder.inforCommentCreatedAt.setText(dc.dateString(comment
					.getCreatedAt()));

			// The reply button's id is the position plus 0.
			holder.inforReplyButton.setId(position + REPLY_INDEX);
			holder.inforReplyButton
					.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.detail_button_comment_reply));
			holder.inforReplyButton.setOnClickListener(itemReplyClickEvent);

			// 内容
			holder.inforCommentWeiboContent
					.setTextColor(theme
							.getColorFromIdentifier(R.string.Detail_Reply_Text_color));
			String str = comment.getText().toString();

			// The text gets color markup for homepage and mention parts, then emotion markup.
			// Html.fromHtml resolves the emotion images through imageGetter.
			str = dc.HomepageColor(str);
			str = dc.ReferenceMeColor(str);
			str = EmotionUtil.getEmotionalHTML(str);
			holder.inforCommentWeiboContent.setText(Html.fromHtml(str,
					imageGetter, null));
			return convertView;
		}

		/**
		 * Views of one row, kept in the row's tag so a recycled row skips the lookups.
		 */
		class ViewHolder {
			RelativeLayout timeLineItemBg, timeLineItemTop, timeLineItemBottom;
			TextView inforCommentScreenName;
			TextView inforCommentVerifiedImageView;
			TextView inforCommentCreatedAt;
			ImageView inforReplyButton;
			TextView inforCommentWeiboContent;
		}
	}

	OnClickListener commentItemClickEvent = new OnClickListener() {
		// Must equal the adapter's LAYOUT_INDEX; e.g. id 10000003 gives position 3.
		private final int LAYOUT_INDEX = 10000000;

		@Override
		public void onClick(View v) {
			// Taps are ignored while a refresh started by threadList runs, since list may be
			// replaced.
			if (!unClickFlag) {
				Theme theme = new Theme(MyWeiboDetailText.this);
				RelativeLayout timeLineItemTop = (RelativeLayout) v
						.findViewById(R.id.timelime_item_top);
				RelativeLayout timeLineItemBottom = (RelativeLayout) v
						.findViewById(R.id.timelime_item_bottom);

				// Highlights the row and remembers it, so onPause or the dialog can restore it.
				viewTemp = v;
				v.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_repeat));
				timeLineItemTop.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_1));
				timeLineItemBottom.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.timeline_item_selected_3));

				int position = v.getId() - LAYOUT_INDEX;
				Comment comment = list.get(position);
				final User user = comment.getUser();

				final weibo4j.Status status = comment.getStatus();
				final List<weibo4j.Status> list2 = new ArrayList<weibo4j.Status>();
				list2.clear();
				list2.add(status);

				// 按下评论列表头像显示AlertDialog
				new AlertDialog.Builder(MyWeiboDetailText.this)
						.setTitle(user.getScreenName())
						.setItems(
								R.array.alert_my_weibo_detaitext_comment_item_event,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										android.text.ClipboardManager clip;
										// Profile and reply leave the highlight for onPause to
										// undo when the next screen opens; copy and cancel undo it
										// here.
										switch (whichButton) {
										case 0: // 查看个人资料
											Intent intentUser = new Intent();
											intentUser
													.setClass(
															MyWeiboDetailText.this,
															MyWeiboOthersInformation.class);
											intentUser.putExtra("USER", user);
											startActivity(intentUser);
											break;

										// Reply sends the comment's own status id and comment id
										// with FeedBack 6. Request code 0 makes a mode 3 refresh
										// follow.
										case 1: // 回复
											Intent intent = new Intent(
													MyWeiboDetailText.this,
													NewBlog.class);
											Bundle mBundle = new Bundle();
											mBundle.putString("sID",
													String.valueOf(status
															.getId()));
											mBundle.putString("comment",
													comment.getText());
											mBundle.putString("screenName",
													user.getScreenName());
											mBundle.putString("commentID",
													String.valueOf(comment
															.getId()));
											intent.putExtras(mBundle);
											intent.putExtra("FeedBack", 6);
											startActivityForResult(intent, 0);
											break;
										case 2:// 复制文本
											clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
											clip.setText(comment.getText()
													.toString());
											if (viewTemp != null)
												viewTemp
														.setBackgroundDrawable(theme
																.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
											timeLineItemTop
													.setBackgroundDrawable(theme
															.getDrawableFromIdentifier(R.drawable.timeline_item_1));
											timeLineItemBottom
													.setBackgroundDrawable(theme
															.getDrawableFromIdentifier(R.drawable.timeline_item_3));
											viewTemp = null;
											break;
										}
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										if (viewTemp != null)
											viewTemp
													.setBackgroundDrawable(theme
															.getDrawableFromIdentifier(R.drawable.timeline_item_repeat));
										timeLineItemTop
												.setBackgroundDrawable(theme
														.getDrawableFromIdentifier(R.drawable.timeline_item_1));
										timeLineItemBottom
												.setBackgroundDrawable(theme
														.getDrawableFromIdentifier(R.drawable.timeline_item_3));
										viewTemp = null;
									}
								}).create().show();
			}
		}
	};
	// 每条评论面板下面的Reply按钮
	OnClickListener itemReplyClickEvent = new OnClickListener() {
		private final int REPLYBUTTON_INDEX = 0;

		@Override
		public void onClick(View v) {
			// The button id is the adapter position, because REPLY_INDEX is 0. The reply intent
			// matches option 1 of the row dialog.
			int position = v.getId() - REPLYBUTTON_INDEX;
			Comment comment = list.get(position);
			User user = comment.getUser();

			final weibo4j.Status status = comment.getStatus();
			// 转到回复评论页面
			Intent intent = new Intent(MyWeiboDetailText.this, NewBlog.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("sID", String.valueOf(status.getId()));
			mBundle.putString("comment", comment.getText());
			mBundle.putString("screenName", user.getScreenName());
			mBundle.putString("commentID", String.valueOf(comment.getId()));
			intent.putExtras(mBundle);
			intent.putExtra("FeedBack", 6);
			startActivityForResult(intent, 0);
		}
	};

	ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			int id;
			try {
				// The image source must be a decimal resource id; a non-number or a missing
				// resource gives null.
				id = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}

			// 根据id从资源文件中获取图片对象
			Drawable d;
			try {
				d = getResources().getDrawable(id);
			} catch (android.content.res.Resources.NotFoundException e) {
				return null;
			}
			if (d == null) {
				return null;
			}
			// Bounds are set to the natural size because a drawable starts with empty bounds and
			// would draw nothing.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;

		}
	};
	
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		// Runs on a font or full setting change. Each of the four header texts gets its FontConfig
		// base size plus fontChangeValue, e.g. base 14 with change 2 gives 16. Comment rows are
		// not resized here.
		if(updateType == SettingChangeListener.UpdateType.ALL || updateType == SettingChangeListener.UpdateType.FONT){
			myWeiboDetailScreenName.setTextSize(FontConfig.Font_User_Screen_Name_Value + FontConfig.fontChangeValue);
			myWeiboDetailVerified.setTextSize(FontConfig.Font_User_Verified_Value + FontConfig.fontChangeValue);
			myWeiboDetailContent.setTextSize(FontConfig.Font_State_Content_Value + FontConfig.fontChangeValue);
			myWeiboDetailRetweetedStatus.setTextSize(FontConfig.Font_State_Retweeted_Content_Value + FontConfig.fontChangeValue);
		}
	}

	public SpannableStringBuilder ShowWeiboContent(
			SpannableStringBuilder stringBuilder, String contentString) {

		// Walks the text once. At each '[' it looks for the next ']'. If the token with both
		// brackets is a known emotion, an ImageSpan of that drawable covers it and the characters
		// stay in place. E.g. in "ab[x]c" with "[x]" known, the image covers indices 2 to 4.
		for (int i = 0; i < stringBuilder.length(); i++) {
			char ch = stringBuilder.charAt(i);
			if (ch == '[') {
				for (int j = i + 1; j < stringBuilder.length(); j++) {
					char ch1 = stringBuilder.charAt(j);
					if (ch1 == ']') {
						// The token runs from the first ']' after i, so "[a[b]" is looked up as a
						// whole, not as "[b]".
						CharSequence subCharSequence = stringBuilder.subSequence(i, j+1);
						String strTemp =subCharSequence.toString();
						if (EmotionUtil.emotionToDrawableMap().containsKey(strTemp)) {
							Drawable drawable = getResources().getDrawable(
									EmotionUtil.getDrawableFromEmontion(strTemp));
							// Bounds are set first, or the image span would draw nothing.
							drawable.setBounds(0, 0, drawable
									.getIntrinsicWidth(), drawable
									.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
							stringBuilder.setSpan(span, i, j + 1,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
						// Scanning resumes after ']'. A '[' with no later ']' ends the inner loop
						// with i unchanged, so the outer loop just moves on one character.
						i = j;
						break;

					}
				}

			}

		}
		// Returns the same builder it was given, changed in place.
		return stringBuilder;
	}



}
