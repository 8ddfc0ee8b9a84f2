/*
 * Shows long-duration toast messages centred on the screen, using the context given at
 * construction; each call builds and shows a new Toast.
 */
package com.vellefen.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomizeToast
{

	private Context	context;

	public CustomizeToast(Context context)
	{
		this.context = context;
	}

	public void centerInScreenToast(String content)
	{
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
