package com.privenex.taflib.tools.rollingActions;

/**
 * Hears the result of an action once its run ends.
 */
public interface ActionListener {
  void actionDone(AbstractAction action);
}
