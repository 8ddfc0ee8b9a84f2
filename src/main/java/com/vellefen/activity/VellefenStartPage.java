/*
 * Splash screen that sets up a WAP proxy when the active network needs one, then after a fixed
 * delay opens either Login or MainActivity, based on a stored flag. On the main path it copies the
 * saved login values from shared preferences into WeiboOnlineManager's static fields. It then
 * restores the serialized account list, takes the first account's user as the current user, keeps
 * only recorded accounts and saves the list back. The back key is ignored while the splash shows.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.mobclick.android.MobclickAgent;
import com.vellefen.R;
import com.vellefen.utils.NetWorkControl;
import com.vellefen.weibo.WeiboAccountManager;
import com.vellefen.weibo.WeiboOnlineManager;
import com.vellefen.weibo.WeiboSerializationManeger;

import java.util.ArrayList;
import java.util.List;

/**
 * Start page
 * 
 * 
 */
public class VellefenStartPage extends Activity {
    /**
     * Delay in milliseconds before either route runs: 5000 ms is 5 seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 5000;

    /**
     * Used as both key and value of the extra sent to Login, so Login can tell it was opened from
     * the splash.
     */
    private static String COME_FROM_STARTPASE = "comefromstartpase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_page);
        // analytics error reporting and report policy
        MobclickAgent.onError(this);
        MobclickAgent.setReportPolicy(4);

        ConnectivityManager netManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwi = netManager.getActiveNetworkInfo();
        // The proxy check runs only when an active network reports itself available; otherwise the
        // network type is never read.
        if (nwi != null && nwi.isAvailable()) {
            String netType = nwi.getTypeName();
            // determine whether the old Wap mode
            NetWorkControl.isWapAndSetWapProxy(netType);
        }

        startUp();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit window pixel format once the window is attached.
        window.setFormat(PixelFormat.RGBX_8888);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super.onKeyDown skips the default back handling, so
            // back does not close the splash.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Data preparation
     */
    private void startUp() {
        SharedPreferences settings = getSharedPreferences("startpage", MODE_PRIVATE);
        // A value of 0 (also the default when nothing is stored) sends the user to Login instead
        // of the main page.
        int loadPage = settings.getInt("startpage", 0);
        // whether to directly enter the application main page
        if (loadPage == 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // start the login page
                    Intent mainIntent = new Intent();
                    mainIntent.putExtra(COME_FROM_STARTPASE, COME_FROM_STARTPASE);
                    mainIntent.setClass(VellefenStartPage.this, Login.class);
                    VellefenStartPage.this.startActivity(mainIntent);
                    VellefenStartPage.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
        else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    SharedPreferences defaultLoginUser = VellefenStartPage.this.getSharedPreferences(
                            "defaultloginuser", MODE_PRIVATE);

                    // Each missing preference gives an empty string rather than null.
                    WeiboOnlineManager.token = defaultLoginUser.getString("defaulttoken", "");
                    WeiboOnlineManager.tokenSecret = defaultLoginUser.getString("defaulttokensecret",
                            "");
                    WeiboOnlineManager.email = defaultLoginUser.getString("email", "");
                    WeiboOnlineManager.id = defaultLoginUser.getString("defaultuserid", "");
                    WeiboOnlineManager.pass = defaultLoginUser.getString("passwd", "");
                    WeiboOnlineManager.screenName = defaultLoginUser.getString("screenname", "");

                    WeiboSerializationManeger wbSM = new WeiboSerializationManeger(
                            VellefenStartPage.this);
                    // restore the serialized account list
                    List<WeiboAccountManager> wamList = new ArrayList<WeiboAccountManager>();
                    // The empty list made above is replaced by whatever serAccountRestore returns.
                    wamList = wbSM.serAccountRestore();
                    // initialize WeiboOnlineManager.myselfUser from the first account
                    if (wamList != null && wamList.size() > 0) {
                        WeiboOnlineManager.myselfUser = wamList.get(0).getUser();
                    }
                    // keep only the recorded accounts
                    for (int i = 0; i < wamList.size(); i++) {
                        boolean isRecord = wamList.get(i).getIsRecord();
                        if (!isRecord) {
                            wamList.remove(i);
                            i--;
                        }
                    }
                    // Saves the pruned list back before going to MainActivity.
                    wbSM.serAccountCreate(wamList);
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(VellefenStartPage.this, MainActivity.class);
                    VellefenStartPage.this.startActivity(mainIntent);
                    VellefenStartPage.this.finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

}
