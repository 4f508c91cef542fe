/*
 * Holds one ping test result: a result code, a network type, begin and finish longs, a URL string
 * and two double latencies. It is read and written through the PingField keys in one shared order,
 * with no version branches. Only a reader constructor exists, so instances come from a stream,
 * from reduce, or from DEFAULT, which is read from the default reader at class load. render and
 * getText return fixed labels.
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

public class PingRecord extends DeviceState.StateBase implements DeviceConstants {
	
	/**
	 * RESULT through TIME_FINISH are non-optional. URL is optional with maxLength 225, which
	 * size() reports, and every other constant reports 0.
	 */
	public enum PingField implements PacketBuffer.Sink {
	
		RESULT(false),
		NETWORK_TYPE(false),
		TIME_BEGIN(false),
		TIME_FINISH(false),
		URL(true, 225),
		LATENCY_BEST(true),
		LATENCY_AVG(true),
		;
		
		public final boolean optional;
		public final int maxLength;
		
		PingField(boolean optional) {
			this.optional = optional;
			this.maxLength = 0;
		}
		PingField(boolean optional, int maxLength) {
			this.optional = optional;
			this.maxLength = maxLength;
		}
		
		@Override public int size() {
			return maxLength;
		}
		
		public static final ImmutableArray lookup = ImmutableArray.of(PingField.values());
		public static PingField[] all() {
			return PingField.values();
		}
	}
	
	// net data
	public final ResultCode result;
	public final NetworkType4 networkType;
	public final long timeBegin;
	public final long timeFinish;
	public final String url;
	public final double latencyBest;
	public final double latencyAvg;
	
	/**
	 * Every field is read on every stream version, in the same order write emits them; a change on
	 * one side needs the same change on the other.
	 */
	public PingRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader, false, false);
		this.result = reader.readEnum(PingField.RESULT, ResultCode.class);
		this.networkType = reader.readEnum(PingField.NETWORK_TYPE, NetworkType4.class);
		this.timeBegin = reader.readLongValue(PingField.TIME_BEGIN);
		this.timeFinish = reader.readLongValue(PingField.TIME_FINISH);
		this.url = reader.readRawString(PingField.URL);
		this.latencyBest = reader.readDouble(PingField.LATENCY_BEST);
		this.latencyAvg = reader.readDouble(PingField.LATENCY_AVG);
	}
	
	/**
	 * Ignores this instance's values and returns a new record read from reader.
	 */
	@Override public BaseExpression reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new PingRecord(reader);
	}
	
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeEnum(PingField.RESULT, this.result);
		writer.writeEnum(PingField.NETWORK_TYPE, this.networkType);
		writer.writeLong(PingField.TIME_BEGIN, this.timeBegin);
		writer.writeLong(PingField.TIME_FINISH, this.timeFinish);
		writer.writeText(PingField.URL, this.url);
		writer.writeDouble(PingField.LATENCY_BEST, this.latencyBest);
		writer.writeDouble(PingField.LATENCY_AVG, this.latencyAvg);
	}
	
	@Override public String render() {
		return "act_ping";
	}
	
	@Override public String getText() {
		return "ping";
	}
	
	// shared default instance, null if it cannot be built
	public static final PingRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		PingRecord t = null;
		try {
			t = new PingRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
}
