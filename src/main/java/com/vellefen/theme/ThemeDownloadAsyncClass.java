/*
 * Downloads one skin APK in the background while updating a theme-list row. The file comes from
 * ThemeSelector.httpUrlConfig plus the theme file name, is written under Vellefen/themeDownload as
 * .apk.temp, and is renamed to .apk when complete. The pre-execute and progress callbacks drive
 * the button and progress views. The end callbacks mark the ThemeEntity, delete files on failure
 * or cancel, and set MyWeiboThemeList.idOfDownLoading to -2.
 */
package com.vellefen.theme;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.vellefen.R;
import com.vellefen.activity.MyWeiboThemeList;
import com.vellefen.activity.MyWeiboThemeList.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ThemeDownloadAsyncClass extends AsyncTask<Void, Integer, Void> {
	private Context mContext;
	private ViewHolder mViewHolder;
	private ThemeEntity mTheme;
	/**
	 * Message shown as a toast when the download fails, set by downloadSkins or downFile.
	 */
	private String errorLog = "";
	private boolean isSuccessed;

	/**
	 * Own cancellation flag, set by onCancelled. The copy loop and onPostExecute check it
	 * alongside AsyncTask.isCancelled.
	 */
	private boolean isCancelled = false;

	public ThemeDownloadAsyncClass(Context context, ThemeEntity theme1,
			ViewHolder holder) {
		mContext = context;
		mViewHolder = holder;
		mTheme = theme1;
		errorLog = "";
	}

	/**
	 * Rebinds the task to a new context and row views, so callbacks still to come update the row
	 * currently on screen.
	 */
	public void resetConfig(Context context, ViewHolder holder) {
		if (mContext.equals(context) == false)
			mContext = context;
		mViewHolder = holder;
	}

	@Override
	protected void onPostExecute(Void result) {

		// When cancelled, onCancelled has already reset the row, so the result handling is
		// skipped.
		if (isCancelled == false) {

			mViewHolder.pbDownloadProgress.setVisibility(View.INVISIBLE);
			mViewHolder.tvDownloadProgressInfo.setVisibility(View.INVISIBLE);

			Log.v("Track2", "success" + isSuccessed);

			if (isSuccessed) {

				mTheme.setDownloaded(true);
				mViewHolder.btnDownload.setBackgroundResource(R.drawable.download_button3);
				mViewHolder.btnDownload.setText(R.string.download_toSelect);

				String content = "主题：" + mTheme.getThemeName() + "下载完成";

				Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				mTheme.setDownloaded(false);
				deleteSkins();
				mViewHolder.btnDownload.setBackgroundResource(R.drawable.download_button4);
				mViewHolder.btnDownload.setText(R.string.download_toDownload);
				mViewHolder.tvDownloadProgressInfo.setVisibility(4);
				mViewHolder.pbDownloadProgress.setVisibility(4);

				Toast toast = Toast.makeText(mContext, errorLog,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			MyWeiboThemeList.idOfDownLoading = -2;
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		mViewHolder.btnDownload.setBackgroundResource(R.drawable.download_button1);
		mViewHolder.btnDownload.setText(R.string.download_toCancelDownload);

		mViewHolder.tvDownloadProgressInfo.setVisibility(View.VISIBLE);
		mViewHolder.pbDownloadProgress.setVisibility(View.VISIBLE);

		mViewHolder.pbDownloadProgress.setMax(100);

		mViewHolder.tvDownloadProgressInfo.setText("0KB" + "/"
				+ mTheme.getThemeFileSize() + "KB");
		mViewHolder.pbDownloadProgress.setProgress(0);

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The theme size is treated as kilobytes, matching the KB counts published by downFile and
		// the free-space check.
		int size = (int) mTheme.getThemeFileSize();

		mViewHolder.tvDownloadProgressInfo.setText(values[0] + "KB" + "/"
				+ size + "KB");

		// Percent of the expected size, computed in double: 256 KB of 512 KB gives 50. With a size
		// of 0 the division gives infinity or NaN, which the int cast turns into Integer.MAX_VALUE
		// or 0.
		int progress = (int) ((double) values[0] * 100 / size);

		mViewHolder.pbDownloadProgress.setProgress(progress);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread, and the result is kept in a field for onPostExecute.
		isSuccessed = downloadSkins();
		return null;
	}

	@Override
	protected void onCancelled() {
		// Resets the row the same way a failed download does, and deleteSkins removes both the
		// temp and final files.
		MyWeiboThemeList.idOfDownLoading = -2;
		mTheme.setDownloaded(false);
		deleteSkins();
		mViewHolder.btnDownload.setBackgroundResource(R.drawable.download_button4);
		mViewHolder.btnDownload.setText(R.string.download_toDownload);
		mViewHolder.tvDownloadProgressInfo.setVisibility(4);
		mViewHolder.pbDownloadProgress.setVisibility(4);
		isCancelled = true;
	}

	protected void deleteSkins() {
		File fileDown = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload", mTheme.getFileName() + ".apk");
		if (fileDown.exists()) {
			fileDown.delete();
		}
		File fileTemp = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload", mTheme.getFileName() + ".apk.temp");
		if (fileTemp.exists()) {
			fileTemp.delete();
		}
	}

	protected boolean downloadSkins() {
		String url = ThemeSelector.httpUrlConfig + mTheme.getFileName() + ".apk";
		long themeSize = (long) mTheme.getThemeFileSize();
		boolean isSuccessed = false;
		// readSDCard reports kilobytes, so a 500 KB theme needs more than 501 KB free.
		if (readSDCard() > themeSize + 1) {
			isSuccessed = downFile(url);
		} else {
			errorLog = "SD卡存储空间不足";
		}
		return isSuccessed;
	}

	protected boolean downFile(String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url.trim());
		File file = null;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;

		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			is = entity.getContent();

			if (is != null) {
				File Weicodir = new File(
						Environment.getExternalStorageDirectory() + "/Vellefen");
				if (!Weicodir.exists()) {
					// mkdir creates a single level, so the Vellefen folder is made before its
					// themeDownload child.
					Weicodir.mkdir();
				}
				File themeDir = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload");
				if (!themeDir.exists()) {
					themeDir.mkdir();
				}
				// Data goes to a .temp name first, so a .apk file only appears for a completed
				// download.
				file = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload", mTheme.getFileName() + ".apk.temp");

				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				while ((ch = is.read(buf)) != -1) {
					// Cancellation is checked after every read of up to 1024 bytes. Aborting the
					// request stops the transfer, and the finally block closes both streams.
					if (isCancelled == true || isCancelled()) {
						httpGet.abort();
						return false;
					}
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Publishes the running total in whole kilobytes; for example, 3000 bytes
					// becomes 2.
					publishProgress(count / 1024);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// the finished temp file gets its final name
			if (file.exists()) {
				File fileDown = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload", mTheme.getFileName() + ".apk");
				file.renameTo(fileDown);
			}

			
			return true;

		} catch (ClientProtocolException e) {
			errorLog = "主题：" + mTheme.getThemeName() + "下载失败";
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			errorLog = "主题：" + mTheme.getThemeName() + "下载失败";
			return false;
		} finally {
			// Closing again after the explicit close has no effect, and errors while closing are
			// ignored.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	// free space on the SD card in KB, 0 when it is not mounted
	private long readSDCard() {
		String state = android.os.Environment.getExternalStorageState();
		long sdCardAvailSize;
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());

			// The long cast comes before the multiply: 1,000,000 blocks of 4096 bytes is
			// 4,096,000,000 bytes, beyond int range, and divides to 4,000,000 KB.
			sdCardAvailSize = (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024;
		} else {
			sdCardAvailSize = 0;
		}
		return sdCardAvailSize;
	}
}
