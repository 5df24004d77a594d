/*
 * Hosts the per-app settings screen: a switch that turns per-app settings on or off, with a
 * ManagedAppsFragment placed below it as a child. onActivityCreated finds or adds that child.
 * onResume syncs the switch from the stored preference and the state of the main accessibility
 * service. Toggling the switch writes the preference and, when needed, sends the user to the
 * system accessibility settings. Visibility callbacks are forwarded to the child.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.privenex.scrolllib.helpers.Gscroll;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.targetApps.managedApps.ManagedAppsFragment;

import java.lang.ref.WeakReference;

public class AppsContentFragment extends CustomFragment {

	public static String TAG = AppsContentFragment.class.getSimpleName();
	
	private ManagedAppsFragment  mManageAppsFragment;
	/**
	 * This tag lets addManagedAppsFragment find the child that the child fragment manager restored
	 * after recreation.
	 */
	private String TAG_MANAGED_APPS_FRAGMENT="tagManagedAppsFragment";
	private SwitchCompat mEnablePerAppSettingsView;
	/**
	 * The listener is a static class holding only a weak reference, so it does not keep this
	 * fragment alive.
	 */
	private EnablePerAppSettingsViewOnCheckedChangeListener mEnablePerAppSettingsViewOnCheckedChangeListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apps_content, container, false);
		initView(view);
		
		Gtaf.getViewHelper().fixViewGroupRtl(view);
		return view;
	}

	private void initView(View view){
		
		mEnablePerAppSettingsView = (SwitchCompat) view.findViewById(R.id.scEnablePerAppSettings);
		mEnablePerAppSettingsViewOnCheckedChangeListener= new EnablePerAppSettingsViewOnCheckedChangeListener(this);
		mEnablePerAppSettingsView.setOnCheckedChangeListener(mEnablePerAppSettingsViewOnCheckedChangeListener);
		
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		
		// The child is added here, after onCreateView, so the flAppListContainer it is placed into
		// already exists.
		addManagedAppsFragment();
		
		
	}
	
	
	public void onResume() {
		
		// The switch is on only when both the service is enabled and the preference is true;
		// otherwise the preference is forced to false. For example, if the service was turned off
		// while the preference was true, both end up off. The preference is written before
		// setChecked, so the listener fired by setChecked finds them equal and returns early.
		if(!Gscroll.getServicesManager().isMainAccessibilityServiceEnabled() || !G.getPrefHelper().getEnablePerAppSettings() ){
		    G.getPrefHelper().setEnablePerAppSettings(false);
			mEnablePerAppSettingsView.setChecked(false);
		}
		else{	
			
			mEnablePerAppSettingsView.setChecked(true);
		}
		
		super.onResume();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	

	@Override
	public String getClassTag() {
		return TAG;
	}

	@Override
	protected boolean allowTracingCycles() {
		return false;
	}
	
	public void onFragmentVisible(){
		
		super.onFragmentVisible();
		
		LogHelper.log(TAG, "onFragmentVisible :: mManageAppsFragment : " + mManageAppsFragment);
		// The child is null until onActivityCreated has run addManagedAppsFragment.
		if(mManageAppsFragment!=null){
			mManageAppsFragment.onFragmentVisible();
		}
		
	}
	
	public void onFragmentInvisible(){
		
		super.onFragmentInvisible();
		
		if(mManageAppsFragment!=null ){
			mManageAppsFragment.onFragmentInvisible();
		}
	}
	
	
	private void addManagedAppsFragment() {
		
		
		// On recreation the child fragment manager restores the child under its tag, so this
		// lookup avoids adding a second copy.
		mManageAppsFragment = (ManagedAppsFragment) getChildFragmentManager()
				                    .findFragmentByTag(TAG_MANAGED_APPS_FRAGMENT);
		
		if(mManageAppsFragment==null){
			
			mManageAppsFragment = ManagedAppsFragment.newInstance();
			
			FragmentManager fm = getChildFragmentManager();
			
			
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.flAppListContainer, mManageAppsFragment,
					TAG_MANAGED_APPS_FRAGMENT);					
			// commit is asynchronous. The field already holds the new instance, so forwarding
			// visibility calls does not wait for the transaction.
			transaction.commit();
			LogHelper.log(TAG, "addManagedAppsFragment :: new mManageAppsFragment : " );
		}
		
		LogHelper.log(TAG, "addManagedAppsFragment :: mManageAppsFragment : " + mManageAppsFragment);
		
	}
	
	private static class  EnablePerAppSettingsViewOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
    	WeakReference outerPtr;

    	public EnablePerAppSettingsViewOnCheckedChangeListener(AppsContentFragment outer){
    		outerPtr= new WeakReference<AppsContentFragment>(outer);
    	}
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The weak reference is cleared once the fragment has been collected, and the event is
			// then ignored.
			AppsContentFragment outer =((AppsContentFragment)outerPtr.get());
			
			if(outer==null){
				return;
			}
			
			
			// TAG here is the enclosing fragment's static TAG.
			LogHelper.log(TAG, "onCheckedChanged : " + isChecked);
			// This returns when the preference already matches, as when onResume sets the switch
			// after updating the preference, so no settings screen is opened.
			if(G.getPrefHelper().getEnablePerAppSettings()== isChecked){
				return;
			}
			
			// Turning the switch on stores the preference and opens accessibility settings only if
			// the service is not yet enabled. Turning it off stores false and opens the settings
			// only if the service is still enabled.
			if(isChecked){
				G.getPrefHelper().setEnablePerAppSettings(true);
				if(!Gscroll.getServicesManager().isMainAccessibilityServiceEnabled()){
					Gtaf.getAccessibilityHelper().openAccessibilitySettingsForEnable();
				}
			}
			else {
				G.getPrefHelper().setEnablePerAppSettings(false);
				if(Gscroll.getServicesManager().isMainAccessibilityServiceEnabled()){
					Gtaf.getAccessibilityHelper().openAccessibilitySettingsForDisable();
				}
			}
			
	        
		}
    	
    }
}
