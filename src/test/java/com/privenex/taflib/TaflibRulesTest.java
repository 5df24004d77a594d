package com.privenex.taflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.ShellHelper;
import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.taflib.tools.rollingActions.ActionsRoller;
import com.privenex.taflib.tools.rollingActions.ActionsRollerListener;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules taflib's jobs rest on: the action roller, the indexed and weak collections, the shell. */
@RunWith(RobolectricTestRunner.class)
public class TaflibRulesTest {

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
			mRan.add(getTag());
			if (getTag().equals("throws"))
				throw new IllegalStateException();
			sendResult(mResult);
		}
	}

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
		assertTrue(task.runSh("test -d /proc"));
		task.waitFor();
		assertTrue(task.isOk());
		assertTrue(task.runSh("exit 3"));
		task.waitFor();
		assertFalse(task.isOk());
		task.release();
	}
}
