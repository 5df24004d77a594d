/*
 * Answers root questions. RootTools reports whether root is available and whether access has been
 * granted. A fixed package name decides su context support; that answer is cached in
 * mIsSuconSupported until reset() is called.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

import com.stericson.RootTools.RootTools;

public class RootHelper {
    public static String TAG = RootHelper.class.getSimpleName();
    // SELinux context of init
    public static String ROOT_CONTEXT = "u:r:init:s0";

    private Context mContext;
    private Boolean mIsSuconSupported = null;

    private RootHelper(Context context) {
        this.mContext = context;
    }

    public static RootHelper getInstance() {
        return Loader.INSTANCE;
    }

    public void reset() {
        mIsSuconSupported = null;
    }

    //check access
    public static boolean isRooted() {
        return RootTools.isRootAvailable();
    }


    public boolean getRootAccess() {
        boolean result = false;
        try {
            // Any exception is logged and reported as false.
            result = RootTools.isAccessGiven();
        } catch (Exception e) {
            LogHelper.log(TAG, "getRootAccess", e.getMessage());
        }
        return result;
    }


    public boolean isSuconSupported() {
        // null means "not yet checked"; reset() restores null so that the next call queries the
        // package manager again.
        if (mIsSuconSupported != null) {
            return mIsSuconSupported;
        }
        mIsSuconSupported = Gtaf.getAppHelper().isPackageInstalled("eu.chainfire.supersu");
        return mIsSuconSupported;

    }

    // single instance of this class
    private static class Loader {
        private static final RootHelper INSTANCE = new RootHelper(Gtaf.getContext());
    }

}
