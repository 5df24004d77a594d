/*
 * Drives a start that fails on a device with no accelerometer, then checks the report dialog and
 * the mail its Send button starts. The mail's body must equal the log G keeps of the failed start,
 * and that log must contain the sensors-negative message. A second failed start must produce a
 * result dialog but no second report dialog.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.components.StartButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The first failed start offers to report that the app does not work; Send mails the
 * failed start's log.
 */
@RunWith(FreshAppRunner.class)
public class ReportNotWorkingTest {
	/**
	 * One host per test instance. tearDown ends its service and kills any server process the
	 * test's start attempts left running.
	 */
	private final ServiceHost mHost = new ServiceHost();

	@After
	public void tearDown() {
		mHost.shutdown();
	}

	@Test
	public void firstFailedStartOffersToMailItsLog() throws Exception {
		// A device without an accelerometer: the sensors check fails.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// With this flag cleared, the first failure counts as the first one and the report dialog
		// is offered.
		G.getPrefHelper().setCheckAppDialogShown(false);
		final StartButtonView button = (StartButtonView) activity.findViewById(R.id.cvsbStartServer);

		ServiceHost.tap(button);
		// The checks run asynchronously. The wait ends only once the report is up and the button
		// has gone back to off, within 60 seconds.
		assertTrue(mHost.runUntil(() -> reportDialogs().size() == 1 && button.isOff(), 60000));
		Dialog report = reportDialogs().get(0);
		assertTrue(report.isShowing());

		// performClick returns true only when a click listener handled the tap, so this also
		// proves Send is wired to something.
		assertTrue(report.findViewById(R.id.btnSend).performClick());
		// Robolectric records each activity start on the application. The mail intent is the next
		// one recorded after Send.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String to = Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_email);
		assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(G.failedServerStartupLog, log);
		assertTrue(log, log.contains(Gtaf.getAppHelper().getResString(R.string.serverCheckSensorsNegativeMessage)));

		assertTrue(report.findViewById(R.id.btnClose).performClick());
		// Runs the looper so the dismissal from Close takes effect before isShowing is checked.
		mHost.deliver();
		assertFalse(report.isShowing());

		// The next failed start shows its result, but no second report.
		int shown = ShadowDialog.getShownDialogs().size();
		ServiceHost.tap(button);
		// Waits for any newly shown dialog, whether a result or a report, so that a second report
		// would already be counted below.
		assertTrue(mHost.runUntil(() -> ShadowDialog.getShownDialogs().size() > shown && button.isOff(), 60000));
		mHost.deliver();
		// The count is still 1 because the shown-dialog list also keeps the first report after it
		// closed. A second report would make it 2.
		assertEquals(1, reportDialogs().size());
	}

	/** The report dialogs shown so far: those holding the Send button. */
	private static List<Dialog> reportDialogs() {
		// Walks every dialog shown since the test began. Only report dialogs carry a Send button,
		// so the button's presence picks them out.
		List<Dialog> found = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(R.id.btnSend) != null)
				found.add(dialog);
		return found;
	}
}
