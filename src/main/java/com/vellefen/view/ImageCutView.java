/*
 * Displays a bitmap scaled to fit the view with its aspect ratio kept, and overlays a crop box
 * that can be moved or resized, with the area outside it dimmed. StartImageView sizes everything
 * from the view's current width and height, so its values are only meaningful once the view has a
 * size. It computes the displayed image rectangle and the initial box. Touch events then move the
 * box or one of its corners, clamp it to the image rectangle and keep it at least twice the handle
 * size. onDraw paints the image, the mask and the four corner handles, and a thread started by
 * StartImageView requests a redraw every 100 ms.
 */
package com.vellefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>Description: 实现了图片的随便移动,用户可以拖动图片的边框来达到自己想要的大小</p>
 */

public class ImageCutView extends View implements Runnable
{
	/**
	 * Side length, in view pixels, of each square corner handle; the box is also kept at least
	 * twice this (80) wide and high, so opposite handles never overlap.
	 */
	private static final float	theSizeOfDragRect	= 40;			// 显示框四个角落可拖动的距离确定

	/**
	 * Crop box in view coordinates: start is the top-left, end the bottom-right, and width and
	 * height are their difference; down holds the last touch position, used to compute each drag
	 * delta.
	 */
	public float				downX, downY, moveX, moveY, width, height, startX, startY,
			endX, endY;	// 在触屏事件中使用到的变量
	/**
	 * Rectangle where the fitted bitmap is drawn; the crop box is clamped inside it.
	 */
	public float				drawX, drawY, drawW, drawH;			// 真实显示位图的区域

	/**
	 * View pixels per bitmap pixel, set by StartImageView; bitmap coordinates times this give
	 * offsets from drawX/drawY.
	 */
	double						rateToDraw;

	/**
	 * Static, so these flags are shared by all instances; isMove is true only during a drag that
	 * began on the box.
	 */
	private static boolean		isInit, isMove;									// 触屏状态Flag

	private static float		scaleX = 1f, scaleY = 1f;			// 坐标变换参数
	private static Matrix		mMatrix = new Matrix();			// 矩阵计算变量

	private Paint				mPaintOfMask		= null;		// 遮罩画笔
	private Paint				mPaintOfDragRect	= null;		// 显示框画笔
	private Bitmap				mBitImage			= null;		// 绘制位图中介

	/**
	 * Part of the box grabbed at ACTION_DOWN; it decides which edges each ACTION_MOVE shifts.
	 */
	private MoveState			stateOfMove			= MoveState.Center;
	/**
	 * Which dimension StartImageView fitted to the view; getZoomState reports it as an int.
	 */
	private ZoomState			stateOfZoom			= ZoomState.NoneZoom;
	private Bitmap				bmTemp				= null;
	private boolean				isCalculate			= false;

	public ImageCutView(Context context)
	{
		super(context);
		isInit = false;
		isMove = false;

		mPaintOfMask = new Paint();
		mPaintOfDragRect = new Paint();

		// Black at alpha 80 of 255 dims the area outside the box but lets the image show through.
		mPaintOfMask.setColor(Color.BLACK);
		mPaintOfMask.setAlpha(80);

		// Corner handles use translucent red with the same alpha.
		mPaintOfDragRect.setColor(Color.RED);
		mPaintOfDragRect.setAlpha(80);

	}

