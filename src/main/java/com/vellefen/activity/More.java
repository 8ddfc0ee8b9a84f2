/*
 * The "more" tab screen builds three tappable lists (draft and search entries, theme, settings,
 * about and feedback entries, and account entries) from string-array resources, each drawn by a
 * ListAdapter whose mode picks row layouts and icons. Click handlers treat the clicked view's id
 * as the row position and launch the matching screen. onCreate also starts AsyncClass, which runs
 * a version check off the UI thread and shows the result at once if the screen is visible, or
 * parks it in a static field for the next onResume. A theme or all-settings change rebuilds the
 * three adapters.
 */
package com.vellefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.control.UpdateControl;
import com.vellefen.databases.DraftDbAdapter;
import com.vellefen.setting.SettingBaseActivity;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.theme.Theme;
import com.vellefen.theme.ThemeSelector;
import com.vellefen.weibo.WeiboOnlineManager;

public class More extends SettingBaseActivity {
	/**
	 * Not final. The account row and the exit dialog both reset it to 100. onActivityResult
	 * finishes this screen for any result that comes back with this request code.
	 */
	public static int REQUEST_FINISHTHEACTIVITY = 100;
	private DraftDbAdapter draftAdapter;
	/**
	 * Row positions within each list, and each list restarts at 0. A position only has meaning
	 * together with the list's mode, so DRAFTBOX_SETUP_ID, THEME_CHOICE_ID and ADMIN_SETUP_ID all
	 * equal 0.
	 */
	private static final int INNOCENT_ID = 2;
	private static final int DRAFTBOX_SETUP_ID = 0;
	private static final int SEARCH_ID = 1;
	private static final int THEME_CHOICE_ID = 0;
	private static final int THEME_SETUP_ID = 1;
	private static final int ABOUT_ID = 2;
	private static final int FEEDBACK_ID = 3;
	private static final int ADMIN_SETUP_ID = 0;
	// mode 草稿箱模式
	private static final int MODE_DRAFT = 0;
	// 主题模式
	private static final int MODE_THEME = 1;
	// 账户管理模式
	private static final int MODE_ADMIN = 2;

	private MoreLinearLayoutView moreBoxChoice;
	private MoreLinearLayoutView moreThemeChoice;
	private MoreLinearLayoutView moreAdmin;
	private String[] sDraftItems;
	private String[] sThemeItems;
	private String[] sAdminItems;
	private ThemeSelector mTheme;

	/**
	 * Kept in fields so that doActivitySettingChange can replace them with adapters that read the
	 * new theme.
	 */
	private ListAdapter draftAdapterTemp = null;
	private ListAdapter themeAdapterTemp = null;
	private ListAdapter adminAdapterTemp = null;
	String skinVersionName = null;
	String versionName = null;
	String skinSelectedStr = "";
	/**
	 * make this info a global.
	 */
	private static boolean isShowCheckUpdateDialog = true;
	/**
	 * Holds an update result that arrived while the screen was paused. It is static, so every
	 * instance of this screen shares it.
	 */
	private static String resutleUpdateToResume = "";
	/**
	 * Background saved on touch down and put back on touch up or cancel. All three lists share
	 * this one field.
	 */
	private Drawable selectedBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		Log.v("Track3", "savedInstanceState" + savedInstanceState);
		mTheme = new ThemeSelector(this);
		// Relies on the content view set above, because InitUI looks up the list containers by id.
		InitUI();
		/**
		 * 执行更新检查
		 */
		AsyncClass asyncClass = new AsyncClass(this);
		asyncClass.execute();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowCheckUpdateDialog = true;
		if ((resutleUpdateToResume.length() != 0)
				&& (resutleUpdateToResume.contains("http://"))) {
			WindowManager manage = getWindowManager();
			Display display = manage.getDefaultDisplay();
			int widthOfScreen = display.getWidth();
			UpdateControl updateControl = new UpdateControl();
			updateControl.updateNow(More.this, resutleUpdateToResume,
					widthOfScreen);
			resutleUpdateToResume = "";
		}

