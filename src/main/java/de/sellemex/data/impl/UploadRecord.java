/*
 * Holds one upload test result: a result code, a network type, begin and finish longs, a URL, a
 * byte count and two further long values keyed as best and average. It is read and written through
 * UploadField in one shared order, with no version branches. Only a reader constructor exists, so
 * instances come from a stream, from reduce, or from DEFAULT, which is read from the default
 * reader at class load. render and getText return fixed labels.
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

public class UploadRecord extends DeviceState.StateBase implements DeviceConstants {
	/**
	 * RESULT through TIME_FINISH are non-optional. URL is optional with maxLength 225, and BYTES,
	 * UL_BEST and UL_AVG are optional with maxLength 0; size() reports maxLength.
	 */
	public enum UploadField implements PacketBuffer.Sink {
		
		RESULT(false),
		NETWORK_TYPE(false),
		TIME_BEGIN(false),
		TIME_FINISH(false),
		URL(true, 225),
		BYTES(true),
		UL_BEST(true),
		UL_AVG(true),
		;
		
		public final boolean optional;
		public final int maxLength;
		
		UploadField(boolean optional) {
			this.optional = optional;
			this.maxLength = 0;
		}
		UploadField(boolean optional, int maxLength) {
			this.optional = optional;
			this.maxLength = maxLength;
		}
		
		@Override public int size() {
			return maxLength;
		}
		
		public static final ImmutableArray lookup = ImmutableArray.of(UploadField.values());
		public static UploadField[] all() {
			return UploadField.values();
		}
	}
	
	// net data
	public final ResultCode result;
	public final NetworkType4 networkType;
	public final long timeBegin;
	public final long timeFinish;
	public final String url;
	public final long bytes;
	public final long ulBest;
	public final long ulAvg;
	
	/**
	 * Every field is read on every stream version, in the same order write emits them.
	 */
	public UploadRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader, false, false);
		this.result = reader.readEnum(UploadField.RESULT, ResultCode.class);
		this.networkType = reader.readEnum(UploadField.NETWORK_TYPE, NetworkType4.class);
		this.timeBegin = reader.readLongValue(UploadField.TIME_BEGIN);
		this.timeFinish = reader.readLongValue(UploadField.TIME_FINISH);
		this.url = reader.readRawString(UploadField.URL);
		// The three optional trailing values use readLongOrZero, while the non-optional begin and
		// finish values use readLongValue.
		this.bytes = reader.readLongOrZero(UploadField.BYTES);
		this.ulBest = reader.readLongOrZero(UploadField.UL_BEST);
		this.ulAvg = reader.readLongOrZero(UploadField.UL_AVG);
	}
	
	/**
	 * Ignores this instance's values and returns a new record read from reader.
	 */
	@Override public BaseExpression reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new UploadRecord(reader);
	}
	
	/**
	 * Keep this order matched with the reading constructor; the three trailing longs are written
	 * with writeTimestamp.
	 */
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeEnum(UploadField.RESULT, this.result);
		writer.writeEnum(UploadField.NETWORK_TYPE, this.networkType);
		writer.writeLong(UploadField.TIME_BEGIN, this.timeBegin);
		writer.writeLong(UploadField.TIME_FINISH, this.timeFinish);
		writer.writeText(UploadField.URL, this.url);
		writer.writeTimestamp(UploadField.BYTES, this.bytes);
		writer.writeTimestamp(UploadField.UL_BEST, this.ulBest);
		writer.writeTimestamp(UploadField.UL_AVG, this.ulAvg);
	}
	
	@Override public String render() {
		return "act_upload";
	}
	
	@Override public String getText() {
		return "ul";
	}
	
	// shared default instance, null if it cannot be built
	public static final UploadRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		UploadRecord t = null;
		try {
			t = new UploadRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
}
