/*
 * Receives result codes and bundles sent back by the service and passes each one to every
 * registered Receiver. Android runs onReceiveResult on the Handler given to the constructor, so
 * each dispatch moves to a freshly started thread, keeping receivers off that Handler's thread.
 */
package com.privenex.tiltscroll.logic.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

public class ServerResultReceiver extends ResultReceiver {
    public static String TAG = ServerResultReceiver.class.getSimpleName();
    private WeakArrayList mReceivers;

    public static interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public ServerResultReceiver(Handler handler) {
        super(handler);
        mReceivers = new WeakArrayList();
    }

    public synchronized void addReceiver(Receiver receiver) {
        // addUnique is used so that the same receiver is not registered twice.
        mReceivers.addUnique(receiver);
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        LogHelper.log(TAG, "onReceiveResult : " + resultCode);
        
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                dispatchResult (resultCode, resultData);
            }
        };
        
        new Thread(runner).start();
    }
    private void dispatchResult (int resultCode, Bundle resultData){
        for (Receiver receiver : (Iterable<Receiver>) mReceivers) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
