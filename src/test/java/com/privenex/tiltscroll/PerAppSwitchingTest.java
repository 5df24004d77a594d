package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.scrolllib.services.MainAccessibilityService;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.ui.components.WidgetOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The accessibility service reports the app in front; its profile applies, with its
 * auto-activation or auto-deactivation, and the open widget follows.
 */
@RunWith(FreshAppRunner.class)
public class PerAppSwitchingTest {
	private static final String READER = "com.example.reader";
	private static final String PLAYER = "com.example.player";
	private static final String OTHER = "com.example.other";

	private final ServiceHost mHost = new ServiceHost();
	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The user turned the accessibility service and per-app settings on. */
	@Before
	public void setUp() {
		ServiceHost.addAccelerometer();
		G.init(mApp);
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				mApp.getPackageName() + "/" + MainAccessibilityService.class.getName());
		G.getPrefHelper().setEnablePerAppSettings(true);
	}

	@After
	public void tearDown() {
		G.getWidget().end();
		mHost.shutdown();
	}

	@Test
	public void foregroundAppsProfileAndAutoActivationApply() throws Exception {
		// The user manages two apps: the reader (auto-activation, manual mode with variable speed,
		// horizontal, its own scroll point) and the player (auto-deactivation). The phone booted,
		// which loaded the service.
		TargetApp reader = new TargetApp(READER);
		reader.setEnableAutoActivation(true);
		reader.setOperatingMode("manualMode");
		reader.setSpeedType("speedVariable");
		reader.setOrientation("h");
		reader.setScrollAreaX(50);
		reader.setScrollAreaY(60);
		G.getTargetAppsDB().addApp(reader);
		TargetApp player = new TargetApp(PLAYER);
		player.setEnableAutoDeactivation(true);
		player.setUseGlobalSettings(true);
		G.getTargetAppsDB().addApp(player);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(mHost.runUntil(() -> mHost.getServer() != null, 5000));

		// The widget is open on its settings panel: speed, orientation, zone, back.
		final WidgetOverlay widget = G.getWidget();
		widget.start();
		assertTrue(mHost.runUntil(() -> widget.isAttachedToWindow() && widget.getWidth() > 0, 5000));
		ServiceHost.tap(widget.getChildAt(3));
		final ViewGroup panels = (ViewGroup) widget.getChildAt(1);
		assertTrue(mHost.runUntil(() -> panels.getChildCount() == 1 && ((ViewGroup) panels.getChildAt(0)).getChildAt(0).getWidth() > 0, 5000));
		ServiceHost.tap(((ViewGroup) panels.getChildAt(0)).getChildAt(0));
		assertTrue(mHost.runUntil(() -> panels.getChildCount() == 1 && ((ViewGroup) panels.getChildAt(0)).getChildCount() == 4, 5000));
		final ViewGroup globalPanel = (ViewGroup) panels.getChildAt(0);

		MainAccessibilityService service = Robolectric.buildService(MainAccessibilityService.class).create().get();

		// The reader comes to the front: its profile applies, the server starts and activates.
		service.onAccessibilityEvent(windowOf(READER));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 60000));
		TargetApp current = G.getTargetAppsManager().getCurrentTargetApp();
		assertEquals(READER, current.getPackageName());
		assertEquals("h", current.getOrientation());
		assertEquals(50, current.getScrollAreaX());
		// The open widget follows: manual mode with variable speed has no speed button.
		assertTrue(mHost.runUntil(() -> panels.getChildAt(0) != globalPanel, 5000));
		assertEquals(3, ((ViewGroup) panels.getChildAt(0)).getChildCount());

		// The player comes to the front: scrolling is deactivated.
		service.onAccessibilityEvent(windowOf(PLAYER));
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 20000));
		assertEquals(PLAYER, G.getTargetAppsManager().getCurrentTargetApp().getPackageName());
		assertTrue(G.getServerManager().isStarted());

		// An unmanaged app: the global profile, and the player's deactivation is undone.
		service.onAccessibilityEvent(windowOf(OTHER));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 20000));
		assertTrue(G.getTargetAppsManager().isGlobal(G.getTargetAppsManager().getCurrentTargetApp()));
	}

	@Test
	public void aPerAppStopLeavesTheUsersLaterActivationAlone() throws Exception {
		TargetApp reader = new TargetApp(READER);
		reader.setEnableAutoActivation(true);
		G.getTargetAppsDB().addApp(reader);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(mHost.runUntil(() -> mHost.getServer() != null, 5000));
		MainAccessibilityService service = Robolectric.buildService(MainAccessibilityService.class).create().get();

		// The reader starts and activates the server; leaving it for an unmanaged app stops it.
		service.onAccessibilityEvent(windowOf(READER));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 60000));
		service.onAccessibilityEvent(windowOf(OTHER));
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isStarted(), 20000));

		// The user starts and activates it himself: the next unmanaged app leaves that alone.
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		service.onAccessibilityEvent(windowOf("com.example.mail"));
		assertFalse(mHost.runUntil(() -> !G.getServerManager().isActivated(), 2000));
	}

	@Test
	public void aStopAfterAPerAppDeactivationLeavesAutoActivationWorking() throws Exception {
		TargetApp reader = new TargetApp(READER);
		reader.setEnableAutoActivation(true);
		G.getTargetAppsDB().addApp(reader);
		TargetApp player = new TargetApp(PLAYER);
		player.setEnableAutoDeactivation(true);
		G.getTargetAppsDB().addApp(player);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(mHost.runUntil(() -> mHost.getServer() != null, 5000));
		MainAccessibilityService service = Robolectric.buildService(MainAccessibilityService.class).create().get();

		// Scrolling is on; the player deactivates it, then the user stops the server.
		assertTrue(mHost.call(MainServer.ACTION_FORCE_START, MainServer.ACTION_CODE_FORCE_START));
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		service.onAccessibilityEvent(windowOf(PLAYER));
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 20000));
		assertTrue(mHost.call(MainServer.ACTION_STOP, MainServer.ACTION_CODE_STOP));

		// The reader comes to the front: its auto-activation starts and activates the server.
		service.onAccessibilityEvent(windowOf(READER));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 60000));
	}

	private static AccessibilityEvent windowOf(String packageName) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		event.setPackageName(packageName);
		return event;
	}
}
