package com.privenex.scrolllib.managers;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.privenex.scrolllib.services.MainAccessibilityService;
import com.privenex.taflib.helpers.Gtaf;

/**
 * Tells whether the library's services are switched on by the user.
 */
public class ServicesManager {
	public static String TAG = ServicesManager.class.getSimpleName();

	private ServicesManager() {
	}

	public static ServicesManager getInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		private static final ServicesManager INSTANCE = new ServicesManager();
	}

	/**
	 * True when MainAccessibilityService is in the system's list of enabled accessibility
	 * services. The list is read on each call, since the user changes it in the system settings.
	 */
	public boolean isMainAccessibilityServiceEnabled() {
		Context context = Gtaf.getContext();
		ComponentName service = new ComponentName(context, MainAccessibilityService.class);
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (enabled == null) {
			return false;
		}
		// The list reads "pkg/cls:pkg/cls", where cls may be short (".Name").
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(enabled);
		for (String entry : splitter) {
			if (service.equals(ComponentName.unflattenFromString(entry))) {
				return true;
			}
		}
		return false;
	}

}
