/*
 * Builds a settings screen of four grouped lists: display, sound, image quality and update check.
 * Each group is a SettingLinearLayoutView fed by a ListAdapter. InitUI attaches the adapters
 * first. It then finds each group's rows, using the row position as the view id, restores their
 * checkbox states from several SharedPreferences files and wires a listener to each checkbox. Font
 * size and notification choices open managed dialogs through showDialog and onCreateDialog. These
 * write to preferences and to static config fields that other screens read. The update row runs
 * AsyncClass, which shows a progress dialog, reads the app version in the background and hands the
 * server's answer to UpdateControl.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.control.UpdateControl;
import com.vellefen.font.FontConfig;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.view.CustomizeToast;
import com.vellefen.view.SettingLinearLayoutView;

public class MyWeiboSetting extends SettingBaseActivity {

	private ImageView goBackHover;
	private TextView settingTitle;

	/**
	 * Dialog ids for showDialog and onCreateDialog. SETFONT is also compared with the clicked
	 * row's view id in setFontListener, so the font row must carry id 0.
	 */
	private final static int SETFONT = 0;
	private final static int SETNOTIFY = 1;

	/**
	 * These are preference file names. SP_SETTING_IMAGE is a file whose key SP_SETTING_IMAGE_VALUE
	 * holds one of the H, L or M strings below.
	 */
	private final static String SP_SETTING_NOTIFY = "sp_setting_notify";
	private final static String SP_SETTING_SOUND = "sp_setting_sound";
	private final static String SP_SETTING_IMAGE = "sp_setting_image";
	private final static String SP_SETTING_IMAGE_VALUE = "sp_setting_image_value";
	private final static String SP_SETTING_IMAGE_H = "sp_setting_image_high";
	private final static String SP_SETTING_IMAGE_L = "sp_setting_image_low";
	private final static String SP_SETTING_IMAGE_M = "sp_setting_image_middle";

	/**
	 * Public so other classes can read the same store. WEIBO_SP_SETTING is a file holding the font
	 * index under WEIBO_SP_SETTING_FONT and the thumbnail flag under WEIBO_SP_SETTING_THUMBNAIL.
	 * WEIBO_SP_SETTING_NETWORK is used as a separate file name, not as a key.
	 */
	public final static String WEIBO_SP_SETTING = "weibo_sp_setting";
	public final static String WEIBO_SP_SETTING_THUMBNAIL = "weibo_sp_setting_thumbnail";
	public final static String WEIBO_SP_SETTING_FONT = "weibo_sp_setting_font";
	public final static String WEIBO_SP_SETTING_NETWORK = "weibo_sp_setting_network";

	private SettingLinearLayoutView setFont;
	private SettingLinearLayoutView setSound;
	private SettingLinearLayoutView setImage;
	private SettingLinearLayoutView checkUpdate;
	/**
	 * Shared by every group's ontouchListener. It holds the background captured at touch down so
	 * it can be put back at touch up or cancel.
	 */
	private Drawable selectedBackground;
	/**
	 * The mode tells ListAdapter which group it serves, and so which row uses the arrow-and-value
	 * layout instead of a checkbox: MODE_SHOW row 0, MODE_SOUND row 1 and MODE_UNPDATE row 0.
	 */
	private static final int MODE_SHOW = 0;
	private static final int MODE_SOUND = 1;
	private static final int MODE_IMAGE = 2;
	private static final int MODE_UNPDATE = 3;



	/**
	 * Loaded from resources in InitUI. The length of each array sets how many rows its group has.
	 */
	private String[] sSetFont;
	private String[] sSetImage;
	private String[] sSetSound;
	private String[] sCheckUpdate;

	private static final int CHECKUPDATE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_setting);
		InitUI();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
	}

	/**
	 * Themes the header, gives each group its adapter and click and touch listeners, then restores
	 * saved states. The loops below expect each group to already hold its row views right after
	 * setAdapter, and they find them by position id.
	 */
	private void InitUI() {
		Theme theme = new Theme(this);
		RelativeLayout rlNowTheme = (RelativeLayout) findViewById(R.id.mask);
		rlNowTheme.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.mask_4));
		ImageButton goBack = (ImageButton) findViewById(R.id.goBack);
		settingTitle = (TextView) findViewById(R.id.space2);
		goBackHover = (ImageView) findViewById(R.id.goBackHover);

		goBack.setBackgroundDrawable(theme
				.getDrawableFromIdentifier(R.drawable.detail_button_back));
		settingTitle.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_Title_color));
		settingTitle.setShadowLayer(0.3f, 0, 1,
				theme.getColorFromIdentifier(R.string.Mask_Title_shaow));

		// The same resources are used to fill each group.
		sSetFont = getResources().getStringArray(R.array.settingShow);
		sSetSound = getResources().getStringArray(R.array.settingSound);
		sSetImage = getResources().getStringArray(R.array.settingImage);
		sCheckUpdate = getResources().getStringArray(R.array.settingNetWork);

		// 绑定控件
		setFont = (SettingLinearLayoutView) findViewById(R.id.setWord);
		setSound = (SettingLinearLayoutView) findViewById(R.id.setSound);
		setImage = (SettingLinearLayoutView) findViewById(R.id.setImage);
		checkUpdate = (SettingLinearLayoutView) findViewById(R.id.checkUpdate);

		setFont.setOnclickLinstener(setFontListener);
		setFont.setOnTouchListener(ontouchListener);
		setFont.setAdapter(new ListAdapter(MyWeiboSetting.this, sSetFont,
				MODE_SHOW));

		setSound.setOnclickLinstener(setSoundListener);
		setSound.setOnTouchListener(ontouchListener);
		setSound.setAdapter(new ListAdapter(MyWeiboSetting.this, sSetSound,
				MODE_SOUND));

		setImage.setOnclickLinstener(setImageListener);
		setImage.setOnTouchListener(ontouchListener);
		setImage.setAdapter(new ListAdapter(MyWeiboSetting.this, sSetImage,
				MODE_IMAGE));

		checkUpdate.setOnclickLinstener(setUpdateListener);
		checkUpdate.setOnTouchListener(ontouchListener);
		checkUpdate.setAdapter(new ListAdapter(MyWeiboSetting.this,
				sCheckUpdate, MODE_UNPDATE));

		// 让setImage部分显示图片质量
		ListAdapter adapterTemp = (ListAdapter) setImage.getAdapter();
		SharedPreferences sharedImage = getSharedPreferences(SP_SETTING_IMAGE,
				MODE_PRIVATE);
		// An image quality that has never been saved defaults to the middle setting.
		String imageQuality = sharedImage.getString(SP_SETTING_IMAGE_VALUE,
				SP_SETTING_IMAGE_M);// 默认是中图

		// Maps the stored string to a row index: high 0, middle 1, low 2. Example: a stored
		// "sp_setting_image_low" gives 2, so only the third row is checked. An unrecognised string
		// keeps 0.
		int selectedIdTemp = 0;
		if (imageQuality.equals(SP_SETTING_IMAGE_H)) {
			selectedIdTemp = 0;
		} else if (imageQuality.equals(SP_SETTING_IMAGE_M)) {
			selectedIdTemp = 1;
		} else if (imageQuality.equals(SP_SETTING_IMAGE_L)) {
			selectedIdTemp = 2;
		}
		int i = 0;
		for (i = 0; i < adapterTemp.getCount(); i++) {
			ViewHolder holderTemp = (ViewHolder) setImage.findViewById(i)
					.getTag();
			// Each checkbox gets its row index as its id, so setImageRightCheckListener can match
			// a tapped box to the row with the same id.
			holderTemp.rightCheck.setId(i);
			holderTemp.rightCheck.setOnClickListener(setImageRightCheckListener);
			if (selectedIdTemp == i) {
				holderTemp.setRightCheck(true);
			} else {
				holderTemp.setRightCheck(false);
			}
		}

		// 设置是否显示缩略图及网络设置
		ListAdapter adapterShowTemp = (ListAdapter) setFont.getAdapter();
		// Row 0 of the display group uses the arrow layout and has no checkbox, so the null check
		// skips it. Only rows 1 and 2 are wired.
		for (i = 0; i < adapterShowTemp.getCount(); i++) {
			View viewTemp = setFont.findViewById(i);
			if (viewTemp == null)
				continue;
			ViewHolder holderTemp = (ViewHolder) viewTemp.getTag();
			if (holderTemp.rightCheck == null)
				continue;
			if (i == 1) {
				// The offset of 1000 keeps this checkbox's id apart from the row ids in setFont.
				// The thumbnail listener adds the same 1000 to a row id to find its row.
				holderTemp.rightCheck.setId(i + 1000);
				holderTemp.rightCheck.setOnClickListener(setThumbnailRightCheckListener);
				holderTemp.setDefaultThumbnail(ThumbnailConfig.isThumbnailShow);

			} else if (i == 2) {
				SharedPreferences shared = getSharedPreferences(
						WEIBO_SP_SETTING_NETWORK, MODE_PRIVATE);
				boolean isNetworkSettingChanged;
				// The network flag counts as on until it has been saved once.
				isNetworkSettingChanged = shared.getBoolean("isNetworkSettingChanged", true);
				holderTemp.rightCheck.setId(i);
				holderTemp.rightCheck.setOnClickListener(setNetRightCheckListener);
				holderTemp.setRightCheck(isNetworkSettingChanged);
			}
		}

		//实现消息是否设置声音
		ListAdapter adapterViewSoundTempAdapter = (ListAdapter) setSound.getAdapter();
		// In the sound group the checkbox row gets id 0 and toggles the sound preference. The row
		// without a checkbox (position 1) gets id 1 and opens the notification dialog instead.
		for (i = 0; i < adapterViewSoundTempAdapter.getCount(); i++) {
			View viewTempView = setSound.findViewById(i);
			if (viewTempView == null)
				continue;
			ViewHolder holderTemp = (ViewHolder) viewTempView.getTag();
			if (holderTemp.rightCheck != null) {
				SharedPreferences shared = getSharedPreferences(
						SP_SETTING_SOUND, MODE_PRIVATE);
				boolean isSound;
				isSound = shared.getBoolean("isSoundOrNot", false);
				viewTempView.setId(0);
				holderTemp.rightCheck.setOnClickListener(setSoundRightCheckListener);
				holderTemp.setRightCheck(isSound);
			} else {
				viewTempView.setId(1);
				viewTempView.setOnClickListener(setNotifyListener);
			}
		}

		// 判断声音是否打开
		SharedPreferences sharedSound = getSharedPreferences("settingInfo", MODE_PRIVATE);
		// This is a separate "settingInfo" file. Its isSound flag drives the selected state of the
		// whole sound group and is written back by setSoundListener.
		boolean isSound = sharedSound.getBoolean("isSound", false);
		setSound.setSelected(isSound);

		goBack.setOnTouchListener(goBackTouchEvent);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the hover image while the back button is held. Returning false lets the button's own
	 * click handling still run finish().
	 */
	View.OnTouchListener goBackTouchEvent = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				goBackHover
						.setImageResource(R.drawable.button_and_hometab_transparent);
			}
			return false;
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == SETFONT) {
			// The current font index becomes the item that is checked when the list opens.
			final int lastFontType = FontConfig.fontType;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.settingFont)
					.setSingleChoiceItems(R.array.fontSize, lastFontType,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Each tap applies the font at once and saves the index,
									// before OK or cancel is pressed.
									switch (whichButton) {
									case 0:
										FontConfig.SetFont(whichButton);
										break;
									case 1:
										FontConfig.SetFont(whichButton);
										break;
									case 2:
										FontConfig.SetFont(whichButton);
										break;
									case 3:
										FontConfig.SetFont(whichButton);
										break;
									}
									SharedPreferences settingPreference = getSharedPreferences(WEIBO_SP_SETTING, MODE_PRIVATE);
									SharedPreferences.Editor edit = settingPreference.edit();
									edit.putInt(WEIBO_SP_SETTING_FONT, FontConfig.fontType);
									edit.commit();
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 相应点击肯定按钮后的操作
									TextView txtView = (TextView) setFont
											.findViewById(R.id.theme);
									int index = FontConfig.fontType;
									if (index == 0) {
										txtView.setText(R.string.fontSmall);
									} else if (index == 1) {
										txtView.setText(R.string.fontNormal);
									} else if (index == 2) {
										txtView.setText(R.string.fontMBig);
									} else {
										txtView.setText(R.string.fontBBig);
									}

									// Observers are told only when the font differs from the last
									// value sent. Example: with last 1 and new 2, a FONT update
									// goes out and last becomes 2. Pressing OK again then returns
									// early.
									if (FontConfig.lastFontType == FontConfig.fontType) {
										return;
									}

									SettingNotifier notifier = SettingNotifier
											.getInstance();
									notifier.setChanged();
									notifier.notifyObservers(SettingChangeListener.UpdateType.FONT);
									FontConfig.lastFontType = FontConfig.fontType;
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		} else if (id == SETNOTIFY) {// 设置更新提醒内容为字符串"数组"
			// The order of the four labels matches cases 0 to 3 and the four preference keys
			// below. A key that has never been saved reads as checked.
			final String[] notifys = { "@我提醒", "评论提醒", "私信提醒", "新粉丝提醒" };
			// 未保存过的项默认为选中
			final boolean[] selItems = new boolean[4];
			// 初始化原来用户数据
			final SharedPreferences shared = getSharedPreferences(
					SP_SETTING_NOTIFY, MODE_PRIVATE);
			boolean isNotifyMetions, isNotifyComments, isNotifyDMs, isNotifyFollows;
			isNotifyMetions = shared.getBoolean("isNotifiMetions", true);
			isNotifyComments = shared.getBoolean("isNotifiComments", true);
			isNotifyDMs = shared.getBoolean("isNotifiDMs", true);
			isNotifyFollows = shared.getBoolean("isNotifiFollows", true);
			selItems[0] = isNotifyMetions;
			selItems[1] = isNotifyComments;
			selItems[2] = isNotifyDMs;
			selItems[3] = isNotifyFollows;

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.notify_setting)
					.setMultiChoiceItems(notifys, selItems,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									// 编辑器为了相应编辑多选框
									SharedPreferences.Editor editor = shared
											.edit();
									NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// notification服务
									// Each toggle resets the matching unread counter on
									// MainActivity and cancels the system notification with that
									// fixed id. It then saves the new state. The counter and
									// notification are cleared whether the item is turned on or
									// off.
									switch (which) {
									case 0:
										MainActivity.sumOfNewMestions = 0;
										mNotificationManager
												.cancel(10002);
										editor.putBoolean("isNotifiMetions",
												isChecked);
										editor.commit();
										break;
									case 1:
										MainActivity.sumOfNewComments = 0;
										mNotificationManager
												.cancel(10003);
										editor.putBoolean("isNotifiComments",
												isChecked);
										editor.commit();
										break;
									case 2:
										MainActivity.sumOfNewDMs = 0;
										mNotificationManager
												.cancel(10004);
										editor.putBoolean("isNotifiDMs",
												isChecked);
										editor.commit();
										break;
									case 3:
										MainActivity.sumOfNewFollows = 0;
										mNotificationManager
												.cancel(10005);
										editor.putBoolean("isNotifiFollows",
												isChecked);
										editor.commit();
										break;
									default:
										break;
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
		}

		return dialog;
	}

	View.OnClickListener setFontListener = new View.OnClickListener() {
		// Only a click on the view whose id equals SETFONT opens the font dialog. Clicks that
		// arrive with any other id do nothing.
		public void onClick(View v) {
			int idTemp = v.getId();

			switch (idTemp) {
			case SETFONT:
				showDialog(SETFONT);
				break;
			}
		}
	};

	View.OnClickListener setImageListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	// 对单选进行监听
	View.OnClickListener setImageRightCheckListener = new View.OnClickListener() {
		public void onClick(View v) {
			ListAdapter adapterTemp = (ListAdapter) setImage.getAdapter();
			SharedPreferences shared = getSharedPreferences(SP_SETTING_IMAGE,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			for (int i = 0; i < adapterTemp.getCount(); i++) {
				View vTemp = setImage.findViewById(i);

				ViewHolder holderTemp = (ViewHolder) vTemp.getTag();
				if (v.getId() == vTemp.getId()) {
					int idTemp = v.getId();
					holderTemp.setRightCheck(true);
					String flag = "";
					switch (idTemp) {
					case 0:
						flag = SP_SETTING_IMAGE_H;
						break;
					case 1:
						flag = SP_SETTING_IMAGE_M;
						break;
					case 2:
						flag = SP_SETTING_IMAGE_L;
						break;
					}
					editor.putString(SP_SETTING_IMAGE_VALUE, flag);
					editor.commit();
				} else {
					holderTemp.setRightCheck(false);
				}
			}
		}
	};
	
	//对显示缩略图的单选
	View.OnClickListener setThumbnailRightCheckListener = new View.OnClickListener() {
		// Finds the row whose id plus 1000 equals the tapped checkbox's id, which is row 1. The
		// holder updates the thumbnail setting, and then ThumbnailConfig.isThumbnailShow is saved
		// as it stands afterwards.
		public void onClick(View v) {
			ListAdapter thumbnailAdapter = (ListAdapter) setFont.getAdapter();
			for (int i = 0; i < thumbnailAdapter.getCount(); i++) {
				View vTemp = setFont.findViewById(i);
				ViewHolder holderTemp = (ViewHolder) vTemp.getTag();
				if (v.getId() == vTemp.getId() + 1000) {
					holderTemp.setThumbnail(MyWeiboSetting.this);
					SharedPreferences settingPreference = getSharedPreferences(WEIBO_SP_SETTING, MODE_PRIVATE);
					SharedPreferences.Editor edit = settingPreference.edit();	
					edit.putBoolean(WEIBO_SP_SETTING_THUMBNAIL, ThumbnailConfig.isThumbnailShow);
					edit.commit();
				}
			}
		}
	};

	// 在设置界面进行监听
	View.OnClickListener setNotifyListener = new View.OnClickListener() {
		// Attached in InitUI to the sound group's row without a checkbox.
		public void onClick(View v) {
			showDialog(SETNOTIFY);
		}
	};

	//对声音是否打开做了监听
	View.OnClickListener setSoundRightCheckListener = new View.OnClickListener() {
		// Flips the stored value instead of reading the checkbox. It stays in step with the box
		// because InitUI set the box from this same key. Example: stored false, one tap saves
		// true.
		public void onClick(View v) {
			SharedPreferences shared = getSharedPreferences(SP_SETTING_SOUND, MODE_PRIVATE);
			boolean isSelected = shared.getBoolean("isSoundOrNot", false);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isSoundOrNot", !isSelected);
			editor.commit();
		}
	};

	//对网络设置做了监听
	View.OnClickListener setNetRightCheckListener = new View.OnClickListener() {
		// Flips the network flag in the same way. An unsaved flag counts as true, so the first tap
		// saves false.
		public void onClick(View v) {
			SharedPreferences shared = getSharedPreferences(WEIBO_SP_SETTING_NETWORK, MODE_PRIVATE);
			boolean isNetworkSettingChanged = shared.getBoolean("isNetworkSettingChanged", true);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isNetworkSettingChanged", !isNetworkSettingChanged);
			editor.commit();
		}
	};

	View.OnClickListener setSoundListener = new View.OnClickListener() {
		// Saves the group's selected state as it is at click time into the same settingInfo key
		// that InitUI reads.
		public void onClick(View v) {
			SharedPreferences shared = getSharedPreferences("settingInfo",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isSound", setSound.isSelected());
			editor.commit();
		}
	};

	View.OnClickListener setUpdateListener = new View.OnClickListener() {
		// A new task is made on each click, since an AsyncTask instance can execute only once.
		public void onClick(View v) {
			AsyncClass asyncClass = new AsyncClass(MyWeiboSetting.this);
			asyncClass.execute();
		}
	};

	// 按下时记住背景，抬起或取消时恢复
	View.OnTouchListener ontouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MASK:
				// A single field serves every group, so each touch down replaces the background
				// from the one before.
				selectedBackground = v.getBackground();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundDrawable(selectedBackground);
				break;
			}
			// Returning false leaves the event to the view's own handling, so the click listeners
			// still fire.
			return false;
		}
	};

	/**
	 * Builds each group's rows and stores a ViewHolder as each row's tag. InitUI and the listeners
	 * later read that tag back through findViewById and getTag.
	 */
	public class ListAdapter extends BaseAdapter {
		private int mode;
		private String[] itemList;
		private LayoutInflater mInflater;

		public ListAdapter(Context context, String[] obj, int mode) {
			mInflater = LayoutInflater.from(context);
			this.itemList = obj;
			this.mode = mode;
		}

		public int getCount() {
			return itemList.length;
		}

		/**
		 * Both the item and its id are just the position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int count;
			int idTemp;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The rows listed here get the arrow-and-value layout. All other rows get the
				// checkbox layout, and only those have rightCheck set.
				if (mode == MODE_SHOW && position == 0 || mode == MODE_SOUND
						&& position == 1 || mode == MODE_UNPDATE
						&& position == 0) {
					convertView = mInflater.inflate(R.layout.my_weibo_text_image, null);
					holder.leftText = (TextView) convertView
							.findViewById(R.id.text);
					holder.leftText.setGravity(Gravity.CENTER);
					holder.leftText.setPadding(0, 5, 0, 5);
					holder.rightImg = (ImageView) convertView
							.findViewById(R.id.icon);

					holder.rightText = (TextView) convertView
							.findViewById(R.id.theme);
					holder.rightText.setTextColor(Color.parseColor("#3a81d2"));
					holder.leftText.setTextSize(19.0f);
					holder.rightText.setGravity(Gravity.CENTER);
					holder.rightImg.setPadding(0, 0, 0, 6);
					holder.rightText.setPadding(0, 0, 0, 9);
					holder.leftImg = (ImageView) convertView
							.findViewById(R.id.leftImg);
				} else {
					convertView = mInflater.inflate(R.layout.my_weibo_setting_checkbox, null);
					holder.rightLayout = (LinearLayout) convertView
							.findViewById(R.id.right);

					holder.leftText = (TextView) convertView
							.findViewById(R.id.text);
					holder.leftText.setGravity(Gravity.CENTER);

					holder.rightCheck = (CheckBox) convertView
							.findViewById(R.id.choice);

					// Top and bottom padding depend on where the row sits: a lone row 19/5, the
					// first 21/2, the last 20/2 and any middle row 23/3. Example: with three rows,
					// positions 0, 1 and 2 get top padding 21, 23 and 20.
					count = getCount();
					idTemp = position;
					if (count == 1) {
						holder.leftText.setPadding(0, 19, 0, 5);
					} else if (idTemp == 0) {
						holder.leftText.setPadding(0, 21, 0, 2);
					} else if (idTemp == count - 1) {
						holder.leftText.setPadding(0, 20, 0, 2);
					} else {
						holder.leftText.setPadding(0, 23, 0, 3);
					}
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row gets its label. The switch below adds extras only to the arrow-layout
			// rows.
			holder.leftText.setText(itemList[position]);

			// Arrow rows hide the left image and show the "more" arrow. Display row 0 also shows
			// the current font name.
			switch (mode) {
			case MODE_SHOW:
				switch (position) {
				case 0:
					holder.leftImg.setVisibility(View.GONE);
					holder.rightImg.setImageResource(R.drawable.setup_button_more);

					int index = FontConfig.fontType;
					if (index == 0) {
						holder.rightText.setText(R.string.fontSmall);
					} else if (index == 1) {
						holder.rightText.setText(R.string.fontNormal);
					} else if (index == 2) {
						holder.rightText.setText(R.string.fontMBig);
					} else {
						holder.rightText.setText(R.string.fontBBig);
					}
					break;
				}
				break;
			case MODE_SOUND:
				switch (position) {
				case 1:
					holder.leftImg.setVisibility(View.GONE);
					holder.rightImg
							.setImageResource(R.drawable.setup_button_more);
					break;
				}
				break;
			case MODE_UNPDATE:
				switch (position) {
				case 0:
					holder.leftImg.setVisibility(View.GONE);
					holder.rightImg
							.setImageResource(R.drawable.setup_button_more);
					break;
				}
				break;
			}
			return convertView;
		}
	}

	/**
	 * onPreExecute shows the progress dialog, and doInBackground asks UpdateControl about the
	 * installed versionName. The answer is kept in resutleUpdate rather than returned, and
	 * onPostExecute reads that field.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		private ProgressDialog progressDlg;
		private Context context;
		private String resutleUpdate = "";
		UpdateControl updateControl;

		public AsyncClass(Context context) {
			this.context = context;
			updateControl = new UpdateControl();
		}

		// 这个函数在doInBackground调用之后被调用，一般情况下在这个函数中做UI操作
		@Override
		protected void onPostExecute(String result) {
			// Closes the progress dialog and shows a toast when the answer contains "noUpdate".
			// Whatever the answer, it then passes it and the screen width to updateNow.
			progressDlg.cancel();
			if (resutleUpdate.contains("noUpdate")) {
				CustomizeToast customizeToast = new CustomizeToast(context);
				customizeToast.centerInScreenToast("该版本是最新版本");
			}
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();
			int widthOfScreen = display.getWidth();
			updateControl.updateNow(context, resutleUpdate, widthOfScreen);
		}

		// 这个函数在doInBackground调用之前被调用，一般情况下通过这个函数来显示进度条
		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage("正在检测是否有新版本，请稍候……");
			progressDlg.setCancelable(true);
			progressDlg.show();
		}

		// 用于在后台检测是否有新版本
		@Override
		protected String doInBackground(String... params) {
			PackageManager manager;
			PackageInfo info = null;
			manager = this.context.getPackageManager();
			// If the package lookup throws, resutleUpdate keeps its initial value, and
			// onPostExecute still runs with it.
			try {
				info = manager.getPackageInfo(this.context.getPackageName(),
						0);
				String version = info.versionName;
				resutleUpdate = updateControl.resultToWhetherUpDate(version,
						"android");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Base class hook for broadcast setting changes. This screen takes no action on them.
	 */
	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		
	}
}
