/*
 * Decodes an image file at half resolution on a background task, applies any crop rectangle and
 * rotation passed in the intent extras, and shows the result. In rotation mode, the left and right
 * buttons turn the bitmap held in memory in 90-degree steps, and Save returns the total angle to
 * the caller. The bitmapSource field is shared by the background decode, the click listeners and
 * the back handling. Each time it is replaced or the screen is left, the old bitmap goes to
 * ImageModule.destroyBitmap. onCreate must read the extras before InitUI starts the task, because
 * LoadImage depends on them.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellefen.R;
import com.vellefen.module.ImageModule;
import com.vellefen.weibo.WeiboOnlineManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * Display image page
 * 
 * 
 */
public class NewWeiboShowImage extends Activity {
    /**
     * Path of the image to decode. addImageAsApplication also writes to this same path,
     * overwriting the file.
     */
    private String filePath = "";
    private ImageView imageView;
    private boolean isBitMapTempChanged = false;
    /**
     * Crop rectangle, applied to the bitmap after decoding with a sample size of 2, so it is in
     * that smaller bitmap's pixels. When no crop extras are given, LoadImage sets it to the whole
     * bitmap.
     */
    private float startX, startY, width, height;
    WeiboOnlineManager wm = WeiboOnlineManager.getInstance();

