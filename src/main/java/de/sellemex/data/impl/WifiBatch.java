/*
 * Decodes and encodes a batch of Wi-Fi scan results as arrays of SSIDs, BSSIDs, second BSSIDs,
 * BSSID hashes, signal levels, frequencies, Wi-Fi standards and result times, plus a separate
 * resultSize short. The reader constructor adapts to the format version: hash entries from
 * versions below 43 are passed through Hashes.sha512Hex, and the standards array is read only from
 * version 44. write emits every key in the order the constructor reads them. It uses KeyMode.NONE,
 * unlike the other StateBase records here.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.Hashes;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;
import de.zenrevan.WifiStandard;

public final class WifiBatch extends DeviceState.StateBase implements DeviceConstants
{
  public final String[] ssids;
  public final String[] bssids;
  public final String[] bssid2nds;
  public final String[] bssidHashes;
  public final short[] rssis;
  public final short[] frequencies;
  public final WifiStandard[] wifiStandards;
  public final long[] resultTimes;
  public final short resultSize;

  /**
   * Arrays are kept by reference, so later changes by the caller show through in this record.
   */
  public WifiBatch(
    String[] ssids, String[] bssids, String[] bssid2nds, String[] bssidHashes,
    short[] rssis, short[] frequencies, WifiStandard[] standards,
    long[] timestamps, short resultSize)
  {
    // No reader; KeyMode.NONE and not keyed, the same as the reader constructor.
    super(null, PacketBuffer.KeyMode.NONE, false);

    this.ssids = ssids;
    this.bssids = bssids;
    this.bssid2nds = bssid2nds;
    this.bssidHashes = bssidHashes;

    this.rssis = rssis;
    this.frequencies = frequencies;
    this.wifiStandards = standards;
    this.resultTimes = timestamps;
    this.resultSize = resultSize;
  }

  @SuppressWarnings({"ForLoopReplaceableByForEach", "unchecked"})
  public WifiBatch(TypedValueReader values) throws ArchiveException.ReadException
  {
    super(values, PacketBuffer.KeyMode.NONE, false);

    ssids = values.readStringArray(WifiBatchField.SSID);
    bssids = values.readStringArray(WifiBatchField.BSSID);
    bssid2nds = values.readStringArray(WifiBatchField.BSSID2ND);

    // Unlike the other three string arrays this one comes from readStringList, and its entries may
    // be rewritten in place.
    String[] bssidHashes = values.readStringList(WifiBatchField.BSSID_H);
    // A null or empty list skips the version check altogether.
    if (bssidHashes != null && bssidHashes.length > 0) {
      int version = values.readVersion();
      // Example: at version 40 a list of two entries becomes the two results of Hashes.sha512Hex
      // on them; from version 43 on, entries are kept as read.
      if (version < 43) {
        for (int n = 0; n < bssidHashes.length; n++) {
          bssidHashes[n] = Hashes.sha512Hex(bssidHashes[n]);
        }
      }
    }
    this.bssidHashes = bssidHashes;

    rssis = values.readShortArray(WifiBatchField.RSSI);
    frequencies = values.readShortArray(WifiBatchField.FREQUENCY);

    // Versions below 44 leave wifiStandards null rather than an array of unknown values.
    int version = values.readVersion();

    wifiStandards = version >= 44
      ? values.readEnumArray(WifiBatchField.WIFI_STANDARDS, WifiStandard.class)
      : null;

    // resultSize is read as its own short and is not derived from any array length.
    resultTimes = values.readLongArray(WifiBatchField.RESULT_TIME);
    resultSize = values.readShort(WifiBatchField.RESULT_SIZE);
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    // Key order matches the reader constructor; SSIDs go through writeStrings, the other string
    // arrays through writeStringArray.
    writer.writeStrings(WifiBatchField.SSID, ssids);
    writer.writeStringArray(WifiBatchField.BSSID, bssids);
    writer.writeStringArray(WifiBatchField.BSSID2ND, bssid2nds);
    writer.writeStringArray(WifiBatchField.BSSID_H, bssidHashes);

    writer.writeShortArray(WifiBatchField.RSSI, rssis);
    writer.writeShortArray(WifiBatchField.FREQUENCY, frequencies);

    // A null wifiStandards, as read from versions below 44, is passed here with
    // WIFI_STANDARD_UNKNOWN as the default.
    writer.writeEnumWithDefault(WifiBatchField.WIFI_STANDARDS, wifiStandards, WifiStandard.WIFI_STANDARD_UNKNOWN);

    writer.writeLongArray(WifiBatchField.RESULT_TIME, this.resultTimes);
    writer.writeShort(WifiBatchField.RESULT_SIZE, resultSize);
  }

  @Override
  public String render()
  {
    return "wifi_nb";
  }

  @Override
  public String getDetail()
  {
    return "nbwifi";
  }

  @Override
  public WifiBatch reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new WifiBatch(values);
  }

  public static final WifiBatch DEFAULT;

  // template instance read from the shared default reader
  static
  {
    WifiBatch value;
    try {
      value = new WifiBatch(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }

  public enum WifiBatchField implements PacketBuffer.Sink
  {
    /**
     * Sized keys: SSID 30, the two BSSID keys 20 and the hash 128; all are variable.
     */
    SSID(30), BSSID(20), BSSID2ND(20), BSSID_H(128),
    RSSI(true), FREQUENCY(true), WIFI_STANDARDS(true),
    RESULT_TIME(true), RESULT_SIZE(true),;

    public final boolean variable;
    public final int size;

    WifiBatchField(int size)
    {
      this.size = size;
      this.variable = true;
    }

    WifiBatchField(boolean variable)
    {
      this.size = 0;
      this.variable = variable;
    }

    @Override
    public final int size()
    {
      return size;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(WifiBatchField.values());

    public static WifiBatchField[] all()
    {
      return new WifiBatchField[]{
        SSID, BSSID, BSSID2ND, BSSID_H,
        RSSI, FREQUENCY, WIFI_STANDARDS,
        RESULT_TIME, RESULT_SIZE
      };
    }
  }
}
