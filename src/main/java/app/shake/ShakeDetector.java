package app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度检测
 */

public class ShakeDetector implements SensorEventListener {

  /**
   * Called from onSensorChanged on every detected shake, with no null check, so a listener must be
   * set before start().
   */
  public interface OnShakeListener {
    void onShake();
  }

  /**
   * Free list of Sample objects linked through next, so samples are reused instead of allocated
   * per sensor event.
   */
  public static class SamplePool {
    public Sample head;

    /** Returns a new sample from the pool. */
    public Sample obtain() {
      // An empty pool allocates a fresh Sample, so obtain never returns null.
      Sample result = head;
      if (result == null) {
        result = new Sample();
      } else {
        head = result.next; // Remove the returned sample from the pool.
      }
      return result;
    }

    /** Recycles the {@code sample}, adding it to the pool. */
    public void recycle(Sample sample) {
      // Pushes onto the front of the free list; the caller must no longer hold the sample in a
      // window.
      sample.next = head;
      head = sample;
    }
  }

  public static class Sample {

    /** Time sample was taken. */
    public long timestamp;

    /** If acceleration > threshold. */
    public boolean accelerating;

    /** Next sample in the queue or pool. */
    public Sample next;
  }

  /**
   * Queue of recent samples from head (oldest) to tail (newest), keeping size and
   * accelerationCount in step with its contents.
   */
  public static class ShakeWindow {

    /** Collection size (500ms的集合). */
    private static final int SHAKE_WINDOW_MS = 500;

    /** Window length in nanoseconds; older samples are evicted. */
    static final long MAX_WINDOW_SIZE = SHAKE_WINDOW_MS * 1000000L;

    /** Min shake duration. */
    static final long MIN_SHAKE_DURATION = 250000000L;

    /** Oldest sample. */
    public Sample head;

    /** Most recent sample. */
    public Sample tail;

    /** Queue size. */
    public int size;

    /** Number of accelerating samples. */
    public int accelerationCount;

    /** Pool of recycled objects to reduce allocations. */
    public final SamplePool pool = new SamplePool();

    /** Adds a sample. */
    public void add(long timestamp, boolean accelerating) {
      // Remove expired samples.
      evictBefore(timestamp - MAX_WINDOW_SIZE);

      // Add the newest sample.
      Sample newTail = pool.obtain();
      newTail.timestamp = timestamp;
      newTail.accelerating = accelerating;
      // A recycled sample still carries its old link, so it must be cut here or the queue would
      // run into pool entries.
      newTail.next = null;
      if (tail != null) {
        tail.next = newTail;
      }
      tail = newTail;
      if (head == null) {
        head = newTail;
      }

      // Update state.
      size++;
      if (accelerating) {
        accelerationCount++;
      }
    }

    /** Clears all samples. */
    public void clear() {
      // Returns every sample to the pool before the fields are reset.
      while (head != null) {
        Sample oldHead = head;
        head = oldHead.next;
        pool.recycle(oldHead);
      }
      tail = null;
      size = 0;
      accelerationCount = 0;
    }

    /** Returns true if we have enough samples and at least 3/4 of those samples are accelerating. */
    public boolean isShaking() {
      // Needs at least 250 ms between oldest and newest sample and three quarters accelerating;
      // for size 8, (8>>1)+(8>>2) = 6 accelerating samples are required.
      return tail != null
          && head != null
          && tail.timestamp - head.timestamp >= MIN_SHAKE_DURATION
          && accelerationCount >= (size >> 1) + (size >> 2);
    }

    /** Removes samples older than {@code minTimestamp}, keeping at least 3 samples. */
    public void evictBefore(long minTimestamp) {
      Sample sample = head;
      // Stops once size reaches 3, so a slow sensor still leaves enough samples to span the shake
      // duration; the subtraction form stays correct if nanosecond timestamps wrap.
      while (size>=4&&sample != null && (minTimestamp - sample.timestamp) > 0) {
        if (sample.accelerating) {
          accelerationCount--;
        }
        size--;
        head = sample.next;
        if (head == null) {
          tail = null;
        }
        Sample oldSample = sample;
        sample = sample.next;
        pool.recycle(oldSample);
      }
    }
  }

  public OnShakeListener listener;

  public Sensor sensor;//加速度传感器

  public SensorManager sensorManager;

  /**
   * Compared against the acceleration magnitude in m/s²; gravity alone is about 9.8, so a device
   * at rest stays below 13.
   */
  public int threshold = 13;

  public final ShakeWindow window = new ShakeWindow();

  public ShakeDetector(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  /** Returns true if the {@code sensorEvent} is accelerating. */
  public final boolean isAboveThreshold(SensorEvent event) {
    // Compares squared magnitudes to avoid a square root; 13 becomes 169.
    float curAcceleration =
        event.values[0] * event.values[0]
            + event.values[1] * event.values[1]
            + event.values[2] * event.values[2];
    return curAcceleration > threshold * threshold;
  }

  public void release(){
    // A started detector stops listening first. After release, start() on this instance would
    // throw, since sensorManager is null.
    stop();
    sensorManager = null;
    sensor = null;
  }

  public void stop() {
    // Only unregisters if start() found a sensor; clearing drops half-built shakes so a restart
    // begins fresh.
    if (sensor != null) {
      window.clear();
      sensorManager.unregisterListener(this, sensor);
    }
  }

  public boolean start() {
    if (sensor == null) {
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    if (sensor != null) {
      // Registering again without stop() adds no second listener, but the fastest rate means
      // frequent callbacks and pool traffic.
      sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    return sensor != null;
  }

  public void setOnShakeListener(OnShakeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    boolean accelerating = isAboveThreshold(event);
    long timestamp = event.timestamp;
    window.add(timestamp, accelerating);

    if (window.isShaking()) {
      // Clear any pending window values.
      window.clear();
      listener.onShake();
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
