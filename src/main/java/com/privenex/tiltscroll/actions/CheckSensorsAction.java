package com.privenex.tiltscroll.actions;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.tools.rollingActions.AbstractAction;

/**
 * Checks that the device has an accelerometer.
 */
public class CheckSensorsAction extends AbstractAction {

	public CheckSensorsAction(String tag) {
		super(tag);
	}

	@Override
	public void run() {
		sendResult(Gtaf.getSensorsHelper().isAccelerometerSensorAvailable());
	}
}
