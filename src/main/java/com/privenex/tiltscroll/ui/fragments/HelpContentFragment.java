/*
 * Shows a help screen as a list of titled articles grouped under category headings, and switches
 * to a scrollable rich-text view when a non-category entry is tapped. initList builds the entries
 * from string resources and gives them to an inner ArrayAdapter, whose row buttons report taps
 * back through a weakly held HelpArticleListener. The open article's index and the scroll offset
 * are written to preferences in onPause and read back in onCreate. loadSavedArticle reopens that
 * article after the views are built and each time the fragment becomes visible, and a
 * parse-finished callback then hides the spinner and applies the saved offset. mMode records
 * whether the list or an article is showing, so Back returns to the list instead of leaving.
 */
package com.privenex.tiltscroll.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.components.RichTextView;
import com.privenex.taflib.ui.custom.CustomFragment;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelpContentFragment extends CustomFragment implements HelpArticleListener{
	/**
	 * Also used as the preference group name for both saved values.
	 */
	public static String TAG = HelpContentFragment.class.getSimpleName();
	
	private static String NAVBAR_HOME = "tag_home";

	private static String SAVED_LASTART = "savedLastArtTag";
	private static String SAVED_SCROLLY = "savedScrollYTag";
	
	/**
	 * mMode becomes MODE_ARTICLE only inside the runnable posted by displayArticle, after the
	 * content has been handed to the RichTextView.
	 */
	private static int MODE_LIST = 0;
	private static int MODE_ARTICLE = 1;
	
	/**
	 * Index into mHelpArticles, counting category rows, of the open article, or -1 while the list
	 * is shown; for example the manual-mode "how to scroll" entry is 3, after intro, activate and
	 * the manual-mode heading.
	 */
	private int mLastArticle = -1;
	/**
	 * Read once in onCreate. It is the offset applied after the saved article's text finishes
	 * parsing; an article the user opens starts at the top.
	 */
	private int mLastScrollY = -1;
	
	private int mMode = MODE_LIST;
	
	private Context mContext;
	private ListView mLvHelpList;
	private ScrollView mSvArticleContainer;
	private TextView mTvArticleTitle;
	private RichTextView mRtvArticleContent;
	private ImageView mIvHelpListAction;
	private ImageView mIvGoupAction;
	/**
	 * Raw list of HelpArticle, which is why every read from it is cast.
	 */
	private ArrayList mHelpArticles;
	ProgressBar mWaitSpinner;
	
	/**
	 * Kept in a field so the fragment holds the callback strongly, while the callback only holds
	 * the fragment weakly.
	 */
	OnParseFinishedCallback mOnParseFinishedCallback;
	
	/**
	 * A category heading has a title only and isCategory true; an article has a title and content.
	 * The no-argument form leaves both strings null.
	 */
	public static class HelpArticle{
		private String mTitle;
		private String mContent;
		private boolean mIsCategory = false;
		
		public HelpArticle(){}
		public HelpArticle(String title, String content){
			mTitle = title;
			mContent = content;
		}
		public HelpArticle(String title){
			mTitle = title;
			mIsCategory = true;
		}
		
		public boolean isCategory(){
			return mIsCategory;
		}
		public String getTitle(){
			return mTitle;
		}
		public String getContent(){
			return mContent;
		}
	}
    
	@Override
	public  void  onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mContext = getActivity().getApplicationContext();
	    
	    // -1 means no article was open when the fragment was last paused.
	    mLastArticle = G.getPrefHelper().getInt(TAG,SAVED_LASTART,-1);
	    mLastScrollY = G.getPrefHelper().getInt(TAG,SAVED_SCROLLY,-1);
	  }
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	   
	    View view = inflater.inflate(R.layout.fragment_help_content, container, false);
	    
	    initView(view);
	    
	    initList();
	    
	    return view;      
	}


	/**
	 * Binds the views and hides the article container so the list shows first. It also wires the
	 * two action icons, the Back key and the parse callback, then asks for the saved article to be
	 * reopened.
	 */
	void initView(View rootView) {
		mLvHelpList = (ListView) rootView.findViewById(R.id.lvHelpList);
		mTvArticleTitle = (TextView) rootView.findViewById(R.id.tvArticleTitle);
		mRtvArticleContent = (RichTextView) rootView.findViewById(R.id.rtvArticleContent);
		mSvArticleContainer = (ScrollView) rootView.findViewById(R.id.svArticleContainer);
		
		mIvHelpListAction = (ImageView) rootView.findViewById(R.id.ivHelpListAction);
		mIvGoupAction = (ImageView) rootView.findViewById(R.id.ivGoUpAction);
		mWaitSpinner = (ProgressBar) rootView.findViewById(R.id.pbWaitSpinner);
		
		Gtaf.getViewHelper().fixViewRtl(mLvHelpList);
		
		mSvArticleContainer.setVisibility(View.GONE);
		
		// Makes links inside the parsed article text clickable.
		mRtvArticleContent.setMovementMethod(LinkMovementMethod.getInstance());
		

		mIvHelpListAction.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				displayArticlesList();
			
			}
		});
		
		mIvGoupAction.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				goUp();
			
			}
		});
		
		// The root view must be focusable and hold focus for its OnKeyListener to receive the Back
		// key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener()
		                                                 {
		     @Override
		     public boolean onKey(View v, int keyCode, KeyEvent event)
		     {
		         if( myIsVisible() && keyCode == KeyEvent.KEYCODE_BACK )
		         {
		            return onBackKeyPressed();
		         }
		         // Returning false leaves Back to the host when the fragment is hidden or the list
		         // is already showing.
		         return false;
		     }
		 });
		
		mOnParseFinishedCallback =  new OnParseFinishedCallback(this);
		mRtvArticleContent.addOnParseFinishedCallback(mOnParseFinishedCallback)  ;
		
		loadSavedArticle();
	}
	
	/**
	 * Consumes Back only while an article is shown, by switching to the list.
	 */
	private boolean onBackKeyPressed(){
		   boolean consumed = false;
			if(mMode == MODE_ARTICLE){
				displayArticlesList();
				consumed = true;
			}
			
			return consumed;
	}
	private void displayArticlesList(){
	
		mLvHelpList.setVisibility (View.VISIBLE);
		
		// Cleared so onPause stores -1 and the list, not this article, is restored next time.
		mLastArticle = -1;
		
		mSvArticleContainer.setVisibility(View.GONE);
		mRtvArticleContent.setText(null);
		
		mMode = MODE_LIST;
	}
	
	private void displayArticle(final HelpArticle article){
		// The spinner stays visible until OnParseFinishedCallback hides it once the rich text has
		// been parsed.
		mWaitSpinner.setVisibility(View.VISIBLE);
		mLvHelpList.setVisibility (View.GONE);
		
		Gtaf.getAppHelper().postOnUi(new Runnable(){

			@Override
			public void run() {
				mSvArticleContainer.setVisibility(View.VISIBLE);
				mTvArticleTitle.setText(article.getTitle());
				mRtvArticleContent.setRichText(article.getContent());
	
				mMode = MODE_ARTICLE;
			}});
	
	}
	
	private void goUp(){
		// Scrolls the article container back to its top.
		mSvArticleContainer.fullScroll(View.FOCUS_UP);
	}
	
	/**
	 * The order of the add calls fixes each entry's position, and saved mLastArticle values index
	 * into it, so inserting or reordering entries makes a stored index open a different article.
	 */
	private void initList(){
		mHelpArticles = new ArrayList();
		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleIntro),
				Gtaf.getAppHelper().getResString(R.string.helpContentIntro)
				));
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleHowToActivate),
				Gtaf.getAppHelper().getResString(R.string.helpContentHowToActivate)
				));		
		
		
		// Category rows get heading styling and the adapter ignores taps on them.
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_categoryTitle_manualMode)
				));		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleHowToScroll),
				Gtaf.getAppHelper().getResString(R.string.help_content_manualModeHowToScroll)
				));		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_title_accelerationAndDeceleration),
				Gtaf.getAppHelper().getResString(R.string.help_content_manualModeAccelerationAndDeceleration)
				));	
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_title_scrollToEnd),
				Gtaf.getAppHelper().getResString(R.string.help_content_manualModeScrollToEnd)
				));	
		
		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_categoryTitle_automaticMode)
				));		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleHowToScroll),
				Gtaf.getAppHelper().getResString(R.string.helpContentHowToScroll)
				));		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_title_accelerationAndDeceleration),
				Gtaf.getAppHelper().getResString(R.string.help_content_accelerationAndDeceleration)
				));	
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_title_scrollToEnd),
				Gtaf.getAppHelper().getResString(R.string.help_content_scrollToEnd)
				));	
		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.help_categoryTitle_moreHelp)
				));		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleRequirements),
				Gtaf.getAppHelper().getResString(R.string.helpContentRequirements)
				));
		
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleRooting),
				Gtaf.getAppHelper().getResString(R.string.helpContentRooting)
				));
		mHelpArticles.add(new HelpArticle(
				Gtaf.getAppHelper().getResString(R.string.helpTitleHowToDeactivate),
				Gtaf.getAppHelper().getResString(R.string.helpContentHowToDeactivate)
				));
		
		
		// Built from a copy of the list in the same order, so the adapter positions it reports
		// match indexes into mHelpArticles.
		HelpArticlesAdapter adapter = new HelpArticlesAdapter(
		        mContext, 
		        R.layout.help_list_item,
		        (HelpArticle[]) mHelpArticles.toArray(new HelpArticle[0])
		);
		
		// The adapter keeps only a weak reference to this fragment.
		adapter.setHelpArticleListener(this);
		mLvHelpList.setAdapter(adapter);
	}
	
	@Override
	protected boolean allowTracingCycles(){
        return false;
    }
	 
	 @Override
	    public String getClassTag() {
	        return TAG;
	    }
	 
	  @Override
	  public void onFragmentVisible(){
		  super.onFragmentVisible();
		  // Reopens the stored article each time the fragment is shown, not only on creation.
		  loadSavedArticle();
	  }

	@Override
	public void onPause() {
		super.onPause();
		
		G.getPrefHelper().putInt(TAG,SAVED_LASTART,mLastArticle);
		// The offset is stored even in list mode, when mLastArticle is -1 and it is not used on
		// restore.
		G.getPrefHelper().putInt(TAG,SAVED_SCROLLY,mSvArticleContainer.getScrollY());
	}

	@Override
	public void onHelpArticleSelected(int position) {
		displayArticle((HelpArticle)mHelpArticles.get(position));
		mLastScrollY = -1;
		mLastArticle = position;
		
		
	}
	
	/**
	 * Renders each entry as a button styled as a heading or as a tappable article title.
	 */
	private class HelpArticlesAdapter extends ArrayAdapter{
		Context mContext;
		int layoutResourceId;
		/**
		 * Weak so the adapter does not keep the fragment alive.
		 */
		private WeakReference mHelpArticleListenerPtr;
	 
		public HelpArticlesAdapter(Context context, int resource, HelpArticle[] data) {
		    super(context, resource, data);
		    
		    layoutResourceId = resource;
		    mContext = context;
		}
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
		    View row = convertView; 
	       
		    // Recycled rows are reused and only null ones are inflated.
		    if(row == null){
		        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        row = inflater.inflate(layoutResourceId, parent, false);
		    }
	        final HelpArticle item = (HelpArticle)getItem(position);
	        
	        final Button btnHelpTitle = (Button)row.findViewById(R.id.btnHelpTitle);
	        
	        // Both branches set background and text colour because a recycled row may last have
	        // shown the other kind of entry.
	        if(item.isCategory()){
	        	 Gtaf.getViewHelper().setBackgroundOnUi(btnHelpTitle,mContext.getResources().getDrawable(R.drawable.contentbox_underline)); 
	        	 btnHelpTitle.setTextColor(Gtaf.getAppHelper().getResColor(R.color.help_category_tc));
	        }else{
	        	Gtaf.getViewHelper().setBackgroundOnUi(btnHelpTitle,Gtaf.getAppHelper().getResDrawable(R.drawable.help_list_item_bg_selector));
	        	btnHelpTitle.setTextColor(Gtaf.getAppHelper().getResColorStateList(R.drawable.help_list_item_text_selector));
	        }
	        btnHelpTitle.setText((item.getTitle()));
	        // A fresh listener is attached on every bind so it captures this row's current
	        // position and item.
	        btnHelpTitle.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Ignores taps on headings and taps after the listener has been collected.
					if (!item.isCategory() && mHelpArticleListenerPtr != null && mHelpArticleListenerPtr.get() != null){
						((HelpArticleListener) mHelpArticleListenerPtr.get()).onHelpArticleSelected(position);
					}
				
				}});
	        
	        return row;
		}
		
		 public void setHelpArticleListener(HelpArticleListener sl){
		    	mHelpArticleListenerPtr = new WeakReference(sl);
		    }
	}
	  
	@Override
	public void onDestroy() {
		super.onDestroy();
		Gtaf.getViewHelper().unbindDrawables(getView());
		System.gc();
	}
	
	/**
	 * Does nothing unless isReady() holds and an index was saved; the work is handed to postOnUi
	 * rather than run inline.
	 */
	private void loadSavedArticle(){
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// load the saved article from preferences if any has been saved
			    if (isReady() && mLastArticle!= -1)
			    	displayArticle((HelpArticle)mHelpArticles.get(mLastArticle));
			}};
		Gtaf.getAppHelper().postOnUi(run);
	}
	
	/**
	 * Static and weakly referencing the fragment so a callback registered on the RichTextView does
	 * not hold the fragment.
	 */
	private static class OnParseFinishedCallback implements Runnable {
		WeakReference outerPtr;
		public OnParseFinishedCallback(HelpContentFragment outer) {
			outerPtr = new WeakReference(outer);
		}

		@Override
		public void run() {
			final HelpContentFragment outer = (HelpContentFragment)outerPtr.get();
			if (outer!= null){
				
				// Hides the spinner that displayArticle showed.
				outer.mWaitSpinner.setVisibility(View.GONE);
				
				// restore the saved scroll position once parsing has finished
				outer.mSvArticleContainer.post(new Runnable(){
					@Override
					public void run() {
						HelpContentFragment outer2 = (HelpContentFragment)outerPtr.get();
						if (outer2 != null){
							outer2.mSvArticleContainer.scrollTo(0, outer2.mLastScrollY);
						}
					}
				});
			}
		}
		
	}
}
