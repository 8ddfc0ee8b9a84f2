/*
 * Drives the theme list and the app update through the app's screens under Robolectric, using the
 * files the loopback store serves from stubs/data. Each test opens the More screen for its own
 * account and taps rows and buttons through the MoreJobs helpers. It then checks toasts, button
 * texts, downloaded files and the intents handed to the installer. The theme tests share
 * MyWeiboThemeList's static list and download id, which newProcess resets. The update tests first
 * use host to set the package manager's signatures, so the downloaded archive either matches the
 * installed app or differs from it.
 */
package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MyWeiboThemeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J25 themes, J26 app update. */
@RunWith(RobolectricTestRunner.class)
public class ThemesAndUpdateTest {
	/**
	 * The store's own copies of the skins and the update; each downloaded file must have the same
	 * length as its copy here.
	 */
	private static final File STORE = new File("stubs/data");

	/** The theme list's state as a new process of the app has it. */
	private static void newProcess() {
		// Empties the static list through reflection, so the next open cannot reuse the list held
		// in memory.
		ReflectionHelpers.setStaticField(MyWeiboThemeList.class, "mThemeList", new ArrayList<Object>());
		MyWeiboThemeList.idOfDownLoading = MyWeiboThemeList.NOTING_DOWNLOADING;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themeListFromTheStoreDownloadsASkinForTheInstallerAndSelectsTheDefault() throws Exception {
		Activity more = MoreJobs.more("tia@example.com");
		// Row 1, item 0 of the More screen opens the theme list.
		Activity themes = MoreJobs.open(more, 1, 0);
		ListAdapter list = ((ListView) themes.findViewById(R.id.theme_list)).getAdapter();
		// The default theme plus the two themes in the store's list.
		assertEquals(3, list.getCount());
		String[] names = { themes.getString(R.string.default_theme_name), "Forest", "Night" };
		for (int i = 0; i < 3; i++) {
			View row = MoreJobs.row(list, i);
			assertEquals(names[i], MoreJobs.text(row, R.id.themeName1));
			assertNotNull(((ImageView) row.findViewById(R.id.thumb)).getDrawable());
		}
		// Loading the list also cached it in the app's files dir; the cache test reads it back
		// from there.
		assertTrue(new File(themes.getFilesDir(), "themeList.thm").exists());
		// The default theme starts out selected, so its button shows download_selected rather than
		// a download label.
		assertEquals(themes.getString(R.string.download_selected), button(MoreJobs.row(list, 0)).getText().toString());

		// Registers 4096 blocks of 4096 bytes, 16 MB free on the sdcard, before the download
		// starts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 4096, 4096); // the sdcard's free space
		View forest = MoreJobs.row(list, 1);
		MoreJobs.tap(button(forest));
		File skin = new File(Environment.getExternalStorageDirectory(), "Vellefen/themeDownload/forest.apk");
		assertEquals(new File(STORE, "themes/forest.apk").length(), skin.length());
		// Both sides show the skin's size in KB, so the download ran to its end.
		assertEquals("5KB/5KB", MoreJobs.text(forest, R.id.downloadProgressInfo));
		assertEquals(100, ((ProgressBar) forest.findViewById(R.id.downloadProgress)).getProgress());
		assertEquals("主题：Forest下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(themes.getString(R.string.download_toSelect), button(forest).getText().toString());
		// Once the skin is downloaded, the same button hands the file to the package installer
		// instead of downloading it again.
		MoreJobs.tap(button(forest));
		Intent installer = Shadows.shadowOf(themes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(skin.getPath(), installer.getData().getPath());

		// Tapping the default row's button switches back to the default theme; the More screen's
		// row then shows its name.
		MoreJobs.tap(button(MoreJobs.row(list, 0)));
		assertEquals("主题：" + names[0], ShadowToast.getTextOfLatestToast());
		assertEquals(names[0], MoreJobs.text(MoreJobs.moreRow(more, 1, 0), R.id.theme));
	}

	@Test
	public void aSkinDownloadCanBeCancelled() throws Exception {
		Activity themes = MoreJobs.open(MoreJobs.more("tom@example.com"), 1, 0);
		ListAdapter list = ((ListView) themes.findViewById(R.id.theme_list)).getAdapter();
		View night = MoreJobs.row(list, 2);
		List<Runnable> pending = new ArrayList<Runnable>();
		// AsyncTask background work is held in pending instead of run, so the download is still in
		// progress when the second tap cancels it.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		MoreJobs.tap(button(night));
		assertEquals(themes.getString(R.string.download_toCancelDownload), button(night).getText().toString());
		assertEquals(View.VISIBLE, night.findViewById(R.id.downloadProgress).getVisibility());
		MoreJobs.tap(button(night));
		assertEquals("主题：Night下载取消", ShadowToast.getTextOfLatestToast());
		// Runs the held download only after the cancel, then idles so its result reaches the UI;
		// afterwards neither the file nor the download id may remain.
		pending.forEach(Runnable::run);
		AppDriver.idle(100);
		assertEquals(themes.getString(R.string.download_toDownload), button(night).getText().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Vellefen/themeDownload/night.apk").exists());
		assertEquals(MyWeiboThemeList.NOTING_DOWNLOADING, MyWeiboThemeList.idOfDownLoading);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theThemeListIsReadFromItsCacheWithoutNetwork() throws Exception {
		Activity more = MoreJobs.more("tess@example.com");
		// Opening the list once writes the cache; finish closes that screen before the process
		// state is reset.
		MoreJobs.open(more, 1, 0).finish();
		newProcess();
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list can only come from the cached file.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		Activity themes = MoreJobs.open(more, 1, 0);
		ListAdapter list = ((ListView) themes.findViewById(R.id.theme_list)).getAdapter();
		assertEquals(3, list.getCount());
		assertEquals("Night", MoreJobs.text(MoreJobs.row(list, 2), R.id.themeName1));
		MoreJobs.tap(button(MoreJobs.row(list, 2)));
		// The list still shows, but a download needs the network, so tapping a row gives the
		// failure toast.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOlderVersionDownloadsTheUpdateAndHandsItToTheInstaller() throws Exception {
		Activity more = MoreJobs.more("una@example.com");
		// Both sides use the same signature; the update dialog is already showing once More is
		// open.
		File apk = host(more, "3082", "3082");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新！", Shadows.shadowOf(update).getMessage());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted to the main looper; running one task starts it, so
		// the notification can be checked before the download ends.
		Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // the button's handler: notification, download
		NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(Shadows.shadowOf(nm).getNotification(19172439));
		// After the download finishes, the notification is gone and the installer has been
		// started.
		AppDriver.idle(100);
		assertNull(Shadows.shadowOf(nm).getNotification(19172439));
		assertEquals(new File(STORE, "update/vellefen_1.1.apk").length(), apk.length());
		Intent installer = AppDriver.started(more);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}

	@Test
	public void anUpdateSignedWithAnotherKeyIsDeletedAndNotInstalled() throws Exception {
		Activity more = MoreJobs.more("uri@example.com");
		// The signatures differ, so the downloaded archive is deleted and no installer starts.
		File apk = host(more, "3082", "4091");
		MoreJobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(apk.exists());
		assertNull(AppDriver.started(more));
	}

	/** A theme row's button (its id is the row's position). */
	private static TextView button(View row) {
		return ((MyWeiboThemeList.ViewHolder) row.getTag()).btnDownload;
	}

	/** The host's package manager: the app installed with one signature, the archive it will download signed with another. */
	private static File host(Activity a, String installed, String archive) {
		// The path where the app saves the update; both tests check the file there.
		File apk = new File(Environment.getExternalStorageDirectory(), "Vellefen/proapk/vellefen_1.1.apk");
		// Signature(String) takes hex text; the tests only need the two strings to be equal or to
		// differ.
		Shadows.shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
				new Signature[] { new Signature(installed) };
		PackageInfo info = new PackageInfo();
		info.packageName = a.getPackageName();
		info.signatures = new Signature[] { new Signature(archive) };
		Shadows.shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
		return apk;
	}
}
