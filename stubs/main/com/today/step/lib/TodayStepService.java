// Stand-in for the step counter library: the service that counts today's steps from the step sensor.
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.format.DateFormat;

public class TodayStepService extends Service implements SensorEventListener {
	private String day;
	private float dayStart;
	private int steps;

	private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
		@Override
		public int getCurrentTimeSportStep() {
			return steps;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor == null) {
			sensor = sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		}
		if (sensor != null) {
			sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/** A step counter gives the steps since boot, counted from the day's first reading; a detector gives one step an event. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean counter = event.sensor.getType() == Sensor.TYPE_STEP_COUNTER;
		String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
		if (!today.equals(day)) {
			day = today;
			dayStart = counter ? event.values[0] : 0;
			steps = 0;
		}
		steps = counter ? (int) (event.values[0] - dayStart) : steps + 1;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
