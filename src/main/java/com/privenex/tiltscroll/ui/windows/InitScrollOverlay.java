/*
 * A single full-screen, translucent system overlay that shows the launcher icon centred on screen
 * and fades it in. Callers use start/end or the animateStart/animateStop variants, which only post
 * show and hide to the UI thread under a start lock. show adds the view to the WindowManager and
 * waits for the first layout to build a bitmap sized to the view and start a worker thread that
 * raises the paint alpha. hide removes the view and drops the bitmap, so the next show rebuilds
 * it.
 */
package com.privenex.tiltscroll.ui.windows;

import static android.text.format.DateUtils.SECOND_IN_MILLIS;
import static java.lang.Math.min;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

public class InitScrollOverlay extends View {
	String TAG = InitScrollOverlay.class.getSimpleName();

	/**
	 * Static looper thread and handler, created anew by each constructor call.
	 */
	private volatile static Handler mHandler = null;
	private volatile static HandlerThread mThread = null;

	private Object mStartMutex;
	private Object mVisibilityMutex;

	/**
	 * Holder class: the instance is built on the first getInstance call, using the context from G,
	 * and class initialisation makes that creation happen once.
	 */
	private static class Loader {
		private static final InitScrollOverlay INSTANCE = new InitScrollOverlay(G.getContext());
	}

	private Context mContext;

	public InitScrollOverlay(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private WindowManager mWinManager;
	private WindowManager.LayoutParams mOverlayLayoutParams;

	/**
	 * Guarded by mVisibilityMutex; set only after the view has been added to the window manager.
	 */
	private boolean mIsVisible = false;

	public static InitScrollOverlay getInstance(){

		return Loader.INSTANCE;
	}


	/**
	 * The locks are created here, before any start, show or size callback can synchronise on them.
	 */
	void init(){
		mVisibilityMutex = new Object();
		mStartMutex = new Object();

		mThread = new HandlerThread("");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());


		initWinManager();
		initDrawingTools();
		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

	}

	void initWinManager(){
		// Full-screen translucent window at the origin, added by show with these parameters.
		mOverlayLayoutParams = new LayoutParams();
		mOverlayLayoutParams.type = LayoutParams.TYPE_PHONE;
		mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
		mOverlayLayoutParams.width = LayoutParams.MATCH_PARENT;
		mOverlayLayoutParams.height = LayoutParams.MATCH_PARENT;

		mOverlayLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				 | LayoutParams.FLAG_NOT_FOCUSABLE
				 | LayoutParams.FLAG_NOT_TOUCHABLE;

		mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

		mOverlayLayoutParams.x = 0;
		mOverlayLayoutParams.y = 0;

	}



	private static int MODE_START = 0;
	private static int MODE_STOP = 1;

	private int mMode;

	/**
	 * Sets the message and mode, then shows the overlay if it is not already started; it never
	 * hides it on its own.
	 */
	public void animateStart()

	{
		LogHelper.logw(TAG,"start animateStart");

        synchronized(mStartMutex) {
			mMessage = "Starting...";
			mMode = MODE_START;
			start();

		}
	}

	/**
	 * Shows the overlay now and posts an end after delay milliseconds, for example 2000 for two
	 * seconds.
	 */
	public void animateStart(long delay)

	{
		synchronized(mStartMutex) {
			animateStart();
			end(delay);
		}
	}

	/**
	 * If the overlay is already started, only the message and mode change, and the scheduled end
	 * still hides it.
	 */
	public void animateStop(long delay)

	{
		synchronized(mStartMutex) {
			mMessage = "Stopping...";
			mMode = MODE_STOP;
			start();
			end(delay);
		}
	}

	/**
	 * mIsStarted flips at once, while the actual show runs later on the UI thread, so repeated
	 * calls post show only once.
	 */
	public void start()

	{
		synchronized(mStartMutex) {
			if(!mIsStarted) {
				showOnUi();
				mIsStarted = true;
			}
		}

	}

	/**
	 * Only the first call after a start posts a hide; later calls do nothing until the next start.
	 */
	public void end()

	{
		LogHelper.logw(TAG,"start end");
		synchronized(mStartMutex) {
			if(mIsStarted) {
				hideOnUi();
				mIsStarted = false;
			}
		}

	}

	/**
	 * The delayed end takes mStartMutex only when it runs, not when it is posted.
	 */
	public void end(long delay)

	{
		Runnable task = new Runnable(){
			@Override
			public void run() {
				end();
			}
		};
		Gtaf.getAppHelper().postOnUi(task, delay);
	}

	private float mSpinnerStartAngle = 0;

	private void onTouchUp(){

	}

