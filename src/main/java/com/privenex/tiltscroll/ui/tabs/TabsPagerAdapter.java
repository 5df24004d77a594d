/*
 * Turns an indexed map into pager pages. The key at a position is the tab title, and the value is
 * the class name of the fragment created for that page.
 */
package com.privenex.tiltscroll.ui.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privenex.scrolllib.android.FragmentStatePagerAdapter;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.tiltscroll.helpers.G;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

	private IndexedHashMap<String, String> mPages;
	private Context mContext;
	
	public TabsPagerAdapter(FragmentManager fm, IndexedHashMap<String, String> pages) {
		super(fm);

		mPages = pages;
		mContext = G.getContext();
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.getKey(position);
	}
	
	@Override
	public int getCount() {
		return mPages.size();
	}

	
	@Override
	public Fragment getItem(int position) {
		String clName = mPages.get(position);
		// Fragment.instantiate builds the page by reflection with no arguments, so each class
		// needs a public no-argument constructor.
		return Fragment.instantiate(mContext, clName);
	}


	@Override
	  public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes notifyDataSetChanged recreate every page instead of
	    // keeping existing ones.
	    return POSITION_NONE;
	  }

	

}
