/*
 * Lays out a settings group from a ListAdapter by adding one child view per item. setAdapter
 * stores the adapter and at once builds every item. Each item gets a Theme background chosen by
 * its position (single, top, middle or bottom) and the stored click and touch listeners. The
 * listeners are read only during that build, so they must be set before setAdapter to reach the
 * items.
 */
package com.vellefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.vellefen.R;
import com.vellefen.theme.Theme;

public class SettingLinearLayoutView extends LinearLayout
{
	private Context				context;
	private ListAdapter			adapter;
	/**
	 * Shared by every item view and read when bindLinearLayout runs.
	 */
	private OnClickListener		onClickListener	= null;
	private OnTouchListener		onTouchListener	= null;

	public SettingLinearLayoutView(Context context)
	{
		super(context);
		this.context = context;
	}

	public SettingLinearLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Needs a non-null adapter; otherwise getCount throws a NullPointerException.
	 */
	public void bindLinearLayout()
	{
		int count = adapter.getCount();
		Theme theme = new Theme(context);
		
		for (int i = 0; i < count; i++)
		{
			
			// Passing no convertView or parent means every item view is created fresh.
			View v = adapter.getView(i, null, null);

			if (count == 1)
			{
				//只有一个元素时
				v.setBackgroundDrawable(theme
						.getDrawableFromIdentifier(R.drawable.system_setup_bg_single));
				v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
			}
			else
			{
				if (i == 0)
				{
					//第一个元素
					v.setBackgroundDrawable(theme
							.getDrawableFromIdentifier(R.drawable.system_setup_bg_top));
					// Only the first item of a multi-item group fills the parent's width; the
					// others wrap their content.
					v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				else
				{
					if (i == count - 1)
					{
						//最后一个元素
						v.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.system_setup_bg_down));
						v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
					}
					else
					{
						//中间元素
						v.setBackgroundDrawable(theme
								.getDrawableFromIdentifier(R.drawable.system_setup_bg_mid));
						v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
					}
				}
			}

			// 添加本身
			v.setOnTouchListener(onTouchListener);
			v.setOnClickListener(onClickListener);
			// Each item's id is its position, so a shared click listener can tell items apart with
			// getId().
			v.setId(i);

			addView(v, i);
		}
		Log.v("countTAG", "" + count);
	}

	public ListAdapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(ListAdapter adpater)
	{
		this.adapter = adpater;
		bindLinearLayout();
	}

	public OnClickListener getOnclickListner()
	{
		return onClickListener;
	}

	public void setOnclickLinstener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}
	
	public OnTouchListener getOnTouchListener()
	{
		return onTouchListener;
	}

	/**
	 * Stores the listener for the item views instead of attaching it to the layout itself.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener)
	{
		this.onTouchListener = onTouchListener;
	}
}
