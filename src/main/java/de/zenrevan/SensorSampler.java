/*
 * Takes one reading per sampling round from each present sensor: light, magnetic field, proximity,
 * pressure and humidity. stPrepare() resets the stored readings and registers the listener for
 * each present sensor. Each sensor's first event fills its field, releases one semaphore permit
 * and unregisters that sensor. stAddSample() waits for the permits, hands a SensorSample to the
 * sink and unregisters the listener everywhere.
 */
package de.zenrevan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.SensorSample;

public final class SensorSampler extends BaseStateListener implements DeviceConstants
{

    /**
     * A reading is recorded only while its field still holds the unset marker. Later events that
     * arrive before unregistration takes effect are ignored and release no extra permits.
     */
    public final class SensorListener implements SensorEventListener {
        private static final boolean assertionsOff = true;


        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1)
        {
        }


        @Override
        public void onSensorChanged(SensorEvent ev) {
            // each sensor delivers a single sample, then its listener is removed
            switch (ev.sensor.getType()) {
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                if (humidityPercent == Byte.MIN_VALUE) {
                    humidityPercent = (byte) Math.max(0, ev.values[0]);
                    // One permit per sensor lets buildSample wait until all sensorCount sensors
                    // have reported.
                    samplesSemaphore.release();
                    sensorManager.unregisterListener(this, humiditySensor);
                }
                break;
            case Sensor.TYPE_LIGHT :
                if (lightValue == Short.MIN_VALUE) {
                    lightValue = toShort(ev.values[0]);
                    samplesSemaphore.release();
                    sensorManager.unregisterListener(this, lightSensor);
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD :
                // NaN marks the magnetic axes as unset, and all three axes come from the same
                // event.
                if (Float.isNaN(magneticX)) {
                    magneticX = ev.values[0];
                    magneticY = ev.values[1];
                    magneticZ = ev.values[2];
                    samplesSemaphore.release();
                    sensorManager.unregisterListener(this, magneticSensor);
                }
                break;
            case Sensor.TYPE_PRESSURE :
                if (pressureValue == Short.MIN_VALUE) {
                    pressureValue = (short) Math.max(0.0f, ev.values[0]);
                    samplesSemaphore.release();
                    sensorManager.unregisterListener(this, pressureSensor);
                }
                break;
            case Sensor.TYPE_PROXIMITY :
                if (proximityPercent == Byte.MIN_VALUE) {
                    proximityPercent =
                            toPercent(ev.values[0], proximityMaxRange, proximitySensor.getName());
                    samplesSemaphore.release();
                    sensorManager.unregisterListener(this, proximitySensor);
                }
                break;
            default:
                assert assertionsOff;
                break;
            }
        }

    }
    public final SensorManager sensorManager = DeviceServices.getSensorManager();

    public final Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    public final Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    public final Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    public final float proximityMaxRange =
            (proximitySensor == null) ? 0.0f : proximitySensor.getMaximumRange();

    public final Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

    public final Sensor humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

    /**
     * The number of present sensors, fixed at construction; this is how many permits a complete
     * round releases.
     */
    public final int sensorCount;

    public final SensorListener listener = new SensorListener();
    public final Semaphore samplesSemaphore = new Semaphore(0);

    /**
     * Reading fields hold Short.MIN_VALUE, Byte.MIN_VALUE or NaN until a reading arrives. Fields
     * still unset are put into the SensorSample as they are.
     */
    public short lightValue;
    public float magneticX;
    public float magneticY;
    public float magneticZ;
    public byte proximityPercent;
    public short pressureValue;
    public byte humidityPercent;


    public SensorSampler() {
        int count = 0;
        if (lightSensor != null) count++;
        if (magneticSensor != null) count++;
        if (proximitySensor != null) count++;
        if (pressureSensor != null) count++;
        if (humiditySensor != null) count++;
        sensorCount = count;

        magneticZ = Float.NaN;
        magneticY = Float.NaN;
        magneticX = Float.NaN;
        lightValue = Short.MIN_VALUE;
        proximityPercent = Byte.MIN_VALUE;
        pressureValue = Short.MIN_VALUE;
        humidityPercent = Byte.MIN_VALUE;
    }


    public final SensorSample buildSample(DeviceState state) {
        // waits up to one second for a sample of every available sensor
        try {
            // A failed wait consumes no permits. If at least one sensor reported in time, a
            // partial sample is still built; null comes back only when no permit arrived or the
            // wait was interrupted. With sensorCount 0 the wait succeeds at once.
            if ((!samplesSemaphore.tryAcquire(sensorCount, 1000L,
                    TimeUnit.MILLISECONDS)) &&
                    (samplesSemaphore.availablePermits() == 0)) {
                return null;
            }
        }
        catch (InterruptedException iee) {
            return null;
        }

        return new SensorSample(
                lightValue,
                magneticX, magneticY, magneticZ,
                proximityPercent,
                pressureValue,
                humidityPercent);
    }


    /**
     * Maps a reading onto 0 to 100 percent of the range, so value 2.5 with max 5.0 gives 50.
     * Negative readings become 0 when max is positive. A result outside 0 to 100 is logged with
     * the sensor name and returned as Byte.MIN_VALUE, the same marker as no reading.
     */
    public static byte toPercent(final float value, final float max, final String sensorName) {
        float newValue = value;
        if ((value < 0.0f) && (max > 0.0f)) {
            newValue = 0.0f;
        }

        int result = (int) (
                (newValue / max) * 100);
        if ((result >= 0) && (result <= 100)) {
            return (byte) result;
        }
        else {
            Logger.debugFormat("NCsysStateDevSensors", sensorName + " value: %f max: %f", newValue, max);
        }

        return Byte.MIN_VALUE;
    }


    /**
     * Readings at or beyond the short range, such as 40000.0, become Short.MIN_VALUE, which also
     * marks an absent reading. Other values are truncated toward zero, so 12.9 becomes 12.
     */
    public static short toShort(float f) {
        return ((f >= Short.MAX_VALUE) || (f <= Short.MIN_VALUE)) ? Short.MIN_VALUE : (short)f;
    }


    public static void registerSensor(SensorManager sensorManager, SensorListener listener,
            Sensor sensor) {
        if (sensor != null) {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }


    public final void resetSamples() {
        magneticX = magneticY = magneticZ = Float.NaN;
        lightValue = Short.MIN_VALUE;
        humidityPercent = Byte.MIN_VALUE;
        pressureValue = Short.MIN_VALUE;
        proximityPercent = Byte.MIN_VALUE;
        // Drains leftover permits from the previous round so they cannot count toward the next
        // wait. It runs before the registrations because events can arrive as soon as a listener
        // is registered.
        samplesSemaphore.drainPermits();

        registerSensor(this.sensorManager, listener, lightSensor);
        registerSensor(this.sensorManager, listener, magneticSensor);
        registerSensor(this.sensorManager, listener, proximitySensor);
        registerSensor(this.sensorManager, listener, pressureSensor);
        registerSensor(this.sensorManager, listener, humiditySensor);
    }


    @Override
    public void start() {

    }


    @Override
    public void stop() {

    }

    @Override
    public void stPrepare() {
            // With no sensors, nothing is registered and the stored readings are not reset.
            if (sensorCount > 0) {
                resetSamples();
            }
    }

    @Override
    public void stAddSample(SampleSink sink, DeviceState state) {
            sink.addSample(state, buildSample(state));
            // Unregisters the listener from every sensor, including any that did not report within
            // the wait.
            sensorManager.unregisterListener(listener);
    }

}
