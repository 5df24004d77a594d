/*
 * A singleton view that adds itself as a TYPE_PHONE window over other apps in one of two modes. In
 * display mode the window is the hotspot's size at its position, clamped to the screen. Its
 * transparent view vibrates on touch-down and notifies listeners on click. In edit mode the window
 * fills the screen and shows a RectSelectorView at the stored rectangle. A tap that both starts
 * and ends outside the hotspot rectangle sends the selector's position and size to listeners and
 * removes the overlay. start posts show to the UI thread, and a one-shot layout listener then
 * applies the mode-specific visibility and size.
 */
package com.privenex.tiltscroll.ui.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.ui.components.hotspot.RectSelectorView;

import java.util.Iterator;

public class ActivationHotspotOverlay extends RelativeLayout {
	public static String TAG = ActivationHotspotOverlay.class.getSimpleName();
	
	/**
	 * The mode values are compared by value in start, show, getHotspotRect and onViewLoaded.
	 */
	public static int MODE_DISPLAY = 0;
	public static int MODE_EDIT = 1;
	
	protected Context mContext;
	private WindowManager mWinManager;

	private WindowManager.LayoutParams mOverlayLayoutParams;
	
	private RectSelectorView mRectSelector;
	private View mHotspot;
	protected WeakArrayList<ActivationHotspotListener> mListeners;
	
	private Point mHotspotPosition;
	private Dimension mHotspotSize;
	
	/**
	 * This flag is true exactly while the view is added to the window manager. It guards against
	 * adding the view twice and against removing it when absent.
	 */
	private boolean mIsVisible = false;
	
	private boolean mIsAreaPointerMoving = false;
	
	private boolean mIsStarted = false;
	private int mMode;
	/**
	 * Set by a down event outside the hotspot rectangle. It is read and always cleared by the next
	 * up event.
	 */
	private boolean mIsDownTouched = false;


	public static class ActivationHotspotListener {
	    public void onHotspotChanged(Point position, Dimension size ) {};
	    public void onHotspotClicked() {};
	}
	
	private static class Loader {
		/**
		 * The holder class defers creation until the first getInstance call, and JVM class
		 * initialization makes that creation happen once.
		 */
		private static final ActivationHotspotOverlay INSTANCE = new ActivationHotspotOverlay(G.getContext());
	}
	
	public static ActivationHotspotOverlay getInstance(){
		return Loader.INSTANCE;
	}
	
	public ActivationHotspotOverlay(Context context) {
		super(context);
		mContext = context;
		initWinManager();
		initView();
		mListeners = new WeakArrayList<ActivationHotspotListener>();
	}
	
