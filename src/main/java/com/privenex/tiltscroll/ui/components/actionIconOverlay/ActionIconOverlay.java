/*
 * Shows a full-screen overlay window with animated action icons: one large icon in the centre and
 * four smaller icons at the sides. Callers call start() to post adding the view to the window
 * manager on the UI thread, and end() to stop all icons and post its removal. The animate methods
 * stop the current icon on the caller's thread, then post the choice of icon to a private
 * HandlerThread. mIsStarted decides whether requests are honoured, and mIsVisible tracks whether
 * the view is attached. One shared instance, built from G.getContext(), is reached through
 * getInstance().
 */
package com.privenex.tiltscroll.ui.components.actionIconOverlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

import java.util.concurrent.locks.ReentrantLock;

public class ActionIconOverlay extends FrameLayout {
    String TAG = ActionIconOverlay.class.getSimpleName();

    /**
     * Passed to blinkAction for the four side icons only; centred icon animations go through
     * animateAction without this value.
     */
    private static int SIDE_ICON_SHOW_DELAY = 2000;

    private Context mContext;
    private WindowManager.LayoutParams mOverlayLayoutParams;

    /**
     * Volatile because start and end write it under mStartMutex while animateActionTask reads it
     * on the handler thread without the lock.
     */
    private volatile boolean  mIsStarted;
    private ReentrantLock mStartMutex;
    /**
     * Set in show(), in the first-layout listener and by onViewLoaded; cleared in hide() and on
     * detach, so show() re-adds the view after any removal.
     */
    private volatile boolean mIsVisible;
    private Object mVisibilityMutex;
    private ActionIconView mCenteredActionIcon;
    private ActionIconView mTopActionIcon;
    private ActionIconView mRightActionIcon;
    private ActionIconView mLeftActionIcon;
    private ActionIconView mBottomActionIcon;

    private volatile HandlerThread mThread;
    private volatile Handler mHandler;
    private WindowManager mWinManager;
    /**
     * Last icon given an animation. It is written on the handler thread, read by animateAction on
     * the caller's thread to interrupt it, and reset to null by start().
     */
    private ActionIconView mActiveActionIcon;

    public ActionIconOverlay(Context context) {
        super(context);
        mContext = context;
        init();
    }


    public static ActionIconOverlay getInstance(){
        return Loader.INSTANCE;
    }

    void init(){

        // Every animation dispatch runs on this thread's looper, not on the calling thread or the
        // UI thread.
        mThread = new HandlerThread("ActionIconOverlay thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Must run before initView and after mContext is set, because it reads mContext to get the
        // WindowManager.
        initWinManager();
        mIsVisible = false;

        mIsStarted = false;
        mStartMutex = new ReentrantLock();
        mVisibilityMutex = new Object();
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);


        initView();
    }

    private void initView(){

        // Icon sizes scale with the screen diameter and the cast truncates; a diameter of 2000
        // gives side icons of 200 and a centred icon of 600.
        int windowSize = Gtaf.getScreenDiameter();
        int sideIconSize = (int)(windowSize*0.1f);
        int actionIconSize = (int)(windowSize*0.3f);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the addView below supplies MATCH_PARENT layout params for
        // the layout.
        RelativeLayout overlayLayout = (RelativeLayout) inflater.inflate(R.layout.action_icon_overlay, this, false);


        mCenteredActionIcon = (ActionIconView)overlayLayout.findViewById(R.id.aivCenteredActionIcon);
        mTopActionIcon = (ActionIconView)overlayLayout.findViewById(R.id.aivTopActionIcon);
        mRightActionIcon = (ActionIconView)overlayLayout.findViewById(R.id.aivRightActionIcon);
        mLeftActionIcon = (ActionIconView)overlayLayout.findViewById(R.id.aivLeftActionIcon);
        mBottomActionIcon = (ActionIconView)overlayLayout.findViewById(R.id.aivBottomActionIcon);

        Gtaf.getViewHelper().resizeView(mCenteredActionIcon, actionIconSize, actionIconSize);
        Gtaf.getViewHelper().resizeView(mTopActionIcon, sideIconSize, sideIconSize);
        Gtaf.getViewHelper().resizeView(mRightActionIcon, sideIconSize, sideIconSize);
        Gtaf.getViewHelper().resizeView(mLeftActionIcon, sideIconSize, sideIconSize);
        Gtaf.getViewHelper().resizeView(mBottomActionIcon, sideIconSize, sideIconSize);

        mCenteredActionIcon.setSpeed(75);

        // Side icons are drawn partly transparent; the centred icon keeps its default alpha.
        mTopActionIcon.setCustomAlpha(0.6f);
        mRightActionIcon.setCustomAlpha(0.6f);
        mLeftActionIcon.setCustomAlpha(0.6f);
        mBottomActionIcon.setCustomAlpha(0.6f);


        addView(overlayLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

    }

    private void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE puts the window above other apps, and the flags below stop it taking focus or
        // touches, so input passes through to whatever is underneath.
        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height =  ViewGroup.LayoutParams.MATCH_PARENT;

        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

    }


