/*
 * Plays the device's default notification sound once, through a lazily created singleton that
 * keeps a context from Gtaf.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundHelper
{
    public static String TAG = SoundHelper.class.getSimpleName();
    private Context mContext;

    public static SoundHelper getInstance()
    {
        return Loader.INSTANCE;
    }

    private SoundHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Resolves the default notification URI and plays it as a Ringtone; any exception is caught
     * and only printed, so a missing sound never throws to the caller.
     */
    public void beep()
    {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ==========================================
    // LOADER CLASS
    // ==========================================
    private static class Loader
    {
        /**
         * Built on the first getInstance call, from Gtaf's context.
         */
        private static final SoundHelper INSTANCE = new SoundHelper(Gtaf.getContext());
    }
}
