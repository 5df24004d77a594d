/*
 * Draws a square, circular power-style toggle button whose look follows a state (off, on or busy)
 * and an optional ring progress bar, and reports taps inside the round inner button to registered
 * click listeners. Geometry is kept in unit coordinates from 0 to 1 and scaled to the measured
 * side length when drawn. After a size change, two offscreen bitmaps are created, and each state,
 * progress or press change redraws the dynamic one under a shared lock. onDraw only copies those
 * bitmaps to the screen, so nothing appears until onSizeChanged has run.
 */
package com.privenex.tiltscroll.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.free.R;

public class StartButtonView extends View {
    String TAG = StartButtonView.class.getSimpleName();

    public static int TYPE_POWER = 0;
    public static int TYPE_PLAY = 1;

    public static int STATE_OFF = 0;
    public static int STATE_ON = 1;
    public static int STATE_PROCESS = 2;

    private int mOnIconResID;
    private int mOffIconResID;

    private int mProgressTrackBgColor;
    private int mProgressColor;

    private int mInnerBtnBgStartColor;
    private int mInnerBtnBgEndColor;
    private int mInnerDipBgStartColor;
    private int mInnerDipBgEndColor;
    private int mShadowColor;
    private int mGlowColor;

    private boolean mIsProgressing;

    private boolean mIsVisible = true;
    int mWidth = -1;
    int mHeight = -1;

    int mHCenter = -1;
    int mVCenter = -1;

    /**
     * Volatile because state setters may be called off the UI thread; those paths redraw through
     * invalidateOnUi rather than invalidate.
     */
    private volatile int mState = STATE_OFF;
    /**
     * A fraction of a full turn, 0 to 1, despite the setter parameter names: 0.25 draws a quarter
     * ring.
     */
    private float mProgress = 0;
    private boolean mIsPressed = false;

    private Context mContext;

    private WeakArrayList mOnClickListeners;

    private RectF viewRect;

    /**
     * Guards both offscreen bitmaps so onDraw never copies a bitmap while regenerateDynamicBG is
     * still painting into it.
     */
    private Object mDrawMutex = new Object();

    Bitmap mPowerButtonBitmap = null;

    Bitmap mBackground;
    Canvas mBackgroundCanvas;

    /**
     * Redrawn on every state, press or progress change; mBackground is drawn beneath it.
     */
    Bitmap mDynamicBG;
    Canvas mDynamicBGCanvas;

    RectF mProgressRect;
    Paint mProgressPaint;
    Paint mProgressThumbPaint;
    Paint mPowerButtonPaint;

    Paint mDropShadowPaint;

    RectF mProgressTrackRect;
    Paint mProgressTrackPaint;

    Paint mInnerRimOverlapPaint;

    Paint mInnerBtnShadowPaint;
    RectF mInnerBtnShadowRect;

    Paint mInnerBtnPaint;
    RectF mInnerBtnRect;

    Paint mInnerDipPaint;
    RectF mInnerDipRect;

    private Paint backgroundPaint;


    /**
     * Both factors multiply mOuterRimSize, so the shadow scales with the rim: 0.09 gives 0.045
     * below and 0.009 above the inner button.
     */
    float mShadowBigSizeFactor = 0.5f;
    float mShadowSmallSizeFactor = 0.10f;

    float mOuterRimSize;
    float mProgressTrackSize;
    float mShadowBigSize;
    float mShadowSmallSize;
    /**
     * Inset of the progress track from each edge in unit coordinates, giving a track rect of 0.05
     * to 0.95.
     */
    float mPadding = 0.05f;

    boolean mEnableShadow = false;