    /**
     * Interrupts all five icons, not just the active one, so nothing keeps animating after end().
     */
    public void cancelShowActions() {
        mCenteredActionIcon.interruptShow();
        mTopActionIcon.interruptShow();
        mBottomActionIcon.interruptShow();
        mRightActionIcon.interruptShow();
        mLeftActionIcon.interruptShow();
    }

    /**
     * The lock orders this against end(). show() is only posted, so mIsStarted can become true
     * before the view is attached; requests made in that gap still run.
     */
    public void start() {
        mStartMutex.lock();
        try {
            if(!mIsStarted){
                // Cleared so the first animateAction after a restart has no stale icon to
                // interrupt.
                mActiveActionIcon = null;
                showOnUi();
                mIsStarted = true;
            }
        } finally {
            mStartMutex.unlock();
        }
    }

    /**
     * Repeated calls do nothing once stopped. Animations are cancelled at once, but removal of the
     * window is posted to the UI thread.
     */
    public void end() {
        mStartMutex.lock();
        try {
            if (mIsStarted) {
                cancelShowActions();
                hideOnUi();
                mIsStarted = false;
            }
        } finally {
            mStartMutex.unlock();
        }
    }


    public void animatePlay(){
        animateAction(ActionIconView.TYPE_PLAY);
    }

    public void animatePause(){
        animateAction(ActionIconView.TYPE_PAUSE);
    }

    public void animateStop(){
        animateAction(ActionIconView.TYPE_STOP);
    }

    public void animatePlayUp() {
        animateAction(ActionIconView.TYPE_PLAY_UP);
    }

    public void animatePlayRight() {
        animateAction(ActionIconView.TYPE_PLAY_RIGHT);
    }

    public void animatePlayDown() {
        animateAction(ActionIconView.TYPE_PLAY_DOWN);
    }

    public void animatePlayLeft() {
        animateAction(ActionIconView.TYPE_PLAY_LEFT);
    }

    public void animatePlayUpToEnd() {
        animateAction(ActionIconView.TYPE_PLAY_UP_TO_END);
    }

    public void animatePlayDownToEnd() {
        animateAction(ActionIconView.TYPE_PLAY_DOWN_TO_END);
    }

    public void animatePlayRightToEnd() {
        animateAction(ActionIconView.TYPE_PLAY_RIGHT_TO_END);
    }

    public void animatePlayLeftToEnd() {
        animateAction(ActionIconView.TYPE_PLAY_LEFT_TO_END);
    }


    /**
     * The preference is a percentage added on top of normal speed; a value of 50 gives 1 + 0.5 =
     * 1.5, shown as "1.5x".
     */
    public void animateAcceleration(){

        float accel = (1f+( G.getPrefHelper().getScrollAcceleration()/100f));
        mCenteredActionIcon.setCenteredText(accel+"x");
        animateAction(ActionIconView.TYPE_SHOW_TEXT);
    }

    public void animateDeceleration() {

        // Here the percentage is the whole factor; a value of 50 gives 0.5, shown as "0.5x".
        float accel = G.getPrefHelper().getScrollDeceleration() / 100f;
        mCenteredActionIcon.setCenteredText(accel + "x");
        animateAction(ActionIconView.TYPE_SHOW_TEXT);
    }

