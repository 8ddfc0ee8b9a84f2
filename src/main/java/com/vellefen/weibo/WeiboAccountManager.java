/*
 * Serializable holder for one account's login data: the weibo4j User, email, password, token,
 * token secret and a remember-password flag, each with a plain getter and setter. Keeping
 * serialVersionUID unchanged lets instances serialized earlier still deserialize.
 */
package com.vellefen.weibo;

import java.io.Serializable;

import weibo4j.User;

/******************************************************************************
* 类名: WeiboAccountManager 
*****************************************************************************/
public class WeiboAccountManager implements Serializable{
	
	 /**
	  * 序列化号
	 */
	private static final long serialVersionUID = -3600969038206455095L;
	//声明对象
	 private User user;     	
     //声明数据
     private String email;
     private String pass;
     private String token;
     private String tokenSecret;
     private boolean isRecord;
     
     //用户的操作方法
     public void setUser(User user){
    	 this.user = user;
     }
     public User getUser(){
    	 return this.user;
     }
     
     public void setPass(String pass){
    	 this.pass = pass;
     }
     public String getPass(){
    	return this.pass;
     }
     
     public void setEmail(String eamil){
    	 this.email = eamil;
     }
     public String getEmail(){
    	 return this.email;
     }
     
     //URL数据集合
     public void setToken(String token){
		 this.token = token;
	 }
     public String getToken(){
		 return this.token;
	 }
     public void setTokenSecret(String tokenSecret){
		 this.tokenSecret = tokenSecret;
	 }
     public String getTokenSecret(){
		 return this.tokenSecret;
	 }
     
     //是否记住密码
     public void setIsRecord(Boolean isRecord){
    	 this.isRecord = isRecord;
     }
     public boolean getIsRecord(){
    	 return this.isRecord;
     }
}
