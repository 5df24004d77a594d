/*
 * Automatic-mode settings screen: it loads pref_automatic_mode and, in the non-pro build, turns
 * off and disables the two tilt-driven options. It listens on the default shared preferences and,
 * while attached, passes each changed key to the pref helper's notifyListeners so that registered
 * PrefsListener objects receive it.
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
public class PrefFragAutomaticMode extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static String TAG =PrefFragAutomaticMode .class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_automatic_mode);

        // Registers on the default shared preferences, not on the pref helper's named file;
        // onDestroy unregisters with the same lookup.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);


        // Both values are written as false before the entries are disabled, so a non-pro build
        // does not keep either tilt option stored as on from an earlier session.
        if (!G.isPro()) {
            G.getPrefHelper().setScrollAccelerationByTilt(false);
            G.getPrefHelper().setScrollToEndByTilt(false);

            findPreference(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_TILT).setEnabled(false);
            findPreference(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_TILT).setEnabled(false);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());

        final String title = getArguments().getString("title");
        ((SettingsActivity)getActivity()).setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen hears no later change.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * The isAdded guard drops changes that arrive while the fragment is not attached to an
     * activity.
     */
    public void onPrefChanged (String key) {
        if(isAdded()) {
            G.getPrefHelper().notifyListeners(key);
        }
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returns the helper's result, and Android keeps the new value only when that result is
        // true.
        return G.getPrefHelper().updatePreferenceSummary(preference, newValue);
    }
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
    }
}
