/*
 * Declares only a nested listener type with one close-query callback, onCloseQuery.
 */
package com.privenex.taflib.interfaces;

public interface IClosingUi {
  public interface ClosingUiListener {
    void onCloseQuery();
  }

  

}
