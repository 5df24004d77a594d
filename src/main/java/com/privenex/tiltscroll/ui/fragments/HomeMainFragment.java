/*
 * Runs the home screen: a start button that drives a chain of six server start-up actions, and
 * four switches for sticky activation, activation by shaking, showing the widget and showing it by
 * shaking. initView gets or builds the ActionsRoller, which is kept in the FragmentManager under a
 * tag so a running chain outlives a recreated fragment. It also registers the server-state and
 * widget listeners and wires the switches. onActivityCreated then locates the start button and
 * either restores a running chain's progress or syncs the button to the server, possibly
 * auto-starting it. The roller reports back through onRollerProgress, which closes the button's
 * progress and hands the outcome to showResult for the message dialog. Every listener is a static
 * nested class holding the fragment through a WeakReference, so each returns without acting once
 * the fragment has been collected.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.crashlytics.android.Crashlytics;
import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.RootHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.tools.rollingActions.AbstractAction;
import com.privenex.taflib.tools.rollingActions.ActionsRoller;
import com.privenex.taflib.tools.rollingActions.ActionsRollerListener;
import com.privenex.taflib.ui.components.resultMessagesDialog.ResultMessagesDialog;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.MainActivity;
import com.privenex.tiltscroll.actions.CheckRootAction;
import com.privenex.tiltscroll.actions.CheckSensorsAction;
import com.privenex.tiltscroll.actions.CheckUinputAction;
import com.privenex.tiltscroll.actions.RootAccessAction;
import com.privenex.tiltscroll.actions.SetupServerAction;
import com.privenex.tiltscroll.actions.StartServerAction;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.ServerManager;
import com.privenex.tiltscroll.ui.components.StartButtonView;
import com.privenex.tiltscroll.ui.components.WidgetOverlay;
import com.privenex.tiltscroll.ui.windows.CheckAppWorkingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeMainFragment extends CustomFragment implements ActionsRollerListener{
    /**
     * Used both as the log tag and as the value returned by getClassTag.
     */
    private static String TAG=HomeMainFragment.class.getSimpleName();
    /**
     * Tags passed to the action constructors in getActionsRoller.
     */
    public static String TAG_ACTION_CHECK_ROOT="actionCheckRoot";
    public static String TAG_ACTION_ROOT_ACCESS="actionRootAcess";
    public static String TAG_ACTION_CHECK_SENSORS="actionCheckSensors";
    public static String TAG_ACTION_SETUP_SERVER="actionCheckSetupServer";
    public static String TAG_ACTION_CHECK_UINPUT="actionCheckUInput";
    public static String TAG_ACTION_CHECK_MTDEV="actionCheckMTDev";
    public static String TAG_ACTION_FIX_PERMISSIONS="actionCheckFixPermissions";
    public static String TAG_ACTION_START_SERVER="actionCheckStartServer";

    /**
     * Set in initView; it may be a roller still running from an earlier instance of this fragment,
     * found by its FragmentManager tag.
     */
    private ActionsRoller mActionsRoller;
    /**
     * These four switches are found in setupActivationPanel and setupWidgetPanel, and onResume
     * re-reads the values of the two widget switches.
     */
    private SwitchCompat mActivateByShakingView;
    private SwitchCompat mShowWidgetByShakingView;
    private SwitchCompat mStartStickyActivationView;
    private SwitchCompat mShowWidgetView;

    /**
     * Found in initView in landscape (inside this fragment's layout) and in onActivityCreated in
     * portrait (in the activity's layout). The listeners and onRollerProgress use it after that.
     */
    private StartButtonView mStartButton;

    /**
     * Application context, taken instead of the activity itself.
     */
    private Context mContext;

    /**
     * These registered instances are kept so onDestroyView can remove exactly the objects that
     * were added.
     */
    private ServerStateListenerImpl mServerStateListener;
    private WidgetListenerImpl mWidgetListener;
    private ActivateByShakingBtnOnCheckedChangeListener mActivateByShakingBtnOnCheckedChangeListener;
    private StartStickyActivationBtnOnCheckedChangeListener mStickyActivationBtnOnCheckedChangeListener;
    private StartButtonOnClickListener mStartButtonOnClickListener;
    private ShowWidgetBtnOnCheckedChangeListener mShowWidgetBtnOnCheckedChangeListener;
    private ShowWidgetByShakingViewOnCheckedChangeListenerr mAutoShowWidgetBtnOnClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity().getApplicationContext();
        init();
    }


    @Override
    public void onResume() {
        // Widget state and the widget-shake preference can change while the screen is paused.
        // Setting the switches fires their listeners, but each one compares against the current
        // state or preference and does nothing when they match.
        mShowWidgetView.setChecked(G.getWidget().isStarted());
        mShowWidgetByShakingView.setChecked(G.getPrefHelper().getEnableWidgetShake());

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        View view =inflater.inflate(R.layout.fragment_home_main,container,false);

        initView(view);

        return view;
    }

    void init(){

    }

    private void initView(View v){
        // In portrait the button lives in the activity's layout and is looked up in
        // onActivityCreated instead.
        if(Gtaf.getDisplayHelper().isLandscape())
            mStartButton = (StartButtonView) v.findViewById(R.id.cvsbStartServer);

        // The roller must exist before the server-state listener is registered, because that
        // listener reads mActionsRoller.isRolling().
        mActionsRoller = getActionsRoller(this);
        mServerStateListener = new ServerStateListenerImpl(this);
        // A listener is registered for each created view, and onDestroyView removes it.
        G.getServerManager().addServerStateListener(mServerStateListener);
        setupWidgetPanel(v);
        setupActivationPanel(v);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    /**
     * The state argument is not used. The sticky switch reads the current sticky flag through
     * postOnUi, and the switch's own listener does nothing when the flag and the switch already
     * agree.
     */
    public void onServerStateChanged(int state){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mStartStickyActivationView.setChecked(G.getServerManager().isStickilyActivated());
            }
        };
        Gtaf.getAppHelper().postOnUi(r);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The listeners initView registered for this view go with it; the next view registers its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        G.getServerManager().removeServerStateListener(mServerStateListener);
        G.getWidget().removeListener(mWidgetListener);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a rotation, mStartButton is reassigned here or in initView, depending on the
        // orientation.
        if(Gtaf.getDisplayHelper().isPortrait())
            mStartButton = (StartButtonView) getActivity().findViewById(R.id.cvsbStartServer);

        mStartButton.enableShadow(true);
        mStartButtonOnClickListener = new StartButtonOnClickListener(this);
        mStartButton.addOnClickListener(mStartButtonOnClickListener);

        mStartButton.setOnIcon(R.drawable.ic_btn_power_on);
        mStartButton.setOffIcon(R.drawable.ic_btn_power_off);

        // A retained roller can still be rolling after the fragment is recreated. The button is
        // then put back into its busy state at the roller's current progress rather than being
        // synced to the server.
        if(mActionsRoller.isRolling()){
            mStartButton.switchBusy();
            mStartButton.setProgress(mActionsRoller.getProgress());
            LogHelper.log(  "recover progress : " +mActionsRoller.getProgress());

        } else {
            boolean isStarted = G.getServerManager().isStarted();
            mStartButton.setState(isStarted);
            // Auto-start calls the click handler directly. Its view argument is never read, so
            // null is accepted, and the handler begins the chain because the button was just set
            // to off.
            if(!isStarted && G.getPrefHelper().getAutostartServerOnAppOpening()){
                mStartButtonOnClickListener.onClick(null);
            }
        }
    }

    @Override
    protected boolean allowTracingCycles() {
        return false;
    }


    @Override
    public String getClassTag() {
        return TAG;
    }




    /**
     * Either starts the action chain or stops the server, depending on whether the button
     * currently shows off.
     */
    private static class StartButtonOnClickListener implements View.OnClickListener{
        WeakReference outerPtr;
        public StartButtonOnClickListener(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }

        @Override
        public void onClick(View v) {
            HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();
            if(fragment == null){
                return;
            }

            // The native log is cleared, so a failed run's report contains only this attempt's
            // output.
            G.getJniProxy().nativeLog ="";
            if(fragment.mStartButton.isOff()){
                fragment.mStartButton.startProgress();
                MainActivity activity = (MainActivity)fragment.getActivity();
                if(activity != null) {
                    // Rolling starts on a later turn of the activity handler's queue, after this
                    // click returns. The fragment is read again from the weak reference there,
                    // since it may be gone by then.
                    activity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();
                            if (fragment != null)
                                fragment.mActionsRoller.startRolling();
                        }
                    });
                }
            } else {
                // The button switches off at once. It does not wait for the asynchronous stop to
                // report back.
                G.getServerManager().stopAsync(null);
                fragment.switchButton(false);
            }
        }
    }

    /**
     * Progress is compared with 1 as completion, so it is a fraction even though the log prints a
     * percent sign.
     */
    @Override
    public void onRollerProgress(float progress, AbstractAction action) {
        LogHelper.log(TAG, "onRollerProgress : "+action.getTag()+" , "+action.getState()+" , "+progress+"% , ");
        if(isReady() && isUiReady())
            mStartButton.updateProgress(progress);
        else
            LogHelper.logw("Ui is not ready");

        // The run ends on the first report that is complete or whose action failed. For example, a
        // failed third action at progress 0.5 finishes the button in its failed state and calls
        // showResult(false). A successful sixth action at progress 1 calls showResult(true).
        if(progress == 1 || !action.getState()) {
            mStartButton.finishProgress(action.getState());
            if(isActivityReady()) {
                showResult(action.getState() && progress == 1);
            }
        }

    }


    void switchButton(boolean state){
        if(state)
            mStartButton.switchOn();
        else
            mStartButton.switchOff();
    }




    /**
     * On success the dialog is shown only the first time, guarded by a stored flag. On failure it
     * is always shown, and the messages are also logged to Crashlytics on rooted devices.
     */
    public void showResult(boolean success){
        int iconId;
        String title;

        ArrayList resultMessages;

        if(success) {
            title = Gtaf.getAppHelper().getResString(R.string.serverStrated);

            // Sticky activation is requested on every successful start when the preference is on,
            // even when the dialog itself is skipped below.
            if (G.getPrefHelper().getEnableStickyActivationOnServerStart()){
                G.getServerManager().startStickyActivationAsync(null);
            }

            if( G.getPrefHelper().getStartServerMessageShown()) {
                return;
            }

            // The flag is set before the dialog is built, so a success dialog that ends up skipped
            // by the UI checks below is not offered again.
            G.getPrefHelper().setStartServerMessageShown(true);
            iconId = R.drawable.ic_btn_power_on;
        }
        else {
            // The log is rebuilt from scratch below with one line per roller message, in the form
            // "message :state".
            G.failedServerStartupLog="";
            title = Gtaf.getAppHelper().getResString(R.string.serverNotstarted);
            iconId = R.drawable.ic_btn_power_off;
        }

        // The roller's result messages form the body of the dialog, and the extra entries below
        // are appended after them.
        resultMessages= mActionsRoller.getResultMessagesList();

        // A default-constructed ResultMessage. The same instance is added before each extra
        // message, so a failed run with N roller messages ends up with N+4 entries.
        ResultMessage tmp = new ResultMessage();

        if(success) {
            ResultMessage m = new ResultMessage(
                    Gtaf.getAppHelper().getResString(R.string.infoMsg_firstGuidelines));
            resultMessages.add(tmp);
            resultMessages.add(m);

        }else {
            for (Object o : resultMessages) {
                ResultMessage m = (ResultMessage) o;
                G.failedServerStartupLog+= m.getMessage()+ " :"+m.getState() +"\n";
            }
            if(RootHelper.isRooted()){
                // only report crashes if device has root
                Crashlytics.log("result messages : "+G.failedServerStartupLog);
                Crashlytics.log("Server log : "+ G.getNativeServerHelper().getServerLog());
                Crashlytics.log("Native log : "+ G.getJniProxy().nativeLog );
                G.notifyCrashlytics(("Server failed to start"));
            }

            ResultMessage m1 = new ResultMessage(
                    Gtaf.getAppHelper().getResString(R.string.infoMsg_superuserPermission));
            ResultMessage m2 = new ResultMessage(
                    Gtaf.getAppHelper().getResString(R.string.helpContentRooting));
            resultMessages.add(tmp);
            resultMessages.add(m1);
            resultMessages.add(tmp);
            resultMessages.add(m2);
        }


        // title and iconId are assigned in branches, so final copies are made for the Runnable to
        // capture.
        final String title_ = title;
        final int iconId_= iconId;

        Gtaf.getAppHelper().postOnUi(new Runnable() {
            public void run() {
                // Skip when the fragment can no longer show the dialog
                if (!isTransactReady())
                    return;

                // The dialog takes an array, so the list is copied into one sized to match.
                ResultMessagesDialog resultMessagesDialog = new ResultMessagesDialog(getActivity(), title_,
                        (ResultMessage[]) resultMessages.toArray(new ResultMessage[resultMessages.size()]));
                resultMessagesDialog.setTheme(R.style.AppTheme_DefaultDialog);
                resultMessagesDialog.setSmallIcon(iconId_);

                // The activity is checked again here because this Runnable runs later than
                // showResult's caller.
                if(isActivityReady()) {
                    resultMessagesDialog.show();
                    // The first failed start also offers to mail its log.
                    if (!success && !G.getPrefHelper().getCheckAppDialogShown()) {
                        G.getPrefHelper().setCheckAppDialogShown(true);
                        new CheckAppWorkingDialog().show(getActivity().getSupportFragmentManager());
                    }
                    // The external-storage alert follows the result dialog for both outcomes.
                    if (Gtaf.getPackageHelper().isAppInstalledOnExternalStorage()) {
                        String msg = Gtaf.getAppHelper().getResString(R.string.alert_sdcardInstall_message);
                        Gtaf.getMsgHelper().alert(getActivity(), msg);
                    }
                }

            }
        });
    }


    /**
     * Reuses a roller only while it is still rolling. A finished one is removed and replaced, so
     * each new start gets fresh actions and result messages.
     */
    public ActionsRoller getActionsRoller(ActionsRollerListener rollerActionListener){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // ActionsRoller is a fragment, which is how it survives activity recreation and can be
        // found again by tag.
        ActionsRoller rollerActionsTask = (ActionsRoller) fragmentManager.findFragmentByTag(ActionsRoller.TAG);

        if ( (rollerActionsTask != null) && !rollerActionsTask.isRolling() ) {
            fragmentManager.beginTransaction().remove(rollerActionsTask).commit();
            rollerActionsTask = null;
        }

        // Actions run in the order added: root check, root access, sensors check, server setup,
        // uinput check, then server start. Each carries a positive message, a negative message and
        // more-info text taken from resources.
        if (rollerActionsTask == null) {
            rollerActionsTask = new ActionsRoller();

            AbstractAction e;

            e = new CheckRootAction(TAG_ACTION_CHECK_ROOT);
                            e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.ServerCheckRootPositiveMessage));
                            e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.serverCheckRootNegativeMessage));
                            e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.serverCheckRootMoreInfo));
                            rollerActionsTask.addAction(e);

                            e = new RootAccessAction(TAG_ACTION_ROOT_ACCESS);
                            e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.server_rootAccess_positiveMessage));
                            e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.server_rootAccess_negativeMessage));
                            e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.server_rootAccess_moreInfo));
                            rollerActionsTask.addAction(e);

                            e = new CheckSensorsAction(TAG_ACTION_CHECK_SENSORS);
                            e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.serverCheckSensorsPositiveMessage));
                            e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.serverCheckSensorsNegativeMessage));
                            e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.serverCheckSensorsMoreInfo));
                            rollerActionsTask.addAction(e);

                            e = new SetupServerAction(TAG_ACTION_SETUP_SERVER);

                            e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.serverSetupPositiveMessage));
                            e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.serverSetupNegativeMessage));
                            e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.serverSetupMoreInfo));
                            rollerActionsTask.addAction(e);

                        e = new CheckUinputAction(TAG_ACTION_CHECK_UINPUT);
                        e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.serverCheckVirtualDriverPositiveMessage));
                        e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.serverCheckVirtualDriverNegativeMessage));
                        e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.serverCheckVirtualDriverMoreInfo));
                        rollerActionsTask.addAction(e);

                            e = new StartServerAction(TAG_ACTION_START_SERVER);
                            e.setPositiveMessage(Gtaf.getAppHelper().getResString(R.string.serverStartServerPositiveMessage));
                            e.setNegativeMessage(Gtaf.getAppHelper().getResString(R.string.serverStartServerNegativeMessage));
                            e.setMoreInfo(Gtaf.getAppHelper().getResString(R.string.serverStartServerMoreInfo));

                            rollerActionsTask.addAction(e);
            // When transactions cannot be committed now, the new roller is used without being
            // added, so a later call will not find it by tag.
            if(isTransactReady())
                fragmentManager.beginTransaction().add(rollerActionsTask, ActionsRoller.TAG).commit();
        }

        // This is done on both the reuse path and the new path, so a recreated fragment receives
        // progress from a roller an earlier instance started.
        rollerActionsTask.addListener(this);
        return rollerActionsTask;

    }


    /**
     * Listeners are attached before the initial values are set. Setting a value fires the
     * listener, which sees it matches the current state and does nothing.
     */
    private void setupActivationPanel(View view){
        mStartStickyActivationView = (SwitchCompat) view.findViewById(R.id.scStartStickyActivation);
        mActivateByShakingView = (SwitchCompat) view.findViewById(R.id.scActivateByShaking);

        mStickyActivationBtnOnCheckedChangeListener = new StartStickyActivationBtnOnCheckedChangeListener(this);
        mStartStickyActivationView.setOnCheckedChangeListener(mStickyActivationBtnOnCheckedChangeListener);


        mActivateByShakingBtnOnCheckedChangeListener
                = new ActivateByShakingBtnOnCheckedChangeListener(this);
        mActivateByShakingView.setOnCheckedChangeListener(
                mActivateByShakingBtnOnCheckedChangeListener);


        boolean  isStickyActivated= G.getServerManager().isStickilyActivated();
        Gtaf.getViewHelper().setCheckedOnUI(mStartStickyActivationView, isStickyActivated);

        mActivateByShakingView.setChecked(G.getPrefHelper().getEnableActivationShake());

    }


    /**
     * Acts only when the switch disagrees with the server's sticky flag.
     */
    private static class StartStickyActivationBtnOnCheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener {
        WeakReference outerPtr;
        public StartStickyActivationBtnOnCheckedChangeListener(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            final HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();

            if(fragment == null){
                return;
            }

            LogHelper.log(TAG, "sticky onCheckedChanged : " + checked);
            LogHelper.log(TAG, "isStickilyActivated : " + G.getServerManager().isStickilyActivated());
            if (checked != G.getServerManager().isStickilyActivated()) {
                if(checked == false){
                    // Unchecking clears the sticky preference and deactivates the server, while
                    // checking below starts sticky activation without writing the preference.
                    G.getPrefHelper().setEnableStickyActivation(false);
                    G.getServerManager().deactivateAsync(null);
                }else{  //start
                    LogHelper.log(TAG,  " isStarted : " + G.getServerManager().isStarted());
                    if (G.getServerManager().isStarted()) {
                        G.getServerManager().startStickyActivationAsync(null);
                    } else {
                        // The server is not started, so the sticky flag is false. Reverting the
                        // switch to false therefore refires this listener with a matching value
                        // and changes nothing.
                        Gtaf.getViewHelper().setCheckedOnUI(fragment.mStartStickyActivationView, false);
                        Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.errorMsg_serverIsNotStarted));
                    }
                }

            }

        }
    }



    /**
     * Keeps activation-by-shaking and widget-by-shaking from both being on: turning this one on
     * clears the other.
     */
    private static class ActivateByShakingBtnOnCheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener {
        WeakReference outerPtr;
        public ActivateByShakingBtnOnCheckedChangeListener(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();

            if(fragment == null ){
                return;
            }

            boolean savedActivation = G.getPrefHelper().getEnableActivationShake();

            if( checked != savedActivation ) {
                // The preferences are written before the other switch is unchecked. Its listener
                // then finds the preference already false and returns without acting.
                G.getPrefHelper().setEnableActivationShake(checked);
                if(checked) {
                    if(G.getPrefHelper().getEnableWidgetShake()){
                        G.getPrefHelper().setEnableWidgetShake(false);
                        fragment.mShowWidgetByShakingView.setChecked(false);
                    }
                }
                // Called once after all preference changes, so the shake state is updated with the
                // final combination.
                G.getJniProxy().updateShakeState();
            }

        }
    }


    /**
     * No initial checked values are set here; onResume supplies them.
     */
    private void setupWidgetPanel(View view){
        mShowWidgetView = (SwitchCompat) view.findViewById(R.id.scShowWidget);
        mShowWidgetByShakingView = (SwitchCompat) view.findViewById(R.id.scShowWidgetByShaking);

        mShowWidgetBtnOnCheckedChangeListener
                = new ShowWidgetBtnOnCheckedChangeListener(this);
        mShowWidgetView.setOnCheckedChangeListener(mShowWidgetBtnOnCheckedChangeListener);


        mAutoShowWidgetBtnOnClickListener
                = new ShowWidgetByShakingViewOnCheckedChangeListenerr(this);
        mShowWidgetByShakingView.setOnCheckedChangeListener(
                mAutoShowWidgetBtnOnClickListener);

        mWidgetListener = new WidgetListenerImpl(this);
        // Keeps the show-widget switch in step with the widget opening and closing. onDestroyView
        // removes this listener.
        G.getWidget().addListener(mWidgetListener);
    }




    private static class ShowWidgetBtnOnCheckedChangeListener
            implements CompoundButton.OnCheckedChangeListener {
        WeakReference outerPtr;
        // ServerManager holds the callback only weakly; this keeps it until the answer comes.
        CallbackListener mIsStartedCallback;
        public ShowWidgetBtnOnCheckedChangeListener(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, final boolean newState) {
            HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();
            if(fragment == null ){
                return;
            }

            // A switch set to match the widget, as when it opens or closes outside this screen,
            // changes nothing. Turning off ends the widget right away. Turning on first asks the
            // server asynchronously. The widget starts only if the server is running. Otherwise
            // the switch is reverted with a toast, and only while the fragment is still added.
            if (newState == G.getWidget().isStarted()) {
                return;
            } else if (!newState) {
                G.getWidget().end();
            } else {
                // Each turn-on replaces the held callback, so only the latest request is kept.
                G.getServerManager().isStartedAsync(mIsStartedCallback = new CallbackListener() {
                    @Override
                    public void onFinish(boolean success, Object object) {
                        // The answer comes later, so the fragment is read again from the weak
                        // reference.
                        HomeMainFragment fragment_ = (HomeMainFragment) outerPtr.get();
                        if (fragment_ == null) {
                            return;
                        }

                        if (success) {
                            G.getWidget().setSided(false);
                            G.getWidget().start();
                        } else {
                            if (fragment_.isAdded()) {
                                Gtaf.getViewHelper().setCheckedOnUI(fragment_.mShowWidgetView, false);
                                Gtaf.getMsgHelper().toastSlow(Gtaf.getAppHelper().getResString(R.string.errorMsg_serverIsNotStarted));
                            }
                        }
                    }
                });
            }


        }
    }



    /**
     * Mirrors ActivateByShakingBtnOnCheckedChangeListener with the two preferences swapped.
     * Turning this one on clears activation by shaking and its switch, again writing the
     * preference first.
     */
    private static class ShowWidgetByShakingViewOnCheckedChangeListenerr
            implements CompoundButton.OnCheckedChangeListener {
        WeakReference outerPtr;

        public ShowWidgetByShakingViewOnCheckedChangeListenerr(HomeMainFragment parent) {
            outerPtr = new WeakReference(parent);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            HomeMainFragment fragment = (HomeMainFragment) outerPtr.get();
            if(fragment == null ){
                return;
            }
            boolean preferenceValue = G.getPrefHelper().getEnableWidgetShake();

            if (checked != preferenceValue) {
                G.getPrefHelper().setEnableWidgetShake(checked);

                if (checked){
                    if(G.getPrefHelper().getEnableActivationShake() ){
                        G.getPrefHelper().setEnableActivationShake(false);
                        fragment.mActivateByShakingView.setChecked(false);
                    }
                }
                G.getJniProxy().updateShakeState();
            }
        }
    }



    /**
     * Passes widget open and close events to the show-widget switch.
     */
    private static class WidgetListenerImpl extends WidgetOverlay.WidgetListener{
        WeakReference outerPtr;
        public WidgetListenerImpl(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }
        @Override
        public void onOpen() {
            HomeMainFragment fragment =  (HomeMainFragment) outerPtr.get();
            if(fragment == null){
                return;
            }
            fragment.mShowWidgetView.setChecked(true);
        }

        @Override
        public void onClose() {
            HomeMainFragment fragment =  (HomeMainFragment) outerPtr.get();
            if(fragment == null){
                return;
            }
            fragment.mShowWidgetView.setChecked(false);
        }
    }



    /**
     * Syncs the start button and the sticky switch with the server after each state change.
     */
    private static class ServerStateListenerImpl extends ServerManager.ServerStateListener{
        WeakReference outerPtr;
        public ServerStateListenerImpl(HomeMainFragment parent){
            outerPtr = new WeakReference(parent);
        }
        @Override
        public void onStateChanged(int newState) {
            HomeMainFragment fragment =  (HomeMainFragment) outerPtr.get();
            if(fragment == null ){
                return;
            }

            boolean isStarted =  G.getServerManager().isStarted();
            // While a chain is rolling, the button shows progress, and setting its state here
            // would overwrite that progress display.
            if(!fragment.mActionsRoller.isRolling()) {
                fragment.mStartButton.setState(isStarted);
            }

            // The sticky switch is refreshed on every change, whether or not a chain is rolling.
            fragment.onServerStateChanged(newState);
        }
    }


}
