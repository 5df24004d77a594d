package com.privenex.tiltscroll.actions;

import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.tiltscroll.helpers.G;

/**
 * Asks the installed native server whether the input device is there.
 */
public class CheckUinputAction extends AbstractAction {

	public CheckUinputAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		sendResult(G.getNativeServerHelper().checkUinput());
	}
}
