/*
 * Loads the device's installed applications off the main thread as InstalledAppEntry objects,
 * drops excluded packages and returns them sorted by label. onStartLoading redelivers any cached
 * list, creates the package and locale receivers once, and forces a load when content changed or
 * nothing is cached. loadInBackground produces the list, and deliverResult swaps it into mApps.
 * onReset cancels work, drops the cache and unregisters both receivers. Exclusion lists are read
 * during loadInBackground, so setter changes take effect on the next load.
 */
package com.privenex.tiltscroll.targetApps.installedApps.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.targetApps.installedApps.observer.InstalledAppsObserver;
import com.privenex.tiltscroll.targetApps.installedApps.observer.SystemLocaleObserver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstalledAppsLoader extends AsyncTaskLoader {

    /**
     * Package-private so InstalledAppEntry can load icons with it.
     */
    final PackageManager mPackageManager;
    /**
     * Last delivered list; it is redelivered on restart and released when replaced or on reset.
     */
    private List mApps;
    private List mExcludedPackages;
    private List mExcludedParentPackages;

    private InstalledAppsObserver mAppsObserver;
    private SystemLocaleObserver mLocaleObserver;
    /**
     * Orders entries by label with a Collator, so comparison follows the default locale's rules
     * rather than raw char codes. The Collator is fixed when the class loads.
     */
    private static final Comparator ALPHA_COMPARATOR = new Comparator() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Object object1, Object object2) {
            return sCollator.compare(((InstalledAppEntry)object1).getTitle(),
                    ((InstalledAppEntry)object2).getTitle());
        }
    };


    public InstalledAppsLoader(Context context) {
        super(context);
        mPackageManager = getContext().getPackageManager();
        mExcludedPackages = new ArrayList();
    }

    public void setExcludedPackages(List excludedPackages){
        mExcludedPackages = excludedPackages;
    }
    public void setExcludedParentPackages(List excludedPackages){
        mExcludedParentPackages = excludedPackages;
    }

    /**
     * An exact match in mExcludedPackages wins first. Otherwise a parent matches itself or any
     * name under it followed by a dot: parent com.foo excludes com.foo and com.foo.bar but not
     * com.foobar.
     */
    private boolean isExcluded(String pckg){
        if ( mExcludedPackages.contains(pckg) ){
            return true;
        }

        for(String parent : (List<String>)mExcludedParentPackages){
            if ( pckg.equals(parent) || pckg.startsWith(parent + ".")  ){
                return true;
            }
        }

        return false;
    }

    @Override public List loadInBackground() {
        LogHelper.log("ADP_AppListLoader", "+++ loadInBackground() called! +++");

        // Flags 0 asks for basic ApplicationInfo only. A null result becomes an empty list, so the
        // loop below runs zero times.
        List<ApplicationInfo> apps = mPackageManager.getInstalledApplications(0);
        if (apps == null) {
            apps = new ArrayList<ApplicationInfo>();
        }

        List<InstalledAppEntry> entries = new ArrayList<InstalledAppEntry>();

        for (int i = 0; i < apps.size(); i++) {
            String pckg = apps.get(i).packageName;
            if (mExcludedPackages != null && isExcluded(pckg)){
                continue;
            }

            InstalledAppEntry entry = new InstalledAppEntry(this, apps.get(i));
            // Labels are loaded here, on the background thread, because the sort below needs them.
            entry.loadLabel(getContext());
            entries.add(entry);
        }

        Collections.sort(entries, ALPHA_COMPARATOR);

        return entries;
    }

    @Override public void deliverResult(Object apps) {
        deliverResult((List) apps);
    }

    /**
     * A result arriving after reset is released and dropped. Otherwise the new list is cached
     * before delivery, and the previous list is released only afterwards and only when it is a
     * different object. This way the same list redelivered from onStartLoading is not released.
     */
    public void deliverResult(List apps) {
        if (isReset()) {
            Log.w("ADP_AppListLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
            if (apps != null) {
                releaseResources(apps);
                return;
            }
        }
        List oldApps = mApps;
        mApps = apps;

        // While stopped the list is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            LogHelper.log("ADP_AppListLoader", "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
            super.deliverResult(apps);
        }

        if (oldApps != null && oldApps != apps ) {
            LogHelper.log("ADP_AppListLoader", "+++ Releasing any old data associated with this Loader. +++");
            releaseResources(oldApps);
        }
    }

    @Override protected void onStartLoading() {
        LogHelper.log("ADP_AppListLoader", "+++ onStartLoading() called! +++");
        if (mApps != null) {
            LogHelper.log("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            deliverResult(mApps);
        }
        // Receivers are created once per reset cycle; onReset unregisters both from the context
        // and nulls the fields to mark them absent.
        if (mAppsObserver == null) {
            mAppsObserver = new InstalledAppsObserver(this);
        }

        if (mLocaleObserver == null) {
            mLocaleObserver = new SystemLocaleObserver(this);
        }
        // takeContentChanged also clears the flag set by onContentChanged while stopped, so one
        // change forces one reload.
        if (takeContentChanged()) {
            LogHelper.log("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
            forceLoad();
        } else if (mApps == null) {

            LogHelper.log("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }
    @Override protected void onStopLoading() {
        LogHelper.log("ADP_AppListLoader", "+++ onStopLoading() called! +++");
        // Stopping cancels an in-flight load; the cached list stays for the next start.
        cancelLoad();
    }

    @Override protected void onReset() {
        LogHelper.log("ADP_AppListLoader", "+++ onReset() called! +++");
        // The in-flight load is cancelled before the cached list is released and the receivers are
        // unregistered.
        onStopLoading();
        if (mApps != null) {
            releaseResources(mApps);
            mApps = null;
        }
        if (mAppsObserver != null) {
            getContext().unregisterReceiver(mAppsObserver);
            mAppsObserver = null;
        }
        if (mLocaleObserver != null) {
            getContext().unregisterReceiver(mLocaleObserver);
            mLocaleObserver = null;
        }
    }

    @Override public void onCanceled(Object apps) {
        onCanceled((List) apps);
    }

    /**
     * A cancelled load's result is not delivered, so its list is released here instead.
     */
    public void onCanceled(List apps) {
        LogHelper.log("ADP_AppListLoader", "+++ onCanceled() called! +++");
        super.onCanceled(apps);
        releaseResources(apps);
    }

    @Override public void forceLoad() {
        LogHelper.log("ADP_AppListLoader", "+++ forceLoad() called! +++");
        super.forceLoad();
    }
    private void releaseResources(List apps) {

    }
}
