package com.privenex.scrolllib.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.taflib.helpers.Gtaf;

/**
 * Reports the app in the foreground: each window-state change hands its package to the
 * RunningAppsManager, whose listeners switch the per-app profile.
 */
public class MainAccessibilityService extends AccessibilityService {
	public static String TAG = MainAccessibilityService.class.getSimpleName();

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				&& event.getPackageName() != null) {
			Gtaf.getRunningAppsManager().updateCurrentRunningApp(event.getPackageName().toString());
		}
	}

	@Override
	public void onInterrupt() {
	}

}
