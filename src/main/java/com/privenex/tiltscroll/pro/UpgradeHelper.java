/*
 * Wraps IabHelper to set up billing, check whether the pro item is owned, and run its purchase,
 * and reports each outcome to registered UpgradeListeners. The order is: setup() creates the
 * helper on a background thread, the setup callback sets mIsReady and calls reloadProState, and
 * the inventory callback reports ownership through onProStateReceived. upgrade(activity) starts
 * the purchase, whose result arrives in mPurchaseFinishedListener after handleActivityResult
 * passes the activity result on to IabHelper. The inventory and purchase flags let
 * checkBeforeRunningTask allow only one of those operations at a time. release() clears the state
 * so that setup() can run again.
 */
package com.privenex.tiltscroll.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.pro.util.IabHelper;
import com.privenex.tiltscroll.pro.util.IabResult;
import com.privenex.tiltscroll.pro.util.Inventory;
import com.privenex.tiltscroll.pro.util.Purchase;

import java.util.Iterator;

public class UpgradeHelper {
    static String TAG = UpgradeHelper.class.getSimpleName();

    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    static  int RC_REQUEST = 1001;

    /**
     * Response code checked on a failed purchase; when it matches, listeners get onPurchaseAgain
     * instead of a failure.
     */
    static  int RESPONSE_ITEM_ALREADY_OWNED = 7;


    private IabHelper mIabHelper;

    /**
     * Set only by a successful setup callback; reloadProState and upgrade refuse to run while it
     * is false.
     */
    private boolean mIsReady = false;
    /**
     * Set once startSetup returns without throwing. It stops a second setup() from creating
     * another helper.
     */
    private boolean mIsSetup = false;
    /**
     * Becomes true only after an inventory query finds a purchase record for the pro item.
     */
    private boolean mIsInventoryReady = false;
    private boolean mIsInventoryRunning = false;
    private boolean mIsPurchaseRunning = false;


    /**
     * Every method has an empty body, so subclasses override only the events they need.
     */
    public static class UpgradeListener {
        public void onPurchaseFinished(boolean success){}
        public void onProStateReceived(boolean isOwned){}
        public void onPurchaseAgain(){}

    }

    public Context mContext;
    /**
     * addUnique keeps a listener from being registered twice; release() clears the list, so
     * listeners must register again after it.
     */
    protected WeakArrayList mListeners;
    /**
     * Lock shared by the setup thread and release(), so that both never change the helper and
     * flags at the same moment.
     */
    private Object mMainMutex;

