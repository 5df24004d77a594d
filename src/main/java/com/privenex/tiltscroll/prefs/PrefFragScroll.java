/*
 * Runs the scroll settings screen. It mirrors stored scroll settings into entry summaries and
 * pushes speeds, orientation and the scroll-area centre to the current target app. It also lets
 * the user pick that centre by dragging an on-screen pointer. onCreate registers for
 * shared-preference changes and binds three list entries to onPreferenceChange. When G.isPro() is
 * false, it writes fixed speed and acceleration values and disables those entries, then runs an
 * initial pass through onPrefChanged. The pointer overlay stores the chosen position through
 * PrefHelper rather than touching the screen itself. The orientation list depends on the operating
 * mode, and manual mode turns a stored "hv" into "v".
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.windows.AreaPointerOverlay;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrefFragScroll extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{
    public static String TAG = PrefFragScroll.class.getSimpleName();
    /**
     * A single listener instance, created in onCreate, is handed to the overlay on every click of
     * the area entry.
     */
    AreaPointerListenerImpl mAreaPointerListener;


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        addPreferencesFromResource(R.xml.pref_scroll);

        // Registers on the default shared preferences; onDestroy unregisters from the same object.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        // A click on the scroll-area entry starts the pointer overlay in onPreferenceClick.
        findPreference(PrefHelper.KEY_PREF_SCROLLABLE_AREA).setOnPreferenceClickListener(this);

        // The operating mode, orientation and scroll type entries route edits through
        // onPreferenceChange for their summaries.
        G.getPrefHelper().bindPreferenceToChangeListener(findPreference(PrefHelper.KEY_PREF_OPERATING_MODE), this);
        G.getPrefHelper().bindPreferenceToChangeListener(findPreference(PrefHelper.KEY_PREF_ORIENTATION), this);
        G.getPrefHelper().bindPreferenceToChangeListener(findPreference(PrefHelper.KEY_PREF_SCROLL_TYPE), this);

        // Created once per fragment; it holds the fragment only weakly.
        mAreaPointerListener = new AreaPointerListenerImpl(this);


        // The fixed values are written before the entries are disabled, so the summaries filled
        // below show the forced values and the user cannot change them.
        if (!G.isPro()){
            G.getPrefHelper().setScrollAcceleration(27);
            G.getPrefHelper().setScrollDeceleration(70);
            G.getPrefHelper().setVScrollingSpeed(60);
            G.getPrefHelper().setHScrollingSpeed(40);
            G.getPrefHelper().setUpScrollingSpeed(60);
            G.getPrefHelper().setDownScrollingSpeed(60);
            G.getPrefHelper().setRightScrollingSpeed(40);
            G.getPrefHelper().setLeftScrollingSpeed(40);

            Preference pref = findPreference(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_DOWN_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_RIGHT_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_LEFT_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_H_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_V_SCROLLING_SPEED);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_SCROLL_ACCELERATION);
            pref.setEnabled(false);
            pref = findPreference(PrefHelper.KEY_PREF_SCROLL_DECELERATION);
            pref.setEnabled(false);
        }


        // This is the initial pass. H and V are not copied to the four directions here: the
        // directions may hold speeds set since (the widget sets them through the target app), and
        // the stored H and V would revert them. SCROLLABLE_AREA_X alone refreshes both coordinates.
        onPrefChanged(PrefHelper.KEY_PREF_OPERATING_MODE);
        // Each direction key sets its "n/ 100" summary and sends the stored speed to the current
        // target app; for example, a stored up speed of 60 shows "60/ 100".
        onPrefChanged(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED);
        onPrefChanged(PrefHelper.KEY_PREF_DOWN_SCROLLING_SPEED);
        onPrefChanged(PrefHelper.KEY_PREF_RIGHT_SCROLLING_SPEED);
        onPrefChanged(PrefHelper.KEY_PREF_LEFT_SCROLLING_SPEED);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLL_TYPE);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLLABLE_AREA_X);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLL_ACCELERATION);
        onPrefChanged(PrefHelper.KEY_PREF_SCROLL_DECELERATION);

        // Fills the orientation entries for the current mode, then runs the orientation branch so
        // the target app receives the stored orientation.
        updateOrientationList();
    }



    /**
     * Manual mode takes its labels and values from a separate pair of arrays; any other mode uses
     * the default pair.
     */
    private void updateOrientationList(){
        CharSequence[] labels;
        CharSequence[] values;
        if (G.getPrefHelper().getOperatingMode().equals("manualMode")){
            labels = getResources().getTextArray(R.array.prefOrientationLabels_manualMode);
            values = getResources().getTextArray(R.array.prefOrientationValues_manualMode);

            // A stored "hv" is replaced by "v" before the manual-mode entries are installed.
            if(G.getPrefHelper().getOrientation().equals("hv")){
                G.getPrefHelper().setOrientation("v");
            }
        } else {
            labels = getResources().getTextArray(R.array.prefOrientationLabels);
            values = getResources().getTextArray(R.array.prefOrientationValues);
        }

        // The cast requires the orientation entry to be declared in the XML as a ListPreference or
        // a subclass of it.
        ListPreference pref = (ListPreference)findPreference(PrefHelper.KEY_PREF_ORIENTATION);
        pref.setEntries(labels);
        pref.setEntryValues(values);

        // Runs after the entries are set, so the target app gets the orientation that may just
        // have changed from "hv" to "v".
        onPrefChanged(PrefHelper.KEY_PREF_ORIENTATION);
    }

    /**
     * Dispatches on the changed key. The operating-mode check at the top sits outside the else-if
     * chain, so for that key both it and the later rebuild branch run.
     */
    public void onPrefChanged(String key){
        // Change callbacks can arrive while the fragment is detached, and findPreference and
        // getString need an attached screen.
        if (getActivity() == null)
            return;

        if (key.equals(PrefHelper.KEY_PREF_OPERATING_MODE)){
            if (G.getPrefHelper().getOperatingMode().equals("manualMode")){

                if(G.getPrefHelper().getOrientation().equals("hv")){
                    G.getPrefHelper().setOrientation("v");
                }
            }
        }



        // The combined horizontal and vertical speeds have no summary here; each is copied into
        // its two direction speeds.
        if (key.equals(PrefHelper.KEY_PREF_H_SCROLLING_SPEED)){
            int speed = G.getPrefHelper().getHScrollingSpeed();

            G.getPrefHelper().setRightScrollingSpeed(speed);
            G.getPrefHelper().setLeftScrollingSpeed(speed);
        }else if (key.equals(PrefHelper.KEY_PREF_V_SCROLLING_SPEED)){

            int speed = G.getPrefHelper().getVScrollingSpeed();
            G.getPrefHelper().setUpScrollingSpeed(speed);
            G.getPrefHelper().setDownScrollingSpeed(speed);

        }else if (key.equals(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED)){

            Preference pref = findPreference(key);
            pref.setSummary(G.getPrefHelper().getUpScrollingSpeed() + "/ 100");

            // The current target app receives the same value that is shown in the summary.
            G.getTargetAppsManager().getCurrentTargetApp().setUpScrollingSpeed(G.getPrefHelper().getUpScrollingSpeed());

        } else if (key.equals(PrefHelper.KEY_PREF_DOWN_SCROLLING_SPEED)){

            Preference pref = findPreference(key);
            pref.setSummary(G.getPrefHelper().getDownScrollingSpeed() + "/ 100");

            G.getTargetAppsManager().getCurrentTargetApp().setDownScrollingSpeed(G.getPrefHelper().getDownScrollingSpeed());

        } else if (key.equals(PrefHelper.KEY_PREF_RIGHT_SCROLLING_SPEED)){

            Preference pref = findPreference(key);
            pref.setSummary(G.getPrefHelper().getRightScrollingSpeed() + "/ 100");

            G.getTargetAppsManager().getCurrentTargetApp().setRightScrollingSpeed(G.getPrefHelper().getRightScrollingSpeed());

        } else if (key.equals(PrefHelper.KEY_PREF_LEFT_SCROLLING_SPEED)){

            Preference pref = findPreference(key);
            pref.setSummary(G.getPrefHelper().getLeftScrollingSpeed() + "/ 100");

            G.getTargetAppsManager().getCurrentTargetApp().setLeftScrollingSpeed(G.getPrefHelper().getLeftScrollingSpeed());

        } else if (key.equals(PrefHelper.KEY_PREF_ORIENTATION)){
            String orientation = G.getPrefHelper().getOrientation();
            G.getTargetAppsManager().getCurrentTargetApp().setOrientation(orientation);
        } else if (key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_X) ||
                key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_Y)){

            // Either coordinate key refreshes both coordinates. For example, x=540 and y=960 are
            // passed as "540x960" into the scrollArea_CenterAt string, and both numbers go to the
            // target app.
            Preference pref = findPreference(PrefHelper.KEY_PREF_SCROLLABLE_AREA);
            int x = G.getPrefHelper().getScrollAreaX();
            int y = G.getPrefHelper().getScrollAreaY();

            pref.setSummary(getString(R.string.scrollArea_CenterAt ,x +"x"+y));

            G.getTargetAppsManager().getCurrentTargetApp().setScrollAreaX(x);
            G.getTargetAppsManager().getCurrentTargetApp().setScrollAreaY(y);
        } else if (key.equals(PrefHelper.KEY_PREF_OPERATING_MODE)){
            // A mode change rebuilds the orientation choices, because manual mode offers a
            // different list.
            updateOrientationList();
        } else if (key.equals(PrefHelper.KEY_PREF_SCROLL_ACCELERATION)){
            Preference pref = findPreference(key);
            // Shown as a percentage; a stored 27 gives "27%".
            pref.setSummary(G.getPrefHelper().getScrollAcceleration()+"%");
        } else if (key.equals(PrefHelper.KEY_PREF_SCROLL_DECELERATION)){
            Preference pref = findPreference(key);
            pref.setSummary(G.getPrefHelper().getScrollDeceleration()+"%");
        }
    }


    @Override
    public boolean onPreferenceClick(Preference preference){
        if (preference.getKey().equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA)) {
            Point nativePos = new Point(
                    G.getPrefHelper().getScrollAreaX(),
                    G.getPrefHelper().getScrollAreaY());

            // The stored centre is in native coordinates; it is converted to display coordinates
            // for the overlay, and the listener converts the chosen point back.
            Point disPos = Gtaf.getDisplayHelper().fromNativePos(nativePos);

            G.getAreaPointerOverlay().start(disPos.x, disPos.y, mAreaPointerListener);
        }

        // The click is reported as handled for any key.
        return true;
    }


    /**
     * Static, with only a weak reference to the fragment, so an overlay that keeps the listener
     * does not keep a destroyed fragment reachable.
     */
    private static class AreaPointerListenerImpl extends AreaPointerOverlay.AreaPointerListener {
        WeakReference outerPtr;
        public AreaPointerListenerImpl(PrefFragScroll prefFragScroll){
            outerPtr = new WeakReference(prefFragScroll);
        }

        @Override
        public void onPointerChanged(Point newPos){
            // If the fragment has been collected, the new position is dropped and nothing is
            // stored.
            PrefFragScroll prefFragScroll = (PrefFragScroll)outerPtr.get();
            if (prefFragScroll != null){
                // The overlay reports display coordinates; they are converted back to native
                // coordinates before they are stored.
                Point nativePos = Gtaf.getDisplayHelper().toNativePos(newPos);

                G.getPrefHelper().setScrollAreaX(nativePos.x);
                G.getPrefHelper().setScrollAreaY(nativePos.y);

            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // PrefHelper updates the summary, and its boolean is the accept/reject decision.
        return G.getPrefHelper().updatePreferenceSummary(preference, obj);
    }



    /**
     * Fires for every key written to the default preferences, including the overlay's coordinate
     * writes and the forced values from onCreate.
     */
    @Override public void onSharedPreferenceChanged(SharedPreferences pref, String key ){
        onPrefChanged(key);
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Gtaf.getViewHelper().fixViewGroupRtl(getView());
        // The fragment expects a "title" argument and a SettingsActivity as its host.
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
