package com.privenex.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Store pages and links for this app's package. Pages open in the store app through market://
 * intents, or in a browser when no store app is installed.
 */
public class MarketHelper {
	public static String TAG = MarketHelper.class.getSimpleName();

	/**
	 * Publisher name that the vendor page searches for.
	 */
	public static String VENDOR_NAME = "Privenex";

	private static String STORE_WEB_URL = "https://play.google.com/store/";

	public static MarketHelper getInstance() {
		return Loader.INSTANCE;
	}

	private MarketHelper() {
	}

	public void showProductPage() {
		String query = "details?id=" + Gtaf.getContext().getPackageName();
		openStore("market://" + query, STORE_WEB_URL + "apps/" + query);
	}

	public void showVendorPage() {
		String query = "search?q=pub:" + Uri.encode(VENDOR_NAME);
		openStore("market://" + query, STORE_WEB_URL + query);
	}

	/**
	 * Web link to this app's store page, for sharing.
	 */
	public String getProductLink() {
		return STORE_WEB_URL + "apps/details?id=" + Gtaf.getContext().getPackageName();
	}

	private void openStore(String marketUri, String webUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Gtaf.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Gtaf.getIntentHelper().openURL(webUrl);
		}
	}

	private static class Loader {
		private static final MarketHelper INSTANCE = new MarketHelper();
	}
}