    boolean isTakePic = false;
    private final int ShowMode = 0;
    private final int RotationMode = 1;
    private final String MODE = "mode";
    private int mMode;
    /**
     * The bitmap currently on screen. It is swapped after each crop or rotation, and the previous
     * one is destroyed.
     */
    private Bitmap bitmapSource = null;
    private boolean isBitmapRotated = false;
    /**
     * Total rotation in degrees: +90 per right press and -90 per left press, never wrapped. Four
     * right presses give 360.
     */
    private int rotationRate = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_weibo_show_image);
        Bundle extras = getIntent().getExtras();

        // Read outside the extras null check because getIntExtra returns ShowMode when no extras
        // exist.
        mMode = getIntent().getIntExtra(MODE, ShowMode);
        // get image path
        if (extras != null) {
            isBitMapTempChanged = extras.getBoolean("IsBitMapTempChanged");
            filePath = extras.getString("filePath");

            if (isBitMapTempChanged) {
                startX = extras.getFloat("ImageCutStartX1");
                startY = extras.getFloat("ImageCutStartY1");
                width = extras.getFloat("ImageCutWidth1");
                height = extras.getFloat("ImageCutHeight1");
            }
            isBitmapRotated = extras.getBoolean("IsBitmapRotated");
            if (isBitmapRotated) {
                rotationRate = extras.getInt("RotationRate");
            }
        }
        InitUI();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // The view is cleared before the bitmap is destroyed, so it never draws a recycled bitmap.
        imageView.setImageBitmap(null);
        ImageModule.destroyBitmap(bitmapSource);
        super.onBackPressed();
    }

    private void InitUI() {
        TextView btnBack = (TextView) findViewById(R.id.btnBack);
        imageView = (ImageView) findViewById(R.id.imageViewShow);
        btnBack.setOnClickListener(btnBackOnClickEvent);

        // Only rotation mode makes the rotation bar and Save button visible and wires their
        // listeners.
        if (mMode == RotationMode) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_rotation);
            rl.setVisibility(View.VISIBLE);

            TextView btnSave = (TextView) findViewById(R.id.btnSave);
            Button btRotationL = (Button) findViewById(R.id.rotation_l);
            Button btRotationR = (Button) findViewById(R.id.rotation_r);

            btRotationL.setOnClickListener(btnRotateLeftClickEvent);
            btRotationR.setOnClickListener(btnRotateRightClickEvent);
            rl.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(btnSaveOnClickEvent);

        }

        // Decoding runs off the UI thread; onPostExecute then hands the bitmap to imageView.
        AsyncClass async = new AsyncClass(this);
        async.execute();
    }

    private void LoadImage() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 halves each side. For example, a 2000x1500 file decodes to about
        // 1000x750, a quarter of the memory.
        opts.inSampleSize = 2;
        try {
            this.bitmapSource = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError err) {
            err.fillInStackTrace();
        }
        // nothing to show if the file could not be decoded
        if (bitmapSource == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Rotation and crop are done in one createBitmap call, with the rotation applied to the
        // cropped area.
        if (isBitmapRotated && rotationRate != 0) {
            matrix.postRotate(rotationRate);
        }

        if (!isBitMapTempChanged) {
            startX = 0;
            startY = 0;
            width = bitmapSource.getWidth();
            height = bitmapSource.getHeight();
        }

        Bitmap bm = Bitmap.createBitmap(bitmapSource, (int) startX, (int) startY, (int) width,
                (int) height, matrix, false);
        // createBitmap can return the same instance when nothing changes (full rectangle, no
        // rotation). The equals check stops the bitmap in use from being destroyed.
        if (bm != null && !bm.equals(bitmapSource)) {
            ImageModule.destroyBitmap(bitmapSource);
            this.bitmapSource = bm;
        }
    }

    /**
     * Does the same cleanup as onBackPressed: finish, clear the view, then destroy the bitmap.
     */
    View.OnClickListener btnBackOnClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NewWeiboShowImage.this.finish();
            imageView.setImageBitmap(null);
            ImageModule.destroyBitmap(bitmapSource);
        }
    };

    /**
     * Returns only the angle under the same "RotationRate" key that onCreate reads; the pixels are
     * not saved here.
     */
    View.OnClickListener btnSaveOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentReturn = new Intent();
            intentReturn.putExtra("RotationRate", rotationRate);
            NewWeiboShowImage.this.setResult(RESULT_OK, intentReturn);
            NewWeiboShowImage.this.finish();

        }
    };

    View.OnClickListener btnRotateRightClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            if (bitmapSource == null) {
                return;
            }
            // The angle is updated before the work and undone in the catch, so it matches the
            // bitmap on screen when memory runs out.
            rotationRate += 90;

            try {
                Bitmap bm = Bitmap.createBitmap(bitmapSource, 0, 0, bitmapSource.getWidth(),
                        bitmapSource.getHeight(), matrix, false);
                if (bm != null) {
                    // The new bitmap is shown before the old one is destroyed, so the view never
                    // holds a recycled bitmap.
                    imageView.setImageBitmap(bm);
                    if (!bm.equals(NewWeiboShowImage.this.bitmapSource)) {
                        ImageModule.destroyBitmap(bitmapSource);
                        NewWeiboShowImage.this.bitmapSource = bm;
                    }
                }
                matrix.reset();
            } catch (OutOfMemoryError e) {
                rotationRate -= 90;
            }

        }
    };
    View.OnClickListener btnRotateLeftClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            if (bitmapSource == null) {
                return;
            }
            // Mirrors the right rotation with -90 degrees. The catch adds the 90 back on
            // out-of-memory.
            rotationRate -= 90;
            try {
                Bitmap bm = Bitmap.createBitmap(bitmapSource, 0, 0, bitmapSource.getWidth(),
                        bitmapSource.getHeight(), matrix, false);
                if (null != bm) {
                    imageView.setImageBitmap(bm);
                    if (!bm.equals(NewWeiboShowImage.this.bitmapSource)) {
                        ImageModule.destroyBitmap(bitmapSource);
                        NewWeiboShowImage.this.bitmapSource = bm;
                    }
                }
                matrix.reset();
            } catch (OutOfMemoryError e) {
                rotationRate += 90;
            }
        }
    };

    /**
     * Shows a cancelable progress dialog while LoadImage runs in doInBackground. onPostExecute
     * then sets the image on the UI thread.
     */
    public class AsyncClass extends AsyncTask<String, String, String> {

        private Context context;
        private ProgressDialog progressDlg;

        public AsyncClass(Context c) {
            this.context = c;
        }

        @Override
        protected void onPostExecute(String result) {
            // The bitmap may be null after a failed decode, or recycled if the back handlers
            // destroyed it meanwhile.
            if (bitmapSource != null && !bitmapSource.isRecycled()) {
                imageView.setImageBitmap(bitmapSource);
            }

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

    /**
     * Writes source as a JPEG at quality 100 to filePath, or writes the raw jpegData bytes when
     * source is null. Missing-file and I/O errors are swallowed, and the stream is closed in
     * finally.
     */
    public void addImageAsApplication(Bitmap source, byte[] jpegData) throws OutOfMemoryError {
        OutputStream outputStream = null;

        try {
            File file = new File(filePath);
            outputStream = new FileOutputStream(file);
            if (source != null) {
                source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } else {
                outputStream.write(jpegData);
            }
        } catch (FileNotFoundException ex) {

        } catch (IOException ex) {

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
        }

    }

}
