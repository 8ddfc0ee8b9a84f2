/*
 * Merges two direct-message lists into one. At each step it compares the creation times of the two
 * heads and takes the later one first, like the merge step of merge sort. The result is therefore
 * newest first only when each input already is. Both input lists end up empty, since every message
 * taken is removed from its source.
 */
package com.vellefen.weibo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weibo4j.DirectMessage;

/******************************************************************************
* 类名: DirectMessageManager
* 功能: 私信管理器 
*****************************************************************************/
public class DirectMessageManager {

    /*****************************************************************************
    * 函数名: mergerDirectMessageList
    * 功能: 两遍直接消息排序 
    * 参数: sendList 发送集合；getList 接收集合
    * 返回: List<DirectMessage> 两边直接消息集合
    *****************************************************************************/
    public  List<DirectMessage> mergerDirectMessageList(List<DirectMessage> sendList,List<DirectMessage> getList){
    	//用于返回的集合
    	List<DirectMessage> list = new ArrayList<DirectMessage>();
    	// Each pass moves exactly one message, so the result size equals the two input sizes added
    	// together.
    	while(sendList.size()>0||getList.size()>0){
    		if(sendList.size()>0 &&getList.size()>0){
    			Date sendDate = sendList.get(0).getCreatedAt();
    			// For equal times after() is false, so the received message goes first; with send
    			// 10:05 and get 10:00 the sent one goes first.
    			Date getDate = getList.get(0).getCreatedAt();
    			//发送时间比检索时间要晚
    			if(sendDate.after(getDate)){
    				//发送到新的集合
    				list.add(sendList.get(0));
    				//删除已经添加的消息
    				sendList.remove(0);
    			}else{
    				list.add(getList.get(0));
    				getList.remove(0);
    			}
    		}else if(sendList.size()>0 &&getList.size()<=0){
    			list.add(sendList.get(0));
    			sendList.remove(0);
    			
    		}else if(sendList.size()<=0 &&getList.size()>0){
    			list.add(getList.get(0));
    			getList.remove(0);
    		}
    	}
    	
    	return list;
    }
    
}
