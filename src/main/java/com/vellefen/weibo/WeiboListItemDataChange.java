/*
 * Formats and decorates text for the Weibo list rows, and fetches full-size images through a disk
 * cache. The constructor loads localized labels into static fields, so every instance shares the
 * labels of the most recently built one, and dateString uses them to turn a timestamp into
 * relative text. getBitmapImage asks getLargeBitmapForSDCard for a cached file first; on a miss it
 * downloads and decodes the image and passes it to SDCardSave. The color and link methods run the
 * cached URL and mention patterns over the text and wrap each match in font or anchor tags.
 */
package com.vellefen.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.vellefen.R;
import com.vellefen.module.ImageModule;
import com.vellefen.theme.Theme;
import com.vellefen.utils.NetType;
import com.vellefen.utils.NetWorkControl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来处理微博的一些改变.
 */
public class WeiboListItemDataChange {
	/**
	 * Used for resource strings, the network type and the theme.
	 */
	private Context mContext;
	private static String beforeMinute;
	private static SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Reused scratch calendars: dateString resets both to midnight on each call before comparing
	 * them.
	 */
	private static Calendar createAtCalendar = Calendar.getInstance();
	private static Calendar currentCalendar = Calendar.getInstance();
	private static String today;
	private static String yesterDay;
	
