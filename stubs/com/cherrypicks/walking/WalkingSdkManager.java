/*
 * Stand-in for the closed walking SDK's WalkingSdkManager: counts steps in real time from the step
 * detector sensor (one event a step).
 */
package com.cherrypicks.walking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class WalkingSdkManager implements SensorEventListener {

	private static WalkingSdkManager instance = null;

	private final SensorManager sensorManager;
	private long steps = 0;

	private WalkingSdkManager(Context context) {
		sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized WalkingSdkManager getInstance(Context context) {
		if (instance == null) {
			instance = new WalkingSdkManager(context);
		}
		return instance;
	}

	/** Starts (again) counting the steps the detector reports; false when the device has no detector. */
	public boolean startRealTimeSteps() {
		Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		if (detector == null) {
			Log.w("WalkingSdk", "no step detector");
			return false;
		}
		sensorManager.unregisterListener(this);
		return sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		steps += event.values.length > 0 ? (long) event.values[0] : 1;
		Log.d("WalkingSdk", "steps " + steps);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
