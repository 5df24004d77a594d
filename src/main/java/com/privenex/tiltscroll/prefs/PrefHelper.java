/*
 * Stores the app's settings in the default SharedPreferences of a context and exposes them through
 * one typed getter and setter per key, plus generic helpers that address keys of the form
 * prefix:name. One shared instance is built lazily from G.getContext(). Reads go straight to the
 * SharedPreferences object, and every write goes through one shared Editor and is committed at
 * once. The instance registers itself as a change listener, so each committed change to the store
 * is re-posted through G.getHandler() to registered PrefsListener objects, including changes
 * written by preference screens. loadDefaultPrefs writes a full set of starting values, and two
 * helpers connect Preference widgets to their stored values and summaries.
 */
package com.privenex.tiltscroll.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.components.SeekBarPreference;
import com.privenex.tiltscroll.helpers.G;

/**
 * Each getter passes its own fallback to SharedPreferences, and that fallback applies only while
 * the key has never been written. After loadDefaultPrefs has run, the values it wrote win, and
 * several of them differ from the getter fallbacks: the up speed, for example, reads as 70 when
 * absent but is written as 60. Keep both places in step when changing a default.
 */
public class PrefHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String TAG = PrefHelper.class.getSimpleName();
    /**
     * The string values below are the actual keys in the stored preferences file. Renaming a value
     * leaves existing data under the old key, so the getter falls back to its default. The fields
     * are public, static and not final, so any code can reassign them at run time.
     */
    public static String KEY_PREF_AUTOSTART_SERVER_ONBOOT = "prefAutostartServerAtBoot";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_ENABLE_ACTIVATION_SHAKE = "prefOneShakeScroll";
    public static String KEY_PREF_ENABLE_WIDGET_SHAKE = "prefOneShakeWidget";
    public static String KEY_PREF_ORIENTATION = "prefOrientation";
    public static String KEY_PREF_H_SCROLLING_SPEED = "prefHScrollingSpeed";
    public static String KEY_PREF_V_SCROLLING_SPEED = "prefVScrollingSpeed";
    public static String KEY_PREF_UP_SCROLLING_SPEED = "prefUpScrollingSpeed";
    public static String KEY_PREF_DOWN_SCROLLING_SPEED = "prefDownScrollingSpeed";
    public static String KEY_PREF_RIGHT_SCROLLING_SPEED = "prefRightScrollingSpeed";
    public static String KEY_PREF_LEFT_SCROLLING_SPEED = "prefLeftScrollingSpeed";
    public static String KEY_PREF_SCROLLABLE_AREA = "prefScrollableArea";
    public static String KEY_PREF_SCROLLABLE_AREA_X = "prefScrollableAreaX";
    public static String KEY_PREF_SCROLL_FEEDBACK = "prefScrollFeedback";
    public static String KEY_PREF_SCROLLABLE_AREA_Y = "prefScrollableAreaY";
    public static String KEY_PREF_WIDGET_POSITION_X = "prefWidgetPositionX";
    public static String KEY_PREF_WIDGET_POSITION_Y = "prefWidgetPositionY";
    public static String KEY_PREF_SHAKE_SENSIBILITY = "prefShakeSensibility";
    public static String KEY_PREF_EXPORT_LOG = "prefExportLogFiles";
    public static String KEY_PREF_UNINSTALL_SERVER = "prefUninstallServer";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_PERSISTENT_NOTIFICATION = "prefPersistentNotification";
    public static String KEY_PREF_IS_SCROLL_ACTIVATED = "prefIsScrollActivated";
    public static String KEY_PREF_SCROLL_ACCELERATION = "prefScrollAcceleration";
    public static String KEY_PREF_SCROLL_DECELERATION = "prefScrollDeceleration";
    public static String KEY_PREF_TILT_SENSIBILITY = "prefTiltSensibility";
    public static String KEY_PREF_SCROLL_ACCELERATION_BY_TILT = "prefScrollAccelerationByTilt";
    public static String KEY_PREF_SCROLL_TO_END_BY_TILT = "prefScrollToEndByTilt";
    public static String KEY_PREF_SCROLL_TYPE = "prefScrollType";
    public static String KEY_PREF_ENABLE_ACTIVATION_HOTSPOT = "prefEnableActivationHotspot";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_X = "prefActivationHotspotPortraitX";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_Y = "prefActivationHotspotPortraitY";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_WIDTH = "prefActivationHotspotPortraitWidth";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_HEIGHT = "prefActivationHotspotPortraitHeight";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_X = "prefActivationHotspotLandscapeX";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_Y = "prefActivationHotspotLandscapeY";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_WIDTH = "prefActivationHotspotLandscapeWidth";
    public static String KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_HEIGHT = "prefActivationHotspotLandscapeHeight";
    public static String KEY_PREF_SELECT_ACTIVATION_HOTSPOT_PROTRAIT = "prefSelectActivationHotspotPortrait";
    public static String KEY_PREF_SELECT_ACTIVATION_HOTSPOT_LANDSCAPE = "prefSelectActivationHotspotLandscape";
    public static String KEY_PREF_IS_APP_UPGRADED = "prefIsAppUpgraded";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_OPERATING_MODE = "prefOperatingMode";
    public static String KEY_PREF_SPEED_TYPE = "prefSpeedType";
    public static String KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE = "prefScrollAccelerationByVolumeButtonsInManualMode";
    public static String KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE = "prefScrollToEndByVolumeButtonsInManualMode";
    public static String KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_AUTO_MODE = "prefScrollAccelerationByVolumeButtonsInAutoMode";
    public static String KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_AUTO_MODE = "prefScrollToEndByVolumeButtonsInAutoMode";
    public static String KEY_PREF_WIDGET_TRANSPARENCY = "prefWidgetTransparency";
    public static String KEY_PREF_ENABLE_ACTIVATION_FEEDBACK = "prefEnableActivationFeedback";
    public static String KEY_PREF_START_SERVER_MESSAGE_SHOWN = "prefStartServerMessageShown";
    public static String KEY_PREF_CHECK_APP_DIALOG_SHOWN = "prefCheckAppDialogShown";
    public static String KEY_PREF_ENABLE_DEACTIVATION_BY_BACK_BUTTON = "prefEnableDeactivationByBackButton";
    public static String KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON = "prefEnableDeactivationByHomeButton";
    public static String KEY_PREF_ENABLE_DEACTIVATION_BY_TOUCH = "prefEnableDeactivationByTouch";
    public static String KEY_PREF_HIDE_WIDGET_AFTER_ACTIVATION = "prefHideWidgetAfterActivation";
    public static String KEY_PREF_ENABLE_STICKY_ACTIVATION = "prefStickyActivation";
    public static String KEY_PREF_AUTOSTART_SERVER_ON_APP_OPENING = "prefAutostartServerOnAppOpening";
    public static String KEY_PREF_IGNORE_VOLUME_BUTTONS_IN_STICKY_ACTIVATION = "prefIgnoreVolumeButtonsInStickyActivation";
    public static String KEY_PREF_ENABLE_DEACTIVATION_ON_SCREEN_ROTATION = "prefEnableDeactivationOnScreenRotation";
    public static String KEY_PREF_DISABLE_SCREEN_ROTATION = "prefDisableScreenRotation";
    public static String KEY_PREF_DEVAPPS_DIALOG_SHOWN = "prefDevappsDialogShown2";
    public static String KEY_PREF_ENABLE_RECALIBRATION_AT_SCROLL_PAUSE = "prefEnableRecalibrationAtScrollPause";
    public static String KEY_PREF_RESTORE_DEFAULT_SETTINGS = "prefRestoreDefaultSettings";
    public static String KEY_PREF_ENABLE_PER_APP_SETTINGS = "prefEnablePerAppSettings";
    public static String KEY_PREF_PER_APP_ACTIVATION_FLAG = "prefPerAppActivationFlag";
    public static String KEY_PREF_PER_APP_SERVER_START_FLAG = "prefPerAppServerStartFlag";
    public static String KEY_PREF_PER_APP_DEACTIVATION_FLAG = "prefPerAppDeactivationFlag";
    public static String KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON_IN_STICKY_ACTIVATION = "prefEnableDeactivationByHomeButtonInStickyActivation";
    public static String KEY_PREF_ENABLE_STICKY_ACTIVATION_ON_SERVER_START = "prefEnableStickyActivationOnServerStart";
    public static String KEY_PREF_PREFS_UPDATED = "prefPrefsUpdated2";
    /**
     * Store opened by init(); every getter reads from it directly, so reads see the latest
     * committed values.
     */
    protected SharedPreferences mSharedPrefs;
    protected Context mContext;
    /**
     * One editor shared by all setters and handed out by getEditor(). Each setter commits it,
     * which also writes any change a caller put on it through getEditor() but had not yet
     * committed.
     */
    protected SharedPreferences.Editor mPrefsEditor;
    /**
     * Listeners that notifyListeners calls; entries are added only by addPrefsListener and removed
     * by removePrefsListener.
     */
    private WeakArrayList mPrefsListeners;

    /**
     * Callback type for registered listeners. The base method does nothing, so callers subclass it
     * and override onPrefChanged. That method receives the changed key and runs from a task posted
     * to G.getHandler(), not directly on the thread that wrote the value.
     */
    public static class PrefsListener {

        public void onPrefChanged(String key){};
    };

    /**
     * Called by SharedPreferences for committed changes to this store, whether made through this
     * class or by any other writer of the same store. It only forwards the key, so all delivery
     * rules live in notifyListeners.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyListeners(key);

    }


    /**
     * Holder for the lazy singleton. The JVM initialises Loader, and so builds INSTANCE, on the
     * first getInstance() call. Class initialisation runs once and is thread-safe, so no locking
     * is needed. G.getContext() must already return a usable context at that moment, or init()
     * fails while opening the store.
     */
    private static class Loader {
        private static final PrefHelper INSTANCE = new PrefHelper(G.getContext());
    }

    /**
     * Leaves every field null. Code that uses this constructor must call init() before any getter,
     * setter or listener method, or those methods throw NullPointerException.
     */
    protected PrefHelper() {

    }

    /**
     * The context is kept for init(), which needs it to open the default store.
     */
    protected PrefHelper(Context c) {
        mContext = c;
        init();


    }

    /**
     * The listener list is created before this object registers for changes, since every change
     * callback ends in notifyListeners, which iterates that list. SharedPreferences is documented
     * to hold registered listeners only weakly, and this object stays reachable through
     * Loader.INSTANCE, so the registration lasts.
     */
    protected void init() {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrefsEditor = mSharedPrefs.edit();

        mPrefsListeners = new WeakArrayList();

        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Returns the one shared instance; see Loader for when it is built.
     */
    public static PrefHelper getInstance() {
        return Loader.INSTANCE;
    }


    public SharedPreferences getSharedPreferences() {
        return mSharedPrefs;
    }

    /**
     * Values put on this editor stay pending until committed. If the caller does not commit them,
     * the next setter of this class does so as a side effect.
     */
    public SharedPreferences.Editor getEditor() {
        return mPrefsEditor;
    }

    /**
     * The two-argument overloads build a compound key prefix + ":" + name, so contains("main",
     * "speed") checks the key "main:speed". The separator is not escaped, so ("a:b", "c") and
     * ("a", "b:c") both address "a:b:c".
     */
    public boolean contains(String prefName, String name) {
        return mSharedPrefs.contains(prefName+":"+name);
    }

    /**
     * Checks the key exactly as given, with no prefix joined on.
     */
    public boolean contains(String prefName) {
        return mSharedPrefs.contains(prefName);
    }

    /**
     * Returns defValue when the compound key is absent. A value of another type stored at that key
     * makes SharedPreferences throw ClassCastException.
     */
    public int getInt(String prefName, String name, int defValue) {
        return mSharedPrefs.getInt(prefName+":"+name,defValue);
    }

    /**
     * Commits synchronously on the calling thread, which waits for the disk write. The success
     * flag returned by commit() is not passed back to the caller; the same holds for every setter
     * here.
     */
    public void putInt(String prefName, String name, int val) {
        mPrefsEditor.putInt(prefName+":"+name, val);
        mPrefsEditor.commit();
    }

    public boolean getBoolean(String prefName, String name, boolean defValue) {
        return mSharedPrefs.getBoolean(prefName+":"+name,defValue);
    }

    public void putBoolean(String prefName, String name, boolean val) {
        mPrefsEditor.putBoolean(prefName+":"+name, val);
        mPrefsEditor.commit();
    }

    /**
     * The overloads differ only by arity. getString(a, b) reads key a with default b, while
     * getString(a, b, c) reads "a:b" with default c, so picking the wrong overload reads a
     * different key without any error.
     */
    public String getString(String name, String defValue) {
        return mSharedPrefs.getString(name,defValue);
    }

    public void putString(String name, String val) {
        mPrefsEditor.putString(name, val);
        mPrefsEditor.commit();
    }

    public String getString(String prefName, String name, String defValue) {
        return mSharedPrefs.getString(prefName+":"+name,defValue);
    }

    public void putString(String prefName, String name, String val) {
        mPrefsEditor.putString(prefName+":"+name, val);
        mPrefsEditor.commit();
    }


    /**
     * Overwrites every listed setting with its starting value and commits each one separately.
     * Each changed key therefore produces its own change callback and its own posted notification.
     * setPrefsUpdated(true) is the first write, so that flag is stored even if a later step
     * throws. Keys such as first-time flags, the check-app dialog flag and the scroll-activated
     * flag are not touched, so they survive a restore.
     */
    public void loadDefaultPrefs() {
        setPrefsUpdated(true);
        setEnableActivationShake(false);
        setEnableWidgetShake(false);
        setOrientation("v");
        setVScrollingSpeed(60);
        setHScrollingSpeed(40);
        setUpScrollingSpeed(60);
        setDownScrollingSpeed(60);
        setRightScrollingSpeed(40);
        setLeftScrollingSpeed(40);
        setScrollAccelerationByTilt(false);
        setScrollToEndByTilt(false);
        setAutostartServerOnBoot(false);
        setShakeSensibility(80);
        setTiltSensibility(97);
        // Language and version code are read from the app helper at call time, so these two
        // defaults depend on the device and the build rather than on fixed values.
        setLanguage(Gtaf.getAppHelper().getLanguage());
        setWidgetPositionX(0);
        // The widget starts at the left edge, halfway down the raw screen height. A height of 1920
        // stores 960; integer division means 1921 also stores 960.
        setWidgetPositionY( Gtaf.getScreenRawHeight() /2);

        // The scroll-area centre comes from the native screen size, while getScrollAreaX/Y fall
        // back to half the raw width and height when the key is absent, so the two sources may
        // give different numbers. A native size of 1080 by 1920 stores 540 and 960.
        Dimension screenSize = Gtaf.getDisplayHelper().getScreenNativeSize();
        setScrollAreaX(screenSize.width/2);
        setScrollAreaY(screenSize.height/2);


        setScrollFeedback(false);
        setPersistentNotification(true);
        setScrollAcceleration(50);
        setScrollDeceleration(70);
        setEnableActivationHotspot(false);
        setActivationHotspotPortraitX(0);
        setActivationHotspotPortraitY(0);
        setActivationHotspotPortraitWidth(100);
        setActivationHotspotPortraitHeight(100);

        setActivationHotspotLandscapeX(0);
        setActivationHotspotLandscapeY(0);
        setActivationHotspotLandscapeWidth(100);
        setActivationHotspotLandscapeHeight(100);

        setIsAppUpgraded(false);
        setVersionCode(Gtaf.getAppHelper().getVersionCode());
        setSpeedType("speedConstant");
        setOperatingMode("manualMode");
        setScrollToEndByVolumeButtonsInManualMode(false);
        setScrollAccelerationByVolumeButtonsInManualMode(false);
        setScrollToEndByVolumeButtonsInAutoMode(true);
        setScrollAccelerationByVolumeButtonsInAutoMode(true);
        setWidgetTransparency(90);
        setEnableActivationFeedback(true);
        setStartServerMessageShown(false);
        setHideWidgetAfterActivation(true);
        setEnableDeactivationByBackButton(true);
        setEnableDeactivationByHomeButton(true);
        setEnableDeactivationByTouch(true);
        setEnableStickyActivation(false);
        setAutostartServerOnAppOpening(false);
        setIgnoreVolumeButtonsInStickyActivation(false);
        setDisableScreenRotation(true);
        setEnableDeactivationOnScreenRotation(true);

        setDevAppsDialogShown(false);
        setEnableRecalibrationAtScrollPause(true);
        setEnablePerAppSettings(false);
        setPerAppActivationFlag(false);
        setPerAppServerStartFlag(false);
        setPerAppDeactivationFlag(false);
        setEnableDeactivationByHomeButtonInStickyActivation(false);
        setEnableStickyActivationOnServerStart(false);

        // Chooses the scroll type by platform level: API 19 (KITKAT) or later stores "smooth", and
        // anything older stores "recycling". The getter's fallback is "smooth" on every level, so
        // an older device that never ran this method still reads "smooth".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setScrollType("smooth");
        } else {
            setScrollType("recycling");
        }
    }

    /**
     * Defaults to true, so the app counts as running for the first time until setFirstTime(false)
     * is stored.
     */
    public boolean getFirstTime() {
        return mSharedPrefs.getBoolean(KEY_PREF_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        mPrefsEditor.putBoolean(KEY_PREF_FIRST_TIME, firstTime);
        mPrefsEditor.commit();

        return;
    }

    /**
     * Separate flag from getFirstTime, with the same rule that an absent key reads as true.
     */
    public boolean getUiFirstTime() {
        return mSharedPrefs.getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean firstTime) {
        mPrefsEditor.putBoolean(KEY_PREF_UI_FIRST_TIME, firstTime);
        mPrefsEditor.commit();

        return;
    }

    public boolean getEnableStickyActivationOnServerStart() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_STICKY_ACTIVATION_ON_SERVER_START, false);
    }

    public void setEnableStickyActivationOnServerStart(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_STICKY_ACTIVATION_ON_SERVER_START, on);
        mPrefsEditor.commit();

        return;
    }

    public boolean getEnableDeactivationByHomeButtonInStickyActivation() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON_IN_STICKY_ACTIVATION, false);
    }

    public void setEnableDeactivationByHomeButtonInStickyActivation(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON_IN_STICKY_ACTIVATION, on);
        mPrefsEditor.commit();

        return;
    }


    public boolean getPerAppServerStartFlag() {
        return mSharedPrefs.getBoolean(KEY_PREF_PER_APP_SERVER_START_FLAG, false);
    }

    public void setPerAppServerStartFlag(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_PER_APP_SERVER_START_FLAG, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getPerAppActivationFlag() {
        return mSharedPrefs.getBoolean(KEY_PREF_PER_APP_ACTIVATION_FLAG, false);
    }

    public void setPerAppActivationFlag(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_PER_APP_ACTIVATION_FLAG, value);
        mPrefsEditor.commit();

        return;
    }

    public boolean getPerAppDeactivationFlag() {
        return mSharedPrefs.getBoolean(KEY_PREF_PER_APP_DEACTIVATION_FLAG, false);
    }

    public void setPerAppDeactivationFlag(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_PER_APP_DEACTIVATION_FLAG, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getEnablePerAppSettings() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_PER_APP_SETTINGS, false);
    }

    public void setEnablePerAppSettings(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_PER_APP_SETTINGS, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getEnableRecalibrationAtScrollPause() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_RECALIBRATION_AT_SCROLL_PAUSE, true);
    }

    public void setEnableRecalibrationAtScrollPause(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_RECALIBRATION_AT_SCROLL_PAUSE, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getDevAppsDialogShown() {
        return mSharedPrefs.getBoolean(KEY_PREF_DEVAPPS_DIALOG_SHOWN, false);
    }

    public void setDevAppsDialogShown(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_DEVAPPS_DIALOG_SHOWN, value);
        mPrefsEditor.commit();

        return;
    }




    /**
     * The fallback is false while loadDefaultPrefs writes true. The getters for deactivation on
     * rotation, hiding the widget, and deactivation by back, home or touch follow the same
     * false-versus-true pattern.
     */
    public boolean getDisableScreenRotation() {
        return mSharedPrefs.getBoolean(KEY_PREF_DISABLE_SCREEN_ROTATION, false);
    }

    public void setDisableScreenRotation(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_DISABLE_SCREEN_ROTATION, value);
        mPrefsEditor.commit();

        return;
    }

    public boolean getEnableDeactivationOnScreenRotation() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_DEACTIVATION_ON_SCREEN_ROTATION, false);
    }

    public void setEnableDeactivationOnScreenRotation(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_DEACTIVATION_ON_SCREEN_ROTATION, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getIgnoreVolumeButtonsInStickyActivation() {
        return mSharedPrefs.getBoolean(KEY_PREF_IGNORE_VOLUME_BUTTONS_IN_STICKY_ACTIVATION, false);
    }

    public void setIgnoreVolumeButtonsInStickyActivation(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_IGNORE_VOLUME_BUTTONS_IN_STICKY_ACTIVATION, value);
        mPrefsEditor.commit();

        return;
    }




    public boolean getAutostartServerOnAppOpening() {
        return mSharedPrefs.getBoolean(KEY_PREF_AUTOSTART_SERVER_ON_APP_OPENING, false);
    }

    public void setAutostartServerOnAppOpening(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_AUTOSTART_SERVER_ON_APP_OPENING, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getEnableStickyActivation() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_STICKY_ACTIVATION, false);
    }

    public void setEnableStickyActivation(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_STICKY_ACTIVATION, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getHideWidgetAfterActivation() {
        return mSharedPrefs.getBoolean(KEY_PREF_HIDE_WIDGET_AFTER_ACTIVATION, false);
    }

    public void setHideWidgetAfterActivation(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_HIDE_WIDGET_AFTER_ACTIVATION, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getEnableDeactivationByBackButton() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_BACK_BUTTON, false);
    }

    public void setEnableDeactivationByBackButton(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_BACK_BUTTON, value);
        mPrefsEditor.commit();

        return;
    }




    public boolean getEnableDeactivationByHomeButton() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON, false);
    }

    public void setEnableDeactivationByHomeButton(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getEnableDeactivationByTouch() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_TOUCH, false);
    }

    public void setEnableDeactivationByTouch(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_DEACTIVATION_BY_TOUCH, value);
        mPrefsEditor.commit();

        return;
    }

    /**
     * Not written by loadDefaultPrefs, so restoring defaults keeps whatever was stored here.
     */
    public boolean getCheckAppDialogShown() {
        return mSharedPrefs.getBoolean(KEY_PREF_CHECK_APP_DIALOG_SHOWN, false);
    }

    public void setCheckAppDialogShown(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_CHECK_APP_DIALOG_SHOWN, value);
        mPrefsEditor.commit();

        return;
    }

    /**
     * loadDefaultPrefs sets this to true as its very first step; while the key is absent it reads
     * false.
     */
    public boolean getPrefsUpdated() {
        return mSharedPrefs.getBoolean(KEY_PREF_PREFS_UPDATED, false);
    }

    public void setPrefsUpdated(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_PREFS_UPDATED, value);
        mPrefsEditor.commit();

        return;
    }

    public boolean getStartServerMessageShown() {
        return mSharedPrefs.getBoolean(KEY_PREF_START_SERVER_MESSAGE_SHOWN, false);
    }

    public void setStartServerMessageShown(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_START_SERVER_MESSAGE_SHOWN, value);
        mPrefsEditor.commit();

        return;
    }

    public boolean getEnableActivationFeedback() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_ACTIVATION_FEEDBACK, true);
    }

    public void setEnableActivationFeedback(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_ACTIVATION_FEEDBACK, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Reads 0 while absent, but loadDefaultPrefs writes 90.
     */
    public int getWidgetTransparency() {
        return mSharedPrefs.getInt(KEY_PREF_WIDGET_TRANSPARENCY, 0);
    }

    public void setWidgetTransparency(int transparency) {
        mPrefsEditor.putInt(KEY_PREF_WIDGET_TRANSPARENCY, transparency);
        mPrefsEditor.commit();

        return;
    }


    public boolean getScrollAccelerationByVolumeButtonsInManualMode() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE, false);
    }

    public void setScrollAccelerationByVolumeButtonsInManualMode(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE, on);
        mPrefsEditor.commit();

        return;
    }

    public boolean getScrollToEndByVolumeButtonsInManualMode() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE, false);
    }

    public void setScrollToEndByVolumeButtonsInManualMode(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE, on);
        mPrefsEditor.commit();

        return;
    }


    /**
     * The automatic-mode getters fall back to false, but loadDefaultPrefs writes true for both;
     * the manual-mode pair is false in both places.
     */
    public boolean getScrollAccelerationByVolumeButtonsInAutoMode() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_AUTO_MODE, false);
    }

    public void setScrollAccelerationByVolumeButtonsInAutoMode(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_AUTO_MODE, on);
        mPrefsEditor.commit();

        return;
    }

    public boolean getScrollToEndByVolumeButtonsInAutoMode() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_AUTO_MODE, false);
    }

    public void setScrollToEndByVolumeButtonsInAutoMode(boolean on) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_AUTO_MODE, on);
        mPrefsEditor.commit();

        return;
    }

    /**
     * Stored as free text. The setter accepts any string, and the only value written in this class
     * is "speedConstant".
     */
    public String getSpeedType() {
        return mSharedPrefs.getString(KEY_PREF_SPEED_TYPE, "speedConstant");
    }

    public void setSpeedType(String type) {
        mPrefsEditor.putString(KEY_PREF_SPEED_TYPE, type);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Falls back to "automaticMode", while loadDefaultPrefs writes "manualMode". A store that
     * never ran loadDefaultPrefs therefore reports automatic mode.
     */
    public String getOperatingMode() {
        return mSharedPrefs.getString(KEY_PREF_OPERATING_MODE, "automaticMode");
    }

    public void setOperatingMode(String mode) {
        mPrefsEditor.putString(KEY_PREF_OPERATING_MODE, mode);
        mPrefsEditor.commit();

        return;
    }



    public int getVersionCode() {
        return mSharedPrefs.getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        mPrefsEditor.putInt(KEY_PREF_VERSION_CODE, versionCode);
        mPrefsEditor.commit();

        return;
    }



    public boolean getIsAppUpgraded() {
        return mSharedPrefs.getBoolean(KEY_PREF_IS_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_IS_APP_UPGRADED, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Portrait and landscape hotspots are each stored as four independent ints. Nothing here
     * checks that width and height are positive or that the box fits the screen. Fallbacks and
     * loaded defaults agree: x and y are 0, width and height are 100.
     */
    public boolean getEnableActivationHotspot() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_ACTIVATION_HOTSPOT, false);
    }

    public void setEnableActivationHotspot(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_ACTIVATION_HOTSPOT, value);
        mPrefsEditor.commit();

        return;
    }

    public int getActivationHotspotPortraitX() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_X, 0);
    }

    public void setActivationHotspotPortraitX(int x) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_X, x);
        mPrefsEditor.commit();

        return;
    }


    public int getActivationHotspotPortraitY() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_Y, 0);
    }

    public void setActivationHotspotPortraitY(int y) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_Y, y);
        mPrefsEditor.commit();

        return;
    }


    public int getActivationHotspotPortraitWidth() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_WIDTH, 100);
    }

    public void setActivationHotspotPortraitWidth(int width) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_WIDTH, width);
        mPrefsEditor.commit();

        return;
    }



    public int getActivationHotspotPortraitHeight() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_HEIGHT, 100);
    }

    public void setActivationHotspotPortraitHeight(int height) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_HEIGHT, height);
        mPrefsEditor.commit();

        return;
    }


    public int getActivationHotspotLandscapeX() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_X, 0);
    }

    public void setActivationHotspotLandscapeX(int x) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_X, x);
        mPrefsEditor.commit();

        return;
    }


    public int getActivationHotspotLandscapeY() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_Y, 0);
    }

    public void setActivationHotspotLandscapeY(int y) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_Y, y);
        mPrefsEditor.commit();

        return;
    }


    public int getActivationHotspotLandscapeWidth() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_WIDTH, 100);
    }

    public void setActivationHotspotLandscapeWidth(int width) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_WIDTH, width);
        mPrefsEditor.commit();

        return;
    }



    public int getActivationHotspotLandscapeHeight() {
        return mSharedPrefs.getInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_HEIGHT, 100);
    }

    public void setActivationHotspotLandscapeHeight(int height) {
        mPrefsEditor.putInt(KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_HEIGHT, height);
        mPrefsEditor.commit();

        return;
    }


    public String getScrollType() {
        return mSharedPrefs.getString(KEY_PREF_SCROLL_TYPE, "smooth");
    }

    public void setScrollType(String value) {
        mPrefsEditor.putString(KEY_PREF_SCROLL_TYPE, value);
        mPrefsEditor.commit();

        return;
    }



    /**
     * Not reset by loadDefaultPrefs; reads false while absent.
     */
    public boolean getIsScrollActivated() {
        return mSharedPrefs.getBoolean(KEY_PREF_IS_SCROLL_ACTIVATED, false);
    }

    public void setIsScrollActivated(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_IS_SCROLL_ACTIVATED, value);
        mPrefsEditor.commit();

        return;
    }




    public boolean getPersistentNotification() {
        return mSharedPrefs.getBoolean(KEY_PREF_PERSISTENT_NOTIFICATION, true);
    }

    public void setPersistentNotification(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_PERSISTENT_NOTIFICATION, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Falls back to true, while loadDefaultPrefs writes false.
     */
    public boolean getScrollFeedback() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_FEEDBACK, true);
    }

    public void setScrollFeedback(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_FEEDBACK, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Falls back to true, while loadDefaultPrefs writes false, so a store that never loaded
     * defaults reads autostart as on.
     */
    public boolean getAutostartServerOnBoot() {
        return mSharedPrefs.getBoolean(KEY_PREF_AUTOSTART_SERVER_ONBOOT, true);
    }

    public void setAutostartServerOnBoot(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_AUTOSTART_SERVER_ONBOOT, value);
        mPrefsEditor.commit();

        return;
    }

    /**
     * While the key is absent, the fallback is recomputed on each call from the current raw width,
     * for example 540 for a width of 1080. Once any value is stored, the stored value is returned
     * regardless of screen size.
     */
    public int getScrollAreaX() {
        return mSharedPrefs.getInt(KEY_PREF_SCROLLABLE_AREA_X, Gtaf.getScreenRawWidth()/2);
    }

    public void setScrollAreaX(int value) {
        mPrefsEditor.putInt(KEY_PREF_SCROLLABLE_AREA_X, value);
        mPrefsEditor.commit();

        return;
    }

    public int getScrollAreaY() {
        return mSharedPrefs.getInt(KEY_PREF_SCROLLABLE_AREA_Y, Gtaf.getScreenRawHeight()/2);
    }

    public void setScrollAreaY(int value) {
        mPrefsEditor.putInt(KEY_PREF_SCROLLABLE_AREA_Y, value);
        mPrefsEditor.commit();

        return;
    }

    /**
     * Falls back to "en", while loadDefaultPrefs stores the app helper's language instead.
     */
    public String getLanguage() {
        return mSharedPrefs.getString(KEY_PREF_LANGUAGE, "en");
    }

    public void setLanguage(String value) {
        mPrefsEditor.putString(KEY_PREF_LANGUAGE, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getEnableWidgetShake() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_WIDGET_SHAKE, false);
    }

    /**
     * Takes a boxed Boolean that is unboxed for putBoolean, so passing null throws
     * NullPointerException before anything is written. setEnableActivationShake has the same rule.
     */
    public void setEnableWidgetShake(Boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_WIDGET_SHAKE, value);
        mPrefsEditor.commit();

        return;
    }



    public boolean getEnableActivationShake() {
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_ACTIVATION_SHAKE, false);
    }

    public void setEnableActivationShake(Boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_ACTIVATION_SHAKE, value);
        mPrefsEditor.commit();

        return;
    }



    /**
     * Only "v" is written in this class; the setter accepts any string.
     */
    public String getOrientation() {
        return mSharedPrefs.getString(KEY_PREF_ORIENTATION, "v");
    }

    public void setOrientation(String value) {
        mPrefsEditor.putString(KEY_PREF_ORIENTATION, value);
        mPrefsEditor.commit();

        return;
    }




    /**
     * Speeds are plain ints with no range check. The V fallback of 60 and H fallback of 40 match
     * loadDefaultPrefs. Up and down fall back to 70, and right and left to 50, which differ from
     * the 60 and 40 that loadDefaultPrefs writes.
     */
    public int getVScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_V_SCROLLING_SPEED, 60);
    }

    public void setVScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_V_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    public int getHScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_H_SCROLLING_SPEED, 40);
    }

    public void setHScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_H_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    public int getUpScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_UP_SCROLLING_SPEED, 70);
    }

    public void setUpScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_UP_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    public int getDownScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_DOWN_SCROLLING_SPEED, 70);
    }

    public void setDownScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_DOWN_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    public int getRightScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_RIGHT_SCROLLING_SPEED, 50);
    }

    public void setRightScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_RIGHT_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    public int getLeftScrollingSpeed() {
        return mSharedPrefs.getInt(KEY_PREF_LEFT_SCROLLING_SPEED, 50);
    }

    public void setLeftScrollingSpeed(int value) {
        mPrefsEditor.putInt(KEY_PREF_LEFT_SCROLLING_SPEED, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Acceleration falls back to 50 and deceleration to 70, matching what loadDefaultPrefs writes.
     */
    public int getScrollAcceleration() {
        return mSharedPrefs.getInt(KEY_PREF_SCROLL_ACCELERATION, 50);
    }

    public void setScrollAcceleration(int value) {
        mPrefsEditor.putInt(KEY_PREF_SCROLL_ACCELERATION, value);
        mPrefsEditor.commit();

        return;
    }


    public int getScrollDeceleration() {
        return mSharedPrefs.getInt(KEY_PREF_SCROLL_DECELERATION, 70);
    }

    public void setScrollDeceleration(int value) {
        mPrefsEditor.putInt(KEY_PREF_SCROLL_DECELERATION, value);
        mPrefsEditor.commit();

        return;
    }




    public int getWidgetPositionX() {
        return mSharedPrefs.getInt(KEY_PREF_WIDGET_POSITION_X, 0);
    }

    public void setWidgetPositionX(int value) {
        mPrefsEditor.putInt(KEY_PREF_WIDGET_POSITION_X, value);
        mPrefsEditor.commit();

        return;
    }

    /**
     * Falls back to 0, while loadDefaultPrefs writes half the raw screen height.
     */
    public int getWidgetPositionY() {
        return mSharedPrefs.getInt(KEY_PREF_WIDGET_POSITION_Y, 0);
    }

    public void setWidgetPositionY(int value) {
        mPrefsEditor.putInt(KEY_PREF_WIDGET_POSITION_Y, value);
        mPrefsEditor.commit();

        return;
    }

    public boolean getScrollAccelerationByTilt() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_TILT, false);
    }

    public void setScrollAccelerationByTilt(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_ACCELERATION_BY_TILT, value);
        mPrefsEditor.commit();

        return;
    }


    public boolean getScrollToEndByTilt() {
        return mSharedPrefs.getBoolean(KEY_PREF_SCROLL_TO_END_BY_TILT, false);
    }

    public void setScrollToEndByTilt(boolean value) {
        mPrefsEditor.putBoolean(KEY_PREF_SCROLL_TO_END_BY_TILT, value);
        mPrefsEditor.commit();

        return;
    }


    /**
     * Falls back to 50, while loadDefaultPrefs writes 97. Shake sensibility uses 80 in both
     * places.
     */
    public int getTiltSensibility() {
        return mSharedPrefs.getInt(KEY_PREF_TILT_SENSIBILITY, 50);
    }

    public void setTiltSensibility(int value) {
        mPrefsEditor.putInt(KEY_PREF_TILT_SENSIBILITY, value);
        mPrefsEditor.commit();

        return;
    }

    public int getShakeSensibility() {
        return mSharedPrefs.getInt(KEY_PREF_SHAKE_SENSIBILITY, 80);
    }

    public void setShakeSensibility(int sensibility) {
        mPrefsEditor.putInt(KEY_PREF_SHAKE_SENSIBILITY, sensibility);
        mPrefsEditor.commit();

        return;
    }



    /**
     * A listener is called only if it is in mPrefsListeners when a posted notification runs, not
     * when the change happened.
     */
    public void addPrefsListener(PrefsListener listener) {
        mPrefsListeners.addUnique(listener);
    }

    /**
     * Removing a listener after a change was posted but before the task runs means it misses that
     * change, because the list is read when the task runs.
     */
    public void removePrefsListener(PrefsListener listener) {
        mPrefsListeners.remove(listener);
    }

    /**
     * Defers delivery. The key is captured in a final parameter so the anonymous Runnable can use
     * it, and the task is posted to G.getHandler(), so listeners run later even when this is
     * called on that handler's thread. Several quick writes post one task per changed key, and the
     * handler runs them in posting order.
     */
    public void notifyListeners(final String key) {
        Runnable updaterRunnable = new Runnable() {
            @Override
            public void run() {

                // Each element is cast to PrefsListener. addPrefsListener is the only method shown
                // that adds to the list, and it accepts only PrefsListener.
                for(Object l  : mPrefsListeners) {
                    ((PrefsListener)l).onPrefChanged(key);
                }
            }
        };
        // G.getHandler() must be ready before the first change is committed, since each change
        // callback reaches this post.
        G.getHandler().post(updaterRunnable);
    }




    /**
     * Sets the given listener on the preference and immediately invokes it
     * with the preference's currently stored value. The stored value is read
     * according to the preference type.
     */
    public void  bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(listener);

        // Trigger the listener immediately with the preference's
        // current value.
        if(preference instanceof SeekBarPreference) {
            // The seek-bar branch is tested first, and its value is read as an int with a fallback
            // of 0, so an unset seek bar reports 0. Every branch reads the default store of the
            // preference's own context, not mSharedPrefs.
            listener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getInt(preference.getKey(), 0 /* Default: 0 */));

        }else if(preference instanceof CheckBoxPreference){

            // Checkboxes fall back to true, unlike most boolean getters in this class, so an unset
            // checkbox reports true to the listener.
            listener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), true /* Default: true */));

        } else{

            // Every other preference type, including list preferences, is read as a string with ""
            // as the fallback. A key holding an int or a boolean would make getString throw
            // ClassCastException. The listener's return value is ignored, since this call only
            // seeds the initial display.
            listener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), "" /* Default: "" */));
        }


    }


    public boolean updatePreferenceSummary(Preference preference, Object value) {
        // value must not be null. toString turns a Boolean into "true" or "false" and an Integer
        // into its digits, and that text decides the branch below.
        String stringValue = value.toString();

        if (preference instanceof ListPreference
                || preference instanceof CustomListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list (since they have separate
            // labels/values).
            ListPreference listPreference = (ListPreference) preference;
            // With entry values {"v","h"} and entries {"Vertical","Horizontal"}, the value "h"
            // gives index 1 and the summary "Horizontal". A value not in the list gives -1, and
            // the summary is set to null.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(
                    prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
        }else {
            // Non-list preferences show only yes or no for boolean text. Any other value, such as
            // a seek bar's "40", leaves the summary empty.
            String result = "";
            if (stringValue.equals("true")) {
                result = Gtaf.getAppHelper().getResString(R.string.yes);
            }
            if (stringValue.equals("false")) {
                result = Gtaf.getAppHelper().getResString(R.string.no );
            }
            preference.setSummary(result);

        }
        // Always returns true, so when used as a change callback it never stops the new value from
        // being saved.
        return true;
    }
}
