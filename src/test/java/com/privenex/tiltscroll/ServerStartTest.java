/*
 * Taps Home's power button once to start the server and once to stop it. Each tap is followed by a
 * wait on both the server manager's state and the button's state.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertTrue;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.components.StartButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Home's power button runs the six checks, starts the server, and stops it again. */
@RunWith(FreshAppRunner.class)
public class ServerStartTest {
	private final ServiceHost mHost = new ServiceHost();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void powerButtonStartsAndStopsTheServer() throws Exception {
		// Added before the activity is built, so the sensors check finds an accelerometer and the
		// start can succeed.
		ServiceHost.addAccelerometer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final StartButtonView button = (StartButtonView) activity.findViewById(R.id.cvsbStartServer);

		ServiceHost.tap(button);
		// The button reaches STATE_ON only after all the checks pass, hence the 60-second bound.
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStarted() && button.getState() == StartButtonView.STATE_ON, 60000));
		assertTrue(G.getNativeServerHelper().isServerRunning());

		ServiceHost.tap(button);
		// Stopping is awaited until the manager reports stopped and the button is off.
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isStarted() && button.isOff(), 30000));
	}
}
