/*
 * Checked exception carrying a boolean flag, exposed by ret() and false unless given; each
 * constructor ends by calling the overridable init hook.
 */
package com.privenex.taflib.types;

public class StrException extends Exception {
    protected boolean mRet = false;
    protected String mUserMsg=null;

    public StrException(){
        super();
        init();
    }

    public StrException(String message){
        super(message);
        init();
    }

    public StrException(String message, boolean ret){
        super(message);
        mRet = ret;
        init();
    }
    
    protected void init(){        
    }

    public boolean ret(){
        return mRet;
    }

}
