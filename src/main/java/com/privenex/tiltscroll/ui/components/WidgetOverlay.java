/*
 * A single floating overlay window, attached through WindowManager, that shows a drag handle, a
 * row of round action buttons and an opener tab, and uses them to control the scroll server and
 * the current target app's settings. start/end, tmpHide/unhide, open/close and pin/unpin post
 * their work to the UI thread. There the *Task methods guard mIsStarted and mIsTmpHiding with
 * mStartMutex, and show/hide guard the window itself with mVisibilityMutex. Once the window is
 * attached, a one-shot layout callback runs onViewLoaded, which restores the saved position and
 * registers the preference listener. Button clicks go first to switchPanel, which swaps in a new
 * panel for navigation ids; any other id is handled as a command. Dragging feeds moveWidget, which
 * clamps the window to the screen and pins, unpins or mirrors the widget at the screen edges.
 */
package com.privenex.tiltscroll.ui.components;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.MainActivity;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.logic.server.ServerManager;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.pro.ProHelper;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.targetApps.TargetAppsManager;
import com.privenex.tiltscroll.ui.windows.AreaPointerOverlay;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WidgetOverlay extends LinearLayout {
    private static String TAG  = WidgetOverlay.class.getSimpleName();
    /**
     * The action ids serve two roles: they are keys of the per-panel button maps, and they are
     * panel ids kept in mCurrentPanelId. switchPanel turns the navigation ids (settings, speed,
     * orientation and the back ids) into panels, and onActionButtonClick runs ids 0, 1, 2 and 5 as
     * commands.
     */
    static final int ACTION_ID_CLOSE_WIDGET = 0;
    static final int ACTION_ID_POWER_BUTTON = 1;
    static final int ACTION_ID_TOGGLE_ACTIVATION = 2;
    static final int ACTION_ID_SETTINGS = 3;
    static final int ACTION_ID_SPEED = 4;
    static final int ACTION_ID_ZONE = 5;
    static final int ACTION_ID_ORIENTATION = 6;
    static final int ACTION_ID_SETTINGS_BACK = 7;
    static final int ACTION_ID_ORIENTATION_VERTICAL = 8;
    static final int ACTION_ID_ORIENTATION_HORIZONTAL = 9;
    static final int ACTION_ID_ORIENTATION_BOTH = 10;
    static final int ACTION_ID_SPEED_VERTICAL = 11;
    static final int ACTION_ID_SPEED_HORIZONTAL = 12;
    static final int ACTION_ID_SPEED_BACK = 13;
    static final int ACTION_ID_ORIENTATION_BACK = 14;
    static final int ACTION_ID_ZONE_BACK = 15;
    static final int ACTION_ID_SPEED_VERTICAL_BACK = 16;
    static final int ACTION_ID_SPEED_HORIZONTAL_BACK = 17;
    static final int ACTION_ID_SPEED_HV = 24;
    static final int ACTION_ID_SPEED_HV_BACK = 30;
    /**
     * ACTION_ID_HOME names the home panel rather than any button. closeWidgetTask resets
     * mCurrentPanelId to it, so each open starts on the home panel.
     */
    static final int ACTION_ID_HOME = 36;
    static final int ACTION_ID_SPEED_UP_BACK = 32;
    static final int ACTION_ID_SPEED_DOWN_BACK = 33;
    static final int ACTION_ID_SPEED_RIGHT_BACK = 34;
    static final int ACTION_ID_SPEED_LEFT_BACK = 35;

    /**
     * mWidgetState values. In the closed state mPanelContainer is emptied and only the handle, bar
     * and opener remain. In the open state a panel built by switchPanel sits in the container.
     */
    static int STATE_CLOSED = 0;
    static int STATE_OPEN = 1;



    private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    /**
     * Lock order used by the code: the *Task methods hold mStartMutex and then take
     * mVisibilityMutex through show() and hide(). mVisibilityMutex also wraps every
     * updateViewLayout call so that the window is only updated while it is attached.
     */
    private  Object mVisibilityMutex;
    private Object mStartMutex;
    private volatile boolean mIsVisible = false;
    private volatile boolean mIsStarted = false;
    /**
     * Set by whichever create*Panel method ran last. refreshWidget and openWidgetTask rebuild the
     * panel from this id, and onServerStateChanged checks it to decide whether a rebuild is
     * needed.
     */
    private  int mCurrentPanelId;
    private LinearLayout mPanelContainer;
    private LinearLayout.LayoutParams mPanelLayoutParams;
    private int mWidgetState = STATE_CLOSED;
    private ImageView mWidgetHandler;
    /**
     * Used by moveWidget when unpinning at the right edge, so that the opener and the handle both
     * land inside the screen.
     */
    private int mWidgetHandlerWidth;
    private int mWidgetOpenerWidth;
    private  ImageView mWidgetOpener;

    /**
     * Action buttons are square, at two thirds of the widget height: a 60 px widget gives 40 px
     * buttons.
     */
    protected int mActionButtonHeight;
    protected  int mActionButtonWidth;
    private int mWidgetHeight;

    private int mPinDirection;

    // 1: handler on the left and opener on the right, 0: the other way round
    private  int mWidgetOrientation;


    /**
     * Set on ACTION_DOWN by DragOnTouchListener and cleared on ACTION_UP. MOVE events that arrive
     * without a preceding down are ignored.
     */
    private  volatile  boolean mIsMoving = false;

    /**
     * Offset from the finger to the window's top-left corner, taken when a drag starts. moveWidget
     * subtracts it so the window keeps the same grip point under the finger. setPosition zeroes it
     * so that absolute coordinates pass through unchanged.
     */
    private int mStartMovingX;
    private int mStartMovingY;

    /**
     * Refreshed in onViewLoaded and onConfigurationChanged. moveWidget and openWidgetTask clamp
     * the window against these values.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;

    /**
     * updateWidgetOrientation swaps these ids so that orientation 0 uses the opposite icon from
     * orientation 1 for each opener state.
     */
    private int mOpenerOpenIconResId;
    private int mOpenerClosePressedIconResId;
    private int mOpenerOpenPressedIconResId;
    private int mOpenerCloseIconResId;

    protected  Context mContext;

    /**
     * Each listener wrapper holds the widget only through a WeakReference and forwards its
     * callbacks only while that reference is set.
     */
    protected InnerPrefsListener mPrefsListener;
    private ServerStateListenerImpl mServerStateListener;

    private AreaPointerListenerImpl mAreaPointerListener;

    /**
     * Told onOpen when startTask attaches the widget and onClose when endTask removes it.
     */
    WeakArrayList mWidgetListeners;

    /**
     * True only between pinWidgetTask and unpinWidgetTask. While it is true, OpenerOnTouchListener
     * forwards touches to the drag listener, because the handle is hidden during that time.
     */
    private boolean mEnableDragByOpener = false;

    private DragOnTouchListener mDragOnTouchListener;

    /**
     * While pinned, closeWidgetTask reapplies the preference transparency, and a change to the
     * transparency preference re-pins the widget so the new value takes effect.
     */
    private  boolean mIsPinned;

    private volatile boolean mIsTmpHiding = false;

    /**
     * Cached from the isActivatedAsync answer each time the home panel is built. The activation
     * toggle reads it to choose between activating and deactivating.
     */
    private boolean mIsServerActivated = false;

    /**
     * Thin divider between the panel and the opener, hidden while the widget is pinned.
     */
    View mBar;

    /**
     * Read only in onViewLoaded, so setSided affects the next show of the window, not a window
     * already laid out.
     */
    private boolean mMakePinned;

    /**
     * Reset on each drag ACTION_DOWN and set by the first accepted MOVE. The opener click handler
     * reads it to tell a drag from a tap while pinned.
     */
    private boolean mMoved = false;

    // ServerManager holds the isActivatedAsync callback only weakly; this keeps it until the answer.
    private CallbackListener mIsActivatedCallback;

    /**
     * Only a change of the current target app matters here. It rebuilds the open panel so that
     * speed and orientation values reflect the new app.
     */
    TargetAppsManager.TargetAppsListener mTargetAppListener = new TargetAppsManager.TargetAppsListener() {
        @Override
        public void onTargetAppChanged(TargetApp app) {
            onRunningAppChanged();
        }

        @Override
        public void onTargetAppUpdated() {
        }
    };

    /**
     * Lazy-holder singleton: the Loader class, and with it the single instance, is initialised on
     * the first call, using Gtaf.getContext().
     */
    public static WidgetOverlay getInstance() {
        return WidgetOverlay.Loader.INSTANCE;
    }


    /**
     * The window parameters are prepared first, then init() measures dimensions and builds the
     * child views.
     */
    public  WidgetOverlay(Context context){
        super(context);
        mContext = context;
        initWinManager();
        init();
    }

    void initWinManager() {
        // The window is an overlay of type TYPE_PHONE that wraps its content. Because it is not
        // focusable and not touch modal, touches outside it reach the app underneath. TOP|LEFT
        // gravity makes x and y absolute offsets from the screen's top-left corner, which is what
        // getPosition and moveWidget rely on.
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;
    }

    private void init(){
        mWidgetHandlerWidth = (int) Gtaf.getAppHelper().getResDimension(R.dimen.widget_handler_width);
        mWidgetOpenerWidth = (int) Gtaf.getAppHelper().getResDimension(R.dimen.widget_opener_width);
        mWidgetHeight = (int) Gtaf.getAppHelper().getResDimension(R.dimen.widget_height);
        mActionButtonWidth =  (int)((float)mWidgetHeight * 2f/3);
        mActionButtonHeight =  (int)((float)mWidgetHeight * 2f/3);

        mPinDirection = 4;
        mWidgetOrientation = 1;
        // Builds the child views in handler-left, opener-right order. It touches only views and
        // posts closeWidget, so the mutexes and listeners created below do not need to exist yet.
        updateWidgetOrientation(1);


        mVisibilityMutex =  new Object();
        mStartMutex =  new Object();
        mIsStarted = false;
        mIsVisible = false;
        mIsTmpHiding = false;
        mIsPinned = false;
        mWidgetListeners = new WeakArrayList();
        mAreaPointerListener = new AreaPointerListenerImpl(this);
        mPrefsListener = new InnerPrefsListener(this);
        mServerStateListener = new ServerStateListenerImpl(this);

    }

    public void setSided(boolean enable){
        mMakePinned = enable;
    }

    /**
     * Callable from any thread. The real work happens in startTask on the UI thread.
     */
    public void start() {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                startTask();
            }
        });

    }

    /**
     * The preference listener is removed at once on the calling thread, while the window is
     * removed later on the UI thread. onViewLoaded registers the listener again on the next show.
     */
    public void end(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                endTask();
            }
        });

        PrefHelper.getInstance().removePrefsListener(mPrefsListener);
    }

    /**
     * Reads the flag under the same lock that startTask and endTask use when changing it.
     */
    public boolean isStarted(){
        boolean ret = false;
        synchronized (mStartMutex) {
            ret = mIsStarted;
        }
        return ret;
    }


    /**
     * Detaches the window but keeps the widget started, with its server and target-app listeners
     * registered. unhide reattaches it at the position saved by hide().
     */
    public void tmpHide() {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                tmpHideTask();
            }
        });
    }

    public void unhide() {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                unhideTask();
            }
        });
    }

    public boolean isTmpHiding() {
        boolean ret = false;
        synchronized (mStartMutex) {
            ret = mIsTmpHiding;
        }
        return ret;
    }

    public void addListener(WidgetListener listener){
        mWidgetListeners.addUnique(listener);
    }

    public void removeListener(WidgetListener listener){
        mWidgetListeners.remove(listener);
    }


    public void notifyOnCloseListeners(){
        WidgetListener item;
        for (Object listener : mWidgetListeners) {
            item = (WidgetListener)listener;
            item.onClose();
        }
    }
    public void notifyOnOpenListeners(){
        WidgetListener item;
        for (Object listener : mWidgetListeners) {
            item = (WidgetListener)listener;
            item.onOpen();
        }
    }

    /**
     * The async calls get a null callback, so the icon is not changed here. It changes when a
     * server state change makes onServerStateChanged rebuild the home panel.
     */
    void onToggleActivationButtonClick() {
        if(mIsServerActivated)
            G.getServerManager().deactivateAsync(null);
        else
            G.getServerManager().activateAsync(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-running pinWidget closes any open panel and recomputes the alpha from the new preference
     * value. When the widget is unpinned, the value is applied at the next pin.
     */
    void onPrefChanged(String pref){
        if(pref.equals(PrefHelper.KEY_PREF_WIDGET_TRANSPARENCY)){
            if (mIsPinned)
                pinWidget();
        }

    }

    /**
     * Ends the whole widget, not just the open panel: the window is removed and the listeners are
     * unregistered.
     */
    void onCloseWidgetButtonClick() {
        end();
    }

    void onPowerButtonClick() {

        G.getServerManager().unload();
    }

    /**
     * The target app stores its scroll-area point in native coordinates, so the point is converted
     * to screen coordinates for the pointer overlay. AreaPointerListenerImpl converts the point
     * back when the user moves it.
     */
    void onAreaButtonClick(){

        TargetApp app = G.getTargetAppsManager().getCurrentTargetApp();
        Point pos = new Point(app.getScrollAreaX(), app.getScrollAreaY());
        // switch from native pos to screen pos
        pos = Gtaf.getDisplayHelper().fromNativePos(pos);

        G.getAreaPointerOverlay().start(pos.x, pos.y, mAreaPointerListener);
    }

    /**
     * Toggles on mWidgetState. Both branches post their task, so the state flips when the posted
     * task runs, not during this call.
     */
    void onWidgetOpenerClick() {
        if(mWidgetState == STATE_CLOSED){
            openWidget();
        }
        else{
            closeWidget();
        }

        invalidate();
    }

    void onRunningAppChanged(){
        if(mWidgetState == STATE_OPEN){
            refreshWidget();
        }
    }

    /**
     * A stopped server ends the widget. Otherwise only the home panel shows server state, through
     * the activation icon, so it is rebuilt only when it is the panel on screen.
     */
    void onServerStateChanged(int newState){
        if(newState == MainServer.STATE_STOPPED){
            end();
        }else if(mCurrentPanelId == ACTION_ID_HOME){
            if(mWidgetState == STATE_OPEN)
                refreshWidget();
        }
    }

    /**
     * After a rotation the raw screen size changes, so the clamping bounds are reloaded. The
     * pro-feature dialog is dismissed rather than left showing across the configuration change.
     */
    @Override
    protected  void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        getPosition();

        mScreenRawWidth = Gtaf.getScreenRawWidth();
        mScreenRawHeight = Gtaf.getScreenRawHeight();

        if(ProHelper.get().getProFeatureMsgDialog().isShowing()){
            ProHelper.get().getProFeatureMsgDialog().dismiss();
        }

    }

    /**
     * Navigation has priority: switchPanel returns true when it built a panel, and only ids it
     * does not recognise reach the command switch below. Ids in neither set do nothing.
     */
    void onActionButtonClick(int actionId) {

        if(switchPanel(actionId))
            return;

        switch(actionId){
            case ACTION_ID_CLOSE_WIDGET:
                onCloseWidgetButtonClick();
                break;
            case ACTION_ID_POWER_BUTTON:
                onPowerButtonClick();
                break;
            case ACTION_ID_TOGGLE_ACTIVATION:
                onToggleActivationButtonClick();
                break;
            case ACTION_ID_ZONE:
                onAreaButtonClick();
                break;
        }
    }
    /**
     * The icon depends on both state and orientation. Orientation 0 uses the opposite icon for
     * each state, to match its mirrored layout.
     */
    private  void updateOpenerBg(){
        mWidgetOpener.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if(mWidgetOrientation == 1){
            if(mWidgetState == STATE_CLOSED)
                mWidgetOpener.setImageResource(R.drawable.ic_widget_opener_open);
            else
                mWidgetOpener.setImageResource(R.drawable.ic_widget_opener_close);
        }else if(mWidgetOrientation == 0){
            if(mWidgetState == STATE_CLOSED)
                mWidgetOpener.setImageResource(R.drawable.ic_widget_opener_close);
            else
                mWidgetOpener.setImageResource(R.drawable.ic_widget_opener_open);
        }

    }

    public void pinWidget(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                pinWidgetTask();
            }
        });
    }
    /**
     * Pinning leaves only the opener visible. It closes the panel, hides the handle and bar, turns
     * on dragging by the opener, and applies the preference transparency.
     */
    private void pinWidgetTask(){
        mIsPinned = true;
        closeWidget();
        mWidgetHandler.setVisibility(GONE);
        mEnableDragByOpener = true;
        enableWidgetTransparency(true);
        mBar.setVisibility(GONE);


    }
    public void unpinWidget(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                unpinWidgetTask();

            }
        });
    }
    /**
     * Undoes pinWidgetTask: the handle and bar come back, the opener no longer drags, and the
     * widget is fully opaque.
     */
    private void unpinWidgetTask(){
        mIsPinned = false;
        mWidgetHandler.setVisibility(VISIBLE);
        mEnableDragByOpener = false;
        enableWidgetTransparency(false);
        mBar.setVisibility(VISIBLE);
    }

    /**
     * Maps the transparency preference, a percent, to an alpha value. For example, 40 gives 0.4 ×
     * 255 = 102, and 255 − 102 = 153. A setting of 0 keeps the widget opaque (255), and 100 makes
     * it invisible (0).
     */
    private void enableWidgetTransparency(boolean enable){
        int alpha = 0xFF - (int)((float)G.getPrefHelper().getWidgetTransparency()/100 * 255);
        if(enable){
            Gtaf.getViewHelper().setViewAlpha(this, alpha);
            Gtaf.getViewHelper().setViewAlpha(mWidgetOpener, alpha);
        }else{
            Gtaf.getViewHelper().setViewAlpha(this, 0xFF);
            Gtaf.getViewHelper().setViewAlpha(mWidgetOpener, 0xFF);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the widget's context is not an activity. SINGLE_TOP
     * reuses a MainActivity already at the top of the stack, and the extra asks it for the startup
     * tab.
     */
    protected void showMainActivity(){
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_STARTUP);
        mContext.startActivity(intent);
    }

    /**
     * A second start on a running widget only reverses a temporary hide. A first start attaches
     * the window, registers the server-state and target-app listeners, marks the widget started,
     * and tells the widget listeners it opened.
     */
    private void startTask()
    {
        synchronized (mStartMutex) {
            if(mIsStarted){
                if(mIsTmpHiding){
                    unhide();
                }
                return;
            }


            closeWidget();


            show();

            G.getServerManager().addServerStateListener(mServerStateListener);
            G.getTargetAppsManager().addListener(mTargetAppListener);

            mIsStarted = true;

            notifyOnOpenListeners();

        }


    }

    /**
     * Resetting mIsTmpHiding here matters: if it stayed true, the next start would attach the
     * window while tmpHideTask kept refusing to hide it. The panel container is emptied, so the
     * next open builds a fresh panel.
     */
    public void endTask() {
        synchronized (mStartMutex) {
            if (!mIsStarted) {
                return;
            }

            mIsTmpHiding = false;
            hide();

            mPanelContainer.removeAllViews();

            G.getServerManager().removeServerStateListener(mServerStateListener);
            G.getTargetAppsManager().removeListener(mTargetAppListener);

            mIsStarted = false;
            notifyOnCloseListeners();

        }

    }

    /**
     * Does nothing unless the widget is started and visible. hide() saves the current position, so
     * unhideTask restores the widget where it was.
     */
    public void tmpHideTask() {
        synchronized (mStartMutex) {
            if (!mIsStarted || mIsTmpHiding) {
                return;
            }

            hide();
            mIsTmpHiding = true;
        }
    }

    public void unhideTask()
    {
        synchronized (mStartMutex) {
            if (!mIsStarted || !mIsTmpHiding) {
                return;
            }

            show();
            mIsTmpHiding = false;
        }

    }

    /**
     * The one-shot layout listener is registered before the view is added. This makes onViewLoaded
     * run after the first layout of the attached window, when getWidth() is valid. The initial x
     * and y come from the saved preferences.
     */
    private void show() {
        synchronized (mVisibilityMutex) {
            if (mIsVisible){
                return;
            }
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Gtaf.getViewHelper().removeOnGlobalLayoutListener(WidgetOverlay.this, this);

                    onViewLoaded();

                }
            });

            mOverlayLayoutParams.x = G.getPrefHelper().getWidgetPositionX();
            mOverlayLayoutParams.y = G.getPrefHelper().getWidgetPositionY();


            if (this.getParent() == null) {
                this.setVisibility(View.VISIBLE);
                mWinManager.addView(this, mOverlayLayoutParams);
            }


            mIsVisible = true;
        }
    }

    /**
     * The position is read from the window layout params before the view is removed, so the saved
     * preference holds the last dragged position. Closing the widget first makes the next show
     * start closed.
     */
    private void hide() {
        synchronized (mVisibilityMutex) {
            if (!mIsVisible){
                return;
            }
            G.getPrefHelper().setWidgetPositionX(getPosition().x);
            G.getPrefHelper().setWidgetPositionY(getPosition().y);

            closeWidget();

            if (this.getParent() != null) {
                this.setVisibility(View.GONE);
                mWinManager.removeView(this);
            }

            mIsVisible = false;
        }
    }

    /**
     * Runs once per show, after layout. It reloads the screen size, then either pins the widget
     * (sided mode) or closes it, and places it. setPosition goes through moveWidget, so the
     * clamping and edge rules apply to the restored position as well.
     */
    private void onViewLoaded(){
        synchronized (mVisibilityMutex) {
            if (this.getParent() != null) {
                int x;


                mScreenRawWidth = Gtaf.getScreenRawWidth();
                mScreenRawHeight = Gtaf.getScreenRawHeight();


                if(mMakePinned){

                    // move offscreen out of sight
                    x = - this.getWidth();
                    pinWidget();
                }
                else{
                    x = G.getPrefHelper().getWidgetPositionX();
                    closeWidget();

                }
                setPosition(x, G.getPrefHelper().getWidgetPositionY());
            }
        }

        PrefHelper.getInstance().addPrefsListener(mPrefsListener);
    }

    private void onViewUnloaded(){

    }

    /**
     * Resets the widget's own look and creates a new, empty panel container.
     * updateWidgetOrientation clears the old children first, so the previous container is dropped
     * rather than reused.
     */
    public void initView() {
        if(mWidgetOrientation == 1 )
            Gtaf.getViewHelper().setBackgroundOnUi(this, Gtaf.getAppHelper().getResDrawable(R.drawable.widget_ltr_bg));
        else if(mWidgetOrientation == 0 )
            Gtaf.getViewHelper().setBackgroundOnUi(this, Gtaf.getAppHelper().getResDrawable(R.drawable.widget_rtl_bg));

        setPadding(0, 0, 0, 0);
        setClipChildren(true);
        setClipChildren(true);
        setClickable(true);
        setFocusable(true);

        // LinearLayout content
        setOrientation(LinearLayout.HORIZONTAL);


        mPanelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        mPanelLayoutParams.gravity = Gravity.CENTER;
        mPanelContainer = new LinearLayout(mContext);

        mPanelContainer.setOrientation(LinearLayout.HORIZONTAL);
        Gtaf.getViewHelper().setBackgroundOnUi(mPanelContainer, Gtaf.getAppHelper().getResDrawable(R.drawable.widget_panel_bg));
    }

    /**
     * Orientation 1 lays out handler, panel, bar and opener from left to right. Orientation 0 uses
     * the mirrored order, so the opener is on the left.
     */
    private  void addViews(){

        if(mWidgetOrientation == 1){
            initHandler();
            addView(mPanelContainer, mPanelLayoutParams);
            addBar();

            initOpener();

        }else if(mWidgetOrientation == 0){
            initOpener();
            addBar();
            addView(mPanelContainer, mPanelLayoutParams);
            initHandler();
        }
    }

    /**
     * Rebuilds every child view from scratch: handler, container, bar, opener and the drag
     * listener. Any open panel is lost and the state returns to closed. moveWidget calls this when
     * the widget crosses the right edge.
     */
    private void updateWidgetOrientation(int orientation){
        mWidgetOrientation = orientation;

        if(mWidgetOrientation == 1){
            mOpenerOpenIconResId = R.drawable.ic_widget_opener_open;
            mOpenerOpenPressedIconResId = R.drawable.ic_widget_opener_open;
            mOpenerCloseIconResId = R.drawable.ic_widget_opener_close;
            mOpenerClosePressedIconResId = R.drawable.ic_widget_opener_close;
        }
        else if(mWidgetOrientation == 0){
            mOpenerOpenIconResId = R.drawable.ic_widget_opener_close;
            mOpenerOpenPressedIconResId = R.drawable.ic_widget_opener_close;
            mOpenerCloseIconResId = R.drawable.ic_widget_opener_open;
            mOpenerClosePressedIconResId = R.drawable.ic_widget_opener_open;
        }

        removeAllViews();

        mWidgetState = STATE_CLOSED;
        initView();
        addViews();

        closeWidget();



    }

    /**
     * A divider 2 dp wide and as tall as the widget.
     */
    void addBar() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Gtaf.getDisplayHelper().dpToPx(2), mWidgetHeight);

        mBar = new View(mContext);
        Drawable  drawable = mContext.getResources().getDrawable(R.drawable.widget_bar_bg);
        Gtaf.getViewHelper().setBackgroundOnUi(mBar, drawable);

        addView(mBar, params);
    }

    /**
     * Each rebuild creates a new DragOnTouchListener, and OpenerOnTouchListener forwards to
     * whichever listener is current in mDragOnTouchListener.
     */
    void initHandler() {
        mDragOnTouchListener = new DragOnTouchListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mWidgetHeight);
        params.gravity =  Gravity.CENTER_VERTICAL;

        if(mWidgetOrientation == 1){
            params.gravity |= Gravity.LEFT;
        }else if(mWidgetOrientation == 0){
            params.gravity |= Gravity.RIGHT;
        }


        mWidgetHandler = new ImageView(mContext);
        Gtaf.getViewHelper().setBackgroundOnUi(mWidgetHandler, Gtaf.getAppHelper().getResDrawable(R.drawable.ic_widget_handler));
        addView(mWidgetHandler, params);

        mWidgetHandler.setClickable(true);
        mWidgetHandler.setOnTouchListener(mDragOnTouchListener);

        mWidgetHandler.setId(R.id.id_widget_handler);
    }

    /**
     * The corner radii are given in mirrored order for the two orientations. Both the normal and
     * pressed backgrounds get the same radii, so the shape does not jump when the opener is
     * pressed.
     */
    void initOpener() {
        mWidgetOpener = new ImageView(mContext);
        mWidgetOpener.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidgetOpenerWidth, mWidgetHeight);
        params.gravity =  Gravity.CENTER_VERTICAL;
        if(mWidgetOrientation == 1){
            params.gravity |= Gravity.RIGHT;
        }else if(mWidgetOrientation == 0){
            params.gravity |= Gravity.LEFT;
        }

        GradientDrawable normalBg  = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.widget_opener_normal_bg);
        GradientDrawable pressedBg= (GradientDrawable)mContext.getResources().getDrawable(R.drawable.widget_opener_pressed_bg);
        Float corners = mContext.getResources().getDimension(R.dimen.widget_head_radius);

        if(mWidgetOrientation == 1) {
            Gtaf.getGraphicsHelper().setCorners(normalBg, 0, corners, corners, 0);
            Gtaf.getGraphicsHelper().setCorners(pressedBg, 0, corners, corners, 0);

        }else if(mWidgetOrientation == 0){
            Gtaf.getGraphicsHelper().setCorners(normalBg, corners, 0, 0, corners);
            Gtaf.getGraphicsHelper().setCorners(pressedBg, corners, 0, 0, corners);

        }

        StateListDrawable  opActionButtonSelector  = Gtaf.getGraphicsHelper().createSelector(normalBg, pressedBg);
        Gtaf.getViewHelper().setBackgroundOnUi(mWidgetOpener, opActionButtonSelector);

        mWidgetOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // When the handle is visible, every click toggles the widget. While pinned (handle
                // GONE), a click toggles only if the last touch sequence did not drag, so ending a
                // drag on the opener does not open the panel.
                if(!mMoved && mWidgetHandler.getVisibility()==GONE || mWidgetHandler.getVisibility()!=GONE)
                    onWidgetOpenerClick();
            }
        });
        mWidgetOpener.setClickable(true);
        // The touch listener returns false, so the click listener above still receives the tap.
        mWidgetOpener.setOnTouchListener(new OpenerOnTouchListener(this));

        addView(mWidgetOpener, params);
    }

    /**
     * LinkedHashMap keeps insertion order, so the buttons appear left to right in the order they
     * are added.
     */
    private LinearLayout createHomePanel() {
        LogHelper.log("createHomePanel");
        LinearLayout homeLayout = new LinearLayout(mContext);
        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();

        initPanel(homeLayout);

        addItem(buttons, ACTION_ID_SETTINGS, "", R.drawable.ic_widget_settings);
        addItem(buttons, ACTION_ID_CLOSE_WIDGET, "", R.drawable.ic_widget_close);
        addItem(buttons, ACTION_ID_POWER_BUTTON, "", R.drawable.ic_widget_power);
        addItem(buttons, ACTION_ID_TOGGLE_ACTIVATION, "", R.drawable.ic_widget_activate);

        final Button activationButton  = buttons.get(ACTION_ID_TOGGLE_ACTIVATION);
        setupButtons(homeLayout, buttons);

        // success is read as the activation state itself. If true, the widget shows the deactivate
        // icon and the next toggle calls deactivateAsync. If false, it shows the activate icon and
        // the next toggle activates.
        G.getServerManager().isActivatedAsync(mIsActivatedCallback = new CallbackListener() {
            @Override
            public void onFinish(boolean success, Object obj) {
                boolean activated = success;

                int resId;
                if(activated) {
                    mIsServerActivated = true;
                    resId = R.drawable.ic_widget_deactivate;
                } else {
                    mIsServerActivated = false;
                    resId = R.drawable.ic_widget_activate;
                }
                Gtaf.getViewHelper().setBackgroundOnUi(activationButton, getActionButtonSelector(resId));
            }
        });

        // The create methods set mCurrentPanelId as they build. Whichever panel was built last
        // becomes the one that refreshWidget and openWidgetTask rebuild.
        mCurrentPanelId = ACTION_ID_HOME;

        return homeLayout;
    }

    private LinearLayout createSettingsPanel() {
        LinearLayout settingsLayout = new LinearLayout(mContext);
        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();


        initPanel(settingsLayout);
        // The speed button is left out only when the mode is "manualMode" and the speed type is
        // "speedVariable" at the same time. Any other combination keeps it.
        if( !profile.getOperatingMode().equals("manualMode")
                || !profile.getSpeedType().equals("speedVariable")) {
            addItem(buttons, ACTION_ID_SPEED, "", R.drawable.ic_widget_speed);
        }
        addItem(buttons, ACTION_ID_ORIENTATION, "", R.drawable.ic_widget_orientation_hv);
        addItem(buttons, ACTION_ID_ZONE, "", R.drawable.ic_widget_zone);
        addItem(buttons, ACTION_ID_SETTINGS_BACK, "", R.drawable.ic_widget_back);


        setupButtons(settingsLayout, buttons);

        mCurrentPanelId = ACTION_ID_SETTINGS;

        return settingsLayout;
    }

    /**
     * Entry point to the three speed editors. Each of their back buttons returns here through
     * switchPanel.
     */
    private LinearLayout createSpeedPanel() {
        LinearLayout layout = new LinearLayout(mContext);
        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        initPanel(layout);

        addItem(buttons, ACTION_ID_SPEED_HV, "", R.drawable.ic_widget_speed_hv);
        addItem(buttons, ACTION_ID_SPEED_VERTICAL, "", R.drawable.ic_widget_speed_v);
        addItem(buttons, ACTION_ID_SPEED_HORIZONTAL, "", R.drawable.ic_widget_speed_h);
        addItem(buttons, ACTION_ID_SPEED_BACK, "", R.drawable.ic_widget_back);

        setupButtons(layout, buttons);
        mCurrentPanelId = ACTION_ID_SPEED;

        return layout;
    }

    /**
     * The listener fetches the current target app again when it fires, rather than using the
     * captured profile. If the app changed after the panel was built, the new value goes to the
     * app current at release time.
     */
    private LinearLayout createHSpeedPanel() {
        LinearLayout layout = new LinearLayout(mContext);
        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        final TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();

        initPanel(layout);

        addItem(buttons, ACTION_ID_SPEED_HORIZONTAL_BACK, "", R.drawable.ic_widget_back);

        SpeedBarListener listener = new SpeedBarListener() {
            @Override
            public void onSpeedChangedListener(int value) {
                TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                profile.setHScrollingSpeed(value);
                profile.persist();
            }
        };
        setupSpeedBar(layout, profile.getHScrollingSpeed(), listener);

        setupButtons(layout, buttons);

        mCurrentPanelId = ACTION_ID_SPEED_HORIZONTAL;

        return layout;
    }

    /**
     * Same flow as the horizontal panel, but it reads and writes the vertical scrolling speed.
     */
    private LinearLayout createVSpeedPanel() {
        LinearLayout layout = new LinearLayout(mContext);

        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        final TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();


        initPanel(layout);

        addItem(buttons, ACTION_ID_SPEED_VERTICAL_BACK, "", R.drawable.ic_widget_back);
        
        SpeedBarListener listener = new SpeedBarListener() {
            @Override
            public void onSpeedChangedListener(int value) {
                TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                profile.setVScrollingSpeed(value);
                profile.persist();
            }
        };
       setupSpeedBar(layout, profile.getVScrollingSpeed(), listener);

        setupButtons(layout, buttons);

        mCurrentPanelId = ACTION_ID_SPEED_VERTICAL;

        return layout;
    }

    /**
     * Same flow, for the speed value that applies to both directions.
     */
    private LinearLayout createHVSpeedPanel() {
        LinearLayout layout = new LinearLayout(mContext);

        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        final TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();


        initPanel(layout);

        addItem(buttons, ACTION_ID_SPEED_HV_BACK, "", R.drawable.ic_widget_back);
        
        SpeedBarListener listener = new SpeedBarListener() {
            @Override
            public void onSpeedChangedListener(int value) {
                TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                profile.setHVScrollingSpeed(value);
                profile.persist();
            }
        };
        setupSpeedBar(layout, profile.getHVScrollingSpeed(), listener);

        setupButtons(layout, buttons);

        mCurrentPanelId = ACTION_ID_SPEED_HV;

        return layout;
    }


    protected LinearLayout createOrientationPanel() {
        LinearLayout layout = new LinearLayout(mContext);
        final Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();
        final TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();

        initPanel(layout);

        addItem(buttons, ACTION_ID_ORIENTATION_VERTICAL, "", R.drawable.ic_widget_orientation_v);
        addItem(buttons, ACTION_ID_ORIENTATION_HORIZONTAL, "", R.drawable.ic_widget_orientation_h);
        // The both-directions button exists only in "automaticMode". In other modes hvButton is
        // null, which the null checks below and in updateOrientationPanel allow for.
        if(profile.getOperatingMode().equals("automaticMode"))
            addItem(buttons, ACTION_ID_ORIENTATION_BOTH, "", R.drawable.ic_widget_orientation_hv);
        addItem(buttons, ACTION_ID_ORIENTATION_BACK, "", R.drawable.ic_widget_back);


        final Button hButton = buttons.get(ACTION_ID_ORIENTATION_HORIZONTAL);
        final Button vButton = buttons.get(ACTION_ID_ORIENTATION_VERTICAL);
        final Button hvButton = buttons.get(ACTION_ID_ORIENTATION_BOTH);


        // setupButtons gives each button a generic listener. The listeners set below replace those
        // on the orientation buttons, so only the back button still goes through
        // onActionButtonClick.
        setupButtons(layout, buttons);

        updateOrientationPanel(buttons);

        hButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                profile.setOrientation("h");
                profile.persist();

                updateOrientationPanel(buttons);
            }
        });
        vButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                profile.setOrientation("v");
                profile.persist();

                updateOrientationPanel(buttons);
            }
        });

        if(hvButton != null){
            hvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
                    profile.setOrientation("hv");
                    profile.persist();

                    updateOrientationPanel(buttons);
                }
            });
        }

        mCurrentPanelId = ACTION_ID_ORIENTATION;

        return layout;
    }

    /**
     * Every button is reset to the normal selector, and then the button matching the current
     * orientation gets the inverse selector. For example, with orientation "v" the vertical button
     * shows the pressed look at rest.
     */
    protected void updateOrientationPanel(Map<Integer, Button> buttons) {
        TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
        Button hButton = buttons.get(ACTION_ID_ORIENTATION_HORIZONTAL);
        Button vButton = buttons.get(ACTION_ID_ORIENTATION_VERTICAL);
        Button hvButton = buttons.get(ACTION_ID_ORIENTATION_BOTH);

        Gtaf.getViewHelper().setBackgroundOnUi(hButton, getActionButtonSelector(R.drawable.ic_widget_orientation_h));
        Gtaf.getViewHelper().setBackgroundOnUi(vButton, getActionButtonSelector(R.drawable.ic_widget_orientation_v));

        if(hvButton != null)
            Gtaf.getViewHelper().setBackgroundOnUi(hvButton, getActionButtonSelector(R.drawable.ic_widget_orientation_hv));


        String orientation = profile.getOrientation();
        if(orientation.equals("h")){
            Gtaf.getViewHelper().setBackgroundOnUi(hButton, getActionButtonInverseSelector(R.drawable.ic_widget_orientation_h));
        }else if(orientation.equals("v")){
            Gtaf.getViewHelper().setBackgroundOnUi(vButton, getActionButtonInverseSelector(R.drawable.ic_widget_orientation_v));
        }else if(orientation.equals("hv")){
            if(hvButton != null)
                Gtaf.getViewHelper().setBackgroundOnUi(hvButton, getActionButtonInverseSelector(R.drawable.ic_widget_orientation_hv));
        }
    }

    /**
     * Contains only a back button, which switchPanel maps to the settings panel.
     */
    private LinearLayout createZonePanel() {
        LinearLayout layout = new LinearLayout(mContext);
        Map<Integer, Button> buttons = new LinkedHashMap<Integer, Button>();

        initPanel(layout);

        addItem(buttons, ACTION_ID_ZONE_BACK, "", R.drawable.ic_widget_back);


        setupButtons(layout, buttons);

        mCurrentPanelId = ACTION_ID_ZONE;

        return layout;
    }

    protected  void initPanel(LinearLayout layout){
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(3,3,3,3);
        layout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * One LayoutParams object is shared by all buttons, and both button dimensions are taken from
     * the height, so every button is square. Each click listener captures its map entry and passes
     * the key to onActionButtonClick.
     */
    protected void setupButtons(LinearLayout layout, Map<Integer, Button> buttons){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = mActionButtonWidth;
        params.height = mActionButtonHeight;

        for (final Map.Entry<Integer, Button> item : buttons.entrySet()) {
            Button button = item.getValue();
            button.setWidth(mActionButtonHeight);
            button.setHeight(mActionButtonHeight);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionButtonClick(item.getKey());
                }
            });
            layout.addView(button, params);
        }
    }

    /**
     * The bar is 4.5 button widths wide: 40 px buttons give 180 px. An initial speed of 0 shows an
     * empty label. The label follows the thumb live, but the value is applied only on release.
     */
    protected void setupSpeedBar(LinearLayout layout, final int initSpeed, final SpeedBarListener listener){
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_seekbar, null);

        final SeekBar mSpeedBar = (SeekBar) view.findViewById(R.id.sbSpeed);
        final TextView tvSpeedValue = (TextView)view.findViewById(R.id.tvSpeedValue);

        int speedBarWidth = (int)(4.5f * mActionButtonWidth);

        tvSpeedValue.setText(initSpeed==0 ? "" : String.valueOf(initSpeed));
        tvSpeedValue.setWidth(mActionButtonHeight);
        tvSpeedValue.setHeight(mActionButtonHeight);

        mSpeedBar.setProgress(initSpeed);

        mSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int pProgress, boolean pFromUser) {
                tvSpeedValue.setText(""+pProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar pSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Without pro, releasing the thumb shows the pro dialog and returns the bar to
                // initSpeed, the value when the panel was built. With pro, the released value goes
                // to the listener, which persists it.
                if(!G.isPro()){
                    ProHelper.get().getProFeatureMsgDialog().show(mContext);
                    mSpeedBar.setProgress(initSpeed);
                }else{
                    listener.onSpeedChangedListener(bar.getProgress());
                }
            }
        });

        layout.addView(view, new LinearLayout.LayoutParams(speedBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * With no icon, resId is -1, so setupActionButton leaves the platform button background in
     * place.
     */
    public void addItem(Map<Integer, Button> buttons, int buttonId, String label) {
        Button button = new Button(mContext);
        button.setText(label);
        setupActionButton(button, -1);

        buttons.put(buttonId, button);
    }

    public void addItem(Map<Integer, Button> buttons, int buttonId, String label, int resId) {
        Button button = new Button(mContext);
        button.setText(label);
        setupActionButton(button, resId);


        buttons.put(buttonId, button);
    }

    private void invalidateOnUi() {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }

    /**
     * Only positive resource ids get the round selector background. -1 means no icon.
     */
    private void setupActionButton(Button button, int resId) {
        if (resId > 0) {
            Gtaf.getViewHelper().setBackgroundOnUi(button, getActionButtonSelector(resId));
        }
    }

    /**
     * The pressed state must be added first: StateListDrawable uses the first entry that matches,
     * and the empty state set matches every state.
     */
    protected StateListDrawable getActionButtonSelector(int resId){
        StateListDrawable actionButtonSelector = new StateListDrawable();

        LayerDrawable actionButtonNormalDrawable = getActionButtonNormalDrawable();
        LayerDrawable actionButtonPressedDrawable = getActionButtonPressedDrawable();

        if(resId != -1){
            actionButtonNormalDrawable = addIconToDrawable(actionButtonNormalDrawable, resId, 255);
            actionButtonPressedDrawable = addIconToDrawable(actionButtonPressedDrawable, resId, 255);
        }


        actionButtonSelector.addState(new int[] {android.R.attr.state_pressed},  actionButtonPressedDrawable);
        actionButtonSelector.addState(new int[] {},  actionButtonNormalDrawable);

        return actionButtonSelector;
    }

    /**
     * Swaps the two drawables relative to getActionButtonSelector. The button shows the pressed
     * look at rest and the normal look while pressed, which marks it as the selected choice.
     */
    private StateListDrawable getActionButtonInverseSelector(int resId){
        StateListDrawable actionButtonSelector = new StateListDrawable();

        LayerDrawable opActionButtonPressed = getActionButtonPressedDrawable();
        LayerDrawable opActionButtonNormal = getActionButtonNormalDrawable();

        if(resId != -1){
            opActionButtonPressed = addIconToDrawable(opActionButtonPressed, resId, 255);
            opActionButtonNormal = addIconToDrawable(opActionButtonNormal, resId, 255);
        }


        actionButtonSelector.addState(new int[] {android.R.attr.state_pressed},  opActionButtonNormal);
        actionButtonSelector.addState(new int[] {},  opActionButtonPressed);

        return actionButtonSelector;
    }

    /**
     * mutate() gives this icon its own state, so the alpha change does not spread to other
     * drawables loaded from the same resource. The icon is inset by 30% of the button width on
     * every side. A 40 px button gets a 12 px inset, leaving a 16 px icon.
     */
    private LayerDrawable  addIconToDrawable(Drawable opBg, int resId, int alpha){
        Drawable opIcon = Gtaf.getAppHelper().getResDrawable(resId);
        opIcon.mutate().setAlpha(alpha);

        int paddingPx = (int)((float)mActionButtonWidth * 0.3f);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{opBg, opIcon});
        layers.setLayerInset(1, paddingPx, paddingPx, paddingPx, paddingPx);

        return  layers;
    }

    /**
     * Two oval radial gradients are stacked. The first keeps one color out to 95% of the radius
     * and then changes over the outer rim. The second stays unchanged to 80% of the radius and
     * changes only across the outer ring.
     */
    private LayerDrawable getActionButtonNormalDrawable(){
        int solidColor = Color.parseColor("#55627A");

        Drawable solidBgGradient = null;
        solidBgGradient = Gtaf.getGraphicsHelper().createRGradient(GraphicsHelper.SHAPE_OVAL, new int[] { solidColor, solidColor, Color.parseColor("#00000000")} , new float[] { 0, 0.95f, 1}  );
        Drawable bottomGradient = Gtaf.getGraphicsHelper().createRGradient(GraphicsHelper.SHAPE_OVAL, new int[] { Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#55000000")} , new float[] { 0, 0.8f, 1}  );

        return new LayerDrawable(new Drawable[] { solidBgGradient, bottomGradient });
    }

    /**
     * A single flat oval with the same color at both stops.
     */
    private LayerDrawable getActionButtonPressedDrawable(){
        int solidColor = Color.parseColor("#384251");
        Drawable solidBgGradient = Gtaf.getGraphicsHelper().createRGradient(GraphicsHelper.SHAPE_OVAL, new int[] { solidColor,  solidColor} , new float[] { 0,  1}  );
        return new LayerDrawable(new Drawable[] { solidBgGradient });
    }

    private Drawable resizeDrawable(Drawable image, int width, int height) {
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(getContext().getResources(), bitmapResized);
    }

    /**
     * Posting defers the rebuild to the UI thread, so listener threads can call this directly.
     */
    protected void refreshWidget(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                switchPanel(mCurrentPanelId);

            }
        });
    }

    /**
     * The back ids map to the parent panel: the vertical, horizontal and combined speed backs go
     * to the speed panel; the speed, orientation and zone backs go to settings; settings back goes
     * to home. The panel is built right away, which also updates mCurrentPanelId, while the swap
     * into the container is posted.
     */
    private boolean switchPanel(int panelId){
        boolean needUpdate = true;
        LinearLayout newPanel = null;

        switch(panelId){
            case ACTION_ID_SETTINGS:
                newPanel = createSettingsPanel();
                break;
            case ACTION_ID_SPEED:
                newPanel = createSpeedPanel();
                break;
            case ACTION_ID_ORIENTATION:
                newPanel = createOrientationPanel();
                break;
            case ACTION_ID_SPEED_VERTICAL:
                newPanel = createVSpeedPanel();
                break;
            case ACTION_ID_SPEED_VERTICAL_BACK:
                newPanel = createSpeedPanel();
                break;
            case ACTION_ID_SPEED_HORIZONTAL:
                newPanel = createHSpeedPanel();
                break;
            case ACTION_ID_SPEED_HORIZONTAL_BACK:
                newPanel = createSpeedPanel();
                break;
            case ACTION_ID_SPEED_HV:
                newPanel = createHVSpeedPanel();
                break;
            case ACTION_ID_SPEED_HV_BACK:
                newPanel = createSpeedPanel();
                break;
            case ACTION_ID_HOME:
                newPanel = createHomePanel();
                break;
            case ACTION_ID_SETTINGS_BACK:
                newPanel = createHomePanel();
                break;
            case ACTION_ID_SPEED_BACK:
                newPanel = createSettingsPanel();
                break;
            case ACTION_ID_ORIENTATION_BACK:
                newPanel = createSettingsPanel();
                break;
            case ACTION_ID_ZONE_BACK:
                newPanel = createSettingsPanel();
                break;
            default:
                needUpdate = false;
                break;
        }

        if(needUpdate) {
            final LinearLayout finalNewPanel = newPanel;
            Gtaf.getAppHelper().postOnUi(new Runnable() {
                @Override
                public void run() {
                    mPanelContainer.removeAllViews();
                    mPanelContainer.addView(finalNewPanel, mPanelLayoutParams);
                }
            });
        }

        return needUpdate;
    }

    /**
     * Returns (0, 0) when the view has no layout params yet. Otherwise it returns the window's
     * offset from the top-left corner.
     */
    public Point getPosition(){
        Point pos = new Point();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();

        if (layoutParams != null) {
            pos.x = layoutParams.x;
            pos.y = layoutParams.y;
        }

        return pos;
    }

    public void setPosition(int x, int y) {
        mStartMovingX = 0;
        mStartMovingY = 0;
        moveWidget(x, y);
    }

    /**
     * Given in the widget's own coordinates, because the handler is a direct child of this layout.
     */
    Rect getHandlerRect() {
        return new Rect(mWidgetHandler.getLeft(),
                        mWidgetHandler.getTop(),
                        mWidgetHandler.getRight(),
                        mWidgetHandler.getBottom());
    }

    /**
     * The vertical position is clamped to the screen. For example, on a 1920 px screen a 100 px
     * widget dragged to y 1850 stops at 1820. The horizontal edge rules then depend on which half
     * of the screen x falls in.
     */
    private void moveWidget(int rawX, int rawY){
        WindowManager.LayoutParams layoutParams= (WindowManager.LayoutParams) getLayoutParams();

        int x = Math.round(rawX - mStartMovingX);
        int y = Math.round(rawY- mStartMovingY);


        int handlerVisibility = mWidgetHandler.getVisibility();

        if(y<0) y=0;

        if(y+getHeight() >= mScreenRawHeight)
            y = mScreenRawHeight - getHeight();





        // Left half: dragging past the left edge with the handle showing pins the widget and holds
        // it at x 0. Moving right of 0 while pinned unpins it.
        if(x < mScreenRawWidth/2){
            if(x<0 && handlerVisibility!= GONE) {
                pinWidget();
                x = 0;
            }
            else if(x>0 && handlerVisibility == GONE){
                unpinWidget();
            }
        }else{ // x >= mScreenRawWidth/2
            // Right half: overflowing the right edge with the handle showing leaves only the
            // opener on screen and mirrors the layout. Pinning is posted so it runs after the
            // rebuild. While pinned, pulling the opener more than 1.15 opener widths from the edge
            // unpins it. For example, on a 1080 px screen with a 60 px opener, that happens at x <
            // 1011, and the widget is then placed so that the handler and opener end at the edge.
            if(x + getWidth() > mScreenRawWidth && handlerVisibility != GONE){
                x = mScreenRawWidth - mWidgetOpenerWidth;
                updateWidgetOrientation(0);
                post(new Runnable() {
                    @Override
                    public void run() {
                        pinWidget();
                    }
                });
            }
            else if(x + (float)mWidgetOpenerWidth*1.15f < mScreenRawWidth && handlerVisibility == GONE){
                updateWidgetOrientation(1);
                x = mScreenRawWidth - mWidgetOpenerWidth - mWidgetHandlerWidth;
                unpinWidget();
            }
        }

        // The new coordinates are written into the window's own layout params. They are sent to
        // the window manager only while the widget is visible.
        layoutParams.x = x;
        layoutParams.y = y;


        synchronized (mVisibilityMutex) {
            if(mIsVisible)
                mWinManager.updateViewLayout (this, layoutParams);
        }

    }


    public void closeWidget(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                closeWidgetTask();
            }
        });

    }
    /**
     * Emptying the container and resetting to home means the next open always starts on the home
     * panel. A pinned widget goes back to its preference transparency, which openWidgetTask turned
     * off.
     */
    public void closeWidgetTask() {
        mPanelContainer.removeAllViews();

        mCurrentPanelId = ACTION_ID_HOME;

        mWidgetState = STATE_CLOSED;

        updateOpenerBg();

        if(mIsPinned)
            enableWidgetTransparency(true);
    }

    public void openWidget(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                openWidgetTask();
            }
        });
    }

    /**
     * Builds the current panel, which after a close is home. In orientation 1 the widget grows to
     * the right, so after the next layout it is shifted left if it overflows. For example, at x
     * 900 on a 1080 px screen, a 300 px wide widget moves to x 780. Orientation 0 is not shifted.
     */
    public void openWidgetTask() {
        WindowManager.LayoutParams layoutParams= (WindowManager.LayoutParams) getLayoutParams();



        switchPanel(mCurrentPanelId);

        mWidgetState = STATE_OPEN;

        updateOpenerBg();

        // if the window would go over the right side, shift it to the left
        if(mWidgetOrientation == 1){
            final WidgetOverlay widget = this;

            Gtaf.getViewHelper().addOnGlobalLayoutTask(this, new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) widget.getLayoutParams();

                    if (layoutParams.x + widget.getWidth() > mScreenRawWidth) {
                        layoutParams.x = mScreenRawWidth - widget.getWidth();

                        synchronized (mVisibilityMutex) {
                            if (mIsVisible)
                                mWinManager.updateViewLayout(WidgetOverlay.this, layoutParams);
                        }
                    }
                }
            });
        }


        // The open panel is always fully opaque, even while pinned.
        enableWidgetTransparency(false);

    }


    /**
     * Holds the widget through a WeakReference. On ACTION_DOWN it records the finger offset: a
     * finger at rawX 500 on a window at x 420 gives an offset of 80, so a move to rawX 600 places
     * the window at 520. It returns false, so the touched view still handles clicks.
     */
    private static class DragOnTouchListener  implements OnTouchListener {

        WeakReference outerPtr;

        public DragOnTouchListener(WidgetOverlay instance){
            outerPtr = new WeakReference(instance);
        }

        @Override
        public boolean onTouch(View pView, MotionEvent event) {
            WidgetOverlay outer = (WidgetOverlay)outerPtr.get();
            if (outer != null) {

                int rawX = (int)event.getRawX();
                int rawY = (int)event.getRawY();

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) outer.getLayoutParams();
                    outer.mMoved = false;
                    outer.mStartMovingX = rawX - layoutParams.x;
                    outer.mStartMovingY = rawY - layoutParams.y;

                    outer.mIsMoving = true;
                }
                else if(event.getAction()== MotionEvent.ACTION_UP){
                    outer.mIsMoving = false;
                }
                else if(event.getAction()== MotionEvent.ACTION_MOVE) {
                    if (!outer.mIsMoving) {
                        return false;
                    }
                    outer.mMoved = true;

                    outer.moveWidget(rawX, rawY);
                }

            }
            return false;
        }
    }

    /**
     * Works in the opener's own coordinates. Only while dragging by opener is enabled, it forwards
     * every non-MOVE event to the drag listener, and MOVE events only after the finger has gone
     * more than 5 px from the down point. A move of (6, 8) gives a distance of 10 and starts the
     * drag. Small jitter stays a tap, because mMoved then stays false.
     */
    private static class OpenerOnTouchListener implements OnTouchListener {
        float x,y;
        PointF downPoint = new PointF();
        double moveTreshold = 5;
        double moveStartDistance = -1;

        WeakReference outerPtr;

        public OpenerOnTouchListener(WidgetOverlay instance){
            outerPtr = new WeakReference(instance);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            WidgetOverlay outer = (WidgetOverlay)outerPtr.get();
            if (outer == null) {
                return true;
            }
            x = event.getX();
            y = event.getY();

            if(event.getAction()== MotionEvent.ACTION_DOWN){
                downPoint.x = x;
                downPoint.y = y;
                moveStartDistance = -1;
            }

            else if(event.getAction()== MotionEvent.ACTION_UP){
            }

            else if(event.getAction()== MotionEvent.ACTION_OUTSIDE) {

            }


            if(outer.mEnableDragByOpener){
                if(event.getAction()== MotionEvent.ACTION_MOVE) {

                    // Once the distance reaches the threshold it is no longer recomputed. From
                    // that point, later MOVE events are judged only by the value stored here.
                    if(moveStartDistance< moveTreshold){
                        float diffX = x - downPoint.x;
                        float diffY = y- downPoint.y;

                        moveStartDistance = Math.sqrt(diffX*diffX+diffY*diffY);
                    }
                }
                
                if(event.getAction()!= MotionEvent.ACTION_MOVE)
                    outer.mDragOnTouchListener.onTouch(view, event);
                else if( moveStartDistance> moveTreshold)
                    outer.mDragOnTouchListener.onTouch(view, event);

            }
            return false;
        }
    }

    /**
     * The methods are empty by default, so a subclass overrides only the callbacks it needs.
     */
    public static class WidgetListener{
        public void onOpen(){}
        public void onClose(){}
    }

    /**
     * Forwards preference changes to onPrefChanged while the widget is still referenced. Otherwise
     * it drops them.
     */
    private static class InnerPrefsListener extends PrefHelper.PrefsListener {
        WeakReference outerPtr;

        public InnerPrefsListener(WidgetOverlay instance){
            outerPtr = new WeakReference(instance);
        }

        @Override
        public void onPrefChanged(String pPrefName) {
            WidgetOverlay outer = (WidgetOverlay)outerPtr.get();
            if (outer != null) {

                outer.onPrefChanged(pPrefName);

            }
        }
    };

    /**
     * Forwards server state changes to onServerStateChanged, which ends the widget on stop or
     * refreshes the home panel.
     */
    private static class ServerStateListenerImpl extends ServerManager.ServerStateListener{
        WeakReference outerPtr;

        public ServerStateListenerImpl(WidgetOverlay instance){
            outerPtr = new WeakReference(instance);
        }

        @Override
        public void onStateChanged(int pState) {
            WidgetOverlay outer = (WidgetOverlay)outerPtr.get();
            if (outer != null) {
                outer.onServerStateChanged(pState);

            }
        }
    };

    /**
     * Converts the pointer's screen position back to native coordinates and stores it as the
     * current target app's scroll area, the reverse of onAreaButtonClick.
     */
    private static class AreaPointerListenerImpl extends AreaPointerOverlay.AreaPointerListener {
        WeakReference outerPtr;

        public AreaPointerListenerImpl(WidgetOverlay instance){
            outerPtr = new WeakReference(instance);
        }

        @Override
        public void onPointerChanged(Point pos) {
            WidgetOverlay outer = (WidgetOverlay)outerPtr.get();
            if (outer != null) {
                TargetApp targetApp = G.getTargetAppsManager().getCurrentTargetApp();
                // switch from screen pos to native pos
                pos =  Gtaf.getDisplayHelper().toNativePos(pos);
                targetApp.setScrollAreaX(pos.x);
                targetApp.setScrollAreaY(pos.y);
                targetApp.persist();
            }
        }
    };

    /**
     * The instance is created when this holder class is first used, which happens inside
     * getInstance.
     */
    private static class Loader {
        private static final WidgetOverlay INSTANCE = new WidgetOverlay(Gtaf.getContext());
    }

   /**
    * Called by the speed bar with the released progress value, and only for pro users.
    */
   protected  interface SpeedBarListener{
        public void onSpeedChangedListener(int speed);
    }
}
