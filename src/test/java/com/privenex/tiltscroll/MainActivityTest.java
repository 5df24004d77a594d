package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 1: opening the app shows its sections; KEY_CURRENT_TAB picks one. */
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
		assertEquals(false, about.findViewById(R.id.cvsbStartServer).isShown());
	}
}
