package com.privenex.tiltscroll.actions;

import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.tiltscroll.helpers.G;

/**
 * Installs the native server unless it is already installed.
 */
public class SetupServerAction extends AbstractAction {

	public SetupServerAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		sendResult(G.getNativeServerHelper().isServerInstalled() || G.getNativeServerHelper().setupServer());
	}
}
