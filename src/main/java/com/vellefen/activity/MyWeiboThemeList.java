/*
 * Shows the theme catalogue as a list where each row's single button selects, downloads, installs
 * or cancels a theme, depending on that theme's state. The theme list and the position of the
 * theme being downloaded are kept in static fields, so they outlive this activity and are read by
 * the adapter, the click listener and the loading task. On resume, a background task loads the
 * list if fewer than two entries are held; otherwise the held list only has its file status
 * refreshed. A download runs in a separate task bound to one row's views, and installing hands the
 * downloaded package file to the system installer, whose result is checked in onActivityResult.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.R;
import com.vellefen.setting.SettingChangeListener;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.theme.Theme;
import com.vellefen.theme.ThemeDownloadAsyncClass;
import com.vellefen.theme.ThemeEntity;
import com.vellefen.theme.ThemeSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWeiboThemeList extends Activity {
	private ListView lvTheme;
	private MyWeiboThemeListAdapter mThemeListAdapter;
	/**
	 * Static, so it survives the activity being recreated; onPostExecute replaces the whole list,
	 * while a manual refresh clears it in place first.
	 */
	private static List<ThemeEntity> mThemeList = new ArrayList<ThemeEntity>();
	private static ThemeSelector mThemeSelector;
	
	final private static int REQUEST_THEME = 10;
	private static String versionOfApk;
	
	/**
	 * Sentinel for no active download; being negative, it never equals a row position.
	 */
	public static final int NOTING_DOWNLOADING = -2;
	/**
	 * Position of the row whose theme is downloading; the click handler allows at most one
	 * download at a time by comparing this value with the tapped position.
	 */
	public static int idOfDownLoading = NOTING_DOWNLOADING;
	
	
	private TextView btnBack,refresh;
	boolean mIsRefresh = false;
	private ProgressDialog mLoadingDlg;
	
	
	/**
	 * The entity last tapped; onActivityResult reads it back when the installer returns, so it has
	 * to hold the entity the install was started for.
	 */
	private static ThemeEntity themeTemp = null;
	protected static ThemeDownloadAsyncClass asyncDownloadTheme;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		InitUI();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including after returning from the installer, so installed and
		// downloaded flags are re-read from storage.
		InitData(false);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(mLoadingDlg != null && mLoadingDlg.isShowing())
			mLoadingDlg.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Only installer launches from setupSkinPackage use this code; the theme is applied only
		// if the package is now reported installed and its version matches the catalogue entry.
		if(requestCode==REQUEST_THEME)
		{
			Theme themeControl = new Theme(MyWeiboThemeList.this);
			versionOfApk = themeControl.getCurrentSkinVersion(themeTemp.getFileName());
			if(mThemeSelector.getInstallStatus(themeTemp.getPackageName())  &&  versionOfApk.equals(themeTemp.getVersion()))
			{
				themeTemp.setInstalled(true);
				//更新主题选择
				mThemeSelector.setSelectedTheme(themeTemp.getFileName(), themeTemp.getThemeName());
			    //更新主题改变信息
				SettingNotifier notifier = SettingNotifier.getInstance();
				notifier.setChanged();
				notifier.notifyObservers(SettingChangeListener.UpdateType.THEME);
				mThemeListAdapter.notifyDataSetChanged();
				
				String content = "主题：" + themeTemp.getThemeName();
				Toast toast = Toast.makeText(this,
						content, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	private void InitUI()
	{
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_theme_list);
		
		btnBack = (TextView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBackClickListener);
		refresh = (TextView) findViewById(R.id.refresh);
		refresh.setOnClickListener(refreshClickListener);
		// The adapter reads the shared static list directly, so it has to be notified after every
		// change to that list.
		mThemeListAdapter = new MyWeiboThemeListAdapter(MyWeiboThemeList.this);
		
		lvTheme = (ListView) findViewById(R.id.theme_list);
		lvTheme.setAdapter(mThemeListAdapter);
	}
	
	OnClickListener btnBackClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}

	};
	OnClickListener refreshClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			InitData(true);
		}
	
	};
	private void InitData(boolean isRefresh)
	{
		// isRefresh false comes from onResume and true from the refresh button.
		if(!isRefresh)
		{
			mThemeSelector = new ThemeSelector(MyWeiboThemeList.this);
			// A list of zero or one entries is reloaded, which matches doInBackground treating a
			// single local entry as a cue to fetch from the internet.
			if(mThemeList.size()<= 1 )
			{
				ThemeListLoadAsyncClass mThemeListLoadAsyncClass = new ThemeListLoadAsyncClass(MyWeiboThemeList.this);
				mThemeListLoadAsyncClass.execute();
			}
			else
			{
				mThemeList = mThemeSelector.fileStatusRefresh(mThemeList);
				mThemeListAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			//refresh
			mThemeList.clear();
			mThemeListAdapter.notifyDataSetChanged();
			// Tells doInBackground to skip the local list and fetch from the internet.
			mIsRefresh = true;
			ThemeListLoadAsyncClass mThemeListLoadAsyncClass = new ThemeListLoadAsyncClass(MyWeiboThemeList.this);
			mThemeListLoadAsyncClass.execute();
		}		
	}
	OnClickListener btnDownloadClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Log.v("Track3","onClick");
			// getView stores the row's ViewHolder as the button tag and the row position as the
			// button id, so both are recovered here.
			ViewHolder holder = (ViewHolder) v.getTag();
			int id = v.getId();
			// Example: with row 3 downloading, a tap on row 5 fails this test and is only logged,
			// while a tap on row 3 passes and reaches the cancel branch.
			if(idOfDownLoading == NOTING_DOWNLOADING || idOfDownLoading == id)
			{
				themeTemp = mThemeList.get(id);
				Theme themeControl = new Theme(MyWeiboThemeList.this);
				boolean IsDefaultTheme = themeTemp.getFileName().equals(getResources().getString(R.string.default_theme_file_name));

				// The default theme has no skin package, so its version is never looked up and it
				// can always be applied straight away.
				if(!IsDefaultTheme)
					versionOfApk = themeControl.getCurrentSkinVersion(themeTemp.getFileName());
				
				if(IsDefaultTheme  || (themeTemp.isInstalled() && versionOfApk.equals(themeTemp.getVersion())))
				{
					String content;
					//使用主题
					mThemeSelector.setSelectedTheme(themeTemp.getFileName(), themeTemp.getThemeName());
				    //更新主题改变信息
					SettingNotifier notifier = SettingNotifier.getInstance();
					notifier.setChanged();
					notifier.notifyObservers(SettingChangeListener.UpdateType.THEME);
					mThemeListAdapter.notifyDataSetChanged();
					
					content = "主题：" + themeTemp.getThemeName();
					Toast toast = Toast.makeText(MyWeiboThemeList.this,
							content, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					// A downloaded theme is sent to the installer unless the installed package
					// already has the catalogue version.
					if(themeTemp.isDownloaded())
					{
						//安装没问题就完成
						Log.v("Track3","onClick themeTemp.isDownloaded()");
						if(mThemeSelector.getInstallStatus(themeTemp.getPackageName()) && versionOfApk.equals(themeTemp.getVersion()))
						{
							
						}
						else
						{
							//安装问题的话调用安装
							setupSkinPackage(themeTemp.getFileName());
						}
						
					}	
					else if(!themeTemp.isDownloaded() && idOfDownLoading == NOTING_DOWNLOADING )
					{
						Log.v("Track3","onClick themeTemp.isDownloaded() == false");
						// The slot is claimed before the network check and given back if no
						// network is found, so a failed check leaves no row marked as downloading.
						idOfDownLoading = id;
						if(isNetworkAvailable())
						{
							// The task gets this row's holder so it can draw progress into it;
							// getView rebinds it with resetConfig when rows are recycled.
							asyncDownloadTheme = new ThemeDownloadAsyncClass(MyWeiboThemeList.this, themeTemp, holder);
							asyncDownloadTheme.execute();
						}	
						else
						{
							idOfDownLoading = NOTING_DOWNLOADING;
						}
					}
					else if (idOfDownLoading == id)
					{
						Log.v("Track3","onClick idOfDownLoading== id");
						// Cancelling asks the task to stop; the text shown afterwards does not
						// wait for the task to end.
						if(asyncDownloadTheme!=null && ! asyncDownloadTheme.isCancelled())
							asyncDownloadTheme.cancel(true);
						String content = "主题：" + themeTemp.getThemeName()+"下载取消";
						Toast toast = Toast.makeText(MyWeiboThemeList.this,	content, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
				}				
			}
			else
			{
				Log.v("Track3","onClick downloading");
			}

		}
	};
	private void setupSkinPackage(String fileName)
	{
		// Looks for the package file as <fileName>.apk under Vellefen/themeDownload on external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Vellefen/themeDownload", fileName + ".apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Started for a result so that onActivityResult can check the install once the installer
		// closes.
		startActivityForResult(intent, REQUEST_THEME);
	}
	
	public class ViewHolder
	{
		public ImageView ivThumb;
		public TextView tvThemeName;
		public TextView tvThemeName1;
		public TextView tvThemeSize;
		public TextView tvThemeSize1;
		public TextView btnDownload;
		public TextView tvDownloadProgressInfo;
		public ProgressBar pbDownloadProgress;

	}
	public class MyWeiboThemeListAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		private Context mContext;

		public MyWeiboThemeListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);	
		}
		@Override
		public int getCount()
		{
			return mThemeList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the entity; callers index mThemeList themselves.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are inflated and wired once; recycled rows reuse the holder stored in the view
			// tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.my_weibo_theme_item,null);
				holder = new ViewHolder();
				holder.ivThumb = (ImageView) convertView.findViewById(R.id.thumb);
				holder.tvThemeName = (TextView) convertView.findViewById(R.id.themeName);
				holder.tvThemeName1 = (TextView) convertView.findViewById(R.id.themeName1);
				holder.tvThemeSize = (TextView) convertView.findViewById(R.id.themeSize);
				holder.tvThemeSize1 = (TextView) convertView.findViewById(R.id.themeSize1);
				holder.btnDownload = (TextView) convertView.findViewById(R.id.btnDownload);
				holder.tvDownloadProgressInfo = (TextView) convertView.findViewById(R.id.downloadProgressInfo);
				holder.pbDownloadProgress = (ProgressBar) convertView.findViewById(R.id.downloadProgress);
				holder.btnDownload.setOnClickListener(btnDownloadClickListener);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			ThemeEntity themeTemp = mThemeList.get(position);
			
			// Button states in order of priority: the theme now in use shows as selected, a theme
			// neither installed nor downloaded offers download or cancel, and any other theme
			// offers selection.
			if (mThemeSelector.getUsingThemeFileName().equals(themeTemp.getFileName()))
			{
				holder.btnDownload.setBackgroundResource(R.drawable.download_button2);
				holder.btnDownload.setText(R.string.download_selected);
				holder.pbDownloadProgress.setVisibility(ProgressBar.INVISIBLE);
				holder.tvDownloadProgressInfo.setVisibility(TextView.INVISIBLE);
			}	
			else if (!mThemeList.get(position).isInstalled() && !mThemeList.get(position).isDownloaded())
			{
				if(idOfDownLoading == NOTING_DOWNLOADING)
				{
					holder.pbDownloadProgress.setVisibility(ProgressBar.INVISIBLE);
					holder.tvDownloadProgressInfo.setVisibility(TextView.INVISIBLE);
					holder.btnDownload.setBackgroundResource(R.drawable.download_button4);
					holder.btnDownload.setText(R.string.download_toDownload);
				}
				else if(idOfDownLoading == position)
				{
					holder.btnDownload.setText(R.string.download_toCancelDownload);
					holder.btnDownload.setBackgroundResource(R.drawable.download_button1);
						
					// A recycled view may be a different row from the one the task started with,
					// so the task is pointed at this holder before progress is shown.
					if(asyncDownloadTheme != null)
						asyncDownloadTheme.resetConfig(mContext, holder);
					
					holder.pbDownloadProgress.setVisibility(ProgressBar.VISIBLE);
					holder.tvDownloadProgressInfo.setVisibility(TextView.VISIBLE);
				}
				else
				{
					holder.btnDownload.setBackgroundResource(R.drawable.download_button4);
					holder.btnDownload.setText(R.string.download_toDownload);
					holder.pbDownloadProgress.setVisibility(ProgressBar.INVISIBLE);
					holder.tvDownloadProgressInfo.setVisibility(TextView.INVISIBLE);
				}
			}
			else{
				holder.btnDownload.setBackgroundResource(R.drawable.download_button3);
				holder.btnDownload.setText(R.string.download_toSelect);
				holder.pbDownloadProgress.setVisibility(ProgressBar.INVISIBLE);
				holder.tvDownloadProgressInfo.setVisibility(TextView.INVISIBLE);
			}
				
			holder.ivThumb.setImageBitmap(themeTemp.getThumb());
			holder.tvThemeName1.setText(themeTemp.getThemeName());
			holder.tvThemeSize1.setText(themeTemp.getThemeFileSize() + "KB");
			
			holder.btnDownload.setTag(holder);
			// Overwriting the view id with the position is how the click listener learns which row
			// was tapped.
			holder.btnDownload.setId(position);
			holder.ivThumb.setTag(Integer.valueOf(position));
			return convertView;
		}

	}
	public class ThemeListLoadAsyncClass extends AsyncTask<Object, Object, Object>
	{
		private ProgressDialog progressDlg;
		private Context mContext;

		
		public ThemeListLoadAsyncClass(Context context)
		{
			mContext = context;

		}
		@Override
		protected void onPostExecute(Object result)
		{
			mThemeList = (List<ThemeEntity>) result;
			mThemeListAdapter.notifyDataSetChanged();
			// Dismissed only after the list and adapter are updated, so the dialog covers the
			// whole load.
			progressDlg.cancel();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute()
		{
			progressDlg = new ProgressDialog(mContext);
			progressDlg.setMessage(mContext.getString(R.string.theme_list_loading));
			// The dialog cannot be cancelled, so the user cannot act on a partly loaded list.
			progressDlg.setCancelable(false);

			progressDlg.show();
			// Kept in the activity so onDestroy can dismiss it if the activity ends mid-load.
			mLoadingDlg = progressDlg;
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(Object... params)
		{
			List<ThemeEntity> list;
			// Example: a normal load whose local list holds only one entry falls through to an
			// internet fetch, and a refresh always fetches from the internet.
			if(!mIsRefresh)
			{
				list = mThemeSelector.getThemeList();
				if(list.size() == 1)
					list = mThemeSelector.getThemeListFromInternet();
			}
			else
				list = mThemeSelector.getThemeListFromInternet();
			return list;
		}
		
	}
	
	/**
	 * Also tells the user about the failure with a toast, so callers only need to handle the false
	 * result.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Fails when there is no active network, or when the active one reports it is not
		// available.
		if (network != null && network.isAvailable())
		{
			return true;
		}
	
		
		String content = "网络连接失败";
		Toast toast = Toast.makeText(MyWeiboThemeList.this,
				content, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		return false;
	}
}