		// Clears and rebinds the draft list so its first row, which counts drafts in getView, can
		// be built again after returning from another screen.
		moreBoxChoice.removeAllViews();
		moreBoxChoice.bindLinearLayout();
		addTitle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, onPostExecute stores the update result for onResume instead of showing a
		// dialog.
		isShowCheckUpdateDialog = false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FINISHTHEACTIVITY) {
			this.finish();
		}
	}

	@Override
	/** 点击后退键 确认是否退出 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Asks for confirmation before leaving. Returning true consumes the key, so the default
		// back handling never runs. Choosing cancel only dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(More.this)
					.setMessage(R.string.are_you_sure_exit)
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainActivity.unMainActivityAsyncClass = true;
									REQUEST_FINISHTHEACTIVITY = 100;
									More.this.finish();
								}
							})
					.setNegativeButton(
							R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void InitUI() {

		// Order matters: fillData uses the three containers found below, so they must be looked up
		// first.
		addTitle();
		moreBoxChoice = (MoreLinearLayoutView) findViewById(R.id.box);
		moreThemeChoice = (MoreLinearLayoutView) findViewById(R.id.theme);
		moreAdmin = (MoreLinearLayoutView) findViewById(R.id.admin);
		// Created once here. The draft row opens and closes it on every bind.
		draftAdapter = new DraftDbAdapter(this);
		fillData();
	}

	/** fill graphic listview */
	private void fillData() {

		// fill draft data
		sDraftItems = this.getResources().getStringArray(
				R.array.draft_item_choices);

		// fill theme data
		sThemeItems = this.getResources().getStringArray(
				R.array.theme_item_choices);
		// fill admin data
		sAdminItems = this.getResources().getStringArray(
				R.array.admin_item_choices);
		// The mode passed to each adapter decides which rows get the wider layout and which icons
		// are used.
		draftAdapterTemp = new ListAdapter(this, sDraftItems, MODE_DRAFT);
		themeAdapterTemp = new ListAdapter(this, sThemeItems, MODE_THEME);
		adminAdapterTemp = new ListAdapter(this, sAdminItems, MODE_ADMIN);

		moreBoxChoice.setOnclickLinstener(draftListener);
		moreBoxChoice.setOnTouchListener(ontouchListener);
		moreBoxChoice.setAdapter(draftAdapterTemp);
		moreThemeChoice.setOnclickLinstener(themeListener);
		moreThemeChoice.setOnTouchListener(ontouchListener);
		moreThemeChoice.setAdapter(themeAdapterTemp);
		moreAdmin.setOnclickLinstener(adminListener);
		moreAdmin.setOnTouchListener(ontouchListener);
		moreAdmin.setAdapter(adminAdapterTemp);
	}

	/**
	 * Draws the rows of one list. Row 0 of the theme list and row 0 of the draft list use a layout
	 * with text and an image on the right. All other rows use a plain text layout.
	 */
	public class ListAdapter extends BaseAdapter {
		public Theme theme;

		public ListAdapter(Context context, String[] list, int mode) {
			this.mInflater = LayoutInflater.from(context);
			this.itemList = list;
			this.mode = mode;
			theme = new Theme(context);
		}

		public int getCount() {
			// The row count comes straight from the resource array, so adding an entry there adds
			// a row.
			return itemList.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A holder is created only when a new view is inflated. For recycled views the cached
		 * holder is used, so only the settings below the else branch run again on reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// mode=1 主题模式 添加当前主题名称和右侧按钮
				if (mode == MODE_THEME && position == 0) {
					convertView = mInflater.inflate(
							R.layout.my_weibo_text_image, null);
					holder.leftText = (TextView) convertView
							.findViewById(R.id.text);
					holder.rightImg = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.rightText = (TextView) convertView
							.findViewById(R.id.theme);
					holder.leftImg = (ImageView) convertView
							.findViewById(R.id.leftImg);
				} else if (mode == MODE_DRAFT && position == 0) {
					convertView = mInflater.inflate(
							R.layout.my_weibo_text_image, null);
					holder.leftText = (TextView) convertView
							.findViewById(R.id.text);
					holder.rightImg = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.rightText = (TextView) convertView
							.findViewById(R.id.theme);
					holder.leftImg = (ImageView) convertView
							.findViewById(R.id.leftImg);
				} else {
					convertView = mInflater
							.inflate(R.layout.my_weibo_more_text, null);
					holder.leftText = (TextView) convertView
							.findViewById(R.id.text);
					holder.leftImg = (ImageView) convertView
							.findViewById(R.id.leftImg);
				}
				holder.leftText.setTextColor(theme
						.getColorFromIdentifier(R.string.More_Item_Text_color));
				// rightText exists only in the wider layout, so it is colored only for row 0 of
				// the theme and draft lists. In the plain layout it stays null.
				if (mode == MODE_THEME && position == 0)
					holder.rightText
							.setTextColor(theme
									.getColorFromIdentifier(R.string.More_Item_Text_color));
				else if (mode == MODE_DRAFT && position == 0)
					holder.rightText
							.setTextColor(theme
									.getColorFromIdentifier(R.string.More_Item_Text_color));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置控件图片和文字
			holder.leftText.setTextSize(17.0f);
			holder.leftText.setText(itemList[position]);

			switch (mode) {
			case MODE_THEME: {
				switch (position) {
				case THEME_CHOICE_ID: {
					holder.leftText.setPadding(5, 0, 0, 0);
					holder.leftImg.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_theme));
					holder.rightImg.setImageResource(R.drawable.setup_button_more);
					// 当前主题名字
					holder.rightText.setText(mTheme.getUsingThemeName());
				}
					break;
				case THEME_SETUP_ID: {
					holder.leftText.setPadding(17, 0, 0, 0);
					holder.leftImg.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_setting));
				}
					break;
				case ABOUT_ID: {
					holder.leftText.setPadding(17, 0, 0, 0);
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_about));
				}
					break;
				case FEEDBACK_ID: {
					holder.leftText.setPadding(17, 0, 0, 0);
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_feedback));
				}
					break;

				}
			}
				break;
			case MODE_DRAFT: {
				switch (position) {
				// Reads the user name from the "user" preferences, falling back to
				// WeiboOnlineManager.screenName, and counts that user's drafts. For example, 3
				// drafts show "3", while 0 drafts hide the count.
				case DRAFTBOX_SETUP_ID: {
					holder.leftText.setPadding(5, 0, 0, 0);
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_draft));
					holder.rightImg.setVisibility(View.GONE);

					SharedPreferences user = getSharedPreferences("user", 0);
					String userName = user.getString("userName",WeiboOnlineManager.screenName);

					// The database is opened just for this count, and the cursor and database are
					// closed again before the method returns.
					draftAdapter.open();
					Cursor cursor = draftAdapter.fetchByUserName(userName);
					int count = cursor.getCount();
					if (count > 0) {
						holder.rightText.setText(new StringBuilder(String
								.valueOf(count)).toString());
					} else {
						holder.rightText.setVisibility(View.GONE);
					}
					cursor.close();
					draftAdapter.close();

				}
					break;
				case SEARCH_ID:
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_search));
					holder.leftText.setPadding(17, 0, 0, 0);
					break;
				case INNOCENT_ID:
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_look));
					holder.leftText.setPadding(17, 0, 0, 0);
					break;
				}
			}
				break;
			case MODE_ADMIN: {
				switch (position) {
				case ADMIN_SETUP_ID:
					holder.leftText.setPadding(17, 0, 0, 0);
					holder.leftImg.setImageDrawable(theme
							.getDrawableFromIdentifier(R.drawable.more_icon_account));
					break;

				}
			}
				break;
			}
			return convertView;

		}

		private LayoutInflater mInflater;
		private String[] itemList;
		private int mode;

		/**
		 * Caches the child views looked up for one row. rightText and rightImg stay null for rows
		 * built from the plain layout.
		 */
		class ViewHolder {
			LinearLayout layout;
			TextView leftText;
			TextView rightText;
			ImageView leftImg;
			ImageView rightImg;
		}

	}

	/**
	 * Precondition: this screen must be hosted in a parent activity whose layout has
	 * R.id.tabtitle. getParent() is dereferenced directly, so running it standalone fails.
	 */
	private void addTitle() {
		new View(getApplicationContext());
		Theme theme = new Theme(this);
		LayoutInflater mInflater = LayoutInflater.from(this);
		RelativeLayout titleRelativeLayout = (RelativeLayout) getParent()
				.findViewById(R.id.tabtitle);
		View titleView = mInflater.inflate(R.layout.my_weibo_more_title, null);
		TextView titleMoreTextView = (TextView) titleView
				.findViewById(R.id.title);
		titleMoreTextView.setTextColor(theme
				.getColorFromIdentifier(R.string.Mask_Title_color));
		titleMoreTextView.setShadowLayer(0.3f, 0, 1, theme
				.getColorFromIdentifier(R.string.Mask_Title_shaow));
		titleMoreTextView.setText(R.string.my_weibo_more);
		// Clears the header first so repeated calls, such as the one in onResume, leave exactly
		// one title.
		titleRelativeLayout.removeAllViews();
		titleRelativeLayout.addView(titleView);
	}

	/**
	 * Create a repeatable image that is 'width' wide, using the passed in
	 * bitmap.
	 * 
	 * @param width width of the resulting bitmap
	 * @param image bitmap to tile horizontally
	 * @return the tiled bitmap
	 */
	public static Bitmap createRepeater(int width, Bitmap image) {
		// Works out how many copies of the image are needed, rounding up. With width 100 and a
		// 30-pixel image, (100+29)/30 = 4 copies drawn at x 0, 30, 60 and 90, and the last copy is
		// cut off at 100. The image width must be non-zero, and createBitmap needs a positive
		// width.
		int iWidth = image.getWidth();
		int count = (width + iWidth - 1) / iWidth; // rounding magic
		Bitmap bitmap = Bitmap.createBitmap(width, image.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; idx++)
			canvas.drawBitmap(image, idx * iWidth, 0, null);
		return bitmap;
	}

	/**
	 * Runs the update check. doInBackground stores its answer in resutleUpdate rather than
	 * returning it. onPostExecute then runs on the UI thread and either shows the answer or leaves
	 * it for onResume.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		private Context context;
		UpdateControl updateControl;
		private String resutleUpdate = "";

		public AsyncClass(Context context) {
			this.context = context;
			updateControl = new UpdateControl();
		}

		@Override
		protected void onPostExecute(String str) {
			// Stored before the visibility check, so a paused screen still finds the result in
			// onResume.
			resutleUpdateToResume = resutleUpdate;
			if (isShowCheckUpdateDialog) {
				resutleUpdateToResume = "";
				WindowManager manage = getWindowManager();
				Display display = manage.getDefaultDisplay();
				int widthOfScreen = display.getWidth();
				updateControl.updateNow(context, resutleUpdate, widthOfScreen);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = null;

			try {
				// Checks the installed versionName against the update service for the "android"
				// platform. If the package lookup fails, resutleUpdate stays empty.
				info = manager.getPackageInfo(context.getPackageName(), 0);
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
	 * The clicked view's id is used as the row position. The draft screen is started for a result
	 * with request code 0, and the search screen gets the extra "flag" set to 0.
	 */
	View.OnClickListener draftListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = v.getId();
			switch (position) {
			case DRAFTBOX_SETUP_ID:
				Intent intentDraft = new Intent(More.this, MyWeiboDraft.class);
				startActivityForResult(intentDraft, 0);
				break;

			case SEARCH_ID:
				Intent intentSearch = new Intent(More.this,
						MyWeiboSearch.class);
				intentSearch.putExtra("flag", 0);
				startActivity(intentSearch);
				break;
			case INNOCENT_ID:
				Intent intent = new Intent(More.this, MyWeiboInnocent.class);
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * The theme list uses request code 1000. The feedback row opens NewBlog with the extra
	 * "FeedBack" set to 0.
	 */
	View.OnClickListener themeListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = v.getId();
			switch (position) {
			case THEME_CHOICE_ID: {
				Intent intent1 = new Intent(More.this, MyWeiboThemeList.class);
				startActivityForResult(intent1, 1000);
				break;
			}
			case THEME_SETUP_ID:
				Intent intent = new Intent(More.this, MyWeiboSetting.class);
				startActivityForResult(intent, 0);
				break;
			case ABOUT_ID: {
				Intent intent4 = new Intent(More.this, MyWeiboAbout.class);
				startActivityForResult(intent4, 0);
				break;
			}
			case FEEDBACK_ID:
				Intent intent2 = new Intent(More.this, NewBlog.class);
				intent2.putExtra("FeedBack", 0);
				startActivityForResult(intent2, 0);
				break;
			}
		}
	};

	View.OnClickListener adminListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = v.getId();
			switch (position) {
			case ADMIN_SETUP_ID:
				Intent intent = new Intent(More.this,
						MyWeiboAccountManager.class);
				// Reset before launching, so that whatever the account manager returns makes
				// onActivityResult finish this screen, whatever its resultCode.
				REQUEST_FINISHTHEACTIVITY = 100;
				startActivityForResult(intent, REQUEST_FINISHTHEACTIVITY);
				break;
			}
		}
	};
	/**
	 * Returns false so the touch is not consumed and the list's click handling still runs after
	 * the background is restored.
	 */
	View.OnTouchListener ontouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MASK:
				selectedBackground = v.getBackground();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundDrawable(selectedBackground);
				break;
			}
			return false;
		}
	};

	@Override
	protected void doActivitySettingChange(SettingChangeListener.UpdateType update) {
		// Only ALL or THEME changes matter here. New adapters build their own Theme, so the
		// rebound rows pick up the new colors and icons. Old rows are removed first so they are
		// not duplicated.
		if (update == SettingChangeListener.UpdateType.ALL || update == SettingChangeListener.UpdateType.THEME) {
			draftAdapterTemp = new ListAdapter(this, sDraftItems, MODE_DRAFT);
			themeAdapterTemp = new ListAdapter(this, sThemeItems, MODE_THEME);
			adminAdapterTemp = new ListAdapter(this, sAdminItems, MODE_ADMIN);
			moreBoxChoice.removeAllViews();
			moreThemeChoice.removeAllViews();
			moreAdmin.removeAllViews();

			moreBoxChoice.setAdapter(draftAdapterTemp);
			moreThemeChoice.setAdapter(themeAdapterTemp);
			moreAdmin.setAdapter(adminAdapterTemp);
		}

	}

}
