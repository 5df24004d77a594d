/*
 * Keeps one app's tilt-scroll settings in a SharedPreferences file of its own, which works as an
 * editing buffer between TargetApp records and the settings screen. importPrefs loads a
 * TargetApp's fields into the buffer, the settings UI then edits it through the getters and
 * setters, and exportPrefs copies the buffer back into a TargetApp. importGlobalPrefs instead
 * seeds the buffer from the global prefs helper. Every setter commits at once, so each value is
 * written before the setter returns, and every getter falls back to a fixed default when its key
 * is absent.
 */
package com.privenex.tiltscroll.targetApps.individualPrefs;

import android.content.Context;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.BasePrefsHelper;
import com.privenex.tiltscroll.targetApps.TargetApp;

public class IndividualPrefsHelper extends BasePrefsHelper {
    protected IndividualPrefsHelper() {
        super();
    }

    protected IndividualPrefsHelper(Context context) {
        super(context);
    }

    public static IndividualPrefsHelper getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches Loader, and JVM class
     * initialisation makes that happen once. G.getContext() must already return a usable context
     * at that moment.
     */
    private static class Loader {
        private static final IndividualPrefsHelper INSTANCE = new IndividualPrefsHelper(G.getContext());
    }


    public static String TAG = IndividualPrefsHelper.class.getSimpleName();
    /**
     * The preference file is named after the class, so this buffer has its own storage file.
     */
    public static String SHARED_PREFERENCES_NAME = TAG;

    
    @Override
    protected String getSharedPreferencesName() {
      return SHARED_PREFERENCES_NAME;
    }
    
    /**
     * Renaming a key leaves values already stored under the old name unread, and the matching
     * getter then falls back to its default.
     */
    public static String KEY_PREF_ENABLE_AUTO_ACTIVATION =  "prefPerApp_enableAutoActivation";
    public static String KEY_PREF_ENABLE_AUTO_DEACTIVATION = "prefPerApp_enableAutoDeactivation";
    public static String KEY_PREF_USE_GLOBAL_SETTINGS = "prefPerApp_useGlobalSettings";
    public static String KEY_PREF_RESTORE_GLOBAL_SETTINGS = "prefPerApp_restoreGlobalSettings";
    public static String KEY_PREF_OPERATING_MODE = "prefPerApp_operatingMode";
    public static String KEY_PREF_ORIENTATION = "prefPerApp_orientation";
    public static String KEY_PREF_SCROLL_TYPE = "prefPerApp_scrollType";
    public static String KEY_PREF_SCROLLABLE_AREA  = "prefPerApp_scrollableArea";  
    public static String KEY_PREF_SCROLLABLE_AREA_X = "prefPerApp_scrollableAreaX";  
    public static String KEY_PREF_SCROLLABLE_AREA_Y = "prefPerApp_scrollableAreaY";  
    public static String KEY_PREF_V_SCROLLING_SPEED = "prefPerApp_vScrollingSpeed";  
    public static String KEY_PREF_H_SCROLLING_SPEED = "prefPerApp_hScrollingSpeed";
    public static String KEY_PREF_UP_SCROLLING_SPEED = "prefPerApp_upScrollingSpeed";  
    public static String KEY_PREF_DOWN_SCROLLING_SPEED = "prefPerApp_downScrollingSpeed";  
    public static String KEY_PREF_RIGHT_SCROLLING_SPEED = "prefPerApp_rightScrollingSpeed";  
    public static String KEY_PREF_LEFT_SCROLLING_SPEED = "prefPerApp_leftScrollingSpeed";
    /**
     * No getter or setter in this class reads or writes the three cat keys.
     */
    public static String KEY_CAT_MANUAL_MODE = "prefPerApp_cat_manualMode";
    public static String KEY_PREF_SPEED_TYPE = "prefPerApp_speedType";
    public static String KEY_CAT_SPEED = "prefPerApp_cat_speed";
    public static String KEY_CAT_SCROLL = "prefPerApp_cat_scroll";

    
    /**
     * Copies ten values from the global helper: operating mode, orientation, speed type, both
     * scroll area coordinates, the four directional speeds and scroll type. The auto activation,
     * auto deactivation and use-global flags and the combined V and H speeds keep whatever the
     * buffer held. Each setter commits on its own, so this makes ten separate writes.
     */
    public void importGlobalPrefs() {
    
      setOperatingMode(G.getPrefHelper().getOperatingMode());
      setOrientation(G.getPrefHelper().getOrientation());
      setSpeedType(G.getPrefHelper().getSpeedType());
      setScrollAreaX(G.getPrefHelper().getScrollAreaX());
      setScrollAreaY(G.getPrefHelper().getScrollAreaY());
      setUpScrollingSpeed(G.getPrefHelper().getUpScrollingSpeed());
      setDownScrollingSpeed(G.getPrefHelper().getDownScrollingSpeed());
      setRightScrollingSpeed(G.getPrefHelper().getRightScrollingSpeed());
      setLeftScrollingSpeed(G.getPrefHelper().getLeftScrollingSpeed());
      setScrollType(G.getPrefHelper().getScrollType());

    }

