package com.privenex.taflib.tools.rollingActions;

/**
 * Hears the roller's progress (0..1) after each action it runs.
 */
public interface ActionsRollerListener {
  void onRollerProgress(float progress, AbstractAction action);
}
