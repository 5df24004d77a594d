/*
 * Shows a full-screen translucent overlay window that holds a draggable crosshair marker with a
 * hand image below it, so the user can pick a screen point and have it reported back. A caller
 * passes a screen point and a listener to start, which adds the window. After the first layout
 * pass, the overlay's screen offset is read and the marker is centred on that point. Touches go
 * through onTouchEvent: a press on the marker or hand records a grip offset, moves drag the
 * marker, and a release elsewhere reports the marker's centre in screen coordinates and removes
 * the window. The layout margins of the two child views hold the marker's position, and every
 * coordinate conversion goes through them.
 */
package com.privenex.tiltscroll.ui.windows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

public class AreaPointerOverlay extends RelativeLayout {
	public static String TAG = AreaPointerOverlay.class.getSimpleName(); 
	/**
	 * Square crosshair child whose margins define the marker position; its side is set in
	 * initAreaPointer.
	 */
	private class PlusView extends View {


	  public PlusView(Context context) {
	    super(context);
	  }
	  @Override
	  protected void onDraw(Canvas canvas) {
		  // Each line covers the middle half of the view, e.g. a 40x40 view gets a vertical stroke
		  // from (20,10) to (20,30) and a horizontal one from (10,20) to (30,20).
		  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		  paint.setStyle(Paint.Style.STROKE);
		  paint.setStrokeWidth(Gtaf.getAppHelper().getResDimension(R.dimen.scrollarea_plus_size));
		  paint.setColor(Color.WHITE);
		  paint.setStrokeJoin(Paint.Join.ROUND);
		  canvas.drawLine(getWidth() / 2, getHeight() / 4, getWidth() / 2,
				  getHeight() * 3 / 4, paint);
		  canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() * 3 / 4,
				  getHeight() / 2, paint);
	  }
	}
	
	/**
	 * Callback with an empty default body, so callers override only onPointerChanged; it receives
	 * the marker centre in screen coordinates.
	 */
	public static class AreaPointerListener{
		public void onPointerChanged(Point point){

		}		
	}
	
	protected Context mContext;
	private WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;
	
	private ImageView mAreaPointerHand;
	private PlusView mAreaPointerPlus;
	private int mAreaPointerPlusWidth;
	private int mAreaPointerPlusHeight;
	
	private int mAreaPointerPlusX;
	private int mAreaPointerPlusY;
	/**
	 * Tracks whether this view is currently added to the window manager, so show and hide never
	 * add or remove it twice.
	 */
	private boolean mIsVisible = false;
	
	/**
	 * Set while a drag that began on the marker or hand is in progress; the two offsets record
	 * where, relative to the crosshair's top-left, the finger grabbed it.
	 */
	private boolean mIsAreaPointerMoving = false;
	private int mAreaPointerHandlerDx = 0;
	private int mAreaPointerHandlerDy = 0;
	private Region mAreaPointerRegion = null;
	private Region mAreaPointerPlusRegion = null;
	
	protected AreaPointerListener mListener = null;
	/**
	 * Screen position of the overlay's top-left corner, read after layout and used to convert
	 * between screen and overlay coordinates.
	 */
	private Point mOverlayScreenLocation;
	/**
	 * True between start and end; lets the back key close the picker.
	 */
	private boolean mIsAreaPointerStarted = false;

	/**
	 * Holder idiom: the single instance is built on the first getInstance call, using the context
	 * from G.
	 */
	private static class Loader {
		private static final AreaPointerOverlay INSTANCE = new AreaPointerOverlay(G.getContext());
	}
	 
	public static AreaPointerOverlay getInstance() {
		return Loader.INSTANCE;
	}
	
	public AreaPointerOverlay(Context context) {
		super(context);
		mContext = context;
		initWinManager();
		initView();
	}

	void initWinManager(){
		mOverlayLayoutParams = new WindowManager.LayoutParams();

        mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;

        mOverlayLayoutParams.width = LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = LayoutParams.MATCH_PARENT;
        // Not touch modal, so touches outside this window's bounds go to the windows behind it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mOverlayLayoutParams.x=0;
        mOverlayLayoutParams.y=0;
	}
	
	 void initView( ){
		 setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		 initAreaPointer();

		 // Focus lets the overlay receive key events such as back in onKeyDown.
		 setFocusable(true);
		 setFocusableInTouchMode(true);
			// must be clickable to receive touch events
			setClickable(true);
		 mOverlayScreenLocation = new Point();
	 }
	 
	 void initAreaPointer(){
		 // The crosshair is a square whose side equals the hand drawable's intrinsic width.
		 mAreaPointerPlusWidth = Gtaf.getAppHelper().getResDrawable(R.drawable.ic_area_pointer).getIntrinsicWidth();
		 mAreaPointerPlusHeight = mAreaPointerPlusWidth;
		 
		 mAreaPointerPlus = new PlusView(mContext);
		 RelativeLayout.LayoutParams params = 
				 new RelativeLayout.LayoutParams(mAreaPointerPlusWidth,mAreaPointerPlusHeight);
		 
		 Gtaf.getViewHelper().setBackgroundOnUi(mAreaPointerPlus,
				 Gtaf.getAppHelper().getResDrawable(R.drawable.area_pointer_bg));
		 addView(mAreaPointerPlus, params);
		 
		 // The hand's real position is set later by moveAreaPointer, directly under the crosshair.
		 params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 params.topMargin = mAreaPointerPlus.getHeight();
		 params.leftMargin = mAreaPointerPlus.getWidth();
		 
		 mAreaPointerHand = new ImageView(mContext);
		 Gtaf.getViewHelper().setBackgroundOnUi(mAreaPointerHand, 
				 Gtaf.getAppHelper().getResDrawable( R.drawable.ic_area_pointer));
		 addView(mAreaPointerHand, params);
	 }
	  
     
	 
    /**
     * Takes a screen point for the marker centre and converts it to the crosshair's top-left
     * margin. Example: side 40, overlay at (0,50), point (200,300) gives (180,230).
     */
    public void setAreaPointer(int x, int y){
    	moveAreaPointer(x-(mAreaPointerPlusWidth / 2+mOverlayScreenLocation.x),y-(mAreaPointerPlusHeight / 2+mOverlayScreenLocation.y));
    }

    /**
     * Inverse of setAreaPointer: margins (180,230) with side 40 and overlay at (0,50) give back
     * (200,300).
     */
    public Point getAreaPointer(){
        Point position = getAreaPointerPlusPosition();
        position.x+=mOverlayScreenLocation.x + mAreaPointerPlusWidth / 2;
        position.y+= mOverlayScreenLocation.y + mAreaPointerPlusHeight / 2;
        return position;
    }

	 /**
	  * Stores the requested screen point and clears any grip offset. The point is applied in
	  * onViewLoaded, which runs only after show adds the window, so a call while already visible
	  * does not move the marker.
	  */
	 public synchronized void start(int x, int y, AreaPointerListener listener){
		LogHelper.log(" start :"+x+" ,"+y);
		 mListener = listener;
		    mAreaPointerHandlerDx = 0;
		    mAreaPointerHandlerDy = 0;
		    mAreaPointerPlusX = x;
		    mAreaPointerPlusY = y;
		    if (!mIsVisible){
		        show();
		    }

		 mIsAreaPointerStarted = true;
	 }
	 
	 /**
	  * Hides the overlay and drops the listener, so a later release cannot report again.
	  */
	 public synchronized void end(){
        if(mIsVisible){
            hide();
        }

        mListener = null;

		 mIsAreaPointerStarted = false;
	 }
	 
	 /**
	  * Takes a finger position in overlay coordinates, subtracts the grip offset and clamps the
	  * crosshair inside the overlay. Only the crosshair is clamped; the hand is placed directly
	  * below it at the same left.
	  */
	 private void moveAreaPointer(int x, int y){
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAreaPointerPlus.getLayoutParams();;
		 
		 int newLeft = x - mAreaPointerHandlerDx;
		 
		 int newTop = y - mAreaPointerHandlerDy;
		 if (newTop < 0){
			  newTop = 0;
		 }
		 // Clamp to the bottom edge, e.g. a height of 800 and a side of 40 cap the top at 760.
		 if ((newTop + mAreaPointerPlusHeight) >= getHeight()){
			 newTop = getHeight() - mAreaPointerPlusHeight;
		 }
		 
		 
		 if (newLeft < 0){
			  newLeft = 0;
		 }
		 if ((newLeft + mAreaPointerPlusWidth) >= getWidth()){
			 newLeft = getWidth() - mAreaPointerPlusWidth;
		 }
		 
		 params.leftMargin = newLeft;
		 params.topMargin = newTop;
		 
		 updateViewLayout(mAreaPointerPlus, params);
		 
		 
		 params = (RelativeLayout.LayoutParams) mAreaPointerHand.getLayoutParams();;
		 params.topMargin = newTop + mAreaPointerPlusHeight;
		 params.leftMargin = newLeft;
		 updateViewLayout(mAreaPointerHand, params);
	 }


    /**
     * Runs once per show after the first layout, when the screen location is valid.
     */
    private void onViewLoaded(){
		LogHelper.log(TAG, "onViewLoaded");
		int[] locationOfViewInWindow = new int[2];
        getLocationOnScreen(locationOfViewInWindow);
        mOverlayScreenLocation.x = locationOfViewInWindow[0];
        mOverlayScreenLocation.y = locationOfViewInWindow[1];

		setAreaPointer(mAreaPointerPlusX, mAreaPointerPlusY );

    }

    private void onViewUnloaded(){
		LogHelper.log(TAG, "onViewUnloaded");
    }

	 public synchronized void show(){
		 if (!mIsVisible){
			 final AreaPointerOverlay view = this;
			 ViewTreeObserver vto = getViewTreeObserver();
             // Registered before addView so that the first layout pass after attaching triggers
             // onViewLoaded; the listener removes itself so it fires only once per show.
             vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     Gtaf.getViewHelper().removeOnGlobalLayoutListener(view, this);	
                     onViewLoaded();
                 }
             });
			 mWinManager.addView(this, mOverlayLayoutParams);
		     mIsVisible =true;
		 }
	 }

	 public synchronized void hide(){
		 if (mIsVisible){
			 // Removing the view detaches it, which leads to onDetachedFromWindow and
			 // onViewUnloaded.
			 mWinManager.removeView(this);
			 mIsVisible = false;
		 }
	 }

	 /**
	  * Rebuilds both hit regions from the current margins and sizes on each call, so a point
	  * inside either the hand or the crosshair counts as a grab.
	  */
	 private boolean isOnHandler(int x, int y) {
		  //make sure to get the new position
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAreaPointerHand.getLayoutParams();
		  mAreaPointerRegion = new Region(
				  new Rect(params.leftMargin, 
						  params.topMargin,
						  params.leftMargin+mAreaPointerHand.getWidth(), 
						  params.topMargin+mAreaPointerHand.getHeight())
		  );
		  
		  params = (RelativeLayout.LayoutParams)mAreaPointerPlus.getLayoutParams();
		  mAreaPointerPlusRegion = new Region(
				  new Rect(params.leftMargin, 
						  params.topMargin,
						  params.leftMargin+mAreaPointerPlus.getWidth(), 
						  params.topMargin+mAreaPointerPlus.getHeight())
		  );
		  
		  return (
				  mAreaPointerRegion.contains(x, y) ||
				  mAreaPointerPlusRegion.contains(x, y)
		  );
	 }
	 
	 private Point getAreaPointerPosition(){
		 Point pos = new Point();
		 RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) mAreaPointerHand.getLayoutParams();
		 pos.x = params.leftMargin;
		 pos.y = params.topMargin+mAreaPointerPlusHeight;
		 
		 return pos;
	 }
	 
	 private Point getAreaPointerPlusPosition(){
		 Point pos = new Point();
		 RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) mAreaPointerPlus.getLayoutParams();
		 pos.x = params.leftMargin;
		 pos.y = params.topMargin;
		 
		 return pos;
	 }
	 
	 
	 /**
	  * Starts a drag only when the press lands on the marker or hand. Example: crosshair left at
	  * 180 and a press at x=190 give an offset of 10, so a later move to x=250 puts the left edge
	  * at 240 and the finger keeps its grip.
	  */
	 void onTouchDown(int  x, int     y){

		 if (isOnHandler(x, y)){

			 mAreaPointerHandlerDx = (Math.abs(Math.abs(x)- Math.abs(getAreaPointerPlusPosition().x)));
			 mAreaPointerHandlerDy = (Math.abs(Math.abs(y) - Math.abs( getAreaPointerPlusPosition().y)));
			 mIsAreaPointerMoving = true;
		 }
	 } 
	 
	 /**
	  * A release that ends a drag does nothing else. A release outside both views reports the
	  * marker centre once, clears the listener and ends the picker. A release on them without
	  * dragging is ignored.
	  */
	 void onTouchUp(int         x,int     y){
		 if (mIsAreaPointerMoving){
			 mIsAreaPointerMoving = false;
		 } else if (!isOnHandler(x,y)){

			 if (mListener!=null) {
				 mListener.onPointerChanged(getAreaPointer());
				 mListener = null;
			 }
			 end();
		 }
	 }
	 
	 void onMove(int x, int y){
		 if(mIsAreaPointerMoving){
			 moveAreaPointer(x,y);
		 }
		
	 }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onViewUnloaded();
	}

	/**
	 * Coordinates from getX and getY are relative to this full-screen view, matching the margin
	 * space used by the children.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

	    int action = event.getAction();
	    int x = (int) event.getX();
	    int y = (int) event.getY();

		switch (action) {
		  case MotionEvent.ACTION_DOWN:
			  onTouchDown(x,y);
			  break;
		  case MotionEvent.ACTION_UP:
			  onTouchUp(x,y);
			  break;
		  case MotionEvent.ACTION_MOVE:
			  onMove(x,y);
			  break;
	     }
		return false;
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back ends an active picker but is still passed on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsAreaPointerStarted) {
			end();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
