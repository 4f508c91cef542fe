/*
 * Holds one call event as four boolean flags, three long values, a duration short and a debug
 * short, and converts it to and from the archive format keyed by CallField. The reading
 * constructor follows the same field order that write uses. On streams below version 18 it skips
 * IS_MULTI and DBG_NUM and substitutes fixed values. reduce builds a new record from a reader, and
 * DEFAULT is read from the default reader when the class loads.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class CallRecord extends DeviceState.StateBase {
	
	/**
	 * The four constants built without arguments are non-optional; the five built with true are
	 * optional. maxLength is 0 for every constant, so size() returns 0 for each.
	 */
	public enum CallField implements PacketBuffer.Sink {
	
		IS_MULTI,
		IS_SAME_NUMBER,
		IS_MTC,
		IS_MTC_BLOCKED,
		STIME_RINGING(true),
		STIME_OFFHOOK(true),
		STIME_FINISH(true),
		DTIME_DUR_SEC(true),
		DBG_NUM(true),
		;
		
		public final int maxLength;
		public final boolean optional;
		CallField() {
			this.maxLength = 0;
			this.optional = false;
		}
		CallField(boolean optional) {
			this.maxLength = 0;
			this.optional = optional;
		}
		
		@Override public int size() {
			return maxLength;
		}
		
		public static final ImmutableArray lookup = ImmutableArray.of(values());
		public static CallField[] all() {
			return values();
		}
		
	}
	
	public final boolean isMulti;
	public final boolean isSameNumber;
	public final boolean isMtc;
	public final boolean isMtcBlocked;
	public final long stimeRinging;
	public final long stimeOffhook;
	public final long stimeFinish;
	public final short dtimeDurSec;
	public final short dbgNum;
	
	/**
	 * Builds a record directly from values, passing no reader to the base constructor; nothing is
	 * checked or adjusted.
	 */
	public CallRecord(boolean isMulti, boolean isSameNumber, boolean isMtc, boolean isMtcBlocked, long stimeRinging, long stimeOffhook, long stimeFinish, short dtimeDurSec, short dbgNum) {
		super(null, false, false);
		this.isMulti = isMulti;
		this.isSameNumber = isSameNumber;
		this.isMtc = isMtc;
		this.isMtcBlocked = isMtcBlocked;
		this.stimeRinging = stimeRinging;
		this.stimeOffhook = stimeOffhook;
		this.stimeFinish = stimeFinish;
		this.dtimeDurSec = dtimeDurSec;
		this.dbgNum = dbgNum;
	}
	
	public CallRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader, false, false);
		// older versions carry neither IS_MULTI nor DBG_NUM
		this.isMulti = reader.getVersion() >= 18 ? reader.readFlag(CallField.IS_MULTI) : false;
		this.isSameNumber = reader.readFlag(CallField.IS_SAME_NUMBER);
		this.isMtc = reader.readFlag(CallField.IS_MTC);
		this.isMtcBlocked = reader.readFlag(CallField.IS_MTC_BLOCKED);
		this.stimeRinging = reader.readLongValue(CallField.STIME_RINGING);
		this.stimeOffhook = reader.readLongValue(CallField.STIME_OFFHOOK);
		this.stimeFinish = reader.readLongValue(CallField.STIME_FINISH);
		this.dtimeDurSec = reader.readShort(CallField.DTIME_DUR_SEC);
		// Below version 18, dbgNum is set to Short.MIN_VALUE rather than 0; version 18 and above
		// read it like DTIME_DUR_SEC.
		this.dbgNum = reader.getVersion() >= 18 ? reader.readShort(CallField.DBG_NUM) : Short.MIN_VALUE;
	}
	
	/**
	 * Emits all nine fields every time, IS_MULTI and DBG_NUM included, in the order the reading
	 * constructor uses from version 18 on.
	 */
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeBoolean(CallField.IS_MULTI, this.isMulti);
		writer.writeBoolean(CallField.IS_SAME_NUMBER, this.isSameNumber);
		writer.writeBoolean(CallField.IS_MTC, this.isMtc);
		writer.writeBoolean(CallField.IS_MTC_BLOCKED, this.isMtcBlocked);
		writer.writeLong(CallField.STIME_RINGING, this.stimeRinging);
		writer.writeLong(CallField.STIME_OFFHOOK, this.stimeOffhook);
		writer.writeLong(CallField.STIME_FINISH, this.stimeFinish);
		writer.writeShort(CallField.DTIME_DUR_SEC, this.dtimeDurSec);
		writer.writeShort(CallField.DBG_NUM, this.dbgNum);
	}
	
	@Override public String render() {
		return "call";
	}
	
	/**
	 * Ignores this instance's values and returns a new record read from reader, narrowed to the
	 * CallRecord type.
	 */
	@Override public CallRecord reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new CallRecord(reader);
	}
	
	// shared default instance, null if it cannot be built
	public static final CallRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		CallRecord t = null;
		try {
			t = new CallRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
	
}
