/*
 * Checks the active connection to decide whether HTTP traffic should go through the mobile proxy
 * reported by android.net.Proxy. getNetType returns proxy details only for a mobile link with a
 * default proxy host, and getHttpURLConnection uses that result to open a direct or proxied
 * connection. isWapAndSetWapProxy writes the same decision into global system properties and the
 * static settings of WeiboDataObjectManager, clearing them for Wi-Fi, other types, or a mobile
 * link with no proxy.
 */
package com.vellefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import com.vellefen.weibo.WeiboDataObjectManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class NetWorkControl {

	// 得到网络类型及代理设置
	public static final NetType getNetType(Context context) {
		// Null covers several cases that callers cannot tell apart: no connectivity service, no
		// active network, Wi-Fi, any other type, and mobile without a proxy host.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return null;

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
			return null;

		String netWorkType = networkInfo.getTypeName();

		if (netWorkType.equalsIgnoreCase("WIFI")) {
			Log.v("tag", "WIFI Network");
		}

		else if (netWorkType.equalsIgnoreCase("MOBILE")) {
			// A non-empty default host on a mobile link is treated as a WAP proxy, and its host
			// and port are copied into the returned NetType.
			String apn = Proxy.getDefaultHost();
			if (apn == null || apn.equals(""))
				Log.v("tag", "NET Network");
			else {
				NetType wm = new NetType();
				wm.setProxy(apn);
				wm.setPort(Proxy.getDefaultPort());
				wm.setWap(true);
				Log.v("tag", "WAP Network  proxy=" + apn + "  port="
						+ Proxy.getDefaultPort());
				return wm;
			}
		}
		return null;
	}

	// 处理WAP代理问题
	public static final void isWapAndSetWapProxy(String netWorkType) {
		// The argument is a type name such as NetworkInfo.getTypeName returns and must be
		// non-null; matching ignores case, and port -1 together with an empty host marks the proxy
		// as cleared.
		if (netWorkType.equalsIgnoreCase("WIFI")) {

			System.setProperty("weibo4j.http.proxyHost", "");
			System.setProperty("weibo4j.http.proxyPort", String.valueOf(-1));
			WeiboDataObjectManager.setBoolean(false);
			WeiboDataObjectManager.setNetWorkProxyHost("");
			WeiboDataObjectManager.setNetWorkProxyPort(-1);
			Log.v("tag", "WIFI Network");
		}

		else if (netWorkType.equalsIgnoreCase("MOBILE")) {
			String apn = Proxy.getDefaultHost();

			if (apn == null || apn.equals("")) {
				System.setProperty("weibo4j.http.proxyHost", "");
				System.setProperty("weibo4j.http.proxyPort", String.valueOf(-1));
				WeiboDataObjectManager.setBoolean(false);
				WeiboDataObjectManager.setNetWorkProxyHost("");
				WeiboDataObjectManager.setNetWorkProxyPort(-1);
			} else {
				System.setProperty("weibo4j.http.proxyHost", apn);
				System.setProperty("weibo4j.http.proxyPort",
						String.valueOf(Proxy.getDefaultPort()));
				WeiboDataObjectManager.setBoolean(true);
				WeiboDataObjectManager.setNetWorkProxyHost(apn);
				WeiboDataObjectManager.setNetWorkProxyPort(Proxy
						.getDefaultPort());
			}

		}

		else {
			System.setProperty("weibo4j.http.proxyHost", "");
			System.setProperty("weibo4j.http.proxyPort", String.valueOf(-1));
			WeiboDataObjectManager.setBoolean(false);
			WeiboDataObjectManager.setNetWorkProxyHost("");
			WeiboDataObjectManager.setNetWorkProxyPort(-1);

		}
	}

	// 得到一个HttpURLConnection连接，WAP网络下经过代理服务器
	public static final HttpURLConnection getHttpURLConnection(Context context,
			String spec) {

		// Returns null if spec is not a valid URL or opening fails; openConnection only creates
		// the connection object, so no request is sent here.
		HttpURLConnection con = null;
		URL url = null;

		try {
			url = new URL(spec);

			NetType nt = getNetType(context);
			// Routes the connection through an HTTP proxy at the host and port that getNetType
			// found; every other case opens a direct connection.
			if (nt != null && nt.isWap()) {
				java.net.Proxy p = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(
								nt.getProxy(), nt.getPort()));

				con = (HttpURLConnection) url.openConnection(p);
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return con;
	}

}
