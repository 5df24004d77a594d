/*
 * Shows a table of features comparing the free and pro versions in a ListView, with a buy button
 * below it. onCreate stores the application context, and initView later passes it to
 * AppFeaturesAdapter together with the rows from getFeatures turned into an array. A click on the
 * buy button calls upgrade, which passes the hosting activity to the app's upgrade helper.
 * onCreate must run before onCreateView, because the adapter needs mContext.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

import java.util.ArrayList;

public class ProContentFragment extends CustomFragment {
    public static String TAG = ProContentFragment.class.getSimpleName();
    /**
     * This is the application context and not the activity, so the adapter does not hold the
     * activity. It is assigned in onCreate.
     */
    private Context mContext;
    private ListView mLvFeatures;
    private View mBtnBuy;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public String getClassTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootV = inflater.inflate(R.layout.fragment_pro_content, container, false);
        initView(rootV);
        return rootV;
    }

    private void initView(View rootV) {
        mLvFeatures = (ListView) rootV.findViewById(R.id.lvAppFeatures);
        // toArray with a zero-length array creates an array of the list's size with the right
        // element type. The cast is needed because getFeatures returns a raw ArrayList.
        AppFeature[] features = (AppFeature[]) getFeatures().toArray( new AppFeature[0]);
        AppFeaturesAdapter adapter = new AppFeaturesAdapter(mContext, features);
        mLvFeatures.setAdapter(adapter);

        mBtnBuy = rootV.findViewById(R.id.btnBuy);
        mBtnBuy.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                upgrade();
            }
        });
    }

    /**
     * getActivity() is the hosting activity only while the fragment is attached, and the buy
     * button can only be clicked while its view is shown.
     */
    void upgrade(){
        G.getUpgradeHelper().upgrade(getActivity());
    }

    @Override
    protected boolean allowTracingCycles() {
        return false;
    }

    /**
     * The order of adds is the order of rows on screen. The constructor used decides the kind of
     * row. Three strings make a header with the titles of the feature, free and pro columns. One
     * string opens a category. A string and a boolean make a feature row. The no-argument form
     * makes a spacer.
     */
    private ArrayList getFeatures() {
        ArrayList features = new ArrayList<AppFeature>();

        // Header row with the titles of the three columns, placed first so it sits above every
        // category.
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesHeaderFeatures),
                Gtaf.getAppHelper().getResString(R.string.proFeaturesHeaderFree),
                Gtaf.getAppHelper().getResString(R.string.proFeaturesHeaderPro)));
        // These rows appear before any category row, so they form a group with no heading of its
        // own.
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_perAppSettings), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_perAppAutoActivation), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_perAppAutoDeactivation), true));
        features.add( new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_tiltTypes), false));

        // Category row: one string and no flag.
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresCategory_manualMode)));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_variableSpeed), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescScrollSpeed), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_scrollToEndUsingButtonsInOneTiltMode), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_accelerationUsingButtons), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_adjustAcceleration), true));
        features.add( new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_fixedSpeed), false));

        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresCategory_automaticMode)));
        // Strings repeat between categories because each mode lists its own rows. The flag can
        // differ for the same string. For example, accelerationUsingButtons is true under manual
        // mode but false under automatic mode.
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescScrollSpeed), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_adjustAcceleration), true));
        features.add( new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_accelerationUsingTilt), true));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_scrollToEndUsingTilt), true));
        features.add( new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_accelerationUsingButtons), false));
        features.add( new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_scrollToEndUsingButtons), false));

        // Every row in the "other" category is added with false.
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresCategory_other)));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescVerticalScroll), false));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescHorizontalScroll), false));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescStartScrollByWidget), false));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescScrollableArea), false));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.proFeaturesDescOneShakeScroll), false));
        features.add(new AppFeature(Gtaf.getAppHelper().getResString(R.string.pro_featuresDesc_activateByHotspot), false));

        // The spacer is built with the empty constructor and then marked with setIsSpacer. It is
        // added last, so it follows the final category.
        AppFeature spacer = new AppFeature();
        spacer.setIsSpacer(true);
        features.add(spacer);

        return features;
    }
}