	/**
	 * 此方法用来接收要载入的图片，自动适应当前的屏幕尺寸
	 * @param bitmap    将要载入的图片
	 * @param sX        初始化时拖动框的位置
	 * @param sY        初始化时拖动框的位置
	 * @param w         初始化时拖动框的尺寸
	 * @param h         初始化时拖动框的尺寸
	 * @param isSet     此参数用来设置是初始化的拖动框还是，默认的拖动框
	 */
	public void StartImageView(Bitmap bitmap, float sX, float sY, float w, float h,
			boolean isSet)
	{
		mBitImage = bitmap;

		// Comparing aspect ratios picks the axis to fit: a view relatively wider than the bitmap
		// fits its height and centres it horizontally; otherwise it fits the width and centres it
		// vertically.
		double rateScreen = 1.0 * getWidth() / getHeight();
		double rateBitMap = 1.0 * mBitImage.getWidth() / mBitImage.getHeight();
		if (rateScreen > rateBitMap)
		{
			rateToDraw = 1.0 * getHeight() / mBitImage.getHeight();
			stateOfZoom = ZoomState.HorizontalZoom;
			Log.v("Track", "HorizontalZoom");

			drawW = (float)(mBitImage.getWidth() * rateToDraw);
			drawH = getHeight();
			drawX = (getWidth() - drawW) / 2.0f;
			drawY = 0;

		}
		else
		{
			// For a 1080x1920 view and a 1000x1000 bitmap, 0.5625 is not above 1.0, so this branch
			// runs: rateToDraw is 1.08 and the image is drawn 1080x1080 at drawX 0, drawY 420.
			rateToDraw = 1.0 * getWidth() / mBitImage.getWidth();
			Log.v("Track", "rate:" + rateToDraw);
			stateOfZoom = ZoomState.VerticalZoom;
			Log.v("Track", "VerticalZoom");

			drawW = getWidth();
			drawH = (float)(mBitImage.getHeight() * rateToDraw);
			drawX = 0;
			drawY = (getHeight() - drawH) / 2.0f;
		}

		// With isSet the initial box is given in bitmap pixels and mapped into the view; with
		// rateToDraw 1.08 and drawX 0, sX 100 gives startX 108 and w 200 gives width 216.
		if (isSet)
		{
			startX = (float)(drawX + sX * rateToDraw);
			startY = (float)(drawY + sY * rateToDraw);
			width = (float)(w * rateToDraw);
			height = (float)(h * rateToDraw);
			endX = startX + width;
			endY = startY + height;
		}
		else
		{
			// The default box is half the displayed image in each dimension and centred on it; in
			// the 1080x1080 example it spans 270..810 across and 690..1230 down.
			width = (float)(drawW / 2.0f);
			height = (float)(drawH / 2.0f);
			startX = (float)(drawX + drawW / 2.0f - width / 2.0f);
			startY = (float)(drawY + drawH / 2.0f - height / 2.0f);
			endX = startX + width;
			endY = startY + height;
		}

		// Starts the refresh loop in run() on a new thread.
		new Thread(this).start();
		// 主更新函数
		invalidate();
	}

