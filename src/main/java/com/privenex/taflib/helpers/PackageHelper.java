package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Reads installed packages' titles and icons, and where this app is installed.
 */
public class PackageHelper {
	public static String TAG = PackageHelper.class.getSimpleName();

	public static PackageHelper getInstance() {
		return Loader.INSTANCE;
	}

	private PackageHelper() {
	}

	/**
	 * The app's label; the package name itself if the package is not installed.
	 */
	public String getAppTitle(String packageName) {
		PackageManager pm = Gtaf.getContext().getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.log(TAG, "getAppTitle", e.getMessage());
			return packageName;
		}
	}

	/**
	 * The app's icon; the system's default app icon if the package is not installed.
	 */
	public Drawable getAppIcon(String packageName) {
		PackageManager pm = Gtaf.getContext().getPackageManager();
		try {
			return pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.log(TAG, "getAppIcon", e.getMessage());
			return pm.getDefaultActivityIcon();
		}
	}

	/**
	 * True when this app is installed on external storage (an SD card).
	 */
	public boolean isAppInstalledOnExternalStorage() {
		Context context = Gtaf.getContext();
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	private static class Loader {
		private static final PackageHelper INSTANCE = new PackageHelper();
	}
}
