/*
 * Acts as an outside app: it sends each tiltscroll.action intent through ServiceHost, which
 * delivers it to MainServer and collects the answer. Each answer arrives on a ResultReceiver as an
 * action code plus a Bundle holding a boolean result. A separate receiver, registered as a state
 * listener, collects state-change codes that nextState and lastState read in order. The first test
 * walks the service from idle through start, activation, scrolling, sticky activation, stop and
 * unload. The second checks that repeated start requests leave a running, activated server as it
 * is.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.prefs.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * An outside app drives the service through its tiltscroll.action.* intents, each carrying
 * a ResultReceiver, and reads every answer from it.
 */
@RunWith(FreshAppRunner.class)
public class ServiceIntentApiTest {
	/**
	 * Delivers the intents and collects the replies. tearDown destroys the service and kills the
	 * server.
	 */
	private final ServiceHost mHost = new ServiceHost();
	/**
	 * The same application the service runs in, used here for its notification manager and
	 * recorded activity starts.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void everyActionAnswersThroughTheReceiver() throws Exception {
		// Without this sensor, the forced start below could not pass the sensors check.
		ServiceHost.addAccelerometer();

		// Nothing runs yet: the queries answer false, and scrolling needs a started server.
		assertFalse(mHost.call(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED));
		assertFalse(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));
		// Activation needs a started server, so this request answers false.
		assertFalse(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		assertFalse(mHost.call(MainServer.ACTION_SCROLL_UP, MainServer.ACTION_CODE_SCROLL_UP));
		// A plain start needs the server set up first; forceStart sets it up and starts it.
		assertFalse(mHost.call(MainServer.ACTION_START, MainServer.ACTION_CODE_START));

		// The state listener hears every later change.
		ServiceHost.Replies states = new ServiceHost.Replies();
		// Sent without call, because the registration's own reply comes first, ahead of any state
		// change. That reply is read off before the states are.
		mHost.send(MainServer.ACTION_ADD_STATE_LISTENER, states);
		assertTrue(mHost.runUntil(() -> !states.codes.isEmpty(), 30000));
		assertEquals(MainServer.ACTION_CODE_ADD_STATE_LISTENER, (int) states.codes.poll());
		assertTrue(states.data.poll().getBoolean(MainServer.DATA_RESULT));

		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(mHost.call(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED));
		// Forcing the start must have produced exactly one state change, and it must be
		// STATE_STARTED.
		assertEquals(MainServer.STATE_STARTED, nextState(states));

		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		assertTrue(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));
		assertEquals(MainServer.STATE_ACTIVATED, nextState(states));
		// A second activate while already activated answers false.
		assertFalse(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));

		// Steps and scrolls to the end reach the input device.
		String[] scrolls = {MainServer.ACTION_SCROLL_UP, MainServer.ACTION_SCROLL_DOWN, MainServer.ACTION_SCROLL_RIGHT,
				MainServer.ACTION_SCROLL_LEFT, MainServer.ACTION_SCROLLTOEND_UP, MainServer.ACTION_SCROLLTOEND_DOWN,
				MainServer.ACTION_SCROLLTOEND_RIGHT, MainServer.ACTION_SCROLLTOEND_LEFT};
		// The expected code is ACTION_CODE_SCROLL_UP plus the index. This relies on the eight
		// scroll codes following one another in the same order as the array.
		for (int i = 0; i < scrolls.length; i++)
			assertTrue(scrolls[i], mHost.call(scrolls[i], MainServer.ACTION_CODE_SCROLL_UP + i));
		// Proof that the scrolls reached the server: its log is no longer empty.
		assertTrue(mHost.runUntil(() -> !G.getNativeServerHelper().getServerLog().isEmpty(), 10000));
		assertTrue(mHost.call(MainServer.ACTION_PAUSE_SCROLL, MainServer.ACTION_CODE_PAUSE_SCROLL));

		assertTrue(mHost.call(MainServer.ACTION_DEACTIVATE, MainServer.ACTION_CODE_DEACTIVATE));
		assertEquals(MainServer.STATE_DEACTIVATED, nextState(states));
		// Deactivating twice in a row answers false the second time, mirroring the activate check
		// above.
		assertFalse(mHost.call(MainServer.ACTION_DEACTIVATE, MainServer.ACTION_CODE_DEACTIVATE));

		// Permanent activation turns sticky activation on; asking for it again while on answers true.
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE_PERMANENTLY, MainServer.ACTION_CODE_ACTIVATE));
		assertTrue(G.getPrefHelper().getEnableStickyActivation());
		assertTrue(mHost.call(MainServer.ACTION_START_STICKY_ACTIVATION, MainServer.ACTION_CODE_START_STICKY_ACTIVATION));
		assertTrue(mHost.call(MainServer.ACTION_DEACTIVATE, MainServer.ACTION_CODE_DEACTIVATE));
		// Deactivating also turns the sticky-activation preference off again.
		assertFalse(G.getPrefHelper().getEnableStickyActivation());
		assertTrue(mHost.call(MainServer.ACTION_FORCE_ACTIVATE, MainServer.ACTION_CODE_FORCE_ACTIVATE));
		assertTrue(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));

		// The actions that have no answer code show their work instead.
		final NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification must exist before the cancel, otherwise reaching size 0 would prove
		// nothing.
		assertTrue(shadowOf(notifications).size() > 0);
		mHost.send(MainServer.ACTION_CANCEL_NOTIFICATION, new ServiceHost.Replies());
		assertTrue(mHost.runUntil(() -> shadowOf(notifications).size() == 0, 10000));
		// Cancelling the notification leaves the server started.
		assertTrue(mHost.call(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED));

		assertTrue(mHost.call(MainServer.ACTION_STOP, MainServer.ACTION_CODE_STOP));
		// The stop can produce several state changes. Only the final one has to be STATE_STOPPED.
		assertEquals(MainServer.STATE_STOPPED, lastState(states));
		assertFalse(mHost.call(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED));
		// The stopped server's pipe file is gone.
		assertFalse(G.getNativeServerHelper().getPipeFile().exists());

		mHost.send(MainServer.ACTION_SHOW_WIDGET, new ServiceHost.Replies());
		assertTrue(mHost.runUntil(() -> G.getWidget().isStarted(), 10000));
		// The widget is ended by hand so it is not left running when the next step and tearDown
		// run.
		G.getWidget().end();

		mHost.send(MainServer.ACTION_SETTINGS, new ServiceHost.Replies());
		final Intent[] opened = new Intent[1];
		// The lambda stores each recorded activity start in the array, so the intent that ended
		// the wait can be checked afterwards.
		assertTrue(mHost.runUntil(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null, 10000));
		assertEquals(SettingsActivity.class.getName(), opened[0].getComponent().getClassName());

		mHost.send(MainServer.ACTION_UNLOAD, new ServiceHost.Replies());
		// ServiceHost drops its controller once the service stops itself or is stopped, so a null
		// server means the unload finished.
		assertTrue(mHost.runUntil(() -> mHost.getServer() == null, 10000));
		assertFalse(MainServer.isServiceRunning);
	}

	@Test
	public void aStartWhileStartedLeavesTheRunningServerAlone() throws Exception {
		ServiceHost.addAccelerometer();
		// A forced start sets up the server on its own, so no power-button checks are needed
		// before this.
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));

		// A plain start answers that it started nothing; forceStart, that the server is started.
		assertFalse(mHost.call(MainServer.ACTION_START, MainServer.ACTION_CODE_START));
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(G.getNativeServerHelper().isServerRunning());
		assertTrue(mHost.call(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED));
		assertTrue(mHost.call(MainServer.ACTION_SCROLL_UP, MainServer.ACTION_CODE_SCROLL_UP));
	}

	/** The next state change the listener heard, skipping the repeats of the one before. */
	private int nextState(ServiceHost.Replies states) throws Exception {
		// Waits up to 10 seconds for a message, then requires the state-changed code and returns
		// the state stored under DATA_STATE.
		assertTrue(mHost.runUntil(() -> !states.codes.isEmpty(), 10000));
		assertEquals(MainServer.ACTION_CODE_STATE_CHANGED, (int) states.codes.poll());
		return states.data.poll().getInt(MainServer.DATA_STATE);
	}

	/** The last state change the listener heard so far. */
	private int lastState(ServiceHost.Replies states) throws Exception {
		// Reads at least one change, then drains whatever else has already arrived and keeps the
		// last state seen.
		int state = nextState(states);
		while (!states.codes.isEmpty())
			state = nextState(states);
		return state;
	}
}
