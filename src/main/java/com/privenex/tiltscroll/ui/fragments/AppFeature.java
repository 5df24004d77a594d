/*
 * Holds one row of a free-versus-pro feature comparison. Which constructor is used sets the row's
 * kind. A description alone makes a category heading, and three strings make a valued feature with
 * free and pro values. A boolean marks whether the feature is pro-only, and the no-argument form
 * has no description and can be flagged through setIsSpacer.
 */
package com.privenex.tiltscroll.ui.fragments;

class AppFeature {
    private boolean mIsCategory = false;
    private String mDescription;
    private boolean mIsPro;
    private String mFreeValue;
    private String mProValue;
    private boolean mIsSpacer =false;
    
    public AppFeature(){
    	
    }

    public AppFeature(String description){
        mDescription = description;
        mIsCategory = true;
    }

    public AppFeature(String description, String freeValue, String proValue){
        mDescription = description;
        mFreeValue = freeValue;
        mProValue = proValue;
    }

    public AppFeature(String description, boolean isPro){
        mDescription = description;
        mIsPro = isPro;
    }

    public boolean isCategory() {
        return mIsCategory;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean getIsPro() {
        return mIsPro;
    }

    public String getFreeValue() {
        return mFreeValue;
    }

    public String getProValue() {
        return mProValue;
    }

    /**
     * A row counts as valued when either value is non-null. For example, a null free value with a
     * pro value of "10" still returns true.
     */
    public boolean isValued() {
        return mFreeValue != null || mProValue != null;
    }
    
    public void setIsSpacer(boolean isSpacer){
    	mIsSpacer=isSpacer;
    }

    public boolean isSpacer() {
        return mIsSpacer;
    }

}