    public static UpgradeHelper getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        private static final UpgradeHelper INSTANCE = new UpgradeHelper(G.getContext());
    }


    private UpgradeHelper(Context context) {
        mContext = context;
        mListeners = new WeakArrayList();
        mMainMutex = new Object();
    }

    /**
     * Each call starts a new thread. If the IabHelper constructor or startSetup throws, mIsSetup
     * stays false, so a later call can try again.
     */
    public void setup() {
        Runnable action = new Runnable() {
            @Override
            public void run() {

                synchronized (mMainMutex) {

                    if (mIsSetup) {
                        LogHelper.log("Iab already setup");
                        return;
                    }



                    String key = G.getJniProxy().uncryptIabKey("");


                    try {
                        mIabHelper = new IabHelper(mContext, key);
                        mIabHelper.enableDebugLogging(Gtaf.isDebug());
                        mIabHelper.startSetup(mIabSetupListener);
                        mIsSetup = true;
                    } catch (Exception e) {
                        LogHelper.logx(e);
                    }
                }
            }
        };

        Thread t = new Thread(action);
        t.start();
    }

    /**
     * Resets the readiness flags and discards the helper, so a later setup() builds everything
     * again from scratch.
     */
    public void release() {
        synchronized (mMainMutex) {
            try {
                if (mIsSetup) {
                    mListeners.clear();
                    mIsReady = false;
                    mIsInventoryReady = false;
                    if (mIabHelper != null)
                        mIabHelper.dispose();
                    mIabHelper = null;
                    mIsSetup = false;
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Returns false before setup or after release; otherwise IabHelper decides whether it handled
     * the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // Listeners
    // Callback for when setup process finishes
    private IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            LogHelper.log(TAG, "onIabSetupFinished");
            // On failure mIsReady stays false, so later reloadProState calls return quietly and
            // upgrade only shows the app-store toast.
            if (result.isFailure()) {
                // Oh noes, there was a problem.
                LogHelper.log(TAG, "Iab setup failed ; " + result.getMessage());
                return;
            }


            // Covers release() having run while the setup was still in progress.
            if (mIabHelper == null) {
                LogHelper.log(TAG, "mIabHelper null");
                return;
            }
            mIsReady = true;
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            LogHelper.log(TAG, "Iab setup was successful, querying inventory");
            reloadProState();


        }
    };
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            LogHelper.log(TAG, "onQueryInventoryFinished");
            // The flag is cleared before any early return, so a failed query does not block later
            // tasks.
            mIsInventoryRunning = false;
            if (result.isFailure()) {
                // handle error here
                LogHelper.log(TAG, "Query inventoryfailed ; " + result.getMessage());
                return;
            }

            // Do we have the premium upgrade?
            if (mIabHelper == null) {
                LogHelper.log(TAG, "mIabHelper is null");
                return;
            }

            LogHelper.log(TAG, "Query inventory was successful");
            Purchase premiumPurchase = null;
            try {
                premiumPurchase = inventory.getPurchase("com.privenex.tiltscroll.permanent.pro");
            } catch (Exception ex) {
                LogHelper.logx(ex);
            }

            // Listeners hear onProStateReceived only when a record for the pro item exists. With
            // no record they get no call at all and mIsInventoryReady stays false.
            if (premiumPurchase != null) {
                int purhaseState = premiumPurchase.getPurchaseState();
                LogHelper.log(TAG, "getPurchaseState : " + purhaseState);
                boolean ownProPurchase = verifyDeveloperPayload(premiumPurchase);
                mIsInventoryReady = true;
                notifyProStateListener(ownProPurchase);
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogHelper.log(TAG, "onIabPurchaseFinished");
            // The flag is cleared first, so every outcome below lets the next task run.
            mIsPurchaseRunning = false;
            if (result.isFailure()) {
                LogHelper.log(TAG, "Purchase failed : " + result.getMessage());

                // An item that is already owned is reported as onPurchaseAgain; other failures,
                // and failed verification, notify no listener.
                if (result.getResponse() == RESPONSE_ITEM_ALREADY_OWNED) {
                    notifyPurchaseAgainListeners();
                }
            } else if (!verifyDeveloperPayload(purchase)) {
                LogHelper.log(TAG, "Purchase authenticity verification failed");
            } else {
                if (mIabHelper == null) {
                    LogHelper.log(TAG, "mIabHelper is null");
                    return;
                }

                LogHelper.log(TAG, "Purchase was successful");
                // Only this item sends onPurchaseFinished(true); a successful purchase of any
                // other item notifies no one.
                if (purchase.getSku().equals("com.privenex.tiltscroll.permanent.pro")) {
                    LogHelper.log(TAG, "Purchase is Pro upgrade");

                    notifyPurchaseListener(true);

                }
            }

        }
    };

    public void reloadProState() {
        // The mIsReady test comes first, so a not-ready helper returns without the toast that
        // checkBeforeRunningTask would show. For example, with mIsReady true and a purchase
        // running, checkBeforeRunningTask returns true and nothing is queried.
        if (!mIsReady || checkBeforeRunningTask()) {
            return;
        }
        // The ready flag is cleared before the query so that it reflects only this query's result.
        mIsInventoryReady = false;
        mIsInventoryRunning = true;
        try {
            mIabHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }

    /**
     * Unlike reloadProState, this shows the app-store toast when billing is not ready, because
     * checkBeforeRunningTask is reached first.
     */
    public void upgrade(Activity activity) {
        if (checkBeforeRunningTask()) {
            return;
        }
        mIsPurchaseRunning = true;
        try {
            mIabHelper.launchPurchaseFlow(activity, "com.privenex.tiltscroll.permanent.pro", RC_REQUEST,
                    mPurchaseFinishedListener, "");
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Returns true when a task must not start. The checks run in order: not ready, which also
     * shows a toast, then inventory running, then purchase running.
     */
    private boolean checkBeforeRunningTask() {
        boolean running = true;

        if (!mIsReady) {
            LogHelper.log(TAG, "checkBeforeRunningTask", "Iab is not ready" );
            Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.pro_buy_appstoreNeededMessage));

        } else if (mIsInventoryRunning) {
            LogHelper.log(TAG, "checkBeforeRunningTask", "inventory is running" );

        } else if (mIsPurchaseRunning) {
            LogHelper.log(TAG, "checkBeforeRunningTask", "purchase is running" );

        } else {
            running = false;
        }
        return running;
    }

    public void addListener(UpgradeListener upListener) {
        mListeners.addUnique(upListener);
    }

    /**
     * Calls each listener in the list in turn; the other two notify methods below follow the same
     * pattern for their own event.
     */
    protected void notifyPurchaseListener(boolean success) {
        Iterator it = mListeners.iterator();
        while (it.hasNext()) {
            UpgradeListener listener = (UpgradeListener) it.next();
            listener.onPurchaseFinished(success);
        }
    }

    protected void notifyPurchaseAgainListeners() {
        Iterator it = mListeners.iterator();
        while (it.hasNext()) {
            UpgradeListener listener = (UpgradeListener) it.next();
            listener.onPurchaseAgain();
        }
    }

    protected void notifyProStateListener(boolean isPro) {
        Iterator it = mListeners.iterator();
        while (it.hasNext()) {
            UpgradeListener listener = (UpgradeListener) it.next();
            listener.onProStateReceived(isPro);
        }
    }


}
