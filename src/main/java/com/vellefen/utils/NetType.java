package com.vellefen.utils;

// 网络类型：WAP网络时的代理服务器和端口
public class NetType {

	private String proxy = "";
	private int port = -1;
	private boolean wap = false;

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isWap() {
		return wap;
	}

	public void setWap(boolean wap) {
		this.wap = wap;
	}
}
