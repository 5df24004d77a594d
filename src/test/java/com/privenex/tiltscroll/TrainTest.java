/*
 * Starts the server from the main screen's power button, opens Train from the menu and checks its
 * list against the test-data asset. Then it starts training and waits for scrolling to be
 * activated. The ServiceHost runs the server and is shut down after the test.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.components.StartButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Train shows the test data; Start training activates scrolling on the started server. */
@RunWith(FreshAppRunner.class)
public class TrainTest {
	private final ServiceHost mHost = new ServiceHost();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void showsTestDataAndStartTrainingActivatesScrolling() throws Exception {
		ServiceHost.addAccelerometer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		final StartButtonView power = (StartButtonView) activity.findViewById(R.id.cvsbStartServer);
		ServiceHost.tap(power);
		// Waits up to 60 s for both the started server and the button's on state.
		assertTrue(mHost.runUntil(() -> G.getServerManager().isStarted() && power.getState() == StartButtonView.STATE_ON, 60000));

		shadowOf(activity).clickMenuItem(R.id.action_train);
		mHost.deliver();
		final ListView testData = (ListView) activity.findViewById(R.id.lvTestData);
		// The list is filled later, so the test waits for its adapter before counting rows.
		assertTrue(mHost.runUntil(() -> testData.getAdapter() != null, 10000));
		// The \A delimiter makes the scanner return the whole asset as one token, which is then
		// split into lines.
		String[] lines = new java.util.Scanner(activity.getAssets().open("test-data.txt"), "UTF-8").useDelimiter("\\A").next().split("\n");
		assertEquals(lines.length, testData.getAdapter().getCount());
		assertEquals(lines[0], testData.getAdapter().getItem(0));

		ServiceHost.tap(activity.findViewById(R.id.btnStartTraining));
		assertTrue(mHost.runUntil(() -> G.getServerManager().isActivated(), 30000));
	}
}
