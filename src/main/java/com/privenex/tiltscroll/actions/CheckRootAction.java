package com.privenex.tiltscroll.actions;

import com.privenex.taflib.helpers.RootHelper;
import com.privenex.taflib.tools.rollingActions.AbstractAction;

/**
 * Checks that the device is rooted. Like every action, it runs on the roller's worker thread.
 */
public class CheckRootAction extends AbstractAction {

	public CheckRootAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		sendResult(RootHelper.isRooted());
	}
}
