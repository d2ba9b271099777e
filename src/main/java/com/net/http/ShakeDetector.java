/*
 * Counts strong accelerometer readings and posts message 10 to the given Handler when a burst
 * arrives within ten seconds while the app is not in the background and the keyguard is not
 * restricting input. lastShakeTime and shakeCount carry the state between sensor callbacks. The
 * vibrator is obtained only when the VIBRATE permission is granted.
 */
package com.net.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Vibrator;

/**
 * 监听设备的摇晃事件
 */
public class ShakeDetector implements SensorEventListener{
	
	private Context context;
	private Handler handler;
	private Vibrator vibrator = null;
	private long lastShakeTime = 0;
	private int shakeCount = 0;
	
	/**
	 * 构造函数
	 * @param c 上下文
	 * @param h 用来传递摇晃消息，此回调函数的what == 10, obj = null
	 */
	public ShakeDetector(Context c, Handler h) {
		context = c;
		handler = h;
		if(context.getPackageManager().checkPermission(
				"android.permission.VIBRATE",
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED){
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Threshold is 16 m/s² on any axis, above gravity's roughly 9.8 at rest.
			if ((Math.abs(values[0]) > 16 || Math.abs(values[1]) > 16 || Math.abs(values[2]) > 16)) {
				handleShake();
			}
		}
	}
	
	private void handleShake(){
		// Readings one to three raise the count to 3, timing from the first; the fourth checks
		// elapsed time, may send, then resets without counting, so four strong readings make one
		// signal, and a burst over ten seconds is dropped.
		if (shakeCount == 0) {
			lastShakeTime = System.currentTimeMillis();
		} else if (shakeCount >= 3) {
			if ((System.currentTimeMillis() - lastShakeTime) < 10 * 1000 && handler != null
					&& !ScreenUtils.isAppInBackground(context) && !ScreenUtils.isKeyguardLocked(context)) {
				handler.sendEmptyMessage(10);
			}
			shakeCount = 0;
			lastShakeTime = 0;
			return;
		}
		shakeCount += 1;
	}
	
	/**
	 * Vibrates 500 ms; does nothing without the VIBRATE permission.
	 */
	public void vibrate(){
		if (vibrator != null) {
			vibrator.vibrate(500);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
