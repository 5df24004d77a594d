/*
 * Shows a short-lived action icon over a disc, either growing and fading out or blinking at a
 * fixed size. The icon can be play, pause or stop, a pair of triangles pointing one way, a bar
 * with a triangle, or a line of text. The animation methods block the calling thread. Each frame
 * redraws an off-screen bitmap through regenerateBackground, posts an invalidate, and waits on
 * mShowCond for the frame time. onDraw only copies that bitmap, and both sides lock
 * mDrawingObject. The view must be sized before animating, because onSizeChanged creates the
 * bitmap and computes the center and diameters the frame math uses.
 */
package com.privenex.tiltscroll.ui.components.actionIconOverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Three separate locks have separate jobs: the view monitor (the synchronized methods) serialises
 * animations, mShowMutex with mShowCond times and interrupts frames, and mDrawingObject guards the
 * bitmap.
 */
public class ActionIconView extends View {
    String TAG = ActionIconView.class.getSimpleName();
    private Context mContext;
    private float mCenterX,mCenterY;
    private float mWidth, mHeight;
    private boolean mIsVisible = true;

    /**
     * Set by initSizes: mStartDiameter is 30% of the shorter side and mExpansion is the rest, so a
     * 300 px short side gives 90 and 210.
     */
    private int mStartDiameter, mExpansion;

    /**
     * Icon kinds checked by drawIcon; any other value draws the disc with no icon.
     */
    public static int TYPE_PLAY = 0;
    public static int TYPE_PAUSE = 1;
    public static int TYPE_STOP = 2;
    public static int TYPE_PLAY_UP = 3;
    public static int TYPE_PLAY_RIGHT = 4;
    public static int TYPE_PLAY_DOWN = 5;
    public static int TYPE_PLAY_LEFT = 6;
    public static int TYPE_PLAY_UP_TO_END = 7;
    public static int TYPE_PLAY_RIGHT_TO_END = 8;
    public static int TYPE_PLAY_DOWN_TO_END = 9;
    public static int TYPE_PLAY_LEFT_TO_END = 10;
    public static int TYPE_SHOW_TEXT = 11;



    private int mType = TYPE_PLAY;

    // xml attributes
    public static String ATTR_POWER = "power";
    public static String ATTR_PLAY = "play";
    /**
     * Raw string read by parseAttrs; stays empty when the view is built from code.
     */
    private String mTypeAttr = "";

    private WeakArrayList mListeners;
    private float mStrokeWidth;
    /**
     * Alpha on the 0 to 255 scale used for a whole blink; blinkAction truncates it to int.
     */
    private float mOptions_Alpha;

    /**
     * Shorter of the measured width and height: the disc diameter during a blink and the size the
     * expansion grows toward.
     */
    private float mMinDimension;



    // Animation
    private static int FPS = 30;
    /**
     * Integer division gives 33 ms per expansion frame, so the default 20 frames take about 660 ms
     * plus drawing time.
     */
    private static int EXPAND_SLEEP_TIME = 1000 / FPS;
    /**
     * Each blink colour stays up this long unless interruptShow wakes the wait early.
     */
    private static int BLINK_SLEEP_TIME = 500;
    private static int EXPAND_FRAMES = 20;


    /**
     * mShowMutex owns mShowCond; every frame wait and every interruptShow signal goes through that
     * pair.
     */
    private ReentrantLock mShowMutex, mAnimationMutex;
    private Condition mShowCond, mAnimationCond;
    /**
     * Volatile so that a false written by stopAnimation or interruptShow on another thread is seen
     * by the running loop at its next check.
     */
    private volatile boolean mIsAnimating;

