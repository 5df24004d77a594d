package com.privenex.taflib.interfaces;

/**
 * Implemented by host activities so fragments can tell whether a transaction may still be
 * committed.
 */
public interface ICustomActivity {
  /**
   * True after the activity saved its state, until it is running again.
   */
  boolean isStateSaved();
}
