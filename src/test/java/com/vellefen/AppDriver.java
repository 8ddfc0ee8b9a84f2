package com.vellefen;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellefen.activity.MainActivity;
import com.vellefen.activity.MaterialDetial;
import com.vellefen.activity.MaterialMore;
import com.vellefen.activity.More;
import com.vellefen.activity.MyWeiboAccountManager;
import com.vellefen.activity.MyWeiboDetailText;
import com.vellefen.activity.MyWeiboDirectMessageDialog;
import com.vellefen.activity.MyWeiboIndex;
import com.vellefen.activity.MyWeiboInformation;
import com.vellefen.activity.MyWeiboInnocent;
import com.vellefen.activity.MyWeiboMaterial;
import com.vellefen.activity.MyWeiboOthersInformation;
import com.vellefen.activity.MyWeiboThemeList;
import com.vellefen.activity.NewBlog;
import com.vellefen.activity.NewWeiboMentionSearchNetWorkUser;
import com.vellefen.activity.NewWeiboMentions;
import com.vellefen.font.FontConfig;
import com.vellefen.module.IndexLoadDataModule;
import com.vellefen.module.InformationLoadDataModule;
import com.vellefen.module.InnocentDataMoudle;
import com.vellefen.module.MaterialStoreModule;
import com.vellefen.module.MyWeiboMaterialDataMoudle;
import com.vellefen.module.OthersInformationDataMoudle;
import com.vellefen.module.SearchModule;
import com.vellefen.setting.SettingNotifier;
import com.vellefen.setting.ThumbnailConfig;
import com.vellefen.theme.Theme;
import com.vellefen.weibo.WeiboDataObjectManager;
import com.vellefen.weibo.WeiboOnlineManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import weibo4j.MicroblogService;
import weibo4j.http.AccessToken;

