/*
 * General settings screen for language and restoring defaults. onCreate inflates pref_general,
 * hooks the language entry's change and the restore entry's click, registers for changes on the
 * pref helper's preferences, and builds a yes/no confirmation dialog. The dialog's yes handler
 * reloads the default prefs, pushes them to the JNI proxy, shows a success toast and dismisses the
 * dialog. A click on the restore entry only shows that dialog, and a change to the language key
 * applies the new locale and restarts the activity so the screen redraws in that language.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.windows.TafDefaultDialog;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragGeneral extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static String TAG =PrefFragGeneral.class.getSimpleName();

    private TafDefaultDialog mResetSettingsConfirmDialog;
    private TafDefaultDialog.TafDefaultDialogListener mResetSettingsConfirmDialogListener;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public PrefFragGeneral(){

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_general);

        G.getPrefHelper().bindPreferenceToChangeListener(findPreference(PrefHelper.KEY_PREF_LANGUAGE),this);

        Preference pref = findPreference(PrefHelper.KEY_PREF_LANGUAGE);
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference(PrefHelper.KEY_PREF_RESTORE_DEFAULT_SETTINGS);
        pref.setOnPreferenceClickListener(this);

        G.getPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


        // The dialog is built once per onCreate and reused for every click on the restore entry.
        mResetSettingsConfirmDialog = new TafDefaultDialog();
        mResetSettingsConfirmDialog.selectDialog(TafDefaultDialog.DIALOG_QUESTION);
        mResetSettingsConfirmDialog.setTitle(Gtaf.getAppHelper().getResString(R.string.pref_restoreDefaultSettings_title));
        mResetSettingsConfirmDialog.setMessage(Gtaf.getAppHelper().getResString(R.string.pref_restoreDefaultSettings_confirmMsg));
        mResetSettingsConfirmDialog.selectButtons(TafDefaultDialog.BUTTONS_YES_NO);
        mResetSettingsConfirmDialogListener = new TafDefaultDialog.TafDefaultDialogListener(){
            @Override
            public void onYesButtonClick(Dialog dialog) {
                // Defaults are loaded before updatePrefs so that the native side picks up the
                // reset values.
                G.getPrefHelper().loadDefaultPrefs();
                G.getJniProxy().updatePrefs();

                // Dismissing is the last step; nothing in this handler closes the dialog before it
                // is reached.
                Gtaf.getMsgHelper().toastLong(Gtaf.getAppHelper().getResString(R.string.pref_restoreDefaultSettings_successMsg));

                dialog.dismiss();
            }

        };

        mResetSettingsConfirmDialog.addListener(mResetSettingsConfirmDialogListener);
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
        G.getPrefHelper().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // The helper's return value decides whether Android stores the new language value.
        return G.getPrefHelper().updatePreferenceSummary(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // Nothing is reset here; the reset happens only through the dialog's yes handler.
        if(key.equals(PrefHelper.KEY_PREF_RESTORE_DEFAULT_SETTINGS) ) {
            mResetSettingsConfirmDialog
                    .show(getFragmentManager());

        }

        return true;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // If restoring defaults changes the stored language, the change lands here too and
        // restarts the activity.
        if(key.equals(PrefHelper.KEY_PREF_LANGUAGE)) {
            // The locale is set before the restart so the recreated activity loads its strings in
            // the new language.
            Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
            Gtaf.getAppHelper().restartClearActivityOutside(getActivity());
        }
    }

}
