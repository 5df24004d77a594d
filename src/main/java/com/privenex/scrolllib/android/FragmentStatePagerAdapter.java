package com.privenex.scrolllib.android;

import android.support.v4.app.FragmentManager;

/**
 * The support library's FragmentStatePagerAdapter, under the name the app's pager adapters extend.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	public FragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

}
