package com.privenex.tiltscroll.targetApps.managedApps;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.targetApps.TargetApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the target apps from the database on a worker thread and delivers them as ManagedAppEntry
 * items sorted by title. The last result is cached in mApps so that a restart redelivers it
 * without querying again.
 */
public class ManagedAppsLoader extends AsyncTaskLoader<List> {
    private static final String TAG = ManagedAppsLoader.class.getSimpleName();

    private List mApps;

    private Loader.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    /**
     * Collator orders titles by locale rules rather than by raw character codes. Every element
     * must be a ManagedAppEntry, or the cast throws ClassCastException.
     */
    private static final Comparator ALPHA_COMPARATOR = new Comparator() {
        private Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Object object1, Object object2) {
            return compare((ManagedAppEntry)object1, (ManagedAppEntry)object2);
        }
        public final int compare(ManagedAppEntry a, ManagedAppEntry b) {
            return sCollator.compare(a.getTitle(), b.getTitle());
        }
    };

    public ManagedAppsLoader(Context context) {
        super(context);
    }


    private void releaseResources(List apps) {
        // For a simple List, there is nothing to do. For something
        // like a Cursor, we would close it here.
    }

    /**
     * An empty database gives an empty list, never null. That list is cached, so no reload happens
     * until content changes or the loader is reset.
     */
    @Override
    public List loadInBackground() {
        List<TargetApp> targetApps = G.getTargetAppsDB().getAllApps();
        LogHelper.log(TAG, "loadInBackground");

        List<ManagedAppEntry> result = new ArrayList<ManagedAppEntry>();
        for (TargetApp targetApp: targetApps) {
            LogHelper.log(TAG, "getPackageName : " + targetApp.getPackageName());
            // Create corresponding list entries for the loaded apps.
            ManagedAppEntry entry =  new ManagedAppEntry(targetApp.getPackageName(),
                    targetApp.getEnableAutoActivation(),
                    targetApp.getEnableAutoDeactivation());
            result.add(entry);
        }

        // Sort the list.
        Collections.sort(result, ALPHA_COMPARATOR);

        return result;
    }

    @Override public void deliverResult(List apps) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (apps != null) {
                releaseResources(apps);
                return;
            }
        }
        // Swap before delivering, so that a later onStartLoading redelivers the newest result.
        List oldApps = mApps;
        mApps = apps;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(apps);
        }

        // At this point we can release the resources associated with
        // 'oldApps' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldApps != null && oldApps != apps) {
            releaseResources(oldApps);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mApps != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mApps);
        }

        // takeContentChanged also clears the pending-change flag, so one change triggers only one
        // reload.
        if (takeContentChanged() || mApps == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }

    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        LogHelper.log(TAG, "+++ onStopLoading() called! +++");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(List apps) {
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'
        // if needed.
        releaseResources(apps);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'apps'
        // if needed.
        if (mApps != null) {
            releaseResources(mApps);
            // With the cache cleared, the next onStartLoading always starts a fresh load.
            mApps = null;
        }
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

}
