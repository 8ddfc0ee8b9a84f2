/*
 * Lets the user pick a crop rectangle on a locally stored image and hands that rectangle back to
 * the calling activity. onCreate reads the file path, any earlier crop rectangle and a rotation
 * angle from the intent extras, then builds the header and an ImageCutView. AsyncClass decodes the
 * file off the UI thread. On the UI thread it then remaps the earlier rectangle for the rotation,
 * rotates the bitmap and passes both to the view. Saving converts the view's on-screen selection
 * back into bitmap pixels. Every exit path releases the decoded bitmap.
 */
package com.vellefen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.module.ImageModule;
import com.vellefen.view.ImageCutView;
import com.vellefen.weibo.WeiboOnlineManager;

//微博的图片剪裁界面
public class NewWeiboCutImage extends Activity {

	private String filePath = "";
	/**
	 * Decoded image shown in the cut view; it is replaced by its rotated copy when a rotation is
	 * requested, and released on back, cancel and save.
	 */
	private Bitmap bitMapTemp = null;
	private boolean isBitMapTempChanged = false;
	/**
	 * Earlier crop rectangle, read from the "…2" extras only when IsBitMapTempChanged is set and
	 * otherwise left at zero; onPostExecute rewrites it when the bitmap is rotated.
	 */
	private float startX;
	private float startY;
	private float width;
	private float height;

	private boolean isBitmapRotated = false;
	/**
	 * Rotation in degrees applied to the decoded bitmap; only 90, 180 and 270 have rectangle
	 * remapping cases, and any other nonzero value resets the rectangle to zeros.
	 */
	private int rotationRate = 0;

	/**
	 * Ratio of view size to bitmap size, set on save; if the zoom state is neither 1 nor 2 it
	 * keeps its earlier value.
	 */
	private double zoomRate;

	LinearLayout.LayoutParams L_LP_WW = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams L_LP_FW = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams LP_FW = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams LP_WW = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams LP_FF = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	ImageCutView imageCutView = null;

	WeiboOnlineManager wm = WeiboOnlineManager.getInstance();
	LayoutInflater mInflater = null;

	boolean isTakePic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle bundleOfWeiboSetting = this.getIntent().getExtras();

		if (bundleOfWeiboSetting != null) {
			filePath = bundleOfWeiboSetting.getString("filePath");
			isBitMapTempChanged = bundleOfWeiboSetting
					.getBoolean("IsBitMapTempChanged");
			// Crop and rotation values are read only when their flags are set, so a missing flag
			// leaves the zero defaults.
			if (isBitMapTempChanged) {
				startX = bundleOfWeiboSetting.getFloat("ImageCutStartX2");
				startY = bundleOfWeiboSetting.getFloat("ImageCutStartY2");
				width = bundleOfWeiboSetting.getFloat("ImageCutWidth2");
				height = bundleOfWeiboSetting.getFloat("ImageCutHeight2");
			}

			isBitmapRotated = bundleOfWeiboSetting
					.getBoolean("IsBitmapRotated");
			if (isBitmapRotated) {
				rotationRate = bundleOfWeiboSetting.getInt("RotationRate");
			}
		}
		// Must be set before InitUI, which uses it to inflate the header.
		mInflater = LayoutInflater.from(NewWeiboCutImage.this);
		InitUI();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();

