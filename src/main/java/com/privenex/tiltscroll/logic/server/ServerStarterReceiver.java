/*
 * Handles broadcasts and starts the main service with ACTION_LOAD only when the action is boot
 * completion; other actions are logged and ignored.
 */
package com.privenex.tiltscroll.logic.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.helpers.G;

/**
 *  Receiver that will handle broadcasts without activating the service.
 *
 */
public class ServerStarterReceiver extends BroadcastReceiver{
    public static String TAG = ServerStarterReceiver.class.getSimpleName();

    private Context mContext;
    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";



    @Override
    public void onReceive(Context context, Intent intent ) {
        mContext = context;
        // G.init runs first on every broadcast, so later code can read the context through G.
        G.init(mContext);

        LogHelper.log(TAG , "onReceive : "+intent.getAction());

        // The action name is compared case-insensitively.
        if (intent.getAction().equalsIgnoreCase(BOOT_ACTION))
            loadService();
    }



    private void loadService(){
        LogHelper.log(TAG, "loadService : " + MainServer.ACTION_LOAD);
        Intent intent = new Intent(mContext, MainServer.class);
        intent.setAction(MainServer.ACTION_LOAD);
        mContext.startService(intent);
    }
}
