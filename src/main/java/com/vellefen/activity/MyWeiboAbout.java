/*
 * Shows an about screen: onCreate drops the title bar, inflates the layout, tiles a background
 * bitmap over the root layout and attaches click listeners to its labels and image. The back label
 * closes the screen. The follow label checks for a network, then shows a progress dialog while
 * WeiboOnlineManager.createFriendship runs on a worker thread, or shows a centred toast when
 * offline. The recommend label opens NewBlog with prefilled text, and the remaining attached
 * listeners hand a web address to whatever app handles ACTION_VIEW.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.view.CustomizeToast;
import com.vellefen.weibo.WeiboOnlineManager;

import java.net.URLEncoder;

public class MyWeiboAbout extends Activity {

	/**
	 * Root of the inflated layout; onCreate gives it the tiled background drawable.
	 */
	RelativeLayout layout;
	TextView goBack;
	Thread focusVellefenThread;
	Handler focusVellefenHandler;

	View.OnClickListener goBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			MyWeiboAbout.this.finish();

		}
	};

	View.OnClickListener textWeiboFoucsClick = new View.OnClickListener() {
		public void onClick(View v) {

			// getActiveNetworkInfo returns null when no network is active, so the null test must
			// come before isAvailable.
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {

				final ProgressDialog focusVellefenDialog = new ProgressDialog(
						MyWeiboAbout.this);
				focusVellefenDialog
						.setMessage(getString(R.string.vellefenFocusing));
				focusVellefenDialog.setIndeterminate(true);
				// Cancelable lets the back key dismiss the dialog early; the worker thread still
				// calls cancel when the request returns.
				focusVellefenDialog.setCancelable(true);
				focusVellefenDialog.show();

				// The follow call runs on its own thread, so the progress dialog is drawn and the
				// screen answers meanwhile. The dialog is cancelled once createFriendship returns.
				new Thread(new Runnable() {
					public void run() {
						// The single-argument URLEncoder.encode uses the platform default charset.
						WeiboOnlineManager.getInstance().createFriendship(
								URLEncoder.encode("ExampleAppAccount"));
						focusVellefenDialog.cancel();
					}
				}).start();

			} else {
				// With no usable network, only a toast is shown and no thread is started.
				CustomizeToast customizeToast = new CustomizeToast(
						MyWeiboAbout.this);
				customizeToast
						.centerInScreenToast(getString(R.string.connection_fail));
			}
		}
	};

	View.OnClickListener textWeiboTJClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent iTemp = new Intent(MyWeiboAbout.this, NewBlog.class);
			// FeedBack=1 and the prefilled content are read by NewBlog; this class does not
			// override onActivityResult, so whatever result comes back for request code 0 is
			// ignored here.
			iTemp.putExtra("FeedBack", 1);
			iTemp.putExtra("content", getString(R.string.tui_zhu_vellefen_android_weibo));
			MyWeiboAbout.this.startActivityForResult(iTemp, 0);
		}
	};

	View.OnClickListener textWeiboFWClick = new View.OnClickListener() {
		public void onClick(View v) {
			String urlOfVellefenIndex = "http://www.shop-one.example/app/";
			// ACTION_VIEW with an http Uri lets the system pick a browser; startActivity throws
			// ActivityNotFoundException if no app can handle it.
			Intent iTemp = new Intent(Intent.ACTION_VIEW);
			iTemp.setData(Uri.parse(urlOfVellefenIndex));
			MyWeiboAbout.this.startActivity(iTemp);
		}
	};

	View.OnClickListener textEicoImageClick = new View.OnClickListener() {
		public void onClick(View v) {
			String urlOfEicoIndex = "http://www.studio-two.example/";
			Intent iTemp = new Intent(Intent.ACTION_VIEW);
			iTemp.setData(Uri.parse(urlOfEicoIndex));
			MyWeiboAbout.this.startActivity(iTemp);
		}
	};

	View.OnClickListener textDevelopImageClick = new View.OnClickListener() {
		public void onClick(View v) {
			String urlOf3ZIGIndex = "http://www.devteam.example/";
			Intent iTemp = new Intent(Intent.ACTION_VIEW);
			iTemp.setData(Uri.parse(urlOf3ZIGIndex));
			MyWeiboAbout.this.startActivity(iTemp);
		}
	};

	View.OnClickListener imageVellefenClick = new View.OnClickListener() {
		public void onClick(View v) {
			String urlOfVellefenIndex = "http://www.shop-one.example/app/";
			Intent iTemp = new Intent(Intent.ACTION_VIEW);
			iTemp.setData(Uri.parse(urlOfVellefenIndex));
			MyWeiboAbout.this.startActivity(iTemp);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myweibo_about);

		layout = (RelativeLayout) findViewById(R.id.layout_all);

		goBack = (TextView) findViewById(R.id.btnBack);

		Bitmap bitmap = null;
		// Any exception while decoding is caught and dropped, so bitmap stays null in that case.
		try {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.about_bg);
		} catch (Exception e) {
		}

		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// REPEAT on both axes tiles the image across the whole layout instead of stretching it;
		// dithering smooths colour banding on low-depth screens.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);

		// 按钮
		goBack.setOnClickListener(goBackListener);
		layout.setBackgroundDrawable(bd);

		TextView textWeiboFoucs = (TextView) findViewById(R.id.weiboFoucs);
		textWeiboFoucs.setOnClickListener(textWeiboFoucsClick);

		TextView textWeiboTJ = (TextView) findViewById(R.id.weiboTJ);
		textWeiboTJ.setOnClickListener(textWeiboTJClick);

		TextView textWeiboFW = (TextView) findViewById(R.id.weiboFW);
		textWeiboFW.setOnClickListener(textWeiboFWClick);

		TextView textDevelopImage = (TextView) findViewById(R.id.developImage);
		textDevelopImage.setOnClickListener(textDevelopImageClick);

		ImageView imageOfVellefen = (ImageView) findViewById(R.id.image);
		// The image opens the same page as the weiboFW label.
		imageOfVellefen.setOnClickListener(imageVellefenClick);

	}
}
