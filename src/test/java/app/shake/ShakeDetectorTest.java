/*
 * Feeds accelerometer events through Robolectric's shadow sensor manager into a ShakeDetector and
 * counts how often its listener fires. startDetector adds an accelerometer to the shadow manager
 * before building the detector, so start() finds a sensor. feed then sends samples 50 ms apart,
 * with gravity on z and a chosen force on x.
 */
package app.shake;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeDetectorTest {

    /**
     * A one-element array, so the listener lambda can increment a count the test reads.
     */
    private final int[] shakes = new int[1];

    private Sensor sensor;

    private ShakeDetector detector;

    private ShadowSensorManager startDetector() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        detector = new ShakeDetector(context);
        detector.setOnShakeListener(() -> shakes[0]++);
        assertTrue(detector.start());
        return shadow;
    }

    private void feed(ShadowSensorManager shadow, float force, int samples) {
        for (int i = 0; i < samples; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{force, 0f, 9.8f}).setTimestamp(i * 50_000_000L).build());
        }
    }

    @Test
    public void aShakeOfTheAccelerometerFiresOnce() {
        feed(startDetector(), 20f, 8);
        // Eight strong samples in a row give exactly one shake, not one per sample.
        assertEquals(1, shakes[0]);
    }

    @Test
    public void releaseWhileStartedStopsListening() {
        ShadowSensorManager shadow = startDetector();
        detector.release();
        // After release the detector is no longer a listener, so later events cannot reach it.
        assertFalse(shadow.hasListener(detector));
        feed(shadow, 20f, 8);
        assertEquals(0, shakes[0]);
    }

    @Test
    public void aDeviceAtRestDoesNotShake() {
        // Only gravity on z, over 40 samples (about two seconds), must not count as a shake.
        feed(startDetector(), 0f, 40);
        assertEquals(0, shakes[0]);
    }
}
