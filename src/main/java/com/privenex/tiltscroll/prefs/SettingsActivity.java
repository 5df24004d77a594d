/*
 * Hosts the settings headers and their preference fragments. It wraps the framework's preference
 * list in a layout with a toolbar, and it tints the status bar with the theme's primary color.
 * onCreate initialises G and applies the saved language before init() rebuilds the content view.
 * Fragments call setTitle to label the toolbar, and isValidFragment limits which fragment classes
 * the headers may open. On each pause, every registered closing-UI listener gets onCloseQuery.
 */
package com.privenex.tiltscroll.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.IClosingUi;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity  extends PreferenceActivity implements IClosingUi {
    private static String TAG = SettingsActivity.class.getSimpleName();

    Context mContext;

    /**
     * notifyShutdownListeners walks these listeners on each pause.
     */
    WeakArrayList mClosingUiListeners;

    private  Toolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        // G must be initialised before any G.getPrefHelper call, including the one on the next
        // line.
        G.init(mContext);


        Gtaf.getAppHelper().setLocale(G.getPrefHelper().getLanguage());
        mClosingUiListeners =  new WeakArrayList();

        // This runs after super.onCreate, which installs the preference list that init moves into
        // the new layout.
        init();

    }

    private void init(){
        ViewGroup contentGroup = (ViewGroup)findViewById(android.R.id.content);
        // The framework's preference layout is the first child of the content frame.
        View prefLayout =  contentGroup.getChildAt(0);
        LinearLayout newLayout = (LinearLayout) View.inflate(this,R.layout.activity_settings, null);
        // The old layout is detached before it is added to the new one, because a view may have
        // only one parent.
        contentGroup.removeAllViews();
        newLayout.addView(prefLayout);

        contentGroup.addView(newLayout);
        // setTitle relies on this field, so fragments can only set titles after init has run.
        mToolBar = (Toolbar) newLayout.findViewById(R.id.toolbar);
        mToolBar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon behaves like the back button.
                onBackPressed();
            }
        });


        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // The tint color is read from the current theme's colorPrimary attribute.
        tintManager.setTintColor(Gtaf.getThemeHelper().getColor(this, R.attr.colorPrimary));


    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // Below Lollipop, when the framework creates none of these widget types itself, AppCompat
        // versions are returned so they take AppCompat styling; any other name, or any view
        // already created, is returned as it is.
        final boolean isPreLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        View view = super.onCreateView(name, context, attrs);
        if( view == null && isPreLollipop ) {
            switch( name ) {
                case "EditText":
                    return new AppCompatEditText(this, attrs);

                case "Spinner":
                    return new AppCompatSpinner(this, attrs);

                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);

                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);

                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);

            }
        }


        return view;
    }


    public void setTitle(String title){
        mToolBar.setTitle(title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed here; every other item goes to the superclass, whose answer is
        // returned.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                goToBackScreen();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;

        }
        return consumed;
    }

    private void goToBackScreen(){
        onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // The header list comes from the pref_headers XML.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Only the app's own preference fragments may be loaded by this activity.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // A fragment name is accepted if it equals one of these nine class names or if the
        // superclass accepts it.
        return PrefFragGeneral.class.getName().equals(fragmentName)
                || PrefFragScroll.class.getName().equals(fragmentName)
                || PrefFragMaintenance.class.getName().equals(fragmentName)
                || PrefFragGesture.class.getName().equals(fragmentName)
                || PrefFragActivation.class.getName().equals(fragmentName)
                || PrefFragManualMode.class.getName().equals(fragmentName)
                || PrefFragAutomaticMode.class.getName().equals(fragmentName)
                || PrefFragWidget.class.getName().equals(fragmentName)
                || PrefFragDeactivation.class.getName().equals(fragmentName)
                || super.isValidFragment(fragmentName);
    }

    @Override
    protected void onResume() {
        // The layout direction of the header list is adjusted before the superclass resumes.
        Gtaf.getViewHelper().fixViewGroupRtl(getListView());
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogHelper.log(TAG, "onPause");
        // Listeners are told before super.onPause, on every pause and not only when the activity
        // finishes.
        notifyShutdownListeners();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    public void notifyShutdownListeners(){
        // The listener list is cast to an Iterable of ClosingUiListener, and each element gets
        // onCloseQuery in iteration order.
        for(IClosingUi.ClosingUiListener listener:(Iterable<IClosingUi.ClosingUiListener>) mClosingUiListeners){
            listener.onCloseQuery();
        }
    }
}
