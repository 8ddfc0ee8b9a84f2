/*
 * Loads, resizes, crops, rotates and saves photos, and builds intents to capture or pick them.
 * State flows through public fields: TakePic or GetSourceBitmapByFileUri set mFilePath, then
 * GetSourceBitmapByFilePath or GetBitmapByFilePath decode that path into mBitmapSource.
 * addImageAsApplication writes a bitmap or raw JPEG bytes to a timestamped file, keeps it in
 * mFileToSend and registers it with the media store. The resize, crop and rotate helpers return
 * new bitmaps, or null on out-of-memory, and leave recycling to destroyBitmap.
 */
package com.vellefen.module;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageModule {

	// 公共全局参数
	public final static String MIME_TYPE_IMAGE = "image/*";
	public static final Uri IMAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Both storage paths are computed once, when the class loads, from the external storage root
	 * at that moment.
	 */
	public static final String CAMERA_PATH = Environment
			.getExternalStorageDirectory().toString() + "/Camera";
	public final static String SEND_FILE_PATH = Environment
			.getExternalStorageDirectory().toString() + "/Vellefen";

	public String mFilePath; // 当前文件路径
	public File mFileToSend; // 当前压缩文件
	public String mFileToSendName; // 当前压缩文件名称
	public boolean mhasPic;
	public boolean mIsBitmapChanged; // 标记Bitmap是否经过裁剪，只有原始数据或者裁剪过以后的数据才能进行裁剪，其他情况都不允许
	public boolean mIsBitmapRotated; // 标记bitmap是否被旋转过，旋转过的bitmap也可进行裁剪

	public Bitmap mBitmapSource = null; // Bitmap原始数据
	public Bitmap mBitmapZoom = null; // 压缩以后的Bitmap
	public float mWidth; // Bitmap的宽度
	public float mHeight; // Bitmap的高度
	public float mStartX; // X开始坐标点
	public float mStartY; // Y开始坐标点
	public Uri mFileUri = null; // 当前文件Uri
	public int mRotationRate; // 旋转率
	public int mBitmapQuality = 0;// Bitmap质量

	public ImageModule(Context context) {
	}

	// 重置ImageModule所有参数
	public void ResetImageModule() {
		// Leaves mBitmapSource, mBitmapZoom, mFileUri, mFileToSendName and mBitmapQuality as they
		// are and recycles nothing.
		mFilePath = null;
		mFileToSend = null;
		mhasPic = false;
		mIsBitmapChanged = false;
		mIsBitmapRotated = false;
		mHeight = 0;
		mWidth = 0;
		mStartY = 0;
		mStartX = 0;
		mRotationRate = 0;
	}

	/**
	 * 根据图片路径获取原始图片数据
	 * 
	 * @param isCompress
	 *            是否压缩：true表示需要压缩，自动压缩50%，false表示不需要压缩
	 * @return true表示获取成功，false失败
	 */
	public boolean GetSourceBitmapByFilePath(boolean isCompress) {

		// On success this resets the crop origin, size, rotation and change flags so the new
		// bitmap starts fresh; a null decode falls through to false without touching mhasPic.
		try {
			BitmapFactory.Options options = null;
			if (isCompress) {
				options = new BitmapFactory.Options();
				// A 4000x3000 file decodes to 2000x1500, a quarter of the pixel memory; with null
				// options the file decodes at full size.
				options.inSampleSize = 2; // 设置为宽度/2的缩放比例
			}
			try {
				mBitmapSource = BitmapFactory.decodeFile(mFilePath, options); // 处理原始数据
			} catch (OutOfMemoryError ex) {
				// OutOfMemoryError is an Error, not an Exception, so the outer catch would not see
				// it; catching it here turns it into a false result.
				mhasPic = false;
				return false;
			}

			if (mBitmapSource != null) {
				mHeight = 0;
				mWidth = 0;
				mStartY = 0;
				mStartX = 0;
				mIsBitmapChanged = false;
				mIsBitmapRotated = false;
				mRotationRate = 0;
				mhasPic = true;
				return true;
			}

		} catch (Exception e) {
			destroyBitmap(mBitmapSource);
			mhasPic = false;
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 根据图片路径获取原始图片数据
	 * 
	 * @param isCompress
	 *            是否压缩：true表示需要压缩，自动压缩50%，false表示不需要压缩
	 * @return true表示获取成功，false失败
	 */
	public boolean GetBitmapByFilePath(boolean isCompress) {

		try {
			// Recycles the current source first, so nothing may still draw the old bitmap; unlike
			// GetSourceBitmapByFilePath it keeps the crop, size and rotation fields and does not
			// set mhasPic on success.
			destroyBitmap(mBitmapSource);
			BitmapFactory.Options options = null;
			if (isCompress) {
				options = new BitmapFactory.Options();
				options.inSampleSize = 2; // 设置为宽度/2的缩放比例
			}
			try {
				mBitmapSource = BitmapFactory.decodeFile(mFilePath, options); // 处理原始数据
			} catch (OutOfMemoryError ex) {
				mhasPic = false;
				return false;
			}

			if (mBitmapSource != null) {
				return true;
			}
			// Here a null decode also clears mhasPic.
			mhasPic = false;

		} catch (Exception e) {
			destroyBitmap(mBitmapSource);
			mhasPic = false;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据图片Uri获取原始图片数据
	 * 
	 * @param uri
	 * @param isCompress
	 *            是否压缩：true表示需要压缩，自动压缩50%，false表示不需要压缩
	 * @return true表示获取成功，false失败
	 */
	public boolean GetSourceBitmapByFileUri(Uri uri, boolean isCompress,
			Context context) {
		// A null path from GetRealPathFromURI ends in false, but a provider with no DATA column
		// throws from GetRealPathFromURI before the loader's catch.
		mFilePath = GetRealPathFromURI(uri, context);
		return GetSourceBitmapByFilePath(isCompress);
	}

	/**
	 * 压缩并保存所编辑后的图片
	 * @param directory 要保存到目录的文件夹
	 * @param source 要保存的bitmap数据
	 * @param jpegData 要保存的图片数据
	 * @param compressRate Compress参数
	 * @param context 上下文
	 * @throws OutOfMemoryError
	 */
	public Uri addImageAsApplication(String directory, Bitmap source,
			byte[] jpegData, int compressRate, Context context) throws OutOfMemoryError {
		ContentResolver cr = context.getContentResolver();
		ContentValues values;
		long dateTaken = System.currentTimeMillis();
		// The name has one-second resolution, so a second save within the same second finds the
		// file present; createNewFile then returns false and the method returns null.
		String name = creatFileName(dateTaken) + ".jpg";
		OutputStream outputStream = null;
		String filePath = directory + "/" + name;
		try {

			File file = new File(directory);
			if (!file.exists()) {
				// mkdir creates only the last level; if a parent is missing, createNewFile throws
				// IOException and the method returns null.
				file.mkdir();
			}

			// Assigned before creation, so after a failure it still points at the attempted path.
			mFileToSend = new File(directory, name); // PATH是路径，FILE_NAME一般为String
			// 类型例如："/sdcard/PFiles/ai.png"

			if (mFileToSend.createNewFile()) {
				outputStream = new FileOutputStream(mFileToSend);
				// A non-null bitmap takes precedence and jpegData is then ignored; compressRate is
				// the JPEG quality, 0 to 100.
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, compressRate,
							outputStream);
				} else
					outputStream.write(jpegData);
			} else {
				return null;
			}
		} catch (FileNotFoundException ex) {
			// 写入失败
			return null;
		} catch (IOException ex) {
			return null;
		} finally {
			// 关闭输出流
			if (outputStream != null) {
				try {
					// The stream is closed before the media store insert, so the row is added only
					// after the file is complete; close errors are ignored.
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The DATA column records filePath, built from the same directory and name as mFileToSend.
		values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		return cr.insert(IMAGE_URI, values);
	}
	/**
	 * 创建当前时间的文件名称
	 * @param dateTake 当前时间秒数毫秒数毫秒数
	 * @return
	 */
	public static String creatFileName(long dateTake)
	{
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTake)
				.toString();
	}

	/**
	 * 根据URI 从Media 数据库中获取图片的真实路径
	 * 
	 * @param contentUri
	 * @return
	 */
	public static String GetRealPathFromURI(Uri contentUri, Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		// A null projection returns every column, so the DATA lookup below depends on what the
		// provider exposes.
		cursor = cr.query(contentUri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Throws IllegalArgumentException when the provider has no DATA column; the finally
			// block still closes the cursor.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			// An empty result gives null rather than an exception.
			if (!cursor.moveToFirst()) {
				return null;
			}
			String path = cursor.getString(column_index);
			return path;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 获取拍摄照片的Intent
	 * 
	 * @return Intent
	 */
	public Intent TakePic() {
		long dateTaken = System.currentTimeMillis();
		String name = creatFileName(dateTaken) + ".jpg"; // 照片命名
		Intent intentTemp = null;
		File fileTemp = null;
		Uri imageUriTemp = null;

		File cameraFolder = new File(CAMERA_PATH);
		if (!cameraFolder.exists()) {
			cameraFolder.mkdir(); // 创建文件夹
		}
		// Setting mFilePath before the camera runs lets a later GetSourceBitmapByFilePath decode
		// the file the camera writes to EXTRA_OUTPUT.
		mFilePath = CAMERA_PATH + "/" + name;

		fileTemp = new File(CAMERA_PATH, name); // PATH是路径，FILE_NAME一般为String 类型例如："/sdcard/PFiles/ai.png"
		imageUriTemp = Uri.fromFile(fileTemp);

		intentTemp = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用Camera拍照
		intentTemp.putExtra(MediaStore.EXTRA_OUTPUT, imageUriTemp);
		intentTemp.putExtra("android.intent.extra.videoQuality", 1);
		return intentTemp;
	}

	/**
	 * 获取打开图库的Intent
	 * 
	 * @return Intent
	 */
	public Intent GetImageFromSDCard() {
		Intent intentTemp = null;
		// The chosen image comes back as a content URI, which GetSourceBitmapByFileUri resolves to
		// a file path.
		intentTemp = new Intent(Intent.ACTION_GET_CONTENT); // 打开图库
		intentTemp.addCategory(Intent.CATEGORY_OPENABLE);
		intentTemp.setType(MIME_TYPE_IMAGE);
		return intentTemp;
	}

	/**
	 * 对bitmap进行等比例缩放，未超出最大尺寸时返回原bitmap
	 * 
	 * @param changeBm
	 * @return
	 */
	public Bitmap ResizeBitmap(Bitmap changeBm, int maxWidth, int maxHeight) {
		int width = changeBm.getWidth();
		int height = changeBm.getHeight();
		// 设置想要的大小
		double newWidth = maxWidth;
		double newHeight = maxHeight;
		// 计算缩放比例
		Matrix matrix = new Matrix();
		Bitmap resizeBmp = null;

		// A bitmap already within both limits is returned as the same object, so recycling the
		// result also recycles the input.
		if (width <= newWidth && height <= newHeight) {
			resizeBmp = changeBm;
			return resizeBmp;
		} else {
			try {

				double scaleWidth = 0;
				double scaleHeight = 0;
				double scale = 0;
				// Scale starts from the wider side, height when equal, and is capped so both sides
				// fit: 2000x1000 with max 1000x1000 gives 0.5, so 1000x500.
				if (width > height) {
					scale = newWidth / width;
				} else {
					scale = newHeight / height;
				}
				scale = Math.min(scale, Math.min(newWidth / width, newHeight / height));
				scaleWidth = scaleHeight = scale;
				// 取得想要缩放的matrix参数
				matrix.postScale((float) scaleWidth, (float) scaleHeight);
				try {
					// Filtering smooths the downscale; the input bitmap is left for the caller to
					// recycle.
					resizeBmp = Bitmap.createBitmap(changeBm, 0, 0, width,
							height, matrix, true);
					return resizeBmp;
				} catch (OutOfMemoryError ex) {
					return null;
				}

			} catch (Exception e) {
				// Any other exception prints its trace and falls through to null.
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * 对bitmap进行裁剪 
	 * 
	 * @param source 原始bitmap
	 * @param startX 左上角横坐标x
	 * @param startY 左上角纵坐标y
	 * @param width 裁剪区域的宽度
	 * @param height 裁剪区域的高度
	 * @return 裁剪后的bitmap
	 */
	public Bitmap CutBitmap(Bitmap source, int startX, int startY, int width,
			int height) { 
		
		Bitmap resizeBm = null; 
		try { 
			// Only out-of-memory is caught; a region reaching past the source edges throws
			// IllegalArgumentException to the caller.
			resizeBm = Bitmap.createBitmap(source, startX, startY, width, height); // 按照选取的区域创建新的bitmap
		} catch (OutOfMemoryError ex) {
			resizeBm = null; 
		}
		return resizeBm;
	}
	
	/**
	 * 对bitmap进行旋转 
	 * 
	 * @param source 原始bitmap
	 * @param rotationRate 旋转角度
	 * @return 旋转后的bitmap
	 */
	public Bitmap RotateBitmap(Bitmap source, int rotationRate) {

		Bitmap resizeBm = null;
		try {
			Matrix matrix = new Matrix();
			// createBitmap shifts the rotated result into its bounding box, so 90 degrees turns
			// 400x300 into 300x400; with no filtering, angles other than multiples of 90 come out
			// jagged.
			matrix.postRotate(rotationRate);
			resizeBm = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, false);
		} catch (OutOfMemoryError ex) {
			resizeBm = null;
		}
		return resizeBm;
	}
	
	public static void destroyBitmap(Bitmap bm) {
		// The null and recycled checks make null input or repeated calls do nothing.
		if (null != bm && !bm.isRecycled()) {
			bm.recycle();
		}
	}
}
