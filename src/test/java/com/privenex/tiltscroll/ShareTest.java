/*
 * Opens the share screen from the main activity's menu, taps each button and checks the intent it
 * starts. Link buttons are expected to start a view intent on their address. The share button
 * starts a chooser that wraps a plain-text send intent built from string resources.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Share's social links, the share chooser with the product link, rate and more apps. */
@RunWith(FreshAppRunner.class)
public class ShareTest {
	/**
	 * The product address the share message must carry, filled into the shareMessage string.
	 */
	private static final String PRODUCT = "https://play.google.com/store/apps/details?id=com.privenex.tiltscroll.free";

	@Test
	public void eachButtonStartsItsIntent() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		// Runs the posted work so the share screen's buttons exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("http://www.facebook.example/sample.page", viewedAfterTapping(activity, R.id.ibFacebook));
		assertEquals("http://plus.google.example/100000000000000000000", viewedAfterTapping(activity, R.id.ibGooglePlus));
		assertEquals("http://twitter.example/sampleuser", viewedAfterTapping(activity, R.id.ibTwitter));
		assertEquals("http://www.youtube.example/channel/SAMPLE_CHANNEL_ID", viewedAfterTapping(activity, R.id.ibYoutube));
		assertEquals("market://details?id=com.privenex.tiltscroll.free", viewedAfterTapping(activity, R.id.btnRateThisApp));
		assertEquals("market://search?q=pub:Privenex", viewedAfterTapping(activity, R.id.btnMoreApps));

		Intent chooser = startedAfterTapping(activity, R.id.btnShare);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.shareChooserTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The send intent travels inside the chooser as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.shareMessage, PRODUCT), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static String viewedAfterTapping(MainActivity activity, int id) {
		Intent intent = startedAfterTapping(activity, id);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/**
	 * Each call takes the next started intent off the queue, so taps and reads stay paired one to
	 * one.
	 */
	private static Intent startedAfterTapping(MainActivity activity, int id) {
		ServiceHost.tap(activity.findViewById(id));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
