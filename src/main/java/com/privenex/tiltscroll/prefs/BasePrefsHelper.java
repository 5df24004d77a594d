/*
 * Wraps one named SharedPreferences file, whose name each subclass supplies, and passes its
 * changes on to registered PrefsListener objects. init opens the file, creates an editor for it,
 * creates the listener list and registers this object as the file's change listener.
 * onSharedPreferenceChanged forwards each changed key to notifyListeners, which posts the loop
 * over the listeners to G's handler instead of calling them directly. updatePreferenceSummary sets
 * a readable summary for list, seek-bar and checkbox or switch preferences from the stored value.
 */
package com.privenex.tiltscroll.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.components.SeekBarPreference;
import com.privenex.tiltscroll.helpers.G;

public abstract class BasePrefsHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static String TAG =BasePrefsHelper .class.getSimpleName();

    protected Context mContext;
    protected SharedPreferences mSharedPrefs;
    protected SharedPreferences.Editor mPrefsEditor;
    private WeakArrayList mPrefsListeners;


    /**
     * This constructor runs no init, so mSharedPrefs, mPrefsEditor and mPrefsListeners stay null
     * until a subclass sets mContext and calls init itself.
     */
    protected BasePrefsHelper(){

    }

    /**
     * init calls the abstract getSharedPreferencesName before the subclass constructor body has
     * run, so that override must not depend on subclass fields.
     */
    protected BasePrefsHelper(Context context){
        mContext = context;
        init();
    }

    abstract protected String getSharedPreferencesName();

    /**
     * The listener list must exist before registration, because any change delivered after it goes
     * through notifyListeners, whose task loops over that list.
     */
    protected void init(){
        mSharedPrefs = mContext.getSharedPreferences( getSharedPreferencesName(), Context.MODE_PRIVATE);
        mPrefsEditor = mSharedPrefs.edit();
        mPrefsListeners = new WeakArrayList();
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);

    }

    public SharedPreferences getSharedPreferences(){
        return mSharedPrefs;
    }

    /**
     * Reads the value stored under key in mSharedPrefs, not a pending value, and always returns
     * true; other preference types get no summary.
     */
    public boolean updatePreferenceSummary(Preference preference, String key){
        if ( (preference instanceof ListPreference) || (preference instanceof CustomListPreference)) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list (since they have separate labels/values).

            String val = mSharedPrefs.getString(key, "");
            // findIndexOfValue gives -1 when the stored value matches no entry value (a missing
            // key reads as ""), so entry stays null and the summary is cleared.
            int prefIndex = ((ListPreference)preference).findIndexOfValue(val);

            String entry = null;
            if (prefIndex>=0){
                entry = (String) ((ListPreference)preference).getEntries()[prefIndex];
            }
            preference.setSummary(  entry );
        }
        else if (preference instanceof SeekBarPreference){
            // Example: a stored 40 with a max value of 100 shows "40/100"; a missing key shows 0.
            int val = mSharedPrefs.getInt(key, 0);
            String maxStr = "/" + ((SeekBarPreference)preference).getMaxValue();

            preference.setSummary(val + maxStr);
        }
        else if ((preference instanceof CheckBoxPreference) || (preference instanceof SwitchPreference)){
            // A missing key counts as false and shows the "no" string.
            boolean val = mSharedPrefs.getBoolean(key, false);
            String label = (val) ? Gtaf.getAppHelper().getResString(R.string.yes) : Gtaf.getAppHelper().getResString(R.string.no);

            preference.setSummary( label );
        }

        return true;
    }

    public static class PrefsListener {
        public void onPrefChanged(String key){

        }
    }


    public void addPrefsListener(PrefsListener listener){
        mPrefsListeners.addUnique(listener);
    }

    public void removePrefsListener(PrefsListener listener){
        mPrefsListeners.remove(listener);
    }

    /**
     * Listeners run later on the handler's thread, not inside this call, and the list is read when
     * the task runs rather than when it is posted.
     */
    public void notifyListeners(String key){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (Object o : mPrefsListeners){
                    ((PrefsListener)o).onPrefChanged(key);
                }
            }
        };
        G.getHandler().post(task);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyListeners(key);
    }
}
