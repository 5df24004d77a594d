/*
 * Tracks which app is in the foreground and which scroll settings apply to it, choosing between
 * per-app entries from the target apps database and one global entry filled from the preference
 * store. Package changes arrive through a running-apps listener into onRunningAppChanged, which
 * skips ignored packages, resolves the entry, and then activates, deactivates, starts or stops the
 * server according to the app's auto flags and the per-app flags kept in preferences. Preference
 * edits come in through onGlobalPrefChanged, and app edits go out through persist, which writes
 * the database and may copy values into the global preferences. Registered listeners hear about
 * app switches, and about persists made while the server is activated, and setup must run before
 * any switch is seen.
 */
package com.privenex.tiltscroll.targetApps;

import android.content.Context;

import com.privenex.scrolllib.helpers.Gscroll;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TargetAppsManager {
    public static String TAG = TargetAppsManager.class.getSimpleName();
    /**
     * Sentinel package name of the global entry; isTargetAvailable compares the current entry's
     * package against it to tell the global entry from a real app.
     */
    private static String GLOBAL_APP_PACKAGE = "#GLOBAL#";
    /**
     * Read once when the singleton is built and used only to put this app's own package on the
     * ignore list.
     */
    private Context mContext=G.getContext();

    /**
     * Receives onTargetAppChanged after app switches and onTargetAppUpdated after persists, filled
     * through addListener and emptied through removeListener.
     */
    private WeakArrayList mTargetAppsListeners = new WeakArrayList();
    /**
     * Entry whose settings are in force; it falls back to mGlobalApp when the service is disabled,
     * when per-app settings are turned off, or when the foreground package has no stored row.
     */
    private TargetApp mRunningApp;
    /**
     * Filled from preferences in the constructor and then kept in step one key at a time by
     * onGlobalPrefChanged.
     */
    private TargetApp mGlobalApp =new TargetApp(GLOBAL_APP_PACKAGE);;
    /**
     * Matched exactly against the foreground package name.
     */
    private ArrayList mIgnoredPackages;
    /**
     * Matched against the name itself or any package below it, so a package ending in ".latin"
     * under the listed prefix is ignored, while a name that only shares the prefix letters without
     * the dot is not.
     */
    private ArrayList mIgnoredParentPackages;

    private RunningAppsListenerImpl mRunningAppsListener;


    /**
     * The global entry is loaded before it becomes the running app so the first reader already
     * sees preference values; building the instance reads preferences and the context, so G must
     * be ready before the first getInstance.
     */
    private TargetAppsManager() {
        loadGlobalSettings(mGlobalApp);

        mRunningApp = mGlobalApp;
        mRunningAppsListener = new RunningAppsListenerImpl( this );

        mIgnoredPackages =new ArrayList();
        mIgnoredPackages.add("com.android.systemui");
        // Opening this app's own screens must not replace the app being configured.
        mIgnoredPackages.add(mContext.getPackageName());

        mIgnoredParentPackages =new ArrayList();
        mIgnoredParentPackages.add("com.android.inputmethod");
    }

    /**
     * Holder-class idiom: the instance is built on first call, and JVM class initialisation makes
     * that creation happen once.
     */
    public static TargetAppsManager getInstance() {
        return TargetAppsManager.Loader.INSTANCE;
    }

    private static class Loader {
        private static final TargetAppsManager INSTANCE = new TargetAppsManager();
    }

    /**
     * Until this runs the running-apps manager has no listener of ours, so mRunningApp stays the
     * global entry.
     */
    public void setup() {
        Gtaf.getRunningAppsManager().addListener( mRunningAppsListener);
    }

    /**
     * Goes through getCurrentTargetApp, so calling it can also reset mRunningApp to the global
     * entry when the service is disabled.
     */
    public boolean isRunning( TargetApp app) {
        return app.equals(getCurrentTargetApp());
    }

    public boolean isGlobal( TargetApp app) {
        return app.equals(mGlobalApp);
    }

    public ArrayList getIgnoredPackages() {
        return mIgnoredPackages;
    }

    public ArrayList getIgnoredParentPackages() {
        return mIgnoredParentPackages;
    }

    /**
     * False while the service is off or while no stored app is in front, since both cases leave
     * the global entry current.
     */
    public boolean isTargetAvailable() {
        return isServiceEnabled() && !getCurrentTargetApp().getPackageName().equals(GLOBAL_APP_PACKAGE);
    }

    /**
     * Needs both the accessibility service and the per-app preference; either one off makes every
     * per-app path fall back to the global entry.
     */
    public boolean isServiceEnabled() {
        return Gscroll.getServicesManager().isMainAccessibilityServiceEnabled() && G.getPrefHelper().getEnablePerAppSettings();
    }

    public TargetApp getCurrentTargetApp() {
        LogHelper.log(TAG, "getCurrentTargetApp");
        LogHelper.log(TAG, "isServiceEnabled : " + isServiceEnabled());

        // Side effect: once the service is off the running app is reset and stays global after
        // re-enabling until the next package change.
        if (!isServiceEnabled()) {
            mRunningApp = mGlobalApp;
        }

        return mRunningApp;
    }

    /**
     * Three paths: the global entry is stored and copied to preferences; a running app that
     * follows global settings stores only its three per-app flags while its scroll values become
     * the global preferences; any other app is stored whole.
     */
    public void persist(TargetApp app) {
        LogHelper.log(TAG, "persist : "+app.getPackageName());
        LogHelper.log(TAG, "isGlobal : "+isGlobal(app));

        if (!isGlobal(app)) {
            // Example: editing the speed of a foreground app with useGlobalSettings true leaves
            // its stored speed unchanged and writes the new speed to the global preferences
            // instead.
            if (isRunning(app) && app.getUseGlobalSettings()) {
                if (app.getUseGlobalSettings()) {
                    persistNonGlobalSction(app);
                    exportToGlobalSettings(app);
                }

            } else {
                G.getTargetAppsDB().updateApp(app);
            }
        } else {
            G.getTargetAppsDB().updateApp(app);
            exportToGlobalSettings(app);
        }
        // notify jni interface to update settings
        if ( G.getServerManager().isActivated()) {
            // Native settings and update listeners are refreshed only while the server is
            // activated; otherwise the new values are picked up later.
            G.getJniProxy().updatePrefs();
            notifyAppUpdateListeners();
        }
    }

    // when a preference is changed, load the preference associated with the key
    // into the given targetApp
    public void loadGlobalSetting( TargetApp app, String key) {
        // Copies just the field that matches the key; an unknown key leaves the app untouched, and
        // a null key would throw at the first equals.
        LogHelper.log(TAG, "loadGlobalSetting");
        LogHelper.log(TAG, "package : "+app.getPackageName());
        LogHelper.log(TAG, "key : "+key);

        if (key.equals(PrefHelper.KEY_PREF_ORIENTATION)){
            app.setOrientation(G.getPrefHelper().getOrientation());
        }
        else if (key.equals(PrefHelper.KEY_PREF_SPEED_TYPE)){
            app.setSpeedType(G.getPrefHelper().getSpeedType());
        }
        else if (key.equals(PrefHelper.KEY_PREF_OPERATING_MODE)){
            app.setOperatingMode(G.getPrefHelper().getOperatingMode());
        }
        else if (key.equals(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED)){
            app.setUpScrollingSpeed(G.getPrefHelper().getUpScrollingSpeed());
        }
        else if (key.equals(PrefHelper.KEY_PREF_DOWN_SCROLLING_SPEED)){
            app.setDownScrollingSpeed(G.getPrefHelper().getDownScrollingSpeed());
        }
        else if (key.equals(PrefHelper.KEY_PREF_RIGHT_SCROLLING_SPEED)){
            app.setRightScrollingSpeed(G.getPrefHelper().getRightScrollingSpeed());
        }
        else if (key.equals(PrefHelper.KEY_PREF_LEFT_SCROLLING_SPEED)){
            app.setLeftScrollingSpeed(G.getPrefHelper().getLeftScrollingSpeed());
        }
        else if (key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_X)){
            app.setScrollAreaX(G.getPrefHelper().getScrollAreaX());
        }
        else if (key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_Y)){
            app.setScrollAreaY(G.getPrefHelper().getScrollAreaY());
        }
        else if (key.equals(PrefHelper.KEY_PREF_SCROLL_TYPE)){
            app.setScrollType(G.getPrefHelper().getScrollType());
        }
    }


    /**
     * Copies all ten scroll values from preferences, used at construction and whenever an app that
     * follows global settings comes to the front.
     */
    public void loadGlobalSettings( TargetApp app) {
        app.setScrollAreaX(G.getPrefHelper().getScrollAreaX());
        app.setScrollAreaY(G.getPrefHelper().getScrollAreaY());
        app.setUpScrollingSpeed(G.getPrefHelper().getUpScrollingSpeed());
        app.setDownScrollingSpeed(G.getPrefHelper().getDownScrollingSpeed());
        app.setRightScrollingSpeed(G.getPrefHelper().getRightScrollingSpeed());
        app.setLeftScrollingSpeed(G.getPrefHelper().getLeftScrollingSpeed());
        app.setOrientation(G.getPrefHelper().getOrientation());
        app.setOperatingMode(G.getPrefHelper().getOperatingMode());
        app.setSpeedType(G.getPrefHelper().getSpeedType());
        app.setScrollType(G.getPrefHelper().getScrollType());
    }

    // user is changing the global preferences
    public void onGlobalPrefChanged(String key){

        // Turning per-app settings off reverts to the global entry at once; turning them on
        // changes nothing until the next package change.
        if (key.equals(PrefHelper.KEY_PREF_ENABLE_PER_APP_SETTINGS)){
            if (!G.getPrefHelper().getEnablePerAppSettings()) {
                mRunningApp = mGlobalApp;
            }
        } else {
            // apply the changes to the globalApp
            loadGlobalSetting(mGlobalApp,key);

            // apply the changes to the running application targeted
            // by the global pref
            if (isServiceEnabled()) {
                // The global entry was already updated above, so only a foreground app that
                // follows global settings also takes the changed key.
                TargetApp currentTargetApp = getCurrentTargetApp();
                if (!isGlobal(currentTargetApp) && currentTargetApp.getUseGlobalSettings())
                    loadGlobalSetting(currentTargetApp,key);
            }
        }

    }


    /**
     * With the service disabled the call does nothing at all, not even notifying listeners.
     */
    public void onRunningAppChanged(String runningPackage){
        LogHelper.log(TAG, "onRunningAppChanged : "+runningPackage);

        if (isServiceEnabled()) {

            if (mIgnoredPackages.contains(runningPackage)) {
                LogHelper.log(TAG, "Package ignored");
                return;
            }

            boolean packageIgnored=false;
            for (Object packageName : mIgnoredParentPackages) {
                // Parent names are prefix-matched with a trailing dot so sibling packages sharing
                // the same leading letters stay managed.
                if (runningPackage.equals(packageName.toString()) || runningPackage.startsWith(packageName+".") ) {
                    packageIgnored=true;
                    break;
                }
            }
            if (packageIgnored) {
                LogHelper.log(TAG, "Package ignored");
                return;
            }

            // A null result means the package has no stored settings, and the global entry is used
            // for it.
            TargetApp runningApp= G.getTargetAppsDB().getOneByPackage(runningPackage);
            if (runningApp == null) {
                LogHelper.log(TAG, "App not managed");

                runningApp=mGlobalApp;
            }
            else {
                // apps using the global settings get the current global preferences
                if (runningApp.getUseGlobalSettings()) {
                    // Stored values may lag behind preferences, so they are refreshed before the
                    // app becomes current.
                    loadGlobalSettings( runningApp);
                }
            }

            mRunningApp =runningApp;

            LogHelper.log(TAG, "getSpeedType : "+mRunningApp.getSpeedType());

            // Order of checks: auto-deactivation first, then a pending per-app deactivation, then
            // auto-activation, and otherwise restore whatever an earlier app changed.
            if (runningApp.getEnableAutoDeactivation()) {

                if ( G.getServerManager().isActivated()) {
                    // The flag remembers that this deactivation came from an app, so the restore
                    // branch can reactivate later.
                    G.getPrefHelper().setPerAppDeactivationFlag(true);
                    G.getServerManager().deactivateAsync(null);
                }
            }
            else if ( G.getPrefHelper().getPerAppDeactivationFlag()) {
                // An app without auto-deactivation arrives while that flag is set; sticky
                // activation runs if the server is started, and the flag is left set here.
                if ( G.getServerManager().isStarted()){
                    G.getServerManager().startStickyActivationAsync(null);
                }
            } else if (runningApp.getEnableAutoActivation()) {

                if ( !G.getServerManager().isActivated()){
                    // Recording that the server was off lets the restore branch stop it again when
                    // an app without auto-activation takes over.
                    if (!G.getServerManager().isStarted()){
                        // if server is off
                        G.getPrefHelper().setPerAppServerStartFlag(true);
                    } 
                    G.getPrefHelper().setPerAppActivationFlag(true);
                    // force activation
                    G.getServerManager().forceActivateAsync(new CallbackListener(){
                        @Override
                        public void onFinish(boolean result, Object data) {
                            LogHelper.log(TAG, "forceActivateAsync  onFinish : "+ result);
                            if ( ! result){
                                // activation failed, so reset the perApp flags
                                G.getPrefHelper().setPerAppServerStartFlag(false);
                                G.getPrefHelper().setPerAppActivationFlag(false);
                            }
                        }
                    });
                }
                else {
                    // only send updated prefs
                    G.getJniProxy().updatePrefs();
                }
            }
            else {
                // No perApp Activation or deactivation is needed
                if ( G.getServerManager().isStarted()) {
                    // so reset the activation status
                    // check the state of the server
                    if (G.getPrefHelper().getPerAppServerStartFlag()) {
                        // Only the start flag is cleared before stopping the server.
                        G.getPrefHelper().setPerAppServerStartFlag(false);
                        G.getServerManager().stopAsync(null);
                    }
                    else {

                        // Reactivate only when deactivation came from an app and the server is
                        // still not activated.
                        if ( !G.getServerManager().isActivated() && G.getPrefHelper().getPerAppDeactivationFlag()){
                            G.getPrefHelper().setPerAppDeactivationFlag(false);
                            // go back to activated state
                            G.getServerManager().activateAsync(null);
                        }
                        else if (G.getServerManager().isActivated()) {
                            // The server was activated for an earlier app, so it is deactivated
                            // now that the foreground app does not ask for it.
                            if ( G.getPrefHelper().getPerAppActivationFlag()) {
                                G.getPrefHelper().setPerAppActivationFlag(false);
                                // deactivate
                                G.getServerManager().deactivateAsync(null);
                            }
                            else {
                                // the server is activate and stay activated
                                // only update the prefs
                                G.getJniProxy().updatePrefs();
                            }
                        }
                    }
                }
            }

            // Runs after every non-ignored change while the service is enabled, even when the same
            // entry is resolved again.
            notifyAppExecutionListeners();
        }
    }

    public void addListener(TargetAppsListener listener) {
        mTargetAppsListeners.addUnique(listener);
    }

    public void removeListener(TargetAppsListener listener) {
        mTargetAppsListeners.remove(listener);
    }

    /**
     * Passes the field directly, so listeners get the entry chosen by the last switch without the
     * service check of getCurrentTargetApp.
     */
    public void notifyAppExecutionListeners() {
        TargetAppsListener listener;
        for (Object object : mTargetAppsListeners) {
            listener=(TargetAppsListener)object;
            listener.onTargetAppChanged(mRunningApp);
        }
    }

    public void notifyAppUpdateListeners() {
        TargetAppsListener listener;
        for (Object object : mTargetAppsListeners) {
            listener=(TargetAppsListener)object;
            listener.onTargetAppUpdated();
        }
    }

    /**
     * Expects the package to have a stored row; a null lookup would throw on the first setter.
     */
    private void persistNonGlobalSction( TargetApp app){
        TargetApp oldApp= G.getTargetAppsDB().getOneByPackage(app.getPackageName());
        oldApp.setEnableAutoActivation(app.getEnableAutoActivation());
        oldApp.setEnableAutoDeactivation(app.getEnableAutoDeactivation());
        oldApp.setUseGlobalSettings(app.getUseGlobalSettings());
        G.getTargetAppsDB().updateApp(oldApp);
    }


    /**
     * Writes only values that differ, comparing text by equals and numbers by !=.
     */
    private void exportToGlobalSettings(TargetApp app) {
        LogHelper.log(TAG, "exportToGlobalSettings");
        PrefHelper prefHelper= G.getPrefHelper();

        if (!app.getOrientation().equals(prefHelper.getOrientation()))
            prefHelper.setOrientation(app.getOrientation());

        if (!app.getOperatingMode().equals(prefHelper.getOperatingMode()))
            prefHelper.setOperatingMode(app.getOperatingMode());

        if (!app.getSpeedType().equals(prefHelper.getSpeedType()))
            prefHelper.setSpeedType(app.getSpeedType());

        if (app.getUpScrollingSpeed()!=prefHelper.getUpScrollingSpeed())
            prefHelper.setUpScrollingSpeed(app.getUpScrollingSpeed());

        if (app.getRightScrollingSpeed()!=prefHelper.getRightScrollingSpeed())
            prefHelper.setRightScrollingSpeed(app.getRightScrollingSpeed());

        if (app.getDownScrollingSpeed()!=prefHelper.getDownScrollingSpeed())
            prefHelper.setDownScrollingSpeed(app.getDownScrollingSpeed());

        if (app.getLeftScrollingSpeed()!=prefHelper.getLeftScrollingSpeed())
            prefHelper.setLeftScrollingSpeed(app.getLeftScrollingSpeed());

        LogHelper.log(TAG, "app.getScrollAreaX() : "+app.getScrollAreaX());
        LogHelper.log(TAG, "globalPrefs.getScrollAreaX() : "+prefHelper.getScrollAreaX());

        LogHelper.log(TAG, "app.getScrollAreaY() : "+app.getScrollAreaY());
        LogHelper.log(TAG, "globalPrefs.getScrollAreaY() : "+prefHelper.getScrollAreaY());

        if (app.getScrollAreaX()!=prefHelper.getScrollAreaX())
            prefHelper.setScrollAreaX(app.getScrollAreaX());
        if (app.getScrollAreaY()!=prefHelper.getScrollAreaY())
            prefHelper.setScrollAreaY(app.getScrollAreaY());
    }



    /**
     * Holds the manager through a WeakReference, and a call that finds it cleared is dropped.
     */
    private static class RunningAppsListenerImpl implements RunningAppsManager.RunningAppsListener {
        WeakReference outerPtr;
        public RunningAppsListenerImpl(TargetAppsManager outer) {
            this.outerPtr=new WeakReference(outer);
        }

        @Override
        public void onRunningAppChanged(String packageName) {
            TargetAppsManager targetAppsManager = ((TargetAppsManager)this.outerPtr.get());
            if (targetAppsManager != null) {
                targetAppsManager.onRunningAppChanged(packageName);
            }
        }
    }

    /**
     * Change means another entry became current; update means settings were stored while the
     * server was activated.
     */
    public interface TargetAppsListener {
        void onTargetAppChanged(TargetApp app);
        void onTargetAppUpdated();
    }



}
