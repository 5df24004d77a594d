/*
 * Runs an Android service that starts, stops, activates and deactivates a native tilt-scroll
 * controller on request and reports each result back to the caller. Intents reach onStartCommand,
 * which hands each action string to ProcessActionTask on a new thread; processAction then
 * dispatches it to a synchronized action method that sends an action code through JniProxy. The
 * outcome is returned through an optional ResultReceiver. State changes go through updateState,
 * which keeps mState, the started and activated flags, and their static mirrors in step, and
 * notifies the registered state listener. Screen, phone, preference, hotspot and native-controller
 * events feed back into the same action methods.
 */
package com.privenex.tiltscroll.logic.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.stericson.RootTools.RootTools;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.RootHelper;
import com.privenex.taflib.types.BreakException;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.StrException;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.jni.JniProxy;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.prefs.SettingsActivity;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualSettingsActivity;
import com.privenex.tiltscroll.ui.windows.ActivationHotspotOverlay;
import com.privenex.tiltscroll.utils.NotifyUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A started, not bound, service: onCreate runs init once, each later request arrives as an intent
 * in onStartCommand, and onDestroy undoes what init registered.
 */
public class MainServer extends Service {
    public static String TAG = MainServer.class.getSimpleName();

    /**
     * State codes passed to updateState. The native controller's onActionChanged callback is
     * compared against these same numbers, so 3, 4 and 5 also mean stopped, activated and
     * deactivated there.
     */
    public static int STATE_ERROR = -1;
    public static int STATE_UNLOADED = 0;
    public static int STATE_LOADED = 1;
    public static int STATE_STARTED = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_ACTIVATED = 4;
    public static int STATE_DEACTIVATED = 5;

    public static int VERTICAL = 0;
    public static int HORIZONTAL = 1;

    /**
     * Intent action strings matched with equals in processAction. A string that none of its
     * branches matches is ignored without a reply.
     */
    public static String ACTION_DEACTIVATE = "tiltscroll.action.deactivate";
    public static String ACTION_ACTIVATE = "tiltscroll.action.activate";
    public static String ACTION_ACTIVATE_PERMANENTLY = "tiltscroll.action.activatePermanently";
    public static String ACTION_LOAD = "tiltscroll.action.load";
    public static String ACTION_UNLOAD = "tiltscroll.action.unload";
    public static String ACTION_START = "tiltscroll.action.start";
    public static String ACTION_IS_ACTIVATED = "tiltscroll.action.isActivated";
    public static String ACTION_IS_STARTED = "tiltscroll.action.isStarted";

    public static String ACTION_STOP = "tiltscroll.action.stop";
    public static String ACTION_ADD_STATE_LISTENER = "tiltscroll.action.addStateListener";
    public static String ACTION_SHOW_WIDGET = "tiltscroll.action.showWidget";
    public static String ACTION_PAUSED = "tiltscroll.action.deactivated";
    public static String ACTION_CANCEL_NOTIFICATION = "tiltscroll.action.cancelNotification";
    public static String ACTION_SETTINGS = "tiltscroll.action.settings";
    public static String ACTION_PAUSE_SCROLL = "tiltscroll.action.pauseScroll";
    public static String ACTION_SCROLL_UP = "tiltscroll.action.scrollUp";
    public static String ACTION_SCROLL_DOWN = "tiltscroll.action.scrollDown";
    public static String ACTION_SCROLL_RIGHT = "tiltscroll.action.scrollRight";
    public static String ACTION_SCROLL_LEFT = "tiltscroll.action.scrollLeft";
    public static String ACTION_SCROLLTOEND_UP = "tiltscroll.action.scrollToEndUp";
    public static String ACTION_SCROLLTOEND_DOWN = "tiltscroll.action.scrollToEndDown";
    public static String ACTION_SCROLLTOEND_RIGHT = "tiltscroll.action.scrollToEndRight";
    public static String ACTION_SCROLLTOEND_LEFT = "tiltscroll.action.scrollToEndLeft";
    public static String ACTION_FORCE_START = "tiltscroll.action.forceStart";

    public static String ACTION_FORCE_ACTIVATE = "tiltscroll.action.forceActivate";

    public static String ACTION_START_STICKY_ACTIVATION = "tiltscroll.action.startStickyActivation";


    public static String ACTION_INDIVIDUAL_SETTINGS = "tiltscroll.action.individualSettings";


    /**
     * Extra key under which a caller may put a ResultReceiver; onStartCommand reads it and it may
     * be absent, giving a null receiver.
     */
    public static String DATA_RECEIVER = "dataReceiver";

    /**
     * Bundle keys: DATA_RESULT carries the boolean outcome sent by sendResult, DATA_STATE carries
     * the int state sent to state listeners.
     */
    public static String DATA_RESULT = "dataResult";
    public static String DATA_STATE = "dataState";



    /**
     * Each code plays two roles: it is the resultCode passed to ResultReceiver.send, and most of
     * them are also the value handed to JniProxy.sendAction for the native controller.
     */
    public static int ACTION_CODE_START = 1;
    public static int ACTION_CODE_STOP = 2;
    public static int ACTION_CODE_IS_ACTIVATED = 3;
    public static int ACTION_CODE_IS_STARTED = 4;
    public static int ACTION_CODE_ACTIVATE = 5;
    public static int ACTION_CODE_DEACTIVATE = 6;
    public static int ACTION_CODE_ADD_STATE_LISTENER = 7;
    public static int ACTION_CODE_STATE_CHANGED = 8;
    public static int ACTION_CODE_SHOW_WIDGET = 9;

    public static int ACTION_CODE_PAUSE_SCROLL = 10;
    public static int ACTION_CODE_SCROLL_UP = 11;
    public static int ACTION_CODE_SCROLL_DOWN = 12;
    public static int ACTION_CODE_SCROLL_RIGHT = 13;
    public static int ACTION_CODE_SCROLL_LEFT = 14;

