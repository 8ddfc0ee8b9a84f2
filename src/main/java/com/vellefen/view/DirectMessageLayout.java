package com.vellefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Reports its size changes (a smaller height means the soft keyboard opened) and, while it holds
 * the focus itself, hands the BACK key to its key listener before the input method sees it; other
 * keys, and keys meant for a focused child, pass on unchanged.
 */
public class DirectMessageLayout extends RelativeLayout
{
	private OnResizeListener	onResizeListener	= null;
	private OnKeyListener		onKeyListener		= null;

	public interface OnResizeListener
	{
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public interface OnKeyListener
	{
		boolean KeyEvent(int keyCode, KeyEvent e);
	}

	public DirectMessageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l)
	{
		this.onResizeListener = l;
	}

	public void OnKeyListener(OnKeyListener l)
	{
		this.onKeyListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (onResizeListener != null)
		{
			onResizeListener.OnResize(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// 只处理返回键，其他按键照常传递
		if (onKeyListener != null && keyCode == KeyEvent.KEYCODE_BACK
				&& onKeyListener.KeyEvent(keyCode, event))
			return true;
		return super.onKeyPreIme(keyCode, event);
	}
}
