package com.game.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇监听：创建即开始监听加速度传感器，stop() 停止。onShake 在主线程回调。
 */
public class ShakeListener implements SensorEventListener {

    private static final String TAG = "-----ShakeListener-----";
    // 加速度超过重力的倍数即视为一次摇动
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    // 两次摇动回调的最小间隔
    private static final long SHAKE_INTERVAL_MS = 1000;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    public ShakeListener(Context context) {
        start(context);
    }

    private void start(Context context) {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                LogUtil.getInstance(TAG).d("没有加速度传感器");
                return;
            }
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
                    new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("摇一摇初始化失败 = " + e);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(x * x + y * y + z * z);
        if (gForce < SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (lastShakeTime != 0 && now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        if (onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
