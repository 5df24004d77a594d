package com.privenex.tiltscroll.actions;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.tools.rollingActions.AbstractAction;

/**
 * Asks for root access; blocks until the root shell answers.
 */
public class RootAccessAction extends AbstractAction {

	public RootAccessAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		sendResult(Gtaf.getRootHelper().getRootAccess());
	}
}
