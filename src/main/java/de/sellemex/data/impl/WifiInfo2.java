/*
 * Decodes and encodes the current Wi-Fi connection: SSID, BSSID and second BSSID, a BSSID hash,
 * IPv4 and IPv6 addresses, signal level, link speed, frequency, supplicant state and Wi-Fi
 * standard. The reader constructor depends on the format version: the second BSSID is read from
 * version 32, the hash from versions below 43 is passed through Hashes.sha512Hex, and the standard
 * is read only from version 44. The IPv4 text is kept only if checkIp4 accepts it. write emits all
 * eleven keys in the read order.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.Hashes;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;
import de.zenrevan.WifiStandard;

public final class WifiInfo2 extends DeviceState.StateBase implements DeviceConstants
{
  public final String ssid;
  public final String bssid;
  public final String bssid2nd;
  public final String bssidHash;
  public final String ip4;
  public final String ip6;
  public final short rssi;
  public final short linkSpeed;
  public final short frequency;
  public final WifiSupplicantState suppState;
  public final WifiStandard wifiStandard;

  public WifiInfo2(TypedValueReader reader) throws ArchiveException.ReadException
  {
    super(reader, false, false);

    ssid = reader.readRawString(WifiField.SSID);
    bssid = reader.readRawString(WifiField.BSSID);
    //noinspection PointlessArithmeticExpression
    bssid2nd = reader.readVersion() >= 1 + 31 ? reader.readRawString(WifiField.BSSID2ND) : null;
    String bssidH = reader.readTrimmedString(WifiField.BSSID_H);
    // Example: a version 42 record stores Hashes.sha512Hex of the trimmed text, while version 43
    // stores the trimmed text itself.
    bssidHash = reader.readVersion() < 43 ? Hashes.sha512Hex(bssidH) : bssidH;

    // An IPv4 text that fails the pattern becomes null here, so write only ever sees a matching
    // value or null.
    ip4 = checkIp4(reader.readStringValue(WifiField.IP4));
    // Read with readWideString and written back with writeKey.
    ip6 = reader.readWideString(WifiField.IP6);

    rssi = reader.readShort(WifiField.RSSI);
    linkSpeed = reader.readShort(WifiField.LINK_SPEED);
    frequency = reader.readShort(WifiField.FREQUENCY);

    suppState = reader.readEnum(WifiField.SUPP_STATE, WifiSupplicantState.class);
    // Before version 44 the standard is set to WIFI_STANDARD_UNKNOWN, not null as in WifiBatch.
    wifiStandard = reader.readVersion() >= 44 ? reader.readEnum(WifiField.WIFI_STANDARD, WifiStandard.class) : WifiStandard.WIFI_STANDARD_UNKNOWN;
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    writer.writeText(WifiField.SSID, ssid);
    writer.writeText(WifiField.BSSID, bssid);
    writer.writeText(WifiField.BSSID2ND, bssid2nd);
    writer.writeText(WifiField.BSSID_H, bssidHash);

    writer.writeString(WifiField.IP4, ip4);
    writer.writeKey(WifiField.IP6, ip6);

    writer.writeShort(WifiField.RSSI, rssi);
    writer.writeShort(WifiField.LINK_SPEED, linkSpeed);
    writer.writeShort(WifiField.FREQUENCY, frequency);

    writer.writeEnum(WifiField.SUPP_STATE, suppState);
    // Written for every version, including the UNKNOWN filled in for old records.
    writer.writeEnum(WifiField.WIFI_STANDARD, wifiStandard);
  }

  @Override
  public String render()
  {
    return "wifi";
  }

  /**
   * Returns the input only when the whole string matches IPV4_FULL_PATTERN, since matches() needs
   * a full match; null and any other text give null. It runs from the constructor before all
   * fields are set, so it must not read instance fields.
   */
  public final String checkIp4(String value)
  {
    if (value == null) return null;
    return IPV4_FULL_PATTERN.matcher(value).matches() ? value : null;
  }

  public static final WifiInfo2 DEFAULT;

  // template instance read from the shared default reader
  static
  {
    WifiInfo2 value;
    try {
      value = new WifiInfo2(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }

  @Override
  public WifiInfo2 reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new WifiInfo2(values);
  }

  /**
   * Values are stored as given; ip4 gets no pattern check and bssidHash no hashing here.
   */
  public WifiInfo2(
    String ssid, String bssid, String bssid2nd, String bssidHash, String ip4, String ip6,
    short rssi, short linkSpeed, short freq,
    WifiSupplicantState suppState, WifiStandard standard)
  {
    super(null, false, false);
    this.ssid = ssid;
    this.bssid = bssid;
    this.bssid2nd = bssid2nd;
    this.bssidHash = bssidHash;
    this.ip4 = ip4;
    this.ip6 = ip6;
    this.rssi = rssi;
    this.linkSpeed = linkSpeed;
    this.frequency = freq;
    this.suppState = suppState;
    this.wifiStandard = standard;
  }

  /**
   * Text keys carry sizes (SSID 30, BSSID and BSSID2ND 20, hash 128, IP4 16, IP6 20) and are
   * variable; the numeric and enum keys have size 0.
   */
  public enum WifiField implements PacketBuffer.Sink
  {
    SSID(30), BSSID(20), BSSID2ND(20), BSSID_H(128), IP4(16), IP6(20),
    RSSI(true), LINK_SPEED(true), FREQUENCY(true), SUPP_STATE(true), WIFI_STANDARD(true);

    public final boolean variable;
    public final int size;

    WifiField(int size)
    {
      this.size = size;
      this.variable = true;
    }

    WifiField(boolean variable)
    {
      this.size = 0;
      this.variable = variable;
    }

    @Override
    public int size()
    {
      return size;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(WifiField.values());

    /**
     * Keep this list in the same order as the declarations.
     */
    public static WifiField[] all()
    {
      return new WifiField[]{
        SSID, BSSID, BSSID2ND, BSSID_H, IP4, IP6, RSSI, LINK_SPEED, FREQUENCY, SUPP_STATE, WIFI_STANDARD
      };
    }
  }
}
