package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * Application-wide helpers: resources, locale, package info and posting to the UI thread. The
 * context is read from Gtaf.getContext() on each call, so the instance may be created before
 * Gtaf.init.
 */
public class AppHelper {
	public static String TAG = AppHelper.class.getSimpleName();

	public static AppHelper getInstance() {
		return Loader.INSTANCE;
	}

	private AppHelper() {
	}

	private Context getContext() {
		return Gtaf.getContext();
	}

	/**
	 * False until Gtaf.init has given a context; then true only for a debuggable build.
	 */
	public boolean isDebug() {
		Context context = getContext();
		if (context == null)
			return false;
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public String getResString(int resId) {
		return getContext().getString(resId);
	}

	public String getResString(int resId, Object... formatArgs) {
		return getContext().getString(resId, formatArgs);
	}

	public String[] getResStringArray(int resId) {
		return getContext().getResources().getStringArray(resId);
	}

	public int getResColor(int resId) {
		return ContextCompat.getColor(getContext(), resId);
	}

	public ColorStateList getResColorStateList(int resId) {
		return ContextCompat.getColorStateList(getContext(), resId);
	}

	public float getResDimension(int resId) {
		return getContext().getResources().getDimension(resId);
	}

	public Drawable getResDrawable(int resId) {
		return ContextCompat.getDrawable(getContext(), resId);
	}

	/**
	 * Language code of the app's current configuration locale, e.g. "en".
	 */
	public String getLanguage() {
		return getContext().getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Makes the language code the default locale and the app's configuration locale, so strings
	 * loaded afterwards come in that language.
	 */
	public void setLocale(String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);

		Resources res = getContext().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * Returns 0 if the package info cannot be read.
	 */
	public int getVersionCode() {
		try {
			Context context = getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.log(TAG, "getVersionCode", e.getMessage());
			return 0;
		}
	}

	public boolean isPackageInstalled(String packageName) {
		try {
			getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Restarts the app's task after a language change: the task is cleared, the launcher activity
	 * is started anew and the given activity is started again on top of it, so every screen loads
	 * its strings again.
	 */
	public void restartClearActivityOutside(Activity activity) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Intent current = new Intent(activity.getIntent());

		activity.startActivities(new Intent[] { launch, current });
	}

	/**
	 * Posts to the main thread's queue, so runnables run in the order they were posted.
	 */
	public void postOnUi(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void postOnUi(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}

	private static class Loader {
		private static final AppHelper INSTANCE = new AppHelper();
	}
}
