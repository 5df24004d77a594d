/*
 * Checks MainActivity's sections under Robolectric. The first test builds Home with no extras and
 * expects the startup fragment and the start button to show. It then builds a second activity with
 * KEY_CURRENT_TAB set to About, where that button is hidden. The second test clicks each menu item
 * in turn and finds its section by tag. Each section must be visible, with one tab view per pager
 * page, while every other section is absent or hidden.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Opening the app shows its sections; KEY_CURRENT_TAB picks one; the menu switches them. */
@RunWith(FreshAppRunner.class)
public class MainActivityTest {

	@Test
	public void opensHomeAndTheTabNamedByTheIntent() {
		ServiceHost.addAccelerometer();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		Fragment shown = home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAG_STARTUP);
		assertNotNull(shown);
		assertTrue(shown.isVisible());
		assertTrue(home.findViewById(R.id.cvsbStartServer).isShown());

		Intent intent = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_ABOUT);
		MainActivity about = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
		assertTrue(about.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAG_ABOUT).isVisible());
		// About's section does not contain the start button, so it is not shown.
		assertEquals(false, about.findViewById(R.id.cvsbStartServer).isShown());
	}

	@Test
	public void menuShowsEachSectionWithItsTabs() {
		ServiceHost.addAccelerometer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// items and tags are parallel arrays, so entry i pairs a menu item with its section's tag.
		// Home comes last, so the loop ends back on the startup section.
		int[] items = {R.id.action_apps, R.id.action_train, R.id.action_help, R.id.action_pro,
				R.id.action_share, R.id.action_about, R.id.action_home};
		String[] tags = {MainActivity.TAB_TAG_APPS, MainActivity.TAB_TAG_TRAIN, MainActivity.TAB_TAG_HELP,
				MainActivity.TAB_TAG_PRO, MainActivity.TAB_TAG_SHARE, MainActivity.TAB_TAG_ABOUT,
				MainActivity.TAB_TAG_STARTUP};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			// Idle so the fragment switch the click starts has run before the tag lookup.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment section = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], section.isVisible());
			ViewPager pager = (ViewPager) section.getView().findViewById(R.id.pager);
			// The first child of the tabs view is the strip holding one view per tab.
			ViewGroup strip = (ViewGroup) ((ViewGroup) section.getView().findViewById(R.id.tabs)).getChildAt(0);
			// For example, a pager with three pages needs three tab views, and the tag names the
			// failing section in the message.
			assertEquals(tags[i], pager.getAdapter().getCount(), strip.getChildCount());
			assertTrue(tags[i], pager.getChildCount() > 0);
			for (String other : tags) {
				Fragment f = activity.getSupportFragmentManager().findFragmentByTag(other);
				// A null fragment is a section that has not been opened yet, which counts as not
				// shown.
				assertTrue(other, other.equals(tags[i]) || f == null || !f.isVisible());
			}
		}
		assertTrue(activity.findViewById(R.id.cvsbStartServer).isShown());
	}
}
