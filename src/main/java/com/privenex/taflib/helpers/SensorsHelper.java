/*
 * Reports whether the device has a default accelerometer by asking SensorManager through the
 * stored context. The singleton is created by Loader.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorsHelper {

    private Context mContext;

    private SensorsHelper(Context context) {
        this.mContext = context;
    }

    public static SensorsHelper getInstance() {
        return Loader.INSTANCE;
    }



    public boolean isAccelerometerSensorAvailable() {
        SensorManager sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // getDefaultSensor returns null when no sensor of that type exists, so null maps to false.
        if (sensor != null) {
            return true;
        } else {
            return false;
        }
    }

    private static class Loader {
        private static final SensorsHelper INSTANCE = new SensorsHelper(Gtaf.getContext());
    }

}
