package com.privenex.taflib.helpers;

import android.content.Intent;
import android.net.Uri;

/**
 * Starts common intents from the application context.
 */
public class IntentHelper {
	public static String TAG = IntentHelper.class.getSimpleName();

	public static IntentHelper getInstance() {
		return Loader.INSTANCE;
	}

	private IntentHelper() {
	}

	/**
	 * Opens the URL in a browser. A URL without a scheme, e.g. "www.example.org/page", gets
	 * "http://" in front.
	 */
	public void openURL(String url) {
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Gtaf.getContext().startActivity(intent);
	}

	private static class Loader {
		private static final IntentHelper INSTANCE = new IntentHelper();
	}
}
