package com.privenex.tiltscroll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the Android host's part that Robolectric leaves to the test: it hands the service intents the
 * app sends to MainServer, as the system would, and runs the main looper while a job goes on.
 */
public class ServiceHost {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ServiceController<MainServer> mServer;
	private int mStartId = 0;

	/**
	 * A process keeps one window manager, and the app's overlays (singletons) hold the one the
	 * app's context met first; Robolectric makes a new one for each test, so the test goes on with
	 * the app's.
	 */
	public ServiceHost() {
		if (G.getContext() != null) {
			Object windows = ReflectionHelpers.getField(G.getContext().getSystemService(Context.WINDOW_SERVICE), "mGlobal");
			ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sDefaultWindowManager", windows);
		}
	}

	/** The host's accelerometer, which Robolectric's SensorManager lacks. */
	public static Sensor addAccelerometer() {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensorManager).addSensor(sensor);
		}
		return sensor;
	}

	/**
	 * The phone held still at the given tilt (degrees: pitch, top edge up is positive; roll, right
	 * edge down is positive): the accelerometer reading that goes with it, sent to the listeners.
	 */
	public static void tilt(double pitch, double roll) {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		double p = Math.toRadians(pitch), r = Math.toRadians(roll), g = SensorManager.GRAVITY_EARTH;
		float[] values = {(float) (-g * Math.sin(r) * Math.cos(p)), (float) (g * Math.sin(p)), (float) (g * Math.cos(r) * Math.cos(p))};
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(addAccelerometer()).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** A finger's tap at the middle of the view, as the user gives it. */
	public static void tap(View view) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Delivers the service intents sent so far, then runs what is due on the main looper. */
	public void deliver() {
		ShadowApplication app = shadowOf(mApp);
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			if (!MainServer.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			if (mServer == null)
				mServer = Robolectric.buildService(MainServer.class).create();
			mServer.withIntent(intent).startCommand(0, ++mStartId);
		}
		if (mServer != null && app.getNextStoppedService() != null) {
			mServer.destroy();
			mServer = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Delivers and runs until the condition holds; false after timeoutMs. The device's clock runs
	 * meanwhile (Robolectric's stands still), so delayed tasks on every looper come due.
	 */
	public boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			deliver();
			if (condition.call())
				return true;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		deliver();
		return condition.call();
	}

	public MainServer getServer() {
		return mServer == null ? null : mServer.get();
	}

	/** Ends the service and the server stand-in the job started. */
	public void shutdown() {
		if (mServer != null) {
			mServer.destroy();
			mServer = null;
		}
		// The app's windows close as their delayed tasks come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		G.getNativeServerHelper().killServer();
	}
}
