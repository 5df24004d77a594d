package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.prefs.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays the Android host's part that Robolectric leaves to the test: it hands the service intents the
 * app sends to MainServer, as the system would, and runs the main looper while a test goes on.
 */
public class ServiceHost {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ServiceController<MainServer> mServer;
	private int mStartId = 0;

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
		tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A finger put down at (x0, y0) in the view, moved to (x1, y1) and lifted there. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A finger's tap at (x, y) in the view. */
	public static void tapAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the settings screen of the header at that index as the user does: a tap on the header. */
	public static PreferenceFragment openSettings(int headerIndex) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
		ListView list = settings.getListView();
		list.performItemClick(list.getChildAt(headerIndex), headerIndex, list.getItemIdAtPosition(headerIndex));
		shadowOf(Looper.getMainLooper()).idle();
		return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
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
		if (mServer != null && (app.getNextStoppedService() != null || shadowOf(mServer.get()).isStoppedBySelf())) {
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

	/** A caller's ResultReceiver: keeps what the service answers, in order. */
	public static class Replies extends ResultReceiver {
		public final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
		public final LinkedBlockingQueue<Bundle> data = new LinkedBlockingQueue<>();

		public Replies() {
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			data.add(resultData);
			codes.add(resultCode);
		}
	}

	/** Sends a tiltscroll.action.* to the service as an outside app does, with the receiver (or none). */
	public void send(String action, ResultReceiver receiver) {
		Intent intent = new Intent(action).setClassName(mApp, MainServer.class.getName());
		if (receiver != null)
			intent.putExtra(MainServer.DATA_RECEIVER, receiver);
		mApp.startService(intent);
	}

	/** Sends the action and waits for its answer, which must come under the code; returns its result. */
	public boolean call(String action, int code) throws Exception {
		final Replies replies = new Replies();
		send(action, replies);
		assertTrue(action + " got no answer", runUntil(() -> !replies.codes.isEmpty(), 30000));
		assertEquals(action, code, (int) replies.codes.poll());
		return replies.data.poll().getBoolean(MainServer.DATA_RESULT);
	}

	public MainServer getServer() {
		return mServer == null ? null : mServer.get();
	}

	/**
	 * Starts the server as a caller of ServerManager does, with the server set up as the power
	 * button's checks leave it; the callback is the caller's to keep, as ServerManager holds it weakly.
	 */
	public boolean startServer(CallbackListener callback) throws Exception {
		G.init(mApp);
		addAccelerometer();
		if (!G.getNativeServerHelper().setupServer())
			return false;
		G.getServerManager().startAsync(callback);
		return runUntil(() -> G.getServerManager().isStarted(), 60000);
	}

	/** Ends the service and the server stand-in the test started. */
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
