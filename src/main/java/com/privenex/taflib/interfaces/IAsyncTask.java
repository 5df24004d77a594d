/*
 * Holds only an empty onTaskCompleted hook, with no state or other members.
 */
package com.privenex.taflib.interfaces;

public class IAsyncTask {

  public void onTaskCompleted(){
  }

}
