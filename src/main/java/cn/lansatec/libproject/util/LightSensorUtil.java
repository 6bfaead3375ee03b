package cn.lansatec.libproject.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The light sensor, whose readings set the screen's brightness during detection.
 */
public class LightSensorUtil {

    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void register(SensorManager manager, SensorEventListener listener) {
        Sensor light = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            manager.registerListener(listener, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static void unregister(SensorManager manager, SensorEventListener listener) {
        manager.unregisterListener(listener);
    }
}
