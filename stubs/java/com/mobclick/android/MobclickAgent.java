// Stands in for the analytics SDK's MobclickAgent: nothing is collected or sent.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void setReportPolicy(int policy) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
