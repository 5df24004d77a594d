package com.privenex.taflib.ui.windows;

/**
 * Message dialog: a small icon, a title, a message and a Close button.
 */
public class MsgDialog extends TafDefaultDialog {
	public static String TAG = MsgDialog.class.getSimpleName();

	/**
	 * iconRes 0 shows no icon.
	 */
	public MsgDialog(String title, String msg, int iconRes) {
		super();
		setTitle(title);
		setMessage(msg);
		setSmallIcon(iconRes);
		selectButtons(BUTTONS_CLOSE);
	}
}
