package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.privenex.scrolllib.services.MainAccessibilityService;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.ServerManager;
import com.privenex.tiltscroll.pro.ProHelper;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.ui.components.StartButtonView;
import com.privenex.tiltscroll.ui.components.WidgetOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The floating widget, walked with a finger on a running server. */
@RunWith(FreshAppRunner.class)
public class WidgetOverlayTest {
	private final ServiceHost mHost = new ServiceHost();
	private WidgetOverlay mWidget;
	private ActivityController<MainActivity> mHome;

	@After
	public void tearDown() throws Exception {
		if (mWidget != null) {
			G.getAreaPointerOverlay().end();
			mWidget.end();
		}
		if (mHome != null)
			mHome.pause().stop().destroy();
		mHost.deliver();
		mHost.shutdown();
	}

	/** A tap, and the click it posts. */
	private void tap(View view) {
		ServiceHost.tap(view);
		mHost.deliver();
	}

	/** A finger pressed on the view at (fromX, fromY) and moved to (toX, toY), in screen pixels. */
	private void drag(View view, int fromX, int fromY, int toX, int toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		mHost.deliver();
	}

	/** On screen and laid out (it settles where it belongs once laid out). */
	private boolean shown() {
		return mWidget.isAttachedToWindow() && !mWidget.isLayoutRequested();
	}

	private WindowManager.LayoutParams window() {
		return (WindowManager.LayoutParams) mWidget.getLayoutParams();
	}

	private View handler() {
		return mWidget.findViewById(R.id.id_widget_handler);
	}

	/** The opener is the last view left to right (first when mirrored at the right edge). */
	private View opener() {
		View last = mWidget.getChildAt(mWidget.getChildCount() - 1);
		return last == handler() ? mWidget.getChildAt(0) : last;
	}

	/** The buttons of the panel shown now, left to right. */
	private ViewGroup panel() {
		for (int i = 0; i < mWidget.getChildCount(); i++)
			if (mWidget.getChildAt(i) instanceof ViewGroup)
				return (ViewGroup) ((ViewGroup) mWidget.getChildAt(i)).getChildAt(0);
		return null;
	}

