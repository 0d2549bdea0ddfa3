/*
 * Registers with the device's default ambient temperature sensor when one exists and keeps the
 * latest reading, rounded to a whole degree, in a static field shared by all instances. Without a
 * sensor, it marks the sensor as unavailable and sets a fixed reading of 24.
 */
package com.support.android.designlibdemo.core.fermentation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TemperatureSensor implements SensorEventListener {

    /**
     * Static and written by every instance, so the latest constructor run or sensor event wins; it
     * reads 0 until either one runs.
     */
    public static int temperature;
    public static boolean sensorAvailable;

    private SensorManager sensorManager = null;
    private Sensor sensor = null;

    public TemperatureSensor(Context context) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

        System.out.println("--- Temperature Sensor initialisation: GetDefault sensor Listener ---");
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorAvailable = true;
            System.out.println("--- Register temperature listener: OK --- ");
        }
        else
        {
            System.out.println("--- Default temperature No Sensor found--- ");
            sensorAvailable = false;
            temperature = 24;
        }
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy ) {
    }

    @Override
    public void onSensorChanged( SensorEvent event ) {
        if ( event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE ) {
            // Math.round of a float returns an int: 21.5 becomes 22, and -0.5 becomes 0.
            temperature = Math.round(event.values[0]);
        }
    }

}
