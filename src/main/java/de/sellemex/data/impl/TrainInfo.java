/*
 * Decodes and encodes a train position sample: train type, a tzn string, latitude and longitude, a
 * GPS status string, tile X and Y, speed and a server time. The reader constructor reads tzn and
 * the GPS status only for format versions above 51 and sets them to null for older ones, while
 * write always writes all nine keys. reduce builds new instances from a reader.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.BaseExpression;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

/**
 * Train information
 */
public class TrainInfo extends DeviceState.StateBase
{
  public final String trainType;
  public final String tzn;
  public final float latitude;
  public final float longitude;
  public final String gpsStatus;
  public final short tileX;
  public final short tileY;
  public final short speed;
  public final long serverTime;

  public TrainInfo(TypedValueReader reader) throws ArchiveException.ReadException
  {
    super(reader, false, false);

    // Example: a version 51 record yields null for tzn and gpsStatus and reads the other seven
    // values in order; version 52 reads all nine.
    int version = reader.readVersion();

    // Read order mirrors write and the TrainField declaration order; the version checks only skip
    // keys and never reorder them.
    trainType = reader.readRawString(TrainField.train_type);
    tzn = version > 51 ? reader.readRawString(TrainField.tzn) : null;
    latitude = reader.readFloatValue(TrainField.latitude);
    longitude = reader.readFloatValue(TrainField.longitude);
    gpsStatus = version > 51 ? reader.readRawString(TrainField.gps_status) : null;
    tileX = reader.readShort(TrainField.tileX);
    tileY = reader.readShort(TrainField.tileY);
    speed = reader.readShort(TrainField.speed);
    serverTime = reader.readLongValue(TrainField.serverTime);
  }

  @Override
  public BaseExpression reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new TrainInfo(values);
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    writer.writeText(TrainField.train_type, trainType);
    // Written even when null, as after reading a record of version 51 or older.
    writer.writeText(TrainField.tzn, tzn);
    writer.writeFloat(TrainField.latitude, latitude);
    writer.writeFloat(TrainField.longitude, longitude);
    writer.writeText(TrainField.gps_status, gpsStatus);
    writer.writeShort(TrainField.tileX, tileX);
    writer.writeShort(TrainField.tileY, tileY);
    writer.writeShort(TrainField.speed, speed);
    writer.writeLong(TrainField.serverTime, serverTime);
  }

  @Override
  public String render()
  {
    return "train";
  }

  public static final TrainInfo DEFAULT;

  // template instance read from the shared default reader
  static
  {
    TrainInfo value;
    try {
      value = new TrainInfo(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }

  /**
   * Keys for the train values; the three string keys have size 30 and the rest size 0.
   */
  public enum TrainField implements PacketBuffer.Sink
  {
    train_type(true, 30), tzn(true, 30),
    /**
     * The no-arg constructor makes these keys not variable, with size 0.
     */
    latitude, longitude,
    gps_status(true, 30),
    tileX(true), tileY(true),
    speed(true), serverTime(true),;

    public final boolean variable;
    public final int size;

    TrainField()
    {
      variable = false;
      size = 0;
    }

    TrainField(boolean variable, int size)
    {
      this.variable = variable;
      this.size = size;
    }

    TrainField(boolean variable)
    {
      this.variable = variable;
      this.size = 0;
    }

    @Override
    public final int size()
    {
      return size;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(TrainField.values());

    /**
     * Lists the keys in declaration order and must be kept in step with it.
     */
    public static TrainField[] all()
    {
      return new TrainField[]{train_type, tzn, latitude, longitude, gps_status, tileX, tileY, speed, serverTime};
    }
  }

  /**
   * The parameter order puts tileY before tileX, unlike the fields and the reader, so callers must
   * pass Y first.
   */
  public TrainInfo(String trainType, String tzn, float latitude, float longitude, String gpsStatus, short tileY, short tileX, short speed, long serverTime)
  {
    // No reader; parent key mode and not keyed.
    super(null, false, false);

    this.trainType = trainType;
    this.tzn = tzn;
    this.latitude = latitude;
    this.longitude = longitude;
    this.gpsStatus = gpsStatus;
    this.tileY = tileY;
    this.tileX = tileX;
    this.speed = speed;
    this.serverTime = serverTime;
  }
}