	/** Home opened, the server started from its power button, the widget shown from its switch. */
	private void showWidgetFromHome() throws Exception {
		ServiceHost.addAccelerometer();
		mHome = Robolectric.buildActivity(MainActivity.class).setup().visible();
		mWidget = G.getWidget();
		final StartButtonView button = (StartButtonView) mHome.get().findViewById(R.id.cvsbStartServer);
		ServiceHost.tap(button);
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStarted() && button.getState() == StartButtonView.STATE_ON, 60000));
		tap(mHome.get().findViewById(R.id.scShowWidget));
		assertTrue(mHost.runUntil(this::shown, 10000));
	}

	@Test
	public void walkTheWidget() throws Exception {
		showWidgetFromHome();
		final SwitchCompat showWidget = (SwitchCompat) mHome.get().findViewById(R.id.scShowWidget);
		final ServerManager server = G.getServerManager();

		// The opener opens the home panel: settings, close, power, activate.
		tap(opener());
		assertEquals(4, panel().getChildCount());
		tap(panel().getChildAt(3));
		assertTrue(mHost.runUntil(server::isActivated, 10000));
		// Reopened, the panel asks the server whether it is activated; the runtime may collect
		// garbage before the answer comes, and the button must still learn it.
		tap(opener());
		tap(opener());
		final View toggle = panel().getChildAt(3);
		final Drawable asBuilt = toggle.getBackground();
		System.gc();
		assertTrue(mHost.runUntil(() -> toggle.getBackground() != asBuilt, 10000));
		tap(toggle);
		assertTrue(mHost.runUntil(() -> !server.isActivated(), 10000));

		// Settings: speed, orientation, zone, back. Speed: hv, v, h, back.
		tap(panel().getChildAt(0));
		assertEquals(4, panel().getChildCount());
		tap(panel().getChildAt(0));
		assertEquals(4, panel().getChildCount());
		// Vertical speed: the speed bar and back. The free user meets the pro lock; nothing is kept.
		tap(panel().getChildAt(1));
		TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
		int speed = profile.getVScrollingSpeed();
		SeekBar bar = (SeekBar) panel().findViewById(R.id.sbSpeed);
		assertEquals(speed, bar.getProgress());
		drag(bar, bar.getWidth() / 10, bar.getHeight() / 2, bar.getWidth() * 9 / 10, bar.getHeight() / 2);
		assertTrue(ProHelper.get().getProFeatureMsgDialog().isShowing());
		ProHelper.get().getProFeatureMsgDialog().dismiss();
		assertEquals(speed, bar.getProgress());
		assertEquals(speed, G.getTargetAppsManager().getCurrentTargetApp().getVScrollingSpeed());
		tap(panel().getChildAt(1));
		tap(panel().getChildAt(3));

		// Orientation: v, h, hv (automatic mode), back. The one picked is kept.
		tap(panel().getChildAt(1));
		assertEquals(4, panel().getChildCount());
		tap(panel().getChildAt(1));
		assertEquals("h", G.getPrefHelper().getOrientation());
		tap(panel().getChildAt(0));
		assertEquals("v", G.getPrefHelper().getOrientation());
		tap(panel().getChildAt(3));

		// Zone: the scroll-area pointer comes up.
		tap(panel().getChildAt(2));
		assertTrue(G.getAreaPointerOverlay().isAttachedToWindow());
		G.getAreaPointerOverlay().end();
		tap(panel().getChildAt(3));
		assertEquals(4, panel().getChildCount());

		// Dragged past the left edge by its handler, the widget docks there: only the opener shows.
		int x = window().x + 5, y = window().y + 5;
		drag(handler(), x, y, -100, y + 40);
		assertEquals(0, window().x);
		assertEquals(y + 35, window().y);
		assertEquals(View.GONE, handler().getVisibility());
		// Dragged back by the opener, it undocks.
		drag(opener(), 5, y + 40, 105, y + 40);
		assertEquals(View.VISIBLE, handler().getVisibility());
		assertEquals(100, window().x);
		// Past the right edge it docks there, mirrored, the opener at the edge.
		x = window().x + 5;
		drag(handler(), x, y + 40, 1000, y + 40);
		assertEquals(View.GONE, handler().getVisibility());
		assertEquals(mWidget.getChildAt(0), opener());
		int screen = mWidget.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screen - opener().getWidth(), window().x);
		// Dragged back by the opener, it undocks, the handler on the left again; then to the middle.
		drag(opener(), screen - 5, y + 40, screen - 100, y + 40);
		assertEquals(View.VISIBLE, handler().getVisibility());
		assertEquals(mWidget.getChildAt(0), handler());
		x = window().x + 5;
		drag(handler(), x, y + 40, 105, y + 40);
		assertEquals(100, window().x);

		// Close takes the widget away, and Home's switch follows.
		tap(opener());
		tap(panel().getChildAt(1));
		assertTrue(mHost.runUntil(() -> !mWidget.isAttachedToWindow() && !showWidget.isChecked(), 10000));

		// Power unloads the server, which takes the widget with it.
		tap(showWidget);
		assertTrue(mHost.runUntil(this::shown, 10000));
		tap(opener());
		tap(panel().getChildAt(2));
		assertTrue(mHost.runUntil(() -> !server.isStarted() && !mWidget.isStarted() && !mWidget.isAttachedToWindow(), 20000));
	}

	@Test
	public void proUserKeepsTheSpeedSet() throws Exception {
		showWidgetFromHome();
		G.getProHelper().applyProState(true);
		tap(opener());
		tap(panel().getChildAt(0));
		tap(panel().getChildAt(0));
		tap(panel().getChildAt(2));
		SeekBar bar = (SeekBar) panel().findViewById(R.id.sbSpeed);
		drag(bar, bar.getWidth() / 10, bar.getHeight() / 2, bar.getWidth() * 9 / 10, bar.getHeight() / 2);
		assertFalse(ProHelper.get().getProFeatureMsgDialog().isShowing());
		int speed = bar.getProgress();
		assertTrue(speed > 50);
		assertEquals(speed, G.getPrefHelper().getLeftScrollingSpeed());
		assertEquals(speed, G.getPrefHelper().getRightScrollingSpeed());
	}

	/** Both axes at once (hv) is offered by the mode of the app in front, as the speed button is. */
	@Test
	public void orientationPanelFollowsTheAppsMode() throws Exception {
		showWidgetFromHome();
		TargetApp reader = new TargetApp("com.example.reader");
		G.getTargetAppsManager().loadGlobalSettings(reader);
		reader.setUseGlobalSettings(false);
		reader.setOperatingMode("manualMode");
		G.getTargetAppsDB().addApp(reader);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				new ComponentName(RuntimeEnvironment.getApplication(), MainAccessibilityService.class).flattenToString());
		G.getPrefHelper().setEnablePerAppSettings(true);
		G.getTargetAppsManager().onRunningAppChanged("com.example.reader");
		assertEquals("com.example.reader", G.getTargetAppsManager().getCurrentTargetApp().getPackageName());
		assertEquals("automaticMode", G.getPrefHelper().getOperatingMode());

		tap(opener());
		tap(panel().getChildAt(0));
		tap(panel().getChildAt(1));
		// v, h, back: no hv in manual mode.
		assertEquals(3, panel().getChildCount());
	}
}
