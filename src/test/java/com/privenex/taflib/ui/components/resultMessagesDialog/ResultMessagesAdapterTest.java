/*
 * Checks that ResultMessagesAdapter resets a row's expanded state when the list hands that row
 * back for another item. Row 0 is opened and then passed back as the view to reuse for item 1.
 */
package com.privenex.taflib.ui.components.resultMessagesDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privenex.taflib.R;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A row the list recycles shows its new item with the "more info" text closed. */
@RunWith(RobolectricTestRunner.class)
public class ResultMessagesAdapterTest {

	@Test
	public void recycledRowStartsWithMoreInfoClosed() {
		Application app = RuntimeEnvironment.getApplication();
		Gtaf.init(app);
		ResultMessagesAdapter adapter = new ResultMessagesAdapter(app, new ResultMessage[]{
				new ResultMessage(false, "Root", "The phone is not rooted."),
				new ResultMessage(false, "Sensors", "No accelerometer.")});
		FrameLayout parent = new FrameLayout(app);

		View row = adapter.getView(0, null, parent);
		// Clicking the icon on row 0 must make its more-info text visible, so the later GONE check
		// starts from an opened row.
		row.findViewById(R.id.ivMoreInfoIcon).performClick();
		TextView moreInfo = (TextView) row.findViewById(R.id.tvMoreInfo);
		assertEquals(View.VISIBLE, moreInfo.getVisibility());

		// The adapter must return the view it was given. The kept moreInfo reference then belongs
		// to the reused row, which must show item 1's third argument and be closed.
		assertEquals(row, adapter.getView(1, row, parent));
		assertEquals("No accelerometer.", moreInfo.getText().toString());
		assertEquals(View.GONE, moreInfo.getVisibility());
		// Runs whatever is still queued on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