    public StartButtonView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * The defaults must be loaded before init, because initDrawingTools copies the progress and
     * track colors into their paints.
     */
    public StartButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        loadDefaultValues();
        parseAttrs(attrs);
        init();
    }

    void parseAttrs(AttributeSet attrs) {
    }

    void init() {
        mIsProgressing = false;

        mOnClickListeners = new WeakArrayList();

        initDrawingTools();
    }

    private void loadDefaultValues() {
        mOnIconResID = 0;
        mOffIconResID = 0;

        // Colors come from the app's resources through the helper, so a view built with the
        // one-argument constructor skips this step.
        mShadowColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_dropShadow_bc);;
        mGlowColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_glow_bc);;

        mProgressTrackBgColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_progressTrack_bc);

        mProgressColor =  Gtaf.getAppHelper().getResColor(R.color.taf_startButton_progress_bc);

        mInnerBtnBgStartColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_innerBtn_bc_start);;
        mInnerBtnBgEndColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_innerBtn_bc_end);;

        mInnerDipBgStartColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_innerDip_bc_start);;
        mInnerDipBgEndColor = Gtaf.getAppHelper().getResColor(R.color.taf_startButton_innerDip_bc_end);;
    }


    private void setProgressTrackBgColor(int color){
        mProgressTrackBgColor = color;
    }

    public void setDropShadowColor(int color){
        mShadowColor = color;
    }

    public void setOnIcon(int resId){
        mOnIconResID = resId;
    }

    public void setOffIcon(int resId){
        mOffIconResID = resId;
    }

    public void setProgressColor(int color){
        mProgressColor = color;
    }


    public void enableShadow(boolean enabled){
        mEnableShadow = enabled;
    }

    /**
     * switchBusy redraws while mIsProgressing is still false, so the track and thumb first appear
     * on the next updateProgress.
     */
    public void startProgress() {
        switchBusy();
        mProgress = 0;
        mIsProgressing = true;
    }
    /**
     * Only stores the value; it shows at the next regeneration, unlike updateProgress, which
     * redraws at once.
     */
    public void setProgress(float percentage) {
        mProgress = percentage;
    }

    public void updateProgress(float percentage) {
        mProgress = percentage;
        regenerateDynamicBG();
        invalidateOnUi();
    }

    /**
     * The flags are cleared before the state change so the redraw triggered by switchOn or
     * switchOff has no track or thumb and brings the shadow back.
     */
    public void finishProgress(boolean result) {
        mProgress = 0;
        mIsProgressing = false;
        if (result)
            switchOn();
        else
            switchOff();
    }

    public void switchOn() {
        setState(STATE_ON);
    }

    public void switchOff() {
        setState(STATE_OFF);
    }

    public void switchBusy() {
        setState(STATE_PROCESS);
    }

    public boolean isOff() {
        return (mState == STATE_OFF);
    }

    /**
     * Maps a boolean onto the on and off states; the busy state can only be set through
     * switchBusy.
     */
    public void setState(boolean isOn) {
        if (isOn)
            setState(STATE_ON);
        else
            setState(STATE_OFF);
    }
    public int getState() {
        return mState;
    }


    public void addOnClickListener(View.OnClickListener listener) {
        mOnClickListeners.addUnique(listener);
    }

    /**
     * Each element of the weak list is cast to a click listener and called in list order with the
     * given sender.
     */
    public void notifyOnClickListeners(View sender) {
        for (Object object : mOnClickListeners) {
            OnClickListener listener = (OnClickListener) object;
            listener.onClick(sender);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Returns true for every action so the view keeps getting the move, up and cancel events of a
     * gesture it received.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                onCancelTouch();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                onCancelTouch();
                break;
        }
        return true;
    }

    /**
     * Presses are ignored while busy, so no click can start during a running process; a press
     * outside the inner circle sets no pressed flag.
     */
    private void onTouchDown(float x, float y) {
        if (getState()== STATE_PROCESS)
            return;
        if (isTouchIn(x, y)) {
            mIsPressed = true;
            regenerateDynamicBG();
            invalidate();
        }
    }

    /**
     * A click fires only when the press began inside the circle and the finger is lifted still
     * inside it; lifting elsewhere just clears the pressed look.
     */
    private void onTouchUp(float x, float y) {
        if (mIsPressed) {
            mIsPressed = false;
            regenerateDynamicBG();
            invalidate();

            if (isTouchIn(x, y))
                onClickAction();
        }
    }

    private void onCancelTouch() {
        mIsPressed = false;
        regenerateDynamicBG();
        invalidate();
    }

    public void onClickAction() {
        notifyOnClickListeners(StartButtonView.this);
    }

    /**
     * Converts the unit inner-button rect to pixels and tests squared distance against squared
     * radius: for a 400px view the centre is 200,200 and the radius 400 × 0.72 / 2 = 144px.
     */
    private boolean isTouchIn(float touchX, float touchY) {

        float circleX = mWidth * mInnerBtnRect.centerX();
        float circleY = mHeight * mInnerBtnRect.centerY();
        float circleRadius = (mWidth * mInnerBtnRect.width()) / 2;

        double distance = Math.pow(touchX - circleX, 2) + Math.pow(touchY - circleY, 2);
        if (distance < Math.pow(circleRadius, 2)) {
            return true;
        }
        return false;
    }

    /**
     * Posting to the UI thread lets state and progress updates come from any thread, since
     * invalidate must run on the UI thread.
     */
    private void invalidateOnUi() {
        Gtaf.getAppHelper().postOnUi(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private void setState(int state) {
        mState = state;
        updateDynamicBG();
    }

    /**
     * Before the first size change the bitmaps don't exist, so a state change only stores mState;
     * onSizeChanged draws it later.
     */
    private void updateDynamicBG() {

        if (isBackgroundReady()) {
            regenerateDynamicBG();
            invalidateOnUi();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }


    /**
     * Progress and track paints copy their colors once here, whereas gradient and shadow colors
     * are read again on every regeneration.
     */
    private void initDrawingTools() {
        // --- Progress
        mProgressRect = new RectF();
        mProgressPaint = new Paint();
        mProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setDither(true);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mProgressThumbPaint = new Paint();
        mProgressThumbPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressThumbPaint.setDither(true);
        mProgressThumbPaint.setColor(mProgressColor);
        mProgressThumbPaint.setStyle(Paint.Style.FILL);


//powerBut paint
        mPowerButtonPaint = new Paint();
        mPowerButtonPaint.setFilterBitmap(true);


//drop shadow
        mDropShadowPaint = new Paint();
        mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDropShadowPaint.setDither(true);
        mDropShadowPaint.setStyle(Paint.Style.FILL);

// progressTrack
        mProgressTrackRect = new RectF();
        mProgressTrackPaint = new Paint();
        mProgressTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mProgressTrackPaint.setDither(true);
        mProgressTrackPaint.setStyle(Paint.Style.STROKE);
        mProgressTrackPaint.setColor(mProgressTrackBgColor);

// outerRimOverlape track
        mInnerRimOverlapPaint = new Paint();
        mInnerRimOverlapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerRimOverlapPaint.setDither(true);
        mInnerRimOverlapPaint.setColor(Color.rgb(61, 61, 61));
        mInnerRimOverlapPaint.setStyle(Paint.Style.FILL);


// rim shadow/drop shadow
        mInnerBtnShadowRect = new RectF();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint = new Paint();
        mInnerBtnShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnShadowPaint.setDither(true);
        mInnerBtnShadowPaint.setStyle(Paint.Style.FILL);

//inner button
        mInnerBtnRect = new RectF();
        mInnerBtnPaint = new Paint();
        mInnerBtnPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerBtnPaint.setDither(true);
        mInnerBtnPaint.setStyle(Paint.Style.FILL);

//init bullsEye
        mInnerDipRect = new RectF();
        mInnerDipPaint = new Paint();
        mInnerDipPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mInnerDipPaint.setDither(true);
        mInnerDipPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setFilterBitmap(true);
        backgroundPaint.setDither(true);

        // With padding 0.05 the track spans 0.9, so the rim is 0.09 and the track stroke 0.03 of
        // the view's side.
        mProgressTrackRect = new RectF(mPadding, mPadding, 1 - mPadding, 1 - mPadding);
        mOuterRimSize = mProgressTrackRect.width() * 0.10f;
        mProgressTrackSize = mOuterRimSize / 3;
    }

    private boolean isBackgroundReady() {
        return ( mWidth > 0 && mHeight > 0
                && mBackground != null && mDynamicBG != null );
    }

    /**
     * On versions below Honeycomb the old bitmaps are recycled before new ones of the current size
     * replace them.
     */
    private void initBackground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (mBackground != null)
                mBackground.recycle();
            if (mDynamicBG != null)
                mDynamicBG.recycle();
        }
        mBackground = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBackgroundCanvas = new Canvas(mBackground);

        mDynamicBG = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mDynamicBGCanvas = new Canvas(mDynamicBG);

    }


    /**
     * EXACTLY and AT_MOST take the offered size, UNSPECIFIED falls back to 100px, and the smaller
     * side wins: offers of 600 by 400 give 400 by 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth = 100;
        int chosenHeight = 100;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            chosenWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            chosenHeight = heightSize;
        }

        // square
        int min = Math.min(chosenWidth, chosenHeight);
        setMeasuredDimension(min , min);

        // A zero size, such as a zero offer in either direction, marks the view as not visible.
        if (min>0) {
            mIsVisible = true;
        } else
            mIsVisible = false;

        viewRect = new RectF(0, 0, min, min);
        mWidth = min;
        mHeight = min;

    }

    private int getPreferredSize() {
        return Gtaf.getDisplayHelper().dpToPx(100);
    }



    private void regenerateBackground() {
        synchronized (mDrawMutex) {
//        clear
            mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float width = getWidth();


            mBackgroundCanvas.save();
            mBackgroundCanvas.scale(width, width);

            mBackgroundCanvas.restore();

        }

    }

    /**
     * Paints in layers: the shadow in pixel units first, then the track, inner button and progress
     * in unit coordinates under a scale, and the icon in pixels after restore.
     */
    private void regenerateDynamicBG() {
        synchronized (mDrawMutex) {
            // Returns with a warning until onSizeChanged has sized the view and created both
            // bitmaps.
            if(!isBackgroundReady()){
                LogHelper.logw(TAG, "Background is not ready");
                return;
            }
            // Clearing with CLEAR mode resets every pixel to transparent so no earlier state shows
            // through.
            mDynamicBGCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float width = mWidth;


            drawInnerBtnShadow(mDynamicBGCanvas);

            mDynamicBGCanvas.save();
            mDynamicBGCanvas.scale(width, width);

//        progress track bg and progress
            if (mIsProgressing)
                drawProgressTrack(mDynamicBGCanvas);

            drawInnerBtn(mDynamicBGCanvas);
            drawProgress(mDynamicBGCanvas);

            mDynamicBGCanvas.restore();

            drawPowerButton(mDynamicBGCanvas);

        }
    }

    /**
     * Sweeps clockwise from 12 o'clock because angle -90 points up; progress 0.25 draws a 90° arc
     * ending at 3 o'clock.
     */
    private void drawProgress(Canvas canvas) {
        float progressDeg = 360 * mProgress;
        // start from 12 o'clock
        canvas.drawArc(mProgressTrackRect, -90, progressDeg, false, mProgressPaint);

        if (mIsProgressing) {
            // draw progress indicator while loading
            float trackRadius = mProgressTrackRect.width() / 2;
            float indicatorRadius = mProgressTrackSize * 1.5f;
            PointF indicator = new PointF();
            // The thumb sits on the track radius at the same angle: for 0.25 it lands at x = 0.5 +
            // 0.45 = 0.95, y = 0.5, with radius 0.03 × 1.5 = 0.045.
            indicator.x = (float) (Math.sin(2 * Math.PI * mProgress) * trackRadius) + 0.5f;
            indicator.y = 0.5f - (float) (Math.cos(2 * Math.PI * mProgress) * trackRadius);

            canvas.drawCircle(indicator.x, indicator.y, indicatorRadius, mProgressThumbPaint);
        }
    }

    /**
     * Draws the full ring under the progress arc; it is only called while mIsProgressing is set.
     */
    private void drawProgressTrack(Canvas canvas) {

        canvas.drawArc(mProgressTrackRect, 0, 360, false, mProgressTrackPaint);

    }

    // inner ring and center button
    private void drawInnerBtn(Canvas canvas) {

//        create inner button
        mInnerBtnPaint.setShader(
                new LinearGradient(0.5f, 0, 0.5f, 1,
                        new int[]{mInnerBtnBgStartColor, mInnerBtnBgEndColor}, new float[]{0, 1},
                        Shader.TileMode.CLAMP) );

//        create bulls eye
        mInnerDipPaint.setShader(
                new LinearGradient(0.5f, 0, 0.5f, 1,
                        new int[]{mInnerDipBgStartColor, mInnerDipBgEndColor}, new float[]{0, 1},
                        Shader.TileMode.CLAMP) );

        // Copies keep the stored rects unchanged, so the pressed inset is never applied twice.
        RectF innerBtnRect = new RectF(mInnerBtnRect);
        RectF bullsEyeRect = new RectF(mInnerDipRect);
// button pressed status
        if (mIsPressed) {
            // Pressing shrinks both ovals by 0.01 per side: the inner button goes from 0.14–0.86
            // to 0.15–0.85, about 4px per side at 400px.
            innerBtnRect.top += 0.01f; innerBtnRect.bottom -= 0.01f;
            innerBtnRect.left += 0.01f; innerBtnRect.right -= 0.01f;
            bullsEyeRect.top += 0.01f; bullsEyeRect.bottom -= 0.01f;
            bullsEyeRect.left += 0.01f; bullsEyeRect.right -= 0.01f;
        }

        canvas.drawOval(innerBtnRect, mInnerBtnPaint);
        canvas.drawOval(bullsEyeRect, mInnerDipPaint);

    }


    /**
     * Called before the canvas is scaled, so this method works in pixels while the other layers
     * use unit coordinates.
     */
    private void drawInnerBtnShadow(Canvas canvas) {
        // rim shadow/drop shadow
        int shadowColor = mShadowColor;

        // shadow only when not loading and not pressed
        if (mIsPressed || mIsProgressing) {
            return;
        }

//    rim shadow gradient background
        RectF shadowRect = new RectF();
        // The unit shadow rect is mapped to pixels: at 400px its top is 0.131 × 400 ≈ 52 and its
        // bottom 0.905 × 400 = 362.
        shadowRect.set(mWidth * mInnerBtnShadowRect.left, mHeight * mInnerBtnShadowRect.top,
                mWidth*mInnerBtnShadowRect.right, mHeight*mInnerBtnShadowRect.bottom);

        mInnerBtnShadowPaint.setShader(new RadialGradient(0.5f, 0.5f,
                shadowRect.height() / 2, new int[] {shadowColor, shadowColor},
                new float[]{0.5f, 1},   Shader.TileMode.CLAMP));

//    rim shadow blur
        int blurRadius = (int) (mWidth * mShadowBigSize);
        mInnerBtnShadowPaint.setMaskFilter(
                new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        canvas.drawOval(shadowRect, mInnerBtnShadowPaint);

    }

    /**
     * No icon is drawn unless both the on and off resources are set; the busy state uses the off
     * icon.
     */
    private void drawPowerButton(Canvas canvas) {
        if(mOnIconResID ==0 || mOffIconResID == 0)
            return;

        // The previous bitmap is released first, since a new one is decoded on every regeneration.
        if(mPowerButtonBitmap!=null) {
            Gtaf.getViewHelper().recycleBitmap(mPowerButtonBitmap);
        }

        Resources res = getContext().getResources();
        if(res!=null){
            if(mState == STATE_ON)
                mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOnIconResID);
             else
                mPowerButtonBitmap = BitmapFactory.decodeResource(res, mOffIconResID);
        }

//        powerBut set bounds
        int mPowerButtonSize = (mWidth / 5);
        float mPowerButtonTopOffset = (mHeight/ 2) - (mPowerButtonSize/2);

        mPowerButtonBitmap = scaleBitmap(mPowerButtonBitmap , mPowerButtonSize , mPowerButtonSize);

        // Saturation 0 gives grayscale for this draw only. The filter is removed so that later
        // draws in other states keep their color, even if the state changes meanwhile.
        boolean grayscale = mState == STATE_PROCESS;
        if (grayscale) {
            addGrayscaleFilter(mPowerButtonPaint);
        }
        canvas.drawBitmap(mPowerButtonBitmap,  mPowerButtonTopOffset , mPowerButtonTopOffset, mPowerButtonPaint);

        if (grayscale) {
            removeGrayscaleFilter(mPowerButtonPaint);
        }

    }

    void addGrayscaleFilter(Paint paint){
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
    }

    void removeGrayscaleFilter(Paint paint){
        ColorFilter filter = null;
        paint.setColorFilter(filter);
    }


    /**
     * Order matters: sizes feed the geometry, the bitmaps must exist before either regenerate step
     * can paint, and regenerateDynamicBG checks both.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        initSizes();
        initBackground();
        regenerateBackground();
        regenerateDynamicBG();
    }

    /**
     * Builds the nested rects inward from the track: for the default padding the inner button
     * spans 0.14 to 0.86 and the dip 0.284 to 0.716.
     */
    protected void initSizes(){
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mHCenter = mWidth/2;
        mVCenter = mHeight/2;

        // Stroke widths are in unit coordinates, since these paints are only used on the scaled
        // canvas.
        mProgressPaint.setStrokeWidth(mProgressTrackSize);
        mProgressTrackPaint.setStrokeWidth(mProgressTrackSize);

        float outerRimSize = this.mOuterRimSize;
        mShadowBigSize = this.mOuterRimSize * mShadowBigSizeFactor;
        mShadowSmallSize = this.mOuterRimSize * mShadowSmallSizeFactor;

        mInnerBtnRect.set(mProgressTrackRect.left  + outerRimSize,
                mProgressTrackRect.top + outerRimSize,
                mProgressTrackRect.right - outerRimSize,
                mProgressTrackRect.bottom- outerRimSize);

        mInnerBtnShadowRect.set(mInnerBtnRect.left,
                mInnerBtnRect.top - mShadowSmallSize,
                mInnerBtnRect.right,
                mInnerBtnRect.bottom + mShadowBigSize);

        // The dip is inset by a fifth of the inner button's height on every side, 0.72 × 0.2 =
        // 0.144.
        float innerDipToInnerBtnRatio = 0.2f;
        float innerDipInset = mInnerBtnRect.height() * innerDipToInnerBtnRatio;
        mInnerDipRect.set(mInnerBtnRect.left  + innerDipInset,
                mInnerBtnRect.top + innerDipInset,
                mInnerBtnRect.right- innerDipInset,
                mInnerBtnRect.bottom- innerDipInset);

    }

    /**
     * Draws the static and dynamic background bitmaps onto the canvas.
     *
     * @param canvas
     */

    private void drawBackground(Canvas canvas) {
        // Until onSizeChanged creates the bitmaps, nothing is drawn and a warning is logged on
        // each call.
        if(mBackground ==null || mDynamicBG == null){
            LogHelper.logw(TAG, "Background not created");
            return;
        }

        synchronized (mDrawMutex) {
            canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
            canvas.drawBitmap(mDynamicBG, 0, 0, backgroundPaint);
        }
    }

    /**
     * Returns the input unchanged unless both target sizes are positive; otherwise it draws it,
     * filtered, into a new bitmap, e.g. a 128px icon scaled by 80 / 128 = 0.625.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = bitmap;

        if( wantedWidth > 0 && wantedHeight > 0) {
            output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);

            float ratioX = wantedWidth / (float) bitmap.getWidth();
            float ratioY = wantedHeight / (float) bitmap.getHeight();

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, 0, 0);

            Canvas canvas = new Canvas(output);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        return output;
    }


}
