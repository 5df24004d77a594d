package com.privenex.taflib.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment without a view that is kept across configuration changes, so work it runs survives
 * the activity being recreated. Add it by tag in a fragment transaction.
 */
public class TaskFragment extends Fragment {

	public TaskFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
