/*
 * Holds one device state snapshot (time, trigger type, service, activity, call, data, roaming,
 * Wi-Fi, geofence, call type and importance) and reports its items list as its children. The
 * reader constructor decodes records of many format versions: it uses the version number to fill
 * defaults for values that older records lack and to skip values that only some older versions
 * hold, while write always emits the full current layout. The nested StateRoot, StateBase and
 * ListStateBase classes are the bases other records extend: StateBase records have no children and
 * carry a key mode and keyed flag, and ListStateBase records keep their own child list.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.BaseRecord;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public final class DeviceState extends BaseRecord implements DeviceConstants
{
  /**
   * Keys for the state values, each with a size, a variable flag and a nullable flag.
   */
  public enum StateField implements PacketBuffer.Sink
  {
    STIME(false), STYPE(false),
    SERVICE_STATE(true), ACTIVITY_STATE(false), ACTIVITY_CONFID(false),
    CALL_STATE(true), DATA_ACTIVITY(true), DATA_CONNECTION(true), ROAMING(false), WIFI_STATE(true),
    /**
     * The only key declared non-nullable; the other two constructors set nullable to true.
     */
    INTERNET_AVAILABLE(true, false),
    /**
     * The only sized key in this enum, with size 60.
     */
    GEOFENCE_NAME(60, true),
    CALL_TYPE(false),
    IMPORTANCE(false);;

    public final boolean variable;
    public final boolean nullable;
    public final int size;

    StateField(int size, boolean variable)
    {
      this.variable = variable;
      this.size = size;
      this.nullable = true;
    }

    StateField(boolean variable)
    {
      this.variable = variable;
      this.size = 0;
      this.nullable = true;
    }

    StateField(boolean variable, boolean nullable)
    {
      this.variable = variable;
      this.size = 0;
      this.nullable = nullable;
    }

    @Override
    public final int size()
    {
      return size;
    }

    public static final ImmutableArray LOOKUP = ImmutableArray.of(StateField.values());

    /**
     * Returns a new array on each call; it must list the same constants in the same order as the
     * declaration.
     */
    public static StateField[] all()
    {
      return new StateField[]{
        STIME, STYPE, SERVICE_STATE, ACTIVITY_STATE, ACTIVITY_CONFID,
        CALL_STATE, DATA_ACTIVITY, DATA_CONNECTION, ROAMING, WIFI_STATE,
        INTERNET_AVAILABLE,
        GEOFENCE_NAME,
        CALL_TYPE, IMPORTANCE
      };
    }
  }

  /**
   * Child records returned by getChildren; it starts empty with both constructors.
   */
  public final List items = new ArrayList<>();
  public final long time;
  public final TaskTrigger type;
  public final ServiceState2 serviceState;
  public final ActivityType activityState;
  public final byte activityConfidence;
  public final PhoneCallState callState;
  public final DataActivity dataActivity;
  public final DataConnectionState dataConnection;
  public final boolean roaming;
  public final WifiSupplicantState wifiState;
  public final String geofenceName;
  public final CallType callType;
  public final ImportanceLevel importance;

  public DeviceState(TypedValueReader values) throws ArchiveException.ReadException
  {
    super(values);

    // Traced for a version 10 record: type becomes TIMER without a read, the extra byte after the
    // Wi-Fi state is read and dropped, and geofenceName, callType and importance get null, UNKNOWN
    // and UNKNOWN.
    int version = values.readVersion();

    time = values.readLongValue(StateField.STIME);
    // Records below version 20 carry no trigger type, so TIMER is filled in and nothing is
    // consumed.
    type = version < 20 ? TaskTrigger.TIMER : values.readEnum(StateField.STYPE, TaskTrigger.class);

    serviceState = values.readEnum(StateField.SERVICE_STATE, ServiceState2.class);

    activityState = values.readEnum(StateField.ACTIVITY_STATE, ActivityType.class);
    activityConfidence = values.readByte(StateField.ACTIVITY_CONFID);

    callState = values.readEnum(StateField.CALL_STATE, PhoneCallState.class);
    dataActivity = values.readEnum(StateField.DATA_ACTIVITY, DataActivity.class);
    dataConnection = values.readEnum(StateField.DATA_CONNECTION, DataConnectionState.class);
    roaming = values.readFlag(StateField.ROAMING);

    wifiState = values.readEnum(StateField.WIFI_STATE, WifiSupplicantState.class);

    // Versions 9 to 12 hold one more byte after the Wi-Fi state; reading it keeps the later values
    // aligned, and its value is thrown away.
    if (version >= 9 && version <= 12) {
      values.readByte(StateField.WIFI_STATE);
    }

    // For an internet-availability trigger in versions 23 to 37 a flag follows and is skipped the
    // same way; this test needs type, so the STYPE step must stay before it.
    if (type == TaskTrigger.INTERNET_AVAILABILITY && version > 22 && version < 38) {
      values.readFlag(StateField.INTERNET_AVAILABLE);
    }

    // Each newer value falls back to a fixed default for versions before it appeared: geofence
    // from 38, call type from 47, importance from 54.
    this.geofenceName = version < 38 ? null : values.readRawString(StateField.GEOFENCE_NAME);
    this.callType = version < 47 ? CallType.UNKNOWN : values.readEnum(StateField.CALL_TYPE, CallType.class);
    this.importance = version < 54 ? ImportanceLevel.UNKNOWN : values.readEnum(StateField.IMPORTANCE, ImportanceLevel.class);
  }

  @Override
  public void write(ValueWriter writer) throws ArchiveException.WriteException
  {
    // Writes every value in the current layout with no version checks, so the skipped byte and
    // flag are never written back.
    writer.writeLong(StateField.STIME, time);
    writer.writeEnum(StateField.STYPE, type);

    writer.writeEnum(StateField.SERVICE_STATE, serviceState);

    writer.writeEnum(StateField.ACTIVITY_STATE, activityState);
    writer.writeByte(StateField.ACTIVITY_CONFID, activityConfidence);

    writer.writeEnum(StateField.CALL_STATE, callState);
    writer.writeEnum(StateField.DATA_ACTIVITY, dataActivity);
    writer.writeEnum(StateField.DATA_CONNECTION, dataConnection);
    writer.writeBoolean(StateField.ROAMING, roaming);

    writer.writeEnum(StateField.WIFI_STATE, wifiState);

    writer.writeText(StateField.GEOFENCE_NAME, geofenceName);
    writer.writeEnum(StateField.CALL_TYPE, callType);
    writer.writeEnum(StateField.IMPORTANCE, importance);
  }

  @Override
  public final List getChildren()
  {
    return items;
  }

  @Override
  public boolean hasChildren()
  {
    return true;
  }

  @Override
  public String render()
  {
    return "state";
  }

  @Override
  public DeviceState reduce(TypedValueReader values) throws ArchiveException.ReadException
  {
    return new DeviceState(values);
  }

  /**
   * Evaluates to "STATE".
   */
  public static final String KEY = "state".toUpperCase();
  public static final DeviceState DEFAULT;

  // template instance read from the shared default reader
  static
  {
    DeviceState value;
    try {
      value = new DeviceState(PacketBuffer.helper);
    } catch (ArchiveException e) {
      assert false;
      value = null;
    }
    DEFAULT = value;
  }

  /**
   * Builds a state in memory without a reader, passing null to the base record.
   */
  public DeviceState(long time, TaskTrigger type, ServiceState2 serviceState,
                     ActivityType activityState, int actConfidence, PhoneCallState callState,
                     DataActivity dataActivity, DataConnectionState dataConnection, boolean roaming,
                     WifiSupplicantState wifiState, String geofenceName,
                     CallType callType, ImportanceLevel importance)
  {
    super(null);

    this.time = time;
    this.type = type;

    this.serviceState = serviceState;

    this.activityState = activityState;
    // Only the low 8 bits survive the cast, so a confidence of 200 is stored as -56.
    this.activityConfidence = (byte)actConfidence;

    this.callState = callState;
    this.dataActivity = dataActivity;
    this.dataConnection = dataConnection;
    this.roaming = roaming;

    this.wifiState = wifiState;

    this.geofenceName = geofenceName;
    this.callType = callType;
    this.importance = importance;
  }

  /**
   * Base for records that keep child records in their own list; hasChildren is true even when the
   * list is empty.
   */
  public abstract static class ListStateBase extends StateRoot
  {
    public final List items = new ArrayList<>();

    public ListStateBase(TypedValueReader values)
    {
      super(values);
    }

    @Override
    public final List getChildren()
    {
      return items;
    }

    @Override
    public final boolean hasChildren()
    {
      return true;
    }
  }

  /**
   * Base for leaf records: getChildren gives null and hasChildren false, and subclasses cannot
   * override either.
   */
  public abstract static class StateBase extends StateRoot
  {
    public final PacketBuffer.KeyMode idMode;
    public final boolean keyed;

    public StateBase(TypedValueReader values, PacketBuffer.KeyMode idMode, boolean keyed)
    {
      super(values);
      this.idMode = idMode;
      this.keyed = keyed;
    }

    /**
     * useId true maps to KeyMode.USE_ID, false to KeyMode.USE_PARENT.
     */
    public StateBase(TypedValueReader values, boolean useId, boolean keyed)
    {
      super(values);
      this.idMode = useId ? PacketBuffer.KeyMode.USE_ID : PacketBuffer.KeyMode.USE_PARENT;
      this.keyed = keyed;
    }

    @Override
    public final List getChildren()
    {
      return null;
    }

    @Override
    public final boolean hasChildren()
    {
      return false;
    }
  }

  /**
   * Common root for both state bases; it only passes the reader on to BaseRecord.
   */
  public abstract static class StateRoot extends BaseRecord
  {
    public StateRoot(TypedValueReader values)
    {
      super(values);
    }
  }

  public ActivityType getActivityState()
  {
    return activityState;
  }

  public long getTime()
  {
    return time;
  }

  public TaskTrigger getType()
  {
    return type;
  }
}
