/*
 * Builds the contact page. initView reads the contact address from resources once, shows it inside
 * the about_contact_message text, and wires the send button to pass that same address to
 * LogReporter.sendEmail. The mail gets a subject from resources and an empty body.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.LogReporter;

/**
 * About page: how to reach the developer, with a button that opens a mail to the contact address.
 */
public class AboutContactFragment extends CustomFragment {

	String TAG = AboutContactFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_contact, container, false);
		initView(view);

		Gtaf.getViewHelper().fixViewGroupRtl(view);
		return view;
	}

	private void initView(View view){
		// Final because the click listener captures it, so the shown message and the mail always
		// use the same address.
		final String email = Gtaf.getAppHelper().getResString(R.string.alert_reportAppNotWorking_email);

		TextView tvContactMessage = (TextView) view.findViewById(R.id.tvContactMessage);
		tvContactMessage.setText(Gtaf.getAppHelper().getResString(R.string.about_contact_message, email));

		Button btnSend = (Button) view.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click rather than when the view is built.
				String subject = Gtaf.getAppHelper().getResString(R.string.about_contact_emailSubject);
				// AboutTest expects this to start an ACTION_SEND intent carrying this address in
				// EXTRA_EMAIL and this subject in EXTRA_SUBJECT.
				LogReporter.sendEmail(email, subject, "");
			}
		});
	}

	@Override
	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}

}
