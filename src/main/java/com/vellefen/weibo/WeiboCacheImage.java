package com.vellefen.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;

public class WeiboCacheImage {
	//首页，提到我的，评论图片缓存文件夹
	public static final String PATH =  "/Vellefen/weibo";
	//皮肤文件佳
	public static final String SKINPATH =  "/Vellefen/skin";
	
	public static final String PATHLAGER =  "/Vellefen/larger";
	
	public static final String  PATHBMIDDLE = "/Vellefen/bmiddle";
	
	public static final String WEIBO_SP_SETTING_NETWORK = "weibo_sp_setting_network";
	
    public static  String  FINENME = "vellefen/image/";
	
	public static String USERPROFILENEME = ".jpg";
	

	/**
	 * Used as a marker: names containing it are treated as URLs, and their last "/" segment
	 * becomes the file name on external storage.
	 */
	public static String CONTENTFILENAME = "http://";
	
	//缓存么个显示界面所下载图片
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * 异步加载转发图片
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	public Bitmap loadBitmapToBmiddle(final String imageUrl, final ImageCallback imageCallback,final String filename) {
		//在内存中查找是否含有图片
		synchronized (imageCache) {
		// A soft reference whose Bitmap has been reclaimed falls through to a reload instead of
		// returning null from the cache.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			//引用将被回收
			Bitmap bitMap = softReference.get();
			//引用不被回收
			if (bitMap != null) {
				return bitMap;
			}
		}
		}
		//新线程处理图片下载完成滞
		final Handler handler = new Handler() {
			// The Handler binds to the calling thread's Looper, so callers need a Looper thread,
			// normally the UI thread. The callback gets null when every load path failed.
			public void handleMessage(Message message) {
				imageCallback.imageLoader((Bitmap) message.obj, imageUrl);
			}
		};
		//开始新的线程
		new Thread() {
			public void run() {
				Bitmap bitMap = null;
				//内存没有在sd卡中查找是否有图片
				// 首先尝试从磁盘上获取图片
			
				//用户头像缓存在本地
				if(filename.contains(CONTENTFILENAME)){
					String[] fileNames = filename.split("/");
					//文件名称
					String FineName = "";
					//传入的文件名称
					if(fileNames.length>0){
						FineName = fileNames[fileNames.length-1];
					}
					// Looks in PATHBMIDDLE, the same folder loadImageFromUrl(String,String) saves
					// to, so an earlier download is reused without the network.
					String imageFileName = android.os.Environment.getExternalStorageDirectory().toString()+PATHBMIDDLE;
					File myFile = new File(imageFileName, FineName); 
					//文件存在
					 if(myFile.exists())
					 {		     
						    FileInputStream inputStream = null;
						try {
							inputStream = new FileInputStream(myFile);
							if(inputStream!=null){
								 try{
									 // An OutOfMemoryError here leaves bitMap null, and that null
									 // is then cached and sent to the callback.
									 bitMap = BitmapFactory.decodeStream(inputStream);
								 }catch (OutOfMemoryError e) {
									
								 }
								
							}     
						    inputStream.close();
						} catch (Exception e) {
						}
					      
					 }
					//SD卡没有
					else{
						 // 加载失败，从网络获取并放在Map缓存起来
	                    bitMap = loadImageFromUrl(imageUrl,filename);			    	
					} 
					 
				    
				}
				//其他
				else{
					// 加载失败，从网络获取并放在Map缓存起来
					bitMap = loadImageFromUrl(imageUrl,filename);
				}
				//保存到内存				
				synchronized (imageCache) {
					// Stored even when null; a later lookup then finds an empty reference and
					// loads again.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitMap));
				}
				//向显示界面发送消息
				Message message = handler.obtainMessage(0, bitMap);
				// 发送消息, 会调用handler中的handleMessage方法
				handler.sendMessage(message);
			}
		}.start();
		// A null return means the load is pending and the result arrives only through
		// imageCallback.
		return null;
	}
	
	
	
	/**
	 * 处理首页，提到的人图片加载
	 * @param imageUrl
	 * @param imageCallback
	 * @param filename
	 * @return
	 */
	public Bitmap loadBitmap(final Context context,final String imageUrl, final ImageCallback imageCallback, final String fileName) {	
		// 如果缓存存在该
		synchronized (imageCache) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitMap = softReference.get();
			if (bitMap != null) {
				return bitMap;
			}
		}
		}
		// 子线程需要Hanlde和Ui通信大数据量的加载
		// (加载图片也应要新的线程)
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoader((Bitmap) message.obj, imageUrl);
			}
		};


		// 开始新的线程，从网络加载

		new Thread() {
			public void run() {
				// 2.从网络加载
				Bitmap bitMap = loadImageFromUrl(context,imageUrl,fileName);
				// 放入缓存
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitMap));
				}
				// 向UI线程发送消息,把加载到的bitMap传过去
				Message message = handler.obtainMessage(0, bitMap);
				// 发送消息, 会调用handler中的handleMessage方法
				handler.sendMessage(message);
			}
		}.start(); 
		return null;
	}
	
	
	// 从url加载图片
	public Bitmap loadImageFromUrl(String url,String filename) {
		Bitmap bitmap = null;
		// 定义URL对象
		 URL myFileUrl = null;  
		 try{
		        // A malformed URL leaves myFileUrl null, so openConnection below throws
		        // NullPointerException; the outer catch prints it and null is returned.
		        myFileUrl = new URL(url);
		    }
		    catch(Exception e){
		        e.printStackTrace();
		    }
		try {
			  
		    //判断网络的选择
			HttpURLConnection conn;
			
		    // True means the WAP setting is on, so the connection goes through an HTTP proxy built
		    // from the static host and port in WeiboDataObjectManager.
		    if(WeiboDataObjectManager.getBoolean()){	    
			    //Android代理设置
			    Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(WeiboDataObjectManager.getNetWorkProxyHost(), WeiboDataObjectManager.getNetWorkProxyPort()));  
			    conn = (HttpURLConnection) myFileUrl.openConnection(p);   
			    
		    }else{
			    conn=(HttpURLConnection)myFileUrl.openConnection();  	    
		    }
	        conn.setDoInput(true);  
	        conn.connect();  
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bitmapIns = new BufferedInputStream(is);
	        try{
	        	  // decodeStream returns null for bytes it cannot decode, and in that case nothing
	        	  // is saved.
	        	  bitmap = BitmapFactory.decodeStream(bitmapIns);
	        	  if(bitmap!=null){
	        		  	//用户头像缓存在本地
	      				if(filename.contains(CONTENTFILENAME)){
	      					String[] names = filename.split("/");
	      					//默认名称
	      					String fileNames = filename;
	      					//传入文件感载
	      					if(names.length>0){
	      						fileNames = names[names.length-1];
	      					}
	      					SDCardSave(bitmap , fileNames,PATHBMIDDLE);
	      				}
                
	        	  }
	      
	             
	        }catch (OutOfMemoryError e) {}
	      
	       
	        bitmapIns.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	// 从url加载图片
	public Bitmap loadImageFromUrl(Context mContext,String url,String filename) {
		// Before connecting, the URL's "/thumbnail/" segment is rewritten depending on proxy mode
		// and a stored preference. The bitmap is saved only when filename is non-empty.
		Bitmap bitmap = null;		
		// 定义URL对象
		// 1.初步解析，URL是一个已知的数据协议/文件类型, 构造一个URL对象，封装一下网络图片的地址
		// 可以看做是一个Url连接类
		try {			
			  HttpURLConnection conn;
			    if(WeiboDataObjectManager.getBoolean()){
			    	
		    	    // 获得历史设置属性
		    	    SharedPreferences settingSP   = mContext.getSharedPreferences(WEIBO_SP_SETTING_NETWORK, Context.MODE_PRIVATE);
		    	    // A missing preference counts as true, so on WAP ".../thumbnail/1.jpg" becomes
		    	    // ".../wap50/1.jpg"; false gives ".../wap120/1.jpg".
		    	    boolean isNetworkSettingChanged = settingSP.getBoolean("isNetworkSettingChanged", true);
		    		if (isNetworkSettingChanged)	{
		    			if(url.contains("/thumbnail/")) url = url.replace("/thumbnail/", "/wap50/");	
		    			
		    		}else{
		    			if(url.contains("/thumbnail/")) url = url.replace("/thumbnail/", "/wap120/");	
		    		}
			    	
				    
				    //定义URL对象
					URL myFileUrl = null;    
				    try {
						myFileUrl = new URL(url);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				    //Android代理设置
			    	Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(WeiboDataObjectManager.getNetWorkProxyHost(), WeiboDataObjectManager.getNetWorkProxyPort()));  
			    	conn = (HttpURLConnection) myFileUrl.openConnection(p);   
			    	
			    
		    	
			    }else{		
			    	
			    	// 1.初步解析，URL是一个已知的数据协议/文件类型, 构造一个URL对象，封装一下网络图片的地址
			    	// 可以看做是一个Url连接类
			    	
			    	if(url.contains("/thumbnail/")) url = url.replace("/thumbnail/", "/wap120/");				       
		    	    URL myFileUrl = null; 
					try {
						myFileUrl = new URL(url);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				    
				    
				    conn=(HttpURLConnection)myFileUrl.openConnection();
				  
		    	     
		        }
	        
	        // 设置接收从服务器的输入流内容（字节流）
	        conn.setDoInput(true);  
	        
	        // 建立跟服务器的链接，例如http，tcp等传输层协议
	        conn.connect();  
	      
	        
	        // 3.连接成功，将服务器传回来的数据（字节流格式）转换成Stream输入流
	    	// 针对HttpConnection的链接, 那就先取出输入流
	        InputStream is = conn.getInputStream();
	        // 4.就是要读取服务器响应的信息(字节流格式),
	        try {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e1) {}
	        
            if(bitmap!=null){
            	    
  				// An empty filename skips saving. Otherwise bitmapFileCreate chooses private or
  				// external storage from the name.
  				if(!(filename.length()<=0)){    					    					  						
  					bitmapFileCreate(mContext , bitmap , filename);
  				}
  					
			}
            is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
   	* 函数名: bitmapFileCreate
   	* 功能:文件流输出 
   	* 参数: context Activity上下文;bitmap 图片;fileName 文件名称
   	* 返回: void
   	*****************************************************************************/
	public void bitmapFileCreate(Context mContext , Bitmap bitmap , String fileName){
		// Plain names go to private storage with ".jpg" added, so "12345" becomes "12345.jpg".
		// URL-like names go under PATH using their last path segment.
		if(!fileName.contains(CONTENTFILENAME)){
			// 用于用户头像的保存

			    fileName =fileName+USERPROFILENEME;
				SaveBitmapWithOutPut(mContext , bitmap , fileName);
				
		 }else{// 用于对话内容附带图片的保存		
				
               String[] fileNames = fileName.split("/"); 

               //默认名称
               String FineNames = fileName;
               
				//传文件身
				if(fileNames.length>0){
					 FineNames = fileNames[fileNames.length-1];
				}
                
               //SD卡保存
               SDCardSave(bitmap , FineNames,PATH);

		 } 
	}
	/**
	 * 函数名: saveBitmapForOtherClass
	 * 功能: 为其他模块保存的图片  
	 * 参数: mContext 上下文	Bitmap 图像 	fileName 图像名称
	 * 返回: void
	 *****************************************************************************/
	public void saveBitmapForOtherClass(Context mContext , Bitmap bitmap , String fileName) throws OutOfMemoryError{
		//默认文件名称
		fileName =fileName+USERPROFILENEME;
		// Adds ".jpg", then writes the same way as SaveBitmapWithOutPut; MODE_PRIVATE replaces an
		// existing file of that name.
		FileOutputStream fo = null;
	    try {
			fo = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);			
	     } catch (Exception e) {
	    	e.printStackTrace();
	     }finally{
	    	try {
				// When openFileOutput failed, fo is still null and close throws
				// NullPointerException, which is caught and printed here.
				fo.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	     }
	}
	/**
   	* 函数名: SaveBitmapWithOutPut
   	* 功能: 用户头像图片保存  
   	* 参数: mContext 上下文	Bitmap 图像 	fileName 图像名称
   	* 返回: void
   	*****************************************************************************/
	public void SaveBitmapWithOutPut(Context mContext , Bitmap bitmap , String fileName) throws OutOfMemoryError{
		// Writes the name as given, with no ".jpg" added; bitmapFileCreate adds it before calling.
		FileOutputStream fo = null;
	    try {
			fo = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);			
	     } catch (Exception e) {
	    	e.printStackTrace();
	     }finally{
	    	try {
				fo.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	     }
	}
	
	/**
   	* 函数名: SDCardSave
   	* 功能: 除了用户头像以外的所有图片保存  
   	* 参数: Bitmap 图像 	fileName 图像名称	path 文件夹路径
   	* 返回: void
   	*****************************************************************************/
	public void SDCardSave(Bitmap bitmap , String fileName,String path) throws OutOfMemoryError{
		 // When external storage is not mounted it returns quietly, so nothing is saved and the
		 // caller is not told.
		 String sdStatus = Environment.getExternalStorageState();   
		 // 检测sd是否可用
		    if(!sdStatus.equals(Environment.MEDIA_MOUNTED))   
		    {

		        return;

		    }  
	      // Any exception while creating folders or writing is swallowed, leaving at most a
	      // partial file.
	      try{
	      //文件夹名称
	    
	      String imageFileName = android.os.Environment.getExternalStorageDirectory().toString()+path;
           // create a File object for the parent directory
           File wallpaperDirectory = new File(imageFileName);
           // have the object build the directory structure, if needed.
           if(!wallpaperDirectory.exists())wallpaperDirectory.mkdirs();
   
	    
	      
          File myFile = new File(imageFileName, fileName);
          
   	      if (!myFile.exists()) 
         {
             myFile.createNewFile();
         }   	    
          // FileOutputStream truncates an existing file, so saving the same name again overwrites
          // it.
          FileOutputStream fos = new FileOutputStream(myFile);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);   
          fos.close();
   	    
		  }
	    catch(Exception e){
		
	    } 
	}
	/*****************************************************************************
	* 函数名: getBitmapStream
	* 功能: 闪出图片流  
	* 参数: mContext Activity上下文
	* 返回: Bitmap 图片对象
	*****************************************************************************/
	public Bitmap getBitmapStream(Context context,String filename){
		
		// Reads files using the same naming as bitmapFileCreate: a plain name plus ".jpg" from
		// private storage, or the last path segment under PATH. Returns null when the file is
		// missing or undecodable, or when decoding runs out of memory.
		Bitmap bitMap = null;
		if(!filename.contains(CONTENTFILENAME)){
			// 用于用户头像的获取
			FileInputStream in = null;
			// Must match the ".jpg" suffix added when saving, or the file is not found and null is
			// returned.
			filename =filename+USERPROFILENEME;
			try {
				in = context.openFileInput(filename);				
					if(in!=null){
						 try{
						 bitMap = BitmapFactory.decodeStream(in);
						 }catch (OutOfMemoryError e) {
						}
					}         
		            
				    in.close(); 				        
	
			} catch (Exception e) {
				
			}

		}else{// 用于对话内容附带图片的获取
			
				
			    
	             //传入文件名称
				String[] fileNames = filename.split("/");
				//默认名称
				String fileImageNames = filename;
				//传文件身
				if(fileNames.length>0){
					fileImageNames = fileNames[fileNames.length-1];
				}
				
				String FineName = fileImageNames;
				
				// Reads from PATH, where bitmapFileCreate stores URL-like names, not from
				// PATHBMIDDLE.
				String imageFileName = android.os.Environment.getExternalStorageDirectory().toString()+PATH;
				File myFile = new File(imageFileName, FineName); 
				//文件存在
				 if(myFile.exists())
				 {		     
					    FileInputStream inputStream = null;
					try {
						inputStream = new FileInputStream(myFile);
						if(inputStream!=null){
							 try{
								 bitMap = BitmapFactory.decodeStream(inputStream);
							 }catch (OutOfMemoryError e) {
							}
							
						}     
					    inputStream.close();
					} catch (Exception e) {
					}
				      
				 } 

		} 
	
		return bitMap;

	}
	
	/**
	 * Implemented by callers. It receives the Bitmap, which may be null, together with the URL it
	 * was requested under, so overlapping loads can be told apart.
	 */
	public interface ImageCallback {
		public void imageLoader(Bitmap bitMap, String imageUrl);
	}

}
