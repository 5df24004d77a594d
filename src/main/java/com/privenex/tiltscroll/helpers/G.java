package com.privenex.tiltscroll.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.crashlytics.android.Crashlytics;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.jni.JniProxy;
import com.privenex.tiltscroll.logic.server.ServerManager;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.pro.ProHelper;
import com.privenex.tiltscroll.pro.UpgradeHelper;
import com.privenex.tiltscroll.targetApps.TargetAppsDB;
import com.privenex.tiltscroll.targetApps.TargetAppsManager;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualPrefsHelper;
import com.privenex.tiltscroll.ui.components.WidgetOverlay;
import com.privenex.tiltscroll.ui.components.actionIconOverlay.ActionIconOverlay;
import com.privenex.tiltscroll.ui.windows.ActivationHotspotOverlay;
import com.privenex.tiltscroll.ui.windows.AreaPointerOverlay;

/**
 * Static entry point of the app. init(Context) must run before any helper whose singleton reads
 * getContext() when it is first created.
 */
public class G {
	private static String TAG = G.class.getSimpleName();

	private static volatile Context mContext;
	private static volatile Handler mHandler;
	private static HandlerThread mThread;

	private static volatile boolean mIsPro = false;

	/**
	 * Log of the last failed server start, one "message :state" line per check.
	 */
	public static String failedServerStartupLog = "";

	/**
	 * Only the first call does the work: it keeps the application context, initialises Gtaf and
	 * starts the background thread behind getHandler().
	 */
	public static synchronized void init(Context context) {
		if (mContext != null || context == null) {
			return;
		}
		mContext = context.getApplicationContext();
		Gtaf.init(mContext);

		mThread = new HandlerThread(TAG);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Background handler, used to deliver preference changes off the caller's thread.
	 */
	public static Handler getHandler() {
		return mHandler;
	}

///------------------ Helpers ----------------------------------------

	public static PrefHelper getPrefHelper() {
		return PrefHelper.getInstance();
	}

	public static ServerManager getServerManager() {
		return ServerManager.getInstance();
	}

	public static JniProxy getJniProxy() {
		return JniProxy.getInstance();
	}

	public static NativeServerHelper getNativeServerHelper() {
		return NativeServerHelper.getInstance();
	}

	public static TargetAppsManager getTargetAppsManager() {
		return TargetAppsManager.getInstance();
	}

	public static IndividualPrefsHelper getIndividualPrefsHelper() {
		return IndividualPrefsHelper.getInstance();
	}

	public static TargetAppsDB getTargetAppsDB() {
		return TargetAppsDB.getInstance();
	}

	public static DBHelper getDBHelper() {
		return DBHelper.getInstance();
	}

	public static WidgetOverlay getWidget() {
		return WidgetOverlay.getInstance();
	}

	public static AreaPointerOverlay getAreaPointerOverlay() {
		return AreaPointerOverlay.getInstance();
	}

	public static ActionIconOverlay getActionIconOverlay() {
		return ActionIconOverlay.getInstance();
	}

	public static ActivationHotspotOverlay getActivationHotspotOverlay() {
		return ActivationHotspotOverlay.getInstance();
	}

	public static UpgradeHelper getUpgradeHelper() {
		return UpgradeHelper.getInstance();
	}

	public static ProHelper getProHelper() {
		return ProHelper.getInstance();
	}

///------------------ Pro state ----------------------------------------

	public static boolean isPro() {
		return mIsPro;
	}

	/**
	 * Set by ProHelper.applyProState only.
	 */
	public static void setIsPro(boolean isPro) {
		mIsPro = isPro;
	}

///------------------ Crash reporting ----------------------------------------

	/**
	 * Adds the device and app version to the crash log, so the lines that follow can be told apart.
	 */
	public static void setCrashlyticsTarget() {
		Crashlytics.log("Target : " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT
				+ ", version " + Gtaf.getAppHelper().getVersionCode());
	}

	public static void notifyCrashlytics(String message) {
		setCrashlyticsTarget();
		Crashlytics.log(message);
	}
}
