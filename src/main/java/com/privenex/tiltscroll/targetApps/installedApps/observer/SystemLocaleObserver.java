/*
 * Listens for system locale changes and tells the owning InstalledAppsLoader its content changed,
 * so the locale-dependent app labels are loaded again. It registers itself with the loader's
 * context on construction, and the loader unregisters it in onReset.
 */
package com.privenex.tiltscroll.targetApps.installedApps.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.targetApps.installedApps.loader.InstalledAppsLoader;

public class SystemLocaleObserver extends BroadcastReceiver {
    private InstalledAppsLoader mLoader;

    public SystemLocaleObserver(InstalledAppsLoader loader) {
        mLoader = loader;
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mLoader.getContext().registerReceiver(this, filter);
    }
    @Override public void onReceive(Context context, Intent intent) {
        LogHelper.log("ADP_SystemLocaleObserver", "+++ The observer has detected a locale change! Notifying Loader... +++");
        // onContentChanged forces a load when the loader is started; otherwise it sets a flag that
        // onStartLoading consumes.
        mLoader.onContentChanged();
    }
}