    public static int ACTION_CODE_SCROLLTOEND_UP = 15;
    public static int ACTION_CODE_SCROLLTOEND_DOWN = 16;
    public static int ACTION_CODE_SCROLLTOEND_RIGHT = 17;
    public static int ACTION_CODE_SCROLLTOEND_LEFT = 18;
    public static int ACTION_CODE_FORCE_START = 19;

    public static int ACTION_CODE_FORCE_ACTIVATE = 20;

    public static int ACTION_CODE_START_STICKY_ACTIVATION = 21;


    /**
     * Set true in init and false in onDestroy, so other code can check whether a service instance
     * is alive without holding a reference.
     */
    public static volatile boolean isServiceRunning = false;
    /**
     * Static copies of mIsActivated and mIsStarted, written only by updateState, read by the
     * static isActivatedAction() and isStartedAction().
     */
    protected static boolean sIsActivated = false;
    protected static boolean sIsStarted = false;


    /**
     * Holds the last value given to updateState; before init runs it is the int default 0, which
     * equals STATE_UNLOADED.
     */
    protected int mState;
    /**
     * Volatile because action threads write them and the main thread reads them in the broadcast
     * receiver and onConfigurationChanged.
     */
    protected volatile boolean mIsActivated = false;
    protected volatile boolean mIsStarted = false;

    /**
     * Application context, used to build intents for the settings activities and for NotifyUtil.
     */
    protected Context mContext;



    protected volatile boolean mIsServiceRestored = false;

    /**
     * Registered in registerReceiver during init and unregistered in onDestroy; it must be the
     * same instance for the unregister to match.
     */
    protected BroadcastReceiver mReceiver;
    /**
     * Holds ResultReceivers that get ACTION_CODE_STATE_CHANGED on every updateState.
     * Copy-on-write, so iteration in notifyServerStateListeners is not disturbed by a concurrent
     * add or clear.
     */
    protected CopyOnWriteArrayList mServerStateListeners;


    /**
     * Kept as fields so onDestroy can remove exactly the instances that init added.
     */
    protected InnerPrefsListener mPrefsListener;
    private ActivationSpotListenerImpl mActivationSpotListener;


    /**
     * Added to JniProxy only after a successful startAction and removed in stopped().
     */
    protected JniControllerListenerAppJni mJniControllerListener;

    /**
     * Started in init and its looper quit in onDestroy; onDestroy also drops any callbacks still
     * queued on mHandler.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mHandler;

    /**
     * Last seen screen rotation angle; onConfigurationChanged compares against it to detect a real
     * rotation.
     */
    protected int mCurrentOrientationAngle;

    /**
     * Remembers across screen-off that sticky activation was on, because deactivated() clears the
     * sticky preference; screen-on then restores it.
     */
    private boolean mStickyActivationBeforeScreenOff;



    /**
     * Builds and updates the foreground notification and tracks whether it should show the
     * activated state.
     */
    private NotifyUtil mNotifyUtil;

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    public void onCreate() {
        super.onCreate();
        // The application context is kept rather than the service itself, so later uses do not
        // depend on the service object.
        mContext = getApplicationContext();

        LogHelper.log(TAG, "onCreate");

        G.init(mContext);
        mNotifyUtil = new NotifyUtil(mContext);

        // init must run before the orientation angle is read, since it sets up the receiver and
        // listeners this service depends on.
        init();

        // Baseline for onConfigurationChanged; without it the first rotation would compare against
        // 0.
        mCurrentOrientationAngle = Gtaf.getDisplayHelper().getScreenOrientationAngle();


    }

    /*************************************************************************************/
    public void init(){
        isServiceRunning = true;
        // Resets the sticky-before-screen-off flag before any receiver can fire.
        loadDefaults();



        // Created here but only attached to JniProxy once startAction succeeds.
        mJniControllerListener = new JniControllerListenerAppJni(this);

        // The looper must be running before a Handler can be built on it; getLooper waits until
        // the thread has one.
        mThread = new HandlerThread("");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());

        // The listener list must exist before updateState at the end of init, because notifying
        // iterates it; at that point it is still empty, so no one hears STATE_LOADED.
        mServerStateListeners = new CopyOnWriteArrayList();


        mActivationSpotListener = new ActivationSpotListenerImpl(this);
        // The hotspot overlay calls back into this service through a weakly held listener.
        G.getActivationHotspotOverlay().addListener(mActivationSpotListener);

        mPrefsListener = new InnerPrefsListener(this);
        // Preference changes reach onPrefChanged through InnerPrefsListener.
        G.getPrefHelper().addPrefsListener(mPrefsListener);


        // Target-app handling is set up before the receiver is registered and the state set to
        // loaded.
        G.getTargetAppsManager().setup();

        registerReceiver();