/** Drives the app as a user would: from the launcher activity, through the screens it starts. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The manifest's MAIN/LAUNCHER activity, looked up as the launcher does. */
	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
	}

	/**
	 * The host as a user's phone has it: WIFI up, sdcard mounted, a media store, the update server and theme store
	 * reachable.
	 */
	public static void host() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		stubs.StoreServer.start();
	}

	public static Activity launch() throws Exception {
		host();
		return Robolectric.buildActivity(launcherActivity()).setup().get();
	}

	/**
	 * From the launcher: the splash, then the login screen, where the account and password are typed and
	 * "remember" left as the user chooses; returns the screen that sign-in opens (MainActivity on success).
	 */
	public static Activity signIn(String account, String password, boolean remember) throws Exception {
		return signInOn(openApp(), account, password, remember);
	}

	/** From the launcher: the splash, then, its 5 s over, the screen it opens. */
	public static Activity openApp() throws Exception {
		Activity splash = launch();
		idle(5000);
		return follow(splash);
	}

	/** Types into the login screen and presses the login button. */
	public static Activity signInOn(Activity login, String account, String password, boolean remember) {
		((EditText) login.findViewById(R.id.loginAccountInput)).setText(account);
		((EditText) login.findViewById(R.id.loginPasswordInput)).setText(password);
		if (!remember) {
			login.findViewById(R.id.auto_login).performClick();
		}
		login.findViewById(R.id.loginin).performClick();
		idle(100);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		return next == null ? login : start(next);
	}

	/** Lets the main looper run for the given time. */
	public static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that {@code from} asked for last, as the host would. */
	public static Activity follow(Activity from) {
		return start(started(from));
	}

	/** The intent the activity (or a tab's activity through its host) started last, null if none. */
	public static Intent started(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user leaves the activity for another screen and comes back: the host pauses and resumes it. */
	public static void away(Activity activity) {
		Instrumentation host = ReflectionHelpers.getField(activity, "mInstrumentation");
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
	}

	/**
	 * Opens the row's menu (a long press, or a tap where the row has no long press), locks and unlocks the screen
	 * under it (the activity pauses), then cancels the menu.
	 */
	public static void cancelMenuAfterLock(View row) {
		if (!row.performLongClick())
			row.performClick();
		away((Activity) row.getContext());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
	}

	/** Hands a result to the tab's activity that asked for it, as the platform does for an embedded activity. */
	public static void resultToTab(Activity main, int tab, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
				ClassParameter.from(String.class, "tab" + tab), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "test"));
	}

	public static WeiboOnlineManager wom() {
		return WeiboOnlineManager.getInstance();
	}

	/**
	 * Another account's actions, made through the app's WeiboOnlineManager signed in as that account (password pw; its
	 * first sign-in registers it); the signed-in session is kept.
	 */
	public static void as(String login, Runnable actions) {
		String token = WeiboOnlineManager.token, secret = WeiboOnlineManager.tokenSecret;
		AccessToken t = wom().requsetAccessToken(login, "pw");
		WeiboOnlineManager.token = t.getToken();
		WeiboOnlineManager.tokenSecret = t.getTokenSecret();
		try {
			actions.run();
		} finally {
			WeiboOnlineManager.token = token;
			WeiboOnlineManager.tokenSecret = secret;
		}
	}

	/** Lays the list or grid out tall enough for every row; returns what it shows (header, rows, footer) in order. */
	public static List<View> children(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 60000);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			views.add(list.getChildAt(i));
		return views;
	}

	/** A w x h JPEG picture at {@code file}, as a camera or gallery leaves it. */
	public static File picture(File file, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) { // not into a folder: that fails, as on a phone
			ImageIO.write(img, "jpg", out);
		}
		return file;
	}

	/**
	 * Lets the looper run until the condition holds (pictures load on threads of their own); false if not within 10 s.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle(100);
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** The width of the bitmap an image view shows, -1 if it shows none. */
	public static int shownWidth(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The colour in the middle of the picture the service serves at the url. */
	public static int served(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			return BitmapFactory.decodeStream(in).getPixel(25, 25);
		}
	}

	/** Waits (bounded) until the view shows about that colour in its middle (a cache may store pictures lossily). */
	public static boolean shows(ImageView view, int colour) throws InterruptedException {
		return waitFor(() -> {
			Drawable d = view.getDrawable();
			int shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(25, 25) : 0;
			int diff = 0;
			for (int shift = 0; shift < 24; shift += 8)
				diff = Math.max(diff, Math.abs((shown >> shift & 0xff) - (colour >> shift & 0xff)));
			return diff < 8;
		});
	}

	/** The host's camera, asked with {@code intent}, takes a w x h picture where the intent says (EXTRA_OUTPUT). */
	public static File shoot(Intent intent, int w, int h) throws Exception {
		return picture(new File(mediaPath(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), w, h);
	}

	/**
	 * The user takes a moment: waits (at most a second) for the wall clock's next second, by which the app names its
	 * picture files.
	 */
	public static void nextSecond() throws InterruptedException {
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(10);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves what the activity shows as target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The file behind a media store uri (a row the host's media store handed out). */
	public static String mediaPath(Uri uri) {
		return MediaStoreHost.files.get((int) ContentUris.parseId(uri) - 1);
	}

	/** The media store row of a picture file, as the gallery hands it out. */
	public static Uri mediaUri(String path) {
		MediaStoreHost.files.add(path);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreHost.files.size());
	}

	/** The host's media store: scanning a file (a camera's output) or inserting a picture adds a row of that file. */
	public static class MediaStoreHost extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, mediaUri(path));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String path = values.getAsString(MediaStore.MediaColumns.DATA); // a picture without one gets a file here
			return mediaUri(path != null ? path : Environment.getExternalStorageDirectory() + "/DCIM/" + files.size() + ".jpg");
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(mediaPath(uri));
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { mediaPath(uri) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Before each test (a Robolectric plugin, named in META-INF/services): the service stand-in and the media store
	 * are empty and the app's static state is as a new process of the app has it, so no test meets what an earlier
	 * test of the JVM left there.
	 */
	public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			MicroblogService.reset();
			MediaStoreHost.files.clear();
			fresh(WeiboOnlineManager.class, IndexLoadDataModule.class, InformationLoadDataModule.class, InnocentDataMoudle.class,
					MaterialStoreModule.class, MyWeiboMaterialDataMoudle.class, OthersInformationDataMoudle.class,
					SearchModule.class, MyWeiboThemeList.class, SettingNotifier.class);
			set(WeiboOnlineManager.class, "id", null, "favoritesPage", 1, "email", null, "myselfUser", null, "token", null,
					"tokenSecret", null, "screenName", null, "pass", null, "cursorFriendsFlag", -1, "cursorFollowsFlag", -1,
					"toast", -1);
			set(WeiboDataObjectManager.class, "isNetwork", false, "isWeiboSendNow", false, "isWap", false,
					"netWorkProxyHost", null, "netWorkProxyPort", 0, "deleteStatsflag", 0, "storeStatsflag", -1,
					"indexDOMTiemSize", -1, "refrenceMeDOMTiemSize", -1, "commentDOMTiemSize", -1, "whichPostion", -1);
			set(IndexLoadDataModule.class, "mIdOfLatestStatus", 0);
			set(InformationLoadDataModule.class, "dateOfReferenceMeRefreshCounts", -1, "dateOfCommentRefreshCounts", -1,
					"resetDM", false, "resetComment", false, "resetAtMe", false);
			set(MyWeiboMaterialDataMoudle.class, "resetFollow", false);
			set(ThumbnailConfig.class, "isThumbnailShow", false, "lastState", false);
			set(FontConfig.class, "fontType", 0, "lastFontType", FontConfig.FONT_NORMAL, "fontChangeValue", 0);
			set(Theme.class, "friendContext", null, "currentName", "");
			set(MyWeiboThemeList.class, "mThemeSelector", null, "versionOfApk", null, "themeTemp", null,
					"asyncDownloadTheme", null, "idOfDownLoading", MyWeiboThemeList.NOTING_DOWNLOADING);
			set(MainActivity.class, "unMainActivityAsyncClass", false, "sumOfNewMestions", 0, "sumOfNewComments", 0,
					"sumOfNewDMs", 0, "sumOfNewFollows", 0, "countOfNewMentions", 0, "countOfNewConments", 0,
					"countOfNewDM", 0, "countOfNewFollowers", 0, "idOfLatestStatus", -1, "hasNewStatus", false,
					"tempEmail", null, "mainActivity", null, "tabRefreshData", 0);
			set(More.class, "REQUEST_FINISHTHEACTIVITY", 100, "isShowCheckUpdateDialog", true, "resutleUpdateToResume", "");
			set(MyWeiboAccountManager.class, "REQUEST_FINISHTHEACCOUNTMANAGERACTIVITY", 150);
			set(NewWeiboMentions.class, "ISFINISHNEWWEIBOMENTIONS", 20);
			set(MyWeiboIndex.class, "filePath", null, "theGoupState", 0);
			set(MyWeiboInformation.class, "flagSpannal", 0, "isFirstIn", true, "hasUnread", false);
			set(MyWeiboMaterial.class, "tab_refresh_count", 0);
			set(MyWeiboDirectMessageDialog.class, "unDirectMessageDialogAsyncClass", false, "flagSpannal", 0,
					"fontChangeValue", 0);
			set(MyWeiboOthersInformation.class, "unAsyncClass", false);
			set(NewWeiboMentionSearchNetWorkUser.class, "unInnocentAsyncClass", false);
			set(MaterialMore.class, "unMaterialMoreAsyncClass", false);
			set(MyWeiboInnocent.class, "unInnocentAsyncClass", false);
			set(MyWeiboDetailText.class, "unDetailTextAsyncClass", false);
			set(MaterialDetial.class, "imageUriStr", null);
			set(NewBlog.class, "imageQuality", 0, "isFirstClick", false, "draftListEventListener", null);
		}

		/** Sets the named static fields of the class to the values that follow their names. */
		private static void set(Class<?> c, Object... namesAndValues) {
			for (int i = 0; i < namesAndValues.length; i += 2)
				ReflectionHelpers.setStaticField(c, (String) namesAndValues[i], namesAndValues[i + 1]);
		}

		/** Empties the classes' static lists and drops their static instance of themselves (a singleton). */
		private static void fresh(Class<?>... classes) {
			for (Class<?> c : classes)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& (f.getType() == List.class || f.getType() == c))
						ReflectionHelpers.setStaticField(f, f.getType() == c ? null : new ArrayList<Object>());
		}
	}
}
