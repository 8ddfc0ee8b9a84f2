/*
 * Login screen that exchanges a typed account and password for an access token and a verified
 * User. The login button first checks for an active network, then runs AsyncClass: a progress
 * dialog shows, loadPre does the network work off the main thread, and onPostExecute either shows
 * a toast or opens MainActivity. loadPre leaves its results in WeiboOnlineManager's static fields,
 * in the defaultloginuser and startpage preferences, and in the serialized account list. Cancel
 * and back both adjust static finish flags in More and MyWeiboAccountManager before closing the
 * screen.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.service.FindUnreadInfoService;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboAccountManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.List;

import weibo4j.User;
import weibo4j.http.AccessToken;

public class Login extends Activity {

	private Button login;
	private Button cancel;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView storePassword;
	private ImageButton autoLogin;
	private TextView btnRegister;
	/**
	 * Filled from the input fields each time loadPre runs.
	 */
	String passwdString;
	String accountString;

	// 注册账户 调用网页
	View.OnClickListener registerClickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {			
	           // Hands the registration page to whatever app handles the VIEW action for this URL.
	           String urlOfRegister="http://3g.sina.com.cn/prog/wapsite/sso/register.php";
	           Intent iTemp = new Intent("android.intent.action.VIEW");
	           iTemp.setData(Uri.parse(urlOfRegister));
	           startActivity(iTemp);
		}
	};
	/**
	 * Intent extra key; the same string is also the marker value compared against the extra in
	 * loadPre.
	 */
	private String COME_FROM_STARTPASE = "comefromstartpase";
	/**
	 * Stays empty when the launching intent carries no extras.
	 */
	private String comeFromStartpaseString="";
	View.OnClickListener loginClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jugeWetherNetwork();

		}
	};

	// 取消键源代码 为finish
	View.OnClickListener cancelClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// Sets More's flag to -1 by default. Only when the account-manager flag is already -1
			// does it set More to 100 and the account manager to 150.
			More.REQUEST_FINISHTHEACTIVITY = -1;
			if (MyWeiboAccountManager.REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY == -1) {
				More.REQUEST_FINISHTHEACTIVITY = 100;
				MyWeiboAccountManager.REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY = 150;
			}
			Login.this.finish();
		}
	};

	// 保存密码点击事件 复选框
	boolean isAutoLogin = true;
	/**
	 * Shared by the label and the image button. isAutoLogin starts true, so the first click sets
	 * it false and shows compose_check_button_1; the next click restores true and shows
	 * compose_check_button_2.
	 */
	View.OnClickListener autoLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			/** 是否点击自动登陆按钮值的改变 */

			if (isAutoLogin) {
				/** 保持用户选择后的设置值 */
				isAutoLogin = false;
				autoLogin
						.setBackgroundResource(R.drawable.compose_check_button_1);
			} else {
				isAutoLogin = true;
				autoLogin
						.setBackgroundResource(R.drawable.compose_check_button_2);
			}

		}
	};

	/**
	 * Written only by loadPre on the background thread and read in onPostExecute. It stays null
	 * when there is no token or verification fails.
	 */
	private User user = null;

	@Override
	/**显示登录界面Activity*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			comeFromStartpaseString = bd.getString(COME_FROM_STARTPASE);
		}
		login = (Button) findViewById(R.id.loginin);
		cancel = (Button) findViewById(R.id.cancel);
		accountInput = (EditText) findViewById(R.id.loginAccountInput);
		passwordInput = (EditText) findViewById(R.id.loginPasswordInput);
		storePassword = (TextView) findViewById(R.id.store_password);
		storePassword.setOnClickListener(autoLoginListener);
		login.setOnClickListener(loginClickEvent);
		cancel.setOnClickListener(cancelClickEvent);
		autoLogin = (ImageButton) findViewById(R.id.auto_login);
		autoLogin.setOnClickListener(autoLoginListener);
		btnRegister=(TextView) findViewById(R.id.new_account);
		btnRegister.setOnClickListener(registerClickEvent);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBX_8888);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 从后退键关闭此窗口
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same flag rules as the cancel button after the default back handling.
		More.REQUEST_FINISHTHEACTIVITY = -1;
		if (MyWeiboAccountManager.REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY == -1) {
			More.REQUEST_FINISHTHEACTIVITY = 100;
			MyWeiboAccountManager.REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY = 150;
		}
		finish();
	}

	/**
	 * 把微博账户对象进行序列化
	 * */
	private void isSerialization(User u, boolean isRecord) {
		// Keeps the stored account list ordered with the most recent login first. For example, a
		// stored [A, B, C] with B logging in again becomes [B', A, C]. With no cache file, a
		// one-element list is written instead.
		WeiboSerializationManeger wbSM = new WeiboSerializationManeger(Login.this);
		List<WeiboAccountManager> list = new ArrayList<WeiboAccountManager>();
		WeiboAccountManager wbAM = new WeiboAccountManager();
		boolean accountCacheExists = wbSM.accountFileCacheIsExist(".account.ser");

		if (accountCacheExists) {// 如果序列化文件存在
			list = wbSM.serAccountRestore();
			// 列表中已经存在此微博账户对象时，以新填的对象更新它；新对象都加在第一
			for (int i = 0; i < list.size(); i++) {
				WeiboAccountManager weiboAccountManager = list.get(i);

				/** 把list中相同ID的旧对象去掉 */
				if (String.valueOf(weiboAccountManager.getUser().getId())
						.equals(String.valueOf(u.getId()))) {
					// Only the first match is removed; breaking right after the removal keeps the
					// loop from reading past the shifted index.
					list.remove(i);
					break;
				}
			}

			wbAM.setToken(WeiboOnlineManager.token);
			wbAM.setTokenSecret(WeiboOnlineManager.tokenSecret);
			wbAM.setEmail(WeiboOnlineManager.email);
			wbAM.setPass(WeiboOnlineManager.pass);
			wbAM.setUser(u);
			wbAM.setIsRecord(isRecord);
			list.add(0, wbAM);
			wbSM.serAccountCreate(list);
		} else {
			wbAM.setToken(WeiboOnlineManager.token);
			wbAM.setTokenSecret(WeiboOnlineManager.tokenSecret);
			wbAM.setEmail(WeiboOnlineManager.email);
			wbAM.setPass(WeiboOnlineManager.pass);
			wbAM.setIsRecord(isRecord);
			wbAM.setUser(u);
			list.add(wbAM);
			wbSM.serAccountCreate(list);
		}
	}

	/**
	 * A new instance is made on every login click, because an AsyncTask instance can execute only
	 * once. The String result is always null and is ignored; success is judged by the outer user
	 * field.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog progressDlg;

		public AsyncClass(Context context) {

			this.context = context;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDlg.cancel();
			// A null user covers both a missing token and a failed credential check, so both cases
			// show the same toast.
			if (user == null) {
				CustomizeToast toast = new CustomizeToast(Login.this);
				toast.centerInScreenToast(getString(R.string.account_or_passwd_not_null));
			} else {
				Intent mainIntent = new Intent(Login.this, MainActivity.class);
				startActivity(mainIntent);
				Login.this.finish();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.loginnow));
			// Cancelling the dialog only dismisses it. The task keeps running, and onPostExecute
			// can still open MainActivity.
			progressDlg.setCancelable(true);
			progressDlg.show();

		}

		@Override
		protected String doInBackground(String... params) {
			loadPre();
			return null;
		}
	}

	// 如果成功就设置user对象，否则user保持为null
	private void loadPre() {
		accountString=accountInput.getText().toString();
		passwdString=passwordInput.getText().toString();
		// 通过返回的access token 获得user对象
		WeiboOnlineManager weiboOM = WeiboOnlineManager.getInstance();
		// A null return means no token; user then stays null.
		AccessToken accessToken = weiboOM.requsetAccessToken(accountString, passwdString);
		if (accessToken != null) {
			WeiboOnlineManager.token = accessToken.getToken();
			WeiboOnlineManager.tokenSecret = accessToken.getTokenSecret();
			SharedPreferences sharedPreferences = getSharedPreferences("defaultloginuser", Activity.MODE_PRIVATE);
			// The tokens are saved before verifyCredentials runs, so they persist even if
			// verification then returns null.
			sharedPreferences.edit().putString("defaulttoken", WeiboOnlineManager.token).putString("defaulttokensecret", WeiboOnlineManager.tokenSecret).commit();
			user = weiboOM.verifyCredentials(accessToken.getToken(), accessToken.getTokenSecret());
		}
		if (user != null) {
			WeiboOnlineManager.email = accountString;
			WeiboOnlineManager.id = String.valueOf(user.getId());
			WeiboOnlineManager.pass = null; // the tokens sign in again: the password is kept nowhere
			WeiboOnlineManager.screenName = user.getScreenName();
			WeiboOnlineManager.myselfUser = user;
			// With auto-login on, startpage is set to 1 and the email, passwd, id and screen name
			// are saved. With it off, only startpage is set to 0.
			if (isAutoLogin) {
				SharedPreferences sharedPrefer = getSharedPreferences("startpage", Activity.MODE_PRIVATE);
				sharedPrefer.edit().putInt("startpage", 1).commit();
				SharedPreferences sharedPreferences = getSharedPreferences("defaultloginuser", Activity.MODE_PRIVATE);
				// WeiboOnlineManager.pass was just set to null, so passwd is written as null.
				sharedPreferences.edit().putString("email", WeiboOnlineManager.email).putString("passwd", WeiboOnlineManager.pass).putString("defaultuserid", WeiboOnlineManager.id)
				.putString("screenname", WeiboOnlineManager.screenName).commit();
			} else {
				SharedPreferences sharedPrefer = getSharedPreferences("startpage", Activity.MODE_PRIVATE);
				sharedPrefer.edit().putInt("startpage", 0).commit();
			}
			// The isRecord flag stored with the account mirrors the auto-login choice.
			isSerialization(user, isAutoLogin);
			// 不是从启动页进入时，将MainActivity 的所有变量全部设置为默认并停止未读信息服务
			if (!COME_FROM_STARTPASE.equals(comeFromStartpaseString)) {
				MainActivity.sumOfNewComments = 0;
				MainActivity.sumOfNewDMs = 0;
				MainActivity.sumOfNewFollows = 0;
				MainActivity.sumOfNewMestions = 0;
				MainActivity.tempEmail = null;

				Intent intent = new Intent(Login.this, FindUnreadInfoService.class);
				stopService(intent);
				comeFromStartpaseString = "";
			}
			// The value 100 is set only after a successful login.
			More.REQUEST_FINISHTHEACTIVITY = 100;
		}

	}

	private void jugeWetherNetwork() {
		// 判断网络是否可用
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network. Either that or an unavailable network shows the
		// failure toast instead of starting the task.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			CustomizeToast toast = new CustomizeToast(Login.this);
			toast.centerInScreenToast(getString(R.string.connection_fail));
		} else {
			AsyncClass asyncClass = new AsyncClass(Login.this);
			asyncClass.execute();
		}

	}

}