		// The bitmap is released only after the activity is finishing, so the view no longer needs
		// it.
		ImageModule.destroyBitmap(bitMapTemp);
	}

	/**
	 * Stacks the header above the cut view; the view gets no image here, only later in
	 * AsyncClass.onPostExecute, which is why loading is started last.
	 */
	private void InitUI() {
		LinearLayout backLayout = new LinearLayout(this);
		backLayout.setOrientation(LinearLayout.VERTICAL);

		View btnContainerView = mInflater.inflate(
				R.layout.new_weibo_cut_image_head, null);

		TextView btnBack = (TextView) btnContainerView
				.findViewById(R.id.btnBack);
		TextView btnSave = (TextView) btnContainerView
				.findViewById(R.id.btnFinish);

		btnBack.setOnClickListener(backOnClickEvent);
		btnSave.setOnClickListener(savekOnClickEvent);
		backLayout.addView(btnContainerView);

		imageCutView = new ImageCutView(this);
		imageCutView.setLayoutParams(LP_FW);

		backLayout.addView(imageCutView);
		setContentView(backLayout);

		AsyncClass async = new AsyncClass(this);
		async.execute();
	}

	// 返回键点击事件
	OnClickListener backOnClickEvent = new OnClickListener() {
		public void onClick(View v) {
			// Cancel returns no crop data, so the caller keeps whatever rectangle it had.
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			ImageModule.destroyBitmap(bitMapTemp);
		}
	};

	// 保存键点击事件
	OnClickListener savekOnClickEvent = new OnClickListener() {
		public void onClick(View v) {

			// The view scales the bitmap to fit by height (state 1) or by width (state 2); e.g. a
			// 600 px tall view over a 300 px tall bitmap gives zoomRate 2.
			if (imageCutView.getZoomState() == 1) {
				zoomRate = imageCutView.getHeight() * 1.0
						/ bitMapTemp.getHeight();
			} else if (imageCutView.getZoomState() == 2) {
				zoomRate = imageCutView.getWidth() * 1.0
						/ bitMapTemp.getWidth();
			}
			Intent intentReturn = new Intent();
			Bundle bundleOfReturn = new Bundle();

			Log.v("Track", "zoomRateAAA" + zoomRate);

			// View coordinates become bitmap pixels by subtracting the draw offset and dividing by
			// zoomRate, e.g. startX 150, drawX 50, zoomRate 2 gives 50.
			bundleOfReturn.putFloat("ImageCutStartX",
					(float) ((imageCutView.startX - imageCutView.drawX) / zoomRate));
			bundleOfReturn.putFloat("ImageCutStartY",
					(float) ((imageCutView.startY - imageCutView.drawY) / zoomRate));
			bundleOfReturn.putFloat("ImageCutWidth",
					(float) (imageCutView.width / zoomRate));
			bundleOfReturn.putFloat("ImageCutHeight",
					(float) (imageCutView.height / zoomRate));

			intentReturn.putExtras(bundleOfReturn);
			setResult(Activity.RESULT_OK, intentReturn);
			finish();

			ImageModule.destroyBitmap(bitMapTemp);
		}
	};

	// 从文件加载图片
	private void LoadImage() {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Decodes at half width and half height, so the returned rectangle is in the pixels of
			// this reduced bitmap.
			op.inSampleSize = 2;
			bitMapTemp = BitmapFactory.decodeFile(filePath, op);
		} catch (OutOfMemoryError e) {
			System.out.println("ImageCut LoadImage OOM");
		}
	}

	public class AsyncClass extends AsyncTask<String, String, String> {
		private Context context;
		private ProgressDialog progressDlg;

		public AsyncClass(Context c) {
			context = c;
		}

		@Override
		protected void onPostExecute(String result) {
			// Guards against a failed decode or an already recycled bitmap; the dialog is still
			// dismissed below.
			if (bitMapTemp != null && !bitMapTemp.isRecycled()) {
				if (isBitMapTempChanged)// imageCut是否被剪切过的
				{
					// The bitmap is still unrotated here, so its width and height are the original
					// ones; e.g. for 90 on a 400x300 image, rect (10,20,100,50) becomes
					// (300-20-50=230, 10, 50, 100).
					if (rotationRate != 0)// bitMap是否旋转过
					{
						float newX = 0;
						float newY = 0;
						float newWidth = 0;
						float newHeight = 0;
						switch (rotationRate) {
						case 90:
							newX = bitMapTemp.getHeight() - startY - height;
							newY = startX;
							newWidth = height;
							newHeight = width;
							break;
						case 180:
							newX = bitMapTemp.getWidth() - startX - width;
							newY = bitMapTemp.getHeight() - startY - height;
							newWidth = width;
							newHeight = height;
							break;
						case 270:
							newX = startY;
							newY = bitMapTemp.getWidth() - startX - width;
							newWidth = height;
							newHeight = width;
							break;
						}

						startX = newX;
						startY = newY;
						width = newWidth;
						height = newHeight;
					}
				}

				// Rotation runs after the remap because the remap formulas need the unrotated
				// width and height.
				if (rotationRate != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotationRate);
					final Bitmap bm = Bitmap.createBitmap(bitMapTemp, 0, 0,
							bitMapTemp.getWidth(), bitMapTemp.getHeight(),
							matrix, false);
					// The old bitmap is released only when createBitmap returned a distinct
					// object, so the shown bitmap is never the one destroyed.
					if (bm != null && !bm.equals(bitMapTemp)) {
						ImageModule.destroyBitmap(bitMapTemp);
						bitMapTemp = bm;
					}
				}

				imageCutView.StartImageView(bitMapTemp, startX, startY, width,
						height, isBitMapTempChanged);

			}
			// Runs whether or not an image was shown, so the dialog never stays up after loading.
			progressDlg.cancel();
		}

		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage(context.getString(R.string.load_image));
			progressDlg.setCancelable(true);
			progressDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			LoadImage();
			return null;
		}
	}
}
