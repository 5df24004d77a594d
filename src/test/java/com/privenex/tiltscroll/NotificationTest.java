/*
 * Starts the server through the host with the force-start action, then reads the notification
 * posted under id 1 and checks its foreground-service flag. Each tap inflates that notification's
 * current RemoteViews and clicks one button. The test then waits for the server's state to follow.
 * The steps run in order: activation on and off, widget, settings, and unload last. Unload goes
 * last because it takes the notification away, and tap() needs it.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.prefs.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The started server's ongoing notification; its buttons toggle activation, show the
 * widget, open the settings and unload the service.
 */
@RunWith(FreshAppRunner.class)
public class NotificationTest {
	private final ServiceHost mHost = new ServiceHost();
	/**
	 * JUnit builds a new instance for each test, so this is the running test's application.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final NotificationManager mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void tearDown() {
		// Runs after each test, even a failed one, so the host is shut down every time.
		mHost.shutdown();
	}

	@Test
	public void notificationButtonsDriveTheServer() throws Exception {
		ServiceHost.addAccelerometer();
		// The test goes on only if the host reports that the force-start call succeeded.
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		Notification notification = shadowOf(mNotifications).getNotification(1);
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

		tap(R.id.ivToggleActivation);
		// The first toggle turns sticky activation on, and the second turns activation off while
		// the server stays started.
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStickilyActivated(), 10000));
		tap(R.id.ivToggleActivation);
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 10000));
		assertTrue(G.getServerManager().isStarted());

		tap(R.id.ivWidget);
		assertTrue(mHost.runUntil(() -> G.getWidget().isStarted(), 10000));
		// Closed straight away so the widget is not left open for the later steps.
		G.getWidget().end();

		tap(R.id.ivSettings);
		// One-element array because the lambda cannot assign a local; it keeps the intent the wait
		// found.
		final Intent[] opened = new Intent[1];
		assertTrue(mHost.runUntil(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null, 10000));
		assertEquals(SettingsActivity.class.getName(), opened[0].getComponent().getClassName());

		tap(R.id.ivUnload);
		assertTrue(mHost.runUntil(() -> mHost.getServer() == null, 10000));
		assertFalse(G.getServerManager().isStarted());
		// Unloading also removes the pipe file, and no notification is left.
		assertFalse(G.getNativeServerHelper().getPipeFile().exists());
		assertEquals(0, shadowOf(mNotifications).size());
	}

	/** The user's tap on a button of the notification shown now, as the system's shade delivers it. */
	private void tap(int id) {
		// Fetched afresh on each tap, since the server may post it again with new views as its
		// state changes.
		Notification notification = shadowOf(mNotifications).getNotification(1);
		// apply inflates the RemoteViews into real views; the FrameLayout only serves as their
		// parent.
		View view = notification.contentView.apply(mApp, new FrameLayout(mApp));
		// performClick returns true only when a click listener ran, so this also proves the button
		// is wired.
		assertTrue(view.findViewById(id).performClick());
	}
}