    /**
     * Writes thirteen values, each committed by its own setter. TargetApp carries no combined V or
     * H speed here, so those two keys keep their earlier values.
     */
    public void importPrefs(TargetApp app) {
      LogHelper.log(TAG," importPrefs app.getScrollType() : "+  app.getScrollType());
      
      setEnableAutoActivation(app.getEnableAutoActivation());
      setEnableAutoDeactivation(app.getEnableAutoDeactivation());
      setUseGlobalSettings(app.getUseGlobalSettings());
      
      setOperatingMode(app.getOperatingMode());
      setOrientation(app.getOrientation());
      setSpeedType(app.getSpeedType());
      setScrollAreaX(app.getScrollAreaX());
      setScrollAreaY(app.getScrollAreaY());
      setUpScrollingSpeed(app.getUpScrollingSpeed());
      setDownScrollingSpeed(app.getDownScrollingSpeed());
      setRightScrollingSpeed(app.getRightScrollingSpeed());
      setLeftScrollingSpeed(app.getLeftScrollingSpeed());
      setScrollType(app.getScrollType());

    }

    /**
     * Mirror of importPrefs: the same thirteen values go onto the TargetApp, with getter defaults
     * for any key never written. It only fills the object and does not persist it.
     */
    public void exportPrefs(TargetApp app) {
      
      app.setEnableAutoActivation(getEnableAutoActivation());
      app.setEnableAutoDeactivation(getEnableAutoDeactivation());
      app.setUseGlobalSettings(getUseGlobalSettings());
      
      app.setOperatingMode(getOperatingMode());
      app.setOrientation(getOrientation());
      app.setSpeedType(getSpeedType());
      app.setScrollAreaX(getScrollAreaX());
      app.setScrollAreaY(getScrollAreaY());
      app.setUpScrollingSpeed(getUpScrollingSpeed());
      app.setDownScrollingSpeed(getDownScrollingSpeed());
      app.setRightScrollingSpeed(getRightScrollingSpeed());
      app.setLeftScrollingSpeed(getLeftScrollingSpeed());
      app.setScrollType(getScrollType());

    }

    
    /**
     * An absent key yields "smooth". Every getter below follows the same pattern, each with its
     * own fixed default.
     */
    public String getScrollType(){        
      return mSharedPrefs.getString(KEY_PREF_SCROLL_TYPE, 
          "smooth");
    }

    /**
     * commit() writes synchronously before returning, and its boolean result is ignored. Every
     * setter uses the shared editor from the base class in the same way.
     */
    public void setScrollType(String scrollType){
      mPrefsEditor.putString(KEY_PREF_SCROLL_TYPE, scrollType);
      mPrefsEditor.commit();
    }


