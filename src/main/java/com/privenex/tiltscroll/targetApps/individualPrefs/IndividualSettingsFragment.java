/*
 * Builds the per-app settings screen over a separate preferences file and keeps it in step with
 * stored values. onCreate inflates the XML and registers this fragment as a change listener. It
 * then pushes each tracked key through onPrefChanged, so summaries, mirrored speeds and category
 * visibility match what is saved. After that, changed values come back through
 * onSharedPreferenceChanged into the same handler, whether they come from a widget, the restore
 * button or the area overlay. onPreferenceChange keeps the two auto-activation switches from both
 * being on, and the three category fields hold references so those categories can be removed and
 * re-added.
 */
package com.privenex.tiltscroll.targetApps.individualPrefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.CustomListPreference;
import com.privenex.tiltscroll.ui.windows.AreaPointerOverlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IndividualSettingsFragment extends PreferenceFragment implements 
                                                        SharedPreferences.OnSharedPreferenceChangeListener,
                                                        Preference.OnPreferenceChangeListener,
                                                        Preference.OnPreferenceClickListener
{
    public static String TAG = IndividualSettingsFragment.class.getSimpleName();

    /**
     * Keys whose summary is rewritten from the stored value whenever onPrefChanged sees them. It
     * must be created before the change listener is registered, because onPrefChanged reads it on
     * every call.
     */
    private ArrayList<String> mAutoSummaryPrefs;


    /**
     * Held here because findPreference searches only the current hierarchy and cannot find a
     * category after it has been removed from the screen. onUseGlobalSettingsPrefChanged and the
     * operating-mode branch re-add these same objects.
     */
    private  PreferenceCategory mManualModeCat;
    private  PreferenceCategory mScrollCat;
    private  PreferenceCategory mSpeedCat;

    /**
     * Handed to the area overlay when the scrollable-area item is clicked; it holds this fragment
     * only weakly.
     */
    AreaPointerListenerImpl mAreaPointerListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());

        PreferenceManager pm = getPreferenceManager();
        // Must come before addPreferencesFromResource, so the inflated preferences read and write
        // the per-app file and not the default one.
        pm.setSharedPreferencesName(IndividualPrefsHelper.SHARED_PREFERENCES_NAME);
        
        addPreferencesFromResource(R.xml.pref_individual_settings);
        mAutoSummaryPrefs = new ArrayList<String>();

        mManualModeCat = (PreferenceCategory)findPreference(IndividualPrefsHelper.KEY_CAT_MANUAL_MODE);
        mScrollCat = (PreferenceCategory)findPreference(IndividualPrefsHelper.KEY_CAT_SCROLL);
        mSpeedCat = (PreferenceCategory)findPreference(IndividualPrefsHelper.KEY_CAT_SPEED);

        // Registering before the free-version writes below means those writes are reported to
        // onPrefChanged when a value actually changes. For example, a new vertical speed of 60 is
        // then copied to the up and down speeds.
        setupListeners();
        mAreaPointerListener =  new AreaPointerListenerImpl(this);

        // disable pro preferences
        if (!G.isPro()){
            // Without pro, the speeds are pinned to 60 vertical and 40 horizontal with constant
            // speed, the speed category is greyed out, and the variable entry is disabled in the
            // list. These values are written again every time the screen is created.
            G.getIndividualPrefsHelper().setVScrollingSpeed(60);
            G.getIndividualPrefsHelper().setHScrollingSpeed(40);
            G.getIndividualPrefsHelper().setSpeedType("speedConstant");
            findPreference(IndividualPrefsHelper.KEY_CAT_SPEED).setEnabled(false);
            ((CustomListPreference) findPreference(IndividualPrefsHelper.KEY_PREF_SPEED_TYPE)).addDisabledEntry("speedVariable");
        }

        // preferences whose summary shows their current value
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_OPERATING_MODE);
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_ORIENTATION);
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_SPEED_TYPE);

        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_UP_SCROLLING_SPEED);
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_DOWN_SCROLLING_SPEED);
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_RIGHT_SCROLLING_SPEED);
        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_LEFT_SCROLLING_SPEED);

        mAutoSummaryPrefs.add(IndividualPrefsHelper.KEY_PREF_SCROLL_TYPE);

        // Runs each tracked key once so summaries show stored values before anything changes.
        for (String pref: mAutoSummaryPrefs)
            onPrefChanged(pref);


        // The X branch formats both coordinates, so X 300 and Y 500 become "300x500" inside the
        // scrollArea_CenterAt string.
        onPrefChanged(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA_X);  // this will take care of area Y too

        // Picks the orientation choices for the stored mode and refreshes that summary; in manual
        // mode a stored "hv" is first set to "v".
        updateOrientationList();

        // Runs last so that, with global settings in use, it removes any category that earlier
        // steps added, such as the manual-mode one.
        onUseGlobalSettingsPrefChanged();
    }

   /**
    * Only the two auto switches register this listener, so newValue is a Boolean here. Turning one
    * on unchecks the other if the other is stored as on. That setChecked writes false to the file,
    * and the change flows back through onSharedPreferenceChanged.
    */
   @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
       String key = preference.getKey();
       boolean bVal = (Boolean)newValue;
       boolean handled = false;

       if(key.equals(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_ACTIVATION)) {
           handled = true;
           if (bVal ) {
               if(G.getIndividualPrefsHelper().getEnableAutoDeactivation()) {
                   // must turn off auto deactivation
                   SwitchPreference enableAutoDeactivation = (SwitchPreference)findPreference(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_DEACTIVATION);
                   enableAutoDeactivation.setChecked(false);
               }
           }
       } else if(key.equals(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_DEACTIVATION)) {
           handled = true;
           if (bVal ) {
               if(G.getIndividualPrefsHelper().getEnableAutoActivation()) {
                   // must turn off auto Activation
                   SwitchPreference enableAutoActivation = (SwitchPreference)findPreference(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_ACTIVATION);
                   enableAutoActivation.setChecked(false);
               }
           }
       }
       // True accepts the new value; for any other key false makes the preference discard it.
       return handled;
   }

    /**
     * Central handler for a changed key. The activity guard stops findPreference and getString from
     * running once the fragment is detached from its activity. (isAdded() would also skip the first
     * pass in onCreate, which runs before the fragment is added on API 26 and later.)
     */
    public void onPrefChanged(String key) {
        if (getActivity() == null)
            return;

        if (key.equals(IndividualPrefsHelper.KEY_PREF_SCROLL_TYPE)) {
            LogHelper.log(TAG, " scrollType : " + G.getIndividualPrefsHelper().getScrollType());
        }
        if(mAutoSummaryPrefs.contains(key))
        {
            Preference pref = findPreference(key);
            G.getIndividualPrefsHelper().updatePreferenceSummary(pref, key);
        }

        if(key.equals(IndividualPrefsHelper.KEY_PREF_USE_GLOBAL_SETTINGS))
        {
            onUseGlobalSettingsPrefChanged();

        } else if(key.equals(IndividualPrefsHelper.KEY_PREF_V_SCROLLING_SPEED))
        {
            int speed = G.getIndividualPrefsHelper().getVScrollingSpeed();
            G.getIndividualPrefsHelper().setUpScrollingSpeed(speed);
            G.getIndividualPrefsHelper().setDownScrollingSpeed(speed);
        } else if(key.equals(IndividualPrefsHelper.KEY_PREF_H_SCROLLING_SPEED))
        {
            int speed = G.getIndividualPrefsHelper().getHScrollingSpeed();
            G.getIndividualPrefsHelper().setRightScrollingSpeed(speed);
            G.getIndividualPrefsHelper().setLeftScrollingSpeed(speed);
        } else if(key.equals(IndividualPrefsHelper.KEY_PREF_OPERATING_MODE))
        {
            String operatingMode = G.getIndividualPrefsHelper().getOperatingMode();
            // Manual mode does not offer "hv", so orientation becomes "v" before the manual-mode
            // category is shown. updateOrientationList then swaps in the manual choices. Any other
            // mode removes the category.
            if(operatingMode.equals("manualMode")) {
                if(G.getIndividualPrefsHelper().getOrientation().equals("hv"))
                    G.getIndividualPrefsHelper().setOrientation("v");
                getPreferenceScreen().addPreference(mManualModeCat);
            }else {
                getPreferenceScreen().removePreference(mManualModeCat);
            }
            updateOrientationList();
        } else if(key.equals(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA_X)|| key.equals(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA_Y))
        {
            // Either axis changing rebuilds the summary, because it shows both coordinates.
            Preference prefCat = findPreference(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA);
            prefCat.setSummary(getString(R.string.scrollArea_CenterAt, G.getIndividualPrefsHelper().getScrollAreaX()+"x"+G.getIndividualPrefsHelper().getScrollAreaY()));
        }

    }

    /**
     * Both clickable items are routed here, and every click is reported as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals(IndividualPrefsHelper.KEY_PREF_RESTORE_GLOBAL_SETTINGS)) {
            // Overwrites this app's stored values with the global ones, then asks the host
            // activity to rebuild the screen; the cast assumes the host is
            // IndividualSettingsActivity.
            G.getIndividualPrefsHelper().importGlobalPrefs();
            ((IndividualSettingsActivity)getActivity()).refresh();
        }

        if (key.equals(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA)) {
            // The stored point goes through fromNativePos before the overlay starts, and the
            // listener applies toNativePos before saving, so the file keeps the same form it had.
            Point origPos = new Point(G.getIndividualPrefsHelper().getScrollAreaX(), G.getIndividualPrefsHelper().getScrollAreaY());
            Point displayPos = Gtaf.getDisplayHelper().fromNativePos(origPos);
            G.getAreaPointerOverlay().start(displayPos.x, displayPos.y, mAreaPointerListener);
        }
        return  true;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        LogHelper.log(TAG, "onSharedPreferenceChanged : " + key);
        onPrefChanged(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupListeners, so a destroyed screen hears no later change.
        G.getIndividualPrefsHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Must run after addPreferencesFromResource, because each findPreference here needs the
     * inflated items. The change listener registered here stays until onDestroy.
     */
    private void setupListeners()
    {
        G.getIndividualPrefsHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Preference prefRestoreGlobal = findPreference(IndividualPrefsHelper.KEY_PREF_RESTORE_GLOBAL_SETTINGS);
        prefRestoreGlobal.setOnPreferenceClickListener(this);

        Preference prefScrollableArea = findPreference(IndividualPrefsHelper.KEY_PREF_SCROLLABLE_AREA);
        prefScrollableArea.setOnPreferenceClickListener(this);

        Preference prefAAA = findPreference(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_ACTIVATION);
        prefAAA.setOnPreferenceChangeListener(this);

        Preference prefADA = findPreference(IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_DEACTIVATION);
        prefADA.setOnPreferenceChangeListener(this);
    }



    /**
     * The scroll category acts as the marker for all three categories, so they are never added or
     * removed twice. The manual-mode category comes back only in manual mode.
     */
    private void onUseGlobalSettingsPrefChanged()
    {
        if(G.getIndividualPrefsHelper().getUseGlobalSettings())
        {
            if(getPreferenceScreen().findPreference(IndividualPrefsHelper.KEY_CAT_SCROLL) != null) {
                getPreferenceScreen().removePreference(mScrollCat);
                getPreferenceScreen().removePreference(mSpeedCat);
                getPreferenceScreen().removePreference(mManualModeCat);
            }

        }else {
            if(getPreferenceScreen().findPreference(IndividualPrefsHelper.KEY_CAT_SCROLL) == null) {
                getPreferenceScreen().addPreference(mScrollCat);
                getPreferenceScreen().addPreference(mSpeedCat);
                if (G.getIndividualPrefsHelper().getOperatingMode().equals("manualMode"))
                    getPreferenceScreen().addPreference(mManualModeCat);
            }
        }
    }

    /**
     * Swaps the orientation list's labels and values according to operating mode. The final
     * onPrefChanged refreshes the summary against the new entries.
     */
    private void updateOrientationList() {
        CharSequence entries[];
        CharSequence entryValues[];
        if (G.getIndividualPrefsHelper().getOperatingMode().equals("manualMode")) {
            entries = getResources().getTextArray(R.array.prefOrientationLabels_manualMode);
            entryValues = getResources().getTextArray(R.array.prefOrientationValues_manualMode);
            String currentOrientation = G.getIndividualPrefsHelper().getOrientation();

            if (currentOrientation.equals("hv"))
                G.getIndividualPrefsHelper().setOrientation("v");
        } else {
            entries = getResources().getTextArray(R.array.prefOrientationLabels);
            entryValues = getResources().getTextArray(R.array.prefOrientationValues);
        }


        ListPreference lp = (ListPreference) findPreference(IndividualPrefsHelper.KEY_PREF_ORIENTATION);
        lp.setEntries(entries);
        lp.setEntryValues(entryValues);
        onPrefChanged(IndividualPrefsHelper.KEY_PREF_ORIENTATION);
    }

    /**
     * Static and holding the fragment weakly, so a listener kept by the overlay does not keep a
     * destroyed fragment alive. The fragment serves only as a liveness check: once it is
     * collected, pointer moves are dropped. Otherwise the converted point is saved, and the new X
     * and Y come back through onSharedPreferenceChanged to update the area summary.
     */
    private static class AreaPointerListenerImpl extends AreaPointerOverlay.AreaPointerListener {
        WeakReference outerPtr;

        public AreaPointerListenerImpl(IndividualSettingsFragment outer) {
            outerPtr = new WeakReference(outer);
        }

        @Override
        public void onPointerChanged(Point pos) {
            IndividualSettingsFragment outer = (IndividualSettingsFragment)outerPtr.get();
            if (outer != null){
                Point realPos =  Gtaf.getDisplayHelper().toNativePos(pos);
                G.getIndividualPrefsHelper().setScrollAreaX(realPos.x);
                G.getIndividualPrefsHelper().setScrollAreaY(realPos.y);
            }
        }
    }
}
