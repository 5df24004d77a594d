/*
 * Holds one app's scroll settings as a mutable record keyed by package name: activation flags, a
 * scroll-area point, four directional speeds and several string modes. Equality and hashing use
 * only the package name, so two records for the same package compare equal whatever their ids or
 * settings. The combined H, V and HV speed setters write several directional fields at once. Their
 * getters return a single value only while those fields agree.
 */
package com.privenex.tiltscroll.targetApps;

import com.privenex.tiltscroll.helpers.G;

public class TargetApp {
    /**
     * Row id that TargetAppsDB writes in addApp and readCursor; it stays 0 until one of those sets
     * it.
     */
    private int _id;
    /**
     * Starts empty rather than null, so hashCode and equals can run on a record built by the
     * no-argument constructor.
     */
    private String mPackageName= "";
    private boolean mAutoActivation =false;
    private boolean mUseGlobaSettings = false;
    private boolean mAutoDeactivation=false;
    private int     mAreaPointerX;
    private int     mAreaPointerY;
    private int     mUpSpeed;
    private int     mDownSpeed;
    private int     mRightSpeed;
    private int     mLeftSpeed;
    private String  mOrientation="";
    private String  mOperatingMode="";
    private String  mSpeedType="";
    private String  mScrollType="";

    public TargetApp() {

    }

    public TargetApp( String packageName) {
        mPackageName = packageName;
    }

    /**
     * Hands this record to the object returned by G.getTargetAppsManager(); this class writes
     * nothing to storage itself.
     */
    public void persist(){
        G.getTargetAppsManager().persist(this);
    }

    /**
     * Matches on package name only; id and settings are ignored. The package name must be
     * non-null.
     */
    @Override
    public boolean equals(Object o){
        if( o instanceof TargetApp && ((TargetApp) o).getPackageName().equals(mPackageName)){
            return true;
        }
        return false;
    }

    /**
     * Hashes the package name alone, matching equals. A record used as a hash key must keep its
     * package name, or lookups will miss it.
     */
    @Override
    public int hashCode(){
        return mPackageName.hashCode();
    }
    
    
    public void setId(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public void setPackageName(String packageName){
        mPackageName = packageName;
    }
    
    
    public String getPackageName() {
        return mPackageName;
    }
    
     public void setEnableAutoActivation(boolean isActivated){
       mAutoActivation = isActivated;
    }

    public boolean getEnableAutoActivation() {
        return mAutoActivation;
    }

    public void setUseGlobalSettings(boolean isUsed){
       mUseGlobaSettings = isUsed;
    }

    public boolean getUseGlobalSettings() {
        return mUseGlobaSettings;
    }
    
    
    public void setEnableAutoDeactivation(boolean enable){
       mAutoDeactivation = enable;
    }

    public boolean getEnableAutoDeactivation() {
        return mAutoDeactivation;
    }

    public void setScrollAreaX(int areaPointerX){
       mAreaPointerX = areaPointerX;
    }

    public int getScrollAreaX() {
        return mAreaPointerX;
    }

    public void setScrollAreaY(int areaPointerY){
       mAreaPointerY = areaPointerY;
    }

    public int getScrollAreaY() {
        return mAreaPointerY;
    }

    public void setUpScrollingSpeed(int up){
       mUpSpeed = up;
    }

    public int getUpScrollingSpeed() {
        return mUpSpeed;
    }

    public void setDownScrollingSpeed(int down){
       mDownSpeed = down;
    }

    public int getDownScrollingSpeed() {
        return mDownSpeed;
    }

    public void setRightScrollingSpeed(int right){
       mRightSpeed = right;
    }

    public int getRightScrollingSpeed() {
        return mRightSpeed;
    }

    public void setLeftScrollingSpeed(int left){
       mLeftSpeed = left;
    }

    public int getLeftScrollingSpeed() {
        return mLeftSpeed;
    }

    /**
     * Writes left and right together and leaves up and down untouched.
     */
    public void setHScrollingSpeed(int speed){
        mLeftSpeed = speed;
        mRightSpeed = speed;
    }

    /**
     * Left 5 and right 5 give 5, but left 5 and right 7 give 0, so a result of 0 cannot tell
     * unequal speeds from both being 0.
     */
    public int getHScrollingSpeed(){
        return ((mLeftSpeed == mRightSpeed) ? mLeftSpeed : 0);
    }

    public void setVScrollingSpeed(int speed){
        mUpSpeed = speed;
        mDownSpeed = speed;
    }

    /**
     * Applies the same rule to up and down: up 3 and down 3 give 3, while up 3 and down 4 give 0.
     */
    public int getVScrollingSpeed(){
        return ((mUpSpeed == mDownSpeed) ? mUpSpeed : 0);
    }

      /**
       * Overwrites all four directional speeds with one value.
       */
      public void setHVScrollingSpeed(int speed){
        mUpSpeed = speed;
        mDownSpeed= speed;
        mLeftSpeed = speed;
        mRightSpeed = speed;
    }

    /**
     * Returns the shared value only when all four speeds match: 4,4,4,4 gives 4, while 4,4,4,6
     * gives 0.
     */
    public int getHVScrollingSpeed(){
        return (  (mLeftSpeed == mRightSpeed) && (mUpSpeed == mDownSpeed) && (mLeftSpeed == mUpSpeed)  ? mLeftSpeed : 0);
    }

    public void setOrientation( String orientation){
        mOrientation = orientation;
    }

    public String getOrientation() {
        return mOrientation;
    }

    
     public void setOperatingMode( String operatingMode){
        mOperatingMode = operatingMode;
    }

    public String getOperatingMode() {
        return mOperatingMode;
    }

    
     public void setSpeedType( String speedType){
        mSpeedType = speedType;
    }

    public String getSpeedType() {
        return mSpeedType;
    }

    /**
     * Stored in the scrollType column, which onUpgrade adds to databases older than version 4.
     */
    public void setScrollType(String scrollType) {
        mScrollType = scrollType;
    }

    public String getScrollType() {
        return mScrollType;
    }

    
    
    
}
