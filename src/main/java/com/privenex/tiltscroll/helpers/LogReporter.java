package com.privenex.tiltscroll.helpers;

import android.content.Intent;

/**
 * Sends logs to the developer by mail.
 */
public class LogReporter {

	/**
	 * Opens a mail app with the receiver, subject and body filled in. Started from the app
	 * context, so it runs in a new task.
	 */
	public static void sendEmail(String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		G.getContext().startActivity(intent);
	}
}
