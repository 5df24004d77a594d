package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Screen off and an incoming call deactivate scrolling; screen on brings sticky activation
 * back; a rotation keeps sticky activation and ends a plain one.
 */
@RunWith(FreshAppRunner.class)
public class SystemEventsTest {
	private final ServiceHost mHost = new ServiceHost();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void screenCallAndRotationDeactivateAndRestoreStickyActivation() throws Exception {
		ServiceHost.addAccelerometer();
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(mHost.call(MainServer.ACTION_START_STICKY_ACTIVATION, MainServer.ACTION_CODE_START_STICKY_ACTIVATION));
		assertTrue(G.getServerManager().isStickilyActivated());

		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 10000));
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStickilyActivated(), 10000));

		mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 10000));
		// Deactivated by the call, not by the screen: the screen coming on brings nothing back.
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		mHost.deliver();
		assertFalse(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));

		// Sticky activation outlives a rotation.
		assertTrue(mHost.call(MainServer.ACTION_START_STICKY_ACTIVATION, MainServer.ACTION_CODE_START_STICKY_ACTIVATION));
		rotate("+land");
		assertEquals(90, Gtaf.getDisplayHelper().getScreenOrientationAngle());
		assertTrue(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));
		assertTrue(G.getServerManager().isStickilyActivated());

		// A plain activation ends with it, as the deactivation-on-rotation pref says.
		assertTrue(mHost.call(MainServer.ACTION_DEACTIVATE, MainServer.ACTION_CODE_DEACTIVATE));
		G.getPrefHelper().setEnableDeactivationOnScreenRotation(true);
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		rotate("+port");
		assertFalse(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));
		assertTrue(G.getServerManager().isStarted());
	}

	/** The host turns the display and tells the running service of the new configuration. */
	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		mHost.getServer().onConfigurationChanged(mApp.getResources().getConfiguration());
		mHost.deliver();
	}
}