	/**
	 * Overwrites the shared static labels each time, so the labels from the latest context are the
	 * ones dateString uses.
	 */
	public WeiboListItemDataChange(Context context){
		mContext = context;
    	beforeMinute = mContext.getString(R.string.the_before_minute);
    	today = mContext.getString(R.string.today);
    	yesterDay = mContext.getString(R.string.yesterday);
	}
	/**
	 * Picks the label from the whole minutes elapsed. Under one minute, or a future date, shows 1
	 * plus the minutes label; 1 to 58 minutes shows the count; from 59 minutes on it compares
	 * calendar days. Example: 30 minutes ago gives "30" followed by the minutes label, and two or
	 * more days back gives yy-MM-dd.
	 */
	public String dateString(Date date) {
		String dateString = "";
		Date fromDate = date;
		Date fewDate = new Date();
		long fromTime = fromDate.getTime();
		long toTime = fewDate.getTime();

		// Integer division already truncates, so floor only ever sees a whole number; for example,
		// 150000 ms gives 2.
		int minutesTime = (int) Math
				.floor((toTime - fromTime) / (60 * 1000));
		if (minutesTime <= 0) {
			dateString = 1 + beforeMinute;
		} else if (minutesTime > 0 && minutesTime < 59) {
			dateString = String.valueOf(minutesTime) + beforeMinute;
		} else {
			String dateStr = dataFormat.format(fromDate);
			
			// Both calendars are set to midnight, so the difference counts calendar days rather
			// than 24-hour spans from the exact times.
			createAtCalendar.set(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
			
			currentCalendar.set(fewDate.getYear(), fewDate.getMonth(), fewDate.getDate(), 0, 0, 0);
		
			long createTime = createAtCalendar.getTime().getTime();
			long currentTime = currentCalendar.getTime().getTime();
			// Example: created at 23:50 yesterday and now 00:10, the two midnights differ by
			// 86400000 ms, so daysTime is 1 and the yesterday label is used.
			int daysTime = (int) Math.floor((currentTime - createTime) / (1000 * 60 * 60 * 24));
			if (daysTime == 0) {
				// substring(11) keeps HH:mm from the yyyy-MM-dd HH:mm text.
				dateString = today + " " + dateStr.substring(11);
			} else if (daysTime == 1) {
				dateString = yesterDay + " " + dateStr.substring(11);
			} else {
				// substring(2,10) drops the century and the time, leaving yy-MM-dd.
				dateString = dateStr.substring(2,10);
			}
		}
		return dateString;
	}
	
	//抓取大图
	public Bitmap getBitmapImage(String url){
		// The last path segment becomes the cache file name, so two URLs ending in the same name
		// share one cached file.
		String fileName = "";
		String[] str = url.split("/");
		
		if(str.length>0){
			fileName = str[str.length-1];
		}
		// A cache hit is returned at once, without touching the network.
		Bitmap returnBitMap = getLargeBitmapForSDCard(fileName);
		if(returnBitMap == null){
			URL iconUrl = null;
			
			try {
	        	iconUrl = new URL(url);  //通过一个网络连接访问图片上传的网络Url
	        } catch (Exception e) {
				// A malformed URL is only logged here; iconUrl stays null, the call on it below
				// throws into the outer catch, and the method returns null.
				Log.e("url error",url);
			} 
	        InputStream is = null;
	        HttpURLConnection http = null;
	        try {
	        	NetType type = NetWorkControl.getNetType(mContext);
	        	// On a WAP connection the request goes through the HTTP proxy host and port
	        	// reported by the network type.
	        	if(type != null && type.isWap()){
	        		  Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(type.getProxy(),type.getPort()));
	        		  http = (HttpURLConnection) iconUrl.openConnection(proxy); 
	        	}else{
	        		  http = (HttpURLConnection) iconUrl.openConnection(); 
	        	}
	        	
	          http.setDoInput(true); 
	          Log.v("Track3", "to connect");
	          http.connect();  
	          Log.v("Track3", "connectted");
	          is = http.getInputStream();
	          Log.v("Track3", "getInputStreamed");
	          
	          BufferedInputStream bis = new BufferedInputStream(is);
	          ByteArrayOutputStream bos = new ByteArrayOutputStream();
	          byte[] buf = new byte[4096];
	          int len;
	          // The whole body is read into memory first, so the same bytes can be decoded a
	          // second time if the first decode runs out of memory.
	          while ((len = bis.read(buf)) != -1) {
	        	  bos.write(buf, 0, len);
	          }
	          byte[] data = bos.toByteArray();
	          BitmapFactory.Options options = null; 
	          
	          try{
					returnBitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if(returnBitMap != null){
						// The bitmap is saved only after a successful decode, so
						// getLargeBitmapForSDCard finds it on the next call.
						SDCardSave(returnBitMap, fileName);
					}
				}catch(OutOfMemoryError e){
					// Retries with inSampleSize 2, which halves width and height: a 2000x1000
					// image decodes as 1000x500 with a quarter of the pixels, and that smaller
					// bitmap is what gets saved.
					ImageModule.destroyBitmap(returnBitMap);
					options = new BitmapFactory.Options();
	                options.inSampleSize = 2;
	                returnBitMap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	                if(returnBitMap != null){
	                	SDCardSave(returnBitMap, fileName);
	                }
				}
	         
	          bis.close();
	          is.close();
	        } catch (Exception e) {
				// Network and I/O failures are only logged; returnBitMap stays null unless a
				// decode has already succeeded.
				Log.v("Track3", "Excep=" + e);
				e.printStackTrace();
			} finally {
				// The close is repeated here so the stream and connection are released even when
				// an exception skipped the closes above.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (http != null) {
					http.disconnect();
				}
			}
		}
		return returnBitMap;
	}
	
	/**
	 * 从SDCard上获取大图
	 * 
	 * @param url
	 */
	public Bitmap getLargeBitmapForSDCard(String url) {
		FileInputStream fis = null;
		String fileName = url;
		Bitmap toReturnBmp = null;
		
		// Accepts either a full URL or a bare file name and reduces a URL to its last segment, as
		// getBitmapImage does, so both forms map to the same cache file.
		if(url.contains("/")){
			String[] str = url.split("/");
			
			if(str.length>0){
				fileName = str[str.length-1];
			}
		}
		// This folder path must match the one SDCardSave builds, or saved images are never found.
		String sdFile = Environment.getExternalStorageDirectory().toString()
				+ "/Vellefen/larger";
		
		File myFile = new File(sdFile, fileName);
		
		// A missing file, a decode that runs out of memory and any I/O error all yield null, which
		// getBitmapImage treats as a cache miss.
		if (myFile.exists()) {
			try {
				// 读入SD卡中文件
				fis = new FileInputStream(myFile);
				if (fis != null) {
						try {
						// 转换为Bitmap
						toReturnBmp = BitmapFactory.decodeStream(fis);
						} catch (OutOfMemoryError e) {

						}
				}
				fis.close();
			} catch (Exception e) {

			}
		} 
		return toReturnBmp;
	}

	public void SDCardSave(Bitmap bitmap, String url) throws OutOfMemoryError{
		// Used unchanged as the file name, so callers pass the bare name rather than the URL.
		String fileName = url;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			FileOutputStream fos = null;
			try {
				String sdFile = Environment.getExternalStorageDirectory()
						.toString()
						+ "/Vellefen/larger";
				
				File dirFile = new File(sdFile);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File myFile = new File(sdFile, fileName);
				if (!myFile.exists()) {
					myFile.createNewFile();
				}
				fos = new FileOutputStream(myFile);
				// Whatever the source format was, the cached copy is JPEG at quality 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				fos = null;
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Wraps each URL found by getWebPattern in a bold font tag of a fixed color, so a URL U
	 * becomes <font color='#7990be'><b>U</b></font>.
	 */
	public  String HomepageColor(String str){
		// The matcher keeps scanning the original text, so replacements written to the buffer do not
		// shift later matches. The counter caps the loop at str.length()+1 finds.
		Matcher matcher = getWebPattern().matcher(str);
		StringBuffer sb = new StringBuffer();
		int end = str.length();
		for (; end-->=0 && matcher.find();){
			String temp = matcher.group();
	    	// quoteReplacement stops a $ or backslash in the matched URL from being read as a
	    	// group reference by appendReplacement.
	    	matcher.appendReplacement(sb, Matcher.quoteReplacement("<font color='#7990be'>" + "<b>" + temp  + "</b>" + "</font>"));
    	}
		// appendTail copies the text after the last match; without it that tail would be dropped.
		matcher.appendTail(sb);
		str = sb.toString();
		matcher = null;
		return str;
	}
	
		/**
		 * Turns bare URLs into anchors whose href and text are both the URL. It skips a URL that
		 * has href= within the seven characters before it, so anchors already present keep their
		 * form.
		 */
		public  String HomepageLink(String str){
			Matcher matcher = getWebPattern().matcher(str);
			List<String> list = new ArrayList<String>();
			List<Integer> starts = new ArrayList<Integer>();
	     	int end = str.length();
	     	while(end-- >= 0 && matcher.find()){
	     		// The skip test uses indexOf of the matched text, which is its first occurrence,
	     		// not matcher.start(); a URL repeated later is judged by where its first copy
	     		// sits.
	     		if(! (str.indexOf(matcher.group()) > 7 && str.substring(str.indexOf(matcher.group()) - 7, str.indexOf(matcher.group())).contains("href="))) {
				     	list.add(matcher.group());
				     	starts.add(matcher.start());
	     		}
			}
	     	matcher = null;
	     	// Each insertion lengthens str, so shift adds the growth so far to the later recorded
	     	// starts. Example: a 10-character URL at index 4 becomes a 33-character anchor (8 + 10
	     	// + 1 + 10 + 4), so the next start moves by 23.
	     	int shift = 0;
	     	for (int i = 0; i < list.size();i++){
	     		String link = "<a href=" + list.get(i) + ">" + list.get(i) + "</a>";
	     		int start = starts.get(i) + shift;
	     		str = str.substring(0, start) + link + str.substring(start + list.get(i).length());
	     		shift += link.length() - list.get(i).length();
	     	}
			return str;
		}
		/**
		 * Compiled on first use by getWebPattern and then shared by every instance.
		 */
		static Pattern wapPattern = null;
		static Pattern getWebPattern(){
			
			if(wapPattern == null){
				// Matches http followed by any number of s, then ://, a host of letters, digits,
				// underscores and dots, an optional port, path segments, an optional dotted final
				// name, query pairs and a fragment.
				String regexString = "http[s]*://[[[^/:]&&[a-zA-Z_0-9]]\\.]+(:\\d+)?(/[a-zA-Z_0-9]+)*(/[a-zA-Z_0-9]*([a-zA-Z_0-9]+\\.[a-zA-Z_0-9]+)*)?(\\?(&?[a-zA-Z_0-9]+=[%[a-zA-Z_0-9]-]*)*)*(#[[a-zA-Z_0-9]|-]+)?";
				wapPattern = Pattern.compile(regexString);  
			}
			
			return wapPattern;
		}
		
	/**
	 * Same tagging as HomepageColor, but for the @ mentions found by getAtPattern; the
	 * str.length()+1 counter bounds the find loop in the same way.
	 */
	public  String ReferenceMeColor(String str){
		Matcher matcher = getAtPattern().matcher(str);
		StringBuffer sb = new StringBuffer();
		int end = str.length();
		for (; end-->=0 && matcher.find();){
			String temp = matcher.group();
			
			matcher.appendReplacement(sb, Matcher.quoteReplacement("<font color='#7990be'>" + "<b>" + temp + "</b>" + "</font>"));
		}
		matcher.appendTail(sb);
		str = sb.toString();
		return str;
	}
	public boolean searchByName(String word,String name){
		// The word is taken literally, so a name matches when it contains it anywhere.
		word = ".*" + Pattern.quote(word) + ".*";
		return name.matches(word);
	}
	
	public  String ReferenceMeLink(String str){
		Matcher matcher = getAtPattern().matcher(str);
		int end = str.length();
		List<String> strList = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
     	
		// All matches are collected before any edit, because str changes during the loop below.
		while(end-- >= 0 && matcher.find()){
			strList.add(matcher.group());
			starts.add(matcher.start());
		}
		int shift = 0;
		for (int i = 0; i < strList.size();i++){
			
			String tempString = "";
			if(strList.get(i).length() > 1){
		        	tempString = strList.get(i).substring(1);
			}else{
				tempString = strList.get(i).substring(0);
			}
			
			String link = "<a href=" + tempString + ">" + strList.get(i) + "</a>";
			int start = starts.get(i) + shift;
			str = str.substring(0, start) + link + str.substring(start + strList.get(i).length());
			shift += link.length() - strList.get(i).length();
		}
		return str;
	}

	/**
	 * Compiled once: an @ followed by 1 to 20 characters that are not @, whitespace or listed
	 * punctuation, with digits added back by the union. A run stops at the first excluded
	 * character or after 20.
	 */
	public static Pattern getAtPattern(){
		
		if(atPattern == null){
			 atPattern = Pattern.compile(String.format("@[[^@\\s%s]0-9]{1,20}", getPunctuation()));  
		}
		
		return atPattern;
	}

	/**
	 * Null until getAtPattern fills it on first use.
	 */
	private static Pattern atPattern = null;
	
	private static String getPunctuation(){
		return "`~!@#\\$%\\^&*()=+\\[\\]{}\\|/\\?<>,\\.:\\u00D7\\u00B7\\u2014-\\u2026\\u3001-\\u3011\\uFE30-\\uFFE5";
	}
	
	/**
	 * Colors the first run of digits with the theme's count color; for example, Fans 12 becomes
	 * Fans <font color='C'>12</font>, where C is the themed value.
	 */
	public String FenceOrFollowCountColor(String str){
		String color = null;
		Theme theme = new Theme(mContext);
		// Without a theme context, color stays null and is written into the tag as the text null.
		if(theme.getContext() != null) {
			color = theme.getContext().getString(
				theme.getResidFromIdentifier(R.string.Profile_Button_Num_color, "string"));
		}
		// 至少匹配一位数字，避免空匹配
		String regString= "(\\d)+";
		Pattern p= Pattern.compile(regString);
		Matcher m = p.matcher(str);
		if (m.find()) {
			// replace() substitutes every literal occurrence of the first run found, not only the
			// one at m.start().
			str = str.replace(m.group(), "<font color='" + color + "'>" + m.group() + "</font>");
		}
	
		return str;
	}
}
