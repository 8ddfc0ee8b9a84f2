package com.vellefen.theme;

import android.graphics.Bitmap;

/**
 * One entry of the theme list: the default theme or a skin of the theme store.
 * themeFileSize is in KB.
 */
public class ThemeEntity {
	private String themeName;
	private String fileName;
	private String packageName;
	private String version;
	private double themeFileSize;
	private Bitmap thumb;
	private boolean downloaded;
	private boolean installed;

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public double getThemeFileSize() {
		return themeFileSize;
	}

	public void setThemeFileSize(double themeFileSize) {
		this.themeFileSize = themeFileSize;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
