/*
 * Screen for editing one target app's settings, chosen by the package name in the keySelectedApp
 * intent extra. It loads that app into the per-app prefs buffer, shows an
 * IndividualSettingsFragment over the buffer, reveals a Save action once the buffer reports a
 * change, and on Save exports the buffer back into the app and persists it. A listener registered
 * in onCreate and removed in onDestroy links buffer changes to the menu.
 */
package com.privenex.tiltscroll.targetApps.individualPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.BasePrefsHelper;
import com.privenex.tiltscroll.prefs.SettingsActivity;
import com.privenex.tiltscroll.targetApps.TargetApp;

import java.lang.ref.WeakReference;

public class IndividualSettingsActivity extends ActionBarActivity {
    public static String TAG = IndividualSettingsActivity.class.getSimpleName();
    
    /**
     * Kept so onDestroy removes the same instance that onCreate registered.
     */
    private PrefsListenerImpl mPrefsListener;
    /**
     * Stays null when no app was selected, and saveSettings then skips export and persist.
     */
    private TargetApp mApp = null;
    /**
     * Null until onCreateOptionsMenu runs, which is why onPrefChanged checks it.
     */
    private MenuItem mSaveMenuItem;

    public IndividualSettingsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_target_app_settings);
        final Intent intent = getIntent();
        // setupActionbar must run before processIntent, because processIntent sets the subtitle on
        // the support action bar, which exists only after setSupportActionBar.
        setupActionbar();
        processIntent(intent);

        
        // initialize the pref update listener
        mPrefsListener = new PrefsListenerImpl(this);
        // Registered only after processIntent has imported the app's values, so those import
        // writes happen before this activity listens.
        G.getIndividualPrefsHelper().addPrefsListener(mPrefsListener);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.flGeneralPrefsContainer,
                        new IndividualSettingsFragment())
                .commit();

    }


    private void processIntent(final Intent intent){

        if( intent != null){
            // Without this extra, nothing is imported and the buffer keeps whatever it held
            // before.
            String app = intent.getStringExtra("keySelectedApp");

            if( app != null){
                mApp = G.getTargetAppsDB().getOneByPackage(app);


                getSupportActionBar().setSubtitle(Gtaf.getPackageHelper().getAppTitle(mApp.getPackageName()));
            
                G.getIndividualPrefsHelper().importPrefs(mApp);
            }
        }
    }
    private void setupActionbar(){
        // Set this Toolbar object as the toolbar for the activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.prefPerApp_windowTitle));
        
        // Setup the tint color with the actionbar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            
            int tintColor = Gtaf.getThemeHelper().getColor(this, R.attr.colorPrimary);
            
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(tintColor);
            
        }else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            
            int statusBarColor = Gtaf.getThemeHelper().getColor(this, R.attr.colorPrimaryDark);
            getWindow().setStatusBarColor(statusBarColor);
        }
    }
    
    /**
     * Removes the current fragment, then adds a new one in a separate transaction, so the screen
     * is rebuilt over the freshly imported values.
     */
    public void refresh(){
        getFragmentManager()
                .beginTransaction()
                .remove(getFragmentManager().findFragmentById(R.id.flGeneralPrefsContainer))
                .commit();

        getFragmentManager()
        .beginTransaction()
        .replace(R.id.flGeneralPrefsContainer,
                new IndividualSettingsFragment())
        .commit();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Unlike in onCreate, the listener is already registered when this import runs.
        processIntent(intent);
        refresh();
        
    }
    
    /**
     * The key is ignored, and any change just shows Save. The visibility change is posted through
     * postOnUi rather than made directly inside the listener call.
     */
    private void onPrefChanged(String key) {

        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setVisible(true);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addPrefsListener in onCreate.
        G.getIndividualPrefsHelper().removePrefsListener(mPrefsListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.individual_settings, menu);
        // Save starts hidden, and only onPrefChanged shows it.
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mSaveMenuItem.setVisible(false);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                saveSettings();
            break;
            case R.id.action_settings:
               openSettings();
            break;
           
            default:
                
               result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
        
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void saveSettings() {
        LogHelper.log(TAG, "saveSettings");

        LogHelper.log(TAG, "mApp : " + mApp);
        if (mApp != null) {
            LogHelper.log(TAG, "package : " + mApp.getPackageName());

            // Copies the buffer, including defaults for unset keys, into mApp before persist
            // stores it.
            G.getIndividualPrefsHelper().exportPrefs(mApp);

            G.getTargetAppsManager().persist(mApp);
        
        }

        // Hidden again even when mApp is null and nothing was stored.
        mSaveMenuItem.setVisible(false);
    }

    /**
     * Holds the activity through a WeakReference, so the helper's listener list does not by itself
     * keep the activity reachable. Once the reference is cleared, change notices are dropped.
     */
    private static class PrefsListenerImpl extends BasePrefsHelper.PrefsListener{
        
        WeakReference activityRef;

        public PrefsListenerImpl(IndividualSettingsActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onPrefChanged(String key) {

            IndividualSettingsActivity activity = 
                        (IndividualSettingsActivity) activityRef.get();

            if (activity != null) {
                activity.onPrefChanged(key);
            }
        }
    }

}
