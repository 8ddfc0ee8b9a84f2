/*
 * Shows one picture full screen, with buttons to enlarge, shrink and save it. onCreate reads the
 * "contentpic" extra, and InitUI wires the listeners and starts AsyncClass. AsyncClass loads the
 * bitmap off the main thread through LoadImage, then places it on screen. bitmapSource holds the
 * loaded image and is never scaled itself. bitmapZoom holds what is on screen and can be the same
 * object as bitmapSource. zoomBitmap always scales from bitmapSource, and both back paths release
 * both bitmaps after finish().
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.module.ImageModule;
import com.vellefen.weibo.WeiboListItemDataChange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MyWeiboBigImageManager extends Activity {
	
	private static final String TAG = "ImageManager";
	private static final Uri IMAGE_URI = Media.EXTERNAL_CONTENT_URI;
	private static final String APPLICATION_NAME = "vellefen";
	/**
	 * Built once when the class loads, so it follows the external storage root as it was at that
	 * moment.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;
	/**
	 * The zoom factor moves by this step from its start of 1, and 0.4 and 3.0 bound it. So
	 * enlarging draws 1.2, 1.4 and so on, and the first value above 3.0 is refused.
	 */
	private static double increment_scale = 0.2;
	private static double scale_limit_small = 0.4;
	private static double scale_limit_big = 3.0;
	
	TextView backButton;
	TextView saveButton;
	Button btnBig;
	Button btnSmall;
	File file;
	
	private ImageView imageView;
	private ImageView backImageHover;
	private ImageView saveImageHover;
	private LinearLayout imageViewContainer;
	private String contentPic = "";
	private int widthOfScreen;
	private int heightOfScreen;
	/**
	 * Records which button was pressed last, so zoomBitmap checks only the limit for that
	 * direction.
	 */
	private boolean isBigger = false;
	private double scale = 1;
	/**
	 * The loaded original that every zoom is scaled from. bitmapZoom is the bitmap now shown and
	 * aliases this one until the first zoom.
	 */
	private Bitmap bitmapSource;
	private Bitmap bitmapZoom;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_weibo_big_image_manager);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contentPic = extras.getString("contentpic");
		}
		
		// The background load started here reports back only after onCreate returns, so the screen
		// size read below is already set when onPostExecute uses it.
		InitUI();

		final WindowManager manage = getWindowManager();
		final Display display = manage.getDefaultDisplay();
		widthOfScreen = display.getWidth();
		heightOfScreen = display.getHeight();
	}

	@Override
    public void onBackPressed() { 
            //capture the back-button press here...
            super.onBackPressed();
        	finish();
    		// Stops the view from drawing before the bitmaps it may still hold are destroyed.
    		imageView.setWillNotDraw(true);
    		ImageModule.destroyBitmap(bitmapSource);
    		ImageModule.destroyBitmap(bitmapZoom);
    } 

	private void InitUI() {
		
		backButton = (TextView) findViewById(R.id.back);
		saveButton = (TextView) findViewById(R.id.save);
		backImageHover = (ImageView) findViewById(R.id.back_hover);
		saveImageHover = (ImageView) findViewById(R.id.save_hover); 
		btnBig = (Button) findViewById(R.id.big);
		btnSmall = (Button) findViewById(R.id.small);
		imageView = (ImageView) findViewById(R.id.bigImage);
		
		backButton.setOnClickListener(backOnClickEvent);
		backButton.setOnTouchListener(backOnTouchEvent);
		saveButton.setOnClickListener(savekOnClickEvent);
		saveButton.setOnTouchListener(savekOnTouchEvent);
		btnBig.setOnClickListener(btnBigOnClickEvent);
		btnSmall.setOnClickListener(btnSmallOnClickEvent);
		imageViewContainer = (LinearLayout)findViewById(R.id.imageViewContainer);
		
		AsyncClass async = new AsyncClass(MyWeiboBigImageManager.this);
		async.execute();
	}
	
	/**
	 * Runs on the AsyncTask worker thread and reports through the fields only. A failed load
	 * leaves bitmapSource null, which onPostExecute and every button check for.
	 */
	private void LoadImage() {
		WeiboListItemDataChange wbLDC = new WeiboListItemDataChange(this);
		this.bitmapSource = wbLDC.getBitmapImage(contentPic);
		this.bitmapZoom = this.bitmapSource;
	}
	
	View.OnClickListener btnBigOnClickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ignores presses when nothing is loaded or the original has already been released.
			if(bitmapSource == null||bitmapSource.isRecycled()) {
				return;
			}
			scale += increment_scale;
			isBigger = true;
			zoomBitmap((float)scale);
		}
	};
	
	View.OnClickListener btnSmallOnClickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(bitmapSource == null||bitmapSource.isRecycled()) {
				return;
			}
			isBigger = false;
			// Shrinking from 1 gives 0.8, 0.6 and about 0.4, which are drawn; about 0.2 is then
			// below the 0.4 limit and refused.
			scale -= increment_scale;
			zoomBitmap((float)scale);
		}
	};
	
	View.OnTouchListener backOnTouchEvent = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shows the pressed look on touch down and clears it on release. Returning false lets
			// the click listener still receive the tap.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				backImageHover.setImageResource(R.drawable.button_hover);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				backImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
			}

			return false;
		}
	};

	View.OnTouchListener savekOnTouchEvent = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				saveImageHover
						.setImageResource(R.drawable.button_and_hometab_hover);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				saveImageHover.setImageResource(R.drawable.button_and_hometab_transparent);
			}

			return false;
		}
	};

	View.OnClickListener backOnClickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			imageView.setWillNotDraw(true);
			ImageModule.destroyBitmap(bitmapSource);
			ImageModule.destroyBitmap(bitmapZoom);
		}
	};

	View.OnClickListener savekOnClickEvent = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			if(bitmapSource == null||bitmapSource.isRecycled()) {
				return;
			}
			
			// Saving needs mounted external storage, because the file goes under PATH. Otherwise
			// only an alert is shown.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MyWeiboBigImageManager.this);
				dialog.setTitle(R.string.alert)
						.setMessage(getString(R.string.sd_unavailable))
						.setPositiveButton(
								getString(R.string.alert_dialog_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create().show();
			} else {
				try {
					ContentResolver cr = getContentResolver();
					// A null Uri means the file write failed, so no confirmation is shown.
					if (addImageAsApplication(cr, bitmapSource) == null) {
						return;
					}
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							MyWeiboBigImageManager.this);
					dialog.setMessage(getString(R.string.save_image))
							.setPositiveButton(
									getString(R.string.alert_dialog_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Names the file from the current time in the pattern "yyyy-MM-dd_kk.mm.ss" plus ".jpg". That
	 * string serves as both title and file name. jpegData is null because the bitmap is given.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
		long dateTaken = System.currentTimeMillis();
		String name = createName(dateTaken) + ".jpg";
		return addImageAsApplication(cr, name, dateTaken, PATH, name, bitmap,
				null);
	}

	/**
	 * Writes the file first and then registers it with the media store. Either source is
	 * compressed as JPEG at quality 75, or the raw jpegData bytes are written when source is null.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String name,
			long dateTaken, String directory, String filename, Bitmap source,
			byte[] jpegData) throws OutOfMemoryError {
		OutputStream outputStream = null;
		String filePath = directory + "/" + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
				Log.d(TAG, dir.toString() + " create");
			}

			File file = new File(directory, filename);
			// Writes only when the file is newly created. If the name already exists, the old file
			// is left as it is, and the media store row is still inserted below.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					source.compress(CompressFormat.JPEG, 75, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.w(TAG, ex);
			return null;
		} catch (IOException ex) {
			Log.w(TAG, ex);
			return null;
		} finally {
			// Closes quietly whether or not the write succeeded.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, name);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.DATA, filePath);
		// Returns the Uri of the new media store row for the JPEG at filePath.
		return cr.insert(IMAGE_URI, values);
	}

	private static String createName(long dateTaken) {
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	}
	
	/**
	 * Returns false when a limit refuses s or memory runs out, and true otherwise. The upper limit
	 * applies only while enlarging. The lower limit applies only while shrinking, and it also
	 * stops once the shown bitmap is under 10 pixels wide or high.
	 */
	private boolean zoomBitmap(float s) {
		
		if((s>scale_limit_big)&&(isBigger)) {
			btnBig.setEnabled(false);
			return false;
		} else {
			btnBig.setEnabled(true);
		}
		
		if((s<scale_limit_small)||(bitmapZoom!=null&&bitmapZoom.getWidth() < 10)||(bitmapZoom!=null&&bitmapZoom.getHeight() < 10)) {
			// stop shrinking before the image gets too small
			if(!isBigger){
				btnSmall.setEnabled(false);
				return false;
			}
		}
		btnSmall.setEnabled(true);
		imageView.setWillNotDraw(true);
		int width_origin = bitmapSource.getWidth();
		int height_origin = bitmapSource.getHeight();
		// Frees the previous zoomed copy, but never the original, which every later zoom still
		// needs.
		if(!bitmapSource.equals(bitmapZoom)) {
			ImageModule.destroyBitmap(bitmapZoom);
		}

		try {
			Matrix matrix = new Matrix(); 
			matrix.postScale(s, s);
			// Scales from the original each time rather than from the last copy. For example, a
			// 400x300 source at s = 1.4 gives 560x420, whatever the earlier steps were.
			Bitmap temp = Bitmap.createBitmap(bitmapSource,0, 0,width_origin, height_origin, matrix,false);
			matrix.reset();
			if(temp!=null) {
				FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
				
				// A copy larger than the screen on an axis is anchored left or top on that axis,
				// and a smaller one is centred. A 560-wide copy on a 480-wide screen therefore
				// gets LEFT.
				if(temp.getWidth()>widthOfScreen) {
					linearParams.gravity = Gravity.LEFT;
				} else if(temp.getWidth()<=widthOfScreen) {
					linearParams.gravity = Gravity.CENTER_HORIZONTAL;
				}
				if(temp.getHeight()>heightOfScreen) {
					linearParams.gravity |= Gravity.TOP;
				} else if(temp.getHeight()<=heightOfScreen) {
					linearParams.gravity |= Gravity.CENTER_VERTICAL;
				}
				
				imageViewContainer.setLayoutParams(linearParams);
				imageView.setImageBitmap(temp);
				// Drawing resumes only once the new copy is set on the view.
				imageView.setWillNotDraw(false);
				if(!bitmapSource.equals(bitmapZoom)) {
					ImageModule.destroyBitmap(bitmapZoom);
				}
				bitmapZoom = temp;
			}
			return true;
			
		} catch (OutOfMemoryError e) {
		}
		return false;
	}
	
	/**
	 * Shows a cancellable progress dialog while the image loads, then places the image and closes
	 * the dialog on the main thread.
	 */
	public class AsyncClass extends AsyncTask<String, String, String> {

		private ProgressDialog progressDlg;
		private Context context;
		
		public AsyncClass(Context c) {
			context = c;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (bitmapSource != null) {
				FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
				// Uses the same size-against-screen gravity rule as zoomBitmap, applied to the
				// unscaled original.
				if(bitmapSource.getWidth()>widthOfScreen) {
					linearParams.gravity = Gravity.LEFT;
				} else if(bitmapSource.getWidth()<=widthOfScreen) {
					linearParams.gravity = Gravity.CENTER_HORIZONTAL;
				}
				if(bitmapSource.getHeight()>heightOfScreen) {
					linearParams.gravity |= Gravity.TOP;
				} else if(bitmapSource.getHeight()<=heightOfScreen) {
					linearParams.gravity |= Gravity.CENTER_VERTICAL;
				}
				imageViewContainer.setLayoutParams(linearParams);
				if(!bitmapSource.isRecycled())
					imageView.setImageBitmap(bitmapSource);
			}
			// With no image loaded, both zoom buttons stay disabled.
			if(bitmapSource==null) {
				btnBig.setEnabled(false);
				btnSmall.setEnabled(false);
			}
			progressDlg.cancel();
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.loadnow));
			progressDlg.setCancelable(true);
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... str) {
			// The result string is unused, and the loaded bitmap reaches onPostExecute through
			// bitmapSource.
			LoadImage();
			return null;
		}
	}
	
		
}
