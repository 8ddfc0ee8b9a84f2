package com.vellefen.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default shadows of TabActivity, ActivityGroup, TabHost and TabSpec replace tab hosting with a detached
 * TabHost that never starts the tabs' activities. These shadows take their place and add nothing, so the real
 * Android classes host the tabs as a device does (tests use them with @Config(shadows = ...)).
 */
public final class RealTabHosting {

	private RealTabHosting() {
	}

	/** An activity hosted in a tab has the tab host as its parent, as the platform sets it. */
	@Implements(Activity.class)
	public static class HostedActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			return parent != null ? parent : super.getParent();
		}

		/** As on a device: a tab's activity that finishes asks its host to finish (Activity.finishFromChild). */
		@Implementation
		@Override
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(real);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends HostedActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** No SDK sandbox on this host. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
