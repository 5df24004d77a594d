/*
 * Runs the manual-mode settings screen and keeps the speed-type summary in step with the stored
 * value. When G.isPro() is false, it writes "speedConstant" as the speed type, switches off the
 * two volume-button options, disables their entries and greys out the variable-speed choice.
 * onCreate registers for shared-preference changes and binds the speed-type entry to
 * onPreferenceChange. It then runs onPrefChanged once to fill the summary. Later edits reach
 * onPrefChanged through onSharedPreferenceChanged until onDestroy unregisters.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragManualMode extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public static String TAG = PrefFragManualMode.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        addPreferencesFromResource(R.xml.pref_manual_mode);

        // Registers on the default shared preferences; onDestroy unregisters from the same object.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        // Binding routes edits of the speed type through onPreferenceChange, whose return value
        // decides whether the new value is kept.
        G.getPrefHelper().bindPreferenceToChangeListener(findPreference(PrefHelper.KEY_PREF_SPEED_TYPE), this);


        // The forced values are written before the entries are disabled, so the stored settings
        // match what the greyed-out entries show.
        if (!G.isPro()) {
            G.getPrefHelper().setSpeedType("speedConstant");
            G.getPrefHelper().setScrollAccelerationByVolumeButtonsInManualMode(false);
            G.getPrefHelper().setScrollToEndByVolumeButtonsInManualMode(false);

            CustomListPreference pref = (CustomListPreference)findPreference(PrefHelper.KEY_PREF_SPEED_TYPE);
            // The "speedVariable" value stays in the list but cannot be picked.
            pref.addDisabledEntry("speedVariable");

            findPreference(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE).setEnabled(false);
            findPreference(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE).setEnabled(false);
        }



        // Initial pass: onPrefChanged acts only on the speed-type key, so of these three calls
        // only the first changes the screen.
        onPrefChanged(PrefHelper.KEY_PREF_SPEED_TYPE);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE);
    }



    public void onPrefChanged(String key){

        // Change callbacks can arrive while the fragment is detached, and findPreference needs an
        // attached screen, so the method returns early.
        if (getActivity() == null)
            return;

        if (key.equals(PrefHelper.KEY_PREF_SPEED_TYPE)){
            // The summary is built from the stored speed type, not from the value passed to any
            // listener.
            G.getPrefHelper().updatePreferenceSummary(
                    findPreference(PrefHelper.KEY_PREF_SPEED_TYPE), G.getPrefHelper().getSpeedType());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // PrefHelper updates the summary and its boolean is returned to the framework as the
        // accept/reject decision.
        return G.getPrefHelper().updatePreferenceSummary(preference, obj);
    }

    @Override
    public boolean onPreferenceClick(Preference prefernce){
        // Returning false leaves the click unconsumed, so the entry's default handling still runs.
        return false;
    }


    /**
     * Fires for every key written to the default preferences, including writes made by PrefHelper
     * setters in onCreate.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences pref, String key ){
        onPrefChanged(key);
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());

        String title = getArguments().getString("title");
        ((SettingsActivity)getActivity()).setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen hears no later change.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }
}
