/*
 * Hosts the three about pages in a swipeable pager with a tab strip. setupTabs maps each localized
 * tab title to the class name of the fragment shown on that page and hands the map to a
 * TabsPagerAdapter. It then wires that adapter to the ViewPager and the strip. When the view is
 * destroyed, the fragment passes its view to the helper that unbinds drawables and requests a
 * garbage collection.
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

public class AboutTabsFragment extends CustomFragment {

	public static String TAG = AboutTabsFragment.class.getSimpleName();
	
	private ViewPager mTabsPager;

	private TabsPagerAdapter mTabsAdapter;

	private PagerSlidingTabStrip mSlidingTabs;
	
	String SAVE_TAG_NAVBAR = "tagApp";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabs_content, container, false);
		initView(view);
		return view;
	}

	private void initView(View view){
		setupTabs(view);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after super.onDestroyView, while getView still returns the view being torn
        // down, so the helper receives it.
        Gtaf.getViewHelper().unbindDrawables( getView());
        System.gc();
    }

	@Override
	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}
	
	private void setupTabs(View view){

		// Tabs are keyed by their localized titles, so the titles double as map keys.
		IndexedHashMap<String, String> tabs = new IndexedHashMap<String, String>();
		tabs.put( Gtaf.getAppHelper().getResString(R.string.about_tabTitle_app),					AboutAppFragment.class.getName());
		tabs.put( Gtaf.getAppHelper().getResString(R.string.about_tabTitle_contact),						AboutContactFragment.class.getName());
		tabs.put( Gtaf.getAppHelper().getResString(R.string.about_tabTitle_notes),				AboutNotesFragment.class.getName());
		
        // The child fragment manager makes the page fragments children of this fragment, so they
        // follow its lifecycle.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs);

        // The pager id comes from the library's resources and the tab strip id from the app's,
        // both in the shared tabs layout.
        mTabsPager = (ViewPager)view.findViewById(com.privenex.taflib.R.id.pager);
        mSlidingTabs=(PagerSlidingTabStrip)view.findViewById(R.id.tabs);
        // A transparent indicator hides the strip's underline under the selected tab.
        mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
		int pageMargin = (int)Gtaf.getAppHelper().getResDimension(R.dimen.main_pager_margin);
		mTabsPager.setPageMargin(pageMargin);
        // The adapter must be set before setViewPager, because PagerSlidingTabStrip reads the
        // pager's adapter there to build its tabs.
        mTabsPager.setAdapter(mTabsAdapter);
        mSlidingTabs.setViewPager(mTabsPager);
	}
}
