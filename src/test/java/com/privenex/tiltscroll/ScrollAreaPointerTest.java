package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.ui.windows.AreaPointerOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The scroll point is picked on the pointer overlay that Settings > Scroll opens. */
@RunWith(FreshAppRunner.class)
public class ScrollAreaPointerTest {
	private final ServiceHost mHost = new ServiceHost();

	@Test
	public void settingsPickTheScrollPoint() throws Exception {
		PreferenceFragment scroll = ServiceHost.openSettings(1);
		SettingsTest.clickPreference(scroll, PrefHelper.KEY_PREF_SCROLLABLE_AREA);

		// The pointer's cross starts on the stored point (by default the middle of the 320x470
		// screen); the user drags it by the cross and taps beside it.
		final AreaPointerOverlay overlay = G.getAreaPointerOverlay();
		assertTrue(mHost.runUntil(() -> overlay.isAttachedToWindow() && overlay.getWidth() > 0, 5000));
		assertEquals(160, overlay.getAreaPointer().x);
		assertEquals(235, overlay.getAreaPointer().y);
		ServiceHost.drag(overlay, 160, 235, 100, 150);
		mHost.deliver();
		ServiceHost.tapAt(overlay, 300, 20);

		assertTrue(mHost.runUntil(() -> !overlay.isAttachedToWindow(), 5000));
		assertEquals(100, G.getPrefHelper().getScrollAreaX());
		assertEquals(150, G.getPrefHelper().getScrollAreaY());
		assertEquals(100, G.getTargetAppsManager().getCurrentTargetApp().getScrollAreaX());
		assertEquals(150, G.getTargetAppsManager().getCurrentTargetApp().getScrollAreaY());
		assertEquals("Centred at 100x150", scroll.findPreference(PrefHelper.KEY_PREF_SCROLLABLE_AREA).getSummary());
	}
}
