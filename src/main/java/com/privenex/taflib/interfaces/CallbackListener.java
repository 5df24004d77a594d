/*
 * Base callback whose onFinish, given a success flag and result data, does nothing.
 */
package com.privenex.taflib.interfaces;

public class CallbackListener {


  public CallbackListener() {
    super();
  }

  public void onFinish(boolean state, Object returnData){

  }

}
