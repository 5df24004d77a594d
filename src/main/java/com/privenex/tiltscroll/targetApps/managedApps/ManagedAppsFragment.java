/*
 * Shows the stored target apps and lets the user add them, delete them or open settings for one.
 * Loader id 1, a ManagedAppsLoader, fills the adapter through onLoadFinished. Adding launches
 * InstalledAppsActivity with already-managed and ignored packages excluded, and addApps writes its
 * result to the target apps DB. Deleting is a two-step mode: rows are ticked, then accepted or
 * cancelled. After DB changes, and on return from the settings screen, loader 1 is forced to
 * reload so the list reflects the DB.
 */
package com.privenex.tiltscroll.targetApps.managedApps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualSettingsActivity;
import com.privenex.tiltscroll.targetApps.installedApps.InstalledAppsActivity;

import java.util.ArrayList;
import java.util.List;

public class ManagedAppsFragment extends CustomFragment implements
        LoaderManager.LoaderCallbacks,
        View.OnClickListener {

    public static String TAG = ManagedAppsFragment.class.getSimpleName();
    /**
     * mActiveAction holds one of these; it decides whether a row click toggles selection or opens
     * settings.
     */
    private static int ACTION_NONE = 0;
    private static int ACTION_DELETE= 1;

    public static String KEY_MANAGED_APPS = "keyManagedApps";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static int REQUEST_SELECT_APPS  = 1;
    public static int REQUEST_UPDATE_SETTINGS = 2;
    private ListView mListView;
    private ManagedAppsAdapter mAdapter;
    private LinearLayout mActionsPanel;
    private LinearLayout mValidationPanel;
    private ImageButton mAddAction;
    private ImageButton mDeleteAction;
    private ImageButton mAcceptAction;
    private ImageButton mCancelAction;
    private int mActiveAction = ACTION_NONE;

    /**
     * Free-version cap on stored target apps, checked by proLimitReached.
     */
    private static int MAX_APPS_IN_FREE_VERSION = 3;



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_managed_apps,
                container, false);

        initView(view);
        Gtaf.getViewHelper().fixViewGroupRtl(view);
        return view;
    }

    private void initView(View view) {
        mActionsPanel = (LinearLayout) view.findViewById(R.id.llActionsPanel);
        mValidationPanel = (LinearLayout) view.findViewById(R.id.llValidationPanel);
        mAddAction = (ImageButton) view.findViewById(R.id.ibActionAdd);
        mListView = (ListView) view.findViewById(R.id.lvApps);
        mAcceptAction = (ImageButton) view.findViewById(R.id.ibActionAccept);
        mCancelAction = (ImageButton) view.findViewById(R.id.ibActionCancel);
        mDeleteAction = (ImageButton) view.findViewById(R.id.ibActionDelete);

        // The adapter is created with the view, so it exists before onActivityCreated starts the
        // loader.
        mAdapter = new ManagedAppsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        setupListeners();
    }

    public static ManagedAppsFragment newInstance() {
        return new ManagedAppsFragment();
    }

    /**
     * Views are matched by identity against the buttons found in initView.
     */
    @Override
    public void onClick(View v) {
        if ( v == mAddAction){
            onAddAction();
        }
        else if ( v == mDeleteAction){
            onDeleteAction();
        }
        else if ( v == mAcceptAction ){
            onAcceptAction();
        }
        else if ( v == mCancelAction ){
            onCancelAction();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The id 1 given to initLoader below is the same id later looked up to force reloads.
        super.onActivityCreated(savedInstanceState);

        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        LogHelper.log(TAG, "onActivityResult");
        if ( requestCode == REQUEST_SELECT_APPS){

            // Apps are added only for a successful result that carries an intent; a cancelled
            // picker changes nothing.
            if ( resultCode == Activity.RESULT_OK && intent != null) {
                ArrayList<String> selectedApps = intent.getStringArrayListExtra("keySelectedApps");
                LogHelper.log(TAG, "selectedApps : " +selectedApps);
                if ( selectedApps != null ) {
                    addApps(selectedApps);
                }
            }
        }else if ( requestCode == REQUEST_UPDATE_SETTINGS ) {
            // Reloads whatever the result code, so the list picks up anything the settings screen
            // stored.
            Loader loader = getLoaderManager().getLoader(1);
            loader.forceLoad();
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public String getClassTag() {
        return TAG;
    }

    @Override
    protected boolean allowTracingCycles() {
        return false;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }



    private void setupListeners() {
        mAddAction.setOnClickListener(this);
        mAcceptAction.setOnClickListener(this);
        mCancelAction.setOnClickListener(this);
        mDeleteAction.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ManagedAppEntry entry = (ManagedAppEntry)mAdapter.getItem(position);

                // In delete mode a click flips the entry's flag and redraws the checkboxes. In
                // normal mode it opens that app's settings screen for a result.
                if ( mActiveAction ==  ACTION_DELETE){
                    entry.setSelected(!entry.getSelected());
                    mAdapter.notifyDataSetChanged();
                }
                else if ( mActiveAction ==  ACTION_NONE){
                    Intent intent = new Intent(getActivity(), IndividualSettingsActivity.class);
                    intent.putExtra("keySelectedApp", entry.getPackageName() );

                    startActivityForResult(intent, REQUEST_UPDATE_SETTINGS);
                }
            }
        });
    }

    private void addApps(ArrayList<String> selectedApps) {
        for ( String pckg : selectedApps){
            LogHelper.log(TAG, "addApps : " + pckg);
            TargetApp targetApp = new TargetApp(pckg);
            // Global settings are loaded into the new TargetApp before the existence check, and
            // the object is stored only if the later checks pass.
            G.getTargetAppsManager().loadGlobalSettings(targetApp);

            if ( G.getTargetAppsDB().exists(pckg) ){
                continue;
            }

            // Checked before each add; for example, with 3 apps already stored in the free
            // version, 3 >= 3 stops the loop for all remaining picks.
            if ( proLimitReached() ){
                break;
            }

            if ( G.getTargetAppsManager().getIgnoredPackages().contains(pckg )){
                return;
            }

            G.getTargetAppsDB().addApp(targetApp);

        }
        // Refreshes the list from the DB after the additions.
        Loader loader = getLoaderManager().getLoader(1);
        loader.forceLoad();
    }

    /**
     * Returns true only for non-pro users at or above the cap, e.g. 3 stored apps against a cap of
     * 3. The alert is posted to a Handler on the calling thread's looper, so it shows after the
     * current callback finishes.
     */
    private boolean proLimitReached(){
        // Free mode restriction
        if ( !G.isPro() ){
            if ( G.getTargetAppsDB().getAppsCount() >= MAX_APPS_IN_FREE_VERSION ){
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = getResources().getString(R.string.pro_alert_targetAppsRestriction);
                        G.getProHelper().showProMessage(getActivity().getFragmentManager(), message );
                    }
                });

                return true;
            }
        }

        return false;
    }


    private void onAddAction() {

        // Stored target packages and ignored packages together form keyExcludedPackages, while
        // ignored parent packages are sent separately under keyExcludedParentPackages.
        List<TargetApp> appsList = G.getTargetAppsDB().getAllApps();
        List<String> ignoredParentsPckgList = G.getTargetAppsManager().getIgnoredParentPackages();
        List<String> ignoredPckgList = G.getTargetAppsManager().getIgnoredPackages();
        ArrayList<String> targetApps = new ArrayList();
        ArrayList<String> ignoredParentApps = new ArrayList();

        for ( TargetApp app : appsList){
            targetApps.add(app.getPackageName());
        }

        for ( String pckg: ignoredPckgList ){
            targetApps.add(pckg);
        }

        for ( String pckg: ignoredParentsPckgList ){
            ignoredParentApps.add(pckg);
        }

        Intent intent = new Intent(getActivity(), InstalledAppsActivity.class);
        intent.putStringArrayListExtra("keyExcludedPackages" , targetApps);
        intent.putStringArrayListExtra("keyExcludedParentPackages", ignoredParentApps);
        startActivityForResult(intent, REQUEST_SELECT_APPS);

    }

    /**
     * Swaps the action buttons for accept and cancel, and puts the adapter in selection mode so
     * rows show checkboxes.
     */
    private void onDeleteAction() {
        mActionsPanel.setVisibility(View.GONE);
        mValidationPanel.setVisibility(View.VISIBLE);

        mActiveAction = ACTION_DELETE;
        mAdapter.setMode(ManagedAppsAdapter.MODE_SELECTION);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * deleteApps must run before resetActions, because resetting clears every entry's selection
     * flag.
     */
    private void onAcceptAction() {
        if ( mActiveAction ==  ACTION_DELETE){
            deleteApps();
        }
        resetActions();
    }

    private void onCancelAction() {
        resetActions();
    }



    /**
     * Returns the panels, the click meaning and the row appearance to normal and clears all
     * selections; deselectAll also refreshes the list.
     */
    private void resetActions(){
        mValidationPanel.setVisibility(View.GONE);
        mActionsPanel.setVisibility(View.VISIBLE);

        mActiveAction = ACTION_NONE;
        mAdapter.setMode(ManagedAppsAdapter.MODE_DISPLAY);

        mAdapter.deselectAll();
    }

    private void deleteApps(){
        // Selection comes from the entries' flags, set by row clicks or checkbox clicks.
        List<ManagedAppEntry> selectedApps = mAdapter.getSelectedApps();

        for ( int i = 0 ; i < selectedApps.size(); i++){
            ManagedAppEntry entry = selectedApps.get(i);
            if ( entry.getSelected() ){
                G.getTargetAppsDB().deleteApp(entry.getPackageName());
            }
        }
        // A single reload after all deletions.
        Loader loader = getLoaderManager().getLoader(1);
        loader.forceLoad();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // initLoader calls this only when loader 1 does not exist yet; an existing loader is
        // reconnected instead.
        return new ManagedAppsLoader(getActivity());

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished(loader, (List) data);
    }

    public void onLoadFinished(Loader loader, List data) {
        // Replaces the adapter contents with the loaded entries.
        mAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the adapter so rows no longer show the reset loader's data.
        mAdapter.setData(null);
    }

}
