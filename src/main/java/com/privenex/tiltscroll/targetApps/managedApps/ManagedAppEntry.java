/*
 * Holds one managed target app for ManagedAppsAdapter as a package name plus enabled, banished and
 * selection flags. Title and icon are not stored. They are looked up through Gtaf's package helper
 * on every call, so each getView repeats that lookup.
 */
package com.privenex.tiltscroll.targetApps.managedApps;

import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.Gtaf;

public class ManagedAppEntry {

    private String mPackageName;
    private boolean mEnabled = false;
    private boolean mSelected = false;
    private boolean mBanished = false;


    public ManagedAppEntry(String pckg, boolean enabled, boolean banished) {
        mPackageName = pckg;
        mEnabled = enabled;
        mBanished = banished;
    }

    public void setSelected(boolean s){
        mSelected = s;
    }

    public boolean getSelected(){
        return mSelected;
    }

    public String getPackageName() { return mPackageName; }

    public boolean getEnabled() { return mEnabled; }
    public boolean getBanished() { return mBanished; }

    public String getTitle() {
        return Gtaf.getPackageHelper().getAppTitle(mPackageName);
    }

    public Drawable getIcon() {
        return Gtaf.getPackageHelper().getAppIcon(mPackageName);
    }

}
