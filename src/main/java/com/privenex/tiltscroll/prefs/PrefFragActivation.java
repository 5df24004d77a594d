/*
 * Activation settings screen: it loads pref_activation and handles clicks on the shake entry and
 * the two hotspot-selection entries. Clicking a hotspot entry while the device is in the matching
 * orientation seeds the activation hotspot overlay with the stored position and size, attaches a
 * listener and starts the overlay in edit mode; in the other orientation only a toast asks the
 * user to rotate. When the overlay reports a hotspot, that listener removes itself and writes the
 * new position and size through G's pref helper. While the screen is attached, turning activation
 * shake on turns widget shake off, and every change to that key calls updateShakeState on the JNI
 * proxy.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.Dimension;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.windows.ActivationHotspotOverlay;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragActivation extends PreferenceFragment implements  SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static String TAG =PrefFragActivation.class.getSimpleName();
    /**
     * One listener per orientation is created in onCreate and reused for every edit session
     * started from this screen.
     */
    private ActivationHotspotLandscapeListenerImpl mActivationHotspotLandscapeListener;
    private ActivationHotspotPortraitListenerImpl mActivationHotspotPortraitListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is set before inflating, so titles and summaries load in the saved language.
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_activation);

        // Each key must exist in pref_activation; findPreference returns null otherwise and the
        // next call would throw.
        Preference    pref = findPreference(PrefHelper.KEY_PREF_ENABLE_ACTIVATION_SHAKE);
        pref.setOnPreferenceClickListener(this);

        pref = findPreference(PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_PROTRAIT);
        pref.setOnPreferenceClickListener(this);

        pref = findPreference(PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_LANDSCAPE);
        pref.setOnPreferenceClickListener(this);

        // Registers on the pref helper's file rather than the default preferences; onDestroy
        // removes it again.
        G.getPrefHelper().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Both listeners reach this fragment only through a WeakReference, so the overlay holding
        // them does not keep the fragment strongly reachable.
        mActivationHotspotPortraitListener = new ActivationHotspotPortraitListenerImpl(this);
        mActivationHotspotLandscapeListener = new ActivationHotspotLandscapeListenerImpl(this);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());

        // The arguments must include a "title" entry, and the host must be a SettingsActivity or
        // the cast throws.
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

        return G.getPrefHelper().updatePreferenceSummary(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A click on the shake entry takes neither branch; its effect comes from onPrefChanged
        // when the stored value changes. Returning true marks every click as handled.
        String key = preference.getKey();


        if(key.equals (PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_PROTRAIT) ) {
            // The hotspot is stored separately per orientation, so the portrait values are edited
            // only while the screen is actually in portrait.
            if (Gtaf.getDisplayHelper().isLandscape()) {
                Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.pref_selectActivationHotspot_turnToPortraitMsg));
            }
            else {
                Point balloonPosition = new Point (G.getPrefHelper().getActivationHotspotPortraitX(), G.getPrefHelper().getActivationHotspotPortraitY());
                Dimension balloonSize = new Dimension (G.getPrefHelper().getActivationHotspotPortraitWidth(), G.getPrefHelper().getActivationHotspotPortraitHeight());
                // The listener is added before start so it is in place when the overlay reports
                // the edited hotspot.
                G.getActivationHotspotOverlay().addListener(mActivationHotspotPortraitListener);
                G.getActivationHotspotOverlay().start(ActivationHotspotOverlay.MODE_EDIT, balloonPosition.x,balloonPosition.y, balloonSize.width, balloonSize.height);
            }
        }
        else if(key.equals (PrefHelper.KEY_PREF_SELECT_ACTIVATION_HOTSPOT_LANDSCAPE) ) {
            if (Gtaf.getDisplayHelper().isPortrait()) {
                Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.pref_selectActivationHotspot_turnToLandscapeMsg));
            }
            else {
                Point balloonPosition = new Point (G.getPrefHelper().getActivationHotspotLandscapeX(), G.getPrefHelper().getActivationHotspotLandscapeY());
                Dimension balloonSize = new Dimension (G.getPrefHelper().getActivationHotspotLandscapeWidth(), G.getPrefHelper().getActivationHotspotLandscapeHeight());
                G.getActivationHotspotOverlay().addListener(mActivationHotspotLandscapeListener);
                G.getActivationHotspotOverlay().start(ActivationHotspotOverlay.MODE_EDIT, balloonPosition.x,balloonPosition.y, balloonSize.width, balloonSize.height);
            }
        }

        return true;
    }

    /**
     * Forwards to onPrefChanged, whose isAdded check drops changes that arrive while the fragment
     * is not attached.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPrefChanged(key);
    }

    public void onPrefChanged (String key) {
        if(isAdded()) {
            if( key.equals(PrefHelper.KEY_PREF_ENABLE_ACTIVATION_SHAKE)){

                // Keeps the two shake modes exclusive: enabling activation shake clears widget
                // shake. The write for widget shake fires another change, which this method
                // ignores because the key differs.
                if (G.getPrefHelper().getEnableActivationShake()) {
                    G.getPrefHelper().setEnableWidgetShake(false);
                }

                // Runs whether shake was turned on or off, so the native side always gets the
                // current state.
                G.getJniProxy().updateShakeState();
            }
        }
    }

    private static class ActivationHotspotPortraitListenerImpl extends ActivationHotspotOverlay.ActivationHotspotListener {
        WeakReference outerPtr;
        public ActivationHotspotPortraitListenerImpl(PrefFragActivation parent){
            outerPtr  = new WeakReference(parent);
        }
        @Override
        public void onHotspotChanged(Point position, Dimension size) {
            // Once the fragment has been collected, the callback does nothing: it neither removes
            // itself nor saves the hotspot.
            if (outerPtr.get() != null){
                G.getActivationHotspotOverlay().removeListener(this);
                G.getPrefHelper().setActivationHotspotPortraitX(position.x);
                G.getPrefHelper().setActivationHotspotPortraitY(position.y);
                G.getPrefHelper().setActivationHotspotPortraitWidth(size.width);
                // The height is written as 0 first and then as the reported value, so the stored
                // height ends as size.height.
                G.getPrefHelper().setActivationHotspotPortraitHeight(0);
                G.getPrefHelper().setActivationHotspotPortraitHeight(size.height);
            }
        }
    }
    /**
     * Same flow as the portrait listener, but it writes the landscape keys.
     */
    private static class ActivationHotspotLandscapeListenerImpl extends ActivationHotspotOverlay.ActivationHotspotListener {
        WeakReference outerPtr;
        public ActivationHotspotLandscapeListenerImpl(PrefFragActivation parent){
            outerPtr  = new WeakReference(parent);
        }
        @Override
        public void onHotspotChanged(Point position, Dimension size) {
            if (outerPtr.get() != null){
                G.getActivationHotspotOverlay().removeListener(this);
                G.getPrefHelper().setActivationHotspotLandscapeX(position.x);
                G.getPrefHelper().setActivationHotspotLandscapeY(position.y);
                G.getPrefHelper().setActivationHotspotLandscapeWidth(size.width);
                // As in the portrait listener, the zero write comes first and size.height is the
                // value that remains stored.
                G.getPrefHelper().setActivationHotspotLandscapeHeight(0);
                G.getPrefHelper().setActivationHotspotLandscapeHeight(size.height);
            }
        }
    }
}
