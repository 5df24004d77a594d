package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class OSHelper {
    public static String TAG = OSHelper.class.getSimpleName();

    private Context mContext;
    /**
     * Both fields are only cleared by reset(). isSELinuxEnforcing() recomputes on every call.
     */
    private Boolean mIsSELinuxSupported = null;
    private Boolean mIsSELinuxEnforcing = null;

    private OSHelper(Context context) {
        this.mContext = context;
    }

    public static OSHelper getInstance() {
        return Loader.INSTANCE;
    }

    public void reset() {
        mIsSELinuxSupported = null;
        mIsSELinuxEnforcing = null;
    }

    // Return FALSE if not in 'enforcing' mode, TRUE otherwise
    public boolean isSELinuxEnforcing() {
        String ret;

        // API 19 and later are treated as enforcing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mIsSELinuxEnforcing = true;
            return mIsSELinuxEnforcing;
        }
        // versions before API 17 are treated as not enforcing
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mIsSELinuxEnforcing = false;
            return mIsSELinuxEnforcing;
        }

        // read selinux status in /sys
        File selinuxStatus = new File("/sys/fs/selinux/enforce");
        if (!selinuxStatus.exists()) {
            mIsSELinuxEnforcing = false;
            return mIsSELinuxEnforcing;
        }

        // "1" means enforcing
        ret = Gtaf.getIOHelper().readFile(selinuxStatus);
            mIsSELinuxEnforcing = ((ret != null) && (ret.equals("1")));
            return mIsSELinuxEnforcing;
    }

    // single instance of this class
    private static class Loader {
        private static final OSHelper INSTANCE = new OSHelper(Gtaf.getContext());
    }
}
