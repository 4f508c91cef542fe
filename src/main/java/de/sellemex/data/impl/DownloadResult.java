/*
 * Decodes and encodes one download measurement: a result code, a network type, begin and finish
 * times, one URL and three long values, bytes, dlBest and dlAvg. The reader constructor and write
 * walk the DownloadField keys in the same order, and reduce builds a new instance from a reader.
 * As a StateBase record it has no children.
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

public class DownloadResult extends DeviceState.StateBase implements DeviceConstants
{
  /**
   * Keys for the download values; unlike the browsing keys, the sized constructor takes the
   * variable flag explicitly.
   */
  public enum DownloadField implements PacketBuffer.Sink
  {
    RESULT(false), NETWORK_TYPE(false),
    TIME_BEGIN(false), TIME_FINISH(false),
    /**
     * URL holds a single string of size 225, not an array as in the browsing record.
     */
    URL(true, 225),
    BYTES(true),
    DL_BEST(true), DL_AVG(true);;

    public final boolean variable;
    public final int size;

    DownloadField(boolean variable)
    {
      this.variable = variable;
      this.size = 0;
    }

    DownloadField(boolean variable, int size)
    {
      this.variable = variable;
      this.size = size;
    }

    @Override
    public int size()
    {
      return size;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(DownloadField.values());

    /**
     * Same order as the declarations; keep the two in step when adding a key.
     */
    public static DownloadField[] all()
    {
      return new DownloadField[]{
        RESULT, NETWORK_TYPE, TIME_BEGIN, TIME_FINISH,
        URL,
        BYTES, DL_BEST, DL_AVG
      };
    }
  }

  public final ResultCode result;
  public final NetworkType4 networkType;
  public final long timeBegin;
  public final long timeFinish;
  public final String url;
  public final long bytes;
  public final long dlBest;
  public final long dlAvg;

  public DownloadResult(TypedValueReader values) throws ArchiveException.ReadException
  {
    // Not keyed, and parent key mode since useId is false.
    super(values, false, false);

    result = values.readEnum(DownloadField.RESULT, ResultCode.class);
    networkType = values.readEnum(DownloadField.NETWORK_TYPE, NetworkType4.class);
    timeBegin = values.readLongValue(DownloadField.TIME_BEGIN);
    timeFinish = values.readLongValue(DownloadField.TIME_FINISH);

    // Read order must match write below: URL first, then the three long values.
    url = values.readRawString(DownloadField.URL);
    bytes = values.readLongOrZero(DownloadField.BYTES);
    dlBest = values.readLongOrZero(DownloadField.DL_BEST);
    dlAvg = values.readLongOrZero(DownloadField.DL_AVG);
  }

  @Override
  public BaseExpression reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new DownloadResult(values);
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    // Mirrors the reader constructor's order; bytes, dlBest and dlAvg go out through
    // writeTimestamp.
    writer.writeEnum(DownloadField.RESULT, result);
    writer.writeEnum(DownloadField.NETWORK_TYPE, networkType);
    writer.writeLong(DownloadField.TIME_BEGIN, timeBegin);
    writer.writeLong(DownloadField.TIME_FINISH, timeFinish);

    writer.writeText(DownloadField.URL, url);

    writer.writeTimestamp(DownloadField.BYTES, bytes);

    writer.writeTimestamp(DownloadField.DL_BEST, dlBest);
    writer.writeTimestamp(DownloadField.DL_AVG, dlAvg);
  }

  @Override
  public String render()
  {
    return "act_download";
  }

  @Override
  public String getText()
  {
    return "dl";
  }

  public static final DownloadResult DEFAULT;

  // template instance read from the shared default reader
  static
  {
    // A read failure trips the assertion when assertions are enabled; otherwise DEFAULT stays
    // null.
    DownloadResult value;
    try {
      value = new DownloadResult(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }
}