        // Marks the service loaded; this leaves mIsStarted unchanged and clears the activated
        // flags.
        updateState(STATE_LOADED);

    }

    void loadDefaults(){
        // Single reset point for per-instance defaults called from init.
        mStickyActivationBeforeScreenOff = false;



    }

    /*************************************************************************************/
    public void onDestroy(){
        LogHelper.log(TAG, "onDestroy");
        // Pending callbacks are dropped before the looper quits so none run against a destroyed
        // service.
        mHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();

        G.getActivationHotspotOverlay().removeListener(mActivationSpotListener);
        G.getPrefHelper().removePrefsListener(mPrefsListener);
        // Must be unregistered before the service dies, otherwise Android reports the receiver as
        // leaked.
        unregisterReceiver(mReceiver);

        // Stopping while the listener list is still filled lets the current listener receive
        // STATE_STOPPED from stopped() before the list is cleared below.
        if (mIsStarted) stopAction(null);

        mServerStateListeners.clear();

        // Cleared last so the flag stays true until every teardown step has run.
        isServiceRunning = false;
        super.onDestroy();
    }


    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/


    /**
     * called while a new intent is asked during lifetime
     */
    public int onStartCommand(Intent intent, int flags, int startId){
        // With START_STICKY, Android may restart the service with a null intent; that case is only
        // logged and no action runs.
        if ( null == intent )
            LogHelper.log(TAG, "onStartCommand   intent is null");

        else
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());

        if ( null != intent ) {

            String action = intent.getAction();
            // The receiver may be null; every action method checks before replying.
            ResultReceiver resultReciever = intent.getParcelableExtra(MainServer.DATA_RECEIVER);
            try{
                // A null action is turned into an exception so it is logged in the catch and no
                // task thread is started.
                if ( action == null )
                    throw new Exception("Action is null");

                // Each intent gets its own thread so onStartCommand, which runs on the main
                // thread, returns at once; the synchronized action methods then run one at a time
                // on this service's monitor.
                Thread t = new Thread(new ProcessActionTask(this, action, resultReciever));
                t.start();

            }catch (Exception e){
                LogHelper.log(TAG, "onStartCommand", e.getMessage());

            }

        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }


    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so clients can reach the service only through intents.
        return null;
    }


    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    private void registerReceiver() {
        // Listens for screen on/off and phone state so scrolling can be paused and restored around
        // them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        mReceiver = new InnerBroadcastReceiver(this);
        // Registered without a handler, so onReceive runs on the main thread.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Callers must check for null first; this method sends on the receiver unconditionally, with
     * the outcome under DATA_RESULT and the action code as result code.
     */
    private void sendResult(ResultReceiver resultReciever, int code, boolean result){
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean(DATA_RESULT, result);
        resultReciever.send(code, resultBundle);
    }

    public void addStateListenerAction(ResultReceiver resultReciever, ResultReceiver stateListener){
        // Clearing first keeps at most one state listener; a previously added listener stops
        // receiving updates once another one registers.
        mServerStateListeners.clear();
        addStateListener(stateListener);

        if ( null != resultReciever ){
            sendResult(resultReciever, ACTION_CODE_ADD_STATE_LISTENER, true);
        }
    }

    /**
     * Replies with the instance flag, read through the synchronized isStarted().
     */
    public void isStartedAction(ResultReceiver resultReciever ){
        LogHelper.log(TAG, "isStartedAction : " + isStarted());

        if ( null != resultReciever )
            sendResult(resultReciever, ACTION_CODE_IS_STARTED, isStarted());
    }

    /**
     * Static variant that reads the mirror written by updateState, usable without the service
     * instance.
     */
    public static boolean isStartedAction(){
        return sIsStarted;
    }

    /**
     * Replies with the current activated flag, under ACTION_CODE_IS_ACTIVATED.
     */
    public void isActivatedAction(ResultReceiver resultReciever ){
        if ( null != resultReciever )
            sendResult(resultReciever, ACTION_CODE_IS_ACTIVATED, isActivated());
    }

    /**
     * Static variant reading sIsActivated, kept in step with mIsActivated by updateState.
     */
    public static boolean isActivatedAction(){
        return sIsActivated;
    }



    /**
     * Order matters: the native server must be running before the start action is sent, and the
     * controller listener is attached only once the controller accepted. On any failure the native
     * server is killed and unset. A start while started is no failure: it answers false and leaves
     * the running server alone. The receiver always gets the result through finally.
     */
    public synchronized boolean startAction( ResultReceiver resultReciever ){
        boolean result = false;
        try {
            // A BreakException marks an expected stop rather than an error; its own catch only
            // logs, skipping the crash logs and server teardown.
            if ( mIsStarted )
                throw new BreakException("Server is already started");

            // syncRunServer must report the native server running before any action is sent to it.
            if ( ! G.getNativeServerHelper().syncRunServer() )
                throw new StrException("Failed to run the native server");

            if ( ! G.getJniProxy().sendAction(ACTION_CODE_START ))
                throw new StrException("Native controller failed to process start action");

            G.getJniProxy().addControllerListener(mJniControllerListener);

            // From here isStarted() is true and the listener hears STATE_STARTED.
            updateState(STATE_STARTED);

            // With a persistent notification the service is in the foreground for its whole
            // started life; without it, foreground is entered only on activation in activated().
            if (G.getPrefHelper().getPersistentNotification()) {
                switchToForground();
            }

            // The hotspot overlay is shown only when the user enabled it; onPrefChanged handles
            // later toggles.
            if ( G.getPrefHelper().getEnableActivationHotspot() ) {
                startActivationHotspot();
            }

            result = true;

        } catch ( BreakException e) {
            LogHelper.log(TAG, "startAction", e.getMessage());
            result = false;
        } catch (Exception e) {
            result = false;


            // Diagnostics for the crash report: SELinux mode, sucon support and both server and
            // native logs at the moment of failure.
            Crashlytics.log("isSELinuxEnforcing : " + Gtaf.getOSHelper().isSELinuxEnforcing());
            Crashlytics.log("isSuconSupported : " + Gtaf.getRootHelper().isSuconSupported());
            Crashlytics.log("Server log : "+ G.getNativeServerHelper().getServerLog() );
            Crashlytics.log("Native log : "+ G.getJniProxy().nativeLog);
            LogHelper.logx(e);

            // Tears down the native server so a later startAction starts from scratch; killServer
            // comes before unsetupServer.
            G.getNativeServerHelper().killServer();
            G.getNativeServerHelper().unsetupServer();

        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_START, result);
        }

        return result;
    }

    public synchronized void forceStartAction( ResultReceiver resultReciever ){
        boolean result = false;

        try{
            // Without root, the early return still passes through finally, so a receiver gets
            // false.
            if(! RootHelper.isRooted()){
                return;
            }

            // Installs the native server first only when isServerInstalled reports it missing.
            if ( ! G.getNativeServerHelper().isServerInstalled() ){
                G.getNativeServerHelper().setupServer();
            }

            // The native server is installed if needed before startAction, which requires it.
            // A server already started is the wanted end, so it answers true.
            result = mIsStarted || startAction(null);

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_FORCE_START, result);
        }
    }

    public synchronized void stopAction( ResultReceiver resultReciever ){

        // The stop action is sent without checking its result, so stopping goes on even if the
        // controller does not answer.
        G.getJniProxy().sendAction(ACTION_CODE_STOP);

        // The native server is only stopped when isServerRunning reports it running.
        if ( G.getNativeServerHelper().isServerRunning()
            ) {
            G.getNativeServerHelper().stopServer();
        }

        // Local cleanup runs in every case, also when the native server was not running.
        stopped();

        // The reply is always true; no step above reports a failure.
        if ( null != resultReciever )
            sendResult(resultReciever, ACTION_CODE_STOP, true);
    }

    /**
     *
     * Send an activation request to the native controller
     *
     * @param resultReciever receive the result
     */
    public synchronized void activateAction( ResultReceiver resultReciever){
        LogHelper.log("start activateAction");
        boolean result = false;
        try {
            // Not started: a toast is shown and the StrException falls into the generic catch
            // below, which shows a second, failure toast and logs to the crash reporter.
            if ( ! mIsStarted )   {


                Gtaf.getMsgHelper().toast(Gtaf.getAppHelper().getResString(R.string.errorMsg_serverIsNotStarted));

                throw new StrException("Server is not started");
            }

            // Already activated is not an error: it is logged and the receiver gets false.
            if (mIsActivated)
                throw new BreakException("Server is already activated");


            // Only a controller that accepts the activate code leads to activated() and a true
            // result.
            if (! G.getJniProxy().sendAction( ACTION_CODE_ACTIVATE ))
                throw new Exception("Native controller failed to process resume action");

            activated();

            result = true;

        } catch ( BreakException e) {
            LogHelper.log(TAG, "activateAction", e.getMessage());
            result = false;
        } catch ( Exception e) {
            result = false;
            // Marks the crash report with the current target before logging the native log.
            G.setCrashlyticsTarget();
            Crashlytics.log("Native log : "+ G.getJniProxy().nativeLog);
            LogHelper.logx(e);

            Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.errorMsg_failedToActivateScrolling));

            // Leaves the foreground only when no persistent notification is meant to keep it
            // there.
            if (!G.getPrefHelper().getPersistentNotification()) {
                stopForeground(true);
            }

        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_ACTIVATE, result);

        }
        LogHelper.log("end activateAction");

    }

    /**
     * The nested calls take this same monitor again, which Java allows because monitors are
     * reentrant. Each nested call swallows its own failures, so the result is whether scrolling
     * ended up activated.
     */
    public synchronized void forceActivateAction( ResultReceiver resultReciever ){
        boolean result = false;

        try{
            // forceStartAction may silently fail; isActivated() then stays false, activateAction
            // refuses, and the result below is false.
            if (!mIsStarted)
                forceStartAction(null);

            if (! isActivated() )
                activateAction(null);

            // Read after both steps, so the reply reflects the real state rather than each step's
            // outcome.
            result = isActivated();

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_FORCE_ACTIVATE, result);
        }
    }

    public synchronized void startStickyActivationAction( ResultReceiver resultReciever){
        boolean result = false;
        try{
            // Throws StrException with a toast when not started, so the receiver gets false and
            // the preference below is left untouched.
            checkServerStart();

            // Set before activating so the activation is sticky; it is not cleared here when
            // activateAction fails, only deactivated() and stopped() reset it.
            G.getPrefHelper().setEnableStickyActivation(true);


            // activateAction swallows its own failures; the result is read from isActivated()
            // afterwards.
            if (! isActivated() ) {
                activateAction(null);

            } else {


                // Already activated: push the current prefs to the native controller
                G.getJniProxy().updatePrefs();

                // and clear the per-app flags
                G.getPrefHelper().setPerAppActivationFlag(false);
                G.getPrefHelper().setPerAppServerStartFlag(false);

            }

            result = isActivated();

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_START_STICKY_ACTIVATION, result);
        }

    }

    /**
     *
     * Send a deactivation request to the native controller.
     *
     * @param resultReciever  Receives the result
     */
    public synchronized void deactivateAction( ResultReceiver resultReciever){
        LogHelper.log(TAG, " deactivateAction");

        boolean result = false;
        try {

            // Only the exact STATE_ACTIVATED state can be deactivated; started, stopped or loaded
            // all take the BreakException path and reply false.
            if ( mState != STATE_ACTIVATED )
                throw new BreakException("Server is already deactivated");

            // The return value is not checked, so local bookkeeping in deactivated() runs whatever
            // the controller answers.
            G.getJniProxy().sendAction(ACTION_CODE_DEACTIVATE );

            // Leaves foreground or updates the notification, clears sticky and per-app activation
            // flags, and notifies with STATE_DEACTIVATED.
            deactivated();

            result = true;

        } catch ( BreakException e) {
            result = false;
            LogHelper.log(TAG, "activateAction", e.getMessage());
        }catch (Exception e) {
            result = false;
            LogHelper.logx(e);
        }finally {
            if ( null != resultReciever )
                sendResult(resultReciever, ACTION_CODE_DEACTIVATE, result);

        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public synchronized void scrollUpAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Every scroll command first requires a started server; otherwise a toast is shown and
            // the receiver gets false.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            // activateAction swallows its own failure, so the scroll code is sent even if
            // activation failed; only a refused send here makes the result false.
            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLL_UP))
                throw new Exception("Native controller failed to process scroll up action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLL_UP, result);
        }
    }

    public synchronized void scrollDownAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Same sequence as scrollUpAction, sending code 12 to the controller.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLL_DOWN))
                throw new Exception("Native controller failed to process scroll down action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLL_DOWN, result);
        }
    }

    public synchronized void scrollRightAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Same sequence as scrollUpAction with code 13; failures are logged with message only
            // rather than a stack trace.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLL_RIGHT))
                throw new Exception("Native controller failed to process scroll right action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.log(TAG, "scrollRightAction", e.getMessage());

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLL_RIGHT, result);
        }
    }

    public synchronized void scrollLeftAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Same sequence as scrollUpAction, sending code 14.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLL_LEFT))
                throw new Exception("Native controller failed to process scroll left action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLL_LEFT, result);
        }
    }

    public synchronized void pauseScrollAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Same start check and auto-activation as the scroll commands, then code 10 to the
            // controller.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_PAUSE_SCROLL))
                throw new Exception("Native controller failed to process pause scroll action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_PAUSE_SCROLL, result);
        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public synchronized void scrollToEndUpAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Scroll-to-end variant of the scroll commands, sending code 15.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLLTOEND_UP))
                throw new Exception("Native controller failed to process scrollToEnd up action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLLTOEND_UP, result);
        }
    }

    public synchronized void scrollToEndDownAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Scroll-to-end variant, sending code 16.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLLTOEND_DOWN))
                throw new Exception("Native controller failed to process scrollToEnd down action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLLTOEND_DOWN, result);
        }
    }

    public synchronized void scrollToEndRightAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Scroll-to-end variant, sending code 17.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLLTOEND_RIGHT))
                throw new Exception("Native controller failed to process scrollToEnd right action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLLTOEND_RIGHT, result);
        }
    }

    public synchronized void scrollToEndLeftAction(ResultReceiver resultReceiver){
        boolean result = false;
        try{
            // Scroll-to-end variant, sending code 18.
            checkServerStart();

            // activate the server if necessary, client does not need to worry
            // about that
            if (! isActivated() )
                activateAction(null);

            if (! G.getJniProxy().sendAction(ACTION_CODE_SCROLLTOEND_LEFT))
                throw new Exception("Native controller failed to process scrollToEnd left action");

            result = true;

        } catch (Exception e) {
            result = false;
            LogHelper.logx(e);

        }finally {
            if ( null != resultReceiver )
                sendResult(resultReceiver, ACTION_CODE_SCROLLTOEND_LEFT, result);
        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/


    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public synchronized void openSettingsAction(){

        Intent intent;
        // Opens the per-app settings for the current target app when one is available, otherwise
        // the global settings screen.
        if ( G.getTargetAppsManager().isTargetAvailable() ) {
            intent = new Intent(mContext, IndividualSettingsActivity.class);
            // The package name travels under the extra key "keySelectedApp" for the individual
            // settings screen to read.
            intent.putExtra("keySelectedApp",
                    G.getTargetAppsManager().getCurrentTargetApp().getPackageName());
        }else {
            intent = new Intent(mContext, SettingsActivity.class);
        }

        // FLAG_ACTIVITY_NEW_TASK is required by Android to start an activity from a service
        // context; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        startActivity(intent);

    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public void addStateListener( ResultReceiver stateListener ){
        // Adds without clearing; addStateListenerAction is the path that replaces any previous
        // listener.
        mServerStateListeners.add(stateListener);
    }

    private void notifyServerStateListeners( int state ){
        // One Bundle is built and the same instance is sent to every listener.
        Bundle b = new Bundle();
        b.putInt(MainServer.DATA_STATE, state);

        ResultReceiver listener;
        // Iterates a snapshot of the list, so a listener added or cleared during the loop does not
        // affect this notification.
        for (Iterator it = mServerStateListeners.iterator(); it.hasNext();) {
            listener = (ResultReceiver) it.next();
            listener.send(ACTION_CODE_STATE_CHANGED, b);
        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    protected void onPrefChanged(String key){
        LogHelper.log("Server onPrefChanged : " + key);


        // Sensitivity values are pushed to JniProxy at once, whether or not the server is started
        // or activated.
        if ( key.equals(PrefHelper.KEY_PREF_TILT_SENSIBILITY) ) {
            G.getJniProxy().setTiltSensibility(G.getPrefHelper().getTiltSensibility());

        }else if ( key.equals(PrefHelper.KEY_PREF_SHAKE_SENSIBILITY) ) {
            G.getJniProxy().setShakeSensibility(G.getPrefHelper().getShakeSensibility());

        }else if ( key.equals(PrefHelper.KEY_PREF_SHAKE_SENSIBILITY) ) {
            G.getJniProxy().setShakeSensibility(G.getPrefHelper().getShakeSensibility());

        }else if ( key.equals(PrefHelper.KEY_PREF_ENABLE_ACTIVATION_HOTSPOT) ){
            boolean enable =  G.getPrefHelper().getEnableActivationHotspot();
            // The hotspot is shown or hidden only while started; when not started, startAction
            // reads the preference at the next start.
            if (mIsStarted) {
                // user may set this value while the server is not running
                if ( enable )
                    startActivationHotspot();
                else
                    G.getActivationHotspotOverlay().end();
            }

        }else if ( key.equals(PrefHelper.KEY_PREF_ACTIVATION_HOTSPOT_PORTRAIT_HEIGHT) ||
                key.equals(PrefHelper.KEY_PREF_ACTIVATION_HOTSPOT_LANDSCAPE_HEIGHT) ) {
            // A height change restarts the overlay with the new size while the server is started
            // and the hotspot enabled.
            if ( mIsStarted && G.getPrefHelper().getEnableActivationHotspot() )
                startActivationHotspot();

        }

        // While activated, only these prefs are forwarded and pushed to the native controller
        if ( isActivated() ) {
            // Sensitivity keys appear both above and here, so while activated a tilt change is set
            // directly and then also pushed again with every other preference through updatePrefs.
            if (
                    key.equals(PrefHelper.KEY_PREF_ENABLE_ACTIVATION_SHAKE) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_WIDGET_SHAKE) ||
                    key.equals(PrefHelper.KEY_PREF_ORIENTATION) ||
                    key.equals(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED) ||
                    key.equals(PrefHelper.KEY_PREF_DOWN_SCROLLING_SPEED) ||
                    key.equals(PrefHelper.KEY_PREF_RIGHT_SCROLLING_SPEED) ||
                    key.equals(PrefHelper.KEY_PREF_LEFT_SCROLLING_SPEED) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_X) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLLABLE_AREA_Y) ||
                    key.equals(PrefHelper.KEY_PREF_SHAKE_SENSIBILITY) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_ACCELERATION) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_DECELERATION) ||
                    key.equals(PrefHelper.KEY_PREF_TILT_SENSIBILITY) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_TILT) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_TILT) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_TYPE) ||
                    key.equals(PrefHelper.KEY_PREF_OPERATING_MODE) ||
                    key.equals(PrefHelper.KEY_PREF_SPEED_TYPE) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_MANUAL_MODE) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_MANUAL_MODE) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_ACCELERATION_BY_VOLUME_BUTTONS_IN_AUTO_MODE) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_AUTO_MODE) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_BY_BACK_BUTTON) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_BY_TOUCH) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_ON_SCREEN_ROTATION) ||
                    key.equals(PrefHelper.KEY_PREF_IGNORE_VOLUME_BUTTONS_IN_STICKY_ACTIVATION) ||
                    key.equals(PrefHelper.KEY_PREF_SCROLL_FEEDBACK) ||
                    key.equals(PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_BY_HOME_BUTTON_IN_STICKY_ACTIVATION)
                    ){
                // The target-apps manager hears the key before the full preference set is pushed
                // to the controller.
                G.getTargetAppsManager().onGlobalPrefChanged(key);

                G.getJniProxy().updatePrefs();
            }
        }else {

            // When not activated every changed key goes to the target-apps manager but nothing is
            // pushed to the native controller.
            G.getTargetAppsManager().onGlobalPrefChanged(key);

        }


    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    public synchronized void activated(){
        LogHelper.log("start activated");

        // Without a persistent notification, activation is when the service enters the foreground;
        // with one, startAction already did.
        if (false == G.getPrefHelper().getPersistentNotification()) {
            switchToForground();
        }

        // The notification is updated to show the activated state before listeners hear of it.
        mNotifyUtil.setIsServerActivated(true);
        mNotifyUtil.updateNotification();


        // Clears the per-app deactivation flag, then sets state so listeners are notified before
        // the activated preference is stored.
        G.getPrefHelper().setPerAppDeactivationFlag(false);
        updateState(STATE_ACTIVATED);
        G.getPrefHelper().setIsScrollActivated(true);

        LogHelper.log("end activated");

    }

    public synchronized void deactivated(){
        LogHelper.log("start deactivated");

        // Marks the notification model as not activated before deciding whether the notification
        // stays.
        mNotifyUtil.setIsServerActivated(false);


        // Without a persistent notification, the foreground and its notification go away; with
        // one, it stays and only its content changes.
        if (!G.getPrefHelper().getPersistentNotification()  ) {
            stopForeground(true);
        }else {
            mNotifyUtil.updateNotification();

        }

        // Clearing the sticky preference here is why the screen-off handler records stickiness
        // before calling deactivateAction.
        G.getPrefHelper().setEnableStickyActivation(false);
        G.getPrefHelper().setPerAppActivationFlag(false);

        updateState(STATE_DEACTIVATED);
        LogHelper.log("end deactivated");
    }

    public synchronized void stopped(){
        LogHelper.log(TAG, "stopped");

        // Detaches from the controller first so no native callbacks arrive during the rest of the
        // teardown.
        G.getJniProxy().removeControllerListener(mJniControllerListener);
        G.getPrefHelper().setEnableStickyActivation(false);
        G.getPrefHelper().setPerAppServerStartFlag(false);
        G.getPrefHelper().setPerAppActivationFlag(false);
        G.getPrefHelper().setPerAppDeactivationFlag(false);

        // Any shown hotspot overlay is removed once the server stops.
        G.getActivationHotspotOverlay().end();

        G.getNativeServerHelper().unsetupServer();


        try
        {
            // Only IOException is caught here; the finally block still runs if another exception
            // escapes.
            RootTools.closeAllShells();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {

            // The finally block leaves the foreground and sets STATE_STOPPED even if closing the
            // shells failed, so isStarted() becomes false in every case.
            stopForeground(true);

            updateState(STATE_STOPPED);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Runs on the main thread; the synchronized calls below wait for any action currently
        // running on a worker thread.
        int newOrientationAngle = Gtaf.getDisplayHelper().getScreenOrientationAngle();

        System.out.println(TAG + " : onConfigurationChanged");

        // Only a change of rotation angle is handled; other configuration changes such as locale
        // leave scrolling alone.
        if ( newOrientationAngle != mCurrentOrientationAngle )
        {
            // screen rotation
            mCurrentOrientationAngle = newOrientationAngle;
            System.out.println(TAG + " : isActivated" + isActivated() );


            if (isActivated()) {


                // A sticky activation always survives rotation by restarting; otherwise the user
                // preference decides between deactivating and restarting.
                if ( G.getServerManager().isStickilyActivated() ){
                    restartActivation();
                }else {

                    if ( G.getPrefHelper().getEnableDeactivationOnScreenRotation()){
                        deactivateAction(null);
                    }else{
                        restartActivation();
                    }
                }

            }


            // A running hotspot is ended and started again so it picks up the portrait or
            // landscape position and size from the preferences.
            if (G.getActivationHotspotOverlay().isStarted()) {
                G.getActivationHotspotOverlay().end();
                startActivationHotspot();
            }
        }


    }


    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    public synchronized void checkServerStart() throws StrException {
        if (!mIsStarted) {
            // The user sees a toast and the caller gets a StrException, which the action methods
            // catch and turn into a false result.
            Gtaf.getMsgHelper().toast(Gtaf.getAppHelper().getResString(R.string.errorMsg_serverIsNotStarted));
            throw new StrException("Server is not started");
        }

    }

    /**
     *
     * Deactivate and activate the server immediately
     */
    public synchronized void restartActivation(){
        LogHelper.log("start restartActivation");

        try {
            // Not started falls into the generic catch, which calls deactivateAction; that one
            // then breaks out because the state is not STATE_ACTIVATED.
            if ( !mIsStarted )
                throw new StrException("Server is not started");

            // Not activated is expected and only logged; nothing is sent to the controller.
            if ( !mIsActivated )
                throw new BreakException("Server is not activated");

            // The action icon overlay is ended before the native deactivate and activate pair.
            G.getActionIconOverlay().end();

            if (! G.getJniProxy().sendAction(ACTION_CODE_DEACTIVATE) )
                throw new Exception("Native controller failed to process deactiavtion");


            // On success neither updateState nor the listener is touched; the state stays
            // STATE_ACTIVATED throughout.
            if (! G.getJniProxy().sendAction(ACTION_CODE_ACTIVATE ) )
                throw new Exception("Native controller failed to process activation");

        } catch ( BreakException e) {
            LogHelper.log(TAG, "restartActivation", e.getMessage());
        } catch ( Exception e) {
            LogHelper.logx(e);
            // If either send is refused, a full deactivation runs so local state matches a
            // controller that may now be inactive.
            deactivateAction(null );
        }
        LogHelper.log("end restartActivation");

    }

    protected void startActivationHotspot(){
        Point p;
        Dimension d;
        // Portrait and landscape keep separate stored positions and sizes for the hotspot.
        if ( Gtaf.getDisplayHelper().isPortrait() ) {
            LogHelper.log(TAG, "startActivationHotspot portrait");

            p = new Point(G.getPrefHelper().getActivationHotspotPortraitX(), G.getPrefHelper().getActivationHotspotPortraitY());
            d = new Dimension(G.getPrefHelper().getActivationHotspotPortraitWidth(), G.getPrefHelper().getActivationHotspotPortraitHeight());
        }else {
            LogHelper.log(TAG, "startActivationHotspot landscape");

            p = new Point(G.getPrefHelper().getActivationHotspotLandscapeX(), G.getPrefHelper().getActivationHotspotLandscapeY());
            d = new Dimension(G.getPrefHelper().getActivationHotspotLandscapeWidth(), G.getPrefHelper().getActivationHotspotLandscapeHeight());
        }

        // The overlay is started in MODE_DISPLAY with the chosen x, y, width and height.
        G.getActivationHotspotOverlay().start(
                                                                    ActivationHotspotOverlay.MODE_DISPLAY,
                                                                    p.x,
                                                                    p.y,
                                                                    d.width,
                                                                    d.height);
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    protected void switchToForground(){
        // Uses notification id 1 with the notification built by NotifyUtil.
        startForeground(1, mNotifyUtil.buildNotification());
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    private void processAction(String action, ResultReceiver resultReciever ){
        LogHelper.log("processAction : " + action);

        // Actions are compared in turn; an action matching none of the branches does nothing and
        // sends no reply.
        if ( action.equals(ACTION_START_STICKY_ACTIVATION )){
            startStickyActivationAction(resultReciever);

        }else if ( action.equals(ACTION_FORCE_START) ){
            forceStartAction(resultReciever);

        }else if ( action.equals(ACTION_FORCE_ACTIVATE ) ){
            forceActivateAction(resultReciever);

        }else if ( action.equals(ACTION_SCROLLTOEND_UP) ){
            scrollToEndUpAction(resultReciever);

        }else if ( action.equals(ACTION_SCROLLTOEND_DOWN) ){
            scrollToEndDownAction(resultReciever);

        }else if ( action.equals(ACTION_SCROLLTOEND_RIGHT) ){
            scrollToEndRightAction(resultReciever);

        }else if ( action.equals(ACTION_SCROLLTOEND_LEFT) ){
            scrollToEndLeftAction(resultReciever);

        }else if ( action.equals(ACTION_PAUSE_SCROLL)  ){
            pauseScrollAction(resultReciever);

        }else if (action.equals(ACTION_SCROLL_UP)  ){
            scrollUpAction(resultReciever);

        }else if (action.equals(ACTION_SCROLL_DOWN)  ){
            scrollDownAction(resultReciever);

        }else if (action.equals(ACTION_SCROLL_RIGHT)  ){
            scrollRightAction(resultReciever);

        }else if (action.equals(ACTION_SCROLL_LEFT)  ){
            scrollLeftAction(resultReciever);

        } else if (action.equals(ACTION_SETTINGS) ) {
             openSettingsAction();

        }else if (action.equals(ACTION_SHOW_WIDGET )){
            // Runs without this service's monitor, unlike the action methods.
            G.getWidget().start();

        }else if (action.equals(ACTION_LOAD)) {

            // A load only starts the server when the autostart-on-boot preference is set;
            // otherwise nothing happens.
            if (G.getPrefHelper().getAutostartServerOnBoot())
            {
                forceStartAction(null);
            }

        }else if (action.equals(ACTION_UNLOAD)) {

            // stopSelf leads to onDestroy, which stops the native side if started.
            stopSelf();

        }else if (action.equals(ACTION_IS_ACTIVATED) ){
            isActivatedAction(resultReciever);

        }else if (action.equals(ACTION_IS_STARTED)) {
            isStartedAction(resultReciever);

        }else if (action.equals(ACTION_ADD_STATE_LISTENER)) {
            // The same receiver serves as both reply target and state listener, so the caller gets
            // true and then every later state change on it.
            addStateListenerAction(resultReciever, resultReciever);

        }else if (action.equals(ACTION_ACTIVATE) ) {
            activateAction(resultReciever );

        }else if (action.equals(ACTION_ACTIVATE_PERMANENTLY) ) {
            // Setting the sticky preference first makes the following activation sticky.
            G.getPrefHelper().setEnableStickyActivation(true);

            activateAction(resultReciever);

        }else if (action.equals(ACTION_DEACTIVATE)  ){
            deactivateAction(resultReciever );

        }else if (action.equals(ACTION_START)  ){
            startAction(resultReciever );

        }else if (action.equals(ACTION_STOP)  ){
            stopAction( resultReciever );

        }else if (action.equals(ACTION_CANCEL_NOTIFICATION)  ){
            // Removes the notification and leaves the foreground without touching the server
            // state.
            stopForeground(true);


        }

    }
    private void updateState(int state ){
        // Example: with the server started and activated, updateState(STATE_DEACTIVATED) clears
        // both activated flags but leaves mIsStarted true, since only STATE_STARTED and
        // STATE_STOPPED change the started flags.
        mState = state;
        if ( mState == STATE_ACTIVATED ){
            mIsActivated = true;
            sIsActivated = true;

        }else {
            mIsActivated = false;
            sIsActivated = false;

            // STATE_LOADED and STATE_DEACTIVATED fall through both branches and leave the started
            // flags as they were.
            if ( mState == STATE_STARTED ) {
                mIsStarted = true;
                sIsStarted = true;

            }else if ( mState == STATE_STOPPED ){
                mIsStarted = false;
                sIsStarted = false;
            }
        }
        // Listeners receive the raw state value, not the derived flags.
        notifyServerStateListeners( state );
    }

    /**
     * Synchronized, so a caller waits until a running action method has released the monitor.
     */
    public synchronized boolean isActivated(){
        return mIsActivated;
    }

    public synchronized boolean isStarted(){
        return mIsStarted;
    }

    /**
    *
    * ProcessActionTask class
    */

    private static class ProcessActionTask implements Runnable {
        /**
         * The service is held weakly so a queued task cannot keep it alive; if it has been
         * collected, run does nothing.
         */
        WeakReference outerPtr;
        String action;
        ResultReceiver receiver;

        public ProcessActionTask(MainServer aCallback, String action, ResultReceiver resultReceiver) {
            outerPtr = new WeakReference(aCallback);
            this.action = action;
            this.receiver = resultReceiver;

        }

        /**
         * Runs on the thread started in onStartCommand or by the hotspot listener, so
         * processAction never runs on the main thread.
         */
        public void run() {
            MainServer serviceCallback = (MainServer) outerPtr.get();
            if (null != serviceCallback ) {
                serviceCallback.processAction(action, receiver);
            }

        }
    }

    /**
     *
     * InnerBroadcastReceiver
     */
    private static class InnerBroadcastReceiver  extends BroadcastReceiver{
        /**
         * Weak reference: the receiver does nothing once the service has been collected.
         */
        WeakReference outerPtr;
        public InnerBroadcastReceiver(MainServer callback) {
            outerPtr = new WeakReference(callback);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            MainServer outer = (MainServer) outerPtr.get();
            if (null != outer) {

                String action = intent.getAction();

                // Screen off while activated always deactivates; the sticky flag is recorded first
                // because deactivated() will clear the sticky preference.
                if (action.equals(Intent.ACTION_SCREEN_OFF)){

                    if ( outer.mState == STATE_ACTIVATED ) {

                        if ( G.getServerManager().isStickilyActivated() ){
                            outer.mStickyActivationBeforeScreenOff = true;
                        }

                        outer.deactivateAction(null );
                    }

                }else if ( action.equals(Intent.ACTION_SCREEN_ON) ){
                    // The field is reset before reactivating, so one screen-off leads to at most
                    // one restore.
                    if ( outer.mStickyActivationBeforeScreenOff) {
                        outer.mStickyActivationBeforeScreenOff = false;
                        // Sets the sticky preference again and activates, or only pushes
                        // preferences if already active.
                        outer.startStickyActivationAction(null);

                    }

                } else if ( action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)  ) {
                    // Only the ringing state matters; idle and off-hook change nothing.
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // An incoming call deactivates scrolling, but unlike screen-off nothing
                        // records it to restore afterwards.
                        if ( outer.mState == STATE_ACTIVATED )
                            outer.deactivateAction( null );

                    }
                }

            }
        }
    }


    /**
    *
    * Preferences listener
    */
    private static class InnerPrefsListener extends PrefHelper.PrefsListener
    {
        /**
         * Weak reference: preference changes are ignored once the service has been collected.
         */
        WeakReference outerPtr;
        public InnerPrefsListener(MainServer callback) {
            outerPtr = new WeakReference(callback);
        }

        /**
         * Called by PrefHelper with the changed key and forwarded to the service's onPrefChanged.
         */
        public void onPrefChanged( String key ){

            MainServer serviceCallback = (MainServer) outerPtr.get();
            if (null != serviceCallback ) {
                serviceCallback.onPrefChanged(key);
            }

        }
    }

    private static class ActivationSpotListenerImpl extends ActivationHotspotOverlay.ActivationHotspotListener {

        /**
         * Weak reference: hotspot clicks are ignored once the service has been collected.
         */
        WeakReference outerPtr;
        public ActivationSpotListenerImpl(MainServer callback) {
            outerPtr = new WeakReference(callback);
        }

        @Override
        public void onHotspotClicked() {
            MainServer serviceCallback = (MainServer) outerPtr.get();

            if ( serviceCallback != null ){

                // Activation runs on a new thread so the hotspot callback returns at once instead
                // of waiting for the synchronized activateAction; no receiver is passed, so
                // nothing replies.
                Thread t = new Thread(new ProcessActionTask(serviceCallback, ACTION_ACTIVATE,null));
                t.start();
            }

        }
    }

    /**
    *
    * JniControllerListenerAppJni JniControllerListener callback handler
    */

    private static class JniControllerListenerAppJni extends JniProxy.ControllerListener{

        /**
         * Weak reference: native callbacks are ignored once the service has been collected.
         */
        WeakReference outerPtr;
        public JniControllerListenerAppJni(MainServer callback) {
            outerPtr = new WeakReference(callback);
        }

        /**
         * The native value is compared against STATE_ codes, not ACTION_CODE_ values: 4 runs
         * activated(), 5 runs deactivated(), 3 runs stopped(); any other value is only logged.
         */
        public void onActionChanged( int action ){
            LogHelper.log(TAG, "onActionChanged : " + action);

            MainServer serviceCallback = (MainServer) outerPtr.get();

            if (null != serviceCallback ) {
                if ( action == STATE_ACTIVATED ) {
                    serviceCallback.activated();
                }

                // The activated check is separate; deactivated and stopped are exclusive, so one
                // callback runs at most one handler.
                if ( action == STATE_DEACTIVATED )
                    serviceCallback.deactivated();
                else if ( action == STATE_STOPPED )
                    serviceCallback.stopped();
            }

        }
    }



}
