/*
 * Opens the main screen directly on its Pro tab and checks the features table and what Buy leaves
 * behind. The table's first row holds the column headings, and the second row holds the per-app
 * settings feature with one icon per edition. After the Buy tap, the purchase outcome is read in
 * three places: the toast, the pro flags and the action bar title.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.tiltscroll.helpers.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Pro shows the features table; Buy meets the billing stand-in, which answers unpaid. */
@RunWith(FreshAppRunner.class)
public class ProTest {

	@Test
	public void showsTheFeaturesAndBuyTellsTheUserBillingIsUnavailable() {
		// The extra chooses the tab MainActivity shows first, so the test needs no tab tap to
		// reach the Pro page.
		Intent pro = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_PRO);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, pro).setup().visible().get();
		// getChildAt only returns rows the ListView has already laid out, so the pending
		// main-looper work is run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView features = (ListView) activity.findViewById(R.id.lvAppFeatures);
		View header = features.getChildAt(0);
		assertEquals(activity.getString(R.string.proFeaturesHeaderFeatures), text(header, R.id.tvFeatureDescription));
		assertEquals(activity.getString(R.string.proFeaturesHeaderPro), text(header, R.id.tvProFeatureValue));
		View perAppSettings = features.getChildAt(1);
		assertEquals(activity.getString(R.string.pro_featuresDesc_perAppSettings), text(perAppSettings, R.id.tvFeatureDescription));
		// Icons are compared by the resource id each drawable was made from. Here the free column
		// shows the negative icon and the pro column the positive one.
		assertEquals(R.drawable.ic_result_negative, iconOf(perAppSettings, R.id.ivFreeFeatureState));
		assertEquals(R.drawable.ic_result_positive, iconOf(perAppSettings, R.id.ivProFeatureState));

		ServiceHost.tap(activity.findViewById(R.id.btnBuy));
		// The toast is shown from work the click leaves on the main looper, so that work runs
		// before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.pro_buy_appstoreNeededMessage), ShadowToast.getTextOfLatestToast());
		assertFalse(G.isPro());
		assertFalse(G.getPrefHelper().getIsAppUpgraded());
		assertEquals(activity.getString(R.string.app_name_free), activity.getSupportActionBar().getTitle());
	}

	/**
	 * Looks the id up inside the given row, not the activity, because every row repeats the same
	 * view ids.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's drawable shadow remembers the resource id the drawable was created from, which
	 * is what lets two icons be compared as plain ints.
	 */
	private static int iconOf(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
