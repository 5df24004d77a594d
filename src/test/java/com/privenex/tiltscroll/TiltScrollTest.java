package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.targetApps.TargetApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * With the server started, activation lets a tilt scroll the current profile's way, at its
 * speed, from its scroll-area point; deactivation stops it. Automatic and manual mode.
 */
@RunWith(FreshAppRunner.class)
public class TiltScrollTest {
	private final ServiceHost mHost = new ServiceHost();
	private final CallbackListener mCallback = new CallbackListener();

	@Before
	public void setUp() throws Exception {
		assertTrue(mHost.startServer(mCallback));
	}

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void automaticModeScrollsFromATiltUntilDeactivated() throws Exception {
		PrefHelper prefs = G.getPrefHelper();
		prefs.setOperatingMode("automaticMode");
		prefs.setOrientation("v");
		prefs.setDownScrollingSpeed(50);
		prefs.setScrollAreaX(100);
		prefs.setScrollAreaY(300);
		assertTrue(mHost.runUntil(() -> profile().getScrollAreaY() == 300 && profile().getDownScrollingSpeed() == 50, 10000));

		G.getServerManager().activateAsync(mCallback);
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 30000));

		// Top edge tilted away: the content scrolls down, so the finger moves up from the point,
		// at full speed 50% of the screen's 470 px height a second: 23.5 px each 100 ms.
		ServiceHost.tilt(0, 0);
		ServiceHost.tilt(-30, 0);
		assertTrue(mHost.runUntil(() -> swipes().size() >= 6, 10000));
		assertEquals("swipe 100 300 100 276 100", last(swipes()));

		// Held level again, it goes on scrolling.
		ServiceHost.tilt(0, 0);
		final int level = swipes().size();
		assertTrue(mHost.runUntil(() -> swipes().size() >= level + 3, 10000));
		assertEquals("swipe 100 300 100 276 100", last(swipes()));

		G.getServerManager().deactivateAsync(mCallback);
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 30000));
		final int stopped = swipes().size();
		ServiceHost.tilt(-30, 0);
		assertFalse(mHost.runUntil(() -> swipes().size() > stopped, 1000));
	}

	@Test
	public void manualModeScrollsWhileTilted() throws Exception {
		PrefHelper prefs = G.getPrefHelper();
		prefs.setOperatingMode("manualMode");
		prefs.setOrientation("h");
		prefs.setRightScrollingSpeed(40);
		prefs.setScrollAreaX(100);
		prefs.setScrollAreaY(300);
		assertTrue(mHost.runUntil(() -> "manualMode".equals(profile().getOperatingMode()) && "h".equals(profile().getOrientation())
				&& profile().getRightScrollingSpeed() == 40 && profile().getScrollAreaX() == 100, 10000));

		G.getServerManager().activateAsync(mCallback);
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 30000));

		// Right edge down: the content scrolls right, the finger moves left, at 40% of the
		// screen's 320 px width a second: 12.8 px each 100 ms.
		ServiceHost.tilt(0, 0);
		ServiceHost.tilt(0, 30);
		assertTrue(mHost.runUntil(() -> swipes().size() >= 6, 10000));
		assertEquals("swipe 100 300 87 300 100", last(swipes()));

		// Held level, it slows down and stops.
		ServiceHost.tilt(0, 0);
		mHost.runUntil(() -> false, 1000);
		final int level = swipes().size();
		assertFalse(mHost.runUntil(() -> swipes().size() > level, 1000));
	}

	private static TargetApp profile() {
		return G.getTargetAppsManager().getCurrentTargetApp();
	}

	/** The gestures the server stand-in received. */
	private static List<String> swipes() {
		List<String> swipes = new ArrayList<String>();
		for (String line : G.getNativeServerHelper().getServerLog().split("\n")) {
			if (line.startsWith("swipe "))
				swipes.add(line);
		}
		return swipes;
	}

	private static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}
}
