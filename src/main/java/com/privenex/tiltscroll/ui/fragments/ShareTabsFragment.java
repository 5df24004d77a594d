/*
 * Shows one tabbed page, a ShareContentFragment, under a sliding tab strip. onCreateView inflates
 * the shared tabs layout, and setupTabs builds TabsPagerAdapter from a map of title to class name.
 * It then binds the adapter to the pager and the pager to the strip. onDestroyView passes the
 * inflated tree to the view helper to unbind its drawables.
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

public class ShareTabsFragment extends CustomFragment {
    public static String TAG = ShareTabsFragment.class.getSimpleName();
    private ViewPager mViewPager = null;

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
        IndexedHashMap tabsData = new IndexedHashMap<>();
        // A single entry gives a single tab. The adapter creates the page from the class name, and
        // the tab label comes from the localized title.
        tabsData.put(Gtaf.getAppHelper().getResString(R.string.tab_share), ShareContentFragment.class.getName());

        // The child fragment manager ties the ShareContentFragment page to this fragment's
        // lifecycle.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabsData);

        // The pager id comes from the library's R class, and the strip id comes from the app's R
        // class. Both live in fragment_tabs_content.
        mTabsPager = (ViewPager) mainV.findViewById(com.privenex.taflib.R.id.pager);
        mSlidingTabs = (PagerSlidingTabStrip) mainV.findViewById(R.id.tabs);
        // The indicator is set to transparent, so the selected tab shows no underline.
        mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
        // The dimension is cast to int, which drops any fraction, and becomes the gap between
        // pages.
        int pageMargin = (int) Gtaf.getAppHelper().getResDimension(R.dimen.main_pager_margin);
        mTabsPager.setPageMargin(pageMargin);
        // The adapter is attached first, because setViewPager reads the tab titles and count from
        // the pager's adapter.
        mTabsPager.setAdapter(mTabsAdapter);
        mSlidingTabs.setViewPager(mTabsPager);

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
		// This runs after super.onDestroyView. The helper receives the root from getView and
		// unbinds the drawables in that tree.
		Gtaf.getViewHelper().unbindDrawables(getView());
		System.gc();
	}


}
