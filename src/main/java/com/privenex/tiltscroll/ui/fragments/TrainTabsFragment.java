/*
 * Hosts a ViewPager joined to a sliding tab strip. The tabs come from an indexed map of tab title
 * to fragment class name, which holds a single Train tab backed by TrainContentFragment. The map
 * goes to TabsPagerAdapter, built on the child fragment manager so the pages live inside this
 * fragment's lifecycle.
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

public class TrainTabsFragment extends CustomFragment {
	
	 public static String TAG = TrainTabsFragment.class.getSimpleName();

	    private TabsPagerAdapter mTabsAdapter;
		private ViewPager mTabsPager;
		private PagerSlidingTabStrip mSlidingTabs;
		
		 ViewPager mViewPager = null ;
	     	 
	      

	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        init();
	    }
	    
	    private void init(){
	    	
	    }
		

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        View v = inflater.inflate(R.layout.fragment_tabs_content, container, false);
	        initView(v);
	        return v;
	    }

	    private void initView(View v){
	    	setupTabs(v);
	    }
	    
	    private void setupTabs(View v){
	    
			IndexedHashMap<String, String> tabs = new IndexedHashMap<String, String>();
	        // The key is the tab title taken from the string resource. The value is the class name
	        // that the adapter instantiates for that page.
	        tabs.put(Gtaf.getAppHelper().getResString(R.string.tab_train), TrainContentFragment.class.getName());
	        
	        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabs);
	        // The pager id comes from the library's R class, while the tab strip id comes from the
	        // app's R class. Both views live in fragment_tabs_content.
	        mTabsPager = (ViewPager)v.findViewById(com.privenex.taflib.R.id.pager);		
	        mSlidingTabs = (PagerSlidingTabStrip)v.findViewById(R.id.tabs);
			
	        // A transparent indicator hides the strip's underline under the selected tab.
	        mSlidingTabs.setIndicatorColor(Color.TRANSPARENT);
	        
	        // The dimension resource is cast to int, which truncates any fraction, and sets the
	        // pixel gap between pages.
	        mTabsPager.setPageMargin((int)Gtaf.getAppHelper().getResDimension(R.dimen.main_pager_margin));
	        mTabsPager.setAdapter(mTabsAdapter);
	        // This call must follow setAdapter, because PagerSlidingTabStrip reads the titles from
	        // the pager's adapter and throws if there is none.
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
	        Gtaf.getViewHelper().unbindDrawables(this.getView());
	        // Drawables are unbound from the view tree before the collector is requested, so their
	        // bitmaps can be reclaimed.
	        System.gc();
	    }
		
		
}
