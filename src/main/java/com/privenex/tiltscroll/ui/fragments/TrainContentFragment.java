/*
 * Loads a text asset on a background worker and shows it in a WebView as preformatted HTML or,
 * when the layout has no WebView, as one ListView row per line. onCreate builds the worker once
 * per fragment instance, and onActivityCreated either shows content the worker already holds or
 * starts it. When the worker finishes, its listener hands the content to onContentReady. A
 * server-state listener is registered while the view is built and removed in onPause, and the
 * start button asks the server manager to activate asynchronously. The nested listeners are static
 * and hold the fragment only through weak references.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.ReadAssetFileWorker;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.interfaces.IAsyncTask;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.logic.server.MainServer;
import com.privenex.tiltscroll.logic.server.ServerManager;

import info.hoang8f.widget.FButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class TrainContentFragment extends CustomFragment {

	public static String TAG = TrainContentFragment.class.getSimpleName();
	private Context mContext;
	private Boolean mState = false;
    WebView mTestDataWebView;
	private FButton mBtnStartTraining;
	private ServerStateListenerImpl mServerStateListener;
    private TestDataLoaderListener mTestDataLoaderListener;

    ProgressBar mWaitSpinner;
	ListView mTestDataView;
	HorizontalScrollView mHScrollView;
	ReadAssetFileWorker mTestDataLoader;

	private StartButtonListenerImpl mStartButtonListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The application context outlives the activity and is shared by the worker and the list
	    // adapter.
	    mContext = this.getActivity().getApplicationContext();

        mTestDataLoaderListener = new TestDataLoaderListener(this);
        // The worker is created here rather than with the view, so a recreated view can reuse
        // content it has already read.
        mTestDataLoader = new ReadAssetFileWorker(mContext, mTestDataLoaderListener);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_train_content, container, false);
        initView(v);
        return v;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(View v){
	    mWaitSpinner = (ProgressBar)v.findViewById(R.id.pbWaitSpinner);
	    mTestDataView = (ListView)v.findViewById(R.id.lvTestData);
	    mHScrollView = (HorizontalScrollView)v.findViewById(R.id.hsvHScroll);

	    mTestDataWebView = (WebView)v.findViewById(R.id.wvTestData);

	    mState = false;
	    mServerStateListener = new ServerStateListenerImpl(this);
	    // Registration happens each time the view is created, and onPause is where it is removed
	    // again.
	    G.getServerManager().addServerStateListener(mServerStateListener);

	    mBtnStartTraining = (FButton)v.findViewById(R.id.btnStartTraining);
        mStartButtonListener = new StartButtonListenerImpl(this);
	    mBtnStartTraining.setOnClickListener(mStartButtonListener);


        if(mTestDataWebView!=null){
            // A software layer and a transparent background let the fragment's own background show
            // through the page.
            mTestDataWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            mTestDataWebView.setBackgroundColor(Color.TRANSPARENT);

            WebSettings webSettings = mTestDataWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Page JavaScript reaches this object as window.HTMLOUT, which is the name the script
            // run in onPageFinished calls through.
            mTestDataWebView.addJavascriptInterface(new JSInterface(), "HTMLOUT");
        }


        if(mHScrollView!=null){
            // Forward horizontal scroll touches to the list
            mHScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The list gets a copy of each touch so it can scroll vertically inside the
                    // horizontal scroller. Returning false lets the HorizontalScrollView handle
                    // the same event too.
                    mTestDataView.dispatchTouchEvent(event);
                    return false;

                }
            });
        }
    }

	 public class JSInterface
	 {
	 }

    public void onContentReady(String content){
        if(mTestDataWebView!=null){
            // The client is set before loading so that onPageFinished fires for this load. It
            // hides the spinner and runs a script that measures the rendered document.
            mTestDataWebView.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url)
                {

                    mWaitSpinner.setVisibility(View.INVISIBLE);

                    mTestDataWebView.loadUrl("javascript:" +
                            "var docHeight = (document.height !== undefined) ? document.height : document.body.offsetHeight;" +
                            "var docWidth = (document.width !== undefined) ? document.width : document.body.offsetWidth;" +
                            "window.HTMLOUT.onGetContentDimension(docWidth, docHeight);"
                    );
                }
            });
            // The density is rounded up before it is multiplied. Density 1.5 gives ceil 2, times
            // 20 is 40px rather than 30px. Density 1.0 gives 20px.
            String font_size = String.valueOf((int)(Math.ceil(Gtaf.getDisplayHelper().getDensity())*20));

            // A pre element keeps the content's line breaks and spacing.
            String html = "<html><body><pre style='font-size:"+font_size+"px'>" + content
                    +"</pre></h1></body></html>";

            mTestDataWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        }else{
            // String.split drops trailing empty strings, so "a\nb\n" yields two rows, "a" and "b".
            ArrayList<String> arr = new ArrayList<String>(Arrays.asList(content.split("\n")));
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(mContext, R.layout.test_data_item, arr);
            mTestDataView.setAdapter(adapter);
            // No page load happens on this path, so the spinner is hidden here and not in
            // onPageFinished.
            mWaitSpinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A worker that already holds content is shown at once. Otherwise it is started only when
        // it is not already running, because an AsyncTask can be executed only once.
        if(mTestDataLoader.isContentAvailable()){
            onContentReady(mTestDataLoader.getContent());
        }else if(mTestDataLoader.getStatus()!= AsyncTask.Status.RUNNING){
            mWaitSpinner.setVisibility(View.VISIBLE);
            mTestDataLoader.execute("test-data.txt");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        G.getServerManager().removeServerStateListener(mServerStateListener);
    }



	 @Override
	 public void onFragmentVisible() {
	        super.onFragmentVisible();
	   }


     @Override
     public String getClassTag() {
         return TAG;
     }


    @Override
    protected boolean allowTracingCycles() {
        return false;
    }



     @Override
     public void onDestroy() {
         super.onDestroy();
         System.gc();
     }

     @Override
     public void onDestroyView() {
         super.onDestroyView();
         Gtaf.getViewHelper().unbindDrawables(this.getView());
     }


     /**
      * The callback resolves the fragment from the weak reference and returns early once the
      * fragment has been collected.
      */
     private static class StartButtonListenerImpl implements View.OnClickListener {

         CallbackListener mResumeAsyncCallback = new CallbackListener() {
             @Override
             public void onFinish(boolean status, Object result) {
                 TrainContentFragment outer = (TrainContentFragment) outerPtr.get();
                 if (outer == null) return;

             }
         };

         WeakReference outerPtr;
         public StartButtonListenerImpl(TrainContentFragment outer) {
             this.outerPtr = new WeakReference(outer);
         }


         @Override
         public void onClick(View v) {
             G.getServerManager().activateAsync(mResumeAsyncCallback);
         }
     }

	// START SERVER LISTENER
    private static class ServerStateListenerImpl extends ServerManager.ServerStateListener{
        WeakReference outerPtr;
        public ServerStateListenerImpl(TrainContentFragment outer) {
            this.outerPtr = new WeakReference(outer);
        }

        @Override
    	public void onStateChanged(int state){
            // A collected fragment ends the call here, so state changes never reach a dead view.
            TrainContentFragment outer = (TrainContentFragment)outerPtr.get();
            if(outer == null) return;

            if(state == MainServer.STATE_ACTIVATED){
    	      }
    	}
	};

    /**
     * On completion the content is read back from the fragment's own worker, not passed in, and
     * then routed through onContentReady.
     */
    private static class TestDataLoaderListener extends IAsyncTask {
        WeakReference outerPtr;
        public TestDataLoaderListener(TrainContentFragment outer) {
            this.outerPtr = new WeakReference(outer);
        }

        @Override
        public void onTaskCompleted(){
            TrainContentFragment outer = (TrainContentFragment)outerPtr.get();
            if(outer == null) return;

            String content = outer.mTestDataLoader.getContent();
            outer.onContentReady(content);
        }
    }

}