    /**
     * The expansion starts at 30% of the short side and 90% opacity, and ends fully transparent.
     */
    private static float EXPAND_START_DIAMETER_FACTOR = 0.3f;
    private static float EXPAND_START_ALPHA_FACTOR = 0.9f;
    private static float EXPAND_END_ALPHA_FACTOR = 0.0f;
    /**
     * The icon's bounding size is one third of the disc it sits on, whatever size the disc has in
     * the current frame.
     */
    private static float ICON_DIAMETER_RATIO = 1.0f/3.0f;
    private int mFColor, mBColor;
    private float mIconDiameter;
    private float mIconRadius;
    private boolean mDrawCircleBorder;
    /**
     * Frame count for the next expansion: 20 by default, replaced by setSpeed.
     */
    private int mExpandFrames;
    private String mCenteredText;
    /**
     * Multiplier from icon radius to text size, computed in setCenteredText; until that call it is
     * 0, which gives a text size of 0.
     */
    float mCenteredTextHeightFactor;



    /**
     * Built from code, so there are no XML attributes and mTypeAttr stays empty.
     */
    public ActionIconView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * parseAttrs runs before init; init then creates the locks, paints and colours and sets the
     * type to TYPE_PLAY.
     */
    public ActionIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        parseAttrs(attrs);
        init();
    }

    void parseAttrs(AttributeSet attrs){
        // Read through the theme, so styled values apply too; only index 0 of the StartButtonView
        // styleable is read, and getString gives null when the attribute is absent.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StartButtonView,
                0, 0);

        mTypeAttr = a.getString(0);
        // A recycled TypedArray must not be read again, which is why the value is copied out
        // first.
        a.recycle();

        if (mTypeAttr == ATTR_PLAY){
            mType = TYPE_PLAY;
        }else if (mTypeAttr == ATTR_POWER){
            mType = TYPE_PLAY;
        }
    }

    /**
     * Creates the locks before any animation can use them and the paints before setType;
     * mBackground stays null until the view is first sized.
     */
    void init(){

        mListeners = new WeakArrayList();
        mStrokeWidth = 5;
        mDrawingObject = new Object();
        
    
        mAnimationMutex = new ReentrantLock();
        mShowMutex = new ReentrantLock();

        mAnimationCond = mAnimationMutex.newCondition();
        mShowCond = mShowMutex.newCondition();

        mExpandFrames = EXPAND_FRAMES;
        mDrawCircleBorder = false;

        // Default blink opacity is half of 255, i.e. 127.5, which blinkAction truncates to 127.
        mOptions_Alpha = (float) (255 * 0.5);
        initDrawingTools();
        setType(TYPE_PLAY);
    }

    /**
     * Takes a fraction of full opacity, so 0.8 gives 204; only blinks use it, because expansions
     * set their own alpha per frame.
     */
    public void setCustomAlpha(float factor){
        mOptions_Alpha = 255* factor;
    }

    public void setSpeed(int speed){

        // Higher speed means fewer frames, so a shorter animation. For example, speed 50 gives
        // (100 - 50) * 0.7 = 35 frames and speed 0 gives 70; speed 100 still gets one frame.
        mExpandFrames = Math.max(1, (int) ((100 - speed) * 0.7f));
    }

    /**
     * Call this before showing TYPE_SHOW_TEXT: drawCenteredText uses both the text and the factor
     * computed here.
     */
    public void setCenteredText(String text){
        mCenteredText = text;
        mCenteredTextHeightFactor = Gtaf.getDrawHelper().getTextHeightFactor(mCenteredText);
    }

    /**
     * The sizes and a fresh transparent bitmap are rebuilt on every size change, so a resize drops
     * the current frame until an animation draws again.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (mIsVisible){
            initSizes();
            initBackground();
        }

    }


    /**
     * Blocks the caller for up to timeMs while blinking, then clears the view. A call made while
     * another animation of this view runs waits for it to end.
     */
    public synchronized void blinkAction(final int type, final long timeMs){
        try {
        stopAnimation();
        // Held for the whole blink; await inside animateBlinking releases every hold while it
        // waits, which lets interruptShow take the lock and signal.
        mShowMutex.lock();

        setType(type);
        // A blink keeps one alpha throughout; only the foreground colour alternates.
        mAlpha = (int) mOptions_Alpha;

        mIsAnimating = true;
        animateBlinking(timeMs);


        }finally {
            // Runs even when the blink ends early. A zero-size regenerate clears the bitmap and
            // draws only zero-radius shapes, so the view goes blank.
            regenerateBackground(0, 0);
            invalidateOnUi();
            mShowMutex.unlock();
        }

    }

    /**
     * Wakes a pending frame wait at once instead of letting it time out, and the cleared flag then
     * ends the loop. If no wait is in progress the signal is lost, but the flag still ends the
     * loop at its next check.
     */
    public void interruptShow(){
        mShowMutex.lock();
        try {
            mIsAnimating = false;
            mShowCond.signal();
        }finally {
            mShowMutex.unlock();
        }
    }

    /**
     * Blocks the caller for the whole expansion, which is about mExpandFrames * 33 ms. A call made
     * while another animation of this view runs waits for it to end.
     */
    public synchronized void animateAction(final int type){
        try {
            stopAnimation();
            mShowMutex.lock();

            setType(type);
            // The expanding disc is drawn as a plain fill, with no border.
            mDrawCircleBorder = false;

            mIsAnimating = true;
            // Nothing clears the bitmap afterwards: the last frame is drawn with alpha 0, which is
            // what hides the disc.
            animateExpansion(mStartDiameter, mExpansion);


        } finally {

            mShowMutex.unlock();


        }

    }

    /**
     * Only clears the flag. A running loop notices once its current wait times out, up to 33 ms
     * for an expansion or 500 ms for a blink; interruptShow ends it sooner.
     */
    public void stopAnimation(){
        mIsAnimating = false;
    }





    /**
     * If either axis has no size limit, the view asks for 100 by 100 px. Otherwise it takes the
     * full given size for both EXACTLY and AT_MOST, so wrap_content fills the available space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth, measuredHeight;


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            //Be whatever you want
            measuredWidth = 100;
            measuredHeight = 100;

        } else {
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

    }
    /////////////////////////////////////////////////////////////////////
    // animation
    /////////////////////////////////////////////////////////////////////
    private synchronized void animateBlinking(long timeMs){

        // The time limit is checked only at the top of each loop, so the blink can overrun timeMs
        // by up to one 500 ms frame. With timeMs 1200, frames start near 0, 500 and 1000 ms, show
        // on, off, on, and the loop exits around 1500 ms.
        long startTime = System.currentTimeMillis();
        int colorON = Gtaf.getAppHelper().getResColor(com.privenex.tiltscroll.free.R.color.actionIcon_fc);
        int colorOFF = Gtaf.getAppHelper().getResColor(com.privenex.tiltscroll.free.R.color.actionIcon_blink_fc);


        boolean toggle = false;
        while (mIsAnimating && (System.currentTimeMillis() - startTime) <= timeMs) {



            if (toggle == true){
                mFColor = colorOFF;
            }else{
                mFColor = colorON;
            }
            toggle = !toggle;
            // Every blink frame draws the full-size disc; only mFColor changes between frames.
            regenerateBackground((int) mMinDimension, (int) mMinDimension);
            invalidateOnUi();
            try {
                mShowMutex.lock();
                // A timed wait rather than a sleep, so a signal from interruptShow ends the frame
                // early.
                mShowCond.await(BLINK_SLEEP_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogHelper.logx(e);

                break;
            } finally {
                mShowMutex.unlock();


            }

        }
        // Later icons are drawn in the normal colour, whichever frame the blink ended on.
        mFColor = colorON;

    }

    /**
     * Grows the disc from startDiameter toward mMinDimension while it fades. With a 300 px short
     * side and 20 frames, the step is 10, so frames draw diameters 90, 100 … 280 with alpha 229,
     * 218 … 20. The closing draw then uses diameter 290 and alpha 0.
     */
    private synchronized void animateExpansion(int startDiameter, int expansion){

        int frames = mExpandFrames;

        // Truncated, so the disc stops short of mMinDimension; if frames exceed the gap, the step
        // is 0 and the disc never grows.
        int diameterStep = (int) ((mMinDimension - startDiameter) / frames);


        int alphaStart = (int) (255 * EXPAND_START_ALPHA_FACTOR);
        int alphaEnd = (int) (255 * EXPAND_END_ALPHA_FACTOR);

        int alphaDiff = Math.abs(alphaEnd - alphaStart);
        // alphaDiff / frames is integer division before the ceil. With a start of 229 (255 * 0.9
        // truncated), an end of 0 and 20 frames, 229 / 20 = 11, so the step is -11. The sign makes
        // alpha fall, because the start factor is larger than the end factor.
        int alphaStep =  (int) ((EXPAND_START_ALPHA_FACTOR > EXPAND_END_ALPHA_FACTOR ? -1 : 1) * Math.ceil(alphaDiff / frames));

        int alpha = alphaStart;

        int delta = 0;
        int cycle = 0;
        // A cleared mIsAnimating ends the loop early, and the closing draw below still runs at
        // whatever size was reached.
        while (mIsAnimating && cycle < frames) {
            mAlpha = alpha;
            regenerateBackground(startDiameter + delta, startDiameter + delta);
            invalidateOnUi();
            try {
                mShowMutex.lock();

                mShowCond.await(EXPAND_SLEEP_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogHelper.logx(e);

                break;
            } finally {
                mShowMutex.unlock();

            }

            cycle ++;

            delta +=diameterStep;
            alpha  += alphaStep;


        }

        // Alpha 0 makes this last frame invisible, which is how the expansion hides itself.
        mAlpha = alphaEnd;
        regenerateBackground(startDiameter + delta, startDiameter + delta);
        invalidateOnUi();

    }

    /////////////////////////////////////////////////////////////////////
    // drawing
    /////////////////////////////////////////////////////////////////////


    public void setType(final int type) {

        // Only records the type; it takes effect at the next regenerateBackground, not at once.
        mType = type;


    }

    private Canvas mBackgroundCanvas;
    private Paint mPaint;
    private Paint mBackgroundPaint;
    private Bitmap mBackground;
    private Object mDrawingObject;
    /**
     * Written by the animation loops and read by drawBase and drawIcon within the same regenerate
     * call.
     */
    private volatile int mAlpha;


    /////////////////////////////////////////////////////////////////////
    //  Background
    /////////////////////////////////////////////////////////////////////




    private void initBackground(){



        // The old bitmap is recycled explicitly only on pre-Honeycomb versions; on later ones the
        // garbage collector reclaims it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mBackground!=null){
            mBackground.recycle();
        }
        // The bitmap covers the whole view. Until it exists (the first onSizeChanged),
        // regenerateBackground draws nothing.
        mBackground = Bitmap.createBitmap((int)mWidth, (int)mHeight, Bitmap.Config.ARGB_8888);


        mBackgroundCanvas = new Canvas(mBackground);
    }

    /**
     * The animation loops run on the caller's thread, and View.invalidate must run on the UI
     * thread, so the call is wrapped in a Runnable passed to postOnUi.
     */
    private void invalidateOnUi(){
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                invalidate();

            }});

    }

    /**
     * Copies the prepared bitmap only; all shape drawing happens earlier, in regenerateBackground.
     */
    protected void onDraw(Canvas canvas) {
        if (mIsVisible){
            drawBackground(canvas);
        }

    }



    private void initDrawingTools() {
        mBackgroundPaint = new Paint();
        // Filtering and dither smooth the bitmap copy in onDraw.
        mBackgroundPaint.setFilterBitmap(true);
        mBackgroundPaint.setDither(true);

        mPaint = new Paint();
        // Anti-aliasing smooths the circle and polygon edges; the bold face is used for
        // TYPE_SHOW_TEXT.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Starting colours; animateBlinking swaps mFColor during a blink and sets it back at the
        // end.
        mBColor = Gtaf.getAppHelper().getResColor(com.privenex.tiltscroll.free.R.color.actionIcon_bc);
        mFColor = Gtaf.getAppHelper().getResColor(com.privenex.tiltscroll.free.R.color.actionIcon_fc);

    }

    private void drawBackground(Canvas canvas){
        // Uses the same lock as regenerateBackground, so the UI thread never copies a frame that
        // is half redrawn.
        synchronized (mDrawingObject) {
            if (mBackground == null) {
                Log.w(TAG, "Background not created");
            } else {
                canvas.drawBitmap(mBackground, 0, 0, mBackgroundPaint);
            }

        }
    }
    /**
     * width and height are this frame's disc size, not the bitmap size. The icon gets a third of
     * the smaller one, so a 90 px disc carries a 30 px icon with radius 15.
     */
    private void regenerateBackground(int width, int height){

        mIconDiameter = Math.min(width, height) * ICON_DIAMETER_RATIO;
        mIconRadius = mIconDiameter/2;

        synchronized (mDrawingObject) {
            // Before onSizeChanged has created the canvas, nothing is drawn, though the icon size
            // fields above are already updated.
            if (mBackgroundCanvas == null)
                return;

            // CLEAR sets every pixel to transparent, so nothing from the previous frame, such as a
            // larger disc, remains.
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawBase(mBackgroundCanvas, width, height);
            drawIcon(mBackgroundCanvas);

        }

    }



     /**
      * Uses the measured size rather than the values passed to onSizeChanged; every disc and icon
      * is centered on the view's middle.
      */
     private void initSizes() {
         mWidth = getMeasuredWidth();
         mHeight = getMeasuredHeight();

         mStrokeWidth =  5;

         mCenterX = mWidth / 2;
         mCenterY = mHeight / 2;

         mMinDimension = Math.min(mWidth, mHeight);
         mStartDiameter = (int) (mMinDimension * EXPAND_START_DIAMETER_FACTOR);
         mExpansion = (int) (mMinDimension - mStartDiameter);

     }

    /**
     * Integer division halves the smaller size, so a 290 px frame gets radius 145 and a 91 px
     * frame gets 45.
     */
    private void drawBase(Canvas canvas, int width, int height){

        float radius = Math.min(width, height) / 2;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBColor);
        mPaint.setAlpha(mAlpha);
        canvas.drawCircle(mCenterX, mCenterY, radius, mPaint);


        if (mDrawCircleBorder){
            // A stroke is centered on its path, so insetting by half its width keeps the outer
            // edge on the disc edge: radius 100 gives a 10 px stroke drawn at 95, covering 90 to
            // 100.
            float strokeWidth = radius * 0.1f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mFColor);
            mPaint.setAlpha(mAlpha);
            mPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(mCenterX, mCenterY, radius - (strokeWidth / 2), mPaint);
        }
    }


    private void drawIcon(Canvas canvas){

        // Style and colour are reset here because drawBase may have left the shared paint in
        // STROKE mode or with the background colour.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFColor);
        mPaint.setAlpha(mAlpha);

        if (mType == TYPE_PLAY){
            drawPlayIcon(canvas);
        }else if(mType == TYPE_STOP){
            drawStopIcon(canvas);
        }else if(mType == TYPE_PAUSE){
            drawPauseIcon(canvas);
        }
        else if(mType == TYPE_PLAY_RIGHT){
            drawPlayRightIcon(canvas);
        }else if(mType == TYPE_PLAY_LEFT){
            drawPlayLeftIcon(canvas);
        }else if(mType == TYPE_PLAY_UP){
            drawPlayUpIcon(canvas);
        }else if(mType == TYPE_PLAY_DOWN){
            drawPlayDownIcon(canvas);
        }
        else if(mType == TYPE_PLAY_UP_TO_END){
            drawPlayUpToEndIcon(canvas);
        }else if(mType == TYPE_PLAY_DOWN_TO_END){
            drawPlayDownToEndIcon(canvas);
        }else if(mType == TYPE_PLAY_RIGHT_TO_END){
            drawPlayRightToEndIcon(canvas);
        }else if(mType == TYPE_PLAY_LEFT_TO_END){
            drawPlayLeftToEndIcon(canvas);
        }else if(mType == TYPE_SHOW_TEXT){
            drawCenteredText(canvas);
        }



    }

    /**
     * Draws Play icon.
     */
    private void drawPlayIcon(Canvas canvas) {

        // Not centered: with radius 15 the triangle spans from 15 px left of center to 30 px
        // right, and 15 px above and below.
        PointF[] playPoints = {
                new PointF( mCenterX - (mIconDiameter/2), mCenterY -  mIconRadius),
                new PointF( mCenterX + (mIconDiameter), mCenterY),
                new PointF( mCenterX - (mIconDiameter/2), mCenterY +mIconRadius)
        };




        drawPolygon(canvas,mPaint, playPoints);

    }

    private void drawPauseIcon(Canvas canvas) {

        // Each bar is r wide and 2r tall, and the two bars sit 0.5r apart across the center.
        RectF rectLeft = new RectF(
                mCenterX - (mIconRadius * 1.25f) ,
                mCenterY -  mIconRadius,
                mCenterX - (mIconRadius * 0.25f) ,
                mCenterY + mIconRadius
        );

        RectF rectRight = new RectF(
                mCenterX + (mIconRadius * 1.25f),
                mCenterY -  mIconRadius,
                mCenterX + (mIconRadius * 0.25f) ,
                mCenterY + mIconRadius
        );


        canvas.drawRect(rectLeft, mPaint);
        canvas.drawRect(rectRight, mPaint);

    }

    /**
     * Draws Stop icon.
     */
    private void drawStopIcon(Canvas canvas) {
        // A square of side 2r, the same box most other icons fill.
        RectF rect = new RectF(
                mCenterX - mIconRadius,
                mCenterY - mIconRadius,
                mCenterX + mIconRadius,
                mCenterY + mIconRadius
        );

        canvas.drawRect(rect, mPaint);

    }

    private void drawCenteredText(Canvas canvas) {



        Rect textRect = new Rect();

        // Text size scales with the current icon radius, so text grows with the disc during an
        // expansion.
        mPaint.setTextSize(mIconRadius * mCenteredTextHeightFactor);


        Dimension dim = Gtaf.getDrawHelper().getTextDimension(mCenteredText, mPaint);
        // drawText puts the baseline at y, so placing it half the text height below center centers
        // the text; a 40 by 20 px text starts 20 px left of center with its baseline 10 px below.
        int x = (int) mCenterX - dim.width/2;
        int y = (int) mCenterY + dim.height/2;
        canvas.drawText(mCenteredText, x, y, mPaint);

    }

    /**
     * Two triangles, each r wide and 2r tall, sit side by side from cx - r to cx + r, both
     * pointing right; the first apex touches the second base.
     */
    private void drawPlayRightIcon(Canvas canvas) {
        PointF[] triangle1Points = {
                new PointF( mCenterX - mIconRadius, mCenterY -  mIconRadius),
                new PointF( mCenterX, mCenterY),
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius)
        };

        drawPolygon(canvas, mPaint, triangle1Points);

        PointF[] triangle2Points = {
                new PointF( mCenterX, mCenterY -  mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY),
                new PointF( mCenterX, mCenterY +mIconRadius)
        };


        drawPolygon(canvas, mPaint, triangle2Points);

    }

    /**
     * Mirror of drawPlayRightIcon about the vertical center line, both triangles pointing left.
     */
    private void drawPlayLeftIcon(Canvas canvas) {
        PointF[] triangle1Points = {
                new PointF( mCenterX + mIconRadius, mCenterY -  mIconRadius),
                new PointF( mCenterX, mCenterY),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius)
        };

        drawPolygon(canvas, mPaint, triangle1Points);

        PointF[] triangle2Points = {
                new PointF( mCenterX, mCenterY -  mIconRadius),
                new PointF( mCenterX - mIconRadius, mCenterY),
                new PointF( mCenterX, mCenterY +mIconRadius)
        };

        drawPolygon(canvas, mPaint, triangle2Points);

    }

    /**
     * Two triangles stacked vertically, both pointing down: the upper runs from cy - r to its apex
     * at the center, the lower from the center to cy + r.
     */
    private void drawPlayDownIcon(Canvas canvas) {
        PointF[] triangle1Points = {
                new PointF( mCenterX - mIconRadius, mCenterY -  mIconRadius),
                new PointF( mCenterX, mCenterY),
                new PointF( mCenterX + mIconRadius, mCenterY - mIconRadius)
        };

        drawPolygon(canvas, mPaint, triangle1Points);

        PointF[] triangle2Points = {
                new PointF( mCenterX - mIconRadius, mCenterY ),
                new PointF( mCenterX, mCenterY + mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY)
        };

        drawPolygon(canvas, mPaint, triangle2Points);

    }

    /**
     * Mirror of drawPlayDownIcon about the horizontal center line, both apexes pointing up.
     */
    private void drawPlayUpIcon(Canvas canvas) {
        PointF[] triangle1Points = {
                new PointF( mCenterX - mIconRadius, mCenterY ),
                new PointF( mCenterX, mCenterY - mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY)
        };

        drawPolygon(canvas, mPaint, triangle1Points);

        PointF[] triangle2Points = {
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX, mCenterY),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius)
        };

        drawPolygon(canvas, mPaint, triangle2Points);

    }

    private void drawPlayUpToEndIcon(Canvas canvas) {

        // The bar spans from -r to -r/2, and the triangle's apex meets the bar's lower edge.
        float halfRadius = (mIconRadius/2);
        PointF[] trapezoidUpPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY - halfRadius ),
                new PointF( mCenterX + mIconRadius, mCenterY - halfRadius),
                new PointF( mCenterX + mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX - mIconRadius, mCenterY - mIconRadius),
        };

        drawPolygon(canvas, mPaint, trapezoidUpPoints);

        PointF[] triangleDownPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX, mCenterY - halfRadius ),

        };

        drawPolygon(canvas, mPaint, triangleDownPoints);

    }

    /**
     * The bar runs from r/2 to r below center; the triangle's base lies along cy - r and its apex
     * touches the bar's top edge at cy + r/2.
     */
    private void drawPlayDownToEndIcon(Canvas canvas) {

        float halfRadius = (mIconRadius/2);
        PointF[] trapezoidDownPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY + halfRadius),
                new PointF( mCenterX - mIconRadius, mCenterY + halfRadius),
        };

        drawPolygon(canvas, mPaint, trapezoidDownPoints);

        PointF[] triangleUpPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX, mCenterY + halfRadius ),

        };

        drawPolygon(canvas, mPaint, triangleUpPoints);

    }

    /**
     * The bar runs from cx + r/2 to cx + r; the triangle's base lies on cx - r and its apex meets
     * the bar at cx + r/2.
     */
    private void drawPlayRightToEndIcon(Canvas canvas) {


        float halfRadius = (mIconRadius/2);
        PointF[] trapezoidRightPoints = {
                new PointF( mCenterX + halfRadius, mCenterY - mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius),
                new PointF( mCenterX + halfRadius, mCenterY + mIconRadius),
        };

        drawPolygon(canvas, mPaint, trapezoidRightPoints);

        PointF[] triangleLeftPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX + halfRadius, mCenterY),
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius),

        };

        drawPolygon(canvas, mPaint, triangleLeftPoints);


    }

    /**
     * Mirror of drawPlayRightToEndIcon: the bar runs from cx - r to cx - r/2, with the apex at cx
     * - r/2.
     */
    private void drawPlayLeftToEndIcon(Canvas canvas) {


        float halfRadius = (mIconRadius/2);
        PointF[] trapezoidLeftPoints = {
                new PointF( mCenterX - mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX - halfRadius, mCenterY - mIconRadius),
                new PointF( mCenterX - halfRadius, mCenterY + mIconRadius),
                new PointF( mCenterX - mIconRadius, mCenterY + mIconRadius),
        };

        drawPolygon(canvas, mPaint, trapezoidLeftPoints);

        PointF[] triangleRightPoints = {
                new PointF( mCenterX + mIconRadius, mCenterY - mIconRadius),
                new PointF( mCenterX - halfRadius, mCenterY),
                new PointF( mCenterX + mIconRadius, mCenterY + mIconRadius),

        };

        drawPolygon(canvas, mPaint, triangleRightPoints);


    }

    /**
     * Joins the points in order and closes back to the first; fill or stroke comes from the
     * paint's current style, which drawIcon sets to FILL. An empty array fails at points[0].
     */
    void drawPolygon(Canvas canvas, Paint paint,PointF[] points){
        Path path = new Path();
        path.reset();

        path.moveTo(points[0].x, points[0].y);

        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }

        path.close();

        canvas.drawPath( path, paint );
    }




}
