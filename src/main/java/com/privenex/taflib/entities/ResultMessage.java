package com.privenex.taflib.entities;

/**
 * One row of a results list: a separator, a raw HTML message, or a message with its state and
 * an optional more-info text.
 */
public class ResultMessage {
	private boolean mIsSeparator = false;
	private boolean mIsRaw = false;
	private boolean mState = false;
	private String mMessage;
	private String mMoreInfo;

	/**
	 * A separator row.
	 */
	public ResultMessage(){
		mIsSeparator = true;
	}

	/**
	 * A raw row: msg is shown as HTML.
	 */
	public ResultMessage(String msg){
		mIsRaw = true;
		mMessage = msg;
	}

	public ResultMessage(boolean state, String msg, String moreInfo){
		mState = state;
		mMessage = msg;
		mMoreInfo = moreInfo;
	}

	public boolean isSeparator(){
		return mIsSeparator;
	}

	public boolean isRaw(){
		return mIsRaw;
	}

	public boolean getState(){
		return mState;
	}

	public String getMessage(){
		return mMessage;
	}

	public String getMoreInfo(){
		return mMoreInfo;
	}
}
