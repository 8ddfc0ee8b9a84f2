/*
 * Global static flags for thumbnail display, set directly or through SetThumbnail.
 */
package com.vellefen.setting;

public class ThumbnailConfig {
	public static boolean isThumbnailShow = false;
	public static boolean lastState = false;
	
	public static void SetThumbnail(boolean isThumbnail) {
		isThumbnailShow = isThumbnail;
	}
}
