/*
 * Deactivation settings screen: it inflates pref_deactivation with the saved language applied,
 * takes its title from the "title" argument, and registers for changes on the pref helper's
 * preferences. onPrefChanged ignores every key, and onPreferenceClick returns false, so clicks
 * fall through to default handling.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragDeactivation extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static String TAG =PrefFragDeactivation .class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before inflating, so the loaded strings use the saved language.
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_deactivation);

        // This registration stays active until onDestroy removes it.
        G.getPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());

        // Requires a "title" argument and a SettingsActivity host; otherwise this throws.
        final String title = getArguments().getString("title");
        ((SettingsActivity)getActivity()).setTitle(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed screen hears no later change.
        G.getPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
    /**
     * Android keeps the new value only if the helper returns true.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        return G.getPrefHelper().updatePreferenceSummary(preference, newValue);
    }
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
    }
    public void onPrefChanged (String key) {
    }
}
