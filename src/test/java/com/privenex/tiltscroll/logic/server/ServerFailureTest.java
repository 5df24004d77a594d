package com.privenex.tiltscroll.logic.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.tiltscroll.ServiceHost;
import com.privenex.tiltscroll.helpers.G;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.privenex.tiltscroll.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

/** What the server and its client answer when a start or an activation fails or comes late. */
@RunWith(FreshAppRunner.class)
public class ServerFailureTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ServiceHost mHost = new ServiceHost();
	private final Bundle mAnswers = new Bundle();
	private final AtomicInteger mCalls = new AtomicInteger();
	private final CallbackListener mCallback = new CallbackListener() {
		@Override
		public void onFinish(boolean state, Object returnData) {
			mCalls.incrementAndGet();
		}
	};

	@Before
	public void setUp() {
		G.init(mApp);
	}

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void forcedStartOfABrokenServerAnswersFalse() throws Exception {
		// The installed server cannot run on this device.
		File server = G.getNativeServerHelper().getServerFile();
		FileWriter writer = new FileWriter(server);
		writer.write("#!/bin/sh\nexit 1\n");
		writer.close();
		assertTrue(server.setExecutable(true));

		send(MainServer.ACTION_FORCE_START);
		assertTrue(mHost.runUntil(() -> mAnswers.containsKey(MainServer.ACTION_FORCE_START), 60000));
		assertEquals(false, mAnswers.getBoolean(MainServer.ACTION_FORCE_START));
	}

	@Test
	public void activationWithoutAccelerometerAnswersFalse() throws Exception {
		// No accelerometer on this phone: the forced start goes through, the activation fails.
		send(MainServer.ACTION_FORCE_ACTIVATE);
		assertTrue(mHost.runUntil(() -> mAnswers.containsKey(MainServer.ACTION_FORCE_ACTIVATE), 60000));
		assertTrue(G.getServerManager().isStarted());
		assertEquals(false, mAnswers.getBoolean(MainServer.ACTION_FORCE_ACTIVATE));

		send(MainServer.ACTION_START_STICKY_ACTIVATION);
		assertTrue(mHost.runUntil(() -> mAnswers.containsKey(MainServer.ACTION_START_STICKY_ACTIVATION), 30000));
		assertEquals(false, mAnswers.getBoolean(MainServer.ACTION_START_STICKY_ACTIVATION));
	}

	@Test
	public void replyAfterTimeoutIsNotTakenAgain() throws Exception {
		G.getServerManager().sendServerStateListener();
		mHost.deliver();

		// The service is slow to answer: the query times out first, then the reply comes.
		G.getServerManager().isActivatedAsync(mCallback);
		long end = System.currentTimeMillis() + 20000;
		while (mCalls.get() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(1, mCalls.get());
		mHost.runUntil(() -> false, 1000);
		assertEquals(1, mCalls.get());
	}

	/** An intent of the service's API from another app, with a receiver for the answer. */
	private void send(final String action) {
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				mAnswers.putBoolean(action, resultData.getBoolean(MainServer.DATA_RESULT));
			}
		};
		mHost.send(action, receiver);
	}
}
