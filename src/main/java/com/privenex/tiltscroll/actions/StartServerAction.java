package com.privenex.tiltscroll.actions;

import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.tiltscroll.helpers.G;

/**
 * Starts the server through ServerManager; the result arrives later, on the manager's thread.
 */
public class StartServerAction extends AbstractAction {

	/**
	 * ServerManager holds the callback weakly, so this field keeps it until the answer comes.
	 */
	private CallbackListener mStartCallback;

	public StartServerAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		mStartCallback = new CallbackListener() {
			@Override
			public void onFinish(boolean state, Object returnData) {
				sendResult(state);
			}
		};
		G.getServerManager().startAsync(mStartCallback);
	}
}
