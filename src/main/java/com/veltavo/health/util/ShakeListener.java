package com.veltavo.health.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.veltavo.health.AppResource;

/**
 * Reports shakes of the device from the accelerometer. It listens from construction until pause,
 * and again after resume.
 */
public class ShakeListener implements SensorEventListener
{
	public interface OnShakeListener
	{
		void onShake();
	}

	/**
	 * A shake is an acceleration above 2.5 g; shakes closer than a second count once.
	 */
	private static final float SHAKE_THRESHOLD_G = 2.5f;
	private static final long SHAKE_INTERVAL_MILLIS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long mLastShakeTime;

	public ShakeListener()
	{
		mSensorManager = (SensorManager) AppResource.getInstance().getSystemService(Context.SENSOR_SERVICE);
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		mShakeListener = listener;
	}

	public void resume()
	{
		if (mSensorManager == null)
		{
			return;
		}
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
		{
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause()
	{
		if (mSensorManager != null)
		{
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_G)
		{
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mLastShakeTime > SHAKE_INTERVAL_MILLIS)
		{
			mLastShakeTime = now;
			if (mShakeListener != null)
			{
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
