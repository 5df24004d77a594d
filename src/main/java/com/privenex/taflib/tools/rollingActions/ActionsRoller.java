/*
 * Retained fragment that runs its actions one after another and tracks progress. startRolling
 * resets state and calls the first action; each action reports back through actionDone, which
 * records a result message, updates progress, notifies weakly held roller listeners and starts the
 * next action only if the finished one succeeded. The next action is started inside actionDone
 * itself, on whatever thread the previous action reported from.
 */
package com.privenex.taflib.tools.rollingActions;

import android.os.Bundle;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.TaskFragment;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class ActionsRoller extends TaskFragment implements ActionListener {
  public static String TAG = ActionsRoller.class.getSimpleName();

  private volatile int mRolledActionsCount=0; 
  private volatile float mProgress;
  private volatile float mProgressStep;
  private volatile boolean mIsRolling;
  private ArrayList mResultMessagesList;
  private List mActions = new ArrayList();

  private WeakArrayList mListeners = new WeakArrayList();
	
  public ActionsRoller(){
	  reset();
  }
  
  @Override
  	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    // Keeps this fragment, and so the roll in progress, across configuration changes.
	    setRetainInstance(true);
  	}
  
  public void addAction(AbstractAction action){
    // Makes this roller the action's listener, so its result comes back to actionDone.
    action.setActionListener(this);
	mActions.add(action);
  }

  public void startRolling(){
	  try{
		  
		  // A roll in progress goes on untouched.
		  if(mIsRolling){
			  LogHelper.loge(TAG, "startRolling", "Rolling was already started");
			  return;
		  }
	  
		  // reset also stops every action, so late reports from an earlier roll are ignored by
		  // their own sendResult.
		  reset();
		  mIsRolling = true;
		  // With 4 actions the step is 0.25, so progress reads 0.75 after the third report.
		  mProgressStep = 1.0f/mActions.size() ;
		
		  if(mActions.size()==0) throw new Exception("No actions found");

		  ((AbstractAction) mActions.get(mRolledActionsCount)).setEnabled(true);
		  ((AbstractAction) mActions.get(mRolledActionsCount)).callRun();
		  
	  }catch (Exception e) {
		LogHelper.loge(TAG, "startRolling", e.getMessage());
		LogHelper.logStack(e);
		if (!mActions.isEmpty()) {
			((AbstractAction) mActions.get(mRolledActionsCount)).sendResult(false);
		}
	}
  }
	  
  public void stopRolling(){
	  mIsRolling = false;
	  mRolledActionsCount = 0;
  }
	  
  public float getProgress() {
	  return mProgress;
  }
  
  public boolean isRolling() {
	  return mIsRolling;
  }
  
  public void reset() {
	  stopActions();
	  mIsRolling = false;
	  mRolledActionsCount = 0;
	  mProgress = 0;
	  // A fresh list is made each time, so a list obtained earlier keeps the old roll's messages.
	  mResultMessagesList = new ArrayList();
  }
  
  public ArrayList getResultMessagesList() {
	  return mResultMessagesList;
  }


  
  public void addListener(ActionsRollerListener listener){  mListeners.addUnique(listener); }

  private void notifyOnProgressListener(float progress, AbstractAction action){
	  for(ActionsRollerListener listener:(Iterable<ActionsRollerListener>)mListeners){
		  listener.onRollerProgress(progress, action);
	  }    
  }


  public void stopActions(){
    for(AbstractAction action: (List<AbstractAction>)mActions){
      if (action != null)
        action.stop();
    }
  }

  @Override
  public synchronized void actionDone(AbstractAction action) {
    mRolledActionsCount++;    
    
	mProgress = mRolledActionsCount * mProgressStep;
	
	String message;
	// An action disabled after it started still counts toward progress but adds no message.
	if(action.isEnabled()){
	  message = action.getState()? action.getPositiveMessage() : action.getNegativeMessage();
	  mResultMessagesList.add(new ResultMessage(action.getState(), message, action.getMoreInfo() ));
	}

	notifyOnProgressListener(mProgress, action);

    try{
        // Blocks the reporting thread for 200 ms before the next action starts; an interruption is
        // ignored and the chain goes on.
        Thread.sleep(200);
    } catch(java.lang.InterruptedException e) { }



    // A failed action ends the roll: with 4 actions and a failure on the second, progress stays at
    // 0.5 and stopRolling runs.
    if(action.getState() && mRolledActionsCount <  mActions.size() ){
      ((AbstractAction) mActions.get(mRolledActionsCount)).callRun();
    }else{
      stopRolling();
    }
  }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}