	void initWinManager(){
		mOverlayLayoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE windows draw above other apps and need the overlay permission. Top-left
		// gravity makes x and y offsets from the screen's top-left corner.
		mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
		mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}
	
	
	void initView() {
	    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFocusable(true);
	    setFocusableInTouchMode(true);
	    setClickable(true);

		
		mHotspot = new View(mContext);
		// These 100x100 sizes are placeholders, replaced by resizeView in onViewLoaded.
		LayoutParams hsLayoutParams = new LayoutParams(100,100);

	    mHotspot.setBackgroundColor(Color.TRANSPARENT);
	    mHotspot.setFocusable(true);
	    mHotspot.setClickable(true);
	    addView(mHotspot, hsLayoutParams);



	    mRectSelector = new RectSelectorView(mContext );
	    LayoutParams rectSelectorParams = new LayoutParams(100,100);
		addView(mRectSelector, rectSelectorParams);

		mRectSelector.setBgColor(Gtaf.getAppHelper().getResColor(R.color.hotspot_bc));
		mRectSelector.setSelectorColor(Gtaf.getAppHelper().getResColor(R.color.hotspot_selector_normalColor));
		mRectSelector.setSelectorActiveColor(Gtaf.getAppHelper().getResColor(R.color.hotspot_selector_ActiveColor));
		mRectSelector.setup();
		
		mHotspot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notifyHotspotClickedListeners();
			}
		});
		
		 mHotspot.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent motion) {
				// Vibrates for 35 ms on touch-down. Returning false leaves the event unconsumed so
				// the click listener still fires.
				if(motion.getAction()==MotionEvent.ACTION_DOWN){
					 Vibrator vibator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		     		 vibator.vibrate(35);
				}
				 return false;
			}
		});
		
	    mHotspotPosition = new Point();
	    mHotspotSize = new Dimension();
	    
	}
	
	/**
     * Starts displaying the overlay
     * @param mode display or edit mode
     * @param x hotspot x position
     * @param y hotspot y position
     * @param w hotspot width
     * @param h hotspot height
     */


	public synchronized void start(int mode, int x, int y, int w, int h ){
		
		// The rectangle is always stored, but while visible in the same mode nothing is re-shown,
		// so new values take effect only on the next show. A mode change removes the window and
		// posts a fresh show.
		mHotspotPosition.x = x;
		mHotspotPosition.y = y;
		
		mHotspotSize.width = w;
		mHotspotSize.height = h;
		
		if(! mIsVisible){
			mMode = mode;
			showOnUi();
		}else if(mode != mMode){
			mMode = mode;
			end();
			showOnUi();
		}
	}
	
	/**
     * Ends and removes the overlay
     */
	public synchronized void end(){
		if(mIsVisible){
			hide();
		}
	}
	
	/**
     * Checks if the overlay is currently showed or not
     * @return True if it is displaying else False
     */
	public synchronized boolean isStarted(){
		return mIsStarted;
	}
	
	
	/**
     * Returns The rectangle of the hotspot 
     * @return Rectangle object
     */
	
	private Rect getHotspotRect(){
		
		
		Rect rect;
		
		// In edit mode the selector's own rectangle is used. In display mode the rectangle is
		// built from the hotspot view's location in the window plus its current width and height.
		if(mMode == MODE_EDIT){
			rect= mRectSelector.getAugmentedRect();
		}else{
			Point pos = Gtaf.getViewHelper().getLocationInWindow(mHotspot);
			rect= new Rect(pos.x,pos.y,
					pos.x+mHotspot.getWidth(), pos.y+mHotspot.getHeight());
		}
		
		
		return rect;
	}
	private Point getHotspotPosition(){
		
		
		return new Point(mRectSelector.getPosition());
	}
	

	private Dimension getHotspotSize(){
		
		Dimension size = new Dimension();
		// The size comes from the selector's layout params, which are set values rather than
		// measured ones.
		LayoutParams layoutParams = (LayoutParams)mRectSelector.getLayoutParams();
		size.width =layoutParams.width;
		size.height =layoutParams.height;
		
		return size;
	}
	
	public void addListener(ActivationHotspotListener listener) {
		mListeners.addUnique(listener);
	}

	public void removeListener(ActivationHotspotListener listener) {
		mListeners.remove(listener);
	}

	protected void notifyHotspotChangedListeners( Point position, Dimension size) {

		Iterator<ActivationHotspotListener> iterator = mListeners.iterator();
	    while (iterator.hasNext()) {
	    	ActivationHotspotListener listener = iterator.next();
	        listener.onHotspotChanged(position, size);
	    }
	}
	
	protected void notifyHotspotClickedListeners( ) {

		Iterator<ActivationHotspotListener> iterator = mListeners.iterator();
	    while (iterator.hasNext()) {
	    	ActivationHotspotListener listener = iterator.next();
	        listener.onHotspotClicked();
	    }
	}
	
	
	private void onViewLoaded(){
		LogHelper.log(TAG,"onViewLoaded");
		if(mMode == MODE_DISPLAY ){
			LogHelper.log("Hotspot visible");
			mHotspot.setVisibility(View.VISIBLE);
			mRectSelector.setVisibility(View.GONE);
			Gtaf.getViewHelper().resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);
		}else if(mMode == MODE_EDIT){

			mRectSelector.setVisibility(View.VISIBLE);
			mHotspot.setVisibility(View.GONE);
			
			
			mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);
			Gtaf.getViewHelper().resizeView(mRectSelector,mHotspotSize.width,mHotspotSize.height );
			
		}
	}
	
	private void onViewUnloaded(){
		LogHelper.log(TAG,"onViewUnloaded");
	}
	
	
	
	/**
     * Shows the overlay
     */
	public void showOnUi(){
		  // Only the post happens on the calling thread, so show runs later on the UI thread and
		  // start returns before the window exists.
		  Gtaf.getAppHelper().postOnUi(new Runnable() {
			@Override
			public void run() {
				ActivationHotspotOverlay.this.show();
			}
			});
	}
	
	public synchronized void show(){

		if(!mIsVisible){
			
			// Set before the window is added. hide clears it together with mIsVisible.
			mIsStarted = true;
			
			final ActivationHotspotOverlay view = this;
			ViewTreeObserver vto = getViewTreeObserver();
	        // The listener removes itself on its first call, so onViewLoaded runs once per show,
	        // after the window's first layout has sized the children.
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	            @Override 
	            public void onGlobalLayout() { 
	            	Gtaf.getViewHelper().removeOnGlobalLayoutListener(view, this); 
	            	ActivationHotspotOverlay.this.onViewLoaded();
	            
	            } 
	        });
	        
	        
			if(mMode == MODE_DISPLAY){

		        
		        Size screenSize = Gtaf.getDisplayHelper().getScreenSize();
		        
		        LogHelper.log("MODE_DISPLAY mHotspotPosition x:" + mHotspotPosition.x+ " , y:"+mHotspotPosition.y);
		        
				mOverlayLayoutParams.width = mHotspotSize.width;
				mOverlayLayoutParams.height = mHotspotSize.height;
				
				mOverlayLayoutParams.x = mHotspotPosition.x;
				mOverlayLayoutParams.y = mHotspotPosition.y;


				// On a 1080x1920 screen, a 200x200 hotspot at y=1800 fails 1800+200 < 1920, so y
				// becomes 1720. A negative x such as -30 becomes 0.
				if (mOverlayLayoutParams.y < 0)
		        {
		          mOverlayLayoutParams.y = 0;
		        }
		        else if (mOverlayLayoutParams.y + mHotspotSize.height >= screenSize.height)
		        {
		          mOverlayLayoutParams.y = screenSize.height - mHotspotSize.height;
		        }


		        if (mOverlayLayoutParams.x < 0)
		        {
		          mOverlayLayoutParams.x = 0;
		        }
		        else if (mOverlayLayoutParams.x + mHotspotSize.width >= screenSize.width)
		        {
		          mOverlayLayoutParams.x = screenSize.width - mHotspotSize.width;
		        }
				
				LogHelper.log("MODE_DISPLAY x:" + mOverlayLayoutParams.x + " , y:"+mOverlayLayoutParams.y);
				LogHelper.log("MODE_DISPLAY w:" + mHotspotSize.width + " , w:"+mHotspotSize.height);
				
				// A non-focusable, non-modal small window lets touches outside it and key input go
				// to the apps beneath.
				mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}else if(mMode == MODE_EDIT){
				mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				
				mOverlayLayoutParams.x = 0;
				mOverlayLayoutParams.y = 0;
				// Without FLAG_NOT_FOCUSABLE the full-screen edit window can take focus, so the
				// back key reaches onKeyDown.
				mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}
		
			mWinManager.addView(this, mOverlayLayoutParams);
			mIsVisible = true;
		}
	}
	
	
	/**
     * Hides the overlay
     */
	public synchronized void hide(){
		if(mIsVisible){
			// Removing the view detaches it, which runs onDetachedFromWindow and then
			// onViewUnloaded.
			mWinManager.removeView(this);
			mIsVisible = false;
			mIsStarted = false;
		}
	}
	
	void onTouchDown(int x, int y){

		Rect hotspotRect = getHotspotRect();

		
		if(!hotspotRect.contains(x, y)){
			mIsDownTouched = true;
		}

	}
	
	void onTouchUp(int x, int y){
		
		if(mIsDownTouched){

			Rect hotspotRect = getHotspotRect();

			// Both ends of the tap must lie outside the rectangle. With a rect of
			// (100,100,300,300), a down at (10,10) and an up at (20,20) notify listeners and end
			// the overlay. A down at (10,10) with an up at (150,150) only clears the flag.
			if(!hotspotRect.contains(x, y)){
				notifyHotspotChangedListeners( getHotspotPosition(), getHotspotSize());
				end();
			}

		}
		mIsDownTouched = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		
		switch (action) {
        case MotionEvent.ACTION_DOWN:
           onTouchDown(x,y);
            break;

        case MotionEvent.ACTION_UP: {
           onTouchUp(x,y);
        }
            break;
        }
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // The back key closes a visible overlay and is still passed on to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && mIsVisible) {
	        end();
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	

  


}
