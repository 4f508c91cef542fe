/*
 * Holds one reading of light, the three magnet axes, proximity, pressure and humidity, and
 * converts it to and from the archive keyed by SensorField. Records before version 20 lack
 * pressure and humidity, so the reading constructor fills those two with MIN_VALUE. write emits
 * all seven fields in reading order, and DEFAULT comes from Settings2.helper.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

@SuppressWarnings("WeakerAccess")
public final class SensorSample extends DeviceState.StateBase implements DeviceConstants {
    /**
     * Left null if the reading constructor throws for Settings2.helper; assert(false) only halts
     * class loading with assertions enabled.
     */
    public static final SensorSample DEFAULT;
    static {
        SensorSample defaultValue = null;
        try {
            defaultValue = new SensorSample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }


    /**
     * Builds a sample in memory with a null reader.
     */
    public SensorSample(short light, float magnetX, float magnetY, float magnetZ, byte proximity, short pressure, byte humidity) {
        super(null, false, false);
        this.light = light;
        this.magnetX = magnetX;
        this.magnetY = magnetY;
        this.magnetZ = magnetZ;
        this.proximity = proximity;
        this.pressure = pressure;
        this.humidity = humidity;
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeShort(SensorField.LIGHT, light);
        writer.writeFloat(SensorField.MAGNET_X, magnetX);
        writer.writeFloat(SensorField.MAGNET_Y, magnetY);
        writer.writeFloat(SensorField.MAGNET_Z, magnetZ);
        writer.writeByte(SensorField.PROXIMITY, proximity);
        writer.writeShort(SensorField.PRESSURE, pressure);
        writer.writeByte(SensorField.HUMIDITY, humidity);
    }

    @Override
    public String render() {
        return "sens";
    }

    /**
     * Returns a new sample read from reader and ignores this instance.
     */
    @Override
    public SensorSample reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new SensorSample(reader);
    }


    public SensorSample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        light = reader.readShort(SensorField.LIGHT);
        magnetX = reader.readFloatValue(SensorField.MAGNET_X);
        magnetY = reader.readFloatValue(SensorField.MAGNET_Y);
        magnetZ = reader.readFloatValue(SensorField.MAGNET_Z);
        proximity = reader.readByte(SensorField.PROXIMITY);
        // Pressure and humidity are read together from version 20 on. For version 19 or earlier
        // they become Short.MIN_VALUE and Byte.MIN_VALUE, so write then emits -32768 and -128.
        if (reader.version() >= 20) {
            pressure = reader.readShort(SensorField.PRESSURE);
            humidity = reader.readByte(SensorField.HUMIDITY);
        } else {
            pressure = Short.MIN_VALUE;
            humidity = Byte.MIN_VALUE;
        }

    }


    public final short light;
    /**
     * Three separate floats, read and written in X, Y, Z order.
     */
    public final float magnetX, magnetY, magnetZ;
    public final byte proximity;
    public final short pressure;
    public final byte humidity;


    /**
     * No key here carries an optional flag, and size returns 0 for every key.
     */
    public enum SensorField implements Settings2.Sized {
        LIGHT, MAGNET_X, MAGNET_Y, MAGNET_Z, PROXIMITY, PRESSURE, HUMIDITY;

        public static SensorField[] allValues() { return new SensorField[] {LIGHT, MAGNET_X, MAGNET_Y, MAGNET_Z, PROXIMITY, PRESSURE, HUMIDITY};}

        public static final ImmutableArray<SensorField> LOOKUP = ImmutableArray.of(SensorField.values());

        @Override
        public int size() {
            return 0;
        }
    }
}
