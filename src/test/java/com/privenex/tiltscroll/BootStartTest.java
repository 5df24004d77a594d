/*
 * Sends BOOT_COMPLETED twice. With autostart off, the service must come up but report the server
 * as not started. After a shutdown and with autostart on, a second boot must start the server and
 * leave a pipe file behind.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** At boot ServerStarterReceiver loads the service, which starts the server when the pref says so. */
@RunWith(FreshAppRunner.class)
public class BootStartTest {
	private final ServiceHost mHost = new ServiceHost();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void bootLoadsTheServiceAndStartsTheServerWhenAsked() throws Exception {
		ServiceHost.addAccelerometer();
		// Initialises G with the application before its pref helper is used.
		G.init(mApp);

		G.getPrefHelper().setAutostartServerOnBoot(false);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(mHost.runUntil(() -> mHost.getServer() != null, 10000));
		// Asks the running server directly whether it has started; it must say no.
		assertFalse(mHost.call(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED));

		// The next boot, with start at boot on.
		mHost.shutdown();
		G.getPrefHelper().setAutostartServerOnBoot(true);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The server start gets a longer wait (30 s) than the service coming up (10 s).
		assertTrue(mHost.runUntil(() -> MainServer.isStartedAction(), 30000));
		assertNotNull(mHost.getServer());
		assertTrue(G.getNativeServerHelper().getPipeFile().exists());
	}
}
