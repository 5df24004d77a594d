package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.view.WindowManager;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.ui.windows.ActivationHotspotOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The activation hotspot activates scrolling when tapped; settings edit where it sits. */
@RunWith(FreshAppRunner.class)
public class ActivationHotspotTest {
	private final ServiceHost mHost = new ServiceHost();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void editedHotspotActivatesWhenTapped() throws Exception {
		ServiceHost.addAccelerometer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ServiceHost.tap(activity.findViewById(R.id.cvsbStartServer));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStarted(), 60000));

		// Settings > Activation > hotspot on: the started server shows it, by default at (0, 0) 100x100.
		PreferenceFragment activation = ServiceHost.openSettings(2);
		SettingsTest.clickPreference(activation, PrefHelper.KEY_PREF_ENABLE_ACTIVATION_HOTSPOT);
		final ActivationHotspotOverlay overlay = G.getActivationHotspotOverlay();
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() == 100, 5000));

		// Portrait hotspot: the editor fills the screen with the selector where the hotspot was;
		// the user moves it, stretches its lower right corner, and taps beside it.
		SettingsTest.clickPreference(activation, PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_PROTRAIT);
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() > 100, 5000));
		ServiceHost.drag(overlay, 50, 50, 150, 250);
		mHost.deliver();
		ServiceHost.drag(overlay, 195, 295, 235, 335);
		mHost.deliver();
		ServiceHost.tapAt(overlay, 10, 10);
		prefChangesHandled();

		// Saved, and the running hotspot now sits there; a tap on it activates scrolling.
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() == 140 && overlay.getHeight() == 140, 5000));
		assertEquals(100, G.getPrefHelper().getActivationHotspotPortraitX());
		assertEquals(200, G.getPrefHelper().getActivationHotspotPortraitY());
		assertEquals(140, G.getPrefHelper().getActivationHotspotPortraitWidth());
		assertEquals(140, G.getPrefHelper().getActivationHotspotPortraitHeight());
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(100, window.x);
		assertEquals(200, window.y);
		ServiceHost.tap(overlay);
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 20000));

		// Turned to landscape, Settings > Activation > landscape hotspot edits the landscape one.
		RuntimeEnvironment.setQualifiers("+land");
		activation = ServiceHost.openSettings(2);
		SettingsTest.clickPreference(activation, PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_LANDSCAPE);
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() > 140, 5000));
		ServiceHost.drag(overlay, 50, 50, 250, 150);
		mHost.deliver();
		ServiceHost.tapAt(overlay, 10, 10);
		prefChangesHandled();
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() == 100 && overlay.getHeight() == 100, 5000));
		assertEquals(200, G.getPrefHelper().getActivationHotspotLandscapeX());
		assertEquals(100, G.getPrefHelper().getActivationHotspotLandscapeY());
		assertEquals(100, G.getPrefHelper().getActivationHotspotPortraitX());
		window = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(200, window.x);
		assertEquals(100, window.y);
	}

	/** Waits until the server has handled the pref changes sent so far (on G's handler thread). */
	private static void prefChangesHandled() throws InterruptedException {
		CountDownLatch handled = new CountDownLatch(1);
		G.getHandler().post(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
	}
}
