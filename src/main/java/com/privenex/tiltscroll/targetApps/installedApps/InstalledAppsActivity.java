/*
 * Hosts the installed-apps picker under a light theme, with a toolbar acting as the action bar and
 * an Up button, and colors the status bar to match on KitKat and later.
 */
package com.privenex.tiltscroll.targetApps.installedApps;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;

public class InstalledAppsActivity extends ActionBarActivity {
    public static String TAG = InstalledAppsActivity.class.getSimpleName();

    private Toolbar mToolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout picks up this theme.
        setTheme(R.style.AppTheme_Light);
        setContentView(R.layout.activity_installed_apps);

        setupActionBar();
    }

    private void setupActionBar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.installedApps_windowTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // KitKat has no Window.setStatusBarColor, so the tint library colors the area behind the
        // status bar with colorPrimary. From Lollipop on, the window API is used with
        // colorPrimaryDark, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int actionBarColor = Gtaf.getThemeHelper().getColor(this, R.attr.colorPrimary);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
// enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
// set the status bar tint color
            tintManager.setStatusBarTintColor(actionBarColor);
        }   else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = Gtaf.getThemeHelper().getColor(this, R.attr.colorPrimaryDark);
            getWindow().setStatusBarColor(color);
        }
    }


}
