/*
 * Lists the saved weibo accounts and lets the user switch the active one, add one through Login,
 * or delete one. fillData loads the list from WeiboSerializationManeger, and the inner adapter
 * reads that same list by position, so list order is display order and index 0 is shown as the
 * current account. isEditFlag switches between normal mode, where tapping a row switches account
 * and the add button opens Login, and edit mode, where each row shows a delete icon. Switching or
 * deleting writes the list back through serAccountCreate. It also updates static fields on
 * WeiboOnlineManager and MainActivity and the "defaultloginuser" and "startpage" preferences.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.service.FindUnreadInfoService;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboAccountManager;
import com.vellefen.weibo.WeiboCacheImage;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.List;

import weibo4j.User;

public class MyWeiboAccountManager extends Activity {

	private ListView listView;
	private TextView editOrFinish;

	private MyWeiboAccountListAdapter myWeiboAccountListAdapter;
	/**
	 * Shared with the adapter; reordering or removing entries here changes what the rows show
	 * after a refresh.
	 */
	private List<WeiboAccountManager> list;
	/**
	 * False is normal mode, true is edit mode with delete icons.
	 */
	private boolean isEditFlag = false;

	/**
	 * Static and reassigned at runtime: addClickEvent sets it to 150 before opening Login, and
	 * deleting the default account sets it to -1. onActivityResult compares against the current
	 * value.
	 */
	public static int REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_account_manage);

		InitUI();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Sets the same static flag on More that backClickEvent sets, so both ways of leaving
		// behave alike.
		More.REQUEST_FINISHTHEACTIVITY = -1;
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes for any result of the add flow, including when Login is cancelled, since
		// resultCode is not checked.
		if (requestCode == REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY)
			this.finish();
	}

	private void InitUI() {
		TextView back = (TextView) findViewById(R.id.back);
		editOrFinish = (TextView) findViewById(R.id.edit);
		listView = (ListView) findViewById(R.id.my_account_list);
		Button add = (Button) findViewById(R.id.add_account);

		back.setOnClickListener(backClickEvent);
		editOrFinish.setOnClickListener(editOrFinishClickEvent);
		add.setOnClickListener(addClickEvent);

		// Must run before the adapter is set, because getCount and getView read list.
		fillData();

		myWeiboAccountListAdapter = new MyWeiboAccountListAdapter(this);
		listView.setAdapter(myWeiboAccountListAdapter);

		listView.setOnItemClickListener(listClickEvent);

	}

	private void fillData() {
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(this);
		list = wbSM.serAccountRestore();
	}

	View.OnClickListener backClickEvent = new View.OnClickListener() {
		public void onClick(View v) {

			More.REQUEST_FINISHTHEACTIVITY = -1;
			MyWeiboAccountManager.this.finish();
		}
	};

	View.OnClickListener editOrFinishClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			if (isEditFlag == false) {
				isEditFlag = true;
				editOrFinish.setText(R.string.finish);
			} else {
				isEditFlag = false;
				editOrFinish.setText(R.string.edit);
			}
			// Setting the same adapter again makes the ListView rebuild every row through getView,
			// so rows switch between the default icon and the delete icon.
			listView.setAdapter(myWeiboAccountListAdapter);
		}
	};

	View.OnClickListener addClickEvent = new View.OnClickListener() {
		public void onClick(View v) {

			// In edit mode the add button does nothing.
			if (isEditFlag == false) {
				Intent mainIntent = new Intent();
				mainIntent.setClass(MyWeiboAccountManager.this, Login.class);
				REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY = 150;
				MyWeiboAccountManager.this
						.startActivityForResult(mainIntent, REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY);

			}
		}
	};

	View.OnClickListener deleteConfirmClickEvent = new View.OnClickListener() {
		public void onClick(final View view) {

			new AlertDialog.Builder(MyWeiboAccountManager.this)
					.setMessage(R.string.are_you_sure_to_delete_account)
					.setPositiveButton(getString(R.string.alert_dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
											MyWeiboAccountManager.this);
									try {

										// the delete icon's id encodes the list position
										int position = view.getId()
												- myWeiboAccountListAdapter.CONFIRM_INDEX;
										WeiboAccountManager wbAM = (WeiboAccountManager) list
												.get(position);
										User user = wbAM.getUser();
										String defaultID = getSharedPreferences(
												"defaultloginuser",
												Context.MODE_PRIVATE)
												.getString("defaultuserid", "");
										// Deleting the account stored as the default login means
										// there is no longer an active account.
										if (defaultID.equals(String.valueOf(user
												.getId()))) {// 是default账号
											list.remove(position);
											wbSM.serAccountCreate(list);
											{
												SharedPreferences startPage = getSharedPreferences(
														"startpage",
														Context.MODE_PRIVATE);
												// Resets the stored start page to 0 before returning
												// to login.
												startPage.edit()
														.putInt("startpage", 0)
														.commit();
											}
											Intent i = new Intent(
													MyWeiboAccountManager.this,
													FindUnreadInfoService.class);
											i.putExtra("finishAllActivity", 1);
											// The extra only rides on the stop request, which
											// stopService passes to the system.
											stopService(i);
											MainActivity.tempEmail = null;

											// A negative request code makes startActivityForResult
											// return no result, and this activity finishes right
											// away anyway.
											REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY = -1;
											Intent intent = new Intent();
											intent.setClass(
													MyWeiboAccountManager.this,
													Login.class);
											MyWeiboAccountManager.this
													.startActivityForResult(
															intent,
															REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY);
											MyWeiboAccountManager.this
													.finish();
										} else {// 不是default账号
											// Deleting any other account just rewrites the saved
											// list and refreshes the rows in place.
											list.remove(position);
											wbSM.serAccountCreate(list);
											myWeiboAccountListAdapter
													.notifyDataSetChanged();
										}

									} catch (Exception e) {
										// Any failure, such as a position outside the list, is
										// printed and the dialog closes.
										e.printStackTrace();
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

	AdapterView.OnItemClickListener listClickEvent = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View convertView,
				int position, long arg3) {

			WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
					MyWeiboAccountManager.this);

			WeiboAccountManager weiboSelectedAccountManager = list.get(position);
			User user = weiboSelectedAccountManager.getUser();
			boolean isRecord = weiboSelectedAccountManager.getIsRecord();

			// Row taps are ignored in edit mode.
			if (isEditFlag == false) {
				// Only an account other than the one in WeiboOnlineManager.id triggers a full
				// switch; tapping the current one just reopens MainActivity.
				if (!WeiboOnlineManager.id
						.equals(String.valueOf(user.getId()))) {// 另一其他账号登陆
					// set new start page
					SharedPreferences startPage = getSharedPreferences(
							"startpage", Context.MODE_PRIVATE);
					// Accounts with isRecord get start page 1, others 0.
					if (isRecord == true) {
						startPage.edit().putInt("startpage", 1).commit();
					} else {
						startPage.edit().putInt("startpage", 0).commit();
					}
					// set weibo online manager
					WeiboOnlineManager.token = weiboSelectedAccountManager
							.getToken();
					WeiboOnlineManager.tokenSecret = weiboSelectedAccountManager
							.getTokenSecret();
					WeiboOnlineManager.email = weiboSelectedAccountManager
							.getEmail();
					WeiboOnlineManager.id = String.valueOf(user.getId());
					WeiboOnlineManager.pass = weiboSelectedAccountManager
							.getPass();
					WeiboOnlineManager.screenName = user.getScreenName();
					WeiboOnlineManager.myselfUser = user;

					{
						// Saving the new account as the default keeps the delete path's default
						// test in step; pass and myselfUser are not written here.
						SharedPreferences defaultLoginUser = getSharedPreferences(
								"defaultloginuser", Context.MODE_PRIVATE);
						defaultLoginUser
								.edit()
								.putString("defaulttoken",
										WeiboOnlineManager.token)
								.putString("defaulttokensecret",
										WeiboOnlineManager.tokenSecret)
								.putString("email", WeiboOnlineManager.email)
								.putString("defaultuserid", WeiboOnlineManager.id)
								.putString("screenname",
										WeiboOnlineManager.screenName)
								.commit();
					}

					// Moves the chosen account to the front. Example: [A,B,C] and tapping C at 2
					// gives [C,A,B,C] after the add, then removing index 3 leaves [C,A,B].
					list.add(0, weiboSelectedAccountManager);
					list.remove(position + 1);
					wbSM.serAccountCreate(list);
					// Unread counters belong to the previous account, so they are zeroed.
					MainActivity.sumOfNewComments = 0;
					MainActivity.sumOfNewDMs = 0;
					MainActivity.sumOfNewFollows = 0;
					MainActivity.sumOfNewMestions = 0;

					// stop find service
					Intent i = new Intent(MyWeiboAccountManager.this,
							FindUnreadInfoService.class);
					stopService(i);

					Intent mainIntent = new Intent();
					mainIntent.setClass(MyWeiboAccountManager.this,
							MainActivity.class);
					MyWeiboAccountManager.this.startActivity(mainIntent);

					MyWeiboAccountManager.this.finish();
				} else {
					Intent i = new Intent(MyWeiboAccountManager.this,
							FindUnreadInfoService.class);
					// The service is stopped on both branches before MainActivity is opened.
					stopService(i);

					Intent mainIntent = new Intent();
					mainIntent.setClass(MyWeiboAccountManager.this,
							MainActivity.class);
					MyWeiboAccountManager.this.startActivity(mainIntent);

					MyWeiboAccountManager.this.finish();
				}
			}
		}
	};

	public class MyWeiboAccountListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private WeiboCacheImage userProfileCacheImage;
		/**
		 * Offset added to a row position to make the delete icon's view id, so the confirm handler
		 * can recover the row.
		 */
		private final int CONFIRM_INDEX = 10000000;

		public MyWeiboAccountListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			theme = new Theme(mContext);
			userProfileCacheImage = new WeiboCacheImage();

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the account; handlers read list directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.my_weibo_account_manage_list_item, null);

				holder.bg = (LinearLayout) convertView
						.findViewById(R.id.content_bg);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.screenName = (TextView) convertView
						.findViewById(R.id.screen_name);
				holder.isDefaultAccoutOrDelete = (ImageView) convertView
						.findViewById(R.id.is_default_or_del);
				holder.deleteText = (TextView) convertView
						.findViewById(R.id.delete_text);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// set content_bg
			if (list.size() == 1) {
				holder.bg
						.setBackgroundResource(R.drawable.accout_list_1_hover);
			} else {
				if (position == 0)
					holder.bg
							.setBackgroundResource(R.drawable.account_list_top_hover);
				if (position == list.size() - 1)
					holder.bg
							.setBackgroundResource(R.drawable.account_list_botton_hover);
				else if (position > 0 && position < list.size() - 1) {
					holder.bg
							.setBackgroundResource(R.drawable.account_list_mid_hover);
				}
			}

			// set avatar and screen_name
			WeiboAccountManager weiboAccountManager = list.get(position);
			User user = weiboAccountManager.getUser();
			holder.screenName.setText(user.getScreenName());
			// The profile URL is the tag that the load callback in urlImage uses to find this
			// ImageView; on a recycled row the tag is overwritten, so a late image for the old URL
			// no longer matches this view.
			holder.avatar.setTag(String.valueOf(user.getProfileImageURL()));

			// The cache is keyed by user id; a miss falls back to urlImage, which may deliver the
			// image later through its callback.
			Bitmap avatarBitmap = userProfileCacheImage.getBitmapStream(
					mContext, String.valueOf(user.getId()));

			if (avatarBitmap != null) {
				holder.avatar.setImageBitmap(avatarBitmap);
			} else {
				avatarBitmap = urlImage(userProfileCacheImage,
						MyWeiboAccountManager.this,
						String.valueOf(user.getProfileImageURL()),
						String.valueOf(user.getId()));
				if (avatarBitmap == null) {
					holder.avatar
							.setImageDrawable(theme
									.getDrawableFromIdentifier(R.drawable.avatar_default));
				} else {
					holder.avatar.setImageBitmap(avatarBitmap);
				}
			}

			// set default icon and user name color
			if (isEditFlag == false) {
				holder.isDefaultAccoutOrDelete.setVisibility(View.VISIBLE);
				holder.deleteText.setVisibility(View.INVISIBLE);

				// Row 0 is the current account and gets the selected mark.
				if (position == 0) {
					holder.isDefaultAccoutOrDelete
							.setImageResource(R.drawable.selected);
				} else {
					// Resource id 0 clears the image on recycled rows.
					holder.isDefaultAccoutOrDelete.setImageResource(0);
					holder.screenName.setTextColor(Color.BLACK);
				}
			} else {
				holder.isDefaultAccoutOrDelete.setVisibility(View.VISIBLE);
				holder.deleteText.setVisibility(View.VISIBLE);

				// The icon's view id is overwritten with the encoded position each time the row is
				// bound in edit mode.
				holder.isDefaultAccoutOrDelete.setId(CONFIRM_INDEX + position);
				holder.isDefaultAccoutOrDelete
						.setOnClickListener(deleteConfirmClickEvent);
				holder.isDefaultAccoutOrDelete
						.setImageResource(R.drawable.delete_confirm_hover);
			}

			return convertView;
		}

		class ViewHolder {
			LinearLayout bg;
			ImageView avatar;
			TextView screenName;

			TextView deleteText;
			ImageView isDefaultAccoutOrDelete;

		}

		/**
		 * Used only to load the default avatar drawable.
		 */
		public Theme theme;

	}

	/**
	 * Passes fileName to loadBitmap and returns whatever it gives back right away. When the
	 * download finishes later, the callback finds the ImageView tagged with that URL in the list;
	 * it sets the image only if both the view and the bitmap are non-null, which also covers rows
	 * that have scrolled away.
	 */
	private Bitmap urlImage(WeiboCacheImage weiboCacheImage, Context context,
			String url, String fileName) {

		Bitmap tempCacheBitmap = weiboCacheImage.loadBitmap(context, url,
				new WeiboCacheImage.ImageCallback() {
					public void imageLoader(Bitmap bitmap, String url) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(url);
						if (imageViewByTag != null && bitmap != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}
					}
				}, fileName);
		return tempCacheBitmap;
	}
}
