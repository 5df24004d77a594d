/*
 * Hosts the help content in a ViewPager with a sliding tab strip above it. setupTabs builds a
 * single tab whose label is the tab_help string and whose page is HelpContentFragment, named by
 * class. That map goes to TabsPagerAdapter through the child fragment manager, so the page is a
 * child fragment nested inside this one.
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

public class HelpTabsFragment extends  CustomFragment {
    public static String TAG = HelpTabsFragment.class.getSimpleName();
    
    private TabsPagerAdapter mTabsAdapter ;
    private ViewPager mTabsPager;
	private PagerSlidingTabStrip mSlidingTabs;
	

	@Override
	public  void  onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    init();
	  }
	 
    private void init () {
    	
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	View view = inflater.inflate(R.layout.fragment_tabs_content, container, false);
    	initView(view);
    	
    	return view;
    }
	
	private void initView(View view) {
		setupTabs(view);
	}
	
	private void setupTabs(View layoutRoot) {
    	// Each entry is one tab: the key is its label and the value is the fragment class name the
    	// adapter pages with.
    	final IndexedHashMap<String, String> tabList = new IndexedHashMap<String, String>();

    	tabList.put(Gtaf.getAppHelper().getResString(R.string.tab_help),HelpContentFragment.class.getName());

    	
    	// The child fragment manager ties the pages' lifecycle to this fragment.
    	mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), 
    			tabList);
    	
    	// The pager id comes from the library's resources and the tab strip id from the app's, so
    	// fragment_tabs_content must contain both.
    	mTabsPager = (ViewPager) layoutRoot.findViewById(com.privenex.taflib.R.id.pager);
    	mSlidingTabs = (PagerSlidingTabStrip) layoutRoot.findViewById(R.id.tabs);

    	// A transparent indicator hides the bar under the selected tab.
    	mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
    	
    	// Space among pager fragments
    	mTabsPager.setPageMargin((int) Gtaf.getAppHelper().getResDimension(R.dimen.main_pager_margin));
    	
    	// The pager needs its adapter before setViewPager, because the tab strip builds its tabs
    	// from that adapter and rejects a pager without one.
    	mTabsPager.setAdapter(mTabsAdapter);

        // giving the pager to the sliding tabs
        // so that the tabs follow the pager
        mSlidingTabs.setViewPager(mTabsPager);
	}

	
	@Override
	  public void onFragmentVisible(){
		  super.onFragmentVisible();
	  }
	 
	 @Override
	    public String getClassTag() {
	        return TAG;
	    }
	 
	 @Override
	    protected boolean allowTracingCycles(){
	        return false;
	    }
	 
	 @Override
	    public  void  onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }
	 
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Gtaf.getViewHelper().unbindDrawables(getView());
		System.gc();
	}
}
