/*
 * Gives screens their lists of friend statuses, mentions, comments, direct messages and the user
 * timeline. Each getter reads a serialized cache file when WeiboSerializationManeger reports it
 * exists, and otherwise fetches through the WeiboOnlineManager singleton and writes the result to
 * the cache. It also keeps process-wide static state: the WAP and proxy settings read by
 * WeiboCacheImage, and size fields that are -1 after a cache read and the fetched count after a
 * non-empty fetch. The only instance state is the Context used to build the serialization helper
 * on each call.
 */
package com.vellefen.weibo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Comment;
import weibo4j.DirectMessage;
import weibo4j.Status;
import weibo4j.User;

/******************************************************************************
* 类名: WeiboDataObjectManager 
* 功能: 数据对象管理器 
*****************************************************************************/
public class WeiboDataObjectManager {


	//默认的网络非WAP接入
	public static boolean  isNetwork = false;
	//是否强制网络
	public static  boolean isWeiboSendNow = false;
	//默认使用WiFi网络
	public static boolean isWap = false;
	//代理的名称地址
	public static String netWorkProxyHost ;
	//代理的端口
	public static int netWorkProxyPort ;
	//设备对象
	private Context mContext;
	
	//上一次索引的时间
	private static long deleteStatsflag = 0;
    /**
     * Static, so every instance shares it even though it is set and read through instance methods;
     * -1 until setStore is called.
     */
    private static int storeStatsflag = -1;
    /**
     * -1 after a friends timeline is read from cache, the status count after a non-empty fetch,
     * and left unchanged after an empty fetch.
     */
    public static int indexDOMTiemSize = -1;
    
    //提到我的本地数目
    public static int refrenceMeDOMTiemSize = -1;
    /**
     * Follows the same rule as indexDOMTiemSize, but for comments.
     */
    public static int commentDOMTiemSize = -1;
    
    //显示信息的索引
    public static int whichPostion = -1;
	
	/*****************************************************************************
	* 函数名: WeiboDataObjectManager
	* 功能: 构造函数 
	* 参数: context 设备对象
	*****************************************************************************/
	public WeiboDataObjectManager(Context context){
		// The Context is kept only to build a new WeiboSerializationManeger on each call; no
		// helper lives between calls.
		this.mContext = context;
		
	}
	
	/*****************************************************************************
	* 函数名: getRecentMentions 
	* 功能: 获取最近的的用户列表 
	* 返回: List<User> 用户集合
	*****************************************************************************/
	public List<User> getRecentMentions(){
		// When the cache file is missing this returns an empty list and fetches nothing online. It
		// resets indexDOMTiemSize, the field the friends-timeline getters use.
		List<User> list = new ArrayList<User>();
		WeiboSerializationManeger weiboSm = new WeiboSerializationManeger(this.mContext);//获取序列化和反序列化的对象
		boolean fileExists = weiboSm.fileCacheIsExist(".newweiborecentmentions.ser"); //判断文件是否存在
		if(fileExists){
			indexDOMTiemSize = -1;
			list = weiboSm.serRecentMentionsRestore();//获取序列化的数据
		}
		return list;
	}
	
	/*****************************************************************************
	* 函数名: getFriendsStatus 
	* 功能: 获取我的好有们发布的最新微博信息 
	* 返回: List<Status> 微博信息集合
	*****************************************************************************/
	public List<Status> getFriendsStatus(){
		 List<Status> list = new ArrayList<Status>();
		WeiboSerializationManeger weiboSm = new WeiboSerializationManeger(this.mContext);//获取序列化一个对象
		boolean fileExists = weiboSm.fileCacheIsExist(".friendstatus.ser");//判断文件是否存在
		if(fileExists){
			indexDOMTiemSize = -1;
			list = weiboSm.serFriendsStatusRestore();//反序列化获取数据
		}
		else{
			// An empty fetch is neither cached nor counted, so the next call goes online again.
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getFriendsTimeline();
			if(list.size()>0){
				weiboSm.serFriendsStatusCreate(list);//序列化写入数据
					indexDOMTiemSize = list.size();
			}
		}
		
		return list;
	}
	
