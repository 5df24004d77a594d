package com.privenex.taflib.helpers;

import android.content.Intent;
import android.provider.Settings;

/**
 * Sends the user to the system's accessibility settings, where only the user may switch an
 * accessibility service on or off.
 */
public class AccessibilityHelper {
	public static String TAG = AccessibilityHelper.class.getSimpleName();

	public static AccessibilityHelper getInstance() {
		return Loader.INSTANCE;
	}

	private AccessibilityHelper() {
	}

	/**
	 * Opens the accessibility settings so the user can enable the app's service.
	 */
	public void openAccessibilitySettingsForEnable() {
		openAccessibilitySettings();
	}

	/**
	 * Opens the accessibility settings so the user can disable the app's service.
	 */
	public void openAccessibilitySettingsForDisable() {
		openAccessibilitySettings();
	}

	private void openAccessibilitySettings() {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Gtaf.getContext().startActivity(intent);
	}

	private static class Loader {
		private static final AccessibilityHelper INSTANCE = new AccessibilityHelper();
	}
}
