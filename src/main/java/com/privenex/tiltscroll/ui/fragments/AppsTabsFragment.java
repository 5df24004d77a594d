/*
 * Shows the per-app settings content as the only page of a pager with a tab strip. setupTabs
 * builds a single-entry map from the localized tab title to the AppsContentFragment class name. It
 * hands the map to a TabsPagerAdapter on the child fragment manager and wires that adapter to the
 * ViewPager and the strip. The visibility overrides only call through to the base class.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.ui.tabs.TabsPagerAdapter;

public class AppsTabsFragment extends CustomFragment {

	public static String TAG = AppsTabsFragment.class.getSimpleName();

	private ViewPager mTabsPager;

	private TabsPagerAdapter mTabsAdapter;

	private PagerSlidingTabStrip mSlidingTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_tabs_content, container,
				false);

		initView(view);
		
		return view;
	}

	private void initView(View view) {
		setupTabs(view);
	}
	
	private void setupTabs(View view) {

		final IndexedHashMap<String, String> tabs = new IndexedHashMap<String, String>();
		// There is one entry, so the pager and the strip each hold a single page.
		tabs.put(Gtaf.getAppHelper().getResString(R.string.tab_apps), AppsContentFragment.class.getName());

		// Using the child fragment manager ties the content page to this fragment's lifecycle.
		mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs);

		mTabsPager = (ViewPager) view.findViewById(com.privenex.taflib.R.id.pager);
		mSlidingTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// A transparent indicator hides the underline under the selected tab.
		mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
		int pageMargin = (int) Gtaf.getAppHelper().getResDimension(
				R.dimen.main_pager_margin);
		mTabsPager.setPageMargin(pageMargin);
		// The adapter must be set before setViewPager, because PagerSlidingTabStrip reads the
		// pager's adapter there to build its tabs.
		mTabsPager.setAdapter(mTabsAdapter);
		mSlidingTabs.setViewPager(mTabsPager);

	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		
	}
	
	@Override
	public void onFragmentInvisible() {
		super.onFragmentInvisible();
	}

	@Override
	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Gtaf.getViewHelper().unbindDrawables(getView());
		System.gc();
	}
		
}