	/**
	 * 控件的绘制都在此函数内
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Nothing is drawn until StartImageView has supplied a bitmap.
		if (mBitImage != null)
		{
			// 设置Canvas背景颜色
			canvas.drawColor(Color.argb(0, 38, 38, 38));

			// 绘制位图
			drawImage(canvas, mBitImage, (int)drawX, (int)drawY, (int)drawW, (int)drawH, 0, 0);

			// 图像处理结果
			drawMask(canvas, mBitImage, mPaintOfMask, mPaintOfDragRect, startX, startY, endX, endY,
					drawX, drawY, drawW, drawH);
		}

	}

	/**
	 * 触屏事件中间件，这一部分不参与绘制，只是处理了触屏坐标与绘制坐标的变换
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch positions are used directly as view coordinates, the same space as the box and
		// draw fields.
		float x = event.getX();
		float y = event.getY();

		float moveW, moveH;

		// 触屏事件按下时处理
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = x;
			downY = y;
			// Counts as a drag unless the checks below find the press outside the box; corners are
			// tested before the interior, so a press in a 40-pixel corner square resizes the box
			// rather than moving it.
			isMove = true;
			// 左上角
			if (x > startX && x < startX + theSizeOfDragRect && y > startY
					&& y < startY + theSizeOfDragRect)
			{
				stateOfMove = MoveState.LeftTop;
			}
			// 右上角
			else if (x > endX - theSizeOfDragRect && x < endX && y > startY
					&& y < startY + theSizeOfDragRect)
			{
				stateOfMove = MoveState.RightTop;
			}
			// 左下角
			else if (x > startX && x < startX + theSizeOfDragRect && y > endY - theSizeOfDragRect
					&& y < endY)
			{
				stateOfMove = MoveState.LeftBottom;
			}
			// 右下角
			else if (x > endX - theSizeOfDragRect && x < endX && y > endY - theSizeOfDragRect
					&& y < endY)
			{
				stateOfMove = MoveState.RightBottom;
			}
			// 框选区域
			else if (x > startX && x < endX && y > startY && y < endY)
			{
				stateOfMove = MoveState.Center;
			}
			else
			{
				// A press outside the box starts no drag, so moves are ignored until the next
				// press.
				isMove = false;
			}
		}

		// 触屏事件移动时处理
		if (event.getAction() == MotionEvent.ACTION_MOVE && isMove)
		{
			moveX = x;
			moveY = y;
			// The delta is measured from the previous event, not from the press, because
			// downX/downY are reset after each handled move.
			moveW = moveX - downX;
			moveH = moveY - downY;

			// 框选区域
			if (stateOfMove == MoveState.Center)
			{
				// Dragging the interior shifts both corners and keeps the size.
				startX += moveW;
				startY += moveH;
				endX += moveW;
				endY += moveH;
			}// 左上角
			else if (stateOfMove == MoveState.LeftTop)
			{
				// Each corner handle moves only the two edges that meet at that corner.
				startX += moveW;
				startY += moveH;
			}// 右下角
			else if (stateOfMove == MoveState.RightBottom)
			{
				endX += moveW;
				endY += moveH;
			}// 右上角
			else if (stateOfMove == MoveState.RightTop)
			{
				endX += moveW;
				startY += moveH;
			}// 左下角
			else if (stateOfMove == MoveState.LeftBottom)
			{
				startX += moveW;
				endY += moveH;
			}

			if (isMove)
			{
				// 宽度高度重新计算
				width = endX - startX;
				height = endY - startY;

				// An edge that left the image is pulled back and the overshoot is taken off the
				// size; with drawX 0, startX -30 and width 100, width becomes 70, below 80, so the
				// box is set to span 0..80.
				if (startX < drawX)
				{
					width += startX - drawX;
					startX = drawX;
					if (width < 2 * theSizeOfDragRect)
					{
						endX = drawX + 2 * theSizeOfDragRect;
						width = 2 * theSizeOfDragRect;
					}
				}

				// Same for the right edge, but the box is pushed left to keep the 80-pixel minimum
				// against the image's right border.
				if (endX > drawX + drawW)
				{
					width += (drawX + drawW) - endX;
					endX = drawX + drawW;
					if (width < 2 * theSizeOfDragRect)
					{
						startX = drawX + drawW - 2 * theSizeOfDragRect;
						width = 2 * theSizeOfDragRect;
					}
				}
				// Top and bottom edges are clamped the same way.
				if (startY < drawY)
				{
					height += startY - drawY;
					startY = drawY;
					if (height < 2 * theSizeOfDragRect)
					{
						endY = drawY + 2 * theSizeOfDragRect;
						height = 2 * theSizeOfDragRect;
					}
				}
				Log.v("Track", "endY:" + endY + "drawY" + drawY + "drawH" + drawH);
				if (endY > drawY + drawH)
				{
					height += (drawY + drawH) - endY;
					endY = drawY + drawH;
					if (height < 2 * theSizeOfDragRect)
					{
						startY = drawY + drawH - 2 * theSizeOfDragRect;
						height = 2 * theSizeOfDragRect;
					}
				}
				// Minimum-size guard for a box that shrinks away from the borders: the sign of the
				// delta picks which edge is held 80 pixels from the other.
				if (width < 2 * theSizeOfDragRect)
				{
					if (moveW < 0)
						endX = startX + 2 * theSizeOfDragRect;
					else
						startX = endX - 2 * theSizeOfDragRect;

				}
				if (height < 2 * theSizeOfDragRect)
				{
					if (moveH < 0)
						endY = startY + 2 * theSizeOfDragRect;
					else
						startY = endY - 2 * theSizeOfDragRect;
				}

				// The current point becomes the reference for the next delta.
				downX = x;
				downY = y;
			}

		}

		// 触屏事件结束时处理
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Lifting ends the drag; width and height are refreshed from the final corners.
			isMove = false;

			width = endX - startX;
			height = endY - startY;
		}
		// Returning true consumes every touch event, so the view keeps getting the rest of a
		// gesture after ACTION_DOWN.
		return true;
	}

	/**
	 * Key presses and repeated keys are reported as handled; key releases are not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return true;
	}

	/**
	 * Redraws about ten times a second; postInvalidate may be called off the UI thread, and
	 * restoring the interrupt flag after an interrupted sleep lets the loop condition end it.
	 */
	@Override
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}

	/**
	 * Draws the whole bitmap scaled into the w by h rectangle at x,y; bx and by shift the source
	 * rectangle, and onDraw passes 0,0. A recycled bitmap is skipped.
	 */
	public static void drawImage(Canvas canvas, Bitmap blt, int x, int y, int w, int h, int bx,
			int by)
	{
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形

		src.left = bx;
		src.top = by;
		src.right = blt.getWidth() + bx;
		src.bottom = blt.getHeight() + by;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;// 这里有缩放
		dst.bottom = y + h;// 设置大小

		if (blt == null || blt.isRecycled())
			return;
		canvas.drawBitmap(blt, src, dst, null);
	}

	/**
	 * Draws the bitmap unscaled with its top-left at x,y.
	 */
	public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y)
	{
		canvas.drawBitmap(bitmap, x, y, null);
	}

	/**
	 * Dims the image rectangle (the screen parameters) outside the box with four bands, then draws
	 * the handles; the corners are swapped first so that an inverted box gives the same bands.
	 */
	public static void drawMask(Canvas canvas, Bitmap bitmap, Paint mPaintOfMask,
			Paint mPaintOfDragRect, float startX, float startY, float endX, float endY,
			float screenX, float screenY, float screenW, float screenH)
	{
		if (startX > endX)
		{
			float temp = startX;
			startX = endX;
			endX = temp;
		}
		if (startY > endY)
		{
			float temp = startY;
			startY = endY;
			endY = temp;
		}

		float widthTemp = endX - startX;
		float heightTemp = endY - startY;

		// 绘制遮罩
		canvas.drawRect(screenX, screenY, screenX + screenW, startY, mPaintOfMask);
		canvas.drawRect(screenX, endY, screenX + screenW, screenY + screenH, mPaintOfMask);
		// endX - widthTemp equals startX, and endY - heightTemp equals startY, so the left and
		// right bands cover only the rows between the top and bottom bands.
		canvas.drawRect(screenX, startY, endX - widthTemp, endY, mPaintOfMask);
		canvas.drawRect(endX, endY - heightTemp, screenX + screenW, endY, mPaintOfMask);

		// 绘制拖拽框
		canvas.drawRect(startX, startY, startX + theSizeOfDragRect, startY
				+ theSizeOfDragRect, mPaintOfDragRect);
		// Each handle is a theSizeOfDragRect square inside one corner of the box, the same areas
		// onTouchEvent hit-tests.
		canvas.drawRect(endX - theSizeOfDragRect, startY, endX, startY + theSizeOfDragRect,
				mPaintOfDragRect);
		canvas.drawRect(startX, endY - theSizeOfDragRect, startX + theSizeOfDragRect, endY,
				mPaintOfDragRect);
		canvas.drawRect(endX - theSizeOfDragRect, endY - theSizeOfDragRect, endX, endY,
				mPaintOfDragRect);
	}

	/**
	 * Returns 0 before StartImageView has run, 1 when the image is fitted to the height and 2 when
	 * it is fitted to the width.
	 */
	public int getZoomState()
	{
		int type = 0;
		switch (stateOfZoom)
		{
			case NoneZoom:
				type = 0;
				break;
			case HorizontalZoom:
				type = 1;
				break;
			case VerticalZoom:
				type = 2;
				break;
		}
		return type;
	}
}
