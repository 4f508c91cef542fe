/*
 * Decodes and encodes one web-browsing measurement: a result code, a network type, begin and
 * finish times, a URL string array and four int arrays. The reader constructor pulls each value
 * keyed by a BrowsingField constant, and write emits the values under the same keys in the same
 * order, so the two must change together. reduce builds a fresh instance from a reader.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.BaseExpression;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType4;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;
import de.garrotec.data.tool.model.ResultCode;

/**
 * Web browsing result
 */
public class BrowsingResult extends DeviceState.StateBase implements DeviceConstants
{
  /**
   * Field keys for this record; each carries a size, returned by size(), and a variable flag.
   */
  public enum BrowsingField implements PacketBuffer.Sink
  {
    RESULT(false), NETWORK_TYPE(false),
    TIME_BEGIN(false), TIME_FINISH(false),
    URL(225),
    LATENCY(true), LOADING_RATIO(true), LOADING_TIME(true), DOWNLOAD_SIZE(true);

    public final boolean variable;
    public final int size;

    /**
     * Sized keys, here only URL with 225, are always marked variable.
     */
    BrowsingField(int size)
    {
      this.size = size;
      this.variable = true;
    }

    /**
     * Unsized keys get size 0; the flag alone says whether the key is variable.
     */
    BrowsingField(boolean variable)
    {
      this.size = 0;
      this.variable = variable;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(BrowsingField.values());

    /**
     * Returns a new array on each call, in the same order as the constant declarations, so an
     * added constant has to be listed here too.
     */
    public static BrowsingField[] all()
    {
      return new BrowsingField[]{
        RESULT, NETWORK_TYPE, TIME_BEGIN, TIME_FINISH, URL,
        LATENCY, LOADING_RATIO, LOADING_TIME, DOWNLOAD_SIZE
      };
    }

    @Override
    public int size()
    {
      return size;
    }
  }

  public final ResultCode result;
  public final NetworkType4 networkType;
  public final long timeBegin;
  public final long timeFinish;
  public final String[] urls;
  public final int[] latency;
  public final int[] loadingRatio;
  public final int[] loadingTime;
  public final int[] downloadSize;

  public BrowsingResult(TypedValueReader values) throws ArchiveException.ReadException
  {
    // useId false selects KeyMode.USE_PARENT in StateBase, and the record is not keyed.
    super(values, false, false);

    // Read order matches the order in write below; changing one without the other shifts every
    // later value.
    result = values.readEnum(BrowsingField.RESULT, ResultCode.class);
    networkType = values.readEnum(BrowsingField.NETWORK_TYPE, NetworkType4.class);
    timeBegin = values.readLongValue(BrowsingField.TIME_BEGIN);
    timeFinish = values.readLongValue(BrowsingField.TIME_FINISH);

    urls = values.readStringArray(BrowsingField.URL);
    latency = values.readIntArray(BrowsingField.LATENCY);
    loadingRatio = values.readIntArray(BrowsingField.LOADING_RATIO);
    loadingTime = values.readIntArray(BrowsingField.LOADING_TIME);
    downloadSize = values.readIntArray(BrowsingField.DOWNLOAD_SIZE);
  }

  @Override
  public BaseExpression reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new BrowsingResult(values);
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    writer.writeEnum(BrowsingField.RESULT, result);
    writer.writeEnum(BrowsingField.NETWORK_TYPE, networkType);
    writer.writeLong(BrowsingField.TIME_BEGIN, timeBegin);
    writer.writeLong(BrowsingField.TIME_FINISH, timeFinish);

    writer.writeStringArray(BrowsingField.URL, urls);
    writer.writeIntArray(BrowsingField.LATENCY, latency);

    writer.writeIntArray(BrowsingField.LOADING_RATIO, loadingRatio);
    writer.writeIntArray(BrowsingField.LOADING_TIME, loadingTime);
    writer.writeIntArray(BrowsingField.DOWNLOAD_SIZE, downloadSize);
  }

  @Override
  public String render()
  {
    return "act_browsing";
  }

  @Override
  public String getText()
  {
    return "brw";
  }

  public static final BrowsingResult DEFAULT;

  // template instance read from the shared default reader
  static
  {
    // If reading from PacketBuffer.helper throws, the assertion fires when assertions are enabled;
    // otherwise DEFAULT is left null.
    BrowsingResult value;
    try {
      value = new BrowsingResult(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }
}
