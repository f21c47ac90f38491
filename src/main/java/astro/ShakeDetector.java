/*
 * Detects a quick triple shake from sensor events and calls the registered ShakeListener. A
 * reading counts as a shake when the sum of its three axes differs from the last counted reading
 * by more than 10; counted shakes must follow each other within 200 ms, and the third must come
 * within 400 ms of the first.
 */
package astro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 10.0F;
    private static final long TIME_INTERVAL = 200L;
    private static final int MIN_SHAKES = 3;
    private static final long SHAKE_DURATION = 400L;

    private ShakeListener listener;
    private long firstShakeTime = 0;
    private int shakeCount = 0;
    private float oldX = 0;
    private float oldY = 0;
    private float oldZ = 0;
    private long lastEventTime;

    private void resetState() {
        firstShakeTime = 0;
        shakeCount = 0;
        lastEventTime = 0;
        oldX = 0;
        oldY = 0;
        oldZ = 0;
    }

    public void setShakeListener(ShakeListener shakeListener) {
        listener = shakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float newX = event.values[0];
        float newY = event.values[1];
        float newZ = event.values[2];

        float axisDiff = Math.abs(newX + newY + newZ - oldX - oldY - oldZ);
        if (axisDiff > SHAKE_THRESHOLD) {
            long currentTime = System.currentTimeMillis();

            // The first shake sets both timestamps to now, so the gap test below passes and it
            // counts as shake one.
            if (firstShakeTime == 0) {
                firstShakeTime = currentTime;
                lastEventTime = currentTime;
            }
            if (currentTime - lastEventTime < TIME_INTERVAL) {
                lastEventTime = currentTime;
                shakeCount++;
                oldX = newX;
                oldY = newY;
                oldZ = newZ;
                // Shakes at 0, 150 and 300 ms reach a count of 3 with a 300 ms span, fire the
                // callback and reset; past 400 ms no callback fires and counting goes on.
                if (shakeCount >= MIN_SHAKES) {
                    if (currentTime - firstShakeTime < SHAKE_DURATION) {
                        // setShakeListener must have been called before a shake completes.
                        listener.onShake();
                        resetState();
                    }
                }
            } else
                resetState();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();
    }

}
