/*
 * Text view that renders its text as HTML and replaces each {{name}} marker with the app drawable
 * of that name, scaled to fit the view. setRichText stores the raw text and defers parsing to the
 * first pre-draw pass, when a measured width exists. parseContent then runs the HTML and image
 * steps and finally calls the registered callbacks, which are held weakly.
 */
package com.privenex.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView {
  private static String TAG = RichTextView.class.getSimpleName();
    
  private Context mContext;
  private WeakArrayList mOnParseFinishedCallbacks;
    
  public RichTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Keeps the application context, so resource lookups do not hold on to an activity.
    mContext = context.getApplicationContext();
    init();
  }
  public RichTextView(Context context) {
    super(context);
    mContext = context.getApplicationContext();
    init();
  }	

  private void init(){
    mOnParseFinishedCallbacks = new WeakArrayList();
  }

  public void setRichText(String str){
    setText(str);
    // the view is not ready yet, get the view size after it's ready
    getViewTreeObserver().addOnPreDrawListener( new OnPreDrawListenerImpl(this));
  }
  
  public void parseContent(){
    // Replace newline characters with <br> tags.
    String htmlStr = getText().toString();
    // Newlines become <br> before HTML parsing, which would otherwise fold them into spaces.
    htmlStr = htmlStr.replaceAll("(\\n)","<br>");
    setText(htmlStr);
    // Render html tags
    htmlStr = getText().toString();
    
    setText(Html.fromHtml(htmlStr));
    
    Spannable spannable = new SpannableStringBuilder(getText());
    // A marker name runs to the closing braces and may not contain '{'; matching runs on the
    // rendered plain text, so its offsets line up with the spannable built from that same text.
    String regX = "\\{\\{([^{]+)\\}\\}";
    Pattern pattern = Pattern.compile(regX);
    Matcher matcher = pattern.matcher(getText().toString());
    while (matcher.find()){
      int start = matcher.start();
     int end = matcher.end();
     
     int imgId = getImgResIdFromName(matcher.group(1));
     // A name with no drawable keeps its text.
     if (imgId == 0)
       continue;
     Drawable img = Gtaf.getAppHelper().getResDrawable(imgId);
     float ratio =  img.getIntrinsicHeight() /(float) img.getIntrinsicWidth();
     int maxWidthRatio = 6;
     // Width is capped at six sevenths of the view width and at the image's own width: a 700 px
     // view and an 800 x 400 image give 600 x 300, and a 300 x 150 image keeps its size.
     int w = (int) (getMeasuredWidth() * (float) maxWidthRatio / 7f);
     if(img.getIntrinsicWidth() < w){ w = img.getIntrinsicWidth(); }
     img.setBounds(0, 0,  w, (int)(ratio*w));    
     spannable.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE), start, end, 0);
    }
      
    setText(spannable, BufferType.SPANNABLE);

    callOnParseFinishedCallbacks();
  }


    private int getImgResIdFromName(String name){
    Resources res = mContext.getResources();
    if(res != null) {
      // getIdentifier returns 0 when no drawable has that name, which makes parseContent leave the
      // marker as text.
      return res.getIdentifier(name, "drawable", mContext.getPackageName() );
    }
    return 0;
  }

    public void addOnParseFinishedCallback(Runnable callback){
      mOnParseFinishedCallbacks.addUnique(callback);
    }

    /**
     * Callbacks no longer referenced anywhere else are skipped, since the list holds them weakly.
     */
    public void callOnParseFinishedCallbacks(){
        for(Runnable callback:(Iterable<Runnable>)mOnParseFinishedCallbacks){
          callback.run();
        }
    }
  
  private static class OnPreDrawListenerImpl implements  ViewTreeObserver.OnPreDrawListener {

    /**
     * Weak reference, so a pending listener does not keep a detached view alive.
     */
    WeakReference outerPtr;
    public OnPreDrawListenerImpl(RichTextView outer){
      outerPtr = new WeakReference(outer);
    }

    @Override
    public boolean onPreDraw() {
      RichTextView outer = (RichTextView)outerPtr.get();
      if(outer != null){
        try{
          outer.parseContent();
        } catch (Exception e){
          LogHelper.logx( e);
        }
        
        // We have to remove the listener manually, because otherwise 
        // onPreDraw() will be called again, and again, and again...
        outer.getViewTreeObserver().removeOnPreDrawListener( this );
      }
      // Returning true lets the current frame go on drawing.
      return true;
    } 
  } 
   
    
  
}
