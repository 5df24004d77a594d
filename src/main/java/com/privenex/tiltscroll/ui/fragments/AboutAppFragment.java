/*
 * Builds the about page that shows the app's title and version. onCreateView inflates the layout
 * and calls initView to fill the two text views, then runs fixViewGroupRtl on the filled tree.
 * initView takes the version text from getVersionName, which reads it from the package manager.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

/**
 * About page: the app's title (free or pro) and its version.
 */
public class AboutAppFragment extends CustomFragment {

	/**
	 * Simple class name, returned by getClassTag.
	 */
	String TAG = AboutAppFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_app, container, false);
		initView(view);

		Gtaf.getViewHelper().fixViewGroupRtl(view);
		return view;
	}

	/**
	 * The title comes from the pro helper; the version is the about_app_version format filled with
	 * getVersionName's result, so a versionName of "1.0" gives that format with "1.0" in place.
	 */
	private void initView(View view){
		TextView tvAppTitle = (TextView) view.findViewById(R.id.tvAppTitle);
		tvAppTitle.setText(G.getProHelper().getAppTitle());

		TextView tvAppVersion = (TextView) view.findViewById(R.id.tvAppVersion);
		tvAppVersion.setText(Gtaf.getAppHelper().getResString(R.string.about_app_version, getVersionName()));
	}

	/**
	 * The manifest's versionName; empty if the package cannot be read.
	 */
	private String getVersionName(){
		// Stays empty when the lookup throws, so the page still shows the version format with an
		// empty value.
		String name = "";
		try {
			// Needs the fragment attached to an activity, as it is during onCreateView; flag 0
			// requests no extra package details.
			name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.logx(e);
		}
		return name;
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
