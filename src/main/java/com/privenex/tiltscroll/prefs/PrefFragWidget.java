/*
 * Runs the widget settings screen. It shows the widget transparency as "n/ 100". When widget shake
 * is switched on, it clears activation shake, and it asks the native side to refresh its shake
 * state on every widget-shake change. onCreate applies the language, inflates the XML and
 * registers on PrefHelper's SharedPreferences, then fills the transparency summary once. Later
 * changes come through onSharedPreferenceChanged into onPrefChanged until onDestroy unregisters.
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
public class PrefFragWidget extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{
    public static String TAG = PrefFragWidget.class.getSimpleName();


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());

        addPreferencesFromResource(R.xml.pref_widget);

        // Registers on the SharedPreferences object that PrefHelper returns, not the default ones,
        // and onDestroy must unregister from that same object.
        G.getPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


        // Fills the transparency summary once, because no change event arrives for a value that is
        // already stored.
        onPrefChanged(PrefHelper.KEY_PREF_WIDGET_TRANSPARENCY);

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
        G.getPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }





    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // PrefHelper updates the summary, and its boolean decides whether the new value is saved.
        return G.getPrefHelper().updatePreferenceSummary(preference, obj);
    }

    @Override
    public boolean onPreferenceClick(Preference preference){
        // Returning false leaves the click unconsumed.
        return false;
    }


    @Override public void onSharedPreferenceChanged(SharedPreferences pref, String key ){
        onPrefChanged(key);
    }


    public void onPrefChanged(String key){

        // Change callbacks can arrive while the fragment is detached, and findPreference needs an
        // attached screen.
        if (getActivity() == null)
            return;

        if (key.equals(PrefHelper.KEY_PREF_WIDGET_TRANSPARENCY)){
            Preference pref = findPreference(key);
            // A stored transparency of 35 shows as "35/ 100".
            pref.setSummary(G.getPrefHelper().getWidgetTransparency()+"/ " +
                    100);
        } else if (key.equals(PrefHelper.KEY_PREF_ENABLE_WIDGET_SHAKE)){
            // Turning widget shake on turns activation shake off; turning it off leaves activation
            // shake as it is.
            if (G.getPrefHelper().getEnableWidgetShake()){
                G.getPrefHelper().setEnableActivationShake(false);
            }

            // Runs for both on and off, after any change to activation shake, so the native side
            // reads the final pair of values.
            G.getJniProxy().updateShakeState();
        }
    }

}