    public boolean getEnableAutoDeactivation() {
      return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_AUTO_DEACTIVATION, false);
    }
    public void setEnableAutoDeactivation(boolean enabled) {
      mPrefsEditor.putBoolean(KEY_PREF_ENABLE_AUTO_DEACTIVATION, enabled);
      mPrefsEditor.commit();
    }

    public boolean getEnableAutoActivation() {
      return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_AUTO_ACTIVATION, false);
    }
    public void setEnableAutoActivation(boolean enabled) {
      mPrefsEditor.putBoolean(KEY_PREF_ENABLE_AUTO_ACTIVATION, enabled);
      mPrefsEditor.commit();
    }

    public boolean getUseGlobalSettings() {
      return mSharedPrefs.getBoolean(KEY_PREF_USE_GLOBAL_SETTINGS, false);
    }
    public void setUseGlobalSettings(boolean enabled) {
      mPrefsEditor.putBoolean(KEY_PREF_USE_GLOBAL_SETTINGS, enabled);
      mPrefsEditor.commit();
    }

    /**
     * Default "v" when the key has never been set.
     */
    public String getOrientation(){        
      return mSharedPrefs.getString(KEY_PREF_ORIENTATION, 
          "v");
    }
    
    
    public void setOrientation(String orientation){
      mPrefsEditor.putString(KEY_PREF_ORIENTATION, orientation);
      mPrefsEditor.commit();
    }
    
    public String getSpeedType(){        
      return mSharedPrefs.getString(KEY_PREF_SPEED_TYPE, 
          "speedConstant");
    }
    
    public void setSpeedType(String speedType){
      mPrefsEditor.putString(KEY_PREF_SPEED_TYPE, speedType);
      mPrefsEditor.commit();
    }
    
    /**
     * Default "automaticMode".
     */
    public String getOperatingMode(){        
      return mSharedPrefs.getString(KEY_PREF_OPERATING_MODE, 
          "automaticMode");
    }

    public void setOperatingMode(String operatingMode){
      mPrefsEditor.putString(KEY_PREF_OPERATING_MODE, operatingMode);
      mPrefsEditor.commit();
    }


    /**
     * The default is half the raw screen width, computed on each read. For example, a screen 1080
     * pixels wide gives 540 until a value is stored.
     */
    public int getScrollAreaX(){
      return mSharedPrefs.getInt(KEY_PREF_SCROLLABLE_AREA_X, 
                                                Gtaf.getScreenRawWidth()/2);
    }
    public void setScrollAreaX(int x){
      mPrefsEditor.putInt(KEY_PREF_SCROLLABLE_AREA_X, x);
      mPrefsEditor.commit();
    }
    
    /**
     * Same rule for Y: a raw height of 1920 gives 960.
     */
    public int getScrollAreaY(){
      return mSharedPrefs.getInt(KEY_PREF_SCROLLABLE_AREA_Y, 
                                            Gtaf.getScreenRawHeight()/2);
    }
    
    public void setScrollAreaY(int y){
      mPrefsEditor.putInt(KEY_PREF_SCROLLABLE_AREA_Y, y);
      mPrefsEditor.commit();
    }

    /**
     * Defaults to 70. This key is stored apart from the up and down speeds, so it can differ from
     * them when those are set one by one.
     */
    public int getVScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_V_SCROLLING_SPEED,
                                70);
    }
    
    /**
     * Writes the speed to up and down first, then to the combined key, which makes three commits.
     * For example, setVScrollingSpeed(40) leaves up, down and V all at 40.
     */
    public void setVScrollingSpeed(int speed){ 
      setUpScrollingSpeed(speed);
      setDownScrollingSpeed(speed);
      mPrefsEditor.putInt(KEY_PREF_V_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }


    public int getHScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_H_SCROLLING_SPEED,
                                70);
    }
    
    /**
     * Horizontal counterpart: right and left get the speed first, then the H key.
     */
    public void setHScrollingSpeed(int speed){
      setRightScrollingSpeed(speed);
      setLeftScrollingSpeed(speed);
      mPrefsEditor.putInt(KEY_PREF_H_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }

    /**
     * The four directional speeds, not V or H, are what import and export carry. Each one defaults
     * to 70.
     */
    public int getUpScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_UP_SCROLLING_SPEED,
                                70);
    }
    
    public void setUpScrollingSpeed(int speed){
      mPrefsEditor.putInt(KEY_PREF_UP_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }

    public int getDownScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_DOWN_SCROLLING_SPEED,
                                70);
    }
    
    public void setDownScrollingSpeed(int speed){
      mPrefsEditor.putInt(KEY_PREF_DOWN_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }

    public int getRightScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_RIGHT_SCROLLING_SPEED,
                                70);
    }
    
    public void setRightScrollingSpeed(int speed){
      mPrefsEditor.putInt(KEY_PREF_RIGHT_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }

    public int getLeftScrollingSpeed(){
      return mSharedPrefs.getInt(KEY_PREF_LEFT_SCROLLING_SPEED,
                                70);
    }
    
    public void setLeftScrollingSpeed(int speed){
      mPrefsEditor.putInt(KEY_PREF_LEFT_SCROLLING_SPEED, speed);
      mPrefsEditor.commit();
    }

    
}