	private void onTouchDown(){
		end();
	}


	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		end();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if ((widthMode != MeasureSpec.UNSPECIFIED)
				&& (heightMode != MeasureSpec.UNSPECIFIED)) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		synchronized(mVisibilityMutex) {
			if(mIsVisible){

				initSizes();
				initBackground();
				regenerateBackground();
				invalidateOnUi();

			}
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				onTouchDown();
				break;
			}
			case MotionEvent.ACTION_UP: {
				onTouchUp();
				break;
			}

		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		end();
		onViewUnloaded();
	}


	/**
	 * Runs once after the first layout, when measured sizes are known, so the bitmap can match the
	 * view.
	 */
	private void onViewLoaded(){
		checkInit();

		animateShow();

	}
	private void onViewUnloaded(){


	}



	private boolean isBackgroundReady(){
		return background!=null;
	}
	/**
	 * A null bitmap marks a fresh show, since hide sets it to null.
	 */
	private void checkInit(){
		if(background == null){
			initSizes();
			initBackground();
			regenerateBackground();
		}
	}

	private void stopSpinnerAnimation(){
		mIsSpinnerAnimated = false;
	}

	volatile private boolean mIsSpinnerAnimated = false;
	/**
	 * FPS is static and already 50 when the instance is built, giving 1000 / 50 = 20 ms per step.
	 */
	private long SPINNER_SLEEP_TIME = SECOND_IN_MILLIS/FPS;
	private static int FPS = 50;
	private Runnable mSpinnerTask = null;
	private int mAlpha;

	// Fades the overlay in by raising the paint alpha from a worker thread.
	private void animateShow(){

		mIsSpinnerAnimated = true;
		mAlpha = 0;

		mSpinnerTask = new Runnable(){
			@Override
			public void run() {
				// Steps of 5 from 0 reach 255 after 51 steps, about 51 × 20 ms ≈ 1 s; hide stops
				// the loop early through mIsSpinnerAnimated.
				while(mIsSpinnerAnimated && mAlpha < 255){
					if(!mIsInvalidating) {
						mAlpha += 5;
						invalidateOnUi();
					}
					try {
						Thread.sleep(SPINNER_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(mSpinnerTask).start();
	}


	/**
	 * Must run on the UI thread, which is where showOnUi posts it.
	 */
	public void show()
	{


		synchronized(mVisibilityMutex) {
			if (!mIsVisible) {

				final View view = this;
				// The listener removes itself at once, so onViewLoaded runs only for the first
				// layout after adding.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Gtaf.getViewHelper().removeOnGlobalLayoutListener(view, this);
						onViewLoaded();
					}
				});


				mWinManager.addView(this, mOverlayLayoutParams);
				mIsVisible = true;
			}
		}

	}

	public void showOnUi() {
		Gtaf.getAppHelper().postOnUi(new Runnable(){
			@Override
			public void run() {
				show();
			}
		});
	}

	/**
	 * Clears the animation flag first, so the fade thread exits its loop.
	 */
	public void hide(){
		synchronized(mVisibilityMutex) {
			if (mIsVisible) {
				stopSpinnerAnimation();
				if (getParent() != null) {
					mWinManager.removeView(this);
				}


				// Dropping the bitmap and canvas makes checkInit rebuild them on the next show.
				background = null;
				mBackgroundCanvas = null;

				mIsVisible = false;
			}
		}
	}
	public void hideOnUi() {
		Gtaf.getAppHelper().postOnUi(new Runnable(){
			@Override
			public void run() {
				hide();
			}
		});
	}

	private Object mDrawMutex = new Object();
	private Canvas mBackgroundCanvas;
	private volatile boolean mIsInvalidating = false;
	private boolean mIsStarted = false;

	/**
	 * Posts to the UI thread, so the worker thread can request redraws; it skips the call when
	 * there is no usable bitmap.
	 */
	private void invalidateOnUi(){

		Gtaf.getAppHelper().postOnUi(new Runnable(){
			@Override
			public void run() {
				synchronized(mDrawMutex) {
					if(background!=null && !background.isRecycled()) {
						invalidate();
					}
				}
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground( canvas);
		mIsInvalidating=false;
	}


	private float mWidth;
	private float mHeight;

	private float mCenterX;
	private float mCenterY;
	private float mBackgroundRadius;
	private float mCenteredDiscRadius;
	private float mMinDimension;

	private void initDrawingTools(){
		mMainPaint = new Paint();
		mMainPaint.setFilterBitmap(true);
		mMainPaint.setDither(true);

	}
	/**
	 * Example: at 1080×1920 the smaller side is 1080, the background radius is 1080 × 4 / 7 ≈ 617
	 * and the disc radius is about 206.
	 */
	private void initSizes(){
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mCenterX = mWidth /2;
		mCenterY = mHeight /2;

		mMinDimension = min(mWidth , mHeight );
		mBackgroundRadius = mMinDimension * 4 / 7;
		mCenteredDiscRadius = mBackgroundRadius * 1 / 3;

	}
	private Bitmap background;
	private Paint mMainPaint;

	/**
	 * Before Honeycomb the previous bitmap is recycled by hand before it is replaced.
	 */
	private void initBackground(){
		if(Build.VERSION.SDK_INT  <  VERSION_CODES.HONEYCOMB){
			if(background!=null){
				background.recycle();

			}
		}

		// With a zero size no bitmap is created and the fields keep their earlier values.
		if(mWidth==0 || mHeight==0 )
			return;

		background = Bitmap.createBitmap((int)mWidth, (int)mHeight,
				Bitmap.Config.ARGB_8888);
		mBackgroundCanvas = new Canvas(background);

	}
	private String mMessage = "";


	private void drawBase(Canvas canvas)
	{
		Resources res = getResources();
		if (res == null)
			return;
		// The icon is decoded from resources on every call, then centred: on a 1080-wide view a
		// 192-pixel icon starts at x = (1080 − 192) / 2 = 444.
		Bitmap bmpTemp = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
		canvas.drawBitmap(bmpTemp,  (int)(mWidth - bmpTemp.getWidth()) / 2 , (int)(mHeight - bmpTemp.getHeight()) / 2, null);

	}


	private void drawBackground(Canvas canvas)
	{

		if(background==null || background.isRecycled()){
			LogHelper.log(TAG, "Background not created");
			return;
		}

		synchronized(mDrawMutex) {

			// The alpha comes from the fade thread: 0 is invisible and 255 is fully opaque.
			mMainPaint.setAlpha(mAlpha);
			canvas.drawBitmap(background, 0, 0, mMainPaint);

		}
	}

	/**
	 * Clears the bitmap to transparent and then draws the icon, under the same lock that
	 * drawBackground uses to read it.
	 */
	private void regenerateBackground() {
		synchronized(mDrawMutex) {
			mBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawBase(mBackgroundCanvas);
		}
	}

}
