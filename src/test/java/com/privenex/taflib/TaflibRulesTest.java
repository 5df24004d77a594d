/*
 * Robolectric tests of the taflib pieces the app builds on. Step is a scripted action, and the
 * roller tests use it to check ordering, stopping at a failure and a repeated start. Other tests
 * cover IndexedHashMap positions, WeakArrayList under garbage collection, ShellTask exit codes,
 * RichTextView image placeholders and ShadowWrapper drawing. Tests that build views or shells call
 * Gtaf.init with the Robolectric application first.
 */
package com.privenex.taflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.ShellHelper;
import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.taflib.tools.rollingActions.ActionsRoller;
import com.privenex.taflib.tools.rollingActions.ActionsRollerListener;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.components.RichTextView;
import com.privenex.taflib.ui.components.ShadowWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules taflib rests on: the action roller, the indexed and weak collections, the shell. */
@RunWith(RobolectricTestRunner.class)
public class TaflibRulesTest {

	/**
	 * Its tag picks the behaviour: "throws" throws from run, "pending" reports nothing until
	 * finish is called, and any other tag reports mResult at once. The messages are the tag plus "
	 * ok" or " failed".
	 */
	static class Step extends AbstractAction {
		final List<String> mRan;
		final boolean mResult;

		Step(String tag, List<String> ran, boolean result) {
			super(tag);
			mRan = ran;
			mResult = result;
			setPositiveMessage(tag + " ok");
			setNegativeMessage(tag + " failed");
		}

		@Override
		public void run() {
			// Recorded before any throw, so a step that throws still shows up in mRan.
			mRan.add(getTag());
			if (getTag().equals("throws"))
				throw new IllegalStateException();
			// A pending step leaves the roller waiting until finish sends its result.
			if (!getTag().equals("pending"))
				sendResult(mResult);
		}

		void finish() {
			sendResult(mResult);
		}
	}

	/**
	 * Trace: "a" runs and succeeds, and the listener gets 1/3. "throws" is recorded and then
	 * throws, so the listener gets a second call and result 1 is negative with "throws failed".
	 * "c" never runs, mRan is [a, throws], and the roller is no longer rolling.
	 */
	@Test
	public void rollerRunsActionsInOrderAndStopsAtTheFirstFailure() {
		final List<String> ran = new ArrayList<>();
		final List<Float> progress = new ArrayList<>();
		ActionsRollerListener listener = (p, action) -> progress.add(p);
		ActionsRoller roller = new ActionsRoller();
		roller.addListener(listener);
		roller.addAction(new Step("a", ran, true));
		roller.addAction(new Step("throws", ran, true));
		roller.addAction(new Step("c", ran, true));
		roller.startRolling();

		assertEquals(2, ran.size());
		assertEquals("a", ran.get(0));
		assertEquals(2, progress.size());
		assertEquals(1f / 3, progress.get(0), 1e-6);
		assertFalse(roller.isRolling());
		ResultMessage failed = (ResultMessage) roller.getResultMessagesList().get(1);
		assertFalse(failed.getState());
		assertEquals("throws failed", failed.getMessage());
	}

	/** The power button pressed again while the checks run: the roll goes on as it was. */
	@Test
	public void aSecondStartWhileRollingLeavesTheRollAlone() {
		final List<String> ran = new ArrayList<>();
		ActionsRoller roller = new ActionsRoller();
		Step pending = new Step("pending", ran, true);
		roller.addAction(pending);
		roller.addAction(new Step("b", ran, true));
		roller.startRolling();
		roller.startRolling();
		assertTrue(roller.isRolling());
		assertTrue(roller.getResultMessagesList().isEmpty());

		// Sending the pending step's result lets the roller go on to "b". Both report true, so
		// there are two messages and the first is positive, which shows the second start added
		// nothing.
		pending.finish();
		assertEquals(2, ran.size());
		assertEquals(2, roller.getResultMessagesList().size());
		assertTrue(((ResultMessage) roller.getResultMessagesList().get(0)).getState());
	}

	@Test
	public void indexedHashMapKeepsFirstPositions() {
		IndexedHashMap<String, Integer> map = new IndexedHashMap<>();
		map.put("x", 1);
		map.put("y", 2);
		map.put("x", 3);
		map.put("z", 4);
		map.remove("y");
		assertEquals("x", map.getKey(0));
		assertEquals(Integer.valueOf(3), map.get(0));
		assertEquals("z", map.getKey(1));
	}

	@Test
	public void weakArrayListDropsCollectedEntries() throws Exception {
		// Only kept has a strong reference. Adding it twice must store it once, and the anonymous
		// Object may be collected during the repeated gc calls and sleeps. Iteration must then
		// yield only kept, one time.
		WeakArrayList<Object> list = new WeakArrayList<>();
		Object kept = new Object();
		list.addUnique(kept);
		list.addUnique(kept);
		list.addUnique(new Object());
		for (int i = 0; i < 20; i++) {
			System.gc();
			Thread.sleep(10);
		}
		int count = 0;
		for (Object o : list) {
			assertTrue(o == kept);
			count++;
		}
		assertEquals(1, count);
	}

	@Test
	public void shellTaskReportsTheCommandsExitCode() {
		Gtaf.init(RuntimeEnvironment.getApplication());
		ShellHelper.ShellTask task = new ShellHelper.ShellTask();
		// The same task runs two commands in turn. "test -d /proc" exits 0 on the host, so isOk is
		// true, and "exit 3" gives a nonzero code, so isOk is false.
		assertTrue(task.runSh("test -d /proc"));
		task.waitFor();
		assertTrue(task.isOk());
		assertTrue(task.runSh("exit 3"));
		task.waitFor();
		assertFalse(task.isOk());

		// A timed wait for a command that has already finished returns at once.
		long start = System.currentTimeMillis();
		task.waitFor(5000);
		assertTrue(System.currentTimeMillis() - start < 2000);
		task.release();
	}

	/** A placeholder that names no drawable keeps its text; the images after it still show. */
	@Test
	public void richTextSkipsAPlaceholderWithNoDrawable() {
		Gtaf.init(RuntimeEnvironment.getApplication());
		RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
		final boolean[] parsed = {false};
		Runnable callback = () -> parsed[0] = true;
		view.addOnParseFinishedCallback(callback);
		// Two placeholders, but only the second names a drawable, so exactly one ImageSpan is
		// expected. The callback is checked right after parseContent returns, with no looper idle
		// between them.
		view.setText("Tap {{no_such_icon}} then {{ic_btn_power_on}}");
		view.parseContent();
		assertTrue(parsed[0]);
		Spanned text = (Spanned) view.getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	/** A wrapper built in code, laid out empty and then at a size, draws the default shadow. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shadowWrapperBuiltInCodeDrawsItsDefaultShadow() {
		Gtaf.init(RuntimeEnvironment.getApplication());
		ShadowWrapper wrapper = new ShadowWrapper(RuntimeEnvironment.getApplication());
		wrapper.setPadding(10, 10, 10, 10);
		// A measure with spec 0 (UNSPECIFIED, size 0) and a layout 0 wide by 100 high come before
		// the real 100x100 pass. The pixel at (50, 50) lies inside the 10px padding on every side
		// and must have alpha above 100.
		wrapper.measure(0, 0);
		wrapper.layout(0, 0, 0, 100);
		wrapper.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		wrapper.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		wrapper.draw(new Canvas(bitmap));
		assertTrue(Color.alpha(bitmap.getPixel(50, 50)) > 100);
	}
}
