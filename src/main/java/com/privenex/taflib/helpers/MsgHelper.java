/*
 * Shows messages to the user. Alert dialogs are built on a Context supplied by the caller. Toasts
 * use the singleton's stored Context and are posted through Gtaf.getAppHelper().postOnUi, so any
 * thread may request them. The singleton is built lazily by Loader.
 */
package com.privenex.taflib.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

public class MsgHelper {
    static String TAG = MsgHelper.class.getSimpleName();


    private Context mContext;



    /**
     * Singleton pattern
     *
     * @return MsgHelper
     */
    public static MsgHelper getInstance() {
        return Loader.INSTANCE;
    }


    private MsgHelper(Context context) {
        this.mContext = context;
    }


    /*
    * alert
    */
    public void alert(Context context, String msg) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // AlertDialog.Builder creates its window from this context, so it must be able to host a
        // dialog, such as an Activity.
        builder.setMessage(msg);
        // A null listener means the button only dismisses the dialog.
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    public void alert(Context context, String msg, final Runnable runnable) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // new Handler() binds to the looper of the thread running onClick, so the runnable
                // runs on that thread after the click handler returns.
                Handler handler = new Handler();
                handler.post(runnable);
            }
        });
        builder.create().show();
    }

    /*
    * Toast
    */
    public void toastLong(final String msg) {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {

                // The toast uses the stored context from Gtaf.getContext(), not a caller's
                // context.
                Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                toast.show();
            }

        });

    }
    public void toast(final String msg) {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });

    }
    public void toastSlow(final String msg) {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }


    private static class Loader {
        /**
         * Created the first time getInstance is called.
         */
        private static final MsgHelper INSTANCE = new MsgHelper(Gtaf.getContext());
    }


}
