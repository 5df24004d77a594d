/*
 * Gesture settings screen that shows tilt and shake sensitivity as "value/ 100" summaries.
 * onCreate inflates pref_gesture, registers on the default shared preferences and calls
 * onPrefChanged once for each of the two keys so both summaries appear right away. After that, a
 * change to either key refreshes that entry's summary, and changes to other keys are ignored.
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
public class PrefFragGesture extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener {


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_gesture);

        // Registers on the default shared preferences; onDestroy unregisters with the same lookup.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        // These two calls fill the summaries at creation; without them, the summaries would stay
        // unset until a value changes.
        onPrefChanged(PrefHelper.KEY_PREF_SHAKE_SENSIBILITY);
        onPrefChanged(PrefHelper.KEY_PREF_TILT_SENSIBILITY);
    }

    public void onPrefChanged (String key) {

        // Example: a tilt sensitivity of 35 shows the summary "35/ 100".
        if (key.equals(PrefHelper.KEY_PREF_TILT_SENSIBILITY)){
            Preference pref = findPreference(key);

            pref.setSummary(G.getPrefHelper().getTiltSensibility() + "/ 100");
        }
        else if (key.equals(PrefHelper.KEY_PREF_SHAKE_SENSIBILITY)){
            // The key must exist in pref_gesture, because findPreference returns null for a
            // missing key and setSummary would then throw.
            Preference pref = findPreference(key);

            pref.setSummary(G.getPrefHelper().getShakeSensibility() + "/ 100");

        }
    }
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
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

    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Android stores the new value only if the helper returns true.
        return G.getPrefHelper().updatePreferenceSummary(preference, newValue);
    }
}
