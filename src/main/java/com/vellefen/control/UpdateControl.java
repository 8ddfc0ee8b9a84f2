/*
 * Checks a server for a newer app build, asks the user, downloads the package in the background
 * with a progress notification, and installs it only if its signing certificates match the running
 * app's. resultToWhetherUpDate fetches the server reply through doGet, and the caller passes that
 * reply to updateNow, which parses an address and a size. Tapping confirm builds the notification,
 * stores it and the NotificationManager in the nm and notification fields, shows it, and starts
 * DownloadAsyncClass. The inner task shares those fields and notification_id with the outer
 * instance, so they must be set before it runs. The task streams the file to storage and reports
 * KB received, which redraws the notification. downFinished then checks signatures before install
 * opens the system installer, and onPostExecute removes the notification.
 */
package com.vellefen.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;

import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.weibo.WeiboDataObjectManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class UpdateControl {
	/**
	 * Fixed id shared by showNotification and onPostExecute, so each progress redraw replaces the
	 * same status-bar entry and the final cancel removes it.
	 */
	int notification_id = 19172439; 
	public final static String ACTION_DO_CHECK_UPDATE="com.rili.android.action.do_check_update";
	public final static int MODE_UPDATE_THEME = 0;
	public final static int MODE_UPDATE_WIDGET = 1;
	public final static String LIST_SHOW_TIP = "listShowTip";
	public final static String LIST_LASTMOD = "list_lastmod";
	public final static String LIST_THEME_LASTMOD = "themeLastmod";
	public final static String LIST_WIDGET_LASTMOD = "widgetLastmod";
	public final static String LIST_THEME_IS_NEW_UPDATE = "themeIsNewUpdate";
	public final static String LIST_WIDGET_IS_NEW_UPDATE = "widgetIsNewUpdate";
	public final static String LIST_THEME_DO_LIST_UPDATED = "themeListUpdated";
	public final static String LIST_WIDGET_DO_LIST_UPDATED = "widgetListUpdated";
	public final static String LIST_THEME_FIRST_LOAD = "listThemeFirstLoad";
	public final static String LIST_WIDGET_FIRST_LOAD = "listWidgetFirstLoad";
	public final static String CURRENT_PARAMS = "current_params";
	public final static String CURRENT_PARAM_SCREEN_KIND = "screen_kind";
	public final static String LIST_THEME_UPDATE_TIME = "listThemeUpdateTime";
	public final static String LIST_WIDGET_UPDATE_TIME = "listWidgetUpdateTime";
	public static ProgressDialog pBar;
	private static Handler handler = new Handler();
	
	/**
	 * 方法描述：向服务器查询当前版本（pValue）的更新信息
	 * @param pValue
	 * @param platform
	 * @return String 服务器返回的内容
	 */
	public String resultToWhetherUpDate(String pValue,String platform) {
		// The version is appended as given as the v query parameter. The whole reply body, as
		// assembled by doGet, is returned for updateNow to parse.
		String checkUpdateURL = "http://www.update-server.example/app/event/app_android_update.php?v="+pValue;
		String result = doGet(checkUpdateURL);
		return result;
    }
	
	/**
	 * Download address from the last reply parsed by updateNow; the confirm listener reads it when
	 * the user taps.
	 */
	private String url = "";
	/**
	 * 方法描述：若服务器返回了新版本信息（下载地址|大小），则提示升级
	 * @param context
	 * @param result
	 * @param widthOfScreen
	 */
	public void updateNow(final Context context,String result,final int widthOfScreen) {
		// doGet returns an empty string when the request fails, and any reply containing noUpdate
		// means there is no newer build, so only other replies reach the dialog.
		if (!result.equals("") && result.indexOf("noUpdate") < 0) {
			// The reply is split at the first bar into address and size. For a body of an address,
			// a bar and 2048, size becomes 2048 (KB, as the progress text shows) and url is
			// everything before the bar, including the newline that doGet puts before each line.
			// With no bar, sizeIndex is -1, so parseInt receives the whole body and throws
			// NumberFormatException.
			int sizeIndex = result.indexOf("|");
			final int size = Integer.parseInt(result.substring(sizeIndex + 1).trim());
			url = result.substring(0,sizeIndex);
			Dialog dialog = 
				new AlertDialog.Builder(context)
			    .setTitle("系统更新")
			    .setMessage("发现新版本，请更新！")
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nm and notification must be assigned before showNotification and before
						// the task starts, because both read these shared fields.
						nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		                notification   =   new   Notification(R.drawable.icon,  "正在下载...",System.currentTimeMillis());   
		                // Screen widths that are multiples of 480, such as 480 or 960, get the 480
		                // layout; any other width, such as 320 or 540, gets the 320 layout.
		                if((widthOfScreen%480)==0){
			                notification.contentView = new RemoteViews(context.getPackageName(),R.layout.update_progress_layout_480);
		                } else{
		                	notification.contentView = new RemoteViews(context.getPackageName(),R.layout.update_progress_layout_320);
		                }
		                notification.contentView.setProgressBar(R.id.progress, 100, 0, false);
		                notification.contentView.setTextViewText(R.id.progress_info, "0KB/"+size+"KB");
		                // Tapping the notification brings up MainActivity; SINGLE_TOP reuses an
		                // instance already on top instead of stacking a new one.
		                Intent   notificationIntent   =   new   Intent(context,MainActivity.class);   
		                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
		                PendingIntent   contentIntent   =   PendingIntent.getActivity(context,   0,   notificationIntent,   PendingIntent.FLAG_UPDATE_CURRENT);  
		                notification.contentIntent   =   contentIntent;   
		                showNotification();
		                DownloadAsyncClass asyc = new DownloadAsyncClass(context,url,size);
		                asyc.execute();
						dialog.dismiss();
					}
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
			    })
			    .create();
			dialog.show();
		}
	}
	
	/**
	 * Builds the reply by putting a newline before every line read, so a one-line body X comes
	 * back as a newline followed by X. On an IOException, whatever text was read so far is
	 * returned, possibly an empty string. When WeiboDataObjectManager.getBoolean() is true, the
	 * request goes through the HTTP proxy host and port that it supplies.
	 */
	private static String doGet(String urlstr) {
		String result = "";
		URL url = null;
		try {
			url = new URL(urlstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpURLConnection urlConn = null;
		BufferedReader read = null;
		try {
			if(WeiboDataObjectManager.getBoolean()){
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(WeiboDataObjectManager.getNetWorkProxyHost(),WeiboDataObjectManager.getNetWorkProxyPort()));
				urlConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConn = (HttpURLConnection) url.openConnection();
			}
			urlConn.setRequestMethod("GET");
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			read = new BufferedReader(new InputStreamReader(in));
			String valueString = null;
			while ((valueString = read.readLine()) != null) {
				result += "\n" + valueString;
			}
			urlConn.disconnect();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (read != null) read.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (urlConn != null) urlConn.disconnect();
		}
		return result;
	}
		
		
	//更新通知栏  
	NotificationManager nm;  
	Notification notification;
	/**
	 * Posts or refreshes the entry under notification_id; nm and notification must already be set
	 * by updateNow's confirm listener.
	 */
	public   void   showNotification(){
	       nm.notify(this.notification_id, notification);   
	}
	/**
	 * 在后台下载安装包，并在通知栏显示进度
	 */
	public class DownloadAsyncClass extends AsyncTask<Void, Integer, Void>{
		/**
		 * Used on the worker thread to pick the storage path, check signatures and start the
		 * installer.
		 */
		private Context mContext = null;
		private String mUrl ;
		private int mApkSize = 0;
		DownloadAsyncClass(Context context,String url,int size){
			super();
			mContext = context;
			mUrl = url;
			mApkSize = size;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground returns, including when the download failed and its
			// exception was caught, so the progress entry goes away whether or not anything was
			// installed.
			nm.cancel(notification_id);
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Last percentage drawn in the notification bar; each new value is compared with it.
		 */
		private int progress = 0;
		@Override
		protected void onProgressUpdate(Integer... values) {
			notification.contentView.setTextViewText(R.id.progress_info, values[0]+"KB/"+mApkSize+"KB");
			// values[0] is KB received. With a 2048 KB package and 230 KB received, d is 11, which
			// is more than 10 past 0, so the bar redraws and progress becomes 11. The text set
			// above only reaches the screen on such redraws, because notify is called only here.
			int d = (int) (100*(double) values[0] / (double) mApkSize);
			if(d-progress>10 || d==100){
                notification.contentView.setProgressBar(R.id.progress, 100,d,false);
                showNotification();
                progress = d;
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			this.downloadFile(mContext, mUrl);
			return null;
		}
		void downloadFile(Context context, String url) {
			HttpClient client = new DefaultHttpClient();
	        // Connect timeout 60 s and read timeout 120 s, both given in milliseconds.
	        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
	        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 120000); 
	        // Unlike doGet, this request uses the system default proxy host and port, under the
	        // same getBoolean() condition.
	        if(WeiboDataObjectManager.getBoolean()){
	           HttpHost proxy = new HttpHost(android.net.Proxy.getDefaultHost(),android.net.Proxy.getDefaultPort());   
	           client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy );
	        }   
	        // trim removes the newline that doGet left in front of the address.
	        HttpGet get = new HttpGet(url.trim());
	        InputStream is = null;
	        FileOutputStream fileOutputStream = null;
		    try {
	    		// 下载文件
				HttpResponse response =  client.execute(get);
		    	HttpEntity entity = response.getEntity();
		    	entity.getContentLength();
		    	is = entity.getContent();
		    	if (is != null) {
		    		File file = null; 
		    		// When shared storage is mounted, the file goes to Vellefen/proapk there,
		    		// created if absent, and is named after the address's last path segment.
		    		// Otherwise it is saved as temp.apk in the app's private files directory.
		    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			    		String root = Environment.getExternalStorageDirectory() + "/Vellefen/proapk";
			    		File rootFile = new File(root);
			    		if(!rootFile.exists()){
			    			rootFile.mkdirs();
			    		}
		    		    file = new File(root,url.substring(url.lastIndexOf("/")));
		    		} else {
		    			String root =  context.getFilesDir().getAbsolutePath();
			    		file =new File(root,"temp.apk");
		    		}
		    		System.out.println(file.getPath());
		    		fileOutputStream = new FileOutputStream(file);
			        
			        // Copies in 1 KB chunks. count holds total bytes, reported as whole KB by
			        // integer division, so 1500 bytes show as 1.
			        byte[] buf = new byte[1024];
			        int ch = -1;
			        int count = 0;
			        while ((ch = is.read(buf)) != -1) {
			           fileOutputStream.write(buf, 0, ch);
			           count += ch;
			           publishProgress((int)(count/1024));
			        }
			        fileOutputStream.flush();
			        fileOutputStream.close();
			        is.close();
			        // Made readable by everyone so the package installer, a separate app, can open
			        // the file even when it sits in private storage.
			        file.setReadable(true, false);
			        //现在开始安装
			        downFinished(context,file.getAbsolutePath());
			    } 
			}catch (ClientProtocolException e) {
				// Failures are only logged; the task still finishes and onPostExecute removes the
				// notification.
				System.out.println("下载出错！");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("下载出错！");
			} finally {
				try {
					if (fileOutputStream != null) fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs on the download thread. A package whose signatures differ from the installed app's is
	 * deleted and never handed to the installer.
	 */
	void downFinished(Context context, String path) { 
		if (!isSignedAsThisApp(context, path)) {
			System.out.println("下载出错！");
			new File(path).delete();
			return;
		}
		this.install(context, path);
	}
	
	/**
	 * Compares the archive's signing certificates with the running app's, element by element and
	 * in order, using Signature equality. An unreadable archive, a null or empty signature array
	 * on either side, or any exception gives false.
	 */
	private boolean isSignedAsThisApp(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	 /**
	  * Hands the file to the system installer through an ACTION_VIEW intent carrying the
	  * package-archive MIME type.
	  */
	 public void install(Context context, String fileName) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setDataAndType(Uri.fromFile(new File(fileName)),
                 "application/vnd.android.package-archive");
         context.startActivity(intent);
 }
}