    public void animateNormalSpeed() {
        mCenteredActionIcon.setCenteredText("1x");
        animateAction(ActionIconView.TYPE_SHOW_TEXT);
    }

    /**
     * Clearing mIsVisible here keeps the flag right even when the window is removed by something
     * other than hide().
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();

    }

    private void onViewLoaded(){
        mIsVisible = true;

    }

    private void onViewUnloaded(){
        mIsVisible = false;
    }


    /**
     * Runs on the handler thread and ignores every request unless started. The four plain
     * directional types blink the matching side icon. Play, pause, stop, the four to-end types and
     * text all animate the centred icon. An unknown type does nothing and leaves mActiveActionIcon
     * as it was.
     */
    private void animateActionTask(int type) {
        if (mIsStarted) {
            if (type == ActionIconView.TYPE_PLAY || type == ActionIconView.TYPE_PAUSE) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            }else if(type == ActionIconView.TYPE_STOP){
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);

            } else if (type == ActionIconView.TYPE_PLAY_UP) {
                mActiveActionIcon = mTopActionIcon;
                mTopActionIcon.blinkAction(type, SIDE_ICON_SHOW_DELAY);

            } else if (type == ActionIconView.TYPE_PLAY_DOWN) {
                mActiveActionIcon = mBottomActionIcon;
                mBottomActionIcon.blinkAction(type, SIDE_ICON_SHOW_DELAY);

            } else if (type == ActionIconView.TYPE_PLAY_RIGHT) {
                mActiveActionIcon = mRightActionIcon;
                mRightActionIcon.blinkAction(type, SIDE_ICON_SHOW_DELAY);
            } else if (type == ActionIconView.TYPE_PLAY_LEFT) {
                mActiveActionIcon = mLeftActionIcon;
                mLeftActionIcon.blinkAction(type, SIDE_ICON_SHOW_DELAY);
            } else if (type == ActionIconView.TYPE_PLAY_UP_TO_END) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            } else if (type == ActionIconView.TYPE_PLAY_DOWN_TO_END) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            } else if (type == ActionIconView.TYPE_PLAY_RIGHT_TO_END) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            } else if (type == ActionIconView.TYPE_PLAY_LEFT_TO_END) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            } else if (type == ActionIconView.TYPE_SHOW_TEXT) {
                mActiveActionIcon = mCenteredActionIcon;
                mCenteredActionIcon.animateAction(type);
            }
        }
    }

    /**
     * The previous icon is stopped right away on the caller's thread, before the new task is
     * queued, so it stops even if that task is later skipped because the overlay is not started.
     */
    private void animateAction(final int type) {
        if(mActiveActionIcon != null)
            mActiveActionIcon.interruptShow();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animateActionTask(type);
            }
        });
    }




    /**
     * Meant to run on the UI thread, through showOnUi. The listener removes itself after the first
     * global layout, so onViewLoaded fires only once per show.
     */
    public void show() {
        synchronized (mVisibilityMutex) {
            if (!mIsVisible) {
                final View view = this;
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Gtaf.getViewHelper().removeOnGlobalLayoutListener(view, this);
                        onViewLoaded();

                    }
                });

                // The parent check keeps the view from being added to the window manager a second
                // time while it is still attached.
                if (getParent() == null)
                    mWinManager.addView(this, mOverlayLayoutParams);

                // Marked visible right away rather than waiting for layout, so a second show()
                // before layout does not register another listener.
                mIsVisible = true;
            }
        }
    }

    public void showOnUi() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };

        Gtaf.getAppHelper().postOnUi(r);
    }

    /**
     * Removal only happens while attached; removing the view also triggers onDetachedFromWindow,
     * which clears mIsVisible again.
     */
    public void hide() {
        synchronized (mVisibilityMutex) {
            if (mIsVisible) {
                if (getParent() != null)
                    mWinManager.removeView(this);

                mIsVisible = false;
            }
        }
    }


    public void hideOnUi() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        Gtaf.getAppHelper().postOnUi(r);
    }



    /**
     * Holder class: the JVM builds INSTANCE once, on the first getInstance call, and class
     * initialisation makes that single construction thread-safe.
     */
    private static class Loader{
        private static final ActionIconOverlay INSTANCE = new ActionIconOverlay(G.getContext());
    }
}
