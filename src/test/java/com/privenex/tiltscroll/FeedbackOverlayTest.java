package com.privenex.tiltscroll;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.ui.components.actionIconOverlay.ActionIconView;
import com.privenex.tiltscroll.ui.windows.InitScrollOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With scroll and activation feedback on, scrolling shows its action icon, and activation
 * and deactivation show the start and stop animation.
 */
@RunWith(FreshAppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackOverlayTest {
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
	public void scrollingShowsItsIconAndActivationItsAnimation() throws Exception {
		G.getPrefHelper().setScrollFeedback(true);
		G.getPrefHelper().setEnableActivationFeedback(true);
		final View init = InitScrollOverlay.getInstance();
		final View up = G.getActionIconOverlay().findViewById(R.id.aivTopActionIcon);

		// Another app asks for a step up while scrolling is off: the server activates (the start
		// animation shows) and steps, then steps again: the icon blinks at the top edge.
		mHost.send(MainServer.ACTION_SCROLL_UP, null);
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 30000));
		assertTrue(mHost.runUntil(() -> init.isAttachedToWindow() && up.getWidth() > 0, 5000));
		mHost.send(MainServer.ACTION_SCROLL_UP, null);
		assertTrue(mHost.runUntil(() -> maxAlpha(up) > 0, 10000));
		assertTrue(mHost.runUntil(() -> !init.isAttachedToWindow(), 5000));

		// The stop animation; the icons go.
		G.getServerManager().deactivateAsync(mCallback);
		assertTrue(mHost.runUntil(() -> !G.getServerManager().isActivated(), 30000));
		assertTrue(mHost.runUntil(() -> init.isAttachedToWindow() && !G.getActionIconOverlay().isAttachedToWindow(), 5000));
		assertTrue(mHost.runUntil(() -> !init.isAttachedToWindow(), 5000));
	}

	/** Pausing shows the pause icon in the middle; resuming shows the play icon there. */
	@Test
	public void pauseAndResumeShowTheirIcons() throws Exception {
		G.getPrefHelper().setScrollFeedback(true);
		final View center = G.getActionIconOverlay().findViewById(R.id.aivCenteredActionIcon);
		assertTrue(mHost.call(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE));
		assertTrue(mHost.runUntil(() -> center.getWidth() > 0, 5000));
		assertTrue(mHost.call(MainServer.ACTION_PAUSE_SCROLL, MainServer.ACTION_CODE_PAUSE_SCROLL));
		assertTrue(mHost.runUntil(() -> maxAlpha(center) > 0, 10000));
		assertTrue(mHost.runUntil(() -> maxAlpha(center) == 0, 5000));

		assertTrue(mHost.call(MainServer.ACTION_PAUSE_SCROLL, MainServer.ACTION_CODE_PAUSE_SCROLL));
		assertTrue(mHost.runUntil(() -> maxAlpha(center) > 0, 5000));
	}

	/**
	 * An icon's animations wait for each other, end without error when their thread is
	 * interrupted, and run at full speed.
	 */
	@Test
	public void anIconsAnimationsWaitForEachOtherAndEndOnInterrupt() throws Exception {
		final ActionIconView icon = new ActionIconView(RuntimeEnvironment.getApplication());
		final List<Throwable> errors = new CopyOnWriteArrayList<>();
		Thread first = animate(errors, () -> icon.blinkAction(ActionIconView.TYPE_PLAY_UP, 1000));
		Thread.sleep(100);
		Thread second = animate(errors, () -> icon.blinkAction(ActionIconView.TYPE_PLAY_UP, 100));
		first.join(5000);
		second.join(5000);
		assertFalse(first.isAlive() || second.isAlive());

		Thread blink = animate(errors, () -> icon.blinkAction(ActionIconView.TYPE_PLAY_UP, 5000));
		Thread.sleep(100);
		blink.interrupt();
		blink.join(5000);
		Thread expansion = animate(errors, () -> icon.animateAction(ActionIconView.TYPE_PAUSE));
		Thread.sleep(100);
		expansion.interrupt();
		expansion.join(5000);

		icon.setSpeed(100);
		Thread fullSpeed = animate(errors, () -> icon.animateAction(ActionIconView.TYPE_PAUSE));
		fullSpeed.join(5000);
		assertFalse(blink.isAlive() || expansion.isAlive() || fullSpeed.isAlive());
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** Runs the animation on a thread of its own, keeping what it throws. */
	private static Thread animate(List<Throwable> errors, Runnable animation) {
		Thread thread = new Thread(() -> {
			try {
				animation.run();
			} catch (Throwable t) {
				errors.add(t);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** The most opaque pixel the view draws. */
	private static int maxAlpha(View view) {
		if (view.getWidth() == 0)
			return -1;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int max = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
		return max;
	}
}
