/*
 * Builds the list of selectable themes and records which theme is in use. The constructor finishes
 * a shared static base URL from the display width. The list JSON comes either from that URL or
 * from a private cached copy that the same download writes. Both paths hand the JSON text to one
 * parser, which puts the built-in default theme first, marks each entry as downloaded or
 * installed, and fetches missing thumbnails into app-private storage. The chosen theme is kept in
 * the "Theme" shared preferences; setSelectedTheme writes it and the two getters read it back,
 * falling back to the default theme's resource strings.
 */
package com.vellefen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vellefen.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSelector extends AbsTheme{
	
	/**
	 * Static, so every instance shares it; the constructor appends to it only while it still
	 * equals the bare prefix, so the suffix is added once per process, on the first construction.
	 */
	public static  String httpUrlConfig = "http://android";
	private Context context;
	
	public ThemeSelector(Context context){
		super(context);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Vellefen will choose a suitable theme to download based on the width of display
		if (httpUrlConfig.equals("http://android")) {
			WindowManager WM = (WindowManager) context.getSystemService("window"); 
			
			WM.getDefaultDisplay().getMetrics(outMetrics); 
			
			// Width picks the bucket: a width of 320 or less gives prefix + "320", and any wider
			// display, e.g. 480 or 720, gives prefix + "640".
			if (outMetrics.widthPixels <= 320) {
				httpUrlConfig += "320";
			}else {
				// every wider display uses 640
				httpUrlConfig += "640";
			}
			
			/*special cases for vellefen 0.9.9b*/
			try {
				// A missing or failing resource lookup is swallowed, so the URL simply goes
				// without this extra suffix instead of construction failing.
				if (context.getResources().getString(R.string.skin_version).equals("0.9.9b")) {
					httpUrlConfig += "099b";
				}
			} catch (Exception e) {
			}
			
			
			// The final shape is prefix, width bucket, optional skin suffix, then host and a
			// trailing slash, so callers append a bare file name directly.
			httpUrlConfig += ".theme-store.example/";
		}
		
		this.context = context;
	}

	@Override
	public void setSelectedTheme(String fileName, String themeName) {
		SharedPreferences sp = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// if default, type is 0
		if (fileName.equals(context.getResources().getString(R.string.default_theme_file_name))) {
			editor.putInt("type",0);
		}else {
			// set to a custom theme
			editor.putInt("type", 3);
		}
		editor.putString("name", fileName);
		editor.putString("display_name", themeName);
		
		editor.commit();
	}

	/**
	 * Returns the stored file name, or the default theme's file name if nothing has been selected
	 * yet.
	 */
	public String getUsingThemeFileName() {
		SharedPreferences sp = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
		return sp.getString("name", context.getResources().getString(R.string.default_theme_file_name));
	}
	
	public String getUsingThemeName() {
		SharedPreferences sp = context.getSharedPreferences("Theme", Context.MODE_PRIVATE);
		return sp.getString("display_name", context.getResources().getString(R.string.default_theme_name));
	}
	
	@Override
	public List<ThemeEntity> getThemeList() { 
		String themeListStr = "";
		try {
			FileInputStream fstream = context.openFileInput("themeList.thm");
			InputStreamReader isr = new InputStreamReader(fstream);
			BufferedReader br = new BufferedReader(isr);
			//Query the data from local
			String brString = "";
			while ((brString = br.readLine()) != null) {
				// readLine drops line breaks and the lines are joined without separators; JSON
				// tolerates this because whitespace between tokens is optional.
				themeListStr += brString;
			}
		} catch (FileNotFoundException e) {
		e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return generateThemeList(themeListStr);
	}
	
	/**
	 * Downloads only when an active network is available, caches the text to the same private file
	 * getThemeList reads, then parses it; with no network, or after a failure, the empty or
	 * partial string is still parsed, which yields just the default theme.
	 */
	public List<ThemeEntity> getThemeListFromInternet() {
		String fileUrl = httpUrlConfig + "vellefen_theme_list.thm";
		URL url; 
		String listString = "";
		
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = manager.getActiveNetworkInfo(); 
		if (info != null && info.isAvailable()){
			try {
				url = new URL(fileUrl);
				InputStreamReader isr = new InputStreamReader(url.openStream(), "UTF8");
				BufferedReader br = new BufferedReader(isr);
				//Query the data from internet
				String brString = "";
				while ((brString = br.readLine()) != null) {
					listString += brString;
				}
				br.close();
				isr.close();

				//Save the data as file to local
				FileOutputStream fos2 = context.openFileOutput("themeList.thm", Context.MODE_PRIVATE);
				OutputStreamWriter writer = new OutputStreamWriter(fos2);
				writer.write(listString);
				
				writer.close();
				Log.d("getThemeListFromInternet", listString);
				} catch (MalformedURLException e) {
				e.printStackTrace();
				} catch (Exception e) {
				e.printStackTrace();
				}
		} 	
		
		return generateThemeList(listString);
		
	}
	
	/**
	 * The default theme, built from resources, is added first; then, for non-empty JSON whose
	 * "version" matches skin_version and whose "count" is positive, one entry is added per element
	 * of "list". Any exception stops parsing and returns the entries added so far.
	 */
	private List<ThemeEntity> generateThemeList(String listString) {
		
		List<ThemeEntity> returnList = new ArrayList<ThemeEntity>();
		//Add all info to List
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = manager.getActiveNetworkInfo(); 
		
		ThemeEntity defaultTheme = new ThemeEntity();
		defaultTheme.setThemeName(context.getResources().getString(R.string.default_theme_name));
		defaultTheme.setFileName(context.getResources().getString(R.string.default_theme_file_name));
		defaultTheme.setThemeFileSize(Double.parseDouble(context.getResources().getString(R.string.default_theme_file_size)));
		try {
			// Decoding can run out of memory; catching the error keeps the default entry in the
			// list, just without a thumbnail.
			defaultTheme.setThumb(BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_default));
		} catch (OutOfMemoryError e) {
		}
		defaultTheme.setDownloaded(true);
		defaultTheme.setInstalled(true);
		returnList.add(defaultTheme);
		int length = listString.length();
		try {		
			if(length > 0){
				JSONObject listObj = new JSONObject(listString);
				// "count" only gates parsing; the loop length comes from the array itself, so a
				// count of 5 with a 3-element list adds 3 entries.
				int total = listObj.getInt("count");
				String ver = listObj.getString("version");
				// On a mismatch the cached list is deleted and no entries are added, so later
				// getThemeList calls return only the default theme until a fresh download
				// succeeds.
				if (!context.getResources().getString(R.string.skin_version).equals(ver)) {
					/*skin version changed, delete the old skin json file*/
					context.deleteFile("themeList.thm");
				}else if (total > 0) {
					
					JSONArray listAry = listObj.getJSONArray("list");
					int length2 = listAry.length();
					for(int i = 0; i < length2; i++){
						
						JSONObject themeJSON = listAry.getJSONObject(i);
						ThemeEntity entity = new ThemeEntity();
						entity.setThemeName(themeJSON.getString("themeName"));
						/*the Ocean theme is only listed when the default theme is M9*/
						if (entity.getThemeName().equals("Ocean") && !context.getResources().getString(R.string.default_theme_name).equals("M9")) {
							// Skipping here drops the entry before any other field is read, so no
							// directories are made and no thumbnail is fetched for it.
							continue;
						}
						
						entity.setFileName(themeJSON.getString("fileName"));
						entity.setPackageName(themeJSON.getString("packageName"));
						//Determine the file is saved in local or not
						//If not, set the value to false
						//Also need to query the theme is installed or not
						
						File fileVellefen = new File(Environment.getExternalStorageDirectory() + "/Vellefen");
						// mkdir creates a single level, which is why the parent directory is made
						// before themeDownload.
						if (!fileVellefen.exists()) {
							fileVellefen.mkdir();
						}
						File fileDownload = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload");
						if (!fileDownload.exists()) {
							fileDownload.mkdir();
						}
						// An entry counts as downloaded when <external
						// storage>/Vellefen/themeDownload/<fileName>.apk exists; installed status
						// comes separately from isInstalled with the package name.
						String filenameDownloaded = Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload/" + entity.getFileName() + ".apk";
						entity.setDownloaded(false);
						if (new File(filenameDownloaded).exists()) {
							entity.setDownloaded(true);
						}
						
						entity.setInstalled(isInstalled(entity.getPackageName()));
						entity.setThemeFileSize(themeJSON.getDouble("themeFileSize"));
						entity.setVersion(themeJSON.getString("version"));
						String thumbUrl = themeJSON.getString("thumbUrl");
						// The thumbnail is cached under the last path segment of thumbUrl, e.g.
						// "a/b/ocean.png" becomes files/ocean.png, but it is downloaded from
						// httpUrlConfig plus that name, not from thumbUrl itself.
						String fileName = thumbUrl.substring(thumbUrl.lastIndexOf("/") + 1);
						String filePath = context.getFilesDir() + "/" + fileName;
						File file = new File(filePath);
						if (!file.exists()) {
							// With no network, a missing thumbnail keeps its path and decodeFile
							// returns null; an empty path from a failed downloadPicture ends the
							// same way, so the entity gets a null thumb.
							if (info != null && info.isAvailable()){
								filePath = downloadPicture(httpUrlConfig, fileName);
							}
						} 
						Bitmap bThumb = null;
						try {
							bThumb = BitmapFactory.decodeFile(filePath);
						} catch (OutOfMemoryError e) {
						}
						entity.setThumb(bThumb);
						
						returnList.add(entity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnList;
	}
	
	/**
	 * Recomputes only the downloaded flag of each given entity from the .apk files present,
	 * changing and returning the same list; installed flags and thumbnails are left as they were.
	 */
	public List<ThemeEntity> fileStatusRefresh(List<ThemeEntity> arrayList) {
		File fileVellefen = new File(Environment.getExternalStorageDirectory() + "/Vellefen");
		File fileDownload = new File(Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload");
		if (!fileDownload.exists()) {
			fileDownload.mkdir();
		}
		for (ThemeEntity entity : arrayList) {
			String filenameDownloaded = Environment.getExternalStorageDirectory() + "/Vellefen/themeDownload/" + entity.getFileName() + ".apk";
			entity.setDownloaded(false);
			if (new File(filenameDownloaded).exists()) {
				entity.setDownloaded(true);
			}
		}
		return arrayList;
	}
	
	/** 
	 * download pictures by URL and save them as files
	 * @param 
	 * baseUrlInString - base url of the thumbnails
	 * @param 
	 * fileName - name of the thumbnail file
	 * */
	private String downloadPicture(String baseUrlInString, String fileName){ 
		// Streams the response body into an app-private file named fileName in 1 KB chunks and
		// returns its absolute path, which matches the path generateThemeList checks; an empty
		// string comes back when the content stream is null or the request fails before the file
		// is opened.
		HttpClient client = new DefaultHttpClient(); 
		String urlInString = baseUrlInString + fileName;
		HttpGet get = new HttpGet(urlInString.trim()); 
		InputStream in = null;
		FileOutputStream fout = null;
		String filePath = "";
		try { 
		HttpEntity entity = client.execute(get).getEntity(); 
		entity.getContentLength(); 
		in = entity.getContent(); 
		if(in != null){ 
			//Save the pictures to local
			Log.d("getThemeListFromInternet","url:" + urlInString);
			fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			filePath = context.getFilesDir() + "/" + fileName;
			Log.d("getThemeListFromInternet","path:" + filePath);
			byte[] buffer = new byte[1024]; 
			int count = 0; 
			int len = 0; 
			while((len = in.read(buffer)) != -1){ 
				fout.write(buffer, 0, len);  
				count += len ; 
			} 
		} 
		if(fout != null){ 
			fout.flush();
			fout.close(); 
		} 
		} catch (ClientProtocolException e) { 
		e.printStackTrace(); 
		} catch (IOException e) { 
		e.printStackTrace(); 
		} 
		
		return filePath;
	}

	/**
	 * Exposes the inherited isInstalled check to callers outside the class hierarchy.
	 */
	public boolean getInstallStatus(String packageName) {
		return isInstalled(packageName);
	}

}
