package com.vellefen.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.vellefen.R;
import com.vellefen.theme.Theme;

public class MoreLinearLayoutView extends LinearLayout
{
	private ListAdapter			adapter;
	private OnClickListener		onClickListener	= null;
	private OnTouchListener		onTouchListener	= null;

	public MoreLinearLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Adds every adapter item in order with a top, middle, bottom or single background. Each
	 * row's id is its position, so one listener tells the rows apart.
	 */
	public void bindLinearLayout()
	{
		int count = adapter.getCount();
		Theme theme = new Theme(getContext());

		for (int i = 0; i < count; i++)
		{
			View v = adapter.getView(i, null, null);
			int bg;
			if (count == 1)
				bg = R.drawable.setup_bg_single;	//只有一个元素时
			else if (i == 0)
				bg = R.drawable.setup_bg_top;		//第一个元素
			else if (i == count - 1)
				bg = R.drawable.setup_bg_down;		//最后一个元素
			else
				bg = R.drawable.setup_bg_mid;		//中间元素
			v.setBackgroundDrawable(theme.getDrawableFromIdentifier(bg));
			v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			v.setOnTouchListener(onTouchListener);
			v.setOnClickListener(onClickListener);
			v.setId(i);

			addView(v, i);
		}
	}

	/**
	 * Binds at once, so set the listeners before calling this.
	 */
	public void setAdapter(ListAdapter adpater)
	{
		this.adapter = adpater;
		bindLinearLayout();
	}

	public void setOnclickLinstener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}

	/**
	 * Stores the listener for the rows only; the layout itself gets no touch listener.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener)
	{
		this.onTouchListener = onTouchListener;
	}
}
