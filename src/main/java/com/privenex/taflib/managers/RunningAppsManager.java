/*
 * Process-wide singleton that remembers the package name last reported as running and tells weakly
 * held listeners whenever that name changes. Callers push names in through
 * updateCurrentRunningApp, which filters out a repeat of the stored name before any notification
 * is sent.
 */
package com.privenex.taflib.managers;

import android.content.Context;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.types.WeakArrayList;

public class RunningAppsManager {
  public static String TAG = RunningAppsManager.class.getSimpleName();
    
  public interface RunningAppsListener {
    void onRunningAppChanged(String packageName);
  }  

  private Context mContext = Gtaf.getContext();
  private WeakArrayList mRunningAppsListeners = new WeakArrayList();


  private String mCurrentRunningAppPackage = "";


  private RunningAppsManager() {
  }

  /**
   * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
   * guarantees that creation happens once, even across threads.
   */
  public static RunningAppsManager getInstance() {
    return Loader.INSTANCE;
  }

  private static class Loader {
    private static final RunningAppsManager INSTANCE = new RunningAppsManager();
  }
  
  
  /**
   * packageName must not be null, since equals is called on it; the first non-empty name always
   * notifies because the stored name starts empty.
   */
  public void updateCurrentRunningApp(String packageName) {
    if(!packageName.equals(mCurrentRunningAppPackage)){
      mCurrentRunningAppPackage = packageName;
      notifyRunningAppStateListeners();
    }
  }
  
  public void addListener(RunningAppsListener listener){  mRunningAppsListeners.addUnique(listener); }

    public void notifyRunningAppStateListeners(){
        for(RunningAppsListener listener:(Iterable<RunningAppsListener>)mRunningAppsListeners){
            listener.onRunningAppChanged(mCurrentRunningAppPackage);
        }
    }  
}
