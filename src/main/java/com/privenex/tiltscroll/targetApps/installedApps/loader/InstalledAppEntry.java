/*
 * Wraps one installed application's ApplicationInfo for the installed-apps list, caching a display
 * label and a selection flag. InstalledAppsLoader builds each entry and calls loadLabel before
 * sorting. The label then serves as title, toString text and sort key. The icon is resolved again
 * on every call through the loader's PackageManager.
 */
package com.privenex.tiltscroll.targetApps.installedApps.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.io.File;

public class InstalledAppEntry {
    private final InstalledAppsLoader mLoader;
    private final ApplicationInfo mInfo;
    private final File mApkFile;
    private String mLabel;
    private boolean mSelected = false;

    /**
     * Records whether the APK at sourceDir existed on the last check; loadLabel and getIcon update
     * it.
     */
    private boolean mMounted;

    public InstalledAppEntry(InstalledAppsLoader loader, ApplicationInfo info) {
        mLoader = loader;
        mInfo = info;
        mApkFile = new File(info.sourceDir);
    }

    public void setSelected(boolean s){
        mSelected = s;
    }

    public boolean getSelected(){
        return mSelected;
    }

    public String getPackageName() { return mInfo.packageName; }

    public String getTitle() {
        return mLabel;
    }

    public Drawable getIcon() {
        Drawable icon = null;

        // No icon is cached, so the first branch is always taken.
        if (icon == null) {
            // The real icon is loaded only while the APK file exists; otherwise the system default
            // app icon below is returned.
            if (mApkFile.exists()) {
                return mInfo.loadIcon(mLoader.mPackageManager);
            }
            mMounted = false;
        } else {
            if (mMounted) {
                return icon;
            }
            if (mApkFile.exists()) {
                mMounted = true;
                return mInfo.loadIcon(mLoader.mPackageManager);
            }
        }

        icon = mLoader.getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);

        return icon;
    }

    @Override public String toString() {
        return mLabel;
    }

    /**
     * Runs again only while the label is unset or the APK was last seen missing. A missing APK or
     * a null label falls back to the package name.
     */
    void loadLabel(Context context) {
        if (mLabel == null || !mMounted) {
            if (!mApkFile.exists()) {
                mMounted = false;
                mLabel = mInfo.packageName;
            } else {
                mMounted = true;
                CharSequence label = mInfo.loadLabel(context.getPackageManager());
                mLabel = label != null ? label.toString() : mInfo.packageName;
            }
        }
    }

}
