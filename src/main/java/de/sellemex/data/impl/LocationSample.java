/*
 * Holds one location fix as immutable fields and reads or writes it through the archive reader and
 * writer, keyed by LocationField. For values that older record versions lack, the reading
 * constructor substitutes Short.MIN_VALUE or false. It also skips a geofence identifier that is
 * present only in version 37. write emits every field except GEOFENCE_ID, in reading order, and
 * DEFAULT is built once from Settings2.helper.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

@SuppressWarnings("WeakerAccess")
public final class LocationSample extends DeviceState.StateBase {

    public static final LocationSample DEFAULT;
    static {
        LocationSample defaultValue = null;
        try {
            defaultValue = new LocationSample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }


    /**
     * Builds a fix in memory with a null reader. The mBearing argument is stored in bearing, and
     * mockLoc is boxed to Boolean.
     */
    public LocationSample(LocationSource source, long time, float lon, float lat, short alt, short speed, short speedAcc, short accuracy, short verticalAccuracy, short mBearing, boolean mockLoc) {
        super(null, false, false);
        this.source = source;
        this.time = time;
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
        this.speed = speed;
        this.speedAcc = speedAcc;
        this.accuracy = accuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.bearing = mBearing;
        this.mockLoc = mockLoc;
    }


    public LocationSample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        source = reader.readEnum(LocationField.SOURCE, LocationSource.class);
        time = reader.readLongValue(LocationField.LTIME);
        lon = reader.readFloatValue(LocationField.LON);
        lat = reader.readFloatValue(LocationField.LAT);
        alt = reader.readShort(LocationField.ALT);
        speed = reader.readShort(LocationField.SPEED);
        // Speed accuracy exists from version 49 on, and older records get Short.MIN_VALUE instead.
        // verticalAccuracy and bearing below get the same value for versions under 26.
        speedAcc = (reader.version() > 48)? reader.readShort(LocationField.SPEED_ACC) : Short.MIN_VALUE;
        accuracy = reader.readShort(LocationField.ACCURACY);
        boolean newApi = reader.version() >= 26;
        verticalAccuracy = newApi? reader.readShort(LocationField.VERTICAL_ACCURACY) : Short.MIN_VALUE;
        bearing = newApi? reader.readShort(LocationField.BEARING) : Short.MIN_VALUE;
        // Version 37 records carry a geofence identifier. It is read only to be discarded: no
        // field keeps it, and write never emits it.
        if (reader.version() == 37) {
            reader.readStringAlt(LocationField.GEOFENCE_ID);
        }
        // mockLoc is read from version 48 on and is false otherwise. The primitive result is boxed
        // into the Boolean field.
        mockLoc = (reader.version() > 47)?  reader.readFlag(LocationField.MOCK_LOC) : false;
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeEnum(LocationField.SOURCE, source);
        writer.writeLong(LocationField.LTIME, time);
        writer.writeFloat(LocationField.LON, lon);
        writer.writeFloat(LocationField.LAT, lat);
        writer.writeShort(LocationField.ALT, alt);
        writer.writeShort(LocationField.SPEED, speed);
        writer.writeShort(LocationField.SPEED_ACC, speedAcc);
        writer.writeShort(LocationField.ACCURACY, accuracy);
        writer.writeShort(LocationField.VERTICAL_ACCURACY, verticalAccuracy);
        writer.writeShort(LocationField.BEARING, bearing);
        writer.writeBoolean(LocationField.MOCK_LOC, mockLoc);
    }

    @Override
    public String render() {
        return "gps";
    }

    @Override
    public LocationSample reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new LocationSample(reader);
    }

    public enum LocationSource {
        GPS, NET, FUSED, INVALID;

        public static LocationSource[] allValues() { return new LocationSource[] {GPS, NET, FUSED, INVALID}; }
    }

    /**
     * Keys for the location fields. SOURCE, LTIME, LON and LAT are the non-optional ones, and size
     * returns bytes, which is 30 for GEOFENCE_ID and 0 for every other key.
     */
    public enum LocationField implements Settings2.Sized {
        SOURCE(false), LTIME(false), LON(false), LAT(false),
        ALT(true), SPEED(true), SPEED_ACC(true), ACCURACY(true), VERTICAL_ACCURACY(true), BEARING(true),GEOFENCE_ID(true, 30, false),
        MOCK_LOC(true);

        public static LocationField[] allValues() { return new LocationField[] { SOURCE, LTIME, LON, LAT, ALT, SPEED, SPEED_ACC, ACCURACY, VERTICAL_ACCURACY, BEARING, GEOFENCE_ID, MOCK_LOC}; }

        public final int bytes;
        public final boolean optional;
        public final boolean extended;


        LocationField(boolean optional) {
            this.bytes = 0;
            this.optional = optional;
            this.extended = true;
        }


        /**
         * Only GEOFENCE_ID uses this form, with 30 bytes and extended false. Every other key gets
         * 0 bytes and extended true from the single-argument constructor.
         */
        LocationField(boolean optional, int bytes, boolean extended) {
            this.bytes = bytes;
            this.optional = optional;
            this.extended = extended;
        }
        public static final ImmutableArray<LocationField> LOOKUP = ImmutableArray.of(LocationField.values());

        @Override
        public int size() {
            return bytes;
        }
    }

    public final LocationSource source;
    public final long time;
    public final float lon;
    public final float lat;

    public final short alt;
    public final short speed;
    public final short speedAcc;
    public final short accuracy;
    public final short verticalAccuracy;
    public final short bearing;
    /**
     * A boxed Boolean, unlike the other primitive fields. Both constructors fill it from a
     * primitive, so it is not null after construction.
     */
    public final Boolean mockLoc;
}
