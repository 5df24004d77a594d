/*
 * Sends action intents to the MainServer service and turns its replies into caller callbacks. Each
 * async request builds a ServerAsyncTask and runs it on a new thread. The task registers a
 * one-shot response listener keyed by the expected response code, sends the query intent carrying
 * the shared ServerResultReceiver, and blocks until a reply or a timeout delivers a result.
 * Replies enter through onReceiveResult: state-change codes update mServerState and go to state
 * listeners, and every other code is matched against the response-listener map. startAsync chains
 * two requests, sending the start action only if the state-listener request succeeds.
 */
package com.privenex.tiltscroll.logic.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.privenex.taflib.helpers.AsyncHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.helpers.G;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServerManager  implements ServerResultReceiver.Receiver{
    private static String TAG = ServerManager.class.getSimpleName();


    /**
     * The looper thread's Handler is given to ServerResultReceiver, so ResultReceiver callbacks
     * are posted to this background thread rather than the main thread.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    private Context mContext = null;
    /**
     * Last state reported with ACTION_CODE_STATE_CHANGED; it stays unloaded until the first such
     * report arrives.
     */
    private int mServerState = MainServer.STATE_UNLOADED;
    private ServerResultReceiver mServerReceiver;

    private WeakArrayList mServerStateListeners;
    /**
     * Maps each response listener to a pair of (expected response code, one-shot flag); a code of
     * -1 matches every reply. Every access synchronizes on the map itself, because replies and
     * tasks reach it from different threads.
     */
    private  HashMap mServerResponseListeners;

    private static class Loader {
        private static final ServerManager INSTANCE = new ServerManager();
    }

    /**
     * Holder idiom: the JVM initializes the nested Loader class, and so builds the singleton, on
     * the first call only.
     */
    public static ServerManager getInstance() {

        return Loader.INSTANCE;
    }
    private ServerManager() {
        try {
            // The context comes from G, which ServerStarterReceiver initializes with G.init before
            // it starts the service.
            mContext = G.getContext();

            mThread = new HandlerThread("");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());

            // This receiver travels inside every query intent, and registering this manager makes
            // onReceiveResult below the sink for all service replies.
            mServerReceiver = new ServerResultReceiver(mHandler);
            mServerReceiver.addReceiver(this);

            mServerStateListeners = new WeakArrayList<ServerStateListener>();
            mServerResponseListeners =  new HashMap<ServerResponseListener, Pair<Integer, Boolean>>();

            // If the service is already up, the add-state-listener query is sent now; otherwise
            // startAsync sends it as its first step.
            if (isServiceRunning()){
                sendServerStateListener();
            }





        }catch (Exception e){
            // Setup failures are only logged, and any field assigned after the failing step stays
            // null.
            LogHelper.logx(e);
        }
    }

    public boolean isServiceRunning(){
        // Reads a static flag on MainServer directly, without sending any query.
        return MainServer.isServiceRunning;
    }
    public boolean isStarted(){
        return MainServer.isStartedAction();
    }
    public boolean isActivated(){
        return MainServer.isActivatedAction();
    }
    public boolean isStickilyActivated(){
        // True only when the service is activated and the sticky-activation preference is also on.
        return isActivated() && G.getPrefHelper().getEnableStickyActivation();
    }

    public void unload(){
        // Stops the service outright instead of sending ACTION_STOP as stopAsync does.
        Intent intent =new Intent(mContext, MainServer.class);
        mContext.stopService(intent);
    }




    /**
     * Two-stage start: StartAsyncTask receives the result of the state-listener request. It is
     * held strongly because nothing else references it, so a weak reference alone could let it be
     * collected while the task waits.
     */
    public void startAsync(CallbackListener callback){

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("startAsync");
        {
            task.setStrongCallback(new StartAsyncTask(this,callback));
            task.setQuery(MainServer.ACTION_ADD_STATE_LISTENER, MainServer.ACTION_CODE_ADD_STATE_LISTENER);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOWEST);
        }

        // Each request gets its own thread, because timeoutRun blocks in waitForResult until a
        // result is sent.
        new Thread(task).start();
    }



    public void stopAsync( CallbackListener callback){
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("stopAsync");
        {
            task.setCallback(callback);
            task.setQuery(MainServer.ACTION_STOP, MainServer.ACTION_CODE_STOP);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        }

        new Thread(task).start();
    }

    public void isActivatedAsync( CallbackListener callback) {
        LogHelper.log("isActivatedAsync");

        // When the service isn't running, this answers false at once on the caller's thread and
        // sends no query.
        if (!isServiceRunning()) {
            callback.onFinish(false, null);
        } else {
            ServerAsyncTask task = new ServerAsyncTask(this);
            task.setTag("isActivatedAsync");
            {
                task.setCallback(callback);
                task.setQuery(MainServer.ACTION_IS_ACTIVATED, MainServer.ACTION_CODE_IS_ACTIVATED);
                task.setResponseListener(new DefaultResponseListener());
                task.setTimeout(AsyncHelper.TIMEOUT_NORMAL);
            }

            new Thread(task).start();
        }
    }

    public void isStartedAsync( CallbackListener callback)
    {
        // Same short-circuit as isActivatedAsync: no running service means an immediate false.
        if (!isServiceRunning()) {
            callback.onFinish(false,null);
        }else {

            ServerAsyncTask task = new ServerAsyncTask(this);
            task.setTag("isStartedAsync");
            {
                task.setCallback(callback);
                task.setQuery(MainServer.ACTION_IS_STARTED, MainServer.ACTION_CODE_IS_STARTED);
                task.setResponseListener(new DefaultResponseListener());
                task.setTimeout(AsyncHelper.TIMEOUT_NORMAL);
            }
            new Thread(task).start();
        }
    }

    public void activateAsync( CallbackListener callback)
    {

        // Activate, force-activate, sticky-activation and deactivate requests differ only in tag,
        // action and response code, and all use TIMEOUT_SLOW.
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("activateAsync");
        {
            task.setCallback(callback);
            task.setQuery(MainServer.ACTION_ACTIVATE, MainServer.ACTION_CODE_ACTIVATE);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        }

        new Thread(task).start();
    }

    public void forceActivateAsync( CallbackListener callback)
    {

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("forceActivateAsync");
        {
            task.setCallback(callback);
            task.setQuery(MainServer.ACTION_FORCE_ACTIVATE, MainServer.ACTION_CODE_FORCE_ACTIVATE);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        }

        new Thread(task).start();
    }

    public void startStickyActivationAsync( CallbackListener callback)
    {

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("startStickyactivationAsync");
        {
            task.setCallback(callback);
            task.setQuery(MainServer.ACTION_START_STICKY_ACTIVATION, MainServer.ACTION_CODE_START_STICKY_ACTIVATION);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        }

        new Thread(task).start();
    }

    public void deactivateAsync( CallbackListener callback)
    {

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("deactivateAsync");
        {
            task.setCallback(callback);
            task.setQuery(MainServer.ACTION_DEACTIVATE, MainServer.ACTION_CODE_DEACTIVATE);
            task.setResponseListener(new DefaultResponseListener());
            task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        }

        new Thread(task).start();
    }

    /**
     * Second stage of startAsync. On success it sends ACTION_START with TIMEOUT_VERY_SLOW, and on
     * failure it reports false to the caller without sending a start. If the manager has been
     * collected, nothing is reported at all.
     */
    static class StartAsyncTask  extends CallbackListener{

        String TAG = "StartAsyncTask";
        WeakReference outerPtr;
        WeakReference mCallback;


        public StartAsyncTask(ServerManager server, CallbackListener callback) {
            outerPtr = new WeakReference(server);
            mCallback = new WeakReference(callback);
        }

        @Override
        public void onFinish(boolean success, Object obj) {
            ServerManager server = (ServerManager) outerPtr.get();
            if (server != null) {

                if (success) {
                    ServerAsyncTask task = new ServerAsyncTask(server);
                    task.setTag("startAsync");

                    // From here on the caller's callback is held only weakly, as it is in every
                    // other request.
                    task.setCallback((CallbackListener) mCallback.get());
                    task.setQuery(MainServer.ACTION_START, MainServer.ACTION_CODE_START);
                    task.setResponseListener(new DefaultResponseListener());
                    task.setTimeout(AsyncHelper.TIMEOUT_VERY_SLOW);

                    new Thread(task).start();

                } else {
                    CallbackListener callback = (CallbackListener)mCallback.get();
                    if (callback != null)
                        callback.onFinish(false, null);
                }
            }
        }
    }



    /**
     * The optional trailing flag marks the entry one-shot and defaults to false when omitted. put
     * replaces any existing entry for the same listener, so each listener tracks one response code
     * at a time.
     */
    private void addServerResponseListener (int requestName, ServerResponseListener listener, boolean... args) {
        boolean isOneshot = false;
        if (args.length >= 1){
            isOneshot = args[0];
        }
        synchronized (mServerResponseListeners) {
            mServerResponseListeners.put(listener, new Pair<Integer, Boolean>(requestName,isOneshot));
         }
    }
    /**
     * Calls every listener whose code equals resCode or is -1, and removes matching one-shot
     * entries through the iterator so removal during iteration is allowed. Example: a reply with
     * ACTION_CODE_STOP reaches and removes the stop task's listener, while an entry waiting for
     * ACTION_CODE_START stays.
     */
    private void notifyServerResponseListeners ( int resCode, Bundle data) {

        synchronized (mServerResponseListeners) {

            Iterator<Map.Entry<ServerResponseListener,Pair<Integer,Boolean>>> iter = mServerResponseListeners.entrySet().iterator();
            // The result flag is read once and passed to each matching listener.
            boolean result = data.getBoolean(MainServer.DATA_RESULT);

            while (iter.hasNext()) {

                Map.Entry<ServerResponseListener, Pair<Integer, Boolean>> entry = iter.next();
                boolean isOneshot = entry.getValue().second;
                int reqCode = entry.getValue().first;
                ServerResponseListener listener = entry.getKey();

                if (reqCode == -1 || reqCode ==resCode) {
                    listener.onReceiveResponse(resCode, result, data);
                    if (isOneshot == true) {
                        iter.remove();
                    }

                }
            }
             // DATA_RESULT is removed from the bundle only after every matching listener has seen
             // it.
             data.remove(MainServer.DATA_RESULT);

        }
    }

    private static class ServerResponseListener{
        public void onReceiveResponse(int requestCode, boolean result, Bundle data) {

        }
    }


    /**
     * Holds its task through a weak reference, so a map entry does not keep the task reachable
     * through this listener.
     */
    private static class InnerServerResponseListener extends ServerResponseListener{
        protected WeakReference mTaskPtr ;
        public void setServerAsyncTask(ServerAsyncTask task){
            mTaskPtr = new WeakReference(task);
        }
    }

    /**
     * Forwards the reply's result to its task, which wakes the waiting thread and calls the
     * caller's callback.
     */
    private static class DefaultResponseListener extends InnerServerResponseListener{

        @Override
        public void onReceiveResponse(int requestCode, boolean result, Bundle data) {
            LogHelper.log(TAG, "onReceiveResponse ");
            ServerAsyncTask task = (ServerAsyncTask) mTaskPtr.get();
            if (task != null) {
                LogHelper.log(TAG, "tag :  " + task.mTag);
                task.sendResult(result);
            }
        }
    }

    /**
     * Performs one request/response exchange. setQuery, setCallback or setStrongCallback, and
     * setResponseListener must all run before the thread starts, because timeoutRun and sendResult
     * read their fields.
     */
    private static class ServerAsyncTask extends AsyncHelper.TimeoutRunnable {
        String TAG = "ServerAsyncTask";
        private WeakReference mOuterPtr;
        private String mTag = TAG;
        private String mQueryId;
        private int mResponseId;
        private InnerServerResponseListener mResponseListener;
        /**
         * Monitor that pairs waitForResult with sendResult; mIsResultSent covers a result sent
         * before the wait begins.
         */
        private Object mResponseCondVar = new Object();
        /**
         * mCallback exists only to pin a strong reference for setStrongCallback, because
         * sendResult always reads through mCallbackPtr.
         */
        private CallbackListener mCallback;
        private WeakReference mCallbackPtr;
        private volatile boolean mIsResultSent = false;


        public ServerAsyncTask(ServerManager server){
            mOuterPtr = new WeakReference(server);
        }
        public void setTag(String tag){
            // Example: setTag("stopAsync") yields "ServerAsyncTask::stopAsync".
            mTag = TAG + "::" + tag;
        }
        public void setQuery(String queryId, int responseId){
            mQueryId = queryId;
            mResponseId = responseId;
        }

        public void setCallback(CallbackListener callback){
            mCallbackPtr = new WeakReference(callback);
        }

        public void setStrongCallback(CallbackListener callback){
            mCallback = callback;
            mCallbackPtr = new WeakReference(mCallback);
        }

        public void setResponseListener(InnerServerResponseListener listener){
            mResponseListener = listener;
            // Links the listener back to this task so that a reply can reach sendResult.
            mResponseListener.setServerAsyncTask(ServerAsyncTask.this);

        }

        @Override
        public void timeoutRun() {
            LogHelper.log(mTag, "timeoutRun : start");
            ServerManager server = (ServerManager)mOuterPtr.get();
            if(server !=null){
                Intent intent = server.createServerQuery(mQueryId);
                // The listener is registered before the intent is sent, so a fast reply still
                // finds an entry to match.
                server.addServerResponseListener(mResponseId, mResponseListener, true );
                server.sendServerQuery(intent);
                // Blocks this thread until sendResult runs, whether from a reply or from
                // onTimeouted.
                waitForResult();
                LogHelper.log(mTag, "timeoutRun : end");
            }
        }

        /**
         * The one-shot listener leaves the map first, so a late reply finds nothing to answer.
         */
        @Override
        protected void onTimeouted() {
            LogHelper.log(mTag , "onTimeouted : ");
            ServerManager server = (ServerManager)mOuterPtr.get();
            if (server != null) {
                synchronized (server.mServerResponseListeners) {
                    server.mServerResponseListeners.remove(mResponseListener);
                }
            }
            // A timeout is reported as false, which also releases the thread blocked in
            // waitForResult.
            sendResult(false);
        }

        /**
         * The flag is set under the monitor before notify, so a waiter that has not yet entered
         * wait sees it and skips waiting.
         */
        private void sendResult(boolean result){
            LogHelper.log(mTag, "sendResult : "+result);
            synchronized (mResponseCondVar){
                mIsResultSent = true;
                mResponseCondVar.notify();
            }

            // If the callback has been collected in the meantime, no callback is made.
            CallbackListener callback = (CallbackListener)mCallbackPtr.get();
            if (callback != null) {
                callback.onFinish(result,null);
            }
            mResponseListener = null;
            terminate();
        }
        /**
         * Any exception thrown by wait, interruption included, is swallowed and the method simply
         * returns.
         */
        private void waitForResult() {

            synchronized (mResponseCondVar) {
                try {
                    if (!mIsResultSent) {
                        mResponseCondVar.wait();
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /*
     ************************** SERVER BASE ***************************************
     */

    public static class ServerStateListener {
        /**
         * Default does nothing; subclasses override it to receive each new state.
         */
        public void onStateChanged(int newState){

        }
    }
    public void addServerStateListener(ServerStateListener listener){
        mServerStateListeners.addUnique(listener);
    }

    public void removeServerStateListener(ServerStateListener listener){
        mServerStateListeners.remove(listener);
    }


    /**
     * Every query carries mServerReceiver under DATA_RECEIVER, so the service can reply to this
     * manager.
     */
    public Intent createServerQuery(String action){
        Intent intent = new Intent(mContext, MainServer.class);
        intent.putExtra(MainServer.DATA_RECEIVER, mServerReceiver);
        intent.setAction(action);
        return intent;
    }
    public void sendServerQuery(Intent intent){
        // startService delivers the intent, first creating the service if it isn't running.
        mContext.startService(intent);
    }

    public void sendServerStateListener(){
        sendServerQuery(  createServerQuery( MainServer.ACTION_ADD_STATE_LISTENER));
    }

    private void notifyServerStateListeners (){
        // Each listener is passed the current value of mServerState at the time of the call.
        for (ServerStateListener listener:(Iterable<ServerStateListener>)mServerStateListeners){
            listener.onStateChanged(mServerState);
        }
    }


    /**
     * Runs on a thread started by ServerResultReceiver for each reply. Only
     * ACTION_CODE_STATE_CHANGED updates the cached state, and any other code goes to the response
     * listeners.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        LogHelper.log(TAG , "onReceiveResult : "+resultCode);
        if (resultCode ==  MainServer.ACTION_CODE_STATE_CHANGED ){
            mServerState = resultData.getInt(MainServer.DATA_STATE);
            notifyServerStateListeners();
        }else {
            notifyServerResponseListeners(resultCode, resultData);
        }

    }

}
