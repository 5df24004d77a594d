/*
 * Base fragment for the library. It logs every lifecycle callback, tagged with getClassTag, when
 * allowTracingCycles returns true. It tracks visibility from setUserVisibleHint and marks the UI
 * as ready between onStart and onStop. It offers checks on the host activity; isTransactReady
 * requires that activity to implement ICustomActivity. When the view is destroyed it releases the
 * view's drawables through the view helper, and it forwards activity results to its child
 * fragments.
 */
package com.privenex.taflib.ui.custom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.ICustomActivity;

import java.util.List;

public abstract class CustomFragment extends Fragment {

    public static String TAG = CustomFragment.class.getSimpleName();
    /**
     * Written from setUserVisibleHint, which may be called outside the lifecycle callbacks, and
     * read through myIsVisible.
     */
    private volatile boolean mIsVisible = false;

    private volatile boolean mIsPaused = true;
    /**
     * True from onStart until onStop.
     */
    private volatile boolean mIsUiReady;
    public abstract String getClassTag();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every fragment that is created, using the application context so the helpers do
        // not hold the activity.
        Gtaf.init(getActivity().getApplicationContext());

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onCreate");

        }

    }

    /**
     * Adds isAdded to the activity check, so it is false while the fragment is detached even if
     * its activity is still alive.
     */
    public boolean isReady(){
        return getActivity()!=null && !getActivity().isFinishing()
                && isAdded();
    }

    public boolean isActivityReady(){
        return getActivity()!=null && !getActivity().isFinishing();
    }

    /**
     * With no activity the result is false; otherwise it is true only when the activity has not
     * saved its state, meaning a fragment transaction can still be committed without state loss.
     */
    public boolean isTransactReady(){
        boolean ready = false;
        ICustomActivity activity = ((ICustomActivity)getActivity());
        if (activity != null) {
            ready = !activity.isStateSaved();
        }
        return ready;
    }

    public boolean isUiReady(){
        return mIsUiReady;
    }



    /**
     * Subclasses return true to turn on the lifecycle log lines.
     */
    protected boolean allowTracingCycles(){
        return false;
    }

    public boolean myIsVisible(){
        return mIsVisible;

    }
    public void onFragmentVisible() {
        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onFragmentVisible");
        }

    }

    public void onFragmentInvisible(){
        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onFragmentInvisible");
        }
    }

    @TargetApi(15)
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            mIsVisible = true;
            onFragmentVisible();
        } else {
            // onFragmentInvisible fires only after a visible hint. For the hints false, true,
            // false, the fragment reports visible once and invisible once, and the first false
            // does nothing.
            if (mIsVisible) {
                onFragmentInvisible();
                mIsVisible = false;
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onAttach");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onCreateView");
        }
        // Fragment's default returns no view, so subclasses that have a layout must override this.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onActivityCreated");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onStart");
        }
        mIsUiReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onResume");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onPause");
        }
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so isUiReady already returns false while the stop work
        // runs.
        mIsUiReady = false;
        super.onStop();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onStop");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onDestroyView");
        }

        // Drawables of the view tree are released while the view is still there.
        Gtaf.getViewHelper().unbindDrawables(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onDestroy");
        }

        // The view's drawables were released in onDestroyView; a collection is requested.
        Runtime.getRuntime().gc();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onDetach");
        }


    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onViewStateRestored");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onSaveInstanceState");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onCreateOptionsMenu");
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onPrepareOptionsMenu");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (allowTracingCycles()) {
            LogHelper.log("Frag" + " " + getClassTag() + " : " + "onActivityResult");
        }


        // Forward the result to child fragments
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Both the list and its entries are checked for null before each child receives the same
        // request code, result code and intent.
        if (fragments != null) {
            for(Fragment fragment : fragments){
                if(fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
