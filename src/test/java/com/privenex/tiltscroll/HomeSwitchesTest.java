package com.privenex.tiltscroll;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.logic.server.ServerManager;
import com.privenex.tiltscroll.ui.components.StartButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/** Home's four switches reach their prefs and their effects on a running server. */
@RunWith(FreshAppRunner.class)
public class HomeSwitchesTest {
	private final ServiceHost mHost = new ServiceHost();
	private Sensor mAccelerometer;
	private ActivityController<MainActivity> mHome;

	@After
	public void tearDown() throws Exception {
		if (mHome != null) {
			G.getWidget().end();
			mHome.pause().stop().destroy();
		}
		mHost.deliver();
		mHost.shutdown();
	}

	/** A jolt well beyond gravity, a second after the last one (shakes closer together count once). */
	private void shake() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(mAccelerometer, new float[]{0, 0, 25}).build());
	}

	/** The widget opened from outside (another app, the server stopped) stays open, its switch on. */
	@Test
	public void aWidgetOpenedElsewhereStaysOpenWithItsSwitchOn() throws Exception {
		ServiceHost.addAccelerometer();
		mHome = Robolectric.buildActivity(MainActivity.class).setup().visible();
		final SwitchCompat widget = (SwitchCompat) mHome.get().findViewById(R.id.scShowWidget);
		mHost.send(MainServer.ACTION_SHOW_WIDGET, null);
		assertTrue(mHost.runUntil(() -> G.getWidget().isStarted() && widget.isChecked(), 10000));
		assertFalse(mHost.runUntil(() -> !G.getWidget().isStarted() || !widget.isChecked(), 3000));
	}

	@Test
	public void switchesReachTheirPrefsAndEffects() throws Exception {
		mAccelerometer = ServiceHost.addAccelerometer();
		mHome = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity activity = mHome.get();
		final StartButtonView button = (StartButtonView) activity.findViewById(R.id.cvsbStartServer);
		final SwitchCompat sticky = (SwitchCompat) activity.findViewById(R.id.scStartStickyActivation);
		final SwitchCompat activateByShaking = (SwitchCompat) activity.findViewById(R.id.scActivateByShaking);
		final SwitchCompat widget = (SwitchCompat) activity.findViewById(R.id.scShowWidget);
		final SwitchCompat widgetByShaking = (SwitchCompat) activity.findViewById(R.id.scShowWidgetByShaking);
		final ServerManager server = G.getServerManager();
		ServiceHost.tap(button);
		assertTrue(mHost.runUntil(() -> server.isStarted() && button.getState() == StartButtonView.STATE_ON, 60000));

		// Sticky activation: on activates and keeps the pref; off deactivates and clears it.
		ServiceHost.tap(sticky);
		assertTrue(mHost.runUntil(() -> server.isStickilyActivated() && sticky.isChecked(), 10000));
		ServiceHost.tap(sticky);
		assertTrue(mHost.runUntil(() -> !server.isActivated() && !sticky.isChecked(), 10000));
		assertFalse(G.getPrefHelper().getEnableStickyActivation());

		// Activate by shaking: the pref, then a shake activates and the next deactivates.
		ServiceHost.tap(activateByShaking);
		mHost.deliver();
		assertTrue(G.getPrefHelper().getEnableActivationShake());
		shake();
		assertTrue(mHost.runUntil(server::isActivated, 10000));
		shake();
		assertTrue(mHost.runUntil(() -> !server.isActivated(), 10000));

		// Show the widget: it is put on screen (the runtime may collect garbage while the server is
		// asked whether it runs), and taken off again.
		ServiceHost.tap(widget);
		shadowOf(Looper.getMainLooper()).idle();
		System.gc();
		assertTrue(mHost.runUntil(() -> G.getWidget().isStarted() && G.getWidget().isAttachedToWindow(), 10000));
		ServiceHost.tap(widget);
		assertTrue(mHost.runUntil(() -> !G.getWidget().isStarted() && !G.getWidget().isAttachedToWindow(), 10000));

		// Show the widget by shaking: turns activation by shaking off; a shake shows the widget.
		ServiceHost.tap(widgetByShaking);
		mHost.deliver();
		assertTrue(G.getPrefHelper().getEnableWidgetShake());
		assertFalse(G.getPrefHelper().getEnableActivationShake());
		assertFalse(activateByShaking.isChecked());
		shake();
		assertTrue(mHost.runUntil(() -> G.getWidget().isAttachedToWindow() && widget.isChecked(), 10000));
		assertFalse(server.isActivated());
	}
}
