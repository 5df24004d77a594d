/*
 * Shows one tabbed page, a HomeMainFragment, under a sliding tab strip. onCreateView inflates the
 * shared tabs layout and then hands a map of tab title to fragment class name to TabsPagerAdapter.
 * It binds the adapter to the pager and then binds the pager to the strip. The adapter, pager and
 * strip fields are set only during that setup. onDestroyView hands the inflated view tree to the
 * view helper to unbind its drawables.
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

public class HomeTabsFragment extends CustomFragment {
    public static String TAG = HomeTabsFragment.class.getSimpleName();

    private TabsPagerAdapter mTabsAdapter;
    private ViewPager mTabsPager;
    private PagerSlidingTabStrip mSlidingTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootV = inflater.inflate(R.layout.fragment_tabs_content, container, false);
		initView(rootV);
		return rootV;
	}

	private void initView(View rootV) {
        setupTabs(rootV);
	}

    private void setupTabs(View mainV) {
        // Each entry pairs a localized tab title with the fully qualified class name of the page
        // fragment, and TabsPagerAdapter builds the pages from this map. A further put here adds a
        // further entry for the adapter.
        IndexedHashMap tabsData = new IndexedHashMap<>();
        tabsData.put(Gtaf.getAppHelper().getResString(R.string.tab_startUp), HomeMainFragment.class.getName());

        // The child fragment manager nests the page fragments under this fragment, so their
        // lifecycle follows this fragment and not the activity.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabsData);

        // The pager id comes from the library's R class, while the strip id comes from the app's R
        // class. Both are looked up in fragment_tabs_content.
        mTabsPager = (ViewPager) mainV.findViewById(com.privenex.taflib.R.id.pager);
        mSlidingTabs = (PagerSlidingTabStrip) mainV.findViewById(R.id.tabs);
        // A transparent indicator hides the line the strip draws under the selected tab.
        mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
        // The dimension is cast to int, which drops any fractional pixels, and is then used as the
        // gap between pages.
        int pageMargin = (int) Gtaf.getAppHelper().getResDimension(R.dimen.main_pager_margin);
        mTabsPager.setPageMargin(pageMargin);
        // The adapter must be set before setViewPager, because the strip reads the tab count and
        // titles from the pager's adapter when it is bound.
        mTabsPager.setAdapter(mTabsAdapter);
        mSlidingTabs.setViewPager(mTabsPager);

    }

	public void onFragmentVisible() {
		super.onFragmentVisible();
	}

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
	public void onDestroyView() {
		super.onDestroyView();
		// This runs after super.onDestroyView, and the root returned by getView is passed to the
		// helper to unbind the drawables in its tree.
		Gtaf.getViewHelper().unbindDrawables(getView());
		System.gc();
	}


}
