/*
 * Shows the maintenance settings screen and handles a click on its uninstall-server entry,
 * reporting the result in a toast. onCreate applies the saved language before inflating the
 * preference XML, so labels resolve in that locale, and then registers this fragment as the click
 * listener for the uninstall entry. onActivityCreated later adjusts the layout for right-to-left
 * text and puts the fragment's "title" argument into the host activity's toolbar.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragMaintenance extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {
    private Context mContext;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // The locale must be set before addPreferencesFromResource, because the entry labels are
        // resolved while the XML is inflated.
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        addPreferencesFromResource(R.xml.pref_maintenance);


        // Only the uninstall entry is given this click listener in onCreate.
        findPreference(PrefHelper.KEY_PREF_UNINSTALL_SERVER).setOnPreferenceClickListener(this);

    }



    @Override public boolean onPreferenceClick(Preference preference){
        String key = preference.getKey();
        if (key.equals(PrefHelper.KEY_PREF_EXPORT_LOG)){
            // Log export has no action here.
        } else if (key.equals(PrefHelper.KEY_PREF_UNINSTALL_SERVER)){
            // The boolean from unsetupServer picks between the success and failure messages.
            if (G.getNativeServerHelper().unsetupServer()){
                Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.prefMsgUninstallServerSuccess));
            } else {
                Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.prefMsgUninstallServerFailure));
            }
        }
        // Returning true tells the framework that the click was handled.
        return true;
    }



    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        Gtaf.getViewHelper().fixViewGroupRtl(getView());
        // The fragment expects arguments carrying a "title" string, and it expects a
        // SettingsActivity as its host for the cast.
        String title = getArguments().getString("title");
        ((SettingsActivity)getActivity()).setTitle(title);

    }
}
