/*
 * Shows four social link buttons and buttons to share, rate the app and open more apps.
 * onCreateView inflates the layout, and initView stores every view in a field. setupActions then
 * attaches a click listener to each of them. Link buttons open a fixed address through the intent
 * helper. The rate and more-apps buttons open store pages through the market helper. Share sends a
 * text/plain ACTION_SEND intent through a chooser.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;

public class ShareContentFragment extends CustomFragment {

    public static String TAG = ShareContentFragment.class.getSimpleName();

    ImageButton mFacebookBtn;
    ImageButton mGooglePlusBtn;
    ImageButton mTwitterBtn;
    ImageButton mYoutubeBtn;
    View mBtnShare;
    View mBtnRateThisApp;
    View mBtnMoreApps;
    ScrollView mMainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootV = inflater.inflate(R.layout.fragment_share_content, container, false);
        initView(rootV);
        // setupActions must come after initView, because it calls setOnClickListener on fields
        // that initView assigns. In the other order those fields would be null.
        setupActions();
        return rootV;
    }

    private void initView(View v){
        mFacebookBtn = (ImageButton) v.findViewById(R.id.ibFacebook);
        mGooglePlusBtn = (ImageButton) v.findViewById(R.id.ibGooglePlus);
        mTwitterBtn = (ImageButton) v.findViewById(R.id.ibTwitter);
        mYoutubeBtn = (ImageButton) v.findViewById(R.id.ibYoutube);
        mBtnShare = v.findViewById(R.id.btnShare);
        mBtnRateThisApp =v.findViewById(R.id.btnRateThisApp);
        mBtnMoreApps = v.findViewById(R.id.btnMoreApps);

        mMainContainer = (ScrollView) v.findViewById(R.id.svMainContainer);
        ViewTreeObserver treeObserver = mMainContainer.getViewTreeObserver();
        // One-shot listener: detaches itself on the first layout pass.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Here this is the anonymous listener and not the fragment, which is the object
                // the removal needs.
                Gtaf.getViewHelper().removeOnGlobalLayoutListener(mMainContainer, this);
            }
        });
    }

    void setupActions(){
        mFacebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each social button hands a fixed address string to the intent helper's openURL.
                // Opening the address is left to that helper.
                Gtaf.getIntentHelper().openURL("www.facebook.example/sample.page");
            }
        });

        mGooglePlusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Gtaf.getIntentHelper().openURL("plus.google.example/100000000000000000000");
            }
        });

        mTwitterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Gtaf.getIntentHelper().openURL("twitter.example/sampleuser");
            }
        });

        mYoutubeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Gtaf.getIntentHelper().openURL("www.youtube.example/channel/SAMPLE_CHANNEL_ID");
            }
        });

        mBtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareChooser();
            }
        });

        mBtnRateThisApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGoogleStore();
            }
        });

        mBtnMoreApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreApps();
            }
        });
    }


    void showGoogleStore() {
        // Both store actions go to the market helper: this one to the app's product page, and
        // showMoreApps to the vendor's page.
        Gtaf.getMarketHelper().showProductPage();
    }

    void showMoreApps() {
        Gtaf.getMarketHelper().showVendorPage();
    }

    void showShareChooser(){
            // The three strings start empty, so the intent still gets non-null extras and a title
            // if the resources are not available.
            String shareMessage = "";
        String shareMessageSubject = "";
        String shareChooserTitle = "";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Resources res = getResources();
        // The message, subject and title are filled in only when getResources returns a non-null
        // Resources.
        if (res !=null){
            // The product link from the market helper is the format argument that fills the
            // placeholder in the shareMessage string.
            shareMessage = res.getString(R.string.shareMessage, Gtaf.getMarketHelper().getProductLink());
            shareMessageSubject = res.getString(R.string.shareSubject);
            shareChooserTitle = res.getString(R.string.shareChooserTitle);
        }

        // Provide the subject.
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareMessageSubject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

        // createChooser wraps the send intent, so the user picks the target app every time, with
        // shareChooserTitle as the heading.
        startActivity(Intent.createChooser(sendIntent, shareChooserTitle));
        }

}
