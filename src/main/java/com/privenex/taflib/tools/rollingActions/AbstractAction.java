/*
 * Base unit of work for a sequence of actions: callRun marks the action running and invokes run(),
 * and the outcome reaches a weakly held ActionListener through sendResult. The running flag gates
 * delivery, so after stop() or a first reported result any later sendResult call does nothing. The
 * result flag and the messages are plain fields that the listener reads when it is called.
 */
package com.privenex.taflib.tools.rollingActions;

import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction {
  public static String TAG = AbstractAction.class.getSimpleName();
    
  protected String mTag ;

  protected String mPositiveMessage;
  protected String mNegativeMessage;
  protected String mMoreInfo;
  protected boolean mResultState = false;

  /**
   * Held weakly, so a listener that nothing else keeps alive has its result silently dropped; a
   * null listener behaves the same way.
   */
  protected WeakReference mListenerPtr; // avoids memory leak

  private boolean mEnabled = true;

  protected volatile boolean mIsRunning = false;

  protected volatile boolean mIsAlive=false;

  public AbstractAction(String tag, ActionListener listener){
    mTag = tag;
    mListenerPtr = new WeakReference(listener);
  }
  public AbstractAction(String tag){
    this(tag, null);
  }

  public AbstractAction(){
    this("", null);
  }

  public void run() {
  }

  /**
   * An exception escaping run() is logged and turned into a failed result, so the listener still
   * hears about the action.
   */
  public void callRun() {
    LogHelper.log(TAG, "callRun", getTag());
    setEnabled(true);
    mIsRunning = true;
    mIsAlive = true;
    try{
      run();
    }catch (Exception e) {
      LogHelper.logx(TAG, "callRun", e);
      sendResult(false);
    }

  }
  
  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }
  
  public boolean isEnabled() {
    return mEnabled;
  }
  
  public String getTag() {
    return mTag;
   }
  
  public boolean getState() {
    return mResultState;
  }
   
  protected void setResult(boolean result) { mResultState = result; }
  
  public void setPositiveMessage(String message) { mPositiveMessage = message; }
  public String getPositiveMessage() { return mPositiveMessage; }
  
  public void setNegativeMessage(String message) { mNegativeMessage = message; }
  public String getNegativeMessage() { return mNegativeMessage; }   
  
  
  public void setMoreInfo(String message) { mMoreInfo = message; }
  public String getMoreInfo() { return mMoreInfo; }
  
  public void stop(){
	  mIsRunning = false;  
  }
  
  /**
   * Returns early once the action was stopped or has already reported, which limits each run to a
   * single delivery.
   */
  protected void sendResult(){  
    if (!mIsRunning)
      return;

    ActionListener listener = (ActionListener) mListenerPtr.get();
    if (listener != null) {
      listener.actionDone(this);
    }

    mIsRunning = false;
  }

  protected void sendResult(boolean result){
    setResult(result);
    sendResult();
  }
  
	public void setActionListener(ActionListener listener) {
		mListenerPtr = new WeakReference(listener);
	}
}