	/*****************************************************************************
	* 函数名: getMetionsStatus
	* 功能: 获取到我的信息  
	* 参数:  共包括转发和评论
	* 返回: List<Status> 微博信息集合
	*****************************************************************************/
	public List<Status> getMetionsStatus(){
		List<Status> list = new ArrayList<Status>();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(this.mContext);//获取序列化对象
		boolean fileExists = weiboSM.fileCacheIsExist(".metionstatus.ser");//判断文件是否存在
		if(fileExists){
			refrenceMeDOMTiemSize = -1;
			list = weiboSM.serMetionsStatusRestore();//生成反序列化数据
		}
		else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getMentions();
			// Called right after every online fetch, even when the list is empty. The comment,
			// direct-message and timeline getters pass 1, 3 and 4.
			weiboOM.ResetUnreadInformation(2);
			if(list.size()>0){
				weiboSM.serMetionsStatusCreate(list);//生成序列化数据
				refrenceMeDOMTiemSize = list.size();
			}
		}
		return list;
	}
	
	/*****************************************************************************
	* 函数名: getCommentCommentToMeList
	* 功能: 获取评论集合 
	* 返回: List<Comment> 评论集合
	*****************************************************************************/
	public List<Comment> getCommentCommentToMeList(){
		List<Comment> list = new ArrayList<Comment>();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(this.mContext);//获取序列化对象
		boolean fileExists = weiboSM.fileCacheIsExist(".commenttome.ser");//判断文件是否存在
		if(fileExists){
			commentDOMTiemSize = -1;
			list = weiboSM.serCommentToMeRestore();//生成反序列化数据
		}else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getCommentToMe();
			weiboOM.ResetUnreadInformation(1);
			if(list.size()>0){
				weiboSM.serCommentToMeCreate(list);//生成序列化数据
				commentDOMTiemSize = list.size();
			}
		}
		return list;
	}
	
	/*****************************************************************************
	* 函数名: getDirectMessageList
	* 功能: 获取对话列表  
	* 返回: List<DirectMessage> 对话列表
	*****************************************************************************/
	public List<DirectMessage> getDirectMessageList(){
		List<DirectMessage> list = new ArrayList<DirectMessage>();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(this.mContext);//获取序列化对象
		boolean fileExists = weiboSM.fileCacheIsExist(".directmassage.ser");//文件是否存在
		if(fileExists){
			
			// No size field is touched for direct messages.
			list = weiboSM.serDirectMessageRestore();//反序列化对象获取存储的值
			
		}else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getDirectMessages();
			weiboOM.ResetUnreadInformation(3);
			// The summary list is written even when empty, while the detail cache below is written
			// only for a non-empty list.
			weiboSM.serDirectMessageCreate(list);//序列化的值存储文件
			if(list.size() > 0 ){
	            weiboSM.serDetailDirectMessageCreate(list);//序列化的值存储文件
			}
			
		}
		return list;
	}
	
	/*****************************************************************************
	* 函数名: getDetailDirectMessageList
	* 功能: 详细对话信息  
	* 返回: List<DirectMessage> 对话信息集合
	*****************************************************************************/
	public List<DirectMessage> getDetailDirectMessageList(){
		List<DirectMessage> list = new ArrayList<DirectMessage>();
		WeiboSerializationManeger weiboSM = new WeiboSerializationManeger(this.mContext);
		// Checks the same file name as getDirectMessageList, but reads the data with
		// serDetailDirectMessageRestore.
		boolean fileExists = weiboSM.fileCacheIsExist(".directmassage.ser");//存在文件
		if(fileExists){
			list = weiboSM.serDetailDirectMessageRestore();//反序列化获取数据
		}else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getDetailDirectMessages();
			if(list.size() > 0 ){
	            weiboSM.serDetailDirectMessageCreate(list);
			}
			
		}
		return list;
		
	}
	/*****************************************************************************
	* 函数名: getUserTimeLineList
	* 功能: 个人信息记录 
	* 返回: List<Status> 个人发布的微博信息
	*****************************************************************************/
	public List<Status> getUserTimeLineList(){
		List<Status> list = new ArrayList<Status>();
		WeiboSerializationManeger weiboSm = new WeiboSerializationManeger(this.mContext);//序列化对象
		boolean fileExists = weiboSm.fileCacheIsExist(".usertimeline.ser");//文件存在不存在
		if(fileExists){
			list = weiboSm.serUserTimeLineRestore();//开始序列化存储的数据
		}else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getUserTimeLine();
			// Unlike the other cached lists, no size field records this fetch.
			weiboOM.ResetUnreadInformation(4);
			if(list.size()>0){
				weiboSm.serUserTimeLineCreate(list);//序列化创建
			}
		}
		return list;
	}
	/**
	 * 记录时间和存储数据
	 */
	public void setIndexDelete(long transFlag){
		// Writes a static field through an instance method, so the value is shared by every
		// instance.
		this.deleteStatsflag = transFlag;
	}
	public long getIndexDelete(){
		return this.deleteStatsflag;
	}
	
	public void setStore(int storeFlag){
		this.storeStatsflag = storeFlag;
	}
	public int getStore(){
		return this.storeStatsflag;
	}
	
	/**
	 * 网络的设置
	 * @param networkBollean
	 */
	public static void setBoolean(boolean networkBollean){
		// When true, WeiboCacheImage builds its proxy from netWorkProxyHost and netWorkProxyPort.
		// A null host makes InetSocketAddress throw IllegalArgumentException, and the load then
		// returns null.
		isWap = networkBollean;
	}
	/**
	 * 网络的获取
	 */
	public static Boolean getBoolean(){
		return isWap;
	}
	
	/**
	 * 网络的设置 -- 代理的名称
	 * @param NetHost
	 */
	public static void setNetWorkProxyHost(String NetHost){
		netWorkProxyHost = NetHost;
	}
	/**
	 * 网络的获取 -- 代理的名称
	 */
	public static String getNetWorkProxyHost(){
		
		return netWorkProxyHost;
	}
	/**
	 * 网络的设置 -- 代理的端口
	 * @param Port
	 */
	public static void setNetWorkProxyPort(int Port){
		netWorkProxyPort = Port;
	}
	/**
	 * 网络的获取 -- 代理的端口
	 */
	public static int getNetWorkProxyPort(){
		return netWorkProxyPort;
	}
	/*****************************************************************************
	* 函数名: setWhichPosition
	* 功能: 设置显示位置 
	* 参数: postion 位置索引
	* 返回: void
	*****************************************************************************/
	public void setWhichPosition(int postion){
		// whichPostion is static, so the position set here is visible through every instance.
		this.whichPostion = postion;
	}
	/*****************************************************************************
	* 函数名: getWhichPosition
	* 功能: 获取位置索引 
	* 返回: int 位置索引值
	*****************************************************************************/
	public int getWhichPosition(){
		return this.whichPostion;
	}
	
	public List<Status> getFriendsStatus(long group) {
		 List<Status> list = new ArrayList<Status>();
		WeiboSerializationManeger weiboSm = new WeiboSerializationManeger(this.mContext);//获取序列化一个对象
		// The cache file name holds the group id, so group 42 uses ".42.ser", separate from
		// ".friendstatus.ser".
		boolean fileExists = weiboSm.fileCacheIsExist("."+group+".ser");//判断文件是否存在
		if(fileExists){
			indexDOMTiemSize = -1;
			list = weiboSm.serFriendsStatusRestore(group);//反序列化获取数据
		} else{
			WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
			list = weiboOM.getFriendsTimelineInGroup(group);
			if(list.size()>0){
				weiboSm.serFriendsStatusCreate(list , group);//序列化写入数据
					indexDOMTiemSize = list.size();
			}
		}
		
		return list;
	}
}
