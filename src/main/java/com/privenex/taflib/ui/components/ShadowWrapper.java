/*
 * Frame layout that paints a blurred shadow behind its children: the shadow is drawn into an
 * offscreen bitmap the size of the view and copied onto the canvas in onDraw. The bitmap and its
 * canvas are created in onSizeChanged, and the shadow is redrawn there and on every change of
 * press state; while pressed, no shadow is drawn. Shape and colour come from XML attributes or the
 * setters, and the blur and inset come from the padding.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

public class ShadowWrapper extends FrameLayout{
  public static String TAG =ShadowWrapper.class.getSimpleName();

  /**
   * Shape codes; SHAPE_MAX is the upper bound handed to LangHelper.clamp for shape values read
   * from XML.
   */
  public static int SHAPE_RECT=0;
  public static int SHAPE_OVAL=1;
  public static int SHAPE_MAX= SHAPE_OVAL;

  public static int DEFAULT_SHAPE = SHAPE_RECT;
  public static int DEFAULT_SHADOW_COLOR = Color.parseColor("#99000000");



  private int mShape;
  private int mShadowColor = DEFAULT_SHADOW_COLOR;






  /**
   * Offscreen bitmap holding the shadow, and the canvas that draws into it; both are replaced on
   * each non-empty resize.
   */
  Bitmap mBackground;
  Canvas mBackgroundCanvas;
  Paint  mDropShadowPaint;
  int mWidth=-1,mHeight=-1;
  private Paint backgroundPaint;

  boolean mIsPressed = false;


  public ShadowWrapper(Context context) {
    this(context, null);
  }

  public ShadowWrapper(Context context, AttributeSet attrs){
    super(context, attrs);

    // Attributes absent from the XML are skipped, so their fields keep their defaults.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowWrapper);
    int n = a.getIndexCount();
    for (int i = 0; i < n; i++){
      int attr = a.getIndex(i);
      if (attr == R.styleable.ShadowWrapper_android_color){
        mShadowColor = a.getColor(attr, DEFAULT_SHADOW_COLOR);
      }else if (attr == R.styleable.ShadowWrapper_taf_shape){
         int shape = a.getInt(attr, DEFAULT_SHAPE);
         mShape = (Integer) LangHelper.clamp(shape, SHAPE_RECT, SHAPE_MAX );
      }
    }

    // A typed array must be recycled once its values have been read.
    a.recycle();

    init();
  }


  void init(){
    // FrameLayout skips onDraw by default; this turns drawing back on so the shadow is painted.
    setWillNotDraw(false);
    // Clickable, so the view receives the whole touch sequence, including the up event that clears
    // the pressed state.
    setClickable(true);

    // Dropshadow paint
    mDropShadowPaint = new Paint();
    mDropShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    mDropShadowPaint.setDither(true);
    mDropShadowPaint.setStyle(Paint.Style.FILL);


    // Background view paint
    backgroundPaint = new Paint();
    backgroundPaint.setFilterBitmap(true);
    backgroundPaint.setDither(true);

    setOnTouchListener(new OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        LogHelper.log(TAG, "onTouch");
        if (event.getAction() == MotionEvent.ACTION_DOWN){
          mIsPressed= true;
          updateUI();
        }else if(event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL ){
          mIsPressed= false;
          updateUI();
        }
        // Returning false leaves the event to the view's normal click handling.
        return false;
      }
    });
  }

  public void setShape(int shape){
    mShape = shape;
  }

  public void setShadowColor(int color){
    mShadowColor = color;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    LogHelper.log(TAG, "Override");
    if (event.getAction() == MotionEvent.ACTION_DOWN){
      mIsPressed= true;
      updateUI();
    }else if(event.getAction() == MotionEvent.ACTION_UP
      || event.getAction() == MotionEvent.ACTION_CANCEL ){
      mIsPressed= false;
      updateUI();
    }
    // Press state is updated here as well as in the touch listener, then the event goes on to the
    // children as usual.
    return super.dispatchTouchEvent(event);
  }


  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    LogHelper.log(TAG, "onSizeChanged"+w+":"+h);
    // A bitmap needs both sides; an empty view keeps the background it had.
    if (w == 0 || h == 0)
      return;
    // Order matters: the sizes feed the new bitmap, and the bitmap's canvas must exist before the
    // shadow is drawn into it.
    initSizes();
    initBackground();
    regenerateBackground();

  }


  protected void initSizes(){
    mWidth= getMeasuredWidth();
    mHeight= getMeasuredHeight();

  }

  @Override
  protected void onDraw(Canvas canvas) {
    LogHelper.log(TAG, "onDraw");
    drawBackground(canvas);
  }


  private void updateUI(){
    regenerateBackground();
    invalidate();
  }


  private void drawBackground(Canvas canvas) {
    if (mBackground == null) {
      LogHelper.logw(TAG, "Background not created");
    } else {
      canvas.drawBitmap(mBackground, 0, 0, backgroundPaint);
    }
  }

  /**
   * Wipes every pixel to transparent with CLEAR mode before redrawing, so the previous shadow does
   * not show through; it draws into the canvas made by initBackground, so it depends on a prior
   * non-empty onSizeChanged.
   */
  private void regenerateBackground() {

    // Clear the background
    mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

      // Draw the appropriate background
      dropShadow(mBackgroundCanvas);

  }


  // The largest padding is used as blur radius; no shadow is drawn while pressed
  private void dropShadow(Canvas canvas){
    int radius = (Integer) LangHelper.max(new Integer[]{
        getPaddingLeft(), getPaddingTop(),getPaddingRight(),getPaddingBottom()});

    if (!mIsPressed) {
      RectF shadowRect = new RectF();
      // Each side is inset by twice the radius minus that side's padding: a radius of 10 and
      // padding 10 on every side of a 200 x 100 view give the rect 10,10 to 190,90, blurred by 10.
      shadowRect.set(radius*2 - getPaddingLeft(),radius*2 - getPaddingTop(),
          mWidth -(radius*2 - getPaddingRight()),mHeight -(radius*2 - getPaddingBottom()) );

      mDropShadowPaint.setColor(mShadowColor);
      mDropShadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
      // Any shape other than SHAPE_OVAL draws a rectangle.
      if(mShape == SHAPE_OVAL) {
        canvas.drawOval(shadowRect, mDropShadowPaint);
      }else{
        canvas.drawRect(shadowRect, mDropShadowPaint);
      }
    }
  }



  /**
   * Builds a new ARGB_8888 bitmap of the measured size, whose alpha channel lets cleared areas
   * stay transparent over whatever is behind the view.
   */
  private void initBackground(){
    // Don't forget to recycle the bitmap
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mBackground != null )mBackground.recycle();

    // Create both the bitmap and the canvas we'll do all of our drawing to
    mBackground = Bitmap.createBitmap(mWidth,
      mHeight, Bitmap.Config.ARGB_8888);
    mBackgroundCanvas = new Canvas(mBackground);
  }

}
